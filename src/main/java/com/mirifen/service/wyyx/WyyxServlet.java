/*
 * Receives order pushes from an external channel and offers admin endpoints for waybill push-back,
 * sold-SKU reports and channel prices. create_order checks the signature, method name, appKey and
 * timestamp freshness, reads the JSON body, and hands it to wyyxCreateOrder or wyyxCancelOrder,
 * printing their result as JSON. wyyxCreateOrder merges repeated SKUs, expands them into products,
 * prices the order, picks a delivery date, saves an import record and queues a message for later
 * order creation. wyyxCancelOrder removes the import record or cancels the main order unless a
 * sub-order has reached STATUS 6 or higher. The static CHANNEL_ID is the channel key shared by the
 * create, push-back and retry paths.
 */
package com.mirifen.service.wyyx;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.NoResponse;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.PortalContext;
import com.mirifen.common.TimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonNode;

public class WyyxServlet extends WebMethodServlet {
    private static final Logger L = Logger.getLogger(WyyxServlet.class);

    /**
     * Channel key passed to the SKU, price, delivery-date, import and deliver-record lookups;
     * push_waybillno passes the same value as the literal "214", and get_all_sku_sold and
     * update_channel_price declare their own local CHANNEL_ID that hides this field.
     */
    private static int CHANNEL_ID = 214;
    private ExecutorService pool;

    /**
     * Calls GlobalConfig.get() and builds the cached pool before the parent init runs, so both
     * exist before any web method is dispatched.
     */
    public void init() throws ServletException {
        GlobalConfig.get();
        pool = Executors.newCachedThreadPool();
        super.init();
    }

