/*
 * Maps one SKU row, keyed by TMALL_SKU, to a serializable bean holding a name and creation and
 * deletion timestamps. Static helpers return SQL strings for that table. Each helper formats a
 * MessageFormat template with the key, quoted through the doubled quotes in the pattern, plus any
 * caller-built clause, and leaves execution to the caller.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Table:天猫SKU信息 - t_sys_tmall_sku  
 */
public class t_sys_tmall_sku implements Serializable { 


	
    public static String allFields = "TMALL_SKU,TMALL_SKU_NAME,CREATE_TIME,DELETE_TIME";
    
    public static String primaryKey = "TMALL_SKU";
    
    public static String tableName = "t_sys_tmall_sku";
    
    private static String sqlExists = "select 1 from t_sys_tmall_sku where TMALL_SKU=''{0}''";
    private static String sql = "select * from t_sys_tmall_sku where TMALL_SKU=''{0}''";
    private static String updateSql = "update t_sys_tmall_sku set {1} where TMALL_SKU=''{0}''";
    private static String deleteSql = "delete from t_sys_tmall_sku where TMALL_SKU=''{0}''";
    private static String instertSql = "insert into t_sys_tmall_sku ({0}) values({1});";
    /**
     * Example: queryByIdentity("S1") returns select * from t_sys_tmall_sku where TMALL_SKU='S1';
     * passing null gives TMALL_SKU='null'.
     */
    public static String queryByIdentity(String TMALL_SKU)
    {
        return MessageFormat.format(sql, String.valueOf(TMALL_SKU));
    }
	
    public static String existsByIdentity(String TMALL_SKU)
    {
        return MessageFormat.format(sqlExists, String.valueOf(TMALL_SKU));
    }
    
    public static String deleteByIdentity(String TMALL_SKU)
    {
        return MessageFormat.format(deleteSql, String.valueOf(TMALL_SKU));
    }
    
    /**
     * Only the key is wrapped in quotes; updateParam must be a complete SET clause written by the
     * caller, such as TMALL_SKU_NAME='N'.
     */
    public static String updateByIdentity(String TMALL_SKU,String updateParam)
    {
        return MessageFormat.format(updateSql, String.valueOf(TMALL_SKU),updateParam);
    }
    
    /**
     * The field and value lists are inserted verbatim, so values for text columns need their own
     * quotes.
     */
    public static String insertByIdentity(String fileds,String values)
    {
        return MessageFormat.format(instertSql, fileds,values);
    }
    
    
	private String tmallSku="";
    /**
     * 天猫SKU
     */
    public String getTmallSku() {
		return tmallSku;
	}
	public void setTmallSku(String  tmallSku) {
		this.tmallSku = tmallSku;
	}
    private String tmallSkuName="";
    /**
     * 天猫SKU名称
     */
    public String getTmallSkuName() {
		return tmallSkuName;
	}
	public void setTmallSkuName(String  tmallSkuName) {
		this.tmallSkuName = tmallSkuName;
	}
    private java.sql.Timestamp createTime;
    /**
     * 创建时间
     */
	public java.sql.Timestamp getCreateTime() {
            return createTime;
        }
    public void setCreateTime(java.sql.Timestamp createTime) {
            this.createTime = createTime;
        }
    /**
     * Both timestamps start null, while the two text properties start as empty strings.
     */
    private java.sql.Timestamp deleteTime;
    /**
     * 删除时间
     */
	public java.sql.Timestamp getDeleteTime() {
            return deleteTime;
        }
    public void setDeleteTime(java.sql.Timestamp deleteTime) {
            this.deleteTime = deleteTime;
        }
        
    /**
     * 字段列表
     */
	public static class fields
	{
	    
	    public static String tmallSku = "TMALL_SKU"; 
         
	    public static String tmallSkuName = "TMALL_SKU_NAME"; 
    
	    public static String createTime = "CREATE_TIME"; 
    
	    public static String deleteTime = "DELETE_TIME"; 

	}
}
