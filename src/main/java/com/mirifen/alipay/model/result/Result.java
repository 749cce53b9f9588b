/*
 * A result that reports only whether its trade succeeded.
 */
package com.mirifen.alipay.model.result;

public interface Result {

    boolean isTradeSuccess();

}
