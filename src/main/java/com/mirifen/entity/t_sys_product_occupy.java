/*
 * Maps one row of t_sys_product_occupy to a serializable bean and builds SQL text for that table
 * keyed by the string OCCUPY_ID. The static builders only format strings; running the statements
 * is left to the caller. Each builder fills a MessageFormat template with the key and, for update
 * and insert, with caller-written SQL fragments. The allFields list and the nested fields
 * constants name the columns that the nine bean properties mirror.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_occupy implements Serializable{

	public static String allFields = "OCCUPY_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_ID,CREATE_TIME,KW_ID,ORDER_MAIN_NO,OCCUPY_TYPE";
	public static String primaryKey = "OCCUPY_ID";
	public static String tableName = "t_sys_product_occupy";

	/**
	 * Doubled single quotes are MessageFormat's escape for one literal quote, so the key ends up
	 * wrapped in quotes: an id abc gives where OCCUPY_ID='abc'. A lone quote would instead open a
	 * quoted section and leave {0} unreplaced.
	 */
	private static String sqlExists = "select 1 from t_sys_product_occupy where OCCUPY_ID=''{0}''";
	private static String sql = "select * from t_sys_product_occupy where OCCUPY_ID=''{0}''";
	private static String updateSql = "update t_sys_product_occupy set {1} where OCCUPY_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_product_occupy where OCCUPY_ID=''{0}''";
	private static String instertSql = "insert into t_sys_product_occupy ({0}) values({1});";

	public static String queryByIdentity(String OCCUPY_ID){
		// String.valueOf returns a non-null String unchanged. A null id becomes the text null,
		// producing OCCUPY_ID='null' rather than an exception.
		return MessageFormat.format(sql, String.valueOf(OCCUPY_ID));
	}

	public static String existsByIdentity(String OCCUPY_ID){
		return MessageFormat.format(sqlExists, String.valueOf(OCCUPY_ID)); 
	}

	public static String deleteByIdentity(String OCCUPY_ID){
		return MessageFormat.format(deleteSql, String.valueOf(OCCUPY_ID));
	}

	/**
	 * updateParam is the complete SET clause, for example PRO_COUNT=5, placed into {1}. The id
	 * goes into the quoted {0}.
	 */
	public static String updateByIdentity(String OCCUPY_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(OCCUPY_ID), updateParam);
	}

	/**
	 * Fields "OCCUPY_ID,PRO_COUNT" and values "'a1',3" give insert into t_sys_product_occupy
	 * (OCCUPY_ID,PRO_COUNT) values('a1',3);. String values must carry their own quotes, because
	 * this template adds none.
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * String properties default to empty strings, while proCount, occupyType and createTime stay
	 * null until set.
	 */
	private String occupyId = "";
	public String getOccupyId(){
		return this.occupyId;
	}
	public void setOccupyId(String occupyId){
		this.occupyId = occupyId;
	}
	
	private String proId = "";
	public String getProId(){
		return this.proId;
	}
	public void setProId(String proId){
		this.proId = proId;
	}
	
	/**
	 * The occupation date is kept as plain text rather than a date type, so its format is whatever
	 * the caller stores.
	 */
	private String occupyDate = "";
	public String getOccupyDate(){
		return this.occupyDate;
	}
	public void setOccupyDate(String occupyDate){
		this.occupyDate = occupyDate;
	}
	
	private Integer proCount;
	public Integer getProCount(){
		return this.proCount;
	}
	public void setProCount(Integer proCount){
		this.proCount = proCount;
	}
	
	private String orderId = "";
	public String getOrderId(){
		return this.orderId;
	}
	public void setOrderId(String orderId){
		this.orderId = orderId;
	}
	
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime){
		this.createTime = createTime;
	}
	
	private String kwId = "";
	public String getKwId(){
		return this.kwId;
	}
	public void setKwId(String kwId){
		this.kwId = kwId;
	}
	
	private String orderMainNo = "";
	public String getOrderMainNo(){
		return this.orderMainNo;
	}
	public void setOrderMainNo(String orderMainNo){
		this.orderMainNo = orderMainNo;
	}
	
	private Integer occupyType;
	public Integer getOccupyType(){
		return this.occupyType;
	}
	public void setOccupyType(Integer occupyType){
		this.occupyType = occupyType;
	}

	/**
	 * Column-name constants for composing SET clauses and column lists without repeating literals.
	 */
	public static class fields{
		public static String occupyId = "OCCUPY_ID";
		public static String proId = "PRO_ID";
		public static String occupyDate = "OCCUPY_DATE";
		public static String proCount = "PRO_COUNT";
		public static String orderId = "ORDER_ID";
		public static String createTime = "CREATE_TIME";
		public static String kwId = "KW_ID";
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String occupyType = "OCCUPY_TYPE";
	}
}
