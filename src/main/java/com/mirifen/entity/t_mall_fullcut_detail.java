/*
 * Maps one row of table t_mall_fullcut_detail to a serializable bean and builds per-key SQL text
 * for that table. Every static method fills a private MessageFormat template and returns the
 * string; nothing here opens a connection or runs a statement. The key is placed between quotes as
 * given, and update and insert fragments pass through unchanged. Four text properties start empty
 * and the one Integer property starts as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_fullcut_detail implements Serializable {
	
	/**
	 * Column names for the five properties; FULL_CUT_ID appears here as an ordinary column, while
	 * the key used in every WHERE clause is FULL_CUT_DETAIL_ID.
	 */
	public static class fields {
		public static String fullCutDetailId = "FULL_CUT_DETAIL_ID";
		public static String fullCutId = "FULL_CUT_ID";
		public static String productId = "PRODUCT_ID";
		public static String groupId = "GROUP_ID";
		public static String groupType = "GROUP_TYPE";
	}
	
	public static String allFields = "FULL_CUT_DETAIL_ID,FULL_CUT_ID,PRODUCT_ID,GROUP_ID,GROUP_TYPE"; 
	
	public static String primaryKey = "FULL_CUT_DETAIL_ID";
	
	public static String tableName = "t_mall_fullcut_detail"; 
	
	/**
	 * 根据查询是否存在该记录
	 */
	private static String sqlExists = "select 1 from t_mall_fullcut_detail where FULL_CUT_DETAIL_ID=''{0}''";
	
	
	/**根据FULL_CUT_DETAIL_ID 查询数据*/
	private static String sql = "select * from t_mall_fullcut_detail where FULL_CUT_DETAIL_ID=''{0}''";
	
	
	/**根据FULL_CUT_DETAIL_ID 更新数据**/
	private static String updateSql = "update t_mall_fullcut_detail set {1} where FULL_CUT_DETAIL_ID=''{0}''";
	
	/**根据FULL_CUT_DETAIL_ID 删除数据**/
	private static String deleteSql = "delete from t_mall_fullcut_detail where FULL_CUT_DETAIL_ID=''{0}''";
	
	/**新增记录**/
	private static String instertSql ="insert into t_mall_fullcut_detail ({0}) values({1});";
	
	
	
	
	/**
	 * sql.根据FULL_CUT_DETAIL_ID  查询数据
	 * 
	 * @param FULL_CUT_DETAIL_ID  主键
	 * @return sql
	 */
	public static String queryByIdentity(String FULL_CUT_DETAIL_ID ){
		// For id 4 this gives select * from t_mall_fullcut_detail where FULL_CUT_DETAIL_ID='4';
		// String.valueOf turns a null id into the literal text null.
		return MessageFormat.format(sql, String.valueOf(FULL_CUT_DETAIL_ID));		
	}
	
	/**
	 * sql 查询该拿的记录是否存在..
	 * 
	 * @param FULL_CUT_DETAIL_ID  主键
	 * @return sql	 
	 */
	public static String existsByIdentity(String FULL_CUT_DETAIL_ID  ){
		// Produces select 1 for the key, so a non-empty result signals that the row exists.
		return MessageFormat.format(sqlExists, String.valueOf(FULL_CUT_DETAIL_ID));		
	}
	
	/**sql
	 * 生成删除语句..
	 * @param FULL_CUT_DETAIL_ID
	 * @return sql
	 */
	public static String deleteByIdentity(String FULL_CUT_DETAIL_ID  ){
		return MessageFormat.format(deleteSql, String.valueOf(FULL_CUT_DETAIL_ID));		
	}
	
	/**sql
	 * 
	 * @param FULL_CUT_DETAIL_ID  主键 
	 * @param updateParam 要跟新的键值对
	 */
	public static String updateByIdentity(String FULL_CUT_DETAIL_ID, String updateParam){
		// updateParam is copied after SET unchanged and must already hold the column=value pairs;
		// only the key position is filled from FULL_CUT_DETAIL_ID.
		return MessageFormat.format(updateSql, String.valueOf(FULL_CUT_DETAIL_ID), updateParam);
	}
	
	
	/**sql
	 * 
	 * @param fileds t_mall_fullcut_detail.allFields
	 * @param values 
	 * @return return sql;
	 */
	public static String insertByIdentity(String fileds, String values){
		// Columns and values are concatenated into the template in the order given; when fileds is
		// allFields, values must list the five values in that order.
		return  MessageFormat.format(instertSql, fileds, values);
	}
	

	
		
	
	private String fullCutDetailId ="";
	public String getFullCutDetailId() { 
		return fullCutDetailId;
	}
	public void setFullCutDetailId(String fullCutDetailId) {
		this.fullCutDetailId = fullCutDetailId;
	} 
	
	
	
	
	
	private String fullCutId ="";
	public String getFullCutId() { 
		return fullCutId;
	}
	public void setFullCutId(String fullCutId) {
		this.fullCutId = fullCutId;
	} 
	
	
	
	
	
	private String productId ="";
	public String getProductId() { 
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	} 
	
	
	
	
	
	private String groupId ="";
	public String getGroupId() { 
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	} 
	
	
	
	
	
	/**
	 * The only non-text property, null until set.
	 */
	private Integer groupType;
	public Integer getGroupType() { 
		return groupType;
	}
	public void setGroupType(Integer groupType) {
		this.groupType = groupType;
	} 
	
	
	
	
	
	
}
