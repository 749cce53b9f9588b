/*
 * Maps one row of t_mall_job_log to a bean and builds select, exists, update, delete and insert
 * SQL text keyed on the string JOB_LOG_ID. Each builder fills a private MessageFormat pattern and
 * returns the string for the caller to run. The key goes in through String.valueOf unescaped,
 * between quotes the pattern supplies. The bean's jobId is an Integer, the same type t_mall_job
 * uses for its key.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_job_log implements Serializable{
	//Fields
	public static String allFields="JOB_LOG_ID,JOB_ID,JOB_NAME,CREATE_TIME,BEGIN_TIME,END_TIME,MESSAGE";
	public static String primaryKey = "JOB_LOG_ID";
	public static String tableName = "t_mall_job_log";
	
	//SQL
	private static String sqlExists="select 1 from t_mall_job_log where JOB_LOG_ID=''{0}''";
	/**
	 * ''{0}'' prints as '{0}', so key L1 gives select * from t_mall_job_log where JOB_LOG_ID='L1',
	 * and a null key gives JOB_LOG_ID='null'.
	 */
	private static String sql="select * from t_mall_job_log where JOB_LOG_ID=''{0}''";
	private static String updateSql="update t_mall_job_log set {1} where JOB_LOG_ID=''{0}''";
	private static String deleteSql="delete from t_mall_job_log where JOB_LOG_ID=''{0}''";
	private static String instertSql="insert into t_mall_job_log ({0}) values({1});";

	/**
	 * 根据Id查询SQL(主键)
	 * @param JOB_LOG_ID
	 * @return String(sql)
	 */
	public static String queryByIdentity(String JOB_LOG_ID) {
		return MessageFormat.format(sql,String.valueOf(JOB_LOG_ID));
	}
	/**
	 * 判断是否存在的SQL
	 * @param JOB_LOG_ID
	 * @return String
	 */
	public static String existsByIdentity(String JOB_LOG_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(JOB_LOG_ID));
	}
	/**
	 * 根据主键删除的SQL
	 * @param JOB_LOG_ID
	 * @return String(sql)
	 */
	public static String deleteByIdentity(String JOB_LOG_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(JOB_LOG_ID));
	}
	/**
	 * 根据主键更新的SQL(单主键)
	 * @param JOB_LOG_ID
	 * @param updateParam
	 * @return String
	 */
	public static String updateByIdentity(String JOB_LOG_ID,String updateParam) {
		// The key fills {0}, and updateParam fills {1} verbatim as the SET clause, for example
		// MESSAGE='done'.
		return MessageFormat.format(updateSql, String.valueOf(JOB_LOG_ID),
				updateParam);
	}
	/**
	 * 插入的SQL(单主键)
	 * @param fileds
	 * @param values
	 * @return String(sql)
	 */
	public static String insertByIdentity(String fileds,String values) {
		// The column and value lists go in as given and must match one to one, for example
		// JOB_ID,JOB_NAME with 3,'sync'.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * 主建ID
	 */
	private String jobLogId="";
	public String getJobLogId() {
		return this.jobLogId;
	}
	public void setJobLogId(String jobLogId) {
		this.jobLogId = jobLogId;
	}
	/**
	 * jobId, createTime, beginTime and endTime stay null until set, while jobLogId, jobName and
	 * message start as empty strings.
	 */
	private Integer jobId;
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
	private Timestamp createTime;
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	private Timestamp beginTime;
	public Timestamp getBeginTime() {
		return this.beginTime;
	}
	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}
	private Timestamp endTime;
	public Timestamp getEndTime() {
		return this.endTime;
	}
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}
	private String message="";
	public String getMessage() {
		return this.message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	//数据表字段
	public static class fields{
		/**
		 * Each constant is the column behind the same-named property, in the order allFields lists
		 * them.
		 */
		public static String jobLogId="JOB_LOG_ID";
		public static String jobId="JOB_ID";
		public static String jobName="JOB_NAME";
		public static String createTime="CREATE_TIME";
		public static String beginTime="BEGIN_TIME";
		public static String endTime="END_TIME";
		public static String message="MESSAGE";
	}
}
