/*
 * Maps one row of the SMS whitelist table, keyed by MSISDN, to a serializable bean, and supplies
 * static helpers that build SQL text for that table. Each helper fills a MessageFormat template,
 * so callers get a statement string to run elsewhere rather than a query result. The getters and
 * setters and the nested column-name constants mirror the three columns listed in allFields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Table:短信白名单 - t_sys_sms_whitelist  
 */
public class t_sys_sms_whitelist implements Serializable { 


	
    public static String allFields = "VID,MSISDN,CREATE_TIME";
    
    public static String primaryKey = "MSISDN";
    
    public static String tableName = "t_sys_sms_whitelist";
    
    /**
     * Doubled single quotes are MessageFormat's escape for one literal quote, so {0} ends up
     * wrapped in quotes; for example, key 123 gives where MSISDN='123'.
     */
    private static String sqlExists = "select 1 from t_sys_sms_whitelist where MSISDN=''{0}''";
    private static String sql = "select * from t_sys_sms_whitelist where MSISDN=''{0}''";
    private static String updateSql = "update t_sys_sms_whitelist set {1} where MSISDN=''{0}''";
    private static String deleteSql = "delete from t_sys_sms_whitelist where MSISDN=''{0}''";
    private static String instertSql = "insert into t_sys_sms_whitelist ({0}) values({1});";
    public static String queryByIdentity(String MSISDN)
    {
        return MessageFormat.format(sql, String.valueOf(MSISDN));
    }
	
    public static String existsByIdentity(String MSISDN)
    {
        return MessageFormat.format(sqlExists, String.valueOf(MSISDN));
    }
    
    public static String deleteByIdentity(String MSISDN)
    {
        return MessageFormat.format(deleteSql, String.valueOf(MSISDN));
    }
    
    public static String updateByIdentity(String MSISDN,String updateParam)
    {
        // Argument {0} is the quoted key, while {1} is the SET clause, such as VID='7', and goes
        // in exactly as given.
        return MessageFormat.format(updateSql, String.valueOf(MSISDN),updateParam);
    }
    
    public static String insertByIdentity(String fileds,String values)
    {
        return MessageFormat.format(instertSql, fileds,values);
    }
    
    
	private String vid="";
    public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
    private String msisdn="";
    private java.sql.Timestamp createTime;
    
    

    
    public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String  msisdn) {
		this.msisdn = msisdn;
	}
   
    
	public java.sql.Timestamp getCreateTime() {
        return createTime;
    }
    public void setCreateTime(java.sql.Timestamp createTime) {
        this.createTime = createTime;
    }
        
    /**
     * 字段列表
     */
	
	public static class fields
	{
		    
	    public static String vid = "VID"; 
        
	    public static String msisdn = "MSISDN"; 
        
	    public static String createTime = "CREATE_TIME"; 
	    
     
	}
}
