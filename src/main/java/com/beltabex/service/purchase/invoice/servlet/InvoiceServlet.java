/*
 * Serves the purchase-invoice web endpoints, each reading parameters from a JsonParams request,
 * calling a service and wrapping the outcome in a BackResult. Most handlers read one id, hand it
 * to InvoiceService and return its boolean through BackResult.success. createInvoice fills a new
 * invoice before saving it: it assigns ids, a code, initial statuses and the creating user, copies
 * names from the user, supplier and item RPC services, and computes each line's tax-inclusive and
 * tax-excluded amounts. getInvoiceList loads invoices in a date range, then attaches to each one
 * the orders reached through its reference records.
 */
package com.beltabex.service.purchase.invoice.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.supplier.bean.bo.SupplierBO;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.purchase.invoice.bean.InvoiceItemBean;
import com.beltabex.service.purchase.invoice.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.invoice.service.InvoiceService;
import com.beltabex.service.purchase.order.service.OrderService;
import com.beltabex.service.purchase.reference.bean.bo.ReferenceBO;
import com.beltabex.service.purchase.reference.service.ReferenceService;
import com.beltabex.service.purchase.rpc.RpcManage;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;

@Controller
public class InvoiceServlet extends PreparedFilterServlet {
    @Resource
    InvoiceService invoiceService;
    /**
     * Entry point to the user, base-data and item RPC services; createInvoice uses all three to
     * fill display names and item details that the request does not carry.
     */
    @Resource
    RpcManage rpcMange;
    @Resource
    ReferenceService referenceService;
    @Resource
    OrderService orderService;
    @WebMethod("v2_purchase_invoice/passInvoice")
    public Object passInvoice(JsonParams q) {
        String id = q.checkGetString("id");
        // The boolean from the service is returned as is, so a false result still comes back
        // inside a success wrapper and the caller must check its value.
        boolean s = invoiceService.passInvoice(id);
        return BackResult.success(s);
    }

    @WebMethod("v2_purchase_invoice/rollbackInvoiceToWait")
    public Object rollbackInvoiceToWait(JsonParams q) {
        String id = q.checkGetString("id");
        // Same shape as passInvoice: one id in, the service's boolean out.
        boolean s = invoiceService.rollbackInvoiceToWait(id);
        return BackResult.success(s);
    }

    @WebMethod("v2_purchase_invoice/createInvoice")
    public Object createInvoice(JsonParams q) throws ParamsError {
        // The whole request body is bound to an InvoiceBO, and its line items arrive in the same
        // object through getInvoiceItemList.
        InvoiceBO bo = q.getEntity(InvoiceBO.class);
        UserBO user = rpcMange.getUserRpcService().getUserById(bo.getTalkUserId());
        SupplierBO supplier = rpcMange.getBaseDataRpcService().getSupplierById(bo.getSupplierId());
        // The primary key is always generated on the server and overwrites any id the client sent;
        // the same value becomes the parent id of every line below.
        String id = RandomUtils.generateStrId();
        String code = bo.getPurchaseInvoiceCode();
        // A code the client supplies is kept; null, empty or whitespace-only codes are blank to
        // StringUtils.isBlank, so in those cases the service issues a new one.
        if(StringUtils.isBlank(code)){
            code = invoiceService.newCode();
        }
        bo.setPurchaseInvoiceCode(code);
        bo.setCreateTime(DateUtils.now());
        bo.setPurchaseInvoiceId(id);
        // New invoices start with both status and refStatus set to 10, whatever the request
        // carried.
        bo.setStatus(10);
        bo.setRefStatus(10);
        // The creator comes from the user bound to the current request, not from the body, so a
        // client cannot set it.
        bo.setCreateUserId(Current.getUser().getUserId());
        bo.setCreateUserName(Current.getUser().getDisplayName());
        // Talk user and supplier names are looked up from the ids in the body and stored on the
        // invoice, so they keep the values read at creation time.
        bo.setTalkUserName(user.getDisplayName());
        bo.setSupplierName(supplier.getGysName());

        List<InvoiceItemBean> invoiceItemList = bo.getInvoiceItemList();
        // For each line: a new line id, the invoice id as parent, unit, name and type copied from
        // the item service, then the tax amounts.
        for(InvoiceItemBean invoiceItem : invoiceItemList){
            ItemBO item = rpcMange.getItemRpcService().getItemById(invoiceItem.getItemId());
            invoiceItem.setPurchaseInvoiceItemId(RandomUtils.generateStrId());
            invoiceItem.setPurchaseInvoiceId(id);
            invoiceItem.setUnitId(item.getUnitId());
            invoiceItem.setItemName(item.getName());
            invoiceItem.setUnitName(item.getUnit());
            invoiceItem.setItemTypeId(item.getItemTypeId());
            invoiceItem.setItemTypeName(item.getItemTypeName());
            /*
            税价计算
             */
            invoiceItem.setVatInclusivePrice(invoiceItem.getVatInclusiveUnitPrice().multiply(invoiceItem.getQuantity()));
            // Order matters because each step reads the value set by the step before. The
            // inclusive total is the unit price times the quantity, computed just above. The
            // excluded total divides it by (1 + taxRate) and rounds half up to two decimals. The
            // excluded unit price divides that total by the quantity, also rounded to two
            // decimals. Example: 11.30 × 10 = 113.00; 113.00 / 1.13 = 100.00; 100.00 / 10 = 10.00;
            // tax 113.00 − 100.00 = 13.00. A quantity of zero makes the second BigDecimal divide
            // throw ArithmeticException.
            invoiceItem.setVatExcludedPrice(invoiceItem.getVatInclusivePrice().divide(invoiceItem.getTaxRate().add( new BigDecimal(1)), 2, BigDecimal.ROUND_HALF_UP));
            invoiceItem.setVatExcludedUnitPrice(invoiceItem.getVatExcludedPrice().divide(invoiceItem.getQuantity(), 2, BigDecimal.ROUND_HALF_UP));
            // Tax is taken as the difference rather than as price × rate, so the excluded price
            // plus the tax always equals the inclusive price exactly, with no rounding gap.
            invoiceItem.setTaxExpenses(invoiceItem.getVatInclusivePrice().subtract(invoiceItem.getVatExcludedPrice()));
        }
        // All enrichment is done before this single call, so the service receives the complete
        // invoice with its fully computed lines.
        boolean s = invoiceService.createInvoice(bo);
        return BackResult.success(s);
    }

