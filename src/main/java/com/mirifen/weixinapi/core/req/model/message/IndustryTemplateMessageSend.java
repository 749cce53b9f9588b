/*
 * Plain bean for a template-message send. Unlike the ReqType-tagged requests it does not extend
 * WeixinReqParam, so it carries no access_token of its own.
 */
package com.mirifen.weixinapi.core.req.model.message;

/**
 * Body of cgi-bin/message/template/send; data is the template message object.
 */
public class IndustryTemplateMessageSend {
	private String touser;
	private String template_id;
	private String url;
	private String topcolor;
	/**
	 * Typed as Object so that any TemplateMessage subclass, or any other object, can be placed
	 * here as the message data.
	 */
	private Object data;

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTopcolor() {
		return topcolor;
	}

	public void setTopcolor(String topcolor) {
		this.topcolor = topcolor;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
