/*
 * Rebuilds in memory, without writing anything, the stock occupation of today's online pickup
 * orders. online loads stock per product and production date over the online age window. It then
 * allocates each order line oldest date first and records one batch row, plus one detail row per
 * date used, in sqlEntity keyed by table name. now and date are fixed when the object is built.
 * orders is filled by online and read by addBatch, so addBatch works only during online.
 */
package com.mirifen.repertory.offlineOrder.logic.point;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 重现占库存
 */
public class PointOccupy {
    
    /**
     * Table name to rows to insert; init replaces it on each online call.
     */
    Map<String, RecordSet> sqlEntity;
    String now = DateUtils.now();
    String date = DateUtils.date();
    Map<String, Record> orders;
    
    private void init(){
        sqlEntity = new HashMap<>();
    }
    
    private RecordSet getEntity(String tableName){
        RecordSet val = sqlEntity.get(tableName);
        if(val == null) {
            val = new RecordSet();
            sqlEntity.put(tableName, val);
        }
        return val;
    }
    
    /**
     * @return Map<String, RecordSet> key:表名，value: list数据（实体）
     */
    public Map<String, RecordSet> online(String kwId){
        init();
        Integer offlineTypeId = InventoryConfig.yunyingId;
        int onlineMaxAge = OrderUtil.getAgeMaxOnline();
        int endAge = 1;
        // The window runs from onlineMaxAge days ago to yesterday: with a max age of 3 and today
        // the 10th, the 7th to the 9th.
        String beingDate = DateUtils.getAddDateByDay(date, -onlineMaxAge, "yyyy-MM-dd");
        String endDate = DateUtils.getAddDateByDay(date, -endAge, "yyyy-MM-dd");
        RecordSet inv = (RecordSet)GlobalLogics.getProInventoryManage().getInventoryHelp().inventory_filter_occupy(beingDate, endDate, false, 0, kwId, "").getValue();
        // Lines of orders picked up today with STATUS 3 to 19, outside the fenCang warehouses,
        // whose main order is not on the offline channel.
        RecordSet pros = Q.list("SELECT * FROM t_mall_order_group_product WHERE ORDER_NO IN ( SELECT ORDER_NO FROM t_mall_order WHERE PICKUP_TIME = '"+ date +"' AND `STATUS` >= 3 AND STATUS < 20 AND DC_ID NOT IN ("+ SqlUtils.joinStrUnique(",", InventoryConfig.getKw_fenCang()) +")) AND ORDER_MAIN_NO IN ( SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE CHANNEL_ID != "+ OrderCreate.getOfflineChannelId() +" )");
        orders = OrderUtil.getOrder_by_orderNos(10, pros.getStringColumnValues("ORDER_NO")).toRecordMap("ORDER_NO");
        for (Record pro : pros){
            long quantity = pro.getInt("QUANTITY");
            if(quantity <= 0) continue;
            String proId = pro.getString("PRODUCT_ID");
            String orderNo = pro.getString("ORDER_NO");
            String batchId = RandomUtils.generateStrId();
            addBatch(batchId, orderNo, proId, quantity, offlineTypeId);
            // Counts down so the oldest production date is drawn first; once quantity reaches 0
            // the remaining days do nothing.
            for (int i = onlineMaxAge; i >= endAge; i--){
                if(quantity > 0){
                    String productionDate = DateUtils.getAddDateByDay(date, 0-i, "yyyy-MM-dd");
                    Record kc = inv.findEq("PRODUCTION_DATE", productionDate, "PRO_ID", proId);
                    long kcQuantity = kc.getInt("INVENTORY");
                    // Days without stock are skipped, except the last one, which must take
                    // whatever is left.
                    if(kcQuantity <= 0 && i != endAge) continue;
                    String nextProductionDate = DateUtils.getAddDateByDay(date, 0-i+1, "yyyy-MM-dd");
                    Record kcNext = inv.findEq("PRODUCTION_DATE", nextProductionDate, "PRO_ID", proId);//最后一次循环时为空记录
                    if(kcQuantity < 0) kcQuantity = 0L;
                    // Max age 3 and 10 units needed, with stock 4, 0 and 2 on the three days: the
                    // first day gives 4 and leaves 6, the second is skipped, and the last gives
                    // all 6 though it held 2. The details therefore total the ordered 10, and the
                    // last day absorbs any shortfall.
                    long sub = kcQuantity - quantity;
                    long use;
                    if(sub >= 0){
                        // inv is changed in place, so later lines of the same product see the
                        // reduced stock.
                        kc.set("INVENTORY", sub);
                        use = quantity;
                        quantity = 0L;
                    }else{
                        if (i != endAge && kcQuantity > 0){
                            quantity = Math.abs(sub);
                            use = kcQuantity;
                        }else{
                            use = quantity;
                            quantity = 0L;
                        }
                        kc.set("INVENTORY", 0);
                    }
                    addBatchDetail(productionDate, use, batchId);
                }
            }
        }
        return sqlEntity;
    }
    
    private void addBatch(String batchId, String orderNo, String proId, long quantity, Integer offlineTypeId){
        // The warehouse comes from the order's DC_ID. When it is empty no batch row is added,
        // while online still adds detail rows under this batchId.
        String kwId =  Tools.safe(orders.get(orderNo), Record.class).getString("DC_ID");
        if(kwId.isEmpty()) return;
        getEntity("t_sys_product_occupy_batch").add(
                new Record().set("OCCUPY_BATCH_ID", batchId)
                .set("ORDER_NO", orderNo)
                .set("PRO_ID", proId)
                .set("ORDER_PRO_COUNT", quantity)
                .set("REMARK", PointInventory.getDefPointMessage())
                .set("CREATE_TIME", now)
                .set("USER_ID", PointInventory.getDefPointUserId())
                .set("OCCUPY_TYPE", offlineTypeId)
                .set("KW_ID", kwId)
        );
    }
    
    /**
     * Adds one detail row per production date drawn from, sharing now as CREATE_TIME with its
     * batch.
     */
    private void addBatchDetail(String productionDate, long use, String batchId){
        getEntity("t_sys_product_occupy_batch_detail").add(
                new Record().set("OCCUPY_BATCH_DETAIL_ID", RandomUtils.generateStrId())
                .set("PRODUCTION_DATE", productionDate)
                .set("PRO_COUNT", use)
                .set("CREATE_TIME", now)
                .set("OCCUPY_BATCH_ID", batchId)
                .set("UPDATE_PERSON", PointInventory.getDefUpdatePerson())
        );
    }
}
