/*
 * Wraps the Alipay OpenAPI SDK for mobile-web payment: it builds the payment form, verifies
 * asynchronous notifications, and queries, closes and refunds trades. A lazily created singleton
 * copies the gateway, app id, keys, callback URLs and seller email from AlipayConfig once. Each
 * method that calls the SDK builds a fresh DefaultAlipayClient from those fields. A payment
 * confirmed either by the notify callback or by an active query goes to the same
 * aliPayNotifyOrderPaySuccess order update. When an SDK call throws, the stack trace is printed
 * and the method ends with an empty form, a null response or false.
 */
package com.mirifen.alipay.wap;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayTradeCloseRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.request.AlipayTradeWapPayRequest;
import com.alipay.api.response.AlipayTradeCloseResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.enums.OrderConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlipayWapPay {
    private String OPEN_API_DOMAIN;
    private String APP_ID ;                      //APPID即创建应用后生成
    private  String APP_PRIVATE_KEY ;
    /**
     * The charset and signature type are fixed here rather than read from config, and every client
     * and the notification signature check use them.
     */
    private  String CHARSET  = "utf-8";
    private  String ALIPAY_PUBLIC_KEY  ;
    private String RETURN_URL ;
    private String NOTITY_URL ;
    private String SIGN_TYPE  = "RSA2";              //签名方式
    private String SELLER_EMAIL;

    /**
     * The field is volatile so that a thread passing the unlocked null check sees a fully
     * constructed instance.
     */
    private static volatile AlipayWapPay  wapPay;
    protected final Logger log = LoggerFactory.getLogger(getClass());

    public static AlipayWapPay getInstance(){
        // The first check skips the lock once the instance exists. The second check, made under
        // the lock, stops two racing threads from each building one.
        if(wapPay==null) {
            synchronized (AlipayWapPay.class) {
                if (wapPay == null) {
                    wapPay = new AlipayWapPay();
                }
            }
        }
        return wapPay;
    }

    /**
     * Config is read only here, so values changed in AlipayConfig later are not seen by the
     * existing singleton.
     */
    private AlipayWapPay(){
        AlipayConfig alipayConfig=AlipayConfig.getInstance();
        this.OPEN_API_DOMAIN=alipayConfig.getOpenApiDomain();
        this.APP_ID=alipayConfig.getAppid();
        this.APP_PRIVATE_KEY=alipayConfig.getPrivateKey();
        this.ALIPAY_PUBLIC_KEY=alipayConfig.getAlipayPublicKey();
        this.RETURN_URL=alipayConfig.getReturnUrl();
        this.NOTITY_URL=alipayConfig.getNotifyUrl();
        this.SELLER_EMAIL=alipayConfig.getSeller_email();
    }

    /**
     * Serializes the entity as biz_content and lets pageExecute build an auto-submitting HTML
     * form. The form, the charset and the gateway are returned as dynamic data for the page to
     * render. If the SDK throws, the result still comes back with an empty form and no error set.
     */
    public ServiceResult pay(HttpServletRequest req, HttpServletResponse resp, WapPayRequestEntity payRequestEntity) throws ServletException, IOException {

        ServiceResult result=new ServiceResult();

        //1、获得初始化的AlipayClient
        AlipayClient alipayClient = new DefaultAlipayClient(OPEN_API_DOMAIN, APP_ID, APP_PRIVATE_KEY, "json", CHARSET, ALIPAY_PUBLIC_KEY, SIGN_TYPE);

        //2、设置请求参数
        AlipayTradeWapPayRequest alipayRequest = new AlipayTradeWapPayRequest();

        // The return URL is where the buyer's browser lands after paying. The notify URL receives
        // Alipay's server-side notice, which notifyPay handles.
        alipayRequest.setReturnUrl(RETURN_URL);
        alipayRequest.setNotifyUrl(NOTITY_URL);

        alipayRequest.setBizContent(JsonUtils.toJson(payRequestEntity,false));

        // The form starts as an empty string, so a failed SDK call yields an empty form rather
        // than null.
        String form="";
        try {
            //3、请求支付宝进行付款
            form = alipayClient.pageExecute(alipayRequest).getBody();//调用SDK生成表单
        } catch (AlipayApiException e) {
            e.printStackTrace();
        }

        Record r=new Record();
        r.put("alipay_CHARSET",CHARSET);
        r.put("alipay_form",form);
        r.put("alipay_url",OPEN_API_DOMAIN);
        result.setDynamicData(r);

        return result;
    }

    /**
     * Writes "success" only when four checks pass: the signature verifies, app_id and seller_email
     * match this app's config, trade_status is TRADE_SUCCESS or TRADE_FINISHED, and the order
     * update succeeds. In every other case it writes "failure". The written text is the
     * acknowledgement Alipay reads.
     */
    public void notifyPay(HttpServletRequest req, HttpServletResponse res, QueryParams qp) {
        log.info("开始接收回调参数");
        QueryParams q = qp.getUserParams();

        // The full parameter map, not the parsed fields, is what gets signature-checked and later
        // handed to the order logic.
        Map<String, String> paramsMap = q.getAll();    //将异步通知中收到的所有参数存放到Map中
        String msg = "failure";

        String app_id=q.getString("app_id");
        String outTradeNo=q.getString("out_trade_no","");
        String tradeNo=q.getString("trade_no","");
        String buyer_id=q.getString("buyer_id","");
        String buyer_logon_id=q.getString("buyer_logon_id","");
        String seller_id=q.getString("seller_id","");
        String seller_email=q.getString("seller_email","");
        String trade_status=q.getString("trade_status"); //TRADE_SUCCESS : 成功； TRADE_FINISHED：成功，并不能退款；
        float total_amount=q.checkGetFloat("total_amount");
        float receipt_amount=q.checkGetFloat("receipt_amount");
        String gmt_payment=q.getString("gmt_payment");
        String passback_params=q.getString("passback_params");

        log.info("接收回调参数完毕");
        try {
            // The check uses Alipay's public key, so only a notice signed by Alipay passes. An
            // AlipayApiException skips to the catch and leaves msg as "failure".
            boolean signVerified = AlipaySignature.rsaCheckV1(paramsMap, ALIPAY_PUBLIC_KEY, CHARSET, SIGN_TYPE);
            //利用支付宝提供的验签方法，验证通知返回的信息，该处应该是判断是否支付宝发送的通知，不应该用自己提供的

            this.log.info("验证签名:"+signVerified);
            if(signVerified) {
                log.info("APP_ID:"+APP_ID+"_"+app_id+",SELLER_EMAIL:"+SELLER_EMAIL+"_"+seller_email+",trade_status:"+trade_status);
                // Example: a correctly signed notice with trade_status WAIT_BUYER_PAY matches
                // neither status, so the order is not touched and the reply stays "failure".
                if ((APP_ID.equals(app_id) && SELLER_EMAIL.equals(seller_email)) &&
                        (trade_status.equals("TRADE_SUCCESS") || trade_status.equals("TRADE_FINISHED"))) {
                    //只处理支付成功的订单: 修改支付状态、订单状态
                    log.info("签名成功，支付完成:");
                    ServiceResult result = GlobalLogics.getMallOrderLogic().aliPayNotifyOrderPaySuccess(paramsMap, outTradeNo, req,false);
                    log.info("更新订单状态: " + result.success() + " " + result.getFirstErrorMessage());
                    // A signed, paid notice whose order update fails is still answered with
                    // "failure".
                    if (result.success()) {
                        msg = "success";
                    }
                }
            }else{
                log.info("签名失败:");
                msg = "failure";
            }
        } catch (AlipayApiException e) {//验证失败
            log.debug("异常:"+e.toString());
            e.printStackTrace();
        }

        //输出
        try {
            // Any IOException while writing the reply is only printed, so the caller gets no sign
            // of it.
            res.setContentType("text/html;charset=" + CHARSET);
            res.getWriter().write(msg);
            res.getWriter().flush();
            res.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //查询支付宝订单【根据自己系统的订单号码搜索】
    public AlipayTradeQueryResponse alipaySearch(String orderMainNo, HttpServletRequest req){
        // Queries Alipay with both the merchant out_trade_no and the Alipay trade_no taken from
        // the stored pay record. The response is returned even when its isSuccess is false. Null
        // is returned when no pay record exists or the SDK throws.
        AlipayClient alipayClient = new DefaultAlipayClient(OPEN_API_DOMAIN, APP_ID, APP_PRIVATE_KEY, "json", CHARSET, ALIPAY_PUBLIC_KEY, SIGN_TYPE);
        AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();

        // The lookup comes after the client is built, so a missing record returns null without any
        // request being sent.
        t_mall_order_pay orderPay= GlobalLogics.getMallOrderLogic().getOrderPay(orderMainNo, 6);
        if( orderPay==null ){
            return null;
        }
        // The record's values are placed into the JSON text as they are, by string concatenation.
        request.setBizContent("{" +
                "\"out_trade_no\":\""+orderPay.getTradeNo()+"\"," +
                "\"trade_no\":\""+orderPay.getThirdTradeNo()+"\""+
                "  }");

        AlipayTradeQueryResponse response =null;
        try {
            response = alipayClient.execute(request);
            return response;
        } catch (AlipayApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds a notification-style parameter map from a query response so that a paid trade goes
     * through the same order update as notifyPay. It returns status 1 with the trade status on
     * success. It returns status 0 when the record is missing, the query fails, the trade is
     * unpaid, or the update fails. Example: a TRADE_CLOSED response gives status 0.
     */
    public Record paySuccessSearch(String orderMainNo, HttpServletRequest req){
        AlipayTradeQueryResponse response = alipaySearch(orderMainNo, req);
        if (response!=null&&response.isSuccess()){
            Map<String,String> paramsMap=new HashMap<String, String>();
            // app_id and seller_email come from this instance's config rather than from Alipay,
            // and passback_params carries the order number itself.
            paramsMap.put("app_id",APP_ID);
            paramsMap.put("out_trade_no",response.getOutTradeNo());
            paramsMap.put("trade_no",response.getTradeNo());
            paramsMap.put("buyer_id",response.getBuyerUserId());
            paramsMap.put("buyer_logon_id",response.getBuyerLogonId());
            paramsMap.put("seller_email",SELLER_EMAIL);
            paramsMap.put("trade_status",response.getTradeStatus());
            paramsMap.put("total_amount",response.getTotalAmount());
            paramsMap.put("receipt_amount",response.getReceiptAmount());
            paramsMap.put("passback_params",orderMainNo);
            // The payment time recorded is the current time, not a time taken from the query
            // response.
            paramsMap.put("gmt_payment", DateUtils.now());
            if (response.getTradeStatus().equals("TRADE_SUCCESS")||response.getTradeStatus().equals("TRADE_FINISHED")){
                ServiceResult result = GlobalLogics.getMallOrderLogic().aliPayNotifyOrderPaySuccess(paramsMap, response.getOutTradeNo(), req, false);
                if (result.success()) {
                    return Record.of("status", 1, "message", "","tradeStatus",response.getTradeStatus());
                }
            }
        }
        return Record.of("status", 0, "message", "没有查到该订单");
    }

    //关闭支付宝订单
    public Boolean alipayCloseOrder(String orderMainNo, String userId) {
        // Returns true when the order has no Alipay pay record, since there is then nothing to
        // close. Otherwise it returns true only when Alipay reports the close as successful, and
        // false when the response fails or the SDK throws.
        boolean btn = false;
        t_mall_order_pay orderPay = GlobalLogics.getMallOrderLogic().getOrderPay(orderMainNo, OrderConstants.OrderPayType.aliType);
        if (orderPay == null) {
            return true;
        }
        log.info("开始关闭支付宝订单:"+orderMainNo+"_"+userId);
        AlipayClient alipayClient = new DefaultAlipayClient(OPEN_API_DOMAIN, APP_ID, APP_PRIVATE_KEY, "json", CHARSET, ALIPAY_PUBLIC_KEY, SIGN_TYPE);
        AlipayTradeCloseRequest request = new AlipayTradeCloseRequest();
        // operator_id carries the user id passed in, and both trade numbers come from the stored
        // pay record.
        request.setBizContent("{" +
                "\"trade_no\":\""+orderPay.getThirdTradeNo()+"\"," +
                "\"out_trade_no\":\""+orderPay.getTradeNo()+"\"," +
                "\"operator_id\":\""+userId+"\""+
                "  }");
        AlipayTradeCloseResponse response=null;
        log.info("关闭支付宝订单:"+request.getBizContent());
        try {
            response= alipayClient.execute(request);
            log.info("关闭支付宝订单,返回值:"+response.getCode()+"_"+response.getMsg());
            if (response.isSuccess()){
                btn = true;
            }
            log.info("关闭支付宝订单,返回值:"+btn);
        } catch (AlipayApiException e) {
            log.info("关闭支付宝订单,异常:"+e.toString());
            e.printStackTrace();
        }
        return btn;
    }

    //退款
    public AlipayTradeRefundResponse alipayRefundOrder(String tradeNo, String refundBillNo,float orderAmount, float refundAmount, String userId) {
        boolean btn = false;
        // Refunds by merchant out_trade_no with an empty trade_no. refundBillNo becomes
        // out_request_no, which Alipay uses to tell separate refund requests on one trade apart.
        // Example: a refundAmount of 12.5f is written unquoted as "refund_amount":12.5.
        AlipayClient alipayClient = new DefaultAlipayClient(OPEN_API_DOMAIN, APP_ID, APP_PRIVATE_KEY, "json", CHARSET, ALIPAY_PUBLIC_KEY, SIGN_TYPE);
        AlipayTradeRefundRequest request = new AlipayTradeRefundRequest();
        request.setBizContent("{" +
                "\"out_trade_no\":\""+tradeNo+"\"," +
                "\"trade_no\":\"\"," +
                "\"refund_amount\":"+refundAmount+"," +
                "\"refund_reason\":\"正常退款\"," +
                "\"out_request_no\":\""+refundBillNo+"\"," +
                "\"operator_id\":\""+userId+"\"" +
                "  }");
        AlipayTradeRefundResponse response=null;
        try {
            response = alipayClient.execute(request);

        } catch (AlipayApiException e) {
            e.printStackTrace();
        }
        // Null means the SDK threw. A non-null response can still carry a failed refund, so
        // callers must check both null and isSuccess.
        return response;

    }


}
