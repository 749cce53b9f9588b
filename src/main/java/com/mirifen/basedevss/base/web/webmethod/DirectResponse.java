package com.mirifen.basedevss.base.web.webmethod;

/**
 * Returned by a web method whose text is written as it is (not as JSON); the content type is the
 * one the method set, text/html when it set none.
 */
public final class DirectResponse {

	/**
	 * Package-private so only this package reads it; WebMethodServlet writes null as an empty
	 * body.
	 */
	final String content;

	private DirectResponse(String content) {
		this.content = content;
	}

	public static DirectResponse of(String content) {
		return new DirectResponse(content);
	}

	public static DirectResponse of(boolean b) {
		return new DirectResponse(String.valueOf(b));
	}
}
