/*
 * Holds one row of t_mall_release_config_class as a serializable bean with an Integer key, and
 * builds SQL statement text for that table. The static builders fill MessageFormat templates with
 * the key or with caller-supplied SQL fragments and only return strings; nothing here runs a
 * query. allFields, primaryKey and the nested fields class give the column names to callers that
 * assemble their own statements.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 商城-配置项分类表
 */
public class t_mall_release_config_class implements Serializable 
{
	public static String allFields = "RELEASE_CONFIG_CLASS_ID,CLASS_NAME,RELEASE_RULE_ID,STATE";
	public static String primaryKey = "RELEASE_CONFIG_CLASS_ID";
	public static String tableName = "t_mall_release_config_class";
	
 	/**
 	 * The key is placed without quotes, so these templates expect a numeric value; a null key
 	 * renders as "RELEASE_CONFIG_CLASS_ID=null".
 	 */
 	private static String sqlExists = "select 1 from t_mall_release_config_class where RELEASE_CONFIG_CLASS_ID={0}"; 
 	private static String sql = "select * from t_mall_release_config_class where RELEASE_CONFIG_CLASS_ID={0}"; 
	private static String updateSql = "update t_mall_release_config_class set {1} where RELEASE_CONFIG_CLASS_ID={0}";
    private static String deleteSql = "delete from t_mall_release_config_class where RELEASE_CONFIG_CLASS_ID={0}";
 	private static String instertSql = "insert into t_mall_release_config_class ({0}) values({1});";
	
 	public static String queryByIdentity(Integer RELEASE_CONFIG_CLASS_ID)
    {
    	// String.valueOf turns the Integer into plain digits first, so 1234 stays "1234"; passed
    	// as a number, MessageFormat would apply locale grouping and write "1,234".
    	return MessageFormat.format(sql, String.valueOf(RELEASE_CONFIG_CLASS_ID));
    }
    public static String existsByIdentity(Integer RELEASE_CONFIG_CLASS_ID)
    {
    	return MessageFormat.format(sqlExists, String.valueOf(RELEASE_CONFIG_CLASS_ID));
    }
    public static String deleteByIdentity(Integer RELEASE_CONFIG_CLASS_ID)
    {
    	return MessageFormat.format(deleteSql, String.valueOf(RELEASE_CONFIG_CLASS_ID));
    }
	public static String updateByIdentity(Integer RELEASE_CONFIG_CLASS_ID, String updateParam)
    {
    	// updateParam fills {1} verbatim, so it must already be a complete SET list such as
    	// "CLASS_NAME='a',STATE=1".
    	return MessageFormat.format(updateSql, String.valueOf(RELEASE_CONFIG_CLASS_ID),updateParam);
    }
	public static String insertByIdentity(String fileds, String values)
    {
    	// Both arguments go in unchanged, fileds as the column list and values as the matching
    	// value list in the same order; the template adds a trailing semicolon.
    	return MessageFormat.format(instertSql, fileds, values);
    }
 	
 	private Integer releaseConfigClassId;
 	/**
	 * 主键ID
	 */
 	public Integer getReleaseConfigClassId() {
		return releaseConfigClassId;
	}
 	/**
	 * 主键ID
	 */
	public void setReleaseConfigClassId(Integer releaseConfigClassId) {
		this.releaseConfigClassId = releaseConfigClassId;
	}
	
 	private String className = "";
 	/**
	 * 分类名称
	 */
 	public String getClassName() {
		return className;
	}
 	/**
	 * 分类名称
	 */
	public void setClassName(String className) {
		this.className = className;
	}
	
 	private Integer releaseRuleId;
 	/**
	 * 发布规则ID
	 */
 	public Integer getReleaseRuleId() {
		return releaseRuleId;
	}
 	/**
	 * 发布规则ID
	 */
	public void setReleaseRuleId(Integer releaseRuleId) {
		this.releaseRuleId = releaseRuleId;
	}
	
 	private Integer state;
 	/**
	 * 状态
	 */
 	public Integer getState() {
		return state;
	}
 	/**
	 * 状态
	 */
	public void setState(Integer state) {
		this.state = state;
	}
	
 	/**
 	 * Column-name constants, one per property, matching the entries of allFields.
 	 */
 	public static class fields{
 		public static String releaseConfigClassId = "RELEASE_CONFIG_CLASS_ID";
 		public static String className = "CLASS_NAME";
 		public static String releaseRuleId = "RELEASE_RULE_ID";
 		public static String state = "STATE";
 	} 
 }
