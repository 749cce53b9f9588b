/*
 * Builds SQL statements for single rows of t_mall_customer_vip_tasks_rewards, keyed by a string
 * ID, and holds one row as a serializable bean. Every string property starts as an empty string.
 * The ID is passed through escapeSql and placed between single quotes. Update and insert fragments
 * go in verbatim, so callers must supply them as finished SQL text. The fields class and allFields
 * give the column names for building those fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_vip_tasks_rewards implements Serializable
{
	public static String allFields = "ID,TASK_ID,TASK_TYPE,TASK_NAME,REWARD_TYPE,REWARD_NAME,REWARD_DATA,STATUS";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_customer_vip_tasks_rewards";

	/**
	 * In a MessageFormat pattern a doubled quote gives one literal quote, so ''{0}'' renders as
	 * '{0}' with the argument inside. For ID abc this reads select 1 from
	 * t_mall_customer_vip_tasks_rewards where ID='abc'.
	 */
	private static String sqlExists="select 1 from t_mall_customer_vip_tasks_rewards where ID=''{0}''";
	private static String sql="select * from t_mall_customer_vip_tasks_rewards where ID=''{0}''";
	private static String updateSql="update t_mall_customer_vip_tasks_rewards set {1} where ID=''{0}''";
	private static String deleteSql="delete from t_mall_customer_vip_tasks_rewards where ID=''{0}''";
	private static String instertSql="insert into t_mall_customer_vip_tasks_rewards ({0}) values({1});";
	
	
	/**
	 * String.valueOf turns a null ID into the text null, which is then escaped and quoted. The
	 * result is ID='null' rather than an exception.
	 */
	public static String queryByIdentity(String ID) {
		
		return MessageFormat.format(sql, escapeSql(String.valueOf(ID)));
	}	
	
	public static String existsByIdentity(String ID) {

		return MessageFormat.format(sqlExists, escapeSql(String.valueOf(ID)));
	}
		
	public static String deleteByIdentity(String ID) {

		return MessageFormat.format(deleteSql, escapeSql(String.valueOf(ID)));
	}

	/**
	 * updateParam fills {1} unchanged, so it must be a whole SET list such as STATUS='1'.
	 * MessageFormat does not reinterpret quotes or braces inside arguments.
	 */
	public static String updateByIdentity(String ID,String updateParam) {
		
		return MessageFormat.format(updateSql, escapeSql(String.valueOf(ID)),updateParam);
	}

	/**
	 * Backslashes are doubled before quotes, so the quotes added in the second step are not
	 * touched again. For example a'b\c becomes a''b\\c.
	 */
	private static String escapeSql(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * The column list and value list are inserted as given and must match one to one, for example
	 * ID,STATUS with 'x','1'. Unlike the other statements, this one ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values) {		

		return MessageFormat.format(instertSql, fileds,values);
	}

	public static class fields{
		public static String id="ID";
		public static String taskId="TASK_ID";
		public static String taskType="TASK_TYPE";
		public static String taskName="TASK_NAME";
		public static String rewardType="REWARD_TYPE";
		public static String rewardName="REWARD_NAME";
		public static String rewardData="REWARD_DATA";
		public static String status="STATUS";

	}
	
	private String id="";
 	
	public String getId(){
		return this.id;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	private String taskId="";
 	
	public String getTaskId(){
		return this.taskId;
	}
	
	public void setTaskId(String taskId){
		this.taskId = taskId;
	}
	
	private String taskType="";
 	
	public String getTaskType(){
		return this.taskType;
	}
	
	public void setTaskType(String taskType){
		this.taskType = taskType;
	}
	
	private String taskName="";
 	
	public String getTaskName(){
		return this.taskName;
	}
	
	public void setTaskName(String taskName){
		this.taskName = taskName;
	}
	
	private String rewardType="";
 	
	public String getRewardType(){
		return this.rewardType;
	}
	
	public void setRewardType(String rewardType){
		this.rewardType = rewardType;
	}
	
	private String rewardName="";
 	
	public String getRewardName(){
		return this.rewardName;
	}
	
	public void setRewardName(String rewardName){
		this.rewardName = rewardName;
	}
	
	private String rewardData="";
 	
	public String getRewardData(){
		return this.rewardData;
	}
	
	public void setRewardData(String rewardData){
		this.rewardData = rewardData;
	}
	
	private String status="";
 	
	public String getStatus(){
		return this.status;
	}
	
	public void setStatus(String status){
		this.status = status;
	}
	
	
}
