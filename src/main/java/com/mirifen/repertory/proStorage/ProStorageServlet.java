/*
 * Exposes warehouse and stock operations as web methods: box specs, storage locations, stock
 * in/out history, occupancy and dispatch reports, dispatch configuration and Excel exports. Every
 * annotated method reads its inputs from QueryParams, most first build a Context through
 * PortalContext, and each then delegates to the storage or product logic held by GlobalLogics. The
 * servlet's return value is the response payload. Stock movements write history rows through
 * insertKcHistory and then adjust product location details. Report methods normalise date ranges
 * and paging before calling the storage layer. The two spreadsheet exports fill an ExcelContext
 * and hand it to Tools.excelResult.
 */
package com.mirifen.repertory.proStorage;

import com.mirifen.basedevss.ServerException;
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
import com.mirifen.common.StringUtil;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.productInventory.Source;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * 仓库servlet
 *
 */
public class ProStorageServlet extends WebMethodServlet
{
    /**
     * One logger shared by every instance of this servlet.
     */
    private static final Logger L = Logger.getLogger(ProStorageServlet.class);
    private ExecutorService pool;

    @Override
    public void init() throws ServletException
    {
        // Loads the global configuration before the base servlet initialises, so it is already
        // loaded when super.init() runs.
        GlobalConfig.get();
        super.init();
    }

    /*产品箱规*/
    @WebMethod(value = "prostorage/save_channel_box_spec")
    public boolean save_channel_box_spec(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PRO_ID = qp.checkGetString("PRO_ID");
        // getInt yields a long that is narrowed here; absent parameters fall back to a box spec of
        // 60, a count of 0 and an offline type of 4.
        int BOX_SPEC = (int) qp.getInt("BOX_SPEC", 60);
        int COUNT = (int) qp.getInt("COUNT", 0);
        int OFFLINE_TYPE_ID = (int) qp.getInt("OFFLINE_TYPE_ID", 4);

        return GlobalLogics.getProStorage().saveBoxSpec(PRO_ID, BOX_SPEC, COUNT, OFFLINE_TYPE_ID);
    }

    /*所有箱规*/
    @WebMethod(value = "prostorage/get_all_channel_box_spec")
    public RecordSet get_all_channel_box_spec(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // Uses the same defaults as save_channel_box_spec (60 and 4), so a bare request lists the
        // specs that a bare save would write.
        int BOX_SPEC = (int) qp.getInt("BOX_SPEC", 60);
        int OFFLINE_TYPE_ID = (int) qp.getInt("OFFLINE_TYPE_ID", 4);

        return GlobalLogics.getProStorage().getProBoxSpec(BOX_SPEC, OFFLINE_TYPE_ID);
    }

    /*获取库位产品批号*/
    @WebMethod(value = "prostorage/kw_get_all_batch_num")
    public RecordSet kw_get_all_batch_num(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // Missing parameters reach the storage layer as empty strings rather than null; what an
        // empty filter selects is decided there.
        String PRO_ID = qp.getString("PRO_ID","");
        String KW_ID = qp.getString("KW_ID","");

        return GlobalLogics.getProStorage().getAllKwProBatchNum(PRO_ID,KW_ID);
    }

    //获取指定订单商品预占
    @WebMethod(value = "prostorage/get_kc_ys_has")
    public RecordSet get_kc_ys_has(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String PRO_ID = qp.getString("PRO_ID","");
        String KW_ID =  qp.getString("KW_ID","");
        String YEAR_MONTH_DAY =  qp.getString("YEAR_MONTH_DAY","");
        String PARTNER_NOS =  qp.getString("PARTNER_NOS","");

        return GlobalLogics.getProStorage().getKcYs(YEAR_MONTH_DAY, PRO_ID, KW_ID, PARTNER_NOS);
    }

