/*
 * Describes one row of t_mall_active_qrcode, keyed by the integer ACTIVE_QRCODE_ID. The static
 * builders write that key unquoted into MessageFormat patterns to make select, existence, delete
 * and update statements, and insertByIdentity wraps caller-supplied column and value text into an
 * insert. All of them return SQL strings only. Instances hold one row's eighteen values, with
 * Integer, String and Timestamp properties behind getters and setters.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active_qrcode implements Serializable {

	/**
	 * Eighteen column names, in the same order as the fields class and the property declarations
	 * below.
	 */
	public static String allFields = "ACTIVE_QRCODE_ID,ACTIVE_TYPE,KEYWORD_ID,SCENE_STR,QRCODE_URL,QRCODE_IMAGE_URL,QRCODE_NAME,CREATE_TIME,BIND_CODE,ACTIVE_NO,SHARE_COUNT,GIVE_SHARE_COUNT,QRCODE_TYPE,SHARE_MEDIA,PAY_TYPE,URL,QRCODE_CLASS,USER_ID";
	public static String primaryKey = "ACTIVE_QRCODE_ID";
	public static String tableName = "t_mall_active_qrcode";
	/**
	 * The key column is numeric here, so the pattern has no quotes around {0}; an id of 8 renders
	 * select 1 from t_mall_active_qrcode where ACTIVE_QRCODE_ID=8.
	 */
	private static String sqlExists = "select 1 from t_mall_active_qrcode where ACTIVE_QRCODE_ID={0}";
	private static String sql = "select * from t_mall_active_qrcode where ACTIVE_QRCODE_ID={0}";
	private static String updateSql = "update t_mall_active_qrcode set {1} where ACTIVE_QRCODE_ID={0}";
	private static String deleteSql = "delete from t_mall_active_qrcode where ACTIVE_QRCODE_ID={0}";
	private static String instertSql = "insert into t_mall_active_qrcode ({0}) values({1});";
	
	/**
	 * Converting with String.valueOf first keeps MessageFormat from applying locale number
	 * formatting, which would turn 1000 into 1,000 and break the statement.
	 */
	public static String queryByIdentity(Integer ACTIVE_QRCODE_ID){
		return MessageFormat.format(sql, String.valueOf(ACTIVE_QRCODE_ID));
	}	
	
	/**
	 * A null id becomes the text null, producing ACTIVE_QRCODE_ID=null, which in SQL matches no
	 * row.
	 */
	public static String existsByIdentity(Integer ACTIVE_QRCODE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(ACTIVE_QRCODE_ID));
	}	
	
	/**
	 * Builds delete from t_mall_active_qrcode where ACTIVE_QRCODE_ID=<id>, so it removes at most
	 * the rows carrying that one key value.
	 */
	public static String deleteByIdentity(Integer ACTIVE_QRCODE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(ACTIVE_QRCODE_ID));
	}
	
	/**
	 * updateParam is the full SET clause. For example, id 4 and SHARE_COUNT=SHARE_COUNT+1 give
	 * update t_mall_active_qrcode set SHARE_COUNT=SHARE_COUNT+1 where ACTIVE_QRCODE_ID=4.
	 */
	public static String updateByIdentity(Integer ACTIVE_QRCODE_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(ACTIVE_QRCODE_ID), updateParam);
	}		
	
	/**
	 * fileds and values are placed verbatim, so their counts and order must agree and text values
	 * must already carry their quotes.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	/**
	 * Column names keyed by property name, in allFields order.
	 */
	public static class fields{
		public static String activeQrcodeId = "ACTIVE_QRCODE_ID";
		public static String activeType = "ACTIVE_TYPE";
		public static String keywordId = "KEYWORD_ID";
		public static String sceneStr = "SCENE_STR";
		public static String qrcodeUrl = "QRCODE_URL";
		public static String qrcodeImageUrl = "QRCODE_IMAGE_URL";
		public static String qrcodeName = "QRCODE_NAME";
		public static String createTime = "CREATE_TIME";
		public static String bindCode = "BIND_CODE";
		public static String activeNo = "ACTIVE_NO";
		public static String shareCount = "SHARE_COUNT";
		public static String giveShareCount = "GIVE_SHARE_COUNT";
		public static String qrcodeType = "QRCODE_TYPE";
		public static String shareMedia = "SHARE_MEDIA";
		public static String payType = "PAY_TYPE";
		public static String url = "URL";
		public static String qrcodeClass = "QRCODE_CLASS";
		public static String userId = "USER_ID";
	}
		
	/**
	 * Integer properties, including the key, are null until set, so callers must check for null
	 * before unboxing.
	 */
	private Integer activeQrcodeId; //[ACTIVE_QRCODE_ID]
	public Integer getActiveQrcodeId(){ return activeQrcodeId; }
	public void setActiveQrcodeId(Integer activeQrcodeId ){	this.activeQrcodeId = activeQrcodeId;}
	
	/**
	 * activeType, qrcodeType, payType and qrcodeClass are plain Integers, and this class defines
	 * no meaning for their values.
	 */
	private Integer activeType; //[ACTIVE_TYPE]
	public Integer getActiveType(){ return activeType; }
	public void setActiveType(Integer activeType ){	this.activeType = activeType;}
	
	private Integer keywordId; //[KEYWORD_ID]
	public Integer getKeywordId(){ return keywordId; }
	public void setKeywordId(Integer keywordId ){	this.keywordId = keywordId;}
	
	/**
	 * Text properties start as "" rather than null.
	 */
	private String sceneStr = ""; //[SCENE_STR]
	public String getSceneStr(){ return sceneStr; }
	public void setSceneStr(String sceneStr ){	this.sceneStr = sceneStr;}
	
	private String qrcodeUrl = ""; //[QRCODE_URL]
	public String getQrcodeUrl(){ return qrcodeUrl; }
	public void setQrcodeUrl(String qrcodeUrl ){	this.qrcodeUrl = qrcodeUrl;}
	
	private String qrcodeImageUrl = ""; //[QRCODE_IMAGE_URL]
	public String getQrcodeImageUrl(){ return qrcodeImageUrl; }
	public void setQrcodeImageUrl(String qrcodeImageUrl ){	this.qrcodeImageUrl = qrcodeImageUrl;}
	
	private String qrcodeName = ""; //[QRCODE_NAME]
	public String getQrcodeName(){ return qrcodeName; }
	public void setQrcodeName(String qrcodeName ){	this.qrcodeName = qrcodeName;}
	
	/**
	 * A java.sql.Timestamp, which keeps sub-second precision.
	 */
	private Timestamp createTime; //[CREATE_TIME]
	public Timestamp getCreateTime(){ return createTime; }
	public void setCreateTime(Timestamp createTime ){	this.createTime = createTime;}
	
	private String bindCode = ""; //[BIND_CODE]
	public String getBindCode(){ return bindCode; }
	public void setBindCode(String bindCode ){	this.bindCode = bindCode;}
	
	private String activeNo = ""; //[ACTIVE_NO]
	public String getActiveNo(){ return activeNo; }
	public void setActiveNo(String activeNo ){	this.activeNo = activeNo;}
	
	/**
	 * shareCount and giveShareCount are independent nullable Integers; this class does not relate
	 * them.
	 */
	private Integer shareCount; //[SHARE_COUNT]
	public Integer getShareCount(){ return shareCount; }
	public void setShareCount(Integer shareCount ){	this.shareCount = shareCount;}
	
	private Integer giveShareCount; //[GIVE_SHARE_COUNT]
	public Integer getGiveShareCount(){ return giveShareCount; }
	public void setGiveShareCount(Integer giveShareCount ){	this.giveShareCount = giveShareCount;}
	
	private Integer qrcodeType; //[QRCODE_TYPE]
	public Integer getQrcodeType(){ return qrcodeType; }
	public void setQrcodeType(Integer qrcodeType ){	this.qrcodeType = qrcodeType;}
	
	private String shareMedia = ""; //[SHARE_MEDIA]
	public String getShareMedia(){ return shareMedia; }
	public void setShareMedia(String shareMedia ){	this.shareMedia = shareMedia;}
	
	private Integer payType; //[PAY_TYPE]
	public Integer getPayType(){ return payType; }
	public void setPayType(Integer payType ){	this.payType = payType;}
	
	private String url = ""; //[URL]
	public String getUrl(){ return url; }
	public void setUrl(String url ){	this.url = url;}
	
	/**
	 * An Integer like the other type-style properties, null when never set.
	 */
	private Integer qrcodeClass; //[QRCODE_CLASS]
	public Integer getQrcodeClass(){ return qrcodeClass; }
	public void setQrcodeClass(Integer qrcodeClass ){	this.qrcodeClass = qrcodeClass;}
	
	/**
	 * userId is held as text, unlike the Integer keywordId and key.
	 */
	private String userId = ""; //[USER_ID]
	public String getUserId(){ return userId; }
	public void setUserId(String userId ){	this.userId = userId;}
	
}
