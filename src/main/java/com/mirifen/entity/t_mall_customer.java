/*
 * Maps a t_mall_customer row, a mall customer account, to a bean and offers static helpers that
 * build SQL strings keyed on the text column CUSTOMER_ID. Each keyed helper passes the id through
 * quoteValue before MessageFormat places it between single quotes, so callers pass the raw id. The
 * bean holds login, contact, channel and social ids, referral and source data, location and
 * timestamps. allFields and the nested fields class list the same columns in the same order.
 * Nothing here runs SQL or checks that fields are filled.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 商城客户
 */
public class t_mall_customer implements Serializable {

	/**
	 * Columns follow the order of the bean's properties and of the fields class; keep all three
	 * aligned when a column changes.
	 */
	public static String allFields = "CUSTOMER_ID,LOGIN_NAME,PASSWORD,PAY_PASSWORD,TRUE_NAME,NICK_NAME,GENDER,MOBILE,EMAIL_ADDRESS,VEMAIL,LEVEL,SIGN,CHANNEL_ID,CHANNEL_CUSTOMER_ID,UNIONID,FX_ID,BIND_CODE,CUSTOMER_FROM,SOURCE,SUBSCRIBE,SUBSCRIBE_TIME,HEAD_IMAGE_URL,COUNTRY,PROVINCE,CITY,POSITION_X,POSITION_Y,SCALE,IS_NEW,CUSTOMER_SERVICE_ID,VERSION_DETAIL_ID,FIRST_ORDER_TIME,CREATE_TIME,UPDATE_TIME";

	public static String primaryKey = "CUSTOMER_ID";

	public static String tableName = "t_mall_customer";

	/**
	 * In a MessageFormat pattern a doubled single quote prints one quote, so ''{0}'' renders as
	 * '{0}' with the argument still substituted; id abc gives where CUSTOMER_ID='abc'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer where CUSTOMER_ID=''{0}''";
	private static String sql = "select * from t_mall_customer where CUSTOMER_ID=''{0}''";
	private static String updateSql = "update t_mall_customer set {1} where CUSTOMER_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer where CUSTOMER_ID=''{0}''";
	/**
	 * Applies no quoting of its own; the caller supplies both the column list and fully formatted
	 * values.
	 */
	private static String instertSql = "insert into t_mall_customer ({0}) values({1});";

	public static String queryByIdentity(String CUSTOMER_ID) {
		// For a null id, quoteValue yields the text null, so the query becomes CUSTOMER_ID='null'
		// rather than an IS NULL test.
		return MessageFormat.format(sql, quoteValue(CUSTOMER_ID));
	}

	public static String existsByIdentity(String CUSTOMER_ID) {
		// Same escaping as queryByIdentity; the result selects 1 per matching row, so an empty
		// result means the id is absent.
		return MessageFormat.format(sqlExists, quoteValue(CUSTOMER_ID));
	}

	public static String deleteByIdentity(String CUSTOMER_ID) {
		return MessageFormat.format(deleteSql, quoteValue(CUSTOMER_ID));
	}

	public static String updateByIdentity(String CUSTOMER_ID, String updateParam) {
		// Only the id is escaped; updateParam goes in as written and must already quote its own
		// values.
		return MessageFormat.format(updateSql, quoteValue(CUSTOMER_ID), updateParam);
	}

