/*
 * Serves the "offline_order/..." web endpoints for offline orders. The endpoints query and export
 * orders to Excel, create normal and dispatcher orders, edit single fields, build print data for
 * order sheets and box labels, save occupied-batch products and handle waiting orders. Each
 * endpoint reads its parameters from JsonParams or QueryParams and hands the work to the shared
 * Offline logic object or to GlobalLogics, GlobalService and OrderUtil helpers. It then wraps the
 * outcome in a Record or BackResult. After a write, the code calls sync methods such as
 * sync_channelProQuantity or sync_order_offline_trueTotal, so totals and channel quantities follow
 * the change.
 */
package com.mirifen.repertory.offlineOrder.servlet;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_users;
import com.mirifen.quartz.order.AutoOrderFencangList;
import com.mirifen.quartz.order.OpenOrderShowStatusJob;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.PackageScanner;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.offlineOrder.logic.Offline;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.offlineOrder.service.OrderService;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.web.ItemRpcService;
import com.beltabex.service.production.plan.service.ProductionPlanService;
import com.beltabex.service.sold.product.bean.bo.ProductBO;
import com.beltabex.service.sold.web.SoldRpcService;
import com.beltabex.service.storage.web.StorageRpcService;
import com.beltabex.service.storage.web.bean.StockApplyItemVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.quartz.JobExecutionException;
import org.springframework.stereotype.Controller;

/**
 * Spring registers the class as a controller, and its WebMethod annotations map each public method
 * to a request path. Private helpers serve only the print and save endpoints.
 */
@Controller
public class OrderServlet extends PreparedFilterServlet {
    /**
     * Offline logic instance fetched once from GlobalLogics when the servlet is built. Most
     * endpoints below go through it, while a few call GlobalLogics.getOffline() directly.
     */
    private Offline offline = GlobalLogics.getOffline();
    /**
     * Injected scanner; used only to look up the AutoOrderFencangList job collection in autoOrder.
     */
    @Resource
    PackageScanner scanner;

    /**
     * Used only by save_offline_product, to write production plan quantities for fenCang orders.
     */
    @Resource
    ProductionPlanService productionPlanService;

    /**
     * Used only by saveApplyItemBySourceCode, to store the stock apply item against the order
     * number.
     */
    @Resource
    StorageRpcService storageRpcService;
    /**
     * Used only by saveApplyItemBySourceCode, to resolve the item's unit id.
     */
    @Resource
    ItemRpcService itemRpcService;
    /**
     * Used only by saveApplyItemBySourceCode, to load the product price and map a product id to an
     * item id.
     */
    @Resource
    SoldRpcService soldRpcService;


    /**
     * Runs every job in the scanned list one after another on the request thread, passing a null
     * execution context. If one job throws JobExecutionException, the loop stops there and the
     * exception propagates, so later jobs are skipped.
     */
    @WebMethod(value = "offline_order/autoOrder")
    public Object autoOrder() throws JobExecutionException {
        AutoOrderFencangList jobs = scanner.get(AutoOrderFencangList.class);
        for (JobLog job : jobs) {
            job.execute(null);
        }
        return "";
    }

    /**
     * Unlike query_offline, both pick dates are required here. ORDER_NO and MEMBER_NAME are
     * trimmed before the query.
     */
    @WebMethod(value = "offline_order/getOfflineInfo")
    public Record getOfflineInfo(JsonParams q) {
        String pick_beginDate = q.checkGetString("pick_beginDate");
        String pick_endDate = q.checkGetString("pick_endDate");
        String OFFLINE_TYPE_ID = q.getStringDef("OFFLINE_TYPE_ID");
        String ORDER_NO = q.getStringDef("ORDER_NO").trim();
        String KW_ID = q.getStringDef("KW_ID");
        String MEMBER_NAME = q.getStringDef("MEMBER_NAME").trim();
        String MEMBER_ID = q.getStringDef("MEMBER_ID");
        RecordSet rs = offline.query_offline(pick_beginDate, pick_endDate, OFFLINE_TYPE_ID, ORDER_NO, KW_ID, MEMBER_NAME, MEMBER_ID);
        // Loads the package batches for all returned order numbers in one call rather than one
        // call per order.
        RecordSet batchs = OrderUtil.getOrderPackageBatch_by_orderNo(rs.getStringColumnValues("ORDER_NO"));
        Tools.formatProName(batchs);
        // Attaches to each order, under "batch", the subset of the loaded batches whose ORDER_NO
        // equals that order's number. An order without batches gets whatever empty result findsEq
        // yields.
        for ( Record e : rs){
            e.put("batch",batchs.findsEq("ORDER_NO",e.getString("ORDER_NO")));
        }
        return Record.of("data",rs);
    }

