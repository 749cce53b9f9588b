/*
 * Adds four text fields to an order line bean; it only holds values and computes nothing.
 */
package com.beltabex.service.purchase.order.bean.bo;

import com.beltabex.service.purchase.order.bean.OrderItemBean;
import java.io.Serializable;

/**
 * A purchase order line with its item's code, spec, unit name and supplier period.
 */
public class OrderItemBO extends OrderItemBean implements Serializable {

    private String itemCode;
    private String itemSpec;
    private String unitName;
    private String gysPeriod;

    public OrderItemBO() {
    }

    /**
     * Copies the base fields only, and the four extra fields start null. No OrderItemBO-taking
     * constructor exists, so passing an OrderItemBO here also drops its extra fields.
     */
    public OrderItemBO(OrderItemBean bean) {
        super(bean);
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemSpec() {
        return itemSpec;
    }

    public void setItemSpec(String itemSpec) {
        this.itemSpec = itemSpec;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getGysPeriod() {
        return gysPeriod;
    }

    public void setGysPeriod(String gysPeriod) {
        this.gysPeriod = gysPeriod;
    }
}
