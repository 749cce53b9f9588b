/*
 * Carries one header row of a production run's yield record, matching the columns of
 * t_sys_production that FinishDao reads into it and writes from it. Loss, yield and loss-rate
 * figures are held as strings and passed to the database unchanged, so no parsing or rounding
 * happens here. The copy constructor lets FinishBO wrap a bean already loaded from the database.
 */
package com.beltabex.service.production.finish.bean;

import java.io.Serializable;

/**
 * 加工出成率 主表
 */
public class FinishBean implements Serializable {

    /**
     * Business code used as the key by FinishDao.updateStatus and getFinishByCode. Item rows point
     * to productionId instead.
     */
    private String productionCode ;//生产加工编号
    /**
     * Numeric state compared as an inclusive range by FinishDao.getFinishByStatus, so bounds 1 and
     * 3 match 1, 2 and 3.
     */
    private Integer status; // 状态
    private String productionId; // 生产加工ID
    private String planId; // 计划ID
    private String lossValue; // 整体损耗
    private String accuracyValue; // 整体出成率
    private String createTime; // 创建时间
    /**
     * Rows with this set are left out by getFinishByStatus, and createFinish never writes it.
     */
    private String deleteTime; // 删除时间
    private String createPerson; // 创建人
    private String lossValueOdds; // 整体损耗率


    public FinishBean() {
        super();
    }

    /**
     * Copies all ten fields one by one, so other must not be null.
     */
    public FinishBean(FinishBean other) {
        super();
        this.status = other.status;
        this.productionId = other.productionId;
        this.productionCode = other.productionCode;
        this.planId = other.planId;
        this.lossValue = other.lossValue;
        this.accuracyValue = other.accuracyValue;
        this.createTime = other.createTime;
        this.deleteTime = other.deleteTime;
        this.createPerson = other.createPerson;
        this.lossValueOdds = other.lossValueOdds;
    }

    public String getProductionCode() {
        return productionCode;
    }

    public void setProductionCode(String productionCode) {
        this.productionCode = productionCode;
    }




    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public String getProductionId() {
        return productionId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setLossValue(String lossValue) {
        this.lossValue = lossValue;
    }

    public String getLossValue() {
        return lossValue;
    }

    public void setAccuracyValue(String accuracyValue) {
        this.accuracyValue = accuracyValue;
    }

    public String getAccuracyValue() {
        return accuracyValue;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }

    public String getCreatePerson() {
        return createPerson;
    }

    public void setLossValueOdds(String lossValueOdds) {
        this.lossValueOdds = lossValueOdds;
    }

    public String getLossValueOdds() {
        return lossValueOdds;
    }
}
