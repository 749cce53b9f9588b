/*
 * Serializable, mutable holder for the four ids tied to a saved customer query, returned by
 * InfoLogic.saveQuery; it has no behaviour beyond getters, setters and toString.
 */
package com.mirifen.service.yichuangyunService.entity;

import java.io.Serializable;

public class QueryEntity implements Serializable {

    private String yichuangyunUserId;
    private String workOrderId;
    private String openId;
    private String queryId;

    /**
     * All four parameters are Strings in the same order as the fields, so swapped arguments still
     * compile.
     */
    public QueryEntity(String yichuangyunUserId, String workOrderId, String openId, String queryId) {
        this.yichuangyunUserId = yichuangyunUserId;
        this.workOrderId = workOrderId;
        this.openId = openId;
        this.queryId = queryId;
    }

    public String getYichuangyunUserId() {
        return yichuangyunUserId;
    }

    public void setYichuangyunUserId(String yichuangyunUserId) {
        this.yichuangyunUserId = yichuangyunUserId;
    }

    public String getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(String workOrderId) {
        this.workOrderId = workOrderId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    @Override
    public String toString() {
        // Prints every field in single quotes; a null field shows as the text null.
        return "QueryEntity{" +
                "yichuangyunUserId='" + yichuangyunUserId + '\'' +
                ", workOrderId='" + workOrderId + '\'' +
                ", openId='" + openId + '\'' +
                ", queryId='" + queryId + '\'' +
                '}';
    }
}
