/*
 * Models one row of t_sys_finance_budget_expense, a two-column pairing of a BUDGET_ID with an
 * EXPENSE_ID, and formats SQL text for it. Every keyed builder takes an EXPENSE_ID, and insert
 * text is built from lists the caller supplies. The fields class gives both column names.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 预算支出关联表
 */
public class t_sys_finance_budget_expense implements Serializable{

	public static String allFields = "BUDGET_ID,EXPENSE_ID";
	/**
	 * The key is EXPENSE_ID even though BUDGET_ID is listed first, so deleteByIdentity removes
	 * every pairing row with that EXPENSE_ID.
	 */
	public static String primaryKey = "EXPENSE_ID";
	public static String tableName = "t_sys_finance_budget_expense";
	private static String sqlExists = "select 1 from t_sys_finance_budget_expense where EXPENSE_ID=''{0}''";
	private static String sql = "select * from t_sys_finance_budget_expense where EXPENSE_ID=''{0}''";
	private static String updateSql = "update t_sys_finance_budget_expense set {1} where EXPENSE_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_finance_budget_expense where EXPENSE_ID=''{0}''";
	private static String instertSql = "insert into t_sys_finance_budget_expense ({0}) values({1});";
	
	public static String queryByIdentity(String EXPENSE_ID){
		return MessageFormat.format(sql, String.valueOf(EXPENSE_ID));
	}
	
	public static String existsByIdentity(String EXPENSE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(EXPENSE_ID));
	}
	public static String deleteByIdentity(String EXPENSE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(EXPENSE_ID));
	}
	/**
	 * For example, ("e1", "BUDGET_ID='b2'") gives update t_sys_finance_budget_expense set
	 * BUDGET_ID='b2' where EXPENSE_ID='e1'.
	 */
	public static String updateByIdentity(String EXPENSE_ID,String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(EXPENSE_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql, fileds,values);
	}

	//budget_id 预算ID
	private String budgetId = "";

	public String getBudgetId()
	{
		return budgetId;
	}
	public void setBudgetId(String budgetId)
	{
		this.budgetId = budgetId;
	}
	//expense_id 支出审批ID
	private String expenseId = "";

	public String getExpenseId()
	{
		return expenseId;
	}
	public void setExpenseId(String expenseId)
	{
		this.expenseId = expenseId;
	}

	/**
	 * Both constants match the two names in allFields.
	 */
	public static class fields{
		public static String budgetId = "BUDGET_ID";
		public static String expenseId = "EXPENSE_ID";
	}

}
