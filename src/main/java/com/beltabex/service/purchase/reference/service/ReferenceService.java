/*
 * Declares the operations on purchase link rows: creating a link from a purchase to an inbound, an
 * invoice or a transport invoice; reading links by ref id, invoice, transport invoice or purchase;
 * and removing one link or every link of a purchase. Boolean results report whether the database
 * commit succeeded. The three saves and removeReference declare exceptions for links that are not
 * allowed.
 */
package com.beltabex.service.purchase.reference.service;

import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;
import com.beltabex.service.purchase.reference.bean.bo.ReferenceBO;

import java.util.List;

public interface ReferenceService {
    boolean saveInboundReference(ReferenceBean ref) throws NotCreateOrderException;

    boolean saveInvoiceReference(ReferenceBean ref) throws UnmodifiableOrderException;

    boolean saveTransportInvoiceReference(ReferenceBean ref) throws UnmodifiableOrderException;

    ReferenceBean getRefById(String id);

    List<ReferenceBO> getRefByInvoiceId(String invoiceId);

    List<ReferenceBO> getRefByTransportInvoiceId(String transportInvoiceId);

    List<ReferenceBean> getRefByPurchaseId(String purchaseId) throws NotFoundOrderException;

    boolean removeReference(String refId) throws UnmodifiableOrderException;

    boolean removeRefByPurchaseId(String id);

    boolean removeTransportInvoiceReference(String purchaseId, String transportId);

    boolean removeInvoiceReference(String purchaseId, String invoiceId);

    boolean removeInboundReference(String purchaseId, String inboundId);
}
