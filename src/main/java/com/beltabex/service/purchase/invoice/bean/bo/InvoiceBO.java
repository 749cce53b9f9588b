/*
 * Extends the invoice header bean with two display names and two attached lists, so one object can
 * carry an invoice, its lines and its related orders together. The lists are held by reference,
 * and the two copy constructors differ in which fields they carry over.
 */
package com.beltabex.service.purchase.invoice.bean.bo;

import com.beltabex.service.purchase.invoice.bean.InvoiceBean;
import com.beltabex.service.purchase.invoice.bean.InvoiceItemBean;
import com.beltabex.service.purchase.order.bean.bo.OrderBO;
import java.io.Serializable;
import java.util.List;

/**
 * A purchase invoice with its lines, status names and the purchase orders it refers to.
 */
public class InvoiceBO extends InvoiceBean implements Serializable {

    private String statusName;
    private String refStatusName;
    /**
     * List itself is not Serializable, so serializing the BO succeeds only if the assigned list
     * and its elements are serializable at run time.
     */
    private List<InvoiceItemBean> invoiceItemList;
    private List<OrderBO> orderList;

    public InvoiceBO() {
    }

    /**
     * Copies only what the base constructor copies. statusName, refStatusName and both lists stay
     * null.
     */
    public InvoiceBO(InvoiceBean bean) {
        super(bean);
    }

    /**
     * Shares the same list objects with bo rather than copying them, so adding or removing entries
     * through either BO changes both.
     */
    public InvoiceBO(InvoiceBO bo) {
        super(bo);
        this.statusName = bo.statusName;
        this.refStatusName = bo.refStatusName;
        this.invoiceItemList = bo.invoiceItemList;
        this.orderList = bo.orderList;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getRefStatusName() {
        return refStatusName;
    }

    public void setRefStatusName(String refStatusName) {
        this.refStatusName = refStatusName;
    }

    public List<InvoiceItemBean> getInvoiceItemList() {
        return invoiceItemList;
    }

    public void setInvoiceItemList(List<InvoiceItemBean> invoiceItemList) {
        this.invoiceItemList = invoiceItemList;
    }

    public List<OrderBO> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderBO> orderList) {
        this.orderList = orderList;
    }
}
