/*
 * Turns an ORDER_ID or caller-built fragments into SQL text for t_sys_order, and carries one row's
 * 21 columns in a bean. The select, exists and delete builders escape the key with escapeLiteral
 * after String.valueOf, then let MessageFormat wrap it in quotes. The update and insert builders
 * pass their fragments through unescaped, so callers must quote and escape values themselves. The
 * fields class and allFields list the same column names in the same order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 进货表
 */
public class t_sys_order implements Serializable{
	 public static String allFields="ORDER_ID,GYS_ID,SEND_PRICE,OTHER_PRICE,SUM_PRICE,PAY_TYPE,MEMO,CREATE_TIME,DELETE_TIME,JH_TIME,JH_TYPE,JH_ADDR,IFKP,KP_TYPE,TAX,FK_YD,ORDER_CODE,STATE,FILE_ADDR,PAY_DONE,USER_ID";
	 public static String primaryKey ="ORDER_ID";
	 public static String tableName ="t_sys_order";
		
	 /**
	  * Each doubled quote becomes one literal quote after MessageFormat runs, so the ID is placed
	  * between single quotes in the SQL.
	  */
	 private static String  sqlExists = "select 1 from t_sys_order where ORDER_ID=''{0}''";
	 private static String  sql = "select * from t_sys_order where ORDER_ID=''{0}''";
	 private static String  updateSql = "update t_sys_order set {1} where ORDER_ID=''{0}''";
	 private static String  deleteSql = "delete from t_sys_order where ORDER_ID=''{0}''";
	 private static String  instertSql ="insert into t_sys_order ({0}) values({1});";



	 /**
	  * Property-to-column map whose 21 entries follow the order of allFields.
	  */
	 public static class fields{
		 public static String orderId="ORDER_ID";
		 public static String gysId="GYS_ID";
		 public static String sendPrice="SEND_PRICE";
		 public static String otherPrice="OTHER_PRICE";
		 public static String sumPrice="SUM_PRICE";
		 public static String payType="PAY_TYPE";
		 public static String memo="MEMO";
		 public static String createTime="CREATE_TIME";
		 public static String deleteTime="DELETE_TIME";
		 public static String jhTime="JH_TIME";
		 public static String jhType="JH_TYPE";
		 public static String jhAddr="JH_ADDR";
		 public static String ifkp="IFKP";
		 public static String kpType="KP_TYPE";
		 public static String tax="TAX";
		 public static String fkYd="FK_YD";
		 public static String orderCode="ORDER_CODE";
		 public static String state="STATE";
		 public static String fileAddr="FILE_ADDR";
		 public static String payDone="PAY_DONE";
		 public static String userId="USER_ID";
	 }
	
	/**
	 * 根据表主键获取对应的查询sql语句
     * @param ORDER_ID
	 * @return sql
	 */
	public static String queryByIdentity(String ORDER_ID){    
		// String.valueOf turns a null ORDER_ID into the text null, giving ORDER_ID='null' instead
		// of an exception.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(ORDER_ID))); 
	}
	
	public static String existsByIdentity(String ORDER_ID){
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(ORDER_ID)));
	}
	
	public static String deleteByIdentity(String ORDER_ID){
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(ORDER_ID)));
	}
	
	/**
	 * @param ORDER_ID
	 * @param updateParam FieldName1 ='Value1',FieldName2 ='Value2'
	 * @return
	 */
	public static String updateByIdentity(String ORDER_ID,String updateParam){
		// The escaped ID goes into {0} and updateParam into {1} unchanged. For example, STATE =1
		// with ID 9 gives update t_sys_order set STATE =1 where ORDER_ID='9'.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(ORDER_ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values){
		// Both arguments are substituted unchanged. Values must already be quoted where the column
		// expects text, and the statement ends with a semicolon.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * Backslashes and single quotes are doubled, so o'k becomes o''k.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}



	

	

	private String orderId ="";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	private String gysId ="";

	public String getGysId() {
		return gysId;
	}

	public void setGysId(String gysId) {
		this.gysId = gysId;
	}

	/**
	 * SEND_PRICE, OTHER_PRICE and SUM_PRICE are all held as Strings, so this class does no
	 * arithmetic and never computes SUM_PRICE from the others.
	 */
	private String sendPrice ="";

	public String getSendPrice() {
		return sendPrice;
	}

	public void setSendPrice(String sendPrice) {
		this.sendPrice = sendPrice;
	}

	private String otherPrice ="";

	public String getOtherPrice() {
		return otherPrice;
	}

	public void setOtherPrice(String otherPrice) {
		this.otherPrice = otherPrice;
	}

	private String sumPrice ="";

	public String getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(String sumPrice) {
		this.sumPrice = sumPrice;
	}

	private String payType ="";

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	private String memo ="";

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * createTime and deleteTime are Timestamps that start as null, whereas jhTime below is
	 * free-form String text.
	 */
	private Timestamp createTime;

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	private Timestamp deleteTime;

	public Timestamp getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}

	private String jhTime="";

	public String getJhTime() {
		return jhTime;
	}

	public void setJhTime(String jhTime) {
		this.jhTime = jhTime;
	}

	private String jhType="";

	public String getJhType() {
		return jhType;
	}

	public void setJhType(String jhType) {
		this.jhType = jhType;
	}

	private String jhAddr="";

	public String getJhAddr() {
		return jhAddr;
	}

	public void setJhAddr(String jhAddr) {
		this.jhAddr = jhAddr;
	}

	private String ifkp="";

	public String getIfkp() {
		return ifkp;
	}

	public void setIfkp(String ifkp) {
		this.ifkp = ifkp;
	}

	private String kpType="";

	public String getKpType() {
		return kpType;
	}

	public void setKpType(String kpType) {
		this.kpType = kpType;
	}

	private String tax="";

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	private String fkYd="";

	public String getFkYd() {
		return fkYd;
	}

	public void setFkYd(String fkYd) {
		this.fkYd = fkYd;
	}

	private String orderCode="";

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	/**
	 * An Integer with no default, so state is null until it is set.
	 */
	private Integer state;

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	private String fileAddr="";

	/**
	 * payDone is declared here, but its accessors follow fileAddr's. It is an Integer that starts
	 * as null.
	 */
	private Integer payDone;

	public String getFileAddr() {
		return fileAddr;
	}

	public void setFileAddr(String fileAddr) {
		this.fileAddr = fileAddr;
	}

	public Integer getPayDone() {
		return payDone;
	}

	public void setPayDone(Integer payDone) {
		this.payDone = payDone;
	}

	/**
	 * USER_ID is a String here and defaults to empty, as opposed to the Integer userId in
	 * t_sys_kc_history.
	 */
	private String userId="";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
