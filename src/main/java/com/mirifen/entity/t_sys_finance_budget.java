/*
 * Models one row of t_sys_finance_budget: a budget entry with a level and a sort position that can
 * point to a parent entry through BUDGET_FID. Static builders format SQL strings keyed on
 * BUDGET_ID from MessageFormat patterns, and build insert text from column and value lists the
 * caller supplies; none of them runs the statement. Amount columns are held as strings. The fields
 * class gives the column name for each of the eleven properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 预算实体表
 */
public class t_sys_finance_budget implements Serializable{

	/**
	 * Eleven columns in this order, which the fields class repeats; an insert built from this list
	 * needs eleven values in the same order.
	 */
	public static String allFields = "BUDGET_ID,BUDGET_YEAR,BUDGET_NAME,BUDGET_COUNT,BUDGET_LEVEL,BUDGET_FID,NOW_BUDGET_COUNT,OCCUPY_COUNT,CREATE_TIME,DELETE_TIME,SORT";
	public static String primaryKey = "BUDGET_ID";
	public static String tableName = "t_sys_finance_budget";
	private static String sqlExists = "select 1 from t_sys_finance_budget where BUDGET_ID=''{0}''";
	private static String sql = "select * from t_sys_finance_budget where BUDGET_ID=''{0}''";
	private static String updateSql = "update t_sys_finance_budget set {1} where BUDGET_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_finance_budget where BUDGET_ID=''{0}''";
	private static String instertSql = "insert into t_sys_finance_budget ({0}) values({1});";
	
	public static String queryByIdentity(String BUDGET_ID){
		return MessageFormat.format(sql, String.valueOf(BUDGET_ID));
	}
	
	/**
	 * Selects the constant 1 instead of any columns, so the result shows only whether a matching
	 * row exists.
	 */
	public static String existsByIdentity(String BUDGET_ID){
		return MessageFormat.format(sqlExists, String.valueOf(BUDGET_ID));
	}
	public static String deleteByIdentity(String BUDGET_ID){
		return MessageFormat.format(deleteSql, String.valueOf(BUDGET_ID));
	}
	/**
	 * The set clause arrives as one preformatted string: ("b1", "OCCUPY_COUNT='50'") gives update
	 * t_sys_finance_budget set OCCUPY_COUNT='50' where BUDGET_ID='b1'.
	 */
	public static String updateByIdentity(String BUDGET_ID,String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(BUDGET_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql, fileds,values);
	}

	//budget_id 主键ID
	private String budgetId = "";

	public String getBudgetId()
	{
		return budgetId;
	}
	public void setBudgetId(String budgetId)
	{
		this.budgetId = budgetId;
	}
	//budget_year 预算年度
	private String budgetYear = "";

	public String getBudgetYear()
	{
		return budgetYear;
	}
	public void setBudgetYear(String budgetYear)
	{
		this.budgetYear = budgetYear;
	}
	//budget_name 预算名称
	private String budgetName = "";

	public String getBudgetName()
	{
		return budgetName;
	}
	public void setBudgetName(String budgetName)
	{
		this.budgetName = budgetName;
	}
	//budget_count 预算数值
	private String budgetCount = "";

	public String getBudgetCount()
	{
		return budgetCount;
	}
	public void setBudgetCount(String budgetCount)
	{
		this.budgetCount = budgetCount;
	}
	//budget_level 预算级别
	private Integer budgetLevel;

	public Integer getBudgetLevel()
	{
		return budgetLevel;
	}
	public void setBudgetLevel(Integer budgetLevel)
	{
		this.budgetLevel = budgetLevel;
	}
	//budget_fid 父级预算ID
	private String budgetFid = "";

	public String getBudgetFid()
	{
		return budgetFid;
	}
	public void setBudgetFid(String budgetFid)
	{
		this.budgetFid = budgetFid;
	}
	//now_budget_count 当前剩余预算数
	private String nowBudgetCount = "";

	public String getNowBudgetCount()
	{
		return nowBudgetCount;
	}
	public void setNowBudgetCount(String nowBudgetCount)
	{
		this.nowBudgetCount = nowBudgetCount;
	}
	//occupy_count 占用数
	private String occupyCount = "";

	public String getOccupyCount()
	{
		return occupyCount;
	}
	public void setOccupyCount(String occupyCount)
	{
		this.occupyCount = occupyCount;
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
	//delete_time 删除时间
	private Timestamp deleteTime;

	public Timestamp getDeleteTime()
	{
		return deleteTime;
	}
	public void setDeleteTime(Timestamp deleteTime)
	{
		this.deleteTime = deleteTime;
	}
	//sort 排序
	private Integer sort;

	public Integer getSort()
	{
		return sort;
	}
	public void setSort(Integer sort)
	{
		this.sort = sort;
	}

	public static class fields{
		public static String budgetId = "BUDGET_ID";
		public static String budgetYear = "BUDGET_YEAR";
		public static String budgetName = "BUDGET_NAME";
		public static String budgetCount = "BUDGET_COUNT";
		public static String budgetLevel = "BUDGET_LEVEL";
		public static String budgetFid = "BUDGET_FID";
		public static String nowBudgetCount = "NOW_BUDGET_COUNT";
		public static String occupyCount = "OCCUPY_COUNT";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String sort = "SORT";
	}

}
