/*
 * Maps the t_mall_cashticket_batch_active table, keyed by the Integer column
 * TICKET_BATCH_PRODUCT_ID, to SQL text builders and a three-property bean. The static helpers put
 * the key into select, exists, update and delete patterns, and insertByIdentity wraps lists that
 * the caller builds. Nothing is executed here.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_cashticket_batch_active implements Serializable {

	public static String allFields ="TICKET_BATCH_PRODUCT_ID,TICKET_BATCH_ID,TICKET_BATCH_ACTIVE_NO";
	public static String primaryKey ="TICKET_BATCH_PRODUCT_ID";
	public static String tableName = "t_mall_cashticket_batch_active";
	/**
	 * The placeholders here have no quotes, so the key lands as a bare number: 42 gives where
	 * TICKET_BATCH_PRODUCT_ID=42.
	 */
	private static String sqlExists = "select 1 from t_mall_cashticket_batch_active where TICKET_BATCH_PRODUCT_ID={0}";
	private static String sql = "select * from t_mall_cashticket_batch_active where TICKET_BATCH_PRODUCT_ID={0}";
	private static String updateSql = "update t_mall_cashticket_batch_active set {1} where TICKET_BATCH_PRODUCT_ID={0}";
	private static String deleteSql = "delete from t_mall_cashticket_batch_active where TICKET_BATCH_PRODUCT_ID={0}";
	private static String instertSql = "insert into t_mall_cashticket_batch_active ({0}) values({1});";

	public static String queryByIdentity(Integer TICKET_BATCH_PRODUCT_ID)
	{
			// String.valueOf stops MessageFormat from applying its locale number format, which
			// could turn 12345 into 12,345. A null key becomes the bare word null.
			return MessageFormat.format(sql,String.valueOf(TICKET_BATCH_PRODUCT_ID));
	}

	public static String existsByIdentity(Integer TICKET_BATCH_PRODUCT_ID)
	{
			return MessageFormat.format(sqlExists,String.valueOf(TICKET_BATCH_PRODUCT_ID));
	}

	public static String deleteByIdentity(Integer TICKET_BATCH_PRODUCT_ID)
	{
			return MessageFormat.format(deleteSql,String.valueOf(TICKET_BATCH_PRODUCT_ID));
	}

	public static String updateByIdentity(Integer TICKET_BATCH_PRODUCT_ID,String updateParam)
	{
			// updateParam goes in as given as the SET clause, so the caller must quote any
			// literals inside it.
			return MessageFormat.format(updateSql,String.valueOf(TICKET_BATCH_PRODUCT_ID),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values)
	{
		// Field and value lists are joined as given and must match in length and order.
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	private  java.lang.Integer ticketBatchProductId;
	public  java.lang.Integer getTicketBatchProductId() {
		return ticketBatchProductId;
	}
	public  void setTicketBatchProductId(java.lang.Integer ticketBatchProductId) {
		this.ticketBatchProductId=ticketBatchProductId;
	}
	
	/**
	 * This property is an Integer here, while the batch table's own key property is a String.
	 */
	private  java.lang.Integer ticketBatchId;
	public  java.lang.Integer getTicketBatchId() {
		return ticketBatchId;
	}
	public  void setTicketBatchId(java.lang.Integer ticketBatchId) {
		this.ticketBatchId=ticketBatchId;
	}
	
	/**
	 * String properties start empty, while the Integer ones stay null until set.
	 */
	private String ticketBatchActiveNo="";
	public  String getTicketBatchActiveNo() {
		return ticketBatchActiveNo;
	}
	public  void setTicketBatchActiveNo(String ticketBatchActiveNo) {
		this.ticketBatchActiveNo=ticketBatchActiveNo;
	}
	
	/**
	 * Holds one column-name constant for each entry in allFields.
	 */
	public static class fields{
		public static String ticketBatchProductId="TICKET_BATCH_PRODUCT_ID";
		public static String ticketBatchId="TICKET_BATCH_ID";
		public static String ticketBatchActiveNo="TICKET_BATCH_ACTIVE_NO";
	}
}
