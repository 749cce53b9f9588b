/*
 * Calls a delivery platform's HTTP API. createOrder builds an order request from the stored order
 * and its sold products, and canArrived asks whether an address can be served. Both hand a
 * parameter map to post, which adds the app id and a seconds timestamp, signs the whole map, sends
 * it as JSON and parses the reply. Settings loaded by init are shared by every call and must be
 * loaded first. Failures are logged and returned as status 0 or "0" rather than thrown.
 */
package com.mirifen.service.miaoshexpress;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.OrderUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MiaoshenghuoImpl implements MiaoshenghuoLogic, Initializable {

    private static final Logger L = Logger.getLogger(MiaoshenghuoImpl.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * API paths starting with "/" are appended directly, so a trailing slash here would produce
     * "//".
     */
    private String url;
    private String appId;
    /**
     * Used only inside the signature; it is never put in the request body.
     */
    private String appSecret;
    private String storeNo;

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        // Defaults apply when a setting is absent; empty app id, secret or store number still
        // produce requests.
        url = conf.getString("miaoshenghuo.server.url", "http://127.0.0.1:18104");
        appId = conf.getString("miaoshenghuo.app.id", "");
        appSecret = conf.getString("miaoshenghuo.app.secret", "");
        storeNo = conf.getString("miaoshenghuo.storeno", "");
    }

    @Override
    public void destroy() {
    }

    //签名：参数按名字排序拼成 k=v&...&key=secret，取 MD5 大写
    private String sign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Keys are sorted ascending, so {b=2, a=1} with secret S is hashed as "a=1&b=2&key=S".
        // Null values appear as the text "null" and empty ones as "k=".
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(appSecret);
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte x : b) {
                hex.append(String.format("%02x", x));
            }
            // The 16 digest bytes become 32 hex digits, which are then upper-cased.
            return hex.toString().toUpperCase();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JsonNode post(String api, Map<String, Object> params) throws Exception {
        // Mutates the caller's map. app_id and timestamp are added before signing so the signature
        // covers them.
        params.put("app_id", appId);
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is computed before "sign" is put, so it never covers itself; adding it
        // must stay the last change to the map.
        params.put("sign", sign(params));
        // The body is the whole map as JSON, sign included.
        String res = HttpRequest.post(url + api, MAPPER.writeValueAsString(params));
        L.debug(null, "MSH " + api + " -> " + res);
        // A response that is not JSON throws, and the caller's catch handles it.
        return MAPPER.readTree(res);
    }

    @Override
    public Record createOrder(String orderNo) {
        Record out = new Record();
        try {
            Record order = OrderUtil.getOrder_by_orderNo(orderNo);
            // Each sold product line becomes one goods entry.
            RecordSet products = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(orderNo);
            List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
            for (Record p : products) {
                Map<String, Object> g = new LinkedHashMap<String, Object>();
                g.put("name", p.getString("PRODUCT_NAME"));
                g.put("num", p.getInt("QUANTITY"));
                // The unit price is sent as text, exactly as read from the record.
                g.put("price", p.getString("UNIT_PRICE"));
                goods.add(g);
            }
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("order_no", orderNo);
            params.put("storeno", storeNo);
            params.put("receiver_name", order.getString("CONSIGNEE_NAME"));
            params.put("receiver_phone", order.getString("CONSIGNEE_PHONE"));
            // Address parts are joined with no separator; this address includes the house number,
            // while canArrived's does not.
            params.put("receiver_address", order.getString("CONSIGNEE_PROVINCENAME") + order.getString("CONSIGNEE_CITYNAME")
                    + order.getString("CONSIGNEE_AREANAME") + order.getString("CONSIGNEE_ADDR") + order.getString("CONSIGNEE_HOUSENUM"));
            params.put("remark", order.getString("REMARK"));
            // goods is sent as a JSON string nested in the body, and it is signed in that string
            // form.
            params.put("goods", MAPPER.writeValueAsString(goods));
            JsonNode res = post("/api/order/create", params);
            // A missing code reads as -1, so only code 0 counts as success. path never returns
            // null, and missing text fields read as "".
            if (res.path("code").asInt(-1) == 0) {
                out.put("status", 1);
                out.put("message", res.path("msg").asText());
                out.put("msh_order_no", res.path("data").path("msh_order_no").asText());
            } else {
                out.put("status", 0);
                out.put("message", res.path("msg").asText());
            }
        } catch (Exception e) {
            // Any exception, whether from order lookup, JSON or HTTP, is logged and returned as
            // status 0 with the exception message.
            LogService.getService().addErrLog(e);
            out.put("status", 0);
            out.put("message", e.getMessage());
        }
        return out;
    }

    @Override
    public String canArrived(Record pre_order) {
        try {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("storeno", storeNo);
            params.put("address", pre_order.getString("CONSIGNEE_PROVINCENAME") + pre_order.getString("CONSIGNEE_CITYNAME")
                    + pre_order.getString("CONSIGNEE_AREANAME") + pre_order.getString("CONSIGNEE_ADDR"));
            JsonNode res = post("/api/order/check", params);
            // "1" only when code is 0 and data.can_arrive is 1; any other reply, missing fields or
            // an exception gives "0".
            return res.path("code").asInt(-1) == 0 && res.path("data").path("can_arrive").asInt(0) == 1 ? "1" : "0";
        } catch (Exception e) {
            LogService.getService().addErrLog(e);
            return "0";
        }
    }

    @Override
    public Record returnNotify(String code, String msg) {
        // The reply is built purely from the arguments, with no remote call and no state change.
        Record r = new Record();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }
}
