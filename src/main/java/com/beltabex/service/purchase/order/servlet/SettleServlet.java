/*
 * Exposes the purchase settlement web methods, chiefly listing settlements by code and date range,
 * and creating a settlement for a purchase order. Creating reads the order total first. It then
 * recomputes unit prices on the inbound items sent in the request and commits them through
 * InboundDao. Finally it asks SettleService to compute a settlement from the order and saves it,
 * stamped with the current user, the creation time and the given settle date.
 */
package com.beltabex.service.purchase.order.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.purchase.order.bean.bo.OrderBO;
import com.beltabex.service.purchase.order.bean.bo.SettleBO;
import com.beltabex.service.purchase.order.service.OrderService;
import com.beltabex.service.purchase.order.service.SettleService;
import com.beltabex.service.storage.inbound.bean.InboundItemBean;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inbound.dao.InboundDao;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class SettleServlet extends PreparedFilterServlet {

    @Resource
    SettleService settleService;
    @Resource
    InboundDao inboundDao;

    @Resource
    OrderService orderService;

    @WebMethod("v2_purchase_settle/getById")
    public Object getById(JsonParams q) throws NotFoundOrderException {
        return null;
    }

    @WebMethod("v2_purchase_settle/getByCode")
    public Object getByCode(JsonParams q) throws NotFoundOrderException {
        return null;
    }

    @WebMethod("v2_purchase_settle/getList")
    public Object getList(JsonParams q) {
        String code = q.checkGetString("code");
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        List list = settleService.getList(code, beginDate, endDate, 999);
        return BackResult.data(list);
    }


    @WebMethod("v2_purchase_settle/create")
    public Object create(JsonParams q) throws ServiceException {
        String purchaseId = q.checkGetString("purchaseId");
        String settleDate = q.checkGetString("settleDate");
        // The order is loaded here, before the item update below is committed, and this same
        // object is what countToSettle receives.
        OrderBO order = orderService.getTotalById(purchaseId);
        /**
         * 1. 修改并保存新的信息
         * 2. 计算结算金额
         * 3. 保存结算信息
         */
        InboundBO bo = q.getEntity(InboundBO.class);
        for (InboundItemBean e : bo.getInboundItemList()) {
            // Unit price is amount divided by inbound count, rounded half-up to 2 decimal places:
            // 100.00 over 3 gives 33.33, and 200.00 over 3 gives 66.67. A zero count makes
            // BigDecimal.divide throw ArithmeticException, which ends the request before anything
            // is written.
            e.setPrice(e.getAmount().divide(e.getInboundCount(),2,BigDecimal.ROUND_HALF_UP));
            // The VAT-excluded unit price is derived the same way from the VAT-excluded total,
            // with the same rounding and the same zero-count behaviour.
            e.setVatExcludedUnitPrice(e.getVatExcludedPrice().divide(e.getInboundCount(),2,BigDecimal.ROUND_HALF_UP));
            e.setUpdateTime(DateUtils.now());
        }


        // The item changes are committed in their own transaction before the settlement is
        // computed, so they stay saved even if settleService.create later returns false.
        inboundDao.updateItem(bo.getInboundItemList()).commit();



        SettleBO settleBO = settleService.countToSettle(order);

        // Creation time, creator id and creator display name come from the server clock and the
        // current request user, not from the request body.
        settleBO.setCreateTime(DateUtils.now());
        settleBO.setCreateUserId(Current.getUser().getUserId());
        settleBO.setCreateUserName(Current.getUser().getDisplayName());
        settleBO.setStatus(5);
        settleBO.setSettleDate(settleDate);
        boolean s = settleService.create(settleBO);


        // The boolean from settleService.create is the only result handed back, through
        // BackResult.success.
        return BackResult.success(s);
    }

    @WebMethod("v2_purchase_settle/removeByCode")
    public Object removeByCode(JsonParams q)
            throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException, RepeatExistError {

        return null;
    }
}
