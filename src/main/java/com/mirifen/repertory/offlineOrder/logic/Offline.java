/*
 * Reads and maintains offline orders, their members, types, pending ("wait") orders and occupy
 * batches, and keeps those tables in line with the mall order tables. The list and report queries
 * load orders first. They then fetch creator users, pass records, packages and mall orders once
 * per call and join them in memory by ORDER_NO, deriving a shipping label through getStatus.
 * Occupy batches and their detail rows drive product quantities and TRUE_TOTAL_AMOUNT through
 * sync_mallProQuantity, sync_occupy_batch_proCount and sync_order_offline_trueTotal.
 * sync_order_offline_trueTotal returns its sum through Current, so callers read Current right
 * after calling it.
 */
package com.mirifen.repertory.offlineOrder.logic;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.t_sys_kw;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.offlineOrder.logic.point.PointDiTui;
import com.mirifen.repertory.offlineOrder.logic.point.PointInventory;
import com.mirifen.repertory.offlineOrder.logic.point.SumBoxAmount;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.beltabex.service.production.plan.service.ProductionPlanService;
import com.beltabex.service.storage.web.StorageRpcService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

/**
 * Holds no per-order state; the only mutable member is the lock that serializes
 * save_occupy_batch_product on this instance.
 */
public class Offline implements Table {
    /**
     * Logger used by sync_mallProQuantity to trace when packaging of an order starts.
     */
    private static final Logger L = Logger.getLogger(Offline.class);
    @Resource
    ProductionPlanService productionPlanService;

    /**
     * 地推点位分配
     *
     * @param date     日期
     * @param cityName 城市
     */
    public Record gen_diTui_order(String date, String cityName, String kwId) {
        // point() runs before needCount, currentCount and criticalDate are read, so the result
        // carries whatever values point() leaves on those fields.
        PointDiTui diTui = new PointDiTui(date, cityName, kwId);
        Map<String, RecordSet> pool = diTui.point();
        // Bundles the point pool with the counts, the critical date and the requested city name so
        // the caller gets everything in one record.
        return Record.of("result", pool, "needCount", diTui.needCount, "currentCount", diTui.currentCount, "criticalDate", diTui.criticalDate, "cityName", cityName);
    }

    /**
     * 获取定位城市的KW
     *
     * @param cityId        城市
     * @param offlineTypeId 线下订单类型
     */
    public t_sys_kw getPointKwByCity(int cityId, int offlineTypeId) {
        // Selects a KW that is mapped to this offline type with STATUS 1, is not deleted, and has
        // an area entry for the city; the placeholders are filled from ints, so no escaping is
        // applied.
        String sql = "SELECT KW_ID FROM t_offline_order_type_kw WHERE KW_ID IN ( SELECT KW_ID FROM t_sys_kw WHERE KW_ID IN ( SELECT KW_ID FROM `t_sys_kw_area` WHERE CITY_ID = '$cityId' ) AND DELETE_TIME IS NULL ) AND `STATUS` = 1 AND OFFLINE_TYPE_ID = '$offlineTypeId' ";
        String kwId = Q.map(sql.replace("$cityId", cityId + "")
                .replace("$offlineTypeId", offlineTypeId + ""))
                .getString("KW_ID");
        // An empty KW_ID means no mapping matched; the default occupy KW is used instead, so a KW
        // is still resolved for cities with no mapping.
        if (kwId.isEmpty()) {
            kwId = InventoryConfig.getDefaultOccupyKwId();
        }
        return ChannelUtil.getKw(kwId);
    }

    /**
     * Same lookup and fallback as getPointKwByCity, but the area table is matched on AREA_ID
     * instead of CITY_ID.
     */
    public t_sys_kw getPointKwByArea(int areaId, int offlineTypeId) {
        String sql = "SELECT KW_ID FROM t_offline_order_type_kw WHERE KW_ID IN ( SELECT KW_ID FROM t_sys_kw WHERE KW_ID IN ( SELECT KW_ID FROM `t_sys_kw_area` WHERE AREA_ID = '$areaId' ) AND DELETE_TIME IS NULL ) AND `STATUS` = 1 AND OFFLINE_TYPE_ID = '$offlineTypeId' ";
        String kwId = Q.map(sql.replace("$areaId", areaId + "")
                .replace("$offlineTypeId", offlineTypeId + ""))
                .getString("KW_ID");
        if (kwId.isEmpty()) {
            kwId = InventoryConfig.getDefaultOccupyKwId();
        }
        return ChannelUtil.getKw(kwId);
    }

    /**
     * 获取对应订货会的所有会员
     *
     * @param trunkTypeId 具体订货会类型
     */
    public RecordSet query_offline_member_by_typeId(String trunkTypeId) {
        // Returns only members that are not deleted and have STATUS 0 for the given offline type.
        return SqlEx.dql()
                .select("*")
                .from("t_offline_order_member")
                .where("DELETE_TIME IS NULL")
                .and("STATUS = 0")
                .and("OFFLINE_TYPE_ID = '" + sqlStr(trunkTypeId) + "'")
                .toRecordSet();
    }

    /**
     * 获取对应memberId的会员信息
     *
     * @param memberId 会员ID
     */
    public Record query_offline_member_by_memberId(String memberId) {
        // Uses the same not-deleted, STATUS 0 filter as the type query, for a single member.
        return SqlEx.dql()
                .select("*")
                .from("t_offline_order_member")
                .where("DELETE_TIME IS NULL")
                .and("STATUS = 0")
                .and("MEMBER_ID = '" + sqlStr(memberId) + "'")
                .toRecord();
    }

    /**
     * 根据ORDER获取对应占货批次
     *
     * @param orderNo 订单No
     */
    public RecordSet query_occupyPoint_by_orderNo(String orderNo) {
        // Returns every occupy batch of the order; the batch table is not filtered by any deletion
        // column.
        return SqlEx.dql()
                .select("*")
                .from("t_sys_product_occupy_batch")
                .where("ORDER_NO = '" + sqlStr(orderNo) + "'")
                .toRecordSet();
    }

    /**
     * 根据提货日期和会员ID获取对应订单
     *
     * @param pickDate 提货日期
     * @param memberId 会员ID
     */
    public RecordSet query_order_by_memberIdPickDate(String pickDate, String... memberId) {
        // With no member IDs the method returns at once, so no statement with an empty IN () list
        // is ever built.
        if (memberId.length == 0) return new RecordSet();
        // Matches orders on the exact pick date whose member is in the joined ID list, excluding
        // soft-deleted orders.
        return SqlEx.dql()
                .select("*")
                .from("t_offline_order")
                .where("PICK_DATE = '" + sqlStr(pickDate) + "'")
                .and("OFFLINE_MEMBER_ID IN (" + SqlUtils.joinStrUnique(",", memberId) + ")")
                .and("DELETE_TIME IS NULL")
                .toRecordSet();
    }

    /**
     * Both bounds are inclusive, and this query does not filter on DELETE_TIME, so soft-deleted
     * orders are returned too.
     */
    public RecordSet queryOrderPickDate(String pickDate_start, String pickDate_end) {
        return SqlEx.dql()
                .select("*")
                .from("t_offline_order")
                .where("PICK_DATE >= '" + sqlStr(pickDate_start) + "'")
                .and("PICK_DATE<='" + sqlStr(pickDate_end) + "' ")
                .toRecordSet();
    }

    /**
     * 根据ORDER_NO获取订货会的数据
     *
     * @param orderNo 订单编号
     */
    public Record query_offlineByOrderNo(String orderNo) {
        // Looks up by order number with LIMIT 1 and, unlike the list queries, does not exclude
        // soft-deleted rows.
        return SqlEx.dql()
                .select("*")
                .from("t_offline_order")
                .where("ORDER_NO = '" + sqlStr(orderNo) + "'")
                .limit(1)
                .toRecord();
    }

