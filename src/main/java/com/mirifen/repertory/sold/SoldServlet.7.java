package com.mirifen.repertory.sold;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.io.IOUtils;

/**
 * Web endpoints for sales, inventory and refund reports. Every handler first calls
 * PortalContext.getContext with both flags true before it reads any parameter, so a request
 * without a valid context fails before any query runs.
 */
public class SoldServlet extends WebMethodServlet {
    @WebMethod("sold/data_get_report_th_jxc")
    public RecordSet data_get_report_th_jxc(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        // DC_TYPE, which defaults to "1", is turned into warehouse ids by Constants.getDcType.
        // PRO_TYPES defaults to "9".
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        return GlobalLogics.getSysSold().dailyReportJxc(kw_ids, START_TIME, END_TIME, PRO_TYPES);
    }

    @WebMethod("sold/data_get_report_order_jxc")
    public RecordSet data_get_report_order_jxc(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        return GlobalLogics.getSysSold().dailyReportOrderJxc(kw_ids, START_TIME, END_TIME);
    }

    /**
     * 进销存订单数据（按XSXX）
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("sold/data_get_xs_report_order_jxc")
    public RecordSet data_get_xs_report_order_jxc(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String XSXX = qp.getString("XSXX", "XS");
        return GlobalLogics.getSysSold().dailyReportXsOrderJxc(XSXX, START_TIME, END_TIME);
    }

    /**
     * 预测实际数据
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("sold/data_get_report_yc_sj")
    public RecordSet data_get_report_yc_sj(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        return GlobalLogics.getSysSold().dailyReportYcSj(kw_ids, START_TIME, END_TIME, PRO_TYPES);
    }

    @WebMethod("sold/data_get_report_th_jxc_excel")
    public String data_get_report_th_jxc_excel(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        RecordSet recs = GlobalLogics.getSysSold().dailyReportJxc(kw_ids, START_TIME, END_TIME, PRO_TYPES);
        // Returns the literal "NO DATA" instead of a URL when the report is empty, so callers must
        // check for it.
        if (recs.size() <= 0) {
            return "NO DATA";
        }
        return makeExcelForjxc(START_TIME, END_TIME, recs);
    }

    /**
     * Builds the inventory (进销存) spreadsheet with one row per record plus a totals row, stores it
     * through the configured file storage, and returns its public URL. Each field is read with
     * getInt and narrowed to int.
     */
    public static String makeExcelForjxc(String START_TIME, String END_TIME, RecordSet recs) throws IOException {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        dataList.add(Arrays.asList("产品名称", "期初数量", "本期生产数量", "留样试吃", "生产破损/实验/其他", "微信", "天猫", "渠道线上", "第三方线上", "渠道线下", "第三方线下", "门店", "地推", "人力", "研发", "企业活动", "分仓调拨", "报废", "盘点差异", "结余"));
        // These are running column totals for the final "汇总" row, one per numeric column in header
        // order. c131 is the 研发 (YF) total, placed between 人力 and 企业活动. For example, with rows
        // QCSL 10 and 5, c1 ends at 15.
        int c1 = 0, c2 = 0, c3 = 0, c4 = 0, c5 = 0, c6 = 0, c7 = 0, c8 = 0, c9 = 0, c10 = 0, c11 = 0, c12 = 0, c13 = 0, c131 = 0, c14 = 0, c15 = 0, c16 = 0, c17 = 0, c18 = 0;
        for (Record us : recs) {
            String PRO_NAME = us.getString("PRO_NAME_SX");
            int QCSL = (int) us.getInt("QCSL");
            c1 = c1 + QCSL;
            int SCSL = (int) us.getInt("SCSL");
            c2 = c2 + SCSL;
            int LYSC = (int) us.getInt("LYSC");
            c3 = c3 + LYSC;
            int PSSY = (int) us.getInt("PSSY");
            c4 = c4 + PSSY;
            int WX = (int) us.getInt("WX");
            c5 = c5 + WX;
            int TM = (int) us.getInt("TM");
            c6 = c6 + TM;
            int QDXS = (int) us.getInt("QDXS");
            c7 = c7 + QDXS;
            int DSFXS = (int) us.getInt("DSFXS");
            c8 = c8 + DSFXS;
            int QDXX = (int) us.getInt("QDXX");
            c9 = c9 + QDXX;
            int DSFXX = (int) us.getInt("DSFXX");
            c10 = c10 + DSFXX;
            int MD = (int) us.getInt("MD");
            c11 = c11 + MD;
            int DT = (int) us.getInt("DT");
            c12 = c12 + DT;
            int RL = (int) us.getInt("RL");
            c13 = c13 + RL;
            int YF = (int) us.getInt("YF");
            c131 = c131 + YF;
            int QYHD = (int) us.getInt("QYHD");
            c14 = c14 + QYHD;
            int FCDB = (int) us.getInt("FCDB");
            c15 = c15 + FCDB;
            int BF = (int) us.getInt("BF");
            c16 = c16 + BF;
            int PDCY = (int) us.getInt("PDCY");
            c17 = c17 + PDCY;
            int JY = (int) us.getInt("JY");
            c18 = c18 + JY;
            // The cell order must match the header list above it, with 20 columns starting with
            // the product name.
            dataList.add(Arrays.asList(PRO_NAME, String.valueOf(QCSL), String.valueOf(SCSL), String.valueOf(LYSC), String.valueOf(PSSY), String.valueOf(WX), String.valueOf(TM), String.valueOf(QDXS),
                    String.valueOf(DSFXS), String.valueOf(QDXX), String.valueOf(DSFXX), String.valueOf(MD), String.valueOf(DT), String.valueOf(RL), String.valueOf(YF), String.valueOf(QYHD), String.valueOf(FCDB), String.valueOf(BF), String.valueOf(PDCY), String.valueOf(JY)));
        }
        dataList.add(Arrays.asList("汇总", String.valueOf(c1), String.valueOf(c2), String.valueOf(c3), String.valueOf(c4), String.valueOf(c5), String.valueOf(c6), String.valueOf(c7),
                String.valueOf(c8), String.valueOf(c9), String.valueOf(c10), String.valueOf(c11), String.valueOf(c12), String.valueOf(c13), String.valueOf(c131), String.valueOf(c14), String.valueOf(c15), String.valueOf(c16), String.valueOf(c17), String.valueOf(c18)));
        String titName = START_TIME + "-" + END_TIME + "进销存";

        byte[] buff = ie.genInnovJxc(titName, dataList, "all data");
        Configuration conf = GlobalConfig.get();
        // The storage implementation class name comes from configuration and is instantiated by
        // reflection on every call.
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));

        // The file name takes its timestamp from DateUtils.now() with "-", " " and ":" stripped,
        // so it changes only once per distinct time value. Two exports that land on the same
        // timestamp get the same name.
        String file = "jxc_" + DateUtils.now().replace("-", "").replace(" ", "").replace(":", "") + ".xls";
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            // A write failure is rethrown as ServerException code 9101. The finally block still
            // closes the stream, and closeQuietly tolerates a null stream when sfs.create threw.
            throw new ServerException(9101, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        // The configured pattern must contain exactly one %s, which receives the file name. The
        // default gives "/exportFileStorage/jxc_....xls".
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        return url0;
    }

    @WebMethod("sold/data_get_report_th_daily")
    public RecordSet data_get_report_th_daily(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        // The "999" defaults passed for CHANNEL_TYPES, XSXX and CHANNEL_ID_LX are handed unchanged
        // to dailyReportTh.
        String CHANNEL_TYPES = qp.getString("CHANNEL_TYPES", "999");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        String XSXX = qp.getString("XSXX", "999");
        String CHANNEL_ID_LX = qp.getString("CHANNEL_ID_LX", "999");
        return GlobalLogics.getSysSold().dailyReportTh(CHANNEL_TYPES, kw_ids, START_TIME, END_TIME, PRO_TYPES, XSXX, CHANNEL_ID_LX);
    }

    @WebMethod("sold/data_get_report_pre_sold_group")
    public RecordSet data_get_report_pre_sold_group(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        return GlobalLogics.getSysSold().dailyReportPreSold(START_TIME, kw_ids);
    }

    /**
     * 历史预售曲线功能 U+按产品类型
     * PRO_TYPES
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */

    @WebMethod("sold/data_get_report_pre_sold_single_pro")
    public RecordSet data_get_report_pre_sold_single_pro(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        return GlobalLogics.getSysSold().dailyReportPreSoldSinglePro(START_TIME, END_TIME, kw_ids, PRO_TYPES);
    }

    /**
     * 运营-》预售 全部产品
     * @param req
     * @param qp
     * @return
     */
    @WebMethod("sold/data_get_ys_sold_pro")
    public RecordSet data_get_ys_sold_pro(HttpServletRequest req, QueryParams qp) {
        PortalContext.getContext(req, qp, true, true);
        String POOL_ID = qp.getString("POOL_ID", "");
        String START_TIME = qp.getString("START_TIME", DateUtils.date());
        // When KW_ID is absent, the fixed warehouse id shown here is used.
        String KW_ID = qp.getString("KW_ID", "3040500995282352673");
        String SJ_TYPE = qp.checkGetString("SJ_TYPE");
        return GlobalLogics.getSysSold().data_get_ys_sold_pro(START_TIME, SJ_TYPE, KW_ID, POOL_ID);
    }

    @WebMethod("sold/excel_data_get_ys_sold_pro")
    public Record excel_data_get_ys_sold_pro(HttpServletRequest req, QueryParams qp) {
        // Reuses the JSON handler, so the same context check and the required SJ_TYPE parameter
        // apply. An empty result returns null instead of a workbook.
        RecordSet rs = data_get_ys_sold_pro(req, qp);
        if (rs.isEmpty())
            return null;
        String sheetName = "导出";
        List titles = new ArrayList<>();
        titles.add("产品");
        // Column titles come from the first product's DATE_DATA, which assumes every product lists
        // the same dates in the same order.
        for (Record e : rs.getFirstRecord().getRecordSet("DATE_DATA")) {
            titles.add(e.getString("DATE"));
        }

        RecordSet data = new RecordSet();
        int i = 0;
        for (Record e : rs) {
            Record newe = new Record();
            newe.put("PRO_NAME_SX", e.getString("PRO_NAME_SX"));
            for (Record d : e.getRecordSet("DATE_DATA")) {
                // The counter i is not reset per product, so keys keep growing across rows. For
                // example, with 3 dates, row 1 uses "0".."2" and row 2 uses "3".."5". A missing
                // PRO_COUNT is written as "0".
                newe.put(String.valueOf(i++), d.getString("PRO_COUNT", "0"));
            }
            data.add(newe);
        }

        return Tools.excelResult(sheetName, titles, data);
    }

    /**
     * 相应的产品库存预审价值
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("sold/data_get_ys_single_pro")
    public RecordSet data_get_ys_single_pro(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String KW_ID = qp.getString("KW_ID", "");
        // SJ_TYPE defaults to InventoryConfig.yunyingId.
        String sjType = qp.getString("SJ_TYPE", InventoryConfig.yunyingId.toString());
        return GlobalLogics.getSysSold().proKcYs(START_TIME, KW_ID, sjType);
    }

    /**
     * 预计下架商品 U+
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     *
     */
    @WebMethod("sold/data_get_offline_pro")
    public RecordSet data_get_offline_pro(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        return GlobalLogics.getSysSold().proOfflineToday(START_TIME);
    }

    /**
     * 库存预审  U+
     * 按仓库切分
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("sold/data_get_ys_single_pro_day")
    public RecordSet data_get_ys_single_pro_day(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String KW_ID = qp.getString("KW_ID", "");
        String sjType = qp.getString("SJ_TYPE", InventoryConfig.yunyingId.toString());
        return GlobalLogics.getSysSold().proKcYsSelKw(START_TIME, KW_ID, sjType);
    }

    @WebMethod("sold/data_get_report_month_th")
    public RecordSet data_get_report_month_th(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        return GlobalLogics.getSysSold().getAllSoldReportMonth(START_TIME, END_TIME, kw_ids);
    }

    @WebMethod("sold/cost_get_report_month_th")
    public RecordSet cost_get_report_month_th(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        // YEARMONTH is required, and checkGetString is used here instead of a default.
        return GlobalLogics.getSysSold().getAllCostReportMonth(qp.checkGetString("YEARMONTH"));
    }

    @WebMethod("sold/data_get_report_month_xs")
    public RecordSet data_get_report_month_xs(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        return GlobalLogics.getSysSold().getAllSoldReportMonthXS(START_TIME, END_TIME);
    }

    /**
     * 退款申请
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */

    @WebMethod("sold/apply_tk")
    public Record apply_tk(HttpServletRequest req, QueryParams qp) throws IOException {
        // The refund flow keeps this order: read the prior status, run the class-specific gift or
        // activity reversal, check the amount, mark the orders, insert the refund record, then
        // write history and call refundPreposition. Each early return exits before any order row
        // is marked.
        Context ctx = PortalContext.getContext(req, qp, true, true);
        Record r = new Record();
        String ORDER_MAIN_NO = qp.checkGetString("ORDER_MAIN_NO");
        String ORDER_NO = qp.getString("ORDER_NO", "");
        String SEL_REASON = qp.getString("SEL_REASON", "");
        int REFUND_ORDER_TYPE = (int) qp.getInt("REFUND_ORDER_TYPE", 1L);
        String TK_STR = qp.getString("TK_STR", "");
        t_mall_order_main orderMain1 = GlobalLogics.getMallOrderLogic().getMainOrder(ORDER_MAIN_NO);
        // The status is captured before any update so the refund record can store what the order
        // was before the request. With ORDER_NO set it comes from that sub-order, otherwise from
        // the main order.
        int old_order_status = 0;
        if (ORDER_NO.length() > 0) {
            Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
            old_order_status = (int) order.getInt("STATUS");
        } else {
            old_order_status = orderMain1.getStatus();
        }
        // Type 1 first reverses gift or activity side effects for order classes 4 and 2, and a
        // failure there aborts the request. Type 2 skips that step, and any other value is
        // rejected.
        if (REFUND_ORDER_TYPE == 1) {
            //退款赠品的逻辑
            if (orderMain1.getOrderClass().intValue() == 4) {
                ServiceResult b = GlobalLogics.getMallActiveLogic().RefundGift(ORDER_MAIN_NO);
                if (!b.success()) {
                    return Record.of("status", Integer.valueOf(0), "message", b.getFirstErrorMessage());
                }
            }
            if (orderMain1.getOrderClass().intValue() == 2) {
                ServiceResult b = GlobalLogics.getMallActiveLogic().activeOrderReturn(ORDER_MAIN_NO);
                if (!b.success()) {
                    return Record.of("status", Integer.valueOf(0), "message", b.getFirstErrorMessage());
                }
            }
        } else if (REFUND_ORDER_TYPE != 2) {
            r.put("status", Integer.valueOf(0));
            r.put("message", "退款类型选择不正确");
            return r;
        }
        String TK_JE = qp.getString("TK_JE");
        // The amount is compared as a float against the main order, using pay amount for channel 9
        // and total amount for the rest. A missing or non-numeric TK_JE falls into the catch and
        // returns the format message. Any exception thrown inside the try, including one from
        // reading the order amounts, is reported with that same format message.
        float t = 0.0F;
        try {
            t = Float.parseFloat(TK_JE);
            if (orderMain1.getChannelId().intValue() == 9) {// 渠道9按实付金额校验
                if (t > Float.parseFloat(orderMain1.getPayAmount().toString())) {
                    return Record.of("status", Integer.valueOf(0), "message", "退款金额不能大于支付金额");
                }
            } else if (t > Float.parseFloat(orderMain1.getTotalAmount().toString())) {
                return Record.of("status", Integer.valueOf(0), "message", "退款金额不能大于支付金额");
            }
        } catch (Exception e) {
            return Record.of("status", Integer.valueOf(0), "message", "退款金额格式不正确");
        }
        //单个子订单退款
        if (ORDER_NO.length() > 0) {
            ServiceResult result = GlobalLogics.getMallOrderLogic().applyRefundUpdateOrder(orderMain1.getCustomerId(), orderMain1, ORDER_NO, 1, REFUND_ORDER_TYPE);
            if (result.success()) {
                result = GlobalLogics.getMallOrderLogic().applyRefundInsertRecord(orderMain1.getCustomerId(), orderMain1, ORDER_NO, 1, SEL_REASON, ctx.getUser_id(), t, TK_STR, REFUND_ORDER_TYPE, old_order_status);
                // This relies on the insert result carrying a message of the form
                // "<prefix>_<refund id>". The id is taken from the part after the first
                // underscore. The addErrorMessage("") call that follows leaves the first message
                // in place, so the status check further down still reads that message.
                r.put("refund_id", result.getFirstErrorMessage().split("_")[1]);
                result.addErrorMessage("");
            }
            if (result.success()) {
                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, ORDER_NO, req.getRemoteAddr(), Constants.orderUpdateType_request_tk, "", "", SEL_REASON);
            }
            // refundPreposition runs even when the update or insert failed, while the history
            // entry is written only on success.
            GlobalLogics.getSysSold().refundPreposition(ORDER_NO);
            // Status is 1 only when the first message is empty, not when success() is true, so a
            // message returned by a successful call turns the status into 0.
            r.put("status", Integer.valueOf((result.getFirstErrorMessage().length() > 0) ? 0 : 1));
            r.put("message", result.getFirstErrorMessage());
        } else {
            //多个order全部退款
            RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);
            int success_count = 0;
            for (Record rec : all_order_no) {
                ServiceResult result = GlobalLogics.getMallOrderLogic().applyRefundUpdateOrder(orderMain1.getCustomerId(), orderMain1, rec.getString("ORDER_NO"), 1, REFUND_ORDER_TYPE);
                if (result.success())
                    success_count++;
            }
            // The refund record is inserted only when every sub-order update succeeded, and then
            // as a single record with an empty ORDER_NO. If some updates failed, no status or
            // message is put, so the caller gets an empty record, and the updates that did succeed
            // are not undone. When the main order has no sub-orders, 0 == 0 holds and the insert
            // still runs.
            if (success_count == all_order_no.size()) {
                ServiceResult result = GlobalLogics.getMallOrderLogic().applyRefundInsertRecord(orderMain1.getCustomerId(), orderMain1, "", 1, SEL_REASON, ctx.getUser_id(), t, TK_STR, REFUND_ORDER_TYPE, old_order_status);
                if (result.success()) {
                    for (Record rec : all_order_no) {
                        GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, rec.getString("ORDER_NO"), req.getRemoteAddr(), Constants.orderUpdateType_request_tk, "", "", SEL_REASON);
                        GlobalLogics.getSysSold().refundPreposition(rec.getString("ORDER_NO"));
                    }
                }
                r.put("status", Integer.valueOf((result.getFirstErrorMessage().length() > 0) ? 0 : 1));
                r.put("message", result.getFirstErrorMessage());
            }
        }
        return r;
    }
}
