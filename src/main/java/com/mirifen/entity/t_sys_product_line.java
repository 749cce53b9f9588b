/*
 * Maps one row of the t_sys_product_line table to a serializable bean, and builds SQL text for
 * that table by filling MessageFormat templates with a PRO_TYPE_ID key. The static methods need no
 * instance. Each takes the key, plus ready-made SQL fragments for updates and inserts, and returns
 * a statement string for the caller to run. The column names in allFields and in the nested fields
 * class match the five bean properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_line implements Serializable{

	public static String allFields = "PRO_TYPE_ID,PRO_TYPE,CREATE_TIME,STATUS,DELETE_TIME";
	public static String primaryKey = "PRO_TYPE_ID";
	public static String tableName = "t_sys_product_line";

	/**
	 * The key placeholder is unquoted here, so the id lands in the SQL as a bare number, unlike
	 * the quoted string keys of the other tables in this package.
	 */
	private static String sqlExists = "select 1 from t_sys_product_line where PRO_TYPE_ID={0}";
	private static String sql = "select * from t_sys_product_line where PRO_TYPE_ID={0}";
	private static String updateSql = "update t_sys_product_line set {1} where PRO_TYPE_ID={0}";
	private static String deleteSql = "delete from t_sys_product_line where PRO_TYPE_ID={0}";
	private static String instertSql = "insert into t_sys_product_line ({0}) values({1});";

	public static String queryByIdentity(Integer PRO_TYPE_ID){
		// String.valueOf turns the Integer into plain digits before formatting. Passed raw,
		// MessageFormat would apply locale number grouping, so 12345 could appear as 12,345. A
		// null id becomes the text null, giving where PRO_TYPE_ID=null.
		return MessageFormat.format(sql, String.valueOf(PRO_TYPE_ID));
	}

	public static String existsByIdentity(Integer PRO_TYPE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(PRO_TYPE_ID)); 
	}

	public static String deleteByIdentity(Integer PRO_TYPE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(PRO_TYPE_ID));
	}

	/**
	 * The caller supplies the whole SET clause, which fills slot {1}, while the id fills {0}. For
	 * example, (7, "STATUS=0") gives update t_sys_product_line set STATUS=0 where PRO_TYPE_ID=7.
	 */
	public static String updateByIdentity(Integer PRO_TYPE_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(PRO_TYPE_ID), updateParam);
	}

	/**
	 * Both arguments are inserted verbatim. fileds is a comma-separated column list such as
	 * allFields, and values must already hold matching SQL literals in the same order.
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}

	private Integer proTypeId;
	public Integer getProTypeId(){
		return proTypeId;
	}
	public void setProTypeId(Integer proTypeId){
		this.proTypeId = proTypeId;
	}
	
	/**
	 * proType starts as an empty string, while the Integer and Timestamp properties start as null.
	 */
	private String proType = "";
	public String getProType(){
		return this.proType;
	}
	public void setProType(String proType){
		this.proType = proType;
	}
	
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime){
		this.createTime = createTime;
	}
	
	private Integer status;
	public Integer getStatus(){
		return this.status;
	}
	public void setStatus(Integer status){
		this.status = status;
	}
	
	private java.sql.Timestamp deleteTime;
	public java.sql.Timestamp getDeleteTime(){
		return this.deleteTime;
	}
	public void setDeleteTime(java.sql.Timestamp deleteTime){
		this.deleteTime = deleteTime;
	}

	/**
	 * Column-name constants keyed by property name, so update or insert fragments can use
	 * fields.status instead of the literal STATUS.
	 */
	public static class fields{
		public static String proTypeId = "PRO_TYPE_ID";
		public static String proType = "PRO_TYPE";
		public static String createTime = "CREATE_TIME";
		public static String status = "STATUS";
		public static String deleteTime = "DELETE_TIME";
	}
}
