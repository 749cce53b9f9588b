/*
 * Builds SQL statements for one row of t_mall_deliver_config_detail, keyed by a string
 * DELIVER_CONFIG_DETAIL_ID, and holds a row as a serializable bean. The row also stores a
 * DELIVER_CONFIG_CLASS_ID value, which has the same column name as the key of
 * t_mall_deliver_config_class. The key is quoted in the patterns, and update and insert fragments
 * go in verbatim.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_deliver_config_detail implements Serializable
{
	public static String allFields = "DELIVER_CONFIG_DETAIL_ID,DELIVER_CONFIG_CLASS_ID,DELIVER_TIMES,DELIVER_DATE";
	public static String primaryKey = "DELIVER_CONFIG_DETAIL_ID";
	public static String tableName = "t_mall_deliver_config_detail";

	/**
	 * Each doubled quote in the pattern renders as one quote, so the key x1 appears as
	 * DELIVER_CONFIG_DETAIL_ID='x1'.
	 */
	private static String sqlExists="select 1 from t_mall_deliver_config_detail where DELIVER_CONFIG_DETAIL_ID=''{0}''";
	private static String sql="select * from t_mall_deliver_config_detail where DELIVER_CONFIG_DETAIL_ID=''{0}''";
	private static String updateSql="update t_mall_deliver_config_detail set {1} where DELIVER_CONFIG_DETAIL_ID=''{0}''";
	private static String deleteSql="delete from t_mall_deliver_config_detail where DELIVER_CONFIG_DETAIL_ID=''{0}''";
	private static String instertSql="insert into t_mall_deliver_config_detail ({0}) values({1});";
	
	
	/**
	 * The key is placed inside the quotes as given. A null key becomes the text null through
	 * String.valueOf, giving ='null'.
	 */
	public static String queryByIdentity(String DELIVER_CONFIG_DETAIL_ID) {
		
		return MessageFormat.format(sql, String.valueOf(DELIVER_CONFIG_DETAIL_ID));
	}	
	
	public static String existsByIdentity(String DELIVER_CONFIG_DETAIL_ID) {

		return MessageFormat.format(sqlExists, String.valueOf(DELIVER_CONFIG_DETAIL_ID));
	}
		
	public static String deleteByIdentity(String DELIVER_CONFIG_DETAIL_ID) {

		return MessageFormat.format(deleteSql, String.valueOf(DELIVER_CONFIG_DETAIL_ID));
	}

	/**
	 * updateParam fills the SET clause without any change, so callers write it as SQL, for example
	 * DELIVER_TIMES=2.
	 */
	public static String updateByIdentity(String DELIVER_CONFIG_DETAIL_ID,String updateParam) {
		
		return MessageFormat.format(updateSql, String.valueOf(DELIVER_CONFIG_DETAIL_ID),updateParam);
	}
	
	/**
	 * The column list and value list are inserted in order and must correspond. The statement ends
	 * with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values) {		

		return MessageFormat.format(instertSql, fileds,values);
	}

	public static class fields{
		public static String deliverConfigDetailId="DELIVER_CONFIG_DETAIL_ID";
		public static String deliverConfigClassId="DELIVER_CONFIG_CLASS_ID";
		public static String deliverTimes="DELIVER_TIMES";
		public static String deliverDate="DELIVER_DATE";

	}
	
	
	private String deliverConfigDetailId="";
 	
	public String getDeliverConfigDetailId(){
		return this.deliverConfigDetailId;
	}
	
	public void setDeliverConfigDetailId(String deliverConfigDetailId){
		this.deliverConfigDetailId = deliverConfigDetailId;
	}
	
	private String deliverConfigClassId="";
 	
	public String getDeliverConfigClassId(){
		return this.deliverConfigClassId;
	}
	
	public void setDeliverConfigClassId(String deliverConfigClassId){
		this.deliverConfigClassId = deliverConfigClassId;
	}
	
	/**
	 * deliverTimes and deliverDate have no defaults and read as null until set, while both string
	 * ids start empty.
	 */
	private Integer deliverTimes;
 	
	public Integer getDeliverTimes(){
		return this.deliverTimes;
	}
	
	public void setDeliverTimes(Integer deliverTimes){
		this.deliverTimes = deliverTimes;
	}
	
	private Timestamp deliverDate;
 	
	public Timestamp getDeliverDate(){
		return this.deliverDate;
	}
	
	public void setDeliverDate(Timestamp deliverDate){
		this.deliverDate = deliverDate;
	}
	
	
	
}
