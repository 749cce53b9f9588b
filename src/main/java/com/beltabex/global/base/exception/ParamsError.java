/*
 * Error for an incorrect parameter that keeps the offending value in params. It derives from
 * ServiceError rather than ServiceException, so catching ServiceException does not catch it.
 */
package com.beltabex.global.base.exception;

public class ParamsError extends ServiceError {

    private Object params;

    public ParamsError() {
    }

    public ParamsError(String message) {
        super(message);
    }

    public ParamsError(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public ParamsError(Throwable rootCause) {
        super(rootCause);
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

}
