/*
 * Checked exception meaning an order document cannot be created; ExceptionFactory builds it from
 * either a message or a wrapped cause.
 */
package com.beltabex.global.base.exception;

public class NotCreateOrderException extends ServiceException{

    public NotCreateOrderException() {
    }

    public NotCreateOrderException(String message) {
        super(message);
    }

    public NotCreateOrderException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public NotCreateOrderException(Throwable rootCause) {
        super(rootCause);
    }

}
