/*
 * Maps rows of the wealth_order_weixin table to a bean of eighteen columns and builds SQL text
 * keyed on a BigInteger tid. The static builders turn tid into its decimal text and fill
 * MessageFormat patterns; the SQL is returned for a caller to run. Apart from tid, status,
 * order_status, create_time and money, every column is held as a String that starts empty.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class wealth_order_weixin implements Serializable {
    
    /**
     * Both status and order_status appear among the eighteen columns, kept as separate Integer
     * properties.
     */
    public static String allFields = "tid,user_id,status,create_time,gift_id,order_status,out_trade_no,time_end,money,nonce_str,sign,prepay_id,code_url,trade_type,host_ip,bank_type,transaction_id,appenv";
    
    public static String primaryKey = "tid";
    
    public static String tableName = "wealth_order_weixin";
    
    public static class fields{
        public static String tid="tid";
        /**
         * Columns here are snake_case with camelCase properties, e.g. out_trade_no maps to
         * outTradeNo.
         */
        public static String userId="user_id";
        public static String status="status";
        public static String createTime="create_time";
        public static String giftId="gift_id";
        public static String orderStatus="order_status";
        public static String outTradeNo="out_trade_no";
        public static String timeEnd="time_end";
        public static String money="money";
        public static String nonceStr="nonce_str";
        public static String sign="sign";
        public static String prepayId="prepay_id";
        public static String codeUrl="code_url";
        public static String tradeType="trade_type";
        public static String hostIp="host_ip";
        public static String bankType="bank_type";
        public static String transactionId="transaction_id";
        public static String appenv="appenv";
    }
    
    /**
     * String.valueOf gives the BigInteger's plain decimal digits, whereas MessageFormat formatting
     * the number would insert grouping such as 1,000,000. The value goes in unquoted, so the
     * column is compared as a number.
     */
    private static String sqlExists="select 1 from wealth_order_weixin where tid={0}";public static String queryByIdentity(java.math.BigInteger tid){
        return MessageFormat.format(sql,String.valueOf(tid));
    }
    private static String sql="select * from wealth_order_weixin where tid={0}";
        /**
         * Returns select 1 text, so a caller checks for any matching row rather than reading
         * columns.
         */
        public static String existsByIdentity(java.math.BigInteger tid){
        return MessageFormat.format(sqlExists,String.valueOf(tid));
    }

    
    /**
     * With a null tid each builder writes tid=null, which matches no row.
     */
    private static String updateSql="update wealth_order_weixin set {1} where tid={0}";public static String deleteByIdentity(java.math.BigInteger tid){
        return MessageFormat.format(deleteSql,String.valueOf(tid));
    }
    private static String deleteSql="delete from wealth_order_weixin where tid={0}";
        /**
         * updateByIdentity(42, "order_status=1") yields update wealth_order_weixin set
         * order_status=1 where tid=42; the fragment itself is not escaped.
         */
        public static String updateByIdentity(java.math.BigInteger tid,String updateParam){
        return MessageFormat.format(updateSql,String.valueOf(tid),updateParam);
    }

    
    /**
     * Insert text has no key handling: tid is included only if the caller names it in fileds, with
     * values in the same order.
     */
    private static String instertSql="insert into wealth_order_weixin ({0}) values({1});";public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
    
    /**
     * tid is a BigInteger, so keys beyond the long range still fit.
     */
    private java.math.BigInteger tid;
    private String userId="";
    private Integer status;
    private java.sql.Timestamp createTime;
    /**
     * gift_id is a String here, while wealth_gift holds its gift_id as an Integer.
     */
    private String giftId="";
    private Integer orderStatus;
    private String outTradeNo="";
    /**
     * time_end is text, not a Timestamp like create_time, so any date parsing happens outside this
     * bean.
     */
    private String timeEnd="";
    /**
     * money is a Float, so amounts carry binary floating-point rounding, e.g. 0.1 is not stored
     * exactly.
     */
    private Float money;
    private String nonceStr="";
    private String sign="";
    private String prepayId="";
    private String codeUrl="";
    private String tradeType="";
    private String hostIp="";
    private String bankType="";
    private String transactionId="";
    private String appenv="";
    
    public java.math.BigInteger getTid(){
        return this.tid;
    }
    public void setTid(java.math.BigInteger tid){
        this.tid=tid;
    }
    public String getUserId(){
        return this.userId;
    }
    public void setUserId(String userId){
        this.userId=userId;
    }
    public Integer getStatus(){
        return this.status;
    }
    public void setStatus(Integer status){
        this.status=status;
    }
    public java.sql.Timestamp getCreateTime(){
        return this.createTime;
    }
    public void setCreateTime(java.sql.Timestamp createTime){
        this.createTime=createTime;
    }
    public String getGiftId(){
        return this.giftId;
    }
    public void setGiftId(String giftId){
        this.giftId=giftId;
    }
    public Integer getOrderStatus(){
        return this.orderStatus;
    }
    public void setOrderStatus(Integer orderStatus){
        this.orderStatus=orderStatus;
    }
    public String getOutTradeNo(){
        return this.outTradeNo;
    }
    public void setOutTradeNo(String outTradeNo){
        this.outTradeNo=outTradeNo;
    }
    public String getTimeEnd(){
        return this.timeEnd;
    }
    public void setTimeEnd(String timeEnd){
        this.timeEnd=timeEnd;
    }
    public Float getMoney(){
        return this.money;
    }
    public void setMoney(Float money){
        this.money=money;
    }
    public String getNonceStr(){
        return this.nonceStr;
    }
    public void setNonceStr(String nonceStr){
        this.nonceStr=nonceStr;
    }
    public String getSign(){
        return this.sign;
    }
    public void setSign(String sign){
        this.sign=sign;
    }
    public String getPrepayId(){
        return this.prepayId;
    }
    public void setPrepayId(String prepayId){
        this.prepayId=prepayId;
    }
    public String getCodeUrl(){
        return this.codeUrl;
    }
    public void setCodeUrl(String codeUrl){
        this.codeUrl=codeUrl;
    }
    public String getTradeType(){
        return this.tradeType;
    }
    public void setTradeType(String tradeType){
        this.tradeType=tradeType;
    }
    public String getHostIp(){
        return this.hostIp;
    }
    public void setHostIp(String hostIp){
        this.hostIp=hostIp;
    }
    public String getBankType(){
        return this.bankType;
    }
    public void setBankType(String bankType){
        this.bankType=bankType;
    }
    public String getTransactionId(){
        return this.transactionId;
    }
    public void setTransactionId(String transactionId){
        this.transactionId=transactionId;
    }
    public String getAppenv(){
        return this.appenv;
    }
    public void setAppenv(String appenv){
        this.appenv=appenv;
    }
}
