/*
 * Wraps a single boolean result, fixed at construction.
 */
package com.mirifen.repertory.channel.entity;

/**
 * 通用返回值: 是否成功
 */
public class Success {

    private boolean success;

    public Success(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

}
