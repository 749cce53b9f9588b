/*
 * Maps one row of the t_mall_order_main table to a serializable bean and builds SQL text that
 * reads, checks, updates, deletes or inserts rows by ORDER_MAIN_NO. The static strings hold the
 * table name, the key column and every column name, so callers can assemble statements without
 * retyping names. The builder methods fill MessageFormat templates and return plain strings, and
 * running them is left to the caller. Each bean property pairs a private field with a getter and
 * setter, and its Java type follows the column's kind: text, whole number, decimal or timestamp.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_order_main implements Serializable {

	/**
	 * Comma-separated list of all 43 column names, in the same order as the constants in fields,
	 * so it can go straight into a select or insert column list.
	 */
	public static String allFields = "ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO,IMPORT_TIME,CUSTOMER_ID,CREATE_TIME,CANCEL_TIME,PAY_TIME,CONFIRM_PAYTIME,INVOICE_FLAG,INVOICE_TITLE,INVOICE_TYPE,INVOICE_CONTENT,STATUS,ORDER_TYPE,BUY_TYPE,REMARK,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,FREIGHT,CANCEL_REASON,REMARK2,DELETE_TIME,BUY_FLAG,COMPLETE_TIME,DELIVER_PERIOD,DELIVER_COUNT,ORDER_CLASS,ACTIVE_NO,QUANTITY,FX_USER_ID,SOURCE_ORDER_NO,BIND_CODE,VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID,ORDER_SOURCE,CACHE_ID,COOKIE_BIND_CODE,IMPORT_SENSOR_FLAG,ISSHOW,USER_TERMINAL";

	/**
	 * Holds one constant per column, named after the bean property and set to the column name, so
	 * code can name a column through its property: fields.payAmount gives PAY_AMOUNT.
	 */
	public static class fields {
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String channelId = "CHANNEL_ID";
		public static String channelOrderNo = "CHANNEL_ORDER_NO";
		public static String importTime = "IMPORT_TIME";
		public static String customerId = "CUSTOMER_ID";
		public static String createTime = "CREATE_TIME";
		public static String cancelTime = "CANCEL_TIME";
		public static String payTime = "PAY_TIME";
		public static String confirmPaytime = "CONFIRM_PAYTIME";
		public static String invoiceFlag = "INVOICE_FLAG";
		public static String invoiceTitle = "INVOICE_TITLE";
		public static String invoiceType = "INVOICE_TYPE";
		public static String invoiceContent = "INVOICE_CONTENT";
		public static String status = "STATUS";
		public static String orderType = "ORDER_TYPE";
		public static String buyType = "BUY_TYPE";
		public static String remark = "REMARK";
		public static String totalAmount = "TOTAL_AMOUNT";
		public static String orderAmount = "ORDER_AMOUNT";
		public static String payAmount = "PAY_AMOUNT";
		public static String freight = "FREIGHT";
		public static String cancelReason = "CANCEL_REASON";
		public static String remark2 = "REMARK2";
		public static String deleteTime = "DELETE_TIME";
		public static String buyFlag = "BUY_FLAG";
		public static String completeTime = "COMPLETE_TIME";
		public static String deliverPeriod = "DELIVER_PERIOD";
		public static String deliverCount = "DELIVER_COUNT";
		public static String orderClass = "ORDER_CLASS";
		public static String activeNo = "ACTIVE_NO";
		public static String quantity = "QUANTITY";
		public static String fxUserId = "FX_USER_ID";
		public static String sourceOrderNo = "SOURCE_ORDER_NO";
		public static String bindCode = "BIND_CODE";
		public static String versionDetailId = "VERSION_DETAIL_ID";
		public static String subBindCode = "SUB_BIND_CODE";
		public static String releaseSystemId = "RELEASE_SYSTEM_ID";
		public static String orderSource = "ORDER_SOURCE";
		public static String cacheId = "CACHE_ID";
		public static String cookieBindCode = "COOKIE_BIND_CODE";
		public static String importSensorFlag = "IMPORT_SENSOR_FLAG";
		public static String isshow = "ISSHOW";
		public static String userTerminal = "USER_TERMINAL";
	}

	/**
	 * Column that every template below matches on, and the by-identity builders take its value as
	 * their first argument.
	 */
	public static String primaryKey = "ORDER_MAIN_NO";

	public static String tableName = "t_mall_order_main";

	/**
	 * In a MessageFormat pattern a doubled single quote prints as one quote, so {0} lands inside a
	 * SQL string literal: key A1 gives select 1 from t_mall_order_main where ORDER_MAIN_NO='A1'.
	 */
	private static String sqlExists = "select 1 from t_mall_order_main where ORDER_MAIN_NO=''{0}''";

	private static String sql = "select * from t_mall_order_main where ORDER_MAIN_NO=''{0}''";

	/**
	 * {1} comes before {0} in the text, but argument 0 is still the key and argument 1 the set
	 * clause, which matches the parameter order of updateByIdentity.
	 */
	private static String updateSql = "update t_mall_order_main set {1} where ORDER_MAIN_NO=''{0}''";

	private static String deleteSql = "delete from t_mall_order_main where ORDER_MAIN_NO=''{0}''";

	/**
	 * Its placeholders have no quotes, so the column list and the value list are copied in as
	 * given, and it ends with a semicolon that the other templates lack.
	 */
	private static String instertSql = "insert into t_mall_order_main ({0}) values({1});";

	/**
	 * String properties start as the empty string, while Integer, BigDecimal and Timestamp ones
	 * start as null, so an unset text column reads back as "" and an unset number or time reads
	 * back as null.
	 */
	private String orderMainNo = "";

	/**
	 * String.valueOf turns a null key into the text null, so a null argument gives where
	 * ORDER_MAIN_NO='null' instead of an exception, and the key is escaped before it goes between
	 * the quotes.
	 */
	public static String queryByIdentity(String ORDER_MAIN_NO) {
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(ORDER_MAIN_NO)));
	};

	/**
	 * Selects the constant 1 for a matching row, so the caller learns whether the row exists from
	 * whether any row comes back.
	 */
	public static String existsByIdentity(String ORDER_MAIN_NO) {
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(ORDER_MAIN_NO)));
	};

	/**
	 * Handles the key the same way as queryByIdentity and yields a delete for the row whose key
	 * matches.
	 */
	public static String deleteByIdentity(String ORDER_MAIN_NO) {
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(ORDER_MAIN_NO)));
	};

	/**
	 * Only the key is escaped, and updateParam goes in verbatim, so it must already be a whole set
	 * clause with its own quoting: key A1 with STATUS=3,REMARK='x' gives update t_mall_order_main
	 * set STATUS=3,REMARK='x' where ORDER_MAIN_NO='A1'.
	 */
	public static String updateByIdentity(String ORDER_MAIN_NO, String updateParam) {
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(ORDER_MAIN_NO)), updateParam);
	};

	/**
	 * Both arguments are copied in verbatim: fileds is a comma-separated column list and values a
	 * list of SQL literals in the same order, so ORDER_MAIN_NO,STATUS with 'A1',2 gives insert
	 * into t_mall_order_main (ORDER_MAIN_NO,STATUS) values('A1',2);.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	};

	/**
	 * Doubles each backslash and then each single quote, so the value stays a single SQL string
	 * literal: ab'c becomes ab''c and a\b becomes a\\b. It throws NullPointerException on null,
	 * which the callers never pass because String.valueOf runs first.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public String getOrderMainNo() {
		return orderMainNo;
	}

	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	}

	/**
	 * Integer rather than int, so an unset CHANNEL_ID stays null instead of reading as 0.
	 */
	private Integer channelId;

	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	private String channelOrderNo = "";

	public String getChannelOrderNo() {
		return channelOrderNo;
	}

	public void setChannelOrderNo(String channelOrderNo) {
		this.channelOrderNo = channelOrderNo;
	}

	/**
	 * The time columns map to java.sql.Timestamp, the JDBC type for date-time values, and each one
	 * stays null until set.
	 */
	private Timestamp importTime;

	public Timestamp getImportTime() {
		return importTime;
	}

	public void setImportTime(Timestamp importTime) {
		this.importTime = importTime;
	}

	private String customerId = "";

	private Timestamp createTime;

	private Timestamp cancelTime;

	private Timestamp payTime;

	private Timestamp confirmPaytime;

	private Integer invoiceFlag;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Timestamp cancelTime) {
		this.cancelTime = cancelTime;
	}

	public Timestamp getPayTime() {
		return payTime;
	}

	public void setPayTime(Timestamp payTime) {
		this.payTime = payTime;
	}

	public Timestamp getConfirmPaytime() {
		return confirmPaytime;
	}

	public void setConfirmPaytime(Timestamp confirmPaytime) {
		this.confirmPaytime = confirmPaytime;
	}

	public Integer getInvoiceFlag() {
		return invoiceFlag;
	}

	public void setInvoiceFlag(Integer invoiceFlag) {
		this.invoiceFlag = invoiceFlag;
	}

	private String invoiceTitle = "";

	private Integer invoiceType;

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public Integer getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(Integer invoiceType) {
		this.invoiceType = invoiceType;
	}

	private String invoiceContent = "";

	private Integer status;

	private Integer orderType;

	private Integer buyType;

	public String getInvoiceContent() {
		return invoiceContent;
	}

	public void setInvoiceContent(String invoiceContent) {
		this.invoiceContent = invoiceContent;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Integer getBuyType() {
		return buyType;
	}

	public void setBuyType(Integer buyType) {
		this.buyType = buyType;
	}

	private String remark = "";

	/**
	 * The amount columns use BigDecimal so decimal values keep their exact digits; they are null
	 * until set, so any sum of them has to deal with a missing amount.
	 */
	private BigDecimal totalAmount;

	private BigDecimal orderAmount;

	private BigDecimal payAmount;

	private BigDecimal freight;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = orderAmount;
	}

	public BigDecimal getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(BigDecimal payAmount) {
		this.payAmount = payAmount;
	}

	public BigDecimal getFreight() {
		return freight;
	}

	public void setFreight(BigDecimal freight) {
		this.freight = freight;
	}

	private String cancelReason = "";

	public String getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	private String remark2 = "";

	private Timestamp deleteTime;

	private Integer buyFlag;

	private Timestamp completeTime;

	private Integer deliverPeriod;

	private Integer deliverCount;

	private Integer orderClass;

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public Timestamp getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}

	public Integer getBuyFlag() {
		return buyFlag;
	}

	public void setBuyFlag(Integer buyFlag) {
		this.buyFlag = buyFlag;
	}

	public Timestamp getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Timestamp completeTime) {
		this.completeTime = completeTime;
	}

	public Integer getDeliverPeriod() {
		return deliverPeriod;
	}

	public void setDeliverPeriod(Integer deliverPeriod) {
		this.deliverPeriod = deliverPeriod;
	}

	public Integer getDeliverCount() {
		return deliverCount;
	}

	public void setDeliverCount(Integer deliverCount) {
		this.deliverCount = deliverCount;
	}

	public Integer getOrderClass() {
		return orderClass;
	}

	public void setOrderClass(Integer orderClass) {
		this.orderClass = orderClass;
	}

	private String activeNo = "";

	private Integer quantity;

	public String getActiveNo() {
		return activeNo;
	}

	public void setActiveNo(String activeNo) {
		this.activeNo = activeNo;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	private String fxUserId = "";

	public String getFxUserId() {
		return fxUserId;
	}

	public void setFxUserId(String fxUserId) {
		this.fxUserId = fxUserId;
	}

	private String sourceOrderNo = "";

	public String getSourceOrderNo() {
		return sourceOrderNo;
	}

	public void setSourceOrderNo(String sourceOrderNo) {
		this.sourceOrderNo = sourceOrderNo;
	}

	private String bindCode = "";

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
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

	private Integer orderSource;

	public String getReleaseSystemId() {
		return releaseSystemId;
	}

	public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
	}

	public Integer getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(Integer orderSource) {
		this.orderSource = orderSource;
	}

	private String cacheId = "";

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	private String cookieBindCode = "";

	/**
	 * These flag and code columns are plain nullable Integers, and nothing in this class limits
	 * them to particular values.
	 */
	private Integer importSensorFlag;

	private Integer isshow;

	private Integer userTerminal;

	public String getCookieBindCode() {
		return cookieBindCode;
	}

	public void setCookieBindCode(String cookieBindCode) {
		this.cookieBindCode = cookieBindCode;
	}

	public Integer getImportSensorFlag() {
		return importSensorFlag;
	}

	public void setImportSensorFlag(Integer importSensorFlag) {
		this.importSensorFlag = importSensorFlag;
	}

	public Integer getIsshow() {
		return isshow;
	}

	public void setIsshow(Integer isshow) {
		this.isshow = isshow;
	}

	public Integer getUserTerminal() {
		return userTerminal;
	}

	public void setUserTerminal(Integer userTerminal) {
		this.userTerminal = userTerminal;
	}
}
