/*
 * Builds SQL statements for one row of t_mall_deliver_config_class, keyed by a string
 * DELIVER_CONFIG_CLASS_ID, and holds a row as a serializable bean. The key is placed between
 * single quotes in the patterns, while update and insert fragments are inserted verbatim. The
 * String properties start empty, and the Integer and Timestamp properties start null. The fields
 * class provides the column names for composing fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_deliver_config_class implements Serializable
{
	public static String allFields = "DELIVER_CONFIG_CLASS_ID,BUY_TYPE,BUY_ID,STATUS,CREATE_USER_ID,CREATE_TIME";
	public static String primaryKey = "DELIVER_CONFIG_CLASS_ID";
	public static String tableName = "t_mall_deliver_config_class";

	/**
	 * The doubled quotes render as single quotes around the key, so abc gives
	 * DELIVER_CONFIG_CLASS_ID='abc'.
	 */
	private static String sqlExists="select 1 from t_mall_deliver_config_class where DELIVER_CONFIG_CLASS_ID=''{0}''";
	private static String sql="select * from t_mall_deliver_config_class where DELIVER_CONFIG_CLASS_ID=''{0}''";
	private static String updateSql="update t_mall_deliver_config_class set {1} where DELIVER_CONFIG_CLASS_ID=''{0}''";
	private static String deleteSql="delete from t_mall_deliver_config_class where DELIVER_CONFIG_CLASS_ID=''{0}''";
	private static String instertSql="insert into t_mall_deliver_config_class ({0}) values({1});";
	
	
	/**
	 * The key goes into the quotes as given. String.valueOf only changes a null key, turning it
	 * into the text null and giving ='null'.
	 */
	public static String queryByIdentity(String DELIVER_CONFIG_CLASS_ID) {
		
		return MessageFormat.format(sql, String.valueOf(DELIVER_CONFIG_CLASS_ID));
	}	
	
	public static String existsByIdentity(String DELIVER_CONFIG_CLASS_ID) {

		return MessageFormat.format(sqlExists, String.valueOf(DELIVER_CONFIG_CLASS_ID));
	}
		
	public static String deleteByIdentity(String DELIVER_CONFIG_CLASS_ID) {

		return MessageFormat.format(deleteSql, String.valueOf(DELIVER_CONFIG_CLASS_ID));
	}

	/**
	 * updateParam is inserted unchanged into the SET clause, for example STATUS=1,BUY_TYPE=2.
	 */
	public static String updateByIdentity(String DELIVER_CONFIG_CLASS_ID,String updateParam) {
		
		return MessageFormat.format(updateSql, String.valueOf(DELIVER_CONFIG_CLASS_ID),updateParam);
	}
	
	/**
	 * The column and value lists are inserted as given and must match position by position. The
	 * statement ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values) {		

		return MessageFormat.format(instertSql, fileds,values);
	}

	public static class fields{
		public static String deliverConfigClassId="DELIVER_CONFIG_CLASS_ID";
		public static String buyType="BUY_TYPE";
		public static String buyId="BUY_ID";
		public static String status="STATUS";
		public static String createUserId="CREATE_USER_ID";
		public static String createTime="CREATE_TIME";

	}
	
	
	private String deliverConfigClassId="";
 	
	public String getDeliverConfigClassId(){
		return this.deliverConfigClassId;
	}
	
	public void setDeliverConfigClassId(String deliverConfigClassId){
		this.deliverConfigClassId = deliverConfigClassId;
	}
	
	/**
	 * buyType and status are Integer, so they stay null rather than 0 until set.
	 */
	private Integer buyType;
 	
	public Integer getBuyType(){
		return this.buyType;
	}
	
	public void setBuyType(Integer buyType){
		this.buyType = buyType;
	}
	
	private String buyId="";
 	
	public String getBuyId(){
		return this.buyId;
	}
	
	public void setBuyId(String buyId){
		this.buyId = buyId;
	}
	
	private Integer status;
 	
	public Integer getStatus(){
		return this.status;
	}
	
	public void setStatus(Integer status){
		this.status = status;
	}
	
	private String createUserId="";
 	
	public String getCreateUserId(){
		return this.createUserId;
	}
	
	public void setCreateUserId(String createUserId){
		this.createUserId = createUserId;
	}
	
	private Timestamp createTime;
 	
	public Timestamp getCreateTime(){
		return this.createTime;
	}
	
	public void setCreateTime(Timestamp createTime){
		this.createTime = createTime;
	}
	
	
	
}
