/*
 * Maps the wealth_recharge_card_type table. Column, key and table names sit in static strings,
 * static helpers build select, exists, update, delete and insert SQL text with MessageFormat, and
 * the instance fields hold one row. Only the key value is escaped, through quoteLiteral.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class wealth_recharge_card_type implements Serializable
{
    public static class fields
    {
        public static String type = "type";
        public static String cash = "cash";
        public static String createTime = "create_time";
        public static String state = "state";
    }
    public static String allFields="type,cash,create_time,state";
    public static String primaryKey = "type";
    public static String tableName = "wealth_recharge_card_type";

    /**
     * In a MessageFormat pattern, two single quotes produce one, so these templates put
     * type='value' around the key.
     */
    private static String sqlExists="select 1 from wealth_recharge_card_type where type=''{0}''";
    private static String sql="select * from wealth_recharge_card_type where type=''{0}''";
    private static String updateSql="update wealth_recharge_card_type set {1} where type=''{0}''";
    private static String deleteSql="delete from wealth_recharge_card_type where type=''{0}''";
    private static String instertSql="insert into wealth_recharge_card_type ({0}) values({1});";

    /**
     * Doubles each backslash and each single quote, so O'Neil becomes O''Neil and a\b becomes a\\b
     * inside the quoted literal. A null value would throw, but the callers below always pass a
     * String.valueOf result.
     */
    private static String quoteLiteral(String value)
    {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public static String queryByIdentity(String type)
    {
        // String.valueOf turns a null type into the text null, so a null argument queries for
        // type='null' instead of failing.
        return MessageFormat.format(sql,quoteLiteral(String.valueOf(type)));
    }

    public static String existsByIdentity(String type)
    {
        return MessageFormat.format(sqlExists,quoteLiteral(String.valueOf(type)));
    }
    public static String deleteByIdentity(String type)
    {
        return MessageFormat.format(deleteSql,quoteLiteral(String.valueOf(type)));
    }
    /**
     * updateParam goes in unescaped as the SET clause, so the caller must supply complete
     * assignments with their values already quoted.
     */
    public static String updateByIdentity(String type,String updateParam)
    {
        return MessageFormat.format(updateSql,quoteLiteral(String.valueOf(type)),updateParam);
    }


    /**
     * The column list and the value list are both inserted as given, with no quoting.
     */
    public static String insertByIdentity(String fileds,String values)
    {
        return MessageFormat.format(instertSql,fileds,values);
    }

    private String type="";
    private Integer cash;
    private Timestamp createTime;
    private Integer state;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getCash() {
        return cash;
    }

    public void setCash(Integer cash) {
        this.cash = cash;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
