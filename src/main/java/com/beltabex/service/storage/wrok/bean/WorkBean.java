/*
 * Holds one work row as plain fields with accessors and no logic. Dates and times are Strings, so
 * any format or ordering rule belongs to the code that writes them. The three coded fields,
 * sourceTypeId, inOutType and status, are boxed Integers that read back null when unset. The
 * create and update groups record who made and last changed the row, but nothing here fills them.
 */
package com.beltabex.service.storage.wrok.bean;

import java.io.Serializable;

/**
 * 作业单 (table erp_storage_work): a storage job made from a task, with its planned and real in/out dates.
 */
public class WorkBean implements Serializable {

    private String workId;
    private String taskSourceCode;
    /**
     * Boxed like inOutType and status, so a switch on a null value throws NullPointerException.
     */
    private Integer sourceTypeId;
    private Integer inOutType;
    private Integer status;
    private String orgHouseId;
    /**
     * planInOutDate and trueInOutDate are separate fields, so filling in the real date leaves the
     * planned one as it was.
     */
    private String planInOutDate;
    private String trueInOutDate;
    private String supplierId;
    private String supplierName;
    private String remark;
    /**
     * The create fields and the update fields are independent, so setting one does not change any
     * of the others.
     */
    private String createTime;
    private String createUserId;
    private String createUserName;
    private String updateTime;
    private String updateUserId;
    private String updateUserName;

    /**
     * Leaves every field null.
     */
    public WorkBean() {
    }

    /**
     * Copies field by field. Every field is a String or an Integer, both immutable, so the copy
     * shares nothing changeable with the source; a null bean throws NullPointerException.
     */
    public WorkBean(WorkBean bean) {
        this.workId = bean.workId;
        this.taskSourceCode = bean.taskSourceCode;
        this.sourceTypeId = bean.sourceTypeId;
        this.inOutType = bean.inOutType;
        this.status = bean.status;
        this.orgHouseId = bean.orgHouseId;
        this.planInOutDate = bean.planInOutDate;
        this.trueInOutDate = bean.trueInOutDate;
        this.supplierId = bean.supplierId;
        this.supplierName = bean.supplierName;
        this.remark = bean.remark;
        this.createTime = bean.createTime;
        this.createUserId = bean.createUserId;
        this.createUserName = bean.createUserName;
        this.updateTime = bean.updateTime;
        this.updateUserId = bean.updateUserId;
        this.updateUserName = bean.updateUserName;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getTaskSourceCode() {
        return taskSourceCode;
    }

    public void setTaskSourceCode(String taskSourceCode) {
        this.taskSourceCode = taskSourceCode;
    }

    public Integer getSourceTypeId() {
        return sourceTypeId;
    }

    public void setSourceTypeId(Integer sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
    }

    public Integer getInOutType() {
        return inOutType;
    }

    public void setInOutType(Integer inOutType) {
        this.inOutType = inOutType;
    }

    /**
     * May return null; unboxing that into an int throws NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getOrgHouseId() {
        return orgHouseId;
    }

    public void setOrgHouseId(String orgHouseId) {
        this.orgHouseId = orgHouseId;
    }

    public String getPlanInOutDate() {
        return planInOutDate;
    }

    public void setPlanInOutDate(String planInOutDate) {
        this.planInOutDate = planInOutDate;
    }

    public String getTrueInOutDate() {
        return trueInOutDate;
    }

    public void setTrueInOutDate(String trueInOutDate) {
        this.trueInOutDate = trueInOutDate;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getUpdateUserName() {
        return updateUserName;
    }

    public void setUpdateUserName(String updateUserName) {
        this.updateUserName = updateUserName;
    }
}
