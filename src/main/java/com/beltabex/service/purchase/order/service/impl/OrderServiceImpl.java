/*
 * Handles purchase-order reads and status changes through OrderDao, and fills in user names and
 * item details from the RPC cache. getById is the base load, and the close, stop, in-progress and
 * remove paths call it first. A missing order therefore raises NotFoundOrderException before any
 * write happens. getTotalById adds storage applies, plus the invoices and inbounds that the
 * reference service links to the order. Removal commits the delete and then raises a
 * purchase-remove event. onRemoveApplyOver resets an order to status 1 once no stock apply uses it
 * as source.
 */
package com.beltabex.service.purchase.order.service.impl;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.repertory.channel.utils.Tools;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.production.core.impl.bean.vo.OnPurchaseRemoveOverVO;
import com.beltabex.service.purchase.core.event.PurchaseEvent;
import com.beltabex.service.purchase.core.impl.PurchaseEventImpl;
import com.beltabex.service.purchase.invoice.service.InvoiceService;
import com.beltabex.service.purchase.order.bean.OrderBean;
import com.beltabex.service.purchase.order.bean.OrderItemBean;
import com.beltabex.service.purchase.order.bean.bo.OrderBO;
import com.beltabex.service.purchase.order.bean.bo.OrderItemBO;
import com.beltabex.service.purchase.order.dao.OrderDao;
import com.beltabex.service.purchase.order.service.OrderService;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;
import com.beltabex.service.purchase.reference.service.ReferenceService;
import com.beltabex.service.purchase.rpc.RpcManage;
import com.beltabex.service.storage.apply.service.ApplyService;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcServiceCache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OrderServiceImpl implements OrderService {
    @Resource
    InventoryService inventoryService;
    @Resource
    OrderDao orderDao;
    @Resource(type = PurchaseEventImpl.class)
    PurchaseEvent eventService;
    @Resource
    RpcServiceCache rpcServiceCache;
    @Resource
    OrderService orderService;
    @Resource
    ApplyService applyService;
    @Resource
    RpcManage rpcMange;
    @Resource
    ReferenceService referenceService;
    @Resource
    InvoiceService purchaseInvoiceService;
    @Resource
    com.beltabex.service.purchase.transport.service.InvoiceService transportInvoiceService;
    @Resource
    InboundService inboundService;

    /**
     * The creator name is always looked up, and the verifier name only when a verify user id is
     * set, so an unverified order skips the second lookup.
     */
    public OrderBO toBO(OrderBean bean) {
        OrderBO bo = new OrderBO(bean);

        // Expects the cache to resolve the creator id, because the returned user is read with no
        // null check.
        UserBO user = rpcServiceCache.getUserById(bo.getUserId());
        bo.setCreateUserName(user.getDisplayName());

        if (bo.getVerifyUserId() != null) {
            UserBO verifyUser = rpcServiceCache.getUserById(bo.getVerifyUserId());
            bo.setVerifyUserName(verifyUser.getDisplayName());
        }
        return bo;
    }

    @Override
    public OrderBO getById(String id) throws NotFoundOrderException {
        OrderBean bean = orderDao.getOrderById(id);

        // A missing row becomes NotFoundOrderException, and the status and remove methods use this
        // as their existence check.
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }
        OrderBO bo = toBO(bean);
        // The list starts empty, so an order with no lines still returns a non-null item list.
        bo.setOrderItemList(new ArrayList<>());
        for (OrderItemBean e : orderDao.getOrderItemByOrderId(bo.getOrderId())) {
            OrderItemBO ebo = new OrderItemBO(e);
            // Each order line costs one cache lookup, which supplies its item code, spec, unit and
            // supplier period.
            ItemBO item = rpcServiceCache.getItemById(ebo.getWlId());
            ebo.setItemCode(item.getCode());
            ebo.setItemSpec(item.getSpec());
            ebo.setUnitName(item.getUnit());
            ebo.setGysPeriod(item.getGysPeriod() + "");
            bo.getOrderItemList().add(ebo);
        }
        return bo;
    }

    @Override
    public OrderBO getTotalById(String id) throws NotFoundOrderException {
        // Reuses getById, so a missing order fails here before any applies or references are
        // fetched.
        OrderBO bo = getById(id);
        bo.setApplyList(applyService.getBySourceCode(bo.getOrderId()));

        // 关联单据数据
        List<ReferenceBean> list = null;
        try {
            list = referenceService.getRefByPurchaseId(bo.getOrderId());
        } catch (NotFoundOrderException e) {
            return bo;
        }

        // Each call collects one named id attribute from the reference rows, and a related service
        // is queried only when that list is non-empty.
        List<String> transportInvoiceId = ListUtil.getAttrListNotEmpty(list, "transportInvoiceId");
        if (!transportInvoiceId.isEmpty()) {
            bo.setTransportInvoiceList(transportInvoiceService.getById(transportInvoiceId));
        }
        List<String> invoiceId = ListUtil.getAttrListNotEmpty(list, "invoiceId");
        if (!invoiceId.isEmpty()) {
            bo.setPurchaseInvoiceList(purchaseInvoiceService.getById(invoiceId));
        }
        List<String> inboundId = ListUtil.getAttrListNotEmpty(list, "inboundId");
        if (!inboundId.isEmpty()) {
            bo.setInboundList(inboundService.getById(inboundId));
        }
        return bo;
    }

    @Override
    public List<OrderBO> getById(List<String> ids) {
        List<OrderBO> list = new ArrayList<>();
        // LinkedHashSet drops duplicates but keeps first-seen order, so for example [a, b, a]
        // loads a and then b, once each.
        for (String id : new LinkedHashSet<>(ids)) {
            OrderBO bo;
            try {
                bo = getById(id);
            } catch (NotFoundOrderException e) {
                // A missing order stays in the result as null, so the result size equals the
                // number of distinct ids, not the number of orders found.
                bo = null;
            }
            list.add(bo);
        }
        return list;
    }

    @Override
    public boolean closeOrder(String id) throws NotFoundOrderException {
        // Called only for its NotFoundOrderException; the loaded order is thrown away.
        getById(id);

        // Status 61 is written here, 71 by stopOrder, 11 by ingOrder and 1 by rollbackToInit.
        boolean s = orderDao.changeOrderStatus(id, 61);
        return s;
    }

    @Override
    public boolean stopOrder(String id) throws NotFoundOrderException {
        getById(id);

        boolean s = orderDao.changeOrderStatus(id, 71);
        return s;
    }


    @Override
    public boolean verifyOrder(String id) throws NotFoundOrderException {
        // Unlike the other status changes, no existence check runs first, and the DAO result alone
        // decides the return value.
        boolean s = orderDao.changeOrderVerifyStatus(id);
        return s;
    }

    @Override
    public boolean ingOrder(String id) throws NotFoundOrderException {
        getById(id);

        boolean s = orderDao.changeOrderStatus(id, 11);
        return s;
    }

    @Override
    public void onRemoveApplyOver(String purchaseId) {
        try {
            flushPurchaseStatus(purchaseId);
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the order to status 1 only when no stock apply still has this purchase as its source;
     * otherwise the status is left alone.
     */
    public void flushPurchaseStatus(String purchaseId) throws NotFoundOrderException {
        List<StockApplyBO> list = inventoryService.getStockApplyBySourceCode(purchaseId);
        if (list.isEmpty()) {
            rollbackToInit(purchaseId);
        }
    }

    @Override
    public boolean removeOrderById(String id) {
        try {
            // Loading first checks that the order exists and also keeps the order for the event
            // sent after the delete.
            OrderBO order = getById(id);
            boolean success = orderDao.removeOrderById(id).commit().success();

            if (success) {
                // The remove event fires only after a successful commit.
                notifyRemoveOrder(order);
            }

            return success;
        } catch (NotFoundOrderException e) {
            // An order that is already absent counts as removed, so repeating a removal returns
            // true.
            return true;
        }
    }

    /**
     * Any Throwable from the event is printed and swallowed, so a committed delete still reports
     * success to the caller.
     */
    private void notifyRemoveOrder(OrderBO order) {
        try {
            OnPurchaseRemoveOverVO vo = new OnPurchaseRemoveOverVO();
            vo.setPurchaseId(order.getOrderId());
            eventService.onPurchaseRemove(vo);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public Record getOrderList(Context ctx, String WL_TYPE, String GYS_ID, String START_TIME, String END_TIME, String STATE, int PAY_DONE, int page, int count, String ORDER_ID, String INBOUND_STATUS_BEGIN, String INBOUND_STATUS_END) {
        // Arguments are passed on by position; the interface names these parameters START_TIME2,
        // CODE, BEGIN_INBOUND and END_INBOUND, so only their order links the two.
        return Logic.getGysOrderLogic().getAllGysPageList(ctx, WL_TYPE, GYS_ID, START_TIME, END_TIME, STATE, PAY_DONE, page, count, ORDER_ID, INBOUND_STATUS_BEGIN, INBOUND_STATUS_END);
    }


    public boolean rollbackToInit(String id) throws NotFoundOrderException {
        boolean s = orderDao.changeOrderStatus(id, 1);
        return s;
    }


    @Override
    public String newCode() {
        // SettleServiceImpl uses the same generator with the JS_ prefix and its own key, so the
        // prefix tells order codes from settlement codes.
        return Tools.genTimeSequenceDefault("CG_", "t_sys_ordercode");
    }
}
