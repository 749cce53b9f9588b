/*
 * Maps one row of the quality-check value table to a serializable bean and builds SQL text to
 * select, test, update, delete and insert rows keyed by TYPE_VALUE_ID. The static builders only
 * fill MessageFormat patterns and return the string, and the caller runs it. On the instance side,
 * string properties start as empty strings, while typeValue, createTime and deleteTime start as
 * null. The nested fields class gives the column name for each property and covers the same nine
 * columns as allFields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * Every setter stores its argument as given and every getter returns the stored reference, with no
 * checks made here, so null and empty values pass straight through.
 */
public class t_sys_production_quality_check_value implements Serializable {
    /**
     * allFields: 表所有字段逗号分隔
     */
    public static String allFields="TYPE_VALUE_ID,TYPE_NAME,TYPE_VALUE,QUALITY_CHECK_ID,CREATE_TIME,DELETE_TIME,CHECK_TYPE_ID,CREATE_PERSON,LAST_UPDATE_PERSON";
    /**
     * primaryKey:主键
     */
    public static String primaryKey="TYPE_VALUE_ID";
    /**
     * tableName:表名
     */
    public static String tableName="t_sys_production_quality_check_value";
    /**
     * A doubled single quote in a MessageFormat pattern prints as one quote, so the key lands
     * inside SQL quotes: key ab12 gives select 1 ... where TYPE_VALUE_ID='ab12'.
     */
    private static String sqlExists="select 1 from t_sys_production_quality_check_value where TYPE_VALUE_ID=''{0}''";
    private static String sql="select * from t_sys_production_quality_check_value where TYPE_VALUE_ID=''{0}''";
    /**
     * Argument {1} goes in as given, so updateParam must already be a full SET list such as
     * TYPE_NAME='x',TYPE_VALUE=3.
     */
    private static String updateSql="update t_sys_production_quality_check_value set {1} where TYPE_VALUE_ID=''{0}''";
    private static String deleteSql="delete from t_sys_production_quality_check_value where TYPE_VALUE_ID=''{0}''";
    /**
     * Both lists go in as given with no quoting, so string values must arrive already quoted and
     * in the same order and count as the columns.
     */
    private static String instertSql="insert into t_sys_production_quality_check_value ({0}) values({1});";
    /**
     * 查询sql
     */
    public static String queryByIdentity(String TYPE_VALUE_ID) {
        // String.valueOf turns a null key into the text null, so the query becomes
        // TYPE_VALUE_ID='null' and compares against that four-letter string.
        return MessageFormat.format(sql,String.valueOf(TYPE_VALUE_ID));
    }

    /**
     * 用主键查询sql
     */
    public static String existsByIdentity(String TYPE_VALUE_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(TYPE_VALUE_ID));
    }

    /**
     * 删除记录sql
     */
    public static String deleteByIdentity(String TYPE_VALUE_ID) {
        return MessageFormat.format(deleteSql,String.valueOf(TYPE_VALUE_ID));
    }
    /**
     * 更新记录sql
     */
    public static String updateByIdentity(String TYPE_VALUE_ID,String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(TYPE_VALUE_ID),updateParam);
    }

    /**
     * 插入记录sql
     */
    public static String insertByIdentity(String fileds,String values) {
        // The key is not a separate argument here; TYPE_VALUE_ID is written only if the caller
        // puts it in both fileds and values.
        return MessageFormat.format(instertSql,fileds,values);
    }

    /*字段定义*/
    /**
     * 典型值id
     */
    private  String typeValueId="";
    /**
     * 获取典型值id字段
     */
    public String getTypeValueId() {
        return typeValueId;
    }
    
    /**
     * 设置典型值id字段
     */
    public void setTypeValueId(String typeValueId) {
        this.typeValueId = typeValueId;
    }
    /**
     * 典型值名称
     */
    private  String typeName="";
    /**
    * 典型值
    */
    private  Integer typeValue;

    /**
     * 获取典型值名称字段
     */
    public String getTypeName() {
        return typeName;
    }
    
    /**
     * 设置典型值名称字段
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    /**
     * 获取典型值字段
     */
    public Integer getTypeValue() {
        return typeValue;
    }
    
    /**
     * 设置典型值字段
     */
    public void setTypeValue(Integer typeValue) {
        this.typeValue = typeValue;
    }
    /**
    * 质检id
    */
    private  String qualityCheckId="";
    /**
    * 创建时间
    */
    private  Timestamp createTime;
    /**
    * 删除时间
    */
    private  Timestamp deleteTime;

    /**
     * 获取质检id字段
     */
    public String getQualityCheckId() {
        return qualityCheckId;
    }

    /**
     * 设置质检id字段
     */
    public void setQualityCheckId(String qualityCheckId) {
        this.qualityCheckId = qualityCheckId;
    }
    /**
     * 获取创建时间字段
     */
    public Timestamp getCreateTime() {
        return createTime;
    }

    /**
     * 设置创建时间字段
     */
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    /**
     * 获取删除时间字段
     */
    public Timestamp getDeleteTime() {
        return deleteTime;
    }

    /**
     * 设置删除时间字段
     */
    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }
    /**
     * 检查类型id
     */
    private  String checkTypeId="";

    /**
     * 获取检查类型id字段
     */
    public String getCheckTypeId() {
        return checkTypeId;
    }

    /**
     * 设置检查类型id字段
     */
    public void setCheckTypeId(String checkTypeId) {
        this.checkTypeId = checkTypeId;
    }
    /**
    * 创建人
    */
    private  String createPerson="";

    /**
     * 获取创建人字段
     */
    public String getCreatePerson() {
        return createPerson;
    }

    /**
     * 设置创建人字段
     */
    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }
    /**
    * 最后更新人
    */
    private  String lastUpdatePerson="";

    /**
     * 获取最后更新人字段
     */
    public String getLastUpdatePerson() {
        return lastUpdatePerson;
    }

    /**
     * 设置最后更新人字段
     */
    public void setLastUpdatePerson(String lastUpdatePerson) {
        this.lastUpdatePerson = lastUpdatePerson;
    }

    /**
     * 枚举属性，属性对应表中字段
     */
        public static class fields {
        /**
         * Each constant is named after a property and holds that property's column name, in the
         * same order as allFields.
         */
        public static String typeValueId = "TYPE_VALUE_ID";
        public static String typeName = "TYPE_NAME";
        public static String typeValue = "TYPE_VALUE";
        public static String qualityCheckId = "QUALITY_CHECK_ID";
        public static String createTime = "CREATE_TIME";
        public static String deleteTime = "DELETE_TIME";
        public static String checkTypeId = "CHECK_TYPE_ID";
        public static String createPerson = "CREATE_PERSON";
        public static String lastUpdatePerson = "LAST_UPDATE_PERSON";
    }

}
