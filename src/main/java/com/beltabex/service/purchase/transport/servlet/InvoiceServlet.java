/*
 * Exposes transport invoice operations as web methods under v2_transport_invoice/. Each reads its
 * parameters from JsonParams, delegates to InvoiceService and wraps the outcome in BackResult.
 * Read methods enrich invoices through ReferenceService, and the list also adds the purchase
 * orders that the references point to. create fills every server-side field before the service
 * checks and stores the invoice: id, code, time, statuses, creator, the negotiating user's name,
 * and each item's fixed fields and pre-tax price.
 */
package com.beltabex.service.purchase.transport.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.purchase.order.service.OrderService;
import com.beltabex.service.purchase.reference.bean.bo.ReferenceBO;
import com.beltabex.service.purchase.reference.service.ReferenceService;
import com.beltabex.service.purchase.rpc.RpcManage;
import com.beltabex.service.purchase.transport.bean.InvoiceItemBean;
import com.beltabex.service.purchase.transport.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.transport.bean.vo.InvoiceVO;
import com.beltabex.service.purchase.transport.service.InvoiceService;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;

@Controller
public class InvoiceServlet extends PreparedFilterServlet {
    @Resource
    InvoiceService invoiceService;
    @Resource
    RpcManage rpcMange;
    @Resource
    ReferenceService referenceService;
    @Resource
    OrderService orderService;

    @WebMethod("v2_transport_invoice/getById")
    public Object getById(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("id");
        InvoiceBO bo = invoiceService.getById(id);
        // References are looked up by the id stored on the loaded invoice and attached to the VO
        // rather than the BO.
        List<ReferenceBO> refList = referenceService.getRefByTransportInvoiceId(bo.getTransportInvoiceId());
        InvoiceVO vo = new InvoiceVO(bo);
        vo.setReferenceList(refList);
        return BackResult.data(vo);
    }

    @WebMethod("v2_transport_invoice/getByCode")
    public Object getByCode(JsonParams q) throws NotFoundOrderException {
        return null;
    }

    @WebMethod("v2_transport_invoice/getList")
    public Object getList(JsonParams q) {
        String invoiceBeginDate = q.checkGetString("invoiceBeginDate");
        String invoiceEndDate = q.checkGetString("invoiceEndDate");
        String invoiceCode=q.checkGetString("invoiceCode");
        List<InvoiceBO> list = invoiceService.getList(invoiceCode, invoiceBeginDate, invoiceEndDate, 999);
        for(InvoiceBO bo:list){
            // Each invoice triggers one reference lookup and one order lookup, so the request
            // makes two extra service calls per listed invoice. Orders are fetched by the
            // purchaseId values gathered from that invoice's references.
            List<ReferenceBO> refList = referenceService.getRefByTransportInvoiceId(bo.getTransportInvoiceId());
            bo.setOrderList(orderService.getById(ListUtil.getAttrListNotEmpty(refList,"purchaseId")));
        }
        return BackResult.data(list);
    }

    @WebMethod("v2_transport_invoice/create")
    public Object create(JsonParams q) throws ServiceException {
        InvoiceBO bo = q.getEntity(InvoiceBO.class);

        // 第三方用户
        UserBO user = rpcMange.getUserRpcService().getUserById(bo.getTalkUserId());

        // One generated id is used both as the header id and as every item's transportInvoiceId,
        // which links the items to the header.
        String id = RandomUtils.generateStrId();
        String code = bo.getTransportInvoiceCode();
        // A code supplied by the client is kept as it is. The service rejects it later if another
        // invoice already uses it.
        if (StringUtils.isBlank(code)) {
            code = invoiceService.newCode();
        }

        bo.setTransportInvoiceCode(code);
        bo.setCreateTime(DateUtils.now());
        bo.setTransportInvoiceId(id);
        // Both statuses start at 10. pass moves the status to 15, and rollbackPass sets it back to
        // 10.
        bo.setStatus(10);
        bo.setRefStatus(10);
        //创建人
        bo.setCreateUserId(Current.getUser().getUserId());
        bo.setCreateUserName(Current.getUser().getDisplayName());
        bo.setTalkUserName(user.getDisplayName());

        //子表处理
        List<InvoiceItemBean> invoiceItemList = bo.getInvoiceItemList();
        // A null item list is skipped here, but the service's create then rejects a null or empty
        // list.
        if (invoiceItemList != null) {
            for (InvoiceItemBean invoiceItem : invoiceItemList) {
                invoiceItem.setInvoiceItemId(RandomUtils.generateStrId());
                // Every item is forced to item id "1" and the fixed name, whatever the client sent
                // for those fields.
                invoiceItem.setItemId("1");
                invoiceItem.setItemName("陆运费");
                invoiceItem.setTransportInvoiceId(id);
                // The pre-tax price is price / (1 + taxRate), rounded half-up to 2 decimals, so
                // taxRate is a fraction. For example, price 100 with taxRate 0.09 gives 100 / 1.09
                // = 91.743..., which becomes 91.74.
                invoiceItem.setVatExcludedPrice(invoiceItem.getPrice().divide(invoiceItem.getTaxRate().add(new BigDecimal(1)),2,BigDecimal.ROUND_HALF_UP));
            }
        }
        // 创建
        boolean s = invoiceService.create(bo);
        return BackResult.success(s);
    }

    @WebMethod("v2_transport_invoice/removeByCode")
    public Object removeByCode(JsonParams q) throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException, RepeatExistError {
        String code = q.checkGetString("code");
        boolean s = invoiceService.removeByCode(code);
        return BackResult.success(s);
    }

    @WebMethod("v2_transport_invoice/pass")
    public Object pass(JsonParams q) {
        String id=q.checkGetString("id");
        // The service returns true for an id that does not exist, so this responds with success in
        // that case too.
        boolean s=invoiceService.pass(id);
        return BackResult.success(s);
    }

    @WebMethod("v2_transport_invoice/rollbackPass")
    public Object rollbackPass(JsonParams q) {
        String id=q.checkGetString("id");
        boolean s=invoiceService.rollbackPass(id);
        return BackResult.success(s);
    }

}
