/*
 * Holds one article of a news material as plain string fields, named in snake_case. No field is
 * checked, trimmed or given a default, and each stays null until set.
 */
package com.mirifen.weixinapi.wxsendmsg.model;

/**
 * One article of a news material.
 */
public class WxArticle {
	private String title;
	private String thumb_media_id;
	/**
	 * A string rather than a boolean, so a flag is passed as its text form.
	 */
	private String show_cover_pic;
	private String author;
	private String digest;
	private String content;
	/**
	 * url and content_source_url are separate fields; setting one does not touch the other.
	 */
	private String url;
	private String content_source_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb_media_id() {
		return thumb_media_id;
	}

	public void setThumb_media_id(String thumb_media_id) {
		this.thumb_media_id = thumb_media_id;
	}

	public String getShow_cover_pic() {
		return show_cover_pic;
	}

	public void setShow_cover_pic(String show_cover_pic) {
		this.show_cover_pic = show_cover_pic;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent_source_url() {
		return content_source_url;
	}

	public void setContent_source_url(String content_source_url) {
		this.content_source_url = content_source_url;
	}

}
