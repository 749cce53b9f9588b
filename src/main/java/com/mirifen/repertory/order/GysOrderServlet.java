/*
 * Exposes GYS order operations as web methods. Each handler reads request parameters through
 * QueryParams, builds a Context with PortalContext, passes the work to the object from
 * GlobalLogics.getGysOrderLogic() and returns its result. Item lists arrive as comma-separated
 * entries whose fields are joined by "@", with the wl id first and the count second; create_wl and
 * update_new parse this format. create_wl groups entries by the GYS_ID that getWl() reports for
 * each wl id, saves one order per group with its items, then writes the summed price back.
 * update_new updates an order header, inserts or updates items, and recomputes the total from all
 * stored items.
 */
package com.mirifen.repertory.order;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.entity.BackResult;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * The class declares no instance fields, only the static logger, so handlers keep nothing of their
 * own between requests.
 */
public class GysOrderServlet extends WebMethodServlet {
    private static final Logger L = Logger.getLogger(GysOrderServlet.class);

    @Override
    public void init() throws ServletException {
        // GlobalConfig.get() runs before super.init(), so whatever that call sets up is in place
        // before the base servlet's own initialization.
        GlobalConfig.get();
        super.init();
    }

    //根据供应商查询所有供应商的物料信息
    @WebMethod("gysorder/get_wl_all_by_gys")
    public RecordSet get_pro_price_all(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        // GYS_ID is read with checkGetString rather than an optional getString with a default, and
        // the RecordSet from getAllWlByGysId is returned unchanged.
        String GYS_ID = qp.checkGetString("GYS_ID");
        return GlobalLogics.getGysOrderLogic().getAllWlByGysId(GYS_ID);
    }

