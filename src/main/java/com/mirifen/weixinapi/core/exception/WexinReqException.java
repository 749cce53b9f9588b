package com.mirifen.weixinapi.core.exception;

/**
 * A WeChat call failed: no answer, or an answer carrying a non-zero errcode.
 */
public class WexinReqException extends Exception {

	/**
	 * A checked exception, so every caller must handle it or declare it.
	 */
	private static final long serialVersionUID = 1L;

	public WexinReqException(String message) {
		super(message);
	}

	public WexinReqException(String message, Throwable cause) {
		super(message, cause);
	}
}