	public static String insertByIdentity(String fileds, String values) {
		// Unlike the keyed helpers, nothing here passes through quoteValue, so each value in
		// values must arrive already quoted and escaped.
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * Doubles backslashes and then doubles single quotes, so the value stays inside the
	 * surrounding quotes even in SQL dialects that read a backslash as an escape; a\b'c becomes
	 * a\\b''c. MessageFormat does not reinterpret quotes inside arguments, so this is the only
	 * escaping applied. String.valueOf turns null into the text null.
	 */
	private static String quoteValue(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	// 客户ID
	private String customerId = "";

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	// 登录名
	private String loginName = "";

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	// 密码
	private String password = "";

	/**
	 * No hashing is applied here; getPassword returns exactly what setPassword stored, and the
	 * same holds for the pay password below.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	// 支付密码
	private String payPassword = "";

	public String getPayPassword() {
		return payPassword;
	}

	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}

	// 姓名
	private String trueName = "";

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	// 昵称
	private String nickName = "";

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	// 性别
	private Integer gender;

	/**
	 * Boxed numeric properties such as gender, level, channelId, customerFrom, source, subscribe
	 * and isNew start as null, unlike the String properties, which start as "", so an unset value
	 * reads as null and unboxing it throws.
	 */
	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	// 手机
	private String mobile = "";

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	// 邮箱
	private String emailAddress = "";

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	// 虚拟邮箱
	private String vemail = "";

	public String getVemail() {
		return vemail;
	}

	public void setVemail(String vemail) {
		this.vemail = vemail;
	}

	// 等级
	private Integer level;

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	// 登录签名
	private String sign = "";

	/**
	 * Returned as stored; nothing in this class generates or verifies the signature.
	 */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	// 渠道
	private Integer channelId;

	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	// 渠道用户ID（openid）
	private String channelCustomerId = "";

	/**
	 * Stored independently of unionid and channelId; this class does not check that they belong
	 * together.
	 */
	public String getChannelCustomerId() {
		return channelCustomerId;
	}

	public void setChannelCustomerId(String channelCustomerId) {
		this.channelCustomerId = channelCustomerId;
	}

	// 微信unionid
	private String unionid = "";

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	// 分销ID
	private String fxId = "";

	public String getFxId() {
		return fxId;
	}

	public void setFxId(String fxId) {
		this.fxId = fxId;
	}

	// 邀请码
	private String bindCode = "";

	/**
	 * The invitation code is plain text here; t_mall_market_order stores a bindCode of the same
	 * name, but nothing in this class links the two.
	 */
	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

	// 客户来源
	private Integer customerFrom;

	public Integer getCustomerFrom() {
		return customerFrom;
	}

	public void setCustomerFrom(Integer customerFrom) {
		this.customerFrom = customerFrom;
	}

	// 访问来源
	private Integer source;

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	// 是否关注
	private Integer subscribe;

	public Integer getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(Integer subscribe) {
		this.subscribe = subscribe;
	}

	// 关注时间
	private java.sql.Timestamp subscribeTime;

	/**
	 * Timestamp properties are null until set, and the subscribe flag and subscribeTime are not
	 * kept consistent here.
	 */
	public java.sql.Timestamp getSubscribeTime() {
		return subscribeTime;
	}

	public void setSubscribeTime(java.sql.Timestamp subscribeTime) {
		this.subscribeTime = subscribeTime;
	}

	// 头像
	private String headImageUrl = "";

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	// 国家
	private String country = "";

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	// 省
	private String province = "";

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	// 市
	private String city = "";

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	// 经度
	private String positionX = "";

	/**
	 * Coordinates and scale are kept as strings, so no numeric parsing or range check happens
	 * here.
	 */
	public String getPositionX() {
		return positionX;
	}

	public void setPositionX(String positionX) {
		this.positionX = positionX;
	}

	// 纬度
	private String positionY = "";

	public String getPositionY() {
		return positionY;
	}

	public void setPositionY(String positionY) {
		this.positionY = positionY;
	}

	// 精度
	private String scale = "";

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	// 是否新客
	private Integer isNew;

	public Integer getIsNew() {
		return isNew;
	}

	public void setIsNew(Integer isNew) {
		this.isNew = isNew;
	}

	// 客服
	private String customerServiceId = "";

	public String getCustomerServiceId() {
		return customerServiceId;
	}

	public void setCustomerServiceId(String customerServiceId) {
		this.customerServiceId = customerServiceId;
	}

	// 注册时的版本
	private String versionDetailId = "";

	public String getVersionDetailId() {
		return versionDetailId;
	}

	public void setVersionDetailId(String versionDetailId) {
		this.versionDetailId = versionDetailId;
	}

	// 首单时间
	private java.sql.Timestamp firstOrderTime;

	/**
	 * Null until set; no code here fills it when an order is placed.
	 */
	public java.sql.Timestamp getFirstOrderTime() {
		return firstOrderTime;
	}

	public void setFirstOrderTime(java.sql.Timestamp firstOrderTime) {
		this.firstOrderTime = firstOrderTime;
	}

	// 创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}

	// 更新时间
	private java.sql.Timestamp updateTime;

	public java.sql.Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(java.sql.Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Each entry maps a property name to its column, for example fields.headImageUrl to
	 * HEAD_IMAGE_URL, in the same order as allFields, so the entries can be joined to build the
	 * fileds argument of insertByIdentity.
	 */
	public static class fields {
		public static String customerId = "CUSTOMER_ID";
		public static String loginName = "LOGIN_NAME";
		public static String password = "PASSWORD";
		public static String payPassword = "PAY_PASSWORD";
		public static String trueName = "TRUE_NAME";
		public static String nickName = "NICK_NAME";
		public static String gender = "GENDER";
		public static String mobile = "MOBILE";
		public static String emailAddress = "EMAIL_ADDRESS";
		public static String vemail = "VEMAIL";
		public static String level = "LEVEL";
		public static String sign = "SIGN";
		public static String channelId = "CHANNEL_ID";
		public static String channelCustomerId = "CHANNEL_CUSTOMER_ID";
		public static String unionid = "UNIONID";
		public static String fxId = "FX_ID";
		public static String bindCode = "BIND_CODE";
		public static String customerFrom = "CUSTOMER_FROM";
		public static String source = "SOURCE";
		public static String subscribe = "SUBSCRIBE";
		public static String subscribeTime = "SUBSCRIBE_TIME";
		public static String headImageUrl = "HEAD_IMAGE_URL";
		public static String country = "COUNTRY";
		public static String province = "PROVINCE";
		public static String city = "CITY";
		public static String positionX = "POSITION_X";
		public static String positionY = "POSITION_Y";
		public static String scale = "SCALE";
		public static String isNew = "IS_NEW";
		public static String customerServiceId = "CUSTOMER_SERVICE_ID";
		public static String versionDetailId = "VERSION_DETAIL_ID";
		public static String firstOrderTime = "FIRST_ORDER_TIME";
		public static String createTime = "CREATE_TIME";
		public static String updateTime = "UPDATE_TIME";
	}
}
