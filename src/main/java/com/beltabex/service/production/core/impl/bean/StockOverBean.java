package com.beltabex.service.production.core.impl.bean;

import java.io.Serializable;

/**
 * Data handed with the stock events: the source (task) id and code, and the stock order code.
 */
public class StockOverBean implements Serializable {

    private Integer sourceId;
    private String sourceCode;
    private String stockCode;

    public StockOverBean() {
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

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }
}
