/*
 * Maps one row of t_sys_product_estimate_detail to a serializable bean, covering the PRO_ID,
 * ESM_DATE and PRO_COUNT columns plus KW_ID and KW_NAME, and builds SQL text keyed on KW_ID. The
 * builders work on plain strings only and never read a bean.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_product_estimate_detail implements Serializable   {

    public static  String allFields="PRO_ID,ESM_DATE,PRO_COUNT,KW_ID,KW_NAME";
    /**
     * Statements match on KW_ID only; PRO_ID and ESM_DATE are not in the condition, so one call
     * reaches every row sharing that KW_ID.
     */
    public static  String primaryKey="KW_ID";
    public static  String tableName="t_sys_product_estimate_detail";
    private static String sqlExists ="select 1 from t_sys_product_estimate_detail where KW_ID=''{0}''";
    private static String sql ="select * from t_sys_product_estimate_detail where KW_ID=''{0}''";
    private static String updateSql ="update t_sys_product_estimate_detail set {1} where KW_ID=''{0}''";
    private static String deleteSql ="delete from t_sys_product_estimate_detail where KW_ID=''{0}''";
    private static String instertSql ="insert into t_sys_product_estimate_detail ({0}) values({1});";


    /**
     * The id goes between the quotes unescaped; a null id becomes the text null.
     */
    public static String queryByIdentity(String KW_ID) {return MessageFormat.format(sql, String.valueOf(KW_ID));}
    public static String existsByIdentity(String KW_ID) {return MessageFormat.format(sqlExists, String.valueOf(KW_ID));}
    public static String deleteByIdentity(String KW_ID) {return MessageFormat.format(deleteSql, String.valueOf(KW_ID));}
    public static String updateByIdentity(String KW_ID,String updateParam) {return MessageFormat.format(updateSql, String.valueOf(KW_ID),updateParam);}
    /**
     * Both lists are copied as given, e.g. ("KW_ID,PRO_COUNT", "'K1',5") gives insert into
     * t_sys_product_estimate_detail (KW_ID,PRO_COUNT) values('K1',5);
     */
    public static String insertByIdentity(String fileds,String values) {return MessageFormat.format(instertSql, fileds,values);}

    public static class fields{
        public static String proId="PRO_ID";
        public static String esmDate="ESM_DATE";
        public static String proCount="PRO_COUNT";
        public static String kwId="KW_ID";
        public static String kwName="KW_NAME";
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
     * proCount is an Integer that stays null until set, while the text properties start as empty
     * strings.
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
    private String kwId = "";
    public String getKwId() {
        return this.kwId ;
    }
    public void setKwId(String kwId) {
        this.kwId =kwId;
    }
    private String kwName = "";
    public String getKwName() {
        return this.kwName ;
    }
    public void setKwName(String kwName) {
        this.kwName =kwName;
    }
}
