/*
 * Holds one order record as plain values: ids, times, money amounts, payment and shipping labels,
 * numeric codes, a signature, and two nested objects for customer details and for the goods with
 * their store. Nothing is parsed or validated, and every scalar stays a String exactly as
 * supplied, so callers convert amounts, times and codes themselves. An object is filled either
 * through the all-fields constructor or through the no-argument constructor and then setters. It
 * is read back through getters whose names keep the same underscores as the fields.
 */
package com.mirifen.entity.meishisong;

import java.io.Serializable;

public class OrderUpdateInterfaceEntity implements Serializable {
	/**
	 * Field names are snake_case and the accessors mirror them (getPartner_id, setPartner_id), so
	 * JavaBeans introspection reports properties named like the fields, for example partner_id.
	 */
	private String partner_id;//合作商户ID
	private String partner_order_id;//第三方订单Id
	private String invoice;	//微信支付单号
	private String push_time;	//推送时间
	private String notify_url;	//配送状态推送地址
	/**
	 * Amounts such as this one and shipping_fee are text, so summing them means parsing first; a
	 * value such as "12.50" is kept here exactly as that string.
	 */
	private String total_price;	//订单总金额
	private String add_time;	//下单时间
	private String request_time;	//美食送订单推送时间
	private String remark;	//订单备注
	private String city;	//城市
	/**
	 * Flag and count codes here are strings, so compare them with equals against "0" or "1" rather
	 * than numerically; a null is stored as it is.
	 */
	private String if_pay;	//是否支付，0：未支付，1：已支付
	private String payment_name;	//支付方式,如：“ 在线支付”、 “ 货到付款”
	private String shipping_fee;	//美食送配送费
	private String shipping_name;	//配送方式
	private String expectmeal_time;	//预计送达时间
	private String order_placed;	//剩余订单数、1-首单、0-非首单、-1-获取失败
	private String order_plat;	//订单平台，1：美团、2：饿了么、5：百度直达、6：百度托管
	/**
	 * Both nested objects start as null and are stored by reference, and the getters return that
	 * same instance, so changes made through them show up in this object.
	 */
	private Custom_Info custom_info;	
	private Order_Items order_items;	
	/**
	 * Stored verbatim like the other strings; nothing in this class computes or verifies it.
	 */
	private String sign;
	
	
	/**
	 * Leaves every field null, for code that creates the object first and then fills it through
	 * setters.
	 */
	public OrderUpdateInterfaceEntity() {
		super();
	}


	
	/**
	 * Assigns the twenty arguments in field order with no checks. Eighteen of them are Strings, so
	 * swapping two neighbours, for example push_time and notify_url, still compiles and silently
	 * stores each value in the other's field.
	 */
	public OrderUpdateInterfaceEntity(String partner_id,
			String partner_order_id, String invoice, String push_time,
			String notify_url, String total_price, String add_time,
			String request_time, String remark, String city, String if_pay,
			String payment_name, String shipping_fee, String shipping_name,
			String expectmeal_time, String order_placed, String order_plat,
			Custom_Info custom_info, Order_Items order_items, String sign) {
		super();
		this.partner_id = partner_id;
		this.partner_order_id = partner_order_id;
		this.invoice = invoice;
		this.push_time = push_time;
		this.notify_url = notify_url;
		this.total_price = total_price;
		this.add_time = add_time;
		this.request_time = request_time;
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



	public String getSign() {
		return sign;
	}



	public void setSign(String sign) {
		this.sign = sign;
	}


	
}
