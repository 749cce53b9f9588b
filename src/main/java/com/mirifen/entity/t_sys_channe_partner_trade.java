/*
 * Represents one row of t_sys_channe_partner_trade and builds SQL text keyed by TRADE_ID, which
 * here is an Integer rather than a BigInteger. The id goes in unquoted after String.valueOf, and
 * update and insert fragments come from the caller unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

@SuppressWarnings("all")
public class t_sys_channe_partner_trade implements Serializable{
    public static String allFields = "TRADE_ID,TRADE_NAME,DELETE_TIME";
    public static String primaryKey = "TRADE_ID";
    public static String tableName = "t_sys_channe_partner_trade";
    private static String sqlExists = "select 1 from t_sys_channe_partner_trade where TRADE_ID={0}";
    private static String sql = "select * from t_sys_channe_partner_trade where TRADE_ID={0}";
    private static String updateSql = "update t_sys_channe_partner_trade set {1} where TRADE_ID={0}";
    private static String deleteSql = "delete from t_sys_channe_partner_trade where TRADE_ID={0}";
    private static String instertSql = "insert into t_sys_channe_partner_trade ({0}) values({1});";

    /**
     * String.valueOf stops MessageFormat from formatting the Integer with grouping, so 1500 stays
     * 1500; a null id gives "where TRADE_ID=null".
     */
    public static String queryByIdentity(Integer TRADE_ID){
        return MessageFormat.format(sql, String.valueOf(TRADE_ID));
    }
    public static String existsByIdentity(Integer TRADE_ID){
        return MessageFormat.format(sqlExists, String.valueOf(TRADE_ID));
    }
    public static String deleteByIdentity(Integer TRADE_ID){
        return MessageFormat.format(deleteSql, String.valueOf(TRADE_ID));
    }
    /**
     * updateParam becomes the set clause as written, for example "TRADE_NAME='x'" with id 2 gives
     * "update t_sys_channe_partner_trade set TRADE_NAME='x' where TRADE_ID=2".
     */
    public static String updateByIdentity(Integer TRADE_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(TRADE_ID),updateParam);
    }
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds, values);
    }
    private Integer tradeId;
    public Integer getTradeId() {
        return tradeId;
    }

    public void setTradeId(Integer tradeId) {
        this.tradeId = tradeId;
    }
    /**
     * tradeName starts as an empty string and deleteTime as null until their setters run.
     */
    private String tradeName = "";
    private Timestamp deleteTime;
    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }
    public Timestamp getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }




    /**
     * Names for the three columns, matching allFields in order.
     */
    public static class fields {
        public static String tradeId = "TRADE_ID";
        public static String tradeName = "TRADE_NAME";
        public static String deleteTime = "DELETE_TIME";

    }
}
