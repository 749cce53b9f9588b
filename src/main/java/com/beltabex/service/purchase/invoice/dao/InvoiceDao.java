/*
 * Builds SQL for the purchase invoice tables through the SqlEx fluent builder. Reads return beans
 * or lists directly. Every write returns an uncommitted Transaction, which the service layer
 * combines and commits. Invoice headers are soft-deleted by stamping DELETE_TIME, so the header
 * lookups filter on DELETE_TIME IS NULL, while item and reference rows are read without that
 * filter. Each string value is spliced into the SQL text through quote.
 */
package com.beltabex.service.purchase.invoice.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.purchase.invoice.bean.InvoiceBean;
import com.beltabex.service.purchase.invoice.bean.InvoiceItemBean;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class InvoiceDao {


    /**
     * Both dates must be non-null because isEmpty is called on them. An empty string drops that
     * bound, so passing two empty strings lists every live invoice, newest first. The quote call
     * still runs for an empty bound, but its clause is not added.
     */
    public List<InvoiceBean> getInvoiceList(String invoiceBeginDate, String invoiceEndDate)
    {
        return SqlEx.dql().select("*")
                .from("erp_purchase_invoice")
                .where("DELETE_TIME IS NULL")
                .andIf(!invoiceBeginDate.isEmpty(),"INVOICE_DATE >= "+quote(invoiceBeginDate))
                .andIf(!invoiceEndDate.isEmpty(),"INVOICE_DATE <= "+quote(invoiceEndDate))
                .orderBy("CREATE_TIME DESC")
                .toEntityList(InvoiceBean.class);
    }

    /**
     * Only the header row is marked. Its item rows stay in erp_purchase_invoice_item untouched.
     */
    public Transaction removeInvoiceById(String id)
    {
        return SqlEx.update("erp_purchase_invoice")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("PURCHASE_INVOICE_ID = "+quote(id))
                .toTransaction();
    }

    /**
     * Only live rows count, so the code of a soft-deleted invoice can be reused. The query stops
     * at the first match, and any returned record means the code exists.
     */
    public boolean existInvoiceByCode(String code)
    {
        return SqlEx.dql().select("1")
                .from("erp_purchase_invoice")
                .where("PURCHASE_INVOICE_CODE = "+quote(code))
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toRecord()
                .size() > 0;
    }

    /**
     * The service treats a null result here as not found.
     */
    public InvoiceBean getInvoiceById(String id)
    {
        return SqlEx.dql().select("*")
                .from("erp_purchase_invoice")
                .where("PURCHASE_INVOICE_ID = "+quote(id))
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toEntity(InvoiceBean.class);
    }

    public InvoiceBean getInvoiceByCode(String code)
    {
        return SqlEx.dql().select("*")
                .from("erp_purchase_invoice")
                .where("PURCHASE_INVOICE_CODE = "+quote(code))
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toEntity(InvoiceBean.class);
    }

    /**
     * Items have no DELETE_TIME filter, so this also returns the items of a soft-deleted header.
     */
    public List<InvoiceItemBean> getInvoiceItemByInvoiceId(String id)
    {
        return SqlEx.dql().select("*")
                .from("erp_purchase_invoice_item")
                .where("PURCHASE_INVOICE_ID = "+quote(id))
                .toEntityList(InvoiceItemBean.class);
    }

    /**
     * The WHERE clause matches on id alone and has no DELETE_TIME condition.
     */
    public Transaction updateInvoiceStatus(String id,int status)
    {
        return SqlEx.update("erp_purchase_invoice")
                .columnAndValue("STATUS",status)
                .where("PURCHASE_INVOICE_ID = "+quote(id))
                .toTransaction();
    }

    /**
     * The service passes 10, 15 or 20 here.
     */
    public Transaction updateInvoiceRefStatus(String id,int status)
    {
        return SqlEx.update("erp_purchase_invoice")
                .columnAndValue("REF_STATUS",status)
                .where("PURCHASE_INVOICE_ID = "+quote(id))
                .toTransaction();
    }

    /**
     * Writes to the transport invoice table, keyed by TRANSPORT_INVOICE_ID, not to the purchase
     * invoice table.
     */
    public Transaction updateTransportInvoiceRefStatus(String id,int status)
    {
        return SqlEx.update("erp_transport_invoice")
                .columnAndValue("REF_STATUS",status)
                .where("TRANSPORT_INVOICE_ID = "+quote(id))
                .toTransaction();
    }

    /**
     * The arguments alternate column name and value. DELETE_TIME is not set, so the new row counts
     * as live for the lookups above.
     */
    public Transaction createInvoice(InvoiceBean e)
    {
        return SqlEx.insert("erp_purchase_invoice")
                .columnAndValue(
                        "PURCHASE_INVOICE_CODE",e.getPurchaseInvoiceCode(),
                        "SUPPLIER_ID",e.getSupplierId(),
                        "MEMO" ,e.getMemo(),
                        "PURCHASE_INVOICE_ID" ,e.getPurchaseInvoiceId(),
                        "INVOICE_DATE",e.getInvoiceDate(),
                        "SUPPLIER_NAME",e.getSupplierName(),
                        "STATUS",e.getStatus(),
                        "REF_STATUS",e.getRefStatus(),
                        "CREATE_TIME",e.getCreateTime(),
                        "CREATE_USER_ID",e.getCreateUserId(),
                        "CREATE_USER_NAME",e.getCreateUserName(),
                        "TALK_USER_ID",e.getTalkUserId(),
                        "TALK_USER_NAME",e.getTalkUserName(),
                        "TITLE",e.getTitle()
                )
                .toTransaction();
    }

    /**
     * Collects one insert per item into a single transaction, so the caller commits all items at
     * once. An empty list yields a transaction with no statements.
     */
    public Transaction createInvoiceItem(List<InvoiceItemBean> list)
    {
        Transaction tr = SqlEx.transaction();
        for(InvoiceItemBean e : list)
        {
            tr.addEx(
                    SqlEx.insert("erp_purchase_invoice_item")
                    .columnAndValue(
                            "PURCHASE_INVOICE_ITEM_ID",e.getPurchaseInvoiceItemId(),
                            "PURCHASE_INVOICE_ID",e.getPurchaseInvoiceId(),
                            "ITEM_ID",e.getItemId(),
                            "ITEM_NAME",e.getItemName(),
                            "ITEM_TYPE_ID",e.getItemTypeId(),
                            "ITEM_TYPE_NAME",e.getItemTypeName(),
                            "UNIT_ID",e.getUnitId(),
                            "UNIT_NAME",e.getUnitName(),
                            "QUANTITY",e.getQuantity(),
                            "VAT_INCLUSIVE_PRICE",e.getVatInclusivePrice(),
                            "VAT_INCLUSIVE_UNIT_PRICE",e.getVatInclusiveUnitPrice(),
                            "TAX_RATE",e.getTaxRate(),
                            "TAX_EXPENSES",e.getTaxExpenses(),
                            "VAT_EXCLUDED_UNIT_PRICE",e.getVatExcludedUnitPrice(),
                            "VAT_EXCLUDED_PRICE",e.getVatExcludedPrice()
                    )
            );
        }

        return tr;
    }

    /**
     * Returns the first erp_purchase_ref row that links this purchase to this purchase invoice.
     */
    public ReferenceBean getReferenceByInvoice(String purchaseId, String invoiceId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref")
                .where("PURCHASE_ID=" + quote(purchaseId))
                .and("INVOICE_ID=" + quote(invoiceId))
                .limit(1)
                .toEntity(ReferenceBean.class);
    }

    /**
     * Like getReferenceByInvoice, but it matches TRANSPORT_INVOICE_ID instead of INVOICE_ID.
     */
    public ReferenceBean getReferenceByTransportInvoice(String purchaseId, String TransportInvoiceId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref")
                .where("PURCHASE_ID=" + quote(purchaseId))
                .and("TRANSPORT_INVOICE_ID=" + quote(TransportInvoiceId))
                .limit(1)
                .toEntity(ReferenceBean.class);
    }

    /**
     * String.valueOf turns null into the text null, so a null argument becomes the literal 'null'.
     * Backslashes are doubled first and single quotes second. For example, O'B becomes 'O''B'.
     */
    private static String quote(String value) {
        String s = String.valueOf(value);
        return "'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
    }

}
