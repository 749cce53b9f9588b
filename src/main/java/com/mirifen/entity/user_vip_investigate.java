/*
 * Maps rows of user_vip_investigate, a per-user record of fourteen columns keyed by user_id, to a
 * bean and builds SQL text for that table. The static builders use MessageFormat to place the
 * user_id between quotes in the where clause of the select, exists, delete and update templates.
 * insertByIdentity fills the column and value lists with text the caller prepares. Instances carry
 * one row: sex and incometype are Integer codes and createTime a Timestamp, all null until set,
 * while every other column, birthday included, is a String starting empty.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class user_vip_investigate implements Serializable{

	/**
	 * Columns appear in the same order as fields and the properties, so this string can fill the
	 * column list of insertByIdentity when a value is supplied for every column.
	 */
	public static String allFields="user_id,name,sex,birthday,mobile,incometype,address,kid_age,industry,known_scene,eat_scene,buy_scene,evulate,create_time";
	public static String primaryKey="user_id";

	public static class fields{
		public static String userId = "user_id";
		public static String name = "name";
		public static String sex = "sex";
		public static String birthday = "birthday";
		public static String mobile = "mobile";
		public static String incometype = "incometype";
		public static String address = "address";
		public static String kidAge = "kid_age";
		public static String industry = "industry";
		public static String knownScene = "known_scene";
		public static String eatScene = "eat_scene";
		public static String buyScene = "buy_scene";
		public static String evulate = "evulate";
		public static String createTime = "create_time";
	}
	
	public static String tableName="user_vip_investigate";

	/**
	 * Selects the constant 1 for each matching row, so its result only tells whether a row with
	 * that user_id exists.
	 */
	private static String sqlExists="select 1 from user_vip_investigate where user_id=''{0}''";
	private static String sql="select * from user_vip_investigate where user_id=''{0}''";
	private static String updateSql="update user_vip_investigate set {1} where user_id=''{0}''";
	private static String deleteSql="delete from user_vip_investigate where user_id=''{0}''";
	private static String instertSql="insert into user_vip_investigate ({0}) values({1});";

	public static String queryByIdentity(String user_id){
		return MessageFormat.format(sql,String.valueOf(user_id));
	}
	public static String existsByIdentity(String user_id){
		return MessageFormat.format(sqlExists,String.valueOf(user_id));
	}
	/**
	 * Example: "u3" gives delete from user_vip_investigate where user_id='u3', which removes every
	 * row with that user_id.
	 */
	public static String deleteByIdentity(String user_id){
		return MessageFormat.format(deleteSql,String.valueOf(user_id));
	}
	public static String updateByIdentity(String user_id,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(user_id),updateParam);
	}
	/**
	 * fileds and values are pasted in unchanged and must line up position by position, for example
	 * fileds "user_id,sex" with values "'u3',1".
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}

	//user_id
	private String userId="";
	
	public String getUserId(){
		return this.userId;
	}
	public void setUserId(String value){
		this.userId=value;
	}
	//name
	private String name="";
	
	public String getName(){
		return this.name;
	}
	public void setName(String value){
		this.name=value;
	}
	//sex
	private Integer sex;
	
	public Integer getSex(){
		return this.sex;
	}
	public void setSex(Integer value){
		this.sex=value;
	}
	//birthday
	private String birthday="";
	
	public String getBirthday(){
		return this.birthday;
	}
	public void setBirthday(String value){
		this.birthday=value;
	}
	//mobile
	private String mobile="";
	
	public String getMobile(){
		return this.mobile;
	}
	public void setMobile(String value){
		this.mobile=value;
	}
	//incometype
	private Integer incometype;
	
	public Integer getIncometype(){
		return this.incometype;
	}
	public void setIncometype(Integer value){
		this.incometype=value;
	}
	//address
	private String address="";
	
	public String getAddress(){
		return this.address;
	}
	public void setAddress(String value){
		this.address=value;
	}
	//kid_age
	private String kidAge="";
	
	public String getKidAge(){
		return this.kidAge;
	}
	public void setKidAge(String value){
		this.kidAge=value;
	}
	//industry
	private String industry="";
	
	public String getIndustry(){
		return this.industry;
	}
	public void setIndustry(String value){
		this.industry=value;
	}
	//known_scene
	private String knownScene="";
	
	public String getKnownScene(){
		return this.knownScene;
	}
	public void setKnownScene(String value){
		this.knownScene=value;
	}
	//eat_scene
	private String eatScene="";
	
	public String getEatScene(){
		return this.eatScene;
	}
	public void setEatScene(String value){
		this.eatScene=value;
	}
	//buy_scene
	private String buyScene="";
	
	public String getBuyScene(){
		return this.buyScene;
	}
	public void setBuyScene(String value){
		this.buyScene=value;
	}
	//evulate
	private String evulate="";
	
	public String getEvulate(){
		return this.evulate;
	}
	public void setEvulate(String value){
		this.evulate=value;
	}
	//create_time
	private Timestamp createTime;
	
	public Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(Timestamp value){
		this.createTime=value;
	}
	
	
	
}
