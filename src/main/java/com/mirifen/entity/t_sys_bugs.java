/*
 * Builds SQL text for t_sys_bugs, keyed by the string column BUG_ID, and holds one row as a bean
 * with twelve properties. The static builders fill MessageFormat templates with the quoted key and
 * with fragments the caller builds. The fields class lists the same twelve column names as
 * allFields, in the same order, for building those fragments. String properties, including
 * FINISH_TIME, start as "". BUG_LEVEL and STATE start as null Integers, and CREATE_TIME and
 * DELETE_TIME start as null Timestamps.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * BUG表
 */
public class t_sys_bugs implements Serializable {
	public static String allFields = "BUG_ID,BUG_NAME,USER_ID,MEMO,BUG_LEVEL,STATE,TO_USER_ID,FINISH_USER_ID,FINISH_TIME,CREATE_TIME,DELETE_TIME,FINISH_MEMO";
	
	public static String primaryKey = "BUG_ID";
	
	public static String tableName = "t_sys_bugs";
	
	/**
	 * The exists template selects the constant 1, so a caller checks whether any row comes back
	 * rather than reading a column.
	 */
	private static String sqlExists = "select 1 from t_sys_bugs where BUG_ID=''{0}''";
	
	private static String sql = "select * from t_sys_bugs where BUG_ID=''{0}''";
	
	private static String updateSql = "update t_sys_bugs set {1} where BUG_ID=''{0}''";
	
	/**
	 * Example: deleteByIdentity("B7") yields delete from t_sys_bugs where BUG_ID='B7'.
	 */
	private static String deleteSql = "delete from t_sys_bugs where BUG_ID=''{0}''";
	
	private static String instertSql = "insert into t_sys_bugs ({0}) values({1});";
	
	public static String queryByIdentity(String BUG_ID){
		return MessageFormat.format(sql,new Object[] {String.valueOf(BUG_ID)});
	}
	
	public static String existsByIdentity(String BUG_ID){
		return MessageFormat.format(sqlExists,new Object[] {String.valueOf(BUG_ID)});
	}
	
	public static String deleteByIdentity(String BUG_ID){
		return MessageFormat.format(deleteSql,new Object[] {String.valueOf(BUG_ID)});
	}
	
	public static String updateByIdentity(String BUG_ID,String updateParam){
		// updateParam is copied in verbatim, so it must be a complete SET list such as
		// STATE=2,FINISH_MEMO='done', with string values quoted by the caller.
		return MessageFormat.format(updateSql,new Object[] {String.valueOf(BUG_ID),updateParam});
	}
	
	public static String insertByIdentity(String fileds,String values){
		// The column list and the value list are both passed through unchanged and must have the
		// same length and order.
		return MessageFormat.format(instertSql,new Object[] {fileds,values});
	}
	public static class fields {
		public static String bugId = "BUG_ID";
		public static String bugName = "BUG_NAME";
		public static String userId = "USER_ID";
		public static String memo = "MEMO";
		public static String bugLevel = "BUG_LEVEL";
		public static String state = "STATE";
		public static String toUserId = "TO_USER_ID";
		public static String finishUserId = "FINISH_USER_ID";
		public static String finishTime = "FINISH_TIME";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String finishMemo = "FINISH_MEMO";
	};	
	private java.lang.String bugId = "";  
	public java.lang.String getBugId() {
			return bugId;
	}
	public void setBugId(java.lang.String bugId) {
			this.bugId = bugId;
	}
	private java.lang.String bugName = "";  
	public java.lang.String getBugName() {
			return bugName;
	}
	public void setBugName(java.lang.String bugName) {
			this.bugName = bugName;
	}
	private java.lang.String userId = "";  
	public java.lang.String getUserId() {
			return userId;
	}
	public void setUserId(java.lang.String userId) {
			this.userId = userId;
	}
	private java.lang.String memo = "";  
	public java.lang.String getMemo() {
			return memo;
	}
	public void setMemo(java.lang.String memo) {
			this.memo = memo;
	}
	/**
	 * Boxed Integers read as null until set, so an unset level or state is distinct from 0.
	 */
	private java.lang.Integer bugLevel;  
	public java.lang.Integer getBugLevel() {
			return bugLevel;
	}
	public void setBugLevel(java.lang.Integer bugLevel) {
			this.bugLevel = bugLevel;
	}
	private java.lang.Integer state;  
	public java.lang.Integer getState() {
			return state;
	}
	public void setState(java.lang.Integer state) {
			this.state = state;
	}
	private java.lang.String toUserId = "";  
	public java.lang.String getToUserId() {
			return toUserId;
	}
	public void setToUserId(java.lang.String toUserId) {
			this.toUserId = toUserId;
	}
	private java.lang.String finishUserId = "";  
	public java.lang.String getFinishUserId() {
			return finishUserId;
	}
	public void setFinishUserId(java.lang.String finishUserId) {
			this.finishUserId = finishUserId;
	}
	/**
	 * FINISH_TIME is held as a String, while CREATE_TIME and DELETE_TIME are Timestamps, so code
	 * that compares or formats these times must treat the two kinds separately.
	 */
	private java.lang.String finishTime = "";  
	public java.lang.String getFinishTime() {
			return finishTime;
	}
	public void setFinishTime(java.lang.String finishTime) {
			this.finishTime = finishTime;
	}
	/**
	 * The getter and setter pass the same Timestamp object in and out, so changing a returned
	 * value also changes this bean.
	 */
	private java.sql.Timestamp createTime;  
	public java.sql.Timestamp getCreateTime() {
			return createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime) {
			this.createTime = createTime;
	}
	private java.sql.Timestamp deleteTime;  
	public java.sql.Timestamp getDeleteTime() {
			return deleteTime;
	}
	public void setDeleteTime(java.sql.Timestamp deleteTime) {
			this.deleteTime = deleteTime;
	}
	private java.lang.String finishMemo = "";  
	public java.lang.String getFinishMemo() {
			return finishMemo;
	}
	public void setFinishMemo(java.lang.String finishMemo) {
			this.finishMemo = finishMemo;
	}
}