    /**
     * Reuses query_offline_excel with the same parameters and turns each returned row into one
     * spreadsheet line. Each row must carry a "pros" record set and an "ORDER" record.
     */
    @WebMethod(value = "offline_order/excel_order_to_fastDeliver")
    public Object  excel_order_to_fastDeliver(JsonParams q){
        RecordSet data = query_offline_excel(q).getRecordSet("data");
        ExcelContext c = new ExcelContext();
        c.sheetName = "示例tob";
        // The fourteen titles line up in order with the record keys a through m below, with g1
        // sitting between g and h. Key "a" is left blank, so the first column is always empty.
        c.titles.addAll(Arrays.asList("编号", "公司", "地址", "配送日期", "收货时间", "盒数", "箱数", "规格", "联系人", "联系方式", "类型", "产品", "提货日期","备注"));

        for (Record e : data) {
            double box_amount = Tools.safe(e.getFloat("TRUE_TOTAL_AMOUNT") / Constants.CHANNEL_BOX_SIZE, 1.0);
            RecordSet pros = e.getRecordSet("pros");
            String pro = "";
            // Joins the products as NAME:QUANTITY followed by "|". For example, products X×2 and
            // Y×3 give "X:2|Y:3|", with a trailing separator.
            for ( Record r : pros){
                pro += r.getString("PRODUCT_NAME") + ":" + r.getString("QUANTITY") + "|";
            }
            Record order = e.getRecord("ORDER");
            Record d = new Record()
                    .set("a", "")
                    .set("b", e.getString("OFFLINE_MEMBER_NAME"))
                    .set("c", e.getString("PROVINCE") + e.getString("CITY") + e.getString("AREA") + e.getString("ADDRESS"))
                    .set("d", DateUtils.formatDate(order.getString("DELIVER_DATE"),"yyyy-MM-dd"))
                    .set("e", order.getString("DELIVER_TIME"))
                    .set("f", e.getString("TRUE_TOTAL_AMOUNT"))
                    .set("g", e.getString("BOX_AMOUNT") +"箱")
                    .set("g1", order.getString("SPEC") +"")
                    .set("h", e.getString("CONSIGNEE_NAME"))
                    .set("i", e.getString("CONSIGNEE_PHONE"))
                    .set("j", e.getString("OFFLINE_TYPE_NAME"))
                    .set("k", pro)
                    .set("l", order.getString("PICKUP_TIME"))
                    .set("m", e.getString("REMARK"));
            c.data.add(d);
        }
        return Tools.excelResult(c);
    }

    /**
     * Recomputes TRUE_TOTAL_AMOUNT for every order picked in the date range, optionally limited to
     * one offline type, and reports how many were refreshed, changed and succeeded.
     */
    @WebMethod(value = "offline_order/fush_error")
    public Object fush_error(JsonParams q){
        String pick_beginDate = q.checkGetString("pick_beginDate");
        String pick_endDate = q.checkGetString("pick_endDate");
        String offlineTypeId = q.getStringDef("OFFLINE_TYPE_ID");

        List success = new ArrayList();
        List err = new ArrayList();
        List update = new ArrayList();

        RecordSet orders = offline.query_order_by_pickDate(pick_beginDate,pick_endDate,offlineTypeId);
        for (Record e : orders) {
            String orderNo = e.getString("ORDER_NO");
            String old_total = e.getString("TRUE_TOTAL_AMOUNT");
            // The sync result decides success or failure. The line after it relies on the sync
            // leaving the refreshed order record in Current, and reads the new total from there.
            boolean b = GlobalLogics.getOffline().sync_order_offline_trueTotal(orderNo);
            String new_total = Tools.safe(Current.get(), Record.class).getString("TRUE_TOTAL_AMOUNT");
            if ( b == true ){
                success.add(orderNo);
                // An order counts as changed only when it synced successfully and its total string
                // differs from the value read before the sync.
                if ( !new_total.equals(old_total) ) update.add(orderNo);
            }else{
                err.add(orderNo);
            }
        }
        // Example: 5 orders, 1 failing and 2 with new totals, give counts of 5 refreshed, 2
        // changed and 4 succeeded. The failed order numbers are then appended, joined by commas.
        String msg = "共刷新" + orders.size() + "条, 更改 " +  update.size() + "条, 成功" +  success.size() + "条";
        if ( !err.isEmpty() ){
            msg += " ,失败订单为:" + SqlUtils.joinUnique(",",err);
        }

        return BackResult.data(Record.of("msg",msg));
    }

    /**
     * 生成待推\退的订单数据
     */
    @WebMethod(value = "offline_order/gen_diTui_order")
    public Object gen_diTui_order(JsonParams q){
        // PICK_DATE and CITY_NAME are required. KW_ID falls back to the default plan warehouse id
        // when the request leaves it out.
        String date = q.checkGetString("PICK_DATE");
        String cityName = q.checkGetString("CITY_NAME");
        String kwId = q.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
        Record order = offline.gen_diTui_order(date,cityName,kwId);
        return BackResult.data(order);
    }

    /**
     * 获取打印订单的信息
     */
    @WebMethod(value = "offline_order/printOrder")
    public Object printOrder(JsonParams q) {
        // Builds the data for an order print sheet: the order, its products, its package batches
        // and the packages with per-batch breakdowns.
        String orderNo = q.checkGetString("ORDER_NO");
        Record result = new Record();
        RecordSet allPros = GlobalLogics.getSysProduct().getAllProduct();
        Record offline = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
        RecordSet batchs = OrderUtil.getOrderPackageBatch_by_orderNo(orderNo);
        // Copies each product's catalogue fields onto the batch row with the same PRO_ID, so the
        // print data has names and specs next to counts.
        for (Record r : batchs){
            Record m = allPros.find("PRO_ID",r.getString("PRO_ID"));
            m.copyTo(r);
        }
        // The back counter travels inside the request params across the recursive calls, which
        // limits the retries.
        int back = (int)q.getInt("back",0);
        // Trace: the first call has back 0; on a mismatch it sets back to 1, resyncs and recurses.
        // A second mismatch sets back to 2. The third call no longer retries and continues with
        // whatever counts it has.
        if (offline.getInt("TRUE_TOTAL_AMOUNT") != batchs.sumInt("PRO_COUNT")  && back < 2)  { //数量不对就刷新重试2次
            q.put("back",back+1);
            GlobalLogics.getOffline().sync_order_offline_trueTotal(orderNo);
            return printOrder(q);
        }
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        RecordSet pros = OrderUtil.getOrderPro_by_orderNo(orderNo);
        // Product rows are keyed by PRODUCT_ID rather than PRO_ID, so the catalogue lookup uses
        // that column.
        for (Record r : pros){
            Record m = allPros.find("PRO_ID",r.getString("PRODUCT_ID"));
            m.copyTo(r);
        }
        RecordSet orderPackage = OrderUtil.getOrderPackage_by_orderNo(Arrays.asList(orderNo));
        RecordSet orderPackagePro = OrderUtil.getOrderPackagePro_by_orderNo(orderNo);
        // packageQuantity is the number of packages on the order, unlike printOrder_box, where it
        // is the total number of boxes.
        result.set("order",order).set("pros",pros).set("batchs",batchs).set("packageQuantity",orderPackage.size()).set("offline",offline);
        // Each package gets its product lines split by production batch; see formatPackageBatch.
        result.set("orderPackage",formatPackageBatch(batchs,orderPackage,orderPackagePro));
        return BackResult.data(result);
    }

