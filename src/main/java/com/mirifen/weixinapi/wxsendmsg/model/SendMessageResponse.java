/*
 * Holds the mass-send answer as strings: errcode, errmsg and msg_id. JwSendMessageAPI fills it
 * without checking errcode, so callers must read errcode to tell success from failure.
 */
package com.mirifen.weixinapi.wxsendmsg.model;

/**
 * Answer of the mass-send calls.
 */
public class SendMessageResponse {
	private String errcode;
	private String errmsg;
	private String msg_id;

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

}
