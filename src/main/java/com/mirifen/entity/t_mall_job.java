/*
 * Maps one row of t_mall_job to a bean and builds select, exists, update, delete and insert SQL
 * text keyed on the Integer JOB_ID. Each builder fills a private MessageFormat pattern and returns
 * the string for the caller to run. The key builders first turn the Integer into plain digits with
 * String.valueOf and place them without quotes, because the patterns here compare JOB_ID to a bare
 * number. The bean's fields are plain get/set pairs, and the nested fields class gives the column
 * behind each one.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_job implements Serializable{
	//Fields
	public static String allFields="JOB_ID,JOB_NAME,JOB_DESC,JOB_CLASS,JOB_CRON,SERVER_ID,CREATE_TIME,CREATE_USER,STATUS,MESSAGE,COUNT,LAST_TIME,EXCUTE_TIME,NEXT_TIME,JOB_IDENTITY_ID";
	public static String primaryKey = "JOB_ID";
	public static String tableName = "t_mall_job";
	
	//SQL
	private static String sqlExists="select 1 from t_mall_job where JOB_ID={0}";
	/**
	 * No quotes surround {0} here, so queryByIdentity(42) gives select * from t_mall_job where
	 * JOB_ID=42.
	 */
	private static String sql="select * from t_mall_job where JOB_ID={0}";
	private static String updateSql="update t_mall_job set {1} where JOB_ID={0}";
	private static String deleteSql="delete from t_mall_job where JOB_ID={0}";
	private static String instertSql="insert into t_mall_job ({0}) values({1});";

	/**
	 * 根据Id查询SQL(主键)
	 * @param JOB_ID
	 * @return String(sql)
	 */
	public static String queryByIdentity(Integer JOB_ID) {
		// String.valueOf hands MessageFormat ready-made text. Passing the Integer itself would let
		// MessageFormat apply locale number formatting, so 12345 could come out as 12,345. A null
		// id becomes the text null, giving JOB_ID=null.
		return MessageFormat.format(sql,String.valueOf(JOB_ID));
	}
	/**
	 * 判断是否存在的SQL
	 * @param JOB_ID
	 * @return String
	 */
	public static String existsByIdentity(Integer JOB_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(JOB_ID));
	}
	/**
	 * 根据主键删除的SQL
	 * @param JOB_ID
	 * @return String(sql)
	 */
	public static String deleteByIdentity(Integer JOB_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(JOB_ID));
	}
	/**
	 * 根据主键更新的SQL(单主键)
	 * @param JOB_ID
	 * @param updateParam
	 * @return String
	 */
	public static String updateByIdentity(Integer JOB_ID,String updateParam) {
		// {0} gets the same digit conversion as above, and updateParam fills {1} as the SET
		// clause, for example STATUS=0.
		return MessageFormat.format(updateSql, String.valueOf(JOB_ID),
				updateParam);
	}
	/**
	 * 插入的SQL(单主键)
	 * @param fileds
	 * @param values
	 * @return String(sql)
	 */
	public static String insertByIdentity(String fileds,String values) {
		// The column and value lists go in verbatim and must match one to one, for example
		// JOB_NAME,STATUS with 'sync',1.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * 主建ID
	 */
	private Integer jobId;
	/**
	 * jobId is the Integer type the key builders above take. It starts null, while each String
	 * field of this bean starts empty.
	 */
	public Integer getJobId() {
		return this.jobId;
	}
	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}
	private String jobName="";
	public String getJobName() {
		return this.jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	private String jobDesc="";
	public String getJobDesc() {
		return this.jobDesc;
	}
	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}
	private String jobClass="";
	public String getJobClass() {
		return this.jobClass;
	}
	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}
	private String jobCron="";
	public String getJobCron() {
		return this.jobCron;
	}
	public void setJobCron(String jobCron) {
		this.jobCron = jobCron;
	}
	private Integer serverId;
	public Integer getServerId() {
		return this.serverId;
	}
	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}
	/**
	 * 创建时间
	 */
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}
	/**
	 * 创建人Id
	 */
	private String createUser="";
	public String getCreateUser() {
		return this.createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	/**
	 * 是否有效
	 */
	private Integer status;
	/**
	 * status, count and serverId are Integers and the four time fields are Timestamps; all of them
	 * are null until set.
	 */
	public Integer getStatus() {
		return this.status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * 启动失败的错误信息
	 */
	private String message="";
	public String getMessage() {
		return this.message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * 总执行次数
	 */
	private Integer count;
	public Integer getCount() {
		return this.count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	/**
	 * 最后执行时间
	 */
	private Timestamp lastTime;
	public Timestamp getLastTime() {
		return this.lastTime;
	}
	public void setLastTime(Timestamp lastTime) {
		this.lastTime = lastTime;
	}
	/**
	 * 最后执行所用时间
	 */
	private Timestamp excuteTime;
	public Timestamp getExcuteTime() {
		return this.excuteTime;
	}
	public void setExcuteTime(Timestamp excuteTime) {
		this.excuteTime = excuteTime;
	}
	/**
	 * 下次执行时间
	 */
	private Timestamp nextTime;
	public Timestamp getNextTime() {
		return this.nextTime;
	}
	public void setNextTime(Timestamp nextTime) {
		this.nextTime = nextTime;
	}
	private String jobIdentityId="";
	public String getJobIdentityId() {
		return this.jobIdentityId;
	}
	public void setJobIdentityId(String jobIdentityId) {
		this.jobIdentityId = jobIdentityId;
	}
	
	//数据表字段
	public static class fields{
		/**
		 * Each constant holds the column behind the same-named property, in the order allFields
		 * lists them.
		 */
		public static String jobId="JOB_ID";
		public static String jobName="JOB_NAME";
		public static String jobDesc="JOB_DESC";
		public static String jobClass="JOB_CLASS";
		public static String jobCron="JOB_CRON";
		public static String serverId="SERVER_ID";
	/**
	 * 创建时间
	 */
		public static String createTime="CREATE_TIME";
	/**
	 * 创建人Id
	 */
		public static String createUser="CREATE_USER";
	/**
	 * 是否有效
	 */
		public static String status="STATUS";
	/**
	 * 启动失败的错误信息
	 */
		public static String message="MESSAGE";
	/**
	 * 总执行次数
	 */
		public static String count="COUNT";
	/**
	 * 最后执行时间
	 */
		public static String lastTime="LAST_TIME";
	/**
	 * 最后执行所用时间
	 */
		public static String excuteTime="EXCUTE_TIME";
	/**
	 * 下次执行时间
	 */
		public static String nextTime="NEXT_TIME";
		public static String jobIdentityId="JOB_IDENTITY_ID";
	}
}
