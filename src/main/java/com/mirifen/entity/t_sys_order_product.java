/*
 * Builds SQL text for the t_sys_order_product table and holds one row as a bean. Although
 * allFields lists ORDER_ID first, every identity template filters on WL_ID alone. Callers pass the
 * key to the static helpers, which fill MessageFormat patterns with it. For updates and inserts
 * they also pass column text that they build from the nested fields names. The bean mixes String
 * fields, which start empty, with Integer and Timestamp fields, which start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_order_product implements Serializable {

public static String allFields="ORDER_ID,WL_ID,WL_COUNT,WL_PRICE,TAX_PRICE,CREATE_TIME,DELETE_TIME,WL_CODE_NUMBER,IFRK,IFSF";
public static String primaryKey="WL_ID";
public static String tableName="t_sys_order_product";
/*************************identity start************************/
private static String sqlExists="select 1 from t_sys_order_product where WL_ID=''{0}''";
private static String sql="select * from t_sys_order_product where WL_ID=''{0}''";
private static String updateSql="update t_sys_order_product set {1} where WL_ID=''{0}''";
private static String deleteSql="delete from t_sys_order_product where WL_ID=''{0}''";
private static String instertSql="insert into t_sys_order_product ({0}) values({1});";

// 根据identity 取唯一记录
public static String queryByIdentity(String WL_ID) {
// For example, "W1" gives: select * from t_sys_order_product where WL_ID='W1'. A null key passes
// through String.valueOf and becomes the text 'null'.
return MessageFormat.format(sql,String.valueOf(WL_ID));
}
//判断identity 记录是否存在
public static String existsByIdentity(String WL_ID) {
return MessageFormat.format(sqlExists,String.valueOf(WL_ID));
}
// 根据identity 删除记录
public static String deleteByIdentity(String WL_ID) {
return MessageFormat.format(deleteSql,String.valueOf(WL_ID));
}
// 根据identity 更新数据
public static String updateByIdentity(String WL_ID,String updateParam) {
// updateParam is inserted as written, so it must be a ready SET list such as WL_COUNT=3, with
// string values quoted by the caller.
return MessageFormat.format(updateSql,String.valueOf(WL_ID),updateParam);
}
// 根据identity 插入数据
public static String insertByIdentity(String fileds,String values) {
// Column and value lists go in without any quoting or escaping, and their counts must match, or
// the database rejects the statement.
return MessageFormat.format(instertSql,fileds,values);
} 
/*************************identity end***************************/   

/*****************************field******************************/
public static class fields{
public static String orderId="ORDER_ID";
public static String wlId="WL_ID";
public static String wlCount="WL_COUNT";
public static String wlPrice="WL_PRICE";
public static String taxPrice="TAX_PRICE";
public static String createTime="CREATE_TIME";
public static String deleteTime="DELETE_TIME";
public static String wlCodeNumber="WL_CODE_NUMBER";
public static String ifrk="IFRK";
public static String ifsf="IFSF";
}

private String orderId="";

public String getOrderId() {
return orderId;
}
public void setOrderId(String orderId) {
this.orderId = orderId;
}

private String wlId="";

/**
 * WL_COUNT is an Integer that stays null until set, unlike the price fields below, which are
 * strings that start empty.
 */
private Integer wlCount;

public String getWlId() {
return wlId;
}
public void setWlId(String wlId) {
this.wlId = wlId;
}
public Integer getWlCount() {
return wlCount;
}
public void setWlCount(Integer wlCount) {
this.wlCount = wlCount;
}

private String wlPrice="";

public String getWlPrice() {
return wlPrice;
}
public void setWlPrice(String wlPrice) {
this.wlPrice = wlPrice;
}

private String taxPrice="";

public String getTaxPrice() {
return taxPrice;
}
public void setTaxPrice(String taxPrice) {
this.taxPrice = taxPrice;
}

private Timestamp createTime;

public Timestamp getCreateTime() {
return createTime;
}
public void setCreateTime(Timestamp createTime) {
this.createTime = createTime;
}

private Timestamp deleteTime;

public Timestamp getDeleteTime() {
return deleteTime;
}
public void setDeleteTime(Timestamp deleteTime) {
this.deleteTime = deleteTime;
}

private String wlCodeNumber="";

public String getWlCodeNumber() {
return wlCodeNumber;
}
public void setWlCodeNumber(String wlCodeNumber) {
this.wlCodeNumber = wlCodeNumber;
}

/**
 * IFRK is an Integer that starts null, while IFSF below is a String that starts empty, so each
 * needs its own test for not set.
 */
private Integer ifrk;

public Integer getIfrk() {
return ifrk;
}
public void setIfrk(Integer ifrk) {
this.ifrk = ifrk;
}

private String ifsf="";

public String getIfsf() {
return ifsf;
}
public void setIfsf(String ifsf) {
this.ifsf = ifsf;
}

}
