package com.mirifen.alipay.model.hb;

/**
 * Kinds of hardware fault a box can report, one constant per device.
 */
public enum ExceptionInfo {

    // 打印机故障
    HE_PRINTER,
    // 扫码枪故障
    HE_SCANER,
    // 其他故障
    HE_OTHER

}
