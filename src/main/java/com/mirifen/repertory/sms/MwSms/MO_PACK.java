/*
 * Bean for one reply message pulled from the gateway by CHttpPost.GetMo. That method fills the
 * receive time as date and time joined by a space, the mobile, the channel number, the extension
 * number and the message text; the bean itself has no logic.
 */
package com.mirifen.repertory.sms.MwSms;

/**
 * 梦网上行短信：用户回复的一条短信
 */
public class MO_PACK {

	private String strMoTime;
	private String strMobile;
	private String strSpNumber;
	private String strExNo;
	private String strMsg;

	public String getStrMoTime() {
		return strMoTime;
	}

	public void setStrMoTime(String strMoTime) {
		this.strMoTime = strMoTime;
	}

	public String getStrMobile() {
		return strMobile;
	}

	public void setStrMobile(String strMobile) {
		this.strMobile = strMobile;
	}

	public String getStrSpNumber() {
		return strSpNumber;
	}

	public void setStrSpNumber(String strSpNumber) {
		this.strSpNumber = strSpNumber;
	}

	public String getStrExNo() {
		return strExNo;
	}

	public void setStrExNo(String strExNo) {
		this.strExNo = strExNo;
	}

	public String getStrMsg() {
		return strMsg;
	}

	public void setStrMsg(String strMsg) {
		this.strMsg = strMsg;
	}
}
