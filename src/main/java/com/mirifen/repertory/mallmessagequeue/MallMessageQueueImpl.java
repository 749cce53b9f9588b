/*
 * Reports shop user actions to the Sensors Analytics SDK, either as tracked events or as profile
 * updates. Simple actions such as scans, cart adds, service contacts, feedback and complaints send
 * an event with few or no properties. The ticket, order and user methods first run read-only SQL
 * against cash ticket, order, channel, QR code and customer tables, then turn stored codes into
 * display labels before tracking. Every value spliced into those SQL strings passes through
 * sqlValue first. Apart from the logger and the SDK's shared instance, no state is kept between
 * calls, and an InvalidArgumentException from the SDK is logged or printed rather than passed to
 * the caller.
 */
package com.mirifen.repertory.mallmessagequeue;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_customer_address;
import com.mirifen.entity.t_mall_order;
import com.mirifen.enums.ChannelConstants;
import com.sensorsdata.analytics.javasdk.SensorsDataAPI;
import com.sensorsdata.analytics.javasdk.exceptions.InvalidArgumentException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets read access to the database through getSqlExecutor_Read from SQLExecutorBase; each public
 * method builds its own property map and sends it to the SDK.
 */
public class MallMessageQueueImpl  extends SQLExecutorBase implements MallMessageQueueLogic,Initializable {

	/**
	 * Created from the runtime class, so a subclass logs under its own class name.
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	// Escapes a value for use inside a single-quoted SQL literal
	private static String sqlValue(String value) {
		// A null input returns null, and Java string concatenation then writes the four letters
		// null between the quotes of the literal.
		if (value == null) {
			return null;
		}
		// Backslashes must be doubled before quotes are escaped. For O'Neil\ the first replace
		// gives O'Neil\\ and the second gives O\'Neil\\. In the reverse order the result would be
		// O\\'Neil\\, where the doubled backslash leaves the quote unescaped.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	public void scanPCClient() {
	}

	/**
	 * Sends the ScanPhoneClient event with an empty property map, so only the customer id and the
	 * event name reach the SDK.
	 */
	public void scanPhoneClient(String customerId) {
		Map<String, Object> properties = new HashMap<>();
		try {
			SensorsDataAPI.sharedInstance().track(customerId,"ScanPhoneClient", properties);
		}  catch (InvalidArgumentException e) {
			log.debug("event : ScanPhoneClient "+e.toString());
          
		}
	}

	@Override
	public void scanCode(String customerId,String qrcodeName) {
		Map<String, Object> properties = new HashMap<>();
		  // The QR code name is sent under the key dtFrom. attentionNumber below uses the same key
		  // for its own event.
		  properties.put("dtFrom",qrcodeName );
		  try {
				SensorsDataAPI.sharedInstance().track(customerId,"scanCode", properties);
			}  catch (InvalidArgumentException e) {
				log.debug("event : scanCode "+e.toString());
          
			}
	}

	@Override
	public void attentionNumber(String customerId,String qrcodeName) {
		Map<String, Object> properties = new HashMap<>();
		  properties.put("dtFrom",qrcodeName );
		  try {
				SensorsDataAPI.sharedInstance().track(customerId,"attentionNumber", properties);
			}  catch (InvalidArgumentException e) {
				log.debug("event : attentionNumber "+e.toString());
          
			}
	}

