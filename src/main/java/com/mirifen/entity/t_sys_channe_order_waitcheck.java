/*
 * Holds one row of t_sys_channe_order_waitcheck and builds SQL strings for it, keyed by the text
 * column WAIT_ID. Because the key is text, each keyed template wraps it in single quotes. Each
 * keyed builder first passes the id through quoteLiteral, so a quote inside the id cannot end the
 * literal early. Update and insert fragments are inserted unchanged, and the strings are returned,
 * not run.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

@SuppressWarnings("all")
public class t_sys_channe_order_waitcheck implements Serializable{   //订单拆分编号表
    public static String allFields = "WAIT_ID,YEAR,CREATE_TIME,SEQUENCE_INFO,SEQUENCE_DATA,CREATE_PERSON";
    public static String primaryKey = "WAIT_ID";
    public static String tableName = "t_sys_channe_order_waitcheck";
    /**
     * In a MessageFormat pattern a doubled single quote prints one quote, so ''{0}'' renders as a
     * quoted argument, for example WAIT_ID='W01'.
     */
    private static String sqlExists = "select 1 from t_sys_channe_order_waitcheck where WAIT_ID=''{0}''";
    private static String sql = "select * from t_sys_channe_order_waitcheck where WAIT_ID=''{0}''";
    private static String updateSql = "update t_sys_channe_order_waitcheck set {1} where WAIT_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_channe_order_waitcheck where WAIT_ID=''{0}''";
    private static String instertSql = "insert into t_sys_channe_order_waitcheck ({0}) values({1});";

    /**
     * Doubles every backslash and every single quote so the value stays inside one SQL string
     * literal; O'Neil becomes O''Neil and a\b becomes a\\b.
     */
    private static String quoteLiteral(String value){
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    /**
     * String.valueOf turns a null id into the text null before quoteLiteral runs, so quoteLiteral
     * never receives null and the query compares WAIT_ID with the string 'null'.
     */
    public static String queryByIdentity(String WAIT_ID){
        return MessageFormat.format(sql, quoteLiteral(String.valueOf(WAIT_ID)));
    }
    public static String existsByIdentity(String WAIT_ID){
        return MessageFormat.format(sqlExists, quoteLiteral(String.valueOf(WAIT_ID)));
    }
    public static String deleteByIdentity(String WAIT_ID){
        return MessageFormat.format(deleteSql, quoteLiteral(String.valueOf(WAIT_ID)));
    }
    /**
     * Only the id is escaped; updateParam enters the set clause exactly as given.
     */
    public static String updateByIdentity(String WAIT_ID,String updateParam){
        return MessageFormat.format(updateSql, quoteLiteral(String.valueOf(WAIT_ID)),updateParam);
    }
    /**
     * No escaping is applied here; the value list must already hold quoted literals matching
     * fileds in count and order, and the statement ends with a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds, values);
    }
    private String waitId = "";
    public String getWaitId() {
        return waitId;
    }

    public void setWaitId(String waitId) {
        this.waitId = waitId;
    }
    private Integer year;
    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
    private Timestamp createTime;
    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    private String sequenceInfo = "";
    public String getSequenceInfo() {
        return sequenceInfo;
    }

    public void setSequenceInfo(String sequenceInfo) {
        this.sequenceInfo = sequenceInfo;
    }
    private String sequenceData = "";
    public String getSequenceData() {
        return sequenceData;
    }

    public void setSequenceData(String sequenceData) {
        this.sequenceData = sequenceData;
    }
    private String createPerson = "";
    public String getCreatePerson() {
        return createPerson;
    }

    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }



    /**
     * Column names for each property, in the same order as allFields.
     */
    public static class fields {
        public static String waitId = "WAIT_ID";
        public static String year = "YEAR";
        public static String createTime = "CREATE_TIME";
        public static String sequenceInfo = "SEQUENCE_INFO";
        public static String sequenceData = "SEQUENCE_DATA";
        public static String createPerson = "CREATE_PERSON";

    }
}
