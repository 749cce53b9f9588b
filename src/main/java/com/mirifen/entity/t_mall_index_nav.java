/*
 * Maps one row of t_mall_index_nav to a bean and builds select, exists, update, delete and insert
 * SQL text keyed on INDEX_NAV_ID. Each builder fills a private MessageFormat pattern and returns
 * the string for the caller to run. The key goes in through String.valueOf unescaped, between
 * quotes the pattern supplies, while update and insert copy their clause arguments in as written.
 * Properties are plain get/set pairs, and the nested fields class gives the column name behind
 * each one.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_index_nav implements Serializable{
	//Fields
	public static String allFields="INDEX_NAV_ID,NAV_NAME,NAV_NAME_1,NAV_NAME_2,NAV_NAME_3,NAV_TERMINAL,NAV_SN,COUNTDOWN,NAV_ICON,IS_SHOW,CREATE_TIME,CREATE_USER";
	/**
	 * INDEX_NAV_ID is the column every pattern below filters on.
	 */
	public static String primaryKey = "INDEX_NAV_ID";
	public static String tableName = "t_mall_index_nav";
	
	//SQL
	private static String sqlExists="select 1 from t_mall_index_nav where INDEX_NAV_ID=''{0}''";
	/**
	 * ''{0}'' prints as '{0}', so key 5 yields select * from t_mall_index_nav where
	 * INDEX_NAV_ID='5', and a null key yields INDEX_NAV_ID='null'.
	 */
	private static String sql="select * from t_mall_index_nav where INDEX_NAV_ID=''{0}''";
	/**
	 * The key fills {0} and the caller's SET clause fills {1}, although {1} appears first in the
	 * text.
	 */
	private static String updateSql="update t_mall_index_nav set {1} where INDEX_NAV_ID=''{0}''";
	private static String deleteSql="delete from t_mall_index_nav where INDEX_NAV_ID=''{0}''";
	private static String instertSql="insert into t_mall_index_nav ({0}) values({1});";

	/**
	 * 根据Id查询SQL(主键)
	 * @param iNDEX_NAV_ID
	 * @return String(sql)
	 */
	public static String queryByIdentity(String iNDEX_NAV_ID) {
		return MessageFormat.format(sql,String.valueOf(iNDEX_NAV_ID));
	}
	/**
	 * 判断是否存在的SQL
	 * @param iNDEX_NAV_ID
	 * @return String
	 */
	public static String existsByIdentity(String iNDEX_NAV_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(iNDEX_NAV_ID));
	}
	/**
	 * 根据主键删除的SQL
	 * @param iNDEX_NAV_ID
	 * @return String(sql)
	 */
	public static String deleteByIdentity(String iNDEX_NAV_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(iNDEX_NAV_ID));
	}
	/**
	 * 根据主键更新的SQL(单主键)
	 * @param iNDEX_NAV_ID
	 * @param updateParam
	 * @return String
	 */
	public static String updateByIdentity(String iNDEX_NAV_ID,String updateParam) {
		// Only String.valueOf touches the key. updateParam is placed as it stands, for example
		// IS_SHOW=0,NAV_SN=3.
		return MessageFormat.format(updateSql, String.valueOf(iNDEX_NAV_ID),
				updateParam);
	}
	/**
	 * 插入的SQL(单主键)
	 * @param fileds
	 * @param values
	 * @return String(sql)
	 */
	public static String insertByIdentity(String fileds,String values) {
		// Both lists go in unchanged, so the caller supplies matching column and value lists in
		// SQL form, for example NAV_NAME,NAV_SN with 'home',1.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * 主建ID
	 */
	private String indexNavId="";
	public String getIndexNavId() {
		return this.indexNavId;
	}
	public void setIndexNavId(String indexNavId) {
		this.indexNavId = indexNavId;
	}
	/**
	 * 分类名称
	 */
	private String navName="";
	public String getNavName() {
		return this.navName;
	}
	public void setNavName(String navName) {
		this.navName = navName;
	}
	/**
	 * 分类名称（一级）
	 */
	private String navName1="";
	/**
	 * navName1 to navName3 back the columns NAV_NAME_1 to NAV_NAME_3. The property names drop the
	 * underscore before the digit.
	 */
	public String getNavName1() {
		return this.navName1;
	}
	public void setNavName1(String navName1) {
		this.navName1 = navName1;
	}
	/**
	 * 分类名称（二级）
	 */
	private String navName2="";
	public String getNavName2() {
		return this.navName2;
	}
	public void setNavName2(String navName2) {
		this.navName2 = navName2;
	}
	/**
	 * 分类名称（三级）
	 */
	private String navName3="";
	public String getNavName3() {
		return this.navName3;
	}
	public void setNavName3(String navName3) {
		this.navName3 = navName3;
	}
	/**
	 * 所属终端
	 */
	private String navTerminal="";
	public String getNavTerminal() {
		return this.navTerminal;
	}
	public void setNavTerminal(String navTerminal) {
		this.navTerminal = navTerminal;
	}
	/**
	 * 排序
	 */
	private Integer navSn;
	/**
	 * navSn, countdown and isShow are Integers and createTime is a Timestamp; all of them are null
	 * until set, while each String field starts as an empty string.
	 */
	public Integer getNavSn() {
		return this.navSn;
	}
	public void setNavSn(Integer navSn) {
		this.navSn = navSn;
	}
	/**
	 * 倒计时
	 */
	private Integer countdown;
	public Integer getCountdown() {
		return this.countdown;
	}
	public void setCountdown(Integer countdown) {
		this.countdown = countdown;
	}
	/**
	 * 图片名称
	 */
	private String navIcon="";
	public String getNavIcon() {
		return this.navIcon;
	}
	public void setNavIcon(String navIcon) {
		this.navIcon = navIcon;
	}
	/**
	 * 是否显示
	 */
	private Integer isShow;
	public Integer getIsShow() {
		return this.isShow;
	}
	public void setIsShow(Integer isShow) {
		this.isShow = isShow;
	}
	/**
	 * 创建时间
	 */
	private Timestamp createTime;
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	/**
	 * 创建人Id
	 */
	private String createUser="";
	public String getCreateUser() {
		return this.createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	
	//数据表字段
	public static class fields{
		/**
		 * These twelve constants give the column behind each same-named property, in the same
		 * order as allFields.
		 */
		public static String indexNavId="INDEX_NAV_ID";
	/**
	 * 分类名称
	 */
		public static String navName="NAV_NAME";
	/**
	 * 分类名称（一级）
	 */
		public static String navName1="NAV_NAME_1";
	/**
	 * 分类名称（二级）
	 */
		public static String navName2="NAV_NAME_2";
	/**
	 * 分类名称（三级）
	 */
		public static String navName3="NAV_NAME_3";
	/**
	 * 所属终端
	 */
		public static String navTerminal="NAV_TERMINAL";
	/**
	 * 排序
	 */
		public static String navSn="NAV_SN";
	/**
	 * 倒计时
	 */
		public static String countdown="COUNTDOWN";
	/**
	 * 图片名称
	 */
		public static String navIcon="NAV_ICON";
	/**
	 * 是否显示
	 */
		public static String isShow="IS_SHOW";
	/**
	 * 创建时间
	 */
		public static String createTime="CREATE_TIME";
	/**
	 * 创建人Id
	 */
		public static String createUser="CREATE_USER";
	}
}
