/*
 * Maps one row of the SMS settings table to a serializable bean and builds SQL strings keyed by
 * the text SETTING_ID. The static builders fill MessageFormat patterns and return text, and the
 * caller runs it. Six string properties start empty, while smsroute and smsCount are Integer
 * objects that start null. The nested fields class gives each property's column and matches the
 * eight columns of allFields in order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
* 短信设置
*/
public class t_sys_sms_setting implements Serializable {
    /**
     * allFields: 表所有字段逗号分隔
     */
    public static String allFields="SETTING_ID,SMSVID,IP1,IP2,IP3,SUBFIX,SMSROUTE,SMS_COUNT";
    /**
     * primaryKey:主键
     */
    public static String primaryKey="SETTING_ID";
    /**
     * tableName:表名
     */
    public static String tableName="t_sys_sms_setting";
    /**
     * Doubled quotes print as single quotes, so key s1 gives select 1 from t_sys_sms_setting where
     * SETTING_ID='s1'.
     */
    private static String sqlExists="select 1 from t_sys_sms_setting where SETTING_ID=''{0}''";
    private static String sql="select * from t_sys_sms_setting where SETTING_ID=''{0}''";
    /**
     * The SET text in {1} goes in unchanged; for the counter it could read SMS_COUNT=5, with no
     * quotes because the value is numeric.
     */
    private static String updateSql="update t_sys_sms_setting set {1} where SETTING_ID=''{0}''";
    private static String deleteSql="delete from t_sys_sms_setting where SETTING_ID=''{0}''";
    private static String instertSql="insert into t_sys_sms_setting ({0}) values({1});";
    /**
     * 查询sql
     */
    public static String queryByIdentity(String SETTING_ID) {
        // A null key turns into the text null via String.valueOf and is compared as 'null'.
        return MessageFormat.format(sql,String.valueOf(SETTING_ID));
    }

    /**
     * 用主键查询sql
     */
    public static String existsByIdentity(String SETTING_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(SETTING_ID));
    }

    /**
     * 删除记录sql
     */
    public static String deleteByIdentity(String SETTING_ID) {
        return MessageFormat.format(deleteSql,String.valueOf(SETTING_ID));
    }
    /**
     * 更新记录sql
     */
    public static String updateByIdentity(String SETTING_ID,String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(SETTING_ID),updateParam);
    }

    /**
     * 插入记录sql
     */
    public static String insertByIdentity(String fileds,String values) {
        // The column and value lists go in as given, so string values need quotes from the caller
        // and the two lists must line up.
        return MessageFormat.format(instertSql,fileds,values);
    }

    /*字段定义*/
    /**
     * ID
     */
    private  String settingId="";
    /**
     * 获取ID字段
     */
    public String getSettingId() {
        return settingId;
    }
    
    /**
     * 设置ID字段
     */
    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }
    /**
    * 移动mas的appid
    */
    private  String smsvid="";

    /**
     * 获取移动mas的appid字段
     */
    public String getSmsvid() {
        return smsvid;
    }

    /**
     * 设置移动mas的appid字段
     */
    public void setSmsvid(String smsvid) {
        this.smsvid = smsvid;
    }
    /**
    * 开队友IP1
    */
    private  String ip1="";

    /**
     * 获取开队友IP1字段
     */
    public String getIp1() {
        // ip1, ip2 and ip3 are independent strings, and nothing here checks their format or
        // whether any of them is set.
        return ip1;
    }

    /**
     * 设置开队友IP1字段
     */
    public void setIp1(String ip1) {
        this.ip1 = ip1;
    }
    /**
    * 开队友IP2
    */
    private  String ip2="";

    /**
     * 获取开队友IP2字段
     */
    public String getIp2() {
        return ip2;
    }

    /**
     * 设置开队友IP2字段
     */
    public void setIp2(String ip2) {
        this.ip2 = ip2;
    }
    /**
    * 开队友IP3
    */
    private  String ip3="";

    /**
     * 获取开队友IP3字段
     */
    public String getIp3() {
        return ip3;
    }

    /**
     * 设置开队友IP3字段
     */
    public void setIp3(String ip3) {
        this.ip3 = ip3;
    }
    /**
    * 开队友附加码
    */
    private  String subfix="";
    /**
    * 开队友1次发送的短信截至数量
    */
    private  Integer smsroute;
    /**
    *             储存短信发送次数
    */
    private  Integer smsCount;

    /**
     * 获取开队友附加码字段
     */
    public String getSubfix() {
        return subfix;
    }

    /**
     * 设置开队友附加码字段
     */
    public void setSubfix(String subfix) {
        this.subfix = subfix;
    }
    /**
     * 获取开队友1次发送的短信截至数量字段
     */
    public Integer getSmsroute() {
        // smsroute is null until set, so unboxing it to int before then throws
        // NullPointerException.
        return smsroute;
    }

    /**
     * 设置开队友1次发送的短信截至数量字段
     */
    public void setSmsroute(Integer smsroute) {
        this.smsroute = smsroute;
    }
    /**
     * 获取            储存短信发送次数字段
     */
    public Integer getSmsCount() {
        return smsCount;
    }

    /**
     * 设置            储存短信发送次数字段
     */
    public void setSmsCount(Integer smsCount) {
        // The stored count changes only through this setter; nothing here increments it.
        this.smsCount = smsCount;
    }

    /**
     * 枚举属性，属性对应表中字段
     */
        public static class fields {
        /**
         * Constant names follow the properties and the values give the columns in allFields order.
         */
        public static String settingId = "SETTING_ID";
        public static String smsvid = "SMSVID";
        public static String ip1 = "IP1";
        public static String ip2 = "IP2";
        public static String ip3 = "IP3";
        public static String subfix = "SUBFIX";
        public static String smsroute = "SMSROUTE";
        public static String smsCount = "SMS_COUNT";
    }

}
