/*
 * Builds SQL text for t_sys_channe_order, keyed by the numeric column ORDER_ID, and holds one
 * order row as a bean. Like the other entity classes here, the static builders fill fixed
 * templates with the key and with fragments the caller builds, and leave running the SQL to the
 * caller. ORDER_ID, PARTNER_ID and PRO_COUNT_ALL are BigInteger and PRO_PRICE_ALL is BigDecimal,
 * so ids and counts beyond the long range and exact decimal totals are kept. Some accessors sit
 * apart from their field declarations, but every column in allFields has its own getter and
 * setter.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Date;

/**
 * 渠道订单
 */
public class t_sys_channe_order implements Serializable {
	public static String allFields = "ORDER_ID,PARTNER_ID,CREATE_DATE,AREA,ORDER_NO,PRODUCT_LINE,PAY_STATUS,PRO_COUNT_ALL,PRO_PRICE_ALL,YEAR,PERSON_ID,FOUNDERS,EDIT_PAY_PERSON,PAY_TIME,BILL,BILL_TYPE,DELIVER_DATE";
	
	public static String primaryKey = "ORDER_ID";
	
	public static String tableName = "t_sys_channe_order";
	
	/**
	 * ORDER_ID is written unquoted because it is numeric; a null key gives where ORDER_ID=null,
	 * which matches no row.
	 */
	private static String sqlExists = "select 1 from t_sys_channe_order where ORDER_ID={0}";
	
	private static String sql = "select * from t_sys_channe_order where ORDER_ID={0}";
	
	private static String updateSql = "update t_sys_channe_order set {1} where ORDER_ID={0}";
	
	private static String deleteSql = "delete from t_sys_channe_order where ORDER_ID={0}";
	
	private static String instertSql = "insert into t_sys_channe_order ({0}) values({1});";
	
	public static String queryByIdentity(BigInteger ORDER_ID){
		// The BigInteger goes through String.valueOf because MessageFormat would otherwise apply
		// locale grouping, for example writing 10000000001 as 10,000,000,001 in an English locale,
		// which is not a valid SQL number.
		return MessageFormat.format(sql,new Object[] {String.valueOf(ORDER_ID)});
	}
	
	public static String existsByIdentity(BigInteger ORDER_ID){
		return MessageFormat.format(sqlExists,new Object[] {String.valueOf(ORDER_ID)});
	}
	
	public static String deleteByIdentity(BigInteger ORDER_ID){
		return MessageFormat.format(deleteSql,new Object[] {String.valueOf(ORDER_ID)});
	}
	
	public static String updateByIdentity(BigInteger ORDER_ID,String updateParam){
		// Example: updateByIdentity(BigInteger.valueOf(42), "PAY_STATUS=1") yields update
		// t_sys_channe_order set PAY_STATUS=1 where ORDER_ID=42.
		return MessageFormat.format(updateSql,new Object[] {String.valueOf(ORDER_ID),updateParam});
	}
	
