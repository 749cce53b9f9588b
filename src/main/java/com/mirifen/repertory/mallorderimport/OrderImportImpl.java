/*
 * Turns incoming orders into rows in the mall order tables. One source is channel JSON, which is
 * checked for a signature and for duplicates. The other is an ERP entity, whose properties are
 * read by reflection. Order numbers are taken from the counter service first. One main order, one
 * delivery order per delivery, product and group-product rows per item, and one payment row are
 * then queued in a MallSql.Batch. The main-order insert goes in last at index 0, once totals are
 * known. runAll commits the batch in one transaction on the write database, while lookups go to
 * the read database. The same helpers serve status updates, status lookup and the history copy
 * job.
 */
package com.mirifen.repertory.mallorderimport;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MD5;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.order.OrderErpEntity;
import com.mirifen.entity.order.OrderImportEntity;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_product;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.mallcommon.MallSql;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单导入：外部渠道（小程序、第三方）推送的订单，以及 ERP 后台手工建单，写入商城订单表。
 *
 * 导入 JSON（见 OrderImportServlet 的 importTest）：主单字段 channelId, mainOrderNo, userId, createTime, payTime, status,
 * orderType, remark, totalAmount, orderAmount, payType, payAmount, successPay, freight, cashTicketAmount, cashTicketNo,
 * buyFlag, orderClass；orderDeliverEntities 为派送单（收货人、省市区、地址、deliverDate、deliverTimes、deliverRequest,
 * freight, status, dcId, spec），每个派送单的 orderProductEntities 为商品（groupType, groupId, productId, productName,
 * unitPrice, quantity, ticketFlag, ticketAmount, originalPrice）；sigin 为签名，见 {@link #sigin}。
 */
public class OrderImportImpl extends SQLExecutorBase implements OrderImportLogic, Initializable {

	// ------------------------------------------------------------------ sql helpers
	private RecordSet query(String sql, Object... params) {
		// Each call creates a new MallSql on the read database. Writes go through runAll on the
		// write database instead.
		return MallSql.read().query(sql, params);
	}

	private Record queryOne(String sql, Object... params) {
		return MallSql.read().queryOne(sql, params);
	}

	/**
	 * 一组语句在一个事务里执行；失败时返回 false。
	 */
	private boolean runAll(MallSql.Batch sqls) {
		// Any failure, including a rollback, is logged and reported as false. Callers turn false
		// into a "保存订单失败" error.
		try {
			MallSql.write().updateAll(sqls);
			return true;
		} catch (Exception e) {
			log.error("保存订单失败", e);
			return false;
		}
	}

	private static float money(float f) {
		// Going through Float.toString avoids the float's binary expansion: 2.675f becomes
		// "2.675", which rounds half-up to 2.68. The result is converted back to the nearest
		// float.
		return new BigDecimal(Float.toString(f)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 签名：MD5(channelId|mainOrderNo|userId|totalAmount(两位小数)|accessToken)，小写十六进制。
	 * accessToken 为空时取设置 mall.orderimport.token。
	 */
	@Override
	public String sigin(OrderImportEntity orderImportEntity, String accessToken) {
		// A null or empty accessToken falls back to the configured token.
		String token = StringUtil.isEmpty(accessToken) ? GlobalConfig.get().getString("mall.orderimport.token", "") : accessToken;
		return signText(String.valueOf(orderImportEntity.getChannelId()), orderImportEntity.getMainOrderNo(), orderImportEntity.getUserId(),
				orderImportEntity.getTotalAmount(), token);
	}

	private static String signText(String channelId, String mainOrderNo, String userId, float totalAmount, String token) {
		// The amount is always written with two decimals, so 12.5 signs as "12.50", giving text
		// such as "1|M001|u9|12.50|token". A null order number or user id is signed as an empty
		// string.
		String amount = new BigDecimal(Float.toString(totalAmount)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		return MD5.sign(channelId + "|" + (mainOrderNo == null ? "" : mainOrderNo) + "|" + (userId == null ? "" : userId) + "|" + amount + "|" + token);
	}

	@Override
	public ServiceResult importOrder(String json) {
		ServiceResult result = new ServiceResult();
		Record main;
		try {
			main = JsonUtils.fromJson(json, Record.class);
		} catch (Exception e) {
			result.addErrorMessage("数据格式错误", "订单数据不是合法的 JSON", e.getMessage());
			return result;
		}
		// A missing channelId defaults to "1", both for the signature and for the duplicate check.
		String channelId = main.getString("channelId", "1");
		String channelOrderNo = main.getString("mainOrderNo", "");
		// Only the configured token is used here. The signature in the "sigin" key is compared
		// without regard to case.
		String sign = signText(channelId, channelOrderNo, main.getString("userId", ""), main.getFloat0("totalAmount"),
				GlobalConfig.get().getString("mall.orderimport.token", ""));
		if (!sign.equalsIgnoreCase(main.getString("sigin", ""))) {
			result.addErrorMessage("签名错误", "签名错误", "sigin 与订单内容不符");
			return result;
		}
		if (channelOrderNo.isEmpty()) {
			result.addErrorMessage("订单号为空");
			return result;
		}
		// Duplicates are detected by channel plus channel order number. The existing internal main
		// order number is returned in the error.
		Record exists = queryOne("select ORDER_MAIN_NO from t_mall_order_main where CHANNEL_ID=? and CHANNEL_ORDER_NO=? limit 1", channelId, channelOrderNo);
		if (!exists.isEmpty()) {
			result.addErrorMessage("订单已存在", "订单已存在", exists.getString("ORDER_MAIN_NO"));
			return result;
		}
		Object deliversObj = main.get("orderDeliverEntities");
		// Serialising and reparsing the nested value turns it into a RecordSet, whatever generic
		// form the first parse produced.
		RecordSet delivers = deliversObj == null ? new RecordSet() : JsonUtils.fromJson(JsonUtils.toJson(deliversObj, false), RecordSet.class);
		if (delivers.isEmpty()) {
			result.addErrorMessage("配送信息为空");
			return result;
		}
		// Numbers are allocated only after validation passes. Nothing is written until runAll, so
		// an early return leaves the tables untouched.
		String orderMainNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_main.tableName);
		String now = DateUtils.now();
		String createTime = main.getString("createTime", now);
		String payTime = main.getString("payTime", "");
		// The main status defaults to payConfirm, and it is also the default for each delivery's
		// own status below.
		int status = (int) main.getInt("status", OrderConstants.OrderStatus.payConfirm);
		int quantity = 0;
		MallSql.Batch sqls = new MallSql.Batch();
		for (Record d : delivers) {
			Object psObj = d.get("orderProductEntities");
			RecordSet products = psObj == null ? new RecordSet() : JsonUtils.fromJson(JsonUtils.toJson(psObj, false), RecordSet.class);
			// One delivery without products rejects the whole import, not just that delivery.
			if (products.isEmpty()) {
				result.addErrorMessage("商品信息为空");
				return result;
			}
			String orderNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order.tableName);
			// Area lookup is by city and area names. Missing results fall back to AREA_ID "0" and
			// an empty AC.
			Record area = GlobalLogics.getMallCommonLogic().getArea(d.getString("consigneeCity", ""), d.getString("consigneeArea", ""));
			float orderAmount = 0;
			float ticketAmount = 0;
			int q = 0;
			for (Record p : products) {
				String productNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_product.tableName);
				int groupType = (int) p.getInt("groupType", 4);
				int pq = (int) p.getInt("quantity", 0);
				float unitPrice = p.getFloat0("unitPrice");
				// Line totals are rounded per product: a unit price of 3.3 times 3 gives 9.9. The
				// delivery amount is the sum of these rounded totals.
				float total = money(unitPrice * pq);
				orderAmount += total;
				// Coupon amounts from all products are summed and later subtracted from this
				// delivery's pay amount.
				ticketAmount += p.getFloat0("ticketAmount");
				q += pq;
				sqls.add("insert into t_mall_order_product (ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,CHANNEL_ORDERPRODUCT_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,"
								+ "UNIT_PRICE,QUANTITY,DELIVER_QUANTITY,TOTAL_PRICE,TICKET_FLAG,TICKET_AMOUNT,ORIGINAL_PRICE) values(?,?,?,?,?,?,?,?,?,?,0,?,?,?,?)",
						productNo, orderMainNo, orderNo, p.getString("productOrderNo", ""), groupType, p.getString("groupId", ""),
						p.getString("productId", ""), p.getString("productName", ""), unitPrice, pq, total, (int) p.getInt("ticketFlag", 0),
						p.getFloat0("ticketAmount"), p.getFloat0("originalPrice", unitPrice));
				sqls.add("insert into t_mall_order_group_product (ORDER_GROUP_ID,ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY)"
								+ " values(?,?,?,?,?,?,?,?,?,?)", RandomUtils.generateStrId(), productNo, orderMainNo, orderNo, groupType, p.getString("groupId", ""),
						p.getString("productId", ""), p.getString("productName", ""), unitPrice, pq);
			}
			quantity += q;
			float freight = d.getFloat0("freight");
			String deliverDate = d.getString("deliverDate", DateUtils.date());
			// Per delivery, TOTAL is products plus freight, ORDER is products, and PAY is products
			// plus freight minus coupons. With products 20, freight 5 and coupon 3 these are
			// 25.00, 20.00 and 22.00. PICK_UP_NO is the absolute hash of the order number, and
			// PICKUP_TIME is pickDate, or else the deliver date, at midnight.
			sqls.add("insert into t_mall_order (ORDER_NO,ORDER_MAIN_NO,CHANNEL_ORDERDEDAIL_NO,CONSIGNEE_NAME,CONSIGNEE_TEL,CONSIGNEE_PHONE,CONSIGNEE_ADDR,CONSIGNEE_HOUSENUM,"
							+ "CONSIGNEE_POSTCODE,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,CONSIGNEE_AREAID,CONSIGNEE_AC,DELIVER_DATE,DELIVER_TIME,"
							+ "DELIVER_REQUEST,DELIVER_ID,DELIVER_NAME,STATUS,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,FREIGHT,PICK_UP_NO,PICKUP_TIME,QUANTITY,DC_ID,SPEC,REMARK)"
							+ " values(?,?,?,?,'',?,?,'','',?,?,?,?,?,?,?,?,0,'',?,?,?,?,?,?,?,?,?,?,?)",
					orderNo, orderMainNo, d.getString("orderNo", ""), d.getString("consigneeName", ""), d.getString("consigneePhone", ""),
					d.getString("consigneeAddress", ""), d.getString("consigneeProvince", ""), d.getString("consigneeCity", ""), d.getString("consigneeArea", ""),
					area.getString("AREA_ID", "0"), area.getString("AC", ""), deliverDate, d.getString("deliverTimes", ""), d.getString("deliverRequest", ""),
					(int) d.getInt("status", status), money(orderAmount + freight), money(orderAmount), money(orderAmount + freight - ticketAmount), freight,
					String.valueOf(Math.abs(orderNo.hashCode())), d.getString("pickDate", deliverDate) + " 00:00:00", q, d.getString("dcId", ""),
					(int) d.getInt("spec", 0), main.getString("remark", ""));
		}
		// Placing the main order at index 0 makes it the first insert in the transaction. Its
		// amounts are taken from the JSON as sent, not from the delivery sums computed above. Only
		// QUANTITY comes from those sums.
		sqls.add(0, new MallSql.Statement("insert into t_mall_order_main (ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO,IMPORT_TIME,CUSTOMER_ID,CREATE_TIME,PAY_TIME,CONFIRM_PAYTIME,INVOICE_FLAG,"
						+ "INVOICE_TITLE,INVOICE_TYPE,INVOICE_CONTENT,STATUS,ORDER_TYPE,BUY_TYPE,REMARK,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,FREIGHT,REMARK2,BUY_FLAG,"
						+ "ORDER_CLASS,QUANTITY,ORDER_SOURCE) values(?,?,?,?,?,?,?,?,2,'',0,'',?,?,0,?,?,?,?,?,'',?,?,?,0)",
				orderMainNo, channelId, channelOrderNo, now, main.getString("userId", ""), createTime, payTime.isEmpty() ? null : payTime,
				payTime.isEmpty() ? null : payTime, status, (int) main.getInt("orderType", 1), main.getString("remark", ""), main.getFloat0("totalAmount"),
				main.getFloat0("orderAmount"), main.getFloat0("payAmount"), main.getFloat0("freight"), (int) main.getInt("buyFlag", 0),
				(int) main.getInt("orderClass", 0), quantity));
		// Pay type defaults to WeChat. When successPay is 1, SUCCESS_TIME is payTime, or now if
		// payTime is empty; otherwise it is NULL. TRADE_NO repeats PAY_ID.
		int payType = (int) main.getInt("payType", OrderConstants.OrderPayType.wechatType);
		String payId = String.valueOf(RandomUtils.generateId());
		sqls.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,TRADE_NO)"
						+ " values(?,?,?,?,0,?,?,?,?,?,?)", payId, orderMainNo, payType, OrderConstants.OrderPayType.getPayTypeName(payType),
				main.getString("cashTicketNo", ""), main.getFloat0("payAmount"), now, (int) main.getInt("successPay", 0),
				main.getInt("successPay", 0) == 1 ? (payTime.isEmpty() ? now : payTime) : null, payId);
		if (!runAll(sqls)) {
			result.addErrorMessage("保存订单失败");
			return result;
		}
		// On success the caller receives the new internal main order number.
		result.setDynamicData(orderMainNo);
		return result;
	}

	/**
	 * 外部系统更新订单状态：JSON 含 channelId, mainOrderNo, status，可带 payTime。
	 */
	@Override
	public ServiceResult updateOrder(String json) {
		ServiceResult result = new ServiceResult();
		Record r;
		try {
			r = JsonUtils.fromJson(json, Record.class);
		} catch (Exception e) {
			result.addErrorMessage("数据格式错误");
			return result;
		}
		// The order is located by channel plus channel order number, with channelId defaulting to
		// "1".
		Record main = queryOne("select ORDER_MAIN_NO,STATUS from t_mall_order_main where CHANNEL_ID=? and CHANNEL_ORDER_NO=? limit 1",
				r.getString("channelId", "1"), r.getString("mainOrderNo", ""));
		if (main.isEmpty()) {
			result.addErrorMessage("订单不存在");
			return result;
		}
		String orderMainNo = main.getString("ORDER_MAIN_NO");
		// A missing status keeps the order's current status, so a call carrying only payTime just
		// records the payment.
		int status = (int) r.getInt("status", main.getInt("STATUS", 0));
		MallSql.Batch sqls = new MallSql.Batch();
		String payTime = r.getString("payTime", "");
		if (payTime.isEmpty()) {
			sqls.add("update t_mall_order_main set STATUS=? where ORDER_MAIN_NO=?", status, orderMainNo);
		} else {
			// A payTime sets both the pay and confirm times, and marks every payment row of the
			// order successful.
			sqls.add("update t_mall_order_main set STATUS=?,PAY_TIME=?,CONFIRM_PAYTIME=? where ORDER_MAIN_NO=?", status, payTime, payTime, orderMainNo);
			sqls.add("update t_mall_order_pay set ISSUCCESS=1,SUCCESS_TIME=? where ORDER_MAIN_NO=?", payTime, orderMainNo);
		}
		// Cancelling stamps CANCEL_TIME on the main order and on every delivery order, whatever
		// their current status.
		if (status == OrderConstants.OrderStatus.cancel) {
			sqls.add("update t_mall_order_main set CANCEL_TIME=? where ORDER_MAIN_NO=?", DateUtils.now(), orderMainNo);
			sqls.add("update t_mall_order set STATUS=?,CANCEL_TIME=? where ORDER_MAIN_NO=?", status, DateUtils.now(), orderMainNo);
		} else {
			// Other statuses only move deliveries forward: with a new status of 4, a delivery
			// already at 5 stays at 5.
			sqls.add("update t_mall_order set STATUS=? where ORDER_MAIN_NO=? and STATUS<?", status, orderMainNo, status);
		}
		if (!runAll(sqls)) {
			result.addErrorMessage("保存订单失败");
			return result;
		}
		result.setDynamicData(orderMainNo);
		return result;
	}

	/**
	 * 渠道订单当前状态（按渠道订单号）。
	 */
	@Override
	public ServiceResult updateThirdOrderStatus(String orderNo) {
		ServiceResult result = new ServiceResult();
		// The argument may be either a channel order number or an internal main order number. If
		// each matches a different row, limit 1 keeps whichever the database returns first.
		// Nothing is updated; the record itself is returned.
		Record main = queryOne("select ORDER_MAIN_NO,STATUS,CHANNEL_ID from t_mall_order_main where CHANNEL_ORDER_NO=? or ORDER_MAIN_NO=? limit 1", orderNo, orderNo);
		if (main.isEmpty()) {
			result.addErrorMessage("订单不存在");
			return result;
		}
		result.setDynamicData(main);
		return result;
	}

	// ------------------------------------------------------------------ ERP 建单
	private static Object prop(Object bean, String name) {
		// Tries a public getX, then isX, then a declared field named name up the superclass chain,
		// forcing access. Each failure moves on to the next option. A getter that returns null
		// ends the search with null, and null is also returned when nothing matches.
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String m : new String[]{"get" + cap, "is" + cap}) {
			try {
				Method method = bean.getClass().getMethod(m);
				return method.invoke(bean);
			} catch (Exception ignored) {
				// try next
			}
		}
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(bean);
			} catch (Exception ignored) {
				// try super class
			}
		}
		return null;
	}

	private static String str(Object bean, String name) {
		Object o = prop(bean, name);
		return o == null ? "" : o.toString();
	}

	private static int num(Object bean, String name, int def) {
		Object o = prop(bean, name);
		if (o == null) {
			return def;
		}
		try {
			// Parsing through BigDecimal accepts decimals, and intValue truncates them, so "3.9"
			// becomes 3. Text that cannot be parsed gives def.
			return new BigDecimal(o.toString()).intValue();
		} catch (Exception e) {
			return def;
		}
	}

	private static float amount(Object bean, String name) {
		Object o = prop(bean, name);
		if (o == null) {
			return 0;
		}
		try {
			// Text that cannot be parsed, or a missing property, counts as 0.
			return Float.parseFloat(o.toString());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * ERP 手工建单：count 次配送（每次间隔 days 天，从 deliverDate 起），每次配送同一组商品；payAmount 为整单实付。
	 * 成功时 DynamicData 为主订单号。
	 */
	@Override
	public ServiceResult ErpCreateOrder(OrderErpEntity e) {
		ServiceResult result = new ServiceResult();
		// The product list is read from the orderErpDeliverEntities property. Anything that is not
		// a List is treated as empty and rejected.
		Object listObj = prop(e, "orderErpDeliverEntities");
		List<?> products = listObj instanceof List ? (List<?>) listObj : new ArrayList<>();
		if (products.isEmpty()) {
			result.addErrorMessage("没有商品");
			return result;
		}
		// count is forced to at least 1 and days to at least 0, with defaults of 1 and 7.
		int count = Math.max(num(e, "count", 1), 1);
		int days = Math.max(num(e, "days", 7), 0);
		String deliverDate = str(e, "deliverDate");
		if (deliverDate.isEmpty()) {
			deliverDate = DateUtils.date();
		}
		String city = str(e, "consigneeCity");
		String areaName = str(e, "consigneeArea");
		Record area = GlobalLogics.getMallCommonLogic().getArea(city, areaName);
		int status = num(e, "status", OrderConstants.OrderStatus.payConfirm);
		int channelId = num(e, "channelId", 1);
		float freight = amount(e, "freight");
		float payAmount = amount(e, "payAmount");
		String remark = str(e, "remark");
		String now = DateUtils.now();
		String orderMainNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_main.tableName);
		MallSql.Batch sqls = new MallSql.Batch();
		float orderAmountAll = 0;
		int quantityAll = 0;
		float payLeft = payAmount;
		for (int i = 0; i < count; i++) {
			String orderNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order.tableName);
			// Delivery i is due i*days after deliverDate: with count 3 and days 7, the offsets are
			// 0, 7 and 14 days.
			String date = DateUtils.getAddDateByDay(deliverDate, i * days, "yyyy-MM-dd");
			float orderAmount = 0;
			int q = 0;
			for (Object p : products) {
				String productNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_product.tableName);
				int pq = num(p, "quantity", 0);
				float unitPrice = amount(p, "unitPrice");
				float total = money(unitPrice * pq);
				orderAmount += total;
				q += pq;
				sqls.add("insert into t_mall_order_product (ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY,"
								+ "DELIVER_QUANTITY,TOTAL_PRICE,TICKET_FLAG,TICKET_AMOUNT,ORIGINAL_PRICE) values(?,?,?,?,?,?,?,?,?,0,?,0,0,?)",
						productNo, orderMainNo, orderNo, num(p, "groupType", 4), str(p, "groupId"), str(p, "productId"),
						StringUtil.isEmpty(str(p, "productName")) ? str(p, "groupName") : str(p, "productName"), unitPrice, pq, total, unitPrice);
				sqls.add("insert into t_mall_order_group_product (ORDER_GROUP_ID,ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY)"
								+ " values(?,?,?,?,?,?,?,?,?,?)", RandomUtils.generateStrId(), productNo, orderMainNo, orderNo, num(p, "groupType", 4),
						str(p, "groupId"), str(p, "productId"), StringUtil.isEmpty(str(p, "productName")) ? str(p, "groupName") : str(p, "productName"), unitPrice, pq);
			}
			// Freight is charged on the first delivery only.
			float orderFreight = i == 0 ? freight : 0;
			// Each delivery except the last gets payAmount/count, rounded and capped by what
			// remains, and the last takes the rest. For 100 over 3 deliveries this gives 33.33,
			// 33.33 and 34.34 minus 1.00, that is 33.34, so the parts add up to 100.
			float orderPay = i == count - 1 ? money(payLeft) : money(Math.min(payLeft, payAmount / count));
			payLeft -= orderPay;
			orderAmountAll += orderAmount;
			quantityAll += q;
			// The remark fills both DELIVER_REQUEST and REMARK. PS_TIMES is the 1-based delivery
			// sequence.
			sqls.add("insert into t_mall_order (ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_NAME,CONSIGNEE_TEL,CONSIGNEE_PHONE,CONSIGNEE_ADDR,CONSIGNEE_HOUSENUM,CONSIGNEE_POSTCODE,"
							+ "CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,CONSIGNEE_AREAID,CONSIGNEE_AC,DELIVER_DATE,DELIVER_TIME,DELIVER_REQUEST,DELIVER_ID,"
							+ "DELIVER_NAME,STATUS,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,FREIGHT,PICK_UP_NO,PICKUP_TIME,QUANTITY,DC_ID,SPEC,REMARK,PS_TIMES,SOLD_TYPE_ID,SOLD_DEPT_ID)"
							+ " values(?,?,?,'',?,?,?,'',?,?,?,?,?,?,'',?,0,'',?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					orderNo, orderMainNo, str(e, "consigneeName"), str(e, "consigneePhone"), str(e, "consigneeAddress"), str(e, "consigneeHousenum"),
					str(e, "consigneeProvince"), city, areaName, area.getString("AREA_ID", "0"), area.getString("AC", ""), date, remark, status,
					money(orderAmount + orderFreight), money(orderAmount), orderPay, orderFreight, String.valueOf(Math.abs(orderNo.hashCode())),
					date + " 00:00:00", q, str(e, "dcId"), num(e, "spec", 0), remark, i + 1, num(e, "soldTypeId", 0), num(e, "soldDeptId", 0));
		}
		// The main order is stamped with now for the create, pay and confirm times, and BUY_FLAG
		// is 1 only when there is more than one delivery. DELIVER_PERIOD and DELIVER_COUNT record
		// days and count. PAY_AMOUNT is the full payAmount, unsplit.
		sqls.add(0, new MallSql.Statement("insert into t_mall_order_main (ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO,IMPORT_TIME,CUSTOMER_ID,CREATE_TIME,PAY_TIME,CONFIRM_PAYTIME,INVOICE_FLAG,"
						+ "INVOICE_TITLE,INVOICE_TYPE,INVOICE_CONTENT,STATUS,ORDER_TYPE,BUY_TYPE,REMARK,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,FREIGHT,REMARK2,BUY_FLAG,"
						+ "ORDER_CLASS,QUANTITY,DELIVER_PERIOD,DELIVER_COUNT,ORDER_SOURCE,SOLD_TYPE_ID,SOLD_DEPT_ID) values(?,?,?,?,'',?,?,?,2,'',0,'',?,1,?,?,?,?,?,?,'',?,?,?,?,?,0,?,?)",
				orderMainNo, channelId, str(e, "channelOrderNo"), now, now, now, now, status, num(e, "buyType", 0), remark, money(orderAmountAll + freight),
				money(orderAmountAll), payAmount, freight, count > 1 ? 1 : 0, num(e, "orderClass", 0), quantityAll, days, count, num(e, "soldTypeId", 0),
				num(e, "soldDeptId", 0)));
		int payType = num(e, "payType", 0);
		String payId = String.valueOf(RandomUtils.generateId());
		// ERP orders are recorded as already paid, with SUCCESS_TIME set to now.
		sqls.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,TRADE_NO)"
				+ " values(?,?,?,?,0,?,?,1,?,?)", payId, orderMainNo, payType, OrderConstants.OrderPayType.getPayTypeName(payType), payAmount, now, now, payId);
		if (!runAll(sqls)) {
			result.addErrorMessage("保存订单失败");
			return result;
		}
		result.setDynamicData(orderMainNo);
		return result;
	}

	// ------------------------------------------------------------------ 其他
	/**
	 * 用户历史：把已完成支付的订单（状态 3 以上、未取消）汇总到 t_mall_order_query，供按用户查询。
	 */
	@Override
	public void userHistory() {
		// Picks delivery orders whose main order has status 3 or above and no cancel time, and
		// that have no row in t_mall_order_query yet. Because of that last condition, a rerun only
		// adds the orders still missing.
		RecordSet rs = query("select o.ORDER_NO,o.ORDER_MAIN_NO,o.PICKUP_TIME,o.QUANTITY,m.CREATE_TIME,m.CUSTOMER_ID,o.PAY_AMOUNT,m.BUY_FLAG,m.PAY_TIME"
				+ " from t_mall_order o inner join t_mall_order_main m on o.ORDER_MAIN_NO=m.ORDER_MAIN_NO"
				+ " where m.STATUS>=3 and m.CANCEL_TIME is null and not exists (select 1 from t_mall_order_query q where q.ORDER_NO=o.ORDER_NO)");
		MallSql.Batch sqls = new MallSql.Batch();
		for (Record r : rs) {
			sqls.add("insert into t_mall_order_query (ORDER_NO,ORDER_MAIN_NO,PICKUP_TIME,PRODUCT_COUNT,CREATE_TIME,CUSTOMER_ID,PAY_AMOUNT,BUY_FLAG,PAY_TIME)"
							+ " values(?,?,?,?,?,?,?,?,?)", r.getString("ORDER_NO"), r.getString("ORDER_MAIN_NO"), emptyNull(r.getString("PICKUP_TIME")),
					r.getInt("QUANTITY", 0), emptyNull(r.getString("CREATE_TIME")), r.getString("CUSTOMER_ID"), r.getFloat0("PAY_AMOUNT"),
					r.getInt("BUY_FLAG", 0), emptyNull(r.getString("PAY_TIME")));
			// Inserts are committed in chunks of 500, each chunk in its own transaction. A chunk
			// that fails is logged and skipped while later chunks still run, and its orders are
			// picked up again by the next run.
			if (sqls.size() >= 500) {
				runAll(sqls);
				sqls.clear();
			}
		}
		if (!sqls.isEmpty()) {
			runAll(sqls);
		}
	}

	private static String emptyNull(String s) {
		// Turns empty or null strings into null, so an empty time is stored as NULL.
		return StringUtil.isEmpty(s) ? null : s;
	}

	/**
	 * 用了某张券、仍待支付的订单。
	 */
	@Override
	public RecordSet getUnPayOrder(String cashTicketNo) {
		// Matches through the payment row's coupon number, keeping only main orders whose status
		// is unPay.
		return query("select m.* from t_mall_order_main m inner join t_mall_order_pay p on m.ORDER_MAIN_NO=p.ORDER_MAIN_NO"
				+ " where p.CASHTICKET_NO=? and m.STATUS=?", cashTicketNo, OrderConstants.OrderStatus.unPay);
	}

	/**
	 * 小程序下过单、但还没有领过券的用户。
	 */
	@Override
	public RecordSet getMiniProgramUnSendCashTicketUser() {
		// Returns each distinct non-empty customer id that has main orders with USER_TERMINAL 4
		// and no row in t_mall_cashticket_customer.
		return query("select distinct m.CUSTOMER_ID from t_mall_order_main m where m.USER_TERMINAL=4 and m.CUSTOMER_ID<>''"
				+ " and not exists (select 1 from t_mall_cashticket_customer c where c.CUSTOMER_ID=m.CUSTOMER_ID)");
	}
}
