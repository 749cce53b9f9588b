/*
 * Geocodes a free-text address by GETting the configured geocoding endpoint and returns the first
 * match's location text as "lng,lat". It falls back to "0,0" when the reply cannot be parsed or
 * holds no geocodes.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.databind.JsonNode;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.common.HttpRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 高德地理编码：地址转 "经度,纬度"（GCJ-02）
 */
public class GDLocationUtil {

    /**
     * Despite its name, this returns the whole comma-joined pair, not only the latitude. The
     * address must be non-null because it is URL-encoded.
     */
    public static String getLatitude(String address) {
        String url = GlobalConfig.get().getString("geo.map.api.url", "http://127.0.0.1:18102/v3/geocode/geo");
        String key = GlobalConfig.get().getString("geo.map.api.key", "");
        String res = HttpRequest.get(url, "key=" + key + "&address=" + URLEncoder.encode(address, StandardCharsets.UTF_8));
        JsonNode node;
        try {
            node = new ObjectMapper().readTree(res);
        } catch (Exception e) {
            return "0,0";
        }
        JsonNode geocodes = node == null ? null : node.get("geocodes");
        if (geocodes == null || geocodes.size() == 0) {
            return "0,0";
        }
        return geocodes.get(0).get("location").asText();
    }
}
