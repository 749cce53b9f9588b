/*
 * Maps rows of t_sys_jd_token, whose columns are ID, ACCESS_TOKEN, CREATE_TIME and EXPIRE_TIME,
 * and builds SQL strings keyed by ID. The static builders fill MessageFormat templates and only
 * return the statement text. An instance holds one row: two String properties that start as "" and
 * two java.sql.Timestamp properties that start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_jd_token implements Serializable {

public static String allFields ="ID,ACCESS_TOKEN,CREATE_TIME,EXPIRE_TIME";
public static String primaryKey ="ID";
public static String tableName ="t_sys_jd_token";

/**
 * Doubled quotes print as single quotes around the key, so "1" gives where ID='1', and null gives
 * 'null'.
 */
private static String sqlExists ="select 1 from t_sys_jd_token where ID=''{0}''";
private static String sql ="select * from t_sys_jd_token where ID=''{0}''";
private static String updateSql = "update t_sys_jd_token set {1} where ID=''{0}''";
private static String deleteSql = "delete from t_sys_jd_token where ID=''{0}''";
private static String instertSql = "insert into t_sys_jd_token ({0}) values({1});";
public static String queryByIdentity(String ID) {
return MessageFormat.format(sql,String.valueOf(ID));
}
public static String existsByIdentity(String ID) {
return MessageFormat.format(sqlExists,String.valueOf(ID));
}
public static String deleteByIdentity(String ID) {
return MessageFormat.format(deleteSql,String.valueOf(ID));
}
/**
 * ("1","EXPIRE_TIME='…'") puts the set clause before where ID='1'. Timestamp values must be
 * written into the clause by the caller, because only text is accepted.
 */
public static String updateByIdentity(String ID, String updateParam) {
return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);
}
public static String insertByIdentity(String fileds, String values) {
return MessageFormat.format(instertSql,fileds,values);
}
/**id*/
private String id="";
public String getId() {
return this.id;
}
public void setId(String id) {
this.id = id;
}
/**accessToken*/
private String accessToken="";
public String getAccessToken() {
return this.accessToken;
}
public void setAccessToken(String accessToken) {
this.accessToken = accessToken;
}
/**createTime*/
private java.sql.Timestamp createTime;
public java.sql.Timestamp getCreateTime() {
return this.createTime;
}
public void setCreateTime(java.sql.Timestamp createTime) {
this.createTime = createTime;
}
/**expireTime*/
private java.sql.Timestamp expireTime;
public java.sql.Timestamp getExpireTime() {
return this.expireTime;
}
public void setExpireTime(java.sql.Timestamp expireTime) {
this.expireTime = expireTime;
}

	public static class fields {
		/**id*/
		public static String id ="ID";
		/**accessToken*/
		public static String accessToken ="ACCESS_TOKEN";
		/**createTime*/
		public static String createTime ="CREATE_TIME";
		/**expireTime*/
		public static String expireTime ="EXPIRE_TIME";
	}
    
    
}
