/*
 * Maps one row of t_mall_order_express_push, keyed by the integer PUSH_ID, to a serializable bean.
 * It builds SQL text the same way as the export entity: String.valueOf keeps the key ungrouped,
 * and it is placed unquoted. BEGIN_TIME, END_TIME and ORDER_END_TIME are held as java.sql.Time
 * values, while PUSH_DAYS, FLAG and AREA_TYPE are Integers that stay null until set.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Time;
import java.text.MessageFormat;

public class t_mall_order_express_push implements Serializable {
    public static String allFields = "PUSH_ID,BEGIN_TIME,END_TIME,ORDER_END_TIME,PUSH_DAYS,FLAG,DELIVER_IDS,AREA_TYPE,REMARK";
    public static String primaryKey = "PUSH_ID";
    public static String tableName = "t_mall_order_express_push";
    private static String sqlExists = "select 1 from t_mall_order_express_push where PUSH_ID={0}";
    private static String sql = "select * from t_mall_order_express_push where PUSH_ID={0}";
    private static String updateSql = "update t_mall_order_express_push set {1} where PUSH_ID={0}";
    private static String deleteSql = "delete from t_mall_order_express_push where PUSH_ID={0}";
    private static String instertSql = "insert into t_mall_order_express_push ({0}) values({1});";

    public static String queryByIdentity(Integer PUSH_ID) {
        return MessageFormat.format(sql, String.valueOf(PUSH_ID));
    }

    public static String existsByIdentity(Integer PUSH_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(PUSH_ID));
    }

    public static String deleteByIdentity(Integer PUSH_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(PUSH_ID));
    }

    /**
     * The key fills {0} in the WHERE clause and updateParam fills {1} after SET; updateParam is
     * not escaped.
     */
    public static String updateByIdentity(Integer PUSH_ID,String updateParam) {
        return MessageFormat.format(updateSql, String.valueOf(PUSH_ID),updateParam);
    }

    /**
     * Column and value lists are inserted as given, so any string values must already carry their
     * own quotes.
     */
    public static String insertByIdentity(String fileds,String values) {
        return MessageFormat.format(instertSql, fileds,values);
    }

    private Integer pushId;
    /**
     * java.sql.Time represents a time of day, so these three properties carry hours, minutes and
     * seconds rather than a calendar date.
     */
    private Time beginTime;
    private Time endTime;
    private Time orderEndTime;
    private Integer pushDays;
    private Integer flag;

    public static class fields{
        public static String pushId = "PUSH_ID";
        public static String beginTime = "BEGIN_TIME";
        public static String endTime = "END_TIME";
        public static String orderEndTime = "ORDER_END_TIME";
        public static String pushDays = "PUSH_DAYS";
        public static String flag = "FLAG";
        public static String deliverIds = "DELIVER_IDS";
        public static String areaType = "AREA_TYPE";
        public static String remark = "REMARK";
    }






    public Integer getPushId() {
        return this.pushId;
    }

    public void setPushId(Integer pushId) {
        this.pushId = pushId;
    }
    public Time getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(Time beginTime) {
        this.beginTime = beginTime;
    }
    public Time getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }
    public Time getOrderEndTime() {
        return this.orderEndTime;
    }

    public void setOrderEndTime(Time orderEndTime) {
        this.orderEndTime = orderEndTime;
    }
    public Integer getPushDays() {
        return this.pushDays;
    }

    public void setPushDays(Integer pushDays) {
        this.pushDays = pushDays;
    }
    public Integer getFlag() {
        return this.flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }
    /**
     * DELIVER_IDS is one String that starts empty, unlike the Integer DELIVER_ID in the order and
     * export beans; nothing here splits or parses it.
     */
    private String deliverIds = "";
    private Integer areaType;
    public String getDeliverIds() {
        return this.deliverIds;
    }

    public void setDeliverIds(String deliverIds) {
        this.deliverIds = deliverIds;
    }
    public Integer getAreaType() {
        return this.areaType;
    }

    public void setAreaType(Integer areaType) {
        this.areaType = areaType;
    }
    private String remark = "";
    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
