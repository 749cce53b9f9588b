/*
 * Builds SQL text for the t_sys_order_invoice table and holds one of its rows as a bean. The
 * static helpers fill MessageFormat templates keyed on ORDER_ID, and the nested fields class gives
 * the column names callers use to build SET or column lists. Both instance fields are strings that
 * start empty rather than null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_order_invoice implements Serializable {

public static String allFields="INVOICE_ID,ORDER_ID";
public static String primaryKey="ORDER_ID";
public static String tableName="t_sys_order_invoice";
/*************************identity start************************/
private static String sqlExists="select 1 from t_sys_order_invoice where ORDER_ID=''{0}''";
private static String sql="select * from t_sys_order_invoice where ORDER_ID=''{0}''";
private static String updateSql="update t_sys_order_invoice set {1} where ORDER_ID=''{0}''";
private static String deleteSql="delete from t_sys_order_invoice where ORDER_ID=''{0}''";
private static String instertSql="insert into t_sys_order_invoice ({0}) values({1});";

// 根据identity 取唯一记录
public static String queryByIdentity(String ORDER_ID) {
// String.valueOf on a null String uses the Object overload and returns "null", so a null key
// becomes 'null' in the SQL.
return MessageFormat.format(sql,String.valueOf(ORDER_ID));
}
//判断identity 记录是否存在
public static String existsByIdentity(String ORDER_ID) {
return MessageFormat.format(sqlExists,String.valueOf(ORDER_ID));
}
// 根据identity 删除记录
public static String deleteByIdentity(String ORDER_ID) {
return MessageFormat.format(deleteSql,String.valueOf(ORDER_ID));
}
// 根据identity 更新数据
public static String updateByIdentity(String ORDER_ID,String updateParam) {
// Arguments are placed by index, so ("7","INVOICE_ID='9'") gives: update t_sys_order_invoice set
// INVOICE_ID='9' where ORDER_ID='7'.
return MessageFormat.format(updateSql,String.valueOf(ORDER_ID),updateParam);
}
// 根据identity 插入数据
public static String insertByIdentity(String fileds,String values) {
return MessageFormat.format(instertSql,fileds,values);
} 
/*************************identity end***************************/   

/*****************************field******************************/
public static class fields{
public static String invoiceId="INVOICE_ID";
public static String orderId="ORDER_ID";
}

private String orderId="";

public String getOrderId() {
return orderId;
}
public void setOrderId(String orderId) {
this.orderId = orderId;
}

private String invoiceId="";

public String getInvoiceId() {
return invoiceId;
}
public void setInvoiceId(String invoiceId) {
this.invoiceId = invoiceId;
}

}
