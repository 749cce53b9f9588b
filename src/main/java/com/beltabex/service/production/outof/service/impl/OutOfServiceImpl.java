/*
 * Implements the order service on top of OutOfDao. Reads assemble an OutOfBO from the header bean,
 * a status name from ConstantLib, and the items fetched by OUT_CODE. Writes collect DAO
 * Transactions into one SqlEx.transaction() and report commit().success(). Status 15 is set by
 * inboundNotify and by the inbound-over event, and it drives both the notify checks and the to-do
 * list.
 */
package com.beltabex.service.production.outof.service.impl;

import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.core.constant.ConstantLib;
import com.beltabex.service.production.core.impl.bean.TodoTaskBean;
import com.beltabex.service.production.outof.bean.OutOfBean;
import com.beltabex.service.production.outof.bean.OutOfItemBean;
import com.beltabex.service.production.outof.bean.bo.OutOfBO;
import com.beltabex.service.production.outof.dao.OutOfDao;
import com.beltabex.service.production.outof.service.OutOfService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 外购调拨服务
 */
@Service
public class OutOfServiceImpl implements OutOfService {

    @Resource
    OutOfDao outOfDao;

    /**
     * Returns the DAO item delete as a Transaction, so that removeOutOf can add it to its batch.
     */
    public Transaction removeOutItemById(String outItemId) {
        return outOfDao.removeOutOfItemById(outItemId);
    }

    @Override
    public boolean createOutOf(OutOfBO outOfBO) {

        // The header and every item insert share one batch, so the single commit result covers all
        // of them. An empty item list still saves the header.
        Transaction tr = SqlEx.transaction();

        Transaction trMain = outOfDao.createOutOf(outOfBO);
        tr.putTr(trMain);

        for (OutOfItemBean outItem : outOfBO.getOutOfItemList()) {
            Transaction trItem = outOfDao.createOutOfItem(outItem);
            tr.putTr(trItem);
        }

        boolean s = tr.commit().success();
        return s;
    }

    @Override
    public boolean removeOutOf(String outOfCode) {

        Transaction tr = SqlEx.transaction();
        OutOfBO outOfBO = null;
        try {
            // Loading the order first supplies the item ids to delete. A missing order returns
            // true, so removing an unknown code counts as success.
            outOfBO = getOutOfByCode(outOfCode);
        } catch (NotFoundOrderException e) {
            return true;
        }

        // The header is only stamped with DELETE_TIME while its items are physically deleted, all
        // in the same commit.
        Transaction trMain = outOfDao.removeOutOf(outOfCode);
        tr.putTr(trMain);

        for (OutOfItemBean outOfItem :
                outOfBO.getOutOfItemList()) {
            Transaction trItem = removeOutItemById(outOfItem.getOutItemId());
            tr.putTr(trItem);
        }
        boolean s = tr.commit().success();
        return s;
    }

    @Override
    public List<OutOfBO> getOutOfList(String beginCreateDate, String endCreateDate, int factId) {
        // Each order triggers its own item query, so a range holding 3 orders costs 1 + 3 = 4
        // queries.
        List<OutOfBean> list = outOfDao.getOutOfList(beginCreateDate, endCreateDate, factId);

        List<OutOfBO> boList = new ArrayList<>();

        for (OutOfBean bean : list) {

            OutOfBO bo = toBO(bean);

            bo.setOutOfItemList(
                    outOfDao.getOutOfItemListByOutCode(bo.getOutCode())
            );

            boList.add(bo);
        }

        return boList;
    }

    public OutOfBO toBO(OutOfBean bean) {
        OutOfBO bo = new OutOfBO(bean);
        // The name is looked up from the numeric status, so every BO built here carries both.
        bo.setStatusName(ConstantLib.getOutofStatus(bo.getStatus()));
        return bo;
    }

    @Override
    public OutOfBO getOutOfByCode(String outOfCode) throws NotFoundOrderException {

        OutOfBean bean = outOfDao.getOutOfByCode(outOfCode);
        // A null header, whether absent or soft-deleted, becomes NotFoundOrderException, which
        // removeOutOf relies on to return true.
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(outOfCode);
        }

        OutOfBO bo = toBO(bean);

        List<OutOfItemBean> outItemList = outOfDao.getOutOfItemListByOutCode(outOfCode);
        bo.setOutOfItemList(outItemList);

        return bo;
    }

    @Override
    public boolean inboundNotify(String outOfCode) throws UnmodifiableOrderException, NotFoundOrderException {
        OutOfBO outOf = getOutOfByCode(outOfCode);
        // Only statuses below 15 reach the update. Status 10 moves to 15, 15 is rejected as a
        // repeat notice, and 20 is rejected because the flow has ended.
        if (15 == outOf.getStatus()) {
            throw ExceptionFactory.newUnmodifiableOrderException(outOfCode, "不能重复通知");
        }

        if (15 < outOf.getStatus()) {
            throw ExceptionFactory.newUnmodifiableOrderException(outOfCode, "流程已经结束");
        }

        Transaction tr = outOfDao.updateStatus(outOfCode, 15);
        return tr.commit().success();
    }

    @Override
    public String newCode() {
        // Codes use the prefix JC_ and the sequence key erp_production_outofcode. Their exact
        // format comes from Tools.genTimeSequenceDefault.
        return Tools.genTimeSequenceDefault("JC_", "erp_production_outofcode");
    }

    public List<TodoTaskBean> getDodoTaskList() {
        int type = 15;
        String taskTypeName = ConstantLib.getStockSourceName(type);
        //入库成功
        List<OutOfBean> list = outOfDao.getOutOfList(15, 15);
        List<TodoTaskBean> todoList = new ArrayList<>(list.size());
        for (OutOfBean bean : list) {
            TodoTaskBean vo = new TodoTaskBean();
            vo.setCreateTime(bean.getCreateTime());
            vo.setSourceCode(bean.getOutCode());
            vo.setCreateUserName(bean.getCreateUserName());
            vo.setRemark(bean.getRemark());
            vo.setSourceId(type);
            vo.setSourceName(taskTypeName);
            vo.setStatusName(ConstantLib.getOutofStatus(bean.getStatus()));
            todoList.add(vo);
        }
        return todoList;
    }
}
