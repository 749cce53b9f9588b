/*
 * Manages loss records attached to BOM items, reading and writing them through the DAO and adding
 * the item type name from the RPC item cache to each record read. Every read goes through toBO, so
 * each returned record carries that name. Each write runs in its own transaction and reports
 * whether it committed. save chooses between update and create by looking up an existing record
 * for the same BOM and item.
 */
package com.beltabex.service.production.bom.service.impl;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.bom.bean.bo.BomBO;
import com.beltabex.service.production.bom.dao.BomLossDao;
import com.beltabex.service.production.bom.service.BomLossService;
import com.beltabex.service.production.bom.service.BomService;
import com.beltabex.service.production.plan.bean.LossBean;
import com.beltabex.service.production.plan.bean.bo.LossBO;
import com.beltabex.service.production.rpc.RpcServiceCache;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BomLossServiceImpl implements BomLossService {

    @Resource
    BomLossDao bomLossDao;
    @Resource
    BomService bomService;
    @Resource
    RpcServiceCache rpcServiceCache;

    @Override
    public List<LossBO> getLossByEnable(String itemId) {
        // Only enabled BOMs with at least one item come back here, so their ids alone select the
        // loss records.
        List<BomBO> bomList = bomService.getBomByEnable(itemId);
        List<String> bomId = ListUtil.getAttrList(bomList, "bomId");
        // With no enabled BOM the DAO is not queried and an empty list is returned.
        if (bomId.isEmpty()) {
            return new ArrayList<>();
        } else {
            return getList(bomId);
        }
    }

    public LossBO toBO(LossBean bean) {
        LossBO bo = new LossBO(bean);
        // One cache lookup per record, so getList performs one lookup for each row the DAO
        // returns.
        ItemBO item = rpcServiceCache.getItemById(bo.getItemId());
        bo.setItemTypeName(item.getItemTypeName());
        return bo;
    }

    @Override
    public LossBO getById(String id) throws NotFoundOrderException {
        LossBean bean = bomLossDao.getById(id);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }
        LossBO bo = toBO(bean);
        return bo;
    }

    @Override
    public LossBO find(String bomId, String itemId) {
        LossBean bean = bomLossDao.get(bomId, itemId);
        if (bean == null) {
            return null;
        }
        LossBO bo = toBO(bean);
        return bo;
    }

    @Override
    public RecordSet getItemLossList(String bomId, String itemTypeName, String itemName, String itemCode) {
        return Logic.getMaterialLogic().getAllWlByLossSel(bomId, itemTypeName, itemName, itemCode);
    }

    @Override
    public List<LossBO> getList(List<String> bomId) {
        List<LossBean> list = bomLossDao.getLossList(bomId);
        List<LossBO> boList = new ArrayList<>();
        for (LossBean bean : list) {
            LossBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public boolean save(LossBO bo) {
        // Upsert keyed by BOM id and item id: an existing record keeps its loss id so the update
        // targets the same row, otherwise a new random id is assigned. Either way the caller's
        // object is modified.
        LossBO old = find(bo.getBomId(), bo.getItemId());
        if (old != null) {
            bo.setLossId(old.getLossId());
            return update(bo);
        }
        bo.setLossId(RandomUtils.generateStrId());
        return create(bo);
    }

    public boolean update(LossBO lossBO) {
        Transaction tr = SqlEx.transaction();
        tr.putTr(bomLossDao.update(lossBO));
        return tr.commit().success();
    }

    /**
     * Inserts the record as given; unlike save, it does not assign a loss id.
     */
    @Override
    public boolean create(LossBO lossBO) {
        Transaction tr = SqlEx.transaction();
        tr.putTr(bomLossDao.create(lossBO));
        return tr.commit().success();
    }

    @Override
    public boolean removeById(String id) throws NotFoundOrderException {
        // throws if the loss record does not exist
        getById(id);
        // Removal runs only after the existence check above, so a missing id raises
        // NotFoundOrderException before any transaction is opened.
        Transaction tr = SqlEx.transaction();
        tr.putTr(bomLossDao.remove(id));
        return tr.commit().success();
    }

}
