/*
 * Posts one request to the express open platform and turns the reply into a response object.
 * executed writes the request to JSON as bizData and signs it with the partner key. It then posts
 * a form with partnerID, serviceType, bizData, sign and format, and passes the raw reply to the
 * request's makeResponse, which in the request classes here calls parse.
 */
package com.mirifen.service.baishiExpress;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.common.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 百世开放平台客户端：表单 POST partnerID/serviceType/bizData/sign，sign = MD5(bizData + partnerKey)
 */
public class Client {

	private static final Logger L = Logger.getLogger(Client.class);

	/**
	 * Unknown JSON fields are skipped rather than failing, so extra fields in a reply don't make
	 * parse return null; one configured instance serves both writing and parsing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final String url;
	private final String partnerID;
	private final String partnerKey;
	private final String format;

	public Client(String url, String partnerID, String partnerKey, String format) {
		this.url = url;
		this.partnerID = partnerID;
		this.partnerKey = partnerKey;
		this.format = format;
	}

	/**
	 * 发送请求，返回由请求对象解析出的响应；出错时返回 null
	 */
	public BaseResponse executed(BaseRequest request) {
		try {
			Param param = new Param();
			param.setServiceType(request.obtainServiceType());
			param.setBizData(MAPPER.writeValueAsString(request));
			param.setPartnerID(partnerID);
			param.setPartnerKey(partnerKey);
			// The signature is read from the bizData already stored on param, so bizData must be
			// set first; e.g. bizData {"mailNos":…} with key K hashes that JSON text followed
			// directly by K.
			param.setSign(sign(param.getBizData(), partnerKey));
			Map<String, String> form = new HashMap<String, String>();
			form.put("partnerID", param.getPartnerID());
			form.put("serviceType", param.getServiceType());
			form.put("bizData", param.getBizData());
			form.put("sign", param.getSign());
			form.put("format", format);
			String res = HttpClient.post(url, form);
			L.debug(null, "BAISHI " + param.getServiceType() + " -> " + res);
			// A null or empty reply gives null, the same result as an exception below, so callers
			// can't tell these failures apart.
			if (res == null || res.isEmpty()) {
				return null;
			}
			return request.makeResponse(res, sign(res, partnerKey));
		} catch (Exception e) {
			L.error(null, e);
			return null;
		}
	}

	/**
	 * Joins text and key with no separator, then hashes with Encoders.md5Hex; executed applies it
	 * to the outgoing bizData and to the reply text.
	 */
	public static String sign(String bizData, String key) {
		return Encoders.md5Hex(bizData + key);
	}

	/**
	 * 把返回的 JSON 解析成响应类；解析不了返回 null
	 */
	public static <T extends BaseResponse> T parse(String bizData, Class<T> clazz) {
		// A field missing from the JSON keeps its Java default, and an unknown one is ignored
		// because of MAPPER's setting.
		try {
			return MAPPER.readValue(bizData, clazz);
		} catch (Exception e) {
			L.error(null, e);
			return null;
		}
	}
}
