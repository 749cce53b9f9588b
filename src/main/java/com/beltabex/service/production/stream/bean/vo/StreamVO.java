/*
 * Carries a document on input: its source time and its StreamItemVO lines.
 */
package com.beltabex.service.production.stream.bean.vo;

import java.util.List;

/**
 * 流水单据
 */
public class StreamVO {

    private List<StreamItemVO> streamItemList;
    private String sourceTime;

    public StreamVO() {
    }

    /**
     * The list reference is shared, not copied, so adding or removing lines through one object
     * shows in the other.
     */
    public StreamVO(StreamVO streamVO) {
        this.streamItemList = streamVO.streamItemList;
        this.sourceTime = streamVO.sourceTime;
    }

    public void setStreamItemList(List<StreamItemVO> streamItemList) {
        this.streamItemList = streamItemList;
    }

    public List<StreamItemVO> getStreamItemList() {
        return this.streamItemList;
    }

    public void setSourceTime(String sourceTime) {
        this.sourceTime = sourceTime;
    }

    public String getSourceTime() {
        return this.sourceTime;
    }
}
