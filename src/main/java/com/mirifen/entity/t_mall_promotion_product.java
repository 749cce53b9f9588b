/*
 * Maps one row of t_mall_promotion_product to a bean and builds SQL text for the table by its
 * string key PROMOTION_PRODUCT_ID. The query, exists, delete and update builders escape the key
 * and wrap it in single quotes through MessageFormat, and the insert builder splices the caller's
 * column and value lists unchanged. allFields, primaryKey, tableName and the nested fields class
 * give callers the column names for those lists. The instance part holds one property per column,
 * with prices kept as BigDecimal.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

	public class t_mall_promotion_product implements Serializable{

		/**
		 * Column list in table order. It is kept apart from the fields class and the properties,
		 * so a new column has to be added to all three.
		 */
		public static String allFields = "PROMOTION_PRODUCT_ID,PROMOTION_ID,PRODUCT_ID,PROMOTION_PRICE,ORIGIN_PRICE,LIMIT_COUNT,PRODUCT_TYPE,DETAIL_TEMPLATE_FILE,LIST_TEMPLATE_FILE,SEQUENCE,ISSHOW,ISVIP,VIP_RIGHT_TYPE";
		
		public static String primaryKey =  "PROMOTION_PRODUCT_ID";

		public static String tableName = "t_mall_promotion_product";

		/**
		 * A doubled quote in a MessageFormat pattern prints one quote, so the key renders as a
		 * quoted literal. For example, id X9 gives PROMOTION_PRODUCT_ID='X9'.
		 */
		private static String sqlExists = "select 1 from t_mall_promotion_product where PROMOTION_PRODUCT_ID=''{0}''";
		private static String sql = "select * from t_mall_promotion_product where PROMOTION_PRODUCT_ID=''{0}''";
		/**
		 * The id is argument 0 even though the {1} SET slot comes first in the text, because
		 * MessageFormat matches by index.
		 */
		private static String updateSql = "update t_mall_promotion_product set {1} where PROMOTION_PRODUCT_ID=''{0}''";
		private static String deleteSql = "delete from t_mall_promotion_product where PROMOTION_PRODUCT_ID=''{0}''";
		/**
		 * Both lists are used exactly as passed, so values must already be quoted by the caller.
		 * The returned text ends in a semicolon.
		 */
		private static String instertSql = "insert into t_mall_promotion_product ({0}) values({1});";
		
		/**
		 * Doubles each backslash and each single quote so the key stays inside its quotes. For
		 * example, O'Neil\1 becomes O''Neil\\1.
		 */
		private static String escapeLiteral(String value) {
			return value.replace("\\", "\\\\").replace("'", "''");
		}

		/**查询**/
		public static String queryByIdentity(String PROMOTION_PRODUCT_ID){//查询
	 		// A null id reaches escapeLiteral as the text null through String.valueOf, so the
	 		// query compares against 'null' and does not throw.
	 		return MessageFormat.format(sql, escapeLiteral(String.valueOf(PROMOTION_PRODUCT_ID)));
		}

		/**是否存在**/
		public static String existsByIdentity(String PROMOTION_PRODUCT_ID) {
			// Selects the constant 1, so the caller checks only whether a row exists.
			return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(PROMOTION_PRODUCT_ID)));
		}

		/**删除**/
		public static String deleteByIdentity(String PROMOTION_PRODUCT_ID) {
			return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(PROMOTION_PRODUCT_ID)));
		}

		/***更新**/
		public static String updateByIdentity(String PROMOTION_PRODUCT_ID, String updateParam) {
			// updateParam is not escaped and becomes the SET clause as written, for example
			// ISSHOW=0 with id X9 gives update t_mall_promotion_product set ISSHOW=0 where
			// PROMOTION_PRODUCT_ID='X9'.
			return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(PROMOTION_PRODUCT_ID)), updateParam);
		}

		/**新增**/
		public static String insertByIdentity(String fileds, String values) {
			return MessageFormat.format(instertSql, fileds, values);
		}
		
		//Fields
		private String promotionProductId="";
		private String promotionId="";
		
		//Constructors
		public t_mall_promotion_product() {
		}
		
		
		public String getPromotionProductId() {
			return promotionProductId;
		}
		public void setPromotionProductId(String promotionProductId) {
			this.promotionProductId = promotionProductId;
		}
		
		public String getPromotionId() {
			return promotionId;
		}
		public void setPromotionId(String promotionId) {
			this.promotionId = promotionId;
		}
		
		private String productId="";
		/**
		 * BigDecimal keeps the exact decimal digits of a price, so 9.90 stays 9.90 rather than
		 * becoming a binary double approximation.
		 */
		private java.math.BigDecimal promotionPrice;
		private java.math.BigDecimal originPrice;
		private Integer limitCount;
		
		public String getProductId() {
			return productId;
		}
		public void setProductId(String productId) {
			this.productId = productId;
		}
		
		public java.math.BigDecimal getPromotionPrice() {
			return promotionPrice;
		}
		public void setPromotionPrice(java.math.BigDecimal promotionPrice) {
			this.promotionPrice = promotionPrice;
		}
		
		public java.math.BigDecimal getOriginPrice() {
			return originPrice;
		}
		public void setOriginPrice(java.math.BigDecimal originPrice) {
			this.originPrice = originPrice;
		}
		
		public Integer getLimitCount() {
			return limitCount;
		}
		public void setLimitCount(Integer limitCount) {
			this.limitCount = limitCount;
		}
		
		private String productType="";
		
		public String getProductType() {
			return productType;
		}
		public void setProductType(String productType) {
			this.productType = productType;
		}
		
		private String detailTemplateFile="";
		
		public String getDetailTemplateFile() {
			return detailTemplateFile;
		}
		public void setDetailTemplateFile(String detailTemplateFile) {
			this.detailTemplateFile = detailTemplateFile;
		}
		
		private String listTemplateFile="";
		private Integer sequence;
		private Integer isshow;
		private Integer isvip;
		
		public String getListTemplateFile() {
			return listTemplateFile;
		}
		public void setListTemplateFile(String listTemplateFile) {
			this.listTemplateFile = listTemplateFile;
		}
		
		public Integer getSequence() {
			return sequence;
		}
		public void setSequence(Integer sequence) {
			this.sequence = sequence;
		}
		
		public Integer getIsshow() {
			return isshow;
		}
		public void setIsshow(Integer isshow) {
			this.isshow = isshow;
		}
		
		public Integer getIsvip() {
			return isvip;
		}
		public void setIsvip(Integer isvip) {
			this.isvip = isvip;
		}
		
		private String vipRightType="";
		
		public String getVipRightType() {
			return vipRightType;
		}
		public void setVipRightType(String vipRightType) {
			this.vipRightType = vipRightType;
		}
		

		/**
		 * Maps property names to column names for callers that build SET clauses or insert lists.
		 */
		public static class fields{
		//Fields
		
			public static String promotionProductId="PROMOTION_PRODUCT_ID";
			public static String promotionId="PROMOTION_ID";
			public static String productId="PRODUCT_ID";
			public static String promotionPrice="PROMOTION_PRICE";
			public static String originPrice="ORIGIN_PRICE";
			public static String limitCount="LIMIT_COUNT";
			public static String productType="PRODUCT_TYPE";
			public static String detailTemplateFile="DETAIL_TEMPLATE_FILE";
			public static String listTemplateFile="LIST_TEMPLATE_FILE";
			public static String sequence="SEQUENCE";
			public static String isshow="ISSHOW";
			public static String isvip="ISVIP";
			public static String vipRightType="VIP_RIGHT_TYPE";
		}
	}
