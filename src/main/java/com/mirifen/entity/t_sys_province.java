/*
 * Maps one province row to a serializable bean and builds SQL strings keyed by the integer
 * PROVINCE_ID. The builders leave the key unquoted because it is numeric. Of the four columns in
 * allFields, only three have properties and fields entries, and the ORDINARY_STATUS column name
 * sits in the outer static ordinaryStatus.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
* 省份
*/
public class t_sys_province implements Serializable {
    /**
     * allFields: 表所有字段逗号分隔
     */
    public static String allFields="PROVINCE_ID,PROVINCE_NAME,STATUS,ORDINARY_STATUS";
    /**
     * primaryKey:主键
     */
    public static String primaryKey="PROVINCE_ID";
    /**
     * tableName:表名
     */
    public static String tableName="t_sys_province";
    /**
     * There are no quotes around {0}, so key 7 gives select 1 from t_sys_province where
     * PROVINCE_ID=7.
     */
    private static String sqlExists="select 1 from t_sys_province where PROVINCE_ID={0}";
    private static String sql="select * from t_sys_province where PROVINCE_ID={0}";
    private static String updateSql="update t_sys_province set {1} where PROVINCE_ID={0}";
    private static String deleteSql="delete from t_sys_province where PROVINCE_ID={0}";
    private static String instertSql="insert into t_sys_province ({0}) values({1});";
    /**
     * 查询sql
     */
    public static String queryByIdentity(Integer PROVINCE_ID) {
        // Converting with String.valueOf first stops MessageFormat from applying locale number
        // formatting, which could turn 1234 into 1,234. A null key becomes PROVINCE_ID=null, which
        // SQL never evaluates as true.
        return MessageFormat.format(sql,String.valueOf(PROVINCE_ID));
    }

    /**
     * 用主键查询sql
     */
    public static String existsByIdentity(Integer PROVINCE_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(PROVINCE_ID));
    }

    /**
     * 删除记录sql
     */
    public static String deleteByIdentity(Integer PROVINCE_ID) {
        return MessageFormat.format(deleteSql,String.valueOf(PROVINCE_ID));
    }
    /**
     * 更新记录sql
     */
    public static String updateByIdentity(Integer PROVINCE_ID,String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(PROVINCE_ID),updateParam);
    }

    /**
     * 插入记录sql
     */
    public static String insertByIdentity(String fileds,String values) {
        return MessageFormat.format(instertSql,fileds,values);
    }

    /*字段定义*/
    /**
     * ID
     */
    private Integer provinceId;
    /**
     * 获取ID字段
     */
    public Integer getProvinceId() {
        // provinceId and status are Integer objects that stay null until set, so unboxing them
        // before then throws NullPointerException.
        return provinceId;
    }
    
    /**
     * 设置ID字段
     */
    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }
    /**
    * 名称
    */
    private  String provinceName="";
    /**
    * 状态
    */
    private  Integer status;

    /**
     * 获取名称字段
     */
    public String getProvinceName() {
        return provinceName;
    }

    /**
     * 设置名称字段
     */
    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
    /**
     * 获取状态字段
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * 设置状态字段
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * 枚举属性，属性对应表中字段
     */
        public static class fields {
        /**
         * Only three columns are listed here; ORDINARY_STATUS is reached through
         * t_sys_province.ordinaryStatus instead.
         */
        public static String provinceId = "PROVINCE_ID";
        public static String provinceName = "PROVINCE_NAME";
        public static String status = "STATUS";
    }
    /**
    * 是否普通城市字段名
    */
    public static String ordinaryStatus="ORDINARY_STATUS";

}
