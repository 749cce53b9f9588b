package com.mirifen.repertory.mallorder;

import com.alipay.api.response.AlipayTradeRefundResponse;
import com.mirifen.alipay.wap.AlipayWapPay;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.enums.OrderConstants;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * Order service: builds order, refund, evaluation and packaging requests and writes them through
 * hand-built SQL, with string values passed through escapeSqlString first.
 */
public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {

	@Override
	public ServiceResult createOrder(HttpServletRequest req, QueryParams qp, Context ctx) {
		ServiceResult result = new ServiceResult();
		Record rd = new Record();
		int activeOrder = (int)qp.getInt("activeOrder",0);
		rd.put("addrId", qp.getString("addrId", ""));
		rd.put("deliver", qp.getString("deliver", ""));
		// Active orders ignore the cash coupon and the gift balance flag, so they never pay with
		// either.
		rd.put("cashno", activeOrder == 1 ? "" : qp.getString("cashno", ""));
		//需要根据前端userTerminal 转化channelId
		int channelId = (int)qp.getInt("channelId", 1);
		// userTerminal only overrides the channel when the caller left channelId at its default of
		// 1; any explicit channelId wins.
		if(channelId==1){
				if(qp.getInt("userTerminal", 1)==2)
					channelId=ChannelConstants.android;
				if(qp.getInt("userTerminal", 1)==3)
					channelId=ChannelConstants.web;
				if(qp.getInt("userTerminal", 1)==4)
					channelId=ChannelConstants.miniProgram;
				if(qp.getInt("userTerminal", 1)==5)
					channelId=ChannelConstants.wap;
				if(qp.getInt("userTerminal", 1)==6)
					channelId=ChannelConstants.ios;
		}
		rd.put("channelId", channelId);

		rd.put("buyType", 0);
		rd.put("orderType", 1);
		rd.put("payType", qp.getInt("payType", 2l));
		rd.put("isgiftBalance", activeOrder == 1 ? 0l : qp.getInt("isgift", 0l));
		rd.put("paypassword", qp.getString("paypassword", ""));
		rd.put("isCache", qp.getInt("isCache", 0l));
		rd.put("orderClass", 1);
		rd.put("activeOrder", activeOrder);
		rd.put("formId", qp.getString("formId", "")); // 小程序支付ID
		rd.put("cacheId", qp.getString("cacheId", ""));
		String isOpenOrderPlan = qp.getString("isOpenOrderPlan", "-1");
		rd.put("isOpenOrderPlan", isOpenOrderPlan);
		String bindcode = qp.getString("bindCode", "");
		rd.put("bindcode", bindcode);
		//添加客户端来源标示
		rd.put("userTerminal", qp.getInt("userTerminal", 1));
		rd.put("platFormId",qp.getInt("platFormId", 1));
		//邀请id
		log.info("团购订单邀请Id="+qp.getString("inviteId", ""));
		rd.put("inviteId",qp.getString("inviteId", ""));

		// Uses the raw channelId parameter, not the one remapped from userTerminal, so
		// userTerminal 4 alone does not select the mini program branch.
		if(qp.getInt("channelId", 1)==ChannelConstants.miniProgram) {
			if("14".equals(qp.getString("cacheId", ""))) {
				rd.put("orderSource", 14);
			}
			else {
				rd.put("orderSource", 8);
			}
		} else {
			rd.put("orderSource", qp.getInt("isCache", 0l));
		}
		// 从cookie中获取绑定码
		Cookie cookie = Cookies.getCookie(req, "mirifen_bindcode");
		if (cookie != null && cookie.getValue() != null)
			rd.put("cookieBindCode", cookie.getValue());

		// 秒杀活动单单品购
		if (qp.getInt("isCache", 0) == CacheItemConstants.buyCacheKeyType.normal
				|| qp.getInt("isCache", 0) == CacheItemConstants.buyCacheKeyType.flashBuy) {
			if (qp.containsKey("promotionProductId")) {
				String mainId = qp.getString("promotionProductId", "");
				if (!mainId.isEmpty()) {
					rd.put("promotion", RecordSet.of(
							Record.of("promotionProductId", qp.getString("promotionProductId", ""), "quantity",
									(int) qp.getInt("quantity", 1))));
				}
			}
		}
		// 团购单品购
		if (!rd.containsKey("promotion")) {
			if (qp.getInt("isCache", 0) == CacheItemConstants.buyCacheKeyType.normal) {
				if (qp.containsKey("groupId")) {
					String groupId = qp.getString("groupId", "");
					if (!groupId.isEmpty()) {
						rd.put("group", RecordSet.of(Record.of("groupId", qp.getString("groupId", ""), "quantity",
								(int) qp.getInt("quantity", 1))));
					}
				}
			}
		}
		// 赠品转换
		try {
			// freegift arrives URL-encoded JSON; an empty value or an empty array like [] is
			// skipped, and any decode or parse failure aborts order creation before the order is
			// logged.
			String freeGift = URLDecoder.decode(qp.getString("freegift", ""), "UTF-8");
			if (!freeGift.replace("[", "").replace("]", "").isEmpty())
				rd.put("freegift", JsonUtils.fromJson(freeGift, RecordSet.class));
		} catch (Exception e) {
			result.addErrorMessage("赠品转换失败");
			return result;
		}

		// Logs the request before creation and the outcome after, so a failed creation still
		// leaves both entries.
		GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", false, "Import", "json:" + rd.toString());
		result = GlobalLogics.getMallOrderLogic().createOrder(req, ctx, rd);
		GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", result.success(), "Import",
				result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());
		System.out.println("json:" + result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());
		return result;
	}

	/**
	 * 支付宝退款
	 * @param tradeBillNo	支付单号
	 * @param refundBillNo	退款单号
	 * @param orderAmount		待退款订单总金额
	 * @param refundAmount	此次退款金额
	 * @param userId				用户编号
	 */
	@Override
	public ServiceResult aliPayRefund(String tradeBillNo,String refundBillNo,float orderAmount,float refundAmount,String userId){
		ServiceResult result = new ServiceResult();
		//判断是否被退款
		Record pay = getSqlExecutor().executeRecord("select * from t_mall_refund_record where TRADE_BILL_NO='"+escapeSqlString(tradeBillNo)+"' and REFUND_BILL_NO='"+escapeSqlString(refundBillNo)+"'", null);
		// A lookup with no row returns an empty record; the check only blocks when a successful
		// refund already exists for this trade and refund number pair.
		if(pay.getInt("ISSUCCESS")==1){
			result.addErrorMessage("该退款单号已经退款，不能重复退款");
			return result;
		}
		//申请退款
		AlipayTradeRefundResponse response = AlipayWapPay.getInstance().alipayRefundOrder(tradeBillNo, refundBillNo, orderAmount, refundAmount, userId);
		//成功
		if(response.isSuccess()){
			// An earlier failed attempt for the same pair is deleted so only one record per pair
			// remains after success.
			if(pay.size()>0){
				//删除
				getSqlExecutor().executeUpdate("delete from t_mall_refund_record where REFUND_RECORD_ID='"+escapeSqlString(pay.getString("REFUND_RECORD_ID"))+"'");
			}
			//添加
			String json = Record.of("tradeBillNo",tradeBillNo,"refundBillNo",refundBillNo,"orderAmount",orderAmount,"refundAmount",refundAmount,"userId",userId).toString();
			String sql = "insert into t_mall_refund_record(REFUND_RECORD_ID,TRADE_BILL_NO,REFUND_BILL_NO" +
		",ORDER_AMOUNT,REFUND_AMOUNT,ISSUCCESS,CREATE_TIME,WECHAT_TRADE_ID" +
		",WECHAT_APPLY_AMOUNT,WECHAT_FACT_AMOUNT,SEND_DATA,RECEIVE_DATA" +
		") values('"+RandomUtils.generateStrId()+"',"
		+ "'"+escapeSqlString(tradeBillNo)+"','"+escapeSqlString(refundBillNo)+"',"+orderAmount+","+refundAmount+",1"
		+ ",'"+DateUtils.now()+"','"+escapeSqlString(response.getTradeNo())+"',"+response.getRefundFee()+","+response.getRefundFee()+",'"+escapeSqlString(json)+"','"+escapeSqlString(response.getBody())+"')";
			result = getSqlExecutorExtend().updateWithTrans(sql);
			result.setDynamicData(response.getTradeNo());
		}
		// When the gateway reports failure nothing is written and an empty result is returned.
		return result;
	}
	/**
	 * isFirstPay is not passed on; every call goes to the overload with 0.
	 */
	@Override
	public Record pay(Context ctx, String orderMainNo, boolean isFirstPay, HttpServletRequest req) {
		return pay(ctx, orderMainNo, req, 0);
	}
	// 更新支付记录的支付方式
	private boolean updateOrderPayPayType(String payId, int payType) {
		String sql = "update t_mall_order_pay set PAYTYPE_ID=" + payType + ",PAYTYPE_NAME='"
				+ escapeSqlString(OrderConstants.OrderPayType.getPayTypeName(payType)) + "' where PAY_ID='" + escapeSqlString(payId) + "'";
		return getSqlExecutorExtend().updateWithTrans(sql).success();
	}

	/**
	 * Returns null for null input, so callers that concatenate the result write the text null into
	 * the SQL.
	 */
	private static String escapeSqlString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes so a trailing backslash cannot swallow the closing
		// quote; a single quote becomes two quotes. For example, a\' becomes a\\'' inside the
		// literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public t_mall_order_pay getOrderPay(String tradeNo) {
		String sql = "select * from t_mall_order_pay where trade_no='"+escapeSqlString(tradeNo)+"'";
		return getSqlExecutorExtend_Read().query(t_mall_order_pay.class, sql);
	}

	@Override
	public ServiceResult autoEvaluate() {
		// Orders completed before midnight 30 days ago are auto-evaluated; for example, on a run
		// dated the 31st the cutoff is 00:00:00 on the 1st.
		Integer days = -30;
		String date = DateUtils.getAddDateByDay(new Date(),days, "yyyy-MM-dd") + " 00:00:00";
		String sql = "INSERT INTO `lechen-user-account`.user_evaluate(`user_id`, `order_main_no`, `order_no`, `province`, `city`, `area`, `flag`, `evaluate`, `good_tags`, `bad_tags`,`AUTO_EVALUATE`, `create_time`) " +
				"SELECT DISTINCT (SELECT CUSTOMER_ID FROM t_mall_order_main WHERE ORDER_MAIN_NO = t1.ORDER_MAIN_NO) AS user_id, ORDER_MAIN_NO AS order_main_no,ORDER_NO AS order_no,CONSIGNEE_PROVINCENAME AS province, " +
				"CONSIGNEE_CITYNAME AS city,CONSIGNEE_AREANAME AS area,5 AS flag,'' AS evaluate, '' AS good_tags,'' AS bad_tags,1 AS AUTO_EVALUATE,CONCAT(CURRENT_DATE(),' ',CURRENT_TIME()) AS create_time " +
				"FROM t_mall_order t1 WHERE ORDER_MAIN_NO in (SELECT A.ORDER_MAIN_NO FROM (SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE DELIVER_COUNT > 0 AND ORDER_CLASS = 1 AND " +
				"STATUS IN (13, 15, 16)) AS A) AND `STATUS` = 16 AND COMPLETE_TIME < '"+date+"' AND ORDER_NO NOT IN (SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate)";
		// Selects the same orders as the first statement, so it must run before it inside the
		// transaction list; the list order puts the first insert ahead, which makes the NOT IN
		// filter here exclude those orders.
		String sql2 = "INSERT INTO `lechen-user-account`.`user_evaluate_product` (`ORDER_NO`, `PRODUCT_ID`, `PRODCUT_NAME`, `PRODCUT_FLAG`, `PRODUCT_COMMENT`, `AUTO_EVALUATE`,`CREATE_TIME`) " +
				"SELECT DISTINCT p1.ORDER_NO,p2.PRODUCT_ID,(SELECT PRO_NAME FROM t_sys_product WHERE PRO_ID = p2.PRODUCT_ID) AS PRODUCT_NAME,p1.PRODUCT_FLAG,p1.PRODUCT_COMMENT,1 AS AUTO_EVALUATE,p1.CREATE_TIME " +
				"FROM " +
				"(select distinct ORDER_NO,5 AS PRODUCT_FLAG,'' AS PRODUCT_COMMENT,CONCAT(CURRENT_DATE(),' ',CURRENT_TIME()) AS CREATE_TIME FROM t_mall_order t1 " +
				"WHERE ORDER_MAIN_NO in (SELECT A.ORDER_MAIN_NO from (SELECT ORDER_MAIN_NO from t_mall_order_main where DELIVER_COUNT > 0 AND ORDER_CLASS = 1 AND STATUS IN (13, 15, 16)) as A) "+
				" AND `STATUS` = 16 AND COMPLETE_TIME < '"+date+"' AND ORDER_NO not in (SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate) ) p1 " +
				"LEFT JOIN t_mall_order_group_product p2 ON p1.order_no = p2.order_no  ";
		List<String> sqls = new ArrayList<String>();
		sqls.add(sql);
		sqls.add(sql2);
		// Both inserts run in one transaction, so evaluations and product evaluations are written
		// together or not at all.
		ServiceResult sr = getSqlExecutorExtend().updateWithTrans(sqls);
		return sr;
	}

	@Override
	public void changeEvaluateStatus(String orderNo) {
		String sql = "UPDATE t_mall_order SET EVALUATE_STATUS = 1 WHERE ORDER_NO = '"+escapeSqlString(orderNo)+"'";
		getSqlExecutor().executeUpdate(sql);
	}

	@Override
	public ServiceResult orderPackage(String orderNo) {
		ServiceResult sr = new ServiceResult();
		int SPEC = 6;// 微信
		// Accepts a comma-separated list; processing stops at the first missing order or failed
		// packaging, leaving earlier orders already packaged.
		String[] orderNos = orderNo.split(",");
		for (int i = 0; i < orderNos.length; i++) {
			Record orderSingle = getOrderSingleFromWrite(orderNos[i]);
			Record orderMain;
			log.info("orderPackage  orderNo=" + orderNos[i] + "order_main_no=" + orderSingle.getString("ORDER_MAIN_NO"));

			orderMain = getOrderMainFromWriteDB(orderSingle.getString("ORDER_MAIN_NO"));
			if (orderMain == null || !orderMain.containsKey("ORDER_CLASS")) {
				sr.addErrorMessage("微信商城订单拆包，查询不到订单" + orderNos[i]);
				return sr;
			}

			// Only ORDER_CLASS 1 orders are packaged; other classes are passed over without error.
			if (orderMain.getInt("ORDER_CLASS", 0) == 1) { // 常规订单
				Boolean b = GlobalLogics.getMallHooksLogic().packageOrderProduct(null, orderNos[i], SPEC);
				
				if (!b) {
					sr.addErrorMessage("微信商城订单拆包，拆包失败" + orderNos[i]);
					return sr;
				}

			}
		}
		return sr;
	}

	@Override
	public int syncSpeedupOrders() {
		// Picks orders for delivery 83 with pickup today that are not yet in t_mall_preposition,
		// so each run only sends orders not synced before.
		String sql = "SELECT order_no,dc_id FROM t_mall_order where ORDER_MAIN_NO in ( SELECT ORDER_MAIN_NO FROM t_mall_order_main where CREATE_TIME > '2018-10-01 00:00:00' AND `STATUS` > 2 AND `STATUS` < 20 )"
				+ " AND DELIVER_ID = 83 and ORDER_NO not in (SELECT ORDERID from t_mall_preposition)"
				+ " AND DATE(PICKUP_TIME) = DATE(NOW()) AND ORDER_NO not in ('201811011526261056968705','2018112111032595376','2018112615484599481')";
		RecordSet rs = getSqlExecutor().executeRecordSet(sql);
		if(rs != null && rs.size() > 0) {
			for	(Record order : rs) {
				JSONObject jsonObject = GlobalLogics.getPrepositionLogic().mtCreateOrderByShop(order.getString("order_no", ""), order.getString("dc_id", ""));
				if(jsonObject.containsKey("code")) {
					log.info("同步结果：" + order.getString("order_no", "") + " : " + jsonObject.get("code"));
				}
			}
		}
		// rs is dereferenced here even though the loop guards against null.
		return rs.size();
	}


}
