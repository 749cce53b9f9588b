/*
 * Duplicate-object form of ParamsError; ExceptionFactory.newRepeatExistError stores the duplicate
 * value in the inherited params field.
 */
package com.beltabex.global.base.exception;

public class RepeatExistError extends ParamsError {

    public RepeatExistError() {
    }

    public RepeatExistError(String message) {
        super(message);
    }

    public RepeatExistError(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public RepeatExistError(Throwable rootCause) {
        super(rootCause);
    }
}
