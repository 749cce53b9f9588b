/*
 * Maps rows of the user_ext_info table, keyed by user_id, to a plain bean and builds SQL text for
 * that table. Static members hold the table name, the column names and the statement templates.
 * The static builders fill those templates through MessageFormat, passing the user_id through
 * quote first, and return a statement string that other code runs. Instances carry one row's
 * values through their getters and setters.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class user_ext_info implements Serializable{

	public static String allFields="user_id,code,state";
	public static String primaryKey="user_id";

	public static class fields{
		public static String userId = "user_id";
		public static String code = "code";
		public static String state = "state";
	}
	
	public static String tableName="user_ext_info";

	/**
	 * In a MessageFormat pattern a doubled quote prints as one quote, so ''{0}'' yields '{0}' with
	 * the identity inside: user_id "u7" gives select 1 from user_ext_info where user_id='u7'.
	 */
	private static String sqlExists="select 1 from user_ext_info where user_id=''{0}''";
	private static String sql="select * from user_ext_info where user_id=''{0}''";
	/**
	 * The quoted id fills {0} and the caller's set clause fills {1} as written, for example
	 * "state=1".
	 */
	private static String updateSql="update user_ext_info set {1} where user_id=''{0}''";
	private static String deleteSql="delete from user_ext_info where user_id=''{0}''";
	private static String instertSql="insert into user_ext_info ({0}) values({1});";

	public static String queryByIdentity(String user_id){
		return MessageFormat.format(sql,quote(user_id));
	}
	public static String existsByIdentity(String user_id){
		return MessageFormat.format(sqlExists,quote(user_id));
	}
	public static String deleteByIdentity(String user_id){
		return MessageFormat.format(deleteSql,quote(user_id));
	}
	public static String updateByIdentity(String user_id,String updateParam){
		return MessageFormat.format(updateSql,quote(user_id),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	/**
	 * Backslashes are doubled before single quotes are, so a'b\c becomes a''b\\c; a null value
	 * becomes the text null.
	 */
	private static String quote(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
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
	//state
	private Integer state;
	
	public Integer getState(){
		return this.state;
	}
	public void setState(Integer value){
		this.state=value;
	}
	
	
	
}
