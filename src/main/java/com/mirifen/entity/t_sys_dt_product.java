/*
 * Models one row of t_sys_dt_product and builds select, exists, update, delete and insert
 * statements for it as plain strings from MessageFormat patterns. Rows are addressed by PRO_ID,
 * not by DT_ID, even though DT_ID is the first column in allFields. The key is converted with
 * String.valueOf and placed between quotes as it is. The fields class maps each property to its
 * column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 部队现品
 */
public class t_sys_dt_product implements Serializable{

	public static String allFields = "DT_ID,PRO_ID,PRO_NAME,PRO_COUNT";
	/**
	 * All four keyed statements match on PRO_ID, so an update or delete affects every row that
	 * carries that PRO_ID.
	 */
	public static String primaryKey = "PRO_ID";
	public static String tableName = "t_sys_dt_product";
	private static String sqlExists = "select 1 from t_sys_dt_product where PRO_ID=''{0}''";
	private static String sql = "select * from t_sys_dt_product where PRO_ID=''{0}''";
	private static String updateSql = "update t_sys_dt_product set {1} where PRO_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_dt_product where PRO_ID=''{0}''";
	private static String instertSql = "insert into t_sys_dt_product ({0}) values({1});";
	
	public static String queryByIdentity(String PRO_ID){
		return MessageFormat.format(sql, String.valueOf(PRO_ID));
	}
	
	public static String existsByIdentity(String PRO_ID){
		return MessageFormat.format(sqlExists, String.valueOf(PRO_ID));
	}
	public static String deleteByIdentity(String PRO_ID){
		return MessageFormat.format(deleteSql, String.valueOf(PRO_ID));
	}
	public static String updateByIdentity(String PRO_ID,String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(PRO_ID),updateParam);
	}
	/**
	 * Arguments fill the column list and the values list verbatim: ("PRO_ID,PRO_COUNT", "'p1',3")
	 * gives insert into t_sys_dt_product (PRO_ID,PRO_COUNT) values('p1',3);.
	 */
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql, fileds,values);
	}


	//dt_id 资源id
	private String dtId = "";

	public String getDtId()
	{
		return dtId;
	}
	public void setDtId(String dtId)
	{
		this.dtId = dtId;
	}
	//pro_id 现品id(PRIMARY)
	private String proId = "";

	public String getProId()
	{
		return proId;
	}
	public void setProId(String proId)
	{
		this.proId = proId;
	}
	//pro_name 现品名称
	private String proName = "";

	public String getProName()
	{
		return proName;
	}
	public void setProName(String proName)
	{
		this.proName = proName;
	}
	//pro_count 计数
	private Integer proCount;

	public Integer getProCount()
	{
		return proCount;
	}
	public void setProCount(Integer proCount)
	{
		this.proCount = proCount;
	}

	public static class fields{
		public static String dtId = "DT_ID";
		public static String proId = "PRO_ID";
		public static String proName = "PRO_NAME";
		public static String proCount = "PRO_COUNT";
	}

}
