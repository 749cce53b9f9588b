/*
 * Holds the fixed code-to-label tables for stock applications, in/out movement types and work
 * states, and answers lookups against them. Apply-type and source-code names are not kept here but
 * are passed to the global ConstantLib of the same simple name. Every lookup returns null for a
 * code that has no entry.
 */
package com.beltabex.service.storage.inventory.core.constant;

import java.util.HashMap;
import java.util.Map;

public class ConstantLib {

    private final static Map<Integer, String> APPLY_STATUS_IN = new HashMap();
    private final static Map<Integer, String> APPLY_STATUS_OUT = new HashMap();
    private final static Map<Integer, String> IN_OUT_TYPE = new HashMap();
    private final static Map<Integer, String> WORK_STATUS = new HashMap();

    static {
        APPLY_STATUS_IN.put(1, "等待入库");
        APPLY_STATUS_IN.put(2, "部分入库");
        APPLY_STATUS_IN.put(3, "入库完成");

        APPLY_STATUS_OUT.put(1, "等待出库");
        APPLY_STATUS_OUT.put(2, "部分出库");
        APPLY_STATUS_OUT.put(3, "出库完成");

        IN_OUT_TYPE.put(3, "领料");
        IN_OUT_TYPE.put(4, "领料还库");
        IN_OUT_TYPE.put(1, "采购");
        IN_OUT_TYPE.put(2, "采购退货");

        WORK_STATUS.put(5, "等待执行");
        WORK_STATUS.put(10, "正在进行");
        WORK_STATUS.put(15, "工作暂停");
        WORK_STATUS.put(20, "工作完成");
    }

    /**
     * The fully qualified name is needed because this class has the same simple name as the one it
     * calls.
     */
    public static String getApplyTypeName(int typeId){
        return com.beltabex.global.base.constant.ConstantLib.getApplyTypeName(typeId);
    }

    public static String getSourceCodeTypeName(int typeId){
        return com.beltabex.global.base.constant.ConstantLib.getStockSourceName(typeId);
    }

    /**
     * inOutType: 1 = stock in, 0 = stock out.
     */
    public static String getApplyStatusName(Integer status, Integer inOutType){
        if (1 == inOutType.intValue()){
            return APPLY_STATUS_IN.get(status);
        }else if (0 == inOutType.intValue()){
            return APPLY_STATUS_OUT.get(status);
        }
        return null;
    }

    /**
     * Keys go in steps of five, so getWorkStatusName(12) returns null.
     */
    public static String getWorkStatusName(int typeId){
        return WORK_STATUS.get(typeId);
    }

    public static String getInOutTypeName(int type){
        return IN_OUT_TYPE.get(type);
    }
}
