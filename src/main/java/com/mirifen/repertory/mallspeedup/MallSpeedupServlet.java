/*
 * Serves the mall's express-delivery ("极速达") web endpoints under "mallspeedup/". Shoppers can
 * check whether their address is in delivery range and whether the service is open now. Admins
 * maintain closed days and speedup product and price records. The shopper product list is
 * annotated with address inventory and cart quantities. Store orders are created and paid through
 * Alipay QR codes: getAliPayCode calls createStoreOrder and then trade_precreate, and
 * getStoreOrderStatus later polls until the order reaches status 16. The only instance state is
 * the conf field, which getWxPayCode reads to find its image storage.
 */
package com.mirifen.repertory.mallspeedup;

import com.google.zxing.BarcodeFormat;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.local.LocalSFS;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.order.OrderErpEntity;
import com.mirifen.entity.order.OrderErpProductEntity;
import com.mirifen.entity.t_sys_kw;
import com.mirifen.entity.t_users;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.mallorder.AliPayUtil;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.weixinapi.qrcode.QRCode;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class MallSpeedupServlet extends WebMethodServlet {
    /**
     * Read once when the servlet instance is built; getWxPayCode takes the QR image storage class
     * name from it.
     */
    Configuration conf = GlobalConfig.get();

    @Override
    public void init() throws ServletException {
        // Fetches the global configuration before the base servlet initialises; the returned value
        // is not kept.
        GlobalConfig.get();
        super.init();
    }


    /**
     * Returns "isin" as the number 1 or 0 for delivery range, and "isopen" as the string "1" or
     * "0" with a user message; range is decided before opening hours, so "isin" is present even on
     * a closed day.
     */
    @WebMethod("mallspeedup/isOpen")
    public Record isOpen(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Record rtnRecord = new Record();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        RecordSet addrs = GlobalLogics.getMallConsigneeLogic().getConsigneeAddressList(ctx);
        // A shopper with saved addresses is checked against the first address in the list;
        // otherwise the area id and free-text address from the query are used.
        if (addrs != null && addrs.size()>0){
            Record addr = addrs.get(0);
            // The address text is province, city, area and street names concatenated with no
            // separator; a missing CITY_ID becomes "0", and "69" is passed through as is.
            Boolean isin = GlobalLogics.getAddressRoundLogic().checkDeliverInAround("69",addr.getString("CITY_ID","0"),addr.getString("PROVINCE_NAME","")+addr.getString("CITY_NAME","")+addr.getString("AREA_NAME","")+addr.getString("ADDRESS",""));
            if(isin) {
                rtnRecord.put("isin",1);
            }else {
                rtnRecord.put("isin",0);
            }
        }
        else {
            // The query's areaId (default "0") is resolved to its city id, which falls back to "0"
            // when absent.
            String cityId = GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(qp.getString("areaId","0")).getString("cityId","0");
            String address = qp.getString("address","");
            Boolean isin = GlobalLogics.getAddressRoundLogic().getAddrDeliverIdInArount("69",cityId,address);
            if (isin){
                rtnRecord.put("isin",1);
            }else {
                rtnRecord.put("isin",0);
            }
        }
        // A date registered through setOpen overrides the clock check and returns early with
        // "isopen" "0".
        Boolean isClosedDay = GlobalLogics.getMallSpeedupLogic().isClosedDay(DateUtils.date());
        if (isClosedDay) {
            rtnRecord.put("isopen", "0");
            rtnRecord.put("message", "门店今天暂时休息噢～");
            return rtnRecord;
        }
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Open from hour 11 through 20:30 in the server's default time zone, e.g. 20:30 is open,
        // 20:31, 10:59 and 21:00 are closed; hour 20 past minute 30 takes the inner branch.
        if (hour<11||hour>20){
            rtnRecord.put("isopen", "0");
            rtnRecord.put("message", "阿偶~极速达打烊了！营业时间：11:00--20:30");
        }else {
            if (hour==20&&minute>30){
                rtnRecord.put("isopen", "0");
                rtnRecord.put("message", "阿偶~极速达打烊了！营业时间：11:30--20:30");
            }else {
                rtnRecord.put("isopen", "1");
                rtnRecord.put("message", "极速达正常营业中...");
            }
        }

        return rtnRecord;
    }

    /**
     * Despite its name, this stores the given date as a closed day via setClosedDay; it always
     * answers status "0".
     */
    @WebMethod("mallspeedup/setOpen")
    public Record setOpen(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String date = qp.getString("date","");
        GlobalLogics.getMallSpeedupLogic().setClosedDay(date);
        return Record.of("status", "0" , "message" , "ok");
    }

    /**
     * Lists the dates stored by setOpen under "data", always with status "0".
     */
    @WebMethod("mallspeedup/getClosedDate")
    public Record getClosedDate(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        RecordSet closedDates = GlobalLogics.getMallSpeedupLogic().getClosedDate();
        return Record.of("status", "0" , "data" , closedDates);
    }

    /**
     * Removes one closed date so isOpen treats that day normally again; the date defaults to an
     * empty string.
     */
    @WebMethod("mallspeedup/delClosedDate")
    public Record delClosedDate(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String date = qp.getString("date","");
        GlobalLogics.getMallSpeedupLogic().delClosedDate(date);
        return Record.of("status", "0");
    }

    /**
     * The context call is made only for its checks and side effects; the result is discarded.
     */
    @WebMethod("mallspeedup/getAllProducts")
    public RecordSet getAllProducts(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        return GlobalLogics.getMallSpeedupLogic().getAllProducts();
    }


    @WebMethod("mallspeedup/getAllGroups")
    public RecordSet getAllGroups(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        return GlobalLogics.getMallSpeedupLogic().getAllGroups();
    }


    /**
     * Both filters default to empty strings and are passed name first, then visibility.
     */
    @WebMethod("mallspeedup/getAllSpeedupProducts")
    public RecordSet getAllSpeedupProduct(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        String isShow = qp.getString("IS_SHOW","");
        String speedupName = qp.getString("SPEEDUP_NAME","");
        return GlobalLogics.getMallSpeedupLogic().getAllSpeedupProduct(speedupName,isShow);
    }
    /**
     * Attaches the speedup's price list under "priceList", so getSpeedup must return a non-null
     * record for the id.
     */
    @WebMethod("mallspeedup/getSpeedup")
    public Record getSpeedup(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
         String speedupId = qp.getString("SPEEDUP_ID","");
        Record record = GlobalLogics.getMallSpeedupLogic().getSpeedup(speedupId);
        RecordSet priceList = GlobalLogics.getMallSpeedupLogic().getAllSpeedPrice(speedupId);
        record.set("priceList",priceList);
        return record;
    }


    /**
     * Works in two modes: a non-empty SPEEDUP_NAME sends the header fields (name, visibility,
     * order); otherwise the line fields are sent, with store_type_id_and_price forwarded under the
     * key "storePrice". SPEEDUP_ID is sent in both modes.
     */
    @WebMethod("mallspeedup/addOrEditSpeedupProduct")
    public Record addOrEditSpeedupProduct(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        Record paramMap = new Record();
        String SPEEDUP_ID = qp.getString("SPEEDUP_ID","");
        paramMap.put("SPEEDUP_ID",SPEEDUP_ID);
        String SPEEDUP_NAME = qp.getString("SPEEDUP_NAME","");
        if (StringUtils.isNotEmpty(SPEEDUP_NAME)) {
            String IS_SHOW = qp.getString("IS_SHOW","");
            String SEQ_NUM = qp.getString("SEQ_NUM","");
            paramMap.put("SPEEDUP_NAME",SPEEDUP_NAME);
            paramMap.put("IS_SHOW",IS_SHOW);
            paramMap.put("SEQ_NUM",SEQ_NUM);
        } else {
            String SPEEDUP_TYPE = qp.getString("SPEEDUP_TYPE","");
            String PRO_TYPE = qp.getString("PRO_TYPE","");
            String PRO_ID = qp.getString("PRO_ID","");
            String PRO_PRICE = qp.getString("PRO_PRICE","");
            String storePrice = qp.getString("store_type_id_and_price","");
            paramMap.put("SPEEDUP_TYPE",SPEEDUP_TYPE);
            paramMap.put("PRO_TYPE",PRO_TYPE);
            paramMap.put("PRO_ID",PRO_ID);
            paramMap.put("PRO_PRICE",PRO_PRICE);
            paramMap.put("storePrice",storePrice);
        }
        // Answers status "1" and puts the logic's return value under "data".
        return Record.of("status","1","data",GlobalLogics.getMallSpeedupLogic().addOrEditSpeedupProduct(paramMap));
    }


    @WebMethod("mallspeedup/delSpeedupProduct")
    public Record delSpeedupProduct(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        String speedupId = qp.getString("SPEEDUP_ID","");
        // Maps the logic's boolean to status "0" for true and "1" for false.
        return Record.of("status",GlobalLogics.getMallSpeedupLogic().delSpeedupProduct(speedupId)?"0":"1");
    }




    /**
     * 商城极速达商品列表
     * @param req
     * @param resp
     * @param qp
     * @return Record
     */
    @WebMethod("mallspeedup/getMallSpeedupProducts")
    public Record getMallSpeedupProducts(HttpServletRequest req, HttpServletResponse resp, QueryParams qp) throws UnsupportedEncodingException{
        Context ctx = PortalContext.getMallContext(req,resp,qp,true,true);
        String addrId =  qp.getString("addrId" , "");//地址id
        // Returns status "1" early when no address id is given, before any lookup.
        if (StringUtils.isEmpty(addrId)){
            return Record.of("status","1","data",null,"message","缺少参数：地址ID");
        }
        Record addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(ctx, addrId);//收货地址
        // The address must exist for this shopper and carry an ADDR_ID; otherwise the reply is
        // status "1" with "地址ID错误".
        if (addr != null && !StringUtils.isEmpty(addr.getString("ADDR_ID"))){
            RecordSet mallSpeedupProducts = GlobalLogics.getMallSpeedupLogic().getMallSpeedupProducts() ;  //获得极速达产品列表
            RecordSet mallSpeedupGroups = GlobalLogics.getMallSpeedupLogic().getMallSpeedupGroups();        //获得极速达套餐列表
            // Inventory rows carry PRO_ID and PRO_COUNT for what can be delivered to this address;
            // products and groups are both priced against this one set.
            RecordSet productsInventory = GlobalLogics.getMallDeliverLogic().getProCountByAddress((int) addr.getInt("PROVINCE_ID" , 0),(int) addr.getInt("CITY_ID" , 0),(int) addr.getInt("AREA_ID" , 0),addr.getString("ADDRESS" , "")); //根据配送地址获得可以配送的产品列表
            // 128 is passed through as is; only the "cart" record set of the result is used.
            RecordSet cartProducts = GlobalLogics.getMallShoppingCartLogic().getShoppingCartList(ctx.getUser_id() ,(int) addr.getInt("AREA_ID" , 0),addr.getString("ADDRESS","") , 128).getRecordSet("cart") ;//获得购物车中设置为极速的商品
            for(Record product : mallSpeedupProducts) {

                // PRO_INVENTORY is the PRO_COUNT string of the first matching inventory row, or
                // "0" when there is no match or the inventory set is empty.
                if(productsInventory != null && productsInventory.size() > 0){
                    RecordSet rs = productsInventory.find0("PRO_ID" ,product.getString("PRO_ID"));
                    if (rs != null && rs.size() > 0){
                        product.put("PRO_INVENTORY",rs.get(0).getString("PRO_COUNT"));
                    }else {
                        product.put("PRO_INVENTORY","0");
                    }
                }else {
                    product.put("PRO_INVENTORY","0");
                }
                // QUANTITY starts as the string "0" and is replaced by the cart's integer quantity
                // for a row whose PRODUCT_ID equals PRO_ID; if several rows match, the last one
                // wins.
                product.put("QUANTITY" , "0");//获得购物车中极速的商品数量
                for(Record cartPro: cartProducts){
                    if (cartPro.getString("PRODUCT_ID").equals(product.getString("PRO_ID"))){
                        product.put("QUANTITY" , cartPro.getInt("QUANTITY" , 0));
                    }
                }
            }
            //遍历设置套餐的库存
            for(Record group : mallSpeedupGroups){
                if(productsInventory != null && productsInventory.size() > 0){

                    // Loads the group's component products with their per-group QUANTITY; 1 is
                    // passed through as is.
                    RecordSet gourpProducts = GlobalLogics.getMallProductLogic().getProductsByGroupId(group.getString("PRO_ID"),1);
                    //计算套餐的库存
                    group.put("PRO_INVENTORY","0");

                    // Group inventory is the minimum over components of floor(PRO_COUNT /
                    // QUANTITY), e.g. A 10/3 gives 3 and B 7/2 gives 3, so 3. A missing or short
                    // component forces "0" and stops the loop. A passing component always yields
                    // at least 1 for a positive quantity, so "0" can mark "not yet set".
                    for(Record gourpProduct : gourpProducts){
                        RecordSet rs = productsInventory.find0("PRO_ID" ,gourpProduct.getString("PRODUCT_ID"));
                        if (rs != null && rs.size() !=0 && Integer.valueOf(rs.get(0).getString("PRO_COUNT")) >= gourpProduct.getInt("QUANTITY")){
                            int inventory = Integer.valueOf(rs.get(0).getString("PRO_COUNT")) /(int)gourpProduct.getInt("QUANTITY");
                            if (Integer.valueOf( group.getString("PRO_INVENTORY","0")) == 0) {
                                group.put("PRO_INVENTORY", String.valueOf(inventory));
                            }else if(Integer.valueOf( group.getString("PRO_INVENTORY","0"))>inventory){
                                group.put("PRO_INVENTORY", String.valueOf(inventory));
                            }

                        }else {
                            group.put("PRO_INVENTORY","0");
                            break;
                        }
                    }
                }else {
                    // With no inventory at all, a group gets both PRO_INVENTORY and QUANTITY "0";
                    // groups in the other branch receive no QUANTITY field.
                    group.put("PRO_INVENTORY","0");
                    group.put("QUANTITY","0");
                }
            }
            // Groups are appended after single products in one list.
            mallSpeedupProducts.addAll(mallSpeedupGroups);
            return Record.of("status","0","data",mallSpeedupProducts);
        }else {
            return Record.of("status","1","data",null,"message","地址ID错误");
        }
    }

    /**
     * 查询极速达产品
     * @param req
     * @param resp
     * @param qp
     * @return Record
     */
    @WebMethod("mallspeedup/getAllMallSpeedupProducts")
    public Record getAllMallSpeedupProducts(HttpServletRequest req, HttpServletResponse resp, QueryParams qp) throws UnsupportedEncodingException{
        // Calls no context check; the list is filtered only by the kwId query value, which
        // defaults to an empty string.
        String kwId =  qp.getString("kwId" , "");
        RecordSet productList = GlobalLogics.getMallSpeedupLogic().getAllMallSpeedupProducts(kwId);
        return Record.of("status","0","data",productList);
    }

    @WebMethod("mallspeedup/getMallSpeedupProductPrice")
    public String getMallSpeedupProductPrice(HttpServletRequest req, HttpServletResponse resp, QueryParams qp) throws UnsupportedEncodingException{
        String proId =  qp.getString("proId" , "");
        String sysTypeId =  qp.getString("sysTypeId" , "");
        // The price is returned as the raw string from the logic layer; createStoreOrder parses
        // the same call with Float.parseFloat.
        String price = GlobalLogics.getMallSpeedupLogic().getMallSpeedupProductPrice(proId,sysTypeId);
        return price;
    }

    /**
     * 门店微信二维码
     */
    @WebMethod("mallspeedup/getWxPayCode")
    public String getWxPayCode(HttpServletRequest req, HttpServletResponse resp, QueryParams qp) throws UnsupportedEncodingException{
        //图片存储路径
        LocalSFS imgStorage =  (LocalSFS) ClassUtils2.newInstance(conf.getString("service.qrcode.imgStorage",""));
        // The storage class is named by config key service.qrcode.imgStorage and instantiated by
        // reflection; only its directory is used.
        String uploadPath = imgStorage.directory;

        String url = qp.getString("url", "");

        // The name is "store-" plus a random long, which may be negative, e.g. "store--42.png";
        // only the name is returned, not the path.
        String fileName = "store-"+new Random().nextLong()+".png";
        File file = new File(uploadPath+"/"+fileName);
        // Writes a 500 by 500 PNG QR code encoding the given url.
        QRCode.encode(url,file,"png", BarcodeFormat.QR_CODE, 500, 500, null);
        return fileName;
    }

    /**
     * 门店支付宝二维码
     */
    @WebMethod("mallspeedup/getAliPayCode")
    public Record getAliPayCode(HttpServletRequest req, HttpServletResponse resp, QueryParams qp) throws UnsupportedEncodingException{
        Context ctx = PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        String product =  qp.getString("product" , "");
        String pro_values =  qp.getString("PRO_VALUES" , "");
        String kwId =  qp.getString("kwId" , "");
        String buyType =  qp.getString("buyType" , "");
        String storeType =  qp.getString("storeType" , "");
        //创建订单
        Record result= createStoreOrder(ctx,kwId,Integer.parseInt(buyType),storeType,pro_values,req);
        // buyType was parsed with Integer.parseInt just above, so an empty or non-numeric value
        // throws before any order exists; any RESULT other than 1 returns STATUS 0 with empty
        // fields.
        if(result.getInt("RESULT",0) != 1) {
            record.put("STATUS",0);
            record.put("imgageUrl","");
            record.put("orderMainNo","");
            return record;
        }
        AliPayUtil aliPayUtil  = new AliPayUtil();
        String orderMainNo = result.getString("ORDER_MAIN_NO");
        // An empty image url yields STATUS 0, but the order created above is not removed here.
        String imageUrl = aliPayUtil.trade_precreate(orderMainNo,product,buyType,kwId);
        if(!StringUtils.isEmpty(imageUrl)) {
            record.put("STATUS",1);
            record.put("imgageUrl",imageUrl);
            record.put("orderMainNo",orderMainNo);
        }
        if(StringUtils.isEmpty(imageUrl)) {
            record.put("STATUS",0);
            record.put("imgageUrl","");
            record.put("orderMainNo","");
        }
        return record;
    }

    /**
     * Builds an ERP order for a store sale from the warehouse record and the product list, creates
     * it, and on success records an import entry and an update history entry. Returns RESULT 1
     * with ORDER_MAIN_NO, or RESULT 0 with ERRORS and an empty ORDER_MAIN_NO.
     */
    public Record createStoreOrder(Context ctx,String kwId,int buyType,String storeType,String proValues,HttpServletRequest req){
        Record out_rec = new Record();
        //手工下单【零售】================================
        t_sys_kw kw = ChannelUtil.getKw(kwId);
        // Consignee name, phone, address and region come from the kw record, not from the
        // logged-in user.
        String CONSIGNEE_NAME=kw.getConsigneeName();
        String CONSIGNEE_PHONE=kw.getConsigneePhone();
        String CONSIGNEE_ADDR=kw.getConsigneeAddr();
        String CONSIGNEE_HOUSENUM ="";
        String PROVINCE = kw.getProvince();
        String CITY=kw.getCity();
        String AREA=kw.getArea();
        kw.getAreaId();
        // Count of 1; it also multiplies into the pay amount total below.
        int PSCS=1;
        int CHANNEL_ID = GlobalLogics.getMallDeliverLogic().getChannelIdByKwId(kwId);
        String CHANNEL_ORDER_ID="";
        int BUY_TYPE= buyType;//购买方式
        int SPEC=6;
        // The delivery date is the current time, and the same value is sent to the import record
        // twice.
        String PSRQ = DateUtils.now();
        String OTHER_ORDER_NO="";
        OrderErpEntity orderErpEntity = new OrderErpEntity();
        orderErpEntity.setConsigneeAddress(CONSIGNEE_ADDR);
        orderErpEntity.setConsigneeArea(AREA);
        orderErpEntity.setConsigneeCity(CITY);
        orderErpEntity.setConsigneeName(CONSIGNEE_NAME);
        orderErpEntity.setConsigneePhone(CONSIGNEE_PHONE);
        orderErpEntity.setConsigneeHousenum(CONSIGNEE_HOUSENUM);
        orderErpEntity.setConsigneeProvince(PROVINCE);
        orderErpEntity.setCount(PSCS);
        orderErpEntity.setDays(7);
        orderErpEntity.setDeliverDate(PSRQ);
        orderErpEntity.setFreight(0f);
        orderErpEntity.setRemark("");
        orderErpEntity.setStatus(1);
        orderErpEntity.setSpec(SPEC);
        orderErpEntity.setChannelId(CHANNEL_ID);
        orderErpEntity.setSoldTypeId(6);
        orderErpEntity.setSoldDeptId(12);
        orderErpEntity.setChannelOrderNo(CHANNEL_ORDER_ID);
        orderErpEntity.setDcId(kwId);
        // The order's buy type field takes the storeType string, while the integer buyType only
        // decides how the product list is read.
        orderErpEntity.setBuyType(storeType);
        orderErpEntity.setPayType(OrderConstants.OrderPayType.aliType);
        List<OrderErpProductEntity> orderErpProductEntityList = new ArrayList<OrderErpProductEntity>();
        /**
         * 此处字符串结构:
         * 如果BUY_TYPE为1日常类，则字符串为：GROUP_ID@QUANTITY;
         * 否则字符串为:PRO_ID@QUANTITY;
         */
        List<String> ls_p = StringUtils2.splitList(proValues,",",true);
        // Running float total of unit price times quantity times PSCS over all accepted lines.
        float a=0;
        StringBuffer sp_long_name = new StringBuffer();
        // Entries are comma separated "ID@QUANTITY"; entries with fewer than two parts are skipped
        // and extra parts ignored, e.g. "G1@2,P9@1" yields two lines.
        for(String pro_str:ls_p) {
            List<String> lp = StringUtils2.splitList(pro_str,"@",true);
            if(lp.size()<2) {
                continue;
            }
            // buyType 1 reads every ID as a group (line type 2, name from GROUP_NAME); any other
            // value reads every ID as a product (line type 4, name from PRO_NAME).
            if(BUY_TYPE==1) {
                OrderErpProductEntity op = new OrderErpProductEntity();
                Record g=  GlobalLogics.getSysProduct().getSingleGroupBase(lp.get(0));
                op.setGroupId(lp.get(0));
                op.setGroupName(g.getString("GROUP_NAME"));
                op.setGroupType(2);
                op.setProductId("");
                op.setProductName("");
                op.setQuantity(Integer.parseInt(lp.get(1)));
                // The unit price is the speedup price for this ID and storeType, e.g. 12.5 at
                // quantity 2 adds 25 to the total.
                float price = Float.parseFloat(GlobalLogics.getMallSpeedupLogic().getMallSpeedupProductPrice(lp.get(0),storeType));
                op.setUnitPrice(price);
                orderErpProductEntityList.add(op);
                a+= price*Integer.parseInt(lp.get(1))*PSCS;
                // The summary is "Name(qty)" pieces with no separator, e.g. "A(2)B(1)".
                sp_long_name.append(g.getString("GROUP_NAME")).append("(").append(lp.get(1)).append(")");
            }else {
                OrderErpProductEntity op = new OrderErpProductEntity();
                Record p=  GlobalLogics.getSysProduct().getExistsProID(lp.get(0));
                op.setGroupId("");
                op.setGroupName("");
                op.setGroupType(4);
                op.setProductId(lp.get(0));
                op.setProductName(p.getString("PRO_NAME"));
                op.setQuantity(Integer.parseInt(lp.get(1)));
                float price = Float.parseFloat(GlobalLogics.getMallSpeedupLogic().getMallSpeedupProductPrice(lp.get(0),storeType));
                op.setUnitPrice(price);
                orderErpProductEntityList.add(op);
                a+= price*Integer.parseInt(lp.get(1))*PSCS;
                sp_long_name.append(p.getString("PRO_NAME")).append("(").append(lp.get(1)).append(")");
            }
        }

        // Rounds the total to at most two decimals through "#.##" (DecimalFormat's default
        // half-even rounding), e.g. 25.004999 becomes 25. The import record below receives the
        // unrounded total as a string.
        DecimalFormat df = new DecimalFormat("#.##");
        float tmpPayamount =  Float.parseFloat(df.format(a));
        orderErpEntity.setPayAmount(tmpPayamount);
        orderErpEntity.setOrderErpDeliverEntities(orderErpProductEntityList);
        ServiceResult result = GlobalLogics.getOrderImportLogic().ErpCreateOrder(orderErpEntity);

        String OrderMainNo ="";
        // Mirrors the line type chosen in the loop: 2 when buyType is 1, otherwise 4.
        int GROUP_TYPE = 4;
        if(BUY_TYPE==1) {
            //日常类
            GROUP_TYPE = 2;
        }
        if (result.success()) {
            // The import number is "ZT_ORDER-", the date, "-" and a random int, which may be
            // negative.
            Integer random = new java.util.Random().nextInt();
            t_users user = GlobalLogics.getUser().getUserById(ctx.getUser_id());
            Record rec = GlobalLogics.getSysSold().saveOrderImportRecord(CHANNEL_ID, "ZT_ORDER-" + DateUtils.date() + "-" + random, user.getDisplayName(), user.getMobile(), CONSIGNEE_ADDR, PROVINCE, CITY, AREA, PSRQ, SPEC, sp_long_name.toString(), PSRQ, String.valueOf(a), "", "", "", GROUP_TYPE, "", "", "", "", 1, 1);
            // The created main order number arrives as the result's dynamic data and is read with
            // toString.
            OrderMainNo=result.getDynamicData().toString();

            // All child order numbers are joined with commas for the history entry.
            RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(OrderMainNo);

            // Runs after the import record is saved, because its IMPORT_NO is needed to mark it
            // done (status 1) with the main order number.
            GlobalLogics.getSysSold().updateImportStatus(rec.getString("IMPORT_NO"), 1, OrderMainNo, "");
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, OrderMainNo, all_order_no.joinColumnValues("ORDER_NO", ","), req.getRemoteAddr(), Constants.orderUpdateType_create_manual, OTHER_ORDER_NO, "", orderErpEntity.toString());
            out_rec.put("RESULT", 1);
            out_rec.put("ORDER_MAIN_NO", OrderMainNo);
        } else {
            String errors_str =result.getFirstErrorMessage();
            out_rec.put("RESULT", 0);
            out_rec.put("ERRORS", errors_str);
        }
        // The same record object is returned; ORDER_MAIN_NO is written again so that a failure
        // also carries an empty value.
        Record record = out_rec;
        record.put("ORDER_MAIN_NO",OrderMainNo);
        return record;
    }

    /**
     * Replies STATUS 16 once payment is confirmed and otherwise STATUS 1 or the stored order
     * status. A cacheId is checked first, then orderMainNo.
     */
    @WebMethod("mallspeedup/getStoreOrderStatus")
    public Record getStoreOrderStatus(HttpServletRequest req, HttpServletResponse resp, QueryParams qp) throws UnsupportedEncodingException{
        Context ctx = PortalContext.getContext(req, qp, true, false);
        Record record=new Record();
        String orderMainNo = qp.getString("orderMainNo","");
        String cacheId = qp.getString("cacheId","");
        // With neither identifier there is nothing to check, so STATUS 1 is returned.
        if(StringUtil.isEmpty(orderMainNo)&&StringUtil.isEmpty(cacheId)){
            record.put("STATUS", 1);
            return record;
        }
        //如果cacheId不为空，检查订单是否存在
        if(!StringUtil.isEmpty(cacheId)){
            // If the cached order exists with STATUS 3 or more, the reply is 16, and when
            // orderMainNo is also given, the first order under it gets sold status 3. An existing
            // order below 3 gives 1, and a missing one falls through to the orderMainNo check.
            Record r = GlobalLogics.getMallOrderLogic().getOrderMainByCacheId(cacheId);
            // Read with no default, so the lookup must supply isExistsOrder.
            int isExistsOrder = (int)r.getInt("isExistsOrder");
            if(isExistsOrder==1){
                int STATUS = (int)r.getInt("STATUS");
                if(STATUS>=3){
                    record.put("STATUS", 16);
                    if(!StringUtil.isEmpty(orderMainNo)){
                        String aliOrderNo = GlobalLogics.getSysSold().getOrderListByOrderMainNo(orderMainNo).get(0).getString("ORDER_NO");
                        GlobalLogics.getSysSold().updateSoldStatus(ctx, aliOrderNo, 3,0,InventoryConfig.yunyingId);
                    }
                    return record;
                }else{
                    record.put("STATUS", 1);
                    return record;
                }
            }

        }
        if(StringUtil.isEmpty(orderMainNo)){
            record.put("STATUS", 1);
            return record;
        }
        // A stored STATUS of 16 is returned without asking Alipay; otherwise trade_query decides.
        Record r = OrderUtil.getOrderMain_by_orderMainNo(orderMainNo);
        int STATUS = (int)r.getInt("STATUS");
        if(STATUS == 16){
            record.put("STATUS" ,STATUS);
        }else{
            AliPayUtil aliPayUtil  = new AliPayUtil();
            boolean flag = aliPayUtil.trade_query(orderMainNo);
            // Looked up before the query result is used, so at least one Alipay order row must
            // exist even when the payment is not confirmed.
            String orderNo = GlobalLogics.getSysSold().getOrderListByOrderMainNoForAli(orderMainNo).get(0).getString("ORDER_NO");
            if(flag){
                // A confirmed payment moves both the main order and its first order to status 16,
                // so later polls take the stored-status branch.
                GlobalLogics.getSysSold().updateOrderStatus(orderMainNo, orderNo, 16);
                record.put("STATUS" , 16);
            }else{
                record.put("STATUS" ,STATUS);
            }
        }
        return record;
    }
}
