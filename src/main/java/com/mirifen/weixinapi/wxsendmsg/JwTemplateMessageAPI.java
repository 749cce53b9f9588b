/*
 * Sends WeChat template messages by HTTPS POST to the platform's template send endpoints, for both
 * official-account users and mini-program users. Each public sender builds a request, serializes
 * it to JSON and patches the JSON text. It then substitutes an access token into the URL's "$"
 * slot and parses the reply into a Record. The outcome is published to the ALL_TEMPLATE_MESSAGE
 * queue. Every sender except sendTemplateMsgTest also writes a log row enriched from the stored
 * template record. A send counts as successful only when the reply's errcode is "0".
 */
package com.mirifen.weixinapi.wxsendmsg;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.weixinapi.core.MiniProgramEntity;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;
import com.mirifen.weixinapi.core.req.model.message.IndustryTemplateAdd;
import com.mirifen.weixinapi.core.req.model.message.IndustryTemplateMessageSend;
import com.mirifen.weixinapi.core.req.model.message.IndustryTemplateSet;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.core.util.WeiXinConstant;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JwTemplateMessageAPI {
	private static Logger logger = LoggerFactory.getLogger(JwTemplateMessageAPI.class);

	/**
	 * 设置所属行业
	 * 
	 * @param accessToken
	 * @param industry_id1
	 * @param industry_id2
	 * @return
	 * @throws WexinReqException
	 */
	private static String setIndustry(String accessToken, String industry_id1, String industry_id2) throws WexinReqException {
		// Returns the reply's error-message text rather than a flag, so the caller must interpret
		// it; the two industry ids are passed through as given.
		IndustryTemplateSet s = new IndustryTemplateSet();
		s.setAccess_token(accessToken);
		s.setIndustry_id1(industry_id1);
		s.setIndustry_id2(industry_id2);

		JSONObject result = WeiXinReqService.getInstance().doWeinxinReqJson(s);
		String msg = result.getString(WeiXinConstant.RETURN_ERROR_INFO_MSG);
		return msg;
	}

	/**
	 * 增加模版，获取templateId
	 * 
	 * @param accessToken
	 * @param template_id_short
	 * @return
	 * @throws WexinReqException
	 */
	private static String addTemplate(String accessToken, String template_id_short) throws WexinReqException {
		IndustryTemplateAdd t = new IndustryTemplateAdd();
		t.setAccess_token(accessToken);
		t.setTemplate_id_short(template_id_short);

		JSONObject result = WeiXinReqService.getInstance().doWeinxinReqJson(t);
		String msg = result.getString(WeiXinConstant.RETURN_ERROR_INFO_MSG);
		// A case-insensitive "ok" swaps the message for the new template_id; for example, an "OK"
		// reply carrying template_id "T1" returns "T1". Any other message is returned unchanged,
		// so the same String holds either an id or an error text.
		if ("ok".equalsIgnoreCase(msg)) {
			msg = result.getString("template_id");
		}
		return msg;
	}

	/**
	 * 发送模板消息
	 *
	 * @param templateMessage
	 * @param openId
	 * @param url
	 * @param topColor
	 * @return
	 */
	public static <T> boolean sendTemplateMsg(T templateMessage,String openId,String url,String topColor) {

		// "$" is a placeholder later replaced by an access token; it is the only "$" in this
		// string, so replace affects just that spot.
		String Uri = WeiXinReqService.API_BASE + "/cgi-bin/message/template/send?access_token=$";

		IndustryTemplateMessageSend industryTemplateMessageSend = new IndustryTemplateMessageSend();
		String templateId = "";
		try {
			Field field=null;
			// The id is read reflectively from a field named template_id declared on the message's
			// own class, since getDeclaredField ignores inherited fields. If that field is missing
			// or unreadable, the stack trace is printed and the empty id is sent.
			field = templateMessage.getClass().getDeclaredField("template_id");
			field.setAccessible(true);
			templateId = (String) field.get(templateMessage);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		industryTemplateMessageSend.setTemplate_id(templateId);
		industryTemplateMessageSend.setTouser(openId);
		industryTemplateMessageSend.setUrl(url);
		industryTemplateMessageSend.setTopcolor(topColor);
		// The whole template message object becomes the data payload.
		industryTemplateMessageSend.setData(templateMessage);

		String result = JsonUtils.toJson(industryTemplateMessageSend, false);
		// Plain text replacement on the JSON, so a key serialized as "orderSn" goes out as
		// "OrderSn" and "orderStatus" as "OrderStatus"; any value containing those words changes
		// the same way.
		result = result.replace("orderSn", "OrderSn").replace("orderStatus", "OrderStatus");
		logger.debug(result);
		 // The token comes from WeixinEntity, and the raw reply body is parsed into a Record for
		 // the errcode checks below.
		 String s = HttpRequest.httpsPost(Uri.replace("$", WeixinEntity.getAccessToken()), result);		Record r = JsonUtils.fromJson(s, Record.class);

		// Published to the queue on every send, success or not, and before the log row is written;
		// the errcode is read here without a has check, unlike the log row below.
		Map<String,Object> messageBody=new HashMap<>();
		messageBody.put("openId",openId);
		messageBody.put("templateId",templateId);
		messageBody.put("message",result);
		messageBody.put("url",url);
		messageBody.put("errcode",r.getString("errcode"));
		MessageQueue.getInstance().send("ALL_TEMPLATE_MESSAGE",messageBody);

		Record logMap = new Record();
		logMap.set("LOG_ID", String.valueOf(RandomUtils.generateId()));
		// SOURCE is 1 for these account template sends; the mini-program sender writes 2.
		logMap.set("SOURCE", 1);
		logMap.set("TEMPLATE_ID", templateId);

		// The stored template record supplies the log's message id and name, falling back to 0 and
		// an empty string when those fields are absent.
		Record template = GlobalLogics.getMallTemplateMessageLogic().queryByTemplateId(templateId);

		logMap.set("MESSAGE_ID", (int) template.getInt("MESSAGE_ID", 0));
		logMap.set("MESSAGE_NAME", template.getString("MESSAGE_NAME", ""));
		logMap.set("OPEN_ID", openId);
		logMap.set("URL", url);
		// ERR_CODE stays null when the reply has no errcode at all.
		logMap.set("ERR_CODE", r.has("errcode") ? r.getString("errcode") : null);
		logMap.set("MESSAGE_TEXT", result);
		GlobalLogics.getMallTemplateMessageLogic().saveTemplateMessageLog(logMap);
		// Only an errcode that is present and equal to "0" counts as sent; any other reply logs
		// its raw body and returns false.
		if (r.has("errcode") && r.getString("errcode").equals("0")) {
			return true;
		} else {
			logger.error("模板消息发送失败：" + s);
			return false;
		}
	}

	/**
	 * Same flow as sendTemplateMsg, except the access token is fetched for the given platFormId,
	 * so each platform's messages go out under that platform's token.
	 */
	public static <T> boolean sendTemplateMsg4platFormId(T templateMessage,String openId,String url,String topColor,int platFormId) {

		String Uri = WeiXinReqService.API_BASE + "/cgi-bin/message/template/send?access_token=$";

		IndustryTemplateMessageSend industryTemplateMessageSend = new IndustryTemplateMessageSend();
		String templateId = "";
		try {
			Field field=null;
			field = templateMessage.getClass().getDeclaredField("template_id");
			field.setAccessible(true);
			templateId = (String) field.get(templateMessage);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		industryTemplateMessageSend.setTemplate_id(templateId);
		industryTemplateMessageSend.setTouser(openId);
		industryTemplateMessageSend.setUrl(url);
		industryTemplateMessageSend.setTopcolor(topColor);
		industryTemplateMessageSend.setData(templateMessage);

		String result = JsonUtils.toJson(industryTemplateMessageSend, false);
		result = result.replace("orderSn", "OrderSn").replace("orderStatus", "OrderStatus");
		logger.debug(result);
		// The only difference from sendTemplateMsg is this platform-specific token lookup.
		String s = HttpRequest.httpsPost(Uri.replace("$", WeixinEntity.getAccessToken4platFormId(platFormId)), result);		Record r = JsonUtils.fromJson(s, Record.class);

		Map<String,Object> messageBody=new HashMap<>();
		messageBody.put("openId",openId);
		messageBody.put("templateId",templateId);
		messageBody.put("message",result);
		messageBody.put("url",url);
		messageBody.put("errcode",r.getString("errcode"));
		MessageQueue.getInstance().send("ALL_TEMPLATE_MESSAGE",messageBody);

		Record logMap = new Record();
		logMap.set("LOG_ID", String.valueOf(RandomUtils.generateId()));
		logMap.set("SOURCE", 1);
		logMap.set("TEMPLATE_ID", templateId);

		Record template = GlobalLogics.getMallTemplateMessageLogic().queryByTemplateId(templateId);

		logMap.set("MESSAGE_ID", (int) template.getInt("MESSAGE_ID", 0));
		logMap.set("MESSAGE_NAME", template.getString("MESSAGE_NAME", ""));
		logMap.set("OPEN_ID", openId);
		logMap.set("URL", url);
		logMap.set("ERR_CODE", r.has("errcode") ? r.getString("errcode") : null);
		logMap.set("MESSAGE_TEXT", result);
		GlobalLogics.getMallTemplateMessageLogic().saveTemplateMessageLog(logMap);
		if (r.has("errcode") && r.getString("errcode").equals("0")) {
			return true;
		} else {
			logger.error("模板消息发送失败：" + s);
			return false;
		}
	}

	/**
	 * 发送模板消息
	 *
	 * @param templateMessage
	 * @param openId
	 * @param url
	 * @param topColor
	 * @return
	 */
	public static <T> boolean sendTemplateMsgTest(T templateMessage,String openId,String url,String topColor) {
		// Builds, patches, posts and queues exactly as sendTemplateMsg does, but skips the
		// template lookup and the log row. Only the queue entry and the return value record the
		// outcome.
		String Uri = WeiXinReqService.API_BASE + "/cgi-bin/message/template/send?access_token=$";

		IndustryTemplateMessageSend industryTemplateMessageSend = new IndustryTemplateMessageSend();
		String templateId = "";
		try {
			Field field=null;
			field = templateMessage.getClass().getDeclaredField("template_id");
			field.setAccessible(true);
			templateId = (String) field.get(templateMessage);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		industryTemplateMessageSend.setTemplate_id(templateId);
		industryTemplateMessageSend.setTouser(openId);
		industryTemplateMessageSend.setUrl(url);
		industryTemplateMessageSend.setTopcolor(topColor);
		industryTemplateMessageSend.setData(templateMessage);

		String result = JsonUtils.toJson(industryTemplateMessageSend, false);
		result = result.replace("orderSn", "OrderSn").replace("orderStatus", "OrderStatus");
		logger.debug(result);
		 String s = HttpRequest.httpsPost(Uri.replace("$", WeixinEntity.getAccessToken()), result);
		// The success rule below matches the other senders: errcode must be present and equal "0".
		Record r = JsonUtils.fromJson(s, Record.class);
		Map<String,Object> messageBody=new HashMap<>();
		messageBody.put("openId",openId);
		messageBody.put("templateId",templateId);
		messageBody.put("message",result);
		messageBody.put("url",url);
		messageBody.put("errcode",r.getString("errcode"));
		MessageQueue.getInstance().send("ALL_TEMPLATE_MESSAGE",messageBody);

		if ( r.has("errcode") && r.getString("errcode").equals("0")) {
			return true;
		} else {
			logger.error("模板消息发送失败：" + s);
			return false;
		}
	}
	/**
	 * Posts a caller-built mini-program template request; the token comes from a fresh
	 * MiniProgramEntity, and log rows use SOURCE 2.
	 */
	public static boolean sendMiniProgramsTemplateMsg(MiniProgramsTemplateMessageSend messageSend) {
		String Uri = WeiXinReqService.API_BASE + "/cgi-bin/message/wxopen/template/send?access_token=$";

		String result = JsonUtils.toJson(messageSend, false);
		
		// Strips every bracket and joins "},{" into ",", turning a JSON array of objects into one
		// object. For example, [{"a":{"value":"1"}},{"b":{"value":"2"}}] becomes
		// {"a":{"value":"1"},"b":{"value":"2"}}. Brackets inside values are removed too.
		result = result.replace("[", "").replace("]", "").replace("},{", ",");
		logger.debug(result);

		 String s = HttpRequest.httpsPost(Uri.replace("$", new MiniProgramEntity().getAccessToken()), result);

		Record r = JsonUtils.fromJson(s, Record.class);

		Map<String,Object> messageBody=new HashMap<>();
		messageBody.put("openId",messageSend.getTouser());
		messageBody.put("templateId",messageSend.getTemplate_id());
		messageBody.put("message",result);
		// Mini-program sends have no url, so the queue gets an empty string here; the log row uses
		// the page instead.
		messageBody.put("url","");
		messageBody.put("errcode",r.getString("errcode") );
		MessageQueue.getInstance().send("ALL_TEMPLATE_MESSAGE",messageBody);

		Record logMap = new Record();
		logMap.set("LOG_ID", String.valueOf(RandomUtils.generateId()));
		logMap.set("SOURCE", 2);
		logMap.set("TEMPLATE_ID", messageSend.getTemplate_id());

		Record template = GlobalLogics.getMallTemplateMessageLogic().queryByTemplateId(messageSend.getTemplate_id());

		logMap.set("MESSAGE_ID", (int) template.getInt("MESSAGE_ID", 0));
		logMap.set("MESSAGE_NAME", template.getString("MESSAGE_NAME", ""));
		logMap.set("OPEN_ID", messageSend.getTouser());
		// The page is logged as the URL, or an empty string when the page is null.
		logMap.set("URL", messageSend.getPage()!=null?messageSend.getPage():"");
		logMap.set("ERR_CODE", r.has("errcode") ? r.getString("errcode") : null);
		logMap.set("MESSAGE_TEXT", result);
		GlobalLogics.getMallTemplateMessageLogic().saveTemplateMessageLog(logMap);
		if ( r.has("errcode") && r.getString("errcode").equals("0")) {
			return true;
		} else {
			logger.error("小程序-模板消息发送失败：" + s);
			// Error 40001 triggers at most one resend with a newly fetched token, gated by a cache
			// counter.
			if(r.has("errcode") && r.getString("errcode").equals("40001")) {
				// AccessToken无效时重新获取AccessToken，只提供一次机会
				String key = String.valueOf(template.getInt("MESSAGE_ID", 0))+messageSend.getTouser();
				long k = SpyMemcachedUtil.getInstance().incr(key, 1, 1, 120);
				// A resend happens only when the counter comes back below 2, which keeps repeated
				// 40001 failures for the same key to a single extra attempt.
				if(k<2) {
					// 重新发送
					 s = HttpRequest.httpsPost(Uri.replace("$", new MiniProgramEntity().getNewAccessToken()), result);
					// The resend's reply is only turned into the return value; it is not queued or
					// written to the log.
					r = JsonUtils.fromJson(s, Record.class);
					if (r.has("errcode") && r.getString("errcode").equals("0")) {
						return true;
					}else{
						return false;
					}
				}
			}
			return false;
		}
	}

}
