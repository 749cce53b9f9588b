/*
 * Holds one row of a cache record table, with a cache key, a type and create and expire
 * timestamps. It also builds SQL text for that table keyed on ID. The static helpers fill
 * MessageFormat templates and return strings for the caller to run. The nested fields class names
 * the five columns for building update and insert fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_cache implements Serializable {
	
	/**
	 * This lists the five columns in table order and must stay in step with the nested fields
	 * class.
	 */
	public static String allFields = 
		"ID,CACHE_ID,CREATE_TIME,EXPIRE_TIME,TYPE";//返回所有字段
	
	public static String primaryKey = "ID";//主键
	public static String tableName = "t_mall_cache";//表名
	
	//==================================================================================
	//sql 
	//==================================================================================
	private static String sqlExists = "select 1 from t_mall_cache where " + primaryKey + "={0}";//是否存在
	private static String sql = "select * from t_mall_cache where ID={0}";//查询sql
	private static String updateSql = "update t_mall_cache set {1} where ID={0}";//更新sql
	private static String deleteSql = "delete from t_mall_cache where ID={0}";//删除sql
	private static String instertSql = "insert into t_mall_cache ({0}) values({1});";//插入sql
	
	//==================================================================================
	//标准操作
	//==================================================================================
	public static String queryByIdentity(Integer ID){
		// String.valueOf stops MessageFormat from grouping digits, so 4096 stays 4096 in the WHERE
		// clause; a null id becomes the text null.
		return MessageFormat.format(sql, String.valueOf(ID));
	}
	public static String existsByIdentity(Integer ID){
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}
	public static String deleteByIdentity(Integer ID){
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}
	public static String updateByIdentity(Integer ID,String updateParam){
		// The SET fragment is inserted unchanged. For example, (2, "TYPE=1") gives update
		// t_mall_cache set TYPE=1 where ID=2.
		return MessageFormat.format(updateSql, String.valueOf(ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql, fileds,values);
	}
	
	
	
	//ID
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}	
	
	//缓存唯一ID
	private String cacheId = "";

	/**
	 * cacheId is a separate text column starting as "", while the numeric id starts as null, so
	 * the two are not interchangeable in the identity helpers, which take the Integer id only.
	 */
	public String getCacheId() {
		return this.cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}	
	
	//创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}	
	
	//过期时间
	private java.sql.Timestamp expireTime;

	/**
	 * Starts as null, like createTime, until a value is set or loaded.
	 */
	public java.sql.Timestamp getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(java.sql.Timestamp expireTime) {
		this.expireTime = expireTime;
	}	
	
	//缓存类型
	private Integer type;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}	
	
	//==================================================================================
	//字段枚举
	//==================================================================================
	public static class fields{
		
		public static String id = "ID";	
		public static String cacheId = "CACHE_ID";	
		public static String createTime = "CREATE_TIME";	
		public static String expireTime = "EXPIRE_TIME";	
		public static String type = "TYPE";	
	
	}
	
}
