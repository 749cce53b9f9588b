package com.mirifen.repertory.sold;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.TimeUtils;
import com.mirifen.service.express.ExpressService;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;

public class SoldServlet extends WebMethodServlet {

    @WebMethod("sold/get_all_filter")
    public Record get_all_filter(HttpServletRequest req, QueryParams qp) throws IOException {
        // The returned context is discarded here, and the call is kept only for what getContext
        // does with the request.
        PortalContext.getContext(req, qp, false, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");


        String pageText = qp.getString("PAGE", "");
        int PAGE = 0;
        // PAGE is read only when the parameter text is non-empty, so a missing or blank PAGE gives
        // page 0.
        if (!pageText.equals(""))
            PAGE = (int) qp.getInt("PAGE", 0);


        String countText = qp.getString("COUNT", "");
        int COUNT = 0;
        // A missing or blank COUNT gives a page size of 20, which is the same default getInt would
        // have used.
        if (!countText.equals(""))
            COUNT = (int) qp.getInt("COUNT", 20);
        else {
            COUNT = 20;
        }


        return GlobalLogics.getSysSold().getAllFilterHistory(START_TIME, END_TIME, PAGE, COUNT);
    }

    @WebMethod("sold/error_package_order_page_list")
    public RecordSet error_package_order_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.getString("THRQ", "");
        String ORDER_NO = qp.getString("ORDER_NO", "");
        // DELIVER_ID defaults to 999 when it is absent, and elsewhere in this servlet that value
        // appears as the no-filter default.
        int DELIVER_ID = (int) qp.getInt("DELIVER_ID", 999);

        // The result of getErrorPackageOrder is discarded and the endpoint always answers with an
        // empty RecordSet, so any output this lookup has comes only through its side effects.
        GlobalLogics.getSysSold().getErrorPackageOrder(THRQ, DELIVER_ID, ORDER_NO);
        return new RecordSet();
    }

    @WebMethod("sold/print_record_single")
    public Record print_record_single(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PRINT_ID = qp.checkGetString("PRINT_ID");

        return GlobalLogics.getSysSold().getPackagePrintPaper(ctx, PRINT_ID);
    }

    @WebMethod("sold/import_wl_th")
    public boolean importWl(HttpServletRequest req, QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ1 = qp.checkGetString("THRQ1");
        String THRQ2 = qp.checkGetString("THRQ2");
        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToImportWl(ctx,THRQ1 ,THRQ2 ,DELIVER_ID);
        // The guard only skips an empty loop. Each order is passed to wlGetWaybillNo one at a
        // time, and a failure part-way leaves the earlier orders already processed. The endpoint
        // returns true whatever the individual calls produce.
        if(recs.size()>0){
            for(Record record:recs){
                GlobalLogics.getSysSold().wlGetWaybillNo(record.getString("ORDER_NO"), true);
            }
        }
        return true;
    }

