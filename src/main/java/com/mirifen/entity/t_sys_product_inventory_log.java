/*
 * Holds one row of t_sys_product_inventory_log as a bean and builds SQL text that selects, checks,
 * updates, deletes or inserts rows by the Integer key LOG_ID. The key is written as plain digits
 * without quotes, while update and insert fragments go into the templates as given. The bean holds
 * the text of a change as BEFORE_VALUE and AFTER_VALUE, with PARAMS, the product fields and a
 * production date. The nested fields class maps properties to columns.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

/**
 * String fields start as empty strings; logId, createTime and productionDate start null.
 */
public class t_sys_product_inventory_log implements Serializable {

	/**
	 *  数据库表所有字段名，以逗号分隔
	 */
	public static String allFields = "LOG_ID,LOGIN_PERSON,BEFORE_VALUE,AFTER_VALUE,CREATE_TIME,PARAMS,PRO_ID,PRO_NAME,PRODUCTION_DATE";
	
	/**
	 * 数据库表主键名
	 */
	public static String primaryKey = "LOG_ID";
	
	/**
	 * 表名
	 */
	public static String tableName = "t_sys_product_inventory_log";
	
	
	  /**
	 * 判断此实体是否存在的sql执行脚本
	 */
	private static String sqlExists = "select 1 from t_sys_product_inventory_log where LOG_ID={0}";

	/**
	 * 获取此实体的sql执行脚本
	 */
	private static String sql = "select * from t_sys_product_inventory_log where LOG_ID={0}";

	/**
	 * 根据主键修改实体的sql执行脚本
	 */
	private static String updateSql = "update t_sys_product_inventory_log set {1} where LOG_ID={0}";

	/**
	 * 根据主键删除实体的sql执行脚本
	 */
	private static String deleteSql = "delete from t_sys_product_inventory_log where LOG_ID={0}";

	/**
	 * 插入实体的sql执行脚本
	 */
	private static String instertSql = "insert into t_sys_product_inventory_log ({0}) values({1});";

	/**
	 * 根据主键获取sql执行脚本
	 * @param LOG_ID
	 * @return t_sys_product_inventory_log 执行脚本
	 */
	public static String queryByIdentity(Integer LOG_ID) {
		// String.valueOf keeps MessageFormat from applying number formatting, so 1234 becomes
		// LOG_ID=1234 rather than a grouped 1,234; a null key gives LOG_ID=null, which matches no
		// row.
		return MessageFormat.format(sql, String.valueOf(LOG_ID));
	}

	/**
	 * 查询此实体是否存在
	 * @param LOG_ID
	 * @return t_sys_product_inventory_log 执行脚本
	 */
	public static String existsByIdentity(Integer LOG_ID) {
		// The key is unquoted, as in queryByIdentity; the statement returns the constant 1 when a
		// matching row exists.
		return MessageFormat.format(sqlExists, String.valueOf(LOG_ID));
	}

	/**
	 * 根据主键删除表记录
	 * @param LOG_ID
	 * @return t_sys_product_inventory_log 执行脚本
	 */
	public static String deleteByIdentity(Integer LOG_ID) {
		// The numeric key is the only filter on the delete.
		return MessageFormat.format(deleteSql, String.valueOf(LOG_ID));
	}
	
	/**
	 * 根据主键修改实体
	 * @param LOG_ID
	 * @param updateParam
	 * @return t_sys_product_inventory_log 执行脚本
	 */
	public static String updateByIdentity(Integer LOG_ID, String updateParam) {
		// The key fills {0} and updateParam fills {1} after set, unchanged and unescaped.
		return MessageFormat.format(updateSql, String.valueOf(LOG_ID), updateParam);
	}
	
	/**
	 * 插入实体
	 * @param fileds
	 * @param values
	 * @return t_sys_product_inventory_log 执行脚本
	 */
	public static String insertByIdentity(String fileds, String values) {
		// The column and value lists are inserted as given, must match in order, and the text ends
		// with a semicolon.
		return MessageFormat.format(instertSql, fileds, values);
	}
	   
	/**
	 *   主键
	 *   LOG_ID
	 */
	private Integer logId;
	
 

	/**
	 * logId starts null, so an insert built from a fresh bean has no key value unless the caller
	 * sets one or leaves LOG_ID out of the column list.
	 */
	public Integer getLogId() {
		return logId;
	}

	public void setLogId(Integer logId) {
		this.logId = logId;
	}
	/**
	 *   登录人
	 *   LOGIN_PERSON
	 */
	private String loginPerson = "";
	
 

	public String getLoginPerson() {
		return loginPerson;
	}

	public void setLoginPerson(String loginPerson) {
		this.loginPerson = loginPerson;
	}
	/**
	 *   之前值
	 *   BEFORE_VALUE
	 */
	private String beforeValue = "";
	
 

	/**
	 * BEFORE_VALUE and AFTER_VALUE are plain strings; this class does not parse or compare them.
	 */
	public String getBeforeValue() {
		return beforeValue;
	}

	public void setBeforeValue(String beforeValue) {
		this.beforeValue = beforeValue;
	}
	/**
	 *   之后值
	 *   AFTER_VALUE
	 */
	private String afterValue = "";
	
 

	public String getAfterValue() {
		return afterValue;
	}

	public void setAfterValue(String afterValue) {
		this.afterValue = afterValue;
	}
	/**
	 *   创建时间
	 *   CREATE_TIME
	 */
	private Timestamp createTime;
	
 

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	/**
	 *   参数
	 *   PARAMS
	 */
	private String params = "";
	
 

	/**
	 * PARAMS is stored as given, with no parsing or length check here.
	 */
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
	/**
	 *   product编号
	 *   PRO_ID
	 */
	private String proId = "";
	
 

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}
	/**
	 *   product名称
	 *   PRO_NAME
	 */
	private String proName = "";
	
 

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}
	/**
	 *   生产日期
	 *   PRODUCTION_DATE
	 */
	private Date productionDate;
	
 

	/**
	 * PRODUCTION_DATE is java.util.Date while CREATE_TIME is java.sql.Timestamp.
	 */
	public Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}
	
	/**
	 * Column names for each property, in the same order as allFields.
	 */
	public static class fields{
		public static String logId = "LOG_ID";
		public static String loginPerson = "LOGIN_PERSON";
		public static String beforeValue = "BEFORE_VALUE";
		public static String afterValue = "AFTER_VALUE";
		public static String createTime = "CREATE_TIME";
		public static String params = "PARAMS";
		public static String proId = "PRO_ID";
		public static String proName = "PRO_NAME";
		public static String productionDate = "PRODUCTION_DATE";
	}
}
