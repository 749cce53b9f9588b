/*
 * Exposes web methods that each forward an incoming request's parameters to a remote service and
 * return its JSON reply as a Record. Every handler takes the same path: it collects the request
 * parameter map, flattens it into a URL-encoded query string with buildParams, appends a fixed
 * path to the base address read from configuration, issues an HTTP GET, and deserializes the body.
 * The handlers share no mutable state, so they can be called in any order.
 */
package com.mirifen.repertory.mallwealth;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallWealthServlet extends WebMethodServlet {
    /**
     * Captured once when the servlet is constructed, but the handlers below call
     * GlobalConfig.get() afresh instead of reading this field.
     */
    Configuration conf = GlobalConfig.get();

    @Override
    public void init() throws ServletException {
        // Obtains the global configuration before the base class's init runs, and discards the
        // returned instance.
        GlobalConfig.get();
        super.init();
    }

    /**
     * Turns the parameter map into key=value pairs joined by '&', URL-encoding both sides as UTF-8
     * and keeping only the first value of each key. For {a:["x y"], b:["1","2"]} the result is
     * "a=x+y&b=1&", with a trailing '&'. An empty map gives an empty string.
     */
    private static String buildParams(Map<String, String[]> map) throws UnsupportedEncodingException {
        StringBuilder params = new StringBuilder();
        for (String key : map.keySet()) {
            params.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(map.get(key)[0], "UTF-8")).append("&");
        }
        return params.toString();
    }

    /**
     * Forwards to base + "/wealth/buy/gift/wechat". Like its siblings, it ignores qp and response
     * and builds the outgoing query only from req's parameter map.
     */
    @WebMethod("lechunuser/wealth/buy/gift/wechat")
    public Record storeValue(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws IOException, ServletException {
        // The parameter map holds every value submitted for a key, but buildParams forwards only
        // the first one.
        Map<String, String[]> map = req.getParameterMap();
        String params = buildParams(map);

        // The base address is read from "mirifen.gift.url" on every call, so a configuration change
        // takes effect without a restart. The sibling handlers below differ only in the path they
        // append.
        return JsonUtils.fromJson(HttpRequest.get(GlobalConfig.get().getString("mirifen.gift.url", "http://gift-service.example") + "/wealth/buy/gift/wechat", params), Record.class);
    }

    /**
     * Each handler's mapped name is its upstream path with the leading "lechunuser" segment
     * dropped, so "lechunuser/wealth/gift/list" forwards to base + "/wealth/gift/list".
     */
    @WebMethod("lechunuser/wealth/gift/list")
    public Record storeList(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws IOException, ServletException {
        Map<String, String[]> map = req.getParameterMap();
        String params = buildParams(map);

        return JsonUtils.fromJson(HttpRequest.get(GlobalConfig.get().getString("mirifen.gift.url", "http://gift-service.example") + "/wealth/gift/list", params), Record.class);
    }

    @WebMethod("lechunuser/wealth/info")
    public Record storeInfo(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws IOException, ServletException {
        Map<String, String[]> map = req.getParameterMap();
        String params = buildParams(map);

        return JsonUtils.fromJson(HttpRequest.get(GlobalConfig.get().getString("mirifen.gift.url", "http://gift-service.example") + "/wealth/info", params), Record.class);
    }

    @WebMethod("lechunuser/wealth/log/buycard")
    public Record storeBuyCard(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws IOException, ServletException {
        Map<String, String[]> map = req.getParameterMap();
        String params = buildParams(map);

        return JsonUtils.fromJson(HttpRequest.get(GlobalConfig.get().getString("mirifen.gift.url", "http://gift-service.example") + "/wealth/log/buycard", params), Record.class);
    }

    @WebMethod("lechunuser/wealth/recharge/active")
    public Record storeRechargeActive(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws IOException, ServletException {
        Map<String, String[]> map = req.getParameterMap();
        String params = buildParams(map);

        return JsonUtils.fromJson(HttpRequest.get(GlobalConfig.get().getString("mirifen.gift.url", "http://gift-service.example") + "/wealth/recharge/active", params), Record.class);
    }

    /**
     * The user/evaluate handlers use the same configured base address as the wealth handlers, so
     * all eight handlers call one service.
     */
    @WebMethod("lechunuser/user/evaluate/apply")
    public Record evaluateApply(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws IOException, ServletException {
        Map<String, String[]> map = req.getParameterMap();
        String params = buildParams(map);

        return JsonUtils.fromJson(HttpRequest.get(GlobalConfig.get().getString("mirifen.gift.url", "http://gift-service.example") + "/user/evaluate/apply", params), Record.class);
    }

    @WebMethod("lechunuser/user/evaluate/applyProduct")
    public Record evaluateApplyProduct(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws IOException, ServletException {
        Map<String, String[]> map = req.getParameterMap();
        String params = buildParams(map);

        return JsonUtils.fromJson(HttpRequest.get(GlobalConfig.get().getString("mirifen.gift.url", "http://gift-service.example") + "/user/evaluate/applyProduct", params), Record.class);
    }

    @WebMethod("lechunuser/user/evaluate/isapply")
    public Record isApply(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws IOException, ServletException {
        Map<String, String[]> map = req.getParameterMap();
        String params = buildParams(map);

        return JsonUtils.fromJson(HttpRequest.get(GlobalConfig.get().getString("mirifen.gift.url", "http://gift-service.example") + "/user/evaluate/isapply", params), Record.class);
    }
}
