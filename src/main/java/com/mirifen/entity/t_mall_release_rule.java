/*
 * Holds one row of t_mall_release_rule as a serializable bean and builds SQL text for that table.
 * The Integer key is rendered as bare digits into MessageFormat templates, while update and insert
 * builders splice in fragments written by the caller.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 商城-发布规则表
 */
public class t_mall_release_rule implements Serializable 
{
	public static String allFields = "RELEASE_RULE_ID,RULE_NAME,EXTEND";
	public static String primaryKey = "RELEASE_RULE_ID";
	public static String tableName = "t_mall_release_rule";
	
 	/**
 	 * Without quotes around {0}, id 3 renders as RELEASE_RULE_ID=3.
 	 */
 	private static String sqlExists = "select 1 from t_mall_release_rule where RELEASE_RULE_ID={0}"; 
 	private static String sql = "select * from t_mall_release_rule where RELEASE_RULE_ID={0}"; 
	private static String updateSql = "update t_mall_release_rule set {1} where RELEASE_RULE_ID={0}";
    private static String deleteSql = "delete from t_mall_release_rule where RELEASE_RULE_ID={0}";
 	private static String instertSql = "insert into t_mall_release_rule ({0}) values({1});";
	
 	public static String queryByIdentity(Integer RELEASE_RULE_ID)
    {
    	// String.valueOf keeps large ids free of grouping separators, for example 1234 rather than
    	// 1,234; null becomes the text null.
    	return MessageFormat.format(sql, String.valueOf(RELEASE_RULE_ID));
    }
    public static String existsByIdentity(Integer RELEASE_RULE_ID)
    {
    	return MessageFormat.format(sqlExists, String.valueOf(RELEASE_RULE_ID));
    }
    public static String deleteByIdentity(Integer RELEASE_RULE_ID)
    {
    	return MessageFormat.format(deleteSql, String.valueOf(RELEASE_RULE_ID));
    }
	public static String updateByIdentity(Integer RELEASE_RULE_ID, String updateParam)
    {
    	// updateParam is inserted as given, so any quoting of RULE_NAME or EXTEND values belongs
    	// to the caller.
    	return MessageFormat.format(updateSql, String.valueOf(RELEASE_RULE_ID),updateParam);
    }
	public static String insertByIdentity(String fileds, String values)
    {
    	// Column and value lists must line up one to one; the template adds the closing semicolon.
    	return MessageFormat.format(instertSql, fileds, values);
    }
 	
 	private Integer releaseRuleId;
 	/**
	 * 主键ID
	 */
 	public Integer getReleaseRuleId() {
		return releaseRuleId;
	}
 	/**
	 * 主键ID
	 */
	public void setReleaseRuleId(Integer releaseRuleId) {
		this.releaseRuleId = releaseRuleId;
	}
	
 	private String ruleName = "";
 	/**
	 * 规则名称
	 */
 	public String getRuleName() {
		return ruleName;
	}
 	/**
	 * 规则名称
	 */
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
	
 	/**
 	 * Defaults to an empty string, so a bean built without setExtend returns "".
 	 */
 	private String extend = "";
 	/**
	 * 额外规则
	 */
 	public String getExtend() {
		return extend;
	}
 	/**
	 * 额外规则
	 */
	public void setExtend(String extend) {
		this.extend = extend;
	}
	
 	public static class fields{
 		public static String releaseRuleId = "RELEASE_RULE_ID";
 		public static String ruleName = "RULE_NAME";
 		public static String extend = "EXTEND";
 	} 
 }
