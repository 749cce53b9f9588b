/*
 * Maps one row of the pay record table to a bean and builds keyed SQL text for it, with
 * PAYRECORD_ID quoted as a string literal. A row holds the request content and its reply, the URL,
 * and the notification time, result and content. It carries PAY_ID and ORDER_MAIN_NO columns that
 * also appear in the payment table, but nothing in this class links the two; callers match rows by
 * value. Text starts empty, while the Timestamp and Integer properties start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_order_pay_record implements Serializable
{
	/**
	 * Eleven column names in the same order as the properties. A values string passed with it to
	 * insertByIdentity must list eleven entries in that order.
	 */
	public static String allFields="PAYRECORD_ID,ORDER_MAIN_NO,PAY_ID,CREATE_TIME,SEND_CONTENT,RETURN_CONTENT,SEND_URL,NOTIFY_TIME,ISSUCCESS,NOTIFY_CONTENT,PAYTYPE_ID";
	public static String primaryKey="PAYRECORD_ID";
	public static String tableName="t_mall_order_pay_record";
	/**
	 * Doubled quotes in the pattern become single quotes, so id R1 gives select 1 from
	 * t_mall_order_pay_record where PAYRECORD_ID='R1'.
	 */
	private static String sqlExists="select 1 from t_mall_order_pay_record where PAYRECORD_ID=''{0}''";
	private static String sql="select * from t_mall_order_pay_record where PAYRECORD_ID=''{0}''";
	private static String updateSql="update t_mall_order_pay_record set {1} where PAYRECORD_ID=''{0}''";
	private static String deleteSql="delete from t_mall_order_pay_record where PAYRECORD_ID=''{0}''";
	private static String instertSql="insert into t_mall_order_pay_record ({0}) values({1});";
	
	/**
	 * A null id becomes the text null through String.valueOf, giving PAYRECORD_ID='null' in the
	 * SQL.
	 */
	public static String queryByIdentity(String PAYRECORD_ID)
	{
		return MessageFormat.format(sql ,String.valueOf(PAYRECORD_ID));
	}
	public static String existsByIdentity(String PAYRECORD_ID)
	{
		return MessageFormat.format(sqlExists ,String.valueOf(PAYRECORD_ID));
	}
	public static String deleteByIdentity(String PAYRECORD_ID)
	{
		return MessageFormat.format(deleteSql ,String.valueOf(PAYRECORD_ID));
	}
	/**
	 * Text placed in the set clause, such as the JSON held in notifyContent, goes in exactly as
	 * given. Any single quote inside it must already be written as two for the SQL to parse.
	 */
	public static String updateByIdentity(String PAYRECORD_ID,String updateParam)
	{
		return MessageFormat.format(updateSql ,String.valueOf(PAYRECORD_ID),updateParam);
	}
	/**
	 * The key is not a separate argument, so PAYRECORD_ID must appear in both lists whenever it is
	 * to be stored, with entries paired in order.
	 */
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql ,fileds,values);
	}
	
	//	属性： 交易请求记录ID
	private  String payrecordId = "";
	

	/*
	属性： 交易请求记录ID
	*/
	public String getPayrecordId()
	{
		return this.payrecordId;
	}

	
	

	/*
	属性： 交易请求记录ID
	*/
	public void setPayrecordId(String payrecordId)
	{
		this.payrecordId = payrecordId;
	}

	//	属性： 订单总号
	private  String orderMainNo = "";
	

	/*
	属性： 订单总号
	*/
	public String getOrderMainNo()
	{
		return this.orderMainNo;
	}

	
	

	/*
	属性： 订单总号
	*/
	public void setOrderMainNo(String orderMainNo)
	{
		this.orderMainNo = orderMainNo;
	}

	//	属性： 支付id
	private  String payId = "";
	

	/*
	属性： 支付id
	*/
	public String getPayId()
	{
		return this.payId;
	}

	
	

	/*
	属性： 支付id
	*/
	public void setPayId(String payId)
	{
		this.payId = payId;
	}

	//	属性： 请求时间
	private  Timestamp  createTime = null;
	

	/*
	属性： 请求时间
	*/
	public Timestamp getCreateTime()
	{
		return this.createTime;
	}

	
	

	/*
	属性： 请求时间
	*/
	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}

	//	属性： 请求内容
	private  String sendContent = "";
	

	/*
	属性： 请求内容
	*/
	public String getSendContent()
	{
		return this.sendContent;
	}

	
	

	/*
	属性： 请求内容
	*/
	public void setSendContent(String sendContent)
	{
		this.sendContent = sendContent;
	}

	//	属性： 请求返回内容（JSON格式）
	private  String returnContent = "";
	

	/*
	属性： 请求返回内容（JSON格式）
	*/
	public String getReturnContent()
	{
		// Held as plain text; nothing in this class parses or checks the JSON.
		return this.returnContent;
	}

	
	

	/*
	属性： 请求返回内容（JSON格式）
	*/
	public void setReturnContent(String returnContent)
	{
		this.returnContent = returnContent;
	}

	//	属性： 通知URL
	private  String sendUrl = "";
	

	/*
	属性： 通知URL
	*/
	public String getSendUrl()
	{
		return this.sendUrl;
	}

	
	

	/*
	属性： 通知URL
	*/
	public void setSendUrl(String sendUrl)
	{
		this.sendUrl = sendUrl;
	}

	//	属性： 通知时间
	private  Timestamp  notifyTime = null;
	

	/*
	属性： 通知时间
	*/
	public Timestamp getNotifyTime()
	{
		return this.notifyTime;
	}

	
	

	/*
	属性： 通知时间
	*/
	public void setNotifyTime(Timestamp notifyTime)
	{
		this.notifyTime = notifyTime;
	}

	//	属性： 通知是否成功
	private  Integer  issuccess = null;
	

	/*
	属性： 通知是否成功
	*/
	public Integer getIssuccess()
	{
		// Integer that starts null, so an unset result reads null rather than 0 and must be
		// checked before unboxing.
		return this.issuccess;
	}

	
	

	/*
	属性： 通知是否成功
	*/
	public void setIssuccess(Integer issuccess)
	{
		this.issuccess = issuccess;
	}

	//	属性： 通知内容（JSON格式）
	private  String notifyContent = "";
	

	/*
	属性： 通知内容（JSON格式）
	*/
	public String getNotifyContent()
	{
		return this.notifyContent;
	}

	
	

	/*
	属性： 通知内容（JSON格式）
	*/
	public void setNotifyContent(String notifyContent)
	{
		this.notifyContent = notifyContent;
	}

	//	属性： 1:微信公众号，2:支付宝
	private  Integer  paytypeId = null;
	

	/*
	属性： 1:微信公众号，2:支付宝
	*/
	public Integer getPaytypeId()
	{
		// paytypeId also exists in the payment table; this class keeps its own copy, so changing
		// it here does not change the payment row.
		return this.paytypeId;
	}

	
	

	/*
	属性： 1:微信公众号，2:支付宝
	*/
	public void setPaytypeId(Integer paytypeId)
	{
		this.paytypeId = paytypeId;
	}

	/**
	 * Maps each property name to its column name, one constant per property. The values match
	 * allFields entry for entry.
	 */
	public static class fields
	{
		
		public static String payrecordId="PAYRECORD_ID";
		public static String orderMainNo="ORDER_MAIN_NO";
		public static String payId="PAY_ID";
		public static String createTime="CREATE_TIME";
		public static String sendContent="SEND_CONTENT";
		public static String returnContent="RETURN_CONTENT";
		public static String sendUrl="SEND_URL";
		public static String notifyTime="NOTIFY_TIME";
		public static String issuccess="ISSUCCESS";
		public static String notifyContent="NOTIFY_CONTENT";
		public static String paytypeId="PAYTYPE_ID";
	}

	

}
