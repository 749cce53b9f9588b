/*
 * Maps rows pairing GROUP_ID and GROUP_NAME with a product's id, name, count and price, and builds
 * statement text keyed on PRO_ID. Every keyed template filters only on PRO_ID, so the select,
 * update and delete it produces match all rows with that product id, whatever their GROUP_ID.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;

//t_sys_group_product
public class t_sys_group_product implements Serializable   {
	/**
	 * Six columns, in the same order as the nested fields class.
	 */
	public static String allFields="GROUP_ID,GROUP_NAME,PRO_ID,PRO_NAME,PRO_COUNT,PRO_PRICE";
	public static String primaryKey="PRO_ID";
	public static String tableName="t_sys_group_product";
	private static String sqlExists = "select 1 from t_sys_group_product where PRO_ID=''{0}''";
	private static String sql = "select * from t_sys_group_product where PRO_ID=''{0}''";	
	/**
	 * With id X1 and PRO_COUNT=5 the result is update t_sys_group_product set PRO_COUNT=5 where
	 * PRO_ID='X1'.
	 */
	private static String updateSql="update t_sys_group_product set {1} where PRO_ID=''{0}''";
	private static String deleteSql="delete from t_sys_group_product where PRO_ID=''{0}''";
	/**
	 * Columns go into {0} and values into {1} unchanged; values must already be quoted where the
	 * column is text.
	 */
	private static String instertSql="insert into t_sys_group_product ({0}) values({1});";

	public static String queryByIdentity(String PRO_ID)
	{
		return MessageFormat.format(sql, PRO_ID);
	}

	public static String existsByIdentity(String PRO_ID)
	{
		return MessageFormat.format(sqlExists, PRO_ID);
	}

	public static String deleteByIdentity(String PRO_ID)
	{
		return MessageFormat.format(deleteSql, PRO_ID);
	}

	public static String updateByIdentity(String PRO_ID, String updateParam)
	{
		return MessageFormat.format(updateSql, PRO_ID, updateParam);
	}

	public static String insertByIdentity(String fileds, String values)
	{
		return MessageFormat.format(instertSql, fileds, values);
	}

	//类的表字段   对应类的属性请用 getter setter实现
    public static class fields {
    	 public static String groupId="GROUP_ID";
    	 public static String groupName="GROUP_NAME";
    	 public static String proId="PRO_ID";
    	 public static String proName="PRO_NAME";
    	 public static String proCount="PRO_COUNT";
    	 public static String proPrice="PRO_PRICE";
    }
	private String groupId="";
	 public String getGroupId(){
		 return groupId;
	}

	public  void setGroupId(String groupId){
		 this.groupId=groupId;
	}
	private String groupName="";
	 public String getGroupName(){
		 return groupName;
	}

	public  void setGroupName(String groupName){
		 this.groupName=groupName;
	}
	private String proId="";
	 public String getProId(){
		 return proId;
	}

	public  void setProId(String proId){
		 this.proId=proId;
	}
	private String proName="";
	private Integer proCount;
	/**
	 * PRO_PRICE uses BigDecimal so a decimal price keeps its exact digits. It and proCount start
	 * null, unlike the string fields.
	 */
	private BigDecimal proPrice;
	 public String getProName(){
		 return proName;
	}

	public  void setProName(String proName){
		 this.proName=proName;
	}
	 public Integer getProCount(){
		return proCount;
	}

	public  void setProCount(Integer proCount){
		this.proCount=proCount;
	}
	 public BigDecimal getProPrice(){
		return proPrice;
	}

	public  void setProPrice(BigDecimal proPrice){
		this.proPrice=proPrice;
	}

}
