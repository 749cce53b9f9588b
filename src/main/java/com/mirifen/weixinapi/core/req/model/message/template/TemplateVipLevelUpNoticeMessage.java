/*
 * Data for a template message with two keywords. Besides first and remark from TemplateMessage, it
 * also carries its own recipient and link, which most sibling classes leave to the send body.
 */
package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * 会员升级通知
 */
public class TemplateVipLevelUpNoticeMessage extends TemplateMessage {
	/**
	 * MESSAGE_ID of the t_mall_template_message row that holds this template.
	 */
	public static int message_id = 49;

	/**
	 * Stored inside the data object, separate from the template_id on the send body.
	 */
	private String template_id;
	/**
	 * Named toUser in camel case, unlike touser on the send beans. Setting it here does not set
	 * the recipient on IndustryTemplateMessageSend.
	 */
	private String toUser;
	private String url;
	private TemplateData keyword1;
	private TemplateData keyword2;

	public String getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public TemplateData getKeyword1() {
		return keyword1;
	}

	public void setKeyword1(TemplateData keyword1) {
		this.keyword1 = keyword1;
	}

	public TemplateData getKeyword2() {
		return keyword2;
	}

	public void setKeyword2(TemplateData keyword2) {
		this.keyword2 = keyword2;
	}

}
