/*
 * Holds one t_mall_customer_answer row, which records a customer's answer to a question, and
 * builds SQL text for that table keyed by the integer CUSTOMER_ANSWER_ID. The id builders turn the
 * id into digits with String.valueOf and place it unquoted into a MessageFormat template. Update
 * and insert splice caller-supplied fragments in unchanged. The nested fields class maps each bean
 * property to its column for building those fragments.
 */
package com.mirifen.entity;

import java.text.MessageFormat;

public class t_mall_customer_answer implements java.io.Serializable {
	public static String allFields = "CUSTOMER_ANSWER_ID,CUSTOMER_ID,QUESTION_ID,SEQUENCE,ANSWER_ID,CREATE_TIME,IS_SEND_CASHTICKET";
	public static String primaryKey = "CUSTOMER_ANSWER_ID";
	public static String tableName = "t_mall_customer_answer";
	
	/**
	 * The id is not quoted, so it is compared as a number; an id of 42 gives where
	 * CUSTOMER_ANSWER_ID=42.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_answer where CUSTOMER_ANSWER_ID={0}";
	private static String sql = "select * from t_mall_customer_answer where CUSTOMER_ANSWER_ID={0}";
	private static String updateSql = "update t_mall_customer_answer set {1} where CUSTOMER_ANSWER_ID={0}";
	private static String deleteSql = "delete from t_mall_customer_answer where CUSTOMER_ANSWER_ID={0}";
	private static String instertSql = "insert into t_mall_customer_answer ({0}) values({1});";
	
	public static String queryByIdentity(Integer CUSTOMER_ANSWER_ID) {
		// String.valueOf avoids MessageFormat's locale grouping of numbers, which would turn 1000
		// into 1,000; a null id yields the text null.
		return MessageFormat.format(sql, String.valueOf(CUSTOMER_ANSWER_ID));
	}
	
	public static String existsByIdentity(Integer CUSTOMER_ANSWER_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(CUSTOMER_ANSWER_ID));
	}
	
	public static String deleteByIdentity(Integer CUSTOMER_ANSWER_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(CUSTOMER_ANSWER_ID));
	}
	
	public static String updateByIdentity(Integer CUSTOMER_ANSWER_ID,String updateParam) {
		// updateParam becomes the set clause verbatim, for example IS_SEND_CASHTICKET=1 with id 42
		// gives update t_mall_customer_answer set IS_SEND_CASHTICKET=1 where
		// CUSTOMER_ANSWER_ID=42.
		return MessageFormat.format(updateSql, String.valueOf(CUSTOMER_ANSWER_ID),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values) {
		return MessageFormat.format(instertSql,fileds,values);
	}
	//CUSTOMER_ANSWER_ID
	private Integer customerAnswerId;
	public Integer getCustomerAnswerId(){
		return this.customerAnswerId;
	}
	public void setCustomerAnswerId(Integer customerAnswerId){
		this.customerAnswerId=customerAnswerId;
	}
	//CUSTOMER_ID
	private String customerId ="" ;
	public String getCustomerId(){
		return this.customerId;
	}
	public void setCustomerId(String customerId){
		this.customerId=customerId;
	}
	//QUESTION_ID
	private String questionId ="" ;
	/**
	 * QUESTION_ID and ANSWER_ID are held as strings while the row id and SEQUENCE are Integers;
	 * the string getters return "" until set.
	 */
	public String getQuestionId(){
		return this.questionId;
	}
	public void setQuestionId(String questionId){
		this.questionId=questionId;
	}
	//SEQUENCE
	private Integer sequence;
	public Integer getSequence(){
		return this.sequence;
	}
	public void setSequence(Integer sequence){
		this.sequence=sequence;
	}
	//ANSWER_ID
	private String answerId ="" ;
	public String getAnswerId(){
		return this.answerId;
	}
	public void setAnswerId(String answerId){
		this.answerId=answerId;
	}
	//CREATE_TIME
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime){
		this.createTime=createTime;
	}
	/* 奖券是否被领取(1已领取 0未领取)*/
	private Integer isSendCashticket;
	/**
	 * Any Integer is accepted; 1 and 0 are the documented states, and null means the value was
	 * never set.
	 */
	public Integer getIsSendCashticket(){
		return this.isSendCashticket;
	}
	public void setIsSendCashticket(Integer isSendCashticket){
		this.isSendCashticket=isSendCashticket;
	}
	/**
	 * Column-name constants keyed by property name, in the same order as allFields.
	 */
	public static class fields{
		public static String customerAnswerId = "CUSTOMER_ANSWER_ID";
		public static String customerId = "CUSTOMER_ID";
		public static String questionId = "QUESTION_ID";
		public static String sequence = "SEQUENCE";
		public static String answerId = "ANSWER_ID";
		public static String createTime = "CREATE_TIME";
		public static String isSendCashticket = "IS_SEND_CASHTICKET";
	}
}
