/*
 * Sends one templated SMS by posting a JSON body built from configured credentials plus the
 * template id, parameter text and mobile. It then copies code, smsid and msg from the JSON reply
 * into a Record. Any failure is folded into the Record instead of being thrown.
 */
package com.mirifen.repertory.sms;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.HttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 模板短信通道：POST JSON {sid,token,appid,templateid,param,mobile} 到 sms.template.url，
 * 返回 resp_code("000000" 为成功)、respCode、sms_id
 */
public class SmsTemplat {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static Record templateSMS(String mobile, String param, String templateId) {
		Record out = new Record();
		try {
			// LinkedHashMap keeps the body keys in insertion order in the serialised JSON.
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("sid", GlobalConfig.get().getString("sms.template.sid", ""));
			body.put("token", GlobalConfig.get().getString("sms.template.token", ""));
			body.put("appid", GlobalConfig.get().getString("sms.template.appid", ""));
			body.put("templateid", templateId);
			body.put("param", param);
			body.put("mobile", mobile);
			String res = HttpRequest.post(GlobalConfig.get().getString("sms.template.url", "http://127.0.0.1:18110/sms/templatesms"),
					MAPPER.writeValueAsString(body));
			JsonNode n = MAPPER.readTree(res);
			// path() yields a missing node for absent keys, so a reply without code gives an empty
			// resp_code rather than an exception.
			String code = n.path("code").asText("");
			out.put("resp_code", code);
			out.put("respCode", code);
			out.put("sms_id", n.path("smsid").asText(""));
			out.put("msg", n.path("msg").asText(""));
		} catch (Exception e) {
			// On any exception resp_code is -1 and respCode holds the message text, which is
			// "null" when the exception has none; sms_id and msg are then absent.
			out.put("resp_code", "-1");
			out.put("respCode", String.valueOf(e.getMessage()));
		}
		return out;
	}
}
