/*
 * Wraps a result object with a long time value, both fixed at construction and read through
 * getters.
 */
package com.mirifen.repertory.channel.entity;

/**
 * 通用返回值: 数据及生成时间(毫秒)
 */
public class Data {

    private Object data;
    private long time;

    public Data(Object data, long time) {
        this.data = data;
        this.time = time;
    }

    public Object getData() {
        return data;
    }

    public long getTime() {
        return time;
    }

}
