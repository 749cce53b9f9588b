/*
 * Represents one row of t_kefu_user_query_pro and produces SQL strings that locate a row by its
 * text key QUERY_PRO_ID. Each key-based builder escapes the key with quoteLiteral and wraps it in
 * single quotes through MessageFormat. The update and insert builders pass their other arguments
 * through untouched. The row carries a QUERY_ID column, the same name as the key of
 * t_kefu_user_query, alongside the product and order columns.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_kefu_user_query_pro implements Serializable {
    /**
     * Seven columns in the same order as the nested fields class; insert values must follow this
     * order if it is used as the column list.
     */
    public static String allFields = "QUERY_PRO_ID,PRO_ID,ORDER_NO,CREATE_TIME,QUERY_ID,QUERY_TYPE_NAME,PRO_NAME";
    public static String primaryKey = "QUERY_PRO_ID";
    public static String tableName = "t_kefu_user_query_pro";
    /**
     * ''{0}'' is MessageFormat's escape for a quoted placeholder: key p7 gives QUERY_PRO_ID='p7'.
     */
    private static String sqlExists = "select 1 from t_kefu_user_query_pro where QUERY_PRO_ID=''{0}''";
    private static String sql = "select * from t_kefu_user_query_pro where QUERY_PRO_ID=''{0}''";
    private static String updateSql = "update t_kefu_user_query_pro set {1} where QUERY_PRO_ID=''{0}''";
    private static String deleteSql = "delete from t_kefu_user_query_pro where QUERY_PRO_ID=''{0}''";
    private static String instertSql = "insert into t_kefu_user_query_pro ({0}) values({1});";

    /**
     * A null key becomes the four letters null; each backslash and single quote is then doubled,
     * so a'b becomes a''b inside the literal.
     */
    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    public static String queryByIdentity(String QUERY_PRO_ID) {
        return MessageFormat.format(sql, quoteLiteral(QUERY_PRO_ID));
    }

    public static String existsByIdentity(String QUERY_PRO_ID) {
        return MessageFormat.format(sqlExists, quoteLiteral(QUERY_PRO_ID));
    }

    public static String deleteByIdentity(String QUERY_PRO_ID) {
        return MessageFormat.format(deleteSql, quoteLiteral(QUERY_PRO_ID));
    }

    /**
     * The key is escaped, but updateParam is not; it must be a ready SET clause such as
     * PRO_NAME='x' carrying its own quotes.
     */
    public static String updateByIdentity(String QUERY_PRO_ID, String updateParam) {
        return MessageFormat.format(updateSql, quoteLiteral(QUERY_PRO_ID), updateParam);
    }

    /**
     * Adds a trailing semicolon, unlike the other builders; both lists go in unescaped and must
     * match in count and order.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * Text properties default to empty strings; createTime alone starts as null.
     */
    private String queryProId = "";

    public String getQueryProId() {
        return this.queryProId;
    }

    public void setQueryProId(String queryProId) {
        this.queryProId = queryProId;
    }

    private String proId = "";

    public String getProId() {
        return this.proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    private String orderNo = "";

    private Timestamp createTime;

    public String getOrderNo() {
        return this.orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    /**
     * An ordinary column value in this row; the builders above key only on QUERY_PRO_ID and never
     * read it.
     */
    private String queryId = "";

    public String getQueryId() {
        return this.queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    private String queryTypeName = "";

    public String getQueryTypeName() {
        return this.queryTypeName;
    }

    public void setQueryTypeName(String queryTypeName) {
        this.queryTypeName = queryTypeName;
    }

    private String proName = "";

    public String getProName() {
        return this.proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    /**
     * Column-name constants that match allFields one for one; keep both in step when a column is
     * added.
     */
    public static class fields {
        public static String queryProId = "QUERY_PRO_ID";
        public static String proId = "PRO_ID";
        public static String orderNo = "ORDER_NO";
        public static String createTime = "CREATE_TIME";
        public static String queryId = "QUERY_ID";
        public static String queryTypeName = "QUERY_TYPE_NAME";
        public static String proName = "PRO_NAME";

    }
}
