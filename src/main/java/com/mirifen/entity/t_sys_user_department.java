/*
 * Represents a department row with its name and its creation and deletion times, and builds SQL
 * text for t_sys_user_department keyed on the integer DEPARTMENT_ID. The patterns leave {0}
 * unquoted, so the key is written as a number. For example, existsByIdentity(3) gives select 1
 * from t_sys_user_department where DEPARTMENT_ID=3. The nested fields class gives the column names
 * that callers use to build the set clause and the insert column list.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 部门表 
 */
public class t_sys_user_department implements Serializable{
                              
	public static String allFields = "DEPARTMENT_ID,DEPARTMENT_NAME,CREATE_TIME,DELETE_TIME";
	public static String primaryKey = "DEPARTMENT_ID";//主键字段
	public static String tableName = "t_sys_user_department";//数据表名
									           
	/**
	 * Unquoted {0}, because the key is numeric.
	 */
	private static String sqlExists = "select 1 from t_sys_user_department where DEPARTMENT_ID={0}";
	private static String sql = "select * from t_sys_user_department where DEPARTMENT_ID={0}";
    private static String updateSql = "update t_sys_user_department set {1} where DEPARTMENT_ID={0}";
    private static String deleteSql = "delete from t_sys_user_department where DEPARTMENT_ID={0}";
    private static String instertSql = "insert into t_sys_user_department ({0}) values({1});";
    
    public static String queryByIdentity(Integer  DEPARTMENT_ID)
    {   
        // Passing the id as a String keeps MessageFormat from applying locale digit grouping, so
        // 12345 stays 12345 rather than becoming 12,345; a null id yields DEPARTMENT_ID=null.
        return MessageFormat.format(sql ,String.valueOf( DEPARTMENT_ID ));
    }
    
    public static String existsByIdentity(Integer  DEPARTMENT_ID)
    {   
        return MessageFormat.format(sqlExists ,String.valueOf( DEPARTMENT_ID ));
    }
    
    public static String deleteByIdentity(Integer  DEPARTMENT_ID)
    {   
        // Removes the row itself; the deleteTime column is not involved here.
        return MessageFormat.format(deleteSql ,String.valueOf( DEPARTMENT_ID ));
    }
    
    public static String updateByIdentity(Integer  DEPARTMENT_ID, String updateParam)
    {                       
        // The id fills {0} and updateParam fills {1} unchanged, and the pattern writes the set
        // clause before the where clause.
        return MessageFormat.format(updateSql ,String.valueOf( DEPARTMENT_ID ), updateParam);
    }   
           
    public static String insertByIdentity(String fileds , String values)
    {   
        // Both parts are used as given; the values text must match the column list in count and
        // order.
        return MessageFormat.format(instertSql, fileds,values);
    }

    
    /**
     * 部门ID
     */
    private Integer departmentId;
    
    /**
     * 部门ID
     */
    public Integer getDepartmentId()
    {
        return this.departmentId;
    }
    
    /**
     * 部门ID
     */
    public void setDepartmentId(Integer departmentId)
    {
        // The Integer key is null until set, so building SQL from a fresh object gives
        // DEPARTMENT_ID=null.
        this.departmentId = departmentId;
    }
    
    /**
     * 部门名称
     */
    private String departmentName = "";
    
	/**
     * 部门名称
     */
    public String getDepartmentName()
    {
        return this.departmentName;
    }
    
	/**
     * 部门名称
     */
    public void setDepartmentName(String departmentName)
    {
        this.departmentName = departmentName;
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
     * 删除时间
     */
    private Timestamp deleteTime;
    
	/**
     * 删除时间
     */
    public Timestamp getDeleteTime()
    {
        // Null until set, as is createTime.
        return this.deleteTime;
    }
    
	/**
     * 删除时间
     */
    public void setDeleteTime(Timestamp deleteTime)
    {
        this.deleteTime = deleteTime;
    }
    
    /**
     * Column-name constants matching allFields.
     */
    public static class fields
    {                        
        /**
         * 部门ID
         */
        public static String departmentId = "DEPARTMENT_ID";
        /**
         * 部门名称
         */
        public static String departmentName = "DEPARTMENT_NAME";
        /**
         * 创建时间
         */
        public static String createTime = "CREATE_TIME";
        /**
         * 删除时间
         */
        public static String deleteTime = "DELETE_TIME";
    }
}
