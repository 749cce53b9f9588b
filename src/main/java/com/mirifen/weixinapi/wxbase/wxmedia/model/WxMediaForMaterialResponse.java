/*
 * Holds the two values of the add-material answer, media_id and url, in fields named in the
 * answer's snake_case style; both stay null until set.
 */
package com.mirifen.weixinapi.wxbase.wxmedia.model;

/**
 * Answer of cgi-bin/material/add_material.
 */
public class WxMediaForMaterialResponse {
	private String media_id;
	private String url;

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
