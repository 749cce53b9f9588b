/*
 * Maps web method paths to calls on the express logic object. Each handler reads its query
 * parameters and, in most handlers, first calls PortalContext.getContext, then returns the logic
 * result. Three paging handlers share one rule for PAGE and COUNT: PAGE falls back to 0 and COUNT
 * to 20. Two handlers do more than pass values through. rep_in_manual parses an encoded product
 * list into records, and cancle_out_order updates the matching sold order after a cancel that
 * reports status "1".
 */
package com.mirifen.service.jingdongExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class JingDongServlet extends WebMethodServlet {
    /**
     * The logger is used only by the token callback handler.
     */
    private static final Logger L = Logger.getLogger(JingDongServlet.class);

    @Override
    public void init() throws ServletException {
        // GlobalConfig.get() runs before super.init(), so whatever it prepares is in place before
        // the base servlet initialises.
        GlobalConfig.get();
        super.init();
    }


    @WebMethod("jd/refresh_token")
    public boolean refresh_token(HttpServletRequest req, QueryParams qp) throws IOException {
        // The returned context is discarded; the call is made only for its effect, with the same
        // true, true flags most handlers use.
        PortalContext.getContext(req, qp, true, true);
        boolean b = GlobalLogics.getJingDongLogic().refreshToken();
        return b;
    }

    @WebMethod("jd/refresh_token_back_code")
    public String refresh_token_back_code(HttpServletRequest req, QueryParams qp) throws IOException {
        // This handler makes no PortalContext call, so it runs without the check the other token
        // endpoints perform.
        L.debug(null, "JD_RECEIVED_CODE");
        String code = qp.getString("code");
        String b = GlobalLogics.getJingDongLogic().reGetToken(code);
        return b;
    }

    @WebMethod("jd/get_local_token")
    public RecordSet get_local_token(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        return GlobalLogics.getJingDongLogic().getTokenLocalList();
    }

    @WebMethod("jd/get_waybill_no_batch")
    public boolean get_waybill_no_batch(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String NUM = qp.getString("NUM");
        // DELIVER_ID defaults to "22". The delivery record is then read so that its YJH field can
        // go to the logic call.
        String DELIVER_ID = qp.getString("DELIVER_ID", "22");
        Record deliver = GlobalLogics.getSysSold().getDeliver(DELIVER_ID);
        return GlobalLogics.getJingDongLogic().getJdWaybillNo(NUM, DELIVER_ID, deliver.getString("YJH"));
    }

    @WebMethod("jd/get_waybill_no_page_list")
    public Record History_get_visit_report(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        final Context ctx = PortalContext.getContext(req, qp, true, true);
        // USED defaults to 999 and is passed through unchanged.
        int USED = (int) qp.getInt("USED", 999);
        String WAYBILL_NO = qp.getString("WAYBILL_NO", "");
        String DELIVER_ID = qp.getString("DELIVER_ID", "");
        // A missing or empty PAGE gives 0. Otherwise getInt parses it; for example, PAGE=3 gives
        // 3.
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE", 0);
        }
        // A missing or empty COUNT gives 20. Otherwise getInt parses it; for example, COUNT=50
        // gives 50, and 20 is used only if that parse falls back.
        String c = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT", 20);
        } else {
            COUNT = 20;
        }
        return GlobalLogics.getJingDongLogic().getWaybillNoPageList(ctx, USED, WAYBILL_NO, DELIVER_ID, PAGE, COUNT);
    }

    @WebMethod("jd/get_all_warehouse")
    public RecordSet get_all_warehouse(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        return GlobalLogics.getJingDongLogic().getWareHouse("");
    }

    @WebMethod("jd/get_all_inrep_pros")
    public RecordSet get_all_inrep_pros(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        // This list comes from the product logic, not from the express logic object.
        return GlobalLogics.getSysProduct().getAllProductByJd();
    }

    @WebMethod("jd/save_pro_inrep")
    public boolean save_pro_inrep(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.checkGetString("PRO_ID");
        return GlobalLogics.getJingDongLogic().addGoods(PRO_ID);
    }

    @WebMethod("jd/get_category_leve1")
    public RecordSet get_category_leve1(HttpServletRequest req, QueryParams qp) throws IOException {
        // s chooses the category level: 1 lists the top level, 2 uses an optional l1 that defaults
        // to 0, and 3 requires l2. Any other s returns an empty RecordSet. This handler makes no
        // PortalContext call.
        int s = (int) qp.checkGetInt("s");
        if (s == 1) {
            return GlobalLogics.getJingDongLogic().getProLevelOne();
        } else if (s == 2) {
            long l1 = qp.getInt("l1", 0);
            return GlobalLogics.getJingDongLogic().getProLevelTwo(l1);
        } else if (s == 3) {
            long l2 = qp.checkGetInt("l2");
            return GlobalLogics.getJingDongLogic().getProLevelThree(l2);
        }
        return new RecordSet();
    }

    @WebMethod("jd/update_pro_inrep")
    public boolean update_pro_inrep(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String JD_PRO_ID = qp.checkGetString("JD_PRO_ID");
        return GlobalLogics.getJingDongLogic().updateGoods(JD_PRO_ID);
    }

    @WebMethod("jd/update_pro_inrep_yy_order_num")
    public boolean update_pro_inrep_yy_order_num(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String IN_ID = qp.checkGetString("IN_ID");
        String YY_ORDER_NUM = qp.checkGetString("YY_ORDER_NUM");
        return GlobalLogics.getJingDongLogic().updateInRepYYOrderNum(IN_ID, YY_ORDER_NUM);
    }

    @WebMethod("jd/all_inrep_page_list")
    public Record all_inrep_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
        // Unlike most handlers, this one passes false as the fourth argument to getContext;
        // jd/all_outorder_record_page_list does the same.
        final Context ctx = PortalContext.getContext(req, qp, true, false);
        String IN_DATE = qp.getString("IN_DATE", "");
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
        Record rec = GlobalLogics.getJingDongLogic().getJdInrepPageList(ctx, IN_DATE, PAGE, COUNT);
        return rec;
    }

    @WebMethod("jd/all_outorder_record_page_list")
    public Record all_outorder_record_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
        final Context ctx = PortalContext.getContext(req, qp, true, false);
        String ORDER_NO = qp.getString("ORDER_NO", "");
        String ECLPSO_NO = qp.getString("ECLPSO_NO", "");
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        // STATUS defaults to 999 when absent.
        int STATUS = (int) qp.getInt("STATUS", 999);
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
        // The arguments follow the interface order of order number, ECLPSO number, status, start
        // time and end time. Swapping the two time strings would silently change the query.
        Record rec = GlobalLogics.getJingDongLogic().getOutOrderRecordPageList(ctx, ORDER_NO, ECLPSO_NO, STATUS, START_TIME, END_TIME, PAGE, COUNT);
        return rec;
    }

    @WebMethod("jd/get_all_kw")
    public RecordSet get_all_kw(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        return GlobalLogics.getJingDongLogic().getjdKwAll();
    }

    @WebMethod("jd/get_all_kw_pros")
    public RecordSet get_all_kw_pros(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String KW_ID = qp.checkGetString("KW_ID");
        return GlobalLogics.getJingDongLogic().queryKc(KW_ID);
    }

    @WebMethod("jd/get_inrep_order")
    public RecordSet get_inrep_order(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String PO_ORDER_NO = qp.checkGetString("PO_ORDER_NO");
        return GlobalLogics.getJingDongLogic().queryOrderIn(PO_ORDER_NO);
    }

    @WebMethod("jd/get_inrep_order_cancel")
    public boolean get_inrep_order_cancel(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String PO_ORDER_NO = qp.checkGetString("PO_ORDER_NO");
        return GlobalLogics.getJingDongLogic().cancelOrderIn(PO_ORDER_NO);
    }


    @WebMethod("jd/rep_in_auto")
    public boolean rep_in_auto(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String KW_ID = qp.checkGetString("KW_ID");
        String IN_DATE = qp.checkGetString("IN_DATE");
        return GlobalLogics.getJingDongLogic().createOrderIn(KW_ID, IN_DATE);
    }

    @WebMethod("jd/rep_in_manual")
    public String update_active_product(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        String KW_ID = qp.checkGetString("KW_ID");
        String IN_DATE = qp.checkGetString("IN_DATE");
        RecordSet pros = new RecordSet();
        // PRO_VALUES is a comma-separated list of items, each an id and a count joined by "@". For
        // example, "101@5,102@3" becomes two records: PRO_ID 101 with PRO_COUNT 5, and PRO_ID 102
        // with PRO_COUNT 3. Both positions are read, so every item must contain both parts. Counts
        // stay as strings.
        List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
        // If the list is empty, createOrderInManual is still called, with an empty RecordSet.
        if (ls.size() > 0) {
            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);
                String pro_id = single.get(0);
                String pro_count = single.get(1);

                Record r = new Record();
                r.put("PRO_ID", pro_id);
                r.put("PRO_COUNT", pro_count);
                pros.add(r);
            }
        }
        return GlobalLogics.getJingDongLogic().createOrderInManual(KW_ID, IN_DATE, pros);
    }

    @WebMethod("jd/push_out_order_manual")
    public RecordSet push_out_order_manual(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String DELIVER_DATE = qp.checkGetString("DELIVER_DATE");
        // SIZE defaults to 50 when absent.
        int SIZE = (int) qp.getInt("SIZE", 50);
        // Delivery 24 is fixed here. Orders are pushed first, then waybill numbers are fetched for
        // the same date, and the push result is what gets returned.
        RecordSet recs = GlobalLogics.getJingDongLogic().pushOrder(24, DELIVER_DATE, SIZE);
        GlobalLogics.getJingDongLogic().getOrderWaybillNoFromJD("24", DELIVER_DATE);
        return recs;
    }

    @WebMethod("jd/get_out_order_waybill_manual")
    public void get_out_order_waybill_manual(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String DELIVER_DATE = qp.checkGetString("DELIVER_DATE");
        // Runs only the waybill fetch step of jd/push_out_order_manual, for the same fixed
        // delivery 24.
        GlobalLogics.getJingDongLogic().getOrderWaybillNoFromJD("24", DELIVER_DATE);
    }

    @WebMethod("jd/cancle_out_order")
    public Record cancle_out_order(HttpServletRequest req, QueryParams qp) throws IOException {
        final Context ctx = PortalContext.getContext(req, qp, true, true);
        String ECLPSO_NO = qp.checkGetString("ECLPSO_NO");
        Record rec = GlobalLogics.getJingDongLogic().cancleOutOrder(ECLPSO_NO);
        // The sold order is updated only when the cancel result's status is "1". An empty string
        // from the ECLPSO lookup means no matching order number, so the update is skipped.
        if (rec.getString("status").equals("1")) {
            String orderNo = GlobalLogics.getJingDongLogic().getOutOrderByEclpso_No(ECLPSO_NO);
            if (orderNo.length() > 0) {
                Record order = GlobalLogics.getSysSold().getSingleOrderNo(orderNo, false);
                // The order's current STATUS is passed back unchanged, together with 0 and 1.
                GlobalLogics.getSysSold().updateSoldStatus(ctx, orderNo, (int) order.getInt("STATUS"), 0, 1);
            }
        }
        return rec;
    }

    @WebMethod("jd/query_out_order")
    public Record query_out_order(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String ECLPSO_NO = qp.checkGetString("ECLPSO_NO");

        return GlobalLogics.getJingDongLogic().queryOutOrder(ECLPSO_NO);
    }

    @WebMethod("jd/get_route")
    public RecordSet get_route(HttpServletRequest req, QueryParams qp) throws IOException {
        // The order number is a fixed literal, so request parameters have no effect. No
        // PortalContext call is made here.
        return GlobalLogics.getJingDongLogic().queryRoute("2016110315350453392");
    }

    @WebMethod("jd/get_all_area")
    public RecordSet get_all_area(HttpServletRequest req, QueryParams qp) throws IOException {
        // This handler makes no PortalContext call, unlike most of the others.
        return GlobalLogics.getJingDongLogic().getJdAddrAll();
    }

}