    /*撤回预占的转派行*/
    @WebMethod(value = "prostorage/reverse_kw_dispatchLinkPlansStatus")
    public Object reverse_kw_dispatchLinkPlansStatus(QueryParams qp)
    {
        // This method takes no request and builds no Context; only the required ID is read.
        String id = qp.checkGetString("ID");
        boolean b = GlobalLogics.getProStorage().reverse_kw_dispatchLinkPlansStatus(id);
        // The boolean outcome travels inside a success envelope, so callers must read the flag
        // from the payload and not from the envelope's status.
        return BackResult.success(b);
    }

    /*撤回预占的转派单头*/
    @WebMethod(value = "prostorage/reverse_kw_dispatchStatus")
    public Object reverse_kw_dispatchStatus(QueryParams qp)
    {
        String id = qp.checkGetString("ID");
        boolean b = GlobalLogics.getProStorage().reverse_kw_dispatchStatus(id);
        return BackResult.success(b);
    }

    //获取分仓配置
    @WebMethod(value = "prostorage/kw_get_fencang")
    public Object kw_get_fencang(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        // FACTID falls back to "999"; the current user's id is passed along with it.
        String FACTID = qp.getString("FACTID", "999");
        RecordSet rs = GlobalLogics.getProStorage().getDispatchKw(FACTID, ctx.getUser_id());

        // The same rows are returned twice: once as a map keyed by KW_ID for lookup, and once as
        // the original list that keeps row order.
        return Record.of("map", rs.toRecordMap("KW_ID"), "list", rs);
    }

    /*获取所有库位信息*/
    @WebMethod(value = "prostorage/kw_get_all")
    public RecordSet kw_get_all(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.getString("PRO_ID","");
        // KF_FLAG defaults to 1 when absent.
        int KF_FLAG = (int) qp.getInt("KF_FLAG", 1);//是否是库房

        // Note the lower-case parameter name factId here, unlike FACTID in kw_get_fencang.
        String factId =  qp.getString("factId","");
        return GlobalLogics.getProStorage().getAllKw(PRO_ID,KF_FLAG,ctx.getUser_id(),factId);
    }

    /*获取库位信息 ByKWs*/
    @WebMethod(value = "prostorage/kw_get_all_by_ids")
    public RecordSet kw_get_all_by_ids(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // KW_IDS is required and is passed through as a single string; any splitting happens in
        // getAllKwBaseInIds.
        String KW_IDS = qp.checkGetString("KW_IDS");

        return GlobalLogics.getProStorage().getAllKwBaseInIds(KW_IDS);
    }

    /*获取有库存的所有库位信息*/
    @WebMethod(value = "prostorage/kw_get_all_has_product")
    public RecordSet kw_get_all_has_product(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.getString("PRO_ID","");
        int KF_FLAG = (int) qp.getInt("KF_FLAG", 1);//是否是库房

        // The whole context is handed on, not just the user id as in kw_get_all.
        return GlobalLogics.getProStorage().getAllKwHasPro(PRO_ID, KF_FLAG, ctx);
    }

