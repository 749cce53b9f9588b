/*
 * Maps one t_sys_gys row keyed by GYS_ID. Its columns include ADDR, PHONE, BANK, BANK_NUMBER,
 * PAY_TYPE and TAX, plus creation and deletion timestamps. Static methods fill MessageFormat
 * templates, where ''{0}'' renders the id in single quotes, and return select, exists, update,
 * delete or insert text without running it. GYS_TYPE is the only Integer and the two times are the
 * only Timestamps; they start null. Every other column is a string that starts as empty text.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

//t_sys_gys
public class t_sys_gys implements Serializable   {
	/**
	 * All 19 columns, in the same order as the constants in the nested fields class.
	 */
	public static String allFields="GYS_ID,GYS_NAME,GYS_TYPE,ADDR,CONTACT_USER,PHONE,KEYWORD,CREATE_TIME,DELETE_TIME,SUPPORT_TYPE,MEMO,BANK,BANK_USER,BANK_NUMBER,PAY_TYPE,FK_YD,IFKP,KP_TYPE,TAX";
	public static String primaryKey="GYS_ID";
	public static String tableName="t_sys_gys";
	private static String sqlExists = "select 1 from t_sys_gys where GYS_ID=''{0}''";
	private static String sql = "select * from t_sys_gys where GYS_ID=''{0}''";	
	/**
	 * {0} is the id and {1} the caller's SET clause. Id G1 with PHONE='123' gives update t_sys_gys
	 * set PHONE='123' where GYS_ID='G1'.
	 */
	private static String updateSql="update t_sys_gys set {1} where GYS_ID=''{0}''";
	private static String deleteSql="delete from t_sys_gys where GYS_ID=''{0}''";
	/**
	 * fileds and values are spliced in verbatim, so values must be SQL literals in the same order
	 * as the columns. The result ends with a semicolon.
	 */
	private static String instertSql="insert into t_sys_gys ({0}) values({1});";

	public static String queryByIdentity(String GYS_ID)
	{
		// A null id is formatted by MessageFormat as the word null, producing GYS_ID='null'.
		return MessageFormat.format(sql, GYS_ID);
	}

	public static String existsByIdentity(String GYS_ID)
	{
		// Selects the constant 1, so existence is read from whether any row is returned.
		return MessageFormat.format(sqlExists, GYS_ID);
	}

	public static String deleteByIdentity(String GYS_ID)
	{
		return MessageFormat.format(deleteSql, GYS_ID);
	}

	public static String updateByIdentity(String GYS_ID, String updateParam)
	{
		return MessageFormat.format(updateSql, GYS_ID, updateParam);
	}

	public static String insertByIdentity(String fileds, String values)
	{
		return MessageFormat.format(instertSql, fileds, values);
	}

	//类的表字段   对应类的属性请用 getter setter实现
    public static class fields {
    	 public static String gysId="GYS_ID";
    	 public static String gysName="GYS_NAME";
    	 public static String gysType="GYS_TYPE";
    	 public static String addr="ADDR";
    	 public static String contactUser="CONTACT_USER";
    	 public static String phone="PHONE";
    	 public static String keyword="KEYWORD";
    	 public static String createTime="CREATE_TIME";
    	 public static String deleteTime="DELETE_TIME";
    	 public static String supportType="SUPPORT_TYPE";
    	 public static String memo="MEMO";
    	 public static String bank="BANK";
    	 public static String bankUser="BANK_USER";
    	 public static String bankNumber="BANK_NUMBER";
    	 public static String payType="PAY_TYPE";
    	 public static String fkYd="FK_YD";
    	 public static String ifkp="IFKP";
    	 public static String kpType="KP_TYPE";
    	 public static String tax="TAX";
    }
	private String gysId="";
	 public String getGysId(){
		 return gysId;
	}

	public  void setGysId(String gysId){
		 this.gysId=gysId;
	}
	private String gysName="";
	/**
	 * GYS_TYPE is an Integer without an initializer, so it stays null until set. Unboxing it
	 * earlier throws NullPointerException.
	 */
	private Integer gysType;
	 public String getGysName(){
		 return gysName;
	}

	public  void setGysName(String gysName){
		 this.gysName=gysName;
	}
	 public Integer getGysType(){
		return gysType;
	}

	public  void setGysType(Integer gysType){
		this.gysType=gysType;
	}
	private String addr="";
	 public String getAddr(){
		 return addr;
	}

	public  void setAddr(String addr){
		 this.addr=addr;
	}
	private String contactUser="";
	 public String getContactUser(){
		 return contactUser;
	}

	public  void setContactUser(String contactUser){
		 this.contactUser=contactUser;
	}
	private String phone="";
	 public String getPhone(){
		 return phone;
	}

	public  void setPhone(String phone){
		 this.phone=phone;
	}
	private String keyword="";
	private Timestamp createTime;
	/**
	 * Both timestamps start null; a row not yet stamped reads back null, not empty text.
	 */
	private Timestamp deleteTime;
	 public String getKeyword(){
		 return keyword;
	}

	public  void setKeyword(String keyword){
		 this.keyword=keyword;
	}
	 public Timestamp getCreateTime(){
		return createTime;
	}

	public  void setCreateTime(Timestamp createTime){
		this.createTime=createTime;
	}
	 public Timestamp getDeleteTime(){
		return deleteTime;
	}

	public  void setDeleteTime(Timestamp deleteTime){
		this.deleteTime=deleteTime;
	}
	private String supportType="";
	 public String getSupportType(){
		 return supportType;
	}

	public  void setSupportType(String supportType){
		 this.supportType=supportType;
	}
	private String memo="";
	 public String getMemo(){
		 return memo;
	}

	public  void setMemo(String memo){
		 this.memo=memo;
	}
	private String bank="";
	 public String getBank(){
		 return bank;
	}

	public  void setBank(String bank){
		 this.bank=bank;
	}
	private String bankUser="";
	 public String getBankUser(){
		 return bankUser;
	}

	public  void setBankUser(String bankUser){
		 this.bankUser=bankUser;
	}
	/**
	 * BANK_NUMBER is text, so leading zeros and separators are kept exactly as set.
	 */
	private String bankNumber="";
	 public String getBankNumber(){
		 return bankNumber;
	}

	public  void setBankNumber(String bankNumber){
		 this.bankNumber=bankNumber;
	}
	private String payType="";
	 public String getPayType(){
		 return payType;
	}

	public  void setPayType(String payType){
		 this.payType=payType;
	}
	private String fkYd="";
	 public String getFkYd(){
		 return fkYd;
	}

	public  void setFkYd(String fkYd){
		 this.fkYd=fkYd;
	}
	private String ifkp="";
	 public String getIfkp(){
		 return ifkp;
	}

	public  void setIfkp(String ifkp){
		 this.ifkp=ifkp;
	}
	private String kpType="";
	 public String getKpType(){
		 return kpType;
	}

	public  void setKpType(String kpType){
		 this.kpType=kpType;
	}
	/**
	 * TAX is held as text, so this class does no numeric parsing or range checking of it.
	 */
	private String tax="";
	 public String getTax(){
		 return tax;
	}

	public  void setTax(String tax){
		 this.tax=tax;
	}

}
