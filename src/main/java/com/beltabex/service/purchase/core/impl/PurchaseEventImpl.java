/*
 * Spring service implementing PurchaseEvent by passing each of its four events unchanged to the
 * bean of class InvoiceEventImpl. It keeps no state and adds no checks, so each boolean result and
 * any exception come straight from that handler.
 */
package com.beltabex.service.purchase.core.impl;

import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnPurchaseRemoveOverVO;
import com.beltabex.service.purchase.core.event.PurchaseEvent;
import com.beltabex.service.purchase.core.impl.bean.vo.OnReferenceCreateOverVO;
import com.beltabex.service.purchase.core.impl.bean.vo.OnReferenceUpdateOverVO;
import com.beltabex.service.purchase.invoice.service.impl.InvoiceEventImpl;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * The purchase module's event entry: hands each event to the invoice handler.
 */
@Service
public class PurchaseEventImpl implements PurchaseEvent {

    /**
     * The field is typed as the PurchaseEvent interface, but type = InvoiceEventImpl.class
     * restricts injection to that class, so this class, itself a PurchaseEvent, does not match.
     */
    @Resource(type = InvoiceEventImpl.class)
    PurchaseEvent invoiceEvent;

    @Override
    public boolean onReferenceCreateOver(OnReferenceCreateOverVO vo) {
        return invoiceEvent.onReferenceCreateOver(vo);
    }

    @Override
    public boolean onReferenceUpdateOver(OnReferenceUpdateOverVO vo) {
        return invoiceEvent.onReferenceUpdateOver(vo);
    }

    @Override
    public boolean onInboundOver(OnInboundOverVO vo) {
        return invoiceEvent.onInboundOver(vo);
    }

    @Override
    public boolean onPurchaseRemove(OnPurchaseRemoveOverVO vo) {
        return invoiceEvent.onPurchaseRemove(vo);
    }
}
