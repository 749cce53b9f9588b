/*
 * Declares the transport invoice service on top of the generic Service contract. It adds a
 * reference lookup by invoice id, batch loading by a list of ids, and a pair of status changes
 * that pass an invoice or undo the pass.
 */
package com.beltabex.service.purchase.transport.service;

import com.beltabex.global.base.Service;
import com.beltabex.service.purchase.reference.bean.bo.ReferenceBO;
import com.beltabex.service.purchase.transport.bean.InvoiceBean;
import com.beltabex.service.purchase.transport.bean.bo.InvoiceBO;

import java.util.List;

public interface InvoiceService extends Service<InvoiceBO, InvoiceBean> {
    /**
     * 按运费发票ID获取关联单据
     */
    List<ReferenceBO> getRefByInvoiceId(String id);

    List<InvoiceBO> getById(List<String> ids);

    boolean pass(String id);

    boolean rollbackPass(String id);
}
