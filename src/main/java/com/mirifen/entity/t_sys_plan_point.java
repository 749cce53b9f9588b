/*
 * Builds SQL text for the t_sys_plan_point table, keyed on POINT_ID, and holds one row as a bean.
 * The static helpers produce select, exists, update, delete and insert strings by MessageFormat,
 * and callers supply any SET or column and value text themselves. POINT_DATE and PRODUCTION_DATE
 * use java.util.Date, while CREATE_TIME uses java.sql.Timestamp. Only the String fields start
 * empty, and the date, time and Integer fields start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

public class t_sys_plan_point implements Serializable {

public static String allFields="POINT_ID,POINT_DATE,POINT_COUNT,KW_ID,PRO_ID,CREATE_TIME,AGO,PRODUCTION_DATE,STATUS,BATCH_ID,TRANSACTIONAL";
public static String primaryKey="POINT_ID";
public static String tableName="t_sys_plan_point";
/*************************identity start************************/
private static String sqlExists="select 1 from t_sys_plan_point where POINT_ID=''{0}''";
private static String sql="select * from t_sys_plan_point where POINT_ID=''{0}''";
private static String updateSql="update t_sys_plan_point set {1} where POINT_ID=''{0}''";
private static String deleteSql="delete from t_sys_plan_point where POINT_ID=''{0}''";
private static String instertSql="insert into t_sys_plan_point ({0}) values({1});";

// 根据identity 取唯一记录
public static String queryByIdentity(String POINT_ID) {
// A null key becomes the text 'null' through String.valueOf rather than failing here.
return MessageFormat.format(sql,String.valueOf(POINT_ID));
}
//判断identity 记录是否存在
public static String existsByIdentity(String POINT_ID) {
return MessageFormat.format(sqlExists,String.valueOf(POINT_ID));
}
// 根据identity 删除记录
public static String deleteByIdentity(String POINT_ID) {
return MessageFormat.format(deleteSql,String.valueOf(POINT_ID));
}
// 根据identity 更新数据
public static String updateByIdentity(String POINT_ID,String updateParam) {
// The key goes to {0} and the SET text to {1} by index. The SET text is copied without escaping,
// so any quotes inside it must already be balanced.
return MessageFormat.format(updateSql,String.valueOf(POINT_ID),updateParam);
}
// 根据identity 插入数据
public static String insertByIdentity(String fileds,String values) {
// The result ends in a semicolon and adds no quoting, so values such as dates must reach here
// already formatted and quoted.
return MessageFormat.format(instertSql,fileds,values);
} 
/*************************identity end***************************/   

/*****************************field******************************/
public static class fields{
public static String pointId="POINT_ID";
public static String pointDate="POINT_DATE";
public static String pointCount="POINT_COUNT";
public static String kwId="KW_ID";
public static String proId="PRO_ID";
public static String createTime="CREATE_TIME";
public static String ago="AGO";
public static String productionDate="PRODUCTION_DATE";
public static String status="STATUS";
public static String batchId="BATCH_ID";
public static String transactional="TRANSACTIONAL";
}

private String pointId="";

/**
 * Declared as java.util.Date, unlike createTime, so any conversion to a JDBC type is left to the
 * code that binds or formats it.
 */
private Date pointDate;

private Integer pointCount;

public String getPointId() {
return pointId;
}
public void setPointId(String pointId) {
this.pointId = pointId;
}
public Date getPointDate() {
return pointDate;
}
public void setPointDate(Date pointDate) {
this.pointDate = pointDate;
}
public Integer getPointCount() {
return pointCount;
}
public void setPointCount(Integer pointCount) {
this.pointCount = pointCount;
}

private String kwId="";

public String getKwId() {
return kwId;
}
public void setKwId(String kwId) {
this.kwId = kwId;
}

private String proId="";

private Timestamp createTime;

/**
 * AGO, STATUS and TRANSACTIONAL are Integers that start null, so reading them as int before a set
 * throws NullPointerException.
 */
private Integer ago;

private Date productionDate;

private Integer status;

public String getProId() {
return proId;
}
public void setProId(String proId) {
this.proId = proId;
}
public Timestamp getCreateTime() {
return createTime;
}
public void setCreateTime(Timestamp createTime) {
this.createTime = createTime;
}
public Integer getAgo() {
return ago;
}
public void setAgo(Integer ago) {
this.ago = ago;
}
public Date getProductionDate() {
return productionDate;
}
public void setProductionDate(Date productionDate) {
this.productionDate = productionDate;
}
public Integer getStatus() {
return status;
}
public void setStatus(Integer status) {
this.status = status;
}

private String batchId="";

public String getBatchId() {
return batchId;
}
public void setBatchId(String batchId) {
this.batchId = batchId;
}

private Integer transactional;

public Integer getTransactional() {
return transactional;
}
public void setTransactional(Integer transactional) {
this.transactional = transactional;
}

}
