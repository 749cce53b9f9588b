/*
 * Integer codes for inbound status, source document type and inbound type, used as lookup keys by
 * ConstantLib.
 */
package com.beltabex.service.storage.inbound.core.constant;

public class Constant {
    /** 入库单状态 **/
    public static final int INBOUND_NEW = 1;
    public static final int INBOUND_OVER = 2;

    /** 来源单据类型 **/
    public static final int SOURCE_CODE_TYPE_APPLY = 301;
    public static final int SOURCE_CODE_TYPE_MOVE = 3;

    /** 入库单类型 **/
    public static final int INBOUND_TYPE_PURCHASE = 1;
    /**
     * Codes overlap across groups: 1 is both INBOUND_NEW and INBOUND_TYPE_PURCHASE, so each code
     * must be read together with its field.
     */
    public static final int INBOUND_TYPE_PRODUCT = 2;
    public static final int INBOUND_TYPE_DISPATCH = 3;
    public static final int INBOUND_TYPE_OTHER = 4;
    public static final int INBOUND_TYPE_INIT = 5;
}
