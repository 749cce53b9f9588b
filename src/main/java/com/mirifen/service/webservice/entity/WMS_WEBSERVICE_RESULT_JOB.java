/*
 * A serializable bean for a job: a source code, creation time, creating user's name and remark,
 * plus a list of WMS_WEBSERVICE_RESULT_JOB_ITEM lines. It has getters and setters only.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;
import java.util.List;

public class WMS_WEBSERVICE_RESULT_JOB implements Serializable {

    private String sourceCode;
    private String createTime;
    private String createUserName;
    private String remark;
    /**
     * setItemList stores the caller's list itself, not a copy, so later changes to that list show
     * through getItemList. The field is null until it is set.
     */
    private List<WMS_WEBSERVICE_RESULT_JOB_ITEM> itemList;

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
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

    public List<WMS_WEBSERVICE_RESULT_JOB_ITEM> getItemList() {
        return itemList;
    }

    public void setItemList(List<WMS_WEBSERVICE_RESULT_JOB_ITEM> itemList) {
        this.itemList = itemList;
    }

}
