/*
 * Maps one salary-user row to a serializable bean and builds SQL strings to select, test, update,
 * delete and insert rows keyed by the text USER_ID. Each static builder fills a MessageFormat
 * pattern and returns it for the caller to run. All twelve properties are plain holders: strings
 * start empty and the two timestamps start null. Property and column names match except for
 * workArea, which the fields class binds to the DEPARTMENT_ID column.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * Setters keep the given value and getters return it, with no trimming or format checks on any
 * property.
 */
public class t_sys_salary_users implements Serializable {
    /**
     * allFields: 表所有字段逗号分隔
     */
    public static String allFields="USER_ID,USER_NAME,DISPLAY_NAME,MOBILE,MEMO,CREATE_TIME,DELETE_TIME,DEPARTMENT_ID,ID_CARD,BANK_CARD,IN_DATE,R_DATE";
    /**
     * primaryKey:主键
     */
    public static String primaryKey="USER_ID";
    /**
     * tableName:表名
     */
    public static String tableName="t_sys_salary_users";
    /**
     * Each doubled quote prints as one, so key u1 gives select 1 from t_sys_salary_users where
     * USER_ID='u1'.
     */
    private static String sqlExists="select 1 from t_sys_salary_users where USER_ID=''{0}''";
    private static String sql="select * from t_sys_salary_users where USER_ID=''{0}''";
    /**
     * The pattern quotes only the key; the SET text in {1} goes in unchanged, for example
     * MOBILE='x',MEMO='y'.
     */
    private static String updateSql="update t_sys_salary_users set {1} where USER_ID=''{0}''";
    private static String deleteSql="delete from t_sys_salary_users where USER_ID=''{0}''";
    /**
     * The column and value lists go in verbatim and must match in order and count, with string
     * values quoted by the caller.
     */
    private static String instertSql="insert into t_sys_salary_users ({0}) values({1});";
    /**
     * 查询sql
     */
    public static String queryByIdentity(String USER_ID) {
        // A null USER_ID becomes the text null, so the query looks for USER_ID='null'.
        return MessageFormat.format(sql,String.valueOf(USER_ID));
    }

    /**
     * 用主键查询sql
     */
    public static String existsByIdentity(String USER_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(USER_ID));
    }

    /**
     * 删除记录sql
     */
    public static String deleteByIdentity(String USER_ID) {
        return MessageFormat.format(deleteSql,String.valueOf(USER_ID));
    }
    /**
     * 更新记录sql
     */
    public static String updateByIdentity(String USER_ID,String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(USER_ID),updateParam);
    }

    /**
     * 插入记录sql
     */
    public static String insertByIdentity(String fileds,String values) {
        // There is no key argument, so USER_ID is written only if the caller includes it in both
        // lists.
        return MessageFormat.format(instertSql,fileds,values);
    }

    /*字段定义*/
    /**
     * 用户ID
     */
    private  String userId="";
    /**
     * 获取用户ID字段
     */
    public String getUserId() {
        return userId;
    }
    
    /**
     * 设置用户ID字段
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
    * 用户名称
    */
    private  String userName="";

    /**
     * 获取用户名称字段
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户名称字段
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    /**
    * 显示名称
    */
    private  String displayName="";

    /**
     * 获取显示名称字段
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * 设置显示名称字段
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    /**
    * 手机号
    */
    private  String mobile="";

    /**
     * 获取手机号字段
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * 设置手机号字段
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    /**
    * 备注
    */
    private  String memo="";
    /**
    * 创建时间
    */
    private  Timestamp createTime;
    /**
    * 删除时间
    */
    private  Timestamp deleteTime;

    /**
     * 获取备注字段
     */
    public String getMemo() {
        return memo;
    }

    /**
     * 设置备注字段
     */
    public void setMemo(String memo) {
        this.memo = memo;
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
     * 工作公司或车间
     */
    private  String workArea="";

    /**
     * 获取工作公司或车间字段
     */
    public String getWorkArea() {
        // workArea has no column of the same name, and fields.workArea maps it to DEPARTMENT_ID,
        // so update and insert strings must use that column name.
        return workArea;
    }

    /**
     * 设置工作公司或车间字段
     */
    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }
    /**
    * 身份证号
    */
    private  String idCard="";

    /**
     * 获取身份证号字段
     */
    public String getIdCard() {
        return idCard;
    }

    /**
     * 设置身份证号字段
     */
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
    /**
    * 银行账号
    */
    private  String bankCard="";

    /**
     * 获取银行账号字段
     */
    public String getBankCard() {
        return bankCard;
    }

    /**
     * 设置银行账号字段
     */
    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }
    /**
    * 入职时间
    */
    private  String inDate="";

    /**
     * 获取入职时间字段
     */
    public String getInDate() {
        // The start date is held as a String, so it is stored and returned exactly as given, with
        // no parsing or date checks.
        return inDate;
    }

    /**
     * 设置入职时间字段
     */
    public void setInDate(String inDate) {
        this.inDate = inDate;
    }
    /**
    * 离职时间
    */
    private  String rDate="";

    /**
     * 获取离职时间字段
     */
    public String getRDate() {
        // Like inDate, this date is a plain String with no parsing.
        return rDate;
    }

    /**
     * 设置离职时间字段
     */
    public void setRDate(String rDate) {
        this.rDate = rDate;
    }

    /**
     * 枚举属性，属性对应表中字段
     */
        public static class fields {
        /**
         * Each constant is named after a property and holds its column, in the same order as
         * allFields.
         */
        public static String userId = "USER_ID";
        public static String userName = "USER_NAME";
        public static String displayName = "DISPLAY_NAME";
        public static String mobile = "MOBILE";
        public static String memo = "MEMO";
        public static String createTime = "CREATE_TIME";
        public static String deleteTime = "DELETE_TIME";
        public static String workArea = "DEPARTMENT_ID";
        public static String idCard = "ID_CARD";
        public static String bankCard = "BANK_CARD";
        public static String inDate = "IN_DATE";
        public static String rDate = "R_DATE";
    }

}
