/*
 * Holds one t_mall_customer_fx_ref row linking FX_ID to an OPENID and a CUSTOMER_ID, all strings,
 * and builds SQL text keyed by FX_ID. The id builders escape the id with escapeLiteral and quote
 * it through doubled single quotes in MessageFormat patterns. Update and insert pass caller
 * fragments through unchanged.
 */
package com.mirifen.entity;

import java.text.MessageFormat;

public class t_mall_customer_fx_ref implements java.io.Serializable {
	public static String allFields = "FX_ID,OPENID,CUSTOMER_ID";
	public static String primaryKey = "FX_ID";
	public static String tableName = "t_mall_customer_fx_ref";
	
	/**
	 * Two single quotes in a MessageFormat pattern render as one, giving FX_ID='value'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_fx_ref where FX_ID=''{0}''";
	private static String sql = "select * from t_mall_customer_fx_ref where FX_ID=''{0}''";
	private static String updateSql = "update t_mall_customer_fx_ref set {1} where FX_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_fx_ref where FX_ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_fx_ref ({0}) values({1});";
	
	/**
	 * Doubles each backslash and single quote; for example x'y\z becomes x''y\\z, which stays
	 * within the quoted literal.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static String queryByIdentity(String FX_ID) {
		// String.valueOf turns a null id into the text null before escaping, so the query compares
		// FX_ID with 'null' instead of failing.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(FX_ID)));
	}
	
	public static String existsByIdentity(String FX_ID) {
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(FX_ID)));
	}
	
	public static String deleteByIdentity(String FX_ID) {
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(FX_ID)));
	}
	
	public static String updateByIdentity(String FX_ID,String updateParam) {
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(FX_ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values) {
		return MessageFormat.format(instertSql,fileds,values);
	}
	//FX_ID
	private String fxId ="" ;
	/**
	 * All three fields start as "", so getters return empty text rather than null until a setter
	 * stores null.
	 */
	public String getFxId(){
		return this.fxId;
	}
	public void setFxId(String fxId){
		this.fxId=fxId;
	}
	//OPENID
	private String openid ="" ;
	public String getOpenid(){
		return this.openid;
	}
	public void setOpenid(String openid){
		this.openid=openid;
	}
	//CUSTOMER_ID
	private String customerId ="" ;
	public String getCustomerId(){
		return this.customerId;
	}
	public void setCustomerId(String customerId){
		this.customerId=customerId;
	}
	public static class fields{
		public static String fxId = "FX_ID";
		public static String openid = "OPENID";
		public static String customerId = "CUSTOMER_ID";
	}
}
