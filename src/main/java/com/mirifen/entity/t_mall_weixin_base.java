/*
 * Maps one row of t_mall_weixin_base, a per-account settings record. The SQL helpers key it by the
 * string APPID, not by the integer WEIXIN_BASE_ID that heads the column list. The helpers only
 * return SQL text: the APPID is escaped and quoted, while update and insert arguments are inserted
 * unchanged. Instances hold 23 columns, including three tokens each paired with a Timestamp
 * expiry, follow-reply settings and a default keyword id. allFields, the fields class and the
 * properties list these columns in the same order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_weixin_base implements Serializable {
	
    //field names
	public static String allFields = "WEIXIN_BASE_ID,APPID,APPSCRET,TOKEN,MCH_ID,PAY_KEY,ACCESS_TOKEN,EXPIRED,OAUTH2_ACCESS_TOKEN,OAUTH2_EXPIRED,OAUTH2_REFRESS_ACCESS_TOKEN,JSAPI_TICKET,JSAPI_TICKET_EXPIRED,GZ_URL,GZ_RETURN_TYPE,GZ_RETURN_TEXT,GZ_RETURN_URLTEXT,GZ_RETURN_URL,CUSTOMER_TEL,SALE_NOTE,GZ_RETURN_NEWSIMAGE,MEDIA_ID,DEFAULT_KEYWORD_ID";
	/**
	 * Because the key is APPID, every helper below takes a String and quotes it, even though
	 * WEIXIN_BASE_ID is an Integer column.
	 */
	public static String primaryKey = "APPID";
	public static String tableName = "t_mall_weixin_base";
	
	/**
	 * Each '' pair renders as one quote, so a call produces APPID='value'. Dropping one quote
	 * would make MessageFormat treat {0} as literal text.
	 */
	private static String sqlExists = "select 1 from t_mall_weixin_base where APPID=''{0}''";
	private static String sql = "select * from t_mall_weixin_base where APPID=''{0}''";
	private static String updateSql = "update t_mall_weixin_base set {1} where APPID=''{0}''";
	private static String deleteSql = "delete from t_mall_weixin_base where APPID=''{0}''";
	private static String instertSql = "insert into t_mall_weixin_base ({0}) values({1});";
	
	/**
	 * Doubles backslashes and single quotes before the value is placed between quotes. For
	 * example, ab'c becomes ab''c and x\y becomes x\\y.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * String.valueOf turns a null APPID into the text null, so the lookup then searches for
	 * APPID='null' rather than failing.
	 */
	public static String queryByIdentity(String APPID){			
	    return MessageFormat.format(sql, escapeLiteral(String.valueOf(APPID))); 
	}
	
	public static String existsByIdentity(String APPID){			
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(APPID))); 
	}	
				
	public static String deleteByIdentity(String APPID){			
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(APPID))); 
	}	
	
	/**
	 * Only the APPID is escaped; updateParam must already be a complete SET list with its own
	 * quoting, such as ACCESS_TOKEN='...',TOKEN='...'.
	 */
	public static String updateByIdentity(String APPID, String updateParam){			
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(APPID)), updateParam); 
	}
	
	/**
	 * The column list and the value list are inserted verbatim and must line up one to one. String
	 * values need their own quotes, and the statement ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	public static class fields{
		public static String weixinBaseId = "WEIXIN_BASE_ID";
		public static String appid = "APPID";
		public static String appscret = "APPSCRET";
		public static String token = "TOKEN";
		public static String mchId = "MCH_ID";
		public static String payKey = "PAY_KEY";
		public static String accessToken = "ACCESS_TOKEN";
		public static String expired = "EXPIRED";
		public static String oauth2AccessToken = "OAUTH2_ACCESS_TOKEN";
		public static String oauth2Expired = "OAUTH2_EXPIRED";
		public static String oauth2RefressAccessToken = "OAUTH2_REFRESS_ACCESS_TOKEN";
		public static String jsapiTicket = "JSAPI_TICKET";
		public static String jsapiTicketExpired = "JSAPI_TICKET_EXPIRED";
		public static String gzUrl = "GZ_URL";
		public static String gzReturnType = "GZ_RETURN_TYPE";
		public static String gzReturnText = "GZ_RETURN_TEXT";
		public static String gzReturnUrltext = "GZ_RETURN_URLTEXT";
		public static String gzReturnUrl = "GZ_RETURN_URL";
		public static String customerTel = "CUSTOMER_TEL";
		public static String saleNote = "SALE_NOTE";
		public static String gzReturnNewsimage = "GZ_RETURN_NEWSIMAGE";
		public static String mediaId = "MEDIA_ID";
		public static String defaultKeywordId = "DEFAULT_KEYWORD_ID";
	}    	    
    
    //变量名
        
    	private Integer weixinBaseId;
    	
    	/** 
     	* 公众号基本信息表ID
     	*/ 
        public Integer getWeixinBaseId() { 
			return weixinBaseId;
		}
		public void setWeixinBaseId(Integer weixinBaseId) {
			this.weixinBaseId=weixinBaseId;
		}		
		
    	/**
    	 * This property, like every String property here, starts as an empty string. weixinBaseId,
    	 * defaultKeywordId and the Timestamp properties start as null.
    	 */
    	private String appid = "";
    	
    	/** 
     	* 公众号appID
     	*/ 
        public String getAppid() { 
			return appid;
		}
		public void setAppid(String appid) {
			this.appid=appid;
		}		
		
    	private String appscret = "";
    	
    	/** 
     	* 公众号appsecret
     	*/ 
        public String getAppscret() { 
			return appscret;
		}
		public void setAppscret(String appscret) {
			this.appscret=appscret;
		}		
		
    	private String token = "";
    	
    	/** 
     	* 公众号微信服务器配置token
     	*/ 
        public String getToken() { 
			return token;
		}
		public void setToken(String token) {
			this.token=token;
		}		
		
    	private String mchId = "";
    	
    	/** 
     	* 公众号微信小额支付配置中的商户ID
     	*/ 
        public String getMchId() { 
			return mchId;
		}
		public void setMchId(String mchId) {
			this.mchId=mchId;
		}		
		
    	private String payKey = "";
    	
    	/** 
     	* 公众号微信小额支付配置中的密钥
     	*/ 
        public String getPayKey() { 
			return payKey;
		}
		public void setPayKey(String payKey) {
			this.payKey=payKey;
		}		
		
    	private String accessToken = "";
    	
    	/** 
     	* 公众号微信访问凭证
     	*/ 
        public String getAccessToken() { 
			return accessToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken=accessToken;
		}		
		
    	/**
    	 * Pairs with accessToken. Like the other expiry properties, it starts as null, so any code
    	 * comparing it to the current time has to handle an unset value.
    	 */
    	private Timestamp expired;
    	
    	/** 
     	* 公众号过期时间
     	*/ 
        public Timestamp getExpired() { 
			return expired;
		}
		public void setExpired(Timestamp expired) {
			this.expired=expired;
		}		
		
    	private String oauth2AccessToken = "";
    	
    	/** 
     	* 公众号Oauth2.0 token
     	*/ 
        public String getOauth2AccessToken() { 
			return oauth2AccessToken;
		}
		public void setOauth2AccessToken(String oauth2AccessToken) {
			this.oauth2AccessToken=oauth2AccessToken;
		}		
		
    	/**
    	 * Pairs with oauth2AccessToken in the same way that expired pairs with accessToken.
    	 */
    	private Timestamp oauth2Expired;
    	
    	/** 
     	* 公众号Oauth2.0 token 过期时间
     	*/ 
        public Timestamp getOauth2Expired() { 
			return oauth2Expired;
		}
		public void setOauth2Expired(Timestamp oauth2Expired) {
			this.oauth2Expired=oauth2Expired;
		}		
		
    	/**
    	 * Unlike the other three tokens, this one has no expiry column of its own.
    	 */
    	private String oauth2RefressAccessToken = "";
    	
    	/** 
     	* 公众号刷新oauth
     	*/ 
        public String getOauth2RefressAccessToken() { 
			return oauth2RefressAccessToken;
		}
		public void setOauth2RefressAccessToken(String oauth2RefressAccessToken) {
			this.oauth2RefressAccessToken=oauth2RefressAccessToken;
		}		
		
    	private String jsapiTicket = "";
    	
    	/** 
     	* 公众号jsapiTicket
     	*/ 
        public String getJsapiTicket() { 
			return jsapiTicket;
		}
		public void setJsapiTicket(String jsapiTicket) {
			this.jsapiTicket=jsapiTicket;
		}		
		
    	/**
    	 * Pairs with jsapiTicket and starts as null until set.
    	 */
    	private Timestamp jsapiTicketExpired;
    	
    	/** 
     	* 公众号jsapiTicket 过期时间
     	*/ 
        public Timestamp getJsapiTicketExpired() { 
			return jsapiTicketExpired;
		}
		public void setJsapiTicketExpired(Timestamp jsapiTicketExpired) {
			this.jsapiTicketExpired=jsapiTicketExpired;
		}		
		
    	private String gzUrl = "";
    	
        public String getGzUrl() { 
			return gzUrl;
		}
		public void setGzUrl(String gzUrl) {
			this.gzUrl=gzUrl;
		}		
		
    	private String gzReturnType = "";
    	
    	/** 
     	* 公众号设置的被关注后回复类型
     	*/ 
        public String getGzReturnType() { 
			return gzReturnType;
		}
		public void setGzReturnType(String gzReturnType) {
			this.gzReturnType=gzReturnType;
		}		
		
    	private String gzReturnText = "";
    	
    	/** 
     	* 公众号设置的被关注后回复文本
     	*/ 
        public String getGzReturnText() { 
			return gzReturnText;
		}
		public void setGzReturnText(String gzReturnText) {
			this.gzReturnText=gzReturnText;
		}		
		
    	private String gzReturnUrltext = "";
    	
    	/** 
     	* 公众号设置的被关注后回复文本中的URL链接
     	*/ 
        public String getGzReturnUrltext() { 
			return gzReturnUrltext;
		}
		public void setGzReturnUrltext(String gzReturnUrltext) {
			this.gzReturnUrltext=gzReturnUrltext;
		}		
		
    	private String gzReturnUrl = "";
    	
    	/** 
     	* 公众号设置的被关注后回复类图文类URl
     	*/ 
        public String getGzReturnUrl() { 
			return gzReturnUrl;
		}
		public void setGzReturnUrl(String gzReturnUrl) {
			this.gzReturnUrl=gzReturnUrl;
		}		
		
    	private String customerTel = "";
    	
    	/** 
     	* 公众号设置的客服电话
     	*/ 
        public String getCustomerTel() { 
			return customerTel;
		}
		public void setCustomerTel(String customerTel) {
			this.customerTel=customerTel;
		}		
		
    	private String saleNote = "";
    	
        public String getSaleNote() { 
			return saleNote;
		}
		public void setSaleNote(String saleNote) {
			this.saleNote=saleNote;
		}		
		
    	private String gzReturnNewsimage = "";
    	
    	/** 
     	* 公众号设置的被关注后回复类图文类ImageHost
     	*/ 
        public String getGzReturnNewsimage() { 
			return gzReturnNewsimage;
		}
		public void setGzReturnNewsimage(String gzReturnNewsimage) {
			this.gzReturnNewsimage=gzReturnNewsimage;
		}		
		
    	private String mediaId = "";
    	
    	/** 
     	* 公众号设置的背景图MediaId
     	*/ 
        public String getMediaId() { 
			return mediaId;
		}
		public void setMediaId(String mediaId) {
			this.mediaId=mediaId;
		}		
		
    	/**
    	 * Stored as an Integer, so it reads back null rather than zero when no value has been set.
    	 */
    	private Integer defaultKeywordId;
    	
    	/** 
     	* 默认关键词回复
     	*/ 
        public Integer getDefaultKeywordId() { 
			return defaultKeywordId;
		}
		public void setDefaultKeywordId(Integer defaultKeywordId) {
			this.defaultKeywordId=defaultKeywordId;
		}		

}
