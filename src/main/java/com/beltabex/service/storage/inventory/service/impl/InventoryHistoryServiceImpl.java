/*
 * Takes a snapshot of current inventory into a dated history table, and reads those snapshots back
 * with display names filled in. The no-argument replaceCurrent picks the day before the current
 * date and hands it to the dated overload. That overload copies each row from
 * InventoryService.getInventoryList into a history bean and swaps the rows in under one
 * transaction. getInventoryList turns an item type into item ids through the item RPC service,
 * then queries the history DAO. It enriches each row through toBO, using the warehouse service and
 * the RPC cache.
 */
package com.beltabex.service.storage.inventory.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.unit.bean.bo.UnitBO;
import com.beltabex.service.storage.inventory.bean.BO.InventoryBO;
import com.beltabex.service.storage.inventory.bean.BO.InventoryHistoryBO;
import com.beltabex.service.storage.inventory.bean.InventoryHistoryBean;
import com.beltabex.service.storage.inventory.dao.InventoryHistoryDao;
import com.beltabex.service.storage.inventory.service.InventoryHistoryService;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.rpc.RpcServiceCache;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class InventoryHistoryServiceImpl implements InventoryHistoryService {

    @Resource
    RpcManage rpcManage;
    @Resource
    InventoryService inventoryService;
    @Resource
    InventoryHistoryDao historyDao;
    @Resource
    WarehouseService warehouseService;
    @Resource
    RpcServiceCache rpcServiceCache;

    @Override
    public boolean replaceCurrent() {
        // Moves the current date back by one day and formats it as yyyy-MM-dd, the format the
        // dated overload takes for historyDate.
        String historyDate = DateUtils.getAddDateByDay(DateUtils.date(), -1, "yyyy-MM-dd");

        return replaceCurrent(historyDate);
    }

    @Override
    public boolean replaceCurrent(String historyDate) {

        // An empty warehouse list and empty type and item strings are the interface's "not
        // specified" values, so every current inventory row is read.
        List<InventoryBO> list = inventoryService.getInventoryList(new ArrayList<>(), "", "");
        List<InventoryHistoryBean> historyList = new ArrayList<>();
        for (InventoryBO bo : list) {
            InventoryHistoryBean history = new InventoryHistoryBean();
            // Each history row gets a newly generated id, so rows written for the same date on
            // different runs do not reuse ids.
            history.setHistoryId(RandomUtils.generateStrId());
            history.setHistoryDate(historyDate);
            history.setProductionDate(bo.getProductionDate());
            history.setUnitId(bo.getUnitId());
            history.setInventory(bo.getInventory());
            history.setRackId(bo.getRackId());
            history.setProId(bo.getProId());
            history.setKwId(bo.getKwId());
            history.setPlanId(bo.getPlanId());

            historyList.add(history);
        }

        // Removing the date's existing rows and inserting the new ones share one transaction, with
        // the removal queued first. A rerun for the same date therefore replaces that day's
        // snapshot rather than adding a second copy. The result is the commit's success flag.
        Transaction tr = SqlEx.transaction();
        tr.putTr(historyDao.removeByHistoryDate(historyDate));
        tr.putTr(historyDao.create(historyList));
        return tr.commit().success();
    }

    @Override
    public List<InventoryHistoryBO> getInventoryList(String historyDate, List<String> kwId, String itemType, String itemId) {

        List<InventoryHistoryBO> boList = new ArrayList<>();
        // The item type is first turned into a list of item ids, and the DAO filters on that list
        // together with itemId, not on the type itself.
        List itemIdList = rpcManage.getItemRpcService().getItemIdByType(itemType);
        List<InventoryHistoryBean> list = historyDao.getInventoryList(historyDate, kwId, itemIdList, itemId);
        for (InventoryHistoryBean bean : list) {
            InventoryHistoryBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;

    }

    public InventoryHistoryBO toBO(InventoryHistoryBean bean) {
        InventoryHistoryBO bo = new InventoryHistoryBO(bean);

        // 60 is passed as cacheMin to both warehouse-service lookups below.
        int cacheMin = 60;
        String showkwId, rackId, itemId;
        Integer unitId;

        showkwId = bo.getKwId();
        rackId = bo.getRackId();
        itemId = bo.getProId();
        unitId = bo.getUnitId();
        WarehouseBO warehouseBO = null;
        // Only the warehouse lookup has a fallback. On NotFoundOrderException the stack trace is
        // printed and kwName becomes the literal 丢失, so the row is still returned.
        try {
            warehouseBO = warehouseService.getWarehouseById(cacheMin, showkwId);
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
        RackBO rack = warehouseService.getRackById(cacheMin, rackId);
        ItemBO item = rpcServiceCache.getItemById(itemId);
        UnitBO unit = rpcServiceCache.getUnitById(unitId);
        bo.setProName(item.getName());
        bo.setKwName(warehouseBO == null ? "丢失" : warehouseBO.getKwName());
        bo.setRackName(rack.getRackName());
        bo.setUnitName(unit.getUnitName());

        bo.setProTypeName(item.getItemTypeName());

        return bo;
    }

}
