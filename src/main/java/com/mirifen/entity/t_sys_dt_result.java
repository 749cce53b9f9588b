/*
 * Models one row of t_sys_dt_result, which refers to another record through DT_ID, and produces
 * SQL text keyed on RESULT_ID from MessageFormat patterns. The static builders only format
 * strings. The instance holds one row's values, with SJ_COUNT as an Integer and JZR_PRICE as text.
 * The fields class supplies column names that match the entries in allFields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 征集结果表
 */
public class t_sys_dt_result implements Serializable{

	public static String allFields = "RESULT_ID,DT_ID,JHR,SJ_COUNT,JZR_PRICE";
	public static String primaryKey = "RESULT_ID";
	public static String tableName = "t_sys_dt_result";
	/**
	 * MessageFormat prints doubled apostrophes as one, so RESULT_ID r9 renders as select 1 from
	 * t_sys_dt_result where RESULT_ID='r9'.
	 */
	private static String sqlExists = "select 1 from t_sys_dt_result where RESULT_ID=''{0}''";
	private static String sql = "select * from t_sys_dt_result where RESULT_ID=''{0}''";
	private static String updateSql = "update t_sys_dt_result set {1} where RESULT_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_dt_result where RESULT_ID=''{0}''";
	private static String instertSql = "insert into t_sys_dt_result ({0}) values({1});";
	
	public static String queryByIdentity(String RESULT_ID){
		return MessageFormat.format(sql, String.valueOf(RESULT_ID));
	}
	
	public static String existsByIdentity(String RESULT_ID){
		return MessageFormat.format(sqlExists, String.valueOf(RESULT_ID));
	}
	public static String deleteByIdentity(String RESULT_ID){
		return MessageFormat.format(deleteSql, String.valueOf(RESULT_ID));
	}
	public static String updateByIdentity(String RESULT_ID,String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(RESULT_ID),updateParam);
	}
	/**
	 * The values text is inserted verbatim inside values(...), and the output ends with a
	 * semicolon.
	 */
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql, fileds,values);
	}


	//result_id 征集结果id(PRIMARY)
	private String resultId = "";

	public String getResultId()
	{
		return resultId;
	}
	public void setResultId(String resultId)
	{
		this.resultId = resultId;
	}
	//dt_id 征集id
	private String dtId = "";

	public String getDtId()
	{
		return dtId;
	}
	public void setDtId(String dtId)
	{
		this.dtId = dtId;
	}
	//jhr 交还人
	private String jhr = "";

	public String getJhr()
	{
		return jhr;
	}
	public void setJhr(String jhr)
	{
		this.jhr = jhr;
	}
	//sj_count 实际上交
	private Integer sjCount;

	public Integer getSjCount()
	{
		return sjCount;
	}
	public void setSjCount(Integer sjCount)
	{
		this.sjCount = sjCount;
	}
	//jzr_price 补偿金额
	private String jzrPrice = "";

	public String getJzrPrice()
	{
		return jzrPrice;
	}
	public void setJzrPrice(String jzrPrice)
	{
		this.jzrPrice = jzrPrice;
	}

	public static class fields{
		public static String resultId = "RESULT_ID";
		public static String dtId = "DT_ID";
		public static String jhr = "JHR";
		public static String sjCount = "SJ_COUNT";
		public static String jzrPrice = "JZR_PRICE";
	}

}
