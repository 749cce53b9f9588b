/*
 * Maps one row of t_mall_release_config (name, remark, system id, git branch, status, class id and
 * rate) and builds SQL strings for it keyed on RELEASE_CONFIG_ID. Unlike the refund and regular
 * entities, the id-based helpers here pass the id through escapeLiteral before formatting. The
 * insert lists and the update set clause are still used exactly as given.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/** 发布系统配置实体 **/
public class t_mall_release_config implements Serializable {

	/**
	 * Nine column names, in the same order as the fields constants.
	 */
	public static String allFields = "RELEASE_CONFIG_ID,RELEASE_CONFIG_NAME,REMARK,RELEASE_SYSTEM_ID,GIT_BRANCH,CREATE_TIME,STATUS,RELEASE_CONFIG_CLASS_ID,RATE";

	public static class fields {
		public static String releaseConfigId = "RELEASE_CONFIG_ID";
		public static String releaseConfigName = "RELEASE_CONFIG_NAME";
		public static String remark = "REMARK";
		public static String releaseSystemId = "RELEASE_SYSTEM_ID";
		public static String gitBranch = "GIT_BRANCH";
		public static String createTime = "CREATE_TIME";
		public static String status = "STATUS";
		public static String releaseConfigClassId = "RELEASE_CONFIG_CLASS_ID";
		public static String rate = "RATE";
	}

	public static String primaryKey = "RELEASE_CONFIG_ID";
	public static String tableName = "t_mall_release_config";

	/**
	 * MessageFormat prints each doubled quote as one, so the escaped id lands inside a
	 * single-quoted SQL literal.
	 */
	private static String sqlExists = "select 1 from t_mall_release_config where RELEASE_CONFIG_ID=''{0}''";
	private static String sql = "select * from t_mall_release_config where RELEASE_CONFIG_ID=''{0}''";
	private static String updateSql = "update t_mall_release_config set {1} where RELEASE_CONFIG_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_release_config where RELEASE_CONFIG_ID=''{0}''";
	private static String instertSql = "insert into t_mall_release_config ({0}) values({1});";

	/**
	 * Doubles every backslash and every single quote, so a'b becomes a''b and a\b becomes a\\b. A
	 * null value would throw NullPointerException, but every caller passes the result of
	 * String.valueOf, which is never null.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Trace for id a'b: escapeLiteral gives a''b, and the result is select * from
	 * t_mall_release_config where RELEASE_CONFIG_ID='a''b'. MessageFormat does not re-parse
	 * argument text, so the doubled quote survives.
	 */
	public static String queryByIdentity(String RELEASE_CONFIG_ID) {
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(RELEASE_CONFIG_ID)));
	}

	public static String existsByIdentity(String RELEASE_CONFIG_ID) {
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(RELEASE_CONFIG_ID)));
	}

	public static String deleteByIdentity(String RELEASE_CONFIG_ID) {
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(RELEASE_CONFIG_ID)));
	}

	/**
	 * Only the id is escaped; updateParam is copied after set unchanged, so any literals in it
	 * must already be quoted and escaped by the caller.
	 */
	public static String updateByIdentity(String RELEASE_CONFIG_ID, String updateParam) {
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(RELEASE_CONFIG_ID)), updateParam);
	}

	/**
	 * Neither list is escaped here, so text values must arrive as finished SQL literals.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}

	/** 标识ID **/
	private String releaseConfigId = "";

	public String getReleaseConfigId() {
		return releaseConfigId;
	}

	public void setReleaseConfigId(String releaseConfigId) {
		this.releaseConfigId = releaseConfigId;
	}

	/**
	 * 配置名称
	 **/
	private String releaseConfigName = "";

	public String getReleaseConfigName() {
		return releaseConfigName;
	}

	public void setReleaseConfigName(String releaseConfigName) {
		this.releaseConfigName = releaseConfigName;
	}

	/**
	 * 备注
	 **/
	private String remark = "";

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 发布系统ID
	 **/
	private String releaseSystemId = "";

	public String getReleaseSystemId() {
		return releaseSystemId;
	}

	public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
	}

	/**
	 * 配置分支
	 **/
	private String gitBranch = "";

	public String getGitBranch() {
		return gitBranch;
	}

	public void setGitBranch(String gitBranch) {
		this.gitBranch = gitBranch;
	}

	/**
	 * 创建时间
	 **/
	private Timestamp createTime;

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	/**
	 * 状态
	 **/
	private Integer status;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * 类型
	 **/
	private Integer releaseConfigClassId;

	public Integer getReleaseConfigClassId() {
		return releaseConfigClassId;
	}

	public void setReleaseConfigClassId(Integer releaseConfigClassId) {
		this.releaseConfigClassId = releaseConfigClassId;
	}

	/**
	 * 等级
	 **/
	private Integer rate;

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

}
