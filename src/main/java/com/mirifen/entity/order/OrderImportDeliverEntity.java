/*
 * Describes one delivery of an imported order: its sub-order and order numbers, status, quantity,
 * spec, warehouse, pick and delivery dates and times, delivery request, freight, the consignee's
 * address, and the OrderImportProductEntity items shipped in it. OrderImportEntity keeps a list of
 * these, so an import forms a three-level tree of order, deliveries and products. The accessors
 * only read or overwrite fields; strings start as "" and spec as 0.
 */
package com.mirifen.entity.order;

import java.io.Serializable;
import java.util.List;

/**
 * 导入订单的一次配送
 */
public class OrderImportDeliverEntity implements Serializable {

	private String objOrderNo = "";//子订单号
	/**
	 * Nothing here keeps this number in step with the owning OrderImportEntity's mainOrderNo or
	 * with objOrderNo; each is set independently.
	 */
	private String orderNo = "";//订单号
	private int status;
	private int quantity;
	/**
	 * A boxed Integer initialised to 0, so it is non-null by default, but setSpec(null) is
	 * accepted and getSpec then returns null; unboxing that into an int throws
	 * NullPointerException.
	 */
	private Integer spec = 0;
	private String dcId = "";//仓库
	/**
	 * pickDate, deliverDate and deliverTimes are free-form strings; whoever fills them sets their
	 * format, and no order between the pick and delivery dates is checked.
	 */
	private String pickDate = "";
	private String deliverDate = "";
	private String deliverTimes = "";
	private String deliverRequest = "";
	/**
	 * Freight for this delivery alone, stored as given; it is not summed into the order-level
	 * freight here.
	 */
	private float freight;
	private String consigneeName = "";
	private String consigneePhone = "";
	private String consigneeProvince = "";
	private String consigneeCity = "";
	private String consigneeArea = "";
	private String consigneeAddress = "";
	/**
	 * Null until set; the accessors store and return the same list reference without copying.
	 */
	private List<OrderImportProductEntity> orderProductEntities;//商品

	public String getObjOrderNo() {
		return objOrderNo;
	}

	public void setObjOrderNo(String objOrderNo) {
		this.objOrderNo = objOrderNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Integer getSpec() {
		return spec;
	}

	public void setSpec(Integer spec) {
		this.spec = spec;
	}

	public String getDcId() {
		return dcId;
	}

	public void setDcId(String dcId) {
		this.dcId = dcId;
	}

	public String getPickDate() {
		return pickDate;
	}

	public void setPickDate(String pickDate) {
		this.pickDate = pickDate;
	}

	public String getDeliverDate() {
		return deliverDate;
	}

	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}

	public String getDeliverTimes() {
		return deliverTimes;
	}

	public void setDeliverTimes(String deliverTimes) {
		this.deliverTimes = deliverTimes;
	}

	public String getDeliverRequest() {
		return deliverRequest;
	}

	public void setDeliverRequest(String deliverRequest) {
		this.deliverRequest = deliverRequest;
	}

	public float getFreight() {
		return freight;
	}

	public void setFreight(float freight) {
		this.freight = freight;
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

	public List<OrderImportProductEntity> getOrderProductEntities() {
		return orderProductEntities;
	}

	public void setOrderProductEntities(List<OrderImportProductEntity> orderProductEntities) {
		this.orderProductEntities = orderProductEntities;
	}

}
