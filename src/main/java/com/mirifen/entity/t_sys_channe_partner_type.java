/*
 * Maps one row of t_sys_channe_partner_type to a serializable bean and builds SQL text to read,
 * check, delete, update and insert rows by the integer BRAND_TYPE_ID key. The static methods only
 * return strings, and the caller runs them. The fields class supplies column names for building
 * the update and insert fragments that those methods take.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_channe_partner_type implements Serializable {

    public static String allFields = "BRAND_TYPE_ID,BRAND_TYPE_NAME,DELETE_TIME";
    public static String primaryKey = "BRAND_TYPE_ID";
    public static String tableName = "t_sys_channe_partner_type";

    /**
     * The key placeholder has no quotes, so the id is placed as a bare number: id 7 gives "select
     * 1 from t_sys_channe_partner_type where BRAND_TYPE_ID=7".
     */
    private static String sqlExists = "select 1 from t_sys_channe_partner_type where BRAND_TYPE_ID={0}";
    private static String sql = "select * from t_sys_channe_partner_type where BRAND_TYPE_ID={0}";
    private static String updateSql = "update t_sys_channe_partner_type set {1} where BRAND_TYPE_ID={0}";
    private static String deleteSql = "delete from t_sys_channe_partner_type where BRAND_TYPE_ID={0}";
    private static String instertSql = "insert into t_sys_channe_partner_type ({0}) values({1});";

    /**
     * The id is turned into text first because MessageFormat would format an Integer with locale
     * grouping, writing 1234 as "1,234". A null id becomes the text "null".
     */
    public static String queryByIdentity(Integer BRAND_TYPE_ID) {
        return MessageFormat.format(sql,String.valueOf(BRAND_TYPE_ID));
    }
    public static String existsByIdentity(Integer BRAND_TYPE_ID) {
        return MessageFormat.format(sqlExists,String.valueOf(BRAND_TYPE_ID));
    }
    public static String deleteByIdentity(Integer BRAND_TYPE_ID) {
        return MessageFormat.format(deleteSql,String.valueOf(BRAND_TYPE_ID));
    }
    /**
     * Argument {0} is the key and {1} is the caller's ready-made SET list, such as
     * "BRAND_TYPE_NAME='x'", which is inserted as given.
     */
    public static String updateByIdentity(Integer BRAND_TYPE_ID, String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(BRAND_TYPE_ID),updateParam);
    }
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields{
        public static String brandTypeId = "BRAND_TYPE_ID";
        public static String brandTypeName = "BRAND_TYPE_NAME";
        public static String deleteTime = "DELETE_TIME";
    }

    private Integer brandTypeId;
    public Integer getBrandTypeId() {
        return brandTypeId;
    }
    public void setBrandTypeId(Integer brandTypeId) {
        this.brandTypeId = brandTypeId;
    }

    /**
     * Starts as an empty string, while the Integer and Timestamp fields start as null.
     */
    private String brandTypeName  = "";
    public String getBrandTypeName() {
        return brandTypeName;
    }
    public void setBrandTypeName(String brandTypeName) {
        this.brandTypeName = brandTypeName;
    }

    private Timestamp deleteTime;
    public Timestamp getDeleteTime() {
        return deleteTime;
    }
    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }

}
