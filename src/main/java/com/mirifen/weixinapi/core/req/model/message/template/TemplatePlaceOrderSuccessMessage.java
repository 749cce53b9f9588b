/*
 * Models the order-placed-success template message. It holds a template id and a single name slot,
 * plus a class-wide message_id with static accessors.
 */
package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * 客户通知中心-下单成功
 */
public class TemplatePlaceOrderSuccessMessage extends TemplateMessage {
    private String template_id;

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    /**
     * Static, so reading or setting message_id affects the class as a whole rather than one
     * message.
     */
    public static int getMessage_id() {
        return message_id;
    }

    public static void setMessage_id(int message_id) {
        TemplatePlaceOrderSuccessMessage.message_id = message_id;
    }

    public static int message_id = 31;

    public TemplateData getName() {
        return name;
    }

    public void setName(TemplateData name) {
        this.name = name;
    }

    private TemplateData name;

    @Override
    public String toString() {
        // Only name is printed; template_id and inherited fields are left out.
        return "TemplatePlaceOrderSuccessMessage{" +
                "name=" + name +
                '}';
    }
}
