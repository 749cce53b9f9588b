/*
 * Turns a long address into a short one through the shorturl interface. The one-argument form
 * builds the long2short request map and uses the default account's access token. The two-argument
 * form posts that map as JSON and gives back the long address when the request fails or the answer
 * has no short_url.
 */
package com.mirifen.weixinapi.third;

import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 长链接转短链接 (cgi-bin/shorturl). When the call fails the long address is returned.
 */
public class JwThirdAPI {
	private static Logger logger = LoggerFactory.getLogger(JwThirdAPI.class);

	public static String getShorterUrl(String longUrl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "long2short");
		map.put("long_url", longUrl);
		return getShorterUrl(map, WeixinEntity.getAccessToken());
	}

	/** map holds action (long2short) and long_url. */
	public static String getShorterUrl(Map<String, String> map, String accessToken) {
		String longUrl = map.get("long_url");
		try {
			String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/shorturl", accessToken), JSONObject.fromObject(map).toString());
			// optString returns longUrl when the checked answer lacks short_url, so a missing
			// field and a failed call both end with the long address.
			return WeiXinReqService.check(s).optString("short_url", longUrl);
		} catch (WexinReqException e) {
			logger.error("短链接生成失败：" + e.getMessage());
			return longUrl;
		}
	}
}
