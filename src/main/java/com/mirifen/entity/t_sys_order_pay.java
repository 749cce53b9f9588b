/*
 * Builds SQL text for the t_sys_order_pay table, keyed on PAY_ID, and holds one row as a bean. The
 * five static helpers format the templates below with MessageFormat. The update and insert helpers
 * drop caller-built text in unchanged, so callers assemble the SET clause or the column and value
 * lists themselves, for example from the names in the nested fields class. String fields start
 * empty, while the Integer and Timestamp fields start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_order_pay implements Serializable {

public static String allFields="PAY_ID,ORDER_ID,PAY_PRICE,PAY_TYPE,PAY_DONE,CREATE_TIME,PAYDONE_TIME,DELETE_TIME";
public static String primaryKey="PAY_ID";
public static String tableName="t_sys_order_pay";
/*************************identity start************************/
private static String sqlExists="select 1 from t_sys_order_pay where PAY_ID=''{0}''";
private static String sql="select * from t_sys_order_pay where PAY_ID=''{0}''";
private static String updateSql="update t_sys_order_pay set {1} where PAY_ID=''{0}''";
private static String deleteSql="delete from t_sys_order_pay where PAY_ID=''{0}''";
private static String instertSql="insert into t_sys_order_pay ({0}) values({1});";

// 根据identity 取唯一记录
public static String queryByIdentity(String PAY_ID) {
return MessageFormat.format(sql,String.valueOf(PAY_ID));
}
//判断identity 记录是否存在
public static String existsByIdentity(String PAY_ID) {
return MessageFormat.format(sqlExists,String.valueOf(PAY_ID));
}
// 根据identity 删除记录
public static String deleteByIdentity(String PAY_ID) {
return MessageFormat.format(deleteSql,String.valueOf(PAY_ID));
}
// 根据identity 更新数据
public static String updateByIdentity(String PAY_ID,String updateParam) {
// The SET text in updateParam fills {1} and the key fills {0}; the order of the arguments, not
// their position in the pattern, decides where each goes.
return MessageFormat.format(updateSql,String.valueOf(PAY_ID),updateParam);
}
// 根据identity 插入数据
public static String insertByIdentity(String fileds,String values) {
// No quotes are added around either part, so each string value in the values list must already be
// quoted; unlike the other templates, the result ends with a semicolon.
return MessageFormat.format(instertSql,fileds,values);
} 
/*************************identity end***************************/   

/*****************************field******************************/
public static class fields{
public static String payId="PAY_ID";
public static String orderId="ORDER_ID";
public static String payPrice="PAY_PRICE";
public static String payType="PAY_TYPE";
public static String payDone="PAY_DONE";
public static String createTime="CREATE_TIME";
public static String paydoneTime="PAYDONE_TIME";
public static String deleteTime="DELETE_TIME";
}

private String payId="";

public String getPayId() {
return payId;
}
public void setPayId(String payId) {
this.payId = payId;
}

private String orderId="";

public String getOrderId() {
return orderId;
}
public void setOrderId(String orderId) {
this.orderId = orderId;
}

/**
 * The price is kept as text, not as a number, so any arithmetic needs a parse first.
 */
private String payPrice="";

public String getPayPrice() {
return payPrice;
}
public void setPayPrice(String payPrice) {
this.payPrice = payPrice;
}

private String payType="";

public String getPayType() {
return payType;
}
public void setPayType(String payType) {
this.payType = payType;
}

/**
 * Stays null until set, because Integer has no empty default like the String fields.
 */
private Integer payDone;

public Integer getPayDone() {
return payDone;
}
public void setPayDone(Integer payDone) {
this.payDone = payDone;
}

private Timestamp createTime;

public Timestamp getCreateTime() {
return createTime;
}
public void setCreateTime(Timestamp createTime) {
this.createTime = createTime;
}

private Timestamp paydoneTime;

public Timestamp getPaydoneTime() {
return paydoneTime;
}
public void setPaydoneTime(Timestamp paydoneTime) {
this.paydoneTime = paydoneTime;
}

private Timestamp deleteTime;

public Timestamp getDeleteTime() {
return deleteTime;
}
public void setDeleteTime(Timestamp deleteTime) {
this.deleteTime = deleteTime;
}

}
