/*
 * Represents one row of t_sys_plan_product_repo and builds SQL text for it. The row is keyed by
 * REPO_ID and also carries columns whose names appear in t_sys_plan_product, such as PLAN_ID,
 * PRO_ID and PLAN_PRO_CODE. The static builders format fixed templates with MessageFormat. The id
 * is escaped and quoted for select, exists, update and delete, while the insert lists and the
 * update clause are inserted unchanged. Instances only hold column values, and nothing links them
 * to the builders.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * Because no serialVersionUID is declared, the serialization identity is computed from the class
 * shape.
 */
@SuppressWarnings("serial")
public class t_sys_plan_product_repo implements Serializable {

    /**
     * Nine columns, in the same order as the properties and the fields constants.
     */
    public static String allFields = "REPO_ID,PLAN_ID,PRO_ID,PLAN_PRO_CODE,IN_REPO_COUNT,KW_ID,KW_NAME,CREATE_TIME,IN_REPO";
    public static String primaryKey = "REPO_ID";
    public static String tableName = "t_sys_plan_product_repo";

    /**
     * The select 1 form returns a row per match without reading any columns, so an empty result
     * means the REPO_ID is absent.
     */
    private static String sqlExists = "select 1 from t_sys_plan_product_repo where REPO_ID=''{0}''";
    private static String sql = "select * from t_sys_plan_product_repo where REPO_ID=''{0}''";
    private static String updateSql = "update t_sys_plan_product_repo set {1} where REPO_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_plan_product_repo where REPO_ID=''{0}''";
    private static String instertSql = "insert into t_sys_plan_product_repo ({0}) values({1});";

    // the id is placed inside a quoted SQL literal, so single quotes are doubled
    public static String queryByIdentity(String REPO_ID){
        // Example: R1 yields select * from t_sys_plan_product_repo where REPO_ID='R1'; any
        // embedded quote is doubled before formatting.
        return MessageFormat.format(sql, String.valueOf(REPO_ID).replace("'", "''"));
    }
    public static String existsByIdentity(String REPO_ID){
        return MessageFormat.format(sqlExists, String.valueOf(REPO_ID).replace("'", "''"));
    }
    public static String deleteByIdentity(String REPO_ID){
        return MessageFormat.format(deleteSql, String.valueOf(REPO_ID).replace("'", "''"));
    }
    public static String updateByIdentity(String REPO_ID,String updateParam){
        // The set clause is not escaped; for REPO_ID R1 and IN_REPO=1 the result is update
        // t_sys_plan_product_repo set IN_REPO=1 where REPO_ID='R1'.
        return MessageFormat.format(updateSql, String.valueOf(REPO_ID).replace("'", "''"),updateParam);
    }
    public static String insertByIdentity(String fileds,String values){
        // The column and value lists go in as given, and the output ends with a semicolon.
        return MessageFormat.format(instertSql, fileds,values);
    }


    //REPO_ID
    private String repoId = "";

    public String getRepoId() {
        return repoId;
    }

    public void setRepoId(String repoId) {
        this.repoId = repoId;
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

    //IN_REPO_COUNT
    private Integer inRepoCount;

    public Integer getInRepoCount() {
        return inRepoCount;
    }

    public void setInRepoCount(Integer inRepoCount) {
        this.inRepoCount = inRepoCount;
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
     * Timestamp and Integer properties start as null, while String properties start as empty
     * strings.
     */
    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    //IN_REPO
    private Integer inRepo;

    public Integer getInRepo() {
        return inRepo;
    }

    public void setInRepo(Integer inRepo) {
        this.inRepo = inRepo;
    }

    /**
     * Maps property names to column names; renaming a column means editing both this class and
     * allFields.
     */
    public static class fields{
        //REPO_ID
        public static String repoId = "REPO_ID";
        //PLAN_ID
        public static String planId = "PLAN_ID";
        //PRO_ID
        public static String proId = "PRO_ID";
        //PLAN_PRO_CODE
        public static String planProCode = "PLAN_PRO_CODE";
        //IN_REPO_COUNT
        public static String inRepoCount = "IN_REPO_COUNT";
        //KW_ID
        public static String kwId = "KW_ID";
        //KW_NAME
        public static String kwName = "KW_NAME";
        //CREATE_TIME
        public static String createTime = "CREATE_TIME";
        //IN_REPO
        public static String inRepo = "IN_REPO";
    }

}
