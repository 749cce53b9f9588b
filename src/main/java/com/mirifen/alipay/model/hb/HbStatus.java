package com.mirifen.alipay.model.hb;

/**
 * Box status codes reported with a heartbeat. The comment on each constant gives its meaning.
 */
public enum HbStatus {

    // 盒子存活心跳
    S,
    // 盒子启动/重启
    I,
    // 盒子货道底层故障
    F,
    // 一键自检
    P,
    // X：出货开始
    X,
    // Y：开关门
    Y,
    // Z：锁主板
    Z,
    // 启动电梯，仅适用于电梯盒子
    C

}
