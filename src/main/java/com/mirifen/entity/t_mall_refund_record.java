/*
 * Maps one row of t_mall_refund_record: the system's own bill numbers and amounts, a WeChat trade
 * id with applied and actual amounts, a success flag, and the sent and received payloads. The
 * static helpers build select, exists, update, delete and insert SQL strings the same way as the
 * other entities, keyed on REFUND_RECORD_ID. Every amount is a BigInteger, so each holds whole
 * numbers only.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

/** 微信退款记录实体 **/
public class t_mall_refund_record implements Serializable {

	/**
	 * Twelve column names, in the same order as the fields constants and the private fields.
	 */
	public static String allFields = "REFUND_RECORD_ID,TRADE_BILL_NO,REFUND_BILL_NO,ORDER_AMOUNT,REFUND_AMOUNT,ISSUCCESS,CREATE_TIME,WECHAT_TRADE_ID,WECHAT_APPLY_AMOUNT,WECHAT_FACT_AMOUNT,SEND_DATA,RECEIVE_DATA";

	public static class fields {
		public static String refundRecordId = "REFUND_RECORD_ID";
		public static String tradeBillNo = "TRADE_BILL_NO";
		public static String refundBillNo = "REFUND_BILL_NO";
		public static String orderAmount = "ORDER_AMOUNT";
		public static String refundAmount = "REFUND_AMOUNT";
		public static String issuccess = "ISSUCCESS";
		public static String createTime = "CREATE_TIME";
		public static String wechatTradeId = "WECHAT_TRADE_ID";
		public static String wechatApplyAmount = "WECHAT_APPLY_AMOUNT";
		public static String wechatFactAmount = "WECHAT_FACT_AMOUNT";
		public static String sendData = "SEND_DATA";
		public static String receiveData = "RECEIVE_DATA";
	}

	public static String primaryKey = "REFUND_RECORD_ID";
	public static String tableName = "t_mall_refund_record";

	/**
	 * Each doubled quote in these patterns prints as one quote, which puts the id inside a SQL
	 * string literal: id W1 gives REFUND_RECORD_ID='W1'.
	 */
	private static String sqlExists = "select 1 from t_mall_refund_record where REFUND_RECORD_ID=''{0}''";
	private static String sql = "select * from t_mall_refund_record where REFUND_RECORD_ID=''{0}''";
	private static String updateSql = "update t_mall_refund_record set {1} where REFUND_RECORD_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_refund_record where REFUND_RECORD_ID=''{0}''";
	/**
	 * Unlike the id templates, the insert placeholders carry no quotes, so the column and value
	 * lists go in exactly as given.
	 */
	private static String instertSql = "insert into t_mall_refund_record ({0}) values({1});";

	/**
	 * A null id becomes the text null, so the query looks for REFUND_RECORD_ID='null'.
	 */
	public static String queryByIdentity(String REFUND_RECORD_ID) {
		return MessageFormat.format(sql, String.valueOf(REFUND_RECORD_ID));
	}

	public static String existsByIdentity(String REFUND_RECORD_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(REFUND_RECORD_ID));
	}

	public static String deleteByIdentity(String REFUND_RECORD_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(REFUND_RECORD_ID));
	}

	/**
	 * updateParam follows set verbatim: ISSUCCESS=1 with id W1 gives update t_mall_refund_record
	 * set ISSUCCESS=1 where REFUND_RECORD_ID='W1'.
	 */
	public static String updateByIdentity(String REFUND_RECORD_ID, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(REFUND_RECORD_ID), updateParam);
	}

	/**
	 * Values must already be SQL literals, so text such as a payload must carry its own quotes.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}

	/** 微信退款记录ID **/
	private String refundRecordId = "";

	public String getRefundRecordId() {
		return refundRecordId;
	}

	public void setRefundRecordId(String refundRecordId) {
		this.refundRecordId = refundRecordId;
	}

	/**
	 * 系统订单号
	 **/
	private String tradeBillNo = "";

	public String getTradeBillNo() {
		return tradeBillNo;
	}

	public void setTradeBillNo(String tradeBillNo) {
		this.tradeBillNo = tradeBillNo;
	}

	/**
	 * 系统退货单号
	 **/
	private String refundBillNo = "";

	public String getRefundBillNo() {
		return refundBillNo;
	}

	public void setRefundBillNo(String refundBillNo) {
		this.refundBillNo = refundBillNo;
	}

	/**
	 * 系统订单金额
	 **/
	private BigInteger orderAmount;

	public BigInteger getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(BigInteger orderAmount) {
		this.orderAmount = orderAmount;
	}

	/**
	 * 系统退款金额
	 **/
	private BigInteger refundAmount;

	public BigInteger getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(BigInteger refundAmount) {
		this.refundAmount = refundAmount;
	}

	/**
	 * 是否成功
	 **/
	private Integer issuccess;

	public Integer getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(Integer issuccess) {
		this.issuccess = issuccess;
	}

	/**
	 * 创建时间
	 **/
	private Timestamp createTime;

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	/**
	 * 微信订单号
	 **/
	private String wechatTradeId = "";

	public String getWechatTradeId() {
		return wechatTradeId;
	}

	public void setWechatTradeId(String wechatTradeId) {
		this.wechatTradeId = wechatTradeId;
	}

	/**
	 * 微信申请金额
	 **/
	private BigInteger wechatApplyAmount;

	public BigInteger getWechatApplyAmount() {
		return wechatApplyAmount;
	}

	public void setWechatApplyAmount(BigInteger wechatApplyAmount) {
		this.wechatApplyAmount = wechatApplyAmount;
	}

	/**
	 * 微信实际退款金额
	 **/
	private BigInteger wechatFactAmount;

	public BigInteger getWechatFactAmount() {
		return wechatFactAmount;
	}

	public void setWechatFactAmount(BigInteger wechatFactAmount) {
		this.wechatFactAmount = wechatFactAmount;
	}

	/**
	 * 发送信息
	 **/
	private String sendData = "";

	public String getSendData() {
		return sendData;
	}

	public void setSendData(String sendData) {
		this.sendData = sendData;
	}

	/**
	 * 接收信息
	 **/
	private String receiveData = "";

	public String getReceiveData() {
		return receiveData;
	}

	public void setReceiveData(String receiveData) {
		this.receiveData = receiveData;
	}

}
