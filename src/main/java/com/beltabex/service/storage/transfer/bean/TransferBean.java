/*
 * Holds one transfer-sheet row as plain fields with getters and setters and no logic. Times are
 * kept as Strings, so no parsing or time-zone handling happens here. The two flags and status are
 * boxed Integers, so an unset column reads back as null rather than 0.
 */
package com.beltabex.service.storage.transfer.bean;

import java.io.Serializable;

/**
 * 调拨单 (table erp_storage_transfer): the columns TransferDao writes.
 */
public class TransferBean implements Serializable {

    private String transferId;
    private String transferCode;
    private String billTime;
    /**
     * fromKw, toKw and orgKwId are all text ids, and nothing here checks them against each other.
     */
    private String fromKw;
    private String toKw;
    private String orgKwId;
    private String remark;
    private String createUserName;
    private String createTime;
    private String deleteTime;
    private String operateUserId;
    /**
     * isInbound, isOutbound and status are boxed; unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer isInbound;
    private Integer isOutbound;
    private Integer status;

    /**
     * Leaves every field null.
     */
    public TransferBean() {
    }

    /**
     * Copies field by field. Every field is a String or an Integer, both immutable, so the copy
     * shares no changeable state with the source. A null bean throws NullPointerException on the
     * first field read.
     */
    public TransferBean(TransferBean bean) {
        this.transferId = bean.transferId;
        this.transferCode = bean.transferCode;
        this.billTime = bean.billTime;
        this.fromKw = bean.fromKw;
        this.toKw = bean.toKw;
        this.orgKwId = bean.orgKwId;
        this.remark = bean.remark;
        this.createUserName = bean.createUserName;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
        this.operateUserId = bean.operateUserId;
        this.isInbound = bean.isInbound;
        this.isOutbound = bean.isOutbound;
        this.status = bean.status;
    }

    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public String getTransferCode() {
        return transferCode;
    }

    public void setTransferCode(String transferCode) {
        this.transferCode = transferCode;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public String getFromKw() {
        return fromKw;
    }

    public void setFromKw(String fromKw) {
        this.fromKw = fromKw;
    }

    public String getToKw() {
        return toKw;
    }

    public void setToKw(String toKw) {
        this.toKw = toKw;
    }

    public String getOrgKwId() {
        return orgKwId;
    }

    public void setOrgKwId(String orgKwId) {
        this.orgKwId = orgKwId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getOperateUserId() {
        return operateUserId;
    }

    public void setOperateUserId(String operateUserId) {
        this.operateUserId = operateUserId;
    }

    /**
     * May return null; check for null or compare with equals before treating the value as an int.
     */
    public Integer getIsInbound() {
        return isInbound;
    }

    public void setIsInbound(Integer isInbound) {
        this.isInbound = isInbound;
    }

    public Integer getIsOutbound() {
        return isOutbound;
    }

    public void setIsOutbound(Integer isOutbound) {
        this.isOutbound = isOutbound;
    }

    /**
     * Null when unset, like the two flag getters.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
