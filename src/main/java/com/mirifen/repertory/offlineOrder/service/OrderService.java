/*
 * Builds and edits offline orders. autoOrder_fencang reads enabled dispatch rows and, for each
 * warehouse, works out pick, estimate and delivery days. It sums estimated product counts into one
 * or two OrderModule builds and hands each built JsonParams to OrderCreate. autoOrder_ditui
 * creates one order per listed ground-promotion row whose use type is enabled. The product edit
 * helpers (add_pro, edit_pro, remove_pro, remove_proBatch) return Transaction objects that the
 * caller must commit; add_pro and edit_pro fold in the occupancy writes from editOccupy.
 * edit_offlineProQuantity prepares inventory flush statements, runs edit_proQuantity to rebuild
 * the product rows, then applies the statements and resyncs the totals.
 */
package com.mirifen.repertory.offlineOrder.service;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;
import com.mirifen.entity.t_mall_order_group_product;
import com.mirifen.entity.t_sys_channe_order_product;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.entity.OrderModule;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

@Service
public class OrderService {

    /**
     * Doubles backslashes and single quotes so the value can sit inside the single-quoted literals
     * of the WHERE strings below. For example, O'Neil becomes O''Neil and a\b becomes a\\b. A null
     * input returns null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns dispatch rows whose STATUS equals the configured enable status. A non-empty kwIds is
     * split on commas, deduplicated by joinStrUnique, and used as an extra KW_ID IN filter. An
     * empty string loads every enabled row. kwIds must not be null, because isEmpty is called on
     * it.
     */
    private RecordSet getDispatchKw(String kwIds) {
        int enableStatus = InventoryConfig.kw_fenCangConfig_enableStatus;
        return SqlEx.dql().select("*").from("t_sys_kw_dispatch").where("STATUS = '" + enableStatus + "'").andIf(!kwIds.isEmpty(), "KW_ID IN (" + SqlUtils.joinStrUnique(",", kwIds.split(",")) + ")").toRecordSet();
    }

