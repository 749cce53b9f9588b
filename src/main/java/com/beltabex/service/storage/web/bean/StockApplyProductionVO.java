/*
 * Carries one stock application for production as plain fields with getters and setters, plus a
 * list of StockApplyItemVO lines. Callers fill it field by field, or copy an existing instance
 * with the copy constructor, which shares the item list rather than duplicating it. It implements
 * Serializable, so an instance can only be serialized when its item list and every
 * StockApplyItemVO in it can be serialized too.
 */
package com.beltabex.service.storage.web.bean;

import java.io.Serializable;
import java.util.List;

public class StockApplyProductionVO implements Serializable {

    private String tranCode;
    private Integer applyType;
    /**
     * The time and date values here (applyTime, productionDate, planBoundTime) are kept as plain
     * strings, with no parsing or format check, so their format is whatever the caller supplies.
     */
    private String applyTime;
    private String applyUserId;
    private String applyUserName;
    private String sourceCode;
    private Integer sourceCodeType;
    private String memo;
    private String kwId;
    private String planCode;                // 计划单号
    private String productionDate;
    /**
     * Stays null until setStockApplyItemList is called, because no default list is created.
     */
    private List<StockApplyItemVO> stockApplyItemList;
    /**
     * As an Integer this may be null as well as any flag value, so callers comparing it must allow
     * for null.
     */
    private Integer isBack;  //是否回退
    private String planBoundTime;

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

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public List<StockApplyItemVO> getStockApplyItemList() {
        return stockApplyItemList;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show up here.
     */
    public void setStockApplyItemList(List<StockApplyItemVO> stockApplyItemList) {
        this.stockApplyItemList = stockApplyItemList;
    }

    /**
     * Leaves every field null.
     */
    public StockApplyProductionVO() {
    }

    /**
     * Copies all fourteen fields one by one. Strings and Integers are immutable, so sharing them
     * is harmless, but the copy refers to the same stockApplyItemList, so items added or removed
     * through one object are seen by the other. A null bean throws NullPointerException.
     */
    public StockApplyProductionVO(StockApplyProductionVO bean) {
        this.tranCode = bean.tranCode;
        this.applyType = bean.applyType;
        this.applyTime = bean.applyTime;
        this.applyUserId = bean.applyUserId;
        this.applyUserName = bean.applyUserName;
        this.sourceCode = bean.sourceCode;
        this.sourceCodeType = bean.sourceCodeType;
        this.memo = bean.memo;
        this.kwId = bean.kwId;
        this.planCode = bean.planCode;
        this.productionDate = bean.productionDate;
        this.stockApplyItemList = bean.stockApplyItemList;
        this.isBack = bean.isBack;
        this.planBoundTime = bean.planBoundTime;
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
