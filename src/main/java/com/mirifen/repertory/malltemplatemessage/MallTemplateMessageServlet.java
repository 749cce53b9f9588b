/*
 * Serves the HTTP endpoints for mall template messages. Through these endpoints a caller can list
 * templates by page, list cash-ticket templates, fetch, save or delete one template, send a test
 * message to one customer, or start batch sends. Each endpoint reads its parameters from
 * QueryParams and, in most methods, builds a Context with PortalContext. The work is handed to
 * logic objects from GlobalLogics, and their result goes back unchanged or wrapped in a Record
 * with status and message keys. The servlet keeps no state of its own between calls.
 */
package com.mirifen.repertory.malltemplatemessage;

import com.google.gson.Gson;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_template_message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallTemplateMessageServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {
        // GlobalConfig.get() is called before super.init(), so configuration is reached before the
        // base WebMethodServlet starts its own setup.
        GlobalConfig.get();
        super.init();
    }

    @WebMethod(value = "malltemplatemessage/queryAll")
    public Record queryAll(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, false, true);
        // The page parameter is first read as a string, so a missing or empty page leaves page at
        // 0 without parsing. For example, no page gives 0 and page=3 gives 3.
        String pageValue = queryParams.getString("page", "");
        int page = 0;
        if (!pageValue.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }
        // count falls back to 20 in both cases: when the parameter is missing or empty, and as the
        // getInt default. For example, no count gives 20 and count=50 gives 50.
        String countValue = queryParams.getString("count", "");
        int count = 0;
        if (!countValue.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }

        return GlobalLogics.getMallTemplateMessageLogic().queryAll(ctx, page, count);
    }
    
    @WebMethod(value = "malltemplatemessage/queryAllCashTicket")
    public RecordSet queryAllCashTicket(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, false, true);
        return GlobalLogics.getMallTemplateMessageLogic().queryAllCashTicket(ctx);
    }

    @WebMethod(value = "malltemplatemessage/query")
    public Record query(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, false, true);
        String messageId = queryParams.getString("messageId", "");
        // messageId must be numeric. If it is missing, Integer.valueOf receives an empty string
        // and throws NumberFormatException.
        Record record = GlobalLogics.getMallTemplateMessageLogic().query(Integer.valueOf(messageId));
        return record;
    }

    @WebMethod(value = "malltemplatemessage/save")
    public Record save(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // save and delete build the context with the flags true, false, while the read endpoints
        // use false, true.
        Context ctx = PortalContext.getContext(req, queryParams, true, false);
        Record response = new Record();
        String templateMessage = queryParams.getString("templateMessage", "");
        if(templateMessage == null){
            response.put("status",0);
            response.put("message","失败");
        }
        Gson gson = new Gson();
        // The templateMessage parameter holds JSON for t_mall_template_message. A successful save
        // puts status 1 with 成功 in the response, and a failure puts status 0 with the first error
        // message from ServiceResult.
        t_mall_template_message mallTemplateMessage = JsonUtils.fromJson(templateMessage,t_mall_template_message.class);
        ServiceResult serviceResult = GlobalLogics.getMallTemplateMessageLogic().save(mallTemplateMessage);
        if(serviceResult.success()){
            response.put("status",1);
            response.put("message","成功");
        }else{
            response.put("status",0);
            response.put("message",serviceResult.getFirstErrorMessage());
        }
        return response;
    }

    @WebMethod(value = "malltemplatemessage/delete")
    public Boolean delete(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, true, false);
        String messageId = queryParams.getString("messageId", "");

        // The Boolean from the logic's delete is returned as is. A missing messageId fails here in
        // the same way as in query.
        return GlobalLogics.getMallTemplateMessageLogic().delete(Integer.valueOf(messageId));
    }
    
    @WebMethod(value = "malltemplatemessage/sendTest")
    public Boolean sendTest(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // messageId defaults to "0" and customerId to "0". The customer is looked up with
        // getCustomer(customerId, 1) before the switch, so every test send goes to that customer.
        Integer messageId = Integer.valueOf(queryParams.getString("messageId", "0"));
        String customerId = queryParams.getString("customerId", "0");
        
        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId,1);
        
        Boolean flag = false;
        // The switch picks one test sender for each template id. Cases 2 and 5 pass the customer's
        // channel customer id, case 47 passes the plain customer id, and the others pass the whole
        // customer. Any id without a case, such as the default 0, returns false.
        switch (messageId) {
            case 2:
                flag = GlobalLogics.getMallCashTicketLogic().cashTicketTackMessageTest(customer.getChannelCustomerId());
                break;
            case 3:
                flag = GlobalLogics.getMallOrderLogic().sendOrderDeliveredUpdateMessageTest(customer);
                break;
            case 4:
                flag = GlobalLogics.getMallOrderLogic().sendOrderPaySuccessMessageTest(customer);
                break;
            case 5:
            	flag = GlobalLogics.getMallCashTicketLogic().cashTicketExpireWarnByWeekTest(customer.getChannelCustomerId());
            	break;
            case 6:
                flag = GlobalLogics.getMallOrderLogic().sendOrderStatusUpdateMessageTest(customer);
                break;
            case 7:
            	flag = GlobalLogics.getMallOrderLogic().sendOrderGoodsReceiptMessageTest(customer);
            	break;
            case 9:
                flag = GlobalLogics.getMallOrderLogic().sendOrderDeliveredOnceMessageTest(customer);
                break;
            case 10:
                flag = GlobalLogics.getMallOrderLogic().sendOrderDeliveredMonthMessageTest(customer);
                break;
            case 11:
                flag = GlobalLogics.getMallOrderLogic().sendOrderGoodsReceiptManualMessageTest(customer);
                break;
            case 12:
                flag = GlobalLogics.getMallOrderLogic().sendOrderGoodsReceiptAutoMessageTest(customer);
                break;
            //预约开抢提醒
            case 18 :
                flag = GlobalLogics.getMallActiveLogic().sendReservationRemindTemplateMessageTest(customer);
                break;
            case 23:
            	flag = GlobalLogics.getMallProductLogic().sendProReserveMessageTest(customer);
            	break;
            case 29 :
                flag = GlobalLogics.getMallActiveLogic().sendOpenUpSuccTemplateMessageTest(customer);
                break;
            case 47 :
                flag = GlobalLogics.getMallCashTicketLogic().cashTicketExpireWarnUnifiedEverydayTest(customer.getCustomerId());
                break;
        }
        return flag;
    }

    @WebMethod(value = "malltemplatemessage/sendProReserveTemplateMessage")
    public Record sendProReserveTemplateMessage(HttpServletRequest req, QueryParams qp, HttpServletResponse res) throws IOException {
    	// The three batch triggers ignore the request and return status 0 once the logic call
    	// returns. An exception thrown by the logic is passed on and not turned into a status.
    	GlobalLogics.getMallTemplateMessageLogic().sendProReserveTemplateMessage();
        return Record.of("status", 0);
    }
    
    @WebMethod(value = "malltemplatemessage/sendProReserveTemplateMessageFromDB")
    public Record sendProReserveTemplateMessageFromDB(HttpServletRequest req, QueryParams qp, HttpServletResponse res) throws IOException {
    	GlobalLogics.getMallTemplateMessageLogic().sendProReserveTemplateMessageFromDB();
        return Record.of("status", 0);
    }
    
    @WebMethod(value = "malltemplatemessage/sendBaixiangguoLateMsg")
    public Record sendBaixiangguoLateMsg(HttpServletRequest req, QueryParams qp, HttpServletResponse res) throws IOException {
    	// This route runs sendTempMsg9, not a method named after the route.
    	GlobalLogics.getMallTemplateMessageLogic().sendTempMsg9();
        return Record.of("status", 0);
    }
}
