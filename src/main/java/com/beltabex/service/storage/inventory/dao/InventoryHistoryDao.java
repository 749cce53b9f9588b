/*
 * Keeps dated snapshots of inventory rows in a history table, keyed by HISTORY_DATE. A snapshot
 * can be deleted or inserted for a date and then summed or listed for that date. Writes come back
 * as Transaction objects for the caller to run, and values are escaped the same way as in
 * InventoryDao.
 */
package com.beltabex.service.storage.inventory.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.inventory.bean.InventoryHistoryBean;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class InventoryHistoryDao {

    /**
     * Drops every row of the given date; running it before create in the same run lets a date's
     * snapshot be rebuilt without duplicates.
     */
    public Transaction removeByHistoryDate(String historyDate) {
        return SqlEx.delete("erp_storage_inventory_history")
                .where("HISTORY_DATE = '" + escape(historyDate) + "'")
                .toTransaction();
    }

    /**
     * Collects one insert per bean into a single Transaction so the batch runs as one unit; an
     * empty list yields a Transaction with no statements. INVENTORY_ID and CREATE_TIME are not
     * copied into history.
     */
    public Transaction create(List<InventoryHistoryBean> list) {
        Transaction tr = SqlEx.transaction();
        for(InventoryHistoryBean e : list) {
            tr.addEx(SqlEx.insert("erp_storage_inventory_history")
                    .columnAndValue(
                            "PRODUCTION_DATE", e.getProductionDate(),
                            "PRO_ID", e.getProId(),
                            "INVENTORY", e.getInventory(),
                            "PLAN_ID", e.getPlanId(),
                            "KW_ID", e.getKwId(),
                            "RACK_ID", e.getRackId(),
                            "UNIT_ID", e.getUnitId(),
                            "HISTORY_ID", e.getHistoryId(),
                            "HISTORY_DATE", e.getHistoryDate()
                    )
            );
        }
        return tr;
    }

    /**
     * The product and date are always required, while rack and warehouse filters apply only when
     * their lists are non-empty. SQL SUM yields NULL when nothing matches.
     */
    public BigDecimal sum(String historyDate, String itemId, List<String> rackIdList, List<String> houseIdList) {
        return SqlEx.dql().select("SUM(INVENTORY) c").from("erp_storage_inventory_history")
                .where("HISTORY_DATE = '" + escape(historyDate) + "'")
                .and("PRO_ID = '" + escape(itemId) + "'")
                .andIf(!rackIdList.isEmpty(), "RACK_ID IN (" + SqlUtils.joinStrUnique(",", rackIdList) + ")")
                .andIf(!houseIdList.isEmpty(), "KW_ID IN (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
                .toRecord().getDecimal("c");
    }

    /**
     * Mirrors InventoryDao.getInventoryList for one history date, but without the current-user
     * warehouse restriction; zero-quantity rows are skipped.
     */
    public List<InventoryHistoryBean> getInventoryList(String historyDate, List<String> kwId, List itemIdList, String itemId) {
        return SqlEx.dql().select("*").from("erp_storage_inventory_history")
                .where("1=1")
                .andIf(!kwId.isEmpty(), "KW_ID IN (" + SqlUtils.joinStrUnique(",", kwId) + ")")
                .andIf(!itemIdList.isEmpty(), "PRO_ID IN (" + SqlUtils.joinStrUnique(",", itemIdList) + ")")
                .andIf(!itemId.isEmpty(), "PRO_ID='" + escape(itemId) + "'")
                .and("INVENTORY != 0")
                .and("HISTORY_DATE = '" + escape(historyDate) + "'")
                .toEntityList(InventoryHistoryBean.class);
    }

    private static String escape(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
}
