/*
 * Composes SQL statements against t_sys_mod keyed by MOD_ID and holds one row's values in a bean.
 * The read, exists and delete builders run the key through String.valueOf and escapeLiteral before
 * MessageFormat places it between quotes. The update and insert builders take prebuilt SQL
 * fragments unchanged. The static patterns are only read, so the builders can be called in any
 * order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 功能模块
 */
public class t_sys_mod implements Serializable{
	 public static String allFields="MOD_ID,MOD_NAME,MOD_LEVEL,MOD_KEY,MOD_URL,SORT,ICON_URL,F_ID";
	 public static String primaryKey ="MOD_ID";
	 public static String tableName ="t_sys_mod";
		
	 /**
	  * '' inside a MessageFormat pattern yields a single quote, which keeps {0} active as a
	  * placeholder between the quotes.
	  */
	 private static String  sqlExists = "select 1 from t_sys_mod where MOD_ID=''{0}''";
	 private static String  sql = "select * from t_sys_mod where MOD_ID=''{0}''";
	 private static String  updateSql = "update t_sys_mod set {1} where MOD_ID=''{0}''";
	 private static String  deleteSql = "delete from t_sys_mod where MOD_ID=''{0}''";
	 private static String  instertSql ="insert into t_sys_mod ({0}) values({1});";



	 public static class fields{
		 public static String modId="MOD_ID";
		 public static String modName="MOD_NAME";
		 public static String modLevel="MOD_LEVEL";
		 public static String modKey="MOD_KEY";
		 public static String modUrl="MOD_URL";
		 public static String sort="SORT";
		 public static String iconUrl="ICON_URL";
		 public static String fId="F_ID";	
	 }
	
	/**
	 * 根据表主键获取对应的查询sql语句
     * @param MOD_ID
	 * @return sql
	 */
	public static String queryByIdentity(String MOD_ID){    
		// A null MOD_ID becomes the string null, so the query looks for MOD_ID='null'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(MOD_ID))); 
	}
	
	public static String existsByIdentity(String MOD_ID){
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(MOD_ID)));
	}
	
	public static String deleteByIdentity(String MOD_ID){
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(MOD_ID)));
	}
	
	/**
	 * @param MOD_ID
	 * @param updateParam FieldName1 ='Value1',FieldName2 ='Value2'
	 * @return
	 */
	public static String updateByIdentity(String MOD_ID,String updateParam){
		// The escaped key fills {0} and updateParam fills {1} without any escaping, so the caller
		// must quote and escape the values it contains.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(MOD_ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values){
		// The field list and value list are inserted exactly as passed, and the statement ends
		// with a semicolon.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * Doubling backslashes and quotes keeps the value inside its literal, so x'y becomes x''y.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}



	

	

	private String modId ="";

	public String getModId() {
		return modId;
	}

	public void setModId(String modId) {
		this.modId = modId;
	}

	private String modName ="";

	public String getModName() {
		return modName;
	}

	public void setModName(String modName) {
		this.modName = modName;
	}

	/**
	 * modLevel and sort are Integers and stay null until they are set, while the String fields
	 * start as empty strings.
	 */
	private Integer modLevel;

	public Integer getModLevel() {
		return modLevel;
	}

	public void setModLevel(Integer modLevel) {
		this.modLevel = modLevel;
	}

	private String modKey ="";

	public String getModKey() {
		return modKey;
	}

	public void setModKey(String modKey) {
		this.modKey = modKey;
	}

	private String modUrl ="";

	public String getModUrl() {
		return modUrl;
	}

	public void setModUrl(String modUrl) {
		this.modUrl = modUrl;
	}

	private Integer sort;

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	private String iconUrl ="";

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Maps to column F_ID through fields.fId. Its accessors are named getFId and setFId.
	 */
	private String fId ="";

	public String getFId() {
		return fId;
	}

	public void setFId(String fId) {
		this.fId = fId;
	}

}
