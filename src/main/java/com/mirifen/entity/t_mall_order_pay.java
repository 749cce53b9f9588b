/*
 * Maps a payment row to a bean and builds SQL text for it, keyed by the text column PAY_ID. The
 * static methods only return strings made with MessageFormat, with the key wrapped in single
 * quotes. The amount is a BigDecimal and the two times are java.sql.Timestamp values, and both
 * start null, as do the Integer codes. Text columns start as empty strings.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 付款信息表
 */


public class t_mall_order_pay implements Serializable
{
	/**
	 * Thirteen column names in property order. Used as the first argument of insertByIdentity, it
	 * needs a values string with thirteen entries in the same order.
	 */
	public static String allFields="PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,THIRD_TRADE_NO,TRADE_NO,PRE_PAY_ID";
	public static String primaryKey="PAY_ID";
	public static String tableName="t_mall_order_pay";
	/**
	 * The doubled quotes in the pattern print single quotes, so id 42 gives select 1 from
	 * t_mall_order_pay where PAY_ID='42', comparing the key as text.
	 */
	private static String sqlExists="select 1 from t_mall_order_pay where PAY_ID=''{0}''";
	private static String sql="select * from t_mall_order_pay where PAY_ID=''{0}''";
	private static String updateSql="update t_mall_order_pay set {1} where PAY_ID=''{0}''";
	private static String deleteSql="delete from t_mall_order_pay where PAY_ID=''{0}''";
	private static String instertSql="insert into t_mall_order_pay ({0}) values({1});";
	
