/*
 * Holds a return-success template message: a template id plus TemplateData slots for the reason
 * and the refund, set and read through plain accessors.
 */
package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * 退货成功消息提醒
 */
public class TemplateRefundNoticeMessage extends TemplateMessage {

    private String template_id;

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    /**
     * The two slots are independent, so either may be left null.
     */
    private TemplateData reason;
    private TemplateData refund;

    public TemplateData getReason() {
        return reason;
    }

    public void setReason(TemplateData reason) {
        this.reason = reason;
    }

    public TemplateData getRefund() {
        return refund;
    }

    public void setRefund(TemplateData refund) {
        this.refund = refund;
    }

    public static int message_id = 5;

}
