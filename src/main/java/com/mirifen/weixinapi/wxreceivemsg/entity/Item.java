package com.mirifen.weixinapi.wxreceivemsg.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One article of a news reply. The values are written as given, so a caller may wrap them in
 * CDATA itself.
 */
@XStreamAlias("item")
public class Item {
	/**
	 * No XStreamCDATA here, so text is written unescaped; a value holding <, & or ]]> must be
	 * wrapped in CDATA by the caller.
	 */
	@XStreamAlias("Title")
	private String Title;

	@XStreamAlias("Description")
	private String Description;

	@XStreamAlias("PicUrl")
	private String PicUrl;

	@XStreamAlias("Url")
	private String Url;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
