/*
 * Maps one row of t_mall_promotion_buy to a bean and builds SQL text keyed by the numeric
 * PROMOTION_BUY_ID. The id goes into the templates unquoted and unescaped, and the insert builder
 * splices the caller's column and value lists as given. allFields, primaryKey, tableName and the
 * nested fields class supply column names to callers that build those lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

	public class t_mall_promotion_buy implements Serializable{

		public static String allFields = "PROMOTION_BUY_ID,PROMOTION_ID,CREATE_TIME,BUY_COUNT";
		
		public static String primaryKey =  "PROMOTION_BUY_ID";

		public static String tableName = "t_mall_promotion_buy";

		/**
		 * The {0} slot has no quotes around it, so the key is written as a bare number.
		 */
		private static String sqlExists = "select 1 from t_mall_promotion_buy where PROMOTION_BUY_ID={0}";
		private static String sql = "select * from t_mall_promotion_buy where PROMOTION_BUY_ID={0}";
		private static String updateSql = "update t_mall_promotion_buy set {1} where PROMOTION_BUY_ID={0}";
		private static String deleteSql = "delete from t_mall_promotion_buy where PROMOTION_BUY_ID={0}";
		private static String instertSql = "insert into t_mall_promotion_buy ({0}) values({1});";
		
		/**查询**/
		public static String queryByIdentity(Integer PROMOTION_BUY_ID){//查询
	 		// The Integer is turned into a String before formatting because MessageFormat would
	 		// format a raw number with locale grouping, for example 12345 as 12,345 in an English
	 		// locale. A null id gives the text null, so the condition becomes
	 		// PROMOTION_BUY_ID=null, which matches no row in SQL.
	 		return MessageFormat.format(sql, String.valueOf(PROMOTION_BUY_ID));
		}

		/**是否存在**/
		public static String existsByIdentity(Integer PROMOTION_BUY_ID) {
			return MessageFormat.format(sqlExists, String.valueOf(PROMOTION_BUY_ID));
		}

		/**删除**/
		public static String deleteByIdentity(Integer PROMOTION_BUY_ID) {
			return MessageFormat.format(deleteSql, String.valueOf(PROMOTION_BUY_ID));
		}

		/***更新**/
		public static String updateByIdentity(Integer PROMOTION_BUY_ID, String updateParam) {
			// updateParam is inserted verbatim as the SET clause, for example BUY_COUNT=2 with id
			// 7 gives update t_mall_promotion_buy set BUY_COUNT=2 where PROMOTION_BUY_ID=7.
			return MessageFormat.format(updateSql, String.valueOf(PROMOTION_BUY_ID), updateParam);
		}

		/**新增**/
		public static String insertByIdentity(String fileds, String values) {
			return MessageFormat.format(instertSql, fileds, values);
		}
		
		//Fields
		private Integer promotionBuyId;
		private String promotionId="";
		
		//Constructors
		public t_mall_promotion_buy() {
		}
		
		
		public Integer getPromotionBuyId() {
			return promotionBuyId;
		}
		public void setPromotionBuyId(Integer promotionBuyId) {
			this.promotionBuyId = promotionBuyId;
		}
		
		public String getPromotionId() {
			return promotionId;
		}
		public void setPromotionId(String promotionId) {
			this.promotionId = promotionId;
		}
		
		private java.sql.Timestamp createTime;
		
		public java.sql.Timestamp getCreateTime() {
			return createTime;
		}
		public void setCreateTime(java.sql.Timestamp createTime) {
			this.createTime = createTime;
		}
		
		private Integer buyCount;
		
		public Integer getBuyCount() {
			return buyCount;
		}
		public void setBuyCount(Integer buyCount) {
			this.buyCount = buyCount;
		}
		

		/**
		 * Maps property names to column names for callers that build SET clauses or insert lists.
		 */
		public static class fields{
		//Fields
		
			public static String promotionBuyId="PROMOTION_BUY_ID";
			public static String promotionId="PROMOTION_ID";
			public static String createTime="CREATE_TIME";
			public static String buyCount="BUY_COUNT";
		}
	}
