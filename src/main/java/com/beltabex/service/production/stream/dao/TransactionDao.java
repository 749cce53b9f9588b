/*
 * Writes a new transaction header row to erp_transaction.
 */
package com.beltabex.service.production.stream.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.stream.bean.TransactionBean;

import org.springframework.stereotype.Repository;

/**
 * 流水 DAO
 */
@Repository
public class TransactionDao {

    /**
     * Maps the bean's code and creation time onto TRANSACTION_CODE and CREATE_TIME and returns the
     * Transaction that SqlEx builds from the insert.
     */
    public Transaction createTransaction(TransactionBean bean) {
        return SqlEx.insert("erp_transaction")
                .columnAndValue("TRANSACTION_CODE", bean.getTransactionCode(),
                        "CREATE_TIME", bean.getCreateTime())
                .toTransaction();
    }

}
