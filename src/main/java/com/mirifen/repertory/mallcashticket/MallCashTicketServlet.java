/*
 * Exposes HTTP endpoints, each bound to a path by @WebMethod, for managing and handing out cash
 * tickets: batches, ticket classes, batch rules, exports, imports from an external system, and the
 * customer-side activation, listing and sending of tickets. Almost every handler follows the same
 * path. It first builds a request context, a portal one through getContext for back-office calls
 * or a mall one through getMallContext where the logged-in customer's user id is needed. It then
 * reads query parameters with defaults and hands them to the logic objects reached through
 * GlobalLogics, mostly the cash-ticket logic. Results come back either as the logic's own Record
 * or RecordSet, or wrapped in a small Record whose state or status is 1 on success and 0 (in one
 * case 2) on failure, plus a message. The servlet keeps no fields of its own; the only shared
 * state it touches is memcache, used for a per-user activation counter and a short-lived send
 * marker.
 */
package com.mirifen.repertory.mallcashticket;

import com.google.gson.Gson;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_cashticket_class;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallCashTicketServlet extends WebMethodServlet {
    @Override
    public void init() throws ServletException {
        // GlobalConfig.get() is called before super.init(), so it runs before the base servlet's
        // own initialization.
        GlobalConfig.get();
        super.init();
    }

    @WebMethod("mallcashticket/getcashticketbatchlist")
    public Record getkeywordlist(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        // The context built here is not kept; the call runs before the batch list is read, and the
        // query parameters go to the logic unchanged.
        PortalContext.getContext(req, qp, true, false);//portal
        return GlobalLogics.getMallCashTicketLogic().getCashTicketBatchList(qp);
    }    
    @WebMethod("mallcashticket/getcashDatelist")
    public Record getcashDatelist(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        // Unlike its neighbours, this handler builds no context and passes the raw query
        // parameters straight to the logic.
        return GlobalLogics.getMallCashTicketLogic().getcashDatelist(qp);
    }

    @WebMethod("mallcashticket/updatecashticketbatchstatus")
    public boolean updateCashTicketBatchStatus(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);//portal
        String batchId = qp.getString("batchid", "");
        // A missing status becomes -1 and so falls into the else branch below.
        int status = (int) qp.getInt("status", -1);
        // The incoming status is the batch's current state and is flipped before saving: 0 is
        // stored as 1, and anything else (1, -1 when absent, or any other number) is stored as 0.
        if(status ==0)
        {
            status=1;
        }
        else 
        {
            status =0;
        }
        return GlobalLogics.getMallCashTicketLogic().updateCashTicketBatchStatus(batchId,status);
           
    }
    
    @WebMethod("mallcashticket/getcashticketbatch")
    public Record getCashTicketBatch(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);//portal
        // The batch id is read from the upper-case ID parameter, not from batchid as in the status
        // toggle above; a missing one is passed on as an empty string.
        String batchId = qp.getString("ID", "");
        return GlobalLogics.getMallCashTicketLogic().getCashTicketBatch(batchId);           
    }    
    
    @WebMethod("mallcashticket/addTicketClassify")
    public Record addTicketClassify(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);//portal
        boolean ret = GlobalLogics.getMallCashTicketLogic().addTicketClassify(qp);
        Record result = new Record();
        // The boolean from the logic is turned into state 1 or 0, with a matching save-succeeded
        // or save-failed message.
        result.set("state",ret?1:0);
        result.set("message", ret?"保存成功":"保存失败");
        return result;
    }
    
    @WebMethod("mallcashticket/getcategoryandproduct")
    public Record getCategoryAndProduct(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        return GlobalLogics.getMallCashTicketLogic().getCategoryAndProduct(qp.getString("ID", ""));
    }
    
    @WebMethod("mallcashticket/savecashticketbatch")
    public Record saveCashTicketBatch(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        // Here the context is kept because the save logic needs it, unlike the handlers that build
        // one and discard it.
        Context ctx = PortalContext.getContext(req, qp, false, false);//portal
         ServiceResult result = GlobalLogics.getMallCashTicketLogic().saveCastTicketBatch(ctx, qp);        
        Record r = new Record();
        // The message is taken from getFirstErrorMessage whether or not the save succeeded.
        r.put("state", result.success() ? 1 : 0);
        r.put("message", result.getFirstErrorMessage());
        return r;
    }    
    
    @WebMethod("mallcashticket/getcashticketlist")
    public Record getCashTicketList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);//portal
        return GlobalLogics.getMallCashTicketLogic().getCashTicketList(qp);
    }
     
    @WebMethod("mallcashticket/exportCashTicketExcel")
        public String exportCashTicketExcel(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);//portal
        String STR_TICKETNAME = qp.getString("TICKET_NAME", "");
        String STR_TICKETNO = qp.getString("TICKET_NO", "");
        // Every filter defaults to an empty string, so a filter that is absent reaches the export
        // as "".
        String STR_STATUS = qp.getString("STATUS", "");
        String STR_CREATE_TIME_BEGIN = qp.getString("CREATE_TIME_BEGIN", "");
        String STR_CREATE_TIME_END = qp.getString("CREATE_TIME_END", "");
        String USED_TIME_BEGIN = qp.getString("USED_TIME_BEGIN", "");
        String USED_TIME_END = qp.getString("USED_TIME_END", "");
        
        try 
        {
            // Create-time bounds arrive as bare dates and are widened to cover whole days: begin
            // "yyyy-MM-dd" becomes "yyyy-MM-dd 00:00:00" and end becomes "yyyy-MM-dd 23:59:59". An
            // empty bound stays empty. The used-time bounds are passed on without this widening.
            if(!STR_CREATE_TIME_BEGIN.equals("")) {STR_CREATE_TIME_BEGIN = STR_CREATE_TIME_BEGIN+" 00:00:00";}
            if(!STR_CREATE_TIME_END.equals("")){STR_CREATE_TIME_END = STR_CREATE_TIME_END+" 23:59:59";}
        } 
        catch(Exception e) {
            
        }
        

        // The returned String from the logic is sent back as the response body.
        return GlobalLogics.getMallCashTicketLogic().exportCashTicketExcel(STR_TICKETNAME,STR_TICKETNO,STR_STATUS,STR_CREATE_TIME_BEGIN,STR_CREATE_TIME_END,USED_TIME_BEGIN,USED_TIME_END);
    }
     
    @WebMethod("mallcashticket/exportCashTicketBatchExcel")
        public String exportCashTicketBatchExcel(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);//portal
        String STR_TICKETNAME = qp.getString("TICKET_NAME", "");
        String STR_TICKETNO = qp.getString("TICKET_NO", "");
        String STR_STATUS = qp.getString("STATUS", "");
        String STR_CREATE_TIME_BEGIN = qp.getString("CREATE_TIME_BEGIN", "");
        String STR_CREATE_TIME_END = qp.getString("CREATE_TIME_END", "");
        
        try 
        {
            // Same whole-day widening of the create-time bounds as in the ticket export; this
            // batch export takes no used-time filters.
            if(!STR_CREATE_TIME_BEGIN.equals("")) {STR_CREATE_TIME_BEGIN = STR_CREATE_TIME_BEGIN+" 00:00:00";}
            if(!STR_CREATE_TIME_END.equals("")){STR_CREATE_TIME_END = STR_CREATE_TIME_END+" 23:59:59";}
        } 
        catch(Exception e) {
            
        }
        

        return GlobalLogics.getMallCashTicketLogic().exportCashTicketBatchExcel(STR_TICKETNAME,STR_TICKETNO,STR_STATUS,STR_CREATE_TIME_BEGIN,STR_CREATE_TIME_END);
    }     
    
     @WebMethod("mallcashticket/cashticketEnabled")
         public boolean cashticketEnabled(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
         PortalContext.getContext(req, qp, true, false);//portal
         // A missing ID becomes 0 and is still passed to the status update.
         int cashticketId = (int) qp.getInt("ID", 0);
         // Enabling writes status 0. The disable endpoint below writes 5, and both go through the
         // same updateCashTicketStatus call.
         int status=0;  // 使用中
         return GlobalLogics.getMallCashTicketLogic().updateCashTicketStatus(cashticketId,status);
          
     }  
     
     @WebMethod("mallcashticket/cashticketDisabled")
         public boolean cashticketDisabled(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
         PortalContext.getContext(req, qp, true, false);//portal
         int cashticketId = (int) qp.getInt("ID", 0);
         int status=5;  // 冻结
         return GlobalLogics.getMallCashTicketLogic().updateCashTicketStatus(cashticketId,status);
          
     }
     //优惠券激活
    @WebMethod("mallcashticket/activecashticket")
    public Record activeCashTicket(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException {
        // The mall context supplies the customer's user id, which keys both the rate counter and
        // the activation.
        Context ctx = PortalContext.getMallContext(req,res, qp, true, false);//mall
       String userId = ctx.getUser_id();
       // The counter key is per user. Its arguments go to the common logic unchanged, and a
       // returned status of 0 ends the request at once with a try-again-tomorrow message, before
       // any ticket number is read.
       Record count = GlobalLogics.getMallCommonLogic().memcacheCounter("activeCashTicket_" + userId, 60, 20, 60 * 10 * 60);
        if (count.getInt("status") == 0) {
            return Record.of("message", "激活频率太高，请明天重试");
        }
        // checkGetString makes the ticket number a required parameter, while products is optional
        // and URL-decoded as UTF-8.
        String cashticketNo = qp.checkGetString("cashticketno");
        String product = URLDecoder.decode(qp.getString("products", ""), "UTF-8");

        List<GroupProductEntity> gplist = null;
        if (!product.isEmpty()){
            try {
                // Curly closing quotes are replaced with straight double quotes so the product
                // JSON can be parsed into a RecordSet.
                product=product.replace("”", "\"");
                RecordSet rs = JsonUtils.fromJson(product,RecordSet.class);
                gplist = new ArrayList<>();
                for(Record r:rs) {
                    GroupProductEntity gp = new GroupProductEntity();
                    gp.setGroupType((int) r.getInt("groupType"));
                    // Group type 4 carries a single product, so productId is stored as the product
                    // id; every other group type stores the same field as a group id.
                    if (gp.getGroupType() == 4){
                        gp.setProductId(r.getString("productId"));
                    }else{
                        gp.setGroupId(r.getString("productId"));
                    }
                    gp.setQuantity((int) r.getInt("quantity"));
                    // getFloat0 is used for the two amounts, while groupType and quantity are read
                    // with getInt and cast to int.
                    gp.setFactPrice(r.getFloat0("factPrice"));
                    gp.setFullCutAmount(r.getFloat0("fullCutAmount"));
                    gplist.add(gp);
                }
            } catch (Exception e) {
                // A parse failure is only printed. gplist then stays null if the JSON itself could
                // not be read, or keeps the entries added before the failing record, and
                // activation goes ahead with that list.
                e.printStackTrace();
            }

        }

        ServiceResult result = GlobalLogics.getMallCashTicketLogic().activeCashTicket(userId,cashticketNo,gplist);
        Record r = new Record();
        // A null dynamic data result is replaced by an empty Record, so the isEmpty check below is
        // enough to decide whether ticket details are returned.
        Record rr = result.getDynamicData() == null ? new Record() : (Record)result.getDynamicData() ;
        r.put("state", result.success() ? 1 : 0);
        if(!rr.isEmpty()){
            // The cashlists RecordSet is lifted to the top level, and what removeColumns returns
            // for cashlists is put under cash.
            r.put("cashlists", (RecordSet)rr.get("cashlists"));
            r.put("cash", rr.removeColumns("cashlists"));
        }

        if (!result.success()) {
            // On failure the caller gets a fixed activation-failed message, not the logic's own
            // error text.
            r.put("message","激活优惠券失败");
        }
        return r;
    }
    
    //根据用户id获取优惠券 获取兑换券
    @WebMethod("mallcashticket/getcustomercashticket")
    public RecordSet getCashTicketByCustomerId(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req,res, qp, true, false);//mall
        // status defaults to -1 and is narrowed to int; it is passed as the use-status filter
        // together with a fixed false flag.
        int useStatus =(int)qp.getInt("status",-1l);
        return  GlobalLogics.getMallCashTicketLogic().getCashTicketByCustomerId(ctx.getUser_id(), false, useStatus);
    }
      @WebMethod("mallcashticket/importcashticketbatch")
      public Record importCashTicketBatch(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
          PortalContext.getContext(req,qp,false,false);//portal
          Record rd =new Record();
          String json = qp.getString("data","");
          // operate "1", or a missing operate, means a fresh import (isUpadate false); any other
          // value switches the logic to update mode.
          boolean isUpadate = !qp.getString("operate","1").equals("1");
          String sigin = qp.getString("sigin","");
          // An empty data payload is rejected before anything is logged. Note that this endpoint
          // returns state as the strings "1" or "0", not as numbers.
          if(json.isEmpty()){
                rd.put("state", "0");
                rd.put("message", "参数为空");
                return rd;
          }
          // A random flag from 0 to 9999 (Math.round of Math.random()*9999) is written into both
          // log entries, so the before and after entries of one import can be matched up.
          String s = String.valueOf(Math.round(Math.random()*9999));

          // The request is logged before the import runs, with the full JSON, sigin and operate
          // mode, so the payload is recorded even if the import fails.
          GlobalLogics.getMallOrderLogic().saveOrderlog("微信商城导入优惠券批次",false,"Import,flag:"+s,"json:"+json+",sigin:"+sigin+",operate:"+isUpadate);

          ServiceResult result = GlobalLogics.getMallCashTicketLogic().ImportCashTickBatch(json,sigin,isUpadate);

          String message = "";
          if(!result.success()) {
              // On failure the second log entry gets the first error message and description plus
              // the JSON again; on success only the outcome is logged.
              message = ",message:" + result.getFirstErrorMessage() + ",description:" + result.getFirstErrorDescription()+ ",json:" + json;
          }
          GlobalLogics.getMallOrderLogic().saveOrderlog("微信商城导入优惠券批次",result.success(),"Import,flag:"+s,"result："+result.success()+message);

         rd.put("state", result.success() ? "1" : "0");
         rd.put("message", result.getFirstErrorMessage());

         return rd;
      }
     @WebMethod("mallcashticket/importcashticket")
     public Record importCashTicket(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
          PortalContext.getContext(req,qp,false,false);//portal
         Record rd =new Record();
         // Same flow as the batch import: reject empty data, log with a random flag, import, then
         // log the result under the same flag. There is no operate mode here.
         String json = qp.getString("data","");
         String sigin = qp.getString("sigin","");
         if(json.isEmpty()){
               rd.put("state", "0");
               rd.put("message", "参数为空");
             return rd;
         }
         String s = String.valueOf(Math.round(Math.random()*9999));
         GlobalLogics.getMallOrderLogic().saveOrderlog("微信商城导入优惠券",false,"Import,flag:"+s,"json:"+json+",sigin:"+sigin);

         ServiceResult result = GlobalLogics.getMallCashTicketLogic().ImportCashTicket(json,sigin);
          String message = "";
          if(!result.success())
          {
              message = ",message:"+ result.getFirstErrorMessage()+",description:"+ result.getFirstErrorDescription()+",json:"+ json;
          }
          GlobalLogics.getMallOrderLogic().saveOrderlog("微信商城导入优惠券",result.success(),"Import,flag:"+s,"result："+result.success()+message);
         rd.put("state", result.success() ? "1" : "0");
         rd.put("message", result.getFirstErrorMessage());

         return rd;
     }

      @WebMethod("mallcashticket/testbatch")
      public Record testBatch(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
          PortalContext.getContext(req, qp, true, false);//portal
          // A fixed form body (data JSON, sigin and operate) is posted to this servlet's own batch
          // import endpoint, and the raw response text is returned as the message.
          String json ="data={\n    \"batchId\": \"202cddf9-14fe-42f5-af58-63df84dc07dd\",    \"batchName\": \"Test1\",    \"batchType\": 0,    \"startAmount\": 20.0,    \"amountMin\": 10.0,    \"amountMax\": 10.0,    \"position\": 6,    \"quantity\": 100,    \"periodType\": 2,    \"days\": 30,    \"beginTime\": \"\",    \"endTime\": \"\",    \"userGetCount\": 1,    \"createTime\": \"2016-04-08 13:47:08\",    \"usedRule\": \"111\",    \"createType\": 2,    \"status\": 1}&sigin=13e85e1874c923fd646a4d734f9c9a62&operate=1";
        String s = HttpRequest.post("http://localhost:8080/mallcashticket/importcashticketbatch",json);
        return Record.of("message",s);
    }
    @WebMethod("mallcashticket/testcashticket")
      public Record testcashticket(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
          PortalContext.getContext(req, qp, true, false);//portal
        // Same as testbatch, but for a single ticket, posted to the ticket import endpoint.
        String json = "data={\"batchId\":\"a3859cd5-f50d-4408-bcea-fe8d9256149e\",\"cashTicketId\":\"6d5941d0-0626-4ed1-b9e0-0bf8b689f84e\",\"cashTicketNo\":\"3wywjt\",\"customerId\":\"994e6922-f81b-4956-aca7-ccf362252329\",\"openId\":\"oTestOpenId000000000000000000\",\"periodType\":2,\"days\":30,\"beginTime\":\"\",\"endTime\":\"\",\"createTime\":\"2016-03-24 00:55:53\",\"amount\":30.00,\"remark\":1}&sigin=8df5176160baf54fdde171c34fc543c3&operate=1";
        String s = HttpRequest.post("http://localhost:8080/mallcashticket/importcashticket", json);
          return Record.of("message",s);
     }
      @WebMethod("mallcashticket/autowarning")
      public Record cashTicketExpireWarn(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
          PortalContext.getContext(req, qp, true, false);//portal
          // Runs the expiry warning with the argument 10 and always answers message 1; it does not
          // report the logic's outcome.
          GlobalLogics.getMallCashTicketLogic().cashTicketExpireWarn(10);
          return Record.of("message",1);

      }
    @WebMethod("mallcashticket/fastsendcashticket")
    public Record fastActiveCashticket(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
        Context ctx = PortalContext.getMallContext(req,res, qp, true, false);//mall
        // p defaults to "1" and is passed as a string to the fast activation for the logged-in
        // customer.
        String p = qp.getString("p","1");
        ServiceResult result =  GlobalLogics.getMallCashTicketLogic().fastActiveCashticket(ctx.getUser_id(),p );
        return Record.of("status", result.success() ? 1: 0,"message",result.getFirstErrorMessage());
    }

    @WebMethod("mallcashticket/sendcashticket")
    public Record SendCashticket(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
        // An explicit customerId parameter takes priority. The mall context is built only when it
        // is empty, and in that case supplies the logged-in user's id.
        String customerId = qp.getString("customerId","");
        if(StringUtil.isEmpty(customerId))
        {
            Context ctx = PortalContext.getMallContext(req,res, qp, true, true);//mall
            customerId = ctx.getUser_id();
        }

        String bindCode = qp.getString("bindcode","");
        Record r =GlobalLogics.getMallActiveLogic().getActiveQrCode(bindCode);
        // A bind code that matches a QR code record is accepted only if its QRCODE_CLASS is 2. A
        // bind code with no record (size 0) is not blocked here.
        if(r.size()>0&&r.getInt("QRCODE_CLASS")!=2)
        {
            return Record.of("status", 0,"message","此类绑定码不能发放优惠券");
        }
        // The version detail id is read from the request's cookies for this bind code and passed
        // with the customer and bind code to sendCashticket.
        String versionDetailId = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req,bindCode);

        ServiceResult result =  GlobalLogics.getMallCashTicketLogic().sendCashticket(versionDetailId,customerId, bindCode);
        // Whatever the send produced as dynamic data is returned under cash, next to status and
        // message.
        return Record.of("status", result.success() ? 1: 0,"message",result.getFirstErrorMessage(),"cash",result.getDynamicData());
    }

    @WebMethod("mallcashticket/getcashticketbatchlist4group")
    public RecordSet getcashticketbatchlist4group(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);//portal
        return GlobalLogics.getMallCashTicketLogic().getcashticketbatchlist4group(qp);
    }
    @WebMethod("mallcashticket/queryCashTicketClass")
    public Record queryCashTicketClass(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, false, true);
        // Page and count are read as strings first so that an absent value can be told apart. A
        // missing page gives 0 and a missing count gives 20; for example, count absent gives 20,
        // and count=50 gives 50.
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }
        String c = queryParams.getString("count", "");
        int count =0;
        if(!c.equals("")) {
            count=(int) queryParams.getInt("count", 20);
        }else {
            count=20;
        }
        return GlobalLogics.getMallCashTicketLogic().queryCashTicketClass(ctx, page, count);
    }

    @WebMethod("mallcashticket/get")
    public Record get(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, false, true);
        String ticketClassId = queryParams.getString("TICKET_CLASS_ID", "");
        // An absent TICKET_CLASS_ID arrives as an empty string, which Integer.valueOf rejects with
        // a NumberFormatException.
        Record record = GlobalLogics.getMallCashTicketLogic().get(Integer.valueOf(ticketClassId));
        return record;
    }

    @WebMethod("mallcashticket/save")
    public Record save(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, false);
        Record r = new Record();
        // getString with a default of "" returns the text that is then parsed.
        String cashTicketClass = queryParams.getString("cashTicketClass", "");
        if (cashTicketClass == null) {
            r.put("status", 0);
            r.put("message", "失败");
        }
        Gson gson = new Gson();
        // The JSON text is mapped straight onto a t_mall_cashticket_class entity and saved; status
        // is 1 on success, and 0 with the logic's first error message otherwise.
        t_mall_cashticket_class _cashTicketClass = JsonUtils.fromJson(cashTicketClass, t_mall_cashticket_class.class);
        ServiceResult result = GlobalLogics.getMallCashTicketLogic().saveCashTicketClass(_cashTicketClass);
        if(result.success()) {
            r.put("status", 1);
            r.put("message", "成功");
        }else {
            r.put("status", 0);
            r.put("message", result.getFirstErrorMessage());
        }
        return r;
    }

    @WebMethod("mallcashticket/delete")
    public Boolean delete(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, false);
        String ticketClassId = queryParams.getString("TICKET_CLASS_ID", "");
        // The id is parsed with Integer.valueOf exactly as in get, so the same empty-string case
        // applies.
        return GlobalLogics.getMallCashTicketLogic().delete(Integer.valueOf(ticketClassId));
    }

    @WebMethod( value = "mallcashticket/redosendcash")
    public Record redoSendCash(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, false);//portal
        String sdate = queryParams.getString("sdate", "");
        String edate = queryParams.getString("edate", "");
        // Both dates are passed as raw strings, empty when absent, and the logic's Record is
        // returned as is.
        return GlobalLogics.getMallCashTicketLogic().redoSendCash(sdate, edate);
    }


    // 获取小程序中用户可用的优惠券列表
    @WebMethod("mallcashticket/getMiniProgramEnableCashTicketList")
    public RecordSet getMiniProgramEnableCashTicketList(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req,res, qp, true, true);//mall
        // The buy-cache lookup is described by type id 8, type 1 and an empty bind code, and
        // returns the products the customer has in that cache.
        CacheItemType cacheItemType = new CacheItemType();
        cacheItemType.setTypeId(8);
        cacheItemType.setType(1);
        cacheItemType.setBindCode("");
        List<GroupProductEntity> gpList = GlobalLogics.getMallOrderLogic().getBuyCacheProductGroupEntity(ctx.getUser_id(), cacheItemType);
        // 查询可用优惠券列表
        return GlobalLogics.getMallCashTicketLogic().getEnableCashTicketList(ctx.getUser_id(), new Date(), gpList, 1);
    }


    // 优惠券过期预警测试
    @WebMethod( value = "mallcashticket/testTicketExpireWarnUnified")
    public Boolean testTicketExpireWarnUnified(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);//portal
        // The customer id defaults to "00". One fixed sentinel value runs the unified expiry
        // warning for every user and always returns true; any other id runs the test variant for
        // that one customer and returns its result.
        String customerId = qp.getString("customerId", "00");

        if ("MirifenAllUser".equals(customerId)) {
            GlobalLogics.getMallCashTicketLogic().cashTicketExpireWarnUnified();
            return true;
        } else {
            return GlobalLogics.getMallCashTicketLogic().cashTicketExpireWarnUnifiedTest(customerId);
        }
    }

    // 获取用户的优惠券列表
    @WebMethod( value = "mallcashticket/getUserCashTicketList")
    public Record getUserCashTicketList(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        // Page and count are read from upper-case PAGE and COUNT, with defaults 1 and 20. This
        // differs from queryCashTicketClass, which uses lower-case names and page 0.
        int page = (int)qp.getInt("PAGE", 1);
        int count = (int)qp.getInt("COUNT", 20);
        return GlobalLogics.getMallCashTicketLogic().getUserCashTicketList(page,count);
    }

    // 保存优惠券用户配置
    @WebMethod( value = "mallcashticket/saveCashTicketUserInfo")
    public Record saveCashTicketUserInfo(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        // All five fields are copied as strings, each defaulting to "", and no type checks are
        // made before the save.
        record.put("ID", qp.getString("ID",""));
        record.put("MAX_NUM", qp.getString("MAX_NUM", ""));
        record.put("MAX_VALUE", qp.getString("MAX_VALUE", ""));
        record.put("MOD_ID", qp.getString("MOD_ID",""));
        record.put("USER_ID", qp.getString("USER_ID",""));
        // Failure is reported as status 2, not 0.
        return Record.of("status",GlobalLogics.getMallCashTicketLogic().saveCashTicketUserInfo(record).success() ? 1:2 );
    }

    // 领取字典中配置的绑定码对应的优惠券
    @WebMethod("mallcashticket/takeAppCashTicket")
    public Record takeAppCashTicket(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, true, true);//mall
        // checkGetInt makes channelId a required parameter.
        int channelId = (int) qp.checkGetInt("channelId");
        // The bind code is not taken from the request but looked up as the enabled dictionary name
        // for type 19 and key "1".
        String bindCode = GlobalLogics.getMallCommonLogic().getEnableDictionayName(19, "1");

        // This is the two-argument sendCashticket, without the version detail id used by the
        // sendcashticket endpoint.
        ServiceResult result = GlobalLogics.getMallCashTicketLogic().sendCashticket(ctx.getUser_id(), bindCode);

        return Record.of("status", result.success() ? 1 : 0, "message", result.getFirstErrorMessage());
    }

    // 查找用户金额不超过25的最大可用优惠券
    @WebMethod("mallcashticket/sendcashticketEveryday")
    public Record sendcashticketEveryday(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, true, true);
        // Despite its path, this endpoint sends nothing: it only looks for a suitable ticket among
        // those usable right now.
        RecordSet enableTickets = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketList(ctx.getUser_id(), new Date());
        Record selectTicket = new Record();
        for (Record ticket : enableTickets) {
            // Only tickets with an amount in (0, 25] are kept, and the largest of them wins; on a
            // tie the earlier ticket stays because the comparison is strict. For example, amounts
            // 10, 30 and 20 skip 30 and select 20.
            if (ticket.getInt("TICKET_AMOUNT", 0) > 0 && ticket.getInt("TICKET_AMOUNT", 0) <= 25)
            {
                {
                    if (ticket.getInt("TICKET_AMOUNT", 0) > selectTicket.getInt("TICKET_AMOUNT", 0))
                        selectTicket = ticket;
                }
            }
        }

        // selectTicket starts as an empty Record with amount 0, so a positive amount means a match
        // was found (status 2 with the ticket); otherwise the answer is status 0.
        if (selectTicket.getInt("TICKET_AMOUNT", 0) > 0)
            return Record.of("status", 2, "message", "已有优惠券", "data", selectTicket);
        else
            return Record.of("status", 0, "message", "没有券");
    }

    // 新用户首页发放优惠券
    @WebMethod("mallcashticket/sendcashticket4NewUser")
    public Record sendcashticket4NewUser(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, true, true);
        // 发放记录的缓存键
        String sendRecordKey = ctx.getUser_id() + ":" + qp.getString("bindCode", "") + ":COUPON:SEND:RECORD";
        String binCode = qp.getString("bindCode", "");
        String customerId = ctx.getUser_id();

        // The checks and the send run on a single-thread pool. The endpoint returns status 1 at
        // once, before they finish, so the response never reflects whether a ticket was sent.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any existing marker skips everything. The marker is written in two cases:
                    // for a customer who has already bought something, and before sending to a new
                    // customer who holds no class 22 coupon. Either way it is kept for 300
                    // seconds, so repeat visits within five minutes do nothing.
                    if (SpyMemcachedUtil.getInstance().get(sendRecordKey) == null)
                    {
                        // 判断用户是否有过购买记录
                        if (!GlobalLogics.getMallCustomerLogic().hasBuyRecord(customerId))
                        {

                            // 判断是否已经领取过该类优惠券
                            boolean hasCoupon = GlobalLogics.getMallCashTicketLogic().checkHasClassCoupon(22, customerId);
                            if (!hasCoupon)
                            {
                                // 存入缓存，五分钟
                                SpyMemcachedUtil.getInstance().put(sendRecordKey, 1, 60*5);

                                // 判断是否有这种类型的优惠券
                                if (!GlobalLogics.getMallCashTicketLogic().checkHasEableCoupon(binCode, customerId)) {
                                    // 给用户插入优惠券信息
                                    ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic().sendCashticket("", customerId, binCode);
                                    if (serviceResult.success()) {
                                        Map<String, Object> messageBody2 = new HashMap<String, Object>();
                                        messageBody2.put("userId", customerId);
                                        messageBody2.put("dataFrom", "新用户首页发放优惠券");
                                        messageBody2.put("bindCode", binCode);
                                        messageBody2.put("activeNo", "");
                                        messageBody2.put("versionName", "");
                                    }
                                }
                            }
                        } else {
                            // 存入缓存，五分钟
                            SpyMemcachedUtil.getInstance().put(sendRecordKey, 1, 60*5);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
        // shutdown lets the already-queued task run to the end while the pool takes no new work.
        pool.shutdown();

        return Record.of("status", 1);
    }

    private Record getAcitveCouponRecord(String customerId) {
        Record selectTicket = new Record();
        // The customer's tickets for one fixed bind code are read as of now.
        RecordSet recordSet = GlobalLogics.getMallCashTicketLogic().getCouponByBindCode(customerId, DateUtils.now(),"3183783528467055170");
        if (recordSet.size() >= 1) {
            for (Record ticket : recordSet) {

                // The first ticket with an amount in [10, 25) is taken; if none matches, the first
                // record of the set is used instead. For example, amounts 5, 30 and 12 select 12,
                // while 5 and 30 select 5.
                if (ticket.getInt("TICKET_AMOUNT", 0) >= 10 && ticket.getInt("TICKET_AMOUNT", 0) < 25)
                {
                    selectTicket = ticket;
                    break;
                }
            }

            if (selectTicket.getInt("TICKET_AMOUNT", 0) == 0) {
                selectTicket = recordSet.getFirstRecord();
            }

            // A positive amount gives status 5 with the ticket. An amount of 0 returns the bare
            // selected record, and an empty set returns an empty Record.
            if (selectTicket.getInt("TICKET_AMOUNT", 0) > 0)
                return Record.of("status", 5, "message", "已有优惠券", "data", selectTicket);

            return selectTicket;
        }

        return selectTicket;
    }

    //查询优惠券的规则
    @WebMethod("mallcashticket/getCashTicketBatchRule")
    public Record getCashTicketBatchRule(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        // batchId and ruleId are read without defaults and passed on unchecked.
        String batchId=qp.getString("batchId");
        String  ruleId=qp.getString("ruleId");
        return GlobalLogics.getMallCashTicketLogic().getCashTicketBatchRule(ruleId,batchId);
    }
    //保存规则
    @WebMethod("mallcashticket/saveCashTicketBatchRule")
    public Record saveCashTicketBatchRule(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String batchId=qp.getString("batchId");
        String  ruleId=qp.getString("ruleId");
        //规则id
        int ruleCode=(int)qp.getInt("ruleCode",0);
        //规则值
        int ruleValue=(int)qp.getInt("ruleValue",-1);
        return GlobalLogics.getMallCashTicketLogic().saveCashTicketBatchRule(ruleId,batchId,ruleCode,ruleValue);
    }

    //获取优惠券可发放的剩余数量
    @WebMethod("mallcashticket/getSurplusNum")
    public Record getSurplusNum(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getMallContext(req,res, qp, false, true);//mall
        String bindCode = qp.getString("bindCode");
        // The remaining count for the bind code is wrapped with status 1; there is no failure
        // status.
        return  Record.of("status", 1,"surplusNum",GlobalLogics.getMallCashTicketLogic().getSurplusNum(bindCode));
    }

    @WebMethod("mallcashticket/test")
    public Record gettest(HttpServletRequest req, HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
        // This handler builds no context before it runs processTicketError, and it returns a
        // Record with one empty-named, empty-valued field.
        GlobalLogics.getMallCashTicketLogic().processTicketError();
        return Record.of("","");

    }


}
