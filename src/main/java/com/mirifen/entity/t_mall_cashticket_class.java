/*
 * Maps one row of the t_mall_cashticket_class table to a serializable bean and builds SQL text for
 * that table keyed by TICKET_CLASS_ID. The static helpers fill fixed MessageFormat templates with
 * the id and caller-built fragments and only return the statement as a string, leaving execution
 * to the caller. The instance fields mirror the eight columns in allFields, and the nested fields
 * class gives the column name behind each property so callers can assemble SET clauses or insert
 * column lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 代金券分类表
 * 
 */
public class t_mall_cashticket_class implements Serializable {

    /**
     * Comma-separated column list in the same order as the constants in fields; if it is passed as
     * the column list to insertByIdentity, the values string must follow this order and count.
     */
    public static String allFields = "TICKET_CLASS_ID,DICTIONARY_TYPE_ID,DICTIONARY_KEY,DICTIONARY_NAME,TEMPLATE_MESSAGE_ID,DAYS," +
    		"DAYS2,WEEK";
    public static String primaryKey = "TICKET_CLASS_ID";
    public static String tableName = "t_mall_cashticket_class";

    private static String sqlExists = "select 1 from t_mall_cashticket_class where TICKET_CLASS_ID={0}";
    private static String sql = "select * from t_mall_cashticket_class where TICKET_CLASS_ID={0}";
    private static String updateSql = "update t_mall_cashticket_class set {1} where TICKET_CLASS_ID={0}";
    private static String deleteSql = "delete from t_mall_cashticket_class where TICKET_CLASS_ID={0}";
    private static String instertSql = "insert into t_mall_cashticket_class ({0}) values({1});";

    public static String queryByIdentity(Integer TICKET_CLASS_ID) {
        // The id is turned into a String first because MessageFormat formats a Number argument
        // with locale grouping, so 12345 would come out as 12,345; a null id is written as the
        // text null.
        return MessageFormat.format(sql, String.valueOf(TICKET_CLASS_ID));
    }

     public static String existsByIdentity(Integer TICKET_CLASS_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(TICKET_CLASS_ID));
    }

    public static String deleteByIdentity(Integer TICKET_CLASS_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(TICKET_CLASS_ID));
    }
    
    public static String updateByIdentity(Integer TICKET_CLASS_ID, String updateParam) {
        // updateParam is pasted in verbatim as the SET clause, e.g. (7, "DAYS=3,WEEK=1") gives
        // update t_mall_cashticket_class set DAYS=3,WEEK=1 where TICKET_CLASS_ID=7; {1} sits
        // before {0} in the template, which MessageFormat resolves by index, not position.
        return MessageFormat.format(updateSql, String.valueOf(TICKET_CLASS_ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    //根据列定义属性名称所定义的对象属性
    private Integer ticketClassId;
    private Integer dictionaryTypeId;
  

    public Integer getTicketClassId() {
        return ticketClassId;
    }

    public void setTicketClassId(Integer ticketClassId) {
        this.ticketClassId = ticketClassId;
    }

    public Integer getDictionaryTypeId() {
        return dictionaryTypeId;
    }

    public void setDictionaryTypeId(Integer dictionaryTypeId) {
        this.dictionaryTypeId = dictionaryTypeId;
    }

    
    /**
     * String properties start as an empty string while the Integer properties start as null, so an
     * unset key or name reads back as "" until a setter replaces it.
     */
    private String dictionaryKey = "";
    
	public String getDictionaryKey() {
		return dictionaryKey;
	}

	public void setDictionaryKey(String dictionaryKey) {
		this.dictionaryKey = dictionaryKey;
	}

    private String dictionaryName = "";
    private Integer templateMessageId;
    private Integer days;
    private Integer days2;
    private Integer week;

    public String getDictionaryName() {
        return dictionaryName;
    }

    public void setDictionaryName(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }

    public Integer getTemplateMessageId() {
        return templateMessageId;
    }

    public void setTemplateMessageId(Integer templateMessageId) {
        this.templateMessageId = templateMessageId;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }
    
    public Integer getDays2() {
		return days2;
	}

	public void setDays2(Integer days2) {
		this.days2 = days2;
	}

	public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    //根据列定义属性名称所定义的属性集合
    public static class fields{
        public static String ticketClassId = "TICKET_CLASS_ID";
        public static String dictionaryTypeId = "DICTIONARY_TYPE_ID";
        public static String dictionaryKey = "DICTIONARY_KEY";
        public static String dictionaryName = "DICTIONARY_NAME";
        public static String templateMessageId = "TEMPLATE_MESSAGE_ID";
        public static String days = "DAYS";
        public static String days2 = "DAYS2";
        public static String week = "WEEK";
    }
}
