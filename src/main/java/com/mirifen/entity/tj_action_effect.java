/*
 * Holds one row of tj_action_effect, keyed by the numeric tid column, and builds its select,
 * exists, update, delete and insert statements as text. Each static method fills a MessageFormat
 * template with the key or with caller-built fragments, and executing the SQL is left to the
 * caller. The nested fields class names the column for each property, such as product_id for
 * productId.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.MessageFormat;

public class tj_action_effect implements Serializable {

	public static String allFields = "tid,date,product_id,city_id,count,comment";
    public static String primaryKey = "tid";
    public static String tableName = "tj_action_effect";
    
    /**
     * The tid is substituted unquoted, so it is compared as a number.
     */
    private static String sqlExists = "select 1 from tj_action_effect where tid={0}";
    private static String sql = "select * from tj_action_effect where tid={0}";
	private static String updateSql = "update tj_action_effect set {1} where tid={0}";
    private static String deleteSql = "delete from tj_action_effect where tid={0}";
    private static String instertSql = "insert into tj_action_effect ({0}) values({1});";
    
    /**
     * 根据标识生成查询sql
     * @param tid
     * @return
     */
	public static String queryByIdentity(BigInteger tid) {
		// String.valueOf keeps the key as plain digits. Passed as a number, MessageFormat would
		// insert grouping separators, for example 12,345.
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
    	// For example, tid 5 with "count=10" yields update tj_action_effect set count=10 where
    	// tid=5.
    	return MessageFormat.format(updateSql,  String.valueOf(tid), updateParam);
    }

	/**
     * 根据标识生成插入sql
     * @param fileds 需要插入的字段 例如FIELD1, FIELD2......
     * @param values 需要插入的字段对应的值 例如value1, value2......
     * @return
     */
    public static String insertByIdentity(String fileds, String values) {
    	// Both parts are copied in as given. Text values such as date and comment need their own
    	// quotes in values, and the entries must line up with the columns in fileds.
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
     * Kept as text rather than a timestamp, so its format is whatever the caller stores.
     */
    private String date = "";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

    private String productId = "";

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

    private String cityId = "";

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

    private Integer count;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

    private String comment = "";

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

    /**
     * Column names here are lower case with underscores, matching allFields.
     */
    public static class fields {
        public static String tid = "tid";
        public static String date = "date";
        public static String productId = "product_id";
        public static String cityId = "city_id";
        public static String count = "count";
        public static String comment = "comment";

    }
}
