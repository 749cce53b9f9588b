/*
 * Builds SQL for the stock tables through the SqlEx fluent builder: on-hand inventory rows,
 * per-warehouse config, and stock applications with their items. Read methods run at once and map
 * rows to beans. Most writes come back as a Transaction for the caller to combine and run, while
 * changeStockApplyStatus runs its update directly. String values are pasted into the SQL text
 * after passing through escape. Applications are soft-deleted by setting DELETE_TIME, and the
 * application-level reads filter those rows out.
 */
package com.beltabex.service.storage.inventory.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.inventory.bean.InventoryBean;
import com.beltabex.service.storage.inventory.bean.InventoryConfigBean;
import com.beltabex.service.storage.inventory.bean.StockApplyBean;
import com.beltabex.service.storage.inventory.bean.StockApplyItemBean;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class InventoryDao {

     /**
      * A row is identified by all five keys together: production date, warehouse, product, rack
      * and unit; only the first match is returned.
      */
     public InventoryBean getProInventory(String rackId, String kwId, String itemId, String productionDate, Integer unitId) {
          return SqlEx.dql().select("*").from("erp_storage_inventory")
                  .where("PRODUCTION_DATE ='" + escape(productionDate) + "'")
                  .and("KW_ID = '" + escape(kwId) + "'")
                  .and("PRO_ID = '" + escape(itemId) + "'")
                  .and("RACK_ID = '" + escape(rackId) + "'")
                  .and("UNIT_ID = '" + unitId + "'")
                  .limit(1L)
                  .toEntity(InventoryBean.class);
     }

     /**
      * Adds up INVENTORY for one product and unit across several warehouses; when no row matches,
      * SQL SUM yields NULL.
      */
     public BigDecimal getProInventory(List<String> kwIds, String itemId, Integer unitId) {
          return SqlEx.dql().select("SUM(INVENTORY) c").from("erp_storage_inventory")
                  .where("PRO_ID = '" + escape(itemId) + "'")
                  .and("KW_ID IN (" + SqlUtils.joinStrUnique(",", kwIds) + ")")
                  .and("UNIT_ID = '" + unitId + "'")
                  .toRecord().getDecimal("c");
     }

     public Transaction createInventory(InventoryBean e) {
          return SqlEx.insert("erp_storage_inventory")
                  .columnAndValue(
                          "INVENTORY_ID", e.getInventoryId(),
                          "PRODUCTION_DATE", e.getProductionDate(),
                          "PRO_ID", e.getProId(),
                          "INVENTORY", e.getInventory(),
                          "CREATE_TIME", e.getCreateTime(),
                          "PLAN_ID", e.getPlanId(),
                          "KW_ID", e.getKwId(),
                          "RACK_ID", e.getRackId(),
                          "UNIT_ID", e.getUnitId()
                  )
                  .toTransaction();
     }

     /**
      * Adds in the database rather than writing back a value read earlier. With a stored 10 and
      * addQuantity -3 the clause is INVENTORY + -3, so the column becomes 7, and a negative amount
      * therefore subtracts.
      */
     public Transaction addInventory(String inventoryId, BigDecimal addQuantity) {
          return SqlEx.update("erp_storage_inventory")
                  .column("INVENTORY").value(new StringBuilder("INVENTORY + " + addQuantity))
                  .where("INVENTORY_ID ='" + escape(inventoryId) + "'")
                  .toTransaction();
     }

     public InventoryConfigBean getInventoryConfig(String kwId) {
          return SqlEx.dql().select("*").from("t_sys_product_inventory_edit_time")
                  .where("KW_ID = '" + escape(kwId) + "'")
                  .limit(1L)
                  .toEntity(InventoryConfigBean.class);
     }

     /**
      * Only PLAN_BOUND_TIME is written; every other field of the bean is ignored.
      */
     public Transaction updateStockApply(StockApplyBean e) {
          return SqlEx.update("t_sys_stock_apply")
                  .columnAndValue("PLAN_BOUND_TIME", e.getPlanBoundTime())
                  .where("APPLY_ID = '" + escape(e.getApplyId()) + "'")
                  .toTransaction();
     }

     public StockApplyItemBean getApplyItem(String applyId, String itemId, String productionDate) {
          return SqlEx.dql().select("*").from("t_sys_stock_apply_item")
                  .where("APPLY_ID = '" + escape(applyId) + "'")
                  .and("ITEM_ID = '" + escape(itemId) + "'")
                  .and("PRODUCTION_DATE = '" + escape(productionDate) + "'")
                  .limit(1L)
                  .toEntity(StockApplyItemBean.class);
     }

     /**
      * Each filter is added only when its argument is non-empty, so empty strings and lists mean
      * no restriction. A null argument throws on isEmpty(). Results are newest first by
      * APPLY_TIME.
      */
     public List<StockApplyBean> getStockApplyList(String status, List<String> houseIdList, List<Integer> applyTypeIdList, String minPlanBoundTime, String maxPlanBoundTime, String partnerName, List<String> offlineTypeId, String code) {
          return SqlEx.dql().select("*").from("t_sys_stock_apply")
                  .where("DELETE_TIME IS NULL ")
                  .andIf(!minPlanBoundTime.isEmpty(), "PLAN_BOUND_TIME >= '" + escape(minPlanBoundTime) + "'")
                  .andIf(!maxPlanBoundTime.isEmpty(), "PLAN_BOUND_TIME <= '" + escape(maxPlanBoundTime) + "'")
                  .andIf(!applyTypeIdList.isEmpty(), "APPLY_TYPE IN (" + SqlUtils.joinStrUnique(",", applyTypeIdList) + ")")
                  .andIf(!houseIdList.isEmpty(), "KW_ID IN (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
                  .andIf(!status.isEmpty(), "STATUS = '" + escape(status) + "'")
                  .andIf(!partnerName.isEmpty(), "PARTNER_NAME LIKE '%" + escape(partnerName) + "%'")
                  .andIf(!offlineTypeId.isEmpty(), "OFFLINE_TYPE_ID IN (" + SqlUtils.joinStrUnique(",", offlineTypeId) + ")")
                  .andIf(!code.isEmpty(), "APPLY_ID = '" + escape(code) + "'")
                  .orderBy("APPLY_TIME DESC")
                  .toEntityList(StockApplyBean.class);
     }

     public StockApplyBean getStockApplyById(String id) {
          return SqlEx.dql().select("*").from("t_sys_stock_apply")
                  .where("APPLY_ID = '" + escape(id) + "'")
                  .and("DELETE_TIME IS NULL")
                  .limit(1L)
                  .toEntity(StockApplyBean.class);
     }

     /**
      * Items whose APPLY_COUNT is 0 are left out. The parent's DELETE_TIME is not checked here.
      */
     public List<StockApplyItemBean> getStockApplyByApplyId(String id) {
          return SqlEx.dql().select("*").from("t_sys_stock_apply_item")
                  .where("APPLY_ID = '" + escape(id) + "'")
                  .and("APPLY_COUNT != 0")
                  .toEntityList(StockApplyItemBean.class);
     }

     /**
      * Returns a Transaction to be run later, whereas changeStockApplyStatus runs at once and
      * reports a boolean.
      */
     public Transaction updateStockApplyStatus(String id, int status) {
          return SqlEx.update("t_sys_stock_apply")
                  .columnAndValue("STATUS", status)
                  .where("APPLY_ID = '" + escape(id) + "'")
                  .toTransaction();
     }

     /**
      * Soft delete: the row stays, but its DELETE_TIME is set to now, so getStockApplyById,
      * getStockApplyList and getStockApplyBySourceCode no longer return it.
      */
     public Transaction removeStockApply(String id) {
          return SqlEx.update("t_sys_stock_apply")
                  .columnAndValue("DELETE_TIME", DateUtils.now())
                  .where("APPLY_ID = '" + escape(id) + "'")
                  .toTransaction();
     }

     public List<StockApplyBean> getStockApplyBySourceCode(String sourceCode) {
          return SqlEx.dql().select("*").from("t_sys_stock_apply")
                  .where("SOURCE_CODE='" + escape(sourceCode) + "'")
                  .and("DELETE_TIME IS NULL ")
                  .orderBy("APPLY_TIME DESC")
                  .toEntityList(StockApplyBean.class);
     }

     public boolean changeStockApplyStatus(String id, Integer status) {
          return SqlEx.update("t_sys_stock_apply")
                  .column("STATUS").value(status)
                  .where("APPLY_ID='" + escape(id) + "'")
                  .toResult();
     }

     public List<InventoryBean> getInventoryList(List<String> kwId, List itemIdList, String itemId) {
          // restrict to the warehouses the current user may access
          String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
          // "1=1" lets every later condition be appended with and. When the user list and kwId are
          // both given, both IN clauses apply, so only warehouses in both remain. An empty user
          // list adds no restriction of its own. Rows with zero INVENTORY are skipped.
          return SqlEx.dql().select("*").from("erp_storage_inventory t1")
                  .where("1=1")
                  .andIf(kwids.length > 0, "t1.KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ")")
                  .andIf(!kwId.isEmpty(), "t1.KW_ID IN (" + SqlUtils.joinStrUnique(",", kwId) + ")")
                  .andIf(!itemIdList.isEmpty(), "t1.PRO_ID IN (" + SqlUtils.joinStrUnique(",", itemIdList) + ")")
                  .andIf(!itemId.isEmpty(), "t1.PRO_ID='" + escape(itemId) + "'")
                  .and("t1.INVENTORY != 0")
                  .toEntityList(InventoryBean.class);
     }

     /**
      * Doubles backslashes and single quotes so the value stays inside its quoted literal, e.g.
      * O'Brien becomes O''Brien. String.valueOf turns null into the text "null".
      */
     private static String escape(Object value) {
          return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
     }
}
