/*
 * Maps the customer feedback table, keyed by the integer FEEDBACK_ID, with static builders that
 * fill SQL patterns through MessageFormat. An instance carries one feedback entry: customer id,
 * phone, content, creation time and order number. The strings start empty and the id and time
 * start null. Callers set values through the setters and pass the built statements to their own
 * executor.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 客户反馈表
 */
public class t_mall_feedback implements Serializable {

    /**
     * Six columns in the same order as the fields constants.
     */
    public static String allFields = "FEEDBACK_ID,CUSTOMER_ID,PHONE,CONTENT,CREATE_TIME,ORDER_MAIN_NO";

    public static String primaryKey = "FEEDBACK_ID";

    public static String tableName = "t_mall_feedback";
    private static String sqlExists = "select 1 from t_mall_feedback where FEEDBACK_ID={0}";
    private static String sql = "select * from t_mall_feedback where FEEDBACK_ID={0}";
    private static String updateSql = "update t_mall_feedback set {1} where FEEDBACK_ID={0}";
    private static String deleteSql = "delete from t_mall_feedback where FEEDBACK_ID={0}";
    private static String instertSql = "insert into t_mall_feedback ({0}) values({1});";

    /**
     * Id 3 gives select * from t_mall_feedback where FEEDBACK_ID=3. Converting to text first keeps
     * large ids free of grouping commas.
     */
    public static String queryByIdentity(java.lang.Integer FEEDBACK_ID) {
        return MessageFormat.format(sql, String.valueOf(FEEDBACK_ID));
    }

    public static String existsByIdentity(java.lang.Integer FEEDBACK_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(FEEDBACK_ID));
    }

    /**
     * Removes by key only. A null id yields FEEDBACK_ID=null.
     */
    public static String deleteByIdentity(java.lang.Integer FEEDBACK_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(FEEDBACK_ID));
    }

    /**
     * updateParam must already be a complete SET list such as CONTENT='text', and it goes in
     * unchanged after set.
     */
    public static String updateByIdentity(java.lang.Integer FEEDBACK_ID, String updateParam) {
        return MessageFormat.format(updateSql, String.valueOf(FEEDBACK_ID), updateParam);
    }

    /**
     * Column and value lists are joined as given, so each value must arrive as a ready SQL
     * literal.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields {
        public static String feedbackId = "FEEDBACK_ID";
        public static String customerId = "CUSTOMER_ID";
        public static String phone = "PHONE";
        public static String content = "CONTENT";
        public static String createTime = "CREATE_TIME";
        public static String orderMainNo = "ORDER_MAIN_NO";
    }

    /**
     * 主键
     */
    private java.lang.Integer feedbackId;

    public Integer getFeedbackId() {
        return this.feedbackId;
    }

    public void setFeedbackId(Integer feedbackId) {
        this.feedbackId = feedbackId;
    }

    /**
     * 用户ID
     */
    private String customerId = "";

    /**
     * CUSTOMER_ID is held as a string even though this table's own key is an Integer, so compare
     * it as text.
     */
    public String getCustomerId() {
        return this.customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * 手机号
     */
    private String phone = "";

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 反馈内容
     */
    private String content = "";

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 创建时间
     */
    private java.sql.Timestamp createTime;

    /**
     * Null until set, since it has no default value.
     */
    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    /**
     * 订单号
     */
    private String orderMainNo = "";

    /**
     * Holds the order number as text, starting empty rather than null.
     */
    public String getOrderMainNo() {
        return this.orderMainNo;
    }

    public void setOrderMainNo(String orderMainNo) {
        this.orderMainNo = orderMainNo;
    }
}
