package com.mirifen.weixinapi.wxsendmsg;

import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;
import com.mirifen.weixinapi.wxsendmsg.model.SendMessageResponse;

import net.sf.json.JSONObject;

/**
 * 群发消息: preview to one user, send to a group (tag) or to all, and the send status.
 */
public class JwSendMessageAPI {

	/** 预览: text to one user (cgi-bin/message/mass/preview). */
	public static String messagePrivate(String accessToken, String openId, String content) throws WexinReqException {
		// json-lib escapes content when the body is serialized, so it may hold quotes.
		JSONObject text = new JSONObject();
		text.put("content", content);
		JSONObject body = new JSONObject();
		body.put("touser", openId);
		body.put("msgtype", "text");
		body.put("text", text);
		return preview(accessToken, body);
	}

	/** 预览: the news material mediaId to one user. */
	public static String messagePrivate(String accessToken, String openId, String content, String mediaId) throws WexinReqException {
		JSONObject news = new JSONObject();
		news.put("media_id", mediaId);
		JSONObject body = new JSONObject();
		body.put("touser", openId);
		body.put("msgtype", "mpnews");
		body.put("mpnews", news);
		return preview(accessToken, body);
	}

	private static String preview(String accessToken, JSONObject body) throws WexinReqException {
		String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/message/mass/preview", accessToken), body.toString());
		return WeiXinReqService.check(s).optString("errmsg");
	}

	/** 群发文本 to the group groupId, or to every follower when isToAll. */
	public static SendMessageResponse sendMessageToGroupOrAllWithText(String accessToken, boolean isToAll, int groupId, String content) throws WexinReqException {
		JSONObject text = new JSONObject();
		text.put("content", content);
		JSONObject body = filter(isToAll, groupId);
		body.put("msgtype", "text");
		body.put("text", text);
		return sendAll(accessToken, body);
	}

	/** 群发图文 (the news material mediaId) to the group groupId, or to every follower when isToAll. */
	public static SendMessageResponse sendMessageToGroupOrAllWithArticles(String accessToken, boolean isToAll, int groupId, String mediaId) throws WexinReqException {
		JSONObject news = new JSONObject();
		news.put("media_id", mediaId);
		JSONObject body = filter(isToAll, groupId);
		body.put("msgtype", "mpnews");
		body.put("mpnews", news);
		body.put("send_ignore_reprint", 0);
		return sendAll(accessToken, body);
	}

	private static JSONObject filter(boolean isToAll, int groupId) {
		JSONObject filter = new JSONObject();
		// With is_to_all true, tag_id is left out and groupId is ignored.
		filter.put("is_to_all", isToAll);
		if (!isToAll) {
			// groupId is sent as tag_id, so it must be a tag id.
			filter.put("tag_id", groupId);
		}
		JSONObject body = new JSONObject();
		body.put("filter", filter);
		return body;
	}

	/** The answer is returned as is, errcode included; only a missing answer throws. */
	private static SendMessageResponse sendAll(String accessToken, JSONObject body) throws WexinReqException {
		String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/message/mass/sendall", accessToken), body.toString());
		// The msg_id of this answer is what getSendMessageStatus takes.
		return JsonUtils.fromJson(s, SendMessageResponse.class);
	}

	/** 查询群发消息发送状态: true when msg_status is SEND_SUCCESS. */
	public static boolean getSendMessageStatus(String accessToken, String msgId) throws WexinReqException {
		JSONObject body = new JSONObject();
		body.put("msg_id", msgId);
		String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/message/mass/get", accessToken), body.toString());
		// Any other msg_status, or none, gives false.
		return "SEND_SUCCESS".equals(WeiXinReqService.check(s).optString("msg_status"));
	}
}
