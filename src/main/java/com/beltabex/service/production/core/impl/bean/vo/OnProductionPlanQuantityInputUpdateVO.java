/*
 * Serializable holder of a plan code and a StreamProductionVO, both null until set. The setter
 * keeps the caller's reference, so later changes to that object show through getStream.
 * Serializing this object writes the stream object too.
 */
package com.beltabex.service.production.core.impl.bean.vo;

import com.beltabex.service.production.stream.bean.vo.StreamProductionVO;

import java.io.Serializable;

public class OnProductionPlanQuantityInputUpdateVO implements Serializable {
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