    /**
     * Each filter is applied only when its argument is non-empty, and every returned order is
     * enriched with box flag, creator, pass, status and true total fields.
     */
    public RecordSet query_offline(String pickBeginDate, String pickEndDate, String OFFLINE_TYPE_ID, String ORDER_NO, String KW_ID, String MEMBER_NAME, String memberIds) {
        long l = System.currentTimeMillis();
        // The pick-date range applies only when both bounds are given; a single bound is ignored.
        boolean isDate = !pickBeginDate.isEmpty() && !pickEndDate.isEmpty();
        // An order number overrides the date range, so a specific order is found even when its
        // pick date falls outside the given range.
        if (!ORDER_NO.isEmpty()) isDate = false;
        RecordSet order = SqlEx.dql()
                .select("*")
                .from("t_offline_order")
                .where("DELETE_TIME IS NULL")
                .andIf(isDate, "PICK_DATE >= '" + sqlStr(pickBeginDate) + "' AND PICK_DATE <='" + sqlStr(pickEndDate) + "'")
                .andIf(!OFFLINE_TYPE_ID.isEmpty(), "OFFLINE_TYPE_ID = '" + sqlStr(OFFLINE_TYPE_ID) + "'")
                .andIf(!ORDER_NO.isEmpty(), "ORDER_NO ='" + sqlStr(ORDER_NO) + "'")
                .andIf(!KW_ID.isEmpty(), "KW_ID = '" + sqlStr(KW_ID) + "'")
                .andIf(!MEMBER_NAME.isEmpty(), "OFFLINE_MEMBER_NAME like '%" + sqlStr(MEMBER_NAME) + "%'")
                .andIf(!memberIds.isEmpty(), " OFFLINE_MEMBER_ID IN (" + SqlUtils.joinStrUnique(",", memberIds.split(",")) + ")")
                .orderBy("PICK_DATE DESC,OFFLINE_TYPE_ID DESC,PROVINCE DESC")
                .toRecordSet();
        // Returning early skips the batch lookups below, which would otherwise run with empty
        // ORDER_NO lists.
        if (order.isEmpty()) return order;
        // Sets BOX_ORDER to 1 only when the order has a wait-check record whose SEQUENCE_INFO JSON
        // has BOX_ORDER equal to 1; otherwise, including when no record exists, it is 0. This
        // makes one lookup per order.
        for (Record r : order) {
            Record wait = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_order_no(r.getString("ORDER_NO"));
            int box_order = 0;
            if (!wait.isEmpty()) {
                JsonParams data = new JsonParams(wait.getString("SEQUENCE_INFO"));
                if (data.getInteger("BOX_ORDER") == 1) {
                    box_order = 1;
                }
            }
            r.put("BOX_ORDER", box_order);
        }
        // Creator users, pass records, packages and mall orders are each fetched once for the
        // whole list and then matched per order with findEq.
        RecordSet users = GlobalLogics.getUser().getUserSimpleForList(order.getStringColumnValues("CREATE_USER_ID"));
        List<String> orderNos = order.getStringColumnValues("ORDER_NO");
        RecordSet passRecord = getPassRecord(orderNos);
        RecordSet packages = OrderUtil.getOrderPackage_by_orderNo(orderNos);
        RecordSet mallOrders = OrderUtil.getOrder_by_orderNos(0, orderNos);
        for (Record e : order) {
            String createUserId = e.getString("CREATE_USER_ID");
            String orderNo = e.getString("ORDER_NO");
            Record oder = mallOrders.findEq("ORDER_NO", orderNo);
            // Writes DELIVER_DATE back as its string value, so the mall order nested under ORDER
            // carries the date as text.
            oder.put("DELIVER_DATE", oder.getString("DELIVER_DATE"));
            long print = packages.findEq("ORDER_NO", orderNo).getInt("PRINT");
            // Combines the package print count with the mall order STATUS; for example, print 2
            // with status 3 gives "已打印2次".
            String status = getStatus(print, oder.getInt("STATUS"));
            Record user = users.findEq("USER_ID", createUserId);
            Record pass = passRecord.findEq("ORDER_NO", orderNo);
            e.put("CREATE_USER_MOBILE", user.getString("MOBILE"));
            e.put("CREATE_USER_NAME", user.getString("DISPLAY_NAME"));
            e.put("IS_SEND", status);
            // IS_EDIT is true only for the "未发货" label, which means no print and a mall status
            // below 10.
            e.put("IS_EDIT", "未发货".equals(status));
            e.put("ORDER", oder);
            // Pass fields are added only when a pass record exists; PASS_TIME is reformatted as
            // MM/dd HH:mm.
            if (!pass.isEmpty()) {
                e.put("PASS_USER_NAME", pass.getString("PASS_USER_NAME"));
                e.put("PASS_PHONE", pass.getString("PHONE"));
                e.put("PASS_TIME", DateUtils.formatDate(pass.getString("PASS_TIME"), "MM/dd HH:mm"));
            }
            // A missing or zero TRUE_TOTAL_AMOUNT is recomputed from the occupy batches. The sync
            // call writes the table and leaves the sum in Current, which is read back on the next
            // line, so the two calls must stay together.
            if (e.getInt("TRUE_TOTAL_AMOUNT", 0) == 0) {
                GlobalLogics.getOffline().sync_order_offline_trueTotal(orderNo);
                e.put("TRUE_TOTAL_AMOUNT", Tools.safe(Current.get(), Record.class).getInt("TRUE_TOTAL_AMOUNT"));
            }
        }
        // Prints the elapsed time of the whole query in milliseconds to standard output.
        System.out.println(System.currentTimeMillis() - l);
        return order;
    }

    /**
     * Uses the same filters and enrichment as query_offline, but also attaches the product lines
     * under "pros" and does not compute BOX_ORDER.
     */
    public RecordSet query_offline_excel(String pickBeginDate, String pickEndDate, String OFFLINE_TYPE_ID, String ORDER_NO, String KW_ID, String MEMBER_NAME, String memberIds) {
        long l = System.currentTimeMillis();
        boolean isDate = !pickBeginDate.isEmpty() && !pickEndDate.isEmpty();
        if (!ORDER_NO.isEmpty()) isDate = false;
        RecordSet order = SqlEx.dql()
                .select("*")
                .from("t_offline_order")
                .where("DELETE_TIME IS NULL")
                .andIf(isDate, "PICK_DATE >= '" + sqlStr(pickBeginDate) + "' AND PICK_DATE <='" + sqlStr(pickEndDate) + "'")
                .andIf(!OFFLINE_TYPE_ID.isEmpty(), "OFFLINE_TYPE_ID = '" + sqlStr(OFFLINE_TYPE_ID) + "'")
                .andIf(!ORDER_NO.isEmpty(), "ORDER_NO ='" + sqlStr(ORDER_NO) + "'")
                .andIf(!KW_ID.isEmpty(), "KW_ID = '" + sqlStr(KW_ID) + "'")
                .andIf(!MEMBER_NAME.isEmpty(), "OFFLINE_MEMBER_NAME like '%" + sqlStr(MEMBER_NAME) + "%'")
                .andIf(!memberIds.isEmpty(), " OFFLINE_MEMBER_ID IN (" + SqlUtils.joinStrUnique(",", memberIds.split(",")) + ")")
                .orderBy("PICK_DATE DESC,OFFLINE_TYPE_ID DESC,PROVINCE DESC")
                .toRecordSet();
        if (order.isEmpty()) return order;
        RecordSet users = GlobalLogics.getUser().getUserSimpleForList(order.getStringColumnValues("CREATE_USER_ID"));
        List<String> orderNos = order.getStringColumnValues("ORDER_NO");
        RecordSet passRecord = getPassRecord(orderNos);
        RecordSet packages = OrderUtil.getOrderPackage_by_orderNo(orderNos);
        RecordSet mallOrders = OrderUtil.getOrder_by_orderNos(0, orderNos);
        for (Record e : order) {
            String createUserId = e.getString("CREATE_USER_ID");
            String orderNo = e.getString("ORDER_NO");
            // Product lines are fetched with one query per order, unlike the batched lookups
            // above.
            RecordSet pros = OrderUtil.getOrderPro_by_orderNo(orderNo);
            e.put("pros", pros);
            Record oder = mallOrders.findEq("ORDER_NO", orderNo);
            oder.put("DELIVER_DATE", oder.getString("DELIVER_DATE"));
            long print = packages.findEq("ORDER_NO", orderNo).getInt("PRINT");
            String status = getStatus(print, oder.getInt("STATUS"));
            Record user = users.findEq("USER_ID", createUserId);
            Record pass = passRecord.findEq("ORDER_NO", orderNo);
            e.put("CREATE_USER_MOBILE", user.getString("MOBILE"));
            e.put("CREATE_USER_NAME", user.getString("DISPLAY_NAME"));
            e.put("IS_SEND", status);
            e.put("IS_EDIT", "未发货".equals(status));
            e.put("ORDER", oder);
            if (!pass.isEmpty()) {
                e.put("PASS_USER_NAME", pass.getString("PASS_USER_NAME"));
                e.put("PASS_PHONE", pass.getString("PHONE"));
                e.put("PASS_TIME", DateUtils.formatDate(pass.getString("PASS_TIME"), "MM/dd HH:mm"));
            }
            if (e.getInt("TRUE_TOTAL_AMOUNT", 0) == 0) {
                GlobalLogics.getOffline().sync_order_offline_trueTotal(orderNo);
                e.put("TRUE_TOTAL_AMOUNT", Tools.safe(Current.get(), Record.class).getInt("TRUE_TOTAL_AMOUNT"));
            }
        }
        System.out.println(System.currentTimeMillis() - l);
        return order;
    }


