/*
 * Verifies a callback signature by hashing the supplied parts and comparing the result with the
 * sign carried in the request; init and destroy do nothing.
 */
package com.mirifen.service.xinrxsSign;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.Initializable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 薪人薪事回调签名校验：sign = MD5(除 sign 外的参数 + 通信密钥 + secret + t)，十六进制小写，
 * 与 url 中的 sign 不区分大小写比较
 */
public class XrxsSignImpl implements XrxsSignLogic, Initializable {

    private static final Logger L = Logger.getLogger(XrxsSignImpl.class);

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean sign(String withoutSignParams, String privateKey, String secret, String urlSign, long t) {
        // A missing or empty sign is rejected before any hashing.
        if (urlSign == null || urlSign.isEmpty()) {
            return false;
        }
        // Null parts become "" so the text never contains "null", and t is appended as decimal
        // digits. For example, params "a=1", key "k", secret "s" and t 1700 hash "a=1ks1700".
        String text = (withoutSignParams == null ? "" : withoutSignParams) + (privateKey == null ? "" : privateKey)
                + (secret == null ? "" : secret) + t;
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte x : b) {
                // Two lowercase hex digits per byte. The comparison ignores case anyway, so an
                // uppercase sign also matches.
                hex.append(String.format("%02x", x));
            }
            return hex.toString().equalsIgnoreCase(urlSign);
        } catch (Exception e) {
            // Any digest failure is logged and treated as a mismatch.
            L.error(null, e);
            return false;
        }
    }
}
