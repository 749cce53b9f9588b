/*
 * Handles storage events for outbound orders whose source code is a pick-material order code.
 * Before an outbound is passed or removed, it asks pickMaterialService whether that pick order may
 * still be edited. When an outbound finishes, it marks the pick order as picking and records, per
 * pick line, the count actually shipped. When an outbound is removed, it returns the pick order to
 * waiting; every other event is accepted without action.
 */
package com.beltabex.service.production.plan.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.core.event.StockEvent;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnDispatchOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundPassBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundPassBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveOverVO;
import com.beltabex.service.production.plan.bean.PickMaterialItemBean;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.production.plan.bean.vo.PickTrueItemVO;
import com.beltabex.service.production.plan.bean.vo.PickTrueVO;
import com.beltabex.service.production.plan.service.PickMaterialService;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.storage.outbound.bean.OutboundItemBean;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 出库单事件
 */
@Service
public class PickMaterialEventServiceImpl implements StockEvent {

    @Resource
    RpcManage rpcManage;

    @Resource
    PickMaterialService pickMaterialService;

    @Override
    public Boolean onOutboundPassBefore(OnOutboundPassBeforeVO vo) {
        // Returning false vetoes the pass. An outbound whose source code matches no pick order is
        // let through.
        String code = vo.getSourceCode();
        //领料单不可编辑时不允许审核；找不到领料单时放行
        try {
            pickMaterialService.checkIsAllowEdit(code);
            return true;
        }catch (UnmodifiableOrderException e){
            return false;
        } catch (NotFoundOrderException e){
            return true;
        }
    }

    @Override
    public Boolean onInboundPassBefore(OnInboundPassBeforeVO vo) {
        return true;
    }

    @Override
    public Boolean onOutboundCreate(OnOutboundCreateVO vo) {
        return true;
    }

    @Override
    public Boolean onInboundCreate(OnInboundCreateVO vo) {
        return true;
    }

    /**
     * 出库单出库完成的
     * @param vo
     * @return
     */
    @Override
    public Boolean onOutboundOver(OnOutboundOverVO vo) {
        // The stock code identifies the outbound order whose quantities are synced to the pick order.
        String outboundCode = vo.getStockCode();
        String pickCode = vo.getSourceCode();

        // Runs before the sync and outside the try, so any exception it throws reaches the caller
        // instead of being turned into true.
        pickMaterialService.pickMaterialIng(pickCode);

        try {
            return _syncTruePick(pickCode, outboundCode);
        } catch (NotFoundOrderException e){
            return true;
        }
    }

    /**
     * 同步领料差异
     * @param pickCode
     * @param outboundCode
     * @return
     */
    private boolean _syncTruePick(String pickCode, String outboundCode) throws NotFoundOrderException {

        // Outbound lines are read from storage over RPC and matched to the pick order's lines by
        // item id.
        OutboundBO outbound = rpcManage.getStorageRpcService().getOutboundByCode(outboundCode);
        PickMaterialBO pick = pickMaterialService.getByCode(pickCode);
        PickTrueVO pickTrueVO = _buildPickTrueVO(outbound, pick);

        return pickMaterialService.saveTruePick(pickTrueVO);
    }

    /**
     * 构建领料实耗数据
     * @param outbound
     * @param pick
     * @return
     */
    private PickTrueVO _buildPickTrueVO(OutboundBO outbound, PickMaterialBO pick) {

        PickTrueVO pickTrueVO = new PickTrueVO();
        pickTrueVO.setPickTrueItemList(new ArrayList<>());
        pickTrueVO.setPickCode(pick.getPickCode());
        pickTrueVO.setPickTime(DateUtils.now());
        pickTrueVO.setPickTrueItemList(new ArrayList<>());

        List<OutboundItemBean> outboundItemList = outbound.getOutboundItemList();
        // Only pick lines are iterated, so outbound lines with no pick line are ignored, and pick
        // lines with no outbound line get no entry. Example: pick lines X and Y with an outbound
        // of X 8 gives one entry: X's pickItemId with 8.
        for(PickMaterialItemBean e: pick.getPickMaterialItemList()){

            String itemId = e.getItemId();
            OutboundItemBean outboundItem = _findItem(itemId, outboundItemList);
            if(outboundItem == null) continue;

            PickTrueItemVO trueItem = new PickTrueItemVO();
            trueItem.setPickItemId(e.getPickItemId());
            // The shipped count becomes the actual quantity. Two pick lines with the same item id
            // both receive the same outbound count.
            trueItem.setQuantity(outboundItem.getOutboundCount());

            pickTrueVO.getPickTrueItemList().add(trueItem);
        }

        return pickTrueVO;
    }

    /**
     * 按存货ID查找出库明细
     * @param itemId
     * @param itemList
     * @return
     */
    private OutboundItemBean _findItem(String itemId, List<OutboundItemBean> itemList) {
        // A linear scan that returns the first match, so a second outbound line with the same item
        // id is never used. It returns null when nothing matches.
        for(OutboundItemBean e: itemList){
            if(itemId.equals(e.getItemId())) return e;
        }
        return null;
    }

    @Override
    public Boolean onInboundOver(OnInboundOverVO vo) {
        return true;
    }

    @Override
    public Boolean onBackOutboundOver(OnBackboundOverVO vo) {
        return true;
    }

    @Override
    public Boolean onRemoveOutboundBefore(OnOutboundRemoveBeforeVO vo) {
        // Deletion follows the same rule as passing: a pick order that can no longer be edited
        // blocks it.
        String code = vo.getSourceCode();
        //领料单不可编辑时不允许删除；找不到领料单时放行
        try {
            pickMaterialService.checkIsAllowEdit(code);
            return true;
        }catch (UnmodifiableOrderException e){
            return false;
        } catch (NotFoundOrderException e){
            return true;
        }
    }

    /**
     * 出库单删除后，将领料单回退为待领料
     * @param vo
     * @return
     */
    @Override
    public Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo) {
        // Whatever rollBackToWait reports becomes the event's result.
        boolean s = pickMaterialService.rollBackToWait(vo.getSourceCode());
        return s;
    }

    @Override
    public Boolean onBackInboundOver(OnBackboundOverVO vo) {
        return true;
    }

    @Override
    public Boolean onWarehouseDispatchOver(OnDispatchOverVO vo) {
        return true;
    }
}