    //自动下单 分仓
    public Record autoOrder_fencang(String currentDate, String kwIds) {
        // Collects the outcome per warehouse under the member name, together with order numbers
        // under fixed label keys.
        Record success = new Record();
        RecordSet dis = getDispatchKw(kwIds);
        // Declared outside the warehouse loop, so a value set for one warehouse carries into the
        // next until the first product loop reassigns it. The no-estimate messages at the end
        // print whatever value it holds at that point.
        String PICK_DATE = DateUtils.date();
        // Day offsets used only in this method. The first shifts kwDate for one warehouse id; the
        // second moves getEstiDate_add in the non-special branch of the first product loop.
        int shanghaiAddPickDays = 2;
        int notShanghaiAddPickDays = 3;

        // Reference day, read from configuration with a built-in default. d_luyun measures
        // pickDate against it to choose the alternate-day estimate rule in the second product
        // loop.
        String shanghai_luyun_open_day = GlobalConfig.get().getString("shanghai.luyun.open.date", "2018-03-15");
        for (Record e : dis) {
            String kwId = e.getString("KW_ID");
            // Falls back to the fenCang type when the dispatch row has no OFFLINE_TYPE_ID.
            int offlineTypeId = (int) e.getInt("OFFLINE_TYPE_ID", InventoryConfig.fenCang);
            Record kw = OrderUtil.getKw_by_kwId(0, kwId);

            // PREPARED, PREPARED_PICK and PREPARED_DELIVER are day counts, used as offsets in the
            // chained date steps that follow.
            int preparedEstimateAdd = (int) e.getInt("PREPARED");
            int preparedPickAdd = (int) e.getInt("PREPARED_PICK");
            int preparedDeliverAdd = (int) e.getInt("PREPARED_DELIVER");
            int ageMax = (int) e.getInt("AGE_MAX");
            String kwDate = currentDate;
            // Only this warehouse id under the fenCang type starts two days later. Example: with
            // currentDate D and PREPARED_PICK 1, pickDate becomes D+3 instead of D+1.
            if (kwId.equals("3095901450406408540") && offlineTypeId == InventoryConfig.fenCang) {
                kwDate = DateUtils.getAddDateByDay(currentDate, shanghaiAddPickDays, "yyyy-MM-dd");
            }

            // Dates are chained from pickDate. For example, with pickDate P, PREPARED 1 and
            // PREPARED_DELIVER 2, estimateDate is P+1 and deliverDate is P+2. gsxDeliverDate
            // starts equal to deliverDate, but the first product loop overwrites it.
            String pickDate = DateUtils.getAddDateByDay(kwDate, preparedPickAdd, "yyyy-MM-dd");
            String gsxEstimateDate = pickDate;
            String estimateDate = DateUtils.getAddDateByDay(pickDate, preparedEstimateAdd, "yyyy-MM-dd");
            String deliverDate = DateUtils.getAddDateByDay(pickDate, preparedDeliverAdd, "yyyy-MM-dd");
            String gsxDeliverDate = DateUtils.getAddDateByDay(pickDate, preparedDeliverAdd, "yyyy-MM-dd");
            String now = DateUtils.now();
            String provinceName = e.getString("PROVINCE");
            String cityName = e.getString("CITY");
            String areaName = e.getString("AREA");

            String address = e.getString("ADDRESS");
            String consigneeName = e.getString("CONSIGNEE_NAME");
            String tel = e.getString("TEL");
            String memberName = kw.getString("KW_NAME");
            String memberId = kwId;
            String remark = e.getString("REMARK");
            String outKwId = e.getString("OUT_KW_ID");
            BigDecimal outQuantity = e.getDecimal("OUT_QUANTITY");
            // The sign follows TimeUtils.getDaysDiff. A non-negative value lets the special
            // warehouse use the every-other-day estimate branch in the second loop.
            long d_luyun = TimeUtils.getDaysDiff(pickDate, shanghai_luyun_open_day);
            // Counts days from today to a fixed start day. Both estimate additions in the first
            // loop require this to be non-negative and divisible by 5, so the first order is only
            // built on every fifth day.
            long d_gsx = TimeUtils.getDaysDiff(DateUtils.date(), "2018-08-25");
            // All non-deleted products are reloaded for each warehouse, and both product loops
            // iterate over this same set.
            RecordSet pros = Q.list("SELECT * FROM t_sys_product  where  DELETE_TIME is null ");

            // These totals decide whether each order is created and which summary message is
            // stored at the end.
            long gsxTotalQuantity = 0;
            long yogurtTotalQuantity = 0;

            boolean s = false;
            boolean s2 = false;
            // Shared by both product loops. It starts at kwDate and is reassigned in the first
            // loop's else branch and in the second loop's even-day branch.
            String getEstiDate_add = kwDate;
            // These three warehouse ids skip the first order entirely, so gsxTotalQuantity stays 0
            // for them and only the second order can be created.
            if (kwId.equals("3128007969820188838") || kwId.equals("3126399029040393368") || kwId.equals("3095902084835930764")) {

            } else {
                // Separate module for the first order. The delivery window comes from the
                // MIN_HOURS and MAX_HOURS columns of the dispatch row.
                OrderModule module = new OrderModule(offlineTypeId);
                module.addDeliverTime(e.getInt("MIN_HOURS"), e.getInt("MAX_HOURS"), 0, 0);
                for (Record pro : pros) {
                    String proId = pro.getString("PRO_ID");
                    if (kwId.equals("3128007969820188838") || kwId.equals("3126399029040393368") || kwId.equals("3095902084835930764")) {
                        outKwId = e.getString("OUT_KW_ID");
                    } else if (proId.equals("3199032003782692786") || proId.equals("3203197841100951890")) {
                        if (kwId.equals("3040500995282352673") || kwId.equals("3095901450406408540")) {
                            outKwId = "3183277396074720824";
                        } else if (kwId.equals("3081977233866209944")) {
                            outKwId = "3095901450406408540";
                        }
                    } else {
                        continue;
                    }
                    long quantityFencang = 0;
                    // For one warehouse under fenCang, the estimate day, pick day and send day all
                    // stay at getEstiDate_add. On fifth days this also adds another warehouse's
                    // estimate for the window +1 to +5 days. Every other case uses pickDate+3 for
                    // estimates, with pick at today+2 and send at today+3.
                    if (d_gsx >= 0 && offlineTypeId == InventoryConfig.fenCang && kwId.equals("3095901450406408540")) {
                        if (d_gsx % 5 == 0) {
                            quantityFencang += StockUtil.getEstimate(DateUtils.getAddDateByDay(getEstiDate_add, 1, "yyyy-MM-dd"), DateUtils.getAddDateByDay(getEstiDate_add, 5, "yyyy-MM-dd"), SqlUtils.joinUnique(",", "3081977233866209944"), proId, "", new ArrayList()).sumInt("PRO_COUNT");
                        }
                        PICK_DATE = getEstiDate_add;
                        gsxDeliverDate = getEstiDate_add;

                    } else {
                        getEstiDate_add = DateUtils.getAddDateByDay(gsxEstimateDate, notShanghaiAddPickDays, "yyyy-MM-dd");
                        PICK_DATE = DateUtils.getAddDateByDay(DateUtils.date(), 2, "yyyy-MM-dd");
                        gsxDeliverDate = DateUtils.getAddDateByDay(DateUtils.date(), 3, "yyyy-MM-dd");

                    }
                    // On fifth days this adds a five-day window (start to +4) of this warehouse's
                    // estimate. For one warehouse id, it also adds the estimates of the three
                    // warehouses exempted above. When d_gsx is negative, nothing is added.
                    if (d_gsx >= 0) {
                        if (d_gsx % 5 == 0) {
                            if (kwId.equals("3040500995282352673")) {
                                quantityFencang += StockUtil.getEstimate(getEstiDate_add, DateUtils.getAddDateByDay(getEstiDate_add, 4, "yyyy-MM-dd"), SqlUtils.joinUnique(",", "3126399029040393368"), proId, "", new ArrayList()).sumInt("PRO_COUNT");
                                quantityFencang += StockUtil.getEstimate(getEstiDate_add, DateUtils.getAddDateByDay(getEstiDate_add, 4, "yyyy-MM-dd"), SqlUtils.joinUnique(",", "3095902084835930764"), proId, "", new ArrayList()).sumInt("PRO_COUNT");
                                quantityFencang += StockUtil.getEstimate(getEstiDate_add, DateUtils.getAddDateByDay(getEstiDate_add, 4, "yyyy-MM-dd"), SqlUtils.joinUnique(",", "3128007969820188838"), proId, "", new ArrayList()).sumInt("PRO_COUNT");
                            }
                            quantityFencang += StockUtil.getEstimate(getEstiDate_add, DateUtils.getAddDateByDay(getEstiDate_add, 4, "yyyy-MM-dd"), SqlUtils.joinUnique(",", kwId), proId, "", new ArrayList()).sumInt("PRO_COUNT");
                        }
                    }
                    long quantity = quantityFencang;
                    // Products with no estimate are left out of the order, which keeps
                    // zero-quantity lines off it.
                    if (quantity == 0) {
                        continue;
                    }
                    // Yogurt-type products get the dispatch row's OUT_QUANTITY added on top of the
                    // estimate. Example: an estimate of 12 with OUT_QUANTITY 3 gives 15.
                    if (Constants.PRO_TYPE_YOGURT.equals(pro.getString("PRO_TYPE"))) {
                        quantity += outQuantity.intValue();
                    }
                    gsxTotalQuantity += quantity;
                    module.addPro(proId, quantity, 0, pro.getString("PRO_PRICE"));
                }
                // The order is built only when at least one product had a quantity. ADDRESS joins
                // province, city, area and detail with @, for example P@C@A@detail, and KW_ID
                // carries the possibly redirected source warehouse.
                if (gsxTotalQuantity != 0) {
                    JsonParams order = module.build().set("package_size", Constants.CHANNEL_BOX_SIZE).set("CREATE_DATE", now).set("PICK_DATE", PICK_DATE).set("send_time", gsxDeliverDate).set("CONSIGNEE_NAME", consigneeName).set("TEL", tel).set("ADDRESS", provinceName + "@" + cityName + "@" + areaName + "@" + address).set("SOLD_DEPT_ID", 5).set("MEMBER_NAME", memberName).set("MEMBER_ID", memberId).set("PACKAGE_TYPE_ID", "3169304220475225138").set("REMARK", remark).set("mustOrderTicket", "all").set("mustGenTicket", "all").set("KW_ID", outKwId).set("AGE_MAX", ageMax);
                    try {
                        OrderCreate create = new OrderCreate(order);
                        ServiceResult result = create.create();
                        // A failed result is logged with its first throwable, and the boolean
                        // outcome is stored under the member name.
                        s = result.success();
                        if (!s) {
                            LogService.getService().addErrLog(result.getFirstThrowable(), "创建" + memberName + "失败", create);
                        }
                        success.put(memberName, s);
                        success.put("果蔬昔单号:", create.getOrderNo());
                        // This warehouse never reaches the second order. After a creation call it
                        // moves straight to the next warehouse; otherwise the check after this
                        // block records the no-estimate note.
                        if (kwId.equals("3040500995282352673")) {
                            continue;
                        }
                    } catch (Exception err) {
                        // Falls back to the dispatch row's text when the exception has no message.
                        LogService.getService().addErrLog(err, memberName + "单异常", err.getMessage() == null ? e.toString() : err.getMessage());
                    }
                }
            }


            if (kwId.equals("3040500995282352673")) {
                success.put(memberName, PICK_DATE + "无预测量");

                continue;
            }
            // Second order for the same warehouse, built from a fresh module so the lines of the
            // first order are not repeated.
            OrderModule module = new OrderModule(offlineTypeId);
            module.addDeliverTime(e.getInt("MIN_HOURS"), e.getInt("MAX_HOURS"), 0, 0);
            for (Record pro : pros) {
                String proId = pro.getString("PRO_ID");
                // The three exempt warehouses take every product. Others drop the two product ids
                // already handled by the first order.
                if (kwId.equals("3128007969820188838") || kwId.equals("3126399029040393368") || kwId.equals("3095902084835930764")) {
                } else {
                    if (proId.equals("3199032003782692786") || proId.equals("3203197841100951890")) {
                        continue;
                    }
                }
                // Resets the source warehouse to the dispatch value, undoing any redirect from the
                // first loop.
                outKwId = e.getString("OUT_KW_ID");
                long quantity = 0;
                long quantityFencang = 0;
                // For the special warehouse under fenCang, estimates are only taken when d_luyun
                // is even, and then they cover estimateDate plus the next day. Example: d_luyun 4
                // sums two days; d_luyun 3 gives 0, so no second order. All other cases take the
                // single estimateDate.
                if (d_luyun >= 0 && offlineTypeId == InventoryConfig.fenCang && kwId.equals("3095901450406408540")) {
                    if (d_luyun % 2 == 0) {
                        getEstiDate_add = DateUtils.getAddDateByDay(estimateDate, 1, "yyyy-MM-dd");
                        quantityFencang += GlobalLogics.getSourceEstimate().fencang(estimateDate, proId, kwId);
                        quantityFencang += GlobalLogics.getSourceEstimate().fencang(getEstiDate_add, proId, kwId);
                    }
                } else {
                    quantityFencang = GlobalLogics.getSourceEstimate().fencang(estimateDate, proId, kwId);
                }
                quantity = quantityFencang;
                if (quantity == 0) {
                    continue;
                }
                if (Constants.PRO_TYPE_YOGURT.equals(pro.getString("PRO_TYPE"))) {
                    quantity += outQuantity.intValue();
                }

                // This sum decides whether the second order is created.
                yogurtTotalQuantity += quantity;
                module.addPro(proId, quantity, 0, pro.getString("PRO_PRICE"));
            }
            if (yogurtTotalQuantity != 0) {
                JsonParams order2 = module.build().set("package_size", Constants.CHANNEL_BOX_SIZE).set("CREATE_DATE", now).set("PICK_DATE", pickDate).set("send_time", deliverDate).set("CONSIGNEE_NAME", consigneeName).set("TEL", tel).set("ADDRESS", provinceName + "@" + cityName + "@" + areaName + "@" + address).set("SOLD_DEPT_ID", 5).set("MEMBER_NAME", memberName).set("MEMBER_ID", memberId).set("PACKAGE_TYPE_ID", "3169304220475225138").set("REMARK", remark).set("mustOrderTicket", "all").set("mustGenTicket", "all").set("KW_ID", outKwId).set("AGE_MAX", ageMax);
                try {
                    // The three exempt warehouses store their result under a separate order-number
                    // key. The continue skips the summary messages below, but only when no
                    // exception was raised.
                    if (kwId.equals("3128007969820188838") || kwId.equals("3126399029040393368") || kwId.equals("3095902084835930764")) {
                        OrderCreate create1 = new OrderCreate(order2);
                        ServiceResult result1 = create1.create();
                        s = result1.success();
                        if (!s) {
                            LogService.getService().addErrLog(result1.getFirstThrowable(), "创建" + memberName + "失败", create1);
                        }
                        success.put(memberName, s);


                        success.put("单号:", create1.getOrderNo());
                        continue;
                    }
                    // Other warehouses record the second order's outcome in s2 and its number
                    // under the yogurt label.
                    OrderCreate create = new OrderCreate(order2);
                    ServiceResult result = create.create();
                    s2 = result.success();
                    if (!s2) {
                        LogService.getService().addErrLog(result.getFirstThrowable(), "创建" + memberName + "失败", create);
                    }
                    success.put(memberName, s2);
                    success.put("酸奶单号:", create.getOrderNo());
                } catch (Exception err) {

                    LogService.getService().addErrLog(err, memberName + "单异常", err.getMessage() == null ? e.toString() : err.getMessage());
                }
            }


            // These messages use the member-name key, the same key as the creation results. When
            // both totals are 0 the warehouse is reported as having no estimate and the loop moves
            // on.
            if (gsxTotalQuantity == 0 && yogurtTotalQuantity == 0) {
                success.put(memberName, PICK_DATE + "无预测量");
                continue;
            }
            // Reached only when at least one total is non-zero; each message names the order that
            // had nothing to create.
            if (gsxTotalQuantity == 0) {
                success.put(memberName, PICK_DATE + "果蔬昔无预测量");
            }
            if (yogurtTotalQuantity == 0) {
                success.put(memberName, PICK_DATE + "酸奶无预测量");
            }

        }
        return success;
    }

