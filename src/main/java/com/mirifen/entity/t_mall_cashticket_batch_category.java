/*
 * Maps the t_mall_cashticket_batch_category table, keyed by the Integer column
 * TICKET_BATCH_CATEGORY_ID, to SQL text builders and a bean. Each static helper formats a pattern
 * with the key or with caller-built lists and returns the text without running it.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_cashticket_batch_category implements Serializable {

	public static String allFields ="TICKET_BATCH_CATEGORY_ID,TICKET_BATCH_ID,TICKET_BATCH_CATEGORY_NO";
	public static String primaryKey ="TICKET_BATCH_CATEGORY_ID";
	public static String tableName = "t_mall_cashticket_batch_category";
	/**
	 * The placeholders have no quotes, so the key is written as a bare number: 7 gives where
	 * TICKET_BATCH_CATEGORY_ID=7.
	 */
	private static String sqlExists = "select 1 from t_mall_cashticket_batch_category where TICKET_BATCH_CATEGORY_ID={0}";
	private static String sql = "select * from t_mall_cashticket_batch_category where TICKET_BATCH_CATEGORY_ID={0}";
	private static String updateSql = "update t_mall_cashticket_batch_category set {1} where TICKET_BATCH_CATEGORY_ID={0}";
	private static String deleteSql = "delete from t_mall_cashticket_batch_category where TICKET_BATCH_CATEGORY_ID={0}";
	private static String instertSql = "insert into t_mall_cashticket_batch_category ({0}) values({1});";

	public static String queryByIdentity(Integer TICKET_BATCH_CATEGORY_ID)
	{
			// The key is turned into a String before formatting, so MessageFormat adds no digit
			// grouping: 12345 stays 12345, not 12,345. A null key gives the bare word null.
			return MessageFormat.format(sql,String.valueOf(TICKET_BATCH_CATEGORY_ID));
	}

	public static String existsByIdentity(Integer TICKET_BATCH_CATEGORY_ID)
	{
			return MessageFormat.format(sqlExists,String.valueOf(TICKET_BATCH_CATEGORY_ID));
	}

	public static String deleteByIdentity(Integer TICKET_BATCH_CATEGORY_ID)
	{
			return MessageFormat.format(deleteSql,String.valueOf(TICKET_BATCH_CATEGORY_ID));
	}

	public static String updateByIdentity(Integer TICKET_BATCH_CATEGORY_ID,String updateParam)
	{
			// The key is filled into {0} and updateParam into {1}; updateParam is not escaped, so
			// the caller must quote its string literals.
			return MessageFormat.format(updateSql,String.valueOf(TICKET_BATCH_CATEGORY_ID),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values)
	{
		// Column and value lists go in as given, so each value must already carry its SQL quoting.
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	private  java.lang.Integer ticketBatchCategoryId;
	public  java.lang.Integer getTicketBatchCategoryId() {
		return ticketBatchCategoryId;
	}
	public  void setTicketBatchCategoryId(java.lang.Integer ticketBatchCategoryId) {
		this.ticketBatchCategoryId=ticketBatchCategoryId;
	}
	
	/**
	 * Unlike the Integer key, TICKET_BATCH_ID is a String that starts empty, the same type as the
	 * batch table's key property.
	 */
	private String ticketBatchId="";
	public  String getTicketBatchId() {
		return ticketBatchId;
	}
	public  void setTicketBatchId(String ticketBatchId) {
		this.ticketBatchId=ticketBatchId;
	}
	
	private String ticketBatchCategoryNo="";
	public  String getTicketBatchCategoryNo() {
		return ticketBatchCategoryNo;
	}
	public  void setTicketBatchCategoryNo(String ticketBatchCategoryNo) {
		this.ticketBatchCategoryNo=ticketBatchCategoryNo;
	}
	
	/**
	 * Gives the column name for each property, matching allFields one to one.
	 */
	public static class fields{
		public static String ticketBatchCategoryId="TICKET_BATCH_CATEGORY_ID";
		public static String ticketBatchId="TICKET_BATCH_ID";
		public static String ticketBatchCategoryNo="TICKET_BATCH_CATEGORY_NO";
	}
}
