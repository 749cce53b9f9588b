/*
 * Connects local orders, products and warehouses to JD's open platform. init loads the endpoints
 * and credentials, and every remote operation goes through call, which attaches the newest stored
 * access token, signs the parameters with the app secret and unwraps the single response field.
 * Tokens are stored as rows, newest first, and reGetToken or refreshToken add them. Delivery
 * orders take waybill numbers from a local pool that getJdWaybillNo fills and createOrder uses up.
 * Warehouse out-orders are tracked in t_sys_jd_out_order: createOutOrder inserts STATUS 0,
 * getOrderWaybillNoFromJD moves a row to 1 with a waybill, and cancleOutOrder sets it to -1.
 */
package com.mirifen.service.jingdongExpress;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpClient;
import com.mirifen.entity.t_sys_jd_goods;
import com.mirifen.entity.t_sys_jd_ifjp;
import com.mirifen.entity.t_sys_jd_inrep;
import com.mirifen.entity.t_sys_jd_inrep_product;
import com.mirifen.entity.t_sys_jd_kw;
import com.mirifen.entity.t_sys_jd_token;
import com.mirifen.entity.t_sys_jd_waybill_no;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.service.express.ExpressSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 京东物流（青龙配送）与京东仓储（ECLP）对接
 */
public class JingDongImpl implements JingDongLogic, Initializable {

    private static final Logger L = Logger.getLogger(JingDongImpl.class);

