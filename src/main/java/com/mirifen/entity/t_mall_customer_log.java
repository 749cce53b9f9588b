/*
 * Builds SQL statement text for the customer log table and carries one of its rows as a mutable
 * bean. The four key-based methods fill fixed templates through MessageFormat and put the integer
 * key unquoted into the WHERE clause. Every static method only returns a string and runs nothing,
 * so the caller executes the result. Callers can use allFields and the nested fields constants to
 * assemble the column list for insertByIdentity or the SET text for updateByIdentity. Bean fields
 * of type String start as empty strings, while Integer and Timestamp fields start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_log implements Serializable {


	/**
	 * Comma-separated list of the twelve columns, in the same order as the fields constants below;
	 * it can serve directly as the column list for insertByIdentity.
	 */
	public static String allFields = "CUSTOMER_LOG_ID,CUSTOMER_ID,CREATE_TIME,SUBSCRIBE,SUBSCRIBE_TIME,UN_SUBSCRIBE_TIME,BIND_CODE,NICK_NAME,MOBILE,SOURCE,LOG_TYPE,MESSAGE";
	
	public static String primaryKey = "CUSTOMER_LOG_ID";

    public static String tableName = "t_mall_customer_log";
    
    /**
     * These key templates leave {0} bare because the key is numeric. MessageFormat treats a single
     * quote as an escape character, so a quote added here would change how the pattern is read.
     */
    private static String sqlExists = "select 1 from t_mall_customer_log where CUSTOMER_LOG_ID={0}";
    
    private static String sql = "select * from t_mall_customer_log where CUSTOMER_LOG_ID={0}";
    
    private static String updateSql = "update t_mall_customer_log set {1} where CUSTOMER_LOG_ID={0}";
    
    private static String deleteSql = "delete from t_mall_customer_log where CUSTOMER_LOG_ID={0}";
    
    /**
     * The trailing semicolon is part of the returned insert statement.
     */
    private static String instertSql = "insert into t_mall_customer_log ({0}) values({1});";
    
    public static String queryByIdentity(java.lang.Integer CUSTOMER_LOG_ID){

        // The Integer is turned into a String first so that MessageFormat inserts the digits as
        // plain text. Given the Integer itself, MessageFormat would apply locale number
        // formatting, and 12345 could come out as "12,345". A null key becomes the text null,
        // giving "where CUSTOMER_LOG_ID=null".
        return MessageFormat.format(sql,String.valueOf(CUSTOMER_LOG_ID));

    }

    public static String existsByIdentity(java.lang.Integer CUSTOMER_LOG_ID){

        return MessageFormat.format(sqlExists,String.valueOf(CUSTOMER_LOG_ID));

    }

    public static String deleteByIdentity(java.lang.Integer CUSTOMER_LOG_ID){

        return MessageFormat.format(deleteSql,String.valueOf(CUSTOMER_LOG_ID));

    }

    /**
     * The key fills {0} and updateParam fills {1}, so the argument order is the reverse of their
     * order in the SQL text. updateParam must already be a complete SET list such as
     * MOBILE='1',SOURCE=2 with its own quoting, because MessageFormat inserts string arguments
     * unchanged.
     */
    public static String updateByIdentity(java.lang.Integer CUSTOMER_LOG_ID,String updateParam){

        return MessageFormat.format(updateSql,String.valueOf(CUSTOMER_LOG_ID),updateParam);

    }
    
    /**
     * Both arguments are inserted unchanged. The values text must hold SQL literals in the same
     * count and order as the columns named in fileds, e.g. "CUSTOMER_ID,SOURCE" with "'abc',1".
     */
    public static String insertByIdentity(String fileds,String values){

        return MessageFormat.format(instertSql,fileds,values);

    }
    
    /**
     * Column-name constants; each value matches one entry of allFields, so callers can build field
     * lists and SET clauses without spelling column names by hand.
     */
    public static class fields{
    
	 	/**
		CUSTOMER_LOG_ID
		*/
		public static String customerLogId = "CUSTOMER_LOG_ID";
		
		/**
		客户ID
		*/
		public static String customerId = "CUSTOMER_ID";
		
		/**
		创建时间
		*/
		public static String createTime = "CREATE_TIME";
		
		/**
		1:关注 2：取消关注
		*/
		public static String subscribe = "SUBSCRIBE";
		
		/**
		关注时间
		*/
		public static String subscribeTime = "SUBSCRIBE_TIME";
		
		/**
		取消关注时间
		*/
		public static String unSubscribeTime = "UN_SUBSCRIBE_TIME";
		
		/**
		绑定码
		*/
		public static String bindCode = "BIND_CODE";
		
		/**
		昵称
		*/
		public static String nickName = "NICK_NAME";
		
		/**
		手机号
		*/
		public static String mobile = "MOBILE";
		
		/**
		来源
		*/
		public static String source = "SOURCE";
		
		/**
		日志类型
		*/
		public static String logType = "LOG_TYPE";
		
		/**
		日志保存
		*/
		public static String message = "MESSAGE";
	}
    
	/**
	CUSTOMER_LOG_ID
	*/
    private java.lang.Integer customerLogId;
    /**
     * Returns null until set, not 0, because the field is a boxed Integer with no initializer.
     */
    public java.lang.Integer getCustomerLogId(){
        return customerLogId;
    }
    public void setCustomerLogId(java.lang.Integer customerLogId){
         this.customerLogId = customerLogId;
    }

	/**
	客户ID
	*/
    private java.lang.String customerId="";
    /**
     * String columns default to an empty string, so getters like this one return "" rather than
     * null on a fresh bean.
     */
    public java.lang.String getCustomerId(){
        return customerId;
    }
    public void setCustomerId(java.lang.String customerId){
         this.customerId = customerId;
    }

	/**
	创建时间
	*/
    private java.sql.Timestamp createTime;
    public java.sql.Timestamp getCreateTime(){
        return createTime;
    }
    public void setCreateTime(java.sql.Timestamp createTime){
         this.createTime = createTime;
    }

	/**
	1:关注 2：取消关注
	*/
    private java.lang.Integer subscribe;
    /**
     * The subscribe flag is boxed and defaults to null, so unboxing it before it is set throws
     * NullPointerException.
     */
    public java.lang.Integer getSubscribe(){
        return subscribe;
    }
    public void setSubscribe(java.lang.Integer subscribe){
         this.subscribe = subscribe;
    }

	/**
	关注时间
	*/
    private java.sql.Timestamp subscribeTime;
    public java.sql.Timestamp getSubscribeTime(){
        return subscribeTime;
    }
    public void setSubscribeTime(java.sql.Timestamp subscribeTime){
         this.subscribeTime = subscribeTime;
    }

	/**
	取消关注时间
	*/
    private java.sql.Timestamp unSubscribeTime;
    public java.sql.Timestamp getUnSubscribeTime(){
        return unSubscribeTime;
    }
    public void setUnSubscribeTime(java.sql.Timestamp unSubscribeTime){
         this.unSubscribeTime = unSubscribeTime;
    }

	/**
	绑定码
	*/
    private java.lang.String bindCode="";
    public java.lang.String getBindCode(){
        return bindCode;
    }
    public void setBindCode(java.lang.String bindCode){
         this.bindCode = bindCode;
    }

	/**
	昵称
	*/
    private java.lang.String nickName="";
    public java.lang.String getNickName(){
        return nickName;
    }
    public void setNickName(java.lang.String nickName){
         this.nickName = nickName;
    }

	/**
	手机号
	*/
    private java.lang.String mobile="";
    public java.lang.String getMobile(){
        return mobile;
    }
    public void setMobile(java.lang.String mobile){
         this.mobile = mobile;
    }

	/**
	来源
	*/
    private java.lang.Integer source;
    /**
     * The source value is a boxed Integer that starts as null, unlike the empty-string defaults of
     * the text columns.
     */
    public java.lang.Integer getSource(){
        return source;
    }
    public void setSource(java.lang.Integer source){
         this.source = source;
    }

	/**
	日志类型
	*/
    private java.lang.String logType="";
    public java.lang.String getLogType(){
        return logType;
    }
    public void setLogType(java.lang.String logType){
         this.logType = logType;
    }

	/**
	日志保存
	*/
    private java.lang.String message="";
    public java.lang.String getMessage(){
        return message;
    }
    public void setMessage(java.lang.String message){
         this.message = message;
    }




}
