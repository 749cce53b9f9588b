/*
 * Holds one row of the t_mall_order_group_product table as a serializable bean and produces SQL
 * strings for it keyed on ORDER_GROUP_ID. Each static builder substitutes its arguments into a
 * fixed template through MessageFormat and returns the text, leaving execution to the caller.
 * Column names come from allFields or from the nested fields class, whose entries follow the order
 * of the private properties below, so the two can be used to build the insert column list and the
 * update SET list.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;

/**
 * t_mall_order_group_product实体属性映射类
 *
 */
@SuppressWarnings("unused")
public class t_mall_order_group_product implements Serializable {
	// 表字段信息
	public static String allFields = "ORDER_GROUP_ID,ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY";
	public static String primaryKey = "ORDER_GROUP_ID";
	public static String tableName = "t_mall_order_group_product";

	// 实体映射、操作的基础查询、编辑、删除、增加 sql语句
	private static String sqlExists = "select 1 from t_mall_order_group_product where ORDER_GROUP_ID=''{0}''";
	/**
	 * The doubled quotes are MessageFormat escapes that become single quotes, so the key is
	 * compared as a SQL string.
	 */
	private static String sql = "select * from t_mall_order_group_product where ORDER_GROUP_ID=''{0}''";
	private static String updateSql = "update t_mall_order_group_product set {1} where ORDER_GROUP_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_order_group_product where ORDER_GROUP_ID=''{0}''";
	private static String instertSql = "insert into t_mall_order_group_product ({0}) values({1});";

	public static String queryByIdentity(String ORDER_GROUP_ID) {
		// An id of G1 yields select * from t_mall_order_group_product where ORDER_GROUP_ID='G1'; a
		// null id becomes the text null inside the quotes.
		return MessageFormat.format(sql, String.valueOf(ORDER_GROUP_ID));
	}

	public static String existsByIdentity(String ORDER_GROUP_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(ORDER_GROUP_ID));
	}

	public static String deleteByIdentity(String ORDER_GROUP_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(ORDER_GROUP_ID));
	}

	public static String updateByIdentity(String ORDER_GROUP_ID, String updateParam) {
		// Placeholders are matched by index, not position, so updateByIdentity("G1", "QUANTITY=3")
		// gives update t_mall_order_group_product set QUANTITY=3 where ORDER_GROUP_ID='G1'.
		return MessageFormat.format(updateSql, String.valueOf(ORDER_GROUP_ID), updateParam);
	}

	public static String insertByIdentity(String fileds, String values) {
		// Unlike the other templates, the insert text ends with a semicolon, and the column and
		// value lists pass through untouched.
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * public fields
	 */
	public static class fields {
		/**
		 * Each constant is a column name, meant for building SET fragments such as fields.quantity
		 * + "=" + n without retyping the name.
		 */
		public static String orderGroupId = "ORDER_GROUP_ID";
		public static String orderProductNo = "ORDER_PRODUCT_NO";
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String orderNo = "ORDER_NO";
		public static String groupType = "GROUP_TYPE";
		public static String groupId = "GROUP_ID";
		public static String productId = "PRODUCT_ID";
		public static String productName = "PRODUCT_NAME";
		public static String unitPrice = "UNIT_PRICE";
		public static String quantity = "QUANTITY";
	}

	/**
	 * private fields
	 */
	private String orderGroupId = "";
	private String orderProductNo = "";
	private String orderMainNo = "";
	private String orderNo = "";
	/**
	 * The column comment lists 1 and 2 as its values, but the setter accepts any Integer and the
	 * property stays null until set.
	 */
	private Integer groupType;
	private String groupId = "";
	private String productId = "";
	private String productName = "";
	/**
	 * BigDecimal keeps a decimal price exact, which a double would not; it starts as null rather
	 * than zero.
	 */
	private BigDecimal unitPrice;
	private Integer quantity;

	/**
	 * ORDER_GROUP_ID：订单组（拆分组）ID  getter setter
	 */
	public String getOrderGroupId() {
		return orderGroupId;
	}

	/**
	 * ORDER_GROUP_ID：订单组（拆分组）ID  getter setter
	 */
	public void setOrderGroupId(String orderGroupId) {
		this.orderGroupId = orderGroupId;
	}

	/**
	 * ORDER_PRODUCT_NO：商品拆分ID  getter setter
	 */
	public String getOrderProductNo() {
		return orderProductNo;
	}

	/**
	 * ORDER_PRODUCT_NO：商品拆分ID  getter setter
	 */
	public void setOrderProductNo(String orderProductNo) {
		this.orderProductNo = orderProductNo;
	}

	/**
	 * ORDER_MAIN_NO：订单ID  getter setter
	 */
	public String getOrderMainNo() {
		return orderMainNo;
	}

	/**
	 * ORDER_MAIN_NO：订单ID  getter setter
	 */
	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	}

	/**
	 * ORDER_NO：订单商品ID  getter setter
	 */
	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * ORDER_NO：订单商品ID  getter setter
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * GROUP_TYPE：拆分组类型 1：单一商品拆分(红花数据) 2：组合商品拆分(黄花数据)  getter setter
	 */
	public Integer getGroupType() {
		return groupType;
	}

	/**
	 * GROUP_TYPE：拆分组类型 1：单一商品拆分(红花数据) 2：组合商品拆分(黄花数据)  getter setter
	 */
	public void setGroupType(Integer groupType) {
		this.groupType = groupType;
	}

	/**
	 * GROUP_ID：组类型包含的组ID 类型1：本域sku  getter setter
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * GROUP_ID：组类型包含的组ID 类型1：本域sku  getter setter
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * PRODUCT_ID：组合商品ID  getter setter
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * PRODUCT_ID：组合商品ID  getter setter
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * PRODUCT_NAME：组合商品名称  getter setter
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * PRODUCT_NAME：组合商品名称  getter setter
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * UNIT_PRICE：商品零售价  getter setter
	 */
	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	/**
	 * UNIT_PRICE：商品零售价  getter setter
	 */
	public void setUnitPrice(BigDecimal unitPrice) {
		// The value is stored as passed, with no scale or rounding applied.
		this.unitPrice = unitPrice;
	}

	/**
	 * QUANTITY：商品数量  getter setter
	 */
	public Integer getQuantity() {
		return quantity;
	}

	/**
	 * QUANTITY：商品数量  getter setter
	 */
	public void setQuantity(Integer quantity) {
		// Any Integer is accepted here, including null, zero or a negative count.
		this.quantity = quantity;
	}

}
