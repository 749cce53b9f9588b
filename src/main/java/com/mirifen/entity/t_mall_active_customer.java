/*
 * Holds one row of the t_mall_active_customer table as a serializable bean and builds the SQL text
 * for reading, checking, updating, deleting and inserting such rows by their integer ID. The
 * static builders fill fixed templates through MessageFormat and return the statement as a string,
 * leaving it to the caller to run. The instance side is plain getters and setters with no checks.
 * The nested fields class and allFields give the column name that lines up with each property, so
 * callers can assemble the column and value lists the builders expect.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active_customer implements Serializable{

	/**
	 * Column names joined by commas, in the same order as the properties below and the constants
	 * in fields; its 25 names can serve as the column list passed to insertByIdentity.
	 */
	public static String allFields = "ID,ACTIVE_TYPE,ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,OPEN_ID,SOURCE_CUSTOMER_ID,CREATE_TIME,STATUS,THIRD_OPEN_ID,UPDATE_TIME,SIGN,ORDER_MAIN_NO,GIVE_SHARE_COUNT,NAME,CITY_NAME,LEVEL,CITY_ID,IP_CITY_ID,VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID,IS_FIRST_ORDER,INVITE_NUM";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_active_customer";

	/**
	 * Yields one row holding 1 when a row with that ID exists and an empty result otherwise, so
	 * callers can test for presence without loading any columns.
	 */
	private static String sqlExists = "select 1 from t_mall_active_customer where ID={0}";
    private static String sql = "select * from t_mall_active_customer where ID={0}";
    /**
     * Argument {1} sits before {0} in the text; MessageFormat places each argument by its index,
     * so the ID still lands in the where clause.
     */
    private static String updateSql ="update t_mall_active_customer set {1} where ID={0}";
    private static String deleteSql = "delete from t_mall_active_customer where ID={0}";
    private static String instertSql ="insert into t_mall_active_customer ({0}) values({1});";
    
    /**
     * The ID is turned into a String first because MessageFormat formats a Number argument with
     * locale grouping: 12345 would become 12,345 and break the SQL, while String.valueOf gives
     * where ID=12345. A null ID gives the text null, so the statement reads where ID=null.
     */
    public static String queryByIdentity(Integer ID){    	return MessageFormat.format(sql,String.valueOf(ID));    	}
    public static String existsByIdentity(Integer ID){    	return MessageFormat.format(sqlExists,String.valueOf(ID));    }
    public static String deleteByIdentity(Integer ID){    	return MessageFormat.format(deleteSql,String.valueOf(ID));    }
	/**
	 * updateParam is copied in verbatim as the set clause and must already be valid SQL; for
	 * example updateByIdentity(7, "STATUS=1") returns update t_mall_active_customer set STATUS=1
	 * where ID=7.
	 */
	public static String updateByIdentity(Integer ID,String updateParam){    	return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);    }
	/**
	 * Both arguments are inserted unchanged: fileds is a comma list of columns such as
	 * fields.status, and values holds the matching literals in the same order and count, already
	 * quoted where needed, since no escaping happens here.
	 */
	public static String insertByIdentity(String fileds,String values){    	return MessageFormat.format(instertSql,fileds,values);    }     
        
/**
 * Numeric and timestamp properties start as null, while each String property starts as an empty
 * string, so an unset text column reads as "" rather than null.
 */
private Integer id;
   
   public Integer getId() {
		return id;
   }
   public void setId(Integer id) {
		this.id = id;
   }
private Integer activeType;
   
   public Integer getActiveType() {
		return activeType;
   }
   public void setActiveType(Integer activeType) {
		this.activeType = activeType;
   }
private String activeNo = "";
   
   public String getActiveNo() {
		return activeNo;
   }
   public void setActiveNo(String activeNo) {
		this.activeNo = activeNo;
   }
private Integer qrcodeId;
   
   public Integer getQrcodeId() {
		return qrcodeId;
   }
   public void setQrcodeId(Integer qrcodeId) {
		this.qrcodeId = qrcodeId;
   }
private String bindCode = "";
   
   public String getBindCode() {
		return bindCode;
   }
   public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
   }
private String customerId = "";
   
   public String getCustomerId() {
		return customerId;
   }
   public void setCustomerId(String customerId) {
		this.customerId = customerId;
   }
private String openId = "";
   
   public String getOpenId() {
		return openId;
   }
   public void setOpenId(String openId) {
		this.openId = openId;
   }
private String sourceCustomerId = "";
   
   public String getSourceCustomerId() {
		return sourceCustomerId;
   }
   public void setSourceCustomerId(String sourceCustomerId) {
		this.sourceCustomerId = sourceCustomerId;
   }
