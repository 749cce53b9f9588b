/*
 * Holds one row of the work area table, an id and a name, and builds the SQL to query, test,
 * delete, update or insert that row by AREA_ID using the same MessageFormat templates and quoting
 * rules as the other entity classes.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * entity:工区表
 */
public class t_sys_users_workarea implements Serializable
{
	public static String allFields = "AREA_ID,AREA_NAME";
	public static String primaryKey = "AREA_ID";
	public static String tableName = "t_sys_users_workarea";

	public static class fields
	{
		public static String areaId = "AREA_ID";
		public static String areaName = "AREA_NAME";
	}
	
	/**
	 * The doubled apostrophes print as single quotes, so existsByIdentity("5") yields select 1
	 * from t_sys_users_workarea where AREA_ID='5', one row when present and none otherwise.
	 */
	private static String sqlExists = "select 1 from t_sys_users_workarea where AREA_ID=''{0}''";
    private static  String sql = "select * from t_sys_users_workarea where AREA_ID=''{0}''";
    private static  String updateSql = "update t_sys_users_workarea set {1} where AREA_ID=''{0}''";
    private static  String deleteSql = "delete from t_sys_users_workarea where AREA_ID=''{0}''";
    private static String instertSql = "insert into t_sys_users_workarea ({0}) values({1});";
    
    public static  String queryByIdentity(String AREA_ID){
		  return MessageFormat.format(sql,String.valueOf(AREA_ID));
	}
	public static  String existsByIdentity(String AREA_ID){
	  	return MessageFormat.format(sqlExists, String.valueOf(AREA_ID));
	}
	public static  String deleteByIdentity(String AREA_ID){
		return MessageFormat.format(deleteSql, String.valueOf(AREA_ID));
	}
	public static  String updateByIdentity(String AREA_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(AREA_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	} 

	// 工区id,string
	private String areaId = "";
	public String getAreaId(){return areaId;}
	public void setAreaId(String areaId){this.areaId = areaId;}
	// 工区名称,string
	private String areaName = "";
	public String getAreaName(){return areaName;}
	public void setAreaName(String areaName){this.areaName = areaName;}

}
