/*
 * Extends the inbound record InboundBean so that one object can carry a document header together
 * with display-only text fields, a total quantity and a list of line items. The copy constructor
 * passes the source bean to the parent constructor. The added fields start null until a caller
 * sets them. Nothing in this class derives one field from another: the names, the total and the
 * list are stored exactly as given.
 */
package com.beltabex.service.storage.inbound.bean.bo;

import com.beltabex.service.storage.inbound.bean.InboundBean;
import com.beltabex.service.storage.inbound.bean.InboundItemBean;

import java.math.BigDecimal;
import java.util.List;

public class InboundBO extends InboundBean {
    /**
     * These text labels sit beside the parent's coded values. None is computed in this class, so
     * each stays null unless a caller sets it.
     */
    private String isInitName;
    private String inboundTypeName;
    private String sourceCodeTypeName;
    private String kwName;
    private String headKwName;
    private String statusName;
    private String isBackName;

    private String applyTypeName;
    /**
     * Stored as given and not summed from inboundItemList, so a caller that changes the list must
     * also update this total.
     */
    private BigDecimal inboundCountTotal;
    private List<InboundItemBean> inboundItemList;

    public InboundBO() {
    }

    public InboundBO(InboundBean inboundBean) {
        super(inboundBean);
    }

    public String getIsInitName() {
        return isInitName;
    }

    public void setIsInitName(String isInitName) {
        this.isInitName = isInitName;
    }

    public List<InboundItemBean> getInboundItemList() {
        return inboundItemList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through this object.
     */
    public void setInboundItemList(List<InboundItemBean> inboundItemList) {
        this.inboundItemList = inboundItemList;
    }

    public String getInboundTypeName() {
        return inboundTypeName;
    }

    public String getIsBackName() {
        return isBackName;
    }

    public void setIsBackName(String isBackName) {
        this.isBackName = isBackName;
    }

    public void setInboundTypeName(String inboundTypeName) {
        this.inboundTypeName = inboundTypeName;
    }

    public String getSourceCodeTypeName() {
        return sourceCodeTypeName;
    }

    public void setSourceCodeTypeName(String sourceCodeTypeName) {
        this.sourceCodeTypeName = sourceCodeTypeName;
    }

    public String getKwName() {
        return kwName;
    }

    public void setKwName(String kwName) {
        this.kwName = kwName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getApplyTypeName() {
        return applyTypeName;
    }

    public void setApplyTypeName(String applyTypeName) {
        this.applyTypeName = applyTypeName;
    }

    public BigDecimal getInboundCountTotal() {
        return inboundCountTotal;
    }

    public void setInboundCountTotal(BigDecimal inboundCountTotal) {
        this.inboundCountTotal = inboundCountTotal;
    }

    public String getHeadKwName() {
        return headKwName;
    }

    public void setHeadKwName(String headKwName) {
        this.headKwName = headKwName;
    }
}
