/*
 * Declares quantity totals for stock movements, filtered by date, item and organisation/warehouse
 * ids, plus an outbound total tied to a source document.
 */
package com.beltabex.service.storage.core.data;

import java.math.BigDecimal;
import java.util.List;

public interface CurrentDataSource {
    /*
        出库-领用/报废数量
     */
    BigDecimal sumOutboundDispatchDis(String outBoundDate,String itemId,List<String> outOrgHouseId);

    BigDecimal sumOutboundDisable( String outBoundDate,String itemId,List<String> outOrgHouseId);


    /*
        入库 - 生产入库
     */
    BigDecimal sumInboundProductionOver(String inboundDate,String itemId,List<String> inOrgHouseId);

    /**
     * Totals the outbound quantity of one item recorded against the given source document code.
     */
    BigDecimal sumOutboundItemBySource(String sourceCode, String itemId);
}
