/*
 * Holds one row of t_mall_release_system, a twelve-column table with a string key, and builds SQL
 * text for it. Key-based builders escape the key through quoteValue and MessageFormat places it
 * inside single quotes; update and insert builders splice in caller fragments unchanged. Most
 * properties are strings that default to empty, while releaseType and releaseClass are Integers
 * that stay null until set. allFields and the fields class list the same twelve columns in the
 * same order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 商城-需发布系统表
 */
public class t_mall_release_system implements Serializable 
{
	/**
	 * Twelve columns, in the same order as the constants in the fields class.
	 */
	public static String allFields = "RELEASE_SYSTEM_ID,RELEASE_NAME,WEB_PATH,WEB_IP,WEB_REPOSITORY_PATH,API_PATH,API_IP,API_REPOSITORY_PATH,RELEASE_TYPE,RELEASE_CLASS,WEB_REPOSITORY_PATH1,API_REPOSITORY_PATH1";
	public static String primaryKey = "RELEASE_SYSTEM_ID";
	public static String tableName = "t_mall_release_system";
	
 	/**
 	 * Each doubled quote in the pattern prints one literal quote, so key sys1 renders as
 	 * RELEASE_SYSTEM_ID='sys1'.
 	 */
 	private static String sqlExists = "select 1 from t_mall_release_system where RELEASE_SYSTEM_ID=''{0}''"; 
 	private static String sql = "select * from t_mall_release_system where RELEASE_SYSTEM_ID=''{0}''"; 
	private static String updateSql = "update t_mall_release_system set {1} where RELEASE_SYSTEM_ID=''{0}''";
    private static String deleteSql = "delete from t_mall_release_system where RELEASE_SYSTEM_ID=''{0}''";
 	private static String instertSql = "insert into t_mall_release_system ({0}) values({1});";
	
 	/**
 	 * Backslashes are doubled and single quotes doubled, so a'b becomes a''b and c\d becomes c\\d;
 	 * a null key becomes the text null and is quoted as 'null'.
 	 */
 	private static String quoteValue(String value)
    {
    	return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
 	public static String queryByIdentity(String RELEASE_SYSTEM_ID)
    {
    	// The escaped key fills the quoted {0}, so a key containing a quote keeps it as part of
    	// the value.
    	return MessageFormat.format(sql, quoteValue(RELEASE_SYSTEM_ID));
    }
    public static String existsByIdentity(String RELEASE_SYSTEM_ID)
    {
    	return MessageFormat.format(sqlExists, quoteValue(RELEASE_SYSTEM_ID));
    }
    public static String deleteByIdentity(String RELEASE_SYSTEM_ID)
    {
    	return MessageFormat.format(deleteSql, quoteValue(RELEASE_SYSTEM_ID));
    }
	public static String updateByIdentity(String RELEASE_SYSTEM_ID, String updateParam)
    {
    	// Only the key goes through quoteValue; updateParam is placed verbatim and must quote its
    	// own strings.
    	return MessageFormat.format(updateSql, quoteValue(RELEASE_SYSTEM_ID),updateParam);
    }
	public static String insertByIdentity(String fileds, String values)
    {
    	// No escaping is applied to either list, so the caller must quote string values such as
    	// WEB_IP or WEB_PATH.
    	return MessageFormat.format(instertSql, fileds, values);
    }
 	
 	/**
 	 * An empty string by default, so queryByIdentity(getReleaseSystemId()) on a fresh bean renders
 	 * RELEASE_SYSTEM_ID=''.
 	 */
 	private String releaseSystemId = "";
 	/**
	 * 主键ID
	 */
 	public String getReleaseSystemId() {
		return releaseSystemId;
	}
 	/**
	 * 主键ID
	 */
	public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
	}
	
 	private String releaseName = "";
 	/**
	 * 系统名称
	 */
 	public String getReleaseName() {
		return releaseName;
	}
 	/**
	 * 系统名称
	 */
	public void setReleaseName(String releaseName) {
		this.releaseName = releaseName;
	}
	
