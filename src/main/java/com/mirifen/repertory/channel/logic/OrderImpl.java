/*
 * Implements the channel order logic on top of SQL tables. Pending-review rows in
 * t_sys_channe_order_waitcheck keep the submitted request as JSON in SEQUENCE_INFO and its
 * JSON-valued entries in SEQUENCE_DATA; once an ORDER_NO is linked, they feed channel order
 * product rows and mall order amounts. Channel orders in t_sys_channe_order and their product rows
 * are created, marked paid, re-dated, partly returned, synced from mall group products and
 * cancelled here. Other methods lock inventory, check forecasts, list products and build
 * salesperson and city sales statistics. Statements are built with SqlEx and either run at once or
 * gathered into a list or transaction that commits as one unit. The class keeps no fields of its
 * own: shared state lives in the database and in services reached through GlobalLogics, and
 * several methods call back into this logic through GlobalLogics.getChannelManage().getOrder().
 */
package com.mirifen.repertory.channel.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.RecordCount;
import com.mirifen.entity.order.OrderImportDeliverEntity;
import com.mirifen.entity.order.OrderImportEntity;
import com.mirifen.entity.order.OrderImportProductEntity;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.OrderLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.entity.ChannelOrderNeedEntity;
import com.mirifen.repertory.channel.entity.Member;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.offlineOrder.order.OrderCheckException;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.proStorage.ProStorageLogic;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.beltabex.service.storage.web.StorageRpcService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * The read and write executors (getSqlExecutor, getSqlExecutor_Read, getSqlExecutorExtend and its
 * read variant) come from OrmSQLExecutorBase. Most methods instead go through SqlEx, whose dql()
 * also takes a cache argument such as 20, 120 or 600.
 */
public class OrderImpl extends OrmSQLExecutorBase implements OrderLogic, Table {

