package com.mirifen.basedevss.base.web.webmethod;

/**
 * Returned by a web method that has written its own reply: WebMethodServlet then writes nothing.
 */
public final class NoResponse {

	/**
	 * Single shared instance; WebMethodServlet checks for it with instanceof.
	 */
	private static final NoResponse INSTANCE = new NoResponse();

	private NoResponse() {
	}

	public static NoResponse get() {
		return INSTANCE;
	}
}
