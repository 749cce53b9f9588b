/*
 * Maps rows of table t_sys_gys_wl, whose two columns are GYS_ID and WL_ID, and builds SQL text for
 * that table. The static builders fill MessageFormat templates keyed on WL_ID and return only
 * strings, so the caller must run them. An instance carries one row in two String properties, and
 * the nested fields class gives the column name for each property.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_gys_wl implements Serializable {

public static String allFields ="GYS_ID,WL_ID";
public static String primaryKey ="WL_ID";
public static String tableName ="t_sys_gys_wl";

/**
 * MessageFormat prints each doubled quote as one quote, so the key ends up inside SQL quotes: "A1"
 * gives where WL_ID='A1', and null gives 'null' through String.valueOf.
 */
private static String sqlExists ="select 1 from t_sys_gys_wl where WL_ID=''{0}''";
private static String sql ="select * from t_sys_gys_wl where WL_ID=''{0}''";
private static String updateSql = "update t_sys_gys_wl set {1} where WL_ID=''{0}''";
private static String deleteSql = "delete from t_sys_gys_wl where WL_ID=''{0}''";
private static String instertSql = "insert into t_sys_gys_wl ({0}) values({1});";
public static String queryByIdentity(String WL_ID) {
return MessageFormat.format(sql,String.valueOf(WL_ID));
}
public static String existsByIdentity(String WL_ID) {
return MessageFormat.format(sqlExists,String.valueOf(WL_ID));
}
public static String deleteByIdentity(String WL_ID) {
return MessageFormat.format(deleteSql,String.valueOf(WL_ID));
}
/**
 * The template puts the set clause {1} before the key {0}, so ("A1","GYS_ID='G2'") gives update
 * t_sys_gys_wl set GYS_ID='G2' where WL_ID='A1'.
 */
public static String updateByIdentity(String WL_ID, String updateParam) {
return MessageFormat.format(updateSql,String.valueOf(WL_ID),updateParam);
}
public static String insertByIdentity(String fileds, String values) {
return MessageFormat.format(instertSql,fileds,values);
}
/**gysId*/
private String gysId="";
public String getGysId() {
return this.gysId;
}
public void setGysId(String gysId) {
this.gysId = gysId;
}
/**wlId*/
private String wlId="";
public String getWlId() {
return this.wlId;
}
public void setWlId(String wlId) {
this.wlId = wlId;
}

	public static class fields {
		/**gysId*/
		public static String gysId ="GYS_ID";
		/**wlId*/
		public static String wlId ="WL_ID";
	}
    
    
}
