/*
 * Describes one row of t_mall_active_pv, keyed by the integer ID. Static builders produce select,
 * existence, delete and update statements by writing the ID unquoted into MessageFormat patterns,
 * and an insert statement from caller-built column and value lists. The builders only return
 * strings, and nothing in the class holds shared state. Instances carry a row's sixteen values
 * through getters and setters.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active_pv implements Serializable {

	/**
	 * Sixteen column names, in the same order as the fields class and the property declarations
	 * below.
	 */
	public static String allFields = "ID,PAGE,BIND_CODE,SOURCCE,CUSTOMER_ID,CREATE_TIME,LEVEL,TYPE,IP,CITY_ID,CITY_NAME,REFERRER,VERSION_DETAIL_ID,RELEASE_SYSTEM_ID,URL,SUB_BIND_CODE";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_active_pv";
	/**
	 * Returns a row holding 1 when the ID exists and no row otherwise, so callers can test for
	 * presence without reading any columns.
	 */
	private static String sqlExists = "select 1 from t_mall_active_pv where ID={0}";
	private static String sql = "select * from t_mall_active_pv where ID={0}";
	private static String updateSql = "update t_mall_active_pv set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_active_pv where ID={0}";
	private static String instertSql = "insert into t_mall_active_pv ({0}) values({1});";
	
	/**
	 * For example, ID 3 gives select * from t_mall_active_pv where ID=3; the String.valueOf call
	 * keeps MessageFormat from applying grouping separators to large ids.
	 */
	public static String queryByIdentity(Integer ID){
		return MessageFormat.format(sql, String.valueOf(ID));
	}	
	
	public static String existsByIdentity(Integer ID){
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}	
	
	/**
	 * A null ID becomes the text null, so the statement reads where ID=null and deletes nothing.
	 */
	public static String deleteByIdentity(Integer ID){
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}
	
	/**
	 * The Integer id fills {0} and the SET text fills {1}, even though {1} appears first in the
	 * pattern.
	 */
	public static String updateByIdentity(Integer ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
	}		
	
	/**
	 * For example, fileds PAGE,LEVEL and values 'home',1 give insert into t_mall_active_pv
	 * (PAGE,LEVEL) values('home',1); with the semicolon taken from the template.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	/**
	 * Column names keyed by property name, in allFields order.
	 */
	public static class fields{
		public static String id = "ID";
		public static String page = "PAGE";
		public static String bindCode = "BIND_CODE";
		public static String sourcce = "SOURCCE";
		public static String customerId = "CUSTOMER_ID";
		public static String createTime = "CREATE_TIME";
		public static String level = "LEVEL";
		public static String type = "TYPE";
		public static String ip = "IP";
		public static String cityId = "CITY_ID";
		public static String cityName = "CITY_NAME";
		public static String referrer = "REFERRER";
		public static String versionDetailId = "VERSION_DETAIL_ID";
		public static String releaseSystemId = "RELEASE_SYSTEM_ID";
		public static String url = "URL";
		public static String subBindCode = "SUB_BIND_CODE";
	}
		
	/**
	 * ID and the other Integer and Timestamp properties have no initializer and are null until
	 * set.
	 */
	private Integer id; //[ID]
	public Integer getId(){ return id; }
	public void setId(Integer id ){	this.id = id;}
	
	private String page = ""; //[PAGE]
	public String getPage(){ return page; }
	public void setPage(String page ){	this.page = page;}
	
	private String bindCode = ""; //[BIND_CODE]
	public String getBindCode(){ return bindCode; }
	public void setBindCode(String bindCode ){	this.bindCode = bindCode;}
	
	private String sourcce = ""; //[SOURCCE]
	public String getSourcce(){ return sourcce; }
	public void setSourcce(String sourcce ){	this.sourcce = sourcce;}
	
	private String customerId = ""; //[CUSTOMER_ID]
	public String getCustomerId(){ return customerId; }
	public void setCustomerId(String customerId ){	this.customerId = customerId;}
	
	/**
	 * A java.sql.Timestamp, so it keeps sub-second precision.
	 */
	private Timestamp createTime; //[CREATE_TIME]
	public Timestamp getCreateTime(){ return createTime; }
	public void setCreateTime(Timestamp createTime ){	this.createTime = createTime;}
	
	private Integer level; //[LEVEL]
	public Integer getLevel(){ return level; }
	public void setLevel(Integer level ){	this.level = level;}
	
	private Integer type; //[TYPE]
	public Integer getType(){ return type; }
	public void setType(Integer type ){	this.type = type;}
	
	private String ip = ""; //[IP]
	public String getIp(){ return ip; }
	public void setIp(String ip ){	this.ip = ip;}
	
	/**
	 * cityId is an Integer, while cityName below is text with an empty-string default.
	 */
	private Integer cityId; //[CITY_ID]
	public Integer getCityId(){ return cityId; }
	public void setCityId(Integer cityId ){	this.cityId = cityId;}
	
	private String cityName = ""; //[CITY_NAME]
	public String getCityName(){ return cityName; }
	public void setCityName(String cityName ){	this.cityName = cityName;}
	
	private String referrer = ""; //[REFERRER]
	public String getReferrer(){ return referrer; }
	public void setReferrer(String referrer ){	this.referrer = referrer;}
	
	private String versionDetailId = ""; //[VERSION_DETAIL_ID]
	public String getVersionDetailId(){ return versionDetailId; }
	public void setVersionDetailId(String versionDetailId ){	this.versionDetailId = versionDetailId;}
	
	private String releaseSystemId = ""; //[RELEASE_SYSTEM_ID]
	public String getReleaseSystemId(){ return releaseSystemId; }
	public void setReleaseSystemId(String releaseSystemId ){	this.releaseSystemId = releaseSystemId;}
	
	/**
	 * Like the other String properties here, url starts as "" rather than null.
	 */
	private String url = ""; //[URL]
	public String getUrl(){ return url; }
	public void setUrl(String url ){	this.url = url;}
	
	private String subBindCode = ""; //[SUB_BIND_CODE]
	public String getSubBindCode(){ return subBindCode; }
	public void setSubBindCode(String subBindCode ){	this.subBindCode = subBindCode;}
	
}
