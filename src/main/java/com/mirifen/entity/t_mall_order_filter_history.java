/*
 * Maps one row of the t_mall_order_filter_history table to a serializable bean and builds SQL text
 * for that table keyed on HISTORY_ID. The static builders fill fixed templates with MessageFormat
 * and return statement strings; running them is left to the caller, and nothing here opens a
 * connection. allFields and the nested fields class give the column names in the same order as the
 * private properties, so callers can assemble the column, value and SET lists that the insert and
 * update builders take.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * t_mall_order_filter_history实体属性映射类
 *
 */
@SuppressWarnings("unused")
public class t_mall_order_filter_history implements Serializable {
	// 表字段信息
	public static String allFields = "HISTORY_ID,EXPORT_TIME,DATA_TIME_BEGIN,DATA_TIME_END,FILE_NAME,DATA_COUNT";
	public static String primaryKey = "HISTORY_ID";
	public static String tableName = "t_mall_order_filter_history";

	// 实体映射、操作的基础查询、编辑、删除、增加 sql语句
	private static String sqlExists = "select 1 from t_mall_order_filter_history where HISTORY_ID=''{0}''";
	/**
	 * In a MessageFormat pattern a doubled quote emits one literal quote, so ''{0}'' wraps the id
	 * in single quotes as a SQL string literal.
	 */
	private static String sql = "select * from t_mall_order_filter_history where HISTORY_ID=''{0}''";
	/**
	 * {1} takes a ready-made SET list such as FILE_NAME='a.xls' and is inserted verbatim; {0} is
	 * the key.
	 */
	private static String updateSql = "update t_mall_order_filter_history set {1} where HISTORY_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_order_filter_history where HISTORY_ID=''{0}''";
	private static String instertSql = "insert into t_mall_order_filter_history ({0}) values({1});";

	public static String queryByIdentity(String HISTORY_ID) {
		// String.valueOf turns a null id into the text null, giving HISTORY_ID='null' instead of
		// an exception; an id of H7 yields select * from t_mall_order_filter_history where
		// HISTORY_ID='H7'.
		return MessageFormat.format(sql, String.valueOf(HISTORY_ID));
	}

	public static String existsByIdentity(String HISTORY_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(HISTORY_ID));
	}

	public static String deleteByIdentity(String HISTORY_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(HISTORY_ID));
	}

	public static String updateByIdentity(String HISTORY_ID, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(HISTORY_ID), updateParam);
	}

	public static String insertByIdentity(String fileds, String values) {
		// Both arguments go in unchanged, so the caller must supply a comma-separated column list
		// and a value list already quoted, in matching order.
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * public fields
	 */
	public static class fields {
		public static String historyId = "HISTORY_ID";
		public static String exportTime = "EXPORT_TIME";
		public static String dataTimeBegin = "DATA_TIME_BEGIN";
		public static String dataTimeEnd = "DATA_TIME_END";
		public static String fileName = "FILE_NAME";
		public static String dataCount = "DATA_COUNT";
	}

	/**
	 * private fields
	 */
	private String historyId = "";
	private String exportTime = "";
	private String dataTimeBegin = "";
	private String dataTimeEnd = "";
	private String fileName = "";
	/**
	 * The String properties start as empty strings, but dataCount starts as null until set.
	 */
	private Integer dataCount;

	/**
	 * HISTORY_ID：History_ID  getter setter
	 */
	public String getHistoryId() {
		return historyId;
	}

	/**
	 * HISTORY_ID：History_ID  getter setter
	 */
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}

	/**
	 * EXPORT_TIME：检索订单的时间（格式:yyyy-MM-dd hh:mm:ss）  getter setter
	 */
	public String getExportTime() {
		return exportTime;
	}

	/**
	 * EXPORT_TIME：检索订单的时间（格式:yyyy-MM-dd hh:mm:ss）  getter setter
	 */
	public void setExportTime(String exportTime) {
		// Stored as given; the documented date layout is not checked here.
		this.exportTime = exportTime;
	}

	/**
	 * DATA_TIME_BEGIN：检索的订单开始付款时间;精确到s，格式yyyy-MM-dd hh:mm:ss  getter setter
	 */
	public String getDataTimeBegin() {
		return dataTimeBegin;
	}

	/**
	 * DATA_TIME_BEGIN：检索的订单开始付款时间;精确到s，格式yyyy-MM-dd hh:mm:ss  getter setter
	 */
	public void setDataTimeBegin(String dataTimeBegin) {
		this.dataTimeBegin = dataTimeBegin;
	}

	/**
	 * DATA_TIME_END：检索的订单结束付款时间;精确到s，格式yyyy-MM-dd hh:mm:ss  getter setter
	 */
	public String getDataTimeEnd() {
		return dataTimeEnd;
	}

	/**
	 * DATA_TIME_END：检索的订单结束付款时间;精确到s，格式yyyy-MM-dd hh:mm:ss  getter setter
	 */
	public void setDataTimeEnd(String dataTimeEnd) {
		this.dataTimeEnd = dataTimeEnd;
	}

	/**
	 * FILE_NAME：导出的Excel文件名  getter setter
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * FILE_NAME：导出的Excel文件名  getter setter
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * DATA_COUNT：订单的数量  getter setter
	 */
	public Integer getDataCount() {
		return dataCount;
	}

	/**
	 * DATA_COUNT：订单的数量  getter setter
	 */
	public void setDataCount(Integer dataCount) {
		this.dataCount = dataCount;
	}

}