    /*出入仓*/
    @WebMethod(value = "prostorage/history_create")
    public int history_create(HttpServletRequest req, QueryParams qp) throws IOException
    {
        // Returns 1 on success, 0 when a history insert fails, and 9 when an internal move asks
        // for more than the source location holds.
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.getString("PLAN_ID","");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String PLAN_CODE = qp.getString("PLAN_CODE", "");
        String KC_TYPE_STR = qp.getString("KC_TYPE","");
        String KW_ID = qp.checkGetString("KW_ID");
        // The source location name is resolved before branching, because both branches record it
        // in the history row.
        String KW_NAME = GlobalLogics.getProStorage().getSingleKwName(KW_ID);
        String USER_ID = qp.checkGetString("USER_ID");
        int K_COUNT = (int)qp.checkGetInt("K_COUNT");

        if ( KC_TYPE_STR.equals("内部移库") ) {
            //判断数量
            Record kc = GlobalLogics.getProStorage().getSingleProKc(PRO_ID, KW_ID);
            // Example: stock 5 and K_COUNT 8 gives 9, and no history row is written; a request
            // equal to the stock is allowed.
            if (kc.getInt("K_COUNT")< K_COUNT) return 9;

            //新库位
            String KW_ID_NEW = qp.checkGetString("KW_ID_NEW");
            String KW_NAME_NEW = GlobalLogics.getProStorage().getSingleKwName(KW_ID_NEW);

            //移除
            boolean b = GlobalLogics.getProStorage()
                    .insertKcHistory(PLAN_ID, PRO_ID, Constants.kcTypeFormat("移库移出"),0, K_COUNT, KW_ID, KW_NAME, USER_ID);
            //添加
            if (b)
            {
                // If this insert fails, the move-out row already written stays in place and the
                // method falls through to return 0.
                b = GlobalLogics.getProStorage().insertKcHistory(PLAN_ID, PRO_ID, Constants.kcTypeFormat("移库移入"), 1, K_COUNT, KW_ID_NEW, KW_NAME_NEW, USER_ID);
            }

            if (b) {
                // Runs only after both rows succeed and moves the product's location detail, keyed
                // by PLAN_CODE. Its result is not checked, so the method still returns 1.
                GlobalLogics.getSysProduct().changeProductRepoDetail(PRO_ID, KW_ID, KW_ID_NEW, K_COUNT, PLAN_CODE);
            }

            if (b) return 1;
        }
        else
        {
            // The type text is mapped to a numeric code by Constants.kcTypeFormat.
            int KC_TYPE = Constants.kcTypeFormat(KC_TYPE_STR);
            int K_FLAG = 0;
            // Codes below 50 get flag 1 and all others flag 0. Example: 30 gives 1 and 60 gives 0.
            // These are the same flag values used for move-in and move-out above.
            if (KC_TYPE < 50) K_FLAG = 1;

            boolean b = GlobalLogics.getProStorage().insertKcHistory(PLAN_ID, PRO_ID, KC_TYPE, K_FLAG, K_COUNT, KW_ID, KW_NAME, USER_ID);

            if (b && K_FLAG == 0) {
                // Only flag-0 movements, and only after their history row is stored, also call
                // wasteProduct with the same quantity and type code.
                GlobalLogics.getProStorage().wasteProduct(PRO_ID, KW_ID, K_COUNT, KC_TYPE, "");
            }

            if (b) return 1;
        }

        return 0;
    }

