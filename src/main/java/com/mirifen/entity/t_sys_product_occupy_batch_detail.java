/*
 * Maps one row of t_sys_product_occupy_batch_detail to a serializable bean and builds SQL strings
 * for that table keyed by the text column OCCUPY_BATCH_DETAIL_ID. Each static builder fills a
 * MessageFormat template: the key goes into a quoted slot, and update and insert also take
 * caller-made fragments. The bean's six properties mirror allFields, and the nested fields class
 * repeats those column names as separate constants.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_occupy_batch_detail implements Serializable{

	public static String allFields = "OCCUPY_BATCH_DETAIL_ID,PRODUCTION_DATE,PRO_COUNT,CREATE_TIME,OCCUPY_BATCH_ID,UPDATE_PERSON";
	public static String primaryKey = "OCCUPY_BATCH_DETAIL_ID";
	public static String tableName = "t_sys_product_occupy_batch_detail";

	/**
	 * Each '' in these patterns is emitted as one quote, so an id d1 yields where
	 * OCCUPY_BATCH_DETAIL_ID='d1'.
	 */
	private static String sqlExists = "select 1 from t_sys_product_occupy_batch_detail where OCCUPY_BATCH_DETAIL_ID=''{0}''";
	private static String sql = "select * from t_sys_product_occupy_batch_detail where OCCUPY_BATCH_DETAIL_ID=''{0}''";
	private static String updateSql = "update t_sys_product_occupy_batch_detail set {1} where OCCUPY_BATCH_DETAIL_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_product_occupy_batch_detail where OCCUPY_BATCH_DETAIL_ID=''{0}''";
	private static String instertSql = "insert into t_sys_product_occupy_batch_detail ({0}) values({1});";

	public static String queryByIdentity(String OCCUPY_BATCH_DETAIL_ID){
		// String.valueOf leaves a String id unchanged and turns null into the text null, which is
		// then quoted.
		return MessageFormat.format(sql, String.valueOf(OCCUPY_BATCH_DETAIL_ID));
	}

	public static String existsByIdentity(String OCCUPY_BATCH_DETAIL_ID){
		return MessageFormat.format(sqlExists, String.valueOf(OCCUPY_BATCH_DETAIL_ID)); 
	}

	public static String deleteByIdentity(String OCCUPY_BATCH_DETAIL_ID){
		return MessageFormat.format(deleteSql, String.valueOf(OCCUPY_BATCH_DETAIL_ID));
	}

	/**
	 * {0} is the quoted id and {1} the full SET clause. For example, ("d1", "PRO_COUNT=2") gives
	 * update t_sys_product_occupy_batch_detail set PRO_COUNT=2 where OCCUPY_BATCH_DETAIL_ID='d1'.
	 */
	public static String updateByIdentity(String OCCUPY_BATCH_DETAIL_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(OCCUPY_BATCH_DETAIL_ID), updateParam);
	}

	/**
	 * The column list and value list are pasted in unchanged and must line up one to one.
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}

	private String occupyBatchDetailId = "";
	public String getOccupyBatchDetailId(){
		return this.occupyBatchDetailId;
	}
	public void setOccupyBatchDetailId(String occupyBatchDetailId){
		this.occupyBatchDetailId = occupyBatchDetailId;
	}
	
	/**
	 * productionDate uses java.util.Date, while createTime uses java.sql.Timestamp, so the two
	 * date properties are not interchangeable types.
	 */
	private java.util.Date productionDate;
	public java.util.Date getProductionDate(){
		return this.productionDate;
	}
	public void setProductionDate(java.util.Date productionDate){
		this.productionDate = productionDate;
	}
	
	private Integer proCount;
	public Integer getProCount(){
		return this.proCount;
	}
	public void setProCount(Integer proCount){
		this.proCount = proCount;
	}
	
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime){
		this.createTime = createTime;
	}
	
	/**
	 * This property holds a value of column OCCUPY_BATCH_ID, the same column name that keys
	 * t_sys_product_occupy_batch.
	 */
	private String occupyBatchId = "";
	public String getOccupyBatchId(){
		return this.occupyBatchId;
	}
	public void setOccupyBatchId(String occupyBatchId){
		this.occupyBatchId = occupyBatchId;
	}
	
	private String updatePerson = "";
	public String getUpdatePerson(){
		return this.updatePerson;
	}
	public void setUpdatePerson(String updatePerson){
		this.updatePerson = updatePerson;
	}

	/**
	 * Column names for building update or insert fragments by property name.
	 */
	public static class fields{
		public static String occupyBatchDetailId = "OCCUPY_BATCH_DETAIL_ID";
		public static String productionDate = "PRODUCTION_DATE";
		public static String proCount = "PRO_COUNT";
		public static String createTime = "CREATE_TIME";
		public static String occupyBatchId = "OCCUPY_BATCH_ID";
		public static String updatePerson = "UPDATE_PERSON";
	}
}