    /**
     * 获取打印彩箱标签的信息
     */
    @WebMethod(value = "offline_order/printOrder_box")
    public Object printOrder_box(JsonParams q) {
        String orderNo = q.checkGetString("ORDER_NO");
        Record result = new Record();
        RecordSet allPros = GlobalLogics.getSysProduct().getAllProduct();
        Record offline = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
        RecordSet batchs = OrderUtil.getOrderPackageBatch_by_orderNo(orderNo);
        for (Record r : batchs){
            Record m = allPros.find("PRO_ID",r.getString("PRO_ID"));
            m.copyTo(r);
        }
        int back = (int)q.getInt("back",0);
        if (offline.getInt("TRUE_TOTAL_AMOUNT") != batchs.sumInt("PRO_COUNT")  && back < 2)  { //数量不对就刷新重试2次
            q.put("back",back+1);
            GlobalLogics.getOffline().sync_order_offline_trueTotal(orderNo);
            return printOrder_box(q);
        }
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        RecordSet pros = OrderUtil.getOrderPro_by_orderNo(orderNo);
        for (Record r : pros){
            Record m = allPros.find("PRO_ID",r.getString("PRODUCT_ID"));
            m.copyTo(r);
        }
        // Box counts come from the order's waiting-check record. SEQUENCE_DATA holds the pro_id
        // list and SEQUENCE_INFO holds count and free arrays that run parallel to it.
        Record wait = GlobalLogics.getChannelManage().getOrder().query_orderWaitCheck_by_order_no(orderNo);
        JsonParams wait_info = new JsonParams(wait.getString("SEQUENCE_INFO"));
        JsonParams wait_data = new JsonParams(wait.getString("SEQUENCE_DATA"));

        JSONArray pro_ids = wait_data.getArray("pro_id");

        // OFFLINE_TYPE is read as a string with a fixed default and only passed on to
        // getReallyBoxProCount.
        String OFFLINE_TYPE = wait_info.getString("OFFLINE_TYPE","4");

        // Each missing array is replaced with an empty one, so the loop below reads 0 for it at
        // every index.
        JSONArray count_12 = wait_info.getArray("count_12");
        if ( count_12 == null ) count_12 = new JSONArray();
        JSONArray count_60 = wait_info.getArray("count_60");
        if ( count_60 == null ) count_60 = new JSONArray();
        JSONArray free_12 = wait_info.getArray("free_12");
        if ( free_12 == null ) free_12 = new JSONArray();
        JSONArray free_60 = wait_info.getArray("free_60");
        if ( free_60 == null ) free_60 = new JSONArray();

        RecordSet recs = new RecordSet();

        // A non-empty count or free array is read at index i, so it must be at least as long as
        // pro_ids.
        for ( int i = 0; i < pro_ids.size(); i++){
            String pro_id = pro_ids.getString(i);
            int c12 = count_12.size() > 0 ? count_12.getInteger(i) : 0 ;
            int c60 = count_60.size() > 0 ? count_60.getInteger(i) : 0 ;
            int f12 = free_12.size() > 0 ? free_12.getInteger(i) : 0 ;
            int f60 = free_60.size() > 0 ? free_60.getInteger(i) : 0 ;


            // Paid and free quantities of the same size are added into one row per (BOX_SPEC,
            // PRO_ID). Example: for product A, count_12=2, free_12=1 and count_60=1 give the rows
            // (A,12,3) and (A,60,1).
            if ( c12 > 0 ) {
                int BOX_SPEC = 12;
                // Filters by box size first and then by product. An empty Record means no row
                // exists yet, so a new one is added instead of incremented.
                Record r = recs.findsEq("BOX_SPEC", BOX_SPEC).findEq("PRO_ID", pro_id);
                if (r.isEmpty()) {
                    Record t = new Record();
                    t.put("PRO_ID", pro_id);
                    t.put("BOX_SPEC", BOX_SPEC);
                    t.put("COUNT", c12);
                    recs.add(t);
                }else{
                    r.put("COUNT",r.getInt("COUNT") + c12);
                }
            }
            if ( f12 > 0 ) {
                int BOX_SPEC = 12;
                Record r = recs.findsEq("BOX_SPEC", BOX_SPEC).findEq("PRO_ID", pro_id);
                if (r.isEmpty()) {
                    Record t = new Record();
                    t.put("PRO_ID", pro_id);
                    t.put("BOX_SPEC", BOX_SPEC);
                    t.put("COUNT", f12);
                    recs.add(t);
                }else{
                    r.put("COUNT",r.getInt("COUNT") + f12);
                }
            }

            if ( c60 > 0 ) {
                int BOX_SPEC = 60;
                Record r = recs.findsEq("BOX_SPEC", BOX_SPEC).findEq("PRO_ID", pro_id);
                if (r.isEmpty()) {
                    Record t = new Record();
                    t.put("PRO_ID", pro_id);
                    t.put("BOX_SPEC", BOX_SPEC);
                    t.put("COUNT", c60);
                    recs.add(t);
                }else{
                    r.put("COUNT",r.getInt("COUNT") + c60);
                }
            }

            if ( f60 > 0 ) {
                int BOX_SPEC = 60;
                Record r = recs.findsEq("BOX_SPEC", BOX_SPEC).findEq("PRO_ID", pro_id);
                if (r.isEmpty()) {
                    Record t = new Record();
                    t.put("PRO_ID", pro_id);
                    t.put("BOX_SPEC", BOX_SPEC);
                    t.put("COUNT", f60);
                    recs.add(t);
                }else{
                    r.put("COUNT",r.getInt("COUNT") + f60);
                }
            }
        }

        // Sums COUNT over all rows, so in the example above box_count is 4 whatever the box sizes.
        int box_count = 0;
        for ( Record r : recs){
            Record p = allPros.findEq("PRO_ID",r.getString("PRO_ID"));
            p.copyTo(r);

            // The production date printed on a label comes from the batch row that findEq returns
            // for the product. With several batches for one product, only that one date is used.
            Record b = batchs.findEq("PRO_ID",r.getString("PRO_ID"));

            r.put("PRODUCTION_DATE",b.getString("PRODUCTION_DATE"));
            // getReallyBoxProCount is asked for the per-box product count of one box of this size.
            // Multiplying by COUNT gives PRO_REALLY_COUNT; for example, a per-box count of 12 and
            // 3 boxes give 36.
            int REALLY_COUNT = GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(r.getString("PRO_ID"),(int)r.getInt("BOX_SPEC"),1,OFFLINE_TYPE);
            r.put("PRO_REALLY_COUNT",REALLY_COUNT *r.getInt("COUNT") );
            box_count+=r.getInt("COUNT");
        }

        result.set("order",order).set("pros",pros).set("batchs",batchs).set("packageQuantity",box_count).set("box_batchs",recs).set("offline",offline);
        return BackResult.data(result);
    }


