/*
 * Builds SQL text for the t_sys_plan table, keyed on PLAN_ID, and holds one row as a bean. The
 * static helpers format patterns with MessageFormat. The key is inserted between literal single
 * quotes, and update and insert text from the caller is copied in unchanged. The nested fields
 * class and allFields hold the same thirteen column names in the same order, for building those
 * texts. Of the date-like columns, CREATE_TIME and DELETE_TIME are Timestamps that start null,
 * while BEGIN_DATE, END_DATE and FINISH_TIME are strings that start empty.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_plan implements Serializable {

public static String allFields="PLAN_ID,PLAN_CODE,CREATE_TIME,DELETE_TIME,BEGIN_DATE,END_DATE,CREATE_USER,STATE,FINISH_TIME,FINISH_USER,IN_REPO,IN_TRANS,IN_TRANS_IN";
public static String primaryKey="PLAN_ID";
public static String tableName="t_sys_plan";
/*************************identity start************************/
private static String sqlExists="select 1 from t_sys_plan where PLAN_ID=''{0}''";
private static String sql="select * from t_sys_plan where PLAN_ID=''{0}''";
private static String updateSql="update t_sys_plan set {1} where PLAN_ID=''{0}''";
private static String deleteSql="delete from t_sys_plan where PLAN_ID=''{0}''";
private static String instertSql="insert into t_sys_plan ({0}) values({1});";

// 根据identity 取唯一记录
public static String queryByIdentity(String PLAN_ID) {
// For example, "42" gives: select * from t_sys_plan where PLAN_ID='42'; a null key gives
// PLAN_ID='null'.
return MessageFormat.format(sql,String.valueOf(PLAN_ID));
}
//判断identity 记录是否存在
public static String existsByIdentity(String PLAN_ID) {
return MessageFormat.format(sqlExists,String.valueOf(PLAN_ID));
}
// 根据identity 删除记录
public static String deleteByIdentity(String PLAN_ID) {
return MessageFormat.format(deleteSql,String.valueOf(PLAN_ID));
}
// 根据identity 更新数据
public static String updateByIdentity(String PLAN_ID,String updateParam) {
// updateParam fills {1} verbatim, so it must be a complete comma-separated assignment list, for
// instance STATE=1,FINISH_USER='x'.
return MessageFormat.format(updateSql,String.valueOf(PLAN_ID),updateParam);
}
// 根据identity 插入数据
public static String insertByIdentity(String fileds,String values) {
// fileds and values are joined into the statement as given; a mismatch in their counts or unquoted
// text values surfaces only when the database runs it.
return MessageFormat.format(instertSql,fileds,values);
} 
/*************************identity end***************************/   

/*****************************field******************************/
public static class fields{
public static String planId="PLAN_ID";
public static String planCode="PLAN_CODE";
public static String createTime="CREATE_TIME";
public static String deleteTime="DELETE_TIME";
public static String beginDate="BEGIN_DATE";
public static String endDate="END_DATE";
public static String createUser="CREATE_USER";
public static String state="STATE";
public static String finishTime="FINISH_TIME";
public static String finishUser="FINISH_USER";
public static String inRepo="IN_REPO";
public static String inTrans="IN_TRANS";
public static String inTransIn="IN_TRANS_IN";
}

private String planId="";

public String getPlanId() {
return planId;
}
public void setPlanId(String planId) {
this.planId = planId;
}

private String planCode="";

public String getPlanCode() {
return planCode;
}
public void setPlanCode(String planCode) {
this.planCode = planCode;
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

/**
 * BEGIN_DATE and END_DATE are held as text, so comparing or ordering them depends on the format
 * the caller stores.
 */
private String beginDate="";

public String getBeginDate() {
return beginDate;
}
public void setBeginDate(String beginDate) {
this.beginDate = beginDate;
}

private String endDate="";

public String getEndDate() {
return endDate;
}
public void setEndDate(String endDate) {
this.endDate = endDate;
}

private String createUser="";

public String getCreateUser() {
return createUser;
}
public void setCreateUser(String createUser) {
this.createUser = createUser;
}

/**
 * STATE and the three flag-like columns below are Integers that stay null until set, so unboxing
 * them before a set throws NullPointerException.
 */
private Integer state;

public Integer getState() {
return state;
}
public void setState(Integer state) {
this.state = state;
}

/**
 * FINISH_TIME is a String here, not a Timestamp like CREATE_TIME, so callers pass formatted text
 * rather than a time value.
 */
private String finishTime="";

public String getFinishTime() {
return finishTime;
}
public void setFinishTime(String finishTime) {
this.finishTime = finishTime;
}

private String finishUser="";

public String getFinishUser() {
return finishUser;
}
public void setFinishUser(String finishUser) {
this.finishUser = finishUser;
}

private Integer inRepo;

public Integer getInRepo() {
return inRepo;
}
public void setInRepo(Integer inRepo) {
this.inRepo = inRepo;
}

private Integer inTrans;

public Integer getInTrans() {
return inTrans;
}
public void setInTrans(Integer inTrans) {
this.inTrans = inTrans;
}

private Integer inTransIn;

public Integer getInTransIn() {
return inTransIn;
}
public void setInTransIn(Integer inTransIn) {
this.inTransIn = inTransIn;
}

}
