/*
 * Extends the invoice record with values that are not stored in the invoice table. These are
 * display names for the status and reference status, the invoice's item lines, and the purchase
 * orders tied to it. The constructors copy only the header fields when built from a plain
 * InvoiceBean. They also copy these extras when built from another InvoiceBO.
 */
package com.beltabex.service.purchase.transport.bean.bo;

import com.beltabex.service.purchase.order.bean.bo.OrderBO;
import com.beltabex.service.purchase.transport.bean.InvoiceBean;
import com.beltabex.service.purchase.transport.bean.InvoiceItemBean;

import java.util.List;

/**
 * 运费发票对象，包含了部分非运费发票持久化信息
 */

public class InvoiceBO extends InvoiceBean{

    private String statusName;//状态名称
    private String refStatusName;//引用状态名称
    private List<InvoiceItemBean> invoiceItemList;//发票条目对象列表
    private List<OrderBO> orderList;//采购单对象列表

    /**
     * Implicitly runs InvoiceBean(), so the table name is still set.
     */
    public InvoiceBO() {
    }

    /**
     * Copies only the stored header; the names and both lists stay null until set.
     */
    public InvoiceBO(InvoiceBean bean) {
        super(bean);
    }

    /**
     * 【整单对象】粗略拷贝一个对象
     *
     * @param bean 提供需要复制内容的运费发票对象
     */
    public InvoiceBO(InvoiceBO bean){
        super(bean);
        statusName = bean.statusName;
        refStatusName = bean.refStatusName;
        // Only the list references are copied, so the copy and the source share the same item and
        // order lists, and a change to one list shows in both.
        invoiceItemList = bean.invoiceItemList;
        orderList = bean.orderList;

    }

    public String getRefStatusName() {
        return refStatusName;
    }

    public void setRefStatusName(String refStatusName) {
        this.refStatusName = refStatusName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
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
