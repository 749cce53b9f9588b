/*
 * Maps the dictionary table: static members build SQL text keyed by the integer DICTIONARY_ID, and
 * each instance holds one row's values through getters and setters. Each *ByIdentity method turns
 * its arguments into text and fills one private pattern with MessageFormat. Nothing here runs the
 * SQL; callers pass the returned string to their own executor. The column list and the fields
 * constants supply names for select, set and insert lists. String columns start as empty strings
 * and numeric ones start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 字典表
 */
public class t_mall_dictionary implements Serializable {

    /**
     * Lists the columns in the same order as the fields constants below, ready to use as a select
     * or insert column list.
     */
    public static String allFields = "DICTIONARY_ID,DICTIONARY_TYPE_ID,DICTIONARY_KEY,DICTIONARY_NAME,STATUS,SORT,REMARK";

    public static String primaryKey = "DICTIONARY_ID";

    public static String tableName = "t_mall_dictionary";
    private static String sqlExists = "select 1 from t_mall_dictionary where DICTIONARY_ID={0}";
    private static String sql = "select * from t_mall_dictionary where DICTIONARY_ID={0}";
    /**
     * {1} appears before {0} in the text, yet callers still pass the id first, because
     * MessageFormat places arguments by index, not by position.
     */
    private static String updateSql = "update t_mall_dictionary set {1} where DICTIONARY_ID={0}";
    private static String deleteSql = "delete from t_mall_dictionary where DICTIONARY_ID={0}";
    private static String instertSql = "insert into t_mall_dictionary ({0}) values({1});";

    public static String queryByIdentity(java.lang.Integer DICTIONARY_ID) {
        // String.valueOf runs first so MessageFormat gets text rather than a number it would
        // format with grouping: id 12345 gives DICTIONARY_ID=12345, not 12,345. A null id becomes
        // the word null, giving DICTIONARY_ID=null.
        return MessageFormat.format(sql, String.valueOf(DICTIONARY_ID));
    }

    public static String existsByIdentity(java.lang.Integer DICTIONARY_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(DICTIONARY_ID));
    }

    public static String deleteByIdentity(java.lang.Integer DICTIONARY_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(DICTIONARY_ID));
    }

    /**
     * updateParam goes in verbatim as the whole SET list, for example STATUS=1,SORT=2, so names
     * and literals must already be written as SQL.
     */
    public static String updateByIdentity(java.lang.Integer DICTIONARY_ID, String updateParam) {
        return MessageFormat.format(updateSql, String.valueOf(DICTIONARY_ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values) {
        // Both arguments go in unchanged. values must be a comma list of ready SQL literals that
        // matches fileds in count and order, and the result ends with a semicolon.
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields {
        public static String dictionaryId = "DICTIONARY_ID";
        public static String dictionaryTypeId = "DICTIONARY_TYPE_ID";
        public static String dictionaryKey = "DICTIONARY_KEY";
        public static String dictionaryName = "DICTIONARY_NAME";
        public static String status = "STATUS";
        public static String sort = "SORT";
        public static String remark = "REMARK";
    }

    /**
     * 字典id
     */
    private java.lang.Integer dictionaryId;

    public Integer getDictionaryId() {
        return this.dictionaryId;
    }

    public void setDictionaryId(Integer dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    /**
     * 字典类型 id
     */
    private java.lang.Integer dictionaryTypeId;

    public Integer getDictionaryTypeId() {
        return this.dictionaryTypeId;
    }

    public void setDictionaryTypeId(Integer dictionaryTypeId) {
        this.dictionaryTypeId = dictionaryTypeId;
    }

    /**
     * 字典键
     */
    private String dictionaryKey = "";

    public String getDictionaryKey() {
        return this.dictionaryKey;
    }

    public void setDictionaryKey(String dictionaryKey) {
        this.dictionaryKey = dictionaryKey;
    }

    /**
     * 字典名称
     */
    private String dictionaryName = "";

    public String getDictionaryName() {
        return this.dictionaryName;
    }

    public void setDictionaryName(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }

    /**
     * 状态
     */
    private java.lang.Integer status;

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * 排序值
     */
    private java.lang.Integer sort;

    public Integer getSort() {
        return this.sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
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