	@Override
	public void receiveTicket(String customerId,String ticketNO,String bindCode) {
		// Joins the ticket definition to the customer's copy of it, so a row comes back only when
		// this customer holds the given ticket number.
		String sql = "SELECT t1.ticket_name,t1.ticket_amount,t2.end_time,t2.BEGIN_TIME,t2.CREATE_TIME,t1.TICKET_BATCH_ID FROM t_mall_cashticket t1" +
				" inner JOIN t_mall_cashticket_customer t2 ON t1.TICKET_ID=t2.TICKET_ID WHERE t1.TICKET_NO='"+sqlValue(ticketNO)+"' AND t2.customer_id='"+sqlValue(customerId)+"'";
		Record record = getSqlExecutor_Read().executeRecord(sql);
		Map<String, Object> properties = new HashMap<>();
		// When there is no bind code, both keys are still added with empty strings, so the event
		// always carries qrcodeName and activeName.
		if(!bindCode.isEmpty()){
			String sql1 = "SELECT t1.QRCODE_NAME,t2.ACTIVE_NAME FROM t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.active_no=t2.active_no " +
					"WHERE t1.BIND_CODE='"+sqlValue(bindCode)+"'";
			Record qrcode = getSqlExecutor_Read().executeRecord(sql1);
			properties.put("qrcodeName", qrcode.getString("QRCODE_NAME"));
			properties.put("activeName", qrcode.getString("ACTIVE_NAME"));
		}else{
			properties.put("qrcodeName", "");
			properties.put("activeName", "");
		}

		// The batch id comes from the first query's row, so the ticket's class is looked up only
		// after the ticket itself has been read.
		String sql1 = "SELECT TICET_CLASS FROM t_mall_cashticket_batch where TICKET_BATCH_ID='"+sqlValue(record.getString("TICKET_BATCH_ID"))+"'";
		Record batch = getSqlExecutor_Read().executeRecord(sql1);
		// An empty class code or the code "0" gets the fixed default coupon label. Any other code
		// is looked up with getDictionay using type 8 and the code, and that entry's
		// DICTIONARY_NAME is sent.
		if(!batch.getString("TICET_CLASS").isEmpty()&&!"0".equals(batch.getString("TICET_CLASS"))){
			Record r= GlobalLogics.getMallCommonLogic().getDictionay(8,batch.getString("TICET_CLASS"));
			properties.put("CashTicketClassName",  r.getString("DICTIONARY_NAME"));
		}else{
			properties.put("CashTicketClassName",  "默认优惠券");
		}

		properties.put("ticketName",  record.getString("ticket_name"));
		properties.put("ticketAmount",  record.getFloat0("ticket_amount"));
		// Both dates are formatted in one try block. If getTime fails, endTime is skipped as well,
		// but the event is still tracked with the properties gathered so far.
		try {
			properties.put("getTime",  DateUtils.formatDate(record.getString("CREATE_TIME"),"yyyy-MM-dd HH:mm:ss"));
			properties.put("endTime",  DateUtils.formatDate(record.getString("end_time"),"yyyy-MM-dd HH:mm:ss"));
		} catch (Exception e) {
			log.debug("receiveTicket's endTime Exception  :"+e.toString());
		}
		try {
			SensorsDataAPI.sharedInstance().track(customerId,"ReceiveTicket", properties);
		}  catch (InvalidArgumentException e) {
			log.debug("event ReceiveTicket  :"+e.toString());
		}
	}

	@Override
	public void addCart(String customerId) {
		Map<String, Object> properties = new HashMap<>();
		// PreviousTime holds the moment this method runs, not a stored time.
		properties.put("PreviousTime", new Date());
		try {
			SensorsDataAPI.sharedInstance().track(customerId,"AddCart", properties);
		}  catch (InvalidArgumentException e) {
			log.debug("event : addCart "+e.toString());
          
		}
	}

	@Override
	public void addAddress(String customerId,t_mall_customer_address address) {
		Map<String, Object> properties = new HashMap<>();
		properties.clear();
		// The province and city use keys with a dollar prefix, while area, address, consignee and
		// address type use plain keys. All values are copied straight from the address object.
		properties.put("$province",address.getProvinceName()); 
        properties.put("$city", address.getCityName());		        
        properties.put("area",address.getAreaName());		        
        properties.put("address",address.getAddress());		        
        properties.put("consignee_name",address.getConsigneeName());		        
        properties.put("consignee_phone",address.getConsigneePhone());				
        properties.put("address_type",address.getAddressType());		        

		
        try {
			SensorsDataAPI.sharedInstance().track(customerId,"AddAddress", properties);
		} catch (InvalidArgumentException e) {
			log.debug("event  AddAddress "+e.toString());
		}
	}