    //获取订单 对接
    @WebMethod("wyyx/create_order")
    public NoResponse create_order(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        Context ctx = new Context();
        // Fixed user id for calls that arrive without a portal login; it becomes create_user_id in
        // queued import messages and the acting user in cancel history records.
        ctx.setUser_id("3000000000000000000");
        L.debug(null, "------wyyx qp-----" + qp.toString());
        Record out_record = new Record();
        Configuration conf = GlobalConfig.get();
        String sign = qp.getString("sign");
        Map<String, Object> props = new HashMap<String, Object>();
        String ak = qp.getString("appKey");
        props.put("appKey", ak);
        String ts = qp.getString("timestamp");
        props.put("timestamp", ts);
        // The expected sign covers only appKey and timestamp, so the method name and body are not
        // part of what is checked.
        String erp_sign = GlobalLogics.getWyyxLogic().getSign(props);
        L.debug(null, "------wyyx qp--erp_sign---" + erp_sign + ",get sign=" + sign);
        // A missing sign parameter is handled here too: equals on a null argument returns false,
        // so the request gets code 1004.
        if (!erp_sign.equals(sign)) {
            out_record.put("code", 1004);
            out_record.put("data", new RecordSet());
            out_record.put("errorString", "Error SIGN");
            response.getWriter().print(out_record.toString());
            return NoResponse.get();
        }
        String method = qp.getString("method");
        L.debug(null, "------wyyx qp--method---" + method);
        if (!method.equals("yx.supplier.push.order.create") && !method.equals("yx.supplier.push.order.cancel")) {
            out_record.put("code", 1001);
            out_record.put("data", new RecordSet());
            out_record.put("errorString", "Error method");
            response.getWriter().print(out_record.toString());
            return NoResponse.get();
        }
        String appKey = qp.getString("appKey");
        L.debug(null, "------wyyx qp--appKey---" + appKey);
        // With no wyyx.server.appkey configured the expected key is the empty string, so only a
        // request with an empty appKey passes.
        if (!appKey.equals(conf.getString("wyyx.server.appkey", ""))) {
            out_record.put("code", 501);
            out_record.put("data", new RecordSet());
            out_record.put("errorString", "Error appKey");
            response.getWriter().print(out_record.toString());
            return NoResponse.get();
        }

        String timestamp = qp.getString("timestamp");
        L.debug(null, "------wyyx qp--timestamp---" + timestamp);
        long wy_timestamp = 0;
        try {
            // The timestamp is read as whole seconds; anything that is not a long, including a
            // missing value, returns code 1003.
            wy_timestamp = Long.parseLong(timestamp);
        } catch (Exception e) {
            L.debug(null, "------wyyx qp--timestamp- err--" + e.toString());
            out_record.put("code", 1003);
            out_record.put("data", new RecordSet());
            out_record.put("errorString", "Error timestamp");
            response.getWriter().print(out_record.toString());
            return NoResponse.get();

        }
        L.debug(null, "------wyyx qp--timestamp- diff--" + (DateUtils.nowMillis() + "") + ",wy_timestamp=" + (wy_timestamp * 1000));
        // Seconds are scaled to milliseconds before comparing with the server clock. Example:
        // timestamp 1000 gives 1,000,000 ms; at now = 1,300,001 ms the gap is 300,001 > 300,000,
        // so it is rejected. The test is one-sided: only requests older than five minutes fail,
        // and a timestamp ahead of the server clock gives a negative gap and passes.
        if (DateUtils.nowMillis() - (wy_timestamp * 1000) > 5 * 60 * 1000) {
            out_record.put("code", 1003);
            out_record.put("data", new RecordSet());
            out_record.put("errorString", "request time out");
            response.getWriter().print(out_record.toJsonNode());
            return NoResponse.get();
        }

        L.debug(null, "------wyyx qp--begin stream---");

        // The body is read line by line and joined without separators, so line breaks in the
        // payload are dropped before JSON parsing.
        BufferedReader br = new BufferedReader(new InputStreamReader(req.getInputStream(), "utf-8"));
        String params = null;
        String temp;
        StringBuffer sb = new StringBuffer("");
        while ((temp = br.readLine()) != null) {
            sb.append(temp);
        }
        br.close();
        params = sb.toString();

        L.info(null, "------wyyx create-----" + params);
        // An empty body stops here with code 1006 before any parse is tried.
        if (params.length() <= 0) {
            out_record.put("code", 1006);
            out_record.put("data", new RecordSet());
            out_record.put("errorString", "Error STREAM");
            response.getWriter().print(out_record.toString());
            return NoResponse.get();
        }
        Record accept_data = Record.fromJson(params);

        // Method has already been limited to the create and cancel names, so one of these two
        // branches handles every request that reaches this point.
        if (method.equals("yx.supplier.push.order.create")) {
            Record back = wyyxCreateOrder(ctx, req, accept_data);
            L.info(null, "------wyyx create-back----" + back);
            response.getWriter().print(back.toJsonNode());
            return NoResponse.get();
        } else if (method.equals("yx.supplier.push.order.cancel")) {

            Record back = wyyxCancelOrder(ctx, req, accept_data);
            L.debug(null, "------wyyx order.cancel----" + back.toString());
            response.getWriter().print(back.toJsonNode());
            return NoResponse.get();
        }
        response.getWriter().print(new Record().toString());
        return NoResponse.get();
    }

