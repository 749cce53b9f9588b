/*
 * Plain holder of the request fields, with a setter for each field except product_code.
 */
package com.mirifen.alipay.wap;

/**
 * biz_content of alipay.trade.wap.pay. product_code is always QUICK_WAP_WAY, the code of WAP
 * payment.
 */
public class WapPayRequestEntity {
	private String out_trade_no;
	private String subject;
	private float total_amount;
	private String passback_params;
	/**
	 * There is no setter, so every instance keeps this initial value.
	 */
	private String product_code = "QUICK_WAP_WAY";

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public float getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(float total_amount) {
		this.total_amount = total_amount;
	}

	public String getPassback_params() {
		return passback_params;
	}

	public void setPassback_params(String passback_params) {
		this.passback_params = passback_params;
	}

	public String getProduct_code() {
		return product_code;
	}
}
