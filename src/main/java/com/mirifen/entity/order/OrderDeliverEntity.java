/*
 * Serializable bean for one delivery within a mall order. It holds the sub-order number, delivery
 * method, delivery dates and time slot, pickup date and warehouse. It also holds spec, quantity
 * and delivery count, the freight, order, paid and coupon amounts, and the list of product entries
 * delivered. Text fields start as empty strings and numbers at 0, while the product list stays
 * null until set.
 */
package com.mirifen.entity.order;

import java.io.Serializable;
import java.util.List;

/**
 * 一次配送（商城下单）
 */
public class OrderDeliverEntity implements Serializable {

	private String orderNo = "";//子订单号
	private int deliverId;//配送方式ID
	private String deliverName = "";//配送方式名称
	private String deliverDate = "";//配送日期
	private String deliverTime = "";//配送时段
	private String pickDate = "";//提货日期
	private String dcId = "";//仓库ID
	private int spec;
	private int quantity;//数量
	private int psCount;//配送次数
	private float freight;//运费
	private float orderAmount;//订单金额
	private float payAmount;//实付金额
	private float ticketAmount;//优惠券金额
	/**
	 * Starts null, unlike the other fields, so callers that iterate it need it set first or a null
	 * check.
	 */
	private List<GroupProductEntity> groupProductEntities;//商品

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getDeliverId() {
		return deliverId;
	}

	public void setDeliverId(int deliverId) {
		this.deliverId = deliverId;
	}

	public String getDeliverName() {
		return deliverName;
	}

	public void setDeliverName(String deliverName) {
		this.deliverName = deliverName;
	}

	public String getDeliverDate() {
		return deliverDate;
	}

	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}

	public String getPickDate() {
		return pickDate;
	}

	public void setPickDate(String pickDate) {
		this.pickDate = pickDate;
	}

	public String getDcId() {
		return dcId;
	}

	public void setDcId(String dcId) {
		this.dcId = dcId;
	}

	public int getSpec() {
		return spec;
	}

	public void setSpec(int spec) {
		this.spec = spec;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getPsCount() {
		return psCount;
	}

	public void setPsCount(int psCount) {
		this.psCount = psCount;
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

	public float getTicketAmount() {
		return ticketAmount;
	}

	public void setTicketAmount(float ticketAmount) {
		this.ticketAmount = ticketAmount;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this entity.
	 */
	public List<GroupProductEntity> getGroupProductEntities() {
		return groupProductEntities;
	}

	/**
	 * Keeps the caller's list without copying it, so later changes to that list show up here.
	 */
	public void setGroupProductEntities(List<GroupProductEntity> groupProductEntities) {
		this.groupProductEntities = groupProductEntities;
	}

}
