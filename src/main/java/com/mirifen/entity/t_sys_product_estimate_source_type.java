/*
 * Holds one row of t_sys_product_estimate_source_type as a bean and builds SQL text that looks up,
 * checks, updates, deletes or inserts rows by the Integer key SOURCE_TYPE_ID. Unlike the
 * string-keyed tables, the key is turned into plain digits with String.valueOf and placed unquoted
 * in each template. Update and insert fragments are inserted exactly as the caller passes them.
 * The nested fields class names each column for callers building those fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * Instances only carry values: String fields start empty, while the Integer and Timestamp fields
 * start null.
 */
public class t_sys_product_estimate_source_type implements Serializable {

	/**
	 *  数据库表所有字段名，以逗号分隔
	 */
	public static String allFields = "SOURCE_TYPE_ID,SOURCE_TYPE_NAME,CREATE_TIME,DELETE_TIME,STATUS,REMARK";
	
	/**
	 * 数据库表主键名
	 */
	public static String primaryKey = "SOURCE_TYPE_ID";
	
	/**
	 * 表名
	 */
	public static String tableName = "t_sys_product_estimate_source_type";
	
	
	  /**
	 * 判断此实体是否存在的sql执行脚本
	 */
	private static String sqlExists = "select 1 from t_sys_product_estimate_source_type where SOURCE_TYPE_ID={0}";

	/**
	 * 获取此实体的sql执行脚本
	 */
	private static String sql = "select * from t_sys_product_estimate_source_type where SOURCE_TYPE_ID={0}";

	/**
	 * 根据主键修改实体的sql执行脚本
	 */
	private static String updateSql = "update t_sys_product_estimate_source_type set {1} where SOURCE_TYPE_ID={0}";

	/**
	 * 根据主键删除实体的sql执行脚本
	 */
	private static String deleteSql = "delete from t_sys_product_estimate_source_type where SOURCE_TYPE_ID={0}";

	/**
	 * 插入实体的sql执行脚本
	 */
	private static String instertSql = "insert into t_sys_product_estimate_source_type ({0}) values({1});";

	/**
	 * 根据主键获取sql执行脚本
	 * @param SOURCE_TYPE_ID
	 * @return t_sys_product_estimate_source_type 执行脚本
	 */
	public static String queryByIdentity(Integer SOURCE_TYPE_ID) {
		// Converting to String before formatting matters, because MessageFormat would render an
		// Integer 12345 with the locale's grouping separator (12,345 in an English locale); the
		// String gives where SOURCE_TYPE_ID=12345. A null key gives SOURCE_TYPE_ID=null, which
		// matches no row under SQL comparison rules.
		return MessageFormat.format(sql, String.valueOf(SOURCE_TYPE_ID));
	}

	/**
	 * 查询此实体是否存在
	 * @param SOURCE_TYPE_ID
	 * @return t_sys_product_estimate_source_type 执行脚本
	 */
	public static String existsByIdentity(Integer SOURCE_TYPE_ID) {
		// The numeric key is unquoted here too; the caller only looks for whether a row comes
		// back.
		return MessageFormat.format(sqlExists, String.valueOf(SOURCE_TYPE_ID));
	}

	/**
	 * 根据主键删除表记录
	 * @param SOURCE_TYPE_ID
	 * @return t_sys_product_estimate_source_type 执行脚本
	 */
	public static String deleteByIdentity(Integer SOURCE_TYPE_ID) {
		// The key is the only filter, so the statement removes the row with that numeric key.
		return MessageFormat.format(deleteSql, String.valueOf(SOURCE_TYPE_ID));
	}
	
	/**
	 * 根据主键修改实体
	 * @param SOURCE_TYPE_ID
	 * @param updateParam
	 * @return t_sys_product_estimate_source_type 执行脚本
	 */
	public static String updateByIdentity(Integer SOURCE_TYPE_ID, String updateParam) {
		// The key fills {0} and updateParam fills {1} after set, unchanged, so updateParam must
		// already be a complete SQL assignment list.
		return MessageFormat.format(updateSql, String.valueOf(SOURCE_TYPE_ID), updateParam);
	}
	
	/**
	 * 插入实体
	 * @param fileds
	 * @param values
	 * @return t_sys_product_estimate_source_type 执行脚本
	 */
	public static String insertByIdentity(String fileds, String values) {
		// Both lists are inserted as given and the result ends with a semicolon; the column order
		// in fileds must match the order of values.
		return MessageFormat.format(instertSql, fileds, values);
	}
	   
	/**
	 *   主键
	 *   SOURCE_TYPE_ID
	 */
	private Integer sourceTypeId;
	
 

	/**
	 * The key starts null, so a new bean has no key until setSourceTypeId is called.
	 */
	public Integer getSourceTypeId() {
		return sourceTypeId;
	}

	public void setSourceTypeId(Integer sourceTypeId) {
		this.sourceTypeId = sourceTypeId;
	}
	/**
	 *   来源类型名称
	 *   SOURCE_TYPE_NAME
	 */
	private String sourceTypeName = "";
	
 

	public String getSourceTypeName() {
		return sourceTypeName;
	}

	public void setSourceTypeName(String sourceTypeName) {
		this.sourceTypeName = sourceTypeName;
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
	 *   删除时间
	 *   DELETE_TIME
	 */
	private Timestamp deleteTime;
	
 

	/**
	 * DELETE_TIME starts null; deleteByIdentity builds a delete statement and does not touch this
	 * field.
	 */
	public Timestamp getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}
	/**
	 *   状态
	 *   STATUS
	 */
	private Integer status;
	
 

	/**
	 * STATUS is an Integer that starts null; this class gives no meaning to its values.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 *   备注
	 *   REMARK
	 */
	private String remark = "";
	
 

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * Column names for each property, in the same order as allFields.
	 */
	public static class fields{
		public static String sourceTypeId = "SOURCE_TYPE_ID";
		public static String sourceTypeName = "SOURCE_TYPE_NAME";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String status = "STATUS";
		public static String remark = "REMARK";
	}
}
