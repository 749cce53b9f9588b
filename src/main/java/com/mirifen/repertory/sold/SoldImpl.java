/*
 * Back-end logic for mall sales orders, implemented as SQL over a main-order table, its sub-orders
 * and their product, package, print, refund and import tables. Reads go through qrs and qrec on
 * the read connection and writes through upd on the write connection, so init must run before any
 * call. List methods build a WHERE clause and its argument list side by side, run the query, then
 * attach product details with fillProducts. Every status change goes through setOrderStatus, which
 * stamps a time column, makes the main order follow its sub-orders and frees stock occupancy on
 * cancel or delete.
 */
package com.mirifen.repertory.sold;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.enums.OrderConstants.OrderStatus;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.URIException;

/**
 * 销售订单(t_mall_order_main / t_mall_order / t_mall_order_product ...)的后台逻辑。
 * 参数名按调用处的实际用法命名(SoldServlet、JXC、SoldReportUtil 等)。
 */
public class SoldImpl implements SoldLogic, Initializable {

    private static final Logger L = Logger.getLogger(SoldImpl.class);

    /**
     * Write-side factory and database name; getSqlExecutor pairs them for every update, insert and
     * delete.
     */
    private ConnectionFactory connectionFactory;

    private String db;

    /**
     * Read-side pair used by qrs and qrec; init takes it from the same pool name but a separate
     * database setting.
     */
    private ConnectionFactory read_connectionFactory;

    private String read_db;

    private String orderMainTable = "t_mall_order_main";

    private String orderTable = "t_mall_order";

    private String orderProductTable = "t_mall_order_product";

    private String orderGroupProductTable = "t_mall_order_group_product";

    private String orderPayTable = "t_mall_order_pay";

    private String deliverTable = "t_mall_deliver";

    private String channelTable = "t_mall_channel";

