/*
 * Request holder that bundles partner and order identifiers, times, prices, payment and shipping
 * details, a Custom_Info, an Order_Items object, a rec_code and a sign. Every value except the two
 * nested objects is a String, so no parsing or formatting happens here, and each field carries
 * whatever text the caller supplies. Callers either use the no-argument constructor with the
 * setters or pass all twenty-two values to the full constructor. Nothing here computes or checks
 * any field, or relates one field to another.
 */
package com.mirifen.entity.meishisong;

import java.io.Serializable;

public class OrderAddInterfaceEntity implements Serializable {

    private String partner_id;
    private String partner_order_id;
    private String invoice;
    private String push_time;
    private String notify_url;
    /**
     * Prices and fees are kept as text, so total_price and shipping_fee are never summed or
     * compared here; a caller that needs amounts must parse them itself.
     */
    private String total_price;
    /**
     * push_time, add_time, request_time and expectmeal_time are plain strings with no enforced
     * format, and nothing here orders or validates them.
     */
    private String add_time;
    private String request_time;
    /**
     * if_store_pay and if_pay are held as strings, so any text is accepted; this class enforces no
     * allowed set of values.
     */
    private String if_store_pay;
    private String remark;
    /**
     * city is a bare string here, whereas ActiveInfo holds a city object along with a separate id
     * and name.
     */
    private String city;
    private String if_pay;
    private String payment_name;
    private String shipping_fee;
    private String shipping_name;
    private String expectmeal_time;
    private String order_placed;
    private String order_plat;
    /**
     * Both nested objects are stored by reference through the constructor and setters, so later
     * changes the caller makes to them are visible here.
     */
    private Custom_Info custom_info;
    private Order_Items order_items;
    private String rec_code;
    /**
     * sign is stored exactly as given. Nothing here computes it, and changing another field
     * afterwards leaves it as it was.
     */
    private String sign;



    /**
     * Leaves every field null, to be filled through the setters.
     */
    public OrderAddInterfaceEntity() {
    }

    /**
     * Assigns the twenty-two arguments to the fields of the same names. Twenty of them are
     * Strings, so swapping two string arguments still compiles and silently stores the values in
     * the wrong fields.
     */
    public OrderAddInterfaceEntity(String partner_id, String partner_order_id, String invoice, String push_time, String notify_url, String total_price, String add_time, String request_time, String if_store_pay, String remark, String city, String if_pay, String payment_name, String shipping_fee, String shipping_name, String expectmeal_time, String order_placed, String order_plat, Custom_Info custom_info, Order_Items order_items, String rec_code, String sign) {
        this.partner_id = partner_id;
        this.partner_order_id = partner_order_id;
        this.invoice = invoice;
        this.push_time = push_time;
        this.notify_url = notify_url;
        this.total_price = total_price;
        this.add_time = add_time;
        this.request_time = request_time;
        this.if_store_pay = if_store_pay;
        this.remark = remark;
        this.city = city;
        this.if_pay = if_pay;
        this.payment_name = payment_name;
        this.shipping_fee = shipping_fee;
        this.shipping_name = shipping_name;
        this.expectmeal_time = expectmeal_time;
        this.order_placed = order_placed;
        this.order_plat = order_plat;
        this.custom_info = custom_info;
        this.order_items = order_items;
        this.rec_code = rec_code;
        this.sign = sign;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public String getPartner_order_id() {
        return partner_order_id;
    }

    public void setPartner_order_id(String partner_order_id) {
        this.partner_order_id = partner_order_id;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getPush_time() {
        return push_time;
    }

    public void setPush_time(String push_time) {
        this.push_time = push_time;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getRequest_time() {
        return request_time;
    }

    public void setRequest_time(String request_time) {
        this.request_time = request_time;
    }

    public String getIf_store_pay() {
        return if_store_pay;
    }

    public void setIf_store_pay(String if_store_pay) {
        this.if_store_pay = if_store_pay;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIf_pay() {
        return if_pay;
    }

    public void setIf_pay(String if_pay) {
        this.if_pay = if_pay;
    }

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public void setShipping_name(String shipping_name) {
        this.shipping_name = shipping_name;
    }

    public String getExpectmeal_time() {
        return expectmeal_time;
    }

    public void setExpectmeal_time(String expectmeal_time) {
        this.expectmeal_time = expectmeal_time;
    }

    public String getOrder_placed() {
        return order_placed;
    }

    public void setOrder_placed(String order_placed) {
        this.order_placed = order_placed;
    }

    public String getOrder_plat() {
        return order_plat;
    }

    public void setOrder_plat(String order_plat) {
        this.order_plat = order_plat;
    }

    public Custom_Info getCustom_info() {
        return custom_info;
    }

    public void setCustom_info(Custom_Info custom_info) {
        this.custom_info = custom_info;
    }

    public Order_Items getOrder_items() {
        return order_items;
    }

    public void setOrder_items(Order_Items order_items) {
        this.order_items = order_items;
    }

    public String getRec_code() {
        return rec_code;
    }

    public void setRec_code(String rec_code) {
        this.rec_code = rec_code;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


}
