/*
 * Checked exception for an order code that does not exist. orderCode holds the missing code;
 * ExceptionFactory.newNotFoundOrder sets it after construction, and it stays null when only a
 * constructor is used.
 */
package com.beltabex.global.base.exception;

public class NotFoundOrderException extends ServiceException {

    private String orderCode;

    public NotFoundOrderException() {

    }

    public NotFoundOrderException(String message) {
        super(message);
    }

    public NotFoundOrderException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public NotFoundOrderException(Throwable rootCause) {
        super(rootCause);
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
