/*
 * Represents one row of t_mall_weixin_menu_media, which pairs a MENU_ID with a MEDIA_ID under a
 * numeric MENU_MEDIA_ID key. Static methods format that key, or caller-supplied SQL fragments,
 * into fixed statement templates and return the text for another component to run.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_weixin_menu_media implements Serializable{
	public static String allFields = "MENU_MEDIA_ID,MENU_ID,MEDIA_ID";
	public static String primaryKey = "MENU_MEDIA_ID";
	public static String tableName = "t_mall_weixin_menu_media";

	/**
	 * The numeric key is placed without quotes, so MENU_MEDIA_ID=7 is produced for id 7.
	 */
	private static String sqlExists = "select 1 from t_mall_weixin_menu_media where MENU_MEDIA_ID={0}";
	private static String sql = "select * from t_mall_weixin_menu_media where MENU_MEDIA_ID={0}";
	private static String updateSql = "update t_mall_weixin_menu_media set {1} where MENU_MEDIA_ID={0}";
	private static String deleteSql = "delete from t_mall_weixin_menu_media where MENU_MEDIA_ID={0}";
	private static String instertSql = "insert into t_mall_weixin_menu_media ({0}) values({1});";

	public static String queryByIdentity(Integer MENU_MEDIA_ID){
		// Passing a String rather than the Integer keeps MessageFormat from adding grouping
		// separators to large ids.
		return MessageFormat.format(sql,String.valueOf(MENU_MEDIA_ID));
	}

	public static String existsByIdentity(Integer MENU_MEDIA_ID){
		return MessageFormat.format(sqlExists,String.valueOf(MENU_MEDIA_ID));
	}

	public static String deleteByIdentity(Integer MENU_MEDIA_ID){
		return MessageFormat.format(deleteSql,String.valueOf(MENU_MEDIA_ID));
	}

	public static String updateByIdentity(Integer MENU_MEDIA_ID,String updateParam){
		// The SET clause comes from updateParam unchanged and fills {1}; the id fills {0}.
		return MessageFormat.format(updateSql,String.valueOf(MENU_MEDIA_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	private Integer menuMediaId;
	public Integer getMenuMediaId() {
		return menuMediaId;
	}

	public void setMenuMediaId(Integer menuMediaId) {
		this.menuMediaId = menuMediaId;
	}

	/**
	 * Both link columns are text and start as empty strings, while menuMediaId starts as null.
	 */
	private String menuId = "";
	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	private String mediaId = "";
	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * These are the column names used in allFields, keyed by property name.
	 */
	public static class fields{
		public static String menuMediaId = "MENU_MEDIA_ID";
		public static String menuId = "MENU_ID";
		public static String mediaId = "MEDIA_ID";
	}

}
