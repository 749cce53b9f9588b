/*
 * Checked exception for a user without permission. ExceptionFactory.newNotAuthorityException
 * writes a message that names the user and stores the name in userName; a constructor alone leaves
 * userName null.
 */
package com.beltabex.global.base.exception;

public class NotAuthorityException extends ServiceException {

    private String userName;

    public NotAuthorityException() {
    }

    public NotAuthorityException(String message) {
        super(message);
    }

    public NotAuthorityException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public NotAuthorityException(Throwable rootCause) {
        super(rootCause);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
