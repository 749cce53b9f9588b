/*
 * Callbacks for the outcome of one trade, each given the merchant trade number and a cost value as
 * a long.
 */
package com.mirifen.alipay.service.impl.hb;

public interface TradeListener {

    void onPayTradeSuccess(String outTradeNo, long cost);

    void onPayInProgress(String outTradeNo, long cost);

    void onPayFailed(String outTradeNo, long cost);

    void onConnectException(String outTradeNo, long cost);

    void onSendException(String outTradeNo, long cost);

    void onReceiveException(String outTradeNo, long cost);

}
