/*
 * Holds one t_mall_customer_consulted_record row and builds SQL text keyed by the BigInteger
 * CONSULTED_ID. The row ties a customer to the customer-service account that handled a
 * consultation, along with its start and delete times. The id builders stringify the id and drop
 * it unquoted into MessageFormat templates. Update and insert take caller-built fragments
 * verbatim. The nested fields class names the column for each property.
 */
package com.mirifen.entity;

import java.math.BigInteger;
import java.text.MessageFormat;

public class t_mall_customer_consulted_record implements java.io.Serializable {
	/*
	 *	CONSULTED_ID:咨询记录主键；
		CUSTOMER_SERVICE_USER_ID:客服账号；
		CONSULTED_TIME:咨询开始时间；
		DELETE_TIME:删除时间（END关键字、回收咨询）；
		CUSTOMER_SERVICE_NAME:客服名称（冗余字段）；
		CUSTOMER_ID:咨询客户id；
	 */
	public static String allFields = "CONSULTED_ID,CUSTOMER_SERVICE_USER_ID,CONSULTED_TIME,DELETE_TIME,CUSTOMER_SERVICE_NAME,CUSTOMER_ID";
	public static String primaryKey = "CONSULTED_ID";
	public static String tableName = "t_mall_customer_consulted_record";
	
	/**
	 * The id is inserted without quotes, so it is compared as a number, as in CONSULTED_ID=15.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_consulted_record where CONSULTED_ID={0}";
	private static String sql = "select * from t_mall_customer_consulted_record where CONSULTED_ID={0}";
	private static String updateSql = "update t_mall_customer_consulted_record set {1} where CONSULTED_ID={0}";
	private static String deleteSql = "delete from t_mall_customer_consulted_record where CONSULTED_ID={0}";
	private static String instertSql = "insert into t_mall_customer_consulted_record ({0}) values({1});";
	
	public static String queryByIdentity(BigInteger CONSULTED_ID) {
		// String.valueOf uses BigInteger.toString, giving plain digits of any length, so
		// 12345678901234567890 stays as is. Passing the BigInteger itself would let MessageFormat
		// apply locale grouping separators. A null id becomes the text null.
		return MessageFormat.format(sql, String.valueOf(CONSULTED_ID));
	}
	
	public static String existsByIdentity(BigInteger CONSULTED_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(CONSULTED_ID));
	}
	
	public static String deleteByIdentity(BigInteger CONSULTED_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(CONSULTED_ID));
	}
	
	public static String updateByIdentity(BigInteger CONSULTED_ID,String updateParam) {
		// The id is formatted as digits, but updateParam is inserted as given, so id 15 with
		// DELETE_TIME=now() gives update t_mall_customer_consulted_record set DELETE_TIME=now()
		// where CONSULTED_ID=15.
		return MessageFormat.format(updateSql, String.valueOf(CONSULTED_ID),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values) {
		return MessageFormat.format(instertSql,fileds,values);
	}
	//咨询记录主键
	private BigInteger consultedId;
	public BigInteger getConsultedId(){
		return this.consultedId;
	}
	public void setConsultedId(BigInteger consultedId){
		this.consultedId=consultedId;
	}
	//客服账号
	private String customerServiceUserId ="" ;
	public String getCustomerServiceUserId(){
		return this.customerServiceUserId;
	}
	public void setCustomerServiceUserId(String customerServiceUserId){
		this.customerServiceUserId=customerServiceUserId;
	}
	//咨询开始时间
	private java.sql.Timestamp consultedTime;
	public java.sql.Timestamp getConsultedTime(){
		return this.consultedTime;
	}
	public void setConsultedTime(java.sql.Timestamp consultedTime){
		this.consultedTime=consultedTime;
	}
	//删除时间（END关键字、回收咨询）
	private java.sql.Timestamp deleteTime;
	/**
	 * Starts null; this timestamp is an ordinary column value and is separate from the row removal
	 * built by deleteByIdentity.
	 */
	public java.sql.Timestamp getDeleteTime(){
		return this.deleteTime;
	}
	public void setDeleteTime(java.sql.Timestamp deleteTime){
		this.deleteTime=deleteTime;
	}
	//客服名称（冗余字段）
	private String customerServiceName ="" ;
	/**
	 * This class does not keep the name in step with customerServiceUserId; callers set both.
	 */
	public String getCustomerServiceName(){
		return this.customerServiceName;
	}
	public void setCustomerServiceName(String customerServiceName){
		this.customerServiceName=customerServiceName;
	}
	//咨询客户id
	private String customerId ="" ;
	public String getCustomerId(){
		return this.customerId;
	}
	public void setCustomerId(String customerId){
		this.customerId=customerId;
	}
	/**
	 * Column-name constants keyed by property name, in the same order as allFields.
	 */
	public static class fields{
		public static String consultedId = "CONSULTED_ID";
		public static String customerServiceUserId = "CUSTOMER_SERVICE_USER_ID";
		public static String consultedTime = "CONSULTED_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String customerServiceName = "CUSTOMER_SERVICE_NAME";
		public static String customerId = "CUSTOMER_ID";
	}
}
