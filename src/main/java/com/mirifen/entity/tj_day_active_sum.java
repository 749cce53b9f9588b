/*
 * Holds one row of tj_day_active_sum, keyed by the date text itself, with two integer totals, and
 * builds SQL strings for it by that date. The static methods fill MessageFormat templates and
 * return the text for a caller to run. The nested fields class names each column.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class tj_day_active_sum implements Serializable {

	public static String allFields = "date,hifive,push_all";
    public static String primaryKey = "date";
    public static String tableName = "tj_day_active_sum";
    
    /**
     * In a MessageFormat pattern, two single quotes emit one literal quote, so the key ends up
     * wrapped in quotes as a SQL string literal. A lone quote would instead open a quoted section
     * and stop {0} from being replaced.
     */
    private static String sqlExists = "select 1 from tj_day_active_sum where date=''{0}''";
    private static String sql = "select * from tj_day_active_sum where date=''{0}''";
	private static String updateSql = "update tj_day_active_sum set {1} where date=''{0}''";
    private static String deleteSql = "delete from tj_day_active_sum where date=''{0}''";
    private static String instertSql = "insert into tj_day_active_sum ({0}) values({1});";
    
    /**
     * 根据标识生成查询sql
     * @param date
     * @return
     */
	public static String queryByIdentity(String date) {
		// The date is inserted between the quotes exactly as given, and a null key becomes the
		// text null through String.valueOf.
		return MessageFormat.format(sql, String.valueOf(date));
    }

	/**
     * 根据标识生成查询记录是否存在sql
     * @param date
     * @return
     */
	public static String existsByIdentity(String date) {
		return MessageFormat.format(sqlExists,  String.valueOf(date));
    }
	
	/**
     * 根据标识删除对应记录sql
     * @param date
     * @return
     */
	public static String deleteByIdentity(String date) {
    	return MessageFormat.format(deleteSql,  String.valueOf(date));
    }

	/**
     * 根据标识更新对应记录sql
     * @param date
     * @param updateParam sql中需要更新的字段对应的赋值片段 例如 FIELD1 = value1, FIELD2 = value2......
     * @return
     */
	public static String updateByIdentity(String date, String updateParam) {
    	// With key d1 and "hifive=4", the result is update tj_day_active_sum set hifive=4 where
    	// date='d1'.
    	return MessageFormat.format(updateSql,  String.valueOf(date), updateParam);
    }

	/**
     * 根据标识生成插入sql
     * @param fileds 需要插入的字段 例如FIELD1, FIELD2......
     * @param values 需要插入的字段对应的值 例如value1, value2......
     * @return
     */
    public static String insertByIdentity(String fileds, String values) {
    	// Insert takes no key argument, so the date must be among the columns and values, quoted
    	// by the caller.
    	return MessageFormat.format(instertSql,  fileds, values);
    }
    
    private String date = "";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

    private Integer hifive;

	public Integer getHifive() {
		return hifive;
	}

	public void setHifive(Integer hifive) {
		this.hifive = hifive;
	}

    private Integer pushAll;

	public Integer getPushAll() {
		return pushAll;
	}

	public void setPushAll(Integer pushAll) {
		this.pushAll = pushAll;
	}

    /**
     * Column name for each property; pushAll maps to push_all.
     */
    public static class fields {
        public static String date = "date";
        public static String hifive = "hifive";
        public static String pushAll = "push_all";

    }
}
