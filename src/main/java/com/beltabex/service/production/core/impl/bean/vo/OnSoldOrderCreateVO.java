/*
 * Serializable pair of an order number and a StreamSoldVO, with both null until set. The setters
 * keep the given references as they are. Java serialization also writes the stream object, which
 * must itself be Serializable.
 */
package com.beltabex.service.production.core.impl.bean.vo;

import com.beltabex.service.production.stream.bean.vo.StreamSoldVO;

import java.io.Serializable;

public class OnSoldOrderCreateVO implements Serializable {
    private String orderNo;
    private StreamSoldVO stream;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public StreamSoldVO getStream() {
        return stream;
    }

    public void setStream(StreamSoldVO stream) {
        this.stream = stream;
    }
}