    //按物料所属供应商拆分, 为每个供应商生成定单及货品
    @WebMethod("gysorder/create_wl")
    public boolean create_wl(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        // DATA holds entries such as "w1@3,w2@5": the value is split on commas, then each entry on
        // "@", with the wl id at index 0 and the count at index 1.
        String PRO_VALUES = qp.checkGetString("DATA");
        List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
        List<String> ls_gyss = new ArrayList<>();
        // The first pass collects distinct GYS_IDs in first-seen order, and the contains check
        // keeps duplicates out; if w1 and w2 map to G1 and w3 maps to G2, the list becomes [G1,
        // G2].
        for (String pro_str : ls_p) {
            List<String> lp = StringUtils2.splitList(pro_str, "@", true);
            if (lp.size() < 2) {
                // An entry with fewer than two fields ends this pass, so entries after it add no
                // GYS_ID.
                break;
            }
            String GYS_ID = GlobalLogics.getWl().getGysByWlId(lp.get(0));
            if (!ls_gyss.contains(GYS_ID)) {
                ls_gyss.add(GYS_ID);
            }
        }
        // One Record is built per GYS_ID, with an empty P_STR that the next pass fills with that
        // group's entries.
        RecordSet recs_gys = new RecordSet();
        for (String ls_gys : ls_gyss) {
            Record record_gys = new Record();
            record_gys.put("P_STR", "");
            record_gys.put("GYS_ID", ls_gys);
            recs_gys.add(record_gys);
        }
        // For every group, all entries are scanned again and getGysByWlId is called again for each
        // one, so the lookup runs once per group per entry. Matching entries are appended to
        // P_STR. In the example above, G1 gets "w1@3,w2@5" and G2 gets "w3@1", which is the same
        // format as DATA.
        for (Record gys : recs_gys) {
            for (String pro_str : ls_p) {
                List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                if (lp.size() < 2) {
                    break;
                }
                String GYS_ID = GlobalLogics.getWl().getGysByWlId(lp.get(0));

                if (gys.getString("GYS_ID").equals(GYS_ID)) {
                    String p = gys.getString("P_STR");
                    // Checking the length first keeps a leading comma off the first entry of a
                    // group.
                    if (p.length() > 0)
                        p = p + "," + pro_str;
                    else
                        p = pro_str;
                    gys.put("P_STR", p);
                }

            }
        }

        // i counts groups from 1 and offsets the timestamp-based ORDER_CODE so that each group in
        // one call gets a different value.
        int i = 0;
        for (Record gys_data : recs_gys) {
            i++;
            //生成供应商定单
            String ORDER_ID = Constants.generateOrderId();
            String GYS_ID = gys_data.getString("GYS_ID");
            // The record from singleGysBaseColumn supplies the name and the payment and invoice
            // fields; a missing PAY_TYPE falls back to a fixed string, and the other fields fall
            // back to "".
            Record GYS_SINGLE = GlobalLogics.getGys().singleGysBaseColumn(GYS_ID);
            String GYS_NAME = GYS_SINGLE.getString("GYS_NAME");
            String SEND_PRICE = "0";
            String OTHER_PRICE = "0";
            String PAY_TYPE = GYS_SINGLE.getString("PAY_TYPE", "\u4e00\u6b21\u6027\u652f\u4ed8");
            String MEMO = "";
            String JH_TIME = DateUtils.now();
            String JH_TYPE = "";
            String JH_ADDR = "";
            String IFKP = GYS_SINGLE.getString("IFKP", "");
            String KP_TYPE = GYS_SINGLE.getString("KP_TYPE", "");
            String TAX = GYS_SINGLE.getString("TAX", "");
            String FK_YD = GYS_SINGLE.getString("FK_YD", "");

            // DateUtils.now() has '-', ' ' and ':' removed and the rest is parsed as a long, so
            // any other non-digit character makes parseLong throw. The second group gets that
            // number plus 2, prefixed with "P".
            long t = Long.parseLong(DateUtils.now().replace("-", "").replace(" ", "").replace(":", ""));
            t += i;
            String ORDER_CODE = "P" + String.valueOf(t) + "";

            double SUM_PRICE = 0;
            // SUM_PRICE restarts at zero for each group. Items are saved only when saveGysOrder
            // reports true for the header.
            boolean b = GlobalLogics.getGysOrderLogic().saveGysOrder(ctx, ORDER_ID, GYS_ID, GYS_NAME,
                    SEND_PRICE, OTHER_PRICE, PAY_TYPE, MEMO, JH_TIME, JH_TYPE, JH_ADDR, IFKP, KP_TYPE,
                    TAX, FK_YD, 0, 1);

            if (b) {
                // The group's P_STR is split back into the same "wlId@count" entries that the
                // grouping pass joined.
                List<String> ls_p_n = StringUtils2.splitList(gys_data.getString("P_STR"), ",", true);
                for (String pro_str : ls_p_n) {
                    List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                    if (lp.size() < 2) {
                        break;
                    }
                    // The count comes from the request, but the unit price comes from the WL_PRICE
                    // field of the wl record. A non-numeric value makes Double.valueOf throw out
                    // of the handler.
                    double PRO_COUNT = Double.valueOf(lp.get(1));
                    Record wl = GlobalLogics.getWl().getSingleWlSimple(lp.get(0));
                    String WL_TYPE = wl.getString("WL_TYPE");
                    String WL_TYPE_ID = wl.getString("WL_TYPE_ID");
                    String WL_NAME = wl.getString("WL_NAME");
                    double PRO_PRICE = Double.valueOf(wl.getString("WL_PRICE"));
                    String TAX_PRICE = "0";
                    String PRO_CODE_NUMBER = wl.getString("WL_CODE");
                    // Each item gets a fresh random ORDER_ITEM_ID, and the line total is passed as
                    // a string of price times count; WL_PRICE 2.5 with count 4 gives "10.0".
                    String ORDER_ITEM_ID = RandomUtils.generateStrId();

                    double SUM_PRICE0 = 0;
                    boolean c = GlobalLogics.getGysOrderLogic().saveGysOrderPro(ctx, ORDER_ID, lp.get(0), lp.get(1),
                            PRO_PRICE + "", TAX_PRICE, PRO_CODE_NUMBER, "\u5b9e", WL_TYPE, WL_TYPE_ID, WL_NAME, (PRO_PRICE * PRO_COUNT) + "", ORDER_ITEM_ID, "", "", "");

                    // Only items whose save returned true add to the sum. Because TAX_PRICE is
                    // "0", SUM_PRICE0 equals the line total, for example 10.0.
                    if (c) {
                        try {
                            SUM_PRICE0 = PRO_PRICE * PRO_COUNT + Double.valueOf(TAX_PRICE);
                        } catch (Exception e) {
                        }
                    }

                    SUM_PRICE = SUM_PRICE + SUM_PRICE0;
                }
            }

            // Both added values are "0" here. If parsing fails, the handler returns false after
            // the earlier groups' save calls have already run.
            try {
                SUM_PRICE = SUM_PRICE + Double.valueOf(SEND_PRICE) + Double.valueOf(OTHER_PRICE);
            } catch (Exception e) {
                return false;
            }

            // The total is written only for a header that saved; with items of 10.0 and 6.0 it
            // stores "16.0".
            if (b) {
                GlobalLogics.getGysOrderLogic().updateGysOrderSumPrice(ORDER_ID, String.valueOf(SUM_PRICE));
            }
        }

        // The handler returns true whenever the loop finishes, whatever the individual save calls
        // reported.
        return true;
    }