    /**
     * Walks every element of the body's "data" array as one order and imports it. The response
     * lists each order's outNumber with code 200 whatever the import STATUS, so the caller cannot
     * tell from it whether an order was saved.
     */
    private Record wyyxCreateOrder(Context ctx, HttpServletRequest req, Record accept_data) {
        //订单入引擎处理 完成 子订单后 回传物流单号
        RecordSet result_out_data = new RecordSet();
        JsonNode jn = accept_data.toJsonNode();
        JsonNode wyyx_single = jn.get("data");

        Iterator<JsonNode> order_data_list = wyyx_single.iterator();
        while (order_data_list.hasNext()) {
            JsonNode data = order_data_list.next();
            String supplierId = data.get("supplierId").getTextValue();
            String outNumber = data.get("outNumber").getTextValue();//外部唯一订单号标识
            String storeHouseId = data.get("storeHouseId").getTextValue();
            String orderNo = data.get("orderNo").getTextValue();//外部订单号
            String payTimeStr = data.get("payTimeStr").getTextValue();
            String remark = "";
            try {
                // A missing remark makes get return null, and the NullPointerException is
                // swallowed, so remark stays empty. Quotes, ampersands and plus signs are stripped
                // from any remark kept.
                if (data.get("remark").getTextValue() != null && data.get("remark").getTextValue() != "") {
                    remark = data.get("remark").getTextValue();
                    remark = remark.replace("'", "").replace("&", "").replace("+", "");
                }
            } catch (Exception e) {
            }

            JsonNode receiverInfo_ = data.get("receiverInfo");
            String receiverName = receiverInfo_.get("receiverName").getTextValue();//收件人姓名
            String zipCode = receiverInfo_.get("zipCode").getTextValue();//收件人邮编
            String receiverPhone = receiverInfo_.get("receiverPhone").getTextValue();//收件人电话
            String provinceName = receiverInfo_.get("provinceName").getTextValue();//收件省份
            String cityName = receiverInfo_.get("cityName").getTextValue();//收件地区城市
            String districtName = receiverInfo_.get("districtName").getTextValue();//收件地区
            String receiverAddress = receiverInfo_.get("receiverAddress").getTextValue();//收件地址

            JsonNode order_data = data.get("saleItems");

            // SKUS becomes a comma list of SKU ids. SKUS_DETAILS holds one segment per SKU,
            // skuId@count followed by @shortName(count) for each product, with segments ending in
            // "|". Example: SKU A×2 made of products X and Y gives "A@2@X(2)@Y(2)"; the count in
            // brackets is the SKU quantity, not the product quantity.
            String SKUS = "";
            String SKUS_DETAILS = "";
            RecordSet recs_all_pro = new RecordSet();
            float allPrice = 0;
            Iterator<JsonNode> order_product_list = order_data.iterator();
            RecordSet waitMergeSku = new RecordSet();
            while (order_product_list.hasNext()) {
                JsonNode product = order_product_list.next();
                String skuId = product.get("skuIdStr").getTextValue();//SKU ID
                int itemCount = product.get("itemCount").getIntValue();//产品数量
                // Sale lines with the same skuIdStr are merged before lookup, in order of first
                // appearance. Example: A×1, B×2, A×3 becomes A×4, B×2, so each SKU is looked up
                // and priced once.
                int old_has_this_pro = 0;
                for (Record sku_item : waitMergeSku) {
                    if (sku_item.getString("SKU_ID").equals(skuId)) old_has_this_pro++;
                }

                if (old_has_this_pro <= 0) {
                    Record pro = new Record();
                    pro.put("SKU_ID", skuId);
                    pro.put("SKU_COUNT", itemCount);
                    waitMergeSku.add(pro);
                } else
                    for (Record sku_item : waitMergeSku) {
                        if (sku_item.getString("SKU_ID").equals(skuId)) {
                            sku_item.put("SKU_COUNT", sku_item.getInt("SKU_COUNT") + itemCount);
                        }
                    }
            }
            for (Record sku_single : waitMergeSku) {
                String skuId = sku_single.getString("SKU_ID");
                int itemCount = (int) sku_single.getInt("SKU_COUNT");
                // Each product row's PRO_COUNT is multiplied by the merged SKU quantity to get
                // this order's product count.
                RecordSet sku_detail = GlobalLogics.getTMallLogic().getAllSkuProBase(skuId);
                SKUS = SKUS + skuId + ",";
                SKUS_DETAILS = SKUS_DETAILS + skuId + "@" + itemCount;
                String SKUS_DETAILS_PRO = "";
                for (Record d : sku_detail) {
                    Record pro = new Record();
                    pro.put("PRO_ID", d.getString("PRO_ID"));
                    pro.put("PRO_NAME", d.getString("PRO_NAME"));
                    pro.put("TRANSPORT_TYPE", d.getString("TRANSPORT_TYPE"));
                    pro.put("PRO_NAME_SX", d.getString("PRO_NAME_SX"));
                    pro.put("PRO_COUNT", d.getInt("PRO_COUNT") * itemCount);

                    // Products are merged across SKUs by PRO_ID. Example: SKU A×2 with product P×3
                    // and SKU B×1 with P×1 leave one P row of count 7, plus any other products.
                    int old_has_this_pro = 0;
                    for (Record pro_item : recs_all_pro) {
                        if (pro_item.getString("PRO_ID").equals(d.getString("PRO_ID"))) old_has_this_pro++;
                    }

                    if (old_has_this_pro <= 0)
                        recs_all_pro.add(pro);
                    else
                        for (Record pro_item : recs_all_pro) {
                            if (pro_item.getString("PRO_ID").equals(d.getString("PRO_ID"))) {
                                pro_item.put("PRO_COUNT", pro_item.getInt("PRO_COUNT") + d.getInt("PRO_COUNT") * itemCount);

                            }
                        }

                    SKUS_DETAILS_PRO = SKUS_DETAILS_PRO + "@" + d.getString("PRO_NAME_SX") + "(" + itemCount + ")";

                }
                SKUS_DETAILS = SKUS_DETAILS + SKUS_DETAILS_PRO + "|";
                // The order total is the sum of CHANNEL_PRICE times quantity per SKU. Example:
                // 2×12.5 + 1×3 = 28.0, later passed on as the string "28.0".
                Record sku_base = GlobalLogics.getTMallLogic().existsSku(skuId, CHANNEL_ID);
                allPrice += (sku_base.getFloat0("CHANNEL_PRICE") * itemCount);
            }
            // Strips the trailing comma from SKUS and the trailing "|" from SKUS_DETAILS. With no
            // sale items both strings stay empty and no trim is done.
            if (SKUS.length() > 1) {
                SKUS = SKUS.substring(0, SKUS.length() - 1);
                SKUS_DETAILS = SKUS_DETAILS.substring(0, SKUS_DETAILS.length() - 1);
            }
            String sp_long_name = "";
            // Builds the product summary from the merged rows with no separator, e.g. "X(4)Y(2)".
            for (Record a : recs_all_pro) {
                sp_long_name = sp_long_name + a.getString("PRO_NAME_SX") + "(" + a.getInt("PRO_COUNT") + ")";
            }
            String DELIVER_DATE = "";
            // If city and district match no area, the delivery date is three days after the first
            // ten characters of DateUtils.now(). Otherwise it comes from the channel, the area,
            // the pay time and the transport type derived from the merged products.
            Record area = GlobalLogics.getSysSold().getAreaByName(cityName, districtName);
            if (area.isEmpty()) {
                DELIVER_DATE = new TimeUtils().getOtherDaySimple(DateUtils.now().substring(0, 10), 3);
            } else {
                int areaId = (int) area.getInt("AREA_ID");
                int orderTransPortType = GlobalLogics.getSysSold().getProductsTransportType(recs_all_pro);
                DELIVER_DATE = GlobalLogics.getTMallLogic().tmallGetFirstDeliverDate(CHANNEL_ID, areaId, payTimeStr, orderTransPortType);
            }

            // The returned record carries a STATUS and an IMPORT_NO; only STATUS decides whether
            // the message below is queued.
            Record IMPORT_RESULT = GlobalLogics.getSysSold().saveOrderImportRecord(CHANNEL_ID, outNumber, receiverName, receiverPhone, receiverAddress, provinceName,
                    cityName, districtName, DELIVER_DATE, 6, sp_long_name, payTimeStr, String.valueOf(allPrice), SKUS, SKUS_DETAILS, remark, 4,
                    "", "", orderNo, "", 1, 1);
            Record single_outNumber = new Record();
            single_outNumber.put("outNumber", outNumber);
            result_out_data.add(single_outNumber);
            //数据采集成功
            if (IMPORT_RESULT.getString("STATUS").equals("UPDATE") || IMPORT_RESULT.getString("STATUS").equals("INSERT")) {
                Map<String, Object> cot = new HashMap<String, Object>();
                cot.put("create_user_id", ctx.getUser_id());
                cot.put("import_no", IMPORT_RESULT.getString("IMPORT_NO"));
                try {
                    MessageQueue.getInstance().send("erpMqCreateTmallOrder", cot);
                } catch (Exception e) {
                }
            }
        }
        Record out_record = new Record();
        out_record.put("code", 200);
        out_record.put("data", result_out_data);
        out_record.put("errorString", "");//保存订单系统错误
        return out_record;
    }

