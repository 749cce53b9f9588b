/*
 * Client for the delivery platform's open API. init loads the endpoint and credentials from
 * GlobalConfig, and every call then goes through request, which adds common fields, signs them and
 * POSTs JSON. parse turns replies into DaDaOrderResult and maps unparsable text to code -1.
 * sendOrder builds a delivery order from the stored order, main order, shop record and a geocoded
 * address, and on code 0 marks the order shipped. Status callbacks become route rows, with each
 * status saved once per order, and mapped statuses also advance the order.
 */
package com.mirifen.service.dadaExpress;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.OrderStatus;
import com.mirifen.entity.t_mall_orderdeliver_record;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.service.bdwmExpress.GDLocationUtil;
import com.mirifen.service.express.ExpressSql;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DaDaImpl implements DaDaLogic, Initializable {

	private static final Logger L = Logger.getLogger(DaDaImpl.class);

	/**
	 * One mapper is shared by all calls; Jackson's ObjectMapper is thread-safe once configured,
	 * and it is never reconfigured here.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	//达达配送商ID
	private static final int DADA_DELIVER_ID = 68;

	/**
	 * Filled only by init. init must run first, because before it these fields are null.
	 */
	private String url;
	private String appKey;
	private String appSecret;
	private String sourceId;
	private String cityCode;

	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		url = conf.getString("dada.server.url", "http://127.0.0.1:18103");
		appKey = conf.getString("dada.app.key", "");
		appSecret = conf.getString("dada.app.secret", "");
		sourceId = conf.getString("dada.source.id", "");
		cityCode = conf.getString("dada.city.code", "010");
	}

	@Override
	public void destroy() {
	}

	/**
	 * 按达达开放平台格式签名并 POST：signature = MD5(secret + 按键排序的 k+v + secret) 大写
	 */
	private String request(String api, String body) {
		// TreeMap keeps keys sorted, which fixes the signing order: app_key, body, format,
		// source_id, timestamp, v.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("app_key", appKey);
		// A null body is signed and sent as "", so the signed value and the posted value stay
		// equal.
		params.put("body", body == null ? "" : body);
		params.put("format", "json");
		params.put("source_id", sourceId);
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("v", "1.0");
		// Worked example: secret "s", key "k", body "{}", source "1" and time 100 give
		// "sapp_keykbody{}formatjsonsource_id1timestamp100v1.0s". The upper-case MD5 hex of that
		// string is the signature.
		StringBuilder sb = new StringBuilder(appSecret);
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append(e.getValue());
		}
		sb.append(appSecret);
		// Added after the loop, so the signature is not part of its own input; it is then posted
		// with the other fields.
		params.put("signature", Encoders.md5Hex(sb.toString()).toUpperCase());
		try {
			String res = HttpRequest.post(url + api, MAPPER.writeValueAsString(params));
			L.debug(null, "DADA " + api + " -> " + res);
			return res;
		} catch (Exception e) {
			LogService.getService().addErrLog(e);
			// Failures are logged and returned as "". parse turns that into a code -1 result with
			// an empty message.
			return "";
		}
	}

	/**
	 * Any text Jackson cannot read as DaDaOrderResult becomes status "fail" with code -1, keeping
	 * the raw text as msg.
	 */
	private static DaDaOrderResult parse(String res) {
		try {
			return MAPPER.readValue(res, DaDaOrderResult.class);
		} catch (Exception e) {
			DaDaOrderResult r = new DaDaOrderResult();
			r.setStatus("fail");
			r.setCode(-1);
			r.setMsg(res);
			return r;
		}
	}

	@Override
	public String registerMerchant(String api, String bizParam) {
		// This and the other String-returning API methods forward the caller's path and JSON body
		// unchanged. They return the raw reply text, or "" on failure.
		return request(api, bizParam);
	}

	@Override
	public String addShop(String api, String bizParam) {
		return request(api, bizParam);
	}

	@Override
	public String addOrder(String api, String bizParam) {
		return request(api, bizParam);
	}

	@Override
	public Record createOrder(String orderNo) {
		return sendOrder("/api/order/addOrder", orderNo);
	}

	@Override
	public Record reAddOrder(String orderNo) {
		return sendOrder("/api/order/reAddOrder", orderNo);
	}

	/**
	 * 由库中订单组装达达订单并发送；成功后订单置为已发货(6)，运单号记为发给达达的订单号
	 */
	private Record sendOrder(String api, String orderNo) {
		Record out = new Record();
		try {
			Record order = OrderUtil.getOrder_by_orderNo(orderNo);
			Record orderMain = OrderUtil.getOrderMain_by_orderMainNo(order.getString("ORDER_MAIN_NO"));
			Record shop = GlobalLogics.getSysSold().getShopRecordByCondition((int) orderMain.getInt("CHANNEL_ID"),
					(int) order.getInt("DELIVER_ID"), order.getString("DC_ID"));
			// Address parts are joined with no separator. The same string is both geocoded and
			// sent as the receiver address.
			String address = order.getString("CONSIGNEE_PROVINCENAME") + order.getString("CONSIGNEE_CITYNAME")
					+ order.getString("CONSIGNEE_AREANAME") + order.getString("CONSIGNEE_ADDR") + order.getString("CONSIGNEE_HOUSENUM");
			// On a geocoding failure this is "0,0", so the order still goes out with receiver
			// coordinates 0 and 0.
			String location = GDLocationUtil.getLatitude(address);
			Map<String, Object> p = new HashMap<String, Object>();
			String shopNo = shop.getString("wl_shop_id");
			p.put("shop_no", shopNo.isEmpty() ? GlobalConfig.get().getString("dada.shop.no", "") : shopNo);
			p.put("origin_id", orderNo);
			p.put("city_code", cityCode);
			p.put("cargo_price", order.getString("ORDER_AMOUNT"));
			p.put("is_prepay", 0);
			// Pickup is requested 600 s (10 minutes) after now, in Unix seconds.
			p.put("expected_fetch_time", System.currentTimeMillis() / 1000 + 600);
			p.put("receiver_name", order.getString("CONSIGNEE_NAME"));
			p.put("receiver_address", address);
			p.put("receiver_phone", order.getString("CONSIGNEE_PHONE"));
			p.put("receiver_lng", location.split(",")[0]);
			p.put("receiver_lat", location.split(",")[1]);
			p.put("info", order.getString("REMARK"));
			p.put("callback", GlobalConfig.get().getString("dada.callback.url", ""));
			DaDaOrderResult result = parse(request(api, MAPPER.writeValueAsString(p)));
			// Only code 0 updates the database. The waybill number stored is orderNo itself, the
			// same value sent as origin_id.
			if (result.getCode() == 0) {
				ExpressSql.get().update("update t_mall_order set STATUS=6, WAYBILL_NO=? where ORDER_NO=?", orderNo, orderNo);
				ExpressSql.get().update("update t_mall_order_package set PRINT=1, WAYBILL_NO=? where ORDER_NO=?", orderNo, orderNo);
			}
			// The platform's code is returned as status, so 0 means success. A local exception
			// instead gives status 1 and no result.
			out.put("status", result.getCode());
			out.put("message", result.getMsg());
			out.put("result", result.getResult());
		} catch (Exception e) {
			LogService.getService().addErrLog(e);
			out.put("status", 1);
			out.put("message", e.getMessage());
		}
		return out;
	}

	@Override
	public DaDaOrderResult orderStatusQuery(String orderNo) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("order_id", orderNo);
		try {
			return parse(request("/api/order/status/query", MAPPER.writeValueAsString(p)));
		} catch (Exception e) {
			return parse("");
		}
	}

	@Override
	public String orderCancelReasons(String api, String bizParam) {
		return request(api, bizParam);
	}

	@Override
	public String orderFormalCancel(String api, String bizParam) {
		return request(api, bizParam);
	}

	@Override
	public String orderAddTip(String api, String bizParam) {
		return request(api, bizParam);
	}

	@Override
	public String getCityCodeList(String api, String bizParam) {
		return request(api, bizParam);
	}

	/**
	 * 先查运费得到 deliveryNo，再按 deliveryNo 发单
	 */
	@Override
	public String preAddOrder(String deliverFeeApi, String addAfterQueryApi, String bizParam) {
		DaDaOrderResult fee = parse(request(deliverFeeApi, bizParam));
		// A non-zero code or a missing result returns the fee reply as JSON without placing the
		// order.
		if (fee.getCode() != 0 || fee.getResult() == null) {
			return fee.toString();
		}
		Map<String, Object> p = new HashMap<String, Object>();
		// Only deliveryNo from the fee result goes to the second API; bizParam is not resent.
		p.put("deliveryNo", fee.getResult().get("deliveryNo"));
		try {
			return request(addAfterQueryApi, MAPPER.writeValueAsString(p));
		} catch (Exception e) {
			return fee.toString();
		}
	}

	@Override
	public RecordSet queryOrderRouteByOrderNo(String orderNo) {
		return ExpressSql.get().query("select * from " + t_mall_orderdeliver_record.tableName + " where ORDER_NO=? order by PUSH_TIME", orderNo);
	}

	/**
	 * 达达订单状态：1待接单 2待取货 3配送中 4已完成 5已取消 7已过期 8指派单 9妥投异常返回中 10妥投异常返回完成
	 */
	@Override
	public boolean reallySaveDeliverRouteImpl(String orderNo, int status, String time, String params) {
		Record order = OrderUtil.getOrder_by_orderNo(orderNo);
		if (order.isEmpty()) {
			return false;
		}
		String content;
		int orderStatus = -1;
		// Statuses 2, 3 and 4 also pick a target order status. Statuses 1, 5 and any other code
		// only set the route text, and unlisted codes get a generic text.
		switch (status) {
			case 1: content = "达达已接收订单，等待骑士接单"; break;
			case 2: content = "骑士已接单，正在前往取货"; orderStatus = OrderStatus.DISTRIBUTION.getIndex(); break;
			case 3: content = "骑士已取货，正在配送"; orderStatus = OrderStatus.ALL_SHIPPED.getIndex(); break;
			case 4: content = "骑士已送达"; orderStatus = OrderStatus.TRADE_ALL_COMPLETED.getIndex(); break;
			case 5: content = "达达订单已取消"; break;
			default: content = "达达订单状态:" + status; break;
		}
		// REMARK holds the status as text, so a repeated callback with the same status for the
		// order adds no second route row.
		if (ExpressSql.get().queryOne("select ORDER_NO from " + t_mall_orderdeliver_record.tableName + " where ORDER_NO=? and REMARK=? limit 1",
				orderNo, String.valueOf(status)).isEmpty()) {
			GlobalLogics.getOrderDeliverData().saveRoute(String.valueOf(DADA_DELIVER_ID), String.valueOf(status), content, orderNo,
					order.getString("WAYBILL_NO"), time, params, String.valueOf(status), status == 5 ? 0 : 1);
		}
		// This update sits outside the duplicate check, so a repeated callback re-applies it.
		if (orderStatus > 0) {
			GlobalLogics.getSysSold().updateOrderStatus(order.getString("ORDER_MAIN_NO"), orderNo, orderStatus);
		}
		return true;
	}
}
