/*
 * Maps one row of t_mall_group_product, which holds a GROUP_ID and a PRODUCT_ID under its own
 * GROUP_PRODUCT_ID key, to a bean and builds select, exists, update, delete and insert SQL text
 * for it. The static builders fill the patterns with MessageFormat and return strings for the
 * caller to run. The key passes through String.valueOf without escaping and is placed between the
 * quotes the pattern supplies.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_group_product implements Serializable{
	//Fields
	public static String allFields="GROUP_PRODUCT_ID,GROUP_ID,PRODUCT_ID";
	public static String primaryKey = "GROUP_PRODUCT_ID";
	public static String tableName = "t_mall_group_product";
	
	//SQL
	private static String sqlExists="select 1 from t_mall_group_product where GROUP_PRODUCT_ID=''{0}''";
	/**
	 * ''{0}'' prints as '{0}', so key 7a gives select * from t_mall_group_product where
	 * GROUP_PRODUCT_ID='7a', and a null key gives the quoted text 'null'.
	 */
	private static String sql="select * from t_mall_group_product where GROUP_PRODUCT_ID=''{0}''";
	private static String updateSql="update t_mall_group_product set {1} where GROUP_PRODUCT_ID=''{0}''";
	private static String deleteSql="delete from t_mall_group_product where GROUP_PRODUCT_ID=''{0}''";
	private static String instertSql="insert into t_mall_group_product ({0}) values({1});";

	/**
	 * 根据Id查询SQL(主键)
	 * @param gROUP_PRODUCT_ID
	 * @return String(sql)
	 */
	public static String queryByIdentity(String gROUP_PRODUCT_ID) {
		return MessageFormat.format(sql,String.valueOf(gROUP_PRODUCT_ID));
	}
	/**
	 * 判断是否存在的SQL
	 * @param gROUP_PRODUCT_ID
	 * @return String
	 */
	public static String existsByIdentity(String gROUP_PRODUCT_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(gROUP_PRODUCT_ID));
	}
	/**
	 * 根据主键删除的SQL
	 * @param gROUP_PRODUCT_ID
	 * @return String(sql)
	 */
	public static String deleteByIdentity(String gROUP_PRODUCT_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(gROUP_PRODUCT_ID));
	}
	/**
	 * 根据主键更新的SQL(单主键)
	 * @param gROUP_PRODUCT_ID
	 * @param updateParam
	 * @return String
	 */
	public static String updateByIdentity(String gROUP_PRODUCT_ID,String updateParam) {
		// The key fills {0}. updateParam fills {1} as written and must already be a SET clause,
		// such as PRODUCT_ID='p1'.
		return MessageFormat.format(updateSql, String.valueOf(gROUP_PRODUCT_ID),
				updateParam);
	}
	/**
	 * 插入的SQL(单主键)
	 * @param fileds
	 * @param values
	 * @return String(sql)
	 */
	public static String insertByIdentity(String fileds,String values) {
		// Both lists go in unchanged and must line up one to one, for example GROUP_ID,PRODUCT_ID
		// with 'g1','p1'.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * 主建ID
	 */
	private String groupProductId="";
	/**
	 * All three fields start as empty strings, so a new bean's getters return "" rather than null
	 * until a setter stores something else.
	 */
	public String getGroupProductId() {
		return this.groupProductId;
	}
	public void setGroupProductId(String groupProductId) {
		this.groupProductId = groupProductId;
	}
	/**
	 * 商品组ID PKID
	 */
	private String groupId="";
	public String getGroupId() {
		return this.groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	private String productId="";
	public String getProductId() {
		return this.productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	//数据表字段
	public static class fields{
		/**
		 * Each constant is the column behind the same-named property, listed in the same order as
		 * allFields.
		 */
		public static String groupProductId="GROUP_PRODUCT_ID";
	/**
	 * 商品组ID PKID
	 */
		public static String groupId="GROUP_ID";
		public static String productId="PRODUCT_ID";
	}
}
