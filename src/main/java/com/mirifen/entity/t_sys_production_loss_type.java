/*
 * Represents one row of t_sys_production_loss_type as a serializable bean and builds SQL strings
 * keyed by the text column LOSS_TYPE_ID. The static helpers run the key, and for updates an
 * assignment list, through MessageFormat and return the text without executing it. allFields and
 * the nested fields class name the six columns matching the properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 *损耗类型表
 */
public class t_sys_production_loss_type implements  Serializable {
    /**
     * 字段集合
     */
    public static  String allFields = "LOSS_TYPE_ID,LOSS_TYPE_NAME,DELETE_TIME,CREATE_TIME,CREATE_PERSON,STATUS";
    /**
     * 主键
     */
    public static  String primaryKey = "LOSS_TYPE_ID";
    /**
     * 表名
     */
    public static  String tableName = "t_sys_production_loss_type";

    /**
     * Doubled single quotes print as one quote, so id L1 gives "where LOSS_TYPE_ID='L1'". A null
     * id turns into 'null' through String.valueOf.
     */
    private static String sqlExists = "select 1 from t_sys_production_loss_type where LOSS_TYPE_ID=''{0}''";
    private static String sql = "select * from t_sys_production_loss_type where LOSS_TYPE_ID=''{0}''";
    private static String updateSql = "update t_sys_production_loss_type set {1} where LOSS_TYPE_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_production_loss_type where LOSS_TYPE_ID=''{0}''";
    private static String instertSql = "insert into t_sys_production_loss_type ({0}) values({1});";

    public static String queryByIdentity(String LOSS_TYPE_ID){
        return MessageFormat.format(sql, String.valueOf(LOSS_TYPE_ID));
    }

    public static String existsByIdentity(String LOSS_TYPE_ID){
        return MessageFormat.format(sqlExists, String.valueOf(LOSS_TYPE_ID));
    }

    public static String deleteByIdentity(String LOSS_TYPE_ID){
        return MessageFormat.format(deleteSql, String.valueOf(LOSS_TYPE_ID));
    }

    /**
     * updateParam follows "set" as given, for example STATUS=1, and the key fills the where
     * clause.
     */
    public static String updateByIdentity(String LOSS_TYPE_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(LOSS_TYPE_ID),updateParam);
    }

    /**
     * The column and values lists are inserted as given and must match in count and order. The
     * statement ends with a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds,values);
    }


    /**
    *id 
    */ 
    private String lossTypeId = "";

    public String getLossTypeId (){
        return lossTypeId;
    }
    public void setLossTypeId (String lossTypeId ){
         this.lossTypeId = lossTypeId;
    }


    /**
    *损耗类型名称 
    */ 
    private String lossTypeName = "";


    /**
     * String properties start as "", while the Timestamp and Integer properties start as null.
     */
    public String getLossTypeName (){
        return lossTypeName;
    }

    public void setLossTypeName (String lossTypeName ){
         this.lossTypeName = lossTypeName;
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
    *创建人 
    */ 
    private String createPerson = "";


    public String getCreatePerson (){
        return createPerson;
    }

    public void setCreatePerson (String createPerson ){
         this.createPerson = createPerson;
    }


    /**
    *状态 0 可用 1.禁用 
    */ 
    private Integer status;


    /**
     * status is an Integer, so it is null until set, and unboxing it into an int while null throws
     * a NullPointerException.
     */
    public Integer getStatus (){
        return status;
    }

    public void setStatus (Integer status ){
         this.status = status;
    }

    /**
     * Gives each property's column name, in the same order as allFields.
     */
    public static  class fields{

        public static  String lossTypeId = "LOSS_TYPE_ID";
        public static  String lossTypeName = "LOSS_TYPE_NAME";
        public static  String deleteTime = "DELETE_TIME";
        public static  String createTime = "CREATE_TIME";
        public static  String createPerson = "CREATE_PERSON";
        public static  String status = "STATUS";

    }
}
