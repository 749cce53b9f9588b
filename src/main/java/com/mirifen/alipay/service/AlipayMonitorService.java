/*
 * A single call that sends a heartbeat, built by the given builder, to Alipay and returns Alipay's
 * synchronous response.
 */
package com.mirifen.alipay.service;

import com.alipay.api.response.MonitorHeartbeatSynResponse;
import com.mirifen.alipay.model.builder.AlipayHeartbeatSynRequestBuilder;

public interface AlipayMonitorService {

    /**
     *  定时调用此接口传递machineid信息，上报硬件设备信息及其状态等。
     *
     */
    MonitorHeartbeatSynResponse heartbeatSyn(AlipayHeartbeatSynRequestBuilder builder);

}
