/*
 * Serializable data holder for one outbound record header: its business and source codes, type
 * codes, status, timestamps, creating and operating users, partner and plan references. Times are
 * kept as plain strings, and nothing here parses or checks them. Every field is a String or an
 * Integer, so the copy constructor gives an independent object that shares no mutable state with
 * its source. The getters and setters store and return values unchanged, with no range or null
 * checks.
 */
package com.beltabex.service.storage.outbound.bean;

import java.io.Serializable;

public class OutboundBean implements Serializable {

    private String businessCode;//条码号（采购单号等）
    /**
     * Although the values are numeric, this field holds them as a String, so compare them as text,
     * not as numbers.
     */
    private String businessType;//出库类型（0采购单1移位单）
    /**
     * The Integer fields are boxed and stay null until set. Callers that unbox them must handle
     * null first.
     */
    private Integer sourceCodeType;
    private Integer status;//单据状态(1未审核 2已审核)
    private String outboundId;
    private String createTime;
    private String deleteTime;
    private String operateUserId;
    private String operateUserName;
    private String outboundTime;
    private String memo;
    private String sourceCode;
    /**
     * Kept as an opaque string; nothing in this class gives it a meaning.
     */
    private String kwId;
    private String createUserId;
    private String createUserName;
    private Integer outboundType;
    private String planCode;
    /**
     * Integer flag whose values this class neither defines nor checks.
     */
    private Integer isBack;
    private String partnerNo;
    private String offlineTypeId;
    private String partnerName;
    /**
     * This String type exists alongside the Integer outboundType, and the class keeps the two
     * separate.
     */
    private String headOutboundType;
    private String sourceBusinessType;
    /**
     * Leaves every field null; values come in through the setters.
     */
    public OutboundBean() {
    }

    /**
     * Copies all 23 fields one by one. Passing null throws NullPointerException at the first read.
     * A field added to the class must also be added here, or copies will leave it null.
     */
    public OutboundBean(OutboundBean bean) {
        this.partnerName = bean.partnerName;
        this.partnerNo = bean.partnerNo;
        this.offlineTypeId = bean.offlineTypeId;
        this.businessCode = bean.businessCode;
        this.businessType = bean.businessType;
        this.sourceCode = bean.sourceCode;
        this.status = bean.status;
        this.outboundId = bean.outboundId;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
        this.operateUserId = bean.operateUserId;
        this.operateUserName = bean.operateUserName;
        this.outboundTime = bean.outboundTime;
        this.memo = bean.memo;
        this.sourceCodeType = bean.sourceCodeType;
        this.kwId = bean.kwId;
        this.createUserId = bean.createUserId;
        this.createUserName = bean.createUserName;
        this.outboundType = bean.outboundType;
        this.planCode = bean.planCode;
        this.isBack = bean.isBack;
        this.headOutboundType=bean.headOutboundType;
        this.sourceBusinessType=bean.sourceBusinessType;
    }

    public String getSourceBusinessType() {
        return sourceBusinessType;
    }

    public void setSourceBusinessType(String sourceBusinessType) {
        this.sourceBusinessType = sourceBusinessType;
    }

    public String getHeadOutboundType() {
        return headOutboundType;
    }

    public void setHeadOutboundType(String headOutboundType) {
        this.headOutboundType = headOutboundType;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getPartnerNo() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }

    public String getOfflineTypeId() {
        return offlineTypeId;
    }

    public void setOfflineTypeId(String offlineTypeId) {
        this.offlineTypeId = offlineTypeId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public Integer getIsBack() {
        return isBack;
    }

    public void setIsBack(Integer isBack) {
        this.isBack = isBack;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public Integer getSourceCodeType() {
        return sourceCodeType;
    }

    public void setSourceCodeType(Integer sourceCodeType) {
        this.sourceCodeType = sourceCodeType;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    /**
     * Accepts any Integer, including values outside the 1 and 2 named in the field comment.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setOutboundId(String outboundId) {
        this.outboundId = outboundId;
    }

    public String getOutboundId() {
        return outboundId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setOperateUserId(String operateUserId) {
        this.operateUserId = operateUserId;
    }

    public String getOperateUserId() {
        return operateUserId;
    }

    public void setOperateUserName(String operateUserName) {
        this.operateUserName = operateUserName;
    }

    public String getOperateUserName() {
        return operateUserName;
    }

    public void setOutboundTime(String outboundTime) {
        this.outboundTime = outboundTime;
    }

    public String getOutboundTime() {
        return outboundTime;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return memo;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public String getKwId() {
        return kwId;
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

    public Integer getOutboundType() {
        return outboundType;
    }

    /**
     * Stored as given, with no link to headOutboundType or businessType.
     */
    public void setOutboundType(Integer outboundType) {
        this.outboundType = outboundType;
    }
}
