/*
 * Reserves stock for an order and builds the SQL that records the reservation, or releases it. The
 * other and ditui paths each run an allocator, PointCommon or PointDiTui, that yields stock rows
 * per product and production date; buildPointResult turns those rows into insert statements for
 * the occupy batch, its detail rows and the order package batch rows. The two IsInventory methods
 * run the same allocators only to see whether they succeed. freePoint queues deletes from those
 * three tables for one order on a Transaction.
 */
package com.mirifen.repertory.offlineOrder.logic.point;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.order.OrderImportProductEntity;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 占库存.
 */
public class PointInventory {
    
    static public EntryNode<List, List> other(String orderNo, Integer offlineType, List<OrderImportProductEntity> pros, String pickDate, String mustOrderTicket, String unInventoryMessage, Integer maxAge, String kwId) throws ServerException {
        // Orders of the yunyingId type always run with mustOrderTicket forced to "all", whatever
        // the caller passed.
        if(offlineType.intValue() == InventoryConfig.yunyingId.intValue()){
            mustOrderTicket = "all";
        }
        // The allocator's rows are grouped by PRO_ID, so each product gets its own occupy batch in
        // buildPointResult.
        Map<String, RecordSet> point = new PointCommon(pros, pickDate, mustOrderTicket, unInventoryMessage, maxAge, kwId).point().toRecordSetMap("PRO_ID");
        return buildPointResult(point, orderNo, offlineType, kwId, pickDate);
    }

    /**
     * Reports availability by running the full allocation with empty ticket and message arguments
     * and discarding the result; any Throwable, not only a shortage, yields false.
     */
    static public boolean otherIsInventory(List<OrderImportProductEntity> pros, String pickDate, Integer maxAge, String kwId) throws ServerException {
        try {
            new PointCommon(pros, pickDate, "", "", maxAge, kwId).point();
            return true;
        }catch (Throwable t) {
            return false;
        }
    }
    
    static public boolean dituiIsInventory(int quantity, String cityName, String pickDate, String kwId) throws ServerException {
        try{
            PointDiTui point = new PointDiTui(pickDate, cityName, quantity, kwId);
            point.point();
            // The threshold is quantity times the configured minRatio, or 0.5 if unset, truncated
            // to int: 7 units at 0.5 give 3.5, so 3, and the check passes once currentCount
            // reaches 3.
            int minReturnQuantity = (int) (quantity * Enable.getConfig(Enable.dituiPointOrderPro).getBigDecimal("minRatio", new BigDecimal("0.5")).doubleValue());
            return point.currentCount >= minReturnQuantity;
        }catch (Throwable t){
            return false;
        }
    }
    
    static public EntryNode<List, List> ditui(String orderNo, String pickDate, String cityName, List<OrderImportProductEntity> importEntiry, String kwId){
        // The allocator gets the total of all import lines, so allocation is done for the whole
        // order at once.
        int quantity = 0;
        for(OrderImportProductEntity e : importEntiry){
            quantity += e.getQuantity();
        }
        PointDiTui point = new PointDiTui(pickDate, cityName, quantity, kwId);
        Map<String, RecordSet> data = point.point();
        return buildPointResult(data, orderNo, InventoryConfig.diTuiId, kwId, pickDate);
    }
    
    /**
     * Builds statements but runs none. The EntryNode holds the new batch ids, one per product in
     * map iteration order, and the SQL strings, with each batch insert ahead of its dated rows; an
     * empty map yields two empty lists.
     */
    static private EntryNode<List, List> buildPointResult(Map<String, RecordSet> point, String orderNo, Integer offlineType, String kwId, String pickDate){
        String createTime = DateUtils.now();
        String enableOccupyTime = InventoryConfig.getEnableOccupyBatchTime(kwId, pickDate);
        String offlineName = GlobalLogics.getOffline().query_offlineType_by_id(offlineType).getString("OFFLINE_TYPE_NAME");
        List mapping = new ArrayList();
        List sql = new ArrayList();
        EntryNode<List,List> re = new EntryNode<>(mapping, sql);
        for (Map.Entry<String, RecordSet> pro : point.entrySet()){
            RecordSet proDates = pro.getValue();
            String occupyBatchId = RandomUtils.generateStrId();
            mapping.add(occupyBatchId);
            // ORDER_PRO_COUNT is the sum of INVENTORY over the product's dated rows; rows of 4 and
            // 6 give 10. Every row of this call shares createTime.
            sql.add(SqlEx.insert("t_sys_product_occupy_batch").column("OCCUPY_BATCH_ID", "ORDER_NO", "PRO_ID", "ORDER_PRO_COUNT", "REMARK", "CREATE_TIME", "USER_ID", "OCCUPY_TYPE", "KW_ID", "ENABLE_OCCUPY_TIME")
                    .value(occupyBatchId, orderNo, pro.getKey(), proDates.sumInt("INVENTORY"), getDefPointMessage(), createTime, getDefPointUserId(), offlineType, kwId, enableOccupyTime).toString());
        
            // Each dated row yields two inserts: a package product batch row keyed by order, and a
            // detail row tied to the batch through occupyBatchId.
            for (Record e : pro.getValue()){
                long proCount = e.getInt("INVENTORY");
                String productionDate = e.getString("PRODUCTION_DATE");
                sql.add(SqlEx.insert("t_mall_order_package_product_batch").column("ORDER_NO", "PRO_ID", "PRO_COUNT", "PRODUCTION_DATE", "OFFLINE_TYPE", "OFFLINE_TYPE_ID")
                    .value(orderNo, e.getString("PRO_ID"), proCount, productionDate, offlineName, offlineType).toString());
                sql.add(SqlEx.insert("t_sys_product_occupy_batch_detail").column("OCCUPY_BATCH_DETAIL_ID", "PRODUCTION_DATE", "PRO_COUNT", "CREATE_TIME", "OCCUPY_BATCH_ID", "UPDATE_PERSON")
                    .value(RandomUtils.generateStrId(), productionDate, proCount, createTime, occupyBatchId, getDefUpdatePerson()).toString());
            }
        }
        return re;
    }
    
    public static String getDefPointMessage(){
        return "此数据由系统分配";
    }
    
    public static String getDefPointUserId(){
        return Tools.getSystemUserId();
    }
    
    public static String getDefUpdatePerson(){
        return "system";
    }
    
    public static Transaction freePoint(String orderNo){
        Transaction transaction = SqlEx.transaction();
        String safeOrderNo = escapeSql(orderNo);
        // The batch ids are read at once, before any delete is queued, because the detail rows are
        // found only through them.
        String[] batchId = SqlEx.dql().select("OCCUPY_BATCH_ID").from("t_sys_product_occupy_batch").where("ORDER_NO = '" + safeOrderNo + "'").toRecordSet().getStringColumnValue("OCCUPY_BATCH_ID");
        // With no batch row for the order, nothing is queued and an empty transaction is returned.
        if(batchId.length == 0) return transaction;
        return transaction.addEx(SqlEx.delete("t_sys_product_occupy_batch").where("ORDER_NO = '" + safeOrderNo + "'"))
                .addEx(SqlEx.delete("t_sys_product_occupy_batch_detail").where("OCCUPY_BATCH_ID IN (" + SqlUtils.joinStrUnique(",", batchId) + ")"))
                .addEx(SqlEx.delete("t_mall_order_package_product_batch").where("ORDER_NO = '" + safeOrderNo + "'"));
    }
    
    // 转义SQL字符串中的反斜杠和单引号
    private static String escapeSql(String value){
        // A null value becomes the text "null"; backslashes and quotes are doubled, so O'1 becomes
        // O''1.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
}
