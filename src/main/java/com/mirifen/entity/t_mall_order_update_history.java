/*
 * Builds SQL text for t_mall_order_update_history, keyed by a string ID, and holds one row of the
 * table as a bean. As with the order query table, the key is escaped by quoteLiteral and wrapped
 * in quotes inside each template, while update and insert fragments pass through unchanged. Every
 * field is a String that starts empty, except updateType, an Integer that starts as null. The
 * nested fields class and allFields list the same ten columns in the same order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_order_update_history implements Serializable {
    /**
     * Ten columns, matching the nested fields class one for one and in order.
     */
    public static String  allFields = "ID,USER_ID,ORDER_MAIN_NO,ORDER_NO,DEVICE_IP,CREATE_TIME,UPDATE_TYPE,OLD_VALUE,NEW_VALUE,VALUE_STR";
    public static String  primaryKey = "ID";
    public static String  tableName = "t_mall_order_update_history";

    /**
     * Doubled quotes in the pattern print as single quotes, so key X7 gives where ID='X7'.
     */
    private static String sqlExists="select 1 from t_mall_order_update_history where ID=''{0}''";;

    private static String sql="select * from t_mall_order_update_history where ID=''{0}''";;

    private static String updateSql="update t_mall_order_update_history set {1} where ID=''{0}''";;

    private static String deleteSql="delete from t_mall_order_update_history where ID=''{0}''";;

    private static String instertSql="insert into t_mall_order_update_history ({0}) values({1});";

    /**
     * First doubles backslashes, then doubles single quotes, so a'b becomes a''b. Without this
     * step, a quote in the key would end the SQL literal early.
     */
    private static String quoteLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public static String queryByIdentity(String ID) {
        // A null ID is first converted to the text null, so the call neither throws nor leaves the
        // placeholder empty.
        return MessageFormat.format(sql, quoteLiteral(String.valueOf(ID)));
    }

    public static String existsByIdentity(String ID){
        return MessageFormat.format(sqlExists, quoteLiteral(String.valueOf(ID)));
    }

    public static String deleteByIdentity(String ID) {
        return MessageFormat.format(deleteSql, quoteLiteral(String.valueOf(ID)));
    }

    public static String updateByIdentity(String ID,String updateParam) {
        // Arguments go in key first and clause second, matching {0} and {1}. The clause itself,
        // for example NEW_VALUE='2', is not escaped.
        return MessageFormat.format(updateSql, quoteLiteral(String.valueOf(ID)), updateParam);
    }

    public static String insertByIdentity(String fileds, String values){
        // Field and value lists are inserted as given, in matching order, with values already
        // quoted by the caller.
        return MessageFormat.format(instertSql, fileds, values);
    }

    private String id = "";
    //主键
    public String getId(){
        return id;
    }

    public void setId(String id){
         this.id = id;
    }

    private String userId = "";
    //客户ID
    public String getUserId(){
        return userId;
    }

    public void setUserId(String userId){
         this.userId = userId;
    }

    private String orderMainNo = "";
    //订单主编号
    public String getOrderMainNo(){
        return orderMainNo;
    }

    public void setOrderMainNo(String orderMainNo){
         this.orderMainNo = orderMainNo;
    }

    private String orderNo = "";
    //订单编号
    public String getOrderNo(){
        return orderNo;
    }

    public void setOrderNo(String orderNo){
         this.orderNo = orderNo;
    }

    private String deviceIp = "";
    //用户终端IP
    public String getDeviceIp(){
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp){
         this.deviceIp = deviceIp;
    }

    private String createTime = "";
    //创建时间
    public String getCreateTime(){
        return createTime;
    }

    public void setCreateTime(String createTime){
         this.createTime = createTime;
    }

    /**
     * The only Integer field in this bean, so it reads as null until set, while the String fields
     * read as empty strings.
     */
    private Integer updateType;
    //修改类型
    public Integer getUpdateType(){
        return updateType;
    }

    public void setUpdateType(Integer updateType){
         this.updateType = updateType;
    }

    /**
     * Old and new values are both kept as strings whatever the kind of change.
     */
    private String oldValue = "";
    //原先值
    public String getOldValue(){
        return oldValue;
    }

    public void setOldValue(String oldValue){
         this.oldValue = oldValue;
    }

    private String newValue = "";
    //改变后的值
    public String getNewValue(){
        return newValue;
    }

    public void setNewValue(String newValue){
         this.newValue = newValue;
    }

    private String valueStr = "";
    //字符串值
    public String getValueStr(){
        return valueStr;
    }

    public void setValueStr(String valueStr){
         this.valueStr = valueStr;
    }

    public static class fields{
        public static String id = "ID";
        public static String userId = "USER_ID";
        public static String orderMainNo = "ORDER_MAIN_NO";
        public static String orderNo = "ORDER_NO";
        public static String deviceIp = "DEVICE_IP";
        public static String createTime = "CREATE_TIME";
        public static String updateType = "UPDATE_TYPE";
        public static String oldValue = "OLD_VALUE";
        public static String newValue = "NEW_VALUE";
        public static String valueStr = "VALUE_STR";

    }
}
