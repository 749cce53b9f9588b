/*
 * Data for a template message with three keywords. first and remark come from TemplateMessage, and
 * an instance can fill the Object-typed data field of IndustryTemplateMessageSend.
 */
package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * 参团成功通知
 */
public class TemplateJoinGrouponSuccessMessage extends TemplateMessage {
	/**
	 * MESSAGE_ID of the t_mall_template_message row that holds this template.
	 */
	public static int message_id = 25;

	/**
	 * This template_id is stored inside the data object, separate from the template_id on the send
	 * body.
	 */
	private String template_id;
	/**
	 * Each keyword pairs a value with a colour through TemplateData, and each is null unless set.
	 */
	private TemplateData keyword1;
	private TemplateData keyword2;
	private TemplateData keyword3;

	public String getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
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

	public TemplateData getKeyword3() {
		return keyword3;
	}

	public void setKeyword3(TemplateData keyword3) {
		this.keyword3 = keyword3;
	}

}
