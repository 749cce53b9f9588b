/*
 * Web endpoints that connect warehouse orders to an external delivery service: checking whether an
 * address can be served, creating a delivery order from receiver coordinates, accepting signed
 * status callbacks, handing shop-based creation to the logic layer, and pushing test-environment
 * order transitions. Each outbound call builds a request object or map, turns it into string
 * parameters, signs them with a secret, posts them to the configured API URL and reads the JSON
 * "code" field, where "0" is success. Most calls pick the credential pair by whether the shop's or
 * order's warehouse is self-supported. Created orders and failures are stored through the shared
 * preposition logic, and the callback later updates the stored order's state.
 */
package com.mirifen.repertory.preposition.servlet;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.DateUtil;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpClient;
import com.mirifen.repertory.preposition.constants.CancelOrderReasonId;
import com.mirifen.repertory.preposition.entity.MeituanCancelOrderRequest;
import com.mirifen.repertory.preposition.entity.MeituanCheckRequest;
import com.mirifen.repertory.preposition.entity.MeituanCreateOrderByCoordinatesRequest;
import com.mirifen.repertory.preposition.utils.ParamBuilder;
import com.mirifen.repertory.preposition.utils.SignHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 第三方前置仓 美团配送
 */
public class PrepositionServlet extends WebMethodServlet {

    private static final Logger L = Logger.getLogger(PrepositionServlet.class);

    /**
     * These configuration values are read once, when the servlet instance is constructed, and the
     * fields keep them for every later request.
     */
    Configuration conf = GlobalConfig.get();
    String mtApiurl = conf.getString("meituan.server.apiurl");
    /**
     * There are two credential pairs: appkey/secret for self-supported warehouses and
     * otherAppkey/otherSecret for all others. A sign must be made with the secret that belongs to
     * the appkey placed in the same parameters.
     */
    String appkey = conf.getString("meituan.appkey");
    String secret = conf.getString("meituan.secret");
    String otherAppkey = conf.getString("meituan.otherAppkey");
    String otherSecret = conf.getString("meituan.otherSecret");

