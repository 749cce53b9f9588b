/*
 * Implements the StockEvent hooks for outsourced-transfer orders. Every hook returns true and does
 * nothing else, except onInboundOver. That hook takes the event's source code as the order's
 * OUT_CODE and commits a status change to 15 through OutOfDao. It then returns whether that commit
 * succeeded.
 */
package com.beltabex.service.production.outof.service.impl;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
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
import com.beltabex.service.production.outof.dao.OutOfDao;
import com.beltabex.service.production.rpc.RpcManage;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OutOfEventServiceImpl implements StockEvent {
    @Resource
    RpcManage rpcManage;
    @Resource
    OutOfDao outOfDao;

    @Override
    public Boolean onOutboundPassBefore(OnOutboundPassBeforeVO vo) {
        return true;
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

    @Override
    public Boolean onOutboundOver(OnOutboundOverVO vo) {
        return true;
    }

    @Override
    public Boolean onInboundOver(OnInboundOverVO vo) {

        vo.getStockCode();

        // The source code is used directly as OUT_CODE, the same key that inboundNotify moves to
        // status 15.
        String outOfCode = vo.getSourceCode();

        // The single update is still wrapped in a batch transaction so that its commit result can
        // be returned to the event caller.
        Transaction tr = SqlEx.transaction();

        //完成外购调拨
        tr.putTr(outOfDao.updateStatus(outOfCode, 15));

        // The code is not checked beforehand, so an unknown code updates no row, and the result
        // reflects only commit success.
        boolean s = tr.commit().success();
        return s;
    }

    @Override
    public Boolean onBackOutboundOver(OnBackboundOverVO vo) {
        return true;
    }

    @Override
    public Boolean onRemoveOutboundBefore(OnOutboundRemoveBeforeVO vo) {
        return true;
    }

    @Override
    public Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo) {
        return true;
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
