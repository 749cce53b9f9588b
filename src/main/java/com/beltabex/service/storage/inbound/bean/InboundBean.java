/*
 * Holds the header data of one inbound record as plain fields with getters and setters and no
 * logic of its own. Times are kept as strings, and most numeric codes are nullable Integer values.
 * The copy constructor duplicates every field, so one header can be cloned and the clone changed
 * without touching the original.
 */
package com.beltabex.service.storage.inbound.bean;

import java.io.Serializable;

public class InboundBean implements Serializable{
	private String businessCode;
	private String businessType;
	/**
	 * isInit and isBack are nullable Integer flags. A bean made with the no-argument constructor
	 * reports null for them until they are set.
	 */
	private Integer isInit;
	private Integer status;// "入库状态";
	private Integer inboundType;// "入库类型";
	private String inboundId;// "入库单ID";
	private String createTime;// "创建日期";
	private String deleteTime;
	private String inboundTime;// "入库日期";
	private String sourceCode;// "来源单号";
	/**
	 * sourceCodeType is a primitive int, unlike the Integer codes around it. An unset value
	 * therefore reads as 0 rather than null, and getSourceCodeType can never return null.
	 */
	private int sourceCodeType;// "来源单号类型";
	private String operateUserId;// "操作者";
	private String operateUserName;// "操作者";
	private String memo;// "备注";
	private String kwId;// "仓库标识";
	private String supplierId;//供应商ID
	private String supplierName;//供应商名字
	private String createUserId;// "创建者";
	private String createUserName;// "创建者";
	private Integer applyTypeId;//申请类型
	private Integer isBack;
	/**
	 * Stored as a String, while inboundType is an Integer. The two are kept separately, and
	 * neither is derived from the other here.
	 */
	private String headInboundType;

	/**
	 * Leaves every reference field null and sourceCodeType at 0 until the setters are called.
	 */
	public InboundBean(){
	}

	/**
	 * Copies all 22 fields one by one. They are Strings, boxed numbers or an int, all immutable,
	 * so the copy shares no mutable state with the original. A null argument throws
	 * NullPointerException on the first field read, and any field added later must also be added
	 * here or copies will lose it.
	 */
	public InboundBean(InboundBean bean){
		this.businessCode = bean.businessCode;//业务单号
		this.businessType = bean.businessType;//业务类型
		this.deleteTime = bean.deleteTime;//作废时间
		this.inboundType = bean.inboundType;//入库类型
		this.sourceCode = bean.sourceCode;//来源单号
		this.sourceCodeType = bean.sourceCodeType;//来源码类型
		this.status = bean.status;
		this.inboundId = bean.inboundId;// 入库单ID
		this.createTime = bean.createTime;// "创建日期";
		this.inboundTime = bean.inboundTime;// "入库日期";
		this.operateUserId = bean.operateUserId;// "操作者";
		this.operateUserName = bean.operateUserName;// "操作者";
		this.memo = bean.memo;// "备注";
		this.kwId = bean.kwId;// "仓库标识";
		this.supplierId = bean.supplierId;
		this.supplierName = bean.supplierName;
		this.createUserId = bean.createUserId;// "创建者";
		this.createUserName = bean.createUserName;// "创建者";
		this.applyTypeId = bean.applyTypeId;//申请类型
		this.isBack = bean.isBack;//是否退货
		this.isInit = bean.isInit;
		this.headInboundType = bean.headInboundType;
	}

	public String getHeadInboundType() {
		return headInboundType;
	}

	public void setHeadInboundType(String headInboundType) {
		this.headInboundType = headInboundType;
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public Integer getIsInit() {
		return isInit;
	}

	public void setIsInit(Integer isInit) {
		this.isInit = isInit;
	}

	public Integer getIsBack() {
		return isBack;
	}

	public void setIsBack(Integer isBack) {
		this.isBack = isBack;
	}

	public Integer getApplyTypeId() {
		return applyTypeId;
	}

	public void setApplyTypeId(Integer applyTypeId) {
		this.applyTypeId = applyTypeId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setInboundId(String inboundId) {
		this.inboundId = inboundId;
	}

	public String getInboundId() {
		return this.inboundId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	public void setInboundTime(String inboundTime) {
		this.inboundTime = inboundTime;
	}

	public String getInboundTime() {
		return this.inboundTime;
	}

	public void setOperateUserId(String operateUserId) {
		this.operateUserId = operateUserId;
	}

	public String getOperateUserId() {
		return this.operateUserId;
	}

	public void setOperateUserName(String operateUserName) {
		this.operateUserName = operateUserName;
	}

	public String getOperateUserName() {
		return this.operateUserName;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMemo() {
		return this.memo;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	public String getKwId() {
		return this.kwId;
	}

	public Integer getInboundType() {
		return inboundType;
	}

	public void setInboundType(Integer inboundType) {
		this.inboundType = inboundType;
	}

	public String getDeleteTime() {
		return deleteTime;
	}
	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getSourceCode() {
		return sourceCode;
	}

	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}

	public int getSourceCodeType() {
		return sourceCodeType;
	}

	public void setSourceCodeType(int sourceCodeType) {
		this.sourceCodeType = sourceCodeType;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
}
