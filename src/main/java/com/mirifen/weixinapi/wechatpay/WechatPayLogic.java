/*
 * Contract for WeChat Pay operations. It starts a payment for an order-pay record, handles payment
 * and refund callbacks given the raw servlet request and response, queries or closes a payment by
 * order main number, and issues refunds.
 */
package com.mirifen.weixinapi.wechatpay;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.entity.t_mall_order_pay;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WechatPayLogic {
    ServiceResult toPay(Context queryParams, t_mall_order_pay orderPay);
    void payNotify(HttpServletRequest req, HttpServletResponse res);
    void refundNotify(HttpServletRequest req, HttpServletResponse res);

    ServiceResult searchOrderPay(String orderMainNo);
    ServiceResult closeOrder(String orderMainNo);

    /**
     * Refund takes integer TotalFee and RefundFee, while RefundNew takes Float amounts plus a
     * reason, so callers must pass the type each one expects.
     */
    ServiceResult Refund(String OrderNo, String RefundNo, int TotalFee, int RefundFee);
    ServiceResult RefundNew(String orderno, String refundno, Float orderAmount, Float amount, String refundReason);
}
