/*
 * Turns a source document (a stock apply, a scrap order or a pick-material order) into the job
 * entity sent to the web service. Each public read method loads the document by code and copies
 * its header fields into a job through newJob. It then walks the document's lines, looks up each
 * line's item through the item cache to get the item code, and appends a job item built by
 * newJobItem. Stock applies come from the inventory service, while scrap and pick orders come from
 * the production RPC service obtained from rpcManage.
 */
package com.beltabex.service.storage.wrok.service.impl;

import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_JOB;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_JOB_ITEM;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.plan.bean.PickMaterialItemBean;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.production.scrap.bean.ScrapItemBean;
import com.beltabex.service.production.scrap.bean.bo.ScrapBO;
import com.beltabex.service.production.web.ProductionRpcService;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.inventory.bean.StockApplyItemBean;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.rpc.RpcServiceCache;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * description: 将第三方单据转换为任务单
 */
@Component
public class JobReader {

    /**
     * Source of the production RPC service used for the scrap and pick-material lookups.
     */
    @Resource
    private RpcManage rpcManage;
    /**
     * Resolves line item ids to items; only the item code is taken from the result, because the
     * name comes from the line itself.
     */
    @Resource
    private RpcServiceCache rpcServiceCache;
    @Resource
    private InventoryService inventoryService;

    /**
     * The job's source code is the apply id and each line's quantity is its applied count; a
     * NotFoundOrderException is not caught here and reaches the caller.
     */
    public WMS_WEBSERVICE_RESULT_JOB readByApply(String code) throws NotFoundOrderException {
        StockApplyBO bo = inventoryService.getStockApplyById(code);
        String sourceCode = bo.getApplyId();
        String createTime = bo.getApplyTime();
        String createUserName = bo.getApplyUserName();
        String remark = bo.getMemo();
        WMS_WEBSERVICE_RESULT_JOB job = newJob(sourceCode, createTime, createUserName, remark);

        for (StockApplyItemBean e : bo.getStockApplyItemList()) {
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            // No production date is taken from source lines, so every job item built here carries
            // an empty production date.
            String productionDate = "";
            String itemName = e.getItemName();
            String itemCode = item.getCode();
            BigDecimal quantity = e.getApplyCount();
            WMS_WEBSERVICE_RESULT_JOB_ITEM jobItem = newJobItem(productionDate, itemName, itemCode, quantity);
            job.getItemList().add(jobItem);
        }
        return job;
    }

    /**
     * Same mapping as readByApply, with the scrap code, create time, creator name and remark as
     * the header and each line's getQuantity as its quantity.
     */
    public WMS_WEBSERVICE_RESULT_JOB readByScrap(String code) throws NotFoundOrderException {
        ScrapBO bo = getProductionRpcService().getScrapByCode(code);
        String sourceCode = bo.getScrapCode();
        String createTime = bo.getCreateTime();
        String createUserName = bo.getCreateUserName();
        String remark = bo.getRemark();
        WMS_WEBSERVICE_RESULT_JOB job = newJob(sourceCode, createTime, createUserName, remark);
        for (ScrapItemBean e : bo.getScrapItemList()) {
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            String productionDate = "";
            String itemName = e.getItemName();
            String itemCode = item.getCode();
            BigDecimal quantity = e.getQuantity();
            WMS_WEBSERVICE_RESULT_JOB_ITEM jobItem = newJobItem(productionDate, itemName, itemCode, quantity);
            job.getItemList().add(jobItem);
        }
        return job;
    }

    /**
     * Pick-material variant: the header comes from the pick code, create time, creator and remark,
     * and each line's quantity from getQuantity.
     */
    public WMS_WEBSERVICE_RESULT_JOB readByPick(String code) throws NotFoundOrderException {
        PickMaterialBO bo = getProductionRpcService().getPickMaterialByCode(code);
        String sourceCode = bo.getPickCode();
        String createTime = bo.getCreateTime();
        String createUserName = bo.getCreateUserName();
        String remark = bo.getRemark();
        WMS_WEBSERVICE_RESULT_JOB job = newJob(sourceCode, createTime, createUserName, remark);
        for (PickMaterialItemBean e : bo.getPickMaterialItemList()) {
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            String productionDate = "";
            String itemName = e.getItemName();
            String itemCode = item.getCode();
            BigDecimal quantity = e.getQuantity();
            WMS_WEBSERVICE_RESULT_JOB_ITEM jobItem = newJobItem(productionDate, itemName, itemCode, quantity);
            job.getItemList().add(jobItem);
        }
        return job;
    }

    /**
     * Starts the item list as a fresh ArrayList so the read methods can append to getItemList()
     * directly.
     */
    private WMS_WEBSERVICE_RESULT_JOB newJob(String sourceCode, String createTime, String createUserName, String remark) {
        WMS_WEBSERVICE_RESULT_JOB job = new WMS_WEBSERVICE_RESULT_JOB();
        job.setSourceCode(sourceCode);
        job.setCreateTime(createTime);
        job.setCreateUserName(createUserName);
        job.setRemark(remark);
        job.setItemList(new ArrayList<>());
        return job;
    }

    private WMS_WEBSERVICE_RESULT_JOB_ITEM newJobItem(String productionDate, String itemName, String itemCode, BigDecimal quantity) {
        WMS_WEBSERVICE_RESULT_JOB_ITEM item = new WMS_WEBSERVICE_RESULT_JOB_ITEM();
        item.setProductionDate(productionDate);
        item.setItemName(itemName);
        item.setItemCode(itemCode);
        item.setQuantity(quantity);
        return item;
    }

    /**
     * Fetched from rpcManage on every call instead of being held in a field.
     */
    private ProductionRpcService getProductionRpcService() {
        return rpcManage.getProductionService();
    }
}
