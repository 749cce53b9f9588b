/*
 * Builds SQL text for t_mall_order_record, keyed by an integer RECORD_ID, and holds one row as a
 * bean with getters and setters. The key is written into each template without quotes. The nested
 * fields class maps property names to the column names listed in allFields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_order_record implements Serializable {
    /**
     * Five column names, in the same order as the nested fields class.
     */
    public static String  allFields = "RECORD_ID,ORDER_MAIN_NO,ORDER_NO,CANCEL_COUNT,CONFIRM_COUNT";
    public static String  primaryKey = "RECORD_ID";
    public static String  tableName = "t_mall_order_record";

    /**
     * No quotes surround {0} here, so the key must render as bare digits.
     */
    private static String sqlExists="select 1 from t_mall_order_record where RECORD_ID={0}";;

    private static String sql="select * from t_mall_order_record where RECORD_ID={0}";;

    private static String updateSql="update t_mall_order_record set {1} where RECORD_ID={0}";;

    private static String deleteSql="delete from t_mall_order_record where RECORD_ID={0}";;

    private static String instertSql="insert into t_mall_order_record ({0}) values({1});";

    public static String queryByIdentity(Integer RECORD_ID) {
        // Converting to text first stops MessageFormat from applying number formatting. Passed as
        // an Integer, 12345 would print as 12,345 in a locale such as US, while String.valueOf
        // gives 12345. A null key becomes the text null.
        return MessageFormat.format(sql, String.valueOf(RECORD_ID));
    }

    public static String existsByIdentity(Integer RECORD_ID){
        return MessageFormat.format(sqlExists, String.valueOf(RECORD_ID));
    }

    public static String deleteByIdentity(Integer RECORD_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(RECORD_ID));
    }

    public static String updateByIdentity(Integer RECORD_ID,String updateParam) {
        // updateParam becomes the SET clause verbatim, for example CANCEL_COUNT=1,CONFIRM_COUNT=2.
        return MessageFormat.format(updateSql, String.valueOf(RECORD_ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values){
        // Column and value lists are spliced in unchanged, so any quoting of values is up to the
        // caller.
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * All three Integer fields start as null, while the two String fields start as empty strings.
     */
    private Integer recordId;
    //记录id
    public Integer getRecordId(){
        return recordId;
    }

    public void setRecordId(Integer recordId){
         this.recordId = recordId;
    }

    private String orderMainNo = "";
    //总订单号
    public String getOrderMainNo(){
        return orderMainNo;
    }

    public void setOrderMainNo(String orderMainNo){
         this.orderMainNo = orderMainNo;
    }

    private String orderNo = "";
    //订单号
    public String getOrderNo(){
        return orderNo;
    }

    public void setOrderNo(String orderNo){
         this.orderNo = orderNo;
    }

    private Integer cancelCount;
    //取消数量
    public Integer getCancelCount(){
        return cancelCount;
    }

    public void setCancelCount(Integer cancelCount){
         this.cancelCount = cancelCount;
    }

    private Integer confirmCount;
    //确认数量
    public Integer getConfirmCount(){
        return confirmCount;
    }

    public void setConfirmCount(Integer confirmCount){
         this.confirmCount = confirmCount;
    }

    public static class fields{
        public static String recordId = "RECORD_ID";
        public static String orderMainNo = "ORDER_MAIN_NO";
        public static String orderNo = "ORDER_NO";
        public static String cancelCount = "CANCEL_COUNT";
        public static String confirmCount = "CONFIRM_COUNT";

    }
}
