/*
 * Reads historical inventory totals for one item on one date from InventoryHistoryDao. First it
 * turns the caller's ids into disabled-rack ids or warehouse ids through WarehouseService. The DAO
 * sum takes a rack list and a house list; each method fills one and passes a fresh empty list for
 * the other. An empty resolved list goes to the DAO as is, without a zero shortcut.
 */
package com.beltabex.service.storage.core.data.impl;

import com.beltabex.global.base.common.ListUtil;
import com.beltabex.service.storage.core.data.HistoryDataSource;
import com.beltabex.service.storage.inventory.dao.InventoryHistoryDao;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class HistoryDataSourceImpl implements HistoryDataSource {
    @Resource
    WarehouseService warehouseService;
    @Resource
    InventoryHistoryDao inventoryHistoryDao;

    @Override
    public BigDecimal sumInventoryRackDisable(String historyDate, String itemId, List<String> orgHouseId) {
        List<RackBO> rackList = warehouseService.getRackDisableList(orgHouseId);
        List<String> rackIdList = ListUtil.getAttrList(rackList, "rackId");
        // Rack ids go in the third argument, with an empty house list in the fourth.
        BigDecimal quantity = inventoryHistoryDao.sum(historyDate, itemId, rackIdList, new ArrayList<>());
        return quantity;
    }

    @Override
    public BigDecimal sumInventoryOrgHouse(String historyDate, String itemId, List<String> orgHouseId) {
        List<WarehouseBO> houseList = warehouseService.getHouseListByOrg(orgHouseId);
        List<String> houseIdList = ListUtil.getAttrList(houseList, "houseId");
        // Warehouse ids go in the fourth argument, with an empty rack list in the third.
        BigDecimal quantity = inventoryHistoryDao.sum(historyDate, itemId, new ArrayList<>(), houseIdList);
        return quantity;
    }
}
