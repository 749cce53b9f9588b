/*
 * Builds SQL text for the t_sys_package_users table, keyed on USER_ID, and holds one row as a
 * bean. The static helpers return strings from MessageFormat patterns. In each pattern the key
 * sits inside literal single quotes. The update and insert helpers insert caller-built clauses
 * verbatim, and callers take column names from allFields or the nested fields class. Instance
 * fields are independent getter and setter pairs: the text columns start empty and the three
 * timestamps start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_package_users implements Serializable {

public static String allFields="USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,CREATE_TIME,DELETE_TIME,COMP_NAME,LAST_UPDATE_TIME";
public static String primaryKey="USER_ID";
public static String tableName="t_sys_package_users";
/*************************identity start************************/
private static String sqlExists="select 1 from t_sys_package_users where USER_ID=''{0}''";
private static String sql="select * from t_sys_package_users where USER_ID=''{0}''";
private static String updateSql="update t_sys_package_users set {1} where USER_ID=''{0}''";
private static String deleteSql="delete from t_sys_package_users where USER_ID=''{0}''";
private static String instertSql="insert into t_sys_package_users ({0}) values({1});";

// 根据identity 取唯一记录
public static String queryByIdentity(String USER_ID) {
// A null argument is turned into the text "null" by String.valueOf, so it matches a row only if
// one has that literal key.
return MessageFormat.format(sql,String.valueOf(USER_ID));
}
//判断identity 记录是否存在
public static String existsByIdentity(String USER_ID) {
return MessageFormat.format(sqlExists,String.valueOf(USER_ID));
}
// 根据identity 删除记录
public static String deleteByIdentity(String USER_ID) {
return MessageFormat.format(deleteSql,String.valueOf(USER_ID));
}
// 根据identity 更新数据
public static String updateByIdentity(String USER_ID,String updateParam) {
// The key lands in {0} and updateParam in {1}; e.g. ("u1","DISPLAY_NAME='A'") gives: update
// t_sys_package_users set DISPLAY_NAME='A' where USER_ID='u1'.
return MessageFormat.format(updateSql,String.valueOf(USER_ID),updateParam);
}
// 根据identity 插入数据
public static String insertByIdentity(String fileds,String values) {
// The two lists go in unquoted and in the order given, so the caller must line values up with
// columns and quote each string.
return MessageFormat.format(instertSql,fileds,values);
} 
/*************************identity end***************************/   

/*****************************field******************************/
public static class fields{
public static String userId="USER_ID";
public static String userName="USER_NAME";
public static String displayName="DISPLAY_NAME";
public static String userPassword="USER_PASSWORD";
public static String createTime="CREATE_TIME";
public static String deleteTime="DELETE_TIME";
public static String compName="COMP_NAME";
public static String lastUpdateTime="LAST_UPDATE_TIME";
}

private String userId="";

public String getUserId() {
return userId;
}
public void setUserId(String userId) {
this.userId = userId;
}

private String userName="";

public String getUserName() {
return userName;
}
public void setUserName(String userName) {
this.userName = userName;
}

private String displayName="";

public String getDisplayName() {
return displayName;
}
public void setDisplayName(String displayName) {
this.displayName = displayName;
}

private String userPassword="";

public String getUserPassword() {
return userPassword;
}
public void setUserPassword(String userPassword) {
this.userPassword = userPassword;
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

private String compName="";

public String getCompName() {
return compName;
}
public void setCompName(String compName) {
this.compName = compName;
}

/**
 * LAST_UPDATE_TIME stays null until a caller sets it, because nothing in this class updates it.
 */
private Timestamp lastUpdateTime;

public Timestamp getLastUpdateTime() {
return lastUpdateTime;
}
public void setLastUpdateTime(Timestamp lastUpdateTime) {
this.lastUpdateTime = lastUpdateTime;
}

}
