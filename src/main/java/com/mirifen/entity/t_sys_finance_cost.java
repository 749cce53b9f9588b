/*
 * Maps one row of t_sys_finance_cost and builds SQL text for it. Static members give the table
 * name, key column and column list, and static methods fill MessageFormat templates to return
 * select, exists, update, delete or insert statements as strings without running them. Instance
 * fields with getters and setters carry one row's values. Text columns, including the amount and
 * time columns stored as text, start as empty text. INVOICE, INVOICE_PAPER_COUNT, PAY_FLAG,
 * DATA_TYPE and the two timestamps are wrapper objects that start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

//t_sys_finance_cost
public class t_sys_finance_cost implements Serializable   {
	/**
	 * Lists all 23 columns in the same order as the constants in the nested fields class.
	 */
	public static String allFields="COST_ID,BUDGET_ID,EXPENSE_ID,COST_TYPE,COST_NAME,COST_APPLY_COUNT,APPLY_USER_ID,APPLY_TIME,CONFIRM_USER_ID,CONFIRM_TIME,CONFIRM_REALLY_COUNT,INVOICE,INVOICE_COUNT,INVOICE_PAPER_COUNT,PAY_FLAG,PAY_TYPE,PAY_TIME,PAY_REALLY_COUNT,CREATE_TIME,DELETE_TIME,MEMO,DATA_TYPE,OTHER_ID";
	public static String primaryKey="COST_ID";
	public static String tableName="t_sys_finance_cost";
	/**
	 * In MessageFormat a doubled apostrophe prints one literal quote, so ''{0}'' wraps the id in
	 * single quotes: id C001 yields select 1 from t_sys_finance_cost where COST_ID='C001'.
	 */
	private static String sqlExists = "select 1 from t_sys_finance_cost where COST_ID=''{0}''";
	private static String sql = "select * from t_sys_finance_cost where COST_ID=''{0}''";	
	/**
	 * The placeholders are positional, so {1} takes the SET text and {0} the id, even though the
	 * id is written last here and passed first by updateByIdentity.
	 */
	private static String updateSql="update t_sys_finance_cost set {1} where COST_ID=''{0}''";
	private static String deleteSql="delete from t_sys_finance_cost where COST_ID=''{0}''";
	/**
	 * {0} receives the column list and {1} the value list. Unlike the other templates, the result
	 * ends in a semicolon.
	 */
	private static String instertSql="insert into t_sys_finance_cost ({0}) values({1});";

	/**
	 * A null id is formatted by MessageFormat as the word null, giving COST_ID='null' rather than
	 * an error.
	 */
	public static String queryByIdentity(String COST_ID)
	{
		return MessageFormat.format(sql, COST_ID);
	}

	/**
	 * Selects the constant 1, so existence is read from whether any row comes back, not from
	 * column values.
	 */
	public static String existsByIdentity(String COST_ID)
	{
		return MessageFormat.format(sqlExists, COST_ID);
	}

	public static String deleteByIdentity(String COST_ID)
	{
		return MessageFormat.format(deleteSql, COST_ID);
	}

	/**
	 * updateParam must already be a full SET clause. With id C001 and COST_NAME='x',PAY_FLAG=1 the
	 * result is update t_sys_finance_cost set COST_NAME='x',PAY_FLAG=1 where COST_ID='C001'.
	 * Quotes inside arguments are copied as-is, because MessageFormat only interprets quotes in
	 * the pattern.
	 */
	public static String updateByIdentity(String COST_ID, String updateParam)
	{
		return MessageFormat.format(updateSql, COST_ID, updateParam);
	}

	/**
	 * Both arguments are copied in verbatim, so values must be SQL literals in the same order as
	 * fileds. COST_ID,MEMO with 'C001','x' gives insert into t_sys_finance_cost (COST_ID,MEMO)
	 * values('C001','x');
	 */
	public static String insertByIdentity(String fileds, String values)
	{
		return MessageFormat.format(instertSql, fileds, values);
	}

	//类的表字段   对应类的属性请用 getter setter实现
    public static class fields {
    	 /**
    	  * Each constant maps a camel-case property name to its upper-case column name.
    	  */
    	 public static String costId="COST_ID";
    	 public static String budgetId="BUDGET_ID";
    	 public static String expenseId="EXPENSE_ID";
    	 public static String costType="COST_TYPE";
    	 public static String costName="COST_NAME";
    	 public static String costApplyCount="COST_APPLY_COUNT";
    	 public static String applyUserId="APPLY_USER_ID";
    	 public static String applyTime="APPLY_TIME";
    	 public static String confirmUserId="CONFIRM_USER_ID";
    	 public static String confirmTime="CONFIRM_TIME";
    	 public static String confirmReallyCount="CONFIRM_REALLY_COUNT";
    	 public static String invoice="INVOICE";
    	 public static String invoiceCount="INVOICE_COUNT";
    	 public static String invoicePaperCount="INVOICE_PAPER_COUNT";
    	 public static String payFlag="PAY_FLAG";
    	 public static String payType="PAY_TYPE";
    	 public static String payTime="PAY_TIME";
    	 public static String payReallyCount="PAY_REALLY_COUNT";
    	 public static String createTime="CREATE_TIME";
    	 public static String deleteTime="DELETE_TIME";
    	 public static String memo="MEMO";
    	 public static String dataType="DATA_TYPE";
    	 public static String otherId="OTHER_ID";
    }
	private String costId="";
	 public String getCostId(){
		 return costId;
	}

	public  void setCostId(String costId){
		 this.costId=costId;
	}
	private String budgetId="";
	 public String getBudgetId(){
		 return budgetId;
	}

	public  void setBudgetId(String budgetId){
		 this.budgetId=budgetId;
	}
	private String expenseId="";
	 public String getExpenseId(){
		 return expenseId;
	}

	public  void setExpenseId(String expenseId){
		 this.expenseId=expenseId;
	}
	private String costType="";
	 public String getCostType(){
		 return costType;
	}

	public  void setCostType(String costType){
		 this.costType=costType;
	}
	private String costName="";
	 public String getCostName(){
		 return costName;
	}

	public  void setCostName(String costName){
		 this.costName=costName;
	}
	/**
	 * COST_APPLY_COUNT is held as text, so this class does no numeric parsing or rounding of the
	 * amount.
	 */
	private String costApplyCount="";
	 public String getCostApplyCount(){
		 return costApplyCount;
	}

	public  void setCostApplyCount(String costApplyCount){
		 this.costApplyCount=costApplyCount;
	}
	private String applyUserId="";
	 public String getApplyUserId(){
		 return applyUserId;
	}

	public  void setApplyUserId(String applyUserId){
		 this.applyUserId=applyUserId;
	}
	private String applyTime="";
	 public String getApplyTime(){
		 return applyTime;
	}

	public  void setApplyTime(String applyTime){
		 this.applyTime=applyTime;
	}
	private String confirmUserId="";
	 public String getConfirmUserId(){
		 return confirmUserId;
	}

	public  void setConfirmUserId(String confirmUserId){
		 this.confirmUserId=confirmUserId;
	}
	private String confirmTime="";
	 public String getConfirmTime(){
		 return confirmTime;
	}

	public  void setConfirmTime(String confirmTime){
		 this.confirmTime=confirmTime;
	}
	private String confirmReallyCount="";
	/**
	 * INVOICE has no initializer, so it stays null until set, which keeps not-set apart from zero.
	 */
	private Integer invoice;
	 public String getConfirmReallyCount(){
		 return confirmReallyCount;
	}

	public  void setConfirmReallyCount(String confirmReallyCount){
		 this.confirmReallyCount=confirmReallyCount;
	}
	 public Integer getInvoice(){
		return invoice;
	}

	public  void setInvoice(Integer invoice){
		this.invoice=invoice;
	}
	private String invoiceCount="";
	private Integer invoicePaperCount;
	private Integer payFlag;
	 public String getInvoiceCount(){
		 return invoiceCount;
	}

	public  void setInvoiceCount(String invoiceCount){
		 this.invoiceCount=invoiceCount;
	}
	 public Integer getInvoicePaperCount(){
		return invoicePaperCount;
	}

	public  void setInvoicePaperCount(Integer invoicePaperCount){
		this.invoicePaperCount=invoicePaperCount;
	}
	 public Integer getPayFlag(){
		return payFlag;
	}

	public  void setPayFlag(Integer payFlag){
		this.payFlag=payFlag;
	}
	private String payType="";
	 public String getPayType(){
		 return payType;
	}

	public  void setPayType(String payType){
		 this.payType=payType;
	}
	private String payTime="";
	 public String getPayTime(){
		 return payTime;
	}

	public  void setPayTime(String payTime){
		 this.payTime=payTime;
	}
	private String payReallyCount="";
	/**
	 * CREATE_TIME and DELETE_TIME map to java.sql.Timestamp, while APPLY_TIME, CONFIRM_TIME and
	 * PAY_TIME above are kept as strings.
	 */
	private Timestamp createTime;
	private Timestamp deleteTime;
	 public String getPayReallyCount(){
		 return payReallyCount;
	}

	public  void setPayReallyCount(String payReallyCount){
		 this.payReallyCount=payReallyCount;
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
	private String memo="";
	/**
	 * DATA_TYPE is an Integer that starts null. Unboxing it into an int before it is set throws
	 * NullPointerException.
	 */
	private Integer dataType;
	 public String getMemo(){
		 return memo;
	}

	public  void setMemo(String memo){
		 this.memo=memo;
	}
	 public Integer getDataType(){
		return dataType;
	}

	public  void setDataType(Integer dataType){
		this.dataType=dataType;
	}
	private String otherId="";
	 public String getOtherId(){
		 return otherId;
	}

	public  void setOtherId(String otherId){
		 this.otherId=otherId;
	}

}
