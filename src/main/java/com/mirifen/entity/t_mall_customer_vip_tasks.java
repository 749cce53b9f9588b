/*
 * Represents one row of t_mall_customer_vip_tasks, which ties a task to a level with type, name,
 * data, URL template, ordering number and status. It also creates SQL statements for the table by
 * ID. Each statement is a MessageFormat template filled with the ID after quote has escaped it.
 * The update SET clause and the insert lists are spliced in without escaping.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_vip_tasks implements Serializable {

	/**
	 * The column list is in the same order as the properties and the nested fields constants.
	 */
	public static String allFields = "ID,LEVEL,TASK_TYPE,TASK_NAME,TASK_DATA,TASK_DIRECT_URL,TASK_ORDERNUM,STATUS";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_customer_vip_tasks";
	
	/**
	 * The doubled quotes print as single quotes, so the escaped ID appears as a SQL string, e.g.
	 * ID='t1'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_vip_tasks where ID=''{0}''";
	private static String sql = "select * from t_mall_customer_vip_tasks where ID=''{0}''";
	/**
	 * {1} receives a ready SET clause. For example, TASK_ORDERNUM=2 with ID 4 gives update ... set
	 * TASK_ORDERNUM=2 where ID='4'.
	 */
	private static String updateSql = "update t_mall_customer_vip_tasks set {1} where ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_vip_tasks where ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_vip_tasks ({0}) values({1});";
	
	public static String queryByIdentity( String ID){
		return MessageFormat.format(sql,quote(ID));
	}
	
	public static String existsByIdentity(String ID){
		return MessageFormat.format(sqlExists,quote(ID));
	}
	
	public static String deleteByIdentity( String ID){
		return MessageFormat.format(deleteSql,quote(ID));
	}
	
	public static String updateByIdentity( String ID,String updateParam){
		return MessageFormat.format(updateSql,quote(ID),updateParam);
	}

	/**
	 * Null becomes the text null. Backslashes and single quotes are doubled, so a'b becomes a''b
	 * before it is placed between the quotes.
	 */
	private static String quote(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

    /**
     * The column and value lists are copied into the parentheses unchanged, and the statement ends
     * with a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
	
	private String id = "";

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	private Integer level; // 等级

	public Integer getLevel(){
		return level;
	}

	public void setLevel(Integer level){
		this.level=level;
	}

	private String taskType = ""; // 任务类型

	public String getTaskType(){
		return taskType;
	}

	public void setTaskType(String taskType){
		this.taskType=taskType;
	}

	private String taskName = ""; // 任务名称

	public String getTaskName(){
		return taskName;
	}

	public void setTaskName(String taskName){
		this.taskName=taskName;
	}

	private String taskData = ""; // 任务内容

	public String getTaskData(){
		return taskData;
	}

	public void setTaskData(String taskData){
		this.taskData=taskData;
	}

	private String taskDirectUrl = ""; // 任务url模板

	public String getTaskDirectUrl(){
		return taskDirectUrl;
	}

	public void setTaskDirectUrl(String taskDirectUrl){
		this.taskDirectUrl=taskDirectUrl;
	}

	/**
	 * Like level, this Integer stays null until it is set. The String properties start empty.
	 */
	private Integer taskOrdernum; // 任务序

	public Integer getTaskOrdernum(){
		return taskOrdernum;
	}

	public void setTaskOrdernum(Integer taskOrdernum){
		this.taskOrdernum=taskOrdernum;
	}

	private String status = ""; // 是否删除

	public String getStatus(){
		return status;
	}

	public void setStatus(String status){
		this.status=status;
	}

	/**
	 * Property-to-column name constants for building SET and insert text.
	 */
	public static class fields {
		
		public static String id = "ID";
		public static String level = "LEVEL"; // 等级
		public static String taskType = "TASK_TYPE"; // 任务类型
		public static String taskName = "TASK_NAME"; // 任务名称
		public static String taskData = "TASK_DATA"; // 任务内容
		public static String taskDirectUrl = "TASK_DIRECT_URL"; // 任务url模板
		public static String taskOrdernum = "TASK_ORDERNUM"; // 任务序
		public static String status = "STATUS"; // 是否删除

	}
}
