/*
 * Serves the mall shopping cart over web methods. Each handler resolves a mall Context from the
 * request, reads query parameters with defaults, and hands the work to the cart, deliver,
 * consignee and common logic objects obtained from GlobalLogics. addCart is the longest path: it
 * adds the item, re-reads the cart, asks the deliver logic for per-item stock and delay, may undo
 * the add, and then builds a response of totals, dictionary-based messages and promotion gaps.
 * getCartList and addcartv2 fill a zero areaId from the user's last consignee address or else from
 * the first enabled area of the city found by request IP; checkCartProducts does the same for
 * channel 128 from the first entry of the consignee address list. The servlet keeps no fields, so
 * requests share no state here.
 */
package com.mirifen.repertory.mallshoppingcart;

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
import com.mirifen.common.LocalUtils;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_sys_city;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallShoppingCartServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {
        // Calls the config accessor before super.init(), so configuration is reached before the
        // base servlet runs its own setup.
        GlobalConfig.get();
        super.init();
    }

    /**
     * 获取购物车数量
     *
     * @param req
     * @param response
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallshoppingcart/getcartcount")
    public Record getCartCount(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {

        // Unlike addCart, which passes true as the last flag, this call passes false; the
        // context's user id is the key for the cart count.
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        //商品类型：1普通商品，2券,如果取到，走原来的，取不到，默认为普通商品
        int type = (int) qp.getInt("type", 0);
        //渠道ID
        int channelId = (int) qp.getInt("channelId", 1);
        //商城和企业团购，参数固定
        int areaId = (int) qp.getInt("areaId", 0);
        String address = qp.getString("address", "");
        // Every parameter has a default, so a request with no parameters still reaches the logic
        // with type 0, channel 1, area 0 and an empty address.
        return GlobalLogics.getMallShoppingCartLogic().getShoppingCartCount(ctx.getUser_id(), type, channelId,
                areaId, address);

    }


    /**
     * 添加商品
     *
     * @param req
     * @param response
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallshoppingcart/addcart")
    public Record addCart(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {

        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        // orderType is used only for the deliver lookup further down, not for the add itself.
        int orderType = InventoryConfig.yunyingId;
        //商品ID
        String productId = qp.getString("productid", "");
        // Looked up before the add; it may be null, in which case the name fields become "" and
        // PRO_STATE becomes 0 in the response.
        t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(productId);
        //数量
        int quantity = (int) qp.getInt("quantity", 0);
        //是否是商品,默认是商品
        int isProduct = (int) qp.getInt("isproduct", 1);
        //商城和企业团购，参数固定
        int areaId = (int) qp.getInt("areaId", 0);
        String address = qp.getString("address", "");
        String promotionId = qp.getString("promotionId", "");
        int isCart = (int) qp.getInt("isCart", 0);
        int channelId = (int) qp.getInt("channelId", 1);
        ServiceResult result;
        // isproduct 1 adds a single product and any other value adds a group; only this result
        // decides the response "status".
        if (isProduct == 1)
            result = GlobalLogics.getMallShoppingCartLogic().addShoppingCart(ctx, productId, quantity, "", promotionId, isCart, channelId);
        else
            result = GlobalLogics.getMallShoppingCartLogic().addShoppingCartGroup(ctx, productId, quantity, "", promotionId, isCart, channelId);
        // Re-read after the add, always with type 2, so productcount and count already include the
        // new item.
        Record shopCount = GlobalLogics.getMallShoppingCartLogic().getShoppingCartCount(ctx.getUser_id(), 2, channelId,
                areaId, address);
        RecordSet productcount = (RecordSet) shopCount.get("productcount");
        int count = (int) shopCount.getInt("count");
        String kcStr = "";
        int delay = 0;
        String delayDate = "";
        String lastTime = "";
        int delayAll = 0;
        // Stock flags start at 1 (sellable) and delays at 0, so these are the values returned when
        // no matching delivery entry is found.
        int inventory = 1;
        int inventory_num = 0;
        int inventoryAll = 1;
        String maxDeliverDate = "";
        Record curPro = new Record();
        DeliverEntity deliverEntity = null;
        if (productcount.size() >= 0) {
            // curPro is the cart row for the requested product; its SHOPPING_ID links it to the
            // delivery result below.
            curPro = productcount.findEq("productid", productId);
            if (areaId == 0) {
                // A zero area is replaced by a fixed default before the delivery lookup, and that
                // area is also used for the later re-count.
                areaId = 110101;
            }
            if (areaId != 0) {
                List<GroupProductEntity> gpList = new ArrayList<>();
                for (Record r : productcount) {
                    // Only rows that are both in state 1 and shown reach the delivery check; each
                    // becomes a group entity of type 4 carrying its cart count as quantity.
                    if (r.getInt("PRO_STATE") == 1 && r.getInt("SHOW_STATE") == 1) {
                        GroupProductEntity gp1 = new GroupProductEntity();
                        gp1.setProductId(r.getString("productid"));
                        gp1.setQuantity((int) r.getInt("count", 0));
                        gp1.setPromotionId(r.getString("PROMOTION_ID"));
                        gp1.setShoppingId((int) r.getInt("SHOPPING_ID"));
                        gp1.setGroupType(4);
                        gpList.add(gp1);
                    }
                }
                deliverEntity = GlobalLogics.getMallDeliverLogic().
                    getDeliverFromCache(0, 0, areaId, Timestamp.valueOf(DateUtils.date() + " 00:00:00"),gpList, channelId != 128, address,orderType, channelId);
                // Only a result with a non-zero deliverId replaces gpList and the overall delay,
                // end time, date and stock flag; otherwise the list built above is scanned as it
                // is.
                if (deliverEntity != null && deliverEntity.getDeliverId() != 0) {
                    gpList = deliverEntity.getGpList();
                    delayAll = deliverEntity.getDelay();
                    lastTime = deliverEntity.getAddressEndTime();
                    maxDeliverDate = deliverEntity.getDelayDate();
                    inventoryAll = deliverEntity.getErrMessage().equals("101") ? 0 : 1;
                }
                //携带过来的数量，如果当前城市没有货
                if (channelId == 128) {
                    // On channel 128 count is rebuilt from sellable items only: for quantities 3
                    // (inventory 1) and 2 (inventory 0) it ends as 3, not 5.
                    count = 0;
                }
                for (GroupProductEntity gp : gpList) {
                    long s = (long) curPro.getInt("SHOPPING_ID");
                    // Matching is by SHOPPING_ID; if several entries match, the last one's stock
                    // and delay values win.
                    if (s == gp.getShoppingId()) {
                        kcStr = gp.getKcString();
                        delay = gp.getDelay();
                        delayDate = gp.getDelayDate();
                        inventory = gp.getInventory();
                        inventory_num = gp.getInventoryCount();
                    }
                    if (channelId == 128 && gp.getInventory() == 1) {
                        count += gp.getQuantity();
                    }
                }
            }
        }
        // Undo path: when one unit of a single product was added on channel 128 and it proves
        // unsellable, the same add is called with -1 to take it back.
        if (isProduct == 1 && quantity == 1) {
            if (inventory == 0 && channelId == 128) {
                GlobalLogics.getMallShoppingCartLogic().addShoppingCart(ctx, productId, 0 - quantity, "", promotionId, isCart, channelId);
                //减少count
                curPro.set("count", curPro.getInt("count", 0) == 0 ? 0 : curPro.getInt("count", 0) - 1);
                // Re-read so that totals and count no longer include the withdrawn unit; this
                // count comes from the logic and is not the sellable-only sum built above.
                shopCount = GlobalLogics.getMallShoppingCartLogic().getShoppingCartCount(ctx.getUser_id(), 2, channelId,
                        areaId, address);
                productcount = (RecordSet) shopCount.get("productcount");
                count = (int) shopCount.getInt("count");
            }
        }
        Record r = new Record();
        r.put("delay", delay);
        // The per-item sell-out text exists only when the item has a delay; the template comes
        // from dictionary group 18, and a null kcStr is passed as "".
        if (delay > 0)
            r.put("productSellOutMessage", MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "9"), kcStr == null ? "" : kcStr));
        else
            r.put("productSellOutMessage", "");
        r.put("kcStr", kcStr);
        r.put("status", result.success() ? "1" : "0");
        r.put("cur_count", curPro.getInt("count", 0));
        r.put("count", count);
        DecimalFormat df = new DecimalFormat("######0.00");
        // Totals are summed over every cart row, including rows skipped by the delivery check, and
        // formatted to two decimals, e.g. 50.456 becomes "50.46".
        r.put("TOTAL_PRICE", df.format(productcount.sumFloat("TOTAL_PRICE")));
        r.put("TOTAL_FACT_PRICE", df.format(productcount.sumFloat("TOTAL_FACT_PRICE")));
        // The difference is taken from the already rounded values: "50.46" minus "45.20" gives
        // "5.26".
        r.put("TOTAL_PRICE_DIFF", df.format(r.getFloat("TOTAL_PRICE", 0) - r.getFloat("TOTAL_FACT_PRICE", 0)));
        // These three puts replace the formatted strings with floats read back from them, so the
        // client receives numbers at two-decimal precision.
        r.put("TOTAL_PRICE", r.getFloat("TOTAL_PRICE"));
        r.put("TOTAL_FACT_PRICE", r.getFloat("TOTAL_FACT_PRICE"));
        r.put("TOTAL_PRICE_DIFF", r.getFloat("TOTAL_PRICE_DIFF"));
        r.put("productName", (product == null ? "" : product.getProName()));//商品名称
        r.put("productNameSx", (product == null ? "" : product.getProNameSx()));//名称缩写
        r.put("delayAll", delayAll);
        if (delayAll > 0)
            r.put("delayMessageAll", MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "6"), maxDeliverDate == null ? "" : maxDeliverDate));
        else
            r.put("delayMessageAll", "");
        r.put("delayDate", delayDate);
        r.put("lastTime", lastTime);
        r.put("maxDeliverDate", maxDeliverDate);
        //商品的可售状态 0代表不可售卖 1代表可以售卖
        r.put("inventory", inventory);
        //所有商品的可售状态 0代表不可售卖 1代表可以售卖
        r.put("inventoryAll", inventoryAll);
        r.put("inventory_num", inventory_num);
        r.put("PRO_STATE", product == null ? 0 : product.getProState());//商品状态
        /**商品下架提示语**/
        if (product != null && product.getProState() != 1) {
            String downMessage = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "1"), product.getProNameSx());
            r.put("downMessage", downMessage);
        } else {
            r.put("downMessage", "");
        }
        String message = "";
        String titleMessage = "";
        // The promotion gap is computed from the rounded total price and the count above, which on
        // channel 128 counts only sellable items.
        Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(r.getFloat0("TOTAL_PRICE"), count, channelId,0);

        // With diffStatus 0 the message names the gap: key "3" with diffCount when diffRule is 1,
        // otherwise key "2" with diffAmount; any other status gives the fixed checkout word.
        if (diff.getInt("diffStatus") == 0) { //差多少没有达到满减或满折
            if (diff.getInt("diffRule") == 1) {//规则为件数
                if (diff.getInt("saleCounts") == 1) {
                    message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "3"), diff.getInt("diffCount"));
                } else {
                    message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "3"), diff.getInt("diffCount"));
                }
            } else {//规则为金额
                message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "2"), diff.getInt("diffAmount"));
            }
        } else {
            //不需要满减,提示已经可以结算
            message = "结算";
        }
        // The title depends only on diffRule, so it is set whether or not the threshold has been
        // reached.
        if (diff.getInt("diffRule") == 1) {//规则为件数
            titleMessage = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "5"), diff.getInt("beginCount"));
        } else {//规则为金额
            titleMessage = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "4"), diff.getInt("beginAmount"));
        }

        // Every field of diff is copied into the response as well, so clients receive the raw
        // promotion values next to the built messages.
        r.putAll(diff);
        /**
         * 详情见方法getDiffShoppingCat。
         * diffStatus 是否已经达到满减 0代表未达到
         * beginAmount 多少金额可以满减
         * beginCount  多少件可以满减或满折
         * saleAmount  满减多少
         * diffAmount  差多少有几折优惠
         * saleDiscount 折扣
         * diffCount  差多少几件有几折优惠
         * saleCounts 满多少件优惠
         * diffRule 优惠规则
         */
        r.put("message", message);
        r.put("titleMessage", titleMessage);
        r.put("delayMessage", GlobalLogics.getMallCommonLogic().getDictionayName(18, "7"));
        r.put("SellOutMessage", GlobalLogics.getMallCommonLogic().getDictionayName(18, "8"));
        //当前城市的开城状态（购物车提示语）
        r.put("openCityStatus", deliverEntity != null ? deliverEntity.getOpenCityStatus() : 0);
        return r;
    }


    /**
     * 获取购物车列表
     *
     * @param req
     * @param response
     * @param qp
     * @param res
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallshoppingcart/getcartlist")
    public Record getCartList(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res) throws UnsupportedEncodingException {

        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        //商城和企业团购，参数固定
        int areaId = (int) qp.getInt("areaId", 0);
        String address = qp.getString("address", "");
        int channelId = (int) qp.getInt("channelId", 1);
        // Fallback order: last consignee address, then the first enabled area of the IP-derived
        // city; if both fail, areaId 0 is passed on.
        if(areaId == 0) {
            Record r = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(ctx);
            if(r.size()>0){
                areaId = (int)r.getInt("AREA_ID", 0);
            }else{
                t_sys_city city = LocalUtils.getCityByIp(req);
                if(city != null && city.getCityId() != 0){
                    RecordSet areaList = GlobalLogics.getMallCommonLogic().getEnableAllAreaList(city.getCityId());
                    if(areaList.size() > 0) {
                        areaId = (int)areaList.getFirstRecord().getInt("AREA_ID", 0);
                    }
                }
            }
        }
        return GlobalLogics.getMallShoppingCartLogic().getShoppingCartList(ctx.getUser_id(), areaId, address, channelId);
    }
    /**
     * 校验购物车里的商品
     *
     * @param req
     * @param response
     * @param qp
     * @param res
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallshoppingcart/checkCartProducts")
    public Record checkCartProducts(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res) throws UnsupportedEncodingException {

        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String channelId = qp.getString("channelId", "1");
        if("128".equals(channelId)) {
            //商城和企业团购，参数固定
            int areaId = (int) qp.getInt("areaId", 0);
            String address = qp.getString("address", "");
            if(areaId == 0) {
                // Here the area comes from the first entry of the consignee list rather than the
                // last-used address used by the other handlers.
                RecordSet rs = GlobalLogics.getMallConsigneeLogic().getConsigneeAddressList(ctx);
                if(rs.size()>0){
                    areaId = (int)rs.getFirstRecord().getInt("AREA_ID", 0);
                }else{
                    t_sys_city city = LocalUtils.getCityByIp(req);
                    if(city != null && city.getCityId() != 0){
                        RecordSet areaList = GlobalLogics.getMallCommonLogic().getEnableAllAreaList(city.getCityId());
                        if(areaList.size() > 0) {
                            areaId = (int)areaList.getFirstRecord().getInt("AREA_ID", 0);
                        }
                    }
                }
            }

            // channelId is always "128" at this point, so the parse cannot fail.
            RecordSet cart =  GlobalLogics.getMallShoppingCartLogic().getShoppingCartList(ctx.getUser_id(), areaId, address, Integer.valueOf(channelId)).getRecordSet("cart");

            //移除售罄或下架的商品
            for(Record cartPro: cart) {
                // A row counts as unavailable if it is out of stock, off shelf or hidden; each
                // such row is removed by its SHOPPING_ID.
                if(cartPro.getInt("inventory")==0||cartPro.getInt("PRO_STATE")==0||cartPro.getInt("SHOW_STATE")==0) {
                    ServiceResult result = GlobalLogics.getMallShoppingCartLogic().removeShoppingCart(ctx, (int)cartPro.getInt("SHOPPING_ID"));
                    // A failed removal returns the failure at once, leaving any earlier removals
                    // in place.
                    if(!result.success()) {
                        return Record.of("status","1","message","您的购物车包含售罄商品，不满足起送条件，请重新选购商品。");
                    }
                }
            }
            float price = 0;
            // The cart is reloaded so that the price sum below no longer includes the removed
            // rows.
            cart =  GlobalLogics.getMallShoppingCartLogic().getShoppingCartList(ctx.getUser_id(), areaId, address, Integer.valueOf(channelId)).getRecordSet("cart");
            for(Record cartPro: cart) {
                // PRO_PRICE is read as text and parsed, so a non-numeric value throws
                // NumberFormatException; e.g. two items at 20.5 sum to 41.
                price += Float.valueOf(cartPro.getString("PRO_PRICE"))*cartPro.getInt("QUANTITY")*1.0f;
            }
            //满45元才送
            if(price < 45f) {
                return Record.of("status","1","message","您的购物车包含售罄商品，不满足起送条件，请重新选购商品。");
            }
        }
        return Record.of("status","0");
    }

    /**
     * 校验商品是否售罄
     * @param req
     * @param response
     * @param qp
     * @param res
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallshoppingcart/checkProduct")
    public Record checkProduct(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res) throws UnsupportedEncodingException {
        // The context is built only for its side effects; its return value is not kept.
        PortalContext.getMallContext(req, response, qp, false, true);
        String product = URLDecoder.decode(qp.getString("product", ""), "UTF-8");
        // checkGetInt makes channelId a required parameter, unlike the other handlers, which
        // default it to 1.
        int channelId = (int)qp.checkGetInt("channelId");
        // Curly right double quotes are turned into ASCII quotes so the decoded text can be parsed
        // as JSON into a RecordSet.
        product = product.replace("”", "\"");
        RecordSet products = JsonUtils.fromJson(product, RecordSet.class);
        return GlobalLogics.getMallShoppingCartLogic().checkProduct(products, channelId);
    }


    /**
     * 添加到购物车
     *
     * @param req
     * @param response
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallshoppingcart/addcartv2")
    public Record addcartv2(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        ServiceResult result;
        int status = 1; //购物车状态
        String message = "";
        //商城和企业团购，参数固定
        int areaId = (int) qp.getInt("areaId", 0);
        //获取详细地址
        String address = qp.getString("address", "");
        // The product list is URL-decoded as UTF-8 and has its curly quotes fixed before JSON
        // parsing, as in checkProduct.
        String product = URLDecoder.decode(qp.getString("product", ""), "UTF-8");
        int channelId = (int) qp.checkGetInt("channelId");
        product = product.replace("”", "\"");
        RecordSet products = JsonUtils.fromJson(product, RecordSet.class);
        int isCart = 1;
        // The existing cart is emptied first; if that fails nothing is added and status 0 is
        // returned with the first error.
        result = GlobalLogics.getMallShoppingCartLogic().removeShoppingCart(ctx);
        if(!result.success()) {
            return Record.of("status",0,"errMessage",result.getFirstErrorMessage());
        }
        for(Record p: products){
            // groupType 4 marks a single product, matching the type addCart gives single items;
            // any other value is added as a group.
            if(p.getInt("groupType") == 4){
                result = GlobalLogics.getMallShoppingCartLogic().addShoppingCart(ctx, p.getString("productId"), (int)p.getInt("quantity"), "", p.getString("promotionId"), isCart, channelId);
            }else{
                result = GlobalLogics.getMallShoppingCartLogic().addShoppingCartGroup(ctx, p.getString("productId"), (int)p.getInt("quantity"), "", p.getString("promotionId"), isCart, channelId);
            }
            // A failing item does not stop the loop; status becomes 0 and message keeps the last
            // failure, so later items are still added.
            if(!result.success()){
                status = 0;
                message = result.getFirstErrorMessage();
            }
        }

        // Same area fallback as getCartList, applied only after all items have been added.
        if(areaId == 0) {
            Record r = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(ctx);
            if(r.size()>0){
                areaId = (int)r.getInt("AREA_ID", 0);
            }else{
                t_sys_city city = LocalUtils.getCityByIp(req);
                if(city != null && city.getCityId() != 0){
                    RecordSet areaList = GlobalLogics.getMallCommonLogic().getEnableAllAreaList(city.getCityId());
                    if(areaList.size() > 0) {
                        areaId = (int)areaList.getFirstRecord().getInt("AREA_ID", 0);
                    }
                }
            }
        }
        Record cart =  GlobalLogics.getMallShoppingCartLogic().getShoppingCartList(ctx.getUser_id(), areaId, address, channelId);
        // Here status 1 means every add succeeded, while in checkCartProducts the string "1"
        // signals a failed check.
        cart.put("status",status);
        cart.put("errorMessage",message);
        return cart;
    }

    @WebMethod("mallshoppingcart/testshoppingcart")
    public Record testshoppingcart(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res) throws UnsupportedEncodingException {
        // Both context builders are called; only the mall context is kept and shared by all tasks.
        PortalContext.getContext(req, qp, true, false);
        final Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        try {
            // Submits 100 tasks to a 100-thread pool, each adding one unit of a fixed product to
            // the same user's cart at the same time.
            ExecutorService pool = Executors.newFixedThreadPool(100);
            for(int i=0;i < 100; i++) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        ServiceResult result = new ServiceResult();
                        result =  GlobalLogics.getMallShoppingCartLogic().addShoppingCart(ctx, "3053682011817834495", 1, "", "", 1, 1);
                        // Each task prints its success flag joined with the first error message to
                        // standard output.
                        System.out.print(result.success() + result.getFirstErrorMessage());
                    }
                });
            }
            // shutdown only stops new submissions; it does not wait for the tasks, so the method
            // returns status 1 before the adds finish.
            pool.shutdown();
        } catch (Exception e){
            e.printStackTrace();
        }
        return Record.of("status",1);
    }
}
