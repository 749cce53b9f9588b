/*
 * Turns an outbound type row into a tree node with a link to its parent node and a list of child
 * types, both set by the caller.
 */
package com.beltabex.service.storage.outbound.bean.bo;

import com.beltabex.service.storage.outbound.bean.OutboundTypeBean;

import java.util.List;

public class OutboundTypeBO extends OutboundTypeBean {
    /**
     * Parent in the same tree; a node whose parent was never set keeps null.
     */
    private OutboundTypeBO upperOutboundType;
    /**
     * The wildcard lets a List of OutboundTypeBean or a List of OutboundTypeBO be stored, but code
     * cannot add elements through it.
     */
    private List<? extends OutboundTypeBean> outboundTypeList;

    public OutboundTypeBO() {
    }

    public OutboundTypeBO(OutboundTypeBean outboundTypeBean) {
        super(outboundTypeBean);
    }

    public OutboundTypeBO getUpperOutboundType() {
        return upperOutboundType;
    }

    public void setUpperOutboundType(OutboundTypeBO upperOutboundType) {
        this.upperOutboundType = upperOutboundType;
    }

    public List<? extends OutboundTypeBean> getOutboundTypeList() {
        return outboundTypeList;
    }

    public void setOutboundTypeList(List<? extends OutboundTypeBean> outboundTypeList) {
        this.outboundTypeList = outboundTypeList;
    }


}
