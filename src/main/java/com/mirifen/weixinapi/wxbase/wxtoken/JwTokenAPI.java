/*
 * Fetches access tokens from WeChat through WeiXinReqService. One call gets the account token by
 * app id and secret; the other gets a user's web-authorisation token, by refresh token or by code.
 * Each call builds a path and calls url with null in place of a token. Each then sends a GET and
 * passes the answer through check before reading fields.
 */
package com.mirifen.weixinapi.wxbase.wxtoken;

import com.mirifen.entity.wechat.WechatAccessTokenEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access tokens: the account's own (cgi-bin/token) and a user's web-authorisation token.
 */
public class JwTokenAPI {
	private static Logger logger = LoggerFactory.getLogger(JwTokenAPI.class);

	/**
	 * 获取公众号/小程序的 access_token
	 */
	public static String getAccessToken(String appid, String appscret) throws WexinReqException {
		String s = WeiXinReqService.get(WeiXinReqService.url("/cgi-bin/token?grant_type=client_credential&appid=" + appid + "&secret=" + appscret, null));
		JSONObject o = WeiXinReqService.check(s);
		// check is not the only guard here: an answer without access_token still throws, and the
		// raw answer goes into the message.
		if (!o.has("access_token")) {
			throw new WexinReqException("no access_token: " + s);
		}
		return o.getString("access_token");
	}

	/**
	 * 网页授权 access_token: refreshed with the refresh token when there is one, otherwise taken
	 * for the code. Null when the call fails.
	 */
	public static WechatAccessTokenEntity getAccessToken(String appid, String appscret, String code, String refreshToken) {
		String path;
		// A non-empty refresh token takes precedence. An empty string counts as absent, so a
		// refreshToken of "" falls through to the code exchange.
		if (refreshToken != null && !refreshToken.isEmpty()) {
			path = "/sns/oauth2/refresh_token?appid=" + appid + "&grant_type=refresh_token&refresh_token=" + refreshToken;
		} else {
			path = "/sns/oauth2/access_token?appid=" + appid + "&secret=" + appscret + "&code=" + code + "&grant_type=authorization_code";
		}
		try {
			JSONObject o = WeiXinReqService.check(WeiXinReqService.get(WeiXinReqService.url(path, null)));
			WechatAccessTokenEntity entity = new WechatAccessTokenEntity();
			// optString gives an empty string for a missing key, so a partial answer yields an
			// entity with empty fields rather than nulls.
			entity.setAccessToken(o.optString("access_token"));
			entity.setRefreshToken(o.optString("refresh_token"));
			entity.setOpenId(o.optString("openid"));
			return entity;
		} catch (WexinReqException e) {
			logger.error("网页授权access_token获取失败：" + e.getMessage());
			return null;
		}
	}
}
