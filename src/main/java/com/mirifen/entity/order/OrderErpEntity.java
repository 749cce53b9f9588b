/*
 * Carries the header of a manually created ERP order: channel, buy type, payment, delivery
 * schedule, warehouse, sales attribution, consignee address, and a list of OrderErpProductEntity
 * lines. It has no logic; each getter returns its field and each setter overwrites it. String
 * fields start as "" and numeric fields as 0, so a freshly built object reads as empty rather than
 * null, except for the product list. Because the class is Serializable, the list and its elements
 * must also be serializable for the whole order to serialize.
 */
package com.mirifen.entity.order;

import java.io.Serializable;
import java.util.List;

/**
 * ERP 手工建单
 */
public class OrderErpEntity implements Serializable {

	/**
	 * channelId, orderClass, status, payType, spec, soldDeptId and soldTypeId are plain ints with
	 * no range checks here; an unset one reads as 0, which cannot be told apart from an explicit
	 * 0.
	 */
	private int channelId;
	private String channelOrderNo = "";
	private String buyType = "";
	private int orderClass;
	private int status;
	private int payType;
	/**
	 * payAmount and freight are stored as given; nothing here derives them from each other or from
	 * the product lines' unitPrice and quantity.
	 */
	private float payAmount;
	private float freight;
	/**
	 * count and days are only stored; no delivery schedule is built here, so count 4 with days 7
	 * stays two separate numbers for whatever code reads them.
	 */
	private int count;//配送次数
	private int days;//间隔天数
	private int spec;
	/**
	 * The warehouse id is a String here, and neither it nor deliverDate is parsed or validated;
	 * their format is whatever the caller supplies.
	 */
	private String dcId = "";
	private String deliverDate = "";
	private int soldDeptId;
	private int soldTypeId;
	private String remark = "";
	private String consigneeName = "";
	private String consigneePhone = "";
	private String consigneeProvince = "";
	private String consigneeCity = "";
	private String consigneeArea = "";
	private String consigneeAddress = "";
	private String consigneeHousenum = "";
	/**
	 * Holds OrderErpProductEntity lines and, unlike the String fields, is null until
	 * setOrderErpDeliverEntities is called, so readers must check for null before iterating.
	 */
	private List<OrderErpProductEntity> orderErpDeliverEntities;//商品

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelOrderNo() {
		return channelOrderNo;
	}

	public void setChannelOrderNo(String channelOrderNo) {
		this.channelOrderNo = channelOrderNo;
	}

	public String getBuyType() {
		return buyType;
	}

	public void setBuyType(String buyType) {
		this.buyType = buyType;
	}

	public int getOrderClass() {
		return orderClass;
	}

	public void setOrderClass(int orderClass) {
		this.orderClass = orderClass;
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

	public float getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
	}

	public float getFreight() {
		return freight;
	}

	public void setFreight(float freight) {
		this.freight = freight;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getSpec() {
		return spec;
	}

	public void setSpec(int spec) {
		this.spec = spec;
	}

	public String getDcId() {
		return dcId;
	}

	public void setDcId(String dcId) {
		this.dcId = dcId;
	}

	public String getDeliverDate() {
		return deliverDate;
	}

	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}

	public int getSoldDeptId() {
		return soldDeptId;
	}

	public void setSoldDeptId(int soldDeptId) {
		this.soldDeptId = soldDeptId;
	}

	public int getSoldTypeId() {
		return soldTypeId;
	}

	public void setSoldTypeId(int soldTypeId) {
		this.soldTypeId = soldTypeId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	public String getConsigneeProvince() {
		return consigneeProvince;
	}

	public void setConsigneeProvince(String consigneeProvince) {
		this.consigneeProvince = consigneeProvince;
	}

	public String getConsigneeCity() {
		return consigneeCity;
	}

	public void setConsigneeCity(String consigneeCity) {
		this.consigneeCity = consigneeCity;
	}

	public String getConsigneeArea() {
		return consigneeArea;
	}

	public void setConsigneeArea(String consigneeArea) {
		this.consigneeArea = consigneeArea;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public String getConsigneeHousenum() {
		return consigneeHousenum;
	}

	public void setConsigneeHousenum(String consigneeHousenum) {
		this.consigneeHousenum = consigneeHousenum;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public List<OrderErpProductEntity> getOrderErpDeliverEntities() {
		return orderErpDeliverEntities;
	}

	/**
	 * Stores the reference without copying; later edits to the passed list are visible here, and
	 * passing null removes the lines.
	 */
	public void setOrderErpDeliverEntities(List<OrderErpProductEntity> orderErpDeliverEntities) {
		this.orderErpDeliverEntities = orderErpDeliverEntities;
	}

}
