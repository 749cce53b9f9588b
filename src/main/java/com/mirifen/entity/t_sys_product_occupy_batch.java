/*
 * Maps one row of t_sys_product_occupy_batch to a serializable bean and produces SQL strings for
 * that table keyed by the text column OCCUPY_BATCH_ID. The static methods take the key, and
 * optionally prebuilt SQL fragments, and return formatted statements without touching a database.
 * The bean's seven properties mirror the columns in allFields, and the nested fields class exposes
 * the same names individually.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_occupy_batch implements Serializable{

	public static String allFields = "OCCUPY_BATCH_ID,ORDER_NO,PRO_ID,ORDER_PRO_COUNT,REMARK,CREATE_TIME,USER_ID";
	public static String primaryKey = "OCCUPY_BATCH_ID";
	public static String tableName = "t_sys_product_occupy_batch";

	/**
	 * The '' pairs become single quotes after MessageFormat runs, so the key is compared as a
	 * quoted string, for example OCCUPY_BATCH_ID='b9'.
	 */
	private static String sqlExists = "select 1 from t_sys_product_occupy_batch where OCCUPY_BATCH_ID=''{0}''";
	private static String sql = "select * from t_sys_product_occupy_batch where OCCUPY_BATCH_ID=''{0}''";
	private static String updateSql = "update t_sys_product_occupy_batch set {1} where OCCUPY_BATCH_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_product_occupy_batch where OCCUPY_BATCH_ID=''{0}''";
	private static String instertSql = "insert into t_sys_product_occupy_batch ({0}) values({1});";

	public static String queryByIdentity(String OCCUPY_BATCH_ID){
		// A null key is rendered as the word null inside the quotes rather than failing.
		return MessageFormat.format(sql, String.valueOf(OCCUPY_BATCH_ID));
	}

	public static String existsByIdentity(String OCCUPY_BATCH_ID){
		return MessageFormat.format(sqlExists, String.valueOf(OCCUPY_BATCH_ID)); 
	}

	public static String deleteByIdentity(String OCCUPY_BATCH_ID){
		return MessageFormat.format(deleteSql, String.valueOf(OCCUPY_BATCH_ID));
	}

	/**
	 * The SET clause arrives already written, for example REMARK='x', and is copied into {1} as
	 * is. Any quoting inside it is the caller's job.
	 */
	public static String updateByIdentity(String OCCUPY_BATCH_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(OCCUPY_BATCH_ID), updateParam);
	}

	/**
	 * The columns and values are placed unaltered into the two parentheses, so they must agree in
	 * count and order. The output ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}

	private String occupyBatchId = "";
	public String getOccupyBatchId(){
		return this.occupyBatchId;
	}
	public void setOccupyBatchId(String occupyBatchId){
		this.occupyBatchId = occupyBatchId;
	}
	
	private String orderNo = "";
	public String getOrderNo(){
		return this.orderNo;
	}
	public void setOrderNo(String orderNo){
		this.orderNo = orderNo;
	}
	
	private String proId = "";
	public String getProId(){
		return this.proId;
	}
	public void setProId(String proId){
		this.proId = proId;
	}
	
	/**
	 * orderProCount is an Integer and may be null when unset, unlike the string properties, which
	 * start empty.
	 */
	private Integer orderProCount;
	public Integer getOrderProCount(){
		return this.orderProCount;
	}
	public void setOrderProCount(Integer orderProCount){
		this.orderProCount = orderProCount;
	}
	
	private String remark = "";
	public String getRemark(){
		return this.remark;
	}
	public void setRemark(String remark){
		this.remark = remark;
	}
	
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime){
		this.createTime = createTime;
	}
	
	private String userId = "";
	public String getUserId(){
		return this.userId;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}

	/**
	 * One constant per column, named after the matching property.
	 */
	public static class fields{
		public static String occupyBatchId = "OCCUPY_BATCH_ID";
		public static String orderNo = "ORDER_NO";
		public static String proId = "PRO_ID";
		public static String orderProCount = "ORDER_PRO_COUNT";
		public static String remark = "REMARK";
		public static String createTime = "CREATE_TIME";
		public static String userId = "USER_ID";
	}
}
