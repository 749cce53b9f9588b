/*
 * Builds uncommitted SQL statements for the stock apply header table and its item table, each
 * returned as a Transaction for the caller to combine or commit. Inserts and most values go
 * through the SqlEx builders as column/value lists. The two updates build their WHERE clause by
 * concatenating an id between single quotes, after passing it through escape. Nothing runs against
 * the database until the caller commits the returned Transaction.
 */
package com.beltabex.service.storage.apply.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.inventory.bean.StockApplyBean;
import com.beltabex.service.storage.inventory.bean.StockApplyItemBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ApplyDao {
    /**
     * Escapes a value placed inside a single-quoted SQL literal.
     */
    private static String escape(String value) {
        // Backslashes are doubled before single quotes are doubled, so a \' in the input becomes
        // \\'' and each character is escaped on its own; for example a'b becomes a''b. A null
        // input returns null, which the string concatenation in the callers turns into the text
        // null inside the quotes.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Sets only BOX_QUANTITY on the header row whose APPLY_ID matches; the quantity is passed as a
     * String value to the builder and not concatenated.
     */
    public Transaction updateBoxQuantity(String applyId, String boxQuantity) {
        return SqlEx.update("t_sys_stock_apply").columnAndValue("BOX_QUANTITY", boxQuantity).where("APPLY_ID = '" + escape(applyId) + "'").toTransaction();
    }

    /**
     * Column names and values are matched by position, 21 of each, so adding or reordering a
     * column means changing the getter at the same position in the value list.
     */
    public Transaction create(StockApplyBean stockApplyBean) {
        return SqlEx.insert("t_sys_stock_apply")
                .column("APPLY_ID",
                        "APPLY_TIME",
                        "APPLY_USER_ID",
                        "APPLY_USER_NAME",
                        "SOURCE_CODE",
                        "SOURCE_CODE_TYPE",
                        "APPLY_TYPE",
                        "STATUS",
                        "MEMO",
                        "KW_ID",
                        "SUPPLIER_ID",
                        "SUPPLIER_NAME",
                        "PRODUCTION_DATE",
                        "PLAN_CODE",
                        "IS_BACK",
                        "PLAN_BOUND_TIME",
                        "PARTNER_NO",
                        "OFFLINE_TYPE_ID",
                        "PARTNER_NAME",
                        "IN_OUT_TYPE",
                        "BOX_QUANTITY")
                .value(
                        stockApplyBean.getApplyId(),
                        stockApplyBean.getApplyTime(),
                        stockApplyBean.getApplyUserId(),
                        stockApplyBean.getApplyUserName(),
                        stockApplyBean.getSourceCode(),
                        stockApplyBean.getSourceCodeType(),
                        stockApplyBean.getApplyType(),
                        stockApplyBean.getStatus(),
                        stockApplyBean.getMemo(),
                        stockApplyBean.getKwId(),
                        stockApplyBean.getSupplierId(),
                        stockApplyBean.getSupplierName(),
                        stockApplyBean.getProductionDate(),
                        stockApplyBean.getPlanCode(),
                        stockApplyBean.getIsBack(),
                        stockApplyBean.getPlanBoundTime(),
                        stockApplyBean.getPartnerNo(),
                        stockApplyBean.getOfflineTypeId(),
                        stockApplyBean.getPartnerName(),
                        stockApplyBean.getInOutType(),
                        stockApplyBean.getBoxQuantity())
                .toTransaction();
    }

    /**
     * Adds one insert per bean, in list order, to a single Transaction, so the rows are written
     * together when that Transaction is committed; an empty list yields a Transaction with no
     * statements.
     */
    public Transaction createItem(List<StockApplyItemBean> list) {
        Transaction transaction = SqlEx.transaction();
        for (StockApplyItemBean bean : list) {
            transaction.addEx(SqlEx.insert("t_sys_stock_apply_item")
                    .column("APPLY_ID",
                            "ITEM_ID",
                            "APPLY_COUNT",
                            "PRICE",
                            "AMOUNT",
                            "ITEM_TYPE_ID",
                            "ITEM_TYPE_NAME",
                            "ITEM_NAME",
                            "UNIT_ID",
                            "UNIT_NAME",
                            "PRODUCTION_DATE",
                            "APPLY_ITEM_ID",
                            "VAT_EXCLUDED_UNIT_PRICE",
                            "TAX_RATE",
                            "VAT_EXCLUDED_PRICE")
                    .value(
                            bean.getApplyId(),
                            bean.getItemId(),
                            bean.getApplyCount(),
                            bean.getPrice(),
                            bean.getAmount(),
                            bean.getItemTypeId(),
                            bean.getItemTypeName(),
                            bean.getItemName(),
                            bean.getUnitId(),
                            bean.getUnitName(),
                            bean.getProductionDate(),
                            bean.getApplyItemId(),
                            bean.getVatExcludedUnitPrice(),
                            bean.getTaxRate(),
                            bean.getVatExcludedPrice()));
        }
        return transaction;
    }

    /**
     * Each bean updates the item row whose APPLY_ITEM_ID equals its own, rewriting every listed
     * column, including APPLY_ITEM_ID itself with the same value; the names and values are given
     * as alternating pairs.
     */
    public Transaction updateItem(List<StockApplyItemBean> list) {
        Transaction tr = SqlEx.transaction();
        for (StockApplyItemBean e : list) {
            tr.addEx(SqlEx.update("t_sys_stock_apply_item")
                    .columnAndValue("APPLY_ID", e.getApplyId(),
                            "ITEM_ID", e.getItemId(),
                            "APPLY_COUNT", e.getApplyCount(),
                            "PRICE", e.getPrice(),
                            "AMOUNT", e.getAmount(),
                            "ITEM_TYPE_ID", e.getItemTypeId(),
                            "ITEM_TYPE_NAME", e.getItemTypeName(),
                            "ITEM_NAME", e.getItemName(),
                            "UNIT_ID", e.getUnitId(),
                            "UNIT_NAME", e.getUnitName(),
                            "PRODUCTION_DATE", e.getProductionDate(),
                            "APPLY_ITEM_ID", e.getApplyItemId(),
                            "TAX_RATE", e.getTaxRate(),
                            "VAT_EXCLUDED_UNIT_PRICE", e.getVatExcludedUnitPrice(),
                            "VAT_EXCLUDED_PRICE", e.getVatExcludedPrice())
                    .where("APPLY_ITEM_ID  ='" + escape(e.getApplyItemId()) + "'"));
        }
        return tr;
    }
}
