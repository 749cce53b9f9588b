/*
 * Models the pre-payment reminder template shown in the Javadoc. It holds a template id and two
 * keyword slots on top of TemplateMessage, and a class-wide message_id with static accessors.
 */
package com.mirifen.weixinapi.core.req.model.message.template;

/**
 * 客户通知中心-付款前提醒模板
 * =========================
 * {{first.DATA}}
 * 订单名称：{{keyword1.DATA}}
 * 订单金额：{{keyword2.DATA}}
 * {{remark.DATA}}
 */
public class TemplateOrderToPayNoticeMessage extends TemplateMessage {

    /**
     * keyword1 fills the order-name line and keyword2 fills the order-amount line of the template.
     */
    private TemplateData keyword1;
    private TemplateData keyword2;


    public TemplateData getKeyword1() {
        return keyword1;
    }

    public void setKeyword1(TemplateData keyword1) {
        this.keyword1 = keyword1;
    }

    public TemplateData getKeyword2() {
        return keyword2;
    }

    public void setKeyword2(TemplateData keyword2) {
        this.keyword2 = keyword2;
    }

    private String template_id;

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    /**
     * These static accessors read and write the class-wide message_id, so a set here changes it
     * for every instance.
     */
    public static int getMessage_id() {
        return message_id;
    }

    public static void setMessage_id(int message_id) {
        TemplateOrderToPayNoticeMessage.message_id = message_id;
    }

    public static int message_id = 32;

    @Override
    public String toString() {
        // Printed under the label TemplateOrderNoticeMessage, covering only this class's three
        // fields and leaving out inherited ones and message_id.
        return "TemplateOrderNoticeMessage{" +
                "keyword1=" + keyword1 +
                ", keyword2=" + keyword2 +
                ", template_id='" + template_id + '\'' +
                '}';
    }
}
