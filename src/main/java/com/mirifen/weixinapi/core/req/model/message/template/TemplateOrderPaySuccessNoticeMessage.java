/*
 * Holds the content of an order-payment-success template message. It adds a template id string and
 * two TemplateData slots, for the order total and the product name, to what TemplateMessage
 * carries.
 */
package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * 订单支付付款成功
 */
public class TemplateOrderPaySuccessNoticeMessage extends TemplateMessage {

    private String template_id;

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    private TemplateData orderMoneySum;
    private TemplateData orderProductName;

    public TemplateData getOrderMoneySum() {
        return orderMoneySum;
    }

    public void setOrderMoneySum(TemplateData orderMoneySum) {
        this.orderMoneySum = orderMoneySum;
    }

    public TemplateData getOrderProductName() {
        return orderProductName;
    }

    public void setOrderProductName(TemplateData orderProductName) {
        this.orderProductName = orderProductName;
    }

    /**
     * Static and non-final, so the value is shared by every instance, and any reassignment is seen
     * by all later readers.
     */
    public static int message_id = 4;
}
