package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * One value of a template message, with its colour.
 */
public class TemplateData {
	private String value;
	/**
	 * A hex colour such as #173177; value is shown exactly as given.
	 */
	private String color;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

}
