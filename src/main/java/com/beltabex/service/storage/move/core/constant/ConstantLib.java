/*
 * Maps the move status codes from Constant to Chinese display labels, using a fixed map filled
 * once when the class loads.
 */
package com.beltabex.service.storage.move.core.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName ConstantLib
 */
public class ConstantLib {

    private static final Map<Integer,String> MOVE_STATUS;

    static {
        MOVE_STATUS = new HashMap<>();
        MOVE_STATUS.put(Constant.MOVE_STATUS_NEW,"未审核");
        MOVE_STATUS.put(Constant.MOVE_STATUS_END,"已审核");
    }

    /**
     * Any code other than 1 or 2 gives null, because HashMap.get finds no entry for it.
     */
    public static String getMoveStatusName(int value) {
        return MOVE_STATUS.get(value);
    }
}
