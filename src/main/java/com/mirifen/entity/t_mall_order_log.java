/*
 * Maps one row of the t_mall_order_log table to a serializable bean and builds SQL strings for it
 * keyed on the numeric ORDER_LOGID. Its static builders take an Integer key and fill templates
 * that leave the key unquoted, unlike the string-keyed tables; the returned text is run by the
 * caller. allFields and the nested fields class name the six columns in the order of the private
 * properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * t_mall_order_log实体属性映射类
 *
 */
@SuppressWarnings("unused")
public class t_mall_order_log implements Serializable {
	// 表字段信息
	public static String allFields = "ORDER_LOGID,CREATE_TIME,OPERATOR,ISSUCCESS,SUMMARY,CONTENT";
	public static String primaryKey = "ORDER_LOGID";
	public static String tableName = "t_mall_order_log";

	// 实体映射、操作的基础查询、编辑、删除、增加 sql语句
	private static String sqlExists = "select 1 from t_mall_order_log where ORDER_LOGID={0}";
	/**
	 * Because ORDER_LOGID is numeric, {0} is not quoted: an id of 42 gives select * from
	 * t_mall_order_log where ORDER_LOGID=42.
	 */
	private static String sql = "select * from t_mall_order_log where ORDER_LOGID={0}";
	private static String updateSql = "update t_mall_order_log set {1} where ORDER_LOGID={0}";
	private static String deleteSql = "delete from t_mall_order_log where ORDER_LOGID={0}";
	private static String instertSql = "insert into t_mall_order_log ({0}) values({1});";

	public static String queryByIdentity(Integer ORDER_LOGID) {
		// Converting to String first stops MessageFormat from applying locale number formatting,
		// which would render 1234 as 1,234 in many locales; a null id becomes the text null,
		// giving ORDER_LOGID=null, which matches no row.
		return MessageFormat.format(sql, String.valueOf(ORDER_LOGID));
	}

	public static String existsByIdentity(Integer ORDER_LOGID) {
		return MessageFormat.format(sqlExists, String.valueOf(ORDER_LOGID));
	}

	public static String deleteByIdentity(Integer ORDER_LOGID) {
		return MessageFormat.format(deleteSql, String.valueOf(ORDER_LOGID));
	}

	public static String updateByIdentity(Integer ORDER_LOGID, String updateParam) {
		// updateByIdentity(42, "ISSUCCESS=1") gives update t_mall_order_log set ISSUCCESS=1 where
		// ORDER_LOGID=42.
		return MessageFormat.format(updateSql, String.valueOf(ORDER_LOGID), updateParam);
	}

	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * public fields
	 */
	public static class fields {
		public static String orderLogid = "ORDER_LOGID";
		public static String createTime = "CREATE_TIME";
		public static String operator = "OPERATOR";
		public static String issuccess = "ISSUCCESS";
		public static String summary = "SUMMARY";
		public static String content = "CONTENT";
	}

	/**
	 * private fields
	 */
	private Integer orderLogid;
	/**
	 * This entity keeps CREATE_TIME as a Timestamp rather than text, and it starts as null.
	 */
	private Timestamp createTime;
	private String operator = "";
	/**
	 * Integer, null until set; the class places no limit on its values.
	 */
	private Integer issuccess;
	private String summary = "";
	private String content = "";

	/**
	 * ORDER_LOGID：日志ID  getter setter
	 */
	public Integer getOrderLogid() {
		return orderLogid;
	}

	/**
	 * ORDER_LOGID：日志ID  getter setter
	 */
	public void setOrderLogid(Integer orderLogid) {
		this.orderLogid = orderLogid;
	}

	/**
	 * CREATE_TIME：创建时间  getter setter
	 */
	public Timestamp getCreateTime() {
		return createTime;
	}

	/**
	 * CREATE_TIME：创建时间  getter setter
	 */
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	/**
	 * OPERATOR：执行人  getter setter
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * OPERATOR：执行人  getter setter
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * ISSUCCESS：是否成功  getter setter
	 */
	public Integer getIssuccess() {
		return issuccess;
	}

	/**
	 * ISSUCCESS：是否成功  getter setter
	 */
	public void setIssuccess(Integer issuccess) {
		// Stored as passed, including null.
		this.issuccess = issuccess;
	}

	/**
	 * SUMMARY：摘要  getter setter
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * SUMMARY：摘要  getter setter
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * CONTENT：内容  getter setter
	 */
	public String getContent() {
		return content;
	}

	/**
	 * CONTENT：内容  getter setter
	 */
	public void setContent(String content) {
		this.content = content;
	}

}
