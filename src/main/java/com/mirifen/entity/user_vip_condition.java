/*
 * Maps rows of user_vip_condition to a bean and builds SQL for that table. Rows are keyed by an
 * Integer id and hold an integer type and state and a text value. The identity builders convert
 * the id with String.valueOf and place it unquoted in the where clause. insertByIdentity and
 * updateByIdentity place the caller's text unchanged, and instances hold one row.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class user_vip_condition implements Serializable{

	public static String allFields="id,type,value,state";
	public static String primaryKey="id";

	public static class fields{
		public static String id = "id";
		public static String type = "type";
		public static String value = "value";
		public static String state = "state";
	}
	
	public static String tableName="user_vip_condition";

	/**
	 * id is numeric, so {0} carries no quotes: id 7 gives select 1 from user_vip_condition where
	 * id=7.
	 */
	private static String sqlExists="select 1 from user_vip_condition where id={0}";
	private static String sql="select * from user_vip_condition where id={0}";
	private static String updateSql="update user_vip_condition set {1} where id={0}";
	private static String deleteSql="delete from user_vip_condition where id={0}";
	private static String instertSql="insert into user_vip_condition ({0}) values({1});";

	public static String queryByIdentity(Integer id){
		// Converting first keeps MessageFormat from grouping digits, so 12000 stays 12000 rather
		// than 12,000; a null id becomes id=null, which matches no row.
		return MessageFormat.format(sql,String.valueOf(id));
	}
	public static String existsByIdentity(Integer id){
		return MessageFormat.format(sqlExists,String.valueOf(id));
	}
	public static String deleteByIdentity(Integer id){
		return MessageFormat.format(deleteSql,String.valueOf(id));
	}
	public static String updateByIdentity(Integer id,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(id),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}

	//id
	private Integer id;
	
	public Integer getId(){
		return this.id;
	}
	public void setId(Integer value){
		this.id=value;
	}
	//type
	private Integer type;
	
	public Integer getType(){
		return this.type;
	}
	public void setType(Integer value){
		this.type=value;
	}
	//value
	private String value="";
	
	public String getValue(){
		return this.value;
	}
	public void setValue(String value){
		this.value=value;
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
