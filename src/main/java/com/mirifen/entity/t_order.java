/*
 * Maps one row of the t_order table to a serializable bean and builds SQL text for that row with
 * MessageFormat. The four key-based builders escape the ORDER_ID value with escapeLiteral and wrap
 * it in quotes. The update assignments and the insert column and value lists are pasted in exactly
 * as given. allFields, primaryKey, tableName and the nested fields class expose the column names,
 * and each getter/setter pair holds one column's value. Nothing in this class runs the statements
 * or reads result rows into the bean.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 
 * 订单流水表
 *   - t_order
 */
public class t_order implements Serializable {

	/**所有字段描述**/
	public static String allFields = "ORDER_ID,ORDER_TYPE,ORDER_NAME,USER_ID,CREATE_TIME,CONFIRM_TIME,PAYOUT_TIME,SHIPPING_TIME,RECEIPT_TIME,FINISH_TIME,CUSTOMER_SERVICE_REQUEST_TIME,CUSTOMER_SERVICE_REQUEST_TYPE,CUSTOMER_SERVICE_REQUEST_REASON,CUSTOMER_SERVICE_DEAL_TIME,CUSTOMER_SERVICE_DEAL_RESULT,BACK_MONEY_TIME,USER_HIDDEN_TIME,DELETE_TIME,PRICE_SUM,COUPON_COUNT,PER_COUPON_PRICE,COUPON_SUM,EXPRESS_COMP,EXPRESS_NUM,EXPRESS_PRICE,INVOICE,PAY_TYPE,BUY_TYPE,ORDER_PRICE,ADDRESS,ADDRESS_CODE,ADDRESS_CONTACT,ADDRESS_PHONE,MEMO,PAY_TYPE_NAME,FROM_USER,FROM_CHANNEL";
	/**主键描述**/
	public static String primaryKey="ORDER_ID";
	/**表名描述**/
	public static String tableName="t_order";

	/**
	 * In a MessageFormat pattern a doubled single quote prints one quote, so ''{0}'' renders as
	 * the key inside SQL quotes. For key A1 this gives select 1 from t_order where ORDER_ID='A1'.
	 * A lone quote would instead open quoted text and leave {0} unsubstituted.
	 */
	private static String sqlExists="select 1 from t_order where ORDER_ID=''{0}''";
	/**
	 * Uses the same quoting as sqlExists but returns every column of the matching row.
	 */
	private static String sql="select * from t_order where ORDER_ID=''{0}''";
	/**
	 * Argument indexes, not their position in the text, decide what fills each slot.
	 * updateByIdentity passes the escaped key as {0} and the SET clause as {1}, so the clause
	 * prints first even though it is the second argument.
	 */
	private static String updateSql="update t_order set {1} where ORDER_ID=''{0}''";
	private static String deleteSql="delete from t_order where ORDER_ID=''{0}''";
	/**
	 * Unlike the other templates, this one has no quoted placeholder and ends with a semicolon.
	 * {0} takes the column list and {1} the value list, both verbatim.
	 */
	private static String instertSql="insert into t_order ({0}) values({1});";

	/**
	 * Doubles every backslash and every single quote, so O'Neil becomes O''Neil and a\b becomes
	 * a\\b. Neither replacement inserts the character the other looks for, so their order does not
	 * change the result. The value must be non-null, which the callers ensure through
	 * String.valueOf.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * String.valueOf turns a null key into the text "null", so escapeLiteral never receives null.
	 * The query then matches ORDER_ID='null' instead of throwing.
	 */
	public static String queryByIdentity(String ORDER_ID) {
		return MessageFormat.format(sql,escapeLiteral(String.valueOf(ORDER_ID)));
	}

