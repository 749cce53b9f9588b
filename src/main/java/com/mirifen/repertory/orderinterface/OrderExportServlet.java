/*
 * Exposes two web methods that take an order number or a raw JSON body from the request and hand
 * it to the logic returned by GlobalLogics.getHgLogic(). The Record that logic returns becomes the
 * response, and init loads GlobalConfig before the base servlet initializes.
 */
package com.mirifen.repertory.orderinterface;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OrderExportServlet extends WebMethodServlet {

    private static final Logger L = Logger.getLogger(OrderExportServlet.class);

    @Override
    public void init() throws ServletException {
        // The returned configuration is discarded, so only the side effects of GlobalConfig.get()
        // matter here, and they happen ahead of super.init().
        GlobalConfig.get();
        super.init();
    }

    @WebMethod("orderinterface/hg_cancel_order")
    public Record cancelOrderheigou(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        // The context result is not kept; orderno is read with checkGetString and passed straight
        // to cancelOrder.
        PortalContext.getContext(req, qp, false, false);
        String orderNo = qp.checkGetString("orderno");

        return GlobalLogics.getHgLogic().cancelOrder(orderNo);
    }

    @WebMethod("orderinterface/hg_order_notify/API/V1/updateOrderStatus")
    public Record heigouOrderNotify(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        // The encoding has to be set before getReader() is called, or the JSON body would not be
        // decoded as UTF-8.
        req.setCharacterEncoding("UTF-8");
        String json = "";
        try {
            json = HttpRequest.getBodyString(req.getReader());
            L.debug(null, "hg accept routes json=" + json);
            Record rd = new Record();
            // An empty body produces a fail record with the mark 参数为空, and acceptRoutes is never
            // called.
            if (json.isEmpty()){
                rd.put("status", "fail");
                rd.put("mark", "参数为空");
                return rd;
            }

        } catch (Exception e) {
            // Reading errors are written to the order log and execution falls through, so
            // acceptRoutes still runs with whatever json holds, which is the empty string if
            // getBodyString itself threw.
            GlobalLogics.getMallOrderLogic().saveOrderlog("admin", false, "黑狗状态通知", e.getMessage());
        }

        return GlobalLogics.getHgLogic().acceptRoutes(json);
    }


}
