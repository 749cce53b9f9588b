/*
 * Holds one row of t_mall_order_plan_message as a serializable bean and produces select, exists,
 * update, delete and insert SQL for it as strings, keyed on the integer ORDER_PLAN_MESSAGE_ID.
 * Each static method substitutes its arguments into a template built once from tableName and
 * returns the text; nothing here opens a connection or runs a statement. Callers read and write
 * the eighteen columns through the accessors, and can name those columns via allFields or the
 * nested fields class, which list them in the same order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_order_plan_message implements Serializable{
    /**
     * Eighteen column names, comma-separated without spaces, matching the order of the nested
     * fields class entry for entry.
     */
    static public String allFields = "ORDER_PLAN_MESSAGE_ID,ORDER_PLAN_ID,CUSTOMER_ID,OPEN_ID,CREATE_TIME,PUSH_DATE,EXPIRE_TIME,TITLE,PRODUCT_NAME,QUANTITY,NAME,DELIVER_DATE,ADDRESS,ORDER_AMOUNT,REMARK,STATUS,SEND_TIME,DELIVER_DATE_NAME";
    public static String primaryKey = "ORDER_PLAN_MESSAGE_ID";
    public static String tableName = "t_mall_order_plan_message";
    /**
     * These strings are fixed when the class initialises, so later changes to tableName leave the
     * generated SQL pointing at the original table name.
     */
    private static String sqlExists = "select 1 from " + t_mall_order_plan_message.tableName + " where ORDER_PLAN_MESSAGE_ID={0}";
    private static String sql = "select * from " + t_mall_order_plan_message.tableName + " where ORDER_PLAN_MESSAGE_ID={0}";
    private static String updateSql =  "update " + t_mall_order_plan_message.tableName + " set {1} where ORDER_PLAN_MESSAGE_ID={0}";
    private static String deleteSql =  "delete from " + t_mall_order_plan_message.tableName + " where ORDER_PLAN_MESSAGE_ID={0}";
    private static String instertSql = "insert into " + t_mall_order_plan_message.tableName +" ({0}) values({1});";
    private Integer orderPlanMessageId;
    /**
     * String.valueOf keeps MessageFormat from applying locale number formatting to the Integer;
     * passed directly, 1000 could become 1,000 inside the where clause. A null id renders as null
     * in the SQL.
     */
    public static String queryByIdentity(Integer ORDER_PLAN_MESSAGE_ID)  {
        return MessageFormat.format(sql, String.valueOf(ORDER_PLAN_MESSAGE_ID));
    }
    public static String existsByIdentity(Integer ORDER_PLAN_MESSAGE_ID)  {
        return MessageFormat.format(sqlExists, String.valueOf(ORDER_PLAN_MESSAGE_ID));
    }
    public static String deleteByIdentity(Integer ORDER_PLAN_MESSAGE_ID)  {
        return MessageFormat.format(deleteSql, String.valueOf(ORDER_PLAN_MESSAGE_ID));
    }
    /**
     * The id fills {0} and the set clause fills {1}, even though the clause appears first in the
     * SQL. updateByIdentity(3, "STATUS=1,SEND_TIME=now()") gives update t_mall_order_plan_message
     * set STATUS=1,SEND_TIME=now() where ORDER_PLAN_MESSAGE_ID=3.
     */
    public static String updateByIdentity(Integer ORDER_PLAN_MESSAGE_ID,String updateParam)  {
        return MessageFormat.format(updateSql, String.valueOf(ORDER_PLAN_MESSAGE_ID), updateParam);
    }
    /**
     * Column and value lists go in unchanged, so text values must already carry their own quotes.
     * For example, ("TITLE,STATUS", "'hi',0") gives insert into t_mall_order_plan_message
     * (TITLE,STATUS) values('hi',0); including the trailing semicolon.
     */
    public static String insertByIdentity(String fileds,String values)  {
        return MessageFormat.format(instertSql, fileds,values);
    }
    public Integer getOrderPlanMessageId() {
        return orderPlanMessageId;
    }
    public void setOrderPlanMessageId(Integer orderPlanMessageId) {
        this.orderPlanMessageId = orderPlanMessageId;
    }
    /**
     * Text columns default to an empty string; Integer and Timestamp columns default to null until
     * set.
     */
    private String orderPlanId = "";
    public String getOrderPlanId() {
        return orderPlanId;
    }
    public void setOrderPlanId(String orderPlanId) {
        this.orderPlanId = orderPlanId;
    }
    private String customerId = "";
    public String getCustomerId() {
        return customerId;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    /**
     * The Timestamp setters store the object they are given rather than a copy. A caller that
     * later mutates that Timestamp therefore changes this bean's value too.
     */
    private String openId = "";
    private Timestamp createTime;
    private Timestamp pushDate;
    private Timestamp expireTime;
    public String getOpenId() {
        return openId;
    }
    public void setOpenId(String openId) {
        this.openId = openId;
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
    public Timestamp getExpireTime() {
        return expireTime;
    }
    public void setExpireTime(Timestamp expireTime) {
        this.expireTime = expireTime;
    }
    private String title = "";
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    private String productName = "";
    private Integer quantity;
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public Integer getQuantity() {
        return quantity;
    }
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
    private String name = "";
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * DELIVER_DATE is held as a String, unlike the Timestamp columns, so this class does no date
     * parsing or formatting for it. DELIVER_DATE_NAME further down is a separate text column.
     */
    private String deliverDate = "";
    public String getDeliverDate() {
        return deliverDate;
    }
    public void setDeliverDate(String deliverDate) {
        this.deliverDate = deliverDate;
    }
    private String address = "";
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    /**
     * The order amount is kept as text rather than a number, so any arithmetic on it requires the
     * caller to parse it first.
     */
    private String orderAmount = "";
    public String getOrderAmount() {
        return orderAmount;
    }
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }
    private String remark = "";
    private Integer status;
    private Timestamp sendTime;
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public Timestamp getSendTime() {
        return sendTime;
    }
    public void setSendTime(Timestamp sendTime) {
        this.sendTime = sendTime;
    }
    private String deliverDateName = "";
    public String getDeliverDateName() {
        return deliverDateName;
    }
    public void setDeliverDateName(String deliverDateName) {
        this.deliverDateName = deliverDateName;
    }
    /**
     * Maps each property to its column name, for example fields.deliverDateName is
     * DELIVER_DATE_NAME, so callers can build clauses without hard-coding column strings.
     */
    public static class fields{
        static public String orderPlanMessageId = "ORDER_PLAN_MESSAGE_ID";
        static public String orderPlanId = "ORDER_PLAN_ID";
        static public String customerId = "CUSTOMER_ID";
        static public String openId = "OPEN_ID";
        static public String createTime = "CREATE_TIME";
        static public String pushDate = "PUSH_DATE";
        static public String expireTime = "EXPIRE_TIME";
        static public String title = "TITLE";
        static public String productName = "PRODUCT_NAME";
        static public String quantity = "QUANTITY";
        static public String name = "NAME";
        static public String deliverDate = "DELIVER_DATE";
        static public String address = "ADDRESS";
        static public String orderAmount = "ORDER_AMOUNT";
        static public String remark = "REMARK";
        static public String status = "STATUS";
        static public String sendTime = "SEND_TIME";
        static public String deliverDateName = "DELIVER_DATE_NAME";
    }
    

}