    /**
     * Shared by every method, both to serialize the business parameters and to parse each response
     * and token reply.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * These are set only by init, and every remote call or token request reads them, so init must
     * run before any other method.
     */
    private String url;
    private String oauthUrl;
    private String appKey;
    private String appSecret;
    private String customerCode;
    private String deptNo;

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        url = conf.getString("jd.server.url", "http://127.0.0.1:18105/routerjson");
        oauthUrl = conf.getString("jd.oauth.url", "http://127.0.0.1:18105/oauth/token");
        appKey = conf.getString("jd.app.key", "");
        appSecret = conf.getString("jd.app.secret", "");
        customerCode = conf.getString("jd.customer.code", "");
        deptNo = conf.getString("jd.eclp.dept.no", "");
    }

    @Override
    public void destroy() {
    }

    /**
     * Gets the shared SQL helper on every use instead of keeping it in a field.
     */
    private static ExpressSql db() {
        return ExpressSql.get();
    }

    /**
     * 京东开放平台调用：sign = MD5(secret + 按名排序的 k+v + secret) 大写，业务参数放 360buy_param_json
     */
    private JsonNode call(String method, Map<String, Object> biz) {
        try {
            // The TreeMap keeps the keys in ascending string order, which the signing loop depends
            // on; digits sort before letters, so the order is 360buy_param_json, access_token,
            // app_key, method, timestamp, v.
            Map<String, String> p = new TreeMap<String, String>();
            p.put("method", method);
            // The token is read from the database on every call, so a token saved by reGetToken or
            // refreshToken is used by the next call.
            p.put("access_token", getToken());
            p.put("app_key", appKey);
            p.put("timestamp", DateUtils.now());
            p.put("v", "2.0");
            // The business map becomes one JSON string in its own iteration order, which is why
            // callers build it as a LinkedHashMap; that exact string is what gets signed.
            p.put("360buy_param_json", MAPPER.writeValueAsString(biz));
            // The secret goes at both ends of the concatenated name+value pairs, e.g. secret +
            // "360buy_param_json{...}access_token..." + "v2.0" + secret.
            StringBuilder sb = new StringBuilder(appSecret);
            for (Map.Entry<String, String> e : p.entrySet()) {
                sb.append(e.getKey()).append(e.getValue());
            }
            sb.append(appSecret);
            // sign is added only after the string is built, so it is not part of its own
            // signature.
            p.put("sign", Encoders.md5Hex(sb.toString()).toUpperCase());
            String res = HttpClient.post(url, p);
            L.debug(null, "JD " + method + " -> " + res);
            // A null or empty reply is parsed as {}, and the unwrap below then returns that empty
            // object.
            JsonNode n = MAPPER.readTree(res == null || res.isEmpty() ? "{}" : res);
            // 返回体形如 {"<method 的点换成下划线>_responce": {...}}，取其中唯一一层
            Iterator<JsonNode> it = n.elements();
            // An object with no fields is returned as it is, so the callers' path() lookups find
            // missing nodes and their asInt/asText defaults apply.
            return it.hasNext() ? it.next() : n;
        } catch (Exception e) {
            // Any failure, including a bad JSON reply, is logged and turned into an empty object,
            // so callers never get an exception or null from this method.
            LogService.getService().addErrLog(e);
            return MAPPER.createObjectNode();
        }
    }

    private static RecordSet toRecordSet(JsonNode arr) {
        RecordSet recs = new RecordSet();
        // A missing or non-array node gives an empty set, which callers then return as their
        // result.
        if (arr == null || !arr.isArray()) {
            return recs;
        }
        for (JsonNode n : arr) {
            recs.add(toRecord(n));
        }
        return recs;
    }

    /**
     * Scalar fields are stored as text and nested objects or arrays as their JSON string, so
     * {"a":1,"b":{"c":2}} gives a = "1" and b = "{\"c\":2}".
     */
    private static Record toRecord(JsonNode n) {
        Record r = new Record();
        // A node returned by path() for an absent field is not an object, so a missing result
        // section gives an empty record.
        if (n == null || !n.isObject()) {
            return r;
        }
        Iterator<Map.Entry<String, JsonNode>> it = n.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            r.put(e.getKey(), e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString());
        }
        return r;
    }

    // ------------------------------------------------------------ 授权

    @Override
    public void getJdCode() {
        // Only logs the authorize address, made by replacing /token with /authorize in the
        // configured token URL; nothing is requested.
        L.debug(null, "JD authorize: " + oauthUrl.replace("/token", "/authorize") + "?response_type=code&client_id=" + appKey);
    }

    /**
     * Each token that is parsed appends a new row and never updates an old one, so getToken picks
     * the newest by CREATE_TIME. It returns false when access_token is empty or when parsing or
     * the insert throws, which includes a null reply.
     */
    private boolean saveToken(String res) {
        try {
            JsonNode n = MAPPER.readTree(res);
            String token = n.path("access_token").asText("");
            if (token.isEmpty()) {
                return false;
            }
            // If expires_in is absent it defaults to 86400 seconds; EXPIRE_TIME is now plus that
            // many seconds, so 7200 gives a time two hours ahead.
            long expires = n.path("expires_in").asLong(86400);
            db().update("insert into " + t_sys_jd_token.tableName + "(ID,ACCESS_TOKEN,CREATE_TIME,EXPIRE_TIME,REFRESH_TOKEN) values(?,?,?,?,?)",
                    RandomUtils.generateId(), token, DateUtils.now(), DateUtils.formatDateAndTime(System.currentTimeMillis() + expires * 1000),
                    n.path("refresh_token").asText(""));
            return true;
        } catch (Exception e) {
            LogService.getService().addErrLog(e);
            return false;
        }
    }

    @Override
    public String reGetToken(String code) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("grant_type", "authorization_code");
        p.put("client_id", appKey);
        p.put("client_secret", appSecret);
        p.put("code", code);
        // The save result is ignored, so if the exchange fails this returns whichever token was
        // newest before.
        saveToken(HttpClient.post(oauthUrl, p));
        return getToken();
    }

    @Override
    public String getToken() {
        // Takes only the newest row by CREATE_TIME, so the last token saved by either grant is the
        // one used.
        return db().queryOne("select ACCESS_TOKEN from " + t_sys_jd_token.tableName + " order by CREATE_TIME desc limit 1").getString("ACCESS_TOKEN");
    }

    @Override
    public RecordSet getTokenLocalList() {
        return db().query("select * from " + t_sys_jd_token.tableName + " order by CREATE_TIME desc");
    }

    @Override
    public boolean refreshToken() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("grant_type", "refresh_token");
        p.put("client_id", appKey);
        p.put("client_secret", appSecret);
        // Sends the refresh token of the newest row; the method succeeds only if the reply holds a
        // new access_token, which is then stored as a new row.
        p.put("refresh_token", db().queryOne("select REFRESH_TOKEN from " + t_sys_jd_token.tableName + " order by CREATE_TIME desc limit 1").getString("REFRESH_TOKEN"));
        return saveToken(HttpClient.post(oauthUrl, p));
    }

    // ------------------------------------------------------------ 青龙配送：运单号池、下单、轨迹

    /**
     * 向京东取一批运单号放入运单号池
     */
    @Override
    public boolean getJdWaybillNo(String num, String deliverId, String yjh) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("preNum", num);
        // A null or empty yjh falls back to the configured customer code.
        biz.put("customerCode", yjh == null || yjh.isEmpty() ? customerCode : yjh);
        biz.put("orderType", 0);
        JsonNode res = call("jingdong.etms.waybillcode.get", biz).path("resultInfo");
        // Only code 100 counts as success; any other code, or a missing resultInfo (which gives
        // the default -1), stores nothing.
        if (res.path("code").asInt(-1) != 100) {
            return false;
        }
        // All numbers in one batch share a CREATE_TIME and start unused (USED=0) under the given
        // deliverId, which is what createOrder filters on.
        String now = DateUtils.now();
        for (JsonNode no : res.path("deliveryIdList")) {
            db().update("insert into " + t_sys_jd_waybill_no.tableName + "(ID,WAYBILL_NO,CREATE_TIME,USED,DELIVER_ID) values(?,?,?,0,?)",
                    RandomUtils.generateId(), no.asText(), now, deliverId);
        }
        return true;
    }

    /**
     * 京东配送范围校验：能到返回 1，否则 0
     */
    @Override
    public int canJdArrived(int deliverId, String kwId, String province, String city, String area, String address) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("customerCode", customerCode);
        // The current millisecond time serves as a one-off order id for the check, and the four
        // address parts are joined with no separator.
        biz.put("orderId", String.valueOf(System.currentTimeMillis()));
        biz.put("goodsType", deliverId);
        biz.put("wareHouseCode", kwId);
        biz.put("receiveAddress", province + city + area + address);
        JsonNode res = call("jingdong.etms.range.check", biz).path("resultInfo");
        // An rcode of 100 means the address can be reached; any other value, including a failed
        // call, gives 0.
        return res.path("rcode").asInt(-1) == 100 ? 1 : 0;
    }

    /**
     * 取池中一个未用运单号（没有则先取一批），把订单发给京东；成功后订单存运单号并置为已发货(6)
     */
    @Override
    public Record createOrder(String sid, boolean flag) {
        // In the result, status 0 means the order was sent, 1 means a local failure (no order, no
        // waybill number or an exception), and any other value is the remote code.
        Record out = new Record();
        try {
            Record order = OrderUtil.getOrder_by_orderNo(sid);
            if (order.isEmpty()) {
                out.put("status", 1);
                out.put("message", "订单不存在");
                return out;
            }
            String deliverId = order.getString("DELIVER_ID");
            String waybillNo = order.getString("WAYBILL_NO");
            // Setting flag takes a fresh pool number even when the order already has a waybill,
            // e.g. to send it again.
            if (waybillNo.isEmpty() || flag) {
                // Takes the unused number with the lowest ID for this deliverer; if there is none,
                // it fetches a batch of 10 and queries once more.
                Record no = db().queryOne("select * from " + t_sys_jd_waybill_no.tableName + " where USED=0 and DELIVER_ID=? order by ID limit 1", deliverId);
                if (no.isEmpty()) {
                    // The batch result is not checked, so the second query alone decides, and a
                    // still-empty pool leads to the error below.
                    getJdWaybillNo("10", deliverId, customerCode);
                    no = db().queryOne("select * from " + t_sys_jd_waybill_no.tableName + " where USED=0 and DELIVER_ID=? order by ID limit 1", deliverId);
                }
                waybillNo = no.getString("WAYBILL_NO");
            }
            if (waybillNo.isEmpty()) {
                out.put("status", 1);
                out.put("message", "没有可用的京东运单号");
                return out;
            }
            // A package count of 0 or less is sent as 1.
            long packages = GlobalLogics.getSysSold().getOrderPackageCount(sid);
            Map<String, Object> biz = new LinkedHashMap<String, Object>();
            biz.put("deliveryId", waybillNo);
            biz.put("salePlat", "0030001");
            biz.put("customerCode", customerCode);
            biz.put("orderId", sid);
            biz.put("selfPrintWayBill", 1);
            biz.put("senderName", GlobalConfig.get().getString("jd.sender.name", ""));
            biz.put("senderAddress", GlobalConfig.get().getString("jd.sender.address", ""));
            biz.put("receiveName", order.getString("CONSIGNEE_NAME"));
            biz.put("receiveAddress", order.getString("CONSIGNEE_PROVINCENAME") + order.getString("CONSIGNEE_CITYNAME")
                    + order.getString("CONSIGNEE_AREANAME") + order.getString("CONSIGNEE_ADDR") + order.getString("CONSIGNEE_HOUSENUM"));
            biz.put("receiveMobile", order.getString("CONSIGNEE_PHONE"));
            biz.put("packageCount", packages <= 0 ? 1 : packages);
            biz.put("weight", 1);
            biz.put("vloumn", 1);
            JsonNode res = call("jingdong.etms.waybill.send", biz).path("resultInfo");
            int code = res.path("code").asInt(-1);
            // On success three updates run in order: the pool number is marked used by this order,
            // the order gets the waybill and status 6, and its packages are flagged as printed.
            if (code == 100) {
                String now = DateUtils.now();
                db().update("update " + t_sys_jd_waybill_no.tableName + " set USED=1, ORDER_NO=?, USE_TIME=? where WAYBILL_NO=?", sid, now, waybillNo);
                db().update("update t_mall_order set WAYBILL_NO=?, STATUS=6 where ORDER_NO=?", waybillNo, sid);
                db().update("update t_mall_order_package set WAYBILL_NO=?, PRINT=1 where ORDER_NO=?", waybillNo, sid);
                out.put("status", 0);
                out.put("WAYBILL_NO", waybillNo);
                out.put("message", "");
            } else {
                out.put("status", code);
                out.put("message", res.path("message").asText(""));
            }
        } catch (Exception e) {
            // Any exception becomes status 1, with the exception message as the message.
            LogService.getService().addErrLog(e);
            out.put("status", 1);
            out.put("message", e.getMessage());
        }
        return out;
    }

    @Override
    public Record queryOutOrderStatus(String sid) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        // sid here is the warehouse order number (eclpSoNo), not the local order number.
        biz.put("eclpSoNo", sid);
        return toRecord(call("jingdong.eclp.order.queryOrderStatus", biz).path("queryorderstatus_result"));
    }

    /**
     * 查京东轨迹并存入配送记录（已存的不重复存），返回轨迹
     */
    @Override
    public RecordSet queryRoute(String orderNo) {
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        String waybillNo = order.getString("WAYBILL_NO");
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("customerCode", customerCode);
        biz.put("waybillCode", waybillNo);
        JsonNode res = call("jingdong.etms.trace.get", biz).path("querytrace_result");
        // If the waybill is empty or the call fails, the trace list is empty and nothing is saved.
        RecordSet traces = toRecordSet(res.path("data"));
        for (Record t : traces) {
            String title = t.getString("opeTitle");
            String time = t.getString("opeTime");
            // opeTitle + opeTime serves as the REMARK and the duplicate check, so polling again
            // saves each trace step only once per order.
            if (db().queryOne("select ORDER_NO from t_mall_orderdeliver_record where ORDER_NO=? and REMARK=? limit 1", orderNo, title + time).isEmpty()) {
                GlobalLogics.getOrderDeliverData().saveJdDeliveryRecord(order.getString("DELIVER_ID"), title + time,
                        t.getString("opeRemark"), orderNo, waybillNo, time, t.toString(false, false), title, 1);
            }
        }
        return traces;
    }

    @Override
    public boolean modifyJdRoute(String orderNo) {
        // True when any trace entry came back, whether or not it was new.
        return !queryRoute(orderNo).isEmpty();
    }

    // ------------------------------------------------------------ 京东仓储 ECLP

    @Override
    public Record getjdKw(String wareHouseId) {
        // Maps a local warehouse id to its row, whose JD_KW_ID is the warehouse number used in
        // remote calls.
        return db().queryOne("select * from " + t_sys_jd_kw.tableName + " where KW_ID=?", wareHouseId);
    }

    @Override
    public RecordSet querySalePlatformSource() {
        // The empty map is serialized as {}, so the call carries no business parameters.
        return toRecordSet(call("jingdong.eclp.master.querySalePlatformSource", new HashMap<String, Object>()).path("querysaleplatformsource_result"));
    }

    /**
     * 订单推到京东仓出库，记入 t_sys_jd_out_order
     */
    @Override
    public Record createOutOrder(String sid) {
        Record out = new Record();
        try {
            Record order = OrderUtil.getOrder_by_orderNo(sid);
            // The order's DC_ID chooses the local warehouse mapping, whose JD_KW_ID becomes
            // warehouseNo.
            Record kw = getjdKw(order.getString("DC_ID"));
            RecordSet pros = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(sid);
            StringBuilder goodsNo = new StringBuilder();
            StringBuilder qty = new StringBuilder();
            for (Record p : pros) {
                String jdPro = getJdGoods(p.getString("PRODUCT_ID"));
                // Codes and quantities go out as two comma lists matched by position, so products
                // A×2 and B×1 give goodsNo "codeA,codeB" and quantity "2,1".
                goodsNo.append(goodsNo.length() > 0 ? "," : "").append(jdPro);
                qty.append(qty.length() > 0 ? "," : "").append(p.getInt("QUANTITY"));
            }
            Map<String, Object> biz = new LinkedHashMap<String, Object>();
            biz.put("isvUUID", sid);
            biz.put("isvSource", "ISV0020000000000");
            biz.put("shopNo", GlobalConfig.get().getString("jd.eclp.shop.no", ""));
            biz.put("departmentNo", deptNo);
            biz.put("warehouseNo", kw.getString("JD_KW_ID"));
            biz.put("salePlatformSource", "6");
            biz.put("consigneeName", order.getString("CONSIGNEE_NAME"));
            biz.put("consigneeMobile", order.getString("CONSIGNEE_PHONE"));
            biz.put("consigneeAddress", order.getString("CONSIGNEE_PROVINCENAME") + order.getString("CONSIGNEE_CITYNAME")
                    + order.getString("CONSIGNEE_AREANAME") + order.getString("CONSIGNEE_ADDR") + order.getString("CONSIGNEE_HOUSENUM"));
            biz.put("goodsNo", goodsNo.toString());
            biz.put("quantity", qty.toString());
            JsonNode res = call("jingdong.eclp.order.addOrder", biz);
            // Success is judged only by a non-empty eclpSoNo. The new row starts at STATUS 0,
            // which pushOrder and getOrderWaybillNoFromJD look for.
            String eclpSoNo = res.path("eclpSoNo").asText("");
            if (!eclpSoNo.isEmpty()) {
                db().update("insert into t_sys_jd_out_order(ORDER_NO,ECLPSO_NO,STATUS,DELIVER_DATE,CREATE_TIME) values(?,?,0,?,?)",
                        sid, eclpSoNo, order.getString("DELIVER_DATE"), DateUtils.now());
                out.put("status", 0);
                out.put("ECLPSO_NO", eclpSoNo);
            } else {
                out.put("status", 1);
                // On failure the whole reply JSON is returned as the message.
                out.put("message", res.toString());
            }
        } catch (Exception e) {
            LogService.getService().addErrLog(e);
            out.put("status", 1);
            out.put("message", e.getMessage());
        }
        return out;
    }

    @Override
    public Record getWaybillNoPageList(Context context, int used, String waybillNo, String deliverId, int page, int count) {
        // A used value below 0 drops the USED filter and an empty waybillNo or deliverId drops its
        // filter; parameters are added in the same order as their placeholders.
        List<Object> ps = new ArrayList<Object>();
        StringBuilder w = new StringBuilder(" from " + t_sys_jd_waybill_no.tableName + " where 1=1");
        if (used >= 0) { w.append(" and USED=?"); ps.add(used); }
        if (!waybillNo.isEmpty()) { w.append(" and WAYBILL_NO=?"); ps.add(waybillNo); }
        if (!deliverId.isEmpty()) { w.append(" and DELIVER_ID=?"); ps.add(deliverId); }
        return db().page("*", w.toString(), "ID desc", page, count, ps.toArray());
    }

    @Override
    public String getJdGoods(String ProId) {
        // Returns the JD product code mapped to a local product; createOutOrder and
        // createOrderInManual put it into their code lists.
        return db().queryOne("select JD_PRO_ID from " + t_sys_jd_goods.tableName + " where PRO_ID=?", ProId).getString("JD_PRO_ID");
    }

    @Override
    public RecordSet getjdKwAll() {
        return db().query("select * from " + t_sys_jd_kw.tableName);
    }

    @Override
    public RecordSet getWareHouse(String storeId) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("deptNo", deptNo);
        // storeId is passed as warehouseNos just as given.
        biz.put("warehouseNos", storeId);
        return toRecordSet(call("jingdong.eclp.master.queryWarehouse", biz).path("querywarehouse_result"));
    }

    /**
     * 商品在京东仓建档，得到的京东商品编码记入 t_sys_jd_goods
     */
    @Override
    public boolean addGoods(String proId) {
        Record pro = db().queryOne("select * from t_sys_product where PRO_ID=?", proId);
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("deptNo", deptNo);
        biz.put("isvGoodsNo", proId);
        biz.put("goodsName", pro.getString("PRO_NAME"));
        biz.put("barcodes", pro.getString("BAR_CODE"));
        // The local PRO_ID is sent as isvGoodsNo, and the reply's goodsNo becomes the stored JD
        // code.
        JsonNode res = call("jingdong.eclp.goods.transportGoodsInfo", biz);
        String goodsNo = res.path("goodsNo").asText("");
        if (goodsNo.isEmpty()) {
            return false;
        }
        // The old mapping is deleted before the insert, so each PRO_ID keeps one JD code; the
        // method returns true only if the insert changed a row.
        db().update("delete from " + t_sys_jd_goods.tableName + " where PRO_ID=?", proId);
        return db().update("insert into " + t_sys_jd_goods.tableName + "(ID,PRO_ID,JD_PRO_ID,CREATE_TIME) values(?,?,?,?)", RandomUtils.generateId(), proId, goodsNo, DateUtils.now()) > 0;
    }

    @Override
    public boolean updateGoods(String sku) {
        // sku is the JD code; the local product is found through the mapping table, and only its
        // name is sent for the update.
        Record g = db().queryOne("select * from " + t_sys_jd_goods.tableName + " where JD_PRO_ID=?", sku);
        Record pro = db().queryOne("select * from t_sys_product where PRO_ID=?", g.getString("PRO_ID"));
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("goodsNo", sku);
        biz.put("goodsName", pro.getString("PRO_NAME"));
        // The result is the reply's updateResult flag, which is false when absent or when the call
        // fails.
        return call("jingdong.eclp.goods.updateGoodsInfo", biz).path("updateResult").asBoolean(false);
    }

    @Override
    public Record getJdInrepPageList(Context context, String inDate, int page, int count) {
        // An empty inDate lists every inbound record instead of filtering by date.
        if (inDate.isEmpty()) {
            return db().page("*", " from " + t_sys_jd_inrep.tableName + " where 1=1", "IN_DATE desc", page, count);
        }
        return db().page("*", " from " + t_sys_jd_inrep.tableName + " where IN_DATE=?", "IN_DATE desc", page, count, inDate);
    }

    @Override
    public RecordSet queryKc(String kwId) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("deptNo", deptNo);
        // The local kwId is turned into the JD warehouse number before the stock query.
        biz.put("warehouseNo", getjdKw(kwId).getString("JD_KW_ID"));
        return toRecordSet(call("jingdong.eclp.stock.queryStock", biz).path("querystock_result"));
    }

    @Override
    public RecordSet queryOrderIn(String sellerOrderNo) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("poOrderNo", sellerOrderNo);
        return toRecordSet(call("jingdong.eclp.po.queryPoOrder", biz).path("queryPoModelList"));
    }

    @Override
    public boolean cancelOrderIn(String sellerOrderNo) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("poOrderNo", sellerOrderNo);
        // Success here is code 1, not the 100 used by the delivery methods.
        return call("jingdong.eclp.po.cancalPoOrder", biz).path("poResult").path("code").asInt(-1) == 1;
    }

    /**
     * level 1 with parent 0 gives the top categories; the level 2 and 3 getters pass the chosen
     * parent id.
     */
    private RecordSet category(int level, long parent) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("level", level);
        biz.put("parentId", parent);
        return toRecordSet(call("jingdong.eclp.category.getCategory", biz).path("categoryList"));
    }

    @Override
    public RecordSet getProLevelOne() {
        return category(1, 0);
    }

    @Override
    public RecordSet getProLevelTwo(long catId) {
        return category(2, catId);
    }

    @Override
    public RecordSet getProLevelThree(long parentId) {
        return category(3, parentId);
    }

    @Override
    public Record cancleOutOrder(String sid) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("eclpSoNo", sid);
        // sid is the warehouse order number. On code 1 the local row is set to STATUS -1, which
        // pushOrder's STATUS>=0 check skips, so the order can be pushed again.
        JsonNode res = call("jingdong.eclp.order.cancelOrder", biz).path("cancelorder_result");
        Record r = toRecord(res);
        if (res.path("code").asInt(-1) == 1) {
            db().update("update t_sys_jd_out_order set STATUS=-1 where ECLPSO_NO=?", sid);
        }
        return r;
    }

    @Override
    public Record queryOutOrder(String sid) {
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("eclpSoNo", sid);
        return toRecord(call("jingdong.eclp.order.queryOrder", biz).path("queryorder_result"));
    }

    @Override
    public boolean updateInRepYYOrderNum(String inId, String yyOrderNum) {
        return db().update("update " + t_sys_jd_inrep.tableName + " set YY_ORDER_NUM=? where IN_ID=?", yyOrderNum, inId) > 0;
    }

    @Override
    public String getOutOrderByEclpso_No(String sid) {
        return db().queryOne("select ORDER_NO from t_sys_jd_out_order where ECLPSO_NO=?", sid).getString("ORDER_NO");
    }

    @Override
    public int getOutOrderByOrderNo(String orderNo, String id) {
        // Counts only active out-order rows (STATUS 0 or 1); cancelled rows at -1 are left out.
        return (int) db().queryOne("select count(*) as C from t_sys_jd_out_order where ORDER_NO=? and STATUS>=0", orderNo).getInt("C", 0);
    }

    /**
     * 按仓库、配送日汇总订单商品，向京东仓下采购入库单
     */
    @Override
    public boolean createOrderIn(String kwId, String inDate) {
        // Adds up the quantity of each product over this warehouse's orders whose DELIVER_DATE
        // falls between inDate 00:00:00 and 23:59:59; the aliases PRO_ID and PRO_COUNT are the
        // column names createOrderInManual reads.
        RecordSet pros = db().query("select op.PRODUCT_ID as PRO_ID, sum(op.QUANTITY) as PRO_COUNT from t_mall_order_product op"
                + " join t_mall_order o on o.ORDER_NO=op.ORDER_NO where o.DC_ID=? and o.DELIVER_DATE>=? and o.DELIVER_DATE<=? group by op.PRODUCT_ID",
                kwId, inDate + " 00:00:00", inDate + " 23:59:59");
        return !createOrderInManual(kwId, inDate, pros).isEmpty();
    }

    @Override
    public String createOrderInManual(String kwId, String inDate, RecordSet pros) {
        // A null or empty product list returns "" without calling the remote side.
        if (pros == null || pros.isEmpty()) {
            return "";
        }
        // The millisecond-based id is both the remote spPoOrderNo and the local IN_ID, which links
        // the two records.
        String inId = "JDIN" + System.currentTimeMillis();
        StringBuilder goodsNo = new StringBuilder();
        StringBuilder qty = new StringBuilder();
        for (Record p : pros) {
            goodsNo.append(goodsNo.length() > 0 ? "," : "").append(getJdGoods(p.getString("PRO_ID")));
            qty.append(qty.length() > 0 ? "," : "").append(p.getInt("PRO_COUNT"));
        }
        Map<String, Object> biz = new LinkedHashMap<String, Object>();
        biz.put("spPoOrderNo", inId);
        biz.put("deptNo", deptNo);
        biz.put("whNo", getjdKw(kwId).getString("JD_KW_ID"));
        biz.put("deptGoodsNo", goodsNo.toString());
        biz.put("numApplication", qty.toString());
        // Success needs a non-empty poOrderNo; then one header row is written with SF_FLAG 0 and
        // the remote number in IN_STR, plus one product row per item with REAL_PRO_COUNT 0.
        String poNo = call("jingdong.eclp.po.addPoOrder", biz).path("poOrderNo").asText("");
        if (poNo.isEmpty()) {
            return "";
        }
        db().update("insert into " + t_sys_jd_inrep.tableName + "(IN_ID,IN_DATE,LOCAL_KW_ID,WAREHOUSE,ORDER_RECEIVE_DATE,SF_FLAG,IN_STR) values(?,?,?,?,?,0,?)",
                inId, inDate, kwId, getjdKw(kwId).getString("JD_KW_ID"), DateUtils.now(), poNo);
        for (Record p : pros) {
            db().update("insert into " + t_sys_jd_inrep_product.tableName + "(IN_PRO_ID,IN_ID,PRO_ID,PRO_COUNT,REAL_PRO_COUNT) values(?,?,?,?,0)",
                    RandomUtils.generateStrId(), inId, p.getString("PRO_ID"), p.getInt("PRO_COUNT"));
        }
        return poNo;
    }

    /**
     * 把配送商 deliverId、配送日的待发订单推到京东仓（每次最多 size 单）
     */
    @Override
    public RecordSet pushOrder(int deliverId, String deliverDate, int size) {
        // Picks orders with status 3 to 5 that have no active out-order row, so cancelled ones
        // qualify again; a size below 1 becomes a limit of 1.
        RecordSet orders = db().query("select o.ORDER_NO from t_mall_order o where o.DELIVER_ID=? and o.DELIVER_DATE>=? and o.DELIVER_DATE<=?"
                        + " and o.STATUS>=3 and o.STATUS<6 and not exists (select 1 from t_sys_jd_out_order j where j.ORDER_NO=o.ORDER_NO and j.STATUS>=0)"
                        + " limit " + Math.max(size, 1),
                deliverId, deliverDate + " 00:00:00", deliverDate + " 23:59:59");
        RecordSet out = new RecordSet();
        for (Record o : orders) {
            Record r = createOutOrder(o.getString("ORDER_NO"));
            // Each result is the output of createOutOrder plus the ORDER_NO, so callers can match
            // failures to orders.
            r.put("ORDER_NO", o.getString("ORDER_NO"));
            out.add(r);
        }
        return out;
    }

    /**
     * 向京东仓查配送日已推送出库单的运单号，写回订单（已发货 6）
     */
    @Override
    public void getOrderWaybillNoFromJD(String yjh, String date) {
        // Checks only pushed rows (STATUS 0) for that day; rows with no wayBill yet are skipped
        // and picked up on a later run.
        RecordSet outs = db().query("select * from t_sys_jd_out_order where STATUS=0 and DELIVER_DATE>=? and DELIVER_DATE<=?",
                date + " 00:00:00", date + " 23:59:59");
        for (Record o : outs) {
            Record q = queryOutOrder(o.getString("ECLPSO_NO"));
            String waybill = q.getString("wayBill");
            if (waybill.isEmpty()) {
                continue;
            }
            // Once a waybill is known, the out-order moves to 1 and the order to status 6 with its
            // packages printed, the same end state createOrder sets.
            db().update("update t_sys_jd_out_order set STATUS=1, WAYBILL_NO=? where ECLPSO_NO=?", waybill, o.getString("ECLPSO_NO"));
            db().update("update t_mall_order set WAYBILL_NO=?, STATUS=6 where ORDER_NO=?", waybill, o.getString("ORDER_NO"));
            db().update("update t_mall_order_package set WAYBILL_NO=?, PRINT=1 where ORDER_NO=?", waybill, o.getString("ORDER_NO"));
        }
    }

    @Override
    public Record getOutOrderRecordPageList(Context context, String o_orderNo, String eclpso, int status, String startTime, String endTime, int page, int count) {
        List<Object> ps = new ArrayList<Object>();
        StringBuilder w = new StringBuilder(" from t_sys_jd_out_order where 1=1");
        if (!o_orderNo.isEmpty()) { w.append(" and ORDER_NO=?"); ps.add(o_orderNo); }
        if (!eclpso.isEmpty()) { w.append(" and ECLPSO_NO=?"); ps.add(eclpso); }
        // A status of 999 means no status filter, and an empty text argument drops its own
        // condition.
        if (status != 999) { w.append(" and STATUS=?"); ps.add(status); }
        if (!startTime.isEmpty()) { w.append(" and CREATE_TIME>=?"); ps.add(startTime); }
        if (!endTime.isEmpty()) { w.append(" and CREATE_TIME<=?"); ps.add(endTime); }
        return db().page("*", w.toString(), "CREATE_TIME desc", page, count, ps.toArray());
    }

    @Override
    public RecordSet getJdAddrAll() {
        return db().query("select * from " + t_sys_jd_ifjp.tableName + " order by CREATE_TIME desc");
    }
}
