/*
 * Checked exception for an order that may not be changed. orderCode names that order;
 * ExceptionFactory.newUnmodifiableOrderException sets it after construction, and a bare
 * constructor leaves it null.
 */
package com.beltabex.global.base.exception;

public class UnmodifiableOrderException extends ServiceException {

    private String orderCode;

    public UnmodifiableOrderException() {
    }

    public UnmodifiableOrderException(String message) {
        super(message);
    }

    public UnmodifiableOrderException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public UnmodifiableOrderException(Throwable rootCause) {
        super(rootCause);
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
