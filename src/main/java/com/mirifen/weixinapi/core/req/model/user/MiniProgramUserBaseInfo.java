/*
 * Bean for the answer to a login-code exchange, filled through setters. openId, sessionKey and
 * unionId carry the result, while errCode and errMessage carry a failure.
 */
package com.mirifen.weixinapi.core.req.model.user;

/**
 * Answer of sns/jscode2session. errCode is "" when the call succeeded.
 */
public class MiniProgramUserBaseInfo {
	private String openId;
	private String sessionKey;
	/**
	 * Null unless a setter fills it.
	 */
	private String unionId;
	/**
	 * Held as a string rather than a number, so compare it as text.
	 */
	private String errCode;
	private String errMessage;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

}
