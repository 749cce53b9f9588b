/*
 * Static factories that wrap a boolean flag, a payload stamped with the current epoch
 * milliseconds, or an error message into result objects.
 */
package com.mirifen.repertory.channel.entity;

/**
 * 通用返回值
 */
public class BackResult {

    public static Success success(boolean success) {
        return new Success(success);
    }

    public static Data data(Object data) {
        return new Data(data, System.currentTimeMillis());
    }

    public static Error error(String error_msg) {
        return new Error(error_msg);
    }

}
