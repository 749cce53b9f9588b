/*
 * Plain mutable holder of five string values: customer id, address id, deliver, cashno and
 * bindCode, filled and read through paired accessors. Each starts as null, and nothing here
 * validates or combines them. Unlike ActiveInfo, it does not implement Serializable.
 */
package com.mirifen.entity.active;

public class ActiveOrder {
    private String customerId;

    private String addrId;

    private String deliver;

    private String cashno;

    private String bindCode;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    public String getDeliver() {
        return deliver;
    }

    public void setDeliver(String deliver) {
        this.deliver = deliver;
    }

    public String getCashno() {
        return cashno;
    }

    public void setCashno(String cashno) {
        this.cashno = cashno;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }
}
