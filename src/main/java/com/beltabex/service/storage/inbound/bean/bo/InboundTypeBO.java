/*
 * Wraps InboundTypeBean as a node in a tree of types, with a link up to its parent type and a list
 * of its child types.
 */
package com.beltabex.service.storage.inbound.bean.bo;

import com.beltabex.service.storage.inbound.bean.InboundTypeBean;

import java.util.List;

public class InboundTypeBO extends InboundTypeBean {
    private InboundTypeBO upperInboundType;
    /**
     * The wildcard lets callers store either plain beans or BO nodes as children, but code reading
     * through this field cannot add elements to the list.
     */
    private List<? extends InboundTypeBean> inboundTypeList;

    public InboundTypeBO() {
        super();
    }

    public InboundTypeBO(InboundTypeBean inboundTypeBean) {
        super(inboundTypeBean);
    }

    public InboundTypeBO getUpperInboundType() {
        return upperInboundType;
    }

    public void setUpperInboundType(InboundTypeBO upperInboundType) {
        this.upperInboundType = upperInboundType;
    }

    public List<? extends InboundTypeBean> getInboundTypeList() {
        return inboundTypeList;
    }

    public void setInboundTypeList(List<? extends InboundTypeBean> inboundTypeList) {
        this.inboundTypeList = inboundTypeList;
    }
}
