/*
 * Contract for stock apply records: reads by apply id or source code, a status change through
 * applyIng, saving one item under the apply found for a source code, and setting the box quantity
 * by apply id or by source code.
 */
package com.beltabex.service.storage.apply.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.web.bean.StockApplyItemVO;

import java.util.List;

/**
 * 出入库申请单管理
 */
public interface ApplyService {

    boolean applyIng(String applyId) throws NotFoundOrderException;

    StockApplyBO getById(String applyId) throws NotFoundOrderException;

    List<StockApplyBO> getBySourceCode(String sourceCode);

    boolean saveItemBySold(String order, StockApplyItemVO applyItemVO) throws NotFoundOrderException;

    boolean updateBoxQuantityBySold(String soldId, String boxQuantity);

    boolean updateBoxQuantity(String applyId, String boxQuantity);
}
