/*
 * Implements the stock operations behind ProInventory using SQL built with the SqlEx builder:
 * raising inventory counts, reading occupied production batches, computing per-product production
 * and shortage figures for a day, logging manual count edits with remarks, and paging through that
 * log. Caller strings placed inside quoted WHERE literals go through sqlText first. The date
 * sub-query templates are filled with String.format and joined as derived tables. Write methods
 * either run one statement or collect several into a transaction or statement list so related rows
 * change together. query_production_kpi calls query_production_sku once per day of a range.
 */
package com.mirifen.repertory.productInventory.logic;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.order.OrderImportProductEntity;
import com.mirifen.entity.t_mall_order_group_product;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.offlineOrder.logic.point.PointInventory;
import com.mirifen.repertory.productInventory.ProInventory;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields; each method builds and runs its own statements, reading the shared
 * static query templates.
 */
public class ProInventoryImpl implements ProInventory,Table {
    // Sub-query templates; the %1$s / %2$s placeholders are filled with a date via String.format
    static String s_occupyBatch_dengyu = "(" + SqlEx.dql()
            .select(" sum(t2.PRO_COUNT) PRO_COUNT, t1.PRO_ID")
            .from("t_sys_product_occupy_batch t1")
            .leftJoin("t_sys_product_occupy_batch_detail t2 ON t2.OCCUPY_BATCH_ID = t1.OCCUPY_BATCH_ID")
            .where(" t2.PRODUCTION_DATE = '%1$s'")
            .groupBy("t1.PRO_ID").toString() +")";
    /**
     * Sums SJ_COUNT per product for one day and, like the batch template, is wrapped in
     * parentheses so it can be joined as a derived table after formatting.
     */
    static String s_sjCount_dengyu = "(" + SqlEx.dql()
            .select(" sum(t1.SJ_COUNT) SJ_COUNT, t1.PRO_ID")
            .from("t_sys_product_kc_sj t1")
            .where(" t1.YEAR_MONTH_DAY = '%1$s'")
            .groupBy("t1.PRO_ID").toString() +")";
    /**
     * Keeps occupied batches whose production date is at least 3 days before %1$s and fewer than 10
     * days before %2$s; both placeholders receive the same date.
     */
    static String s_occupyBatch_baozhiqi = "(" + SqlEx.dql()
            .select("sum(t1.PRO_COUNT) PRO_COUNT,t2.PRO_ID,t1.PRODUCTION_DATE")
            .from("t_sys_product_occupy_batch_detail t1")
            .leftJoin("t_sys_product_occupy_batch t2 ON t2.OCCUPY_BATCH_ID = t1.OCCUPY_BATCH_ID")
            .where(" DATEDIFF('%1$s', t1.PRODUCTION_DATE) >= 3")
            .and(" DATEDIFF('%2$s', t1.PRODUCTION_DATE) <10")
            .groupBy("t1.PRODUCTION_DATE,t2.PRO_ID").toString() +")";

