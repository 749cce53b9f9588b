/*
 * Maps one row of table t_mall_free_gift_rule_product to a serializable bean and produces SQL
 * strings keyed on FREE_GIFT_RULE_PRODUCT_ID. Each static method substitutes its arguments into a
 * private MessageFormat template and returns the text without running it. The key always passes
 * through escapeLiteral first, while update assignments and insert lists are inserted untouched,
 * so the caller must format them. The instance side is plain properties: id columns start as empty
 * strings and the two quantity columns start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_free_gift_rule_product implements Serializable {
	
	/**
	 * Property-to-column names; allFields repeats these five columns in this order, and primaryKey
	 * names the column that every generated WHERE clause tests.
	 */
	public static class fields {
		public static String freeGiftRuleProductId = "FREE_GIFT_RULE_PRODUCT_ID";
		public static String freeGiftId = "FREE_GIFT_ID";
		public static String productId = "PRODUCT_ID";
		public static String buyQuantity = "BUY_QUANTITY";
		public static String giftQuantity = "GIFT_QUANTITY";
	}
	
	public static String allFields = "FREE_GIFT_RULE_PRODUCT_ID,FREE_GIFT_ID,PRODUCT_ID,BUY_QUANTITY,GIFT_QUANTITY"; 
	
	public static String primaryKey = "FREE_GIFT_RULE_PRODUCT_ID";
	
	public static String tableName = "t_mall_free_gift_rule_product"; 
	
	/**
	 * 根据查询是否存在该记录
	 */
	private static String sqlExists = "select 1 from t_mall_free_gift_rule_product where FREE_GIFT_RULE_PRODUCT_ID=''{0}''";
	
	
	/**根据FREE_GIFT_RULE_PRODUCT_ID 查询数据*/
	private static String sql = "select * from t_mall_free_gift_rule_product where FREE_GIFT_RULE_PRODUCT_ID=''{0}''";
	
	
	/**根据FREE_GIFT_RULE_PRODUCT_ID 更新数据**/
	private static String updateSql = "update t_mall_free_gift_rule_product set {1} where FREE_GIFT_RULE_PRODUCT_ID=''{0}''";
	
	/**根据FREE_GIFT_RULE_PRODUCT_ID 删除数据**/
	private static String deleteSql = "delete from t_mall_free_gift_rule_product where FREE_GIFT_RULE_PRODUCT_ID=''{0}''";
	
	/**新增记录**/
	private static String instertSql ="insert into t_mall_free_gift_rule_product ({0}) values({1});";
	
	
	
	
	/**
	 * sql.根据FREE_GIFT_RULE_PRODUCT_ID  查询数据
	 * 
	 * @param FREE_GIFT_RULE_PRODUCT_ID  主键
	 * @return sql
	 */
	public static String queryByIdentity(String FREE_GIFT_RULE_PRODUCT_ID ){
		// The template's doubled quotes surround the key, so id 15 becomes select * from
		// t_mall_free_gift_rule_product where FREE_GIFT_RULE_PRODUCT_ID='15'; a null key turns
		// into the text null.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(FREE_GIFT_RULE_PRODUCT_ID)));		
	}
	
	private static String escapeLiteral(String value){
		// The backslash pass runs first, then each quote is doubled: input x'y becomes x''y, which
		// still reads as one literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * sql 查询该拿的记录是否存在..
	 * 
	 * @param FREE_GIFT_RULE_PRODUCT_ID  主键
	 * @return sql	 
	 */
	public static String existsByIdentity(String FREE_GIFT_RULE_PRODUCT_ID  ){
		// The generated query selects the constant 1, so any returned row means a record with that
		// key exists, and an empty result means it does not.
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(FREE_GIFT_RULE_PRODUCT_ID)));		
	}
	
	/**sql
	 * 生成删除语句..
	 * @param FREE_GIFT_RULE_PRODUCT_ID
	 * @return sql
	 */
	public static String deleteByIdentity(String FREE_GIFT_RULE_PRODUCT_ID  ){
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(FREE_GIFT_RULE_PRODUCT_ID)));		
	}
	
	/**sql
	 * 
	 * @param FREE_GIFT_RULE_PRODUCT_ID  主键 
	 * @param updateParam 要跟新的键值对
	 */
	public static String updateByIdentity(String FREE_GIFT_RULE_PRODUCT_ID, String updateParam){
		// The key is escaped, but updateParam goes in raw after SET and must already be a list of
		// column=value pairs, with the text values quoted.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(FREE_GIFT_RULE_PRODUCT_ID)), updateParam);
	}
	
	
	/**sql
	 * 
	 * @param fileds t_mall_free_gift_rule_product.allFields
	 * @param values 
	 * @return return sql;
	 */
	public static String insertByIdentity(String fileds, String values){
		// Neither argument is escaped or quoted: with allFields as fileds, values needs five
		// entries in the same order, quoted where the column holds text, and the returned
		// statement ends with a semicolon.
		return  MessageFormat.format(instertSql, fileds, values);
	}
	

	
		
	
	private String freeGiftRuleProductId ="";
	public String getFreeGiftRuleProductId() { 
		return freeGiftRuleProductId;
	}
	public void setFreeGiftRuleProductId(String freeGiftRuleProductId) {
		this.freeGiftRuleProductId = freeGiftRuleProductId;
	} 
	
	
	
	
	
	private String freeGiftId ="";
	public String getFreeGiftId() { 
		return freeGiftId;
	}
	public void setFreeGiftId(String freeGiftId) {
		this.freeGiftId = freeGiftId;
	} 
	
	
	
	
	
	private String productId ="";
	public String getProductId() { 
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	} 
	
	
	
	
	
	/**
	 * Both quantity columns are Integer objects and stay null until set, unlike the text fields
	 * above.
	 */
	private Integer buyQuantity;
	public Integer getBuyQuantity() { 
		return buyQuantity;
	}
	public void setBuyQuantity(Integer buyQuantity) {
		this.buyQuantity = buyQuantity;
	} 
	
	
	
	
	
	private Integer giftQuantity;
	public Integer getGiftQuantity() { 
		return giftQuantity;
	}
	public void setGiftQuantity(Integer giftQuantity) {
		this.giftQuantity = giftQuantity;
	} 
	
	
	
	
	
	
}
