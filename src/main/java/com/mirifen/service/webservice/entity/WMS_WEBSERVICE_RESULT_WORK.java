/*
 * A serializable bean for a work record: source code, a numeric work status paired with its
 * display name, and a list of WMS_WEBSERVICE_RESULT_WORK_ITEM lines.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;
import java.util.List;

public class WMS_WEBSERVICE_RESULT_WORK implements Serializable {

    private String sourceCode;
    /**
     * The status number and its name are set separately, and nothing here keeps the two
     * consistent.
     */
    private Integer workStatus;
    private String workStatusName;
    /**
     * Stores the list reference as given, not a copy; it is null until set.
     */
    private List<WMS_WEBSERVICE_RESULT_WORK_ITEM> itemList;

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public Integer getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(Integer workStatus) {
        this.workStatus = workStatus;
    }

    public String getWorkStatusName() {
        return workStatusName;
    }

    public void setWorkStatusName(String workStatusName) {
        this.workStatusName = workStatusName;
    }

    public List<WMS_WEBSERVICE_RESULT_WORK_ITEM> getItemList() {
        return itemList;
    }

    public void setItemList(List<WMS_WEBSERVICE_RESULT_WORK_ITEM> itemList) {
        this.itemList = itemList;
    }

}
