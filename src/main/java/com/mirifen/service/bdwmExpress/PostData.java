/*
 * Jackson holder for a create-order request with an expected-time window; it has the same
 * properties as PostDataTemp plus expect_time_start. Each wire key binds to a field through an
 * underscore-named getter and setter, and unknown keys are ignored on read. The nested
 * order_detail is mapped through OrderDetail and Product.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百度物流创建订单请求（预约送达）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostData {

    /**
     * Numeric fields are boxed Long, so unset ones stay null. A default ObjectMapper writes them
     * as JSON null rather than omitting them.
     */
    private String out_order_id;
    private Long order_index;
    private Long city_id;
    private String city_name;
    private String user_phone;
    /**
     * Coordinates are strings, so they go out in whatever decimal text is stored, with no rounding
     * or range check here.
     */
    private String user_longitude;
    private String user_latitude;
    private String user_address;
    private String user_name;
    /**
     * This is the same key name that DaDaImpl.sendOrder reads from a shop record to pick the shop
     * number.
     */
    private String wl_shop_id;
    private String shop_phone;
    /**
     * Stored as given; no conversion between seconds and milliseconds happens here.
     */
    private Long order_time;
    /**
     * All three prices are text, so a value like "12.50" keeps its exact decimals. The class does
     * not check that they add up.
     */
    private String shop_price;
    private String user_price;
    private String user_total_price;
    private String remark;
    private Long pay_type;
    /**
     * pay_type, pay_status and need_invoice are Long codes with no allowed-value check in this
     * class.
     */
    private Long pay_status;
    private Long need_invoice;
    private String invoice_title;
    /**
     * Nested bean. Left null, it serializes as JSON null; when read, its product list comes
     * through Product's mapping.
     */
    private OrderDetail order_detail;
    private Long push_time;
    private String app_id;
    private String source_name;
    /**
     * No check ties the mode to which of expect_time and expect_time_start is set, so any
     * combination is stored as given.
     */
    private Long expect_time_mode;
    private Long expect_time;
    /**
     * Held as text and set by the caller; this class neither computes nor checks it.
     */
    private String sign;
    /**
     * The one property absent from PostDataTemp, so reading a PostDataTemp-shaped JSON into this
     * class leaves it null.
     */
    private Long expect_time_start;

    /**
     * Accessor names carry the underscores of the wire keys, e.g. getOut_order_id binds to
     * "out_order_id". Camel-casing them would rename the JSON property.
     */
    public String getOut_order_id() {
        return out_order_id;
    }

    public void setOut_order_id(String out_order_id) {
        this.out_order_id = out_order_id;
    }

    public Long getOrder_index() {
        return order_index;
    }

    public void setOrder_index(Long order_index) {
        this.order_index = order_index;
    }

    public Long getCity_id() {
        return city_id;
    }

    public void setCity_id(Long city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_longitude() {
        return user_longitude;
    }

    public void setUser_longitude(String user_longitude) {
        this.user_longitude = user_longitude;
    }

    public String getUser_latitude() {
        return user_latitude;
    }

    public void setUser_latitude(String user_latitude) {
        this.user_latitude = user_latitude;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getWl_shop_id() {
        return wl_shop_id;
    }

    public void setWl_shop_id(String wl_shop_id) {
        this.wl_shop_id = wl_shop_id;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public void setShop_phone(String shop_phone) {
        this.shop_phone = shop_phone;
    }

    public Long getOrder_time() {
        return order_time;
    }

    public void setOrder_time(Long order_time) {
        this.order_time = order_time;
    }

    public String getShop_price() {
        return shop_price;
    }

    public void setShop_price(String shop_price) {
        this.shop_price = shop_price;
    }

    public String getUser_price() {
        return user_price;
    }

    public void setUser_price(String user_price) {
        this.user_price = user_price;
    }

    public String getUser_total_price() {
        return user_total_price;
    }

    public void setUser_total_price(String user_total_price) {
        this.user_total_price = user_total_price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getPay_type() {
        return pay_type;
    }

    public void setPay_type(Long pay_type) {
        this.pay_type = pay_type;
    }

    public Long getPay_status() {
        return pay_status;
    }

    public void setPay_status(Long pay_status) {
        this.pay_status = pay_status;
    }

    public Long getNeed_invoice() {
        return need_invoice;
    }

    public void setNeed_invoice(Long need_invoice) {
        this.need_invoice = need_invoice;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public OrderDetail getOrder_detail() {
        return order_detail;
    }

    public void setOrder_detail(OrderDetail order_detail) {
        this.order_detail = order_detail;
    }

    public Long getPush_time() {
        return push_time;
    }

    public void setPush_time(Long push_time) {
        this.push_time = push_time;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public Long getExpect_time_mode() {
        return expect_time_mode;
    }

    public void setExpect_time_mode(Long expect_time_mode) {
        this.expect_time_mode = expect_time_mode;
    }

    public Long getExpect_time() {
        return expect_time;
    }

    public void setExpect_time(Long expect_time) {
        this.expect_time = expect_time;
    }

    public Long getExpect_time_start() {
        return expect_time_start;
    }

    public void setExpect_time_start(Long expect_time_start) {
        this.expect_time_start = expect_time_start;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
