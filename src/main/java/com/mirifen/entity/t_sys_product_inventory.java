/*
 * Holds one row of t_sys_product_inventory as a bean and builds SQL text that reads, checks,
 * updates, deletes or inserts rows by the string key INVENTORY_ID. Each builder runs the key
 * through String.valueOf and escapeLiteral and places it inside quotes in a MessageFormat
 * template. Update and insert fragments pass through unchanged. The nested fields class lists the
 * column names that go with the bean's properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

/**
 * String fields start empty; the Date, Integer and Timestamp fields start null.
 */
public class t_sys_product_inventory implements Serializable {

	/**
	 *  数据库表所有字段名，以逗号分隔
	 */
	public static String allFields = "INVENTORY_ID,PRODUCTION_DATE,PRO_ID,INVENTORY,CREATE_TIME,PLAN_ID";
	
	/**
	 * 数据库表主键名
	 */
	public static String primaryKey = "INVENTORY_ID";
	
	/**
	 * 表名
	 */
	public static String tableName = "t_sys_product_inventory";
	
	
	  /**
	 * 判断此实体是否存在的sql执行脚本
	 */
	private static String sqlExists = "select 1 from t_sys_product_inventory where INVENTORY_ID=''{0}''";

	/**
	 * 获取此实体的sql执行脚本
	 */
	private static String sql = "select * from t_sys_product_inventory where INVENTORY_ID=''{0}''";

	/**
	 * 根据主键修改实体的sql执行脚本
	 */
	private static String updateSql = "update t_sys_product_inventory set {1} where INVENTORY_ID=''{0}''";

	/**
	 * 根据主键删除实体的sql执行脚本
	 */
	private static String deleteSql = "delete from t_sys_product_inventory where INVENTORY_ID=''{0}''";

	/**
	 * 插入实体的sql执行脚本
	 */
	private static String instertSql = "insert into t_sys_product_inventory ({0}) values({1});";

	/**
	 * 根据主键获取sql执行脚本
	 * @param INVENTORY_ID
	 * @return t_sys_product_inventory 执行脚本
	 */
	public static String queryByIdentity(String INVENTORY_ID) {
		// The doubled quotes in the template become single quotes after formatting, so key 7 gives
		// where INVENTORY_ID='7'; a null key becomes 'null'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(INVENTORY_ID)));
	}

	/**
	 * 查询此实体是否存在
	 * @param INVENTORY_ID
	 * @return t_sys_product_inventory 执行脚本
	 */
	public static String existsByIdentity(String INVENTORY_ID) {
		// The key is quoted and escaped as in queryByIdentity; only whether a row comes back
		// matters.
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(INVENTORY_ID)));
	}

	/**
	 * 根据主键删除表记录
	 * @param INVENTORY_ID
	 * @return t_sys_product_inventory 执行脚本
	 */
	public static String deleteByIdentity(String INVENTORY_ID) {
		// The escaped key is the only filter on the delete.
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(INVENTORY_ID)));
	}
	
	/**
	 * 根据主键修改实体
	 * @param INVENTORY_ID
	 * @param updateParam
	 * @return t_sys_product_inventory 执行脚本
	 */
	public static String updateByIdentity(String INVENTORY_ID, String updateParam) {
		// The escaped key fills {0} and updateParam fills {1} unchanged, so updateParam must be a
		// finished assignment list such as INVENTORY=5.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(INVENTORY_ID)), updateParam);
	}
	
	/**
	 * 插入实体
	 * @param fileds
	 * @param values
	 * @return t_sys_product_inventory 执行脚本
	 */
	public static String insertByIdentity(String fileds, String values) {
		// fileds and values are inserted unescaped and must list columns and values in the same
		// order; the text ends with a semicolon.
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * Doubles backslashes and single quotes so the key stays inside its quoted literal.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	   
	/**
	 *   库存单ID
	 *   INVENTORY_ID
	 */
	private String inventoryId = "";
	
 

	public String getInventoryId() {
		return inventoryId;
	}

	public void setInventoryId(String inventoryId) {
		this.inventoryId = inventoryId;
	}
	/**
	 *   生产日期
	 *   PRODUCTION_DATE
	 */
	private Date productionDate;
	
 

	/**
	 * PRODUCTION_DATE is java.util.Date while CREATE_TIME is java.sql.Timestamp; keep these types
	 * when filling the bean from a result set.
	 */
	public Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}
	/**
	 *   产品ID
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
	 *   库存
	 *   INVENTORY
	 */
	private Integer inventory;
	
 

	/**
	 * INVENTORY is an Integer that starts null, so check it before doing arithmetic that unboxes
	 * it.
	 */
	public Integer getInventory() {
		return inventory;
	}

	public void setInventory(Integer inventory) {
		this.inventory = inventory;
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
	 *   计划ID
	 *   PLAN_ID
	 */
	private String planId = "";
	
 

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}
	
	/**
	 * Column names for each property, in the same order as allFields.
	 */
	public static class fields{
		public static String inventoryId = "INVENTORY_ID";
		public static String productionDate = "PRODUCTION_DATE";
		public static String proId = "PRO_ID";
		public static String inventory = "INVENTORY";
		public static String createTime = "CREATE_TIME";
		public static String planId = "PLAN_ID";
	}
}
