/*
 * Holds one row of t_mall_customer_vip_tasks_relation, which ties a customer to a task by id. It
 * copies the task's type and name and adds a finished flag, a recommendation count, and creation
 * and update times. It also formats SQL strings keyed by ID. Every builder applies MessageFormat
 * to a fixed template, and only the ID is escaped by quote. SET clauses and insert lists must come
 * in as finished SQL.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_customer_vip_tasks_relation implements Serializable {

	/**
	 * These nine columns are in property order, so a column list and its values can be built side
	 * by side.
	 */
	public static String allFields = "ID,CUSTOMER_ID,TASK_ID,TASK_TYPE,TASK_NAME,IS_FINISHED,RECOMMEND_TIMES,CREATE_TIME,UPDATE_TIME";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_customer_vip_tasks_relation";
	
	/**
	 * The template's doubled quotes print as single quotes, so ID 8 gives select 1 from ... where
	 * ID='8'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_vip_tasks_relation where ID=''{0}''";
	private static String sql = "select * from t_mall_customer_vip_tasks_relation where ID=''{0}''";
	/**
	 * The SET text fills {1} without changes. For example, IS_FINISHED='1', RECOMMEND_TIMES=3
	 * gives update ... set IS_FINISHED='1', RECOMMEND_TIMES=3 where ID='...'.
	 */
	private static String updateSql = "update t_mall_customer_vip_tasks_relation set {1} where ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_vip_tasks_relation where ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_vip_tasks_relation ({0}) values({1});";
	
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
	 * String.valueOf maps a null ID to the text null. Doubling backslashes and single quotes then
	 * keeps a value such as o'k inside the literal as o''k.
	 */
	private static String quote(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

    /**
     * The column list and value list pass through unescaped, and the generated insert ends with a
     * semicolon.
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

	private String customerId = ""; // 会员ID

	public String getCustomerId(){
		return customerId;
	}

	public void setCustomerId(String customerId){
		this.customerId=customerId;
	}

	private String taskId = ""; // 任务ID

	public String getTaskId(){
		return taskId;
	}

	public void setTaskId(String taskId){
		this.taskId=taskId;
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

	/**
	 * The finished flag is a String that starts empty, not a boolean.
	 */
	private String isFinished = ""; // 是否完成

	public String getIsFinished(){
		return isFinished;
	}

	public void setIsFinished(String isFinished){
		this.isFinished=isFinished;
	}

	/**
	 * The count is an Integer, so it stays null rather than zero until it is set.
	 */
	private Integer recommendTimes; // 推荐人数

	public Integer getRecommendTimes(){
		return recommendTimes;
	}

	public void setRecommendTimes(Integer recommendTimes){
		this.recommendTimes=recommendTimes;
	}

	/**
	 * Both timestamps start null and are only filled by their setters.
	 */
	private Timestamp createTime; // 创建时间

	public Timestamp getCreateTime(){
		return createTime;
	}

	public void setCreateTime(Timestamp createTime){
		this.createTime=createTime;
	}

	private Timestamp updateTime; // 更新时间

	public Timestamp getUpdateTime(){
		return updateTime;
	}

	public void setUpdateTime(Timestamp updateTime){
		this.updateTime=updateTime;
	}

	/**
	 * Maps property names to column names for composing SET clauses and insert column lists.
	 */
	public static class fields {
		
		public static String id = "ID";
		public static String customerId = "CUSTOMER_ID"; // 会员ID
		public static String taskId = "TASK_ID"; // 任务ID
		public static String taskType = "TASK_TYPE"; // 任务类型
		public static String taskName = "TASK_NAME"; // 任务名称
		public static String isFinished = "IS_FINISHED"; // 是否完成
		public static String recommendTimes = "RECOMMEND_TIMES"; // 推荐人数
		public static String createTime = "CREATE_TIME"; // 创建时间
		public static String updateTime = "UPDATE_TIME"; // 更新时间

	}
}
