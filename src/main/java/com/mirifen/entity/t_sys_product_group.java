/*
 * Holds one row of t_sys_product_group as a bean and builds SQL text that selects, checks,
 * updates, deletes or inserts rows by the string key GROUP_ID. Each builder turns the key into
 * text, escapes backslashes and single quotes, and places it inside a quoted literal in a
 * MessageFormat template. Update and insert fragments are inserted unchanged, so callers format
 * those themselves. The bean carries prices as BigDecimal, counts and flags as Integer, and text
 * as String. The nested fields class gives the column name for each property when building
 * fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * String fields start as empty strings; BigDecimal, Integer and Timestamp fields start null until
 * a setter assigns them.
 */
public class t_sys_product_group implements Serializable {

	/**
	 *  数据库表所有字段名，以逗号分隔
	 */
	public static String allFields = "GROUP_ID,GROUP_NAME,CREATE_TIME,DELETE_TIME,SALE_PRICE,PRICE,SPLIT_PRICE_MODE,GROUP_UNIT,SUMMARY,CONTENT,STATUS,SORT,BALANCE_COUNT,LIMIT_BUY_COUNT,DETAIL_TEMPLATE_FILE,LIST_TEMPLATE_FILE,LIMIT_COUNT,GROUP_OTHER_NAME,MODULE_TEMPLATE_ID,SHOW_STATE";
	
	/**
	 * 数据库表主键名
	 */
	public static String primaryKey = "GROUP_ID";
	
	/**
	 * 表名
	 */
	public static String tableName = "t_sys_product_group";
	
	
	  /**
	 * 判断此实体是否存在的sql执行脚本
	 */
	private static String sqlExists = "select 1 from t_sys_product_group where GROUP_ID=''{0}''";

	/**
	 * 获取此实体的sql执行脚本
	 */
	private static String sql = "select * from t_sys_product_group where GROUP_ID=''{0}''";

	/**
	 * 根据主键修改实体的sql执行脚本
	 */
	private static String updateSql = "update t_sys_product_group set {1} where GROUP_ID=''{0}''";

	/**
	 * 根据主键删除实体的sql执行脚本
	 */
	private static String deleteSql = "delete from t_sys_product_group where GROUP_ID=''{0}''";

	/**
	 * 插入实体的sql执行脚本
	 */
	private static String instertSql = "insert into t_sys_product_group ({0}) values({1});";

	/**
	 * 根据主键获取sql执行脚本
	 * @param GROUP_ID
	 * @return t_sys_product_group 执行脚本
	 */
	public static String queryByIdentity(String GROUP_ID) {
		// In the template, each doubled quote is MessageFormat's escape for one quote, so key g'1
		// produces select * from t_sys_product_group where GROUP_ID='g''1'; a null key becomes the
		// text null and is matched as 'null'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(GROUP_ID)));
	}

