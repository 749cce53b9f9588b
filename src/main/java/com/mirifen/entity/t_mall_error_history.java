/*
 * Maps the error log table, keyed by a BigInteger ID, with the same static SQL builders as the
 * other entities. An instance holds one log entry: request details (user sign, user agent, device
 * IP, URL, referrer), error code and message, source and free-form data. All of these are strings
 * that start empty, while the id and CREATE_TIME start null. The builders only format text and
 * leave the executor to the caller.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 错误日志
 */
public class t_mall_error_history implements Serializable {

    /**
     * Eleven columns in fields order. REFRERRER is spelled exactly as the column is named, so keep
     * that spelling in hand-written SQL.
     */
    public static String allFields = "ID,USER_SIGN,USER_AGENT,DEVICE_IP,CREATE_TIME,URL,ERRCODE,ERRMSG,SOURCE,REFRERRER,DATA";

    public static String primaryKey = "ID";

    public static String tableName = "t_mall_error_history";
    private static String sqlExists = "select 1 from t_mall_error_history where ID={0}";
    private static String sql = "select * from t_mall_error_history where ID={0}";
    private static String updateSql = "update t_mall_error_history set {1} where ID={0}";
    private static String deleteSql = "delete from t_mall_error_history where ID={0}";
    private static String instertSql = "insert into t_mall_error_history ({0}) values({1});";

    /**
     * String.valueOf keeps every digit of the BigInteger as plain text. Id 1234567 goes in as
     * 1234567, where MessageFormat given the number itself would insert 1,234,567.
     */
    public static String queryByIdentity(java.math.BigInteger ID) {
        return MessageFormat.format(sql, String.valueOf(ID));
    }

    public static String existsByIdentity(java.math.BigInteger ID) {
        return MessageFormat.format(sqlExists, String.valueOf(ID));
    }

    /**
     * The id is placed unquoted, so ID=1234567 matches the numeric key directly.
     */
    public static String deleteByIdentity(java.math.BigInteger ID) {
        return MessageFormat.format(deleteSql, String.valueOf(ID));
    }

    /**
     * The id fills {0} and updateParam fills {1} as the complete SET list.
     */
    public static String updateByIdentity(java.math.BigInteger ID, String updateParam) {
        return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * Each constant is the exact column name, including the REFRERRER spelling.
     */
    public static class fields {
        public static String id = "ID";
        public static String userSign = "USER_SIGN";
        public static String userAgent = "USER_AGENT";
        public static String deviceIp = "DEVICE_IP";
        public static String createTime = "CREATE_TIME";
        public static String url = "URL";
        public static String errcode = "ERRCODE";
        public static String errmsg = "ERRMSG";
        public static String source = "SOURCE";
        public static String refrerrer = "REFRERRER";
        public static String data = "DATA";
    }

    /**
     * id
     */
    private java.math.BigInteger id;

    /**
     * Null until set. Passing that null to the builders produces ID=null in the SQL.
     */
    public BigInteger getId() {
        return this.id;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    /**
     * 用户标识
     */
    private String userSign = "";

    public String getUserSign() {
        return this.userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    /**
     * 用户代理
     */
    private String userAgent = "";

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * 设备ip
     */
    private String deviceIp = "";

    public String getDeviceIp() {
        return this.deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    /**
     * 记录时间
     */
    private java.sql.Timestamp createTime;

    /**
     * Null by default. Nothing in this class fills in the record time, so the caller must set it.
     */
    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    /**
     * 访问的url
     */
    private String url = "";

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 错误代码
     */
    private String errcode = "";

    public String getErrcode() {
        return this.errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    /**
     * 错误消息
     */
    private String errmsg = "";

    public String getErrmsg() {
        return this.errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * 数据来源
     */
    private String source = "";

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 来源地址
     */
    private String refrerrer = "";

    public String getRefrerrer() {
        return this.refrerrer;
    }

    public void setRefrerrer(String refrerrer) {
        this.refrerrer = refrerrer;
    }

    /**
     * 数据
     */
    private String data = "";

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