    //修改供应商定单, 新增或更新其中的货品并重算总价
    @WebMethod("gysorder/update_new")
    public boolean update_new(HttpServletRequest req, QueryParams qp) throws IOException {
        // This handler passes true, false to getContext, where the other handlers here pass false,
        // true.
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        // The prices are parsed as BigDecimal with "0" as the default, so a non-numeric value
        // throws before any update is made.
        BigDecimal SEND_PRICE = new BigDecimal(qp.getString("SEND_PRICE", "0"));
        BigDecimal OTHER_PRICE = new BigDecimal(qp.getString("OTHER_PRICE", "0"));
        String PAY_TYPE = qp.getString("PAY_TYPE", "\u4e00\u6b21\u6027\u652f\u4ed8");
        String MEMO = qp.getString("MEMO", "");
        String JH_TIME = qp.getString("JH_TIME", "");
        String JH_TYPE = qp.getString("JH_TYPE", "");
        String JH_ADDR = qp.getString("JH_ADDR", "");
        String IFKP = qp.getString("IFKP", "");
        String KP_TYPE = qp.getString("KP_TYPE", "");
        String TAX = qp.getString("TAX", "");
        String FK_YD = qp.getString("FK_YD", "");

        // Entries here carry "wlId@count@price@tax". Fields 2 and 3 are read below, so every
        // processed entry is expected to have four fields.
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
        double SUM_PRICE = 0;
        // The header is updated first. Items are touched only when that update returns true and at
        // least one entry was given.
        boolean b = GlobalLogics.getGysOrderLogic().updateGysOrder(ORDER_ID, SEND_PRICE.toString(), OTHER_PRICE.toString(), PAY_TYPE, MEMO, JH_TIME, JH_TYPE, JH_ADDR, IFKP, KP_TYPE, TAX, FK_YD);

        if (b && ls_p.size() > 0) {
            List<String> ls_pro_new = new ArrayList<>();
            List<String> ls_pro_old = new ArrayList<>();
            // Each entry is sorted by getSingleOrderPro: an empty record means the wl id is not on
            // the order yet, so the entry is new; otherwise it is existing. A short entry ends the
            // sorting, so later entries are neither inserted nor updated.
            for (String pro_str : ls_p) {
                List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                if (lp.size() < 2) {
                    break;
                }

                Record rec_order_pro_ = GlobalLogics.getGysOrderLogic().getSingleOrderPro(ORDER_ID, lp.get(0));
                if (rec_order_pro_.isEmpty()) {
                    ls_pro_new.add(pro_str);
                } else {
                    ls_pro_old.add(pro_str);
                }
            }

            if (ls_pro_new.size() > 0) {
                for (String pro_str : ls_pro_new) {
                    List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                    if (lp.size() < 2) {
                        break;
                    }
                    // The new-item price goes through Double before BigDecimal, so it carries the
                    // binary expansion of the double ("0.1" becomes 0.1000000000000000055…). The
                    // count uses the string constructor and stays exact, and TOTAL_PRICE is count
                    // times price.
                    BigDecimal PRO_PRICE = new BigDecimal(Double.valueOf(lp.get(2)));
                    BigDecimal COUNT = new BigDecimal(lp.get(1));
                    BigDecimal TOTAL_PRICE = COUNT.multiply(PRO_PRICE);
                    String TAX_PRICE = lp.get(3);
                    String IFSF = "\u5b9e";
                    Record wl = GlobalLogics.getWl().getSingleWlSimple(lp.get(0));
                    String WL_TYPE = wl.getString("WL_TYPE");
                    String WL_TYPE_ID = wl.getString("WL_TYPE_ID");
                    String WL_NAME = wl.getString("WL_NAME");
                    String PRO_CODE_NUMBER = wl.getString("WL_CODE");
                    // Field 3 is stored as TAX_PRICE as it stands, the wl record supplies the
                    // type, name and code, and a fresh random ORDER_ITEM_ID is made for the row.
                    String ORDER_ITEM_ID = RandomUtils.generateStrId();
                    GlobalLogics.getGysOrderLogic().saveGysOrderPro(ctx, ORDER_ID, lp.get(0), COUNT + "",
                            PRO_PRICE + "", TAX_PRICE, PRO_CODE_NUMBER, IFSF, WL_TYPE,
                            WL_TYPE_ID, WL_NAME, TOTAL_PRICE + "", ORDER_ITEM_ID, "", "", "");
                }
            }
            if (ls_pro_old.size() > 0) {
                for (String pro_str : ls_pro_old) {
                    List<String> lp = StringUtils2.splitList(pro_str, "@", true);

                    // For existing items, the price, count and rate are parsed from their strings
                    // exactly, and field 3 is read as a tax rate here rather than a tax price.
                    BigDecimal PRO_PRICE = new BigDecimal(lp.get(2));
                    BigDecimal COUNT = new BigDecimal(lp.get(1));
                    BigDecimal TAX_RATE = new BigDecimal(lp.get(3));

                    // Example: price 113, rate 0.13 and count 2 give TOTAL_PRICE 226. WS_PRO_PRICE
                    // is 113 / 1.13 = 100.000000, at six decimals rounded half up, and the last
                    // argument is 200.000000. A rate of -1 makes the divisor zero, and divide
                    // throws ArithmeticException.
                    BigDecimal TOTAL_PRICE = COUNT.multiply(PRO_PRICE);
                    //不含税单价 = 含税单价 / (1 + 税率)
                    BigDecimal WS_PRO_PRICE = PRO_PRICE.divide(TAX_RATE.add(new BigDecimal(1)), 6, BigDecimal.ROUND_HALF_UP);

                    // The raw count and price strings are passed through unchanged, beside the
                    // computed total, the ex-tax unit price, the rate and the ex-tax line total.
                    GlobalLogics.getGysOrderLogic().updateGysOrderProSingleNew(ORDER_ID, lp.get(0), lp.get(1),
                            lp.get(2), "", "\u5b9e", TOTAL_PRICE + "", WS_PRO_PRICE + "", TAX_RATE + "", (COUNT.multiply(WS_PRO_PRICE)) + "");
                }
            }
        }

        // SUM_PRICE is reloaded from allGysOrderPrice, so it covers every item on the order, not
        // only the entries in this request. The freight and other price are added as floats;
        // stored items of 226.0 with SEND_PRICE 10 give 236.0.
        SUM_PRICE = GlobalLogics.getGysOrderLogic().allGysOrderPrice(ORDER_ID);
        try {
            SUM_PRICE = SUM_PRICE + Float.parseFloat(SEND_PRICE.toString()) + Float.parseFloat(OTHER_PRICE.toString());
        } catch (Exception e) {
            return false;
        }

        // The total is written only when the header update succeeded, and the header update's
        // result is what the handler returns.
        if (b) {
            GlobalLogics.getGysOrderLogic().updateGysOrderSumPrice(ORDER_ID, String.valueOf(SUM_PRICE));
        }

        return b;
    }

