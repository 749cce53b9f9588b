/*
 * One scan event in a waybill's trace, filled by Jackson through its setters; every field stays
 * the raw string, so acceptTime is not parsed as a date and nothing is checked.
 */
package com.mirifen.service.baishiExpress.kdTraceQuery.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百世轨迹：一条扫描记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Trace {

	private String scanType;
	private String acceptTime;
	private String acceptAddress;
	private String remark;

	public String getScanType() {
		return scanType;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public String getAcceptAddress() {
		return acceptAddress;
	}

	public void setAcceptAddress(String acceptAddress) {
		this.acceptAddress = acceptAddress;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