    /**
     * 相关接单信息
     */
    @WebMethod(value = "offline_order/create_order")
    public Record create_order(JsonParams q){
        // OrderCreate takes the raw request params and does the validation and insert; this
        // endpoint only checks the result and follows up.
        OrderCreate orderCreate = new OrderCreate(q);
        ServiceResult result = orderCreate.create();
        // The assert runs only when assertions are enabled, so the explicit throw on the next line
        // is what stops a failed creation in normal runs.
        assert result.success() : result.getFirstErrorMessage();
        if ( result.success() == false ) throw new ServerException( result.getFirstErrorMessage());
        // Channel quantities are synced only when creation produced a non-empty order number.
        if ( orderCreate.getOrderNo() != null && orderCreate.getOrderNo().length() > 0 ){
            offline.sync_channelProQuantity(orderCreate.getOrderNo());
        }
        // The response carries the OrderCreate object itself under "ORDER", together with the raw
        // ServiceResult.
        return Record.of("success", true, "ORDER", orderCreate, "result", result);
    }

    @WebMethod(value = "offline_order/update_order_tel")
    public Object update_order_tel(JsonParams q) {
        String orderNo = q.checkGetString("ORDER_NO");
        String tel = q.checkGetString("TEL");
        // The edit's success flag is returned as is; a failed edit does not throw, unlike the
        // quantity update below.
        boolean s = GlobalService.getOrder().edit_offlineTel(orderNo,tel).success();
        return BackResult.success(s);
    }


    @WebMethod(value = "offline_order/update_order_boxAmount")
    public Object update_order_boxAmount(JsonParams q) {
        String orderNo = q.checkGetString("ORDER_NO");
        String BOX_AMOUNT = q.checkGetString("BOX_AMOUNT");
        // BOX_AMOUNT is passed through as the string received, without any numeric check here.
        boolean s = GlobalLogics.getOffline().update_order_boxAmount(orderNo,BOX_AMOUNT);
        return BackResult.success(s);
    }

    @WebMethod(value = "offline_order/update_order_remark")
    public Object update_order_remark(JsonParams q) {
        String orderNo = q.checkGetString("ORDER_NO");
        String remark = q.checkGetString("REMARK");
        boolean s = GlobalService.getOrder().edit_offlineRemark(orderNo,remark).success();
        return BackResult.success(s);
    }

    @WebMethod(value = "offline_order/update_addressDetail")
    public Object update_offlineAddressDetail(JsonParams q) {
        String orderNo = q.checkGetString("ORDER_NO");
        String addressDetail = q.checkGetString("ADDRESS_DETAIL");
        boolean s = GlobalService.getOrder().edit_offlineAddressDetail(orderNo,addressDetail).success();
        return BackResult.success(s);
    }

    @WebMethod(value = "offline_order/update_order_proQuantity")
    public Record update_order_proQuantity(HttpServletRequest req, JsonParams q){
        // Takes the request context and query params and passes them to the order service together
        // with the raw request.
        Context context = Current.getContext();
        QueryParams qp = q.getQueryParams();
        //未传仓库时使用默认仓
        qp.put("KW_ID",qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId()));

