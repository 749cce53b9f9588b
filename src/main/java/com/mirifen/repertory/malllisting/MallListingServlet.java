/*
 * HTTP endpoints under the "malllisting/" prefix each build a request context through
 * PortalContext and then hand the real work to logic objects obtained from GlobalLogics, returning
 * their Record, RecordSet or Boolean results. One group serves storefront data: the WeChat index,
 * per-user first-page counters and index navigation with its products. A second group manages
 * saved build pages and scheduled jobs, with listing, fetching, saving, deleting, job logs,
 * triggering and rebuilding the first page. The notify endpoints act on the in-process ScheduleJob
 * scheduler. The only state shared between calls is the memcached entry that getFirstPageCount
 * reads and writes.
 */
package com.mirifen.repertory.malllisting;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.job.ScheduleJob;
import com.mirifen.common.job.ScheduleJobEntity;
import com.mirifen.entity.t_mall_build_page;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_job;
import com.mirifen.entity.t_users;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallListingServlet extends WebMethodServlet {
    @Override
    public void init() throws ServletException {
        GlobalConfig.get();
        super.init();
    }


    @WebMethod("malllisting/getwechatindex")
    public Record getWechatIndex(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, false, false);
        return GlobalLogics.getMallListingLogic().getWechatIndex(ctx);
    }

    @WebMethod("malllisting/getfirstpagecount")
    public Record getFirstPageCount(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        // The boolean flags here differ from getWechatIndex, so the context for this endpoint is
        // built under different settings.
        Context ctx = PortalContext.getMallContext(req, response, qp, false, true);
        // The key is scoped per user. Every request without a user id shares the single key ending
        // in the underscore, so anonymous callers all read the same cached record.
        String key = "malllisting_getfirstpagecount_" + ctx.getUser_id();
        Record r = (Record) SpyMemcachedUtil.getInstance().get(key);
        // A cached record that exists but is empty is treated like a miss and rebuilt.
        if (r == null || r.size() == 0) {
            // Each per-user figure falls back to 0 when the user id is empty, so no lookup runs
            // for anonymous callers.
            int cashCount = ctx.getUser_id().isEmpty() ? 0 : GlobalLogics.getMallCashTicketLogic().getCashTicketCount(ctx.getUser_id(), 1);
            float balance = ctx.getUser_id().isEmpty() ? 0 : GlobalLogics.getMallCommonLogic().getGiftBalance(ctx.getTicket());
            int isVip = ctx.getUser_id().isEmpty() ? 0 : (GlobalLogics.getMallCommonLogic().isVip(ctx.getUser_id()) ? 1 : 0);

            // Unlike the surrounding figures, the VIP info and its two extra fields are fetched
            // without the empty-id check, so these lookups also run for anonymous callers.
            Record vipInfo = GlobalLogics.getMallVipLogic().getUserVipInfo(ctx.getUser_id());
            vipInfo.put("VIP_ORDER_COUNT",GlobalLogics.getMallVipLogic().getUserVipOrderCount(ctx.getUser_id()));
            vipInfo.put("MAX_LEVEL_ORDER_SHORT",GlobalLogics.getMallVipLogic().getMaxLevelOrderShort(ctx.getUser_id()));

            int orderCount = ctx.getUser_id().isEmpty() ? 0 : GlobalLogics.getMallOrderLogic().getCustomerOrderCount(ctx.getUser_id());
            // The two flags split customers by order count. For example, 0 orders gives isNew=1
            // and isNew5=0, 3 orders gives isNew=0 and isNew5=1, and 6 orders leaves both at 0.
            int isNew = orderCount == 0 ? 1 : 0;
            int isNew5 = orderCount <= 5 && orderCount >= 1 ? 1 : 0;

            int subscribe = 0;
            if (!ctx.getUser_id().isEmpty()) {
                // If no customer is found, subscribe keeps its default of 0. The meaning of the
                // argument 10 is defined by getCustomer.
                t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(ctx.getUser_id(), 10);
                if (customer != null) {
                    subscribe = customer.getSubscribe();
                }
            }
            r = Record.of("cashCount", cashCount, "balance", balance, "isVip", isVip, "isNew", isNew, "isNew5", isNew5, "isSubscribe", subscribe);
            //获取加速信息
            Record isOpen = GlobalLogics.getMallSpeedupLogic().isOpen(ctx);
            r.put("isOpen",isOpen);
            r.put("vipInfo", vipInfo);
            // The whole assembled record, including isOpen and vipInfo, is cached with 10 as the
            // expiry argument, so repeat calls inside that window return the same values without
            // hitting the logic layer.
            SpyMemcachedUtil.getInstance().put(key, r, 10);
        }
        return r;
    }

    @WebMethod("malllisting/get77group")
    public Record get77Group(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        // The context that is built here is discarded. The call stays only for whatever checks or
        // setup getMallContext performs on the request.
        PortalContext.getMallContext(req, response, qp, true, false);
        return GlobalLogics.getMallListingLogic().get77Group();

    }

    @WebMethod("malllisting/getEnableIndexNav")
    public RecordSet getEnableIndexNav(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getMallContext(req, response, qp, false, true);
        // If the terminal value is not numeric, Integer.parseInt throws NumberFormatException
        // instead of falling back to a default.
        int terminal = Integer.parseInt(qp.checkGetString("terminal"));
        return GlobalLogics.getMallListingLogic().getEnableIndexNav(terminal);

    }

    @WebMethod("malllisting/getIndexNavProduct")
    public RecordSet getIndexNavProduct(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, false, true);
        int terminal = Integer.parseInt(qp.checkGetString("terminal"));
        // The item type defaults to 0 when the parameter is absent.
        int itemType =(int) qp.getInt("itemType",0);
        return GlobalLogics.getMallListingLogic().getIndexNavProduct(terminal,ctx.getUser_id(),itemType );
    }

    @WebMethod("malllisting/getbuildpagelist")
    public Record getBuildPageList(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        String fullcutName = queryParams.getString("pageName", "");

        // An absent or empty pageType becomes 0. Otherwise the value is read as a number.
        long pageType = queryParams.getString("pageType", "").isEmpty() ? 0 : queryParams.getInt("pageType", 0);

        String p = queryParams.getString("page", "");
        // Paging defaults: a missing page gives 0, and a missing count gives 20. For example,
        // count=50 yields 50, and no count yields 20.
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }
        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }
        return GlobalLogics.getMallListingLogic().getbuildPageList(ctx, fullcutName, (int) pageType, page, count);
    }

    @WebMethod("malllisting/deletebuildpage")
    public Boolean deleteBuildPage(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, true);
        int buildPageId = (int) queryParams.getInt("BUILD_PAGE_ID", 0);

        return GlobalLogics.getMallListingLogic().deleteBuildPage(buildPageId);
    }

    @WebMethod("malllisting/getbuildpage")
    public Record getBuildPage(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, true);
        int buildPageId = (int) queryParams.getInt("BUILD_PAGE_ID", 0);

        return GlobalLogics.getMallListingLogic().getBuildPage(buildPageId);
    }

    @WebMethod("malllisting/savebuildpage")
    public Record saveBuildPage(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // The flag values here differ from the read endpoints. The context is kept because the
        // creating user's id and name are stamped on the page.
        Context ctx = PortalContext.getContext(req, queryParams, true, false);


        Record r = new Record();
        t_mall_build_page buildPage = new t_mall_build_page();

        String pageId = queryParams.getString("BUILD_PAGE_ID");
        // A missing or empty id becomes "0". Integer.valueOf still throws NumberFormatException
        // for any non-numeric text.
        if (pageId == null || pageId.isEmpty()) {
            pageId = "0";
        }


        buildPage.setBuildPageId(Integer.valueOf(pageId));
        buildPage.setNavType((int) queryParams.getInt("NAV_TYPE", 0));
        buildPage.setPageContent(queryParams.getString("PAGE_CONTENT", ""));
        buildPage.setPageName(queryParams.getString("PAGE_NAME", ""));
        buildPage.setPageType((int) queryParams.getInt("PAGE_TYPE", 0));
        buildPage.setSaveType((int) queryParams.getInt("SAVE_TYPE", 0));
        // The image URL is set only when a file was uploaded. The upload is saved before the name
        // check below, so it is stored even when that check then rejects the request.
        if (queryParams.getFile("IMAGE_URL") != null) {
            buildPage.setImageUrl(GlobalLogics.getMallCommonLogic().saveImage(queryParams.getFile("IMAGE_URL")));
        }
        buildPage.setCreateUserId(ctx.getUser_id());
        buildPage.setCreateUserName(ctx.getUserName());

        // The response uses status 0 with a message for validation failures and for failures
        // reported by the logic layer, and status 1 on success.
        if (buildPage.getPageName().isEmpty()) {
            r.put("status", 0);
            r.put("message", "页面名称不能空");
            return r;
        }
        ServiceResult ss = GlobalLogics.getMallListingLogic().saveBuildPage(buildPage);
        if (ss.success()) {
            r.put("status", 1);
            r.put("message", "成功");
        } else {
            r.put("status", 0);
            r.put("message", ss.getFirstErrorMessage());
        }
        return r;
    }
    @WebMethod("malllisting/getBuildPageByNavType")
    public RecordSet getBuildPageByNavType(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        PortalContext.getContext(req, queryParams, true, true);
        int navType =(int) queryParams.getInt("navType", 0);

        return GlobalLogics.getMallListingLogic().getBuildPageByNavType(navType);
    }
    @WebMethod("malllisting/getjoblist")
    public Record getJobList(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        String fullcutName = queryParams.getString("jobName", "");

        // An absent status becomes -1 rather than 0, so "no status filter" stays separate from a
        // real status value of 0.
        long status = queryParams.getString("status", "").isEmpty() ? -1 : queryParams.getInt("status", -1);

        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }
        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }
        return GlobalLogics.getMallListingLogic().getJobList(ctx, fullcutName, (int) status, page, count);
    }

    @WebMethod("malllisting/deletejob")
    public Boolean deleteJob(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, true);
        int jobId = (int) queryParams.getInt("JOB_ID", 0);
        return GlobalLogics.getMallListingLogic().deleteJob(jobId);
    }

    @WebMethod("malllisting/getjob")
    public Record getJob(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, true);
        int jobId = (int) queryParams.getInt("JOB_ID", 0);
        return GlobalLogics.getMallListingLogic().getJob(jobId);
    }

    @WebMethod("malllisting/savejob")
    public Record saveJob(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, true, false);
        Record r = new Record();
        String jobs = queryParams.getString("jobs");
        // If the jobs payload is empty, the method returns early with status 0 and makes no JSON
        // or database call.
        if (jobs.isEmpty()) {
            r.put("status", 0);
            r.put("message", "jobs为空，无法保存");
            return r;
        }
        t_mall_job job = null;
        try {
            // The payload is a JSON object mapped onto t_mall_job. A ServerException from the
            // conversion is reported as status 0 instead of being propagated.
            job = JsonUtils.fromJson(jobs, t_mall_job.class);
        } catch (ServerException e) {
            r.put("status", 0);
            r.put("message", "json装换失败");
            return r;
        }
        if (job == null) {
            r.put("status", 0);
            r.put("message", "job对象为空");
            return r;
        }
        // getJobName() must not return null here, because isEmpty is called on it directly.
        if (job.getJobName().isEmpty()) {
            r.put("status", 0);
            r.put("message", "Job名称不能空");
            return r;
        }
        // The creator is recorded as the display name of the user in the context, or as an empty
        // string when no such user exists.
        t_users users = GlobalLogics.getUser().getUserById(ctx.getUser_id());
        job.setCreateUser(users == null ? "" : users.getDisplayName());
        ServiceResult ss = GlobalLogics.getMallListingLogic().saveJob(job);
        if (ss.success()) {
            r.put("status", 1);
            r.put("message", "成功");
        } else {
            r.put("status", 0);
            r.put("message", ss.getFirstErrorMessage());
        }
        return r;
    }

    @WebMethod("malllisting/getjobloglist")
    public Record getJobLogList(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        Context ctx = PortalContext.getContext(req, queryParams, true, true);

        // An absent jobId becomes 0 before it is passed to the log query. Page and count follow
        // the same defaults as the other list endpoints.
        long jobId = queryParams.getString("jobId", "").isEmpty() ? 0 : queryParams.getInt("jobId", 0);
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }
        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }
        return GlobalLogics.getMallListingLogic().getJobLogList(ctx, jobId, page, count);
    }

    @WebMethod("malllisting/triggerJob")
    public Record triggerJob(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        PortalContext.getContext(req, queryParams, true, true);
        int jobId = (int) queryParams.getInt("JOB_ID", 0);
        // The second argument is 1 here, while notifyTriggerJob passes 2 to the same logic method.
        return GlobalLogics.getMallListingLogic().triggerJob(jobId, 1);
    }

    @WebMethod("malllisting/buildFirstPageV2")
    public Record buildFirstPageV2(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        PortalContext.getContext(req, queryParams, true, true);
        int terminal = (int) queryParams.getInt("terminal", 0);
        // The second argument to buildFirstPageV2 is fixed at 0.
        ServiceResult ss = GlobalLogics.getMallListingLogic().buildFirstPageV2(terminal, 0);
        // The status is 1 or 0 depending on success, but the message is always the first error
        // message, whether or not the build succeeded.
        return Record.of("status", ss.success() ? 1 : 0, "message", ss.getFirstErrorMessage());
    }


    @WebMethod("malllisting/notifyUpdateJob")
    public Record notifyUpdateJob(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        PortalContext.getContext(req, queryParams, true, true);
        int jobId = (int) queryParams.getInt("JOB_ID", 0);
        // The scheduler is re-initialised for this job id, and the reply always reports success
        // because it does not depend on the outcome of that call.
        ScheduleJob.init(jobId);
        return Record.of("status", 1, "message", "执行成功");

    }

    @WebMethod("malllisting/notifyDelJob")
    public Record notifyDelJob(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        PortalContext.getContext(req, queryParams, true, true);
        int jobId = (int) queryParams.getInt("JOB_ID", 0);
        // The first entry returned by getEnabledJobs is cast to ScheduleJobEntity and removed from
        // the scheduler. As in notifyUpdateJob, the reply always reports success.
        ScheduleJob.removeJob((ScheduleJobEntity) GlobalLogics.getMallListingLogic().getEnabledJobs(jobId).get(0));
        return Record.of("status", 1, "message", "执行成功");

    }

    @WebMethod("malllisting/notifyTriggerJob")
    public Record notifyTriggerJob(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {

        PortalContext.getContext(req, queryParams, true, true);
        int jobId = (int) queryParams.getInt("JOB_ID", 0);
        // This is the same trigger path as triggerJob, but with 2 as the second argument.
        return GlobalLogics.getMallListingLogic().triggerJob(jobId, 2);

    }
}
