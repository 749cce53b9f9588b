/*
 * Maps one row of t_mall_recommend to a bean and builds SQL text keyed by the numeric
 * RECOMMEND_ID. Query, exists, delete and update put the id unquoted into MessageFormat templates,
 * while insert splices the caller's column and value lists unchanged. allFields, primaryKey,
 * tableName and the nested fields class provide the column names callers use to assemble those
 * lists. The instance part holds one property per column, where String properties start empty and
 * the others start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

	public class t_mall_recommend implements Serializable{

		public static String allFields = "RECOMMEND_ID,RECOMMEND_TYPE,CUSTOMER_ID,PRODUCT_ID,SORT,GROUP_TYPE,CREATE_TIME,CREATE_PERSON";
		
		public static String primaryKey =  "RECOMMEND_ID";

		public static String tableName = "t_mall_recommend";

		/**
		 * The key slot is unquoted, so the id appears as a bare number, for example
		 * RECOMMEND_ID=8.
		 */
		private static String sqlExists = "select 1 from t_mall_recommend where RECOMMEND_ID={0}";
		private static String sql = "select * from t_mall_recommend where RECOMMEND_ID={0}";
		private static String updateSql = "update t_mall_recommend set {1} where RECOMMEND_ID={0}";
		private static String deleteSql = "delete from t_mall_recommend where RECOMMEND_ID={0}";
		private static String instertSql = "insert into t_mall_recommend ({0}) values({1});";
		
		/**查询**/
		public static String queryByIdentity(Integer RECOMMEND_ID){//查询
	 		// Passing a String instead of the Integer keeps MessageFormat from grouping digits,
	 		// which would write 12345 as 12,345 in an English locale. A null id becomes the text
	 		// null, so the condition matches no row.
	 		return MessageFormat.format(sql, String.valueOf(RECOMMEND_ID));
		}

		/**是否存在**/
		public static String existsByIdentity(Integer RECOMMEND_ID) {
			return MessageFormat.format(sqlExists, String.valueOf(RECOMMEND_ID));
		}

		/**删除**/
		public static String deleteByIdentity(Integer RECOMMEND_ID) {
			return MessageFormat.format(deleteSql, String.valueOf(RECOMMEND_ID));
		}

		/***更新**/
		public static String updateByIdentity(Integer RECOMMEND_ID, String updateParam) {
			// updateParam is placed verbatim as the SET clause, and the id still fills {0} even
			// though it appears later. For example, SORT=2 with id 8 gives update t_mall_recommend
			// set SORT=2 where RECOMMEND_ID=8.
			return MessageFormat.format(updateSql, String.valueOf(RECOMMEND_ID), updateParam);
		}

		/**新增**/
		public static String insertByIdentity(String fileds, String values) {
			// For example, fileds RECOMMEND_TYPE,PRODUCT_ID and values 1,'P5' give insert into
			// t_mall_recommend (RECOMMEND_TYPE,PRODUCT_ID) values(1,'P5'); with the caller doing
			// all quoting.
			return MessageFormat.format(instertSql, fileds, values);
		}
		
		//Fields
		private Integer recommendId;
		private Integer recommendType;
		private String customerId="";
		
		//Constructors
		public t_mall_recommend() {
		}
		
		
		public Integer getRecommendId() {
			return recommendId;
		}
		public void setRecommendId(Integer recommendId) {
			this.recommendId = recommendId;
		}
		
		public Integer getRecommendType() {
			return recommendType;
		}
		public void setRecommendType(Integer recommendType) {
			this.recommendType = recommendType;
		}
		
		public String getCustomerId() {
			return customerId;
		}
		public void setCustomerId(String customerId) {
			this.customerId = customerId;
		}
		
		private String productId="";
		private Integer sort;
		private Integer groupType;
		private java.sql.Timestamp createTime;
		
		public String getProductId() {
			return productId;
		}
		public void setProductId(String productId) {
			this.productId = productId;
		}
		
		public Integer getSort() {
			return sort;
		}
		public void setSort(Integer sort) {
			this.sort = sort;
		}
		
		public Integer getGroupType() {
			return groupType;
		}
		public void setGroupType(Integer groupType) {
			this.groupType = groupType;
		}
		
		public java.sql.Timestamp getCreateTime() {
			return createTime;
		}
		public void setCreateTime(java.sql.Timestamp createTime) {
			this.createTime = createTime;
		}
		
		private String createPerson="";
		
		public String getCreatePerson() {
			return createPerson;
		}
		public void setCreatePerson(String createPerson) {
			this.createPerson = createPerson;
		}
		

		/**
		 * Maps property names to column names for callers that build SET clauses or insert lists.
		 */
		public static class fields{
		//Fields
		
			public static String recommendId="RECOMMEND_ID";
			public static String recommendType="RECOMMEND_TYPE";
			public static String customerId="CUSTOMER_ID";
			public static String productId="PRODUCT_ID";
			public static String sort="SORT";
			public static String groupType="GROUP_TYPE";
			public static String createTime="CREATE_TIME";
			public static String createPerson="CREATE_PERSON";
		}
	}
