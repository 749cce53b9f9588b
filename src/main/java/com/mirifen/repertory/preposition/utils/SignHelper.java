/*
 * Helpers for the delivery integration. generateSign builds a SHA-1 signature over a parameter map
 * after sorting its keys. isSelfSupportKw checks a warehouse id against a comma-separated list
 * that is read from configuration on every call.
 */
package com.mirifen.repertory.preposition.utils;

import com.mirifen.basedevss.base.conf.GlobalConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 美团配送签名：参数(除 sign、空值外)按名排序，拼成 secret + k1v1k2v2...，取 SHA1 小写十六进制
 */
public class SignHelper {

    public static String generateSign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder(secret == null ? "" : secret);
        // Copying into a TreeMap orders keys by String natural order; for params b=2, a=1, sign=x
        // and secret s, the digested text is sa1b2.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            sb.append(e.getKey()).append(e.getValue());
        }
        byte[] b;
        try {
            b = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            // %02x applied to a byte prints its unsigned value as two hex digits, so the 20-byte
            // digest becomes a 40-character lowercase string.
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    /**
     * 是否自营库位：库位号在设置 meituan.selfSupportKw（逗号分隔）中
     */
    public static boolean isSelfSupportKw(String kwId) {
        // Null or empty ids never match; both sides are trimmed, so a setting of "1, 2" matches id
        // "2".
        if (kwId == null || kwId.isEmpty()) {
            return false;
        }
        for (String k : GlobalConfig.get().getString("meituan.selfSupportKw", "").split(",")) {
            if (k.trim().equals(kwId.trim())) {
                return true;
            }
        }
        return false;
    }
}
