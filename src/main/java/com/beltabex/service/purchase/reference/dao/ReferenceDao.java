/*
 * Builds SQL over the erp_purchase_ref table with SqlEx. Write methods return an uncommitted
 * Transaction, leaving the caller to commit it directly or add it to a larger transaction. Read
 * methods run at once and return a single bean or a list. Every filter value is placed into the
 * WHERE text between single quotes.
 */
package com.beltabex.service.purchase.reference.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ReferenceDao {

    public Transaction updateInvoiceByRefId(String refId, String invoiceId) {
        return SqlEx.update("erp_purchase_ref").columnAndValue("INVOICE_ID", invoiceId).where("REF_ID ='" + refId + "'").toTransaction();
    }

    public Transaction removeRefByPurchaseId(String id) {
        return SqlEx.delete("erp_purchase_ref").where("PURCHASE_ID ='" + id + "'").toTransaction();
    }

    /**
     * Matches on both purchase id and inbound id and keeps at most one row; the service treats a
     * null result as no link.
     */
    public ReferenceBean getByInbound(String purchaseId, String inboundId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref").where("PURCHASE_ID ='" + purchaseId + "'")
                .and("INBOUND_ID = '" + inboundId + "'").limit(1).toEntity(ReferenceBean.class);
    }

    /**
     * Same two-key lookup as getByInbound, applied to the transport invoice column.
     */
    public ReferenceBean getByTransportInvoiceId(String purchaseId, String invoiceId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref").where("PURCHASE_ID ='" + purchaseId + "'")
                .and("TRANSPORT_INVOICE_ID = '" + invoiceId + "'").limit(1).toEntity(ReferenceBean.class);
    }

    public ReferenceBean getByInvoice(String purchaseId, String invoiceId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref").where("PURCHASE_ID ='" + purchaseId + "'")
                .and("INVOICE_ID = '" + invoiceId + "'").limit(1).toEntity(ReferenceBean.class);
    }

    public Transaction removeById(String refId) {
        return SqlEx.delete("erp_purchase_ref").where("REF_ID ='" + refId + "'").toTransaction();
    }

    /**
     * Writes all four link columns; createTime and deleteTime are not part of the insert.
     */
    public Transaction createRef(ReferenceBean bean) {
        return SqlEx.insert("erp_purchase_ref").columnAndValue("REF_ID", bean.getRefId(),
                "PURCHASE_ID", bean.getPurchaseId(),
                "INVOICE_ID", bean.getInvoiceId(),
                "INBOUND_ID", bean.getInboundId(),
                "TRANSPORT_INVOICE_ID", bean.getTransportInvoiceId()
        ).toTransaction();
    }

    /**
     * Inserts only the ref, purchase and invoice ids, leaving the inbound and transport invoice
     * columns out of the insert.
     */
    public Transaction createInvoiceRef(ReferenceBean bean) {
        return SqlEx.insert("erp_purchase_ref").columnAndValue("REF_ID", bean.getRefId(),
                "PURCHASE_ID", bean.getPurchaseId(),
                "INVOICE_ID", bean.getInvoiceId()
        ).toTransaction();
    }

    /**
     * Inserts only the ref, purchase and transport invoice ids.
     */
    public Transaction createTransportInvoiceRef(ReferenceBean bean) {
        return SqlEx.insert("erp_purchase_ref").columnAndValue("REF_ID", bean.getRefId(),
                "PURCHASE_ID", bean.getPurchaseId(),
                "TRANSPORT_INVOICE_ID", bean.getTransportInvoiceId()
        ).toTransaction();
    }

    /**
     * Rewrites the purchase, invoice and inbound ids of the row with this ref id, leaving the
     * transport invoice column as it is.
     */
    public Transaction updateRef(ReferenceBean bean) {
        return SqlEx.update("erp_purchase_ref").columnAndValue(
                "PURCHASE_ID", bean.getPurchaseId(),
                "INVOICE_ID", bean.getInvoiceId(),
                "INBOUND_ID", bean.getInboundId()
        ).where("REF_ID = '" + bean.getRefId() + "'").
                toTransaction();
    }

    public List<ReferenceBean> getByPurchaseId(String purchaseId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref").where("PURCHASE_ID = '" + purchaseId + "'").toEntityList(ReferenceBean.class);
    }

    /**
     * Returns links for this inbound across all purchases; saveInboundReference uses a non-empty
     * result to refuse a second link.
     */
    public List<ReferenceBean> getByInboundId(String inboundId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref").where("INBOUND_ID = '" + inboundId + "'").toEntityList(ReferenceBean.class);
    }

    public List<ReferenceBean> getByInvoiceId(String invoiceId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref").where("INVOICE_ID = '" + invoiceId + "'").toEntityList(ReferenceBean.class);
    }

    public List<ReferenceBean> getByTransportInvoiceId(String invoiceId) {
        return SqlEx.dql().select("*").from("erp_purchase_ref").where("TRANSPORT_INVOICE_ID = '" + invoiceId + "'").toEntityList(ReferenceBean.class);
    }

    /**
     * Unlike the paired lookups this one applies no limit(1) and relies on REF_ID being the key.
     */
    public ReferenceBean getRefById(String id) {
        return SqlEx.dql().select("*").from("erp_purchase_ref").where("REF_ID ='"+id+"'").toEntity(ReferenceBean.class);
    }
}
