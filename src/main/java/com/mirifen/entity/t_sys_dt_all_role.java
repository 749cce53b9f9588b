/*
 * Maps a row of t_sys_dt_all_role, a DT_ROLE_ID key with an ALL_ROLE_IDS text value, to a
 * serializable bean and builds SQL strings for that table. Key-based builders escape the key and
 * wrap it in quotes, while insert and update fragments pass through unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_dt_all_role implements Serializable {

    public static String allFields = "DT_ROLE_ID,ALL_ROLE_IDS";
    public static String primaryKey = "DT_ROLE_ID";
    public static String tableName = "t_sys_dt_all_role";

    /**
     * Doubled quotes print as single quotes, so key r1 gives "select 1 from t_sys_dt_all_role
     * where DT_ROLE_ID='r1'".
     */
    private static String sqlExists = "select 1 from t_sys_dt_all_role where DT_ROLE_ID=''{0}''";
    private static String sql = "select * from t_sys_dt_all_role where DT_ROLE_ID=''{0}''";
    private static String updateSql = "update t_sys_dt_all_role set {1} where DT_ROLE_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_dt_all_role where DT_ROLE_ID=''{0}''";
    private static String instertSql = "insert into t_sys_dt_all_role ({0}) values({1});";

    /**
     * Doubles backslashes and single quotes, so a key like a'b stays one literal, 'a''b'.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public static String queryByIdentity(String DT_ROLE_ID) {
        return MessageFormat.format(sql,escapeLiteral(String.valueOf(DT_ROLE_ID)));
    }
    public static String existsByIdentity(String DT_ROLE_ID) {
        return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(DT_ROLE_ID)));
    }
    public static String deleteByIdentity(String DT_ROLE_ID) {
        return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(DT_ROLE_ID)));
    }
    public static String updateByIdentity(String DT_ROLE_ID, String updateParam) {
        return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(DT_ROLE_ID)),updateParam);
    }
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields{
        public static String dtRoleId = "DT_ROLE_ID";
        public static String allRoleIds = "ALL_ROLE_IDS";
    }

    private String dtRoleId  = "";
    public String getDtRoleId() {
        return dtRoleId;
    }
    public void setDtRoleId(String dtRoleId) {
        this.dtRoleId = dtRoleId;
    }

    /**
     * Both properties start as empty strings, so a new bean holds no null values.
     */
    private String allRoleIds  = "";
    public String getAllRoleIds() {
        return allRoleIds;
    }
    public void setAllRoleIds(String allRoleIds) {
        this.allRoleIds = allRoleIds;
    }

}
