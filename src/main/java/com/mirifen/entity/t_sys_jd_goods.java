/*
 * Maps rows of t_sys_jd_goods, which has columns ID, PRO_ID, JD_PRO_ID and CREATE_TIME, and builds
 * SQL strings that select, test, update, delete or insert by the ID column. The builders are
 * static and stateless: each one fills a MessageFormat template and hands the text back without
 * running it. Instances hold one row as four String properties that start empty, and fields maps
 * each property to its column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_jd_goods implements Serializable {

public static String allFields ="ID,PRO_ID,JD_PRO_ID,CREATE_TIME";
public static String primaryKey ="ID";
public static String tableName ="t_sys_jd_goods";

/**
 * Doubled quotes print as single quotes, so existsByIdentity("9") gives select 1 from
 * t_sys_jd_goods where ID='9'. Any row returned means the key is present.
 */
private static String sqlExists ="select 1 from t_sys_jd_goods where ID=''{0}''";
private static String sql ="select * from t_sys_jd_goods where ID=''{0}''";
private static String updateSql = "update t_sys_jd_goods set {1} where ID=''{0}''";
private static String deleteSql = "delete from t_sys_jd_goods where ID=''{0}''";
private static String instertSql = "insert into t_sys_jd_goods ({0}) values({1});";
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
 * The caller supplies a complete set clause such as PRO_ID='P1', which is placed before the where
 * clause.
 */
public static String updateByIdentity(String ID, String updateParam) {
return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);
}
/**
 * Both arguments are placed verbatim inside the parentheses, so the caller must supply
 * comma-separated column names and already quoted values. The result ends with a semicolon.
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
/**proId*/
private String proId="";
public String getProId() {
return this.proId;
}
public void setProId(String proId) {
this.proId = proId;
}
/**jdProId*/
private String jdProId="";
public String getJdProId() {
return this.jdProId;
}
public void setJdProId(String jdProId) {
this.jdProId = jdProId;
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
		/**proId*/
		public static String proId ="PRO_ID";
		/**jdProId*/
		public static String jdProId ="JD_PRO_ID";
		/**createTime*/
		public static String createTime ="CREATE_TIME";
	}
    
    
}
