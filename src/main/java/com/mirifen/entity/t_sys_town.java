/*
 * Represents a township row holding its name, the id of its owning area and a 0/1 status, and
 * builds SQL text for t_sys_town keyed on the integer TOWN_ID. Unlike the string-keyed tables, the
 * patterns leave {0} unquoted, so the id appears as a bare number. For example,
 * queryByIdentity(12) gives select * from t_sys_town where TOWN_ID=12. The nested fields class
 * gives the column names that callers use to build update and insert fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 乡镇表 
 */
public class t_sys_town implements Serializable{
                              
	public static String allFields = "TOWN_ID,TOWN_NAME,AREA_ID,STATUS";
	public static String primaryKey = "TOWN_ID";//主键字段
	public static String tableName = "t_sys_town";//数据表名
									           
	/**
	 * No quotes around {0}, because the key is numeric.
	 */
	private static String sqlExists = "select 1 from t_sys_town where TOWN_ID={0}";
	private static String sql = "select * from t_sys_town where TOWN_ID={0}";
    private static String updateSql = "update t_sys_town set {1} where TOWN_ID={0}";
    private static String deleteSql = "delete from t_sys_town where TOWN_ID={0}";
    private static String instertSql = "insert into t_sys_town ({0}) values({1});";
    
    public static String queryByIdentity(Integer  TOWN_ID)
    {   
        // Converting the Integer to a String before formatting matters. Given a Number,
        // MessageFormat applies locale grouping, so 12345 could come out as 12,345 and break the
        // SQL; as a String it stays 12345. A null id gives TOWN_ID=null.
        return MessageFormat.format(sql ,String.valueOf( TOWN_ID ));
    }
    
    public static String existsByIdentity(Integer  TOWN_ID)
    {   
        return MessageFormat.format(sqlExists ,String.valueOf( TOWN_ID ));
    }
    
    public static String deleteByIdentity(Integer  TOWN_ID)
    {   
        return MessageFormat.format(deleteSql ,String.valueOf( TOWN_ID ));
    }
    
    public static String updateByIdentity(Integer  TOWN_ID, String updateParam)
    {                       
        // updateParam is inserted verbatim after set; only the id passes through String.valueOf.
        return MessageFormat.format(updateSql ,String.valueOf( TOWN_ID ), updateParam);
    }   
           
    public static String insertByIdentity(String fileds , String values)
    {   
        // Both parts are inserted unchanged, and the values must already be SQL literals in the
        // order of the column list.
        return MessageFormat.format(instertSql, fileds,values);
    }

    
    /**
     * 乡镇ID
     */
    private Integer townId;
    
    /**
     * 乡镇ID
     */
    public Integer getTownId()
    {
        return this.townId;
    }
    
    /**
     * 乡镇ID
     */
    public void setTownId(Integer townId)
    {
        this.townId = townId;
    }
    
    /**
     * 乡镇名称
     */
    private String townName = "";
    
	/**
     * 乡镇名称
     */
    public String getTownName()
    {
        return this.townName;
    }
    
	/**
     * 乡镇名称
     */
    public void setTownName(String townName)
    {
        this.townName = townName;
    }
    
    /**
     * 行政区ID
     */
    private Integer areaId;
    
	/**
     * 行政区ID
     */
    public Integer getAreaId()
    {
        return this.areaId;
    }
    
	/**
     * 行政区ID
     */
    public void setAreaId(Integer areaId)
    {
        this.areaId = areaId;
    }
    
    /**
     * 0:停用 1:激活
     */
    private Integer status;
    
	/**
     * 0:停用 1:激活
     */
    public Integer getStatus()
    {
        // Null until set; the setter accepts any Integer, not only the documented 0 and 1.
        return this.status;
    }
    
	/**
     * 0:停用 1:激活
     */
    public void setStatus(Integer status)
    {
        this.status = status;
    }
    
    /**
     * Column-name constants matching allFields.
     */
    public static class fields
    {                        
        /**
         * 乡镇ID
         */
        public static String townId = "TOWN_ID";
        /**
         * 乡镇名称
         */
        public static String townName = "TOWN_NAME";
        /**
         * 行政区ID
         */
        public static String areaId = "AREA_ID";
        /**
         * 0:停用 1:激活
         */
        public static String status = "STATUS";
    }
}
