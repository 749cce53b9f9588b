/*
 * Implements the work operations against WorkDao, using transactions from SqlEx. Lookups by task
 * source id or by code load the work bean, attach its items by work id and resolve a status name
 * through ConstantLib. Creating and removing whole works only build transactions for the caller to
 * commit. Item creation, item removal and finishing a work commit their own transaction and report
 * whether the commit succeeded.
 */
package com.beltabex.service.storage.wrok.service.impl;

import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.storage.inventory.core.constant.ConstantLib;
import com.beltabex.service.storage.warehouse.service.WarehouseService;
import com.beltabex.service.storage.wrok.bean.WorkBean;
import com.beltabex.service.storage.wrok.bean.WorkItemBean;
import com.beltabex.service.storage.wrok.bean.bo.WorkBO;
import com.beltabex.service.storage.wrok.dao.WorkDao;
import com.beltabex.service.storage.wrok.service.WorkService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class WorkServiceImpl implements WorkService {

    @Resource
    WorkDao workDao;

    @Resource
    WarehouseService warehouseService;

    @Override
    public String newCode() {
        // Codes come from the shared time-sequence generator in Tools, keyed by the
        // erp_storage_workcode sequence name.
        return Tools.genTimeSequenceDefault("", "erp_storage_workcode");
    }

    @Override
    public WorkBO getWorkByTaskSourceId(String taskSourceId) throws NotFoundOrderException {
        WorkBean workBean = workDao.getWorkByTaskSourceId(taskSourceId);
        // A missing work is turned into a NotFoundOrderException carrying the requested id.
        if (workBean == null) {
            throw ExceptionFactory.newNotFoundOrder(taskSourceId);
        }
        WorkBO workBO = new WorkBO(workBean);
        workBO.setWorkItemList(workDao.getWorkItemByWorkId(workBO.getWorkId()));
        workBO.setStatusName(ConstantLib.getWorkStatusName(workBO.getStatus()));
        return workBO;
    }

    /**
     * The removal is only queued into the returned transaction; this method never commits it.
     */
    @Override
    public Transaction removeWorkByTaskSourceCode(String taskSourceCode) {
        Transaction tr = SqlEx.transaction();
        tr.putTr(workDao.removeWorkByTaskSourceCode(taskSourceCode));
        return tr;
    }

    @Override
    public Transaction createWork(WorkBean work) {
        Transaction tr = SqlEx.transaction();
        tr.putTr(workDao.createWork(work));
        return tr;
    }

    @Override
    public boolean createWorkItem(WorkItemBean workItem) {
        Transaction tr = SqlEx.transaction();
        // The DAO takes a list, so the single item is wrapped. The item insert and the workToIng
        // step for the same task source code go into one transaction, and the method returns that
        // commit's success flag.
        tr.putTr(workDao.createWorkItem(Arrays.asList(workItem)));

        tr.putTr(workToIng(workItem.getTaskSourceCode()));

        boolean s = tr.commit().success();
        return s;
    }

    // currently contributes an empty transaction
    public Transaction workToIng(String sourceCode) {
        return SqlEx.transaction();

    }

    /**
     * Loads the same way as getWorkByTaskSourceId but is keyed by work code; it is public here but
     * not declared on WorkService.
     */
    public WorkBO getWorkByCode(String code) throws NotFoundOrderException {
        WorkBean workBean = workDao.getWorkByCode(code);
        if (workBean == null) {
            throw ExceptionFactory.newNotFoundOrder(code);
        }
        WorkBO workBO = new WorkBO(workBean);
        workBO.setWorkItemList(workDao.getWorkItemByWorkId(workBO.getWorkId()));
        workBO.setStatusName(ConstantLib.getWorkStatusName(workBO.getStatus()));
        return workBO;
    }

    @Override
    public boolean overWork(String taskSourceCode, String userId) throws NotFoundOrderException {
        Transaction tr = SqlEx.transaction();
        // Loading first means an unknown code throws before any status update is queued.
        WorkBO work = getWorkByCode(taskSourceCode);
        tr.putTr(workDao.updateWorkStatus(taskSourceCode, Integer.valueOf(20)));
        boolean s = tr.commit().success();
        // The work passed on was read before the status was set to 20, so its status field still
        // holds the earlier value.
        if (s) {
            notifyOverWork(work);
        }
        return s;
    }

    private void notifyOverWork(WorkBO work) {
    }


    @Override
    public boolean removeWorkItem(String workItemId) {
        Transaction tr = SqlEx.transaction();
        WorkItemBean workItem = workDao.getWorkItemById(workItemId);

        // An unknown item id counts as success, so repeated removals of the same item all report
        // true.
        if (workItem == null) {
            return true;
        }
        tr.putTr(workDao.removeWorkItem(workItemId));
        tr.putTr(workToIng(workItem.getTaskSourceCode()));

        boolean s = tr.commit().success();
        return s;
    }

    @Override
    public List<WorkBO> getWorkList(String status, String userId, String inOutType) {
        // Works are limited to the houses returned for this user; when there are none, the DAO is
        // not queried and an empty list is returned.
        List<String> houseList = warehouseService.getHouseAndOrgByUser(userId, 999);
        if (houseList.isEmpty()){
            return new ArrayList<>();
        }
        List<WorkBean> list = workDao.getWorkList(status, inOutType, houseList);
        List<WorkBO> boList = new ArrayList<>();
        for (WorkBean e : list) {
            WorkBO bo = new WorkBO(e);
            bo.setInOutTypeName(ConstantLib.getInOutTypeName(bo.getInOutType()));
            bo.setStatusName(ConstantLib.getWorkStatusName(bo.getStatus()));
            boList.add(bo);
        }
        return boList;
    }
}