    /**
     * Handles each {outNumber, ...} entry on its own and adds one result per entry: "1" on
     * success, "0" with a reason otherwise. The outer code is always 200.
     */
    private Record wyyxCancelOrder(Context ctx, HttpServletRequest req, Record accept_data) {
        RecordSet result_out_data = new RecordSet();
        JsonNode jn = accept_data.toJsonNode();
        JsonNode wyyx_single = jn.get("data");
        L.debug(null, "------wyyx order.cancel----" + wyyx_single.toString());
        Iterator<JsonNode> order_data_list = wyyx_single.iterator();
        while (order_data_list.hasNext()) {
            JsonNode out_number_single = order_data_list.next();//{"outNumber":"2357808022","extendInfo":""}
            String outNumber = out_number_single.get("outNumber").getTextValue();
            // The lookup runs before the empty-outNumber check. Either no import record or an
            // empty outNumber gives result "0" with "ERROR outNumber".
            Record import_order = GlobalLogics.getWyyxLogic().getOrderImport(outNumber).getFirstRecord();
            if (import_order.isEmpty() || outNumber.length() <= 0) {
                Record out_outNumber_single = new Record();
                out_outNumber_single.put("outNumber", outNumber);
                out_outNumber_single.put("result", "0");//结果 1是成功，0是失败
                out_outNumber_single.put("errorString", "ERROR outNumber");//不为result=1时，请返回更多错误信息
                result_out_data.add(out_outNumber_single);
                continue;
            } else {
                String ORDER_MAIN_NO = import_order.getString("ORDER_MAIN_NO");
                // An import with no ORDER_MAIN_NO has not been turned into an order yet, so
                // deleting the import record is enough and the cancel counts as a success.
                if (ORDER_MAIN_NO.length() <= 0) {
                    GlobalLogics.getSysSold().deleteImportOrder(import_order.getString("IMPORT_NO"));
                    Record out_outNumber_single = new Record();
                    out_outNumber_single.put("outNumber", outNumber);
                    out_outNumber_single.put("result", "1");//结果 1是成功，0是失败
                    out_outNumber_single.put("errorString", "");//不为result=1时，请返回更多错误信息
                    result_out_data.add(out_outNumber_single);
                    continue;
                }


                RecordSet all_sub_orders = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);
                int has_waybill_no=0;
                for (Record sub_order:all_sub_orders){
                    // Any sub-order with STATUS at 6 or above blocks the cancel. Example:
                    // sub-orders with statuses 3 and 6 give a count of 1 and the reply "Already
                    // Send Goods".
                    if(sub_order.getInt("STATUS")>=6)
                        has_waybill_no++;
                }
                if(has_waybill_no>0){
                    Record out_outNumber_single = new Record();
                    out_outNumber_single.put("outNumber", outNumber);
                    out_outNumber_single.put("result", "0");//结果 1是成功，0是失败
                    out_outNumber_single.put("errorString", "Already Send Goods");//不为result=1时，请返回更多错误信息
                    result_out_data.add(out_outNumber_single);
                    continue;
                }

                // The import record is deleted and history written only when the ERP cancel
                // returns true; on false the import is kept and the reply is "mirifen server
                // error".
                boolean b = GlobalLogics.getSysSold().erpCancelOrder(ORDER_MAIN_NO);
                if(b) {
                    GlobalLogics.getSysSold().deleteImportOrder(import_order.getString("IMPORT_NO"));
                    // Sub-order numbers are read again after the cancel and joined with commas,
                    // e.g. "A1,A2", for the update-history entry tied to the caller's IP and the
                    // fixed user.
                    RecordSet all_order_no=GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);
                    GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, all_order_no.joinColumnValues("ORDER_NO",","), req.getRemoteAddr(), Constants.orderUpdateType_cancel_order, ctx.getUser_id(), "", "");
                }
                Record out_outNumber_single = new Record();
                out_outNumber_single.put("outNumber", outNumber);
                out_outNumber_single.put("result", b ? "1" : "0");//结果 1是成功，0是失败
                out_outNumber_single.put("errorString", b ? "" : "mirifen server error");//不为result=1时，请返回更多错误信息
                result_out_data.add(out_outNumber_single);
                continue;
            }
        }
        Record out_record = new Record();
        out_record.put("code", 200);
        out_record.put("data", result_out_data);
        out_record.put("errorString", "");//保存订单系统错误
        return out_record;
    }

    /**
     * Wraps the import call for one TID in a Thread returned as a Runnable, so it can be started
     * directly or handed to an executor; ctx and TID are captured as finals.
     */
    private Runnable reallyImportOrder(final Context ctx, final String TID) {
        return new Thread() {
            public void run() {
                GlobalLogics.getTMallLogic().reallyImportTMallOrderImpl(ctx, TID);
            }
        };
    }

    //物流单号回传 手动
    @WebMethod("wyyx/push_order_deliver_manual")
    public boolean push_waybillno(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // DATE defaults to the first ten characters of DateUtils.now(). Each order returned for
        // that day and channel is posted back with its waybill number, and true is returned
        // whatever each post does.
        String DATE = qp.getString("DATE", DateUtils.now().substring(0, 10));
        RecordSet recs = GlobalLogics.getTMallLogic().getTMallOrderToday(DATE, "214");
        for (Record rec : recs) {
            GlobalLogics.getWyyxLogic().doPostWaybillNoToWyyx(rec);

        }
        return true;
    }

    //出货单导出后 重新执行
    @WebMethod("wyyx/deliver_import_retry")
    public boolean deliver_import_retry(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // TIDS is required and passed as given to the deliver-record lookup. Records whose
        // ORDER_NO no longer finds a sub-order are skipped, and the rest are posted back one by
        // one.
        String TIDS = qp.checkGetString("TIDS");
        RecordSet recs = GlobalLogics.getTMallLogic().getAllDeliverRecordIds(TIDS, CHANNEL_ID);
        for (Record rec : recs) {
            String ORDER_NO = rec.getString("ORDER_NO");
            Record sub_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
            if (sub_order.isEmpty()) {
                continue;
            }
            GlobalLogics.getWyyxLogic().doPostWaybillNoToWyyx(sub_order);
        }
        return true;
    }

    @WebMethod("wyyx/get_all_sku_sold")
    public RecordSet get_all_sku_sold(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.checkGetString("START_TIME");
        String END_TIME = qp.checkGetString("END_TIME");
        // This local CHANNEL_ID hides the static field and defaults to 9, not 214, when the
        // parameter is absent.
        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 9);
        return GlobalLogics.getWyyxLogic().getAllSkuSold(START_TIME, END_TIME, CHANNEL_ID);
    }

    @WebMethod("wyyx/update_channel_price")
    public boolean update_channel_price(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 9);
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        String CHANNEL_PRICE = qp.checkGetString("CHANNEL_PRICE");
        // The price is parsed only to check it: an unparsable value returns false without any
        // update. The parsed float is passed on as a string, so "12" is stored as "12.0".
        float f = 0;
        try {
            f = Float.parseFloat(CHANNEL_PRICE);
        } catch (Exception e) {
            return false;
        }

        return GlobalLogics.getWyyxLogic().updateChannelPrice(TMALL_SKU, CHANNEL_ID, String.valueOf(f));
    }
}
