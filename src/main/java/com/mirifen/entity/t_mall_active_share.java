/*
 * Holds one row of the share log table and builds SQL text keyed on SHARE_ID through static
 * helpers. The helpers fill fixed templates with MessageFormat and return strings, so running them
 * is left to the caller. The instance fields follow the eighteen columns, covering request details
 * such as URL, device, network, IP and user agent, the scan codes and the city. The nested fields
 * class gives each column's name for building update and insert fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/*
 * 分享日志对象实体
 */

public class t_mall_active_share implements Serializable {
	
	/**
	 * The eighteen names here must stay in step with the nested fields class and the instance
	 * fields whenever a column is added or dropped.
	 */
	public static String allFields = 
		"SHARE_ID,CREATE_TIME,CUSTOMER_ID,URL,EXPLORER,DEVICE,NETWORK,IP,USER_AGENT,RESULT,ACTIVE_QRCODE_ID,BIND_CODE,PAGE,CITY_ID,CITY_NAME,VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID";//返回所有字段
	
	/**
	 * The key column is SHARE_ID, not ID, and both the exists template and the hard-coded WHERE
	 * clauses below depend on that name.
	 */
	public static String primaryKey = "SHARE_ID";//主键
	public static String tableName = "t_mall_active_share";//表名
	
	//==================================================================================
	//sql 
	//==================================================================================
	private static String sqlExists = "select 1 from t_mall_active_share where " + primaryKey + "={0}";//是否存在
	private static String sql = "select * from t_mall_active_share where SHARE_ID={0}";//查询sql
	private static String updateSql = "update t_mall_active_share set {1} where SHARE_ID={0}";//更新sql
	private static String deleteSql = "delete from t_mall_active_share where SHARE_ID={0}";//删除sql
	private static String instertSql = "insert into t_mall_active_share ({0}) values({1});";//插入sql
	
	//==================================================================================
	//标准操作
	//==================================================================================
	public static String queryByIdentity(Integer SHARE_ID){
		// The id goes in as a string, so MessageFormat copies it digit for digit: 1000 gives where
		// SHARE_ID=1000 and not a grouped 1,000. A null id produces SHARE_ID=null.
		return MessageFormat.format(sql, String.valueOf(SHARE_ID));
	}
	public static String existsByIdentity(Integer SHARE_ID){
		return MessageFormat.format(sqlExists, String.valueOf(SHARE_ID));
	}
	public static String deleteByIdentity(Integer SHARE_ID){
		return MessageFormat.format(deleteSql, String.valueOf(SHARE_ID));
	}
	public static String updateByIdentity(Integer SHARE_ID,String updateParam){
		// The template lists {1} before {0}, but arguments are matched by index, not by order. For
		// example, (3, "RESULT='ok'") gives update t_mall_active_share set RESULT='ok' where
		// SHARE_ID=3. Quotes in the fragment pass through unchanged.
		return MessageFormat.format(updateSql, String.valueOf(SHARE_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		// The column list and value list are spliced in as given, so each value's quoting must
		// already suit its column type, such as quoted text for URL and a bare number for CITY_ID.
		return MessageFormat.format(instertSql, fileds,values);
	}
	
	
	
	//分享编号
	private Integer shareId;

	public Integer getShareId() {
		return shareId;
	}

	public void setShareId(Integer shareId) {
		this.shareId = shareId;
	}	
	
	//创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}	
	
	//客户编号/微信OPENID
	private String customerId = "";

	/**
	 * Text properties such as customerId start as "", so a fresh object already holds a non-null
	 * value for every text column.
	 */
	public String getCustomerId() {
		return this.customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}	
	
	//链接
	private String url = "";

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}	
	
	//浏览器
	private String explorer = "";

	public String getExplorer() {
		return this.explorer;
	}

	public void setExplorer(String explorer) {
		this.explorer = explorer;
	}	
	
	//设备
	private String device = "";

	public String getDevice() {
		return this.device;
	}

	public void setDevice(String device) {
		this.device = device;
	}	
	
	//网络环境
	private String network = "";

	public String getNetwork() {
		return this.network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}	
	
	//分享IP
	private String ip = "";

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}	
	
	//设备标识
	private String userAgent = "";

	public String getUserAgent() {
		return this.userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}	
	
	//投放结果
	private String result = "";

	public String getResult() {
		return this.result;
	}

	public void setResult(String result) {
		this.result = result;
	}	
	
	//二维码编号
	private Integer activeQrcodeId;

	public Integer getActiveQrcodeId() {
		return activeQrcodeId;
	}

	public void setActiveQrcodeId(Integer activeQrcodeId) {
		this.activeQrcodeId = activeQrcodeId;
	}	
	
	//绑定码
	private String bindCode = "";

	public String getBindCode() {
		return this.bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}	
	
	//分享页面
	private String page = "";

	public String getPage() {
		return this.page;
	}

	public void setPage(String page) {
		this.page = page;
	}	
	
	//城市编号
	private Integer cityId;

	/**
	 * cityId is an Integer and starts as null, unlike cityName, which starts as "", so check it
	 * for null before unboxing.
	 */
	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}	
	
	//城市名称
	private String cityName = "";

	public String getCityName() {
		return this.cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}	
	
	//包装版本关联主键
	private String versionDetailId = "";

	public String getVersionDetailId() {
		return versionDetailId;
	}

	public void setVersionDetailId(String versionDetailId) {
		this.versionDetailId = versionDetailId;
	}	
	
	//副码
	private String subBindCode = "";

	public String getSubBindCode() {
		return subBindCode;
	}

	public void setSubBindCode(String subBindCode) {
		this.subBindCode = subBindCode;
	}	
	
	//投放系统表序号
	private String releaseSystemId = "";

	public String getReleaseSystemId() {
		return releaseSystemId;
	}

	public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
	}	
	
	//==================================================================================
	//字段枚举
	//==================================================================================
	public static class fields{
		
		/**
		 * Each constant maps a property name to its column name, in the same order as allFields.
		 */
		public static String shareId = "SHARE_ID";	
		public static String createTime = "CREATE_TIME";	
		public static String customerId = "CUSTOMER_ID";	
		public static String url = "URL";	
		public static String explorer = "EXPLORER";	
		public static String device = "DEVICE";	
		public static String network = "NETWORK";	
		public static String ip = "IP";	
		public static String userAgent = "USER_AGENT";	
		public static String result = "RESULT";	
		public static String activeQrcodeId = "ACTIVE_QRCODE_ID";	
		public static String bindCode = "BIND_CODE";	
		public static String page = "PAGE";	
		public static String cityId = "CITY_ID";	
		public static String cityName = "CITY_NAME";	
		public static String versionDetailId = "VERSION_DETAIL_ID";	
		public static String subBindCode = "SUB_BIND_CODE";	
		public static String releaseSystemId = "RELEASE_SYSTEM_ID";	
	
	}
	
}
