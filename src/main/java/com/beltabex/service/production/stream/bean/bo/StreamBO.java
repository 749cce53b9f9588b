/*
 * Extends StreamBean with the list of item lines that belong to the header.
 */
package com.beltabex.service.production.stream.bean.bo;

import com.beltabex.service.production.stream.bean.StreamBean;
import com.beltabex.service.production.stream.bean.StreamItemBean;

import java.util.List;

/**
 * 流水单据
 */
public class StreamBO extends StreamBean {

    private List<StreamItemBean> streamItemList;

    public StreamBO() {
    }

    /**
     * Only the inherited header fields are copied; streamItemList stays null in the new object.
     */
    public StreamBO(StreamBO streamBO) {
        super(streamBO);
    }

    public List<StreamItemBean> getStreamItemList() {
        return streamItemList;
    }

    public void setStreamItemList(List<StreamItemBean> streamItemList) {
        this.streamItemList = streamItemList;
    }
}
