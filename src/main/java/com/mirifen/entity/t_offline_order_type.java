/*
 * Represents one row of t_offline_order_type and builds SQL strings keyed by its numeric
 * OFFLINE_TYPE_ID. The keyed helpers place the id unquoted in a MessageFormat template, and insert
 * and update use SQL fragments from the caller. The instance fields hold the type name, creation
 * and deletion times and PERSON, and the fields class supplies the column names.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_offline_order_type implements Serializable{
	public static String allFields = "OFFLINE_TYPE_ID,OFFLINE_TYPE_NAME,CREATE_TIME,DELETE_TIME,PERSON";
	public static String primaryKey = "OFFLINE_TYPE_ID";
	public static String tableName = "t_offline_order_type";

	/**
	 * The numeric key is placed without quotes, so id 3 gives OFFLINE_TYPE_ID=3.
	 */
	private static String sqlExists = "select 1 from t_offline_order_type where OFFLINE_TYPE_ID={0}";
	private static String sql = "select * from t_offline_order_type where OFFLINE_TYPE_ID={0}";
	private static String updateSql = "update t_offline_order_type set {1} where OFFLINE_TYPE_ID={0}";
	private static String deleteSql = "delete from t_offline_order_type where OFFLINE_TYPE_ID={0}";
	private static String instertSql = "insert into t_offline_order_type ({0}) values({1});";

	public static String queryByIdentity(Integer OFFLINE_TYPE_ID){
		// Converting to String avoids MessageFormat number formatting, so an id of 1000 is not
		// written as 1,000.
		return MessageFormat.format(sql,String.valueOf(OFFLINE_TYPE_ID));
	}

	public static String existsByIdentity(Integer OFFLINE_TYPE_ID){
		return MessageFormat.format(sqlExists,String.valueOf(OFFLINE_TYPE_ID));
	}

	public static String deleteByIdentity(Integer OFFLINE_TYPE_ID){
		return MessageFormat.format(deleteSql,String.valueOf(OFFLINE_TYPE_ID));
	}

	public static String updateByIdentity(Integer OFFLINE_TYPE_ID,String updateParam){
		// updateParam fills {1} as the complete SET list, for example OFFLINE_TYPE_NAME='x', and
		// the id fills {0}.
		return MessageFormat.format(updateSql,String.valueOf(OFFLINE_TYPE_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		// fileds and values are placed as given, so their counts and order must match for the
		// database to accept the insert.
		return MessageFormat.format(instertSql,fileds,values);
	}
	private Integer offlineTypeId;
	public Integer getOfflineTypeId() {
		return offlineTypeId;
	}

	public void setOfflineTypeId(Integer offlineTypeId) {
		this.offlineTypeId = offlineTypeId;
	}

	/**
	 * offlineTypeName starts as an empty string, while both Timestamps start as null until set.
	 */
	private String offlineTypeName = "";
	private Timestamp createTime;
	private Timestamp deleteTime;
	public String getOfflineTypeName() {
		return offlineTypeName;
	}

	public void setOfflineTypeName(String offlineTypeName) {
		this.offlineTypeName = offlineTypeName;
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

	/**
	 * PERSON is a text column and defaults to an empty string.
	 */
	private String person = "";
	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	/**
	 * One column-name constant per property, matching the five entries of allFields.
	 */
	public static class fields{
		public static String offlineTypeId = "OFFLINE_TYPE_ID";
		public static String offlineTypeName = "OFFLINE_TYPE_NAME";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String person = "PERSON";
	}

}