    //修改供应商定单的状态
    @WebMethod("gysorder/update_state")
    public boolean update_state(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        // STATE defaults to 1 when absent, and getInt's result is narrowed to int.
        int STATE = (int) qp.getInt("STATE", 1);

        boolean b = GlobalLogics.getGysOrderLogic().updateOrderState(ORDER_ID, STATE);
        return b;
    }

    //查询某个供应商定单下货品列表
    @WebMethod("gysorder/get_order_product")
    public RecordSet get_order_product(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        // The RecordSet from getOrderProducts is returned unchanged; printOrder uses the same call
        // for its "wls" list.
        return GlobalLogics.getGysOrderLogic().getOrderProducts(ORDER_ID);
    }

    //修改供应商订单的某个字段
    @WebMethod("gysorder/update_column")
    public boolean update_column(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        String COLUMN_NAME = qp.checkGetString("COLUMN_NAME");
        String COLUMN_VALUE = qp.checkGetString("COLUMN_VALUE");

        // All three values are required, and the column name and value are passed straight to
        // updateGysOrderByColumn.
        boolean b = GlobalLogics.getGysOrderLogic().updateGysOrderByColumn(ORDER_ID, COLUMN_NAME, COLUMN_VALUE);
        return b;
    }

    //删除供应商定单
    @WebMethod("gysorder/delete")
    public boolean gys_delete(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String ORDER_ID = qp.checkGetString("ORDER_ID");

        // The ORDER_ID is required, and the boolean from deleteGysOrder is returned as it stands.
        return GlobalLogics.getGysOrderLogic().deleteGysOrder(ORDER_ID);
    }

