/*
 * Models one product line of a sales order as a serializable bean, keyed by SOLD_PRODUCT_ID and
 * tied to its order through SOLD_ID. Static helpers produce SQL strings for that table. Each
 * helper substitutes a key, and for update and insert a caller-built clause, into a MessageFormat
 * template and returns the text for another layer to execute. The property order, allFields and
 * the nested fields constants all list the same ten columns.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Table:销售商品 - t_sys_sold_product  
 */
public class t_sys_sold_product implements Serializable { 


	
    public static String allFields = "SOLD_PRODUCT_ID,SOLD_ID,CREATE_TIME,DELETE_TIME,PRO_ID,PRO_NAME,PRO_COUNT,PRO_SINGLE_PRICE,PRO_ALL_PRICE,MEMO";
    
    public static String primaryKey = "SOLD_PRODUCT_ID";
    
    public static String tableName = "t_sys_sold_product";
    
    /**
     * Doubled quotes around {0} become single quotes in the output, so the key is always rendered
     * as a quoted literal, e.g. where SOLD_PRODUCT_ID='5'.
     */
    private static String sqlExists = "select 1 from t_sys_sold_product where SOLD_PRODUCT_ID=''{0}''";
    private static String sql = "select * from t_sys_sold_product where SOLD_PRODUCT_ID=''{0}''";
    private static String updateSql = "update t_sys_sold_product set {1} where SOLD_PRODUCT_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_sold_product where SOLD_PRODUCT_ID=''{0}''";
    private static String instertSql = "insert into t_sys_sold_product ({0}) values({1});";
    /**
     * String.valueOf keeps the argument a String, which MessageFormat inserts unchanged; a numeric
     * argument would instead be locale-formatted, e.g. 1234 as 1,234.
     */
    public static String queryByIdentity(String SOLD_PRODUCT_ID)
    {
        return MessageFormat.format(sql, String.valueOf(SOLD_PRODUCT_ID));
    }
	
    public static String existsByIdentity(String SOLD_PRODUCT_ID)
    {
        return MessageFormat.format(sqlExists, String.valueOf(SOLD_PRODUCT_ID));
    }
    
    public static String deleteByIdentity(String SOLD_PRODUCT_ID)
    {
        return MessageFormat.format(deleteSql, String.valueOf(SOLD_PRODUCT_ID));
    }
    
    public static String updateByIdentity(String SOLD_PRODUCT_ID,String updateParam)
    {
        return MessageFormat.format(updateSql, String.valueOf(SOLD_PRODUCT_ID),updateParam);
    }
    
    /**
     * The column list and the values list go into the parentheses untouched, so (PRO_ID,PRO_COUNT
     * and '3',2) yields insert into t_sys_sold_product (PRO_ID,PRO_COUNT) values('3',2);
     */
    public static String insertByIdentity(String fileds,String values)
    {
        return MessageFormat.format(instertSql, fileds,values);
    }
    
    
	private String soldProductId="";
    public String getSoldProductId() {
		return soldProductId;
	}
	public void setSoldProductId(String soldProductId) {
		this.soldProductId = soldProductId;
	}
    private String soldId="";
    private java.sql.Timestamp createTime;
    
    private java.sql.Timestamp deleteTime;
    
    

    
    public String getSoldId() {
		return soldId;
	}
	public void setSoldId(String  soldId) {
		this.soldId = soldId;
	}
    
	public java.sql.Timestamp getCreateTime() {
        return createTime;
    }
    public void setCreateTime(java.sql.Timestamp createTime) {
        this.createTime = createTime;
    }
	public java.sql.Timestamp getDeleteTime() {
        return deleteTime;
    }
    public void setDeleteTime(java.sql.Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }
    private String proId="";
    /**
     * ID
     */
    public String getProId() {
		return proId;
	}
	public void setProId(String  proId) {
		this.proId = proId;
	}
    private String proName="";
    /**
     * 名称
     */
    public String getProName() {
		return proName;
	}
	public void setProName(String  proName) {
		this.proName = proName;
	}
    /**
     * The count is an Integer that starts null, while the price fields beside it are text that
     * start empty.
     */
    private Integer proCount;
    /**
     * 次数
     */
    public Integer getProCount() {
		return proCount;
	}
	public void setProCount(Integer  proCount) {
		this.proCount = proCount;
	}
    private String proSinglePrice="";
    /**
     * 单件金额
     */
    public String getProSinglePrice() {
		return proSinglePrice;
	}
	public void setProSinglePrice(String  proSinglePrice) {
		this.proSinglePrice = proSinglePrice;
	}
    /**
     * Stored as given; nothing in this class derives it from proSinglePrice and proCount.
     */
    private String proAllPrice="";
    /**
     * 总金额
     */
    public String getProAllPrice() {
		return proAllPrice;
	}
	public void setProAllPrice(String  proAllPrice) {
		this.proAllPrice = proAllPrice;
	}
    private String memo="";
    /**
     * 备注
     */
    public String getMemo() {
		return memo;
	}
	public void setMemo(String  memo) {
		this.memo = memo;
	}
        
    /**
     * 字段列表
     */
	public static class fields
	{
	    
	    /**
	     * These constants mirror allFields entry for entry, for naming columns in update or insert
	     * clauses.
	     */
	    public static String soldProductId = "SOLD_PRODUCT_ID"; 
         
	    public static String soldId = "SOLD_ID"; 
    
	    public static String createTime = "CREATE_TIME"; 
    
	    public static String deleteTime = "DELETE_TIME"; 
         
	    public static String proId = "PRO_ID"; 
         
	    public static String proName = "PRO_NAME"; 
         
	    public static String proCount = "PRO_COUNT"; 
         
	    public static String proSinglePrice = "PRO_SINGLE_PRICE"; 
         
	    public static String proAllPrice = "PRO_ALL_PRICE"; 
         
	    public static String memo = "MEMO"; 

	}
}
