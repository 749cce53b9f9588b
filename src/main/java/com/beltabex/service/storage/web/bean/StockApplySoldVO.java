/*
 * Carries one stock application as plain fields with getters and setters. It holds the same fields
 * as StockApplyProductionVO except planCode and productionDate, and adds partner, offline type,
 * in/out marker and box-quantity fields. Its list of StockApplyItemVO lines is shared, not
 * duplicated, when the copy constructor is used. Serializing an instance works only if that list
 * and its items can be serialized too.
 */
package com.beltabex.service.storage.web.bean;

import java.io.Serializable;
import java.util.List;

public class StockApplySoldVO implements Serializable {
    private String tranCode;
    private Integer applyType;
    private String applyTime;
    private String applyUserId;
    private String applyUserName;
    private String sourceCode;
    private Integer sourceCodeType;
    private String memo;
    private String kwId;
    /**
     * Null until set, because no default list is created.
     */
    private List<StockApplyItemVO> stockApplyItemList;
    private Integer isBack;  //是否回退
    private String planBoundTime;
    private String offlineTypeId;  // 线下区分id
    /**
     * partnerNo and partnerName are set independently, and nothing here checks that they belong
     * together.
     */
    private String partnerNo;  //  客户ID
    private String partnerName; //客户名称
    /**
     * An Integer, so null is possible besides any marker value, and callers must handle it.
     */
    private Integer inOutType;  //出入库标识
    /**
     * Held as a String rather than a number, so arithmetic on it needs parsing by the caller, and
     * nothing here checks that it is numeric.
     */
    private String boxQuantity;

    public String getBoxQuantity() {
        return boxQuantity;
    }

    public void setBoxQuantity(String boxQuantity) {
        this.boxQuantity = boxQuantity;
    }

    public Integer getInOutType() {
        return inOutType;
    }

    public void setInOutType(Integer inOutType) {
        this.inOutType = inOutType;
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

    public String getPlanBoundTime() {
        return planBoundTime;
    }

    public void setPlanBoundTime(String planBoundTime) {
        this.planBoundTime = planBoundTime;
    }

    public Integer getIsBack() {
        return isBack;
    }

    public void setIsBack(Integer isBack) {
        this.isBack = isBack;
    }

    public List<StockApplyItemVO> getStockApplyItemList() {
        return stockApplyItemList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are visible through this
     * object.
     */
    public void setStockApplyItemList(List<StockApplyItemVO> stockApplyItemList) {
        this.stockApplyItemList = stockApplyItemList;
    }

    /**
     * Leaves every field null.
     */
    public StockApplySoldVO() {
    }

    /**
     * Assigns all seventeen fields, each once, though not in declaration order, so a new field
     * must be added here explicitly or copies will lose it. The copy shares stockApplyItemList
     * with bean, and a null bean throws NullPointerException.
     */
    public StockApplySoldVO(StockApplySoldVO bean) {
        this.inOutType = bean.inOutType;
        this.partnerName = bean.partnerName;
        this.offlineTypeId = bean.offlineTypeId;
        this.partnerNo = bean.partnerNo;
        this.planBoundTime = bean.planBoundTime;
        this.applyType = bean.applyType;
        this.applyTime = bean.applyTime;
        this.applyUserId = bean.applyUserId;
        this.applyUserName = bean.applyUserName;
        this.sourceCode = bean.sourceCode;
        this.sourceCodeType = bean.sourceCodeType;
        this.memo = bean.memo;
        this.kwId = bean.kwId;
        this.stockApplyItemList = bean.stockApplyItemList;
        this.isBack = bean.isBack;
        this.boxQuantity = bean.boxQuantity;
        this.tranCode = bean.tranCode;
    }

    public String getTranCode() {
        return tranCode;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public Integer getApplyType() {
        return this.applyType;
    }


    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getApplyTime() {
        return this.applyTime;
    }


    public void setApplyUserId(String applyUserId) {
        this.applyUserId = applyUserId;
    }

    public String getApplyUserId() {
        return this.applyUserId;
    }


    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    public String getApplyUserName() {
        return this.applyUserName;
    }


    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getSourceCode() {
        return this.sourceCode;
    }


    public Integer getSourceCodeType() {
        return sourceCodeType;
    }

    public void setSourceCodeType(Integer sourceCodeType) {
        this.sourceCodeType = sourceCodeType;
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


}
