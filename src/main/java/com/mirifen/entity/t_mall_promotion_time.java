/*
 * Maps one row of t_mall_promotion_time to a bean and builds SQL text keyed by the numeric
 * PROMOTION_TIME_ID. The id is formatted unquoted into the query, exists, delete and update
 * templates, and the insert builder splices the caller's column and value lists unchanged. The
 * constants and the nested fields class give callers the column names they need to assemble those
 * lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

	public class t_mall_promotion_time implements Serializable{

		public static String allFields = "PROMOTION_TIME_ID,PROMOTION_ID,BEGIN_TIME,END_TIME,LIMIT_COUNT,USED_COUNT";
		
		public static String primaryKey =  "PROMOTION_TIME_ID";

		public static String tableName = "t_mall_promotion_time";

		/**
		 * The key slot has no quotes, so the id appears as a bare number, for example
		 * PROMOTION_TIME_ID=15.
		 */
		private static String sqlExists = "select 1 from t_mall_promotion_time where PROMOTION_TIME_ID={0}";
		private static String sql = "select * from t_mall_promotion_time where PROMOTION_TIME_ID={0}";
		private static String updateSql = "update t_mall_promotion_time set {1} where PROMOTION_TIME_ID={0}";
		private static String deleteSql = "delete from t_mall_promotion_time where PROMOTION_TIME_ID={0}";
		private static String instertSql = "insert into t_mall_promotion_time ({0}) values({1});";
		
		/**查询**/
		public static String queryByIdentity(Integer PROMOTION_TIME_ID){//查询
	 		// Converting to String first stops MessageFormat from applying number grouping, which
	 		// would turn 12345 into 12,345 in an English locale. A null id becomes the text null,
	 		// so the condition matches no row.
	 		return MessageFormat.format(sql, String.valueOf(PROMOTION_TIME_ID));
		}

		/**是否存在**/
		public static String existsByIdentity(Integer PROMOTION_TIME_ID) {
			return MessageFormat.format(sqlExists, String.valueOf(PROMOTION_TIME_ID));
		}

		/**删除**/
		public static String deleteByIdentity(Integer PROMOTION_TIME_ID) {
			return MessageFormat.format(deleteSql, String.valueOf(PROMOTION_TIME_ID));
		}

		/***更新**/
		public static String updateByIdentity(Integer PROMOTION_TIME_ID, String updateParam) {
			// updateParam is the SET clause verbatim, and the id fills {0} despite appearing after
			// it. For example, USED_COUNT=3 with id 15 gives update t_mall_promotion_time set
			// USED_COUNT=3 where PROMOTION_TIME_ID=15.
			return MessageFormat.format(updateSql, String.valueOf(PROMOTION_TIME_ID), updateParam);
		}

		/**新增**/
		public static String insertByIdentity(String fileds, String values) {
			// Fields and values go in as given, so values must be quoted by the caller. The result
			// ends with a semicolon.
			return MessageFormat.format(instertSql, fileds, values);
		}
		
		//Fields
		private Integer promotionTimeId;
		private String promotionId="";
		
		//Constructors
		public t_mall_promotion_time() {
		}
		
		
		public Integer getPromotionTimeId() {
			return promotionTimeId;
		}
		public void setPromotionTimeId(Integer promotionTimeId) {
			this.promotionTimeId = promotionTimeId;
		}
		
		public String getPromotionId() {
			return promotionId;
		}
		public void setPromotionId(String promotionId) {
			this.promotionId = promotionId;
		}
		
		private java.sql.Timestamp beginTime;
		
		public java.sql.Timestamp getBeginTime() {
			return beginTime;
		}
		public void setBeginTime(java.sql.Timestamp beginTime) {
			this.beginTime = beginTime;
		}
		
		private java.sql.Timestamp endTime;
		
		public java.sql.Timestamp getEndTime() {
			return endTime;
		}
		public void setEndTime(java.sql.Timestamp endTime) {
			this.endTime = endTime;
		}
		
		private Integer limitCount;
		private Integer usedCount;
		
		public Integer getLimitCount() {
			return limitCount;
		}
		public void setLimitCount(Integer limitCount) {
			this.limitCount = limitCount;
		}
		
		public Integer getUsedCount() {
			return usedCount;
		}
		public void setUsedCount(Integer usedCount) {
			this.usedCount = usedCount;
		}
		

		/**
		 * Maps property names to column names for callers that build SET clauses or insert lists.
		 */
		public static class fields{
		//Fields
		
			public static String promotionTimeId="PROMOTION_TIME_ID";
			public static String promotionId="PROMOTION_ID";
			public static String beginTime="BEGIN_TIME";
			public static String endTime="END_TIME";
			public static String limitCount="LIMIT_COUNT";
			public static String usedCount="USED_COUNT";
		}
	}
