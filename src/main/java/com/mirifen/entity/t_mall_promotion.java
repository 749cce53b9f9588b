/*
 * Maps one row of the t_mall_promotion table to a bean and builds SQL text for that table by its
 * string key. The static builders fill MessageFormat templates and only return strings. The query,
 * exists, delete and update builders put the escaped PROMOTION_ID inside single quotes. The insert
 * builder splices in the caller's column and value lists as given. allFields, primaryKey,
 * tableName and the nested fields class supply the column names that callers need to build those
 * lists and SET clauses, while the instance part holds one property per column.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

	public class t_mall_promotion implements Serializable{

		/**
		 * Comma-separated column list in table order, usable as the column part of an insert or as
		 * a select list. Nothing ties it to the fields class or the properties, so a new column
		 * has to be added in all three places.
		 */
		public static String allFields = "PROMOTION_ID,PROMOTION_NAME,CREATE_TIME,BEGIN_TIME,END_TIME,STATUS,PROMOTION_TYPE,IS_ACTIVE,ACTIVE_NO,SALE_RAND,SEQUENCE,FLAG,DELIVER_BEGIN_DATE,DELIVER_END_DATE,DELIVER_DELAY_DAYS,DELIVER_TYPE,USE_COUPON,SALED,USER_LIMIT_COUNT";
		
		public static String primaryKey =  "PROMOTION_ID";

		public static String tableName = "t_mall_promotion";

		/**
		 * In a MessageFormat pattern a doubled single quote prints one quote, so ''{0}'' renders
		 * as '{value}' and the key is compared as a string literal. For example, id P01 gives
		 * select 1 from t_mall_promotion where PROMOTION_ID='P01'.
		 */
		private static String sqlExists = "select 1 from t_mall_promotion where PROMOTION_ID=''{0}''";
		private static String sql = "select * from t_mall_promotion where PROMOTION_ID=''{0}''";
		/**
		 * Placeholders are matched by index, not by their place in the text, so the id stays
		 * argument 0 even though the SET text {1} appears first.
		 */
		private static String updateSql = "update t_mall_promotion set {1} where PROMOTION_ID=''{0}''";
		private static String deleteSql = "delete from t_mall_promotion where PROMOTION_ID=''{0}''";
		/**
		 * Neither argument is quoted or escaped here, so the caller must pass a ready column list
		 * and a matching value list with literals already quoted. The trailing semicolon is part
		 * of the returned text.
		 */
		private static String instertSql = "insert into t_mall_promotion ({0}) values({1});";
		
		/**
		 * Doubles every backslash and every single quote so the value can sit between the quotes
		 * of the templates. For example, a'b\c becomes a''b\\c.
		 */
		private static String escapeLiteral(String value) {
			return value.replace("\\", "\\\\").replace("'", "''");
		}

		/**查询**/
		public static String queryByIdentity(String PROMOTION_ID){//查询
	 		// String.valueOf turns a null id into the text null, so a null argument produces where
	 		// PROMOTION_ID='null' instead of throwing.
	 		return MessageFormat.format(sql, escapeLiteral(String.valueOf(PROMOTION_ID)));
		}

		/**是否存在**/
		public static String existsByIdentity(String PROMOTION_ID) {
			// Selects the constant 1, so the caller only checks whether a row comes back and reads
			// no columns.
			return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(PROMOTION_ID)));
		}

		/**删除**/
		public static String deleteByIdentity(String PROMOTION_ID) {
			return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(PROMOTION_ID)));
		}

		/***更新**/
		public static String updateByIdentity(String PROMOTION_ID, String updateParam) {
			// Only the id is escaped; updateParam becomes the SET clause verbatim. For example,
			// STATUS=1,FLAG=0 with id P01 yields update t_mall_promotion set STATUS=1,FLAG=0 where
			// PROMOTION_ID='P01'.
			return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(PROMOTION_ID)), updateParam);
		}

		/**新增**/
		public static String insertByIdentity(String fileds, String values) {
			// For example, fileds PROMOTION_ID,STATUS and values 'P01',1 give insert into
			// t_mall_promotion (PROMOTION_ID,STATUS) values('P01',1);
			return MessageFormat.format(instertSql, fileds, values);
		}
		
		//Fields
		private String promotionId="";
		/**
		 * String properties here and below start as empty strings, while the Integer and Timestamp
		 * properties start null. An untouched bean therefore reads back an empty string for text
		 * columns and null for all other columns.
		 */
		private String promotionName="";
		
		//Constructors
		public t_mall_promotion() {
		}
		
		
		public String getPromotionId() {
			return promotionId;
		}
		public void setPromotionId(String promotionId) {
			this.promotionId = promotionId;
		}
		
		public String getPromotionName() {
			return promotionName;
		}
		public void setPromotionName(String promotionName) {
			this.promotionName = promotionName;
		}
		
		private java.sql.Timestamp createTime;
		
		public java.sql.Timestamp getCreateTime() {
			return createTime;
		}
		public void setCreateTime(java.sql.Timestamp createTime) {
			this.createTime = createTime;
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
		
		private Integer status;
		
		public Integer getStatus() {
			return status;
		}
		public void setStatus(Integer status) {
			this.status = status;
		}
		
		private Integer promotionType;
		
		public Integer getPromotionType() {
			return promotionType;
		}
		public void setPromotionType(Integer promotionType) {
			this.promotionType = promotionType;
		}
		
		private Integer isActive;
		
		public Integer getIsActive() {
			return isActive;
		}
		public void setIsActive(Integer isActive) {
			this.isActive = isActive;
		}
		
		private String activeNo="";
		
		public String getActiveNo() {
			return activeNo;
		}
		public void setActiveNo(String activeNo) {
			this.activeNo = activeNo;
		}
		
		private Integer saleRand;
		
		public Integer getSaleRand() {
			return saleRand;
		}
		public void setSaleRand(Integer saleRand) {
			this.saleRand = saleRand;
		}
		
		private Integer sequence;
		
		public Integer getSequence() {
			return sequence;
		}
		public void setSequence(Integer sequence) {
			this.sequence = sequence;
		}
		
		private Integer flag;
		
		public Integer getFlag() {
			return flag;
		}
		public void setFlag(Integer flag) {
			this.flag = flag;
		}
		
		private java.sql.Timestamp deliverBeginDate;
		
		public java.sql.Timestamp getDeliverBeginDate() {
			return deliverBeginDate;
		}
		public void setDeliverBeginDate(java.sql.Timestamp deliverBeginDate) {
			this.deliverBeginDate = deliverBeginDate;
		}
		
		private java.sql.Timestamp deliverEndDate;
		
		public java.sql.Timestamp getDeliverEndDate() {
			return deliverEndDate;
		}
		public void setDeliverEndDate(java.sql.Timestamp deliverEndDate) {
			this.deliverEndDate = deliverEndDate;
		}
		
		private Integer deliverDelayDays;
		
		public Integer getDeliverDelayDays() {
			return deliverDelayDays;
		}
		public void setDeliverDelayDays(Integer deliverDelayDays) {
			this.deliverDelayDays = deliverDelayDays;
		}
		
		private Integer deliverType;
		
		public Integer getDeliverType() {
			return deliverType;
		}
		public void setDeliverType(Integer deliverType) {
			this.deliverType = deliverType;
		}
		
		private Integer useCoupon;
		
		public Integer getUseCoupon() {
			return useCoupon;
		}
		public void setUseCoupon(Integer useCoupon) {
			this.useCoupon = useCoupon;
		}
		
		private Integer saled;
		
		public Integer getSaled() {
			return saled;
		}
		public void setSaled(Integer saled) {
			this.saled = saled;
		}
		
		private Integer userLimitCount;
		
		public Integer getUserLimitCount() {
			return userLimitCount;
		}
		public void setUserLimitCount(Integer userLimitCount) {
			this.userLimitCount = userLimitCount;
		}
		

		/**
		 * Maps each property name to its column name, so a caller can write fields.status where it
		 * needs the column STATUS in a SET clause or an insert list.
		 */
		public static class fields{
		//Fields
		
			public static String promotionId="PROMOTION_ID";
			public static String promotionName="PROMOTION_NAME";
			public static String createTime="CREATE_TIME";
			public static String beginTime="BEGIN_TIME";
			public static String endTime="END_TIME";
			public static String status="STATUS";
			public static String promotionType="PROMOTION_TYPE";
			public static String isActive="IS_ACTIVE";
			public static String activeNo="ACTIVE_NO";
			public static String saleRand="SALE_RAND";
			public static String sequence="SEQUENCE";
			public static String flag="FLAG";
			public static String deliverBeginDate="DELIVER_BEGIN_DATE";
			public static String deliverEndDate="DELIVER_END_DATE";
			public static String deliverDelayDays="DELIVER_DELAY_DAYS";
			public static String deliverType="DELIVER_TYPE";
			public static String useCoupon="USE_COUPON";
			public static String saled="SALED";
			public static String userLimitCount="USER_LIMIT_COUNT";
		}
	}
