/*
 * Holds the header of one stock movement document: its own stream code, the code and numeric type
 * of the source document, creation and source times, and a transaction code.
 * StreamDao.createStream writes each field to the matching column of erp_stream, and StreamBO
 * extends this class to attach the item lines.
 */
package com.beltabex.service.production.stream.bean;

import java.io.Serializable;

/**
 * 出入库流水
 */
public class StreamBean implements Serializable {

    private Integer sourceTypeId;
    private String streamCode;
    private String sourceCode;
    private String createTime;
    private String sourceTime;
    /**
     * Written to TRANSACTION_CODE in erp_stream, the same column name TransactionDao uses as the
     * key field of erp_transaction.
     */
    private String transactionCode;

    public StreamBean() {
    }

    /**
     * Copies each field one by one; a null argument throws NullPointerException.
     */
    public StreamBean(StreamBean streamBean) {
        this.sourceTypeId = streamBean.sourceTypeId;
        this.streamCode = streamBean.streamCode;
        this.sourceCode = streamBean.sourceCode;
        this.createTime = streamBean.createTime;
        this.sourceTime = streamBean.sourceTime;
        this.transactionCode = streamBean.transactionCode;
    }

    public void setSourceTypeId(Integer sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
    }

    public Integer getSourceTypeId() {
        return this.sourceTypeId;
    }

    public void setStreamCode(String streamCode) {
        this.streamCode = streamCode;
    }

    public String getStreamCode() {
        return this.streamCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getSourceCode() {
        return this.sourceCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setSourceTime(String sourceTime) {
        this.sourceTime = sourceTime;
    }

    public String getSourceTime() {
        return this.sourceTime;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getTransactionCode() {
        return this.transactionCode;
    }

}
