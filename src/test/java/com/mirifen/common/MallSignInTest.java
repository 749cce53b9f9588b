/*
 * Signs a mall customer in by calling the customer logic directly with proxy request and response
 * objects, then replays the captured cookie over HTTP to a consignee-address method. seed gives
 * each test a customer row with a fresh random sign and one address. login returns the cookie the
 * logic set, and getWithCookie sends that cookie on a plain GET. The first test changes the sign
 * in the database after the first request and still expects the cookie to resolve. The second test
 * expects refusals for a wrong sign, an unknown login, no cookie and a cookie value no customer
 * has.
 */
package com.mirifen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.ServerTestBase;

/**
 * A mall customer signed in by MallCustomerLogic.login (its cookie) is resolved by PortalContext.getMallContext
 * in a mall servlet method; the resolved customer comes back from memcached (MallCustomerImpl.getPassPort caches it).
 */
public class MallSignInTest extends ServerTestBase {

	/**
	 * Set anew by seed before each test; stored as the customer's SIGN column and passed to login.
	 */
	String sign;

	@Before
	public void seed() throws Exception {
		sign = "jt-" + UUID.randomUUID(); // a new cache key each run
		// Deleting first lets the fixed-id inserts below succeed when an earlier run left the same
		// rows behind.
		sql("delete from t_mall_customer where CUSTOMER_ID='jt-cust1'");
		sql("delete from t_mall_customer_address where ADDR_ID='JT-A1'");
		sql("insert into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM) values('jt-cust1','jobtest-login','JT',?,1,1)", sign);
		sql("insert into t_mall_customer_address(ADDR_ID,CUSTOMER_ID,ADDRESS,AREA_ID,LAST_TIME) values('JT-A1','jt-cust1','Road 9',0,now())");
	}

	/** MallCustomerLogic.login with the customer's sign: the cookie it sets (null when refused). */
	static Cookie login(String loginName, String sign) {
		List<Cookie> set = new ArrayList<Cookie>();
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(MallSignInTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getServerName") ? "127.0.0.1" : null);
		// The response proxy records each addCookie argument in set, in call order, and ignores
		// every other call.
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(MallSignInTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> {
					if (m.getName().equals("addCookie"))
						set.add((Cookie) a[0]);
					return null;
				});
		boolean ok = GlobalLogics.getMallCustomerLogic().login(res, req, loginName, sign);
		// Ties the boolean result to the side effect: true must have added at least one cookie and
		// false none; only the first cookie added is returned.
		assertEquals(ok, !set.isEmpty());
		return ok ? set.get(0) : null;
	}

	/** GET with a cookie, the answer's body. */
	static String getWithCookie(String path, Cookie c) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		if (c != null)
			con.setRequestProperty("Cookie", c.getName() + "=" + c.getValue());
		// Statuses of 400 and up are read from the error stream so that refusal bodies can be
		// checked; when that stream is null, the result is an empty string.
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(buf);
		return buf.toString("UTF-8");
	}

	@Test
	public void signedInCustomerIsResolvedByItsCookieAndThenFromTheCache() throws Exception {
		Cookie c = login("jobtest-login", sign);
		// The cookie's value is the customer's sign itself, which is what the server later
		// resolves.
		assertEquals(sign, c.getValue());
		JSONArray addrs = JSONArray.parseArray(getWithCookie("mallconsignee/getconsigneeaddresslist", c));
		assertEquals("JT-A1", addrs.getJSONObject(0).getString("ADDR_ID"));
		// the customer's sign changes in the database: the cookie is still resolved, from memcached
		sql("update t_mall_customer set SIGN='jt-other' where CUSTOMER_ID='jt-cust1'");
		addrs = JSONArray.parseArray(getWithCookie("mallconsignee/getconsigneeaddresslist", c));
		assertEquals("Road 9", addrs.getJSONObject(0).getString("ADDRESS"));
	}

	@Test
	public void wrongSignOrNoCookieIsNotSignedIn() throws Exception {
		assertNull(login("jobtest-login", "wrong"));
		assertNull(login("nobody-jt", sign));
		String answer = getWithCookie("mallconsignee/getconsigneeaddresslist", null);
		// A request with no cookie must answer with the need-login error code somewhere in its
		// body.
		assertTrue(answer, answer.contains(String.valueOf(PortalContext.ERROR_NEED_LOGIN)));
		// Takes the cookie name from a successful login and pairs it with a random value, so the
		// cookie has the right name but matches no customer.
		Cookie stale = new Cookie(login("jobtest-login", sign).getName(), "jt-unknown-" + UUID.randomUUID());
		answer = getWithCookie("mallconsignee/getconsigneeaddresslist", stale);
		assertTrue(answer, answer.contains(String.valueOf(PortalContext.ERROR_NEED_LOGIN)));
		assertFalse(answer.contains("JT-A1"));
	}
}