private Timestamp createTime;
   
   public Timestamp getCreateTime() {
		return createTime;
   }
   public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
   }
private Integer status;
   
   public Integer getStatus() {
		return status;
   }
   public void setStatus(Integer status) {
		this.status = status;
   }
private String thirdOpenId = "";
   
   public String getThirdOpenId() {
		return thirdOpenId;
   }
   public void setThirdOpenId(String thirdOpenId) {
		this.thirdOpenId = thirdOpenId;
   }
private Timestamp updateTime;
   
   public Timestamp getUpdateTime() {
		return updateTime;
   }
   public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
   }
private String sign = "";
   
   public String getSign() {
		return sign;
   }
   public void setSign(String sign) {
		this.sign = sign;
   }
private String orderMainNo = "";
   
   public String getOrderMainNo() {
		return orderMainNo;
   }
   public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
   }
private Integer giveShareCount;
   
   public Integer getGiveShareCount() {
		return giveShareCount;
   }
   public void setGiveShareCount(Integer giveShareCount) {
		this.giveShareCount = giveShareCount;
   }
private String name = "";
   
   public String getName() {
		return name;
   }
   public void setName(String name) {
		this.name = name;
   }
private String cityName = "";
   
   public String getCityName() {
		return cityName;
   }
   public void setCityName(String cityName) {
		this.cityName = cityName;
   }
private Integer level;
   
   public Integer getLevel() {
		return level;
   }
   public void setLevel(Integer level) {
		this.level = level;
   }
private Integer cityId ;
   
   public Integer getCityId() {
		return cityId;
   }
   public void setCityId(Integer cityId) {
		this.cityId = cityId;
   }
private Integer ipCityId;
   
   public Integer getIpCityId() {
		return ipCityId;
   }
   public void setIpCityId(Integer ipCityId) {
		this.ipCityId = ipCityId;
   }
private String versionDetailId = "";
   
   public String getVersionDetailId() {
		return versionDetailId;
   }
   public void setVersionDetailId(String versionDetailId) {
		this.versionDetailId = versionDetailId;
   }
private String subBindCode = "";
   
   public String getSubBindCode() {
		return subBindCode;
   }
   public void setSubBindCode(String subBindCode) {
		this.subBindCode = subBindCode;
   }
private String releaseSystemId = "";
   
   public String getReleaseSystemId() {
		return releaseSystemId;
   }
   public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
   }
private Integer isFirstOrder;
   
   public Integer getIsFirstOrder() {
		return isFirstOrder;
   }
   public void setIsFirstOrder(Integer isFirstOrder) {
		this.isFirstOrder = isFirstOrder;
   }
private Integer inviteNum;
   
   public Integer getInviteNum() {
		return inviteNum;
   }
   public void setInviteNum(Integer inviteNum) {
		this.inviteNum = inviteNum;
   }
    /**
     * Maps each property name to its column name, for example fields.giveShareCount is
     * GIVE_SHARE_COUNT, so callers can build set clauses and column lists without spelling column
     * names by hand.
     */
    public static class fields{	
		public static String id 			= "ID";
		public static String activeType 			= "ACTIVE_TYPE";
		public static String activeNo 			= "ACTIVE_NO";
		public static String qrcodeId 			= "QRCODE_ID";
		public static String bindCode 			= "BIND_CODE";
		public static String customerId 			= "CUSTOMER_ID";
		public static String openId 			= "OPEN_ID";
		public static String sourceCustomerId 			= "SOURCE_CUSTOMER_ID";
		public static String createTime 			= "CREATE_TIME";
		public static String status 			= "STATUS";
		public static String thirdOpenId 			= "THIRD_OPEN_ID";
		public static String updateTime 			= "UPDATE_TIME";
		public static String sign 			= "SIGN";
		public static String orderMainNo 			= "ORDER_MAIN_NO";
		public static String giveShareCount 			= "GIVE_SHARE_COUNT";
		public static String name 			= "NAME";
		public static String cityName 			= "CITY_NAME";
		public static String level 			= "LEVEL";
		public static String cityId 			= "CITY_ID";
		public static String ipCityId 			= "IP_CITY_ID";
		public static String versionDetailId 			= "VERSION_DETAIL_ID";
		public static String subBindCode 			= "SUB_BIND_CODE";
		public static String releaseSystemId 			= "RELEASE_SYSTEM_ID";
		public static String isFirstOrder 			= "IS_FIRST_ORDER";
		public static String inviteNum 			= "INVITE_NUM";
	}
}
