/*
 * Maps rows of user_store_order_weixin, an order record keyed by a numeric tid, to a bean and
 * builds SQL text for that table. The identity builders turn the BigInteger tid into its decimal
 * string, and MessageFormat places it unquoted in the where clause, so the id compares as a
 * number. insertByIdentity and updateByIdentity take caller-built column, value and set-clause
 * text. Instances carry one row: the String columns start as empty strings, while tid, status,
 * orderStatus, createTime and money start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class user_store_order_weixin implements Serializable{

	/**
	 * Sixteen columns, listed in the same order as fields and the properties below.
	 */
	public static String allFields="tid,status,create_time,order_status,out_trade_no,time_end,money,nonce_str,sign,prepay_id,code_url,trade_type,host_ip,bank_type,transaction_id,open_id";
	public static String primaryKey="tid";

	public static class fields{
		public static String tid = "tid";
		public static String status = "status";
		public static String createTime = "create_time";
		public static String orderStatus = "order_status";
		public static String outTradeNo = "out_trade_no";
		public static String timeEnd = "time_end";
		public static String money = "money";
		public static String nonceStr = "nonce_str";
		public static String sign = "sign";
		public static String prepayId = "prepay_id";
		public static String codeUrl = "code_url";
		public static String tradeType = "trade_type";
		public static String hostIp = "host_ip";
		public static String bankType = "bank_type";
		public static String transactionId = "transaction_id";
		public static String openId = "open_id";
	}
	
	public static String tableName="user_store_order_weixin";

	/**
	 * {0} has no surrounding quotes here, unlike the templates of the string-keyed tables, because
	 * tid is numeric.
	 */
	private static String sqlExists="select 1 from user_store_order_weixin where tid={0}";
	private static String sql="select * from user_store_order_weixin where tid={0}";
	private static String updateSql="update user_store_order_weixin set {1} where tid={0}";
	private static String deleteSql="delete from user_store_order_weixin where tid={0}";
	private static String instertSql="insert into user_store_order_weixin ({0}) values({1});";

	public static String queryByIdentity(BigInteger tid){
		// String.valueOf comes first because MessageFormat formats a Number argument with locale
		// grouping, which would turn 1234567 into 1,234,567 and split the SQL; a null tid yields
		// where tid=null, which matches no row.
		return MessageFormat.format(sql,String.valueOf(tid));
	}
	public static String existsByIdentity(BigInteger tid){
		return MessageFormat.format(sqlExists,String.valueOf(tid));
	}
	public static String deleteByIdentity(BigInteger tid){
		return MessageFormat.format(deleteSql,String.valueOf(tid));
	}
	/**
	 * Example: tid 42 and updateParam "status=1" give update user_store_order_weixin set status=1
	 * where tid=42.
	 */
	public static String updateByIdentity(BigInteger tid,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(tid),updateParam);
	}
	/**
	 * fileds and values are pasted in unchanged and must line up position by position; string
	 * values need their own quotes inside values.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}

	//tid
	private BigInteger tid;
	
	public BigInteger getTid(){
		return this.tid;
	}
	public void setTid(BigInteger value){
		this.tid=value;
	}
	//status
	private Integer status;
	
	public Integer getStatus(){
		return this.status;
	}
	public void setStatus(Integer value){
		this.status=value;
	}
	//create_time
	private Timestamp createTime;
	
	public Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(Timestamp value){
		this.createTime=value;
	}
	//order_status
	private Integer orderStatus;
	
	public Integer getOrderStatus(){
		return this.orderStatus;
	}
	public void setOrderStatus(Integer value){
		this.orderStatus=value;
	}
	//out_trade_no
	private String outTradeNo="";
	
	public String getOutTradeNo(){
		return this.outTradeNo;
	}
	public void setOutTradeNo(String value){
		this.outTradeNo=value;
	}
	//time_end
	private String timeEnd="";
	
	public String getTimeEnd(){
		return this.timeEnd;
	}
	public void setTimeEnd(String value){
		this.timeEnd=value;
	}
	//money
	private Float money;
	
	public Float getMoney(){
		return this.money;
	}
	public void setMoney(Float value){
		this.money=value;
	}
	//nonce_str
	private String nonceStr="";
	
	public String getNonceStr(){
		return this.nonceStr;
	}
	public void setNonceStr(String value){
		this.nonceStr=value;
	}
	//sign
	private String sign="";
	
	public String getSign(){
		return this.sign;
	}
	public void setSign(String value){
		this.sign=value;
	}
	//prepay_id
	private String prepayId="";
	
	public String getPrepayId(){
		return this.prepayId;
	}
	public void setPrepayId(String value){
		this.prepayId=value;
	}
	//code_url
	private String codeUrl="";
	
	public String getCodeUrl(){
		return this.codeUrl;
	}
	public void setCodeUrl(String value){
		this.codeUrl=value;
	}
	//trade_type
	private String tradeType="";
	
	public String getTradeType(){
		return this.tradeType;
	}
	public void setTradeType(String value){
		this.tradeType=value;
	}
	//host_ip
	private String hostIp="";
	
	public String getHostIp(){
		return this.hostIp;
	}
	public void setHostIp(String value){
		this.hostIp=value;
	}
	//bank_type
	private String bankType="";
	
	public String getBankType(){
		return this.bankType;
	}
	public void setBankType(String value){
		this.bankType=value;
	}
	//transaction_id
	private String transactionId="";
	
	public String getTransactionId(){
		return this.transactionId;
	}
	public void setTransactionId(String value){
		this.transactionId=value;
	}
	//open_id
	private String openId="";
	
	public String getOpenId(){
		return this.openId;
	}
	public void setOpenId(String value){
		this.openId=value;
	}
	
	
	
}
