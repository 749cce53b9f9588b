/*
 * Describes one row of t_sys_production_out_milk_type with the same pattern. Static methods format
 * fixed SQL templates keyed on OUT_TYPE_ID and return only the text. Instance get/set pairs carry
 * the column values without validation, and the nested fields class names the four columns one
 * constant each.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_production_out_milk_type implements Serializable {

	
	
	/**
	 * Four columns in table order, matching the constants in the nested fields class, usable as
	 * the column part of insertByIdentity.
	 */
	public static String allFields = "OUT_TYPE_ID,OUT_TYPE_NAME,CREATE_TIME,DELETE_TIME";

	
	public static String primaryKey = "OUT_TYPE_ID";

	
	public static String tableName = "t_sys_production_out_milk_type";
	
	//================ Action ================//
	//数据存在校验
	private static String sqlExists = "select 1 from t_sys_production_out_milk_type where OUT_TYPE_ID=''{0}''" ;
	//根据主键查找
	private static String sql = "select * from t_sys_production_out_milk_type where OUT_TYPE_ID=''{0}''" ;
	//根据主键更新数据  参数1为主键参数  参数2为set的语句
	private static String updateSql = "update t_sys_production_out_milk_type set {1} where OUT_TYPE_ID=''{0}''" ;
	//根据主键删除数据
	private static String deleteSql = "delete from t_sys_production_out_milk_type where OUT_TYPE_ID=''{0}''" ;
	//插入sql语句  参数   1 为  字段名  2为值
	private static String instertSql = "insert into t_sys_production_out_milk_type ({0}) values({1});" ;
	
	/**
	 * The doubled apostrophes in the template wrap the key in quotes: "7" yields select * from
	 * t_sys_production_out_milk_type where OUT_TYPE_ID='7'. A null key is written as null inside
	 * those quotes.
	 */
	public static String queryByIdentity(String OUT_TYPE_ID){
		return MessageFormat.format(sql, String.valueOf(OUT_TYPE_ID));
	}
	
	public static String existsByIdentity(String OUT_TYPE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(OUT_TYPE_ID));
	}
	
	public static String deleteByIdentity(String OUT_TYPE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(OUT_TYPE_ID));
	}
	
	/**
	 * The key fills {0} and updateParam fills {1}. updateParam must already be a complete set
	 * clause such as "OUT_TYPE_NAME='a'", since it is inserted without quoting.
	 */
	public static String updateByIdentity(String OUT_TYPE_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(OUT_TYPE_ID),updateParam);
	}
	
	/**
	 * Column list and value list go in as given. The caller must quote string values itself.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	
	//================ 主键字段属性 ================//
	
	private String outTypeId = "";
	
	
	public String getOutTypeId() {
		return outTypeId;
	}
	
	public void setOutTypeId(String outTypeId) {
		this.outTypeId = outTypeId;
	}

	
	//================ 字段属性 ================//
	
	private String outTypeName = "";
	
	public String getOutTypeName() {
		return outTypeName;
	}
	
	public void setOutTypeName(String outTypeName) {
		this.outTypeName = outTypeName;
	}

	
	private Timestamp createTime ;
	
	
	public Timestamp getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	
	/**
	 * Starts null like createTime. deleteByIdentity builds a delete statement whatever this field
	 * holds.
	 */
	private Timestamp deleteTime ;
	
	
	public Timestamp getDeleteTime() {
		return deleteTime;
	}
	
	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}

	
	//================ 字段名常量 ================//
	
	public static class fields {
	
		public static String outTypeId = "OUT_TYPE_ID" ;
	
	
		public static String outTypeName = "OUT_TYPE_NAME" ;
	
	
		public static String createTime = "CREATE_TIME" ;
	
	
		public static String deleteTime = "DELETE_TIME" ;
	
	
	}
	
}
