/*
 * Maps rows of user_used_code_log to a bean and builds SQL for that table. Each row pairs a
 * user_id with a code, a code_user_id, a timestamp and a state. The query, exists, delete and
 * update builders all key on user_id, quoting it as text in the where clause, so each statement
 * covers every row whose user_id matches. Instances hold one row, with date and state null until
 * set.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class user_used_code_log implements Serializable{

	public static String allFields="user_id,code,code_user_id,date,state";
	/**
	 * primaryKey names user_id alone, and the four templates with a where clause filter on that
	 * one column.
	 */
	public static String primaryKey="user_id";

	public static class fields{
		public static String userId = "user_id";
		public static String code = "code";
		public static String codeUserId = "code_user_id";
		public static String date = "date";
		public static String state = "state";
	}
	
	public static String tableName="user_used_code_log";

	private static String sqlExists="select 1 from user_used_code_log where user_id=''{0}''";
	private static String sql="select * from user_used_code_log where user_id=''{0}''";
	private static String updateSql="update user_used_code_log set {1} where user_id=''{0}''";
	private static String deleteSql="delete from user_used_code_log where user_id=''{0}''";
	/**
	 * The insert template ends with a semicolon, which the other templates do not.
	 */
	private static String instertSql="insert into user_used_code_log ({0}) values({1});";

	/**
	 * Example: "u1" gives select * from user_used_code_log where user_id='u1'; a null id gives
	 * user_id='null'.
	 */
	public static String queryByIdentity(String user_id){
		return MessageFormat.format(sql,String.valueOf(user_id));
	}
	public static String existsByIdentity(String user_id){
		return MessageFormat.format(sqlExists,String.valueOf(user_id));
	}
	public static String deleteByIdentity(String user_id){
		return MessageFormat.format(deleteSql,String.valueOf(user_id));
	}
	public static String updateByIdentity(String user_id,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(user_id),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}

	//user_id
	private String userId="";
	
	public String getUserId(){
		return this.userId;
	}
	public void setUserId(String value){
		this.userId=value;
	}
	//code
	private String code="";
	
	public String getCode(){
		return this.code;
	}
	public void setCode(String value){
		this.code=value;
	}
	//code_user_id
	private String codeUserId="";
	
	public String getCodeUserId(){
		return this.codeUserId;
	}
	public void setCodeUserId(String value){
		this.codeUserId=value;
	}
	//date
	private Timestamp date;
	
	public Timestamp getDate(){
		return this.date;
	}
	public void setDate(Timestamp value){
		this.date=value;
	}
	//state
	private Integer state;
	
	public Integer getState(){
		return this.state;
	}
	public void setState(Integer value){
		this.state=value;
	}
	
	
	
}
