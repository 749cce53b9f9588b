/*
 * Implements the link service on ReferenceDao and adds guards before writes. Invoice and transport
 * invoice links are checked in two ways. The first check is the invoice's refStatus, read through
 * the matching invoice service. The second is whether a link for the same purchase and invoice
 * pair already exists. Inbound links are refused when the inbound already has any link at all.
 * Each write commits its DAO transaction immediately and returns the commit's success flag.
 */
package com.beltabex.service.purchase.reference.service.impl;

import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.purchase.core.event.PurchaseEvent;
import com.beltabex.service.purchase.core.impl.PurchaseEventImpl;
import com.beltabex.service.purchase.invoice.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.invoice.service.InvoiceService;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;
import com.beltabex.service.purchase.reference.bean.bo.ReferenceBO;
import com.beltabex.service.purchase.reference.dao.ReferenceDao;
import com.beltabex.service.purchase.reference.service.ReferenceService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ReferenceServiceImpl implements ReferenceService {

    @Resource(type = PurchaseEventImpl.class)
    PurchaseEvent eventService;
    @Resource
    ReferenceDao referenceDao;
    @Resource
    InvoiceService invoiceService;
    /**
     * Transport invoices have a separate InvoiceService, written with its full name so it does not
     * clash with the purchase InvoiceService above.
     */
    @Resource
    com.beltabex.service.purchase.transport.service.InvoiceService transportInvoiceService;

    /**
     * Runs two checks in order: the invoice must still be editable by its refStatus, and this
     * purchase and invoice pair must have no existing link. Either failure throws
     * UnmodifiableOrderException carrying the invoice id.
     */
    public void checkAllowEditInvoiceReference(String purchaseId, String invoiceId) throws UnmodifiableOrderException {
        if (!isAllowEditReferenceByInvoice(invoiceId)) {
            throw ExceptionFactory.newUnmodifiableOrderException(invoiceId, "该采购发票已经结束勾稽, 不能更改");
        }
        if (!isAllowAddReferenceByInvoice(purchaseId, invoiceId)) {
            throw ExceptionFactory.newUnmodifiableOrderException(invoiceId, "该采购发票已经勾稽了采购单：" + purchaseId);
        }
    }

    /**
     * True only when no existing link row is found for this exact purchase and invoice pair, so
     * linking the same pair twice is refused.
     */
    public boolean isAllowAddReferenceByInvoice(String purchaseId, String invoiceId) {
        ReferenceBean bean = invoiceService.getReferenceByInvoice(purchaseId, invoiceId);
        if (bean == null) {
            return true;
        }
        return false;
    }

    /**
     * Same two checks as checkAllowEditInvoiceReference, using the transport invoice's status and
     * its existing link.
     */
    public void checkAllowEditTransportInvoiceReference(String purchaseId, String transportInvoiceId) throws UnmodifiableOrderException {
        if (!isAllowEditReferenceByTransportInvoice(transportInvoiceId)) {
            throw ExceptionFactory.newUnmodifiableOrderException(transportInvoiceId, "该运输发票已经结束勾稽, 不能更改");
        }
        if (!isAllowAddReferenceByTransportInvoice(purchaseId, transportInvoiceId)) {
            throw ExceptionFactory.newUnmodifiableOrderException(transportInvoiceId, "该运输发票已经勾稽了采购单：" + purchaseId);
        }
    }

    public boolean isAllowAddReferenceByTransportInvoice(String purchaseId, String transportInvoiceId) {
        ReferenceBean bean = invoiceService.getReferenceByTransportInvoice(purchaseId, transportInvoiceId);
        if (bean == null) {
            return true;
        }
        return false;
    }

    // a reference status of 20 or above can no longer be edited
    public boolean isAllowEditReference(int refStatus){
        // For example, status 19 returns true, while 20 and 35 return false.
        if(refStatus >= 20){
            return false;
        }
        return true;
    }

    public boolean isAllowEditReferenceByInvoice(String invoiceId) {
        try {
            InvoiceBO invoice = invoiceService.getById(invoiceId);
            return isAllowEditReference(invoice.getRefStatus());
        } catch (NotFoundOrderException e) {
            return true;
        }
    }

    public boolean isAllowEditReferenceByTransportInvoice(String transportInvoiceId) {
        try {
            com.beltabex.service.purchase.transport.bean.bo.InvoiceBO invoice = transportInvoiceService.getById(transportInvoiceId);
            return isAllowEditReference(invoice.getRefStatus());
        } catch (NotFoundOrderException e) {
            return true;
        }
    }

    @Override
    public boolean saveInvoiceReference(ReferenceBean ref) throws UnmodifiableOrderException {
        // The guard runs before a ref id is generated, so a refused link leaves the caller's bean
        // unchanged.
        checkAllowEditInvoiceReference(ref.getPurchaseId(), ref.getInvoiceId());
        Transaction tr = SqlEx.transaction();
        // Any refId the caller set is overwritten with a freshly generated one, and the caller's
        // bean carries the new id afterwards.
        ref.setRefId(RandomUtils.generateStrId());
        tr.putTr(referenceDao.createInvoiceRef(ref));
        boolean success = tr.commit().success();
        return success;
    }

    @Override
    public boolean saveTransportInvoiceReference(ReferenceBean ref) throws UnmodifiableOrderException {
        checkAllowEditTransportInvoiceReference(ref.getPurchaseId(), ref.getTransportInvoiceId());
        Transaction tr = SqlEx.transaction();
        ref.setRefId(RandomUtils.generateStrId());
        tr.putTr(referenceDao.createTransportInvoiceRef(ref));
        boolean success = tr.commit().success();
        return success;
    }


    @Override
    public boolean removeReference(String refId) throws UnmodifiableOrderException {
        // A row that is already gone counts as success, so removing the same id twice returns true
        // both times.
        ReferenceBean ref = getRefById(refId);
        if (ref == null) {
            return true;
        }
        // The same invoice guard used by saveInvoiceReference runs on this row's purchase and
        // invoice ids before the delete.
        checkAllowEditInvoiceReference(ref.getPurchaseId(), ref.getInvoiceId());
        Transaction tr = referenceDao.removeById(refId);
        boolean s = tr.commit().success();
        return s;
    }

    @Override
    public boolean removeRefByPurchaseId(String id) {
        Transaction tr = SqlEx.transaction();
        tr.putTr(referenceDao.removeRefByPurchaseId(id));
        return tr.commit().success();
    }

    @Override
    public boolean removeTransportInvoiceReference(String purchaseId, String transportId) {
        // Finds the row by the purchase and transport invoice pair; a missing row returns true,
        // and no refStatus guard is applied before deleting.
        ReferenceBean ref = referenceDao.getByTransportInvoiceId(purchaseId, transportId);
        if (ref == null) {
            return true;
        }
        boolean s = referenceDao.removeById(ref.getRefId()).commit().success();
        return s;
    }

    @Override
    public boolean removeInvoiceReference(String purchaseId, String invoiceId) {
        // Same lookup-then-delete pattern for invoice links, also without the refStatus guard.
        ReferenceBean ref = referenceDao.getByInvoice(purchaseId, invoiceId);
        if (ref == null) {
            return true;
        }
        boolean s = referenceDao.removeById(ref.getRefId()).commit().success();
        return s;
    }

    @Override
    public boolean removeInboundReference(String purchaseId, String inboundId) {
        ReferenceBean ref = referenceDao.getByInbound(purchaseId, inboundId);
        if (ref == null) {
            return true;
        }
        boolean s = referenceDao.removeById(ref.getRefId()).commit().success();
        return s;
    }

    @Override
    public boolean saveInboundReference(ReferenceBean ref) throws NotCreateOrderException {
        // The transaction is opened and the id generated before the duplicate check, but nothing
        // is added to the transaction until that check passes.
        Transaction tr = SqlEx.transaction();
        ref.setRefId(RandomUtils.generateStrId());
        // Any existing row for this inbound id, under any purchase, blocks the insert; the message
        // names the purchase id of the new link.
        if (!referenceDao.getByInboundId(ref.getInboundId()).isEmpty()) {
            throw ExceptionFactory.newNotCreateOrder("该入库单存在勾稽采购单 : " + ref.getPurchaseId() + ",不能重复");
        }
        // createRef writes all four link columns, so an invoice or transport invoice id already
        // set on the bean is stored as well.
        tr.putTr(referenceDao.createRef(ref));
        boolean s = tr.commit().success();
        return s;
    }

    @Override
    public ReferenceBean getRefById(String id) {
        ReferenceBean bean =  referenceDao.getRefById(id);
        return bean;
    }

    @Override
    public List<ReferenceBO> getRefByInvoiceId(String id) {
        // Each row is copied into a ReferenceBO, and no matching rows gives an empty list.
        List<ReferenceBean> list =  referenceDao.getByInvoiceId(id);
        List<ReferenceBO> boList = new ArrayList<>();
        for (ReferenceBean ref : list) {
            ReferenceBO bo = new ReferenceBO(ref);
            boList.add(bo);
        }
        return boList;
    }


    @Override
    public List<ReferenceBO> getRefByTransportInvoiceId(String id) {
        List<ReferenceBean> list =  referenceDao.getByTransportInvoiceId(id);
        List<ReferenceBO> boList = new ArrayList<>();
        for (ReferenceBean ref : list) {
            ReferenceBO bo = new ReferenceBO(ref);
            boList.add(bo);
        }
        return boList;
    }



    @Override
    public List<ReferenceBean> getRefByPurchaseId(String purchaseId) {
        // Returns the DAO list unchanged; this implementation declares no NotFoundOrderException,
        // even though the interface allows one.
        List<ReferenceBean> refList = referenceDao.getByPurchaseId(purchaseId);
        return  refList;
    }
}
