/*
 * Maps rows of user_store_duty, keyed by open_id with a name and a state, to a bean and builds SQL
 * text for that table. Each builder that takes an open_id passes it through quoteValue before
 * MessageFormat places it inside the quoted where clause. insertByIdentity takes caller-built
 * column and value lists. Instances hold one row's values.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class user_store_duty implements Serializable{

	public static String allFields="open_id,name,state";
	public static String primaryKey="open_id";

	public static class fields{
		public static String openId = "open_id";
		public static String name = "name";
		public static String state = "state";
	}
	
	public static String tableName="user_store_duty";

	private static String sqlExists="select 1 from user_store_duty where open_id=''{0}''";
	private static String sql="select * from user_store_duty where open_id=''{0}''";
	private static String updateSql="update user_store_duty set {1} where open_id=''{0}''";
	private static String deleteSql="delete from user_store_duty where open_id=''{0}''";
	private static String instertSql="insert into user_store_duty ({0}) values({1});";

	/**
	 * Backslashes are doubled before quotes, so the quote step adds nothing that would be doubled
	 * again; for example it\'s becomes it\\''s.
	 */
	private static String quoteValue(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	public static String queryByIdentity(String open_id){
		return MessageFormat.format(sql,quoteValue(open_id));
	}
	public static String existsByIdentity(String open_id){
		return MessageFormat.format(sqlExists,quoteValue(open_id));
	}
	public static String deleteByIdentity(String open_id){
		return MessageFormat.format(deleteSql,quoteValue(open_id));
	}
	/**
	 * The open_id fills {0} and updateParam fills {1}, though {1} comes first in the template
	 * text; updateParam goes in unchanged, so any values in it must already be written as SQL
	 * literals.
	 */
	public static String updateByIdentity(String open_id,String updateParam){
		return MessageFormat.format(updateSql,quoteValue(open_id),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}

	//open_id
	private String openId="";
	
	public String getOpenId(){
		return this.openId;
	}
	public void setOpenId(String value){
		this.openId=value;
	}
	//name
	private String name="";
	
	public String getName(){
		return this.name;
	}
	public void setName(String value){
		this.name=value;
	}
	//state
	private Integer state;
	
	public Integer getState(){
		return this.state;
	}
	public void setState(Integer value){
		this.state=value;
	}
	
	
	
}
