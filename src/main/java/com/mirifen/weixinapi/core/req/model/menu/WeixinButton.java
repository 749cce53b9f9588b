/*
 * Plain bean for one menu button in a create-menu request. Buttons nest through sub_button, so a
 * whole menu is a tree of these objects, filled by setters.
 */
package com.mirifen.weixinapi.core.req.model.menu;

import java.util.List;

/**
 * One menu button as sent to cgi-bin/menu/create.
 */
public class WeixinButton {
	private String type;
	private String name;
	private String key;
	private String url;
	/**
	 * Null unless set. It holds child buttons of this same class, which makes the menu structure
	 * recursive.
	 */
	private List<WeixinButton> sub_button;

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

	public List<WeixinButton> getSub_button() {
		return sub_button;
	}

	public void setSub_button(List<WeixinButton> sub_button) {
		this.sub_button = sub_button;
	}

}
