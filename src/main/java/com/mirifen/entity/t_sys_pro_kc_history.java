/*
 * Represents one row of t_sys_pro_kc_history, keyed by HISTORY_ID, and builds SQL text for that
 * table. Besides PLAN_ID, PRO_ID, K_COUNT, KW_ID, KW_NAME, USER_ID and CREATE_TIME, a row carries
 * integer KC_TYPE and K_FLAG codes and separate string C_YEAR, C_MONTH and C_DAY columns. The
 * static builders escape and quote the id into select, exists, update and delete templates, and
 * they fill an insert template with lists from the caller. Instances only hold values.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * No serialVersionUID is declared, so changing the fields alters the one the JVM computes.
 */
@SuppressWarnings("serial")
public class t_sys_pro_kc_history implements Serializable {

    /**
     * Thirteen columns, in property order; an insert values list built against this list needs
     * thirteen entries in that order.
     */
    public static String allFields = "HISTORY_ID,PLAN_ID,PRO_ID,KC_TYPE,K_FLAG,K_COUNT,CREATE_TIME,KW_ID,KW_NAME,USER_ID,C_YEAR,C_MONTH,C_DAY";
    public static String primaryKey = "HISTORY_ID";
    public static String tableName = "t_sys_pro_kc_history";

    /**
     * MessageFormat reads each doubled quote as one literal quote, so the formatted id is wrapped
     * in single quotes.
     */
    private static String sqlExists = "select 1 from t_sys_pro_kc_history where HISTORY_ID=''{0}''";
    private static String sql = "select * from t_sys_pro_kc_history where HISTORY_ID=''{0}''";
    private static String updateSql = "update t_sys_pro_kc_history set {1} where HISTORY_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_pro_kc_history where HISTORY_ID=''{0}''";
    private static String instertSql = "insert into t_sys_pro_kc_history ({0}) values({1});";

    // the id is placed inside a quoted SQL literal, so single quotes are doubled
    public static String queryByIdentity(String HISTORY_ID){
        // Example: H5 gives select * from t_sys_pro_kc_history where HISTORY_ID='H5'; a null id is
        // formatted as the quoted text 'null'.
        return MessageFormat.format(sql, String.valueOf(HISTORY_ID).replace("'", "''"));
    }
    public static String existsByIdentity(String HISTORY_ID){
        return MessageFormat.format(sqlExists, String.valueOf(HISTORY_ID).replace("'", "''"));
    }
    public static String deleteByIdentity(String HISTORY_ID){
        return MessageFormat.format(deleteSql, String.valueOf(HISTORY_ID).replace("'", "''"));
    }
    public static String updateByIdentity(String HISTORY_ID,String updateParam){
        // The set clause is inserted unchanged, so string values in it, such as C_YEAR, need their
        // own quotes.
        return MessageFormat.format(updateSql, String.valueOf(HISTORY_ID).replace("'", "''"),updateParam);
    }
    public static String insertByIdentity(String fileds,String values){
        // Both lists are inserted unescaped, and the statement ends with a semicolon.
        return MessageFormat.format(instertSql, fileds,values);
    }


    //HISTORY_ID
    private String historyId = "";

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    //PLAN_ID
    private String planId = "";

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    //PRO_ID
    private String proId = "";

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    //KC_TYPE
    private Integer kcType;

    /**
     * KC_TYPE and K_FLAG are Integer and start as null; this class does not interpret the codes
     * they hold.
     */
    public Integer getKcType() {
        return kcType;
    }

    public void setKcType(Integer kcType) {
        this.kcType = kcType;
    }

    //K_FLAG
    private Integer kFlag;

    /**
     * Introspector derives the property name KFlag from this getter, and likewise KCount, CYear,
     * CMonth and CDay from theirs, since the first two letters after get are upper case.
     */
    public Integer getKFlag() {
        return kFlag;
    }

    public void setKFlag(Integer kFlag) {
        this.kFlag = kFlag;
    }

    //K_COUNT
    private Integer kCount;

    public Integer getKCount() {
        return kCount;
    }

    public void setKCount(Integer kCount) {
        this.kCount = kCount;
    }

    //CREATE_TIME
    private Timestamp createTime;

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    //KW_ID
    private String kwId = "";

    public String getKwId() {
        return kwId;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    //KW_NAME
    private String kwName = "";

    public String getKwName() {
        return kwName;
    }

    public void setKwName(String kwName) {
        this.kwName = kwName;
    }

    //USER_ID
    private String userId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    //C_YEAR
    private String cYear = "";

    /**
     * Year, month and day are kept as separate strings; each starts empty and none is derived from
     * createTime.
     */
    public String getCYear() {
        return cYear;
    }

    public void setCYear(String cYear) {
        this.cYear = cYear;
    }

    //C_MONTH
    private String cMonth = "";

    public String getCMonth() {
        return cMonth;
    }

    public void setCMonth(String cMonth) {
        this.cMonth = cMonth;
    }

    //C_DAY
    private String cDay = "";

    public String getCDay() {
        return cDay;
    }

    public void setCDay(String cDay) {
        this.cDay = cDay;
    }

    public static class fields{
        //HISTORY_ID
        public static String historyId = "HISTORY_ID";
        //PLAN_ID
        public static String planId = "PLAN_ID";
        //PRO_ID
        public static String proId = "PRO_ID";
        //KC_TYPE
        public static String kcType = "KC_TYPE";
        //K_FLAG
        public static String kFlag = "K_FLAG";
        //K_COUNT
        public static String kCount = "K_COUNT";
        //CREATE_TIME
        public static String createTime = "CREATE_TIME";
        //KW_ID
        public static String kwId = "KW_ID";
        //KW_NAME
        public static String kwName = "KW_NAME";
        //USER_ID
        public static String userId = "USER_ID";
        //C_YEAR
        public static String cYear = "C_YEAR";
        //C_MONTH
        public static String cMonth = "C_MONTH";
        //C_DAY
        public static String cDay = "C_DAY";
    }

}
