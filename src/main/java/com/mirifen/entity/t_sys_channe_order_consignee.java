/*
 * Builds SQL text for t_sys_channe_order_consignee, keyed by the numeric column CONSIGNEE_ID, and
 * holds one row as a bean. The static builders render the key with String.valueOf and place it
 * unquoted into MessageFormat templates, while update and insert take SQL fragments built by the
 * caller and copy them verbatim. The bean pairs a string ORDER_NO with a BigInteger PARTNER_ID,
 * the same value types t_sys_channe_order uses for those columns.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.MessageFormat;

/**
 * 订单收货人
 */
public class t_sys_channe_order_consignee implements Serializable {
	public static String allFields = "CONSIGNEE_ID,ORDER_NO,PARTNER_ID,CONSIGNEE_NAME,PARTNER_NAME,DELETE_TIME";
	
	public static String primaryKey = "CONSIGNEE_ID";
	
	public static String tableName = "t_sys_channe_order_consignee";
	
	/**
	 * The key is numeric, so it is not quoted: existsByIdentity(BigInteger.valueOf(9)) gives
	 * select 1 from t_sys_channe_order_consignee where CONSIGNEE_ID=9.
	 */
	private static String sqlExists = "select 1 from t_sys_channe_order_consignee where CONSIGNEE_ID={0}";
	
	private static String sql = "select * from t_sys_channe_order_consignee where CONSIGNEE_ID={0}";
	
	private static String updateSql = "update t_sys_channe_order_consignee set {1} where CONSIGNEE_ID={0}";
	
	private static String deleteSql = "delete from t_sys_channe_order_consignee where CONSIGNEE_ID={0}";
	
	private static String instertSql = "insert into t_sys_channe_order_consignee ({0}) values({1});";
	
	public static String queryByIdentity(BigInteger CONSIGNEE_ID){
		// String.valueOf keeps large ids free of locale grouping separators; a null id becomes the
		// text null.
		return MessageFormat.format(sql,new Object[] {String.valueOf(CONSIGNEE_ID)});
	}
	
	public static String existsByIdentity(BigInteger CONSIGNEE_ID){
		return MessageFormat.format(sqlExists,new Object[] {String.valueOf(CONSIGNEE_ID)});
	}
	
	public static String deleteByIdentity(BigInteger CONSIGNEE_ID){
		return MessageFormat.format(deleteSql,new Object[] {String.valueOf(CONSIGNEE_ID)});
	}
	
	public static String updateByIdentity(BigInteger CONSIGNEE_ID,String updateParam){
		return MessageFormat.format(updateSql,new Object[] {String.valueOf(CONSIGNEE_ID),updateParam});
	}
	
	public static String insertByIdentity(String fileds,String values){
		// Example: insertByIdentity("ORDER_NO,CONSIGNEE_NAME", "'N1','x'") yields insert into
		// t_sys_channe_order_consignee (ORDER_NO,CONSIGNEE_NAME) values('N1','x');
		return MessageFormat.format(instertSql,new Object[] {fileds,values});
	}
	public static class fields {
		public static String consigneeId = "CONSIGNEE_ID";
		public static String orderNo = "ORDER_NO";
		public static String partnerId = "PARTNER_ID";
		public static String consigneeName = "CONSIGNEE_NAME";
		public static String partnerName = "PARTNER_NAME";
		public static String deleteTime = "DELETE_TIME";
	};	
	/**
	 * The key and the partner id are null until set, while the string properties start as "".
	 */
	private BigInteger consigneeId;
	public BigInteger getConsigneeId() {
		return consigneeId;
	}
	public void setConsigneeId(BigInteger consigneeId) {
		this.consigneeId = consigneeId;
	}
	private java.lang.String orderNo = "";  
	public java.lang.String getOrderNo() {
			return orderNo;
	}
	public void setOrderNo(java.lang.String orderNo) {
			this.orderNo = orderNo;
	}
	private BigInteger partnerId;
	public BigInteger getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(BigInteger partnerId) {
		this.partnerId = partnerId;
	}
	private java.lang.String consigneeName = "";  
	public java.lang.String getConsigneeName() {
			return consigneeName;
	}
	public void setConsigneeName(java.lang.String consigneeName) {
			this.consigneeName = consigneeName;
	}
	private java.lang.String partnerName = "";  
	public java.lang.String getPartnerName() {
			return partnerName;
	}
	public void setPartnerName(java.lang.String partnerName) {
			this.partnerName = partnerName;
	}
	/**
	 * DELETE_TIME is a Timestamp that stays null until set, so null separates an unset time from
	 * any real one.
	 */
	private java.sql.Timestamp deleteTime;  
	public java.sql.Timestamp getDeleteTime() {
			return deleteTime;
	}
	public void setDeleteTime(java.sql.Timestamp deleteTime) {
			this.deleteTime = deleteTime;
	}
}
