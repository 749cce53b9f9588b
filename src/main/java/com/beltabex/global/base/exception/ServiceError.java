/*
 * Base of the error branch (ParamsError, RepeatExistError); a checked ServletException subtype
 * whose constructors forward message and root cause.
 */
package com.beltabex.global.base.exception;

import javax.servlet.ServletException;

public class ServiceError extends ServletException {

    public ServiceError() {
    }

    public ServiceError(String message) {
        super(message);
    }

    public ServiceError(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public ServiceError(Throwable rootCause) {
        super(rootCause);
    }
    
}
