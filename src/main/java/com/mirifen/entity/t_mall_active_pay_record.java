/*
 * Describes one row of t_mall_active_pay_record, whose key is the integer ID. Static builders turn
 * an ID into select, existence, delete and update statements by MessageFormat substitution, and
 * insertByIdentity wraps caller-supplied column and value lists into an insert; each only returns
 * SQL text. Instance fields hold one row's values, including a BigDecimal amount and a Timestamp
 * time, behind plain getters and setters.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active_pay_record implements Serializable {

	public static String allFields = "ID,ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,PAY_AMOUNT,PAY_TIME,SEND_CASHTICKET_SUCCESS,IP,CITY_NAME,CITY_ID,VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_active_pay_record";
	/**
	 * The id is written without quotes as a numeric literal, so ID 42 gives select 1 from
	 * t_mall_active_pay_record where ID=42.
	 */
	private static String sqlExists = "select 1 from t_mall_active_pay_record where ID={0}";
	private static String sql = "select * from t_mall_active_pay_record where ID={0}";
	private static String updateSql = "update t_mall_active_pay_record set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_active_pay_record where ID={0}";
	private static String instertSql = "insert into t_mall_active_pay_record ({0}) values({1});";
	
	/**
	 * String.valueOf turns the Integer into plain digits before formatting; handing MessageFormat
	 * the Integer itself would apply locale number formatting, so 12345 could come out as 12,345.
	 * A null ID becomes the text null and yields where ID=null, which in SQL matches no row.
	 */
	public static String queryByIdentity(Integer ID){
		return MessageFormat.format(sql, String.valueOf(ID));
	}	
	
	public static String existsByIdentity(Integer ID){
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}	
	
	public static String deleteByIdentity(Integer ID){
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}
	
	/**
	 * {1} takes the SET clause as given. For example, ID 5 with SEND_CASHTICKET_SUCCESS=1 yields
	 * update t_mall_active_pay_record set SEND_CASHTICKET_SUCCESS=1 where ID=5.
	 */
	public static String updateByIdentity(Integer ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
	}		
	
	/**
	 * Both arguments are placed verbatim, so values must already be valid SQL literals in the same
	 * order as the columns in fileds.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	/**
	 * Column names keyed by property name, in the same order as allFields.
	 */
	public static class fields{
		public static String id = "ID";
		public static String activeNo = "ACTIVE_NO";
		public static String qrcodeId = "QRCODE_ID";
		public static String bindCode = "BIND_CODE";
		public static String customerId = "CUSTOMER_ID";
		public static String payAmount = "PAY_AMOUNT";
		public static String payTime = "PAY_TIME";
		public static String sendCashticketSuccess = "SEND_CASHTICKET_SUCCESS";
		public static String ip = "IP";
		public static String cityName = "CITY_NAME";
		public static String cityId = "CITY_ID";
		public static String versionDetailId = "VERSION_DETAIL_ID";
		public static String subBindCode = "SUB_BIND_CODE";
		public static String releaseSystemId = "RELEASE_SYSTEM_ID";
	}
		
	/**
	 * Numeric, money and time properties have no initializer and stay null until set, while the
	 * String properties start as empty strings.
	 */
	private Integer id; //[ID]
	public Integer getId(){ return id; }
	public void setId(Integer id ){	this.id = id;}
	
	private String activeNo = ""; //[ACTIVE_NO]
	public String getActiveNo(){ return activeNo; }
	public void setActiveNo(String activeNo ){	this.activeNo = activeNo;}
	
	private Integer qrcodeId; //[QRCODE_ID]
	public Integer getQrcodeId(){ return qrcodeId; }
	public void setQrcodeId(Integer qrcodeId ){	this.qrcodeId = qrcodeId;}
	
	private String bindCode = ""; //[BIND_CODE]
	public String getBindCode(){ return bindCode; }
	public void setBindCode(String bindCode ){	this.bindCode = bindCode;}
	
	private String customerId = ""; //[CUSTOMER_ID]
	public String getCustomerId(){ return customerId; }
	public void setCustomerId(String customerId ){	this.customerId = customerId;}
	
	/**
	 * BigDecimal keeps the amount as an exact decimal, without the binary rounding a double would
	 * bring.
	 */
	private BigDecimal payAmount; //[PAY_AMOUNT]
	public BigDecimal getPayAmount(){ return payAmount; }
	public void setPayAmount(BigDecimal payAmount ){	this.payAmount = payAmount;}
	
	/**
	 * A java.sql.Timestamp, so the value can carry fractional seconds down to nanoseconds.
	 */
	private Timestamp payTime; //[PAY_TIME]
	public Timestamp getPayTime(){ return payTime; }
	public void setPayTime(Timestamp payTime ){	this.payTime = payTime;}
	
	private Integer sendCashticketSuccess; //[SEND_CASHTICKET_SUCCESS]
	public Integer getSendCashticketSuccess(){ return sendCashticketSuccess; }
	public void setSendCashticketSuccess(Integer sendCashticketSuccess ){	this.sendCashticketSuccess = sendCashticketSuccess;}
	
	private String ip = ""; //[IP]
	public String getIp(){ return ip; }
	public void setIp(String ip ){	this.ip = ip;}
	
	private String cityName = ""; //[CITY_NAME]
	public String getCityName(){ return cityName; }
	public void setCityName(String cityName ){	this.cityName = cityName;}
	
	/**
	 * cityId is an Integer and cityName is text, so an unset instance reports null for the one and
	 * "" for the other.
	 */
	private Integer cityId; //[CITY_ID]
	public Integer getCityId(){ return cityId; }
	public void setCityId(Integer cityId ){	this.cityId = cityId;}
	
	private String versionDetailId = ""; //[VERSION_DETAIL_ID]
	public String getVersionDetailId(){ return versionDetailId; }
	public void setVersionDetailId(String versionDetailId ){	this.versionDetailId = versionDetailId;}
	
	private String subBindCode = ""; //[SUB_BIND_CODE]
	public String getSubBindCode(){ return subBindCode; }
	public void setSubBindCode(String subBindCode ){	this.subBindCode = subBindCode;}
	
	/**
	 * Held as text even though several other identifiers in this class are Integers.
	 */
	private String releaseSystemId = ""; //[RELEASE_SYSTEM_ID]
	public String getReleaseSystemId(){ return releaseSystemId; }
	public void setReleaseSystemId(String releaseSystemId ){	this.releaseSystemId = releaseSystemId;}
	
}
