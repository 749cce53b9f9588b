/*
 * Exposes web methods that pass mall order JSON to the order import logic and report the outcome
 * as a Record with a state and a message. importOrder and updateOrder follow the same path: take
 * the JSON from the first request parameter's name, stop early if there is none, write a request
 * log entry tagged with a random flag, call the logic, then write a result log entry with the same
 * flag. The other web methods call logic entry points with fixed, hard-coded inputs and return
 * small or empty responses.
 */
package com.mirifen.repertory.mallorderimport;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.DirectResponse;
import com.mirifen.basedevss.base.web.webmethod.NoResponse;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.t_mall_order_main;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OrderImportServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {
        // GlobalConfig.get() runs before super.init(), so configuration is loaded before the base
        // servlet's own initialization.
        GlobalConfig.get();
        super.init();
    }

    @WebMethod("order/importorder")
    public Record importOrder(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);
        Record rd = new Record();
        // Starts empty so that a request without parameters falls through to the empty check
        // below.
        String json="";
        // the order JSON arrives as the name of the first request parameter
        if(req.getParameterNames().hasMoreElements()){
            json=req.getParameterNames().nextElement().toString();
        }
        // Only the no-parameter case is caught here; any non-empty text is forwarded unchanged.
        if(json.isEmpty()){
            rd.put("state", "0");
            rd.put("message", "参数为空");
            return rd;
        }

        // Math.random()*9999 rounded gives a flag from 0 to 9999, for example 0.41237*9999 ≈
        // 4123.4, which rounds to "4123". Both log entries for this request carry it so they can
        // be matched, though two requests may share a flag.
        String s = String.valueOf(Math.round(Math.random() * 9999));
        // The request is logged with a false result before the import runs, so the JSON is
        // recorded even if the import throws.
        GlobalLogics.getMallOrderLogic().saveOrderlog("微信商城",false,"Import,flag:"+s,"json:"+json);
        ServiceResult result = GlobalLogics.getOrderImportLogic().importOrder(json);
        String mainOrderNo = "";
        String message="";

        if(result.success()){
            // On success the dynamic data holds the main order number; a non-empty value is added
            // to the log text as ",mainOrderNo:<value>".
            mainOrderNo=result.getDynamicData().toString();
            if(mainOrderNo==null||mainOrderNo.isEmpty()){}
            else {
                mainOrderNo=",mainOrderNo:"+mainOrderNo;
            }
        }else{
            // On failure the log text carries the first error message and description plus the
            // full JSON, so the failed input can be read from the log alone.
            message=",message:"+result.getFirstErrorMessage()+",description:"+result.getFirstErrorDescription()+",json:"+json;
        }

        // The result entry reuses the same flag; its text is "result：" followed by true or false
        // and then whichever of the two suffixes was filled in.
        GlobalLogics.getMallOrderLogic().saveOrderlog("微信商城",result.success(),"Import,flag:"+s,"result："+result.success()+mainOrderNo+message);
        rd.put("state", result.success() ? "1" : "0");
        // The first error message is returned on success as well as on failure, so callers should
        // decide by state, not by message.
        rd.put("message", result.getFirstErrorMessage());
        return rd;
    }

    @WebMethod("order/updateorder")
    public Record updateOrder(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);
        Record rd = new Record();
        String json="";

        if(req.getParameterNames().hasMoreElements()){
            json=req.getParameterNames().nextElement().toString();
        }
        if(json.isEmpty()){
            rd.put("state", "0");
            rd.put("message", "参数为空");
            return rd;
        }

        String s = String.valueOf(Math.round(Math.random() * 9999));
        GlobalLogics.getMallOrderLogic().saveOrderlog("微信商城",false,"Update,flag:"+s,"json:"+json);
        ServiceResult result = GlobalLogics.getOrderImportLogic().updateOrder(json);
        String mainOrderNo = "";
        String message="";

        if(result.success()){
            mainOrderNo=result.getDynamicData().toString();
            if(mainOrderNo==null||mainOrderNo.isEmpty()){}
            else {
                mainOrderNo=",mainOrderNo:"+mainOrderNo;
            }
        }else{
            message=",message:"+result.getFirstErrorMessage()+",description:"+result.getFirstErrorDescription()+",json:"+json;
        }

        GlobalLogics.getMallOrderLogic().saveOrderlog("微信商城",result.success(),"Update,flag:"+s,"result："+result.success()+mainOrderNo+message);
        rd.put("state", result.success() ? "1" : "0");
        rd.put("message", result.getFirstErrorMessage());
        return rd;
    }

    @WebMethod("order/testo")
    public Record testImportOrder(HttpServletRequest req, QueryParams qp,HttpServletResponse res) throws UnsupportedEncodingException {
        Record order=new Record();
        order.put("PAY_AMOUNT",103.82);
        // The amount is read back as a string and converted with BigDecimal so the multiplication
        // is exact in decimal. If it reads as "103.82", multiplying by 100 gives 10382.00, and
        // intValue returns 10382.
        int o1=new BigDecimal(order.getString(t_mall_order_main.fields.payAmount)).multiply(new BigDecimal("100")).intValue();

        return Record.of("o1",o1);
    }

    @WebMethod("order/testa")
    public DirectResponse testa(HttpServletRequest req, QueryParams qp, HttpServletResponse res) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        RecordSet rs = GlobalLogics.getOrderImportLogic().getMiniProgramUnSendCashTicketUser();
        try {
            ExecutorService pool = Executors.newFixedThreadPool(50);
            for (Record r : rs) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The anonymous Runnable captures r, which is effectively final inside
                        // each loop pass, so every task holds its own record.
                        GlobalLogics.getMallCashTicketLogic().sendCashticket(r.getString("CUSTOMER_ID"), "3126887140264663868",false);
                    }
                });
            }
            // shutdown stops new tasks from being accepted but does not wait for them to finish.
            // The method returns, and the response is sent, while sends may still be running.
            pool.shutdown();
        } catch (Exception e) {
        }
        // Runs after the tasks are only submitted, not completed. An empty DirectResponse is
        // returned whatever happened in the pool.
        GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("3097588104761946525","fjsfafakljfdsf");
        return DirectResponse.of("");
    }

    @WebMethod("order/hello")
    public Record heool(HttpServletRequest req, QueryParams qp,HttpServletResponse res) throws UnsupportedEncodingException {
    	PortalContext.getContext(req, qp, true, false);
    	GlobalLogics.getMallOrderLogic().cancelCustomerOrder("3138675513675233118","2017102701205508149",2,1);

        return Record.of("status",StringUtil.String_length("我是1s"));
    }

    @WebMethod("order/userHistory")
    public NoResponse userHistory(HttpServletRequest req, QueryParams qp, HttpServletResponse res) throws UnsupportedEncodingException {
        GlobalLogics.getOrderImportLogic().userHistory();
        return NoResponse.get();
    }

    @WebMethod("order/importTest")
    public NoResponse importTest(HttpServletRequest req, QueryParams qp, HttpServletResponse res) throws UnsupportedEncodingException {
        String json = "{\"channelId\":1,\"mainOrderNo\":\"170730161722209074351985\",\"userId\":\"fea53b55-60b6-4dad-a186-2c5c5578d7f7\",\"userName\":\"测试用户\",\"openId\":\"oEXAMPLE_OPENID_0000000000\",\"createTime\":\"2017-07-30 16:17:22\",\"payTime\":\"2017-07-30 16:17:30\",\"status\":3,\"orderType\":1,\"remark\":\"团购\",\"totalAmount\":79.00,\"orderAmount\":79.00,\"payType\":2,\"payAmount\":79.00,\"successPay\":1,\"freight\":0.0,\"cashTicketAmount\":0.0,\"cashTicketNo\":\"\",\"buyFlag\":0,\"orderDeliverEntities\":[{\"consigneeName\":\"测试用户\",\"consigneePhone\":\"13800000000\",\"consigneeProvince\":\"上海\",\"consigneeCity\":\"上海市\",\"consigneeArea\":\"普陀区\",\"consigneeAddress\":\"示例路1号\",\"deliverDate\":\"2017-08-07\",\"deliverTimes\":\"9:00-14:00\",\"deliverRequest\":\"\",\"freight\":0,\"orderNo\":\"170730161722209074351985\",\"status\":3,\"orderProductEntities\":[{\"groupType\":4,\"groupId\":\"c289e1de-8ffb-4075-855f-9d0ae5c6be1e\",\"groupName\":\"零售\",\"productId\":\"c289e1de-8ffb-4075-855f-9d0ae5c6be1e\",\"productName\":\"椰子玫瑰三三三倍酸奶\",\"unitPrice\":79.00,\"quantity\":1,\"ticketFlag\":0,\"ticketAmount\":0.0,\"originalPrice\":79.00,\"productOrderNo\":\"170730161722209074351985\"},{\"groupType\":4,\"groupId\":\"c369a5a8-7c64-4047-b1b8-6148ca705d52\",\"groupName\":\"零售\",\"productId\":\"c369a5a8-7c64-4047-b1b8-6148ca705d52\",\"productName\":\"蜂蜜原味三三三倍酸奶\",\"unitPrice\":0.0,\"quantity\":1,\"ticketFlag\":0,\"ticketAmount\":0.0,\"originalPrice\":15.00,\"productOrderNo\":\"170730161722209074351985\"},{\"groupType\":4,\"groupId\":\"f22acbbb-42a4-45a8-a57a-7c980ba7ff39\",\"groupName\":\"零售\",\"productId\":\"f22acbbb-42a4-45a8-a57a-7c980ba7ff39\",\"productName\":\"白桃玫瑰三三三倍酸奶 - 相伴\",\"unitPrice\":0.0,\"quantity\":1,\"ticketFlag\":0,\"ticketAmount\":0.0,\"originalPrice\":16.00,\"productOrderNo\":\"170730161722209074351985\"},{\"groupType\":4,\"groupId\":\"a1769aab-c58e-42d3-b476-43125aab78b6\",\"groupName\":\"零售\",\"productId\":\"a1769aab-c58e-42d3-b476-43125aab78b6\",\"productName\":\"白桃玫瑰三三三倍酸奶 - 相遇\",\"unitPrice\":0.0,\"quantity\":1,\"ticketFlag\":0,\"ticketAmount\":0.0,\"originalPrice\":16.00,\"productOrderNo\":\"170730161722209074351985\"},{\"groupType\":4,\"groupId\":\"54a602b1-2279-4cc7-8b72-2765e5373703\",\"groupName\":\"零售\",\"productId\":\"54a602b1-2279-4cc7-8b72-2765e5373703\",\"productName\":\"茉莉花茶三三三倍酸奶\",\"unitPrice\":0.0,\"quantity\":1,\"ticketFlag\":0,\"ticketAmount\":0.0,\"originalPrice\":18.00,\"productOrderNo\":\"170730161722209074351985\"},{\"groupType\":4,\"groupId\":\"300283ba-6ed4-43a1-938b-66407658494f\",\"groupName\":\"零售\",\"productId\":\"300283ba-6ed4-43a1-938b-66407658494f\",\"productName\":\"白桃玫瑰三三三倍酸奶 - 相恋\",\"unitPrice\":0.0,\"quantity\":1,\"ticketFlag\":0,\"ticketAmount\":0.0,\"originalPrice\":16.00,\"productOrderNo\":\"170730161722209074351985\"}]}],\"sigin\":\"7f2a65376b78a76290ac76a41cae941c\"}";

        // Because the result is discarded, a failed import produces no response content here.
        GlobalLogics.getOrderImportLogic().importOrder(json);

        return NoResponse.get();
    }
}
