/*
 * Calls the Alipay face-to-face payment API through its SDK. A new client is built from
 * configuration on every call. precreate turns a main order number into QR code content, using the
 * order's PAY_AMOUNT as the price. query reports whether that order number has been paid, and
 * refund returns money against it. Each method catches every exception and logs it. It then
 * returns an empty string or false, so callers cannot tell an API error from "not paid".
 */
package com.mirifen.repertory.mallorder;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipayTradePrecreateRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.response.AlipayTradePrecreateResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.repertory.channel.utils.http.OrderUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 门店扫码支付（支付宝当面付）：预下单取二维码、查询是否已付款、退款。
 * 网关与密钥取自设置 alipay.gateway / alipay.appid / alipay.private.key / alipay.public.key；
 * 调用失败一律按“未支付/未退款”处理。
 */
public class AliPayUtil {
	private static final Logger log = LoggerFactory.getLogger(AliPayUtil.class);

	/**
	 * Configuration is re-read per call, so a changed key or gateway takes effect without a
	 * restart. Missing settings become empty strings. Requests are JSON and UTF-8, signed with
	 * RSA2.
	 */
	private AlipayClient client() {
		return new DefaultAlipayClient(
				GlobalConfig.get().getString("alipay.gateway", ""),
				GlobalConfig.get().getString("alipay.appid", ""),
				GlobalConfig.get().getString("alipay.private.key", ""),
				"json", "utf-8",
				GlobalConfig.get().getString("alipay.public.key", ""),
				"RSA2");
	}

	/**
	 * 预下单：金额取主订单实付金额，返回支付宝二维码内容；失败返回空串。
	 */
	public String trade_precreate(String orderMainNo, String product, String buyType, String kwId) {
		try {
			Record main = OrderUtil.getOrderMain_by_orderMainNo(orderMainNo);
			Map<String, Object> biz = new LinkedHashMap<>();
			biz.put("out_trade_no", orderMainNo);
			// The amount is the stored main-order pay amount as text, not a value passed by the
			// caller. "0" is used when the column is absent.
			biz.put("total_amount", main.getString("PAY_AMOUNT", "0"));
			biz.put("subject", product == null || product.isEmpty() ? orderMainNo : product);
			biz.put("store_id", kwId);
			biz.put("body", "buyType:" + buyType);
			AlipayTradePrecreateRequest request = new AlipayTradePrecreateRequest();
			request.setNotifyUrl(GlobalConfig.get().getString("alipay.notify.url", ""));
			request.setBizContent(JsonUtils.toJson(biz, false));
			AlipayTradePrecreateResponse response = client().execute(request);
			// A null or unsuccessful response falls through to the empty-string result.
			if (response != null && response.isSuccess()) {
				return response.getQrCode();
			}
		} catch (Exception e) {
			log.error("支付宝预下单失败:" + orderMainNo, e);
		}
		return "";
	}

	/**
	 * 查询订单是否已付款（TRADE_SUCCESS / TRADE_FINISHED）。
	 */
	public boolean trade_query(String orderMainNo) {
		try {
			AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
			// Double quotes are removed so that the hand-built JSON stays well formed. A null
			// orderMainNo throws here and ends up as false.
			request.setBizContent("{\"out_trade_no\":\"" + orderMainNo.replace("\"", "") + "\"}");
			AlipayTradeQueryResponse response = client().execute(request);
			// Only TRADE_SUCCESS and TRADE_FINISHED count as paid. Any other trade status, or a
			// failed call, gives false.
			return response != null && response.isSuccess()
					&& ("TRADE_SUCCESS".equals(response.getTradeStatus()) || "TRADE_FINISHED".equals(response.getTradeStatus()));
		} catch (Exception e) {
			log.error("支付宝查询失败:" + orderMainNo, e);
			return false;
		}
	}

	/**
	 * 按主订单号退款 refundAmount 元。
	 */
	public boolean trade_refund(String orderMainNo, String refundAmount) {
		try {
			Map<String, Object> biz = new LinkedHashMap<>();
			biz.put("out_trade_no", orderMainNo);
			biz.put("refund_amount", refundAmount);
			AlipayTradeRefundRequest request = new AlipayTradeRefundRequest();
			request.setBizContent(JsonUtils.toJson(biz, false));
			AlipayTradeRefundResponse response = client().execute(request);
			// Success means only that the API call succeeded. refundAmount is sent exactly as
			// given.
			return response != null && response.isSuccess();
		} catch (Exception e) {
			log.error("支付宝退款失败:" + orderMainNo, e);
			return false;
		}
	}
}
