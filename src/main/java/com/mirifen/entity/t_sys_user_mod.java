/*
 * Links a user to a module, with a module level and a parent module id, and builds SQL text for
 * t_sys_user_mod keyed on MOD_ID. As in the other string-keyed tables, doubled apostrophes in the
 * patterns print as quotes around the key. Here the four identity builders also escape the key
 * before inserting it, doubling backslashes and then single quotes. The nested fields class gives
 * the column names.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 用户个人模块 
 */
public class t_sys_user_mod implements Serializable{

	/**
	 * The key is MOD_ID alone, so the identity builders match every row with that module id,
	 * whatever its USER_ID.
	 */
	public static String allFields = "USER_ID,MOD_ID,MOD_LEVEL,F_ID";
	public static String primaryKey = "MOD_ID";//主键字段
	public static String tableName = "t_sys_user_mod";//数据表名
									           
	private static String sqlExists = "select 1 from t_sys_user_mod where MOD_ID=''{0}''";
	private static String sql = "select * from t_sys_user_mod where MOD_ID=''{0}''";
    private static String updateSql = "update t_sys_user_mod set {1} where MOD_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_user_mod where MOD_ID=''{0}''";
    private static String instertSql = "insert into t_sys_user_mod ({0}) values({1});";
    
    public static String queryByIdentity(String  MOD_ID)
    {   
        // For example, the id a'b\c becomes a''b\\c, giving where MOD_ID='a''b\\c'; a null id
        // becomes 'null'.
        return MessageFormat.format(sql ,String.valueOf( MOD_ID ).replace("\\", "\\\\").replace("'", "''"));
    }
    
    public static String existsByIdentity(String  MOD_ID)
    {   
        return MessageFormat.format(sqlExists ,String.valueOf( MOD_ID ).replace("\\", "\\\\").replace("'", "''"));
    }
    
    public static String deleteByIdentity(String  MOD_ID)
    {   
        return MessageFormat.format(deleteSql ,String.valueOf( MOD_ID ).replace("\\", "\\\\").replace("'", "''"));
    }
    
    public static String updateByIdentity(String  MOD_ID, String updateParam)
    {                       
        // Only the id is escaped; updateParam is inserted exactly as given.
        return MessageFormat.format(updateSql ,String.valueOf( MOD_ID ).replace("\\", "\\\\").replace("'", "''"), updateParam);
    }   
           
    public static String insertByIdentity(String fileds , String values)
    {   
        // Neither the column list nor the values are escaped here, so the values must already be
        // SQL literals.
        return MessageFormat.format(instertSql, fileds,values);
    }

    
    /**
     * 用户ID
     */
    private String userId = "";
    
    /**
     * 用户ID
     */
    public String getUserId()
    {
        return this.userId;
    }
    
    /**
     * 用户ID
     */
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    /**
     * 模块ID
     */
    private String modId = "";
    
	/**
     * 模块ID
     */
    public String getModId()
    {
        return this.modId;
    }
    
	/**
     * 模块ID
     */
    public void setModId(String modId)
    {
        this.modId = modId;
    }
    
    /**
     * 模块级别
     */
    private Integer modLevel;
    
	/**
     * 模块级别
     */
    public Integer getModLevel()
    {
        return this.modLevel;
    }
    
	/**
     * 模块级别
     */
    public void setModLevel(Integer modLevel)
    {
        // Null until set; no range is enforced.
        this.modLevel = modLevel;
    }
    
    /**
     * 父模块ID
     */
    private String fId = "";
    
	/**
     * 父模块ID
     */
    public String getFId()
    {
        // Parent module id, an empty string by default.
        return this.fId;
    }
    
	/**
     * 父模块ID
     */
    public void setFId(String fId)
    {
        this.fId = fId;
    }
    
    /**
     * Column-name constants matching allFields.
     */
    public static class fields
    {                        
        /**
         * 用户ID
         */
        public static String userId = "USER_ID";
        /**
         * 模块ID
         */
        public static String modId = "MOD_ID";
        /**
         * 模块级别
         */
        public static String modLevel = "MOD_LEVEL";
        /**
         * 父模块ID
         */
        public static String fId = "F_ID";
    }
}
