/*
 * Turns the codes in Constant into display names through static maps that are filled once when the
 * class loads. Source-type names come from a shared global map instead of one built here.
 */
package com.beltabex.service.storage.inbound.core.constant;

import java.util.HashMap;
import java.util.Map;

public class ConstantLib {
    private static final Map<Integer, String> INBOUND_STATUS = new HashMap<>();
    private static final Map<Integer, String> SOURCE_CODE_TYPE_NAME = com.beltabex.global.base.constant.ConstantLib.getStockSourceMap();
    private static final Map<Integer, String> INBOUND_TYPE_NAME = new HashMap<>();
    static {
        INBOUND_STATUS.put(Constant.INBOUND_NEW, "未审核");
        INBOUND_STATUS.put(Constant.INBOUND_OVER, "已审核");
        INBOUND_TYPE_NAME.put(Constant.INBOUND_TYPE_PURCHASE, "采购入库");
        INBOUND_TYPE_NAME.put(Constant.INBOUND_TYPE_INIT, "期初库存单");
        INBOUND_TYPE_NAME.put(Constant.INBOUND_TYPE_DISPATCH, "调拨入库单");
        INBOUND_TYPE_NAME.put(Constant.INBOUND_TYPE_PRODUCT, "生产入库单");
        INBOUND_TYPE_NAME.put(Constant.INBOUND_TYPE_OTHER, "其他入库");
    }
    /**
     * Boxes the int for the lookup. A code with no entry, such as 3, gives null.
     */
    public static String getInboundStatusName(int status) {
        return INBOUND_STATUS.get(status);
    }
    public static String getSourceCodeTypeName(int sourceCodeType) {
        return SOURCE_CODE_TYPE_NAME.get(sourceCodeType);
    }
    public static String getInboundTypeName(int inboundType) {
        return INBOUND_TYPE_NAME.get(inboundType);
    }
    /**
     * Returns the live map, not a copy, so a caller's changes alter every later getInboundTypeName
     * result.
     */
    public static Map<Integer, String> getInboundTypeMap() {
        return INBOUND_TYPE_NAME;
    }
}
