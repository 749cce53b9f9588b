/*
 * Holds one stock order header as a serializable value object with twenty-one fields, a
 * no-argument constructor, a copy constructor and a getter and setter per field. Times and dates
 * are Strings, and the type, status and flag columns are boxed Integers, so every field may be
 * null and none is checked or converted here. The order lines are not held in this bean;
 * StockApplyItemBean carries its own applyId field for them.
 */
package com.beltabex.service.storage.inventory.bean;

import java.io.Serializable;

/**
 * 出入库通知单 (table t_sys_stock_apply): the columns ApplyDao writes and InventoryDao reads.
 */
public class StockApplyBean implements Serializable {

    private String applyId;
    private String applyTime;
    private String applyUserId;
    private String applyUserName;
    private String sourceCode;
    private Integer sourceCodeType;
    /**
     * applyType, status, isBack and inOutType are boxed Integer codes whose meanings are not
     * defined in this class; unboxing a null one into an int throws NullPointerException.
     */
    private Integer applyType;
    private Integer status;
    private String memo;
    private String kwId;
    private String supplierId;
    private String supplierName;
    private String productionDate;
    private String planCode;
    private Integer isBack;
    /**
     * planBoundTime is kept as text, like applyTime; nothing here parses or compares the two.
     */
    private String planBoundTime;
    private String partnerNo;
    /**
     * offlineTypeId is a String, although the other type codes in this bean are Integers, so it
     * cannot be compared with them without conversion.
     */
    private String offlineTypeId;
    private String partnerName;
    private Integer inOutType;
    /**
     * boxQuantity is stored as a String, not a number; any arithmetic on it needs parsing, which
     * fails for empty or non-numeric text.
     */
    private String boxQuantity;

    public StockApplyBean() {
    }

    /**
     * Copies all twenty-one fields by reference; each one is an immutable String or Integer, so
     * the copy is independent of bean. A null bean throws NullPointerException, and a field added
     * to the class must also be added here, or copies leave it null.
     */
    public StockApplyBean(StockApplyBean bean) {
        this.applyId = bean.applyId;
        this.applyTime = bean.applyTime;
        this.applyUserId = bean.applyUserId;
        this.applyUserName = bean.applyUserName;
        this.sourceCode = bean.sourceCode;
        this.sourceCodeType = bean.sourceCodeType;
        this.applyType = bean.applyType;
        this.status = bean.status;
        this.memo = bean.memo;
        this.kwId = bean.kwId;
        this.supplierId = bean.supplierId;
        this.supplierName = bean.supplierName;
        this.productionDate = bean.productionDate;
        this.planCode = bean.planCode;
        this.isBack = bean.isBack;
        this.planBoundTime = bean.planBoundTime;
        this.partnerNo = bean.partnerNo;
        this.offlineTypeId = bean.offlineTypeId;
        this.partnerName = bean.partnerName;
        this.inOutType = bean.inOutType;
        this.boxQuantity = bean.boxQuantity;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getApplyUserId() {
        return applyUserId;
    }

    public void setApplyUserId(String applyUserId) {
        this.applyUserId = applyUserId;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public Integer getSourceCodeType() {
        return sourceCodeType;
    }

    public void setSourceCodeType(Integer sourceCodeType) {
        this.sourceCodeType = sourceCodeType;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getKwId() {
        return kwId;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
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

    public Integer getIsBack() {
        return isBack;
    }

    public void setIsBack(Integer isBack) {
        this.isBack = isBack;
    }

    public String getPlanBoundTime() {
        return planBoundTime;
    }

    public void setPlanBoundTime(String planBoundTime) {
        this.planBoundTime = planBoundTime;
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

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public Integer getInOutType() {
        return inOutType;
    }

    public void setInOutType(Integer inOutType) {
        this.inOutType = inOutType;
    }

    public String getBoxQuantity() {
        return boxQuantity;
    }

    public void setBoxQuantity(String boxQuantity) {
        this.boxQuantity = boxQuantity;
    }
}
