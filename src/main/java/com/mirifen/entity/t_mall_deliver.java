/*
 * Builds SQL statements for one row of t_mall_deliver, keyed by an Integer DELIVER_ID, and holds a
 * row as a serializable bean with string, Integer, BigDecimal and Timestamp properties. The key is
 * written into the patterns without quotes, and the update and insert fragments are inserted
 * verbatim. The fields class supplies column-name constants that callers can use to compose those
 * fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_deliver implements Serializable
{
	public static String allFields = "DELIVER_ID,DELIVER_NAME,FREIGHT,CONTACTS,PHONE,REMARK,STATUS,CREATE_TIME,YJH,YWLX,PRINT_TEMPLETE";
	public static String primaryKey = "DELIVER_ID";
	public static String tableName = "t_mall_deliver";

	/**
	 * The key has no quotes around it, so the rendered statement is valid SQL only when the
	 * argument is numeric text, for example DELIVER_ID=42.
	 */
	private static String sqlExists="select 1 from t_mall_deliver where DELIVER_ID={0}";
	private static String sql="select * from t_mall_deliver where DELIVER_ID={0}";
	private static String updateSql="update t_mall_deliver set {1} where DELIVER_ID={0}";
	private static String deleteSql="delete from t_mall_deliver where DELIVER_ID={0}";
	private static String instertSql="insert into t_mall_deliver ({0}) values({1});";
	
	
	/**
	 * The Integer is converted with String.valueOf first, because MessageFormat applies locale
	 * number formatting to numeric arguments and could render 12345 as 12,345. A null id becomes
	 * DELIVER_ID=null, which an SQL equality test never matches.
	 */
	public static String queryByIdentity(Integer DELIVER_ID) {
		
		return MessageFormat.format(sql, String.valueOf(DELIVER_ID));
	}	
	
	public static String existsByIdentity(Integer DELIVER_ID) {

		return MessageFormat.format(sqlExists, String.valueOf(DELIVER_ID));
	}
		
	public static String deleteByIdentity(Integer DELIVER_ID) {

		return MessageFormat.format(deleteSql, String.valueOf(DELIVER_ID));
	}

	/**
	 * updateParam lands in the SET clause as given, for example STATUS=1, so any quoting of text
	 * values is the caller's job.
	 */
	public static String updateByIdentity(Integer DELIVER_ID,String updateParam) {
		
		return MessageFormat.format(updateSql, String.valueOf(DELIVER_ID),updateParam);
	}
	
	/**
	 * fileds and values fill the column and value lists in order and must line up position by
	 * position. The statement ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values) {		

		return MessageFormat.format(instertSql, fileds,values);
	}

	public static class fields{
		public static String deliverId="DELIVER_ID";
		public static String deliverName="DELIVER_NAME";
		public static String freight="FREIGHT";
		public static String contacts="CONTACTS";
		public static String phone="PHONE";
		public static String remark="REMARK";
		public static String status="STATUS";
		public static String createTime="CREATE_TIME";
		public static String yjh="YJH";
		public static String ywlx="YWLX";
		public static String thsj="THSJ";	
		public static String printTemplete="PRINT_TEMPLETE";
		public static String printArea="PRINT_AREA";
		public static String deliverDays="DELIVER_DAYS";
	}
	

	/**
	 * Numeric, BigDecimal and Timestamp properties start as null, while most string properties
	 * start as empty strings.
	 */
	private Integer deliverId;
 	
	public Integer getDeliverId(){
		return this.deliverId;
	}
	
	public void setDeliverId(Integer deliverId){
		this.deliverId = deliverId;
	}
	
	private String deliverName="";
 	
	public String getDeliverName(){
		return this.deliverName;
	}
	
	public void setDeliverName(String deliverName){
		this.deliverName = deliverName;
	}
	
	private BigDecimal freight;
 	
	public BigDecimal getFreight(){
		return this.freight;
	}
	
	public void setFreight(BigDecimal freight){
		this.freight = freight;
	}
	
	private String contacts="";
 	
	public String getContacts(){
		return this.contacts;
	}
	
	public void setContacts(String contacts){
		this.contacts = contacts;
	}
	
	private String phone="";
 	
	public String getPhone(){
		return this.phone;
	}
	
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	private String remark="";
 	
	public String getRemark(){
		return this.remark;
	}
	
	public void setRemark(String remark){
		this.remark = remark;
	}
	
	private Integer status;
 	
	public Integer getStatus(){
		return this.status;
	}
	
	public void setStatus(Integer status){
		this.status = status;
	}
	
	private Timestamp createTime;
 	
	public Timestamp getCreateTime(){
		return this.createTime;
	}
	
	public void setCreateTime(Timestamp createTime){
		this.createTime = createTime;
	}
	
	private String yjh="";
 	
	public String getYjh(){
		return this.yjh;
	}
	
	public void setYjh(String yjh){
		this.yjh = yjh;
	}
	
	private Integer ywlx;
 	
	public Integer getYwlx(){
		return this.ywlx;
	}
	
	public void setYwlx(Integer ywlx){
		this.ywlx = ywlx;
	}
	
	/**
	 * Unlike the other string properties, thsj has no initial value, so it reads as null until it
	 * is set.
	 */
	private String thsj;
 	
	public String getThsj(){
		return this.thsj;
	}
	
	public void setThsj(String thsj){
		this.thsj = thsj;
	}
	
	
	private String printTemplete="";
 	
	public String getPrintTemplete(){
		return this.printTemplete;
	}
	
	public void setPrintTemplete(String printTemplete){
		this.printTemplete = printTemplete;
	}
	
	
	
}
