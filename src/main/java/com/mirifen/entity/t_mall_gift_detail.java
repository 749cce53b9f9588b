/*
 * Maps one row of the t_mall_gift_detail table to a bean and builds the SQL text that selects,
 * checks, updates, deletes or inserts such a row by its GIFT_DETAIL_ID key. The static builders
 * fill the private patterns with MessageFormat and only return a string, so running the SQL is
 * left to the caller. Each of the four builders that take a key first passes it through
 * quoteValue, which doubles quotes and backslashes in the id before it lands between the pattern's
 * single quotes. The rest of the class is plain get/set pairs, and the nested fields class names
 * the column behind each property.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_gift_detail implements Serializable{
	//Fields
	public static String allFields="GIFT_DETAIL_ID,GIFT_ID,PROMOTION_DETAIL_ID,GROUP_ID,PRODUCT_ID,PRODUCT_TYPE,PRODUCT_NAME,STATUS,USED_TIME,USE_ORDER_MAIN_NO,QUANTITY,AMOUNT";
	/**
	 * Every pattern below filters on this column. allFields above lists it first among the same
	 * twelve columns the nested fields class names, in the same order.
	 */
	public static String primaryKey = "GIFT_DETAIL_ID";
	public static String tableName = "t_mall_gift_detail";
	
	//SQL
	private static String sqlExists="select 1 from t_mall_gift_detail where GIFT_DETAIL_ID=''{0}''";
	/**
	 * In a MessageFormat pattern two single quotes print as one, so ''{0}'' wraps the key in
	 * quotes: key G1 gives select * from t_mall_gift_detail where GIFT_DETAIL_ID='G1'.
	 */
	private static String sql="select * from t_mall_gift_detail where GIFT_DETAIL_ID=''{0}''";
	/**
	 * The key fills {0} and the caller's SET clause fills {1}, which is the reverse of the order
	 * in which they appear in the text.
	 */
	private static String updateSql="update t_mall_gift_detail set {1} where GIFT_DETAIL_ID=''{0}''";
	private static String deleteSql="delete from t_mall_gift_detail where GIFT_DETAIL_ID=''{0}''";
	private static String instertSql="insert into t_mall_gift_detail ({0}) values({1});";

	/**
	 * 根据Id查询SQL(主键)
	 * @param gIFT_DETAIL_ID
	 * @return String(sql)
	 */
	public static String queryByIdentity(String gIFT_DETAIL_ID) {
		return MessageFormat.format(sql,quoteValue(gIFT_DETAIL_ID));
	}
	/**
	 * 判断是否存在的SQL
	 * @param gIFT_DETAIL_ID
	 * @return String
	 */
	public static String existsByIdentity(String gIFT_DETAIL_ID) {
		return MessageFormat.format(sqlExists, quoteValue(gIFT_DETAIL_ID));
	}
	private static String quoteValue(String value) {
		// String.valueOf turns a null id into the text null. Each backslash and each single quote
		// is then doubled, so ab'c becomes ab''c and the clause reads GIFT_DETAIL_ID='ab''c'.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * 根据主键删除的SQL
	 * @param gIFT_DETAIL_ID
	 * @return String(sql)
	 */
	public static String deleteByIdentity(String gIFT_DETAIL_ID) {
		return MessageFormat.format(deleteSql, quoteValue(gIFT_DETAIL_ID));
	}
	/**
	 * 根据主键更新的SQL(单主键)
	 * @param gIFT_DETAIL_ID
	 * @param updateParam
	 * @return String
	 */
	public static String updateByIdentity(String gIFT_DETAIL_ID,String updateParam) {
		// Only the key is escaped. updateParam goes in as written, and since MessageFormat reads
		// quotes only in the pattern, any quotes inside it reach the SQL unchanged.
		return MessageFormat.format(updateSql, quoteValue(gIFT_DETAIL_ID),
				updateParam);
	}
	/**
	 * 插入的SQL(单主键)
	 * @param fileds
	 * @param values
	 * @return String(sql)
	 */
	public static String insertByIdentity(String fileds,String values) {
		// Neither argument is escaped, so the caller supplies a column list and a matching value
		// list already in SQL form, for example GIFT_ID,QUANTITY with 'G1',2.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * 主建ID
	 */
	private String giftDetailId="";
	public String getGiftDetailId() {
		return this.giftDetailId;
	}
	public void setGiftDetailId(String giftDetailId) {
		this.giftDetailId = giftDetailId;
	}
	private String giftId="";
	public String getGiftId() {
		return this.giftId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	private String promotionDetailId="";
	public String getPromotionDetailId() {
		return this.promotionDetailId;
	}
	public void setPromotionDetailId(String promotionDetailId) {
		this.promotionDetailId = promotionDetailId;
	}
	private String groupId="";
	public String getGroupId() {
		return this.groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	/**
	 * 商品id
	 */
	private String productId="";
	public String getProductId() {
		return this.productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * 商品类型
	 */
	private Integer productType;
	/**
	 * productType, like every Integer, Timestamp and BigDecimal field here, stays null until set,
	 * while each String field starts as an empty string.
	 */
	public Integer getProductType() {
		return this.productType;
	}
	public void setProductType(Integer productType) {
		this.productType = productType;
	}
	/**
	 * 商品名称
	 */
	private String productName="";
	public String getProductName() {
		return this.productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * 状态
	 */
	private Integer status;
	public Integer getStatus() {
		return this.status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * 状态更新时间
	 */
	private Timestamp usedTime;
	public Timestamp getUsedTime() {
		return this.usedTime;
	}
	public void setUsedTime(Timestamp usedTime) {
		this.usedTime = usedTime;
	}
	/**
	 * 商品对应的订单号
	 */
	private String useOrderMainNo="";
	public String getUseOrderMainNo() {
		return this.useOrderMainNo;
	}
	public void setUseOrderMainNo(String useOrderMainNo) {
		this.useOrderMainNo = useOrderMainNo;
	}
	/**
	 * 商品数量
	 */
	private Integer quantity;
	public Integer getQuantity() {
		return this.quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	private java.math.BigDecimal amount;
	public java.math.BigDecimal getAmount() {
		return this.amount;
	}
	public void setAmount(java.math.BigDecimal amount) {
		this.amount = amount;
	}
	
	//数据表字段
	public static class fields{
		/**
		 * Each constant holds the upper-case column name behind the bean property of the same
		 * name.
		 */
		public static String giftDetailId="GIFT_DETAIL_ID";
		public static String giftId="GIFT_ID";
		public static String promotionDetailId="PROMOTION_DETAIL_ID";
		public static String groupId="GROUP_ID";
	/**
	 * 商品id
	 */
		public static String productId="PRODUCT_ID";
	/**
	 * 商品类型
	 */
		public static String productType="PRODUCT_TYPE";
	/**
	 * 商品名称
	 */
		public static String productName="PRODUCT_NAME";
	/**
	 * 状态
	 */
		public static String status="STATUS";
	/**
	 * 状态更新时间
	 */
		public static String usedTime="USED_TIME";
	/**
	 * 商品对应的订单号
	 */
		public static String useOrderMainNo="USE_ORDER_MAIN_NO";
	/**
	 * 商品数量
	 */
		public static String quantity="QUANTITY";
		public static String amount="AMOUNT";
	}
}
