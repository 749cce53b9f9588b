/*
 * Holds one row of t_mall_release_customer as a serializable bean and builds SQL text for it. The
 * key is an Integer and is written into the templates unquoted, while the remaining columns are
 * strings that default to empty. Callers combine the static builders with allFields, primaryKey
 * and the fields constants to produce statements for execution elsewhere.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 商城-客户发布规则
 */
public class t_mall_release_customer implements Serializable 
{
	public static String allFields = "RELEASE_CUSTOMER_ID,CUSTOMER_ID,RELEASE_CONFIG_ID,RELEASE_SYSTEM_ID";
	public static String primaryKey = "RELEASE_CUSTOMER_ID";
	public static String tableName = "t_mall_release_customer";
	
 	/**
 	 * No quotes surround {0}, so the rendered condition compares against a bare number, for
 	 * example RELEASE_CUSTOMER_ID=7.
 	 */
 	private static String sqlExists = "select 1 from t_mall_release_customer where RELEASE_CUSTOMER_ID={0}"; 
 	private static String sql = "select * from t_mall_release_customer where RELEASE_CUSTOMER_ID={0}"; 
	private static String updateSql = "update t_mall_release_customer set {1} where RELEASE_CUSTOMER_ID={0}";
    private static String deleteSql = "delete from t_mall_release_customer where RELEASE_CUSTOMER_ID={0}";
 	private static String instertSql = "insert into t_mall_release_customer ({0}) values({1});";
	
 	public static String queryByIdentity(Integer RELEASE_CUSTOMER_ID)
    {
    	// Converting to a String avoids MessageFormat's number formatting, which would write 1000
    	// as "1,000"; a null id produces the text "null".
    	return MessageFormat.format(sql, String.valueOf(RELEASE_CUSTOMER_ID));
    }
    public static String existsByIdentity(Integer RELEASE_CUSTOMER_ID)
    {
    	return MessageFormat.format(sqlExists, String.valueOf(RELEASE_CUSTOMER_ID));
    }
    public static String deleteByIdentity(Integer RELEASE_CUSTOMER_ID)
    {
    	return MessageFormat.format(deleteSql, String.valueOf(RELEASE_CUSTOMER_ID));
    }
	public static String updateByIdentity(Integer RELEASE_CUSTOMER_ID, String updateParam)
    {
    	// The SET clause in updateParam is inserted verbatim after the key has filled {0}.
    	return MessageFormat.format(updateSql, String.valueOf(RELEASE_CUSTOMER_ID),updateParam);
    }
	public static String insertByIdentity(String fileds, String values)
    {
    	// Column and value lists are inserted unchanged and must match in count and order.
    	return MessageFormat.format(instertSql, fileds, values);
    }
 	
 	private Integer releaseCustomerId;
 	/**
	 * 主键ID
	 */
 	public Integer getReleaseCustomerId() {
		return releaseCustomerId;
	}
 	/**
	 * 主键ID
	 */
	public void setReleaseCustomerId(Integer releaseCustomerId) {
		this.releaseCustomerId = releaseCustomerId;
	}
	
 	/**
 	 * Stored as a String even though the key of this table is an Integer.
 	 */
 	private String customerId = "";
 	/**
	 * 额外分类，如商城客户ID
	 */
 	public String getCustomerId() {
		return customerId;
	}
 	/**
	 * 额外分类，如商城客户ID
	 */
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
 	private String releaseConfigId = "";
 	/**
	 * 配置项ID
	 */
 	public String getReleaseConfigId() {
		return releaseConfigId;
	}
 	/**
	 * 配置项ID
	 */
	public void setReleaseConfigId(String releaseConfigId) {
		this.releaseConfigId = releaseConfigId;
	}
	
 	private String releaseSystemId = "";
 	/**
	 * 所属系统
	 */
 	public String getReleaseSystemId() {
		return releaseSystemId;
	}
 	/**
	 * 所属系统
	 */
	public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
	}
	
 	public static class fields{
 		public static String releaseCustomerId = "RELEASE_CUSTOMER_ID";
 		public static String customerId = "CUSTOMER_ID";
 		public static String releaseConfigId = "RELEASE_CONFIG_ID";
 		public static String releaseSystemId = "RELEASE_SYSTEM_ID";
 	} 
 }
