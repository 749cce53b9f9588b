/*
 * Holds one row of t_mall_undeliverecord, a record with customer, province, city, area and address
 * text. It also builds SQL text that reads, tests, deletes, updates or inserts a row by its
 * numeric ID. The builders are static MessageFormat fills that need no instance, and the nested
 * fields class maps each property to its column.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 不在配送范围的地址记录
 */
public class t_mall_undeliverecord implements Serializable {

	public static String allFields = "ID,CUSTOMER_ID,PROVINCE,CITY,AREA,ADDRESS,CREATE_TIME";

	public static String primaryKey = "ID";

	public static String tableName = "t_mall_undeliverecord";

	private static String sqlExists = "select 1 from t_mall_undeliverecord where ID={0}";
	private static String sql = "select * from t_mall_undeliverecord where ID={0}";
	private static String updateSql = "update t_mall_undeliverecord set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_undeliverecord where ID={0}";
	private static String instertSql = "insert into t_mall_undeliverecord ({0}) values({1});";

	/**
	 * String.valueOf keeps MessageFormat from grouping digits, so ID 1000 gives where ID=1000
	 * rather than 1,000. A null ID gives where ID=null.
	 */
	public static String queryByIdentity(Integer ID) {
		return MessageFormat.format(sql, String.valueOf(ID));
	}

	public static String existsByIdentity(Integer ID) {
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}

	public static String deleteByIdentity(Integer ID) {
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}

	/**
	 * updateParam is copied verbatim after set, so any text values in it must already carry their
	 * quotes, e.g. CITY='x'.
	 */
	public static String updateByIdentity(Integer ID, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
	}

	/**
	 * fileds and values are inserted verbatim as the column list and the value list, e.g.
	 * CUSTOMER_ID,CITY and 'c1','x'. Their counts must match for the statement to run.
	 */
	public static String insertByIdentity(String fileds, String values) {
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

	// 客户
	private String customerId = "";

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	// 省
	private String province = "";

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	// 市
	private String city = "";

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	// 区
	private String area = "";

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	// 地址
	private String address = "";

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	// 创建时间
	private java.sql.Timestamp createTime;

	/**
	 * createTime starts null while the text properties start empty, so callers must check it for
	 * null before use.
	 */
	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}

	public static class fields {
		public static String id = "ID";
		public static String customerId = "CUSTOMER_ID";
		public static String province = "PROVINCE";
		public static String city = "CITY";
		public static String area = "AREA";
		public static String address = "ADDRESS";
		public static String createTime = "CREATE_TIME";
	}
}