    /**
     * Doubles backslashes and doubles single quotes so the value stays inside a quoted SQL
     * literal, e.g. a\'b becomes a\\''b; null stays null, and concatenating it writes the text
     * null into the quotes.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public boolean add_inventoryRecordCount(String kwId, String productionDate, String copyDate,
         String proId,long addCount){
        // Both updates add the same amount, one to the live row and one to the snapshot row for
        // copyDate, and are committed as one transaction whose success is returned; a negative
        // addCount renders as INVENTORY + -3 and so subtracts.
        return SqlEx.transaction()
                .addEx(SqlEx.update("t_sys_product_inventory")
                        .column("INVENTORY")
                        .value(new StringBuilder("INVENTORY + " + addCount))
                        .where("KW_ID = '" + sqlText(kwId) + "'")
                        .and("PRO_ID = '" + sqlText(proId) + "'")
                        .and("PRODUCTION_DATE = '" + sqlText(productionDate) + "'")
                )
                .addEx(SqlEx.update("t_sys_product_inventory_record")
                        .column("INVENTORY")
                        .value(new StringBuilder("INVENTORY + " + addCount))
                        .where("KW_ID = '" + sqlText(kwId) + "'")
                        .and("PRO_ID = '" + sqlText(proId) + "'")
                        .and("PRODUCTION_DATE = '" + sqlText(productionDate) + "'")
                        .and("COPY_DATE = '" + sqlText(copyDate) + "'")
                )
                .commit().success();
    }

    @Override
    public boolean add_inventoryCount(String inventoryId, long count) {
        // Changes only the live row picked by INVENTORY_ID, with no snapshot row, and returns the
        // builder's result for that single update.
        return SqlEx.update("t_sys_product_inventory")
                .column("INVENTORY")
                .value(new StringBuilder("INVENTORY + " + count))
                .where("INVENTORY_ID = '" + sqlText(inventoryId) + "'")
                .toResult();
    }

    /**
     * Works in two steps: collect order ids occupied on pickDate in the user's warehouses, then
     * total batch detail counts per production date and product for those orders.
     */
    @Override
    public RecordSet query_productBatch(String pickDate) {
        Current.getUser().getUserId();
        // When the user has no warehouse ids, andIf drops the KW_ID filter, so occupations from
        // every warehouse are read.
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
        String[] orderNo = SqlEx.dql().select("ORDER_ID ")
                .from("t_sys_product_occupy")
                .where("OCCUPY_DATE = '" + sqlText(pickDate) + "'")
                .andIf(kwids.length > 0, "KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ")")
                .toRecordSet().getStringColumnValue("ORDER_ID");

        // Returning here keeps the next query from being built with an empty IN list, which SQL
        // rejects.
        if(orderNo.length == 0) return new RecordSet();

        // Order ids from the OCCUPY table are matched against ORDER_NO on the batch table, and
        // rows are grouped by production date and product.
        return SqlEx.dql(60L).select("t2.PRODUCTION_DATE,SUM(t2.PRO_COUNT) PRO_COUNT,PRO_ID")
                .from("t_sys_product_occupy_batch t1")
                .innerJoin("t_sys_product_occupy_batch_detail t2 on t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
                .where("t1.ORDER_NO in (" + SqlUtils.joinStrUnique(",", orderNo) + ")")
                .groupBy("t2.PRODUCTION_DATE,t1.PRO_ID")
                .toRecordSet();
    }

    /**
     * Copies only quantity and product id from each group product, keeping input order.
     */
    private List<OrderImportProductEntity> adapter_importPro(List<t_mall_order_group_product> pros) {
        List<OrderImportProductEntity> es = new ArrayList<>();
        for(t_mall_order_group_product p : pros) {
            OrderImportProductEntity e = new OrderImportProductEntity();
            e.setQuantity(p.getQuantity());
            e.setProductId(p.getProductId());
            es.add(e);
        }
        return es;
    }

    /**
     * Builds, but does not itself execute, the statement list for re-occupying stock for an
     * existing order; the caller gets the EntryNode from PointInventory.other with batch deletes
     * appended to its value list.
     */
    @Override
    public Map.Entry<List,List> build_fushInventoryPoint(List<t_mall_order_group_product> pros, String orderNo, String kwId)
        throws ServerException {

        // Both order rows are loaded by the same order number; the offline row supplies the type
        // that controls rejection and the age limit.
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        Record offlineOrder = OrderUtil.getOfflineOrder_by_orderNo(orderNo);

        List<OrderImportProductEntity> es = adapter_importPro(pros);
        String cityName = order.getString("CONSIGNEE_CITYNAME");
        String pickDate = order.getString("PICKUP_TIME");
        String unInventoryMessage = "库存不足 不能下单";
        String mustOrderTicket = "all";
        int offlineType = (int)offlineOrder.getInt("OFFLINE_TYPE_ID");
        // Orders of the InventoryConfig.diTuiId type are refused with code 1 before any statement
        // is built.
        if(offlineType == InventoryConfig.diTuiId.intValue()) throw new ServerException(1,"地推不能更改订单", new Object[0]);
        // The age limit depends on the consignee city and offline type and is passed on to
        // PointInventory.other.
        int ageMax = OrderUtil.getAgeMax(cityName, Integer.valueOf(offlineType));

        EntryNode<List,List> fushSql = PointInventory.other(orderNo, offlineType, es, pickDate, mustOrderTicket,
                unInventoryMessage, ageMax,kwId);
        // The list is mutated in place, so the deletes added below travel inside the returned
        // fushSql.
        List sql = fushSql.getValue();
        String[] occupyBatchIds = OrderUtil.getOccupyBatch_by_orderNo(orderNo)
                .getStringColumnValue("OCCUPY_BATCH_ID");
        // Existing batch and detail rows for the order are deleted after the statements
        // PointInventory.other produced; skipped when there are none, which also avoids an empty
        // IN list.
        if(occupyBatchIds.length > 0) {
            String batchIdJoin = SqlUtils.joinStrUnique(",", occupyBatchIds);
            sql.add(SqlEx.delete("t_sys_product_occupy_batch").where("OCCUPY_BATCH_ID IN (" + batchIdJoin + ")").toString());
            sql.add(SqlEx.delete("t_sys_product_occupy_batch_detail").where("OCCUPY_BATCH_ID IN (" + batchIdJoin + ")").toString());
        }

        return fushSql;
    }

    /**
     * Inserts a remark type with a generated id and the current time; DELETE_TIME is not set here,
     * and the listing below returns only rows where it is null.
     */
    @Override
    public boolean create_remark_log_type(String name) {
        return SqlEx.insert("t_sys_product_inventory_log_remark_type")
                .column("REMARK_TYPE_ID","REMARK_NAME","CREATE_TIME")
                .value(RandomUtils.generateStrId(),name,DateUtils.now())
                .toResult();
    }

    @Override
    public RecordSet query_inventory_edit_remark_type() {
        // Rows with a DELETE_TIME are treated as removed and left out.
        return SqlEx.dql().select("*").from("t_sys_product_inventory_log_remark_type")
                .where("DELETE_TIME IS NULL").toRecordSet();
    }

    /**
     * Per product, over plans ending on date for factId and kwId, computes ratios: PLAN_OVER_ODD =
     * true/plan*100, PRODUCTION_ODD reduces to plan/true*100, and YC_OVER_ODD and YC_ODD both
     * reduce to shelf/true*100. Example: plan 80, true 100 gives 125 and 80. proId must be
     * non-null; empty means all products.
     */
    @Override
    public RecordSet query_production_sku(String date,String proId,String kwId,String factId) {
        return SqlEx.dql()
                .select("t2.PRO_ID,"
                        + "(sum(t2.TRUE_COUNT))                                       TRUE_COUNT,"
                        + "(sum(t2.TRUE_COUNT)/sum(t2.PLAN_COUNT)) *100               PLAN_OVER_ODD, "
                        + "( 1-(sum(t2.TRUE_COUNT) - sum(t2.PLAN_COUNT)) /sum(t2.TRUE_COUNT) ) *100     PRODUCTION_ODD,"
                        + "(sum(t4.SJ_COUNT)/sum(t2.TRUE_COUNT)) *100                 YC_OVER_ODD,"
                        + "( 1-(sum(t2.TRUE_COUNT) - sum(t4.SJ_COUNT)) / sum(t2.TRUE_COUNT) ) *100       YC_ODD")

                .from("t_sys_plan t1")
                .leftJoin("t_sys_production_product t2 ON t1.PLAN_ID = t2.PLAN_ID")
                .leftJoin(String.format(s_occupyBatch_dengyu,sqlText(date)) + " t3 ON t2.PRO_ID = t3.PRO_ID")
                .leftJoin(String.format(s_sjCount_dengyu,sqlText(date)) + " t4 ON t2.PRO_ID = t4.PRO_ID")

                .where("t1.END_DATE = '" + sqlText(date) + "'")
                .and("t1.FACTID='"+sqlText(factId)+"'")
                .and("t1.DELETE_TIME IS NULL")
                .and("t1.KW_ID = '" + sqlText(kwId) + "'")
                .andIf(!proId.isEmpty(),"t2.PRO_ID =  '"+ sqlText(proId) +"'")
                .groupBy(" t2.PRO_ID")
                .toRecordSet();
    }

    /**
     * Covers all products; query_production_kpi uses this form.
     */
    public RecordSet query_production_sku(String date,String kwId,String factId) {
        return query_production_sku(date,"",kwId,factId);
    }

    @Override
    public RecordSet query_productionSku_duanHuo(String date) {
        // An empty proId disables the product filter, so every product for the day is checked.
        return query_productionSku_duanHuo(date, "");
    }

    @Override
    public RecordSet query_productionSku_duanHuo(String date,String proId) {
        // Keeps products with positive SJ_COUNT on date whose total is at most the occupied count
        // plus InventoryConfig.duanhuoBufferDay; products with no occupation compare against 0
        // through IFNULL. Example: shelf 50, occupied 48, buffer 5 gives 50 <= 53, so the product
        // is returned.
        return SqlEx.dql()
                .select("sum(t1.SJ_COUNT) SJ_COUNT,IFNULL(t2.PRO_COUNT, 0) PRO_COUNT,t1.PRO_ID")
                .from("t_sys_product_kc_sj t1")
                .leftJoin(String.format(s_occupyBatch_dengyu,sqlText(date)) + " t2 ON t2.PRO_ID = t1.PRO_ID")
                .where("t1.YEAR_MONTH_DAY = '" + sqlText(date) + "'")
                .and("t1.SJ_COUNT > 0")
                .andIf(!proId.isEmpty()," t1.PRO_ID = '"+sqlText(proId)+"'")
                .groupBy("t1.PRO_ID")
                .having("sum(t1.SJ_COUNT) <= PRO_COUNT + " + InventoryConfig.duanhuoBufferDay)
                .count("SJ_COUNT","PRO_ID")
                .groupBy("t1.PRO_ID")
                .toRecordSet();
    }

    /**
     * Applies the same shortage test to all products and returns the int read from the count
     * column of the single record produced.
     */
    public int query_production_duanHuo(String date) {
        return (int)SqlEx.dql()
                .select("sum(t1.SJ_COUNT) SJ_COUNT,IFNULL(t2.PRO_COUNT, 0) PRO_COUNT")
                .from("t_sys_product_kc_sj t1")
                .leftJoin(String.format(s_occupyBatch_dengyu,sqlText(date)) + " t2 ON t2.PRO_ID = t1.PRO_ID")
                .where("t1.YEAR_MONTH_DAY = '" + sqlText(date) + "'")
                .and("t1.SJ_COUNT > 0")
                .groupBy("t1.PRO_ID")
                .having("sum(t1.SJ_COUNT) <= PRO_COUNT + " + InventoryConfig.duanhuoBufferDay)
                .count("SJ_COUNT")
                .toRecord().getInt("count");
    }

    /**
     * Lists plan rows in kwId whose END_DATE is at least low and fewer than high days before date,
     * with AGE as that day count and PRO_COUNT as TRUE_COUNT minus occupied stock of that
     * production date. Example: low 3, high 10 keeps ages 3 to 9. Occupations outside the
     * template's 3-to-9-day window do not match, so IFNULL subtracts 0.
     */
    public RecordSet query_production_yuhuo(String date,int low,int high,String kwId) {
        return SqlEx.dql()
                .select("t2.PRO_ID,t1.END_DATE,t2.TRUE_COUNT - IFNULL(t3.PRO_COUNT, 0) PRO_COUNT,DATEDIFF('"+sqlText(date)+"', t1.END_DATE) AGE")
                .from("t_sys_plan t1")
                .leftJoin("t_sys_production_product t2 ON t1.PLAN_ID = t2.PLAN_ID")
                .leftJoin(String.format(s_occupyBatch_baozhiqi,sqlText(date),sqlText(date))+" t3 ON (t3.PRODUCTION_DATE = t1.END_DATE AND t3.PRO_ID = t2.PRO_ID)")
                .where("DATEDIFF('"+sqlText(date)+"', t1.END_DATE) >= " + low)
                .and("DATEDIFF('"+sqlText(date)+"', t1.END_DATE) <" + high)
                .and("t1.DELETE_TIME IS NULL")
                .and("t1.KW_ID = '" + sqlText(kwId) + "'")
                .toRecordSet();
    }

    @Override
    public boolean log_update_inventoryCount(String inventoryId, long oldCount, long count,List remarkId,
                                             List remarkVal, String kwId,JsonParams params) {

        // Reads the current row only to copy product id and production date into the log; the
        // stored INVENTORY is not changed here, and oldCount and count are logged as supplied.
        Record old = SqlEx.dql()
                .select("*")
                .from("t_sys_product_inventory")
                .where("INVENTORY_ID = '" + sqlText(inventoryId) + "'")
                .toRecord();
        List sql = new ArrayList();
        String now = DateUtils.now();
        String logId = RandomUtils.generateStrId();
        String proId = old.getString("PRO_ID");
        // Stores the product's short name in the log so later listings need no product lookup.
        String proName = GlobalLogics.getSysProduct().getProductById(proId).getProNameSx();
        String productionDate = old.getString("PRODUCTION_DATE");
        old.getString("INVENTORY");

        sql.add(SqlEx.insert("t_sys_product_inventory_log")
                .column("LOG_ID","LOGIN_PERSON","BEFORE_VALUE","AFTER_VALUE","CREATE_TIME","PARAMS"
                ,"PRO_ID","PRO_NAME","PRODUCTION_DATE","KW_ID")
                .value(logId, Current.getUser().getDisplayName(), Long.valueOf(oldCount), Long.valueOf(count), now
                        ,params.toString(),proId, proName, productionDate,kwId).toString()
        );

        // Remark values are paired with remark ids by index, so remarkVal must hold at least as
        // many items; a null remarkId writes no remark rows.
        for(int i = 0; remarkId != null && i < remarkId.size(); i++) {
            sql.add(SqlEx.insert("t_sys_product_inventory_log_remark")
                    .column("LOG_REMARK_ID","LOG_ID","REMARK_VALUE","REMARK_TYPE_ID","CREATE_TIME")
                    .value(RandomUtils.generateStrId(), logId, remarkVal.get(i) + ""
                            , remarkId.get(i) + "", now).toString());
        }

        // The log row and its remarks are sent together through the transactional update, so
        // remarks are not stored without their log row.
        return SqlEx.getExe().sqlExe_updateWithTrans(sql).success();
    }

    @Override
    public boolean saveInventoryConfig(String BEGIN_HOUR, String END_HOUR
        , String OFFLINE_CLOSE_ORDER_HOUR, String ONLINE_CLOSE_ORDER_HOUR,String KW_ID) {
        // Columns and values are listed in the same order, END_HOUR first; only the existing row
        // for KW_ID is updated and none is inserted.
        return SqlEx.update("t_sys_product_inventory_edit_time")
                .column("END_HOUR", "BEGIN_HOUR", "OFFLINE_CLOSE_ORDER_HOUR", "ONLINE_CLOSE_ORDER_HOUR")
                .value(END_HOUR, BEGIN_HOUR, OFFLINE_CLOSE_ORDER_HOUR, ONLINE_CLOSE_ORDER_HOUR)
                .where("KW_ID = '" + sqlText(KW_ID) + "'").toResult();
    }

    @Override
    public RecordSet query_production_kpi(String beginDate, String endDate,String kwId,String factId) {
        // Produces one record per day from beginDate through endDate inclusive, e.g. a two-day
        // difference gives i = 0, 1, 2 and three records.
        long diff = DateUtils.getDateDiff(beginDate,endDate);
        RecordSet rs = new RecordSet();
        for(int i = 0; i <= diff; i++) {
            String date = DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
            Record e = new Record();
            e.set("DATE", date);

            RecordSet sku = query_production_sku(date,kwId,factId);
            int skuSize = sku.size();
            // The ratios are averaged without weights: per-product percentages are summed and
            // divided by the product count.
            e.set("TRUE_COUNT", sku.sumInt("TRUE_COUNT"))
                .set("PLAN_OVER_ODD",StringUtils2.doubleFormat(sku.sumFloat("PLAN_OVER_ODD") / skuSize))
                .set("PRODUCTION_ODD",StringUtils2.doubleFormat(sku.sumFloat("PRODUCTION_ODD") / skuSize));

            // The day's inventory snapshot is fetched once and then filtered by production date in
            // memory for both age bands.
            RecordSet kc = GlobalLogics.getProInventoryManage().getInventoryHelp().inventoryRecord(date, kwId, "");
            long kc3_10 = 0;
            long kc10_15 = 0;
            // YUHUO_3_10 covers production dates 3 through 9 days before date, seven days in all.
            for(int j = 3; j < 10; j++) {
                String d = DateUtils.getAddDateByDay(date, 0-j, "yyyy-MM-dd");
                kc3_10 += kc.findsEq("PRODUCTION_DATE", d).sumMoreInt("INVENTORY");
            }
            // YUHUO_10_15 covers 10 through 15 days back inclusive, six days, so the two bands do
            // not overlap.
            for(int j = 10; j <= 15; j++) {
                String d = DateUtils.getAddDateByDay(date, 0-j, "yyyy-MM-dd");
                kc10_15 += kc.findsEq("PRODUCTION_DATE", d).sumMoreInt("INVENTORY");
            }
            e.set("YUHUO_3_10",kc3_10).set("YUHUO_10_15",kc10_15);
            rs.add(e);
        }
        return rs;
    }

    /**
     * Each filter is skipped when its text is empty, and a date range applies only when both ends
     * are given; proId, person and kwId must be non-null.
     */
    @Override
    public Record query_inventory_edit_log(long begin, long size,String proId,String person,String beginDate,String endDate,
                                           String proBeginDate,String proEndDate,String kwId) {
        boolean isCreateTime = beginDate.isEmpty() || endDate.isEmpty();
        boolean isProTime = proBeginDate.isEmpty() || proEndDate.isEmpty();

        RecordSet rs = SqlEx.dql().select("*")
                .from("t_sys_product_inventory_log")
                .where("1=1")
                .andIf(!proId.isEmpty(),"PRO_ID ='"+sqlText(proId)+"'")
                .andIf(!person.isEmpty(),"LOGIN_PERSON LIKE '%"+sqlText(person)+"%'")
                .andIf(!isCreateTime,"CREATE_TIME >= '"+ sqlText(DateUtils.formatDate(beginDate,"yyyy-MM-dd"))+"' AND CREATE_TIME <='"+  sqlText(DateUtils.getAddDateByDay(endDate,1 ,"yyyy-MM-dd")) +"'")
                .andIf(!isProTime,"PRODUCTION_DATE >= '"+sqlText(proBeginDate)+"' AND PRODUCTION_DATE <='"+sqlText(proEndDate)+"'")
                .andIf(!kwId.isEmpty(),"KW_ID = '" + sqlText(kwId) + "'")
                .orderBy(isCreateTime ? 1 : 0,"CREATE_TIME DESC","PRODUCTION_DATE DESC")
                .limit(begin,size)
                .toRecordSet();

        // An empty page returns early with pageCount 0, which also avoids the empty IN list below.
        if(rs.isEmpty()) return Record.of("result", rs,"remark", new HashMap(),"pageCount",Integer.valueOf(0));

        // Maps LOG_ID to REMARK_TYPE_ID for the logs on this page only.
        Map remark = SqlEx.dql().select("*")
                .from("t_sys_product_inventory_log_remark")
                .where("LOG_ID in ("+ SqlUtils.joinStrUnique(",", rs.getStringColumnValues("LOG_ID"))+")")
                .toRecordSet()
                .toRecordMapping("LOG_ID","REMARK_TYPE_ID");

        // Repeats the page query's filters without limit, so pageCount is the total matching rows,
        // not a page count; both filter chains must be changed together.
        long c = SqlEx.dql().select("COUNT(LOG_ID) c")
                .from("t_sys_product_inventory_log")
                .where("1=1")
                .andIf(!proId.isEmpty(),"PRO_ID ='"+sqlText(proId)+"'")
                .andIf(!person.isEmpty(),"LOGIN_PERSON LIKE '%"+sqlText(person)+"%'")
                .andIf(!isCreateTime,"CREATE_TIME >= '"+ sqlText(DateUtils.formatDate(beginDate,"yyyy-MM-dd"))+"' AND CREATE_TIME <='"+  sqlText(DateUtils.getAddDateByDay(endDate,1 ,"yyyy-MM-dd")) +"'")
                .andIf(!isProTime,"PRODUCTION_DATE >= '"+sqlText(proBeginDate)+"' AND PRODUCTION_DATE <='"+sqlText(proEndDate)+"'")
                .andIf(!kwId.isEmpty(),"KW_ID = '" + sqlText(kwId) + "'")
                .toRecord().getInt("c");


        return Record.of("result", rs,"remark", remark,"pageCount",Long.valueOf(c));
    }
}
