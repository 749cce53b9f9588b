package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * Fields every template message has: the first line and the remark.
 */
public class TemplateMessage {
	/**
	 * first is the opening line and remark the closing one; subclasses add the keyword fields
	 * between them.
	 */
	private TemplateData first;
	private TemplateData remark;

	public TemplateData getFirst() {
		return first;
	}

	public void setFirst(TemplateData first) {
		this.first = first;
	}

	public TemplateData getRemark() {
		return remark;
	}

	public void setRemark(TemplateData remark) {
		this.remark = remark;
	}

}
