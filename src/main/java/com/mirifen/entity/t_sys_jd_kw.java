/*
 * Maps rows of t_sys_jd_kw, whose columns are ID, KW_ID, JD_KW_ID and CREATE_TIME, and builds SQL
 * strings keyed by ID. The static builders fill MessageFormat templates and return the statements
 * for the caller to run. An instance holds one row as four String properties that start as "", and
 * fields gives each column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_jd_kw implements Serializable {

public static String allFields ="ID,KW_ID,JD_KW_ID,CREATE_TIME";
public static String primaryKey ="ID";
public static String tableName ="t_sys_jd_kw";

/**
 * Each doubled quote prints as one quote, so queryByIdentity("5") gives select * from t_sys_jd_kw
 * where ID='5'.
 */
private static String sqlExists ="select 1 from t_sys_jd_kw where ID=''{0}''";
private static String sql ="select * from t_sys_jd_kw where ID=''{0}''";
private static String updateSql = "update t_sys_jd_kw set {1} where ID=''{0}''";
private static String deleteSql = "delete from t_sys_jd_kw where ID=''{0}''";
private static String instertSql = "insert into t_sys_jd_kw ({0}) values({1});";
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
 * The set clause in {1} lands before the where clause: ("5","JD_KW_ID='K9'") gives update
 * t_sys_jd_kw set JD_KW_ID='K9' where ID='5'.
 */
public static String updateByIdentity(String ID, String updateParam) {
return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);
}
/**
 * Column list and value list are passed through unchanged, so values must arrive quoted and in the
 * same order as the columns.
 */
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
/**kwId*/
private String kwId="";
public String getKwId() {
return this.kwId;
}
public void setKwId(String kwId) {
this.kwId = kwId;
}
/**jdKwId*/
private String jdKwId="";
public String getJdKwId() {
return this.jdKwId;
}
public void setJdKwId(String jdKwId) {
this.jdKwId = jdKwId;
}
/**createTime*/
private String createTime="";
public String getCreateTime() {
return this.createTime;
}
public void setCreateTime(String createTime) {
this.createTime = createTime;
}

	public static class fields {
		/**id*/
		public static String id ="ID";
		/**kwId*/
		public static String kwId ="KW_ID";
		/**jdKwId*/
		public static String jdKwId ="JD_KW_ID";
		/**createTime*/
		public static String createTime ="CREATE_TIME";
	}
    
    
}