	/**
	 * The built query returns a row holding 1 when the key exists and no row otherwise. Null and
	 * escaping are handled as in queryByIdentity.
	 */
	public static String existsByIdentity(String ORDER_ID) {
		return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(ORDER_ID)));
	}

	public static String deleteByIdentity(String ORDER_ID) {
		return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(ORDER_ID)));
	}

	/**
	 * Only the key is escaped. updateParam must already be a complete SET list such as
	 * ORDER_NAME='x',MEMO='y', with its own values quoted and escaped, because it is copied into
	 * the statement unchanged.
	 */
	public static String updateByIdentity(String ORDER_ID, String updateParam) {
		return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(ORDER_ID)),updateParam);
	
	}
	
	/**
	 * Neither argument is escaped or checked. fileds names the columns, and values must give the
	 * same number of already quoted literals in the same order, e.g. ORDER_ID,MEMO with 'A1','x'.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	/**构造函数**/
	public t_order(){
	
	}

	/**订单ID**/
	private String orderId="";
	/**
	 * String properties start as "" rather than null, so a new order returns an empty string here
	 * until set. The setter stores null too if given it.
	 */
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId (String orderId) {
		this.orderId=orderId;
	}

	/**订单类型 0：普通订单 1：预约单 2：定时达 3：自提 **/
	private Integer orderType;
	/**
	 * Integer, Float and Timestamp properties start as null, so unboxing this result into an int
	 * before it is set throws NullPointerException. Codes outside those listed in the field
	 * comment are stored without complaint.
	 */
	public Integer getOrderType() {
		return orderType;
	}
	public void setOrderType (Integer orderType) {
		this.orderType=orderType;
	}

	/**订单名称**/
	private String orderName="";
	public String getOrderName() {
		return orderName;
	}
	public void setOrderName (String orderName) {
		this.orderName=orderName;
	}

	/**用户ID**/
	private String userId="";
	public String getUserId() {
		return userId;
	}
	public void setUserId (String userId) {
		this.userId=userId;
	}

	/**订单创建时间**/
	private Timestamp createTime;
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime (Timestamp createTime) {
		this.createTime=createTime;
	}

	/**下单时间**/
	private Timestamp confirmTime;
	public Timestamp getConfirmTime() {
		return confirmTime;
	}
	public void setConfirmTime (Timestamp confirmTime) {
		this.confirmTime=confirmTime;
	}

	/**付款时间**/
	private Timestamp payoutTime;
	public Timestamp getPayoutTime() {
		return payoutTime;
	}
	public void setPayoutTime (Timestamp payoutTime) {
		this.payoutTime=payoutTime;
	}

	/**配货出库时间**/
	private Timestamp shippingTime;
	public Timestamp getShippingTime() {
		return shippingTime;
	}
	public void setShippingTime (Timestamp shippingTime) {
		this.shippingTime=shippingTime;
	}

	/**成功签收时间**/
	private Timestamp receiptTime;
	public Timestamp getReceiptTime() {
		return receiptTime;
	}
	public void setReceiptTime (Timestamp receiptTime) {
		this.receiptTime=receiptTime;
	}

	/**订单完成时间**/
	private Timestamp finishTime;
	public Timestamp getFinishTime() {
		return finishTime;
	}
	public void setFinishTime (Timestamp finishTime) {
		this.finishTime=finishTime;
	}

	/**客户服务请求时间**/
	private Timestamp customerServiceRequestTime;
	public Timestamp getCustomerServiceRequestTime() {
		return customerServiceRequestTime;
	}
	public void setCustomerServiceRequestTime (Timestamp customerServiceRequestTime) {
		this.customerServiceRequestTime=customerServiceRequestTime;
	}

	/**客户服务请求类型**/
	private String customerServiceRequestType="";
	public String getCustomerServiceRequestType() {
		return customerServiceRequestType;
	}
	public void setCustomerServiceRequestType (String customerServiceRequestType) {
		this.customerServiceRequestType=customerServiceRequestType;
	}

	/**客户服务请求异常原因**/
	private String customerServiceRequestReason="";
	public String getCustomerServiceRequestReason() {
		return customerServiceRequestReason;
	}
	public void setCustomerServiceRequestReason (String customerServiceRequestReason) {
		this.customerServiceRequestReason=customerServiceRequestReason;
	}

	/**客户服务响应和处理时间**/
	private Timestamp customerServiceDealTime;
	public Timestamp getCustomerServiceDealTime() {
		return customerServiceDealTime;
	}
	public void setCustomerServiceDealTime (Timestamp customerServiceDealTime) {
		this.customerServiceDealTime=customerServiceDealTime;
	}

	/**客户服务处理结果**/
	private String customerServiceDealResult="";
	public String getCustomerServiceDealResult() {
		return customerServiceDealResult;
	}
	public void setCustomerServiceDealResult (String customerServiceDealResult) {
		this.customerServiceDealResult=customerServiceDealResult;
	}

	/**客户退款时间**/
	private Timestamp backMoneyTime;
	public Timestamp getBackMoneyTime() {
		return backMoneyTime;
	}
	public void setBackMoneyTime (Timestamp backMoneyTime) {
		this.backMoneyTime=backMoneyTime;
	}

	/**用户隐藏订单的时间**/
	private Timestamp userHiddenTime;
	public Timestamp getUserHiddenTime() {
		return userHiddenTime;
	}
	public void setUserHiddenTime (Timestamp userHiddenTime) {
		this.userHiddenTime=userHiddenTime;
	}

	/**用户删除订单的时间**/
	private Timestamp deleteTime;
	public Timestamp getDeleteTime() {
		return deleteTime;
	}
	public void setDeleteTime (Timestamp deleteTime) {
		this.deleteTime=deleteTime;
	}

	/**销售总金额**/
	private Float priceSum;
	public Float getPriceSum() {
		return priceSum;
	}
	public void setPriceSum (Float priceSum) {
		this.priceSum=priceSum;
	}

	/**优惠券数量**/
	private Integer couponCount;
	public Integer getCouponCount() {
		return couponCount;
	}
	public void setCouponCount (Integer couponCount) {
		this.couponCount=couponCount;
	}

	/**每张优惠券金额**/
	private Float perCouponPrice;
	public Float getPerCouponPrice() {
		return perCouponPrice;
	}
	public void setPerCouponPrice (Float perCouponPrice) {
		this.perCouponPrice=perCouponPrice;
	}

	/**优惠券总金额**/
	private Float couponSum;
	/**
	 * couponCount, perCouponPrice, couponSum, priceSum and orderPrice are stored independently.
	 * Nothing here multiplies count by per-coupon price or derives one total from another.
	 */
	public Float getCouponSum() {
		return couponSum;
	}
	public void setCouponSum (Float couponSum) {
		this.couponSum=couponSum;
	}

	/**物流公司名称 如圆通、申通、emspost、宅急送等等**/
	private String expressComp="";
	public String getExpressComp() {
		return expressComp;
	}
	public void setExpressComp (String expressComp) {
		this.expressComp=expressComp;
	}

	/**物流单号**/
	private String expressNum="";
	public String getExpressNum() {
		return expressNum;
	}
	public void setExpressNum (String expressNum) {
		this.expressNum=expressNum;
	}

	// 配送金额
	private Float expressPrice;
	public Float getExpressPrice() {
		return expressPrice;
	}
	public void setExpressPrice(Float expressPrice) {
		this.expressPrice = expressPrice;
	}
	
	/**是否需要发票 1：需要 0 ：不需要**/
	private String invoice="";
	/**
	 * Held as text, so the need flags compare as the strings "1" and "0". It defaults to "".
	 */
	public String getInvoice() {
		return invoice;
	}
	public void setInvoice (String invoice) {
		this.invoice=invoice;
	}

	/** 0：WEB(在线) 1：微信 2：APP 3：线下**/
	private Integer payType;
	/**
	 * The numeric code is separate from payTypeName, which holds a channel name as text. No setter
	 * keeps the two in agreement.
	 */
	public Integer getPayType() {
		return payType;
	}
	public void setPayType (Integer payType) {
		this.payType=payType;
	}
	
	/** 0 : 一般购买 1：团购**/
	private Integer buyType;
	public Integer getBuyType() {
		return buyType;
	}
	public void setBuyType (Integer buyType) {
		this.buyType=buyType;
	}

	/**订单总价**/
	private Float orderPrice;
	public Float getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice (Float orderPrice) {
		this.orderPrice=orderPrice;
	}

	/**配送地址**/
	private String address="";
	public String getAddress() {
		return address;
	}
	public void setAddress (String address) {
		this.address=address;
	}

	/**配送地址编号**/
	private String addressCode="";
	public String getAddressCode() {
		return addressCode;
	}
	public void setAddressCode (String addressCode) {
		this.addressCode=addressCode;
	}

	/**配送地址联系人**/
	private String addressContact="";
	public String getAddressContact() {
		return addressContact;
	}
	public void setAddressContact (String addressContact) {
		this.addressContact=addressContact;
	}

	/**配送地址联系电话**/
	private String addressPhone="";
	public String getAddressPhone() {
		return addressPhone;
	}
	public void setAddressPhone (String addressPhone) {
		this.addressPhone=addressPhone;
	}

	/**客户留言：订单要求（可留空默认为无）**/
	private String memo="";
	public String getMemo() {
		return memo;
	}
	public void setMemo (String memo) {
		this.memo=memo;
	}

	/**支付方式，支付渠道名称，微信，支付宝等**/
	private String payTypeName="";
	public String getPayTypeName() {
		return payTypeName;
	}
	public void setPayTypeName (String payTypeName) {
		this.payTypeName=payTypeName;
	}
	
	/**来自用户**/
	private String fromUser="";
	public String getFromUser() {
		return fromUser;
	}
	public void setFromUser (String fromUser) {
		this.fromUser=fromUser;
	}

	/**来自渠道**/
	private String fromChannel="";
	public String getFromChannel() {
		return fromChannel;
	}
	public void setFromChannel (String fromChannel) {
		this.fromChannel=fromChannel;
	}

	
	/**字段描述****/
	public static class fields{	
		/**
		 * Each constant is the column for the bean property of the same name, listed in the same
		 * order as allFields. They can name columns when building update or insert fragments.
		 */
		public static String orderId = "ORDER_ID";	
		public static String orderType = "ORDER_TYPE";	
		public static String orderName = "ORDER_NAME";	
		public static String userId = "USER_ID";	
		public static String createTime = "CREATE_TIME";	
		public static String confirmTime = "CONFIRM_TIME";	
		public static String payoutTime = "PAYOUT_TIME";	
		public static String shippingTime = "SHIPPING_TIME";	
		public static String receiptTime = "RECEIPT_TIME";	
		public static String finishTime = "FINISH_TIME";	
		public static String customerServiceRequestTime = "CUSTOMER_SERVICE_REQUEST_TIME";	
		public static String customerServiceRequestType = "CUSTOMER_SERVICE_REQUEST_TYPE";	
		public static String customerServiceRequestReason = "CUSTOMER_SERVICE_REQUEST_REASON";	
		public static String customerServiceDealTime = "CUSTOMER_SERVICE_DEAL_TIME";	
		public static String customerServiceDealResult = "CUSTOMER_SERVICE_DEAL_RESULT";	
		public static String backMoneyTime = "BACK_MONEY_TIME";	
		public static String userHiddenTime = "USER_HIDDEN_TIME";	
		public static String deleteTime = "DELETE_TIME";	
		public static String priceSum = "PRICE_SUM";	
		public static String couponCount = "COUPON_COUNT";	
		public static String perCouponPrice = "PER_COUPON_PRICE";	
		public static String couponSum = "COUPON_SUM";	
		public static String expressComp = "EXPRESS_COMP";	
		public static String expressNum = "EXPRESS_NUM";	
		public static String expressPrice = "EXPRESS_PRICE";	
		public static String invoice = "INVOICE";	
		public static String payType = "PAY_TYPE";
		public static String buyType = "BUY_TYPE";
		public static String orderPrice = "ORDER_PRICE";	
		public static String address = "ADDRESS";	
		public static String addressCode = "ADDRESS_CODE";	
		public static String addressContact = "ADDRESS_CONTACT";	
		public static String addressPhone = "ADDRESS_PHONE";	
		public static String memo = "MEMO";	
		public static String payTypeName = "PAY_TYPE_NAME";	
		public static String fromUser = "FROM_USER";	
		public static String fromChannel = "FROM_CHANNEL";	
	}
}
