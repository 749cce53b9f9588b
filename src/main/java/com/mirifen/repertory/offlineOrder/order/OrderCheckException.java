/*
 * Checked exception that carries only a message, so any method throwing it must declare it and
 * callers must catch it or pass it on.
 */
package com.mirifen.repertory.offlineOrder.order;

/**
 * 订单检验不通过(如预测不足)
 */
public class OrderCheckException extends Exception {

    public OrderCheckException(String message) {
        super(message);
    }

}
