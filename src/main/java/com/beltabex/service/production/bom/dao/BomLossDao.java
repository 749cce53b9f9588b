/*
 * Stores per-BOM material loss entries in the loss table. Entries can be looked up by loss id, by
 * a list of BOM ids, or by BOM and item, and create, update and remove each return a Transaction.
 * Each entry keeps the item and unit names alongside their ids.
 */
package com.beltabex.service.production.bom.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.plan.bean.LossBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BomLossDao {

    /**
     * Fetches one loss entry by LOSS_ID, and limit 1 keeps it to at most one row.
     */
    public LossBean getById(String id) {
        return SqlEx.dql()
                .select("*").from("t_sys_product_bom_loss")
                .where("LOSS_ID = '" + id + "'")
                .limit(1L)
                .toEntity(LossBean.class);
    }

    /**
     * Returns the losses of all the given BOMs in one query, with the ids joined into an IN list
     * by SqlUtils.joinStrUnique.
     */
    public List<LossBean> getLossList(List<String> bomId) {
        return SqlEx.dql().select("*").from("t_sys_product_bom_loss")
                .where("BOM_ID IN ("+ SqlUtils.joinStrUnique(",",bomId)+")")
                .toEntityList(LossBean.class);
    }


    /**
     * Matches on a BOM and an item, and the single BOM id still goes through joinStrUnique into an
     * IN clause.
     */
    public LossBean get(String bomId, String itemId) {
        return SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom_loss")
                .where("BOM_ID IN ("+ SqlUtils.joinStrUnique(",",bomId)+")")
                .and("ITEM_ID = '" + itemId + "'")
                .toEntity(LossBean.class);
    }


    /**
     * Inserts all seven columns, with LOSS_ID supplied by the caller in the bean.
     */
    public Transaction create(LossBean loss) {
        return SqlEx.insert("t_sys_product_bom_loss")
                .columnAndValue(
                        "LOSS_ID", loss.getLossId(),
                        "BOM_ID", loss.getBomId(),
                        "ITEM_ID", loss.getItemId(),
                        "QUANTITY", loss.getQuantity(),
                        "UNIT_ID", loss.getUnitId(),
                        "ITEM_NAME", loss.getItemName(),
                        "UNIT_NAME", loss.getUnitName()
                ).toTransaction();
    }


    /**
     * Rewrites the six non-key columns of the entry with this LOSS_ID, so the id itself cannot be
     * changed here.
     */
    public Transaction update(LossBean loss) {
        return SqlEx.update("t_sys_product_bom_loss")
                .columnAndValue(
                        "BOM_ID", loss.getBomId(),
                        "ITEM_ID", loss.getItemId(),
                        "QUANTITY", loss.getQuantity(),
                        "UNIT_ID", loss.getUnitId(),
                        "ITEM_NAME", loss.getItemName(),
                        "UNIT_NAME", loss.getUnitName()
                )
                .where("LOSS_ID = '" + loss.getLossId() + "'")
                .toTransaction();
    }


    /**
     * Removes the single entry with this LOSS_ID.
     */
    public Transaction remove(String id) {
        return SqlEx.delete("t_sys_product_bom_loss")
                .where("LOSS_ID = '" + id + "'")
                .toTransaction();
    }

}
