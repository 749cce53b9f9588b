/*
 * Jackson data holder for a delivery-status push. Each wire key maps to one private field through
 * its getter and setter, and keys the class does not declare are ignored instead of failing the
 * read.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百度物流推送的配送状态
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotifyBean {

    /**
     * Numeric and time fields use boxed Long and Integer, so a key missing from the JSON leaves
     * null rather than 0. Callers must null-check these before unboxing.
     */
    private Long order_id;
    private String out_order_id;
    private Long confirm_time;
    private String delivery_name;
    private String delivery_phone;
    private Long pickup_time;
    private Long finish_time;
    private Long push_time;
    private Integer status;
    private String app_id;
    /**
     * Held as plain text; the class neither computes nor checks it.
     */
    private String sign;

    /**
     * Jackson derives the property name from the accessor, so getOrder_id and setOrder_id bind to
     * "order_id". Renaming an accessor to camel case would change the JSON key this field reads
     * and writes.
     */
    public Long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Long order_id) {
        this.order_id = order_id;
    }

    public String getOut_order_id() {
        return out_order_id;
    }

    public void setOut_order_id(String out_order_id) {
        this.out_order_id = out_order_id;
    }

    public Long getConfirm_time() {
        return confirm_time;
    }

    public void setConfirm_time(Long confirm_time) {
        this.confirm_time = confirm_time;
    }

    public String getDelivery_name() {
        return delivery_name;
    }

    public void setDelivery_name(String delivery_name) {
        this.delivery_name = delivery_name;
    }

    public String getDelivery_phone() {
        return delivery_phone;
    }

    public void setDelivery_phone(String delivery_phone) {
        this.delivery_phone = delivery_phone;
    }

    public Long getPickup_time() {
        return pickup_time;
    }

    public void setPickup_time(Long pickup_time) {
        this.pickup_time = pickup_time;
    }

    public Long getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(Long finish_time) {
        this.finish_time = finish_time;
    }

    public Long getPush_time() {
        return push_time;
    }

    public void setPush_time(Long push_time) {
        this.push_time = push_time;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
