/*
 * Carries an order-status-change template message: a template id plus two TemplateData slots, one
 * for the order number and one for the new status.
 */
package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * 订单状态改变通知
 */
public class TemplateOrderStatusMessage extends TemplateMessage {

    private String template_id;

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    /**
     * The fields are capitalised while the accessors expose orderSn and orderStatus, so
     * field-based and property-based mapping see different names.
     */
    private TemplateData OrderSn;
    private TemplateData OrderStatus;

    public TemplateData getOrderSn() {
        return OrderSn;
    }

    public void setOrderSn(TemplateData orderSn) {
        OrderSn = orderSn;
    }

    public TemplateData getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(TemplateData orderStatus) {
        OrderStatus = orderStatus;
    }

    public static int message_id = 6;

}
