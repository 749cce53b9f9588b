/*
 * Common checked base for most exceptions here; extending ServletException lets them propagate
 * from servlet methods that declare ServletException.
 */
package com.beltabex.global.base.exception;

import javax.servlet.ServletException;

public class ServiceException extends ServletException {

    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public ServiceException(Throwable rootCause) {
        super(rootCause);
    }
    
}
