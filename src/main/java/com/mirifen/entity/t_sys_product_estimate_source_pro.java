/*
 * Holds one row of t_sys_product_estimate_source_pro as a bean and builds SQL text that reads,
 * checks, updates, deletes or inserts rows by the string key SOURCE_PRO_ID. Each static builder
 * fills a MessageFormat template. The key is first turned into text with String.valueOf and then
 * passed through escapeLiteral, so it lands inside a quoted SQL literal, while update and insert
 * fragments are inserted unchanged. The builders share no state with bean instances. The nested
 * fields class and allFields give callers the column names that go with the bean's properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Instances carry column values only; the String fields start as empty strings, while the Integer,
 * Date and Timestamp fields start null until set.
 */
public class t_sys_product_estimate_source_pro implements Serializable {

	/**
	 *  数据库表所有字段名，以逗号分隔
	 */
	public static String allFields = "SOURCE_PRO_ID,PRO_ID,PRO_NAME,PRO_AMOUNT,SOURCE_DATE,SOURCE_TYPE_ID,SOURCE_ID,CREATE_TIME,PRO_REMARK,PRODUCT_LINE";
	
	/**
	 * 数据库表主键名
	 */
	public static String primaryKey = "SOURCE_PRO_ID";
	
	/**
	 * 表名
	 */
	public static String tableName = "t_sys_product_estimate_source_pro";
	
	
	  /**
	 * 判断此实体是否存在的sql执行脚本
	 */
	private static String sqlExists = "select 1 from t_sys_product_estimate_source_pro where SOURCE_PRO_ID=''{0}''";

	/**
	 * 获取此实体的sql执行脚本
	 */
	private static String sql = "select * from t_sys_product_estimate_source_pro where SOURCE_PRO_ID=''{0}''";

	/**
	 * 根据主键修改实体的sql执行脚本
	 */
	private static String updateSql = "update t_sys_product_estimate_source_pro set {1} where SOURCE_PRO_ID=''{0}''";

	/**
	 * 根据主键删除实体的sql执行脚本
	 */
	private static String deleteSql = "delete from t_sys_product_estimate_source_pro where SOURCE_PRO_ID=''{0}''";

	/**
	 * 插入实体的sql执行脚本
	 */
	private static String instertSql = "insert into t_sys_product_estimate_source_pro ({0}) values({1});";

	/**
	 * 根据主键获取sql执行脚本
	 * @param SOURCE_PRO_ID
	 * @return t_sys_product_estimate_source_pro 执行脚本
	 */
	public static String queryByIdentity(String SOURCE_PRO_ID) {
		// Each doubled quote in the template is MessageFormat's escape for one literal quote, so
		// key ab'c gives select * from t_sys_product_estimate_source_pro where
		// SOURCE_PRO_ID='ab''c'; a null key becomes the text null and is matched as 'null'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(SOURCE_PRO_ID)));
	}

