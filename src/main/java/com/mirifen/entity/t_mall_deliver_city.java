/*
 * Builds SQL statements for one row of t_mall_deliver_city, keyed by an Integer ID, and holds a
 * row as a serializable bean. The bean has Integer, String and java.sql.Time properties. The key
 * is written into the patterns unquoted, while update and insert fragments are inserted verbatim.
 * The fields class lists the column names for composing those fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Time;
import java.text.MessageFormat;

public class t_mall_deliver_city implements Serializable
{
	public static String allFields = "ID,DELIVER_ID,DC_NO,CITY_ID,DAYS,BEGIN_TIMES,END_TIMES,LEVEL";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_deliver_city";

	/**
	 * {0} sits unquoted after ID=, so it must render as a bare number, for example ID=7.
	 */
	private static String sqlExists="select 1 from t_mall_deliver_city where ID={0}";
	private static String sql="select * from t_mall_deliver_city where ID={0}";
	private static String updateSql="update t_mall_deliver_city set {1} where ID={0}";
	private static String deleteSql="delete from t_mall_deliver_city where ID={0}";
	private static String instertSql="insert into t_mall_deliver_city ({0}) values({1});";
	
	
	/**
	 * String.valueOf keeps MessageFormat from applying locale digit grouping to the Integer, so
	 * 1000 stays 1000 and does not become 1,000. A null ID renders as ID=null.
	 */
	public static String queryByIdentity(Integer ID) {
		
		return MessageFormat.format(sql, String.valueOf(ID));
	}	
	
	public static String existsByIdentity(Integer ID) {

		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}
		
	public static String deleteByIdentity(Integer ID) {

		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}

	/**
	 * updateParam is copied into the SET clause unchanged and must already be valid SQL, for
	 * example DAYS=3,LEVEL=1.
	 */
	public static String updateByIdentity(Integer ID,String updateParam) {
		
		return MessageFormat.format(updateSql, String.valueOf(ID),updateParam);
	}
	
	/**
	 * The column and value lists are inserted as given, and the statement ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values) {		

		return MessageFormat.format(instertSql, fileds,values);
	}

	public static class fields{
		public static String id="ID";
		public static String deliverId="DELIVER_ID";
		public static String dcNo="DC_NO";
		public static String cityId="CITY_ID";
		public static String days="DAYS";
		public static String beginTimes="BEGIN_TIMES";
		public static String endTimes="END_TIMES";
		public static String level="LEVEL";

	}
	
	
	
	private Integer id;
 	
	public Integer getId(){
		return this.id;
	}
	
	public void setId(Integer id){
		this.id = id;
	}
	
	private Integer deliverId;
 	
	public Integer getDeliverId(){
		return this.deliverId;
	}
	
	public void setDeliverId(Integer deliverId){
		this.deliverId = deliverId;
	}
	
	private String dcNo="";
 	
	public String getDcNo(){
		return this.dcNo;
	}
	
	public void setDcNo(String dcNo){
		this.dcNo = dcNo;
	}
	
	private Integer cityId;
 	
	public Integer getCityId(){
		return this.cityId;
	}
	
	public void setCityId(Integer cityId){
		this.cityId = cityId;
	}
	
	private Integer days;
 	
	public Integer getDays(){
		return this.days;
	}
	
	public void setDays(Integer days){
		this.days = days;
	}
	
	/**
	 * beginTimes and endTimes are java.sql.Time values, so they carry only a time of day, and both
	 * stay null until set.
	 */
	private Time beginTimes;
 	
	public Time getBeginTimes(){
		return this.beginTimes;
	}
	
	public void setBeginTimes(Time beginTimes){
		this.beginTimes = beginTimes;
	}
	
	private Time endTimes;
 	
	public Time getEndTimes(){
		return this.endTimes;
	}
	
	public void setEndTimes(Time endTimes){
		this.endTimes = endTimes;
	}
	
	private Integer level;
 	
	public Integer getLevel(){
		return this.level;
	}
	
	public void setLevel(Integer level){
		this.level = level;
	}
	
	
}
