/*
 * Holds one row of t_mall_order_plan_log as a serializable bean, with a getter and setter per
 * column, and builds SQL text for that table keyed on the integer primary key. The static methods
 * fill fixed templates with MessageFormat and return the string without running it. Executing the
 * SQL and copying result columns into the setters is left to the caller. allFields and the nested
 * fields class list the same column names in the same order, for callers that assemble select
 * lists, set clauses or insert column lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_order_plan_log implements Serializable{
    /**
     * All twelve columns, comma-separated with no spaces, in the same order as the entries of the
     * nested fields class.
     */
    static public String allFields = "ORDER_PLAN_LOG_ID,ORDER_PLAN_ID,CREATE_TIME,PUSH_DATE,CUSTOMER_ID,STATUS,ORDER_MAIN_NO,ORDER_PLAN_MESSAGE_ID,ORDER_PLAN_TYPE,PERIOD,INPUT,IS_BUY";
    public static String primaryKey = "ORDER_PLAN_LOG_ID";
    public static String tableName = "t_mall_order_plan_log";
    /**
     * These templates are concatenated once during class initialisation. Assigning a new value to
     * the public tableName afterwards does not change the SQL the static methods produce.
     */
    private static String sqlExists = "select 1 from " + t_mall_order_plan_log.tableName + " where ORDER_PLAN_LOG_ID={0}";
    private static String sql = "select * from " + t_mall_order_plan_log.tableName + " where ORDER_PLAN_LOG_ID={0}";
    private static String updateSql =  "update " + t_mall_order_plan_log.tableName + " set {1} where ORDER_PLAN_LOG_ID={0}";
    private static String deleteSql =  "delete from " + t_mall_order_plan_log.tableName + " where ORDER_PLAN_LOG_ID={0}";
    private static String instertSql = "insert into " + t_mall_order_plan_log.tableName +" ({0}) values({1});";
    private Integer orderPlanLogId;
    /**
     * The id is converted with String.valueOf before formatting because MessageFormat would
     * otherwise format an Integer with locale grouping, so 12345 could come out as 12,345. A null
     * id becomes the text null, giving where ORDER_PLAN_LOG_ID=null.
     */
    public static String queryByIdentity(Integer ORDER_PLAN_LOG_ID)  {
        return MessageFormat.format(sql, String.valueOf(ORDER_PLAN_LOG_ID));
    }
    public static String existsByIdentity(Integer ORDER_PLAN_LOG_ID)  {
        return MessageFormat.format(sqlExists, String.valueOf(ORDER_PLAN_LOG_ID));
    }
    public static String deleteByIdentity(Integer ORDER_PLAN_LOG_ID)  {
        return MessageFormat.format(deleteSql, String.valueOf(ORDER_PLAN_LOG_ID));
    }
    /**
     * Argument {0} is the id and {1} the set clause, which is pasted in verbatim. For example,
     * updateByIdentity(7, "STATUS=2") gives update t_mall_order_plan_log set STATUS=2 where
     * ORDER_PLAN_LOG_ID=7.
     */
    public static String updateByIdentity(Integer ORDER_PLAN_LOG_ID,String updateParam)  {
        return MessageFormat.format(updateSql, String.valueOf(ORDER_PLAN_LOG_ID), updateParam);
    }
    /**
     * Both lists are inserted as given, so the caller supplies matching counts and any quoting.
     * For example, ("STATUS,PERIOD", "1,3") gives insert into t_mall_order_plan_log
     * (STATUS,PERIOD) values(1,3); and only this template ends in a semicolon.
     */
    public static String insertByIdentity(String fileds,String values)  {
        return MessageFormat.format(instertSql, fileds,values);
    }
    public Integer getOrderPlanLogId() {
        return orderPlanLogId;
    }
    public void setOrderPlanLogId(Integer orderPlanLogId) {
        this.orderPlanLogId = orderPlanLogId;
    }
    /**
     * String columns start as an empty string, while Integer and Timestamp columns start as null.
     * An unset number is therefore distinguishable from zero, but an unset text is not
     * distinguishable from an empty one.
     */
    private String orderPlanId = "";
    private Timestamp createTime;
    private Timestamp pushDate;
    public String getOrderPlanId() {
        return orderPlanId;
    }
    public void setOrderPlanId(String orderPlanId) {
        this.orderPlanId = orderPlanId;
    }
    public Timestamp getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    public Timestamp getPushDate() {
        return pushDate;
    }
    public void setPushDate(Timestamp pushDate) {
        this.pushDate = pushDate;
    }
    private String customerId = "";
    private Integer status;
    public String getCustomerId() {
        return customerId;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    private String orderMainNo = "";
    private Integer orderPlanMessageId;
    public String getOrderMainNo() {
        return orderMainNo;
    }
    public void setOrderMainNo(String orderMainNo) {
        this.orderMainNo = orderMainNo;
    }
    public Integer getOrderPlanMessageId() {
        return orderPlanMessageId;
    }
    public void setOrderPlanMessageId(Integer orderPlanMessageId) {
        this.orderPlanMessageId = orderPlanMessageId;
    }
    private Integer orderPlanType;
    public Integer getOrderPlanType() {
        return orderPlanType;
    }
    public void setOrderPlanType(Integer orderPlanType) {
        this.orderPlanType = orderPlanType;
    }
    private Integer period;
    public Integer getPeriod() {
        return period;
    }
    public void setPeriod(Integer period) {
        this.period = period;
    }
    private String input = "";
    public String getInput() {
        return input;
    }
    public void setInput(String input) {
        this.input = input;
    }
    private Integer isBuy;
    public Integer getIsBuy() {
        return isBuy;
    }
    public void setIsBuy(Integer isBuy) {
        this.isBuy = isBuy;
    }
    /**
     * Maps each bean property name to its column name, so fields.isBuy is IS_BUY. It is meant for
     * writing set clauses such as the one updateByIdentity takes.
     */
    public static class fields{
        static public String orderPlanLogId = "ORDER_PLAN_LOG_ID";
        static public String orderPlanId = "ORDER_PLAN_ID";
        static public String createTime = "CREATE_TIME";
        static public String pushDate = "PUSH_DATE";
        static public String customerId = "CUSTOMER_ID";
        static public String status = "STATUS";
        static public String orderMainNo = "ORDER_MAIN_NO";
        static public String orderPlanMessageId = "ORDER_PLAN_MESSAGE_ID";
        static public String orderPlanType = "ORDER_PLAN_TYPE";
        static public String period = "PERIOD";
        static public String input = "INPUT";
        static public String isBuy = "IS_BUY";
    }
    

}
