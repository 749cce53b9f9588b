/*
 * Moves stock between racks in one warehouse by turning each move order into a paired outbound and
 * inbound document. passMove checks that every source rack holds enough stock. It then builds an
 * outbound from the source racks and an inbound to the target racks, queues the creation and
 * approval of both on one transaction, and sets the move status to 2 once the commit succeeds.
 * reversePassMove checks the target racks and reverses the one outbound and one inbound whose
 * source code is the move code. It then deletes them and sets the status back to 1. checkAllowEdit
 * blocks deletion while the status is 2 or higher.
 */
package com.beltabex.service.storage.move.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotEnoughInventoryException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.storage.inbound.bean.InboundItemBean;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.move.bean.MoveBean;
import com.beltabex.service.storage.move.bean.MoveItemBean;
import com.beltabex.service.storage.move.bean.bo.MoveBO;
import com.beltabex.service.storage.move.core.constant.ConstantLib;
import com.beltabex.service.storage.move.dao.MoveDao;
import com.beltabex.service.storage.move.service.MoveService;
import com.beltabex.service.storage.outbound.bean.OutboundItemBean;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;
import com.beltabex.service.storage.outbound.service.OutboundService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.warehouse.bean.WarehouseBean;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Description: 移位
 */

@Service
public class MoveServiceImpl implements MoveService {

    @Resource
    MoveDao moveDao;

    @Resource
    WarehouseService warehouseService;

    @Resource
    InventoryService inventoryService;

    @Resource
    OutboundService outboundService;

    @Resource
    InboundService inboundService;

    /**
     * Supplies the user RPC service used to look up the operator's display name.
     */
    @Resource
    RpcManage rpcManage;

    @Override
    public boolean createMove(MoveBO bo) {
        // The header insert and the item insert are queued on one transaction and committed
        // together, and the result of success() is returned.
        Transaction tr = SqlEx.transaction();
        tr.putTr(moveDao.createMove(bo));
        tr.putTr(moveDao.createMoveItem(bo));
        return tr.commit().success();
    }

    @Override
    public String newCode() {
        // Generates move codes with the prefix YW_ from the sequence named erp_storage_movecode.
        return Tools.genTimeSequenceDefault("YW_", "erp_storage_movecode");
    }

