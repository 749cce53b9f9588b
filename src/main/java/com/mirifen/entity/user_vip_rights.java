/*
 * Maps rows of the user_vip_rights table to a bean of five Integer columns and builds SQL text for
 * that table. The static methods fill MessageFormat patterns keyed on tid and only return strings;
 * running them is left to the caller.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class user_vip_rights implements Serializable {
    
    public static String allFields = "tid,type,base_value,to_value,state";
    
    public static String primaryKey = "tid";
    
    public static String tableName = "user_vip_rights";
    
    /**
     * Maps each Java property name to its column name, e.g. baseValue to base_value.
     */
    public static class fields{
        public static String tid="tid";
        public static String type="type";
        public static String baseValue="base_value";
        public static String toValue="to_value";
        public static String state="state";
    }
    
    /**
     * String.valueOf keeps MessageFormat from applying locale number grouping, which would turn
     * 12345 into 12,345 inside the SQL; a null tid yields tid=null, which matches no row.
     */
    private static String sqlExists="select 1 from user_vip_rights where tid={0}";public static String queryByIdentity(Integer tid){
        return MessageFormat.format(sql,String.valueOf(tid));
    }
    /**
     * Static initialisers run when the class loads, so sql being declared below queryByIdentity
     * already holds its text at the first call.
     */
    private static String sql="select * from user_vip_rights where tid={0}";
        public static String existsByIdentity(Integer tid){
        return MessageFormat.format(sqlExists,String.valueOf(tid));
    }

    
    private static String updateSql="update user_vip_rights set {1} where tid={0}";public static String deleteByIdentity(Integer tid){
        return MessageFormat.format(deleteSql,String.valueOf(tid));
    }
    private static String deleteSql="delete from user_vip_rights where tid={0}";
        /**
         * updateParam is pasted after set unchanged, so it must be a complete assignment list such
         * as state=1,type=2.
         */
        public static String updateByIdentity(Integer tid,String updateParam){
        return MessageFormat.format(updateSql,String.valueOf(tid),updateParam);
    }

    
    /**
     * Both arguments go in unchanged: a column list like tid,state and the matching SQL literals
     * in the same order.
     */
    private static String instertSql="insert into user_vip_rights ({0}) values({1});";public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
    
    private Integer tid;
    private Integer type;
    private Integer baseValue;
    private Integer toValue;
    private Integer state;
    
    public Integer getTid(){
        return this.tid;
    }
    public void setTid(Integer tid){
        this.tid=tid;
    }
    public Integer getType(){
        return this.type;
    }
    public void setType(Integer type){
        this.type=type;
    }
    public Integer getBaseValue(){
        return this.baseValue;
    }
    public void setBaseValue(Integer baseValue){
        this.baseValue=baseValue;
    }
    public Integer getToValue(){
        return this.toValue;
    }
    public void setToValue(Integer toValue){
        this.toValue=toValue;
    }
    public Integer getState(){
        return this.state;
    }
    public void setState(Integer state){
        this.state=state;
    }
}
