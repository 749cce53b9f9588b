/*
 * Runs JSAPI payments of WeChat Pay for the current account. toPay signs a unified order, records
 * the request and the answer, stores the trade number and prepay id on the pay row, and returns
 * the signed parameters the page needs. The two notice handlers read the XML that WeChat Pay posts
 * and reply with an XML return_code; searchOrderPay, closeOrder and refund make their own signed
 * calls. Every request is a sorted map of parameters that sign signs with the merchant's PAY_KEY,
 * toXml wraps, post sends and parseXml reads back into a sorted map. The merchant row is read
 * again on each call, looked up by the account's APPID.
 */
package com.mirifen.weixinapi.wechatpay;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.entity.t_mall_order_pay_record;
import com.mirifen.entity.t_mall_weixin_base;
import com.mirifen.enums.OrderConstants;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 微信支付 (JSAPI) of the official account: unified order, the payment notice, order query,
 * close and refund. The merchant is the MCH_ID / PAY_KEY of the account's t_mall_weixin_base row;
 * the interfaces are at the setting wechat.pay.base (the real one is
 * https://api.mch.weixin.qq.com). An order counts as paid only when WeChat Pay says so, in a
 * signed notice or in the answer to an order query.
 */
public class WechatPayImpl extends SQLExecutorBase implements WechatPayLogic {

	/**
	 * Read once when the class loads, so a later change to wechat.pay.base is not seen by this
	 * class.
	 */
	private static final String PAY_BASE = GlobalConfig.get().getString("wechat.pay.base", "https://api.mch.weixin.qq.com");
	private static final String SUCCESS = "SUCCESS";

	@Override
	public ServiceResult toPay(Context ctx, t_mall_order_pay orderPay) {
		ServiceResult result = new ServiceResult();
		if (orderPay == null) {
			result.addErrorMessage("支付失败，没有支付信息");
			return result;
		}
		Record merchant = merchant();
		// tradeNo goes to WeChat Pay as out_trade_no and is also the PAYRECORD_ID of the record
		// row, which payNotify later updates by the out_trade_no of the notice. Each toPay call
		// makes a new one.
		String tradeNo = RandomUtils.generateStrId();
		SortedMap<String, String> p = new TreeMap<String, String>();
		p.put("appid", merchant.getString("APPID", ""));
		p.put("mch_id", merchant.getString("MCH_ID", ""));
		p.put("nonce_str", RandomUtils.generateMixString(32));
		p.put("body", "商城订单");
		p.put("attach", orderPay.getOrderMainNo());
		p.put("out_trade_no", tradeNo);
		// total_fee must be whole fen. fen rounds half up, so a payamount of 0.015 yuan gives 1.5
		// and then 2 fen, and a null amount gives 0.
		p.put("total_fee", String.valueOf(fen(orderPay.getPayamount())));
		p.put("spbill_create_ip", "127.0.0.1");
		p.put("notify_url", GlobalConfig.get().getString("wechat.pay.notify.url", ""));
		p.put("trade_type", "JSAPI");
		p.put("openid", ctx.getOpenId());
		// Every other field must already be in the map here, because the signature covers whatever
		// the map holds. sign skips the "sign" key itself, so putting it into the same map does no
		// harm.
		p.put("sign", sign(p, merchant.getString("PAY_KEY", "")));
		String xml = toXml(p);
		SortedMap<String, String> answer;
		String answerXml;
		try {
			// The raw answer text is kept apart from the parsed map because it is stored below as
			// RETURN_CONTENT.
			answerXml = post("/pay/unifiedorder", xml);
			answer = parseXml(answerXml);
		} catch (WexinReqException e) {
			result.addErrorMessage("支付失败，请求微信支付失败", "支付失败，请求微信支付失败", e.getMessage());
			return result;
		}
		// return_code covers the exchange itself and result_code the business outcome, and both
		// must be SUCCESS. The message prefers err_code_des, then return_msg, then "".
		if (!SUCCESS.equals(answer.get("return_code")) || !SUCCESS.equals(answer.get("result_code"))) {
			result.addErrorMessage("支付失败，" + firstNonEmpty(answer.get("err_code_des"), answer.get("return_msg")));
			return result;
		}
		String prepayId = answer.get("prepay_id");
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("PAYRECORD_ID", tradeNo);
		record.put("ORDER_MAIN_NO", orderPay.getOrderMainNo());
		record.put("PAY_ID", orderPay.getPayId());
		record.put("CREATE_TIME", DateUtils.now());
		record.put("SEND_CONTENT", xml);
		record.put("RETURN_CONTENT", answerXml);
		record.put("SEND_URL", PAY_BASE + "/pay/unifiedorder");
		record.put("PAYTYPE_ID", orderPay.getPaytypeId());
		// The record row is written before the pay row is updated. If that update fails the record
		// stays, and the caller gets the update's result with no JS parameters.
		insertIdentity(t_mall_order_pay_record.class, record);
		Map<String, Object> pay = new HashMap<String, Object>();
		pay.put("TRADE_NO", tradeNo);
		pay.put("PRE_PAY_ID", prepayId);
		ServiceResult updated = updateIdentity(t_mall_order_pay.class, orderPay.getPayId(), pay);
		if (!updated.success()) {
			return updated;
		}

		// The parameters the page hands to WeixinJSBridge getBrandWCPayRequest.
		SortedMap<String, String> js = new TreeMap<String, String>();
		js.put("appId", merchant.getString("APPID", ""));
		// timeStamp is in seconds, e.g. 1700000000123 ms becomes "1700000000".
		js.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
		js.put("nonceStr", RandomUtils.generateMixString(32));
		js.put("package", "prepay_id=" + prepayId);
		js.put("signType", "MD5");
		Record r = new Record();
		// js is copied before paySign is added, so the signature covers only the five JS keys. The
		// TreeMap signs them in the order appId, nonceStr, package, signType, timeStamp.
		r.putAll(js);
		r.put("paySign", sign(js, merchant.getString("PAY_KEY", "")));
		r.put("orderMainNo", orderPay.getOrderMainNo());
		result.setDynamicData(r);
		return result;
	}

	/**
	 * 支付结果通知: a notice whose sign checks out goes to notifyOrderPaySuccess, which marks the
	 * order paid when result_code is SUCCESS. WeChat Pay is answered SUCCESS once the notice is
	 * handled, FAIL otherwise (it then sends the notice again).
	 */
	@Override
	public void payNotify(HttpServletRequest req, HttpServletResponse res) {
		// code starts as FAIL and only becomes SUCCESS once the order logic accepts the notice, so
		// every early exit replies FAIL with the msg set on that path.
		String code = "FAIL";
		String msg = "";
		try {
			String xml = new String(readAll(req.getInputStream()), StandardCharsets.UTF_8);
			log.info("微信支付通知：" + xml);
			SortedMap<String, String> notice = parseXml(xml);
			if (!SUCCESS.equals(notice.get("return_code"))) {
				msg = firstNonEmpty(notice.get("return_msg"), "通信失败");
			} else if (!checkSign(notice)) {
				msg = "签名失败";
			} else {
				t_mall_order_pay pay = GlobalLogics.getMallOrderLogic().getOrderPay(notice.get("out_trade_no"));
				if (pay == null) {
					msg = "支付信息不存在";
				} else {
					Map<String, Object> record = new HashMap<String, Object>();
					record.put("NOTIFY_TIME", DateUtils.now());
					record.put("NOTIFY_CONTENT", xml);
					record.put("ISSUCCESS", SUCCESS.equals(notice.get("result_code")) ? 1 : 0);
					// The record row keyed by out_trade_no gets the notice and ISSUCCESS 1 or 0
					// even when result_code is not SUCCESS, and this happens before the order
					// logic runs.
					updateIdentity(t_mall_order_pay_record.class, notice.get("out_trade_no"), record);
					// The request is passed and the last argument is false; searchOrderPay makes
					// the same call with null and true.
					ServiceResult result = GlobalLogics.getMallOrderLogic().notifyOrderPaySuccess(notice, pay.getPayId(), req, false);
					// A dynamic data of "1" also counts as handled even when the result is not a
					// success, so the reply is SUCCESS in that case too.
					if (result.success() || "1".equals(result.getDynamicData())) {
						code = SUCCESS;
						msg = "OK";
					} else {
						msg = result.getFirstErrorMessage();
					}
				}
			}
		} catch (IOException | WexinReqException e) {
			// A body that cannot be read or parsed is answered FAIL with the exception message.
			msg = e.getMessage();
		}
		log.info("微信支付通知处理：" + code + " " + msg);
		reply(res, code, msg);
	}

	/**
	 * 退款结果通知: acknowledged; the refund itself was recorded when it was asked for.
	 */
	@Override
	public void refundNotify(HttpServletRequest req, HttpServletResponse res) {
		String code = "FAIL";
		String msg = "";
		try {
			String xml = new String(readAll(req.getInputStream()), StandardCharsets.UTF_8);
			log.info("微信退款通知：" + xml);
			SortedMap<String, String> notice = parseXml(xml);
			// Only return_code decides the reply; nothing from the notice is stored.
			if (SUCCESS.equals(notice.get("return_code"))) {
				code = SUCCESS;
				msg = "OK";
			} else {
				msg = firstNonEmpty(notice.get("return_msg"), "通信失败");
			}
		} catch (IOException | WexinReqException e) {
			msg = e.getMessage();
		}
		reply(res, code, msg);
	}

	/**
	 * 查询订单: succeeds only when WeChat Pay reports the order's trade SUCCESS, in which case the
	 * payment is recorded as the notice would.
	 */
	@Override
	public ServiceResult searchOrderPay(String orderMainNo) {
		ServiceResult result = new ServiceResult();
		t_mall_order_pay pay = GlobalLogics.getMallOrderLogic().getOrderPay(orderMainNo, OrderConstants.OrderPayType.wechatType);
		// toPay stores TRADE_NO only after a unified order succeeds, so a pay row without it has
		// no trade to query.
		if (pay == null || pay.getTradeNo() == null || pay.getTradeNo().isEmpty()) {
			result.addErrorMessage("支付信息不存在");
			return result;
		}
		SortedMap<String, String> answer;
		try {
			answer = call("/pay/orderquery", "out_trade_no", pay.getTradeNo());
		} catch (WexinReqException e) {
			result.addErrorMessage("查询微信订单失败", "查询微信订单失败", e.getMessage());
			return result;
		}
		if (!SUCCESS.equals(answer.get("return_code")) || !SUCCESS.equals(answer.get("result_code"))) {
			result.addErrorMessage("查询微信订单失败", "查询微信订单失败", firstNonEmpty(answer.get("err_code_des"), answer.get("return_msg")));
			return result;
		}
		// The two SUCCESS codes only mean the query itself worked. Any other trade_state, such as
		// NOTPAY, fails with that state as the detail.
		if (!SUCCESS.equals(answer.get("trade_state"))) {
			result.addErrorMessage("订单未支付", "订单未支付", answer.get("trade_state"));
			return result;
		}
		// The query answer goes where payNotify passes the notice, with no request and true as the
		// last argument.
		ServiceResult paid = GlobalLogics.getMallOrderLogic().notifyOrderPaySuccess(answer, pay.getPayId(), null, true);
		// The acceptance rule is the same as in payNotify: a success, or dynamic data "1".
		if (paid.success() || "1".equals(paid.getDynamicData())) {
			return result;
		}
		return paid;
	}

	/**
	 * 关闭订单. An order WeChat Pay never saw, or one already closed, counts as closed; a paid one
	 * fails with the message "订单已支付".
	 */
	@Override
	public ServiceResult closeOrder(String orderMainNo) {
		ServiceResult result = new ServiceResult();
		t_mall_order_pay pay = GlobalLogics.getMallOrderLogic().getOrderPay(orderMainNo, OrderConstants.OrderPayType.wechatType);
		if (pay == null || pay.getTradeNo() == null || pay.getTradeNo().isEmpty()) {
			// Without a trade number there is nothing at WeChat Pay to close, so an empty result
			// counts as success.
			return result;
		}
		SortedMap<String, String> answer;
		try {
			answer = call("/pay/closeorder", "out_trade_no", pay.getTradeNo());
		} catch (WexinReqException e) {
			result.addErrorMessage("关闭微信订单失败", "关闭微信订单失败", e.getMessage());
			return result;
		}
		if (!SUCCESS.equals(answer.get("return_code"))) {
			result.addErrorMessage("关闭微信订单失败", "关闭微信订单失败", answer.get("return_msg"));
			return result;
		}
		// When result_code is not SUCCESS the err_code decides. ORDERPAID fails with "订单已支付",
		// while ORDERCLOSED and ORDERNOTEXIST leave the result a success. Any other code fails
		// with err_code_des, or with the code itself.
		if (!SUCCESS.equals(answer.get("result_code"))) {
			String err = firstNonEmpty(answer.get("err_code"), "");
			if ("ORDERPAID".equals(err)) {
				result.addErrorMessage("订单已支付");
			} else if (!"ORDERCLOSED".equals(err) && !"ORDERNOTEXIST".equals(err)) {
				result.addErrorMessage("关闭微信订单失败", "关闭微信订单失败", firstNonEmpty(answer.get("err_code_des"), err));
			}
		}
		return result;
	}

	/** 申请退款, fees in fen. */
	@Override
	public ServiceResult Refund(String OrderNo, String RefundNo, int TotalFee, int RefundFee) {
		// The fees are already in fen and pass straight through, widened to long.
		return refund(OrderNo, RefundNo, TotalFee, RefundFee, null);
	}

	/** 申请退款, amounts in yuan. */
	@Override
	public ServiceResult RefundNew(String orderno, String refundno, Float orderAmount, Float amount, String refundReason) {
		// Going through String.valueOf gives the BigDecimal the Float's printed value, e.g. 19.99f
		// becomes 19.99 and then 1999 fen, not the binary float's longer expansion.
		return refund(orderno, refundno, fen(new BigDecimal(String.valueOf(orderAmount))), fen(new BigDecimal(String.valueOf(amount))), refundReason);
	}

	private ServiceResult refund(String outTradeNo, String refundNo, long totalFee, long refundFee, String reason) {
		ServiceResult result = new ServiceResult();
		Record merchant = merchant();
		SortedMap<String, String> p = new TreeMap<String, String>();
		p.put("appid", merchant.getString("APPID", ""));
		p.put("mch_id", merchant.getString("MCH_ID", ""));
		p.put("nonce_str", RandomUtils.generateMixString(32));
		p.put("out_trade_no", outTradeNo);
		p.put("out_refund_no", refundNo);
		p.put("total_fee", String.valueOf(totalFee));
		p.put("refund_fee", String.valueOf(refundFee));
		// refund_desc and notify_url are added only when they are non-empty.
		if (reason != null && !reason.isEmpty()) {
			p.put("refund_desc", reason);
		}
		String notifyUrl = GlobalConfig.get().getString("wechat.pay.refund.notify.url", "");
		if (!notifyUrl.isEmpty()) {
			p.put("notify_url", notifyUrl);
		}
		p.put("sign", sign(p, merchant.getString("PAY_KEY", "")));
		SortedMap<String, String> answer;
		try {
			answer = parseXml(post("/secapi/pay/refund", toXml(p)));
		} catch (WexinReqException e) {
			result.addErrorMessage("微信退款失败", "微信退款失败", e.getMessage());
			return result;
		}
		if (!SUCCESS.equals(answer.get("return_code")) || !SUCCESS.equals(answer.get("result_code"))) {
			result.addErrorMessage("微信退款失败：" + firstNonEmpty(answer.get("err_code_des"), answer.get("return_msg")));
			return result;
		}
		// The whole parsed answer is handed to the caller as dynamic data.
		result.setDynamicData(answer);
		return result;
	}

	// ========================= 内部 =========================

	/** APPID, MCH_ID and PAY_KEY of the account's t_mall_weixin_base row. */
	private Record merchant() {
		// This query runs on every request and every signature check, so the key and ids in use
		// are always the ones currently stored.
		return getSqlExecutorExtend_Read().queryWithPreparedSql(Record.class,
				"select APPID,MCH_ID,PAY_KEY from " + t_mall_weixin_base.tableName + " where APPID=?", new Object[] { WeixinEntity.getAppId() });
	}

	/** Signed call with appid, mch_id, nonce_str and one more parameter. */
	private SortedMap<String, String> call(String path, String key, String value) throws WexinReqException {
		// A fresh nonce_str is made for each call, and the single extra parameter is signed
		// together with the fixed three.
		Record merchant = merchant();
		SortedMap<String, String> p = new TreeMap<String, String>();
		p.put("appid", merchant.getString("APPID", ""));
		p.put("mch_id", merchant.getString("MCH_ID", ""));
		p.put("nonce_str", RandomUtils.generateMixString(32));
		p.put(key, value);
		p.put("sign", sign(p, merchant.getString("PAY_KEY", "")));
		return parseXml(post(path, toXml(p)));
	}

	private boolean checkSign(SortedMap<String, String> notice) {
		String sign = notice.get("sign");
		// A notice without a sign field fails. The notice's own sign sits in the map but is
		// skipped when the expected value is computed.
		return sign != null && sign.equalsIgnoreCase(sign(notice, merchant().getString("PAY_KEY", "")));
	}

	/** MD5 signature: the non-empty parameters but sign, sorted, as k=v&..., then &key=KEY. */
	static String sign(SortedMap<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		// Example: {b=2, a=1, c=""} with key K gives "a=1&b=2&key=K" before MD5. The empty c is
		// left out, and the TreeMap puts a before b.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null || e.getValue().isEmpty() || "sign".equals(e.getKey())) {
				continue;
			}
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(key);
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				// %02X writes two uppercase hex digits per byte, so the 16 MD5 bytes become 32
				// characters.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5, so the checked exception is rethrown as an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

	private static String toXml(SortedMap<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Values go inside CDATA, so characters such as & and < in a body text need no
			// escaping. A null value becomes an empty element.
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue() == null ? "" : e.getValue()).append("]]></").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	private static SortedMap<String, String> parseXml(String xml) throws WexinReqException {
		SortedMap<String, String> map = new TreeMap<String, String>();
		try {
			SAXReader reader = new SAXReader();
			// A document with a DOCTYPE declaration fails to read and ends up as the
			// WexinReqException below.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(new StringReader(xml));
			// Only the root's direct children are read, by name and text. A repeated name keeps
			// its last value.
			for (Object o : doc.getRootElement().elements()) {
				Element e = (Element) o;
				map.put(e.getName(), e.getText());
			}
		} catch (DocumentException | SAXException e) {
			// A parse failure becomes a WexinReqException that carries the raw text, so callers
			// handle it like a failed request.
			throw new WexinReqException("微信支付返回内容无法解析：" + xml, e);
		}
		return map;
	}

	private static String post(String path, String xml) throws WexinReqException {
		// The body is sent as UTF-8 with a text/xml type, and the answer is decoded as UTF-8 too.
		byte[] answer = WeiXinReqService.send(PAY_BASE + path, "POST", xml.getBytes(StandardCharsets.UTF_8), "text/xml;charset=utf-8");
		return new String(answer, StandardCharsets.UTF_8);
	}

	private static void reply(HttpServletResponse res, String code, String msg) {
		try {
			res.setContentType("text/xml;charset=utf-8");
			// code and msg go inside CDATA, and a null msg is written as empty.
			res.getWriter().write("<xml><return_code><![CDATA[" + code + "]]></return_code><return_msg><![CDATA[" + (msg == null ? "" : msg) + "]]></return_msg></xml>");
			res.getWriter().flush();
		} catch (IOException e) {
			log.error("微信支付通知回复失败：" + e.getMessage());
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** Yuan to fen, e.g. 12.34 -> 1234. */
	private static long fen(BigDecimal yuan) {
		// Example: 12.345 yuan gives 1234.5, which rounds half up to 1235 fen.
		return yuan == null ? 0L : yuan.multiply(new BigDecimal("100")).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
	}

	private static String firstNonEmpty(String a, String b) {
		// Example: (null, "x") gives "x", and ("", null) gives "".
		return a != null && !a.isEmpty() ? a : (b == null ? "" : b);
	}
}
