/*
 * Resolves the caller of a servlet request into a Context, optionally checking a request signature
 * first. getContext looks for a ticket in the query parameters, then the cookie, and turns it into
 * a user through the user logic; getMallContext delegates to the mall customer logic. Both return
 * an empty Context when nobody is signed in and login is optional, and throw ServerException 20107
 * or 20104 otherwise. Direct requests from a registered own server skip the signature check and,
 * in getContext without a ticket, the login check.
 */
package com.mirifen.common;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.basedevss.base.web.QueryParams;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 从请求得到当前用户的 Context。
 * ERP：请求参数（或 cookie）ticket 为 UserServlet 登录时发的票据（t_users_ticket，经 UserLogic.getUserIdByTicket）。
 * 商城：MallCustomerLogic.getPassPort 按 userTicket 参数或登录 cookie 得到客户。
 */
public class PortalContext {

	/** 票据无效或已过期，需重新登录 */
	public static final int ERROR_NEED_LOGIN = 20107;
	/** 请求参数的签名不对 */
	public static final int ERROR_BAD_SIGN = 20104;

	private static final String TICKET = "ticket";
	private static final String SIGN = "sign";

	/**
	 * @param needLogin 为 true 时没有有效票据就抛 20107（本系统服务器不带票据的请求除外，见 fromOwnServer）
	 * @param needSign  为 true 且设置了 portal.sign.key 时，参数 sign 须为其余参数按名排序后
	 *                  "名=值" 连起来再接上该 key 的 MD5（小写十六进制），否则抛 20104（本系统服务器的请求除外）
	 */
	public static Context getContext(HttpServletRequest req, QueryParams qp, boolean needLogin, boolean needSign) {
		// The signature is checked before any ticket lookup, so a bad sign fails with 20104 even
		// for signed-in users.
		if (needSign) {
			checkSign(req);
		}
		String ticket = getTicket(req, qp);
		// A blank ticket skips the user lookup.
		Context ctx = ticket.isEmpty() ? null : contextOfTicket(ticket);
		if (ctx == null) {
			// The own-server exemption holds only without a ticket: an invalid ticket throws 20107
			// from any address.
			if (needLogin && (!ticket.isEmpty() || !fromOwnServer(req))) {
				throw new ServerException(ERROR_NEED_LOGIN, "ticket invalid or expired, please sign in again");
			}
			// Anonymous callers get an empty Context, never null.
			ctx = new Context();
		}
		return ctx;
	}

	/**
	 * 商城客户的 Context；needLogin 为 true 且没登录时抛 20107。
	 */
	public static Context getMallContext(HttpServletRequest req, HttpServletResponse res, QueryParams qp, boolean needLogin, boolean needSign) {
		if (needSign) {
			checkSign(req);
		}
		// A null from getPassPort means the customer is not signed in.
		Context ctx = GlobalLogics.getMallCustomerLogic().getPassPort(req, res, qp);
		if (ctx == null) {
			if (needLogin) {
				throw new ServerException(ERROR_NEED_LOGIN, "customer not signed in");
			}
			ctx = new Context();
		}
		return ctx;
	}

	private static String getTicket(HttpServletRequest req, QueryParams qp) {
		String ticket = qp == null ? "" : qp.getString(TICKET, "");
		// The query parameter wins; the cookie is read only when the parameter counts as empty by
		// StringUtil.isEmptyDisable.
		if (StringUtil.isEmptyDisable(ticket)) {
			Cookie cookie = Cookies.getCookie(req, TICKET);
			ticket = cookie == null ? "" : cookie.getValue();
		}
		// Returned trimmed, or as '' when still empty.
		return StringUtil.isEmptyDisable(ticket) ? "" : ticket.trim();
	}

	private static Context contextOfTicket(String ticket) {
		Record r = GlobalLogics.getUser().getUserIdByTicket(null, ticket);
		// An unknown or expired ticket gives null, so the caller decides whether to throw.
		if (r == null || r.isEmpty()) {
			return null;
		}
		Context ctx = new Context();
		ctx.setUser_id(r.getString("USER_ID"));
		// The display name falls back to USER_NAME when DISPLAY_NAME is absent.
		ctx.setUserName(r.getString("DISPLAY_NAME", r.getString("USER_NAME")));
		ctx.setTicket(ticket);
		return ctx;
	}

	/**
	 * 本系统自己的服务器（t_mall_release_server 的 SERVER_IP）直接发来的请求：如 malllisting 通知任务所在服务器的
	 * notifyUpdateJob/notifyTriggerJob/notifyDelJob，只带 JOB_ID，不带票据和签名（带了无效票据的仍要重新登录）。
	 * 经代理转来的（带 X-Forwarded-For 或 X-Real-IP）不算。
	 */
	private static boolean fromOwnServer(HttpServletRequest req) {
		// Proxy headers disqualify the request, so only direct connections are matched.
		if (req == null || req.getHeader("X-Forwarded-For") != null || req.getHeader("X-Real-IP") != null) {
			return false;
		}
		// The server list is fetched on every call and matched by exact string equality between
		// remoteAddr and SERVER_IP.
		for (Record server : GlobalLogics.getMallReleaseLogic().getServers()) {
			if (req.getRemoteAddr().equals(server.getString("SERVER_IP"))) {
				return true;
			}
		}
		return false;
	}

	private static void checkSign(HttpServletRequest req) {
		String key = GlobalConfig.get().getString("portal.sign.key", "");
		// Without a configured key, signing is off for every caller.
		if (key.isEmpty() || fromOwnServer(req)) {
			return;
		}
		String sign = req.getParameter(SIGN);
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
			if (!SIGN.equals(e.getKey())) {
				// Only the first value of a repeated parameter is signed.
				sorted.put(e.getKey(), e.getValue() == null || e.getValue().length == 0 ? "" : e.getValue()[0]);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			// TreeMap sorts the names, so parameters b=2 and a=1 with key K give the string
			// 'a=1b=2K'.
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		sb.append(key);
		// A missing sign fails; the comparison ignores the case of hex letters.
		if (sign == null || !sign.equalsIgnoreCase(MD5.sign(sb.toString()))) {
			throw new ServerException(ERROR_BAD_SIGN, "request sign invalid");
		}
	}
}
