/*
 * Holds one row of t_sys_product_kc_daily as a bean and builds SQL text that reads, checks,
 * updates, deletes or inserts rows by the string key DAILY_KC_ID. Each builder escapes the key
 * with escapeLiteral and places it inside quotes through MessageFormat, while update and insert
 * fragments are inserted unchanged. Some column names, K_COUNT and SJ_1TYPE, do not follow a plain
 * camel-case conversion of their property names, so the nested fields class is where those names
 * are spelled out.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * String fields start empty; the Integer fields kCount, sjType and sj1type start null.
 */
public class t_sys_product_kc_daily implements Serializable {

	/**
	 *  数据库表所有字段名，以逗号分隔
	 */
	public static String allFields = "DAILY_KC_ID,PRO_ID,K_COUNT,YEAR_MONTH_DAY,KW_ID,SJ_TYPE,SJ_1TYPE";
	
	/**
	 * 数据库表主键名
	 */
	public static String primaryKey = "DAILY_KC_ID";
	
	/**
	 * 表名
	 */
	public static String tableName = "t_sys_product_kc_daily";
	
	
	  /**
	 * 判断此实体是否存在的sql执行脚本
	 */
	private static String sqlExists = "select 1 from t_sys_product_kc_daily where DAILY_KC_ID=''{0}''";

	/**
	 * 获取此实体的sql执行脚本
	 */
	private static String sql = "select * from t_sys_product_kc_daily where DAILY_KC_ID=''{0}''";

	/**
	 * 根据主键修改实体的sql执行脚本
	 */
	private static String updateSql = "update t_sys_product_kc_daily set {1} where DAILY_KC_ID=''{0}''";

	/**
	 * 根据主键删除实体的sql执行脚本
	 */
	private static String deleteSql = "delete from t_sys_product_kc_daily where DAILY_KC_ID=''{0}''";

	/**
	 * 插入实体的sql执行脚本
	 */
	private static String instertSql = "insert into t_sys_product_kc_daily ({0}) values({1});";

	/**
	 * 根据主键获取sql执行脚本
	 * @param DAILY_KC_ID
	 * @return t_sys_product_kc_daily 执行脚本
	 */
	public static String queryByIdentity(String DAILY_KC_ID) {
		// The doubled quotes become single quotes after formatting, so key d'1 gives where
		// DAILY_KC_ID='d''1'; a null key becomes 'null'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(DAILY_KC_ID)));
	}

	/**
	 * 查询此实体是否存在
	 * @param DAILY_KC_ID
	 * @return t_sys_product_kc_daily 执行脚本
	 */
	public static String existsByIdentity(String DAILY_KC_ID) {
		// The key is escaped and quoted as in queryByIdentity; only whether a row comes back
		// matters.
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(DAILY_KC_ID)));
	}

	/**
	 * 根据主键删除表记录
	 * @param DAILY_KC_ID
	 * @return t_sys_product_kc_daily 执行脚本
	 */
	public static String deleteByIdentity(String DAILY_KC_ID) {
		// The escaped key is the only filter on the delete.
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(DAILY_KC_ID)));
	}
	
	/**
	 * 根据主键修改实体
	 * @param DAILY_KC_ID
	 * @param updateParam
	 * @return t_sys_product_kc_daily 执行脚本
	 */
	public static String updateByIdentity(String DAILY_KC_ID, String updateParam) {
		// The escaped key fills {0} and updateParam fills {1} unchanged, so its values must
		// already be quoted SQL.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(DAILY_KC_ID)), updateParam);
	}
	
	/**
	 * 插入实体
	 * @param fileds
	 * @param values
	 * @return t_sys_product_kc_daily 执行脚本
	 */
	public static String insertByIdentity(String fileds, String values) {
		// Both lists go in unescaped, must match in order, and the statement ends with a
		// semicolon.
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * Doubles each backslash and each single quote before the key is placed between quotes.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	   
	/**
	 *   主键
	 *   DAILY_KC_ID
	 */
	private String dailyKcId = "";
	
 

	public String getDailyKcId() {
		return dailyKcId;
	}

	public void setDailyKcId(String dailyKcId) {
		this.dailyKcId = dailyKcId;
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
	 *   库存量
	 *   K_COUNT
	 */
	private Integer kCount;
	
 

	/**
	 * The accessors are getKCount and setKCount, and under JavaBeans naming the property name
	 * derived from them is KCount, not kCount.
	 */
	public Integer getKCount() {
		return kCount;
	}

	public void setKCount(Integer kCount) {
		this.kCount = kCount;
	}
	/**
	 *   日期
	 *   YEAR_MONTH_DAY
	 */
	private String yearMonthDay = "";
	
 

	/**
	 * YEAR_MONTH_DAY is held as a String; this class does no date parsing or format check on it.
	 */
	public String getYearMonthDay() {
		return yearMonthDay;
	}

	public void setYearMonthDay(String yearMonthDay) {
		this.yearMonthDay = yearMonthDay;
	}
	/**
	 *   库位ID
	 *   KW_ID
	 */
	private String kwId = "";
	
 

	public String getKwId() {
		return kwId;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}
	/**
	 *   时间段
	 *   SJ_TYPE
	 */
	private Integer sjType;
	
 

	public Integer getSjType() {
		return sjType;
	}

	public void setSjType(Integer sjType) {
		this.sjType = sjType;
	}
	/**
	 *   细分时间段
	 *   SJ_1TYPE
	 */
	private Integer sj1type;
	
 

	/**
	 * SJ_1TYPE maps to sj1type, and like sjType it starts null and has no meaning given to its
	 * values here.
	 */
	public Integer getSj1type() {
		return sj1type;
	}

	public void setSj1type(Integer sj1type) {
		this.sj1type = sj1type;
	}
	
	/**
	 * kCount maps to K_COUNT and sj1type to SJ_1TYPE, so take column names from these constants
	 * rather than converting property names by hand.
	 */
	public static class fields{
		public static String dailyKcId = "DAILY_KC_ID";
		public static String proId = "PRO_ID";
		public static String kCount = "K_COUNT";
		public static String yearMonthDay = "YEAR_MONTH_DAY";
		public static String kwId = "KW_ID";
		public static String sjType = "SJ_TYPE";
		public static String sj1type = "SJ_1TYPE";
	}
}
