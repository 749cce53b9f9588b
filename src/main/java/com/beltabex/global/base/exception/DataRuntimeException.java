/*
 * Exception that carries an arbitrary data payload alongside its message.
 * ExceptionFactory.newDataRuntime sets the payload after construction; building it through a
 * constructor alone leaves data null.
 */
package com.beltabex.global.base.exception;

public class DataRuntimeException extends ServiceRuntimeException{

    private Object data;

    public DataRuntimeException() {
    }

    public DataRuntimeException(final String message) {
        super(message);
    }

    public DataRuntimeException(final String message, final Throwable rootCause) {
        super(message, rootCause);
    }

    public DataRuntimeException(final Throwable rootCause) {
        super(rootCause);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
