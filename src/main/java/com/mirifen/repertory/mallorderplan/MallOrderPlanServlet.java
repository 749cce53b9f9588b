/*
 * Exposes order-plan operations as web methods on WebMethodServlet. Each handler builds a context
 * from the request, checks the query parameters, reshapes them into Record or RecordSet values,
 * and delegates to logic objects obtained from GlobalLogics. Customer handlers use
 * PortalContext.getMallContext and the logged-in user id, while the report handlers use
 * PortalContext.getContext and only date parameters. The topay handler runs its calls in a fixed
 * order: create the order, log it, update the plan message and plan, then start payment. In one
 * case it writes a payment form straight into the response. Product lists arrive as URL-encoded
 * JSON arrays, and right curly quotes in them become ASCII double quotes before parsing.
 */
package com.mirifen.repertory.mallorderplan;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;

public class MallOrderPlanServlet extends WebMethodServlet {
    /**
     * GlobalConfig.get() is called before super.init(), so the global configuration is loaded
     * before the base servlet runs its own setup.
     */
    @Override
    public void init() throws ServletException {
        // 初始化全局配置
        GlobalConfig.get();
        super.init();
    }

    @WebMethod(value = "mallorderplan/getOrderPlanConfig")
    public Record getOrderPlanConfig(final HttpServletRequest req,
                                      final HttpServletResponse resp, final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getMallContext(req,resp,qp,true,true);
        return GlobalLogics.getMallOrderPlanLogic().getOrderPlanConfig();
    }

    @WebMethod(value = "mallorderplan/getCustomerOrderPlan")
    public Record getCustomerOrderPlan(final HttpServletRequest req,
                                      final HttpServletResponse resp, final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getMallContext(req,resp,qp,true,true);
        String addrId =  qp.getString("addrId", "");
        // The address id goes to the two-argument getCustomerOrderPlan overload, and a missing
        // addrId becomes an empty string rather than null.
        return GlobalLogics.getMallOrderPlanLogic().getCustomerOrderPlan(portalContext.getUser_id(),addrId);
    }

    @WebMethod(value = "mallorderplan/SaveOrderPlan")
    public Record SaveOrderPlan(final HttpServletRequest req,
                                       final HttpServletResponse resp, final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getMallContext(req,resp,qp,true,true);
        Record r = new Record();
        // QueryParams.getInt returns a long, hence the casts. orderPlanType defaults to 0 and
        // status defaults to -1, both outside their valid values, so a missing parameter fails the
        // checks below.
        int type =  (int)qp.getInt("orderPlanType", 0L);//保存类型
        int logPlanType =  (int)qp.getInt("logPlanType", 0L);//日志计划类型
        int status =  (int)qp.getInt("status", -1L);//0:关闭，1：开启
        // Every save sends orderPlanType and logPlanType to the logic, together with exactly one
        // of USER_STATUS, PERIOD, ADDR_ID or products, chosen by type.
        r.put("orderPlanType",type);
        r.put("logPlanType",logPlanType);
        // Only types 1 to 4 are accepted: 1 sets the on/off status, 2 sets the reminder interval,
        // 3 sets the delivery address, and 4 sets the product list.
        if(type<1 || type>4)return Record.of("status",0,"message","保存类型不正确");
        if(type==1){
            if(status!=0 && status!=1)return Record.of("status",0,"message","状态不正确");
            r.put("USER_STATUS",status);
        }
        if(type==2){
            int period = (int)qp.getInt("period", 0L);//提醒间隔
            // The allowed intervals come from the comma-separated Plan5 config value. For example,
            // with Plan5 "7,14,30", period 14 gives indexOf 1 and is saved, while period 10 gives
            // -1 and is rejected. An empty Plan5 splits into a single empty string, so every
            // period is rejected.
            String plan5 = GlobalLogics.getMallOrderPlanLogic().getOrderPlanConfig().getString("Plan5", "");
            if(ArrayUtils.indexOf(plan5.split(","),String.valueOf(period))<0)return Record.of("status",0,"message","提醒间隔不正确");
            r.put("PERIOD",period);
        }
        if(type==3){
            String addressId =  qp.getString("addressId", "");//收货地址
            // The address must belong to this user: an empty record from getConsigneeAddress
            // rejects the save. Only the id is stored, not the address record.
            Record addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(portalContext.getUser_id(), addressId);
            if(addr.size()==0)return Record.of("status", 0, "message", "收货地址不正确");
            r.put("ADDR_ID",addressId);
        }
        if(type==4){
            try{
                // Any exception from decoding, parsing or the size check lands in the catch below
                // and returns the format error. A parse that yields no rows gets its own message.
                String p = URLDecoder.decode(qp.getString("products", ""), "UTF-8");//商品
                //中文右引号替换为英文双引号
                p= p.replace("”","\"");
                RecordSet products = JsonUtils.fromJson(p, RecordSet.class);
                if(products.size()==0){
                    return Record.of("status", 0, "message", "没有设置商品");
                }
                r.put("products", products);
            }catch (Exception e){
                return Record.of("status", 0, "message", "商品格式不正确");
            }

        }
        if(r.size()==0){
            return Record.of("status",0,"message","没有需要保存的信息");
        }
        return GlobalLogics.getMallOrderPlanLogic().SaveOrderPlan(portalContext.getUser_id(), r);
    }

