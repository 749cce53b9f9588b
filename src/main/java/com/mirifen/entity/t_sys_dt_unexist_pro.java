/*
 * Models one row of t_sys_dt_unexist_pro, which pairs a product name and PRO_ID with a USER_ID and
 * a creation time, and formats SQL text keyed on UNEXIST_ID. Each keyed builder places
 * String.valueOf of the key inside quotes as {0}. Update adds the caller's set clause as {1}, and
 * insert takes column and value lists built by the caller. No statement is executed here, and the
 * fields class maps properties to columns.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 待办现品表
 */
public class t_sys_dt_unexist_pro implements Serializable{

	public static String allFields = "UNEXIST_ID,PRO_NAME,PRO_ID,USER_ID,CREATE_TIME";
	/**
	 * UNEXIST_ID is the match column for all four keyed statements; PRO_ID is an ordinary column
	 * in this table.
	 */
	public static String primaryKey = "UNEXIST_ID";
	public static String tableName = "t_sys_dt_unexist_pro";
	private static String sqlExists = "select 1 from t_sys_dt_unexist_pro where UNEXIST_ID=''{0}''";
	private static String sql = "select * from t_sys_dt_unexist_pro where UNEXIST_ID=''{0}''";
	private static String updateSql = "update t_sys_dt_unexist_pro set {1} where UNEXIST_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_dt_unexist_pro where UNEXIST_ID=''{0}''";
	private static String instertSql = "insert into t_sys_dt_unexist_pro ({0}) values({1});";
	
	public static String queryByIdentity(String UNEXIST_ID){
		return MessageFormat.format(sql, String.valueOf(UNEXIST_ID));
	}
	
	public static String existsByIdentity(String UNEXIST_ID){
		return MessageFormat.format(sqlExists, String.valueOf(UNEXIST_ID));
	}
	public static String deleteByIdentity(String UNEXIST_ID){
		return MessageFormat.format(deleteSql, String.valueOf(UNEXIST_ID));
	}
	/**
	 * For example, ("u1", "PRO_NAME='a'") gives update t_sys_dt_unexist_pro set PRO_NAME='a' where
	 * UNEXIST_ID='u1'.
	 */
	public static String updateByIdentity(String UNEXIST_ID,String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(UNEXIST_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql, fileds,values);
	}

	//unexist_id 现品id(PRIMARY)
	private String unexistId = "";

	public String getUnexistId()
	{
		return unexistId;
	}
	public void setUnexistId(String unexistId)
	{
		this.unexistId = unexistId;
	}
	//pro_name 现品名称
	private String proName = "";

	public String getProName()
	{
		return proName;
	}
	public void setProName(String proName)
	{
		this.proName = proName;
	}
	//pro_id 现品计数id
	private String proId = "";

	public String getProId()
	{
		return proId;
	}
	public void setProId(String proId)
	{
		this.proId = proId;
	}
	//user_id 用户id
	private String userId = "";

	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	//create_time 创建时间
	private Timestamp createTime;

	public Timestamp getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}

	/**
	 * The constant order matches allFields, in which PRO_NAME comes before PRO_ID.
	 */
	public static class fields{
		public static String unexistId = "UNEXIST_ID";
		public static String proName = "PRO_NAME";
		public static String proId = "PRO_ID";
		public static String userId = "USER_ID";
		public static String createTime = "CREATE_TIME";
	}

}
