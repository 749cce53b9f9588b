/*
 * Represents one row of t_sys_plan_product_trans, keyed by TRANS_ID, and builds SQL text that
 * selects, tests for, updates, deletes or inserts rows of that table. Several columns share names
 * with t_sys_plan_product, including TRANSPORT_PRO_COUNT, REALLY_TRANSPORT_PRO_COUNT, IN_TRANS and
 * IN_TRANS_IN. KW_ID, KW_NAME and CREATE_TIME also appear in t_sys_plan_product_repo. The builders
 * are static and keep no state beyond the shared template strings; instances are plain value
 * holders.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * Without a serialVersionUID, the stream identity changes whenever the fields change.
 */
@SuppressWarnings("serial")
public class t_sys_plan_product_trans implements Serializable {

    /**
     * Eleven columns; TRANS_ID comes first and is the key every by-identity template uses.
     */
    public static String allFields = "TRANS_ID,PLAN_ID,PRO_ID,PLAN_PRO_CODE,TRANSPORT_PRO_COUNT,REALLY_TRANSPORT_PRO_COUNT,KW_ID,KW_NAME,CREATE_TIME,IN_TRANS,IN_TRANS_IN";
    public static String primaryKey = "TRANS_ID";
    public static String tableName = "t_sys_plan_product_trans";

    /**
     * A doubled quote is MessageFormat's escape for a literal quote, which puts the formatted id
     * inside a SQL string literal.
     */
    private static String sqlExists = "select 1 from t_sys_plan_product_trans where TRANS_ID=''{0}''";
    private static String sql = "select * from t_sys_plan_product_trans where TRANS_ID=''{0}''";
    private static String updateSql = "update t_sys_plan_product_trans set {1} where TRANS_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_plan_product_trans where TRANS_ID=''{0}''";
    /**
     * Unlike the other four templates, this one is not keyed by TRANS_ID and it ends with a
     * semicolon.
     */
    private static String instertSql = "insert into t_sys_plan_product_trans ({0}) values({1});";

    // the id is placed inside a quoted SQL literal, so single quotes are doubled
    public static String queryByIdentity(String TRANS_ID){
        // Example: T9 gives select * from t_sys_plan_product_trans where TRANS_ID='T9'. Passing
        // null yields TRANS_ID='null', because String.valueOf renders it as text.
        return MessageFormat.format(sql, String.valueOf(TRANS_ID).replace("'", "''"));
    }
    public static String existsByIdentity(String TRANS_ID){
        return MessageFormat.format(sqlExists, String.valueOf(TRANS_ID).replace("'", "''"));
    }
    public static String deleteByIdentity(String TRANS_ID){
        // Builds a delete that removes every row whose TRANS_ID equals the given text.
        return MessageFormat.format(deleteSql, String.valueOf(TRANS_ID).replace("'", "''"));
    }
    public static String updateByIdentity(String TRANS_ID,String updateParam){
        // updateParam reaches the statement unchanged, so the caller must quote and escape any
        // string values inside it.
        return MessageFormat.format(updateSql, String.valueOf(TRANS_ID).replace("'", "''"),updateParam);
    }
    public static String insertByIdentity(String fileds,String values){
        // Example: fileds TRANS_ID,KW_ID and values 'T9','K1' give insert into
        // t_sys_plan_product_trans (TRANS_ID,KW_ID) values('T9','K1');
        return MessageFormat.format(instertSql, fileds,values);
    }


    //TRANS_ID
    private String transId = "";

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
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

    //CREATE_TIME
    private Timestamp createTime;

    /**
     * createTime stays null until it is set; this class fills in no default time.
     */
    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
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
        //TRANS_ID
        public static String transId = "TRANS_ID";
        //PLAN_ID
        public static String planId = "PLAN_ID";
        //PRO_ID
        public static String proId = "PRO_ID";
        //PLAN_PRO_CODE
        public static String planProCode = "PLAN_PRO_CODE";
        //TRANSPORT_PRO_COUNT
        public static String transportProCount = "TRANSPORT_PRO_COUNT";
        //REALLY_TRANSPORT_PRO_COUNT
        public static String reallyTransportProCount = "REALLY_TRANSPORT_PRO_COUNT";
        //KW_ID
        public static String kwId = "KW_ID";
        //KW_NAME
        public static String kwName = "KW_NAME";
        //CREATE_TIME
        public static String createTime = "CREATE_TIME";
        //IN_TRANS
        public static String inTrans = "IN_TRANS";
        //IN_TRANS_IN
        public static String inTransIn = "IN_TRANS_IN";
    }

}
