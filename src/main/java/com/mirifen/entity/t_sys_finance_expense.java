/*
 * Maps one t_sys_finance_expense row and builds statement text keyed on EXPENSE_ID. Doubled
 * apostrophes around {0} render the id in single quotes. Static builders only return strings; the
 * instance side is a plain holder for nine columns. String fields start as empty text, while
 * level, flag, sort and the two timestamps start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

//t_sys_finance_expense
public class t_sys_finance_expense implements Serializable   {
	/**
	 * Column order matches the nested fields class, nine names in all.
	 */
	public static String allFields="EXPENSE_ID,EXPENSE_YEAR,EXPENSE_NAME,EXPENSE_LEVEL,EXPENSE_FLAG,EXPENSE_FID,CREATE_TIME,DELETE_TIME,SORT";
	public static String primaryKey="EXPENSE_ID";
	public static String tableName="t_sys_finance_expense";
	private static String sqlExists = "select 1 from t_sys_finance_expense where EXPENSE_ID=''{0}''";
	private static String sql = "select * from t_sys_finance_expense where EXPENSE_ID=''{0}''";	
	/**
	 * {1} is the SET text and {0} the id. Id E1 with SORT=2 gives update t_sys_finance_expense set
	 * SORT=2 where EXPENSE_ID='E1'.
	 */
	private static String updateSql="update t_sys_finance_expense set {1} where EXPENSE_ID=''{0}''";
	private static String deleteSql="delete from t_sys_finance_expense where EXPENSE_ID=''{0}''";
	private static String instertSql="insert into t_sys_finance_expense ({0}) values({1});";

	public static String queryByIdentity(String EXPENSE_ID)
	{
		return MessageFormat.format(sql, EXPENSE_ID);
	}

	public static String existsByIdentity(String EXPENSE_ID)
	{
		return MessageFormat.format(sqlExists, EXPENSE_ID);
	}

	public static String deleteByIdentity(String EXPENSE_ID)
	{
		return MessageFormat.format(deleteSql, EXPENSE_ID);
	}

	public static String updateByIdentity(String EXPENSE_ID, String updateParam)
	{
		return MessageFormat.format(updateSql, EXPENSE_ID, updateParam);
	}

	/**
	 * fileds and values are inserted unchanged, so values must already be SQL literals matching
	 * the column order. The output ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds, String values)
	{
		return MessageFormat.format(instertSql, fileds, values);
	}

	//类的表字段   对应类的属性请用 getter setter实现
    public static class fields {
    	 public static String expenseId="EXPENSE_ID";
    	 public static String expenseYear="EXPENSE_YEAR";
    	 public static String expenseName="EXPENSE_NAME";
    	 public static String expenseLevel="EXPENSE_LEVEL";
    	 public static String expenseFlag="EXPENSE_FLAG";
    	 public static String expenseFid="EXPENSE_FID";
    	 public static String createTime="CREATE_TIME";
    	 public static String deleteTime="DELETE_TIME";
    	 public static String sort="SORT";
    }
	private String expenseId="";
	 public String getExpenseId(){
		 return expenseId;
	}

	public  void setExpenseId(String expenseId){
		 this.expenseId=expenseId;
	}
	/**
	 * EXPENSE_YEAR is held as text, so it starts as empty text rather than null or zero.
	 */
	private String expenseYear="";
	 public String getExpenseYear(){
		 return expenseYear;
	}

	public  void setExpenseYear(String expenseYear){
		 this.expenseYear=expenseYear;
	}
	private String expenseName="";
	/**
	 * Level and flag are Integer with no initializer, so they stay null until set.
	 */
	private Integer expenseLevel;
	private Integer expenseFlag;
	 public String getExpenseName(){
		 return expenseName;
	}

	public  void setExpenseName(String expenseName){
		 this.expenseName=expenseName;
	}
	 public Integer getExpenseLevel(){
		return expenseLevel;
	}

	public  void setExpenseLevel(Integer expenseLevel){
		this.expenseLevel=expenseLevel;
	}
	 public Integer getExpenseFlag(){
		return expenseFlag;
	}

	public  void setExpenseFlag(Integer expenseFlag){
		this.expenseFlag=expenseFlag;
	}
	private String expenseFid="";
	private Timestamp createTime;
	private Timestamp deleteTime;
	/**
	 * SORT stays null until set. Unboxing it into an int before then throws NullPointerException.
	 */
	private Integer sort;
	 public String getExpenseFid(){
		 return expenseFid;
	}

	public  void setExpenseFid(String expenseFid){
		 this.expenseFid=expenseFid;
	}
	 public Timestamp getCreateTime(){
		return createTime;
	}

	public  void setCreateTime(Timestamp createTime){
		this.createTime=createTime;
	}
	 public Timestamp getDeleteTime(){
		return deleteTime;
	}

	public  void setDeleteTime(Timestamp deleteTime){
		this.deleteTime=deleteTime;
	}
	 public Integer getSort(){
		return sort;
	}

	public  void setSort(Integer sort){
		this.sort=sort;
	}

}
