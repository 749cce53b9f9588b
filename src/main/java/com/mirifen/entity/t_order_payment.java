/*
 * Maps one t_order_payment row, linked to an order by ORDER_ID, to a serializable bean and builds
 * SQL keyed on PAYMENT_ID. The four key-based builders pass the key through String.valueOf and
 * escapeLiteral into quoted MessageFormat slots. The update SET text and the insert lists are
 * inserted unchanged. The column constants in allFields and fields match the bean properties one
 * for one.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 
 * 订单支付表
 *   - t_order_payment
 */
public class t_order_payment implements Serializable {

	/**所有字段描述**/
	public static String allFields = "PAYMENT_ID,ORDER_ID,MERCHANT_ORDER_ID,COLLECT_TYPE,PAYMENT_TYPE,PAYMENT_PRICE,CREATE_TIME,PAYMENT_BACK_TIME,PAYMENT_SEND_STR,PAYMENT_BACK_STR,PAYMENT_STATE,PAY_TYPE_NAME,BUYER_EMAIL,BUYER_ID,SELLER_EMAIL,SELLER_ID";
	/**主键描述**/
	public static String primaryKey="PAYMENT_ID";
	/**表名描述**/
	public static String tableName="t_order_payment";

	/**
	 * The doubled quotes in the pattern print single quotes, so key P9 yields PAYMENT_ID='P9'.
	 */
	private static String sqlExists="select 1 from t_order_payment where PAYMENT_ID=''{0}''";
	private static String sql="select * from t_order_payment where PAYMENT_ID=''{0}''";
	private static String updateSql="update t_order_payment set {1} where PAYMENT_ID=''{0}''";
	private static String deleteSql="delete from t_order_payment where PAYMENT_ID=''{0}''";
	private static String instertSql="insert into t_order_payment ({0}) values({1});";

	/**
	 * Doubles backslashes and single quotes, so it's becomes it''s. Its callers never pass null.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * A null key becomes the text "null" through String.valueOf, so the query looks for
	 * PAYMENT_ID='null' rather than failing.
	 */
	public static String queryByIdentity(String PAYMENT_ID) {
		return MessageFormat.format(sql,escapeLiteral(String.valueOf(PAYMENT_ID)));
	}

