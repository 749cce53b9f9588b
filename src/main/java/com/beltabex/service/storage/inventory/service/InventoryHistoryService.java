package com.beltabex.service.storage.inventory.service;

import com.beltabex.service.storage.inventory.bean.BO.InventoryHistoryBO;

import java.util.List;

/**
 * Keeps daily inventory snapshots keyed by a history date, written from current stock and read
 * back with optional filters.
 */
public interface InventoryHistoryService {
    /**
     * @return true 成功 false 失败
     * 将当前库存数据替换到 前一天的库存历史表中
     */
    boolean replaceCurrent();

    /**
     * @param historyDate 要覆盖的时间，格式 yyyy-MM-dd
     * @return true 成功 false 失败
     */
    boolean replaceCurrent(String historyDate);

    /**
     * @param historyDate 必填
     * @param kwId        库房id，未指定库房id可不传或传 empty list
     * @param itemType    商品类型id  为空可不传
     * @param itemId      商品id  为空可不传
     * @return
     */
    List<InventoryHistoryBO> getInventoryList(String historyDate, List<String> kwId, String itemType, String itemId);
}
