/*
 * Maps one row of t_mall_order_export, keyed by the integer EXPORT_ID, to a serializable bean, and
 * builds SQL text for that table from MessageFormat templates. The key goes through String.valueOf
 * and is placed unquoted, so 1234 gives EXPORT_ID=1234 rather than the grouped 1,234 that
 * MessageFormat prints for a raw Integer. A null key gives EXPORT_ID=null. The row holds an
 * ORDER_NO string with the same column name as the key of t_mall_order, but nothing here joins or
 * checks the two.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_order_export implements Serializable {
    public static String allFields = "EXPORT_ID,ORDER_NO,STATUS,FLAG,DELIVER_ID,REMARK,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT";
    public static String primaryKey = "EXPORT_ID";
    public static String tableName = "t_mall_order_export";
    /**
     * {0} has no quotes around it, so the key text is placed as a bare number.
     */
    private static String sqlExists = "select 1 from t_mall_order_export where EXPORT_ID={0}";
    private static String sql = "select * from t_mall_order_export where EXPORT_ID={0}";
    private static String updateSql = "update t_mall_order_export set {1} where EXPORT_ID={0}";
    private static String deleteSql = "delete from t_mall_order_export where EXPORT_ID={0}";
    private static String instertSql = "insert into t_mall_order_export ({0}) values({1});";

    public static String queryByIdentity(Integer EXPORT_ID) {
        return MessageFormat.format(sql, String.valueOf(EXPORT_ID));
    }

    public static String existsByIdentity(Integer EXPORT_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(EXPORT_ID));
    }

    public static String deleteByIdentity(Integer EXPORT_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(EXPORT_ID));
    }

    /**
     * The key fills {0} in the WHERE clause and updateParam fills {1} after SET, unescaped, so it
     * must already be valid SQL.
     */
    public static String updateByIdentity(Integer EXPORT_ID,String updateParam) {
        return MessageFormat.format(updateSql, String.valueOf(EXPORT_ID),updateParam);
    }

    /**
     * Both lists are placed verbatim, so string values must already be quoted and the two lists
     * must match in count and order.
     */
    public static String insertByIdentity(String fileds,String values) {
        return MessageFormat.format(instertSql, fileds,values);
    }

    private Integer exportId;

    public static class fields{
        public static String exportId = "EXPORT_ID";
        public static String orderNo = "ORDER_NO";
        public static String status = "STATUS";
        public static String flag = "FLAG";
        public static String deliverId = "DELIVER_ID";
        public static String remark = "REMARK";
        public static String pushTime = "PUSH_TIME";
        public static String thirdOrderId = "THIRD_ORDER_ID";
        public static String sendContent = "SEND_CONTENT";
    }






    public Integer getExportId() {
        return this.exportId;
    }

    public void setExportId(Integer exportId) {
        this.exportId = exportId;
    }

    /**
     * String properties here start as the empty string; the Integer and Timestamp ones start as
     * null until set.
     */
    private String orderNo = "";
    private Integer status;
    private Integer flag;
    private Integer deliverId;
    public String getOrderNo() {
        return this.orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
    public Integer getFlag() {
        return this.flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }
    public Integer getDeliverId() {
        return this.deliverId;
    }

    public void setDeliverId(Integer deliverId) {
        this.deliverId = deliverId;
    }
    private String remark = "";
    private Timestamp pushTime;
    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    public Timestamp getPushTime() {
        return this.pushTime;
    }

    public void setPushTime(Timestamp pushTime) {
        this.pushTime = pushTime;
    }

    private String thirdOrderId = "";

    public String getThirdOrderId() {
        return this.thirdOrderId;
    }

    public void setThirdOrderId(String thirdOrderId) {
        this.thirdOrderId = thirdOrderId;
    }

    private String sendContent = "";

    public String getSendContent() {
        return this.sendContent;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }

}
