/*
 * Holds the four counts of permanent material, voice, video, image and news, under field names
 * that match the answer's keys.
 */
package com.mirifen.weixinapi.wxbase.wxmedia.model;

/**
 * Answer of cgi-bin/material/get_materialcount.
 */
public class WxCountResponse {
	/**
	 * All four counts are kept as strings, so a caller must parse them before doing any
	 * arithmetic.
	 */
	private String voice_count;
	private String video_count;
	private String image_count;
	private String news_count;

	public String getVoice_count() {
		return voice_count;
	}

	public void setVoice_count(String voice_count) {
		this.voice_count = voice_count;
	}

	public String getVideo_count() {
		return video_count;
	}

	public void setVideo_count(String video_count) {
		this.video_count = video_count;
	}

	public String getImage_count() {
		return image_count;
	}

	public void setImage_count(String image_count) {
		this.image_count = image_count;
	}

	public String getNews_count() {
		return news_count;
	}

	public void setNews_count(String news_count) {
		this.news_count = news_count;
	}

}
