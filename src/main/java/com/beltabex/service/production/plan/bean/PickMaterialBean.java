/*
 * Carries the header of a material picking order: its id and code, the MRP order code, warehouse,
 * picker, creator, remark, creation time, last BPM approval time, production date, and three
 * Integer codes for status, isBack and billTypeId. Times and dates are held as plain strings, so
 * nothing here parses or checks their format. Nothing in it ties it to a table, unlike
 * PickMaterialItemBean, which extends Bean.
 */
package com.beltabex.service.production.plan.bean;

import java.io.Serializable;

public class PickMaterialBean implements Serializable {
    // 领料单Id
    private String pickId;
    // 领料单号
    private String pickCode;
    // Mrp单号
    private String mrpCode;
    // 仓库id
    private String houseId;
    // 仓库名称
    private String houseName;
    // 领料时间
    private String pickTime;
    // 领料人Id
    private String pickUserId;
    // 领料人名称
    private String pickUserName;
    // 创建人Id
    private String createUserId;
    // 创建人名称
    private String createUserName;
    // 备注
    private String remark;
    // 创建时间
    private String createTime;
    // BPM最后审批通过时间
    private String billTime;
    // 生产日期
    private String productionDate;
    // 领料单状态码
    private Integer status;
    // 是否可以反冲
    private Integer isBack;
    // 单据类型
    private Integer billTypeId;

    /**
     * Leaves every field null, including the three Integer codes, so callers must allow for null
     * before unboxing them.
     */
    public PickMaterialBean(){}
    /**
     * Copies all seventeen fields, though not in the order they are declared. Each field is a
     * String or an Integer, so the copy shares values that cannot change; a null argument throws
     * NullPointerException.
     */
    public PickMaterialBean(PickMaterialBean pickMaterialBean)
    {
        this.pickId         = pickMaterialBean.pickId;
        this.mrpCode        =pickMaterialBean.mrpCode;
        this.houseId        =pickMaterialBean.houseId;
        this.houseName      =pickMaterialBean.houseName;
        this.pickTime       =pickMaterialBean.pickTime;
        this.pickUserId     =pickMaterialBean.pickUserId;
        this.pickUserName   =pickMaterialBean.pickUserName;
        this.createTime     =pickMaterialBean.createTime;
        this.status         =pickMaterialBean.status;
        this.remark         =pickMaterialBean.remark;
        this.pickCode       =pickMaterialBean.pickCode;
        this.createUserId   =pickMaterialBean.createUserId;
        this.createUserName =pickMaterialBean.createUserName;
        this.isBack         =pickMaterialBean.isBack;
        this.productionDate =pickMaterialBean.productionDate;
        this.billTime       =pickMaterialBean.billTime;
        this.billTypeId     =pickMaterialBean.billTypeId;
    }

    /**
     * An Integer rather than an int, so an unset bill type stays null instead of becoming 0.
     */
    public Integer getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(Integer billTypeId) {
        this.billTypeId = billTypeId;
    }

    /**
     * billTime and createTime are independent strings; nothing here orders or compares them.
     */
    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    /**
     * productionDate is a string separate from pickTime and createTime, and it is set only through
     * its setter or by copying.
     */
    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    /**
     * Holds an Integer flag, not a Boolean; the class itself gives its values no meaning.
     */
    public Integer getIsBack() {
        return isBack;
    }

    public void setIsBack(Integer isBack) {
        this.isBack = isBack;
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

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getPickCode() {
        return pickCode;
    }

    public void setPickCode(String pickCode) {
        this.pickCode = pickCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPickId() {
        return pickId;
    }

    public void setPickId(String pickId) {
        this.pickId = pickId;
    }

    public String getMrpCode() {
        return mrpCode;
    }

    public void setMrpCode(String mrpCode) {
        this.mrpCode = mrpCode;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getPickTime() {
        return pickTime;
    }

    public void setPickTime(String pickTime) {
        this.pickTime = pickTime;
    }

    public String getPickUserId() {
        return pickUserId;
    }

    public void setPickUserId(String pickUserId) {
        this.pickUserId = pickUserId;
    }

    public String getPickUserName() {
        return pickUserName;
    }

    public void setPickUserName(String pickUserName) {
        this.pickUserName = pickUserName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Status is returned as stored; it changes only through setStatus or the copy constructor.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
