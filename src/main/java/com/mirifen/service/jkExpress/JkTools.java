package com.mirifen.service.jkExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.Encoders;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;

public class JkTools {

    private static final Logger L = Logger.getLogger(JkTools.class);

    /**
     * 根据map的key进行升序排序
     * @param map
     * @return
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        // Returns null rather than an empty map for null or empty input, so callers that go on to
        // put into the result must pass a non-empty map.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // Nested values are replaced in place on the caller's map before copying: lists become new
        // lists from iteratorList and maps become sorted TreeMaps, so the input map is changed
        // too.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof List) {
                entry.setValue(iteratorList(value));
            } else if (value instanceof Map) {
                entry.setValue(sortMapByKey((Map) value));
            }
        }
        // The comparator is plain String.compareTo, so keys sort by UTF-16 code unit; for example
        // "app_key" comes before "method", and "products[10][name]" comes before
        // "products[2][name]" because '1' is less than '2'.
        Map<String, Object> sortMap = new TreeMap<String, Object>(
                new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
        sortMap.putAll(map);
        return sortMap;
    }

    //遍历list中对象是map的进行排序处理
    public static Object iteratorList(Object list_obj) {
        // The argument must be a List, or this throws ClassCastException. The caller's list itself
        // is not changed; the new list holds sorted versions of nested maps and lists, while other
        // elements are carried over as the same objects.
        List<Object> list = (List<Object>) list_obj;
        List<Object> new_list = new ArrayList<Object>(list.size());

        for (Object object : list) {
            if (object instanceof List) {
                new_list.add(iteratorList(object));
            } else if (object instanceof Map) {
                object = sortMapByKey((Map) object);
                new_list.add(object);
            } else {
                new_list.add(object);
            }
        }
        return new_list;
    }

    public static String md5ToString(String str){
        return Encoders.md5Hex(str);
    }

    /**
     * Posts params as a UTF-8 form body to URL and returns a Record whose status is 1 for an
     * accepted order and 0 otherwise, with message holding the reason; createOrder branches on
     * that status.
     */
    public static Record requestAndParserBackStr (Map<String, Object> params, String URL) {
        HttpPost httpRequest = new HttpPost(URL);
        Record backRec = new Record();

        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                // Each value is sent through toString, so numbers such as time and quantity go as
                // decimal text, and a null value throws inside the try and ends in the failure
                // record.
                nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
            }
            httpRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                String backStr = EntityUtils.toString(httpResponse.getEntity());
                // The parsed reply replaces the empty Record, so all of its top-level fields stay
                // in the result alongside status and message.
                backRec = Record.fromJson(backStr);
                JsonNode jn = backRec.toJsonNode();
                String result = backRec.getString("result");

                // On success the order fields nested under info.order are lifted to the top level
                // and info is dropped; createOrder later writes gk_order_no, network_id and
                // network_name into its tables.
                if(result.equals("success")){
                    JsonNode jn_body = jn.get("info");
                    JsonNode order = jn_body.get("order");
                    backRec.put("status", 1);
                    backRec.put("message", "下单成功");
                    backRec.put("order_no", order.get("order_no"));
                    backRec.put("gk_order_no", order.get("gk_order_no"));
                    backRec.put("network_id", order.get("network_id"));
                    backRec.put("network_name", order.get("network_name"));
                    backRec.put("order_time", order.get("order_time"));
                    backRec.removeColumns("info");
                }else {
                    // Any other result keeps info and reuses it as the message text.
                    backRec.put("status", 0);
                    backRec.put("message", backRec.getString("info"));
                }
            }else{
                // The unused body is still consumed so the response content is released.
                EntityUtils.consume(httpResponse.getEntity());
                backRec.put("status", 0);
                backRec.put("message", "接口调用失败");
            }
        } catch (Exception e) {
            // Any failure, including bad JSON, a missing result or a missing info.order node, is
            // logged at debug level and reported the same way as a non-200 reply.
            L.debug(null, "jk create order error , e=" + e.toString());
            backRec.put("status", 0);
            backRec.put("message", "接口调用失败");
        }
        return backRec;
    }

    //对象数组转成参数对象
    public static Map<String, Object> formatArrToParam(Map<String, Object> params, Object[] arr) {
        // Every element must be a JkProduct. The index becomes part of each key, so the first
        // product gives products[0][name] through products[0][deliver_cid]. The same map is filled
        // and returned, so when it is a TreeMap the new keys also fall into sorted order.
        for (int i=0; i<arr.length; i++) {
            JkProduct jkProduct = (JkProduct)arr[i];
            params.put("products["+ i +"][name]", jkProduct.getName());
            params.put("products["+ i +"][price]", jkProduct.getPrice());
            params.put("products["+ i +"][value]", jkProduct.getValue());
            params.put("products["+ i +"][quantity]", jkProduct.getQuantity());
            params.put("products["+ i +"][total]", jkProduct.getTotal());
            params.put("products["+ i +"][deliver_cid]", jkProduct.getDeliver_cid());
        }
        return params;
    }

    private static boolean isChinese(char c){
        Character.UnicodeScript sc = Character.UnicodeScript.of(c);
        // Tests the Unicode script, so only Han ideographs match; punctuation is left to
        // isChinesePunctuation.
        if (sc == Character.UnicodeScript.HAN) {
            return true;
        }
        return false;
    }

    //将中文字符串转换为unicode编码，其他字符不变
    public static String chineseToUnicode(String str){
        StringBuilder builder = new StringBuilder("");
        // Works per UTF-16 char, so both surrogate halves of a supplementary character are checked
        // separately and, since neither is Han script or in the listed blocks, they are appended
        // unchanged.
        for (int i=0; i<str.length(); i++) {
            char ch = str.charAt(i);
            Character.UnicodeScript sc = Character.UnicodeScript.of(ch);
            if ( isChinese(ch) || isChinesePunctuation(ch)) {
                builder.append((gbEncoding(ch)));
            }else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public static boolean isChinesePunctuation(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // The test is by block, so it also matches characters that are not Chinese, such as
        // fullwidth Latin letters in HALFWIDTH_AND_FULLWIDTH_FORMS.
        if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || ub == Character.UnicodeBlock.VERTICAL_FORMS) {
            return true;
        }
        return false;
    }

    //返回这个字符的unicode编码
    public static   String gbEncoding(final char gbChar) {
        // The backslash is a literal character in the output, and the hex is not zero-padded, so a
        // char below 0x1000 would give fewer than four digits.
        return "\\u" + Integer.toHexString(gbChar);
    }

}
