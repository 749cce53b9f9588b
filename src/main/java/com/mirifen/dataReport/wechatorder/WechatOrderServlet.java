/*
 * Exposes the WeChat order reports as web methods routed by their @WebMethod paths. Each report
 * handler runs PortalContext.getContext first, then reads PAGE and COUNT, defaulting to page 1
 * with 20 rows. It then delegates to the WechatOrderLogic obtained from GlobalLogics and returns
 * its Record unchanged. The channel and customer handlers come in pairs that differ only in the
 * "type" value they write into the params before delegating. taskData skips the portal context
 * step and triggers a rebuild instead.
 */
package com.mirifen.dataReport.wechatorder;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WechatOrderServlet extends WebMethodServlet {
    @Override
    public void init() throws ServletException {
        // Touches the global configuration before the base servlet's own initialisation runs.
        GlobalConfig.get();
        super.init();
    }


    @WebMethod(value = "reportWechatOrder/taskData")
    public Record taskData(HttpServletRequest req , QueryParams qp){
        // Missing dates become empty strings and are passed to buildOrders as they are. How empty
        // values are treated is left to the logic layer.
        String beginDate = qp.getString("beginDate", "");
        String endDate = qp.getString("endDate", "");
        GlobalLogics.getWechatOrderLogic().buildOrders(beginDate, endDate);
        // An empty Record is returned whatever the rebuild did. Any exception from buildOrders
        // propagates out of this method.
        return new Record();
    }


    /**
     * 根据渠道类型分类
     * @param params - 传入参数集合
     */
    @WebMethod(value = "reportWechatOrder/getMonthOrderChannel1")
    public Record getMonthOrderChannel1(HttpServletRequest request,QueryParams params,HttpServletResponse response) throws UnsupportedEncodingException {
        // The return value is discarded. The call happens before any paging values are read from
        // params.
        PortalContext.getContext(request,params,true,false);
        Record record = new Record();
        // With neither parameter sent, the logic layer is asked for page 1 with 20 rows per page.
        int page = (int) params.getInt("PAGE", 1);						//当前页
        int count = (int) params.getInt("COUNT", 20);					//每页显示条数
        // This overwrites any client-supplied "type", so this path always queries variant 1.
        params.put("type", 1);
        record = GlobalLogics.getWechatOrderLogic().getMonthOrderChannel(page, count, params);

        return record;
    }
    @WebMethod(value = "reportWechatOrder/getMonthOrderChannel2")
    public Record getMonthOrderChannel2(HttpServletRequest request,QueryParams params,HttpServletResponse response) throws UnsupportedEncodingException {
        PortalContext.getContext(request,params,true,false);
        Record record = new Record();
        int page = (int) params.getInt("PAGE", 1);						//当前页
        int count = (int) params.getInt("COUNT", 20);					//每页显示条数
        // The same as getMonthOrderChannel1 apart from this value, which selects variant 2.
        params.put("type", 2);
        record = GlobalLogics.getWechatOrderLogic().getMonthOrderChannel(page, count, params);

        return record;
    }

    /**
     * 根据客户类型分类
     * @param params - 传入参数集合
     *   			  type -- 1：新客户，2：老客户
     */
    @WebMethod(value = "reportWechatOrder/getMonthOrderCustomer1")
    public Record getMonthOrderCustomer1(HttpServletRequest request,QueryParams params,HttpServletResponse response) throws UnsupportedEncodingException {
        PortalContext.getContext(request,params,true,false);
        Record record = new Record();
        int page = (int) params.getInt("PAGE", 1);					//当前页
        int count = (int) params.getInt("COUNT", 20);				//每页显示条数
        // Forces the new-customer variant regardless of what the request sent.
        params.put("type", 1);
        record = GlobalLogics.getWechatOrderLogic().getMonthOrderCustomer(page, count, params);
        return record;
    }
    @WebMethod(value = "reportWechatOrder/getMonthOrderCustomer2")
    public Record getMonthOrderCustomer2(HttpServletRequest request,QueryParams params,HttpServletResponse response) throws UnsupportedEncodingException {
        PortalContext.getContext(request,params,true,false);
        Record record = new Record();
        int page = (int) params.getInt("PAGE", 1);					//当前页
        int count = (int) params.getInt("COUNT", 20);				//每页显示条数
        // Forces the old-customer variant regardless of what the request sent.
        params.put("type", 2);
        record = GlobalLogics.getWechatOrderLogic().getMonthOrderCustomer(page, count, params);
        return record;
    }

    /**
     * 获取明细
     * @param params - 传入参数集合
     */
    @WebMethod(value = "reportWechatOrder/getMonthOrderDetail")
    public Record getMonthOrderDetail(HttpServletRequest request,QueryParams params,HttpServletResponse response) throws UnsupportedEncodingException {
        PortalContext.getContext(request,params,true,false);
        Record record = new Record();
        int page = (int) params.getInt("PAGE", 1);					//当前页
        int count = (int) params.getInt("COUNT", 20);				//每页显示条数
        // No "type" is injected here, so the params reach the logic layer as received after the
        // portal context call.
        record = GlobalLogics.getWechatOrderLogic().getMonthOrderDetail(page, count, params);
        return record;
    }

    /**
     * 获取 产品购买情况
     * @param params - 传入参数集合
     */
    @WebMethod(value = "reportWechatOrder/getMonthOrderProduct")
    public Record getMonthOrderProduct(HttpServletRequest request,QueryParams params,HttpServletResponse response) throws UnsupportedEncodingException {
        PortalContext.getContext(request,params,true,false);
        Record record = new Record();
        int page = (int) params.getInt("PAGE", 1);					//当前页
        int count = (int) params.getInt("COUNT", 20);				//每页显示条数
        // Paging is handled the same way as the other reports, and filtering is left entirely to
        // the logic layer.
        record = GlobalLogics.getWechatOrderLogic().getMonthOrderProduct(page, count, params);
        return record;
    }


    /**
     * 根据下单区域分类
     * @param params - 传入参数集合
     */
    @WebMethod(value = "reportWechatOrder/getMonthOrderRegion")
    public Record getMonthOrderRegion(HttpServletRequest request,QueryParams params,HttpServletResponse response) throws UnsupportedEncodingException {
        PortalContext.getContext(request,params,true,false);
        Record record = new Record();
        int page = (int) params.getInt("PAGE", 1);					//当前页
        int count = (int) params.getInt("COUNT", 20);				//每页显示条数
        // The region report takes no forced "type", unlike the channel and customer endpoints.
        record = GlobalLogics.getWechatOrderLogic().getMonthOrderRegion(page, count, params);
        return record;
    }
}
