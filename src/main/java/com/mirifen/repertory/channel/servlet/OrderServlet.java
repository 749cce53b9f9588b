/*
 * Exposes the channel-order HTTP endpoints. Each one is mapped by @WebMethod to a path under
 * channel_order/, reads request values from JsonParams or QueryParams, and delegates to the order,
 * partner, responsible-person and common services reached through GlobalLogics. Orders enter in
 * one of two ways: createOrder builds an OrderCreate immediately and records a channel order,
 * while orders of the channel offline type are first saved as wait-check records. The
 * SEQUENCE_INFO and SEQUENCE_DATA JSON of a wait-check record can then be edited and is later
 * turned into a real order by save_filterOrder. Most list and statistics endpoints first load the
 * logged-in user's responsible-person record and pass its PERSON_TYPE and PERSON_ID down to scope
 * the query. Paging inputs are 1-based page numbers that are converted to row offsets, and the
 * servlet keeps no fields of its own.
 */
package com.mirifen.repertory.channel.servlet;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class OrderServlet extends PreparedFilterServlet {

    /**
     * Cancels the order with the given number. It reports success only when the service returned a
     * non-null ServiceResult that itself reports success, and it also returns that raw result
     * under "result".
     */
    @WebMethod("channel_order/cancelOrder")
    public Record cancelOrder(JsonParams qp, HttpServletRequest req) {
        try {
            String orderNo = qp.checkGetString("orderNo");
            ServiceResult result = GlobalLogics.getChannelManage().getOrder().cancelOrder(orderNo);

            return Record.of("result", result, "success", result!=null && result.success());
        } catch (Throwable t) {
            // Any Throwable from reading the parameter or from the cancel call is logged together
            // with the request parameters and rethrown as a ServerException with code 1. The
            // caller therefore gets an error rather than a success flag of false.
            LogService.getService().addErrLog(t, "取消订单出错", qp);
            throw new ServerException(1, t);
        }
    }

    @WebMethod("channel_order/get_orderOverPayDetails")
    public Record get_orderOverPayDetails(JsonParams qp) {
        String ORDER_ID = qp.checkGetString("ORDER_ID");
        // Returns the over-pay detail record for one ORDER_ID, wrapped under "data".
        Record record = GlobalLogics.getChannelManage().getOrder().query_orderOverPayDetails(ORDER_ID);
        return Record.of("data", record);
    }

    @WebMethod("channel_order/get_orderOverPayStatus")
    public Record get_orderOverPayStatus(JsonParams qp) {
        // The caller's responsible-person record supplies LOGIN_PERSON_ID and LOGIN_PERSON_TYPE,
        // which the over-pay query uses to limit which orders are visible.
        Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(Current.getUser().getUserId());
        Long begin = qp.getLong("begin", 1L);
        Long size = qp.getLong("size", 10L);
        // Turns the 1-based page number into a row offset. Page 3 with size 10 gives offset 20,
        // and the defaults (page 1, size 10) give offset 0.
        begin = (begin - 1) * size;
        String ORDER_NO = qp.getStringDef("ORDER_NO");
        String PARTNER_ID = qp.getStringDef("PARTNER_ID");
        String AREA = qp.getStringDef("AREA");
        String CREATE_DATE = qp.getStringDef("CREATE_DATE");
        String PERSON_ID = qp.getStringDef("PERSON_ID");

        String BILL_TYPE = qp.getStringDef("BILL_TYPE");
        String LOGIN_PERSON_ID = person.getString("PERSON_ID");
        String LOGIN_PERSON_TYPE = person.getString("PERSON_TYPE");
        String begin_DELIVER_DATE = qp.getStringDef("begin_DELIVER_DATE");
        String end_DELIVER_DATE = qp.getStringDef("end_DELIVER_DATE");
        String payStatus = qp.getStringDef("payStatus");
        // Arguments must follow the service signature. CREATE_DATE is passed before AREA here,
        // even though the two are read in the opposite order above.
        Record record = GlobalLogics.getChannelManage().getOrder().query_orderOverPay(begin, size,
                ORDER_NO, PARTNER_ID, CREATE_DATE, AREA, PERSON_ID, payStatus, LOGIN_PERSON_TYPE, LOGIN_PERSON_ID, BILL_TYPE, begin_DELIVER_DATE, end_DELIVER_DATE);
        // Echoes the login person type next to the data so the response shows which scope was
        // applied.
        return Record.of("data", record, "LOGIN_PERSON_TYPE", LOGIN_PERSON_TYPE);
    }

    @WebMethod("channel_order/update_channelOrder_createDate")
    public Record update_channelOrder_createDate(JsonParams qp) {
        String orderNo = qp.checkGetString("ORDER_NO");
        String createDate = qp.checkGetString("CREATE_DATE");
        // Both ORDER_NO and CREATE_DATE are required; the service is called with the date first
        // and the order number second.
        boolean success = GlobalLogics.getChannelManage().getOrder().update_channelOrder_createDate(createDate, orderNo);
        return Record.of("success", success);
    }

    @WebMethod("channel_order/update_over_pay")
    public Record update_overPay(HttpServletRequest req, JsonParams qp) {
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        // The current user's display name is passed as the operator recorded with the over-pay
        // update.
        String userName = Current.getUser().getDisplayName();
        boolean success = GlobalLogics.getChannelManage().getOrder().update_overPay(ORDER_NO, userName);
        return Record.of("success", success);
    }

    @WebMethod("channel_order/create_order")
    public Record create_order(HttpServletRequest req, JsonParams qp) {
        // Creates a channel order. PICK_DATE defaults from the partner's delivery mapping, the
        // request is stamped with the server address and user ids, same-day pickups are refused
        // after a cutoff, and the order is then either created at once or parked for approval.
        String pickDate = qp.getStringDef("PICK_DATE");

        // With no PICK_DATE, the pick date is send_time minus the partner's DELIVER_MAPPING days.
        // For example, a send_time of day D with DELIVER_MAPPING 2 gives a pick date of D minus 2
        // days.
        if (pickDate.isEmpty()) {
            String pId = qp.checkGetString("partner_id");
            Record partner = GlobalLogics.getChannelManage().getPartner().query_partner_ById(pId).getFirstRecord();
            pickDate = DateUtils.getAddDateByDay(qp.checkGetString("send_time"), (int) (0 - partner.getInt("DELIVER_MAPPING")), "yyyy-MM-dd");
            // The derived date is written back into qp, so createOrder or save_orderWaitCheck
            // receives it instead of needing to recompute it.
            qp.put("PICK_DATE", pickDate);
        }
        String uId = Current.getUser().getUserId();
        // getLocalAddr is the server-side address the request arrived on, not the client's
        // address.
        qp.put("IP", req.getLocalAddr());
        qp.put("userId", uId);
        qp.put("CREATE_USER_ID", uId);
        // BOX_ORDER 0 marks a plain order; create_order_box sets 1 on the same key.
        qp.put("BOX_ORDER",0);
        // The warehouse KW_ID picks the same-day cutoff: one fixed warehouse id allows same-day
        // pickup orders until 13:00, and every other warehouse until 12:30.
        String KW_ID = qp.getString("KW_ID");
        if (KW_ID.equals("3095901450406408540")){
            // The refusal applies only when the pick date is today and the current time is past
            // today's cutoff, and one hard-coded user id is exempt. For example, at 12:45 a
            // same-day order is accepted for the fixed warehouse but refused for any other.
            if (pickDate.equals(DateUtils.date()) && new Date().getTime() > DateUtils.getLongDateFromDateString(DateUtils.date() + " 13:00:00") && !uId.equals("3131063614363368783")) {
                return Record.of("success", false, "error_msg", "已过13:00,无法下当天提货的订单");
            }
        }else{
            if (pickDate.equals(DateUtils.date()) && new Date().getTime() > DateUtils.getLongDateFromDateString(DateUtils.date() + " 12:30:00") && !uId.equals("3131063614363368783")) {
                return Record.of("success", false, "error_msg", "已过12:30,无法下当天提货的订单");
            }
        }

        // The login person's PERSON_TYPE is read only to be echoed back in the response.
        Record loginPerson = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(uId);
        int type = (int) loginPerson.getInt("PERSON_TYPE");
        int offlineTypeId = qp.checkGetInt("OFFLINE_TYPE");

        // Offline types other than InventoryConfig.channelId become real orders immediately. The
        // channel type is saved as a wait-check record that needs approval through
        // save_filterOrder.
        if (offlineTypeId != InventoryConfig.channelId) {
            // createOrder either returns the created OrderCreate or throws a ServerException, so
            // creation failures reach the caller as exceptions.
            OrderCreate orderNo = createOrder(qp);
            return Record.of("success", orderNo != null, "ORDER", orderNo, "PERSON_TYPE", type);
        } else {
            // The service result's dynamic data is returned as WAIT_ID. This is the key the
            // wait-check endpoints below take.
            ServiceResult result = GlobalLogics.getChannelManage().getOrder().save_orderWaitCheck(qp);
            return Record.of("success", result.success(), "WAIT_ID", result.getDynamicData(), "PERSON_TYPE", type);
        }
    }

    @WebMethod("channel_order/create_order_box")
    public Record create_order_box(HttpServletRequest req, JsonParams qp) {
        // Box variant of create_order. Quantities arrive per box size (60, 12, 18, 40, 6) as
        // arrays parallel to pro_id. They are converted to unit totals and written as the plain
        // count and free arrays, then the same pick-date, stamping, cutoff and branching steps as
        // create_order follow.
        int offlineTypeId = qp.checkGetInt("OFFLINE_TYPE");

        JSONArray pro_ids=qp.getJSONArray("pro_id");
        JSONArray count_60=new JSONArray();
        // Each count_N and free_N array is optional. An absent one is replaced by an empty array,
        // and the per-index reads below repeat the same null check, so an absent size contributes
        // 0 units.
        if (qp.get("count_60")!=null) {
            count_60=qp.getJSONArray("count_60");
        }
        JSONArray count_12=new JSONArray();
        if (qp.get("count_12")!=null) {
            count_12=qp.getJSONArray("count_12");
        }
        JSONArray count_18=new JSONArray();
        if (qp.get("count_18")!=null) {
            count_18=qp.getJSONArray("count_18");
        }
        JSONArray count_40=new JSONArray();
        if (qp.get("count_40")!=null) {
            count_40=qp.getJSONArray("count_40");
        }
        JSONArray count_6=new JSONArray();
        if (qp.get("count_6")!=null) {
            count_6=qp.getJSONArray("count_6");
        }
        JSONArray free_60=new JSONArray();
        if (qp.get("free_60")!=null) {
            free_60=qp.getJSONArray("free_60");
        }
        JSONArray free_12=new JSONArray();
        if (qp.get("free_12")!=null) {
            free_12=qp.getJSONArray("free_12");
        }
        JSONArray free_18=new JSONArray();
        if (qp.get("free_18")!=null) {
            free_18=qp.getJSONArray("free_18");
        }
        JSONArray free_40=new JSONArray();
        if (qp.get("free_40")!=null) {
            free_40=qp.getJSONArray("free_40");
        }
        JSONArray free_6=new JSONArray();
        if (qp.get("free_6")!=null) {
            free_6=qp.getJSONArray("free_6");
        }
        JSONArray counts=new JSONArray();
        JSONArray free=new JSONArray();
        // Product index i reads position i of every array that is present, so each present array
        // must be at least as long as pro_id; reading past its end fails.
        for (int i=0;i < pro_ids.size();i++){
            String pro_id = pro_ids.getString(i);
            //计算销售数量
            Integer count_60c=0;Integer really_count_60=0;
            if (qp.get("count_60")!=null){
                count_60c=count_60.getInteger(i);}
            // Only a positive box count is converted, and zero or a negative value leaves 0 units.
            // getReallyBoxProCount gets the product, the box size, the number of boxes and the
            // offline type, and returns the unit quantity.
            if (count_60c>0){
                really_count_60=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,60,count_60c,String.valueOf(offlineTypeId));
            }
            Integer count_12c=0;Integer really_count_12=0;
            if (qp.get("count_12")!=null){
                count_12c=count_12.getInteger(i);}
            if (count_12c>0){
                really_count_12=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,12,count_12c,String.valueOf(offlineTypeId));
            }
            Integer count_18c=0;Integer really_count_18=0;
            if (qp.get("count_18")!=null){
                count_18c=count_18.getInteger(i);}
            if (count_18c>0){
                really_count_18=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,18,count_18c,String.valueOf(offlineTypeId));
            }
            Integer count_40c=0;Integer really_count_40=0;
            if (qp.get("count_40")!=null){
                count_40c=count_40.getInteger(i);}
            if (count_40c>0){
                really_count_40=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,40,count_40c,String.valueOf(offlineTypeId));
            }
            Integer count_6c=0;Integer really_count_6=0;
            if (qp.get("count_6")!=null){
                count_6c=count_6.getInteger(i);}
            if (count_6c>0){
                really_count_6=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,6,count_6c,String.valueOf(offlineTypeId));
            }
            // The unit totals of all five sizes become this product's sale count at index i, which
            // keeps counts aligned with pro_id.
            counts.add(really_count_60+really_count_12+really_count_18+really_count_40+really_count_6);

            //计算样品数量
            Integer free_60c=0;Integer really_free_60=0;
            if (qp.get("free_60")!=null){
                free_60c=free_60.getInteger(i);}
            if (free_60c>0){
                really_free_60=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,60,free_60c,String.valueOf(offlineTypeId));
            }
            Integer free_12c=0;Integer really_free_12=0;
            if (qp.get("free_12")!=null){
                free_12c=free_12.getInteger(i);}
            if (free_12c>0){
                really_free_12=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,12,free_12c,String.valueOf(offlineTypeId));
            }
            Integer free_18c=0;Integer really_free_18=0;
            if (qp.get("free_18")!=null){
                free_18c=free_18.getInteger(i);}
            if (free_18c>0){
                really_free_18=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,18,free_18c,String.valueOf(offlineTypeId));
            }
            Integer free_40c=0;Integer really_free_40=0;
            if (qp.get("free_40")!=null){
                free_40c=free_40.getInteger(i);}
            if (free_40c>0){
                really_free_40=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,40,free_40c,String.valueOf(offlineTypeId));
            }
            Integer free_6c=0;Integer really_free_6=0;
            if (qp.get("free_6")!=null){
                free_6c=free_6.getInteger(i);}
            if (free_6c>0){
                really_free_6=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id,6,free_6c,String.valueOf(offlineTypeId));
            }
            // Sample (free) quantities are converted the same way and kept aligned with pro_id as
            // well.
            free.add(really_free_60+really_free_12+really_free_18+really_free_40+really_free_6);
        }
        // These replace any count or free sent by the client, so order creation sees unit
        // quantities rather than box numbers.
        qp.put("count",counts);
        qp.put("free",free);
        // package_size is "60" whenever a count_60 or free_60 array was sent at all, even if every
        // entry is zero; otherwise it is "12". The 18, 40 and 6 sizes never change it.
        String package_size="12";
        if (qp.get("count_60")!=null||qp.get("free_60")!=null){
            package_size="60";
        }
        qp.put("package_size",package_size);
        qp.put("BOX_ORDER",1);
        // The pick date is derived only after the quantity conversion, in the same way as in
        // create_order.
        String pickDate = qp.getStringDef("PICK_DATE");
        if (pickDate.isEmpty()) {
            String pId = qp.checkGetString("partner_id");
            Record partner = GlobalLogics.getChannelManage().getPartner().query_partner_ById(pId).getFirstRecord();
            pickDate = DateUtils.getAddDateByDay(qp.checkGetString("send_time"), (int) (0 - partner.getInt("DELIVER_MAPPING")), "yyyy-MM-dd");
            qp.put("PICK_DATE", pickDate);
        }
        String uId = Current.getUser().getUserId();
        qp.put("IP", req.getLocalAddr());
        qp.put("userId", uId);
        qp.put("CREATE_USER_ID", uId);
        // Box orders use one cutoff time for every warehouse, with the same hard-coded user
        // exemption.
        if (pickDate.equals(DateUtils.date()) && new Date().getTime() > DateUtils.getLongDateFromDateString(DateUtils.date() + " 18:30:00") && !uId.equals("3131063614363368783")) {
            return Record.of("success", false, "error_msg", "已过12:30,无法下当天提货的订单");
        }
        Record loginPerson = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(uId);
        int type = (int) loginPerson.getInt("PERSON_TYPE");
        // Same branching as create_order: other offline types create the order at once, and the
        // channel type is saved for approval.
        if (offlineTypeId != InventoryConfig.channelId) {
            OrderCreate orderNo = createOrder(qp);
            return Record.of("success", orderNo != null, "ORDER", orderNo, "PERSON_TYPE", type);
        } else {
            ServiceResult result = GlobalLogics.getChannelManage().getOrder().save_orderWaitCheck(qp);
            return Record.of("success", result.success(), "WAIT_ID", result.getDynamicData(), "PERSON_TYPE", type);
        }
    }

    @WebMethod("channel_order/query_yc_shengyu")
    public Object query_yc_shengyu(JsonParams q) {
        // Returns the remaining inventory for a pick date, keyed by PRO_ID.
        String pickDate = q.getStringDef("PICK_DATE");
        String deliverDate = q.getStringDef("send_time");
        String partnerId = q.getStringDef("partner_id");
        int offlineTypeId = q.checkGetInt("OFFLINE_TYPE");
        // With neither PICK_DATE nor send_time the result is an empty record, and no partner or
        // inventory lookup happens.
        if (pickDate.isEmpty() && deliverDate.isEmpty()) {
            return BackResult.data(new Record());
        }
        if (pickDate.isEmpty()) {
            // Only send_time was given, so the pick date is derived from the partner's
            // DELIVER_MAPPING as in create_order. partner_id is therefore needed on this path.
            int deliverMapping = (int) GlobalLogics.getChannelManage().getPartner().query_partner_ById(partnerId).getFirstRecord().getInt("DELIVER_MAPPING");
            pickDate = DateUtils.getAddDateByDay(deliverDate, 0 - deliverMapping, "yyyy-MM-dd");
        }
        //库存
        RecordSet p = GlobalLogics.getChannelManage().getForecast().query_inventory(pickDate, offlineTypeId, partnerId);
        // Keying the rows by PRO_ID lets the client look up stock for a product directly.
        return BackResult.data(p.toRecordMap("PRO_ID"));
    }


    @WebMethod("channel_order/sum_personOrderPro_by_pickDate")
    public Object sum_personOrderPro_by_pickDate(JsonParams q) {
        String pickDate = q.checkGetString("PICK_DATE");
        // offlineTypeId defaults to InventoryConfig.channelId, passed as a string.
        String offlineTypeId = q.getString("offlineTypeId", InventoryConfig.channelId + "");
        RecordSet rs = GlobalLogics.getChannelManage().getOrder().sum_personOrderPro_by_pickDate(pickDate, offlineTypeId);
        return BackResult.data(rs);
    }


    @WebMethod("channel_order/createNextPreparedOrder")
    public Object createNextPreparedOrder(JsonParams q) {
        // Generates further prepared orders from a stored wait order. The stored PARAMS JSON is
        // reparsed, attributed to the system user, optionally given new sold ids, and repeated on
        // future days that fall on the requested weekdays.
        int quantity = q.checkGetInt("quantity");
        String waitId = q.checkGetString("WAIT_ID");
        JSONArray week = q.checkGetArray("week");
        int SOLD_TYPE_ID = q.getInt("SOLD_TYPE_ID", 0);
        int SOLD_DEPT_ID = q.getInt("SOLD_DEPT_ID", 0);

        Record wait = GlobalLogics.getOffline().query_wait_by_id(waitId);
        JsonParams order = new JsonParams(wait.getString("PARAMS"));
        // Both userId and CREATE_USER_ID become the system user, replacing whoever created the
        // stored order.
        order.put("userId", Tools.getSystemUserId());
        order.put("CREATE_USER_ID", Tools.getSystemUserId());
        // The sold type and department are overridden only when both are non-zero. If either is
        // zero or missing, the stored values stay.
        if (SOLD_TYPE_ID != 0 && SOLD_DEPT_ID != 0) {
            order.put("SOLD_TYPE_ID", SOLD_TYPE_ID);
            order.put("SOLD_DEPT_ID", SOLD_DEPT_ID);
        }
        //按照条件生成备货单
        createPreparedOrder(quantity, week, order);
        // Reports success once generation returns; how many orders were saved is not part of the
        // response.
        return BackResult.success(true);
    }


    /**
     * Steps forward one day at a time from the stored send_time. For each day whose weekday index
     * is in week, it saves the order with send_time set to that day and PICK_DATE shifted by the
     * same number of days, until quantity orders are saved. For example, with quantity 2, if only
     * days +1 and +3 fall on listed weekdays, orders are saved for offsets 1 and 3.
     */
    private void createPreparedOrder(int quantity, List week, JsonParams order) {
        // An offset of 0 with the yyyy-MM-dd pattern gives the base dates in the format that the
        // later offsets also use.
        String pick = DateUtils.getAddDateByDay(order.getString("PICK_DATE"), 0, "yyyy-MM-dd");
        String send_time = DateUtils.getAddDateByDay(order.getString("send_time"), 0, "yyyy-MM-dd");
        int currentQuantity = 0;
        int i = 0; // 递加项
        // A quantity of zero or less saves nothing.
        while (quantity > currentQuantity) {
            i++;
            String send = DateUtils.getAddDateByDay(send_time, i, "yyyy-MM-dd");
            int weekIndex = DateUtils.getWeekIndexOfDate(DateUtils.getDateFromString(send, "yyyy-MM-dd"));
            // week may hold weekday numbers as strings or as integers, so both forms are checked.
            if (!week.contains(weekIndex + "") && !week.contains(weekIndex)) {
                //当前日期 不是指定的 星期
                if (currentQuantity == 0 && i >= 7) {
                    break;
                }
                continue;
            }
            currentQuantity++;
            // The same order object is updated in place before each save, so only the dates differ
            // between saves.
            order.put("PICK_DATE", DateUtils.getAddDateByDay(pick, i, "yyyy-MM-dd"));
            order.put("send_time", send);
            GlobalLogics.getOffline().save_waitOrder(order);
        }

    }


    private OrderCreate createOrder(JsonParams qp) {

        // Fills partner-derived fields into qp, creates the order through OrderCreate, and then
        // records it as a channel order. It throws when the partner record is empty or creation
        // fails.
        String userId = qp.checkGetString("userId");
        String PARTNER_ID = qp.checkGetString("partner_id");
        String PRODUCT_LINE = qp.checkGetString("PRODUCT_LINE");
        String pickDate = qp.getStringDef("PICK_DATE");
        Record partner = GlobalLogics.getChannelManage().getPartner().query_partner_ById(PARTNER_ID).getFirstRecord();
        if (partner.isEmpty()) {
            throw new ServerException("合作伙伴信息丢失");
        }
        String PERSON_ID = partner.getString("PERSON_ID");
        String area = partner.getString("AREA");
        // The date is computed again only when the caller left PICK_DATE empty; the create_order
        // paths have already filled it.
        if (pickDate.isEmpty()) {
            pickDate = DateUtils.getAddDateByDay(qp.checkGetString("send_time"), (int) (0 - partner.getInt("DELIVER_MAPPING")), "yyyy-MM-dd");
        }
        // A missing KW_ID falls back to the partner's KW_ID, or to the default plan warehouse when
        // the partner has none.
        if (qp.getStringDef("KW_ID").isEmpty()) {
            qp.put("KW_ID", partner.getString("KW_ID", InventoryConfig.getDefaultPlanKwId()));
        }
        // Consignee and member fields always come from the partner record and overwrite any values
        // the request carried.
        qp.put("CONSIGNEE_NAME", partner.checkGetString("RESPONSIBLE_PERSON"));
        qp.put("TEL", partner.checkGetString("TEL"));
        qp.put("MEMBER_ID", partner.checkGetString("PARTNER_NUMBER"));//这里自动加上合作伙伴的部分信息
        qp.put("MEMBER_NAME", partner.getString("BRAND_NAME"));
        qp.put("AGE_MAX", partner.getInt("AGE_MAX"));
        qp.put("PICK_DATE", pickDate);

        OrderCreate order = new OrderCreate(qp);
        // The order has to exist before the channel record is written, because create_channelOrder
        // takes the new order number and channel entity.
        ServiceResult result = order.create();
        if (!result.success()) {
            // A failed creation surfaces its first error message as a ServerException, and no
            // channel record is written.
            throw new ServerException(result.getFirstErrorMessage());
        }
        // Recording the channel order is best-effort. Any Throwable is logged as a lost-order
        // event with the partner id and base params, plus an error log with the channel entity,
        // and is not rethrown, so the created order is still returned.
        try {
            String userName = GlobalLogics.getChannelManage().getCommon().query_user_by_userId(userId).getString("DISPLAY_NAME");
            GlobalLogics.getChannelManage().getOrder().create_channelOrder(order.getOrderNo(), PRODUCT_LINE, PERSON_ID, PARTNER_ID, area, userName, order.getChannelEntity());
        } catch (Throwable t) {
            LogService.getService().addEventLog("渠道丢单", PARTNER_ID, order.getBaseParams());
            LogService.getService().addErrLog(t, "渠道丢单", order.getChannelEntity().toString());
        }

        return order;
    }


    @WebMethod("channel_order/get_orderWaitCheck_by_waitId")
    public Record get_orderWaitCheck_by_waitId(JsonParams qp) {
        String wait_id = qp.checkGetString("WAIT_ID");
        Record record = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_id(wait_id);
        JSONObject info = JSONObject.fromObject(record.getString("SEQUENCE_INFO").replace("\n", ""));
        JSONObject data = JSONObject.fromObject(record.getString("SEQUENCE_DATA").replace("\n", ""));
        // net.sf.json's getString throws a JSONException when the key is missing, so every wait
        // record read here must carry PACKAGE_TYPE_ID in its info.
        String PACKAGE_TYPE_ID = info.getString("PACKAGE_TYPE_ID");
        //获取包材详情
        RecordSet package_details = GlobalLogics.getWl().getPackageMaterialView(PACKAGE_TYPE_ID);
        info.put("PACKAGE_MATERIAL", package_details);
        // The string columns are replaced by the parsed objects, so the client receives nested
        // JSON instead of text.
        record.set("SEQUENCE_DATA", data).set("SEQUENCE_INFO", info);
        return record;
    }

    @WebMethod("channel_order/get_filterOrder")
    public Record get_filterOrder(JsonParams qp, HttpServletRequest req) {
        // Paged wait-check list, limited by the caller's USER_NAME and PERSON_TYPE and filtered by
        // warehouse, waiting id, responsible person and time range.
        Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(Current.getUser().getUserId());
        Integer begin = (int) qp.getInt("begin", 1);
        Integer size = (int) qp.getInt("size", 10);
        // Page number to row offset, as in get_orderOverPayStatus. Page 2 with size 10 gives
        // offset 10.
        begin = (begin - 1) * size;
        String beginDate = qp.getString("beginTime", "");
        String endDate = qp.getString("endTime", "");
        String qPerson = qp.getString("RESPONSIBLE_PERSON", "");
        String wait_id = qp.getString("WAIT_ID", "");
        String PERSON_TYPE = person.getString("PERSON_TYPE");
        // The literal texts null and undefined in RESPONSIBLE_PERSON are treated as no filter.
        if (qPerson.equals("null") || qPerson.equals("undefined")) {
            qPerson = "";
        }
        String kw_id = qp.getString("KW_ID", InventoryConfig.getBeijingShengchanKw());
        // A null or undefined warehouse falls back to the same default warehouse used when KW_ID
        // is absent.
        if (kw_id == null || kw_id.equals("undefined")) {
            kw_id = InventoryConfig.getBeijingShengchanKw();
        }

        Record result = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck(kw_id, wait_id, person.getString("USER_NAME"), PERSON_TYPE, qPerson, beginDate, endDate, begin, size);
        return Record.of("data", result, "PERSON_TYPE", PERSON_TYPE);
    }


    @WebMethod("channel_order/update_waitCheck_product")
    public Record update_waitCheck_product(JsonParams q) {
        String proId = q.checkGetString("PRO_ID");
        String waitId = q.checkGetString("WAIT_ID");
        int newCount = q.checkGetInt("COUNT");
        int newFree = q.checkGetInt("FREE");
        BigDecimal price = q.checkGetDecimal("PRICE");

        Record wait = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_id(waitId);
        JsonParams data = new JsonParams(wait.getString("SEQUENCE_DATA"));
        JSONArray pros = data.getArray("pro_id");
        JSONArray oldCount = data.getArray("count");
        JSONArray oldFree = data.getArray("free");
        JSONArray oldPrice = data.getArray("price");
        // If PRO_ID appears more than once, every match is updated. If it does not appear at all,
        // the unchanged data is still saved.
        for (int i = 0; i < pros.size(); i++) {
            if(proId.equals(pros.getString(i))){
                oldCount.set(i, newCount);
                oldFree.set(i, newFree);
                oldPrice.set(i, price);
            }
        }
        boolean s = GlobalLogics.getChannelManage().getOrder().update_waitCheck_seqData_by_id(waitId, data.toString());
        return Record.of("success", s, "waitId", waitId);
    }
    @WebMethod("channel_order/update_waitCheck_product_box")
    public Record update_waitCheck_product_box(JsonParams q) {
        String proId = q.checkGetString("PRO_ID");
        String waitId = q.checkGetString("WAIT_ID");
        int newCount_60 = q.checkGetInt("COUNT_60");
        int newCount_12 = q.checkGetInt("COUNT_12");
        int newFree_60 = q.checkGetInt("FREE_60");
        int newFree_12 = q.checkGetInt("FREE_12");
        BigDecimal price = q.checkGetDecimal("PRICE");
        Record wait = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_id(waitId);
        JsonParams data = new JsonParams(wait.getString("SEQUENCE_DATA"));
        JsonParams info = new JsonParams(wait.getString("SEQUENCE_INFO"));
        // OFFLINE_TYPE comes from SEQUENCE_INFO and falls back to the string "4" when it is
        // absent.
        String OFFLINE_TYPE =  info.getString("OFFLINE_TYPE","4");


        JSONArray pros = data.getArray("pro_id");
        JSONArray oldCount = data.getArray("count");
        JSONArray oldFree = data.getArray("free");
        JSONArray oldPrice = data.getArray("price");
        JSONArray oldCount_60 = data.getArray("count_60");
        // A box array missing from the stored data is replaced by a fresh empty array, so the set
        // calls below never work on null.
        if (oldCount_60==null)
        { oldCount_60 =new JSONArray(); }
        JSONArray oldCount_12= data.getArray("count_12");
        if (oldCount_12==null)
        { oldCount_12 =new JSONArray(); }
        JSONArray oldFree_60 = data.getArray("free_60");
        if (oldFree_60==null)
        { oldFree_60 =new JSONArray(); }
        JSONArray oldFree_12 = data.getArray("free_12");
        if (oldFree_12==null)
        { oldFree_12 =new JSONArray(); }

        // Asking for one box of each size gives the units per box, which are used as multipliers.
        // For example, if a 60-box held 5 units and a 12-box 2 units, COUNT_60 3 and COUNT_12 4
        // would give count 5*3+2*4 = 23.
        int really_count_60=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(proId,60,1,OFFLINE_TYPE);
        int really_count_12=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(proId,12,1,OFFLINE_TYPE);

        for (int i = 0; i < pros.size(); i++) {
            if(proId.equals(pros.getString(i))){
                int newCount = really_count_60 * newCount_60+really_count_12 * newCount_12;
                oldCount.set(i, newCount);
                int newFree = really_count_60 * newFree_60+really_count_12 * newFree_12;
                oldFree.set(i, newFree);
                oldPrice.set(i, price);

                oldCount_60.set(i, newCount_60);
                oldCount_12.set(i, newCount_12);
                oldFree_60.set(i, newFree_60);
                oldFree_12.set(i, newFree_12);
            }
        }
        boolean s = GlobalLogics.getChannelManage().getOrder().update_waitCheck_seqData_by_id(waitId, data.toString());
        return Record.of("success", s, "waitId", waitId);
    }


    @WebMethod("channel_order/update_channelOrder_bill")
    public Record update_channelOrder_bill(JsonParams qp) {
        String BILL_TYPE = qp.checkGetString("BILL_TYPE");
        String PARTNER_ID = qp.checkGetString("PARTNER_ID");
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        String bill="";
        // BILL_TYPE "0" stores an empty bill. Any other type copies the partner's BILL field onto
        // the order.
        if (!"0".equals(BILL_TYPE)) {
            bill = GlobalLogics.getChannelManage().getPartner().query_partner_ById(PARTNER_ID).getFirstRecord().getString("BILL");
        }
        boolean success = GlobalLogics.getChannelManage().getOrder().update_channelOrder_bill(BILL_TYPE,ORDER_NO,bill);
        return Record.of("success", success);
    }


    @WebMethod("channel_order/update_channelOrder_deliverDate")
    public Record update_channelOrder_deliverDate(JsonParams qp) {
        String date = qp.checkGetString("DELIVER_DATE");
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        // The date is passed first and the order number second, as the service expects.
        boolean success = GlobalLogics.getChannelManage().getOrder().update_channelOrder_deliverDate(date,ORDER_NO);
        return Record.of("success", success);
    }


    @WebMethod("channel_order/update_filterOrderRemark")
    public Record update_filterOrderRemark(JsonParams qp) {
        String waitId = qp.checkGetString("WAIT_ID");
        String remark = qp.getString("REMARK");

        // Only REMARK in SEQUENCE_INFO is replaced; the other info keys are parsed and written
        // back unchanged.
        Record order = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_id(waitId);
        JSONObject info = JSONObject.fromObject(order.getString("SEQUENCE_INFO").replace("\n", ""));
        info.put("REMARK", remark);
        boolean success = GlobalLogics.getChannelManage().getOrder().update_waitCheck_seqInfo_by_id(waitId, info.toString());
        return Record.of("success", success);
    }

    @WebMethod("channel_order/delete_filterOrder")
    public Record delete_filterOrder(QueryParams qp) {
        String waitId = qp.checkGetString("WAIT_ID");
        // Deletes the wait-check record; the service's result is returned as the success flag.
        boolean success = GlobalLogics.getChannelManage().getOrder().delete_orderWaitCheck_by_id(waitId);
        return Record.of("success", success);
    }



    @WebMethod("channel_order/save_filterOrder")
    public Record save_filterOrder(JsonParams qp, HttpServletRequest req) {
        // Approves a wait-check record by turning it into a real order. Only person types listed
        // in ChannelManage.LOOK_ALL_ROLE may do this, and everyone else gets success false with an
        // error text.
        Integer loginUserType = GlobalLogics.getChannelManage().getResponsiblePerson().getPersonType(Current.getUser().getUserId());
        String passUserId = Current.getUser().getUserId();
        String passUserName = Current.getUser().getDisplayName();
        String phone = Current.getUser().getMobile();
        if (!ChannelManage.LOOK_ALL_ROLE.contains(loginUserType)) {
            return Record.of("success", false, "error", "没权限");
        }
        String waitId = qp.checkGetString("WAIT_ID");
        Record record = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_id(waitId);
        JSONObject info = JSONObject.fromObject(record.getString("SEQUENCE_INFO").replace("\n", ""));
        JSONObject data = JSONObject.fromObject(record.getString("SEQUENCE_DATA").replace("\n", ""));
        // Builds the order parameters as the request values, then SEQUENCE_INFO, then
        // SEQUENCE_DATA. Each later putAll overwrites earlier keys, so stored data wins when keys
        // clash.
        JsonParams param = new JsonParams();
        param.putAll(qp);
        param.putAll(info);
        param.putAll(data);
        // createOrder throws on a missing partner or a failed creation, so none of the approval
        // steps below run in that case.
        OrderCreate order = createOrder(param);
        boolean success = order.isSuccess();

        if (success) {
            // Records the approval with the approver's id, name and mobile. It then runs
            // insertChannelOrderProduct for the wait id before deleting the wait record.
            GlobalLogics.getChannelManage().getOrder().onPassCreateOrder(order, passUserId, passUserName, phone);
            GlobalLogics.getChannelManage().getOrder().insertChannelOrderProduct(waitId, true);
            GlobalLogics.getChannelManage().getOrder().delete_orderWaitCheck_by_id(waitId);

            String orderNo = order.getOrderNo();
            // When an order number exists, it is written to the wait id and a Context for the
            // current user triggers packageOrderProductRetry for that order with 60 and true.
            if (orderNo.length() > 0) {
                GlobalLogics.getChannelManage().getOrder().update_orderWaitCheck_order_no_by_id(waitId, orderNo);
                Context ctx = new Context();
                ctx.setUser_id(Current.getUser().getUserId());
                GlobalLogics.getSysSold().packageOrderProductRetry(ctx, orderNo, 60, true);
            }
        }
        return Record.of("success", success, "ORDER", order);
    }


    @WebMethod("channel_order/getOrderList")
    public Record getOrderList(JsonParams qp) {
        Long begin = qp.getLong("begin", 1L);
        Long size = qp.getLong("size", 10L);
        // Page number to row offset, as in the other paged lists.
        begin = (begin - 1) * size;

        String ORDER_NO = qp.getStringDef("ORDER_NO");
        String PARTNER_ID = qp.getStringDef("PARTNER_ID");
        String AREA = qp.getStringDef("AREA");
        String beginTime = qp.getStringDef("beginTime");
        String endTime = qp.getStringDef("endTime");
        String offlineTypeId = qp.getString("offlineTypeId",InventoryConfig.channelId+"");

        Record currentPerson = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(Current.getUser().getUserId());
        // A caller without a responsible-person record gets an err_msg entry instead of data.
        if (currentPerson.isEmpty()) {
            return Record.of("err_msg", "您没有权限查看订单");
        }
        String LOGIN_PERSON_TYPE = currentPerson.getString("PERSON_TYPE");
        List personId = Arrays.asList(currentPerson.getString("PERSON_ID"));

        // A type in LOOK_ALL_ROLE sees the orders of every responsible person of the offline type;
        // any other caller sees only their own PERSON_ID.
        boolean isViewTotal = ChannelManage.LOOK_ALL_ROLE.contains(Tools.safe(LOGIN_PERSON_TYPE, -1));
        if (isViewTotal) {
            //查询所有负责人
            RecordSet personList = GlobalLogics.getChannelManage().getResponsiblePerson().query_person(offlineTypeId, "");
            personId = personList.getStringColumnValues("PERSON_ID");
        }
        Record record = GlobalLogics.getChannelManage().getOrder().queryOrderList(begin, size, ORDER_NO, PARTNER_ID, AREA, beginTime, endTime, personId);

        return Record.of("data", record, "LOGIN_PERSON_TYPE", LOGIN_PERSON_TYPE);
    }


    @WebMethod("channel_order/get_order_statis_daily")
    public Record get_order_statis_daily(JsonParams qp) {
        String currentUserId = Current.getUser().getUserId();
        Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(currentUserId);

        String beginTime = qp.getStringDef("pickupTime");
        String RESPONSIBLE_PERSON = qp.getStringDef("RESPONSIBLE_PERSON");
        String LOGIN_PERSON_TYPE = person.getString("PERSON_TYPE");
        boolean isOwn = true;
        // Daily statistics for one pickup day, filtered by RESPONSIBLE_PERSON and limited by the
        // caller's type and PERSON_ID; isOwn is always true here.
        Record record = GlobalLogics.getChannelManage().getOrder().get_order_statis(RESPONSIBLE_PERSON, beginTime, LOGIN_PERSON_TYPE, person.getString("PERSON_ID"), isOwn);
        return Record.of("data", record, "LOGIN_PERSON_TYPE", LOGIN_PERSON_TYPE);
    }


    @WebMethod("channel_order/get_order_statis_month")
    public Record get_order_statis_month(JsonParams qp) {
        String currentUserId = Current.getUser().getUserId();
        Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(currentUserId);

        String beginTime = qp.getStringDef("beginTime");
        String endTime = qp.getStringDef("endTime");
        String RESPONSIBLE_PERSON = qp.getStringDef("RESPONSIBLE_PERSON");
        String LOGIN_PERSON_TYPE = person.getString("PERSON_TYPE");
        boolean isOwn = true;
        // Same scoping as the daily statistics, over the range from beginTime to endTime.
        Record record = GlobalLogics.getChannelManage().getOrder().get_order_statis_month(RESPONSIBLE_PERSON, beginTime, endTime, LOGIN_PERSON_TYPE, person.getString("PERSON_ID"), isOwn);
        return Record.of("data", record, "LOGIN_PERSON_TYPE", LOGIN_PERSON_TYPE);
    }


    @WebMethod("channel_order/update_order_person_task")
    public Record update_order_person_task(JsonParams qp) {
        String currentUserId = Current.getUser().getUserId();
        Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(currentUserId);

        String personId_month = qp.getStringDef("personId_month");
        String personTask = qp.getStringDef("personTask");

        // personId_month has the form id_month, for example "abc_xyz" gives person "abc" and month
        // "xyz". A value without an underscore makes the index 1 read throw
        // ArrayIndexOutOfBoundsException.
        String personId = personId_month.split("_")[0];
        String month = personId_month.split("_")[1];
        boolean isOwn = true;

        // The caller's PERSON_ID is passed with isOwn true along with the target person, month and
        // task.
        Record record = GlobalLogics.getChannelManage().getOrder().update_order_person_task(personId, month, personTask, person.getString("PERSON_ID"), isOwn);
        return Record.of("data", record);
    }

    @WebMethod("channel_order/get_order_statis_city")
    public Record get_order_statis_city(JsonParams qp) {
        String currentUserId = Current.getUser().getUserId();
        Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(currentUserId);

        String beginTime = qp.getStringDef("beginTime");
        String endTime = qp.getStringDef("endTime");
        String RESPONSIBLE_PERSON = qp.getStringDef("RESPONSIBLE_PERSON");
        String LOGIN_PERSON_TYPE = person.getString("PERSON_TYPE");
        boolean isOwn = true;
        // City statistics use the same scoping and date range as the monthly statistics.
        Record record = GlobalLogics.getChannelManage().getOrder().get_order_statis_city(RESPONSIBLE_PERSON, beginTime, endTime, LOGIN_PERSON_TYPE, person.getString("PERSON_ID"), isOwn);
        return Record.of("data", record, "LOGIN_PERSON_TYPE", LOGIN_PERSON_TYPE);
    }

    @WebMethod("channel_order/update_backProQuantity")
    public Object update_backProQuantity(JsonParams q) {
        q.checkGetString("PRO_ID");
        return BackResult.success(false);
    }


    @WebMethod("channel_order/flash_channel_order_product")
    public void flash_channel_order_product(HttpServletRequest req, QueryParams q) {
        // Reruns insertChannelOrderProduct for each wait record the service returns for the S and
        // E bounds. Nothing is returned to the client.
        RecordSet all_waits = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheckAll(q.getString("S"), q.getString("E"));
        for (Record r : all_waits) GlobalLogics.getChannelManage().getOrder().insertChannelOrderProduct(r.getString("WAIT_ID"), true);
    }


    @WebMethod("channel_order/get_orderDetails_by_orderNo")
    public Record get_orderDetails_by_orderNo(QueryParams qp, HttpServletRequest req) {
        String orderNo = qp.checkGetString("ORDER_NO");
        Long begin = qp.getInt("begin", 1L);
        Long size = qp.getInt("size", 10L);
        begin = (begin - 1) * size;
        // Only ORDER_NO drives the detail lookup; the result is wrapped under "data".
        Record record = GlobalLogics.getChannelManage().getOrder().query_orderDetails_by_orderNo(orderNo);
        return Record.of("data", record);
    }

    /**
     * ERP 翻新渠道数量
     */
    @WebMethod("channel_order/update_orderProBackQuantity")
    public Object update_orderProBackQuantity(JsonParams q) {
        // BACK_QUANTITY is passed through as a string, and the service's boolean becomes the
        // BackResult success flag.
        String orderNo = q.checkGetString("ORDER_NO");
        String proId = q.checkGetString("PRO_ID");
        String backQuantity = q.checkGetString("BACK_QUANTITY");
        boolean b = GlobalLogics.getChannelManage().getOrder().update_orderProBackQuantity(orderNo, proId, backQuantity);
        return BackResult.success(b);
    }


    @WebMethod("channel_order/get_orderDetailsOverPayUse_by_orderNo")
    public Record get_orderDetailsOverPayUse_by_orderNo(JsonParams qp) {
        String orderNo = qp.checkGetString("ORDER_NO");
        // Over-pay usage rows for one order, wrapped under "data".
        RecordSet rs = GlobalLogics.getChannelManage().getOrder().query_orderDetailsOverPayUse_by_orderNo(orderNo);
        return Record.of("data", rs);
    }


    @WebMethod("channel_order/get_productName")
    public Record get_productName(JsonParams qp) {
        // Builds a PRO_ID to PRO_NAME map from the products matching pro, which has a built-in
        // default. A later row with the same PRO_ID overwrites an earlier one.
        RecordSet recordSet = GlobalLogics.getChannelManage().getOrder().query_productName(qp.getString("pro", "酸奶"));
        Record record = new Record();
        for (Record record1:recordSet){
            record.put(record1.getString("PRO_ID"),record1.getString("PRO_NAME"));
        }
        return record;
    }

    @WebMethod("channel_order/get_productData")
    public Record get_productData(JsonParams qp) {
        // Adds CHANNEL_PRICE to each product row. It is the partner-specific price when BRAND_ID
        // resolves to a partner and a price row exists for that partner's number and the PRO_ID;
        // otherwise it is the product's own PRO_PRICE.
        String BRAND_ID = qp.getString("BRAND_ID", "");
        Record partner = new Record();
        if (BRAND_ID.length() > 0) {
            partner = GlobalLogics.getChannelManage().getPartner().query_partner_byId(BRAND_ID);
        }
        String PARTNER_NO = "";
        if (!partner.isEmpty()) {
            PARTNER_NO = partner.getString("PARTNER_NUMBER");
        }

        RecordSet recordSet = GlobalLogics.getChannelManage().getCommon().query_product(qp.getString("PRO_TYPE_ID", ""), qp.getString("sort", "true"));
        RecordSet allPriceSet = GlobalLogics.getSysProduct().getAllProChannelPriceSet();
        for (Record r : recordSet) {
            Record p = new Record();
            // With no partner number the lookup is skipped, so p stays empty and the list price is
            // used. For example, a product with no row for the partner keeps its PRO_PRICE.
            if (PARTNER_NO.length() > 0) p = allPriceSet.findsEq("PARTNER_NO", PARTNER_NO).findEq("PRO_ID", r.getString("PRO_ID"));
            if (p.isEmpty()) {
                r.put("CHANNEL_PRICE", r.getString("PRO_PRICE"));
            } else {
                r.put("CHANNEL_PRICE", p.getString("PRO_PRICE"));
            }
        }

        return Record.of("data", recordSet);
    }

    @WebMethod("channel_order/get_productData_member")
    public Record get_productData_member(JsonParams qp) {
        // Same pricing as get_productData, but MEMBER_ID is used directly as the partner number,
        // without a partner lookup.
        String PARTNER_NO = qp.getString("MEMBER_ID", "");
        RecordSet recordSet = GlobalLogics.getChannelManage().getCommon().query_product(qp.getString("PRO_TYPE_ID", ""), qp.getString("sort", "true"));
        RecordSet allPriceSet = GlobalLogics.getSysProduct().getAllProChannelPriceSet();
        for (Record r : recordSet) {
            Record p = new Record();
            if (PARTNER_NO.length() > 0) p = allPriceSet.findsEq("PARTNER_NO", PARTNER_NO).findEq("PRO_ID", r.getString("PRO_ID"));
            if (p.isEmpty()) {
                r.put("CHANNEL_PRICE", r.getString("PRO_PRICE"));
            } else {
                r.put("CHANNEL_PRICE", p.getString("PRO_PRICE"));
            }
        }

        return Record.of("data", recordSet);
    }

    @WebMethod("channel_order/get_productData_by_ditui")
    public Record get_productData_by_ditui(QueryParams qp, HttpServletRequest req) {
        String cityName = qp.checkGetString("CITY_NAME");
        // Returns the products available for CITY_NAME, wrapped under "data".
        RecordSet rs = GlobalLogics.getExtensionLogic().getDtProduct(cityName);
        return Record.of("data", rs);
    }




    @WebMethod("channel_order/get_product_all")
    public Record get_product_all(JsonParams q) {
        // All products with no type filter, keyed by PRO_ID.
        RecordSet r = GlobalLogics.getChannelManage().getCommon().query_product("", q.getStringDef("sort"));
        return Record.of("all", r.toRecordMap("PRO_ID"));
    }
    @WebMethod("channel_order/get_product_erp_show")
    public Record get_product_all_show(JsonParams q) {
        // The same keyed product map, taken from the ERP-visible product query.
        RecordSet r = GlobalLogics.getChannelManage().getCommon().query_product_erp_show("", q.getStringDef("sort"));
        return Record.of("all", r.toRecordMap("PRO_ID"));
    }

    @WebMethod("channel_order/query_productAll")
    public Record query_productAll(JsonParams q) {
        // Every product from the order service, keyed by PRO_ID.
        RecordSet r = GlobalLogics.getChannelManage().getOrder().query_productAll();
        return Record.of("all", r.toRecordMap("PRO_ID"));
    }


    @WebMethod("channel_order/synChannelOrder")
    public Record synChannelOrder(JsonParams q) {
        String orderNo = q.checkGetString("orderNo");
        // Triggers the channel-order sync for one order number and returns an empty record.
        GlobalLogics.getChannelManage().getOrder().synChannelOrder(orderNo);
        return new Record();
    }

    @WebMethod("channel_order/excel_order")
    public Object excel_order(JsonParams q) {
        // Exports the same order list as get_orderOverPayStatus as a spreadsheet. Orders are laid
        // out one row each, and each brand group is preceded by a header row of product names.
        com.mirifen.repertory.channel.utils.ExcelContext c = new com.mirifen.repertory.channel.utils.ExcelContext();

        // Without size the export takes every row: begin 1 and size Long.MAX_VALUE give offset
        // (1-1)*MAX_VALUE = 0, so the multiplication does not overflow.
        if (!q.containsKey("size")) {
            //不分页时导出全部订单
            q.put("begin", 1L);
            q.put("size", Long.MAX_VALUE);
        }
        // Reuses the list handler with the same filters, so the export follows the caller's
        // scoping. The response must hold ORDER_NO values under data.result.
        List<String> orderNos = get_orderOverPayStatus(q).getRecord("data").getRecordSet("result").getStringColumnValues("ORDER_NO");
        Record data = GlobalLogics.getChannelManage().getChart().excel_order(orderNos);
        RecordSet orders = data.getRecordSet("order");
        RecordSet proMap = GlobalLogics.getChannelManage().getOrder().query_product(q.getString("PRO_TYPE_ID", ""));
        // The sheet is named after the delivery date range filters.
        c.sheetName = q.getString("begin_DELIVER_DATE") + " 至 " + q.getString("end_DELIVER_DATE");
        c.titles.addAll(Arrays.asList("订单日期", "城市", "采购企业", "到货日期", "总数", "总金额"));
        // One title cell shows the total number of orders.
        c.titles.add("共" + orders.size() + "单");
        c.titles.add("产品");

        String lastBrand = "";
        String lastProvince = "";
        int index = 0;
        for (Record order : orders) {
            Record e = order.copy("CREATE_DATE", "CONSIGNEE_PROVINCENAME", "BRAND_NAME", "DELIVER_DATE");
            RecordSet pro = order.getRecordSet("pro");
            e.set("quantity", order.getString("QUANTITY"))
                    .set("TOTAL_AMOUNT", order.getString("TOTAL_AMOUNT"))
                    .set("空行", "");

            int i = 1;
            String brandName = e.getString("BRAND_NAME");
            // Product columns are the sorted union of PRO_IDs over every order of the same brand.
            // All orders of that brand therefore share the column layout count1, count2 and so on,
            // in TreeSet order.
            RecordSet brs = orders.findsEq("BRAND_NAME", brandName);
            Set<String> set = new TreeSet<>();
            for (Record b : brs) {
                set.addAll(b.getRecordSet("pro").getStringColumnValues("PRO_ID"));
            }

            for (String id : set) {
                Record p = pro.findEq("PRO_ID", id);
                long free = p.getDecimal("FREE_QUANTITY").longValue();
                long backQuantity = p.getDecimal("BACK_QUANTITY").longValue();
                String s = "";
                // A cell holds the count alone, or count/free/back when either free or back is
                // positive. For example, COUNT 10, FREE 2 and BACK 0 give 10/2/0.
                if (free > 0 || backQuantity > 0) {
                    s = "/" + free +"/"+backQuantity;
                }
                e.set("count" + i, p.getDecimal("COUNT").longValue() + s);
                i++;
            }
            // Only a change from the previous row's brand starts a new group, so orders of one
            // brand must be adjacent to share a single header row.
            if (!e.getString("BRAND_NAME").equals(lastBrand)) {
                if (index != 0) {
                    // Two blank rows separate groups, but not before the first. Each blank row is
                    // as wide as 6 + i, where i is one past the last product column.
                    c.data.add(getEmpty(6 + i));
                    c.data.add(getEmpty(6 + i));
                }
                // The header row starts with seven blank columns, and each of the brand's product
                // ids then gets its short name PRO_NAME_SX.
                Record ptitle = getEmpty(7);
                for (String s : set) ptitle.set(s, proMap.findEq("PRO_ID", s).getString("PRO_NAME_SX"));
                c.data.add(ptitle);
            }
            c.data.add(e);
            lastBrand = e.getString("BRAND_NAME");
            index++;
        }

        return Tools.excelResult(c);
    }


    private Record getEmpty(int len) {
        // Builds a row whose keys "0" to len-1 each hold an empty string; a len of zero or less
        // gives an empty record.
        Record r = new Record();
        for (int j = 0; j < len; j++) {
            r.set(j + "", "");
        }
        return r;
    }


}
