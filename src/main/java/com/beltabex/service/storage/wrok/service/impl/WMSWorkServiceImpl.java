/*
 * Adapts the internal work and job logic to the web-service result entities. Writes (saving and
 * removing work items, finishing a work) go through WorkService, and newResult wraps their outcome
 * as a boolean result. A not-found error becomes a false result for writes and null for reads.
 * Works and work lists are converted from WorkBO beans field by field, jobs are read through
 * JobReader according to their source type, and items come from the item RPC service.
 */
package com.beltabex.service.storage.wrok.service.impl;

import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_APPLY;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_BOOLEAN;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_ITEM;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_JOB;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK_ITEM;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.storage.inventory.bean.TaskItemBean;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;
import com.beltabex.service.storage.wrok.bean.WorkItemBean;
import com.beltabex.service.storage.wrok.bean.bo.WorkBO;
import com.beltabex.service.storage.wrok.service.WMSWorkService;
import com.beltabex.service.storage.wrok.service.WorkService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class WMSWorkServiceImpl implements WMSWorkService {

    @Resource
    RpcManage rpcManage;
    @Resource
    WorkService workService;
    @Resource
    WarehouseService warehouseService;
    @Resource
    InventoryService inventoryService;
    /**
     * Builds job entities from source documents; getJobByTaskSourceCode picks which reader method
     * to call by source type.
     */
    @Resource
    JobReader jobReader;

    /**
     * If the payload cannot be turned into a work item, the result is false and nothing is
     * written; otherwise the result is the commit outcome of WorkService.createWorkItem.
     */
    @Override
    public WMS_WEBSERVICE_RESULT_BOOLEAN saveWorkItem(WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM wmsWorkItem, String userId) {
        WorkItemBean workItem;
        try {
            workItem = buildWorkItem(wmsWorkItem);
        } catch (NotFoundOrderException e) {
            return newResult(false);
        }
        boolean success = workService.createWorkItem(workItem);
        return newResult(success);
    }

    /**
     * Passes WorkService's outcome through, and that outcome is also true when no item with this
     * id exists.
     */
    @Override
    public WMS_WEBSERVICE_RESULT_BOOLEAN removeWorkItem(String workItemId, String userId) {
        boolean success = workService.removeWorkItem(workItemId);
        return newResult(success);
    }

    @Override
    public WMS_WEBSERVICE_RESULT_BOOLEAN overWork(String taskSourceCode, String userId) {
        boolean success = false;
        try {
            // The lookup runs first, so a work unknown for this code raises NotFoundOrderException
            // and the method reports false without attempting the status change.
            workService.getWorkByTaskSourceId(taskSourceCode);
            success = workService.overWork(taskSourceCode, userId);
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
        return newResult(success);
    }

    /**
     * Each WorkBO becomes one apply entity, with its task source code as the source code; an empty
     * work list gives an empty result list.
     */
    @Override
    public List<WMS_WEBSERVICE_RESULT_APPLY> getWorkList(String status, String loginUserId, String inOutType) {
        List<WorkBO> workList = workService.getWorkList(status, loginUserId, inOutType);
        List<WMS_WEBSERVICE_RESULT_APPLY> list = new ArrayList<>();
        for (WorkBO e : workList) {
            WMS_WEBSERVICE_RESULT_APPLY result = new WMS_WEBSERVICE_RESULT_APPLY();
            result.setSourceTypeId(e.getSourceTypeId());
            result.setSourceCode(e.getTaskSourceCode());
            result.setInOutTypeId(e.getInOutType());
            result.setInOutTypeName(e.getInOutTypeName());
            result.setStatusName(e.getStatusName());
            result.setRemark(e.getRemark());
            result.setCreateTime(e.getCreateTime());
            result.setCreateUserName(e.getCreateUserName());
            list.add(result);
        }
        return list;
    }

    @Override
    public WMS_WEBSERVICE_RESULT_JOB getJobByTaskSourceCode(String taskSourceCode, Integer sourceTypeId) {
        WMS_WEBSERVICE_RESULT_JOB job;
        try {
            // source type: 51 pick material, 101 scrap, 301 stock apply
            switch (sourceTypeId) {
                case 51:
                    job = jobReader.readByPick(taskSourceCode);
                    break;
                // For sourceTypeId 101 and code S1, the scrap order S1 is read and converted by
                // JobReader.readByScrap.
                case 101:
                    job = jobReader.readByScrap(taskSourceCode);
                    break;
                case 301:
                    job = jobReader.readByApply(taskSourceCode);
                    break;
                // Any other type, for example 0, yields null, and so does a source document that
                // cannot be found.
                default:
                    job = null;
                    break;
            }
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
            job = null;
        }
        return job;
    }

    @Override
    public WMS_WEBSERVICE_RESULT_WORK getWorkByTaskSourceCode(String taskSourceCode) {
        WorkBO work;
        try {
            work = workService.getWorkByTaskSourceId(taskSourceCode);
        } catch (NotFoundOrderException e) {
            // A missing work is reported to the client as null instead of an exception.
            return null;
        }
        WMS_WEBSERVICE_RESULT_WORK wmsWork = new WMS_WEBSERVICE_RESULT_WORK();
        wmsWork.setSourceCode(work.getTaskSourceCode());
        wmsWork.setWorkStatus(work.getStatus());
        wmsWork.setWorkStatusName(work.getStatusName());
        wmsWork.setItemList(new ArrayList<>());
        // Each item carries its workItemId, which a client can pass back to removeWorkItem.
        for (WorkItemBean workItem : work.getWorkItemList()) {
            WMS_WEBSERVICE_RESULT_WORK_ITEM wmsWorkItem = new WMS_WEBSERVICE_RESULT_WORK_ITEM();
            wmsWorkItem.setItemCode(workItem.getItemCode());
            wmsWorkItem.setItemName(workItem.getItemName());
            wmsWorkItem.setProductionDate(workItem.getProductionDate());
            wmsWorkItem.setQuantity(workItem.getQuantity());
            wmsWorkItem.setWorkItemId(workItem.getWorkItemId());
            wmsWorkItem.setBarCode(workItem.getBarCode());
            wmsWork.getItemList().add(wmsWorkItem);
        }
        return wmsWork;
    }

    @Override
    public WMS_WEBSERVICE_RESULT_ITEM getItemByCode(String itemCode) {
        // The unit name is filled from the item's getUnit value, the same way buildWorkItem fills
        // it.
        ItemBO item = rpcManage.getItemRpcService().getItemByCode(itemCode);
        WMS_WEBSERVICE_RESULT_ITEM wmsItem = new WMS_WEBSERVICE_RESULT_ITEM();
        wmsItem.setName(item.getName());
        wmsItem.setItemTypeName(item.getItemTypeName());
        wmsItem.setUnitId(item.getUnitId());
        wmsItem.setUnitName(item.getUnit());
        wmsItem.setCode(item.getCode());
        wmsItem.setSpec(item.getSpec());
        return wmsItem;
    }

    private WMS_WEBSERVICE_RESULT_BOOLEAN newResult(boolean success) {
        WMS_WEBSERVICE_RESULT_BOOLEAN result = new WMS_WEBSERVICE_RESULT_BOOLEAN();
        result.setResult(success);
        return result;
    }

    /**
     * Combines the client payload with master data. The house id comes from the warehouse found by
     * rack code, and the item name and unit come from the item looked up by code. Quantity, bar
     * code, rack code and production date are copied as sent. A NotFoundOrderException is left for
     * saveWorkItem to handle.
     */
    private WorkItemBean buildWorkItem(WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM wmsWorkItem) throws NotFoundOrderException {
        String itemCode = wmsWorkItem.getItemCode();
        String rackCode = wmsWorkItem.getRackCode();
        WorkItemBean workItem = new WorkItemBean();
        WarehouseBO warehouse = warehouseService.getWarehouseByRackCode(rackCode);
        ItemBO item = rpcManage.getItemRpcService().getItemByCode(itemCode);
        // The apply id from the payload becomes the task source code that ties this item to its
        // work.
        workItem.setTaskSourceCode(wmsWorkItem.getApplyId());
        // A new id is generated on every call, so saving the same payload twice creates two
        // separate work items.
        workItem.setWorkItemId(RandomUtils.generateStrId());
        workItem.setHouseId(warehouse.getHouseId());
        workItem.setRackCode(wmsWorkItem.getRackCode());
        workItem.setBarCode(wmsWorkItem.getBarCode());
        workItem.setProductionDate(wmsWorkItem.getProductionDate());
        workItem.setQuantity(wmsWorkItem.getQuantity());
        workItem.setItemCode(itemCode);
        workItem.setItemName(item.getName());
        workItem.setUnitId(item.getUnitId());
        workItem.setUnitName(item.getUnit());
        return workItem;
    }

    /**
     * Returns the quantity of the task item matching all four keys, or zero when inventoryService
     * finds none.
     */
    private BigDecimal getPlanQuantity(String taskSourceCode, String itemId, String productionDate, String kwId) {
        TaskItemBean taskItem = inventoryService.findTaskItem(taskSourceCode, itemId, productionDate, kwId);
        if (taskItem == null)
            return BigDecimal.ZERO;
        return taskItem.getQuantity();
    }
}
