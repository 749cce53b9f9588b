package com.mirifen.repertory.productInventory;

import java.math.BigDecimal;
import java.util.List;

/**
 * Capacity and balance figures per warehouse, product, pick date and sku, as BigDecimal to keep
 * exact quantities.
 */
public interface InventorySource {

    /**
     * 获取产能数量
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    BigDecimal chanliang(String kwId, String productId, String pickDate, String sku);

    /**
     * 获取结余
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @param skuJson
     * @return
     */
    BigDecimal jieyu(String kwId, String productId, String pickDate, String sku, List skuJson);

}
