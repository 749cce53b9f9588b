/*
 * One waybill to apply for, written as one element of the request's EDIPrintDetailList array. It
 * carries the sender's and the receiver's name, phone, address and region, plus item details.
 * Jackson takes each JSON key from a getter name. A class with the same simple name in the
 * response package describes the result, so code using both must qualify one of them.
 */
package com.mirifen.service.baishiExpress.kdWaybillApplyNotify.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百世电子面单申请：一张面单的收发件信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EDIPrintDetailList {

	/**
	 * The response entry has a field of the same name, so each returned waybill can be paired with
	 * the entry that asked for it.
	 */
	private String txLogisticID;
	/**
	 * Sender fields; Client's mapper keeps null values, so unset ones are written as null in
	 * bizData rather than left out.
	 */
	private String sendMan;
	private String sendManPhone;
	private String sendManAddress;
	private String sendPostcode;
	private String sendProvince;
	private String sendCity;
	private String sendCounty;
	/**
	 * Receiver fields, laid out like the sender ones.
	 */
	private String receiveMan;
	private String receiveManPhone;
	private String receiveManAddress;
	private String receivePostcode;
	private String receiveProvince;
	private String receiveCity;
	private String receiveCounty;
	/**
	 * Primitive, so when never set it is written as 0 and not as null or left out; itemWeight
	 * behaves the same way.
	 */
	private int itemCount;
	private String itemName;
	/**
	 * Held as a double and written as a JSON number, e.g. 1.5 stays 1.5 in bizData.
	 */
	private double itemWeight;
	/**
	 * Free text passed through unchanged.
	 */
	private String remark;

	public String getTxLogisticID() {
		return txLogisticID;
	}

	public void setTxLogisticID(String txLogisticID) {
		this.txLogisticID = txLogisticID;
	}

	public String getSendMan() {
		return sendMan;
	}

	public void setSendMan(String sendMan) {
		this.sendMan = sendMan;
	}

	public String getSendManPhone() {
		return sendManPhone;
	}

	public void setSendManPhone(String sendManPhone) {
		this.sendManPhone = sendManPhone;
	}

	public String getSendManAddress() {
		return sendManAddress;
	}

	public void setSendManAddress(String sendManAddress) {
		this.sendManAddress = sendManAddress;
	}

	public String getSendPostcode() {
		return sendPostcode;
	}

	public void setSendPostcode(String sendPostcode) {
		this.sendPostcode = sendPostcode;
	}

	public String getSendProvince() {
		return sendProvince;
	}

	public void setSendProvince(String sendProvince) {
		this.sendProvince = sendProvince;
	}

	public String getSendCity() {
		return sendCity;
	}

	public void setSendCity(String sendCity) {
		this.sendCity = sendCity;
	}

	public String getSendCounty() {
		return sendCounty;
	}

	public void setSendCounty(String sendCounty) {
		this.sendCounty = sendCounty;
	}

	public String getReceiveMan() {
		return receiveMan;
	}

	public void setReceiveMan(String receiveMan) {
		this.receiveMan = receiveMan;
	}

	public String getReceiveManPhone() {
		return receiveManPhone;
	}

	public void setReceiveManPhone(String receiveManPhone) {
		this.receiveManPhone = receiveManPhone;
	}

	public String getReceiveManAddress() {
		return receiveManAddress;
	}

	public void setReceiveManAddress(String receiveManAddress) {
		this.receiveManAddress = receiveManAddress;
	}

	public String getReceivePostcode() {
		return receivePostcode;
	}

	public void setReceivePostcode(String receivePostcode) {
		this.receivePostcode = receivePostcode;
	}

	public String getReceiveProvince() {
		return receiveProvince;
	}

	public void setReceiveProvince(String receiveProvince) {
		this.receiveProvince = receiveProvince;
	}

	public String getReceiveCity() {
		return receiveCity;
	}

	public void setReceiveCity(String receiveCity) {
		this.receiveCity = receiveCity;
	}

	public String getReceiveCounty() {
		return receiveCounty;
	}

	public void setReceiveCounty(String receiveCounty) {
		this.receiveCounty = receiveCounty;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public double getItemWeight() {
		return itemWeight;
	}

	public void setItemWeight(double itemWeight) {
		this.itemWeight = itemWeight;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
