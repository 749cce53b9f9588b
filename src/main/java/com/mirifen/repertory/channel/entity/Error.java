package com.mirifen.repertory.channel.entity;

/**
 * 通用返回值: 错误信息 (BackResult.error; answered under the same key "error_msg" as the
 * servlet's error print)
 */
public class Error {

    /**
     * The key the error is answered under comes from this name.
     */
    private String error_msg;

    public Error(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getError_msg() {
        return error_msg;
    }

}
