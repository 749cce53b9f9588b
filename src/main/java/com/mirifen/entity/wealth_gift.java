/*
 * Maps rows of the wealth_gift table to a bean and builds SQL text keyed on the integer gift_id.
 * Each builder fills a MessageFormat pattern and returns the string; none of them runs SQL.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class wealth_gift implements Serializable {
    
    public static String allFields = "gift_id,gift_title,gift_img,pay_cash,give_cash,state,create_time";
    
    public static String primaryKey = "gift_id";
    
    public static String tableName = "wealth_gift";
    
    /**
     * Maps properties to columns, e.g. payCash to pay_cash and giftImg to gift_img.
     */
    public static class fields{
        public static String giftId="gift_id";
        public static String giftTitle="gift_title";
        public static String giftImg="gift_img";
        public static String payCash="pay_cash";
        public static String giveCash="give_cash";
        public static String state="state";
        public static String createTime="create_time";
    }
    
    /**
     * The parameter keeps the column's name gift_id; the value is turned into plain digits first
     * so MessageFormat adds no grouping, and gift 5000 stays 5000 rather than 5,000.
     */
    private static String sqlExists="select 1 from wealth_gift where gift_id={0}";public static String queryByIdentity(Integer gift_id){
        return MessageFormat.format(sql,String.valueOf(gift_id));
    }
    private static String sql="select * from wealth_gift where gift_id={0}";
        public static String existsByIdentity(Integer gift_id){
        return MessageFormat.format(sqlExists,String.valueOf(gift_id));
    }

    
    /**
     * deleteByIdentity(3) yields delete from wealth_gift where gift_id=3.
     */
    private static String updateSql="update wealth_gift set {1} where gift_id={0}";public static String deleteByIdentity(Integer gift_id){
        return MessageFormat.format(deleteSql,String.valueOf(gift_id));
    }
    private static String deleteSql="delete from wealth_gift where gift_id={0}";
        /**
         * updateParam becomes the whole SET list, e.g. state=0 gives update wealth_gift set
         * state=0 where gift_id=3.
         */
        public static String updateByIdentity(Integer gift_id,String updateParam){
        return MessageFormat.format(updateSql,String.valueOf(gift_id),updateParam);
    }

    
    /**
     * Values are pasted in as is, so strings such as gift_title must arrive already quoted.
     */
    private static String instertSql="insert into wealth_gift ({0}) values({1});";public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
    
    private Integer giftId;
    private String giftTitle="";
    private String giftImg="";
    /**
     * pay_cash is a Float while give_cash is an Integer, so the two amounts need a conversion
     * before they are compared or added.
     */
    private Float payCash;
    private Integer giveCash;
    private Integer state;
    private java.sql.Timestamp createTime;
    
    public Integer getGiftId(){
        return this.giftId;
    }
    public void setGiftId(Integer giftId){
        this.giftId=giftId;
    }
    public String getGiftTitle(){
        return this.giftTitle;
    }
    public void setGiftTitle(String giftTitle){
        this.giftTitle=giftTitle;
    }
    public String getGiftImg(){
        return this.giftImg;
    }
    public void setGiftImg(String giftImg){
        this.giftImg=giftImg;
    }
    public Float getPayCash(){
        return this.payCash;
    }
    public void setPayCash(Float payCash){
        this.payCash=payCash;
    }
    public Integer getGiveCash(){
        return this.giveCash;
    }
    public void setGiveCash(Integer giveCash){
        this.giveCash=giveCash;
    }
    public Integer getState(){
        return this.state;
    }
    public void setState(Integer state){
        this.state=state;
    }
    public java.sql.Timestamp getCreateTime(){
        return this.createTime;
    }
    public void setCreateTime(java.sql.Timestamp createTime){
        this.createTime=createTime;
    }
}
