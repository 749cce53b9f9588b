/*
 * Links a product, by proId, to a channel, by channelId, under its own refId. All three values are
 * text, and the copy constructor duplicates them.
 */
package com.beltabex.service.sold.product.bean;

import java.io.Serializable;

public class ProductRefBean  implements Serializable {
    private String refId;
    private String channelId;
    private String proId;

    public ProductRefBean() {}

    /**
     * Copies the three String fields; a null argument throws NullPointerException.
     */
    public ProductRefBean(ProductRefBean bean) {
        this.refId = bean.refId;
        this.channelId = bean.channelId;
        this.proId = bean.proId;

    }


    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }
}
