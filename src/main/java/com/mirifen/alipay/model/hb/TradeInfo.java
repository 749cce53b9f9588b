/*
 * A trade record that exposes its box status and its time consumed.
 */
package com.mirifen.alipay.model.hb;

public interface TradeInfo {

    HbStatus getStatus();

    double getTimeConsume();

}
