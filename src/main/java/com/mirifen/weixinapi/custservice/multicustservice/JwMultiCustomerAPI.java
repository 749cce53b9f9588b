/*
 * Builds customer-service message bodies as JSON and posts them through WeiXinReqService. sendText
 * and the list form of sendNews each build a JSONObject with touser, with msgtype, and with a
 * payload stored under a key equal to the msgtype value. They then hand that object to the private
 * send method, while the platform-id and single-article variants only delegate. send posts the
 * body, checks the reply, and turns a WexinReqException into an error message on the returned
 * ServiceResult; a ServiceResult is returned in both cases.
 */
package com.mirifen.weixinapi.custservice.multicustservice;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客服消息 (cgi-bin/message/custom/send): text and news. A failed send comes back as a
 * ServiceResult with the error, not as an exception.
 */
public class JwMultiCustomerAPI {
	private static Logger logger = LoggerFactory.getLogger(JwMultiCustomerAPI.class);

	public static ServiceResult sendText(String accessToken, String openId, String content) {
		JSONObject text = new JSONObject();
		text.put("content", content);
		JSONObject body = new JSONObject();
		body.put("touser", openId);
		body.put("msgtype", "text");
		body.put("text", text);
		return send(accessToken, body);
	}

	/** Same as sendText, with the token of the account platFormId. */
	public static ServiceResult sendText4platFormId(int platFormId, String openId, String content) {
		// The token lookup runs first, and its result is passed straight to sendText.
		return sendText(WeixinEntity.getAccessToken4platFormId(platFormId), openId, content);
	}

	/**
	 * News message; each record holds title, description, url and picurl.
	 */
	public static ServiceResult sendNews(String accessToken, String openId, RecordSet news) {
		JSONArray articles = new JSONArray();
		// Each record becomes one article with all four keys present, filled by getString with an
		// empty string as its second argument. An empty RecordSet gives an empty articles array,
		// and that body is still posted.
		for (Record r : news) {
			JSONObject a = new JSONObject();
			a.put("title", r.getString("title", ""));
			a.put("description", r.getString("description", ""));
			a.put("url", r.getString("url", ""));
			a.put("picurl", r.getString("picurl", ""));
			articles.add(a);
		}
		JSONObject n = new JSONObject();
		n.put("articles", articles);
		JSONObject body = new JSONObject();
		body.put("touser", openId);
		body.put("msgtype", "news");
		body.put("news", n);
		return send(accessToken, body);
	}

	/** News message with one article. */
	public static ServiceResult sendNews(String accessToken, String openId, String title, String description, String url, String picurl) {
		RecordSet news = new RecordSet();
		// Wraps the one article in a RecordSet so that the list overload builds the body.
		news.add(Record.of("title", title, "description", description, "url", url, "picurl", picurl));
		return sendNews(accessToken, openId, news);
	}

	private static ServiceResult send(String accessToken, JSONObject body) {
		ServiceResult result = new ServiceResult();
		try {
			// The token is passed to WeiXinReqService.url together with the fixed path, and the
			// body is sent as its JSON text.
			String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/message/custom/send", accessToken), body.toString());
			// Either post or check can throw a WexinReqException. The catch below records it on
			// the result instead of letting it propagate.
			WeiXinReqService.check(s);
		} catch (WexinReqException e) {
			logger.error("客服消息发送失败：" + e.getMessage());
			result.addErrorMessage(e.getMessage());
		}
		return result;
	}
}
