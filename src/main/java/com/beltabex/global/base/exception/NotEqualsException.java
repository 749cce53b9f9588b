/*
 * Carries two values that were expected to match, along with the message and cause that reach
 * ServiceException through the four constructors.
 */
package com.beltabex.global.base.exception;

/**
 * Two values that should be equal are not; both are kept for the handler.
 */
public class NotEqualsException extends ServiceException {

    /**
     * No constructor sets o1 or o2. Both stay null until setO1 and setO2 run, so a handler must
     * allow for null.
     */
    private Object o1;
    private Object o2;

    public NotEqualsException() {
    }

    public NotEqualsException(String message) {
        super(message);
    }

    public NotEqualsException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public NotEqualsException(Throwable rootCause) {
        super(rootCause);
    }

    public Object getO1() {
        return o1;
    }

    public void setO1(Object o1) {
        this.o1 = o1;
    }

    public Object getO2() {
        return o2;
    }

    public void setO2(Object o2) {
        this.o2 = o2;
    }
}
