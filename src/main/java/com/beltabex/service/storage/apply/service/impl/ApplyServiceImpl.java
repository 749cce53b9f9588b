/*
 * Coordinates stock apply operations: reads go to InventoryService, and writes are built as
 * ApplyDao transactions and committed here. Lookups by source code must resolve to exactly one
 * apply. Items are merged by apply, item id and production date, so a repeated save replaces the
 * count instead of adding a row.
 */
package com.beltabex.service.storage.apply.service.impl;

import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.rpc.RpcServiceCache;
import com.beltabex.service.storage.apply.dao.ApplyDao;
import com.beltabex.service.storage.apply.service.ApplyService;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.inventory.bean.StockApplyItemBean;
import com.beltabex.service.storage.inventory.dao.InventoryDao;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.web.bean.StockApplyItemVO;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ApplyServiceImpl implements ApplyService {
    @Resource
    InventoryService inventoryService;
    @Resource
    InventoryDao inventoryDao;
    @Resource
    ApplyDao applyDao;
    @Resource
    RpcServiceCache rpcServiceCache;

    @Override
    public boolean applyIng(String applyId) throws NotFoundOrderException {
        // The returned apply is discarded; the lookup lets a NotFoundOrderException stop the call
        // before the status is changed.
        getById(applyId);
        boolean s = inventoryService.changeStockApplyStatus(applyId, 2);
        return s;
    }

    @Override
    public StockApplyBO getById(String id) throws NotFoundOrderException {
        return inventoryService.getStockApplyById(id);
    }

    @Override
    public List<StockApplyBO> getBySourceCode(String sourceCode) {
        return inventoryService.getStockApplyBySourceCode(sourceCode);
    }

    /**
     * The check for more than one match runs first, so duplicates raise the data error carrying
     * the whole list; no match raises not-found with the source code, and only a single match is
     * returned.
     */
    private StockApplyBO getUnique(String sourceCode) throws NotFoundOrderException {
        List<StockApplyBO> boList = getBySourceCode(sourceCode);
        if (boList.size() > 1) {
            throw ExceptionFactory.newDataRuntime(boList);
        }
        if (boList.size() == 0) {
            throw ExceptionFactory.newNotFoundOrder(sourceCode);
        }
        StockApplyBO apply = boList.get(0);
        return apply;
    }

    @Override
    public boolean saveItemBySold(String sourceCode, StockApplyItemVO applyItem) throws NotFoundOrderException {
        Transaction tr = SqlEx.transaction();
        StockApplyBO apply = getUnique(sourceCode);
        // Matching uses item id and production date together, so the same item with a different
        // production date gets its own row.
        StockApplyItemBean oldApplyItem = inventoryDao.getApplyItem(apply.getApplyId(), applyItem.getItemId(), applyItem.getProductionDate());
        if (oldApplyItem == null) {
            // New row: a random APPLY_ITEM_ID, price taken from the VO's average price, amount
            // copied from the VO without being recomputed, and unit, name and type details fetched
            // from the RPC item cache.
            oldApplyItem = new StockApplyItemBean();
            oldApplyItem.setApplyItemId(RandomUtils.generateStrId());
            oldApplyItem.setApplyId(apply.getApplyId());
            oldApplyItem.setApplyCount(applyItem.getApplyCount());
            oldApplyItem.setProductionDate(applyItem.getProductionDate());
            oldApplyItem.setItemId(applyItem.getItemId());
            oldApplyItem.setPrice(applyItem.getAvgPrice());
            oldApplyItem.setAmount(applyItem.getAmount());
            ItemBO item = rpcServiceCache.getItemById(applyItem.getItemId());
            oldApplyItem.setUnitId(item.getUnitId());
            oldApplyItem.setUnitName(item.getUnit());
            oldApplyItem.setItemName(item.getName());
            oldApplyItem.setItemTypeId(Integer.valueOf(item.getItemTypeId()));
            oldApplyItem.setItemTypeName(item.getItemTypeName());
            oldApplyItem.setVatExcludedUnitPrice(new BigDecimal("0"));
            tr.putTr(applyDao.createItem(Arrays.asList(oldApplyItem)));
        } else {
            // Existing row: the count is replaced, not added to, and the amount is recomputed from
            // the stored price; for example, price 2.50 and count 4 give 10.00. Both branches
            // reset the VAT-excluded unit price to 0.
            oldApplyItem.setApplyCount(applyItem.getApplyCount());
            oldApplyItem.setAmount(oldApplyItem.getApplyCount().multiply(oldApplyItem.getPrice()));
            oldApplyItem.setVatExcludedUnitPrice(new BigDecimal("0"));
            tr.putTr(applyDao.updateItem(Arrays.asList(oldApplyItem)));
        }
        // Only this commit writes anything; before it, the only data fetched are reads.
        return tr.commit().success();
    }

    @Override
    public boolean updateBoxQuantityBySold(String sourceCode, String boxQuantity) {
        try {
            StockApplyBO apply = getUnique(sourceCode);
            return updateBoxQuantity(apply.getApplyId(), boxQuantity);
        } catch (NotFoundOrderException e) {
            return true;
        }
    }

    @Override
    public boolean updateBoxQuantity(String applyId, String boxQuantity) {
        // A single statement, committed at once and outside any caller's transaction.
        Transaction tr = applyDao.updateBoxQuantity(applyId, boxQuantity);
        return tr.commit().success();
    }
}