    /*新的操作仓位 带条形码等*/
    @WebMethod(value = "prostorage/history_create_new")
    public int history_create_new(HttpServletRequest req, QueryParams qp) throws IOException
    {
        // Builds the context with different flags from history_create.
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String PLAN_ID = qp.getString("PLAN_ID","");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String KC_TYPE_STR = qp.getString("KC_TYPE","");
        String KW_ID = qp.checkGetString("KW_ID");
        String KW_NAME = GlobalLogics.getProStorage().getSingleKwName(KW_ID);
        String USER_ID = qp.checkGetString("USER_ID");
        // K_COUNT_STR lists comma-separated entries of the form code@count; the quantity for the
        // history rows is the sum of the counts.
        String K_COUNT_STR = qp.checkGetString("K_COUNT_STR");

        //如果是移库
        if ( KC_TYPE_STR.equals("内部移库") ) {
            //新库位
            String KW_ID_NEW = qp.checkGetString("KW_ID_NEW");
            String KW_NAME_NEW = GlobalLogics.getProStorage().getSingleKwName(KW_ID_NEW);
            // Example: "A1@3,B2@5" gives K = 8. A non-numeric count throws NumberFormatException,
            // and an entry without "@" fails on get(1).
            List<String> ls = StringUtils2.splitList(K_COUNT_STR,",",true);
            int K = 0;
            for(String l: ls)
            {
                List<String> l0 = StringUtils2.splitList(l,"@",true);
                K+=Integer.parseInt(l0.get(1));
            }

            //移除
            boolean b = GlobalLogics.getProStorage()
                    .insertKcHistory(PLAN_ID, PRO_ID, Constants.kcTypeFormat("移库移出"),0, K, KW_ID, KW_NAME, USER_ID);
            //添加
            if (b)
            {
                b = GlobalLogics.getProStorage().insertKcHistory(PLAN_ID, PRO_ID, Constants.kcTypeFormat("移库移入"), 1, K, KW_ID_NEW, KW_NAME_NEW, USER_ID);
            }

            //更新条形码等
            if (b) {
                for(String l: ls)
                {
                    List<String> l0 = StringUtils2.splitList(l,"@",true);
                    K+=Integer.parseInt(l0.get(1));
                    // Each entry moves its own count, with its code passed where history_create
                    // passes PLAN_CODE, so location details are updated entry by entry.
                    GlobalLogics.getSysProduct().changeProductRepoDetail(PRO_ID, KW_ID, KW_ID_NEW, Integer.parseInt(l0.get(1)), l0.get(0));
                }
            }

            if (b) return 1;
        }
        else
        {
            int KC_TYPE = Constants.kcTypeFormat(KC_TYPE_STR);
            int K_FLAG = 0;
            if (KC_TYPE < 50) K_FLAG = 1;

            List<String> ls = StringUtils2.splitList(K_COUNT_STR,",",true);
            int K = 0;
            for(String l: ls)
            {
                List<String> l0 = StringUtils2.splitList(l,"@",true);
                K+=Integer.parseInt(l0.get(1));
            }

            // This branch writes only the history row; unlike history_create, there is no
            // wasteProduct call for flag-0 types.
            boolean b = GlobalLogics.getProStorage().insertKcHistory(PLAN_ID, PRO_ID, KC_TYPE, K_FLAG, K, KW_ID, KW_NAME, USER_ID);

            if (b) return 1;
        }

        return 0;
    }

    /*删除出入仓*/
    @WebMethod(value = "prostorage/history_delete")
    public boolean gys_get_all(HttpServletRequest req, QueryParams qp) throws IOException
    {
        // The route is history_delete, whatever the Java method name suggests; dispatch follows
        // the annotation value.
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String HISTORY_ID = qp.checkGetString("HISTORY_ID");

        boolean b = GlobalLogics.getProStorage().deleteKcHistory(HISTORY_ID);

        return b;
    }

    /*计划编号获取所有出仓单*/
    @WebMethod(value = "prostorage/get_all_kc_history_by_plan")
    public RecordSet get_all_kc_history_by_order(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PLAN_ID = qp.getString("PLAN_ID","");
        // KC_TYPE defaults to 30 when absent.
        int KC_TYPE = (int) qp.getInt("KC_TYPE",30);

        return GlobalLogics.getProStorage().getAllKcHistoryByPlan(PLAN_ID,KC_TYPE);
    }

    /*获取所有仓库数据*/
    @WebMethod(value = "prostorage/get_all_kc_search")
    public RecordSet gys_get_all_page_list(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PRO_ID = qp.getString("PRO_ID","");
        String KW_ID = qp.getString("KW_ID","");

        // The fixed true argument is passed for every call from this endpoint.
        return GlobalLogics.getProStorage().getAllKc(ctx,PRO_ID,KW_ID,true);
    }


