/*
 * Maps one row of the table that links a Tmall SKU to an internal product id and a piece count,
 * and builds SQL text for that table keyed on PRO_ID. Each static builder fills a fixed
 * MessageFormat pattern in which the doubled apostrophes print as single quotes, so the key
 * becomes a quoted string literal. For example, queryByIdentity("P01") gives select * from
 * t_sys_tmall_sku_pro where PRO_ID='P01'. The instance fields carry the column values, and the
 * nested fields class supplies column names for callers that assemble update and insert text.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 天猫SKU与内部商品对照 
 */
public class t_sys_tmall_sku_pro implements Serializable{
                              
	/**
	 * Column names in table order, the same three names the nested fields class holds one by one.
	 */
	public static String allFields = "TMALL_SKU,PRO_ID,PRO_COUNT";
	public static String primaryKey = "PRO_ID";//主键字段
	public static String tableName = "t_sys_tmall_sku_pro";//数据表名
									           
	private static String sqlExists = "select 1 from t_sys_tmall_sku_pro where PRO_ID=''{0}''";
	private static String sql = "select * from t_sys_tmall_sku_pro where PRO_ID=''{0}''";
    private static String updateSql = "update t_sys_tmall_sku_pro set {1} where PRO_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_tmall_sku_pro where PRO_ID=''{0}''";
    private static String instertSql = "insert into t_sys_tmall_sku_pro ({0}) values({1});";
    
    public static String queryByIdentity(String  PRO_ID)
    {   
        // String.valueOf turns a null id into the text null, so the query then looks for
        // PRO_ID='null' instead of throwing.
        return MessageFormat.format(sql ,String.valueOf( PRO_ID ));
    }
    
    public static String existsByIdentity(String  PRO_ID)
    {   
        return MessageFormat.format(sqlExists ,String.valueOf( PRO_ID ));
    }
    
    public static String deleteByIdentity(String  PRO_ID)
    {   
        return MessageFormat.format(deleteSql ,String.valueOf( PRO_ID ));
    }
    
    public static String updateByIdentity(String  PRO_ID, String updateParam)
    {                       
        // updateParam is inserted verbatim after set, with no quoting or escaping. For example,
        // ("P01", "PRO_COUNT=2") gives update t_sys_tmall_sku_pro set PRO_COUNT=2 where
        // PRO_ID='P01'.
        return MessageFormat.format(updateSql ,String.valueOf( PRO_ID ), updateParam);
    }   
           
    public static String insertByIdentity(String fileds , String values)
    {   
        // Both arguments are pasted in as given, so the values text must already be quoted by the
        // caller and must list its values in the order of fileds; the result ends with a
        // semicolon.
        return MessageFormat.format(instertSql, fileds,values);
    }

    
    /**
     * 天猫SKU
     */
    private String tmallSku = "";
    
    /**
     * 天猫SKU
     */
    public String getTmallSku()
    {
        return this.tmallSku;
    }
    
    /**
     * 天猫SKU
     */
    public void setTmallSku(String tmallSku)
    {
        this.tmallSku = tmallSku;
    }
    
    /**
     * 商品ID
     */
    private String proId = "";
    
	/**
     * 商品ID
     */
    public String getProId()
    {
        return this.proId;
    }
    
	/**
     * 商品ID
     */
    public void setProId(String proId)
    {
        this.proId = proId;
    }
    
    /**
     * 件数
     */
    private Integer proCount;
    
	/**
     * 件数
     */
    public Integer getProCount()
    {
        // Null until set, while the String fields here start as empty strings.
        return this.proCount;
    }
    
	/**
     * 件数
     */
    public void setProCount(Integer proCount)
    {
        this.proCount = proCount;
    }
    
    /**
     * Column-name constants, one for each entry of allFields.
     */
    public static class fields
    {                        
        /**
         * 天猫SKU
         */
        public static String tmallSku = "TMALL_SKU";
        /**
         * 商品ID
         */
        public static String proId = "PRO_ID";
        /**
         * 件数
         */
        public static String proCount = "PRO_COUNT";
    }
}
