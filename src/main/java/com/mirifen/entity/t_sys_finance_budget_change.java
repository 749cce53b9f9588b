/*
 * Models one row of t_sys_finance_budget_change. The row holds a transfer record: an amount, the
 * source and target budget ids, a reason, a status flag, the acting user and a time. Static
 * builders format select, exists, update and delete text keyed on CHANGE_ID, and build insert text
 * from lists the caller supplies. None of them touches the budget rows themselves. The fields
 * class maps each property to its column.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 预算资金调剂表
 */
public class t_sys_finance_budget_change implements Serializable{

	/**
	 * Eight columns; the fields class lists them in the same order.
	 */
	public static String allFields = "CHANGE_ID,FROM_BUDGET_ID,CHANGE_COUNT,TO_BUDGET_ID,CHANGE_TYPE,CHANGE_FLAG,CHANGE_USER_ID,CREATE_TIME";
	public static String primaryKey = "CHANGE_ID";
	public static String tableName = "t_sys_finance_budget_change";
	private static String sqlExists = "select 1 from t_sys_finance_budget_change where CHANGE_ID=''{0}''";
	private static String sql = "select * from t_sys_finance_budget_change where CHANGE_ID=''{0}''";
	private static String updateSql = "update t_sys_finance_budget_change set {1} where CHANGE_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_finance_budget_change where CHANGE_ID=''{0}''";
	private static String instertSql = "insert into t_sys_finance_budget_change ({0}) values({1});";
	
	/**
	 * String.valueOf turns a null CHANGE_ID into the text null, so the query looks for
	 * CHANGE_ID='null'.
	 */
	public static String queryByIdentity(String CHANGE_ID){
		return MessageFormat.format(sql, String.valueOf(CHANGE_ID));
	}
	
	public static String existsByIdentity(String CHANGE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(CHANGE_ID));
	}
	/**
	 * Deletes only the change record; this statement does not alter either budget row named in it.
	 */
	public static String deleteByIdentity(String CHANGE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(CHANGE_ID));
	}
	public static String updateByIdentity(String CHANGE_ID,String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(CHANGE_ID),updateParam);
	}
	/**
	 * For example, ("CHANGE_ID,CHANGE_COUNT", "'c1','100'") gives insert into
	 * t_sys_finance_budget_change (CHANGE_ID,CHANGE_COUNT) values('c1','100');.
	 */
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql, fileds,values);
	}

	//change_id 主键ID
	private String changeId = "";

	public String getChangeId()
	{
		return changeId;
	}
	public void setChangeId(String changeId)
	{
		this.changeId = changeId;
	}
	//from_budget_id 从某款中改款ID
	private String fromBudgetId = "";

	public String getFromBudgetId()
	{
		return fromBudgetId;
	}
	public void setFromBudgetId(String fromBudgetId)
	{
		this.fromBudgetId = fromBudgetId;
	}
	//change_count 调剂数额
	private String changeCount = "";

	public String getChangeCount()
	{
		return changeCount;
	}
	public void setChangeCount(String changeCount)
	{
		this.changeCount = changeCount;
	}
	//to_budget_id 改款至某款中ID
	private String toBudgetId = "";

	public String getToBudgetId()
	{
		return toBudgetId;
	}
	public void setToBudgetId(String toBudgetId)
	{
		this.toBudgetId = toBudgetId;
	}
	//change_type 调剂原因
	private String changeType = "";

	public String getChangeType()
	{
		return changeType;
	}
	public void setChangeType(String changeType)
	{
		this.changeType = changeType;
	}
	//change_flag 调剂状态
	private Integer changeFlag;

	public Integer getChangeFlag()
	{
		return changeFlag;
	}
	public void setChangeFlag(Integer changeFlag)
	{
		this.changeFlag = changeFlag;
	}
	//change_user_id 调剂操作用户ID
	private String changeUserId = "";

	public String getChangeUserId()
	{
		return changeUserId;
	}
	public void setChangeUserId(String changeUserId)
	{
		this.changeUserId = changeUserId;
	}
	//create_time 调剂操作时间
	private Timestamp createTime;

	public Timestamp getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}

	public static class fields{
		public static String changeId = "CHANGE_ID";
		public static String fromBudgetId = "FROM_BUDGET_ID";
		public static String changeCount = "CHANGE_COUNT";
		public static String toBudgetId = "TO_BUDGET_ID";
		public static String changeType = "CHANGE_TYPE";
		public static String changeFlag = "CHANGE_FLAG";
		public static String changeUserId = "CHANGE_USER_ID";
		public static String createTime = "CREATE_TIME";
	}

}
