/*
 * Holds one entry of a permanent material list, with snake_case fields that match the answer's
 * keys.
 */
package com.mirifen.weixinapi.wxbase.wxmedia.model;

/**
 * One item of cgi-bin/material/batchget_material.
 */
public class WxItem {
	private String media_id;
	private String name;
	private String update_time;
	private String url;
	/**
	 * content is the only field with a structured type, News_Item. The other four are plain
	 * strings, update_time among them.
	 */
	private News_Item content;

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public News_Item getContent() {
		return content;
	}

	public void setContent(News_Item content) {
		this.content = content;
	}

}