	/**
	 * 查询此实体是否存在
	 * @param GROUP_ID
	 * @return t_sys_product_group 执行脚本
	 */
	public static String existsByIdentity(String GROUP_ID) {
		// This uses the same escaping and quoting as queryByIdentity; selecting the constant 1
		// means only the presence of a row matters.
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(GROUP_ID)));
	}

	/**
	 * 根据主键删除表记录
	 * @param GROUP_ID
	 * @return t_sys_product_group 执行脚本
	 */
	public static String deleteByIdentity(String GROUP_ID) {
		// The escaped key is the only condition, so every row with that GROUP_ID is removed.
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(GROUP_ID)));
	}
	
	/**
	 * 根据主键修改实体
	 * @param GROUP_ID
	 * @param updateParam
	 * @return t_sys_product_group 执行脚本
	 */
	public static String updateByIdentity(String GROUP_ID, String updateParam) {
		// The escaped key fills {0} in the WHERE clause and updateParam fills {1} after set;
		// updateParam is not escaped, so values such as GROUP_NAME='a''b' must carry their own
		// quoting.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(GROUP_ID)), updateParam);
	}
	
	/**
	 * 插入实体
	 * @param fileds
	 * @param values
	 * @return t_sys_product_group 执行脚本
	 */
	public static String insertByIdentity(String fileds, String values) {
		// The column list and value list go in exactly as given, and the statement ends with a
		// semicolon; the count and order of the two lists must match.
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * Doubles each backslash and each single quote, so a\b's becomes a\\b''s.
	 */
	private static String escapeLiteral(String value) {
		// Neither replacement produces characters that the other one changes, so the result does
		// not depend on their order.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	   
	/**
	 *   主键
	 *   GROUP_ID
	 */
	private String groupId = "";
	
 

	/**
	 * The key starts as an empty string, so an unset bean formats as GROUP_ID=''.
	 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	/**
	 *   组合名称
	 *   GROUP_NAME
	 */
	private String groupName = "";
	
 

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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
	
 

	public Timestamp getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}
	/**
	 *   销售价格
	 *   SALE_PRICE
	 */
	private BigDecimal salePrice;
	
 

	/**
	 * BigDecimal keeps the scale it was given, so 9.9 and 9.90 are not equal under equals although
	 * compareTo returns 0; compare prices with compareTo.
	 */
	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}
	/**
	 *   价格
	 *   PRICE
	 */
	private BigDecimal price;
	
 

	/**
	 * PRICE is held separately from SALE_PRICE; this class performs no calculation between the
	 * two, and both start null.
	 */
	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	/**
	 *   拆分单价模式
	 *   SPLIT_PRICE_MODE
	 */
	private Integer splitPriceMode;
	
 

	/**
	 * SPLIT_PRICE_MODE is an Integer that starts null; this class gives its values no meaning.
	 */
	public Integer getSplitPriceMode() {
		return splitPriceMode;
	}

	public void setSplitPriceMode(Integer splitPriceMode) {
		this.splitPriceMode = splitPriceMode;
	}
	/**
	 *   单位
	 *   GROUP_UNIT
	 */
	private String groupUnit = "";
	
 

	public String getGroupUnit() {
		return groupUnit;
	}

	public void setGroupUnit(String groupUnit) {
		this.groupUnit = groupUnit;
	}
	/**
	 *   摘要
	 *   SUMMARY
	 */
	private String summary = "";
	
 

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	/**
	 *   内容
	 *   CONTENT
	 */
	private String content = "";
	
 

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	/**
	 *   状态
	 *   STATUS
	 */
	private Integer status;
	
 

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 *   排序
	 *   SORT
	 */
	private Integer sort;
	
 

	/**
	 * SORT starts null, so code that orders groups by it must handle beans where it was never set.
	 */
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
	/**
	 *   结余数量
	 *   BALANCE_COUNT
	 */
	private Integer balanceCount;
	
 

	/**
	 * BALANCE_COUNT and the other count fields are Integer, not int, so unboxing an unset value
	 * throws NullPointerException.
	 */
	public Integer getBalanceCount() {
		return balanceCount;
	}

	public void setBalanceCount(Integer balanceCount) {
		this.balanceCount = balanceCount;
	}
	/**
	 *   限购数量
	 *   LIMIT_BUY_COUNT
	 */
	private Integer limitBuyCount;
	
 

	/**
	 * Nothing in this class compares LIMIT_BUY_COUNT with BALANCE_COUNT or LIMIT_COUNT; any such
	 * rule lives with the callers.
	 */
	public Integer getLimitBuyCount() {
		return limitBuyCount;
	}

	public void setLimitBuyCount(Integer limitBuyCount) {
		this.limitBuyCount = limitBuyCount;
	}
	/**
	 *   详情模板文件
	 *   DETAIL_TEMPLATE_FILE
	 */
	private String detailTemplateFile = "";
	
 

	/**
	 * The template file fields hold plain text that starts empty; this class does not check
	 * whether the named file exists.
	 */
	public String getDetailTemplateFile() {
		return detailTemplateFile;
	}

	public void setDetailTemplateFile(String detailTemplateFile) {
		this.detailTemplateFile = detailTemplateFile;
	}
	/**
	 *   列表模板文件
	 *   LIST_TEMPLATE_FILE
	 */
	private String listTemplateFile = "";
	
 

	public String getListTemplateFile() {
		return listTemplateFile;
	}

	public void setListTemplateFile(String listTemplateFile) {
		this.listTemplateFile = listTemplateFile;
	}
	/**
	 *   限制个数
	 *   LIMIT_COUNT
	 */
	private Integer limitCount;
	
 

	/**
	 * LIMIT_COUNT starts null, the same as the other Integer counts.
	 */
	public Integer getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}
	/**
	 *   其他名称
	 *   GROUP_OTHER_NAME
	 */
	private String groupOtherName = "";
	
 

	public String getGroupOtherName() {
		return groupOtherName;
	}

	public void setGroupOtherName(String groupOtherName) {
		this.groupOtherName = groupOtherName;
	}
	/**
	 *   所属模板
	 *   MODULE_TEMPLATE_ID
	 */
	private Integer moduleTemplateId;
	
 

	/**
	 * MODULE_TEMPLATE_ID is an Integer that starts null, unlike the String template file fields,
	 * which start empty.
	 */
	public Integer getModuleTemplateId() {
		return moduleTemplateId;
	}

	public void setModuleTemplateId(Integer moduleTemplateId) {
		this.moduleTemplateId = moduleTemplateId;
	}
	/**
	 *   展示状态
	 *   SHOW_STATE
	 */
	private Integer showState;
	
 

	/**
	 * SHOW_STATE, like STATUS, is an Integer with no meaning given to it in this class.
	 */
	public Integer getShowState() {
		return showState;
	}

	public void setShowState(Integer showState) {
		this.showState = showState;
	}
	
	/**
	 * Maps each property to its column name, in the same order as allFields; use these names when
	 * building updateParam or fileds.
	 */
	public static class fields{
		public static String groupId = "GROUP_ID";
		public static String groupName = "GROUP_NAME";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String salePrice = "SALE_PRICE";
		public static String price = "PRICE";
		public static String splitPriceMode = "SPLIT_PRICE_MODE";
		public static String groupUnit = "GROUP_UNIT";
		public static String summary = "SUMMARY";
		public static String content = "CONTENT";
		public static String status = "STATUS";
		public static String sort = "SORT";
		public static String balanceCount = "BALANCE_COUNT";
		public static String limitBuyCount = "LIMIT_BUY_COUNT";
		public static String detailTemplateFile = "DETAIL_TEMPLATE_FILE";
		public static String listTemplateFile = "LIST_TEMPLATE_FILE";
		public static String limitCount = "LIMIT_COUNT";
		public static String groupOtherName = "GROUP_OTHER_NAME";
		public static String moduleTemplateId = "MODULE_TEMPLATE_ID";
		public static String showState = "SHOW_STATE";
	}
}