	public static String insertByIdentity(String fileds,String values){
		// Values are inserted verbatim, so string and date values must arrive already quoted, in
		// the same order as the field list.
		return MessageFormat.format(instertSql,new Object[] {fileds,values});
	}
	public BigInteger getOrderId() {
		return orderId;
	}
	public void setOrderId(BigInteger orderId) {
		this.orderId = orderId;
	}
	public BigInteger getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(BigInteger partnerId) {
		this.partnerId = partnerId;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public static class fields {
		public static String orderId = "ORDER_ID";
		public static String partnerId = "PARTNER_ID";
		public static String createDate = "CREATE_DATE";
		public static String area = "AREA";
		public static String orderNo = "ORDER_NO";
		public static String productLine = "PRODUCT_LINE";
		public static String payStatus = "PAY_STATUS";
		public static String proCountAll = "PRO_COUNT_ALL";
		public static String proPriceAll = "PRO_PRICE_ALL";
		public static String year = "YEAR";
		public static String personId = "PERSON_ID";
		public static String founders = "FOUNDERS";
		public static String editPayPerson = "EDIT_PAY_PERSON";
		public static String payTime = "PAY_TIME";
		public static String bill = "BILL";
		public static String billType = "BILL_TYPE";
		public static String deliverDate = "DELIVER_DATE";
	};	
	/**
	 * These three start as null until set, unlike the string columns, which start as "".
	 */
	private BigInteger orderId;
	private BigInteger partnerId;
	private java.util.Date createDate;  
	private java.lang.String area = "";  
	public java.lang.String getArea() {
			return area;
	}
	public void setArea(java.lang.String area) {
			this.area = area;
	}
	private java.lang.String orderNo = "";  
	public java.lang.String getOrderNo() {
			return orderNo;
	}
	public void setOrderNo(java.lang.String orderNo) {
			this.orderNo = orderNo;
	}
	private java.lang.String productLine = "";  
	public java.lang.String getProductLine() {
			return productLine;
	}
	public void setProductLine(java.lang.String productLine) {
			this.productLine = productLine;
	}
	private java.lang.Integer payStatus;  
	public java.lang.Integer getPayStatus() {
			return payStatus;
	}
	public void setPayStatus(java.lang.Integer payStatus) {
			this.payStatus = payStatus;
	}
	/**
	 * PRO_COUNT_ALL is a BigInteger and PRO_PRICE_ALL is a BigDecimal, both null until set; their
	 * accessors follow the year property.
	 */
	private BigInteger proCountAll;  
	private BigDecimal proPriceAll;  
	private java.lang.Integer year;  
	public java.lang.Integer getYear() {
			return year;
	}
	public void setYear(java.lang.Integer year) {
			this.year = year;
	}
	public BigInteger getProCountAll() {
		return proCountAll;
	}
	public void setProCountAll(BigInteger proCountAll) {
		this.proCountAll = proCountAll;
	}
	public BigDecimal getProPriceAll() {
		return proPriceAll;
	}
	public void setProPriceAll(BigDecimal proPriceAll) {
		this.proPriceAll = proPriceAll;
	}
	private java.lang.String personId = "";  
	public java.lang.String getPersonId() {
			return personId;
	}
	public void setPersonId(java.lang.String personId) {
			this.personId = personId;
	}
	private java.lang.String founders = "";  
	public java.lang.String getFounders() {
			return founders;
	}
	public void setFounders(java.lang.String founders) {
			this.founders = founders;
	}
	private java.lang.String editPayPerson = "";  
	public java.lang.String getEditPayPerson() {
			return editPayPerson;
	}
	public void setEditPayPerson(java.lang.String editPayPerson) {
			this.editPayPerson = editPayPerson;
	}
	/**
	 * PAY_TIME is a Timestamp, while CREATE_DATE and DELIVER_DATE are plain java.util.Date; each
	 * getter returns the stored mutable object directly.
	 */
	private java.sql.Timestamp payTime;  
	public java.sql.Timestamp getPayTime() {
			return payTime;
	}
	public void setPayTime(java.sql.Timestamp payTime) {
			this.payTime = payTime;
	}
	private java.lang.String bill = "";  
	public java.lang.String getBill() {
			return bill;
	}
	public void setBill(java.lang.String bill) {
			this.bill = bill;
	}
	/**
	 * BILL_TYPE is a boxed Integer, so an unset value reads as null rather than 0.
	 */
	private java.lang.Integer billType;  
	public java.lang.Integer getBillType() {
			return billType;
	}
	public void setBillType(java.lang.Integer billType) {
			this.billType = billType;
	}
	private java.util.Date deliverDate;  
	public java.util.Date getDeliverDate() {
			return deliverDate;
	}
	public void setDeliverDate(java.util.Date deliverDate) {
			this.deliverDate = deliverDate;
	}
}
