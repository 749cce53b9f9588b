/*
 * Models one row of t_sys_dt_pro_type and builds SQL text for it by filling MessageFormat
 * patterns. The static builders return strings and execute nothing. Getters and setters hold the
 * row's values, and the nested fields class gives the column name for each property. Keys pass
 * through quoteKey before they are formatted, while update and insert fragments go in exactly as
 * given.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 部队现品类型
 */
public class t_sys_dt_pro_type implements Serializable{

	public static String allFields = "DT_PRO_TYPE_ID,PRO_ID,PRO_NAME,CREATE_TIME,STATUS,DELETE_TIME";
	public static String primaryKey = "DT_PRO_TYPE_ID";
	public static String tableName = "t_sys_dt_pro_type";
	/**
	 * Two apostrophes in a MessageFormat pattern print as one, so the key ends up quoted: key 7
	 * gives where DT_PRO_TYPE_ID='7'.
	 */
	private static String sqlExists = "select 1 from t_sys_dt_pro_type where DT_PRO_TYPE_ID=''{0}''";
	private static String sql = "select * from t_sys_dt_pro_type where DT_PRO_TYPE_ID=''{0}''";
	private static String updateSql = "update t_sys_dt_pro_type set {1} where DT_PRO_TYPE_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_dt_pro_type where DT_PRO_TYPE_ID=''{0}''";
	private static String instertSql = "insert into t_sys_dt_pro_type ({0}) values({1});";
	
	/**
	 * Doubles every backslash and every apostrophe in the key, so a'b\c becomes a''b\\c; a null
	 * key becomes the text null through String.valueOf.
	 */
	private static String quoteKey(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	
	public static String queryByIdentity(String DT_PRO_TYPE_ID){
		return MessageFormat.format(sql, quoteKey(DT_PRO_TYPE_ID));
	}
	
	public static String existsByIdentity(String DT_PRO_TYPE_ID){
		return MessageFormat.format(sqlExists, quoteKey(DT_PRO_TYPE_ID));
	}
	public static String deleteByIdentity(String DT_PRO_TYPE_ID){
		return MessageFormat.format(deleteSql, quoteKey(DT_PRO_TYPE_ID));
	}
	/**
	 * The pattern places {1} before {0}, so the set clause is the second argument: ("7",
	 * "STATUS=1") gives update t_sys_dt_pro_type set STATUS=1 where DT_PRO_TYPE_ID='7'.
	 */
	public static String updateByIdentity(String DT_PRO_TYPE_ID,String updateParam)
	{
		return MessageFormat.format(updateSql, quoteKey(DT_PRO_TYPE_ID),updateParam);
	}
	/**
	 * Both arguments go in verbatim inside the parentheses, so string values must carry their own
	 * quotes; the result ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql, fileds,values);
	}

	//dt_pro_type_id 现品类型id (PRIMARY)
	private String dtProTypeId = "";

	public String getDtProTypeId()
	{
		return dtProTypeId;
	}
	public void setDtProTypeId(String dtProTypeId)
	{
		this.dtProTypeId = dtProTypeId;
	}
	//pro_id 部队现品id
	private String proId = "";

	public String getProId()
	{
		return proId;
	}
	public void setProId(String proId)
	{
		this.proId = proId;
	}
	//pro_name 部队现品名称
	private String proName = "";

	public String getProName()
	{
		return proName;
	}
	public void setProName(String proName)
	{
		this.proName = proName;
	}
	//create_time 创建时间
	private Timestamp createTime;

	public Timestamp getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}
	//status 状态
	private Integer status;

	public Integer getStatus()
	{
		return status;
	}
	public void setStatus(Integer status)
	{
		this.status = status;
	}
	//delete_time 删除时间
	private Timestamp deleteTime;

	public Timestamp getDeleteTime()
	{
		return deleteTime;
	}
	public void setDeleteTime(Timestamp deleteTime)
	{
		this.deleteTime = deleteTime;
	}

	public static class fields{
		public static String dtProTypeId = "DT_PRO_TYPE_ID";
		public static String proId = "PRO_ID";
		public static String proName = "PRO_NAME";
		public static String createTime = "CREATE_TIME";
		public static String status = "STATUS";
		public static String deleteTime = "DELETE_TIME";
	}

}
