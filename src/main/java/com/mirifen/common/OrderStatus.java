/*
 * Order status enum; each constant carries an explicit code, so persist getIndex rather than the
 * ordinal.
 */
package com.mirifen.common;

/**
 * 订单状态（值同 OrderConstants.OrderStatus）
 */
public enum OrderStatus {
	CANCELLED(0),
	DISTRIBUTION(7),
	ALL_SHIPPED(10),
	TRADE_ALL_COMPLETED(16);

	private final int index;

	OrderStatus(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
