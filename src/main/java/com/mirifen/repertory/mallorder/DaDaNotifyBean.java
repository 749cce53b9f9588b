/*
 * Holds the body of a delivery-status callback. Jackson binds it through the getters and setters,
 * and the class annotation makes unknown keys be skipped instead of failing the parse.
 */
package com.mirifen.repertory.mallorder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 达达配送回调（mallorder/receiveOrderStatus）的报文：签名为 MD5(client_id + order_id + update_time)。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DaDaNotifyBean {

	/**
	 * String fields start as "", so a key missing from the JSON yields an empty string rather than
	 * null. The ints default to 0.
	 */
	private String client_id = "";
	private String order_id = "";
	private int order_status;
	private String cancel_reason = "";
	private int update_time;
	private String signature = "";

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public String getCancel_reason() {
		return cancel_reason;
	}

	public void setCancel_reason(String cancel_reason) {
		this.cancel_reason = cancel_reason;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
