/*
 * Checked exception that ExceptionFactory.assertTrue throws when its condition is false; its
 * constructors forward message and cause to ServiceException.
 */
package com.beltabex.global.base.exception;

public class AssertException extends ServiceException{

    public AssertException() {
    }

    public AssertException(final String message) {
        super(message);
    }

    public AssertException(final String message, final Throwable rootCause) {
        super(message, rootCause);
    }

    public AssertException(final Throwable rootCause) {
        super(rootCause);
    }
}
