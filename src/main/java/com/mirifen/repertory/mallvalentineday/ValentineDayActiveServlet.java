/*
 * Exposes the Valentine's and related campaign endpoints. Each one is bound to a "valentine/..."
 * path by WebMethod and receives the request, the parsed QueryParams and usually the response.
 * Most handlers resolve a Context through PortalContext and reject a missing or validSql-failing
 * parameter with an early BaseReponse. They copy the remaining values into a Record or an entity
 * and pass it to a logic object from GlobalLogics, mostly getMallValentineDayLogic. State shared
 * across requests lives in memcached through SpyMemcachedUtil: one global active bindcode, a
 * per-openid record for unsubscribed users, and short-lived keys that make signUp, praise,
 * sendCoupon4Com and the share-poster message ignore repeats. Status meanings differ per handler,
 * and export endpoints send an Excel file through the response instead of returning data.
 */
package com.mirifen.repertory.mallvalentineday;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.ExcelHelpUtil;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringFilter;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_company;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_mall_media_order;
import com.mirifen.entity.t_sys_city;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.wxuser.user.JwUserAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Declares no fields, so every handler keeps its per-request data in locals, and anything that
 * must outlive a request goes to memcached or the logic layer.
 */
public class ValentineDayActiveServlet extends WebMethodServlet {
    /**
     * Startup is left empty; each handler fetches its collaborators from GlobalLogics on every
     * call instead of holding them here.
     */
    @Override
    public void init() throws ServletException {
    }

    /**
     * Starts the activity for the caller. An empty bindcode returns status -1 with an empty
     * message. Otherwise the bindcode is stored in memcached before the logic's startActive runs,
     * so the stored value is in place even if that call fails.
     */
    @WebMethod(value = "valentine/startActive")
    public BaseReponse<String> startActive(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        String bindCode = qp.getString("bindcode", "");
        BaseReponse<String> baseReponse = new BaseReponse<>();
        if (StringUtil.isEmpty(bindCode)) {
            baseReponse.setmsg("");
            baseReponse.setstatus(-1);
            return baseReponse;
        } else {
            // The key is fixed, not per user, and no expiry is given, so each accepted call
            // replaces the bindcode that any earlier request from any user stored.
            SpyMemcachedUtil.getInstance().put("Active:bindcode:valentine", bindCode);
        }
        return GlobalLogics.getMallValentineDayLogic().startActive(ctx, qp);
    }

