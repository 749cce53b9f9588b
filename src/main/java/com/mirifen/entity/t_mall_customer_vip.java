/*
 * Builds SQL statement text for the customer VIP table and carries one row as a six-column bean.
 * The key ID is a String, so the key-based methods escape it with quoteValue and place it in a
 * single-quoted literal. The insert and update methods take caller text as given. The methods only
 * return strings for the caller to execute.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_vip implements Serializable {


	/**
	 * Six columns, in the same order as the fields constants.
	 */
	public static String allFields = "ID,CUSTOMER_ID,LEVEL,IS_REWARD,CREATE_TIME,UPDATE_TIME";
	
	public static String primaryKey = "ID";

    public static String tableName = "t_mall_customer_vip";
    
    /**
     * The ID is a String here, so the templates quote it with '' pairs, which MessageFormat turns
     * into single quotes.
     */
    private static String sqlExists = "select 1 from t_mall_customer_vip where ID=''{0}''";
    
    private static String sql = "select * from t_mall_customer_vip where ID=''{0}''";
    
    private static String updateSql = "update t_mall_customer_vip set {1} where ID=''{0}''";
    
    private static String deleteSql = "delete from t_mall_customer_vip where ID=''{0}''";
    
    private static String instertSql = "insert into t_mall_customer_vip ({0}) values({1});";
    
    public static String queryByIdentity(java.lang.String ID){

        // An ID of 12 yields "select * from t_mall_customer_vip where ID='12'".
        return MessageFormat.format(sql,quoteValue(ID));

    }

    public static String existsByIdentity(java.lang.String ID){

        return MessageFormat.format(sqlExists,quoteValue(ID));

    }

    public static String deleteByIdentity(java.lang.String ID){

        return MessageFormat.format(deleteSql,quoteValue(ID));

    }

    /**
     * updateParam fills {1} unchanged, e.g. "LEVEL=2,UPDATE_TIME=now()", and the key fills {0}.
     */
    public static String updateByIdentity(java.lang.String ID,String updateParam){

        return MessageFormat.format(updateSql,quoteValue(ID),updateParam);

    }

    /**
     * Doubles backslashes and then single quotes. A null ID turns into the text null.
     */
    private static String quoteValue(String value){
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * The values text must line up with fileds in count and order. The template's semicolon stays
     * in the result.
     */
    public static String insertByIdentity(String fileds,String values){

        return MessageFormat.format(instertSql,fileds,values);

    }
    
    public static class fields{
    
	 	/**
		序号
		*/
		public static String id = "ID";
		
		/**
		用户id
		*/
		public static String customerId = "CUSTOMER_ID";
		
		/**
		0:非会员；1：黑卡；2：金卡；3：钻石；4：推广员
		*/
		public static String level = "LEVEL";
		
		/**
		是否是返利用户
		*/
		public static String isReward = "IS_REWARD";
		
		/**
		创建时间
		*/
		public static String createTime = "CREATE_TIME";
		
		/**
		更新时间
		*/
		public static String updateTime = "UPDATE_TIME";
	}
    
	/**
	序号
	*/
    private java.lang.String id="";
    /**
     * The ID defaults to "", unlike the integer keys of some other tables.
     */
    public java.lang.String getId(){
        return id;
    }
    public void setId(java.lang.String id){
         this.id = id;
    }

	/**
	用户id
	*/
    private java.lang.String customerId="";
    public java.lang.String getCustomerId(){
        return customerId;
    }
    public void setCustomerId(java.lang.String customerId){
         this.customerId = customerId;
    }

	/**
	0:非会员；1：黑卡；2：金卡；3：钻石；4：推广员
	*/
    private java.lang.Integer level;
    /**
     * level is boxed and null until set; the field comment lists values 0 through 4.
     */
    public java.lang.Integer getLevel(){
        return level;
    }
    public void setLevel(java.lang.Integer level){
         this.level = level;
    }

	/**
	是否是返利用户
	*/
    private java.lang.Integer isReward;
    /**
     * isReward is a boxed Integer, null by default, so unboxing it unset throws
     * NullPointerException.
     */
    public java.lang.Integer getIsReward(){
        return isReward;
    }
    public void setIsReward(java.lang.Integer isReward){
         this.isReward = isReward;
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
	更新时间
	*/
    private java.sql.Timestamp updateTime;
    /**
     * updateTime is a separate nullable Timestamp from createTime.
     */
    public java.sql.Timestamp getUpdateTime(){
        return updateTime;
    }
    public void setUpdateTime(java.sql.Timestamp updateTime){
         this.updateTime = updateTime;
    }




}
