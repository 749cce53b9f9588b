/*
 * Maps one row of t_sys_product_estimate, a PRO_ID with an ESM_DATE and an integer PRO_COUNT, to a
 * serializable bean, and builds SQL text keyed on ESM_DATE.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_estimate implements Serializable   {

    public static  String allFields="PRO_ID,ESM_DATE,PRO_COUNT";
    /**
     * Statements match on ESM_DATE only, so each one covers every row with that date, whatever its
     * PRO_ID; for example, deleteByIdentity of a date removes the rows of all products for that
     * date.
     */
    public static  String primaryKey="ESM_DATE";
    public static  String tableName="t_sys_product_estimate";
    private static String sqlExists ="select 1 from t_sys_product_estimate where ESM_DATE=''{0}''";
    private static String sql ="select * from t_sys_product_estimate where ESM_DATE=''{0}''";
    private static String updateSql ="update t_sys_product_estimate set {1} where ESM_DATE=''{0}''";
    private static String deleteSql ="delete from t_sys_product_estimate where ESM_DATE=''{0}''";
    private static String instertSql ="insert into t_sys_product_estimate ({0}) values({1});";


    /**
     * The date text is inserted between quotes unchanged, so it must already be in the form the
     * column compares against; a null becomes the text null.
     */
    public static String queryByIdentity(String ESM_DATE) {return MessageFormat.format(sql, String.valueOf(ESM_DATE));}
    public static String existsByIdentity(String ESM_DATE) {return MessageFormat.format(sqlExists, String.valueOf(ESM_DATE));}
    public static String deleteByIdentity(String ESM_DATE) {return MessageFormat.format(deleteSql, String.valueOf(ESM_DATE));}
    public static String updateByIdentity(String ESM_DATE,String updateParam) {return MessageFormat.format(updateSql, String.valueOf(ESM_DATE),updateParam);}
    public static String insertByIdentity(String fileds,String values) {return MessageFormat.format(instertSql, fileds,values);}

    public static class fields{
        public static String proId="PRO_ID";
        public static String esmDate="ESM_DATE";
        public static String proCount="PRO_COUNT";
    }

    private String proId = "";
    public String getProId() {
        return this.proId ;
    }
    public void setProId(String proId) {
        this.proId =proId;
    }
    private String esmDate = "";
    /**
     * Integer, so an unset count stays null rather than 0.
     */
    private Integer proCount;
    public String getEsmDate() {
        return this.esmDate ;
    }
    public void setEsmDate(String esmDate) {
        this.esmDate =esmDate;
    }
    public Integer getProCount() {
        return this.proCount ;
    }
    public void setProCount(Integer proCount) {
        this.proCount =proCount;
    }
}
