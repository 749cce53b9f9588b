/*
 * Maps one t_sys_allocation row, keyed by ALLO_CODE, to a serializable bean and builds SQL text
 * for it. Key-based builders escape the code and place it in quotes through MessageFormat. Update
 * and insert fragments pass through untouched. Most time columns are held as plain strings, and
 * deleteTime alone is a Timestamp, so no date parsing or formatting happens in this class.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 
 * 调拨单表
 *   - t_sys_allocation
 */
public class t_sys_allocation implements Serializable {

	/**所有字段描述**/
	public static String allFields = "ALLO_CODE,ALLO_TYPE,CREATE_USER_ID,CREATE_TIME,END_TIME,DELETE_TIME,SEND_TIME,FROM_KW_ID,TO_KW_ID,ACCEPT_TASK_USER_ID,ACCEPT_TASK_TIME,PACKAGE_USER_ID,PACKAGE_TIME,ACCEPT_GOODS_USER_ID,ACCEPT_GOODS_TIME,ORDER_NO";
	/**主键描述**/
	public static String primaryKey="ALLO_CODE";
	/**表名描述**/
	public static String tableName="t_sys_allocation";

	/**
	 * Doubled quotes in the pattern print single quotes around the key, so code D1 yields
	 * ALLO_CODE='D1'.
	 */
	private static String sqlExists="select 1 from t_sys_allocation where ALLO_CODE=''{0}''";
	private static String sql="select * from t_sys_allocation where ALLO_CODE=''{0}''";
	private static String updateSql="update t_sys_allocation set {1} where ALLO_CODE=''{0}''";
	private static String deleteSql="delete from t_sys_allocation where ALLO_CODE=''{0}''";
	private static String instertSql="insert into t_sys_allocation ({0}) values({1});";

	/**
	 * Doubles backslashes and single quotes so they stay part of the literal; for example, a'b
	 * becomes a''b.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * String.valueOf maps a null code to "null" before escaping, avoiding a NullPointerException
	 * in escapeLiteral.
	 */
	public static String queryByIdentity(String ALLO_CODE) {
		return MessageFormat.format(sql,escapeLiteral(String.valueOf(ALLO_CODE)));
	}