	public static String existsByIdentity(String PAYMENT_ID) {
		return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(PAYMENT_ID)));
	}

	public static String deleteByIdentity(String PAYMENT_ID) {
		return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(PAYMENT_ID)));
	}

	/**
	 * The escaped key fills {0} in the WHERE clause. updateParam fills {1} verbatim and must
	 * already be a valid SET list with quoted, escaped values.
	 */
	public static String updateByIdentity(String PAYMENT_ID, String updateParam) {
		return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(PAYMENT_ID)),updateParam);
	
	}
	
	/**
	 * Columns and values are joined as given, with no escaping or count check. Each value must be
	 * a ready SQL literal in the same position as its column.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	/**构造函数**/
	public t_order_payment(){
	
	}

	/**支付单ID**/
	private String paymentId="";
	public String getPaymentId() {
		return paymentId;
	}
	public void setPaymentId (String paymentId) {
		this.paymentId=paymentId;
	}

	/**订单ID**/
	private String orderId="";
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId (String orderId) {
		this.orderId=orderId;
	}

	/**商户订单ID**/
	private String merchantOrderId="";
	public String getMerchantOrderId() {
		return merchantOrderId;
	}
	public void setMerchantOrderId (String merchantOrderId) {
		this.merchantOrderId=merchantOrderId;
	}

	/**收款类型：0：付款 1：退款**/
	private Integer collectType;
	/**
	 * Stored as given with no range check. Null until set, so unboxing it early throws.
	 */
	public Integer getCollectType() {
		return collectType;
	}
	public void setCollectType (Integer collectType) {
		this.collectType=collectType;
	}
	
	/**支付类型：0：在线支付 1：货到付款**/
	private Integer paymentType;
	public Integer getPaymentType() {
		return paymentType;
	}
	public void setPaymentType (Integer paymentType) {
		this.paymentType=paymentType;
	}

	/**总额（以人民币计，精确到0.01元）**/
	private Float paymentPrice;
	public Float getPaymentPrice() {
		return paymentPrice;
	}
	public void setPaymentPrice (Float paymentPrice) {
		this.paymentPrice=paymentPrice;
	}

	/**生成支付单时间**/
	private Timestamp createTime;
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime (Timestamp createTime) {
		this.createTime=createTime;
	}

	/**支付回调时间**/
	private Timestamp paymentBackTime;
	public Timestamp getPaymentBackTime() {
		return paymentBackTime;
	}
	public void setPaymentBackTime (Timestamp paymentBackTime) {
		this.paymentBackTime=paymentBackTime;
	}

	/**生成支付单字符串**/
	private String paymentSendStr="";
	public String getPaymentSendStr() {
		return paymentSendStr;
	}
	public void setPaymentSendStr (String paymentSendStr) {
		this.paymentSendStr=paymentSendStr;
	}

	/**支付渠道返回支付字符串**/
	private String paymentBackStr="";
	public String getPaymentBackStr() {
		return paymentBackStr;
	}
	public void setPaymentBackStr (String paymentBackStr) {
		this.paymentBackStr=paymentBackStr;
	}

	/**0、未付款 1、付款成功 2、付款失败 3、退款中或退款失败 4、退款成功  5: 交易完成**/
	private Integer paymentState;
	/**
	 * Nothing here moves the state between codes or checks a transition. The setter accepts any
	 * Integer, including null.
	 */
	public Integer getPaymentState() {
		return paymentState;
	}
	public void setPaymentState (Integer paymentState) {
		this.paymentState=paymentState;
	}

	/**支付渠道的名称，如alipay、chinabank等**/
	private String payTypeName="";
	public String getPayTypeName() {
		return payTypeName;
	}
	public void setPayTypeName (String payTypeName) {
		this.payTypeName=payTypeName;
	}

	/**买方支付宝账号**/
	private String buyerEmail="";
	public String getBuyerEmail() {
		return buyerEmail;
	}
	public void setBuyerEmail (String buyerEmail) {
		this.buyerEmail=buyerEmail;
	}

	/**买方支付宝账号对应的支付宝唯一用户号。以2088开头的16位纯数字组成。**/
	private String buyerId="";
	/**
	 * The setter stores any text. The form described in the field comment is not checked here.
	 */
	public String getBuyerId() {
		return buyerId;
	}
	public void setBuyerId (String buyerId) {
		this.buyerId=buyerId;
	}

	/**卖家支付宝账号**/
	private String sellerEmail="";
	public String getSellerEmail() {
		return sellerEmail;
	}
	public void setSellerEmail (String sellerEmail) {
		this.sellerEmail=sellerEmail;
	}

	/**卖家账号对应的支付宝唯一用户号。以2088开头的16位纯数字组成**/
	private String sellerId="";
	public String getSellerId() {
		return sellerId;
	}
	public void setSellerId (String sellerId) {
		this.sellerId=sellerId;
	}

	
	/**字段描述****/
	public static class fields{	
		/**
		 * Property-to-column names in the same order as allFields, for composing update and insert
		 * fragments.
		 */
		public static String paymentId = "PAYMENT_ID";	
		public static String orderId = "ORDER_ID";	
		public static String merchantOrderId = "MERCHANT_ORDER_ID";	
		public static String collectType = "COLLECT_TYPE";	
		public static String paymentType = "PAYMENT_TYPE";	
		public static String paymentPrice = "PAYMENT_PRICE";	
		public static String createTime = "CREATE_TIME";	
		public static String paymentBackTime = "PAYMENT_BACK_TIME";	
		public static String paymentSendStr = "PAYMENT_SEND_STR";	
		public static String paymentBackStr = "PAYMENT_BACK_STR";	
		public static String paymentState = "PAYMENT_STATE";	
		public static String payTypeName = "PAY_TYPE_NAME";	
		public static String buyerEmail = "BUYER_EMAIL";	
		public static String buyerId = "BUYER_ID";	
		public static String sellerEmail = "SELLER_EMAIL";	
		public static String sellerId = "SELLER_ID";	
	}
}
