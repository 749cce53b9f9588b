/*
 * Builds SQL statement text for the customer safe-question table, keyed by the string
 * CUSTOMER_SAFE_QUESTION_ID, and carries one row as a six-column bean. The key-based methods
 * escape the key through quoteValue and wrap it in a quoted literal using MessageFormat's
 * doubled-quote syntax. The insert and update methods copy caller text in unchanged. The methods
 * return strings and execute nothing.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_safe_question implements Serializable {


	/**
	 * Six columns, in the same order as the fields constants.
	 */
	public static String allFields = "CUSTOMER_SAFE_QUESTION_ID,CUSTOMER_ID,SAFE_QUESTION_ID,SAFE_QUESTION_NAME,ANSWER,CREATE_TIME";
	
	public static String primaryKey = "CUSTOMER_SAFE_QUESTION_ID";

    public static String tableName = "t_mall_customer_safe_question";
    
    /**
     * ''{0}'' renders as '<key>', since two quotes in a MessageFormat pattern produce one literal
     * quote.
     */
    private static String sqlExists = "select 1 from t_mall_customer_safe_question where CUSTOMER_SAFE_QUESTION_ID=''{0}''";
    
    private static String sql = "select * from t_mall_customer_safe_question where CUSTOMER_SAFE_QUESTION_ID=''{0}''";
    
    private static String updateSql = "update t_mall_customer_safe_question set {1} where CUSTOMER_SAFE_QUESTION_ID=''{0}''";
    
    private static String deleteSql = "delete from t_mall_customer_safe_question where CUSTOMER_SAFE_QUESTION_ID=''{0}''";
    
    private static String instertSql = "insert into t_mall_customer_safe_question ({0}) values({1});";
    
    public static String queryByIdentity(java.lang.String CUSTOMER_SAFE_QUESTION_ID){

        // The key is escaped before formatting, so a key like 7'x becomes '7''x' in the WHERE
        // clause.
        return MessageFormat.format(sql,quoteValue(CUSTOMER_SAFE_QUESTION_ID));

    }

    public static String existsByIdentity(java.lang.String CUSTOMER_SAFE_QUESTION_ID){

        return MessageFormat.format(sqlExists,quoteValue(CUSTOMER_SAFE_QUESTION_ID));

    }

    public static String deleteByIdentity(java.lang.String CUSTOMER_SAFE_QUESTION_ID){

        return MessageFormat.format(deleteSql,quoteValue(CUSTOMER_SAFE_QUESTION_ID));

    }

    /**
     * The escaped key fills {0}, and updateParam fills {1} untouched. Any answer text in
     * updateParam needs its own quoting.
     */
    public static String updateByIdentity(java.lang.String CUSTOMER_SAFE_QUESTION_ID,String updateParam){

        return MessageFormat.format(updateSql,quoteValue(CUSTOMER_SAFE_QUESTION_ID),updateParam);

    }

    /**
     * Doubles backslashes, then single quotes. A null key becomes the text null rather than an
     * exception.
     */
    private static String quoteValue(String value){
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * The field and value lists are inserted as given and must match in count and order.
     */
    public static String insertByIdentity(String fileds,String values){

        return MessageFormat.format(instertSql,fileds,values);

    }
    
    public static class fields{
    
	 	/**
		CUSTOMER_SAFE_QUESTION_ID
		*/
		public static String customerSafeQuestionId = "CUSTOMER_SAFE_QUESTION_ID";
		
		/**
		CUSTOMER_ID
		*/
		public static String customerId = "CUSTOMER_ID";
		
		/**
		SAFE_QUESTION_ID
		*/
		public static String safeQuestionId = "SAFE_QUESTION_ID";
		
		/**
		SAFE_QUESTION_NAME
		*/
		public static String safeQuestionName = "SAFE_QUESTION_NAME";
		
		/**
		ANSWER
		*/
		public static String answer = "ANSWER";
		
		/**
		CREATE_TIME
		*/
		public static String createTime = "CREATE_TIME";
	}
    
	/**
	CUSTOMER_SAFE_QUESTION_ID
	*/
    private java.lang.String customerSafeQuestionId="";
    /**
     * The key field defaults to "", which would format as an empty quoted literal.
     */
    public java.lang.String getCustomerSafeQuestionId(){
        return customerSafeQuestionId;
    }
    public void setCustomerSafeQuestionId(java.lang.String customerSafeQuestionId){
         this.customerSafeQuestionId = customerSafeQuestionId;
    }

	/**
	CUSTOMER_ID
	*/
    private java.lang.String customerId="";
    public java.lang.String getCustomerId(){
        return customerId;
    }
    public void setCustomerId(java.lang.String customerId){
         this.customerId = customerId;
    }

	/**
	SAFE_QUESTION_ID
	*/
    private java.lang.Integer safeQuestionId;
    /**
     * safeQuestionId is a boxed Integer and null until set, while the row key is a String.
     */
    public java.lang.Integer getSafeQuestionId(){
        return safeQuestionId;
    }
    public void setSafeQuestionId(java.lang.Integer safeQuestionId){
         this.safeQuestionId = safeQuestionId;
    }

	/**
	SAFE_QUESTION_NAME
	*/
    private java.lang.String safeQuestionName="";
    public java.lang.String getSafeQuestionName(){
        return safeQuestionName;
    }
    public void setSafeQuestionName(java.lang.String safeQuestionName){
         this.safeQuestionName = safeQuestionName;
    }

	/**
	ANSWER
	*/
    private java.lang.String answer="";
    /**
     * The answer is held as plain text and defaults to "".
     */
    public java.lang.String getAnswer(){
        return answer;
    }
    public void setAnswer(java.lang.String answer){
         this.answer = answer;
    }

	/**
	CREATE_TIME
	*/
    private java.sql.Timestamp createTime;
    public java.sql.Timestamp getCreateTime(){
        return createTime;
    }
    public void setCreateTime(java.sql.Timestamp createTime){
         this.createTime = createTime;
    }




}
