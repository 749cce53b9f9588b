/*
 * Holds one row of t_mall_release_config_detail, whose key and other columns are all strings, and
 * builds SQL text for it. Each key-based builder first passes the key through quoteValue, and
 * MessageFormat then places it between single quotes in the template. The update and insert
 * builders also take SQL fragments from the caller and insert them as given.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 商城-配置项明细
 */
public class t_mall_release_config_detail implements Serializable 
{
	public static String allFields = "RELEASE_CONFIG_DETAIL_ID,RELEASE_CONFIG_ID,FILE_NAME,HASH_CODE";
	public static String primaryKey = "RELEASE_CONFIG_DETAIL_ID";
	public static String tableName = "t_mall_release_config_detail";
	
 	/**
 	 * In a MessageFormat pattern a doubled single quote prints one literal quote, so key abc
 	 * renders as RELEASE_CONFIG_DETAIL_ID='abc'.
 	 */
 	private static String sqlExists = "select 1 from t_mall_release_config_detail where RELEASE_CONFIG_DETAIL_ID=''{0}''"; 
 	private static String sql = "select * from t_mall_release_config_detail where RELEASE_CONFIG_DETAIL_ID=''{0}''"; 
	private static String updateSql = "update t_mall_release_config_detail set {1} where RELEASE_CONFIG_DETAIL_ID=''{0}''";
    private static String deleteSql = "delete from t_mall_release_config_detail where RELEASE_CONFIG_DETAIL_ID=''{0}''";
 	private static String instertSql = "insert into t_mall_release_config_detail ({0}) values({1});";
	
 	/**
 	 * Doubles each backslash, then each single quote, so O'Brien becomes O''Brien and a\b becomes
 	 * a\\b; a null key becomes the text null, which then sits inside the quotes as 'null'.
 	 */
 	private static String quoteValue(String value)
    {
    	return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
 	public static String queryByIdentity(String RELEASE_CONFIG_DETAIL_ID)
    {
    	return MessageFormat.format(sql, quoteValue(RELEASE_CONFIG_DETAIL_ID));
    }
    public static String existsByIdentity(String RELEASE_CONFIG_DETAIL_ID)
    {
    	return MessageFormat.format(sqlExists, quoteValue(RELEASE_CONFIG_DETAIL_ID));
    }
    public static String deleteByIdentity(String RELEASE_CONFIG_DETAIL_ID)
    {
    	return MessageFormat.format(deleteSql, quoteValue(RELEASE_CONFIG_DETAIL_ID));
    }
	public static String updateByIdentity(String RELEASE_CONFIG_DETAIL_ID, String updateParam)
    {
    	// Only the key is escaped; updateParam is inserted as given and must quote its own values.
    	return MessageFormat.format(updateSql, quoteValue(RELEASE_CONFIG_DETAIL_ID),updateParam);
    }
	public static String insertByIdentity(String fileds, String values)
    {
    	// Neither argument is escaped here, so the values text must carry its own quoting and line
    	// up with the column list.
    	return MessageFormat.format(instertSql, fileds, values);
    }
 	
 	/**
 	 * String properties start as empty strings rather than null, so a fresh bean returns "" from
 	 * every getter.
 	 */
 	private String releaseConfigDetailId = "";
 	/**
	 * 主键ID
	 */
 	public String getReleaseConfigDetailId() {
		return releaseConfigDetailId;
	}
 	/**
	 * 主键ID
	 */
	public void setReleaseConfigDetailId(String releaseConfigDetailId) {
		this.releaseConfigDetailId = releaseConfigDetailId;
	}
	
 	private String releaseConfigId = "";
 	/**
	 * 配置项ID
	 */
 	public String getReleaseConfigId() {
		return releaseConfigId;
	}
 	/**
	 * 配置项ID
	 */
	public void setReleaseConfigId(String releaseConfigId) {
		this.releaseConfigId = releaseConfigId;
	}
	
 	private String fileName = "";
 	/**
	 * 文件名称
	 */
 	public String getFileName() {
		return fileName;
	}
 	/**
	 * 文件名称
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
 	private String hashCode = "";
 	/**
	 * 文件唯一编码
	 */
 	public String getHashCode() {
		return hashCode;
	}
 	/**
	 * 文件唯一编码
	 */
	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}
	
 	public static class fields{
 		public static String releaseConfigDetailId = "RELEASE_CONFIG_DETAIL_ID";
 		public static String releaseConfigId = "RELEASE_CONFIG_ID";
 		public static String fileName = "FILE_NAME";
 		public static String hashCode = "HASH_CODE";
 	} 
 }
