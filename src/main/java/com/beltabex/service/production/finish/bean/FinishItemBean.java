/*
 * Carries one product line of a production run's yield record, matching the columns of
 * t_sys_production_product. Each line belongs to a header through productionId and to a plan
 * through planId, and loss detail rows in t_sys_production_loss_type_value point back to it
 * through productionProId. Counts, line id and shelf life are Integers, while yield, loss and
 * net-content figures stay strings that FinishDao.createFinishItem passes to the database
 * unchanged. The class holds no logic for computing any of these figures.
 */
package com.beltabex.service.production.finish.bean;

import java.io.Serializable;

/**
 * 加工出成率 子表
 */
public class FinishItemBean implements Serializable {

    /**
     * Planned and actual quantities are boxed Integers, so either may be null, and unboxing a null
     * one throws NullPointerException.
     */
    private Integer planCount; // 计划数量
    private Integer trueCount; // 实际数量
    private Integer machineId; // 生产线ID
    /**
     * Shelf life, written to PERIOD by createFinishItem.
     */
    private Integer period; // 保质期
    /**
     * Id of this line, which LossDao.getLossValueByFinishItemId and LossValueBean.productionProId
     * use to attach loss detail rows.
     */
    private String productionProId; // 加工产品ID
    private String proType; // 产品类型
    private String proCode; // 产品编号
    private String accuracyValue; // 成品出成率
    /**
     * Header id. FinishDao.getFinishItem(String) returns every non-deleted line sharing it.
     */
    private String productionId; // 生产加工ID
    private String createTime; // 创建时间
    private String lastUpdateTime; // 最后一次更新时间
    private String proLossValue; // 损耗值
    /**
     * Together with planId this forms the pair that FinishDao.getFinishItem(planId, proId) looks
     * up, returning only the first match.
     */
    private String proId;
    private String proName;
    private String machineName;
    private String proLossOdds;
    private String planId;
    /**
     * Lines with this set are skipped by both getFinishItem lookups, and createFinishItem never
     * writes it.
     */
    private String deleteTime;
    private String remark;
    /**
     * Written to NET_CONTENT as given, with no unit handling here.
     */
    private String netContent;//净含量

    public FinishItemBean() {
        super();
    }

    /**
     * Copies all twenty fields one by one, sharing String and Integer references, which is
     * harmless because both types are immutable. other must not be null.
     */
    public FinishItemBean(FinishItemBean other) {
        super();
        this.planCount = other.planCount;
        this.trueCount = other.trueCount;
        this.machineId = other.machineId;
        this.period = other.period;
        this.productionProId = other.productionProId;
        this.proType = other.proType;
        this.proCode = other.proCode;
        this.accuracyValue = other.accuracyValue;
        this.productionId = other.productionId;
        this.createTime = other.createTime;
        this.lastUpdateTime = other.lastUpdateTime;
        this.proLossValue = other.proLossValue;
        this.proId = other.proId;
        this.proName = other.proName;
        this.machineName = other.machineName;
        this.proLossOdds = other.proLossOdds;
        this.planId = other.planId;
        this.deleteTime = other.deleteTime;
        this.remark = other.remark;
        this.netContent = other.netContent;
    }


    public void setPlanCount(Integer planCount) {
        this.planCount = planCount;
    }

    public Integer getPlanCount() {
        return planCount;
    }

    public void setTrueCount(Integer trueCount) {
        this.trueCount = trueCount;
    }

    public Integer getTrueCount() {
        return trueCount;
    }

    public void setMachineId(Integer machineId) {
        this.machineId = machineId;
    }

    public Integer getMachineId() {
        return machineId;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setProductionProId(String productionProId) {
        this.productionProId = productionProId;
    }

    public String getProductionProId() {
        return productionProId;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public String getProType() {
        return proType;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public String getProCode() {
        return proCode;
    }

    public void setAccuracyValue(String accuracyValue) {
        this.accuracyValue = accuracyValue;
    }

    public String getAccuracyValue() {
        return accuracyValue;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public String getProductionId() {
        return productionId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setProLossValue(String proLossValue) {
        this.proLossValue = proLossValue;
    }

    public String getProLossValue() {
        return proLossValue;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProId() {
        return proId;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProName() {
        return proName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setProLossOdds(String proLossOdds) {
        this.proLossOdds = proLossOdds;
    }

    public String getProLossOdds() {
        return proLossOdds;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setNetContent(String netContent) {
        this.netContent = netContent;
    }

    public String getNetContent() {
        return netContent;
    }
}
