/*
 * Carries one row of t_mall_active_invite_detail, keyed by an integer INVITE_DETAIL_ID, as a
 * serializable bean, and produces the SQL strings for selecting, checking, updating, deleting and
 * inserting such rows. Each builder fills a MessageFormat template and returns the text without
 * running it. The INVITE_ID property is a String here, as it is in the t_mall_active_invite class,
 * while this table's own key is numeric.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active_invite_detail implements Serializable{

	/**
	 * Thirteen columns in the same order as the fields constants; the list can be passed as the
	 * column list to insertByIdentity.
	 */
	public static String allFields = "INVITE_DETAIL_ID,INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS,VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID";
	public static String primaryKey = "INVITE_DETAIL_ID";
	public static String tableName = "t_mall_active_invite_detail";

	/**
	 * The key is numeric, so unlike in the invite table it is placed unquoted into the where
	 * clause.
	 */
	private static String sqlExists = "select 1 from t_mall_active_invite_detail where INVITE_DETAIL_ID={0}";
    private static String sql = "select * from t_mall_active_invite_detail where INVITE_DETAIL_ID={0}";
    private static String updateSql ="update t_mall_active_invite_detail set {1} where INVITE_DETAIL_ID={0}";
    private static String deleteSql = "delete from t_mall_active_invite_detail where INVITE_DETAIL_ID={0}";
    private static String instertSql ="insert into t_mall_active_invite_detail ({0}) values({1});";
    
    /**
     * Converting to String avoids MessageFormat's digit grouping: ID 20000 gives where
     * INVITE_DETAIL_ID=20000, not 20,000, and a null ID gives the text null.
     */
    public static String queryByIdentity(Integer INVITE_DETAIL_ID){    	return MessageFormat.format(sql,String.valueOf(INVITE_DETAIL_ID));    	}
    public static String existsByIdentity(Integer INVITE_DETAIL_ID){    	return MessageFormat.format(sqlExists,String.valueOf(INVITE_DETAIL_ID));    }
    public static String deleteByIdentity(Integer INVITE_DETAIL_ID){    	return MessageFormat.format(deleteSql,String.valueOf(INVITE_DETAIL_ID));    }
	/**
	 * updateParam becomes the set clause as given; for example updateByIdentity(4, "STATUS=2")
	 * returns update t_mall_active_invite_detail set STATUS=2 where INVITE_DETAIL_ID=4.
	 */
	public static String updateByIdentity(Integer INVITE_DETAIL_ID,String updateParam){    	return MessageFormat.format(updateSql,String.valueOf(INVITE_DETAIL_ID),updateParam);    }
	/**
	 * fileds and values go in unchanged and must pair up by position; text values must arrive
	 * already quoted.
	 */
	public static String insertByIdentity(String fileds,String values){    	return MessageFormat.format(instertSql,fileds,values);    }     
        
private Integer inviteDetailId;
   
   public Integer getInviteDetailId() {
		return inviteDetailId;
   }
   public void setInviteDetailId(Integer inviteDetailId) {
		this.inviteDetailId = inviteDetailId;
   }
/**
 * String properties such as inviteId default to an empty string, while createTime and the integer
 * properties default to null.
 */
private String inviteId = "";
   private Timestamp createTime;

   
   
   
   public String getInviteId() {
		return inviteId;
   }
   public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
   }
   public Timestamp getCreateTime() {
		return createTime;
   }
   public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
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
private String acceptCustomerId = "";
   
   public String getAcceptCustomerId() {
		return acceptCustomerId;
   }
   public void setAcceptCustomerId(String acceptCustomerId) {
		this.acceptCustomerId = acceptCustomerId;
   }
private String ip = "";
   /**
    * Three integer flags with no initial value; they read as null until set.
    */
   private Integer status;
   private Integer isnew;
   private Integer fundsStatus;



   public String getIp() {
		return ip;
   }
   public void setIp(String ip) {
		this.ip = ip;
   }
   public Integer getStatus() {
		return status;
   }
   public void setStatus(Integer status) {
		this.status = status;
   }
   public Integer getIsnew() {
		return isnew;
   }
   public void setIsnew(Integer isnew) {
		this.isnew = isnew;
   }
   public Integer getFundsStatus() {
		return fundsStatus;
   }
   public void setFundsStatus(Integer fundsStatus) {
		this.fundsStatus = fundsStatus;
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
    /**
     * Property name to column name, for example fields.acceptCustomerId is ACCEPT_CUSTOMER_ID and
     * fields.isnew is ISNEW.
     */
    public static class fields{	
		public static String inviteDetailId 			= "INVITE_DETAIL_ID";
		public static String inviteId 			= "INVITE_ID";
		public static String createTime 			= "CREATE_TIME";
		public static String bindCode 			= "BIND_CODE";
		public static String customerId 			= "CUSTOMER_ID";
		public static String acceptCustomerId 			= "ACCEPT_CUSTOMER_ID";
		public static String ip 			= "IP";
		public static String status 			= "STATUS";
		public static String isnew 			= "ISNEW";
		public static String fundsStatus 			= "FUNDS_STATUS";
		public static String versionDetailId 			= "VERSION_DETAIL_ID";
		public static String subBindCode 			= "SUB_BIND_CODE";
		public static String releaseSystemId 			= "RELEASE_SYSTEM_ID";
	}
}
