/*
 * Maps one row of the t_sys_production_out_milk table to a serializable bean and builds SQL text
 * for single-row work on that table by primary key. The static builders fill fixed templates
 * through MessageFormat and return the statement as a string; they open no connection, so callers
 * run the text elsewhere. The instance side is plain get/set pairs with no checks. The nested
 * fields class repeats each column name so callers can compose the set clause passed to
 * updateByIdentity or the column list passed to insertByIdentity.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

public class t_sys_production_out_milk implements Serializable {

	
	
	/**
	 * Column names in table order, joined by commas, in the form insertByIdentity expects as its
	 * first argument.
	 */
	public static String allFields = "OUT_MILK_ID,OUT_MILK_DATE,CREATE_TIME,CREATE_PERSON,OUT_TYPE_ID,OUT_TYPE_NAME,OUT_VALUE,REMARK";

	
	public static String primaryKey = "OUT_MILK_ID";

	
	public static String tableName = "t_sys_production_out_milk";
	
	//================ Action ================//
	//数据存在校验
	private static String sqlExists = "select 1 from t_sys_production_out_milk where OUT_MILK_ID=''{0}''" ;
	//根据主键查找
	private static String sql = "select * from t_sys_production_out_milk where OUT_MILK_ID=''{0}''" ;
	//根据主键更新数据  参数1为主键参数  参数2为set的语句
	private static String updateSql = "update t_sys_production_out_milk set {1} where OUT_MILK_ID=''{0}''" ;
	//根据主键删除数据
	private static String deleteSql = "delete from t_sys_production_out_milk where OUT_MILK_ID=''{0}''" ;
	//插入sql语句  参数   1 为  字段名  2为值
	private static String instertSql = "insert into t_sys_production_out_milk ({0}) values({1});" ;
	
	/**
	 * Each doubled single quote in the template becomes one literal quote after formatting, so the
	 * key lands inside a SQL string literal: "A1" gives select * from t_sys_production_out_milk
	 * where OUT_MILK_ID='A1'. A null key becomes the text null through String.valueOf.
	 */
	public static String queryByIdentity(String OUT_MILK_ID){
		return MessageFormat.format(sql, String.valueOf(OUT_MILK_ID));
	}
	
	public static String existsByIdentity(String OUT_MILK_ID){
		return MessageFormat.format(sqlExists, String.valueOf(OUT_MILK_ID));
	}
	
	public static String deleteByIdentity(String OUT_MILK_ID){
		return MessageFormat.format(deleteSql, String.valueOf(OUT_MILK_ID));
	}
	
	/**
	 * The key fills {0} and updateParam fills {1}, so the key comes first even though the set
	 * clause comes first in the statement. updateParam goes in unquoted: ("A1", "REMARK='x'")
	 * gives update t_sys_production_out_milk set REMARK='x' where OUT_MILK_ID='A1'.
	 */
	public static String updateByIdentity(String OUT_MILK_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(OUT_MILK_ID),updateParam);
	}
	
	/**
	 * Both arguments are inserted verbatim, so the caller quotes the values and keeps the column
	 * and value counts equal. The result keeps the template's trailing semicolon.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	
	//================ 主键字段属性 ================//
	
	private String outMilkId = "";
	
	
	public String getOutMilkId() {
		return outMilkId;
	}
	
	public void setOutMilkId(String outMilkId) {
		this.outMilkId = outMilkId;
	}

	
	//================ 字段属性 ================//
	
	private Date outMilkDate ;
	
	
	/**
	 * Returns null until set, because outMilkDate has no initializer, while the string fields here
	 * start as empty strings.
	 */
	public Date getOutMilkDate() {
		return outMilkDate;
	}
	
	public void setOutMilkDate(Date outMilkDate) {
		this.outMilkDate = outMilkDate;
	}

	
	private Timestamp createTime ;
	
	
	public Timestamp getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	
	private String createPerson = "";
	
	public String getCreatePerson() {
		return createPerson;
	}
	
	public void setCreatePerson(String createPerson) {
		this.createPerson = createPerson;
	}

	
	private String outTypeId = "";
	
	public String getOutTypeId() {
		return outTypeId;
	}
	
	public void setOutTypeId(String outTypeId) {
		this.outTypeId = outTypeId;
	}

	
	private String outTypeName = "";
	
	public String getOutTypeName() {
		return outTypeName;
	}
	
	public void setOutTypeName(String outTypeName) {
		this.outTypeName = outTypeName;
	}

	
	/**
	 * Kept as a String, so any numeric check or arithmetic on the out value is left to the caller.
	 */
	private String outValue = "";
	
	public String getOutValue() {
		return outValue;
	}
	
	public void setOutValue(String outValue) {
		this.outValue = outValue;
	}

	
	private String remark = "";
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	
	//================ 字段名常量 ================//
	
	public static class fields {
	
		public static String outMilkId = "OUT_MILK_ID" ;
	
	
		public static String outMilkDate = "OUT_MILK_DATE" ;
	
	
		public static String createTime = "CREATE_TIME" ;
	
	
		public static String createPerson = "CREATE_PERSON" ;
	
	
		public static String outTypeId = "OUT_TYPE_ID" ;
	
	
		public static String outTypeName = "OUT_TYPE_NAME" ;
	
	
		public static String outValue = "OUT_VALUE" ;
	
	
		public static String remark = "REMARK" ;
	
	
	}
	
}
