/*
 * Maps rows of t_sys_jd_inrep, keyed by IN_ID, and builds SQL strings for them. The static
 * builders fill MessageFormat templates with the quoted IN_ID and only return text. An instance
 * holds one row: six String properties that start as "" and one Integer, sfFlag, that starts as
 * null. The nested fields class maps each property to its column.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_jd_inrep implements Serializable {

public static String allFields ="IN_ID,IN_DATE,LOCAL_KW_ID,WAREHOUSE,ORDER_RECEIVE_DATE,SF_FLAG,IN_STR";
public static String primaryKey ="IN_ID";
public static String tableName ="t_sys_jd_inrep";

/**
 * Each '' prints as one quote, so existsByIdentity("IN01") gives select 1 from t_sys_jd_inrep
 * where IN_ID='IN01'.
 */
private static String sqlExists ="select 1 from t_sys_jd_inrep where IN_ID=''{0}''";
private static String sql ="select * from t_sys_jd_inrep where IN_ID=''{0}''";
private static String updateSql = "update t_sys_jd_inrep set {1} where IN_ID=''{0}''";
private static String deleteSql = "delete from t_sys_jd_inrep where IN_ID=''{0}''";
private static String instertSql = "insert into t_sys_jd_inrep ({0}) values({1});";
public static String queryByIdentity(String IN_ID) {
return MessageFormat.format(sql,String.valueOf(IN_ID));
}
public static String existsByIdentity(String IN_ID) {
return MessageFormat.format(sqlExists,String.valueOf(IN_ID));
}
public static String deleteByIdentity(String IN_ID) {
return MessageFormat.format(deleteSql,String.valueOf(IN_ID));
}
/**
 * updateByIdentity("IN01","SF_FLAG=1") gives update t_sys_jd_inrep set SF_FLAG=1 where
 * IN_ID='IN01'. The set clause is used exactly as given.
 */
public static String updateByIdentity(String IN_ID, String updateParam) {
return MessageFormat.format(updateSql,String.valueOf(IN_ID),updateParam);
}
/**
 * Fields and values are inserted unchanged, so a numeric column such as SF_FLAG can be given
 * unquoted while text values need quotes.
 */
public static String insertByIdentity(String fileds, String values) {
return MessageFormat.format(instertSql,fileds,values);
}
/**inId*/
private String inId="";
public String getInId() {
return this.inId;
}
public void setInId(String inId) {
this.inId = inId;
}
/**inDate*/
private String inDate="";
public String getInDate() {
return this.inDate;
}
public void setInDate(String inDate) {
this.inDate = inDate;
}
/**localKwId*/
private String localKwId="";
public String getLocalKwId() {
return this.localKwId;
}
public void setLocalKwId(String localKwId) {
this.localKwId = localKwId;
}
/**warehouse*/
private String warehouse="";
public String getWarehouse() {
return this.warehouse;
}
public void setWarehouse(String warehouse) {
this.warehouse = warehouse;
}
/**orderReceiveDate*/
private String orderReceiveDate="";
public String getOrderReceiveDate() {
return this.orderReceiveDate;
}
public void setOrderReceiveDate(String orderReceiveDate) {
this.orderReceiveDate = orderReceiveDate;
}
/**sfFlag*/
private Integer sfFlag;
public Integer getSfFlag() {
return this.sfFlag;
}
public void setSfFlag(Integer sfFlag) {
this.sfFlag = sfFlag;
}
/**inStr*/
private String inStr="";
public String getInStr() {
return this.inStr;
}
public void setInStr(String inStr) {
this.inStr = inStr;
}

	public static class fields {
		/**inId*/
		public static String inId ="IN_ID";
		/**inDate*/
		public static String inDate ="IN_DATE";
		/**localKwId*/
		public static String localKwId ="LOCAL_KW_ID";
		/**warehouse*/
		public static String warehouse ="WAREHOUSE";
		/**orderReceiveDate*/
		public static String orderReceiveDate ="ORDER_RECEIVE_DATE";
		/**sfFlag*/
		public static String sfFlag ="SF_FLAG";
		/**inStr*/
		public static String inStr ="IN_STR";
	}
    
    
}
