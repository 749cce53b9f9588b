/*
 * Maps the t_mall_cashticket_batch_rule table, keyed by the String column BATCH_RULE_ID, to SQL
 * text builders and a bean. The key is put through escapeLiteral and then formatted into patterns
 * that wrap it in single quotes, while caller-built update and insert parts go in as given.
 * Nothing is executed here.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_cashticket_batch_rule implements Serializable {

	public static String allFields ="BATCH_RULE_ID,TICKET_BATCH_ID,RULE_CODE,RULE_VALUE";
	public static String primaryKey ="BATCH_RULE_ID";
	public static String tableName = "t_mall_cashticket_batch_rule";
	/**
	 * A doubled quote in a MessageFormat pattern prints one quote, so id R1 gives where
	 * BATCH_RULE_ID='R1'.
	 */
	private static String sqlExists = "select 1 from t_mall_cashticket_batch_rule where BATCH_RULE_ID=''{0}''";
	private static String sql = "select * from t_mall_cashticket_batch_rule where BATCH_RULE_ID=''{0}''";
	private static String updateSql = "update t_mall_cashticket_batch_rule set {1} where BATCH_RULE_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_cashticket_batch_rule where BATCH_RULE_ID=''{0}''";
	private static String instertSql = "insert into t_mall_cashticket_batch_rule ({0}) values({1});";

	/**
	 * Doubles backslashes and single quotes, so O'x becomes O''x and stays a single literal inside
	 * the quotes supplied by the patterns. It throws on null, so callers first pass the id through
	 * String.valueOf.
	 */
	private static String escapeLiteral(String value)
	{
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static String queryByIdentity(String BATCH_RULE_ID)
	{
			// A null id becomes the text null, so the query looks for BATCH_RULE_ID='null'.
			return MessageFormat.format(sql,escapeLiteral(String.valueOf(BATCH_RULE_ID)));
	}

	public static String existsByIdentity(String BATCH_RULE_ID)
	{
			return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(BATCH_RULE_ID)));
	}

	public static String deleteByIdentity(String BATCH_RULE_ID)
	{
			return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(BATCH_RULE_ID)));
	}

	public static String updateByIdentity(String BATCH_RULE_ID,String updateParam)
	{
			// Only the id is escaped; string literals inside updateParam must be quoted and
			// escaped by the caller.
			return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(BATCH_RULE_ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values)
	{
		// Field and value lists go in as given and must match in length and order.
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	private String batchRuleId="";
	public  String getBatchRuleId() {
		return batchRuleId;
	}
	public  void setBatchRuleId(String batchRuleId) {
		this.batchRuleId=batchRuleId;
	}
	
	private String ticketBatchId="";
	/**
	 * ruleCode and ruleValue are Integers that stay null until set, while the two id Strings start
	 * empty.
	 */
	private java.lang.Integer ruleCode;
	private java.lang.Integer ruleValue;
	public  String getTicketBatchId() {
		return ticketBatchId;
	}
	public  void setTicketBatchId(String ticketBatchId) {
		this.ticketBatchId=ticketBatchId;
	}
	public java.lang.Integer getRuleCode() {
		return ruleCode;
	}
	public void setRuleCode(java.lang.Integer ruleCode) {
		this.ruleCode=ruleCode;
	}
	public java.lang.Integer getRuleValue() {
		return ruleValue;
	}
	public void setRuleValue(java.lang.Integer ruleValue) {
		this.ruleValue=ruleValue;
	}
	
	/**
	 * Holds one column-name constant for each entry in allFields.
	 */
	public static class fields{
		public static String batchRuleId="BATCH_RULE_ID";
		public static String ticketBatchId="TICKET_BATCH_ID";
		public static String ruleCode="RULE_CODE";
		public static String ruleValue="RULE_VALUE";
	}
}
