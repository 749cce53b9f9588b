/*
 * Holds one row of t_mall_active, keyed by the text column ACTIVE_NO, and builds SQL strings that
 * select, test, delete, update and insert rows. The key-based builders escape the key and place it
 * in quotes through MessageFormat, while update and insert splice caller-built clauses in
 * unchanged. Numeric columns are held as Integer and the amount as BigDecimal, all null until set,
 * so callers must check for null before unboxing. Jackson annotations fix the JSON text form of
 * the begin and end times only.
 */
package com.mirifen.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active implements Serializable {
    /**
     * Fifteen columns, in the same order as the nested fields class; if it is used as an insert
     * column list, the values must follow this order.
     */
    public static String allFields = "ACTIVE_NO,ACTIVE_NAME,TJ_TYPE,DEPT_ID,STATUS,BEGIN_TIME,END_TIME,CREATE_TIME,PAYAMOUNT,BIND_CODE,ACTIVE_TYPE,CITY_ID,KEYWORD_ID,PAY_KEYWORD_ID,INVITE_NUM";
    public static String primaryKey = "ACTIVE_NO";
    public static String tableName = "t_mall_active";
    /**
     * Doubled quotes are MessageFormat's literal quote, so key A01 renders as ACTIVE_NO='A01'.
     */
    private static String sqlExists = "select 1 from t_mall_active where ACTIVE_NO=''{0}''";
    private static String sql = "select * from t_mall_active where ACTIVE_NO=''{0}''";
    private static String updateSql = "update t_mall_active set {1} where ACTIVE_NO=''{0}''";
    private static String deleteSql = "delete from t_mall_active where ACTIVE_NO=''{0}''";
    private static String instertSql = "insert into t_mall_active ({0}) values({1});";

    /**
     * A null key becomes the text null. Backslashes and single quotes are doubled so a quote
     * inside the key stays part of the literal: x'y becomes x''y.
     */
    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    public static String queryByIdentity(String ACTIVE_NO) {
        return MessageFormat.format(sql, quoteLiteral(ACTIVE_NO));
    }

    public static String existsByIdentity(String ACTIVE_NO) {
        return MessageFormat.format(sqlExists, quoteLiteral(ACTIVE_NO));
    }

    public static String deleteByIdentity(String ACTIVE_NO) {
        return MessageFormat.format(deleteSql, quoteLiteral(ACTIVE_NO));
    }

    /**
     * Arguments are the key and then the SET list, matching {0} and {1}; the SET list is not
     * escaped and must carry its own quoting, for example STATUS=1,ACTIVE_NAME='Spring'.
     */
    public static String updateByIdentity(String ACTIVE_NO, String updateParam) {
        return MessageFormat.format(updateSql, quoteLiteral(ACTIVE_NO), updateParam);
    }

    /**
     * Both lists are spliced in unescaped and must match in count and order; the result ends with
     * a semicolon.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    private String activeNo = "";

    public String getActiveNo() {
        return this.activeNo;
    }

    public void setActiveNo(String activeNo) {
        this.activeNo = activeNo;
    }

    private String activeName = "";
    /**
     * Integer rather than int, so an unset column stays null; auto-unboxing one of these while it
     * is null throws NullPointerException.
     */
    private Integer tjType;
    private Integer deptId;
    private Integer status;

    /**
     * Jackson writes and parses this value as text in the given pattern, using the mapper's time
     * zone since none is set here; input in any other layout fails to parse.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp beginTime;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp endTime;
    /**
     * createTime has no JsonFormat, so it follows the mapper's default date handling and may
     * appear in a different form from the begin and end times.
     */
    private Timestamp createTime;
    /**
     * BigDecimal keeps the amount exact; compare values with compareTo, since equals also checks
     * scale and treats 1.0 and 1.00 as different.
     */
    private BigDecimal payamount;

    public String getActiveName() {
        return this.activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public Integer getTjType() {
        return this.tjType;
    }

    public void setTjType(Integer tjType) {
        this.tjType = tjType;
    }

    public Integer getDeptId() {
        return this.deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Timestamp getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(Timestamp beginTime) {
        this.beginTime = beginTime;
    }

    public Timestamp getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public BigDecimal getPayamount() {
        return payamount;
    }

    public void setPayamount(BigDecimal payamount) {
        this.payamount = payamount;
    }

    /**
     * Text column that defaults to empty; the cash-ticket entity has a BIND_CODE column of the
     * same name.
     */
    private String bindCode = "";

    public String getBindCode() {
        return this.bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    private Integer activeType;
    private Integer cityId;
    private Integer keywordId;
    private Integer payKeywordId;
    private Integer inviteNum;

    public Integer getActiveType() {
        return this.activeType;
    }

    public void setActiveType(Integer activeType) {
        this.activeType = activeType;
    }

    public Integer getCityId() {
        return this.cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getKeywordId() {
        return this.keywordId;
    }

    public void setKeywordId(Integer keywordId) {
        this.keywordId = keywordId;
    }

    public Integer getPayKeywordId() {
        return this.payKeywordId;
    }

    public void setPayKeywordId(Integer payKeywordId) {
        this.payKeywordId = payKeywordId;
    }

    public Integer getInviteNum() {
        return this.inviteNum;
    }

    public void setInviteNum(Integer inviteNum) {
        this.inviteNum = inviteNum;
    }

    /**
     * Column-name constants in allFields order; a column change must update both.
     */
    public static class fields {
        public static String activeNo = "ACTIVE_NO";
        public static String activeName = "ACTIVE_NAME";
        public static String tjType = "TJ_TYPE";
        public static String deptId = "DEPT_ID";
        public static String status = "STATUS";
        public static String beginTime = "BEGIN_TIME";
        public static String endTime = "END_TIME";
        public static String createTime = "CREATE_TIME";
        public static String payamount = "PAYAMOUNT";
        public static String bindCode = "BIND_CODE";
        public static String activeType = "ACTIVE_TYPE";
        public static String cityId = "CITY_ID";
        public static String keywordId = "KEYWORD_ID";
        public static String payKeywordId = "PAY_KEYWORD_ID";
        public static String inviteNum = "INVITE_NUM";

    }
}
