/*
 * Maps one row of t_sys_product_occupy_sum to a serializable bean and builds SQL strings for that
 * table keyed by the text column OCCUPY_SUM_ID. The static helpers format MessageFormat templates
 * and return the text, and the caller executes it. The seven bean properties follow the columns
 * listed in allFields, and the nested fields class gives each column name its own constant.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_occupy_sum implements Serializable{

	public static String allFields = "OCCUPY_SUM_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,UPDATE_TIME,KW_ID,OCCUPY_TYPE";
	public static String primaryKey = "OCCUPY_SUM_ID";
	public static String tableName = "t_sys_product_occupy_sum";

	/**
	 * MessageFormat turns each '' pair into a literal quote, leaving the key quoted, as in
	 * OCCUPY_SUM_ID='s3'.
	 */
	private static String sqlExists = "select 1 from t_sys_product_occupy_sum where OCCUPY_SUM_ID=''{0}''";
	private static String sql = "select * from t_sys_product_occupy_sum where OCCUPY_SUM_ID=''{0}''";
	private static String updateSql = "update t_sys_product_occupy_sum set {1} where OCCUPY_SUM_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_product_occupy_sum where OCCUPY_SUM_ID=''{0}''";
	private static String instertSql = "insert into t_sys_product_occupy_sum ({0}) values({1});";

	public static String queryByIdentity(String OCCUPY_SUM_ID){
		// A null id is formatted as the text null, giving OCCUPY_SUM_ID='null'.
		return MessageFormat.format(sql, String.valueOf(OCCUPY_SUM_ID));
	}

	public static String existsByIdentity(String OCCUPY_SUM_ID){
		return MessageFormat.format(sqlExists, String.valueOf(OCCUPY_SUM_ID)); 
	}

	public static String deleteByIdentity(String OCCUPY_SUM_ID){
		return MessageFormat.format(deleteSql, String.valueOf(OCCUPY_SUM_ID));
	}

	/**
	 * updateParam must be a complete SET clause such as PRO_COUNT=10,KW_ID='k1'. It is copied
	 * verbatim into {1}.
	 */
	public static String updateByIdentity(String OCCUPY_SUM_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(OCCUPY_SUM_ID), updateParam);
	}

	/**
	 * The field list and value list are inserted as given, and string values need their own
	 * quotes.
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}

	private String occupySumId = "";
	public String getOccupySumId(){
		return this.occupySumId;
	}
	public void setOccupySumId(String occupySumId){
		this.occupySumId = occupySumId;
	}
	
	private String proId = "";
	public String getProId(){
		return this.proId;
	}
	public void setProId(String proId){
		this.proId = proId;
	}
	
	private String occupyDate = "";
	public String getOccupyDate(){
		return this.occupyDate;
	}
	public void setOccupyDate(String occupyDate){
		this.occupyDate = occupyDate;
	}
	
	/**
	 * proCount and occupyType are Integer objects that stay null until set, while the string
	 * properties begin empty.
	 */
	private Integer proCount;
	public Integer getProCount(){
		return this.proCount;
	}
	public void setProCount(Integer proCount){
		this.proCount = proCount;
	}
	
	/**
	 * This table records an update time where the row tables above record a create time.
	 */
	private java.sql.Timestamp updateTime;
	public java.sql.Timestamp getUpdateTime(){
		return this.updateTime;
	}
	public void setUpdateTime(java.sql.Timestamp updateTime){
		this.updateTime = updateTime;
	}
	
	private String kwId = "";
	public String getKwId(){
		return this.kwId;
	}
	public void setKwId(String kwId){
		this.kwId = kwId;
	}
	
	private Integer occupyType;
	public Integer getOccupyType(){
		return this.occupyType;
	}
	public void setOccupyType(Integer occupyType){
		this.occupyType = occupyType;
	}

	public static class fields{
		public static String occupySumId = "OCCUPY_SUM_ID";
		public static String proId = "PRO_ID";
		public static String occupyDate = "OCCUPY_DATE";
		public static String proCount = "PRO_COUNT";
		public static String updateTime = "UPDATE_TIME";
		public static String kwId = "KW_ID";
		public static String occupyType = "OCCUPY_TYPE";
	}
}
