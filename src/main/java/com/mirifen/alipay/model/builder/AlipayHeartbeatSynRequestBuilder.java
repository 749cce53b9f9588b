package com.mirifen.alipay.model.builder;

/**
 * What AlipayMonitorService.heartbeatSyn reports: the machine and its status.
 */
public class AlipayHeartbeatSynRequestBuilder {
}