    @WebMethod("sold/expert_th_area")
    public String expert_th_area(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("THRQ");
        String CONSIGNEE_PROVINCENAME = qp.getString("CONSIGNEE_PROVINCENAME", "");
        String CONSIGNEE_CITYNAME = qp.getString("CONSIGNEE_CITYNAME", "");
        String CONSIGNEE_AREANAME = qp.getString("CONSIGNEE_AREANAME", "");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterThArea(ctx, THRQ, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, CONSIGNEE_AREANAME);
        // Every export endpoint answers with the plain string "NO DATA" instead of a file when the
        // query returns no rows, so callers must check for that string.
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, THRQ, "", "", false);
        }

    }

    @WebMethod("sold/expert_tmall_sku")
    public String expert_tmall_sku(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        // CHANNEL_ID defaults to "9" for this Tmall SKU export, not to 999 or 1 as the other
        // endpoints do.
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "9");
        String START_TIME = qp.checkGetString("START_TIME");
        String END_TIME = qp.checkGetString("END_TIME");
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterTmallTh(ctx, CHANNEL_ID, START_TIME, END_TIME, TMALL_SKU);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, START_TIME, "", "", false);
        }

    }

    @WebMethod("sold/expert_pro_cancel")
    public String expert_pro_cancel(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String START_TIME = qp.checkGetString("START_TIME");
        String END_TIME = qp.checkGetString("END_TIME");
        String PRO_IDS = qp.checkGetString("PRO_IDS");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterProCancel(ctx, START_TIME, END_TIME, PRO_IDS);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, START_TIME, "", "", false);
        }

    }

    @WebMethod("sold/expert_th")
    public String expert_th(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ1 = qp.checkGetString("THRQ1");
        String THRQ2 = qp.checkGetString("THRQ2");
        int DELIVER_ID = (int) qp.checkGetInt("DELIVER_ID");
        String EXPERT_FLAG = qp.checkGetString("EXPERT_FLAG");
        // DELIVER_ID is read as an int and turned back into a string for getDeliver, so a
        // non-numeric value is rejected before any lookup. Its DELIVER_NAME becomes the label
        // passed to the workbook.
        Record rec_wl = GlobalLogics.getSysSold().getDeliver(String.valueOf(DELIVER_ID));
        String WL = rec_wl.getString("DELIVER_NAME");
        // Both dates of this range are matched against PICKUP_TIME, while expert_th2 and the
        // deliver-record export filter on DELIVER_DATE.
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterTh(ctx, DELIVER_ID, THRQ1, THRQ2, EXPERT_FLAG, "PICKUP_TIME");
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, THRQ1, "", WL, false);
        }

    }

    @WebMethod("sold/expert_th2")
    public String expert_th2(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PSRQ = qp.checkGetString("PSRQ");
        int DELIVER_ID = (int) qp.checkGetInt("DELIVER_ID");
        String EXPERT_FLAG = qp.checkGetString("EXPERT_FLAG");
        Record rec_wl = GlobalLogics.getSysSold().getDeliver(String.valueOf(DELIVER_ID));
        String WL = rec_wl.getString("DELIVER_NAME");

        // PSRQ is passed as both the start and the end of the range, so this export covers a
        // single delivery date.
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterTh(ctx, DELIVER_ID, PSRQ, PSRQ, EXPERT_FLAG, "DELIVER_DATE");
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            // The date goes in the second date slot of makeExcelCommon and the first is left
            // empty, which is the reverse of expert_th.
            return makeExcelCommon(ctx, req, recs, "", PSRQ, WL, false);
        }

    }

    @WebMethod("sold/expert_package_th_wbz")
    public String expert_package_th_wbz(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("THRQ");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String EXPERT_FLAG = qp.checkGetString("EXPERT_FLAG");
        String DELIVER_ID = qp.getString("DELIVER_ID", "999");
        String PROVINCE = qp.getString("PROVINCE", "");
        String CITY = qp.getString("CITY", "");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterThNotPackage(ctx, PRO_ID, THRQ, EXPERT_FLAG, DELIVER_ID, PROVINCE, CITY);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, THRQ, "", "NOT_PACKAGE", false);
        }

    }

    @WebMethod("sold/doget_deliver_record_retry")
    public void doget_deliver_record_retry(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PSRQ = qp.checkGetString("PSRQ");
        int DELIVER_ID = (int) qp.checkGetInt("DELIVER_ID");
        // Nothing is returned, and any result of the route retry is visible only through its side
        // effects.
        GlobalLogics.getSysSold().getAllSoldRouteRetry(ctx, DELIVER_ID, PSRQ);
    }

    @WebMethod("sold/expert_th_deliver_record")
    public String expert_th_deliver_record(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PSRQ = qp.checkGetString("PSRQ");
        int DELIVER_ID = (int) qp.checkGetInt("DELIVER_ID");
        String EXPERT_FLAG = qp.checkGetString("EXPERT_FLAG");
        Record rec_wl = GlobalLogics.getSysSold().getDeliver(String.valueOf(DELIVER_ID));
        String WL = rec_wl.getString("DELIVER_NAME");

        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterDeliverRecord(ctx, DELIVER_ID, PSRQ, EXPERT_FLAG, "DELIVER_DATE");
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {

            return makeExcelCommon(ctx, req, recs, PSRQ, "", WL, false);
        }

    }

    @WebMethod("sold/get_deliver_record_manual")
    public boolean get_deliver_record_manual(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String PSRQ = qp.checkGetString("PSRQ");
        // Each order's route is queried with its own ROUTE_INTERFACE_FLAG, so orders from
        // different carriers go to their own interface. The endpoint returns true whatever the
        // individual queries return.
        RecordSet recs = GlobalLogics.getSysSold().getAllOrderForExpress(PSRQ);
        for (Record record : recs) {
            ExpressService.queryOrderRouteByFlag(record.getString("ROUTE_INTERFACE_FLAG"), record.getString("ORDER_NO"));
        }
        return true;
    }

    @WebMethod("sold/export_to_search_history_result")
    public String export_to_search_history_result(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        // The request parameters are named START_TIME, START_TIME2, END_TIME and END_TIME2, while
        // the locals are THRQ, THRQ2, PSRQ and PSRQ2. All four are required, but an empty value
        // skips its date check below.
        String THRQ = qp.checkGetString("START_TIME");
        String THRQ2 = qp.checkGetString("START_TIME2");
        String PSRQ = qp.checkGetString("END_TIME");
        String PSRQ2 = qp.checkGetString("END_TIME2");
        String DELIVER_ID = qp.checkGetString("DELIVER_ID"); //承运商过滤
        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 1); //订单渠道
        int ORDER_CLASS = (int) qp.getInt("ORDER_CLASS", 0); //订单类型
        int SPEC = (int) qp.getInt("SPEC", 999); //是否包含规格产品
        int YOGURT_COUNT = (int) qp.getInt("YOGURT_COUNT", 999);
        String PROVINCE = qp.getString("PROVINCE"); //省份
        String PRO_IDS = qp.getString("PRO_IDS", "999"); //产品过滤
        String CITY = qp.getString("CITY"); //城市
        String AREA = qp.getString("AREA"); //地区
        String POSITION = qp.getString("POSITION"); //物流标志
        String X1 = qp.getString("X1"); //入库日期
        String X2 = qp.getString("X2"); //出库日期
        String ORDER_SOURCE = qp.getString("ORDER_SOURCE", "999");
        int HAS_PRO_DETAIL = (int) qp.getInt("HAS_PRO_DETAIL", 0);
        // EXCEL_TYPE is read here but never used, because this endpoint always exports through
        // makeExcelCommonHistoryOrder.
        int EXCEL_TYPE = (int) qp.getInt("EXCEL_TYPE", 0);
        int DELIVER_COUNT = (int) qp.getInt("DELIVER_COUNT", 999);
        String DEPT = qp.getString("DEPT", "999");
        int OFFLINE_TYPE_ID = (int) qp.getInt("OFFLINE_TYPE_ID", 999);
        String ORDER_STATUS = qp.getString("ORDER_STATUS", "");

        /**
         * 检测是否应该转入历史库
         */
        if (ORDER_STATUS.length() <= 0)
            ORDER_STATUS = "2,3,5,6,7,10,16";

        // searchHistory is computed by the checks below but never read in this method, because the
        // history query always runs whatever the dates are.
        boolean searchHistory = true;
        // This instance is created and thrown away, and getDaysDiff is called statically, so the
        // line has no effect on the result.
        new TimeUtils();

        if (THRQ2.length() > 0) {
            // DateUtils.now() is cut to its first 10 characters so that getDaysDiff compares a
            // bare date against THRQ2. THRQ2 therefore has to be in the same date form for the
            // difference to mean whole days.
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), THRQ2);
            if (d <= 0) {
                searchHistory = false;
            }
        }
        if (PSRQ2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), PSRQ2);
            // The end-date cutoff is 2 days, while the start date uses 0 and X2 uses 3, so each
            // kind of date has its own margin before it counts as history.
            if (d <= 2) {
                searchHistory = false;
            }
        }
        if (X2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), X2);
            if (d <= 3) {
                searchHistory = false;
            }
        }
        /**
         * 检测完毕
         */
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldForSearchResultHistoryOnly(ctx, ORDER_SOURCE, THRQ, THRQ2, PSRQ, PSRQ2, DELIVER_ID, CHANNEL_ID, PROVINCE, CITY, AREA, POSITION, ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2, DELIVER_COUNT, DEPT, ORDER_STATUS, OFFLINE_TYPE_ID);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommonHistoryOrder(ctx, req, recs, THRQ, PSRQ, "HISTORY SEARCH");
        }

    }

    @WebMethod("sold/export_to_search_result")
    public String export_to_search_result(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("START_TIME");
        String THRQ2 = qp.checkGetString("START_TIME2");
        String PSRQ = qp.checkGetString("END_TIME");
        String PSRQ2 = qp.checkGetString("END_TIME2");
        String DELIVER_ID = qp.checkGetString("DELIVER_ID"); //承运商过滤
        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 1); //订单渠道
        int ORDER_CLASS = (int) qp.getInt("ORDER_CLASS", 0); //订单类型
        int SPEC = (int) qp.getInt("SPEC", 999); //是否包含规格产品
        int YOGURT_COUNT = (int) qp.getInt("YOGURT_COUNT", 999);
        String PROVINCE = qp.getString("PROVINCE"); //省份
        String PRO_IDS = qp.getString("PRO_IDS", "999"); //产品过滤
        String CITY = qp.getString("CITY"); //城市
        String AREA = qp.getString("AREA"); //地区
        String POSITION = qp.getString("POSITION"); //物流标志
        String X1 = qp.getString("X1"); //入库日期
        String X2 = qp.getString("X2"); //出库日期
        String ORDER_SOURCE = qp.getString("ORDER_SOURCE", "999");
        int HAS_PRO_DETAIL = (int) qp.getInt("HAS_PRO_DETAIL", 0);
        int EXCEL_TYPE = (int) qp.getInt("EXCEL_TYPE", 0);
        int DELIVER_COUNT = (int) qp.getInt("DELIVER_COUNT", 999);
        String DEPT = qp.getString("DEPT", "999");
        int OFFLINE_TYPE_ID = (int) qp.getInt("OFFLINE_TYPE_ID", 999);
        String ORDER_STATUS = qp.getString("ORDER_STATUS", "");

        /**
         * 检测是否应该转入历史库
         */
        if (ORDER_STATUS.length() <= 0)
            ORDER_STATUS = "2,3,5,6,7,10,16";

        boolean searchHistory = true;
        new TimeUtils();

        if (THRQ2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), THRQ2);
            if (d <= 0) {
                searchHistory = false;
            }
        }
        if (PSRQ2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), PSRQ2);
            if (d <= 2) {
                searchHistory = false;
            }
        }
        if (X2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), X2);
            if (d <= 3) {
                searchHistory = false;
            }
        }
        /**
         * 检测完毕
         */
        searchHistory = false;
        if (searchHistory) {
            RecordSet recs = GlobalLogics.getSysSold().getAllSoldForSearchResultHistoryOnly(ctx, ORDER_SOURCE, THRQ, THRQ2, PSRQ, PSRQ2, DELIVER_ID, CHANNEL_ID, PROVINCE, CITY, AREA, POSITION, ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2, DELIVER_COUNT, DEPT, ORDER_STATUS, OFFLINE_TYPE_ID);
            if (recs.size() <= 0) {
                return "NO DATA";
            } else {
                String WL = "SEARCH";
                String POSITION_NAME = WL;
                return makeExcelCommonHistoryOrder(ctx, req, recs, THRQ, PSRQ, POSITION_NAME);
            }
        } else {
            // EXCEL_TYPE 0, the default, exports one row per order through
            // makeExcelCommonOrderOnly. Any other value uses getAllSoldForSearchResult and
            // makeExcelCommon, with the last argument false.
            if (EXCEL_TYPE == 0) {
                RecordSet recs = GlobalLogics.getSysSold().getAllSoldForSearchResultOrderOnly(ctx, ORDER_SOURCE, THRQ, THRQ2, PSRQ, PSRQ2, DELIVER_ID, CHANNEL_ID, PROVINCE, CITY, AREA, POSITION, ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2, DELIVER_COUNT, DEPT, ORDER_STATUS, OFFLINE_TYPE_ID);
                if (recs.size() <= 0) {
                    return "NO DATA";
                } else {
                    String WL = "SEARCH";
                    String POSITION_NAME = WL;
                    return makeExcelCommonOrderOnly(ctx, req, recs, THRQ, PSRQ, POSITION_NAME);
                }
            } else {
                RecordSet recs = GlobalLogics.getSysSold().getAllSoldForSearchResult(ctx, ORDER_SOURCE, THRQ, THRQ2, PSRQ, PSRQ2, DELIVER_ID, CHANNEL_ID, PROVINCE, CITY, AREA, POSITION, ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2, DELIVER_COUNT, DEPT, ORDER_STATUS, OFFLINE_TYPE_ID);
                if (recs.size() <= 0) {
                    return "NO DATA";
                } else {
                    String WL = "SEARCH";
                    String POSITION_NAME = WL;
                    return makeExcelCommon(ctx, req, recs, THRQ, PSRQ, POSITION_NAME, false);
                }
            }
        }


    }

    @WebMethod("sold/export_for_th_detail")
    public String export_for_th_detail(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ1 = qp.checkGetString("THRQ1");
        String THRQ2 = qp.checkGetString("THRQ2");
        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");
        String BORC = qp.getString("BORC", "999");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToShowThDetail(ctx, THRQ1, THRQ2, DELIVER_ID, PRO_ID, CHANNEL_ID, BORC);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, THRQ1, "", "TH", false);
        }

    }

    @WebMethod("sold/export_for_occupy_detail")
    public String export_for_occupy_detail(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("THRQ");
        String KW_ID = qp.checkGetString("KW_ID");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String partnerNo = qp.checkGetString("PARTNER_NO");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToShowOccupyDetail(ctx, THRQ, KW_ID, PRO_ID, partnerNo);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, THRQ, "", "OCCUPY", false);
        }

    }

    @WebMethod("sold/export_to_filter_new")
    public String export_to_filter_new(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("THRQ");
        String PSRQ = qp.checkGetString("PSRQ");
        String POSITION = qp.checkGetString("POSITION");
        String PROVINCE = qp.checkGetString("PROVINCE");
        String CITY = qp.checkGetString("CITY");
        String AREA = qp.checkGetString("AREA");
        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 1);
        int DELIVER_ID = (int) qp.getInt("DELIVER_ID", 0);

        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterNew(ctx, THRQ, PSRQ, POSITION, CHANNEL_ID, PROVINCE, CITY, AREA, DELIVER_ID);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            // The value 999 is shown as "Indeterminate" in the workbook. Any other POSITION is
            // turned into a short carrier name using both CHANNEL_ID and DELIVER_ID.
            if (POSITION.equals("999")) {
                POSITION = "Indeterminate";
            } else {

                POSITION = ExpressService.expressName2Sx(POSITION, CHANNEL_ID, DELIVER_ID);
            }
            // Only this export passes true as the last flag of makeExcelCommon.
            return makeExcelCommon(ctx, req, recs, THRQ, PSRQ, POSITION, true);
        }

    }
}