    /**
     * Creates one order per ground-promotion row listed for the city and returns a per-row success
     * list.
     */
    public Record autoOrder_ditui(String cityName, String pickDate, String defKwId) {
        List<Boolean> success = new ArrayList<>();
        // The configured pick offset is taken as an absolute value. Example: -2 or 2 both give a
        // delivery date of pickDate+2.
        int pickAdd = Math.abs(InventoryConfig.getPickAddDay(cityName));
        String deliverDate = DateUtils.getAddDateByDay(pickDate, pickAdd, "yyyy-MM-dd");
        RecordSet order;
        // When the feature is enabled, rows are selected by pick date; otherwise by a delivery
        // range whose start and end are both deliverDate. Only the first page of up to 1000 rows
        // is read.
        if (Enable.isEnable(Enable.dituiSelectPro)) {
            order = GlobalLogics.getExtensionLogic().getAllDtPageList("", pickDate, cityName, "", "", "", "", "", 1, 1_000).getRecordSet("DATAS");
        } else {
            order = GlobalLogics.getExtensionLogic().getAllDtPageList("", "", cityName, "", "", "", deliverDate, deliverDate, 1, 1_000).getRecordSet("DATAS");
        }
        // Rows whose USE_TYPE_ID is not among the enabled use types are skipped and add nothing to
        // success.
        String[] useTypeIds = GlobalLogics.getExtensionLogic().getEnableUseType().getStringColumnValue("USE_TYPE_ID");
        List r = new ArrayList();
        for (Record e : order) {
            String dtId = e.getString("DT_ID");
            // Rows without KW_ID use the caller's default warehouse.
            String kwId = e.getString("KW_ID", defKwId);
            if (Tools.find(useTypeIds, e.getString("USE_TYPE_ID")) == null) {
                continue;
            }
            boolean b = GlobalLogics.getExtensionLogic().createOrder(e, kwId);
            success.add(b);
        }
        // size counts every fetched row, skipped ones included, so it can exceed the length of
        // success.
        return Record.of("success", success,
                "size", order.size(),
                "uncreate", r);
    }

