/*
 * Maps its single processing state, SUCCESS, to the integer code 1 through getIndex.
 */
package com.mirifen.common;

/**
 * 处理状态
 */
public enum Status {
	SUCCESS(1);

	private final int index;

	Status(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
