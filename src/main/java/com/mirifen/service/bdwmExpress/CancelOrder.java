/*
 * Holds the fields of a cancel-order request as a plain bean, with a getter and setter for each
 * field. Jackson binds it from JSON and skips unknown properties because of the class annotation.
 * The accessors keep the snake_case names, so JSON keys such as order_id, reason_id and push_time
 * map straight onto the fields with no extra naming rules.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百度物流取消订单请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelOrder {

    private Long order_id;
    private Integer reason_id;
    private String reason_detail;
    private String app_id;
    private Long push_time;
    private String sign;

    public Long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Long order_id) {
        this.order_id = order_id;
    }

    public Integer getReason_id() {
        return reason_id;
    }

    public void setReason_id(Integer reason_id) {
        this.reason_id = reason_id;
    }

    public String getReason_detail() {
        return reason_detail;
    }

    public void setReason_detail(String reason_detail) {
        this.reason_detail = reason_detail;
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
