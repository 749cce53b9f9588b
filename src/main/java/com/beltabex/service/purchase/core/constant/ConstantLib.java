/*
 * Maps integer codes to fixed Chinese display labels for invoice status, ref status and stock
 * source. The maps are filled once in a static block and only read afterwards.
 */
package com.beltabex.service.purchase.core.constant;

import java.util.HashMap;
import java.util.Map;

public class ConstantLib {
    private static final Map<Integer, String> INVOICE = new HashMap<Integer, String>();
    private static final Map<Integer, String> REF = new HashMap<Integer, String>();
    private final static Map<Integer, String> STOCK_SOURCE = new HashMap<>();

    static {
        INVOICE.put(10, "未审核");
        INVOICE.put(15, "已审核");

        REF.put(15, "部分勾稽");
        REF.put(10, "尚未勾稽");
        REF.put(20, "全部勾稽");

        STOCK_SOURCE.put(21, "采购单");
    }

    /**
     * Returns null for any code not put above, such as 12; the int is boxed to Integer for the
     * lookup.
     */
    public static String getInvoiceStatus(int status) {
        return INVOICE.get(status);
    }

    public static String getRefStatus(int refStatus) {
        return REF.get(refStatus);
    }

    /**
     * Only source 21 has a name, so every other sourceId yields null.
     */
    public static String getStockSourceName(int sourceId) {
        return STOCK_SOURCE.get(sourceId);
    }


}
