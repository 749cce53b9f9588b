/*
 * Extends a purchase order bean with the records gathered around it: order items, inbound records,
 * raw material apply documents, purchase invoices and transport invoices, plus the names of the
 * creating and verifying users. All of these start as null and are filled through setters. The two
 * invoice lists use two different InvoiceBO classes, and the transport one is written with its
 * full package name to tell them apart.
 */
package com.beltabex.service.purchase.order.bean.bo;

import com.beltabex.service.purchase.invoice.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.order.bean.OrderBean;
import com.beltabex.service.purchase.order.bean.OrderItemBean;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;

import java.util.List;

public class OrderBO extends OrderBean {

    /**
     * The lower-bounded wildcard accepts a List<OrderItemBean> or a List<Object>. OrderItemBean
     * values can be added, but elements read back are typed only as Object and need a cast.
     */
    private List<? super OrderItemBean> orderItemList;
    private List<InboundBO> inboundList;
    private String createUserName;
    private String verifyUserName;
    //原材料申请单据
    private List<StockApplyBO>  applyList;

    //采购发票列表
    private List<InvoiceBO> purchaseInvoiceList;

    //运输发票列表
    private List<com.beltabex.service.purchase.transport.bean.bo.InvoiceBO> transportInvoiceList;

    /**
     * Leaves every list and name null, so readers must handle null rather than an empty list.
     */
    public OrderBO() {
    }

    /**
     * Takes the OrderBean fields through the parent copy constructor. The lists and user names
     * declared here stay null.
     */
    public OrderBO(OrderBean order){
        super(order);
    }

    public List<InvoiceBO> getPurchaseInvoiceList() {
        return purchaseInvoiceList;
    }

    public void setPurchaseInvoiceList(List<InvoiceBO> purchaseInvoiceList) {
        this.purchaseInvoiceList = purchaseInvoiceList;
    }

    /**
     * This InvoiceBO comes from the transport package, not the imported purchase InvoiceBO, so the
     * two lists cannot hold each other's elements.
     */
    public List<com.beltabex.service.purchase.transport.bean.bo.InvoiceBO> getTransportInvoiceList() {
        return transportInvoiceList;
    }

    public void setTransportInvoiceList(List<com.beltabex.service.purchase.transport.bean.bo.InvoiceBO> transportInvoiceList) {
        this.transportInvoiceList = transportInvoiceList;
    }

    //原材料申请单据
    public List<StockApplyBO> getApplyList() {
        return applyList;
    }

    public void setApplyList(List<StockApplyBO> applyList) {
        this.applyList = applyList;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    public List<? super OrderItemBean> getOrderItemList() {
        return orderItemList;
    }

    public void setOrderItemList(List<? super OrderItemBean> orderItemList) {
        this.orderItemList = orderItemList;
    }

    public List<InboundBO> getInboundList() {
        return inboundList;
    }

    public void setInboundList(List<InboundBO> inboundList) {
        this.inboundList = inboundList;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getVerifyUserName() {
        return verifyUserName;
    }

    public void setVerifyUserName(String verifyUserName) {
        this.verifyUserName = verifyUserName;
    }
}
