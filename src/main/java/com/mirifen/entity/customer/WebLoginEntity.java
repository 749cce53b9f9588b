/*
 * Serializable bean for a web login by mobile number and verification code. Its string fields
 * start as empty strings rather than null, loginType starts at 0 and terminal at 1.
 */
package com.mirifen.entity.customer;

import java.io.Serializable;

/**
 * 网页手机号登录
 */
public class WebLoginEntity implements Serializable {

	private String mobile = "";
	private String verCode = "";//验证码
	/**
	 * Starts at 0 and is never 2 unless a caller sets it.
	 */
	private int loginType;//2 验证码登录
	private int terminal = 1;//用户终端
	private String bindCode = "";
	private String detailVersionId = "";

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getTerminal() {
		return terminal;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

	public String getDetailVersionId() {
		return detailVersionId;
	}

	public void setDetailVersionId(String detailVersionId) {
		this.detailVersionId = detailVersionId;
	}

}
