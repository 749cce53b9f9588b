/*
 * Maps rows of the wealth_recharge_card_log table to a bean of six columns and builds SQL text
 * keyed on the integer tid. Each static builder fills a MessageFormat pattern and returns SQL
 * without running it.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class wealth_recharge_card_log implements Serializable {
    
    public static String allFields = "tid,type,cash,count,op_name,create_time";
    
    public static String primaryKey = "tid";
    
    public static String tableName = "wealth_recharge_card_log";
    
    public static class fields{
        public static String tid="tid";
        public static String type="type";
        public static String cash="cash";
        /**
         * Property count maps to a column also named count, so fragments built from it use that
         * name as is.
         */
        public static String count="count";
        public static String opName="op_name";
        public static String createTime="create_time";
    }
    
    /**
     * tid 2048 is passed as the text 2048, since MessageFormat would print the Integer as 2,048 in
     * an English locale.
     */
    private static String sqlExists="select 1 from wealth_recharge_card_log where tid={0}";public static String queryByIdentity(Integer tid){
        return MessageFormat.format(sql,String.valueOf(tid));
    }
    private static String sql="select * from wealth_recharge_card_log where tid={0}";
        public static String existsByIdentity(Integer tid){
        return MessageFormat.format(sqlExists,String.valueOf(tid));
    }

    
    /**
     * A null tid yields where tid=null, so the delete removes nothing.
     */
    private static String updateSql="update wealth_recharge_card_log set {1} where tid={0}";public static String deleteByIdentity(Integer tid){
        return MessageFormat.format(deleteSql,String.valueOf(tid));
    }
    private static String deleteSql="delete from wealth_recharge_card_log where tid={0}";
        /**
         * The caller's SET list goes in unchanged, e.g. count=5,cash=100 gives update
         * wealth_recharge_card_log set count=5,cash=100 where tid=9.
         */
        public static String updateByIdentity(Integer tid,String updateParam){
        return MessageFormat.format(updateSql,String.valueOf(tid),updateParam);
    }

    
    /**
     * Columns and values go in unchanged and in matching order; text such as op_name must already
     * be quoted.
     */
    private static String instertSql="insert into wealth_recharge_card_log ({0}) values({1});";public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
    
    private Integer tid;
    private Integer type;
    private Integer cash;
    private Integer count;
    private String opName="";
    /**
     * create_time is a java.util.Date here, while the other tables in this package that have a
     * create_time use java.sql.Timestamp or a BigInteger number.
     */
    private java.util.Date createTime;
    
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
    public Integer getCash(){
        return this.cash;
    }
    public void setCash(Integer cash){
        this.cash=cash;
    }
    public Integer getCount(){
        return this.count;
    }
    public void setCount(Integer count){
        this.count=count;
    }
    public String getOpName(){
        return this.opName;
    }
    public void setOpName(String opName){
        this.opName=opName;
    }
    public java.util.Date getCreateTime(){
        return this.createTime;
    }
    public void setCreateTime(java.util.Date createTime){
        this.createTime=createTime;
    }
}
