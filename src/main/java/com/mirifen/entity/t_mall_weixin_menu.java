/*
 * Represents one row of t_mall_weixin_menu and builds select, exists, update, delete and insert
 * statements as strings. Rows are keyed by a text MENU_ID, so each keyed template wraps the id in
 * SQL quotes. Getters and setters carry the eight columns, and the fields class maps property
 * names to column names.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_weixin_menu implements Serializable{
	public static String allFields = "MENU_ID,MENU_NAME,MENU_KEY,MENU_URL,MENU_TYPE,MENU_LEVEL,SORT,F_ID";
	public static String primaryKey = "MENU_ID";
	public static String tableName = "t_mall_weixin_menu";

	/**
	 * In a MessageFormat pattern, two single quotes produce one literal quote, so id m1 yields
	 * MENU_ID='m1'; a lone quote would instead start quoted pattern text and suppress the {0}
	 * substitution.
	 */
	private static String sqlExists = "select 1 from t_mall_weixin_menu where MENU_ID=''{0}''";
	private static String sql = "select * from t_mall_weixin_menu where MENU_ID=''{0}''";
	private static String updateSql = "update t_mall_weixin_menu set {1} where MENU_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_weixin_menu where MENU_ID=''{0}''";
	private static String instertSql = "insert into t_mall_weixin_menu ({0}) values({1});";

	public static String queryByIdentity(String MENU_ID){
		// The id goes between the quotes as given, with no doubling of quotes it contains; a null
		// id yields the literal text 'null'.
		return MessageFormat.format(sql,String.valueOf(MENU_ID));
	}

	public static String existsByIdentity(String MENU_ID){
		return MessageFormat.format(sqlExists,String.valueOf(MENU_ID));
	}

	public static String deleteByIdentity(String MENU_ID){
		return MessageFormat.format(deleteSql,String.valueOf(MENU_ID));
	}

	public static String updateByIdentity(String MENU_ID,String updateParam){
		// updateParam is inserted as an argument, not as pattern text, so quotes inside it reach
		// the SQL unchanged.
		return MessageFormat.format(updateSql,String.valueOf(MENU_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	/**
	 * Text columns default to empty strings, so getters return an empty string until a setter
	 * assigns something else, null included.
	 */
	private String menuId = "";
	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	private String menuName = "";
	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	private String menuKey = "";
	public String getMenuKey() {
		return menuKey;
	}

	public void setMenuKey(String menuKey) {
		this.menuKey = menuKey;
	}

	private String menuUrl = "";
	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	private String menuType = "";
	/**
	 * The numeric columns menuLevel and sort have no default and read back as null until set.
	 */
	private Integer menuLevel;
	private Integer sort;
	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public Integer getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(Integer menuLevel) {
		this.menuLevel = menuLevel;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	/**
	 * This property maps to column F_ID through the getFId and setFId pair and fields.fId.
	 */
	private String fId = "";
	public String getFId() {
		return fId;
	}

	public void setFId(String fId) {
		this.fId = fId;
	}

	/**
	 * Each constant holds the column name for the property of the same name, in the same order as
	 * allFields.
	 */
	public static class fields{
		public static String menuId = "MENU_ID";
		public static String menuName = "MENU_NAME";
		public static String menuKey = "MENU_KEY";
		public static String menuUrl = "MENU_URL";
		public static String menuType = "MENU_TYPE";
		public static String menuLevel = "MENU_LEVEL";
		public static String sort = "SORT";
		public static String fId = "F_ID";
	}

}
