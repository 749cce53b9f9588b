/*
 * Describes one row of t_mall_active_rule, keyed by the integer ACTIVE_RULE_ID. The static
 * builders write that key unquoted into MessageFormat patterns to make select, existence, delete
 * and update statements, and they wrap caller-supplied lists into an insert; each returns SQL text
 * only. Instances hold a rule's values, including an invite quantity range, through getters and
 * setters.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active_rule implements Serializable {

	/**
	 * Six column names, in the same order as the fields class and the properties below.
	 */
	public static String allFields = "ACTIVE_RULE_ID,ACTIVE_NO,CREATE_TIME,BIND_CODE,INVITE_QUANTITY_MIN,INVITE_QUANTITY_MAX";
	public static String primaryKey = "ACTIVE_RULE_ID";
	public static String tableName = "t_mall_active_rule";
	/**
	 * An id of 2 renders select 1 from t_mall_active_rule where ACTIVE_RULE_ID=2, with no quotes
	 * because the key is numeric.
	 */
	private static String sqlExists = "select 1 from t_mall_active_rule where ACTIVE_RULE_ID={0}";
	private static String sql = "select * from t_mall_active_rule where ACTIVE_RULE_ID={0}";
	private static String updateSql = "update t_mall_active_rule set {1} where ACTIVE_RULE_ID={0}";
	private static String deleteSql = "delete from t_mall_active_rule where ACTIVE_RULE_ID={0}";
	private static String instertSql = "insert into t_mall_active_rule ({0}) values({1});";
	
	/**
	 * String.valueOf avoids locale grouping such as 1,500, and it turns a null id into the text
	 * null, which matches no row.
	 */
	public static String queryByIdentity(Integer ACTIVE_RULE_ID){
		return MessageFormat.format(sql, String.valueOf(ACTIVE_RULE_ID));
	}	
	
	public static String existsByIdentity(Integer ACTIVE_RULE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(ACTIVE_RULE_ID));
	}	
	
	public static String deleteByIdentity(Integer ACTIVE_RULE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(ACTIVE_RULE_ID));
	}
	
	/**
	 * For example, 2 and INVITE_QUANTITY_MAX=10 give update t_mall_active_rule set
	 * INVITE_QUANTITY_MAX=10 where ACTIVE_RULE_ID=2.
	 */
	public static String updateByIdentity(Integer ACTIVE_RULE_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(ACTIVE_RULE_ID), updateParam);
	}		
	
	/**
	 * Columns and values go in verbatim and must correspond one to one.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	/**
	 * Column names keyed by property name, in allFields order.
	 */
	public static class fields{
		public static String activeRuleId = "ACTIVE_RULE_ID";
		public static String activeNo = "ACTIVE_NO";
		public static String createTime = "CREATE_TIME";
		public static String bindCode = "BIND_CODE";
		public static String inviteQuantityMin = "INVITE_QUANTITY_MIN";
		public static String inviteQuantityMax = "INVITE_QUANTITY_MAX";
	}
		
	/**
	 * Integer and Timestamp properties are null until set, while the text properties start as "".
	 */
	private Integer activeRuleId; //[ACTIVE_RULE_ID]
	public Integer getActiveRuleId(){ return activeRuleId; }
	public void setActiveRuleId(Integer activeRuleId ){	this.activeRuleId = activeRuleId;}
	
	private String activeNo = ""; //[ACTIVE_NO]
	public String getActiveNo(){ return activeNo; }
	public void setActiveNo(String activeNo ){	this.activeNo = activeNo;}
	
	private Timestamp createTime; //[CREATE_TIME]
	public Timestamp getCreateTime(){ return createTime; }
	public void setCreateTime(Timestamp createTime ){	this.createTime = createTime;}
	
	private String bindCode = ""; //[BIND_CODE]
	public String getBindCode(){ return bindCode; }
	public void setBindCode(String bindCode ){	this.bindCode = bindCode;}
	
	/**
	 * The minimum and maximum are separate nullable Integers, and this class does not check that
	 * the minimum is at most the maximum.
	 */
	private Integer inviteQuantityMin; //[INVITE_QUANTITY_MIN]
	public Integer getInviteQuantityMin(){ return inviteQuantityMin; }
	public void setInviteQuantityMin(Integer inviteQuantityMin ){	this.inviteQuantityMin = inviteQuantityMin;}
	
	private Integer inviteQuantityMax; //[INVITE_QUANTITY_MAX]
	public Integer getInviteQuantityMax(){ return inviteQuantityMax; }
	public void setInviteQuantityMax(Integer inviteQuantityMax ){	this.inviteQuantityMax = inviteQuantityMax;}
	
}
