/*
 * Reads and writes transport invoices and their item lines in erp_transport_invoice and
 * erp_transport_invoice_item through the SqlEx builder. Queries run at once and return beans.
 * Write methods hand back a Transaction for the caller to run, and createItem and updateItem put
 * many statements into one. Deletion is soft, and the header reads skip deleted rows.
 */
package com.beltabex.service.purchase.transport.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.Dao;
import com.beltabex.service.purchase.transport.bean.InvoiceBean;
import com.beltabex.service.purchase.transport.bean.InvoiceItemBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class InvoiceDao implements Dao<InvoiceBean, InvoiceItemBean>{

    /**
     * 转义拼接进SQL字符串字面量的值，null 原样返回
     */
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes so the quote doubling is not undone; for example
        // the value O'Brien becomes O''Brien, which keeps it inside the surrounding single-quoted
        // literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public InvoiceBean getById(String id) {
        // Returns at most one live invoice; a soft-deleted ID gives the same result as an unknown
        // one.
        return SqlEx.dql().select("*")
                .from("erp_transport_invoice")
                .where("TRANSPORT_INVOICE_ID = '" + escape(id) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toEntity(InvoiceBean.class);
    }

    @Override
    public InvoiceBean getByCode(String code) {
        return null;
    }

    @Override
    public List<InvoiceBean> getList(String code, String beginTime, String endTime, int factId) {
        // Both dates are compared as quoted strings, and newest rows come first; code must not be
        // null because isEmpty is called on it, and an empty code drops the code filter, so that
        // "" with a date range lists every live invoice in the range.
        return SqlEx.dql().select("*")
                .from("erp_transport_invoice")
                .where("INVOICE_DATE >= '" + escape(beginTime) + "'")
                .and("INVOICE_DATE <= '" + escape(endTime) + "'")
                .andIf(!code.isEmpty(), "TRANSPORT_INVOICE_CODE='" + escape(code) + "'")
                .and("DELETE_TIME IS NULL")
                .orderBy("CREATE_TIME DESC")
                .toEntityList(InvoiceBean.class);
    }

    @Override
    public List<InvoiceItemBean> getItemById(String id) {
        // Looks up item rows by the invoice ID alone.
        return SqlEx.dql().select("*")
                .from("erp_transport_invoice_item")
                .where("TRANSPORT_INVOICE_ID = '" + escape(id) + "'")
                .toEntityList(InvoiceItemBean.class);
    }

    @Override
    public Transaction create(InvoiceBean e) {
        // DELETE_TIME is not among the written columns, so the insert leaves it unset.
        return SqlEx.insert("erp_transport_invoice")
                .columnAndValue(
                        "TRANSPORT_INVOICE_ID", e.getTransportInvoiceId(),
                        "TRANSPORT_INVOICE_CODE", e.getTransportInvoiceCode(),
                        "INVOICE_DATE", e.getInvoiceDate(),
                        "TALK_USER_ID", e.getTalkUserId(),
                        "TALK_USER_NAME", e.getTalkUserName(),
                        "CREATE_TIME", e.getCreateTime(),
                        "STATUS", e.getStatus(),
                        "TITLE", e.getTitle(),
                        "MEMO", e.getMemo(),
                        "CREATE_USER_ID", e.getCreateUserId(),
                        "CREATE_USER_NAME", e.getCreateUserName(),
                        "REF_STATUS", e.getRefStatus()
                    ).toTransaction();
    }

    @Override
    public Transaction createItem(List<? extends InvoiceItemBean> list) {
        // Every item adds its own insert to this single transaction; an empty list gives a
        // transaction holding no statements.
        Transaction tr = SqlEx.transaction();
        for (InvoiceItemBean e : list) {
            tr.addEx(SqlEx.insert("erp_transport_invoice_item")
                    .columnAndValue(
                            "INVOICE_ITEM_ID",e.getInvoiceItemId(),
                            "ITEM_ID",e.getItemId(),
                            "ITEM_NAME",e.getItemName(),
                            "PRICE",e.getPrice(),
                            "TAX_RATE",e.getTaxRate(),
                            "TRANSPORT_INVOICE_ID",e.getTransportInvoiceId(),
                            "VAT_EXCLUDED_PRICE", e.getVatExcludedPrice()
                    ));
        }
        return tr;
    }

    public Transaction updateItem(List<? extends InvoiceItemBean> list) {
        Transaction tr = SqlEx.transaction();
        for (InvoiceItemBean e : list) {
            // Each row is matched by its own INVOICE_ITEM_ID, which is also rewritten with the
            // same value among the set columns.
            tr.addEx(SqlEx.update("erp_transport_invoice_item")
                    .columnAndValue(
                            "INVOICE_ITEM_ID",e.getInvoiceItemId(),
                            "ITEM_ID",e.getItemId(),
                            "ITEM_NAME",e.getItemName(),
                            "PRICE",e.getPrice(),
                            "TAX_RATE",e.getTaxRate(),
                            "TRANSPORT_INVOICE_ID",e.getTransportInvoiceId(),
                            "VAT_EXCLUDED_PRICE", e.getVatExcludedPrice()
                    )
                    .where("INVOICE_ITEM_ID = '"+escape(e.getInvoiceItemId())+"'")
            );
        }
        return tr;
    }

    @Override
    public Transaction removeById(String id) {
        // Marks the row deleted rather than removing it, which hides it from getById, getList and
        // existInvoiceByCode.
        return SqlEx.update("erp_transport_invoice")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("TRANSPORT_INVOICE_ID = '" + escape(id) + "'")
                .toTransaction();
    }

    @Override
    public Transaction updateStatus(String id, Integer status) {
        return SqlEx.update("erp_transport_invoice")
                .columnAndValue("STATUS", status)
                .where("TRANSPORT_INVOICE_ID = '" + escape(id) + "'")
                .toTransaction();

    }

    public boolean existInvoiceByCode(String code) {
        // True when a live invoice already uses the code; codes of soft-deleted invoices are not
        // counted, so they can be used again.
        return SqlEx.dql().select("1")
                .from("erp_transport_invoice")
                .where("TRANSPORT_INVOICE_CODE = '" + escape(code) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toRecord()
                .size() > 0;
    }
}
