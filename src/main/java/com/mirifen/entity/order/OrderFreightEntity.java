/*
 * Holds one freight calculation item: a delivery id, city id and quantity, plus the freight
 * amount, all defaulting to 0, with plain accessors.
 */
package com.mirifen.entity.order;

import java.io.Serializable;

/**
 * 运费计算项
 */
public class OrderFreightEntity implements Serializable {

	private int deliverId;
	private int cityId;
	private int quantity;
	/**
	 * Not derived from the other fields here; it stays 0 until setAmount is called.
	 */
	private float amount;//运费

	public int getDeliverId() {
		return deliverId;
	}

	public void setDeliverId(int deliverId) {
		this.deliverId = deliverId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

}
