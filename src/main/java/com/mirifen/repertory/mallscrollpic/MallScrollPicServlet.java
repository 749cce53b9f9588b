/*
 * Exposes the mall carousel-picture operations as web methods: each handler reads its parameters
 * from QueryParams, hands them to the shared logic object from
 * GlobalLogics.getMallScrollPicLogic(), and returns either that object's Record or RecordSet or a
 * small Record built from its success flag. Most handlers first obtain a request Context through
 * PortalContext; the two enable-picture endpoints use getMallContext with the response as well,
 * and the two html-building endpoints obtain none. Numeric ids default to 0 when absent.
 */
package com.mirifen.repertory.mallscrollpic;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.enums.ScrollPicConstants;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallScrollPicServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {
        // GlobalConfig.get() runs before the base class's init, so the global configuration is
        // obtained before WebMethodServlet sets itself up; keep this order when adding setup
        // steps.
        GlobalConfig.get();
        super.init();
    }

    /**
     * The outcome is reported under the key "state" (1 or 0) with a Chinese save-succeeded or
     * save-failed message; the status-change and delete handlers use the key "status" instead, so
     * clients must read the key that matches the endpoint.
     */
    @WebMethod("mallscrollpic/savescrollpic")
    public Record saveScrollPic(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        boolean success = GlobalLogics.getMallScrollPicLogic().saveScrollPic(qp).success();
        Record res = new Record();
        res.put("state", success ? 1 : 0);
        res.put("message", success ? "保存成功" : "保存失败");
        return res;
    }

    /**
     * Same response shape as saveScrollPic, keyed "state", and the raw QueryParams go to the
     * logic, so the detail fields are read there rather than here.
     */
    @WebMethod("mallscrollpic/savescrollpicdetail")
    public Record saveScrollPicDetail(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        boolean success = GlobalLogics.getMallScrollPicLogic().saveScrollPicDetail(qp).success();
        Record res = new Record();
        res.put("state", success ? 1 : 0);
        res.put("message", success ? "保存成功" : "保存失败");
        return res;
    }

    @WebMethod("mallscrollpic/getscrollpiclist")
    public RecordSet getScrollPicList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        // A missing SCROLL_NAME becomes the empty string, which is passed to the logic unchanged.
        String scrollName = qp.getString("SCROLL_NAME", "");
        RecordSet rs = GlobalLogics.getMallScrollPicLogic().getScrollPicList(scrollName);
        return rs;
    }

    @WebMethod("mallscrollpic/getscrollpicdetaillist")
    public RecordSet getScrollPicDetailList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        // The cast narrows getInt's result to int; a missing scrollid becomes 0, so a request
        // without it asks the logic for the detail list of scroll 0.
        int scrollId = (int) qp.getInt("scrollid", 0);
        RecordSet rs = GlobalLogics.getMallScrollPicLogic().getScrollPicDetailList(scrollId);
        return rs;
    }

    @WebMethod("mallscrollpic/getscrollpic")
    public Record getScrollPic(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        int scrollId = (int) qp.getInt("scrollid", 0);
        return GlobalLogics.getMallScrollPicLogic().getScrollPic(scrollId);
    }

    @WebMethod("mallscrollpic/getscrollpicdetail")
    public Record getScrollPicDetail(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        int scrollDetailId = (int) qp.getInt("scrolldetailid", 0);
        return GlobalLogics.getMallScrollPicLogic().getScrollPicDetail(scrollDetailId);
    }

    @WebMethod("mallscrollpic/updatescrollstatus")
    public Record updateScrollStatus(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        // Unlike the save handlers, the result key here is "status"; 1 means the logic reported
        // success.
        int scrollId = (int) qp.getInt("scrollid", 0);
        boolean success = GlobalLogics.getMallScrollPicLogic().updateScrollStatus(scrollId).success();
        Record res = new Record();
        res.put("status", success ? 1 : 0);
        res.put("message", success ? "保存成功" : "保存失败");
        return res;
    }

    @WebMethod("mallscrollpic/updatescrolldetailstatus")
    public Record updateScrollDetailStatus(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        int scrollDetailId = (int) qp.getInt("scrolldetailid", 0);
        boolean success = GlobalLogics.getMallScrollPicLogic().updateScrollDetailStatus(scrollDetailId).success();
        Record res = new Record();
        res.put("status", success ? 1 : 0);
        res.put("message", success ? "保存成功" : "保存失败");
        return res;
    }

    @WebMethod("mallscrollpic/deletescrolldetail")
    public Record deleteScrollDetail(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        // Same "status" shape but with a delete-succeeded or delete-failed message; a missing
        // scrolldetailid sends 0 to the logic.
        int scrollDetailId = (int) qp.getInt("scrolldetailid", 0);
        boolean success = GlobalLogics.getMallScrollPicLogic().deleteScrollDetail(scrollDetailId).success();
        Record res = new Record();
        res.put("status", success ? 1 : 0);
        res.put("message", success ? "删除成功" : "删除失败");
        return res;
    }

    @WebMethod("mallscrollpic/deletescroll")
    public Record deleteScroll(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getContext(req, qp, true, false);
        int scrollId = (int) qp.getInt("scrollid", 0);
        boolean success = GlobalLogics.getMallScrollPicLogic().deleteScroll(scrollId).success();
        Record res = new Record();
        res.put("status", success ? 1 : 0);
        res.put("message", success ? "删除成功" : "删除失败");
        return res;
    }

    @WebMethod("mallscrollpic/buildscrollpichtml")
    public boolean buildScrollPicHtml(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        // No context is obtained here; the logic's boolean is returned as the response directly.
        return GlobalLogics.getMallScrollPicLogic().buildScrollPicHtml();
    }

    /**
     * 发布轮播图
     */
    @WebMethod("mallscrollpic/buildReleaseScrollpichtml")
    public boolean buildReleaseScrollpichtml(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        String systemId = qp.getString("systemId", "");
        // A missing or empty systemId returns false without reaching the logic, so callers see the
        // same false as a failed build.
        if (systemId == null || "".equals(systemId)){
            return false;
        }
        return GlobalLogics.getMallScrollPicLogic().buildReleaseScrollpichtml(systemId);
    }

    @WebMethod("mallscrollpic/getEnableScrollPic")
    public RecordSet getEnableScrollPic(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getMallContext(req,response, qp, false,true);
        // Site and picture types are fixed to WechatMall and HomePage; only the context varies per
        // request.
        return GlobalLogics.getMallScrollPicLogic().getEnableScrollPic(ScrollPicConstants.SiteType.WechatMall,ScrollPicConstants.PicType.HomePage,context);
    }

    @WebMethod("mallscrollpic/getEnableScrollPics")
    public Record getEnableScrollPics(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getMallContext(req,response, qp, false,true);
        // Both types default to 0 when absent; 0 then passes only if the matching exists check
        // accepts it.
        Integer siteType = (int)qp.getInt("siteType", 0);
        Integer picType = (int)qp.getInt("picType", 0);

        // For site types 1 and 4 the context is rebuilt with the first flag set to true (the
        // inline comment marks these as login cases), replacing the one built above; this happens
        // before validation, so siteType=4 with an unknown picType still rebuilds the context and
        // then returns the error.
        if(siteType == 1 || siteType == 4) {//登录
            context = PortalContext.getMallContext(req,response, qp, true,true);
        }

        // Invalid types yield status 0 with a parameter-error message; otherwise the RecordSet is
        // wrapped under "data" with status 1.
        if(!ScrollPicConstants.SiteType.exists(siteType) || !ScrollPicConstants.PicType.exists(picType))
            return Record.of("status",0,  "message", "参数错误");
        RecordSet rs = GlobalLogics.getMallScrollPicLogic().getEnableScrollPic(siteType,picType,context);

        return Record.of("status",1,  "data", rs);
    }

}
