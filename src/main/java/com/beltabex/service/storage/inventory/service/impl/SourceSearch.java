/*
 * Works out where a stock document came from, and reads the isBack flag of that source. Stock
 * applies are looked up through InventoryService and pick-material records through the production
 * RPC service.
 */
package com.beltabex.service.storage.inventory.service.impl;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.inventory.bean.vo.SourceVO;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcManage;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class SourceSearch {
    @Resource
    InventoryService inventoryService;

    @Resource
    RpcManage rpcManage;

    public SourceVO getSource(String sourceCode, Integer sourceId) {
        SourceVO sourceVO = new SourceVO();
        // 来源为出入库申请单时，取申请单的源头单据
        if (301 == sourceId) {
            // This resolves one level only: the apply's own source code and source type replace
            // the inputs. If the apply is not found, the original code and id are returned
            // unchanged.
            try {
                StockApplyBO applyBO = inventoryService.getStockApplyById(sourceCode);
                sourceCode = applyBO.getSourceCode();
                sourceId = applyBO.getSourceCodeType();
            } catch (NotFoundOrderException e) {
                e.printStackTrace();
            }
        }
        sourceVO.setSourceCode(sourceCode);
        sourceVO.setSourceId(sourceId);
        return sourceVO;
    }

    public Integer getIsBack(Integer sourceCodeTypeId, String sourceCode) {
        try {
            // For type 51 the flag comes from the production pick-material record, and for 301
            // from the stock apply. Any other type, or a NotFoundOrderException from either
            // lookup, gives 0.
            switch (sourceCodeTypeId) {
                case 51:
                    return searchPick(sourceCode);
                case 301:
                    return searchApply(sourceCode);
            }
        } catch (NotFoundOrderException t) {
            return 0;
        }
        return 0;
    }

    private Integer searchApply(String code) throws NotFoundOrderException {
        StockApplyBO apply = inventoryService.getStockApplyById(code);
        return apply.getIsBack();
    }

    private Integer searchPick(String code) throws NotFoundOrderException {
        PickMaterialBO pick = rpcManage.getProductionService().getPickMaterialByCode(code);
        return pick.getIsBack();
    }
}
