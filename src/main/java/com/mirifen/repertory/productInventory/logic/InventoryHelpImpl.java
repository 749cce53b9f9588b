/*
 * Builds inventory reports from SQL queries over the product inventory tables. The live view is
 * entered inventory minus quality-check occupancy. Other reports cover daily snapshot records, age
 * buckets of those snapshots, shelf counts and estimate-versus-occupied differences. Every public
 * inventory_filter_occupy and inventoryRecord_filter_occupy overload funnels into inventory_base.
 * inventory_base fills the static occupancy template through String.format, left-joins it to the
 * inventory table and pairs the rows with InventoryConfig.isFactoryEditTime in an EntryNode.
 * inventory_filter_occupy_pro reads yesterday's snapshot first and falls back to that live
 * computation when the snapshot is empty. Text values are passed through escapeLiteral before
 * being concatenated into SQL.
 */
package com.mirifen.repertory.productInventory.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.InventoryHelp;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InventoryHelpImpl implements InventoryHelp, Table {

    @Override
    public RecordSet getEstimateOccSub(Integer offlineTypeId, String pickDate, String kwId) {

        // Both queries take the same offline type, location and pick date, so their rows line up
        // by PRO_ID.
        RecordSet estimate = GlobalLogics.getSysSold().query_estimate(offlineTypeId, kwId, pickDate);
        RecordSet occ = GlobalLogics.getSysSold().query_occupy(offlineTypeId, kwId, pickDate);

        // Collecting ids from both sets means a product present in only one of them still gets a
        // row.
        Set<String> proIds = new HashSet<>();
        proIds.addAll(estimate.getStringColumnValues("PRO_ID"));
        proIds.addAll(occ.getStringColumnValues("PRO_ID"));

        RecordSet rs = new RecordSet();
        for (String proId : proIds) {

            long sjQuantity = estimate.findEq("PRO_ID", proId).getInt("quantity");
            long occQuantity = occ.findEq("PRO_ID", proId).getInt("quantity");
            // The difference is estimated minus occupied, e.g. an estimate of 50 with 20 occupied
            // gives sub 30.
            long sub = sjQuantity - occQuantity;
            Record e = new Record().set("estQuantity", sjQuantity).set("occQuantity", occQuantity).set("sub", sub).set("proId", proId);
            rs.add(e);
        }
        return rs;
    }

    @Override
    public RecordSet inventorySj(String date, String[] kwId, Number... type) {
        // An empty type list returns an empty set without querying, which avoids building an empty
        // SJ_TYPE IN () clause.
        if (type.length == 0) return new RecordSet();
        // Sums SJ_COUNT per product for one day across all given types and locations, so types are
        // merged into one row per product.
        return SqlEx.dql()
                .select("PRO_ID, SUM(SJ_COUNT) SJ_COUNT")
                .from("t_sys_product_kc_sj")
                .where("YEAR_MONTH_DAY ='" + escapeLiteral(date) + "'")
                .and("SJ_TYPE IN(" + SqlUtils.joinUnique(",", type) + ")")
                .and("KW_ID IN (" + SqlUtils.joinStrUnique(",", kwId) + ")")
                .groupBy("PRO_ID")
                .toRecordSet();
    }

    @Override
    public RecordSet inventorySj_groupBy_type(String date, String[] kwId, Number... type) {
        // Unlike inventorySj, grouping also by SJ_TYPE gives one row per product and type pair.
        if (type.length == 0) return new RecordSet();
        return SqlEx.dql()
                .select("PRO_ID, SJ_TYPE,SUM(SJ_COUNT) SJ_COUNT")
                .from("t_sys_product_kc_sj")
                .where("YEAR_MONTH_DAY ='" + escapeLiteral(date) + "'")
                .and("SJ_TYPE IN(" + SqlUtils.joinUnique(",", type) + ")")
                .and("KW_ID IN (" + SqlUtils.joinStrUnique(",", kwId) + ")")
                .groupBy("SJ_TYPE,PRO_ID")
                .toRecordSet();
    }

    /**
     * 质检号占用
     */
    static String s_occupyBatch_zhijian = "(" + SqlEx.dql()
            .select("sum(t1.PRO_COUNT) PRO_COUNT, t1.PRODUCTION_DATE, t2.PRO_ID")
            .from("t_sys_product_occupy_batch_detail t1")
            .leftJoin("t_sys_product_occupy_batch t2 on t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
            .where("t1.PRODUCTION_DATE >= '%1$s' AND t1.PRODUCTION_DATE <= '%2$s' ")
            .append(" %3$s")
            .and("t2.OCCUPY_TYPE in ( %4$s )")
            .and("t2.KW_ID ='%5$s'")
            .and("t2.ENABLE_OCCUPY_TIME <= '%6$s'")
            .groupBy("t1.PRODUCTION_DATE, t2.PRO_ID")
            .toString() + ")";

    /**
     * 质检号占用
     */
    static String s_occupyBatchCopy_zhijian = "(" + SqlEx.dql()
            .select("sum(t1.PRO_COUNT) PRO_COUNT, t1.PRODUCTION_DATE, t2.PRO_ID")
            .from("t_sys_product_occupy_batch_detail_copy t1")
            .leftJoin("t_sys_product_occupy_batch_copy t2 on t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
            .where("t1.PRODUCTION_DATE >= '%1$s' AND t1.PRODUCTION_DATE <= '%2$s' ")
            .append(" %3$s")
            .and("t2.OCCUPY_TYPE in (%4$s)")
            .and("t1.COPY_DATE = '%5$s'")
            .and("t2.COPY_DATE = '%6$s'")
            .and("t2.KW_ID ='%7$s'")
            .groupBy("t1.PRODUCTION_DATE, t2.PRO_ID")
            .toString() + ")";

    /**
     * 库存
     *
     * @param beginDate 起始生产日期
     * @param endDate   截止生产日期
     * @param kwId      库位ID
     * @return 库存(录入) 质检占用(计算)
     */
    private RecordSet inventory_base(String beginDate, String endDate, String kwId,
                                     List<String> notInOccupyDate, String itemType) {

        // An empty itemType gives an empty list, which turns off the PRO_ID filter below through
        // andIf, so every product at the location is returned.
        List itemIds = getItemIdsByType(itemType);

        // These offline type ids fill the OCCUPY_TYPE list (%4$s), so only occupancy batches of
        // those types are subtracted.
        List inOfflineType = GlobalLogics.getOffline().query_offlineType().getStringColumnValues("OFFLINE_TYPE_ID");

        // The single space keeps the %3$s slot harmless when no creation dates are to be excluded.
        String notInDate = " ";
        String intType = SqlUtils.joinStrUnique(",", inOfflineType);
        String intProIds = SqlUtils.joinStrUnique(",", itemIds);

        if (notInOccupyDate.size() > 0) {
            // Occupancy batches whose CREATE_TIME falls on a listed day (its first 10 characters)
            // are left out of the subtraction, which is how inventoryRecord_filter_occupy ignores
            // today's batches.
            notInDate = " AND left(t1.CREATE_TIME,10) not in (" + SqlUtils.joinStrUnique(",", notInOccupyDate) + ") ";
        }

        // Template slots are 1 begin date, 2 end date, 3 date exclusion, 4 occupancy types, 5
        // location and 6 the current time, which limits ENABLE_OCCUPY_TIME to batches already in
        // effect. IFNULL makes unmatched rows count zero occupancy; e.g. 100 entered with 30
        // occupied for a production date gives INVENTORY 70 and OCCUPY_BATCH 30.
        RecordSet rs = SqlEx.dql()
                .select("t1.INVENTORY_ID,t1.PRODUCTION_DATE, t1.PRO_ID, IFNULL(t2.PRO_COUNT,0) OCCUPY_BATCH," +
                        "SUM(IFNULL(t1.INVENTORY, 0)) - IFNULL(t2.PRO_COUNT,0) INVENTORY ")
                .from("t_sys_product_inventory t1")
                .leftJoin(String.format(s_occupyBatch_zhijian, escapeLiteral(beginDate), escapeLiteral(endDate), notInDate, intType, escapeLiteral(kwId), DateUtils.now()) +
                        " t2 ON (t2.PRO_ID = t1.PRO_ID AND t2.PRODUCTION_DATE = t1.PRODUCTION_DATE )")
                .where("t1.PRODUCTION_DATE >='" + escapeLiteral(beginDate) + "' AND t1.PRODUCTION_DATE <='" + escapeLiteral(endDate) + "'")
                .and("t1.KW_ID ='" + escapeLiteral(kwId) + "'")
                .andIf(!intProIds.isEmpty(), "t1.PRO_ID IN (" + intProIds + ")")
                .groupBy("t1.PRODUCTION_DATE,t1.PRO_ID")
                .toRecordSet();
        Tools.formatProName(rs);
        return rs;
    }

    /**
     * 查询质检号占用库存
     * 返回打包好的库存(录入-质检占用)
     *
     * @param beginDate 起始生产日期
     * @param endDate   截止生产日期
     * @param kwId      库位
     * @return true 允许车间配置库存，false 禁止车间配置
     */
    @Override
    public EntryNode<Boolean, RecordSet> inventory_filter_occupy(String beginDate, String endDate, String kwId) {
        // The edit-time flag lands in isLockInventory and endSub is 0, but the six-argument
        // overload reads neither; the empty itemType means no product filter.
        return inventory_filter_occupy(beginDate, endDate, InventoryConfig.isFactoryEditTime(kwId), 0, kwId, "");
    }

    /**
     * 盘库专用
     *
     * @param beginDate 起始生产日期
     * @param endDate   截止生产日期
     * @param kwId      库位
     * @return 库存
     */
    @Override
    public EntryNode<Boolean, RecordSet> inventoryReview_filter_occupy(String beginDate, String endDate, String kwId, String itemType) {
        // This differs from inventory_filter_occupy only in the itemType restriction, because the
        // endSub value 1 is not read.
        return inventory_filter_occupy(beginDate, endDate, InventoryConfig.isFactoryEditTime(kwId), 1, kwId, itemType);
    }

    @Override
    public RecordSet inventoryRecord(String recordDate, String kwId, String itemType) {
        // Passes cache 0, whereas inventory_filter_occupy_pro passes 60 when reading yesterday's
        // snapshot.
        return inventoryRecord(recordDate, kwId, itemType, 0);
    }

    private List getItemIdsByType(String itemType) {   //空 itemType 返回空
        // Null is treated like empty, and callers rely on andIf to treat an empty list as no
        // PRO_ID restriction rather than an empty IN list.
        if (itemType == null || itemType.isEmpty()) return new ArrayList();

        // Returns the WL_ID of every material row whose WL_TYPE_ID matches the given type.
        return SqlEx.dql()
                .select("WL_ID")
                .from("t_sys_wl")
                .where("WL_TYPE_ID='" + escapeLiteral(itemType) + "'")
                .toRecordSet()
                .getStringColumnValues("WL_ID");
    }

    private static String escapeLiteral(String value) {
        if (value == null) return null;
        // Doubles each backslash and each single quote so the value stays inside one quoted SQL
        // literal, e.g. a'b becomes a''b; null is returned as is and string concatenation then
        // renders it as the text null.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public RecordSet inventoryRecord(String recordDate, String kwId, String itemType, int cache) {
        List itemList = getItemIdsByType(itemType);
        // Reads whole snapshot rows for one copy date and location, limited to the type's items
        // only when itemType yields any.
        return SqlEx.dql(cache)
                .select("*")
                .from("t_sys_product_inventory_record")
                .where("COPY_DATE = '" + escapeLiteral(recordDate) + "'")
                .and("KW_ID = '" + escapeLiteral(kwId) + "' ")
                .andIf(!itemList.isEmpty(), "PRO_ID in (" + SqlUtils.joinStrUnique(",", itemList) + ")")
                .toRecordSet();
    }

    @Override
    public RecordSet inventoryRecordDate(String beginDateCopy, String endDateCopy, String kwId) {
        // Totals snapshot inventory per copy date and production date across all products at the
        // location.
        RecordSet rs = SqlEx.dql()
                .select("PRODUCTION_DATE,COPY_DATE ,SUM(INVENTORY) INVENTORY")
                .from("t_sys_product_inventory_record")
                .where("COPY_DATE >= '" + escapeLiteral(beginDateCopy) + "'")
                .and("COPY_DATE<='" + escapeLiteral(endDateCopy) + "'")
                .and("KW_ID = '" + escapeLiteral(kwId) + "' ")
                .groupBy("COPY_DATE, PRODUCTION_DATE")
                .toRecordSet();

        // Each copy date produces this many bucket records, one per CONDITION value.
        int conditionNum = 3;
        Long diff = DateUtils.getDateDiff(beginDateCopy, endDateCopy);
        RecordSet records = new RecordSet();
        // Runs through diff, so endDateCopy itself is included; for 2024-01-01..2024-01-03 the
        // loop covers three days.
        for (int i = 0; i <= diff; i++) {
            String date = DateUtils.getAddDateByDay(beginDateCopy, i, "yyyy-MM-dd");
            RecordSet rssub = rs.findsEq("COPY_DATE", date);
            Long sum1 = 0L, sum2 = 0L, sum3 = 0L;

            for (Record record : rssub) {
                String pro_date = record.getString("PRODUCTION_DATE");
                Long inventory = record.getInt("INVENTORY");
                // dif is the age in days of the production date relative to the copy date.
                Long dif = DateUtils.getDateDiff(pro_date, date);
                // Buckets overlap: condition 0 (older than 3 days) contains every row of
                // conditions 1 and 2, and age 9 counts only in condition 0. E.g. ages 5 and 12
                // holding 10 and 20 give sums 30, 10 and 20.
                if (dif > 3) {
                    sum1 += inventory;
                }
                if (dif >= 4 && dif <= 8) {
                    sum2 += inventory;
                }
                if (dif > 9) {
                    sum3 += inventory;
                }
            }
            Record rec = null;
            // Each day always yields three records, even when it has no snapshot rows, in which
            // case all three carry zero.
            for (int j = 0; j < conditionNum; j++) {
                rec = new Record();
                rec.set("COPY_DATE", date);
                rec.set("CONDITION", j);
                switch (j) {
                    case 0:
                        rec.set("INVENTORY", sum1);
                        break;
                    case 1:
                        rec.set("INVENTORY", sum2);
                        break;
                    case 2:
                        rec.set("INVENTORY", sum3);
                        break;
                }
                records.add(rec);
            }
        }
        return records;
    }

    /**
     * 盘库备份
     *
     * @param kwId 库位
     */
    @Override
    public EntryNode<Boolean, RecordSet> inventoryRecord_filter_occupy(String kwId) {
        String now = DateUtils.now();
        // The window covers production dates from 21 days before now up to yesterday.
        return inventoryRecord_filter_occupy(DateUtils.getAddDateByDay(now, -21, "yyyy-MM-dd"),
                DateUtils.getAddDateByDay(now, -1, "yyyy-MM-dd"), kwId);
    }

    /**
     * 返回打包好的库存(录入-质检占用)，不含今天创建的质检占用
     *
     * @param beginDate 起始生产日期
     * @param endDate   截止生产日期
     * @param kwId      库位
     * @return true 允许车间配置库存，false 禁止车间配置
     */
    @Override
    public EntryNode<Boolean, RecordSet> inventoryRecord_filter_occupy(String beginDate, String endDate, String kwId) {
        // Today's date is the one excluded creation date, so occupancy created today is not
        // subtracted.
        String now = DateUtils.date();

        RecordSet base = inventory_base(beginDate, endDate, kwId, Arrays.asList(now), "");
        return new EntryNode<>(InventoryConfig.isFactoryEditTime(kwId), base);
    }

    /**
     * 返回打包好的库存(录入-质检占用)
     *
     * @param beginDate       起始生产日期
     * @param endDate         截止生产日期
     * @param isLockInventory 未使用
     * @param endSub          未使用
     * @param kwId            库位
     * @return true 允许车间配置库存，false 禁止车间配置
     */
    @Override
    public EntryNode<Boolean, RecordSet> inventory_filter_occupy(String beginDate, String endDate,
                                                                 boolean isLockInventory, int endSub, String kwId, String itemType) {
        // No creation dates are excluded here, so all occupancy in effect now is subtracted.
        RecordSet base = inventory_base(beginDate, endDate, kwId, new ArrayList<String>(), itemType);
        return new EntryNode<>(InventoryConfig.isFactoryEditTime(kwId), base);
    }

    /**
     * 计算 maxProductionDate 范围单个产品的库存
     *
     * @param maxProductionDate 最大生产日期(含)
     * @param proId             产品ID
     * @param kwId              库位ID
     */
    @Override
    public int inventory_filter_occupy_pro(String maxProductionDate, String proId, String kwId) {
        String yestDay = DateUtils.getAddDateByDay(DateUtils.date(), -1, "yyyy-MM-dd");
        // Yesterday's snapshot is read with cache argument 60; if it has no rows, the live
        // entered-minus-occupied view over the last 21 days is used instead.
        RecordSet r = this.inventoryRecord(yestDay, kwId, "", 60);
        if (r.isEmpty()) {
            r = inventoryRecord_filter_occupy(kwId).getValue();
        }
        long quantity = 0;
        for (Record e : r) {
            String productionDate = e.getString("PRODUCTION_DATE");
            String pro_id = e.getString("PRO_ID");
            long inventory = e.getInt("INVENTORY");
            // Only rows of the requested product with a production date on or before
            // maxProductionDate and positive inventory count. E.g. rows of 40, -5 and 10 give 50,
            // since negative rows are skipped rather than subtracted.
            if (DateUtils.getDateDiff(productionDate, maxProductionDate) >= 0 && proId.equals(pro_id) && inventory > 0) {
                quantity = quantity + inventory;
            }
        }
        // The long total is narrowed to int on return.
        return (int) quantity;
    }

}
