/*
 * Jackson holder for an order lookup request whose ids travel as one string next to the signing
 * fields; unknown keys are ignored on read.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百度物流查询订单请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryOrder {

    /**
     * One string, not a list; the class does no splitting or joining.
     */
    private String orderids;
    private String app_id;
    /**
     * Boxed, so an unset value stays null and is written as JSON null by a default ObjectMapper.
     */
    private Long push_time;
    private String sign;

    public String getOrderids() {
        return orderids;
    }

    public void setOrderids(String orderids) {
        this.orderids = orderids;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public Long getPush_time() {
        return push_time;
    }

    public void setPush_time(Long push_time) {
        this.push_time = push_time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
