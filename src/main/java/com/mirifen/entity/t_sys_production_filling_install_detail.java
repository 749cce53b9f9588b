/*
 * Represents one row of t_sys_production_filling_install_detail as a serializable bean and builds
 * SQL strings keyed by the text column FILLING_INSTALL_DETAIL_ID. Each static helper fills a
 * private template through MessageFormat and returns the SQL text. The fillingInstallId property
 * holds the key of a t_sys_production_filling_install row, which links each detail to one main
 * record. allFields and the nested fields class name the eight columns matching the properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 *灌装铺纸详情
 */
public class t_sys_production_filling_install_detail implements  Serializable {
    /**
     * 字段集合
     */
    public static  String allFields = "FILLING_INSTALL_DETAIL_ID,FILLING_INSTALL_VALUE,FILLING_INSTALL_DATE,MACHINE_ID,CREATE_TIME,DELETE_TIME,FILLING_INSTALL_ID,MACHINE_NAME";
    /**
     * 主键
     */
    public static  String primaryKey = "FILLING_INSTALL_DETAIL_ID";
    /**
     * 表名
     */
    public static  String tableName = "t_sys_production_filling_install_detail";

    /**
     * The doubled quotes print as single quotes, so id D9 gives "where
     * FILLING_INSTALL_DETAIL_ID='D9'", and a null id gives 'null'.
     */
    private static String sqlExists = "select 1 from t_sys_production_filling_install_detail where FILLING_INSTALL_DETAIL_ID=''{0}''";
    private static String sql = "select * from t_sys_production_filling_install_detail where FILLING_INSTALL_DETAIL_ID=''{0}''";
    private static String updateSql = "update t_sys_production_filling_install_detail set {1} where FILLING_INSTALL_DETAIL_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_production_filling_install_detail where FILLING_INSTALL_DETAIL_ID=''{0}''";
    private static String instertSql = "insert into t_sys_production_filling_install_detail ({0}) values({1});";

    public static String queryByIdentity(String FILLING_INSTALL_DETAIL_ID){
        return MessageFormat.format(sql, String.valueOf(FILLING_INSTALL_DETAIL_ID));
    }

    public static String existsByIdentity(String FILLING_INSTALL_DETAIL_ID){
        return MessageFormat.format(sqlExists, String.valueOf(FILLING_INSTALL_DETAIL_ID));
    }

    public static String deleteByIdentity(String FILLING_INSTALL_DETAIL_ID){
        return MessageFormat.format(deleteSql, String.valueOf(FILLING_INSTALL_DETAIL_ID));
    }

    /**
     * updateParam is placed after "set" as given and must already be a full assignment list. The
     * key is argument 0 although it appears last.
     */
    public static String updateByIdentity(String FILLING_INSTALL_DETAIL_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(FILLING_INSTALL_DETAIL_ID),updateParam);
    }

    /**
     * Fields and values are inserted as given and must line up in count and order.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds,values);
    }


    /**
    *灌装铺纸详情ID 
    */ 
    private String fillingInstallDetailId = "";

    public String getFillingInstallDetailId (){
        return fillingInstallDetailId;
    }
    public void setFillingInstallDetailId (String fillingInstallDetailId ){
         this.fillingInstallDetailId = fillingInstallDetailId;
    }


    /**
    *灌装铺纸量 
    */ 
    private String fillingInstallValue = "";

    /**
     * The filling amount is held as a String, so arithmetic on it needs parsing by the caller.
     */
    public String getFillingInstallValue (){
        return fillingInstallValue;
    }
    public void setFillingInstallValue (String fillingInstallValue ){
         this.fillingInstallValue = fillingInstallValue;
    }





    /**
    *灌装铺纸日期 
    */ 
    private java.util.Date fillingInstallDate;


    /**
     * The filling date is a java.util.Date, while the create and delete times use
     * java.sql.Timestamp.
     */
    public java.util.Date getFillingInstallDate (){
        return fillingInstallDate;
    }

    public void setFillingInstallDate (java.util.Date fillingInstallDate ){
         this.fillingInstallDate = fillingInstallDate;
    }


    /**
    *操作人机器ID 
    */ 
    private Integer machineId;


    /**
     * machineId is an Integer and starts as null, while String properties such as machineName
     * start as "".
     */
    public Integer getMachineId (){
        return machineId;
    }

    public void setMachineId (Integer machineId ){
         this.machineId = machineId;
    }


    /**
    *创建时间 
    */ 
    private java.sql.Timestamp createTime;


    public java.sql.Timestamp getCreateTime (){
        return createTime;
    }

    public void setCreateTime (java.sql.Timestamp createTime ){
         this.createTime = createTime;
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
    *灌装铺纸主表ID 
    */ 
    private String fillingInstallId = "";

    /**
     * Holds the key of the parent t_sys_production_filling_install row, the value that the main
     * table's helpers take as their FILLING_INSTALL_ID.
     */
    public String getFillingInstallId (){
        return fillingInstallId;
    }
    public void setFillingInstallId (String fillingInstallId ){
         this.fillingInstallId = fillingInstallId;
    }


    /**
    *操作人机器名称 
    */ 
    private String machineName = "";


    public String getMachineName (){
        return machineName;
    }

    public void setMachineName (String machineName ){
         this.machineName = machineName;
    }

    /**
     * Gives each property's column name, in the same order as allFields.
     */
    public static  class fields{

        public static  String fillingInstallDetailId = "FILLING_INSTALL_DETAIL_ID";
        public static  String fillingInstallValue = "FILLING_INSTALL_VALUE";
        public static  String fillingInstallDate = "FILLING_INSTALL_DATE";
        public static  String machineId = "MACHINE_ID";
        public static  String createTime = "CREATE_TIME";
        public static  String deleteTime = "DELETE_TIME";
        public static  String fillingInstallId = "FILLING_INSTALL_ID";
        public static  String machineName = "MACHINE_NAME";

    }
}
