/*
 * Exposes two web methods over JkszLogic. gksz/accept_routes takes a pushed delivery status,
 * checks its MD5 sign and hands it to reallySaveDeliverRouteImpl, returning 200 on success and 100
 * otherwise. gksz/test creates a shipment for the order number in parameter O and returns the
 * resulting Record.
 */
package com.mirifen.service.jkExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

public class JkszServlet extends WebMethodServlet{
    private static final Logger L = Logger.getLogger(JkszServlet.class);

    @Override
    public void init() throws ServletException {
        GlobalConfig.get();
        super.init();
    }

    @WebMethod("gksz/accept_routes")
    public int refresh_token(HttpServletRequest req, QueryParams qp) throws IOException {
        L.debug(null, "GK ACCEPT ORDER STATUS = " + qp.toString());
        String order_no = qp.checkGetString("order_no");
        String sign = qp.checkGetString("sign");
        int status = (int) qp.checkGetInt("status");
        // time falls back to the current time from DateUtils.now when the push omits it.
        String time = qp.getString("time", DateUtils.now());
        String msg = qp.getString("msg");

        // The expected sign is the MD5 of jksz.server.appsecret followed directly by order_no. It
        // uses this single key, not the per-city secrets that sign outgoing orders.
        String appSecret = GlobalConfig.get().getString("jksz.server.appsecret", "YOUR_APP_SECRET");
        String sign1 = JkTools.md5ToString(appSecret + order_no);
        L.debug(null, "GK ACCEPT ORDER STATUS sign1 = " + sign1);
        // On a mismatch the method returns 100 and leaves the order untouched.
        if (!sign1.equals(sign)){
            return 100;
        }else{
            boolean b = GlobalLogics.getJkszLogic().reallySaveDeliverRouteImpl(order_no, status, time, msg);
            if (b){
                return 200;
            }else{
                return 100;
            }
        }
    }

    @WebMethod("gksz/test")
    public Record back_route(HttpServletRequest req, QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException {
        return GlobalLogics.getJkszLogic().createOrder(qp.getString("O"));
    }

}
