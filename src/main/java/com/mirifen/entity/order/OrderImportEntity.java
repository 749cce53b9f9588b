/*
 * Models the main record of an imported order: buyer identity, channel, order type and class,
 * payment state and time, period and quantity, sales attribution, cash ticket and money totals,
 * plus the list of OrderImportDeliverEntity deliveries under it. It has no behaviour beyond
 * getters and setters, so every total and count is whatever the importing code writes. Strings
 * default to "", the boxed channelId, soldDeptId and soldTypeId to 0, orderClass to 1, and the
 * primitives to 0.
 */
package com.mirifen.entity.order;

import java.io.Serializable;
import java.util.List;

/**
 * 导入订单（主单）
 */
public class OrderImportEntity implements Serializable {

	private String mainOrderNo = "";//主订单号
	private String userId = "";//用户
	private String userName = "";
	private String openId = "";
	private String sigin = "";
	/**
	 * Boxed so that setChannelId can store null; callers that unbox it into an int must handle
	 * that, while the default 0 keeps a fresh object non-null.
	 */
	private Integer channelId = 0;//渠道
	private int orderType;
	/**
	 * Starts at 1 rather than 0, so an import that never sets it carries class 1.
	 */
	private Integer orderClass = 1;//订单等级
	private int buyFlag;
	private int status;
	private int payType;
	/**
	 * payTime and createTime are plain strings, so no date parsing or ordering check happens here.
	 */
	private String payTime = "";
	private int successPay;
	private String createTime = "";
	/**
	 * period and quantity are not checked against the deliveries list; a quantity of 3 with two
	 * deliveries is stored unchanged.
	 */
	private int period;
	private int quantity;
	private String remark = "";
	private Integer soldDeptId = 0;
	private Integer soldTypeId = 0;
	/**
	 * The cash ticket number and amount are independent; an empty number with a non-zero amount is
	 * accepted.
	 */
	private String cashTicketNo = "";
	private float cashTicketAmount;
	/**
	 * freight, orderAmount, payAmount and totalAmount are four separate stored floats; none is
	 * computed from the others here, so if they are meant to agree, a caller that changes one must
	 * update the rest.
	 */
	private float freight;
	private float orderAmount;
	private float payAmount;
	private float totalAmount;
	/**
	 * Null until setOrderDeliverEntities is called; the getter returns the same list that was
	 * stored.
	 */
	private List<OrderImportDeliverEntity> orderDeliverEntities;//配送

	public String getMainOrderNo() {
		return mainOrderNo;
	}

	public void setMainOrderNo(String mainOrderNo) {
		this.mainOrderNo = mainOrderNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getSigin() {
		return sigin;
	}

	public void setSigin(String sigin) {
		this.sigin = sigin;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public Integer getOrderClass() {
		return orderClass;
	}

	public void setOrderClass(Integer orderClass) {
		this.orderClass = orderClass;
	}

	public int getBuyFlag() {
		return buyFlag;
	}

	public void setBuyFlag(int buyFlag) {
		this.buyFlag = buyFlag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public int getSuccessPay() {
		return successPay;
	}

	public void setSuccessPay(int successPay) {
		this.successPay = successPay;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getSoldDeptId() {
		return soldDeptId;
	}

	public void setSoldDeptId(Integer soldDeptId) {
		this.soldDeptId = soldDeptId;
	}

	public Integer getSoldTypeId() {
		return soldTypeId;
	}

	public void setSoldTypeId(Integer soldTypeId) {
		this.soldTypeId = soldTypeId;
	}

	public String getCashTicketNo() {
		return cashTicketNo;
	}

	public void setCashTicketNo(String cashTicketNo) {
		this.cashTicketNo = cashTicketNo;
	}

	public float getCashTicketAmount() {
		return cashTicketAmount;
	}

	public void setCashTicketAmount(float cashTicketAmount) {
		this.cashTicketAmount = cashTicketAmount;
	}

	public float getFreight() {
		return freight;
	}

	public void setFreight(float freight) {
		this.freight = freight;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public float getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
	}

	public float getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}

	public List<OrderImportDeliverEntity> getOrderDeliverEntities() {
		return orderDeliverEntities;
	}

	public void setOrderDeliverEntities(List<OrderImportDeliverEntity> orderDeliverEntities) {
		this.orderDeliverEntities = orderDeliverEntities;
	}

}
