/*
 * Reacts to purchase events by keeping invoice reference status and reference records in step.
 * When a reference is created or updated, the linked invoice moves to reference status 15, unless
 * it has already reached 20. When an inbound record from source 21 completes, a reference with an
 * empty invoice id is saved. When a purchase is removed, all of its references are deleted.
 * Invoices are read through InvoiceService, and references through ReferenceService.
 */
package com.beltabex.service.purchase.invoice.service.impl;

import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnPurchaseRemoveOverVO;
import com.beltabex.service.purchase.core.event.PurchaseEvent;
import com.beltabex.service.purchase.core.impl.bean.ReferenceOverBean;
import com.beltabex.service.purchase.core.impl.bean.vo.OnReferenceCreateOverVO;
import com.beltabex.service.purchase.core.impl.bean.vo.OnReferenceUpdateOverVO;
import com.beltabex.service.purchase.invoice.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.invoice.service.InvoiceService;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;
import com.beltabex.service.purchase.reference.service.ReferenceService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class InvoiceEventImpl implements PurchaseEvent {

    @Resource
    ReferenceService referenceService;

    @Resource
    InvoiceService invoiceService;


    /**
     * Returns true while the reference status is below 20. This keeps an invoice already at 20
     * from being moved back to 15. A missing invoice raises NotFoundOrderException.
     */
    public boolean isUpdateInvoiceRefStatus(String invoiceId) throws NotFoundOrderException {
        InvoiceBO invoice = invoiceService.getById(invoiceId);
        if (invoice.getRefStatus() >= 20) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The reference is looked up by id to find its invoice. If that invoice is not found, the
     * exception is swallowed and success stays true, so the event still reports success.
     */
    public boolean updateInvoiceRefStatusToIng(ReferenceOverBean vo)
    {
        ReferenceBean reference = referenceService.getRefById(vo.getReferenceId());
        boolean success = true;
        try {
            boolean isUpdate = isUpdateInvoiceRefStatus(reference.getInvoiceId());
            if (isUpdate) {
                success = invoiceService.updateRefStatusToIng(reference.getInvoiceId());
            }
        } catch (NotFoundOrderException e) {

        }
        return success;
    }

    @Override
    public boolean onReferenceCreateOver(OnReferenceCreateOverVO vo) {
        // The create and update VOs are passed as ReferenceOverBean, so both must be that type or
        // a subtype of it.
        boolean success = updateInvoiceRefStatusToIng(vo);
        return success;
    }

    @Override
    public boolean onReferenceUpdateOver(OnReferenceUpdateOverVO vo) {
        boolean success = updateInvoiceRefStatusToIng(vo);
        return success;
    }

    @Override
    public boolean onInboundOver(OnInboundOverVO vo) {
        // Only source id 21 creates a reference. Any other source is accepted with no change.
        if (21 == vo.getSourceId()) {
            return onPurchaseOrder(vo);
        }
        return true;
    }

    @Override
    public boolean onPurchaseRemove(OnPurchaseRemoveOverVO vo) {
        boolean s = referenceService.removeRefByPurchaseId(vo.getPurchaseId());
        return s;
    }

    /**
     * The save result and any NotCreateOrderException are discarded, so this always returns true.
     */
    public boolean onPurchaseOrder(OnInboundOverVO vo) {
        //创建一条发票为空的参考
        ReferenceBean ref = new ReferenceBean();
        ref.setPurchaseId(vo.getSourceCode());
        ref.setInboundId(vo.getStockCode());
        ref.setInvoiceId("");

        boolean s = false;
        try {
            s = referenceService.saveInboundReference(ref);
        } catch (NotCreateOrderException e) {
        }
        return true;
    }

}
