package com.mirifen.alipay.model.hb;

/**
 * Machine status reported with a heartbeat; written as its code (see EquipStatusAdapter).
 */
public enum EquipStatus {

	/**
	 * The code string is what gets written, not the ordinal, so the constants can be reordered
	 * without changing output.
	 */
	NORMAL("10"), // 正常
	ERROR("20"), // 故障
	CLOSED("30"); // 关闭

	private final String value;

	EquipStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
