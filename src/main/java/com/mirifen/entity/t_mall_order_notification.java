/*
 * Maps one row of t_mall_order_notification to a serializable bean and builds SQL strings keyed by
 * NOTIFI_ID, following the same template scheme as the other two entity classes. A row links a
 * notification to an order number, a customer and a consignee phone, and it carries two Integer
 * type codes, a creation time and the content text.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_order_notification implements Serializable {

	public static String allFields = "NOTIFI_ID,ORDER_NO,CUSTOMER_ID,CONSIGNEE_PHONE,SEND_TYPE,NOTIFI_TYPE,CREATE_TIME,CONTENT";

	public static class fields {
		public static String notifiId = "NOTIFI_ID";
		public static String orderNo = "ORDER_NO";
		public static String customerId = "CUSTOMER_ID";
		public static String consigneePhone = "CONSIGNEE_PHONE";
		public static String sendType = "SEND_TYPE";
		public static String notifiType = "NOTIFI_TYPE";
		public static String createTime = "CREATE_TIME";
		public static String content = "CONTENT";
	}

	/**
	 * The templates match on NOTIFI_ID, so each by-identity builder takes a notification id as its
	 * first argument.
	 */
	public static String primaryKey = "NOTIFI_ID";

	public static String tableName = "t_mall_order_notification";

	private static String sqlExists = "select 1 from t_mall_order_notification where NOTIFI_ID=''{0}''";

	private static String sql = "select * from t_mall_order_notification where NOTIFI_ID=''{0}''";

	private static String updateSql = "update t_mall_order_notification set {1} where NOTIFI_ID=''{0}''";

	private static String deleteSql = "delete from t_mall_order_notification where NOTIFI_ID=''{0}''";

	private static String instertSql = "insert into t_mall_order_notification ({0}) values({1});";

	private String notifiId = "";

	/**
	 * A null id becomes the text null through String.valueOf, giving where NOTIFI_ID='null', and
	 * other ids go between the quotes as given.
	 */
	public static String queryByIdentity(String NOTIFI_ID) {
		return MessageFormat.format(sql, String.valueOf(NOTIFI_ID));
	};

	public static String existsByIdentity(String NOTIFI_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(NOTIFI_ID));
	};

	public static String deleteByIdentity(String NOTIFI_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(NOTIFI_ID));
	};

	/**
	 * Argument 0 is the id even though {1}, the verbatim set clause, comes first in the template:
	 * id n1 with CONTENT='x' gives update t_mall_order_notification set CONTENT='x' where
	 * NOTIFI_ID='n1'.
	 */
	public static String updateByIdentity(String NOTIFI_ID, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(NOTIFI_ID), updateParam);
	};

	/**
	 * Both lists go in verbatim, and the values must already be SQL literals in the same order as
	 * the columns.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	};

	public String getNotifiId() {
		return notifiId;
	}

	public void setNotifiId(String notifiId) {
		this.notifiId = notifiId;
	}

	private String orderNo = "";

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	private String customerId = "";

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	private String consigneePhone = "";

	/**
	 * SEND_TYPE and NOTIFI_TYPE are nullable Integers, so an unset type reads as null rather than
	 * 0.
	 */
	private Integer sendType;

	private Integer notifiType;

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	public Integer getSendType() {
		return sendType;
	}

	public void setSendType(Integer sendType) {
		this.sendType = sendType;
	}

	public Integer getNotifiType() {
		return notifiType;
	}

	public void setNotifiType(Integer notifiType) {
		this.notifiType = notifiType;
	}

	/**
	 * CREATE_TIME is held as a String defaulting to "", unlike the Timestamp fields of the other
	 * entities, so the caller supplies the time as text and an unset time reads back as "" rather
	 * than null.
	 */
	private String createTime = "";

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	private String content = "";

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
