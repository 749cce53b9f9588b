/*
 * Holds one row of t_kefu_user_query as a serializable bean and builds the SQL text that reads,
 * tests, deletes, updates or inserts such rows by the text key QUERY_ID. The static templates are
 * filled with java.text.MessageFormat. The key passes through quoteLiteral first, while the SET
 * list and the insert column and value lists are spliced in as given. The builders only return
 * strings; callers run them. Column names for the bean properties are kept both in allFields and
 * in the nested fields class, and these must stay in step with the fields and accessors.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape;
 * adding or removing a member changes it and stops older serialized copies from loading.
 */
public class t_kefu_user_query implements Serializable {
    /**
     * Comma-separated with no spaces, in the same order as the nested fields class, so it can
     * serve as the column list for insertByIdentity when the values follow this order.
     */
    public static String allFields = "QUERY_ID,ORDER_NO,OPEN_ID,USER_NAME,URL,YICHUANGYUN_USER_ID,CHAT_LOG,QUERY_TYPE_NAME,CREATE_TIME,WORK_ORDER_ID,WORK_ORDER_TITLE,CUSTOMER_ID,TYPE2,TYPE1";
    /**
     * The templates below spell out the table and key names rather than reading these fields, so a
     * rename must touch both places.
     */
    public static String primaryKey = "QUERY_ID";
    public static String tableName = "t_kefu_user_query";
    /**
     * In MessageFormat a doubled single quote yields one literal quote, so ''{0}'' renders as
     * '{0}' with the key between quotes: key ab1 gives QUERY_ID='ab1'. A lone quote would instead
     * start a quoted section and leave {0} unreplaced.
     */
    private static String sqlExists = "select 1 from t_kefu_user_query where QUERY_ID=''{0}''";
    private static String sql = "select * from t_kefu_user_query where QUERY_ID=''{0}''";
    /**
     * {1} appears before {0} in the text, but arguments bind by index, so the SET list is still
     * the second argument.
     */
    private static String updateSql = "update t_kefu_user_query set {1} where QUERY_ID=''{0}''";
    private static String deleteSql = "delete from t_kefu_user_query where QUERY_ID=''{0}''";
    /**
     * Only this template ends with a semicolon and adds no quotes of its own; {0} is the column
     * list and {1} the already formatted value list.
     */
    private static String instertSql = "insert into t_kefu_user_query ({0}) values({1});";

    /**
     * String.valueOf turns a null key into the text null, so a null id matches a row whose key is
     * literally null. Each backslash and single quote is then doubled so it stays part of one SQL
     * string literal: O'Brien becomes O''Brien.
     */
    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    public static String queryByIdentity(String QUERY_ID) {
        return MessageFormat.format(sql, quoteLiteral(QUERY_ID));
    }

    /**
     * The select 1 form returns a row only when the key is present, so existence can be tested
     * without reading any columns.
     */
    public static String existsByIdentity(String QUERY_ID) {
        return MessageFormat.format(sqlExists, quoteLiteral(QUERY_ID));
    }

    public static String deleteByIdentity(String QUERY_ID) {
        return MessageFormat.format(deleteSql, quoteLiteral(QUERY_ID));
    }

    /**
     * updateParam is inserted verbatim, so it must already be a complete SET list with its own
     * quoting, such as URL='x',TYPE1='a'; only the key is escaped.
     */
    public static String updateByIdentity(String QUERY_ID, String updateParam) {
        return MessageFormat.format(updateSql, quoteLiteral(QUERY_ID), updateParam);
    }

    /**
     * Neither argument is escaped, and the column and value lists must match in count and order:
     * fileds QUERY_ID,ORDER_NO pairs with values 'q1','o9'.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * String properties start as empty strings rather than null, so a fresh bean reports empty
     * text until set; the setters still accept null.
     */
    private String queryId = "";

    public String getQueryId() {
        return this.queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    private String orderNo = "";

    public String getOrderNo() {
        return this.orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    private String openId = "";

    public String getOpenId() {
        return this.openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    private String userName = "";

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String url = "";

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String yichuangyunUserId = "";

    public String getYichuangyunUserId() {
        return this.yichuangyunUserId;
    }

    public void setYichuangyunUserId(String yichuangyunUserId) {
        this.yichuangyunUserId = yichuangyunUserId;
    }

    private String chatLog = "";

    public String getChatLog() {
        return this.chatLog;
    }

    public void setChatLog(String chatLog) {
        this.chatLog = chatLog;
    }


    private String queryTypeName = "";
    /**
     * createTime has no initial value, so unlike the text properties it stays null until set.
     */
    private Timestamp createTime;

    public String getQueryTypeName() {
        return this.queryTypeName;
    }

    public void setQueryTypeName(String queryTypeName) {
        this.queryTypeName = queryTypeName;
    }

    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    private String workOrderId = "";

    public String getWorkOrderId() {
        return this.workOrderId;
    }

    public void setWorkOrderId(String workOrderId) {
        this.workOrderId = workOrderId;
    }

    private String workOrderTitle = "";

    public String getWorkOrderTitle() {
        return this.workOrderTitle;
    }

    public void setWorkOrderTitle(String workOrderTitle) {
        this.workOrderTitle = workOrderTitle;
    }

    private String customerId = "";

    public String getCustomerId() {
        return this.customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    private String type2 = "";

    public String getType2() {
        return this.type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    private String type1 = "";

    public String getType1() {
        return this.type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    /**
     * Maps each bean property name to its column name. The values repeat the entries of allFields,
     * so adding a column means updating both, together with a new field and its accessors.
     */
    public static class fields {
        public static String queryId = "QUERY_ID";
        public static String orderNo = "ORDER_NO";
        public static String openId = "OPEN_ID";
        public static String userName = "USER_NAME";
        public static String url = "URL";
        public static String yichuangyunUserId = "YICHUANGYUN_USER_ID";
        public static String chatLog = "CHAT_LOG";
        public static String queryTypeName = "QUERY_TYPE_NAME";
        public static String createTime = "CREATE_TIME";
        public static String workOrderId = "WORK_ORDER_ID";
        public static String workOrderTitle = "WORK_ORDER_TITLE";
        public static String customerId = "CUSTOMER_ID";
        public static String type2 = "TYPE2";
        public static String type1 = "TYPE1";

    }
}
