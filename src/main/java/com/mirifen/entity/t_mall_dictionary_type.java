/*
 * Builds the same kind of SQL text for dictionary types, keyed by the integer DICTIONARY_TYPE_ID.
 * An instance carries one row's type name and remark, both empty strings by default.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 字典类型表
 */
public class t_mall_dictionary_type implements Serializable {

    /**
     * Three columns, matching the three fields constants.
     */
    public static String allFields = "DICTIONARY_TYPE_ID,TYPE_NAME,REMARK";

    public static String primaryKey = "DICTIONARY_TYPE_ID";

    public static String tableName = "t_mall_dictionary_type";
    private static String sqlExists = "select 1 from t_mall_dictionary_type where DICTIONARY_TYPE_ID={0}";
    private static String sql = "select * from t_mall_dictionary_type where DICTIONARY_TYPE_ID={0}";
    private static String updateSql = "update t_mall_dictionary_type set {1} where DICTIONARY_TYPE_ID={0}";
    private static String deleteSql = "delete from t_mall_dictionary_type where DICTIONARY_TYPE_ID={0}";
    private static String instertSql = "insert into t_mall_dictionary_type ({0}) values({1});";

    /**
     * An id of 7 yields select * from t_mall_dictionary_type where DICTIONARY_TYPE_ID=7, with the
     * id unquoted as a bare number.
     */
    public static String queryByIdentity(java.lang.Integer DICTIONARY_TYPE_ID) {
        return MessageFormat.format(sql, String.valueOf(DICTIONARY_TYPE_ID));
    }

    /**
     * Builds a select 1 probe, so callers check whether any row comes back instead of reading
     * columns.
     */
    public static String existsByIdentity(java.lang.Integer DICTIONARY_TYPE_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(DICTIONARY_TYPE_ID));
    }

    public static String deleteByIdentity(java.lang.Integer DICTIONARY_TYPE_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(DICTIONARY_TYPE_ID));
    }

    public static String updateByIdentity(java.lang.Integer DICTIONARY_TYPE_ID, String updateParam) {
        return MessageFormat.format(updateSql, String.valueOf(DICTIONARY_TYPE_ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values) {
        // The generated insert ends with a semicolon, unlike the other four statements.
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * Exact column names for building SET clauses or conditions without retyping them.
     */
    public static class fields {
        public static String dictionaryTypeId = "DICTIONARY_TYPE_ID";
        public static String typeName = "TYPE_NAME";
        public static String remark = "REMARK";
    }

    /**
     * 字典类型id
     */
    private java.lang.Integer dictionaryTypeId;

    public Integer getDictionaryTypeId() {
        return this.dictionaryTypeId;
    }

    public void setDictionaryTypeId(Integer dictionaryTypeId) {
        this.dictionaryTypeId = dictionaryTypeId;
    }

    /**
     * 字典类型名称
     */
    private String typeName = "";

    public String getTypeName() {
        return this.typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * 备注
     */
    private String remark = "";

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
