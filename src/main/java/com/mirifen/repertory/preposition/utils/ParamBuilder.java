/*
 * Converts a delivery request bean into a flat string map for a form post by walking its readable
 * bean properties through java.beans introspection. Each non-null value is rendered according to
 * its type and stored under an underscored key. The finished map is then ready for SignHelper to
 * sign.
 */
package com.mirifen.repertory.preposition.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.repertory.preposition.constants.CancelOrderReasonId;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 把美团配送请求对象转成表单参数：属性名驼峰转下划线，空值和本地用的 errmess 不发，
 * 取消原因发编号，商品明细发 JSON
 */
public class ParamBuilder {

    /**
     * NON_NULL inclusion keeps null fields of nested objects out of the JSON that ends up in a
     * single form value.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().setSerializationInclusion(com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL);

    public static Map<String, String> convertToMap(Object request) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // Stopping introspection at Object.class keeps the inherited getClass property out of
            // the map.
            BeanInfo info = Introspector.getBeanInfo(request.getClass(), Object.class);
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                // Write-only properties have no getter to read, and errmess is local bookkeeping,
                // so both are skipped.
                if (pd.getReadMethod() == null || "errmess".equals(pd.getName())) {
                    continue;
                }
                Object v = pd.getReadMethod().invoke(request);
                if (v == null) {
                    continue;
                }
                String s;
                if (v instanceof CancelOrderReasonId) {
                    s = String.valueOf(((CancelOrderReasonId) v).getCode());
                } else if (v instanceof BigDecimal) {
                    // toPlainString avoids exponent notation, so a value stored as 2E+2 is sent as
                    // 200.
                    s = ((BigDecimal) v).toPlainString();
                } else if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                    s = String.valueOf(v);
                } else {
                    // Anything else, such as a goods-detail object, becomes a single JSON string
                    // value.
                    s = MAPPER.writeValueAsString(v);
                }
                params.put(toUnderline(pd.getName()), s);
            }
        } catch (Exception e) {
            // Any introspection, invocation or JSON failure is rethrown unchecked, with the caught
            // exception as its cause, so callers never receive a partial map.
            throw new IllegalArgumentException("meituan request: " + e.getMessage(), e);
        }
        return params;
    }

    /**
     * Inserts an underscore before every upper-case letter and lower-cases that letter:
     * mtPeisongId becomes mt_peisong_id, and a name starting with a capital would gain a leading
     * underscore.
     */
    private static String toUnderline(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
