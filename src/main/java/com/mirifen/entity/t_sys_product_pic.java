/*
 * Maps one row of t_sys_product_pic to a serializable bean and builds SQL strings for that table
 * keyed by the text column PIC_ID. The static methods only format MessageFormat templates: the key
 * fills a quoted slot, and update and insert also take ready-made fragments. The eight bean
 * properties mirror allFields, and the nested fields class exposes each column name as a constant.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_pic implements Serializable{

	public static String allFields = "PIC_ID,PRO_ID,PIC_NAME,PIC_ADDR,EXP_NAME,PIC_TYPE,CREATE_TIME,SORT";
	public static String primaryKey = "PIC_ID";
	public static String tableName = "t_sys_product_pic";

	/**
	 * Each '' pair becomes one quote, so the key is quoted: PIC_ID='p2'.
	 */
	private static String sqlExists = "select 1 from t_sys_product_pic where PIC_ID=''{0}''";
	private static String sql = "select * from t_sys_product_pic where PIC_ID=''{0}''";
	private static String updateSql = "update t_sys_product_pic set {1} where PIC_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_product_pic where PIC_ID=''{0}''";
	private static String instertSql = "insert into t_sys_product_pic ({0}) values({1});";

	public static String queryByIdentity(String PIC_ID){
		// String.valueOf keeps a String id as is and renders null as the text null.
		return MessageFormat.format(sql, String.valueOf(PIC_ID));
	}

	public static String existsByIdentity(String PIC_ID){
		return MessageFormat.format(sqlExists, String.valueOf(PIC_ID)); 
	}

	public static String deleteByIdentity(String PIC_ID){
		return MessageFormat.format(deleteSql, String.valueOf(PIC_ID));
	}

	/**
	 * updateParam supplies the SET clause verbatim, for example SORT=1. The id fills the quoted
	 * {0}.
	 */
	public static String updateByIdentity(String PIC_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(PIC_ID), updateParam);
	}

	/**
	 * Columns and values must match in count and order. Example: "PIC_ID,SORT" with "'p2',1" gives
	 * insert into t_sys_product_pic (PIC_ID,SORT) values('p2',1);
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}

	private String picId = "";
	public String getPicId(){
		return this.picId;
	}
	public void setPicId(String picId){
		this.picId = picId;
	}
	
	private String proId = "";
	public String getProId(){
		return this.proId;
	}
	public void setProId(String proId){
		this.proId = proId;
	}
	
	private String picName = "";
	public String getPicName(){
		return this.picName;
	}
	public void setPicName(String picName){
		this.picName = picName;
	}
	
	private String picAddr = "";
	public String getPicAddr(){
		return this.picAddr;
	}
	public void setPicAddr(String picAddr){
		this.picAddr = picAddr;
	}
	
	private String expName = "";
	public String getExpName(){
		return this.expName;
	}
	public void setExpName(String expName){
		this.expName = expName;
	}
	
	private Integer picType;
	public Integer getPicType(){
		return this.picType;
	}
	public void setPicType(Integer picType){
		this.picType = picType;
	}
	
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime){
		this.createTime = createTime;
	}
	
	/**
	 * sort is an Integer and is null until set, while the text properties start empty.
	 */
	private Integer sort;
	public Integer getSort(){
		return this.sort;
	}
	public void setSort(Integer sort){
		this.sort = sort;
	}

	public static class fields{
		public static String picId = "PIC_ID";
		public static String proId = "PRO_ID";
		public static String picName = "PIC_NAME";
		public static String picAddr = "PIC_ADDR";
		public static String expName = "EXP_NAME";
		public static String picType = "PIC_TYPE";
		public static String createTime = "CREATE_TIME";
		public static String sort = "SORT";
	}
}
