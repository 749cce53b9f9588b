/*
 * Logs a user in by matching the submitted name and password against the stored user row. On a
 * match it issues a random ticket, saves it with an expiry, and returns it both in the result
 * record and as a cookie with the same lifetime. A static helper rebuilds a per-user script file
 * from that user's module list. Settings are read from GlobalConfig on every call, so changes to
 * them apply without a restart.
 */
package com.mirifen.service.user;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ERP 用户登录：用户名与密码对上 t_users 后发票据（t_users_ticket），
 * 之后的请求以参数或 cookie "ticket" 带上它，PortalContext.getContext 据此认人。
 */
public class UserServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(UserServlet.class);

	/**
	 * 参数 USER_NAME、USER_PASSWORD（与 t_users.USER_PASSWORD 原样比较；未审核的 USER_TYPE=2 用户不能登录）。
	 * 成功：status 1、ticket、USER_ID、DISPLAY_NAME，并设 cookie ticket；失败：status 0、message。
	 * 票据有效天数为设置 user.ticket.days（默认 7）。
	 */
	@WebMethod("user/login")
	public Record login(HttpServletRequest req, HttpServletResponse res, QueryParams qp) {
		String userName = qp.checkGetString("USER_NAME");
		String password = qp.checkGetString("USER_PASSWORD");
		Record u = GlobalLogics.getUser().getUserByUserName(userName);
		// Every rejection returns the same message: an unknown name, a wrong password, or
		// USER_TYPE 2 with VERIFY 0. The caller cannot tell which check failed.
		if (u.isEmpty() || !password.equals(u.getString("USER_PASSWORD"))
				|| (u.getInt("USER_TYPE") == 2L && u.getInt("VERIFY") == 0L)) {
			return Record.of("status", 0, "message", "用户名或密码错误");
		}
		// Gives 32 hex characters: a random UUID with its four dashes removed.
		String ticket = UUID.randomUUID().toString().replace("-", "");
		int days = Integer.parseInt(GlobalConfig.get().getString("user.ticket.days", "7"));
		String now = DateUtils.now();
		// The long literal keeps the product in long arithmetic. With the default of 7 days it
		// adds 604800000 ms to the current time.
		String expire = DateUtils.formatDateAndTime(DateUtils.nowMillis() + days * 86400000L);
		boolean b = GlobalLogics.getUser().saveUser_ticket(null, u.getString("USER_ID"), String.valueOf(RandomUtils.generateId()),
				ticket, (int) u.getInt("USER_TYPE"), now, expire);
		// When the ticket row is not saved, no cookie is set and the ticket is never handed out.
		if (!b) {
			return Record.of("status", 0, "message", "登录失败");
		}
		Cookie cookie = new Cookie("ticket", ticket);
		cookie.setPath("/");
		// Cookie age is in seconds and matches the stored expiry; 7 days gives 604800.
		cookie.setMaxAge(days * 86400);
		res.addCookie(cookie);
		return Record.of("status", 1, "ticket", ticket, "USER_ID", u.getString("USER_ID"), "DISPLAY_NAME", u.getString("DISPLAY_NAME"));
	}

	/**
	 * 重写该用户的模块权限脚本：目录为设置 user.static.js.dir（默认 /tmp/mirifen-userjs），
	 * 文件 USER_ID.js，内容 var userMods = [...];（UserModLogic.getAllUserMods）
	 */
	public static boolean formatUserStaticJs(String userId) {
		try {
			RecordSet mods = GlobalLogics.getUserMod().getAllUserMods(userId);
			File dir = new File(GlobalConfig.get().getString("user.static.js.dir", "/tmp/mirifen-userjs"));
			dir.mkdirs();
			String js = "var userMods = " + JsonUtils.toJson(mods, false) + ";";
			// Files.write with no options creates the file or truncates an existing one, so each
			// call replaces the whole script.
			Files.write(new File(dir, userId + ".js").toPath(), js.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			L.error(null, e, "formatUserStaticJs " + userId);
			return false;
		}
	}
}
