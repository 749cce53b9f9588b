/*
 * Adds two supplier fields to an inbound line bean, holding values only.
 */
package com.beltabex.service.storage.inbound.bean.bo;

import com.beltabex.service.storage.inbound.bean.InboundItemBean;
import java.io.Serializable;

/**
 * An inbound line with the supplier of its inbound order.
 */
public class InboundItemBO extends InboundItemBean implements Serializable {

    private String supplierId;
    private String supplierName;

    public InboundItemBO() {
    }

    /**
     * Copies only the base fields, leaving supplierId and supplierName null. No BO-to-BO
     * constructor exists, so an InboundItemBO passed here loses its supplier fields.
     */
    public InboundItemBO(InboundItemBean bean) {
        super(bean);
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }
}
