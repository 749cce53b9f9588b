/*
 * Builds newline-terminated JSON tracking events for mall activity: receiving a coupon, submitting
 * an order, paying an order, and one event per product when viewing an order. Each builder reads
 * its input from a Record row and runs extra read queries through the executor inherited from
 * SQLExecutorBase to add coupon, QR-code/activity and coupon-class details. Coded columns are
 * mapped to Chinese labels, then the event map is serialized with JsonUtils and CRLF is appended,
 * so results can be concatenated into one multi-line payload. The methods share no instance state,
 * so calls can come in any order.
 */
package com.mirifen.common.sensors;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_customer_address;
import com.mirifen.entity.t_mall_order;
import com.mirifen.enums.ChannelConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends SQLExecutorBase for getSqlExecutor_Read() and the log used in orderDetail; every query
 * here is a read.
 */
public class GetSensorsJson extends SQLExecutorBase {

	/**
	 * Escapes a value for use inside a single-quoted SQL literal: each backslash is doubled, then
	 * each quote is doubled, so O'Brien becomes O''Brien. A null input returns null, and string
	 * concatenation then places the text null between the quotes.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	// 扫描二维码事件Json
		public void  scanCode(String customerId,String qrcodeName){
			
			Map<String, Object> properties = new HashMap<>();
			// The QR code name is stored under the dtFrom key.
			properties.put("dtFrom",qrcodeName);
			
		}
		//关注公众号事件Json
		public void attentionNumber(String customerId,String qrcodeName){
			
			Map<String, Object> properties = new HashMap<>();
			properties.put("dtFrom",qrcodeName);
			
		}
		//用户得到一张优惠券
		public String receiveTicket(Record rd){
			// Reads CUSTOMER_ID, BIND_CODE, TICKET_BATCH_ID, TICKET_BATCH_NAME, AMOUNT,
			// CREATE_TIME, END_TIME and BEGIN_TIME from rd.
			String sql1 ="";
			String customerId = rd.getString("CUSTOMER_ID");
			
			Map<String,Object> receiveTicket = new HashMap<>();
			String bindCode = rd.getString("BIND_CODE");
			// Starts as an empty Record, so an empty bind code skips the query and falls through
			// to the size-0 branch below.
			Record qrcode = new Record();
			if(!bindCode.isEmpty()){
				sql1="SELECT t1.QRCODE_NAME,t2.ACTIVE_NAME FROM t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.active_no=t2.active_no WHERE t1.BIND_CODE='"+escapeSql(bindCode)+"'";
				qrcode=getSqlExecutor_Read().executeRecord(sql1);
			}
			Map<String,Object> properties = new HashMap<String,Object>();
			// A matched bind code fills both names, otherwise both keys are still written as empty
			// strings, so the event always carries qrcodeName and activeName.
			if(qrcode.size()>0){
				properties.put("qrcodeName", qrcode.getString("QRCODE_NAME",""));//活动页面获得优惠券的二维码编号.
				properties.put("activeName", qrcode.getString("ACTIVE_NAME",""));//获得优惠券的活动页面名称.
			}else{
				properties.put("qrcodeName", "");//活动页面获得优惠券的二维码编号.
				properties.put("activeName", "");//获得优惠券的活动页面名称.
			}
			// Looks up the coupon class of the batch. An empty class or "0" gets the default
			// label, and any other value is resolved through dictionary type 8.
			sql1="SELECT TICET_CLASS FROM t_mall_cashticket_batch where TICKET_BATCH_ID='"+escapeSql(rd.getString("TICKET_BATCH_ID"))+"'";
			Record batch= getSqlExecutor_Read().executeRecord(sql1);
			
			if(batch.getString("TICET_CLASS").isEmpty() || "0".equals(batch.getString("TICET_CLASS")))
			{
				
				properties.put("CashTicketClassName", "默认优惠券");
			}else{
			
				Record r=GlobalLogics.getMallCommonLogic().getDictionay(8, batch.getString("TICET_CLASS"));
				properties.put("CashTicketClassName", r.getString("DICTIONARY_NAME"));//优惠券分类

			}
			
			properties.put("ticketName", rd.getString("TICKET_BATCH_NAME"));//优惠券名称.
			properties.put("ticketAmount", rd.getFloat0("AMOUNT"));//优惠券面值.
			SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");       
			// If either date fails to format, the stack trace is printed and the event is still
			// returned. A failure on CREATE_TIME also skips endTime, because both puts share one
			// try block.
			try{
				properties.put("getTime", DateUtils.formatDate(rd.getString("CREATE_TIME"), "yyyy-MM-dd HH:mm:ss"));//得该用户的获取时间.
				properties.put("endTime", DateUtils.formatDate(rd.getString("END_TIME"), "yyyy-MM-dd HH:mm:ss"));//优惠券的失效时间.
			}catch (Exception e) {
				e.printStackTrace();
			}
			receiveTicket.put("type", "track");
			receiveTicket.put("event","ReceiveTicket" );
			receiveTicket.put("distinct_id",customerId);
			// The event time comes from the coupon's BEGIN_TIME, not from the CREATE_TIME used for
			// getTime.
			receiveTicket.put("time",DateUtils.dateToTimestamp(rd.getString("BEGIN_TIME")));
			receiveTicket.put("properties",properties);
			StringBuilder sb = new StringBuilder();
			sb.append(JsonUtils.toJson(receiveTicket, false));
			// CRLF ends each event so that several returned strings form one event per line.
			sb.append("\r\n");
			return sb.toString();
		}
		public void addCart(String customerId){
			
			Map<String, Object> properties = new HashMap<>();
			// Records the moment of the call as PreviousTime.
			properties.put("PreviousTime", new Date());
			
		}
		//添加用户收货地址事件Json
		public void addAddress(String customerId, t_mall_customer_address address){
			
			Map<String, Object> properties = new HashMap<>();
			properties.clear();
			// The $-prefixed keys match the $province and $city keys used in the order events.
			properties.put("$province", address.getProvinceName());//收货地址中的省份.
			properties.put("$city", address.getCityName());//收货地址中的市.
			properties.put("area", address.getAreaName());//收货地址中的区（县）
			properties.put("address", address.getAddress());//详细收货地址.
			properties.put("consignee_name", address.getConsigneeName());//收件人名称.
			properties.put("consignee_phone", address.getConsigneePhone());//收件人电话.
			properties.put("address_type", address.getAddressType());//收货地址类型
		}


		//商城_提交订单
		public String  submitOrder(Record orde){
		// Reads the order fields, including CASHTICKET_ID, which decides whether coupon details
		// are added.
		String customerId = orde.getString("CUSTOMER_ID");
		String orderMainNo=orde.getString("ORDER_MAIN_NO");
		String ticketId=orde.getString("CASHTICKET_ID");
		Record tick=new Record();
		// The coupon query matches both the ticket id and the customer id, so a ticket belonging
		// to another customer returns no row and the order is flagged as not using a coupon.
		if(!ticketId.isEmpty()){
			String ticket="SELECT t1.TICKET_BATCH_ID,t1.TICKET_BATCH_NAME,t1.AMOUNT,t2.end_time,t2.begin_time,t2.BIND_CODE,t2.CREATE_TIME FROM t_mall_cashticket_customer t2 \n"
					+ "inner JOIN t_mall_cashticket_batch t1 ON t1.TICKET_BATCH_ID=t2.TICKET_BATCH_ID "
					+ "WHERE t2.ticket_id='"+escapeSql(ticketId)+"' AND t2.customer_id='"+escapeSql(customerId)+"'";
			tick=getSqlExecutor_Read().executeRecord(ticket);
		}
		
		Map<String,Object> submitOrder = new HashMap<String,Object>();
		Map<String, Object> properties = new HashMap<>();
		submitOrder.put("type", "track");
		submitOrder.put("event","submitOrder" );
		submitOrder.put("distinct_id",customerId);
		// A submitted order is timed by its CREATE_TIME.
		submitOrder.put("time",DateUtils.dateToTimestamp(orde.getString("CREATE_TIME")));
		properties.clear();
		properties.put("orderMainNo", orderMainNo);
		// Integer.parseInt throws NumberFormatException on an empty or non-numeric QUANTITY, which
		// aborts the whole event. payOrder reads the same column with getInt instead.
		properties.put("quantity", Integer.parseInt(orde.getString("QUANTITY")));//订单的商品数量
		properties.put("OrderTotalPrice", orde.getFloat0("ORDER_AMOUNT"));//订单总价
		properties.put("actualAmount", orde.getFloat0("PAY_AMOUNT"));//实际支付总价.
		// DELIVER_PERIOD "1", "7" and "0" get fixed labels, and any other value, for example "30",
		// is labelled 随心订购.
		if(orde.getString("DELIVER_PERIOD").equals("1"))
			properties.put("BUY_FLAG", "体验一次");
		else if(orde.getString("DELIVER_PERIOD").equals("7"))
			properties.put("BUY_FLAG", "包月自选");
		else if(orde.getString("DELIVER_PERIOD").equals("0"))
			properties.put("BUY_FLAG", "未知");
		else
			properties.put("BUY_FLAG", "随心订购");

		// Joins period and count with "、", so period 7 with count 4 gives "7、4".
		properties.put("deliverDetail", orde.getString("DELIVER_PERIOD")+"、"+orde.getString("DELIVER_COUNT"));//配送详情
		properties.put("CustomerName", orde.getString("CONSIGNEE_NAME"));//配送到（收件人）
		properties.put("$province", orde.getString("CONSIGNEE_PROVINCENAME"));//配送到（省）
		properties.put("$city", orde.getString("CONSIGNEE_CITYNAME"));//配送到（城市）
		properties.put("area", orde.getString("CONSIGNEE_AREANAME"));//配送到区县名称
		properties.put("freight", orde.getFloat0("FREIGHT"));//运费
		if(tick.size()==0)
			properties.put("ticketFlag", "否");//该订单是否使用了优惠券.
		else
			properties.put("ticketFlag", "是");//该订单是否使用了优惠券.
		// Only ORDER_CLASS 1 to 4 set orderType; any other class leaves the key out.
		if(orde.getString("ORDER_CLASS").equals("1"))
			properties.put("orderType", "商城实物订单");//表示商城实物订单.
		else if(orde.getString("ORDER_CLASS").equals("2"))
			properties.put("orderType", "活动订单");//表示活动订单.
		else if(orde.getString("ORDER_CLASS").equals("3"))
			properties.put("orderType", "充值订单");//表示充值订单.
		else if(orde.getString("ORDER_CLASS").equals("4"))
			properties.put("orderType", "礼品卡订单");//表示礼品卡订单.
		properties.put("channelName", orde.getString("CHANNEL_NAME","未知"));//用户购买的渠道名称
		// A missing CHANNEL_CLASS defaults to 1, and the long is narrowed to int before the
		// channel class is resolved.
		properties.put("channelClass", ChannelConstants.getChannelClass( (int) orde.getInt("CHANNEL_CLASS",1L) ));
	// Coupon details are added only when the ticket row was found. The steps are the same as in
	// receiveTicket, but the keys here are ticketGetTime and ticketEndTime.
	if(tick.size()>0){
		properties.put("ticketName", tick.getString("TICKET_BATCH_NAME"));//优惠券名称.
		properties.put("ticketAmount", tick.getFloat0("AMOUNT"));//优惠券面值.

		Record qrcode = new Record();
		if(!tick.getString("BIND_CODE").isEmpty()){
			String sql1="SELECT t1.QRCODE_NAME,t2.ACTIVE_NAME FROM t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.active_no=t2.active_no WHERE t1.BIND_CODE='"+escapeSql(tick.getString("BIND_CODE"))+"'";
			qrcode=getSqlExecutor_Read().executeRecord(sql1);	
		}
		
		if(qrcode.size()>0){
			properties.put("qrcodeName", qrcode.getString("QRCODE_NAME",""));//活动页面获得优惠券的二维码编号.
			properties.put("activeName", qrcode.getString("ACTIVE_NAME",""));//获得优惠券的活动页面名称.
		}else{
			properties.put("qrcodeName", "");//活动页面获得优惠券的二维码编号.
			properties.put("activeName", "");//获得优惠券的活动页面名称.
		}
		String sql1="SELECT TICET_CLASS FROM t_mall_cashticket_batch where TICKET_BATCH_ID='"+escapeSql(tick.getString("TICKET_BATCH_ID"))+"'";
		Record batch= getSqlExecutor_Read().executeRecord(sql1);
		if(batch.getString("TICET_CLASS").isEmpty() || "0".equals(batch.getString("TICET_CLASS")))
		{
			
			properties.put("CashTicketClassName", "默认优惠券");
		}else{
		
			Record r=GlobalLogics.getMallCommonLogic().getDictionay(8, batch.getString("TICET_CLASS"));
			properties.put("CashTicketClassName", r.getString("DICTIONARY_NAME"));//优惠券分类

		}
		try {
			properties.put("ticketGetTime", DateUtils.formatDate(tick.getString("CREATE_TIME"), "yyyy-MM-dd HH:mm:ss"));//得该用户的获取时间.
			// Reads end_time in lower case, matching the alias spelled that way in the select
			// above.
			properties.put("ticketEndTime", DateUtils.formatDate(tick.getString("end_time"), "yyyy-MM-dd HH:mm:ss"));//优惠券的失效时间.
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		submitOrder.put("properties", properties);
		// Same line format as the other events: compact JSON followed by CRLF.
		return JsonUtils.toJson(submitOrder, false)+"\r\n";
	}
	//商城_支付订单
		public String payOrder(Record rd){
			String sql0;
			String customerId = rd.getString("CUSTOMER_ID");
			String orderMainNo = rd.getString("ORDER_MAIN_NO");
			String ticketId=rd.getString("CASHTICKET_ID");
			Record rs=new Record();
			if(!ticketId.isEmpty()){
				// Same coupon query as submitOrder, except the time columns are selected in upper
				// case, so END_TIME is read below.
				sql0="SELECT t1.TICKET_BATCH_ID,t1.TICKET_BATCH_NAME,t1.AMOUNT,t2.END_TIME,t2.BEGIN_TIME,t2.BIND_CODE,t2.CREATE_TIME FROM t_mall_cashticket_customer t2 \n"
						+ "inner JOIN t_mall_cashticket_batch t1 ON t1.TICKET_BATCH_ID=t2.TICKET_BATCH_ID "
						+ "WHERE t2.ticket_id='"+escapeSql(ticketId)+"' AND t2.customer_id='"+escapeSql(customerId)+"'";
				rs=getSqlExecutor_Read().executeRecord(sql0);
			}
			
			Map<String, Object> payOrder = new HashMap<String, Object>();
			Map<String, Object> properties = new HashMap<String, Object>();
			payOrder.put("type", "track");
			payOrder.put("event", "payOrder");
			payOrder.put("distinct_id",customerId);
			// An order with no usable PAY_TIME (a timestamp of zero or less) falls back to its
			// CREATE_TIME, so the event always gets a time from one of the two columns.
			long payTime=DateUtils.dateToTimestamp(rd.getString("PAY_TIME"));
			if(payTime<=0){
				payTime=DateUtils.dateToTimestamp(rd.getString("CREATE_TIME"));
			}
			payOrder.put("time",payTime);
			properties.clear();
			properties.put("orderMainNo", orderMainNo);
			// Property names differ from submitOrder: orderAmount instead of OrderTotalPrice and
			// customerName instead of CustomerName.
			properties.put("quantity", rd.getInt("QUANTITY"));//订单的商品数量
			properties.put("orderAmount", rd.getFloat0("ORDER_AMOUNT"));//订单总价
			properties.put("actualAmount", rd.getFloat0("PAY_AMOUNT"));//实际支付总价.
			if(rd.getString("DELIVER_PERIOD").equals("1"))
				properties.put("BUY_FLAG", "体验一次");
			else if(rd.getString("DELIVER_PERIOD").equals("7"))
				properties.put("BUY_FLAG", "包月自选");
			else if(rd.getString("DELIVER_PERIOD").equals("0"))
				properties.put("BUY_FLAG", "未知");
			else
				properties.put("BUY_FLAG", "随心订购");
			// Only deliverDetail defaults DELIVER_PERIOD to "1". The BUY_FLAG chain above reads
			// the column with no default.
			properties.put("deliverDetail", rd.getString("DELIVER_PERIOD","1")+"、"+rd.getString("DELIVER_COUNT"));//配送详情
			properties.put("customerName", rd.getString("CONSIGNEE_NAME"));//配送到（收件人）
			properties.put("$province", rd.getString("CONSIGNEE_PROVINCENAME"));//配送到（省）
			properties.put("$city", rd.getString("CONSIGNEE_CITYNAME"));//配送到（城市）
			properties.put("area", rd.getString("CONSIGNEE_AREANAME"));//配送到区县名称
			properties.put("freight", rd.getFloat0("FREIGHT"));//运费
			// Asks SensorsEventConstant which purchase of this kind the order is for the customer,
			// and stores that as ranking.
			int rank = SensorsEventConstant.getInstance().ranking(customerId, orderMainNo);
			properties.put("ranking", rank);//这是用户购买这个品类产品的第几次.
			if(rs.size()==0)
				properties.put("ticketFlag", "否");//该订单是否使用了优惠券.
			else
				properties.put("ticketFlag", "是");//该订单是否使用了优惠券.
			
			properties.put("channelName", rd.getString("CHANNEL_NAME","未知"));//用户购买的渠道名称
			properties.put("channelClass", ChannelConstants.getChannelClass( (int) rd.getInt("CHANNEL_CLASS",1L)));
			
		if(rs.size()>0){
			properties.put("ticketName", rs.getString("TICKET_BATCH_NAME"));//优惠券名称
			properties.put("ticketAmount", rs.getFloat0("AMOUNT"));//优惠券面值.


			Record qrcode = new Record();
			if(!rs.getString("BIND_CODE").isEmpty()){
				String sql1="SELECT t1.QRCODE_NAME,t2.ACTIVE_NAME FROM t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.active_no=t2.active_no WHERE t1.BIND_CODE='"+escapeSql(rs.getString("BIND_CODE"))+"'";
				qrcode=getSqlExecutor_Read().executeRecord(sql1);	
			}
			
			if(qrcode.size()>0){
				properties.put("qrcodeName", qrcode.getString("QRCODE_NAME",""));//活动页面获得优惠券的二维码编号.
				properties.put("activeName", qrcode.getString("ACTIVE_NAME",""));//获得优惠券的活动页面名称.
			}else{
				properties.put("qrcodeName", "");//活动页面获得优惠券的二维码编号.
				properties.put("activeName", "");//获得优惠券的活动页面名称.
			}
			String sql1="SELECT TICET_CLASS FROM t_mall_cashticket_batch where TICKET_BATCH_ID='"+escapeSql(rs.getString("TICKET_BATCH_ID"))+"'";
			Record batch= getSqlExecutor_Read().executeRecord(sql1);
			
			if(batch.getString("TICET_CLASS").isEmpty() || "0".equals(batch.getString("TICET_CLASS")))
			{
				
				properties.put("CashTicketClassName", "默认优惠券");
			}else{
			
				Record r=GlobalLogics.getMallCommonLogic().getDictionay(8, batch.getString("TICET_CLASS"));
				properties.put("CashTicketClassName", r.getString("DICTIONARY_NAME"));//优惠券分类

			}
			
		
			
			try {
				properties.put("ticketGetTime", DateUtils.formatDate(rs.getString("CREATE_TIME"), "yyyy-MM-dd HH:mm:ss"));//得该用户的获取时间.
				properties.put("ticketEndTime", DateUtils.formatDate(rs.getString("END_TIME"), "yyyy-MM-dd HH:mm:ss"));//优惠券的失效时间.
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// orderType is added after the coupon block. The order of insertion does not affect the
		// map, which is a HashMap.
		if(rd.getString("ORDER_CLASS").equals("1"))
			properties.put("orderType", "商城实物订单");//表示商城实物订单.
		else if(rd.getString("ORDER_CLASS").equals("2"))
			properties.put("orderType", "活动订单");//表示活动订单.
		else if(rd.getString("ORDER_CLASS").equals("3"))
			properties.put("orderType", "充值订单");//表示充值订单.
		else if(rd.getString("ORDER_CLASS").equals("4"))
			properties.put("orderType", "礼品卡订单");//表示礼品卡订单.
			// Reads the payment type name from the lower-case paytype_name column.
			properties.put("paytypeName", rd.getString("paytype_name"));
			payOrder.put("properties", properties);
			StringBuilder sb=new StringBuilder();
			
			sb.append(JsonUtils.toJson(payOrder, false));
			sb.append("\r\n");
			return sb.toString();
		}




	//商城_订单详情页
	public String orderDetail(Record rd){
		Map<String, Object> orderDetail = new HashMap<>();
		String customerId = rd.getString("CUSTOMER_ID");
		String orderMainNo = rd.getString("ORDER_MAIN_NO");
		List<Map<String, Object>> items = new ArrayList<>();
		items.clear();

		
		// Groups the order's product lines by product, summing quantity and total and taking the
		// highest unit price. Two lines of the same product with quantities 1 and 2 at 10 each
		// give QUANTITY 3, TOTAL_PRICE 30, UNIT_PRICE 10.
		String sqlProduct="select PRODUCT_ID,PRODUCT_NAME,max(UNIT_PRICE) UNIT_PRICE,sum(QUANTITY) QUANTITY,sum(TOTAL_PRICE) as TOTAL_PRICE  from t_mall_order_product where ORDER_MAIN_NO='"+escapeSql(orderMainNo)+"' GROUP BY PRODUCT_ID,PRODUCT_NAME";
		RecordSet productList = getSqlExecutor_Read().executeRecordSet(sqlProduct,null);
		// Finds the coupon through the order's payment record rather than a CASHTICKET_ID in rd.
		// Names and amounts come from t_mall_cashticket as TICKET_NAME and TICKET_AMOUNT.
		String sql0 = "SELECT t2.TICKET_BATCH_ID,t2.TICKET_NAME,t2.TICKET_AMOUNT,t1.BEGIN_TIME,t1.END_TIME,t1.BIND_CODE,t1.CREATE_TIME FROM t_mall_cashticket_customer t1 \n"
				+ "INNER JOIN t_mall_cashticket t2 ON t1.ticket_id=t2.ticket_id \n"
				+ "INNER JOIN t_mall_order_pay t3 ON t3.CASHTICKET_ID=t1.ticket_id \n"
				+ "INNER JOIN t_mall_order_main t4 ON t3.order_main_no=t4.order_main_no\n"
				+ "WHERE t1.customer_id='"+escapeSql(customerId)+"' AND t3.order_main_no='"+escapeSql(orderMainNo)+"'";
		Record rs = getSqlExecutor_Read().executeRecord(sql0);
		orderDetail.put("type", "track");
		orderDetail.put("event", "orderDetail");
		orderDetail.put("distinct_id", customerId);

		// Same time rule as payOrder: PAY_TIME, or CREATE_TIME when that is zero or less.
		long payTime=DateUtils.dateToTimestamp(rd.getString("PAY_TIME"));
		if(payTime<=0){
			payTime=DateUtils.dateToTimestamp(rd.getString("CREATE_TIME"));
		}
		orderDetail.put("time",payTime);

		
		Map<String,Object> properties=new HashMap<String,Object>();

		// The ranking is computed once and shared by every product line of the order.
		int rank = SensorsEventConstant.getInstance().ranking(customerId, orderMainNo);
		StringBuilder sb=new StringBuilder();
		// 每个商品一行事件
		for (int i = 0; i < productList.size(); i++) {
		// A fresh properties map per product keeps one product's keys from carrying into the next
		// line.
		properties=new HashMap<String,Object>();
			properties.put("ProductName",productList.get(i).getString("PRODUCT_NAME"));//商品名字

			properties.put("ProductAmount", productList.get(i).getInt("QUANTITY"));//商品数量
			
			properties.put("ProductUnitPrice", productList.get(i).getFloat0("UNIT_PRICE"));//单个价格
			properties.put("ProductTotalPrice", productList.get(i).getFloat0("TOTAL_PRICE"));//总价

			properties.put("PaymentMethod", rd.getString("paytype_name"));//本次支付方式

			properties.put("orderMainNo", orderMainNo);//订单号
			properties.put("ranking", rank);//这是用户购买这个品类产品的第几次.


			properties.put("channelName", rd.getString("CHANNEL_NAME","未知"));//用户购买的渠道名称
			// Channel name and class come from the order row, so every product line repeats them.
			properties.put("channelClass", ChannelConstants.getChannelClass( (int) rd.getInt("CHANNEL_CLASS",1L)));
		
		
			// The QR-code and coupon-class queries run again for each product row, since they sit
			// inside the loop.
			if(rs.size()>0){
				properties.put("ticketName", rs.getString("TICKET_NAME"));//优惠券名称
				properties.put("ticketAmount", rs.getFloat0("TICKET_AMOUNT"));//优惠券面值

				Record qrcode = new Record();
				if(!rs.getString("BIND_CODE").isEmpty()){
					String sql1="SELECT t1.QRCODE_NAME,t2.ACTIVE_NAME FROM t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.active_no=t2.active_no WHERE t1.BIND_CODE='"+escapeSql(rs.getString("BIND_CODE"))+"'";
					qrcode=getSqlExecutor_Read().executeRecord(sql1);	
				}
				
				if(qrcode.size()>0){
					properties.put("qrcodeName", qrcode.getString("QRCODE_NAME",""));//活动页面获得优惠券的二维码编号.
					properties.put("activeName", qrcode.getString("ACTIVE_NAME",""));//获得优惠券的活动页面名称.
				}else{
					properties.put("qrcodeName", "");//活动页面获得优惠券的二维码编号.
					properties.put("activeName", "");//获得优惠券的活动页面名称.
				}
				String sql1="SELECT TICET_CLASS FROM t_mall_cashticket_batch where TICKET_BATCH_ID='"+escapeSql(rs.getString("TICKET_BATCH_ID"))+"'";
				Record batch= getSqlExecutor_Read().executeRecord(sql1);
				
				if(batch.getString("TICET_CLASS").isEmpty() || "0".equals(batch.getString("TICET_CLASS")))
				{
					
					properties.put("CashTicketClassName", "默认优惠券");
				}else{
				
					Record r=GlobalLogics.getMallCommonLogic().getDictionay(8, batch.getString("TICET_CLASS"));
					properties.put("CashTicketClassName", r.getString("DICTIONARY_NAME"));//优惠券分类

				}
				

				try {
					properties.put("ticketGetTime", DateUtils.formatDate(rs.getString("CREATE_TIME"), "yyyy-MM-dd HH:mm:ss"));//得该用户的获取时间.
					properties.put("ticketEndTime", DateUtils.formatDate(rs.getString("END_TIME"), "yyyy-MM-dd HH:mm:ss"));//优惠券的失效时间.
				} catch (Exception e) {
					// Here a date failure is written to the debug log instead of printed, and the
					// line is still emitted without the failed time fields.
					log.debug("orderDetail's ticketGetTime or ticketEndTime Exception"+ e.toString());
				}
				
			}
			


			// The same outer event map is reused and its properties are replaced on each pass, so
			// it must be serialized before the next iteration.
			orderDetail.put("properties", properties);
			sb.append(JsonUtils.toJson(orderDetail, false));
			sb.append("\r\n");
		}

		// An order with no product rows returns an empty string, meaning no event at all.
		return sb.toString();
	}

	//客服中心事件Json
	public void  customerService (String customerId){

		Map<String,Object> properties = new HashMap<String,Object>();
		
	}
		//我的反馈事件Json
		public void  feedBack(String customerId){

		Map<String,Object> properties = new HashMap<String,Object>();

		}
		//我要投诉事件Json
		public void  complaint(String customerId){

		Map<String,Object> properties = new HashMap<String,Object>();

		}
		//个人信息事件Json
		public void userInfo(String customerId){

			Map<String,Object> properties = new HashMap<String,Object>();
		
			
			// Loads the profile fields reported for the customer; an id with no row gives whatever
			// the Record returns for absent columns.
			String sql = "SELECT TRUE_NAME, PROVINCE,CITY,GENDER,BIRTHDAY,CUSTOMER_FROM,MOBILE,SIGN FROM t_mall_customer WHERE CUSTOMER_ID='"+escapeSql(customerId)+"'";
			Record rs = getSqlExecutor_Read().executeRecord(sql);
			
			properties.put("TRUE_NAME",rs.getString("TRUE_NAME"));//用户注册时的姓名.
			properties.put("PROVINCE", rs.getString("PROVINCE"));//用户注册时的省份.
			properties.put("CITY", rs.getString("CITY"));//用户注册时的城市.
			properties.put("GENDER", rs.getString("GENDER"));//用户性别.
			
			//将出生日期转为年龄
			String time = "select (datediff(now(),BIRTHDAY)/365) time FROM t_mall_customer WHERE CUSTOMER_ID='"+escapeSql(customerId)+"'";
			int age = (int) getSqlExecutor_Read().executeIntScalar(time,0L);
			
			// The customer's first order, when one exists, supplies the phone number instead of
			// the profile's MOBILE.
			t_mall_order order = GlobalLogics.getMallOrderLogic().getFirstOrder(customerId);
			
			properties.put("BIRTHDAY", age);//用户的年龄.
			properties.put("CUSTOMER_FROM", rs.getString("CUSTOMER_FROM"));//用户注册时的来源.
			
			// With no first order, MOBILE comes from the customer row; otherwise it is that
			// order's consignee phone.
			properties.put("MOBILE", order == null ? rs.getString("MOBILE") : order.getConsigneePhone());//用户的手机号.
			// The SIGN column is reported as COOKIE_ID.
			properties.put("COOKIE_ID", rs.getString("SIGN"));//用户的唯一标识符.
		
		}
		
}
