/*
 * Maps its single display state, SHOW, to the integer code 1 through getIndex.
 */
package com.mirifen.common;

/**
 * 是否显示
 */
public enum ShowStatus {
	SHOW(1);

	private final int index;

	ShowStatus(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
