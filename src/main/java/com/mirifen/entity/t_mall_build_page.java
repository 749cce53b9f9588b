/*
 * Holds one row of the page-builder table and builds SQL text for it, keyed on BUILD_PAGE_ID. The
 * static helpers fill MessageFormat templates with an id or caller-supplied fragments and return
 * the text for the caller to run. The instance fields follow the thirteen columns, and the nested
 * fields class gives their names for building update and insert fragments. The text fields start
 * as "", while the Integer and Timestamp fields start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_build_page implements Serializable {
	
	/**
	 * The thirteen column names are in table order and must match the nested fields class.
	 */
	public static String allFields = 
		"BUILD_PAGE_ID,PAGE_CODE,PAGE_NAME,PAGE_CONTENT,CREATE_TIME,URL,PATH,SAVE_TYPE,PAGE_TYPE,NAV_TYPE,CREATE_USER_NAME,CREATE_USER_ID,IMAGE_URL";//返回所有字段
	
	/**
	 * The key column is BUILD_PAGE_ID, and the WHERE clauses below repeat it literally instead of
	 * reading this field.
	 */
	public static String primaryKey = "BUILD_PAGE_ID";//主键
	public static String tableName = "t_mall_build_page";//表名
	
	//==================================================================================
	//sql 
	//==================================================================================
	private static String sqlExists = "select 1 from t_mall_build_page where " + primaryKey + "={0}";//是否存在
	private static String sql = "select * from t_mall_build_page where BUILD_PAGE_ID={0}";//查询sql
	private static String updateSql = "update t_mall_build_page set {1} where BUILD_PAGE_ID={0}";//更新sql
	private static String deleteSql = "delete from t_mall_build_page where BUILD_PAGE_ID={0}";//删除sql
	private static String instertSql = "insert into t_mall_build_page ({0}) values({1});";//插入sql
	
	//==================================================================================
	//标准操作
	//==================================================================================
	public static String queryByIdentity(Integer BUILD_PAGE_ID){
		// Converting the id to a string first means MessageFormat copies its digits as they are:
		// 15000 stays 15000, not 15,000. A null id gives BUILD_PAGE_ID=null.
		return MessageFormat.format(sql, String.valueOf(BUILD_PAGE_ID));
	}
	public static String existsByIdentity(Integer BUILD_PAGE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(BUILD_PAGE_ID));
	}
	public static String deleteByIdentity(Integer BUILD_PAGE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(BUILD_PAGE_ID));
	}
	public static String updateByIdentity(Integer BUILD_PAGE_ID,String updateParam){
		// Argument 0 fills the key and argument 1 the SET clause. For example, (12,
		// "PAGE_NAME='home'") gives update t_mall_build_page set PAGE_NAME='home' where
		// BUILD_PAGE_ID=12.
		return MessageFormat.format(updateSql, String.valueOf(BUILD_PAGE_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		// The columns and values are spliced in unchanged and must match by position and count; a
		// PAGE_CONTENT value has to be quoted inside the values string.
		return MessageFormat.format(instertSql, fileds,values);
	}
	
	
	
	//自增编号
	private Integer buildPageId;

	public Integer getBuildPageId() {
		return buildPageId;
	}

	public void setBuildPageId(Integer buildPageId) {
		this.buildPageId = buildPageId;
	}	
	
	//页面编号
	private String pageCode = "";

	public String getPageCode() {
		return this.pageCode;
	}

	public void setPageCode(String pageCode) {
		this.pageCode = pageCode;
	}	
	
	//页面名称
	private String pageName = "";

	public String getPageName() {
		return this.pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}	
	
	//页面配置内容
	private String pageContent = "";

	/**
	 * Starts as "" like the other text properties, so reading it on a fresh object never returns
	 * null.
	 */
	public String getPageContent() {
		return this.pageContent;
	}

	public void setPageContent(String pageContent) {
		this.pageContent = pageContent;
	}	
	
	//创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}	
	
	//url
	private String url = "";

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}	
	
	//路径
	private String path = "";

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}	
	
	//路径存放类型 1 微信，2大物
	private Integer saveType;

	/**
	 * saveType, pageType and navType are Integer codes that start as null until set, so unboxing
	 * them on a fresh object throws.
	 */
	public Integer getSaveType() {
		return saveType;
	}

	public void setSaveType(Integer saveType) {
		this.saveType = saveType;
	}	
	
	//页面类型 1，微信
	private Integer pageType;

	public Integer getPageType() {
		return pageType;
	}

	public void setPageType(Integer pageType) {
		this.pageType = pageType;
	}	
	
	//1 购物车诶
	private Integer navType;

	public Integer getNavType() {
		return navType;
	}

	public void setNavType(Integer navType) {
		this.navType = navType;
	}	
	
	//创建人
	private String createUserName = "";

	public String getCreateUserName() {
		return this.createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}	
	
	//创建人id
	private String createUserId = "";

	public String getCreateUserId() {
		return this.createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}	
	
	//页面预览图片url
	private String imageUrl = "";

	public String getImageUrl() {
		return this.imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}	
	
	//==================================================================================
	//字段枚举
	//==================================================================================
	public static class fields{
		
		/**
		 * Each constant gives the column name for the property of the same name, in allFields
		 * order.
		 */
		public static String buildPageId = "BUILD_PAGE_ID";	
		public static String pageCode = "PAGE_CODE";	
		public static String pageName = "PAGE_NAME";	
		public static String pageContent = "PAGE_CONTENT";	
		public static String createTime = "CREATE_TIME";	
		public static String url = "URL";	
		public static String path = "PATH";	
		public static String saveType = "SAVE_TYPE";	
		public static String pageType = "PAGE_TYPE";	
		public static String navType = "NAV_TYPE";	
		public static String createUserName = "CREATE_USER_NAME";	
		public static String createUserId = "CREATE_USER_ID";	
		public static String imageUrl = "IMAGE_URL";	
	
	}
	
}
