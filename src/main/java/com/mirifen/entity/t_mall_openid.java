/*
 * Holds one row of t_mall_openid as a serializable bean and builds SQL strings keyed on the text
 * column OPEN_ID. The id is escaped and wrapped in single quotes in each statement, while update
 * and insert text from the caller is inserted unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_openid implements Serializable{

	public static String allFields="OPEN_ID,STATUS,CREATE_TIME";
	public static String primaryKey="OPEN_ID";
	public static String tableName="t_mall_openid";

	/**
	 * The doubled quotes in the pattern print as single quotes, so the id lands inside a SQL
	 * string literal.
	 */
	private static String sqlExists="select 1 from t_mall_openid where OPEN_ID=''{0}''";
	private static String sql="select * from t_mall_openid where OPEN_ID=''{0}''";
	private static String updateSql="update t_mall_openid set {1} where OPEN_ID=''{0}''";
	private static String deleteSql="delete from t_mall_openid where OPEN_ID=''{0}''";
	private static String instertSql="insert into t_mall_openid ({0}) values({1});";

	/**
	 * Doubles backslashes and single quotes; x'y becomes x''y, so the id stays inside its quotes.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\","\\\\").replace("'","''");
	}

	/**
	 * A null id is first turned into the text null, so the query looks for OPEN_ID='null'.
	 */
	public static String queryByIdentity(String OPEN_ID){
		return MessageFormat.format(sql,escapeLiteral(String.valueOf(OPEN_ID)));
	}

	public static String existsByIdentity(String OPEN_ID){
		return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(OPEN_ID)));
	}

	public static String deleteByIdentity(String OPEN_ID){
		return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(OPEN_ID)));
	}

	/**
	 * Only the id is escaped; updateParam is used as written.
	 */
	public static String updateByIdentity(String OPEN_ID,String updateParam){
		return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(OPEN_ID)),updateParam);
	}

	public static String insertByIdentity(String fileds, String values) { return MessageFormat.format(instertSql,fileds,values); }

	private String openId = ""  ; 
	public String getOpenId() { 
		return openId;
	}
	public void setOpenId(String openId) { 
		this.openId = openId;
	}
	private Integer status  ; 
	public Integer getStatus() { 
		return status;
	}
	public void setStatus(Integer status) { 
		this.status = status;
	}
	private Timestamp createTime  ; 
	public Timestamp getCreateTime() { 
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) { 
		this.createTime = createTime;
	}

	/**
	 * Column names for the three properties.
	 */
	public static class fields {
		public static String openId="OPEN_ID";
		public static String status="STATUS";
		public static String createTime="CREATE_TIME";

	}
}
