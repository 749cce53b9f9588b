/*
 * StreamVO subtype for production documents; it adds no fields.
 */
package com.beltabex.service.production.stream.bean.vo;

/**
 * 生产入库
 */
public class StreamProductionVO extends StreamVO {

    public StreamProductionVO() {
    }

    public StreamProductionVO(StreamVO streamVO) {
        super(streamVO);
    }
}
