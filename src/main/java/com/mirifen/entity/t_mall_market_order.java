/*
 * Maps a t_mall_market_order row, a promotion order tied to an invitation code, to a bean and
 * builds SQL strings for it keyed on the numeric ID column. The static helpers fill MessageFormat
 * templates. The bean holds main order number, bind code, order time, customer, first-order flag,
 * source customer, level, type and amount, and the nested fields class maps each property to its
 * column. Two properties are spelled differently from their columns, so code that maps by name
 * must go through fields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 推广订单
 */
public class t_mall_market_order implements Serializable {

	/**
	 * Lists TOTAL_AMOUNT, which belongs to the totalAmout property, so deriving property names by
	 * dropping underscores from column names would not find it.
	 */
	public static String allFields = "ID,ORDER_MAIN_NO,BIND_CODE,CREATE_TIME,CUSTOMER_ID,IS_FIRST_ORDER,SOURCE,LEVEL,ORDER_TYPE,TOTAL_AMOUNT";

	public static String primaryKey = "ID";

	public static String tableName = "t_mall_market_order";

	/**
	 * {0} takes the id unquoted because ID is numeric; {1} in updateSql takes a ready-made SET
	 * list.
	 */
	private static String sqlExists = "select 1 from t_mall_market_order where ID={0}";
	private static String sql = "select * from t_mall_market_order where ID={0}";
	private static String updateSql = "update t_mall_market_order set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_market_order where ID={0}";
	private static String instertSql = "insert into t_mall_market_order ({0}) values({1});";

	public static String queryByIdentity(Integer ID) {
		// String.valueOf keeps MessageFormat from number-formatting the id, so 12345 stays 12345
		// instead of possibly 12,345; a null id becomes where ID=null.
		return MessageFormat.format(sql, String.valueOf(ID));
	}

	public static String existsByIdentity(Integer ID) {
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}

	public static String deleteByIdentity(Integer ID) {
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}

	public static String updateByIdentity(Integer ID, String updateParam) {
		// updateParam is inserted verbatim and must already be a valid SET list with its own
		// quoting.
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
	}

	public static String insertByIdentity(String fileds, String values) {
		// Columns in fileds and entries in values must match in order and count; neither is
		// escaped here.
		return MessageFormat.format(instertSql, fileds, values);
	}

	// ID
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	// 主订单号
	private String orderMainNo = "";

	public String getOrderMainNo() {
		return orderMainNo;
	}

	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	}

	// 邀请码
	private String bindCode = "";

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

	// 下单时间
	private String createtime = "";

	/**
	 * The order time is a String here, not a Timestamp as in the other table classes, so its text
	 * format is whatever the caller supplies; it maps to CREATE_TIME.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	// 客户
	private String customerId = "";

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	// 是否首单
	private Integer isFirstOrder;

	public Integer getIsFirstOrder() {
		return isFirstOrder;
	}

	public void setIsFirstOrder(Integer isFirstOrder) {
		this.isFirstOrder = isFirstOrder;
	}

	// 来源客户
	private String source = "";

	/**
	 * A String here, whereas the SOURCE column of t_mall_customer maps to an Integer property, so
	 * values cannot move between the two classes without conversion.
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	// 等级
	private Integer level;

	/**
	 * Null until set; the boxed level, isFirstOrder and orderType all read null rather than 0 on a
	 * fresh object.
	 */
	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	// 订单类型
	private Integer orderType;

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	// 订单金额
	private java.math.BigDecimal totalAmout;

	/**
	 * BigDecimal keeps the amount exact, unlike the float amounts on the order entities; it is
	 * null until set.
	 */
	public java.math.BigDecimal getTotalAmout() {
		return totalAmout;
	}

	public void setTotalAmout(java.math.BigDecimal totalAmout) {
		this.totalAmout = totalAmout;
	}

	/**
	 * fields.createtime and fields.totalAmout give CREATE_TIME and TOTAL_AMOUNT, the two columns
	 * whose names do not follow the property spelling.
	 */
	public static class fields {
		public static String id = "ID";
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String bindCode = "BIND_CODE";
		public static String createtime = "CREATE_TIME";
		public static String customerId = "CUSTOMER_ID";
		public static String isFirstOrder = "IS_FIRST_ORDER";
		public static String source = "SOURCE";
		public static String level = "LEVEL";
		public static String orderType = "ORDER_TYPE";
		public static String totalAmout = "TOTAL_AMOUNT";
	}
}
