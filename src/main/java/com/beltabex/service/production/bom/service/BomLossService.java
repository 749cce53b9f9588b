/*
 * Declares the operations on loss records for BOM items: lookup by id, by BOM and item pair, or
 * through an item's enabled BOMs; a filtered record list; and save, create and remove, where save
 * updates or inserts by BOM and item.
 */
package com.beltabex.service.production.bom.service;

import com.mirifen.basedevss.base.data.RecordSet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.plan.bean.bo.LossBO;

import java.util.List;

public interface BomLossService {

    public List<LossBO> getLossByEnable(String itemId);

    public LossBO getById(String id) throws NotFoundOrderException;

    public LossBO find(String bomId, String itemId);

    public RecordSet getItemLossList(String bomId, String itemTypeName, String itemName, String itemCode);

    public List<LossBO> getList(List<String> bomId);

    public boolean save(LossBO lossBO);

    public boolean create(LossBO lossBO);

    boolean removeById(String id) throws NotFoundOrderException;
}
