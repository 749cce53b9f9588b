/*
 * Declares the purchase invoice operations that other services and event handlers call: code
 * generation, creation, removal, lookups, and moving the invoice status or reference status to
 * fixed codes. Lookups by id or code throw NotFoundOrderException when no live invoice matches.
 * Writes report success as a boolean.
 */
package com.beltabex.service.purchase.invoice.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.purchase.invoice.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;

import java.util.List;

public interface InvoiceService {

    String newCode();
    boolean createInvoice(InvoiceBO bo) throws ParamsError;
    boolean updateRefStatusToOver(String id);
    boolean updateRefStatusToNA(String id);
    boolean updateRefStatusToIng(String id);
    boolean removeInvoice(String id) throws NotFoundOrderException, UnmodifiableOrderException;
    InvoiceBO getByCode(String code) throws NotFoundOrderException;
    InvoiceBO getById(String id) throws NotFoundOrderException;
    /**
     * In the implementation shown, this returns one entry per input id in the same order, with
     * null for each id that was not found.
     */
    List<InvoiceBO> getById(List<String> ids);
    List<InvoiceBO> getList(String invoiceBeginDate, String invoiceEndDate);

    boolean passInvoice(String id);
    boolean rollbackInvoiceToWait(String id);

    ReferenceBean getReferenceByInvoice(String purchaseCode, String invoiceCode);
    ReferenceBean getReferenceByTransportInvoice(String purchaseCode,String transportInvoiceCode);
    boolean updateTransportRefStatusToOver(String id);
}
