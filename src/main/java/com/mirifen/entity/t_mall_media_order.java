/*
 * Holds one row of the t_mall_media_order table and builds the SQL text that reads, tests,
 * deletes, updates or inserts a row by its numeric ID. The builders are static MessageFormat fills
 * that need no instance and only return text for a caller to run. The getters and setters carry
 * the twelve columns named in allFields. The nested fields class maps each property to its column
 * name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 订单录音
 */
public class t_mall_media_order implements Serializable {

	/**
	 * Columns in table order. The same names appear one by one in the fields class below, so a new
	 * column has to be added in both places.
	 */
	public static String allFields = "ID,ORDER_MAIN_NO,CUSTOMER_ID,MEDIA_ID,CONSIGNEE_PHONE,BIND_CODE,STATUS,TYPE,COUPON_STATUS,PATH,CREATE_TIME,UPDATE_TIME";

	public static String primaryKey = "ID";

	public static String tableName = "t_mall_media_order";

	/**
	 * The ID goes in without quotes because the key is numeric. In a MessageFormat pattern a
	 * single quote starts a quoted literal, so any quote added here would have to be doubled.
	 */
	private static String sqlExists = "select 1 from t_mall_media_order where ID={0}";
	private static String sql = "select * from t_mall_media_order where ID={0}";
	private static String updateSql = "update t_mall_media_order set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_media_order where ID={0}";
	private static String instertSql = "insert into t_mall_media_order ({0}) values({1});";

	/**
	 * String.valueOf turns the ID into plain digits before formatting, because MessageFormat would
	 * group an Integer by locale: 12345 would become 12,345 in an English locale. A null ID yields
	 * the text null.
	 */
	public static String queryByIdentity(Integer ID) {
		return MessageFormat.format(sql, String.valueOf(ID));
	}

	public static String existsByIdentity(Integer ID) {
		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}

	public static String deleteByIdentity(Integer ID) {
		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}

	/**
	 * updateParam is placed verbatim after set, so it must already be a SQL assignment list such
	 * as STATUS=1,PATH='a.mp3'.
	 */
	public static String updateByIdentity(Integer ID, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
	}

	/**
	 * Both arguments go in verbatim: fileds as a comma list like ID,PATH and values as matching
	 * SQL literals. The template ends in a semicolon.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}

	// ID
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	// 主订单号
	private String orderMainNo = "";

	/**
	 * Starts as an empty string, unlike the Integer and Timestamp properties, which stay null
	 * until set.
	 */
	public String getOrderMainNo() {
		return orderMainNo;
	}

	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	}

	// 客户
	private String customerId = "";

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	// 微信素材ID
	private String mediaId = "";

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	// 收货人电话
	private String consigneePhone = "";

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	// 邀请码
	private String bindCode = "";

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

	// 状态
	private Integer status;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	// 类型
	private Integer type;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	// 优惠券状态
	private Integer couponStatus;

	public Integer getCouponStatus() {
		return couponStatus;
	}

	public void setCouponStatus(Integer couponStatus) {
		this.couponStatus = couponStatus;
	}

	// 文件路径
	private String path = "";

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	// 创建时间
	private String createtime = "";

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	// 更新时间
	private java.sql.Timestamp updateTime;

	public java.sql.Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(java.sql.Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	public static class fields {
		public static String id = "ID";
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String customerId = "CUSTOMER_ID";
		public static String mediaId = "MEDIA_ID";
		public static String consigneePhone = "CONSIGNEE_PHONE";
		public static String bindCode = "BIND_CODE";
		public static String status = "STATUS";
		public static String type = "TYPE";
		public static String couponStatus = "COUPON_STATUS";
		public static String path = "PATH";
		public static String createtime = "CREATE_TIME";
		public static String updateTime = "UPDATE_TIME";
	}
}
