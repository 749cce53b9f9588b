package com.beltabex.service.sold.web.bean;

import java.io.Serializable;

/**
 * What a sold RPC call answers: whether it succeeded and its result.
 */
public class Response<T> implements Serializable {
    /**
     * This is false until set, so a Response that is never marked reads as failed. The result
     * stays null until set.
     */
    private boolean success;
    private T result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
