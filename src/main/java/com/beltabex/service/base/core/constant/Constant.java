package com.beltabex.service.base.core.constant;

/**
 * Integer status codes stored in the t_sys_wl status columns. Transport type uses 1 and 2 while
 * the other flags use 0 and 1, so 0 is not a valid transport value.
 */
public class Constant {

    /** 物料状态 已封存 */
    public static final int ITEM_SEAL_ENABLE = 1;
    /** 物料状态 未封存 */
    public static final int ITEM_SEAL_DISABLE = 0;

    /** 物料状态 可销售 */
    public static final int ITEM_SOLD_ENABLE = 1;
    /** 物料状态 不可销售 */
    public static final int ITEM_SOLD_DISABLE = 0;

    /** 物料状态 冷链 */
    public static final int ITEM_TRANSPORT_COLD = 1;
    /** 物料状态 普通运输 */
    public static final int ITEM_TRANSPORT_ORDINARY = 2;

    /** 物料状态 可采购 */
    public static final int ITEM_PURCHASE_ENABLE = 1;
    /** 物料状态 不可采购 */
    public static final int ITEM_PURCHASE_DISABLE = 0;

    /** 物料状态 启用BOM */
    public static final int ITEM_BOM_ENABLE = 1;
    /** 物料状态 停用BOM */
    public static final int ITEM_BOM_DISABLE = 0;

}
