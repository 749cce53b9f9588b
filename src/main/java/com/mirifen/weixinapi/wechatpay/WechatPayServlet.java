/*
 * Exposes three WeChat Pay web endpoints: payment notification, payment-status lookup and refund
 * notification. Each handler first builds the mall context from the request, then delegates to the
 * WechatPayLogic from GlobalLogics. The notify handlers hand the response object to the logic and
 * return NoResponse; the lookup returns a Record.
 */
package com.mirifen.weixinapi.wechatpay;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.NoResponse;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WechatPayServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {
        // GlobalConfig.get() is called before super.init(), so any setup it triggers is done
        // before the base servlet initialises.
        GlobalConfig.get();
        super.init();
    }

    /**
     * 微信支付通知
     * @param req
     * @param qp
     * @param response
     * @return
     */
    @WebMethod({"wechatpay/paynotify"})
    public NoResponse payNotify(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        // Called only for its effect on the request; the returned context is discarded, and both
        // flags are false.
        PortalContext.getMallContext(req, response, qp, false, false);

        GlobalLogics.getWechatPayLogic().payNotify(req, response);

        return NoResponse.get();
    }

    /**
     * 查询订单支付状态
     * @param req
     * @param qp
     * @param response
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod({"wechatpay/searchorderpay"})
    public Record searchOrderPay(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        PortalContext.getMallContext(req, response, qp, false, false);

        // A missing orderno becomes the empty string, which is still passed on to searchOrderPay.
        String orderMainNo = qp.getString("orderno", "");
        boolean success = GlobalLogics.getWechatPayLogic().searchOrderPay(orderMainNo).success();
        // Only success() is kept, so any failure detail is dropped; e.g. orderno=A1 with a
        // successful lookup yields status 1 and orderMainNo A1, and any failure yields status 0.
        return Record.of("status", success?1:0, "orderMainNo", orderMainNo);
    }

    /**
     * 微信退款回调
     * @param req
     * @param qp
     * @param response
     * @return
     */
    @WebMethod({"wechatpay/refundnotify"})
    public NoResponse refundnotify(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        // Same context setup as payNotify, done before the refund logic reads the request.
        PortalContext.getMallContext(req, response, qp, false, false);

        GlobalLogics.getWechatPayLogic().refundNotify(req, response);

        return NoResponse.get();
    }

}
