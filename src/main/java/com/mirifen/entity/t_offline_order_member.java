/*
 * Represents one row of t_offline_order_member and builds SQL strings keyed by a text MEMBER_ID.
 * Before the id is quoted into a template, escapeLiteral doubles its backslashes and single
 * quotes, so the id stays a single SQL string literal. Insert and update pass caller-supplied
 * fragments unchanged, and the fields class maps each property to its column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_offline_order_member implements Serializable{
	public static String allFields = "MEMBER_ID,MEMBER_NAME,CREATE_TIME,DELETE_TIME,STATUS,OFFLINE_TYPE_ID,KW_ID";
	public static String primaryKey = "MEMBER_ID";
	public static String tableName = "t_offline_order_member";

	/**
	 * The doubled quotes render as single SQL quotes around {0}, enclosing the escaped id.
	 */
	private static String sqlExists = "select 1 from t_offline_order_member where MEMBER_ID=''{0}''";
	private static String sql = "select * from t_offline_order_member where MEMBER_ID=''{0}''";
	private static String updateSql = "update t_offline_order_member set {1} where MEMBER_ID=''{0}''";
	private static String deleteSql = "delete from t_offline_order_member where MEMBER_ID=''{0}''";
	private static String instertSql = "insert into t_offline_order_member ({0}) values({1});";

	/**
	 * Doubles each backslash, then each single quote; for example O'Ne\il becomes O''Ne\\il.
	 * Neither replacement adds the other character, so the order of the two steps does not change
	 * the result. A null value throws NullPointerException, which is why callers apply
	 * String.valueOf first.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static String queryByIdentity(String MEMBER_ID){
		// String.valueOf turns a null id into the text null before escaping, so the query compares
		// MEMBER_ID with 'null'.
		return MessageFormat.format(sql,escapeLiteral(String.valueOf(MEMBER_ID)));
	}

	public static String existsByIdentity(String MEMBER_ID){
		return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(MEMBER_ID)));
	}

	public static String deleteByIdentity(String MEMBER_ID){
		return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(MEMBER_ID)));
	}

	public static String updateByIdentity(String MEMBER_ID,String updateParam){
		// Only the id is escaped; updateParam reaches the SET clause unchanged, so the caller must
		// quote its literals.
		return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(MEMBER_ID)),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		// Column list and values are inserted without escaping, with a trailing semicolon after
		// the VALUES list.
		return MessageFormat.format(instertSql,fileds,values);
	}
	/**
	 * memberId starts as an empty string, so getMemberId returns an empty string until a setter
	 * assigns another value.
	 */
	private String memberId = "";
	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	private String memberName = "";
	/**
	 * The time, status and type columns use wrapper types and start as null.
	 */
	private Timestamp createTime;
	private Timestamp deleteTime;
	private Integer status;
	private Integer offlineTypeId;
	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getOfflineTypeId() {
		return offlineTypeId;
	}

	public void setOfflineTypeId(Integer offlineTypeId) {
		this.offlineTypeId = offlineTypeId;
	}

	private String kwId = "";
	public String getKwId() {
		return kwId;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	/**
	 * Column names for each property, in the order used by allFields.
	 */
	public static class fields{
		public static String memberId = "MEMBER_ID";
		public static String memberName = "MEMBER_NAME";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String status = "STATUS";
		public static String offlineTypeId = "OFFLINE_TYPE_ID";
		public static String kwId = "KW_ID";
	}

}
