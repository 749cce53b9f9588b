package com.mirifen.repertory.productInventory;

import java.math.BigDecimal;

/**
 * Outbound quantities (sold, dispatched, damaged or lost) per warehouse, product, pick date and
 * sku.
 */
public interface OutboundSource {

    /**
     * 获取已出库
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    BigDecimal sold(String kwId, String productId, String pickDate, String sku);

    /**
     * 获取发货
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    BigDecimal dispatch(String kwId, String productId, String pickDate, String sku);

    /**
     * 说明：残损/丢失
     *
     * @param kwId      仓库
     * @param productId 产品
     * @param pickDate  进货日期
     * @return 返回数量
     */
    BigDecimal disable(String kwId, String productId, String pickDate, String sku);

}