 	private String webPath = "";
 	/**
	 * 物理文件vm存放路径
	 */
 	public String getWebPath() {
		return webPath;
	}
 	/**
	 * 物理文件vm存放路径
	 */
	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}
	
 	private String webIp = "";
 	/**
	 * vm所在ip地址
	 */
 	public String getWebIp() {
		return webIp;
	}
 	/**
	 * vm所在ip地址
	 */
	public void setWebIp(String webIp) {
		this.webIp = webIp;
	}
	
 	private String webRepositoryPath = "";
 	/**
	 * web.zip存放地址
	 */
 	public String getWebRepositoryPath() {
		return webRepositoryPath;
	}
 	/**
	 * web.zip存放地址
	 */
	public void setWebRepositoryPath(String webRepositoryPath) {
		this.webRepositoryPath = webRepositoryPath;
	}
	
 	private String apiPath = "";
 	/**
	 * 物理文件jar路径
	 */
 	public String getApiPath() {
		return apiPath;
	}
 	/**
	 * 物理文件jar路径
	 */
	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}
	
 	private String apiIp = "";
 	/**
	 * jar所在ip
	 */
 	public String getApiIp() {
		return apiIp;
	}
 	/**
	 * jar所在ip
	 */
	public void setApiIp(String apiIp) {
		this.apiIp = apiIp;
	}
	
 	private String apiRepositoryPath = "";
 	/**
	 * api.zip存放地址
	 */
 	public String getApiRepositoryPath() {
		return apiRepositoryPath;
	}
 	/**
	 * api.zip存放地址
	 */
	public void setApiRepositoryPath(String apiRepositoryPath) {
		this.apiRepositoryPath = apiRepositoryPath;
	}
	
 	/**
 	 * Integer with no initial value, so getReleaseType returns null until set.
 	 */
 	private Integer releaseType;
 	/**
	 * 发布方式
	 */
 	public Integer getReleaseType() {
		return releaseType;
	}
 	/**
	 * 发布方式
	 */
	public void setReleaseType(Integer releaseType) {
		this.releaseType = releaseType;
	}
	
 	/**
 	 * Like releaseType, it is null until set.
 	 */
 	private Integer releaseClass;
 	/**
	 * 发布类型
	 */
 	public Integer getReleaseClass() {
		return releaseClass;
	}
 	/**
	 * 发布类型
	 */
	public void setReleaseClass(Integer releaseClass) {
		this.releaseClass = releaseClass;
	}
	
 	/**
 	 * A separate column, WEB_REPOSITORY_PATH1, held apart from webRepositoryPath.
 	 */
 	private String webRepositoryPath1 = "";
 	/**
	 * web.zip存放地址1
	 */
 	public String getWebRepositoryPath1() {
		return webRepositoryPath1;
	}
 	/**
	 * web.zip存放地址1
	 */
	public void setWebRepositoryPath1(String webRepositoryPath1) {
		this.webRepositoryPath1 = webRepositoryPath1;
	}
	
 	/**
 	 * Maps to API_REPOSITORY_PATH1, separate from apiRepositoryPath.
 	 */
 	private String apiRepositoryPath1 = "";
 	/**
	 * api.zip存放地址1
	 */
 	public String getApiRepositoryPath1() {
		return apiRepositoryPath1;
	}
 	/**
	 * api.zip存放地址1
	 */
	public void setApiRepositoryPath1(String apiRepositoryPath1) {
		this.apiRepositoryPath1 = apiRepositoryPath1;
	}
	
 	/**
 	 * Column-name constants, one for each of the twelve entries in allFields.
 	 */
 	public static class fields{
 		public static String releaseSystemId = "RELEASE_SYSTEM_ID";
 		public static String releaseName = "RELEASE_NAME";
 		public static String webPath = "WEB_PATH";
 		public static String webIp = "WEB_IP";
 		public static String webRepositoryPath = "WEB_REPOSITORY_PATH";
 		public static String apiPath = "API_PATH";
 		public static String apiIp = "API_IP";
 		public static String apiRepositoryPath = "API_REPOSITORY_PATH";
 		public static String releaseType = "RELEASE_TYPE";
 		public static String releaseClass = "RELEASE_CLASS";
 		public static String webRepositoryPath1 = "WEB_REPOSITORY_PATH1";
 		public static String apiRepositoryPath1 = "API_REPOSITORY_PATH1";
 	} 
 }
