/*
 * Holds one row of tj_day_active, a count stored with bind_code, active_no, active_name and date,
 * and produces SQL strings for it keyed by tid. The static methods fill MessageFormat templates
 * with the key or caller-supplied fragments. They return text and do not touch a database. The
 * nested fields class maps each property to its column name in allFields order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.MessageFormat;

public class tj_day_active implements Serializable {

	public static String allFields = "tid,bind_code,active_no,active_name,count,date";
    public static String primaryKey = "tid";
    public static String tableName = "tj_day_active";
    
    /**
     * The numeric tid goes in unquoted.
     */
    private static String sqlExists = "select 1 from tj_day_active where tid={0}";
    private static String sql = "select * from tj_day_active where tid={0}";
	private static String updateSql = "update tj_day_active set {1} where tid={0}";
    private static String deleteSql = "delete from tj_day_active where tid={0}";
    private static String instertSql = "insert into tj_day_active ({0}) values({1});";
    
    /**
     * 根据标识生成查询sql
     * @param tid
     * @return
     */
	public static String queryByIdentity(BigInteger tid) {
		// String.valueOf stops MessageFormat from number-formatting the key, which would add
		// grouping separators such as 10,000.
		return MessageFormat.format(sql, String.valueOf(tid));
    }

	/**
     * 根据标识生成查询记录是否存在sql
     * @param tid
     * @return
     */
	public static String existsByIdentity(BigInteger tid) {
		return MessageFormat.format(sqlExists,  String.valueOf(tid));
    }
	
	/**
     * 根据标识删除对应记录sql
     * @param tid
     * @return
     */
	public static String deleteByIdentity(BigInteger tid) {
    	return MessageFormat.format(deleteSql,  String.valueOf(tid));
    }

	/**
     * 根据标识更新对应记录sql
     * @param tid
     * @param updateParam sql中需要更新的字段对应的赋值片段 例如 FIELD1 = value1, FIELD2 = value2......
     * @return
     */
	public static String updateByIdentity(BigInteger tid, String updateParam) {
    	// For example, tid 3 with "count=count+1" produces update tj_day_active set count=count+1
    	// where tid=3.
    	return MessageFormat.format(updateSql,  String.valueOf(tid), updateParam);
    }

	/**
     * 根据标识生成插入sql
     * @param fileds 需要插入的字段 例如FIELD1, FIELD2......
     * @param values 需要插入的字段对应的值 例如value1, value2......
     * @return
     */
    public static String insertByIdentity(String fileds, String values) {
    	// Both arguments are inserted verbatim, so text columns such as bind_code, active_name and
    	// date need quoting inside values.
    	return MessageFormat.format(instertSql,  fileds, values);
    }
    
    private BigInteger tid;

	public BigInteger getTid() {
		return tid;
	}

	public void setTid(BigInteger tid) {
		this.tid = tid;
	}

    /**
     * String columns default to empty text, while count stays null until set.
     */
    private String bindCode = "";

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

    private String activeNo = "";

	public String getActiveNo() {
		return activeNo;
	}

	public void setActiveNo(String activeNo) {
		this.activeNo = activeNo;
	}

    private String activeName = "";

	public String getActiveName() {
		return activeName;
	}

	public void setActiveName(String activeName) {
		this.activeName = activeName;
	}

    private Integer count;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

    private String date = "";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

    /**
     * Column names used to build update and insert fragments.
     */
    public static class fields {
        public static String tid = "tid";
        public static String bindCode = "bind_code";
        public static String activeNo = "active_no";
        public static String activeName = "active_name";
        public static String count = "count";
        public static String date = "date";

    }
}
