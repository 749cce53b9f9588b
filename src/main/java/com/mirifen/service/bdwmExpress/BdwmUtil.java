/*
 * Holds the delivery API's endpoints and app credentials, signs payload objects and posts JSON
 * text. The server URL, app_id and app_key are read from GlobalConfig once, when the class loads,
 * and the three endpoint URLs are built from that server URL. generateSign and request don't call
 * each other. Signing skips the sign key, so a payload can carry its own signature and still
 * produce the same sign.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.util.Encoders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * 百度物流开放接口：地址、应用账号、签名和请求
 */
public class BdwmUtil {

    public static final String BDWMORDERSEQUENCE_KEY = "BDWM_ORDER_SEQUENCE";

    /**
     * Falls back to a local address when bdwm.server.url is not configured; being static final, it
     * doesn't see later config changes.
     */
    private static final String SERVER = GlobalConfig.get().getString("bdwm.server.url", "http://127.0.0.1:18101");

    public static final String createOrderUrl = SERVER + "/order/create";

    public static final String cancelOrderUrl = SERVER + "/order/cancel";

    public static final String queryOrderUrl = SERVER + "/order/query";

    public static final String app_id = GlobalConfig.get().getString("bdwm.app.id", "");

    public static final String app_key = GlobalConfig.get().getString("bdwm.app.key", "");

    /**
     * 签名：除 sign 外的非空字段按名字排序拼成 k=v&...，末尾接 app_id 和 app_key，取 MD5 大写
     */
    public static String generateSign(Object data, String appId, String appKey) {
        // data must convert to a JSON object, since the result is read as a map; nested objects
        // come back as maps and lists.
        Map<?, ?> map = new ObjectMapper().convertValue(data, Map.class);
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Null values and the sign field itself are left out, so the signature never covers
            // itself.
            if (e.getValue() == null || "sign".equals(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            // Nested maps and lists are signed as compact JSON text, e.g. {"x":1} rather than
            // Map.toString's {x=1}.
            if (v instanceof Map || v instanceof Iterable) {
                try {
                    v = new ObjectMapper().writeValueAsString(v);
                } catch (IOException ex) {
                    v = String.valueOf(v);
                }
            }
            sorted.put(String.valueOf(e.getKey()), v);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // Worked case: fields b=2, a=x and sign=S give a=x&b=2&app_id=ID&app_key=KEY, whose MD5
        // hex is upper-cased; keys sort by String order, so upper-case keys come before lower-case
        // ones.
        sb.append("app_id=").append(appId).append("&app_key=").append(appKey);
        return Encoders.md5Hex(sb.toString()).toUpperCase();
    }

    /**
     * POST JSON，返回响应正文
     */
    public static String request(String postData, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 15 seconds, and a timeout surfaces as an
        // IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(postData.getBytes(StandardCharsets.UTF_8));
        }
        // Status 400 and above reads the error stream, so an error body comes back as text instead
        // of throwing; getErrorStream can be null, and try-with-resources skips closing a null
        // resource.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
