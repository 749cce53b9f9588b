/*
 * Turns feed header rows from FeedDao into FeedBO view objects and writes each feed as one
 * transaction. Every BO gets its department name through the RPC cache. Single-feed lookups also
 * attach the material and machine lines, while list results carry only the header. Removal loads
 * the feed by code first, so a missing or already deleted feed raises the not-found error before
 * anything is written.
 */
package com.beltabex.service.production.feed.service.impl;

import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.feed.bean.FeedBean;
import com.beltabex.service.production.feed.bean.bo.FeedBO;
import com.beltabex.service.production.feed.dao.FeedDao;
import com.beltabex.service.production.feed.service.FeedService;
import com.beltabex.service.production.rpc.RpcServiceCache;
import com.beltabex.service.production.step.service.StepService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class FeedServiceImpl implements FeedService {
    @Resource
    FeedDao feedDao;
    @Resource
    RpcServiceCache rpcServiceCache;
    @Resource
    StepService stepService;

    @Override
    public void checkIsAllowEdit(FeedBO feedBO) throws UnmodifiableOrderException, NotAuthorityException {

    }

    @Override
    public String newCode() {
        // Delegates to Tools with the YL_ prefix and the erp_production_feedcode key; the servlet
        // calls this once per new feed.
        return Tools.genTimeSequenceDefault("YL_", "erp_production_feedcode");
    }

    @Override
    public FeedBO toBO(FeedBean bean) {
        FeedBO bo = new FeedBO(bean);

        // One department lookup per BO, so getList makes one lookup for each row returned.
        bo.setDepartmentName(rpcServiceCache.getDepartmentById(bo.getDepartmentId()).getDepartmentName());

        return bo;
    }

    @Override
    public FeedBO getById(String id) throws NotFoundOrderException {
        FeedBean bean = feedDao.getById(id);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }
        FeedBO bo = toBO(bean);

        // Lines are fetched with the id of the loaded row rather than the caller's argument, which
        // lets getByCode reuse the same calls.
        bo.setFeedItemList(feedDao.getItemById(bo.getFeedId()));
        bo.setFeedMachineList(feedDao.getMachineById(bo.getFeedId()));

        return bo;
    }

    @Override
    public FeedBO getByCode(String code) throws NotFoundOrderException {
        FeedBean bean = feedDao.getByCode(code);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(code);
        }
        FeedBO bo = toBO(bean);

        bo.setFeedItemList(feedDao.getItemById(bo.getFeedId()));
        bo.setFeedMachineList(feedDao.getMachineById(bo.getFeedId()));

        return bo;
    }

    @Override
    public List<FeedBO> getList(String code, String beginTime, String endTime, int factId) {
        List<FeedBean> list = feedDao.getList(code, beginTime, endTime, factId);
        List<FeedBO> boList = new ArrayList<>();
        for (FeedBean bean : list) {
            FeedBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public boolean create(FeedBO bo) {
        Transaction tr = SqlEx.transaction();

        // The header, the items and the optional machines are queued into one outer transaction
        // and committed together; the returned boolean is the commit's success flag.
        tr.putTr(feedDao.create(bo));
        tr.putTr(feedDao.createItem(bo.getFeedItemList()));
        if (bo.getFeedMachineList() != null) {
            tr.putTr(feedDao.createMachine(bo.getFeedMachineList()));
        }

        return tr.commit().success();
    }

    @Override
    public boolean removeByCode(String code) throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException {
        FeedBO bo = getByCode(code);
        // getByCode has already thrown if the code is unknown or soft-deleted; the edit check must
        // pass before the delete is queued.
        checkIsAllowEdit(bo);

        Transaction tr = SqlEx.transaction();

        String id = bo.getFeedId();
        tr.putTr(feedDao.removeById(id));

        return tr.commit().success();
    }
}
