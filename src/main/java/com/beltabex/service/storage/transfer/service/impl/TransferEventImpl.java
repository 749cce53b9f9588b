/*
 * Spring service that reacts to inbound and outbound events by moving a transfer's STATUS together
 * with its IS_INBOUND or IS_OUTBOUND flag. Each handler first checks the VO's source id and
 * returns true at once for any other source. Otherwise it looks the transfer up by the VO's source
 * code through TransferService and writes both columns via TransferDao in one committed
 * transaction. Finishing outbound sets status 20 with IS_OUTBOUND 1, and finishing inbound sets 30
 * with IS_INBOUND 1. Rolling back inbound returns to 20 with IS_INBOUND 0, and rolling back
 * outbound returns to 15 with IS_OUTBOUND 0.
 */
package com.beltabex.service.storage.transfer.service.impl;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundRemoveOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveOverVO;
import com.beltabex.service.storage.transfer.bean.bo.TransferBO;
import com.beltabex.service.storage.transfer.dao.TransferDao;
import com.beltabex.service.storage.transfer.service.TransferEvent;
import com.beltabex.service.storage.transfer.service.TransferService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class TransferEventImpl  implements TransferEvent {
    @Resource
    TransferService transferService;
    @Resource
    TransferDao transferDao;
    /**
     * The Integer sourceId is unboxed for the comparison with 4, so a null source id throws a
     * NullPointerException instead of returning false.
     */
    private boolean isTransferSource(Integer sourceId){
        return sourceId == 4;
    }
    @Override
    public Boolean onInboundOver(OnInboundOverVO vo) {
        if(!isTransferSource(vo.getSourceId())){
            return true;
        }
        // A NotFoundOrderException is only printed to the error stream, and the boolean returned
        // by transferInbound is not used; the handler returns true either way. The other handlers
        // below follow the same pattern.
        try {
            transferInbound(vo.getSourceCode());
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public Boolean onOutboundOver(OnOutboundOverVO vo) {
        if(!isTransferSource(vo.getSourceId())){
            return true;
        }
        try {
            transferOutbound(vo.getSourceCode());
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true for every source without reading or writing any transfer; onRemoveInboundOver
     * below does the same.
     */
    @Override
    public Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo) {
        if(!isTransferSource(vo.getSourceId())){
            return true;
        }
        return true;
    }

    @Override
    public Boolean onRemoveInboundOver(OnInboundRemoveOverVO vo) {
        if(!isTransferSource(vo.getSourceId())){
            return true;
        }
        return true;
    }

    @Override
    public Boolean onInboundRollback(OnBackboundOverVO vo) {
        if(!isTransferSource(vo.getSourceId())){
            return true;
        }
        try {
            rollbackToWaitInbound(vo.getSourceCode());
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public Boolean onOutboundRollback(OnBackboundOverVO vo) {
        if(!isTransferSource(vo.getSourceId())){
            return true;
        }
        try {
            rollbackToWaitOutbound(vo.getSourceCode());
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Both updates go into one transaction that is committed together, and the method returns
     * commit().success(). The status written here, 20, is the same one transferOutbound sets.
     */
    public boolean rollbackToWaitInbound(String code) throws NotFoundOrderException {
        TransferBO bo=transferService.getTransferByCode(code);

        Transaction tr = SqlEx.transaction();
        tr.putTr(transferDao.updateStatus(bo.getTransferId(),20));
        tr.putTr(transferDao.updateIsInbound(bo.getTransferId(),0));
        return tr.commit().success();
    }

    /**
     * Mirrors rollbackToWaitInbound on the outbound side, writing STATUS 15 and resetting
     * IS_OUTBOUND to 0.
     */
    public boolean rollbackToWaitOutbound(String code) throws NotFoundOrderException {
        TransferBO bo=transferService.getTransferByCode(code);

        Transaction tr = SqlEx.transaction();
        tr.putTr(transferDao.updateStatus(bo.getTransferId(),15));
        tr.putTr(transferDao.updateIsOutbound(bo.getTransferId(),0));
        return tr.commit().success();
    }

    /**
     * getTransferByCode runs first, so an unknown code throws NotFoundOrderException before any
     * transaction is built; onOutboundOver catches it.
     */
    public boolean transferOutbound(String code) throws NotFoundOrderException {
        TransferBO transferBO=transferService.getTransferByCode(code);
        Transaction tr = SqlEx.transaction();
        tr.putTr(transferDao.updateStatus(transferBO.getTransferId(),20));
        tr.putTr(transferDao.updateIsOutbound(transferBO.getTransferId(),1));
        return tr.commit().success();
    }

    /**
     * Writes STATUS 30 and IS_INBOUND 1, committed together as in transferOutbound.
     */
    public boolean transferInbound(String code) throws NotFoundOrderException {
        TransferBO transferBO=transferService.getTransferByCode(code);
        Transaction tr = SqlEx.transaction();
        tr.putTr(transferDao.updateStatus(transferBO.getTransferId(),30));
        tr.putTr(transferDao.updateIsInbound(transferBO.getTransferId(),1));
        return tr.commit().success();
    }
}