    /*获取所有仓库历史数据*/
    @WebMethod(value = "prostorage/get_all_kc_history_search")
    public Record get_all_kc_history_search(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PRO_ID = qp.getString("PRO_ID","");
        String KW_ID = qp.getString("KW_ID","");
        // KC_TYPE defaults to 999 when absent.
        int KC_TYPE = (int) qp.getInt("KC_TYPE",999);
        String SEL_DATE =  qp.getString("SEL_DATE","");
        String p = qp.getString("PAGE","");
        // PAGE is read only when the parameter is non-empty. COUNT falls back to 20 when it is
        // missing or empty. Example: PAGE="" and COUNT="" give page 0 and count 20; COUNT="50"
        // gives 50.
        int PAGE = 0;
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE",0);
        }
        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT",20);
        }
        else {
            COUNT = 20;
        }

        return GlobalLogics.getProStorage().getAllKcHistory(ctx,PRO_ID,KW_ID,KC_TYPE,PAGE,COUNT,SEL_DATE);
    }

    /*获取报表信息*/
    @WebMethod(value = "prostorage/data_get_report")
    public Record data_get_report(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PRO_CODE = qp.getString("PRO_CODE","");
        String PRO_NAME = qp.getString("PRO_NAME","");
        String START_TIME = qp.getString("START_TIME","");
        String END_TIME = qp.getString("END_TIME","");
        // When KW_ID is absent, the default plan location from InventoryConfig is used.
        String kwId = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());

        // OCCUPY_TYPE defaults to InventoryConfig.yunyingId.
        int OCCUPY_TYPE = (int) qp.getInt("OCCUPY_TYPE", InventoryConfig.yunyingId);

        try {
            // Date-only bounds are widened to full days: the start gets " 00:00:00" and the end
            // gets " 23:59:59", so the whole end day is included. Empty bounds stay empty.
            if ( !START_TIME.equals("") ) {
                START_TIME = START_TIME + " 00:00:00";
            }

            if ( !END_TIME.equals("") ) {
                END_TIME = END_TIME + " 23:59:59";
            }
        } catch (Exception e) {

        }

        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE",0);
        }
        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT",20);
        }
        else {
            COUNT = 20;
        }

        // The first argument is fixed to "999" and is not taken from the request.
        return GlobalLogics.getProStorage().getProPageListReportForKc("999",PRO_CODE, PRO_NAME,START_TIME,END_TIME,PAGE,COUNT, OCCUPY_TYPE, kwId);
    }

    /*获取预估报表记录*/
    @WebMethod(value = "prostorage/data_get_esti_history")
    public Record data_get_esti_history(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PARTNER_NUMBER = qp.getString("PARTNER_NUMBER","");
        String DATA_DATE = qp.getString("DATA_DATE", "");
        String PRO_ID = qp.getString("PRO_ID", "");
        // Unlike the other parameters, KW_ID has a configured default rather than an empty one.
        String KW_ID = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
        String USER_ID = qp.getString("USER_ID", "");
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        // Uses the same paging rule as get_all_kc_history_search: page 0 and count 20 unless
        // supplied.
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE",0);
        }
        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT",20);
        }
        else {
            COUNT = 20;
        }

        return GlobalLogics.getProStorage().getAllKcEstiHistory(ctx,PARTNER_NUMBER,DATA_DATE, PRO_ID, KW_ID, USER_ID,PAGE,COUNT);
    }

    /*获取报表信息*/
    @WebMethod(value = "prostorage/data_get_report_by_kf")
    public RecordSet data_get_report_by_kf(HttpServletRequest req, QueryParams qp) throws IOException
    {
        // Same filters as data_get_report, but there is no paging and all rows come back as a
        // RecordSet.
        Context ctx = PortalContext.getContext(req, qp, false, true);
        int OCCUPY_TYPE = (int) qp.getInt("OCCUPY_TYPE", InventoryConfig.yunyingId);
        String PRO_CODE = qp.getString("PRO_CODE","");
        String PRO_NAME = qp.getString("PRO_NAME","");
        String START_TIME = qp.getString("START_TIME","");
        String END_TIME = qp.getString("END_TIME","");
        String kwId = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());

        try {
            if ( !START_TIME.equals("") ) {
                START_TIME = START_TIME + " 00:00:00";
            }

            if ( !END_TIME.equals("") ) {
                END_TIME = END_TIME + " 23:59:59";
            }
        } catch (Exception e) {

        }

        // Uses the same fixed "999" first argument as data_get_report.
        return GlobalLogics.getProStorage().getProPageListReportForKcByKf("999",PRO_CODE, PRO_NAME,START_TIME,END_TIME,OCCUPY_TYPE, kwId);
    }

    /*获取某个库位所有SJ*/
    @WebMethod(value = "prostorage/get_single_pro_kc_sj")
    public RecordSet get_single_pro_kc_sj(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String IN_DATE = qp.getString("IN_DATE","");
        String KW_ID = qp.getString("KW_ID","");
        String PRO_IDS = qp.getString("PRO_IDS","");

        // IN_DATE is passed as both the start and the end bound, so the query covers a single day.
        RecordSet recs = StockUtil.getStock(IN_DATE, IN_DATE, KW_ID, PRO_IDS, "", "");
        for (Record record : recs) {
            // Looks up each row's product separately, one lookup per returned row, to attach
            // PRO_NAME.
            Record p = GlobalLogics.getSysProduct().getExistsProID(record.getString("PRO_ID"));
            record.put("PRO_NAME", p.getString("PRO_NAME"));
        }
        return recs;
    }

    /*设置/保存pro_kc_sj*/
    @WebMethod(value = "prostorage/set_single_pro_kc_sj")
    public boolean set_single_pro_kc_sj(HttpServletRequest req, QueryParams qp) throws IOException, ServletException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String IN_DATE = qp.getString("IN_DATE","");
        int SJ_COUNT = (int)qp.checkGetInt("SJ_COUNT");
        String KW_ID = qp.getString("KW_ID","");
        String PRO_ID = qp.getString("PRO_ID","");
        String sj_type = qp.getString("SJ_TYPE", InventoryConfig.yunyingId.toString());
        // When SJ_TYPE is omitted it defaults to yunyingId, and that value is rejected. Callers
        // must therefore send another type for the save to run.
        if (sj_type.equals(InventoryConfig.yunyingId.toString()))
        {
            throw new ServerException("该功能已经停用");
        }

        boolean b = GlobalLogics.getProStorage().saveProSj(PRO_ID, SJ_COUNT, IN_DATE, KW_ID, sj_type);
        return b;
    }

    @WebMethod(value = "prostorage/save_offline_pros")
    public boolean save_offline_pros(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.getString("PRO_ID", "");
        String OFFLINE_DATE = qp.getString("OFFLINE_DATE", "");
        // FACTID defaults to "1" here, whereas kw_get_fencang defaults to "999".
        String FACTID = qp.getString("FACTID", "1");

        return GlobalLogics.getProStorage().saveOfflineProToday(PRO_ID, OFFLINE_DATE, FACTID);
    }

    /*测试方法*/
    @WebMethod(value = "prostorage/test")
    public void test(HttpServletRequest req, QueryParams qp) throws IOException
    {
        // Refreshes occupancy sums for today, using the first ten characters of DateUtils.now(),
        // and then for the day given by getTomorrowDay(1).
        GlobalLogics.getProStorage().flashOccupySumToday(1, DateUtils.now().substring(0, 10));
        GlobalLogics.getProStorage().flashOccupySumToday(1, (new TimeUtils()).getTomorrowDay(1));
    }

    @WebMethod(value = "prostorage/nannan_data_get_report")
    public RecordSet nannan_data_get_report(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.getString("PRO_ID","");
        // Unlike the other reports, both time bounds are required here and are passed on without
        // being widened to full days.
        String START_TIME = qp.checkGetString("START_TIME");
        String END_TIME = qp.checkGetString("END_TIME");
        String typeId = qp.getString("TYPE_ID", "");
        String kwId = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());

        RecordSet all = GlobalLogics.getProStorage().getDispatcherPro(PRO_ID, typeId, START_TIME, END_TIME, kwId);
        return all;
    }

    @WebMethod(value = "prostorage/excel_nannan_data_get_report")
    public Object excel_nannan_data_get_report(HttpServletRequest req, QueryParams qp)  throws IOException
    {
        // Calls the report method directly, so the export accepts exactly the same parameters and
        // defaults.
        RecordSet list = nannan_data_get_report(req, qp);
        ExcelContext ec = new ExcelContext();
        // The linked set keeps the headers in insertion order and drops repeats: the two fixed
        // headers first, then each TYPE_NAME in the order it is first met.
        Set<String> title = new LinkedHashSet<>();
        title.addAll(Arrays.asList("产品", "出入库日期"));
        for (Record e : list) {
            String proName = e.getString("PRO_NAME_SX");
            RecordSet data = e.getRecordSet("DATA_DATE");
            for (Record a : data) {
                String date = a.getString("DATE");
                RecordSet arr = a.getRecordSet("K_ALL_COUNT");
                // Builds one spreadsheet row per product and date, then appends one quantity for
                // each type entry under that date.
                Record el = Record.of("proName", proName, "date", date);
                for (Record f : arr) {
                    String typeName = f.getString("TYPE_NAME");
                    Object quantity = f.get("PRO_COUNT");
                    title.add(typeName);
                    // Quantities are stored under keys generated by RandomUtils, not under the
                    // type name.
                    el.put(RandomUtils.generateStrId(), quantity);
                }
                ec.data.add(el);
            }

        }
        ec.sheetName = "导出";
        ec.titles = new ArrayList<>(title);
        return Tools.excelResult(ec);
    }

    @WebMethod(value = "prostorage/getNannanErpType")
    public Object getNannanErpType()
    {
        // Returns the ERP type list wrapped by BackResult.data.
        RecordSet rs = GlobalLogics.getProStorage().getDispatcherErpType();
        return BackResult.data(rs);
    }

    @WebMethod(value = "prostorage/nannan_data_update")
    public boolean nannan_data_update(HttpServletRequest req, QueryParams qp) throws IOException, InterruptedException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String TYPE_ID = qp.getString("TYPE_ID","");
        String PRO_ID = qp.getString("PRO_ID","");
        String DATA_DATE = qp.getString("DATA_DATE","");
        int PRO_COUNT = (int)qp.checkGetInt("PRO_COUNT");
        // Publishes the context through Current before saving, so the storage call can reach it
        // without taking it as an argument.
        Current.setContext(ctx);
        String kwId = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());

        //手动更新的
        return GlobalLogics.getProStorage().saveDispatcherDataHand(TYPE_ID, PRO_ID,DATA_DATE,1,PRO_COUNT, kwId);
    }

    @WebMethod(value = "prostorage/nannan_auto_update")
    public boolean nannan_auto_update(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // PRO_ID defaults to "999" when absent.
        String PRO_ID = qp.getString("PRO_ID","999");
        String kwId = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());

        try
        {
            // Any Throwable, including errors, is logged through LogService and turned into false,
            // so the caller never sees an exception from this call.
            return GlobalLogics.getProStorage().saveDispatcherDataAuto(PRO_ID, kwId);
        } catch (Throwable e)
        {
            LogService.getService().addErrLog(e, "", "");
        }
        return false;
    }

    @WebMethod(value = "prostorage/kw_dispath_config_save")
    public boolean kw_dispath_config_save(HttpServletRequest req, QueryParams qp) throws IOException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String MEMBER_NAME = qp.checkGetString("MEMBER_NAME");
        String CONSIGNEE_NAME = qp.checkGetString("CONSIGNEE_NAME");
        String TEL = qp.checkGetString("TEL");
        String ADDRESS = qp.checkGetString("ADDRESS");
        String ProvinceId = qp.checkGetString("PROVINCE");
        String AreaId = qp.checkGetString("AREA");
        String CityId = qp.checkGetString("CITY");
        String MIN_HOURS = qp.checkGetString("MIN_HOURS");
        String MAX_HOURS = qp.checkGetString("MAX_HOURS");
        String PREPARED = qp.checkGetString("PREPARED");
        String OUT_QUANTITY = qp.checkGetString("OUT_QUANTITY");
        String STATUS = qp.getString("STATUS", "1");
        String KW_ID = qp.checkGetString("KW_ID");
        // ID is required, yet an empty value still chooses the insert path and a non-empty one the
        // update path.
        String objId = qp.checkGetString("ID");
        String jobExeHour = qp.checkGetString("JOB_EXE_HOUR");
        String maxAge = qp.checkGetString("AGE_MAX");
        String preparedPick = qp.checkGetString("PREPARED_PICK");
        String preparedDeliver = qp.checkGetString("PREPARED_DELIVER");
        // OUT_KW_ID defaults to the configured production location.
        String outKwId = qp.getString("OUT_KW_ID", InventoryConfig.getBeijingShengchanKw());
        // FACTID defaults to 1.
        int factId = (int) qp.getInt("FACTID", 1);

        try
        {
            if (StringUtil.isEmpty(objId)) {
                return GlobalLogics.getProStorage().saveKwDispathConfig(MEMBER_NAME,
                        CONSIGNEE_NAME, TEL, ADDRESS, ProvinceId, CityId, AreaId,
                        MAX_HOURS, MIN_HOURS, PREPARED, OUT_QUANTITY, STATUS, KW_ID, jobExeHour, maxAge, preparedPick, preparedDeliver, outKwId, factId);
            } else {
                // The update call takes no outKwId, so OUT_KW_ID affects only newly created
                // configurations.
                return GlobalLogics.getProStorage().updateKwDispathConfig(objId, MEMBER_NAME,
                        CONSIGNEE_NAME, TEL, ADDRESS, ProvinceId, CityId, AreaId,
                        MAX_HOURS, MIN_HOURS, PREPARED, OUT_QUANTITY, STATUS, KW_ID, jobExeHour, maxAge, preparedPick, preparedDeliver, factId);
            }
        } catch (Throwable e)
        {
            // As in nannan_auto_update, failures are logged and reported as false.
            LogService.getService().addErrLog(e, "", "");
        }
        return false;
    }

    @WebMethod(value = "prostorage/excel_tw")
    public Object excel_tw(HttpServletRequest req, QueryParams q)
    {
        int addDay = (int) q.getInt("add", 0);
        // The pick date is today shifted by "add" days in yyyy-MM-dd form. Example: add=1 gives
        // tomorrow, and add=-1 gives yesterday.
        String pickDate = DateUtils.getAddDateByDay(DateUtils.date(), addDay, "yyyy-MM-dd");
        String kwId = q.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
        // Estimated and actual quantities come from two separate Source implementations that are
        // queried with the same arguments.
        Source estimate = GlobalLogics.getSourceEstimate();
        Source occupy = GlobalLogics.getSourceFact();
        RecordSet products = GlobalLogics.getSysProduct().getAllProducts_sortProState("");
        ExcelContext ec = new ExcelContext();
        ec.sheetName = pickDate;
        ec.titles = Arrays.asList("产品", "[天猫+微信+小程序]预测", "[天猫+微信+小程序]提货");
        for (Record p : products) {
            String proId = p.getString("PRO_ID");
            // Each figure is the sum of three channels for the product, pick date and location.
            int es = estimate.weixinSmall(pickDate, proId, kwId) +
                    estimate.weixin(pickDate, proId, kwId) + estimate.tmall(pickDate, proId, kwId);
            int oc = occupy.weixinSmall(pickDate, proId, kwId) + occupy.weixin(pickDate, proId, kwId) +
                    occupy.tmall(pickDate, proId, kwId);
            // The keys "1", "2" and "3" line up with the three titles, in their order.
            ec.data.add(Record.of("1", p.getString("PRO_NAME_SX"), "2", es, "3", oc));
        }
        return Tools.excelResult(ec);
    }
}