    /**
     * 第三方配送能力 检查订单配送范围
     */
    @WebMethod("preposition/mtCheckOrder")
    public String mtCheckOrder(QueryParams qp) {
        // The endpoint path is read on each call and appended to mtApiurl.
        String mtOrderCheck = conf.getString("meituan.server.order_check_delivery_ability");

        boolean isSelfSupportKw = SignHelper.isSelfSupportKw(qp.getString("shopid"));

        L.info(null, "full_address=" + qp.getString("full_address") + "___" + qp.getString("shopid") + "isSelf=" + isSelfSupportKw);

        // Building the request geocodes the address. A geocoding exception is rethrown as a
        // RuntimeException outside the try below, so it escapes this method instead of producing
        // the fixed error reply.
        MeituanCheckRequest meituanCheckRequest = mtCheckOrderBuildMockRequest(isSelfSupportKw ? appkey : otherAppkey , qp.getString("full_address"), qp.getString("shopid"));
        Map<String,String> params = ParamBuilder.convertToMap(meituanCheckRequest);

        try {
            // The sign is computed over every parameter before "sign" itself goes into the map;
            // putting it in first would fold it into its own signature.
            String sign = SignHelper.generateSign(params, isSelfSupportKw?secret:otherSecret);
            params.put("sign", sign);
            String res = HttpClient.post(mtApiurl + mtOrderCheck, params);

            L.debug(null,"preposition/mtCheckOrder POST result : " + res);

            JSONObject json = JSONObject.fromObject(res);
            // Both branches return the response code string, so the caller gets "0" for a servable
            // address and the service's non-zero code otherwise. Only the non-zero path logs the
            // service message.
            if (json.getString("code").equals("0")){
                return json.get("code").toString();
            } else {
                L.debug(null,"PrepositionServlet ----> mtCheckOrder " + json.get("message").toString() + "," + DateUtils.now());
                return json.get("code").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.debug(null,"请求美团配送能力接口异常" + qp.getString("full_address") + e.getMessage());
            // Any failure while signing, posting or parsing, including a response with no "code"
            // key, returns this fixed text instead of a code.
            return "订单异常";
        }
    }

    /**
     * 生成第三方配送能力 检查订单配送范围请求对象
     */
    public MeituanCheckRequest mtCheckOrderBuildMockRequest(String appkey , String full_address, String shopid){
        // Both coordinates stay 0 when the lookup result has no "lng" entry.
        Integer LONGITUDE = 0;
        Integer LATITUDE = 0;
        try {
            Record jwd = GlobalLogics.getSysSold().getLngAndLat(full_address);
            if(jwd.has("lng")){
                // Degrees are scaled to integer millionths and truncated: a longitude of
                // 116.3971285 becomes 116397128.
                LONGITUDE = jwd.getDecimal("lng").multiply(new BigDecimal(1000000)).intValue();
                LATITUDE = jwd.getDecimal("lat").multiply(new BigDecimal(1000000)).intValue();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        MeituanCheckRequest meituanCheckRequest = new MeituanCheckRequest();
        meituanCheckRequest.setAppkey(appkey);
        meituanCheckRequest.setTimestamp(DateUtil.unixTime());
        meituanCheckRequest.setVersion("1.0");
        meituanCheckRequest.setDeliveryServiceCode(4011);
        meituanCheckRequest.setShopId(shopid);
        meituanCheckRequest.setReceiverAddress(full_address);
        meituanCheckRequest.setReceiverLng(LONGITUDE);
        meituanCheckRequest.setReceiverLat(LATITUDE);
        meituanCheckRequest.setCheckType(1);
        // The mock order time is the current unix time, the same value as the request timestamp.
        meituanCheckRequest.setMockOrderTime((long)DateUtil.unixTime());

        return meituanCheckRequest;
    }

    /**
     * 美团-订单创建（指定坐标）
     */
    @WebMethod("preposition/mtCreateByCoordinates")
    public String mtCreateByCoordinates(HttpServletRequest req, QueryParams qp){
        // The order's warehouse decides which credential pair signs the create request.
        String kw_id = GlobalLogics.getPrepositionLogic().getOrderKw(qp.getString("orderid"));
        boolean isSelfSupportKw = SignHelper.isSelfSupportKw(kw_id);

        MeituanCreateOrderByCoordinatesRequest meituanCreateOrderByCoordinatesRequest = mtCreateByCoordinatesbuildMockRequest(isSelfSupportKw ? appkey : otherAppkey, qp.checkGetString("orderid"));
        // A non-empty error message means no preposition record matched the order id. It is
        // returned to the caller as is, and the service is never contacted.
        if (meituanCreateOrderByCoordinatesRequest.getErrmess()!=""){
            return meituanCreateOrderByCoordinatesRequest.getErrmess();
        }

        String mtCreateByCoordinates = conf.getString("meituan.server.order_create_by_coordinates");

        //post为第三方配送应用的开发者appkey
        Map<String,String> params = ParamBuilder.convertToMap(meituanCreateOrderByCoordinatesRequest);

        try {
            String sign = SignHelper.generateSign(params, isSelfSupportKw ? secret : otherSecret);
            params.put("sign", sign);
            String res = HttpClient.post(mtApiurl + mtCreateByCoordinates, params);

            JSONObject json = JSONObject.fromObject(res);
            if (json.getString("code").equals("0")){

                L.debug(null,"PrepositionServlet ----> mtCreateByCoordinates " + json.getString("message") + "," + DateUtils.now());

                //内部订单数据库保存
                String PREPOSITION_ID = UUID.randomUUID().toString().replace("-","");
                String ORDER_ID = json.getString("order_id");
                String MTPEISONG_ID = json.getString("mt_peisong_id");
                String DELIVERYID = json.getString("delivery_id");

                // The ids returned by the service are stored with the order, so later steps can
                // refer to the delivery through them.
                boolean flag = GlobalLogics.getPrepositionLogic().savePreposition(PREPOSITION_ID, ORDER_ID, MTPEISONG_ID, DELIVERYID);

                if (flag){
                    return json.get("code").toString();
                }
                else return "内部前置仓订单保存失败!" + json.get("code").toString();
            }else {
                //内部日志保存
                String LogId = UUID.randomUUID().toString().replace("-","");
                // Failure log rows carry an empty order id. The failure is recorded by interface
                // name, the service's message and a timestamp precise to the second.
                String ORDER_ID = "";
                String INTERFACENAME = "mtCreateByCoordinates";
                String MSG = json.getString("message");
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String LOGDATE = formatter.format(date);
                boolean flag = GlobalLogics.getPrepositionLogic().savePrepositionLog(LogId, ORDER_ID, INTERFACENAME, MSG, LOGDATE);
                L.debug(null,"PrepositionServlet ----> mtCreateByCoordinates " + MSG + "," + DateUtils.now());

                if (flag) return json.get("code").toString();
                else return "内部日志保存失败!" + json.get("code").toString();
            }
        } catch (Exception e) {
            // Exceptions here, including ones thrown while saving, produce only this fixed text,
            // and no log row is written.
            return "订单异常";
        }
    }

    /**
     * 生成美团-订单创建（指定坐标）请求对象
     */
    public MeituanCreateOrderByCoordinatesRequest mtCreateByCoordinatesbuildMockRequest(String appkey, String orderid) {
        MeituanCreateOrderByCoordinatesRequest request = new MeituanCreateOrderByCoordinatesRequest();
        request.setAppkey(appkey);
        request.setTimestamp(DateUtil.unixTime());
        request.setVersion("1.0");

        Record preposition = GlobalLogics.getPrepositionLogic().getPreposition(orderid);
        // An empty record means the order id matched nothing. In that case errmess is the only
        // field the caller checks, and the receiver fields stay unset.
        if (preposition.size()==0) {
            request.setErrmess("传入的订单ID有误!");
            return request;
        }
        // An empty errmess marks the request as usable; the caller compares it against the empty
        // string.
        request.setErrmess("");

        Integer LONGITUDE = 0;
        Integer LATITUDE = 0;
        try {
            // The geocoding query joins province, city, receiver_country and detail address with
            // no separators. Unlike the address check, a failure here is only logged and the
            // coordinates stay 0.
            Record jwd = GlobalLogics.getSysSold().getLngAndLat(preposition.checkGetString("receiver_province") + preposition.checkGetString("receiver_city") + preposition.checkGetString("receiver_country") + preposition.checkGetString("receiver_detail_address"));
            if(jwd.has("lng")){
                LONGITUDE = jwd.getDecimal("lng").multiply(new BigDecimal(1000000)).intValue();
                LATITUDE = jwd.getDecimal("lat").multiply(new BigDecimal(1000000)).intValue();
            }

        } catch (Exception e) {
            L.debug(null,"美团订单创建(送货分拣方式)构造请求,获取经纬度失败."+DateUtils.now());
        }

        // The current unix time is used as the delivery id.
        request.setDeliveryId(DateUtil.unixTime());
        request.setOrderId(orderid);
        request.setDeliveryServiceCode(4011);
        request.setPickUpType(1);
        request.setReceiverName(preposition.checkGetString("receiver_name"));
        request.setReceiverPhone(preposition.checkGetString("receiver_phone"));
        request.setReceiverProvince(preposition.checkGetString("receiver_province"));
        request.setReceiverCity(preposition.checkGetString("receiver_city"));
        request.setReceiverCountry(preposition.checkGetString("receiver_country"));
        request.setReceiverDetailAddress(preposition.checkGetString("receiver_detail_address"));
        request.setReceiverLng(LONGITUDE);
        request.setReceiverLat(LATITUDE);
        request.setOrderType(1);
        //送货时间一小时后
        request.setExpectedDeliveryTime(DateUtil.unixTime()+3600L);
        //重量三公斤
        request.setGoodsWeight(new BigDecimal(3));

        return request;
    }

    /**
     * 生成美团-取消订单请求对象
     */
    public MeituanCancelOrderRequest mtCancelOrderbuildMockRequest(String deliveryid, String mtpeisongid) {
        // This builder always sets the self-supported appkey field. The deliveryid string must be
        // a decimal long, or Long.valueOf throws NumberFormatException.
        MeituanCancelOrderRequest request = new MeituanCancelOrderRequest();
        request.setAppkey(appkey);
        request.setTimestamp(DateUtil.unixTime());
        request.setVersion("1.0");
        request.setDeliveryId(Long.valueOf(deliveryid));
        request.setMtPeisongId(mtpeisongid);
        request.setCancelOrderReasonId(CancelOrderReasonId.CUSTACTIVE_REASON);
        request.setCancelReason("客户主动取消");
        return request;
    }

    /**
     * 美团给我们订单状态回调
     */
    @WebMethod("preposition/OrderStatusCallback")
    public JSON OrderStatusCallback(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jsonObject = new JSONObject();

        String delivery_id = req.getParameter("delivery_id");
        String mt_peisong_id = req.getParameter("mt_peisong_id");
        String order_id = req.getParameter("order_id");
        String status = req.getParameter("status");
        String courier_name = req.getParameter("courier_name");
        String courier_phone = req.getParameter("courier_phone");
        // A missing or non-numeric cancel_reason_id becomes -1, which keeps both cancel fields out
        // of the signature map.
        int cancel_reason_id = NumberUtils.toInt(req.getParameter("cancel_reason_id"), -1);
        String cancel_reason = req.getParameter("cancel_reason");

        String appkey = req.getParameter("appkey");
        String timestamp = req.getParameter("timestamp");
        String mtSign = req.getParameter("sign");

        //验证sign
        HashMap<String, String> signmap = new HashMap<>();
        signmap.put("delivery_id",delivery_id);
        signmap.put("mt_peisong_id",mt_peisong_id);
        signmap.put("order_id",order_id);
        signmap.put("status",status);
        if (StringUtils.isNotBlank(courier_name)) signmap.put("courier_name",courier_name);
        if (StringUtils.isNotBlank(courier_phone)) signmap.put("courier_phone",courier_phone);
        if (cancel_reason_id >= 0){
            signmap.put("cancel_reason_id",String.valueOf(cancel_reason_id));
            signmap.put("cancel_reason",cancel_reason);
        }
        signmap.put("appkey",appkey);
        signmap.put("timestamp",timestamp);

        // The secret is chosen by the warehouse of the local order, using the same key split as
        // the outbound requests.
        String kw_id = GlobalLogics.getPrepositionLogic().getOrderKw(order_id);
        boolean isSelfSupportKw = SignHelper.isSelfSupportKw(kw_id);

        String sign = SignHelper.generateSign(signmap, isSelfSupportKw ? secret : otherSecret);

        if (mtSign.equals(sign)){
            // Status "20" maps to state 7, "30" to 10 and "50" to 16. Any other status leaves the
            // state at 1, which is acknowledged with code 0 and no update.
            Integer state = 1;
            if (status.equals("20")) state = 7;
            if (status.equals("30")) state = 10;
            if (status.equals("50")) state = 16;

            if (state == 1) {
                jsonObject.put("code", 0);
                return jsonObject;
            } else {
                // A false result from the update is reported as code 1 with an error text, so the
                // sender sees the failure.
                boolean flag = GlobalLogics.getPrepositionLogic().updatePrepositionOrderState(req.getParameter("order_id"), state);
                if (flag) {
                    jsonObject.put("code", 0);
                } else {
                    jsonObject.put("code", 1);
                    jsonObject.put("error", "内部错误");
                }
            }
        }
        else {
            // A signature mismatch never touches the stored order.
            jsonObject.put("code", 1);
            jsonObject.put("error", "数据签名匹配错误");
        }
        return jsonObject;
    }

    /**
     * 美团-按指定门店创建订单
     */
    @WebMethod("preposition/mtCreateOrderByShop")
    public JSON mtCreateOrderByShop(HttpServletRequest req, QueryParams qp) {
        // All work is done in the logic layer. A missing orderid or shopid is passed on as an
        // empty string.
        JSONObject jsonObject = GlobalLogics.getPrepositionLogic().mtCreateOrderByShop(qp.getString("orderid",""),qp.getString("shopid",""));
        return jsonObject;
    }

    /**
     * 测试接口 /api/test/order/arrange
     */
    @WebMethod("preposition/arrange")
    public String mtarrange(HttpServletRequest req, QueryParams qp) throws IOException, NoSuchAlgorithmException {

        // The test-environment endpoints always use the otherAppkey/otherSecret pair, whatever the
        // order's warehouse.
        Map<String,String> map = new HashMap<>();
        map.put("appkey",otherAppkey);
        map.put("timestamp",String.valueOf(DateUtil.unixTime()));
        map.put("version","1.0");

        map.put("delivery_id",qp.checkGetString("delivery_id"));
        map.put("mt_peisong_id",qp.checkGetString("mt_peisong_id"));

        // As in the other requests, the sign is computed before it is added to the map.
        String sign = SignHelper.generateSign(map, otherSecret);
        map.put("sign",sign);

        // The base URL comes from meituan.server.testurl, with a built-in fallback. The raw
        // response text is returned without parsing.
        String res = HttpClient.post(conf.getString("meituan.server.testurl", "https://peisongopen.meituan.com") + "/api/test/order/arrange", map);

        return res;
    }

    /**
     * 测试接口 /api/test/order/deliver
     */
    @WebMethod("preposition/deliver")
    public String deliver(HttpServletRequest req, QueryParams qp) throws IOException, NoSuchAlgorithmException {

        // Uses the same parameters and signing as preposition/arrange; only the test path differs.
        Map<String,String> map = new HashMap<>();
        map.put("appkey",otherAppkey);
        map.put("timestamp",String.valueOf(DateUtil.unixTime()));
        map.put("version","1.0");

        map.put("delivery_id",qp.checkGetString("delivery_id"));
        map.put("mt_peisong_id",qp.checkGetString("mt_peisong_id"));

        String sign = SignHelper.generateSign(map, otherSecret);
        map.put("sign",sign);

        String res = HttpClient.post(conf.getString("meituan.server.testurl", "https://peisongopen.meituan.com") + "/api/test/order/deliver", map);

        return res;
    }

    /**
     * 测试接口 /api/test/order/pickup
     */
    @WebMethod("preposition/pickup")
    public String pickup(HttpServletRequest req, QueryParams qp) throws IOException, NoSuchAlgorithmException {

        // Uses the same parameters and signing as preposition/arrange, posted to the pickup test
        // path.
        Map<String,String> map = new HashMap<>();
        map.put("appkey",otherAppkey);
        map.put("timestamp",String.valueOf(DateUtil.unixTime()));
        map.put("version","1.0");

        map.put("delivery_id",qp.checkGetString("delivery_id"));
        map.put("mt_peisong_id",qp.checkGetString("mt_peisong_id"));

        String sign = SignHelper.generateSign(map, otherSecret);
        map.put("sign",sign);

        String res = HttpClient.post(conf.getString("meituan.server.testurl", "https://peisongopen.meituan.com") + "/api/test/order/pickup", map);

        return res;
    }

}
