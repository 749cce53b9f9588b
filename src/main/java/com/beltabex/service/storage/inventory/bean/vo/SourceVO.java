/*
 * Pairs a numeric sourceId with a text sourceCode in a serializable bean with a no-argument
 * constructor and plain accessors; both fields start null and are not checked here.
 */
package com.beltabex.service.storage.inventory.bean.vo;

import java.io.Serializable;

/**
 * The task a stock order comes from: its id and code.
 */
public class SourceVO implements Serializable {

    private Integer sourceId;
    private String sourceCode;

    public SourceVO() {
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }
}
