/*
 * Holds one customer-service message request. It inherits access_token from WeixinReqParam, and
 * its ReqType value kfcustomSend tags which call it is.
 */
package com.mirifen.weixinapi.core.req.model.kfaccount;

import com.mirifen.weixinapi.core.annotation.ReqType;
import com.mirifen.weixinapi.core.req.model.WeixinReqParam;

/**
 * 客服消息: one customer-service message (cgi-bin/message/custom/send).
 */
@ReqType(value = "kfcustomSend")
public class KfcustomSend extends WeixinReqParam {
	private String touser;
	private String msgtype;
	/**
	 * Nested image part. msgtype is a separate field, and nothing in this class ties its value to
	 * whether image is set.
	 */
	private MsgImage image;

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public MsgImage getImage() {
		return image;
	}

	public void setImage(MsgImage image) {
		this.image = image;
	}

}
