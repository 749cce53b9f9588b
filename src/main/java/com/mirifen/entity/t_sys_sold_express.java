/*
 * Holds one logistics record for an order as a serializable bean, keyed by WL_ID and linked to an
 * order through SOLD_ID. Static helpers turn a key and optional clauses into SQL text via
 * MessageFormat. The returned strings are not executed here; callers run them and map result
 * columns back through the setters. The nested fields constants spell the same eleven column names
 * as allFields, in the same order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Table:物流信息 - t_sys_sold_express  
 */
public class t_sys_sold_express implements Serializable { 


	
    /**
     * Column order here matches the property order below and the fields constants, so a full
     * insert can pair this list with values given in the same order.
     */
    public static String allFields = "WL_ID,SOLD_ID,CREATE_TIME,SHR,SHR_PHONE,SHR_ADDR,WL_NAME,WL_CODE,WL_TIME,WL_PRICE,PS_TIMES";
    
    public static String primaryKey = "WL_ID";
    
    public static String tableName = "t_sys_sold_express";
    
    /**
     * Two single quotes in a MessageFormat pattern print one quote, so WL_ID 9 renders as where
     * WL_ID='9'.
     */
    private static String sqlExists = "select 1 from t_sys_sold_express where WL_ID=''{0}''";
    private static String sql = "select * from t_sys_sold_express where WL_ID=''{0}''";
    private static String updateSql = "update t_sys_sold_express set {1} where WL_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_sold_express where WL_ID=''{0}''";
    private static String instertSql = "insert into t_sys_sold_express ({0}) values({1});";
    public static String queryByIdentity(String WL_ID)
    {
        return MessageFormat.format(sql, String.valueOf(WL_ID));
    }
	
    public static String existsByIdentity(String WL_ID)
    {
        return MessageFormat.format(sqlExists, String.valueOf(WL_ID));
    }
    
    public static String deleteByIdentity(String WL_ID)
    {
        return MessageFormat.format(deleteSql, String.valueOf(WL_ID));
    }
    
    /**
     * Only the key is quoted and the set clause passes through as given, so (9, WL_CODE='X')
     * yields update t_sys_sold_express set WL_CODE='X' where WL_ID='9'.
     */
    public static String updateByIdentity(String WL_ID,String updateParam)
    {
        return MessageFormat.format(updateSql, String.valueOf(WL_ID),updateParam);
    }
    
    public static String insertByIdentity(String fileds,String values)
    {
        return MessageFormat.format(instertSql, fileds,values);
    }
    
    
	private String wlId="";
    public String getWlId() {
		return wlId;
	}
	public void setWlId(String wlId) {
		this.wlId = wlId;
	}
    /**
     * SOLD_ID never appears in the generated where clauses; these helpers address a row only by
     * WL_ID, so lookups by order must be written outside this class.
     */
    private String soldId="";
    private java.sql.Timestamp createTime;
    
    

    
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
    private String shr="";
    /**
     * 收货人
     */
    public String getShr() {
		return shr;
	}
	public void setShr(String  shr) {
		this.shr = shr;
	}
    private String shrPhone="";
    /**
     * 手机号
     */
    public String getShrPhone() {
		return shrPhone;
	}
	public void setShrPhone(String  shrPhone) {
		this.shrPhone = shrPhone;
	}
    private String shrAddr="";
    /**
     * 收获地址
     */
    public String getShrAddr() {
		return shrAddr;
	}
	public void setShrAddr(String  shrAddr) {
		this.shrAddr = shrAddr;
	}
    private String wlName="";
    /**
     * 物流公司
     */
    public String getWlName() {
		return wlName;
	}
	public void setWlName(String  wlName) {
		this.wlName = wlName;
	}
    private String wlCode="";
    /**
     * 物流单号
     */
    public String getWlCode() {
		return wlCode;
	}
	public void setWlCode(String  wlCode) {
		this.wlCode = wlCode;
	}
    /**
     * The ship time is kept as a String here, whereas createTime is a Timestamp that stays null
     * until set.
     */
    private String wlTime="";
    /**
     * 发货时间
     */
    public String getWlTime() {
		return wlTime;
	}
	public void setWlTime(String  wlTime) {
		this.wlTime = wlTime;
	}
    private String wlPrice="";
    /**
     * 物流费用
     */
    public String getWlPrice() {
		return wlPrice;
	}
	public void setWlPrice(String  wlPrice) {
		this.wlPrice = wlPrice;
	}
    private String psTimes="";
    /**
     * 配送次数
     */
    public String getPsTimes() {
		return psTimes;
	}
	public void setPsTimes(String  psTimes) {
		this.psTimes = psTimes;
	}
        
    /**
     * 字段列表
     */
	public static class fields
	{
	    
	    public static String wlId = "WL_ID"; 
         
	    public static String soldId = "SOLD_ID"; 
    
	    public static String createTime = "CREATE_TIME"; 
         
	    public static String shr = "SHR"; 
         
	    public static String shrPhone = "SHR_PHONE"; 
         
	    public static String shrAddr = "SHR_ADDR"; 
         
	    public static String wlName = "WL_NAME"; 
         
	    public static String wlCode = "WL_CODE"; 
         
	    public static String wlTime = "WL_TIME"; 
         
	    public static String wlPrice = "WL_PRICE"; 
         
	    public static String psTimes = "PS_TIMES"; 

	}
}
