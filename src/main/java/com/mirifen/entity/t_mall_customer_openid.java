/*
 * Builds SQL statement text for the customer openid table, keyed by the string CUSTOMER_OPEN_ID,
 * and carries one row as a nine-column bean. The four key-based methods escape the key with
 * quoteValue and wrap it in a quoted literal. The insertByIdentity and updateByIdentity methods
 * pass caller text through as given. The fields constants repeat the column names of allFields one
 * by one. Strings default to "", and Integer and Timestamp values default to null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_openid implements Serializable {


	/**
	 * Lists nine columns in the same order as the fields constants, for use as the insert column
	 * list.
	 */
	public static String allFields = "CUSTOMER_OPEN_ID,CUSTOMER_ID,OPEN_ID,UNION_ID,SOURCE,SUBSCRIBE,SUBSCRIBE_TIME,UN_SUBSCRIBE_TIME,CREATE_TIME";
	
	public static String primaryKey = "CUSTOMER_OPEN_ID";

    public static String tableName = "t_mall_customer_openid";
    
    /**
     * ''{0}'' becomes '<key>' after formatting, because MessageFormat reads two quotes as one
     * literal quote.
     */
    private static String sqlExists = "select 1 from t_mall_customer_openid where CUSTOMER_OPEN_ID=''{0}''";
    
    private static String sql = "select * from t_mall_customer_openid where CUSTOMER_OPEN_ID=''{0}''";
    
    private static String updateSql = "update t_mall_customer_openid set {1} where CUSTOMER_OPEN_ID=''{0}''";
    
    private static String deleteSql = "delete from t_mall_customer_openid where CUSTOMER_OPEN_ID=''{0}''";
    
    private static String instertSql = "insert into t_mall_customer_openid ({0}) values({1});";
    
    /**
     * The key goes through quoteValue, so embedded quotes and backslashes are doubled before it is
     * placed in the literal.
     */
    public static String queryByIdentity(java.lang.String CUSTOMER_OPEN_ID){

        return MessageFormat.format(sql,quoteValue(CUSTOMER_OPEN_ID));

    }

    public static String existsByIdentity(java.lang.String CUSTOMER_OPEN_ID){

        return MessageFormat.format(sqlExists,quoteValue(CUSTOMER_OPEN_ID));

    }

    public static String deleteByIdentity(java.lang.String CUSTOMER_OPEN_ID){

        return MessageFormat.format(deleteSql,quoteValue(CUSTOMER_OPEN_ID));

    }

    /**
     * Argument order is key first and SET text second, filling {0} and {1}. The SET text is not
     * escaped.
     */
    public static String updateByIdentity(java.lang.String CUSTOMER_OPEN_ID,String updateParam){

        return MessageFormat.format(updateSql,quoteValue(CUSTOMER_OPEN_ID),updateParam);

    }

    /**
     * Backslashes are doubled first and quotes second; for example, x\'y becomes x\\''y.
     * String.valueOf turns a null key into the text null rather than throwing.
     */
    private static String quoteValue(String value){
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * The values text must match the column list in count and order. The trailing semicolon from
     * the template stays in the result.
     */
    public static String insertByIdentity(String fileds,String values){

        return MessageFormat.format(instertSql,fileds,values);

    }
    
    public static class fields{
    
	 	/**
		CUSTOMER_OPEN_ID
		*/
		public static String customerOpenId = "CUSTOMER_OPEN_ID";
		
		/**
		客户ID
		*/
		public static String customerId = "CUSTOMER_ID";
		
		/**
		微信OPENID
		*/
		public static String openId = "OPEN_ID";
		
		/**
		微信UNIONID
		*/
		public static String unionId = "UNION_ID";
		
		/**
		来源
		*/
		public static String source = "SOURCE";
		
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
		创建时间
		*/
		public static String createTime = "CREATE_TIME";
	}
    
	/**
	CUSTOMER_OPEN_ID
	*/
    private java.lang.String customerOpenId="";
    /**
     * The key field defaults to "", so formatting an unset key yields CUSTOMER_OPEN_ID=''.
     */
    public java.lang.String getCustomerOpenId(){
        return customerOpenId;
    }
    public void setCustomerOpenId(java.lang.String customerOpenId){
         this.customerOpenId = customerOpenId;
    }

	/**
	客户ID
	*/
    private java.lang.String customerId="";
    public java.lang.String getCustomerId(){
        return customerId;
    }
    public void setCustomerId(java.lang.String customerId){
         this.customerId = customerId;
    }

	/**
	微信OPENID
	*/
    private java.lang.String openId="";
    public java.lang.String getOpenId(){
        return openId;
    }
    public void setOpenId(java.lang.String openId){
         this.openId = openId;
    }

	/**
	微信UNIONID
	*/
    private java.lang.String unionId="";
    /**
     * unionId is stored separately from openId, and both start as empty strings.
     */
    public java.lang.String getUnionId(){
        return unionId;
    }
    public void setUnionId(java.lang.String unionId){
         this.unionId = unionId;
    }

	/**
	来源
	*/
    private java.lang.Integer source;
    /**
     * source is a boxed Integer that starts as null, so unboxing it unset throws
     * NullPointerException.
     */
    public java.lang.Integer getSource(){
        return source;
    }
    public void setSource(java.lang.Integer source){
         this.source = source;
    }

	/**
	1:关注 2：取消关注
	*/
    private java.lang.Integer subscribe;
    /**
     * The subscribe flag is boxed and null until set. The field comment gives 1 and 2 as its
     * values.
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
    /**
     * The subscribe and unsubscribe times are separate nullable Timestamps, so either can be
     * absent.
     */
    public java.sql.Timestamp getUnSubscribeTime(){
        return unSubscribeTime;
    }
    public void setUnSubscribeTime(java.sql.Timestamp unSubscribeTime){
         this.unSubscribeTime = unSubscribeTime;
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




}
