/*
 * Declares historical inventory totals for one item on a given date, summed over disabled rack
 * positions or over the warehouses found from the given ids.
 */
package com.beltabex.service.storage.core.data;

import java.math.BigDecimal;
import java.util.List;

public interface HistoryDataSource {
    /*
        禁用库位库存
     */
    BigDecimal sumInventoryRackDisable(String historyDate,String itemId,List<String> orgHouseId);
    /*
        按组织仓汇总库存
     */
    BigDecimal sumInventoryOrgHouse(String historyDate,String itemId,List<String> orgHouseId);
}
