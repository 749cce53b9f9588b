/*
 * Represents one row of t_sys_work_city as a serializable bean and builds the SQL text to select,
 * test, update, delete or insert that row by CITY_ID. The builders only format strings with
 * MessageFormat, and executing them is left to the caller. The nested fields class pairs each
 * property with its column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_work_city implements Serializable 
{
	public static String allFields = "CITY_ID,CITY_NAME,CITY_USER_ID,CREATE_TIME,DELETE_TIME";
	public static String primaryKey = "CITY_ID";
	public static String tableName = "t_sys_work_city";
	
	/**
	 * The existence query selects the constant 1, so a caller learns only whether a row with that
	 * CITY_ID exists.
	 */
	private static String sqlExists = "select 1 from t_sys_work_city where CITY_ID=''{0}''";
	private static String sql = "select * from t_sys_work_city where CITY_ID=''{0}''";
	private static String updateSql = "update t_sys_work_city set {1} where CITY_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_work_city where CITY_ID=''{0}''";
	private static String instertSql = "insert into t_sys_work_city ({0}) values({1});";
	
	public static String queryByIdentity(String CITY_ID)
	{
		return MessageFormat.format(sql,String.valueOf(CITY_ID));
	}
	public static String existsByIdentity(String CITY_ID)
	{
		return MessageFormat.format(sqlExists, String.valueOf(CITY_ID));
	}
	public static String deleteByIdentity(String CITY_ID)
	{
		// For id "C3" this yields delete from t_sys_work_city where CITY_ID='C3'. The statement
		// has no other condition, so it removes every row matching that id.
		return MessageFormat.format(deleteSql, String.valueOf(CITY_ID));
	}
	public static String updateByIdentity(String CITY_ID, String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(CITY_ID), updateParam);
	}
	public static String insertByIdentity(String fileds, String values)
	{
		return MessageFormat.format(instertSql, fileds, values);
	}
    
	// CityId,字段CITY_ID,类型为String,索引为1
	private String cityId = "";

	public String getCityId()
	{
		return cityId;
	}

	public void setCityId(String cityId)
	{
		this.cityId = cityId;
	}
	
	// CityName,字段CITY_NAME,类型为String,索引为2
	private String cityName = "";

	public String getCityName()
	{
		return cityName;
	}

	public void setCityName(String cityName)
	{
		this.cityName = cityName;
	}
	
	// CityUserId,字段CITY_USER_ID,类型为String,索引为3
	private String cityUserId = "";

	public String getCityUserId()
	{
		return cityUserId;
	}

	public void setCityUserId(String cityUserId)
	{
		this.cityUserId = cityUserId;
	}
	
	// CreateTime,字段CREATE_TIME,类型为Timestamp,索引为4
	private Timestamp createTime;

	public Timestamp getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}
	
	// DeleteTime,字段DELETE_TIME,类型为Timestamp,索引为5
	private Timestamp deleteTime;

	public Timestamp getDeleteTime()
	{
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime)
	{
		this.deleteTime = deleteTime;
	}
	

	/**
	 * Column-name constants for building SET clauses or column lists, for example fields.cityName
	 * + "='X'" passed to updateByIdentity.
	 */
	public static class fields
	{
		public static String cityId = "CITY_ID";

		public static String cityName = "CITY_NAME";

		public static String cityUserId = "CITY_USER_ID";

		public static String createTime = "CREATE_TIME";

		public static String deleteTime = "DELETE_TIME";

	}
}
