/*
 * Holds one row of t_mall_release_exclude, a key and a path, and builds SQL text for that table.
 * The key-based builders render the Integer key as bare digits into MessageFormat templates, and
 * the update and insert builders splice in caller-supplied fragments unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 商城-无需发布文件
 */
public class t_mall_release_exclude implements Serializable 
{
	public static String allFields = "RELEASE_EXCLUDE_ID,EXCLUDE_PATH";
	public static String primaryKey = "RELEASE_EXCLUDE_ID";
	public static String tableName = "t_mall_release_exclude";
	
 	/**
 	 * The key is substituted without quotes, so a null id renders as RELEASE_EXCLUDE_ID=null.
 	 */
 	private static String sqlExists = "select 1 from t_mall_release_exclude where RELEASE_EXCLUDE_ID={0}"; 
 	private static String sql = "select * from t_mall_release_exclude where RELEASE_EXCLUDE_ID={0}"; 
	private static String updateSql = "update t_mall_release_exclude set {1} where RELEASE_EXCLUDE_ID={0}";
    private static String deleteSql = "delete from t_mall_release_exclude where RELEASE_EXCLUDE_ID={0}";
 	private static String instertSql = "insert into t_mall_release_exclude ({0}) values({1});";
	
 	public static String queryByIdentity(Integer RELEASE_EXCLUDE_ID)
    {
    	// String.valueOf keeps 2500 as "2500" instead of MessageFormat's grouped "2,500".
    	return MessageFormat.format(sql, String.valueOf(RELEASE_EXCLUDE_ID));
    }
    public static String existsByIdentity(Integer RELEASE_EXCLUDE_ID)
    {
    	return MessageFormat.format(sqlExists, String.valueOf(RELEASE_EXCLUDE_ID));
    }
    public static String deleteByIdentity(Integer RELEASE_EXCLUDE_ID)
    {
    	return MessageFormat.format(deleteSql, String.valueOf(RELEASE_EXCLUDE_ID));
    }
	public static String updateByIdentity(Integer RELEASE_EXCLUDE_ID, String updateParam)
    {
    	// updateParam must already be a full SET list; it is placed as is.
    	return MessageFormat.format(updateSql, String.valueOf(RELEASE_EXCLUDE_ID),updateParam);
    }
	public static String insertByIdentity(String fileds, String values)
    {
    	// The template appends a semicolon after the values list.
    	return MessageFormat.format(instertSql, fileds, values);
    }
 	
 	private Integer releaseExcludeId;
 	/**
	 * 主键ID
	 */
 	public Integer getReleaseExcludeId() {
		return releaseExcludeId;
	}
 	/**
	 * 主键ID
	 */
	public void setReleaseExcludeId(Integer releaseExcludeId) {
		this.releaseExcludeId = releaseExcludeId;
	}
	
 	/**
 	 * Defaults to an empty string, so getExcludePath returns "" rather than null until set.
 	 */
 	private String excludePath = "";
 	/**
	 * 被排除的物理路径
	 */
 	public String getExcludePath() {
		return excludePath;
	}
 	/**
	 * 被排除的物理路径
	 */
	public void setExcludePath(String excludePath) {
		this.excludePath = excludePath;
	}
	
 	public static class fields{
 		public static String releaseExcludeId = "RELEASE_EXCLUDE_ID";
 		public static String excludePath = "EXCLUDE_PATH";
 	} 
 }
