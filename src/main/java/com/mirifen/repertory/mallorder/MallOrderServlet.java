/*
 * Exposes the mall's order operations as web methods: each method reads its query parameters,
 * builds a request Context through PortalContext, and hands the work to the order logic from
 * GlobalLogics, returning a Record or RecordSet. Shopper-facing calls use the mall context, which
 * also takes the response; back-office and store reports use the plain context. Buying runs in
 * stages: the goCreateOrder methods pass product, group, promotion or cache maps to matching logic
 * calls, ordertoPay creates and pays the order, and searchOrderForPay polls the payment gateways.
 * Between calls, state lives in memcached: cached order-list pages, per-city WeChat group
 * assignments and the order plan flag.
 */
package com.mirifen.repertory.mallorder;

import com.mirifen.alipay.wap.AlipayWapPay;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.NoResponse;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.offlineOrder.logic.Offline;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.service.dadaExpress.DaDaOrderResult;
import com.mirifen.service.express.ExpressService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.plexus.util.FileUtils;

/**
 * Public methods are bound to request paths by their WebMethod annotations. The class keeps no
 * fields, so all state shared between calls sits outside it, mainly in memcached and the logic
 * layer.
 */
public class MallOrderServlet extends WebMethodServlet
{
    @Override
    public void init() throws ServletException {
		// GlobalConfig.get() is called before super.init() so the global configuration is obtained
		// before the base servlet's own initialisation runs.
		GlobalConfig.get();
		super.init();
    }