    /**
     * For each channel responsible person of the given offline type, this collects the person's
     * partner numbers, then the order numbers picked up on pickDate for those partners. It then
     * sums ORDER_PRO_COUNT per PRO_ID in t_sys_product_occupy_batch. The sums are stored on each
     * person record under proOcc, so the returned set is the person set itself, enriched in place.
     */
    @Override
    public RecordSet sum_personOrderPro_by_pickDate(String pickDate, String offlineTypeId) {
        RecordSet person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person(ChannelManage.CHANNEL_ROLE, offlineTypeId, "");
        for (Record p : person) {
            String personId = p.getString("PERSON_ID");
            String[] pNo = GlobalLogics.getChannelManage().getPartner().query_partner_by_personId(personId).getStringColumnValue("PARTNER_NUMBER");
            String[] orderNo = GlobalLogics.getOffline().query_order_by_memberIdPickDate(pickDate, pNo).getStringColumnValue("ORDER_NO");
            // With no orders the occupy query is skipped, and proOcc is still set to an empty set
            // so every person record carries the key.
            if (orderNo.length == 0) {
                p.put("proOcc", new RecordSet());
                continue;
            }
            // Sums ORDER_PRO_COUNT per product over this person's orders only, grouped by PRO_ID.
            RecordSet proOcc = SqlEx.dql()
                    .select(" SUM(ORDER_PRO_COUNT) PRO_COUNT ,PRO_ID")
                    .from("t_sys_product_occupy_batch")
                    .where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNo) + ")")
                    .groupBy("PRO_ID")
                    .toRecordSet();
            p.put("proOcc", proOcc);
        }
        return person;
    }

    @Override
    public Record query_orderWaitCheck_by_id(String WAIT_ID) {
        // Returns the single pending-review row for WAIT_ID. insertChannelOrderProduct uses this
        // lookup to read the stored JSON.
        return SqlEx.dql().select("*").from("t_sys_channe_order_waitcheck").where("WAIT_ID ='" + WAIT_ID + "'").limit(1).toRecord();
    }

    @Override
    public RecordSet query_orderWaitCheckAll(String S, String E) {
        // Returns rows created between S and E inclusive, compared as strings, that already carry
        // an order number. Rows still waiting for update_orderWaitCheck_order_no_by_id have an
        // empty ORDER_NO and are left out. DELETE_TIME is not checked here.
        return SqlEx.dql().select("*")
                .from("t_sys_channe_order_waitcheck")
                .where("CREATE_TIME >='" + S + "'")
                .and("CREATE_TIME <='" + E + "'")
                .and("ORDER_NO != '' ")
                .toRecordSet();
    }

    /**
     * Rebuilds the channel product rows of the order linked to wait_id from the parallel arrays in
     * its stored JSON. When updateAmount is true it also rewrites the order totals in three mall
     * tables. All writes go into one transaction, so the delete, the inserts and the amount
     * updates land together.
     */
    @Override
    public void insertChannelOrderProduct(String wait_id, boolean updateAmount) {
        // The #.00 pattern keeps exactly two decimals in the amount strings, e.g. 31.5 is written
        // as 31.50.
        DecimalFormat df = new DecimalFormat("#.00");
        Record record = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_id(wait_id);
        String orderNo = record.getString("ORDER_NO");
        String orderMainNo = GlobalLogics.getSysSold().getMainNoByOrderNo(orderNo);
        // An empty ORDER_NO means the wait row was never linked to an order, so the method returns
        // without writing anything.
        if (orderNo.length() <= 0) return;
        // Newlines are stripped before parsing. SEQUENCE_INFO holds the whole submitted request
        // and SEQUENCE_DATA its JSON-valued entries, as save_orderWaitCheck writes them.
        JSONObject info = JSONObject.fromObject(record.getString("SEQUENCE_INFO").replace("\n", ""));
        JSONObject data = JSONObject.fromObject(record.getString("SEQUENCE_DATA").replace("\n", ""));
        JsonParams param = new JsonParams();
        // Data is merged after info, so a key present in both takes the SEQUENCE_DATA value.
        param.putAll(info);
        param.putAll(data);
        // count, price, pro_id and free are parallel arrays: index i of each describes one product
        // line.
        JSONArray counts = param.getJSONArray("count");
        JSONArray price = param.getJSONArray("price");
        JSONArray pro_id = param.getJSONArray("pro_id");
        JSONArray free = param.getJSONArray("free");
        // A missing array becomes empty. With no count array the loop below runs zero times, and
        // only the delete and, if requested, zero amounts are written.
        if (counts == null) counts = new JSONArray();
        if (price == null) price = new JSONArray();
        if (pro_id == null) pro_id = new JSONArray();
        if (free == null) free = new JSONArray();

        Transaction transaction = SqlEx.transaction();
        // Existing product rows for the order are deleted first, so calling this again replaces
        // the lines instead of adding a second copy.
        transaction.addEx(SqlEx.delete("t_sys_channe_order_product").where("ORDER_NO='" + orderNo + "'"));
        // The whole catalogue is loaded once and searched in memory per line, instead of one query
        // per product.
        RecordSet allPros = GlobalLogics.getSysProduct().getAllProduct();
        // all_total_Price prices paid and free units alike; all_real_Price prices only paid units.
        float all_real_Price = 0.00f;
        float all_total_Price = 0.00f;
        for (int i = 0; i < counts.size(); i++) {
            Integer count = counts.getInteger(i);
            Integer fre = free.getInteger(i);
            // Lines with neither paid nor free units are skipped, e.g. count 0 and free 0.
            if (count + fre >= 1) {
                String proId = pro_id.getString(i);
                Record p = allPros.findEq("PRO_ID", proId);
                String pro_name_sx = p.getString("PRO_NAME_SX");
                /*===========总金额计算============*/
                Float unitPrice = Float.parseFloat(price.getString(i));
                // STATUS and BACK_QUANTITY start at 0. CREATE_DATE is the first ten characters of
                // DateUtils.now().
                transaction.addEx(SqlEx.insert("t_sys_channe_order_product")
                        .column("PRO_ID", "COUNT", "PRICE", "ORDER_NO", "STATUS", "CREATE_DATE", "PRO_NAME", "PRODUCT_LINE", "FREE_QUANTITY", "BACK_QUANTITY")
                        .value(proId, count, unitPrice, orderNo, 0, DateUtils.now().substring(0, 10), pro_name_sx, p.getString("PRO_TYPE"), fre, 0)
                        .toString());
                // Example: price 10.5, count 3 and free 1 give totalAllPrice 42.0 and
                // totalRealPrice 31.5. If this is the only line, ORDER_AMOUNT becomes 42.00 and
                // PAY_AMOUNT 31.50.
                double totalAllPrice = unitPrice * (count + fre);
                double totalRealPrice = unitPrice * count;
                all_real_Price += totalRealPrice;
                all_total_Price += totalAllPrice;
            }
        }
        //修改总金额
        if (updateAmount) { //是否改变金额
            // TOTAL_AMOUNT and ORDER_AMOUNT take the total including free units, and PAY_AMOUNT
            // takes the paid part. The main order and the pay row are matched by ORDER_MAIN_NO,
            // the order row by ORDER_NO.
            transaction.addEx(SqlEx.update("t_mall_order_main").column("TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT")
                    .value(df.format(all_total_Price), df.format(all_total_Price), df.format(all_real_Price))
                    .where("ORDER_MAIN_NO='" + orderMainNo + "'")
                    .toString());
            transaction.addEx(SqlEx.update("t_mall_order").column("TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT")
                    .value(df.format(all_total_Price), df.format(all_total_Price), df.format(all_real_Price))
                    .where("ORDER_NO='" + orderNo + "'")
                    .toString());
            transaction.addEx(SqlEx.update("t_mall_order_pay").column("PAYAMOUNT")
                    .value(df.format(all_real_Price))
                    .where("ORDER_MAIN_NO='" + orderMainNo + "'")
                    .toString());
        }
        // None of the statements added above run until this commit.
        transaction.commit();
    }

    @Override
    public boolean update_waitCheck_seqData_by_id(String waitId, String data) {
        // Overwrites SEQUENCE_DATA only. The caller supplies the full JSON text, which
        // insertChannelOrderProduct and getWaitOrderProQuantity read as parallel product arrays.
        return SqlEx.update("t_sys_channe_order_waitcheck")
                .column("SEQUENCE_DATA").value(data)
                .where("WAIT_ID ='" + waitId + "'")
                .toResult();
    }

    @Override
    public boolean update_waitCheck_seqInfo_by_id(String waitId, String info) {
        // Overwrites SEQUENCE_INFO, the column that query_orderWaitCheck and
        // getWaitOrderProQuantity read KW_ID from.
        return SqlEx.update("t_sys_channe_order_waitcheck")
                .column("SEQUENCE_INFO").value(info)
                .where("WAIT_ID ='" + waitId + "'")
                .toResult();
    }

    @Override
    public Record query_orderWaitCheck(String IN_KW_ID, String wait_id, String loginPerson, String personType, String person, String beginDate, String endDate, long begin, long size) {
        // own is true when the caller's person type is in LOOK_ALL_ROLE. Tools.safe is given -1 as
        // its fallback.
        boolean own = ChannelManage.LOOK_ALL_ROLE.contains(Tools.safe(personType, -1));
        // Every value spliced into SQL below goes through esc first. esc returns null for null, so
        // these arguments must be non-null for the isEmpty checks that follow.
        loginPerson = esc(loginPerson);
        person = esc(person);
        beginDate = esc(beginDate);
        endDate = esc(endDate);
        wait_id = esc(wait_id);
        if (!own) {
            // person is reused to hold the SQL fragment. Users without the look-all role always
            // see only their own rows, whatever person was passed; look-all users filter by person
            // only when one is given.
            person = " AND CREATE_PERSON = '" + loginPerson + "' ";
        } else if (own && !person.isEmpty()) {
            person = " AND CREATE_PERSON = '" + person + "' ";
        }

        String date = "";
        // The date filter needs both ends, and BETWEEN includes both dates.
        if (!beginDate.isEmpty() && !endDate.isEmpty()) {
            date = " AND PICK_DATE BETWEEN '" + beginDate + "' and '" + endDate + "' ";
        }

        if (!wait_id.isEmpty()) {
            wait_id = " AND WAIT_ID = '" + wait_id + "'";
        }

        // An empty IN_KW_ID or 999 means every warehouse. Otherwise KW_ID is pulled out of
        // SEQUENCE_INFO with MySQL JSON_EXTRACT after newline characters are removed. Results are
        // newest first, paged by begin and size.
        RecordSet recordSet = SqlEx.dql().select("*").from("t_sys_channe_order_waitcheck")
                .where("1 =1").and("DELETE_TIME IS NULL")
                .append(person).append(date).append(wait_id)
                .andIf(IN_KW_ID.length() > 0 && !IN_KW_ID.equals("999"),
                        "JSON_UNQUOTE(JSON_EXTRACT(REPLACE(SEQUENCE_INFO, '\\n', ''), '$.KW_ID')) = '" + esc(IN_KW_ID) + "'")
                .orderBy("CREATE_TIME DESC").limit(begin, size)
                .toRecordSet();

        //组装仓库数据=========
        RecordSet allKw = GlobalLogics.getProStorage().getAllKwBase(9);
        // Each row gains the warehouse name and KW_ID. SEQUENCE_INFO and SEQUENCE_DATA are
        // replaced by parsed JSON objects instead of strings.
        for (Record rec : recordSet) {
            // A row whose JSON fails to parse is kept with empty warehouse fields and empty
            // records, rather than failing the whole page.
            try {
                String kw_id = JSONObject.fromObject(rec.getString("SEQUENCE_INFO").replace("\n", "")).getString("KW_ID");
                Record k = allKw.findEq("KW_ID", kw_id);
                // A KW_ID with no warehouse in allKw gets an empty KW_NAME.
                rec.put("KW_NAME", k.isEmpty() ? "" : k.getString("KW_NAME"));
                rec.put("KW_ID", kw_id);
                rec.put("SEQUENCE_INFO", JSONObject.fromObject(rec.getString("SEQUENCE_INFO").replace("\n", "")));
                rec.put("SEQUENCE_DATA", JSONObject.fromObject(rec.getString("SEQUENCE_DATA")));
            } catch (Exception e) {
                rec.put("KW_NAME", "");
                rec.put("KW_ID", "");
                rec.put("SEQUENCE_INFO", new Record());
                rec.put("SEQUENCE_DATA", new Record());
            }
        }

        // 按仓库过滤
        if (IN_KW_ID.length() > 0 && !IN_KW_ID.equals("999")) {
            // This is a second, in-memory warehouse filter on the parsed KW_ID; rows that failed
            // parsing have KW_ID "" and are dropped. Walking backwards keeps the indexes of
            // unvisited rows valid during removal. Because it runs after the SQL limit, a page can
            // hold fewer than size rows.
            for (int i = recordSet.size() - 1; i >= 0; i--) {
                if (!recordSet.get(i).getString("KW_ID").equals(IN_KW_ID)) {
                    recordSet.remove(i);
                }
            }
        }

        // 品牌名称
        for (Record rec : recordSet) {
            // One partner brand lookup runs per row; a partner with no brand record gets an empty
            // BRAND_NAME.
            String PARTNER_NUMBER = rec.getString("PARTNER_NUMBER");
            Record k = GlobalLogics.getChannelManage().getPartner()
                    .query_brand_by_partnerNo(300, PARTNER_NUMBER).getFirstRecord();
            rec.put("BRAND_NAME", k.isEmpty() ? "" : k.getString("BRAND_NAME"));
        }

        // pageCount is 0 on both paths, so callers get the page rows but no total.
        if (recordSet.isEmpty()) {
            return Record.of("result", recordSet, "pageCount", 0);
        }

        return Record.of("result", recordSet, "pageCount", 0);
    }

    @Override
    public Record query_orderWaitCheck_by_order_no(String ORDER_NO) {
        // If several wait rows share ORDER_NO, only the first one returned is used.
        RecordSet recordSet = SqlEx.dql().select("*").from("t_sys_channe_order_waitcheck")
                .where("ORDER_NO ='" + ORDER_NO + "'").toRecordSet();
        return recordSet.getFirstRecord();
    }

    @Override
    public boolean onPassCreateOrder(OrderCreate order, String passUserId, String passUserName, String passPhone) {
        // Records who passed the order, keyed by a random string id, with the order's base
        // parameters stored as text in BASE_PARAMS. getPassRecord and leftJoinOrder read these
        // rows back.
        boolean s = SqlEx.insert("t_sys_channe_order_pass_record")
                .columnAndValue("RECORD_ID", RandomUtils.generateStrId(),
                        "PASS_USER_ID", passUserId, "PASS_USER_NAME", passUserName,
                        "PASS_TIME", DateUtils.now(), "ORDER_NO", order.getOrderNo(),
                        "PHONE", passPhone, "BASE_PARAMS", order.getBaseParams().toString())
                .toResult();
        return s;
    }

    @Override
    public boolean delete_orderWaitCheck_by_id(String WAIT_ID) {
        // Soft delete: the row stays, but DELETE_TIME is set, which hides it from
        // query_orderWaitCheck and query_orderWait.
        return SqlEx.update("t_sys_channe_order_waitcheck")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("WAIT_ID = '" + WAIT_ID + "'")
                .toResult();
    }

    @Override
    public boolean update_orderWaitCheck_order_no_by_id(String WAIT_ID, String ORDER_NO) {
        // Links a wait row to its created order. insertChannelOrderProduct and
        // query_orderWaitCheckAll skip rows without this link.
        return SqlEx.update("t_sys_channe_order_waitcheck")
                .columnAndValue("ORDER_NO", ORDER_NO)
                .where("WAIT_ID = '" + WAIT_ID + "'")
                .toResult();
    }

    @Override
    public boolean update_channelOrder_bill(String billType, String ORDER_NO, String bill) {
        // Returns true only when executeUpdate reports at least one affected row, so an unknown
        // ORDER_NO gives false.
        String sql = SqlEx.update("t_sys_channe_order")
                .column("BILL_TYPE", "BILL")
                .value(billType, bill)
                .where("ORDER_NO ='" + ORDER_NO + "'")
                .toString();
        return getSqlExecutor().executeUpdate(sql) > 0;
    }

    @Override
    public boolean update_channelOrder_deliverDate(String date, String ORDER_NO) {
        // Sets DELIVER_DATE, which query_orderOverPay filters on and leftJoinOrder shows. Returns
        // false when no row matched.
        String sql = SqlEx.update("t_sys_channe_order")
                .column("DELIVER_DATE")
                .value(date)
                .where("ORDER_NO ='" + ORDER_NO + "'")
                .toString();
        return getSqlExecutor().executeUpdate(sql) > 0;
    }

    @Override
    public int getWaitOrderProQuantity(String kw_id, String pickDate, String proId, String... partnerNo) {
        //提货日期早于今天时不计算
        if (DateUtils.getDateDiff(pickDate, DateUtils.date()) > 0) return 0;
        // Sums the paid and free units of proId over active wait rows for pickDate, optionally
        // limited to the given partner numbers. 20 is passed as the cache argument of
        // query_orderWait.
        RecordSet waitOrders = GlobalLogics.getChannelManage().getOrder().query_orderWait(pickDate, 20, partnerNo);
        int proQuantity = 0;
        // kw_id may list several warehouses separated by commas.
        List<String> ls = StringUtils2.splitList(kw_id, ",", true);
        for (Record waitOrder : waitOrders) {
            // The product arrays come from SEQUENCE_DATA, while the wait order's warehouse comes
            // from SEQUENCE_INFO.
            RecordSet pros = orderProToList(new JsonParams(waitOrder.getString("SEQUENCE_DATA")));
            /*待审核订单所属仓库*/
            String wait_order_kw_id = new JsonParams(waitOrder.getString("SEQUENCE_INFO")).getString("KW_ID");
            /*取出proId*/
            Record p = pros.findEq("pro_id", proId);
            // Wait orders without this product add nothing.
            if (p.isEmpty()) continue;
            // An empty kw_id or 999 counts every warehouse; otherwise only wait orders whose KW_ID
            // is in the list count. Example: with kw_id "3,5", a wait order in warehouse 5 with
            // count 10 and free 2 adds 12, while the same order in warehouse 4 adds 0.
            if (kw_id.length() > 0 && !kw_id.equals("999")) {
                if (ls.contains(wait_order_kw_id)) {
                    proQuantity += p.getInt("free") + p.getInt("count");
                }
            } else {
                proQuantity += p.getInt("free") + p.getInt("count");
            }
        }
        return proQuantity;
    }

    /**
     * Zips the parallel pro_id, count and free arrays into one record per index. The length comes
     * from pro_id, so count and free need at least as many entries.
     */
    public RecordSet orderProToList(JsonParams orderPros) {
        JSONArray proIds = orderPros.checkGetArray("pro_id");
        JSONArray counts = orderPros.checkGetArray("count");
        JSONArray free = orderPros.checkGetArray("free");
        RecordSet rs = new RecordSet();
        for (int i = 0; i < proIds.size(); i++) {
            rs.add(Record.of("pro_id", proIds.get(i), "count", counts.get(i), "free", free.get(i)));
        }
        return rs;
    }

    @Override
    public RecordSet query_orderWait(String pickDate, long cache, String... partnerNumber) {
        // Returns active wait rows for one pick date. With no partner numbers the partner filter
        // is left out and every partner is included.
        return SqlEx.dql(cache).select("*")
                .from("t_sys_channe_order_waitcheck")
                .where("PICK_DATE = '" + pickDate + "'")
                .andIf(partnerNumber.length > 0, "PARTNER_NUMBER in  (" + SqlUtils.joinStrUnique(",", partnerNumber) + ")")
                .and("DELETE_TIME IS NULL")
                .toRecordSet();
    }

    /**
     * Stores a new pending-review row and returns the commit result, with the generated WAIT_ID
     * set as dynamic data. ORDER_NO is not set here; update_orderWaitCheck_order_no_by_id links it
     * later.
     */
    @Override
    public ServiceResult save_orderWaitCheck(JsonParams qp) {
        String loginUser = GlobalLogics.getChannelManage().getCommon().query_user_by_userId(qp.getString("userId")).getString("DISPLAY_NAME");
        String year = new SimpleDateFormat("yyyy").format(new Date());
        String WAIT_ID = RandomUtils.generateId() + "";

        String pickDate = qp.checkGetString("PICK_DATE");
        JsonParams orderDate = new JsonParams();
        // Only values that are JSON objects or arrays go into SEQUENCE_DATA. Scalars stay only in
        // SEQUENCE_INFO, which receives the whole request text.
        for (Map.Entry<String, Object> e : qp.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSON) {
                orderDate.put(e.getKey(), v);
            }
        }
        // The partner number is taken from the first partner record found for partner_id.
        String PARTNER_NUMBER = GlobalLogics.getChannelManage().getPartner()
                .query_partner_ById(qp.checkGetString("partner_id"))
                .getFirstRecord().getString("PARTNER_NUMBER");
        ServiceResult result = SqlEx.transaction()
                .addEx(SqlEx.insert("t_sys_channe_order_waitcheck")
                        .column("WAIT_ID", "YEAR", "CREATE_TIME", "SEQUENCE_INFO", "SEQUENCE_DATA", "CREATE_PERSON", "PICK_DATE", "PARTNER_NUMBER")
                        .value(WAIT_ID, year, DateUtils.now(), qp.toString(), orderDate.toString(), loginUser, pickDate, PARTNER_NUMBER))
                .commit();
        // The caller reads WAIT_ID from the dynamic data to refer to this row later.
        result.setDynamicData(WAIT_ID);
        return result;
    }

    private static String esc(String s) {
        // Escapes a value for a single-quoted SQL literal. Backslashes are doubled first, so the
        // quote characters added next are not touched; then each quote is doubled. Example: a\b'c
        // becomes a\\b''c.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Builds three INSERT statements per added product without running them: a group product row,
     * a mall order product row sharing a new ORDER_PRODUCT_NO, and a channel product row. QUANTITY
     * is buy plus free, while TOTAL_PRICE charges only bought units. Example: unit price 5.00, buy
     * 4 and free 1 give QUANTITY 5 and TOTAL_PRICE 20.00, and the channel row gets COUNT 4 and
     * FREE_QUANTITY 1.
     */
    private List build_orderProduct_insert(ChannelOrderNeedEntity e) {
        String orderNo = e.getOrderNo();
        String orderMainNo = e.getMainOrderNo();
        RecordCount<BigDecimal> unitPriceMap = e.getUnitPriceAdd();
        RecordCount<Integer> freeQuantityMap = e.getFreeQuantityAdd();
        RecordCount<Integer> buyQuantityMap = e.getBuyQuantityAdd();
        List<String> buyProductIdList = e.getBuyProductIdAdd();

        List sql = new ArrayList<>();
        for (int i = 0; i < buyProductIdList.size(); i++) {
            String proId = buyProductIdList.get(i);
            // A fresh counter value per product links the group row to the mall product row.
            String orderProductNo = GlobalLogics.getMallCommonLogic().getNextCounter("t_mall_order_product");
            // CREATE_DATE is copied from the existing channel order, which must already exist for
            // orderNo. This lookup and the product query run once per product.
            String createDate = GlobalLogics.getChannelManage().getOrder().query_channelOrder_by_orderNo(orderNo).getString("CREATE_DATE");
            t_sys_product product = getSqlExecutorExtend_Read().query(t_sys_product.class, "select * from t_sys_product where PRO_ID='" + proId + "'");
            String proName = product.getProName();
            Integer freeQuantity = freeQuantityMap.getInteger(proId);
            Integer buyQuantity = buyQuantityMap.getInteger(proId);
            Integer quantity = buyQuantity + freeQuantity;
            // Every id in the buy list needs entries in all three maps, since the quantities are
            // unboxed and the price is multiplied.
            BigDecimal unitPrice = unitPriceMap.get(proId);
            BigDecimal totalPrice = unitPrice.multiply(new BigDecimal(buyQuantity));
            sql.add(SqlEx.insert("t_mall_order_group_product")
                    .column("ORDER_GROUP_ID", "ORDER_PRODUCT_NO", "ORDER_MAIN_NO", "ORDER_NO", "GROUP_TYPE", "PRODUCT_ID", "PRODUCT_NAME", "UNIT_PRICE", "QUANTITY")
                    .value(RandomUtils.generateId(), orderProductNo, orderMainNo, orderNo, 4, proId, proName, unitPrice, quantity).toString());
            sql.add(SqlEx.insert("t_mall_order_product")
                    .column("ORDER_PRODUCT_NO", "ORDER_MAIN_NO", "ORDER_NO", "CHANNEL_ORDERPRODUCT_NO", "GROUP_TYPE", "PRODUCT_ID", "PRODUCT_NAME", "UNIT_PRICE", "QUANTITY", "TOTAL_PRICE", "ORIGINAL_PRICE")
                    .value(orderProductNo, orderMainNo, orderNo, RandomUtils.generateId(), 4, proId, proName, unitPrice, quantity, totalPrice, product.getProPrice()).toString());
            sql.add(SqlEx.insert("t_sys_channe_order_product")
                    .column("PRO_ID", "COUNT", "PRICE", "ORDER_NO", "CREATE_DATE", "PRO_NAME", "PRODUCT_LINE", "FREE_QUANTITY")
                    .value(proId, buyQuantity, unitPrice, orderNo, createDate, proName, product.getProType(), freeQuantity).toString());
        }
        return sql;
    }

    /**
     * Builds three DELETE statements per removed product id, one for each table that
     * build_orderProduct_insert writes. The channel table names the column PRO_ID; the mall tables
     * name it PRODUCT_ID.
     */
    private List build_orderProduct_remove(ChannelOrderNeedEntity e) {
        List sql = new ArrayList<>();
        List<String> removeProId = e.getRemoveProductId();
        String orderNo = e.getOrderNo();
        for (int i = 0; i < removeProId.size(); i++) {
            String proId = removeProId.get(i);
            sql.add(SqlEx.delete("t_mall_order_group_product").where("ORDER_NO ='" + orderNo + "'").and("PRODUCT_ID ='" + proId + "'").toString());
            sql.add(SqlEx.delete("t_mall_order_product").where("ORDER_NO ='" + orderNo + "'").and("PRODUCT_ID ='" + proId + "'").toString());
            sql.add(SqlEx.delete("t_sys_channe_order_product").where("ORDER_NO ='" + orderNo + "'").and("PRO_ID ='" + proId + "'").toString());
        }
        return sql;
    }

    /**
     * Creates the channel order row and its product rows from an existing mall order in one
     * transaction. Returns false without writing when the mall order is missing, and false after
     * logging when the transaction fails.
     */
    @Override
    public boolean create_channelOrder(String ORDER_NO, String PRODUCT_LINE, String PERSON_ID, String PARTNER_ID, String district, String FOUNDERS, ChannelOrderNeedEntity e) {
        List sqls = new ArrayList();
        String day = e.getCreateDate();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        //==添加 订单
        Record order = query_order_by_orderNo(ORDER_NO);
        if (order.isEmpty()) {
            return false;
        }
        // Channel totals copy the mall order's PAY_AMOUNT and QUANTITY. PAY_STATUS starts at 0
        // until update_overPay sets it to 1.
        String PAY_AMOUNT = order.getString("PAY_AMOUNT");
        String QUANTITY = order.getString("QUANTITY");

        String sql = SqlEx.insert("t_sys_channe_order")
                .column("PARTNER_ID", "CREATE_DATE", "AREA", "ORDER_NO", "PRODUCT_LINE", "PAY_STATUS", "PRO_COUNT_ALL", "PRO_PRICE_ALL", "YEAR", "PERSON_ID", "FOUNDERS", "BILL", "BILL_TYPE", "DELIVER_DATE")
                .value(PARTNER_ID, day, district, ORDER_NO, PRODUCT_LINE, 0, QUANTITY, PAY_AMOUNT, year, PERSON_ID, FOUNDERS, e.getInvoiceTitle(), e.getInvoiceType(), e.getDeliverDate())
                .toString();
        sqls.add(sql);

        //插入商品明细信息
        RecordSet pros = SqlEx.dql().select("*").from("t_mall_order_product")
                .where("ORDER_NO = '" + ORDER_NO + "'").toRecordSet();
        // Product rows mirror t_mall_order_product, with COUNT holding only the paid part of
        // QUANTITY.
        for (Record rec : pros) {
            String PRODUCT_ID = rec.getString("PRODUCT_ID");
            int count = (int) rec.getInt("QUANTITY");

            // Every product on the mall order needs an entry in the free quantity map, since free
            // is unboxed in count - free. Example: QUANTITY 6 with free 2 stores COUNT 4 and
            // FREE_QUANTITY 2.
            Integer free = (Integer) e.getFreeQuantity().get(PRODUCT_ID);
            sqls.add(SqlEx.insert("t_sys_channe_order_product")
                    .column("PRO_ID", "COUNT", "PRICE", "ORDER_NO", "STATUS", "CREATE_DATE", "PRO_NAME", "PRODUCT_LINE", "FREE_QUANTITY")
                    .value(PRODUCT_ID, count - free, rec.getString("UNIT_PRICE"), ORDER_NO, 0, day, rec.getString("PRODUCT_NAME"), PRODUCT_LINE, free)
                    .toString());
        }
        // All statements run in one transaction, so the order row and its products are written
        // together or not at all.
        ServiceResult result = SqlEx.getExe().sqlExe_updateWithTrans(sqls);
        if (!result.success()) {
            LogService.getService().addEventLog("渠道丢单", PARTNER_ID, ORDER_NO);
            LogService.getService().addErrLog(result.getFirstThrowable(), "渠道丢单", sqls);
            log.error(result.getErrors().toString());
            return false;
        }
        return true;
    }

    /**
     * Re-dates the channel order and its product rows in one transaction, so the two dates stay
     * equal.
     */
    @Override
    public boolean update_channelOrder_createDate(String createDate, String orderNo) {
        List sqls = new ArrayList();
        sqls.add(SqlEx.update("t_sys_channe_order").column("CREATE_DATE").value(createDate).where("ORDER_NO = '" + orderNo + "'").toString());
        sqls.add(SqlEx.update("t_sys_channe_order_product").column("CREATE_DATE").value(createDate).where("ORDER_NO ='" + orderNo + "'").toString());
        return getSqlExecutorExtend().updateWithTrans(sqls).success();
    }

    @Override
    public Record query_order_by_orderNo(String orderNo) {
        String sql = SqlEx.dql()
                .select("*").from("t_mall_order")
                .where("ORDER_NO = '" + orderNo + "'").limit(1).toString();
        // Fetches the mall order by ORDER_NO through the read executor.
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * backQuantity is the new total returned quantity, not an increment. sub is its difference
     * from the stored BACK_QUANTITY, and the amounts move by minus sub times price. Example:
     * stored 1, new 3 and price 8.00 give sub 2 and addPrice -16.00. BACK_QUANTITY then rises by
     * 2, and TOTAL_AMOUNT, ORDER_AMOUNT, PAY_AMOUNT and the product TOTAL_PRICE each fall by
     * 16.00; lowering the value reverses the sign.
     */
    @Override
    public boolean update_orderProBackQuantity(String orderNo, String proId, String backQuantity) {
        Record pro = OrderUtil.getChannelOrderPro_by_orderNo(orderNo).findEq("PRO_ID", proId);
        BigDecimal price = pro.getDecimal("PRICE");
        // Tools.safe is given zero as its fallback for backQuantity.
        BigDecimal sub = Tools.safe(backQuantity, BigDecimal.ZERO).subtract(pro.getDecimal("BACK_QUANTITY"));
        BigDecimal addPrice = BigDecimal.ZERO.subtract(sub.multiply(price));

        // The values are built as relative expressions such as BACK_QUANTITY + 2 rather than fixed
        // numbers, and all three updates commit together.
        return SqlEx.transaction()
                .addEx(SqlEx.update("t_sys_channe_order_product").column("BACK_QUANTITY").value(new StringBuilder("BACK_QUANTITY + " + sub)).where("ORDER_NO = '" + orderNo + "'").and("PRO_ID = '" + proId + "'"))
                .addEx(SqlEx.update("t_mall_order").column("TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT")
                        .value(new StringBuilder("TOTAL_AMOUNT + " + addPrice), new StringBuilder("ORDER_AMOUNT + " + addPrice), new StringBuilder("PAY_AMOUNT + " + addPrice))
                        .where("ORDER_NO = '" + orderNo + "'"))
                .addEx(SqlEx.update("t_mall_order_product").column("TOTAL_PRICE").value(new StringBuilder("TOTAL_PRICE + " + addPrice)).where("ORDER_NO = '" + orderNo + "'").and("PRODUCT_ID = '" + proId + "'"))
                .commit().success();
    }

    /**
     * Returns the mall order, its product rows and the count of channel product rows as pageCount.
     * Each mall product row gains COUNT, FREE_QUANTITY and BACK_QUANTITY from the channel row
     * whose PRO_ID equals its PRODUCT_ID; with no match these values come from an empty record.
     */
    @Override
    public Record query_orderDetails_by_orderNo(String orderNo) {
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        RecordSet pro = OrderUtil.getOrderPro_by_orderNo(orderNo);
        /**********补充渠道产品数量*****************/
        RecordSet channelPro = OrderUtil.getChannelOrderPro_by_orderNo(orderNo);
        for (Record e : pro) {
            Record cp = channelPro.findEq("PRO_ID", e.getString("PRODUCT_ID"));
            e.put("COUNT", cp.getString("COUNT"));
            e.put("FREE_QUANTITY", cp.getString("FREE_QUANTITY"));
            e.put("BACK_QUANTITY", cp.getString("BACK_QUANTITY"));
        }
        /*************分页数据总数获取*************************/
        long pageCount = SqlEx.dql().select("count(ORDER_NO) count")
                .from("t_sys_channe_order_product")
                .where("ORDER_NO = '" + orderNo + "'")
                .toRecord().getInt("count");
        return Record.of("pro", pro, "order", order, "pageCount", pageCount);
    }

    /*查询业务员查过账时使用*/
    @Override
    public RecordSet query_orderDetailsOverPayUse_by_orderNo(String orderNo) {
        // Returns the channel product rows of one order, with PRO_NAME and PRO_NAME_SX taken from
        // the catalogue. Rows whose product is not in the catalogue keep the stored PRO_NAME.
        String sql = SqlEx.dql().select("*")
                .from("t_sys_channe_order_product")
                .where("ORDER_NO ='" + orderNo + "'")
                .toString();
        RecordSet recs = getSqlExecutorExtend_Read().executeRecordSet(sql);
        RecordSet allPros = GlobalLogics.getSysProduct().getAllProduct();
        for (Record r : recs) {
            String PRO_ID = r.getString("PRO_ID");
            Record p = allPros.findEq("PRO_ID", PRO_ID);
            if (!p.isEmpty()) {
                r.put("PRO_NAME", p.getString("PRO_NAME"));
                r.put("PRO_NAME_SX", p.getString("PRO_NAME_SX"));
            }
        }
        return recs;
    }

    @Override
    public boolean update_overPay(String ORDER_NO, String EDIT_PAY_PERSON) {
        // Marks the channel order paid: PAY_STATUS 1, the editing person, and PAY_TIME set to now.
        // query_orderOverPay sorts by PAY_TIME when asked for status 1.
        String sql = SqlEx.update("t_sys_channe_order")
                .column("PAY_STATUS", "EDIT_PAY_PERSON", "PAY_TIME")
                .value(1, EDIT_PAY_PERSON, DateUtils.now())
                .where("ORDER_NO = '" + ORDER_NO + "'")
                .toString();
        return getSqlExecutor().executeUpdate(sql) > 0;
    }

    @Override
    public Record query_orderOverPayDetails(String orderId) {
        // Looks up the order by ORDER_ID, not ORDER_NO.
        String sql = SqlEx.dql().select("*")
                .from("t_sys_channe_order")
                .where("ORDER_ID = '" + orderId + "'").limit(1).toString();
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public Record query_orderOverPay(long begin, long size, String ORDER_NO, String PARTNER_ID, String CREATE_DATE, String AREA, String PERSON_ID, String payStatus, String PERSON_TYPE, String LOGIN_PERSON_ID, String BILL_TYPE, String begin_DELIVER_DATE, String end_DELIVER_DATE) {
        //是否有查看全部数据的权限
        boolean own = ChannelManage.LOOK_ALL_ROLE.contains(Tools.safe(PERSON_TYPE, -1));
        // Without the look-all role, the person filter is forced to the login person, whatever
        // PERSON_ID was passed.
        if (!own) {
            PERSON_ID = LOGIN_PERSON_ID;
        }
        // Each argument is escaped before being turned into an AND fragment below, so none may be
        // null.
        PERSON_ID = esc(PERSON_ID);
        ORDER_NO = esc(ORDER_NO);
        PARTNER_ID = esc(PARTNER_ID);
        CREATE_DATE = esc(CREATE_DATE);
        AREA = esc(AREA);
        payStatus = esc(payStatus);
        BILL_TYPE = esc(BILL_TYPE);
        begin_DELIVER_DATE = esc(begin_DELIVER_DATE);
        end_DELIVER_DATE = esc(end_DELIVER_DATE);

        // Each non-empty value is replaced by its own AND clause and appended; an empty value
        // stays empty and appends nothing.
        if (!ORDER_NO.isEmpty()) {
            ORDER_NO = " and ORDER_NO ='" + ORDER_NO + "'";
        }

        if (!PARTNER_ID.isEmpty()) {
            PARTNER_ID = " and PARTNER_ID ='" + PARTNER_ID + "'";
        }

        if (!CREATE_DATE.isEmpty()) {
            CREATE_DATE = " and CREATE_DATE ='" + CREATE_DATE + "'";
        }
        if (!AREA.isEmpty()) {
            AREA = " and AREA = '" + AREA + "'";
        }
        if (!PERSON_ID.isEmpty()) {
            PERSON_ID = " and PERSON_ID = '" + PERSON_ID + "'";
        }

        String orderBy = "";
        // payStatus 1 sorts by PAY_TIME, newest first; any other value sorts by CREATE_DATE.
        if (payStatus.equals("1")) {
            orderBy = " ORDER BY PAY_TIME DESC ";
        } else {
            orderBy = " ORDER BY CREATE_DATE DESC";
        }

        // Only rows with a person, whose order is in t_offline_order under the channel offline
        // type, are listed, paged by begin and size.
        RecordSet result = SqlEx.dql().select("*")
                .from("t_sys_channe_order")
                .where("1=1")
                .andIf(!payStatus.isEmpty(), "PAY_STATUS ='" + payStatus + "'").append(ORDER_NO).append(PARTNER_ID).append(CREATE_DATE).append(AREA)
                .append(PERSON_ID).andIf(!begin_DELIVER_DATE.isEmpty() && !end_DELIVER_DATE.isEmpty(), " DELIVER_DATE>='" + begin_DELIVER_DATE + "' AND DELIVER_DATE <= '" + end_DELIVER_DATE + "' ")
                .andIf(!BILL_TYPE.isEmpty(), "BILL_TYPE ='" + BILL_TYPE + "'").and("PERSON_ID != ''")
                .and("ORDER_NO IN (SELECT ORDER_NO FROM t_offline_order WHERE OFFLINE_TYPE_ID = '" + InventoryConfig.channelId + "')")
                .append(orderBy).limit(begin, size)
                .toRecordSet();

        //========合并数据==========
        if (!result.isEmpty()) {
            // Mall order data is merged onto each row by ORDER_NO before the brand lookup and the
            // type check below.
            RecordSet orders = OrderUtil.getOrder_by_orderNos(result.getStringColumnValues("ORDER_NO"), true);
            result.leftJoin("ORDER_NO", orders);
        }

        //品牌名称
        for (Record r : result) {
            // One partner lookup runs per row to get the brand; no match gives an empty
            // BRAND_NAME.
            Record p = GlobalLogics.getChannelManage().getPartner()
                    .query_partner_and_person_by_partnerId(r.getString("PARTNER_ID")).getFirstRecord();
            r.put("BRAND_NAME", p.isEmpty() ? "" : p.getString("BRAND_NAME"));
        }

        /**======去除非渠道单数据*=========*/
        int removeNum = result.remove(new Function<Record, Boolean>() {
            // Drops rows whose merged OFFLINE_TYPE_ID differs from the channel id. removeNum is
            // the number of rows dropped from this page.
            @Override
            public Boolean call(Record val) throws ServerException {
                return val.getInt("OFFLINE_TYPE_ID") != InventoryConfig.channelId;
            }
        });

        // The total uses the same filters as the page query, without order and limit.
        long count = SqlEx.dql().select("count(ORDER_ID) count")
                .from("t_sys_channe_order")
                .where("1=1")
                .andIf(!payStatus.isEmpty(), "PAY_STATUS ='" + payStatus + "'").append(ORDER_NO).append(PARTNER_ID).append(CREATE_DATE).append(AREA)
                .andIf(!begin_DELIVER_DATE.isEmpty() && !end_DELIVER_DATE.isEmpty(), " DELIVER_DATE>='" + begin_DELIVER_DATE + "' AND DELIVER_DATE <= '" + end_DELIVER_DATE + "'")
                .andIf(!BILL_TYPE.isEmpty(), "BILL_TYPE ='" + BILL_TYPE + "'")
                .and("PERSON_ID != ''").append(PERSON_ID)
                .and("ORDER_NO IN (SELECT ORDER_NO FROM t_offline_order WHERE OFFLINE_TYPE_ID = '" + InventoryConfig.channelId + "')")
                .toRecord().getInt("count");
        // Only the rows dropped from the current page are subtracted from the total.
        count -= removeNum;
        return Record.of("pageCount", count, "result", result);
    }

    @Override
    public Record query_channelOrder_by_orderNo(String orderNo) {
        // Returns the first channel order row for orderNo through the read executor;
        // build_orderProduct_insert reads CREATE_DATE from it.
        String sql = SqlEx.dql().select("*").from("t_sys_channe_order").where("ORDER_NO ='" + orderNo + "'").limit(1).toString();
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public Record queryOrderList(long begin, long size, String ORDER_NO, String PARTNER_ID,
                                 String AREA, String beginTime, String endTime, List personId) {
        // Lists channel orders joined to mall orders by ORDER_NO, with pickup dates expanded to
        // whole days, from beginTime 00:00:00 to endTime 23:59:59. An empty personId list drops
        // the person filter, and rows with an empty PERSON_ID are always excluded.
        Record result = Record.of("pageCount", 0, "result", new RecordSet());
        PARTNER_ID = esc(PARTNER_ID);
        AREA = esc(AREA);
        ORDER_NO = esc(ORDER_NO);
        beginTime = esc(beginTime);
        endTime = esc(endTime);

        RecordSet channelOrderList = SqlEx.dql().select("co.*")
                .from("t_sys_channe_order co ")
                .leftJoin("t_mall_order o on co.ORDER_NO=o.ORDER_NO")
                .where("1=1")
                .andIf(!PARTNER_ID.isEmpty(), " co.PARTNER_ID ='" + PARTNER_ID + "'")
                .andIf(!beginTime.isEmpty() && !endTime.isEmpty(), "o.PICKUP_TIME >= '" + beginTime + " 00:00:00' and o.PICKUP_TIME <= '" + endTime + " 23:59:59'")
                .andIf(!AREA.isEmpty(), "co.AREA ='" + AREA + "'")
                .andIf(!ORDER_NO.isEmpty(), " co.ORDER_NO ='" + ORDER_NO + "'")
                .andIf(!personId.isEmpty(), " co.PERSON_ID IN(" + SqlUtils.joinStrUnique(",", personId) + ")").and("co.PERSON_ID != '' ")
                .orderBy("o.PICKUP_TIME DESC")
                .limit(begin, size)
                .toRecordSet();

        // Counts with the same join and filters as the page query, without order and limit.
        long count = SqlEx.dql().select("count(1) count")
                .from("t_sys_channe_order co ")
                .leftJoin("t_mall_order o on co.ORDER_NO=o.ORDER_NO")
                .where("1=1")
                .andIf(!PARTNER_ID.isEmpty(), " co.PARTNER_ID ='" + PARTNER_ID + "'")
                .andIf(!beginTime.isEmpty() && !endTime.isEmpty(), "o.PICKUP_TIME >= '" + beginTime + " 00:00:00' and o.PICKUP_TIME <= '" + endTime + " 23:59:59'")
                .andIf(!AREA.isEmpty(), "co.AREA ='" + AREA + "'")
                .andIf(!ORDER_NO.isEmpty(), " co.ORDER_NO ='" + ORDER_NO + "'")
                .andIf(!personId.isEmpty(), " co.PERSON_ID IN(" + SqlUtils.joinStrUnique(",", personId) + ")").and("co.PERSON_ID != '' ")
                .toRecord().getInt("count");

        // An empty page returns the preset pageCount 0 even if count found rows, for example when
        // begin is past the end.
        if (channelOrderList.isEmpty()) {
            return result;
        }

        // Loads the full mall orders for the page's order numbers; leftJoinOrder turns them into
        // display rows.
        RecordSet mallOrderList = SqlEx.dql().select("*")
                .from("t_mall_order")
                .where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", channelOrderList.getStringColumnValues("ORDER_NO")) + ")")
                .toRecordSet();
        RecordSet orderList = leftJoinOrder(mallOrderList, channelOrderList);

        result.put("pageCount", count);
        result.put("result", orderList);
        return result;
    }

    private RecordSet leftJoinOrder(RecordSet mallOrderList, RecordSet channelOrderList) {
        // Builds one display row per mall order, taking the partner from the matching channel
        // order and the brand and responsible person from a batch partner lookup. Missing text
        // falls back to a fixed label, and missing times fall back to a fixed early timestamp.
        RecordSet result = new RecordSet();
        if (mallOrderList.isEmpty()) {
            return result;
        }

        // Partners for all listed channel orders are fetched in one call and then matched per row
        // in memory.
        RecordSet partnerAndPersonList = GlobalLogics.getChannelManage().getPartner()
                .query_partner_and_person_by_partnerId(channelOrderList.getStringColumnValue("PARTNER_ID"));

        for (Record mallOrder : mallOrderList) {
            String orderNo = mallOrder.getString("ORDER_NO");
            Record channelOrder = channelOrderList.findEq("ORDER_NO", orderNo);
            String partnerId = channelOrder.getString("PARTNER_ID");
            Record partnerAndPerson = partnerAndPersonList.findEq("PARTNER_ID", partnerId);
            Record e = new Record();
            e.put("PARTNER_ID", partnerId);
            e.put("BRAND_NAME", partnerAndPerson.getString("BRAND_NAME", "丢失"));
            e.put("PERSON", partnerAndPerson.getString("CHANNEL_RESPONSIBLE_PERSON", "丢失"));
            // ChannelManage.getOrderStatus translates the numeric mall STATUS.
            e.put("STATUS", ChannelManage.getOrderStatus(mallOrder.getInt("STATUS")));
            e.put("DELIVER_NAME", mallOrder.getString("DELIVER_NAME", "丢失"));
            // PICKUP_TIME is cut to yyyy-MM-dd, while DELIVER_TIME, DELIVER_DATE and CREATE_TIME
            // are passed through as stored.
            e.put("PICKUP_TIME", DateUtils.formatDate(mallOrder.getString("PICKUP_TIME", "1900-01-01 00:00:00"), "yyyy-MM-dd"));
            e.put("ORDER_NO", mallOrder.getString("ORDER_NO", orderNo));
            e.put("DELIVER_TIME", mallOrder.getString("DELIVER_TIME", "1900-01-01 00:00:00"));
            e.put("DELIVER_DATE", channelOrder.getString("DELIVER_DATE", "1900-01-01 00:00:00"));
            e.put("CREATE_TIME", channelOrder.getString("CREATE_DATE", "1900-01-01 00:00:00"));
            //过账
            Record passRecord = getPassRecord(orderNo);
            e.put("PASS_USER_NAME", passRecord.getString("PASS_USER_NAME"));
            e.put("PASS_TIME", passRecord.getString("PASS_TIME"));
            result.add(e);
        }
        return result;
    }

    //获取单个订单的过账记录
    private Record getPassRecord(String orderNo) {
        // Reads the pass records that onPassCreateOrder writes for one order.
        return SqlEx.dql().select("PASS_USER_ID,PASS_USER_NAME,PHONE,PASS_TIME,ORDER_NO")
                .from("t_sys_channe_order_pass_record")
                .where("ORDER_NO = '" + orderNo + "'")
                .toRecord();
    }

    //过账用=====
    @Override
    public RecordSet getPassRecord(List<String> orderNos) {
        // An empty list returns at once, so no IN () clause is built.
        if (orderNos.isEmpty()) {
            return new RecordSet();
        }
        return SqlEx.dql().select("PASS_USER_ID,PASS_USER_NAME,PHONE,PASS_TIME,ORDER_NO")
                .from("t_sys_channe_order_pass_record")
                .where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNos) + ")")
                .toRecordSet();
    }


    @Override
    public RecordSet query_productName(String proName) {
        // The argument is matched against PRO_TYPE, and deleted products are excluded.
        String sql = SqlEx.dql().select("PRO_ID,PRO_NAME ").from("t_sys_product").where("PRO_TYPE = '" + proName + "'").and("DELETE_TIME IS NULL").toString();
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet query_productData(String proName) {
        // The yogurt type lists only PRO_STATE 1; any other type, including empty, lists states 0
        // and 1.
        Integer[] inStatus = Constants.PRO_TYPE_YOGURT.equals(proName) ?new Integer[]{1}: new Integer[]{0, 1};
        // Results are cached through dql(120) and PRO_TYPE_ID is limited to 1 through 4. An empty
        // proName drops the type filter.
        return SqlEx.dql(120).select("PRO_ID,PRO_NAME ,PRO_TYPE,PRO_NAME_SX,PRO_DW,PRO_PRICE,PRO_STATE").from("t_sys_product")
                .where("DELETE_TIME IS NULL")
                .andIf(!proName.isEmpty(), "PRO_TYPE = '" + proName + "'")
                .and("PRO_STATE IN (" + SqlUtils.joinUnique(",",inStatus) + ")")
                .and("PRO_TYPE_ID IN ("+SqlUtils.joinStrUnique(",",1,2,3,4)+")")
                .orderBy("PRO_TYPE DESC,PRO_STATE DESC").toRecordSet();
    }

    @Override
    public RecordSet query_product(String PRO_TYPE_ID) {
        List<Integer> dels = Arrays.asList(9);
        String states = GlobalConfig.get().getString("pro.state.erp", "0,1,9");
        // There is no DELETE_TIME filter, so deleted products are listed too, and an empty
        // argument or 999 lists every type. checkEstimate uses this list to read PRO_TYPE_ID.
        return SqlEx.dql(600).select("PRO_ID,PRO_CODE,PRO_TYPE,PRO_TYPE_ID,SOLD_TYPE,PRO_SPEC"
                + ",PRO_DW,PRO_PRICE,PRO_NAME,PRO_NAME_SX,PRO_STATE,PERIOD,SHOW_STATE,CREATE_TIME,LIMIT_BUY_COUNT_DAILY")
                .from("t_sys_product").where("1=1")
                .andIf(PRO_TYPE_ID.length() > 0 && !PRO_TYPE_ID.equals("999"), " PRO_TYPE_ID='" + PRO_TYPE_ID + "'")
                .orderBy("ERP_SORT,PRO_CODE,PRO_STATE").toRecordSet();
    }

    @Override
    public RecordSet query_product_erp_show(String PRO_TYPE_ID) {
        // Uses the same columns as query_product, restricted to ERP_SHOW=1 and non-deleted
        // products.
        return SqlEx.dql(600).select("PRO_ID,PRO_CODE,PRO_TYPE,PRO_TYPE_ID,SOLD_TYPE,PRO_SPEC"
                + ",PRO_DW,PRO_PRICE,PRO_NAME,PRO_NAME_SX,PRO_STATE,PERIOD,SHOW_STATE,CREATE_TIME,LIMIT_BUY_COUNT_DAILY")
                .from("t_sys_product").where("1=1")
                .andIf(PRO_TYPE_ID.length() > 0 && !PRO_TYPE_ID.equals("999"), " PRO_TYPE_ID='" + PRO_TYPE_ID + "'")
                .and("ERP_SHOW=1")
                .and("DELETE_TIME IS NULL")
                .orderBy("ERP_SORT,PRO_CODE,PRO_STATE").toRecordSet();
    }

    @Override
    public RecordSet query_productAll() {
        // Returns every non-deleted product, regardless of type or ERP_SHOW.
        return SqlEx.dql(600).select("PRO_ID,PRO_CODE,PRO_TYPE,PRO_TYPE_ID,SOLD_TYPE,PRO_SPEC"
                + ",PRO_DW,PRO_PRICE,PRO_NAME,PRO_NAME_SX,PRO_STATE,PERIOD,SHOW_STATE,CREATE_TIME,LIMIT_BUY_COUNT_DAILY")
                .from("t_sys_product").where("DELETE_TIME IS NULL")
                .orderBy("ERP_SORT,PRO_CODE,PRO_STATE").toRecordSet();
    }


    /**
     * 锁定库存
     *
     * @param quantity
     * @param proId
     * @param dcNo
     * @param member
     * @param pickDate
     * @param orderNo
     * @param orderMainNo
     * @return
     */
    @Override
    public boolean lockInventory(int quantity, String proId, String dcNo, Member member, String pickDate, String orderNo, String orderMainNo) {
        // The occupy type is the member's offline type. If saving the occupy fails,
        // freeOccupy_by_channel is called with this order number and type before false is
        // returned.
        ProStorageLogic proStorage = GlobalLogics.getProStorage();
        int occupyType = member.getOfflineTypeId();
        if (!proStorage.saveOccupy_by_channel(orderNo, orderMainNo, quantity, proId, dcNo, member.getMemberId(), pickDate, occupyType)) {
            proStorage.freeOccupy_by_channel(orderNo, occupyType);
            return false;
        }
        return true;
    }

    //判断预测
    @Override
    public void checkEstimate(RecordSet yc, String pickDate, List<OrderImportProductEntity> pros) throws OrderCheckException {
        // Loads the product list through the registry to read each product's PRO_TYPE_ID.
        RecordSet products = GlobalLogics.getChannelManage().getOrder().query_product("");
        for (OrderImportProductEntity p : pros) {
            String proId = p.getProductId();
            Record product = products.findEq("PRO_ID", proId);
            Integer proTypeId = (int) product.getInt("PRO_TYPE_ID");

            // Gift and card types are not checked against the forecast.
            if (!isCheckInventory(proTypeId)) {
                continue;
            }

            // yc holds the forecast PRO_COUNT per PRO_ID, and needing more than the forecast
            // throws. Example: a need of 12 against a forecast of 10 throws with a shortfall of 2.
            Record pro = yc.findEq("PRO_ID", proId);
            int kc = (int) pro.getInt("PRO_COUNT");
            int need = p.getQuantity();
            if (need > kc) {
                throw new OrderCheckException(pickDate + " " + product.getString("PRO_NAME_SX") + " 预测少" + (need - kc) + ", 订单数: " + need + " 大于预测: " + kc);
            }
        }
    }

    @Override
    public boolean isCheckInventory(int proTypeId) {
        // The product type id is compared as a string against the gift and card ids; a match means
        // no inventory check.
        boolean isExi = Tools.find(Arrays.asList(Constants.PRO_TYPE_GIFT_ID, Constants.PRO_TYPE_CARDS_ID), proTypeId + "") != null;
        //不判断礼品,卡卷库存
        if (isExi) {
            return false;
        }
        return true;
    }

    /**
     * 不走 过往的过账流程的作废
     */
    @Override
    public ServiceResult cancelOrderBase(String orderNo) {
        // Deletes the channel order and its lines in one transaction. Unlike cancelOrder, it
        // leaves the mall order status and the inventory pool untouched.
        String byNo = " ORDER_NO ='" + orderNo + "' ";
        List sqls = new ArrayList();
        //渠道订单
        sqls.add(SqlEx.delete("t_sys_channe_order").where(byNo).toString());
        //渠道订单明细
        sqls.add(SqlEx.delete("t_sys_channe_order_product").where(byNo).toString());
        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sqls);
        // The offline order and the stock application are removed only after the delete commits. A
        // failure of the storage call is printed and ignored, so the returned result reflects only
        // the SQL.
        if (result.success()) {
            GlobalLogics.getOffline().delete_offlineOrderTable_by_orderNo(orderNo);
            StorageRpcService storageRpcService = Global.get().getInstance(StorageRpcService.class);
            try {
                storageRpcService.removeStockApplyBySourceCode(orderNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 过往的过账流程的作废
     */
    @Override
    public ServiceResult cancelOrder(String orderNo) {
        // The main order number is read first so that both mall tables can be updated.
        String orderMainNo = GlobalLogics.getChannelManage().getOrder().query_order_by_orderNo(orderNo).getString("ORDER_MAIN_NO");
        String byMain = "ORDER_MAIN_NO ='" + orderMainNo + "'";
        String byNo = "ORDER_NO ='" + orderNo + "'";
        //解锁池子
        if (!GlobalLogics.getChannelManage().getCommon().freeInventory(orderNo)) {
            return null;
        }
        // The mall order and the main order get STATUS 1 while the channel rows are deleted, all
        // in one transaction.
        List sqls = new ArrayList();
        //商城订单
        sqls.add(SqlEx.update("t_mall_order").columnAndValue("STATUS", "1").where(byNo).toString());
        //商城主订单
        sqls.add(SqlEx.update("t_mall_order_main").columnAndValue("STATUS", "1").where(byMain).toString());
        //渠道订单
        sqls.add(SqlEx.delete("t_sys_channe_order").where(byNo).toString());
        //渠道订单明细
        sqls.add(SqlEx.delete("t_sys_channe_order_product").where(byNo).toString());
        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sqls);
        // Same follow-up as cancelOrderBase: after the commit the offline order table and the
        // stock application are removed, and storage-call errors are printed.
        if (result.success()) {
            GlobalLogics.getOffline().delete_offlineOrderTable_by_orderNo(orderNo);
            StorageRpcService storageRpcService = Global.get().getInstance(StorageRpcService.class);
            try {
                storageRpcService.removeStockApplyBySourceCode(orderNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 订单导入 锁定库存*
     *
     * @param mainOrderNo
     * @param orderDeliverEntities
     * @param occupyType
     * @param importEntity
     * @return
     */
    @Override
    public boolean lockProductInventory_Import(String mainOrderNo, List<OrderImportDeliverEntity> orderDeliverEntities, int occupyType, OrderImportEntity importEntity) {
        // Locks every product line of every delivery in turn and stops at the first failure,
        // returning false. lockInventory's cleanup receives only the failing line's order number.
        ChannelManage manage = GlobalLogics.getChannelManage();
        int channelId = importEntity.getChannelId();
        Member member = ChannelUtil.getMember(channelId);/*渠道ID*/
        // A channel with no member fails before any lock is taken.
        if (member == null) return false;
        for (OrderImportDeliverEntity od : orderDeliverEntities) {
            String pickDate = od.getPickDate();/* 提货日期*/
            String orderNo = od.getObjOrderNo();/*订单no*/
            String dcNo = od.getDcId();
            // The same Member is reused for each delivery, with its KW_ID set to that delivery's
            // dc id before locking.
            member.setKwId(dcNo);
            for (OrderImportProductEntity op : od.getOrderProductEntities()) {
                t_sys_product product = op.getProduct();
                String proId = product.getProId();
                int quantity = op.getQuantity();
                if (!manage.getOrder().lockInventory(quantity, proId, dcNo, member, pickDate, orderNo, mainOrderNo)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取订单统计
     *
     * @param responsible_person
     * @param beginTime
     * @param login_person_type
     * @param person_id
     */
    @Override
    public Record get_order_statis(String responsible_person, String beginTime, String login_person_type, String person_id, boolean isOwn) {
        Record returnRecord = new Record();
        /*当前日期*/
        String[] currentDayArr = DateUtils.formatDate(beginTime, "yyyy-MM-dd").split("-");
        // The day of the month and the month's last day give the month progress: day 15 of a
        // 30-day month is 0.5, shown as 50%.
        String currentDayOfMonth = currentDayArr[2];
        String daysOfMonth = DateUtils.getLastDay(Integer.parseInt(currentDayArr[0]), Integer.parseInt(currentDayArr[1])).split("-")[2];
        // 创建一个数值格式化对象
        NumberFormat nt = NumberFormat.getPercentInstance();
        // 百分数不保留小数
        nt.setMinimumFractionDigits(0);
        float currentPercentF = Float.parseFloat(currentDayOfMonth) / Float.parseFloat(daysOfMonth);
        // currentDayDesc joins the month and day with their unit characters. The percent format
        // rounds to whole percents.
        String currentDayDesc = currentDayArr[1] + "月" + currentDayArr[2] + "日";
        String currentDayPercent = nt.format(currentPercentF);/*当前进度*/
        returnRecord.put("currentDayDesc", currentDayDesc);
        returnRecord.put("currentDayPercent", currentDayPercent);
        /***查询出所有业务员信息***/
        String sql = "SELECT * FROM t_sys_channe_responsible_person WHERE OFFLINE_TYPE_ID=4 AND PERSON_TYPE ='0' and DELETE_TIME is  NULL ";
        // Responsible persons are those with OFFLINE_TYPE_ID 4, PERSON_TYPE 0 and no DELETE_TIME;
        // the other arguments do not narrow this list.
        RecordSet responsiblePersonList = getSqlExecutor_Read().executeRecordSet(sql);
        RecordSet datas = new RecordSet();
        for (Record record : responsiblePersonList) {
            Record tempRec = new Record();
            // Selects the group product rows of this person's orders whose PICKUP_TIME is exactly
            // midnight of beginTime and whose STATUS is from 3 to 19.
            String orderSql = "SELECT gp.QUANTITY,gp.PRODUCT_NAME,gp.UNIT_PRICE,sp.PRO_TYPE FROM t_mall_order_group_product gp,t_sys_product sp WHERE sp.PRO_ID=gp.PRODUCT_ID AND ORDER_NO IN (SELECT o.ORDER_NO FROM t_sys_channe_order co,t_mall_order o WHERE co.ORDER_NO=o.ORDER_NO AND co.PERSON_ID='" + record.getString("PERSON_ID") + "' AND o.PICKUP_TIME='" + beginTime + " 00:00:00' AND o.STATUS>=3 AND o.STATUS<20 )";
            RecordSet orderList = getSqlExecutor_Read().executeRecordSet(orderSql);
            BigDecimal totalAmount = new BigDecimal("0");
            /*酸奶*/
            RecordSet yOrderList = orderList.find0("PRO_TYPE", "酸奶");
            // Each type group sums its quantities and unit price times quantity. For example, rows
            // of 6 and 2 at 4.5 give count 8 and amount 36.0.
            if (yOrderList != null && yOrderList.size() > 0) {
                int count = 0;
                BigDecimal yoghourtAmount = new BigDecimal("0.00");
                for (Record tempRecord : yOrderList) {
                    int productCount = (int) tempRecord.getInt("QUANTITY");
                    String unitPrice = tempRecord.getString("UNIT_PRICE");
                    count += productCount;
                    BigDecimal tempAmount = new BigDecimal(unitPrice).multiply(new BigDecimal(productCount));
                    yoghourtAmount = yoghourtAmount.add(tempAmount);
                }
                tempRec.put("yoghourtCount", count);
                tempRec.put("yoghourtAmount", yoghourtAmount);
                totalAmount = totalAmount.add(yoghourtAmount);
            } else {
                tempRec.put("yoghourtCount", 0);
                // An empty group stores the string 0.00, while a filled group stores a BigDecimal.
                tempRec.put("yoghourtAmount", "0.00");
                totalAmount = totalAmount.add(new BigDecimal("0.00"));
            }
            RecordSet bigOrderList = orderList.find0("PRO_TYPE", "大包装");
            if (bigOrderList != null && bigOrderList.size() > 0) {
                int count = 0;
                BigDecimal bigYoghourtAmount = new BigDecimal("0.00");
                for (Record bigRecord : bigOrderList) {
                    int productCount = (int) bigRecord.getInt("QUANTITY");
                    String unitPrice = bigRecord.getString("UNIT_PRICE");
                    count += productCount;
                    BigDecimal tempAmount = new BigDecimal(unitPrice).multiply(new BigDecimal(productCount));
                    bigYoghourtAmount = bigYoghourtAmount.add(tempAmount);
                }
                tempRec.put("bigYoghourtCount", count);
                tempRec.put("bigYoghourtAmount", bigYoghourtAmount);
                totalAmount = totalAmount.add(bigYoghourtAmount);
            } else {
                tempRec.put("bigYoghourtCount", 0);
                tempRec.put("bigYoghourtAmount", "0.00");
                totalAmount = totalAmount.add(new BigDecimal("0.00"));
            }
            tempRec.put("personName", record.getString("USER_NAME"));
            // totalAmount sums the two type groups only; rows of other types are not counted.
            tempRec.put("totalAmount", totalAmount);
            datas.add(tempRec);
        }
        returnRecord.put("orderData", datas);
        return returnRecord;
    }

    /**
     * 获取业务员月度统计
     *
     * @param responsible_person
     * @param beginTime
     * @param endTime
     * @param login_person_type
     * @param person_id
     */
    @Override
    public Record get_order_statis_month(String responsible_person, String beginTime, String endTime, String login_person_type, String person_id, boolean isOwn) {
        Record returnRecord = new Record();
        // timeDesc shows the range with slashes, or a single date when both ends match.
        if (beginTime.equals(endTime)) {
            returnRecord.put("timeDesc", beginTime.replace("-", "/"));
        } else {
            returnRecord.put("timeDesc", beginTime.replace("-", "/") + "~" + endTime.replace("-", "/"));
        }
        /*所属月*/
        String month = beginTime.substring(0, 7);
        /***查询出所有业务员信息***/
        String sql = "SELECT * FROM t_sys_channe_responsible_person WHERE OFFLINE_TYPE_ID=4 AND PERSON_TYPE ='0' and DELETE_TIME is  NULL ";
        // month is the first seven characters of beginTime and keys the task lookup. Responsible
        // persons are selected as in get_order_statis.
        RecordSet responsiblePersonList = getSqlExecutor_Read().executeRecordSet(sql);
        RecordSet datas = new RecordSet();
        for (Record record : responsiblePersonList) {
            Record tempRec = new Record();
            // Selects the group product rows of the person's orders picked up between the start of
            // beginTime and the end of endTime, with STATUS 3 to 19.
            String orderSql = "SELECT gp.QUANTITY,gp.PRODUCT_NAME,gp.ORDER_NO,gp.UNIT_PRICE,gp.PRODUCT_ID,sp.PRO_TYPE FROM t_mall_order_group_product gp,t_sys_product sp WHERE sp.PRO_ID=gp.PRODUCT_ID AND ORDER_NO IN (SELECT o.ORDER_NO FROM t_sys_channe_order co,t_mall_order o WHERE co.ORDER_NO=o.ORDER_NO AND co.PERSON_ID='" + record.getString("PERSON_ID") + "' AND o.PICKUP_TIME >='" + beginTime + " 00:00:00' AND o.PICKUP_TIME <='" + endTime + " 23:59:59' AND o.STATUS>=3 AND o.STATUS<20 )";
            RecordSet orderList = getSqlExecutor_Read().executeRecordSet(orderSql);
            BigDecimal yAmount = new BigDecimal("0");
            BigDecimal packageAmount = new BigDecimal("0");
            BigDecimal freeYAmount = new BigDecimal("0");
            BigDecimal freeNotYAmount = new BigDecimal("0");
            BigDecimal discountAmount = new BigDecimal("0");
            BigDecimal totalAmount = new BigDecimal("0");
            for (Record order : orderList) {
                String orderNo = order.getString("ORDER_NO");
                String productId = order.getString("PRODUCT_ID");
                String productName = order.getString("PRODUCT_NAME");
                String proType = order.getString("PRO_TYPE");
                String unitPrice = order.getString("UNIT_PRICE");
                int quantity = (int) order.getInt("QUANTITY");
                //销售额：订单（不含赠送）的商品金额
                String channelOrderSql = "SELECT * FROM t_sys_channe_order_product WHERE ORDER_NO='" + orderNo + "' and PRO_ID='" + productId + "'";
                // The matching channel product row supplies the free quantity for this order and
                // product.
                Record channelOrderProductRecord = getSqlExecutor_Read().executeRecord(channelOrderSql);
                if (channelOrderProductRecord != null && channelOrderProductRecord.size() > 0) {
                    int channelOrderQuantity = (int) channelOrderProductRecord.getInt("COUNT");
                    int freeQuantity = (int) channelOrderProductRecord.getInt("FREE_QUANTITY");
                    // Free units are priced by kind: 3.5 each when the name contains the bag
                    // literal, 12 when it contains the snack literal and the type is yogurt, and 7
                    // otherwise. The paid part is unit price times quantity less free. Example:
                    // unit 6, quantity 10 and free 2 of the last kind add 48 to yAmount and 14 to
                    // freeYAmount.
                    if (freeQuantity > 0) {
                        //如果是保温袋
                        if (productName.indexOf("保温袋") > -1) {
                            packageAmount = packageAmount.add(new BigDecimal("3.5").multiply(new BigDecimal(freeQuantity)));
                        } else if (productName.indexOf("零食") > -1 && proType.equals("酸奶")) {
                            //如果是赠送零食
                            freeNotYAmount = freeNotYAmount.add(new BigDecimal("12").multiply(new BigDecimal(freeQuantity)));
                        } else {
                            freeYAmount = freeYAmount.add(new BigDecimal("7").multiply(new BigDecimal(freeQuantity)));
                        }
                        yAmount = yAmount.add(new BigDecimal(unitPrice).multiply(new BigDecimal((quantity - freeQuantity))));
                    } else {
                        yAmount = yAmount.add(new BigDecimal(unitPrice).multiply(new BigDecimal(quantity)));
                    }
                } else {
                    // Without a channel row, the whole quantity counts as sold.
                    yAmount = yAmount.add(new BigDecimal(unitPrice).multiply(new BigDecimal(quantity)));
                }
            }
            BigDecimal monthTaskAmount = new BigDecimal("0");
            String taskSql = " SELECT * FROM t_sys_channe_person_month_task WHERE person_id='" + record.getString("PERSON_ID") + "' AND month='" + month + "' ";
            Record monthTask = getSqlExecutor_Read().executeRecord(taskSql);
            if (monthTask != null && monthTask.size() > 0) {
                // month_task must be numeric text. With no task row, monthTaskAmount is an empty
                // string.
                monthTaskAmount = new BigDecimal(monthTask.getString("month_task"));
                tempRec.put("monthTaskAmount", monthTaskAmount);
            } else {
                tempRec.put("monthTaskAmount", "");
            }
            // totalAmount sums the free-goods amounts and discountAmount, which stays zero here;
            // the sales in yAmount are not part of it.
            totalAmount = discountAmount.add(packageAmount).add(freeYAmount).add(freeNotYAmount);
            tempRec.put("personName", record.getString("USER_NAME"));
            // Amounts are shown in units of ten thousand. Dividing by 10000 always terminates, so
            // divide without a scale cannot throw.
            tempRec.put("yAmount", yAmount.divide(new BigDecimal("10000")));
            tempRec.put("packageAmount", packageAmount.divide(new BigDecimal("10000")));
            tempRec.put("freeYAmount", freeYAmount.divide(new BigDecimal("10000")));
            tempRec.put("freeNotYAmount", freeNotYAmount.divide(new BigDecimal("10000")));
            tempRec.put("totalAmount", totalAmount.divide(new BigDecimal("10000")));
            tempRec.put("discountAmount", discountAmount.divide(new BigDecimal("10000")));
            tempRec.put("personId", record.getString("PERSON_ID") + "_" + month);
            // percentAmount is yAmount over totalAmount, rounded to a whole percent, or 0 when
            // totalAmount is zero. For example, yAmount 48 and totalAmount 14 give 343%.
            if (totalAmount.compareTo(new BigDecimal("0")) == 0) {
                tempRec.put("percentAmount", "0");
            } else {
                // 创建一个数值格式化对象
                NumberFormat nt = NumberFormat.getPercentInstance();
                // 百分数不保留小数
                nt.setMinimumFractionDigits(0);
                float currentPercentF = yAmount.floatValue() / totalAmount.floatValue();
                String currentDayPercent = nt.format(currentPercentF);/*当前进度*/
                tempRec.put("percentAmount", currentDayPercent);
            }
            datas.add(tempRec);
        }
        returnRecord.put("orderData", datas);
        return returnRecord;
    }


    /**
     * 获取城市统计
     *
     * @param responsible_person
     * @param beginTime
     * @param endTime
     * @param login_person_type
     * @param person_id
     */
    @Override
    public Record get_order_statis_city(String responsible_person, String beginTime, String endTime, String login_person_type, String person_id, boolean isOwn) {
        Record returnRecord = new Record();
        //所属月
        String month = beginTime.substring(0, 7);
        /***查询出所有城市信息***/
        String sql = "SELECT DISTINCT CONSIGNEE_CITYNAME FROM t_sys_channe_order co,t_mall_order o  WHERE co.ORDER_NO=o.ORDER_NO  AND o.PICKUP_TIME >='" + beginTime + " 00:00:00' AND o.PICKUP_TIME <='" + endTime + " 23:59:59' AND o.STATUS>=3 AND o.STATUS<20";
        // Lists the distinct consignee city names among channel orders picked up in the range with
        // STATUS 3 to 19; each city is then handled on its own.
        RecordSet cityList = getSqlExecutor_Read().executeRecordSet(sql);
        RecordSet datas = new RecordSet();
        for (Record city : cityList) {
            // The city's CITY_ID is used as person_id in the month task table and in the personId
            // key.
            Record cityInfo = GlobalLogics.getSysSold().getCityByName(city.getString("CONSIGNEE_CITYNAME"));
            String cityId = cityInfo.getString("CITY_ID");
            Record tempRec = new Record();
            // Orders are matched by consignee city name, with the same date and status bounds as
            // the city list.
            String orderSql = "SELECT gp.QUANTITY,gp.PRODUCT_NAME,gp.UNIT_PRICE,sp.PRO_TYPE FROM t_mall_order_group_product gp,t_sys_product sp WHERE sp.PRO_ID=gp.PRODUCT_ID AND ORDER_NO IN (SELECT o.ORDER_NO FROM t_sys_channe_order co,t_mall_order o WHERE co.ORDER_NO=o.ORDER_NO  AND o.CONSIGNEE_CITYNAME='" + city.getString("CONSIGNEE_CITYNAME") + "' AND o.PICKUP_TIME >='" + beginTime + " 00:00:00' AND o.PICKUP_TIME <='" + endTime + " 23:59:59' AND o.STATUS>=3 AND o.STATUS<20 )";
            RecordSet orderList = getSqlExecutor_Read().executeRecordSet(orderSql);
            BigDecimal totalAmount = new BigDecimal("0");
            int yTotal = 0;
            for (Record order : orderList) {
                String unitPrice = order.getString("UNIT_PRICE");
                int quantity = (int) order.getInt("QUANTITY");
                // The amount is unit price times QUANTITY for every row, so free units are
                // included wherever QUANTITY is buy plus free, as build_orderProduct_insert writes
                // it. yTotal sums all quantities.
                totalAmount = totalAmount.add(new BigDecimal(unitPrice).multiply(new BigDecimal(quantity)));
                yTotal += quantity;
            }
            //销售额
            tempRec.put("cityName", city.getString("CONSIGNEE_CITYNAME"));
            tempRec.put("totalAmount", totalAmount);
            tempRec.put("yTotal", yTotal);
            tempRec.put("personId", cityId + "_" + month);
            //查询月任务
            String taskSql = " SELECT * FROM t_sys_channe_person_month_task WHERE person_id='" + cityId + "' AND month='" + month + "' ";
            Record monthTaskRec = getSqlExecutor_Read().executeRecord(taskSql);
            BigDecimal monthTask = new BigDecimal("0");
            if (monthTaskRec != null && monthTaskRec.size() > 0) {
                monthTask = new BigDecimal(monthTaskRec.getString("month_task"));
                tempRec.put("monthTask", monthTask);
            } else {
                tempRec.put("monthTask", "");
            }
            // 创建一个数值格式化对象
            NumberFormat nt = NumberFormat.getPercentInstance();
            // 百分数不保留小数
            nt.setMinimumFractionDigits(0);
            // percentAmount is the amount in ten thousands over the month task, or 0 without a
            // task. Example: an amount of 50000 and a task of 10 give 5 over 10, shown as 50%.
            if (monthTask.compareTo(new BigDecimal("0")) == 0) {
                tempRec.put("percentAmount", "0");
            } else {
                float currentPercentF = (totalAmount.divide(new BigDecimal("10000"))).floatValue() / monthTask.floatValue();
                String currentDayPercent = nt.format(currentPercentF);/*当前进度*/
                tempRec.put("percentAmount", currentDayPercent);
            }
            datas.add(tempRec);
        }
        returnRecord.put("orderData", datas);
        return returnRecord;
    }

    /**
     * 保存月任务,已存在则更新
     *
     * @param personId
     * @param month
     * @param personTask
     * @param updatePersonId
     */
    @Override
    public Record update_order_person_task(String personId, String month, String personTask, String updatePersonId, boolean isOwn) {
        Record record = new Record();
        personId = esc(personId);
        month = esc(month);
        personTask = esc(personTask);
        // Upserts a monthly task keyed by person_id and month: an existing row is updated,
        // otherwise a new row is inserted. result holds the affected row count.
        String taskSql = " SELECT * FROM t_sys_channe_person_month_task WHERE person_id='" + personId + "' AND month='" + month + "' ";
        Record monthTask = getSqlExecutor_Read().executeRecord(taskSql);
        if (monthTask != null && monthTask.size() > 0) {
            String updateSql = "UPDATE t_sys_channe_person_month_task SET month_task='" + personTask + "' WHERE month='" + month + "' AND person_id='" + personId + "'";
            long result = getSqlExecutor().executeUpdate(updateSql);
            record.put("result", result);
        } else {
            // The new row's key comes from the shared counter for this table.
            String idKey = GlobalLogics.getMallCommonLogic().getNextCounter("t_sys_channe_person_month_task");
            String updateSql = "insert into t_sys_channe_person_month_task(person_task_id,month_task,month,person_id) values('" + idKey + "','" + personTask + "','" + month + "','" + personId + "')";
            long result = getSqlExecutor().executeUpdate(updateSql);
            record.put("result", result);
        }
        return record;
    }

    /**
     * 同步订单数据
     */
    @Override
    public void synChannelOrder(String orderNo) {
        String productSql = " SELECT * FROM t_sys_product  ";
        // Inserts channel product rows for an order from its group product rows and updates the
        // channel order totals. Each line is written with FREE_QUANTITY 0 and today's date, so its
        // COUNT is the full group QUANTITY.
        RecordSet productList = getSqlExecutor().executeRecordSet(productSql);
        String sql = "SELECT * FROM t_mall_order_group_product WHERE ORDER_NO='"+orderNo+"'";
        RecordSet recordSet = getSqlExecutor().executeRecordSet(sql);

        List<String> sqlList = new ArrayList<>();
        int proTotal = 0;
        BigDecimal proAmount = new BigDecimal("0");
        for(Record record : recordSet){
            String proId = record.getString("PRODUCT_ID");
            int proCount = (int)record.getInt("QUANTITY");
            double price = record.getFloat("UNIT_PRICE");
            String proName = record.getString("PRODUCT_NAME");
            // A product missing from the catalogue leaves PRODUCT_LINE empty.
            Record product = productList.find("PRO_ID",proId);
            String proType = "";
            if(product!=null && product.size()>0){
                proType = product.getString("PRO_TYPE");
            }
            proTotal += proCount;
            sqlList.add(SqlEx.insert("t_sys_channe_order_product")
                    .column("PRO_ID", "COUNT", "PRICE", "ORDER_NO", "CREATE_DATE", "PRO_NAME", "PRODUCT_LINE", "FREE_QUANTITY")
                    .value(proId,proCount,price,orderNo, DateUtils.date(),proName,proType, 0).toString());
            // proAmount sums quantity times price. For example, 3 at 4.5 plus 2 at 6.0 gives 25.5,
            // written to PRO_PRICE_ALL with PRO_COUNT_ALL 5.
            proAmount = proAmount.add(new BigDecimal(proCount*price));
        }
        String updateSql = "UPDATE t_sys_channe_order set PRO_COUNT_ALL='"+proTotal+"',PRO_PRICE_ALL='"+proAmount.doubleValue()+"' WHERE ORDER_NO='"+orderNo+"'";
        sqlList.add(updateSql);
        // All inserts and the total update are passed to executeUpdate as one list.
        getSqlExecutor().executeUpdate(sqlList);
    }


    //查询前8天至昨天的toB订单
    @Override
    public void autoCheckTobOrder(){
        /*当前日期*/
        String currentDate = DateUtils.date();
        // The window runs from eight days before today to yesterday, both taken as whole days.
        String startDate = DateUtils.getAddDateByDay(currentDate,-8,"yyyy-MM-dd");
        String endDate = DateUtils.getAddDateByDay(currentDate,-1,"yyyy-MM-dd");
        // Selects the order numbers of channel 7 whose main order number equals the order number,
        // picked up in the window with STATUS 3 to 19.
        String sql = "SELECT o.ORDER_NO FROM t_mall_order_main om, t_mall_order o WHERE om.ORDER_MAIN_NO=o.ORDER_NO      AND om.CHANNEL_ID=7 AND o.PICKUP_TIME>='"+startDate+" 00:00:00' AND o.PICKUP_TIME<='"+endDate+" 23:59:59'     AND o.STATUS>=3 AND o.STATUS<20 ";
        RecordSet orderList = sqlExe_ReadRecordSet(sql);
        if(orderList!=null && orderList.size()>0){
            for(Record order : orderList){
                String orderNo = order.getString("ORDER_NO");
                String s = "";
            }
        }
    }
}
