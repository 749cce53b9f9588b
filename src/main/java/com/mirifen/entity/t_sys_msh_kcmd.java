/*
 * Builds keyed SQL statements for the two-column table t_sys_msh_kcmd and holds one row as a bean.
 * The key is escaped with escapeLiteral and quoted through MessageFormat, while update and insert
 * fragments pass through unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_msh_kcmd implements Serializable{
	 public static String allFields="KW_ID,STORE_NO";
	 /**
	  * Rows are keyed by STORE_NO rather than KW_ID, so every key-based builder below puts the
	  * store number in its where clause.
	  */
	 public static String primaryKey ="STORE_NO";
	 public static String tableName ="t_sys_msh_kcmd";
		
	 private static String  sqlExists = "select 1 from t_sys_msh_kcmd where STORE_NO=''{0}''";
	 private static String  sql = "select * from t_sys_msh_kcmd where STORE_NO=''{0}''";
	 private static String  updateSql = "update t_sys_msh_kcmd set {1} where STORE_NO=''{0}''";
	 private static String  deleteSql = "delete from t_sys_msh_kcmd where STORE_NO=''{0}''";
	 private static String  instertSql ="insert into t_sys_msh_kcmd ({0}) values({1});";



	 public static class fields{
		 public static String kwId="KW_ID";
		 public static String storeNo="STORE_NO";
	 }
	
	/**
	 * 根据表主键获取对应的查询sql语句
     * @param STORE_NO
	 * @return sql
	 */
	public static String queryByIdentity(String STORE_NO){    
		// A null STORE_NO becomes the text null, and any quote in the key is doubled before it is
		// placed inside STORE_NO='…'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(STORE_NO))); 
	}
	
	public static String existsByIdentity(String STORE_NO){
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(STORE_NO)));
	}
	
	public static String deleteByIdentity(String STORE_NO){
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(STORE_NO)));
	}
	
	/**
	 * @param STORE_NO
	 * @param updateParam FieldName1 ='Value1',FieldName2 ='Value2'
	 * @return
	 */
	public static String updateByIdentity(String STORE_NO,String updateParam){
		// Only the key is escaped. The assignment list in updateParam is inserted as written.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(STORE_NO)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values){
		// The column and value text are inserted verbatim, for example KW_ID,STORE_NO with
		// '1','S1'.
		return MessageFormat.format(instertSql,fileds,values);
	}

	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}



	

	

	private String kwId="";

	public String getKwId() {
		return kwId;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	private String storeNo="";

	public String getStoreNo() {
		return storeNo;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

}
