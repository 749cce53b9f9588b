/*
 * Maps the integer codes from Constant to their Chinese labels through static lookup tables filled
 * once when the class loads.
 */
package com.beltabex.service.storage.outbound.core.constant;

import java.util.HashMap;
import java.util.Map;

public class ConstantLib {
	private static final Map<Integer, String> OUTBOUND_STATUS = new HashMap<>();
	/**
	 * Taken from the global ConstantLib of the same simple name, hence the fully qualified
	 * reference; this class adds no entries to it.
	 */
	private static final Map<Integer, String> SOURCE_CODE_TYPE_NAME = com.beltabex.global.base.constant.ConstantLib.getStockSourceMap();
	private static final Map<Integer, String> OUTBOUND_TYPE_NAME = new HashMap<>();

	static {
		OUTBOUND_STATUS.put(Constant.OUTBOUND_NEW, "未审核");
		OUTBOUND_STATUS.put(Constant.OUTBOUND_OVER, "已审核");

		OUTBOUND_TYPE_NAME.put(Constant.OUTBOUND_TYPE_MATERIAL, "材料出库单");
		OUTBOUND_TYPE_NAME.put(Constant.OUTBOUND_TYPE_SOLD, "销售出库单");
		OUTBOUND_TYPE_NAME.put(Constant.OUTBOUND_TYPE_DISPATCH, "调拨出库单");
		OUTBOUND_TYPE_NAME.put(Constant.OUTBOUND_TYPE_OTHER, "其他出库单");
		OUTBOUND_TYPE_NAME.put(Constant.OUTBOUND_TYPE_DISABLE, "报废出库单");
	}

	/**
	 * The int is boxed for HashMap.get; a code with no entry (anything other than 1 or 2) returns
	 * null, not an empty string.
	 */
	public static String getOutboundStatusName(int status) {
		return OUTBOUND_STATUS.get(status);
	}

	public static String getSourceCodeTypeName(int sourceCodeType) {
		return SOURCE_CODE_TYPE_NAME.get(sourceCodeType);
	}

	/**
	 * Codes 1 to 5 have labels; any other value returns null.
	 */
	public static String getOutboundTypeName(int outboundType) {
		return OUTBOUND_TYPE_NAME.get(outboundType);
	}
}
