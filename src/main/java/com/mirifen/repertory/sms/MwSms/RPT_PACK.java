/*
 * Bean for one delivery report filled by CHttpPost.GetRpt. It holds the time as date, space and
 * time; the caller's own message id; the mobile; a numeric status that is -1 when the gateway's
 * text would not parse; and the error code text.
 */
package com.mirifen.repertory.sms.MwSms;

/**
 * 梦网短信状态报告：一条短信的送达结果（nStatus 0 为成功，strErCode 为网关错误码）
 */
public class RPT_PACK {

	private String strMoTime;
	private String strUserMsgId;
	private String strMobile;
	private int nStatus;
	private String strErCode;

	public String getStrMoTime() {
		return strMoTime;
	}

	public void setStrMoTime(String strMoTime) {
		this.strMoTime = strMoTime;
	}

	public String getStrUserMsgId() {
		return strUserMsgId;
	}

	public void setStrUserMsgId(String strUserMsgId) {
		this.strUserMsgId = strUserMsgId;
	}

	public String getStrMobile() {
		return strMobile;
	}

	public void setStrMobile(String strMobile) {
		this.strMobile = strMobile;
	}

	public int getnStatus() {
		return nStatus;
	}

	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}

	public String getStrErCode() {
		return strErCode;
	}

	public void setStrErCode(String strErCode) {
		this.strErCode = strErCode;
	}
}
