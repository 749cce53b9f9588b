/*
 * Represents one row of t_sys_channe_order_update_record as a serializable bean with a getter and
 * setter per column. It also builds select, exists, update, delete and insert statements keyed by
 * RECORD_ID. Those builders return SQL text only; nothing here opens a connection. RECORD_ID goes
 * in unquoted as a number, and update or insert fragments are copied in without change.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

@SuppressWarnings("all")
public class t_sys_channe_order_update_record implements Serializable{   //订单修改日志表
    public static String allFields = "RECORD_ID,UPDATE_TYPE,CREATE_TIME,YEAR,PARAMS,ORDER_NO,EDIT_PERSON,PARAMS_SIGN";
    public static String primaryKey = "RECORD_ID";
    public static String tableName = "t_sys_channe_order_update_record";
    /**
     * Selects the constant 1 for a matching row, so a caller can test whether a row exists from
     * whether the result is empty, without loading any column.
     */
    private static String sqlExists = "select 1 from t_sys_channe_order_update_record where RECORD_ID={0}";
    private static String sql = "select * from t_sys_channe_order_update_record where RECORD_ID={0}";
    private static String updateSql = "update t_sys_channe_order_update_record set {1} where RECORD_ID={0}";
    private static String deleteSql = "delete from t_sys_channe_order_update_record where RECORD_ID={0}";
    private static String instertSql = "insert into t_sys_channe_order_update_record ({0}) values({1});";

    /**
     * String.valueOf keeps MessageFormat from applying locale number formatting, so id 1000 stays
     * 1000 instead of 1,000.
     */
    public static String queryByIdentity(BigInteger RECORD_ID){
        return MessageFormat.format(sql, String.valueOf(RECORD_ID));
    }
    public static String existsByIdentity(BigInteger RECORD_ID){
        return MessageFormat.format(sqlExists, String.valueOf(RECORD_ID));
    }
    public static String deleteByIdentity(BigInteger RECORD_ID){
        return MessageFormat.format(deleteSql, String.valueOf(RECORD_ID));
    }
    /**
     * The caller's updateParam is copied into the set clause as written, so any text values inside
     * it must carry their own quotes.
     */
    public static String updateByIdentity(BigInteger RECORD_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(RECORD_ID),updateParam);
    }
    /**
     * Produces one insert whose column list and value list come straight from the arguments; the
     * result ends in a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds, values);
    }
    private BigInteger recordId;
    public BigInteger getRecordId() {
        return recordId;
    }

    public void setRecordId(BigInteger recordId) {
        this.recordId = recordId;
    }
    private String updateType = "";
    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
    /**
     * CREATE_TIME is held as a java.sql.Timestamp, which carries nanoseconds, whereas
     * t_sys_channe_order_product keeps its CREATE_DATE as a java.util.Date.
     */
    private Timestamp createTime;
    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    private Integer year;
    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
    /**
     * PARAMS and PARAMS_SIGN are plain strings here; nothing in this class builds or checks either
     * value.
     */
    private String params = "";
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
    private String orderNo = "";
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    private String editPerson = "";
    public String getEditPerson() {
        return editPerson;
    }

    public void setEditPerson(String editPerson) {
        this.editPerson = editPerson;
    }
    private String paramsSign = "";
    public String getParamsSign() {
        return paramsSign;
    }

    public void setParamsSign(String paramsSign) {
        this.paramsSign = paramsSign;
    }



    /**
     * Column-name constants matching allFields one for one, in the same order.
     */
    public static class fields {
        public static String recordId = "RECORD_ID";
        public static String updateType = "UPDATE_TYPE";
        public static String createTime = "CREATE_TIME";
        public static String year = "YEAR";
        public static String params = "PARAMS";
        public static String orderNo = "ORDER_NO";
        public static String editPerson = "EDIT_PERSON";
        public static String paramsSign = "PARAMS_SIGN";

    }
}
