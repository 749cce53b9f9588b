package com.beltabex.service.production.core.impl.bean;

import java.io.Serializable;

/**
 * A production task that storage has to carry out (pick material, scrap, out-of), as listed for the todo list.
 */
public class TodoTaskBean implements Serializable {

    /**
     * sourceId and sourceCode have the same types, Integer and String, as the pair in
     * StockOverBean.
     */
    private Integer sourceId;
    private String sourceCode;
    private String sourceName;
    /**
     * status and statusName are stored separately, so setting one never updates the other. The
     * same holds for applyTypeId and applyTypeName.
     */
    private Integer status;
    private String statusName;
    /**
     * isBack is an Integer, not a Boolean. Its getter is getIsBack, so introspection names the
     * property isBack.
     */
    private Integer isBack;
    private Integer applyTypeId;
    private String applyTypeName;
    private String houseName;
    private String createTime;
    /**
     * Only the creator's name is kept, with no user id beside it.
     */
    private String createUserName;
    private String remark;

    public TodoTaskBean() {
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public Integer getIsBack() {
        return isBack;
    }

    public void setIsBack(Integer isBack) {
        this.isBack = isBack;
    }

    public Integer getApplyTypeId() {
        return applyTypeId;
    }

    public void setApplyTypeId(Integer applyTypeId) {
        this.applyTypeId = applyTypeId;
    }

    public String getApplyTypeName() {
        return applyTypeName;
    }

    public void setApplyTypeName(String applyTypeName) {
        this.applyTypeName = applyTypeName;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
