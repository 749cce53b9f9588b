/*
 * Holds one row of t_mall_release_history as a serializable bean and builds SQL text for it from
 * MessageFormat templates keyed by an Integer id. createTime is the only Timestamp property and,
 * like the Integer key, starts as null, while the string columns start empty. The insert and
 * update builders take SQL fragments from the caller, so any formatting of the timestamp or
 * quoting of message text must be done before they are called.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 商城-发布历史
 */
public class t_mall_release_history implements Serializable 
{
	public static String allFields = "RELEASE_HISTORY_ID,RELEASE_CONFIG_ID,RELEASE_SYSTEM_ID,CREATE_TIME,USER_ID,MESSAGE";
	public static String primaryKey = "RELEASE_HISTORY_ID";
	public static String tableName = "t_mall_release_history";
	
 	/**
 	 * The id is written without quotes; a null id yields RELEASE_HISTORY_ID=null.
 	 */
 	private static String sqlExists = "select 1 from t_mall_release_history where RELEASE_HISTORY_ID={0}"; 
 	private static String sql = "select * from t_mall_release_history where RELEASE_HISTORY_ID={0}"; 
	private static String updateSql = "update t_mall_release_history set {1} where RELEASE_HISTORY_ID={0}";
    private static String deleteSql = "delete from t_mall_release_history where RELEASE_HISTORY_ID={0}";
 	private static String instertSql = "insert into t_mall_release_history ({0}) values({1});";
	
 	public static String queryByIdentity(Integer RELEASE_HISTORY_ID)
    {
    	// Formatting the String form prevents locale grouping, so id 10000 appears as 10000 and
    	// not 10,000.
    	return MessageFormat.format(sql, String.valueOf(RELEASE_HISTORY_ID));
    }
    public static String existsByIdentity(Integer RELEASE_HISTORY_ID)
    {
    	return MessageFormat.format(sqlExists, String.valueOf(RELEASE_HISTORY_ID));
    }
    public static String deleteByIdentity(Integer RELEASE_HISTORY_ID)
    {
    	return MessageFormat.format(deleteSql, String.valueOf(RELEASE_HISTORY_ID));
    }
	public static String updateByIdentity(Integer RELEASE_HISTORY_ID, String updateParam)
    {
    	// The key fills {0} and updateParam fills {1}, even though {1} comes first in the text.
    	return MessageFormat.format(updateSql, String.valueOf(RELEASE_HISTORY_ID),updateParam);
    }
	public static String insertByIdentity(String fileds, String values)
    {
    	// fileds and values are inserted unchanged, so a CREATE_TIME value must already be written
    	// as SQL literal text.
    	return MessageFormat.format(instertSql, fileds, values);
    }
 	
 	private Integer releaseHistoryId;
 	/**
	 * 主键ID
	 */
 	public Integer getReleaseHistoryId() {
		return releaseHistoryId;
	}
 	/**
	 * 主键ID
	 */
	public void setReleaseHistoryId(Integer releaseHistoryId) {
		this.releaseHistoryId = releaseHistoryId;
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
	
 	private String releaseSystemId = "";
 	/**
	 * 所属系统
	 */
 	public String getReleaseSystemId() {
		return releaseSystemId;
	}
 	/**
	 * 所属系统
	 */
	public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
	}
	
 	/**
 	 * Left null until set; getCreateTime can return null for a new bean.
 	 */
 	private Timestamp createTime;
 	/**
	 * 创建时间
	 */
 	public Timestamp getCreateTime() {
		return createTime;
	}
 	/**
	 * 创建时间
	 */
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	
 	private String userId = "";
 	/**
	 * 操作用户
	 */
 	public String getUserId() {
		return userId;
	}
 	/**
	 * 操作用户
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
 	/**
 	 * Starts as an empty string, as do the other String properties.
 	 */
 	private String message = "";
 	/**
	 * 具体信息
	 */
 	public String getMessage() {
		return message;
	}
 	/**
	 * 具体信息
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
 	/**
 	 * Column-name constants for all six columns listed in allFields.
 	 */
 	public static class fields{
 		public static String releaseHistoryId = "RELEASE_HISTORY_ID";
 		public static String releaseConfigId = "RELEASE_CONFIG_ID";
 		public static String releaseSystemId = "RELEASE_SYSTEM_ID";
 		public static String createTime = "CREATE_TIME";
 		public static String userId = "USER_ID";
 		public static String message = "MESSAGE";
 	} 
 }
