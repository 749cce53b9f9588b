/*
 * Carries one loss category from t_sys_production_loss_type, naming a kind of loss that
 * per-product loss values are recorded against.
 */
package com.beltabex.service.production.finish.bean;

import java.io.Serializable;

/**
 * 损耗种类 主表
 */
public class LossBean implements Serializable {

    private Integer status; // 状态
    /**
     * Referenced by LossValueBean.lossTypeId in each recorded loss value.
     */
    private String lossTypeId; // 损耗类型ID
    /**
     * LossDao.getLossByName matches this exactly and returns only the first non-deleted row, so
     * duplicate names resolve to an arbitrary one.
     */
    private String lossTypeName; // 损耗名称
    /**
     * A set value hides the category from getLossByName.
     */
    private String deleteTime; // 删除时间
    private String createTime; // 创建时间
    private String createPerson; // 创建人


    public LossBean() {
        super();
    }

    /**
     * Copies all six fields one by one, so other must not be null.
     */
    public LossBean(LossBean other) {
        super();
        this.status = other.status;
        this.lossTypeId = other.lossTypeId;
        this.lossTypeName = other.lossTypeName;
        this.deleteTime = other.deleteTime;
        this.createTime = other.createTime;
        this.createPerson = other.createPerson;

    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setLossTypeId(String lossTypeId) {
        this.lossTypeId = lossTypeId;
    }

    public String getLossTypeId() {
        return lossTypeId;
    }

    public void setLossTypeName(String lossTypeName) {
        this.lossTypeName = lossTypeName;
    }

    public String getLossTypeName() {
        return lossTypeName;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }

    public String getCreatePerson() {
        return createPerson;
    }

}
