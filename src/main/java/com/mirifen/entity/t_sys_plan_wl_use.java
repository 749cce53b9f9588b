/*
 * Represents one row of t_sys_plan_wl_use and builds SQL text for it by USE_ID. The row holds
 * WL_ID, WL_NAME, a decimal WL_COUNT, UPDATE_PERSON and CREATE_TIME. The static builders escape
 * and quote the id into select, exists, update and delete templates, and they fill an insert
 * template with lists the caller supplies. The getters and setters only carry values.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

@SuppressWarnings("serial")
public class t_sys_plan_wl_use implements Serializable {

    /**
     * Six columns, in the same order as the properties and the fields constants.
     */
    public static String allFields = "USE_ID,WL_ID,WL_COUNT,UPDATE_PERSON,CREATE_TIME,WL_NAME";
    public static String primaryKey = "USE_ID";
    public static String tableName = "t_sys_plan_wl_use";

    /**
     * ''{0}'' renders as the id between single quotes, since MessageFormat reads a doubled quote
     * as one literal quote.
     */
    private static String sqlExists = "select 1 from t_sys_plan_wl_use where USE_ID=''{0}''";
    private static String sql = "select * from t_sys_plan_wl_use where USE_ID=''{0}''";
    private static String updateSql = "update t_sys_plan_wl_use set {1} where USE_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_plan_wl_use where USE_ID=''{0}''";
    private static String instertSql = "insert into t_sys_plan_wl_use ({0}) values({1});";

    // the id is placed inside a quoted SQL literal, so single quotes are doubled
    public static String queryByIdentity(String USE_ID){
        // Example: U3 gives select * from t_sys_plan_wl_use where USE_ID='U3'; a null id is
        // formatted as 'null'.
        return MessageFormat.format(sql, String.valueOf(USE_ID).replace("'", "''"));
    }
    public static String existsByIdentity(String USE_ID){
        return MessageFormat.format(sqlExists, String.valueOf(USE_ID).replace("'", "''"));
    }
    public static String deleteByIdentity(String USE_ID){
        return MessageFormat.format(deleteSql, String.valueOf(USE_ID).replace("'", "''"));
    }
    public static String updateByIdentity(String USE_ID,String updateParam){
        // The set clause is inserted verbatim, so the caller must write an assignment such as
        // WL_COUNT=2.5 in full.
        return MessageFormat.format(updateSql, String.valueOf(USE_ID).replace("'", "''"),updateParam);
    }
    public static String insertByIdentity(String fileds,String values){
        // Both lists are inserted unescaped, producing a statement that ends with a semicolon.
        return MessageFormat.format(instertSql, fileds,values);
    }


    //USE_ID
    private String useId = "";

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    //WL_ID
    private String wlId = "";

    public String getWlId() {
        return wlId;
    }

    public void setWlId(String wlId) {
        this.wlId = wlId;
    }

    //WL_COUNT
    private BigDecimal wlCount;

    /**
     * WL_COUNT is a BigDecimal, so decimal counts keep their exact scale; it is null until set.
     */
    public BigDecimal getWlCount() {
        return wlCount;
    }

    public void setWlCount(BigDecimal wlCount) {
        this.wlCount = wlCount;
    }

    //UPDATE_PERSON
    private String updatePerson = "";

    public String getUpdatePerson() {
        return updatePerson;
    }

    public void setUpdatePerson(String updatePerson) {
        this.updatePerson = updatePerson;
    }

    //CREATE_TIME
    private Timestamp createTime;

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    //WL_NAME
    private String wlName = "";

    public String getWlName() {
        return wlName;
    }

    public void setWlName(String wlName) {
        this.wlName = wlName;
    }

    public static class fields{
        //USE_ID
        public static String useId = "USE_ID";
        //WL_ID
        public static String wlId = "WL_ID";
        //WL_COUNT
        public static String wlCount = "WL_COUNT";
        //UPDATE_PERSON
        public static String updatePerson = "UPDATE_PERSON";
        //CREATE_TIME
        public static String createTime = "CREATE_TIME";
        //WL_NAME
        public static String wlName = "WL_NAME";
    }

}