    /**
     * 点击情人节活动-获取首题内容
     */
    @WebMethod(value = "valentine/getNextQeustion")
    public BaseReponse<Record> getNextQuestion(HttpServletRequest req,HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response,qp, true, false);
        String bindCode=qp.getString("bindcode","");
        BaseReponse<Record> baseReponse = new BaseReponse<>();
        if (StringUtil.isEmpty(bindCode)) {
            baseReponse.setmsg("参数bindcode不能为空");
            baseReponse.setstatus(-1);
            return baseReponse;
        }
        String classType=qp.getString("classType","");
        if(StringUtil.isEmpty(classType)){
            baseReponse.setmsg("参数classType不能为空");
            baseReponse.setstatus(-1);
            return baseReponse;
        }
        String inviteId=qp.getString("inviteId","");
        if(!StringFilter.validSql(inviteId) || StringUtil.isEmpty(inviteId) ){
            baseReponse.setstatus(0);
            baseReponse.setmsg("参数inviteId不能为空");
            return baseReponse;
        }
       return GlobalLogics.getMallValentineDayLogic().getNextQuestion(ctx, qp);
    }

    /**
     * inviteId must be non-empty and pass validSql. bindcode may be empty but must pass validSql;
     * if it fails, the reply is status 0 with no message set.
     */
    @WebMethod(value = "valentine/createInviteDetail")
    public BaseReponse<String> createInviteDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<String> baseReponse=new BaseReponse<>();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        String inviteId=qp.getString("inviteId","");
        if(!StringFilter.validSql(inviteId) || StringUtil.isEmpty(inviteId) ){
            baseReponse.setstatus(0);
            baseReponse.setmsg("参数inviteId不能为空");
            return baseReponse;
        }
        String bindcode=qp.getString("bindcode","");
        if(!StringFilter.validSql(bindcode))  {
            baseReponse.setstatus(0);
            return baseReponse;
        }
        return GlobalLogics.getMallValentineDayLogic().createInviteDetail(ctx,qp);
    }

    /**
     * 获取邀请列表
     */
    @WebMethod(value = "valentine/getInviteList")
    public BaseReponse<Record> getInviteList(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<Record> baseReponse=new BaseReponse<Record>();
        String classType=qp.getString("classType","");
        if(!StringFilter.validSql(classType)){
            baseReponse.setstatus(0);
            baseReponse.setmsg("参数classType不能为空");
            return baseReponse;
        }
        String bindcode=qp.getString("bindcode","");
        if(!StringFilter.validSql(bindcode))  {
            baseReponse.setstatus(0);
            baseReponse.setmsg("参数bindcode不能为空");
            return baseReponse;
        }
        String inviteId=qp.getString("inviteId","");
        if(!StringFilter.validSql(inviteId) || StringUtil.isEmpty(inviteId) ){
            baseReponse.setstatus(0);
            baseReponse.setmsg("参数inviteId不能为空");
            return baseReponse;
        }
        return GlobalLogics.getMallValentineDayLogic().getInviteList(ctx,qp);
    }

    /**
     * Reports through data whether the caller follows the account: "3" when there is no passport
     * context or the WeChat user is not subscribed, "2" when subscribed. Status is 1 in those
     * cases and -1 if the WeChat lookup throws. When the lookup returns null, status is left at
     * the BaseReponse default and data stays null.
     */
    @WebMethod(value = "valentine/checkIsNew")
    public BaseReponse<String> checkIsNew (HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<String> baseReponse =new BaseReponse<>();
        // Uses getPassPort, not PortalContext.getMallContext; a null result is answered with "3"
        // before any WeChat call is made.
        Context ctx= GlobalLogics.getMallCustomerLogic().getPassPort(req,response,qp);
        if(ctx==null){
            baseReponse.setData("3");
            baseReponse.setstatus(1);
            return baseReponse;
        }
        try
        {
            Wxuser wxuser= GlobalLogics.getMallWechatLogic().getSingleUserInfo(ctx.getOpenId());
            if(wxuser!=null) {
                baseReponse.setData("2");
                if (wxuser.getSubscribe() == 0) {
                    baseReponse.setData("3");
                    Record record = new Record();
                    record.put("bindCode",GlobalLogics.getMallValentineDayLogic().getAcitveBindCode());
                    record.put("oppenId",ctx.getOpenId());
                    record.put("classType","2");
                    // Stores the active bindcode, the openid and classType "2" for this
                    // unsubscribed user under a key ending in the openid. The expiry is 864000 (10
                    // × 86400), and a later visit by the same user overwrites the record.
                    SpyMemcachedUtil.getInstance().put("valentine:unscript:user"+wxuser.getOpenid(), record, 864000);
                }
                baseReponse.setstatus(1);
            }
        }catch (Exception e){
            baseReponse.setstatus(-1);
        }
       return baseReponse;
    }

    //获取分享参数
    @WebMethod(value = "valentine/getShareParam")
    public BaseReponse<Record> getShareParam (HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<Record> baseReponse =new BaseReponse<Record>();
        String bindcode=qp.getString("bindcode","");
        if(StringFilter.validSql(bindcode)) {
           baseReponse=GlobalLogics.getMallValentineDayLogic().getShareParam(qp);
           Record record=baseReponse.getData();
           // Calls the logic layer directly, so unlike the startActive endpoint nothing is written
           // to memcached and bindcode gets no emptiness check.
           BaseReponse<String> stringBaseReponse= GlobalLogics.getMallValentineDayLogic().startActive(ctx, qp);
           if(StringUtil.isNotEmpty(stringBaseReponse.getData())) {
               // The data of the startActive reply is the invite id; an empty value is written as
               // "" so the inviteId key is still present in the record.
               record.put("inviteId", stringBaseReponse.getData());
           }else{
               record.put("inviteId", "");
           }
        }else {
            baseReponse.setstatus(0);
            return baseReponse;
        }
        return baseReponse;
    }

    /**
     * Only classType is checked here, giving status 0 when empty; every other rule is left to the
     * logic's checkIsJoin.
     */
    @WebMethod(value = "valentine/checkIsJoin")
    public BaseReponse<String> checkIsJoin (HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<String> baseReponse = new BaseReponse<>();
        String classType = qp.getString("classType","");
        if(StringUtil.isEmpty(classType)){
            baseReponse.setstatus(0);
            return baseReponse;
        }else{
            return GlobalLogics.getMallValentineDayLogic().checkIsJoin(ctx,qp);
        }

    }

    /**
     * 记录邀请人
     */
    @WebMethod(value = "valentine/recordInvited")
    public BaseReponse<String> recordInvited(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<String> baseReponse = new BaseReponse<>();
        String bindCode = qp.getString("bindcode","");
        if(StringUtil.isEmpty(bindCode)){
            baseReponse.setmsg("参数bindcode不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }
        String source = qp.getString("source","");
        if(StringUtil.isEmpty(source)){
            baseReponse.setmsg("参数source不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }
        Record record = new Record();
        record.put("customerId",ctx.getUser_id());
        record.put("source",source);
        record.put("bindcode",bindCode);
        // The city is resolved from the client IP and passed on without a null check.
        t_sys_city localCity = LocalUtils.getCityByIp(req);
        return GlobalLogics.getMallStackeActive().recordInvited(record,localCity);
    }

    /**
     * Needs no context and validates nothing. It passes type "2" and a fixed fourth argument along
     * with the raw customerId and inviteId parameters, then sets status 1 once the list returns.
     */
    @WebMethod(value = "valentine/getList4Other")
    public BaseReponse<List<Record>> getList4Other(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<List<Record>> baseReponse = new BaseReponse<List<Record>>();
             baseReponse.setData(GlobalLogics.getMallValentineDayLogic().getList4Other("2",qp.getString("customerId"),qp.getString("inviteId"),"3071103746614901440"));
            baseReponse.setstatus(1);
        return baseReponse;
    }

    /**
     * Same as getList4Other, without the fixed fourth argument.
     */
    @WebMethod(value = "valentine/getList")
    public BaseReponse<List<Record>> getList(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
            BaseReponse<List<Record>> baseReponse = new BaseReponse<List<Record>>();
                baseReponse.setData(GlobalLogics.getMallValentineDayLogic().getList("2",qp.getString("customerId"),qp.getString("inviteId")));
                baseReponse.setstatus(1);
            return baseReponse;
    }

    /**
     * Runs the logic's checkIsJoin without the classType check, then forces status 1 over whatever
     * the logic set. Only the logic's data and message survive.
     */
    @WebMethod(value = "valentine/checkAnserRecord")
    public BaseReponse<String> checkAnserRecord(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        baseReponse = GlobalLogics.getMallValentineDayLogic().checkIsJoin(ctx,qp);
        baseReponse.setstatus(1);
        return baseReponse;
    }
    /**
     * PAGE and COUNT default to 1 and 20. The value from getInt is cast to int, which keeps only
     * its low 32 bits when it is larger.
     */
    @WebMethod(value = "valentine/getStatistics")
    public Record getStatistics(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        int page = (int) qp.getInt("PAGE",1);
        int count = (int) qp.getInt("COUNT",20);
        Record record= GlobalLogics.getMallStackActiveStatisticsLogic().getStatistics(qp,page,count);
        return  record;
    }

    @WebMethod(value = "valentine/sendCoupon")
    public BaseReponse<String> sendCoupon(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        String bindCode = qp.getString("bindcode","");
        if(StringUtil.isEmpty(bindCode)){
            baseReponse.setmsg("参数bindcode不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }else{
            return GlobalLogics.getMallValentineDayLogic().sendCoupon(ctx,qp);
        }
    }

    /**
     * Exports the statistics as Excel. Page 1 with Integer.MAX_VALUE rows asks for every row in
     * one call. The list starts with a map that only names the sheet, followed by the data rows,
     * and the file is named after today's date as yyyy-MM-dd. Any exception is swallowed, and ""
     * is returned in every case, since the file goes out through the response given to
     * ExcelHelpUtil.
     */
    @WebMethod(value = "valentine/exprot")
    public String exprot(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws IOException {
        // Set before anything obtains a writer, because the servlet API ignores a character
        // encoding set after the writer is taken or the response is committed.
        response.setCharacterEncoding("UTF-8");
        String startTime=qp.getString("startTime","");
        String endTime=qp.getString("endTime","");

       //获取系统当前时间
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String fileName = formatter.format(date);
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("sheetName", DateUtils.date()+"新地推活动参与统计");
        list.add(map);

        // columnNames and keys are parallel arrays of 17 entries each: header i labels the column
        // filled from row key i. Adding a column means inserting into both arrays at the same
        // position.
        String[] columnNames = {"日期", "城市","二维码号", "扫码数", "有效率","成功分享","打开率","15元优惠券领取数","15元优惠劵使用数",
                "首层购买数","微信菜单大礼包使用数","乐享活动大礼包使用数","其他层购买数","非地推当日15元优惠券使用数","首层购买系数","全层购买系数","分享内容转化率"};
        String[] keys = {"CREATE_TIME","ACTIVE_NAME", "QRCODE_NAME", "SCAN_COUNT","yxl","SUCCESS_SHARE_COUNT","dkl","COUPON_NUM1","COUPON_NUM2",
                "NO_COUPON_NUM" ,"ORALLY_NUM1","ORALLY_NUM2","OTHER_LEVEL_NUM","COUPON1_NUM","scgmxs","qcgmxs","fxnrzhl"};
        try {
            if(!startTime.equals("")){
                startTime=startTime+" 00:00:00";
            }
            if(!endTime.equals("")){
                endTime=endTime+" 23:59:59";
            }
            Record record= GlobalLogics.getMallStackActiveStatisticsLogic().getStatistics(qp,1,Integer.MAX_VALUE);
            // DATAS must be an ArrayList of Record. Any other type throws ClassCastException,
            // which the empty catch swallows, so the export stops without a message.
            for (Record data : (ArrayList<Record>)record.get("DATAS")) {
                list.add(data);
            }
            ExcelHelpUtil.excelHelp(req, response, list, keys, columnNames, fileName);
        } catch (Exception e) {
        }
        return  "";
    }

    /**
     * orderNo is required, otherwise status 0 with a message. The caller's openid travels under
     * the key "oppenId" as spelled.
     */
    @WebMethod(value = "valentine/checkGroup")
    public BaseReponse<String> checkGroup(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        String orderNo = qp.getString("orderNo","");
        if(StringUtil.isEmpty(orderNo)){
            baseReponse.setmsg("订单号不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }else{
              Record record = new Record();
              record.put("orderNo",orderNo);
              record.put("oppenId",ctx.getOpenId());
              return GlobalLogics.getMallValentineDayLogic().checkGroup(record);
        }
    }

    /**
     * picType defaults to 2. Status 1 is set before the details are fetched, so it stays 1 even
     * when the lookup finds nothing.
     */
    @WebMethod(value = "valentine/getProductDetail")
    public BaseReponse<RecordSet> getProductDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<RecordSet> baseReponse = new BaseReponse<RecordSet>();
        String orderNo = qp.getString("orderNo","");
        int picType = (int)qp.getInt("picType",2);
        if(StringUtil.isEmpty(orderNo)){
            baseReponse.setmsg("订单号不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }else{
            baseReponse.setstatus(1);
            baseReponse.setData(GlobalLogics.getMallValentineDayLogic().getProductDetail(orderNo,picType));
        }
        return baseReponse;
    }

    /**
     * orderNo is required. The entity gets bindCode and mediaId from the query ("" when absent),
     * the caller's user id, status 0 and type 1.
     */
    @WebMethod(value = "valentine/saveMedia")
    public BaseReponse<String> saveMedia(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        t_mall_media_order mediaOrder = new t_mall_media_order();
        String orderNo = qp.getString("orderNo","");
        if(StringUtil.isEmpty(orderNo)){
            baseReponse.setmsg("参数orderNo不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }else{
            // Reads the parameter spelled bindCode, while the earlier handlers read bindcode.
            mediaOrder.setBindCode(qp.getString("bindCode",""));
            mediaOrder.setMediaId(qp.getString("mediaId",""));
            mediaOrder.setOrderMainNo(qp.getString("orderNo",""));
            mediaOrder.setCustomerId(ctx.getUser_id());
            mediaOrder.setStatus(0);
            mediaOrder.setType(1);
        }
        return GlobalLogics.getMallValentineDayLogic().saveMedia(mediaOrder);
    }

    /**
     * phone is the only filter and must be non-empty; status 0 otherwise.
     */
    @WebMethod(value = "valentine/getRecordList")
    public BaseReponse<RecordSet> getRecordList(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<RecordSet> baseReponse = new BaseReponse<RecordSet>();
        Record record = new Record();
        String phone = qp.getString("phone","");
        if(StringUtil.isEmpty(phone)){
            baseReponse.setmsg("参数phone不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }else{
            record.put("phone",phone);
        }
        return GlobalLogics.getMallValentineDayLogic().getRecordList(record);
    }

    /**
     * orderNo gets no check, so a missing one reaches the logic as "".
     */
    @WebMethod(value = "valentine/getRecordListByOrderNo")
    public BaseReponse<Record> getRecordListByOrderNo(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<Record> baseReponse = new BaseReponse<Record>();
        Record record = new Record();
        record.put("orderNo",qp.getString("orderNo",""));
        return GlobalLogics.getMallValentineDayLogic().getRecordListByOrderNo(record);
    }

    /**
     * orderNo is required. bindCode is optional and is passed as "" when absent.
     */
    @WebMethod(value = "valentine/updateMedia")
    public BaseReponse<String> updateMedia(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        Record record = new Record();
        String orderNo = qp.getString("orderNo","");
        if(StringUtil.isEmpty(orderNo)){
            baseReponse.setmsg("参数orderNo不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }else{
            record.put("bindCode",qp.getString("bindCode",""));
            record.put("orderNo",qp.getString("orderNo",""));
        }
        return GlobalLogics.getMallValentineDayLogic().updateMedia(record);
    }

    /**
     * orderNo is checked before bindCode, so a request missing both gets the order-number message.
     * The record then goes to the one-argument sendCoupon, not the ctx, qp form used by the
     * sendCoupon endpoint.
     */
    @WebMethod(value = "valentine/sendCoupon4BindCode")
    public BaseReponse<String> sendCoupon4BindCode(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        Record record = new Record();
        record.put("customerId",ctx.getUser_id());
        String bindCode = qp.getString("bindCode","");
        String orderNo = qp.getString("orderNo","");

        if(StringUtil.isEmpty(orderNo)){
            baseReponse.setmsg("参数订单号不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }
        if(StringUtil.isEmpty(bindCode)){
            baseReponse.setmsg("参数bindCode不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }else{
            record.put("orderNo",qp.getString("orderNo",""));
            record.put("bindCode",bindCode);
        }
        return GlobalLogics.getMallValentineDayLogic().sendCoupon(record);
    }

    @WebMethod(value = "valentine/getUserInfo")
    public BaseReponse<String> getUserInfo(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        baseReponse.setstatus(0);
        String bindCode =qp.getString("bindCode","");
        if(StringUtil.isEmpty(bindCode)){
            baseReponse.setmsg("参数bindcode不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        } else{
            if(ctx.getSubscribe() == 1){
                baseReponse.setstatus(1);
                baseReponse.setmsg(ctx.getUserName());
            }else if(ctx.getSubscribe() == 0){
                Record record = new Record();
                record.put("bindCode",bindCode);
                record.put("orderNo",qp.getString("orderNo",""));
                baseReponse.setData("http://"+ GlobalConfig.get().getString("server.web.host")+GlobalLogics.getMallValentineDayLogic().getQrcode4Acode(record).getData());
            }
        }
        return baseReponse;
    }

    /**
     * Triggers the logic's downLoadFile and returns status 0 whatever happened.
     */
    @WebMethod(value = "valentine/downLoadFile")
    public BaseReponse<String> downLoadFile(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        baseReponse.setstatus(0);
        GlobalLogics.getMallValentineDayLogic().downLoadFile();
        return baseReponse;
    }

    /**
     * Triggers the logic's upLoadFile and returns status 0 whatever happened.
     */
    @WebMethod(value = "valentine/upLoadFile")
    public BaseReponse<String> upLoadFile(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        baseReponse.setstatus(0);
        GlobalLogics.getMallValentineDayLogic().upLoadFile();
        return baseReponse;
    }

    /**
     * orderNo is required. After the upload call the status is still 0, so the reply does not tell
     * success from failure.
     */
    @WebMethod(value = "valentine/upLoadFile4Media")
    public BaseReponse<String> upLoadFile4Media(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        baseReponse.setstatus(0);
        Record record = new Record();
        String orderNo = qp.getString("orderNo","");
        if(StringUtil.isEmpty(orderNo)){
            baseReponse.setmsg("参数订单号不能为空");
            baseReponse.setstatus(0);
            return baseReponse;
        }
        record.put("orderNo",orderNo);
        GlobalLogics.getMallValentineDayLogic().upLoadFile4Media(record);
        return baseReponse;
    }

    /**
     * Ignores the request and calls downLoadMedia with two fixed arguments; status is 0.
     */
    @WebMethod(value = "valentine/upLoadFile4Test")
    public BaseReponse<String> upLoadFile4Test(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        baseReponse.setstatus(0);
        Record record = new Record();
        GlobalLogics.getMallValentineDayLogic().downLoadMedia("RUlSXJ4KkWxJlMpkz9-dv-1hPY2xYBA_gNnHhD8yrCq4-A0a2W4UVlaE8osCSRJY","2017051618554035115");
        return baseReponse;
    }

    /**
     * Status starts at 1 and drops to 0 only when bindCode is empty. msg carries the city name
     * resolved from the client IP, or "" when none is found. data carries the cities returned for
     * the bindCode with type "4".
     */
    @WebMethod(value = "valentine/getStackeCity")
    public BaseReponse<List<String>> getStackeCity(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<List<String>> baseReponse = new BaseReponse<List<String>>();
        baseReponse.setstatus(1);
        Record record = new Record();
        String bindcode = qp.getString("bindCode","");
        if(StringUtil.isEmpty(bindcode)) {
            baseReponse.setmsg("");
            baseReponse.setstatus(0);
            return baseReponse;
        } else {
            record.put("bindCode",bindcode);
            record.put("type","4");
            t_sys_city localCity = LocalUtils.getCityByIp(req);
            baseReponse.setmsg(localCity == null ? "" : localCity.getCityName());
            baseReponse.setData(GlobalLogics.getMallValentineDayLogic().getStackeCity(record));
        }
        return baseReponse;
    }

    /**
     * Searches companies by name, cityName and the caller's id, with page defaulting to 1 and
     * count to 10. name must pass validSql, otherwise status 0. An empty result gives status 2 and
     * a non-empty one status 1.
     */
    @WebMethod(value="valentine/searchCompany")
    public BaseReponse<RecordSet> searchCompany(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<RecordSet> baseReponse = new BaseReponse<>();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);

        baseReponse.setstatus(1);
        Record record = new Record();
        String name = qp.getString("name","");
        if(!StringFilter.validSql(name))
        {
            baseReponse.setstatus(0);
            return baseReponse;
        }
        record.put("name",name);
        record.put("cityName",qp.getString("cityName",""));
        record.put("customerId", ctx.getUser_id());
        record.put("page",qp.getInt("page",1));
        record.put("count",qp.getInt("count",10));
        // total is seeded with 0 and read back from the same record after the search. A count the
        // logic writes into it becomes msg; if none is written, msg is "0".
        record.put("total",0);
        RecordSet recordSet = GlobalLogics.getMallValentineDayLogic().searchCompany(record);
        if(recordSet.size()==0)
        {
            baseReponse.setstatus(2);
        }
        baseReponse.setData(recordSet);
        baseReponse.setmsg(record.getString("total","0"));
        return baseReponse;
    }

    /**
     * Registers a company. bindCode must be non-empty, and city, comName, contact and phone must
     * all pass validSql; otherwise the reply is status 0.
     */
    @WebMethod(value="valentine/signUp")
    public BaseReponse<String> signUp(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {

        BaseReponse<String> baseReponse = new BaseReponse<>();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        baseReponse.setstatus(1);
        Record record = new Record();
        String bindcode = qp.getString("bindCode","");
        if(StringUtil.isEmpty(bindcode)) {
            baseReponse.setmsg("");
            baseReponse.setstatus(0);
            return baseReponse;
        }
        //城市\公司名\联系人\手机号
        if(StringFilter.validSql(qp.getString("city",""))
                && StringFilter.validSql(qp.getString("comName",""))
                && StringFilter.validSql(qp.getString("contact",""))
                && StringFilter.validSql(qp.getString("phone","")))
        {
            t_mall_company company = new t_mall_company();
            company.setCity(qp.getString("city",""));
            company.setComname(qp.getString("comName",""));
            company.setContact(qp.getString("contact",""));
            company.setPhone(qp.getString("phone",""));
            company.setCustomerId(ctx.getUser_id());
            // The duplicate key joins bindCode and comName with no separator, so "b1" with "Shop"
            // gives "b1Shop", the same key as "b1S" with "hop". The key is held for 2*60 = 120. A
            // repeat inside that window gets status 2, and addCompany is not called.
            String key = bindcode + qp.getString("comName","");
            if(SpyMemcachedUtil.getInstance().get(key) == null) {
                SpyMemcachedUtil.getInstance().put(key,1,2*60);
                baseReponse.setstatus(GlobalLogics.getMallValentineDayLogic().addCompany(company));
            }else{
                baseReponse.setstatus(2);
            }
        }
        else
        {
            baseReponse.setstatus(0);
            return baseReponse;
        }
        return baseReponse;
    }

    /**
     * Records a like for a company. Status is 0 until the logic answers, and 2 when the same user
     * liked the same com_id under this bindCode within the key's 5*60 = 300 lifetime.
     */
    @WebMethod(value="valentine/praise")
    public BaseReponse<String> praise(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {

        BaseReponse<String> baseReponse = new BaseReponse<String>();
        Context ctx = PortalContext.getMallContext(req, response, qp,true,false);
        baseReponse.setstatus(0);
        String bindcode = qp.getString("bindCode","");
        Record record = new Record();
        record.put("customerId",ctx.getUser_id());
        record.put("oppenId",ctx.getOpenId());
        record.put("bindCode",bindcode);
        // The inner getInt only supplies the default for the outer one, so com_id is the parameter
        // or 0.
        record.put("com_id",qp.getInt("com_id",qp.getInt("com_id",0)));
        // The key concatenates bindCode, user id and com_id with no separator: "b1", "42" and 7
        // give "b1427".
        String key = bindcode + ctx.getUser_id() + qp.getInt("com_id",0);
        if(SpyMemcachedUtil.getInstance().get(key) == null){
            SpyMemcachedUtil.getInstance().put(key,1,5*60);
            baseReponse.setstatus(GlobalLogics.getMallValentineDayLogic().praise(record));
        }else{
            baseReponse.setstatus(2);
        }
        return baseReponse;
    }

    /**
     * Bound to valentine/getShare. Returns the logic's getShareParam reply unchanged, with no
     * context and no parameter checks.
     */
    @WebMethod(value="valentine/getShare")
    public BaseReponse<Record> getShareParam2(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<Record> baseReponse = new BaseReponse<Record>();
        return GlobalLogics.getMallValentineDayLogic().getShareParam(qp);
    }

    /**
     * Sends a coupon through a randomly chosen QR bind code. bindCode is required, and status
     * stays 0 unless the send reports success.
     */
    @WebMethod(value="valentine/sendCoupon4Com")
    public BaseReponse<String> sendCoupon4Com(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp,true,false);

        String customerId = ctx.getUser_id();

        BaseReponse<String> baseReponse = new BaseReponse<>();
        baseReponse.setstatus(0);
        Record record = new Record();
        record.put("customerId",customerId);
        String bindCode = qp.getString("bindCode","");
        if(StringUtil.isEmpty(bindCode)){
            baseReponse.setmsg("参数bindCode不能为空");
            return baseReponse;
        }
        else
        {
            record.put("bindCode",bindCode);
        }
        // The lock is per bindCode and customer, e.g. "b1:42:sendCoupon", and is held for 300.
        // While it exists, a repeat returns status 0 without sending.
        String key = bindCode + ":" + customerId + ":sendCoupon";
        if(SpyMemcachedUtil.getInstance().get(key) == null){
            SpyMemcachedUtil.getInstance().put(key,1,5*60);
            RecordSet recordSet = GlobalLogics.getMallValentineDayLogic().getQrcodeBindCode(record);
            if(recordSet.size() == 0){
                // Removing the key when no bind codes are found allows an immediate retry. After a
                // send, whether it succeeded or not, the key stays until it expires.
                SpyMemcachedUtil.getInstance().remove(key);
                return baseReponse;
            }
            Random rand = new Random();
            // nextInt(size) picks an index from 0 to size-1 with equal chance; with 3 rows, k is
            // 0, 1 or 2. That row's BIND_CODE replaces the requested one in the record.
            int k = rand.nextInt(recordSet.size());
            bindCode = recordSet.get(k).getString("BIND_CODE","");
            record.put("bindCode",bindCode);
            baseReponse.setstatus(GlobalLogics.getMallValentineDayLogic().sendCoupon4Com(record).success() ? 1 : 0);
        }else{
            return baseReponse;
        }
        return baseReponse;
    }

    /**
     * Builds no context. name, phone, cityName and contact default to "", page to 1 and count to
     * 10, and the logic's Record is returned as is.
     */
    @WebMethod(value="valentine/getCompanyList")
    public Record getCompanyList(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Record record = new Record();
        record.put("name",qp.getString("name",""));
        record.put("page",qp.getInt("page",1));
        record.put("count",qp.getInt("count",10));
        record.put("phone",qp.getString("phone",""));
        record.put("cityName",qp.getString("cityName",""));
        record.put("contact",qp.getString("contact",""));
        return GlobalLogics.getMallValentineDayLogic().getCompanyList(record);
    }

    /**
     * Updates name, phone and contact for the company whose ID is the id parameter, "0" when
     * absent, and returns the logic's boolean.
     */
    @WebMethod(value="valentine/updateCompanyInfo")
    public boolean updateCompanyInfo(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        record.put("name",qp.getString("name",""));
        record.put("phone",qp.getString("phone",""));
        record.put("contact",qp.getString("contact",""));
        record.put("ID",qp.getString("id",0+""));
        return GlobalLogics.getMallValentineDayLogic().updateCompanyInfo(record);
    }

    /**
     * Returns the last consignee address the consignee logic finds for the resolved context.
     */
    @WebMethod(value="valentine/getLastAddress")
    public Record getLastAddress(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        return GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(ctx);
        }

    /**
     * Runs searchCompany and pushMessage with one record. Each field falls back to a fixed default
     * when the query omits it.
     */
    @WebMethod(value="valentine/Test")
    public BaseReponse<RecordSet> Test(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        BaseReponse<RecordSet> baseReponse = new BaseReponse<>();
        Record record = new Record();
        record.put("customerId",qp.getString("customerId","3123491658582770507"));
        record.put("oppenId",qp.getString("oppenId","oMUYzt41nZ_Fz7vNNuhhvnFce7bc"));
        record.put("page",qp.getInt("page",2));
        record.put("count",qp.getInt("count",10));
        record.put("bindCode",qp.getString("bindCode","3124199581993083589"));
        record.put("com_id",qp.getInt("com_id",1));
        record.put("name",qp.getString("name",""));
        record.put("cityName",qp.getString("cityName","杭州"));

        baseReponse.setData(GlobalLogics.getMallValentineDayLogic().searchCompany(record));
        GlobalLogics.getMallValentineDayLogic().pushMessage(record);
        return baseReponse;
    }

    /**
     * Saves a message on an order. The default reply is status 0 with empty msg and data. The
     * weighted length checks run before the save, and an exception during the save leaves status
     * 0.
     */
    @WebMethod(value="valentine/saveOrderMessage")
    public BaseReponse<String> saveOrderMessage(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp,true,false);

        BaseReponse<String> baseReponse = new BaseReponse<String>();
        baseReponse.setmsg("");
        baseReponse.setData("");
        baseReponse.setstatus(0);

        String customerId = ctx.getUser_id();
        Record paraRecord=new Record();
        paraRecord.put("customerId",customerId);
        paraRecord.put("nickName",qp.getString("nickName",""));
        paraRecord.put("message",qp.getString("message",""));
        paraRecord.put("orderNo",qp.getString("orderNo",""));
        paraRecord.put("bindcode",qp.getString("bindcode",""));
        // The limit uses String_length, where a Chinese character weighs 2. Two Chinese characters
        // weigh 4 and pass; two Chinese characters plus "abc" weigh 7 and are rejected. The most
        // allowed is 6, such as three Chinese characters.
        if(String_length(qp.getString("nickName",""))>=7){
            baseReponse.setmsg("昵称超过限制");
            return baseReponse;
        }
        // The message must weigh at most 22, for example eleven Chinese characters or 22 other
        // characters.
        if(String_length(qp.getString("message",""))>=23){
            baseReponse.setmsg("留言超过限制");
            return baseReponse;
        }
        try {
            baseReponse.setstatus(GlobalLogics.getMallValentineDayLogic().saveOrderMessage(paraRecord));
        } catch (Exception e) {
        }
        return baseReponse;
    }
    /**
     * Weighs a string for the length checks: each char in U+4E00 to U+9FA5 counts 2 and every
     * other char counts 1, so "a中b" gives 4. It walks UTF-16 units, so a character outside the BMP
     * counts 2 through its two surrogates. "" gives 0, and null throws NullPointerException.
     */
    public int String_length(String value) {
        int valueLength = 0;
        // The class covers the common CJK block; matches() requires the whole one-char substring
        // to fall inside it.
        String chinese = "[\u4e00-\u9fa5]";
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1*/
        for (int i = 0; i < value.length(); i++) {
            /* 获取一个字符*/
            String temp = value.substring(i, i + 1);
            /* 判断是否为中文字符*/
            if (temp.matches(chinese)) {
                /* 中文字符长度为2*/
                valueLength += 2;
            } else {
                /* 其他字符长度为1*/
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * Builds share parameters, the invite id and a poster for the caller's activity, creating the
     * customer's QR code on first use. Status starts at 0 and becomes 1 only after every step
     * completes. Any exception is swallowed, which leaves status 0 and no data.
     */
    @WebMethod(value="valentine/getShareParam4Acitve")
    public BaseReponse<Record> getShareParam4Acitve(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp,true,false);

        BaseReponse<Record> baseReponse = new BaseReponse<Record>();
        baseReponse.setmsg("");
        Record result =new Record();

        baseReponse.setstatus(0);
 String customerId = ctx.getUser_id();
        Record paraRecord=new Record();
        paraRecord.put("bindcode",qp.getString("bindcode",""));
        paraRecord.put("message",qp.getString("message",""));
        paraRecord.put("customerId",customerId);

        try {

             // activeNo comes from the activity found for bindcode. It is "" when ACTIVE_NO is
             // missing, and that value flows into every later lookup.
             Record activeInfo = GlobalLogics.getMallValentineDayLogic().getAcitveNoInfo(qp.getString("bindcode", ""));
            String activeNo=activeInfo.getString("ACTIVE_NO", "");;
             paraRecord.put("activeNo", activeNo);

             result = GlobalLogics.getMallValentineDayLogic().getShareParam4Acitve(paraRecord);

            result.put("inviteId",  GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord));
            result.put("source",customerId);

          t_mall_customer_qrcode qrcode=  GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId,activeNo);
            // When no QR code is stored for this customer and activity, one is generated with the
            // user name and the activity's keyword_id ("0" if absent). A failed generation ends
            // the call with status 0.
            if(qrcode==null)
            {
                qrcode=new t_mall_customer_qrcode();
                qrcode.setCustomerId(customerId);
                qrcode.setNickName(ctx.getUserName());
                qrcode.setActiveNo(activeNo);
                qrcode.setKeywordId(activeInfo.getString("keyword_id","0"));
                ServiceResult resultServiceResult=GlobalLogics.getCustomerQrcodeLogic().generateQrcode(qrcode);
                if(!resultServiceResult.success())
                {
                    return baseReponse;
                }
            }

             int x =460;
            int y = 850;
            // Takes the last path segment, so ".../img/q1.jpg" gives "q1.jpg". With no "/",
            // lastIndexOf returns -1, the start index becomes 0 and the whole URL is kept.
            String fileName= qrcode.getQrcodeImageUrl().substring(  qrcode.getQrcodeImageUrl().lastIndexOf("/")+1);

            // The template is a fixed image under TEMP_IMG_STORAGE. composePic3 receives it, the
            // QR image URL, the stored poster and 460 and 850 as its x and y arguments.
            String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath()+"3149023875623627091.jpg";
            String posterUrl=ImageMerge.composePic3(postpath,
                        qrcode.getQrcodeImageUrl(),  qrcode.getPoster(),x,y);
             String message=qp.getString("message","");
            // Allows at most one message per customer and activity per 2*60 = 120. Repeats inside
            // that window still get the poster but send nothing.
            String key="customerId:pushMessage:"+customerId+":"+activeNo;
            if(SpyMemcachedUtil.getInstance().get(key) == null) {
                SpyMemcachedUtil.getInstance().put(key,1,2*60);
                Record sendRecord = new Record();
                sendRecord.put("userId", customerId);
                sendRecord.put("dtFrom", "留言定制活动");
                sendRecord.put("message", message);
                sendRecord.put("fileName", fileName);
                sendRecord.put("oppenId",ctx.getOpenId());
                sendRecord.put("bindcode",qp.getString("bindcode",""));
                sendRecord.put("qrcode",qrcode);

                GlobalLogics.getMallValentineDayLogic().sendMessage(sendRecord);
            }



            result.put("posterUrl", posterUrl);
            baseReponse.setData(result);
            baseReponse.setstatus(1);
        } catch (Exception e) {
        }
        return baseReponse;
    }

    /**
     * Passes the invite details to recordInvited, with inviteIdStatus defaulting to "0". The reply
     * is status 0 whether the call succeeds or throws.
     */
    @WebMethod(value="valentine/recordInvitedCustomer")
    public BaseReponse<String> recordInvitedCustomer(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp,true,false);

        BaseReponse<String> baseReponse = new BaseReponse<String>();
        baseReponse.setmsg("");
        Record record = new Record();



        baseReponse.setstatus(0);
        String customerId = ctx.getUser_id();
        Record paraRecord=new Record();
        paraRecord.put("bindcode",qp.getString("bindcode",""));
        paraRecord.put("customerId",customerId);
        paraRecord.put("orderNo",qp.getString("orderNo",""));
        paraRecord.put("source",qp.getString("source",""));
        paraRecord.put("inviteId",qp.getString("inviteId",""));
        paraRecord.put("inviteIdStatus",qp.getString("inviteIdStatus","0"));
        try {
            GlobalLogics.getMallValentineDayLogic().recordInvited(paraRecord);
        } catch (Exception e) {
        }
        return baseReponse;
    }

    /**
     * QRCODE_IMAGE_URL starts as "". IsNewCustomer is 1, with the bindcode's image, when subscribe
     * is 0, and 0 otherwise. It is absent when the WeChat lookup throws or returns null.
     */
    @WebMethod(value="valentine/checkIsNewCustomer")
    public Record checkIsNewCustomer(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Record record = new Record();

        Context ctx = PortalContext.getMallContext(req, response, qp,true,false);

        Wxuser wxuser =null;

        record.put("QRCODE_IMAGE_URL","");
        try {
            // platFormId defaults to "0". Integer.valueOf throws NumberFormatException for a
            // non-numeric value, and that exception leaves the method because only
            // WexinReqException is caught.
            wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken4platFormId(Integer.valueOf(qp.getString("platFormId","0"))), ctx.getOpenId());
        } catch (WexinReqException e) {
            e.printStackTrace();
        }
        if(wxuser!=null) {
            if (wxuser.getSubscribe() == 0) {
                record.put("QRCODE_IMAGE_URL",GlobalLogics.getMallValentineDayLogic().getBindcodeImg(qp.getString("bindcode", "")));
                record.put("IsNewCustomer", 1);
            } else {
                record.put("IsNewCustomer", 0);
            }
        }

        return record;
    }


    /**
     * Returns the logic's answer for orderNo, which is "" when absent.
     */
    @WebMethod(value="valentine/checkIsActiveOrderNo")
    public Record checkIsActiveOrderNo(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {


        return GlobalLogics.getMallValentineDayLogic().checkIsAcitveOrder(qp.getString("orderNo",""));
    }


    /**
     * Runs the invite, share, QR code, push and poster steps with fixed ids and texts. After the
     * first recordInvited, orderNo, source, inviteId and inviteIdStatus are replaced by query
     * values or their defaults, so the second and third calls differ from the first. Only the
     * second call is wrapped in a catch.
     */
    @WebMethod(value="valentine/test")
    public BaseReponse<Record> test(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        BaseReponse<Record> baseReponse = new BaseReponse<>();

        Record paraRecord=new Record();

        String customerId="3150301514178074258";

        paraRecord.put("customerId",customerId);
        paraRecord.put("nickName",qp.getString("nickName","你好"));
        paraRecord.put("message",qp.getString("message","和你在一起，吃什么都是甜的"));
        paraRecord.put("orderNo","2017081116204837375");
        paraRecord.put("activeNo","3149572033313128771");
        paraRecord.put("bindcode","5b017892b7a64e6e9721bd25af3e04fc");
        paraRecord.put("inviteId","3150461572364514864");
        paraRecord.put("source","3147597880639388676");
        paraRecord.put("inviteIdStatus","1");

        GlobalLogics.getMallValentineDayLogic().recordInvited(paraRecord);
        paraRecord.put("customerId",customerId);
        paraRecord.put("orderNo",qp.getString("orderNo",""));
        paraRecord.put("source",qp.getString("source",""));
        paraRecord.put("inviteId",qp.getString("inviteId",""));
        paraRecord.put("inviteIdStatus",qp.getString("inviteIdStatus","0"));
        try {
            GlobalLogics.getMallValentineDayLogic().recordInvited(paraRecord);
        } catch (Exception e) {
        }

        GlobalLogics.getMallValentineDayLogic().recordInvited(paraRecord);

        String activeNo=GlobalLogics.getMallValentineDayLogic().getAcitveNo(paraRecord.getString("bindcode",""));
        paraRecord.put("activeNo",activeNo);

        Record result = GlobalLogics.getMallValentineDayLogic().getShareParam4Acitve(paraRecord);

        // 判定二维码是否存在
        t_mall_customer_qrcode qrcode=  GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId,activeNo);
        if(qrcode==null)
        {
            qrcode=new t_mall_customer_qrcode();
            qrcode.setCustomerId(customerId);
            qrcode.setNickName("Test");
            qrcode.setActiveNo(activeNo);
            qrcode.setKeywordId(GlobalLogics.getMallValentineDayLogic().getAcitveNoInfo(qp.getString("bindcode","5b017892b7a64e6e9721bd25af3e04fc")).getString("keyword_id","0"));
            ServiceResult resultServiceResult=GlobalLogics.getCustomerQrcodeLogic().generateQrcode(qrcode);
            if(!resultServiceResult.success())
            {
                return baseReponse;
            }
        }



        GlobalLogics.getMallValentineDayLogic().pushImageMessage(customerId,"oggJ0w6CerL9Bs82W2eqgHQRXB0A","我的心很小，只能容下你!",qrcode.getPoster(),qrcode);


            // Uses 425 and 822 as the x and y arguments, where getShareParam4Acitve uses 460 and
            // 850.
            int x =425;
            int y = 822;
            String fileName= qrcode.getQrcodeImageUrl().substring(  qrcode.getQrcodeImageUrl().lastIndexOf("/")+1);

            String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath()+"3149023875623627091.jpg";
        String posterUrl= null;
        try {
            posterUrl = ImageMerge.composePic3(postpath,
                    qrcode.getQrcodeImageUrl(),  qrcode.getPoster(),x,y);

            result.put("posterUrl", posterUrl);

            baseReponse.setData(result);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return baseReponse;
    }
    /**
     * Runs the same first steps as getShareParam4Acitve (activity lookup, share parameters,
     * inviteId and source) without the QR code, poster or message. Any exception leaves status 0
     * and no data.
     */
    @WebMethod(value="valentine/getShareParam4AcitveNo")
    public BaseReponse<Record> getShareParam4AcitveNo(HttpServletRequest req,QueryParams qp,HttpServletResponse response)    {
        Context ctx = PortalContext.getMallContext(req, response, qp,true,false);
        BaseReponse<Record> baseReponse = new BaseReponse<Record>();
        baseReponse.setmsg("");
        baseReponse.setstatus(0);
        Record paraRecord=new Record();
        Record result =new Record();
        try {

            Record activeInfo = GlobalLogics.getMallValentineDayLogic().getAcitveNoInfo(qp.getString("bindcode", ""));
            String activeNo = activeInfo.getString("ACTIVE_NO", "");;

            String customerId = ctx.getUser_id();
            paraRecord.put("bindcode",qp.getString("bindcode",""));
            paraRecord.put("customerId", customerId);
            paraRecord.put("activeNo", activeNo);
            result = GlobalLogics.getMallValentineDayLogic().getShareParam4Acitve(paraRecord);
            result.put("inviteId",  GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord));
            result.put("source",customerId);
            baseReponse.setData(result);
            baseReponse.setstatus(1);
        } catch (Exception e) {
        }

        return baseReponse;
    }

    /**
     * PAGE and COUNT default to 1 and 20, and the logic also receives the whole qp.
     */
    @WebMethod(value="valentine/packCustomBDStatistics")
    public Record getPackCustomBDStatistics(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        int page = (int)qp.getInt("PAGE",1);
        int count = (int)qp.getInt("COUNT",20);
        record = GlobalLogics.getMallValentineDayLogic().getPackCustomStatisticsBD(page,count,qp);
        return record;
    }

    /**
     * The detail version, with the same paging defaults.
     */
    @WebMethod(value="valentine/packCustomBDStatisticsDetail")
    public Record getPackCustomBDStatisticsDetail(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        int page = (int)qp.getInt("PAGE",1);
        int count = (int)qp.getInt("COUNT",20);
        record = GlobalLogics.getMallValentineDayLogic().getPackCustomStatisticsDetailBD(page,count,qp);
        return record;
    }

    /**
     * Returns the logic's record set; no query values are passed on.
     */
    @WebMethod(value = "valentine/packCustomBDUser")
    public RecordSet packCustomBDUser(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        return GlobalLogics.getMallValentineDayLogic().packCustomBDUser();
    }

    /**
     * Exports the packCustomBDStatistics data as Excel. COUNT is read and then replaced by
     * Integer.MAX_VALUE, so page 1 with the default PAGE yields every row. The file is named with
     * DateUtils.now(), and the method returns null.
     */
    @WebMethod(value = "valentine/exprot_bd_report")
    public String exprot_bd_report(HttpServletRequest req,HttpServletResponse response,QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, false, false);
        Record record = new Record();
        int page = (int)qp.getInt("PAGE",1);
        int count = (int)qp.getInt("COUNT",20);
        count = Integer.MAX_VALUE;
        record = GlobalLogics.getMallValentineDayLogic().getPackCustomStatisticsBD(page,count,qp);

        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("sheetName", "包装定制地推统计");
        list.add(map);

        // Six headers and six keys, paired by position.
        String[] columnNames = {"日期", "活动名称","地推人", "二维码扫描数","新用户关注数","订单数"};
        String[] keys = {"REPORT_DATE","ACTIVE_NAME", "DISPLAY_NAME", "SCAN_COUNT","NEW_USER_FOCUS","CUSTOMER_ORDER_NUM"};
        try {
            for (Record data : (ArrayList<Record>)record.get("DATAS")) {
                list.add(data);
            }
            // Set inside the try but before excelHelp; it must come before the writer is obtained
            // to take effect.
            response.setCharacterEncoding("UTF-8");
            ExcelHelpUtil.excelHelp(req, response, list, keys, columnNames, DateUtils.now());
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Follows the same flow as exprot_bd_report, with ten headers and ten keys paired by position.
     */
    @WebMethod(value = "valentine/exprot_bd_detail_report")
    public String exprot_bd_detail_report(HttpServletRequest req,HttpServletResponse response,QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, false, false);
        Record record = new Record();
        int page = (int)qp.getInt("PAGE",1);
        int count = (int)qp.getInt("COUNT",20);
        count = Integer.MAX_VALUE;
        record = GlobalLogics.getMallValentineDayLogic().getPackCustomStatisticsDetailBD(page,count,qp);

        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("sheetName", "包装定制地推订单详情统计");
        list.add(map);

        String[] columnNames = {"日期", "活动名称","地推人", "订单号","下单时间","扫码时间","订单类型","优惠劵","用户名","地址"};
        String[] keys = {"REPORT_DATE","ACTIVE_NAME", "DISPLAY_NAME", "ORDER_MAIN_NO","CREATE_TIME","SCAN_TIME","TYPE_NAME","TICKET_BATCH_NAME","CONSIGNEE_NAME","ADDRESS"};
        try {
            for (Record data : (ArrayList<Record>)record.get("DATAS")) {
                list.add(data);
            }
            response.setCharacterEncoding("UTF-8");
            ExcelHelpUtil.excelHelp(req, response, list, keys, columnNames, DateUtils.now());
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rebuilds the BD statistics for one date. The build is skipped when date is null, empty or
     * the text "null" in any case, and the reply carries the same fixed status text either way.
     */
    @WebMethod(value = "valentine/buildPackCustomBDStatistics")
    public Record buildPackCustomBDStatistics(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        String date = qp.getString("date");
        if(null != date && !date.equals("") && !date.toLowerCase().equals("null")) {
            GlobalLogics.getMallValentineDayLogic().buildActivePackCustomBDData(date);
        }
        Record record = new Record();
        record.put("status","成功");
        return record;
    }

    /**
     * PAGE and COUNT default to 1 and 20, and the logic also receives qp.
     */
    @WebMethod(value="valentine/packCustomStatistics")
    public Record getPackCustomStatistics(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        int page = (int)qp.getInt("PAGE",1);
        int count = (int)qp.getInt("COUNT",20);
        record = GlobalLogics.getMallValentineDayLogic().getPackCustomStatistics(page,count,qp);
        return record;
    }

    /**
     * Applies the same date guard as buildPackCustomBDStatistics before calling
     * buildActivePackCustomData.
     */
    @WebMethod(value = "valentine/buildPackCustomStatistics")
    public Record buildPackCustomStatistics(HttpServletRequest req,QueryParams qp,HttpServletResponse response) throws UnsupportedEncodingException {
        String date = qp.getString("date");
        if(null != date && !date.equals("") && !date.toLowerCase().equals("null")) {
            GlobalLogics.getMallValentineDayLogic().buildActivePackCustomData(date);
        }
        Record record = new Record();
        record.put("status","成功");
        return record;
    }

    /**
     * Returns share parameters for a bindcode, accepting either a full code or a shorter one that
     * the logic converts. TITLE is used as a MessageFormat pattern whose {0} receives the caller's
     * name. Status is 0 when the record is empty and 1 otherwise.
     */
    @WebMethod(value="valentine/getShareParamByLimitActive")
    public BaseReponse<Record> getShareParamByLimitActive (HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp,true,true);
        BaseReponse<Record> baseReponse = new BaseReponse<Record>();
        String bindcode = qp.getString("bindcode","");
        String tempBindcode = "";
        // A value under 32 characters goes through getBindCodeByAcode, so a 6-character code is
        // converted, while a 32-character value is used as is.
        if(qp.getString("bindcode","").length() < 32) {
            tempBindcode = GlobalLogics.getMallValentineDayLogic().getBindCodeByAcode(qp.getString("bindcode",""));
        }else{
            tempBindcode = bindcode;
        }
        Record record = GlobalLogics.getMallValentineDayLogic().getShareParam(tempBindcode);
        if (StringUtil.isNotEmpty(ctx.getUserName())) {
            // MessageFormat treats single quotes in TITLE as quoting, so a literal apostrophe must
            // appear doubled in the stored title.
            record.put("TITLE",MessageFormat.format(record.getString("TITLE"),ctx.getUserName()));
        } else {
            // With no name in the context, the nickname is loaded from the customer record for the
            // user id.
            t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(ctx.getUser_id(), 0);
            record.put("TITLE",MessageFormat.format(record.getString("TITLE"),customer.getNickName()));
        }
        baseReponse.setstatus(record.size() < 1 ? 0 : 1);
        baseReponse.setData(record);
        return baseReponse;
    }
}