    /**
     * Delegates to the channel order logic for the pass records of all listed orders.
     */
    private RecordSet getPassRecord(List<String> orderNos) {
        return GlobalLogics.getChannelManage().getOrder().getPassRecord(orderNos);
    }

    /**
     * @param pickBeginDate  开始时间
     * @param pickEndDate    结束时间
     * @param OFFLINE_TYPE_ID 线下订单类型
     * @return 订单详情
     */
    public RecordSet report_offline(String pickBeginDate, String pickEndDate, String OFFLINE_TYPE_ID) {
        long l = System.currentTimeMillis();
        // Groups by pick date and city, summing TRUE_TOTAL_AMOUNT and TOTAL_AMOUNT. ORDER_NO and
        // the other ungrouped columns come from a single order of each group, and that order is
        // what the status lookups below use.
        RecordSet order = SqlEx.dql()
                .select("PICK_DATE,OFFLINE_TYPE_ID,CREATE_TIME,ORDER_NO,OFFLINE_TYPE_NAME,ORDER_MAIN_NO,CITY,sum(TRUE_TOTAL_AMOUNT) TRUE_TOTAL_AMOUNT,sum(TOTAL_AMOUNT) TOTAL_AMOUNT")
                .from("t_offline_order")
                .where("DELETE_TIME IS NULL")
                .and("PICK_DATE >= '" + sqlStr(pickBeginDate) + "' AND PICK_DATE <='" + sqlStr(pickEndDate) + "'")
                .andIf(!OFFLINE_TYPE_ID.isEmpty(), "OFFLINE_TYPE_ID = '" + sqlStr(OFFLINE_TYPE_ID) + "'")
                .groupBy(" PICK_DATE ,CITY ")
                .orderBy("PICK_DATE DESC ,CITY ASC")
                .toRecordSet();
        // With no orders in the range the report is empty, so no placeholder rows are produced for
        // an empty period.
        if (order.isEmpty()) return order;
        //历史数据问题 获取PM数据，所有order都需要,组织一个city的数据进行筛选，可能是订单Order 可能是预先空组织
        String cityNameOrderSql = "SELECT CITY_NAME,CITY_ID FROM t_sys_city WHERE CITY_NAME IN (SELECT DISTINCT(CITY) FROM t_offline_order" + (OFFLINE_TYPE_ID.isEmpty() ? "" : " WHERE OFFLINE_TYPE_ID='" + sqlStr(OFFLINE_TYPE_ID) + "'") + ") ORDER BY CITY_ID ";
        RecordSet cityNameList = Q.list(cityNameOrderSql);
        // The type name is looked up once; placeholder rows use it as OFFLINE_TYPE_NAME.
        String offlineTypeName = Q.map("SELECT * FROM t_offline_order_type where OFFLINE_TYPE_ID ='" + sqlStr(OFFLINE_TYPE_ID) + "'").getString("OFFLINE_TYPE_NAME");
        List<String> orderNos = order.getStringColumnValues("ORDER_NO");
        RecordSet packages = OrderUtil.getOrderPackage_by_orderNo(orderNos);
        RecordSet mallOrders = OrderUtil.getOrder_by_orderNos(0, orderNos);//如果部分非空，进行补齐所有城市
        // changeDate holds the last pick date that was expanded. Rows are sorted by PICK_DATE
        // DESC, so equal dates are adjacent. For rows (d1,A), (d1,B), (d2,A), the first expands d1
        // for all cities, the second is skipped, and the third expands d2.
        String changeDate = null;
        RecordSet returnRecordSet = new RecordSet();
        for (Record e : order) {
            String pickDate = e.getString("PICK_DATE");
            if (changeDate != null && changeDate.equals(pickDate)) {
                if (changeDate.equals(pickDate)) {
                    continue;//同一日期已处理，跳过
                }
            } else {
                changeDate = pickDate;
            }
            for (Record city : cityNameList) {
                String cityName = city.getString("CITY_NAME");
                String cityId = city.getString("CITY_ID");
                //对同一个pickDate的不同city进行查找order
                Record subOrder = order.findEq("PICK_DATE", pickDate, "CITY", cityName);
                // PM_TOTAL sums OUTBOUND_COUNT for one fixed WL_ID across non-deleted outbounds of
                // this city, from 00:00:00 to 23:59:59 on the pick date.
                String pmxSql = "SELECT sum(OUTBOUND_COUNT) PM_TOTAL FROM t_sys_outbound o,t_sys_outbound_product op   " +
                        " WHERE o.OUTBOUND_ID = op.OUTBOUND_ID  " +
                        " AND op.WL_ID='3060442682451218817'    " +
                        " AND o.DELETE_TIME is NULL    " +
                        " AND o.OUTBOUND_TIME>= '" + DateUtils.formatDate(pickDate, "yyyy-MM-dd") + " 00:00:00' AND o.OUTBOUND_TIME<='" + DateUtils.formatDate(pickDate, "yyyy-MM-dd") + " 23:59:59'    " +
                        " AND op.CITY_ID= '" + cityId + "'";
                String pmTotal = Q.map(pmxSql).getString("PM_TOTAL");
                // An empty sum, when no outbound matched, becomes 0 before parsing, so
                // Integer.parseInt never receives an empty string.
                int totalPm = StringUtil.isEmpty(pmTotal) ? 0 : Integer.parseInt(pmTotal);
                // A city with no order on this date gets a placeholder row: zero amounts, all-zero
                // order numbers, the current time as CREATE_TIME, IS_SEND "已发货", IS_EDIT false and
                // an empty ORDER.
                if (subOrder.isEmpty()){//缺少order,构造空order
                    subOrder = new Record();
                    subOrder.put("PICK_DATE", pickDate);
                    subOrder.put("OFFLINE_TYPE_ID", OFFLINE_TYPE_ID);
                    subOrder.put("CREATE_TIME", DateUtils.now());
                    subOrder.put("ORDER_NO", "000000000000000");
                    subOrder.put("OFFLINE_TYPE_NAME", offlineTypeName);
                    subOrder.put("ORDER_MAIN_NO", "000000000000000");
                    subOrder.put("CITY", cityName);
                    subOrder.put("TRUE_TOTAL_AMOUNT","0");
                    subOrder.put("TOTAL_AMOUNT","0");
                    subOrder.put("PM_TOTAL", totalPm);
                    subOrder.put("IS_SEND", "已发货");
                    subOrder.put("IS_EDIT", false);
                    subOrder.put("ORDER", "");
                }else {
                    String orderNo = subOrder.getString("ORDER_NO");
                    Record oder = mallOrders.findEq("ORDER_NO", orderNo);
                    long print = packages.findEq("ORDER_NO", orderNo).getInt("PRINT");
                    String status = getStatus(print, oder.getInt("STATUS"));
                    subOrder.put("IS_SEND", status);
                    subOrder.put("IS_EDIT", "未发货".equals(status));
                    subOrder.put("ORDER", oder);
                    subOrder.put("PM_TOTAL", totalPm);
                    // Here TRUE_TOTAL_AMOUNT is the group sum. When it is zero, only the
                    // representative order is synced, and the value is replaced by that single
                    // order's total read from Current.
                    if (subOrder.getInt("TRUE_TOTAL_AMOUNT", 0) == 0) {
                        GlobalLogics.getOffline().sync_order_offline_trueTotal(orderNo);
                        subOrder.put("TRUE_TOTAL_AMOUNT", Tools.safe(Current.get(), Record.class).getInt("TRUE_TOTAL_AMOUNT"));
                    }
                }
                returnRecordSet.add(subOrder);
            }
        }
        System.out.println(System.currentTimeMillis() - l);
        // The row count is distinct dates times cities; for example, 2 dates and 3 cities give 6
        // rows.
        return returnRecordSet;
    }

