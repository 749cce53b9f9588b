/*
 * Maps one row of t_mall_index_item to a bean and builds select, exists, update, delete and insert
 * SQL text keyed on INDEX_ITEM_ID. Each builder formats a private pattern with MessageFormat and
 * returns the string, leaving execution to the caller. The key goes in through String.valueOf
 * without escaping, between quotes the pattern supplies. The nested fields class pairs each
 * property with its column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_index_item implements Serializable{
	//Fields
	public static String allFields="INDEX_ITEM_ID,NAV_ID,ITEM_TYPE,PRO_ID,ITEM_SN,BUILD_PAGE_ID";
	public static String primaryKey = "INDEX_ITEM_ID";
	public static String tableName = "t_mall_index_item";
	
	//SQL
	private static String sqlExists="select 1 from t_mall_index_item where INDEX_ITEM_ID=''{0}''";
	/**
	 * ''{0}'' prints as '{0}', so key 3 gives select * from t_mall_index_item where
	 * INDEX_ITEM_ID='3'.
	 */
	private static String sql="select * from t_mall_index_item where INDEX_ITEM_ID=''{0}''";
	private static String updateSql="update t_mall_index_item set {1} where INDEX_ITEM_ID=''{0}''";
	private static String deleteSql="delete from t_mall_index_item where INDEX_ITEM_ID=''{0}''";
	private static String instertSql="insert into t_mall_index_item ({0}) values({1});";

	/**
	 * 根据Id查询SQL(主键)
	 * @param iNDEX_ITEM_ID
	 * @return String(sql)
	 */
	public static String queryByIdentity(String iNDEX_ITEM_ID) {
		// String.valueOf turns a null key into the text null, so the clause reads
		// INDEX_ITEM_ID='null'.
		return MessageFormat.format(sql,String.valueOf(iNDEX_ITEM_ID));
	}
	/**
	 * 判断是否存在的SQL
	 * @param iNDEX_ITEM_ID
	 * @return String
	 */
	public static String existsByIdentity(String iNDEX_ITEM_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(iNDEX_ITEM_ID));
	}
	/**
	 * 根据主键删除的SQL
	 * @param iNDEX_ITEM_ID
	 * @return String(sql)
	 */
	public static String deleteByIdentity(String iNDEX_ITEM_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(iNDEX_ITEM_ID));
	}
	/**
	 * 根据主键更新的SQL(单主键)
	 * @param iNDEX_ITEM_ID
	 * @param updateParam
	 * @return String
	 */
	public static String updateByIdentity(String iNDEX_ITEM_ID,String updateParam) {
		// {1} receives updateParam verbatim as the SET clause, for example ITEM_SN=2, while {0}
		// receives the key.
		return MessageFormat.format(updateSql, String.valueOf(iNDEX_ITEM_ID),
				updateParam);
	}
	/**
	 * 插入的SQL(单主键)
	 * @param fileds
	 * @param values
	 * @return String(sql)
	 */
	public static String insertByIdentity(String fileds,String values) {
		// The column and value lists are inserted as given and must line up one to one, for
		// example NAV_ID,ITEM_SN with 'n1',1.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * 主建ID
	 */
	private String indexItemId="";
	public String getIndexItemId() {
		return this.indexItemId;
	}
	public void setIndexItemId(String indexItemId) {
		this.indexItemId = indexItemId;
	}
	/**
	 * 导航表主键 分类表的pid
	 */
	private String navId="";
	public String getNavId() {
		return this.navId;
	}
	public void setNavId(String navId) {
		this.navId = navId;
	}
	/**
	 * 模块类型
	 */
	private String itemType="";
	public String getItemType() {
		return this.itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	/**
	 * 内容表的table_id
	 */
	private String proId="";
	public String getProId() {
		return this.proId;
	}
	public void setProId(String proId) {
		this.proId = proId;
	}
	/**
	 * 排序
	 */
	private Integer itemSn;
	/**
	 * itemSn and buildPageId are Integers that stay null until set, unlike the String fields,
	 * which start empty.
	 */
	public Integer getItemSn() {
		return this.itemSn;
	}
	public void setItemSn(Integer itemSn) {
		this.itemSn = itemSn;
	}
	private Integer buildPageId;
	public Integer getBuildPageId() {
		return this.buildPageId;
	}
	public void setBuildPageId(Integer buildPageId) {
		this.buildPageId = buildPageId;
	}
	
	//数据表字段
	public static class fields{
		/**
		 * Each constant is the column name behind the same-named bean property, in the order
		 * allFields lists them.
		 */
		public static String indexItemId="INDEX_ITEM_ID";
	/**
	 * 导航表主键 分类表的pid
	 */
		public static String navId="NAV_ID";
	/**
	 * 模块类型
	 */
		public static String itemType="ITEM_TYPE";
	/**
	 * 内容表的table_id
	 */
		public static String proId="PRO_ID";
	/**
	 * 排序
	 */
		public static String itemSn="ITEM_SN";
		public static String buildPageId="BUILD_PAGE_ID";
	}
}
