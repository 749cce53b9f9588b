/*
 * Maps one row of tj_day_cashticket and builds SQL text for that row. The row is keyed by its date
 * text and holds fifteen integer counters in three groups of five, prefixed fit, kol and
 * redpackage. The static methods fill MessageFormat templates with the date or with
 * caller-supplied fragments and return the string. Each counter has a getter and setter, and the
 * nested fields class gives each column's name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class tj_day_cashticket implements Serializable {

	/**
	 * Each group has send, success, buy, buy-send and same-day columns. The kol group's same-day
	 * column is named kol_buy_sameday, without count, so column names cannot be derived from one
	 * pattern across all three groups.
	 */
	public static String allFields = "date,fit_send_count,fit_success_count,fit_buy_count,fit_buy_count_send,fit_buy_count_sameday,kol_send_count,kol_success_count,kol_buy_count,kol_buy_count_send,kol_buy_sameday,redpackage_send_count,redpackage_success_count,redpackage_buy_count,redpackage_buy_count_send,redpackage_buy_count_sameday";
    public static String primaryKey = "date";
    public static String tableName = "tj_day_cashticket";
    
    /**
     * Doubled quotes are MessageFormat's escape for one literal quote, so the date is compared as
     * a quoted SQL string.
     */
    private static String sqlExists = "select 1 from tj_day_cashticket where date=''{0}''";
    private static String sql = "select * from tj_day_cashticket where date=''{0}''";
	private static String updateSql = "update tj_day_cashticket set {1} where date=''{0}''";
    private static String deleteSql = "delete from tj_day_cashticket where date=''{0}''";
    private static String instertSql = "insert into tj_day_cashticket ({0}) values({1});";
    
    /**
     * 根据标识生成查询sql
     * @param date
     * @return
     */
	public static String queryByIdentity(String date) {
		// String.valueOf returns a String argument unchanged; for null it gives the text null,
		// producing date='null'.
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
    	// {0} becomes the quoted date and {1} the assignment list. For example, key d1 with
    	// "fit_buy_count=2" gives update tj_day_cashticket set fit_buy_count=2 where date='d1'.
    	return MessageFormat.format(updateSql,  String.valueOf(date), updateParam);
    }

	/**
     * 根据标识生成插入sql
     * @param fileds 需要插入的字段 例如FIELD1, FIELD2......
     * @param values 需要插入的字段对应的值 例如value1, value2......
     * @return
     */
    public static String insertByIdentity(String fileds, String values) {
    	// No key parameter exists here: the date must appear in both lists, and counters left out
    	// of the column list are left to the table's defaults.
    	return MessageFormat.format(instertSql,  fileds, values);
    }
    
    private String date = "";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

    /**
     * Counters use Integer rather than int, so null marks a value never set, distinct from zero.
     */
    private Integer fitSendCount;

	public Integer getFitSendCount() {
		return fitSendCount;
	}

	public void setFitSendCount(Integer fitSendCount) {
		this.fitSendCount = fitSendCount;
	}

    private Integer fitSuccessCount;

	public Integer getFitSuccessCount() {
		return fitSuccessCount;
	}

	public void setFitSuccessCount(Integer fitSuccessCount) {
		this.fitSuccessCount = fitSuccessCount;
	}

    private Integer fitBuyCount;

	public Integer getFitBuyCount() {
		return fitBuyCount;
	}

	public void setFitBuyCount(Integer fitBuyCount) {
		this.fitBuyCount = fitBuyCount;
	}

    private Integer fitBuyCountSend;

	public Integer getFitBuyCountSend() {
		return fitBuyCountSend;
	}

	public void setFitBuyCountSend(Integer fitBuyCountSend) {
		this.fitBuyCountSend = fitBuyCountSend;
	}

    private Integer fitBuyCountSameday;

	public Integer getFitBuyCountSameday() {
		return fitBuyCountSameday;
	}

	public void setFitBuyCountSameday(Integer fitBuyCountSameday) {
		this.fitBuyCountSameday = fitBuyCountSameday;
	}

    /**
     * The kol counters mirror the fit ones above.
     */
    private Integer kolSendCount;

	public Integer getKolSendCount() {
		return kolSendCount;
	}

	public void setKolSendCount(Integer kolSendCount) {
		this.kolSendCount = kolSendCount;
	}

    private Integer kolSuccessCount;

	public Integer getKolSuccessCount() {
		return kolSuccessCount;
	}

	public void setKolSuccessCount(Integer kolSuccessCount) {
		this.kolSuccessCount = kolSuccessCount;
	}

    private Integer kolBuyCount;

	public Integer getKolBuyCount() {
		return kolBuyCount;
	}

	public void setKolBuyCount(Integer kolBuyCount) {
		this.kolBuyCount = kolBuyCount;
	}

    private Integer kolBuyCountSend;

	public Integer getKolBuyCountSend() {
		return kolBuyCountSend;
	}

	public void setKolBuyCountSend(Integer kolBuyCountSend) {
		this.kolBuyCountSend = kolBuyCountSend;
	}

    /**
     * The property name kolBuySameday follows the shorter column name, so it has no Count in it.
     */
    private Integer kolBuySameday;

	public Integer getKolBuySameday() {
		return kolBuySameday;
	}

	public void setKolBuySameday(Integer kolBuySameday) {
		this.kolBuySameday = kolBuySameday;
	}

    /**
     * The redpackage counters follow the same five-part pattern as the fit group.
     */
    private Integer redpackageSendCount;

	public Integer getRedpackageSendCount() {
		return redpackageSendCount;
	}

	public void setRedpackageSendCount(Integer redpackageSendCount) {
		this.redpackageSendCount = redpackageSendCount;
	}

    private Integer redpackageSuccessCount;

	public Integer getRedpackageSuccessCount() {
		return redpackageSuccessCount;
	}

	public void setRedpackageSuccessCount(Integer redpackageSuccessCount) {
		this.redpackageSuccessCount = redpackageSuccessCount;
	}

    private Integer redpackageBuyCount;

	public Integer getRedpackageBuyCount() {
		return redpackageBuyCount;
	}

	public void setRedpackageBuyCount(Integer redpackageBuyCount) {
		this.redpackageBuyCount = redpackageBuyCount;
	}

    private Integer redpackageBuyCountSend;

	public Integer getRedpackageBuyCountSend() {
		return redpackageBuyCountSend;
	}

	public void setRedpackageBuyCountSend(Integer redpackageBuyCountSend) {
		this.redpackageBuyCountSend = redpackageBuyCountSend;
	}

    private Integer redpackageBuyCountSameday;

	public Integer getRedpackageBuyCountSameday() {
		return redpackageBuyCountSameday;
	}

	public void setRedpackageBuyCountSameday(Integer redpackageBuyCountSameday) {
		this.redpackageBuyCountSameday = redpackageBuyCountSameday;
	}

    /**
     * Property-to-column names for all sixteen columns, used to build update and insert fragments
     * without literal strings.
     */
    public static class fields {
        public static String date = "date";
        public static String fitSendCount = "fit_send_count";
        public static String fitSuccessCount = "fit_success_count";
        public static String fitBuyCount = "fit_buy_count";
        public static String fitBuyCountSend = "fit_buy_count_send";
        public static String fitBuyCountSameday = "fit_buy_count_sameday";
        public static String kolSendCount = "kol_send_count";
        public static String kolSuccessCount = "kol_success_count";
        public static String kolBuyCount = "kol_buy_count";
        public static String kolBuyCountSend = "kol_buy_count_send";
        public static String kolBuySameday = "kol_buy_sameday";
        public static String redpackageSendCount = "redpackage_send_count";
        public static String redpackageSuccessCount = "redpackage_success_count";
        public static String redpackageBuyCount = "redpackage_buy_count";
        public static String redpackageBuyCountSend = "redpackage_buy_count_send";
        public static String redpackageBuyCountSameday = "redpackage_buy_count_sameday";

    }
}
