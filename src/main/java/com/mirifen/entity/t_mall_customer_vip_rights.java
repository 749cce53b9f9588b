/*
 * Models one row of t_mall_customer_vip_rights, a per-level right with id, type, name, data, URL
 * template and three String flags for ownership, display and status. It also builds SQL text keyed
 * by ID. Each static builder fills a MessageFormat template: the ID is first passed through quote,
 * while any SET clause or insert column and value list is copied in unchanged. The nested fields
 * class lists the column names that callers use to write those fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_vip_rights implements Serializable {

	/**
	 * These are the ten columns, in property order. The nested fields class holds the same names
	 * one per constant.
	 */
	public static String allFields = "ID,LEVEL,RIGHT_ID,RIGHT_TYPE,RIGHT_NAME,RIGHT_DATA,RIGHT_DIRECT_URL,HAS_RIGHT,IS_SHOW,STATUS";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_customer_vip_rights";
	
	/**
	 * MessageFormat reads '' as a literal quote, so ID 12 yields select 1 from
	 * t_mall_customer_vip_rights where ID='12'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_vip_rights where ID=''{0}''";
	private static String sql = "select * from t_mall_customer_vip_rights where ID=''{0}''";
	/**
	 * The SET text is taken exactly as passed. For example, IS_SHOW='0' with ID 3 gives update ...
	 * set IS_SHOW='0' where ID='3', and only the ID is escaped.
	 */
	private static String updateSql = "update t_mall_customer_vip_rights set {1} where ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_vip_rights where ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_vip_rights ({0}) values({1});";
	
	public static String queryByIdentity( String ID){
		return MessageFormat.format(sql,quote(ID));
	}
	
	public static String existsByIdentity(String ID){
		return MessageFormat.format(sqlExists,quote(ID));
	}
	
	public static String deleteByIdentity( String ID){
		return MessageFormat.format(deleteSql,quote(ID));
	}
	
	public static String updateByIdentity( String ID,String updateParam){
		return MessageFormat.format(updateSql,quote(ID),updateParam);
	}

	/**
	 * Prepares the ID for the quoted slot: null turns into the text null, and every backslash and
	 * single quote is doubled, so it's becomes it''s.
	 */
	private static String quote(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

    /**
     * Both lists are inserted raw into the parentheses, so string values must arrive already
     * quoted. The result ends with a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
	
	private String id = "";

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	/**
	 * Level is the only Integer property and stays null until it is set.
	 */
	private Integer level; // 等级

	public Integer getLevel(){
		return level;
	}

	public void setLevel(Integer level){
		this.level=level;
	}

	private String rightId = ""; // 权益ID

	public String getRightId(){
		return rightId;
	}

	public void setRightId(String rightId){
		this.rightId=rightId;
	}

	private String rightType = ""; // 权益类型

	public String getRightType(){
		return rightType;
	}

	public void setRightType(String rightType){
		this.rightType=rightType;
	}

	private String rightName = ""; // 权益名称

	public String getRightName(){
		return rightName;
	}

	public void setRightName(String rightName){
		this.rightName=rightName;
	}

	private String rightData = ""; // 权益内容

	public String getRightData(){
		return rightData;
	}

	public void setRightData(String rightData){
		this.rightData=rightData;
	}

	private String rightDirectUrl = ""; // 权益url模板

	public String getRightDirectUrl(){
		return rightDirectUrl;
	}

	public void setRightDirectUrl(String rightDirectUrl){
		this.rightDirectUrl=rightDirectUrl;
	}

	/**
	 * The flags are Strings defaulting to empty, not booleans.
	 */
	private String hasRight = ""; // 是否拥有

	public String getHasRight(){
		return hasRight;
	}

	public void setHasRight(String hasRight){
		this.hasRight=hasRight;
	}

	private String isShow = ""; // 是否展示

	public String getIsShow(){
		return isShow;
	}

	public void setIsShow(String isShow){
		this.isShow=isShow;
	}

	private String status = ""; // 是否删除

	public String getStatus(){
		return status;
	}

	public void setStatus(String status){
		this.status=status;
	}

	/**
	 * Column-name constants keyed by property name, for writing SET clauses and insert column
	 * lists.
	 */
	public static class fields {
		
		public static String id = "ID";
		public static String level = "LEVEL"; // 等级
		public static String rightId = "RIGHT_ID"; // 权益ID
		public static String rightType = "RIGHT_TYPE"; // 权益类型
		public static String rightName = "RIGHT_NAME"; // 权益名称
		public static String rightData = "RIGHT_DATA"; // 权益内容
		public static String rightDirectUrl = "RIGHT_DIRECT_URL"; // 权益url模板
		public static String hasRight = "HAS_RIGHT"; // 是否拥有
		public static String isShow = "IS_SHOW"; // 是否展示
		public static String status = "STATUS"; // 是否删除

	}
}
