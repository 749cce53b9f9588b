/*
 * Represents one row of t_mall_white_list and produces SQL strings keyed by its numeric ID column.
 * The keyed helpers format the id into a template, and insert takes the column list and values
 * from the caller.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_white_list implements Serializable{
	public static String allFields = "ID,CUSTOMER_ID,WHITE_TYPE";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_white_list";

	/**
	 * ID is placed without quotes, so the statement compares it as a number.
	 */
	private static String sqlExists = "select 1 from t_mall_white_list where ID={0}";
	private static String sql = "select * from t_mall_white_list where ID={0}";
	private static String updateSql = "update t_mall_white_list set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_white_list where ID={0}";
	private static String instertSql = "insert into t_mall_white_list ({0}) values({1});";

	public static String queryByIdentity(Integer ID){
		// String.valueOf turns a null id into the text null, giving ID=null in the statement.
		return MessageFormat.format(sql,String.valueOf(ID));
	}

	public static String existsByIdentity(Integer ID){
		return MessageFormat.format(sqlExists,String.valueOf(ID));
	}

	public static String deleteByIdentity(Integer ID){
		return MessageFormat.format(deleteSql,String.valueOf(ID));
	}

	public static String updateByIdentity(Integer ID,String updateParam){
		// updateParam must already be a valid SET list such as WHITE_TYPE=1, because it is
		// inserted unchanged.
		return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	private Integer id;
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * customerId starts as an empty string and whiteType as null, matching the text and integer
	 * column kinds.
	 */
	private String customerId = "";
	private Integer whiteType;
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public Integer getWhiteType() {
		return whiteType;
	}

	public void setWhiteType(Integer whiteType) {
		this.whiteType = whiteType;
	}

	/**
	 * Each constant gives the column name for the like-named property.
	 */
	public static class fields{
		public static String id = "ID";
		public static String customerId = "CUSTOMER_ID";
		public static String whiteType = "WHITE_TYPE";
	}

}
