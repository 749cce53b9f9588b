/*
 * Maps the t_mall_cashticket_batch_product table, keyed by the Integer column
 * TICKET_BATCH_PRODUCT_ID, to SQL text builders and a bean that pairs a batch id with a product
 * id. The helpers only return statement text for callers to run.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_cashticket_batch_product implements Serializable {

	public static String allFields ="TICKET_BATCH_PRODUCT_ID,TICKET_BATCH_ID,PRODUCT_ID";
	public static String primaryKey ="TICKET_BATCH_PRODUCT_ID";
	public static String tableName = "t_mall_cashticket_batch_product";
	/**
	 * The placeholders have no quotes, so the key is written as a bare number: 42 gives where
	 * TICKET_BATCH_PRODUCT_ID=42.
	 */
	private static String sqlExists = "select 1 from t_mall_cashticket_batch_product where TICKET_BATCH_PRODUCT_ID={0}";
	private static String sql = "select * from t_mall_cashticket_batch_product where TICKET_BATCH_PRODUCT_ID={0}";
	private static String updateSql = "update t_mall_cashticket_batch_product set {1} where TICKET_BATCH_PRODUCT_ID={0}";
	private static String deleteSql = "delete from t_mall_cashticket_batch_product where TICKET_BATCH_PRODUCT_ID={0}";
	private static String instertSql = "insert into t_mall_cashticket_batch_product ({0}) values({1});";

	public static String queryByIdentity(Integer TICKET_BATCH_PRODUCT_ID)
	{
			// String.valueOf avoids MessageFormat's locale number formatting, which could write
			// 12345 as 12,345. A null key becomes the bare word null.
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
			// The SET clause in updateParam is inserted as given, so the caller must quote its
			// literals.
			return MessageFormat.format(updateSql,String.valueOf(TICKET_BATCH_PRODUCT_ID),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values)
	{
		// Joins the lists as given; values such as '5','P9' need their quotes supplied by the
		// caller.
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	private  java.lang.Integer ticketBatchProductId;
	public  java.lang.Integer getTicketBatchProductId() {
		return ticketBatchProductId;
	}
	public  void setTicketBatchProductId(java.lang.Integer ticketBatchProductId) {
		this.ticketBatchProductId=ticketBatchProductId;
	}
	
	private String ticketBatchId="";
	public  String getTicketBatchId() {
		return ticketBatchId;
	}
	public  void setTicketBatchId(String ticketBatchId) {
		this.ticketBatchId=ticketBatchId;
	}
	
	/**
	 * Both ids are Strings that start empty, not null.
	 */
	private String productId="";
	public  String getProductId() {
		return productId;
	}
	public  void setProductId(String productId) {
		this.productId=productId;
	}
	
	/**
	 * Holds one column-name constant for each entry in allFields.
	 */
	public static class fields{
		public static String ticketBatchProductId="TICKET_BATCH_PRODUCT_ID";
		public static String ticketBatchId="TICKET_BATCH_ID";
		public static String productId="PRODUCT_ID";
	}
}
