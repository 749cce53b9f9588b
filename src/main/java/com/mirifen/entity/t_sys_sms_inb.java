/*
 * Maps one row of the inbound SMS table to a serializable bean and builds SQL strings keyed by
 * CREATE_TIME, a timestamp rather than an id. The builders turn the Timestamp into text with
 * String.valueOf and wrap it in quotes, so a match depends on the database reading that text as
 * the stored time. fromId, toId and msg start empty, and createTime starts null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_sms_inb implements Serializable {
    /**
     * allFields: 表所有字段逗号分隔
     */
    public static String allFields="CREATE_TIME,FROM_ID,TO_ID,MSG";
    /**
     * primaryKey:主键
     */
    public static String primaryKey="CREATE_TIME";
    /**
     * tableName:表名
     */
    public static String tableName="t_sys_sms_inb";
    /**
     * The doubled quotes print as single quotes, so the timestamp text ends up as a quoted literal
     * in the WHERE clause.
     */
    private static String sqlExists="select 1 from t_sys_sms_inb where CREATE_TIME=''{0}''";
    private static String sql="select * from t_sys_sms_inb where CREATE_TIME=''{0}''";
    private static String updateSql="update t_sys_sms_inb set {1} where CREATE_TIME=''{0}''";
    private static String deleteSql="delete from t_sys_sms_inb where CREATE_TIME=''{0}''";
    private static String instertSql="insert into t_sys_sms_inb ({0}) values({1});";
    /**
     * 查询sql
     */
    public static String queryByIdentity(Timestamp CREATE_TIME) {
        // String.valueOf on a Timestamp uses Timestamp.toString in the form yyyy-mm-dd
        // hh:mm:ss.fffffffff, so zero nanoseconds still print a .0 fraction. A null key gives
        // 'null'.
        return MessageFormat.format(sql,String.valueOf(CREATE_TIME));
    }

    /**
     * 用主键查询sql
     */
    public static String existsByIdentity(Timestamp CREATE_TIME) {
        return MessageFormat.format(sqlExists, String.valueOf(CREATE_TIME));
    }

    /**
     * 删除记录sql
     */
    public static String deleteByIdentity(Timestamp CREATE_TIME) {
        return MessageFormat.format(deleteSql,String.valueOf(CREATE_TIME));
    }
    /**
     * 更新记录sql
     */
    public static String updateByIdentity(Timestamp CREATE_TIME,String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(CREATE_TIME),updateParam);
    }

    /**
     * 插入记录sql
     */
    public static String insertByIdentity(String fileds,String values) {
        return MessageFormat.format(instertSql,fileds,values);
    }

    /*字段定义*/
    /**
     * CREATE_TIME
     */
    private Timestamp createTime;
    /**
     * 获取CREATE_TIME字段
     */
    public Timestamp getCreateTime() {
        // The key property has no empty default, so a new instance returns null here until
        // setCreateTime is called.
        return createTime;
    }
    
    /**
     * 设置CREATE_TIME字段
     */
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
    /**
    * 源端id
    */
    private  String fromId="";

    /**
     * 获取源端id字段
     */
    public String getFromId() {
        return fromId;
    }

    /**
     * 设置源端id字段
     */
    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
    /**
    * 目标端ID，一般就是手机号码
    */
    private  String toId="";

    /**
     * 获取目标端ID，一般就是手机号码字段
     */
    public String getToId() {
        return toId;
    }

    /**
     * 设置目标端ID，一般就是手机号码字段
     */
    public void setToId(String toId) {
        this.toId = toId;
    }
    /**
    * 消息内容
    */
    private  String msg="";

    /**
     * 获取消息内容字段
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 设置消息内容字段
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 枚举属性，属性对应表中字段
     */
        public static class fields {
        /**
         * Names follow the properties and the values give the four columns in allFields order.
         */
        public static String createTime = "CREATE_TIME";
        public static String fromId = "FROM_ID";
        public static String toId = "TO_ID";
        public static String msg = "MSG";
    }

}
