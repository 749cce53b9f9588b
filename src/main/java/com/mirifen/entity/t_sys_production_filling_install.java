/*
 * Represents one row of t_sys_production_filling_install as a serializable bean and builds SQL
 * strings keyed by the text column FILLING_INSTALL_ID. Static helpers fill private templates
 * through MessageFormat and return the text without running it. The detail table's
 * FILLING_INSTALL_ID column holds this key. allFields and the nested fields class name the twelve
 * columns backing the bean's properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 *灌装铺纸主表
 */
public class t_sys_production_filling_install implements  Serializable {
    /**
     * 字段集合
     */
    public static  String allFields = "FILLING_INSTALL_ID,WL_ID,GYS_ID,WL_NAME,CREATE_TIME,CREATE_PERSON,GYS_NAME,DELETE_TIME,FILLING_INSTALL_DATE,PRODUCT_ID,PRODUCT_NAME,WL_DATE";
    /**
     * 主键
     */
    public static  String primaryKey = "FILLING_INSTALL_ID";
    /**
     * 表名
     */
    public static  String tableName = "t_sys_production_filling_install";

    /**
     * Doubled single quotes print as one quote in MessageFormat, so id F1 gives "where
     * FILLING_INSTALL_ID='F1'". A null id becomes 'null' through String.valueOf.
     */
    private static String sqlExists = "select 1 from t_sys_production_filling_install where FILLING_INSTALL_ID=''{0}''";
    private static String sql = "select * from t_sys_production_filling_install where FILLING_INSTALL_ID=''{0}''";
    private static String updateSql = "update t_sys_production_filling_install set {1} where FILLING_INSTALL_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_production_filling_install where FILLING_INSTALL_ID=''{0}''";
    private static String instertSql = "insert into t_sys_production_filling_install ({0}) values({1});";

    public static String queryByIdentity(String FILLING_INSTALL_ID){
        return MessageFormat.format(sql, String.valueOf(FILLING_INSTALL_ID));
    }

    public static String existsByIdentity(String FILLING_INSTALL_ID){
        return MessageFormat.format(sqlExists, String.valueOf(FILLING_INSTALL_ID));
    }

    public static String deleteByIdentity(String FILLING_INSTALL_ID){
        return MessageFormat.format(deleteSql, String.valueOf(FILLING_INSTALL_ID));
    }

    /**
     * The key fills {0} in the where clause and updateParam fills {1} after "set". updateParam
     * must be a complete assignment list such as WL_NAME='x',GYS_NAME='y'.
     */
    public static String updateByIdentity(String FILLING_INSTALL_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(FILLING_INSTALL_ID),updateParam);
    }

    /**
     * The column list and the values list are inserted as given and must match one for one. The
     * result ends with a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds,values);
    }


    /**
    *灌装铺纸主表ID 
    */ 
    private String fillingInstallId = "";

    public String getFillingInstallId (){
        return fillingInstallId;
    }
    public void setFillingInstallId (String fillingInstallId ){
         this.fillingInstallId = fillingInstallId;
    }


    /**
    *物流ID 
    */ 
    private String wlId = "";

    public String getWlId (){
        return wlId;
    }
    public void setWlId (String wlId ){
         this.wlId = wlId;
    }


    /**
    *供应商ID 
    */ 
    private String gysId = "";

    public String getGysId (){
        return gysId;
    }
    public void setGysId (String gysId ){
         this.gysId = gysId;
    }


    /**
    *物流名称 
    */ 
    private String wlName = "";


    /**
     * These createTime accessors come before the field they use, which Java permits. They still
     * map to the CREATE_TIME column in allFields.
     */
    public java.sql.Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.sql.Timestamp createTime) {
        this.createTime = createTime;
    }

    /**
     * Unlike the String properties, createTime has no initializer and is null until set.
     */
    private java.sql.Timestamp createTime;

    public String getWlName (){
        return wlName;
    }

    public void setWlName (String wlName ){
         this.wlName = wlName;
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
    *供应商名称 
    */ 
    private String gysName = "";


    public String getGysName (){
        return gysName;
    }

    public void setGysName (String gysName ){
         this.gysName = gysName;
    }


    /**
    *删除时间 
    */ 
    private java.sql.Timestamp deleteTime;


    public java.sql.Timestamp getDeleteTime (){
        return deleteTime;
    }

    public void setDeleteTime (java.sql.Timestamp deleteTime ){
         this.deleteTime = deleteTime;
    }


    /**
    *灌装铺纸日期 
    */ 
    private java.util.Date fillingInstallDate;


    /**
     * fillingInstallDate and wlDate are java.util.Date, while the create and delete times are
     * java.sql.Timestamp, so the two kinds are read and set with different types.
     */
    public java.util.Date getFillingInstallDate (){
        return fillingInstallDate;
    }

    public void setFillingInstallDate (java.util.Date fillingInstallDate ){
         this.fillingInstallDate = fillingInstallDate;
    }


    /**
    *商品ID 
    */ 
    private String productId = "";


    public String getProductId (){
        return productId;
    }

    public void setProductId (String productId ){
         this.productId = productId;
    }


    /**
    *商品名称 
    */ 
    private String productName = "";


    public String getProductName (){
        return productName;
    }

    public void setProductName (String productName ){
         this.productName = productName;
    }


    /**
    *物流记录日期 
    */ 
    private java.util.Date wlDate;


    public java.util.Date getWlDate (){
        return wlDate;
    }

    public void setWlDate (java.util.Date wlDate ){
         this.wlDate = wlDate;
    }

    /**
     * Gives each property's column name, in the same order as allFields.
     */
    public static  class fields{

        public static  String fillingInstallId = "FILLING_INSTALL_ID";
        public static  String wlId = "WL_ID";
        public static  String gysId = "GYS_ID";
        public static  String wlName = "WL_NAME";
        public static  String createTime = "CREATE_TIME";
        public static  String createPerson = "CREATE_PERSON";
        public static  String gysName = "GYS_NAME";
        public static  String deleteTime = "DELETE_TIME";
        public static  String fillingInstallDate = "FILLING_INSTALL_DATE";
        public static  String productId = "PRODUCT_ID";
        public static  String productName = "PRODUCT_NAME";
        public static  String wlDate = "WL_DATE";

    }
}