    @WebMethod("mallorder/getorder")
    public Record getOrderSingle(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException
    {
        String ERP_PRODUCT_CODE;
        Context ctx = PortalContext.getContext(req, qp, false, false);

        // The product code handed to the logic is fixed at "1"; nothing from the request or
        // context affects it, so every call passes the same code.
        ERP_PRODUCT_CODE = "1";

        return GlobalLogics.getMallOrderLogic().getOrderSingle(ERP_PRODUCT_CODE);
    }

    @WebMethod("mallorder/exportorderexcel")
    public String exportOrderExcel(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getContext(req, qp, false, false);
        // Absent filters default to empty strings, except the sold channel, which defaults to
        // "999". The final call passes SOLD_CODE before PRO_NAME, which is not the order in which
        // they are read here.
        String SOLD_CHANNEL = qp.getString("SOLD_CHANNEL", "999");
        String WL_INFO = qp.getString("WL_INFO", "");
        String PRO_NAME = qp.getString("PRO_NAME", "");
        String SOLD_CODE = qp.getString("SOLD_CODE", "");
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String START_ImportTIME = qp.getString("START_IMPORTTIME", "");
        String END_ImportTIME = qp.getString("END_IMPORTTIME", "");
        try
        {
            // Bare dates are widened to whole-day bounds: a start value d becomes "d 00:00:00" and
            // an end value "d 23:59:59", so orders stamped late on the end date are included.
            // Empty values stay empty.
            if(!START_TIME.equals(""))
                START_TIME = START_TIME + " 00:00:00";
            if(!END_TIME.equals(""))
                END_TIME = END_TIME + " 23:59:59";
            if(!START_ImportTIME.equals(""))
                START_ImportTIME = START_ImportTIME + " 00:00:00";
            if(!END_ImportTIME.equals(""))
                END_ImportTIME = END_ImportTIME + " 23:59:59";
        }
        catch(Exception exception) { }
        return GlobalLogics.getMallOrderLogic().ExportOrderExcel(SOLD_CHANNEL, WL_INFO, SOLD_CODE, PRO_NAME, START_TIME, END_TIME, START_ImportTIME, END_ImportTIME);
    }

    @WebMethod("mallorder/gocreateorderfromcart")
    public Record goCreateOrderFromCart(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
            throws UnsupportedEncodingException
    {
        Record r = new Record();
        boolean isSuccess = false;
        ServiceResult result = new ServiceResult();
        // The mall context is built with both flags true, as in the other shopper-facing create
        // steps. An addrId parameter, when present, replaces the context's address before the
        // logic reads it.
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        try
        {
            // count and channelId both default to 1 when absent.
            int count = (int)qp.getInt("count", 1L);
            String addrId = qp.getString("addrId", "");
            if(!"".equals(addrId))
                ctx.setAddressId(addrId);
            int channelId = (int)qp.getInt("channelId", 1L);
            result = GlobalLogics.getMallOrderLogic().goCreateOrderFromCart(ctx, null, count, channelId);
            // On success the response is the logic's own Record, which replaces the empty one and
            // then gets status and message added. On failure the empty Record carries status 0 and
            // the first error message.
            if(result.success())
            {
                isSuccess = true;
                r = (Record)result.getDynamicData();
            }
            r.put("status", isSuccess ? 1 : 0);
            r.put("message", result.getFirstErrorMessage());
        }
        catch(Exception e)
        {
            // An exception thrown before the puts leaves r without status or message; the error is
            // recorded only on result, which is not returned.
            e.printStackTrace();
            result.addErrorMessage(e.getMessage());
        }
        return r;
    }

    @WebMethod("mallorder/selectenablecashticket")
    public RecordSet selectEnableCashTicket(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        int count = (int)qp.getInt("count", 1L);
        String groupId = qp.getString("groupId", "");
        int quantity = 0;
        // quantity is parsed only when the parameter is present and non-empty; otherwise it stays
        // 0.
        if(!qp.getString("quantity", "").isEmpty())
            quantity = (int)qp.getInt("quantity", 0L);
        Map<String, Integer> group = new HashMap<String, Integer>();
        // The group map gets an entry only when both a group id and a positive quantity are
        // supplied, so other requests pass an empty map. isCache goes through as is, defaulting to
        // 0.
        if(!groupId.isEmpty() && quantity > 0)
        {
            group.put(groupId, Integer.valueOf(quantity));
        }
        ServiceResult result = GlobalLogics.getMallOrderLogic().selectEnableCashTicket(ctx, null, count, group, (int)qp.getInt("isCache", 0L));
        if(result.success())
        {
            return (RecordSet)result.getDynamicData();
        } else
        {
            // A failed lookup is answered with null rather than an empty set, so clients must
            // handle an empty body.
            return null;
        }
    }

    @WebMethod("mallorder/gocreateorderdirect")
    public Record goCreateOrderDirect(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException
    {
        ArrayList<QueryParams> params = new ArrayList<>();
        Record r = new Record();
        boolean isSuccess = false;

        // This method uses the plain portal context, not the mall context used by the sibling
        // create methods. addrId, when present, replaces the context address before the logic
        // runs.
        Context ctx = PortalContext.getContext(req, qp, true, true);

        String productId = qp.getString("productId", "");
        int quantity = (int)qp.getInt("quantity", 0L);

        String addrId = qp.getString("addrId", "");
        if (!"".equals(addrId)) {
            ctx.setAddressId(addrId);
        }

        // The logic is called only for a non-empty productId with a quantity above 0. Otherwise
        // the response is just status 0, with no message field, unlike the group and promotion
        // variants.
        if(!productId.isEmpty() && quantity > 0)
        {
            Map<String, Integer> product = new HashMap<String, Integer>();
            product.put(productId, Integer.valueOf(quantity));
            ServiceResult result = GlobalLogics.getMallOrderLogic().goCreateOrderDirect(ctx, product);
            if(result.success())
            {
                isSuccess = true;
                r = (Record)result.getDynamicData();
            }
        }
        r.put("status", isSuccess ? 1 : 0);
        return r;
    }

    @WebMethod("mallorder/gocreateorderdirectfromgroup")
    public Record goCreateOrderDirectFromGroup(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
            throws UnsupportedEncodingException
    {
        ArrayList<QueryParams> params = new ArrayList<>();
        Record r = new Record();
        boolean isSuccess = false;

        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);

        String groupId = qp.getString("groupId", "");
        int quantity = (int)qp.getInt("quantity", 0L);
        // The promotion id passed to the logic is always the empty string here. Only group,
        // quantity, count and channelId come from the request.
        String promotionid = "";
        int count = (int)qp.getInt("count", 1L);
        String message = "";
        // An empty groupId or a quantity of 0 or less skips the logic and returns status 0 with an
        // empty message.
        if(!groupId.isEmpty() && quantity > 0)
        {
            Map<String, Integer> group = new HashMap<String, Integer>();
            group.put(groupId, Integer.valueOf(quantity));
            int channelId = (int)qp.getInt("channelId", 1L);
            ServiceResult result = GlobalLogics.getMallOrderLogic().goCreateOrderDirectFromGroup(ctx, group, count, promotionid, channelId);
            if(result.success())
            {
                isSuccess = true;
                r = (Record)result.getDynamicData();
            }
            message = result.getFirstErrorMessage();
        }
        r.put("status", isSuccess ? 1 : 0);
        r.put("message", message);
        return r;
    }

    @WebMethod("mallorder/gocreateorderdirectfrompromotion")
    public Record goCreateOrderDirectFromPromotion(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
            throws UnsupportedEncodingException
    {
        ArrayList<QueryParams> params = new ArrayList<>();
        Record r = new Record();
        boolean isSuccess = false;

        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);

        String promotionProductId = qp.getString("promotionProductId", "");
        int quantity = (int)qp.getInt("quantity", 0L);
        // isCache is carried to the logic as the CacheItemType type id. No other CacheItemType
        // field is set on this path.
        int isCache = (int)qp.getInt("isCache", 0);
        int count = (int)qp.getInt("count", 1L);
        String message = "";
        if(!promotionProductId.isEmpty() && quantity > 0)
        {
            Map<String, Integer> promotions = new HashMap<String, Integer>();
            promotions.put(promotionProductId, Integer.valueOf(quantity));
            CacheItemType cacheItemType = new CacheItemType();
            cacheItemType.setTypeId(isCache);
            ServiceResult result = GlobalLogics.getMallOrderLogic().goCreateOrderDirectFromPromotion(ctx, promotions, count, cacheItemType);
            if(result.success())
            {
                isSuccess = true;
                r = (Record)result.getDynamicData();
            }
            message = result.getFirstErrorMessage();
        }
        r.put("status", isSuccess ? 1 : 0);
        r.put("message", message);
        return r;
    }

    @WebMethod("mallorder/gocreateorderdirectfromcache")
    public Record goCreateOrderDirectFromCache(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
            throws UnsupportedEncodingException
    {
        ArrayList<QueryParams> params = new ArrayList<>();
        Record r = new Record();
        boolean isSuccess = false;

        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);

        int channelId = (int)qp.getInt("channelId", 1L);
        String message = "";
        int isCache = (int)qp.getInt("isCache", 0);
        int count = (int)qp.getInt("count", 1L);
        // deliverType defaults to 2 and channelId to 1. Unlike the promotion path, this one fills
        // type id, delivery type, bind code, cache id, channel and invite id, and calls the logic
        // unconditionally, so an empty cacheId still reaches it.
        int deliverType = (int)qp.getInt("deliverType", 2);

        String bindcode = qp.getString("bindCode", "");
        String cacheId = qp.getString("cacheId", "");
        CacheItemType cacheItemType = new CacheItemType();
        cacheItemType.setTypeId(isCache);
        cacheItemType.setType(deliverType);
        cacheItemType.setBindCode(bindcode);
        cacheItemType.setCacheId(cacheId);
        cacheItemType.setChannelId(channelId);
        cacheItemType.setInviteId(qp.getString("inviteId", ""));
        ServiceResult result = GlobalLogics.getMallOrderLogic().goCreateOrderDirectFromCache(ctx, cacheItemType, count);
        // status and message are set on whichever Record is returned: the logic's data on success,
        // otherwise the fresh empty Record.
        if(result.success())
        {
            isSuccess = true;
            r = (Record)result.getDynamicData();
        }
        message = result.getFirstErrorMessage();
        r.put("status", isSuccess ? 1 : 0);
        r.put("message", message);
        return r;
    }


    @WebMethod("mallorder/wechattopay")
    public Record wechattoPay(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
            throws UnsupportedEncodingException
    {
       // Delegates wholly to ordertoPay, so both paths create and pay the order in the same way.
       return ordertoPay(req,response,qp);
    }

    @WebMethod("mallorder/directpay")
    public Record directPay(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);

        // Pays an order that already exists. orderMainNo and payType (default 2) go to the
        // four-argument pay overload; ordertoPay uses the overload that takes a boolean instead.
        String mainOrderNo = qp.getString("orderMainNo", "");
        int payType = (int)qp.getInt("payType", 2);

        Record s = GlobalLogics.getMallOrderLogic().pay(ctx,mainOrderNo,req,payType);

        // userTerminal, default 1, is echoed onto the pay result unchanged.
        s.put("userTerminal",qp.getInt("userTerminal",1));
        return s;
    }

    /** 实时获取未出快递单的列表
     * **/
    @WebMethod("mallorder/getunexportexpresslist")
    public Record getUnExportExpressList(HttpServletRequest req, QueryParams qp)
            throws IOException
    {
        // The filter strings default to empty and are passed through unchanged, except startTime
        // and endTime, which are widened to whole-day bounds as in exportOrderExcel.
        Context ctx = PortalContext.getContext(req, qp, false, true);

        String wlInfo = qp.getString("wlInfo", "");
        String productName = qp.getString("productName", "");
        String orderNo = qp.getString("orderNo", "");
        String startTime = qp.getString("startTime", "");
        String endTime = qp.getString("endTime", "");
        String areaId = qp.getString("areaId", "");
        try
        {
            if(!startTime.equals(""))
                startTime = startTime + " 00:00:00";
            if(!endTime.equals(""))
                endTime = endTime + " 23:59:59";
        }
        catch(Exception exception) { }



        // page is 0 when absent and count falls back to 20, so a request without paging parameters
        // asks for the first page of 20.
        String p = qp.getString("page","");
        int page = 0;
        if (!p.equals("")){
            page = (int) qp.getInt("page",0);
        }


        String c = qp.getString("count","");
        int count = 0;
        if (!c.equals("")){
            count = (int)qp.getInt("count",20);
        }else{
            count =20;
        }

        return GlobalLogics.getMallOrderLogic().getUnExportExpressList(ctx,wlInfo,orderNo,productName,startTime,endTime,page,count,areaId);
    }


    @WebMethod("mallorder/getwaybillno")
    public Record getWayBillNo(HttpServletRequest req, QueryParams qp)
            throws IOException
    {
         // Uses the same filters and day-bound widening as getUnExportExpressList but passes no
         // page or count to the logic.
         Context ctx = PortalContext.getContext(req, qp, false, true);
         String wlInfo = qp.getString("wlInfo", "");
        String productName = qp.getString("productName", "");
        String orderNo = qp.getString("orderNo", "");
        String startTime = qp.getString("startTime", "");
        String endTime = qp.getString("endTime", "");
        String areaId = qp.getString("areaId", "");
        try
        {
            if(!startTime.equals(""))
                startTime = startTime + " 00:00:00";
            if(!endTime.equals(""))
                endTime = endTime + " 23:59:59";
        }
        catch(Exception exception) { }
        return GlobalLogics.getMallOrderLogic().getWayBillNo(ctx,wlInfo,orderNo,productName,startTime,endTime,areaId);
    }

    @WebMethod("mallorder/getcustomerorderlist")
    public RecordSet getCustomerOrderList(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        int page = (int)qp.getInt("page", 0L);
        int count = (int)qp.getInt("count", 0L);
        int statusClass = (int)qp.getInt("statusClass",0L);
        // The cache key joins user id, status class, page and count. For example, user u1, class
        // 2, page 0 and count 10 give "getCustomerOrderList_u1_2_0_10", so each combination is
        // cached separately.
        String key = "getCustomerOrderList_" + ctx.getUser_id() + "_" + statusClass + "_" + page + "_" + count;

        // Read-through cache: a miss queries the logic and stores the result with an expiry
        // argument of 10. Repeat calls within that window get the stored page and do not see order
        // changes made in the meantime.
        RecordSet rs = (RecordSet) SpyMemcachedUtil.getInstance().get(key);
        if(rs == null){
            rs = GlobalLogics.getMallOrderLogic().getCustomerOrderList(ctx.getUser_id(), statusClass, page, count);
            SpyMemcachedUtil.getInstance().put(key,rs,10);
        }


        return rs;
    }

    @WebMethod("mallorder/cancelcustomerorder")
    public Record cancelCustomerOrder(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String orderMainNo = qp.getString("orderMainNo", "");
        // orderType defaults to InventoryConfig.yunyingId. The literal 1 in the call is forwarded
        // to the logic as is.
        int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId);

        return GlobalLogics.getMallOrderLogic().cancelCustomerOrder(ctx.getUser_id(), orderMainNo, 1,orderType);
    }

    @WebMethod("mallorder/getcustomerorderdetail")
    public Record getCustomerOrderDetail(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String orderMainNo = qp.getString("orderMainNo", "");
        String orderNo = qp.getString("orderNo", "");
        // The logged-in user's id goes into the logic together with both order numbers.
        return GlobalLogics.getMallOrderLogic().getCustomerOrderDetail(ctx.getUser_id(), orderMainNo, orderNo);
    }


    @WebMethod("mallorder/confirmgoods")
    public Record confirmGoods(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String orderMainNo = qp.getString("orderMainNo", "");
        String orderNo = qp.getString("orderNo", "");
        // The trailing literal 1 is forwarded unchanged to confirmGoods, as cancelCustomerOrder
        // does with its own literal.
        return GlobalLogics.getMallOrderLogic().confirmGoods(ctx.getUser_id(), orderMainNo, orderNo,1);
    }

    @WebMethod("mallorder/getopenId")
    public Record getOpenId(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        // Returns only the open id held by the mall context, under the key "openid".
        return Record.of("openid",ctx.getOpenId());
    }
    
    @WebMethod("mallorder/sendOrderStatusUpdateMessage")
    public Record sendOrderStatusUpdateMessage(HttpServletRequest req, HttpServletResponse response,QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        try {
            // Order numbers are read from the file at the fixed path d:/order.txt and split on
            // CRLF. A file with LF-only endings therefore comes through as one element holding the
            // whole text. Each element is sent with an empty first argument.
            String orders = FileUtils.fileRead("d:/order.txt", "utf-8");
            String content[] = orders.split("\r\n");
            for(String o:content){
                GlobalLogics.getMallOrderLogic().sendOrderStatusUpdateMessage("", o);
            }
        } catch (IOException e) {
            // An IOException is only printed, and the call still answers status 1, so the response
            // does not show whether any message was sent.
            e.printStackTrace();
        }
        return Record.of("status",1);
    }


    @WebMethod("mallorder/editOrderAddress")
    public Record editOrderAddress(HttpServletRequest req, HttpServletResponse response,QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        String addressId = qp.getString("addressid");
        String orderNo = qp.getString("orderno");
        // addressid and orderno are read without defaults and passed on with orderType, which
        // defaults to InventoryConfig.yunyingId.
        int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId);

        return GlobalLogics.getMallOrderLogic().editOrderAddress(ctx, req, addressId, orderNo,orderType);
    }



    @WebMethod("mallorder/editOrderDeliverDate")
    public Record editOrderDeliverDate(HttpServletRequest req, HttpServletResponse response,QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId);

        String deliverDate = qp.getString("deliverdate");
        String orderNo = qp.getString("orderno");

        Record r = GlobalLogics.getMallOrderLogic().editOrderDeliverDate(ctx, req, deliverDate, orderNo,orderType);
        // Later batch orders are moved only when the first edit reports status 1. The main order
        // number for finding them comes from the ordermainno field of the edit result.
        if (r.getInt("status") == 1) {
            // 修改分批订单
            String[] orders = GlobalLogics.getMallOrderLogic().getCurOrderAfterUndeliverOrder(
                    r.getString("ordermainno"),Record.of("ORDER_NO",orderNo,"DELIVER_DATE",deliverDate));
            if (orders.length > 0) {
                for (int i = 0; i < orders.length; i++) {
                    // Each later order gets the previous date plus seven days, so the dates
                    // cascade: the first follow-up gets the new date plus 7, the second plus 14,
                    // the third plus 21.
                    deliverDate = DateUtils.getAddDateByDay(deliverDate, 7, "yyyy-MM-dd");
                    r = GlobalLogics.getMallOrderLogic().editOrderDeliverDate(ctx, req, deliverDate, orders[i],orderType);
                }
            }
        }
        // The Record returned is the result of the last edit performed, so an earlier follow-up's
        // result is replaced by each later one.
        return r;
    }

