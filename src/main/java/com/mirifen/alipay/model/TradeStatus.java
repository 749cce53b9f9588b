package com.mirifen.alipay.model;

/**
 * Outcome of a trade. UNKNOWN is for when neither success nor failure can be told.
 */
public enum TradeStatus {

    // 成功
    SUCCESS,
    // 失败
    FAILED,
    // 未知
    UNKNOWN

}
