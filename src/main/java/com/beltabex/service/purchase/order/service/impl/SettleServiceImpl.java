/*
 * Builds and saves purchase settlements. countToSettle finds the inbounds linked to a purchase
 * order and turns each inbound line into a settlement item. Each item gets VAT-inclusive and
 * VAT-excluded totals and rounded unit prices. The draft has a fresh random id and a JS_ code but
 * is saved only when it is passed to create. create writes the header and its items in one
 * transaction.
 */
package com.beltabex.service.purchase.order.service.impl;

import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.rpc.RpcServiceCache;
import com.beltabex.service.purchase.order.bean.SettleBean;
import com.beltabex.service.purchase.order.bean.SettleItemBean;
import com.beltabex.service.purchase.order.bean.bo.OrderBO;
import com.beltabex.service.purchase.order.bean.bo.SettleBO;
import com.beltabex.service.purchase.order.dao.SettleDao;
import com.beltabex.service.purchase.order.service.SettleService;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;
import com.beltabex.service.purchase.reference.service.ReferenceService;
import com.beltabex.service.storage.inbound.bean.InboundItemBean;
import com.beltabex.service.storage.inbound.dao.InboundDao;
import com.beltabex.service.storage.inbound.service.InboundService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SettleServiceImpl implements SettleService {

    @Resource
    SettleDao settleDao;
    @Resource
    InboundDao inboundDao;
    @Resource
    ReferenceService referenceService;
    @Resource
    InboundService inboundService;
    @Resource
    RpcServiceCache rpcServiceCache;

    @Override
    public void checkIsAllowEdit(SettleBO settleBO) throws UnmodifiableOrderException, NotAuthorityException {

    }

    @Override
    public String newCode() {
        return Tools.genTimeSequenceDefault("JS_", "erp_purchase_settlecode");
    }

    @Override
    public SettleBO toBO(SettleBean settleBean) {
        return null;
    }

    @Override
    public SettleBO getById(String id) throws NotFoundOrderException {
        return null;
    }

    @Override
    public SettleBO getByCode(String code) throws NotFoundOrderException {
        return null;
    }

    @Override
    public List<SettleBO> getList(String code, String beginTime, String endTime, int factId) {
        return null;
    }

    @Override
    public boolean create(SettleBO settleBO) throws NotCreateOrderException {
        // The header and item inserts are committed together, and the result is the commit's
        // success flag.
        Transaction tr = SqlEx.transaction();
        tr.putTr(settleDao.create(settleBO));
        tr.putTr(settleDao.createItem(settleBO.getSettleItemList()));
        boolean success = tr.commit().success();
        return success;
    }

    @Override
    public boolean removeByCode(String code)
            throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException {
        return false;
    }

    @Override
    public SettleBO countToSettle(OrderBO order) {
        SettleBO settleBO = new SettleBO();
        settleBO.setPurchaseOrder(order);
        // The header gets this id here, and every item copies it as settleId, which ties the items
        // to the header.
        String settleId = RandomUtils.generateStrId();
        settleBO.setSettleId(settleId);
        settleBO.setSettleCode(newCode());
        List<ReferenceBean> list = null;
        try {
            list = referenceService.getRefByPurchaseId(order.getOrderId());
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
        List<String> inboundId = ListUtil.getAttrListNotEmpty(list, "inboundId");
        // A single query loads the lines of all linked inbounds.
        List<InboundItemBean> inboundItemBeans = inboundDao.getListByInboundIds(inboundId);

        List<SettleItemBean> settleItemBeans = new ArrayList<>();
        for (InboundItemBean bean : inboundItemBeans) {
            SettleItemBean siBean = new SettleItemBean();
            siBean.setSettleItemId(RandomUtils.generateStrId());
            siBean.setItemId(bean.getItemId());
            // Item name, type and unit come from the item cache, with one lookup per inbound line.
            ItemBO item = rpcServiceCache.getItemById(bean.getItemId());
            siBean.setItemName(item.getName());
            siBean.setItemTypeId(item.getItemTypeId());
            siBean.setItemTypeName(item.getItemTypeName());
            siBean.setUnitId(item.getUnitId().toString());
            siBean.setUnitName(item.getUnit());
            siBean.setQuantity(bean.getInboundCount());
            siBean.setSettleId(settleId);
            siBean.setVatInclusivePrice(bean.getAmount());
            // BigDecimal divide with scale 2 and rounding mode 4 (half up). For example, an amount
            // of 2.50 over a count of 4 is 0.625, which gives 0.63. A zero inbound count makes
            // divide throw ArithmeticException.
            siBean.setVatInclusiveUnitPrice(bean.getAmount().divide(bean.getInboundCount(), 2, 4));
            siBean.setVatExcludedPrice(bean.getVatExcludedPrice());
            // The VAT-excluded unit price uses the same rounding, so unit price times quantity can
            // differ from the stored total by the rounding.
            siBean.setVatExcludedUnitPrice(bean.getVatExcludedPrice().divide(bean.getInboundCount(), 2, 4));
            settleItemBeans.add(siBean);
        }
        settleBO.setSettleItemList(settleItemBeans);
        return settleBO;
    }
}