	/**
	 * 查询此实体是否存在
	 * @param SOURCE_PRO_ID
	 * @return t_sys_product_estimate_source_pro 执行脚本
	 */
	public static String existsByIdentity(String SOURCE_PRO_ID) {
		// Quoting is the same as in queryByIdentity; the statement selects the constant 1, so the
		// caller checks whether a row comes back rather than reading any columns.
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(SOURCE_PRO_ID)));
	}

	/**
	 * 根据主键删除表记录
	 * @param SOURCE_PRO_ID
	 * @return t_sys_product_estimate_source_pro 执行脚本
	 */
	public static String deleteByIdentity(String SOURCE_PRO_ID) {
		// The key is escaped the same way, and the statement has no other filter, so it removes
		// every row whose key matches.
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(SOURCE_PRO_ID)));
	}
	
	/**
	 * 根据主键修改实体
	 * @param SOURCE_PRO_ID
	 * @param updateParam
	 * @return t_sys_product_estimate_source_pro 执行脚本
	 */
	public static String updateByIdentity(String SOURCE_PRO_ID, String updateParam) {
		// The escaped key fills {0} in the WHERE clause and updateParam fills {1} after set;
		// updateParam goes in exactly as given, so it must already be a full assignment list such
		// as PRO_NAME='x',PRO_AMOUNT=2 with its own quoting.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(SOURCE_PRO_ID)), updateParam);
	}
	
	/**
	 * 插入实体
	 * @param fileds
	 * @param values
	 * @return t_sys_product_estimate_source_pro 执行脚本
	 */
	public static String insertByIdentity(String fileds, String values) {
		// Neither argument is escaped: fileds is a comma-separated column list such as allFields,
		// values is a matching list of already formatted SQL values, and the result ends with a
		// semicolon.
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * One backslash becomes two and each single quote becomes two, so it's becomes it''s, which
	 * SQL reads back as it's inside the quotes.
	 */
	private static String escapeLiteral(String value) {
		// Neither replacement adds characters that the other acts on, so doing them in the other
		// order would give the same text.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	   
	/**
	 *   主键
	 *   SOURCE_PRO_ID
	 */
	private String sourceProId = "";
	
 

	/**
	 * The key starts as an empty string, not null, so an unset bean still formats as
	 * SOURCE_PRO_ID=''.
	 */
	public String getSourceProId() {
		return sourceProId;
	}

	public void setSourceProId(String sourceProId) {
		this.sourceProId = sourceProId;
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
	 *   产品名称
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
	 *   产品数量
	 *   PRO_AMOUNT
	 */
	private Integer proAmount;
	
 

	/**
	 * PRO_AMOUNT is an Integer that starts null, so callers that unbox it to int must check for
	 * null first.
	 */
	public Integer getProAmount() {
		return proAmount;
	}

	public void setProAmount(Integer proAmount) {
		this.proAmount = proAmount;
	}
	/**
	 *   来源日期
	 *   SOURCE_DATE
	 */
	private Date sourceDate;
	
 

	/**
	 * SOURCE_DATE is held as java.util.Date while CREATE_TIME uses java.sql.Timestamp; keep these
	 * types when mapping result columns onto the bean.
	 */
	public Date getSourceDate() {
		return sourceDate;
	}

	public void setSourceDate(Date sourceDate) {
		this.sourceDate = sourceDate;
	}
	/**
	 *   来源类型
	 *   SOURCE_TYPE_ID
	 */
	private Integer sourceTypeId;
	
 

	public Integer getSourceTypeId() {
		return sourceTypeId;
	}

	public void setSourceTypeId(Integer sourceTypeId) {
		this.sourceTypeId = sourceTypeId;
	}
	/**
	 *   来源ID
	 *   SOURCE_ID
	 */
	private String sourceId = "";
	
 

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	/**
	 *   创建时间
	 *   CREATE_TIME
	 */
	private Timestamp createTime;
	
 

	public Timestamp getCreateTime() {
		return createTime;
	}

	/**
	 * The setter stores the given Timestamp reference, so later changes made through that
	 * reference show up in this bean.
	 */
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	/**
	 *   产品备注
	 *   PRO_REMARK
	 */
	private String proRemark = "";
	
 

	public String getProRemark() {
		return proRemark;
	}

	public void setProRemark(String proRemark) {
		this.proRemark = proRemark;
	}
	/**
	 *   产品线
	 *   PRODUCT_LINE
	 */
	private String productLine = "";
	
 

	public String getProductLine() {
		return productLine;
	}

	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}
	
	/**
	 * Maps each bean property to its column name, in the same order as allFields; the values are
	 * the names to use when building updateParam or the fileds list.
	 */
	public static class fields{
		public static String sourceProId = "SOURCE_PRO_ID";
		public static String proId = "PRO_ID";
		public static String proName = "PRO_NAME";
		public static String proAmount = "PRO_AMOUNT";
		public static String sourceDate = "SOURCE_DATE";
		public static String sourceTypeId = "SOURCE_TYPE_ID";
		public static String sourceId = "SOURCE_ID";
		public static String createTime = "CREATE_TIME";
		public static String proRemark = "PRO_REMARK";
		public static String productLine = "PRODUCT_LINE";
	}
}
