/*
 * Repeats the fields of WeixinButton in a separate class for the menu that is read back. A
 * read-back menu is therefore not directly a WeixinButton tree, and converting it means copying
 * each field and recursing into sub_button.
 */
package com.mirifen.weixinapi.core.req.model.menu.config;

import java.util.List;

/**
 * One button of the menu read back from cgi-bin/get_current_selfmenu_info.
 */
public class WeixinButtonExtend {
	private String type;
	private String name;
	private String key;
	private String url;
	/**
	 * Null unless set. It nests further WeixinButtonExtend nodes, so the read-back menu can be
	 * walked recursively.
	 */
	private List<WeixinButtonExtend> sub_button;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<WeixinButtonExtend> getSub_button() {
		return sub_button;
	}

	public void setSub_button(List<WeixinButtonExtend> sub_button) {
		this.sub_button = sub_button;
	}

}
