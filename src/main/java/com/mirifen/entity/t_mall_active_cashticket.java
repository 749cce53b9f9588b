/*
 * Holds one row of t_mall_active_cashticket, keyed by a numeric ID, and builds SQL strings that
 * select, test, delete, update and insert rows. Unlike the text-keyed entities, the key goes into
 * the SQL bare, with no quotes and no escaping, after conversion with String.valueOf. Every
 * property except the two text columns is an Integer that stays null until set.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_active_cashticket implements Serializable {
    /**
     * Nine columns, in the same order as the nested fields class; this order must be followed for
     * the values when it is used as an insert column list.
     */
    public static String allFields = "ID,BIND_CODE,TICKET_BATCH_ID,COUNT,SOURCE,TACK_TYPE,FLAG,ONLY_NEW_CASHTICKET,BALANCE";
    public static String primaryKey = "ID";
    public static String tableName = "t_mall_active_cashticket";
    /**
     * {0} is unquoted, so the key appears as a number: ID 42 gives where ID=42. A null key gives
     * ID=null, which under SQL comparison rules matches no row.
     */
    private static String sqlExists = "select 1 from t_mall_active_cashticket where ID={0}";
    private static String sql = "select * from t_mall_active_cashticket where ID={0}";
    private static String updateSql = "update t_mall_active_cashticket set {1} where ID={0}";
    private static String deleteSql = "delete from t_mall_active_cashticket where ID={0}";
    private static String instertSql = "insert into t_mall_active_cashticket ({0}) values({1});";

    /**
     * The Integer is turned into text before formatting because MessageFormat formats Number
     * arguments with the locale's grouping, so 12345 would otherwise appear as 12,345 in the SQL.
     */
    public static String queryByIdentity(Integer ID) {
        return MessageFormat.format(sql, String.valueOf(ID));
    }

    public static String existsByIdentity(Integer ID) {
        return MessageFormat.format(sqlExists, String.valueOf(ID));
    }

    public static String deleteByIdentity(Integer ID) {
        return MessageFormat.format(deleteSql, String.valueOf(ID));
    }

    /**
     * Only the key is converted; updateParam is a ready SET clause that passes through unchanged,
     * such as FLAG=1,COUNT=5.
     */
    public static String updateByIdentity(Integer ID, String updateParam) {
        return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
    }

    /**
     * Both lists go in unchanged and must match in count and order; the result ends with a
     * semicolon.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * No default, so a new bean has a null id, and queryByIdentity(getId()) on it yields ID=null.
     */
    private Integer id;
    public Integer getId() {
        return this.id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The two text columns default to empty strings; every other property starts as null.
     */
    private String bindCode = "";

    public String getBindCode() {
        return this.bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    private String ticketBatchId = "";
    private Integer count;
    private Integer source;
    private Integer tackType;
    private Integer flag;
    private Integer onlyNewCashticket;
    private Integer balance;

    public String getTicketBatchId() {
        return this.ticketBatchId;
    }

    public void setTicketBatchId(String ticketBatchId) {
        this.ticketBatchId = ticketBatchId;
    }

    public Integer getCount() {
        return this.count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getTackType() {
        return this.tackType;
    }

    public void setTackType(Integer tackType) {
        this.tackType = tackType;
    }

    public Integer getFlag() {
        return this.flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public Integer getOnlyNewCashticket() {
        return this.onlyNewCashticket;
    }

    public void setOnlyNewCashticket(Integer onlyNewCashticket) {
        this.onlyNewCashticket = onlyNewCashticket;
    }

    /**
     * Balance is an Integer like the other counters, so arithmetic on an unset value throws
     * NullPointerException when it is unboxed.
     */
    public Integer getBalance() {return this.balance;}

    public void setBalance(Integer balance) {this.balance = balance;}

    /**
     * Each constant repeats an allFields entry; keep both in step when columns change.
     */
    public static class fields {
        public static String id = "ID";
        public static String bindCode = "BIND_CODE";
        public static String ticketBatchId = "TICKET_BATCH_ID";
        public static String count = "COUNT";
        public static String source = "SOURCE";
        public static String tackType = "TACK_TYPE";
        public static String flag = "FLAG";
        public static String onlyNewCashticket = "ONLY_NEW_CASHTICKET";
        public static String balance = "BALANCE";

    }
}
