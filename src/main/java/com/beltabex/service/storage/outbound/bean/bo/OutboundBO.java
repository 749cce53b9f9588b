/*
 * Extends the stored outbound record with extra values that OutboundDao never writes: five text
 * fields, a BigDecimal total and the list of item rows. Nothing here computes or fills them, so a
 * caller builds the object (empty, or copied from an OutboundBean) and then sets each one before
 * passing it on.
 */
package com.beltabex.service.storage.outbound.bean.bo;

import com.beltabex.service.storage.outbound.bean.OutboundBean;
import com.beltabex.service.storage.outbound.bean.OutboundItemBean;

import java.math.BigDecimal;
import java.util.List;

public class OutboundBO extends OutboundBean {
    /**
     * These string fields sit next to the numeric and id columns the parent holds; a fresh
     * instance or a copied one leaves them null until set.
     */
    private String outboundTypeName;
    private String sourceCodeTypeName;
    private String kwName;
    private String statusName;
    private String isBackName;
    /**
     * Stored only as given; nothing here adds up outboundItemList to check it against this total.
     */
    private BigDecimal outboundCountTotal;
    private List<OutboundItemBean> outboundItemList;

    public OutboundBO() {
    }

    /**
     * Hands the copy of the inherited columns to the OutboundBean constructor; every field
     * declared in this class still starts null.
     */
    public OutboundBO(OutboundBean outboundBean) {
        super(outboundBean);
    }

    /**
     * Returns the stored reference itself, so a caller that changes the returned list changes this
     * object's list too.
     */
    public List<OutboundItemBean> getOutboundItemList() {
        return outboundItemList;
    }

    public String getIsBackName() {
        return isBackName;
    }

    public void setIsBackName(String isBackName) {
        this.isBackName = isBackName;
    }

    public void setOutboundItemList(List<OutboundItemBean> outboundItemList) {
        this.outboundItemList = outboundItemList;
    }

    public String getOutboundTypeName() {
        return outboundTypeName;
    }

    public void setOutboundTypeName(String outboundTypeName) {
        this.outboundTypeName = outboundTypeName;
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

    public BigDecimal getOutboundCountTotal() {
        return outboundCountTotal;
    }

    public void setOutboundCountTotal(BigDecimal outboundCountTotal) {
        this.outboundCountTotal = outboundCountTotal;
    }
}
