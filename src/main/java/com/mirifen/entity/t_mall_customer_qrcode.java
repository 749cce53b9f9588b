/*
 * Builds SQL statement text for the customer QR code table and carries one row as a 21-column
 * bean. The key is the integer ID. The four key-based methods turn it into a String and put it
 * unquoted into the WHERE clause. Most column names here are lower case, and the fields constants
 * copy them exactly, so callers building SQL should take names from there. The methods only return
 * strings; the caller executes them.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_qrcode implements Serializable {


	/**
	 * Twenty-one columns, in the same order as the fields constants. Every name except ID is lower
	 * case.
	 */
	public static String allFields = "ID,active_no,keyword_id,scene_str,qrcode_url,qrcode_image_url,qrcode_name,create_time,bind_code,customer_id,nick_name,share_count,give_share_count,qrcode_type,share_media,pay_type,url,qrcode_class,poster,buy_keyword_id,media_id";
	
	public static String primaryKey = "ID";

    public static String tableName = "t_mall_customer_qrcode";
    
    /**
     * The numeric key is left unquoted, so the template holds no quote characters for
     * MessageFormat to interpret.
     */
    private static String sqlExists = "select 1 from t_mall_customer_qrcode where ID={0}";
    
    private static String sql = "select * from t_mall_customer_qrcode where ID={0}";
    
    private static String updateSql = "update t_mall_customer_qrcode set {1} where ID={0}";
    
    private static String deleteSql = "delete from t_mall_customer_qrcode where ID={0}";
    
    private static String instertSql = "insert into t_mall_customer_qrcode ({0}) values({1});";
    
    public static String queryByIdentity(java.lang.Integer ID){

        // String.valueOf keeps MessageFormat from applying number grouping; without it, 1000 could
        // become "1,000" and break the WHERE clause. A null ID yields "ID=null".
        return MessageFormat.format(sql,String.valueOf(ID));

    }

    public static String existsByIdentity(java.lang.Integer ID){

        return MessageFormat.format(sqlExists,String.valueOf(ID));

    }

    public static String deleteByIdentity(java.lang.Integer ID){

        return MessageFormat.format(deleteSql,String.valueOf(ID));

    }

    /**
     * {0} receives the key and {1} the SET text. The SET text is inserted unchanged, e.g.
     * "share_count=share_count+1".
     */
    public static String updateByIdentity(java.lang.Integer ID,String updateParam){

        return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);

    }
    
    /**
     * Column and value lists pass through untouched and must agree in count and order. The
     * semicolon from the template ends the result.
     */
    public static String insertByIdentity(String fileds,String values){

        return MessageFormat.format(instertSql,fileds,values);

    }
    
    /**
     * Each constant equals one entry of allFields, including its lower case, so SET clauses built
     * from them use the same spelling as allFields.
     */
    public static class fields{
    
	 	/**
		ID
		*/
		public static String id = "ID";
		
		/**
		活动NO
		*/
		public static String activeNo = "active_no";
		
		/**
		关键字ID
		*/
		public static String keywordId = "keyword_id";
		
		/**
		参数
		*/
		public static String sceneStr = "scene_str";
		
		/**
		URL
		*/
		public static String qrcodeUrl = "qrcode_url";
		
		/**
		二维码图片
		*/
		public static String qrcodeImageUrl = "qrcode_image_url";
		
		/**
		二维码名称
		*/
		public static String qrcodeName = "qrcode_name";
		
		/**
		创建时间
		*/
		public static String createTime = "create_time";
		
		/**
		来源绑定码
		*/
		public static String bindCode = "bind_code";
		
		/**
		客户ID
		*/
		public static String customerId = "customer_id";
		
		/**
		微信昵称
		*/
		public static String nickName = "nick_name";
		
		/**
		分享扫描次数
		*/
		public static String shareCount = "share_count";
		
		/**
		会员注册人数
		*/
		public static String giveShareCount = "give_share_count";
		
		/**
		1:活动二维码；2：用户透传二维码
		*/
		public static String qrcodeType = "qrcode_type";
		
		/**
		分享方式
		*/
		public static String shareMedia = "share_media";
		
		/**
		1:1元50元转促销；xxx
		*/
		public static String payType = "pay_type";
		
		/**
		自定义url
		*/
		public static String url = "url";
		
		/**
		0:临时；1:永久
		*/
		public static String qrcodeClass = "qrcode_class";
		
		/**
		海报图片
		*/
		public static String poster = "poster";
		
		/**
		重复关注提示语关键字
		*/
		public static String buyKeywordId = "buy_keyword_id";
		
		/**
		分享图片
		*/
		public static String mediaId = "media_id";
	}
    
	/**
	ID
	*/
    private java.lang.Integer id;
    /**
     * The ID is a boxed Integer, null on a new bean. It is the value passed to the key-based
     * methods.
     */
    public java.lang.Integer getId(){
        return id;
    }
    public void setId(java.lang.Integer id){
         this.id = id;
    }

	/**
	活动NO
	*/
    private java.lang.String activeNo="";
    public java.lang.String getActiveNo(){
        return activeNo;
    }
    public void setActiveNo(java.lang.String activeNo){
         this.activeNo = activeNo;
    }

	/**
	关键字ID
	*/
    private java.lang.String keywordId="";
    /**
     * keywordId is held as a String, while the table key is an Integer; buyKeywordId is a String
     * as well.
     */
    public java.lang.String getKeywordId(){
        return keywordId;
    }
    public void setKeywordId(java.lang.String keywordId){
         this.keywordId = keywordId;
    }

	/**
	参数
	*/
    private java.lang.String sceneStr="";
    public java.lang.String getSceneStr(){
        return sceneStr;
    }
    public void setSceneStr(java.lang.String sceneStr){
         this.sceneStr = sceneStr;
    }

	/**
	URL
	*/
    private java.lang.String qrcodeUrl="";
    public java.lang.String getQrcodeUrl(){
        return qrcodeUrl;
    }
    public void setQrcodeUrl(java.lang.String qrcodeUrl){
         this.qrcodeUrl = qrcodeUrl;
    }

	/**
	二维码图片
	*/
    private java.lang.String qrcodeImageUrl="";
    public java.lang.String getQrcodeImageUrl(){
        return qrcodeImageUrl;
    }
    public void setQrcodeImageUrl(java.lang.String qrcodeImageUrl){
         this.qrcodeImageUrl = qrcodeImageUrl;
    }

	/**
	二维码名称
	*/
    private java.lang.String qrcodeName="";
    public java.lang.String getQrcodeName(){
        return qrcodeName;
    }
    public void setQrcodeName(java.lang.String qrcodeName){
         this.qrcodeName = qrcodeName;
    }

	/**
	创建时间
	*/
    private java.sql.Timestamp createTime;
    public java.sql.Timestamp getCreateTime(){
        return createTime;
    }
    public void setCreateTime(java.sql.Timestamp createTime){
         this.createTime = createTime;
    }

	/**
	来源绑定码
	*/
    private java.lang.String bindCode="";
    public java.lang.String getBindCode(){
        return bindCode;
    }
    public void setBindCode(java.lang.String bindCode){
         this.bindCode = bindCode;
    }

	/**
	客户ID
	*/
    private java.lang.String customerId="";
    public java.lang.String getCustomerId(){
        return customerId;
    }
    public void setCustomerId(java.lang.String customerId){
         this.customerId = customerId;
    }

	/**
	微信昵称
	*/
    private java.lang.String nickName="";
    public java.lang.String getNickName(){
        return nickName;
    }
    public void setNickName(java.lang.String nickName){
         this.nickName = nickName;
    }

	/**
	分享扫描次数
	*/
    private java.lang.Integer shareCount;
    /**
     * Both counters are boxed and start as null. Incrementing getShareCount() or
     * getGiveShareCount() on an unset bean unboxes null and throws NullPointerException.
     */
    public java.lang.Integer getShareCount(){
        return shareCount;
    }
    public void setShareCount(java.lang.Integer shareCount){
         this.shareCount = shareCount;
    }

	/**
	会员注册人数
	*/
    private java.lang.Integer giveShareCount;
    public java.lang.Integer getGiveShareCount(){
        return giveShareCount;
    }
    public void setGiveShareCount(java.lang.Integer giveShareCount){
         this.giveShareCount = giveShareCount;
    }

	/**
	1:活动二维码；2：用户透传二维码
	*/
    private java.lang.Integer qrcodeType;
    /**
     * qrcodeType is null until set; the field comment lists 1 and 2 as its values.
     */
    public java.lang.Integer getQrcodeType(){
        return qrcodeType;
    }
    public void setQrcodeType(java.lang.Integer qrcodeType){
         this.qrcodeType = qrcodeType;
    }

	/**
	分享方式
	*/
    private java.lang.String shareMedia="";
    public java.lang.String getShareMedia(){
        return shareMedia;
    }
    public void setShareMedia(java.lang.String shareMedia){
         this.shareMedia = shareMedia;
    }

	/**
	1:1元50元转促销；xxx
	*/
    private java.lang.Integer payType;
    /**
     * payType is a boxed Integer with no default, so it may be null.
     */
    public java.lang.Integer getPayType(){
        return payType;
    }
    public void setPayType(java.lang.Integer payType){
         this.payType = payType;
    }

	/**
	自定义url
	*/
    private java.lang.String url="";
    public java.lang.String getUrl(){
        return url;
    }
    public void setUrl(java.lang.String url){
         this.url = url;
    }

	/**
	0:临时；1:永久
	*/
    private java.lang.Integer qrcodeClass;
    /**
     * qrcodeClass is null until set; the field comment lists 0 and 1 as its values.
     */
    public java.lang.Integer getQrcodeClass(){
        return qrcodeClass;
    }
    public void setQrcodeClass(java.lang.Integer qrcodeClass){
         this.qrcodeClass = qrcodeClass;
    }

	/**
	海报图片
	*/
    private java.lang.String poster="";
    public java.lang.String getPoster(){
        return poster;
    }
    public void setPoster(java.lang.String poster){
         this.poster = poster;
    }

	/**
	重复关注提示语关键字
	*/
    private java.lang.String buyKeywordId="";
    public java.lang.String getBuyKeywordId(){
        return buyKeywordId;
    }
    public void setBuyKeywordId(java.lang.String buyKeywordId){
         this.buyKeywordId = buyKeywordId;
    }

	/**
	分享图片
	*/
    private java.lang.String mediaId="";
    /**
     * mediaId starts as "", like the other String columns.
     */
    public java.lang.String getMediaId(){
        return mediaId;
    }
    public void setMediaId(java.lang.String mediaId){
         this.mediaId = mediaId;
    }




}
