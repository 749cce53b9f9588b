/*
 * Builds SQL text for t_sys_area_code, keyed by the string column AC_CODE, and holds one row with
 * two string columns as a bean. Builders quote the key with MessageFormat's doubled-quote escape,
 * and both bean properties start as "".
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_area_code implements Serializable {
	public static String allFields = "AC_NAME,AC_CODE";
	
	public static String primaryKey = "AC_CODE";
	
	public static String tableName = "t_sys_area_code";
	
	private static String sqlExists = "select 1 from t_sys_area_code where AC_CODE=''{0}''";
	
	private static String sql = "select * from t_sys_area_code where AC_CODE=''{0}''";
	
	private static String updateSql = "update t_sys_area_code set {1} where AC_CODE=''{0}''";
	
	private static String deleteSql = "delete from t_sys_area_code where AC_CODE=''{0}''";
	
	/**
	 * Example: insertByIdentity("AC_NAME,AC_CODE", "'x','y'") yields insert into t_sys_area_code
	 * (AC_NAME,AC_CODE) values('x','y'); so callers must supply quoted literals themselves.
	 */
	private static String instertSql = "insert into t_sys_area_code ({0}) values({1});";
	
	public static String queryByIdentity(String AC_CODE){
		// String.valueOf yields the text null for a null code, so the query compares AC_CODE with
		// the string 'null'.
		return MessageFormat.format(sql,new Object[] {String.valueOf(AC_CODE)});
	}
	
	public static String existsByIdentity(String AC_CODE){
		return MessageFormat.format(sqlExists,new Object[] {String.valueOf(AC_CODE)});
	}
	
	public static String deleteByIdentity(String AC_CODE){
		return MessageFormat.format(deleteSql,new Object[] {String.valueOf(AC_CODE)});
	}
	
	public static String updateByIdentity(String AC_CODE,String updateParam){
		// updateParam must be a full SET list, for example AC_NAME='x', because it is inserted
		// unchanged.
		return MessageFormat.format(updateSql,new Object[] {String.valueOf(AC_CODE),updateParam});
	}
	
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,new Object[] {fileds,values});
	}
	public static class fields {
		public static String acName = "AC_NAME";
		public static String acCode = "AC_CODE";
	};	
	private java.lang.String acName = "";  
	public java.lang.String getAcName() {
			return acName;
	}
	public void setAcName(java.lang.String acName) {
			this.acName = acName;
	}
	private java.lang.String acCode = "";  
	public java.lang.String getAcCode() {
			return acCode;
	}
	public void setAcCode(java.lang.String acCode) {
			this.acCode = acCode;
	}
}