    /**
     * Delegates directly; OrderCreate does all the validation and writes.
     */
    public ServiceResult create_offlineOrder(JsonParams q) {
        return new OrderCreate(q).create();
    }

    public ServiceResult edit_offlineProQuantity(HttpServletRequest req, QueryParams qp, Context context) {
        ServiceResult result = new ServiceResult();

        try {
            // ORDER_NO is required, and KW_ID falls back to the default plan warehouse.
            String orderNo = qp.checkGetString("ORDER_NO");
            String kwId = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
            // Orders the offline logic reports as not editable are rejected before anything is
            // written.
            if (!GlobalLogics.getOffline().isCanEditOrder(orderNo)) {
                throw new ServerException("已经发货不能更改订单");
            }
            // getPros expects PRO_VALUES to end with one trailing separator, because it drops the
            // last character.
            List<t_mall_order_group_product> pros = getPros(qp.checkGetString("PRO_VALUES"));
            // The flush statements are built before edit_proQuantity rewrites the order's product
            // rows, from the requested product list.
            Map.Entry<List, List> sql_fushInventoryPoint = GlobalLogics.getProInventoryManage().getProInventory().build_fushInventoryPoint(pros, orderNo, kwId);
            // edit_proQuantity returns 1 on success, 5 for a stock or delivery mismatch (with text
            // set through Current), and 9 when the order has no product rows.
            int success = edit_proQuantity(qp, req, context);

            switch (success) {
                case 5:
                    result.addErrorMessage("预测库存不足");
                    break;
                case 9:
                    result.addErrorMessage("t_mall_order_group_product表的产品数据丢失");
                    break;
            }
            // When an error was added, the flush statements are not executed and the totals are
            // not resynced.
            if (!result.success()) return result;

            // Executes the statement list from the entry's value in one transaction. On success
            // the order total is recomputed from its product rows, then the true total and the
            // channel occupancy are synced.
            result = SqlEx.getExe().sqlExe_updateWithTrans(sql_fushInventoryPoint.getValue());
            if (result.success()) {
                long quantity = GlobalLogics.getOffline().query_orderPro_by_orderNo(orderNo).sumInt("QUANTITY");
                GlobalLogics.getOffline().update_order_offline_total(quantity, orderNo);
                GlobalLogics.getOffline().sync_order_offline_trueTotal(orderNo);
                GlobalLogics.getOffline().sync_occupyChannel(orderNo).commit().success();
            }
        } catch (Exception e) {
            // Any exception, including the not-editable rejection and parse failures, is returned
            // as an error message rather than thrown.
            result.addErrorMessage(e.getMessage());
        }
        return result;
    }


    /**
     * Both tables are updated in one committed transaction; on t_mall_order the remark is written
     * to both REMARK and DELIVER_REQUEST.
     */
    public ServiceResult edit_offlineRemark(String orderNo, String remark) {
        return SqlEx.transaction().addEx(SqlEx.update("t_mall_order")
                .column("REMARK", "DELIVER_REQUEST")
                .value(remark, remark)
                .where("ORDER_NO = '" + escapeSql(orderNo) + "'"))
                .addEx(SqlEx.update("t_offline_order").column("REMARK").value(remark).where("ORDER_NO ='" + escapeSql(orderNo) + "'")).commit();
    }

    /**
     * Returns an uncommitted transaction. When the order has no occupy batches for the product it
     * is empty; otherwise it deletes the batch rows and their detail rows by the collected ids.
     */
    public Transaction remove_proBatch(String orderNo, String proId) {
        List id = SqlEx.dql().select("OCCUPY_BATCH_ID").from("t_sys_product_occupy_batch").where("ORDER_NO = '" + escapeSql(orderNo) + "'").and("PRO_ID = '" + escapeSql(proId) + "'").toRecordSet().getStringColumnValues("OCCUPY_BATCH_ID");
        if (id.isEmpty())
            return SqlEx.transaction();
        String idJoin = SqlUtils.joinStrUnique(",", id);
        return SqlEx.transaction()
                .addEx(SqlEx.delete("t_sys_product_occupy_batch")
                        .where("OCCUPY_BATCH_ID in (" + idJoin + ")"))
                .addEx(SqlEx.delete("t_sys_product_occupy_batch_detail")
                        .where("OCCUPY_BATCH_ID in (" + idJoin + ")"));
    }

    /**
     * The group product row is read first, because its quantity is needed to decrement
     * t_mall_order.QUANTITY. Only QUANTITY changes on the order; the amount columns are not
     * touched here. The transaction is returned uncommitted.
     */
    public Transaction remove_pro(String orderNo, String proId) {
        t_mall_order_group_product orderPro = OrderUtil.getOrderPro(orderNo, proId);
        return SqlEx.transaction().addEx(SqlEx.delete("t_mall_order_group_product")
                .where("ORDER_NO = '" + escapeSql(orderNo) + "'")
                .and("PRODUCT_ID = '" + escapeSql(proId) + "'"))
                .addEx(SqlEx.delete("t_mall_order_product")
                        .where("ORDER_NO = '" + escapeSql(orderNo) + "'")
                        .and("PRODUCT_ID = '" + escapeSql(proId) + "'"))
                .addEx(SqlEx.delete("t_sys_product_occupy")
                        .where("ORDER_ID = '" + escapeSql(orderNo) + "'")
                        .and("PRO_ID = '" + escapeSql(proId) + "'"))
                .addEx(SqlEx.update("t_mall_order")
                        .column("QUANTITY")
                        .value(new StringBuilder("QUANTITY - " + orderPro.getQuantity()))
                        .where("ORDER_NO = '" + escapeSql(orderNo) + "'"));
    }

    /**
     * The new quantity is absolute and the order totals change by the difference. Example: old 3,
     * new 5, unit price 2.50 gives addQuantity 2 and addPrice 5.00. Going from 3 to 1 gives -2,
     * written as QUANTITY + -2.
     */
    public Transaction edit_pro(String orderNo, String proId, int quantity) {
        Transaction transaction = SqlEx.transaction();
        t_mall_order_group_product orderPro = OrderUtil.getOrderPro(orderNo, proId);
        int addQuantity = quantity - orderPro.getQuantity();
        String addPrice = orderPro.getUnitPrice().multiply(new BigDecimal(addQuantity)).toString();
        transaction.addEx(SqlEx.update("t_mall_order_group_product")
                .column("QUANTITY")
                .value(quantity)
                .where("ORDER_NO = '" + escapeSql(orderNo) + "'")
                .and("PRODUCT_ID = '" + escapeSql(proId) + "'"))
                .addEx(SqlEx.update("t_mall_order_product")
                        .column("QUANTITY")
                        .value(quantity)
                        .where("ORDER_NO = '" + escapeSql(orderNo) + "'")
                        .and("PRODUCT_ID = '" + escapeSql(proId) + "'"))
                .addEx(SqlEx.update("t_mall_order").column("QUANTITY", "ORDER_AMOUNT", "TOTAL_AMOUNT", "PAY_AMOUNT")
                        .value(
                                new StringBuilder("QUANTITY + " + addQuantity),
                                new StringBuilder("ORDER_AMOUNT + " + addPrice),
                                new StringBuilder("TOTAL_AMOUNT + " + addPrice),
                                new StringBuilder("PAY_AMOUNT + " + addPrice))
                        .where("ORDER_NO = '" + escapeSql(orderNo) + "'"));
        // Warehouse, main order number and pickup time come from the stored order, so that
        // occupancy follows the order's own values.
        Record offlineOrder = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        String kwId = order.getString("DC_ID");
        String orderMainNo = order.getString("ORDER_MAIN_NO");
        String pickDate = order.getString("PICKUP_TIME");
        // Orders without OFFLINE_TYPE_ID are treated as the yunying type for occupancy.
        int offlineTypeId = (int) offlineOrder.getInt("OFFLINE_TYPE_ID", InventoryConfig.yunyingId);
        // Occupancy rows are set to the new absolute quantity, and putTr merges those writes into
        // this transaction.
        transaction.putTr(editOccupy(orderNo, orderMainNo, offlineTypeId, proId, pickDate, kwId, quantity));
        return transaction;
    }

