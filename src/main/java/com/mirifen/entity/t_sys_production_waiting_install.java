/*
 * Maps one row of the waiting-install table to a serializable bean and builds SQL strings to
 * select, test, update, delete and insert rows keyed by WAITING_INSTALL_ID. Each static builder
 * fills a MessageFormat pattern and returns text, and the caller executes it. String properties,
 * including yieldOfPrimaryProduct and enterCageValueAll, start empty, while waitingInstallDate,
 * createTime and deleteTime start null. The nested fields class lists the column name for each of
 * the eight properties and matches allFields one for one.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

/**
 * The accessors store and return values as given, with no validation or conversion between types.
 */
public class t_sys_production_waiting_install implements Serializable {
    /**
     * allFields: 表所有字段逗号分隔
     */
    public static String allFields="WAITING_INSTALL_ID,ORIGINAL_MILK_VALUE,CREATE_PERSON,WAITING_INSTALL_DATE,YIELD_OF_PRIMARY_PRODUCT,DELETE_TIME,CREATE_TIME,ENTER_CAGE_VALUE_ALL";
    /**
     * primaryKey:主键
     */
    public static String primaryKey="WAITING_INSTALL_ID";
    /**
     * tableName:表名
     */
    public static String tableName="t_sys_production_waiting_install";
    /**
     * Doubled single quotes become one quote after formatting, so key w1 yields where
     * WAITING_INSTALL_ID='w1'.
     */
    private static String sqlExists="select 1 from t_sys_production_waiting_install where WAITING_INSTALL_ID=''{0}''";
    private static String sql="select * from t_sys_production_waiting_install where WAITING_INSTALL_ID=''{0}''";
    /**
     * The key fills {0} and the SET clause fills {1}, so updateByIdentity takes the key first and
     * the clause second. The clause goes in unquoted, for example CREATE_PERSON='u1'.
     */
    private static String updateSql="update t_sys_production_waiting_install set {1} where WAITING_INSTALL_ID=''{0}''";
    private static String deleteSql="delete from t_sys_production_waiting_install where WAITING_INSTALL_ID=''{0}''";
    /**
     * The column list and value list go in verbatim, so string values need their own quotes and
     * the two lists must line up position by position.
     */
    private static String instertSql="insert into t_sys_production_waiting_install ({0}) values({1});";
    /**
     * 查询sql
     */
    public static String queryByIdentity(String WAITING_INSTALL_ID) {
        // String.valueOf turns a null key into the text null, and it ends up quoted as 'null'.
        return MessageFormat.format(sql,String.valueOf(WAITING_INSTALL_ID));
    }

    /**
     * 用主键查询sql
     */
    public static String existsByIdentity(String WAITING_INSTALL_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(WAITING_INSTALL_ID));
    }

    /**
     * 删除记录sql
     */
    public static String deleteByIdentity(String WAITING_INSTALL_ID) {
        return MessageFormat.format(deleteSql,String.valueOf(WAITING_INSTALL_ID));
    }
    /**
     * 更新记录sql
     */
    public static String updateByIdentity(String WAITING_INSTALL_ID,String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(WAITING_INSTALL_ID),updateParam);
    }

    /**
     * 插入记录sql
     */
    public static String insertByIdentity(String fileds,String values) {
        return MessageFormat.format(instertSql,fileds,values);
    }

    /*字段定义*/
    /**
     * 待排记录id
     */
    private  String waitingInstallId="";
    /**
     * 获取待排记录id字段
     */
    public String getWaitingInstallId() {
        return waitingInstallId;
    }
    
    /**
     * 设置待排记录id字段
     */
    public void setWaitingInstallId(String waitingInstallId) {
        this.waitingInstallId = waitingInstallId;
    }
    /**
    * 原奶编号
    */
    private  String originalMilkValue="";

    /**
     * 获取原奶编号字段
     */
    public String getOriginalMilkValue() {
        return originalMilkValue;
    }

    /**
     * 设置原奶编号字段
     */
    public void setOriginalMilkValue(String originalMilkValue) {
        this.originalMilkValue = originalMilkValue;
    }
    /**
    * 创建人的id
    */
    private  String createPerson="";
    /**
    * 待排日期
    */
    private  Date waitingInstallDate;

    /**
     * 获取创建人的id字段
     */
    public String getCreatePerson() {
        return createPerson;
    }

    /**
     * 设置创建人的id字段
     */
    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }
    /**
     * 获取待排日期字段
     */
    public Date getWaitingInstallDate() {
        // waitingInstallDate is a java.util.Date, while createTime and deleteTime are
        // java.sql.Timestamp, so only the timestamps carry nanoseconds.
        return waitingInstallDate;
    }

    /**
     * 设置待排日期字段
     */
    public void setWaitingInstallDate(Date waitingInstallDate) {
        this.waitingInstallDate = waitingInstallDate;
    }
    /**
    * 初级产品的产量
    */
    private  String yieldOfPrimaryProduct="";
    /**
    * 备用时间
    */
    private  Timestamp deleteTime;
    /**
    * 创建时间
    */
    private  Timestamp createTime;

    /**
     * 获取初级产品的产量字段
     */
    public String getYieldOfPrimaryProduct() {
        // The yield is kept as a String, so it is stored exactly as entered and any arithmetic
        // needs parsing first.
        return yieldOfPrimaryProduct;
    }

    /**
     * 设置初级产品的产量字段
     */
    public void setYieldOfPrimaryProduct(String yieldOfPrimaryProduct) {
        this.yieldOfPrimaryProduct = yieldOfPrimaryProduct;
    }
    /**
     * 获取备用时间字段
     */
    public Timestamp getDeleteTime() {
        // Maps to the DELETE_TIME column, as listed in fields, and is null until set.
        return deleteTime;
    }

    /**
     * 设置备用时间字段
     */
    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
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
    * 拟入舍量
    */
    private  String enterCageValueAll="";

    /**
     * 获取拟入舍量字段
     */
    public String getEnterCageValueAll() {
        return enterCageValueAll;
    }

    /**
     * 设置拟入舍量字段
     */
    public void setEnterCageValueAll(String enterCageValueAll) {
        this.enterCageValueAll = enterCageValueAll;
    }

    /**
     * 枚举属性，属性对应表中字段
     */
        public static class fields {
        /**
         * Constant names mirror the properties and the values are the column names, in the same
         * order as allFields.
         */
        public static String waitingInstallId = "WAITING_INSTALL_ID";
        public static String originalMilkValue = "ORIGINAL_MILK_VALUE";
        public static String createPerson = "CREATE_PERSON";
        public static String waitingInstallDate = "WAITING_INSTALL_DATE";
        public static String yieldOfPrimaryProduct = "YIELD_OF_PRIMARY_PRODUCT";
        public static String deleteTime = "DELETE_TIME";
        public static String createTime = "CREATE_TIME";
        public static String enterCageValueAll = "ENTER_CAGE_VALUE_ALL";
    }

}
