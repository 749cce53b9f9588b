/*
 * Manages stock transfer orders: it creates a header and its items in one transaction, lists and
 * looks up orders, marks an order finished, deletes one only when no inbound or outbound record
 * uses its code, and turns pending, in-progress or finished transfers into to-do task rows. Every
 * read goes through toBO, which adds three warehouse names, the operator's display name and the
 * text names of the status codes. Lookups by id or code also attach the item list. overTransfer
 * and removeTransferById load the order first, so a missing id raises NotFoundOrderException
 * before anything is written.
 */
package com.beltabex.service.storage.transfer.service.impl;

import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.constant.ConstantLib;
import com.beltabex.global.base.exception.AssertException;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inventory.bean.TodoInventoryTaskBean;
import com.beltabex.service.storage.outbound.service.OutboundService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.transfer.bean.TransferBean;
import com.beltabex.service.storage.transfer.bean.bo.TransferBO;
import com.beltabex.service.storage.transfer.dao.TransferDao;
import com.beltabex.service.storage.transfer.service.TransferService;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class TransferServiceImpl implements TransferService {

    @Resource
    TransferDao transferDao;
    @Resource
    WarehouseService warehouseService;
    @Resource
    RpcManage rpcManage;
    @Resource
    InboundService inboundService;
    @Resource
    OutboundService outboundService;


    @Override
    public boolean createTransfer(TransferBO bean) {
        // Both inserts are queued on the same transaction, so the header and the items are
        // committed together; the method returns the commit's success flag.
        Transaction tr = SqlEx.transaction();
        tr.putTr(transferDao.createTransfer(bean));
        tr.putTr(transferDao.createTransferItem(bean));
        return tr.commit().success();
    }

    @Override
    public String newCode() {
        return Tools.genTimeSequenceDefault("ZK_", "erp_storage_transfercode");
    }


    @Override
    public List<TransferBO> getTransferList(String transferBeginDate, String transferEndDate) {
        List<TransferBean> list =  transferDao.getTransferList(transferBeginDate, transferEndDate);

        List<TransferBO> boList = new ArrayList<>();
        for (TransferBean bean : list) {
            TransferBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public List<TodoInventoryTaskBean> getTodoTaskList(String status, List<String> houseIdList, List<Integer> applyTypeId, String minPlanBoundTime, String maxPlanBoundTime) {
        // The source id is fixed for every task row built here, and its display name is resolved
        // once rather than per row.
        Integer sourceId = 4;
        String sourceName = ConstantLib.getStockSourceName(sourceId);
        Integer minStatus;
        Integer maxStatus;
        // The filter maps to a status range: empty gives 15..30 (all three states), "1" gives
        // 15..15, "2" gives 20..20, "3" gives 30..30. Any other number returns an empty list
        // without querying. For example, status "2" sets both bounds to 20, so only in-progress
        // transfers are fetched. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        if (StringUtil.isEmpty(status)) {
            minStatus = 15;         //待处理
            maxStatus = 30;
        } else if (1 == Integer.valueOf(status)) {
            minStatus = 15;
            maxStatus = 15;
        } else if (2 == Integer.valueOf(status)) {
            minStatus = 20;
            maxStatus = 20;
        } else if (3 == Integer.valueOf(status)) {
            minStatus = 30;
            maxStatus = 30;
        } else {
            return new ArrayList<>();
        }


        List<TodoInventoryTaskBean> list = new ArrayList<>();

        List<TransferBO> transferInboundList = new ArrayList<>();
        // An empty applyTypeId list selects both directions. Otherwise 10 enables the inbound
        // query and 11 the outbound query.
        if (applyTypeId.isEmpty() || applyTypeId.contains(10)) {
            transferInboundList = getTransferListByInbound(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime);
        }

        List<TransferBO> transferOutboundList = new ArrayList<>();
        if (applyTypeId.isEmpty() || applyTypeId.contains(11)) {
            transferOutboundList = getTransferListByOutbound(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime);
        }


        // Inbound rows come first in the result and show the destination warehouse name.
        for (TransferBO bo : transferInboundList) {
            TodoInventoryTaskBean e = new TodoInventoryTaskBean();
            e.setIsBack(0);//正向单
            e.setApplyTypeId(10);
            e.setApplyTypeName(ConstantLib.getApplyTypeName(e.getApplyTypeId()));
            e.setSourceId(sourceId);
            e.setSourceName(sourceName);
            e.setCreateTime(bo.getCreateTime());
            e.setCreateUserName(bo.getCreateUserName());
            e.setApplyId(bo.getTransferCode());
            e.setHouseName(bo.getToKwName());
            e.setSourceCode(bo.getTransferCode());
            // The stored status is converted to the 1/2/3 scale that the status filter above uses.
            e.setStatus(toOpenStatus(bo.getStatus()));
            e.setStatusName(bo.getStatusName());
            e.setRemark(bo.getRemark());
            e.setPlanBoundTime(bo.getBillTime());
            e.setPartnerName("");
            list.add(e);
        }

        // Outbound rows follow the inbound rows and show the source warehouse name instead of the
        // destination.
        for (TransferBO bo : transferOutboundList) {
            TodoInventoryTaskBean e = new TodoInventoryTaskBean();
            e.setIsBack(0);//正向单
            e.setApplyTypeId(11);
            e.setApplyTypeName(ConstantLib.getApplyTypeName(e.getApplyTypeId()));
            e.setSourceId(sourceId);
            e.setSourceName(sourceName);
            e.setCreateTime(bo.getCreateTime());
            e.setCreateUserName(bo.getCreateUserName());
            e.setApplyId(bo.getTransferCode());
            e.setHouseName(bo.getFromKwName());
            e.setSourceCode(bo.getTransferCode());
            e.setStatus(toOpenStatus(bo.getStatus()));
            e.setStatusName(bo.getStatusName());
            e.setRemark(bo.getRemark());
            e.setPlanBoundTime(bo.getBillTime());
            e.setPartnerName("");
            list.add(e);
        }

        return list;
    }


    /**
     * Maps 15 to 1, 20 to 2 and 30 to 3, and anything else to 0. For example, a stored status of
     * 20 gives 2.
     */
    private Integer toOpenStatus(Integer status) {
        if (status >= 15 && status <= 15) {    //待处理
            return 1;
        }

        if (status >= 20 && status <= 20) {    //处理中
            return 2;
        }

        if (status >= 30 && status <= 30) {    //已完成
            return 3;
        }

        return 0;
    }


    /**
     * Each row passes through toBO, so every result costs three warehouse lookups and one user
     * RPC.
     */
    public List<TransferBO> getTransferListByInbound(Integer minStatus, Integer maxStatus, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime) {
        List<TransferBean> list = transferDao.getTransferListByInbound(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime);
        List<TransferBO> boList = new ArrayList<>();
        for (TransferBean e : list) {
            boList.add(toBO(e));
        }
        return boList;
    }

    public List<TransferBO> getTransferListByOutbound(Integer minStatus, Integer maxStatus, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime) {
        List<TransferBean> list = transferDao.getTransferListByOutbound(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime);
        List<TransferBO> boList = new ArrayList<>();
        for (TransferBean e : list) {
            boList.add(toBO(e));
        }
        return boList;
    }


    /**
     * Each warehouse lookup that throws NotFoundOrderException falls back to a fixed placeholder
     * name, so one missing warehouse does not fail the whole list. Other exceptions propagate.
     */
    public TransferBO toBO(TransferBean bean) {
        TransferBO bo = new TransferBO(bean);

        String fromKwName;
        try {
            fromKwName = warehouseService.getWarehouseById(bo.getFromKw()).getHouseName();
        } catch (NotFoundOrderException e) {
            fromKwName = "库房数据丢失";
        }

        String toKwName;
        try {
            toKwName = warehouseService.getWarehouseById(bo.getToKw()).getHouseName();
        } catch (NotFoundOrderException e) {
            toKwName = "库房数据丢失";
        }

        String orgKwName;
        try {
            orgKwName = warehouseService.getWarehouseById(bo.getOrgKwId()).getHouseName();
        } catch (NotFoundOrderException e) {
            orgKwName = "库房数据丢失";
        }

        bo.setFromKwName(fromKwName);
        bo.setToKwName(toKwName);
        bo.setOrgKwName(orgKwName);

        // Unlike the warehouse names, the operator lookup has no fallback.
        UserBO userBean = rpcManage.getUserRpcService().getUserById(bean.getOperateUserId());

        // The inbound flag, outbound flag and status codes are turned into display names through
        // ConstantLib.
        bo.setIsInboundName(ConstantLib.getTransferIsInbound(bo.getIsInbound()));
        bo.setIsOutboundName(ConstantLib.getTransferIsOutbound(bo.getIsOutbound()));
        bo.setStatusName(ConstantLib.getTransferStatusName(bo.getStatus()));
        bo.setOperateUserName(userBean.getDisplayName());
        return bo;
    }


    @Override
    public boolean overTransfer(String id) throws NotFoundOrderException {
        // Called only for its NotFoundOrderException when the id is unknown; the loaded order is
        // discarded.
        getTransferById(id);
        // 30 is the status that getTodoTaskList treats as finished.
        Transaction tr = transferDao.updateStatus(id, 30);
        boolean s = tr.commit().success();
        return s;
    }


    @Override
    public TransferBO getTransferByCode(String code) throws NotFoundOrderException {
        TransferBean bean = transferDao.getTransferByCode(code);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(code);
        }
        TransferBO bo = toBO(bean);
        // Items are fetched by the transferId of the loaded header, not by the code that was
        // passed in.
        bo.setTransferItemList(transferDao.getTransferItemById(bean.getTransferId()));
        return bo;
    }


    @Override
    public TransferBO getTransferById(String id) throws NotFoundOrderException {
        TransferBean bean = transferDao.getTransferById(id);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }
        TransferBO bo = toBO(bean);
        bo.setTransferItemList(transferDao.getTransferItemById(bean.getTransferId()));
        return bo;
    }


    @Override
    public boolean removeTransferById(String id) throws NotFoundOrderException, UnmodifiableOrderException {
        // Existence and removability are checked before the delete is built, so a failed check
        // leaves the order untouched.
        TransferBO bo = getTransferById(id);
        checkRemove(bo);
        Transaction tr = transferDao.deleteTransferById(id);
        boolean s = tr.commit().success();
        return s;
    }

    /**
     * Inbound is checked before outbound, and the outbound check runs only if the inbound one
     * passes. Any AssertException is rethrown as UnmodifiableOrderException carrying the order
     * code and the assertion's message.
     */
    public void checkRemove(TransferBO bo) throws UnmodifiableOrderException {
        String code = bo.getTransferCode();
        try {
            inboundService.assertNotFoundBound(code);
            outboundService.assertNotFoundBound(code);
        } catch (AssertException e) {
            throw ExceptionFactory.newUnmodifiableOrderException(code, e.getMessage());
        }
    }



}