    /**
     * Prefers the price recorded on the channel order line. When no line exists or its PRICE is
     * null, it falls back to the product's list price.
     */
    private BigDecimal getProPrice(String orderNo, String proId) {
        t_sys_channe_order_product product = SqlEx.dql()
                .select("PRICE").from("t_sys_channe_order_product")
                .where("ORDER_NO = '" + escapeSql(orderNo) + "'")
                .and("PRO_ID = '" + escapeSql(proId) + "'").toEntity(t_sys_channe_order_product.class);
        if (product == null || product.getPrice() == null) {
            return new BigDecimal(GlobalLogics.getSysProduct().getProductById(proId).getProPrice());
        }
        return product.getPrice();
    }

    public Transaction add_pro(String orderNo, String proId, int quantity) {
        Transaction transaction = SqlEx.transaction();
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        Record offlineOrder = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
        // A zero-day shift is used to normalize PICKUP_TIME to yyyy-MM-dd.
        String pickDate = DateUtils.getAddDateByDay(order.getString("PICKUP_TIME"), 0, "yyyy-MM-dd");
        String orderMainNo = order.getString("ORDER_MAIN_NO");
        String kwId = order.getString("DC_ID");

        // One counter value links the new group product row to its order product row.
        String orderProductNo = GlobalLogics.getMallCommonLogic().getNextCounter("t_mall_order_product");
        int groupType = 4;
        int offlineTypeId = (int) offlineOrder.getInt("OFFLINE_TYPE_ID", InventoryConfig.yunyingId);
        t_sys_product product = GlobalLogics.getSysProduct().getProductById(proId);
        String proName = product.getProName();
        String price = getProPrice(orderNo, proId).toString();
        // Line total is price times quantity. Example: 2.50 × 4 gives 10.00, which is added to the
        // order's three amount columns.
        String totalPrice = new BigDecimal(price).multiply(new BigDecimal(quantity)).toString();

        transaction.addEx(SqlEx.insert("t_mall_order_group_product").column("ORDER_GROUP_ID", "ORDER_PRODUCT_NO", "ORDER_MAIN_NO", "ORDER_NO", "GROUP_TYPE", "PRODUCT_ID", "PRODUCT_NAME", "UNIT_PRICE", "QUANTITY").value(RandomUtils.generateStrId(), orderProductNo, orderMainNo, orderNo, groupType, proId, proName, price, quantity))
                .addEx(SqlEx.insert("t_mall_order_product").column("ORDER_PRODUCT_NO", "ORDER_MAIN_NO", "ORDER_NO", "GROUP_TYPE", "PRODUCT_ID", "PRODUCT_NAME", "UNIT_PRICE", "QUANTITY", "TOTAL_PRICE", "ORIGINAL_PRICE", "TICKET_FLAG").value(orderProductNo, orderMainNo, orderNo, groupType, proId, proName, price, quantity, totalPrice, price, 0))
                .addEx(SqlEx.update("t_mall_order").column("QUANTITY", "ORDER_AMOUNT", "TOTAL_AMOUNT", "PAY_AMOUNT").value(
                        new StringBuilder("QUANTITY + " + quantity),
                        new StringBuilder("ORDER_AMOUNT + " + totalPrice),
                        new StringBuilder("TOTAL_AMOUNT + " + totalPrice),
                        new StringBuilder("PAY_AMOUNT + " + totalPrice)
                ).where("ORDER_NO = '" + escapeSql(orderNo) + "'"));
        // Occupancy is set to the added quantity; when a row already exists for this product, its
        // count is overwritten.
        transaction.putTr(editOccupy(orderNo, orderMainNo, offlineTypeId, proId, pickDate, kwId, quantity));
        return transaction;
    }


    /**
     * Inserts or overwrites the product occupancy row and the channel occupancy row for this order
     * and product. PRO_COUNT is set to quantity, not added to it. Example: an existing count of 4
     * with quantity 6 becomes 6.
     */
    private Transaction editOccupy(String orderNo, String orderMainNo, int offlineTypeId, String proId, String pickDate, String kwId, Object quantity) {
        Transaction transaction = SqlEx.transaction();
        pickDate = DateUtils.formatDate(pickDate, "yyyy-MM-dd");
        Record occupy = OrderUtil.getOccupy(orderNo, proId);
        if (occupy.isEmpty()) {
            transaction.addEx(SqlEx.insert("t_sys_product_occupy").column("OCCUPY_ID", "OCCUPY_DATE", "ORDER_ID", "CREATE_TIME", "KW_ID", "ORDER_MAIN_NO", "OCCUPY_TYPE", "PRO_ID", "PRO_COUNT")
                    .value(RandomUtils.generateStrId(), pickDate, orderNo, DateUtils.now(), kwId, orderMainNo, offlineTypeId, proId, quantity));
        } else {
            transaction.addEx(SqlEx.update("t_sys_product_occupy").column("PRO_COUNT").value(quantity).where("OCCUPY_ID = '" + occupy.getString("OCCUPY_ID") + "'"));
        }
        Record occupyChannel = OrderUtil.getOccupyChannel(orderNo, proId);
        if (occupyChannel.isEmpty()) {
            String partnerNo;
            // For orders isTob accepts, the partner number is the offline member id; for all other
            // orders it comes from the channel of the main order.
            if (OrderUtil.isTob(orderNo)) {
                partnerNo = OrderUtil.getOfflineOrder_by_orderNo(orderNo).getString("OFFLINE_MEMBER_ID");
            } else {
                partnerNo = ChannelUtil.getPartnerNo(OrderUtil.getChannelId_by_orderMainNo(orderMainNo));
            }
            transaction.addEx(SqlEx.insert("t_sys_product_occupy_channel").column("OCCUPY_CHANNEL_ID", "OCCUPY_DATE", "ORDER_NO", "UPDATE_TIME", "KW_ID", "PARTNER_NO", "OCCUPY_TYPE", "PRO_ID", "PRO_COUNT")
                    .value(RandomUtils.generateStrId(), pickDate, orderNo, DateUtils.now(), kwId, partnerNo, offlineTypeId, proId, quantity));
        } else {
            transaction.addEx(SqlEx.update("t_sys_product_occupy_channel").column("PRO_COUNT").value(quantity).where("OCCUPY_CHANNEL_ID = '" + occupyChannel.getString("OCCUPY_CHANNEL_ID") + "'"));
        }
        return transaction;
    }

