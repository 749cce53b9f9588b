/*
 * Exposes order, SKU, delivery, campaign and refund operations as HTTP handlers, each bound to a
 * "tmall/..." path by the WebMethod annotation on a WebMethodServlet. Most handlers first call
 * PortalContext.getContext with two boolean flags, which vary between handlers. They then read
 * parameters from QueryParams, where checkGet* reads a required value and the other getters fall
 * back to a default, and hand off to the logic object from GlobalLogics.getTMallLogic(), returning
 * its result unchanged. Incoming orders flow through accept_order, which first derives a delivery
 * date with get_first_deliver_date and then calls acceptOrder. Some handlers forward work to a
 * remote service with WebUtils.doPost, and refund handlers move money records into the ERP side
 * through GlobalLogics.getSysSold(). The class keeps no mutable state of its own; the static
 * logger is its only field.
 */
package com.mirifen.service.tMall;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.offlineOrder.service.OrderService;
import com.taobao.api.internal.util.WebUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.FileItem;

/**
 * Handlers read everything they need from the request parameters and the shared logic objects, so
 * no handler depends on another having run first. The exception is accept_order, which calls
 * get_first_deliver_date directly with its own QueryParams.
 */
public class tMallServlet extends WebMethodServlet {
    /**
     * Used only for debug traces, in the token callback, in order intake and in refund recording.
     */
    private static final Logger L = Logger.getLogger(tMallServlet.class);
    @Override
    public void init() throws ServletException {
        // Calls GlobalConfig.get() before the parent initialization, so the configuration that
        // handlers later read (order and refund URLs, file storage settings) is obtained before
        // the servlet starts serving.
        GlobalConfig.get();
        super.init();
    }

    /**
     * 手动创建订单
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/manual_create")
    public boolean manual_create(HttpServletRequest req, QueryParams qp) throws IOException {
        // The context built here is passed on to acceptOrder, so the created order is attributed
        // to the requesting user.
        Context ctx = PortalContext.getContext(req, qp, true,false);
        String CONSIGNEE_NAME = qp.checkGetString("CONSIGNEE_NAME");// 收件人
        String CONSIGNEE_PHONE = qp.checkGetString("CONSIGNEE_PHONE");// 收件人电话
        String CONSIGNEE_ADDR = qp.checkGetString("CONSIGNEE_ADDR");// 收件人地址
        String PROVINCE = qp.checkGetString("PROVINCE");// 省
        String CITY = qp.checkGetString("CITY");
        String AREA = qp.checkGetString("AREA");
        String PRICE = qp.checkGetString("PRICE");// 支付金额
        String CHANNEL_ORDER_ID = qp.checkGetString("CHANNEL_ORDER_ID");// 订单号
        // When omitted, SPEC defaults to 6, CHANNEL_ID to 9 and GROUP_TYPE to 2. The caller only
        // has to supply the address, price, order id, PSRQ and product list.
        int SPEC = (int)qp.getInt("SPEC", 6);// 订单类型
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);// 订单来源
        String PSRQ = qp.checkGetString("PSRQ");
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        int GROUP_TYPE = (int)qp.getInt("GROUP_TYPE", 2);// 仓库类型
        // An empty product list returns false before anything is written, so no order is created
        // without products.
        if (PRO_VALUES.length() <= 0) return false;

        // Argument order mirrors the call in accept_order. The status is fixed to
        // "WAIT_SELLER_SEND_GOODS", PSRQ takes the delivery-date position, and the create, update
        // and finish times are all set to the current time. The buyer message is empty and the
        // flag is 0, where accept_order passes 1.
        GlobalLogics.getTMallLogic().acceptOrder(ctx, CHANNEL_ID, CHANNEL_ORDER_ID, "WAIT_SELLER_SEND_GOODS", CONSIGNEE_NAME, CONSIGNEE_PHONE, CONSIGNEE_ADDR,
                PROVINCE, CITY, AREA, PSRQ, SPEC, PRO_VALUES, DateUtils.now(), DateUtils.now(), DateUtils.now(), PRICE, "", 0, GROUP_TYPE);
        return true;
    }

    /**
     * 天猫APP，刷新token，成功则执行更新，入库
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/refresh_token")
    public boolean refresh_token(HttpServletRequest req, QueryParams qp) throws IOException {
        // Returns the boolean from refreshToken as the response body.
        PortalContext.getContext(req, qp, true,true);
        boolean b = GlobalLogics.getTMallLogic().refreshToken();
        return b;
    }

    /**
     * 天猫APP，重新获取token，成功则执行更新，入库
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/refresh_token_back_code")
    public String refresh_token_back_code(HttpServletRequest req, QueryParams qp) throws IOException {
        // Unlike its neighbours, this handler builds no portal context. The "code" parameter is
        // passed straight to reGetToken, and that call's string result becomes the response.
        L.debug(null, "TMALL_RECEIVED_CODE");
        String code = qp.getString("code");
        String b = GlobalLogics.getTMallLogic().reGetToken(code);
        return b;
    }

    /**
     * 获取当前token
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_local_token")
    public RecordSet get_local_token(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        // Returns the locally stored token rows as listed by the logic object.
        return GlobalLogics.getTMallLogic().getTokenLocalList();
    }

    /**
     * 保存天猫的sku
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/save_sku")
    public int save_sku(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        String TMALL_SKU_NAME = qp.checkGetString("TMALL_SKU_NAME");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        int GROUP_TYPE = (int)qp.getInt("GROUP_TYPE", 2);// 仓库类型
        // CHANNEL_PRICE is optional and is passed as an empty string when absent. CHANNEL_ID
        // defaults to 9 and GROUP_TYPE to 2, as in manual_create.
        String CHANNEL_PRICE = qp.getString("CHANNEL_PRICE", "");
        return GlobalLogics.getTMallLogic().saveSku(TMALL_SKU, TMALL_SKU_NAME, CHANNEL_ID, CHANNEL_PRICE, GROUP_TYPE);
    }

    /**
     * 更新天猫的sku对应名称
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/update_sku_name")
    public int update_sku_name(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        String TMALL_SKU_NAME = qp.checkGetString("TMALL_SKU_NAME");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        // Renames the SKU within the given channel (default 9) and returns the int result from
        // updateSkuName.
        return GlobalLogics.getTMallLogic().updateSkuName(TMALL_SKU, TMALL_SKU_NAME, CHANNEL_ID);
    }

    /**
     * 查看天猫sku是否存在
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_single_sku")
    public Record get_single_sku(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        // Returns the SKU record for the channel as given by existsSku. What an unknown SKU yields
        // is decided there.
        return GlobalLogics.getTMallLogic().existsSku(TMALL_SKU, CHANNEL_ID);
    }

    /**
     * 获取天猫sku和对应的产品
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_all_sku_pro")
    public RecordSet get_all_sku_pro(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        // Returns the product rows mapped to one SKU in the channel.
        return GlobalLogics.getTMallLogic().getAllSkuPro(TMALL_SKU, CHANNEL_ID);
    }

    /**
     * 按时间段获取天猫sku
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_all_sku_th")
    public RecordSet get_all_sku_th(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String START_TIME = qp.checkGetString("START_TIME");
        String END_TIME = qp.checkGetString("END_TIME");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        // Both time bounds are required and are passed through as strings without parsing, so
        // their format is whatever getAllSkuTH expects.
        return GlobalLogics.getTMallLogic().getAllSkuTH(START_TIME, END_TIME, CHANNEL_ID);
    }

    /**
     * 获取所有天猫sku
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_all_sku")
    public RecordSet get_all_sku(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        return GlobalLogics.getTMallLogic().getAllSku(CHANNEL_ID);
    }

    /**
     * Same channel default as get_all_sku, but it reads from getAllSkuBase instead of getAllSku.
     */
    @WebMethod("tmall/get_all_sku_base")
    public RecordSet get_get_all_sku_baseall_sku(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        return GlobalLogics.getTMallLogic().getAllSkuBase(CHANNEL_ID);
    }