    //完结供应商订单
    @WebMethod("gysorder/complete")
    public boolean gys_complete(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String ORDER_ID = qp.checkGetString("ORDER_ID");

        // Completion is delegated by ORDER_ID alone, and the boolean from completeGysOrder is
        // returned.
        return GlobalLogics.getGysOrderLogic().completeGysOrder(ORDER_ID);
    }

    //查询所有供应商定单
    @WebMethod("gysorder/get_all")
    public RecordSet gys_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        // Every filter is optional and defaults to "". A bare day in START_TIME gets " 00:00:00"
        // and one in END_TIME gets " 23:59:59", so the range covers the whole end day, while empty
        // values stay empty.
        String GYS_ID = qp.getString("GYS_ID", "");
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        try {
            if (!START_TIME.equals("")) {
                START_TIME = START_TIME + " 00:00:00";
            }
            if (!END_TIME.equals("")) {
                END_TIME = END_TIME + " 23:59:59";
            }
        } catch (Exception e) {
        }
        return GlobalLogics.getGysOrderLogic().getAllGysOrder(GYS_ID, START_TIME, END_TIME);
    }

    //查询所有供应商定单分页
    @WebMethod("gysorder/get_all_page_list")
    public Record gys_get_all_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String GYS_ID = qp.getString("GYS_ID", "");
        String WL_TYPE = qp.getString("WL_TYPE", "");
        // PAY_DONE defaults to 9, and STATE defaults to the comma list "0,1,2,9", which is passed
        // to the logic layer as a string.
        int PAY_DONE = (int) qp.getInt("PAY_DONE", 9);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        //状态支持筛选
        String STATE = qp.getString("STATE", "0,1,2,9");
        String ORDER_ID = qp.getString("ORDER_ID", "");

        String INBOUND_STATE_BEGIN = qp.getString("INBOUND_STATE_BEGIN", "");
        // The two inbound-state bounds are optional strings, passed through with "" when absent.
        String INBOUND_STATE_END = qp.getString("INBOUND_STATE_END", "");

        try {
            if (!START_TIME.equals("")) {
                START_TIME = START_TIME + " 00:00:00";
            }
            if (!END_TIME.equals("")) {
                END_TIME = END_TIME + " 23:59:59";
            }
        } catch (Exception e) {
        }

        // PAGE and COUNT are first read as strings to tell whether they are absent: PAGE falls
        // back to 0 and COUNT to 20.
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE", 0);
        }
        String c = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT", 20);
        } else {
            COUNT = 20;
        }

        return GlobalLogics.getGysOrderLogic().getAllGysPageList(ctx, WL_TYPE, GYS_ID, START_TIME, END_TIME, STATE, PAY_DONE, PAGE, COUNT, ORDER_ID,
                INBOUND_STATE_BEGIN, INBOUND_STATE_END);
    }

    //查询入库用的供应商定单
    @WebMethod("gysorder/get_all_page_list_ruku")
    public RecordSet get_all_page_list_ruku(HttpServletRequest req, QueryParams qp)throws IOException {
        PortalContext.getContext(req, qp, false, true);
        // No filter parameters are read; only the context is built before delegating.
        return GlobalLogics.getGysOrderLogic().getAllGysPageListRuku();
    }


    //查询某个供应商定单
    @WebMethod("gysorder/get_single")
    public Record get_single(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        // Unlike most handlers here, ORDER_ID is optional and defaults to "".
        String ORDER_ID = qp.getString("ORDER_ID", "");
        return GlobalLogics.getGysOrderLogic().singleGysOrder(ORDER_ID);
    }

    //保存供应商定单的付款信息
    @WebMethod("gysorder/pay_create")
    public int pay_create(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        // Return codes: 5 when PAY_PRICE exceeds the available budget, 9 when PAY_PRICE is not a
        // float, 1 when saved, and 0 when saveGysOrderPay returns false. The budget check runs
        // before the save, so with 500 available a PAY_PRICE of "600" returns 5 and nothing is
        // saved.
        String PAY_ID = String.valueOf(RandomUtils.generateId());
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        String PAY_PRICE = qp.checkGetString("PAY_PRICE");
        String CREATE_TIME = qp.checkGetString("CREATE_TIME");
        // PAY_ID is generated on the server, and PAY_TYPE falls back to a fixed string when
        // absent.
        String PAY_TYPE = qp.getString("PAY_TYPE", "\u94f6\u884c\u8f6c\u8d26");

        // The available amount is looked up under a fixed id string, whatever the order.
        float can_used = GlobalLogics.getFinance().getBudgetCanUsedCount("3043922052855098181");

        try {
            float c = Float.parseFloat(PAY_PRICE);
            if (c > can_used) return 5;
        } catch (Exception e) {
            return 9;
        }

        boolean b = GlobalLogics.getGysOrderLogic().saveGysOrderPay(ctx, PAY_ID, ORDER_ID, PAY_PRICE, PAY_TYPE, CREATE_TIME);
        return b ? 1 : 0;
    }

    //删除供应商定单的付款记录
    @WebMethod("gysorder/pay_delete")
    public boolean pay_delete(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String PAY_ID = qp.checkGetString("PAY_ID");

        // Only PAY_ID is needed, and the boolean from deleteGysOrderPay is returned.
        return GlobalLogics.getGysOrderLogic().deleteGysOrderPay(PAY_ID);
    }

    //确认付款
    @WebMethod("gysorder/pay_done")
    public boolean pay_done(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PAY_ID = qp.checkGetString("PAY_ID");
        // The context is passed along with PAY_ID, unlike pay_delete, which passes the id alone.
        return GlobalLogics.getGysOrderLogic().updateGysOrderPAYDONE(ctx,PAY_ID);
    }

    //根据定单id查询所有付款记录
    @WebMethod("gysorder/pay_all")
    public Record pay_all(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        // PAY_DONE defaults to 9, matching the default of the paged order query.
        int PAY_DONE = (int) qp.getInt("PAY_DONE", 9);
        return GlobalLogics.getGysOrderLogic().getAllGysOrderPay(ORDER_ID, PAY_DONE);
    }

    //查询某个定单中货品信息
    @WebMethod("gysorder/single_order_product")
    public Record single_order_product(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String PRO_ID = qp.checkGetString("PRO_ID");
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        // update_new uses the same lookup and treats an empty record as an item not yet on the
        // order.
        Record rec = GlobalLogics.getGysOrderLogic().getSingleOrderPro(ORDER_ID, PRO_ID);
        return rec;
    }

    //根据供应商查询所有定单
    @WebMethod("gysorder/get_all_page_list_gys")
    public RecordSet get_all_page_list_gys(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String GYS_ID = qp.getString("GYS_ID", "");
        // GYS_ID is optional here and is passed with the context to getAllGysOrders.
        return GlobalLogics.getGysOrderLogic().getAllGysOrders(ctx, GYS_ID);
    }

    //供应商收取发票
    @WebMethod("gysorder/invoice_create")
    public boolean invoice_create(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        // INVOICE_ID is generated on the server. INVOICE_TAX defaults to "0" and INVOICE_TYPE to a
        // fixed string, while GYS_ID, the code number and the price are required.
        String INVOICE_ID = String.valueOf(RandomUtils.generateId());
        String GYS_ID = qp.checkGetString("GYS_ID");
        String INVOICE_CODE_NUMBER = qp.checkGetString("INVOICE_CODE_NUMBER");
        String INVOICE_PRICE = qp.checkGetString("INVOICE_PRICE");
        String INVOICE_TYPE = qp.getString("INVOICE_TYPE", "\u589e\u503c\u7a0e\u4e13\u7528\u53d1\u7968");
        String INVOICE_TAX = qp.getString("INVOICE_TAX", "0");
        String MEMO = qp.getString("MEMO", "");

        return GlobalLogics.getGysOrderLogic().saveInvoice(ctx, INVOICE_ID, GYS_ID, INVOICE_CODE_NUMBER, INVOICE_PRICE, INVOICE_TYPE, INVOICE_TAX, MEMO);
    }

    //删除发票
    @WebMethod("gysorder/invoice_delete")
    public boolean invoice_delete(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String INVOICE_ID = qp.checkGetString("INVOICE_ID");
        // Only INVOICE_ID is needed, and the boolean from deleteInvoice is returned.
        return GlobalLogics.getGysOrderLogic().deleteInvoice(INVOICE_ID);
    }

    //根据供应商 ，查询所有发票
    @WebMethod("gysorder/invoice_gys_all")
    public RecordSet invoice_gys_all(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String GYS_ID = qp.checkGetString("GYS_ID");
        // GYS_ID is required here, unlike the optional GYS_ID of the paged invoice query.
        return GlobalLogics.getGysOrderLogic().getAllGysInvoice(ctx, GYS_ID);
    }

    //某张发票和供应商定单关联
    @WebMethod("gysorder/invoice_order_create")
    public boolean invoice_order_create(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String INVOICE_ID = qp.checkGetString("INVOICE_ID");
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        // Both ids are required, and the link is saved by saveOrderInvoice.
        return GlobalLogics.getGysOrderLogic().saveOrderInvoice(INVOICE_ID, ORDER_ID);
    }

    //根据条件(日期, 供应商, 发票号)分页查询发票
    @WebMethod("gysorder/invoice_get_all_page_list")
    public Record invoice_get_all_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
        // The date widening and PAGE/COUNT defaults work as in gys_get_all_page_list: no PAGE
        // gives 0, no COUNT gives 20.
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String GYS_ID = qp.getString("GYS_ID", "");
        String INVOICE_CODE_NUMBER = qp.getString("INVOICE_CODE_NUMBER", "");
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        try {
            if (!START_TIME.equals("")) {
                START_TIME = START_TIME + " 00:00:00";
            }
            if (!END_TIME.equals("")) {
                END_TIME = END_TIME + " 23:59:59";
            }
        } catch (Exception e) {
        }
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE", 0);
        }
        String c = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT", 20);
        } else {
            COUNT = 20;
        }

        return GlobalLogics.getGysOrderLogic().getAllInvoicePageList(ctx, GYS_ID, INVOICE_CODE_NUMBER, START_TIME, END_TIME, PAGE, COUNT);
    }

    //查询一段时间内供应商的定单汇总信息
    @WebMethod("gysorder/get_report_gys")
    public RecordSet get_report_gys(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String GYS_ID = qp.getString("GYS_ID", "");
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        try {
            if (!START_TIME.equals("")) {
                START_TIME = START_TIME + " 00:00:00";
            }
            if (!END_TIME.equals("")) {
                END_TIME = END_TIME + " 23:59:59";
            }
        } catch (Exception e) {
        }
        // The time bounds are widened to whole days before getAllGysReport runs.
        return GlobalLogics.getGysOrderLogic().getAllGysReport(ctx, GYS_ID, START_TIME, END_TIME);
    }

    //应付帐款汇总
    @WebMethod("gysorder/get_report_yfzk")
    public RecordSet get_report_yfzk(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String GYS_ID = qp.getString("GYS_ID", "");
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        try {
            if (!START_TIME.equals("")) {
                START_TIME = START_TIME + " 00:00:00";
            }
            if (!END_TIME.equals("")) {
                END_TIME = END_TIME + " 23:59:59";
            }
        } catch (Exception e) {
        }
        // The same whole-day widening is applied before the getAllGysYfzkReport query.
        return GlobalLogics.getGysOrderLogic().getAllGysYfzkReport(ctx, GYS_ID, START_TIME, END_TIME);
    }

    //打印定单: 返回定单信息及其货品列表
    @WebMethod("gysorder/printOrder")
    public Object printOrder(HttpServletRequest req, QueryParams qp){
        PortalContext.getContext(req, qp, false, true);
        // The required ORDER_NO is used as the order id for both lookups. Unlike the other
        // handlers, this one declares no IOException.
        String orderNo = qp.checkGetString("ORDER_NO");
        Record result = new Record();
        Record order = GlobalLogics.getGysOrderLogic().singleGysOrder(orderNo);
        RecordSet wls = GlobalLogics.getGysOrderLogic().getOrderProducts(orderNo);
        // The order goes under the key "order" and its items under "wls", and the Record is
        // wrapped by BackResult.data rather than returned directly.
        result.set("order",order).set("wls",wls);
        return BackResult.data(result);
    }
}
