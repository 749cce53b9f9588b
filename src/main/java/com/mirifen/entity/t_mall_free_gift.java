/*
 * Maps gift definitions keyed by a string FREE_GIFT_ID, using the same quoted and escaped key
 * builders as the file version entity. An instance holds the gift name, a begin and end time, a
 * separate delivery begin and end time, and integer codes for status, gift type, activity
 * participation and whether the gift may go in the cart. It also holds a limit count, a sort value
 * and an activity number. Timestamps and integers start null and strings start empty.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 赠品定义
 */
public class t_mall_free_gift implements Serializable {

    /**
     * Fourteen columns in the same order as the fields constants, so a select using this list
     * returns them in that order.
     */
    public static String allFields = "FREE_GIFT_ID,FREE_GIFT_NAME,BEGIN_TIME,END_TIME,STATUS,FREE_GIFT_TYPE,CREATE_TIME,LIMIT_COUNT,SORT,IS_ACTIVE,ACTIVE_NO,INCART,DELIVER_BEGIN_TIME,DELIVER_END_TIME";

    public static String primaryKey = "FREE_GIFT_ID";

    public static String tableName = "t_mall_free_gift";
    /**
     * With id G1 this gives select 1 from t_mall_free_gift where FREE_GIFT_ID='G1'; the doubled
     * quotes in the pattern print as one quote each.
     */
    private static String sqlExists = "select 1 from t_mall_free_gift where FREE_GIFT_ID=''{0}''";
    private static String sql = "select * from t_mall_free_gift where FREE_GIFT_ID=''{0}''";
    private static String updateSql = "update t_mall_free_gift set {1} where FREE_GIFT_ID=''{0}''";
    private static String deleteSql = "delete from t_mall_free_gift where FREE_GIFT_ID=''{0}''";
    private static String instertSql = "insert into t_mall_free_gift ({0}) values({1});";

    /**
     * gift'1 becomes gift''1, and the SQL FREE_GIFT_ID='gift''1' is read by the database as the
     * value gift'1.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * String.valueOf turns a null id into the text null before escaping, so the query looks for
     * the literal key null.
     */
    public static String queryByIdentity(java.lang.String FREE_GIFT_ID) {
        return MessageFormat.format(sql, escapeLiteral(String.valueOf(FREE_GIFT_ID)));
    }

    public static String existsByIdentity(java.lang.String FREE_GIFT_ID) {
        return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(FREE_GIFT_ID)));
    }

    /**
     * Deletes by the escaped key alone and touches only this table.
     */
    public static String deleteByIdentity(java.lang.String FREE_GIFT_ID) {
        return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(FREE_GIFT_ID)));
    }

    /**
     * The id fills {0} and updateParam fills {1} verbatim as the SET list, for example
     * STATUS=1,SORT=5.
     */
    public static String updateByIdentity(java.lang.String FREE_GIFT_ID, String updateParam) {
        return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(FREE_GIFT_ID)), updateParam);
    }

    /**
     * Unlike the keyed methods, nothing here is escaped or quoted. String values in the list must
     * arrive already wrapped, for example 'G1','Gift name'.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * Column names for hand-built SET lists and conditions, listed in the same order as allFields.
     */
    public static class fields {
        public static String freeGiftId = "FREE_GIFT_ID";
        public static String freeGiftName = "FREE_GIFT_NAME";
        public static String beginTime = "BEGIN_TIME";
        public static String endTime = "END_TIME";
        public static String status = "STATUS";
        public static String freeGiftType = "FREE_GIFT_TYPE";
        public static String createTime = "CREATE_TIME";
        public static String limitCount = "LIMIT_COUNT";
        public static String sort = "SORT";
        public static String isActive = "IS_ACTIVE";
        public static String activeNo = "ACTIVE_NO";
        public static String incart = "INCART";
        public static String deliverBeginTime = "DELIVER_BEGIN_TIME";
        public static String deliverEndTime = "DELIVER_END_TIME";
    }

    /**
     * 赠品定义ID
     */
    private String freeGiftId = "";

    public String getFreeGiftId() {
        return this.freeGiftId;
    }

    public void setFreeGiftId(String freeGiftId) {
        this.freeGiftId = freeGiftId;
    }

    /**
     * 赠品定义名称
     */
    private String freeGiftName = "";

    public String getFreeGiftName() {
        return this.freeGiftName;
    }

    public void setFreeGiftName(String freeGiftName) {
        this.freeGiftName = freeGiftName;
    }

    /**
     * 开始时间
     */
    private java.sql.Timestamp beginTime;

    /**
     * Stored as given. This class never compares it with endTime.
     */
    public Timestamp getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(Timestamp beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * 结束时间
     */
    private java.sql.Timestamp endTime;

    public Timestamp getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    /**
     * 状态
     */
    private java.lang.Integer status;

    /**
     * Integer code with no default. Its meaning is not defined here.
     */
    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * 赠送类型
     */
    private java.lang.Integer freeGiftType;

    public Integer getFreeGiftType() {
        return this.freeGiftType;
    }

    public void setFreeGiftType(Integer freeGiftType) {
        this.freeGiftType = freeGiftType;
    }

    /**
     * 创建时间
     */
    private java.sql.Timestamp createTime;

    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    /**
     * 限购数量
     */
    private java.lang.Integer limitCount;

    /**
     * Null until set. No range check is applied.
     */
    public Integer getLimitCount() {
        return this.limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    /**
     * 排序序号
     */
    private java.lang.Integer sort;

    public Integer getSort() {
        return this.sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    /**
     * 是否参与活动
     */
    private java.lang.Integer isActive;

    /**
     * Kept as an Integer code rather than a boolean, so it can also be null.
     */
    public Integer getIsActive() {
        return this.isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    /**
     * 活动编号
     */
    private String activeNo = "";

    /**
     * Text activity number that starts empty.
     */
    public String getActiveNo() {
        return this.activeNo;
    }

    public void setActiveNo(String activeNo) {
        this.activeNo = activeNo;
    }

    /**
     * 赠送商品是否可放入购物车中
     */
    private java.lang.Integer incart;

    /**
     * Another Integer code, null until set.
     */
    public Integer getIncart() {
        return this.incart;
    }

    public void setIncart(Integer incart) {
        this.incart = incart;
    }

    /**
     * 配送开始时间
     */
    private java.sql.Timestamp deliverBeginTime;

    /**
     * The delivery window is separate from beginTime and endTime, and neither window is checked
     * against the other here.
     */
    public Timestamp getDeliverBeginTime() {
        return this.deliverBeginTime;
    }

    public void setDeliverBeginTime(Timestamp deliverBeginTime) {
        this.deliverBeginTime = deliverBeginTime;
    }

    /**
     * 配送结束时间
     */
    private java.sql.Timestamp deliverEndTime;

    public Timestamp getDeliverEndTime() {
        return this.deliverEndTime;
    }

    public void setDeliverEndTime(Timestamp deliverEndTime) {
        this.deliverEndTime = deliverEndTime;
    }
}
