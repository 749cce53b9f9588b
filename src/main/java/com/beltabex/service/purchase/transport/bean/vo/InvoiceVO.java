/*
 * Adds a list of reference objects on top of InvoiceBO for view output. Each constructor delegates
 * to the matching InvoiceBO constructor. None of them fills referenceList, so it stays null until
 * set.
 */
package com.beltabex.service.purchase.transport.bean.vo;

import com.beltabex.service.purchase.reference.bean.bo.ReferenceBO;
import com.beltabex.service.purchase.transport.bean.InvoiceBean;
import com.beltabex.service.purchase.transport.bean.bo.InvoiceBO;

import java.util.List;

/**
 * 视图数据对象，运费发票对象
 */

public class InvoiceVO extends InvoiceBO {

    private List<ReferenceBO> referenceList;//引用对象列表

    public InvoiceVO() {
        super();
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
