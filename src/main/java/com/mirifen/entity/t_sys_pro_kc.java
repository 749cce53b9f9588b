/*
 * Represents one row of t_sys_pro_kc and builds SQL text for that table. The row is keyed by KC_ID
 * and holds PRO_ID, an integer K_COUNT, creation and last-update timestamps, KW_ID and KW_NAME.
 * The static builders format fixed MessageFormat templates: the id is escaped and quoted for
 * select, exists, update and delete, and insert takes column and value lists from the caller.
 * Instances are independent of the builders.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

@SuppressWarnings("serial")
public class t_sys_pro_kc implements Serializable {

    /**
     * Seven columns; a values list written for this order needs seven entries.
     */
    public static String allFields = "KC_ID,PRO_ID,K_COUNT,CREATE_TIME,LAST_UPDATE_TIME,KW_ID,KW_NAME";
    public static String primaryKey = "KC_ID";
    public static String tableName = "t_sys_pro_kc";

    /**
     * Each doubled quote is MessageFormat's literal quote, so the id ends up inside a SQL string
     * literal.
     */
    private static String sqlExists = "select 1 from t_sys_pro_kc where KC_ID=''{0}''";
    private static String sql = "select * from t_sys_pro_kc where KC_ID=''{0}''";
    private static String updateSql = "update t_sys_pro_kc set {1} where KC_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_pro_kc where KC_ID=''{0}''";
    private static String instertSql = "insert into t_sys_pro_kc ({0}) values({1});";

    // the id is placed inside a quoted SQL literal, so single quotes are doubled
    public static String queryByIdentity(String KC_ID){
        // Example: K1 yields select * from t_sys_pro_kc where KC_ID='K1', and K'1 yields
        // KC_ID='K''1'.
        return MessageFormat.format(sql, String.valueOf(KC_ID).replace("'", "''"));
    }
    public static String existsByIdentity(String KC_ID){
        return MessageFormat.format(sqlExists, String.valueOf(KC_ID).replace("'", "''"));
    }
    public static String deleteByIdentity(String KC_ID){
        return MessageFormat.format(deleteSql, String.valueOf(KC_ID).replace("'", "''"));
    }
    public static String updateByIdentity(String KC_ID,String updateParam){
        // updateParam is not escaped; for example, K_COUNT=5 with id K1 gives update t_sys_pro_kc
        // set K_COUNT=5 where KC_ID='K1'.
        return MessageFormat.format(updateSql, String.valueOf(KC_ID).replace("'", "''"),updateParam);
    }
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds,values);
    }


    //KC_ID
    private String kcId = "";

    public String getKcId() {
        return kcId;
    }

    public void setKcId(String kcId) {
        this.kcId = kcId;
    }

    //PRO_ID
    private String proId = "";

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    //K_COUNT
    private Integer kCount;

    /**
     * java.beans.Introspector names the property from getKCount as KCount, because the first two
     * letters after get are both upper case.
     */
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

    //LAST_UPDATE_TIME
    private Timestamp lastUpdateTime;

    /**
     * LAST_UPDATE_TIME changes only through its setter; nothing in this class refreshes it.
     */
    public Timestamp getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Timestamp lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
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

    public static class fields{
        //KC_ID
        public static String kcId = "KC_ID";
        //PRO_ID
        public static String proId = "PRO_ID";
        //K_COUNT
        public static String kCount = "K_COUNT";
        //CREATE_TIME
        public static String createTime = "CREATE_TIME";
        //LAST_UPDATE_TIME
        public static String lastUpdateTime = "LAST_UPDATE_TIME";
        //KW_ID
        public static String kwId = "KW_ID";
        //KW_NAME
        public static String kwName = "KW_NAME";
    }

}
