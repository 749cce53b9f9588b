/*
 * Extends the invoice business object with a list of reference records, so a caller can carry an
 * invoice together with its references. Both converting constructors hand their argument straight
 * to the parent constructor and leave the list null.
 */
package com.beltabex.service.purchase.invoice.bean.vo;

import com.beltabex.service.purchase.invoice.bean.InvoiceBean;
import com.beltabex.service.purchase.invoice.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.reference.bean.bo.ReferenceBO;

import java.util.List;

public class InvoiceVO extends InvoiceBO {

    /**
     * Stays null until setReferenceList is called, because no constructor fills it.
     */
    private List<ReferenceBO> referenceList;

    public InvoiceVO() {
    }

    public InvoiceVO(InvoiceBean bean) {
        super(bean);
    }

    public InvoiceVO(InvoiceBO bean) {
        super(bean);
    }


    public List<ReferenceBO> getReferenceList() {
        return referenceList;
    }

    public void setReferenceList(List<ReferenceBO> referenceList) {
        this.referenceList = referenceList;
    }
}
