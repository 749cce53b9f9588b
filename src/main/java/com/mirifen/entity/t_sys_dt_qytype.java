/*
 * Models one row of t_sys_dt_qytype. It turns a TYPE_ID into select, exists, update and delete
 * statement text, and builds insert text from column and value lists that the caller supplies.
 * Nothing here runs SQL; callers receive strings. Text fields start as empty strings and
 * timestamps as null, and the fields class names the column behind each property.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 全员征集分类
 */
public class t_sys_dt_qytype implements Serializable{

	public static String allFields = "TYPE_ID,TYPE_NAME,CREATE_TIME,DELETE_TIME";
	public static String primaryKey = "TYPE_ID";
	public static String tableName = "t_sys_dt_qytype";
	private static String sqlExists = "select 1 from t_sys_dt_qytype where TYPE_ID=''{0}''";
	private static String sql = "select * from t_sys_dt_qytype where TYPE_ID=''{0}''";
	private static String updateSql = "update t_sys_dt_qytype set {1} where TYPE_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_dt_qytype where TYPE_ID=''{0}''";
	private static String instertSql = "insert into t_sys_dt_qytype ({0}) values({1});";
	
	/**
	 * A null TYPE_ID becomes the text null through String.valueOf, which produces where
	 * TYPE_ID='null' rather than an exception.
	 */
	public static String queryByIdentity(String TYPE_ID){
		return MessageFormat.format(sql, String.valueOf(TYPE_ID));
	}
	
	public static String existsByIdentity(String TYPE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(TYPE_ID));
	}
	public static String deleteByIdentity(String TYPE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(TYPE_ID));
	}
	/**
	 * updateParam supplies the whole set clause: ("t1", "TYPE_NAME='x'") yields update
	 * t_sys_dt_qytype set TYPE_NAME='x' where TYPE_ID='t1'.
	 */
	public static String updateByIdentity(String TYPE_ID,String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(TYPE_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql, fileds,values);
	}

	//type_id 类型id(PRIMARY)
	private String typeId = "";

	public String getTypeId()
	{
		return typeId;
	}
	public void setTypeId(String typeId)
	{
		this.typeId = typeId;
	}
	//type_name 类型名称
	private String typeName = "";

	public String getTypeName()
	{
		return typeName;
	}
	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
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

	/**
	 * The constants follow the same column order as allFields.
	 */
	public static class fields{
		public static String typeId = "TYPE_ID";
		public static String typeName = "TYPE_NAME";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
	}

}