        // A failed edit is turned into a ServerException with the service's first error message
        // instead of a false flag.
        ServiceResult result = GlobalService.getOrder().edit_offlineProQuantity(req,qp,context);
        if ( result.success() == false ) throw new ServerException( result.getFirstErrorMessage());
        return Record.of("success",true);

    }



    /**
     * Raises the order's print count, then writes one print record per package of the order. The
     * response reports only whether the print count was raised.
     */
    @WebMethod(value = "offline_order/update_addPrintNum")
    public Record update_addPrintNum(HttpServletRequest req, QueryParams qp, JsonParams q){
        // The portal context is built here only to supply the user id stored on each print record.
        Context ctx = PortalContext.getContext(req,qp,true,true);
        boolean b  = GlobalLogics.getOffline().addPrintNum(q.checkGetString("ORDER_NO"));

        Record order = GlobalLogics.getSysSold().getSingleOrderNo(q.checkGetString("ORDER_NO"),false);
        RecordSet packages = GlobalLogics.getSysSold().getPackageCodeByOrderNo(q.getString("ORDER_NO"));
        for ( Record r : packages ){
            String PACKAGE_TYPE_ID = r.getString("PACKAGE_TYPE_ID");
            RecordSet material = GlobalLogics.getSysSold().getPackageMaterial(PACKAGE_TYPE_ID);

            // Builds the packing material text as NAME(COUNT) repeated with no separator. For
            // example, two materials give "Box(1)Tape(2)".
            String mStr = "";
            for ( Record m : material ){
                mStr += m.getString("WL_NAME") + "(" + m.getString("WL_COUNT") + ")";
            }

            // The consignee text is name and phone joined directly, then province, city and area
            // separated by single spaces, then address and house number joined directly.
            GlobalLogics.getSysSold().saveOrderPrintRecord(
                    q.getString("ORDER_NO"),
                    r.getString("PACKAGE_CODE"),
                    DateUtils.now(),
                    order.getString("DELIVER_ID"),
                    order.getString("DELIVER_NAME"),
                    r.getString("WAYBILL_NO"),
                    r.getString("PRO_DETAIL"),
                    mStr,
                    ctx.getUser_id(),
                    order.getString("CONSIGNEE_NAME") + order.getString("CONSIGNEE_PHONE") + " " +
                            order.getString("CONSIGNEE_PROVINCENAME") + " " +
                            order.getString("CONSIGNEE_CITYNAME") + " " +
                            order.getString("CONSIGNEE_AREANAME") + " " +
                            order.getString("CONSIGNEE_ADDR") +
                            order.getString("CONSIGNEE_HOUSENUM"),
                    1);
        }


        return Record.of("success",b);
    }

    @WebMethod(value = "offline_order/query_offline_member_by_typeId")
    public Record query_offline_member_by_typeId(JsonParams q){
        RecordSet rs = offline.query_offline_member_by_typeId(q.getString("OFFLINE_TYPE_ID"));
        return Record.of("list",rs);
    }

    /**
     * All filters are optional here; dates and ORDER_NO or MEMBER_NAME default through
     * getStringDef, and the last two are trimmed. query_offline_dispatch and query_offline_mendian
     * reuse this method after overriding one filter.
     */
    @WebMethod(value = "offline_order/query_offline")
    public Record query_offline(JsonParams q){
        String pick_beginDate = q.getStringDef("pick_beginDate");
        String pick_endDate = q.getStringDef("pick_endDate");
        String OFFLINE_TYPE_ID = q.getStringDef("OFFLINE_TYPE_ID");
        String ORDER_NO = q.getStringDef("ORDER_NO").trim();
        String KW_ID = q.getStringDef("KW_ID");
        String MEMBER_NAME = q.getStringDef("MEMBER_NAME").trim();
        String MEMBER_ID = q.getStringDef("MEMBER_ID");

        RecordSet rs = offline.query_offline(pick_beginDate,pick_endDate,OFFLINE_TYPE_ID,ORDER_NO,KW_ID,MEMBER_NAME,MEMBER_ID);
        return Record.of("data",rs);
    }

    @WebMethod(value = "offline_order/query_offline_excel")
    public Record query_offline_excel(JsonParams q){
        String pick_beginDate = q.getStringDef("pick_beginDate");
        String pick_endDate = q.getStringDef("pick_endDate");
        String OFFLINE_TYPE_ID = q.getStringDef("OFFLINE_TYPE_ID");
        String ORDER_NO = q.getStringDef("ORDER_NO").trim();
        String KW_ID = q.getStringDef("KW_ID");
        String MEMBER_NAME = q.getStringDef("MEMBER_NAME").trim();
        String MEMBER_ID = q.getStringDef("MEMBER_ID");

        // Same filters as query_offline, but query_offline_excel returns rows that
        // excel_order_to_fastDeliver expects to hold nested "pros" and "ORDER" data.
        RecordSet rs = offline.query_offline_excel(pick_beginDate,pick_endDate,OFFLINE_TYPE_ID,ORDER_NO,KW_ID,MEMBER_NAME,MEMBER_ID);
        return Record.of("data",rs);
    }


    @WebMethod(value = "offline_order/query_offline_dispatch")
    public Record query_offline_dispatch(JsonParams q){

        // Any OFFLINE_TYPE_ID sent by the client is replaced with the comma-joined fenCang and
        // menDianId types before delegating.
        List offlineTypeId = Arrays.asList(InventoryConfig.fenCang,InventoryConfig.menDianId);
        q.put("OFFLINE_TYPE_ID",SqlUtils.joinUnique(",",offlineTypeId));
        return query_offline(q);
    }


    @WebMethod(value = "offline_order/query_offline_mendian")
    public Record query_offline_mendian(JsonParams q){
        // Any MEMBER_ID sent by the client is replaced with the comma-joined warehouse ids from
        // ChannelUtil.getMendianKwId.
        String MEMBER_ID = SqlUtils.joinUnique(",",ChannelUtil.getMendianKwId());
        q.put("MEMBER_ID",MEMBER_ID);
        return query_offline(q);
    }



    @WebMethod(value = "offline_order/report_offline")
    public Record report_offline(JsonParams q){
        // Both pick dates are required; the offline type filter is optional.
        String pick_beginDate = q.checkGetString("pick_beginDate");
        String pick_endDate = q.checkGetString("pick_endDate");
        String OFFLINE_TYPE_ID = q.getStringDef("OFFLINE_TYPE_ID");
        RecordSet rs = offline.report_offline(pick_beginDate,pick_endDate,OFFLINE_TYPE_ID);

        return Record.of("data",rs);
    }

    @WebMethod(value = "offline_order/query_offlineType")
    public Record query_offlineType(JsonParams q){
        RecordSet rs = offline.query_offlineType();
        // Returns the types both as a list and as a map keyed by OFFLINE_TYPE_ID, so callers can
        // look a type up by id.
        return Record.of("list",rs, "map", rs.toRecordMap("OFFLINE_TYPE_ID"));
    }

    @WebMethod(value = "offline_order/query_occupyBatch_by_orderNo")
    public Record query_occupyBatch_by_orderNo(JsonParams q){
        String orderNo = q.checkGetString("ORDER_NO");
        // The occupied batches are returned as a map keyed by PRO_ID rather than as a list.
        Object rs = offline.query_occupyBatchAll_by_orderNo(orderNo).toRecordMap("PRO_ID");
        return Record.of("data",rs);
    }

    @WebMethod(value = "offline_order/openOrderShowStatus")
    public Object openOrderShowStatus(JsonParams q) throws JobExecutionException {
        // Runs the job directly on the request thread with a null execution context and reports
        // success when it returns without throwing.
        new OpenOrderShowStatusJob().execute(null);
        return BackResult.success(true);
    }

    @WebMethod(value = "offline_order/updateOrderStatus_send")
    public Object updateOrderStatus_send(JsonParams q){
        String orderNo = q.checkGetString("ORDER_NO");
        // Raises the print count, sets the order status and resyncs channel quantities. Only the
        // status update's result is returned.
        offline.addPrintNum(orderNo);
        boolean s =  offline.updateOrderStatus(orderNo,10);
        offline.sync_channelProQuantity(orderNo);
        return BackResult.success(s);
    }

    @WebMethod(value = "offline_order/t2")
    public Object t2(HttpServletRequest req, QueryParams qp) {
        offline.sync_channelProQuantity("2018050818011954830");
        return BackResult.success(true);
    }

    @WebMethod(value = "offline_order/test")
    public void test(HttpServletRequest req, QueryParams qp) {
        RecordSet allOrders = new RecordSet();
        if (qp.getInt("type",0) == 0) {
            allOrders = offline.queryOrderPickDate(qp.getString("S"), qp.getString("E"));
        } else {
            List<Integer> type2 = new ArrayList<>();
            type2.add(42);
            allOrders = GlobalLogics.getSysSold().getOrderByReportType(qp.getString("S"),qp.getString("E"),new ArrayList<>(), type2);
        }

        for ( Record r : allOrders ){
            if (qp.getInt("type",0) == 0) {
                offline.sync_channelProQuantity(r.getString("ORDER_NO"));
            } else {
                offline.updateChannelOnLineData(r.getString("ORDER_NO"));
            }
        }
    }


    @WebMethod(value = "offline_order/query_orderPro_by_orderNo")
    public Record query_orderPro_by_orderNo(JsonParams q){
        String orderNo = q.checkGetString("ORDER_NO");
        RecordSet pros = offline.query_orderPro_by_orderNo(orderNo);
        return Record.of("data",pros);
    }

    @WebMethod(value = "offline_order/save_offline_remark")
    public Record save_offline_remark(JsonParams q){
        String OCCUPY_BATCH_ID = q.checkGetString("OCCUPY_BATCH_ID");
        String remark = q.checkGetString("REMARK");
        // The save call takes the remark first and the batch id second, the reverse of the order
        // in which the request reads them.
        boolean s = offline.save_occupy_batch_remark(remark,OCCUPY_BATCH_ID);
        return Record.of("success",s);
    }


    /**
     * Creates a fenCang transfer order. Stock leaves OUT_KW_ID, and the order is addressed to
     * IN_KW_ID as the member.
     */
    @WebMethod(value = "offline_order/create_dispatcher_order")
    public Object create_dispatcher_order(JsonParams q){
        // The request params are copied so the fields set below go into a separate params object
        // for OrderCreate.
        JsonParams order = new JsonParams(q);

        String inKwId = q.checkGetString("IN_KW_ID");
        String outKwId = q.checkGetString("OUT_KW_ID");
        Record kw = OrderUtil.getKwFencang_by_kwId(0,inKwId);
        // An inbound warehouse without a fenCang record is rejected with a failure record rather
        // than an exception.
        if ( kw.isEmpty() ) return  Record.of("success", false, "ORDER", null, "result", "不能调入此仓库");

        String CONSIGNEE_NAME = kw.checkGetString("CONSIGNEE_NAME");
        String TEL =  kw.checkGetString("TEL");
        // The address is stored as four parts joined by "@", for example
        // PROVINCE@CITY@AREA@ADDRESS. The consignee name, phone and these parts are all required
        // on the warehouse record.
        String ADDRESS = String.join("@",Arrays.asList(
                kw.checkGetString("PROVINCE")
                ,kw.checkGetString("CITY")
                ,kw.checkGetString("AREA")
                ,kw.checkGetString("ADDRESS")
        ));

        String MEMBER_NAME = kw.getString("MEMBER_NAME");

        order.put("OFFLINE_TYPE",InventoryConfig.fenCang);
        order.put("MEMBER_ID",inKwId);
        order.put("MEMBER_NAME",MEMBER_NAME);
        order.put("KW_ID",outKwId);
        order.put("CONSIGNEE_NAME",CONSIGNEE_NAME);
        order.put("TEL",TEL);
        order.put("ADDRESS",ADDRESS);
        order.put("CREATE_USER_ID", Current.getUser().getUserId());

        OrderCreate create = new OrderCreate(order);
        ServiceResult result = create.create();
        // A failed creation throws; unlike create_order, no channel quantity sync follows here.
        if ( result.success() == false ) throw new ServerException( result.getFirstErrorMessage());
        return Record.of("success", create.isSuccess(), "ORDER", create, "result", result);
    }

    /**
     * Saves one product quantity on an occupied batch of an order. Only when that succeeds does it
     * refresh the dependent totals, record a stock apply item and, for fenCang orders, update the
     * production plan.
     */
    @WebMethod(value = "offline_order/save_offline_product")
    public Record save_offline_product(JsonParams q) throws RepeatExistError, InterruptedException {
        // On success the result's dynamic data holds the id of the saved occupied batch, which the
        // first follow-up step uses.
        ServiceResult s = offline.save_occupy_batch_product(q);

        if ( s.success() ){
            t_users u = Current.getUser();
            String f_OCCUPY_BATCH_ID = (String)s.getDynamicData();
            String orderNo = q.checkGetString("ORDER_NO");

            String uId = u.getUserId();
            String uName = u.getDisplayName();

            String proId = q.getString("PRO_ID");
            String quantity = q.getString("PRO_COUNT");
            String productionDate = q.getString("PRODUCTION_DATE");

            // The batch's product count is synced before the order total, the mall and channel
            // quantities and the package batches are refreshed for the whole order.
            offline.sync_occupy_batch_proCount(f_OCCUPY_BATCH_ID);
            offline.sync_order_offline_trueTotal(orderNo);

            offline.sync_mallProQuantity(orderNo);

            offline.clear_disabledOccupyBatch(orderNo);
            offline.fush_packageBatch(orderNo);
            offline.update_occupy_batch_person(orderNo,uId,uName);

            offline.sync_channelProQuantity(orderNo);



            //保存申请单
            saveApplyItemBySourceCode(orderNo,proId,quantity,productionDate);

            Record order = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
            int offlineTypeId = (int)order.getInt("OFFLINE_TYPE_ID");
            if ( offlineTypeId == InventoryConfig.fenCang ){
                //分仓订单同步更新生产计划数量
                String PICK_DATE = order.getString("PICK_DATE");
                String KW_ID = order.getString("KW_ID");
                String OFFLINE_MEMBER_NAME = order.getString("OFFLINE_MEMBER_NAME");
                // The plan quantity is the total occupied for this product across the order, not
                // the amount in this request.
                int allQuantity = (int)offline.getAllOccupyBatchPro(orderNo,proId);

                // The plan type id is derived from the member name; an empty result means no plan
                // is written for this order.
                final String TYPE_ID = OrderService.dhdTransTypeByName(OFFLINE_MEMBER_NAME);

                if ( TYPE_ID.length() > 0  ){
                    boolean b = productionPlanService.savePlanTableQuantity(u.getUserId(),TYPE_ID,proId,PICK_DATE,1,allQuantity,KW_ID);
                    if ( b ){
                        // A plan change is logged only after the plan table accepted the quantity.
                        // The old value comes from OLD_PRO_COUNT, which defaults to 0.
                        GlobalLogics.getPlan().savePlanUpdate(u.getUserId(),proId,PICK_DATE,q.getInt("OLD_PRO_COUNT",0),allQuantity,TYPE_ID,KW_ID);
                    }
                }
            }

        }

        // The "success" entry holds the whole ServiceResult rather than a boolean.
        return Record.of("success",s);

    }

    /**
     * 保存出入库单
     */
    private void saveApplyItemBySourceCode(String orderNo, String proId, String quantity, String productionDate){
        ProductBO product = soldRpcService.getProductById(proId);

        String itemId = soldRpcService.toItemId(proId);
        ItemBO item = itemRpcService.getItemById(itemId);
        StockApplyItemVO applyItem = new StockApplyItemVO();
        applyItem.setItemId(itemId);
        applyItem.setUnitId(item.getUnitId());
        // A quantity or price that cannot be used falls back to zero through Tools.safe, so the
        // amount computes to zero instead of failing.
        applyItem.setApplyCount(Tools.safe(quantity, BigDecimal.ZERO));
        applyItem.setPrice(Tools.safe(product.getProPrice(),BigDecimal.ZERO));
        applyItem.setAvgPrice(Tools.safe(product.getProPrice(), BigDecimal.ZERO));
        applyItem.setProductionDate(productionDate);
        // Amount is apply count times average price; for example, a quantity of "5" at 12.50 gives
        // 62.50.
        applyItem.setAmount(applyItem.getApplyCount().multiply(applyItem.getAvgPrice()));

        // A NotFoundOrderException is only printed, so save_offline_product carries on with its
        // plan update even when the apply item is not stored.
        try {
            storageRpcService.saveItemBySold(orderNo,applyItem);
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }

    }


    @WebMethod(value = "offline_order/query_waitOrder")
    public Object query_waitOrder(JsonParams q){
        String BEGIN_DATE = q.checkGetString("BEGIN_DATE");
        String END_DATE = q.checkGetString("END_DATE");
        String offlineType = q.getStringDef("OFFLINE_TYPE");
        // MEMBER_NAME is read without a default, unlike the offline type filter.
        String memberName = q.getString("MEMBER_NAME");
        RecordSet rs =  offline.query_waitOrder(BEGIN_DATE,END_DATE,offlineType,memberName);
        return BackResult.data(rs);
    }

    /**
     * 保存好的订单最好删除原来的订单
     */
    @WebMethod(value = "offline_order/save_waitOrder")
    public Object save_waitOrder(JsonParams q){

        // The waiting order is removed only after the save succeeds. A failed save throws first,
        // so the waiting record is kept for another attempt.
        String WAIT_ID = q.checkGetString("WAIT_ID");
        ServiceResult result = offline.save_waitOrder(WAIT_ID,q);
        if ( result.success() == false ) throw new ServerException( result.getFirstErrorMessage());
        offline.remove_waitOrder(WAIT_ID);
        return BackResult.success(result.success());
    }

    @WebMethod(value = "offline_order/remove_waitOrder")
    public Object remove_waitOrder(JsonParams q){
        String WAIT_ID = q.checkGetString("WAIT_ID");
        // Returns the removal result directly.
        boolean b = offline.remove_waitOrder(WAIT_ID);
        return BackResult.success(b);
    }

    /**
     * Splits each package's product lines across production batches in batch order and returns
     * orderPackage with a PACKAGE_PRO list added to each package. Each list row carries
     * BATCH_DETAILS entries of BATCH (production date) and PRO_COUNT.
     */
    private RecordSet formatPackageBatch(RecordSet batchs,RecordSet orderPackage,RecordSet orderPackagePro){
        RecordSet orderPackageProBatchs = new RecordSet();
        // Copy1 is the list scanned for the current batch, and Copy2 holds the package lines that
        // still need stock. A partly filled line is moved to the front of Copy2 so the next batch
        // fills it first.
        RecordSet orderPackageProCopy1 = orderPackagePro.clone();
        RecordSet orderPackageProCopy2 = orderPackageProCopy1.clone();
        // Remembers each package line's quantity from its first visit, so a line completed over
        // several batches gets its full PRO_COUNT back.
        Map<String, Long> pro_count_temp = new HashMap<>();
        for (int i = 0; i < batchs.size(); i++) {
            Record batch = batchs.get(i);
            String bPro_id = batch.getString("PRO_ID");
            Long bPro_count = batch.getInt("PRO_COUNT");


            for (Record  record: orderPackageProCopy1) {
                    String pro_id = record.getString("PRO_ID");
                    Long pro_count = record.getInt("PRO_COUNT");
                    String package_pro_id = record.getString("PACKAGE_PRO_ID");

                    if (pro_id.equals(bPro_id)) {
                        // Only a line not yet in the output has its quantity recorded, so later
                        // batches do not overwrite the full quantity with a leftover one.
                        if (orderPackageProBatchs.find("PACKAGE_PRO_ID", package_pro_id) == null) {
                            pro_count_temp.put(package_pro_id, pro_count);
                        }
                        RecordSet batchdetails = new RecordSet();
                        // A line already in the output is taken out and rebuilt with its earlier
                        // batch details, so each package line appears once.
                        Record r = orderPackageProBatchs.find("PACKAGE_PRO_ID", package_pro_id);
                        if (r != null) {
                            orderPackageProBatchs.remove(r);
                            batchdetails = Tools.safe(r.getRecordSet("BATCH_DETAILS"), RecordSet.class);
                        }
                        // Example: batches D1=5 and D2=10 of product A, with lines P1 needing 4
                        // and P2 needing 6. D1 fully covers P1 (D1:4, leaving 1), gives P2 D1:1
                        // and leaves P2 needing 5. D2 then gives P2 D2:5, and P2's count is
                        // restored to 6.
                        if (bPro_count >= pro_count && bPro_count != 0) {
                            batchdetails.add(Record.of("BATCH", batch.getString("PRODUCTION_DATE"), "PRO_COUNT", pro_count));
                            bPro_count = bPro_count - pro_count;
                            orderPackageProCopy2.remove(record);
                            record.set("PRO_COUNT", pro_count_temp.get(package_pro_id));
                        } else {
                            batchdetails.add(Record.of("BATCH", batch.getString("PRODUCTION_DATE"), "PRO_COUNT", bPro_count));
                            orderPackageProCopy2.remove(record);
                            pro_count = pro_count - bPro_count;
                            bPro_count = bPro_count - bPro_count;
                            record.set("PRO_COUNT", pro_count);
                            orderPackageProCopy2.add(0, record);
                        }
                        record.put("BATCH_DETAILS", batchdetails);
                        orderPackageProBatchs.add(record);
                    }
                    // Once a batch is used up, the next batch scans only the lines still needing
                    // stock, with the partly filled line first.
                    if (bPro_count == 0) {
                        orderPackageProCopy1 = orderPackageProCopy2.copy();
                        break;
                    }
                }
            }


        // Groups the filled package lines under their package by PACKAGE_CODE. A package with no
        // matching lines gets whatever empty result findsEq returns.
        for (Record e : orderPackage){
            e.set("PACKAGE_PRO",orderPackageProBatchs.findsEq("PACKAGE_CODE",e.getString("PACKAGE_CODE")));
        }

        return orderPackage;

    }



}
