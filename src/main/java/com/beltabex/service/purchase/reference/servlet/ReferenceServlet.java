package com.beltabex.service.purchase.reference.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;
import com.beltabex.service.purchase.reference.service.ReferenceService;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

/**
 * Controller for the v2_purchase_reference endpoints, which add or remove links between a purchase
 * order and an invoice, a transport invoice or an inbound record. Each endpoint returns the
 * service's boolean wrapped in BackResult.success.
 */
@Controller
public class ReferenceServlet extends PreparedFilterServlet {

    @Resource
    ReferenceService referenceService;
    /**
     * @api v2_purchase_reference/removeTransportInvoiceReference - 移除采购单的运费发票引用
     * @apiName removeTransportInvoiceReference
     * @apiGroup Reference
     * @apiParam {String} purchaseId 采购单ID
     * @apiParam {String} transportInvoiceId 运费发票ID
     */
    @WebMethod("v2_purchase_reference/removeTransportInvoiceReference")
    public Object removeTransportInvoiceReference(JsonParams param) throws UnmodifiableOrderException {
        // The remove endpoints read the two ids as plain strings. The save endpoints instead bind
        // the request to a ReferenceBean.
        String purchaseId = param.checkGetString("purchaseId");
        String transportInvoiceId = param.checkGetString("transportInvoiceId");
        // The boolean from the service is passed through as the payload. An
        // UnmodifiableOrderException from the service leaves this method uncaught.
        boolean result = referenceService.removeTransportInvoiceReference(purchaseId, transportInvoiceId);
        return com.mirifen.repertory.channel.entity.BackResult.success(result);
    }
    /**
     * @api v2_purchase_reference/removeInboundReference - 移除采购单的入库单引用
     * @apiName removeInboundReference
     * @apiGroup Reference
     * @apiParam {String} purchaseId 采购单ID
     * @apiParam {String} inboundId 入库单ID
     */
    @WebMethod("v2_purchase_reference/removeInboundReference")
    public Object removeInboundReference(JsonParams param) throws UnmodifiableOrderException {
        String purchaseId = param.checkGetString("purchaseId");
        String inboundId = param.checkGetString("inboundId");
        boolean result = referenceService.removeInboundReference(purchaseId, inboundId);
        return com.mirifen.repertory.channel.entity.BackResult.success(result);
    }
    /**
     * @api v2_purchase_reference/removeInvoiceReference - 移除采购单的发票引用
     * @apiName removeInvoiceReference
     * @apiGroup Reference
     * @apiParam {String} purchaseId 采购单ID
     * @apiParam {String} invoiceId 发票ID
     */
    @WebMethod("v2_purchase_reference/removeInvoiceReference")
    public Object removeInvoiceReference(JsonParams param) throws UnmodifiableOrderException {
        String purchaseId = param.checkGetString("purchaseId");
        String invoiceId = param.checkGetString("invoiceId");
        boolean result = referenceService.removeInvoiceReference(purchaseId, invoiceId);
        return com.mirifen.repertory.channel.entity.BackResult.success(result);
    }
    /**
     * @api v2_purchase_reference/saveInvoiceReference - 保存采购单发票引用
     * @apiName saveInvoiceReference
     * @apiGroup Reference
     * @apiParam {String} purchaseId 采购单ID
     * @apiParam {String} invoiceId 发票ID
     */
    @WebMethod("v2_purchase_reference/saveInvoiceReference")
    public Object saveInvoiceReference(JsonParams param) throws UnmodifiableOrderException {
        // The two field names are checked first. Then the request is bound as a whole to
        // ReferenceBean rather than reading only these two ids.
        param.check("purchaseId", "invoiceId");
        ReferenceBean ref = param.getEntity(ReferenceBean.class);
        boolean result = referenceService.saveInvoiceReference(ref);
        return com.mirifen.repertory.channel.entity.BackResult.success(result);
    }
    /**
     * @api v2_purchase_reference/saveTransportInvoiceReference - 保存采购单运费发票引用
     * @apiName saveTransportInvoiceReference
     * @apiGroup Reference
     * @apiParam {String} purchaseId 采购单ID
     * @apiParam {String} transportInvoiceId 运费发票ID
     */
    @WebMethod("v2_purchase_reference/saveTransportInvoiceReference")
    public Object saveTransportInvoiceReference(JsonParams param) throws UnmodifiableOrderException {
        // Same check-then-bind order as saveInvoiceReference, with transportInvoiceId in place of
        // invoiceId.
        param.check("purchaseId", "transportInvoiceId");
        ReferenceBean ref = param.getEntity(ReferenceBean.class);
        boolean result = referenceService.saveTransportInvoiceReference(ref);
        return com.mirifen.repertory.channel.entity.BackResult.success(result);
    }
    /**
     * @api v2_purchase_reference/saveInboundReference - 保存采购单入库引用
     * @apiName saveInboundReference
     * @apiGroup Reference
     * @apiParam {String} purchaseId 采购单ID
     * @apiParam {String} inboundId 入库单ID
     */
    @WebMethod("v2_purchase_reference/saveInboundReference")
    public Object saveInboundReference(JsonParams param) throws UnmodifiableOrderException, NotCreateOrderException {
        // This is the only endpoint here that also declares NotCreateOrderException, which it lets
        // through from saveInboundReference.
        param.check("purchaseId", "inboundId");
        ReferenceBean ref = param.getEntity(ReferenceBean.class);
        boolean result = referenceService.saveInboundReference(ref);
        // This is the same BackResult as the fully qualified calls above, reached through the
        // import.
        return BackResult.success(result);
    }
}
