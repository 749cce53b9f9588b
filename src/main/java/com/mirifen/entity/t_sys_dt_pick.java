/*
 * Maps a row of t_sys_dt_pick to a serializable bean and builds SQL text to select, check, delete
 * and update by the string PICK_ID. It also builds an insert from caller-supplied column and value
 * lists. The key is escaped and quoted before it reaches each template, and the fields constants
 * give the column names for the other fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

public class t_sys_dt_pick implements Serializable {

    public static String allFields = "PICK_ID,PICK_COUNT,PROVINCE_ID,PICK_DATE,CREATE_TIME,USER_ID";
    public static String primaryKey = "PICK_ID";
    public static String tableName = "t_sys_dt_pick";

    /**
     * Doubled quotes print as single quotes, so key p9 gives "select 1 from t_sys_dt_pick where
     * PICK_ID='p9'".
     */
    private static String sqlExists = "select 1 from t_sys_dt_pick where PICK_ID=''{0}''";
    private static String sql = "select * from t_sys_dt_pick where PICK_ID=''{0}''";
    private static String updateSql = "update t_sys_dt_pick set {1} where PICK_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_dt_pick where PICK_ID=''{0}''";
    private static String instertSql = "insert into t_sys_dt_pick ({0}) values({1});";

    /**
     * Doubles backslashes and then single quotes, so the key stays one quoted literal.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * A null key becomes the text "null" and is matched as the literal 'null'.
     */
    public static String queryByIdentity(String PICK_ID) {
        return MessageFormat.format(sql,escapeLiteral(String.valueOf(PICK_ID)));
    }
    public static String existsByIdentity(String PICK_ID) {
        return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(PICK_ID)));
    }
    public static String deleteByIdentity(String PICK_ID) {
        return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(PICK_ID)));
    }
    public static String updateByIdentity(String PICK_ID, String updateParam) {
        return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(PICK_ID)),updateParam);
    }
    /**
     * Both lists go in verbatim. For example, ("PICK_ID,PICK_COUNT", "'p9',3") yields "insert into
     * t_sys_dt_pick (PICK_ID,PICK_COUNT) values('p9',3);".
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields{
        public static String pickId = "PICK_ID";
        public static String pickCount = "PICK_COUNT";
        public static String provinceId = "PROVINCE_ID";
        public static String pickDate = "PICK_DATE";
        public static String createTime = "CREATE_TIME";
        public static String userId = "USER_ID";
    }

    private String pickId  = "";
    public String getPickId() {
        return pickId;
    }
    public void setPickId(String pickId) {
        this.pickId = pickId;
    }

    private Integer pickCount;
    public Integer getPickCount() {
        return pickCount;
    }

    public void setPickCount(Integer pickCount) {
        this.pickCount = pickCount;
    }

    /**
     * PROVINCE_ID is held as a string in this bean and starts empty.
     */
    private String provinceId  = "";
    public String getProvinceId() {
        return provinceId;
    }
    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    /**
     * pickDate uses java.util.Date while createTime uses Timestamp, and both start as null.
     */
    private Date pickDate;
    public Date getPickDate() {
        return pickDate;
    }
    public void setPickDate(Date pickDate) {
        this.pickDate = pickDate;
    }

    private Timestamp createTime;
    public Timestamp getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    private String userId  = "";
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

}
