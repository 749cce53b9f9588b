/*
 * Maps one row of t_sys_product_bom to a serializable bean, and builds SQL text for that table
 * keyed on BOM_ID with the same MessageFormat templates as t_sys_product. The builders take plain
 * strings and never read a bean's properties. Text properties start empty; the two Timestamp
 * properties start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_product_bom implements Serializable   {

    public static  String allFields="BOM_ID,PRO_ID,BOM_NAME,CREATE_TIME,DELETE_TIME";
    public static  String primaryKey="BOM_ID";
    public static  String tableName="t_sys_product_bom";
    private static String sqlExists ="select 1 from t_sys_product_bom where BOM_ID=''{0}''";
    private static String sql ="select * from t_sys_product_bom where BOM_ID=''{0}''";
    private static String updateSql ="update t_sys_product_bom set {1} where BOM_ID=''{0}''";
    private static String deleteSql ="delete from t_sys_product_bom where BOM_ID=''{0}''";
    private static String instertSql ="insert into t_sys_product_bom ({0}) values({1});";


    /**
     * The id goes between the quotes exactly as passed, with no doubling of quotes or backslashes,
     * so callers must pass a value that already fits inside a quoted SQL literal; a null id
     * becomes the text null. The next three methods treat the id the same way.
     */
    public static String queryByIdentity(String BOM_ID) {return MessageFormat.format(sql, String.valueOf(BOM_ID));}
    public static String existsByIdentity(String BOM_ID) {return MessageFormat.format(sqlExists, String.valueOf(BOM_ID));}
    public static String deleteByIdentity(String BOM_ID) {return MessageFormat.format(deleteSql, String.valueOf(BOM_ID));}
    public static String updateByIdentity(String BOM_ID,String updateParam) {return MessageFormat.format(updateSql, String.valueOf(BOM_ID),updateParam);}
    /**
     * Both lists are inserted verbatim, e.g. ("BOM_ID,BOM_NAME", "'B1','Main'") gives insert into
     * t_sys_product_bom (BOM_ID,BOM_NAME) values('B1','Main');
     */
    public static String insertByIdentity(String fileds,String values) {return MessageFormat.format(instertSql, fileds,values);}

    public static class fields{
        public static String bomId="BOM_ID";
        public static String proId="PRO_ID";
        public static String bomName="BOM_NAME";
        public static String createTime="CREATE_TIME";
        public static String deleteTime="DELETE_TIME";
    }

    private String bomId = "";
    public String getBomId() {
        return this.bomId ;
    }
    public void setBomId(String bomId) {
        this.bomId =bomId;
    }
    private String proId = "";
    public String getProId() {
        return this.proId ;
    }
    public void setProId(String proId) {
        this.proId =proId;
    }
    private String bomName = "";
    private Timestamp createTime;
    private Timestamp deleteTime;
    public String getBomName() {
        return this.bomName ;
    }
    public void setBomName(String bomName) {
        this.bomName =bomName;
    }
    public Timestamp getCreateTime() {
        return this.createTime ;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime =createTime;
    }
    public Timestamp getDeleteTime() {
        return this.deleteTime ;
    }
    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime =deleteTime;
    }
}
