/*
 * Maps rows of t_sys_jd_inrep_product, whose columns are IN_PRO_ID, IN_ID, PRO_ID, PRO_COUNT and
 * REAL_PRO_COUNT, and builds SQL strings for that table. Each static builder matches rows on IN_ID
 * through a MessageFormat template and returns the text without running it. An instance holds one
 * row: three String properties that start as "" and two Integer counts that start as null. The
 * fields class gives the column name for each property.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_jd_inrep_product implements Serializable {

public static String allFields ="IN_PRO_ID,IN_ID,PRO_ID,PRO_COUNT,REAL_PRO_COUNT";
/**
 * Every builder below matches on IN_ID, not on the first column IN_PRO_ID. A select, update or
 * delete therefore affects every row that shares that IN_ID value.
 */
public static String primaryKey ="IN_ID";
public static String tableName ="t_sys_jd_inrep_product";

/**
 * Doubled quotes print as single quotes, so "IN01" gives where IN_ID='IN01'. A null key gives
 * 'null'.
 */
private static String sqlExists ="select 1 from t_sys_jd_inrep_product where IN_ID=''{0}''";
private static String sql ="select * from t_sys_jd_inrep_product where IN_ID=''{0}''";
private static String updateSql = "update t_sys_jd_inrep_product set {1} where IN_ID=''{0}''";
private static String deleteSql = "delete from t_sys_jd_inrep_product where IN_ID=''{0}''";
private static String instertSql = "insert into t_sys_jd_inrep_product ({0}) values({1});";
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
 * ("IN01","REAL_PRO_COUNT=3") gives update t_sys_jd_inrep_product set REAL_PRO_COUNT=3 where
 * IN_ID='IN01'.
 */
public static String updateByIdentity(String IN_ID, String updateParam) {
return MessageFormat.format(updateSql,String.valueOf(IN_ID),updateParam);
}
public static String insertByIdentity(String fileds, String values) {
return MessageFormat.format(instertSql,fileds,values);
}
/**inProId*/
private String inProId="";
public String getInProId() {
return this.inProId;
}
public void setInProId(String inProId) {
this.inProId = inProId;
}
/**inId*/
private String inId="";
public String getInId() {
return this.inId;
}
public void setInId(String inId) {
this.inId = inId;
}
/**proId*/
private String proId="";
public String getProId() {
return this.proId;
}
public void setProId(String proId) {
this.proId = proId;
}
/**proCount*/
private Integer proCount;
public Integer getProCount() {
return this.proCount;
}
public void setProCount(Integer proCount) {
this.proCount = proCount;
}
/**realProCount*/
private Integer realProCount;
public Integer getRealProCount() {
return this.realProCount;
}
public void setRealProCount(Integer realProCount) {
this.realProCount = realProCount;
}

	public static class fields {
		/**inProId*/
		public static String inProId ="IN_PRO_ID";
		/**inId*/
		public static String inId ="IN_ID";
		/**proId*/
		public static String proId ="PRO_ID";
		/**proCount*/
		public static String proCount ="PRO_COUNT";
		/**realProCount*/
		public static String realProCount ="REAL_PRO_COUNT";
	}
    
    
}
