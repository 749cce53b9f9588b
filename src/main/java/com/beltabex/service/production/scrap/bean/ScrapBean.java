/*
 * Serializable holder for one scrap record. It carries the record's code, status, warehouse, scrap
 * type and region, creating and finding users, cause, suggestion, check result, plan code and
 * execute date, plus a factory id and a delete time. Every field is nullable and unvalidated, and
 * dates and times stay as strings. Apart from the setters, the copy constructor is the only way to
 * fill it.
 */
package com.beltabex.service.production.scrap.bean;

import java.io.Serializable;

public class ScrapBean implements Serializable {

	private String houseId;
	private Integer scrapRegionId;
	/**
	 * Integer, so an unset status is null rather than 0; unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer status;
	private Integer scrapTypeId;
	private String scrapId;
	private String scrapCode;
	private String remark;
	private String createUserId;
	private String createUserName;
	private String findUserId;
	private String findUserName;
	/**
	 * Kept as an unparsed string; the bean neither checks its format nor compares it with
	 * createTime.
	 */
	private String deleteTime;
	private String createTime;
	/**
	 * Ids and display names travel as separate fields: scrapTypeId/scrapTypeName,
	 * scrapRegionId/scrapRegionName, createUserId/createUserName and findUserId/findUserName.
	 * Setting an id never updates its name.
	 */
	private String scrapTypeName;
	private String scrapRegionName;
	private String cause;
	private String suggest;
	private String checkResult;
	private String planCode;
	private String executeDate;
	/**
	 * Spelled factid, unlike the other camel-case fields; getFactid and setFactid follow that
	 * spelling, which matters to anything that maps by property name.
	 */
	private Integer factid;


	public ScrapBean() {
		// nothing
	}

	/**
	 * Copies all 21 fields by reference. Each is a String or an Integer, both immutable, so the
	 * copy shares no mutable state with the source. A null bean throws NullPointerException at the
	 * first field read.
	 */
	public ScrapBean(ScrapBean bean) {
		houseId = bean.houseId;
		scrapRegionId = bean.scrapRegionId;
		status = bean.status;
		scrapTypeId = bean.scrapTypeId;
		scrapId = bean.scrapId;
		scrapCode = bean.scrapCode;
		remark = bean.remark;
		createUserId = bean.createUserId;
		createUserName = bean.createUserName;
		findUserId = bean.findUserId;
		findUserName = bean.findUserName;
		deleteTime = bean.deleteTime;
		createTime = bean.createTime;
		scrapTypeName = bean.scrapTypeName;
		scrapRegionName = bean.scrapRegionName;
		cause = bean.cause;
		suggest = bean.suggest;
		checkResult = bean.checkResult;
		planCode = bean.planCode;
		executeDate = bean.executeDate;
		factid = bean.factid;
	}

	public String getPlanCode() {
		return planCode;
	}

	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}

	public String getExecuteDate() {
		return executeDate;
	}

	public void setExecuteDate(String executeDate) {
		this.executeDate = executeDate;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public void setScrapRegionId(Integer scrapRegionId) {
		this.scrapRegionId = scrapRegionId;
	}

	public Integer getScrapRegionId() {
		return scrapRegionId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return status;
	}

	public void setScrapTypeId(Integer scrapTypeId) {
		this.scrapTypeId = scrapTypeId;
	}

	public Integer getScrapTypeId() {
		return scrapTypeId;
	}

	public void setScrapId(String scrapId) {
		this.scrapId = scrapId;
	}

	public String getScrapId() {
		return scrapId;
	}

	public void setScrapCode(String scrapCode) {
		this.scrapCode = scrapCode;
	}

	public String getScrapCode() {
		return scrapCode;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setFindUserId(String findUserId) {
		this.findUserId = findUserId;
	}

	public String getFindUserId() {
		return findUserId;
	}

	public void setFindUserName(String findUserName) {
		this.findUserName = findUserName;
	}

	public String getFindUserName() {
		return findUserName;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getDeleteTime() {
		return deleteTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setScrapTypeName(String scrapTypeName) {
		this.scrapTypeName = scrapTypeName;
	}

	public String getScrapTypeName() {
		return scrapTypeName;
	}

	public void setScrapRegionName(String scrapRegionName) {
		this.scrapRegionName = scrapRegionName;
	}

	public String getScrapRegionName() {
		return scrapRegionName;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getCause() {
		return cause;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}

	public String getCheckResult() {
		return checkResult;
	}

	public Integer getFactid() {
		return factid;
	}

	public void setFactid(Integer factid) {
		this.factid = factid;
	}
}