	@Override
	public void submitOrder(String customerId,String orderMainNo,String ticketNo) {
		// Takes the consignee name and region from the first matching order row only, because
		// limit 1 drops any further rows for the same main order number.
		String sql = "SELECT CONSIGNEE_NAME,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME FROM t_mall_order WHERE ORDER_MAIN_NO = '"+sqlValue(orderMainNo)+"' limit 1 ";
		Record cust = getSqlExecutor_Read().executeRecord(sql);
		// The left join still returns the order row when the channel is missing; the channel
		// defaults applied below cover that case.
		String order = "SELECT t1.QUANTITY ,t1.ORDER_AMOUNT,t1.PAY_AMOUNT,t2.channel_name,t2.channel_class FROM t_mall_order_main t1 " +
				"   left join t_mall_channel t2 on t1.channel_id=t2.channel_id WHERE t1.ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'";
		Record orde = getSqlExecutor_Read().executeRecord(order);
		// Adds up the quantities over all group product rows of the main order, and that sum is
		// what is sent as quantity.
		String productCount="select sum(quantity) quantity from t_mall_order_group_product where order_main_no='"+sqlValue(orderMainNo)+"'";
		long quantity = getSqlExecutor_Read().executeIntScalar(productCount,0);

		// Finds the ticket by its number, and only among tickets this customer holds; no row means
		// the ticket block below is skipped.
		String ticket = "SELECT t1.ticket_name,t1.ticket_amount,t2.end_time,t2.begin_time,t2.BIND_CODE,t2.CREATE_TIME,t1.TICKET_BATCH_ID FROM t_mall_cashticket t1 \n" +
				"inner JOIN t_mall_cashticket_customer t2 ON t1.TICKET_ID=t2.TICKET_ID WHERE t1.ticket_no='"+sqlValue(ticketNo)+"' AND t2.customer_id='"+sqlValue(customerId)+"'";
		Record tick = getSqlExecutor_Read().executeRecord(ticket);

		String sql2 = "SELECT BUY_FLAG,DELIVER_PERIOD, DELIVER_COUNT,ORDER_CLASS FROM t_mall_order_main WHERE ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'";
		Record rs2 = getSqlExecutor_Read().executeRecord(sql2);

		String sql3 = "SELECT FREIGHT FROM t_mall_order WHERE ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'";
		Record rs3 = getSqlExecutor_Read().executeRecord(sql3);

		// Only checked for emptiness below to set ticketFlag; none of its columns is read.
		String sql4 = "SELECT * FROM t_mall_order_pay WHERE PAYTYPE_ID=3 AND  ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'";
		Record rs4 = getSqlExecutor_Read().executeRecord(sql4);

		Map<String, Object> properties = new HashMap<>();
		properties.clear();
		// A missing channel name falls back to the unknown label, and a missing channel class
		// falls back to 1 before ChannelConstants turns it into a name.
		properties.put("channelName",orde.getString("channel_name","未知"));
		properties.put("channelClass", ChannelConstants.getChannelClass((int)orde. getInt("channel_class",1)));
		properties.put("orderMainNo",orderMainNo);
		properties.put("quantity",quantity );
        properties.put("OrderTotalPrice",orde.getFloat0("ORDER_AMOUNT"));
        properties.put("actualAmount",orde.getFloat0("PAY_AMOUNT"));
      // DELIVER_COUNT values 1, 4, 12 and 52 each map to a fixed plan label. Any other value, such
      // as 2, gets the unknown label.
      if(rs2.getString("DELIVER_COUNT").equals("1")){
        properties.put("BUY_FLAG","体验一次");
	  }else if(rs2.getString("DELIVER_COUNT").equals("4")){
		  properties.put("BUY_FLAG","包月");
	  }else  if(rs2.getString("DELIVER_COUNT").equals("12")){
		  properties.put("BUY_FLAG","包季");
	  }else  if(rs2.getString("DELIVER_COUNT").equals("52")){
		  properties.put("BUY_FLAG","包年");
	  }else{
		  properties.put("BUY_FLAG","未知");
	  }
        // Joins period and count with an ideographic comma, so period 7 and count 4 give 7、4.
        properties.put("deliverDetail",rs2.getString("DELIVER_PERIOD")+"、"+rs2.getString("DELIVER_COUNT"));
        properties.put("CustomerName",cust.getString("CONSIGNEE_NAME"));		        
        properties.put("$province",cust.getString("CONSIGNEE_PROVINCENAME"));		        
        properties.put("$city",cust.getString("CONSIGNEE_CITYNAME"));		        
        properties.put("area",cust.getString("CONSIGNEE_AREANAME"));		        
        properties.put("freight",rs3.getFloat0("FREIGHT"));		        
		// The flag is the yes label only when the order has a payment row with PAYTYPE_ID 3.
		if(rs4.isEmpty()){
			properties.put("ticketFlag","否");
		}else{
			properties.put("ticketFlag","是");
		}
		// Only classes 1 to 4 get an orderType. Any other class leaves the key out of the event.
		if(rs2.getString("ORDER_CLASS").equals("1")){
			properties.put("orderType","商城实物订单");
		}else if(rs2.getString("ORDER_CLASS").equals("2")){
			properties.put("orderType","活动订单");
		}else if(rs2.getString("ORDER_CLASS").equals("3")){
			properties.put("orderType","充值订单");
		}else if(rs2.getString("ORDER_CLASS").equals("4")){
			properties.put("orderType","礼品卡订单");
		}

        // Ticket keys are added only when the customer's ticket row was found. Otherwise the event
        // carries none of the ticket, QR code or coupon class keys.
        if(tick.size()>0){
			properties.put("ticketName", tick.getString("ticket_name"));
			properties.put("ticketAmount", tick.getFloat0("ticket_amount"));

			// The QR code and activity names come from the bind code stored on the customer's copy
			// of the ticket, not from a caller argument as in receiveTicket.
			if(tick.getString("BIND_CODE").isEmpty()){
				properties.put("qrcodeName", "");
				properties.put("activeName", "");
			}else{
				String sql1 = "SELECT t1.QRCODE_NAME,t2.ACTIVE_NAME FROM t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.active_no=t2.active_no " +
						"WHERE t1.BIND_CODE='"+sqlValue(tick.getString("BIND_CODE"))+"'";
				Record qrcode = getSqlExecutor_Read().executeRecord(sql1);
				properties.put("qrcodeName", qrcode.getString("QRCODE_NAME"));
				properties.put("activeName", qrcode.getString("ACTIVE_NAME"));
			}
			String sql1 = "SELECT TICET_CLASS FROM t_mall_cashticket_batch where TICKET_BATCH_ID='"+sqlValue(tick.getString("TICKET_BATCH_ID"))+"'";
			Record batch = getSqlExecutor_Read().executeRecord(sql1);
			if(!batch.getString("TICET_CLASS").isEmpty()&&!"0".equals(batch.getString("TICET_CLASS"))){
				Record r= GlobalLogics.getMallCommonLogic().getDictionay(8,batch.getString("TICET_CLASS"));
				properties.put("CashTicketClassName",  r.getString("DICTIONARY_NAME"));
			}else{
				properties.put("CashTicketClassName",  "默认优惠券");
			}

			// If ticketGetTime fails to format, ticketEndTime is skipped too, but the order event
			// is still sent.
			try {
				properties.put("ticketGetTime", DateUtils.formatDate(tick.getString("CREATE_TIME"),"yyyy-MM-dd HH:mm:ss"));
				properties.put("ticketEndTime",  DateUtils.formatDate(tick.getString("end_time"),"yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				log.debug("submitOrder's ticketGetTime or ticketEndTime Exception  :"+e.toString());
			}
        }
        try {
        	 SensorsDataAPI.sharedInstance().track(customerId,"submitOrder", properties);
             // flush is called on the shared instance right after this event is tracked, which
             // receiveTicket and payOrder do not do.
             SensorsDataAPI.sharedInstance().flush();
		} catch (InvalidArgumentException e) {
			log.debug("event submitOrder Exception "+e.toString());
		}
	}
	
	@Override
	public void payOrder(String customerId, String orderMainNo) {
		String sql = "SELECT CONSIGNEE_NAME,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME FROM t_mall_order WHERE ORDER_MAIN_NO = '"+sqlValue(orderMainNo)+"' limit 1 ";
		Record nameAddress = getSqlExecutor_Read().executeRecord(sql);
		String productCount="select sum(quantity) quantity from t_mall_order_group_product where order_main_no='"+sqlValue(orderMainNo)+"'";
		long quantity = getSqlExecutor_Read().executeIntScalar(productCount,0);
		// Joins the names of all payment rows of the order with commas, in paytype_id order, so a
		// two-part payment yields both names in one string.
		String payType = "SELECT GROUP_CONCAT(PAYTYPE_NAME ORDER BY paytype_id) as payTypeName  FROM t_mall_order_pay WHERE ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'";
		Record PAYTYPE_NAME = getSqlExecutor_Read().executeRecord(payType);

		// Reaches the ticket through the payment row's CASHTICKET_ID, so only a ticket actually
		// used to pay this order, and held by this customer, is found.
		String sql0 = "SELECT t2.TICKET_NAME,t2.TICKET_AMOUNT,t1.BEGIN_TIME,t1.END_TIME,t1.BIND_CODE,t1.CREATE_TIME,t2.TICKET_BATCH_ID FROM t_mall_cashticket_customer t1 \n" +
				"INNER JOIN t_mall_cashticket t2 ON t1.ticket_id=t2.ticket_id \n" +
				"INNER JOIN t_mall_order_pay t3 ON t3.CASHTICKET_ID=t1.ticket_id \n" +
				"INNER JOIN t_mall_order_main t4 ON t3.order_main_no=t4.order_main_no\n" +
				"WHERE t1.customer_id='"+sqlValue(customerId)+"' AND t3.order_main_no='"+sqlValue(orderMainNo)+"'" ;
		Record rs = getSqlExecutor_Read().executeRecord(sql0);

		Map<String, Object> properties = new HashMap<>();
		// Reads the delivery fields, amounts, freight and channel in one query, where submitOrder
		// uses separate queries for them.
		String sql2 = "SELECT t1.BUY_FLAG,t1.DELIVER_PERIOD, t1.DELIVER_COUNT,t1.ORDER_CLASS,t1.QUANTITY,t1.ORDER_AMOUNT,t1.PAY_AMOUNT,t1.FREIGHT,t2.channel_name,t2.channel_class  FROM t_mall_order_main t1 " +
				"left join t_mall_channel t2 on t1.channel_id=t2.channel_id " +
				" WHERE t1.ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'";
		Record rs2 = getSqlExecutor_Read().executeRecord(sql2);

		// Selects a constant, because only the existence of a PAYTYPE_ID 3 payment matters here.
		String sql4 = "SELECT 1 FROM t_mall_order_pay WHERE PAYTYPE_ID=3 AND  ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'";
		Record rs4 = getSqlExecutor_Read().executeRecord(sql4);

		properties.clear();
		properties.put("channelName",rs2.getString("channel_name","未知"));
		properties.put("channelClass", ChannelConstants.getChannelClass((int) rs2.getInt("channel_class",1)));
		properties.put("orderMainNo",orderMainNo);
		properties.put("quantity",quantity );
		// The key names differ from submitOrder (orderAmount here, OrderTotalPrice there;
		// customerName here, CustomerName there), so reports matching on key names see them as
		// separate properties.
		properties.put("orderAmount",rs2.getFloat0("ORDER_AMOUNT"));
		properties.put("actualAmount",rs2.getFloat0("PAY_AMOUNT")	);
		if(rs2.getString("DELIVER_COUNT").equals("1")){
			properties.put("BUY_FLAG","体验一次");
		}else if(rs2.getString("DELIVER_COUNT").equals("4")){
			properties.put("BUY_FLAG","包月");
		}else  if(rs2.getString("DELIVER_COUNT").equals("12")){
			properties.put("BUY_FLAG","包季");
		}else  if(rs2.getString("DELIVER_COUNT").equals("52")){
			properties.put("BUY_FLAG","包年");
		}else{
			properties.put("BUY_FLAG","未知");
		}
		properties.put("deliverDetail",rs2.getString("DELIVER_PERIOD")+"、"+rs2.getString("DELIVER_COUNT"));
		properties.put("customerName",nameAddress.getString("CONSIGNEE_NAME"));
		properties.put("$province",nameAddress.getString("CONSIGNEE_PROVINCENAME"));
		properties.put("$city",nameAddress.getString("CONSIGNEE_CITYNAME"));
		properties.put("area",nameAddress.getString("CONSIGNEE_AREANAME"));
		properties.put("freight",rs2.getFloat0("FREIGHT"));		        
		// The ranking value comes from SensorsEventConstant for this customer and order and is
		// sent as it is.
		int rank = SensorsEventConstant.getInstance().ranking(customerId,orderMainNo);
		properties.put("ranking",rank);
		if(rs4.isEmpty()){
			properties.put("ticketFlag","否");
		}else{
			properties.put("ticketFlag","是");
		}
		// Same ticket block as in submitOrder, but fed by the payment-linked ticket query, so it
		// runs only when a ticket paid toward this order.
		if(rs.size()>0) {
			properties.put("ticketName", rs.getString("TICKET_NAME"));
			properties.put("ticketAmount", rs.getFloat0("TICKET_AMOUNT"));
			if(rs.getString("BIND_CODE").isEmpty()){
				properties.put("qrcodeName", "");
				properties.put("activeName", "");
			}else{
				String sql1 = "SELECT t1.QRCODE_NAME,t2.ACTIVE_NAME FROM t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.active_no=t2.active_no " +
						"WHERE t1.BIND_CODE='"+sqlValue(rs.getString("BIND_CODE"))+"'";
				Record qrcode = getSqlExecutor_Read().executeRecord(sql1);
				properties.put("qrcodeName", qrcode.getString("QRCODE_NAME"));
				properties.put("activeName", qrcode.getString("ACTIVE_NAME"));
			}
			String sql1 = "SELECT TICET_CLASS FROM t_mall_cashticket_batch where TICKET_BATCH_ID='"+sqlValue(rs.getString("TICKET_BATCH_ID"))+"'";
			Record batch = getSqlExecutor_Read().executeRecord(sql1);
			if(!batch.getString("TICET_CLASS").isEmpty()&&!"0".equals(batch.getString("TICET_CLASS"))){
				Record r= GlobalLogics.getMallCommonLogic().getDictionay(8,batch.getString("TICET_CLASS"));
				properties.put("CashTicketClassName",  r.getString("DICTIONARY_NAME"));
			}else{
				properties.put("CashTicketClassName",  "默认优惠券");
			}
			try {
				properties.put("ticketGetTime",  DateUtils.formatDate(rs.getString("CREATE_TIME"),"yyyy-MM-dd HH:mm:ss"));
				properties.put("ticketEndTime", DateUtils.formatDate(rs.getString("END_TIME"),"yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				log.debug("payOrder's ticketGetTime or ticketEndTime Exception"+e.toString());
			}
		}
		if(rs2.getString("ORDER_CLASS").equals("1")){
			properties.put("orderType","商城实物订单");
		}else if(rs2.getString("ORDER_CLASS").equals("2")){
			properties.put("orderType","活动订单");
		}else if(rs2.getString("ORDER_CLASS").equals("3")){
			properties.put("orderType","充值订单");
		}else if(rs2.getString("ORDER_CLASS").equals("4")){
			properties.put("orderType","礼品卡订单");
		}
		// Added after all other keys; holds the comma-joined payment names from the first query.
		properties.put("paytypeName",PAYTYPE_NAME.getString("payTypeName"));
		try {
			SensorsDataAPI.sharedInstance().track(customerId,"payOrder", properties);
		} catch (InvalidArgumentException e) {
			log.debug("payOrder event "+e.toString());
		}
	}

	@Override
	public void orderDetail(String customerId, String orderMainNo) {
		Map<String, Object> properties = new HashMap<>();
		String payType = "SELECT GROUP_CONCAT(PAYTYPE_NAME ORDER BY paytype_id) as payTypeName  FROM t_mall_order_pay WHERE ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'";
		Record payTName = getSqlExecutor_Read().executeRecord(payType);
		String PAYTYPE_NAME = payTName.getString("payTypeName");
		// Collapses duplicate product rows into one per product. For example, rows of 2 at 5.0 and
		// 1 at 5.0 become QUANTITY 3 and TOTAL_PRICE 15.0, while UNIT_PRICE takes the highest
		// price seen.
		String sqlProduct = "select PRODUCT_ID,PRODUCT_NAME,max(UNIT_PRICE) UNIT_PRICE,sum(QUANTITY) QUANTITY,sum(QUANTITY*UNIT_PRICE) as TOTAL_PRICE  from" +
				" t_mall_order_group_product where ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"' GROUP BY PRODUCT_ID,PRODUCT_NAME ";
		RecordSet productList = getSqlExecutor_Read().executeRecordSet(sqlProduct,null);

		String sql0 = "SELECT t2.TICKET_NAME,t2.TICKET_AMOUNT,t1.BEGIN_TIME,t1.END_TIME,t1.CREATE_TIME,t1.BIND_CODE,t2.TICKET_BATCH_ID FROM t_mall_cashticket_customer t1 \n" +
				"INNER JOIN t_mall_cashticket t2 ON t1.ticket_id=t2.ticket_id \n" +
				"INNER JOIN t_mall_order_pay t3 ON t3.CASHTICKET_ID=t1.ticket_id \n" +
				"INNER JOIN t_mall_order_main t4 ON t3.order_main_no=t4.order_main_no\n" +
				"WHERE t1.customer_id='"+sqlValue(customerId)+"' AND t3.order_main_no='"+sqlValue(orderMainNo)+"'" ;
		Record rs = getSqlExecutor_Read().executeRecord(sql0);

		Map<String, Object> orderList = new HashMap<>();
		Map<String, Object> product = new HashMap<>();
		orderList.put("orderMainNo",orderMainNo);
		// Computed once before the loop, so every product event carries the same ranking.
		int rank = SensorsEventConstant.getInstance().ranking(customerId,orderMainNo);

		String channel = "select t2.channel_name,t2.channel_class FROM t_mall_order_main t1 left join t_mall_channel t2 on t1.channel_id=t2.channel_id where t1.order_main_no='"+sqlValue(orderMainNo)+"'";
		Record channelRd = getSqlExecutor_Read().executeRecord(channel);
		// Sends one orderDetail event per grouped product, so an order without product rows sends
		// nothing. The same map is reused, and each pass overwrites the product keys.
		for (int i = 0; i < productList.size(); i ++) {
			properties.put("ProductName", productList.get(i).getString("PRODUCT_NAME"));
			properties.put("ProductAmount", productList.get(i).getInt("QUANTITY"));
			properties.put("ProductUnitPrice", productList.get(i).getFloat0("UNIT_PRICE"));
			properties.put("ProductTotalPrice", productList.get(i).getFloat0("TOTAL_PRICE"));
			properties.put("PaymentMethod", PAYTYPE_NAME);
			properties.put("ranking",rank);
			properties.put("orderMainNo",orderMainNo);
			properties.put("channelName",channelRd.getString("channel_name","未知"));
			properties.put("channelClass", ChannelConstants.getChannelClass((int) channelRd.getInt("channel_class",1)));

			// The ticket block sits inside the loop, so its QR code and batch queries run again
			// for every product, each time with the same result.
			if(rs.size()>0) {
				properties.put("ticketName", rs.getString("TICKET_NAME"));
				properties.put("ticketAmount", rs.getFloat0("TICKET_AMOUNT"));
				if(rs.getString("BIND_CODE").isEmpty()){
					properties.put("qrcodeName", "");
					properties.put("activeName", "");
				}else{
					String sql1 = "SELECT t1.QRCODE_NAME,t2.ACTIVE_NAME FROM t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.active_no=t2.active_no " +
							"WHERE t1.BIND_CODE='"+sqlValue(rs.getString("BIND_CODE"))+"'";
					Record qrcode = getSqlExecutor_Read().executeRecord(sql1);
					properties.put("qrcodeName", qrcode.getString("QRCODE_NAME"));
					properties.put("activeName", qrcode.getString("ACTIVE_NAME"));
				}
				String sql1 = "SELECT TICET_CLASS FROM t_mall_cashticket_batch where TICKET_BATCH_ID='"+sqlValue(rs.getString("TICKET_BATCH_ID"))+"'";
				Record batch = getSqlExecutor_Read().executeRecord(sql1);
				if(!batch.getString("TICET_CLASS").isEmpty()&&!"0".equals(batch.getString("TICET_CLASS"))){
					Record r= GlobalLogics.getMallCommonLogic().getDictionay(8,batch.getString("TICET_CLASS"));
					properties.put("CashTicketClassName",  r.getString("DICTIONARY_NAME"));
				}else{
					properties.put("CashTicketClassName",  "默认优惠券");
				}
				try {
					properties.put("ticketGetTime",  DateUtils.formatDate(rs.getString("CREATE_TIME"),"yyyy-MM-dd HH:mm:ss"));
					properties.put("ticketEndTime",  DateUtils.formatDate(rs.getString("END_TIME"),"yyyy-MM-dd HH:mm:ss"));
				} catch (Exception e) {
					log.debug("orderDetail's ticketGetTime or ticketEndTime Exception"+e.toString());
				}
			}
			try {
				SensorsDataAPI.sharedInstance().track(customerId,"orderDetail", properties);
				// Flushes after each product event rather than once after the loop.
				SensorsDataAPI.sharedInstance().flush();
			} catch (InvalidArgumentException e) {
				log.debug("orderDetail  event :"+e.toString());
			}
		}

	}

	@Override
	public void customerService(String customerId) {
		Map<String, Object> properties = new HashMap<>();
		try {
			SensorsDataAPI.sharedInstance().track(customerId,"CustomerService", properties);
		}  catch (InvalidArgumentException e) {
			log.debug("event CustomerService "+e.toString());
          
		}
	}

	@Override
	public void feedBack(String customerId) {
		Map<String, Object> properties = new HashMap<>();
		try {
			SensorsDataAPI.sharedInstance().track(customerId,"feedBack", properties);
		}  catch (InvalidArgumentException e) {
			log.debug("event feedBack "+e.toString());
          
		}
	}

	@Override
	public void complaint(String customerId) {
		Map<String, Object> properties = new HashMap<>();
		try {
			SensorsDataAPI.sharedInstance().track(customerId,"complaint", properties);
		}  catch (InvalidArgumentException e) {
			log.debug("event complaint "+e.toString());
          
		}
	}

	@Override
	public void userInfo(String customerId) {
		Map<String, Object> properties = new HashMap<>();
		// Reads one customer row; its BIND_CODE is used further down to find the QR code the
		// customer came from.
		String sql = "SELECT NICK_NAME, PROVINCE,CITY,GENDER,BIRTHDAY,CUSTOMER_FROM,MOBILE,SIGN,BIND_CODE FROM t_mall_customer WHERE CUSTOMER_ID='"+sqlValue(customerId)+"'";
		Record rs = getSqlExecutor_Read().executeRecord(sql);
		// The nickname is sent under the key TRUE_NAME, as the code has it.
		properties.put("TRUE_NAME", rs.getString("NICK_NAME"));
		properties.put("PROVINCE", rs.getString("PROVINCE"));
		properties.put("CITY", rs.getString("CITY"));
		properties.put("GENDER", rs.getString("GENDER"));
		// Divides the days since BIRTHDAY by 365. For example, 7300 days gives 20, and that number
		// is sent under the BIRTHDAY key instead of the date.
		String time = "select (datediff(now(),BIRTHDAY)/365) time FROM t_mall_customer WHERE CUSTOMER_ID='"+sqlValue(customerId)+"'";
		int age = (int) getSqlExecutor_Read().executeIntScalar(time, 0);
		String mobile = "";
		t_mall_order order= GlobalLogics.getMallOrderLogic().getFirstOrder(customerId);
		properties.put("BIRTHDAY", age);
		properties.put("CUSTOMER_FROM", rs.getString("CUSTOMER_FROM"));
		// A phone number from the customer's first order wins. Without any order, the MOBILE
		// column of the customer row is used.
		properties.put("MOBILE", order==null?rs.getString("MOBILE"):order.getConsigneePhone());
		properties.put("COOKIE_ID", rs.getString("SIGN"));

		String qrcodeSql = "select QRCODE_NAME from t_mall_active_qrcode where BIND_CODE='"+sqlValue(rs.getString("BIND_CODE"))+"'";
		// A null result means no QR code matches the bind code, and then USER_FROM is left out.
		Object qrcodeName = getSqlExecutor_Read().executeScalar(qrcodeSql, 3600);
		if (qrcodeName != null) {
			properties.put("USER_FROM", qrcodeName.toString());
		}
		try {
			// Writes the map as profile properties of the customer through profileSet, not as an
			// event. A rejected argument only has its stack trace printed.
			SensorsDataAPI.sharedInstance().profileSet(customerId, properties);
		} catch (InvalidArgumentException e) {
			e.printStackTrace();
		}
	}

}
