/*
 * Sends customer and order actions to Sensors Analytics as tracked events, one public method per
 * action. Each method builds a properties map, sometimes filling it from single-record SQL reads
 * through the read executor inherited from SQLExecutorBase, and passes it to
 * SensorsDataAPI.sharedInstance().track with the customer id as the distinct id. Order-number and
 * customer-id values are put into the SQL text through SensorsEventConstant.escapeSql. An
 * InvalidArgumentException from the SDK is printed and swallowed, so the caller carries on. Only
 * submitOrder, payOrder and orderDetail call flush after tracking; the other events stay with the
 * SDK's own sending.
 */
package com.mirifen.common.sensors;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.t_mall_customer_address;
import com.mirifen.entity.t_sys_dt;
import com.sensorsdata.analytics.javasdk.SensorsDataAPI;
import com.sensorsdata.analytics.javasdk.exceptions.InvalidArgumentException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Extends SQLExecutorBase only to reach its read executor, which the receiving, order, pay and
 * user-info methods use for their lookups.
 */
public class SensorsAnalysisUtils extends SQLExecutorBase{
	/**
	 * Held for callers through the constructor and accessors; every tracking method below takes
	 * its own customerId argument and reads that instead of this field.
	 */
	private String customerId;
	
	public String getCustomerId() {
		return customerId;
	}



	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}



	public SensorsAnalysisUtils() {
		
	}
	
	/**
	 * Stores the id for getCustomerId; it has no effect on the tracking calls, which are given the
	 * id explicitly.
	 */
	public SensorsAnalysisUtils(String customerId) {
		this.customerId=customerId;
	}
	
	/**
	 * 扫码pc
	 */
	public void scanPCClient(){
		
	}
	
	/**
	 * 扫码手机端
	 * @throws ExecutionException 
	 */
	public void scanPhoneClient(String customerId) throws ExecutionException{
		// Every event map has the same shape: userId, time, type "track", event name and a nested
		// properties map. Only the nested properties map is what gets passed to track.
		Map<String, Object> scanPhoneClient=new HashMap<String, Object>();
		scanPhoneClient.put("userId", customerId);
		scanPhoneClient.put("time", new Date());
		scanPhoneClient.put("type", "track");
		scanPhoneClient.put("event", "ScanPhoneClient");
		Map<String,Object> properties=new HashMap<String,Object>();
		properties.put("time", new Date());
		scanPhoneClient.put("properties", properties);

		try{
			// Only the nested properties map reaches the SDK. A rejected event is printed and the
			// method returns normally, so callers never learn it was dropped.
			SensorsDataAPI.sharedInstance().track(customerId, "ScanPhoneClient",properties);
		}catch(InvalidArgumentException e){
			
			e.printStackTrace();
		}
	
		
	}
	
	/**
	 * 点击二维码
	 * @param customerId
	 * @param dt
	 * @throws ExecutionException
	 */
	public void scanCode(String customerId,t_sys_dt dt) throws ExecutionException{
		Map<String, Object> scanCode=new HashMap<String, Object>();
		scanCode.put("userId", customerId);
		scanCode.put("time", new Date());
		scanCode.put("type", "track");
		scanCode.put("event", "ScanCode");
		Map<String,Object> properties=new HashMap<String,Object>();
		properties.put("time", new Date());
		// The t_sys_dt object is stored as-is as a property value rather than being broken into
		// fields.
		properties.put("dtFrom", dt);
		scanCode.put("properties", properties);

		try{
			SensorsDataAPI.sharedInstance().track(customerId, "scanCode",properties);
		}catch(InvalidArgumentException e){
			
			e.printStackTrace();
		}
	
		
	}
	
	/**
	 * 关注公众号事件
	 * @param customerId
	 * @param dt
	 * @throws ExecutionException
	 */
	public void attentionNumber(String customerId,t_sys_dt dt) throws ExecutionException{
		Map<String, Object> attentionNumber=new HashMap<String, Object>();
		attentionNumber.put("userId", customerId);
		attentionNumber.put("time", new Date());
		attentionNumber.put("type", "track");
		attentionNumber.put("event", "AttentionNumber");
		Map<String,Object> properties=new HashMap<String,Object>();
		properties.put("time", new Date());
		attentionNumber.put("properties", properties);

		try{
			// The dt argument is accepted but never placed in the properties, unlike in scanCode.
			SensorsDataAPI.sharedInstance().track(customerId, "attentionNumber",properties);
		}catch(InvalidArgumentException e){
			
			e.printStackTrace();
		}
	
		
	}
	
	/**
	 * 领取现金券
	 */
	public void receiveTicket(String customerId,String ticketNO,t_sys_dt dt) throws ExecutionException{
		Map<String, Object> receiveTicket=new HashMap<String, Object>();
		receiveTicket.put("userId", customerId);
		receiveTicket.put("time", new Date());
		receiveTicket.put("type", "track");
		receiveTicket.put("event", "ReceiveTicket");
		// escapeSql doubles quotes and backslashes, so a ticket number such as O'1 becomes the
		// literal 'O''1' and stays inside the string.
		String sql="SELECT ticket_name,ticket_amount,end_time FROM t_mall_cashticket WHERE TICKET_NO='"+SensorsEventConstant.escapeSql(ticketNO)+"'";
		// A single record is read; the ticket name, amount and end time are copied from it as
		// strings.
		Record record=this.getSqlExecutor_Read().executeRecord(sql);
		Map<String,Object> properties=new HashMap<String, Object>();
		properties.put("time", new Date());
		properties.put("ticketName", record.getString("ticket_name"));
		properties.put("ticketAmount", record.getString("ticket_amount"));
		properties.put("endTime", record.getString("end_time"));
		receiveTicket.put("properties", properties);
		try{
			SensorsDataAPI.sharedInstance().track(customerId, "ReceiveTicket",properties);
		}catch(InvalidArgumentException e){
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 加入购物车
	 */
	public void addCart(String customerId) throws ExecutionException{
		Map<String, Object> addCart=new HashMap<String, Object>();
		addCart.put("userId", customerId);
		addCart.put("time", new Date());
		addCart.put("type", "track");
		addCart.put("event", "AddCart");
		Map<String,Object> properties=new HashMap<String,Object>();
		properties.put("time", new Date());
		addCart.put("properties", properties);

		try{
			SensorsDataAPI.sharedInstance().track(customerId,"AddCart",properties);
		}catch(InvalidArgumentException e){
			
			e.printStackTrace();
		}
	
		
	}
	/**
	 *添加地址 
	 */
	public void addAddress(String customerId,t_mall_customer_address address) throws ExecutionException{
		Map<String, Object> addAddress=new HashMap<String, Object>();
		addAddress.put("userId", customerId);
		addAddress.put("time", new Date());
		addAddress.put("type", "track");
		addAddress.put("event", "AddAddress");
		Map<String,Object> properties=new HashMap<String,Object>();
		properties.clear();
			// Every address field is copied from the address object, so a null address fails here
			// before any event is tracked.
			properties.put("$provincev", address.getProvinceName());
			properties.put("$city", address.getCityName());
			properties.put("user_id", customerId);
			properties.put("time", new Date());
			properties.put("address", address.getAddress());
			properties.put("consignee_name", address.getConsigneeName());
			properties.put("consignee_phone", address.getConsigneePhone());
			properties.put("address_type", address.getAddressType());
			addAddress.put("properties", properties);
		try {
			SensorsDataAPI.sharedInstance().track(customerId,"AddAddress",properties);
		} catch (InvalidArgumentException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 订单提交
	 */
	public void submitOrder(String customerId,String orderMainNo,String orderNO,String ticketNo,OrderCreateEntity orderCreateEntity ) throws ExecutionException{
		Map<String,Object> submitOrder=new HashMap<String, Object>();
		submitOrder.put("userId", customerId);
		submitOrder.put("time", new Date());
		submitOrder.put("type", "track");
		submitOrder.put("event", "SubmitOrder");
		// Order totals, quantity and freight come from the main order row keyed by orderMainNo.
		String order="SELECT QUANTITY,ORDER_AMOUNT,FREIGHT FROM t_mall_order_main WHERE ORDER_MAIN_NO='"+SensorsEventConstant.escapeSql(orderMainNo)+"'";
		Record orde=this.getSqlExecutor_Read().executeRecord(order);
		// The ticket is looked up by ticketNo, not through the order, so the ticket properties
		// describe whatever ticket the caller passed.
		String ticket="SELECT ticket_name, ticket_amount,begin_time,end_time FROM t_mall_cashticket WHERE ticket_no='"+SensorsEventConstant.escapeSql(ticketNo)+"'";
		Record tick=this.getSqlExecutor_Read().executeRecord(ticket);
		// limit 1 takes a single sub-order row for the delivery time and consignee fields when a
		// main order has several.
		String sql2="select ARRIVED_TIME,PS_TIMES,CONSIGNEE_ADDR,CONSIGNEE_NAME from t_mall_order where ORDER_MAIN_NO='"+SensorsEventConstant.escapeSql(orderMainNo)+"' limit 1";
		Record rs2=this.getSqlExecutor_Read().executeRecord(sql2);
		// No limit here, so the flag comes from whichever product row executeRecord yields for the
		// main order.
		String sql4="SELECT TICKET_FLAG FROM t_mall_order_product WHERE ORDER_MAIN_NO='"+SensorsEventConstant.escapeSql(orderMainNo)+"'";
		Record rs4=this.getSqlExecutor_Read().executeRecord(sql4);
		Map<String, Object> properties=new HashMap<String, Object>();
		properties.clear();
		properties.put("orderMainNo",orderMainNo);
		properties.put("quantity",orde.getString("quantity"));
		properties.put("OrderTotalPrice",orde.getString("ORDER_AMOUNT"));
		properties.put("ps_times", rs2.getString("PS_TIMES"));
		// Joins arrival time and delivery slot with "、"; for example "tomorrow" and "10:00-12:00"
		// give "tomorrow、10:00-12:00".
		properties.put("deliverDetail", rs2.getString("ARRIVED_TIME") + "、" +rs2.getString("PS_TIMES"));
		properties.put("CustomerName", rs2.getString("CONSIGNEE_NAME"));
			//收货地址
		properties.put("deliver", rs2.getString("CONSIGNEE_ADDR"));
			//运费
		properties.put("freight", orde.getString("FREIGHT"));
			//是否有代金券
		properties.put("ticketFlag",rs4.getString("TICKET_FLAG"));
		properties.put("ticketName",tick.getString("ticket_name"));
		properties.put("ticketAmount",tick.getString("ticket_amount"));
		properties.put("beginTime",tick.getString("begin_time"));
		properties.put("endTime",tick.getString("end_time"));
		submitOrder.put("properties", properties);
		
		try{
			SensorsDataAPI.sharedInstance().track(customerId, "submitOrder",properties);
			// Flushing right after track asks the SDK to send this order event now instead of
			// leaving it buffered.
			SensorsDataAPI.sharedInstance().flush();
		}catch(InvalidArgumentException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 支付完成
	 *  
	 */
	public void payOrder(String customerId,String orderMainNo) throws ExecutionException {
        Map<String, Object> payOrder=new HashMap<String,Object>();
        payOrder.put("userId", customerId);
        payOrder.put("time", new Date());
        payOrder.put("type", "track");
        payOrder.put("event", "PayOrder");
        // The pay join keeps only PAYTYPE_ID=3 rows; orders without such a row still return a
        // record, with empty pay and ticket columns.
        String sql0="SELECT  t5.FREIGHT,t3.TICKET_NAME,t3.TICKET_AMOUNT,t3.BEGIN_TIME,t3.END_TIME,t4.PAYTYPE_NAME,t5.QUANTITY,t5.ORDER_AMOUNT FROM t_mall_order_main t5 "
        		+"LEFT JOIN t_mall_order_pay t4 ON t5.ORDER_MAIN_NO=t4.ORDER_MAIN_NO and t4.PAYTYPE_ID=3 LEFT JOIN t_mall_cashticket t3 ON t4.CASHTICKET_NO=t3.TICKET_NO "
				+" WHERE t5.ORDER_MAIN_NO='"+SensorsEventConstant.escapeSql(orderMainNo)+"'";
        Record rs=this.getSqlExecutor_Read().executeRecord(sql0);
        Map<String,Object> properties=new HashMap<String,Object>();
        // Same delivery query as in submitOrder but without limit 1.
        String sql2="select ARRIVED_TIME,PS_TIMES,CONSIGNEE_ADDR,CONSIGNEE_NAME from t_mall_order where ORDER_MAIN_NO='"+SensorsEventConstant.escapeSql(orderMainNo)+"'";
        Record rs2=this.getSqlExecutor_Read().executeRecord(sql2);
        properties.clear();
        properties.put("time", new Date());
        properties.put("orderMainNo", orderMainNo);
        properties.put("quantity", rs.getString("QUANTITY"));
        properties.put("orderAmount", rs.getString("ORDER_AMOUNT"));
        properties.put("ps_times", rs2.getString("PS_TIMES"));
        properties.put("deliverDetail", rs2.getString("ARRIVED_TIME") + "、" +rs2.getString("PS_TIMES"));
        properties.put("nickName", rs2.getString("CONSIGNEE_NAME"));
        //收货地址
        properties.put("address", rs2.getString("CONSIGNEE_ADDR"));
        //运费
        properties.put("freight",  rs.getString("FREIGHT"));
        //是否有优惠卷
        properties.put("ticketFlag", rs.getString("PAYTYPE_NAME").isEmpty()?"否":"是");
        properties.put("ticketName", rs.getString("TICKET_NAME"));
        properties.put("ticketAmount", rs.getString("TICKET_AMOUNT"));
        properties.put("beginTime", rs.getString("BEGIN_TIME"));
        properties.put("endTime", rs.getString("END_TIME"));
        properties.put("paytypeName", rs.getString("PAYTYPE_NAME"));
        payOrder.put("properties", properties);
        
        try{
        	SensorsDataAPI.sharedInstance().track(customerId, "payOrder",properties);
        	// Flushed at once, like submitOrder, so the payment event is sent immediately.
        	SensorsDataAPI.sharedInstance().flush();
        }catch (InvalidArgumentException e){
        	e.printStackTrace();
        }
	}
	/**
	 * 查看订单详情
	 */
	public void orderDetail(String customerId,String orderMainNo,String orderNo,RecordSet productList) throws ExecutionException{
		Map<String, Object> orderDetail=new HashMap<String, Object>();
		orderDetail.put("userId", customerId);
		orderDetail.put("time", new Date());
		orderDetail.put("type", "track");
		orderDetail.put("event", "orderDetail");
		Map<String,Object> properties=new HashMap<String, Object>();
		String sql="SELECT PAYTYPE_NAME FROM t_mall_order_pay WHERE ORDER_MAIN_NO='"+SensorsEventConstant.escapeSql(orderMainNo)+"'";
		// The pay type is read once before the loop and repeated in every product's event.
		Record rs=this.getSqlExecutor_Read().executeRecord(sql);
		String payType=rs.getString("PAYTYPE_NAME");
		properties.put("time", new Date());
		Map<String, Object> orderList=new HashMap<String, Object>();
		Map<String,Object> products=new HashMap<String, Object>();
		orderList.put("orderMainNo",orderMainNo);
		// Sends one orderDetail event per product. The same properties map is reused, so each pass
		// overwrites the product keys before its track call; an empty productList sends nothing
		// and never flushes.
		for(int i=0;i<productList.size();i++){
		properties.put("ProductName", productList.get(i).getString("PRODUCT_NAME"));
		properties.put("ProductAmount", productList.get(i).getString("QUANTITY"));
		properties.put("ProductUnitPrice", productList.get(i).getString("UNIT_PRICE"));
		properties.put("ProductTotalPrice", productList.get(i).getString("TOTAL_PRICE"));
		properties.put("PaymentMethod",payType);
		orderDetail.put("properties", properties);
		try{
			SensorsDataAPI.sharedInstance().track(customerId, "orderDetail",properties);
			// Flushes after each product's event, so a list of three products causes three track
			// calls and three flushes.
			SensorsDataAPI.sharedInstance().flush();
		}catch(InvalidArgumentException e){
			e.printStackTrace();
		}
		}
	}
	/**
	 * 客户服务
	 */
	public void customerService(String customerId,String ServerceName) throws ExecutionException{
		Map<String, Object> customerService=new HashMap<String, Object>();
		customerService.put("userId", customerId);
		customerService.put("time", new Date());
		customerService.put("type", "track");
		customerService.put("event", "CustomerService");
		Map<String,Object> properties=new HashMap<String, Object>();
		// The property key is spelled exactly like the parameter; analysis reports must use this
		// spelling.
		properties.put("ServerceName", ServerceName);
		customerService.put("properties", properties);
		try{
			SensorsDataAPI.sharedInstance().track(customerId, "CustomerService",properties);
		}catch(InvalidArgumentException e){
			e.printStackTrace();
		}
	}
	/**
	 * 意见反馈
	 */
	public void feedBack(String customerId) throws ExecutionException{
		Map<String, Object> customerService=new HashMap<String, Object>();
		customerService.put("userId", customerId);
		customerService.put("time", new Date());
		customerService.put("type", "track");
		customerService.put("event", "CustomerService");
		Map<String,Object> properties=new HashMap<String, Object>();
		properties.put("time", new Date());
		customerService.put("properties", properties);
		try{
			// The outer map says CustomerService while the SDK receives the event name feedBack;
			// only the name passed to track reaches Sensors.
			SensorsDataAPI.sharedInstance().track(customerId, "feedBack",properties);
		}catch(InvalidArgumentException e){
			e.printStackTrace();
		}
	}
	/**
	 * 投诉
	 */
	public void complaint(String customerId) throws ExecutionException{
		Map<String, Object> complaint=new HashMap<String, Object>();
		complaint.put("userId", customerId);
		complaint.put("time", new Date());
		complaint.put("type", "track");
		complaint.put("event", "Complaint");
		Map<String,Object> properties=new HashMap<String, Object>();
		properties.put("time", new Date());
		complaint.put("properties", properties);
		try{
			SensorsDataAPI.sharedInstance().track(customerId, "complaint",properties);
		}catch(InvalidArgumentException e){
			e.printStackTrace();
		}
	}
	/**
	 * 用户信息
	 */
	public void userInfo(String customerId) throws ExecutionException{
		Map<String, Object> userInfo=new HashMap<String, Object>();
		userInfo.put("userId", customerId);
		userInfo.put("time", new Date());
		userInfo.put("type", "track");
		userInfo.put("event", "UserInfo");
		Map<String,Object> properties=new HashMap<String, Object>();
		properties.put("time", new Date());
		// One customer row supplies name, region, gender, source channel and mobile.
		String sql="SELECT TRUE_NAME, PROVINCE,CITY,GENDER,BIRTHDAY,CUSTOMER_FROM,MOBILE FROM t_mall_customer WHERE CUSTOMER_ID='"+SensorsEventConstant.escapeSql(customerId)+"'";
		Record rs=this.getSqlExecutor_Read().executeRecord(sql);
		properties.put("TRUE_NAME", rs.getString("TRUE_NAME"));
			//用户所在省
		properties.put("PROVINCE", rs.getString("PROVINCE"));
			//用户所在市
		properties.put("CITY", rs.getString("CITY"));
			//用户性别
		properties.put("GENDER", rs.getString("GENDER"));
			//用户年龄
		String time="select floor(datediff(now(),BIRTHDAY)/365) time FROM t_mall_customer WHERE CUSTOMER_ID='"+SensorsEventConstant.escapeSql(customerId)+"'";
		Record times=this.getSqlExecutor_Read().executeRecord(time);
		String ti=times.getString("time");
		// Integer.valueOf throws NumberFormatException for an empty string (no birthday), which
		// propagates out of this method before the event is tracked.
		int age=Integer.valueOf(ti);
		// The BIRTHDAY key carries the computed integer age, not the birth date.
		properties.put("BIRTHDAY", age);
			//来源渠道
		properties.put("CUSTOMER_FROM", rs.getString("CUSTOMER_FROM"));
		properties.put("MOBILE", rs.getString("MOBILE"));
		userInfo.put("properties", properties);
		try{
			SensorsDataAPI.sharedInstance().track(customerId, "UserInfo",properties);
		}catch(InvalidArgumentException e){
			e.printStackTrace();
		}
	}
	
}
