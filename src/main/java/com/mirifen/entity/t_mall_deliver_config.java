/*
 * Builds SQL statements for one row of t_mall_deliver_config, keyed by an Integer
 * DELIVER_CONFIG_ID, and holds a row as a serializable bean. The bean has two Timestamp times, an
 * Integer day count and a creation Timestamp. The key goes into the patterns unquoted, and update
 * and insert fragments go in verbatim. The fields class gives the column names for writing those
 * fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_deliver_config implements Serializable
{
	public static String allFields = "DELIVER_CONFIG_ID,DELIVER_TIME1,DELIVER_TIME2,DELAY_DAYS,CREATE_TIME";
	public static String primaryKey = "DELIVER_CONFIG_ID";
	public static String tableName = "t_mall_deliver_config";

	/**
	 * The key is not quoted, so the rendered text is valid only for numeric input, for example
	 * DELIVER_CONFIG_ID=5.
	 */
	private static String sqlExists="select 1 from t_mall_deliver_config where DELIVER_CONFIG_ID={0}";
	private static String sql="select * from t_mall_deliver_config where DELIVER_CONFIG_ID={0}";
	private static String updateSql="update t_mall_deliver_config set {1} where DELIVER_CONFIG_ID={0}";
	private static String deleteSql="delete from t_mall_deliver_config where DELIVER_CONFIG_ID={0}";
	private static String instertSql="insert into t_mall_deliver_config ({0}) values({1});";
	
	
	/**
	 * Passing String.valueOf instead of the Integer stops MessageFormat from inserting grouping
	 * separators, so 2048 stays 2048. A null key becomes the text null.
	 */
	public static String queryByIdentity(Integer DELIVER_CONFIG_ID) {
		
		return MessageFormat.format(sql, String.valueOf(DELIVER_CONFIG_ID));
	}	
	
	public static String existsByIdentity(Integer DELIVER_CONFIG_ID) {

		return MessageFormat.format(sqlExists, String.valueOf(DELIVER_CONFIG_ID));
	}
		
	public static String deleteByIdentity(Integer DELIVER_CONFIG_ID) {

		return MessageFormat.format(deleteSql, String.valueOf(DELIVER_CONFIG_ID));
	}

	/**
	 * updateParam fills the SET clause exactly as given, so Timestamp values in it must already be
	 * quoted SQL literals.
	 */
	public static String updateByIdentity(Integer DELIVER_CONFIG_ID,String updateParam) {
		
		return MessageFormat.format(updateSql, String.valueOf(DELIVER_CONFIG_ID),updateParam);
	}
	
	/**
	 * Column and value lists are placed as given and must correspond by position. The statement
	 * ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values) {		

		return MessageFormat.format(instertSql, fileds,values);
	}

	public static class fields{
		public static String deliverConfigId="DELIVER_CONFIG_ID";
		public static String deliverTime1="DELIVER_TIME1";
		public static String deliverTime2="DELIVER_TIME2";
		public static String delayDays="DELAY_DAYS";
		public static String createTime="CREATE_TIME";

	}
	

	/**
	 * None of the properties has a default, so each reads as null until it is set.
	 */
	private Integer deliverConfigId;
 	
	public Integer getDeliverConfigId(){
		return this.deliverConfigId;
	}
	
	public void setDeliverConfigId(Integer deliverConfigId){
		this.deliverConfigId = deliverConfigId;
	}
	
	private Timestamp deliverTime1;
 	
	public Timestamp getDeliverTime1(){
		return this.deliverTime1;
	}
	
	public void setDeliverTime1(Timestamp deliverTime1){
		this.deliverTime1 = deliverTime1;
	}
	
	private Timestamp deliverTime2;
 	
	public Timestamp getDeliverTime2(){
		return this.deliverTime2;
	}
	
	public void setDeliverTime2(Timestamp deliverTime2){
		this.deliverTime2 = deliverTime2;
	}
	
	private Integer delayDays;
 	
	public Integer getDelayDays(){
		return this.delayDays;
	}
	
	public void setDelayDays(Integer delayDays){
		this.delayDays = delayDays;
	}
	
	private Timestamp createTime;
 	
	public Timestamp getCreateTime(){
		return this.createTime;
	}
	
	public void setCreateTime(Timestamp createTime){
		this.createTime = createTime;
	}
	
	
	
}
