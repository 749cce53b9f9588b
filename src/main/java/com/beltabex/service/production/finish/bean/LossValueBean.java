/*
 * Records how much of one loss category a single product line lost. It links a LossBean through
 * lossTypeId and a FinishItemBean through productionProId, and LossDao inserts these in bulk and
 * reads them back per line.
 */
package com.beltabex.service.production.finish.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 损耗值记录
 */
public class LossValueBean implements Serializable {

    private String lossTypeValueId; // 损耗值记录ID
    private String proId; // 产品ID
    private String lossTypeId; // 损耗类型ID
    private String productionProId; // 加工产品ID
    /**
     * Unlike the string figures in the other beans, this is a BigDecimal, so it keeps exact
     * decimal digits rather than text.
     */
    private BigDecimal lossTypeValue; // 损耗值


    public LossValueBean() {
        super();
    }

    /**
     * Copies all five fields. The BigDecimal reference is shared, which is harmless because
     * BigDecimal is immutable.
     */
    public LossValueBean(LossValueBean other) {
        super();
        this.lossTypeValueId = other.lossTypeValueId;
        this.proId = other.proId;
        this.lossTypeId = other.lossTypeId;
        this.productionProId = other.productionProId;
        this.lossTypeValue = other.lossTypeValue;
    }

    public void setLossTypeValueId(String lossTypeValueId) {
        this.lossTypeValueId = lossTypeValueId;
    }

    public String getLossTypeValueId() {
        return lossTypeValueId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProId() {
        return proId;
    }

    public void setLossTypeId(String lossTypeId) {
        this.lossTypeId = lossTypeId;
    }

    public String getLossTypeId() {
        return lossTypeId;
    }

    public void setProductionProId(String productionProId) {
        this.productionProId = productionProId;
    }

    public String getProductionProId() {
        return productionProId;
    }

    public void setLossTypeValue(BigDecimal lossTypeValue) {
        this.lossTypeValue = lossTypeValue;
    }

    public BigDecimal getLossTypeValue() {
        return lossTypeValue;
    }

}
