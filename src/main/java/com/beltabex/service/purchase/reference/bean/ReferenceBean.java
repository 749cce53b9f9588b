/*
 * Holds one row of the erp_purchase_ref table, which links a purchase id to an inbound id, an
 * invoice id or a transport invoice id, along with create and delete times kept as strings. The
 * no-arg constructor passes the table name to the Bean base class. The copy constructor copies
 * every field, which lets a subclass be built from a row already loaded.
 */
package com.beltabex.service.purchase.reference.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;

public class ReferenceBean extends Bean implements Serializable {
    /**
     * Marked as the key; ReferenceServiceImpl replaces it with a generated string id before each
     * insert.
     */
    @Id
    private String refId;

    private String purchaseId;

    private String invoiceId;

    private String inboundId;
    private String transportInvoiceId;

    private String createTime;

    private String deleteTime;



    public ReferenceBean() {
        super("erp_purchase_ref");
    }

    public ReferenceBean(ReferenceBean bean) {
        // Calling this() first binds the copy to the same table name before the fields are copied
        // over.
        this();
        this.refId = bean.refId;
        this.purchaseId = bean.purchaseId;
        this.invoiceId = bean.invoiceId;
        this.inboundId = bean.inboundId;
        this.transportInvoiceId = bean.transportInvoiceId;
        this.createTime = bean.createTime;
        this. deleteTime = bean.deleteTime;
    }


    public String getTransportInvoiceId() {
        return transportInvoiceId;
    }

    public void setTransportInvoiceId(String transportInvoiceId) {
        this.transportInvoiceId = transportInvoiceId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getRefId() {
        return refId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInboundId(String inboundId) {
        this.inboundId = inboundId;
    }

    public String getInboundId() {
        return inboundId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }
}