	/**
	 * String.valueOf turns a null id into the text null, so the query looks for PAY_ID='null'.
	 */
	public static String queryByIdentity(String PAY_ID)
	{
		return MessageFormat.format(sql ,String.valueOf(PAY_ID));
	}
	public static String existsByIdentity(String PAY_ID)
	{
		return MessageFormat.format(sqlExists ,String.valueOf(PAY_ID));
	}
	public static String deleteByIdentity(String PAY_ID)
	{
		return MessageFormat.format(deleteSql ,String.valueOf(PAY_ID));
	}
	/**
	 * updateParam goes in verbatim after set, so it must be a complete assignment list such as
	 * ISSUCCESS=1,THIRD_TRADE_NO='abc', with text quoted by the caller. The key is the first
	 * argument even though it appears last in the SQL.
	 */
	public static String updateByIdentity(String PAY_ID,String updateParam)
	{
		return MessageFormat.format(updateSql ,String.valueOf(PAY_ID),updateParam);
	}
	/**
	 * The key is not separate here, so PAY_ID must be listed in fileds and values whenever it is
	 * to be stored.
	 */
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql ,fileds,values);
	}
	
	//	属性： 支付Id
	private  String payId = "";
	

	/*
	属性： 支付Id
	*/
	public String getPayId()
	{
		return this.payId;
	}

	
	

	/*
	属性： 支付Id
	*/
	public void setPayId(String payId)
	{
		this.payId = payId;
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

	//	属性： 支付方式（1：微信  2：支付宝   3：易联支付）
	private  Integer  paytypeId = null;
	

	/*
	属性： 支付方式（1：微信  2：支付宝   3：易联支付）
	*/
	public Integer getPaytypeId()
	{
		// paytypeId and paytypeName are separate columns, and nothing in this class keeps them in
		// step. Setting one leaves the other as it was.
		return this.paytypeId;
	}

	
	

	/*
	属性： 支付方式（1：微信  2：支付宝   3：易联支付）
	*/
	public void setPaytypeId(Integer paytypeId)
	{
		this.paytypeId = paytypeId;
	}

	//	属性： 支付方式名称（1：微信  2：支付宝   3：易联支付）
	private  String paytypeName = "";
	

	/*
	属性： 支付方式名称（1：微信  2：支付宝   3：易联支付）
	*/
	public String getPaytypeName()
	{
		return this.paytypeName;
	}

	
	

	/*
	属性： 支付方式名称（1：微信  2：支付宝   3：易联支付）
	*/
	public void setPaytypeName(String paytypeName)
	{
		this.paytypeName = paytypeName;
	}

	//	属性： 现金券ID（预留）
	private  Integer  cashticketId = null;
	

	/*
	属性： 现金券ID（预留）
	*/
	public Integer getCashticketId()
	{
		return this.cashticketId;
	}

	
	

	/*
	属性： 现金券ID（预留）
	*/
	public void setCashticketId(Integer cashticketId)
	{
		this.cashticketId = cashticketId;
	}

	//	属性： 现金券编号
	private  String cashticketNo = "";
	

	/*
	属性： 现金券编号
	*/
	public String getCashticketNo()
	{
		return this.cashticketNo;
	}

	
	

	/*
	属性： 现金券编号
	*/
	public void setCashticketNo(String cashticketNo)
	{
		this.cashticketNo = cashticketNo;
	}

	//	属性： 付款金额
	private  BigDecimal  payamount = null;
	

	/*
	属性： 付款金额
	*/
	public BigDecimal getPayamount()
	{
		// BigDecimal keeps decimal amounts exact; for example 0.10 plus 0.20 gives exactly 0.30,
		// which double arithmetic does not. It is null until set, so arithmetic on it needs a null
		// check first.
		return this.payamount;
	}

	
	

	/*
	属性： 付款金额
	*/
	public void setPayamount(BigDecimal payamount)
	{
		this.payamount = payamount;
	}

	//	属性： 创建时间
	private  Timestamp  createTime = null;
	

	/*
	属性： 创建时间
	*/
	public Timestamp getCreateTime()
	{
		// java.sql.Timestamp, null until set. Its toString form is yyyy-mm-dd hh:mm:ss.fffffffff.
		return this.createTime;
	}

	
	

	/*
	属性： 创建时间
	*/
	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}

	//	属性： 是否支付（0:未支付   1：待支付  1：已支付）
	private  Integer  issuccess = null;
	

	/*
	属性： 是否支付（0:未支付   1：待支付  1：已支付）
	*/
	public Integer getIssuccess()
	{
		return this.issuccess;
	}

	
	

	/*
	属性： 是否支付（0:未支付   1：待支付  1：已支付）
	*/
	public void setIssuccess(Integer issuccess)
	{
		this.issuccess = issuccess;
	}

	//	属性： 支付成功时间
	private  Timestamp  successTime = null;
	

	/*
	属性： 支付成功时间
	*/
	public Timestamp getSuccessTime()
	{
		// Separate from createTime and also null until set, so a row can carry a creation time
		// with no success time.
		return this.successTime;
	}

	
	

	/*
	属性： 支付成功时间
	*/
	public void setSuccessTime(Timestamp successTime)
	{
		this.successTime = successTime;
	}

	//	属性： 第三方交易号
	private  String thirdTradeNo = "";
	

	/*
	属性： 第三方交易号
	*/
	public String getThirdTradeNo()
	{
		return this.thirdTradeNo;
	}

	
	

	/*
	属性： 第三方交易号
	*/
	public void setThirdTradeNo(String thirdTradeNo)
	{
		this.thirdTradeNo = thirdTradeNo;
	}

	//	属性： 交易号(唯一)
	private  String tradeNo = "";
	

	/*
	属性： 交易号(唯一)
	*/
	public String getTradeNo()
	{
		return this.tradeNo;
	}

	
	

	/*
	属性： 交易号(唯一)
	*/
	public void setTradeNo(String tradeNo)
	{
		this.tradeNo = tradeNo;
	}

	//	属性： 预支付ID(用于追踪)
	private  String prePayId = "";
	

	/*
	属性： 预支付ID(用于追踪)
	*/
	public String getPrePayId()
	{
		return this.prePayId;
	}

	
	

	/*
	属性： 预支付ID(用于追踪)
	*/
	public void setPrePayId(String prePayId)
	{
		this.prePayId = prePayId;
	}

	/**
	 * Maps each property name to its column name, one constant per property, in the same order as
	 * allFields.
	 */
	public static class fields
	{
		
		public static String payId="PAY_ID";
		public static String orderMainNo="ORDER_MAIN_NO";
		public static String paytypeId="PAYTYPE_ID";
		public static String paytypeName="PAYTYPE_NAME";
		public static String cashticketId="CASHTICKET_ID";
		public static String cashticketNo="CASHTICKET_NO";
		public static String payamount="PAYAMOUNT";
		public static String createTime="CREATE_TIME";
		public static String issuccess="ISSUCCESS";
		public static String successTime="SUCCESS_TIME";
		public static String thirdTradeNo="THIRD_TRADE_NO";
		public static String tradeNo="TRADE_NO";
		public static String prePayId="PRE_PAY_ID";
	}

	

}