    /**
     * One committed transaction writes the phone to both t_mall_order phone columns and to
     * t_offline_order.
     */
    public ServiceResult edit_offlineTel(String orderNo, String tel) {
        return SqlEx.transaction().addEx(SqlEx.update("t_mall_order")
                .column("CONSIGNEE_PHONE", "CONSIGNEE_TEL")
                .value(tel, tel)
                .where("ORDER_NO = '" + escapeSql(orderNo) + "'"))
                .addEx(SqlEx.update("t_offline_order")
                        .column("CONSIGNEE_PHONE").value(tel).where("ORDER_NO ='" + escapeSql(orderNo) + "'")).commit();
    }

    /**
     * The mall order stores the full address rebuilt from its stored province, city and area
     * names, for example "P C A detail". The offline order stores only the new detail.
     */
    public ServiceResult edit_offlineAddressDetail(String orderNo, String addressDetail) {
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        String orderAddress = order.getString("CONSIGNEE_PROVINCENAME") + " " + order.getString("CONSIGNEE_CITYNAME") + " " + order.getString("CONSIGNEE_AREANAME") + " " + addressDetail;
        return SqlEx.transaction().addEx(SqlEx.update("t_mall_order")
                .column("CONSIGNEE_ADDR")
                .value(orderAddress)
                .where("ORDER_NO = '" + escapeSql(orderNo) + "'"))
                .addEx(SqlEx.update("t_offline_order")
                        .column("ADDRESS").value(addressDetail).where("ORDER_NO ='" + escapeSql(orderNo) + "'")).commit();
    }


    public int edit_proQuantity(QueryParams qp, HttpServletRequest req, Context ctx) {
        // PRO_VALUES is a comma list of productId@quantity pairs.
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        int orderType = (int) qp.getInt("orderType", InventoryConfig.yunyingId);
        RecordSet recs_product_detail = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
        // Builds a readable snapshot such as NameA(2)NameB(1) for the update history saved at the
        // end.
        String old_p = "";
        for (Record old : recs_product_detail) {
            old_p += old.getString("PRODUCT_NAME") + "(" + old.getString("QUANTITY") + ")";
        }
        // No product rows means the order cannot be rebuilt; 9 tells the caller the product data
        // is gone.
        if (recs_product_detail.size() <= 0) return 9;
        int old_orderProType = GlobalLogics.getSysSold().getProductsTransportType(recs_product_detail);
        Record rec_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, true);
        RecordSet old_occupy = GlobalLogics.getProStorage().getOrderOccupy(ORDER_NO, orderType);

