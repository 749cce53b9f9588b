/*
 * Represents one row of t_sys_production as a serializable bean and builds SQL strings keyed by
 * the text column PRODUCTION_ID. The static helpers pass the key, and for updates an assignment
 * list, through MessageFormat into the private templates and return the text for some other
 * component to execute. allFields and the nested fields class list the eight columns that line up
 * with the bean's properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 *生产统计表
 */
public class t_sys_production implements  Serializable {
    /**
     * 字段集合
     */
    public static  String allFields = "PRODUCTION_ID,PLAN_ID,LOSS_VALUE,ACCURACY_VALUE,CREATE_TIME,DELETE_TIME,CREATE_PERSON,LOSS_VALUE_ODDS";
    /**
     * 主键
     */
    public static  String primaryKey = "PRODUCTION_ID";
    /**
     * 表名
     */
    public static  String tableName = "t_sys_production";

    /**
     * The doubled quotes print as single quotes, so id 42 yields "where PRODUCTION_ID='42'", and a
     * null id yields PRODUCTION_ID='null' because String.valueOf turns null into the text null.
     */
    private static String sqlExists = "select 1 from t_sys_production where PRODUCTION_ID=''{0}''";
    private static String sql = "select * from t_sys_production where PRODUCTION_ID=''{0}''";
    private static String updateSql = "update t_sys_production set {1} where PRODUCTION_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_production where PRODUCTION_ID=''{0}''";
    private static String instertSql = "insert into t_sys_production ({0}) values({1});";

    public static String queryByIdentity(String PRODUCTION_ID){
        return MessageFormat.format(sql, String.valueOf(PRODUCTION_ID));
    }

    public static String existsByIdentity(String PRODUCTION_ID){
        return MessageFormat.format(sqlExists, String.valueOf(PRODUCTION_ID));
    }

    public static String deleteByIdentity(String PRODUCTION_ID){
        return MessageFormat.format(deleteSql, String.valueOf(PRODUCTION_ID));
    }

    /**
     * The template places argument 1 after "set" and argument 0 in the where clause, so a call
     * with ("7", "LOSS_VALUE='3'") gives "update t_sys_production set LOSS_VALUE='3' where
     * PRODUCTION_ID='7'".
     */
    public static String updateByIdentity(String PRODUCTION_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(PRODUCTION_ID),updateParam);
    }

    /**
     * The column list and the values list are inserted as given and must match one for one. The
     * returned text ends in a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds,values);
    }


    /**
    *生产统计ID 
    */ 
    private String productionId = "";

    public String getProductionId (){
        return productionId;
    }
    public void setProductionId (String productionId ){
         this.productionId = productionId;
    }


    /**
    *生产计划ID 
    */ 
    private String planId = "";

    public String getPlanId (){
        return planId;
    }
    public void setPlanId (String planId ){
         this.planId = planId;
    }


    /**
    *损耗量 
    */ 
    private String lossValue = "";

    /**
     * The loss and accuracy amounts are held as Strings, so a caller that computes with them has
     * to parse them first.
     */
    public String getLossValue (){
        return lossValue;
    }
    public void setLossValue (String lossValue ){
         this.lossValue = lossValue;
    }


    /**
    *精准量 
    */ 
    private String accuracyValue = "";


    public String getAccuracyValue (){
        return accuracyValue;
    }

    public void setAccuracyValue (String accuracyValue ){
         this.accuracyValue = accuracyValue;
    }


    /**
    *开始时间 
    */ 
    private java.sql.Timestamp createTime;

    /**
     * The Timestamp properties start as null on a new bean, while the String properties start as
     * "".
     */
    public java.sql.Timestamp getCreateTime (){
        return createTime;
    }
    public void setCreateTime (java.sql.Timestamp createTime ){
         this.createTime = createTime;
    }


    /**
    *结束时间 
    */ 
    private java.sql.Timestamp deleteTime;


    public java.sql.Timestamp getDeleteTime (){
        return deleteTime;
    }

    public void setDeleteTime (java.sql.Timestamp deleteTime ){
         this.deleteTime = deleteTime;
    }


    /**
    *操作人 
    */ 
    private String createPerson = "";


    public String getCreatePerson (){
        return createPerson;
    }

    public void setCreatePerson (String createPerson ){
         this.createPerson = createPerson;
    }


    /**
    *损耗赔率 
    */ 
    private String lossValueOdds = "";


    public String getLossValueOdds (){
        return lossValueOdds;
    }

    public void setLossValueOdds (String lossValueOdds ){
         this.lossValueOdds = lossValueOdds;
    }

    /**
     * Gives the column name for each property, in the same order as allFields.
     */
    public static  class fields{

        public static  String productionId = "PRODUCTION_ID";
        public static  String planId = "PLAN_ID";
        public static  String lossValue = "LOSS_VALUE";
        public static  String accuracyValue = "ACCURACY_VALUE";
        public static  String createTime = "CREATE_TIME";
        public static  String deleteTime = "DELETE_TIME";
        public static  String createPerson = "CREATE_PERSON";
        public static  String lossValueOdds = "LOSS_VALUE_ODDS";

    }
}