    private RecordSet query_offlineOrderDeliver(List<String> orderNo) {
        return new RecordSet();
    }

    /**
     * Stores the given box amount string on the offline order; the one-argument overload computes
     * this value before calling here.
     */
    public boolean update_order_boxAmount(String orderNo, String boxAmount) {
        return SqlEx.update("t_offline_order")
                .column("BOX_AMOUNT")
                .value(boxAmount)
                .where("ORDER_NO = '" + sqlStr(orderNo) + "'")
                .toResult();
    }

    public RecordSet query_offlineType() {
        // Returns every offline order type that is not soft-deleted.
        return SqlEx.dql(600)
                .select("*")
                .from("t_offline_order_type")
                .where("DELETE_TIME IS NULL")
                .toRecordSet();
    }

    /**
     * Same as query_offlineType, but leaves out the type whose ID equals
     * InventoryConfig.yunyingId.
     */
    public RecordSet query_offlineType_by_unOnline() {
        return SqlEx.dql(600)
                .select("*")
                .from("t_offline_order_type")
                .where("DELETE_TIME IS NULL")
                .and("OFFLINE_TYPE_ID != '" + InventoryConfig.yunyingId + "'")
                .toRecordSet();
    }

    /**
     * Returns true only when the type row's IS_LOCK equals 1; any other value gives false.
     */
    public boolean isLockInventory(Integer offlineTypeId) {
        return query_offlineType_by_id(offlineTypeId).getInt("IS_LOCK") == 1;
    }