        String DCNO = rec_order.getString("DC_ID");
        // When the order has no DC_ID, the warehouse of the first existing occupancy row is used.
        if (DCNO.equals("")) DCNO = old_occupy.getFirstRecord().getString("KW_ID");
        int CHANNEL_ID = GlobalLogics.getSysSold().getChannel_id(rec_order.getString("ORDER_MAIN_NO"));
        Record chanel = GlobalLogics.getSysSold().getChannel(CHANNEL_ID);
        // Both channel flags default to 1. PRO_INVENTORY enables the stock check, and PRO_OCCUPY
        // enables the occupancy rewrite after the rows are rebuilt.
        int PRO_INVENTORY1 = (int) chanel.getInt("PRO_INVENTORY", 1);
        int PRO_OCCUPY1 = (int) chanel.getInt("PRO_OCCUPY", 1);
        List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
        if (ls.size() > 0) {
            // Collects the product ids as a comma list with the trailing comma trimmed, for the
            // stock query.
            String ls_ = "";
            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);
                ls_ += single.get(0) + ",";
            }
            if (ls_.length() > 0) ls_ = ls_.substring(0, ls_.length() - 1);
            if (PRO_INVENTORY1 == 1) {
                // Stock is queried for the pickup day, taken as the first ten characters of
                // PICKUP_TIME.
                RecordSet out_enough = GlobalLogics.getProStorage().getProKCForHooks(rec_order.getString("PICKUP_TIME").substring(0, 10), DCNO, ls_, orderType, CHANNEL_ID);
                int not = 0;
                List unPro = new ArrayList();
                for (String l : ls) {
                    List<String> single = StringUtils2.splitList(l, "@", true);
                    for (Record enough : out_enough) {
                        String proId = enough.getString("PRO_ID");
                        if (proId.equals(single.get(0))) {

                            int old_occupy_count = getOldOccupyThisProduct(old_occupy, single.get(0));
                            Record oldPro = recs_product_detail.findEq("PRODUCT_ID", proId);
                            // Available stock counts this order's own current occupancy as free,
                            // because that occupancy is released later.
                            long kc = enough.getInt("PRO_COUNT") + old_occupy_count;
                            long newQuantity = Integer.parseInt(single.get(1));
                            long oldQuantity = oldPro.getInt("QUANTITY");
                            // A line is short only when it grows past its old quantity and exceeds
                            // what is available. Example: stock 3, own occupancy 2, so kc is 5;
                            // old 4, new 7 is flagged as 2 short; old 6, new 4 is not.
                            if (kc < newQuantity && newQuantity > oldQuantity) {
                                unPro.add(GlobalLogics.getSysProduct().getProductById(proId).getProNameSx() + " 少" + Math.abs(kc - newQuantity) + "个 ");
                                not += 1;
                            }
                        }
                    }
                }
                if (not > 0) {
                    // The shortage text goes through Current and 5 is returned before any row is
                    // changed.
                    Current.set(" 库存不足 " + chanel.getString("CHANNEL_NAME") + DateUtils.formatDate(rec_order.getString("PICKUP_TIME"), "yyyy-MM-dd") + " " + OrderUtil.getKw_by_kwId(100, DCNO).getString("KW_NAME") + "中的 产品 : " + SqlUtils.joinUnique(",", unPro) + "");
                    return 5;
                }

            }
        }

        ///! 判断运输多个冷藏产品  优先选择冷藏  start
        int ts = 2;
        // Transport type 2 is used unless any listed product has TRANSPORT_TYPE 1. The scan stops
        // at the first entry that is not exactly id@quantity.
        for (String l : ls) {
            List<String> single = StringUtils2.splitList(l, "@", true);
            if (single.size() != 2) {
                break;
            }
            Record p = GlobalLogics.getSysProduct().getExistsProID(single.get(0));
            if (p.getInt("TRANSPORT_TYPE") == 1) {
                ts = 1;
                break;
            }
        }
        // No matching delivery for the area, channel and transport type returns 5 before any row
        // is changed.
        Record new_deliver = GlobalLogics.getSysSold().gerDeliverIdByAreaId((int) rec_order.getInt("CONSIGNEE_AREAID"), CHANNEL_ID, ts);
        if (new_deliver.isEmpty()) {
            Current.set("变更产品时,产品运输形态发生变化,无法匹配到相应的物流运输");
            return 5;
        }
        ///!判断运输多个冷藏产品  优先选择冷藏  end
        RecordSet order_product = GlobalLogics.getSysSold().getAllOrderProduct(ORDER_NO);
        // The first existing order product row supplies DELIVER_QUANTITY, TOTAL_PRICE, ACTIVITY_NO
        // and the ticket fields for every new row.
        Record po = order_product.getFirstRecord();


        // From here the old rows are deleted and the product list is rebuilt from ls alone, using
        // list prices.
        GlobalLogics.getSysSold().deleteMallProductDetailOrderNo(ORDER_NO);
        GlobalLogics.getSysSold().deleteMallOrderProduct(ORDER_NO);
        int i = 0;
        int all_pro_count = 0;
        for (String l : ls) {
            List<String> single = StringUtils2.splitList(l, "@", true);
            // A malformed entry stops the rebuild, and only the entries before it are written.
            if (single.size() != 2) break;
            Record p = GlobalLogics.getSysProduct().getExistsProID(single.get(0));
            String ORDER_PRODUCT_NO = RandomUtils.generateStrId();
            GlobalLogics.getSysSold().saveMallProductDetail(ORDER_PRODUCT_NO, rec_order.getString("ORDER_MAIN_NO"), rec_order.getString("ORDER_NO"), 4, "0", single.get(0), p.getString("PRO_NAME"), p.getString("PRO_PRICE"), Integer.parseInt(single.get(1)));
            GlobalLogics.getSysSold().saveMallOrderProduct(ORDER_PRODUCT_NO, rec_order.getString("ORDER_MAIN_NO"), rec_order.getString("ORDER_NO"), "", 4, "0", single.get(0), p.getString("PRO_NAME"), p.getString("PRO_PRICE"), Integer.parseInt(single.get(1)), (int) po.getInt("DELIVER_QUANTITY"), po.getString("TOTAL_PRICE"), po.getString("ACTIVITY_NO"), po.getString("TICKET_FLAG"), po.getString("TICKET_AMOUNT"), p.getString("PRO_PRICE"));
            all_pro_count += Integer.parseInt(single.get(1));
            i++;
        }
        int SPEC = (int) rec_order.getInt("SPEC");
        // Repackaging runs before the details are read back, so the occupancy and transport checks
        // that follow use the packaged rows.
        GlobalLogics.getSysSold().packageOrderProductRetry(ctx, ORDER_NO, SPEC, false);
        RecordSet recs_product_detail_new = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
        String new_p = "";
        for (Record old : recs_product_detail_new) {
            new_p += old.getString("PRODUCT_NAME") + "(" + old.getString("QUANTITY") + ")";
        }

        // Occupancy is freed and then saved again from the re-read rows, one entry per product,
        // for the pickup day.
        if (PRO_OCCUPY1 == 1) {
            GlobalLogics.getProStorage().freeOccupy(ORDER_NO, orderType);
            for (Record pro : recs_product_detail_new) {
                GlobalLogics.getProStorage().saveOccupy(pro.getString("PRODUCT_ID"), rec_order.getString("PICKUP_TIME").substring(0, 10), (int) pro.getInt("QUANTITY"), ORDER_NO, DCNO, pro.getString("ORDER_MAIN_NO"), orderType, CHANNEL_ID);
            }
        }
        int new_orderProType = GlobalLogics.getSysSold().getProductsTransportType(recs_product_detail_new);


        // Logistics are reassigned only when the transport type changed, STATUS is below 5 and the
        // matched delivery differs from the current one.
        if (new_orderProType != old_orderProType) {
            if (rec_order.getInt("STATUS") < 5) {

                if (new_deliver.getInt("DELIVER_ID") != rec_order.getInt("DELIVER_ID")) {
                    GlobalLogics.getSysSold().updateWlManual(ctx, "999", "999", CHANNEL_ID, rec_order.getString("PICKUP_TIME").substring(0, 10), 1, rec_order.getString("DELIVER_ID"), new_deliver.getString("DELIVER_ID"), new_deliver.getString("DELIVER_NAME"), 9, rec_order.getString("SPEC"), "", "", ORDER_NO, 999);
                }
            }
        }
        // Records the old and new product snapshots together with the caller's remote address.
        GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, rec_order.getString("ORDER_MAIN_NO"), ORDER_NO, req.getRemoteAddr(), Constants.orderUpdateType_update_product, old_p, new_p, "");
        return 1;
    }

    /**
     * Applies the same PRO_VALUES to every listed order with a fixed order type of 1. There is no
     * stock check, and occupancy is always rewritten.
     */
    public void editProQuantityBatch(HttpServletRequest req, Context ctx, List<String> ORDER_NOS, String PRO_VALUES) {
        for (String ORDER_NO : ORDER_NOS) {
            int orderType = 1;
            RecordSet recs_product_detail = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
            int old_orderProType = GlobalLogics.getSysSold().getProductsTransportType(recs_product_detail);
            String old_p = "";
            for (Record old : recs_product_detail) {
                old_p += old.getString("PRODUCT_NAME") + "(" + old.getString("QUANTITY") + ")";
            }

            Record rec_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
            String DCNO = rec_order.getString("DC_ID");
            int CHANNEL_ID = GlobalLogics.getSysSold().getChannel_id(rec_order.getString("ORDER_MAIN_NO"));

            List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
            RecordSet order_product = GlobalLogics.getSysSold().getAllOrderProduct(ORDER_NO);
            Record po = order_product.getFirstRecord();


            GlobalLogics.getSysSold().deleteMallProductDetailOrderNo(ORDER_NO);
            GlobalLogics.getSysSold().deleteMallOrderProduct(ORDER_NO);
            int i = 0;
            int all_pro_count = 0;
            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);
                if (single.size() != 2) break;
                Record p = GlobalLogics.getSysProduct().getExistsProID(single.get(0));
                String ORDER_PRODUCT_NO = RandomUtils.generateStrId();
                GlobalLogics.getSysSold().saveMallProductDetail(ORDER_PRODUCT_NO, rec_order.getString("ORDER_MAIN_NO"), rec_order.getString("ORDER_NO"), 4, "0", single.get(0), p.getString("PRO_NAME"), p.getString("PRO_PRICE"), Integer.parseInt(single.get(1)));
                GlobalLogics.getSysSold().saveMallOrderProduct(ORDER_PRODUCT_NO, rec_order.getString("ORDER_MAIN_NO"), rec_order.getString("ORDER_NO"), "", 4, "0", single.get(0), p.getString("PRO_NAME"), p.getString("PRO_PRICE"), Integer.parseInt(single.get(1)), (int) po.getInt("DELIVER_QUANTITY"), po.getString("TOTAL_PRICE"), po.getString("ACTIVITY_NO"), po.getString("TICKET_FLAG"), po.getString("TICKET_AMOUNT"), p.getString("PRO_PRICE"));
                all_pro_count += Integer.parseInt(single.get(1));
                i++;
            }

            // Channel 9 orders additionally update their sku through the TMall logic before
            // repackaging.
            if (CHANNEL_ID == 9) GlobalLogics.getTMallLogic().updateTmallSku(rec_order.getString("ORDER_MAIN_NO"));
            int SPEC = (int) rec_order.getInt("SPEC");
            GlobalLogics.getSysSold().packageOrderProductRetry(ctx, ORDER_NO, SPEC, false);
            RecordSet recs_product_detail_new = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
            String new_p = "";
            for (Record old : recs_product_detail_new) {
                new_p += old.getString("PRODUCT_NAME") + "(" + old.getString("QUANTITY") + ")";
            }
            GlobalLogics.getProStorage().freeOccupy(ORDER_NO, orderType);
            for (Record pro : recs_product_detail_new) {
                GlobalLogics.getProStorage().saveOccupy(pro.getString("PRODUCT_ID"), rec_order.getString("PICKUP_TIME").substring(0, 10), (int) pro.getInt("QUANTITY"), ORDER_NO, DCNO, pro.getString("ORDER_MAIN_NO"), orderType, CHANNEL_ID);
            }


            int new_orderProType = GlobalLogics.getSysSold().getProductsTransportType(recs_product_detail_new);

            if (new_orderProType != old_orderProType) {
                if (rec_order.getInt("STATUS") < 5) {
                    // The delivery lookup uses the new transport type and is skipped when no
                    // delivery matches.
                    Record new_deliver = GlobalLogics.getSysSold().gerDeliverIdByAreaId((int) rec_order.getInt("CONSIGNEE_AREAID"), CHANNEL_ID, new_orderProType);
                    if (!new_deliver.isEmpty() && new_deliver.getInt("DELIVER_ID") != rec_order.getInt("DELIVER_ID")) {
                        GlobalLogics.getSysSold().updateWlManual(ctx, "999", "999", CHANNEL_ID, rec_order.getString("PICKUP_TIME").substring(0, 10), 1, rec_order.getString("DELIVER_ID"), new_deliver.getString("DELIVER_ID"), new_deliver.getString("DELIVER_NAME"), 9, rec_order.getString("SPEC"), "", "", ORDER_NO, 999);
                    }
                }
            }
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, rec_order.getString("ORDER_MAIN_NO"), ORDER_NO, req.getRemoteAddr(), Constants.orderUpdateType_update_product, old_p, new_p, "");
        }
    }


    /**
     * Returns PRO_COUNT of the first row for the product only, because of the break, and 0 when
     * none matches. Example: rows of 3 and 2 for the same product give 3.
     */
    public int getOldOccupyThisProduct(RecordSet occupy, String PRODUCT_ID) {
        int count = 0;
        for (Record o : occupy) {
            if (o.getString("PRO_ID").equals(PRODUCT_ID)) {
                count += o.getInt("PRO_COUNT");
                break;
            }
        }
        return count;
    }

    /**
     * Drops the last character, expected to be a trailing comma. Example: p1@2,p2@3, gives two
     * entries with quantities 2 and 3. Without that trailing comma, p1@2,p2@13 would yield 1 for
     * p2. A pair without @ or a non-numeric quantity throws.
     */
    private List<t_mall_order_group_product> getPros(String proValues) {
        proValues = proValues.substring(0, proValues.length() - 1);
        List<t_mall_order_group_product> re = new ArrayList<>();
        for (String p : proValues.split(",")) {
            t_mall_order_group_product t = new t_mall_order_group_product();
            String[] v = p.split("@");
            t.setProductId(v[0]);
            t.setQuantity(Integer.valueOf(v[1]));
            re.add(t);
        }
        return re;

    }

    /**
     * 按城市把部分区县名称转换为对应的区县名称, 其余原样返回
     *
     * @param p
     * @param cc
     * @param d
     * @return
     */
    public static String temp_adapterArea(String p, String cc, String d) {
        // Only cc and d are read. Cities with no rule, and districts not listed under a matched
        // city, return d unchanged.
        try {
            // A match on any of the three listed districts maps to one merged district.
            if ("天津市".equals(cc)) {
                if (Tools.find("塘沽区,大港区,汉沽区".split(","), d) != null) {
                    return "滨海新区";
                }
                return d;
            }
            if ("上海市".equals(cc)) {
                if ("卢湾区".equals(d)) {
                    return "黄浦区";
                }
                if ("南汇区".equals(d)) {
                    return "浦东新区";
                }
                return d;
            }
            if ("合肥市".equals(cc)) {
                if ("高新区".equals(d)) {
                    return "蜀山区";
                }
                return d;
            }
            if ("成都市".equals(cc)) {
                if ("高新区".equals(d)) {
                    return "武侯区";
                }
                if ("高新区西".equals(d)) {
                    return "金牛区";
                }
                return d;
            }
            if ("杭州市".equals(cc)) {
                if ("富阳区".equals(d)) {
                    return "富阳市";
                }
                return d;
            }
            if ("绍兴市".equals(cc)) {
                if ("上虞区".equals(d)) {
                    return "上虞市";
                }
                return d;
            }
            // This city has no rewrites and returns d as given.
            if ("宁波市".equals(cc)) {
                return d;
            }

            return d;
        } catch (Exception e) {

        }
        return d;
    }

    // 按线下会员名称中的关键字确定运输类型
    public static String dhdTransTypeByName(String OFFLINE_MEMBER_NAME) {

        // The checks are not exclusive. Each match overwrites TYPE, so the last matching keyword
        // in this order wins, and an empty string means none matched. A null name throws.
        String TYPE = "";
        if ((OFFLINE_MEMBER_NAME.indexOf("武汉") >= 0)) TYPE = "11";
        if ((OFFLINE_MEMBER_NAME.indexOf("上海") >= 0)) TYPE = "12";
        if ((OFFLINE_MEMBER_NAME.indexOf("三里屯") >= 0)) TYPE = "3128397447985149577";
        if ((OFFLINE_MEMBER_NAME.indexOf("苹果") >= 0)) TYPE = "3128397430600927241";
        if ((OFFLINE_MEMBER_NAME.indexOf("成都") >= 0)) TYPE = "3128397448156668211";
        if ((OFFLINE_MEMBER_NAME.indexOf("北京总仓-老仓") >= 0)) TYPE = "30";

        return TYPE;
    }

}
