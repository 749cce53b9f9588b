/*
 * Holds the header shared by passive replies; subclasses such as NewsMessage add their own fields.
 * The XStreamAlias values give the element names. SerializeXmlUtil's writer wraps the fields
 * marked XStreamCDATA in CDATA and writes CreateTime as bare text.
 */
package com.mirifen.weixinapi.wxreceivemsg.entity;

import com.mirifen.weixinapi.wxreceivemsg.XStreamCDATA;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Fields every passive reply carries, written with WeChat's element names.
 */
public class BaseMessage {
	@XStreamAlias("ToUserName")
	@XStreamCDATA
	private String ToUserName;

	@XStreamAlias("FromUserName")
	@XStreamCDATA
	private String FromUserName;

	@XStreamAlias("CreateTime")
	private Long CreateTime;

	@XStreamAlias("MsgType")
	@XStreamCDATA
	private String MsgType;

	public String getToUserName() {
		return ToUserName;
	}

	public void setToUserName(String toUserName) {
		ToUserName = toUserName;
	}

	public String getFromUserName() {
		return FromUserName;
	}

	public void setFromUserName(String fromUserName) {
		FromUserName = fromUserName;
	}

	public Long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(Long createTime) {
		CreateTime = createTime;
	}

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		MsgType = msgType;
	}
}
