/*
 * Maps one t_sys_group_pic row keyed by PIC_ID and builds statement text for it with
 * MessageFormat. A doubled apostrophe around {0} yields a quoted id, so id P9 gives select * from
 * t_sys_group_pic where PIC_ID='P9'. Instances hold the eight columns. Strings default to empty
 * text; picType, createTime and sort default to null.
 */
package com.mirifen.entity;

import java.sql.Timestamp;
import java.text.MessageFormat;

//t_sys_group_pic
public class t_sys_group_pic   {
	public static String allFields="PIC_ID,GROUP_ID,PIC_NAME,PIC_ADDR,EXP_NAME,PIC_TYPE,CREATE_TIME,SORT";
	public static String primaryKey="PIC_ID";
	public static String tableName="t_sys_group_pic";
	private static String sqlExists = "select 1 from t_sys_group_pic where PIC_ID=''{0}''";
	private static String sql = "select * from t_sys_group_pic where PIC_ID=''{0}''";	
	/**
	 * Positional placeholders: {0} is the id passed first, {1} the ready-made SET clause such as
	 * SORT=3.
	 */
	private static String updateSql="update t_sys_group_pic set {1} where PIC_ID=''{0}''";
	private static String deleteSql="delete from t_sys_group_pic where PIC_ID=''{0}''";
	/**
	 * The column list and value list are copied in as given, so the values must line up with the
	 * columns. The statement ends in a semicolon.
	 */
	private static String instertSql="insert into t_sys_group_pic ({0}) values({1});";

	public static String queryByIdentity(String PIC_ID)
	{
		return MessageFormat.format(sql, PIC_ID);
	}

	public static String existsByIdentity(String PIC_ID)
	{
		// Selects the constant 1, so existence is judged by whether a row is returned.
		return MessageFormat.format(sqlExists, PIC_ID);
	}

	public static String deleteByIdentity(String PIC_ID)
	{
		return MessageFormat.format(deleteSql, PIC_ID);
	}

	public static String updateByIdentity(String PIC_ID, String updateParam)
	{
		return MessageFormat.format(updateSql, PIC_ID, updateParam);
	}

	public static String insertByIdentity(String fileds, String values)
	{
		return MessageFormat.format(instertSql, fileds, values);
	}

	//类的表字段   对应类的属性请用 getter setter实现
    public static class fields {
    	 public static String picId="PIC_ID";
    	 public static String groupId="GROUP_ID";
    	 public static String picName="PIC_NAME";
    	 public static String picAddr="PIC_ADDR";
    	 public static String expName="EXP_NAME";
    	 public static String picType="PIC_TYPE";
    	 public static String createTime="CREATE_TIME";
    	 public static String sort="SORT";
    }
	private String picId="";
	 public String getPicId(){
		 return picId;
	}

	public  void setPicId(String picId){
		 this.picId=picId;
	}
	private String groupId="";
	 public String getGroupId(){
		 return groupId;
	}

	public  void setGroupId(String groupId){
		 this.groupId=groupId;
	}
	private String picName="";
	 public String getPicName(){
		 return picName;
	}

	public  void setPicName(String picName){
		 this.picName=picName;
	}
	private String picAddr="";
	 public String getPicAddr(){
		 return picAddr;
	}

	public  void setPicAddr(String picAddr){
		 this.picAddr=picAddr;
	}
	/**
	 * PIC_TYPE and SORT are Integer and CREATE_TIME a Timestamp. All are left null until set,
	 * unlike the string fields above.
	 */
	private String expName="";
	private Integer picType;
	private Timestamp createTime;
	private Integer sort;
	 public String getExpName(){
		 return expName;
	}

	public  void setExpName(String expName){
		 this.expName=expName;
	}
	 public Integer getPicType(){
		return picType;
	}

	public  void setPicType(Integer picType){
		this.picType=picType;
	}
	 public Timestamp getCreateTime(){
		return createTime;
	}

	public  void setCreateTime(Timestamp createTime){
		this.createTime=createTime;
	}
	 public Integer getSort(){
		return sort;
	}
	public  void setSort(Integer sort){
		this.sort=sort;
	}
}
