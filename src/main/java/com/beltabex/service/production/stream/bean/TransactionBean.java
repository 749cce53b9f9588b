/*
 * Holds the header shared by stream documents: a transaction code and its creation time.
 * TransactionDao.createTransaction writes both fields to erp_transaction.
 */
package com.beltabex.service.production.stream.bean;

import java.io.Serializable;

/**
 * 流水主表
 */
public class TransactionBean implements Serializable {

    private String transactionCode;
    private String createTime;

    public TransactionBean() {
    }

    public TransactionBean(TransactionBean transactionBean) {
        this.transactionCode = transactionBean.transactionCode;
        this.createTime = transactionBean.createTime;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getTransactionCode() {
        return this.transactionCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

}
