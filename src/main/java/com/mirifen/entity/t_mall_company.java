/*
 * Maps a row of the t_mall_company sign-up table to a bean and supplies static helpers that build
 * SQL text for it. The helpers fill MessageFormat templates keyed on the numeric ID column. The
 * bean mirrors the columns named in allFields, and the nested fields class maps each property name
 * to its column name. The returned strings are only built here; running them is up to the caller.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 企业报名
 */
public class t_mall_company implements Serializable {

	/**
	 * Columns appear in the same order as the bean's properties; a column added to the table has
	 * to be added here, as a property and in fields to keep the three aligned.
	 */
	public static String allFields = "ID,COM_NAME,CONTACT,PHONE,CITY,CUSTOMER_ID,NUM,CREATE_TIME";

	public static String primaryKey = "ID";

	public static String tableName = "t_mall_company";

	/**
	 * {0} takes the id unquoted because ID is numeric; {1} in updateSql takes a ready-made SET
	 * list.
	 */
	private static String sqlExists = "select 1 from t_mall_company where ID={0}";
	private static String sql = "select * from t_mall_company where ID={0}";
	private static String updateSql = "update t_mall_company set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_company where ID={0}";
	private static String instertSql = "insert into t_mall_company ({0}) values({1});";

	public static String queryByIdentity(Integer ID) {
		// The id is turned into a String first so that MessageFormat inserts it as text; passed as
		// an Integer it would be number-formatted, so 12345 could become 12,345 in many locales. A
		// null id becomes the text null, giving where ID=null.
		return MessageFormat.format(sql, String.valueOf(ID));
	}

	public static String existsByIdentity(Integer ID) {
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}

	public static String deleteByIdentity(Integer ID) {
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}

	public static String updateByIdentity(Integer ID, String updateParam) {
		// updateParam is inserted verbatim, so it must already be a complete SET list such as
		// NUM=5,CITY='x'.
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
	}

	public static String insertByIdentity(String fileds, String values) {
		// fileds and values are inserted verbatim and must list columns and values in matching
		// order and count.
		return MessageFormat.format(instertSql, fileds, values);
	}

	// ID
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	// 企业名称
	private String comname = "";

	public String getComname() {
		return comname;
	}

	public void setComname(String comname) {
		this.comname = comname;
	}

	// 联系人
	private String contact = "";

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	// 电话
	private String phone = "";

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	// 城市
	private String city = "";

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	// 报名客户
	private String customerId = "";

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	// 人数
	private Integer num;

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	// 创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}

	/**
	 * Property-to-column lookup; fields.comname gives COM_NAME, which is spelled differently from
	 * the property.
	 */
	public static class fields {
		public static String id = "ID";
		public static String comname = "COM_NAME";
		public static String contact = "CONTACT";
		public static String phone = "PHONE";
		public static String city = "CITY";
		public static String customerId = "CUSTOMER_ID";
		public static String num = "NUM";
		public static String createTime = "CREATE_TIME";
	}
}
