/*
 * Maps one row of table t_mall_free_gift_rule to a serializable bean and builds SQL text for that
 * table by key. The static methods fill fixed templates through MessageFormat and return the SQL
 * as a string without running it, so the caller must execute it. Each key is passed through
 * escapeSql before it is substituted, while the update's SET list and the insert's column and
 * value lists go in exactly as given. Getters and setters hold the column values: text columns
 * start as empty strings and the numeric column starts as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_free_gift_rule implements Serializable {
	
	/**
	 * Maps each bean property to its column name; allFields lists these four columns in the same
	 * order, so an insert built from allFields expects its values in that order.
	 */
	public static class fields {
		public static String freeGiftRuleId = "FREE_GIFT_RULE_ID";
		public static String freeGiftId = "FREE_GIFT_ID";
		public static String freeGiftType = "FREE_GIFT_TYPE";
		public static String rule = "RULE";
	}
	
	public static String allFields = "FREE_GIFT_RULE_ID,FREE_GIFT_ID,FREE_GIFT_TYPE,RULE"; 
	
	public static String primaryKey = "FREE_GIFT_RULE_ID";
	
	public static String tableName = "t_mall_free_gift_rule"; 
	
	/**
	 * 根据查询是否存在该记录
	 */
	private static String sqlExists = "select 1 from t_mall_free_gift_rule where FREE_GIFT_RULE_ID=''{0}''";
	
	
	/**根据FREE_GIFT_RULE_ID 查询数据*/
	private static String sql = "select * from t_mall_free_gift_rule where FREE_GIFT_RULE_ID=''{0}''";
	
	
	/**根据FREE_GIFT_RULE_ID 更新数据**/
	private static String updateSql = "update t_mall_free_gift_rule set {1} where FREE_GIFT_RULE_ID=''{0}''";
	
	/**根据FREE_GIFT_RULE_ID 删除数据**/
	private static String deleteSql = "delete from t_mall_free_gift_rule where FREE_GIFT_RULE_ID=''{0}''";
	
	/**新增记录**/
	private static String instertSql ="insert into t_mall_free_gift_rule ({0}) values({1});";
	
	
	
	
	/**
	 * sql.根据FREE_GIFT_RULE_ID  查询数据
	 * 
	 * @param FREE_GIFT_RULE_ID  主键
	 * @return sql
	 */
	public static String queryByIdentity(String FREE_GIFT_RULE_ID ){
		// In the templates each doubled quote prints one literal quote, so id 7 yields select *
		// from t_mall_free_gift_rule where FREE_GIFT_RULE_ID='7'; a null id becomes the text null
		// through String.valueOf and matches the key 'null'.
		return MessageFormat.format(sql, escapeSql(String.valueOf(FREE_GIFT_RULE_ID)));		
	}
	
	private static String escapeSql(String value){
		// Doubles every backslash, then every single quote, so a'b\c becomes a''b\\c and the value
		// stays inside the quoted literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * sql 查询该拿的记录是否存在..
	 * 
	 * @param FREE_GIFT_RULE_ID  主键
	 * @return sql	 
	 */
	public static String existsByIdentity(String FREE_GIFT_RULE_ID  ){
		return MessageFormat.format(sqlExists, escapeSql(String.valueOf(FREE_GIFT_RULE_ID)));		
	}
	
	/**sql
	 * 生成删除语句..
	 * @param FREE_GIFT_RULE_ID
	 * @return sql
	 */
	public static String deleteByIdentity(String FREE_GIFT_RULE_ID  ){
		return MessageFormat.format(deleteSql, escapeSql(String.valueOf(FREE_GIFT_RULE_ID)));		
	}
	
	/**sql
	 * 
	 * @param FREE_GIFT_RULE_ID  主键 
	 * @param updateParam 要跟新的键值对
	 */
	public static String updateByIdentity(String FREE_GIFT_RULE_ID, String updateParam){
		// updateParam is placed after SET exactly as given, so it must already be a complete
		// assignment list such as RULE='x',FREE_GIFT_TYPE=1; only the key is escaped.
		return MessageFormat.format(updateSql, escapeSql(String.valueOf(FREE_GIFT_RULE_ID)), updateParam);
	}
	
	
	/**sql
	 * 
	 * @param fileds t_mall_free_gift_rule.allFields
	 * @param values 
	 * @return return sql;
	 */
	public static String insertByIdentity(String fileds, String values){
		return  MessageFormat.format(instertSql, fileds, values);
	}
	

	
		
	
	private String freeGiftRuleId ="";
	public String getFreeGiftRuleId() { 
		return freeGiftRuleId;
	}
	public void setFreeGiftRuleId(String freeGiftRuleId) {
		this.freeGiftRuleId = freeGiftRuleId;
	} 
	
	
	
	
	
	private String freeGiftId ="";
	public String getFreeGiftId() { 
		return freeGiftId;
	}
	public void setFreeGiftId(String freeGiftId) {
		this.freeGiftId = freeGiftId;
	} 
	
	
	
	
	
	/**
	 * Unlike the text columns, which start as empty strings, this value is null until it is set.
	 */
	private Integer freeGiftType;
	public Integer getFreeGiftType() { 
		return freeGiftType;
	}
	public void setFreeGiftType(Integer freeGiftType) {
		this.freeGiftType = freeGiftType;
	} 
	
	
	
	
	
	private String rule ="";
	public String getRule() { 
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	} 
	
	
	
	
	
	
}
