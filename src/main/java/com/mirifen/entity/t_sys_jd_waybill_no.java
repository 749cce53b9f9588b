/*
 * Builds SQL text for single-row reads, existence checks, deletes, updates and inserts on
 * t_sys_jd_waybill_no, and holds one row's values as a bean. The key-based builders turn the ID
 * into text with String.valueOf, pass it through escapeLiteral, and then MessageFormat substitutes
 * it into one of the static patterns. The update and insert builders take caller-built SQL
 * fragments and insert them as given. The builders only return strings and share no mutable state,
 * so they can be called in any order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 京东物流单号池
 */
public class t_sys_jd_waybill_no implements Serializable{
	 public static String allFields="ID,WAYBILL_NO,CREATE_TIME,USED,ORDER_NO,EXPIRE_TIME,USE_TIME,DELIVER_ID";
	 public static String primaryKey ="ID";
	 public static String tableName ="t_sys_jd_waybill_no";
		
	 /**
	  * A doubled single quote is MessageFormat's escape for one literal quote, so ''{0}'' renders
	  * as '{0}' with the argument placed inside the quotes. A lone quote would instead make {0}
	  * literal text, and nothing would be substituted.
	  */
	 private static String  sqlExists = "select 1 from t_sys_jd_waybill_no where ID=''{0}''";
	 private static String  sql = "select * from t_sys_jd_waybill_no where ID=''{0}''";
	 private static String  updateSql = "update t_sys_jd_waybill_no set {1} where ID=''{0}''";
	 private static String  deleteSql = "delete from t_sys_jd_waybill_no where ID=''{0}''";
	 private static String  instertSql ="insert into t_sys_jd_waybill_no ({0}) values({1});";



	 public static class fields{
		 public static String id="ID";
		 public static String waybillNo="WAYBILL_NO";
		 public static String createTime="CREATE_TIME";
		 public static String used="USED";
		 public static String orderNo="ORDER_NO";
		 public static String expireTime="EXPIRE_TIME";
		 public static String useTime="USE_TIME";
		 public static String deliverId="DELIVER_ID";
	 }
	
	/**
	 * 根据表主键获取对应的查询sql语句
     * @param ID
	 * @return sql
	 */
	public static String queryByIdentity(String ID){    
		// String.valueOf turns a null ID into the text null, so the result reads where ID='null'
		// instead of throwing. Because the argument passed is a String, MessageFormat applies no
		// number grouping to it.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(ID))); 
	}
	
	public static String existsByIdentity(String ID){
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(ID)));
	}
	
	public static String deleteByIdentity(String ID){
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(ID)));
	}
	
	/**
	 * @param ID
	 * @param updateParam FieldName1 ='Value1',FieldName2 ='Value2'
	 * @return
	 */
	public static String updateByIdentity(String ID,String updateParam){
		// Arguments fill {0} with the escaped ID and {1} with updateParam. updateParam goes in
		// exactly as given, so the caller must quote and escape its values, as in FieldName1
		// ='Value1'.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * Doubles each backslash and each single quote so the value stays inside its quoted literal.
	 * For example, ab'c becomes ab''c and a\b becomes a\\b.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private String id="";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String waybillNo="";

	public String getWaybillNo() {
		return waybillNo;
	}

	public void setWaybillNo(String waybillNo) {
		this.waybillNo = waybillNo;
	}

	private String createTime="";

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Unlike the String fields, which start as an empty string, this Integer is null until it is
	 * set.
	 */
	private Integer used;

	public Integer getUsed() {
		return used;
	}

	public void setUsed(Integer used) {
		this.used = used;
	}

	private String orderNo="";

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	private String expireTime="";

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	private String useTime="";

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	private String deliverId="";

	public String getDeliverId() {
		return deliverId;
	}

	public void setDeliverId(String deliverId) {
		this.deliverId = deliverId;
	}

}
