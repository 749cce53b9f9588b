/*
 * Fetches user data from WeChat through WeiXinReqService. The static calls take the account access
 * token and throw WexinReqException on failure. The two instance calls catch it and report failure
 * in their result instead: null for web-authorised user info, error fields for the mini program
 * session. Both list calls share openIds to pull one page of ids out of the answer's data.openid
 * array.
 */
package com.mirifen.weixinapi.wxuser.user;

import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.weixinapi.core.MiniProgramEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;
import com.mirifen.weixinapi.core.req.model.user.MiniProgramUserBaseInfo;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户管理: user info, the follower list, tag members, web-authorised users and mini program
 * sessions.
 */
public class JwUserAPI {
	private static Logger logger = LoggerFactory.getLogger(JwUserAPI.class);

	/**
	 * 获取用户基本信息 (cgi-bin/user/info)
	 */
	public static Wxuser getWxuser(String accessToken, String openid) throws WexinReqException {
		String s = WeiXinReqService.get(WeiXinReqService.url("/cgi-bin/user/info?openid=" + openid + "&lang=zh_CN", accessToken));
		// check is called only as a test of the answer; its result is dropped, and the raw text is
		// then mapped onto Wxuser.
		WeiXinReqService.check(s);
		return JsonUtils.fromJson(s, Wxuser.class);
	}

	/**
	 * 获取关注者列表 (cgi-bin/user/get): one page of open ids after nextOpenId.
	 */
	public static List<String> getAllWxuserOpenId(String accessToken, String nextOpenId) throws WexinReqException {
		// A null nextOpenId is sent as an empty parameter rather than the text "null".
		String s = WeiXinReqService.get(WeiXinReqService.url("/cgi-bin/user/get?next_openid=" + (nextOpenId == null ? "" : nextOpenId), accessToken));
		return openIds(WeiXinReqService.check(s));
	}

	/**
	 * 获取分组（标签）下的用户 (cgi-bin/user/tag/get): one page of open ids after nextOpenId.
	 */
	public static List<String> getGroupWxuser(String accessToken, long groupId, String nextOpenId) throws WexinReqException {
		JSONObject body = new JSONObject();
		// Here the tag id and paging id go in a JSON body, unlike the query string
		// getAllWxuserOpenId uses.
		body.put("tagid", groupId);
		body.put("next_openid", nextOpenId == null ? "" : nextOpenId);
		String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/user/tag/get", accessToken), body.toString());
		return openIds(WeiXinReqService.check(s));
	}

	/**
	 * A missing data object or openid array gives an empty list, so callers cannot tell an empty
	 * page from a missing field.
	 */
	private static List<String> openIds(JSONObject o) {
		List<String> lst = new ArrayList<String>();
		JSONObject data = o.optJSONObject("data");
		JSONArray ids = data == null ? null : data.optJSONArray("openid");
		if (ids != null) {
			for (int i = 0; i < ids.size(); i++) {
				lst.add(ids.getString(i));
			}
		}
		return lst;
	}

	/**
	 * 网页授权拉取用户信息 (sns/userinfo). Null when the call fails.
	 */
	public Wxuser getUserInfoByAccessToken(String accessToken, String openId) {
		try {
			String s = WeiXinReqService.get(WeiXinReqService.url("/sns/userinfo?openid=" + openId + "&lang=zh_CN", accessToken));
			WeiXinReqService.check(s);
			return JsonUtils.fromJson(s, Wxuser.class);
		} catch (WexinReqException e) {
			logger.error("网页授权用户信息获取失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 小程序登录凭证校验 (sns/jscode2session) for the entity's code. On failure errCode holds the
	 * error code (or "-1" when there was no answer) and errMessage the text.
	 */
	public MiniProgramUserBaseInfo getMiniProgramUserBaseInfo(MiniProgramEntity entity) {
		MiniProgramUserBaseInfo info = new MiniProgramUserBaseInfo();
		// Both error fields start empty, so an empty errCode marks success.
		info.setErrCode("");
		info.setErrMessage("");
		try {
			String s = WeiXinReqService.get(WeiXinReqService.url("/sns/jscode2session?appid=" + entity.getAppId() + "&secret=" + entity.getAPPSCRET()
					+ "&js_code=" + entity.getCode() + "&grant_type=authorization_code", null));
			// The answer is parsed directly instead of through check, so a WeChat error is
			// recorded in info rather than thrown.
			JSONObject o = JSONObject.fromObject(s);
			// An errcode that is absent or 0 counts as success. Any other value returns early with
			// openId, sessionKey and unionId left unset.
			if (o.has("errcode") && o.getInt("errcode") != 0) {
				info.setErrCode(o.optString("errcode"));
				info.setErrMessage(o.optString("errmsg"));
				return info;
			}
			info.setOpenId(o.optString("openid"));
			info.setSessionKey(o.optString("session_key"));
			// unionid may be missing from the answer; optString then stores an empty string.
			info.setUnionId(o.optString("unionid"));
		} catch (WexinReqException e) {
			// "-1" marks a failed request with no usable answer, apart from the codes WeChat
			// itself returns.
			info.setErrCode("-1");
			info.setErrMessage(e.getMessage());
		}
		return info;
	}
}
