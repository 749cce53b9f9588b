/*
 * Holds one t_mall_release_version row and builds SQL text that finds, tests, deletes, updates or
 * inserts a row by its text key VERSION_ID. Unlike the numeric-key tables, each key first passes
 * through quoteValue and then lands inside quotes in the template.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 发布版本
 */
public class t_mall_release_version implements Serializable {

	public static String allFields = "VERSION_ID,VERSION_NAME,FUNC,STATUS,CREATE_TIME";

	public static String primaryKey = "VERSION_ID";

	public static String tableName = "t_mall_release_version";

	/**
	 * In a MessageFormat pattern two single quotes print one, so ''{0}'' yields VERSION_ID='v1'
	 * for the key v1.
	 */
	private static String sqlExists = "select 1 from t_mall_release_version where VERSION_ID=''{0}''";
	private static String sql = "select * from t_mall_release_version where VERSION_ID=''{0}''";
	private static String updateSql = "update t_mall_release_version set {1} where VERSION_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_release_version where VERSION_ID=''{0}''";
	private static String instertSql = "insert into t_mall_release_version ({0}) values({1});";

	public static String queryByIdentity(String VERSION_ID) {
		return MessageFormat.format(sql, quoteValue(VERSION_ID));
	}

	public static String existsByIdentity(String VERSION_ID) {
		return MessageFormat.format(sqlExists, quoteValue(VERSION_ID));
	}

	public static String deleteByIdentity(String VERSION_ID) {
		return MessageFormat.format(deleteSql, quoteValue(VERSION_ID));
	}

	/**
	 * Only the key is escaped. updateParam goes in verbatim and must already be a SQL assignment
	 * list.
	 */
	public static String updateByIdentity(String VERSION_ID, String updateParam) {
		return MessageFormat.format(updateSql, quoteValue(VERSION_ID), updateParam);
	}

	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * Doubles each backslash and each single quote so the key stays inside its quotes: O'K becomes
	 * O''K. A null key becomes the text null through String.valueOf.
	 */
	private static String quoteValue(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	// 版本ID
	private String versionId = "";

	/**
	 * Starts as an empty string, whereas status and createTime stay null until set.
	 */
	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	// 版本名称
	private String versionName = "";

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	// 功能
	private String func = "";

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	// 状态
	private Integer status;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	// 创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}

	public static class fields {
		public static String versionId = "VERSION_ID";
		public static String versionName = "VERSION_NAME";
		public static String func = "FUNC";
		public static String status = "STATUS";
		public static String createTime = "CREATE_TIME";
	}
}
