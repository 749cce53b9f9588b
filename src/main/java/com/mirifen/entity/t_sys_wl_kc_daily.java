/*
 * Maps one row of the t_sys_wl_kc_daily table to a serializable bean and builds SQL text for that
 * row. The static templates are filled by MessageFormat with the DAILY_KC_ID value, and the result
 * is returned as a string for a caller to run, since nothing here executes it. Instance fields
 * hold one row's columns, and the nested fields class gives the column name for each property.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_wl_kc_daily implements Serializable 
{
	/**
	 * Columns appear in the same order as the index numbers on the property comments below.
	 */
	public static String allFields = "DAILY_KC_ID,WL_ID,K_COUNT,YEAR_MONTH_DAY,KW_ID";
	public static String primaryKey = "DAILY_KC_ID";
	public static String tableName = "t_sys_wl_kc_daily";
	
	/**
	 * In a MessageFormat pattern a doubled quote prints as one quote, so the id comes out wrapped
	 * in single quotes as a SQL string literal.
	 */
	private static String sqlExists = "select 1 from t_sys_wl_kc_daily where DAILY_KC_ID=''{0}''";
	private static String sql = "select * from t_sys_wl_kc_daily where DAILY_KC_ID=''{0}''";
	private static String updateSql = "update t_sys_wl_kc_daily set {1} where DAILY_KC_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_wl_kc_daily where DAILY_KC_ID=''{0}''";
	private static String instertSql = "insert into t_sys_wl_kc_daily ({0}) values({1});";
	
	public static String queryByIdentity(String DAILY_KC_ID)
	{
		// For id "A7" this returns select * from t_sys_wl_kc_daily where DAILY_KC_ID='A7'. A null
		// id becomes the text null inside the quotes.
		return MessageFormat.format(sql,String.valueOf(DAILY_KC_ID));
	}
	public static String existsByIdentity(String DAILY_KC_ID)
	{
		return MessageFormat.format(sqlExists, String.valueOf(DAILY_KC_ID));
	}
	public static String deleteByIdentity(String DAILY_KC_ID)
	{
		return MessageFormat.format(deleteSql, String.valueOf(DAILY_KC_ID));
	}
	public static String updateByIdentity(String DAILY_KC_ID, String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(DAILY_KC_ID), updateParam);
	}
	public static String insertByIdentity(String fileds, String values)
	{
		return MessageFormat.format(instertSql, fileds, values);
	}
    
	// DailyKcId,字段DAILY_KC_ID,类型为String,索引为1
	private String dailyKcId = "";

	public String getDailyKcId()
	{
		return dailyKcId;
	}

	public void setDailyKcId(String dailyKcId)
	{
		this.dailyKcId = dailyKcId;
	}
	
	// WlId,字段WL_ID,类型为String,索引为2
	private String wlId = "";

	public String getWlId()
	{
		return wlId;
	}

	public void setWlId(String wlId)
	{
		this.wlId = wlId;
	}
	
	// KCount,字段K_COUNT,类型为Integer,索引为3
	private Integer kCount;

	public Integer getKCount()
	{
		return kCount;
	}

	public void setKCount(Integer kCount)
	{
		this.kCount = kCount;
	}
	
	// YearMonthDay,字段YEAR_MONTH_DAY,类型为String,索引为4
	private String yearMonthDay = "";

	public String getYearMonthDay()
	{
		return yearMonthDay;
	}

	public void setYearMonthDay(String yearMonthDay)
	{
		this.yearMonthDay = yearMonthDay;
	}
	
	// KwId,字段KW_ID,类型为String,索引为5
	private String kwId = "";

	public String getKwId()
	{
		return kwId;
	}

	public void setKwId(String kwId)
	{
		this.kwId = kwId;
	}
	

	public static class fields
	{
		public static String dailyKcId = "DAILY_KC_ID";

		public static String wlId = "WL_ID";

		public static String kCount = "K_COUNT";

		public static String yearMonthDay = "YEAR_MONTH_DAY";

		public static String kwId = "KW_ID";

	}
}