    @WebMethod("mallorder/getOrderProduct")
    public RecordSet getOrderProduct(HttpServletRequest req, HttpServletResponse response,QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        String customerId = ctx.getUser_id();
        // The product lookup is scoped to the caller by passing the context's user id along with
        // orderno.
        String orderNo = qp.getString("orderno");
        return GlobalLogics.getMallOrderLogic().getOrderProduct(orderNo, customerId);
    }

    @WebMethod("mallorder/editOrderProduct")
    public Record editOrderProduct(HttpServletRequest req, HttpServletResponse response,QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId);
        String customerId = ctx.getUser_id();
        String orderNo = qp.getString("orderno");
        List<GroupProductEntity> groupProductEntities = new ArrayList<>();
        String products = qp.getString("products");

        // products is a semicolon-separated list of productId:quantity pairs; "p1:2;p7:1" becomes
        // two entities, (p1, 2) and (p7, 1). A pair without a colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric quantity throws NumberFormatException,
        // before the logic is called.
        for (String s : products.split(";")) {
            GroupProductEntity groupProductEntity = new GroupProductEntity();
            groupProductEntity.setProductId(s.split(":")[0]);
            groupProductEntity.setQuantity(Integer.parseInt(s.split(":")[1]));
            groupProductEntities.add(groupProductEntity);
        }
        return GlobalLogics.getMallOrderLogic().editOrderProduct(ctx,req, groupProductEntities, orderNo,orderType);
    }



    @WebMethod("mallorder/batcheditorderdeliver")
    public Record bacthEditOrderDeliver(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId);
        String beginDate = qp.getString("sdate");
        String endDate = qp.getString("edate");
        String deliverIds = qp.getString("deliverIds");

        // The last character of deliverIds is dropped whatever it is, so "3,5,7," becomes "3,5,7".
        // The isEmpty check keeps substring from getting a negative end on an empty value.
        if (!deliverIds.isEmpty())
            deliverIds = deliverIds.substring(0, deliverIds.length()-1);

        return GlobalLogics.getMallOrderLogic().batchEditOrderDeliver(req, ctx, beginDate, endDate, deliverIds,orderType);
    }



    @WebMethod("mallorder/setlongperiodbuytopaycache")
    public Record setLongPeriodBuyToPayCache(HttpServletRequest req,
                                          HttpServletResponse res,
                                          QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = new Context();

        // An isCache of 13 skips the mall context and continues with a bare Context whose user id
        // is empty. Any other value builds the full mall context.
        if(qp.getInt("isCache", 0) != 13){
            ctx = PortalContext.getMallContext(req, res, qp, true, true);
        } else {
            ctx.setUser_id("");
        }

        // product is URL-decoded as UTF-8 before use; an empty parameter stays empty.
        String product = URLDecoder.decode(qp.getString("product", ""), "UTF-8");
        // typeId comes from isCache. If that equals longPeriodBuy (also the default when absent),
        // the lowercase iscache parameter is read instead, so either spelling can select the type.
        int typeId = (int) qp.getInt("isCache", CacheItemConstants.buyCacheKeyType.longPeriodBuy);
        if(typeId == CacheItemConstants.buyCacheKeyType.longPeriodBuy){
            typeId = (int) qp.getInt("iscache", CacheItemConstants.buyCacheKeyType.longPeriodBuy);
        }
        String kwId = qp.getString("kwId", "");
        String buyType = qp.getString("buyType", "0");
        String bindCode = qp.getString("bindCode", "");
        String inviteId =  qp.getString("inviteId", "");

        // A non-empty inviteId is recorded through setSendNum before the cache write and is also
        // passed to the logic.
        if(StringUtil.isNotEmpty(inviteId)){
            GlobalLogics.getMallStackeActive().setSendNum(qp.getString("inviteId", ""));
        }

        return GlobalLogics.getMallOrderLogic().setLongPeriodBuyToPayCache(ctx, product, typeId, kwId, buyType, bindCode, inviteId);
    }

    @WebMethod("mallorder/getWechatQrcode")
    public Record getWechatQrcode(HttpServletRequest req,
                                  HttpServletResponse res,
                                  QueryParams qp)
            throws UnsupportedEncodingException
    {
        // Assigns an order to a numbered WeChat group for its consignee city and returns the group
        // label. Memcached holds, per city hash, an _index key with the current group number and
        // one key per group with a comma-terminated list of order numbers already shown. Groups
        // roll over at 200 entries, and a repeat request for the same order returns its earlier
        // group.
        Context ctx = PortalContext.getMallContext(req, res, qp, true, true);
        String orderNo = qp.getString("orderNo", "");

        RecordSet orders ;
        Record orderRecord = null;
        orders = GlobalLogics.getMallOrderLogic().getOrderList(orderNo);
        if(orders != null && orders.size() > 0) {
            orderRecord = orders.getFirstRecord();
            // A missing first record or an empty consignee city gets status 1 and the no-result
            // message, the same answer as an empty order list.
            if(orderRecord == null || "".equals(orderRecord.getString("CONSIGNEE_CITYNAME", ""))) {
                return Record.of("status", 1, "message", "订单号查询无结果");
            } else {
                String city = orderRecord.getString("CONSIGNEE_CITYNAME", "");
                // Cities whose name contains 市辖区 are grouped under the province name instead, so
                // those orders share one group sequence per province.
                if(city.contains("市辖区")) {
                    city = orderRecord.getString("CONSIGNEE_PROVINCENAME", "");
                }
                String index = (String) SpyMemcachedUtil.getInstance().get("wechat_group_qrcode_" + city.hashCode() +  "_index");
                // The first time a city is seen, its index is set to "1" and group 1 is seeded
                // with an empty list, so the following get of the current group finds a string.
                if(index == null || "".equals(index)) {
                    index = "1";
                    SpyMemcachedUtil.getInstance().put("wechat_group_qrcode_" + city.hashCode() +  "_index", "1");
                    SpyMemcachedUtil.getInstance().put("wechat_group_qrcode_" + city.hashCode() +  "_1", "");
                }

                // 取出当前组，若当前组人数不多则先看上一组是否已出现过该订单
                String orderNoString = (String) SpyMemcachedUtil.getInstance().get("wechat_group_qrcode_" + city.hashCode() +  "_" + index);
                // split drops trailing empty strings, so "a,b," yields two entries. An empty list
                // still yields one element, which is why a fresh group counts as 1 both before and
                // after its first order.
                String[] orderNos = orderNoString.split(",");
                // When the current group is small (10 entries or fewer) and a previous group
                // exists, the previous group's list is checked first, so an order shown just
                // before a rollover keeps its earlier group.
                if((orderNos.length <= 10) && (Integer.valueOf(index) > 1)) {
                    String orderNoStringEx = (String) SpyMemcachedUtil.getInstance().get("wechat_group_qrcode_" + city.hashCode() +  "_" + (Integer.valueOf(index) - 1));
                    if(orderNoStringEx.contains(orderNo)) {
                        // Membership is tested with String.contains on the comma-joined list. The
                        // label is the city name without its last character plus the group number;
                        // a three-character city at index 3 gives its first two characters
                        // followed by 3.
                        return Record.of("status", 0, "index", city.substring(0, city.length() - 1) + (Integer.valueOf(index) - 1), "message", "已展示过二维码,取上一组");
                    }
                }
                // city 当前组
                if(orderNoString.contains(orderNo)) {
                    return Record.of("status", 0, "index", city.substring(0, city.length() - 1) + index, "message", "已展示过二维码，取当前组");
                } else {
                    // A group holding 200 or more entries is closed: the index advances and the
                    // new group starts with just this order. Otherwise the order is appended with
                    // a trailing comma. With 199 entries, the next order is appended to make 200,
                    // and the order after that opens group index+1.
                    if(orderNos.length >= 200) {
                        index = String.valueOf(Integer.valueOf(index) + 1);
                        SpyMemcachedUtil.getInstance().put("wechat_group_qrcode_" + city.hashCode() +  "_index", index);
                        SpyMemcachedUtil.getInstance().put("wechat_group_qrcode_" + city.hashCode() +  "_" + index, orderNo + ",");
                    } else {
                        SpyMemcachedUtil.getInstance().put("wechat_group_qrcode_" + city.hashCode() + "_" + index, orderNoString + orderNo + ",");
                    }
                    return Record.of("status", 0, "index", city.substring(0, city.length() - 1) + index, "message", "符合加群条件");
                }
            }
        } else {
            // Here status 1 marks a missing order, while every successful assignment above answers
            // status 0.
            return Record.of("status", 1, "message", "订单号查询无结果");
        }
    }

    // 获取线上商品最近订单数据
    @WebMethod("mallorder/getActiveOrderData")
    public Record getXianshiActiveOrderData(HttpServletRequest req,
                                            HttpServletResponse res,
                                            QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);

        String startDate = qp.getString("startDate", "");
        String endDate = qp.getString("endDate", "");

        Record map = GlobalLogics.getMallOrderLogic().getXianshiActiveOrderData(startDate, endDate);

        // status is 1 when the logic returns a Record and 0 when it returns null, with the Record
        // under data. The date strings go through without the day-bound widening used elsewhere.
        return Record.of("status", map == null ? 0 : 1, "data", map);
    }


    @WebMethod("mallorder/store_list")
    public Record showMallStoreOrderList(HttpServletRequest req,
                                         HttpServletResponse res,
                                         QueryParams qp)
            throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String orderNo = qp.getString("orderNo", "");
        String beginDate = qp.getString("beginDate", "");
        String status = qp.getString("status", "");
        String kwId = qp.getString("kwId", "");


        // The full product name table is loaded once per request, so each order line is resolved
        // by PRO_ID without a query per product.
        RecordSet storeOrderlist = GlobalLogics.getMallOrderLogic().getMallStoreOrderlist(ctx, orderNo, beginDate, status, kwId);
        RecordSet allProduct = GlobalLogics.getSysSold().getAllProductName();

        for (Record storeOrder : storeOrderlist) {
            String productInfo = "";

            RecordSet pros = OrderUtil.getOrderPro_by_orderNo(storeOrder.getString("ORDER_NO"));

            for (Record record : pros) {
                String proId = record.getString("PRODUCT_ID");
                Record product = allProduct.findEq("PRO_ID", proId);
                // productInfo joins short name and bracketed quantity per line with no separator;
                // two lines give, for example, "A[2]B[1]".
                productInfo = productInfo + product.getString("PRO_NAME_SX") + "[" + record.getString("QUANTITY") + "]";
            }

            storeOrder.put("productInfo",productInfo);
        }

        return Record.of("data", storeOrderlist);
    }


    @WebMethod("mallorder/getExpressByOrderNo")
    public Record getExpressByOrderNo(HttpServletRequest req,
                                         HttpServletResponse res,
                                         QueryParams qp)
            throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String orderNo = qp.getString("ORDER_NO", "");

        // Returns every deliver record the sold service holds for ORDER_NO, wrapped under data; an
        // absent parameter is sent as an empty string.
        RecordSet storeOrderlist = GlobalLogics.getSysSold().getAllDeliverRecordByOrderNo(orderNo);


        return Record.of("data", storeOrderlist);
    }

    @WebMethod("mallorder/notifyDaDa")
    public Record notifyDaDaExpress(HttpServletRequest req,
                                    HttpServletResponse res,
                                    QueryParams qp){
        /**
         * 68 达达
         * 69 百达屋
         */
        String orderNo = qp.checkGetString("ORDER_NO");
        // Only a non-empty order number whose lookup returns fields goes further. Every other
        // case, including a DELIVER_ID other than 68 or 69, returns an empty Record.
        if(!orderNo.isEmpty()){
            Record order = OrderUtil.getOrder_by_orderNo(orderNo); //订单
            if(order.size() > 0){
                int deliverId = (int) order.getInt("DELIVER_ID");
                if(deliverId == 68){
                    DaDaOrderResult daDaOrderResult = GlobalLogics.getDaDaLogic().orderStatusQuery(orderNo);
                    // For deliver id 68 the DaDa order is queried first. Result code 2005 leads to
                    // a new waybill created under code "DD"; any other code re-adds the existing
                    // order through reAddOrder.
                    if(daDaOrderResult.getCode() == 2005){
                        return ExpressService.createWlOrder("DD", qp.checkGetString("ORDER_NO"), false);
                    }else{
                        return GlobalLogics.getDaDaLogic().reAddOrder(orderNo);
                    }
                }else if(deliverId == 69) {
                    // Deliver id 69 creates the waybill under code "BDWM" without any status
                    // query.
                    return ExpressService.createWlOrder("BDWM", orderNo, false);
                }
            }
        }
        return new Record();
    }

    @WebMethod("mallorder/store_report")
    public RecordSet showMallStoreOrderReport(HttpServletRequest req,
                                         HttpServletResponse res,
                                         QueryParams qp)
            throws UnsupportedEncodingException{
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String kwId = qp.getString("kwId", "");
        String beginDate = qp.getString("beginDate", "");
        String endDate = qp.getString("endDate", "");

        // kwId and both dates go to the logic unchanged, as empty strings when absent.
        return GlobalLogics.getMallOrderLogic().getMallStoreSoldData(kwId, beginDate, endDate);
    }

    @WebMethod("mallorder/store_sold_kw")
    public RecordSet showMallStoreKwSold(HttpServletRequest req,
                                         HttpServletResponse res,
                                         QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String kwId = qp.getString("kwId", "");

        // Passes kwId straight to the logic, as an empty string when absent.
        return GlobalLogics.getMallOrderLogic().getMallStoreKwSold(kwId);
    }

    @WebMethod("mallorder/store_sold_statis")
    public Record showMallStoreStatis(HttpServletRequest req,
                                         HttpServletResponse res,
                                         QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String kwId = qp.getString("kwId", "");

        return GlobalLogics.getMallOrderLogic().getMallStoreStatis(kwId);
    }

    @WebMethod("mallorder/store_order_product")
    public Record showMallStoreOrderProducct(HttpServletRequest req,
                                             HttpServletResponse res,
                                             QueryParams qp)
            throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // When orderNo is absent, a built-in default order number is used, so the lookup always
        // has an order number to query.
        String orderNo = qp.getString("orderNo", "2017032217100052110");

        Record order = OrderUtil.getOrder_by_orderNo(orderNo);

        // The order's CREATE_TIME is taken from its main order, overwriting any value on the order
        // record itself.
        Record orderMain = OrderUtil.getOrderMain_by_orderMainNo(order.getString("ORDER_MAIN_NO"));

        order.put("CREATE_TIME", orderMain.getString("CREATE_TIME"));

        RecordSet pros = OrderUtil.getOrderPro_by_orderNo(orderNo);

        for (Record pro : pros) {
            pro.put("STR_UNIT_PRICE", pro.getString("UNIT_PRICE"));
            // Each line total is unit price times quantity as a double, then padded by
            // formatPrice; 12.5 × 3 gives "37.5", shown as "37.50".
            String str_prod_total_amount = String.valueOf(Double.parseDouble(pro.getString("UNIT_PRICE"))*pro.getInt("QUANTITY"));
            pro.put("STR_PRODUCT_TOTAL_AMOUNT", formatPrice(str_prod_total_amount));
        }
        // 获取订单金额相关信息
        double couponTotalAmount = Math.round((order.getFloat("TOTAL_AMOUNT") - order.getFloat("PAY_AMOUNT")) * 100) / 100.0;

        // couponTotalAmount, computed above, is total minus paid rounded to cents: 100.00 − 87.50
        // gives 12.5, shown as "12.50". The full result of getMallStoreList is attached as
        // storeList.
        Offline offline = new Offline();
        RecordSet storeList = offline.getMallStoreList();
        return Record.of("order", order,"productList", pros
                ,"storeList",storeList
                ,"allTotalAmount",formatPrice(order.getString("TOTAL_AMOUNT"))
                ,"factTotalAmount",formatPrice(order.getString("PAY_AMOUNT"))
                ,"couponTotalAmount",formatPrice(String.valueOf(couponTotalAmount)));
    }

    /**
     * Pads a decimal string to two fraction digits: "12" becomes "12.00" and "12.5" becomes
     * "12.50". "12.345" is returned unchanged, because only a single fraction digit is padded.
     */
    private String formatPrice(String totalAmount) {
        if(totalAmount.indexOf(".") > -1) {
            String[] arrTotal = totalAmount.split("\\.");
            if(arrTotal[1].length() == 1) {
                return arrTotal[0] + "." + arrTotal[1] + "0";
            } else {
                return totalAmount;
            }
        } else {
            return totalAmount + ".00";
        }
    }

    @WebMethod("mallorder/testDD")
    public Record testDDExpress(HttpServletRequest req,
                                    HttpServletResponse res,
                                    QueryParams qp)
            throws UnsupportedEncodingException {

        Context ctx = PortalContext.getContext(req, qp, true, true);
        // Creates a waybill under code "DD" for the given order, using the same built-in default
        // order number as store_order_product when orderNo is absent.
        String orderNo = qp.getString("orderNo", "2017032217100052110");
        Record record = ExpressService.createWlOrder("DD", orderNo, false);
        return record;
    }

    @WebMethod("mallorder/receiveOrderStatus")
    public String receiveOrderStatus(HttpServletRequest req,
                                     HttpServletResponse res,
                                     QueryParams qp)
            throws IOException, NoSuchAlgorithmException {

        // Reads the whole request body line by line as UTF-8. Line breaks are discarded, so a
        // multi-line JSON body is joined into one string before parsing.
        BufferedReader br = new BufferedReader(new InputStreamReader(req.getInputStream(), "utf-8"));
        String temp;
        String params = null;
        StringBuffer sb = new StringBuffer("");
        while ((temp = br.readLine()) != null) {
            sb.append(temp);
        }
        br.close();
        params = sb.toString();

        // The body is parsed into DaDaNotifyBean. The signature check below uses only the client
        // id, order id and update time.
        DaDaNotifyBean daDaNotifyBean = JsonUtils.fromJson(params, DaDaNotifyBean.class);
        String signature = daDaNotifyBean.getSignature();
        String clientId = daDaNotifyBean.getClient_id();
        String orderId = daDaNotifyBean.getOrder_id();
        int status = daDaNotifyBean.getOrder_status();
        int updateTime = daDaNotifyBean.getUpdate_time();
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // The expected signature is the MD5 of clientId, orderId and updateTime joined as text:
        // "c1", "o9" and 123 hash the bytes of "c1o9123". getBytes uses the platform default
        // charset.
        byte[] digest = messageDigest.digest((clientId + orderId + updateTime).getBytes());
        // 签名按十六进制字符串比较
        StringBuilder hex = new StringBuilder();
        for (byte d : digest) {
            // %02x on a Byte gives exactly two lowercase hex digits, even for negative bytes, so
            // the result is always 32 characters and is compared with the signature
            // case-sensitively.
            hex.append(String.format("%02x", d));
        }
        String md5String = hex.toString();

        // Only a matching signature stores the route: status, the formatted update time and the
        // raw body go to reallySaveDeliverRouteImpl, and "success" is returned. A mismatch stores
        // nothing and answers "fail".
        if(signature.equals(md5String)) {
            String cancelReason = daDaNotifyBean.getCancel_reason();
            GlobalLogics.getDaDaLogic().reallySaveDeliverRouteImpl(orderId, status, DateUtils.formatDateAndTime(updateTime), params);
            System.out.println(params);
            return "success";
        } else {
            return "fail";
        }
    }


    /**
     * Description: 提供线下扫描支付功能，传入店铺编码，购买类型
     * Parameters:bindCode,isCache
     */
    @WebMethod("mallorder/offLineOrderPay")
    public Record offLineOrderPay(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        //1.需要接口提供店铺编号
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        // bindCode and isCache go to creaetOfflineOrder, which on success returns the new main
        // order number as its dynamic data.
        String bindCode = qp.getString("bindCode", "");
        int isCache = (int)qp.getInt("isCache", 0);

        ServiceResult result = GlobalLogics.getMallOrderLogic().creaetOfflineOrder(ctx,bindCode,isCache);
        //2.得到生成订单的订单号
        int status =  result.success() ? 1 : 0;
        String message = result.getFirstErrorMessage();
        String payJsUrl = "";
        String mainOrderNo = "";
        if(result.success())
        {
            mainOrderNo = (String)result.getDynamicData();
            // Pays with the boolean overload. When the result has payType 6 and status 5, the HTML
            // in alipay_form is written straight to the response, with charset alipay_CHARSET, and
            // the writer is closed; the method then still returns a Record.
            Record s = GlobalLogics.getMallOrderLogic().pay(ctx,mainOrderNo,true,req);

            if (s.getInt("payType") == 6 && s.getInt("status") == 5) {
                try {
                    response.setContentType("text/html;charset=" + s.getString("alipay_CHARSET"));
                    response.getWriter().write(s.getString("alipay_form"));//直接将完整的表单html输出到页面
                    response.getWriter().flush();
                    response.getWriter().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // On success, status becomes the pay result's status and url its payment URL. On
            // failure the response carries status 0, empty url and orderno, and the creation error
            // message.
            status =(int)s.getInt("status");
            payJsUrl=s.getString("url");
        }

        return Record.of("status",status,"url",payJsUrl,"orderno",mainOrderNo,"message",message);
    }

    @WebMethod("mallorder/showMallProductList")
    public Record showMallProductList(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res){
        //1.需要接口提供店铺编号
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String bindCode = qp.getString("bindCode", "");
        int isCache = (int)qp.getInt("isCache", 0);

        // Runs the same offline order creation and payment as offLineOrderPay, with the same
        // parameters and the same response fields.
        ServiceResult result = GlobalLogics.getMallOrderLogic().creaetOfflineOrder(ctx,bindCode,isCache);
        //2.得到生成订单的订单号
        int status =  result.success() ? 1 : 0;
        String message = result.getFirstErrorMessage();
        String payJsUrl = "";
        String mainOrderNo = "";
        if(result.success())
        {
            mainOrderNo = (String)result.getDynamicData();
            Record s = GlobalLogics.getMallOrderLogic().pay(ctx,mainOrderNo,true,req);

            if (s.getInt("payType") == 6 && s.getInt("status") == 5) {
                try {
                    response.setContentType("text/html;charset=" + s.getString("alipay_CHARSET"));
                    response.getWriter().write(s.getString("alipay_form"));//直接将完整的表单html输出到页面
                    response.getWriter().flush();
                    response.getWriter().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            status =(int)s.getInt("status");
            payJsUrl=s.getString("url");
        }

        return Record.of("status",status,"url",payJsUrl,"orderno",mainOrderNo,"message",message);
    }


    /**
     * Description:删除未付款的主订单
     * Parameters:orderMainNo
     */
    @WebMethod("mallorder/deleteCanceledMainOrder")
    public Record deleteCanceledMainOrder(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
        throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String orderMainNo = qp.getString("orderMainNo", "");

        // Deletion is requested with the logged-in user's id alongside orderMainNo.
        return GlobalLogics.getMallOrderLogic().deleteCanceledMainOrder(orderMainNo, ctx.getUser_id());
    }

    /**
     * 便利店根据时间查询订单列表
     */
    @WebMethod("mallorder/store_sold_list")
    public Record getMallStoreOrderList(HttpServletRequest req,
                                        HttpServletResponse res,
                                        QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("BEGIN_DATE", "");
        String END_TIME = qp.getString("END_DATE", "");

        // PAGE defaults to 0 and COUNT to 20, as in getUnExportExpressList. BEGIN_DATE and
        // END_DATE go through without day-bound widening.
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE", 0);
        }

        String c = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT", 20);
        } else {
            COUNT = 20;
        }

        String orderNo = qp.getString("orderNo", "");
        String kwId = qp.getString("kwId", "");
        Record storeOrderRecord = GlobalLogics.getMallOrderLogic().queryMallStoreOrderlist(ctx, orderNo, kwId, START_TIME, END_TIME, PAGE, COUNT);
        RecordSet allProduct = GlobalLogics.getSysSold().getAllProductName();
        // The logic's Record carries the page of orders under DATAS. Each order is enriched in
        // place, so the same Record is returned with productInfo and pay fields added.
        for (Record storeOrder : storeOrderRecord.getRecordSet("DATAS")) {
            String productInfo = "";
            RecordSet pros = OrderUtil.getOrderPro_by_orderNo(storeOrder.getString("ORDER_NO"));
            for (Record record : pros) {
                String proId = record.getString("PRODUCT_ID");
                Record product = allProduct.findEq("PRO_ID", proId);
                productInfo = productInfo + product.getString("PRO_NAME_SX") + "[" + record.getString("QUANTITY") + "]";
            }
            storeOrder.put("productInfo", productInfo);

            //根据主订单号获取 支付信息
            String orderMainNo = storeOrder.getString("ORDER_MAIN_NO");
            RecordSet recordSet = GlobalLogics.getMallOrderLogic().getOrderPayByOrderMainNo(orderMainNo);
            // The pay type comes from the first pay record of the main order, named through
            // OrderPayType. An order without any pay record gets a fixed fallback name and id 2
            // under the key payTypId.
            if (recordSet.size()>0){
                //支付类型
                storeOrder.put("payTypeName", OrderConstants.OrderPayType.getPayTypeName((int)recordSet.get(0).getInt("PAYTYPE_ID")));
                storeOrder.put("payTypId", recordSet.get(0).getInt("PAYTYPE_ID"));
            }else{
                storeOrder.put("payTypeName", "微信支付");
                storeOrder.put("payTypId", 2);
            }


        }
        return storeOrderRecord;
    }



    @WebMethod("mallorder/getOrderMainByCacheId")
    public Record getOrderMainByCacheId(HttpServletRequest req,
                                         HttpServletResponse res,
                                         QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String cacheId = qp.getString("cacheId", "");
        // Looks up the main order tied to a cache id; an absent cacheId is passed as an empty
        // string.
        return GlobalLogics.getMallOrderLogic().getOrderMainByCacheId(cacheId);
    }

    /**
     * Description: 获取该用户相关的所有订单（按分页）v2
     */
    @WebMethod("mallorder/v2/getcustomerorderlist")
    public RecordSet getCustomerOrderListv2(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        int page = (int)qp.getInt("page", 0L);
        int count = (int)qp.getInt("count", 0L);
        int statusClass = (int)qp.getInt("statusClass",0L);
        // Caches per user, status class, page and count, with the same key format and expiry
        // argument 10 as getCustomerOrderList, but fills misses from getCustomerOrderListV2.
        String key = "getCustomerOrderList_" + ctx.getUser_id() + "_" + statusClass + "_" + page + "_" + count;

        RecordSet rs = (RecordSet) SpyMemcachedUtil.getInstance().get(key);
        if(rs == null){
            rs = GlobalLogics.getMallOrderLogic().getCustomerOrderListV2(ctx.getUser_id(), statusClass, page, count);
            SpyMemcachedUtil.getInstance().put(key,rs,10);
        }

        return rs;
    }


    //删除没支付的订单：
    @WebMethod("mallorder/deleteMainOrder")
    public Record deleteMainOrder(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String orderMainNo = qp.getString("orderMainNo", "");

        // Makes the same logic call as deleteCanceledMainOrder, under a second path.
        return GlobalLogics.getMallOrderLogic().deleteCanceledMainOrder(orderMainNo, ctx.getUser_id());
    }

    @WebMethod("mallorder/alipaypaynotify")
    public NoResponse alipayPayNotify(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
        throws UnsupportedEncodingException
    {
        // AlipayWapPay.notifyPay receives the request, response and parameters and handles the
        // notification; this method adds nothing of its own.
        AlipayWapPay.getInstance().notifyPay(req, response, qp);
        return NoResponse.get();
    }

    @WebMethod("mallorder/searchorderforpay")
    public Record searchOrderForPay(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
        throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        int payStatus = 0;
        // orderNo may be omitted when tradeNo is given: the trade number is mapped to its main
        // order through the stored pay record. If neither resolves, orderMainNo stays null or
        // empty when passed to getOrderMain.
        String orderMainNo = qp.getString("orderNo");
        if(orderMainNo == null || orderMainNo.isEmpty()) {
            String tradeNo = qp.getString("tradeNo");
            if(tradeNo != null && !tradeNo.isEmpty()) {
                t_mall_order_pay orderPay = GlobalLogics.getMallOrderLogic().getOrderPay(tradeNo);
                if(orderPay != null) orderMainNo = orderPay.getOrderMainNo();
            }
        }

        Record order_main = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
        // A main-order STATUS of 2 or more counts as paid (status 1) without any gateway query. A
        // different customer, or any status other than 1, answers 0.
        if(order_main.getInt("STATUS") >= 2){
            payStatus = 1;
            return Record.of("status",payStatus);
        }else if(!order_main.getString("CUSTOMER_ID").equals(ctx.getUser_id()) || order_main.getInt("STATUS") != 1){
            return Record.of("status",payStatus);
        }else{
            // Only an order at status 1 that belongs to the caller reaches the gateway queries,
            // and only gateways with a pay record for the order are asked.
            RecordSet pays = GlobalLogics.getMallOrderLogic().getOrderPayByOrderMainNo(orderMainNo);
            Record pay = pays.find("PAYTYPE_ID", OrderConstants.OrderPayType.wechatType);
            if(pay != null && pay.size() > 0){
                payStatus = GlobalLogics.getWechatPayLogic().searchOrderPay(orderMainNo).success() ? 1 : 0;
            }

            // When both WeChat and Alipay pay records exist, the Alipay query runs last and its
            // status replaces the WeChat one.
            pay = pays.find("PAYTYPE_ID", OrderConstants.OrderPayType.aliType);
            if(pay != null && pay.size() > 0){
                Record r = AlipayWapPay.getInstance().paySuccessSearch(orderMainNo,req);
                // The status from paySuccessSearch defaults to 0 when absent.
                payStatus = (int)r.getInteger("status", 0);
            }

            return Record.of("status",payStatus);

        }
    }

    @WebMethod("mallorder/ordertopay")
    public Record ordertoPay(HttpServletRequest req, HttpServletResponse response,QueryParams qp)
            throws UnsupportedEncodingException
    {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        // createOrder builds the order from the raw request and parameters; on success its dynamic
        // data is the new main order number.
        ServiceResult result = GlobalLogics.getMallOrderLogic().createOrder(req, qp, ctx);
        String isOpenOrderPlan = qp.getString("isOpenOrderPlan", "-1"); // 获取是否打开订单定标设置
        int status =  result.success() ? 1 : 0;
        String message = result.getFirstErrorMessage();
        String payJsUrl = "";
        String mainOrderNo = "";
        Record s = new Record();
        if(result.success())
        {
            mainOrderNo = (String)result.getDynamicData();

            // The plan flag is both cached under orderPlan_ plus the main order number and saved
            // through the plan logic with the literal 2. The default -1 is stored when the client
            // sends no flag.
            SpyMemcachedUtil.getInstance().put("orderPlan_" + mainOrderNo, isOpenOrderPlan, 3600);// 缓存一个小时
            // 保存订单定标设置
            GlobalLogics.getMallOrderPlanLogic().SaveOrderPlanByOrder(ctx.getUser_id(), mainOrderNo, isOpenOrderPlan, 2);

            // Payment uses the overload with the boolean flag; its status, url and message replace
            // the values from order creation.
            s = GlobalLogics.getMallOrderLogic().pay(ctx,mainOrderNo,true,req);
            if (s.getInt("payType") == OrderConstants.OrderPayType.aliType && s.getInt("status") == 5) {
            }
            status =(int)s.getInt("status");
            payJsUrl=s.getString("url");
            message = s.getString("message","");
        }

        // An empty s means creation failed or pay returned no fields, so a fresh Record is
        // assembled. Otherwise the pay result itself is returned with orderno and userTerminal
        // added, keeping any other fields pay set.
        if(s.size() == 0) {
            return Record.of("status", status, "url", payJsUrl, "orderno", mainOrderNo, "message", message, "userTerminal", qp.getInt("userTerminal", 1));
        } else {
            s.put("orderno", mainOrderNo);
            s.put("userTerminal",qp.getInt("userTerminal",1));
            return s;
        }
    }

    @WebMethod("mallorder/changeEvaluateStatus")
    public Record changeEvaluateStatus(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        String orderNo = qp.getString("orderNo");

        // No context is built here. orderNo goes straight to the logic, and the answer is success
        // "1" whatever the logic does.
        GlobalLogics.getMallOrderLogic().changeEvaluateStatus(orderNo);
        return Record.of("success","1");
    }

    @WebMethod("mallorder/batchConfirmGoods")
    public Record batchConfirmGoods(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        // Takes no parameters; which orders are confirmed is decided inside the logic, and the
        // reply is always success "1".
        GlobalLogics.getMallOrderLogic().batchConfirmGoods();
        return Record.of("success","1");
    }

    @WebMethod("mallorder/orderPackage")
    public Record orderPackage(HttpServletRequest req, HttpServletResponse response,QueryParams qp,HttpServletResponse res)
            throws UnsupportedEncodingException
    {
        String orderNos = qp.getString("orderNos","");
        // orderNos is passed as one string, empty when absent. Both outcomes carry a message, and
        // the failure message is the first error from the logic.
        ServiceResult sr = GlobalLogics.getMallOrderLogic().orderPackage(orderNos);
        if(sr.success()){
            return Record.of("success","1", "message", "拆包成功");
        }

        return Record.of("success","0", "message", sr.getFirstErrorMessage());
    }

    /**
     * Description: 订单退款
     * Parameters:orderMainNo,orderNo,selReason,refundOrderType,totalAmount
     */
    @WebMethod("mallorder/orderRefund")
    public Record orderRefund(HttpServletRequest req, HttpServletResponse response,QueryParams qp){
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(qp.getString("orderMainNo"));
        // A refund is applied for only when the main order exists and its CUSTOMER_ID equals the
        // logged-in user. Otherwise the answer is success "0", without calling the refund logic.
        if(orderMain == null || !ctx.getUser_id().equals(orderMain.getString("CUSTOMER_ID", ""))) {
            return Record.of("success","0");
        }
        // Request parameters are copied under upper-case keys for applyRefund without defaults, so
        // absent values go through as whatever getString returns.
        Record refundParam = new Record();
        refundParam.put("ORDER_MAIN_NO", qp.getString("orderMainNo"));
        refundParam.put("ORDER_NO", qp.getString("orderNo"));
        refundParam.put("SEL_REASON", qp.getString("selReason"));
        refundParam.put("REFUND_ORDER_TYPE", qp.getString("refundOrderType"));
        refundParam.put("TOTAL_AMOUNT", qp.getString("totalAmount"));
        ServiceResult serviceResult = GlobalLogics.getRedPackets().applyRefund(refundParam);
        if(serviceResult.success()) {
            return Record.of("success","1");
        } else {
            return Record.of("success","0");
        }
    }
}
