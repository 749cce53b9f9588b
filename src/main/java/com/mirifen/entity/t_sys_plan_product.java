/*
 * Represents one row of t_sys_plan_product as a serializable bean and builds SQL text for that
 * table. The static builders need no instance: four of them put a PRO_ID value into a fixed
 * select, exists, update or delete template, and insertByIdentity fills an insert template with
 * column and value lists from the caller. The fields class and allFields supply the column names
 * those callers need. The getters and setters only hold values and never touch the builders.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and any field
 * change breaks reading instances serialized earlier.
 */
@SuppressWarnings("serial")
public class t_sys_plan_product implements Serializable {

    /**
     * Eleven columns; a values list written against this order must have eleven entries in the
     * same order.
     */
    public static String allFields = "PLAN_ID,PRO_ID,PLAN_PRO_CODE,PRO_COUNT,REALLY_PRO_COUNT,TRANSPORT_PRO_COUNT,REALLY_TRANSPORT_PRO_COUNT,IN_REPO,IN_REPO_COUNT,IN_TRANS,IN_TRANS_IN";
    public static String primaryKey = "PRO_ID";
    public static String tableName = "t_sys_plan_product";

    /**
     * MessageFormat turns each doubled quote into one literal quote, so ''{0}'' renders the id
     * wrapped in single quotes.
     */
    private static String sqlExists = "select 1 from t_sys_plan_product where PRO_ID=''{0}''";
    private static String sql = "select * from t_sys_plan_product where PRO_ID=''{0}''";
    private static String updateSql = "update t_sys_plan_product set {1} where PRO_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_plan_product where PRO_ID=''{0}''";
    /**
     * Both placeholders are inserted verbatim, and only this template ends with a semicolon.
     */
    private static String instertSql = "insert into t_sys_plan_product ({0}) values({1});";

    // the id is placed inside a quoted SQL literal, so single quotes are doubled
    public static String queryByIdentity(String PRO_ID){
        // Example: P7 gives select * from t_sys_plan_product where PRO_ID='P7', and O'K gives
        // PRO_ID='O''K'. A null id becomes the text null through String.valueOf and is quoted as
        // 'null'.
        return MessageFormat.format(sql, String.valueOf(PRO_ID).replace("'", "''"));
    }
    public static String existsByIdentity(String PRO_ID){
        return MessageFormat.format(sqlExists, String.valueOf(PRO_ID).replace("'", "''"));
    }
    public static String deleteByIdentity(String PRO_ID){
        return MessageFormat.format(deleteSql, String.valueOf(PRO_ID).replace("'", "''"));
    }
    public static String updateByIdentity(String PRO_ID,String updateParam){
        // Only the id is escaped; updateParam follows set as given, so it must already be a valid
        // list such as PRO_COUNT=3,IN_REPO=1.
        return MessageFormat.format(updateSql, String.valueOf(PRO_ID).replace("'", "''"),updateParam);
    }
    public static String insertByIdentity(String fileds,String values){
        // With fileds PLAN_ID,PRO_ID and values 'A','B' the result is insert into
        // t_sys_plan_product (PLAN_ID,PRO_ID) values('A','B'); the caller must quote the values.
        return MessageFormat.format(instertSql, fileds,values);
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

    //PLAN_PRO_CODE
    private String planProCode = "";

    public String getPlanProCode() {
        return planProCode;
    }

    public void setPlanProCode(String planProCode) {
        this.planProCode = planProCode;
    }

    //PRO_COUNT
    private Integer proCount;

    /**
     * Integer columns default to null rather than 0, so unboxing an unset count throws
     * NullPointerException.
     */
    public Integer getProCount() {
        return proCount;
    }

    public void setProCount(Integer proCount) {
        this.proCount = proCount;
    }

    //REALLY_PRO_COUNT
    private Integer reallyProCount;

    public Integer getReallyProCount() {
        return reallyProCount;
    }

    public void setReallyProCount(Integer reallyProCount) {
        this.reallyProCount = reallyProCount;
    }

    //TRANSPORT_PRO_COUNT
    private Integer transportProCount;

    public Integer getTransportProCount() {
        return transportProCount;
    }

    public void setTransportProCount(Integer transportProCount) {
        this.transportProCount = transportProCount;
    }

    //REALLY_TRANSPORT_PRO_COUNT
    private Integer reallyTransportProCount;

    public Integer getReallyTransportProCount() {
        return reallyTransportProCount;
    }

    public void setReallyTransportProCount(Integer reallyTransportProCount) {
        this.reallyTransportProCount = reallyTransportProCount;
    }

    //IN_REPO
    private Integer inRepo;

    public Integer getInRepo() {
        return inRepo;
    }

    public void setInRepo(Integer inRepo) {
        this.inRepo = inRepo;
    }

    //IN_REPO_COUNT
    private Integer inRepoCount;

    public Integer getInRepoCount() {
        return inRepoCount;
    }

    public void setInRepoCount(Integer inRepoCount) {
        this.inRepoCount = inRepoCount;
    }

    //IN_TRANS
    private Integer inTrans;

    public Integer getInTrans() {
        return inTrans;
    }

    public void setInTrans(Integer inTrans) {
        this.inTrans = inTrans;
    }

    //IN_TRANS_IN
    private Integer inTransIn;

    public Integer getInTransIn() {
        return inTransIn;
    }

    public void setInTransIn(Integer inTransIn) {
        this.inTransIn = inTransIn;
    }

    public static class fields{
        //PLAN_ID
        public static String planId = "PLAN_ID";
        //PRO_ID
        public static String proId = "PRO_ID";
        //PLAN_PRO_CODE
        public static String planProCode = "PLAN_PRO_CODE";
        //PRO_COUNT
        public static String proCount = "PRO_COUNT";
        //REALLY_PRO_COUNT
        public static String reallyProCount = "REALLY_PRO_COUNT";
        //TRANSPORT_PRO_COUNT
        public static String transportProCount = "TRANSPORT_PRO_COUNT";
        //REALLY_TRANSPORT_PRO_COUNT
        public static String reallyTransportProCount = "REALLY_TRANSPORT_PRO_COUNT";
        //IN_REPO
        public static String inRepo = "IN_REPO";
        //IN_REPO_COUNT
        public static String inRepoCount = "IN_REPO_COUNT";
        //IN_TRANS
        public static String inTrans = "IN_TRANS";
        //IN_TRANS_IN
        public static String inTransIn = "IN_TRANS_IN";
    }

}
