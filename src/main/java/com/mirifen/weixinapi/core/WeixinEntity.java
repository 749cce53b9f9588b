package com.mirifen.weixinapi.core;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_weixin_base;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.wxbase.wxtoken.JwTokenAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The official account (公众号) the mall runs: its row in t_mall_weixin_base is the one whose
 * APPID is the setting weixin.appid. The access token kept there is fetched again once EXPIRED
 * has passed, or when WeChat says it is invalid (renewAccessToken).
 */
public class WeixinEntity {
	private static Logger logger = LoggerFactory.getLogger(WeixinEntity.class);
	/**
	 * The column names (including APPSCRET) must match the table exactly.
	 */
	private static final String BASE_SQL = "select WEIXIN_BASE_ID,APPID,APPSCRET,ACCESS_TOKEN,EXPIRED from " + t_mall_weixin_base.tableName;

	public static String getAppId() {
		return GlobalConfig.get().getString("weixin.appid", "");
	}

	public static String getAppsecret() {
		// The row is read from the database on every call. Nothing is kept in memory.
		return base("APPID", getAppId()).getString("APPSCRET", "");
	}

	public static String getAccessToken() {
		return accessToken(base("APPID", getAppId()));
	}

	/**
	 * Token of the account whose WEIXIN_BASE_ID is platFormId; the mall's own account when there
	 * is no such row.
	 */
	public static String getAccessToken4platFormId(int platFormId) {
		Record r = base("WEIXIN_BASE_ID", platFormId);
		// An unknown platFormId falls back to the mall's own account.
		if (r.isEmpty()) {
			return getAccessToken();
		}
		return accessToken(r);
	}

	/**
	 * WeChat answered 40001 (access token invalid, e.g. after it restarted) to token: a new token for
	 * the account that stored it, kept as accessToken keeps it; "" when no account holds token.
	 */
	public static String renewAccessToken(String token) {
		Record r = base("ACCESS_TOKEN", token);
		if (r.isEmpty()) {
			return "";
		}
		// Blanking the token in the loaded copy forces a new fetch even while EXPIRED is still
		// ahead.
		r.put("ACCESS_TOKEN", "");
		return accessToken(r);
	}

	private static Record base(String column, Object value) {
		SQLExecutorBase ex = new SQLExecutorBase();
		return ex.getSqlExecutorExtend().queryWithPreparedSql(Record.class, BASE_SQL + " where " + column + "=?", new Object[] { value });
	}

	/**
	 * Synchronized on the class, so threads in this JVM fetch tokens one at a time.
	 */
	private static synchronized String accessToken(Record weixin) {
		if (weixin.isEmpty()) {
			return "";
		}
		String appId = weixin.getString("APPID", "");
		String token = weixin.getString("ACCESS_TOKEN", "");
		String now = DateUtils.now();
		// A missing or empty EXPIRED is treated as now, which makes the token count as expired.
		long expired = DateUtils.dateToTimestamp(weixin.getString("EXPIRED", now).isEmpty() ? now : weixin.getString("EXPIRED", now));
		// The stored token is reused only while now is strictly before EXPIRED.
		if (!token.isEmpty() && expired > DateUtils.dateToTimestamp(now)) {
			return token;
		}
		try {
			token = JwTokenAPI.getAccessToken(appId, weixin.getString("APPSCRET", ""));
			Map<String, String> update = new HashMap<String, String>();
			update.put("ACCESS_TOKEN", token);
			// The new expiry is 5000 seconds (about 83 minutes) from now.
			update.put("EXPIRED", DateUtils.getAddDateBySecond(new Date(), 5000, "yyyy-MM-dd HH:mm:ss"));
			new SQLExecutorBase().updateIdentity(t_mall_weixin_base.class, appId, update);
		} catch (WexinReqException e) {
			logger.error("access_token获取失败：" + e.getMessage());
		}
		return token;
	}
}