    /**
     * Soft-deletes by stamping DELETE_TIME; with no order numbers it returns true without running
     * any SQL.
     */
    public boolean delete_offlineOrderTable_by_orderNo(String... orderNos) {
        if (orderNos.length == 0) return true;
        return SqlEx.update("t_offline_order").column("DELETE_TIME").value(DateUtils.now()).where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNos) + ")").toResult();
    }

    /**
     * The Integer is concatenated directly into the literal, so no escaping applies; only
     * non-deleted types match.
     */
    public Record query_offlineType_by_id(Integer offlineTypeId) {
        return SqlEx.dql(300)
                .select("*")
                .from("t_offline_order_type")
                .where("DELETE_TIME IS NULL")
                .and("OFFLINE_TYPE_ID = '" + offlineTypeId + "'")
                .limit(1)
                .toRecord();
    }

    public RecordSet query_occupyBatch_by_orderNo(String orderNo) {
        return SqlEx.dql()
                .select("*")
                .from("t_sys_product_occupy_batch")
                .where("ORDER_NO ='" + sqlStr(orderNo) + "'")
                .toRecordSet();
    }

    /**
     * Attaches to each batch a DETAIL map of its detail rows keyed by PRODUCTION_DATE, using one
     * query per batch.
     */
    public RecordSet query_occupyBatchAll_by_orderNo(String orderNo) {
        RecordSet batch = query_occupyBatch_by_orderNo(orderNo);
        for (Record e : batch)
            e.set("DETAIL", query_occupyBatchDetail_by_batchId(e.getString("OCCUPY_BATCH_ID")).toRecordMap("PRODUCTION_DATE"));
        return batch;
    }

    /**
     * Sets SHOW_STATUS on every order of the type, including soft-deleted ones, since no
     * DELETE_TIME filter is applied.
     */
    public boolean updateOrderShowStatus(int offlineTypeId, int showStatus) {
        return SqlEx.update("t_offline_order")
                .column("SHOW_STATUS")
                .value(showStatus)
                .where("OFFLINE_TYPE_ID = '" + offlineTypeId + "'")
                .toResult();
    }

    /**
     * Resolves the order's ORDER_MAIN_NO, then sets STATUS in one transaction on every
     * t_mall_order row sharing that main number and on the main order. Sibling sub-orders are
     * therefore updated too.
     */
    public boolean updateOrderStatus(String orderNo, int status) {
        String orderMainNo = OrderUtil.getOrder_by_orderNo(orderNo).getString("ORDER_MAIN_NO");
        return SqlEx.transaction()
                .addEx(SqlEx.update("t_mall_order")
                        .column("STATUS").value(status)
                        .where("ORDER_MAIN_NO = '" + orderMainNo + "'"))
                .addEx(SqlEx.update("t_mall_order_main")
                        .column("STATUS").value(status)
                        .where("ORDER_MAIN_NO = '" + orderMainNo + "'"))
                .commit()
                .success();
    }

    /**
     * SumBoxAmount derives the box count from the order. The storage service is updated before the
     * local BOX_AMOUNT column, and the returned flag reflects only the local update.
     */
    public boolean update_order_boxAmount(String orderNo) {
        SumBoxAmount sum = new SumBoxAmount(orderNo);
        String boxQuantity = sum.getBoxAmount() + "";
        Global.get().getInstance(StorageRpcService.class).updateApplyBoxQuantityBySold(orderNo, boxQuantity);
        return update_order_boxAmount(orderNo, boxQuantity);
    }

    /**
     * Same two updates as the computing overload, but the caller supplies the box quantity
     * directly.
     */
    public boolean update_order_boxAmount_channel_box_order(String orderNo, String boxQuantity) {
        Global.get().getInstance(StorageRpcService.class).updateApplyBoxQuantityBySold(orderNo, boxQuantity);
        return update_order_boxAmount(orderNo, boxQuantity);
    }

    /**
     * A mall status below 10 counts as not shipped; prints only change the label in that case.
     * Examples: (print 0, status 3) gives "未发货", (2, 3) gives "已打印2次", and (5, 10) gives "已发货".
     */
    private String getStatus(long print, long status) {
        if (print > 0 && status < 10) return "已打印" + print + "次";//有打印记录，待后续操作
        if (status < 10) return "未发货";
        return "已发货";
    }

    /**
     * Backslashes are doubled first and single quotes doubled after, so O'Brien becomes O''Brien
     * and a\b becomes a\\b. String.valueOf turns a null argument into the text null instead of
     * throwing.
     */
    private static String sqlStr(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 订单是否可以修改，未发货，未打印
     *
     * @param orderNo 销售订单编号
     * @return true为可以修改，false不能修改
     */
    public boolean isCanEditOrder(String orderNo) {
        // An order is editable only when its mall STATUS is exactly 3 and the PRINT values over
        // its packages sum to 0.
        return OrderUtil.getOrder_by_orderNo(orderNo).getInt("STATUS") == 3 &&
                OrderUtil.getOrderPackage_by_orderNo(Arrays.asList(orderNo)).sumInt("PRINT") == 0;
    }

    /**
     * Returns all detail rows of one occupy batch.
     */
    public RecordSet query_occupyBatchDetail_by_batchId(String OCCUPY_BATCH_ID) {
        return SqlEx.dql()
                .select("*")
                .from("t_sys_product_occupy_batch_detail")
                .where("OCCUPY_BATCH_ID = '" + sqlStr(OCCUPY_BATCH_ID) + "'")
                .toRecordSet();
    }

    /**
     * Sums PRO_COUNT across the detail rows of every batch of this order for this product.
     */
    public long getAllOccupyBatchPro(String order_no, String pro_id) {
        return SqlEx.dql()
                .select("SUM(PRO_COUNT) AS PRO_COUNT")
                .from("t_sys_product_occupy_batch_detail")
                .where("OCCUPY_BATCH_ID IN (SELECT OCCUPY_BATCH_ID FROM t_sys_product_occupy_batch WHERE order_no='" + sqlStr(order_no) + "' AND pro_id='" + sqlStr(pro_id) + "')")
                .toRecord()
                .getInt("PRO_COUNT");
    }

    /**
     * The WHERE clause tests t2 columns, so details with no matching batch are dropped and the
     * left join acts like an inner join.
     */
    public RecordSet query_occupyBatchDetail(String orderNo, String proId) {
        return SqlEx.dql()
                .select("*")
                .from("t_sys_product_occupy_batch_detail t1")
                .leftJoin("t_sys_product_occupy_batch t2 on t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
                .where("t2.ORDER_NO = '" + sqlStr(orderNo) + "'")
                .and("t2.PRO_ID = '" + sqlStr(proId) + "'")
                .toRecordSet();
    }

    /**
     * Builds but does not commit a transaction that rebuilds the order's channel occupancy rows;
     * the caller must commit it. An order with no member ID gets an empty transaction back.
     */
    public Transaction sync_occupyChannel(String orderNo) {
        Transaction t = SqlEx.transaction();
        Record offlineOrder = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
        String memberId = offlineOrder.getString("OFFLINE_MEMBER_ID");
        if(memberId.isEmpty())return t;
        RecordSet pros = OrderUtil.getOrderPro_by_orderNo(orderNo);
        String kwId = offlineOrder.getString("KW_ID");
        String occupyDate = offlineOrder.getString("PICK_DATE");
        int offlineType = (int) offlineOrder.getInt("OFFLINE_TYPE_ID");
        // Existing rows for the order are deleted first, so a repeated sync replaces the rows
        // instead of duplicating them.
        t.addEx(SqlEx.delete("t_sys_product_occupy_channel").where("ORDER_NO = '" + sqlStr(orderNo) + "'"));
        for (Record p : pros) {
            String proId = p.getString("PRODUCT_ID");
            int quantity = (int) p.getInt("QUANTITY");
            // Adds one insert set per mall product line, using that line's QUANTITY together with
            // the order's KW, member, pick date and type.
            t.addAll(GlobalLogics.getProStorage().insert_occupyChannel(
                    quantity,
                    kwId,
                    memberId,
                    occupyDate,
                    offlineType,
                    proId,
                    orderNo
            ).getSql());
        }
        return t;
    }

    /**
     * Returns the order's mall product lines, each joined with its product master row.
     */
    public RecordSet query_orderPro_by_orderNo(String orderNo) {
        return SqlEx.dql()
                .select("t1.*,t2.*")
                .from("t_mall_order_group_product t1" +
                      " INNER JOIN t_sys_product t2 ON t1.PRODUCT_ID=t2.PRO_ID ")
                .where("t1.ORDER_NO ='" + sqlStr(orderNo) + "'")
                .toRecordSet();
    }

    /**
     * Overwrites the remark on a single occupy batch.
     */
    public boolean save_occupy_batch_remark(String remark, String OCCUPY_BATCH_ID) {
        return SqlEx.update("t_sys_product_occupy_batch")
                .column("REMARK")
                .value(remark)
                .where("OCCUPY_BATCH_ID = '" + sqlStr(OCCUPY_BATCH_ID) + "'")
                .toResult();
    }

    /**
     * Serializes save_occupy_batch_product on this instance; it does not coordinate separate
     * instances or processes.
     */
    private final Object lock=new Object();

    /**
     * Creates or updates an occupy batch and one of its detail rows, and adds or edits the
     * matching mall product line, all committed together.
     */
    public ServiceResult save_occupy_batch_product(JsonParams q) {
        Transaction t = SqlEx.transaction();
        boolean isNewPro = false;
        // PRO_COUNT defaults to 0 when absent, which matters for the delete-versus-update choice
        // below.
        int proCount = q.getInt("PRO_COUNT", 0);
        String now = DateUtils.now();
        String orderNo = q.checkGetString("ORDER_NO");
        String proId = q.checkGetString("PRO_ID");
        String productionDate = q.checkGetString("PRODUCTION_DATE");
        String uId = Current.getUser().getUserId();
        String remark = q.getStringDef("REMARK");
        // The default point message is replaced with "手动调配" so that manual saves are labelled as
        // manual.
        if (PointInventory.getDefPointMessage().equals(remark))
            remark = "手动调配";
        // Any remark containing '%' is also stored as "手动调配".
        if (remark.contains("%")) {
            try {
                remark = "手动调配";
            } catch (Exception e) {
                remark = "";
            }
        }
        ServiceResult result;
        // The order read, the ID choices and the commit all run under the lock, so two saves on
        // this instance cannot interleave.
        synchronized (lock) {
            Record order = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
            String kwId = order.getString("KW_ID");
            String pickDate = order.getString("PICK_DATE");
            int typeId = (int) order.getInt("OFFLINE_TYPE_ID");
            String OCCUPY_BATCH_ID = q.getStringDef("OCCUPY_BATCH_ID");
            // With no batch ID, a new batch is created with a generated ID and an
            // ENABLE_OCCUPY_TIME taken from InventoryConfig for the KW and pick date. isNewPro
            // makes the mall line an add instead of an edit.
            if (OCCUPY_BATCH_ID.isEmpty()) {
                OCCUPY_BATCH_ID = RandomUtils.generateStrId();
                String enableOccupyTime = InventoryConfig.getEnableOccupyBatchTime(kwId, pickDate);
                isNewPro = true;
                t.addEx(SqlEx.insert("t_sys_product_occupy_batch")
                        .column("CREATE_TIME", "REMARK", "OCCUPY_TYPE", "USER_ID", "OCCUPY_BATCH_ID", "ORDER_NO", "PRO_ID", "KW_ID", "ENABLE_OCCUPY_TIME")
                        .value(now, remark, typeId, uId, OCCUPY_BATCH_ID, orderNo, proId, kwId, enableOccupyTime)
                );
            } else {
                // For an existing batch, only USER_ID and REMARK are refreshed; its product and KW
                // stay unchanged.
                t.addEx(SqlEx.update("t_sys_product_occupy_batch")
                        .column("USER_ID", "REMARK")
                        .value(uId, remark)
                        .where("OCCUPY_BATCH_ID = '" + sqlStr(OCCUPY_BATCH_ID) + "'")
                );
            }

            String OCCUPY_BATCH_DETAIL_ID = q.getStringDef("OCCUPY_BATCH_DETAIL_ID");
            // With no detail ID, a new detail row is inserted with the given count, even when that
            // count is zero or negative.
            if (OCCUPY_BATCH_DETAIL_ID.isEmpty()) {
                OCCUPY_BATCH_DETAIL_ID = RandomUtils.generateStrId();
                t.addEx(SqlEx.insert("t_sys_product_occupy_batch_detail")
                        .column("CREATE_TIME", "PRODUCTION_DATE", "PRO_COUNT", "UPDATE_PERSON", "OCCUPY_BATCH_ID", "OCCUPY_BATCH_DETAIL_ID")
                        .value(now, productionDate, proCount, uId, OCCUPY_BATCH_ID, OCCUPY_BATCH_DETAIL_ID)
                );
            } else {
                // An existing detail with a count of zero or less is deleted; otherwise its date
                // and count are updated, and it is re-pointed to OCCUPY_BATCH_ID.
                if (proCount <= 0) {
                    t.addEx(SqlEx.delete("t_sys_product_occupy_batch_detail").where("OCCUPY_BATCH_DETAIL_ID = '" + sqlStr(OCCUPY_BATCH_DETAIL_ID) + "'"));
                } else {
                    t.addEx(SqlEx.update("t_sys_product_occupy_batch_detail")
                            .column("PRODUCTION_DATE", "PRO_COUNT", "UPDATE_PERSON", "OCCUPY_BATCH_ID")
                            .value(productionDate, proCount, uId, OCCUPY_BATCH_ID)
                            .where("OCCUPY_BATCH_DETAIL_ID = '" + sqlStr(OCCUPY_BATCH_DETAIL_ID) + "'")
                    );
                }
            }
            // The mall line receives this request's proCount: through add_pro for a new batch,
            // otherwise through edit_pro.
            Transaction tr_order;
            if (isNewPro)
                tr_order = GlobalService.getOrder().add_pro(orderNo, proId, proCount);
            else
                tr_order = GlobalService.getOrder().edit_pro(orderNo, proId, proCount);
            // The order transaction is attached to t under the key tr_order before the single
            // commit below.
            t.putTr("tr_order", tr_order);///修改商城同步进t_mall_order_group_product
            result = t.commit();
            // Returns the batch ID, newly generated or passed in, as dynamic data so the caller
            // can add further details to the same batch.
            result.setDynamicData(OCCUPY_BATCH_ID);
        }
        return result;
    }

    /**
     * Returns all detail rows of a batch; used by sync_occupy_batch_proCount.
     */
    private RecordSet query_batchDetail_by_batchId(String batchId) {
        return SqlEx.dql()
                .select("*")
                .from("t_sys_product_occupy_batch_detail")
                .where("OCCUPY_BATCH_ID ='" + sqlStr(batchId) + "'")
                .toRecordSet();
    }

    /**
     * Returns all batches of an order; used by sync_order_offline_trueTotal.
     */
    private RecordSet query_batch_by_orderNo(String orderNo) {
        return SqlEx.dql()
                .select("*")
                .from("t_sys_product_occupy_batch")
                .where("ORDER_NO ='" + sqlStr(orderNo) + "'")
                .toRecordSet();
    }

    /**
     * Both pick-date bounds are inclusive, the type filter is optional, and soft-deleted orders
     * are excluded.
     */
    public RecordSet query_order_by_pickDate(String pick_beginDate, String pick_endDate, String offTypeId) {
        return SqlEx.dql()
                .select("*")
                .from("t_offline_order")
                .where("PICK_DATE >= '" + sqlStr(pick_beginDate) + "' AND PICK_DATE<= '" + sqlStr(pick_endDate) + "'")
                .andIf(!offTypeId.isEmpty(), "OFFLINE_TYPE_ID IN (" + SqlUtils.joinStrUnique(",", offTypeId) + ")")
                .and("DELETE_TIME IS NULL")
                .toRecordSet();
    }

    /**
     * 查詢商場列表
     */
    public RecordSet getMallStoreList() {
        // Lists partners with OFFLINE_TYPE_ID 3 together with their non-deleted addresses, one row
        // per address.
        String sql="SELECT cp.BRAND_NAME,cp.TEL,pa.ADDRESS_DETAIL,pa.PROVINCE,pa.CITY,pa.AREA FROM t_sys_channe_partner cp,t_sys_channe_partner_address pa WHERE "
                +" cp.PARTNER_ID=pa.PARTNER_ID AND cp.OFFLINE_TYPE_ID=3 AND pa.DELETE_TIME is null";
        return Q.list(sql);
    }

    /**
     * Each batch's ORDER_PRO_COUNT drives an add, edit or remove of the mall line, and lines whose
     * product has no batch are removed; packaging runs only after a successful commit.
     */
    public boolean sync_mallProQuantity(String orderNo) {//根据占货批次的ORDER_PRO_COUNT同步商城订单中商品的QUANTITY,不校验点位PM
        L.info(null, "sync_mallProQuantity 包装：" + orderNo);
        Transaction transaction = SqlEx.transaction();
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        RecordSet point = query_occupyPoint_by_orderNo(orderNo);
        RecordSet pros = OrderUtil.getOrderPro_by_orderNo(orderNo);
        // i gives each nested transaction a unique key and keeps counting into the removal loop,
        // so the keys never collide.
        int i = 1;
        for (Record e : point) {
            String proId = e.getString("PRO_ID");
            int quantity = (int) e.getInt("ORDER_PRO_COUNT");
            Record pro = pros.findEq("PRODUCT_ID", proId);
            // A batch product that is missing from the mall order is added with the batch count.
            if (pro.isEmpty())//新商品
                transaction.putTr("add" + i, GlobalService.getOrder().add_pro(orderNo, proId, quantity));
            else {
                // A count of zero or less removes the product line and its batch entries. If the
                // line's QUANTITY also differs, for example 0 against 5, an edit is queued as
                // well.
                if (quantity <= 0) {
                    transaction.putTr("removePro" + i, GlobalService.getOrder().remove_pro(orderNo, e.getString("PRO_ID")));
                    transaction.putTr("removeBatch" + i, GlobalService.getOrder().remove_proBatch(orderNo, proId));
                }
                if (quantity != pro.getInt("QUANTITY"))//PM与商城内商品不符,增加或者减少商品的实际PM数
                    transaction.putTr("edit" + i, GlobalService.getOrder().edit_pro(orderNo, proId, quantity));
            }
            i++;
        }
        //去掉占货批次中已有的商品，剩余的商品从商城订单中删除
        for (Record e : point)
            pros.remove("PRODUCT_ID", e.get("PRO_ID"));
        // By this point every product that has a batch has been taken out of pros; each remaining
        // line has no batch and is removed.
        for (Record e : pros) {//从point批次内无法查询到的商品
            transaction.putTr("remove" + i, GlobalService.getOrder().remove_pro(orderNo, e.getString("PRODUCT_ID")));
            i++;
        }
        // All queued add, edit and remove transactions commit together.
        ServiceResult result = transaction.commit();
        if (result.success()) {
            // SPEC is used as the package size. Packaging errors are caught and printed, so the
            // return value reflects only the commit.
            int packageSize = (int) order.getInt("SPEC");
            L.info(null, "sync_mallProQuantity 开始包装：" + orderNo);
            try {
                GlobalLogics.getSysSold().packageOrderProduct(null, orderNo, packageSize);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result.success();
    }



    /**
     * 更新线上销售单的金额数据
     */
    public boolean updateChannelOnLineData(String orderNo) {
        // "#.00" always prints two decimals; for example, 41.5 becomes "41.50" and 0.5 becomes
        // ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        String orderMainNo = GlobalLogics.getSysSold().getMainNoByOrderNo(orderNo);
        Transaction transaction = SqlEx.transaction();
        RecordSet pros = SqlEx.dql()
                .select("t1.*,t2.PRO_TYPE_ID,t2.PRO_TYPE")
                .from("t_mall_order_group_product t1 ")
                .innerJoin("t_sys_product t2 ON t1.PRODUCT_ID = t2.PRO_ID")
                .where("t1.ORDER_NO = '" + sqlStr(orderNo) + "'")
                .toRecordSet();
        //正常订单满赠
        boolean free_order = false;
        // The order counts as free when its wait-check SEQUENCE_INFO has any positive entry in the
        // "free" array.
        Record wait_order = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_order_no(orderNo);
        if (!wait_order.isEmpty()) {
            JsonParams wait_info = new JsonParams(wait_order.getString("SEQUENCE_INFO"));
            JSONArray free = wait_info.getArray("free");
            for (int i = 0; i < free.size(); i++) {
                Integer freeCount = Integer.parseInt(free.get(i).toString());
                if (freeCount > 0) {
                    free_order = true;
                    break;//跳出for
                }
            }
        }
        // Totals are summed per line as unit price times quantity. For 3 at 10.0 plus 2 at 5.5,
        // the total is 41.00, and the paid amount is also 41.00 unless the order is free, in which
        // case it is 0.
        float all_real_Price = 0;
        float all_total_Price = 0;
        for (Record rec : pros) {
            int count = (int) rec.getInt("QUANTITY");
            Float pro_channel_price = rec.getFloat0("UNIT_PRICE");   //商品的渠道单价
            double totalAllPrice = pro_channel_price * count;//总价
            double totalRealPrice = free_order ? 0 : pro_channel_price * count;//实际支付
            all_real_Price += totalRealPrice;
            all_total_Price += totalAllPrice;
        }
        // The main order, the order and the pay record are updated in one transaction.
        // TOTAL_AMOUNT and ORDER_AMOUNT get the full value, while the PAY amounts get the real
        // price.
        transaction.addEx(SqlEx.update("t_mall_order_main")
                .column("TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT")
                .value(df.format(all_total_Price), df.format(all_total_Price), df.format(all_real_Price))
                .where("ORDER_MAIN_NO='" + orderMainNo + "'")
                .toString()
        );
        transaction.addEx(SqlEx.update("t_mall_order")
                .column("TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT")
                .value(df.format(all_total_Price), df.format(all_total_Price), df.format(all_real_Price))
                .where("ORDER_NO='" + sqlStr(orderNo) + "'")
                .toString()
        );
        transaction.addEx(SqlEx.update("t_mall_order_pay")
                .column("PAYAMOUNT")
                .value(df.format(all_real_Price))
                .where("ORDER_MAIN_NO='" + orderMainNo + "'")
                .toString()
        );
        ServiceResult result = transaction.commit();
        return result.success();
    }


    /**
     * 计算渠道的商品信息
     */
    public boolean sync_channelProQuantity(String orderNo) {
        // Recomputes the order amounts from the mall product lines and rewrites the free and paid
        // counts on existing channel product rows.
        DecimalFormat df = new DecimalFormat("#.00");
        String orderMainNo = GlobalLogics.getSysSold().getMainNoByOrderNo(orderNo);
        RecordSet old_channel_product = OrderUtil.getChannelOrderPro_by_orderNo(orderNo);
        Transaction transaction = SqlEx.transaction();
        RecordSet pros = SqlEx.dql()
                .select("t1.*,t2.PRO_TYPE_ID,t2.PRO_TYPE")
                .from("t_mall_order_group_product t1 ")
                .innerJoin("t_sys_product t2 ON t1.PRODUCT_ID = t2.PRO_ID")
                .where("t1.ORDER_NO = '" + sqlStr(orderNo) + "'")
                .toRecordSet();
        //正常订单满赠
        boolean free_order = false;
        // The order counts as free when any existing channel product row already has FREE_QUANTITY
        // above 0.
        for (Record r : old_channel_product) {
            int FREE_QUANTITY = (int) r.getInt("FREE_QUANTITY", 0);
            if (FREE_QUANTITY > 0) {
                free_order = true;
                break;//存在
            }

        }
        float all_real_Price = 0;
        float all_total_Price = 0;
        RecordSet newChannelProduct = new RecordSet();
        for (Record rec : pros) {
            String proTypeName = rec.getString("PRO_TYPE");
            String PRODUCT_ID = rec.getString("PRODUCT_ID");
            int count = (int) rec.getInt("QUANTITY");
            Record old_data = old_channel_product.findEq("PRO_ID", PRODUCT_ID);
            int back = old_data.isEmpty() ? 0 : (int) old_data.getInt("BACK_QUANTITY", 0);//退货数
            int free_count = 0;
            // For a free order the whole quantity moves to free_count and count becomes 0. With 4
            // at 2.5, FREE_QUANTITY is 4, COUNT is 0, the total is 10.00 and the pay amount is
            // .00.
            if (free_order) {
                free_count = count;
                count = 0;
            }
            Float pro_channel_price = rec.getFloat0("UNIT_PRICE"); //商品的渠道单价
            // Only products that already have a channel row are queued for update; new products
            // still add to the totals.
            if (!old_data.isEmpty()) {
                old_data.put("FREE_QUANTITY", free_count);
                old_data.put("COUNT", count);
                old_data.put("PRICE", pro_channel_price);
                newChannelProduct.add(old_data);
            }
            double totalAllPrice = pro_channel_price * (count + free_count);
            double totalRealPrice = pro_channel_price * (count);
            all_real_Price += totalRealPrice;
            all_total_Price += totalAllPrice;
        }
        // The three amount updates mirror updateChannelOnLineData; the total includes free units,
        // and the pay amount covers only paid units.
        transaction.addEx(SqlEx.update("t_mall_order_main")
                .column("TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT")
                .value(df.format(all_total_Price), df.format(all_total_Price), df.format(all_real_Price))
                .where("ORDER_MAIN_NO='" + orderMainNo + "'")
                .toString()
        );
        transaction.addEx(SqlEx.update("t_mall_order")
                .column("TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT")
                .value(df.format(all_total_Price), df.format(all_total_Price), df.format(all_real_Price))
                .where("ORDER_NO='" + sqlStr(orderNo) + "'")
                .toString()
        );
        transaction.addEx(SqlEx.update("t_mall_order_pay")
                .column("PAYAMOUNT")
                .value(df.format(all_real_Price))
                .where("ORDER_MAIN_NO='" + orderMainNo + "'")
                .toString()
        );
        // One update is queued per existing channel row, matched on both ORDER_PRO_ID and
        // ORDER_NO, with PRICE formatted to two decimals.
        for (Record r : newChannelProduct) {
            transaction.addEx(SqlEx.update("t_sys_channe_order_product")
                    .column("FREE_QUANTITY", "COUNT", "PRICE")
                    .value(r.getString("FREE_QUANTITY"), r.getString("COUNT"), df.format(r.getFloat("PRICE")))
                    .where("ORDER_PRO_ID='" + r.getString("ORDER_PRO_ID") + "'")
                    .and("ORDER_NO='" + r.getString("ORDER_NO") + "'")
                    .toString()
            );
        }
        ServiceResult result = transaction.commit();
        return result.success();
    }

    /**
     * Soft-deletes a pending order by stamping DELETE_TIME.
     */
    public boolean remove_waitOrder(String waitId) {
        return SqlEx.update("t_offline_order_wait")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("WAIT_ID = '" + sqlStr(waitId) + "'")
                .toResult();
    }

    /**
     * Merges the incoming params into the stored PARAMS JSON and builds the order from the result.
     * It throws when OrderCreate reports isSaveWait, and otherwise creates the order.
     */
    public ServiceResult save_waitOrder(String waitId, Map params) {
        Record wait = query_wait_by_id(waitId);
        JsonParams info = new JsonParams(wait.getString("PARAMS"));
        info.putAll(params);
        OrderCreate order = new OrderCreate(info);
        if (order.isSaveWait()) {
            throw new ServerException("不能保存非当天的提货", new Object[0]);
        }
        return order.create();
    }

    public Record query_wait_by_id(String waitId) {
        return SqlEx.dql()
                .select("*")
                .from("t_offline_order_wait")
                .where("WAIT_ID = '" + sqlStr(waitId) + "'")
                .toRecord();
    }

    /**
     * PARAMS is replaced by a parsed JsonParams on each row, so callers receive structured data
     * instead of raw text.
     */
    public RecordSet query_waitOrder(String beginPickDate, String endPickDate, String offlineTypeId, String memberName) {
        RecordSet rs = SqlEx.dql()
                .select("*")
                .from("t_offline_order_wait")
                .where("PICK_DATE >= '" + sqlStr(beginPickDate) + "' AND  PICK_DATE <= '" + sqlStr(endPickDate) + "'")
                .andIf(!offlineTypeId.isEmpty(), "OFFLINE_TYPE_ID = '" + sqlStr(offlineTypeId) + "'")
                .andIf(!memberName.isEmpty(), "MEMBER_NAME LIKE '%" + sqlStr(memberName) + "%'")
                .and("DELETE_TIME IS NULL")
                .orderBy("PICK_DATE")
                .toRecordSet();
        for (Record e : rs)
            e.set("PARAMS", new JsonParams(e.getString("PARAMS")));
        return rs;
    }

    /**
     * The String hash of the serialized params is used for de-duplication. Identical params among
     * non-deleted waits return the earlier WAIT_ID instead of inserting a new row.
     */
    public String save_waitOrder(JsonParams q) {
        int hashCode = q.toString().hashCode();
        Record old = SqlEx.dql()
                .select("*")
                .from("t_offline_order_wait")
                .where("HASH = '" + hashCode + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toRecord();
        if (!old.isEmpty())
            return old.getString("WAIT_ID");
        String waitId = RandomUtils.generateStrId();
        String pickDate = q.checkGetString("PICK_DATE");
        // The request field send_time is stored as DELIVER_DATE.
        String deliverDate = q.checkGetString("send_time");
        String offlineTypeId = q.checkGetString("OFFLINE_TYPE");
        // The hash is taken before this step. When both SOLD_TYPE_ID and SOLD_DEPT_ID are missing
        // or 0, both are derived from the offline type. A non-numeric type ID makes
        // Integer.parseInt throw.
        if( q.getInt("SOLD_TYPE_ID", 0)==0&& q.getInt("SOLD_DEPT_ID", 0)==0){
            q.put("SOLD_DEPT_ID", OrderCreate.parserDeptFromOfflineType(Integer.parseInt(offlineTypeId)));
            q.put("SOLD_TYPE_ID", OrderCreate.parserSoldTypeIdFromOfflineTypeId(Integer.parseInt(offlineTypeId)));
        }
        boolean b = SqlEx.insert("t_offline_order_wait")
                .column("WAIT_ID", "PICK_DATE", "DELIVER_DATE", "PARAMS", "OFFLINE_TYPE_ID", "CREATE_TIME", "CREATE_PERSON", "HASH", "MEMBER_NAME")
                .value(waitId, pickDate, deliverDate, q.toString(), offlineTypeId, DateUtils.now(), Current.getUser().getDisplayName(), hashCode, q.getString("MEMBER_NAME"))
                .toResult();
        // Returns an empty string when the insert fails.
        if (b) return waitId;
        return "";
    }

    /**
     * Sets the batch's ORDER_PRO_COUNT to the sum of its detail PRO_COUNT values; for example,
     * details of 10 and 5 give 15.
     */
    public boolean sync_occupy_batch_proCount(String batchId) {
        RecordSet pros = query_batchDetail_by_batchId(batchId);
        return SqlEx.update("t_sys_product_occupy_batch")
                .column("ORDER_PRO_COUNT")
                .value(pros.sumInt("PRO_COUNT"))
                .where("OCCUPY_BATCH_ID ='" + sqlStr(batchId) + "'")
                .toResult();
    }

    /**
     * Increments PRINT on the order's package rows; getStatus and isCanEditOrder read this
     * counter.
     */
    public boolean addPrintNum(String orderNo) {
        return SqlEx.update("t_mall_order_package")
                .column("PRINT").value(new StringBuilder("PRINT + 1"))
                .where("ORDER_NO = '" + sqlStr(orderNo) + "'")
                .toResult();
    }

    /**
     * Returns the latest COPY_DATE in the batch copy table.
     */
    public String getMaxCopyDate() {
        return SqlEx.dql()
                .select("MAX(COPY_DATE) COPY_DATE")
                .from("t_sys_product_occupy_batch_copy")
                .toRecord()
                .getString("COPY_DATE");
    }

    /**
     * 刷新包装批次，将批次写入包装批次表
     *
     * @param orderNo 订单编号
     * @return 是否成功
     */
    public boolean fush_packageBatch(String orderNo) {
        List sql = new ArrayList();
        String offlineTypeId = OrderUtil.getOfflineOrder_by_orderNo(orderNo).getString("OFFLINE_TYPE_ID");
        // Resolves the type name, which is embedded as a constant OFFLINE_TYPE column in the
        // select below.
        String offlineTypeName = GlobalLogics.getOffline().query_offlineType_by_id(TypeUtils.castToInt(offlineTypeId)).getString("OFFLINE_TYPE_NAME");

        // The delete runs on its own, before the insert batch. Its result is overwritten, so the
        // return value reflects only the insert.
        boolean b = SqlEx.delete("t_mall_order_package_product_batch").where("ORDER_NO = '" + sqlStr(orderNo) + "'").toResult();

        RecordSet packageBatch = SqlEx.dql()
                .select("t2.ORDER_NO,t2.PRO_ID,t1.PRO_COUNT ,t1.PRODUCTION_DATE,t2.OCCUPY_TYPE as OFFLINE_TYPE_ID,'"+offlineTypeName+"' as OFFLINE_TYPE")
                .from("t_sys_product_occupy_batch_detail t1 ")
                .leftJoin("t_sys_product_occupy_batch t2 ON t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
                .where("t2.ORDER_NO = '" + sqlStr(orderNo) + "'")
                .and("t2.ORDER_PRO_COUNT > 0")
                .toRecordSet();
        // Insert statements are built from the selected rows, so the select aliases must match the
        // target table's column names.
        sql.addAll(SqlEx.getExe().insertBuild("t_mall_order_package_product_batch", packageBatch));

        b = SqlEx.getExe().sqlExe_updateWithTrans(sql).success();
        return b;
    }


    /**
     * 查询订单的所有占货批次及明细
     */
    public RecordSet getOccupyBatchAll(String orderNo) {
        // Returns every detail row of the order with its batch columns joined on.
        RecordSet packageBatch = SqlEx.dql()
                .select("*")
                .from("t_sys_product_occupy_batch_detail t1 ")
                .leftJoin("t_sys_product_occupy_batch t2 ON t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
                .where("t2.ORDER_NO = '" + sqlStr(orderNo) + "'")
                .toRecordSet();
        return packageBatch;
    }

    /**
     * 删除订单中占货数为0的批次及其明细
     */
    public boolean clear_disabledOccupyBatch(String orderNo) {
        // Batches are found through their detail rows, so a zero-count batch without details is
        // not selected. Empty ID sets skip their delete, and both deletes commit together.
        RecordSet packageBatch = SqlEx.dql()
                .select("t1.OCCUPY_BATCH_ID,t1.OCCUPY_BATCH_DETAIL_ID")
                .from("t_sys_product_occupy_batch_detail t1 ")
                .leftJoin("t_sys_product_occupy_batch t2 ON t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
                .where("t2.ORDER_NO = '" + sqlStr(orderNo) + "'")
                .and("t2.ORDER_PRO_COUNT <= 0")
                .toRecordSet();
        Set batchId = new HashSet(packageBatch.getStringColumnValues("OCCUPY_BATCH_ID"));
        Set detailId = new HashSet(packageBatch.getStringColumnValues("OCCUPY_BATCH_DETAIL_ID"));
        return SqlEx.transaction()
                .addIf(!batchId.isEmpty()
                        , SqlEx.delete("t_sys_product_occupy_batch").where("OCCUPY_BATCH_ID in (" + SqlUtils.joinStrUnique(",", batchId) + ")")
                )
                .addIf(!detailId.isEmpty()
                        , SqlEx.delete("t_sys_product_occupy_batch_detail").where("OCCUPY_BATCH_DETAIL_ID in (" + SqlUtils.joinStrUnique(",", detailId) + ")")
                )
                .commit()
                .success();
    }


    /**
     * An order with no batches returns true without SQL. Otherwise USER_ID on the batches and
     * UPDATE_PERSON on their details are set in one transaction.
     */
    public boolean update_occupy_batch_person(String orderNo, String userId, String userName) {
        List sql = new ArrayList();
        String[] batchIds = OrderUtil.getOccupyBatch_by_orderNo(orderNo).getStringColumnValue("OCCUPY_BATCH_ID");
        if (batchIds.length == 0) return true;
        String joinId = SqlUtils.joinStrUnique(",", batchIds);
        sql.add(SqlEx.update("t_sys_product_occupy_batch").column("USER_ID").value(userId).where("OCCUPY_BATCH_ID IN (" + joinId + ")").toString());
        sql.add(SqlEx.update("t_sys_product_occupy_batch_detail").column("UPDATE_PERSON").value(userName).where("OCCUPY_BATCH_ID IN (" + joinId + ")").toString());

        return SqlEx.getExe().sqlExe_updateWithTrans(sql).success();
    }

    /**
     * Sums ORDER_PRO_COUNT over all the order's batches; for example, 10 and 5 give 15.
     */
    public boolean sync_order_offline_trueTotal(String orderNo) {
        RecordSet batch = query_batch_by_orderNo(orderNo);
        long updateCount = batch.sumInt("ORDER_PRO_COUNT");
        // The sum is put into Current before the update, so a caller reading Current gets it even
        // if the update fails.
        Current.set(Record.of("TRUE_TOTAL_AMOUNT", updateCount));
        return SqlEx.update("t_offline_order")
                .column("TRUE_TOTAL_AMOUNT")
                .value(updateCount)
                .where("ORDER_NO ='" + sqlStr(orderNo) + "'")
                .toResult();
    }

    /**
     * Overwrites TOTAL_AMOUNT with the given count for the order.
     */
    public boolean update_order_offline_total(long count, String orderNo) {
        return SqlEx.update("t_offline_order")
                .column("TOTAL_AMOUNT")
                .value(count)
                .where("ORDER_NO ='" + sqlStr(orderNo) + "'")
                .toResult();
    }

}