    @Override
    public List<MoveBO> getMoveList(String moveBeginDate, String moveEndDate) {
        // The DAO filters by the two date strings as given, and each row then goes through toBO.
        List<MoveBean> list = moveDao.getMoveList(moveBeginDate,moveEndDate);

        List<MoveBO> boList = new ArrayList<>();

        // Each row costs one warehouse lookup and one user RPC call, so the cost grows with the
        // size of the list.
        for(MoveBean bean : list){
            MoveBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    /**
     * Builds the list view of a move: it fills the warehouse name, status name and operator name
     * but leaves the item list unloaded, unlike getMoveById.
     */
    public MoveBO toBO(MoveBean bean){
        MoveBO bo = new MoveBO(bean);

        WarehouseBean warehouseBean = null;
        try {
            // A warehouse that cannot be found is only logged, so one bad row shows "丢失" instead
            // of failing the whole list.
            warehouseBean = warehouseService.getWarehouseById(bo.getKwId());
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }

        UserBO userBean = rpcManage.getUserRpcService().getUserById(bean.getOperateUserId());

        bo.setKwName(null==warehouseBean?"丢失":warehouseBean.getKwName());
        bo.setStatusName(ConstantLib.getMoveStatusName(bo.getStatus()));
        // A missing user also falls back to "丢失".
        bo.setOperateUserName(null==userBean?"丢失":userBean.getDisplayName());
        return bo;
    }

    @Override
    public MoveBO getMoveById(String id) throws NotFoundOrderException {
        // Unlike toBO, this path lets a missing warehouse throw NotFoundOrderException and fills
        // neither the status name nor the operator name; it adds the item list instead.
        MoveBean bean = moveDao.getMoveById(id);
        if(bean==null){
            throw ExceptionFactory.newNotFoundOrder(id);
        }

        MoveBO bo = new MoveBO(bean);
        WarehouseBean warehouseBean = warehouseService.getWarehouseById(bo.getKwId());
        bo.setKwName(warehouseBean.getKwName());

        // Items are fetched by the stored bean's moveId, and the check and pass methods iterate
        // over this list.
        bo.setMoveItemList(moveDao.getMoveItemById(bean.getMoveId()));
        return bo;
    }

    @Override
    public boolean changeMoveStatus(String id, Integer status) throws NotFoundOrderException {
        // Writes the status without checking the current one: passMove writes 2 and
        // reversePassMove writes 1.
        return moveDao.changeMoveStatus(id,status);
    }

    @Override
    public boolean removeMoveById(String id) throws UnmodifiableOrderException,NotFoundOrderException {
        // Throws NotFoundOrderException if the move does not exist and UnmodifiableOrderException
        // if it is already approved, before anything is removed.
        checkAllowEdit(id);

        // The DAO returns an uncommitted transaction, and committing it here performs the delete.
        Transaction tr = moveDao.removeMoveById(id);
        return tr.commit().success();
    }

    public void checkAllowEdit(String id) throws NotFoundOrderException,UnmodifiableOrderException{
        MoveBO move = getMoveById(id);
        // Status 2 is the value passMove sets on approval: a move with status 1 can be edited,
        // while one with status 2 throws with a message asking for reverse approval first.
        if(move.getStatus()>= 2){
            throw ExceptionFactory.newUnmodifiableOrderException(id,"不允许直接更改,请先反审核");
        }
    }

    @Override
    public void checkMoveOutbound(String id) throws NotFoundOrderException,NotEnoughInventoryException {
        MoveBO bo = getMoveById(id);
        for(MoveItemBean item : bo.getMoveItemList()){
            BigDecimal moveCount = item.getMoveCount();
            // Stock is looked up per source rack, warehouse, item, production date and unit, so
            // the same item with another date or unit counts as separate stock.
            BigDecimal quantity = inventoryService.getInventoryQuantity(item.getFromRack(),bo.getKwId(),item.getItemId(),item.getProductionDate(),item.getUnit());
            // The check fails only when the move count is strictly greater than the stock: moving
            // 5 with 5 in stock passes, moving 6 with 5 throws; BigDecimal.compareTo ignores
            // scale, so 5.0 equals 5.
            if(moveCount.compareTo(quantity)==1){
                // OUT的数量 > 现存量
                throw ExceptionFactory.newNotEnoughInventoryException(quantity,"生产日期为【"+item.getProductionDate()+"】的存货【"+item.getItemName()+"】,在仓库【"+bo.getKwName()+"】,货架【"+item.getFromRackName()+"】上库存不足！现存量为："+quantity);
            }
        }
    }

    @Override
    public void checkMoveReverseOutbound(String id) throws NotFoundOrderException, NotEnoughInventoryException {
        MoveBO bo = getMoveById(id);
        for(MoveItemBean item : bo.getMoveItemList()){
            BigDecimal moveCount = item.getMoveCount();
            // Reversal takes the goods back out of the target rack, so stock is checked there
            // rather than on the source rack.
            BigDecimal quantity = inventoryService.getInventoryQuantity(item.getToRack(),bo.getKwId(),item.getItemId(),item.getProductionDate(),item.getUnit());
            if(moveCount.compareTo(quantity)==1){
                // OUT的数量 > 现存量
                throw ExceptionFactory.newNotEnoughInventoryException(quantity,"生产日期为【"+item.getProductionDate()+"】的存货【"+item.getItemName()+"】,在仓库【"+bo.getKwName()+"】,货架【"+item.getToRackName()+"】上库存不足！不能反审核！现存量为："+quantity);
            }
        }
    }

    @Override
    public boolean passMove(String id) throws NotFoundOrderException,NotEnoughInventoryException {
        MoveBO bo = getMoveById(id);
        // The stock check runs before any document is built, so a shortage throws with nothing
        // written.
        checkMoveOutbound(bo.getMoveId());
        //  移位 出库
        String outboundId = outboundService.newCode();
        String operateUserName = rpcManage.getUserRpcService().getUserById(bo.getOperateUserId()).getDisplayName();
        OutboundBO outboundBO = new OutboundBO();
        outboundBO.setOutboundId(outboundId);
        outboundBO.setCreateTime(DateUtils.now());
        outboundBO.setOperateUserId(bo.getOperateUserId());
        outboundBO.setOperateUserName(operateUserName);
        outboundBO.setOutboundTime(bo.getBillTime());
        // The move code becomes the outbound's source code, and reversePassMove later finds this
        // outbound by that code.
        outboundBO.setSourceCode(bo.getMoveCode());
        outboundBO.setMemo(bo.getRemark());
        outboundBO.setSourceCodeType(3);
        outboundBO.setStatus(1);
        outboundBO.setKwId(bo.getKwId());
        outboundBO.setCreateUserName(bo.getCreateUserName());
        outboundBO.setOutboundType(4);

        List<OutboundItemBean> outboundItemList = new ArrayList<>();
        List<MoveItemBean> list = bo.getMoveItemList();
        // Each move item becomes one outbound item on its source rack, with the same count,
        // production date and unit and zero price and amount.
        for(MoveItemBean bean : list){
            OutboundItemBean itemBean = new OutboundItemBean();
            itemBean.setOutboundItemId(RandomUtils.generateStrId());
            itemBean.setOutboundId(outboundId);
            itemBean.setPrice(BigDecimal.ZERO);
            itemBean.setAmount(BigDecimal.ZERO);
            itemBean.setItemId(bean.getItemId());
            itemBean.setItemCode(bean.getFromItemBarCode());
            itemBean.setCreateTime(DateUtils.now());
            itemBean.setOutboundCount(bean.getMoveCount());
            itemBean.setProductionDate(bean.getProductionDate());
            itemBean.setRackId(bean.getFromRack());
            itemBean.setOperateUserId(bo.getOperateUserId());
            itemBean.setOperateUserName(operateUserName);
            itemBean.setItemUnit(bean.getUnit());
            itemBean.setUnitName(bean.getUnitName());
            itemBean.setItemTypeId(bean.getItemTypeId());
            itemBean.setItemTypeName(bean.getItemTypeName());
            itemBean.setItemName(bean.getItemName());
            itemBean.setRackName(bean.getFromRackName());
            itemBean.setUpdateTime(DateUtils.now());
            itemBean.setProductionBatchCode("");
            itemBean.setDepartmentId("2");
            itemBean.setDepartmentName("供应链部");
            outboundItemList.add(itemBean);
        }
        outboundBO.setOutboundItemList(outboundItemList);

        // Outbound creation and approval come first, and inbound creation and approval are
        // appended to the same transaction, so all four are committed together below.
        Transaction tr = outboundService.createTr(outboundBO);
        tr.putTr(outboundService.passOutbound(outboundBO));
        // 移位 入库

        String inboundId = inboundService.newCode();
        InboundBO inboundBO = new InboundBO();

        inboundBO.setInboundId(inboundId);
        inboundBO.setCreateTime(DateUtils.now());
        inboundBO.setOperateUserId(bo.getOperateUserId());
        inboundBO.setOperateUserName(operateUserName);
        inboundBO.setInboundTime(bo.getBillTime());
        // The inbound carries the same move code as its source code, which reversePassMove uses to
        // match it.
        inboundBO.setSourceCode(bo.getMoveCode());
        inboundBO.setMemo(bo.getRemark());
        inboundBO.setSourceCodeType(3);
        inboundBO.setStatus(1);
        inboundBO.setKwId(bo.getKwId());
        inboundBO.setCreateUserName(bo.getCreateUserName());
        inboundBO.setInboundType(4);
        inboundBO.setSupplierId("");
        inboundBO.setSupplierName("");
        inboundBO.setApplyTypeId(8);

        List<InboundItemBean> inboundItemList = new ArrayList<>();
        // Inbound items mirror the outbound items but use the target rack and target bar code; the
        // unit name and department set on outbound items are not set here.
        for(MoveItemBean bean : list){
            InboundItemBean itemBean = new InboundItemBean();
            itemBean.setInboundItemId(RandomUtils.generateStrId());
            itemBean.setInboundId(inboundId);
            itemBean.setItemId(bean.getItemId());
            itemBean.setItemCode(bean.getToItemBarCode());
            itemBean.setCreateTime(DateUtils.now());
            itemBean.setInboundCount(bean.getMoveCount());
            itemBean.setProductionDate(bean.getProductionDate());
            itemBean.setRackId(bean.getToRack());
            itemBean.setOperateUserId(bo.getOperateUserId());
            itemBean.setOperateUserName(operateUserName);
            itemBean.setItemUnit(bean.getUnit());
            itemBean.setItemTypeId(bean.getItemTypeId());
            itemBean.setItemTypeName(bean.getItemTypeName());
            itemBean.setItemName(bean.getItemName());
            itemBean.setRackName(bean.getToRackName());
            itemBean.setUpdateTime(DateUtils.now());
            itemBean.setPrice(BigDecimal.ZERO);
            itemBean.setAmount(BigDecimal.ZERO);
            itemBean.setProductionBatchCode("");
            inboundItemList.add(itemBean);
        }
        inboundBO.setInboundItemList(inboundItemList);
        tr.putTr(inboundService.createInboundTr(inboundBO));
        tr.putTr(inboundService.passInbound(inboundBO));

        // The status change runs only after a successful commit and outside the transaction; a
        // failed commit returns false and leaves the status unchanged.
        boolean s = tr.commit().success();
        if(s) {
            changeMoveStatus(id,2);
        }
        return s;
    }

    @Override
    public boolean reversePassMove(String id) throws NotFoundOrderException, NotEnoughInventoryException{
        MoveBO bo = getMoveById(id);
        checkMoveReverseOutbound(bo.getMoveId());
        OutboundBO outboundBO = new OutboundBO();
        InboundBO inboundBO = new InboundBO();
        // Both lookups use the move code that passMove stored as the source code.
        List<OutboundBO> outboundList = outboundService.getBySourceCode(bo.getMoveCode());
        List<InboundBO> inboundList = inboundService.getInboundBySourceCode(bo.getMoveCode());

        // Exactly one outbound and one inbound must share the move code. With zero or several,
        // nothing is reversed.
        if(outboundList.size()==1 && inboundList.size()==1){
            outboundBO = outboundList.get(0);
            inboundBO = inboundList.get(0);
        } else {
            return false;
        }

        // The inbound reversal is queued before the outbound reversal, the opposite of the order
        // used in passMove, and both commit together.
        Transaction tr = inboundService.reversePassInbound(inboundBO);
        tr.putTr(outboundService.reversePassOutbound(outboundBO));
        boolean b = tr.commit().success();
        // Removing the documents and resetting the status to 1 run as separate calls after the
        // commit, and their results are not checked.
        if(b){
            outboundService.removeById(outboundBO.getOutboundId());
            inboundService.removeInboundById(inboundBO.getInboundId());
            changeMoveStatus(id,1);
        }
        return b;
    }

}
