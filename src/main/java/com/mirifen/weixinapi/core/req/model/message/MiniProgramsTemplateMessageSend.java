/*
 * Plain bean for a mini program template message. It does not extend WeixinReqParam, so the token
 * has to travel separately from this object.
 */
package com.mirifen.weixinapi.core.req.model.message;

import com.mirifen.basedevss.base.data.RecordSet;

/**
 * Body of cgi-bin/message/wxopen/template/send (mini program template message).
 */
public class MiniProgramsTemplateMessageSend {
	private String touser;
	private String template_id;
	private String page;
	/**
	 * Stored as given next to touser and template_id, and null unless set; this class adds no
	 * checks.
	 */
	private String form_id;
	/**
	 * Values are held in a RecordSet rather than in typed TemplateData fields, so the keyword
	 * names live in the records and not in this class.
	 */
	private RecordSet data;
	private String emphasis_keyword;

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

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getForm_id() {
		return form_id;
	}

	public void setForm_id(String form_id) {
		this.form_id = form_id;
	}

	public RecordSet getData() {
		return data;
	}

	public void setData(RecordSet data) {
		this.data = data;
	}

	public String getEmphasis_keyword() {
		return emphasis_keyword;
	}

	public void setEmphasis_keyword(String emphasis_keyword) {
		this.emphasis_keyword = emphasis_keyword;
	}

}
