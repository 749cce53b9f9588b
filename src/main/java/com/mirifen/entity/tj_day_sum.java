/*
 * Represents one row of tj_day_sum, keyed by numeric tid. The row holds a date and product with
 * create, send and book counts, hifive and all_push totals, and a decimal create_percent. The
 * static methods turn MessageFormat templates into select, exists, update, delete and insert text
 * using the key or caller-built fragments, without running them. Getters and setters carry the
 * columns, and the nested fields class names each one.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;

public class tj_day_sum implements Serializable {

	/**
	 * The column order matches the property declarations and the fields class.
	 */
	public static String allFields = "tid,date,product_id,create_count,send_count,book_count,hifive,all_push,create_percent";
    public static String primaryKey = "tid";
    public static String tableName = "tj_day_sum";
    
    /**
     * The tid is substituted without quotes, so it is matched as a number.
     */
    private static String sqlExists = "select 1 from tj_day_sum where tid={0}";
    private static String sql = "select * from tj_day_sum where tid={0}";
	private static String updateSql = "update tj_day_sum set {1} where tid={0}";
    private static String deleteSql = "delete from tj_day_sum where tid={0}";
    private static String instertSql = "insert into tj_day_sum ({0}) values({1});";
    
    /**
     * 根据标识生成查询sql
     * @param tid
     * @return
     */
	public static String queryByIdentity(BigInteger tid) {
		// String.valueOf keeps the key as plain digits; a number passed straight to MessageFormat
		// would get grouping separators, for example 1,000.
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
    	// For example, tid 4 with "book_count=8" yields update tj_day_sum set book_count=8 where
    	// tid=4.
    	return MessageFormat.format(updateSql,  String.valueOf(tid), updateParam);
    }

	/**
     * 根据标识生成插入sql
     * @param fileds 需要插入的字段 例如FIELD1, FIELD2......
     * @param values 需要插入的字段对应的值 例如value1, value2......
     * @return
     */
    public static String insertByIdentity(String fileds, String values) {
    	// Columns and values are copied in verbatim, and their orders must match. Text values such
    	// as date and product_id need their own quotes.
    	return MessageFormat.format(instertSql,  fileds, values);
    }
    
    private BigInteger tid;

	public BigInteger getTid() {
		return tid;
	}

	public void setTid(BigInteger tid) {
		this.tid = tid;
	}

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

    private Integer createCount;

	public Integer getCreateCount() {
		return createCount;
	}

	public void setCreateCount(Integer createCount) {
		this.createCount = createCount;
	}

    private Integer sendCount;

	public Integer getSendCount() {
		return sendCount;
	}

	public void setSendCount(Integer sendCount) {
		this.sendCount = sendCount;
	}

    private Integer bookCount;

	public Integer getBookCount() {
		return bookCount;
	}

	public void setBookCount(Integer bookCount) {
		this.bookCount = bookCount;
	}

    private Integer hifive;

	public Integer getHifive() {
		return hifive;
	}

	public void setHifive(Integer hifive) {
		this.hifive = hifive;
	}

    /**
     * The property is allPush with column all_push, whereas tj_day_active_sum names its similar
     * column push_all, so fragments cannot be copied between the two tables unchanged.
     */
    private Integer allPush;

	public Integer getAllPush() {
		return allPush;
	}

	public void setAllPush(Integer allPush) {
		this.allPush = allPush;
	}

    /**
     * BigDecimal holds the value exactly, and it is null until set.
     */
    private BigDecimal createPercent;

	public BigDecimal getCreatePercent() {
		return createPercent;
	}

	public void setCreatePercent(BigDecimal createPercent) {
		this.createPercent = createPercent;
	}

    /**
     * Maps each property to its column name for building the update and insert fragments.
     */
    public static class fields {
        public static String tid = "tid";
        public static String date = "date";
        public static String productId = "product_id";
        public static String createCount = "create_count";
        public static String sendCount = "send_count";
        public static String bookCount = "book_count";
        public static String hifive = "hifive";
        public static String allPush = "all_push";
        public static String createPercent = "create_percent";

    }
}
