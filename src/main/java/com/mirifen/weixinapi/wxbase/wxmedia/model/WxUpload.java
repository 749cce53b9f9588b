/*
 * Holds the answer of a temporary media upload: the media type, the media_id for later calls, and
 * created_at. created_at is kept as a string rather than a number.
 */
package com.mirifen.weixinapi.wxbase.wxmedia.model;

/**
 * Answer of cgi-bin/media/upload.
 */
public class WxUpload {
	private String type;
	private String media_id;
	private String created_at;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

}
