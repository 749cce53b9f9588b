/*
 * Holds one row of the member scan log table and builds SQL text for that table through static
 * helpers. Each helper fills a fixed template with MessageFormat and returns the string without
 * running it. The instance fields follow the columns one to one. The nested fields class gives
 * each column's name, so callers can build the update and insert fragments that the helpers
 * expect.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/*
 * 会员扫码日志对象实体
 */

public class t_mall_active_scan implements Serializable {
	
	/**
	 * The nine column names are in table order, and the nested fields class repeats them, so
	 * changing a column means editing both places.
	 */
	public static String allFields = 
		"ID,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,CREATE_TIME,ISNEW,VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID";//返回所有字段
	
	/**
	 * This must stay above the exists template, which reads it when the class initialises;
	 * assigning a new value later leaves that template unchanged.
	 */
	public static String primaryKey = "ID";//主键
	public static String tableName = "t_mall_active_scan";//表名
	
	//==================================================================================
	//sql 
	//==================================================================================
	private static String sqlExists = "select 1 from t_mall_active_scan where " + primaryKey + "={0}";//是否存在
	private static String sql = "select * from t_mall_active_scan where ID={0}";//查询sql
	private static String updateSql = "update t_mall_active_scan set {1} where ID={0}";//更新sql
	private static String deleteSql = "delete from t_mall_active_scan where ID={0}";//删除sql
	private static String instertSql = "insert into t_mall_active_scan ({0}) values({1});";//插入sql
	
	//==================================================================================
	//标准操作
	//==================================================================================
	public static String queryByIdentity(Integer ID){
		// String.valueOf stops MessageFormat from number-formatting the id, so 12345 gives where
		// ID=12345 instead of a grouped 12,345. A null id becomes the text null.
		return MessageFormat.format(sql, String.valueOf(ID));
	}
	public static String existsByIdentity(Integer ID){
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}
	public static String deleteByIdentity(Integer ID){
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}
	public static String updateByIdentity(Integer ID,String updateParam){
		// Argument 0 fills the WHERE id and argument 1 fills the SET clause. For example, (7,
		// "ISNEW=1") gives update t_mall_active_scan set ISNEW=1 where ID=7, with the fragment
		// inserted word for word.
		return MessageFormat.format(updateSql, String.valueOf(ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		// The two lists are inserted word for word and must match by position, for example
		// "ID,ISNEW" with "5,1"; the output ends in the template's semicolon.
		return MessageFormat.format(instertSql, fileds,values);
	}
	
	
	
	//id
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}	
	
	//二维码编号
	private Integer activeQrcodeId;

	public Integer getActiveQrcodeId() {
		return activeQrcodeId;
	}

	public void setActiveQrcodeId(Integer activeQrcodeId) {
		this.activeQrcodeId = activeQrcodeId;
	}	
	
	//绑定码
	private String bindCode = "";

	/**
	 * Text columns start as empty strings, while Integer and Timestamp columns start as null, so
	 * an unset bindCode reads as "".
	 */
	public String getBindCode() {
		return this.bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}	
	
	//客户编号/微信OPENID
	private String customerId = "";

	public String getCustomerId() {
		return this.customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}	
	
	//创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}	
	
	//是否为新用户
	private Integer isnew;

	public Integer getIsnew() {
		return isnew;
	}

	public void setIsnew(Integer isnew) {
		this.isnew = isnew;
	}	
	
	//包装版本关联主键
	private String versionDetailId = "";

	public String getVersionDetailId() {
		return versionDetailId;
	}

	public void setVersionDetailId(String versionDetailId) {
		this.versionDetailId = versionDetailId;
	}	
	
	//副码
	private String subBindCode = "";

	public String getSubBindCode() {
		return subBindCode;
	}

	public void setSubBindCode(String subBindCode) {
		this.subBindCode = subBindCode;
	}	
	
	//投放系统表序号
	private String releaseSystemId = "";

	public String getReleaseSystemId() {
		return releaseSystemId;
	}

	public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
	}	
	
	//==================================================================================
	//字段枚举
	//==================================================================================
	public static class fields{
		
		public static String id = "ID";	
		public static String activeQrcodeId = "ACTIVE_QRCODE_ID";	
		public static String bindCode = "BIND_CODE";	
		public static String customerId = "CUSTOMER_ID";	
		public static String createTime = "CREATE_TIME";	
		public static String isnew = "ISNEW";	
		public static String versionDetailId = "VERSION_DETAIL_ID";	
		public static String subBindCode = "SUB_BIND_CODE";	
		public static String releaseSystemId = "RELEASE_SYSTEM_ID";	
	
	}
	
}