    @WebMethod(value = "mallorderplan/sendOrderPlanMessage")
    public Record sendOrderPlanMessage(final HttpServletRequest req,
                                        final HttpServletResponse resp, final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getMallContext(req, resp, qp, true, true);
        String c = GlobalLogics.getMallOrderPlanLogic().sendTextMessage("TEST_OPENID_PLACEHOLDER","1");
        return Record.of("message",c);
    }

    @WebMethod(value = "mallorderplan/getCustomerOrderPlanForEditOrder")
    public Record getCustomerOrderPlanForEditOrder(final HttpServletRequest req,
                                              final HttpServletResponse resp, final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getMallContext(req,resp,qp,true,true);
        String addrId =  qp.getString("addrId", "");
        String product = qp.getString("products", "");//商品
        product= URLDecoder.decode(product, "UTF-8");
        RecordSet products = new RecordSet();
        List<Record> productList = new ArrayList<>();
        //格式[{"productId":"12080","quantity":1},{"productId":"0649","quantity":1}]
        if (!product.isEmpty()) {
            product = product.replace("”", "\"");
            products = JsonUtils.fromJson(product, RecordSet.class);
        }
        return GlobalLogics.getMallOrderPlanLogic().getCustomerOrderPlanForEditOrder(portalContext.getUser_id(),addrId,products);
    }

