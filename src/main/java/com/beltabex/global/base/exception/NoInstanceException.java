/*
 * Subtype of DataRuntimeException that ExceptionFactory.newNoInstance creates with only a message,
 * leaving the inherited data payload null.
 */
package com.beltabex.global.base.exception;

public class NoInstanceException extends DataRuntimeException {

    public NoInstanceException() {
    }

    public NoInstanceException(String message) {
        super(message);
    }

    public NoInstanceException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public NoInstanceException(Throwable rootCause) {
        super(rootCause);
    }

}
