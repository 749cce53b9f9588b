/*
 * StreamVO subtype for sales documents; it adds no fields.
 */
package com.beltabex.service.production.stream.bean.vo;

/**
 * 销售出入库 单据
 */
public class StreamSoldVO extends StreamVO {

    public StreamSoldVO() {
    }

    public StreamSoldVO(StreamVO streamVO) {
        super(streamVO);
    }
}
