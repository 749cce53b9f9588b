/*
 * Computes current movement totals by resolving the caller's organisation/warehouse ids to
 * warehouse ids through WarehouseService. It then passes those ids, with fixed type codes, to the
 * outbound or inbound DAO sum query. The three date-filtered methods return zero without querying
 * when no warehouse is found. The source-based total skips warehouse resolution entirely.
 */
package com.beltabex.service.storage.core.data.impl;

import com.beltabex.global.base.common.ListUtil;
import com.beltabex.service.storage.core.data.CurrentDataSource;
import com.beltabex.service.storage.inbound.dao.InboundDao;
import com.beltabex.service.storage.outbound.dao.OutboundDao;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class CurrentDataSourceImpl implements CurrentDataSource {

    @Resource
    OutboundDao outboundDao;
    @Resource
    WarehouseService warehouseService;
    @Resource
    InboundDao inboundDao;

    @Override
    public BigDecimal sumOutboundDispatchDis(String outBoundDate, String itemId, List<String> outOrgHouseId) {
        //获取仓库 用于后面比对
        List<String> houseIdList = getHouseIdList(outOrgHouseId);
        if (houseIdList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        // The DAO takes positional arguments: order type, business type, source code, date, item,
        // then warehouses. Here the source code is left empty.
        BigDecimal quantity = outboundDao.sum(
                //出库单类型
                "3",
                //业务类型
                "1",
                //来源单
                "",
                //出库时间
                outBoundDate,
                //物品Id
                itemId,
                //出库仓库
                houseIdList
        );
        return quantity;
    }

    @Override
    public BigDecimal sumOutboundDisable(String outBoundDate, String itemId, List<String> outOrgHouseId) {
        List<String> houseIdList = getHouseIdList(outOrgHouseId);
        if (houseIdList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        // Same query shape, with order type "5" and both the business type and the source code
        // left empty.
        BigDecimal quantity = outboundDao.sum(
                "5",
                "",
                "",
                outBoundDate,
                itemId,
                houseIdList
        );
        return quantity;
    }

    /**
     * The houseId values are pulled out by the property name string "houseId", so that string must
     * match the WarehouseBO property. An empty warehouse list yields an empty id list, which
     * callers treat as zero stock.
     */
    private List<String> getHouseIdList(List<String> outOrgHouseId) {
        List<WarehouseBO> houseList = warehouseService.getHouseListByOrg(outOrgHouseId);
        List<String> houseId = ListUtil.getAttrList(houseList, "houseId");
        return houseId;
    }

    @Override
    public BigDecimal sumInboundProductionOver(String inboundDate, String itemId, List<String> inOrgHouseId) {
        List<String> houseIdList = getHouseIdList(inOrgHouseId);
        if (houseIdList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        // The inbound sum takes only a type code ("2"), the date, the item and the resolved
        // warehouses.
        BigDecimal quantity = inboundDao.sum(
                "2"
                , inboundDate
                , itemId
                , houseIdList
        );
        return quantity;
    }

    @Override
    public BigDecimal sumOutboundItemBySource(String sourceCode, String itemId) {
        // Only the source code and item are set. The type codes and date are empty strings and the
        // warehouse list is a new empty list, so no zero short-circuit applies here.
        return outboundDao.sum("","",sourceCode,"",itemId,new ArrayList<String>());
    }

}
