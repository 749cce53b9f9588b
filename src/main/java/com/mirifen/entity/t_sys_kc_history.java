/*
 * Generates SQL strings that read, check, delete, update and insert rows of t_sys_kc_history by
 * KC_ID, and carries one row as a bean. Each key-based method escapes the key with escapeLiteral
 * after String.valueOf, then lets MessageFormat place it inside quotes in a static pattern.
 * updateByIdentity and insertByIdentity splice caller-supplied column and value text verbatim. The
 * fields class and allFields give the column names that callers can use to build those fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 库存变动记录表
 */
public class t_sys_kc_history implements Serializable{
	 public static String allFields="KC_ID,ORDER_ID,PRO_ID,KC_TYPE,K_COUNT,CREATE_TIME,DELETE_TIME,KW_ID,KW_NAME,USER_ID,YEAR,MONTH";
	 public static String primaryKey ="KC_ID";
	 public static String tableName ="t_sys_kc_history";
		
	 /**
	  * ''{0}'' is MessageFormat's escaped form of a quoted placeholder, and it renders as '<key>'
	  * in the output.
	  */
	 private static String  sqlExists = "select 1 from t_sys_kc_history where KC_ID=''{0}''";
	 private static String  sql = "select * from t_sys_kc_history where KC_ID=''{0}''";
	 /**
	  * {1} appears before {0} in the text, but MessageFormat fills placeholders by index, so {0}
	  * still receives the first argument, the KC_ID.
	  */
	 private static String  updateSql = "update t_sys_kc_history set {1} where KC_ID=''{0}''";
	 private static String  deleteSql = "delete from t_sys_kc_history where KC_ID=''{0}''";
	 private static String  instertSql ="insert into t_sys_kc_history ({0}) values({1});";



	 public static class fields{
		 public static String kcId="KC_ID";
		 public static String orderId="ORDER_ID";
		 public static String proId="PRO_ID";
		 public static String kcType="KC_TYPE";
		 public static String kCount="K_COUNT";
		 public static String createTime="CREATE_TIME";
		 public static String deleteTime="DELETE_TIME";
		 public static String kwId="KW_ID";
		 public static String kwName="KW_NAME";
		 public static String userId="USER_ID";
		 public static String year="YEAR";
		 public static String month="MONTH";
	 }
	
	/**
	 * 根据表主键获取对应的查询sql语句
     * @param KC_ID
	 * @return sql
	 */
	public static String queryByIdentity(String KC_ID){    
		// A null KC_ID becomes the literal text null, producing where KC_ID='null'. Quotes inside
		// the key are doubled first, so abc'd yields KC_ID='abc''d'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(KC_ID))); 
	}
	
	public static String existsByIdentity(String KC_ID){
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(KC_ID)));
	}
	
	public static String deleteByIdentity(String KC_ID){
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(KC_ID)));
	}
	
	/**
	 * @param KC_ID
	 * @param updateParam FieldName1 ='Value1',FieldName2 ='Value2'
	 * @return
	 */
	public static String updateByIdentity(String KC_ID,String updateParam){
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(KC_ID)),updateParam);
	}
	
	/**
	 * Both lists are substituted with no escaping, and they must have the same number of items.
	 * For example, KC_ID,K_COUNT and '7',3 yield insert into t_sys_kc_history (KC_ID,K_COUNT)
	 * values('7',3); with a trailing semicolon.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * Backslashes and single quotes are each doubled. The input must be non-null, which
	 * String.valueOf output always is.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}



	

	

	/**
	 * String columns default to an empty string, while the Integer and Timestamp fields below
	 * start as null.
	 */
	private String kcId ="";

	public String getKcId() {
		return kcId;
	}

	public void setKcId(String kcId) {
		this.kcId = kcId;
	}

	private  String orderId ="";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	private  String proId ="";

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	private  String kcType ="";

	public String getKcType() {
		return kcType;
	}

	public void setKcType(String kcType) {
		this.kcType = kcType;
	}

	/**
	 * An Integer with no default, so a new instance reports null for K_COUNT rather than zero.
	 */
	private Integer kCount;

	public Integer getKCount() {
		return kCount;
	}

	public void setKCount(Integer kCount) {
		this.kCount = kCount;
	}

	/**
	 * CREATE_TIME is held as java.sql.Timestamp, while YEAR and MONTH are separate String fields
	 * that are set on their own. Nothing here derives them from createTime.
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

	private String kwId="";

	public String getKwId() {
		return kwId;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	private String kwName="";

	public String getKwName() {
		return kwName;
	}

	public void setKwName(String kwName) {
		this.kwName = kwName;
	}

	private Integer userId;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	private String year="";

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	private String month="";

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

}
