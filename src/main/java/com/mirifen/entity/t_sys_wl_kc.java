/*
 * Holds one stock row, linking a WL_ID to a count and a KW_ID and KW_NAME pair, and builds SQL by
 * KC_ID with the same MessageFormat templates and quoting rules as the other entity classes. The
 * count is an Integer and the two times are Timestamps, all null until set.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * entity:物料库存表
 */
public class t_sys_wl_kc implements Serializable
{
	/**
	 * Listed in the same order as the fields constants and the properties.
	 */
	public static String allFields = "KC_ID,WL_ID,K_COUNT,CREATE_TIME,LAST_UPDATE_TIME,KW_ID,KW_NAME";
	public static String primaryKey = "KC_ID";
	public static String tableName = "t_sys_wl_kc";

	public static class fields
	{
		public static String kcId = "KC_ID";
		public static String wlId = "WL_ID";
		public static String kCount = "K_COUNT";
		public static String createTime = "CREATE_TIME";
		public static String lastUpdateTime = "LAST_UPDATE_TIME";
		public static String kwId = "KW_ID";
		public static String kwName = "KW_NAME";
	}
	
	private static String sqlExists = "select 1 from t_sys_wl_kc where KC_ID=''{0}''";
    private static  String sql = "select * from t_sys_wl_kc where KC_ID=''{0}''";
    private static  String updateSql = "update t_sys_wl_kc set {1} where KC_ID=''{0}''";
    private static  String deleteSql = "delete from t_sys_wl_kc where KC_ID=''{0}''";
    private static String instertSql = "insert into t_sys_wl_kc ({0}) values({1});";
    
    public static  String queryByIdentity(String KC_ID){
		  return MessageFormat.format(sql,String.valueOf(KC_ID));
	}
	public static  String existsByIdentity(String KC_ID){
	  	return MessageFormat.format(sqlExists, String.valueOf(KC_ID));
	}
	public static  String deleteByIdentity(String KC_ID){
		return MessageFormat.format(deleteSql, String.valueOf(KC_ID));
	}
	public static  String updateByIdentity(String KC_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(KC_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	} 

	// 库存ID,string
	private String kcId = "";
	public String getKcId(){return kcId;}
	public void setKcId(String kcId){this.kcId = kcId;}
	// 物料ID,string
	private String wlId = "";
	public String getWlId(){return wlId;}
	public void setWlId(String wlId){this.wlId = wlId;}
	// 库存个数,int
	private Integer kCount;
	/**
	 * Because the accessor name begins with two capitals, JavaBeans introspection keeps the
	 * property name as KCount rather than kCount, which matters for any tool that matches column
	 * or JSON names to bean properties; the value is null until set.
	 */
	public Integer getKCount(){return kCount;}
	public void setKCount(Integer kCount){this.kCount = kCount;}
	// 创建时间,datetime
	private Timestamp createTime;
	public Timestamp getCreateTime(){return createTime;}
	public void setCreateTime(Timestamp createTime){this.createTime = createTime;}
	// 最新更新时间,datetime
	private Timestamp lastUpdateTime;
	public Timestamp getLastUpdateTime(){return lastUpdateTime;}
	public void setLastUpdateTime(Timestamp lastUpdateTime){this.lastUpdateTime = lastUpdateTime;}
	// 所在仓库ID,string
	private String kwId = "";
	/**
	 * The id and the name are separate properties and nothing here keeps them consistent with each
	 * other.
	 */
	public String getKwId(){return kwId;}
	public void setKwId(String kwId){this.kwId = kwId;}
	// 所在仓库名称,string
	private String kwName = "";
	public String getKwName(){return kwName;}
	public void setKwName(String kwName){this.kwName = kwName;}

}
