package com.beltabex.service.purchase.core.impl.bean;

import java.io.Serializable;

/**
 * Event data about a purchase reference (invoice to inbound link) that was saved.
 */
public class ReferenceOverBean implements Serializable {

    /**
     * The only field. The create and update VOs both inherit it and add nothing of their own.
     */
    private String referenceId;

    public ReferenceOverBean() {
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
