/*
 * Maps one row of t_sys_product_offline to a serializable bean with three string properties and
 * builds SQL strings keyed by the text column OFFLINE_ID. Each static method fills a MessageFormat
 * template and returns the statement for the caller to run. The nested fields class lists the same
 * three column names as allFields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_offline implements Serializable{

	public static String allFields = "OFFLINE_ID,PRO_ID,OFFLINE_DATE";
	public static String primaryKey = "OFFLINE_ID";
	public static String tableName = "t_sys_product_offline";

	/**
	 * The doubled quotes print as single quotes, so the key is matched as a string:
	 * OFFLINE_ID='o5'.
	 */
	private static String sqlExists = "select 1 from t_sys_product_offline where OFFLINE_ID=''{0}''";
	private static String sql = "select * from t_sys_product_offline where OFFLINE_ID=''{0}''";
	private static String updateSql = "update t_sys_product_offline set {1} where OFFLINE_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_product_offline where OFFLINE_ID=''{0}''";
	private static String instertSql = "insert into t_sys_product_offline ({0}) values({1});";

	public static String queryByIdentity(String OFFLINE_ID){
		// A null id becomes the quoted text null.
		return MessageFormat.format(sql, String.valueOf(OFFLINE_ID));
	}

	public static String existsByIdentity(String OFFLINE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(OFFLINE_ID)); 
	}

	public static String deleteByIdentity(String OFFLINE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(OFFLINE_ID));
	}

	/**
	 * ("o5", "OFFLINE_DATE='x'") gives update t_sys_product_offline set OFFLINE_DATE='x' where
	 * OFFLINE_ID='o5'.
	 */
	public static String updateByIdentity(String OFFLINE_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(OFFLINE_ID), updateParam);
	}

	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}

	private String offlineId = "";
	public String getOfflineId(){
		return this.offlineId;
	}
	public void setOfflineId(String offlineId){
		this.offlineId = offlineId;
	}
	
	private String proId = "";
	public String getProId(){
		return this.proId;
	}
	public void setProId(String proId){
		this.proId = proId;
	}
	
	/**
	 * The offline date is stored as text and defaults to an empty string.
	 */
	private String offlineDate = "";
	public String getOfflineDate(){
		return this.offlineDate;
	}
	public void setOfflineDate(String offlineDate){
		this.offlineDate = offlineDate;
	}

	public static class fields{
		public static String offlineId = "OFFLINE_ID";
		public static String proId = "PRO_ID";
		public static String offlineDate = "OFFLINE_DATE";
	}
}
