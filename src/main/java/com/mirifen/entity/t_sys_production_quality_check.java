/*
 * Represents one row of t_sys_production_quality_check and supplies string builders for by-key SQL
 * on QUALITY_CHECK_ID. The builders format fixed templates with MessageFormat and return text
 * without running it. The bean fields are independent get/set pairs. Strings start empty, while
 * the three timestamps and proPass start null. The nested fields class gives the column name for
 * each property so callers can write update clauses and insert column lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_production_quality_check implements Serializable {

	
	
	/**
	 * Twelve columns in the same order as the bean fields, ready to pass as the column part of
	 * insertByIdentity.
	 */
	public static String allFields = "QUALITY_CHECK_ID,PRO_ID,PRO_NAME,PRODUCED_TIME,KW_ID,PRO_PASS,SEND_TO,PRO_CODE,CREATE_TIME,DELETE_TIME,CREATE_PERSON,REMARK";

	
	public static String primaryKey = "QUALITY_CHECK_ID";

	
	public static String tableName = "t_sys_production_quality_check";
	
	//================ Action ================//
	//数据存在校验
	private static String sqlExists = "select 1 from t_sys_production_quality_check where QUALITY_CHECK_ID=''{0}''" ;
	//根据主键查找
	private static String sql = "select * from t_sys_production_quality_check where QUALITY_CHECK_ID=''{0}''" ;
	//根据主键更新数据  参数1为主键参数  参数2为set的语句
	private static String updateSql = "update t_sys_production_quality_check set {1} where QUALITY_CHECK_ID=''{0}''" ;
	//根据主键删除数据
	private static String deleteSql = "delete from t_sys_production_quality_check where QUALITY_CHECK_ID=''{0}''" ;
	//插入sql语句  参数   1 为  字段名  2为值
	private static String instertSql = "insert into t_sys_production_quality_check ({0}) values({1});" ;
	
	/**
	 * The doubled single quotes become literal quotes after formatting: "Q1" gives select * from
	 * t_sys_production_quality_check where QUALITY_CHECK_ID='Q1'. A null key becomes 'null'.
	 */
	public static String queryByIdentity(String QUALITY_CHECK_ID){
		return MessageFormat.format(sql, String.valueOf(QUALITY_CHECK_ID));
	}
	
	/**
	 * Returns a select 1 statement, so existence is read from whether a row comes back.
	 */
	public static String existsByIdentity(String QUALITY_CHECK_ID){
		return MessageFormat.format(sqlExists, String.valueOf(QUALITY_CHECK_ID));
	}
	
	public static String deleteByIdentity(String QUALITY_CHECK_ID){
		return MessageFormat.format(deleteSql, String.valueOf(QUALITY_CHECK_ID));
	}
	
	/**
	 * The key fills {0} and updateParam fills {1}. The set clause is inserted unquoted, as in
	 * ("Q1", "PRO_PASS=1") giving update t_sys_production_quality_check set PRO_PASS=1 where
	 * QUALITY_CHECK_ID='Q1'.
	 */
	public static String updateByIdentity(String QUALITY_CHECK_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(QUALITY_CHECK_ID),updateParam);
	}
	
	/**
	 * The column and value lists are placed as given, so the counts must match and string values
	 * must carry their own quotes.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	
	//================ 主键字段属性 ================//
	
	private String qualityCheckId = "";
	
	
	public String getQualityCheckId() {
		return qualityCheckId;
	}
	
	public void setQualityCheckId(String qualityCheckId) {
		this.qualityCheckId = qualityCheckId;
	}

	
	//================ 字段属性 ================//
	
	private String proId = "";
	
	public String getProId() {
		return proId;
	}
	
	public void setProId(String proId) {
		this.proId = proId;
	}

	
	private String proName = "";
	
	private Timestamp producedTime ;
	
	
	public String getProName() {
		return proName;
	}
	
	public void setProName(String proName) {
		this.proName = proName;
	}

	
	public Timestamp getProducedTime() {
		return producedTime;
	}
	
	public void setProducedTime(Timestamp producedTime) {
		this.producedTime = producedTime;
	}

	
	private String kwId = "";
	
	/**
	 * Boxed Integer that is null until set, so unboxing it unchecked throws NullPointerException.
	 */
	private Integer proPass ;
	
	
	public String getKwId() {
		return kwId;
	}
	
	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	
	public Integer getProPass() {
		return proPass;
	}
	
	public void setProPass(Integer proPass) {
		this.proPass = proPass;
	}

	
	private String sendTo = "";
	
	public String getSendTo() {
		return sendTo;
	}
	
	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}

	
	private String proCode = "";
	
	private Timestamp createTime ;
	
	
	/**
	 * Starts null. deleteByIdentity builds a delete statement regardless of this field.
	 */
	private Timestamp deleteTime ;
	
	
	public String getProCode() {
		return proCode;
	}
	
	public void setProCode(String proCode) {
		this.proCode = proCode;
	}

	
	public Timestamp getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	
	public Timestamp getDeleteTime() {
		return deleteTime;
	}
	
	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}

	
	private String createPerson = "";
	
	public String getCreatePerson() {
		return createPerson;
	}
	
	public void setCreatePerson(String createPerson) {
		this.createPerson = createPerson;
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
	
		public static String qualityCheckId = "QUALITY_CHECK_ID" ;
	
	
		public static String proId = "PRO_ID" ;
	
	
		public static String proName = "PRO_NAME" ;
	
	
		public static String producedTime = "PRODUCED_TIME" ;
	
	
		public static String kwId = "KW_ID" ;
	
	
		public static String proPass = "PRO_PASS" ;
	
	
		public static String sendTo = "SEND_TO" ;
	
	
		public static String proCode = "PRO_CODE" ;
	
	
		public static String createTime = "CREATE_TIME" ;
	
	
		public static String deleteTime = "DELETE_TIME" ;
	
	
		public static String createPerson = "CREATE_PERSON" ;
	
	
		public static String remark = "REMARK" ;
	
	
	}
	
}
