/*
 * Connects the mall to one external supplier channel. It signs request parameters, pushes a
 * sub-order's waybill number to the remote API, and records each attempt. It also runs a few
 * queries and updates on the order and SKU tables. init must run first, because it loads the URL,
 * app key and secret that getSign and doPostWaybillNoToWyyx use. The push builds a JSON data
 * payload, signs the form fields, posts them, reads the answer's code field, and then replaces the
 * delivery record for that external order number with the result.
 */
package com.mirifen.service.wyyx;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.HttpClient;
import com.mirifen.entity.t_mall_order_import_record;
import com.mirifen.entity.t_sys_tmall_deliver_record;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.service.express.ExpressSql;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WyyxImpl implements WyyxLogic, Initializable {

    private static final Logger L = Logger.getLogger(WyyxImpl.class);

    /**
     * A single shared mapper serves every call. ObjectMapper can be shared across threads once it
     * is configured, and it is never reconfigured here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    //网易严选渠道
    private static final int CHANNEL_ID = 214;

    /**
     * Null until init runs. Calling getSign earlier throws NullPointerException, because appSecret
     * is passed to the StringBuilder constructor.
     */
    private String url;
    private String appKey;
    private String appSecret;

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        // Read once in init, so later configuration changes are only seen after init runs again.
        url = conf.getString("wyyx.server.url", "http://127.0.0.1:18107/channel/api.json");
        appKey = conf.getString("wyyx.server.appkey", "");
        appSecret = conf.getString("wyyx.server.appsecret", "");
    }

    @Override
    public void destroy() {
    }

    /**
     * 签名：MD5(appSecret + 按参数名排序的 name+value + appSecret)，大写十六进制
     */
    @Override
    public String getSign(Map<String, Object> props) {
        StringBuilder sb = new StringBuilder(appSecret);
        // The TreeMap sorts keys in case-sensitive natural order. Null values and any existing
        // sign entry are skipped, so re-signing a map that already holds a sign gives the same
        // result. For example, appKey=k, method=m, timestamp=t hashes secret + "appKeyk" +
        // "methodm" + "timestampt" + secret.
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(props).entrySet()) {
            if (e.getValue() == null || "sign".equals(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append(e.getValue());
        }
        sb.append(appSecret);
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte x : b) {
                // Each byte becomes two uppercase hex digits, so 16 digest bytes give 32
                // characters. A byte of -1 is formatted as FF, because Formatter treats byte
                // arguments as unsigned.
                hex.append(String.format("%02X", x));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is an algorithm every Java platform must provide, so this path is only a
            // checked-to-unchecked wrapper.
            throw new RuntimeException(e);
        }
    }

    @Override
    public RecordSet getOrderImport(String outNumber) {
        // Returns all import rows for this channel that carry the given channel order number; the
        // set is empty when there are none.
        return ExpressSql.get().query("select * from " + t_mall_order_import_record.tableName + " where CHANNEL_ID=? and CHANNEL_ORDER_NO=?",
                CHANNEL_ID, outNumber);
    }

    /**
     * 按严选 yx.supplier.push.order.package 回传包裹运单号，结果记入 t_sys_tmall_deliver_record
     */
    @Override
    public boolean doPostWaybillNoToWyyx(Record order) {
        String orderNo = order.getString("ORDER_NO");
        String waybillNo = order.getString("WAYBILL_NO");
        String outNumber = order.getString("TID");
        // When the order has no TID, the external order number is looked up from this channel's
        // import record for the order's ORDER_MAIN_NO.
        if (outNumber.isEmpty()) {
            Record imp = ExpressSql.get().queryOne("select CHANNEL_ORDER_NO from " + t_mall_order_import_record.tableName
                    + " where CHANNEL_ID=? and ORDER_MAIN_NO=?", CHANNEL_ID, order.getString("ORDER_MAIN_NO"));
            outNumber = imp.getString("CHANNEL_ORDER_NO");
        }
        // Returns false without calling the remote API or writing any delivery record.
        if (outNumber.isEmpty() || waybillNo.isEmpty()) {
            return false;
        }
        boolean ok = false;
        String err = "";
        try {
            // LinkedHashMap keeps the key order in the JSON, giving
            // {"outNumber":…,"packages":[{"expressCompany":…,"expressNo":…}]} with exactly one
            // package.
            Map<String, Object> pkg = new LinkedHashMap<String, Object>();
            pkg.put("expressCompany", order.getString("DELIVER_NAME"));
            pkg.put("expressNo", waybillNo);
            List<Map<String, Object>> packages = new ArrayList<Map<String, Object>>();
            packages.add(pkg);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("outNumber", outNumber);
            data.put("packages", packages);
            // A plain HashMap is enough here, because getSign sorts the keys itself.
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("appKey", appKey);
            // The timestamp is in whole seconds, not milliseconds.
            props.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            props.put("method", "yx.supplier.push.order.package");
            // The data map is turned into its JSON string before signing, so the signature covers
            // the exact text that is sent.
            props.put("data", MAPPER.writeValueAsString(data));
            // The sign is computed from the other entries first and only then added, and getSign
            // ignores a sign key anyway.
            props.put("sign", getSign(props));
            Map<String, String> form = new HashMap<String, String>();
            for (Map.Entry<String, Object> e : props.entrySet()) {
                form.put(e.getKey(), String.valueOf(e.getValue()));
            }
            String res = HttpClient.post(url, form);
            L.debug(null, "WYYX push waybill " + orderNo + " -> " + res);
            JsonNode node = MAPPER.readTree(res);
            // Success means the answer's code field equals 200. A missing or non-numeric code
            // reads as -1 and counts as failure.
            ok = node.path("code").asInt(-1) == 200;
            err = node.path("errorString").asText("");
        } catch (Exception e) {
            // Any exception, including an answer that is not JSON, leaves ok false. The exception
            // message becomes the stored error, and a null message becomes the text "null".
            LogService.getService().addErrLog(e);
            err = String.valueOf(e.getMessage());
        }
        String now = DateUtils.now();
        // Deleting before inserting keeps one delivery row per external order number, holding only
        // the latest attempt with STATUS 1 or 0.
        ExpressSql.get().update("delete from " + t_sys_tmall_deliver_record.tableName + " where TID=?", outNumber);
        ExpressSql.get().update("insert into " + t_sys_tmall_deliver_record.tableName
                        + "(TID,ORDER_NO,WAYBILL_NO,STATUS,ERR_MSG,CREATE_TIME,UPDATE_TIME) values(?,?,?,?,?,?,?)",
                outNumber, orderNo, waybillNo, ok ? 1 : 0, err, now, now);
        return ok;
    }

    @Override
    public RecordSet getAllSkuSold(String startTime, String endTime, int channelId) {
        // Sums the quantity per product over orders whose main order belongs to channelId and
        // whose CREATE_TIME lies between the two bounds, both inclusive.
        return ExpressSql.get().query("select op.PRODUCT_ID, op.PRODUCT_NAME, sum(op.QUANTITY) as QUANTITY"
                        + " from t_mall_order_product op join t_mall_order o on o.ORDER_NO=op.ORDER_NO"
                        + " join t_mall_order_main m on m.ORDER_MAIN_NO=o.ORDER_MAIN_NO"
                        + " where m.CHANNEL_ID=? and m.CREATE_TIME>=? and m.CREATE_TIME<=? group by op.PRODUCT_ID, op.PRODUCT_NAME",
                channelId, startTime, endTime);
    }

    @Override
    public boolean updateChannelPrice(String sku, int channelId, String channelPrice) {
        // Returns true when at least one row changed; an unknown SKU or channel returns false.
        return ExpressSql.get().update("update t_sys_tmall_sku set CHANNEL_PRICE=? where TMALL_SKU=? and CHANNEL_ID=?",
                channelPrice, sku, channelId) > 0;
    }
}
