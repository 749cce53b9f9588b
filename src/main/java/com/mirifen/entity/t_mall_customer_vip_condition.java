/*
 * Maps one row of t_mall_customer_vip_condition, pairing a LEVEL with an ORDER_NUM, to a
 * serializable bean, and builds SQL text for that table by ID. Each static builder fills a
 * MessageFormat template. Only the ID passes through quote; SET clauses and insert lists are
 * spliced in exactly as the caller gives them.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_vip_condition implements Serializable {

	public static String allFields = "ID,LEVEL,ORDER_NUM";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_customer_vip_condition";
	
	/**
	 * In a MessageFormat pattern a doubled single quote prints as one quote, so an ID of ab yields
	 * where ID='ab'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_vip_condition where ID=''{0}''";
	private static String sql = "select * from t_mall_customer_vip_condition where ID=''{0}''";
	private static String updateSql = "update t_mall_customer_vip_condition set {1} where ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_vip_condition where ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_vip_condition ({0}) values({1});";
	
	public static String queryByIdentity( String ID){
		return MessageFormat.format(sql,quote(ID));
	}
	
	public static String existsByIdentity(String ID){
		return MessageFormat.format(sqlExists,quote(ID));
	}
	
	public static String deleteByIdentity( String ID){
		return MessageFormat.format(deleteSql,quote(ID));
	}
	
	public static String updateByIdentity( String ID,String updateParam){
		return MessageFormat.format(updateSql,quote(ID),updateParam);
	}

	/**
	 * Escapes the ID before formatting: String.valueOf turns null into the text null, each
	 * backslash is doubled, and O'x becomes O''x.
	 */
	private static String quote(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
	
	private String id = "";

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	/**
	 * The Integer properties start as null, while the String id starts empty.
	 */
	private Integer level; // 等级

	public Integer getLevel(){
		return level;
	}

	public void setLevel(Integer level){
		this.level=level;
	}

	private Integer orderNum; // 付款笔数

	public Integer getOrderNum(){
		return orderNum;
	}

	public void setOrderNum(Integer orderNum){
		this.orderNum=orderNum;
	}

	public static class fields {
		
		public static String id = "ID";
		public static String level = "LEVEL"; // 等级
		public static String orderNum = "ORDER_NUM"; // 付款笔数

	}
}
