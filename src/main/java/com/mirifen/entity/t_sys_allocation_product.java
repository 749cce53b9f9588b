/*
 * Builds SQL text for the t_sys_allocation_product table, keyed by the string column PRO_ID, and
 * holds one row as a bean. Each static builder fills a MessageFormat template and returns the
 * string, so callers pick a builder, pass the key and any ready-made SQL fragments, and run the
 * result themselves. The fields class and allFields supply column names for building those
 * fragments. The bean's string properties start as "" and its count properties start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 调拨函数关联
 */
public class t_sys_allocation_product implements Serializable {
	public static String allFields = "ALLO_CODE,PRO_ID,ALLO_PRO_COUNT,PACKAGE_PRO_COUNT,ACCEPT_PRO_COUNT,BACK_PRO_COUNT";
	
	public static String primaryKey = "PRO_ID";
	
	public static String tableName = "t_sys_allocation_product";
	
	/**
	 * In a MessageFormat pattern a doubled quote prints one quote, so the key lands inside SQL
	 * quotes: existsByIdentity("A1") gives select 1 from t_sys_allocation_product where
	 * PRO_ID='A1'.
	 */
	private static String sqlExists = "select 1 from t_sys_allocation_product where PRO_ID=''{0}''";
	
	private static String sql = "select * from t_sys_allocation_product where PRO_ID=''{0}''";
	
	/**
	 * Index {1} is the SET clause and {0} is the key, matching the argument order in
	 * updateByIdentity even though the SET text comes first in the statement.
	 */
	private static String updateSql = "update t_sys_allocation_product set {1} where PRO_ID=''{0}''";
	
	private static String deleteSql = "delete from t_sys_allocation_product where PRO_ID=''{0}''";
	
	private static String instertSql = "insert into t_sys_allocation_product ({0}) values({1});";
	
	public static String queryByIdentity(String PRO_ID){
		// String.valueOf turns a null key into the text null, which gives PRO_ID='null' instead of
		// an exception.
		return MessageFormat.format(sql,new Object[] {String.valueOf(PRO_ID)});
	}
	
	public static String existsByIdentity(String PRO_ID){
		return MessageFormat.format(sqlExists,new Object[] {String.valueOf(PRO_ID)});
	}
	
	public static String deleteByIdentity(String PRO_ID){
		return MessageFormat.format(deleteSql,new Object[] {String.valueOf(PRO_ID)});
	}
	
	public static String updateByIdentity(String PRO_ID,String updateParam){
		return MessageFormat.format(updateSql,new Object[] {String.valueOf(PRO_ID),updateParam});
	}
	
	/**
	 * Both arguments are copied in verbatim, so values must already be SQL literals listed in the
	 * same order as fileds; the template ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,new Object[] {fileds,values});
	}
	public static class fields {
		public static String alloCode = "ALLO_CODE";
		public static String proId = "PRO_ID";
		public static String alloProCount = "ALLO_PRO_COUNT";
		public static String packageProCount = "PACKAGE_PRO_COUNT";
		public static String acceptProCount = "ACCEPT_PRO_COUNT";
		public static String backProCount = "BACK_PRO_COUNT";
	};	
	private java.lang.String alloCode = "";  
	public java.lang.String getAlloCode() {
			return alloCode;
	}
	public void setAlloCode(java.lang.String alloCode) {
			this.alloCode = alloCode;
	}
	private java.lang.String proId = "";  
	public java.lang.String getProId() {
			return proId;
	}
	public void setProId(java.lang.String proId) {
			this.proId = proId;
	}
	/**
	 * Count columns are boxed Integers that stay null until set, so an unset count can be told
	 * apart from zero.
	 */
	private java.lang.Integer alloProCount;  
	public java.lang.Integer getAlloProCount() {
			return alloProCount;
	}
	public void setAlloProCount(java.lang.Integer alloProCount) {
			this.alloProCount = alloProCount;
	}
	private java.lang.Integer packageProCount;  
	public java.lang.Integer getPackageProCount() {
			return packageProCount;
	}
	public void setPackageProCount(java.lang.Integer packageProCount) {
			this.packageProCount = packageProCount;
	}
	private java.lang.Integer acceptProCount;  
	public java.lang.Integer getAcceptProCount() {
			return acceptProCount;
	}
	public void setAcceptProCount(java.lang.Integer acceptProCount) {
			this.acceptProCount = acceptProCount;
	}
	private java.lang.Integer backProCount;  
	public java.lang.Integer getBackProCount() {
			return backProCount;
	}
	public void setBackProCount(java.lang.Integer backProCount) {
			this.backProCount = backProCount;
	}
}
