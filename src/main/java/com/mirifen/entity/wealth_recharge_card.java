/*
 * Maps rows of the wealth_recharge_card table to a bean and builds SQL text keyed on the
 * BigInteger cid. Builders format the key as plain digits inside MessageFormat patterns and return
 * the statement as a string. Insert and update fragments come from the caller unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class wealth_recharge_card implements Serializable {
    
    /**
     * Eight columns, from cid to used_time, in the same order as the nested fields map and the
     * bean properties.
     */
    public static String allFields = "cid,no,card_type,cash,state,create_time,used_id,used_time";
    
    public static String primaryKey = "cid";
    
    public static String tableName = "wealth_recharge_card";
    
    public static class fields{
        public static String cid="cid";
        public static String no="no";
        public static String cardType="card_type";
        public static String cash="cash";
        public static String state="state";
        public static String createTime="create_time";
        public static String usedId="used_id";
        public static String usedTime="used_time";
    }
    
    /**
     * cid 1234567 becomes 1234567 in the SQL; without String.valueOf, MessageFormat would print
     * 1,234,567 in an English locale.
     */
    private static String sqlExists="select 1 from wealth_recharge_card where cid={0}";public static String queryByIdentity(java.math.BigInteger cid){
        return MessageFormat.format(sql,String.valueOf(cid));
    }
    private static String sql="select * from wealth_recharge_card where cid={0}";
        public static String existsByIdentity(java.math.BigInteger cid){
        return MessageFormat.format(sqlExists,String.valueOf(cid));
    }

    
    private static String updateSql="update wealth_recharge_card set {1} where cid={0}";public static String deleteByIdentity(java.math.BigInteger cid){
        return MessageFormat.format(deleteSql,String.valueOf(cid));
    }
    private static String deleteSql="delete from wealth_recharge_card where cid={0}";
        /**
         * updateParam such as state=1,used_id='u1' fills {1} verbatim; string values inside it
         * need their own quotes.
         */
        public static String updateByIdentity(java.math.BigInteger cid,String updateParam){
        return MessageFormat.format(updateSql,String.valueOf(cid),updateParam);
    }

    
    /**
     * Values are pasted in unchanged, so text columns like no and card_type must come already
     * quoted.
     */
    private static String instertSql="insert into wealth_recharge_card ({0}) values({1});";public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
    
    private java.math.BigInteger cid;
    private String no="";
    private String cardType="";
    private Integer cash;
    private Integer state;
    /**
     * create_time is a BigInteger number here, unlike used_time, which is a Timestamp, so the two
     * are read and written differently.
     */
    private java.math.BigInteger createTime;
    /**
     * used_id starts as an empty string and used_time as null until set.
     */
    private String usedId="";
    private java.sql.Timestamp usedTime;
    
    public java.math.BigInteger getCid(){
        return this.cid;
    }
    public void setCid(java.math.BigInteger cid){
        this.cid=cid;
    }
    public String getNo(){
        return this.no;
    }
    public void setNo(String no){
        this.no=no;
    }
    public String getCardType(){
        return this.cardType;
    }
    public void setCardType(String cardType){
        this.cardType=cardType;
    }
    public Integer getCash(){
        return this.cash;
    }
    public void setCash(Integer cash){
        this.cash=cash;
    }
    public Integer getState(){
        return this.state;
    }
    public void setState(Integer state){
        this.state=state;
    }
    public java.math.BigInteger getCreateTime(){
        return this.createTime;
    }
    public void setCreateTime(java.math.BigInteger createTime){
        this.createTime=createTime;
    }
    public String getUsedId(){
        return this.usedId;
    }
    public void setUsedId(String usedId){
        this.usedId=usedId;
    }
    public java.sql.Timestamp getUsedTime(){
        return this.usedTime;
    }
    public void setUsedTime(java.sql.Timestamp usedTime){
        this.usedTime=usedTime;
    }
}
