/*
 * Extends WxDataCubeStreamMsgInfo with a single ref_hour value, kept as a string.
 */
package com.mirifen.weixinapi.report.datacube.model;

public class WxDataCubeStreamMsgHourInfo extends WxDataCubeStreamMsgInfo {
    private String ref_hour;
    public String getRef_hour() {
        return ref_hour;
    }

    public void setRef_hour(String ref_hour) {
        this.ref_hour = ref_hour;
    }
}
