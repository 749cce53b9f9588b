/*
 * Holds one stored Tmall access token together with its refresh token and its creation and expiry
 * times, and builds SQL text for t_sys_tmall_token keyed on a string ID. The static builders fill
 * MessageFormat patterns in which doubled apostrophes print as single quotes. For example,
 * existsByIdentity("7") gives select 1 from t_sys_tmall_token where ID='7'. No code here compares
 * expireTime with the current time; the class only carries the values that are read and written
 * through its getters and setters.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 天猫上有时效的TokenID 
 */
public class t_sys_tmall_token implements Serializable{
                              
	/**
	 * The five columns in table order; an insert built from this list needs its values in the same
	 * order.
	 */
	public static String allFields = "ID,ACCESS_TOKEN,CREATE_TIME,EXPIRE_TIME,REFRESH_TOKEN";
	public static String primaryKey = "ID";//主键字段
	public static String tableName = "t_sys_tmall_token";//数据表名
									           
	private static String sqlExists = "select 1 from t_sys_tmall_token where ID=''{0}''";
	private static String sql = "select * from t_sys_tmall_token where ID=''{0}''";
    private static String updateSql = "update t_sys_tmall_token set {1} where ID=''{0}''";
    private static String deleteSql = "delete from t_sys_tmall_token where ID=''{0}''";
    private static String instertSql = "insert into t_sys_tmall_token ({0}) values({1});";
    
    public static String queryByIdentity(String  ID)
    {   
        // The ID goes between the quotes exactly as given, and a null ID becomes the text null,
        // giving ID='null'.
        return MessageFormat.format(sql ,String.valueOf( ID ));
    }
    
    public static String existsByIdentity(String  ID)
    {   
        return MessageFormat.format(sqlExists ,String.valueOf( ID ));
    }
    
    public static String deleteByIdentity(String  ID)
    {   
        return MessageFormat.format(deleteSql ,String.valueOf( ID ));
    }
    
    public static String updateByIdentity(String  ID, String updateParam)
    {                       
        // The id fills {0} and the set clause fills {1}; the pattern places {1} first, so the
        // argument order differs from the order in the output text.
        return MessageFormat.format(updateSql ,String.valueOf( ID ), updateParam);
    }   
           
    public static String insertByIdentity(String fileds , String values)
    {   
        // Column list and values are inserted unchanged, and the values must already be in SQL
        // literal form.
        return MessageFormat.format(instertSql, fileds,values);
    }

    
    /**
     * Starts as an empty string rather than null, like every String column here.
     */
    private String id = "";
    
    public String getId()
    {
        return this.id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    /**
     * 令牌
     */
    private String accessToken = "";
    
	/**
     * 令牌
     */
    public String getAccessToken()
    {
        return this.accessToken;
    }
    
	/**
     * 令牌
     */
    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }
    
    /**
     * 创建时间
     */
    private Timestamp createTime;
    
	/**
     * 创建时间
     */
    public Timestamp getCreateTime()
    {
        // Null until set, as is expireTime.
        return this.createTime;
    }
    
	/**
     * 创建时间
     */
    public void setCreateTime(Timestamp createTime)
    {
        this.createTime = createTime;
    }
    
    /**
     * 过期时间
     */
    private Timestamp expireTime;
    
	/**
     * 过期时间
     */
    public Timestamp getExpireTime()
    {
        // Returns whatever was last set, or null if nothing was set; no expiry logic runs here.
        return this.expireTime;
    }
    
	/**
     * 过期时间
     */
    public void setExpireTime(Timestamp expireTime)
    {
        this.expireTime = expireTime;
    }
    
    /**
     * 刷新码
     */
    private String refreshToken = "";
    
	/**
     * 刷新码
     */
    public String getRefreshToken()
    {
        return this.refreshToken;
    }
    
	/**
     * 刷新码
     */
    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }
    
    public static class fields
    {                        
        /**
         * Column name for the primary key that the identity builders filter on.
         */
        public static String id = "ID";
        /**
         * 令牌
         */
        public static String accessToken = "ACCESS_TOKEN";
        /**
         * 创建时间
         */
        public static String createTime = "CREATE_TIME";
        /**
         * 过期时间
         */
        public static String expireTime = "EXPIRE_TIME";
        /**
         * 刷新码
         */
        public static String refreshToken = "REFRESH_TOKEN";
    }
}
