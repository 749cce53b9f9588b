/*
 * Fans each inbound or outbound lifecycle event out to the modules tied to the order's source
 * document: production and delivery over RPC, and the purchase, transfer, dispatch and apply
 * modules. Each non-empty handler first resolves the order's source code and type into a SourceVO.
 * It copies that source id and code, plus the order id as stock code, into an event-specific VO.
 * It then calls the listeners in a fixed order. The before-hooks ask the production service
 * whether the order may go ahead and throw UnmodifiableOrderException when it answers false, which
 * lets the caller abort the pass or removal.
 */
package com.beltabex.service.storage.core.notify.impl;

import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundPassBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundRemoveOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundPassBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveOverVO;
import com.beltabex.service.production.web.ProductionRpcService;
import com.beltabex.service.purchase.core.event.PurchaseEvent;
import com.beltabex.service.purchase.core.impl.PurchaseEventImpl;
import com.beltabex.service.storage.apply.service.ApplyEvent;
import com.beltabex.service.storage.apply.service.impl.ApplyEventImpl;
import com.beltabex.service.storage.core.notify.NotifyService;
import com.beltabex.service.storage.dispatch.service.DispatchEvent;
import com.beltabex.service.storage.dispatch.service.impl.DispatchEventImpl;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inventory.bean.vo.SourceVO;
import com.beltabex.service.storage.inventory.service.impl.SourceSearch;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.transfer.service.TransferEvent;
import com.beltabex.service.storage.transfer.service.impl.TransferEventImpl;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class NotifyServiceImpl implements NotifyService {

    /**
     * Supplies both RPC clients: production through getProductionService and delivery through
     * getDeliverRpcService.
     */
    @Resource
    RpcManage rpcManage;
    @Resource(type = PurchaseEventImpl.class)
    PurchaseEvent purchaseEvent;
    @Resource(type = TransferEventImpl.class)
    TransferEvent transferEvent;
    @Resource(type = DispatchEventImpl.class)
    DispatchEvent dispatchEvent;
    /**
     * Resolves an order's source code and type into the SourceVO whose id and code every event VO
     * carries.
     */
    @Resource
    SourceSearch sourceSearch;
    @Resource(type = ApplyEventImpl.class)
    ApplyEvent applyEvent;

    @Override
    public void notifyRemoveAfter(InboundBO bo) {
        // The source is resolved before any listener runs, so an exception from the lookup means
        // no module is notified.
        SourceVO sourceVO = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        OnInboundRemoveOverVO vo = new OnInboundRemoveOverVO();
        vo.setStockCode(bo.getInboundId());
        vo.setSourceId(sourceVO.getSourceId());
        vo.setSourceCode(sourceVO.getSourceCode());

        //调拨入库删除
        transferEvent.onRemoveInboundOver(vo);
        //领用入库删除
        dispatchEvent.onRemoveInboundOver(vo);

    }

    @Override
    public void notifyRemoveAfter(OutboundBO bo) {
        // Outbound removal notifies production first, then transfer and dispatch; the inbound
        // counterpart skips production.
        SourceVO sourceVO = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        OnOutboundRemoveOverVO vo = new OnOutboundRemoveOverVO();
        vo.setStockCode(bo.getOutboundId());
        vo.setSourceId(sourceVO.getSourceId());
        vo.setSourceCode(sourceVO.getSourceCode());

        //生产扣物料部分删除
        getProductionRpcService().onRemoveOutboundOver(vo);
        //调拨出库删除
        transferEvent.onRemoveOutboundOver(vo);
        //领用出库删除
        dispatchEvent.onRemoveOutboundOver(vo);

    }

    /**
     * No pre-check is done for inbound removal, so this hook never blocks it.
     */
    @Override
    public void notifyRemoveBefore(InboundBO bo) {

    }

    @Override
    public void notifyRemoveBefore(OutboundBO bo) throws UnmodifiableOrderException {
        SourceVO source = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        OnOutboundRemoveBeforeVO vo = new OnOutboundRemoveBeforeVO();
        vo.setSourceId(source.getSourceId());
        vo.setSourceCode(source.getSourceCode());
        vo.setStockCode(bo.getOutboundId());

        // Production answers whether the source still allows this outbound order to change. On
        // false the removal is aborted, with the outbound id in the exception.
        boolean isNext = getProductionRpcService().onRemoveOutboundBefore(vo);
        if (!isNext) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getOutboundId(), "该来源单已经不可以再编辑出库单了.原因可能有 1.已经完成");
        }
    }

    @Override
    public void notifyCreateAfter(InboundBO bo) {

        SourceVO sourceVO = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        OnInboundCreateVO vo = new OnInboundCreateVO();
        vo.setStockCode(bo.getInboundId());
        vo.setSourceId(sourceVO.getSourceId());
        vo.setSourceCode(sourceVO.getSourceCode());


        //生产入库登记部分
        getProductionRpcService().onInboundCreate(vo);

        //领用备货完成部分
        if (bo.getSourceCodeType() == 301){
            applyEvent.onInboundAfter(bo.getSourceCode());
        }


    }

    @Override
    public void notifyCreateAfter(OutboundBO bo) {

        // Outbound creation notifies only the production service; transfer, dispatch and apply are
        // not told.
        SourceVO sourceVO = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        OnOutboundCreateVO vo = new OnOutboundCreateVO();
        vo.setStockCode(bo.getOutboundId());
        vo.setSourceId(sourceVO.getSourceId());
        vo.setSourceCode(sourceVO.getSourceCode());

        //生产出库登记部分
        getProductionRpcService().onOutboundCreate(vo);

    }

    @Override
    public void notifyPassBefore(InboundBO bo) throws UnmodifiableOrderException {
        SourceVO source = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        OnInboundPassBeforeVO vo = new OnInboundPassBeforeVO();
        vo.setSourceId(source.getSourceId());
        vo.setSourceCode(source.getSourceCode());
        vo.setStockCode(bo.getInboundId());
        //生产入库回调
        boolean isNext = getProductionRpcService().onInboundPassBefore(vo);
        // Same veto pattern as the outbound case, with the inbound id carried in the exception.
        if (!isNext) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getInboundId(), "该来源单已经不可以再建立入库单了.原因可能有 1.已经完成");
        }
    }

    @Override
    public void notifyPassBefore(OutboundBO bo) throws UnmodifiableOrderException {

        SourceVO source = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        OnOutboundPassBeforeVO vo = new OnOutboundPassBeforeVO();
        vo.setSourceId(source.getSourceId());
        vo.setSourceCode(source.getSourceCode());
        vo.setStockCode(bo.getOutboundId());
        //生产出库回调
        boolean isNext = getProductionRpcService().onOutboundPassBefore(vo);
        // A false answer stops the outbound pass before any pass-after notification can occur.
        if (!isNext) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getOutboundId(), "该来源单已经不可以再编辑出库单了.原因可能有 1.已经完成");
        }
    }

    @Override
    public void notifyPassAfter(InboundBO bo) {
        SourceVO source = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        OnInboundOverVO vo = new OnInboundOverVO();
        vo.setSourceId(source.getSourceId());
        vo.setSourceCode(source.getSourceCode());
        vo.setStockCode(bo.getInboundId());

        // Source id 21 also routes the event to the purchase module. This happens before
        // production, transfer and dispatch, which are notified for every inbound pass.
        if(vo.getSourceId() == 21){
            //调用采购模块完成入库逻辑
            purchaseEvent.onInboundOver(vo);
        }

        //生产入库时调用
        getProductionRpcService().onInboundOver(vo);

        //调拨入库
        transferEvent.onInboundOver(vo);
        //领用入库
        dispatchEvent.onInboundOver(vo);
    }

    @Override
    public void notifyPassAfter(OutboundBO bo) {
        SourceVO sourceVO = getSource(bo.getSourceCode(), bo.getSourceCodeType());
        OnOutboundOverVO vo = new OnOutboundOverVO();
        vo.setSourceId(sourceVO.getSourceId());
        vo.setSourceCode(sourceVO.getSourceCode());
        vo.setStockCode(bo.getOutboundId());

        //增加配送
        if ("1".equals(bo.getBusinessType())){
            rpcManage.getDeliverRpcService().onOutboundOver(vo,bo);
        }

        if ("2".equals(bo.getBusinessType())){
            rpcManage.getDeliverRpcService().onOutboundOver(vo,bo);
        }

        // Production, transfer and dispatch follow the optional delivery step on every outbound
        // pass.
        getProductionRpcService().onOutboundOver(vo);

        transferEvent.onOutboundOver(vo);

        dispatchEvent.onOutboundOver(vo);
    }

    @Override
    public void notifyPassRollback(InboundBO bo) {
        SourceVO source = getSource(bo.getSourceCode(), bo.getSourceCodeType());

        // Rollback uses OnBackboundOverVO for both directions. Unlike pass-after, inbound rollback
        // never calls the purchase module, even for source id 21.
        OnBackboundOverVO vo = new OnBackboundOverVO();
        vo.setSourceId(source.getSourceId());
        vo.setSourceCode(source.getSourceCode());
        vo.setStockCode(bo.getInboundId());
        //生产入库时调用
        getProductionRpcService().onBackInboundOver(vo);

        //调拨入库
        transferEvent.onInboundRollback(vo);

        //领用入库
        dispatchEvent.onInboundRollback(vo);


    }

    @Override
    public void notifyPassRollback(OutboundBO bo) {

        SourceVO sourceVO = getSource(bo.getSourceCode(), bo.getSourceCodeType());
        OnBackboundOverVO vo = new OnBackboundOverVO();
        vo.setSourceId(sourceVO.getSourceId());
        vo.setSourceCode(sourceVO.getSourceCode());
        vo.setStockCode(bo.getOutboundId());

        //增加配送
        if ("1".equals(bo.getBusinessType())){
            rpcManage.getDeliverRpcService().onBackOutboundOver(vo,bo);
        }

        if ("2".equals(bo.getBusinessType())){
            rpcManage.getDeliverRpcService().onBackOutboundOver(vo,bo);
        }


        //生产出库回调
        getProductionRpcService().onBackOutboundOver(vo);

        transferEvent.onOutboundRollback(vo);

        dispatchEvent.onOutboundRollback(vo);
    }

    /**
     * Single lookup path shared by all handlers, so every event VO is built from the same
     * resolution of code and type.
     */
    private SourceVO getSource(String sourceCode, Integer sourceCodeType) {
        SourceVO sourceVO = sourceSearch.getSource(sourceCode, sourceCodeType);
        return sourceVO;
    }

    /**
     * Fetched from RpcManage on each call rather than held in a field.
     */
    private ProductionRpcService getProductionRpcService(){
        return rpcManage.getProductionService();
    }
}
