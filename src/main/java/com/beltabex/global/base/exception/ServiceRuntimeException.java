package com.beltabex.global.base.exception;

/**
 * Unchecked base for business errors that pass through code not declaring them.
 */
public class ServiceRuntimeException extends RuntimeException {

    public ServiceRuntimeException() {
    }

    public ServiceRuntimeException(String message) {
        super(message);
    }

    /**
     * Keeps the root cause, so its stack trace travels with the business error.
     */
    public ServiceRuntimeException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public ServiceRuntimeException(Throwable rootCause) {
        super(rootCause);
    }
}
