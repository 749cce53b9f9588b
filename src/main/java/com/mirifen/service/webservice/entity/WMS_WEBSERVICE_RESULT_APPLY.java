/*
 * A serializable bean of eight properties with getters and setters: source type and code, in/out
 * type id and name, status name, remark, creation time and creating user's name. It holds data
 * only and does no validation.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;

public class WMS_WEBSERVICE_RESULT_APPLY implements Serializable {

    /**
     * The ids are Integer rather than int, so an unset id stays null instead of becoming 0.
     */
    private Integer sourceTypeId;
    private String sourceCode;
    private Integer inOutTypeId;
    private String inOutTypeName;
    private String statusName;
    private String remark;
    /**
     * The creation time is kept as a plain string; no date format is enforced here.
     */
    private String createTime;
    private String createUserName;

    public Integer getSourceTypeId() {
        return sourceTypeId;
    }

    public void setSourceTypeId(Integer sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public Integer getInOutTypeId() {
        return inOutTypeId;
    }

    public void setInOutTypeId(Integer inOutTypeId) {
        this.inOutTypeId = inOutTypeId;
    }

    public String getInOutTypeName() {
        return inOutTypeName;
    }

    public void setInOutTypeName(String inOutTypeName) {
        this.inOutTypeName = inOutTypeName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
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

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

}
