/*
 * Extends TransferBean with the transfer's item list and the string fields fromKwName, toKwName,
 * orgKwName, isInboundName, isOutboundName, operateUserName and statusName, each with a plain
 * getter and setter. TransferDao.createTransferItem reads the item list together with the
 * inherited transfer id and writes one item row per entry under that id.
 */
package com.beltabex.service.storage.transfer.bean.bo;

import com.beltabex.service.storage.transfer.bean.TransferBean;
import com.beltabex.service.storage.transfer.bean.TransferItemBean;

import java.util.List;

public class TransferBO extends TransferBean {
    /**
     * Declared with a wildcard, so a list of any TransferItemBean subtype can be set; through this
     * type, entries can be read but not added. createTransferItem iterates it, so an empty list
     * yields no item rows.
     */
    private List<? extends TransferItemBean> transferItemList;
    private String fromKwName;
    private String toKwName;
    private String orgKwName;
    private String isInboundName;
    private String isOutboundName;
    private String operateUserName;
    private String statusName;

    public TransferBO(){}
    /**
     * Starts from an existing TransferBean through the superclass constructor; the fields declared
     * here stay null until their setters run.
     */
    public TransferBO(TransferBean bean) { super(bean); }

    public List<? extends TransferItemBean> getTransferItemList() {
        return transferItemList;
    }

    public void setTransferItemList(List<? extends TransferItemBean> transferItemList) {
        this.transferItemList = transferItemList;
    }
    public String getOrgKwName() {
        return orgKwName;
    }

    public void setOrgKwName(String orgKwName) {
        this.orgKwName = orgKwName;
    }


    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getFromKwName() {
        return fromKwName;
    }

    public void setFromKwName(String fromKwName) {
        this.fromKwName = fromKwName;
    }

    public String getToKwName() {
        return toKwName;
    }

    public void setToKwName(String toKwName) {
        this.toKwName = toKwName;
    }

    public String getIsInboundName() {
        return isInboundName;
    }

    public void setIsInboundName(String isInboundName) {
        this.isInboundName = isInboundName;
    }

    public String getIsOutboundName() {
        return isOutboundName;
    }

    public void setIsOutboundName(String isOutboundName) {
        this.isOutboundName = isOutboundName;
    }

    public String getOperateUserName() {
        return operateUserName;
    }

    public void setOperateUserName(String operateUserName) {
        this.operateUserName = operateUserName;
    }
}
