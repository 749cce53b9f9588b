/*
 * Holds the integer codes for outbound status, source document type and outbound type that are
 * stored in and compared against outbound rows.
 */
package com.beltabex.service.storage.outbound.core.constant;

public class Constant {
    /**
     * Status 2 is the only status OutboundDao.sum counts, since it filters STATUS = '2'.
     */
    public static final int OUTBOUND_NEW           = 1;                //新出库单(未审核)
    public static final int OUTBOUND_OVER          = 2;                //已完成出库单(已审核)

    public static final int SOURCE_CODE_TYPE_APPLY = 301;              //申领单
    public static final int SOURCE_CODE_TYPE_PICK  = 51;               //随意领用
    public static final int SOURCE_CODE_TYPE_MOVE  = 3;

    /**
     * Outbound type codes run from 1 to 5; they share values with the status codes, so the two
     * families must not be mixed.
     */
    public static final int OUTBOUND_TYPE_MATERIAL = 1;                //材料出库单
    public static final int OUTBOUND_TYPE_SOLD     = 2;                //销售出库单
    public static final int OUTBOUND_TYPE_DISPATCH = 3;                //调拨出库单
    public static final int OUTBOUND_TYPE_OTHER    = 4;                //其他出库单
    public static final int OUTBOUND_TYPE_DISABLE  = 5;                //报废出库单
}
