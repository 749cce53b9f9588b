/*
 * Builds SQL text for t_sys_area, keyed by the integer column AREA_ID, and holds one area row as a
 * bean. Builders render the key with String.valueOf and place it unquoted into a MessageFormat
 * template. The fields class names the columns for the SET and insert fragments that callers
 * build.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 地区表
 */
public class t_sys_area implements Serializable {
	public static String allFields = "AREA_ID,AREA_NAME,CITY_ID,STATUS,ORDINARY_STATUS";
	
	public static String primaryKey = "AREA_ID";
	
	public static String tableName = "t_sys_area";
	
	/**
	 * The key is not quoted here, unlike the string-keyed tables, because AREA_ID is numeric.
	 */
	private static String sqlExists = "select 1 from t_sys_area where AREA_ID={0}";
	
	private static String sql = "select * from t_sys_area where AREA_ID={0}";
	
	private static String updateSql = "update t_sys_area set {1} where AREA_ID={0}";
	
	private static String deleteSql = "delete from t_sys_area where AREA_ID={0}";
	
	private static String instertSql = "insert into t_sys_area ({0}) values({1});";
	
	public static String queryByIdentity(Integer AREA_ID){
		// Converting to a String first stops MessageFormat from applying locale number grouping,
		// which would turn 1234567 into 1,234,567. A null key becomes AREA_ID=null, which SQL
		// matches to no row.
		return MessageFormat.format(sql,new Object[] {String.valueOf(AREA_ID)});
	}
	
	public static String existsByIdentity(Integer AREA_ID){
		return MessageFormat.format(sqlExists,new Object[] {String.valueOf(AREA_ID)});
	}
	
	public static String deleteByIdentity(Integer AREA_ID){
		return MessageFormat.format(deleteSql,new Object[] {String.valueOf(AREA_ID)});
	}
	
	public static String updateByIdentity(Integer AREA_ID,String updateParam){
		// Example: updateByIdentity(5, "STATUS=1") yields update t_sys_area set STATUS=1 where
		// AREA_ID=5.
		return MessageFormat.format(updateSql,new Object[] {String.valueOf(AREA_ID),updateParam});
	}
	
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,new Object[] {fileds,values});
	}
	public Integer getAreaId() {
		return areaId;
	}
	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}
	public static class fields {
		public static String areaId = "AREA_ID";
		public static String areaName = "AREA_NAME";
		public static String cityId = "CITY_ID";
		public static String status = "STATUS";
		public static String ordinaryStatus = "ORDINARY_STATUS";
	};	
	private Integer areaId;
	private java.lang.String areaName = "";  
	public java.lang.String getAreaName() {
			return areaName;
	}
	public void setAreaName(java.lang.String areaName) {
			this.areaName = areaName;
	}
	/**
	 * CITY_ID and STATUS are boxed Integers that read as null until set, while AREA_NAME starts as
	 * "".
	 */
	private java.lang.Integer cityId;  
	public java.lang.Integer getCityId() {
			return cityId;
	}
	public void setCityId(java.lang.Integer cityId) {
			this.cityId = cityId;
	}
	private java.lang.Integer status;  
	public java.lang.Integer getStatus() {
			return status;
	}
	public void setStatus(java.lang.Integer status) {
			this.status = status;
	}
}