    private String updateHistoryTable = "t_mall_order_update_history";

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        // Both executors come from the pool named dbcp. The databases come from service.user.db
        // and read.service.user.db, and each is null when its setting is absent.
        this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.db = conf.getString("service.user.db", null);
        this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.read_db = conf.getString("read.service.user.db", null);
    }

    @Override
    public void destroy() {
        // close hands back the value stored into the field, and both database names are cleared,
        // so init must run again before further queries.
        this.connectionFactory = ConnectionFactory.close(this.connectionFactory);
        this.db = null;
        this.read_connectionFactory = ConnectionFactory.close(this.read_connectionFactory);
        this.read_db = null;
    }

    private SQLExecutor getSqlExecutor() {
        // A fresh executor is created for each statement from the stored factory and database
        // name.
        return new SQLExecutor(this.connectionFactory, this.db);
    }

    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(this.read_connectionFactory, this.read_db);
    }

    //////////////////////////////////////////////////////////////////////////
    // 带参数的 SQL:值一律以 ? 传入
    //////////////////////////////////////////////////////////////////////////

    private RecordSet qrs(String sql, Object... args) {
        // Every value is passed as a bind argument; a List argument is passed whole for an IN (?)
        // placeholder.
        return read_getSqlExecutor().query(sql, args);
    }

    private Record qrec(String sql, Object... args) {
        RecordSet rs = qrs(sql, args);
        // Returns an empty Record rather than null when no row matches, so callers test isEmpty();
        // rows after the first are ignored.
        return rs.isEmpty() ? new Record() : rs.get(0);
    }

    private int upd(String sql, Object... args) {
        // Returns the affected-row count narrowed to int; most callers turn it into a boolean with
        // > 0.
        return (int) getSqlExecutor().update(sql, args);
    }

    //////////////////////////////////////////////////////////////////////////
    // 小工具
    //////////////////////////////////////////////////////////////////////////

    private static String nvl(String s) {
        // Null becomes empty text and other text is trimmed, so callers can test length without
        // null checks.
        return s == null ? "" : s.trim();
    }

    /** 空串、"999"、"null" 表示不过滤 */
    private static boolean has(String s) {
        s = nvl(s);
        // Trims first, so " 999 " also counts as no filter, as do "null" and blank text.
        return s.length() > 0 && !s.equals("999") && !s.equals("null");
    }

    private static List<String> split(String s) {
        List<String> ls = new ArrayList<String>();
        // Trims each piece, drops empty and repeated pieces and keeps first-seen order: " a,
        // b,a,," gives [a, b].
        for (String e : nvl(s).split(",")) {
            e = e.trim();
            if (e.length() > 0 && !ls.contains(e))
                ls.add(e);
        }
        return ls;
    }

    private static String now() {
        return DateUtils.now();
    }

    private static String day(String d) {
        d = nvl(d);
        // Keeps only the first 10 characters, the yyyy-MM-dd part of a timestamp; shorter text is
        // returned as is.
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    private static String dayStart(String d) {
        // dayStart and dayEnd widen a date to its first and last second, so a filter written as >=
        // dayStart and <= dayEnd covers the whole day.
        return day(d) + " 00:00:00";
    }

    private static String dayEnd(String d) {
        return day(d) + " 23:59:59";
    }

    private static String userId(Context ctx) {
        if (ctx == null)
            return "";
        // Any failure reading the user id is swallowed and treated like a missing context, giving
        // an empty id.
        try {
            return nvl(ctx.getUser_id());
        } catch (Exception e) {
            return "";
        }
    }

    /** 分页结果,与其它 *PageList 一致:ROWS_COUNT / PAGE_COUNT / CURRENT_PAGE / PAGE_SIZE / DATAS */
    private Record page(String from, String select, String orderBy, List<Object> args, int page, int count) {
        // A non-positive page size falls back to 20.
        if (count <= 0)
            count = 20;
        // The count uses the same FROM clause and arguments as the data query, so ROWS_COUNT
        // matches what the pages walk through.
        int rowNum = (int) qrec("SELECT COUNT(*) AS COUNT1 " + from, args.toArray()).getInt("COUNT1");
        // Ceiling division: 45 rows at 20 per page gives 3 pages, and 0 rows give 0 pages.
        int pageCount = rowNum == 0 ? 0 : (rowNum + count - 1) / count;
        // Pages below 2 start at offset 0; page 3 of size 20 reads LIMIT 40,20.
        int p = (page > 1) ? (page - 1) * count : 0;
        RecordSet recs = qrs("SELECT " + select + " " + from + " " + orderBy + " LIMIT " + p + "," + count, args.toArray());
        Record out = new Record();
        out.put("ROWS_COUNT", rowNum);
        out.put("PAGE_COUNT", pageCount);
        // CURRENT_PAGE reports 1 for any page number below 2, matching the offset actually used.
        out.put("CURRENT_PAGE", page > 1 ? page : 1);
        out.put("PAGE_SIZE", count);
        out.put("DATAS", recs);
        return out;
    }

    /** 子订单列表用到的列 */
    private static final String ORDER_COLUMNS = "o.*, m.CHANNEL_ID, m.CHANNEL_ORDER_NO, m.CUSTOMER_ID, m.CREATE_TIME, m.PAY_TIME, "
            + "m.ORDER_TYPE, m.BUY_TYPE, m.BUY_FLAG, m.ORDER_CLASS, m.ORDER_SOURCE, m.REMARK2, m.ACTIVE_NO, "
            + "m.STATUS AS MAIN_STATUS, m.PAY_AMOUNT AS MAIN_PAY_AMOUNT, m.DELIVER_PERIOD, m.DELIVER_COUNT, "
            + "c.CHANNEL_NAME, d.DELIVER_NAME AS DELIVER_NAME_BASE";

    /**
     * Every sub-order row must have its main order (inner join), while channel and carrier are
     * optional. In ORDER_COLUMNS the aliases MAIN_STATUS and DELIVER_NAME_BASE keep the main-order
     * and carrier columns from overwriting o.STATUS and o.DELIVER_NAME.
     */
    private static final String ORDER_FROM = " FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
            + "LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID LEFT JOIN t_mall_deliver d ON d.DELIVER_ID=o.DELIVER_ID ";

    /** 给每个子订单补上商品明细:PRODUCTS 以及文本 PRO_DETAILS(名称x数量,...) */
    private void fillProducts(RecordSet orders) {
        // Nothing to do for an empty set, which also avoids running an IN query with no values.
        if (orders.isEmpty())
            return;
        List<String> nos = new ArrayList<String>();
        for (Record r : orders)
            nos.add(r.getString("ORDER_NO"));
        // One query fetches products for all given orders at once instead of one query per order.
        RecordSet ps = qrs("SELECT p.*, s.PRO_TYPE_ID FROM t_mall_order_product p LEFT JOIN t_sys_product s ON s.PRO_ID=p.PRODUCT_ID WHERE p.ORDER_NO IN (?) ORDER BY p.ORDER_NO, p.ORDER_PRODUCT_NO", nos);
        // Groups product rows by ORDER_NO; the ORDER BY keeps each group in product-line order.
        Map<String, RecordSet> map = new HashMap<String, RecordSet>();
        for (Record p : ps) {
            RecordSet l = map.get(p.getString("ORDER_NO"));
            if (l == null) {
                l = new RecordSet();
                map.put(p.getString("ORDER_NO"), l);
            }
            l.add(p);
        }
        for (Record r : orders) {
            RecordSet l = map.get(r.getString("ORDER_NO"));
            // Orders with no product rows still get an empty PRODUCTS set and zero counts.
            if (l == null)
                l = new RecordSet();
            StringBuilder sb = new StringBuilder();
            StringBuilder str = new StringBuilder();
            // Example: lines A×2 of type 1 and B×3 of type 5 give PRO_DETAILS "Ax2,Bx3",
            // PRO_NAME_STR "A(2)B(3)", PRO_COUNT 5, YOGURT_COUNT 2 and OTHER_PRO_COUNT 3.
            int qty = 0, yogurt = 0;
            for (Record p : l) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(p.getString("PRODUCT_NAME")).append("x").append(p.getInt("QUANTITY"));
                str.append(p.getString("PRODUCT_NAME")).append("(").append(p.getInt("QUANTITY")).append(")");
                qty += (int) p.getInt("QUANTITY");
                if (p.getInt("PRO_TYPE_ID") == 1 || p.getInt("PRO_TYPE_ID") == 2)
                    yogurt += (int) p.getInt("QUANTITY");
            }
            r.put("PRODUCTS", l);
            r.put("PRO_DETAILS", sb.toString());
            r.put("PRO_COUNT", qty);
            // 导出用(makeExcelCommon*):商品详情 名称(数量)…,酸奶(产品类型 1、2)数量,其他数量,快递单号
            r.put("PRO_NAME_STR", str.toString());
            r.put("YOGURT_COUNT", yogurt);
            r.put("OTHER_PRO_COUNT", qty - yogurt);
            r.put("WAYBILL_NO_DETAIL", r.getString("WAYBILL_NO"));
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // 单个订单
    //////////////////////////////////////////////////////////////////////////

    @Override
    public Record getSingleOrderNo(String orderNo, boolean includeDetail) {
        // An unknown number yields an empty Record, and product details are loaded only for an
        // order that was found.
        Record rec = qrec("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.ORDER_NO=?", orderNo);
        if (!rec.isEmpty() && includeDetail) {
            // Wrapping the single record in a set lets fillProducts fill it in place.
            RecordSet one = new RecordSet();
            one.add(rec);
            fillProducts(one);
        }
        return rec;
    }

    @Override
    public Record getOrderMainSimple(String orderMainNo) {
        return qrec("SELECT * FROM t_mall_order_main WHERE ORDER_MAIN_NO=?", orderMainNo);
    }

    @Override
    public Record getSingleSoldMainBase(String orderMainNo) {
        return qrec("SELECT m.*, c.CHANNEL_NAME FROM t_mall_order_main m LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID WHERE m.ORDER_MAIN_NO=?", orderMainNo);
    }

    @Override
    public RecordSet getOrderNoBYOrderMainNo(String orderMainNo) {
        return qrs("SELECT ORDER_NO, ORDER_MAIN_NO, STATUS, PICKUP_TIME, DELIVER_DATE, DELIVER_ID, DC_ID FROM t_mall_order WHERE ORDER_MAIN_NO=? ORDER BY ORDER_NO", orderMainNo);
    }

    @Override
    public RecordSet getOrderListByOrderMainNo(String orderMainNo) {
        return qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.ORDER_MAIN_NO=? ORDER BY o.ORDER_NO", orderMainNo);
    }

    @Override
    public RecordSet getOrderListByOrderMainNoForAli(String orderMainNo) {
        return getOrderListByOrderMainNo(orderMainNo);
    }

    @Override
    public String getMainNoByOrderNo(String orderNo) {
        // Returns empty text when the sub-order does not exist.
        return qrec("SELECT ORDER_MAIN_NO FROM t_mall_order WHERE ORDER_NO=?", orderNo).getString("ORDER_MAIN_NO", "");
    }

    @Override
    public int getOrderStatus(String orderNo) {
        Record r = qrec("SELECT STATUS FROM t_mall_order WHERE ORDER_NO=?", orderNo);
        // -1 separates a missing order from any stored status.
        return r.isEmpty() ? -1 : (int) r.getInt("STATUS");
    }

    /** 调用处传主订单号;子订单号也可以 */
    @Override
    public int getChannel_id(String orderMainNo) {
        // Tries the value as a main-order number first, then as a sub-order number, and returns 0
        // when both miss.
        Record r = qrec("SELECT CHANNEL_ID FROM t_mall_order_main WHERE ORDER_MAIN_NO=?", orderMainNo);
        if (r.isEmpty())
            r = qrec("SELECT m.CHANNEL_ID FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO WHERE o.ORDER_NO=?", orderMainNo);
        return (int) r.getInt("CHANNEL_ID", 0);
    }

    @Override
    public Record getOrderDate(String orderNo) {
        return qrec("SELECT ORDER_NO, PICKUP_TIME, DELIVER_DATE, DELIVER_TIME FROM t_mall_order WHERE ORDER_NO=?", orderNo);
    }

    @Override
    public String getSingleOrderNoPSRQ(String orderNo) {
        // Only the yyyy-MM-dd part is returned; a missing order gives empty text.
        return day(qrec("SELECT DELIVER_DATE FROM t_mall_order WHERE ORDER_NO=?", orderNo).getString("DELIVER_DATE", ""));
    }

    /** 子订单的商品(t_mall_order_product),带商品基础信息 */
    @Override
    public RecordSet getSingleSoldProductDetailByOrderNo(String orderNo) {
        return qrs("SELECT p.*, s.PRO_NAME_SX, s.PRO_TYPE_ID, s.PRO_SPEC, s.PRO_DW, s.PRO_CODE FROM t_mall_order_product p "
                + "LEFT JOIN t_sys_product s ON s.PRO_ID=p.PRODUCT_ID WHERE p.ORDER_NO=? ORDER BY p.ORDER_PRODUCT_NO", orderNo);
    }

    @Override
    public RecordSet getAllOrderProduct(String orderNo) {
        return qrs("SELECT * FROM t_mall_order_product WHERE ORDER_NO=? ORDER BY ORDER_PRODUCT_NO", orderNo);
    }

    /** 组合商品拆开后的单品(t_mall_order_group_product) */
    @Override
    public RecordSet getOrderGroupProductBase(String orderNo) {
        return qrs("SELECT * FROM t_mall_order_group_product WHERE ORDER_NO=?", orderNo);
    }

    @Override
    public int getOrderProductCount(String orderNo, String productId) {
        // IFNULL turns "no rows" into 0, so the result is always a number.
        return (int) qrec("SELECT IFNULL(SUM(QUANTITY),0) AS C FROM t_mall_order_group_product WHERE ORDER_NO=? AND PRODUCT_ID=?", orderNo, productId).getInt("C", 0);
    }

    @Override
    public Record getExistsSoldProduct(String orderNo, String productId) {
        return qrec("SELECT * FROM t_mall_order_product WHERE ORDER_NO=? AND PRODUCT_ID=?", orderNo, productId);
    }

    @Override
    public Record getAllOrderRecord(String orderNo) {
        Record out = new Record();
        out.put("ORDER", getSingleOrderNo(orderNo, true));
        // The LIKE branch also finds history rows whose ORDER_NO holds a comma-separated list
        // containing this number.
        out.put("HISTORY", qrs("SELECT * FROM t_mall_order_update_history WHERE ORDER_NO=? OR ORDER_NO LIKE ? ORDER BY CREATE_TIME", orderNo, "%" + orderNo + "%"));
        out.put("PRINT", getOrderPrintRecord(orderNo));
        out.put("PACKAGE", getPackageCodeByOrderNo(orderNo));
        return out;
    }

    /**
     * 一个客户订单(主订单号)的全部信息:主订单、渠道、客户、付款、各子订单及其商品。
     */
    @Override
    public Record getSingleSoldInfo(Context ctx, String orderMainNo) {
        Record main = getSingleSoldMainBase(orderMainNo);
        // If nothing matches as a main number, the value is retried as a sub-order number before
        // the method gives up with an empty Record.
        if (main.isEmpty()) {
            // 也接受子订单号
            String mainNo = getMainNoByOrderNo(orderMainNo);
            if (mainNo.length() > 0)
                main = getSingleSoldMainBase(mainNo);
        }
        if (main.isEmpty())
            return main;
        // From here on the resolved main number is used, so passing a sub-order number still
        // returns every sibling sub-order.
        String mainNo = main.getString("ORDER_MAIN_NO");
        RecordSet orders = getOrderListByOrderMainNo(mainNo);
        // Products are attached to each sub-order before the set is stored under ORDERS.
        fillProducts(orders);
        main.put("ORDERS", orders);
        main.put("PAYS", qrs("SELECT * FROM t_mall_order_pay WHERE ORDER_MAIN_NO=? ORDER BY CREATE_TIME", mainNo));
        main.put("CUSTOMER", getSingleCustomBase(main.getString("CUSTOMER_ID")));
        main.put("GROUP_PRODUCTS", qrs("SELECT * FROM t_mall_order_group_product WHERE ORDER_MAIN_NO=?", mainNo));
        return main;
    }

    /** 调用处:getCustomer(ORDER_MAIN_NO)(sold/confirm_tk_new 的余额退款):主订单的客户 */
    @Override
    public Record getCustomer(String orderMainNo) {
        return qrec("SELECT c.* FROM t_mall_customer c JOIN t_mall_order_main m ON m.CUSTOMER_ID=c.CUSTOMER_ID WHERE m.ORDER_MAIN_NO=?", orderMainNo);
    }

    @Override
    public Record getSingleCustomBase(String customerId) {
        return qrec("SELECT * FROM t_mall_customer WHERE CUSTOMER_ID=?", customerId);
    }

    @Override
    public RecordSet getAllSoldCustomerHistory(String customerId) {
        RecordSet recs = qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE m.CUSTOMER_ID=? ORDER BY m.CREATE_TIME DESC, o.ORDER_NO", customerId);
        fillProducts(recs);
        return recs;
    }

    @Override
    public RecordSet getSingleSoldPay(Context ctx, String orderMainNo) {
        return qrs("SELECT * FROM t_mall_order_pay WHERE ORDER_MAIN_NO=? ORDER BY CREATE_TIME", orderMainNo);
    }

    /** 主订单的付款记录;ISSUCCESS 传 9 表示不按是否成功过滤 */
    @Override
    public RecordSet getOrderPayReally(String orderMainNo, int isSuccess) {
        // 9 is a sentinel for no ISSUCCESS filter, so a stored ISSUCCESS of 9 cannot be selected
        // on its own.
        if (isSuccess == 9)
            return qrs("SELECT * FROM t_mall_order_pay WHERE ORDER_MAIN_NO=? ORDER BY CREATE_TIME", orderMainNo);
        return qrs("SELECT * FROM t_mall_order_pay WHERE ORDER_MAIN_NO=? AND ISSUCCESS=? ORDER BY CREATE_TIME", orderMainNo, isSuccess);
    }

    @Override
    public Record getOrderDeliverInfo(String orderNo) {
        return qrec("SELECT o.ORDER_NO, o.ORDER_MAIN_NO, o.CONSIGNEE_NAME, o.CONSIGNEE_PHONE, o.CONSIGNEE_TEL, o.CONSIGNEE_PROVINCENAME, "
                + "o.CONSIGNEE_CITYNAME, o.CONSIGNEE_AREANAME, o.CONSIGNEE_AREAID, o.CONSIGNEE_ADDR, o.CONSIGNEE_HOUSENUM, o.DELIVER_DATE, "
                + "o.DELIVER_TIME, o.DELIVER_ID, o.DELIVER_NAME, o.WAYBILL_NO, o.PICKUP_TIME, o.DC_ID, o.STATUS, m.DELIVER_PERIOD "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO WHERE o.ORDER_NO=?", orderNo);
    }

    @Override
    public Record getSingleSoldExpressByOrderNo(String orderNo) {
        return getOrderDeliverInfo(orderNo);
    }

    //////////////////////////////////////////////////////////////////////////
    // 快递公司 / 渠道
    //////////////////////////////////////////////////////////////////////////

    @Override
    public Record getDeliver(String deliverId) {
        // nvl trims the id, so surrounding spaces still match.
        return qrec("SELECT * FROM t_mall_deliver WHERE DELIVER_ID=?", nvl(deliverId));
    }

    @Override
    public RecordSet getDeliverByIds(String deliverIds) {
        // The de-duplicated list from split is bound as a single argument to the IN placeholder.
        return qrs("SELECT * FROM t_mall_deliver WHERE DELIVER_ID IN (?)", split(deliverIds));
    }

    @Override
    public Record getDeliverByName(String deliverName) {
        return qrec("SELECT * FROM t_mall_deliver WHERE DELIVER_NAME=?", deliverName);
    }

    /** status 9 / 999 表示全部 */
    @Override
    public RecordSet getAllDeliver(int status) {
        // 9 and 999 both mean every status; any other value filters on STATUS.
        if (status == 9 || status == 999)
            return qrs("SELECT * FROM t_mall_deliver ORDER BY DELIVER_ID");
        return qrs("SELECT * FROM t_mall_deliver WHERE STATUS=? ORDER BY DELIVER_ID", status);
    }

    /** 按某个接口标志列(ROUTE_INTERFACE_FLAG、ORDER_INTERFACE_FLAG ...)等于某值取快递公司 */
    @Override
    public RecordSet getDeliverByFlags(String flagColumn, String flagValue) {
        // The column name is upper-cased and must consist only of A–Z, digits and underscore
        // before it is placed into the SQL; anything else returns an empty set.
        String col = nvl(flagColumn).toUpperCase();
        if (!col.matches("[A-Z_0-9]+"))
            return new RecordSet();
        return qrs("SELECT * FROM t_mall_deliver WHERE " + col + "=? ORDER BY DELIVER_ID", flagValue);
    }

    @Override
    public RecordSet getAllDeliverForOrderUpdate(String orderNo) {
        return qrs("SELECT * FROM t_mall_deliver WHERE STATUS=1 ORDER BY DELIVER_ID");
    }

    @Override
    public Record getChannel(int channelId) {
        return qrec("SELECT * FROM t_mall_channel WHERE CHANNEL_ID=?", channelId);
    }

    /** 调用处:(STATUS, SOLD_TYPE_ID 销售类型);为 999 时不过滤 */
    @Override
    public RecordSet getAllChannel(int status, int soldTypeId) {
        // WHERE 1=1 lets each optional filter be appended the same way, with AND.
        String sql = "SELECT * FROM t_mall_channel WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (status != 999) {
            sql += " AND STATUS=?";
            args.add(status);
        }
        if (soldTypeId != 999) {
            sql += " AND SOLD_TYPE_ID=?";
            args.add(soldTypeId);
        }
        return qrs(sql + " ORDER BY CHANNEL_ID", args.toArray());
    }

    @Override
    public RecordSet getChannelByLikeName(String channelName) {
        // The name is matched anywhere in CHANNEL_NAME; an empty name matches every channel.
        return qrs("SELECT * FROM t_mall_channel WHERE CHANNEL_NAME LIKE ? ORDER BY CHANNEL_ID", "%" + nvl(channelName) + "%");
    }

    @Override
    public RecordSet getAllProductName() {
        // Only products that are not soft-deleted (DELETE_TIME null), in display sort order.
        return qrs("SELECT PRO_ID, PRO_NAME, PRO_NAME_SX, PRO_TYPE_ID, PRO_CODE FROM t_sys_product WHERE DELETE_TIME IS NULL ORDER BY SORT, PRO_ID");
    }

    //////////////////////////////////////////////////////////////////////////
    // 备注、留言、修改历史
    //////////////////////////////////////////////////////////////////////////

    /** 调用处:updateSubOrderRemark("", ORDER_NO, REMARK) */
    @Override
    public boolean updateSubOrderRemark(String unused, String orderNo, String remark) {
        // Returns true only if a row changed; an unknown order number gives false.
        return upd("UPDATE t_mall_order SET REMARK=? WHERE ORDER_NO=?", nvl(remark), orderNo) > 0;
    }

    /** 主订单备注(REMARK2) */
    @Override
    public boolean updateSoldRemark2(String orderMainNo, String remark2) {
        return upd("UPDATE t_mall_order_main SET REMARK2=? WHERE ORDER_MAIN_NO=?", nvl(remark2), orderMainNo) > 0;
    }

    /**
     * 订单活动留言(t_mall_order_active_message),每个主订单一条。
     * 调用处:saveActiveMessage(ORDER_MAIN_NO, 留言人/备注类型, 留言内容, CUSTOMER_ID, BIND_CODE)
     */
    @Override
    public boolean saveActiveMessage(String orderMainNo, String nickName, String message, String customerId, String bindCode) {
        // Both the ASCII and the full-width colon are stripped from the nickname, then one
        // full-width colon is appended when anything is left, so "nick:" and "nick" both store
        // "nick：".
        String nick = nvl(nickName).replace(":", "").replace("：", "");
        if (nick.length() > 0)
            nick += "：";
        String msg = nvl(message);
        // Select-then-write upsert keyed by ORDER_MAIN_NO. An update changes only NICK_NAME and
        // MESSAGE_INFO, so the first CUSTOMER_ID, BIND_CODE and CREATE_TIME are kept.
        Record old = qrec("SELECT ORDER_MAIN_NO FROM t_mall_order_active_message WHERE ORDER_MAIN_NO=?", orderMainNo);
        if (!old.isEmpty())
            return upd("UPDATE t_mall_order_active_message SET NICK_NAME=?, MESSAGE_INFO=? WHERE ORDER_MAIN_NO=?", nick, msg, orderMainNo) > 0;
        return upd("INSERT INTO t_mall_order_active_message (ORDER_MAIN_NO,NICK_NAME,MESSAGE_INFO,CUSTOMER_ID,BIND_CODE,CREATE_TIME) VALUES (?,?,?,?,?,?)",
                orderMainNo, nick, msg, nvl(customerId), nvl(bindCode), now()) > 0;
    }

    /**
     * 订单修改历史。调用处:
     * saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, ORDER_NO(可逗号分隔), 客户端IP, 修改类型, 旧值, 新值, 说明)
     */
    @Override
    public boolean saveOrderUpdateHistory(Context ctx, String orderMainNo, String orderNo, String deviceIp, int updateType, String oldValue, String newValue, String valueStr) {
        // ID is a fresh random number and USER_ID comes from the context, empty when there is
        // none; all text values are trimmed and null-safe.
        return upd("INSERT INTO t_mall_order_update_history (ID,USER_ID,ORDER_MAIN_NO,ORDER_NO,DEVICE_IP,CREATE_TIME,UPDATE_TYPE,OLD_VALUE,NEW_VALUE,VALUE_STR) VALUES (?,?,?,?,?,?,?,?,?,?)",
                String.valueOf(RandomUtils.generateId()), userId(ctx), nvl(orderMainNo), nvl(orderNo), nvl(deviceIp), now(), updateType,
                nvl(oldValue), nvl(newValue), nvl(valueStr)) > 0;
    }

    /**
     * 修改历史分页。调用处:
     * (ctx, 操作人显示名, ORDER_MAIN_NO, ORDER_NO, UPDATE_TYPE(999=全部), PAGE, COUNT, 起始时间X1, 结束时间X2)
     */
    @Override
    public Record getAllOrderUpdateHistoryPageList(Context ctx, String userDisplayName, String orderMainNo, String orderNo, int updateType, int page, int count, String createS, String createE) {
        // Left join, so history rows stay even when the user row is gone; the user filter matches
        // either display name or login name.
        String from = " FROM t_mall_order_update_history h LEFT JOIN t_users u ON u.USER_ID=h.USER_ID WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(userDisplayName)) {
            from += " AND (u.DISPLAY_NAME LIKE ? OR u.USER_NAME LIKE ?)";
            args.add("%" + nvl(userDisplayName) + "%");
            args.add("%" + nvl(userDisplayName) + "%");
        }
        if (has(orderMainNo)) {
            from += " AND h.ORDER_MAIN_NO=?";
            args.add(nvl(orderMainNo));
        }
        if (has(orderNo)) {
            from += " AND h.ORDER_NO LIKE ?";
            args.add("%" + nvl(orderNo) + "%");
        }
        if (updateType != 999) {
            from += " AND h.UPDATE_TYPE=?";
            args.add(updateType);
        }
        if (has(createS)) {
            from += " AND h.CREATE_TIME>=?";
            // Values of 10 characters or fewer are treated as dates and widened to the start of
            // the day; longer values are used as exact timestamps.
            args.add(nvl(createS).length() <= 10 ? dayStart(createS) : nvl(createS));
        }
        if (has(createE)) {
            from += " AND h.CREATE_TIME<=?";
            // Likewise a bare end date is widened to 23:59:59 so that whole day is included.
            args.add(nvl(createE).length() <= 10 ? dayEnd(createE) : nvl(createE));
        }
        return page(from, "h.*, u.DISPLAY_NAME AS USER_DISPLAY_NAME", "ORDER BY h.CREATE_TIME DESC", args, page, count);
    }

    @Override
    public Record getSingleOrderUpdateShow(Context ctx, String historyId) {
        return qrec("SELECT h.*, u.DISPLAY_NAME AS USER_DISPLAY_NAME FROM t_mall_order_update_history h LEFT JOIN t_users u ON u.USER_ID=h.USER_ID WHERE h.ID=?", historyId);
    }

    /**
     * 取消原因:写到主订单和各子订单的 CANCEL_REASON。
     * 调用处:saveCancelOrderReason(主订单记录, 逗号分隔的子订单号, 原因)
     */
    @Override
    public void saveCancelOrderReason(Record orderMain, String orderNos, String reason) {
        // A null or empty main record is ignored without touching any table.
        if (orderMain == null || orderMain.isEmpty())
            return;
        String mainNo = orderMain.getString("ORDER_MAIN_NO");
        upd("UPDATE t_mall_order_main SET CANCEL_REASON=? WHERE ORDER_MAIN_NO=?", nvl(reason), mainNo);
        List<String> nos = split(orderNos);
        // Sub-orders are updated only when at least one number remains after split, so no IN query
        // runs with an empty list.
        if (!nos.isEmpty())
            upd("UPDATE t_mall_order SET CANCEL_REASON=? WHERE ORDER_NO IN (?)", nvl(reason), nos);
    }

    //////////////////////////////////////////////////////////////////////////
    // 导出、快递单号、改商品
    //////////////////////////////////////////////////////////////////////////

    /** 导出给物流后:已付款(3、4)的订单置为已导出(5),记导出次数与时间 */
    @Override
    public boolean updateStatusForFilterAllTrans(RecordSet orders) {
        // Null input returns false; any other input returns true regardless of how many rows
        // changed.
        if (orders == null)
            return false;
        List<String> done = new ArrayList<String>();
        for (Record r : orders) {
            String no = r.getString("ORDER_NO");
            // Each number is handled once even when it appears on several rows, for example one
            // row per product.
            if (no.length() == 0 || done.contains(no))
                continue;
            done.add(no);
            // The export count and time are bumped for every listed order, but the status moves to
            // 5 only where it is currently 3 or 4.
            upd("UPDATE t_mall_order SET EXPORT_COUNT=IFNULL(EXPORT_COUNT,0)+1, EXPORT_TIME=? WHERE ORDER_NO=?", now(), no);
            setOrderStatus(no, 5, "AND STATUS IN (3,4)");
        }
        return true;
    }

    /** 导入快递单号。调用处:(DELIVER_ID, DELIVER_NAME, WAYBILL_NO, ORDER_NO) */
    @Override
    public boolean updateSoldCode(String deliverId, String deliverName, String waybillNo, String orderNo) {
        // With no carrier id only the waybill is written, keeping the order's current carrier.
        if (nvl(deliverId).length() == 0)
            return upd("UPDATE t_mall_order SET WAYBILL_NO=? WHERE ORDER_NO=?", nvl(waybillNo), orderNo) > 0;
        return upd("UPDATE t_mall_order SET DELIVER_ID=?, DELIVER_NAME=?, WAYBILL_NO=? WHERE ORDER_NO=?", nvl(deliverId), nvl(deliverName), nvl(waybillNo), orderNo) > 0;
    }

    /** 向快递公司下单取快递单号(按快递公司的 ORDER_INTERFACE_FLAG) */
    @Override
    public Record wlGetWaybillNo(String orderNo, boolean retry) {
        Record order = getSingleOrderNo(orderNo, false);
        // A missing order returns status 0 with a message instead of calling the carrier service.
        if (order.isEmpty())
            return Record.of("status", 0, "message", "订单不存在");
        Record deliver = getDeliver(order.getString("DELIVER_ID"));
        // The carrier's ORDER_INTERFACE_FLAG selects which carrier integration creates the
        // waybill.
        return com.mirifen.service.express.ExpressService.createWlOrder(deliver.getString("ORDER_INTERFACE_FLAG"), orderNo, retry);
    }

    /** 今天提货、还没有快递单号的订单逐个取单号,返回各单结果 */
    @Override
    public RecordSet wlBatchGetWaybillNo() {
        // Today is the current time truncated to yyyy-MM-dd.
        String today = day(now());
        RecordSet out = new RecordSet();
        for (Record r : qrs("SELECT ORDER_NO FROM t_mall_order WHERE PICKUP_TIME>=? AND PICKUP_TIME<=? AND STATUS>=3 AND STATUS<10 AND (WAYBILL_NO IS NULL OR WAYBILL_NO='')",
                dayStart(today), dayEnd(today))) {
            Record x = wlGetWaybillNo(r.getString("ORDER_NO"), false);
            // Each per-order result is tagged with its ORDER_NO so the caller can match results to
            // orders.
            x.put("ORDER_NO", r.getString("ORDER_NO"));
            out.add(x);
        }
        return out;
    }

    /** 清掉订单与包裹的快递单号 */
    @Override
    public Record resetWaybillNO(String orderNo) {
        // status reflects only the order update; the package update runs regardless and its count
        // is not checked.
        int n = upd("UPDATE t_mall_order SET WAYBILL_NO='' WHERE ORDER_NO=?", orderNo);
        upd("UPDATE t_mall_order_package SET WAYBILL_NO='' WHERE ORDER_NO=?", orderNo);
        return Record.of("status", n > 0 ? 1 : 0, "ORDER_NO", orderNo);
    }

    /**
     * 订单里的旧产品换成新产品(t_mall_order_product、t_mall_order_group_product)。
     * 调用处:(ctx, ORDER_NO, 订单, 新 PRO_ID, 新 PRO_NAME, 新 PRO_NAME_SX, 旧 PRO_ID)
     */
    @Override
    public boolean updateOrderProductBatch(Context ctx, String orderNo, Record order, String newProId, String newProName, String newProNameSx, String oldProId) {
        // Both the order product lines and the split single-product lines are renamed; the result
        // is true when either table had a match.
        int n = upd("UPDATE t_mall_order_product SET PRODUCT_ID=?, PRODUCT_NAME=? WHERE ORDER_NO=? AND PRODUCT_ID=?", newProId, nvl(newProName), orderNo, oldProId);
        n += upd("UPDATE t_mall_order_group_product SET PRODUCT_ID=?, PRODUCT_NAME=? WHERE ORDER_NO=? AND PRODUCT_ID=?", newProId, nvl(newProName), orderNo, oldProId);
        return n > 0;
    }

    /**
     * 订单加一个产品(赠送,单价 0)。调用处:(ctx, ORDER_NO, 订单, 产品记录, PRO_ID, 数量)
     */
    @Override
    public boolean addOrderProductBatch(Context ctx, String orderNo, Record order, Record product, String proId, int quantity) {
        // A missing order, or a quantity of 0 or less, adds nothing and returns false.
        if (order == null || order.isEmpty() || quantity <= 0)
            return false;
        // The same ORDER_PRODUCT_NO links the product line to its single-product line; the result
        // reflects only the second insert.
        String opNo = RandomUtils.generateStrId();
        String name = product == null ? "" : product.getString("PRO_NAME");
        upd("INSERT INTO t_mall_order_product (ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY,TOTAL_PRICE) VALUES (?,?,?,4,'0',?,?,0,?,0)",
                opNo, order.getString("ORDER_MAIN_NO"), orderNo, proId, name, quantity);
        return saveMallProductDetail(opNo, order.getString("ORDER_MAIN_NO"), orderNo, 4, "0", proId, name, "0", quantity);
    }

    /** 打印记录的面单内容:打印记录、订单、包裹商品。调用处:(ctx, PRINT_ID) */
    @Override
    public Record getPackagePrintPaper(Context ctx, String printId) {
        // Returns the empty Record when the print id is unknown.
        Record r = qrec("SELECT * FROM t_mall_order_package_printrecord WHERE PRINT_ID=?", printId);
        if (r.isEmpty())
            return r;
        r.put("ORDER", getSingleOrderNo(r.getString("ORDER_NO"), true));
        r.put("PRODUCTS", getPackageProducts(r.getString("PACKAGE_CODE")));
        return r;
    }

    /** 提货日早于配送日要求的异常订单(提货日晚于配送日)。调用处:(日期, 天数) */
    @Override
    public RecordSet modifyErrPickupTime(String date, int days) {
        // The window starts |days| days before the given date, so 3 and -3 behave alike; only
        // pickups later than delivery with statuses 3 to 9 are listed.
        return qrs("SELECT ORDER_NO, ORDER_MAIN_NO, PICKUP_TIME, DELIVER_DATE, STATUS FROM t_mall_order WHERE PICKUP_TIME>=? AND PICKUP_TIME>DELIVER_DATE AND STATUS>=3 AND STATUS<10 ORDER BY ORDER_NO",
                dayStart(DateUtils.getAddDateByDay(day(date), -Math.abs(days), "yyyy-MM-dd")));
    }

    /** 提货日晚于配送日的订单 */
    @Override
    public RecordSet getErrorOrderPickUpTimeForWarn(String date) {
        return qrs("SELECT ORDER_NO, ORDER_MAIN_NO, PICKUP_TIME, DELIVER_DATE FROM t_mall_order WHERE PICKUP_TIME>=? AND PICKUP_TIME<=? AND PICKUP_TIME>DELIVER_DATE AND STATUS>=3 AND STATUS<20",
                dayStart(date), dayEnd(date));
    }

    @Override
    public RecordSet getErrorPackagePickUpTimeForWarn(String date) {
        return getErrorOrderPickUpTimeForWarn(date);
    }

    /** 把这些订单(逗号分隔)的提货日改成配送日前一天 */
    @Override
    public void modifiedErrorPackagePickUpTime(String orderNos) {
        for (String no : split(orderNos)) {
            Record o = qrec("SELECT DELIVER_DATE FROM t_mall_order WHERE ORDER_NO=?", no);
            // Orders whose delivery date is missing or shorter than a date are left alone; the
            // rest get pickup set to 00:00:00 on the day before delivery.
            if (!o.isEmpty() && o.getString("DELIVER_DATE").length() >= 10)
                upd("UPDATE t_mall_order SET PICKUP_TIME=? WHERE ORDER_NO=?", dayStart(DateUtils.getAddDateByDay(day(o.getString("DELIVER_DATE")), -1, "yyyy-MM-dd")), no);
        }
    }

    /** 已付款却没有收货地址或快递公司的订单。调用处:(开始, 结束) */
    @Override
    public RecordSet getErrorOrderList(String startDate, String endDate) {
        // An order is listed when any one of carrier, address or pickup time is missing.
        return qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE m.CREATE_TIME>=? AND m.CREATE_TIME<=? AND o.STATUS>=3 AND o.STATUS<10 "
                + "AND (o.DELIVER_ID IS NULL OR o.CONSIGNEE_ADDR IS NULL OR o.CONSIGNEE_ADDR='' OR o.PICKUP_TIME IS NULL) ORDER BY o.ORDER_NO", dayStart(startDate), dayEnd(endDate));
    }

    /** 已打印(status 1)/未打印(0)却不是待发货状态的包裹 */
    @Override
    public RecordSet getErrorPackagePrintAlreadyForWarn(String date, int print) {
        // A package whose PRINT is null counts as unprinted; the orders listed are those below
        // status 3 or at 20 and above.
        return qrs("SELECT o.ORDER_NO, o.STATUS, p.PACKAGE_CODE, p.PRINT FROM t_mall_order o JOIN t_mall_order_package p ON p.ORDER_NO=o.ORDER_NO "
                + "WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND IFNULL(p.PRINT,0)=? AND (o.STATUS<3 OR o.STATUS>=20)", dayStart(date), dayEnd(date), print);
    }

    /** 城市的配送时效配置 */
    @Override
    public RecordSet getCityJdTime(String cityId) {
        // Carrier name joined for display; rows ordered by LEVEL, the same preference order that
        // deliverCityOf applies.
        return qrs("SELECT dc.*, d.DELIVER_NAME FROM t_mall_deliver_city dc LEFT JOIN t_mall_deliver d ON d.DELIVER_ID=dc.DELIVER_ID WHERE dc.CITY_ID=? ORDER BY dc.LEVEL", nvl(cityId));
    }

    /** 城市名是否是普通配送城市以外追加开通的城市(t_sys_city.OPEN_CITY_STATUS=2) */
    @Override
    public boolean checkIfAdditionalCity(String cityName) {
        // Prefix match on the city name; true when at least one such city exists.
        return !qrec("SELECT CITY_ID FROM t_sys_city WHERE CITY_NAME LIKE ? AND OPEN_CITY_STATUS=2 LIMIT 1", nvl(cityName) + "%").isEmpty();
    }

    /** 退款记录(主订单退款金额)。调用处:(ctx, ORDER_MAIN_NO, 金额) */
    @Override
    public void addOrderRefund(Context ctx, String orderMainNo, String amount) {
        Record m = getOrderMainSimple(orderMainNo);
        // All three amount columns get the same value, with empty text stored as 0; the customer
        // comes from the main order and the operator from the context.
        upd("INSERT INTO t_mall_refund (REFUND_ID,ORDER_MAIN_NO,ORDER_NO,CUSTOMER_ID,CREATE_SOURCE,CREATE_TIME,REFUND_TYPE,STATUS,REASON,TOTAL_AMOUNT,RETURN_AMOUNT,FACT_RETURN_AMOUNT,OPERATER_ID,OPERATER_TIME) "
                + "VALUES (?,?,'',?,2,?,1,1,'',?,?,?,?,?)", RandomUtils.generateStrId(), orderMainNo, m.getString("CUSTOMER_ID"), now(), num(amount), num(amount), num(amount), userId(ctx), now());
    }

    //////////////////////////////////////////////////////////////////////////
    // 财务导出:写 .xls 到 service.export.excel.fileStorage,返回 service.export.excelPattern 格式的地址
    //////////////////////////////////////////////////////////////////////////

    private static final String[] ORDER_EXCEL_HEAD = {"主订单号", "子订单号", "渠道", "下单时间", "付款时间", "收货人", "电话", "省", "市", "区", "地址",
            "提货日", "配送日", "快递公司", "快递单号", "状态", "订单金额", "实付金额", "商品明细"};

    /**
     * Column order must match ORDER_EXCEL_HEAD one for one. Address and house number share one
     * cell, dates are cut to yyyy-MM-dd, and STATUS is turned into its name.
     */
    private static List<String> orderExcelRow(Record r) {
        List<String> l = new ArrayList<String>();
        l.add(r.getString("ORDER_MAIN_NO"));
        l.add(r.getString("ORDER_NO"));
        l.add(r.getString("CHANNEL_NAME"));
        l.add(r.getString("CREATE_TIME"));
        l.add(r.getString("PAY_TIME"));
        l.add(r.getString("CONSIGNEE_NAME"));
        l.add(r.getString("CONSIGNEE_PHONE"));
        l.add(r.getString("CONSIGNEE_PROVINCENAME"));
        l.add(r.getString("CONSIGNEE_CITYNAME"));
        l.add(r.getString("CONSIGNEE_AREANAME"));
        l.add(r.getString("CONSIGNEE_ADDR") + r.getString("CONSIGNEE_HOUSENUM"));
        l.add(day(r.getString("PICKUP_TIME")));
        l.add(day(r.getString("DELIVER_DATE")));
        l.add(r.getString("DELIVER_NAME"));
        l.add(r.getString("WAYBILL_NO"));
        l.add(com.mirifen.enums.OrderConstants.OrderStatus.getName((int) r.getInt("STATUS")));
        l.add(r.getString("ORDER_AMOUNT"));
        l.add(r.getString("PAY_AMOUNT"));
        l.add(r.getString("PRO_DETAILS"));
        return l;
    }

    /** 写一个单表 .xls,返回下载地址 */
    private String writeExcel(String name, String[] head, List<List<String>> rows) {
        // Writes one workbook in the legacy .xls format through Apache POI, which limits each
        // sheet to the EXCEL97 maximum row count.
        org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
        org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.createSheet(name);
        int ri = 0;
        // ri counts the rows in the current sheet, header included.
        org.apache.poi.hssf.usermodel.HSSFRow hr = sheet.createRow(ri++);
        for (int i = 0; i < head.length; i++)
            hr.createCell(i).setCellValue(head[i]);
        for (List<String> row : rows) {
            // When a sheet is full, a new unnamed sheet starts with the header repeated: 70000
            // data rows give 65535 rows under the first header and 4465 under the second.
            if (ri >= org.apache.poi.ss.SpreadsheetVersion.EXCEL97.getMaxRows()) {
                sheet = wb.createSheet();
                ri = 0;
                hr = sheet.createRow(ri++);
                for (int i = 0; i < head.length; i++)
                    hr.createCell(i).setCellValue(head[i]);
            }
            org.apache.poi.hssf.usermodel.HSSFRow r = sheet.createRow(ri++);
            // Null cells are written as empty text, so every cell is a string.
            for (int i = 0; i < row.size(); i++)
                r.createCell(i).setCellValue(row.get(i) == null ? "" : row.get(i));
        }
        Configuration conf = GlobalConfig.get();
        // The storage class is named in configuration and instantiated on each call.
        com.mirifen.basedevss.base.sfs.StaticFileStorage sfs = (com.mirifen.basedevss.base.sfs.StaticFileStorage)
                com.mirifen.basedevss.base.util.ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
        // The file name is the sheet name, the current time with -, : and spaces removed, and a
        // random id, so repeated exports do not overwrite each other.
        String file = name + "_" + now().replace("-", "").replace(":", "").replace(" ", "") + "_" + RandomUtils.generateStrId() + ".xls";
        java.io.OutputStream out = null;
        try {
            out = new java.io.BufferedOutputStream(sfs.create(file), 16 * 1024);
            wb.write(out);
            out.flush();
        } catch (java.io.IOException e) {
            // A write failure becomes a ServerException with code 9101; closeQuietly still closes
            // the stream in either case.
            throw new com.mirifen.basedevss.ServerException(9101, e);
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(out);
        }
        // The download address is the configured pattern with the file name substituted for %s.
        return String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
    }

    private Record exportOrders(String name, Record page) {
        // Uses only the DATAS set of a page() result, so COUNT is the number of rows written, not
        // ROWS_COUNT.
        RecordSet recs = (RecordSet) page.get("DATAS");
        List<List<String>> rows = new ArrayList<List<String>>();
        for (Record r : recs)
            rows.add(orderExcelRow(r));
        String url = writeExcel(name, ORDER_EXCEL_HEAD, rows);
        return Record.of("status", 1, "url", url, "URL", url, "COUNT", recs.size());
    }

    /**
     * Used as page size with page 1, so a finance export covers at most this many sub-orders.
     */
    private static final int EXPORT_MAX = 100000;

    /** 调用处同 getChannelOrderPageList(不分页) */
    @Override
    public Record exportFinanceChannelOrder(Context ctx, String orderNo, String startDate, String endDate, int channelId) {
        // Each finance export reuses its paged list with page 1 and EXPORT_MAX rows; the first
        // argument only names the sheet and file.
        return exportOrders("finance_channel", getChannelOrderPageList(ctx, orderNo, startDate, endDate, channelId, 1, EXPORT_MAX));
    }

    @Override
    public Record exportFinanceTobOrder(Context ctx, String orderNo, String startDate, String endDate, int offlineTypeId) {
        return exportOrders("finance_tob", getTobOrderPageList(ctx, orderNo, startDate, endDate, offlineTypeId, 1, EXPORT_MAX));
    }

    @Override
    public Record exportFinanceMannulOrder(Context ctx, String orderNo, String startDate, String endDate, int manualType) {
        return exportOrders("finance_manual", getMannulOrderPageList(ctx, orderNo, startDate, endDate, manualType, 1, EXPORT_MAX));
    }

    @Override
    public Record exportFinanceTmallOrder(Context ctx, String orderNo, String startDate, String endDate, int channelId) {
        return exportOrders("finance_tmall", getTmallOrderPageList(ctx, orderNo, startDate, endDate, channelId, 1, EXPORT_MAX));
    }

    @Override
    public Record exportFinanceWxOrder(Context ctx, String orderNo, String startDate, String endDate, int channelId) {
        return exportOrders("finance_wx", getWxOrderPageList(ctx, orderNo, startDate, endDate, channelId, 1, EXPORT_MAX));
    }

    @Override
    public Record exportFinanceAllOrder(Context ctx, String orderNo, String startDate, String endDate) {
        return exportOrders("finance_all", getAllOrderPageList(ctx, orderNo, startDate, endDate, 1, EXPORT_MAX));
    }

    /** 付款成功记录(区间内)导出,返回地址。调用处:(ctx, 开始, 结束) */
    @Override
    public String exportFinanceWxAmountOrder(Context ctx, String startDate, String endDate) {
        // Only successful payments whose SUCCESS_TIME falls within the widened day range; channel
        // and customer come from the main order and may be blank.
        RecordSet recs = qrs("SELECT p.*, m.CHANNEL_ID, m.CUSTOMER_ID FROM t_mall_order_pay p LEFT JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=p.ORDER_MAIN_NO "
                + "WHERE p.ISSUCCESS=1 AND p.SUCCESS_TIME>=? AND p.SUCCESS_TIME<=? ORDER BY p.SUCCESS_TIME", dayStart(startDate), dayEnd(endDate));
        String[] head = {"主订单号", "付款单号", "付款方式", "金额", "付款时间", "第三方流水号", "渠道", "客户"};
        List<List<String>> rows = new ArrayList<List<String>>();
        for (Record r : recs)
            rows.add(Arrays.asList(r.getString("ORDER_MAIN_NO"), r.getString("PAY_ID"), r.getString("PAYTYPE_NAME"), r.getString("PAYAMOUNT"),
                    r.getString("SUCCESS_TIME"), r.getString("THIRD_TRADE_NO"), r.getString("CHANNEL_ID"), r.getString("CUSTOMER_ID")));
        return writeExcel("finance_pay", head, rows);
    }

    /** 区间内付款成功的合计:COUNT、AMOUNT。调用处:(开始, 结束) */
    @Override
    public Record getWxDeposit(String startDate, String endDate) {
        // An empty range yields COUNT 0 and AMOUNT 0 thanks to IFNULL.
        return qrec("SELECT COUNT(*) AS COUNT, IFNULL(SUM(PAYAMOUNT),0) AS AMOUNT FROM t_mall_order_pay WHERE ISSUCCESS=1 AND SUCCESS_TIME>=? AND SUCCESS_TIME<=?",
                dayStart(startDate), dayEnd(endDate));
    }

    /**
     * 财务查询导出。调用处:(ctx, 渠道ID, 订单号, 渠道单号, 收货人, 电话, 建单人, ORDER_CLASS, 订单状态串, 部门, BUY_TYPE, ORDER_SOURCE,
     * 提货日起, 止, 完成时间起, 止, 下单时间起, 止, 快递公司, 省, 市, 区, 产品类型, 产品ID串)
     */
    @Override
    public String exportFinanceSearchResult(Context ctx, String channelId, String orderNo, String channelOrderNo, String consigneeName, String consigneePhone, String createUser, String orderClass, String orderStatus, String dept, String buyType, String orderSource, String pickupS, String pickupE, String completeS, String completeE, String createS, String createE, String deliverId, String province, String city, String area, String proType, String productIds) {
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        // Each pair is a column and a comma list; ids strips quotes and drops 999 entries, so
        // "'1','2'" filters on 1 and 2.
        Object[][] eq = {{"m.CHANNEL_ID", channelId}, {"o.DELIVER_ID", deliverId}, {"m.ORDER_CLASS", orderClass}, {"m.BUY_TYPE", buyType}, {"m.ORDER_SOURCE", orderSource}, {"o.STATUS", orderStatus}};
        for (Object[] e : eq) {
            // The SQL text and the argument list are extended in the same step in every loop, so
            // placeholders and values stay aligned.
            if (has((String) e[1])) {
                sql += " AND " + e[0] + " IN (?)";
                args.add(ids((String) e[1]));
            }
        }
        Object[][] like = {{"o.ORDER_NO", orderNo}, {"m.CHANNEL_ORDER_NO", channelOrderNo}, {"o.CONSIGNEE_NAME", consigneeName}, {"o.CONSIGNEE_PHONE", consigneePhone},
                {"o.CONSIGNEE_PROVINCENAME", province}, {"o.CONSIGNEE_CITYNAME", city}, {"o.CONSIGNEE_AREANAME", area}};
        for (Object[] e : like) {
            if (has((String) e[1])) {
                sql += " AND " + e[0] + " LIKE ?";
                args.add("%" + nvl((String) e[1]) + "%");
            }
        }
        // Each range contributes a lower bound, an upper bound or both, each widened to whole
        // days.
        Object[][] range = {{"o.PICKUP_TIME", pickupS, pickupE}, {"o.COMPLETE_TIME", completeS, completeE}, {"m.CREATE_TIME", createS, createE}};
        for (Object[] e : range) {
            if (has((String) e[1])) {
                sql += " AND " + e[0] + ">=?";
                args.add(dayStart((String) e[1]));
            }
            if (has((String) e[2])) {
                sql += " AND " + e[0] + "<=?";
                args.add(dayEnd((String) e[2]));
            }
        }
        if (has(productIds)) {
            sql += " AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_group_product WHERE PRODUCT_ID IN (?))";
            args.add(ids(productIds));
        }
        // The row cap is written into the SQL text rather than bound.
        RecordSet recs = qrs(sql + " ORDER BY m.CREATE_TIME, o.ORDER_NO LIMIT " + EXPORT_MAX, args.toArray());
        fillProducts(recs);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (Record r : recs)
            rows.add(orderExcelRow(r));
        return writeExcel("finance_search", ORDER_EXCEL_HEAD, rows);
    }

    /** 分部导出:下单时间段内的全部订单。调用处:(ctx, flag, depType, 开始, 结束) */
    @Override
    public String exportByPart(Context ctx, String flag, String depType, String startDate, String endDate) {
        // flag only affects the file name; the rows are every paid sub-order in the creation-time
        // range.
        return exportOrders("export_part_" + nvl(flag), getAllOrderPageList(ctx, "", startDate, endDate, 1, EXPORT_MAX)).getString("url");
    }

    //////////////////////////////////////////////////////////////////////////
    // 退款完成、预估、九曳、物流记录
    //////////////////////////////////////////////////////////////////////////

    /**
     * 渠道(天猫)退款完成:写一条退款记录(已存在则不重复),全额退款时子订单置为已退款(27)。
     * 调用处:(ctx, 主订单记录, 退款类型, 渠道退款单号, 订单实付, 退款金额, 退款单类型, 原因)
     */
    @Override
    public boolean erpFinishTkSingle(Context ctx, Record orderMain, int refundType, String refundId, float payAmount, float refundAmount, int refundClass, String reason) {
        if (orderMain == null || orderMain.isEmpty())
            return false;
        // REFUND_ID is the channel's refund id, so a repeat call with the same id finds the record
        // and returns false without changing anything.
        if (!getRefund(refundId).isEmpty())
            return false;
        String mainNo = orderMain.getString("ORDER_MAIN_NO");
        // Float amounts are widened to double for binding; CREATE_SOURCE 3 and STATUS 1 are fixed
        // values.
        upd("INSERT INTO t_mall_refund (REFUND_ID,ORDER_MAIN_NO,ORDER_NO,CUSTOMER_ID,CREATE_SOURCE,CREATE_TIME,REFUND_TYPE,STATUS,REASON,TOTAL_AMOUNT,RETURN_AMOUNT,FACT_RETURN_AMOUNT,OPERATER_ID,OPERATER_TIME,REFUND_CLASS) "
                + "VALUES (?,?,'',?,3,?,?,1,?,?,?,?,?,?,?)", refundId, mainNo, orderMain.getString("CUSTOMER_ID"), now(), refundType, nvl(reason),
                (double) payAmount, (double) refundAmount, (double) refundAmount, userId(ctx), now(), refundClass);
        // A refund equal to or above the paid amount marks every sub-order in statuses 1 to 9 as
        // 27; partial refunds leave statuses alone.
        if (refundAmount >= payAmount) {
            for (Record o : getOrderNoBYOrderMainNo(mainNo))
                setOrderStatus(o.getString("ORDER_NO"), 27, "AND STATUS>=1 AND STATUS<10");
        }
        return true;
    }

    /** 删某日这些仓库(逗号分隔)的预估。调用处:(日期, 仓库ID串) */
    @Override
    public boolean deleteEstimate(String date, String kwIds) {
        // The date is cut to yyyy-MM-dd, and the warehouse list accepts quoted ids.
        return upd("DELETE FROM t_sys_product_estimate_detail WHERE ESM_DATE=? AND KW_ID IN (?)", day(date), ids(kwIds)) > 0;
    }

    /** 物流记录已处理 */
    @Override
    public boolean dealDeliverRecord(int recordId) {
        // FLAG 2 marks a record as handled; getAllOrderDeliverRecord lists only FLAG 1.
        return upd("UPDATE t_mall_orderdeliver_record SET FLAG=2 WHERE ORDERDELIVER_RECORD_ID=?", recordId) > 0;
    }

    /** 九曳(第三方仓配)要导出的订单:指定单号(逗号分隔)或提货日区间内待发货的订单。调用处:(ctx, 开始, 结束, 渠道类型, 单号串, 物流类型) */
    @Override
    public RecordSet getExportJiuYeOrders(Context ctx, String startDate, String endDate, int channelType, String orderNos, int wlType) {
        RecordSet recs;
        // A non-empty number list takes precedence and the date range is then ignored.
        if (has(orderNos))
            recs = qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.ORDER_NO IN (?) ORDER BY o.ORDER_NO", split(orderNos));
        else
            recs = qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<10 ORDER BY o.ORDER_NO",
                    dayStart(startDate), dayEnd(endDate));
        fillProducts(recs);
        // A lower-case orderNo copy is added to each record for consumers that read that key.
        for (Record r : recs)
            r.put("orderNo", r.getString("ORDER_NO"));
        return recs;
    }

    @Override
    public RecordSet getJiuYeTobOrderDetail(String orderNo) {
        return getSingleSoldProductDetailByOrderNo(orderNo);
    }

    /** 导出后置为配货中(7),返回说明。调用处:(订单号列表, 标志) */
    @Override
    public String updateJiuYeOrderStatus(List<String> orderNos, int flag) {
        int n = 0;
        // Only orders in 3 to 6 move to 7, and the reply counts the orders that actually changed.
        if (orderNos != null)
            for (String no : orderNos)
                n += setOrderStatus(no, 7, "AND STATUS>=3 AND STATUS<7");
        return "updated " + n;
    }

    /** 回写快递单号与状态。调用处:(ORDER_NO, 快递单号, 状态) */
    @Override
    public boolean updateJiuYeOrderStatusByOrder(String orderNo, String waybillNo, String status) {
        boolean b = upd("UPDATE t_mall_order SET WAYBILL_NO=? WHERE ORDER_NO=?", nvl(waybillNo), orderNo) > 0;
        // A status that has text but is not an integer throws NumberFormatException after the
        // waybill was already written.
        if (has(status))
            b |= setOrderStatus(orderNo, Integer.parseInt(nvl(status)), null) > 0;
        return b;
    }

    //////////////////////////////////////////////////////////////////////////
    // 报表数据生成、提货日检查
    //////////////////////////////////////////////////////////////////////////

    /** 生成今天的销售与提货明细(同每日任务),返回说明 */
    @Override
    public String create_pro_all_report_data() {
        String today = day(now());
        // Sales details run before pickup details; both delete and rewrite today's rows.
        dailyTaskToWriteSoldReport(today);
        dailyTaskToWritePickupReport(today);
        return "ok " + today;
    }

    /** 未发货订单里提货日晚于配送日的,提货日改为配送日前一天 */
    @Override
    public void checkOrderPickUpTime() {
        // Only orders picked up from today onward are corrected.
        RecordSet recs = qrs("SELECT ORDER_NO FROM t_mall_order WHERE STATUS>=3 AND STATUS<10 AND PICKUP_TIME>DELIVER_DATE AND PICKUP_TIME>=?", dayStart(now()));
        // The numbers are joined with commas here and split again inside
        // modifiedErrorPackagePickUpTime.
        modifiedErrorPackagePickUpTime(recs.joinColumnValues("ORDER_NO", ","));
    }

    @Override
    public void updateOrderPickUpTime() {
        checkOrderPickUpTime();
    }

    /** 按包裹商品重算包裹明细文本,返回重算的包裹。调用处:(提货日起, 止) */
    @Override
    public RecordSet modifyPackageAllCount(String startDate, String endDate) {
        // One row per package whose order picks up in the range.
        RecordSet pkgs = qrs("SELECT p.PACKAGE_CODE FROM t_mall_order_package p JOIN t_mall_order o ON o.ORDER_NO=p.ORDER_NO WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=?",
                dayStart(startDate), dayEnd(endDate));
        for (Record p : pkgs) {
            StringBuilder sb = new StringBuilder();
            // The detail text is rebuilt as name(count) pairs with no separator from the package's
            // product lines, and the returned rows carry the new text too.
            for (Record x : getPackageProducts(p.getString("PACKAGE_CODE")))
                sb.append(x.getString("PRO_NAME")).append("(").append(x.getInt("PRO_COUNT")).append(")");
            upd("UPDATE t_mall_order_package SET PRO_DETAIL=? WHERE PACKAGE_CODE=?", sb.toString(), p.getString("PACKAGE_CODE"));
            p.put("PRO_DETAIL", sb.toString());
        }
        return pkgs;
    }

    //////////////////////////////////////////////////////////////////////////
    // 订单状态
    //////////////////////////////////////////////////////////////////////////

    /** 进入某状态时要记下时间的列 */
    private static String statusTimeColumn(int status) {
        // Statuses not listed return null, which means no time column is stamped.
        switch (status) {
            case OrderStatus.cancel:
            case OrderStatus.delete:
                return "CANCEL_TIME";
            case OrderStatus.deliving:
                return "DELIVING_TIME";
            case OrderStatus.partDelivered:
            case OrderStatus.delivered:
                return "DELIVED_TIME";
            case OrderStatus.arrived:
                return "ARRIVED_TIME";
            case OrderStatus.partCompletion:
            case OrderStatus.completion:
                return "COMPLETE_TIME";
            default:
                return null;
        }
    }

    private int setOrderStatus(String orderNo, int status, String extraWhere, Object... extraArgs) {
        // Uses the operations occupancy type from InventoryConfig when the caller gives none.
        return setOrderStatus(InventoryConfig.yunyingId, orderNo, status, extraWhere, extraArgs);
    }

    /** occupyType:取消时释放库存占用用的类型(同 ProStorage.freeOccupy) */
    private int setOrderStatus(int occupyType, String orderNo, int status, String extraWhere, Object... extraArgs) {
        // Example: extraWhere "AND STATUS=?" with extraArgs {3} gives UPDATE ... SET STATUS=? [,
        // time column=?] WHERE ORDER_NO=? AND STATUS=?, bound as status, [now], orderNo, 3.
        String col = statusTimeColumn(status);
        List<Object> args = new ArrayList<Object>();
        String sql = "UPDATE t_mall_order SET STATUS=?";
        args.add(status);
        if (col != null) {
            sql += ", " + col + "=?";
            args.add(now());
        }
        sql += " WHERE ORDER_NO=?";
        args.add(orderNo);
        // extraWhere is appended raw after the ORDER_NO condition, so it must start with AND and
        // its placeholders must match extraArgs in order.
        if (extraWhere != null) {
            sql += " " + extraWhere;
            for (Object o : extraArgs)
                args.add(o);
        }
        int n = upd(sql, args.toArray());
        // Follow-up work runs only when a row really changed, so a guarded update that misses
        // neither resyncs nor frees stock.
        if (n > 0) {
            // Resyncing after each change keeps the main status equal to its sub-orders whenever
            // they all agree.
            syncMainStatus(getMainNoByOrderNo(orderNo));
            // Cancel and delete release the order's stock occupancy of the given type.
            if (status == OrderStatus.cancel || status == OrderStatus.delete)
                GlobalLogics.getProStorage().freeOccupy(orderNo, occupyType);
        }
        return n;
    }

    /** 主订单状态跟随子订单:全部子订单状态相同时写到主订单 */
    private void syncMainStatus(String orderMainNo) {
        // An empty main number leaves nothing to sync.
        if (nvl(orderMainNo).length() == 0)
            return;
        RecordSet st = qrs("SELECT DISTINCT STATUS FROM t_mall_order WHERE ORDER_MAIN_NO=?", orderMainNo);
        // With two or more distinct sub-order statuses the main order is left unchanged.
        if (st.size() == 1) {
            int s = (int) st.get(0).getInt("STATUS");
            String col = statusTimeColumn(s);
            // Only cancel and completion times are copied to the main order; other statuses update
            // just STATUS.
            if ("CANCEL_TIME".equals(col) || "COMPLETE_TIME".equals(col))
                upd("UPDATE t_mall_order_main SET STATUS=?, " + col + "=? WHERE ORDER_MAIN_NO=?", s, now(), orderMainNo);
            else
                upd("UPDATE t_mall_order_main SET STATUS=? WHERE ORDER_MAIN_NO=?", s, orderMainNo);
        }
    }

    /**
     * 子订单状态从 oldStatus 改为 newStatus(订单当前状态须等于 oldStatus)。
     * 调用处:updateSoldStatus(ctx, ORDER_NO, OLD_STATUS, NEW_STATUS, orderType)
     */
    @Override
    public boolean updateSoldStatus(Context ctx, String orderNo, int oldStatus, int newStatus, int orderType) {
        // oldStatus acts as an optimistic guard: if another change got there first, no row matches
        // and false is returned. orderType is passed through as the occupancy type.
        return setOrderStatus(orderType, orderNo, newStatus, "AND STATUS=?", oldStatus) > 0;
    }

    /** 调用处:updateOrderStatus(ORDER_MAIN_NO, ORDER_NO, 新状态) */
    @Override
    public boolean updateOrderStatus(String orderMainNo, String orderNo, int status) {
        // Without a sub-order number every sub-order of the main order is set, with no status
        // guard; true if any of them changed.
        if (nvl(orderNo).length() == 0) {
            boolean b = false;
            for (Record r : getOrderNoBYOrderMainNo(orderMainNo))
                b |= setOrderStatus(r.getString("ORDER_NO"), status, null) > 0;
            return b;
        }
        // With a number, the sub-order must also belong to the given main order.
        return setOrderStatus(orderNo, status, "AND ORDER_MAIN_NO=?", nvl(orderMainNo)) > 0;
    }

    /**
     * 把某类快递(接口标志 DELIVER_FLAG,对应 t_mall_deliver 的 ORDER_INTERFACE_FLAG / ROUTE_INTERFACE_FLAG)
     * 在提货日 THRQ 出库的订单置为已发货。调用处:updateOrderStatus(DELIVER_FLAG, THRQ)
     */
    @Override
    public boolean updateOrderStatus(String deliverFlag, String pickupDate) {
        // An order qualifies if its carrier's order flag or route flag equals the given flag; the
        // OR lets either kind of flag work.
        RecordSet orders = qrs("SELECT o.ORDER_NO FROM t_mall_order o JOIN t_mall_deliver d ON d.DELIVER_ID=o.DELIVER_ID "
                + "WHERE (d.ORDER_INTERFACE_FLAG=? OR d.ROUTE_INTERFACE_FLAG=?) AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<10",
                deliverFlag, deliverFlag, dayStart(pickupDate), dayEnd(pickupDate));
        // Each update re-checks 3 to 9, so orders that moved in the meantime are skipped; the
        // method still returns true.
        for (Record r : orders)
            setOrderStatus(r.getString("ORDER_NO"), 10, "AND STATUS>=3 AND STATUS<10");
        return true;
    }

    /** 快递揽收后自动置为已发货。调用处:updateOrderStatusAuto(ORDER_MAIN_NO, ORDER_NO) */
    @Override
    public boolean updateOrderStatusAuto(String orderMainNo, String orderNo) {
        // Only orders in 3 to 9 move to 10, so repeated pickup notices change nothing.
        return setOrderStatus(orderNo, 10, "AND STATUS>=3 AND STATUS<10") > 0;
    }

    @Override
    public boolean updateOrderStatusAuto2(String orderMainNo, String orderNo) {
        return updateOrderStatusAuto(orderMainNo, orderNo);
    }

    /** 已送达 */
    @Override
    public boolean updateOrderArrived(String orderNo, String arrivedTime) {
        // IF(STATUS<12,12,STATUS) raises earlier statuses to 12 but leaves 12 to 19 as they are,
        // while ARRIVED_TIME is always written; a blank time means now.
        int n = upd("UPDATE t_mall_order SET STATUS=IF(STATUS<12,12,STATUS), ARRIVED_TIME=? WHERE ORDER_NO=? AND STATUS>=3 AND STATUS<20",
                nvl(arrivedTime).length() > 0 ? nvl(arrivedTime) : now(), orderNo);
        // The update bypasses setOrderStatus, so the main-order sync is called here directly.
        if (n > 0)
            syncMainStatus(getMainNoByOrderNo(orderNo));
        return n > 0;
    }

    @Override
    public void updateOrderStatusByOrderNo(String orderNo, int status) {
        // No guard: the status is written whatever the current one is.
        setOrderStatus(orderNo, status, null);
    }

    /** 某快递配送日 PSRQ 的已付款订单全部置为已发货。调用处:updateOrderStatusBatch(DELIVER_ID, PSRQ)(sold/meiyu_get_fh_all) */
    @Override
    public boolean updateOrderStatusBatch(String deliverId, String deliverDate) {
        boolean b = false;
        for (Record r : qrs("SELECT ORDER_NO FROM t_mall_order WHERE DELIVER_ID=? AND DELIVER_DATE>=? AND DELIVER_DATE<=? AND STATUS>=3 AND STATUS<10",
                nvl(deliverId), dayStart(deliverDate), dayEnd(deliverDate)))
            b |= setOrderStatus(r.getString("ORDER_NO"), 10, "AND STATUS>=3 AND STATUS<10") > 0;
        return b;
    }

    @Override
    public boolean erpCancelOrder(String orderNo) {
        // Only statuses 1 to 9 move to 0; setOrderStatus then handles any time stamp and stock
        // release for that status.
        return setOrderStatus(orderNo, 0, "AND STATUS>=1 AND STATUS<10") > 0;
    }

    @Override
    public boolean updateJdOrderStatus(String orderNo, String status) {
        // parseInt throws on non-numeric text, and there is no guard on the current status.
        return setOrderStatus(orderNo, Integer.parseInt(nvl(status)), null) > 0;
    }

    /**
     * 今天出库、交给指定快递公司(逗号分隔的 DELIVER_ID)配送、尚未发货的订单。
     * 调用处:getAllOrderTodayPS(DELIVER_IDS)
     */
    @Override
    public RecordSet getAllOrderTodayPS(String deliverIds) {
        String today = day(now());
        // Today's pickup window runs from 00:00:00 to 23:59:59 of the current date.
        return qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.DELIVER_ID IN (?) AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<10 ORDER BY o.ORDER_NO",
                split(deliverIds), dayStart(today), dayEnd(today));
    }

    /** 改配送快递公司。返回 status=1 成功 */
    @Override
    public Record updateWlManualSingle(Context ctx, String orderNo, String deliverId, String deliverName) {
        Record deliver = getDeliver(deliverId);
        // A blank name falls back to the carrier table's name, or to empty text if the carrier is
        // unknown.
        String name = nvl(deliverName).length() > 0 ? deliverName : deliver.getString("DELIVER_NAME", "");
        int n = upd("UPDATE t_mall_order SET DELIVER_ID=?, DELIVER_NAME=? WHERE ORDER_NO=?", nvl(deliverId), name, orderNo);
        Record out = new Record();
        out.put("status", n > 0 ? 1 : 0);
        out.put("message", n > 0 ? "修改成功" : "订单不存在");
        return out;
    }

    /** 解绑渠道原始单号:导入记录留下(删除它的是 deleteImportOrder),只去掉它的主订单号 */
    @Override
    public boolean deleteImportOrderMainNo(int channelId, String channelOrderNo) {
        return upd("UPDATE t_mall_order_import_record SET ORDER_MAIN_NO='' WHERE CHANNEL_ID=? AND CHANNEL_ORDER_NO=?", channelId, nvl(channelOrderNo)) > 0;
    }

    //////////////////////////////////////////////////////////////////////////
    // 订单列表、查询
    //////////////////////////////////////////////////////////////////////////

    /**
     * 后台订单列表。调用处参数依次:
     * (ctx, ORDER_SOURCE(999=全部), WL_INFO(收货人/电话/地址), SOLD_CODE(主订单号/渠道单号), ORDER_NO, OTHER_ORDER_NO(渠道单号),
     *  CUSTOMER_NAME, PSRQ(配送日), START_TIME, END_TIME(下单时间), PAGE, COUNT, CUSTOMER_ID, ORDER_CLASS(0=全部),
     *  WAYBILL_NO, 提货开始日, 提货结束日, 订单状态(0=全部), SPEED_UP)
     */
    @Override
    public Record getAllSoldPageListNewList(Context ctx, String orderSource, String wlInfo, String soldCode, String orderNo, String otherOrderNo, String customerName, String psrq, String startTime, String endTime, int page, int count, String customerId, int orderClass, String waybillNo, String pickupStartDate, String pickupEndDate, int orderStatus, String speedUp) {
        // Filters are optional; for text filters has() treats empty, "999" and "null" as off.
        String from = ORDER_FROM + " WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(orderSource)) {
            from += " AND m.ORDER_SOURCE=?";
            args.add(nvl(orderSource));
        }
        // One LIKE pattern is bound four times, once per contact column.
        if (has(wlInfo)) {
            String l = "%" + nvl(wlInfo) + "%";
            from += " AND (o.CONSIGNEE_NAME LIKE ? OR o.CONSIGNEE_PHONE LIKE ? OR o.CONSIGNEE_TEL LIKE ? OR o.CONSIGNEE_ADDR LIKE ?)";
            args.add(l);
            args.add(l);
            args.add(l);
            args.add(l);
        }
        if (has(soldCode)) {
            from += " AND (m.ORDER_MAIN_NO LIKE ? OR m.CHANNEL_ORDER_NO LIKE ?)";
            args.add("%" + nvl(soldCode) + "%");
            args.add("%" + nvl(soldCode) + "%");
        }
        if (has(orderNo)) {
            from += " AND o.ORDER_NO LIKE ?";
            args.add("%" + nvl(orderNo) + "%");
        }
        if (has(otherOrderNo)) {
            from += " AND (m.CHANNEL_ORDER_NO LIKE ? OR o.CHANNEL_ORDERDEDAIL_NO LIKE ?)";
            args.add("%" + nvl(otherOrderNo) + "%");
            args.add("%" + nvl(otherOrderNo) + "%");
        }
        if (has(customerName)) {
            from += " AND o.CONSIGNEE_NAME LIKE ?";
            args.add("%" + nvl(customerName) + "%");
        }
        if (has(psrq)) {
            from += " AND o.DELIVER_DATE>=? AND o.DELIVER_DATE<=?";
            args.add(dayStart(psrq));
            args.add(dayEnd(psrq));
        }
        if (has(startTime)) {
            from += " AND m.CREATE_TIME>=?";
            // Creation-time bounds are used as given, not widened to whole days the way the pickup
            // and delivery filters are.
            args.add(nvl(startTime));
        }
        if (has(endTime)) {
            from += " AND m.CREATE_TIME<=?";
            args.add(nvl(endTime));
        }
        if (has(customerId)) {
            from += " AND m.CUSTOMER_ID=?";
            args.add(nvl(customerId));
        }
        // 0 and 999 both mean all classes.
        if (orderClass != 0 && orderClass != 999) {
            from += " AND m.ORDER_CLASS=?";
            args.add(orderClass);
        }
        if (has(waybillNo)) {
            from += " AND o.WAYBILL_NO LIKE ?";
            args.add("%" + nvl(waybillNo) + "%");
        }
        if (has(pickupStartDate)) {
            from += " AND o.PICKUP_TIME>=?";
            args.add(dayStart(pickupStartDate));
        }
        if (has(pickupEndDate)) {
            from += " AND o.PICKUP_TIME<=?";
            args.add(dayEnd(pickupEndDate));
        }
        if (orderStatus != 0 && orderStatus != 999) {
            from += " AND o.STATUS=?";
            args.add(orderStatus);
        }
        // Newest first; products are filled only for the rows of the requested page.
        Record out = page(from, ORDER_COLUMNS, "ORDER BY m.CREATE_TIME DESC, o.ORDER_NO DESC", args, page, count);
        fillProducts((RecordSet) out.get("DATAS"));
        return out;
    }

    /**
     * 导出查询(一行一个子订单),调用处参数依次:
     * (ctx, ORDER_SOURCE, THRQ, THRQ2(提货日), PSRQ, PSRQ2(配送日), DELIVER_ID, CHANNEL_ID(1/999=全部), PROVINCE, CITY, AREA,
     *  POSITION(物流标志), ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2(下单时间), DELIVER_COUNT, DEPT,
     *  ORDER_STATUS(逗号分隔), OFFLINE_TYPE_ID)
     */
    private RecordSet searchOrders(String orderSource, String thrq, String thrq2, String psrq, String psrq2, String deliverId, int channelId,
            String province, String city, String area, String position, int orderClass, int spec, int yogurtCount, String proIds,
            int hasProDetail, String createS, String createE, int deliverCount, String dept, String orderStatus, int offlineTypeId) {
        // Builds one unpaged query from up to twenty optional filters. Text filters use has(), and
        // numeric ones use 999 (and 0 for orderClass) to mean off.
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(orderSource)) {
            sql += " AND m.ORDER_SOURCE=?";
            args.add(nvl(orderSource));
        }
        if (has(thrq)) {
            sql += " AND o.PICKUP_TIME>=?";
            args.add(dayStart(thrq));
        }
        if (has(thrq2)) {
            sql += " AND o.PICKUP_TIME<=?";
            args.add(dayEnd(thrq2));
        }
        if (has(psrq)) {
            sql += " AND o.DELIVER_DATE>=?";
            args.add(dayStart(psrq));
        }
        if (has(psrq2)) {
            sql += " AND o.DELIVER_DATE<=?";
            args.add(dayEnd(psrq2));
        }
        if (has(deliverId)) {
            sql += " AND o.DELIVER_ID IN (?)";
            args.add(split(deliverId));
        }
        // Channel ids of 999, and of 1 and below, add no filter.
        if (channelId != 999 && channelId > 1) {
            sql += " AND m.CHANNEL_ID=?";
            args.add(channelId);
        }
        if (has(province)) {
            sql += " AND o.CONSIGNEE_PROVINCENAME LIKE ?";
            args.add("%" + nvl(province) + "%");
        }
        if (has(city)) {
            sql += " AND o.CONSIGNEE_CITYNAME LIKE ?";
            args.add("%" + nvl(city) + "%");
        }
        if (has(area)) {
            sql += " AND o.CONSIGNEE_AREANAME LIKE ?";
            args.add("%" + nvl(area) + "%");
        }
        if (has(position)) {
            sql += " AND o.DC_ID IN (?)";
            args.add(split(position));
        }
        if (orderClass != 0 && orderClass != 999) {
            sql += " AND m.ORDER_CLASS=?";
            args.add(orderClass);
        }
        if (spec != 999) {
            sql += " AND o.SPEC=?";
            args.add(spec);
        }
        if (has(proIds)) {
            sql += " AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_group_product WHERE PRODUCT_ID IN (?))";
            args.add(split(proIds));
        }
        if (has(createS)) {
            sql += " AND m.CREATE_TIME>=?";
            args.add(nvl(createS).length() <= 10 ? dayStart(createS) : nvl(createS));
        }
        if (has(createE)) {
            sql += " AND m.CREATE_TIME<=?";
            args.add(nvl(createE).length() <= 10 ? dayEnd(createE) : nvl(createE));
        }
        if (deliverCount != 999) {
            sql += " AND m.DELIVER_COUNT=?";
            args.add(deliverCount);
        }
        if (has(orderStatus)) {
            List<Integer> st = new ArrayList<Integer>();
            // Status text such as "3,4,10" becomes integers; a non-numeric entry throws
            // NumberFormatException.
            for (String s : split(orderStatus))
                st.add(Integer.valueOf(s));
            sql += " AND o.STATUS IN (?)";
            args.add(st);
        }
        if (offlineTypeId != 999) {
            sql += " AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_offline_order WHERE OFFLINE_TYPE_ID=?)";
            args.add(offlineTypeId);
        }
        sql += " ORDER BY o.PICKUP_TIME, o.ORDER_NO";
        RecordSet recs = qrs(sql, args.toArray());
        fillProducts(recs);
        // YOGURT_COUNT exists only after fillProducts, so this filter runs in Java; walking
        // backwards keeps the indexes valid while removing.
        if (yogurtCount != 999) {
            for (int i = recs.size() - 1; i >= 0; i--) {
                if (recs.get(i).getInt("YOGURT_COUNT") != yogurtCount)
                    recs.remove(i);
            }
        }
        return recs;
    }

    @Override
    public RecordSet getAllSoldForSearchResult(Context ctx, String orderSource, String thrq, String thrq2, String psrq, String psrq2, String deliverId, int channelId, String province, String city, String area, String position, int orderClass, int spec, int yogurtCount, String proIds, int hasProDetail, String createS, String createE, int deliverCount, String dept, String orderStatus, int offlineTypeId) {
        RecordSet orders = searchOrders(orderSource, thrq, thrq2, psrq, psrq2, deliverId, channelId, province, city, area, position, orderClass, spec, yogurtCount, proIds, hasProDetail, createS, createE, deliverCount, dept, orderStatus, offlineTypeId);
        // 一行一个商品
        RecordSet out = new RecordSet();
        // Expands each order into one row per product line, copying all order fields; orders
        // without products are kept as a single row.
        for (Record o : orders) {
            RecordSet ps = (RecordSet) o.get("PRODUCTS");
            if (ps == null || ps.isEmpty()) {
                out.add(o);
                continue;
            }
            for (Record p : ps) {
                Record r = new Record();
                r.putAll(o);
                // PRODUCTS is dropped from the copies so each row carries only its own product,
                // exposed under both PRO_* and PRODUCT_* names.
                r.remove("PRODUCTS");
                r.put("PRO_ID", p.getString("PRODUCT_ID"));
                r.put("PRODUCT_ID", p.getString("PRODUCT_ID"));
                r.put("PRO_NAME", p.getString("PRODUCT_NAME"));
                r.put("PRODUCT_NAME", p.getString("PRODUCT_NAME"));
                r.put("QUANTITY", p.getInt("QUANTITY"));
                r.put("UNIT_PRICE", p.getString("UNIT_PRICE"));
                r.put("TOTAL_PRICE", p.getString("TOTAL_PRICE"));
                out.add(r);
            }
        }
        return out;
    }

    @Override
    public RecordSet getAllSoldForSearchResultOrderOnly(Context ctx, String orderSource, String thrq, String thrq2, String psrq, String psrq2, String deliverId, int channelId, String province, String city, String area, String position, int orderClass, int spec, int yogurtCount, String proIds, int hasProDetail, String createS, String createE, int deliverCount, String dept, String orderStatus, int offlineTypeId) {
        return searchOrders(orderSource, thrq, thrq2, psrq, psrq2, deliverId, channelId, province, city, area, position, orderClass, spec, yogurtCount, proIds, hasProDetail, createS, createE, deliverCount, dept, orderStatus, offlineTypeId);
    }

    /** 没有单独的历史库,查询与当前库相同 */
    @Override
    public RecordSet getAllSoldForSearchResultHistoryOnly(Context ctx, String orderSource, String thrq, String thrq2, String psrq, String psrq2, String deliverId, int channelId, String province, String city, String area, String position, int orderClass, int spec, int yogurtCount, String proIds, int hasProDetail, String createS, String createE, int deliverCount, String dept, String orderStatus, int offlineTypeId) {
        return searchOrders(orderSource, thrq, thrq2, psrq, psrq2, deliverId, channelId, province, city, area, position, orderClass, spec, yogurtCount, proIds, hasProDetail, createS, createE, deliverCount, dept, orderStatus, offlineTypeId);
    }

    /**
     * 按快递单号/订单号/快递公司/提货日/配送日查询。调用处:
     * getSearchAndReport(THRQ(提货日), WL_INFO(收货人或快递单号), ORDER_NO, WLGS(快递公司,999=全部), DELIVER_DATE, QY(仓库,999=全部), STATUS(999=全部))
     */
    @Override
    public RecordSet getSearchAndReport(String thrq, String wlInfo, String orderNo, String wlgs, String deliverDate, String qy, int status) {
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(thrq)) {
            // A single pickup day, widened to its 00:00:00 and 23:59:59 bounds.
            sql += " AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=?";
            args.add(dayStart(thrq));
            args.add(dayEnd(thrq));
        }
        if (has(wlInfo)) {
            String l = "%" + nvl(wlInfo) + "%";
            // The text is matched against the waybill number as well as name, phone and address.
            sql += " AND (o.WAYBILL_NO LIKE ? OR o.CONSIGNEE_NAME LIKE ? OR o.CONSIGNEE_PHONE LIKE ? OR o.CONSIGNEE_ADDR LIKE ?)";
            args.add(l);
            args.add(l);
            args.add(l);
            args.add(l);
        }
        if (has(orderNo)) {
            sql += " AND (o.ORDER_NO LIKE ? OR o.ORDER_MAIN_NO LIKE ?)";
            args.add("%" + nvl(orderNo) + "%");
            args.add("%" + nvl(orderNo) + "%");
        }
        if (has(wlgs)) {
            sql += " AND o.DELIVER_ID IN (?)";
            args.add(split(wlgs));
        }
        if (has(deliverDate)) {
            sql += " AND o.DELIVER_DATE>=? AND o.DELIVER_DATE<=?";
            args.add(dayStart(deliverDate));
            args.add(dayEnd(deliverDate));
        }
        if (has(qy)) {
            sql += " AND o.DC_ID=?";
            args.add(nvl(qy));
        }
        if (status != 999) {
            sql += " AND o.STATUS=?";
            args.add(status);
        }
        // Newest pickup first, capped at 2000 rows.
        sql += " ORDER BY o.PICKUP_TIME DESC, o.ORDER_NO LIMIT 2000";
        RecordSet recs = qrs(sql, args.toArray());
        fillProducts(recs);
        return recs;
    }

    /**
     * 还没有快递单号的订单分页。调用处:
     * (ctx, WL_INFO, SOLD_CODE, 提货日, 配送日, WLGS(999=全部), QY(仓库), PAGE, COUNT)
     */
    @Override
    public Record getAllNotExpressPageList(Context ctx, String wlInfo, String soldCode, String pickupTime, String deliverDate, int wlgs, String qy, int page, int count) {
        // Only paid sub-orders (3 to 9) whose waybill is blank or null.
        String from = ORDER_FROM + " WHERE (o.WAYBILL_NO IS NULL OR o.WAYBILL_NO='') AND o.STATUS>=3 AND o.STATUS<10";
        List<Object> args = new ArrayList<Object>();
        // The int carrier id goes through text, so 999 becomes "999" and is ignored by has(),
        // while 0 becomes "0" and does filter.
        from = notExpressFilter(from, args, wlInfo, soldCode, pickupTime, deliverDate, String.valueOf(wlgs), qy);
        Record out = page(from, ORDER_COLUMNS, "ORDER BY o.PICKUP_TIME, o.ORDER_NO", args, page, count);
        fillProducts((RecordSet) out.get("DATAS"));
        return out;
    }

    /**
     * Appends optional conditions to the given clause, and their values to args, in the same
     * order; passing empty text for a filter switches it off.
     */
    private String notExpressFilter(String from, List<Object> args, String wlInfo, String soldCode, String pickupTime, String deliverDate, String wlgs, String qy) {
        if (has(wlInfo)) {
            String l = "%" + nvl(wlInfo) + "%";
            from += " AND (o.CONSIGNEE_NAME LIKE ? OR o.CONSIGNEE_PHONE LIKE ? OR o.CONSIGNEE_ADDR LIKE ?)";
            args.add(l);
            args.add(l);
            args.add(l);
        }
        if (has(soldCode)) {
            from += " AND (o.ORDER_NO LIKE ? OR o.ORDER_MAIN_NO LIKE ?)";
            args.add("%" + nvl(soldCode) + "%");
            args.add("%" + nvl(soldCode) + "%");
        }
        if (has(pickupTime)) {
            from += " AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=?";
            args.add(dayStart(pickupTime));
            args.add(dayEnd(pickupTime));
        }
        if (has(deliverDate)) {
            from += " AND o.DELIVER_DATE>=? AND o.DELIVER_DATE<=?";
            args.add(dayStart(deliverDate));
            args.add(dayEnd(deliverDate));
        }
        if (has(wlgs)) {
            from += " AND o.DELIVER_ID IN (?)";
            args.add(split(wlgs));
        }
        if (has(qy)) {
            from += " AND o.DC_ID=?";
            args.add(nvl(qy));
        }
        return from;
    }

    /** 调用处:(channelId, WL_INFO, SOLD_CODE, 提货日, 配送日, WLGS, QY) */
    @Override
    public RecordSet getAllExpressForManualCreateSel(String channelId, String wlInfo, String soldCode, String pickupTime, String deliverDate, int wlgs, String qy) {
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.STATUS>=3 AND o.STATUS<10";
        List<Object> args = new ArrayList<Object>();
        // An optional channel list, then the shared filters; no waybill condition is added here.
        if (has(channelId)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(split(channelId));
        }
        sql = notExpressFilter(sql, args, wlInfo, soldCode, pickupTime, deliverDate, String.valueOf(wlgs), qy);
        RecordSet recs = qrs(sql + " ORDER BY o.ORDER_NO", args.toArray());
        fillProducts(recs);
        return recs;
    }

    /** 配送日(PSRQ)为这天的订单。调用处:getAllOrderByPsrq(PSRQ_OLD)(sold/express_update_psrq_batch_0_all) */
    @Override
    public RecordSet getAllOrderByPsrq(String deliverDate) {
        return qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=3 AND o.STATUS<20 ORDER BY o.ORDER_NO",
                dayStart(deliverDate), dayEnd(deliverDate));
    }

    //////////////////////////////////////////////////////////////////////////
    // 日报:销售明细 / 提货明细 / 按报表类型汇总的提货量(JXC 读取)
    //////////////////////////////////////////////////////////////////////////

    /** 逗号分隔、可能带引号的 id 串 */
    private static List<String> ids(String s) {
        List<String> ls = new ArrayList<String>();
        // Quotes are removed before splitting, and has() then drops "999" and "null" entries:
        // "'1',\"2\",999" gives [1, 2].
        for (String e : split(nvl(s).replace("'", "").replace("\"", "")))
            if (has(e))
                ls.add(e);
        return ls;
    }

    /** [start, end] 的每一天 */
    private static List<String> days(String startDate, String endDate) {
        List<String> ls = new ArrayList<String>();
        String d = day(startDate);
        // An end that is not a full date reduces the range to the start day alone.
        String e = day(endDate).length() == 10 ? day(endDate) : d;
        // String comparison works because both values are yyyy-MM-dd; 3660 iterations cap the loop
        // at roughly ten years of days.
        for (int i = 0; i < 3660 && d.compareTo(e) <= 0; i++) {
            ls.add(d);
            d = DateUtils.getAddDateByDay(d, 1, "yyyy-MM-dd");
        }
        return ls;
    }

    /** 产品(PRO_TYPES 为逗号分隔的 PRO_TYPE_ID,9 或空表示全部) */
    private RecordSet products(String proTypes) {
        List<String> types = ids(proTypes);
        // "9" stands for all types, so it is removed before deciding whether to filter.
        types.remove("9");
        if (types.isEmpty())
            return qrs("SELECT PRO_ID, PRO_NAME, PRO_NAME_SX, PRO_TYPE_ID FROM t_sys_product WHERE DELETE_TIME IS NULL ORDER BY SORT, PRO_ID");
        return qrs("SELECT PRO_ID, PRO_NAME, PRO_NAME_SX, PRO_TYPE_ID FROM t_sys_product WHERE DELETE_TIME IS NULL AND PRO_TYPE_ID IN (?) ORDER BY SORT, PRO_ID", types);
    }

    /**
     * 某天的销售明细写入 t_mall_order_sold_detail(先删后写):
     * 付款(无付款时间的按下单时间)在该日、状态 3~19 的订单,按渠道、仓库、单品汇总。
     * CHANNEL_ID_TYPE:1 线上,2 线下(在 t_offline_order 中的订单)。
     */
    @Override
    public void dailyTaskToWriteSoldReport(String date) {
        String d = day(date);
        // Groups by channel, warehouse and single product. MAX over the CASE gives 2 for a group
        // if any of its orders is in t_offline_order and not deleted, otherwise 1.
        RecordSet rs = qrs("SELECT m.CHANNEL_ID, o.DC_ID AS KW_ID, g.PRODUCT_ID AS PRO_ID, SUM(g.QUANTITY) AS C, "
                + "MAX(CASE WHEN f.ORDER_NO IS NULL THEN 1 ELSE 2 END) AS CHANNEL_ID_TYPE "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO "
                + "LEFT JOIN t_offline_order f ON f.ORDER_NO=o.ORDER_NO AND f.DELETE_TIME IS NULL "
                + "WHERE COALESCE(m.PAY_TIME, m.CREATE_TIME)>=? AND COALESCE(m.PAY_TIME, m.CREATE_TIME)<=? AND o.STATUS>=3 AND o.STATUS<20 "
                + "GROUP BY m.CHANNEL_ID, o.DC_ID, g.PRODUCT_ID", dayStart(d), dayEnd(d));
        // The day's rows are deleted before inserting, so running the same day twice replaces the
        // figures rather than doubling them.
        upd("DELETE FROM t_mall_order_sold_detail WHERE SOLD_DATE=?", d);
        for (Record r : rs) {
            upd("INSERT INTO t_mall_order_sold_detail (SOLD_DATE,CHANNEL_ID,CHANNEL_ID_TYPE,KW_ID,PRO_ID,COUNT,CREATE_TIME) VALUES (?,?,?,?,?,?,?)",
                    d, r.getInt("CHANNEL_ID"), r.getInt("CHANNEL_ID_TYPE"), r.getString("KW_ID"), r.getString("PRO_ID"), r.getInt("C"), now());
        }
    }

    @Override
    public void updateDailyTaskToWriteSoldReport(String startDate, String endDate) {
        for (String d : days(startDate, endDate))
            dailyTaskToWriteSoldReport(d);
    }

    /**
     * 某天的提货明细写入 t_mall_order_pickup_detail(先删后写):提货日为该日、状态 3~19 的订单,按渠道、仓库、单品汇总。
     */
    @Override
    public void dailyTaskToWritePickupReport(String date) {
        String d = day(date);
        // ORDER_COUNT counts distinct orders per group, since one order can contribute several
        // product rows.
        RecordSet rs = qrs("SELECT m.CHANNEL_ID, o.DC_ID AS KW_ID, g.PRODUCT_ID AS PRO_ID, SUM(g.QUANTITY) AS C, COUNT(DISTINCT o.ORDER_NO) AS ORDER_COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO "
                + "WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20 "
                + "GROUP BY m.CHANNEL_ID, o.DC_ID, g.PRODUCT_ID", dayStart(d), dayEnd(d));
        upd("DELETE FROM t_mall_order_pickup_detail WHERE PICK_DATE=?", d);
        for (Record r : rs) {
            upd("INSERT INTO t_mall_order_pickup_detail (PICK_DATE,CHANNEL_ID,KW_ID,PRO_ID,COUNT,ORDER_COUNT,CREATE_TIME) VALUES (?,?,?,?,?,?,?)",
                    d, r.getInt("CHANNEL_ID"), r.getString("KW_ID"), r.getString("PRO_ID"), r.getInt("C"), r.getInt("ORDER_COUNT"), now());
        }
    }

    @Override
    public void updateDailyTaskToWritePickReport(String startDate, String endDate) {
        for (String d : days(startDate, endDate))
            dailyTaskToWritePickupReport(d);
    }

    /**
     * 按报表类型(SoldReportUtil 的 weiXin、tianMao ... 类型号,写在 CHANNEL_ID 列)汇总每天每仓每单品的提货量,
     * 写入 t_mall_order_pickup_detail_count(JXC 读取)。调用处:(仓库ID列表, 报表类型列表, 开始日, 结束日)
     */
    @Override
    public void updateDailyTaskToWritePickReportCount(List<String> kwIds, List<Integer> reportTypes, String startDate, String endDate) {
        // Nothing runs without warehouses or report types.
        if (kwIds == null || kwIds.isEmpty() || reportTypes == null)
            return;
        for (String d : days(startDate, endDate)) {
            for (Integer type : reportTypes) {
                // For each day and report type, the orders come from SoldReportUtil together with
                // their warehouse; products are then summed per warehouse and product.
                RecordSet orders = SoldReportUtil.getOrderByReportType(d, d, kwIds, type, new ArrayList<String>());
                Map<String, Record> sum = new LinkedHashMap<String, Record>();
                Map<String, String> kwOf = new HashMap<String, String>();
                List<String> orderNos = new ArrayList<String>();
                for (Record o : orders) {
                    orderNos.add(o.getString("ORDER_NO"));
                    // Remembers each order's warehouse so that product rows, which carry only
                    // ORDER_NO, can be keyed by warehouse.
                    kwOf.put(o.getString("ORDER_NO"), o.getString("KW_ID"));
                }
                if (!orderNos.isEmpty()) {
                    RecordSet ps = qrs("SELECT ORDER_NO, PRODUCT_ID, SUM(QUANTITY) AS C FROM t_mall_order_group_product WHERE ORDER_NO IN (?) GROUP BY ORDER_NO, PRODUCT_ID", orderNos);
                    for (Record p : ps) {
                        String kw = kwOf.get(p.getString("ORDER_NO"));
                        // The key is warehouse|product: two orders of warehouse K with 3 and 2 of
                        // product P give one row K, P, 5.
                        String k = kw + "|" + p.getString("PRODUCT_ID");
                        Record r = sum.get(k);
                        if (r == null) {
                            r = Record.of("KW_ID", kw, "PRO_ID", p.getString("PRODUCT_ID"), "COUNT", 0L);
                            sum.put(k, r);
                        }
                        r.put("COUNT", r.getInt("COUNT") + p.getInt("C"));
                    }
                }
                // The delete runs even when no orders were found, so stale figures for that day,
                // type and set of warehouses are cleared.
                upd("DELETE FROM t_mall_order_pickup_detail_count WHERE PICK_DATE=? AND CHANNEL_ID=? AND KW_ID IN (?)", d, type, kwIds);
                for (Record r : sum.values()) {
                    upd("INSERT INTO t_mall_order_pickup_detail_count (PICK_DATE,CHANNEL_ID,KW_ID,PRO_ID,COUNT,CREATE_TIME) VALUES (?,?,?,?,?,?)",
                            d, type, r.getString("KW_ID"), r.getString("PRO_ID"), r.getInt("COUNT"), now());
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // 报表查询
    //////////////////////////////////////////////////////////////////////////

    /**
     * 进销存:每个产品一行,字段与 makeExcelForjxc 一致(QCSL 期初、SCSL 生产、各销售类型、BF 报废、PDCY 盘点差异、JY 结余)。
     * 调用处:dailyReportJxc(仓库ID串, 开始日, 结束日, PRO_TYPES)
     */
    @Override
    public RecordSet dailyReportJxc(String kwIds, String startDate, String endDate, String proTypes) {
        // A start that is not a full date means today, and an end that is not one means the start
        // day.
        String s = day(startDate).length() == 10 ? day(startDate) : day(now());
        String e = day(endDate).length() == 10 ? day(endDate) : s;
        // One JXC instance covers the whole range and all warehouses, and each product's figures
        // are read from it.
        JXC jxc = new JXC(s, e, ids(kwIds));
        RecordSet out = new RecordSet();
        for (Record p : products(proTypes)) {
            String proId = p.getString("PRO_ID");
            Record r = new Record();
            r.put("PRO_ID", proId);
            r.put("PRO_NAME", p.getString("PRO_NAME"));
            // PRO_NAME_SX falls back to PRO_NAME when the short name is empty.
            r.put("PRO_NAME_SX", p.getString("PRO_NAME_SX").length() > 0 ? p.getString("PRO_NAME_SX") : p.getString("PRO_NAME"));
            r.put("PRO_TYPE_ID", p.getInt("PRO_TYPE_ID"));
            // Opening stock is read at the start date and the balance at the end date; the other
            // figures cover the range.
            r.put("QCSL", jxc.getQCSL(s, proId));
            r.put("SCSL", jxc.getSCSL(proId));
            r.put("LYSC", jxc.getLYSC(proId));
            r.put("PSSY", jxc.getPSSY(proId));
            r.put("WX", jxc.getWX(proId));
            r.put("TM", jxc.getTM(proId));
            r.put("QDXS", jxc.getQDXS(proId));
            r.put("DSFXS", jxc.getDSFXS(proId));
            r.put("QDXX", jxc.getQDXX(proId));
            r.put("DSFXX", jxc.getDSFXX(proId));
            r.put("MD", jxc.getMD(proId));
            r.put("DT", jxc.getDT(proId));
            r.put("RL", jxc.getRL(proId));
            r.put("YF", jxc.getYF(proId));
            r.put("SJ", jxc.getSJ(proId));
            r.put("QYHD", jxc.getQYHD(proId));
            r.put("FCDB", jxc.getFCDB(proId));
            r.put("BF", jxc.getBF(proId));
            r.put("PDCY", jxc.getPDCY(proId));
            r.put("JY", jxc.getJY(e, proId));
            out.add(r);
        }
        return out;
    }

    /** 进销存订单数据:按报表类型汇总期间提货的单品数量(读 t_mall_order_pickup_detail_count) */
    @Override
    public RecordSet dailyReportOrderJxc(String kwIds, String startDate, String endDate) {
        List<String> kws = ids(kwIds);
        String sql = "SELECT c.CHANNEL_ID AS REPORT_TYPE, c.PRO_ID, p.PRO_NAME_SX, SUM(c.COUNT) AS COUNT FROM t_mall_order_pickup_detail_count c "
                + "LEFT JOIN t_sys_product p ON p.PRO_ID=c.PRO_ID WHERE c.PICK_DATE>=? AND c.PICK_DATE<=?";
        List<Object> args = new ArrayList<Object>();
        args.add(day(startDate));
        args.add(day(endDate));
        if (!kws.isEmpty()) {
            sql += " AND c.KW_ID IN (?)";
            args.add(kws);
        }
        return qrs(sql + " GROUP BY c.CHANNEL_ID, c.PRO_ID, p.PRO_NAME_SX ORDER BY c.CHANNEL_ID, c.PRO_ID", args.toArray());
    }

    /** 线上(XS:微信、天猫、渠道线上、第三方线上、极速达)/线下(XX:其余)报表类型的单品提货量 */
    @Override
    public RecordSet dailyReportXsOrderJxc(String xsxx, String startDate, String endDate) {
        List<Integer> online = Arrays.asList(SoldReportUtil.weiXin, SoldReportUtil.tianMao, SoldReportUtil.quDaoXianShang,
                SoldReportUtil.diSanFangXianShang, SoldReportUtil.jiSuDa);
        String sql = "SELECT c.PRO_ID, p.PRO_NAME_SX, SUM(c.COUNT) AS COUNT FROM t_mall_order_pickup_detail_count c "
                + "LEFT JOIN t_sys_product p ON p.PRO_ID=c.PRO_ID WHERE c.PICK_DATE>=? AND c.PICK_DATE<=? AND c.CHANNEL_ID "
                + ("XX".equalsIgnoreCase(nvl(xsxx)) ? "NOT IN (?)" : "IN (?)");
        return qrs(sql + " GROUP BY c.PRO_ID, p.PRO_NAME_SX ORDER BY c.PRO_ID", day(startDate), day(endDate), online);
    }

    /**
     * 销售日报(读 t_mall_order_sold_detail):每天每个产品一行。
     * 调用处:dailyReport(CHANNEL_ID(999=全部), 开始日, 结束日, CHANNEL_ID_LX(1 线上 2 线下,其它全部), PRO_TYPES)
     */
    @Override
    public RecordSet dailyReport(String channelId, String startDate, String endDate, String channelIdLx, String proTypes) {
        String sql = "SELECT d.SOLD_DATE AS DATE, d.PRO_ID, p.PRO_NAME, p.PRO_NAME_SX, p.PRO_TYPE_ID, SUM(d.COUNT) AS COUNT "
                + "FROM t_mall_order_sold_detail d LEFT JOIN t_sys_product p ON p.PRO_ID=d.PRO_ID WHERE d.SOLD_DATE>=? AND d.SOLD_DATE<=?";
        List<Object> args = new ArrayList<Object>();
        args.add(day(startDate));
        // An end that is not a full date collapses the range to the start day.
        args.add(day(endDate).length() == 10 ? day(endDate) : day(startDate));
        if (has(channelId)) {
            sql += " AND d.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        // Only 1 and 2 filter on CHANNEL_ID_TYPE; any other value includes both.
        if ("1".equals(nvl(channelIdLx)) || "2".equals(nvl(channelIdLx))) {
            sql += " AND d.CHANNEL_ID_TYPE=?";
            args.add(Integer.valueOf(nvl(channelIdLx)));
        }
        List<String> types = ids(proTypes);
        // The product-type list drops "9", the all-types marker.
        types.remove("9");
        if (!types.isEmpty()) {
            sql += " AND p.PRO_TYPE_ID IN (?)";
            args.add(types);
        }
        return qrs(sql + " GROUP BY d.SOLD_DATE, d.PRO_ID, p.PRO_NAME, p.PRO_NAME_SX, p.PRO_TYPE_ID ORDER BY d.SOLD_DATE, d.PRO_ID", args.toArray());
    }

    /**
     * 提货日报(读 t_mall_order_pickup_detail):每天每个产品一行。
     * 调用处:dailyReportTh(CHANNEL_TYPES(渠道ID串,999=全部), 仓库ID串, 开始日, 结束日, PRO_TYPES, XSXX, CHANNEL_ID_LX)
     */
    @Override
    public RecordSet dailyReportTh(String channelTypes, String kwIds, String startDate, String endDate, String proTypes, String xsxx, String channelIdLx) {
        String sql = "SELECT d.PICK_DATE AS DATE, d.PRO_ID, p.PRO_NAME, p.PRO_NAME_SX, p.PRO_TYPE_ID, SUM(d.COUNT) AS COUNT "
                + "FROM t_mall_order_pickup_detail d LEFT JOIN t_sys_product p ON p.PRO_ID=d.PRO_ID WHERE d.PICK_DATE>=? AND d.PICK_DATE<=?";
        List<Object> args = new ArrayList<Object>();
        args.add(day(startDate));
        args.add(day(endDate).length() == 10 ? day(endDate) : day(startDate));
        if (has(channelTypes)) {
            sql += " AND d.CHANNEL_ID IN (?)";
            args.add(ids(channelTypes));
        }
        List<String> kws = ids(kwIds);
        if (!kws.isEmpty()) {
            sql += " AND d.KW_ID IN (?)";
            args.add(kws);
        }
        List<String> types = ids(proTypes);
        types.remove("9");
        if (!types.isEmpty()) {
            sql += " AND p.PRO_TYPE_ID IN (?)";
            args.add(types);
        }
        return qrs(sql + " GROUP BY d.PICK_DATE, d.PRO_ID, p.PRO_NAME, p.PRO_NAME_SX, p.PRO_TYPE_ID ORDER BY d.PICK_DATE, d.PRO_ID", args.toArray());
    }

    /**
     * 期间各产品提货量(按提货日)。每个产品一行,列依次:PRO_ID、PRO_CODE、PRO_NAME_SX、PRO_TYPE、COUNT(总计,直接读订单)、
     * WX、TM、QDXS、QDXX、MD、DT(各报表类型,读 t_mall_order_pickup_detail_count)。
     * 调用处:dailyReportThProductAll(渠道ID(999=全部), 开始日, 结束日, 仓库ID(999=全部))
     */
    @Override
    public RecordSet dailyReportThProductAll(String channelId, String startDate, String endDate, String kw) {
        // A blank end date means the single start day.
        String e = nvl(endDate).length() > 0 ? endDate : startDate;
        String sql = "SELECT g.PRODUCT_ID AS PRO_ID, p.PRO_CODE, p.PRO_NAME_SX, p.PRO_TYPE, SUM(g.QUANTITY) AS COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO "
                + "LEFT JOIN t_sys_product p ON p.PRO_ID=g.PRODUCT_ID WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(e));
        if (has(channelId)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        if (has(kw)) {
            sql += " AND o.DC_ID IN (?)";
            args.add(ids(kw));
        }
        // COUNT is summed straight from the orders with the channel and warehouse filters, while
        // the per-type columns below come from the count table with only the warehouse filter.
        RecordSet rs = qrs(sql + " GROUP BY g.PRODUCT_ID, p.PRO_CODE, p.PRO_NAME_SX, p.PRO_TYPE ORDER BY g.PRODUCT_ID", args.toArray());
        String csql = "SELECT CHANNEL_ID, PRO_ID, SUM(COUNT) AS C FROM t_mall_order_pickup_detail_count WHERE PICK_DATE>=? AND PICK_DATE<=?";
        List<Object> cargs = new ArrayList<Object>();
        cargs.add(day(startDate));
        cargs.add(day(e));
        if (has(kw)) {
            csql += " AND KW_ID IN (?)";
            cargs.add(ids(kw));
        }
        RecordSet counts = qrs(csql + " GROUP BY CHANNEL_ID, PRO_ID", cargs.toArray());
        // Each output column sums the count-table rows whose CHANNEL_ID equals the paired code; a
        // product with no such rows gets 0.
        String[][] cols = {{"WX", "16"}, {"TM", "17"}, {"QDXS", "42"}, {"QDXX", "43"}, {"MD", "3"}, {"DT", "2"}};
        for (Record r : rs) {
            for (String[] c : cols) {
                long n = 0;
                // A nested scan over all count rows for each product and each column.
                for (Record x : counts)
                    if (x.getString("CHANNEL_ID").equals(c[1]) && x.getString("PRO_ID").equals(r.getString("PRO_ID")))
                        n += x.getInt("C");
                r.put(c[0], n);
            }
        }
        return rs;
    }

    /** 预售:某日之后各提货日已下单的产品数量。调用处:dailyReportPreSold(开始日, 仓库ID串) */
    @Override
    public RecordSet dailyReportPreSold(String startDate, String kwIds) {
        String sql = "SELECT DATE(o.PICKUP_TIME) AS DATE, g.PRODUCT_ID AS PRO_ID, p.PRO_NAME_SX, SUM(g.QUANTITY) AS COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO LEFT JOIN t_sys_product p ON p.PRO_ID=g.PRODUCT_ID "
                + "WHERE o.PICKUP_TIME>=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        // A blank start means today; there is no upper bound, so every later pickup day is
        // included.
        args.add(dayStart(nvl(startDate).length() > 0 ? startDate : now()));
        List<String> kws = ids(kwIds);
        if (!kws.isEmpty()) {
            sql += " AND o.DC_ID IN (?)";
            args.add(kws);
        }
        RecordSet rs = qrs(sql + " GROUP BY DATE(o.PICKUP_TIME), g.PRODUCT_ID, p.PRO_NAME_SX ORDER BY DATE, g.PRODUCT_ID", args.toArray());
        // DATE from SQL is cut to yyyy-MM-dd text.
        for (Record r : rs)
            r.put("DATE", day(r.getString("DATE")));
        return rs;
    }

    /** 预售(按产品类型),调用处:dailyReportPreSoldSinglePro(开始日, 结束日, 仓库ID串, PRO_TYPES) */
    @Override
    public RecordSet dailyReportPreSoldSinglePro(String startDate, String endDate, String kwIds, String proTypes) {
        String sql = "SELECT DATE(o.PICKUP_TIME) AS DATE, g.PRODUCT_ID AS PRO_ID, p.PRO_NAME_SX, SUM(g.QUANTITY) AS COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO LEFT JOIN t_sys_product p ON p.PRO_ID=g.PRODUCT_ID "
                + "WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(nvl(endDate).length() > 0 ? endDate : startDate));
        List<String> kws = ids(kwIds);
        if (!kws.isEmpty()) {
            sql += " AND o.DC_ID IN (?)";
            args.add(kws);
        }
        List<String> types = ids(proTypes);
        types.remove("9");
        if (!types.isEmpty()) {
            sql += " AND p.PRO_TYPE_ID IN (?)";
            args.add(types);
        }
        RecordSet rs = qrs(sql + " GROUP BY DATE(o.PICKUP_TIME), g.PRODUCT_ID, p.PRO_NAME_SX ORDER BY DATE, g.PRODUCT_ID", args.toArray());
        for (Record r : rs)
            r.put("DATE", day(r.getString("DATE")));
        return rs;
    }

    //////////////////////////////////////////////////////////////////////////
    // 收货信息修改
    //////////////////////////////////////////////////////////////////////////

    /** 收货人。调用处:(ORDER_NO, CONSIGNEE_NAME, CONSIGNEE_PHONE) */
    @Override
    public boolean updateSoldExpressSingleShowEdit1Shr(String orderNo, String consigneeName, String consigneePhone) {
        // Both name and phone are overwritten; a blank value is stored as empty text.
        return upd("UPDATE t_mall_order SET CONSIGNEE_NAME=?, CONSIGNEE_PHONE=? WHERE ORDER_NO=?", nvl(consigneeName), nvl(consigneePhone), orderNo) > 0;
    }

    /** 配送时段。调用处:(ORDER_NO, DELIVER_TIME) */
    @Override
    public boolean updateSoldExpressSingleShowEdit3Pssd(String orderNo, String deliverTime) {
        return upd("UPDATE t_mall_order SET DELIVER_TIME=? WHERE ORDER_NO=?", nvl(deliverTime), orderNo) > 0;
    }

    /**
     * 收货地址。调用处:(ORDER_NO, 省名, 市名, 区名, AREA_ID, 区号AC, DELIVER_ID, DELIVER_NAME, 地址, 门牌, 出货仓库DC_ID)
     */
    @Override
    public boolean updateSoldExpressSingleShowEdit4sfsq(String orderNo, String provinceName, String cityName, String areaName, String areaId, String ac, String deliverId, String deliverName, String address, String houseNum, String dcId) {
        // Address, carrier and warehouse are all replaced in one statement, with each blank value
        // stored as empty text.
        return upd("UPDATE t_mall_order SET CONSIGNEE_PROVINCENAME=?, CONSIGNEE_CITYNAME=?, CONSIGNEE_AREANAME=?, CONSIGNEE_AREAID=?, CONSIGNEE_AC=?, "
                + "DELIVER_ID=?, DELIVER_NAME=?, CONSIGNEE_ADDR=?, CONSIGNEE_HOUSENUM=?, DC_ID=? WHERE ORDER_NO=?",
                nvl(provinceName), nvl(cityName), nvl(areaName), nvl(areaId), nvl(ac), nvl(deliverId), nvl(deliverName), nvl(address), nvl(houseNum), nvl(dcId), orderNo) > 0;
    }

    /** 配送日与提货日。调用处:(ORDER_NO, 配送日PSRQ, 提货日THRQ) */
    @Override
    public boolean updateSoldExpressSingleShowEdit5psrq(String orderNo, String deliverDate, String pickupDate) {
        // Without a pickup date only the delivery date changes; both are stored at 00:00:00.
        if (nvl(pickupDate).length() == 0)
            return upd("UPDATE t_mall_order SET DELIVER_DATE=? WHERE ORDER_NO=?", dayStart(deliverDate), orderNo) > 0;
        return upd("UPDATE t_mall_order SET DELIVER_DATE=?, PICKUP_TIME=? WHERE ORDER_NO=?", dayStart(deliverDate), dayStart(pickupDate), orderNo) > 0;
    }

    @Override
    public boolean updateOrderPackagePickTimeByOrderNo(String orderNo, String pickupTime) {
        // Stored at 00:00:00 of the given day.
        return upd("UPDATE t_mall_order SET PICKUP_TIME=? WHERE ORDER_NO=?", dayStart(pickupTime), orderNo) > 0;
    }

    /** 调用处:updateOrderKwAndPickTime(ORDER_NO, 新提货时间, 新库位) */
    @Override
    public boolean updateOrderKwAndPickTime(String orderNo, String pickupTime, String kw) {
        // Warehouse and pickup change together; occupyReset moves the stock occupancy separately.
        return upd("UPDATE t_mall_order SET DC_ID=?, PICKUP_TIME=? WHERE ORDER_NO=?", nvl(kw), dayStart(pickupTime), orderNo) > 0;
    }

    @Override
    public boolean updateOrderSpec(String orderNo, int spec) {
        return upd("UPDATE t_mall_order SET SPEC=? WHERE ORDER_NO=?", spec, orderNo) > 0;
    }

    //////////////////////////////////////////////////////////////////////////
    // 地区
    //////////////////////////////////////////////////////////////////////////

    @Override
    public Record getSingleArea(String areaId) {
        // The id is trimmed; an unknown id gives an empty Record.
        return qrec("SELECT * FROM t_sys_area WHERE AREA_ID=?", nvl(areaId));
    }

    @Override
    public Record getSingleCity(String cityId) {
        return qrec("SELECT * FROM t_sys_city WHERE CITY_ID=?", nvl(cityId));
    }

    @Override
    public Record getSingleProvince(String provinceId) {
        return qrec("SELECT * FROM t_sys_province WHERE PROVINCE_ID=?", nvl(provinceId));
    }

    @Override
    public Record getSingleProvinceByName(String provinceName) {
        // Prefix match with the lowest id first, so a short name returns the first matching
        // province.
        return qrec("SELECT * FROM t_sys_province WHERE PROVINCE_NAME LIKE ? ORDER BY PROVINCE_ID", nvl(provinceName) + "%");
    }

    @Override
    public Record getSingleCityByName(String cityName) {
        return qrec("SELECT * FROM t_sys_city WHERE CITY_NAME LIKE ? ORDER BY CITY_ID", nvl(cityName) + "%");
    }

    @Override
    public Record getCityByName(String cityName) {
        return getSingleCityByName(cityName);
    }

    /** 调用处:getAreaByName(城市名, 区县名) */
    @Override
    public Record getAreaByName(String cityName, String areaName) {
        // Both names are prefix matches; the first area by id wins when several match.
        return qrec("SELECT a.*, c.CITY_NAME, c.PROVINCE_ID, c.AC FROM t_sys_area a JOIN t_sys_city c ON c.CITY_ID=a.CITY_ID "
                + "WHERE c.CITY_NAME LIKE ? AND a.AREA_NAME LIKE ? ORDER BY a.AREA_ID", nvl(cityName) + "%", nvl(areaName) + "%");
    }

    /** 调用处:getAllAreaByName(CITY_ID, 区县名) */
    @Override
    public RecordSet getAllAreaByName(String cityId, String areaName) {
        return qrs("SELECT * FROM t_sys_area WHERE CITY_ID=? AND AREA_NAME LIKE ? ORDER BY AREA_ID", nvl(cityId), nvl(areaName) + "%");
    }

    @Override
    public RecordSet getAllProvince() {
        return qrs("SELECT * FROM t_sys_province ORDER BY PROVINCE_ID");
    }

    @Override
    public RecordSet getAllCity() {
        return qrs("SELECT * FROM t_sys_city ORDER BY CITY_ID");
    }

    @Override
    public RecordSet getAllCityByProvince(String provinceId) {
        return qrs("SELECT * FROM t_sys_city WHERE PROVINCE_ID=? ORDER BY CITY_ID", nvl(provinceId));
    }

    @Override
    public RecordSet getAllAreaByCity(String cityId) {
        return qrs("SELECT * FROM t_sys_area WHERE CITY_ID=? ORDER BY AREA_ID", nvl(cityId));
    }

    @Override
    public RecordSet getAllProvinceForOrder(int transportType) {
        // Only rows with STATUS 1 are offered for ordering.
        return qrs("SELECT * FROM t_sys_province WHERE STATUS=1 ORDER BY PROVINCE_ID");
    }

    @Override
    public RecordSet getAllCityByProvinceForOrder(String provinceId, int transportType) {
        return qrs("SELECT * FROM t_sys_city WHERE PROVINCE_ID=? AND STATUS=1 ORDER BY CITY_ID", nvl(provinceId));
    }

    @Override
    public RecordSet getAllAreaByCityForOrder(String cityId, int transportType) {
        return qrs("SELECT * FROM t_sys_area WHERE CITY_ID=? AND STATUS=1 ORDER BY AREA_ID", nvl(cityId));
    }

    //////////////////////////////////////////////////////////////////////////
    // 商品:运输类型、秒杀
    //////////////////////////////////////////////////////////////////////////

    private static String productIdOf(Record p) {
        // Accepts records keyed by PRODUCT_ID, as in order lines, or by PRO_ID, as in product
        // rows.
        String id = p.getString("PRODUCT_ID");
        return id.length() > 0 ? id : p.getString("PRO_ID");
    }

    /** 一组商品的运输类型:取各商品 TRANSPORT_TYPE 的最大值 */
    @Override
    public int getProductsTransportType(RecordSet products) {
        // Null or empty input gives 0 without querying.
        if (products == null || products.isEmpty())
            return 0;
        List<String> ids = new ArrayList<String>();
        for (Record p : products)
            ids.add(productIdOf(p));
        // The highest TRANSPORT_TYPE wins, so one item that needs a stricter type sets it for the
        // whole group; unknown ids are ignored.
        return (int) qrec("SELECT IFNULL(MAX(TRANSPORT_TYPE),0) AS T FROM t_sys_product WHERE PRO_ID IN (?)", ids).getInt("T", 0);
    }

    @Override
    public int getOrderTransportType(String orderNo) {
        // Uses the order's product lines, whose ids sit under PRODUCT_ID.
        return getProductsTransportType(getAllOrderProduct(orderNo));
    }

    /** 是否全部是秒杀商品(PRO_TYPE_ID = Constants.PRO_TYPE_FLASHBUY_ID) */
    @Override
    public boolean ifAllFlashBuy(RecordSet products) {
        // An empty list is never counted as all flash-buy.
        if (products == null || products.isEmpty())
            return false;
        List<String> ids = new ArrayList<String>();
        for (Record p : products)
            ids.add(productIdOf(p));
        Record r = qrec("SELECT COUNT(*) AS C, SUM(CASE WHEN PRO_TYPE_ID=? THEN 1 ELSE 0 END) AS F FROM t_sys_product WHERE PRO_ID IN (?)",
                com.mirifen.common.Constants.PRO_TYPE_FLASHBUY_ID, ids);
        // C counts product rows found for the ids and F those of the flash-buy type. Duplicate and
        // unknown ids add nothing, and C must be positive.
        return r.getInt("C") > 0 && r.getInt("C") == r.getInt("F");
    }

    //////////////////////////////////////////////////////////////////////////
    // 订单商品写入(线下订单改商品)
    //////////////////////////////////////////////////////////////////////////

    @Override
    public boolean deleteMallOrderProduct(String orderNo) {
        // True only when at least one line existed.
        return upd("DELETE FROM t_mall_order_product WHERE ORDER_NO=?", orderNo) > 0;
    }

    @Override
    public boolean deleteMallProductDetailOrderNo(String orderNo) {
        return upd("DELETE FROM t_mall_order_group_product WHERE ORDER_NO=?", orderNo) > 0;
    }

    /**
     * t_mall_order_product 一行。调用处:
     * (ORDER_PRODUCT_NO, ORDER_MAIN_NO, ORDER_NO, CHANNEL_ORDERPRODUCT_NO, GROUP_TYPE, GROUP_ID, PRODUCT_ID, PRODUCT_NAME, UNIT_PRICE,
     *  QUANTITY, DELIVER_QUANTITY, TOTAL_PRICE, ACTIVITY_NO, TICKET_FLAG, TICKET_AMOUNT, ORIGINAL_PRICE)
     */
    @Override
    public boolean saveMallOrderProduct(String orderProductNo, String orderMainNo, String orderNo, String channelOrderProductNo, int groupType, String groupId, String productId, String productName, String unitPrice, int quantity, int deliverQuantity, String totalPrice, String activityNo, String ticketFlag, String ticketAmount, String originalPrice) {
        // Blank numeric texts are stored as 0 through num(), and text ids are trimmed.
        return upd("INSERT INTO t_mall_order_product (ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,CHANNEL_ORDERPRODUCT_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,"
                + "UNIT_PRICE,QUANTITY,DELIVER_QUANTITY,TOTAL_PRICE,ACTIVITY_NO,TICKET_FLAG,TICKET_AMOUNT,ORIGINAL_PRICE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                orderProductNo, orderMainNo, orderNo, nvl(channelOrderProductNo), groupType, nvl(groupId), productId, nvl(productName),
                num(unitPrice), quantity, deliverQuantity, num(totalPrice), nvl(activityNo), num(ticketFlag), num(ticketAmount), num(originalPrice)) > 0;
    }

    /**
     * t_mall_order_group_product 一行(拆开后的单品)。调用处:
     * (ORDER_PRODUCT_NO, ORDER_MAIN_NO, ORDER_NO, GROUP_TYPE, GROUP_ID, PRODUCT_ID, PRODUCT_NAME, UNIT_PRICE, QUANTITY)
     */
    @Override
    public boolean saveMallProductDetail(String orderProductNo, String orderMainNo, String orderNo, int groupType, String groupId, String productId, String productName, String unitPrice, int quantity) {
        // ORDER_GROUP_ID is a fresh random id; ORDER_PRODUCT_NO ties the row to its order product
        // line.
        return upd("INSERT INTO t_mall_order_group_product (ORDER_GROUP_ID,ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?)", RandomUtils.generateStrId(), orderProductNo, orderMainNo, orderNo, groupType, nvl(groupId), productId,
                nvl(productName), num(unitPrice), quantity) > 0;
    }

    /** 金额/数字文本,空为 0 */
    private static String num(String s) {
        s = nvl(s);
        // Example: "" and null both give "0", while " 12.5 " gives "12.5".
        return s.length() == 0 ? "0" : s;
    }

    //////////////////////////////////////////////////////////////////////////
    // 包裹与打印
    //////////////////////////////////////////////////////////////////////////

    @Override
    public RecordSet getPackageCodeByOrderNo(String orderNo) {
        // EPEC_TYPE is repeated as PACKAGE_TYPE_ID for callers that read that name.
        return qrs("SELECT p.*, p.EPEC_TYPE AS PACKAGE_TYPE_ID FROM t_mall_order_package p WHERE p.ORDER_NO=? ORDER BY p.PACKAGE_CODE", orderNo);
    }

    @Override
    public long getOrderPackageCount(String orderNo) {
        // COUNT(*) returns 0 for an order without packages, so existsOrderPackge is a plain > 0
        // test.
        return qrec("SELECT COUNT(*) AS C FROM t_mall_order_package WHERE ORDER_NO=?", orderNo).getInt("C", 0);
    }

    @Override
    public boolean existsOrderPackge(String orderNo) {
        return getOrderPackageCount(orderNo) > 0;
    }

    @Override
    public RecordSet getPackageProducts(String packageCode) {
        // Package lines with the product's short name; lines whose product is unknown keep a null
        // short name.
        return qrs("SELECT pp.*, s.PRO_NAME_SX FROM t_mall_order_package_product pp LEFT JOIN t_sys_product s ON s.PRO_ID=pp.PRO_ID WHERE pp.PACKAGE_CODE=?", packageCode);
    }

    /** 包材(t_sys_package_material,按包裹类型) */
    @Override
    public RecordSet getPackageMaterial(String packageTypeId) {
        return qrs("SELECT m.*, w.WL_CODE FROM t_sys_package_material m LEFT JOIN t_sys_wl w ON w.WL_ID=m.WL_ID WHERE m.TYPE_ID=?", nvl(packageTypeId));
    }

    /** 订单商品件数(单品数量合计),includeAll 为 false 时不计赠品/卡券类 */
    @Override
    public int getOrderBoxCount(String orderNo, boolean includeAll) {
        if (includeAll)
            return (int) qrec("SELECT IFNULL(SUM(QUANTITY),0) AS C FROM t_mall_order_group_product WHERE ORDER_NO=?", orderNo).getInt("C", 0);
        // Gift and card product types are excluded; items missing from t_sys_product still count
        // because of the IS NULL branch.
        return (int) qrec("SELECT IFNULL(SUM(g.QUANTITY),0) AS C FROM t_mall_order_group_product g LEFT JOIN t_sys_product s ON s.PRO_ID=g.PRODUCT_ID "
                + "WHERE g.ORDER_NO=? AND (s.PRO_TYPE_ID IS NULL OR s.PRO_TYPE_ID NOT IN (?))", orderNo,
                Arrays.asList(com.mirifen.common.Constants.PRO_TYPE_GIFT_ID, com.mirifen.common.Constants.PRO_TYPE_CARDS_ID)).getInt("C", 0);
    }

    /** 包裹规格:按件数,6 件及以下为 6,否则 12 */
    @Override
    public int getOrderPackageSpec(String orderNo) {
        int n = getOrderBoxCount(orderNo, false);
        // Example: 6 counted items give spec 6, and 7 give 12.
        return n <= 6 ? 6 : 12;
    }

    /**
     * 装箱:删掉旧包裹,把订单商品按规格(每箱件数 spec,<=0 时一个包裹)装入包裹,
     * 写 t_mall_order_package 与 t_mall_order_package_product。
     */
    @Override
    public boolean packageOrderProduct(Context ctx, String orderNo, int spec) {
        // Returns false for an unknown order before touching any package.
        Record order = qrec("SELECT ORDER_NO, ORDER_MAIN_NO, STATUS FROM t_mall_order WHERE ORDER_NO=?", orderNo);
        if (order.isEmpty())
            return false;
        // Old packages and their product lines are removed first, so repacking never duplicates
        // them.
        deleteOldPackage(orderNo);
        // Quantities are summed per product across all lines, ordered by product id.
        RecordSet ps = qrs("SELECT PRODUCT_ID, MAX(PRODUCT_NAME) AS PRODUCT_NAME, SUM(QUANTITY) AS Q FROM t_mall_order_group_product WHERE ORDER_NO=? GROUP BY PRODUCT_ID ORDER BY PRODUCT_ID", orderNo);
        Map<String, String> names = new HashMap<String, String>();
        for (Record p : ps)
            names.put(p.getString("PRODUCT_ID"), p.getString("PRODUCT_NAME"));
        // inBox counts the items in the current box; box numbers the package codes from 1.
        int box = 1, inBox = 0;
        String code = orderNo + "-" + box;
        Map<String, Integer> content = new LinkedHashMap<String, Integer>();
        List<Map<String, Integer>> boxes = new ArrayList<Map<String, Integer>>();
        boxes.add(content);
        for (Record p : ps) {
            int q = (int) p.getInt("Q");
            while (q > 0) {
                // A full box, possible only when spec > 0, starts a new one before more items are
                // added.
                if (spec > 0 && inBox >= spec) {
                    content = new LinkedHashMap<String, Integer>();
                    boxes.add(content);
                    inBox = 0;
                }
                // Takes as many items as fit: with spec 6, A×4 then B×5 gives box 1 {A:4, B:2} and
                // box 2 {B:3}. With a spec of 0 or less everything lands in one box.
                int take = spec > 0 ? Math.min(q, spec - inBox) : q;
                Integer old = content.get(p.getString("PRODUCT_ID"));
                content.put(p.getString("PRODUCT_ID"), (old == null ? 0 : old) + take);
                inBox += take;
                q -= take;
            }
        }
        // Packages are coded orderNo-1, orderNo-2 and so on; an order with no product lines still
        // gets one empty package.
        for (Map<String, Integer> b : boxes) {
            code = orderNo + "-" + box;
            StringBuilder detail = new StringBuilder();
            for (Map.Entry<String, Integer> e : b.entrySet())
                detail.append(nvl(names.get(e.getKey()))).append("(").append(e.getValue()).append(")");
            // EPEC_TYPE stores the spec used; PACKAGE_FINISH and PRINT start at 0.
            upd("INSERT INTO t_mall_order_package (PACKAGE_ID,ORDER_MAIN_NO,ORDER_NO,EPEC_TYPE,PACKAGE_CODE,PACKAGE_FINISH,PRINT,PRO_DETAIL) VALUES (?,?,?,?,?,0,0,?)",
                    RandomUtils.generateStrId(), order.getString("ORDER_MAIN_NO"), orderNo, spec, code, detail.toString());
            for (Map.Entry<String, Integer> e : b.entrySet())
                upd("INSERT INTO t_mall_order_package_product (ORDER_NO,PACKAGE_CODE,PRO_ID,PRO_NAME,PRO_COUNT,CREATE_TIME) VALUES (?,?,?,?,?,?)",
                        orderNo, code, e.getKey(), nvl(names.get(e.getKey())), e.getValue(), now());
            box++;
        }
        return true;
    }

    /** 重新装箱;force 为 false 时已有包裹的订单不动 */
    @Override
    public boolean packageOrderProductRetry(Context ctx, String orderNo, int spec, boolean force) {
        // Without force, an already packed order is left as it is and counts as success.
        if (!force && existsOrderPackge(orderNo))
            return true;
        return packageOrderProduct(ctx, orderNo, spec);
    }

    @Override
    public boolean deleteOldPackage(String orderNo) {
        // Product lines go first so no line outlives its package; the result reflects only the
        // package delete.
        upd("DELETE FROM t_mall_order_package_product WHERE ORDER_NO=?", orderNo);
        return upd("DELETE FROM t_mall_order_package WHERE ORDER_NO=?", orderNo) > 0;
    }

    /** 包裹已打包完成 */
    @Override
    public boolean updatePackageFlag(String packageCode) {
        // Sets the finished flag and stamps the time; false for an unknown package code.
        return upd("UPDATE t_mall_order_package SET PACKAGE_FINISH=1, PACKAGE_FINISH_TIME=? WHERE PACKAGE_CODE=?", now(), packageCode) > 0;
    }

    @Override
    public boolean updatePackageWaybillNo(String packageCode, String waybillNo) {
        return upd("UPDATE t_mall_order_package SET WAYBILL_NO=? WHERE PACKAGE_CODE=?", nvl(waybillNo), packageCode) > 0;
    }

    /** 把包裹的快递单号(逗号分隔)写回订单 */
    @Override
    public void updateWaybillNoForOrder(List<String> orderNos) {
        if (orderNos == null)
            return;
        for (String no : orderNos) {
            // Distinct non-empty package waybills, in package-code order, joined by commas; an
            // order with none gets empty text.
            RecordSet ps = getPackageCodeByOrderNo(no);
            List<String> w = new ArrayList<String>();
            for (Record p : ps)
                if (p.getString("WAYBILL_NO").length() > 0 && !w.contains(p.getString("WAYBILL_NO")))
                    w.add(p.getString("WAYBILL_NO"));
            StringBuilder sb = new StringBuilder();
            for (String s : w) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(s);
            }
            upd("UPDATE t_mall_order SET WAYBILL_NO=? WHERE ORDER_NO=?", sb.toString(), no);
        }
    }

    @Override
    public RecordSet getOrderPrintRecord(String orderNo) {
        return qrs("SELECT * FROM t_mall_order_package_printrecord WHERE ORDER_NO=? ORDER BY PRINT_TIME", orderNo);
    }

    /**
     * 打印记录。调用处:(ORDER_NO, PACKAGE_CODE, 打印时间, DELIVER_ID, DELIVER_NAME, WAYBILL_NO, 商品明细, 包材, 打印人, 收货信息, 状态)
     */
    @Override
    public boolean saveOrderPrintRecord(String orderNo, String packageCode, String printTime, String deliverId, String deliverName, String waybillNo, String proDetail, String material, String printUser, String address, int status) {
        // NUM is this print's sequence for the order and package: the third print stores 3.
        int num = (int) qrec("SELECT COUNT(*) AS C FROM t_mall_order_package_printrecord WHERE ORDER_NO=? AND PACKAGE_CODE=?", orderNo, nvl(packageCode)).getInt("C") + 1;
        // Marks the package printed before logging; a blank print time means now.
        upd("UPDATE t_mall_order_package SET PRINT=1 WHERE PACKAGE_CODE=?", nvl(packageCode));
        return upd("INSERT INTO t_mall_order_package_printrecord (PRINT_ID,ORDER_NO,PACKAGE_CODE,PRINT_TIME,DELIVER_NAME,NUM,DELIVER_ID,WAYBILL_NO,PRO_DETAIL,MATERIAL,PRINT_USER,ADDRESS,STATUS) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", RandomUtils.generateStrId(), orderNo, nvl(packageCode), nvl(printTime).length() > 0 ? printTime : now(),
                nvl(deliverName), num, nvl(deliverId), nvl(waybillNo), nvl(proDetail), nvl(material), nvl(printUser), nvl(address), status) > 0;
    }

    @Override
    public boolean deletePackagePrint(String orderNo) {
        // Clears the printed flag on all packages of the order, then deletes its print log; true
        // only if log rows existed.
        upd("UPDATE t_mall_order_package SET PRINT=0 WHERE ORDER_NO=?", orderNo);
        return upd("DELETE FROM t_mall_order_package_printrecord WHERE ORDER_NO=?", orderNo) > 0;
    }

    /** 清某快递公司某配送日的打印记录。调用处:clearOrderPrint(DELIVER_ID, 配送日) */
    @Override
    public boolean clearOrderPrint(String deliverId, String deliverDate) {
        // Every order of that carrier and delivery day is cleared, printed or not.
        RecordSet orders = qrs("SELECT ORDER_NO FROM t_mall_order WHERE DELIVER_ID=? AND DELIVER_DATE>=? AND DELIVER_DATE<=?", nvl(deliverId), dayStart(deliverDate), dayEnd(deliverDate));
        for (Record o : orders)
            deletePackagePrint(o.getString("ORDER_NO"));
        return true;
    }

    /** 调用处:clearOrderPrint(ORDER_NO(逗号分隔,可空), 打印时间起, 打印时间止, DELIVER_ID) */
    @Override
    public boolean clearOrderPrint(String orderNos, String printTime1, String printTime2, String deliverId) {
        // Optional filters narrow the print log; with none given, every printed order is cleared.
        String sql = "SELECT DISTINCT r.ORDER_NO FROM t_mall_order_package_printrecord r JOIN t_mall_order o ON o.ORDER_NO=r.ORDER_NO WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(orderNos)) {
            sql += " AND r.ORDER_NO IN (?)";
            args.add(split(orderNos));
        }
        if (has(printTime1)) {
            sql += " AND r.PRINT_TIME>=?";
            args.add(nvl(printTime1));
        }
        if (has(printTime2)) {
            sql += " AND r.PRINT_TIME<=?";
            args.add(nvl(printTime2));
        }
        if (has(deliverId)) {
            sql += " AND o.DELIVER_ID=?";
            args.add(nvl(deliverId));
        }
        for (Record o : qrs(sql, args.toArray()))
            deletePackagePrint(o.getString("ORDER_NO"));
        return true;
    }

    //////////////////////////////////////////////////////////////////////////
    // 物流信息
    //////////////////////////////////////////////////////////////////////////

    /** 该订单是否已有该时间的物流记录。调用处:(ORDER_NO, 物流时间) */
    @Override
    public boolean existsorderDeliverRemark(String orderNo, String time) {
        // Exact match on PUSH_TIME, so a route event already stored can be recognised.
        return !qrec("SELECT ORDER_NO FROM t_mall_orderdeliver_record WHERE ORDER_NO=? AND PUSH_TIME=? LIMIT 1", orderNo, nvl(time)).isEmpty();
    }

    @Override
    public boolean existsorderDeliverRemarkForJd(String orderNo, String time) {
        // The same check, but the time text is compared against REMARK.
        return !qrec("SELECT ORDER_NO FROM t_mall_orderdeliver_record WHERE ORDER_NO=? AND REMARK=? LIMIT 1", orderNo, nvl(time)).isEmpty();
    }

    @Override
    public RecordSet getAllDeliverRecordByOrderNo(String orderNo) {
        return qrs("SELECT * FROM t_mall_orderdeliver_record WHERE ORDER_NO=? ORDER BY CREATE_TIME", orderNo);
    }

    @Override
    public RecordSet getAllSoldRoute(String orderNo) {
        return getAllDeliverRecordByOrderNo(orderNo);
    }

    /** 子订单的快递信息(收货人、快递公司、单号) */
    @Override
    public RecordSet getAllSoldExpress(String orderNo) {
        RecordSet rs = new RecordSet();
        // A list of at most one row, empty when the order is unknown.
        Record r = getOrderDeliverInfo(orderNo);
        if (!r.isEmpty())
            rs.add(r);
        return rs;
    }

    @Override
    public RecordSet getSingleSoldExpress(String orderNo) {
        return getAllSoldExpress(orderNo);
    }

    /** 清掉订单的快递单号 */
    @Override
    public boolean deleteSoldExpress(String orderNo) {
        return upd("UPDATE t_mall_order SET WAYBILL_NO='' WHERE ORDER_NO=?", orderNo) > 0;
    }

    /** 提货日为今天、交给指定快递公司、已有快递单号还未送达的订单(查物流用)。调用处:(DELIVER_IDS) */
    @Override
    public RecordSet getAllOrderTodayForExpress(String deliverIds) {
        // Covers pickups from seven days before today onward, with a waybill and status 3 to 11.
        return qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.DELIVER_ID IN (?) AND o.WAYBILL_NO<>'' AND o.STATUS>=3 AND o.STATUS<12 "
                + "AND o.PICKUP_TIME>=? ORDER BY o.ORDER_NO", split(deliverIds), dayStart(DateUtils.getAddDateByDay(day(now()), -7, "yyyy-MM-dd")));
    }

    @Override
    public RecordSet getAllOrderTodayForExpress(String deliverIds, String date) {
        // This overload limits pickup to the one given day.
        return qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.DELIVER_ID IN (?) AND o.WAYBILL_NO<>'' AND o.STATUS>=3 AND o.STATUS<12 "
                + "AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? ORDER BY o.ORDER_NO", split(deliverIds), dayStart(date), dayEnd(date));
    }

    //////////////////////////////////////////////////////////////////////////
    // 快递公司邮件
    //////////////////////////////////////////////////////////////////////////

    @Override
    public Record getDeliverMail(String deliverId) {
        return qrec("SELECT DELIVER_ID, DELIVER_NAME, SEND_MAIL_FLAG, ACCEPT_MAIL_USERS FROM t_mall_deliver WHERE DELIVER_ID=?", nvl(deliverId));
    }

    @Override
    public boolean updateDeliverMail(String deliverId, int sendMailFlag, String acceptMailUsers) {
        return upd("UPDATE t_mall_deliver SET SEND_MAIL_FLAG=?, ACCEPT_MAIL_USERS=? WHERE DELIVER_ID=?", sendMailFlag, nvl(acceptMailUsers), nvl(deliverId)) > 0;
    }

    //////////////////////////////////////////////////////////////////////////
    // 其它列表:打印、财务、退款、导出历史
    //////////////////////////////////////////////////////////////////////////

    /**
     * 打印列表。调用处:(ctx, WL_INFO, SOLD_CODE, THRQ(提货日), DELIVER_FLAG(快递接口标志,999=全部), QY(仓库,999=全部), PRINT(0 未打印 1 已打印 999 全部), PAGE, COUNT)
     */
    @Override
    public Record getAllSoldPrintPageListNewList(Context ctx, String wlInfo, String soldCode, String thrq, String deliverFlag, String qy, int print, int page, int count) {
        // The print list reuses notExpressFilter with thrq as the pickup day and no delivery-date
        // or carrier filter.
        String from = ORDER_FROM + " WHERE o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        from = notExpressFilter(from, args, wlInfo, soldCode, thrq, "", "", qy);
        if (has(deliverFlag)) {
            from += " AND (d.ORDER_INTERFACE_FLAG=? OR d.ROUTE_INTERFACE_FLAG=?)";
            args.add(nvl(deliverFlag));
            args.add(nvl(deliverFlag));
        }
        // 0 keeps orders with no print record and 1 those with at least one; other values keep
        // both.
        if (print == 0) {
            from += " AND NOT EXISTS (SELECT 1 FROM t_mall_order_package_printrecord r WHERE r.ORDER_NO=o.ORDER_NO)";
        } else if (print == 1) {
            from += " AND EXISTS (SELECT 1 FROM t_mall_order_package_printrecord r WHERE r.ORDER_NO=o.ORDER_NO)";
        }
        Record out = page(from, ORDER_COLUMNS, "ORDER BY o.PICKUP_TIME, o.ORDER_NO", args, page, count);
        fillProducts((RecordSet) out.get("DATAS"));
        return out;
    }

    /**
     * 打印记录分页。调用处:(ctx, ORDER_NO, 打印时间起, 打印时间止, DELIVER_NAME, 区域(999=全部), 重复打印(1 只看打印多次的), PAGE, COUNT)
     */
    @Override
    public Record getAllOrderPrintPageList(Context ctx, String orderNo, String startTime, String endTime, String deliverName, int area, int dbl, int page, int count) {
        String from = " FROM t_mall_order_package_printrecord r LEFT JOIN t_mall_order o ON o.ORDER_NO=r.ORDER_NO WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(orderNo)) {
            from += " AND r.ORDER_NO LIKE ?";
            args.add("%" + nvl(orderNo) + "%");
        }
        if (has(startTime)) {
            from += " AND r.PRINT_TIME>=?";
            // Short values are dates widened to whole days; longer ones are exact timestamps.
            args.add(nvl(startTime).length() <= 10 ? dayStart(startTime) : nvl(startTime));
        }
        if (has(endTime)) {
            from += " AND r.PRINT_TIME<=?";
            args.add(nvl(endTime).length() <= 10 ? dayEnd(endTime) : nvl(endTime));
        }
        if (has(deliverName)) {
            from += " AND r.DELIVER_NAME=?";
            args.add(nvl(deliverName));
        }
        // NUM above 1 marks a reprint of the same package.
        if (dbl == 1) {
            from += " AND r.NUM>1";
        }
        return page(from, "r.*, o.ORDER_MAIN_NO, o.CONSIGNEE_NAME, o.CONSIGNEE_PHONE, o.PICKUP_TIME, o.DELIVER_DATE, o.DC_ID, o.STATUS AS ORDER_STATUS", "ORDER BY r.PRINT_TIME DESC", args, page, count);
    }

    /** 打印有问题(未打印或重复打印)的订单。调用处:(ctx, ORDER_NO, 提货日起, 提货日止, DELIVER_ID, 区域, PRINT(0 未打印 其它 重复打印)) */
    @Override
    public RecordSet getAllOrderPrintErrPageList(Context ctx, String orderNo, String startDate, String endDate, int deliverId, int area, int print) {
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        if (has(orderNo)) {
            sql += " AND o.ORDER_NO LIKE ?";
            args.add("%" + nvl(orderNo) + "%");
        }
        if (has(startDate)) {
            sql += " AND o.PICKUP_TIME>=?";
            args.add(dayStart(startDate));
        }
        if (has(endDate)) {
            sql += " AND o.PICKUP_TIME<=?";
            args.add(dayEnd(endDate));
        }
        if (deliverId != 999 && deliverId != 0) {
            sql += " AND o.DELIVER_ID=?";
            args.add(deliverId);
        }
        // 0 lists orders never printed; any other value lists orders with more than one print
        // record.
        if (print == 0)
            sql += " AND NOT EXISTS (SELECT 1 FROM t_mall_order_package_printrecord r WHERE r.ORDER_NO=o.ORDER_NO)";
        else
            sql += " AND (SELECT COUNT(*) FROM t_mall_order_package_printrecord r WHERE r.ORDER_NO=o.ORDER_NO)>1";
        return qrs(sql + " ORDER BY o.ORDER_NO", args.toArray());
    }

    /** 财务列表共用:下单时间段内已付款(状态 3~19)的子订单,extra 为附加条件 */
    private Record financePage(String orderNo, String startDate, String endDate, String extra, List<Object> extraArgs, int page, int count) {
        // Shared by the finance lists: paid statuses 3 to 19 and a creation-time window, with a
        // bare date widened to a whole day.
        String from = ORDER_FROM + " WHERE o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        if (has(orderNo)) {
            from += " AND (o.ORDER_NO LIKE ? OR o.ORDER_MAIN_NO LIKE ?)";
            args.add("%" + nvl(orderNo) + "%");
            args.add("%" + nvl(orderNo) + "%");
        }
        if (has(startDate)) {
            from += " AND m.CREATE_TIME>=?";
            args.add(nvl(startDate).length() <= 10 ? dayStart(startDate) : nvl(startDate));
        }
        if (has(endDate)) {
            from += " AND m.CREATE_TIME<=?";
            args.add(nvl(endDate).length() <= 10 ? dayEnd(endDate) : nvl(endDate));
        }
        // extra is raw SQL starting with AND, and its values are appended after the common ones,
        // so extraArgs must follow its placeholders in order; it may be null only when extra is.
        if (extra != null) {
            from += " " + extra;
            args.addAll(extraArgs);
        }
        Record out = page(from, ORDER_COLUMNS, "ORDER BY m.CREATE_TIME DESC, o.ORDER_NO", args, page, count);
        fillProducts((RecordSet) out.get("DATAS"));
        return out;
    }

    private static List<Object> listOf(Object... a) {
        // Returns a mutable list so that callers can add to it.
        return new ArrayList<Object>(Arrays.asList(a));
    }

    /** 调用处:(ctx, ORDER_NO, 开始, 结束, CHANNEL_ID(999=全部), PAGE, COUNT) */
    @Override
    public Record getChannelOrderPageList(Context ctx, String orderNo, String startDate, String endDate, int channelId, int page, int count) {
        if (channelId == 999)
            return financePage(orderNo, startDate, endDate, null, null, page, count);
        return financePage(orderNo, startDate, endDate, "AND m.CHANNEL_ID=?", listOf(channelId), page, count);
    }

    /** B 端(线下)订单。调用处:(ctx, ORDER_NO, 开始, 结束, OFFLINE_TYPE_ID(999=全部), PAGE, COUNT) */
    @Override
    public Record getTobOrderPageList(Context ctx, String orderNo, String startDate, String endDate, int offlineTypeId, int page, int count) {
        // Even 999 still limits the list to orders present in t_offline_order and not deleted;
        // listOf() then supplies no values.
        if (offlineTypeId == 999)
            return financePage(orderNo, startDate, endDate, "AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_offline_order WHERE DELETE_TIME IS NULL)", listOf(), page, count);
        return financePage(orderNo, startDate, endDate, "AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_offline_order WHERE DELETE_TIME IS NULL AND OFFLINE_TYPE_ID=?)", listOf(offlineTypeId), page, count);
    }

    /** 手工单(ORDER_SOURCE)。调用处:(ctx, ORDER_NO, 开始, 结束, MANUAL_TYPE(999=全部), PAGE, COUNT) */
    @Override
    public Record getMannulOrderPageList(Context ctx, String orderNo, String startDate, String endDate, int manualType, int page, int count) {
        if (manualType == 999)
            return financePage(orderNo, startDate, endDate, null, null, page, count);
        return financePage(orderNo, startDate, endDate, "AND m.ORDER_SOURCE=?", listOf(manualType), page, count);
    }

    /** 天猫(渠道 9)。调用处:(ctx, ORDER_NO, 开始, 结束, 渠道(999=天猫), PAGE, COUNT) */
    @Override
    public Record getTmallOrderPageList(Context ctx, String orderNo, String startDate, String endDate, int channelId, int page, int count) {
        // 999 is replaced by channel 9.
        return financePage(orderNo, startDate, endDate, "AND m.CHANNEL_ID=?", listOf(channelId == 999 ? 9 : channelId), page, count);
    }

    /** 微信商城(渠道 1、14、86)。调用处:(ctx, ORDER_NO, 开始, 结束, 渠道(999=全部微信渠道), PAGE, COUNT) */
    @Override
    public Record getWxOrderPageList(Context ctx, String orderNo, String startDate, String endDate, int channelId, int page, int count) {
        // The three channel ids are bound as one list for IN (?).
        if (channelId == 999)
            return financePage(orderNo, startDate, endDate, "AND m.CHANNEL_ID IN (?)", listOf(Arrays.asList(1, 14, 86)), page, count);
        return financePage(orderNo, startDate, endDate, "AND m.CHANNEL_ID=?", listOf(channelId), page, count);
    }

    /** 调用处:(ctx, ORDER_NO, 开始, 结束, PAGE, COUNT) */
    @Override
    public Record getAllOrderPageList(Context ctx, String orderNo, String startDate, String endDate, int page, int count) {
        return financePage(orderNo, startDate, endDate, null, null, page, count);
    }

    /** 退款申请(t_mall_refund)分页。调用处:(ctx, CHANNEL_ID, ORDER_MAIN_NO, ORDER_NO, PAGE, COUNT) */
    @Override
    public Record getAllSoldPageListNewListTk0904(Context ctx, String channelId, String orderMainNo, String orderNo, int page, int count) {
        // Left joins keep refunds whose main order or channel is missing.
        String from = " FROM t_mall_refund r LEFT JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=r.ORDER_MAIN_NO LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(channelId)) {
            from += " AND m.CHANNEL_ID IN (?)";
            args.add(split(channelId));
        }
        if (has(orderMainNo)) {
            from += " AND r.ORDER_MAIN_NO LIKE ?";
            args.add("%" + nvl(orderMainNo) + "%");
        }
        if (has(orderNo)) {
            from += " AND r.ORDER_NO LIKE ?";
            args.add("%" + nvl(orderNo) + "%");
        }
        return page(from, "r.*, m.CHANNEL_ID, m.PAY_AMOUNT AS MAIN_PAY_AMOUNT, m.CREATE_TIME AS ORDER_CREATE_TIME, c.CHANNEL_NAME", "ORDER BY r.CREATE_TIME DESC", args, page, count);
    }

    /** 已退款订单(状态 25~27)。调用处:(ctx, WL_INFO, SOLD_CODE, 开始, 结束, 配送日, 提货日, PAGE, COUNT) */
    @Override
    public Record getAllTkHistoryPageList(Context ctx, String wlInfo, String soldCode, String startTime, String endTime, String deliverDate, String pickupTime, int page, int count) {
        // Statuses 25 to 27 inclusive; start and end are compared as given.
        String from = ORDER_FROM + " WHERE o.STATUS>=25 AND o.STATUS<=27";
        List<Object> args = new ArrayList<Object>();
        // Reuses the shared filters without carrier or warehouse.
        from = notExpressFilter(from, args, wlInfo, soldCode, pickupTime, deliverDate, "", "");
        if (has(startTime)) {
            from += " AND m.CREATE_TIME>=?";
            args.add(nvl(startTime));
        }
        if (has(endTime)) {
            from += " AND m.CREATE_TIME<=?";
            args.add(nvl(endTime));
        }
        Record out = page(from, ORDER_COLUMNS, "ORDER BY m.CREATE_TIME DESC", args, page, count);
        fillProducts((RecordSet) out.get("DATAS"));
        return out;
    }

    /** 微信退款(按付款流水)。调用处:(ctx, THIRD_TRADE_NO, ORDER_MAIN_NO, ORDER_NO, DZ(999=全部), PAGE, COUNT) */
    @Override
    public Record getAllSoldPageListListWxTk(Context ctx, String thirdTradeNo, String orderMainNo, String orderNo, int dz, int page, int count) {
        // Joined to each successful payment of the main order, so a refund whose order had two
        // successful payments appears twice.
        String from = " FROM t_mall_refund r JOIN t_mall_order_pay p ON p.ORDER_MAIN_NO=r.ORDER_MAIN_NO AND p.ISSUCCESS=1 WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(thirdTradeNo)) {
            from += " AND p.THIRD_TRADE_NO LIKE ?";
            args.add("%" + nvl(thirdTradeNo) + "%");
        }
        if (has(orderMainNo)) {
            from += " AND r.ORDER_MAIN_NO LIKE ?";
            args.add("%" + nvl(orderMainNo) + "%");
        }
        if (has(orderNo)) {
            from += " AND r.ORDER_NO LIKE ?";
            args.add("%" + nvl(orderNo) + "%");
        }
        if (dz != 999) {
            from += " AND r.STATUS=?";
            args.add(dz);
        }
        return page(from, "r.*, p.THIRD_TRADE_NO, p.TRADE_NO, p.PAYAMOUNT, p.PAYTYPE_ID, p.PAYTYPE_NAME", "ORDER BY r.CREATE_TIME DESC", args, page, count);
    }

    /** 导出历史(t_mall_order_filter_history)。调用处:(开始, 结束, PAGE, COUNT) */
    @Override
    public Record getAllFilterHistory(String startTime, String endTime, int page, int count) {
        String from = " FROM t_mall_order_filter_history WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(startTime)) {
            from += " AND EXPORT_TIME>=?";
            args.add(nvl(startTime).length() <= 10 ? dayStart(startTime) : nvl(startTime));
        }
        if (has(endTime)) {
            from += " AND EXPORT_TIME<=?";
            args.add(nvl(endTime).length() <= 10 ? dayEnd(endTime) : nvl(endTime));
        }
        return page(from, "*", "ORDER BY EXPORT_TIME DESC", args, page, count);
    }

    /** 导出历史。调用处:(导出时间, 数据日期(提货日), 导出条件(快递公司等), 文件, 条数) */
    @Override
    public boolean saveMallFilterHistory(String exportTime, String dataDate, String filter, String fileName, int dataCount) {
        // A blank export time means now; the history id is random.
        return upd("INSERT INTO t_mall_order_filter_history (HISTORY_ID,EXPORT_TIME,DATA_TIME_BEGIN,DATA_TIME_END,FILE_NAME,DATA_COUNT) VALUES (?,?,?,?,?,?)",
                RandomUtils.generateStrId(), nvl(exportTime).length() > 0 ? exportTime : now(), nvl(dataDate), nvl(filter), nvl(fileName), dataCount) > 0;
    }

    //////////////////////////////////////////////////////////////////////////
    // 退款
    //////////////////////////////////////////////////////////////////////////

    @Override
    public Record getRefund(String refundId) {
        return qrec("SELECT * FROM t_mall_refund WHERE REFUND_ID=?", refundId);
    }

    @Override
    public Record getRefundDetail(String refundId) {
        return qrec("SELECT * FROM t_mall_refund_detail WHERE REFUND_ID=?", refundId);
    }

    /** 主订单已退金额合计 */
    @Override
    public float getAllTkNow(String orderMainNo) {
        // Sums FACT_RETURN_AMOUNT for STATUS 1 refunds, giving 0 when there are none.
        return (float) qrec("SELECT IFNULL(SUM(FACT_RETURN_AMOUNT),0) AS A FROM t_mall_refund WHERE ORDER_MAIN_NO=? AND STATUS=1", orderMainNo).getFloat("A", 0);
    }

    @Override
    public RecordSet getSingleTkAllSimple(String orderMainNo) {
        return qrs("SELECT * FROM t_mall_refund WHERE ORDER_MAIN_NO=? ORDER BY CREATE_TIME", orderMainNo);
    }

    //////////////////////////////////////////////////////////////////////////
    // 渠道导入记录(t_mall_order_import_record)
    //////////////////////////////////////////////////////////////////////////

    /**
     * 调用处:(CHANNEL_ID, 渠道单号, 收货人, 电话, 地址, 省, 市, 区, 配送日, SPEC, 商品明细, 下单时间, 金额, 渠道 SKU 串, SKU 明细(sku@数量@产品|…),
     * 买家备注, GROUP_TYPE, 备注类型, 备注, 渠道编码(严选的订单号), 渠道包装编码, SOLD_TYPE_ID, SOLD_DEPT_ID)
     * 返回 STATUS(EXISTS / INSERT)与 IMPORT_NO。SKU 明细、渠道编码、包装编码与备注以 JSON 记在 REMARK(sku_detail, channel_code,
     * channel_packagecode, remark),严选订单导出(sold/export_channel_order_to_excel)从这里读。
     */
    @Override
    public Record saveOrderImportRecord(int channelId, String channelOrderNo, String consigneeName, String consigneePhone, String address, String provinceName, String cityName, String areaName, String deliverDate, int spec, String proDetail, String orderCreateTime, String price, String channelSku, String skuDetail, String remark, int groupType, String remark0, String remark1, String channelCode, String channelPackageCode, int soldTypeId, int soldDeptId) {
        // An existing record for the same channel and number is returned unchanged with STATUS
        // EXISTS.
        Record old = qrec("SELECT IMPORT_NO FROM t_mall_order_import_record WHERE CHANNEL_ID=? AND CHANNEL_ORDER_NO=?", channelId, nvl(channelOrderNo));
        Record out = new Record();
        // A blank channel number never counts as a duplicate, so such rows are always inserted.
        if (!old.isEmpty() && nvl(channelOrderNo).length() > 0) {
            out.put("STATUS", "EXISTS");
            out.put("IMPORT_NO", old.getString("IMPORT_NO"));
            return out;
        }
        String importNo = RandomUtils.generateStrId();
        // Import extras travel as JSON text in REMARK rather than in separate columns; the remark
        // key is built by importRemark.
        Record json = Record.of("sku_detail", nvl(skuDetail), "channel_code", nvl(channelCode), "channel_packagecode", nvl(channelPackageCode), "remark",
                importRemark(remark, remark0, remark1));
        // YZ_STATUS and IMP_STATUS start at 0 and ERR_STR is empty; blank dates are stored as null
        // and the delivery date at 00:00:00.
        upd("INSERT INTO t_mall_order_import_record (IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_ADDR,CONSIGNEE_PROVINCENAME,"
                + "CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,DELIVER_DATE,YZ_STATUS,IMP_STATUS,CREATE_TIME,SPEC,PRO_DETAIL,ERR_STR,ORDER_CREATE_TIME,"
                + "PRICE,CHANNEL_SKU,CHANNEL_CODE,CHANNEL_PACKAGECODE,REMARK,SOLD_TYPE_ID,SOLD_DEPT_ID) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,0,0,?,?,?,'',?,?,?,?,?,?,?,?)", importNo, channelId, nvl(channelOrderNo), nvl(consigneeName), nvl(consigneePhone), nvl(address),
                nvl(provinceName), nvl(cityName), nvl(areaName), nvl(deliverDate).length() > 0 ? dayStart(deliverDate) : null, now(), spec, nvl(proDetail),
                nvl(orderCreateTime).length() > 0 ? orderCreateTime : null, nvl(price), nvl(channelSku), nvl(channelCode), nvl(channelPackageCode), json.toString(),
                soldTypeId, soldDeptId);
        out.put("STATUS", "INSERT");
        out.put("IMPORT_NO", importNo);
        return out;
    }

    /** 导入记录的备注:给了备注用备注,否则 备注类型：:备注内容(同订单备注),没有类型时只是内容 */
    private static String importRemark(String remark, String remark0, String remark1) {
        if (nvl(remark).length() > 0)
            return remark;
        // Example: type "a:" and text "b" give "a：:b"; colons are stripped from the type, then a
        // full-width and an ASCII colon are added.
        if (nvl(remark0).length() > 0)
            return remark0.replace("：", "").replace(":", "") + "：:" + nvl(remark1);
        return nvl(remark1);
    }

    /** 调用处:(IMPORT_NO, 导入状态, ORDER_MAIN_NO, 错误信息) */
    @Override
    public boolean updateImportStatus(String importNo, int impStatus, String orderMainNo, String errStr) {
        // LAST_IMP_TIME is stamped on every update, whether the import succeeded or not.
        return upd("UPDATE t_mall_order_import_record SET IMP_STATUS=?, ORDER_MAIN_NO=?, ERR_STR=?, LAST_IMP_TIME=? WHERE IMPORT_NO=?",
                impStatus, nvl(orderMainNo), nvl(errStr), now(), importNo) > 0;
    }

    @Override
    public boolean deleteImportOrder(String importNo) {
        return upd("DELETE FROM t_mall_order_import_record WHERE IMPORT_NO=?", importNo) > 0;
    }

    @Override
    public Record getImportOrderSingle(String importNo) {
        return qrec("SELECT * FROM t_mall_order_import_record WHERE IMPORT_NO=?", importNo);
    }

    @Override
    public RecordSet getAllImportRecords(String importNos) {
        return qrs("SELECT * FROM t_mall_order_import_record WHERE IMPORT_NO IN (?)", split(importNos));
    }

    /** 调用处:queryImportOrder(CHANNEL_ID, 提货日):这天提货的子订单的导入记录,带子订单的快递与运单号(严选订单导出的物流列) */
    @Override
    public RecordSet queryImportOrder(int channelId, String pickupTime) {
        // Joined to every sub-order of the imported main order, so one import yields one row per
        // sub-order picked up that day.
        return qrs("SELECT r.*, o.ORDER_NO, o.PICKUP_TIME, o.DELIVER_ID, o.DELIVER_NAME, o.WAYBILL_NO FROM t_mall_order_import_record r "
                + "JOIN t_mall_order o ON o.ORDER_MAIN_NO=r.ORDER_MAIN_NO WHERE r.CHANNEL_ID=? AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? ORDER BY r.CREATE_TIME, o.ORDER_NO",
                channelId, dayStart(pickupTime), dayEnd(pickupTime));
    }

    @Override
    public Record getImportOrderSingleByMain(String orderMainNo) {
        return qrec("SELECT * FROM t_mall_order_import_record WHERE ORDER_MAIN_NO=?", orderMainNo);
    }

    //////////////////////////////////////////////////////////////////////////
    // 其它被调用的查询与修改
    //////////////////////////////////////////////////////////////////////////

    /** 下单时间段内的全部子订单(含商品) */
    @Override
    public RecordSet allOrders(String startDate, String endDate) {
        // Creation-time range widened to whole days, with products attached to each row.
        RecordSet recs = qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE m.CREATE_TIME>=? AND m.CREATE_TIME<=? ORDER BY m.CREATE_TIME, o.ORDER_NO",
                dayStart(startDate), dayEnd(endDate));
        fillProducts(recs);
        return recs;
    }

    /** 本单之后(同一主订单、配送日不早于本单)的其它子订单 */
    @Override
    public RecordSet getAllOrderAfterThis(String orderNo) {
        // An unknown order gives an empty set.
        Record o = qrec("SELECT ORDER_MAIN_NO, DELIVER_DATE FROM t_mall_order WHERE ORDER_NO=?", orderNo);
        if (o.isEmpty())
            return new RecordSet();
        // Later siblings are those whose delivery date is on or after this one's and whose status
        // is 3 to 9.
        return qrs("SELECT * FROM t_mall_order WHERE ORDER_MAIN_NO=? AND ORDER_NO<>? AND DELIVER_DATE>=? AND STATUS>=3 AND STATUS<10 ORDER BY DELIVER_DATE",
                o.getString("ORDER_MAIN_NO"), orderNo, o.get("DELIVER_DATE"));
    }

    /** 调用者给出的查询语句(express_update_psrq_batch_3_sql) */
    @Override
    public RecordSet getDataBySql(String sql) {
        // Runs caller-supplied SQL text on the read database without bind values.
        return read_getSqlExecutor().executeRecordSet(sql);
    }

    /** 调用处:(省名, 提货时间) */
    @Override
    public RecordSet getAllOrderByProvinceAndPickTime(String provinceName, String pickupTime) {
        // One row per product line, with the province matched by prefix.
        return qrs("SELECT o.ORDER_NO, o.ORDER_MAIN_NO, o.PICKUP_TIME, o.DC_ID, o.CONSIGNEE_PROVINCENAME, p.PRODUCT_ID, p.QUANTITY FROM t_mall_order o "
                + "JOIN t_mall_order_product p ON p.ORDER_NO=o.ORDER_NO WHERE o.CONSIGNEE_PROVINCENAME LIKE ? AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<10",
                nvl(provinceName) + "%", dayStart(pickupTime), dayEnd(pickupTime));
    }

    /** 包月订单(主订单 BUY_FLAG=1)某配送日(PSRQ)的子订单(sold/export_muti_order_personal:根据配送日期导) */
    @Override
    public RecordSet getBaoyueOrderByPsrq(String deliverDate) {
        // Only main orders with BUY_FLAG 1, paid or in delivery (3 to 19).
        return qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE m.BUY_FLAG=1 AND o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=3 AND o.STATUS<20 ORDER BY o.ORDER_NO",
                dayStart(deliverDate), dayEnd(deliverDate));
    }

    @Override
    public RecordSet getAllHGOrderByPsrq(String pickupDate) {
        // Matches on delivery date, the same as getAllOrderByPsrq.
        return getAllOrderByPsrq(pickupDate);
    }

    /** 某天申请退款的订单 */
    @Override
    public RecordSet getAllTkOrder(String date) {
        return qrs("SELECT r.*, o.STATUS AS ORDER_STATUS FROM t_mall_refund r LEFT JOIN t_mall_order o ON o.ORDER_NO=r.ORDER_NO WHERE r.CREATE_TIME>=? AND r.CREATE_TIME<=? ORDER BY r.CREATE_TIME",
                dayStart(date), dayEnd(date));
    }

    /** 对账:调用处(WL_INFO(渠道ID串), 提货日起, 提货日止) */
    @Override
    public RecordSet getAllOrderForBill(String channelIds, String startDate, String endDate) {
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        if (has(channelIds)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(split(channelIds));
        }
        if (has(startDate)) {
            sql += " AND o.PICKUP_TIME>=?";
            args.add(dayStart(startDate));
        }
        if (has(endDate)) {
            sql += " AND o.PICKUP_TIME<=?";
            args.add(dayEnd(endDate));
        }
        RecordSet recs = qrs(sql + " ORDER BY o.PICKUP_TIME, o.ORDER_NO", args.toArray());
        fillProducts(recs);
        return recs;
    }

    /** 今天提货、还没装箱的订单(自动装箱任务) */
    @Override
    public RecordSet getNotPackageOrders(String date) {
        // ORDER_NO is also returned as lower-case order_no for the packing task.
        return qrs("SELECT o.ORDER_NO AS order_no, o.ORDER_NO, o.ORDER_MAIN_NO, o.SPEC FROM t_mall_order o WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<10 "
                + "AND NOT EXISTS (SELECT 1 FROM t_mall_order_package p WHERE p.ORDER_NO=o.ORDER_NO) ORDER BY o.ORDER_NO", dayStart(date), dayEnd(date));
    }

    /** 提货日在区间内、包裹还没有快递单号的订单 */
    @Override
    public RecordSet getErrorPackageWaybillNOForWarn(String startDate, String endDate) {
        return qrs("SELECT o.ORDER_NO, o.ORDER_MAIN_NO, o.DELIVER_ID, o.DELIVER_NAME, o.PICKUP_TIME, o.DC_ID, p.PACKAGE_CODE FROM t_mall_order o "
                + "JOIN t_mall_order_package p ON p.ORDER_NO=o.ORDER_NO WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20 "
                + "AND (p.WAYBILL_NO IS NULL OR p.WAYBILL_NO='') ORDER BY o.ORDER_NO", dayStart(startDate), dayEnd(endDate));
    }

    /** 某提货日还未打印的订单 */
    @Override
    public RecordSet getNotPrintOrderForWarn(String date, int hour) {
        return qrs("SELECT o.ORDER_NO, o.ORDER_MAIN_NO, o.DELIVER_NAME, o.DC_ID, o.PICKUP_TIME FROM t_mall_order o WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<10 "
                + "AND NOT EXISTS (SELECT 1 FROM t_mall_order_package_printrecord r WHERE r.ORDER_NO=o.ORDER_NO) ORDER BY o.ORDER_NO", dayStart(date), dayEnd(date));
    }

    /** 某提货日还未发货的订单 */
    @Override
    public RecordSet getNotSendOrderForWarn(String date) {
        return qrs("SELECT o.ORDER_NO, o.ORDER_MAIN_NO, o.DELIVER_NAME, o.DC_ID, o.PICKUP_TIME, o.STATUS FROM t_mall_order o WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? "
                + "AND o.STATUS>=3 AND o.STATUS<10 ORDER BY o.ORDER_NO", dayStart(date), dayEnd(date));
    }

    /** 配送日已到、还未送达的订单 */
    @Override
    public RecordSet getNotDeliverForWarn(String date) {
        // Statuses 3 to 11: paid or shipped but not yet marked as arrived.
        return qrs("SELECT o.ORDER_NO, o.ORDER_MAIN_NO, o.DELIVER_NAME, o.WAYBILL_NO, o.DELIVER_DATE, o.STATUS FROM t_mall_order o WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? "
                + "AND o.STATUS>=3 AND o.STATUS<12 ORDER BY o.ORDER_NO", dayStart(date), dayEnd(date));
    }

    /** 已发货却没有快递单号的订单 */
    @Override
    public RecordSet getErrorExpressOrderForWarn(String date) {
        return qrs("SELECT o.ORDER_NO, o.ORDER_MAIN_NO, o.DELIVER_NAME, o.PICKUP_TIME FROM t_mall_order o WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=10 AND o.STATUS<20 "
                + "AND (o.WAYBILL_NO IS NULL OR o.WAYBILL_NO='') ORDER BY o.ORDER_NO", dayStart(date), dayEnd(date));
    }

    /** 打印多次的包裹 */
    @Override
    public RecordSet getPrintDoubleForWarn(String date) {
        // HAVING keeps only package codes printed more than once within the day.
        return qrs("SELECT ORDER_NO, PACKAGE_CODE, COUNT(*) AS C FROM t_mall_order_package_printrecord WHERE PRINT_TIME>=? AND PRINT_TIME<=? GROUP BY ORDER_NO, PACKAGE_CODE HAVING COUNT(*)>1",
                dayStart(date), dayEnd(date));
    }

    /** 装箱完成但未打印的包裹 */
    @Override
    public RecordSet getPrintWaybillErrOrderForWarn(String date) {
        return qrs("SELECT o.ORDER_NO, p.PACKAGE_CODE, p.WAYBILL_NO FROM t_mall_order o JOIN t_mall_order_package p ON p.ORDER_NO=o.ORDER_NO WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? "
                + "AND o.STATUS>=3 AND o.STATUS<20 AND IFNULL(p.PRINT,0)=0", dayStart(date), dayEnd(date));
    }

    /** 自动完成:已发货/已送达且配送日已过 7 天的订单置为交易完成,返回处理说明 */
    @Override
    public String changeOrderStatus() {
        // The cutoff is 00:00:00 seven days before today, and DELIVER_DATE must be strictly
        // earlier.
        RecordSet recs = qrs("SELECT ORDER_NO FROM t_mall_order WHERE STATUS IN (10,12) AND DELIVER_DATE<?",
                dayStart(DateUtils.getAddDateByDay(day(now()), -7, "yyyy-MM-dd")));
        int n = 0;
        // The guard re-checks 10 or 12, so orders changed in the meantime are skipped; the reply
        // counts real changes.
        for (Record r : recs)
            n += setOrderStatus(r.getString("ORDER_NO"), 16, "AND STATUS IN (10,12)");
        return "changed " + n + " orders to completion";
    }

    /**
     * 退款明细:该付款方式的退款行实际退回的金额(t_mall_refund_pay_detail.REALLY_RETURN_AMOUNT,商品销售趋势按它扣除退款)。
     * 调用处:(REFUND_ID, PAYTYPE_ID, 金额)
     */
    @Override
    public boolean updateTkRefundDetail(String refundId, int payTypeId, float amount) {
        // The amount is widened to double and the pay type id is bound as text.
        return upd("UPDATE t_mall_refund_pay_detail SET REALLY_RETURN_AMOUNT=? WHERE REFUND_ID=? AND PAYTYPE_ID=?", (double) amount, refundId, String.valueOf(payTypeId)) > 0;
    }

    /** 退款对应主订单的付款记录。调用处:(REFUND_ID, STATUS(0=全部)) */
    @Override
    public RecordSet getOrderPayReallyTkApply(String refundId, int status) {
        Record r = getRefund(refundId);
        if (r.isEmpty())
            return new RecordSet();
        // 0 is mapped to the 9 sentinel, so getOrderPayReally returns every payment.
        return getOrderPayReally(r.getString("ORDER_MAIN_NO"), status == 0 ? 9 : status);
    }

    /** 退款申请(sold/apply_tk)记下的一笔付款方式退款额(t_mall_refund_pay_detail)。调用处:(REFUND_PAY_ID) */
    @Override
    public Record getRefundPayDetail(String refundPayId) {
        return qrec("SELECT * FROM t_mall_refund_pay_detail WHERE REFUND_PAY_ID=?", refundPayId);
    }

    /** 主订单(渠道单号)状态。调用处:(CHANNEL_ID, 渠道单号) */
    @Override
    public RecordSet getChannelOrderMainStatus(int channelId, String channelOrderNo) {
        return qrs("SELECT * FROM t_mall_order_main WHERE CHANNEL_ID=? AND CHANNEL_ORDER_NO=?", channelId, nvl(channelOrderNo));
    }

    @Override
    public RecordSet getExistsChannelIDByOrderMainStatus(int channelId, String channelOrderNo) {
        return getChannelOrderMainStatus(channelId, channelOrderNo);
    }

    @Override
    public RecordSet getExistsChannelIDByOrderMain(int channelId, String channelOrderNo) {
        return getChannelOrderMainStatus(channelId, channelOrderNo);
    }

    /** 渠道可用的仓库(t_mall_channel_kw) */
    @Override
    public RecordSet getChannelDcNo(int channelId) {
        return qrs("SELECT ck.*, k.KW_NAME FROM t_mall_channel_kw ck LEFT JOIN t_sys_kw k ON k.KW_ID=ck.KW_ID WHERE ck.CHANNEL_ID=?", channelId);
    }

    /** 调用处:getAllPrintRecord(PACKAGE_CODE, ORDER_NO) */
    @Override
    public Record getAllPrintRecord(String packageCode, String orderNo) {
        Record out = new Record();
        // Matches print records by package code or order number, so leaving one of them blank
        // still returns the other's records.
        out.put("PRINT", qrs("SELECT * FROM t_mall_order_package_printrecord WHERE PACKAGE_CODE=? OR ORDER_NO=? ORDER BY PRINT_TIME", nvl(packageCode), nvl(orderNo)));
        out.put("PACKAGE", getPackageCodeByOrderNo(orderNo));
        return out;
    }

    /** 打印记录状态。调用处:(PRINT_ID, STATE) */
    @Override
    public boolean dealOrderPrintRecord(String printId, int status) {
        return upd("UPDATE t_mall_order_package_printrecord SET STATUS=? WHERE PRINT_ID=?", status, printId) > 0;
    }

    /** 删除包裹(按包裹号) */
    @Override
    public boolean deletePackageAtta(String packageCode) {
        // Product lines first, then the package; the result reflects the package delete.
        upd("DELETE FROM t_mall_order_package_product WHERE PACKAGE_CODE=?", packageCode);
        return upd("DELETE FROM t_mall_order_package WHERE PACKAGE_CODE=?", packageCode) > 0;
    }

    @Override
    public boolean deleteOrderExport(String orderNo) {
        return upd("DELETE FROM t_mall_order_export WHERE ORDER_NO=?", orderNo) > 0;
    }

    @Override
    public boolean addIceBag(String orderNo) {
        return upd("UPDATE t_mall_order SET ICE_BAG=1 WHERE ORDER_NO=?", orderNo) > 0;
    }

    /** 选中的订单数(存在且已付款)。调用处:(逗号分隔的 ORDER_NO) */
    @Override
    public int printOrderSelNo(String orderNos) {
        // Unknown or unpaid numbers in the list are not counted.
        return (int) qrec("SELECT COUNT(*) AS C FROM t_mall_order WHERE ORDER_NO IN (?) AND STATUS>=3 AND STATUS<20", split(orderNos)).getInt("C", 0);
    }

    /** 某天提货、交给指定快递公司(逗号分隔 DELIVER_ID)的订单与包裹。调用处:(开始日, 结束日, DELIVER_IDS) */
    @Override
    public RecordSet getAllSoldByWlNameWebservice(String startDate, String endDate, String deliverIds) {
        // 调用处(WMS web service)按快递公司合计:订单数、已打印订单、应提箱数、已打印箱数
        return qrs("SELECT o.DELIVER_ID, o.DELIVER_NAME, COUNT(DISTINCT o.ORDER_NO) AS ORDER_COUNT,"
                + " COUNT(DISTINCT CASE WHEN p.PRINT=1 THEN o.ORDER_NO END) AS YIDY_ORDER, COUNT(p.PACKAGE_CODE) AS YINGTH,"
                + " COALESCE(SUM(CASE WHEN p.PRINT=1 THEN 1 ELSE 0 END),0) AS YIDY"
                + " FROM t_mall_order o LEFT JOIN t_mall_order_package p ON p.ORDER_NO=o.ORDER_NO"
                + " WHERE o.DELIVER_ID IN (?) AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20"
                + " GROUP BY o.DELIVER_ID, o.DELIVER_NAME",
                split(deliverIds), dayStart(startDate), dayEnd(endDate));
    }

    /** 按提货日(dateColumn=PICKUP_TIME)或配送日(DELIVER_DATE)导出某快递公司的订单。调用处:(ctx, DELIVER_ID, 起, 止, EXPERT_FLAG, 日期列) */
    @Override
    public RecordSet getAllSoldToFilterTh(Context ctx, int deliverId, String startDate, String endDate, String expertFlag, String dateColumn) {
        // The date column is chosen from two fixed names, so only DELIVER_DATE or PICKUP_TIME ever
        // enter the SQL.
        String col = "DELIVER_DATE".equalsIgnoreCase(nvl(dateColumn)) ? "DELIVER_DATE" : "PICKUP_TIME";
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o." + col + ">=? AND o." + col + "<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        // 0 and 999 both mean all carriers.
        if (deliverId != 999 && deliverId != 0) {
            sql += " AND o.DELIVER_ID=?";
            args.add(deliverId);
        }
        RecordSet recs = qrs(sql + " ORDER BY o.ORDER_NO", args.toArray());
        fillProducts(recs);
        return recs;
    }

    /** 调用处:(ctx, THRQ, PSRQ, POSITION(仓库), CHANNEL_ID(999=全部), 省, 市, 区, DELIVER_ID(999=全部)) */
    @Override
    public RecordSet getAllSoldToFilterNew(Context ctx, String thrq, String psrq, String position, int channelId, String province, String city, String area, int deliverId) {
        // The same pickup and delivery day serve as both bounds, with a fixed list of paid and
        // shipped statuses; carrier 999 becomes an empty filter.
        return searchOrders("999", thrq, thrq, psrq, psrq, deliverId == 999 ? "" : String.valueOf(deliverId), channelId, province, city, area, position,
                0, 999, 999, "", 0, "", "", 999, "", "3,4,5,6,7,9,10,11,12,15,16", 999);
    }

    /** 调用处:(ctx, 提货日起, 提货日止, 快递公司名(空=全部)) */
    @Override
    public RecordSet getAllSoldByWlName(Context ctx, String startDate, String endDate, String deliverName) {
        // One count per carrier id and name pair, optionally for a single carrier name.
        String sql = "SELECT o.DELIVER_ID, o.DELIVER_NAME, COUNT(*) AS ORDER_COUNT FROM t_mall_order o WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        if (has(deliverName)) {
            sql += " AND o.DELIVER_NAME=?";
            args.add(nvl(deliverName));
        }
        return qrs(sql + " GROUP BY o.DELIVER_ID, o.DELIVER_NAME ORDER BY o.DELIVER_ID", args.toArray());
    }

    /** 某配送日各快递公司的订单数 */
    @Override
    public RecordSet getAllSoldByWlNamePsrq(Context ctx, String deliverDate) {
        return qrs("SELECT o.DELIVER_ID, o.DELIVER_NAME, COUNT(*) AS ORDER_COUNT FROM t_mall_order o WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=3 AND o.STATUS<20 "
                + "GROUP BY o.DELIVER_ID, o.DELIVER_NAME ORDER BY o.DELIVER_ID", dayStart(deliverDate), dayEnd(deliverDate));
    }

    /** 调用处:(ctx, DELIVER_ID, 提货日起, 提货日止):可导入快递单号的订单 */
    @Override
    public RecordSet getAllSoldToImportWl(Context ctx, String startDate, String endDate, String deliverId) {
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        if (has(deliverId)) {
            sql += " AND o.DELIVER_ID IN (?)";
            args.add(split(deliverId));
        }
        // Pickup range widened to whole days, with an optional carrier list.
        return qrs(sql + " ORDER BY o.ORDER_NO", args.toArray());
    }

    //////////////////////////////////////////////////////////////////////////
    // 订单图片(t_mall_order_memo_pic)
    //////////////////////////////////////////////////////////////////////////

    /** 调用处:(ORDER_MAIN_NO, ORDER_NO, PIC_ID, 图片名, 图片地址, 扩展名, 排序) */
    @Override
    public boolean saveSoldPics(String orderMainNo, String orderNo, String picId, String picName, String picAddr, String expName, int sort) {
        // CREATE_TIME is now; text fields are trimmed.
        return upd("INSERT INTO t_mall_order_memo_pic (ORDER_MAIN_NO,ORDER_NO,PIC_ID,PIC_NAME,PIC_ADDR,EXP_NAME,CREATE_TIME,SORT) VALUES (?,?,?,?,?,?,?,?)",
                nvl(orderMainNo), nvl(orderNo), picId, nvl(picName), nvl(picAddr), nvl(expName), now(), sort) > 0;
    }

    @Override
    public boolean deleteSoldPics(String picId) {
        return upd("DELETE FROM t_mall_order_memo_pic WHERE PIC_ID=?", picId) > 0;
    }

    /** 调用处:(ORDER_MAIN_NO, ORDER_NO(空=整个主订单)) */
    @Override
    public RecordSet getAllProPics(String orderMainNo, String orderNo) {
        // A sub-order number, when given, takes precedence over the main number.
        if (has(orderNo))
            return qrs("SELECT * FROM t_mall_order_memo_pic WHERE ORDER_NO=? ORDER BY SORT, CREATE_TIME", nvl(orderNo));
        return qrs("SELECT * FROM t_mall_order_memo_pic WHERE ORDER_MAIN_NO=? ORDER BY SORT, CREATE_TIME", nvl(orderMainNo));
    }

    //////////////////////////////////////////////////////////////////////////
    // 快递推送设置(t_mall_order_express_push)
    //////////////////////////////////////////////////////////////////////////

    /** 调用处:(BEGIN_TIME, END_TIME, ORDER_END_TIME, PUSH_DAYS, DELIVER_IDS, REMARK, AREA_TYPE) */
    @Override
    public boolean saveOrderPush(String beginTime, String endTime, String orderEndTime, int pushDays, String deliverIds, String remark, int areaType) {
        // The next id is the current maximum plus one, or 1 on an empty table.
        int id = (int) qrec("SELECT IFNULL(MAX(PUSH_ID),0)+1 AS ID FROM t_mall_order_express_push").getInt("ID", 1);
        // New pushes start with FLAG 1.
        return upd("INSERT INTO t_mall_order_express_push (PUSH_ID,BEGIN_TIME,END_TIME,ORDER_END_TIME,PUSH_DAYS,FLAG,DELIVER_IDS,AREA_TYPE,REMARK) VALUES (?,?,?,?,?,1,?,?,?)",
                id, nvl(beginTime), nvl(endTime), nvl(orderEndTime), pushDays, nvl(deliverIds), areaType, nvl(remark)) > 0;
    }

    @Override
    public boolean updateOrderPush(int pushId, String beginTime, String endTime, String orderEndTime, int pushDays, String deliverIds, String remark, int areaType) {
        // FLAG and SORT are not touched by this update.
        return upd("UPDATE t_mall_order_express_push SET BEGIN_TIME=?, END_TIME=?, ORDER_END_TIME=?, PUSH_DAYS=?, DELIVER_IDS=?, REMARK=?, AREA_TYPE=? WHERE PUSH_ID=?",
                nvl(beginTime), nvl(endTime), nvl(orderEndTime), pushDays, nvl(deliverIds), nvl(remark), areaType, pushId) > 0;
    }

    /** 排序号(SORT);FLAG=1 是生效的推送(OrderExportImpl.batchCreateOrder 按 FLAG=1、SORT 取) */
    @Override
    public boolean updateOrderPushSort(int pushId, int sort) {
        return upd("UPDATE t_mall_order_express_push SET SORT=? WHERE PUSH_ID=?", sort, pushId) > 0;
    }

    @Override
    public boolean deleteOrderPush(int pushId) {
        // Detail rows go first so none remain for a deleted push.
        upd("DELETE FROM t_mall_order_express_push_detail WHERE PUSH_ID=?", pushId);
        return upd("DELETE FROM t_mall_order_express_push WHERE PUSH_ID=?", pushId) > 0;
    }

    @Override
    public Record getSingleOrderPush(int pushId) {
        Record r = qrec("SELECT * FROM t_mall_order_express_push WHERE PUSH_ID=?", pushId);
        // City details are attached only when the push exists.
        if (!r.isEmpty())
            r.put("CITYS", qrs("SELECT * FROM t_mall_order_express_push_detail WHERE PUSH_ID=?", pushId));
        return r;
    }

    /** 调用处:(FLAG),9 表示全部 */
    @Override
    public RecordSet getAllOrderPush(int flag) {
        // 9 returns every push; other values return only that FLAG.
        if (flag == 9)
            return qrs("SELECT * FROM t_mall_order_express_push ORDER BY SORT, PUSH_ID");
        return qrs("SELECT * FROM t_mall_order_express_push WHERE FLAG=? ORDER BY SORT, PUSH_ID", flag);
    }

    /** 包装类型(t_sys_package_config) */
    @Override
    public RecordSet getPackageTypeAll(int packageSize) {
        return qrs("SELECT * FROM t_sys_package_config");
    }

    /** 地址的经纬度(lng、lat),经 AddressRoundLogic 的高德地理编码;查不到时返回空记录 */
    @Override
    public Record getLngAndLat(String address) throws URIException {
        String location = GlobalLogics.getAddressRoundLogic().getLocationByFullAddress(nvl(address));
        // The location text is expected as lng,lat; null or no comma yields an empty Record.
        if (location == null || location.indexOf(',') < 0)
            return new Record();
        Record r = new Record();
        r.put("lng", location.split(",")[0]);
        r.put("lat", location.split(",")[1]);
        return r;
    }

    //////////////////////////////////////////////////////////////////////////
    // 区域配送报表(按提货日):省 -> 市 的订单数与箱数
    //////////////////////////////////////////////////////////////////////////

    /**
     * 提货日在区间内的已付款订单按省、市汇总。每个省一行:CONSIGNEE_PROVINCENAME、PROVINCE_ORDER_COUNT、PROVINCE_COUNT(箱数)、
     * PROVINCE_CITY_DATA(每市 CONSIGNEE_CITYNAME、CITY_ORDER_COUNT、CITY_COUNT)。箱数取包裹数,没有包裹的订单算 1 箱。
     */
    private RecordSet areaReport(String startDate, String endDate, String deliverIds, String channelIds, String kwIds) {
        // BOX_COUNT counts packages but never less than 1 per order, so an unpacked order still
        // adds one box.
        String sql = "SELECT o.CONSIGNEE_PROVINCENAME, o.CONSIGNEE_CITYNAME, COUNT(*) AS ORDER_COUNT, "
                + "SUM(GREATEST(1, (SELECT COUNT(*) FROM t_mall_order_package p WHERE p.ORDER_NO=o.ORDER_NO))) AS BOX_COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        // A blank end means the start day only.
        args.add(dayEnd(nvl(endDate).length() > 0 ? endDate : startDate));
        if (has(deliverIds)) {
            sql += " AND o.DELIVER_ID IN (?)";
            args.add(ids(deliverIds));
        }
        if (has(channelIds)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(ids(channelIds));
        }
        List<String> kws = ids(kwIds);
        if (!kws.isEmpty()) {
            sql += " AND o.DC_ID IN (?)";
            args.add(kws);
        }
        RecordSet rows = qrs(sql + " GROUP BY o.CONSIGNEE_PROVINCENAME, o.CONSIGNEE_CITYNAME ORDER BY o.CONSIGNEE_PROVINCENAME, o.CONSIGNEE_CITYNAME", args.toArray());
        // LinkedHashMap keeps provinces in the SQL's order, and each city row is added under its
        // province.
        Map<String, Record> prov = new LinkedHashMap<String, Record>();
        for (Record r : rows) {
            String p = r.getString("CONSIGNEE_PROVINCENAME");
            Record pr = prov.get(p);
            if (pr == null) {
                pr = Record.of("CONSIGNEE_PROVINCENAME", p, "PROVINCE_ORDER_COUNT", 0L, "PROVINCE_COUNT", 0L, "PROVINCE_CITY_DATA", new RecordSet());
                prov.put(p, pr);
            }
            // Province totals are sums of their city rows: cities with 3 orders/4 boxes and 2
            // orders/2 boxes give 5 orders and 6 boxes.
            pr.put("PROVINCE_ORDER_COUNT", pr.getInt("PROVINCE_ORDER_COUNT") + r.getInt("ORDER_COUNT"));
            pr.put("PROVINCE_COUNT", pr.getInt("PROVINCE_COUNT") + r.getInt("BOX_COUNT"));
            ((RecordSet) pr.get("PROVINCE_CITY_DATA")).add(Record.of("CONSIGNEE_CITYNAME", r.getString("CONSIGNEE_CITYNAME"),
                    "CITY_ORDER_COUNT", r.getInt("ORDER_COUNT"), "CITY_COUNT", r.getInt("BOX_COUNT")));
        }
        RecordSet out = new RecordSet();
        out.addAll(prov.values());
        return out;
    }

    /** 调用处:(提货日, BIG_AREA) */
    @Override
    public RecordSet dailyReportThAreaAll(String date, String bigArea) {
        return areaReport(date, date, "", "", "");
    }

    /** 调用处:(DELIVER_ID, CHANNEL_ID, 开始, 结束, BIG_AREA, B2C) */
    @Override
    public RecordSet dailyReportThAreaMonthAll_override(String deliverId, String channelId, String startDate, String endDate, String bigArea, String b2c) {
        return areaReport(startDate, endDate, deliverId, channelId, "");
    }

    /** 调用处:(CHANNEL_ID, 开始, 结束, BIG_AREA, B2C) */
    @Override
    public RecordSet dailyReportThAreaMonthAllTh_fast(String channelId, String startDate, String endDate, String bigArea, String b2c) {
        return areaReport(startDate, endDate, "", channelId, "");
    }

    /** 调用处:(开始, 结束, B2C) */
    @Override
    public RecordSet dailyReportThAreaMonthAllTh_fast_new(String startDate, String endDate, String b2c) {
        return areaReport(startDate, endDate, "", "", "");
    }

    /**
     * 某渠道配送日在区间内的订单按省、市:PROVINCE_CITY_DATA 中 CITY_ORDER_COUNT、CITY_COUNT(箱数)、PS_MINUTES_ALL(提货到送达的分钟数合计)。
     * 调用处:(CHANNEL_ID, 开始, 结束, "")
     */
    @Override
    public RecordSet dailyReportThAreaMonthAll(String channelId, String startDate, String endDate, String bigArea) {
        // TIMESTAMPDIFF is null for orders without ARRIVED_TIME, and SUM skips those; IFNULL turns
        // an all-null city into 0.
        RecordSet rows = qrs("SELECT o.CONSIGNEE_PROVINCENAME, o.CONSIGNEE_CITYNAME, COUNT(*) AS ORDER_COUNT, "
                + "SUM(GREATEST(1, (SELECT COUNT(*) FROM t_mall_order_package p WHERE p.ORDER_NO=o.ORDER_NO))) AS BOX_COUNT, "
                + "IFNULL(SUM(TIMESTAMPDIFF(MINUTE, o.PICKUP_TIME, o.ARRIVED_TIME)), 0) AS PS_MINUTES "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=3 AND o.STATUS<20 AND m.CHANNEL_ID=? "
                + "GROUP BY o.CONSIGNEE_PROVINCENAME, o.CONSIGNEE_CITYNAME ORDER BY o.CONSIGNEE_PROVINCENAME, o.CONSIGNEE_CITYNAME",
                dayStart(startDate), dayEnd(endDate), nvl(channelId));
        Map<String, Record> prov = new LinkedHashMap<String, Record>();
        for (Record r : rows) {
            String p = r.getString("CONSIGNEE_PROVINCENAME");
            // Provinces are created on first sight; unlike areaReport, no province totals are
            // kept.
            if (!prov.containsKey(p))
                prov.put(p, Record.of("CONSIGNEE_PROVINCENAME", p, "PROVINCE_CITY_DATA", new RecordSet()));
            ((RecordSet) prov.get(p).get("PROVINCE_CITY_DATA")).add(Record.of("CONSIGNEE_CITYNAME", r.getString("CONSIGNEE_CITYNAME"),
                    "CITY_ORDER_COUNT", r.getInt("ORDER_COUNT"), "CITY_COUNT", r.getInt("BOX_COUNT"), "PS_MINUTES_ALL", r.getInt("PS_MINUTES")));
        }
        RecordSet out = new RecordSet();
        out.addAll(prov.values());
        return out;
    }

    @Override
    public RecordSet dailyReportThAreaMonthAll_fast(String startDate, String endDate, String provinceId, String cityId, String deliverId) {
        return areaReport(startDate, endDate, deliverId, "", "");
    }

    /** 调用处:(开始, 结束, 仓库ID串, DELIVER_LX, DELIVER_TYPE) */
    @Override
    public RecordSet dailyReportThAreaMonthAllTh_wlf1(String startDate, String endDate, String kwIds, int deliverLx, int deliverType) {
        return areaReport(startDate, endDate, "", "", kwIds);
    }

    /** 调用处:(开始, 结束, B2C, PRO_ID, 省, 市):该省市的订单明细 */
    @Override
    public RecordSet dailyReportThAreaMonthAllTh_wlf2(String startDate, String endDate, String b2c, String productId, String provinceName, String cityName) {
        String sql = "SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        if (has(provinceName)) {
            sql += " AND o.CONSIGNEE_PROVINCENAME=?";
            args.add(nvl(provinceName));
        }
        if (has(cityName)) {
            sql += " AND o.CONSIGNEE_CITYNAME=?";
            args.add(nvl(cityName));
        }
        if (has(productId)) {
            sql += " AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_group_product WHERE PRODUCT_ID IN (?))";
            args.add(ids(productId));
        }
        // Province and city are exact matches here, and the product filter goes through the split
        // single-product lines.
        RecordSet recs = qrs(sql + " ORDER BY o.ORDER_NO", args.toArray());
        fillProducts(recs);
        return recs;
    }

    @Override
    public RecordSet dailyReportThAreaMonthAllTh_wlf3(String startDate, String endDate) {
        return areaReport(startDate, endDate, "", "", "");
    }

    /** 周转箱(规格 60 的包裹)使用量:TOTAL 与按天 DAYS。调用处:(开始, 结束, 仓库ID串) */
    @Override
    public Record dailyReportUsedBox60(String startDate, String endDate, String kwIds) {
        // Only packages whose EPEC_TYPE is 60; a blank end means the start day.
        String sql = "SELECT DATE(o.PICKUP_TIME) AS DATE, COUNT(*) AS C FROM t_mall_order_package p JOIN t_mall_order o ON o.ORDER_NO=p.ORDER_NO "
                + "WHERE p.EPEC_TYPE=60 AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(nvl(endDate).length() > 0 ? endDate : startDate));
        List<String> kws = ids(kwIds);
        if (!kws.isEmpty()) {
            sql += " AND o.DC_ID IN (?)";
            args.add(kws);
        }
        RecordSet days = qrs(sql + " GROUP BY DATE(o.PICKUP_TIME) ORDER BY DATE", args.toArray());
        long total = 0;
        for (Record r : days) {
            r.put("DATE", day(r.getString("DATE")));
            // TOTAL is the sum of the per-day counts.
            total += r.getInt("C");
        }
        return Record.of("TOTAL", total, "DAYS", days);
    }

    //////////////////////////////////////////////////////////////////////////
    // 物流延迟(送达晚于配送日)
    //////////////////////////////////////////////////////////////////////////

    private static final String DELAY = "(o.ARRIVED_TIME IS NOT NULL AND DATE(o.ARRIVED_TIME)>DATE(o.DELIVER_DATE))";

    /** 按快递公司:ORDER_COUNT、DELAY_COUNT。调用处:(开始, 结束, CHANNEL_ID(999=全部)),日期为配送日 */
    @Override
    public RecordSet dailyReportWlyc(String startDate, String endDate, String channelId) {
        // DELAY compares calendar dates only, so an arrival later on the delivery day is not late
        // and an order with no arrival time never is.
        String sql = "SELECT o.DELIVER_ID, o.DELIVER_NAME, COUNT(*) AS ORDER_COUNT, SUM(CASE WHEN " + DELAY + " THEN 1 ELSE 0 END) AS DELAY_COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=10 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        if (has(channelId)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        return qrs(sql + " GROUP BY o.DELIVER_ID, o.DELIVER_NAME ORDER BY o.DELIVER_ID", args.toArray());
    }

    /** 某快递公司按城市。调用处:(DELIVER_ID, 开始, 结束, CHANNEL_ID) */
    @Override
    public RecordSet dailyReportWlCityDetails(String deliverId, String startDate, String endDate, String channelId) {
        String sql = "SELECT o.CONSIGNEE_CITYNAME AS CITY_NAME, COUNT(*) AS ORDER_COUNT, SUM(CASE WHEN " + DELAY + " THEN 1 ELSE 0 END) AS DELAY_COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=10 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        if (has(deliverId)) {
            sql += " AND o.DELIVER_ID IN (?)";
            args.add(ids(deliverId));
        }
        if (has(channelId)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        return qrs(sql + " GROUP BY o.CONSIGNEE_CITYNAME ORDER BY o.CONSIGNEE_CITYNAME", args.toArray());
    }

    /** 订单明细。调用处:(YC(1 延迟 0 未延迟 9 全部), 城市, DELIVER_ID, 开始, 结束, CHANNEL_ID) */
    @Override
    public RecordSet dailyReportWlDetails(String yc, String cityName, String deliverId, String startDate, String endDate, String channelId) {
        String sql = "SELECT " + ORDER_COLUMNS + ", o.ARRIVED_TIME AS REALLY_FINISH_TIME" + ORDER_FROM + " WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=10 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        // 1 keeps late orders, 0 keeps the rest including those not yet arrived, and anything else
        // keeps all.
        if ("1".equals(nvl(yc)))
            sql += " AND " + DELAY;
        else if ("0".equals(nvl(yc)))
            sql += " AND NOT " + DELAY;
        if (has(cityName)) {
            sql += " AND o.CONSIGNEE_CITYNAME=?";
            args.add(nvl(cityName));
        }
        if (has(deliverId)) {
            sql += " AND o.DELIVER_ID IN (?)";
            args.add(ids(deliverId));
        }
        if (has(channelId)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        RecordSet recs = qrs(sql + " ORDER BY o.ORDER_NO", args.toArray());
        fillProducts(recs);
        return recs;
    }

    /** 配送日在区间内、送达延迟的订单(导出用,含 PRO_DETAILS、REALLY_FINISH_TIME) */
    @Override
    public RecordSet getShiJWlsj(String startDate, String endDate) {
        return dailyReportWlDetails("1", "", "", startDate, endDate, "");
    }

    //////////////////////////////////////////////////////////////////////////
    // 快递分配、占用、订单类型
    //////////////////////////////////////////////////////////////////////////

    /**
     * 手工改快递公司。调用处:(ctx, GROUP_ID, PRO_ID, CHANNEL_ID, 提货日, COUNT, 原 DELIVER_ID, 新 DELIVER_ID, 新 DELIVER_NAME, HAS_MEMO(9=全部),
     * SPEC, 省, 市, ORDER_NOS, HAS_WAYBILL(999=全部));"999"、空串不过滤。给了 ORDER_NOS 时改这些订单,否则改该提货日原快递公司
     * 符合条件的未发货订单中的 COUNT 单。返回改了几单。
     */
    @Override
    public int updateWlManual(Context ctx, String groupId, String productId, int channelId, String pickupDate, int count, String oldDeliverId, String newDeliverId, String newDeliverName, int hasMemo, String spec, String province, String city, String orderNos, int hasWaybill) {
        // An explicit order list ignores every other filter and the count.
        if (has(orderNos))
            return upd("UPDATE t_mall_order SET DELIVER_ID=?, DELIVER_NAME=? WHERE ORDER_NO IN (?)", nvl(newDeliverId), nvl(newDeliverName), split(orderNos));
        String sql = "SELECT o.ORDER_NO FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "WHERE o.DELIVER_ID=? AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<10";
        List<Object> args = new ArrayList<Object>(Arrays.asList(nvl(oldDeliverId), dayStart(pickupDate), dayEnd(pickupDate)));
        if (has(groupId)) {
            sql += " AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_group_product WHERE GROUP_ID=?)";
            args.add(nvl(groupId));
        }
        if (has(productId)) {
            sql += " AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_product WHERE PRODUCT_ID=?)";
            args.add(nvl(productId));
        }
        if (channelId != 999) {
            sql += " AND m.CHANNEL_ID=?";
            args.add(channelId);
        }
        // hasMemo 1 requires a non-empty REMARK and 0 an empty or null one; other values do not
        // filter, and hasWaybill works the same way.
        if (hasMemo == 0 || hasMemo == 1)
            sql += hasMemo == 1 ? " AND IFNULL(o.REMARK,'')<>''" : " AND IFNULL(o.REMARK,'')=''";
        if (has(spec)) {
            sql += " AND o.SPEC=?";
            args.add(nvl(spec));
        }
        if (has(province)) {
            sql += " AND o.CONSIGNEE_PROVINCENAME LIKE ?";
            args.add(nvl(province) + "%");
        }
        if (has(city)) {
            sql += " AND o.CONSIGNEE_CITYNAME LIKE ?";
            args.add(nvl(city) + "%");
        }
        if (hasWaybill == 0 || hasWaybill == 1)
            sql += hasWaybill == 1 ? " AND IFNULL(o.WAYBILL_NO,'')<>''" : " AND IFNULL(o.WAYBILL_NO,'')=''";
        List<String> nos = new ArrayList<String>();
        // LIMIT takes count but never less than 0, so count 0 changes nothing and returns 0.
        for (Record r : qrs(sql + " ORDER BY o.ORDER_NO LIMIT " + Math.max(count, 0), args.toArray()))
            nos.add(r.getString("ORDER_NO"));
        if (nos.isEmpty())
            return 0;
        // Returns the number of rows actually updated.
        return upd("UPDATE t_mall_order SET DELIVER_ID=?, DELIVER_NAME=? WHERE ORDER_NO IN (?)", nvl(newDeliverId), nvl(newDeliverName), nos);
    }

    /** 区县对应的快递配置(t_mall_deliver_city,按城市,LEVEL 小的优先) */
    private Record deliverCityOf(int areaId, String deliverId) {
        // The area's city decides the configuration; an unknown area gives an empty Record.
        Record area = getSingleArea(String.valueOf(areaId));
        if (area.isEmpty())
            return new Record();
        // With a carrier id only that carrier's row for the city is read; otherwise the enabled
        // carrier with the lowest LEVEL is chosen.
        if (has(deliverId))
            return qrec("SELECT dc.*, d.DELIVER_NAME FROM t_mall_deliver_city dc JOIN t_mall_deliver d ON d.DELIVER_ID=dc.DELIVER_ID WHERE dc.CITY_ID=? AND dc.DELIVER_ID=? ORDER BY dc.LEVEL LIMIT 1",
                    area.getString("CITY_ID"), nvl(deliverId));
        return qrec("SELECT dc.*, d.DELIVER_NAME FROM t_mall_deliver_city dc JOIN t_mall_deliver d ON d.DELIVER_ID=dc.DELIVER_ID WHERE dc.CITY_ID=? AND IFNULL(d.STATUS,1)=1 ORDER BY dc.LEVEL LIMIT 1",
                area.getString("CITY_ID"));
    }

    /** 区县可用的快递公司(DELIVER_ID、DELIVER_NAME、DC_NO)。调用处:(AREA_ID, CHANNEL_ID, 运输类型) */
    @Override
    public Record gerDeliverIdByAreaId(int areaId, int channelId, int transportType) {
        return deliverCityOf(areaId, "");
    }

    /** 区县+快递公司的配送配置 ID(0 表示没有)。调用处:(AREA_ID, CHANNEL_ID, DELIVER_ID, 运输类型) */
    @Override
    public int gerDeliverAreaId(int areaId, int channelId, int deliverId, int transportType) {
        // 0 when there is no configuration for that area and carrier.
        return (int) deliverCityOf(areaId, String.valueOf(deliverId)).getInt("ID", 0);
    }

    /**
     * 订单改期/改仓后把库存占用挪到新日期、新仓库。
     * 调用处:(ctx, ORDER_NO, 线下类型, 原提货日, 新提货日, 原仓库, 新仓库, CHANNEL_ID, 修改类型)
     */
    @Override
    public void occupyReset(Context ctx, String orderNo, int offlineTypeId, String oldDate, String newDate, String oldKw, String newKw, int channelId, int type) {
        // Occupancy is keyed by ORDER_ID in one table and ORDER_NO in the other; both move to the
        // new day and warehouse.
        upd("UPDATE t_sys_product_occupy SET OCCUPY_DATE=?, KW_ID=? WHERE ORDER_ID=?", day(newDate), nvl(newKw), orderNo);
        // 渠道维度的占用(ProStorage.saveOccupy0 同时写的 t_sys_product_occupy_channel)一起挪,库存池按新仓库与渠道的合作方
        upd("UPDATE t_sys_product_occupy_channel SET OCCUPY_DATE=?, KW_ID=?, POOL_ID=? WHERE ORDER_NO=?", day(newDate), nvl(newKw),
                GlobalLogics.getChannelManage().getPartner().queryPoolIdByKwAndPartnerNo(nvl(newKw), com.mirifen.repertory.channel.core.ChannelUtil.getPartnerNo(channelId)), orderNo);
    }

    /** 已无订单的占用记录删除,返回删除数。调用处:(日期, 渠道) */
    @Override
    public int removeOccupyByEmptyOrder(String date, int channelId) {
        // Deletes occupancy from the date onward whose order is missing or outside statuses 1 to
        // 19.
        return upd("DELETE FROM t_sys_product_occupy WHERE OCCUPY_DATE>=? AND NOT EXISTS (SELECT 1 FROM t_mall_order o WHERE o.ORDER_NO=t_sys_product_occupy.ORDER_ID AND o.STATUS>=1 AND o.STATUS<20)",
                day(date));
    }

    /** 取消/退款订单的占用删除 */
    @Override
    public int removeOccupyByOccupyStatus(String date) {
        return upd("DELETE FROM t_sys_product_occupy WHERE OCCUPY_DATE>=? AND EXISTS (SELECT 1 FROM t_mall_order o WHERE o.ORDER_NO=t_sys_product_occupy.ORDER_ID AND (o.STATUS<1 OR o.STATUS>=20))",
                day(date));
    }

    /** 占用量(按产品汇总)。调用处:(线下类型, 仓库, 提货日) */
    @Override
    public RecordSet query_occupy(Integer offlineTypeId, String kwId, String... pickDates) {
        // Only the first date is used; none means today.
        String d = pickDates != null && pickDates.length > 0 ? day(pickDates[0]) : day(now());
        return qrs("SELECT PRO_ID, SUM(PRO_COUNT) AS PRO_COUNT FROM t_sys_product_occupy WHERE KW_ID=? AND OCCUPY_DATE=? GROUP BY PRO_ID", nvl(kwId), d);
    }

    /** 预估量(t_sys_product_estimate_detail)。调用处:(线下类型, 仓库, 日期) */
    @Override
    public RecordSet query_estimate(Integer offlineTypeId, String kwId, String... dates) {
        String d = dates != null && dates.length > 0 ? day(dates[0]) : day(now());
        return qrs("SELECT PRO_ID, SUM(PRO_COUNT) AS PRO_COUNT FROM t_sys_product_estimate_detail WHERE KW_ID=? AND ESM_DATE=? GROUP BY PRO_ID", nvl(kwId), d);
    }

    /** 订单用途等信息。调用处:(ctx, ORDER_MAIN_NO, 子订单号串, 订单用途, 其它单号, 渠道单号) */
    @Override
    public void saveOrderTypeInfo(Context ctx, String orderMainNo, String orderNos, String orderType, String otherOrderNo, String channelOrderId) {
        upd("INSERT INTO t_mall_order_type_info (ORDER_MAIN_NO,ORDER_NOS,ORDER_TYPE,OTHER_ORDER_NO,CHANNEL_ORDER_ID,USER_ID,CREATE_TIME) VALUES (?,?,?,?,?,?,?)",
                nvl(orderMainNo), nvl(orderNos), nvl(orderType), nvl(otherOrderNo), nvl(channelOrderId), userId(ctx), now());
    }

    /** 门店订单信息。调用处:(ORDER_MAIN_NO, ORDER_NO, 门店类型, 门店流水号) */
    @Override
    public void createOrderStoreInfo(String orderMainNo, String orderNo, String storeType, String storeSequence) {
        upd("INSERT INTO t_mall_order_store_info (ORDER_MAIN_NO,ORDER_NO,STORE_TYPE,STORE_SEQUENCE,CREATE_TIME) VALUES (?,?,?,?,?)",
                nvl(orderMainNo), nvl(orderNo), nvl(storeType), nvl(storeSequence), now());
    }

    /** 销售类型。调用处:(INCOME_FLAG(9=全部), ONLINE_FLAG, SOLD_TYPE_ID(999=全部), SOLD_DEPT_ID(999=全部)) */
    @Override
    public RecordSet getAllSoldType(int incomeFlag, String onlineFlag, int soldTypeId, int soldDeptId) {
        // IFNULL(STATUS,1)=1 treats a null status as enabled.
        String sql = "SELECT * FROM t_sys_sold_type WHERE IFNULL(STATUS,1)=1";
        List<Object> args = new ArrayList<Object>();
        if (incomeFlag != 9) {
            sql += " AND INCOME_FLAG=?";
            args.add(incomeFlag);
        }
        if (has(onlineFlag)) {
            sql += " AND ONLINE_FLAG=?";
            args.add(nvl(onlineFlag));
        }
        if (soldTypeId != 999) {
            sql += " AND SOLD_TYPE_ID=?";
            args.add(soldTypeId);
        }
        if (soldDeptId != 999) {
            sql += " AND SOLD_DEPT_ID=?";
            args.add(soldDeptId);
        }
        return qrs(sql + " ORDER BY SOLD_TYPE_ID", args.toArray());
    }

    /** 销售部门;999 表示全部 */
    @Override
    public RecordSet getAllSoldDept(int soldDeptId) {
        if (soldDeptId == 999)
            return qrs("SELECT * FROM t_sys_sold_dept WHERE IFNULL(STATUS,1)=1 ORDER BY SOLD_DEPT_ID");
        return qrs("SELECT * FROM t_sys_sold_dept WHERE SOLD_DEPT_ID=?", soldDeptId);
    }

    /** 订单号 -> 报表类型(见 SoldReportUtil.getReportType) */
    @Override
    public Map<String, Integer> getChannelType(List orderNos) {
        return SoldReportUtil.getReportType(orderNos);
    }

    @Override
    public Map<String, Integer> getChannelTypeBySold(List orderNos) {
        return SoldReportUtil.getReportTypeBySold(orderNos);
    }

    /** 多个报表类型的订单(ORDER_NO、KW_ID、REPORT_TYPE)。调用处:(开始, 结束, 仓库ID列表(空=全部), 报表类型列表) */
    @Override
    public RecordSet getOrderByReportType(String startDate, String endDate, List<String> kwIds, List<Integer> reportTypes) {
        RecordSet out = new RecordSet();
        if (reportTypes == null)
            return out;
        // null kwIds is passed as an empty list; the results of each type are concatenated in list
        // order.
        for (Integer t : reportTypes)
            out.addAll(SoldReportUtil.getOrderByReportType(startDate, endDate, kwIds == null ? new ArrayList<String>() : kwIds, t, new ArrayList<String>()));
        return out;
    }

    /** 区间内已付款订单统计:ORDER_COUNT、PRO_COUNT、PAY_AMOUNT。调用处:(开始, 结束, 仓库ID) */
    @Override
    public Record queryOrderStatis(String startDate, String endDate, String kwId) {
        String sql = "SELECT COUNT(DISTINCT o.ORDER_NO) AS ORDER_COUNT, IFNULL(SUM(g.QUANTITY),0) AS PRO_COUNT FROM t_mall_order o "
                + "LEFT JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        if (has(kwId)) {
            sql += " AND o.DC_ID IN (?)";
            args.add(ids(kwId));
        }
        // Counts distinct orders and summed quantities over the pickup range; the warehouse filter
        // is optional.
        return qrec(sql, args.toArray());
    }

    //////////////////////////////////////////////////////////////////////////
    // 导入记录修改
    //////////////////////////////////////////////////////////////////////////

    /**
     * 调用处:(IMPORT_NO, 渠道单号, 收货人, 电话, 地址, 省, 市, 区, 配送日, SPEC, 商品明细, 下单时间, 金额, 加购, 备注, 备注类型, 备注内容)
     * 备注记入 REMARK 的 JSON(其余键不变)
     */
    @Override
    public boolean updateImportOrderInfo(String importNo, String channelOrderNo, String consigneeName, String consigneePhone, String address, String provinceName, String cityName, String areaName, String deliverDate, int spec, String proDetail, String orderCreateTime, String price, String addPros, String remark, String remark0, String remark1) {
        // The existing REMARK JSON is kept and only its remark key replaced; text not starting
        // with { is discarded.
        String old = qrec("SELECT REMARK FROM t_mall_order_import_record WHERE IMPORT_NO=?", importNo).getString("REMARK");
        Record json = old.startsWith("{") ? Record.fromJson(old) : new Record();
        json.put("remark", importRemark(remark, remark0, remark1));
        return upd("UPDATE t_mall_order_import_record SET CHANNEL_ORDER_NO=?, CONSIGNEE_NAME=?, CONSIGNEE_PHONE=?, CONSIGNEE_ADDR=?, CONSIGNEE_PROVINCENAME=?, "
                + "CONSIGNEE_CITYNAME=?, CONSIGNEE_AREANAME=?, DELIVER_DATE=?, SPEC=?, PRO_DETAIL=?, ORDER_CREATE_TIME=?, PRICE=?, ADD_PROS=?, REMARK=? WHERE IMPORT_NO=?",
                nvl(channelOrderNo), nvl(consigneeName), nvl(consigneePhone), nvl(address), nvl(provinceName), nvl(cityName), nvl(areaName),
                nvl(deliverDate).length() > 0 ? dayStart(deliverDate) : null, spec, nvl(proDetail), nvl(orderCreateTime).length() > 0 ? orderCreateTime : null,
                nvl(price), nvl(addPros), json.toString(), importNo) > 0;
    }

    //////////////////////////////////////////////////////////////////////////
    // 更多报表与导出查询
    //////////////////////////////////////////////////////////////////////////

    /** 月报(提货):每天每产品。调用处:(开始, 结束, 仓库ID串) */
    @Override
    public RecordSet getAllSoldReportMonth(String startDate, String endDate, String kwIds) {
        // "999" and "9" are the all-channels and all-types markers.
        return dailyReportTh("999", kwIds, startDate, endDate, "9", "999", "999");
    }

    /** 月报(销售):每天每产品。调用处:(开始, 结束) */
    @Override
    public RecordSet getAllSoldReportMonthXS(String startDate, String endDate) {
        return dailyReport("999", startDate, endDate, "", "9");
    }

    /** 某月(yyyy-MM)各快递公司的单量与运费 */
    @Override
    public RecordSet getAllCostReportMonth(String yearMonth) {
        // The first seven characters choose the month; blank or short input means the current
        // month, and a malformed month makes YearMonth.parse throw.
        String ym = nvl(yearMonth).length() >= 7 ? nvl(yearMonth).substring(0, 7) : day(now()).substring(0, 7);
        // Month bounds come from YearMonth, so short and long months both end on their last day.
        java.time.YearMonth y = java.time.YearMonth.parse(ym);
        String start = y.atDay(1).toString();
        String end = y.atEndOfMonth().toString();
        return qrs("SELECT o.DELIVER_ID, o.DELIVER_NAME, COUNT(*) AS ORDER_COUNT, IFNULL(SUM(o.FREIGHT),0) AS FREIGHT, "
                + "SUM(GREATEST(1, (SELECT COUNT(*) FROM t_mall_order_package p WHERE p.ORDER_NO=o.ORDER_NO))) AS BOX_COUNT "
                + "FROM t_mall_order o WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20 GROUP BY o.DELIVER_ID, o.DELIVER_NAME ORDER BY o.DELIVER_ID",
                dayStart(start), dayEnd(end));
    }

    /** 某提货日某仓库各产品的已售(已付款)数量 */
    private RecordSet pickProducts(String date, String kwId, boolean offlineOnly) {
        String sql = "SELECT g.PRODUCT_ID AS PRO_ID, p.PRO_NAME, p.PRO_NAME_SX, SUM(g.QUANTITY) AS COUNT FROM t_mall_order o "
                + "JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO LEFT JOIN t_sys_product p ON p.PRO_ID=g.PRODUCT_ID "
                + "WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(date));
        args.add(dayEnd(date));
        if (has(kwId)) {
            sql += " AND o.DC_ID IN (?)";
            args.add(ids(kwId));
        }
        // Limits the sum to orders in t_offline_order that are not deleted.
        if (offlineOnly)
            sql += " AND o.ORDER_NO IN (SELECT ORDER_NO FROM t_offline_order WHERE DELETE_TIME IS NULL)";
        return qrs(sql + " GROUP BY g.PRODUCT_ID, p.PRO_NAME, p.PRO_NAME_SX ORDER BY g.PRODUCT_ID", args.toArray());
    }

    /** 调用处:(日期, 仓库, SJ_TYPE) */
    @Override
    public RecordSet proKcYs(String date, String kwId, String sjType) {
        return pickProducts(date, kwId, false);
    }

    @Override
    public RecordSet proKcYsSelKw(String date, String kwId, String sjType) {
        return pickProducts(date, kwId, false);
    }

    /** 某提货日线下订单的产品数量 */
    @Override
    public RecordSet proOfflineToday(String date) {
        // A blank date means today.
        return pickProducts(nvl(date).length() > 0 ? date : now(), "", true);
    }

    /** 调用处:(日期, SJ_TYPE, 仓库, POOL_ID) */
    @Override
    public RecordSet data_get_ys_sold_pro(String date, String sjType, String kwId, String poolId) {
        return pickProducts(date, kwId, false);
    }

    /** 下架日期在区间内的产品 */
    @Override
    public RecordSet getProDownOffline(String startDate, String endDate) {
        // The start is the bare date and the end is widened to 23:59:59.
        return qrs("SELECT PRO_ID, PRO_NAME, PRO_NAME_SX, DOWN_DATE FROM t_sys_product WHERE DOWN_DATE>=? AND DOWN_DATE<=? ORDER BY DOWN_DATE",
                day(startDate), dayEnd(endDate));
    }

    /** 预测与实际:每天每产品的预估(t_sys_product_estimate_detail)与实际提货(t_mall_order_pickup_detail)。调用处:(仓库ID串, 开始, 结束, PRO_TYPES) */
    @Override
    public RecordSet dailyReportYcSj(String kwIds, String startDate, String endDate, String proTypes) {
        RecordSet sj = dailyReportTh("999", kwIds, startDate, endDate, proTypes, "999", "999");
        String sql = "SELECT ESM_DATE AS DATE, PRO_ID, SUM(PRO_COUNT) AS C FROM t_sys_product_estimate_detail WHERE ESM_DATE>=? AND ESM_DATE<=?";
        List<Object> args = new ArrayList<Object>();
        args.add(day(startDate));
        // The estimate range uses the same end fallback as dailyReportTh.
        args.add(day(endDate).length() == 10 ? day(endDate) : day(startDate));
        List<String> kws = ids(kwIds);
        if (!kws.isEmpty()) {
            sql += " AND KW_ID IN (?)";
            args.add(kws);
        }
        RecordSet yc = qrs(sql + " GROUP BY ESM_DATE, PRO_ID", args.toArray());
        Map<String, Long> ycMap = new HashMap<String, Long>();
        // Estimates are keyed by date|product so each actual row can look its estimate up.
        for (Record r : yc)
            ycMap.put(day(r.getString("DATE")) + "|" + r.getString("PRO_ID"), r.getInt("C"));
        // Only days and products with actual pickups appear; a missing estimate shows as 0.
        for (Record r : sj) {
            String k = day(r.getString("DATE")) + "|" + r.getString("PRO_ID");
            Long y = ycMap.get(k);
            r.put("YC_COUNT", y == null ? 0L : y);
            r.put("SJ_COUNT", r.getInt("COUNT"));
        }
        return sj;
    }

    /** 提货日各产品数量(带包裹数)。调用处:(提货日, CHANNEL_ID, DELIVER_ID, 省, 市, PRO_ID_LX, CHANNEL_ID_LX) */
    @Override
    public RecordSet dailyReportThProductAllPackage(String date, String channelId, String deliverId, String provinceName, String cityName, String proIdLx, String channelIdLx) {
        String sql = "SELECT g.PRODUCT_ID AS PRO_ID, p.PRO_NAME, p.PRO_NAME_SX, SUM(g.QUANTITY) AS COUNT, COUNT(DISTINCT o.ORDER_NO) AS ORDER_COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO "
                + "LEFT JOIN t_sys_product p ON p.PRO_ID=g.PRODUCT_ID WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(date));
        args.add(dayEnd(date));
        if (has(channelId)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        if (has(deliverId)) {
            sql += " AND o.DELIVER_ID IN (?)";
            args.add(ids(deliverId));
        }
        if (has(provinceName)) {
            sql += " AND o.CONSIGNEE_PROVINCENAME=?";
            args.add(nvl(provinceName));
        }
        if (has(cityName)) {
            sql += " AND o.CONSIGNEE_CITYNAME=?";
            args.add(nvl(cityName));
        }
        RecordSet rs = qrs(sql + " GROUP BY g.PRODUCT_ID, p.PRO_NAME, p.PRO_NAME_SX ORDER BY g.PRODUCT_ID", args.toArray());
        // Reuses the product query's FROM and WHERE text, from its first "FROM ", inside a
        // subquery with the same arguments; the one total package count is then copied onto every
        // product row.
        Record box = qrec("SELECT COUNT(*) AS C FROM t_mall_order_package pk WHERE pk.ORDER_NO IN (SELECT o.ORDER_NO " + sql.substring(sql.indexOf("FROM ")) + ")",
                args.toArray());
        for (Record r : rs)
            r.put("PACKAGE_COUNT", box.getInt("C"));
        return rs;
    }

    /** 分仓每天的订单数与件数。调用处:(开始, 结束, 仓库ID) */
    @Override
    public RecordSet fcdbSjcf(String startDate, String endDate, String kwId) {
        // Grouped by pickup day and warehouse; an order without product lines still counts with 0
        // items thanks to the left join.
        String sql = "SELECT DATE(o.PICKUP_TIME) AS DATE, o.DC_ID AS KW_ID, COUNT(DISTINCT o.ORDER_NO) AS ORDER_COUNT, IFNULL(SUM(g.QUANTITY),0) AS PRO_COUNT "
                + "FROM t_mall_order o LEFT JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(startDate));
        args.add(dayEnd(endDate));
        if (has(kwId)) {
            sql += " AND o.DC_ID IN (?)";
            args.add(ids(kwId));
        }
        RecordSet rs = qrs(sql + " GROUP BY DATE(o.PICKUP_TIME), o.DC_ID ORDER BY DATE, o.DC_ID", args.toArray());
        for (Record r : rs)
            r.put("DATE", day(r.getString("DATE")));
        return rs;
    }

    /** 提货明细导出。调用处:(ctx, 提货日起, 提货日止, DELIVER_ID, PRO_ID, CHANNEL_ID, BORC) */
    @Override
    public RecordSet getAllSoldToShowThDetail(Context ctx, String thrq1, String thrq2, String deliverId, String productId, String channelId, String borc) {
        // Only the first channel id is used, parsed as an integer; no channel means all (999).
        return searchOrders("999", thrq1, thrq2, "", "", deliverId, has(channelId) ? Integer.parseInt(ids(channelId).get(0)) : 999, "", "", "", "", 0, 999, 999,
                has(productId) ? productId : "", 0, "", "", 999, "", "3,4,5,6,7,9,10,11,12,15,16", 999);
    }

    /** 占用明细。调用处:(ctx, 日期, 仓库, PRO_ID, 客户号) */
    @Override
    public RecordSet getAllSoldToShowOccupyDetail(Context ctx, String date, String kwId, String productId, String partnerNo) {
        // Left join, so occupancy rows whose order is gone are still listed.
        String sql = "SELECT c.*, o.ORDER_MAIN_NO, o.CONSIGNEE_NAME, o.STATUS FROM t_sys_product_occupy c LEFT JOIN t_mall_order o ON o.ORDER_NO=c.ORDER_ID WHERE c.OCCUPY_DATE=?";
        List<Object> args = new ArrayList<Object>();
        args.add(day(date));
        if (has(kwId)) {
            sql += " AND c.KW_ID=?";
            args.add(nvl(kwId));
        }
        if (has(productId)) {
            sql += " AND c.PRO_ID IN (?)";
            args.add(ids(productId));
        }
        return qrs(sql + " ORDER BY c.ORDER_ID", args.toArray());
    }

    /** 渠道订单(天猫)导出。调用处:(ctx, CHANNEL_ID, 下单时间起, 止, SKU) */
    @Override
    public RecordSet getAllSoldToFilterTmallTh(Context ctx, String channelId, String startDate, String endDate, String sku) {
        // A missing channel defaults to 9; the creation-time range is applied through
        // searchOrders.
        RecordSet recs = searchOrders("999", "", "", "", "", "", has(channelId) ? Integer.parseInt(ids(channelId).get(0)) : 9, "", "", "", "", 0, 999, 999,
                "", 0, startDate, endDate, 999, "", "3,4,5,6,7,9,10,11,12,15,16", 999);
        // 只留导入记录的商品(天猫接单记的商品 IID 串 PRO_DETAIL)含该 SKU 的订单
        List<String> mains = new ArrayList<String>();
        // An empty SKU matches every import record that has a main order.
        for (Record r : qrs("SELECT ORDER_MAIN_NO FROM t_mall_order_import_record WHERE PRO_DETAIL LIKE ? AND ORDER_MAIN_NO<>''", "%" + nvl(sku) + "%"))
            mains.add(r.getString("ORDER_MAIN_NO"));
        // Backwards removal keeps only orders whose main number appears in those records.
        for (int i = recs.size() - 1; i >= 0; i--)
            if (!mains.contains(recs.get(i).getString("ORDER_MAIN_NO")))
                recs.remove(i);
        return recs;
    }

    /** 未装箱订单导出。调用处:(ctx, PRO_ID, 提货日, EXPERT_FLAG, DELIVER_ID, 省, 市) */
    @Override
    public RecordSet getAllSoldToFilterThNotPackage(Context ctx, String productId, String thrq, String expertFlag, String deliverId, String provinceName, String cityName) {
        RecordSet recs = searchOrders("999", thrq, thrq, "", "", deliverId, 999, provinceName, cityName, "", "", 0, 999, 999,
                has(productId) ? productId : "", 0, "", "", 999, "", "3,4,5,6,7", 999);
        // One existence query per order; orders that already have packages are removed.
        for (int i = recs.size() - 1; i >= 0; i--)
            if (existsOrderPackge(recs.get(i).getString("ORDER_NO")))
                recs.remove(i);
        return recs;
    }

    /** 调用处:(ctx, 提货日, 省, 市, 区) */
    @Override
    public RecordSet getAllSoldToFilterThArea(Context ctx, String thrq, String provinceName, String cityName, String areaName) {
        return searchOrders("999", thrq, thrq, "", "", "", 999, provinceName, cityName, areaName, "", 0, 999, 999, "", 0, "", "", 999, "",
                "3,4,5,6,7,9,10,11,12,15,16", 999);
    }

    /** 含指定产品的已取消订单。调用处:(ctx, 下单时间起, 止, PRO_IDS) */
    @Override
    public RecordSet getAllSoldToFilterProCancel(Context ctx, String startDate, String endDate, String proIds) {
        // Status list "0" with a creation-time range; every other filter is off.
        return searchOrders("999", "", "", "", "", "", 999, "", "", "", "", 0, 999, 999, proIds, 0, startDate, endDate, 999, "", "0", 999);
    }

    /** 调用处:(ctx, DELIVER_ID, 配送日, EXPERT_FLAG, 日期列):带物流记录 */
    @Override
    public RecordSet getAllSoldToFilterDeliverRecord(Context ctx, int deliverId, String date, String expertFlag, String dateColumn) {
        RecordSet recs = getAllSoldToFilterTh(ctx, deliverId, date, date, expertFlag, dateColumn);
        // One history query per order.
        for (Record r : recs)
            r.put("DELIVER_RECORD", getAllDeliverRecordByOrderNo(r.getString("ORDER_NO")));
        return recs;
    }

    /** 各快递公司各产品数量。调用处:(ctx, 提货日起, 止, CHANNEL_ID, BORC, CHANNEL_ID_LX) */
    @Override
    public RecordSet getAllSoldByWlNameSinglePro(Context ctx, String thrq1, String thrq2, String channelId, String borc, String channelIdLx) {
        String sql = "SELECT o.DELIVER_ID, o.DELIVER_NAME, g.PRODUCT_ID AS PRO_ID, p.PRO_NAME_SX, SUM(g.QUANTITY) AS COUNT FROM t_mall_order o "
                + "JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO "
                + "LEFT JOIN t_sys_product p ON p.PRO_ID=g.PRODUCT_ID WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(thrq1));
        args.add(dayEnd(thrq2));
        if (has(channelId)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        return qrs(sql + " GROUP BY o.DELIVER_ID, o.DELIVER_NAME, g.PRODUCT_ID, p.PRO_NAME_SX ORDER BY o.DELIVER_ID, g.PRODUCT_ID", args.toArray());
    }

    /** 打印时间段内打印出的各快递公司产品数量。调用处:(ctx, 打印时间起, 止) */
    @Override
    public RecordSet getAllSoldByWlNamePrintPro(Context ctx, String printTime1, String printTime2) {
        // Print bounds of 10 characters or fewer are widened to whole days; an order printed in
        // the window counts once however many times it was printed.
        return qrs("SELECT o.DELIVER_ID, o.DELIVER_NAME, g.PRODUCT_ID AS PRO_ID, p.PRO_NAME_SX, SUM(g.QUANTITY) AS COUNT FROM t_mall_order o "
                + "JOIN t_mall_order_group_product g ON g.ORDER_NO=o.ORDER_NO LEFT JOIN t_sys_product p ON p.PRO_ID=g.PRODUCT_ID "
                + "WHERE o.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_package_printrecord WHERE PRINT_TIME>=? AND PRINT_TIME<=?) "
                + "GROUP BY o.DELIVER_ID, o.DELIVER_NAME, g.PRODUCT_ID, p.PRO_NAME_SX ORDER BY o.DELIVER_ID, g.PRODUCT_ID",
                nvl(printTime1).length() <= 10 ? dayStart(printTime1) : nvl(printTime1), nvl(printTime2).length() <= 10 ? dayEnd(printTime2) : nvl(printTime2));
    }

    /** 调用处:(ctx, PRINT_AREA, B2C, 打印时间起, 止) */
    @Override
    public RecordSet getAllSoldByBcPrintPro(Context ctx, String printArea, String b2c, String printTime1, String printTime2) {
        return getAllSoldByWlNamePrintPro(ctx, printTime1, printTime2);
    }

    /** 各快递公司的单数与箱数。调用处:(ctx, 提货日起, 止, CHANNEL_ID, CHANNEL_ID_LX, 仓库ID串) */
    @Override
    public RecordSet getAllSoldByWlBox(Context ctx, String thrq1, String thrq2, String channelId, String channelIdLx, String kwIds) {
        String sql = "SELECT o.DELIVER_ID, o.DELIVER_NAME, COUNT(*) AS ORDER_COUNT, "
                + "SUM(GREATEST(1, (SELECT COUNT(*) FROM t_mall_order_package p WHERE p.ORDER_NO=o.ORDER_NO))) AS BOX_COUNT "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(thrq1));
        args.add(dayEnd(thrq2));
        if (has(channelId)) {
            sql += " AND m.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        List<String> kws = ids(kwIds);
        if (!kws.isEmpty()) {
            sql += " AND o.DC_ID IN (?)";
            args.add(kws);
        }
        return qrs(sql + " GROUP BY o.DELIVER_ID, o.DELIVER_NAME ORDER BY o.DELIVER_ID", args.toArray());
    }

    /** 某配送日各快递公司的单数、已发货数、已送达数 */
    @Override
    public RecordSet getAllSoldByDeliverRecord(Context ctx, String deliverDate) {
        // DELIVED_COUNT counts status 10 and above, and ARRIVED_COUNT those with an arrival time.
        return qrs("SELECT o.DELIVER_ID, o.DELIVER_NAME, COUNT(*) AS ORDER_COUNT, SUM(CASE WHEN o.STATUS>=10 THEN 1 ELSE 0 END) AS DELIVED_COUNT, "
                + "SUM(CASE WHEN o.ARRIVED_TIME IS NOT NULL THEN 1 ELSE 0 END) AS ARRIVED_COUNT FROM t_mall_order o "
                + "WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=3 AND o.STATUS<20 GROUP BY o.DELIVER_ID, o.DELIVER_NAME ORDER BY o.DELIVER_ID",
                dayStart(deliverDate), dayEnd(deliverDate));
    }

    /** 某配送日有快递单号的订单(手工查物流) */
    @Override
    public RecordSet getAllOrderForExpress(String deliverDate) {
        // Adds the carrier's ROUTE_INTERFACE_FLAG so each row can be routed to its tracking
        // integration.
        return qrs("SELECT " + ORDER_COLUMNS + ", d.ROUTE_INTERFACE_FLAG" + ORDER_FROM + " WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.WAYBILL_NO<>'' AND o.STATUS>=3 AND o.STATUS<20 ORDER BY o.ORDER_NO",
                dayStart(deliverDate), dayEnd(deliverDate));
    }

    /** 区间内新到、未处理(FLAG=1)的物流记录(扫描物流,处理后 dealDeliverRecord 置 2)。调用处:(开始时间, 结束时间) */
    @Override
    public RecordSet getAllOrderDeliverRecord(String startTime, String endTime) {
        // Times are bound as given, not widened.
        return qrs("SELECT * FROM t_mall_orderdeliver_record WHERE CREATE_TIME>=? AND CREATE_TIME<=? AND FLAG=1 ORDER BY ORDERDELIVER_RECORD_ID",
                startTime, endTime);
    }

    /** 在售产品 */
    @Override
    public RecordSet getAllMdProduct() {
        return qrs("SELECT * FROM t_sys_product WHERE DELETE_TIME IS NULL ORDER BY SORT, PRO_ID");
    }

    /**
     * 导入记录分页。调用处:(ERR(错误信息关键字), CHANNEL_SKU, CHANNEL_ID(999=全部), 渠道单号, YZ_STATUS(999), IMP_STATUS(999),
     * 创建时间起, 止, HAS_MEMO(1=有备注, 0=没有, 9=全部), ZT(1=只要门店自提单 ZT_ORDER-), PAGE, COUNT, 排除的渠道ID串)
     */
    @Override
    public Record getAllImportOrder(String err, String channelSku, String channelId, String channelOrderNo, int yzStatus, int impStatus, String createLeft, String createRight, int hasMemo, int zt, int page, int count, String deleteChannelIds) {
        String from = " FROM t_mall_order_import_record r LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=r.CHANNEL_ID WHERE 1=1";
        List<Object> args = new ArrayList<Object>();
        if (has(err)) {
            from += " AND r.ERR_STR LIKE ?";
            args.add("%" + nvl(err) + "%");
        }
        if (has(channelSku)) {
            from += " AND r.PRO_DETAIL LIKE ?";
            args.add("%" + nvl(channelSku) + "%");
        }
        if (has(channelId)) {
            from += " AND r.CHANNEL_ID IN (?)";
            args.add(ids(channelId));
        }
        if (has(channelOrderNo)) {
            from += " AND r.CHANNEL_ORDER_NO LIKE ?";
            args.add("%" + nvl(channelOrderNo) + "%");
        }
        if (yzStatus != 999) {
            from += " AND r.YZ_STATUS=?";
            args.add(yzStatus);
        }
        if (impStatus != 999) {
            from += " AND r.IMP_STATUS=?";
            args.add(impStatus);
        }
        if (has(createLeft)) {
            from += " AND r.CREATE_TIME>=?";
            args.add(nvl(createLeft).length() <= 10 ? dayStart(createLeft) : nvl(createLeft));
        }
        if (has(createRight)) {
            from += " AND r.CREATE_TIME<=?";
            args.add(nvl(createRight).length() <= 10 ? dayEnd(createRight) : nvl(createRight));
        }
        if (has(deleteChannelIds)) {
            from += " AND r.CHANNEL_ID NOT IN (?)";
            args.add(ids(deleteChannelIds));
        }
        // Reads the remark key inside the JSON REMARK; a missing key counts as empty.
        if (hasMemo == 0 || hasMemo == 1)
            from += " AND IFNULL(JSON_UNQUOTE(JSON_EXTRACT(r.REMARK,'$.remark')),'')" + (hasMemo == 1 ? "<>''" : "=''");
        // zt 1 keeps only channel numbers with the ZT_ORDER- prefix.
        if (zt == 1)
            from += " AND r.CHANNEL_ORDER_NO LIKE 'ZT_ORDER-%'";
        return page(from, "r.*, c.CHANNEL_NAME", "ORDER BY r.CREATE_TIME DESC", args, page, count);
    }

    /** 地图:配送日在区间内的收货地址。调用处:(配送日起, 止, DELIVER_IDS, 省, 市, 区) */
    @Override
    public RecordSet getAddrMap(String psrq1, String psrq2, String deliverIds, String provinceName, String cityName, String areaName) {
        String sql = "SELECT o.ORDER_NO, o.CONSIGNEE_PROVINCENAME, o.CONSIGNEE_CITYNAME, o.CONSIGNEE_AREANAME, o.CONSIGNEE_ADDR, o.CONSIGNEE_HOUSENUM, o.DELIVER_ID, o.DELIVER_NAME "
                + "FROM t_mall_order o WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=3 AND o.STATUS<20";
        List<Object> args = new ArrayList<Object>();
        args.add(dayStart(psrq1));
        // A blank end means the start day.
        args.add(dayEnd(nvl(psrq2).length() > 0 ? psrq2 : psrq1));
        if (has(deliverIds)) {
            sql += " AND o.DELIVER_ID IN (?)";
            args.add(ids(deliverIds));
        }
        if (has(provinceName)) {
            sql += " AND o.CONSIGNEE_PROVINCENAME=?";
            args.add(nvl(provinceName));
        }
        if (has(cityName)) {
            sql += " AND o.CONSIGNEE_CITYNAME=?";
            args.add(nvl(cityName));
        }
        if (has(areaName)) {
            sql += " AND o.CONSIGNEE_AREANAME=?";
            args.add(nvl(areaName));
        }
        return qrs(sql + " ORDER BY o.ORDER_NO", args.toArray());
    }

    /** 热力图:同上条件按区县汇总单量。调用处:(配送日起, 止, DELIVER_IDS, 省, 市, 区, BC) */
    @Override
    public RecordSet getAddrHeatMap(String psrq1, String psrq2, String deliverIds, String provinceName, String cityName, String areaName, String bc) {
        Map<String, Record> m = new LinkedHashMap<String, Record>();
        // Counts orders per province|city|area key in Java, in first-seen order.
        for (Record r : getAddrMap(psrq1, psrq2, deliverIds, provinceName, cityName, areaName)) {
            String k = r.getString("CONSIGNEE_PROVINCENAME") + "|" + r.getString("CONSIGNEE_CITYNAME") + "|" + r.getString("CONSIGNEE_AREANAME");
            Record x = m.get(k);
            if (x == null) {
                x = Record.of("CONSIGNEE_PROVINCENAME", r.getString("CONSIGNEE_PROVINCENAME"), "CONSIGNEE_CITYNAME", r.getString("CONSIGNEE_CITYNAME"),
                        "CONSIGNEE_AREANAME", r.getString("CONSIGNEE_AREANAME"), "COUNT", 0L);
                m.put(k, x);
            }
            x.put("COUNT", x.getInt("COUNT") + 1);
        }
        RecordSet out = new RecordSet();
        out.addAll(m.values());
        return out;
    }


    //////////////////////////////////////////////////////////////////////////
    // 本节仍为空的方法没有调用者,只有 testPrint、ff、test、buildAuditData、updateOrderPackageSku 有(sold/ 下同名的方法):
    // 代码里看不出它们做什么,见 README 的已知限制
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void saveOccupyRecord(String orderNo, String productId, String kw, String pickupDate, int quantity, String occupyType, String remark) {
        
    }

    @Override
    public RecordSet addPlanPackageProduct() {
        return new RecordSet();
    }

    @Override
    public String getMshKw(String code) {
        return null;
    }

    @Override
    public RecordSet query_sj(Integer type, String startDate, String endDate, String... productIds) {
        return new RecordSet();
    }

    @Override
    public RecordSet getAllDeliverCanSendEmail(int status, int type, String date) {
        return new RecordSet();
    }

    @Override
    public RecordSet getDeliverMailSendHistory(String deliverId) {
        // 调用方(sold/get_deliver_email_all)传快递公司;空为全部,新的在前
        if (!has(deliverId))
            return qrs("SELECT * FROM t_mall_deliver_mail_history ORDER BY ID DESC LIMIT 500");
        // At most the 500 newest rows, by ID.
        return qrs("SELECT * FROM t_mall_deliver_mail_history WHERE DELIVER_ID=? ORDER BY ID DESC LIMIT 500", nvl(deliverId));
    }

    @Override
    public boolean saveOrderPackageRecord(String orderNo) {
        return false;
    }

    @Override
    public RecordSet t1() {
        return new RecordSet();
    }

    @Override
    public boolean updatePackageTable(String orderNo, String packageCode, String waybillNo, String status) {
        return false;
    }

    @Override
    public Record getAllSoldPageListNewListTk(Context ctx, String orderNo, String customerName, String mobile, String startDate, String endDate, int page, int count) {
        return new Record();
    }

    /**
     * 导入记录批量建单(sold/order_import_all)。调用处:(IMPORT_NO 串, 操作人)。已建单(IMP_STATUS=1)的跳过;
     * PRO_DETAIL 与加购 ADD_PROS 形如 名称(数量)名称(数量);建单成功记 IMP_STATUS=1 与主订单号,失败只记错误信息。
     */
    @Override
    public void channelImportOrders(String importNos, String userId) {
        // Each import number is handled on its own; a failure only records that record's error.
        for (String no : split(importNos)) {
            Record r = qrec("SELECT * FROM t_mall_order_import_record WHERE IMPORT_NO=?", no);
            // Unknown records and those already created (IMP_STATUS 1) are skipped.
            if (r.isEmpty() || r.getInt("IMP_STATUS") == 1)
                continue;
            List<com.mirifen.entity.order.OrderErpProductEntity> ps = new ArrayList<com.mirifen.entity.order.OrderErpProductEntity>();
            String err = "";
            // Product text and add-on text are concatenated, then split on ")": "A(2)B(3)" gives
            // "A(2" and "B(3", read as A×2 and B×3.
            for (String l : (nvl(r.getString("PRO_DETAIL")) + nvl(r.getString("ADD_PROS"))).split("\\)")) {
                if (l.trim().length() == 0)
                    continue;
                String[] t = l.split("\\(");
                // A piece without exactly one "(" or with an unknown product name yields an empty
                // product and an error; the || short-circuits, so t[1] is read only when the name
                // matched.
                Record pro = t.length == 2 ? GlobalLogics.getSysProduct().getSingleProductBaseByName(t[0].trim()) : new Record();
                // The first bad piece stops parsing, and nothing is created for that record.
                if (pro.isEmpty() || !t[1].trim().matches("\\d+")) {
                    err = "产品错误:" + l + ")";
                    break;
                }
                com.mirifen.entity.order.OrderErpProductEntity op = new com.mirifen.entity.order.OrderErpProductEntity();
                op.setGroupId("");
                op.setGroupName("");
                op.setGroupType(4);
                op.setProductId(pro.getString("PRO_ID"));
                op.setProductName(pro.getString("PRO_NAME"));
                op.setQuantity(Integer.parseInt(t[1].trim()));
                ps.add(op);
            }
            if (err.length() == 0 && ps.isEmpty())
                err = "没有商品";
            if (err.length() > 0) {
                // On failure IMP_STATUS keeps its value, the main-order link is blanked and the
                // error text is stored.
                updateImportStatus(no, (int) r.getInt("IMP_STATUS"), "", err);
                continue;
            }
            com.mirifen.entity.order.OrderErpEntity e = new com.mirifen.entity.order.OrderErpEntity();
            e.setConsigneeName(r.getString("CONSIGNEE_NAME"));
            e.setConsigneePhone(r.getString("CONSIGNEE_PHONE"));
            e.setConsigneeAddress(r.getString("CONSIGNEE_ADDR"));
            e.setConsigneeHousenum("");
            e.setConsigneeProvince(r.getString("CONSIGNEE_PROVINCENAME"));
            e.setConsigneeCity(r.getString("CONSIGNEE_CITYNAME"));
            e.setConsigneeArea(r.getString("CONSIGNEE_AREANAME"));
            // Fixed defaults: count 1, days 7, freight 0 and status payConfirm, with the house
            // number left empty.
            e.setCount(1);
            e.setDays(7);
            e.setDeliverDate(day(r.getString("DELIVER_DATE")));
            e.setFreight(0.0F);
            e.setRemark("");
            e.setStatus(com.mirifen.enums.OrderConstants.OrderStatus.payConfirm);
            e.setSpec((int) r.getInt("SPEC"));
            e.setChannelId((int) r.getInt("CHANNEL_ID"));
            e.setChannelOrderNo(r.getString("CHANNEL_ORDER_NO"));
            e.setPayAmount(Float.parseFloat(num(r.getString("PRICE"))));
            e.setSoldTypeId((int) r.getInt("SOLD_TYPE_ID", 0));
            e.setSoldDeptId((int) r.getInt("SOLD_DEPT_ID", 0));
            e.setOrderErpDeliverEntities(ps);
            com.mirifen.basedevss.ServiceResult res = GlobalLogics.getOrderImportLogic().ErpCreateOrder(e);
            // On success the returned dynamic data is recorded as the main order number and
            // IMP_STATUS becomes 1.
            if (res.success())
                updateImportStatus(no, 1, String.valueOf(res.getDynamicData()), "");
            else
                updateImportStatus(no, (int) r.getInt("IMP_STATUS"), "", res.getFirstErrorMessage());
        }
    }

    @Override
    public RecordSet getAllOrderTodayPsGoodsReceived(String date) {
        return new RecordSet();
    }

    @Override
    public Record getSingleTk0(String orderNo) {
        return new Record();
    }

    @Override
    public RecordSet getAllSoldForHistorySearch(Context ctx, String orderNo, String orderMainNo, String customerName, String mobile, String startDate, String endDate, int status, String channelId, String deliverId, String productId, String kw, int payStatus, int orderType, int printStatus, String province, String city, String area, int page) {
        return new RecordSet();
    }

    @Override
    public RecordSet getTkByOtherOrder(String orderNo) {
        return new RecordSet();
    }

    @Override
    public void saveOccupyJudgeHistory(String orderNo, String productId, String kw, int quantity, int stock, int occupied, int estimate, int available, int status, int type) {
        
    }

    @Override
    public void getErrorPackageOrder(String date, int deliverId, String orderNo) {
        // 调用方(sold/error_package_order_page_list)传 (提货日, 快递公司 999=全部, 订单号 空=全部);未发货(STATUS<10)的订单
        repackErrorPackageOrders(date, deliverId, orderNo, 10);
    }

    /**
     * 包裹有误的订单重新装箱:提货日 date、已付款且 STATUS<statusBelow、包裹里的件数合计与订单商品件数不等
     * (含没有包裹)、没有已打印的包裹。deliverId 999 与 orderNo 空为不过滤
     */
    private void repackErrorPackageOrders(String date, int deliverId, String orderNo, int statusBelow) {
        List<Object> args = new ArrayList<Object>();
        // statusBelow is bound as a value, so each caller chooses the open upper bound.
        String sql = "SELECT o.ORDER_NO FROM t_mall_order o WHERE o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<?";
        args.add(dayStart(date));
        args.add(dayEnd(date));
        args.add(statusBelow);
        if (deliverId != 999) {
            sql += " AND o.DELIVER_ID=?";
            args.add(deliverId);
        }
        if (has(orderNo)) {
            sql += " AND o.ORDER_NO=?";
            args.add(nvl(orderNo));
        }
        // Picks orders whose package item totals differ from their order item totals, with missing
        // packages counting as 0, and skips any order with a printed package.
        sql += " AND IFNULL((SELECT SUM(pp.PRO_COUNT) FROM t_mall_order_package_product pp WHERE pp.ORDER_NO=o.ORDER_NO),0)"
                + "<>IFNULL((SELECT SUM(g.QUANTITY) FROM t_mall_order_group_product g WHERE g.ORDER_NO=o.ORDER_NO),0)"
                + " AND NOT EXISTS (SELECT 1 FROM t_mall_order_package p WHERE p.ORDER_NO=o.ORDER_NO AND p.PRINT=1)";
        // Each picked order is repacked with the spec derived from its item count.
        for (Record r : qrs(sql, args.toArray()))
            packageOrderProduct(null, r.getString("ORDER_NO"), getOrderPackageSpec(r.getString("ORDER_NO")));
    }

    @Override
    public void getErrorPackageOrderForWarn(String date, int deliverId, int status) {
        // 调用方(DashBoardImpl)传 (今天, 999, 20):STATUS<status 的订单
        repackErrorPackageOrders(date, deliverId, "", status);
    }

    @Override
    public void getAllSoldRouteRetry(Context ctx, int deliverId, String date) {
        // 重查某快递公司在配送日 date(PSRQ)已有单号、未送达(STATUS<12)订单的物流,走该快递的 ROUTE_INTERFACE_FLAG 接口
        RecordSet recs = qrs("SELECT o.ORDER_NO, d.ROUTE_INTERFACE_FLAG FROM t_mall_order o JOIN t_mall_deliver d ON d.DELIVER_ID=o.DELIVER_ID "
                + "WHERE o.DELIVER_ID=? AND o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.WAYBILL_NO<>'' AND o.STATUS>=3 AND o.STATUS<12 ORDER BY o.ORDER_NO",
                deliverId, dayStart(date), dayEnd(date));
        // One route query per order through its carrier's route flag.
        for (Record r : recs)
            com.mirifen.service.express.ExpressService.queryOrderRouteByFlag(r.getString("ROUTE_INTERFACE_FLAG"), r.getString("ORDER_NO"));
    }

    @Override
    public boolean updateImportOtherOrderDel(String importId, String status) {
        return false;
    }

    @Override
    public boolean updateImportERR_STR(String importId) {
        return false;
    }

    @Override
    public boolean saveImportOrderFinish(String importId, String orderNo, String remark) {
        return false;
    }

    @Override
    public boolean saveImportOrderClose(String importId, String orderNo, String remark) {
        return false;
    }

    @Override
    public void getxjs2(String startDate, String endDate) {
        
    }

    /** 调用处(sold/find_baoyue):逗号分隔的子订单号;返回这些子订单(含商品明细)供 makeExcelCommon 导出 */
    @Override
    public RecordSet getData1Export1(String orderNos) {
        List<String> nos = split(orderNos);
        // An empty list gives an empty set without querying.
        if (nos.isEmpty())
            return new RecordSet();
        RecordSet recs = qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.ORDER_NO IN (?) ORDER BY o.ORDER_NO", nos);
        fillProducts(recs);
        return recs;
    }

    @Override
    public Record getExistsChannelIDByRecord(int channelId, String orderMainNo) {
        return new Record();
    }

    @Override
    public boolean updateImportErrorStr(String importId, String errorStr) {
        return false;
    }

    @Override
    public RecordSet getAllOrderBeforeSevenPS(String date) {
        return new RecordSet();
    }

    @Override
    public void sendDeliverEmail(String date, String deliverIds) {
        // 调用方传 (提货日, 逗号分隔的快递公司,空为全部):给开了邮件(SEND_MAIL_FLAG=1)的快递公司发当天的订单
        List<Object> args = new ArrayList<Object>();
        // Only carriers with SEND_MAIL_FLAG 1, optionally narrowed to the listed ids.
        String sql = "SELECT * FROM t_mall_deliver WHERE SEND_MAIL_FLAG=1";
        if (has(deliverIds)) {
            sql += " AND DELIVER_ID IN (?)";
            args.add(split(deliverIds));
        }
        for (Record d : qrs(sql, args.toArray()))
            mailDeliverOrders(d, date);
    }

    /**
     * 把快递公司 d 在提货日 date 的订单(已付款未取消)以 HTML 表格发给 ACCEPT_MAIL_USERS(逗号/分号分隔),
     * 结果记入 t_mall_deliver_mail_history(STATUS 1 成功,0 失败)。没有收件人或没有订单时不发
     */
    private void mailDeliverOrders(Record d, String date) {
        String deliverId = d.getString("DELIVER_ID");
        // Recipients may be separated by ; or ,; with none, no mail is sent and no history row is
        // written.
        List<String> to = split(nvl(d.getString("ACCEPT_MAIL_USERS")).replace(';', ','));
        if (to.isEmpty())
            return;
        RecordSet orders = qrs("SELECT " + ORDER_COLUMNS + ORDER_FROM + " WHERE o.DELIVER_ID=? AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? AND o.STATUS>=3 AND o.STATUS<20 ORDER BY o.ORDER_NO",
                deliverId, dayStart(date), dayEnd(date));
        // A carrier with no orders that day also gets no mail and no history row.
        if (orders.isEmpty())
            return;
        fillProducts(orders);
        // One HTML row per order; the address parts are concatenated without separators.
        StringBuilder html = new StringBuilder("<table border=\"1\"><tr><th>订单号</th><th>运单号</th><th>收货人</th><th>电话</th><th>地址</th><th>商品</th><th>送达日期</th></tr>");
        for (Record o : orders) {
            html.append("<tr><td>").append(o.getString("ORDER_NO")).append("</td><td>").append(o.getString("WAYBILL_NO"))
                    .append("</td><td>").append(o.getString("CONSIGNEE_NAME")).append("</td><td>").append(o.getString("CONSIGNEE_PHONE"))
                    .append("</td><td>").append(o.getString("CONSIGNEE_PROVINCENAME")).append(o.getString("CONSIGNEE_CITYNAME"))
                    .append(o.getString("CONSIGNEE_AREANAME")).append(o.getString("CONSIGNEE_ADDR"))
                    .append("</td><td>").append(o.getString("PRO_DETAILS")).append("</td><td>").append(day(o.getString("DELIVER_DATE"))).append("</td></tr>");
        }
        html.append("</table>");
        // The subject holds carrier name, day and order count.
        String title = d.getString("DELIVER_NAME") + " " + day(date) + " 发货订单(" + orders.size() + ")";
        boolean ok = com.mirifen.service.mail.sendMail.sendEmailGetReady(to, title, html.toString(), "html", "", "");
        // A history row is written for every attempt: STATUS 1 on success, or 0 with a remark on
        // failure.
        upd("INSERT INTO t_mall_deliver_mail_history (DELIVER_ID, MAIL, SEND_DATE, ORDER_COUNT, STATUS, REMARK, CREATE_TIME) VALUES (?,?,?,?,?,?,?)",
                deliverId, String.join(",", to), day(date), orders.size(), ok ? 1 : 0, ok ? "" : "发送失败", now());
    }

    @Override
    public boolean t1(String value) {
        return false;
    }

    @Override
    public boolean getPackageMaterialType(String orderNo) {
        return false;
    }

    @Override
    /** 启用的包材包装类型(t_sys_package_material_type,VALID=1),先建的在前 */
    public RecordSet getPackageMaterialType() {
        // VALID is compared as the text '1'; oldest types come first.
        return qrs("SELECT * FROM t_sys_package_material_type WHERE VALID='1' ORDER BY CREATE_TIME, TYPE_ID");
    }

    @Override
    public Record receiveOrder(String orderNo) {
        return new Record();
    }

    @Override
    public void getOrderLocationDaily(String startDate, String endDate) {
        // 配送日期在区间内、已付款未取消、还没有位置的订单:按收货地址取经纬度,记入 t_mall_order_location
        RecordSet recs = qrs("SELECT o.ORDER_NO, o.CONSIGNEE_PROVINCENAME, o.CONSIGNEE_CITYNAME, o.CONSIGNEE_AREANAME, o.CONSIGNEE_ADDR FROM t_mall_order o "
                + "WHERE o.DELIVER_DATE>=? AND o.DELIVER_DATE<=? AND o.STATUS>=3 AND o.STATUS<20 "
                + "AND NOT EXISTS (SELECT 1 FROM t_mall_order_location l WHERE l.ORDER_NO=o.ORDER_NO) ORDER BY o.ORDER_NO", dayStart(startDate), dayEnd(endDate));
        for (Record o : recs) {
            try {
                // The address is province, city, area and street concatenated; an order whose
                // address cannot be encoded is skipped and, still lacking a location, is picked up
                // again on the next run.
                Record jwd = getLngAndLat(o.getString("CONSIGNEE_PROVINCENAME") + o.getString("CONSIGNEE_CITYNAME") + o.getString("CONSIGNEE_AREANAME") + o.getString("CONSIGNEE_ADDR"));
                // Only a result that carries lng is stored.
                if (jwd.has("lng"))
                    upd("INSERT INTO t_mall_order_location (ORDER_NO, LNG, LAT, CREATE_TIME) VALUES (?,?,?,?)", o.getString("ORDER_NO"), jwd.getString("lng"), jwd.getString("lat"), now());
            } catch (URIException e) {
                // 地址无法编码:跳过这单
            }
        }
    }

    @Override
    public Record getShopRecordByCondition(int channelId, int deliverId, String kwId) {
        // 调用方(DaDaImpl、BdwmImpl)按 渠道、配送方式、发货仓 取物流门店(wl_shop_id、shop_phone);没有时为空记录
        return qrec("SELECT * FROM t_sys_deliver_shop WHERE channel_id=? AND deliver_id=? AND kw_id=?", channelId, deliverId, nvl(kwId));
    }

    @Override
    public void testPrint() {
        
    }

    @Override
    public void getOrderMonth1() {
        
    }

    @Override
    public void getOrderMonth2() {
        
    }

    @Override
    public void getOrderMonth3() {
        
    }

    @Override
    public void writeSingleMonthCity() {
        
    }

    @Override
    public boolean updateRefundPayDetail(String refundNo, String status, String remark) {
        return false;
    }

    /** 子订单缺快递单号时,取其包裹(t_mall_order_package)上的快递单号 */
    @Override
    public void updateWallBillNo() {
        // Multi-table update: orders with a blank waybill take a non-blank waybill from one of
        // their packages.
        upd("UPDATE t_mall_order o JOIN t_mall_order_package p ON p.ORDER_NO=o.ORDER_NO SET o.WAYBILL_NO=p.WAYBILL_NO "
                + "WHERE (o.WAYBILL_NO IS NULL OR o.WAYBILL_NO='') AND p.WAYBILL_NO IS NOT NULL AND p.WAYBILL_NO<>''");
    }

    @Override
    public Map<String, List<GroupProductEntity>> orderSplitByCondition(String orderNo, int areaId, int transportType, List<GroupProductEntity> products, CacheItemType cacheItemType) {
        return null;
    }

    @Override
    public void shangou() {
        
    }

    @Override
    public boolean ff() {
        return false;
    }

    @Override
    /** 打包规格(t_sys_package_config,按包装类型 PackageType;typeId 为 null 时全部),spec 列名小写供 PackagePlanServiceImpl 读取 */
    public RecordSet getPackageConfig(Integer typeId) {
        // spec is aliased in lower case; a null typeId returns every configuration.
        if (typeId == null)
            return qrs("SELECT PACKAGE_ID, PRICE, SPEC AS spec FROM t_sys_package_config ORDER BY PACKAGE_ID");
        return qrs("SELECT PACKAGE_ID, PRICE, SPEC AS spec FROM t_sys_package_config WHERE TYPE=? ORDER BY PACKAGE_ID", typeId);
    }

    @Override
    public RecordSet getSpecByTypeID(String typeId) {
        return qrs("SELECT * FROM t_sys_package_material_spec WHERE TYPE_ID=?", nvl(typeId));
    }

    @Override
    public RecordSet getProductByTypeID(String typeId) {
        return qrs("SELECT * FROM t_sys_package_material_product WHERE TYPE_ID=?", nvl(typeId));
    }

    @Override
    public RecordSet getChannelByTypeID(String typeId) {
        return qrs("SELECT * FROM t_sys_package_material_channel WHERE TYPE_ID=?", nvl(typeId));
    }

    @Override
    public RecordSet getMonthByTypeID(String typeId) {
        return qrs("SELECT * FROM t_sys_package_material_month WHERE TYPE_ID=?", nvl(typeId));
    }

    @Override
    public RecordSet getActiveByTypeID(String typeId) {
        return qrs("SELECT * FROM t_sys_package_material_active WHERE TYPE_ID=?", nvl(typeId));
    }

    @Override
    public RecordSet getDeliverByTypeID(String typeId) {
        return qrs("SELECT * FROM t_sys_package_material_deliver WHERE TYPE_ID=?", nvl(typeId));
    }

    @Override
    public RecordSet getGroupByTypeID(String typeId) {
        return qrs("SELECT * FROM t_sys_package_material_group WHERE TYPE_ID=?", nvl(typeId));
    }

    @Override
    public RecordSet getSKUByTypeID(String typeId) {
        return qrs("SELECT * FROM t_sys_package_material_sku WHERE TYPE_ID=?", nvl(typeId));
    }

    @Override
    public void changeOrder() {
        
    }

    /** 上个自然月:{第一天, 最后一天}(yyyy-MM-dd),给不带日期的财务导出用 */
    private static String[] lastMonth() {
        // Day 1 of the month before the current one; LocalDate rolls January back into the
        // previous year.
        java.time.LocalDate first = java.time.LocalDate.now().withDayOfMonth(1).minusMonths(1);
        // The last day is day 1 of the following month minus one day, so every month length is
        // handled.
        return new String[] {first.toString(), first.plusMonths(1).minusDays(1).toString()};
    }

    /** 按列名把记录写成 .xls(writeExcel),返回下载地址 */
    private String writeRecs(String name, String[] head, RecordSet recs, String... cols) {
        // Each row takes the named columns in order, so the head array must list titles in the
        // same order.
        List<List<String>> rows = new ArrayList<List<String>>();
        for (Record r : recs) {
            List<String> row = new ArrayList<String>();
            for (String c : cols)
                row.add(r.getString(c));
            rows.add(row);
        }
        String url = writeExcel(name, head, rows);
        // Logs the sheet name, row count and address.
        L.info(name + ": " + recs.size() + " -> " + url);
        return url;
    }

    /** 财务商品明细:下单时间在区间内、已付款(3~19)子订单的每个商品一行,extra 为附加条件 */
    private String cwProductExcel(String name, String startDate, String endDate, String extra, Object... extraArgs) {
        // The date bounds are the first two values and extraArgs follow them, matching the
        // placeholders of extra, which comes after the date conditions.
        List<Object> args = listOf(dayStart(startDate), dayEnd(endDate));
        args.addAll(Arrays.asList(extraArgs));
        RecordSet recs = qrs("SELECT o.ORDER_MAIN_NO, o.ORDER_NO, c.CHANNEL_NAME, m.CREATE_TIME, m.PAY_TIME, o.STATUS, p.PRODUCT_ID, p.PRODUCT_NAME, "
                + "p.UNIT_PRICE, p.QUANTITY, p.TOTAL_PRICE, o.PAY_AMOUNT FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID JOIN t_mall_order_product p ON p.ORDER_NO=o.ORDER_NO "
                + "WHERE o.STATUS>=3 AND o.STATUS<20 AND m.CREATE_TIME>=? AND m.CREATE_TIME<=? " + extra + " ORDER BY m.CREATE_TIME, o.ORDER_NO, p.ORDER_PRODUCT_NO", args.toArray());
        return writeRecs(name, new String[] {"主订单号", "子订单号", "渠道", "下单时间", "付款时间", "状态", "产品ID", "产品", "单价", "数量", "金额", "子订单实付"}, recs,
                "ORDER_MAIN_NO", "ORDER_NO", "CHANNEL_NAME", "CREATE_TIME", "PAY_TIME", "STATUS", "PRODUCT_ID", "PRODUCT_NAME", "UNIT_PRICE", "QUANTITY", "TOTAL_PRICE", "PAY_AMOUNT");
    }

    /** 财务数据(sold/cwData):上月已付款订单的商品明细 */
    @Override
    public void buildCwData() {
        String[] mo = lastMonth();
        cwProductExcel("cw_data", mo[0], mo[1], "");
    }

    /** 财务免费单(sold/cwFreeData):上月实付为 0 的已付款订单的商品明细 */
    @Override
    public void buildCwFreeData() {
        String[] mo = lastMonth();
        // IFNULL makes a null PAY_AMOUNT count as free.
        cwProductExcel("cw_free_data", mo[0], mo[1], "AND IFNULL(o.PAY_AMOUNT,0)=0");
    }

    /** 付款(充值)记录(sold/getDepositRecord):区间内成功的付款,同 exportFinanceWxAmountOrder */
    @Override
    public void getDepositRecord(String startDate, String endDate) {
        L.info("deposit_record: " + exportFinanceWxAmountOrder(null, startDate, endDate));
    }

    /** 天猫订单数据(sold/buildTmallData):区间内天猫的已付款子订单,同 exportFinanceTmallOrder */
    @Override
    public void buildTmallData(String startDate, String endDate) {
        L.info("tmall_data: " + exportFinanceTmallOrder(null, "", startDate, endDate, 999).getString("url"));
    }

    @Override
    public void sendDeliverEmailManual(String date, String deliverId) {
        // 手工补发:调用方传 (提货日, 快递公司),不看 SEND_MAIL_FLAG
        mailDeliverOrders(qrec("SELECT * FROM t_mall_deliver WHERE DELIVER_ID=?", nvl(deliverId)), date);
    }

    @Override
    public boolean addErrDeliverMail(String deliverId, String mail, String date, int status, String remark) {
        return false;
    }

    /** B 端订单(sold/exportExcelExceptTmall):区间内线下(B 端)已付款子订单,同 exportFinanceTobOrder */
    @Override
    public void buildTobOrder(String startDate, String endDate) {
        L.info("tob_order: " + exportFinanceTobOrder(null, "", startDate, endDate, 999).getString("url"));
    }

    /** 渠道订单(sold/buildChannelOrder):上月全部渠道的已付款子订单,同 exportFinanceChannelOrder */
    @Override
    public void buildChannelOrder() {
        String[] mo = lastMonth();
        L.info("channel_order: " + exportFinanceChannelOrder(null, "", mo[0], mo[1], 999).getString("url"));
    }

    /** 天猫退款表的一行(sold/importTmallRefundData):各列原样以制表符相连存入,type 为表中的行号 */
    @Override
    public void importTmallRefundData(ArrayList<String> lines, int type) {
        // REPLACE INTO replaces any existing row that clashes on a unique key; cells are joined
        // with tabs.
        upd("REPLACE INTO t_sys_tmall_refund_import (ROW_NO, CELLS, CREATE_TIME) VALUES (?,?,?)", type, String.join("\t", lines), now());
    }

    @Override
    public void getRefundRecord(String startDate, String endDate) {
        
    }

    @Override
    public void sendDeliverEmailForTemp() {
        
    }

    /** 按月订单(sold/getOrderByMonth):每月已付款的主订单数、子订单数、实付合计 */
    @Override
    public void getOrderByMonth() {
        // Months by creation time; COUNT(*) counts sub-orders and the DISTINCT count counts main
        // orders.
        RecordSet recs = qrs("SELECT DATE_FORMAT(m.CREATE_TIME,'%Y-%m') AS MONTH, COUNT(DISTINCT m.ORDER_MAIN_NO) AS MAIN_COUNT, COUNT(*) AS ORDER_COUNT, SUM(o.PAY_AMOUNT) AS PAY_AMOUNT "
                + "FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO WHERE o.STATUS>=3 AND o.STATUS<20 GROUP BY DATE_FORMAT(m.CREATE_TIME,'%Y-%m') ORDER BY MONTH");
        writeRecs("order_by_month", new String[] {"月份", "主订单数", "子订单数", "实付合计"}, recs, "MONTH", "MAIN_COUNT", "ORDER_COUNT", "PAY_AMOUNT");
    }

    @Override
    public void getOrderByActive() {
        
    }

    /**
     * 严选导入记下渠道编码、SKU 数量、渠道 SKU、渠道包装编码。调用处:(IMPORT_NO, 渠道单号, CHANNEL_ID, CHANNEL_CODE, SKU_COUNT,
     * CHANNEL_SKU, CHANNEL_PACKAGECODE, 商品串, saveOrderImportRecord 的 STATUS)
     * 同 saveOrderImportRecord 也记进 REMARK 的 JSON(sku_detail 为 SKU@数量@商品串,备注不变),严选订单导出从那里读。
     */
    @Override
    public void updateOrderImportRecord(String importNo, String channelOrderNo, int channelId, String channelCode, String skuCount, String channelSku, String channelPackageCode, String proNames, String status) {
        String old = qrec("SELECT REMARK FROM t_mall_order_import_record WHERE IMPORT_NO=?", importNo).getString("REMARK");
        // Existing JSON keys, including remark, are kept; only the SKU and the two code keys are
        // replaced.
        Record json = old.startsWith("{") ? Record.fromJson(old) : new Record();
        json.put("sku_detail", nvl(channelSku) + "@" + nvl(skuCount) + "@" + nvl(proNames));
        json.put("channel_code", nvl(channelCode));
        json.put("channel_packagecode", nvl(channelPackageCode));
        // The update also requires a matching channel and channel number, so a mismatch changes
        // nothing.
        upd("UPDATE t_mall_order_import_record SET CHANNEL_CODE=?, SKU_COUNT=?, CHANNEL_SKU=?, CHANNEL_PACKAGECODE=?, REMARK=? WHERE IMPORT_NO=? AND CHANNEL_ID=? AND CHANNEL_ORDER_NO=?",
                nvl(channelCode), nvl(skuCount), nvl(channelSku), nvl(channelPackageCode), json.toString(), importNo, channelId, nvl(channelOrderNo));
    }

    /** 财务订单数据(sold/buildCwDataOrder):下单日在区间内的已付款子订单一单一行;type 为渠道ID,0 为全部 */
    @Override
    public void buildCwDataOrder(String startDate, String endDate, int type) {
        // type 0 exports all channels; any other value exports that channel id.
        L.info("cw_data_order: " + exportOrders("cw_data_order", type == 0 ? getAllOrderPageList(null, "", startDate, endDate, 1, EXPORT_MAX)
                : getChannelOrderPageList(null, "", startDate, endDate, type, 1, EXPORT_MAX)).getString("url"));
    }

    /** 按月订单号(sold/getOrderNoByMonth):上月已付款子订单的单号 */
    @Override
    public void getOrderNoByMonth() {
        String[] mo = lastMonth();
        RecordSet recs = qrs("SELECT o.ORDER_MAIN_NO, o.ORDER_NO, m.CHANNEL_ORDER_NO, m.CREATE_TIME FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "WHERE o.STATUS>=3 AND o.STATUS<20 AND m.CREATE_TIME>=? AND m.CREATE_TIME<=? ORDER BY m.CREATE_TIME, o.ORDER_NO", dayStart(mo[0]), dayEnd(mo[1]));
        writeRecs("order_no_by_month", new String[] {"主订单号", "子订单号", "渠道单号", "下单时间"}, recs, "ORDER_MAIN_NO", "ORDER_NO", "CHANNEL_ORDER_NO", "CREATE_TIME");
    }

    @Override
    public RecordSet getExistsChannelIDByRecord1(int channelId, String orderMainNo) {
        return new RecordSet();
    }

    /** 活动订单(sold/getActiveOrder):下单时间在区间内、带活动号的已付款主订单,带活动名。调用处:(开始, 结束) */
    @Override
    public void getActiveOrder(String startDate, String endDate) {
        // Main orders with a non-empty ACTIVE_NO, grouped in the sheet by activity and then by
        // time.
        RecordSet recs = qrs("SELECT m.ACTIVE_NO, a.ACTIVE_NAME, m.ORDER_MAIN_NO, m.CHANNEL_ID, m.CUSTOMER_ID, m.CREATE_TIME, m.PAY_AMOUNT FROM t_mall_order_main m "
                + "LEFT JOIN t_mall_active a ON a.ACTIVE_NO=m.ACTIVE_NO WHERE m.ACTIVE_NO IS NOT NULL AND m.ACTIVE_NO<>'' AND m.STATUS>=3 AND m.STATUS<20 "
                + "AND m.CREATE_TIME>=? AND m.CREATE_TIME<=? ORDER BY m.ACTIVE_NO, m.CREATE_TIME", dayStart(startDate), dayEnd(endDate));
        writeRecs("active_order", new String[] {"活动号", "活动名", "主订单号", "渠道", "客户ID", "下单时间", "实付"}, recs, "ACTIVE_NO", "ACTIVE_NAME",
                "ORDER_MAIN_NO", "CHANNEL_ID", "CUSTOMER_ID", "CREATE_TIME", "PAY_AMOUNT");
    }

    @Override
    public List<String> test() {
        return null;
    }

    /** 全部订单报表(sold/buildAllOrderReport):上月已付款子订单 */
    @Override
    public void buildAllOrderReport() {
        String[] mo = lastMonth();
        L.info("all_order_report: " + exportOrders("all_order_report", getAllOrderPageList(null, "", mo[0], mo[1], 1, EXPORT_MAX)).getString("url"));
    }

    @Override
    public Record getWxAmountOrderPageList(Context ctx, String channelId, String startDate, String endDate, int status, int page, int count) {
        return new Record();
    }

    /** 财务快递信息(sold/cwDeliverInfo):上月提货的已付款子订单按快递公司的单数、实付合计,写成 .xls;返回 DATAS 与 url */
    @Override
    public Record cwDeliverInfo() {
        String[] mo = lastMonth();
        // The carrier table's name wins when present; otherwise the greatest stored order name for
        // that id is used.
        RecordSet recs = qrs("SELECT o.DELIVER_ID, IFNULL(d.DELIVER_NAME, MAX(o.DELIVER_NAME)) AS DELIVER_NAME, COUNT(*) AS ORDER_COUNT, IFNULL(SUM(o.PAY_AMOUNT),0) AS PAY_AMOUNT "
                + "FROM t_mall_order o LEFT JOIN t_mall_deliver d ON d.DELIVER_ID=o.DELIVER_ID WHERE o.STATUS>=3 AND o.STATUS<20 AND o.PICKUP_TIME>=? AND o.PICKUP_TIME<=? "
                + "GROUP BY o.DELIVER_ID, d.DELIVER_NAME ORDER BY o.DELIVER_ID", dayStart(mo[0]), dayEnd(mo[1]));
        String url = writeRecs("cw_deliver", new String[] {"快递ID", "快递公司", "单数", "实付合计"}, recs, "DELIVER_ID", "DELIVER_NAME", "ORDER_COUNT", "PAY_AMOUNT");
        return Record.of("DATAS", recs, "url", url);
    }

    /** 财务订单数(sold/cwOrderCount):上月已付款的主订单数、子订单数、实付合计,及每个渠道的(DATAS) */
    @Override
    public Record cwOrderCount() {
        String[] mo = lastMonth();
        // Without GROUP BY this returns one total row for the month.
        String sql = "SELECT COUNT(DISTINCT m.ORDER_MAIN_NO) AS MAIN_COUNT, COUNT(*) AS ORDER_COUNT, IFNULL(SUM(o.PAY_AMOUNT),0) AS PAY_AMOUNT FROM t_mall_order o "
                + "JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID "
                + "WHERE o.STATUS>=3 AND o.STATUS<20 AND m.CREATE_TIME>=? AND m.CREATE_TIME<=?";
        Record out = qrec(sql, dayStart(mo[0]), dayEnd(mo[1]));
        out.put("START_DATE", mo[0]);
        out.put("END_DATE", mo[1]);
        // The same SQL with channel columns prepended and a GROUP BY added gives the per-channel
        // figures.
        out.put("DATAS", qrs(sql.replace("SELECT ", "SELECT m.CHANNEL_ID, c.CHANNEL_NAME, ") + " GROUP BY m.CHANNEL_ID, c.CHANNEL_NAME ORDER BY m.CHANNEL_ID", dayStart(mo[0]), dayEnd(mo[1])));
        return out;
    }

    /** 包裹统计(sold/testPackage)。调用处:(渠道ID, 开始, 结束):该渠道下单时间在区间内的已付款订单的包裹按 PACKAGE_CODE 计数(DATAS) */
    @Override
    public Record testPackage(String channelId, String startDate, String endDate) {
        // The channel id is bound as text alongside the widened creation bounds.
        return Record.of("DATAS", packageCounts("AND m.CHANNEL_ID=? AND m.CREATE_TIME>=? AND m.CREATE_TIME<=?", channelId, dayStart(startDate), dayEnd(endDate)));
    }

    /** 导入天猫退款表前清空上次导入的行(t_sys_tmall_refund_import) */
    @Override
    public void deleteTmallRefundData() {
        // Removes every previously imported row.
        upd("DELETE FROM t_sys_tmall_refund_import");
    }

    @Override
    public void orderRePackage() {
        
    }

    /** 重刷销售数据(sold/orderRePackage 的 S、E):区间内每天重写销售与提货日报 */
    @Override
    public void flashSoldData(String startDate, String endDate) {
        // Each day rewrites sales details, then pickup details.
        for (String d : days(startDate, endDate)) {
            dailyTaskToWriteSoldReport(d);
            dailyTaskToWritePickupReport(d);
        }
    }

    @Override
    public void buildAuditData() {
        
    }

    /** 天猫订单数据(sold/buildTmallDataFX):上月天猫订单的商品明细 */
    @Override
    public void buildTmallDataFX() {
        String[] mo = lastMonth();
        // Channel 9 only.
        cwProductExcel("tmall_data_fx", mo[0], mo[1], "AND m.CHANNEL_ID=?", 9);
    }

    @Override
    public void updateOrderPackageSku() {
        
    }

    @Override
    public String getxjs(String date) {
        return null;
    }

    /** 极速达配送时长(sold/buildJsdOrderData):上月完成的 t_mall_order_jsd_statis 记录,时长折成分钟 */
    @Override
    public void buildJsdOrderData() {
        String[] mo = lastMonth();
        // during is in milliseconds: 90000 becomes 1.5 minutes.
        RecordSet recs = qrs("SELECT j.order_no AS ORDER_NO, j.kw_id AS KW_ID, k.KW_NAME, j.start_time AS START_TIME, j.end_time AS END_TIME, ROUND(j.during/60000,1) AS MINUTES "
                + "FROM t_mall_order_jsd_statis j LEFT JOIN t_sys_kw k ON k.KW_ID=j.kw_id WHERE j.end_time>=? AND j.end_time<=? ORDER BY j.end_time", dayStart(mo[0]), dayEnd(mo[1]));
        writeRecs("jsd_order", new String[] {"子订单号", "仓库ID", "仓库", "下单时间", "完成时间", "用时(分钟)"}, recs, "ORDER_NO", "KW_ID", "KW_NAME", "START_TIME", "END_TIME", "MINUTES");
    }

    /** 退款单(sold/buildRefundOrder):上月申请的退款(t_mall_refund) */
    @Override
    public void buildRefundOrder() {
        String[] mo = lastMonth();
        refundExcel("refund_order", mo[0], mo[1], "");
    }

    /** 申请时间在区间内的退款记录写成 .xls,extra 为附加条件 */
    private String refundExcel(String name, String startDate, String endDate, String extra) {
        // Short bounds become whole days; extra must start with AND.
        RecordSet recs = qrs("SELECT r.*, c.CHANNEL_NAME FROM t_mall_refund r LEFT JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=r.ORDER_MAIN_NO "
                + "LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID WHERE r.CREATE_TIME>=? AND r.CREATE_TIME<=? " + extra + " ORDER BY r.CREATE_TIME",
                nvl(startDate).length() <= 10 ? dayStart(startDate) : nvl(startDate), nvl(endDate).length() <= 10 ? dayEnd(endDate) : nvl(endDate));
        return writeRecs(name, new String[] {"退款单号", "主订单号", "子订单号", "渠道", "申请时间", "状态", "原因", "订单金额", "应退", "实退", "处理时间"}, recs,
                "REFUND_ID", "ORDER_MAIN_NO", "ORDER_NO", "CHANNEL_NAME", "CREATE_TIME", "STATUS", "REASON", "TOTAL_AMOUNT", "RETURN_AMOUNT", "FACT_RETURN_AMOUNT", "OPERATER_TIME");
    }

    /** 分销订单(sold/getFxOrderInfo):上月带分销人(t_mall_customer.FX_ID)的客户的已付款主订单 */
    @Override
    public void getFxOrderInfo() {
        String[] mo = lastMonth();
        // Only customers with a non-empty FX_ID.
        RecordSet recs = qrs("SELECT cu.FX_ID, m.ORDER_MAIN_NO, c.CHANNEL_NAME, m.CUSTOMER_ID, m.CREATE_TIME, m.STATUS, m.PAY_AMOUNT FROM t_mall_order_main m "
                + "JOIN t_mall_customer cu ON cu.CUSTOMER_ID=m.CUSTOMER_ID LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID "
                + "WHERE cu.FX_ID IS NOT NULL AND cu.FX_ID<>'' AND m.STATUS>=3 AND m.STATUS<20 AND m.CREATE_TIME>=? AND m.CREATE_TIME<=? ORDER BY cu.FX_ID, m.CREATE_TIME",
                dayStart(mo[0]), dayEnd(mo[1]));
        writeRecs("fx_order", new String[] {"分销人", "主订单号", "渠道", "客户", "下单时间", "状态", "实付"}, recs,
                "FX_ID", "ORDER_MAIN_NO", "CHANNEL_NAME", "CUSTOMER_ID", "CREATE_TIME", "STATUS", "PAY_AMOUNT");
    }

    @Override
    public RecordSet getAllkwList() {
        return qrs("SELECT * FROM t_sys_kw");
    }

    @Override
    public RecordSet getAllOfflineOrderTypeList() {
        return qrs("SELECT * FROM t_offline_order_type");
    }

    /** 用券订单(sold/getCouponOrder):上月用优惠券付款成功的主订单与券 */
    @Override
    public void getCouponOrder() {
        String[] mo = lastMonth();
        // A payment qualifies if its pay type is the cash-ticket type or it references a ticket
        // id.
        RecordSet recs = qrs("SELECT m.ORDER_MAIN_NO, c.CHANNEL_NAME, m.CUSTOMER_ID, m.CREATE_TIME, m.STATUS, m.PAY_AMOUNT, p.CASHTICKET_NO, p.PAYAMOUNT "
                + "FROM t_mall_order_pay p JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=p.ORDER_MAIN_NO LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID "
                + "WHERE p.ISSUCCESS=1 AND (p.PAYTYPE_ID=? OR IFNULL(p.CASHTICKET_ID,0)>0) AND m.CREATE_TIME>=? AND m.CREATE_TIME<=? ORDER BY m.CREATE_TIME",
                com.mirifen.enums.OrderConstants.OrderPayType.cashTicketType, dayStart(mo[0]), dayEnd(mo[1]));
        writeRecs("coupon_order", new String[] {"主订单号", "渠道", "客户", "下单时间", "状态", "订单实付", "券号", "抵扣金额"}, recs,
                "ORDER_MAIN_NO", "CHANNEL_NAME", "CUSTOMER_ID", "CREATE_TIME", "STATUS", "PAY_AMOUNT", "CASHTICKET_NO", "PAYAMOUNT");
    }

    /** 处理异常订单(sold/handleErrorOrder):子订单状态都相同而主订单状态与之不同的,主订单跟随子订单(syncMainStatus) */
    @Override
    public void handleErrorOrder() {
        // Groups by main order and its status; HAVING picks main orders whose sub-orders share one
        // status that differs from it, and syncMainStatus then copies that status over.
        for (Record r : qrs("SELECT o.ORDER_MAIN_NO FROM t_mall_order o JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "GROUP BY o.ORDER_MAIN_NO, m.STATUS HAVING COUNT(DISTINCT o.STATUS)=1 AND MAX(o.STATUS)<>m.STATUS"))
            syncMainStatus(r.getString("ORDER_MAIN_NO"));
    }

    @Override
    public void buildExceptWx(String startDate, String endDate, int type) {
        
    }

    @Override
    public void importAduitData(List<String> lines) {
        
    }

    @Override
    public void get111() {
        
    }

    @Override
    public void exportByPartForCw(String startDate, String endDate, String channelId, String type) {
        
    }

    /** 客户与订单(sold/getCustomerAndOrder):下过已付款订单的客户,带单数、实付合计、首末单时间 */
    @Override
    public void getCustomerAndOrder() {
        // One row per customer with paid main orders; COUNT(*) counts main orders.
        RecordSet recs = qrs("SELECT c.CUSTOMER_ID, c.TRUE_NAME, c.NICK_NAME, c.MOBILE, c.CREATE_TIME, COUNT(*) AS ORDER_COUNT, SUM(m.PAY_AMOUNT) AS PAY_AMOUNT, "
                + "MIN(m.CREATE_TIME) AS FIRST_ORDER, MAX(m.CREATE_TIME) AS LAST_ORDER FROM t_mall_customer c JOIN t_mall_order_main m ON m.CUSTOMER_ID=c.CUSTOMER_ID "
                + "WHERE m.STATUS>=3 AND m.STATUS<20 GROUP BY c.CUSTOMER_ID, c.TRUE_NAME, c.NICK_NAME, c.MOBILE, c.CREATE_TIME ORDER BY c.CUSTOMER_ID");
        writeRecs("customer_order", new String[] {"客户ID", "姓名", "昵称", "手机", "注册时间", "订单数", "实付合计", "首单时间", "末单时间"}, recs,
                "CUSTOMER_ID", "TRUE_NAME", "NICK_NAME", "MOBILE", "CREATE_TIME", "ORDER_COUNT", "PAY_AMOUNT", "FIRST_ORDER", "LAST_ORDER");
    }

    /**
     * 众筹订单退款(sold/doCrowdOrdersRefund):众筹订单(ORDER_CLASS=6)待处理的退款申请(t_mall_refund.STATUS=1),
     * 按申请日交给 grouponRefund(日期, ctx, 原因) 退款,与众筹任务的调用相同。返回这些申请:COUNT、DATAS。
     */
    @Override
    public Record doCrowdOrdersRefundList(Context ctx) {
        // Pending refunds of class 6 orders, oldest first.
        RecordSet recs = qrs("SELECT r.REFUND_ID, r.ORDER_MAIN_NO, r.ORDER_NO, r.CREATE_TIME, r.TOTAL_AMOUNT FROM t_mall_refund r "
                + "JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=r.ORDER_MAIN_NO WHERE m.ORDER_CLASS=6 AND r.STATUS=1 ORDER BY r.CREATE_TIME");
        List<String> ds = new ArrayList<String>();
        // Distinct request days in first-seen order; grouponRefund runs once per day.
        for (Record r : recs)
            if (!ds.contains(day(r.getString("CREATE_TIME"))))
                ds.add(day(r.getString("CREATE_TIME")));
        for (String d : ds)
            grouponRefund(d, ctx, "众筹失败退款");
        // The returned rows are those read before any refund ran.
        return Record.of("COUNT", recs.size(), "DATAS", recs);
    }

    @Override
    public void grouponRefund(String date, Context ctx, String reason) {
        // 调用方(拼团超时、众筹失败)先 applyRefund 建退款申请(t_mall_refund STATUS=1,原因 reason),再传 (时刻, ctx, reason):
        // 这些申请按退款明细原路退回(同 sold/confirm_tk_new 的直接退款),全部退成后完成退款、释放占用
        RecordSet refunds = qrs("SELECT * FROM t_mall_refund WHERE STATUS=1 AND REASON=? AND CREATE_TIME<=? ORDER BY CREATE_TIME", nvl(reason), dayEnd(date));
        for (Record refund : refunds) {
            String refundId = refund.getString("REFUND_ID");
            String mainNo = refund.getString("ORDER_MAIN_NO");
            Record main = qrec("SELECT * FROM t_mall_order_main WHERE ORDER_MAIN_NO=?", mainNo);
            // allZf adds up every successful payment of the main order, and allTk adds up what
            // this run refunds.
            RecordSet pays = getOrderPayReally(mainNo, 1);
            float allZf = 0, allTk = 0;
            for (Record p : pays)
                allZf += p.getFloat0("PAYAMOUNT");
            boolean ok = true;
            for (Record d : qrs("SELECT * FROM t_mall_refund_pay_detail WHERE REFUND_ID=?", refundId)) {
                int payType = (int) d.getInt("PAYTYPE_ID");
                float amount = d.getFloat0("RETURN_AMOUNT");
                // The payment of the same type supplies the trade number and the paid amount.
                Record pay = pays.findEq("PAYTYPE_ID", payType);
                String tradeNo = pay.getString("TRADE_NO");
                // Channel 1 orders without a trade number fall back to the channel order number.
                if (tradeNo.length() <= 0 && main.getInt("CHANNEL_ID") == 1)
                    tradeNo = main.getString("CHANNEL_ORDER_NO");
                com.mirifen.basedevss.ServiceResult r = new com.mirifen.basedevss.ServiceResult();
                if (amount > 0 && (payType == 2 || payType == 4 || payType == 5)) {
                    // Pay types 2, 4 and 5 use RefundNew when PLATFORM_GROUP_ID differs from the
                    // default 1000, otherwise Refund with amounts rounded half up to 2 decimals
                    // and multiplied by 100: 12.5 becomes 1250.
                    if (main.getInt("PLATFORM_GROUP_ID", 1000) != 1000)
                        r = GlobalLogics.getWechatPayLogic().RefundNew(tradeNo, refundId, pay.getFloat0("PAYAMOUNT"), amount, main.getString("CUSTOMER_ID"));
                    else
                        r = GlobalLogics.getWechatPayLogic().Refund(tradeNo, d.getString("REFUND_PAY_ID"),
                                new java.math.BigDecimal(pay.getFloat0("PAYAMOUNT")).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).multiply(new java.math.BigDecimal(100)).intValue(),
                                new java.math.BigDecimal(amount).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).multiply(new java.math.BigDecimal(100)).intValue());
                } else if (amount > 0 && payType == 6) {
                    r = GlobalLogics.getMallOrderLogic().aliPayRefund(tradeNo, d.getString("REFUND_PAY_ID"), pay.getFloat0("PAYAMOUNT"), amount, userId(ctx));
                } else if (payType == 8) {
                    // Type 8 is skipped entirely, neither recorded nor counted, when the customer
                    // has no SIGN.
                    if (getSingleCustomBase(main.getString("CUSTOMER_ID")).getString("SIGN").length() <= 0)
                        continue;
                    if (amount > 0)
                        r = GlobalLogics.getMallCommonLogic().cancleOrderRefundGift(main.getString("CUSTOMER_ID"), mainNo,
                                main.getInt("DELIVER_COUNT", 0) > 1 ? refund.getString("ORDER_NO") : "", userId(ctx), amount);
                } else if (payType != 2 && payType != 3 && payType != 4 && payType != 5 && payType != 6) {
                    continue; // 其它付款方式不退也不记
                }
                // Any failed refund abandons the rest of this request, and the request is not
                // completed in this run.
                if (!r.success()) {
                    ok = false;
                    break;
                }
                // Each detail that succeeded records its amount before the loop moves on.
                updateTkRefundDetail(refundId, payType, amount);
                allTk += amount;
            }
            if (!ok)
                continue;
            // complateRefund receives the refunded total and the unrefunded rest; only when it
            // succeeds is occupancy released, by sub-order if the request names one and otherwise
            // by main order.
            if (GlobalLogics.getMallOrderLogic().complateRefund(refundId, userId(ctx), 2, allTk, 0, allZf - allTk, reason, (int) refund.getInt("REFUND_ORDER_TYPE")).success()) {
                if (refund.getString("ORDER_NO").length() > 0)
                    GlobalLogics.getProStorage().freeOccupy(refund.getString("ORDER_NO"), 1);
                else
                    GlobalLogics.getProStorage().freeOccupyByOrderMainNo(mainNo, 1);
            }
        }
    }

    /** 优惠券导出(sold/exportCashticketExcel):全部优惠券,带用券的主订单 */
    @Override
    public void exportCashticketExcel() {
        cashticketExcel("cashticket", null);
    }

    /** 优惠券写成 .xls;year 不为空时只要该年创建的 */
    private String cashticketExcel(String name, String year) {
        // A subquery picks one main order that paid with the ticket, or null if the ticket was
        // never used.
        String sql = "SELECT t.*, (SELECT MAX(p.ORDER_MAIN_NO) FROM t_mall_order_pay p WHERE p.CASHTICKET_ID=t.TICKET_ID AND p.ISSUCCESS=1) AS ORDER_MAIN_NO FROM t_mall_cashticket t";
        // With a year, the creation window runs from its first to its last second.
        RecordSet recs = year == null ? qrs(sql + " ORDER BY t.TICKET_ID") : qrs(sql + " WHERE t.CREATE_TIME>=? AND t.CREATE_TIME<=? ORDER BY t.TICKET_ID", year + "-01-01 00:00:00", year + "-12-31 23:59:59");
        return writeRecs(name, new String[] {"券号", "批次", "名称", "金额", "状态", "开始", "结束", "使用时间", "创建时间", "用券主订单"}, recs,
                "TICKET_NO", "TICKET_BATCH_ID", "TICKET_NAME", "TICKET_AMOUNT", "STATUS", "BEGIN_TIME", "END_TIME", "USED_TIME", "CREATE_TIME", "ORDER_MAIN_NO");
    }

    /** 优惠券导出(sold/exportCashticketExcel2017):2017 年创建的优惠券 */
    @Override
    public void exportCashticketExcel2017() {
        cashticketExcel("cashticket_2017", "2017");
    }

    /** 微信交易流水(sold/wxTradeRecord):区间内成功的微信(2、4、5)付款 */
    @Override
    public void wxTranstionRecord(String startDate, String endDate) {
        // Short bounds become whole days; only pay types 2, 4 and 5.
        RecordSet recs = qrs("SELECT p.* FROM t_mall_order_pay p WHERE p.ISSUCCESS=1 AND p.PAYTYPE_ID IN (2,4,5) AND p.SUCCESS_TIME>=? AND p.SUCCESS_TIME<=? ORDER BY p.SUCCESS_TIME",
                nvl(startDate).length() <= 10 ? dayStart(startDate) : nvl(startDate), nvl(endDate).length() <= 10 ? dayEnd(endDate) : nvl(endDate));
        writeRecs("wx_transaction", new String[] {"付款单号", "主订单号", "付款方式", "金额", "付款时间", "微信流水号"}, recs,
                "PAY_ID", "ORDER_MAIN_NO", "PAYTYPE_NAME", "PAYAMOUNT", "SUCCESS_TIME", "THIRD_TRADE_NO");
    }

    /** 微信订单交易(sold/wxTradeRecord):区间内用微信(2、4、5)付款成功的主订单,带订单实付与微信付款额 */
    @Override
    public void wxOrderTranstionRecord(String startDate, String endDate) {
        // Sums this order's payments of those types within the window; the trade number shown is
        // the greatest one.
        RecordSet recs = qrs("SELECT m.ORDER_MAIN_NO, c.CHANNEL_NAME, m.CUSTOMER_ID, m.CREATE_TIME, m.STATUS, m.PAY_AMOUNT, SUM(p.PAYAMOUNT) AS WX_AMOUNT, "
                + "MAX(p.SUCCESS_TIME) AS SUCCESS_TIME, MAX(p.THIRD_TRADE_NO) AS THIRD_TRADE_NO FROM t_mall_order_pay p JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=p.ORDER_MAIN_NO "
                + "LEFT JOIN t_mall_channel c ON c.CHANNEL_ID=m.CHANNEL_ID WHERE p.ISSUCCESS=1 AND p.PAYTYPE_ID IN (2,4,5) AND p.SUCCESS_TIME>=? AND p.SUCCESS_TIME<=? "
                + "GROUP BY m.ORDER_MAIN_NO, c.CHANNEL_NAME, m.CUSTOMER_ID, m.CREATE_TIME, m.STATUS, m.PAY_AMOUNT ORDER BY m.CREATE_TIME",
                nvl(startDate).length() <= 10 ? dayStart(startDate) : nvl(startDate), nvl(endDate).length() <= 10 ? dayEnd(endDate) : nvl(endDate));
        writeRecs("wx_order_transaction", new String[] {"主订单号", "渠道", "客户", "下单时间", "状态", "订单实付", "微信付款", "付款时间", "微信流水号"}, recs,
                "ORDER_MAIN_NO", "CHANNEL_NAME", "CUSTOMER_ID", "CREATE_TIME", "STATUS", "PAY_AMOUNT", "WX_AMOUNT", "SUCCESS_TIME", "THIRD_TRADE_NO");
    }

    /** 微信退款(sold/wxTradeRecord):区间内申请的、订单用微信(2、4、5)付过款的退款 */
    @Override
    public void wxRefundExcel(String startDate, String endDate) {
        // Adds a condition that the order has a successful payment of type 2, 4 or 5.
        refundExcel("wx_refund", startDate, endDate, "AND EXISTS (SELECT 1 FROM t_mall_order_pay p WHERE p.ORDER_MAIN_NO=r.ORDER_MAIN_NO AND p.ISSUCCESS=1 AND p.PAYTYPE_ID IN (2,4,5))");
    }

    /**
     * 财务包材(sold/exportByPartForFinacial)。调用处:(flag, 部门 SOLD_DEPT_ID, 开始, 结束):下单时间在区间内、该部门已付款订单的包裹
     * 按包装编码(PACKAGE_CODE)计数;flag 只用于文件名(同 exportByPart)。
     */
    @Override
    public void exportMaterialForCw(String flag, String depType, String startDate, String endDate) {
        // The department id is bound as text and the bounds are widened when they are bare dates.
        RecordSet recs = packageCounts("AND m.SOLD_DEPT_ID=? AND m.CREATE_TIME>=? AND m.CREATE_TIME<=?", depType,
                nvl(startDate).length() <= 10 ? dayStart(startDate) : nvl(startDate), nvl(endDate).length() <= 10 ? dayEnd(endDate) : nvl(endDate));
        writeRecs("material_cw_" + nvl(flag) + "_" + nvl(depType), new String[] {"包装编码", "包裹数", "子订单数"}, recs, "PACKAGE_CODE", "PACKAGE_COUNT", "ORDER_COUNT");
    }

    /** 已付款子订单的包裹按 PACKAGE_CODE 计数:PACKAGE_COUNT、ORDER_COUNT;extra 为对 m(主订单)的附加条件 */
    private RecordSet packageCounts(String extra, Object... args) {
        // extra follows the paid-status condition and must start with AND.
        return qrs("SELECT p.PACKAGE_CODE, COUNT(*) AS PACKAGE_COUNT, COUNT(DISTINCT p.ORDER_NO) AS ORDER_COUNT FROM t_mall_order_package p "
                + "JOIN t_mall_order o ON o.ORDER_NO=p.ORDER_NO JOIN t_mall_order_main m ON m.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
                + "WHERE o.STATUS>=3 AND o.STATUS<20 " + extra + " GROUP BY p.PACKAGE_CODE ORDER BY p.PACKAGE_CODE", args);
    }

    @Override
    public void refundPreposition(String orderNo) {
        // 申请退款后:前置仓订单取消美团配送任务(没有任务时 mtCancelOrder 什么也不发)
        if (GlobalLogics.getPrepositionLogic().isPrepositionOrder(orderNo).success())
            GlobalLogics.getPrepositionLogic().mtCancelOrder(orderNo);
    }

}