	public static String existsByIdentity(String ALLO_CODE) {
		return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(ALLO_CODE)));
	}

	public static String deleteByIdentity(String ALLO_CODE) {
		return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(ALLO_CODE)));
	}

	/**
	 * The escaped code fills {0} and updateParam fills {1} unchanged, so the SET list must carry
	 * its own quoting.
	 */
	public static String updateByIdentity(String ALLO_CODE, String updateParam) {
		return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(ALLO_CODE)),updateParam);
	
	}
	
	/**
	 * Both lists are inserted raw and must pair each column with a ready literal in the same
	 * order.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	/**构造函数**/
	public t_sys_allocation(){
	
	}

	/**调拨单号**/
	private String alloCode="";
	public String getAlloCode() {
		return alloCode;
	}
	public void setAlloCode (String alloCode) {
		this.alloCode=alloCode;
	}

	/**调拨方式  (0入库 1 出库 2跨仓调拨 )**/
	private Integer alloType;
	/**
	 * Starts as null. Codes other than those in the field comment are accepted unchanged.
	 */
	public Integer getAlloType() {
		return alloType;
	}
	public void setAlloType (Integer alloType) {
		this.alloType=alloType;
	}

	/**创建人**/
	private String createUserId="";
	public String getCreateUserId() {
		return createUserId;
	}
	public void setCreateUserId (String createUserId) {
		this.createUserId=createUserId;
	}

	/**创建时间**/
	private String createTime="";
	/**
	 * Kept as a String that defaults to "", so whatever text is set comes back unchanged. endTime,
	 * sendTime and the accept and package times follow the same rule.
	 */
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime (String createTime) {
		this.createTime=createTime;
	}

	/**期望到货时间**/
	private String endTime="";
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime (String endTime) {
		this.endTime=endTime;
	}

	/**删除时间**/
	private Timestamp deleteTime;
	/**
	 * The one time property typed as Timestamp. It is null until set rather than "".
	 */
	public Timestamp getDeleteTime() {
		return deleteTime;
	}
	public void setDeleteTime (Timestamp deleteTime) {
		this.deleteTime=deleteTime;
	}

	/**发货时间**/
	private String sendTime="";
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime (String sendTime) {
		this.sendTime=sendTime;
	}

	/**来源库位**/
	private String fromKwId="";
	public String getFromKwId() {
		return fromKwId;
	}
	public void setFromKwId (String fromKwId) {
		this.fromKwId=fromKwId;
	}

	/**目标库位**/
	private String toKwId="";
	public String getToKwId() {
		return toKwId;
	}
	public void setToKwId (String toKwId) {
		this.toKwId=toKwId;
	}

	/**接受任务人**/
	private String acceptTaskUserId="";
	public String getAcceptTaskUserId() {
		return acceptTaskUserId;
	}
	public void setAcceptTaskUserId (String acceptTaskUserId) {
		this.acceptTaskUserId=acceptTaskUserId;
	}

	/**接受任务时间**/
	private String acceptTaskTime="";
	public String getAcceptTaskTime() {
		return acceptTaskTime;
	}
	public void setAcceptTaskTime (String acceptTaskTime) {
		this.acceptTaskTime=acceptTaskTime;
	}

	/**装框人**/
	private String packageUserId="";
	public String getPackageUserId() {
		return packageUserId;
	}
	public void setPackageUserId (String packageUserId) {
		this.packageUserId=packageUserId;
	}

	/**装框时间**/
	private String packageTime="";
	public String getPackageTime() {
		return packageTime;
	}
	public void setPackageTime (String packageTime) {
		this.packageTime=packageTime;
	}

	/**收货人**/
	private String acceptGoodsUserId="";
	public String getAcceptGoodsUserId() {
		return acceptGoodsUserId;
	}
	public void setAcceptGoodsUserId (String acceptGoodsUserId) {
		this.acceptGoodsUserId=acceptGoodsUserId;
	}
	
	/**收货时间**/
	private String acceptGoodsTime="";
	public String getAcceptGoodsTime() {
		return acceptGoodsTime;
	}
	public void setAcceptGoodsTime (String acceptGoodsTime) {
		this.acceptGoodsTime=acceptGoodsTime;
	}
	
	/**关联的采购单号 ,入库时有值**/
	private String orderNo="";
	/**
	 * Defaults to "". No check ties a value here to alloType being inbound.
	 */
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo (String orderNo) {
		this.orderNo=orderNo;
	}
	
	/**字段描述****/
	public static class fields{	
		/**
		 * Column names for each bean property, in the same order as allFields.
		 */
		public static String alloCode = "ALLO_CODE";	
		public static String alloType = "ALLO_TYPE";	
		public static String createUserId = "CREATE_USER_ID";	
		public static String createTime = "CREATE_TIME";	
		public static String endTime = "END_TIME";	
		public static String deleteTime = "DELETE_TIME";	
		public static String sendTime = "SEND_TIME";	
		public static String fromKwId = "FROM_KW_ID";	
		public static String toKwId = "TO_KW_ID";	
		public static String acceptTaskUserId = "ACCEPT_TASK_USER_ID";	
		public static String acceptTaskTime = "ACCEPT_TASK_TIME";	
		public static String packageUserId = "PACKAGE_USER_ID";	
		public static String packageTime = "PACKAGE_TIME";	
		public static String acceptGoodsUserId = "ACCEPT_GOODS_USER_ID";	
		public static String acceptGoodsTime = "ACCEPT_GOODS_TIME";	
		public static String orderNo = "ORDER_NO";	
	}
}