    /**
     * 批量改订单为新的发货日期
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/update_order_psrq_batch")
    public boolean update_order_psrq_batch(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        // COUNT, S1 and S2 are required. PROVINCE and CITY default to empty strings and are passed
        // through, so the logic layer decides whether an empty value means "no filter".
        int COUNT = (int)qp.checkGetInt("COUNT");
        String PROVINCE = qp.getString("PROVINCE", "");
        String CITY = qp.getString("CITY", "");
        String S1 = qp.checkGetString("S1");
        String S2 = qp.checkGetString("S2");
        return GlobalLogics.getTMallLogic().updateOrderPsrqBatch(TMALL_SKU, S1, S2, COUNT, PROVINCE, CITY);
    }

    /**
     * 修改sku对应的多个产品
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/update_sku_product")
    public boolean update_sku_product(HttpServletRequest req, QueryParams qp) throws IOException {
        // The context flags here are (false, true), where most handlers in this class use (true,
        // true).
        PortalContext.getContext(req, qp, false,true);
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        // PRO_VALUES has the form "productId@count,productId@count". For example, "P1@2,P3@1"
        // first deletes every existing product mapping of the SKU in the channel, then saves (P1,
        // 2) and (P3, 1). Deleting first makes the new list replace the old one rather than add to
        // it.
        List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
        // An empty list leaves the existing mappings untouched, and the handler still returns
        // true.
        if (ls.size() > 0) {
            GlobalLogics.getTMallLogic().deleteAllSkuPro(TMALL_SKU, CHANNEL_ID);
            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);
                String pro_id = single.get(0);
                // An entry without "@count", or with a count that is not a number, throws here
                // after the old mappings were already deleted. Entries processed before it stay
                // saved.
                int pro_count = Integer.parseInt(single.get(1));
                GlobalLogics.getTMallLogic().saveSkuPro(TMALL_SKU, pro_id, pro_count, CHANNEL_ID);
            }
        }
        return true;
    }

    /**
     * 查看快递单号在本地是否存在
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_single_deliver_record")
    public Record get_single_deliver_record(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TID = qp.checkGetString("TID");
        // The channel is fixed to 9 here instead of being read from the request.
        return GlobalLogics.getTMallLogic().existsDeliverRecord(TID, 9);
    }

    /**
     * 重下快递单号
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/update_deliver_record")
    public boolean update_deliver_record(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TID = qp.checkGetString("TID");
        String WAYBILL_NO = qp.checkGetString("WAYBILL_NO");
        // Replaces the waybill number stored for the TID and returns the logic's boolean.
        return GlobalLogics.getTMallLogic().updateDeliverRecord(TID, WAYBILL_NO);
    }

    /**
     * 获取天猫快递单号导入记录
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/deliver_import_page_list")
    public Record deliver_import_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TID = qp.checkGetString("TID");
        // STATUS defaults to 9, CHANNEL_ID to 999 and WL to "999". These values are passed on as
        // given, and any filtering meaning they carry is decided in getAllImportOrder.
        int STATUS = (int)qp.getInt("STATUS", 9);
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 999);
        String CREATE_TIME_LEFT = qp.getString("CREATE_TIME_LEFT","");
        String WL = qp.getString("WL", "999");

        String CREATE_TIME_RIGHT = qp.getString("CREATE_TIME_RIGHT","");
        String ERR_STR = qp.getString("ERR_STR","");

        // The raw string is checked first so that an absent PAGE yields 0 and an absent COUNT
        // yields 20. For example, no paging parameters gives page 0 with 20 rows, while
        // PAGE=3&COUNT=50 gives page 3 with 50 rows.
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if (!p.equals("")) PAGE = (int)qp.getInt("PAGE",0);

        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if (c.equals("")) COUNT = 20; else COUNT = (int)qp.getInt("COUNT",20);
        return GlobalLogics.getTMallLogic().getAllImportOrder(WL, TID, STATUS, CREATE_TIME_LEFT, CREATE_TIME_RIGHT, ERR_STR, CHANNEL_ID, PAGE, COUNT);
    }

    /**
     * 重新推送快递公司信息[后台]
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/deliver_import_retry")
    public boolean deliver_import_retry(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true,true);
        String TIDS = qp.checkGetString("TIDS");
        // The whole TIDS string goes to getAllDeliverRecordIds, with channel 9, in one call.
        // Splitting it into ids is done there.
        RecordSet recs = GlobalLogics.getTMallLogic().getAllDeliverRecordIds(TIDS, 9);
        for (Record rec : recs) {
            long TID = rec.getInt("TID");
            String ORDER_NO = rec.getString("ORDER_NO");
            // The deliver company id is not stored on the import record. It is looked up from the
            // sold order matching ORDER_NO before each retry.
            String DELIVER_ID = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false).getString("DELIVER_ID");
            String WAYBILL_NO = rec.getString("WAYBILL_NO");
            // Each record is retried separately. An exception on one record stops the loop, and
            // the remaining records are not retried.
            GlobalLogics.getTMallLogic().setTMallOrderDeliverRetry(ctx, TID, ORDER_NO, DELIVER_ID, WAYBILL_NO);
        }
        return true;
    }

    /**
     * 获取物流公司
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_wl_company")
    public RecordSet get_wl_company(HttpServletRequest req, QueryParams qp) throws IOException {
        // No portal context is built, so this list is served without the session handling the
        // other handlers perform.
        return GlobalLogics.getTMallLogic().getCompany();
    }

    /**
     * 手动推送pop的物流信息[后台]
     * @param req
     * @param qp
     * @throws IOException
     */
    @WebMethod("tmall/push_order_deliver_manual")
    public void push_order_deliver_manual(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true,true);
        // DATE defaults to the first ten characters of DateUtils.now(), so without a parameter
        // only the current day's channel-"9" orders are pushed.
        String DATE = qp.getString("DATE", DateUtils.now().substring(0, 10));
        RecordSet recs = GlobalLogics.getTMallLogic().getTMallOrderToday(DATE, "9");
        for (Record rec : recs) {
            // Pushes delivery information one order at a time, using the caller's context for each
            // push.
            GlobalLogics.getTMallLogic().setTMallOrderDeliver(ctx, rec);
        }
    }

    /**
     * 获取所有的tmall物流公司
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_all_deliver_company")
    public RecordSet get_all_deliver_company(HttpServletRequest req, QueryParams qp) throws IOException {
        // Like get_wl_company, this handler builds no portal context.
        RecordSet recs = GlobalLogics.getTMallLogic().getTMallDeliverCompany();
        return recs;
    }

    /**
     * 接单的中转处理，从各office服务器接到后在erp这边统一处理
     * @param req
     * @param qp
     * @throws IOException
     */
    @WebMethod("tmall/accept_order")
    public void accept_order(HttpServletRequest req, QueryParams qp) throws IOException {
        // The returned context is not kept. Logging and acceptOrder use the fresh Context below,
        // which has a fixed user id.
        PortalContext.getContext(req, qp, true,false);
        Context ctx = new Context();
        ctx.setUser_id("3000000000000000000");
        L.debug(ctx, "TMALL SERVER ACCEPT QP=" + qp.toString());
        String CHANNEL_ID = qp.checkGetString("CHANNEL_ID");
        String TID = qp.checkGetString("TID");
        // Single quotes are stripped from the receiver name, address and buyer message before they
        // are stored.
        String RECEIVER_NAME = qp.checkGetString("RECEIVER_NAME").replace("'", "");
        String STATUS = qp.checkGetString("STATUS");
        String RECEIVER_MOBILE = qp.checkGetString("RECEIVER_MOBILE");
        String RECEIVER_ADDR = qp.checkGetString("RECEIVER_ADDR").replace("'", "");
        String RECEIVER_STATE = qp.checkGetString("RECEIVER_STATE");
        String ORDER_UPDATE_TIME = qp.getString("ORDER_UPDATE_TIME", "");
        String ORDER_FINISH_TIME = qp.getString("ORDER_FINISH_TIME", "");

        String RECEIVER_CITY = qp.checkGetString("RECEIVER_CITY");
        String RECEIVER_DISTINCT = qp.checkGetString("RECEIVER_DISTINCT");

        String DELIVER_DATE = "";
        // get_first_deliver_date reads the same query parameters again (state, city, district,
        // product list, create time). Those parameters therefore have to be valid for the date
        // lookup as well as for the order itself.
        DELIVER_DATE = get_first_deliver_date(qp);

        L.debug(ctx, "TMALL SERVER ACCEPT ORDER_FINISH_TIME=" + ORDER_FINISH_TIME);
        String PRICE = qp.checkGetString("PRICE");
        String BUYER_MESSAGE = qp.getString("BUYER_MESSAGE").replace("'","");
        // A buyer message of "null" in any letter case is stored as empty.
        if (BUYER_MESSAGE.toUpperCase().equals("NULL")) BUYER_MESSAGE = "";
        int SPEC = (int)qp.checkGetInt("SPEC");
        int GROUP_TYPE = (int)qp.getInt("GROUP_TYPE", 2);// 仓库类型
        // Every group type other than 2 is turned into 4. For example, 3 becomes 4, and an absent
        // value stays 2 through the default.
        if (GROUP_TYPE != 2) GROUP_TYPE = 4;

        String ORDER_PRODUCT_IIDS = qp.checkGetString("ORDER_PRODUCT_IIDS");
        String ORDER_CREATE_TIME = qp.checkGetString("ORDER_CREATE_TIME");
        L.debug(ctx, "TMALL SERVER ACCEPT QP=" + qp.toString());
        // CHANNEL_ID arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException before anything is saved. The flag 1 distinguishes this path from
        // manual_create, which passes 0.
        GlobalLogics.getTMallLogic().acceptOrder(ctx, Integer.parseInt(CHANNEL_ID), TID, STATUS, RECEIVER_NAME, RECEIVER_MOBILE, RECEIVER_ADDR,
                RECEIVER_STATE, RECEIVER_CITY, RECEIVER_DISTINCT, DELIVER_DATE, SPEC, ORDER_PRODUCT_IIDS, ORDER_CREATE_TIME,
                ORDER_UPDATE_TIME, ORDER_FINISH_TIME, PRICE, BUYER_MESSAGE, 1, GROUP_TYPE);
    }

    /**
     * 无法自动处理的错误记录下来
     * @param req
     * @param qp
     * @throws IOException
     */
    @WebMethod("tmall/accept_err")
    public void accept_err(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,false);
        Context ctx = new Context();
        ctx.setUser_id("3000000000000000000");
        String TID = qp.checkGetString("TID");
        String ERR_MSG = qp.checkGetString("ERR_MSG");
        // Stores the TID together with the error text for later manual handling.
        GlobalLogics.getTMallLogic().saveErrRecord(TID, ERR_MSG);
    }

    /**
     * 保存活动
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/active_save")
    public boolean active_save(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        // Every campaign field is required, so a request missing any of them fails in
        // checkGetString before saveActive runs.
        String ACTIVE_1 = qp.checkGetString("ACTIVE_1");
        String ACTIVE_1_START = qp.checkGetString("ACTIVE_1_START");
        String ACTIVE_1_END = qp.checkGetString("ACTIVE_1_END");

        String ACTIVE_2 = qp.checkGetString("ACTIVE_2");
        String ACTIVE_2_START = qp.checkGetString("ACTIVE_2_START");
        String ACTIVE_2_END = qp.checkGetString("ACTIVE_2_END");

        String ACTIVE_3 = qp.checkGetString("ACTIVE_3");
        String ACTIVE_3_START = qp.checkGetString("ACTIVE_3_START");
        String ACTIVE_3_END = qp.checkGetString("ACTIVE_3_END");

        String ACTIVE_6 = qp.checkGetString("ACTIVE_6");
        String ACTIVE_6_START = qp.checkGetString("ACTIVE_6_START");
        String ACTIVE_6_END = qp.checkGetString("ACTIVE_6_END");

        String ACTIVE_7 = qp.checkGetString("ACTIVE_7");
        String ACTIVE_7_START = qp.checkGetString("ACTIVE_7_START");
        String ACTIVE_7_END = qp.checkGetString("ACTIVE_7_END");

        String ACTIVE_4 = qp.checkGetString("ACTIVE_4");

        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        String ACTIVE_5 = qp.checkGetString("ACTIVE_5");
        String TMALL_ORDER_NOS = qp.checkGetString("TMALL_ORDER_NOS");

        // Arguments are positional and grouped as campaigns 1, 2, 3, 6 and 7, each followed by its
        // start and end. After them come ACTIVE_4, the SKU, ACTIVE_5 and the order numbers.
        // Reordering them silently mixes up the fields.
        return GlobalLogics.getTMallLogic().saveActive(ACTIVE_1, ACTIVE_1_START, ACTIVE_1_END, ACTIVE_2, ACTIVE_2_START, ACTIVE_2_END, ACTIVE_3,
                ACTIVE_3_START, ACTIVE_3_END, ACTIVE_6, ACTIVE_6_START, ACTIVE_6_END, ACTIVE_7, ACTIVE_7_START, ACTIVE_7_END, ACTIVE_4, TMALL_SKU, ACTIVE_5, TMALL_ORDER_NOS);
    }

    /**
     * 活动批量打标进系统
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/flash_order_pros")
    public RecordSet flash_order_pros(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String ACTIVE_ID = qp.checkGetString("ACTIVE_ID");
        // Uses the single-argument overload, which works only from the campaign id.
        // add_order_pros_manual uses the two-argument form with an explicit number list.
        return GlobalLogics.getTMallLogic().addOrderAttachProductsOrders(ACTIVE_ID);
    }

    /**
     * 从上传的Excel更新活动的天猫订单号
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/update_active_tmall_order_nos")
    public boolean update_active_tmall_order_nos(HttpServletRequest req, QueryParams qp) throws IOException, BiffException {
        PortalContext.getContext(req, qp, true,false);
        String ACTIVE_ID = qp.checkGetString("ACTIVE_ID");
        FileItem file_item = qp.getFile("Filedata");
        // readExcel joins the first-column values with a trailing comma, or returns "" when the
        // file cannot be read or has no rows.
        String TMALL_ORDER_NOS = readExcel(file_item);
        // An unreadable or empty sheet returns false and leaves the campaign unchanged.
        if (TMALL_ORDER_NOS.length() <= 0) return false;
        if (TMALL_ORDER_NOS.length() > 1) {
            // Drops the trailing comma. For example, rows "A" and "B" give "A,B," and become
            // "A,B". A one-character result is passed on unchanged.
            TMALL_ORDER_NOS = TMALL_ORDER_NOS.substring(0, TMALL_ORDER_NOS.length() - 1);
        }
        return GlobalLogics.getTMallLogic().updateActiveTmallOrderNos(ACTIVE_ID, TMALL_ORDER_NOS);
    }

    /**
     * 获取单条活动
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_single_active")
    public Record get_active_tmall_order_nos(HttpServletRequest req, QueryParams qp) throws IOException, BiffException {
        PortalContext.getContext(req, qp, true,false);
        String ACTIVE_ID = qp.checkGetString("ACTIVE_ID");
        // Returns the campaign record as given by getSingleActive.
        return GlobalLogics.getTMallLogic().getSingleActive(ACTIVE_ID);
    }

    /**
     * Reads the uploaded workbook with jxl and returns the first cell of every row of the first
     * sheet, each trimmed and followed by a comma. Read failures are printed and turned into an
     * empty string instead of being thrown.
     */
    private String readExcel(FileItem file_item) throws BiffException {
        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(file_item.getInputStream());
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (wb == null) return "";
        Sheet[] sheet = wb.getSheets();
        int rowNum = 0;

        // 读取第一张表每行第一列，以逗号拼接
        String outStr="";
        if (sheet != null && sheet.length > 0) {
            // The loop bound of 1 limits reading to the first sheet. Any further sheets in the
            // workbook are ignored.
            for (int i = 0; i < 1; i++) {
                rowNum = sheet[i].getRows();
                for (int j = 0; j < rowNum; j++) {
                    Cell[] cells = sheet[i].getRow(j);
                    // A row with no cells makes cells[0] throw. The empty catch skips that row, so
                    // blank rows leave no entry in the result.
                    try {
                        outStr += cells[0].getContents().trim() + ",";
                    } catch (Exception e) {

                    }
                }
            }
        }
        return outStr;
    }

    /**
     * 手工批量添加到赠品表
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/add_order_pros_manual")
    public RecordSet add_order_pros_manual(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,false);
        String ACTIVE_ID = qp.checkGetString("ACTIVE_ID");
        String IMPORT_NOS = qp.checkGetString("IMPORT_NOS");
        // IMPORT_NOS is passed as-is, and splitting it is left to the logic layer.
        return GlobalLogics.getTMallLogic().addOrderAttachProductsOrders(ACTIVE_ID, IMPORT_NOS);
    }

    /**
     * 判断是否在导入订单
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_auto_import")
    public int get_auto_import(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        // Returns the current import flag value as an int.
        return GlobalLogics.getTMallLogic().getAutoImportFlag();
    }

    /**
     * 设置导入订单标记
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/set_auto_import")
    public boolean set_auto_import(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        // Sets the import flag through the logic object. No parameters are read.
        return GlobalLogics.getTMallLogic().setAutoImportFlag();
    }

    /**
     * 根据活动id获取全部打标的订单号
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/active_order_get_all")
    public RecordSet active_order_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String ACTIVE_ID = qp.checkGetString("ACTIVE_ID");
        // The full campaign record, not just its id, is handed to getAllOrderByActiveIdExtend, so
        // the lookup can use the campaign's stored fields.
        Record active = GlobalLogics.getTMallLogic().getSingleActive(ACTIVE_ID);
        return GlobalLogics.getTMallLogic().getAllOrderByActiveIdExtend(active);
    }

    /**
     * 获取所有的活动列表
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/active_get_all")
    public RecordSet active_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        // ALL defaults to 9 and is passed unchanged to getAllActive.
        int ALL = (int)qp.getInt("ALL", 9);
        return GlobalLogics.getTMallLogic().getAllActive(ALL);
    }


    /**
     * 获取产品
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/pro_get_all")
    public RecordSet pro_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String ACTIVE_ID = qp.checkGetString("ACTIVE_ID");
        // The first argument is passed as an empty string, so only the campaign id narrows the
        // product list.
        return GlobalLogics.getTMallLogic().getAllProduct("", ACTIVE_ID);
    }

    /**
     * 关闭活动
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/active_update_status")
    public boolean active_update_status(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String ID = qp.checkGetString("ID");
        // Only the id is sent, so the new status is chosen inside updateActiveStatus.
        return GlobalLogics.getTMallLogic().updateActiveStatus(ID);
    }

    /**
     * 修改活动的多个产品
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/update_active_product")
    public boolean update_active_product(HttpServletRequest req, QueryParams qp) throws IOException {
        // Uses the same (false, true) context flags as update_sku_product.
        PortalContext.getContext(req, qp, false,true);
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        String ACTIVE_ID = qp.checkGetString("ACTIVE_ID");
        // Same "productId@count,..." format and delete-then-save order as update_sku_product. For
        // example, "P2@4" replaces every product of the campaign with P2 at count 4. An empty list
        // changes nothing but still returns true.
        List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
        if (ls.size() > 0) {
            GlobalLogics.getTMallLogic().deleteActiveProduct(ACTIVE_ID);
            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);
                String pro_id = single.get(0);
                // A missing or non-numeric count throws here, after deleteActiveProduct has
                // already cleared the campaign's products.
                int pro_count = Integer.parseInt(single.get(1));
                GlobalLogics.getTMallLogic().saveActiveProduct(ACTIVE_ID, pro_id, pro_count);
            }
        }
        return true;
    }

    /**
     * 后台使用的，批量下单
     * @param req
     * @param qp
     * @throws IOException
     */
    @WebMethod("tmall/get_single")
    public void gets(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String TIDS = qp.checkGetString("TIDS");
        // TIDS is split on commas, and each id is posted separately under the key "TID".
        List<String> ls = StringUtils2.splitList(TIDS, ",", true);
        // The target comes from the "tmall.get.order.url" setting, with a built-in fallback when
        // the key is unset.
        String url = GlobalConfig.get().getString("tmall.get.order.url", "http://203.0.113.10/tmall/get_single");
        for (String t : ls) {
            Map<String, String> props = new HashMap<>();
            props.put("TID", t);
            // Uses 3000 ms connect and read timeouts and ignores the response body. An IOException
            // on one id ends the loop, so later ids are not posted.
            WebUtils.doPost(url, props, 3000, 3000);
        }
    }

    /**
     * 批量下单，后台用
     * @param req
     * @param qp
     * @throws IOException
     */
    @WebMethod("tmall/get_single_batch")
    public void get_single_batch(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true,true);
        String START_TIME = qp.checkGetString("START_TIME");
        String END_TIME = qp.checkGetString("END_TIME");
        // Reads the same "tmall.get.order.url" key as gets, and uses its own fallback address when
        // the key is missing.
        String url = GlobalConfig.get().getString("tmall.get.order.url", "http://203.0.113.10/tmall/get_order");
        Map<String, String> props = new HashMap<>();
        props.put("START_TIME", START_TIME);
        props.put("END_TIME", END_TIME);
        // One post covers the whole time range. The connect timeout is 10000 ms and the read
        // timeout is 10000*30 = 300000 ms (five minutes), which leaves room for a slow bulk fetch.
        WebUtils.doPost(url, props, 10000, 10000*30);
    }

    /**
     * 获取单条订单的状态等信息，用户订单详情
     * @param req
     * @param qp
     * @throws IOException
     */
    @WebMethod("tmall/get_single_local")
    public Record get_single_local(HttpServletRequest req, QueryParams qp) throws IOException {
        // No portal context is built. The TID is read without a default and passed straight to
        // getSingleTmallOrder.
        return GlobalLogics.getTMallLogic().getSingleTmallOrder(qp.getString("TID"));
    }

    /**
     * 获取发货前的订单
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_single_local_before")
    public RecordSet get_single_local_before(HttpServletRequest req, QueryParams qp) throws IOException {
        // Both bounds default to the first ten characters of DateUtils.now(), so an empty request
        // covers only today's channel-"9" orders.
        String START_TIME = qp.getString("START_TIME",DateUtils.now().substring(0,10));
        String END_TIME = qp.getString("END_TIME",DateUtils.now().substring(0,10));
        return GlobalLogics.getTMallLogic().getAllOrders("9", START_TIME, END_TIME);
    }

    /**
     * 获取预定发货日期
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("tmall/get_first_deliver_date")
    public String get_first_deliver_date(QueryParams qp) throws IOException {
        // This is both a web handler and a helper that accept_order calls with its own
        // QueryParams. The state, city and district are required in both uses.
        String RECEIVER_STATE = qp.checkGetString("RECEIVER_STATE");
        String RECEIVER_CITY = qp.checkGetString("RECEIVER_CITY");
        String RECEIVER_DISTINCT = qp.checkGetString("RECEIVER_DISTINCT");
        GlobalService.getOrder();
        // The district is normalized by temp_adapterArea before the area lookup, so the name
        // matched below may differ from the one in the request.
        RECEIVER_DISTINCT = OrderService.temp_adapterArea(RECEIVER_STATE, RECEIVER_CITY, RECEIVER_DISTINCT);
        Record area = GlobalLogics.getSysSold().getAreaByName(RECEIVER_CITY, RECEIVER_DISTINCT);
        // An area not found by city and district falls back to getOtherDaySimple(today, 3),
        // without looking at the products.
        if (area.isEmpty()) return new TimeUtils().getOtherDaySimple(DateUtils.now().substring(0, 10), 3);
        int areaId = (int)area.getInt("AREA_ID");
        String ORDER_PRODUCT_IIDS = qp.checkGetString("ORDER_PRODUCT_IIDS");
        String ORDER_CREATE_TIME = qp.checkGetString("ORDER_CREATE_TIME");
        // ORDER_PRODUCT_IIDS has the form "skuId@qty|skuId@qty". Each SKU expands into its mapped
        // products, with their counts multiplied by qty.
        List<String> l_order = StringUtils2.splitList(ORDER_PRODUCT_IIDS, "|", true);
        RecordSet recs_all_pro = new RecordSet();
        for (String pro_detail : l_order) {
            List<String> order_num_iid = StringUtils2.splitList(pro_detail, "@", true);
            // The first entry that does not split into exactly two parts ends the loop. Products
            // collected from earlier entries are still used.
            if (order_num_iid.size() != 2) break;
            RecordSet sku_detail = GlobalLogics.getTMallLogic().getAllSkuProBase(String.valueOf(order_num_iid.get(0)));
            for (Record d : sku_detail) {
                Record pro = new Record();
                pro.put("PRO_ID", d.getString("PRO_ID"));
                pro.put("PRO_NAME", d.getString("PRO_NAME"));
                pro.put("TRANSPORT_TYPE", d.getString("TRANSPORT_TYPE"));
                pro.put("PRO_NAME_SX", d.getString("PRO_NAME_SX"));
                // For example, if SKU S1 maps to product P with PRO_COUNT 2, the entry "S1@3" adds
                // P with PRO_COUNT 6. A non-numeric qty throws NumberFormatException.
                pro.put("PRO_COUNT", d.getInt("PRO_COUNT")*Integer.parseInt(order_num_iid.get(1)));
                recs_all_pro.add(pro);
            }
        }
        // When no product could be resolved, the date falls back to getOtherDaySimple(today, 4)
        // instead of the area-based calculation.
        if(recs_all_pro.size()<=0) return new TimeUtils().getOtherDaySimple(DateUtils.now().substring(0, 10), 4);
        // One transport type is derived from all products together, and it is passed with channel
        // 9, the area id and the create time to compute the date.
        int orderTransPortType = GlobalLogics.getSysSold().getProductsTransportType(recs_all_pro);
        return GlobalLogics.getTMallLogic().tmallGetFirstDeliverDate(9, areaId, ORDER_CREATE_TIME, orderTransPortType);
    }

    @WebMethod("tmall/set_close_deal")
    public boolean set_close_deal(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,true);
        // All three identifiers are optional and default to empty strings. saveErrClosedDeal
        // decides which of them it uses.
        String ORDER_MAIN_NO = qp.getString("ORDER_MAIN_NO","");
        String ORDER_NO = qp.getString("ORDER_NO","");
        String TID = qp.getString("TID","");
        return GlobalLogics.getTMallLogic().saveErrClosedDeal(ORDER_MAIN_NO,ORDER_NO,TID);
    }
    
    @WebMethod("tmall/get_closed_list")
    public Record get_closed_list(HttpServletRequest req, QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true,true);
        String ORDER_MAIN_NO = qp.getString("ORDER_MAIN_NO","");
        String ORDER_NO = qp.getString("ORDER_NO","");
        String TID = qp.getString("TID","");
        // DEAL defaults to 9. Paging follows the same rule as deliver_import_page_list: page 0 and
        // 20 rows when absent.
        int DEAL = (int)qp.getInt("DEAL", 9);
        
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if (!p.equals("")) PAGE = (int)qp.getInt("PAGE",0);

        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if (c.equals("")) COUNT = 20; else COUNT = (int)qp.getInt("COUNT",20);
        return GlobalLogics.getTMallLogic().getClosedOrderPageList(ctx, ORDER_MAIN_NO, ORDER_NO, DEAL, TID, PAGE, COUNT);
    }
    
    @WebMethod("tmall/set_sf")
    public boolean set_sf(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,true);
        // DELIVER_FLAG defaults to "SF" and CHANNEL_ID to 9. get_sf reads with the same defaults,
        // so a bare set followed by a bare get targets the same entry.
        String DELIVER_FLAG = qp.getString("DELIVER_FLAG","SF");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        boolean b = GlobalLogics.getTMallLogic().updateTmallSf(CHANNEL_ID, DELIVER_FLAG);
        return b;
    }
    
    @WebMethod("tmall/get_sf")
    public Record get_sf(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,true);
        String DELIVER_FLAG = qp.getString("DELIVER_FLAG","SF");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 9);
        Record b = GlobalLogics.getTMallLogic().getTmallSf(CHANNEL_ID, DELIVER_FLAG);
        return b;
    }
    
    
    @WebMethod("tmall/get_refund_list")
    public Record get_refund_list(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,true);
        // STATUS defaults to "WAIT_SELLER_AGREE". The default window runs from
        // getOtherDaySimple(now, -1) at " 00:00:00" up to the current time.
        String STATUS = qp.getString("STATUS", "WAIT_SELLER_AGREE");
        TimeUtils tg = new TimeUtils();
        String before_date = tg.getOtherDaySimple(DateUtils.now(), -1) + " 00:00:00";
        String START_TIME = qp.getString("START_TIME", before_date);
        String END_TIME = qp.getString("END_TIME", DateUtils.now());
        long PAGE = qp.getInt("PAGE", 1);
        // A PAGE of 0 is treated as 1, so page numbering starts at 1 here, unlike the 0-based
        // lists above. For example, PAGE=0 and PAGE=1 return the same page.
        if (PAGE == 0) PAGE = 1;
        // PAGE_SIZE defaults to 40 rows.
        long PAGE_SIZE = qp.getInt("PAGE_SIZE", 40);
        return GlobalLogics.getTMallLogic().getRefundOrder(STATUS, START_TIME, END_TIME, PAGE, PAGE_SIZE);
    }
    
    @WebMethod("tmall/get_refund_refuse_reason")
    public RecordSet get_refund_refuse_reason(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,true);
        String REFUND_ID = qp.checkGetString("REFUND_ID");
        // The refund's current phase, read from the refund record, selects which refuse reasons
        // are returned. An unknown refund yields an empty phase.
        Record refund = GlobalLogics.getTMallLogic().getSingleRefundOrder(REFUND_ID);
        String REFUND_PHASE = refund.getString("refund_phase","");
        refund.getString("refund_version","");
        return GlobalLogics.getTMallLogic().refuseRefundReason(REFUND_ID, REFUND_PHASE);
    }
    
    @WebMethod("tmall/refuse_refund")
    public Record refuse_refund(HttpServletRequest req, QueryParams qp) throws IOException{
        // Failures are reported as a Record with an "ERR" message instead of an exception. The
        // checks run in order: missing id, refund not found, then missing or empty image.
        PortalContext.getContext(req, qp, true,false);
        Record out_record = new Record();
        String REFUND_ID = qp.getString("REFUND_ID","");
        if(REFUND_ID.length()<=0){
            out_record.put("ERR", "refund_id错误");
            return out_record;
        }
        Record refund = GlobalLogics.getTMallLogic().getSingleRefundOrder(REFUND_ID);
        if (refund.isEmpty()){
            out_record.put("ERR", "refund信息无法获取");
            return out_record;
        }
        // Phase and version come from the refund record itself rather than from the caller, so the
        // refusal matches the refund's stored state.
        String REFUND_PHASE = refund.getString("refund_phase","");
        String REFUND_VERSION = refund.getString("refund_version","");
        
        String MESSAGE = qp.getString("MESSAGE","");
        String REFUSE_REASON_ID = qp.getString("REFUSE_REASON_ID","");
        
        FileItem file_item = qp.getFile("Filedata");
        // A refusal needs a non-empty uploaded image. Without one, the refund is not refused and
        // the read-error message is returned.
        if(file_item!=null && file_item.getSize()>0){
            // 保存图片
            Configuration conf = GlobalConfig.get();
            // Keeps only the part after the last backslash, so a client-sent path like
            // "C:\\pics\\proof.JPG" becomes "proof.JPG".
            String FILE_NAME = file_item.getName().substring(
                    file_item.getName().lastIndexOf("\\") + 1,
                    file_item.getName().length());
            String expName = "";
            // The extension is the text after the last dot, "JPG" in the example. A name without a
            // dot gives an empty extension, and the stored name then ends in ".".
            if(FILE_NAME.contains(".")){
                expName = FILE_NAME.substring(FILE_NAME.lastIndexOf(".") + 1,
                        FILE_NAME.length());
            }

            // The stored file gets a generated numeric id as its name plus the original extension,
            // so uploads with the same name do not collide.
            String abc_name = Long.toString(RandomUtils.generateId());
            String new_file_name = abc_name+ "." + expName;
            // The storage implementation is created by reflection from the class name in
            // "service.export.excel.fileStorage".
            StaticFileStorage imgStorage = (StaticFileStorage) ClassUtils2
                    .newInstance(conf.getString("service.export.excel.fileStorage", ""));
            boolean b = Constants.uploadFileSavedLocal(file_item, new_file_name, imgStorage);
            // The public URL is the "static.file.location.root" setting plus "exportFileStorage/"
            // plus the stored name. It is sent to the platform only when the save succeeded.
            String url0 = conf.getString("static.file.location.root")+"exportFileStorage/"+new_file_name;
            if(b){
                return GlobalLogics.getTMallLogic()
                        .refuseRefundOrder(REFUND_ID, REFUND_PHASE, REFUND_VERSION, MESSAGE, REFUSE_REASON_ID, url0);
            }else{
                out_record.put("ERR", "上传的图片保存错误");
                return out_record;
            }
        }else{
            out_record.put("ERR", "上传的图片读取错误");
            return out_record;
        }
    }
    
    @WebMethod("tmall/agree_refund")
    public String agree_refund(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,true);
        String CODE = qp.getString("CODE","");
        String INFOS = qp.checkGetString("INFOS");
        // Every "@" becomes ",", so "a@b" is sent as "a,b". This matches the comma-separated
        // REFUND_INFO that apply_tk_save_erp splits.
        INFOS = INFOS.replace("@", ",");
        String url = GlobalConfig.get().getString("tmall.refund.order.url", "http://203.0.113.10/tmall/agree_refund");
        Map<String, String> props = new HashMap<>();
        props.put("REFUND_INFO", INFOS);
        props.put("CODE", CODE);
        // Posts with 3000 ms timeouts to the configured "tmall.refund.order.url". The JSON reply
        // is parsed, and its "message" field is returned as the response.
        String rsp = WebUtils.doPost(url, props, 3000, 3000);
        Record r = Record.fromJson(rsp);
        return r.getString("message");
    }
    
    @WebMethod("tmall/apply_tk_save_erp")
    public void apply_tk(HttpServletRequest req, QueryParams qp) throws IOException {
        // As in accept_order, the portal context is discarded, and a fresh Context with a fixed
        // user id is used for the ERP refund records.
        PortalContext.getContext(req, qp, true,false);
    	Context ctx = new Context();
        ctx.setUser_id("3000000000000000000");
        String REFUND_INFO = qp.getString("REFUND_INFO");
        L.debug(null, "apply_tk_save_erp REFUND_INFO="+REFUND_INFO);
        // REFUND_INFO is a comma-separated list of entries. Each entry is split on "|", and its
        // first part is the refund id.
        List<String> ls = StringUtils2.splitList(REFUND_INFO, ",", true);
        List<String> tids = new ArrayList<String>();
        for(String l:ls){
            List<String> single_refund = StringUtils2.splitList(l, "|", true);
            String refund_id = single_refund.get(0);
            Record refund = GlobalLogics.getTMallLogic().getSingleRefundOrder(refund_id);
            String tid = refund.getString("tid");
            L.debug(null, "apply_tk_save_erp refund=" + refund);
            // Refund ids with no refund record are skipped, and their tid is not queued for
            // cleanup.
            if (refund.isEmpty()) continue;
            // Looks up the channel-9 main order for the refund's tid. When none is found, no ERP
            // refund is written, but the tid is still queued for cleanup below.
            Record order_main = GlobalLogics.getSysSold().getChannelOrderMainStatus(9, refund.getString("tid")).getFirstRecord();
            if (!order_main.isEmpty()) {
            	 String ORDER_MAIN_NO = order_main.getString("ORDER_MAIN_NO");
                 //退款类型。  1 全退 ; 2 部分退货 ;
                 int REFUND_ORDER_TYPE = 2;
                 float orderPayAmount = Float.parseFloat(order_main.getString("PAY_AMOUNT"));
                 float hasTkAll = GlobalLogics.getSysSold().getAllTkNow(ORDER_MAIN_NO);
                 float t = 0;
                 t = hasTkAll + refund.getFloat0("refund_fee");
                 // Amounts are compared in whole cents through Math.round(x * 100), so float error
                 // in the sum does not block the equality check. For example, paid 100.00, earlier
                 // refunds 60.00 and fee 40.00 give 10000 == 10000, which is a full refund (type
                 // 1). A fee of 20.00 gives 8000, which stays partial (type 2).
                 if(Math.round(t * 100) == Math.round(orderPayAmount * 100)) REFUND_ORDER_TYPE = 1;
                 // A total above the paid amount, such as 60.00 plus 50.00 against 100.00 (11000 >
                 // 10000), is logged and skipped. The tid is then not added to the cleanup list.
                 if(Math.round(t * 100) > Math.round(orderPayAmount * 100)) {
                	 L.debug(null, "apply_tk_save_erp refund_fee=" + t + " 大于=" + orderPayAmount);
                	 continue;
                 }
                 // Records the refund with the main order, the paid amount, this refund's fee, the
                 // computed type and the refund reason, which defaults to empty.
                 GlobalLogics.getSysSold().erpFinishTkSingle(ctx, order_main, 6, refund_id, orderPayAmount, refund.getFloat0("refund_fee"), REFUND_ORDER_TYPE, refund.getString("reason", ""));
            }
            // Each tid is queued once, even if several refunds in the request share it.
            if(!tids.contains(tid)) tids.add(tid);
        }
        // After all entries are processed, the import record of each queued tid is removed for
        // channel 9.
        for(String l:tids) GlobalLogics.getSysSold().deleteImportOrderMainNo(9, l);
    }
    
    @WebMethod("tmall/get_post_record_list")
    public Record get_post_record_list(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,true);
        String TID = qp.getString("TID","");
        // YZ_STATUS and IMP_STATUS default to 999, and STATUS defaults to empty. Paging follows
        // the same rule as the other lists: page 0 and 20 rows when absent.
        int YZ_STATUS = (int)qp.getInt("YZ_STATUS", 999);
        int IMP_STATUS = (int)qp.getInt("IMP_STATUS", 999);
        String UPDATE_TIME_LEFT = qp.getString("UPDATE_TIME_LEFT","");
        String UPDATE_TIME_RIGHT = qp.getString("UPDATE_TIME_RIGHT","");
        String STATUS = qp.getString("STATUS","");
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if (!p.equals("")) PAGE = (int)qp.getInt("PAGE",0);
        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if (c.equals("")) COUNT = 20; else COUNT = (int)qp.getInt("COUNT",20);
        return GlobalLogics.getTMallLogic().getAllPostRecord(TID, UPDATE_TIME_LEFT, UPDATE_TIME_RIGHT, STATUS, YZ_STATUS, IMP_STATUS, PAGE, COUNT);
    }
    
    @WebMethod("tmall/get_post_record_single")
    public Record get_post_record_single(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,true);
        String TID = qp.checkGetString("TID");
        // TID is required, and the single post record comes from singlePostRecord.
        return GlobalLogics.getTMallLogic().singlePostRecord(TID);
    }
    @WebMethod("tmall/update_money")
    public int update_money(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true,false);
        // S and E are read without defaults and passed to updateTmallOrderPrice. Its int result is
        // returned.
        return GlobalLogics.getTMallLogic().updateTmallOrderPrice(qp.getString("S"), qp.getString("E"));
    }

}
