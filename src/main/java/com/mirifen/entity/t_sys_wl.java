/*
 * Holds one row of the material table and builds the SQL that reads, tests, deletes, updates or
 * inserts it by WL_ID. Codes, prices, daily usage and day counts are all kept as text, while the
 * two time columns use Timestamp. The static builders only format MessageFormat templates; the
 * caller executes the returned string and supplies any set clause or column and value lists
 * already written as SQL.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * entity:物料表
 */
public class t_sys_wl implements Serializable
{
	/**
	 * Same order as the fields constants and the properties, ending with the two Timestamp
	 * columns.
	 */
	public static String allFields = "WL_ID,WL_TYPE,WL_CODE,WL_SPEC,WL_NAME,WL_DW,WL_DAILY_USED,GYS_ID,GYS_PERIOD,SAFE_PERIOD,WL_PRICE,MEMO,CREATE_TIME,DELETE_TIME";
	public static String primaryKey = "WL_ID";
	public static String tableName = "t_sys_wl";

	public static class fields
	{
		public static String wlId = "WL_ID";
		public static String wlType = "WL_TYPE";
		public static String wlCode = "WL_CODE";
		public static String wlSpec = "WL_SPEC";
		public static String wlName = "WL_NAME";
		public static String wlDw = "WL_DW";
		public static String wlDailyUsed = "WL_DAILY_USED";
		public static String gysId = "GYS_ID";
		public static String gysPeriod = "GYS_PERIOD";
		public static String safePeriod = "SAFE_PERIOD";
		public static String wlPrice = "WL_PRICE";
		public static String memo = "MEMO";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
	}
	
	/**
	 * Doubled apostrophes become single quotes, so "A01" yields WL_ID='A01'.
	 */
	private static String sqlExists = "select 1 from t_sys_wl where WL_ID=''{0}''";
    private static  String sql = "select * from t_sys_wl where WL_ID=''{0}''";
    private static  String updateSql = "update t_sys_wl set {1} where WL_ID=''{0}''";
    private static  String deleteSql = "delete from t_sys_wl where WL_ID=''{0}''";
    private static String instertSql = "insert into t_sys_wl ({0}) values({1});";
    
    public static  String queryByIdentity(String WL_ID){
		  return MessageFormat.format(sql,String.valueOf(WL_ID));
	}
	public static  String existsByIdentity(String WL_ID){
	  	return MessageFormat.format(sqlExists, String.valueOf(WL_ID));
	}
	public static  String deleteByIdentity(String WL_ID){
		return MessageFormat.format(deleteSql, String.valueOf(WL_ID));
	}
	public static  String updateByIdentity(String WL_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(WL_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	} 

	// 物料id,string
	private String wlId = "";
	/**
	 * String properties default to an empty string, so an unfilled instance returns empty text
	 * rather than null.
	 */
	public String getWlId(){return wlId;}
	public void setWlId(String wlId){this.wlId = wlId;}
	// 物料类别,string
	private String wlType = "";
	public String getWlType(){return wlType;}
	public void setWlType(String wlType){this.wlType = wlType;}
	// 物料编码,string
	private String wlCode = "";
	public String getWlCode(){return wlCode;}
	public void setWlCode(String wlCode){this.wlCode = wlCode;}
	// 物料规格,string
	private String wlSpec = "";
	public String getWlSpec(){return wlSpec;}
	public void setWlSpec(String wlSpec){this.wlSpec = wlSpec;}
	// 物料名称,string
	private String wlName = "";
	public String getWlName(){return wlName;}
	public void setWlName(String wlName){this.wlName = wlName;}
	// 物料单位,string
	private String wlDw = "";
	public String getWlDw(){return wlDw;}
	public void setWlDw(String wlDw){this.wlDw = wlDw;}
	// 物料每天使用量,string
	private String wlDailyUsed = "";
	public String getWlDailyUsed(){return wlDailyUsed;}
	public void setWlDailyUsed(String wlDailyUsed){this.wlDailyUsed = wlDailyUsed;}
	// 供应商id,string
	private String gysId = "";
	public String getGysId(){return gysId;}
	public void setGysId(String gysId){this.gysId = gysId;}
	// 供应周期天数,string
	private String gysPeriod = "";
	public String getGysPeriod(){return gysPeriod;}
	public void setGysPeriod(String gysPeriod){this.gysPeriod = gysPeriod;}
	// 安全期天数,string
	private String safePeriod = "";
	public String getSafePeriod(){return safePeriod;}
	public void setSafePeriod(String safePeriod){this.safePeriod = safePeriod;}
	// 物料单价,string
	private String wlPrice = "";
	public String getWlPrice(){return wlPrice;}
	public void setWlPrice(String wlPrice){this.wlPrice = wlPrice;}
	// 备注,string
	private String memo = "";
	public String getMemo(){return memo;}
	public void setMemo(String memo){this.memo = memo;}
	// 创建时间,datetime
	private Timestamp createTime;
	/**
	 * Timestamp properties have no initializer and stay null until set, so callers formatting or
	 * comparing them must handle null.
	 */
	public Timestamp getCreateTime(){return createTime;}
	public void setCreateTime(Timestamp createTime){this.createTime = createTime;}
	// 删除时间,datetime
	private Timestamp deleteTime;
	/**
	 * deleteByIdentity removes the row outright; nothing in this class writes this value.
	 */
	public Timestamp getDeleteTime(){return deleteTime;}
	public void setDeleteTime(Timestamp deleteTime){this.deleteTime = deleteTime;}

}
