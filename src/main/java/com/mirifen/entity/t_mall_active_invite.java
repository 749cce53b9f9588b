/*
 * Represents a row of t_mall_active_invite as a serializable bean and builds SQL strings for it
 * keyed by INVITE_ID, a text key. Unlike the integer-keyed tables, the key goes into each
 * statement as a quoted SQL literal, so every builder that takes a key passes it through
 * escapeLiteral before MessageFormat fills the template. The property accessors carry no logic,
 * and fields plus allFields give the column names for assembling insert and update text.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active_invite implements Serializable{

	public static String allFields = "INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,PRIZE_TIME,ACTIVE_TYPE,TAKED_AMOUT,UNAVAILABLE_COUNT,VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID";
	public static String primaryKey = "INVITE_ID";
	public static String tableName = "t_mall_active_invite";

	/**
	 * In a MessageFormat pattern two single quotes produce one literal quote, so this template
	 * renders as INVITE_ID='value' around the argument.
	 */
	private static String sqlExists = "select 1 from t_mall_active_invite where INVITE_ID=''{0}''";
    private static String sql = "select * from t_mall_active_invite where INVITE_ID=''{0}''";
    private static String updateSql ="update t_mall_active_invite set {1} where INVITE_ID=''{0}''";
    private static String deleteSql = "delete from t_mall_active_invite where INVITE_ID=''{0}''";
    private static String instertSql ="insert into t_mall_active_invite ({0}) values({1});";
    
    /**
     * Doubles each backslash and each single quote so the value stays inside its quoted literal;
     * for example a'b\c comes out as a''b\\c. The value must not be null here, and the callers'
     * String.valueOf turns a null key into the text null first.
     */
    private static String escapeLiteral(String value){    	return value.replace("\\", "\\\\").replace("'", "''");    }
    /**
     * Example: queryByIdentity("X1") returns select * from t_mall_active_invite where
     * INVITE_ID='X1', and a null key becomes the literal 'null'.
     */
    public static String queryByIdentity(String INVITE_ID){    	return MessageFormat.format(sql,escapeLiteral(String.valueOf(INVITE_ID)));    	}
    public static String existsByIdentity(String INVITE_ID){    	return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(INVITE_ID)));    }
    public static String deleteByIdentity(String INVITE_ID){    	return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(INVITE_ID)));    }
	/**
	 * Only the key is escaped; updateParam is placed verbatim as the set clause and must already
	 * quote its own values.
	 */
	public static String updateByIdentity(String INVITE_ID,String updateParam){    	return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(INVITE_ID)),updateParam);    }
	/**
	 * No escaping is done for insert text: fileds and values are inserted as given, so any string
	 * value must already be quoted and escaped by the caller.
	 */
	public static String insertByIdentity(String fileds,String values){    	return MessageFormat.format(instertSql,fileds,values);    }     
        
/**
 * The key property starts as an empty string rather than null, like the other String properties.
 */
private String inviteId = "";
   
   public String getInviteId() {
		return inviteId;
   }
   public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
   }
private String activeNo = "";
   
   public String getActiveNo() {
		return activeNo;
   }
   public void setActiveNo(String activeNo) {
		this.activeNo = activeNo;
   }
private Integer activeQrcodeId;
   
   public Integer getActiveQrcodeId() {
		return activeQrcodeId;
   }
   public void setActiveQrcodeId(Integer activeQrcodeId) {
		this.activeQrcodeId = activeQrcodeId;
   }
private String bindCode = "";
   
   public String getBindCode() {
		return bindCode;
   }
   public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
   }
private String customerId = "";
   /**
    * These counters, timestamps and the amount have no initial value and read as null until set;
    * their accessors follow below in the same order.
    */
   private Integer inviteCount;
   private Integer usedCount;
   private Integer balanceCount;
   private Timestamp createTime;
   private Integer isPrize;
   private Timestamp prizeTime;
   private Integer activeType;
   /**
    * Held as BigDecimal, so the TAKED_AMOUT value keeps exact decimal digits instead of binary
    * floating-point rounding.
    */
   private BigDecimal takedAmout;
   private Integer unavailableCount;

   
   
   
   public String getCustomerId() {
		return customerId;
   }
   public void setCustomerId(String customerId) {
		this.customerId = customerId;
   }
   public Integer getInviteCount() {
		return inviteCount;
   }
   public void setInviteCount(Integer inviteCount) {
		this.inviteCount = inviteCount;
   }
   public Integer getUsedCount() {
		return usedCount;
   }
   public void setUsedCount(Integer usedCount) {
		this.usedCount = usedCount;
   }
   public Integer getBalanceCount() {
		return balanceCount;
   }
   public void setBalanceCount(Integer balanceCount) {
		this.balanceCount = balanceCount;
   }
   public Timestamp getCreateTime() {
		return createTime;
   }
   public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
   }
   public Integer getIsPrize() {
		return isPrize;
   }
   public void setIsPrize(Integer isPrize) {
		this.isPrize = isPrize;
   }
   public Timestamp getPrizeTime() {
		return prizeTime;
   }
   public void setPrizeTime(Timestamp prizeTime) {
		this.prizeTime = prizeTime;
   }
   public Integer getActiveType() {
		return activeType;
   }
   public void setActiveType(Integer activeType) {
		this.activeType = activeType;
   }
   public BigDecimal getTakedAmout() {
		return takedAmout;
   }
   public void setTakedAmout(BigDecimal takedAmout) {
		this.takedAmout = takedAmout;
   }
   public Integer getUnavailableCount() {
		return unavailableCount;
   }
   public void setUnavailableCount(Integer unavailableCount) {
		this.unavailableCount = unavailableCount;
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
     * Property-to-column map with 17 entries in the same order as allFields, for example
     * fields.takedAmout is TAKED_AMOUT.
     */
    public static class fields{	
		public static String inviteId 			= "INVITE_ID";
		public static String activeNo 			= "ACTIVE_NO";
		public static String activeQrcodeId 			= "ACTIVE_QRCODE_ID";
		public static String bindCode 			= "BIND_CODE";
		public static String customerId 			= "CUSTOMER_ID";
		public static String inviteCount 			= "INVITE_COUNT";
		public static String usedCount 			= "USED_COUNT";
		public static String balanceCount 			= "BALANCE_COUNT";
		public static String createTime 			= "CREATE_TIME";
		public static String isPrize 			= "IS_PRIZE";
		public static String prizeTime 			= "PRIZE_TIME";
		public static String activeType 			= "ACTIVE_TYPE";
		public static String takedAmout 			= "TAKED_AMOUT";
		public static String unavailableCount 			= "UNAVAILABLE_COUNT";
		public static String versionDetailId 			= "VERSION_DETAIL_ID";
		public static String subBindCode 			= "SUB_BIND_CODE";
		public static String releaseSystemId 			= "RELEASE_SYSTEM_ID";
	}
}
