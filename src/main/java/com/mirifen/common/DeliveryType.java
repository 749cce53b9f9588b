/*
 * Delivery party enum whose stored code comes from getIndex, not from the ordinal.
 */
package com.mirifen.common;

/**
 * 配送方：OUTER 第三方
 */
public enum DeliveryType {
	OUTER(1);

	private final int index;

	DeliveryType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
