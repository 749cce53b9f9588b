/*
 * Maps one row of table t_mall_fullcut, twenty-one columns, to a serializable bean and builds SQL
 * strings for it keyed on FULL_CUT_ID. The static methods return text only: each fills a private
 * MessageFormat template whose key sits between single quotes, and the caller runs the result. The
 * key here is substituted as given with no escaping step, and the update and insert arguments are
 * likewise inserted verbatim, so callers supply fully formatted SQL fragments. Instance fields use
 * three defaults: text columns start as empty strings, while Integer and Timestamp columns start
 * as null and need setting before use.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_fullcut implements Serializable {
	
	/**
	 * Column name for each bean property; the order matches allFields below, which is the column
	 * list an insert through insertByIdentity would normally use.
	 */
	public static class fields {
		public static String fullCutId = "FULL_CUT_ID";
		public static String fullCutName = "FULL_CUT_NAME";
		public static String beginTime = "BEGIN_TIME";
		public static String endTime = "END_TIME";
		public static String type = "TYPE";
		public static String fullNumber = "FULL_NUMBER";
		public static String cutNumber = "CUT_NUMBER";
		public static String cutRule = "CUT_RULE";
		public static String cutRuleName = "CUT_RULE_NAME";
		public static String limitCount = "LIMIT_COUNT";
		public static String inventory = "INVENTORY";
		public static String status = "STATUS";
		public static String doublePromotion = "DOUBLE_PROMOTION";
		public static String doubleFreeGift = "DOUBLE_FREE_GIFT";
		public static String createTime = "CREATE_TIME";
		public static String enableUseCoupon = "ENABLE_USE_COUPON";
		public static String activeNo = "ACTIVE_NO";
		public static String fullCutTitle = "FULL_CUT_TITLE";
		public static String platformGroupId = "PLATFORM_GROUP_ID";
		public static String productIds = "PRODUCT_IDS";
		public static String productNames = "PRODUCT_NAMES";
	}
	
	/**
	 * Lists all twenty-one columns in table order; a values list paired with it in
	 * insertByIdentity needs twenty-one entries in this same order.
	 */
	public static String allFields = "FULL_CUT_ID,FULL_CUT_NAME,BEGIN_TIME,END_TIME,TYPE,FULL_NUMBER,CUT_NUMBER,CUT_RULE,CUT_RULE_NAME,LIMIT_COUNT,INVENTORY,STATUS,DOUBLE_PROMOTION,DOUBLE_FREE_GIFT,CREATE_TIME,ENABLE_USE_COUPON,ACTIVE_NO,FULL_CUT_TITLE,PLATFORM_GROUP_ID,PRODUCT_IDS,PRODUCT_NAMES"; 
	
	public static String primaryKey = "FULL_CUT_ID";
	
	public static String tableName = "t_mall_fullcut"; 
	
	/**
	 * 根据查询是否存在该记录
	 */
	private static String sqlExists = "select 1 from t_mall_fullcut where FULL_CUT_ID=''{0}''";
	
	
	/**根据FULL_CUT_ID 查询数据*/
	private static String sql = "select * from t_mall_fullcut where FULL_CUT_ID=''{0}''";
	
	
	/**根据FULL_CUT_ID 更新数据**/
	private static String updateSql = "update t_mall_fullcut set {1} where FULL_CUT_ID=''{0}''";
	
	/**根据FULL_CUT_ID 删除数据**/
	private static String deleteSql = "delete from t_mall_fullcut where FULL_CUT_ID=''{0}''";
	
	/**新增记录**/
	private static String instertSql ="insert into t_mall_fullcut ({0}) values({1});";
	
	
	
	
	/**
	 * sql.根据FULL_CUT_ID  查询数据
	 * 
	 * @param FULL_CUT_ID  主键
	 * @return sql
	 */
	public static String queryByIdentity(String FULL_CUT_ID ){
		// The key goes into the quoted literal as given; for id 12 the result is select * from
		// t_mall_fullcut where FULL_CUT_ID='12', and a null key gives FULL_CUT_ID='null'.
		return MessageFormat.format(sql, String.valueOf(FULL_CUT_ID));		
	}
	
	/**
	 * sql 查询该拿的记录是否存在..
	 * 
	 * @param FULL_CUT_ID  主键
	 * @return sql	 
	 */
	public static String existsByIdentity(String FULL_CUT_ID  ){
		// Selects the constant 1, so the caller checks for at least one returned row rather than
		// reading any column.
		return MessageFormat.format(sqlExists, String.valueOf(FULL_CUT_ID));		
	}
	
	/**sql
	 * 生成删除语句..
	 * @param FULL_CUT_ID
	 * @return sql
	 */
	public static String deleteByIdentity(String FULL_CUT_ID  ){
		// Builds the delete for a single key; an unmatched key yields a statement that deletes
		// nothing.
		return MessageFormat.format(deleteSql, String.valueOf(FULL_CUT_ID));		
	}
	
	/**sql
	 * 
	 * @param FULL_CUT_ID  主键 
	 * @param updateParam 要跟新的键值对
	 */
	public static String updateByIdentity(String FULL_CUT_ID, String updateParam){
		// The key fills {0} and updateParam fills {1}, even though {1} appears first in the
		// template; updateParam must be a ready assignment list such as STATUS=1,TYPE=2.
		return MessageFormat.format(updateSql, String.valueOf(FULL_CUT_ID), updateParam);
	}
	
	
	/**sql
	 * 
	 * @param fileds t_mall_fullcut.allFields
	 * @param values 
	 * @return return sql;
	 */
	public static String insertByIdentity(String fileds, String values){
		// Joins the column list and the values list as given; for example fileds
		// FULL_CUT_ID,STATUS and values '9',1 give insert into t_mall_fullcut (FULL_CUT_ID,STATUS)
		// values('9',1); with a trailing semicolon.
		return  MessageFormat.format(instertSql, fileds, values);
	}
	

	
		
	
	private String fullCutId ="";
	public String getFullCutId() { 
		return fullCutId;
	}
	public void setFullCutId(String fullCutId) {
		this.fullCutId = fullCutId;
	} 
	
	
	
	
	
	private String fullCutName ="";
	public String getFullCutName() { 
		return fullCutName;
	}
	public void setFullCutName(String fullCutName) {
		this.fullCutName = fullCutName;
	} 
	
	
	
	
	
	/**
	 * Both time columns are Timestamps with no default, so they are null until set.
	 */
	private Timestamp beginTime;
	public Timestamp getBeginTime() { 
		return beginTime;
	}
	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	} 
	
	
	
	
	
	private Timestamp endTime;
	public Timestamp getEndTime() { 
		return endTime;
	}
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	} 
	
	
	
	
	
	/**
	 * This Integer column and the other Integer columns that follow are null until set, so
	 * unboxing them before a setter has run throws NullPointerException.
	 */
	private Integer type;
	public Integer getType() { 
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	} 
	
	
	
	
	
	private Integer fullNumber;
	public Integer getFullNumber() { 
		return fullNumber;
	}
	public void setFullNumber(Integer fullNumber) {
		this.fullNumber = fullNumber;
	} 
	
	
	
	
	
	private Integer cutNumber;
	public Integer getCutNumber() { 
		return cutNumber;
	}
	public void setCutNumber(Integer cutNumber) {
		this.cutNumber = cutNumber;
	} 
	
	
	
	
	
	private Integer cutRule;
	public Integer getCutRule() { 
		return cutRule;
	}
	public void setCutRule(Integer cutRule) {
		this.cutRule = cutRule;
	} 
	
	
	
	
	
	private String cutRuleName ="";
	public String getCutRuleName() { 
		return cutRuleName;
	}
	public void setCutRuleName(String cutRuleName) {
		this.cutRuleName = cutRuleName;
	} 
	
	
	
	
	
	private Integer limitCount;
	public Integer getLimitCount() { 
		return limitCount;
	}
	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	} 
	
	
	
	
	
	private Integer inventory;
	public Integer getInventory() { 
		return inventory;
	}
	public void setInventory(Integer inventory) {
		this.inventory = inventory;
	} 
	
	
	
	
	
	private Integer status;
	public Integer getStatus() { 
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	} 
	
	
	
	
	
	private Integer doublePromotion;
	public Integer getDoublePromotion() { 
		return doublePromotion;
	}
	public void setDoublePromotion(Integer doublePromotion) {
		this.doublePromotion = doublePromotion;
	} 
	
	
	
	
	
	private Integer doubleFreeGift;
	public Integer getDoubleFreeGift() { 
		return doubleFreeGift;
	}
	public void setDoubleFreeGift(Integer doubleFreeGift) {
		this.doubleFreeGift = doubleFreeGift;
	} 
	
	
	
	
	
	private Timestamp createTime;
	public Timestamp getCreateTime() { 
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	} 
	
	
	
	
	
	private Integer enableUseCoupon;
	public Integer getEnableUseCoupon() { 
		return enableUseCoupon;
	}
	public void setEnableUseCoupon(Integer enableUseCoupon) {
		this.enableUseCoupon = enableUseCoupon;
	} 
	
	
	
	
	
	private String activeNo ="";
	public String getActiveNo() { 
		return activeNo;
	}
	public void setActiveNo(String activeNo) {
		this.activeNo = activeNo;
	} 
	
	
	
	
	
	private String fullCutTitle ="";
	public String getFullCutTitle() { 
		return fullCutTitle;
	}
	public void setFullCutTitle(String fullCutTitle) {
		this.fullCutTitle = fullCutTitle;
	} 
	
	
	
	
	
	private Integer platformGroupId;
	public Integer getPlatformGroupId() { 
		return platformGroupId;
	}
	public void setPlatformGroupId(Integer platformGroupId) {
		this.platformGroupId = platformGroupId;
	} 
	
	
	
	
	
	/**
	 * Held as one plain string, empty by default; no splitting or parsing of it happens in this
	 * class.
	 */
	private String productIds ="";
	public String getProductIds() { 
		return productIds;
	}
	public void setProductIds(String productIds) {
		this.productIds = productIds;
	} 
	
	
	
	
	
	private String productNames ="";
	public String getProductNames() { 
		return productNames;
	}
	public void setProductNames(String productNames) {
		this.productNames = productNames;
	} 
	
	
	
	
	
	
}
