/*
 * Serves the "performance/" web methods of a KPI and values appraisal system through
 * WebMethodServlet, which routes each request to the method whose @WebMethod path matches. Each
 * handler resolves a Context with PortalContext.getContext, reads query parameters with defaults,
 * and delegates to the logic object from GlobalLogics.getPerformanceLogic(), returning its
 * boolean, Record or RecordSet. update_kpi also checks a per-type weight cap and KPI ownership
 * before it saves. update_kpi and delete_kpi compare the KPI owner with the caller.
 * get_my_team_users_export reuses get_my_team_users, turns the rows into a spreadsheet, writes it
 * to configured static storage and returns a URL.
 */
package com.mirifen.service.performance;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class PerformanceServlet extends WebMethodServlet {

    private static final Logger L = Logger.getLogger(PerformanceServlet.class);

    /**
     * Cached thread pool set in init; it stays null until the container has initialized the
     * servlet.
     */
    private ExecutorService pool;

    @Override
    public void init() throws ServletException {
        // Calls the global configuration accessor before super.init(), so any loading it performs
        // is done before the base servlet sets itself up.
        GlobalConfig.get();
        super.init();
        // A cached pool creates threads on demand and reuses idle ones, with no fixed upper bound.
        this.pool = Executors.newCachedThreadPool();
    }

    /**
     * Saves a new KPI owned by the caller, because USER_ID comes from the context and not from the
     * request. Missing KPI_WEIGHT becomes 0 and missing KPI_TYPE becomes 1. Unlike update_kpi,
     * this path neither checks the weight cap nor replaces apostrophes.
     */
    @WebMethod("performance/save_kpi")
    public boolean save_kpi(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = ctx.getUser_id();
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        String KPI_CONTENT = qp.getString("KPI_CONTENT", "");
        int KPI_WEIGHT = (int) qp.getInt("KPI_WEIGHT", 0);
        String KPI_ROUTE = qp.getString("KPI_ROUTE", "");
        String KPI_FINISH_REMARK = qp.getString("KPI_FINISH_REMARK", "");
        int KPI_TYPE = (int) qp.getInt("KPI_TYPE", 1);
        boolean b = GlobalLogics.getPerformanceLogic().savePerformanceKpi(USER_ID, PERIOD_ID, KPI_CONTENT, KPI_WEIGHT, KPI_ROUTE, KPI_FINISH_REMARK, KPI_TYPE);
        return b;
    }

    /**
     * Replaces every ASCII apostrophe with the full-width quotation mark ‘, so "it's" becomes
     * "it‘s". Callers pass getString results with a "" default, so the input is not expected to be
     * null.
     */
    private String formatString(String inStr) {
        inStr = inStr.replace("'", "‘");
        return inStr;
    }

    /**
     * Returns a Record with "status" set to 1 or 0 and a "message". It loads the KPI to learn its
     * period and owner, sums the weights, checks them against a cap chosen by KPI_TYPE, and then
     * updates the KPI only if the caller owns it.
     */
    @WebMethod("performance/update_kpi")
    public Record update_kpi(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req, qp, true, false);
        Record o = new Record();

        String KPI_ID = qp.getString("KPI_ID", "");
        String KPI_CONTENT = qp.getString("KPI_CONTENT", "");
        // Content, route and finish remark get apostrophe replacement before they are stored.
        KPI_CONTENT = formatString(KPI_CONTENT);
        int KPI_WEIGHT = (int) qp.getInt("KPI_WEIGHT", 0);
        String KPI_ROUTE = qp.getString("KPI_ROUTE", "");
        KPI_ROUTE = formatString(KPI_ROUTE);
        String KPI_FINISH_REMARK = qp.getString("KPI_FINISH_REMARK", "");
        KPI_FINISH_REMARK = formatString(KPI_FINISH_REMARK);
        int KPI_TYPE = (int) qp.getInt("KPI_TYPE", 1);
        // The stored KPI supplies PERIOD_ID for the sibling query and USER_ID for the ownership
        // check below.
        Record kpi = GlobalLogics.getPerformanceLogic().singlePerformanceKpi(KPI_ID);
        // Gets the caller's other KPIs of the same type in that period, excluding KPI_ID itself,
        // so the edited KPI's old weight is not counted alongside its new weight.
        RecordSet recs = GlobalLogics.getPerformanceLogic().singlePerformanceKpiNotThisId(ctx.getUser_id(), kpi.getString("PERIOD_ID"), KPI_ID, KPI_TYPE);

        int w = 0;
        for (Record r : recs) {
            w += r.getInt("KPI_WEIGHT");
        }
        // w is the weight total as it would be after the edit, for example siblings 10 and 8 plus
        // a new weight of 5 gives 23.
        w += KPI_WEIGHT;
        // Cap selection: type 2 caps at 10. Types 1 and 3 start at 50, drop to 40 if
        // getAllMyPjwUserView returns rows, and with isM == 1 become 24/16 (rows present) or 30/20
        // (no rows) for type 1/type 3. Any other type keeps 50.
        int f = 50;
        if(KPI_TYPE==2){
            f = 10;
        }
        if (KPI_TYPE == 1 || KPI_TYPE == 3) {
            // Both values depend only on the caller, not on the KPI being edited.
            int isM = GlobalLogics.getPerformanceLogic().getIsMethodByUserId(ctx.getUser_id());
            RecordSet pj_recs = GlobalLogics.getPerformanceLogic().getAllMyPjwUserView(ctx.getUser_id());

            if (pj_recs.size() > 0) {
                f = 40;
                if (isM == 1) {
                    if (KPI_TYPE == 1) {
                        f = 24;
                    } else {
                        f = 16;
                    }
                }
            } else {
                if(isM == 1) {
                    if (KPI_TYPE == 1) {
                        f = 30;
                    } else {
                        f = 20;
                    }
                }
            }
        }
        // Strict comparison, so a total equal to the cap passes. With type 1, isM 1 and rows
        // present, the cap is 24: a total of 23 passes and 25 is rejected. The message includes
        // the cap. This check runs before the ownership check.
        if (w > f) {
            o.put("status", 0);
            o.put("message", "权重数据不正确,累加已经大于" + f + "了,请调整");
            return o;
        }
        // && short-circuits, so updatePerformanceKpi runs only when the stored owner equals the
        // caller. KPI_TYPE is not passed to the update; it only selects the cap.
        boolean b = kpi.getString("USER_ID").equals(ctx.getUser_id())
                && GlobalLogics.getPerformanceLogic().updatePerformanceKpi(KPI_ID, KPI_CONTENT, KPI_WEIGHT, KPI_ROUTE, KPI_FINISH_REMARK);

        // A caller who does not own the KPI and a failed update get the same "save failed"
        // response.
        if (!b) {
            o.put("status", 0);
            o.put("message", "数据保存失败");
            return o;
        }
        o.put("status", 1);
        o.put("message", "保存成功");

        return o;
    }

    /**
     * Records a score for KPI_ID under the caller's id. SCORE is passed as a string and defaults
     * to "0".
     */
    @WebMethod("performance/kpi_update_score")
    public boolean kpi_update_score(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String KPI_ID = qp.getString("KPI_ID", "");
        String SCORE_USER_ID = ctx.getUser_id();
        String SCORE = qp.getString("SCORE", "0");
        boolean b = GlobalLogics.getPerformanceLogic().updatePerformanceKpiScore(KPI_ID, SCORE_USER_ID, SCORE);
        return b;
    }

    /**
     * The caller's id is passed as LD_ID. The scored user, period and KPI come from the request,
     * and SCORE defaults to "0".
     */
    @WebMethod("performance/kpi_update_score_ld")
    public boolean kpi_update_score_ld(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        String KPI_ID = qp.getString("KPI_ID", "");
        String LD_ID = ctx.getUser_id();
        String USER_ID = qp.getString("USER_ID", "");
        String SCORE = qp.getString("SCORE", "0");
        boolean b = GlobalLogics.getPerformanceLogic().updatePerformanceKpiScoreLd(PERIOD_ID, KPI_ID, LD_ID, USER_ID, SCORE);
        return b;
    }

    /**
     * The KPI is loaded first to compare its USER_ID with the caller. Because of short-circuiting,
     * deletion happens only on a match, and otherwise the result is false.
     */
    @WebMethod("performance/delete_kpi")
    public boolean delete_kpi(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String KPI_ID = qp.getString("KPI_ID", "");
        boolean b = GlobalLogics.getPerformanceLogic().singlePerformanceKpi(KPI_ID).getString("USER_ID").equals(ctx.getUser_id())
                && GlobalLogics.getPerformanceLogic().deletePerformanceKpi(KPI_ID);
        return b;
    }

    /**
     * Returns the stored KPI record for KPI_ID; the resolved context is not consulted.
     */
    @WebMethod("performance/get_kpi_single")
    public Record get_kpi_single(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String KPI_ID = qp.getString("KPI_ID", "");
        Record b = GlobalLogics.getPerformanceLogic().singlePerformanceKpi(KPI_ID);
        return b;
    }

    @WebMethod("performance/get_all_mine_users")
    public RecordSet get_all_mine_users(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // Passes the caller's id with the fixed second argument 9.
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllMyLowLevelUser(ctx.getUser_id(), 9);
        return recs;
    }

    @WebMethod("performance/get_all_users")
    public RecordSet get_all_users(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String DEPT_ID = qp.getString("DEPT_ID", "");
        String USER_NAME = qp.getString("USER_NAME", "");
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllUser(DEPT_ID, USER_NAME);
        return recs;
    }

    /**
     * Looks up users by the caller's user name with an empty department filter and adds "isMethod"
     * to the first row. A matching row must exist, and the first row is taken as the caller's.
     */
    @WebMethod("performance/getPerformanceInfo")
    public RecordSet getPerformanceInfo(HttpServletRequest req, QueryParams qp) {
        Context ctx = PortalContext.getContext(req, qp,true,true);
        RecordSet record = GlobalLogics.getPerformanceLogic().getAllUser("",ctx.getUserName());
        int isMethod = GlobalLogics.getPerformanceLogic().getIsMethodByUserId(ctx.getUser_id());
        // put mutates the returned record in place before it is sent back.
        record.get(0).put("isMethod",isMethod);
        return record;
    }

    /**
     * Sets the method flag for userId, which defaults to the caller. isGL is 1 when
     * getAllMyPjwUserView returns any rows, which is the same test update_kpi uses to pick its
     * cap. Here a null result is also treated as 0.
     */
    @WebMethod("performance/changeMethod")
    public void changeMethod(HttpServletRequest req, QueryParams qp) {
        Context ctx = PortalContext.getContext(req, qp,true,true);
        int isMethod = (int) qp.getInt("isMethod",0);
        String userId = qp.getString("userId",ctx.getUser_id());
        int isGL = 0;
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllMyPjwUserView(userId);
        if (recs != null && recs.size() > 0) isGL = 1;
        GlobalLogics.getPerformanceLogic().changeMethod(userId,isMethod, isGL);
    }

    @WebMethod("performance/get_all_users_simple")
    public RecordSet get_all_users_simple(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String DEPT_ID = qp.getString("DEPT_ID", "");
        String USER_NAME = qp.getString("USER_NAME", "");
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllUserSimple(DEPT_ID, USER_NAME);
        return recs;
    }

    /**
     * WORK_AREA defaults to "999" when absent. The other filters default to empty strings and are
     * passed through unchanged.
     */
    @WebMethod("performance/get_all_users_sel")
    public RecordSet get_all_users_sel(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String DEPT_ID = qp.getString("DEPT_ID", "");
        String WORK_AREA = qp.getString("WORK_AREA", "999");
        String USER_NAME = qp.getString("USER_NAME", "");
        String PERFORMANCE_USER_ID = qp.getString("PERFORMANCE_USER_ID", "");
        String SEL_TYPE = qp.getString("SEL_TYPE", "");
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllUserForPerformance(DEPT_ID, WORK_AREA, USER_NAME, PERFORMANCE_USER_ID, SEL_TYPE);
        return recs;
    }

    /**
     * COL and PERIOD_ID are passed through to the status update unchanged.
     */
    @WebMethod("performance/update_status")
    public boolean update_status(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String COL = qp.getString("COL", "");
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        boolean b = GlobalLogics.getPerformanceLogic().updatePerformanceStatus(COL, PERIOD_ID);
        return b;
    }

    /**
     * USER_IDS is a comma-separated list of "id|number" pairs; "u1|2,u2|1" calls
     * savePerformanceRole("u1", PERFORMANCE_USER_ID, 2, SEL_TYPE) and then the same for "u2" with
     * 1. A pair without "|" or with a non-numeric number throws at lm.get(1) or parseInt. The
     * method returns true without checking any save result.
     */
    @WebMethod("performance/user_per_create_single")
    public boolean user_mod_create_single(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        // checkGetString is used for both USER_IDS and PERFORMANCE_USER_ID instead of a default,
        // so the request must supply them.
        String USER_IDS = qp.checkGetString("USER_IDS");
        String PERFORMANCE_USER_ID = qp.checkGetString("PERFORMANCE_USER_ID");
        List<String> ls = StringUtils2.splitList(USER_IDS, ",", true);
        String SEL_TYPE = qp.getString("SEL_TYPE", "");
        for (String l : ls) {
            List<String> lm = StringUtils2.splitList(l, "|", true);
            GlobalLogics.getPerformanceLogic().savePerformanceRole(lm.get(0), PERFORMANCE_USER_ID, Integer.parseInt(lm.get(1)), SEL_TYPE);
        }
        return true;
    }

    /**
     * Lists periods for the caller. IF_MINE defaults to false and is passed on as given.
     */
    @WebMethod("performance/get_all_period")
    public RecordSet get_all_period(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = ctx.getUser_id();
        boolean ifMine = qp.getBoolean("IF_MINE", false);
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllPeriod(USER_ID, ifMine);
        return recs;
    }

    /**
     * USER_ID defaults to the caller but may name another user.
     */
    @WebMethod("performance/get_all_period_view")
    public RecordSet get_all_period_view(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllPeriodForAllView(USER_ID);
        return recs;
    }

    /**
     * Takes no parameters beyond the context and returns what getAllPeriodForAllBase yields.
     */
    @WebMethod("performance/get_all_period_open")
    public RecordSet get_all_period_open(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllPeriodForAllBase();
        return recs;
    }

    @WebMethod("performance/get_all_period_view_ld")
    public RecordSet get_all_period_view_ld(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllPeriodForAllViewLd(USER_ID);
        return recs;
    }

    /**
     * Uses only the caller's id.
     */
    @WebMethod("performance/get_all_period_pg")
    public RecordSet get_all_period_pg(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = ctx.getUser_id();
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllPeriodForTeam(USER_ID);
        return recs;
    }

    /**
     * USER_ID defaults to the caller. PERIOD_ID defaults to "" and is passed on unchanged.
     */
    @WebMethod("performance/get_user_profile")
    public Record get_user_profile(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        Record rec = GlobalLogics.getPerformanceLogic().getUserProfile(USER_ID, PERIOD_ID);
        return rec;
    }

    @WebMethod("performance/user_get_all_can_pj_me")
    public RecordSet user_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllMyPjwUserView(USER_ID);
        return recs;
    }

    /**
     * KPI_TYPE defaults to 1, matching the default used when saving.
     */
    @WebMethod("performance/get_user_kpis")
    public RecordSet get_user_kpis(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        int KPI_TYPE = (int) qp.getInt("KPI_TYPE", 1);
        RecordSet recs = GlobalLogics.getPerformanceLogic().singlePerformanceKpi(USER_ID, PERIOD_ID, KPI_TYPE);
        return recs;
    }

    @WebMethod("performance/get_user_values")
    public RecordSet get_user_values(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        RecordSet recs = GlobalLogics.getPerformanceLogic().allPerformanceValues(USER_ID, PERIOD_ID);
        return recs;
    }

    /**
     * Writes values for the caller only. The memo gets apostrophe replacement, and the self score
     * is passed as a string that defaults to "0".
     */
    @WebMethod("performance/update_values")
    public boolean update_values(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String USER_ID = ctx.getUser_id();
        String VALUES_MEMO = qp.getString("VALUES_MEMO", "");
        VALUES_MEMO = formatString(VALUES_MEMO);
        String VALUES_SELF_SCORE = qp.getString("VALUES_SELF_SCORE", "0");
        String VALUES_TYPE_NAME = qp.getString("VALUES_TYPE_NAME", "");
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        String VALUES_GRADING_STANDARD = qp.getString("VALUES_GRADING_STANDARD", "");
        boolean b = GlobalLogics.getPerformanceLogic().updatePerformanceValues(USER_ID, PERIOD_ID, VALUES_TYPE_NAME, VALUES_MEMO, VALUES_SELF_SCORE, VALUES_GRADING_STANDARD);
        return b;
    }

    /**
     * Passes the whole context plus the raw USER_IDS string, so splitting and permission handling
     * happen in the logic layer.
     */
    @WebMethod("performance/clear_user_data")
    public boolean clear_user_data(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        String USER_IDS = qp.getString("USER_IDS", "");
        boolean b = GlobalLogics.getPerformanceLogic().clearPerformanceKpiValues(ctx, PERIOD_ID, USER_IDS);
        return b;
    }

    /**
     * USER_ID defaults to the caller, so the result for another user can be requested by id.
     */
    @WebMethod("performance/user_get_result")
    public Record user_get_result(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        Record rec = GlobalLogics.getPerformanceLogic().getUserPerformanceResult1(USER_ID, PERIOD_ID);
        return rec;
    }

    /**
     * Defaults: PERFORMANCE_USER_ID is the caller, SEL_TYPE is "1", GL is 9 and SCORE_LEVEL is
     * 999. The export method calls this with the same request, so both apply identical filters.
     */
    @WebMethod("performance/get_my_team_users")
    public RecordSet get_my_team_users(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String PERFORMANCE_USER_ID = qp.getString("PERFORMANCE_USER_ID", ctx.getUser_id());
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        String USER_NAME = qp.getString("USER_NAME", "");
        int SCORE_LEVEL = (int) qp.getInt("SCORE_LEVEL", 999);
        String SEL_TYPE = qp.getString("SEL_TYPE", "1");
        int GL=(int)qp.getInt("GL",9);
        RecordSet recs = GlobalLogics.getPerformanceLogic().getAllMyTeamUsers(PERFORMANCE_USER_ID, PERIOD_ID, SEL_TYPE,GL, USER_NAME, SCORE_LEVEL);
        return recs;
    }

    /**
     * Builds a header row and one row per team member from get_my_team_users, then renders the
     * rows with InnovExcel. It stores the bytes under a generated .xls name and returns the public
     * URL from the configured pattern.
     */
    @WebMethod("performance/get_my_team_users_export")
    public String get_my_team_users_export(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        RecordSet recs = get_my_team_users(req, qp);
        List<List<String>> dataList = new ArrayList<List<String>>();
        // Fourteen columns. Each data row added below must list its fields in this exact order.
        String[] titleArray = {"用户名称", "KPI 总分", "成长KPI", "方法论KPI", "管理KPI", "价值观得分","质量","快速","专注敬业","成长","爱","团队作战","用户驱动", "总分"};  //  excel 标头

        dataList.add(Arrays.asList(titleArray));
        for (Record us : recs) {
            // VALUES_DETAIL holds JSON for a record set. Each entry has a VALUES_TYPE_NAME and a
            // SCORE, and the entries are spread into the seven values columns.
            RecordSet v = RecordSet.fromJson(us.getString("VALUES_DETAIL"));
            String Quality = "";
            String Fast = "";
            String Focus = "";
            String Grow = "";
            String Love = "";
            String Teamwork = "";
            String UserDriven = "";
            // Names are matched exactly. An unknown name is ignored, a repeated name keeps the
            // last SCORE, and a missing name leaves its column as "".
            for (Record r : v) {
                if (r.getString("VALUES_TYPE_NAME").equals("Quality")) {
                    Quality = r.getString("SCORE");
                }
                if (r.getString("VALUES_TYPE_NAME").equals("Fast")) {
                    Fast = r.getString("SCORE");
                }
                if (r.getString("VALUES_TYPE_NAME").equals("Focus")) {
                    Focus = r.getString("SCORE");
                }
                if (r.getString("VALUES_TYPE_NAME").equals("Grow")) {
                    Grow = r.getString("SCORE");
                }
                if (r.getString("VALUES_TYPE_NAME").equals("Love")) {
                    Love = r.getString("SCORE");
                }
                if (r.getString("VALUES_TYPE_NAME").equals("Teamwork")) {
                    Teamwork = r.getString("SCORE");
                }
                if (r.getString("VALUES_TYPE_NAME").equals("UserDriven")) {
                    UserDriven = r.getString("SCORE");
                }
            }
            // KPI_3_SCORE is placed before KPI_2_SCORE so that each value sits under its header
            // column.
            dataList.add(Arrays.asList(us.getString("DISPLAY_NAME"),
                    us.getString("KPI_SCORE"),
                    us.getString("KPI_1_SCORE"),
                    us.getString("KPI_3_SCORE"),
                    us.getString("KPI_2_SCORE"),
                    us.getString("VALUES_SCORE"),
                    Quality,
                    Fast,
                    Focus,
                    Grow,
                    Love,
                    Teamwork,
                    UserDriven,
                    us.getString("ALL_SCORE")));
        }
        // The period is read from the same request and used only for the sheet title, which is its
        // PERIOD value plus a fixed suffix, passed as both title arguments.
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        Record p = GlobalLogics.getPerformanceLogic().getSinglePeriod(PERIOD_ID);
        InnovExcel ie = new InnovExcel();
        String titName = p.getString("PERIOD") + "成长体系评估结果";
        byte[] buff = ie.genInnovPerformance(titName, dataList, titName);
        Configuration conf = GlobalConfig.get();
        // The storage implementation is created by reflection from the class name in
        // "service.export.excel.fileStorage", with "" as the default.
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
        // The file name is the current time with '-', ':' and ' ' removed, followed by a random
        // id, which keeps names distinct between exports.
        String file = "export_performance_" + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + "_" + RandomUtils.generateId() + ".xls";
        OutputStream out = null;
        try {
            // Wraps the storage stream in a 16 KiB buffer; flush pushes the buffered bytes before
            // the stream is closed.
            out = new BufferedOutputStream(sfs.create(file), 16*1024);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            // I/O failures are rethrown as ServerException with code 9101.
            throw new ServerException(9101, e);
        } finally {
            // closeQuietly runs on success and failure, ignores a null stream and swallows any
            // error from close.
            IOUtils.closeQuietly(out);
        }
        // The pattern's %s is replaced by the file name; the default gives "/exportFileStorage/"
        // followed by the name.
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        ie = null;
        return url0;
    }

    /**
     * Scores a values item of USER_ID in PERIOD_ID under the caller's id. The memo gets apostrophe
     * replacement, SCORE defaults to "", and IS_SUBSTRACT is passed as a raw string.
     */
    @WebMethod("performance/values_update_score")
    public boolean values_update_score(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String USER_ID = qp.getString("USER_ID", "");
        String PERIOD_ID = qp.getString("PERIOD_ID", "");
        String VALUES_TYPE_NAME = qp.getString("VALUES_TYPE_NAME", "");
        String SCORE_MEMO = qp.getString("SCORE_MEMO", "");
        SCORE_MEMO = formatString(SCORE_MEMO);
        String SCORE = qp.getString("SCORE", "");
        String SCORE_GRADING_STANDARD = qp.getString("SCORE_GRADING_STANDARD", "");
        String IS_SUBSTRACT = qp.getString("IS_SUBSTRACT", "");
        String SCORE_USER_ID = ctx.getUser_id();
        boolean b = GlobalLogics.getPerformanceLogic().updatePerformanceValuesScore(USER_ID, PERIOD_ID, VALUES_TYPE_NAME, SCORE_MEMO, SCORE_USER_ID, SCORE, SCORE_GRADING_STANDARD, IS_SUBSTRACT);
        return b;
    }
}
