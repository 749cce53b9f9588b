/*
 * Holds fixed lookup tables that turn integer codes into Chinese display labels for stock sources,
 * apply types, dispatch and transfer states, review states and yes/no flags. The static
 * initializer fills every table once, when the class loads. Each name getter looks up one code and
 * returns null when that code has no entry. Some getters hand out a read-only view of a whole
 * table. IS_BACK_MAP works differently: it maps a code to a 0 or 1 flag, and getIsBackName
 * resolves that flag to its label.
 */
package com.beltabex.global.base.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConstantLib {

    /**
     * Keys are sparse source-document codes (0, 3, 4, 5, 11, 13, 15, 21, 51, 101, 301), so callers
     * must pass exact values rather than indexes; an unlisted code such as 2 yields null from
     * getStockSourceName.
     */
    private static final Map<Integer, String> STOCK_SOURCE = new HashMap();

    private static final Map<Integer, String> APPLY_TYPE = new HashMap();
    private static final Map<Integer, String> TRANSFER_INBOUND = new HashMap();
    private static final Map<Integer, String> TRANSFER_OUTBOUND = new HashMap();
    private static final Map<Integer, String> TRANSFER_STATUS = new HashMap();
    private static final Map<Integer, String> DISPATCH_TYPE = new HashMap();
    private static final Map<Integer, String> DISPATCH_STATUS = new HashMap();
    private static final Map<Integer, String> REVIEW_STATUS = new HashMap();
    private static final Map<Integer, String> IS_BACK = new HashMap();
    private static final Map<Integer, String> IS_INIT = new HashMap();
    /**
     * Unlike the other tables, this one maps integer to integer, and each value is 0 or 1,
     * matching the keys of IS_BACK.
     */
    private static final Map<Integer, Integer> IS_BACK_MAP = new HashMap();

    static {

        STOCK_SOURCE.put(0, "无");
        STOCK_SOURCE.put(301, "通知单");
        STOCK_SOURCE.put(51, "领料单");
        STOCK_SOURCE.put(15, "生产计划单");
        STOCK_SOURCE.put(21, "采购单");
        STOCK_SOURCE.put(101, "报废单");
        STOCK_SOURCE.put(11, "接出单");
        STOCK_SOURCE.put(3, "移位单");
        STOCK_SOURCE.put(4, "转库单");
        STOCK_SOURCE.put(5, "调拨单");
        STOCK_SOURCE.put(13, "销售单");

        APPLY_TYPE.put(0, "无");
        APPLY_TYPE.put(1, "采购");
        APPLY_TYPE.put(2, "材料");
        APPLY_TYPE.put(3, "成品入库");
        APPLY_TYPE.put(4, "半成品入库");
        APPLY_TYPE.put(5, "报废");
        APPLY_TYPE.put(8, "移位入库");
        APPLY_TYPE.put(7, "移位出库");
        APPLY_TYPE.put(11, "转库出库");
        APPLY_TYPE.put(10, "转库入库");
        APPLY_TYPE.put(13, "调拨出库");
        APPLY_TYPE.put(12, "调拨入库");
        APPLY_TYPE.put(14, "销售出库");

        DISPATCH_TYPE.put(1, "仓库铺货");
        DISPATCH_TYPE.put(2, "业务调拨");
        DISPATCH_TYPE.put(3, "生产调拨");

        DISPATCH_STATUS.put(5, "待审核");
        DISPATCH_STATUS.put(15, "等待出库(已审核)");
        DISPATCH_STATUS.put(18, "正在出库");
        DISPATCH_STATUS.put(25, "已发货");
        DISPATCH_STATUS.put(30, "正在入库");
        DISPATCH_STATUS.put(35, "已完成");

        TRANSFER_INBOUND.put(1, "已入库");
        TRANSFER_INBOUND.put(0, "未入库");

        TRANSFER_OUTBOUND.put(1, "已出库");
        TRANSFER_OUTBOUND.put(0, "未出库");

        TRANSFER_STATUS.put(15, "等待出库");
        TRANSFER_STATUS.put(20, "等待入库");
        TRANSFER_STATUS.put(30, "已完成");

        IS_BACK.put(1, "是");
        IS_BACK.put(0, "否");

        IS_INIT.put(1, "是");
        IS_INIT.put(0, "否");

        REVIEW_STATUS.put(5, "待审核");
        REVIEW_STATUS.put(10, "已审核");

        // Only key 6 maps to 1; keys 1 to 5, 7 and 8 map to 0, and any other key is absent.
        // Example: getIsBackId(6) returns 1, and getIsBackName(1) then gives that flag's IS_BACK
        // label.
        IS_BACK_MAP.put(6, 1);
        IS_BACK_MAP.put(1, 0);
        IS_BACK_MAP.put(2, 0);
        IS_BACK_MAP.put(3, 0);
        IS_BACK_MAP.put(4, 0);
        IS_BACK_MAP.put(5, 0);
        IS_BACK_MAP.put(8, 0);
        IS_BACK_MAP.put(7, 0);
    }

    /**
     * Returns null for any status other than 5 or 10, including null, since HashMap allows a
     * lookup with a null key.
     */
    public static String getReviewStatusName(Integer status){
        return REVIEW_STATUS.get(status);
    }
    /**
     * Read-only view: put or remove on it throws UnsupportedOperationException, yet it still
     * reflects the static table.
     */
    public static Map<Integer, String> getReviewStatusMap() {
        return Collections.unmodifiableMap(REVIEW_STATUS);
    }

    public static Map<Integer, String> getDispatchTypeMap() {
        return DISPATCH_TYPE;
    }
    public static String getDispatchTypeName(Integer type) {
        return DISPATCH_TYPE.get(type);
    }

    public static String getIsBackName(int isBack) {
        return IS_BACK.get(isBack);
    }

    public static Map<Integer, Integer> getIsBackMap() {
        return Collections.unmodifiableMap(IS_BACK_MAP);
    }

    /**
     * Returns null for a code not in IS_BACK_MAP; passing that null to getIsBackName(int) would
     * throw NullPointerException on unboxing.
     */
    public static Integer getIsBackId(int applyTypeId) {
        return IS_BACK_MAP.get(applyTypeId);
    }

    public static Map<Integer, String> getApplyTypeMap() {
        return Collections.unmodifiableMap(APPLY_TYPE);
    }

    public static Map<Integer, String> getStockSourceMap() {
        return Collections.unmodifiableMap(STOCK_SOURCE);
    }

    public static String getIsInitName(int isInit) {
        return IS_INIT.get(isInit);
    }

    public static String getStockSourceName(Integer sourceId) {
        return STOCK_SOURCE.get(sourceId);
    }

    public static String getDispatchStatusName(Integer status) {
        return DISPATCH_STATUS.get(status);
    }

    public static String getApplyTypeName(Integer applyTypeId) {
        return APPLY_TYPE.get(applyTypeId);
    }

    /**
     * Only 0 and 1 have labels; any other value, or null, returns null.
     */
    public static String getTransferIsInbound(Integer isInbound) {
        return TRANSFER_INBOUND.get(isInbound);
    }

    public static String getTransferIsOutbound(Integer isOutbound) {
        return TRANSFER_OUTBOUND.get(isOutbound);
    }

    public static String getTransferStatusName(Integer status) {
        return TRANSFER_STATUS.get(status);
    }
}
