/*
 * Builds SQL statement text for the online table, whose key is the string CUSTOMER_ID, and carries
 * one row as a three-column bean. The key-based methods pass the key through quoteValue and place
 * it inside a single-quoted SQL literal. The insert and update methods copy their text arguments
 * in unchanged. The methods only return strings; the caller executes them.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_online implements Serializable {


	public static String allFields = "CUSTOMER_ID,OPEN_ID,CREATE_TIME";
	
	public static String primaryKey = "CUSTOMER_ID";

    public static String tableName = "t_mall_customer_online";
    
    /**
     * In a MessageFormat pattern, '' yields one literal quote, so ''{0}'' renders as '<key>'. A
     * lone quote would instead make {0} literal text.
     */
    private static String sqlExists = "select 1 from t_mall_customer_online where CUSTOMER_ID=''{0}''";
    
    private static String sql = "select * from t_mall_customer_online where CUSTOMER_ID=''{0}''";
    
    private static String updateSql = "update t_mall_customer_online set {1} where CUSTOMER_ID=''{0}''";
    
    private static String deleteSql = "delete from t_mall_customer_online where CUSTOMER_ID=''{0}''";
    
    private static String instertSql = "insert into t_mall_customer_online ({0}) values({1});";
    
    public static String queryByIdentity(java.lang.String CUSTOMER_ID){

        return MessageFormat.format(sql,quoteValue(CUSTOMER_ID));

    }

    public static String existsByIdentity(java.lang.String CUSTOMER_ID){

        return MessageFormat.format(sqlExists,quoteValue(CUSTOMER_ID));

    }

    public static String deleteByIdentity(java.lang.String CUSTOMER_ID){

        return MessageFormat.format(deleteSql,quoteValue(CUSTOMER_ID));

    }

    /**
     * The quoted key fills {0}, and updateParam fills {1} exactly as given, so it must carry its
     * own quoting.
     */
    public static String updateByIdentity(java.lang.String CUSTOMER_ID,String updateParam){

        return MessageFormat.format(updateSql,quoteValue(CUSTOMER_ID),updateParam);

    }

    /**
     * Doubles each backslash, then each single quote, so the key can sit inside the quoted
     * literal. For example, a'b\c becomes a''b\\c. A null key becomes the text null, giving
     * CUSTOMER_ID='null'.
     */
    private static String quoteValue(String value){
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    
    public static String insertByIdentity(String fileds,String values){

        return MessageFormat.format(instertSql,fileds,values);

    }
    
    public static class fields{
    
	 	/**
		客户ID
		*/
		public static String customerId = "CUSTOMER_ID";
		
		/**
		open_id
		*/
		public static String openId = "OPEN_ID";
		
		/**
		创建时间
		*/
		public static String createTime = "CREATE_TIME";
	}
    
	/**
	客户ID
	*/
    private java.lang.String customerId="";
    /**
     * customerId starts as "" and createTime as null.
     */
    public java.lang.String getCustomerId(){
        return customerId;
    }
    public void setCustomerId(java.lang.String customerId){
         this.customerId = customerId;
    }

	/**
	open_id
	*/
    private java.lang.String openId="";
    public java.lang.String getOpenId(){
        return openId;
    }
    public void setOpenId(java.lang.String openId){
         this.openId = openId;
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
