/*
 * Holds one row of the table linking province, city and area ids to a DC id and a deliver id, and
 * builds SQL text for that table keyed on ID. The static helpers fill MessageFormat templates and
 * return the strings for the caller to run. The nested fields class gives column names for writing
 * update and insert fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 地址分公司对象实体
 */

public class t_mall_area_dc implements Serializable {
	
	public static String allFields = 
		"ID,PROVINCE_ID,CITY_ID,AREA_ID,DC_ID,DELIVER_ID,CHANNEL_ID";//返回所有字段
	
	/**
	 * The exists template reads this value once, when the class initialises, so it must keep its
	 * place above that template.
	 */
	public static String primaryKey = "ID";//主键
	public static String tableName = "t_mall_area_dc";//表名
	
	//==================================================================================
	//sql 
	//==================================================================================
	private static String sqlExists = "select 1 from t_mall_area_dc where " + primaryKey + "={0}";//是否存在
	private static String sql = "select * from t_mall_area_dc where ID={0}";//查询sql
	private static String updateSql = "update t_mall_area_dc set {1} where ID={0}";//更新sql
	private static String deleteSql = "delete from t_mall_area_dc where ID={0}";//删除sql
	private static String instertSql = "insert into t_mall_area_dc ({0}) values({1});";//插入sql
	
	//==================================================================================
	//标准操作
	//==================================================================================
	public static String queryByIdentity(Integer ID){
		// String.valueOf keeps MessageFormat from applying number formatting, so an id of 2048
		// stays 2048 in the WHERE clause; a null id gives ID=null.
		return MessageFormat.format(sql, String.valueOf(ID));
	}
	public static String existsByIdentity(Integer ID){
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}
	public static String deleteByIdentity(Integer ID){
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}
	public static String updateByIdentity(Integer ID,String updateParam){
		// The SET fragment is inserted word for word. For example, (9, "DELIVER_ID=4") gives
		// update t_mall_area_dc set DELIVER_ID=4 where ID=9.
		return MessageFormat.format(updateSql, String.valueOf(ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql, fileds,values);
	}
	
	
	
	//id
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}	
	
	//province_id
	private Integer provinceId;

	public Integer getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Integer provinceId) {
		this.provinceId = provinceId;
	}	
	
	//city_id
	private Integer cityId;

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}	
	
	//area_id
	private Integer areaId;

	public Integer getAreaId() {
		return areaId;
	}

	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}	
	
	//门店ID
	private String dcId = "";

	/**
	 * dcId is text and starts as "", while the other ids are Integer and start as null, so insert
	 * values for DC_ID need quoting and the others do not.
	 */
	public String getDcId() {
		return this.dcId;
	}

	public void setDcId(String dcId) {
		this.dcId = dcId;
	}	
	
	//配送公司ID
	private Integer deliverId;

	public Integer getDeliverId() {
		return deliverId;
	}

	public void setDeliverId(Integer deliverId) {
		this.deliverId = deliverId;
	}	
	
	//==================================================================================
	//字段枚举
	//==================================================================================
	public static class fields{
		
		public static String id = "ID";	
		public static String provinceId = "PROVINCE_ID";	
		public static String cityId = "CITY_ID";	
		public static String areaId = "AREA_ID";	
		public static String dcId = "DC_ID";	
		public static String deliverId = "DELIVER_ID";	
	
	}
	
}
