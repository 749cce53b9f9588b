/*
 * Serializable pair of a plan code and a StreamProductionVO, with both null until set. The setters
 * store the given references unchanged. Java serialization also writes the stream object and fails
 * if that object's class is not Serializable.
 */
package com.beltabex.service.production.core.impl.bean.vo;

import com.beltabex.service.production.stream.bean.vo.StreamProductionVO;

import java.io.Serializable;

public class OnProductionPlanQuantityInputCreateVO implements Serializable {
    private String planCode;
    private StreamProductionVO stream;

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public StreamProductionVO getStream() {
        return stream;
    }

    public void setStream(StreamProductionVO stream) {
        this.stream = stream;
    }
}
