/*
 * Maps the file version table, keyed by a string ID. Unlike the integer-keyed entities, each WHERE
 * pattern wraps the id in single quotes, and escapeLiteral prepares the id before MessageFormat
 * fills it in. An instance holds a file name, a text version, a numeric short version and a
 * creation time. The insert builder still takes its column and value lists as given.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 文件版本信息
 */
public class t_mall_file_version implements Serializable {

    public static String allFields = "ID,FILENAME,VERSION,SHORT_VERSION,CREATE_TIME";

    public static String primaryKey = "ID";

    public static String tableName = "t_mall_file_version";
    /**
     * In a MessageFormat pattern '' stands for one literal quote, so the output reads ID='...'. A
     * single ' here would start a quoted section and swallow {0}.
     */
    private static String sqlExists = "select 1 from t_mall_file_version where ID=''{0}''";
    private static String sql = "select * from t_mall_file_version where ID=''{0}''";
    private static String updateSql = "update t_mall_file_version set {1} where ID=''{0}''";
    private static String deleteSql = "delete from t_mall_file_version where ID=''{0}''";
    private static String instertSql = "insert into t_mall_file_version ({0}) values({1});";

    /**
     * Doubles each backslash, then each single quote, so the value cannot end the literal early.
     * For example a'b becomes a''b, and x\ becomes x\\ for dialects that read backslash as an
     * escape.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * A null id passes String.valueOf as the text null, so the query matches ID='null' rather than
     * a missing value.
     */
    public static String queryByIdentity(java.lang.String ID) {
        return MessageFormat.format(sql, escapeLiteral(String.valueOf(ID)));
    }

    public static String existsByIdentity(java.lang.String ID) {
        return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(ID)));
    }

    public static String deleteByIdentity(java.lang.String ID) {
        return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(ID)));
    }

    /**
     * Only the id is escaped. updateParam goes in as given, so any literals in it must already be
     * quoted and escaped by the caller.
     */
    public static String updateByIdentity(java.lang.String ID, String updateParam) {
        return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(ID)), updateParam);
    }

    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields {
        public static String id = "ID";
        public static String filename = "FILENAME";
        public static String version = "VERSION";
        public static String shortVersion = "SHORT_VERSION";
        public static String createTime = "CREATE_TIME";
    }

    /**
     * id
     */
    private String id = "";

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 文件名
     */
    private String filename = "";

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * 版本信息
     */
    private String version = "";

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 短版本号
     */
    private java.lang.Integer shortVersion;

    /**
     * SHORT_VERSION is numeric while VERSION is text. This field starts null.
     */
    public Integer getShortVersion() {
        return this.shortVersion;
    }

    public void setShortVersion(Integer shortVersion) {
        this.shortVersion = shortVersion;
    }

    /**
     * 创建时间
     */
    private java.sql.Timestamp createTime;

    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
