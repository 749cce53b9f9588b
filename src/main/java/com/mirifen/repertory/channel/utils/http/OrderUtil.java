/*
 * Static lookup helpers over order, pick-order, package, occupy, channel and warehouse tables,
 * built with SqlEx and returned as Record, RecordSet or entity objects. Values are placed inline
 * in the SQL text, and quoted strings often go through esc first. Some helpers chain:
 * getOrder_by_orderNo goes through getOrder_by_orderNos and getKw_by_kwId, and
 * getChannelId_by_orderNo resolves order, then main order, then channel id. That last result is
 * cached per order number for sixty seconds in a shared map.
 */
package com.mirifen.repertory.channel.utils.http;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_mall_order_group_product;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrderUtil implements Table{

    /**
     * Resolves the city name to an id string and parses it with Integer.valueOf, so a null or
     * non-numeric id throws NumberFormatException.
     */
    public static int getAgeMax(String cityName, Integer offlineTypeId) {
        String cityId = GlobalLogics.getChannelManage().getCommon().getCityId_by_name(cityName);
        return OrderUtil.getAgeMax(Integer.valueOf(cityId), offlineTypeId);
    }

    public static int getAgeMax(Integer cityId, Integer offlineTypeId) {
        // The id is turned into text by concatenation, so a null cityId reaches isLocalKw as
        // "null".
        boolean isLocal = GlobalLogics.getProduction_factory().isLocalKw(cityId + "");//市内
        return OrderUtil.getAgeMax(isLocal, offlineTypeId);
    }

    /**
     * Reads AGE_MAX_LOCAL when isLocal is true and AGE_MAX otherwise from the offline type row,
     * then narrows it with an int cast.
     */
    public static int getAgeMax(boolean isLocal, Integer offlineTypeId) {
        return (int) GlobalLogics.getOffline().query_offlineType_by_id(offlineTypeId)
                .getInt(isLocal ? "AGE_MAX_LOCAL" : "AGE_MAX");
    }


    /**
     * Behaves like getAgeMax(false, ...) for the offline type configured as
     * InventoryConfig.yunyingId.
     */
    public static int getAgeMaxOnline() {
        int onLineId = InventoryConfig.yunyingId;
        return (int) GlobalLogics.getOffline().query_offlineType_by_id(onLineId).getInt("AGE_MAX");
    }

    public static Record getPickOrderByPickOrderNo(String pickOrderNo) {
        Record pickOrder = SqlEx.dql().select("*").from("t_offline_pick_order").where("PICK_ORDER_NO = '" + esc(pickOrderNo) + "'").toRecord();
        return pickOrder;
    }

    /**
     * Returns true whatever toTransaction reports.
     */
    public static boolean updateProTemperature(String pickOrderNo, String PRO_TEMPERATURE){
        SqlEx.update("t_offline_pick_order")
                .column("PRO_TEMPERATURE='" + esc(PRO_TEMPERATURE) + "'")
                .where("PICK_ORDER_NO = '" + esc(pickOrderNo) + "'")
                .toTransaction();
        return true;
    }

    /**
     * Doubles backslashes and single quotes, so O'Neil\x becomes O''Neil\\x. A null input stays
     * null, and string concatenation then puts the literal text null between the quotes.
     */
    private static String esc(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }
    public static RecordSet getPickOrderRefByPickOrderNo(String pickOrderNo) {
        RecordSet pickOrderRef = SqlEx.dql().select("*").from("t_offline_pick_order_ref").where("PICK_ORDER_NO = '" + esc(pickOrderNo) + "'").toRecordSet();
        return pickOrderRef;

    }

    public static RecordSet getOrderPro_by_orderNo(String orderNo) {
        return SqlEx.dql().select("*").from("t_mall_order_group_product")
                .where("ORDER_NO = '" + esc(orderNo) + "'").toRecordSet();
    }
    /**
     * Because of limit(1), only the first matching row is mapped to the entity.
     */
    public static t_mall_order_group_product getOrderPro(String orderNo,String proId) {
        return SqlEx.dql().select("*").from("t_mall_order_group_product")
                .where("ORDER_NO = '" + esc(orderNo) + "'")
                .and("PRODUCT_ID = '"+proId+"'")
                .limit(1)
                .toEntity(t_mall_order_group_product.class);
    }

    /**
     * For each batch row it looks up the product with the same PRO_ID in the full product set and
     * calls copyTo with the batch row as the target. findEq's result is tested with isEmpty, so a
     * missing product leaves the row unchanged.
     */
    public static RecordSet getOrderPackageBatch_by_orderNo(String orderNo) {
        RecordSet recs = SqlEx.dql().select("*").from("t_mall_order_package_product_batch").where("ORDER_NO = '" + esc(orderNo) + "'").toRecordSet();
        RecordSet all_pros = GlobalLogics.getSysProduct().getAllProduct();
        for (Record r : recs) {
            Record r0 = all_pros.findEq("PRO_ID", r.getString("PRO_ID"));
            if (!r0.isEmpty()) {
                r0.copyTo(r);
            }
        }
        return recs;
    }

    /**
     * An empty list returns an empty set without querying, since "IN ()" with nothing inside is
     * not valid SQL.
     */
    public static RecordSet getOrderPackageBatch_by_orderNo(List<String> orderNos) {
        if (orderNos.isEmpty()) {
            return new RecordSet();
        }
        return SqlEx.dql().select("*").from("t_mall_order_package_product_batch").where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNos) + ")").toRecordSet();
    }


    public static RecordSet getOrderPackage_by_orderNo(List<String> orderNo) {
        return SqlEx.dql().select("*").from("t_mall_order_package").where("ORDER_NO IN ( " + SqlUtils.joinStrUnique(",", orderNo) + ")").toRecordSet();
    }

    public static RecordSet getOrderPackagePro_by_orderNo(String orderNo) {
        return SqlEx.dql().select("*").from("t_mall_order_package_product").where("ORDER_NO = '" + esc(orderNo) + "'").toRecordSet();
    }


    public static RecordSet getOrder_by_orderNos(List<String> orderNo, boolean isGetOfflineTypeId) {
        return getOrder_by_orderNos(0, orderNo, isGetOfflineTypeId);
    }

    /**
     * The cache argument is passed to dql. When isGetOfflineTypeId is true and orders were found,
     * OFFLINE_TYPE_ID is read from t_offline_order for the order numbers found and merged in with
     * leftJoin on ORDER_NO.
     */
    public static RecordSet getOrder_by_orderNos(int cache, List<String> orderNo, boolean isGetOfflineTypeId) {
        RecordSet orders = SqlEx.dql(cache).select("*").from("t_mall_order").where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNo) + ")").toRecordSet();
        if (!orders.isEmpty() && isGetOfflineTypeId) {
            RecordSet main = SqlEx.dql().select("OFFLINE_TYPE_ID, ORDER_NO").from("t_offline_order")
                    .where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orders.getStringColumnValue("ORDER_NO")) + ")").toRecordSet();
            orders.leftJoin("ORDER_NO", main);
            return orders;
        }
        return orders;
    }

    public static RecordSet getOrder_by_orderNos(int cache, List<String> orderNo) {
        return getOrder_by_orderNos(cache, orderNo, false);
    }

    /**
     * An empty first record is returned as is. Otherwise DELIVER_DAY gets the day of month from
     * Date.getDate, so a timestamp on the 15th gives 15. DELIVER_DATE is replaced by its formatted
     * string, and DC_NAME comes from t_sys_kw with cache 3200.
     */
    public static Record getOrder_by_orderNo(int cache, String orderNo) {
        Record order = getOrder_by_orderNos(cache, Arrays.asList(orderNo)).getFirstRecord();
        if (order.isEmpty()) {
            return order;
        }
        Timestamp deliver = order.safeGet("DELIVER_DATE", Timestamp.class);
        order.set("DELIVER_DAY", deliver.getDate());
        order.set("DELIVER_DATE", DateUtils.formatDate(deliver));
        order.set("DC_NAME", getKw_by_kwId(3200, order.getString("DC_ID")).getString("KW_NAME"));
        return order;
    }

    public static Record getOrder_by_orderNo(String orderNo) {
        return getOrder_by_orderNo(0, orderNo);
    }

    public static Record getKw_by_kwId(int cache, String kwId) {
        return SqlEx.dql(cache).select("*").from("t_sys_kw").where("KW_ID = '" + kwId + "'").limit(1).toRecord();
    }

    public static Record getKwFencang_by_kwId(int cache, String kwId) {
        return SqlEx.dql(cache).select("*").from("t_sys_kw_dispatch").where("KW_ID = '" + kwId + "'").limit(1).toRecord();
    }

    public static boolean isTob(int channelId) {
        return GlobalLogics.getChannelManage().getPartner().isTobChannel(channelId);
    }

    /**
     * The channel id comes from the cached getChannelId_by_orderNo, so a changed channel can take
     * up to sixty seconds to show.
     */
    public static boolean isTob(String orderNo) {
        int channelId = getChannelId_by_orderNo(orderNo);
        return isTob(channelId);
    }

    public static boolean isToc(String orderNo) {
        int channelId = getChannelId_by_orderNo(orderNo);
        return GlobalLogics.getChannelManage().getPartner().isTocChannel(channelId);
    }

    public static Record getOrderMain_by_orderMainNo(String orderMainNo) {
        return SqlEx.dql().select("*")
                .from("t_mall_order_main")
                .where("ORDER_MAIN_NO = '" + esc(orderMainNo) + "'")
                .limit(1).toRecord();
    }

    public static Record getOfflineOrder_by_orderNo(String orderNo) {
        return SqlEx.dql().select("*")
                .from("t_offline_order")
                .where("ORDER_NO = '" + esc(orderNo) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1).toRecord();
    }


    /**
     * Loads the full order through getOrder_by_orderNo, including its DC_NAME lookup, and returns
     * its DC_ID.
     */
    public static String getKwId(String orderNo) {
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        String region = order.getString("CONSIGNEE_PROVINCENAME");
        String kwId = order.getString("DC_ID");
        return kwId;
    }


    public static Record getOccupyChannel(String orderNo, String proId) {
        Record r = SqlEx.dql().select("*")
                .from("t_sys_product_occupy_channel")
                .where("ORDER_NO = '" + esc(orderNo) + "'")
                .and("PRO_ID = '" + proId + "'")
                .toRecord();
        return r;
    }

    public static Record getOccupy(String orderNo, String proId) {
        return SqlEx.dql().select("*")
                .from("t_sys_product_occupy")
                .where("ORDER_ID = '" + esc(orderNo) + "'")
                .and("PRO_ID = '" + proId + "'")
                .toRecord();
    }

    public static RecordSet getOccupyBatch_by_orderNo(String orderNo) {
        return SqlEx.dql().select("*")
                .from("t_sys_product_occupy_batch")
                .where("ORDER_NO ='" + esc(orderNo) + "'")
                .toRecordSet();
    }


    /**
     * Maps an order number to its channel id and the millisecond time it was stored. Stale entries
     * are overwritten on the next lookup rather than removed.
     */
    private static Map<String, EntryNode<Integer, Long>> cache = new ConcurrentHashMap<>();
    private static long cacheOutTime = 60_000;

    /**
     * Worked example: an entry stored at 1,000,000 ms is returned for a call at 1,059,999 ms,
     * because 59,999 is below 60,000. A call at 1,060,000 ms queries the order and main order
     * again and stores a new entry.
     */
    public static int getChannelId_by_orderNo(String orderNo) {
        EntryNode<Integer, Long> e = cache.get(orderNo);
        if (e != null && System.currentTimeMillis() - e.getValue() < cacheOutTime) {
            return e.getKey();
        }
        String orderMainNo = getOrder_by_orderNo(orderNo).getString("ORDER_MAIN_NO");
        int channelId = (int) getOrderMain_by_orderMainNo(orderMainNo).getInt("CHANNEL_ID");

        cache.put(orderNo, new EntryNode<>(channelId, System.currentTimeMillis()));

        return channelId;
    }

    /**
     * This lookup is not cached, unlike getChannelId_by_orderNo.
     */
    public static int getChannelId_by_orderMainNo(String orderMainNo) {
        return (int) getOrderMain_by_orderMainNo(orderMainNo).getInt("CHANNEL_ID");
    }


    public static RecordSet getChannelOrderPro_by_orderNo(String... orderNo) {

        return SqlEx.dql().select("*")
                .from("t_sys_channe_order_product")
                .where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNo) + ")")
                .toRecordSet();
    }

    /**
     * Returns the boolean that toResult gives for the delete across all the listed order numbers.
     */
    public static boolean deleteChannelOrderPro_by_orderNo(String... orderNo) {

        return SqlEx.delete("t_sys_channe_order_product")
                .where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNo) + ")")
                .toResult();
    }

    /**
     * With no ids, it returns an empty set without querying, which avoids an empty IN list.
     */
    public static RecordSet getOccupyBatchDetail_by_batchId(String... occupyBatchId) {
        if (occupyBatchId.length == 0) {
            return new RecordSet();
        }
        return SqlEx.dql().select("*").from("t_sys_product_occupy_batch_detail").where("OCCUPY_BATCH_ID IN (" + SqlUtils.joinStrUnique(",", occupyBatchId) + ")").toRecordSet();
    }

    public static RecordSet getOrderProductByOrderNo(String orderNo) {
        return SqlEx.dql().select("*").from("t_mall_order_product").where(" ORDER_NO = '" + esc(orderNo) + "'").toRecordSet();
    }

}
