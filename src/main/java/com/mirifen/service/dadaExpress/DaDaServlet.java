/*
 * Turns incoming web requests into JSON payloads for a remote delivery API and returns that API's
 * reply as the response body. Each web method reads named query parameters and checks the required
 * ones with StringUtil.isEmpty. It copies them, plus any optional ones, into a HashMap and
 * serializes the map, or a one-element list holding it, with DaDaExpressUtil.toJson. The JSON and
 * an API path string are passed to the logic object from GlobalLogics.getDaDaLogic(), whose String
 * result is returned unchanged. A missing required field ends the method with an empty string
 * before any remote call; the servlet keeps no state beyond its static logger.
 */
package com.mirifen.service.dadaExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.DaDaExpressUtil;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class DaDaServlet extends WebMethodServlet {
    /**
     * Shared by every web method; the debug lines it writes all start with "DD_RECEIVED_CODE:"
     * followed by the parameter dump or, for addShop, just the method name.
     */
    private final static Logger L = Logger.getLogger(DaDaServlet.class);

    /**
     * GlobalConfig.get() runs before the base class initializes; its return value is discarded, so
     * it is called only for its effect.
     */
    @Override
    public void init() throws ServletException {
        GlobalConfig.get();
        super.init();
    }

    /**
     * Registers a merchant from six required parameters: mobile, city_name, enterprise_name,
     * enterprise_address, contact_name and contact_phone. All six must be non-empty; for example,
     * a request with every field except contact_phone passes five checks and then returns ""
     * without calling the logic layer.
     */
    @WebMethod(value = "dd/registerMerchant")
    public String registerMerchant(HttpServletRequest req, QueryParams qp) throws IOException {
        // Dumps the full parameter set at debug level, so every value the caller sent, including
        // the phone numbers, appears in the log.
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        String registerApi = "/merchantApi/merchant/add";
        Map<String, Object> paramMap = new HashMap<>();
        String mobile = qp.getString("mobile");
        // Every required-field check in this class follows this shape: on an empty value the
        // method returns "" at once. The caller gets the same empty body whichever field was
        // missing, and nothing is sent upstream.
        if (StringUtil.isEmpty(mobile)) return "";
        paramMap.put("mobile", mobile);
        String city_name = qp.getString("city_name");
        if (StringUtil.isEmpty(city_name)) return "";
        paramMap.put("city_name", city_name);
        String enterprise_name = qp.getString("enterprise_name");
        if (StringUtil.isEmpty(enterprise_name)) return "";
        paramMap.put("enterprise_name", enterprise_name);
        String enterprise_address = qp.getString("enterprise_address");
        if (StringUtil.isEmpty(enterprise_address)) return "";
        paramMap.put("enterprise_address", enterprise_address);
        String contact_name = qp.getString("contact_name");
        if (StringUtil.isEmpty(contact_name)) return "";
        paramMap.put("contact_name", contact_name);
        String contact_phone = qp.getString("contact_phone");
        if (StringUtil.isEmpty(contact_phone)) return "";
        paramMap.put("contact_phone", contact_phone);
        // Serialized as a single JSON object, unlike the shop and order methods, which wrap their
        // map in a list.
        String bizParam = DaDaExpressUtil.toJson(paramMap);
        String returnValue = GlobalLogics.getDaDaLogic().registerMerchant(registerApi, bizParam);
        return returnValue;
    }

    /**
     * Creates one shop. station_name, business, city_name, area_name, station_address, lng, lat,
     * contact_name and phone are required. origin_shop_id, id_card, username and password are
     * copied without any check.
     */
    @WebMethod(value = "dd/addShop")
    public String addShop(HttpServletRequest req, QueryParams qp) throws IOException {
        // The query parameters are not logged here because they carry the shop password.
        L.debug(null, "DD_RECEIVED_CODE:addShop");
        String registerApi = "/api/shop/add";
        Map<String, Object> paramMap = new HashMap<>();
        // Put into the map before any validation, but an early return discards the map, so this
        // has no effect when a later check fails.
        paramMap.put("origin_shop_id", qp.getString("origin_shop_id"));
        String station_name = qp.getString("station_name");
        if (StringUtil.isEmpty(station_name)) return "";
        paramMap.put("station_name", station_name);
        String business = qp.getString("business");
        if (StringUtil.isEmpty(business)) return "";
        paramMap.put("business", business);
        String city_name = qp.getString("city_name");
        if (StringUtil.isEmpty(city_name)) return "";
        paramMap.put("city_name", city_name);
        String area_name = qp.getString("area_name");
        if (StringUtil.isEmpty(area_name)) return "";
        paramMap.put("area_name", area_name);
        String station_address = qp.getString("station_address");
        if (StringUtil.isEmpty(station_address)) return "";
        paramMap.put("station_address", station_address);
        // Coordinates are only checked for presence and passed on as the raw strings from the
        // request; no numeric parsing or range check happens here.
        String lng = qp.getString("lng");
        if (StringUtil.isEmpty(lng)) return "";
        paramMap.put("lng", lng);
        String lat = qp.getString("lat");
        if (StringUtil.isEmpty(lat)) return "";
        paramMap.put("lat", lat);
        String contact_name = qp.getString("contact_name");
        if (StringUtil.isEmpty(contact_name)) return "";
        paramMap.put("contact_name", contact_name);
        String phone = qp.getString("phone");
        if (StringUtil.isEmpty(phone)) return "";
        paramMap.put("phone", phone);
        // These three fields are optional: each is stored as getString returns it, whether or not
        // the caller supplied it.
        paramMap.put("id_card", qp.getString("id_card"));
        paramMap.put("username", qp.getString("username"));
        paramMap.put("password", qp.getString("password"));
        // The payload is a JSON array holding exactly one shop object, so a request can add only
        // one shop.
        List<Map<String, Object>> addShops = new ArrayList<>();
        addShops.add(paramMap);
        String bizParam = DaDaExpressUtil.toJson(addShops);
        String returnValue = GlobalLogics.getDaDaLogic().addShop(registerApi, bizParam);
        return returnValue;
    }

    /**
     * Places a single delivery order. shop_no, origin_id, city_code, cargo_price, is_prepay,
     * expected_fetch_time, receiver_name, receiver_address, receiver_lat, receiver_lng and at
     * least one of receiver_phone or receiver_tel are required; every other field is optional.
     */
    @WebMethod(value = "dd/addOrder")
    public String addOrder(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        // Passed to the logic layer together with the JSON, which pairs this payload with the
        // order-creation path.
        String registerApi = "/api/order/addOrder";
        Map<String, Object> paramMap = new HashMap<>();
        String shop_no = qp.getString("shop_no");
        if (StringUtil.isEmpty(shop_no)) return "";
        paramMap.put("shop_no", shop_no);
        String origin_id = qp.getString("origin_id");
        if (StringUtil.isEmpty(origin_id)) return "";
        paramMap.put("origin_id", origin_id);
        String city_code = qp.getString("city_code");
        if (StringUtil.isEmpty(city_code)) return "";
        paramMap.put("city_code", city_code);
        // Fee, timing and cargo fields in this block are optional and go through unchecked. Among
        // the cargo fields only cargo_price is validated, further down.
        paramMap.put("pay_for_supplier_fee", qp.getString("pay_for_supplier_fee"));
        paramMap.put("fetch_from_receiver_fee", qp.getString("fetch_from_receiver_fee"));
        paramMap.put("deliver_fee", qp.getString("deliver_fee"));
        paramMap.put("tips", qp.getString("tips"));
        paramMap.put("create_time", qp.getString("create_time"));
        paramMap.put("info", qp.getString("info"));
        paramMap.put("cargo_type", qp.getString("cargo_type"));
        paramMap.put("cargo_weight", qp.getString("cargo_weight"));
        String cargo_price = qp.getString("cargo_price");
        if (StringUtil.isEmpty(cargo_price)) return "";
        paramMap.put("cargo_price", cargo_price);
        paramMap.put("cargo_num", qp.getString("cargo_num"));
        String is_prepay = qp.getString("is_prepay");
        if (StringUtil.isEmpty(is_prepay)) return "";
        paramMap.put("is_prepay", is_prepay);
        String expected_fetch_time = qp.getString("expected_fetch_time");
        if (StringUtil.isEmpty(expected_fetch_time)) return "";
        paramMap.put("expected_fetch_time", expected_fetch_time);
        paramMap.put("expected_finish_time", qp.getString("expected_finish_time"));
        paramMap.put("invoice_title", qp.getString("invoice_title"));
        String receiver_name = qp.getString("receiver_name");
        if (StringUtil.isEmpty(receiver_name)) return "";
        paramMap.put("receiver_name", receiver_name);
        String receiver_address = qp.getString("receiver_address");
        if (StringUtil.isEmpty(receiver_address)) return "";
        paramMap.put("receiver_address", receiver_address);
        String receiver_phone = qp.getString("receiver_phone");
        String receiver_tel = qp.getString("receiver_tel");
        // Only one of the two contact numbers is needed. For example, receiver_phone empty and
        // receiver_tel "5550100" passes, and both keys are still written, the empty one included.
        if (StringUtil.isEmpty(receiver_phone) && StringUtil.isEmpty(receiver_tel)) return "";
        paramMap.put("receiver_phone", receiver_phone);
        paramMap.put("receiver_tel", receiver_tel);
        String receiver_lat = qp.getString("receiver_lat");
        if (StringUtil.isEmpty(receiver_lat)) return "";
        paramMap.put("receiver_lat", receiver_lat);
        String receiver_lng = qp.getString("receiver_lng");
        if (StringUtil.isEmpty(receiver_lng)) return "";
        paramMap.put("receiver_lng", receiver_lng);
        paramMap.put("deliver_locker_code", qp.getString("deliver_locker_code"));
        paramMap.put("pickup_locker_code", qp.getString("pickup_locker_code"));
        // The callback is always an empty string; a callback parameter in the request is never
        // read.
        paramMap.put("callback", "");
        // Despite the variable name, this list holds the one order map, so the JSON is an array
        // with a single element.
        List<Map<String, Object>> addShops = new ArrayList<>();
        addShops.add(paramMap);
        String bizParam = DaDaExpressUtil.toJson(addShops);
        String returnValue = GlobalLogics.getDaDaLogic().addOrder(registerApi, bizParam);
        return returnValue;
    }

    /**
     * Looks up an order's status. Only order_id is required.
     */
    @WebMethod(value = "dd/orderStatusQuery")
    public String orderStatusQuery(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        String registerApi = "/api/order/status/query";
        Map<String, Object> paramMap = new HashMap<>();
        String order_id = qp.getString("order_id");
        if (StringUtil.isEmpty(order_id)) return "";
        paramMap.put("order_id", order_id);
        DaDaExpressUtil.toJson(paramMap);
        // The logic layer receives the bare order_id string rather than an API path and JSON body,
        // and its result is turned into the response with toString().
        String returnValue = GlobalLogics.getDaDaLogic().orderStatusQuery(order_id).toString();
        return returnValue;
    }

    /**
     * Fetches the list of cancellation reasons. No query parameter is read, so the payload is
     * always the serialization of an empty map and every call sends the same request.
     */
    @WebMethod(value = "dd/orderCancelReasons")
    public String orderCancelReasons(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        String registerApi = "/api/order/cancel/reasons";
        Map<String, Object> paramMap = new HashMap<>();
        String bizParam = DaDaExpressUtil.toJson(paramMap);
        // The reason ids this returns are what orderFormalCancel expects as cancel_reason_id.
        String returnValue = GlobalLogics.getDaDaLogic().orderCancelReasons(registerApi, bizParam);
        return returnValue;
    }

    /**
     * Cancels an order. order_id and cancel_reason_id are required; the free-text cancel_reason is
     * optional and copied unchecked.
     */
    @WebMethod(value = "dd/orderFormalCancel")
    public String orderFormalCancel(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        String registerApi = "/api/order/formalCancel";
        Map<String, Object> paramMap = new HashMap<>();
        String order_id = qp.getString("order_id");
        if (StringUtil.isEmpty(order_id)) return "";
        paramMap.put("order_id", order_id);
        String cancel_reason_id = qp.getString("cancel_reason_id");
        if (StringUtil.isEmpty(cancel_reason_id)) return "";
        paramMap.put("cancel_reason_id", cancel_reason_id);
        paramMap.put("cancel_reason", qp.getString("cancel_reason"));
        String bizParam = DaDaExpressUtil.toJson(paramMap);
        String returnValue = GlobalLogics.getDaDaLogic().orderFormalCancel(registerApi, bizParam);
        return returnValue;
    }

    /**
     * Adds a tip to an existing order. order_id, tips and city_code are required and info is
     * optional. tips is only checked for emptiness, so any non-empty string is forwarded.
     */
    @WebMethod(value = "dd/orderAddTip")
    public String orderAddTip(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        String registerApi = "/api/order/addTip";
        Map<String, Object> paramMap = new HashMap<>();
        String order_id = qp.getString("order_id");
        if (StringUtil.isEmpty(order_id)) return "";
        paramMap.put("order_id", order_id);
        String tips = qp.getString("tips");
        if (StringUtil.isEmpty(tips)) return "";
        paramMap.put("tips", tips);
        String city_code = qp.getString("city_code");
        if (StringUtil.isEmpty(city_code)) return "";
        paramMap.put("city_code", city_code);
        paramMap.put("info", qp.getString("info"));
        String bizParam = DaDaExpressUtil.toJson(paramMap);
        String returnValue = GlobalLogics.getDaDaLogic().orderAddTip(registerApi, bizParam);
        return returnValue;
    }

    /**
     * Fetches the city code list. Like orderCancelReasons it reads no parameters and sends the
     * serialization of an empty map, so the result does not depend on the request.
     */
    @WebMethod(value = "dd/getCityCodeList")
    public String getCityCodeList(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        String registerApi = "/api/cityCode/list";
        Map<String, Object> paramMap = new HashMap<>();
        String bizParam = DaDaExpressUtil.toJson(paramMap);
        String returnValue = GlobalLogics.getDaDaLogic().getCityCodeList(registerApi, bizParam);
        return returnValue;
    }

    /**
     * Applies the same required-field checks as addOrder, so a re-add request is rejected with ""
     * under the same conditions as a new order.
     */
    @WebMethod(value = "dd/reAddOrder")
    public String reAddOrder(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        String registerApi = "/api/order/reAddOrder";
        Map<String, Object> paramMap = new HashMap<>();
        String shop_no = qp.getString("shop_no");
        if (StringUtil.isEmpty(shop_no)) return "";
        paramMap.put("shop_no", shop_no);
        String origin_id = qp.getString("origin_id");
        if (StringUtil.isEmpty(origin_id)) return "";
        paramMap.put("origin_id", origin_id);
        String city_code = qp.getString("city_code");
        if (StringUtil.isEmpty(city_code)) return "";
        paramMap.put("city_code", city_code);
        paramMap.put("pay_for_supplier_fee", qp.getString("pay_for_supplier_fee"));
        paramMap.put("fetch_from_receiver_fee", qp.getString("fetch_from_receiver_fee"));
        paramMap.put("deliver_fee", qp.getString("deliver_fee"));
        paramMap.put("tips", qp.getString("tips"));
        paramMap.put("create_time", qp.getString("create_time"));
        paramMap.put("info", qp.getString("info"));
        paramMap.put("cargo_type", qp.getString("cargo_type"));
        paramMap.put("cargo_weight", qp.getString("cargo_weight"));
        String cargo_price = qp.getString("cargo_price");
        if (StringUtil.isEmpty(cargo_price)) return "";
        paramMap.put("cargo_price", cargo_price);
        paramMap.put("cargo_num", qp.getString("cargo_num"));
        String is_prepay = qp.getString("is_prepay");
        if (StringUtil.isEmpty(is_prepay)) return "";
        paramMap.put("is_prepay", is_prepay);
        String expected_fetch_time = qp.getString("expected_fetch_time");
        if (StringUtil.isEmpty(expected_fetch_time)) return "";
        paramMap.put("expected_fetch_time", expected_fetch_time);
        paramMap.put("expected_finish_time", qp.getString("expected_finish_time"));
        paramMap.put("invoice_title", qp.getString("invoice_title"));
        String receiver_name = qp.getString("receiver_name");
        if (StringUtil.isEmpty(receiver_name)) return "";
        paramMap.put("receiver_name", receiver_name);
        String receiver_address = qp.getString("receiver_address");
        if (StringUtil.isEmpty(receiver_address)) return "";
        paramMap.put("receiver_address", receiver_address);
        String receiver_phone = qp.getString("receiver_phone");
        String receiver_tel = qp.getString("receiver_tel");
        if (StringUtil.isEmpty(receiver_phone) && StringUtil.isEmpty(receiver_tel)) return "";
        paramMap.put("receiver_phone", receiver_phone);
        paramMap.put("receiver_tel", receiver_tel);
        String receiver_lat = qp.getString("receiver_lat");
        if (StringUtil.isEmpty(receiver_lat)) return "";
        paramMap.put("receiver_lat", receiver_lat);
        String receiver_lng = qp.getString("receiver_lng");
        if (StringUtil.isEmpty(receiver_lng)) return "";
        paramMap.put("receiver_lng", receiver_lng);
        paramMap.put("deliver_locker_code", qp.getString("deliver_locker_code"));
        paramMap.put("pickup_locker_code", qp.getString("pickup_locker_code"));
        paramMap.put("callback", "");
        List<Map<String, Object>> addShops = new ArrayList<>();
        addShops.add(paramMap);
        DaDaExpressUtil.toJson(addShops);
        // The logic call receives only origin_id, and its result is converted with toString(). Of
        // the validated fields, only origin_id reaches the logic layer.
        String returnValue = GlobalLogics.getDaDaLogic().reAddOrder(origin_id).toString();
        return returnValue;
    }

    /**
     * Takes the same parameters and checks as addOrder. It passes two API paths together with the
     * one JSON payload, so a single request drives both endpoints through the logic layer.
     */
    @WebMethod(value = "dd/preAddOrder")
    public String preAddOrder(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "DD_RECEIVED_CODE:" + qp.toString());
        // Both paths are handed to the logic layer; in which order and under which conditions each
        // is called is decided there, not in this servlet.
        String deliverFreeUrl = "/api/order/queryDeliverFee";
        String addAfterQueryUrl = "/api/order/addAfterQuery";
        Map<String, Object> paramMap = new HashMap<>();
        String shop_no = qp.getString("shop_no");
        if (StringUtil.isEmpty(shop_no)) return "";
        paramMap.put("shop_no", shop_no);
        String origin_id = qp.getString("origin_id");
        if (StringUtil.isEmpty(origin_id)) return "";
        paramMap.put("origin_id", origin_id);
        String city_code = qp.getString("city_code");
        if (StringUtil.isEmpty(city_code)) return "";
        paramMap.put("city_code", city_code);
        paramMap.put("pay_for_supplier_fee", qp.getString("pay_for_supplier_fee"));
        paramMap.put("fetch_from_receiver_fee", qp.getString("fetch_from_receiver_fee"));
        paramMap.put("deliver_fee", qp.getString("deliver_fee"));
        paramMap.put("tips", qp.getString("tips"));
        paramMap.put("create_time", qp.getString("create_time"));
        paramMap.put("info", qp.getString("info"));
        paramMap.put("cargo_type", qp.getString("cargo_type"));
        paramMap.put("cargo_weight", qp.getString("cargo_weight"));
        String cargo_price = qp.getString("cargo_price");
        if (StringUtil.isEmpty(cargo_price)) return "";
        paramMap.put("cargo_price", cargo_price);
        paramMap.put("cargo_num", qp.getString("cargo_num"));
        String is_prepay = qp.getString("is_prepay");
        if (StringUtil.isEmpty(is_prepay)) return "";
        paramMap.put("is_prepay", is_prepay);
        String expected_fetch_time = qp.getString("expected_fetch_time");
        if (StringUtil.isEmpty(expected_fetch_time)) return "";
        paramMap.put("expected_fetch_time", expected_fetch_time);
        paramMap.put("expected_finish_time", qp.getString("expected_finish_time"));
        paramMap.put("invoice_title", qp.getString("invoice_title"));
        String receiver_name = qp.getString("receiver_name");
        if (StringUtil.isEmpty(receiver_name)) return "";
        paramMap.put("receiver_name", receiver_name);
        String receiver_address = qp.getString("receiver_address");
        if (StringUtil.isEmpty(receiver_address)) return "";
        paramMap.put("receiver_address", receiver_address);
        String receiver_phone = qp.getString("receiver_phone");
        String receiver_tel = qp.getString("receiver_tel");
        if (StringUtil.isEmpty(receiver_phone) && StringUtil.isEmpty(receiver_tel)) return "";
        paramMap.put("receiver_phone", receiver_phone);
        paramMap.put("receiver_tel", receiver_tel);
        String receiver_lat = qp.getString("receiver_lat");
        if (StringUtil.isEmpty(receiver_lat)) return "";
        paramMap.put("receiver_lat", receiver_lat);
        String receiver_lng = qp.getString("receiver_lng");
        if (StringUtil.isEmpty(receiver_lng)) return "";
        paramMap.put("receiver_lng", receiver_lng);
        paramMap.put("deliver_locker_code", qp.getString("deliver_locker_code"));
        paramMap.put("pickup_locker_code", qp.getString("pickup_locker_code"));
        // Like the other order builders, the callback is fixed to an empty string instead of being
        // read from the request.
        paramMap.put("callback", "");
        List<Map<String, Object>> addShops = new ArrayList<>();
        addShops.add(paramMap);
        String bizParam = DaDaExpressUtil.toJson(addShops);
        // The logic layer's String result is returned unchanged, the same as the other methods
        // that pass a path and JSON.
        String returnValue = GlobalLogics.getDaDaLogic().preAddOrder(deliverFreeUrl, addAfterQueryUrl, bizParam);
        return returnValue;
    }
}
