/*
 * Represents one row of t_sys_production_cage_enter as a serializable bean and builds SQL strings
 * for it keyed by the numeric column ENTER_CAGE_ID. Unlike the text-keyed tables, the templates
 * put the key into the SQL without quotes. Each helper turns the Integer key into a String, fills
 * a template with MessageFormat and returns the text. allFields and the nested fields class name
 * the seven columns that match the bean's properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 *备拣柜入笼表
 */
public class t_sys_production_cage_enter implements  Serializable {
    /**
     * 字段集合
     */
    public static  String allFields = "ENTER_CAGE_ID,ENTER_CAGE_VALUE,MACHINE_ID,MACHINE_NAME,CREATE_TIME,DELETE_TIME,WAITING_INSTALL_ID";
    /**
     * 主键
     */
    public static  String primaryKey = "ENTER_CAGE_ID";
    /**
     * 表名
     */
    public static  String tableName = "t_sys_production_cage_enter";

    /**
     * These templates have no quote pairs around {0}, so the key is written as a bare number: id 5
     * gives "where ENTER_CAGE_ID=5".
     */
    private static String sqlExists = "select 1 from t_sys_production_cage_enter where ENTER_CAGE_ID={0}";
    private static String sql = "select * from t_sys_production_cage_enter where ENTER_CAGE_ID={0}";
    private static String updateSql = "update t_sys_production_cage_enter set {1} where ENTER_CAGE_ID={0}";
    private static String deleteSql = "delete from t_sys_production_cage_enter where ENTER_CAGE_ID={0}";
    private static String instertSql = "insert into t_sys_production_cage_enter ({0}) values({1});";

    /**
     * Converting the Integer to a String before formatting stops MessageFormat from applying
     * locale number formatting, which could turn 12345 into "12,345". A null id becomes the bare
     * word null, giving "ENTER_CAGE_ID=null".
     */
    public static String queryByIdentity(Integer ENTER_CAGE_ID){
        return MessageFormat.format(sql, String.valueOf(ENTER_CAGE_ID));
    }

    public static String existsByIdentity(Integer ENTER_CAGE_ID){
        return MessageFormat.format(sqlExists, String.valueOf(ENTER_CAGE_ID));
    }

    public static String deleteByIdentity(Integer ENTER_CAGE_ID){
        return MessageFormat.format(deleteSql, String.valueOf(ENTER_CAGE_ID));
    }

    /**
     * updateParam follows "set" as given, so it must be a ready assignment list such as
     * ENTER_CAGE_VALUE='10'.
     */
    public static String updateByIdentity(Integer ENTER_CAGE_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(ENTER_CAGE_ID),updateParam);
    }

    /**
     * Column and value lists are inserted as given and must line up in count and order.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds,values);
    }


    /**
    *备拣柜入笼量ID 
    */ 
    private Integer enterCageId;

    /**
     * Integer properties such as enterCageId and machineId start as null, while String properties
     * start as "".
     */
    public Integer getEnterCageId (){
        return enterCageId;
    }
    public void setEnterCageId (Integer enterCageId ){
         this.enterCageId = enterCageId;
    }


    /**
    *备拣柜入笼量 
    */ 
    private String enterCageValue = "";


    /**
     * The entered quantity is held as a String, not a number.
     */
    public String getEnterCageValue (){
        return enterCageValue;
    }

    public void setEnterCageValue (String enterCageValue ){
         this.enterCageValue = enterCageValue;
    }


    /**
    *操作人机器ID 
    */ 
    private Integer machineId;


    public Integer getMachineId (){
        return machineId;
    }

    public void setMachineId (Integer machineId ){
         this.machineId = machineId;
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
    *等装柜安装ID 
    */ 
    private String waitingInstallId = "";


    public String getWaitingInstallId (){
        return waitingInstallId;
    }

    public void setWaitingInstallId (String waitingInstallId ){
         this.waitingInstallId = waitingInstallId;
    }

    /**
     * Gives the column name for each of the seven properties, in allFields order.
     */
    public static  class fields{

        public static  String enterCageId = "ENTER_CAGE_ID";
        public static  String enterCageValue = "ENTER_CAGE_VALUE";
        public static  String machineId = "MACHINE_ID";
        public static  String machineName = "MACHINE_NAME";
        public static  String createTime = "CREATE_TIME";
        public static  String deleteTime = "DELETE_TIME";
        public static  String waitingInstallId = "WAITING_INSTALL_ID";

    }
}
