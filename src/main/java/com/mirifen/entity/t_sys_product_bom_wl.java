/*
 * Maps one row of t_sys_product_bom_wl, which pairs a BOM_ID with a WL_ID and a WL_COUNT, to a
 * serializable bean, and builds SQL text for it. Statements are keyed on WL_ID alone, so BOM_ID
 * plays no part in their WHERE clause.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_product_bom_wl implements Serializable   {

    public static  String allFields="BOM_ID,WL_ID,WL_COUNT,CREATE_TIME";
    /**
     * Because only WL_ID is matched, deleteByIdentity or updateByIdentity on an id that appears
     * under several BOM_ID values touches every such row.
     */
    public static  String primaryKey="WL_ID";
    public static  String tableName="t_sys_product_bom_wl";
    private static String sqlExists ="select 1 from t_sys_product_bom_wl where WL_ID=''{0}''";
    private static String sql ="select * from t_sys_product_bom_wl where WL_ID=''{0}''";
    private static String updateSql ="update t_sys_product_bom_wl set {1} where WL_ID=''{0}''";
    private static String deleteSql ="delete from t_sys_product_bom_wl where WL_ID=''{0}''";
    private static String instertSql ="insert into t_sys_product_bom_wl ({0}) values({1});";


    /**
     * The id is inserted between the quotes as given, with no escaping, and a null id becomes the
     * text null.
     */
    public static String queryByIdentity(String WL_ID) {return MessageFormat.format(sql, String.valueOf(WL_ID));}
    public static String existsByIdentity(String WL_ID) {return MessageFormat.format(sqlExists, String.valueOf(WL_ID));}
    public static String deleteByIdentity(String WL_ID) {return MessageFormat.format(deleteSql, String.valueOf(WL_ID));}
    public static String updateByIdentity(String WL_ID,String updateParam) {return MessageFormat.format(updateSql, String.valueOf(WL_ID),updateParam);}
    public static String insertByIdentity(String fileds,String values) {return MessageFormat.format(instertSql, fileds,values);}

    public static class fields{
        public static String bomId="BOM_ID";
        public static String wlId="WL_ID";
        public static String wlCount="WL_COUNT";
        public static String createTime="CREATE_TIME";
    }

    private String bomId = "";
    public String getBomId() {
        return this.bomId ;
    }
    public void setBomId(String bomId) {
        this.bomId =bomId;
    }
    private String wlId = "";
    public String getWlId() {
        return this.wlId ;
    }
    public void setWlId(String wlId) {
        this.wlId =wlId;
    }
    /**
     * WL_COUNT is held as text, so the count is neither parsed nor checked here.
     */
    private String wlCount = "";
    private Timestamp createTime;
    public String getWlCount() {
        return this.wlCount ;
    }
    public void setWlCount(String wlCount) {
        this.wlCount =wlCount;
    }
    public Timestamp getCreateTime() {
        return this.createTime ;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime =createTime;
    }
}
