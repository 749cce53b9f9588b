/*
 * Represents one row of t_offline_order, with twenty columns covering order numbers, type, member,
 * delivery address, consignee, amounts, a pick date and KW_ID. The static helpers return SQL text
 * for that table: the keyed ones quote a text OFFLINE_ID inside a MessageFormat template, and
 * insert and update take column lists, values and SET clauses that the caller has already
 * formatted. Instance fields mirror the columns, and the fields class maps each property to its
 * column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

public class t_offline_order implements Serializable{
	/**
	 * Lists the twenty columns in the same order as the fields class, so the string can serve
	 * directly as a select or insert column list.
	 */
	public static String allFields = "OFFLINE_ID,ORDER_NO,ORDER_MAIN_NO,OFFLINE_TYPE_NAME,CREATE_TIME,DELETE_TIME,OFFLINE_TYPE_ID,OFFLINE_MEMBER_ID,OFFLINE_MEMBER_NAME,PROVINCE,CITY,AREA,ADDRESS,CONSIGNEE_NAME,CONSIGNEE_PHONE,TOTAL_AMOUNT,REMARK,PICK_DATE,TRUE_TOTAL_AMOUNT,KW_ID";
	public static String primaryKey = "OFFLINE_ID";
	public static String tableName = "t_offline_order";

	/**
	 * Each doubled quote pair renders as one quote, so OFFLINE_ID abc yields OFFLINE_ID='abc'.
	 */
	private static String sqlExists = "select 1 from t_offline_order where OFFLINE_ID=''{0}''";
	private static String sql = "select * from t_offline_order where OFFLINE_ID=''{0}''";
	private static String updateSql = "update t_offline_order set {1} where OFFLINE_ID=''{0}''";
	private static String deleteSql = "delete from t_offline_order where OFFLINE_ID=''{0}''";
	private static String instertSql = "insert into t_offline_order ({0}) values({1});";

	public static String queryByIdentity(String OFFLINE_ID){
		// The id goes between the quotes unchanged, so a quote inside it is not doubled; a null id
		// gives the text 'null'.
		return MessageFormat.format(sql,String.valueOf(OFFLINE_ID));
	}

	public static String existsByIdentity(String OFFLINE_ID){
		return MessageFormat.format(sqlExists,String.valueOf(OFFLINE_ID));
	}

	public static String deleteByIdentity(String OFFLINE_ID){
		return MessageFormat.format(deleteSql,String.valueOf(OFFLINE_ID));
	}

	public static String updateByIdentity(String OFFLINE_ID,String updateParam){
		// Argument {0} fills the WHERE id and updateParam fills {1}, the SET list, unchanged.
		return MessageFormat.format(updateSql,String.valueOf(OFFLINE_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		// The statement is built only from fileds and values, with a trailing semicolon; the
		// caller's values must already carry SQL quoting for text columns.
		return MessageFormat.format(instertSql,fileds,values);
	}
	/**
	 * Text columns start as empty strings, so getters return an empty string until a setter
	 * changes them.
	 */
	private String offlineId = "";
	public String getOfflineId() {
		return offlineId;
	}

	public void setOfflineId(String offlineId) {
		this.offlineId = offlineId;
	}

	private String orderNo = "";
	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	private String orderMainNo = "";
	public String getOrderMainNo() {
		return orderMainNo;
	}

	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	}

	private String offlineTypeName = "";
	/**
	 * Both time columns use java.sql.Timestamp and start as null, so an order with no DELETE_TIME
	 * reads back as null.
	 */
	private Timestamp createTime;
	private Timestamp deleteTime;
	private Integer offlineTypeId;
	public String getOfflineTypeName() {
		return offlineTypeName;
	}

	public void setOfflineTypeName(String offlineTypeName) {
		this.offlineTypeName = offlineTypeName;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}

	public Integer getOfflineTypeId() {
		return offlineTypeId;
	}

	public void setOfflineTypeId(Integer offlineTypeId) {
		this.offlineTypeId = offlineTypeId;
	}

	private String offlineMemberId = "";
	public String getOfflineMemberId() {
		return offlineMemberId;
	}

	public void setOfflineMemberId(String offlineMemberId) {
		this.offlineMemberId = offlineMemberId;
	}

	private String offlineMemberName = "";
	public String getOfflineMemberName() {
		return offlineMemberName;
	}

	public void setOfflineMemberName(String offlineMemberName) {
		this.offlineMemberName = offlineMemberName;
	}

	private String province = "";
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	private String city = "";
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	private String area = "";
	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	private String address = "";
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	private String consigneeName = "";
	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	private String consigneePhone = "";
	/**
	 * totalAmount is an Integer with no default, so getTotalAmount returns null until set.
	 */
	private Integer totalAmount;
	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	public Integer getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Integer totalAmount) {
		this.totalAmount = totalAmount;
	}

	private String remark = "";
	/**
	 * pickDate uses java.util.Date, unlike the Timestamp time columns, and starts as null.
	 */
	private Date pickDate;
	/**
	 * trueTotalAmount is a second Integer amount column, separate from totalAmount and also null
	 * until set.
	 */
	private Integer trueTotalAmount;
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getPickDate() {
		return pickDate;
	}

	public void setPickDate(Date pickDate) {
		this.pickDate = pickDate;
	}

	public Integer getTrueTotalAmount() {
		return trueTotalAmount;
	}

	public void setTrueTotalAmount(Integer trueTotalAmount) {
		this.trueTotalAmount = trueTotalAmount;
	}

	/**
	 * kwId is text and starts as an empty string, like the other text columns.
	 */
	private String kwId = "";
	public String getKwId() {
		return kwId;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	/**
	 * Holds one column name per property, matching the twenty entries of allFields.
	 */
	public static class fields{
		public static String offlineId = "OFFLINE_ID";
		public static String orderNo = "ORDER_NO";
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String offlineTypeName = "OFFLINE_TYPE_NAME";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String offlineTypeId = "OFFLINE_TYPE_ID";
		public static String offlineMemberId = "OFFLINE_MEMBER_ID";
		public static String offlineMemberName = "OFFLINE_MEMBER_NAME";
		public static String province = "PROVINCE";
		public static String city = "CITY";
		public static String area = "AREA";
		public static String address = "ADDRESS";
		public static String consigneeName = "CONSIGNEE_NAME";
		public static String consigneePhone = "CONSIGNEE_PHONE";
		public static String totalAmount = "TOTAL_AMOUNT";
		public static String remark = "REMARK";
		public static String pickDate = "PICK_DATE";
		public static String trueTotalAmount = "TRUE_TOTAL_AMOUNT";
		public static String kwId = "KW_ID";
	}

}
