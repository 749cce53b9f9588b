package com.mirifen.basedevss.base.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie helpers; every cookie is set on path "/".
 */
public class Cookies {

	public static Cookie getCookie(HttpServletRequest req, String name) {
		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				// Only the first cookie of that name is returned; null when the request carries no
				// cookies.
				if (c.getName().equals(name))
					return c;
			}
		}
		return null;
	}

	/**
	 * @param maxAge seconds; negative keeps the cookie for the browser session only
	 */
	public static void addCookie(HttpServletResponse res, String domain, String name, String value, int maxAge) {
		Cookie c = new Cookie(name, value);
		if (domain != null && !domain.isEmpty())
			c.setDomain(domain);
		c.setPath("/");
		c.setMaxAge(maxAge);
		res.addCookie(c);
	}

	public static void delCookie(HttpServletRequest req, HttpServletResponse res, String domain, String name) {
		// Sent only when the request carried the cookie; maxAge 0 on the same path "/" and domain
		// tells the browser to drop it.
		if (getCookie(req, name) != null)
			addCookie(res, domain, name, "", 0);
	}
}