    @WebMethod("v2_purchase_invoice/removeInvoice")
    public Object removeInvoice(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException {
        String id = q.checkGetString("id");
        // Both declared exceptions come from the service and pass to the framework unhandled.
        boolean s = invoiceService.removeInvoice(id);
        return BackResult.success(s);
    }

    @WebMethod("v2_purchase_invoice/getInvoiceById")
    public Object getInvoiceById(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("id");
        // Returned through BackResult.data, unlike the mutators, which use success;
        // NotFoundOrderException propagates when the service throws it.
        InvoiceBO bo = invoiceService.getById(id);
        return BackResult.data(bo);
    }

    @WebMethod("v2_purchase_invoice/getInvoiceByCode")
    public Object getInvoiceByCode(JsonParams q) throws NotFoundOrderException {
        String code = q.checkGetString("code");
        InvoiceBO bo = invoiceService.getByCode(code);
        return BackResult.data(bo);
    }

    @WebMethod("v2_purchase_invoice/getInvoiceList")
    public Object getInvoiceList(JsonParams q) {
        // Both bounds are required strings and are passed to the service unparsed, so their format
        // is whatever getList expects.
        String invoiceBeginDate = q.checkGetString("invoiceBeginDate");
        String invoiceEndDate = q.checkGetString("invoiceEndDate");
        List<InvoiceBO> list = invoiceService.getList(invoiceBeginDate, invoiceEndDate);
        // Each invoice costs two more service calls, one for its references and one for its
        // orders, so the response time grows with the number of invoices in the range.
        for(InvoiceBO bo : list){
            List<ReferenceBO> refList = referenceService.getRefByInvoiceId(bo.getPurchaseInvoiceId());
            // ListUtil collects the purchaseId values from the reference records, and the orders
            // loaded for those ids replace the invoice's order list.
            bo.setOrderList(
                    orderService.getById(
                            ListUtil.getAttrListNotEmpty(refList, "purchaseId")
                    )
            );
        }
        return BackResult.data(list);
    }

    @WebMethod("v2_purchase_invoice/refStatusToOver")
    public Object refStatusToOver(JsonParams q) {
        String id = q.checkGetString("id");
        // This handler and the next differ only in the service method they call, so one updates
        // the ref status and the other the transport ref status of the same invoice id.
        boolean s = invoiceService.updateRefStatusToOver(id);
        return BackResult.success(s);
    }

    @WebMethod("v2_purchase_invoice/transportRefStatusToOver")
    public Object transportRefStatusToOver(JsonParams q) {
        String id = q.checkGetString("id");
        boolean s = invoiceService.updateTransportRefStatusToOver(id);
        return BackResult.success(s);
    }
}
