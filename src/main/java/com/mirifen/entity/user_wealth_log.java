/*
 * Maps rows of the user_wealth_log table to a bean and builds SQL text for it, keyed on the
 * integer id. The fifteen column names in allFields line up with the nested fields map and with
 * the bean properties. The static builders format MessageFormat patterns and return SQL strings
 * without running them. Text columns default to empty strings, while numbers and create_time
 * default to null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class user_wealth_log implements Serializable {
    
    /**
     * When this list is passed as insertByIdentity's column list, the values must follow the same
     * order of fifteen columns.
     */
    public static String allFields = "id,type,sub_type,msg,userId,pay_money,wealth,gift_id,gift_title,order_id,note,friend_uid,friend_order_id,create_time,state";
    
    public static String primaryKey = "id";
    
    public static String tableName = "user_wealth_log";
    
    public static class fields{
        public static String id="id";
        public static String type="type";
        public static String subType="sub_type";
        public static String msg="msg";
        /**
         * Property userid maps to the camel-case column userId while the rest use snake_case, e.g.
         * friendOrderId to friend_order_id.
         */
        public static String userid="userId";
        public static String payMoney="pay_money";
        public static String wealth="wealth";
        public static String giftId="gift_id";
        public static String giftTitle="gift_title";
        public static String orderId="order_id";
        public static String note="note";
        public static String friendUid="friend_uid";
        public static String friendOrderId="friend_order_id";
        public static String createTime="create_time";
        public static String state="state";
    }
    
    /**
     * An id of 1234 is passed as the text 1234; handing MessageFormat the Integer itself would
     * print 1,234 in an English locale.
     */
    private static String sqlExists="select 1 from user_wealth_log where id={0}";public static String queryByIdentity(Integer id){
        return MessageFormat.format(sql,String.valueOf(id));
    }
    private static String sql="select * from user_wealth_log where id={0}";
        public static String existsByIdentity(Integer id){
        return MessageFormat.format(sqlExists,String.valueOf(id));
    }

    
    /**
     * The delete removes the rows whose id equals the given value; with a null id the text becomes
     * id=null, which matches no row.
     */
    private static String updateSql="update user_wealth_log set {1} where id={0}";public static String deleteByIdentity(Integer id){
        return MessageFormat.format(deleteSql,String.valueOf(id));
    }
    private static String deleteSql="delete from user_wealth_log where id={0}";
        /**
         * The id fills {0} and updateParam fills {1}, so updateByIdentity(7, "state=2") yields
         * update user_wealth_log set state=2 where id=7.
         */
        public static String updateByIdentity(Integer id,String updateParam){
        return MessageFormat.format(updateSql,String.valueOf(id),updateParam);
    }

    
    /**
     * fileds and values are joined in unchanged; values must already be SQL literals with text in
     * quotes, e.g. fileds msg,state and values 'ok',1.
     */
    private static String instertSql="insert into user_wealth_log ({0}) values({1});";public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
    
    private Integer id;
    private Integer type;
    private Integer subType;
    /**
     * Text columns start as an empty string rather than null, so an unset msg reads as empty.
     */
    private String msg="";
    private String userid="";
    private Integer payMoney;
    private Integer wealth;
    private Integer giftId;
    private String giftTitle="";
    private String orderId="";
    private String note="";
    private String friendUid="";
    private String friendOrderId="";
    /**
     * create_time is held as java.sql.Timestamp, the JDBC type for a date and time.
     */
    private java.sql.Timestamp createTime;
    private Integer state;
    
    public Integer getId(){
        return this.id;
    }
    public void setId(Integer id){
        this.id=id;
    }
    public Integer getType(){
        return this.type;
    }
    public void setType(Integer type){
        this.type=type;
    }
    public Integer getSubType(){
        return this.subType;
    }
    public void setSubType(Integer subType){
        this.subType=subType;
    }
    public String getMsg(){
        return this.msg;
    }
    public void setMsg(String msg){
        this.msg=msg;
    }
    public String getUserid(){
        return this.userid;
    }
    public void setUserid(String userid){
        this.userid=userid;
    }
    public Integer getPayMoney(){
        return this.payMoney;
    }
    public void setPayMoney(Integer payMoney){
        this.payMoney=payMoney;
    }
    public Integer getWealth(){
        return this.wealth;
    }
    public void setWealth(Integer wealth){
        this.wealth=wealth;
    }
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
    public String getOrderId(){
        return this.orderId;
    }
    public void setOrderId(String orderId){
        this.orderId=orderId;
    }
    public String getNote(){
        return this.note;
    }
    public void setNote(String note){
        this.note=note;
    }
    public String getFriendUid(){
        return this.friendUid;
    }
    public void setFriendUid(String friendUid){
        this.friendUid=friendUid;
    }
    public String getFriendOrderId(){
        return this.friendOrderId;
    }
    public void setFriendOrderId(String friendOrderId){
        this.friendOrderId=friendOrderId;
    }
    public java.sql.Timestamp getCreateTime(){
        return this.createTime;
    }
    public void setCreateTime(java.sql.Timestamp createTime){
        this.createTime=createTime;
    }
    public Integer getState(){
        return this.state;
    }
    public void setState(Integer state){
        this.state=state;
    }
}
