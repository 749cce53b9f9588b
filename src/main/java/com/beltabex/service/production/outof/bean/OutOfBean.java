/*
 * Serializable data holder for an out record. It carries codes, machine and filling-machine ids
 * and names, status, creator, out user, times, production date, machine type and remark. Times and
 * dates are plain strings, and ids are boxed Integers or strings, so any field can be null. No
 * setter validates or parses its value. The copy constructor lets OutOfBO wrap an existing bean.
 */
package com.beltabex.service.production.outof.bean;

import java.io.Serializable;

public class OutOfBean implements Serializable {

	private String outCode ;
	/**
	 * The boxed Integer fields machineId, fillingMachineId, status and machineType stay null until
	 * set. Unboxing a null one into an int throws NullPointerException.
	 */
	private Integer machineId ;
	private String planCode ;

	private String machineName ;
	private Integer fillingMachineId ;
	private String fillingMachineName;
	private String factId ;

	private Integer status ;

	private String createUserId ;
	private String createUserName ;
	/**
	 * Time strings are stored exactly as given, and no format is checked here.
	 */
	private String createTime ;

	private String outUserId ;
	private String outUserName ;
	private String outTime ;
	private String productionDate ;

	private Integer machineType ;
	private String remark ;

	private String deleteTime;

	public OutOfBean(){}

	/**
	 * Copies all eighteen fields from bean by reference. They are Strings and Integers, which are
	 * immutable, so later setter calls on bean do not affect this copy. A null bean throws
	 * NullPointerException at the first field read.
	 */
	public OutOfBean(OutOfBean bean){
		this.status = bean.status;
		this.fillingMachineName = bean.fillingMachineName;
		this.fillingMachineId = bean.fillingMachineId;
		this.machineId = bean.machineId;
		this.machineType = bean.machineType;
		this.outCode = bean.outCode;
		this.createTime = bean.createTime;
		this.createUserId = bean.createUserId;
		this.createUserName = bean.createUserName;
		this.deleteTime = bean.deleteTime;
		this.outUserId = bean.outUserId;
		this.outUserName = bean.outUserName;
		this.machineName = bean.machineName;
		this.remark = bean.remark;
		this.outTime = bean.outTime;
		this.planCode = bean.planCode;
		this.productionDate = bean.productionDate;
		this.factId = bean.factId;
	}

	/**
	 * The getters and setters below each read or write one field with no side effects. Passing
	 * null to a setter clears that field.
	 */
	public String getFillingMachineName() {
		return fillingMachineName;
	}

	public void setFillingMachineName(String fillingMachineName) {
		this.fillingMachineName = fillingMachineName;
	}

	public Integer getFillingMachineId() {
		return fillingMachineId;
	}

	public void setFillingMachineId(Integer fillingMachineId) {
		this.fillingMachineId = fillingMachineId;
	}

	public String getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(String productionDate) {
		this.productionDate = productionDate;
	}

	public String getPlanCode() {
		return planCode;
	}

	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setMachineType(Integer machineType) {
		this.machineType = machineType;
	}

	public Integer getMachineType() {
		return machineType;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return status;
	}

	public void setMachineId(Integer machineId) {
		this.machineId = machineId;
	}

	public Integer getMachineId() {
		return machineId;
	}

	public void setOutCode(String outCode) {
		this.outCode = outCode;
	}

	public String getOutCode() {
		return outCode;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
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

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getDeleteTime() {
		return deleteTime;
	}

	public void setOutUserId(String outUserId) {
		this.outUserId = outUserId;
	}

	public String getOutUserId() {
		return outUserId;
	}

	public void setOutUserName(String outUserName) {
		this.outUserName = outUserName;
	}

	public String getOutUserName() {
		return outUserName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getFactId() {
		return factId;
	}

	public void setFactId(String factId) {
		this.factId = factId;
	}
}