    @WebMethod(value = "mallorderplan/topay")
    public Record topay(final HttpServletRequest req,
                                        final HttpServletResponse resp, final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getMallContext(req,resp,qp,true,true);
        Record rd = new Record();
        rd.put("addrId",qp.getString("addrId", ""));
        rd.put("deliver",qp.getString("deliver", ""));
        // The bind code is the DICTIONARY_NAME of dictionary entry 10/"6". It is used to look up
        // the customer's usable cash ticket and is also passed to createOrder as bindcode.
        String bindcode = GlobalLogics.getMallCommonLogic().getDictionay(10,"6").getString("DICTIONARY_NAME");
        String cashNo = GlobalLogics.getMallOrderPlanLogic().getOrderPlanEnablecashTicket(portalContext.getUser_id(),bindcode);
        rd.put("cashno", cashNo);
        rd.put("channelId", "1");
        rd.put("paypassword", qp.getString("paypassword", ""));
        rd.put("buyType", 0);
        rd.put("orderType", 1);
        rd.put("payType", 2);
        int activeOrder = 0;
        // activeOrder is always 0 here, so isgiftBalance always takes the isgift query value,
        // which defaults to 0.
        rd.put("isgiftBalance", activeOrder == 1 ? 0 : qp.getInt("isgift", 0l));
        rd.put("isCache", 0);
        rd.put("orderClass", 1);
        rd.put("activeOrder", activeOrder);
        rd.put("formId", "");
        rd.put("buyFlag", 1);
        rd.put("orderSource", CacheItemConstants.buyCacheKeyType.openPlan);//来源为订货计划
        rd.put("source",qp.getString("source"));//api version
        String isOpenOrderPlan = qp.getString("isOpenOrderPlan", "-1");//是否开启订货计划
        // "0" is folded into "-1", so SaveOrderPlanByOrder sees "-1" both when the parameter is
        // "0" and when it is absent.
        if (isOpenOrderPlan.equals("0")) isOpenOrderPlan = "-1";
        rd.put("bindcode",bindcode);
        String product = qp.getString("products");
        product = URLDecoder.decode(product, "UTF-8");
        List<Record> productList = new ArrayList<>();
        if (!product.isEmpty()) {
            product = product.replace("”", "\"");
            rd.put("products", JsonUtils.fromJson(product, RecordSet.class));
        }
        // createOrder receives the request, the context and the assembled rd; on success, its
        // dynamic data is the main order number read below.
        ServiceResult result = GlobalLogics.getMallOrderLogic().createOrder(
                req, portalContext, rd);
        // The outcome is logged whether or not creation succeeded, with the first error message
        // and description joined by a comma.
        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城",result.success(),"Import",result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());
        System.out.println("json:" + result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());
        int status = result.success() ? 1 : 0;
        String message = result.getFirstErrorMessage();
        String payJsUrl = "";
        String mainOrderNo = "";
        Record s = new Record();
        // These steps run only after a successful order, in this order. First the latest plan
        // message is marked with the new order number, with source "3" and the api version. Then
        // the plan is saved from the order with getFrom 4, and only then does payment start. As a
        // result, the plan updates stand even if payment later fails.
        if (result.success()) {
            mainOrderNo = (String) result.getDynamicData();
            Record orderPlanMessage = GlobalLogics.getMallOrderPlanLogic().getLastOrderPlanMessage(portalContext.getUser_id());
            GlobalLogics.getMallOrderPlanLogic().orderSuccessUpdateOrderPlanMessage(portalContext.getUser_id(),orderPlanMessage,mainOrderNo,"3",rd.getString("source"));
            GlobalLogics.getMallOrderPlanLogic().SaveOrderPlanByOrder(portalContext.getUser_id(), mainOrderNo,isOpenOrderPlan,4);

            s = GlobalLogics.getMallOrderLogic().pay(portalContext, mainOrderNo,
                    true, req);
            // For payType 6 with status 5, the Alipay form HTML is written to the response using
            // the charset from the pay result, and the writer is flushed and closed. The method
            // still goes on to return a record afterwards.
            if(s.getInt("payType")==6) {
                //支付宝待支付时直接输出支付表单
                if(s.getInt("status")==5){
                    try {//跳转到支付页面
                        resp.setContentType("text/html;charset=" + s.getString("alipay_CHARSET"));
                        resp.getWriter().write(s.getString("alipay_form"));//直接将完整的表单html输出到页面
                        resp.getWriter().flush();
                        resp.getWriter().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The pay result replaces the status, url and message from order creation, with
            // message defaulting to empty.
            status = (int)s.getInt("status");
            payJsUrl = s.getString("url");
            message = s.getString("message", "");
        }
        // When s is empty, as after a failed creation, the reply is built from creation's status
        // 0, an empty url and orderno, and createOrder's first error message. Otherwise the pay
        // record is returned with orderno added.
        if (s.size() == 0) return Record.of("status", status, "url", payJsUrl, "orderno", mainOrderNo, "message", message);
        s.put("orderno",mainOrderNo);
        return s;
    }

    @WebMethod(value = "mallorderplan/generateOrderPlanMessage")
    public Record generateOrderPlanMessage(final HttpServletRequest req,
                                       final HttpServletResponse resp, final  QueryParams qp) throws UnsupportedEncodingException {
        // No context is built and no date is passed: the logic gets an empty yyyymmdd string, and
        // the caller always receives an empty record.
        GlobalLogics.getMallOrderPlanLogic().generateOrderPlanMessage("");
        return new Record();
    }

    @WebMethod(value = "mallorderplan/getOrderPlanDeliver")
    public Record getOrderPlanDeliver(final HttpServletRequest req,
                                              final HttpServletResponse resp, final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getMallContext(req, resp, qp, true, true);
        String addrId = qp.getString("addrId");//收货地址id
        // This calls the context-based getConsigneeAddress overload, not the user-id overload that
        // SaveOrderPlan uses.
        Record addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(portalContext, addrId);
        Date date = GlobalLogics.getMallDeliverLogic().getDefaultBeginDate();
        List<GroupProductEntity> products = new ArrayList<>();
        try {
            String p = URLDecoder.decode(qp.getString("products", ""), "UTF-8");//参与配送商品
            //中文右引号替换为英文双引号
            p = p.replace("”", "\"");
            RecordSet pRec = JsonUtils.fromJson(p, RecordSet.class);
            if (pRec.size() == 0) {
                return Record.of("status", 0, "message", "没有设置商品");
            }
            // Each parsed row becomes a GroupProductEntity with group type 4, built from productId
            // and quantity. Exceptions while building these entities are also caught below and
            // reported as a format error.
            for (Record r : pRec) {
                GroupProductEntity gp = new GroupProductEntity();
                gp.setGroupType(4);
                gp.setProductId(r.getString("productId"));
                gp.setQuantity((int) r.getInt("quantity"));
                products.add(gp);
            }

        } catch (Exception e) {
            return Record.of("status", 0, "message", "商品格式不正确");
        }

        // The delivery lookup uses the address's province, city and area ids and its text, plus
        // the default begin date, the product list, InventoryConfig.yunyingId and the wechat
        // channel.
        DeliverEntity deliverEntity=GlobalLogics.getMallDeliverLogic().getDeliverFromCache((int) addr.getInt("PROVINCE_ID"), (int) addr.getInt("CITY_ID"), (int) addr.getInt("AREA_ID"), date, products, true, addr.getString("ADDRESS")
                , InventoryConfig.yunyingId,ChannelConstants.wechat);

        // A deliver id of 0 counts as no delivery option, so the can't-deliver message is returned
        // instead of the entity.
        if(deliverEntity.getDeliverId() != 0){
            return Record.of("status", 1, "message","","deliver",deliverEntity);
        }
        return Record.of("status",0,"message", "选择的商品无法配送，请重新选择");
    }

    @WebMethod(value = "mallorderplan/getOrderPlanOpenReport")
    public Record getOrderPlanOpenReport(final HttpServletRequest req,final  QueryParams qp) throws UnsupportedEncodingException {
        // Reports use PortalContext.getContext rather than the mall context. sdate and edate both
        // default to DateUtils.date(), so omitting them makes the range start and end on the same
        // value; logPlanType defaults to 2.
        Context portalContext = PortalContext.getContext(req, qp, true, true);
        String sdate = qp.getString("sdate", DateUtils.date());
        String edate = qp.getString("edate", DateUtils.date());
        int logPlanType = (int)qp.getInt("logPlanType", 2l);
        return GlobalLogics.getMallOrderPlanLogic().getOrderPlanOpenReport(sdate,edate,logPlanType);
    }

    @WebMethod(value = "mallorderplan/getOrderPlanTimeReport")
    public RecordSet getOrderPlanTimeReport(final HttpServletRequest req,final  QueryParams qp) throws UnsupportedEncodingException {
        // Uses the same context and date defaults as the open report, and passes the range to the
        // logic unchanged.
        Context portalContext = PortalContext.getContext(req, qp, true, true);
        String sdate = qp.getString("sdate", DateUtils.date());
        String edate = qp.getString("edate", DateUtils.date());
        return GlobalLogics.getMallOrderPlanLogic().getOrderPlanTimeReport(sdate,edate);
    }

    @WebMethod(value = "mallorderplan/getOrderPlanOrderReport")
    public RecordSet getOrderPlanOrderReport(final HttpServletRequest req,final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getContext(req, qp, true, true);
        String sdate = qp.getString("sdate", DateUtils.date());
        String edate = qp.getString("edate", DateUtils.date());
        // This endpoint is served by getOrderPlanOrderReportV2, not by the logic method with the
        // same name.
        return GlobalLogics.getMallOrderPlanLogic().getOrderPlanOrderReportV2(sdate,edate);
    }

    @WebMethod(value = "mallorderplan/getOrderPlanOrderReport1")
    public RecordSet getOrderPlanOrderReport1(final HttpServletRequest req,final  QueryParams qp) throws UnsupportedEncodingException {
        Context portalContext = PortalContext.getContext(req, qp, true, true);
        String sdate = qp.getString("sdate", DateUtils.date());
        String edate = qp.getString("edate", DateUtils.date());
        // The "1" endpoint maps to getOrderPlanOrderReport1 with the same defaulted date range.
        return GlobalLogics.getMallOrderPlanLogic().getOrderPlanOrderReport1(sdate,edate);
    }

}
