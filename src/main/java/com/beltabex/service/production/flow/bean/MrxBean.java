/*
 * Header of an mrx, a plain holder whose eight fields match MrpBean's by name and type, so values
 * can be moved across field by field. It can be filled through setters or copied whole from
 * another MrxBean. It holds no logic and checks nothing, so every field may be null, and dates and
 * times are kept as Strings in whatever format the caller gives.
 */
package com.beltabex.service.production.flow.bean;

import java.io.Serializable;

/**
 * 物料需求 (mrx, table erp_mrx): same shape as MrpBean, built by MrxBuild.
 */
public class MrxBean implements Serializable {

    /**
     * Shares its name and type with the mrpId field of MrxItemBean.
     */
    private String mrpId;
    private String mrpCode;
    private String planCode;
    private String productionDate;
    private String createUserId;
    private String createUserName;
    private String createTime;
    private String deleteTime;

    public MrxBean() {
    }

    /**
     * Copies every field by reference; all eight are Strings, which are immutable, so later setter
     * calls on either bean leave the other unchanged. Passing null throws NullPointerException on
     * the first field read.
     */
    public MrxBean(MrxBean bean) {
        this.mrpId = bean.mrpId;
        this.mrpCode = bean.mrpCode;
        this.planCode = bean.planCode;
        this.productionDate = bean.productionDate;
        this.createUserId = bean.createUserId;
        this.createUserName = bean.createUserName;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
    }

    public String getMrpId() {
        return mrpId;
    }

    public void setMrpId(String mrpId) {
        this.mrpId = mrpId;
    }

    public String getMrpCode() {
        return mrpCode;
    }

    public void setMrpCode(String mrpCode) {
        this.mrpCode = mrpCode;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }
}
