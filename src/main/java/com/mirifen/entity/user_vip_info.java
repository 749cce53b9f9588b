/*
 * Maps rows of user_vip_info to a bean and builds SQL for that table. Rows are keyed by user_Id
 * and hold start and end dates, a level and a state. The identity builders format the user_Id
 * through MessageFormat as quoted text into the statement templates, while insert and update take
 * caller-built column, value and set-clause text. Instances hold one row, with the dates as
 * java.util.Date and the Integer columns null until set.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;

public class user_vip_info implements Serializable{

	public static String allFields="user_Id,start_date,end_date,level,state";
	public static String primaryKey="user_Id";

	public static class fields{
		public static String userId = "user_Id";
		public static String startDate = "start_date";
		public static String endDate = "end_date";
		public static String level = "level";
		public static String state = "state";
	}
	
	public static String tableName="user_vip_info";

	private static String sqlExists="select 1 from user_vip_info where user_Id=''{0}''";
	private static String sql="select * from user_vip_info where user_Id=''{0}''";
	private static String updateSql="update user_vip_info set {1} where user_Id=''{0}''";
	private static String deleteSql="delete from user_vip_info where user_Id=''{0}''";
	private static String instertSql="insert into user_vip_info ({0}) values({1});";

	/**
	 * Example: "u9" gives select * from user_vip_info where user_Id='u9'.
	 */
	public static String queryByIdentity(String user_Id){
		return MessageFormat.format(sql,String.valueOf(user_Id));
	}
	public static String existsByIdentity(String user_Id){
		return MessageFormat.format(sqlExists,String.valueOf(user_Id));
	}
	public static String deleteByIdentity(String user_Id){
		return MessageFormat.format(deleteSql,String.valueOf(user_Id));
	}
	/**
	 * updateParam becomes the set clause as written, for example "level=2,state=1".
	 */
	public static String updateByIdentity(String user_Id,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(user_Id),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}

	//user_Id
	private String userId="";
	
	public String getUserId(){
		return this.userId;
	}
	public void setUserId(String value){
		this.userId=value;
	}
	//start_date
	private Date startDate;
	
	public Date getStartDate(){
		return this.startDate;
	}
	public void setStartDate(Date value){
		this.startDate=value;
	}
	//end_date
	private Date endDate;
	
	public Date getEndDate(){
		return this.endDate;
	}
	public void setEndDate(Date value){
		this.endDate=value;
	}
	//level
	private Integer level;
	
	public Integer getLevel(){
		return this.level;
	}
	public void setLevel(Integer value){
		this.level=value;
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
