package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_export;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_product;
import com.mirifen.entity.t_sys_product;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_free_gift_detail;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.math.NumberUtils;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_sys_city;
import com.mirifen.repertory.channel.core.ChannelUtil;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.entity.t_mall_order_group_product;
import com.mirifen.entity.t_mall_order_log;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.enums.OrderConstants;
import java.text.MessageFormat;
import com.mirifen.common.ImageMerge;
import com.mirifen.entity.t_mall_channel;
import com.mirifen.enums.CacheItemConstants.buyCacheKeyType;
import com.mirifen.enums.OrderConstants.OrderStatusClass;
import java.util.concurrent.TimeUnit;
import com.mirifen.alipay.wap.AlipayWapPay;
import com.mirifen.common.HttpRequest;
import com.mirifen.entity.t_sys_product_group;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.entity.t_mall_refund;
import java.math.BigDecimal;
import java.util.SortedMap;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderPaySuccessNoticeMessage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderGoodsReceiptNoticeManualMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderGoodsReceiptNoticeMessage;
import java.text.DecimalFormat;
import com.mirifen.entity.t_mall_weixin_keyword;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderGoodsReceiptNoticeAutoMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderStatusMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredMonthMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredNoticeMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredOnceMessage;
import org.apache.commons.lang.time.DateFormatUtils;
import com.mirifen.common.Constants;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.sql.Q;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.alipay.wap.WapPayRequestEntity;
import com.mirifen.entity.t_mall_order_pay_record;
import javax.servlet.http.HttpServletResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.basedevss.base.web.QueryParams;
import java.net.URLDecoder;
import javax.servlet.http.Cookie;
import net.sf.json.JSONObject;

public class MallOrderImpl          extends SQLExecutorBase implements MallOrderLogic, Initializable {

    private static final Logger L = Logger.getLogger(MallOrderImpl.class);

    /**
     * Doubles backslashes and single quotes so a value can sit inside a single-quoted SQL literal.
     * Null passes through unchanged, so concatenation then yields the text 'null' in the query.
     * The order matters: backslashes are doubled first, otherwise the backslash-free quote
     * doubling would be followed by doubling of nothing, but reversing would not change quotes
     * either; keeping backslashes first avoids an escaped quote being re-split.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }



    /**
     * 获取订单主信息
     */
    @Override
    public Record getOrderMain(String orderMainNo) {
        String sql = t_mall_order_main.queryByIdentity(orderMainNo);
        Record rec = this.getSqlExecutor_Read().executeRecord(sql,null);
        return rec;
    }
    public Record getOrderMainFromWriteDB(String orderMainNo) {
        String sql = t_mall_order_main.queryByIdentity(orderMainNo);
        Record rec = this.getSqlExecutor().executeRecord(sql,null);
        return rec;
    }

    /**
     * 根据订单号获取订单信息
     */
    @Override
    public Record getOrderSingle(String orderNo) {
        String sql = t_mall_order.queryByIdentity(orderNo);
        Record rec = this.getSqlExecutor_Read().executeRecord(sql,null);
        return rec;
    }
    public Record getOrderSingleFromWrite(String orderNo) {
        String sql = t_mall_order.queryByIdentity(orderNo);
        Record rec = this.getSqlExecutor().executeRecord(sql,null);
        return rec;
    }
    /**
     * 根据订单主号获取子订单数据；
     *
     * @param orderMainNo 主订单号
     */
    @Override
    public RecordSet getOrderList(String orderMainNo) {
        String sql = "select * from t_mall_order where order_main_no='" + escapeSql(orderMainNo) + "'";

        RecordSet rec = this.getSqlExecutor_Read().executeRecordSet(sql,null);
        return rec;
    }

    /**
     * 获取某一用户的所有订单；
     *
     * @param customerId 客户ID
     */
    @Override
    public RecordSet getOrderMainList(String customerId) {
        String sql = "SELECT * FROM " + t_mall_order_main.tableName + " WHERE CUSTOMER_ID='" + escapeSql(customerId) + "'";

        RecordSet rec = this.getSqlExecutor_Read().executeRecordSet(sql,null);
        return rec;
    }
    /**
     * 根据订单号，获取订单商品详情；
     */
    @Override
    public RecordSet getOrderProductList(String orderNo) {
        String sql = "select t1.*,t2.PRO_SPEC,t2.PRO_DW from " + t_mall_order_product.tableName + " t1 left join t_sys_product t2 on t1.PRODUCT_ID=t2.PRO_ID where t1." + t_mall_order_product.fields.orderNo + "='" + escapeSql(orderNo) + "'";
        RecordSet recs = this.getSqlExecutor_Read().executeRecordSet(sql,null);
        return recs;
    }

    @Override
    public RecordSet getOrderProductListByOrderMainNo(String orderMainNo){
        String sql = "select t1.*,t2.BIND_CODE from " + t_mall_order_product.tableName + " t1 inner join t_mall_order_main t2 on t1.order_main_no=t2.order_main_no  where t1." + t_mall_order_product.fields.orderMainNo + "='" + escapeSql(orderMainNo) + "'";
        RecordSet recs = this.getSqlExecutor_Read().executeRecordSet(sql,60);
        return recs;
    }


    @Override
    public Record getOrderProduct(String orderProductNo){
        String sql = "select * from " + t_mall_order_product.tableName + " where " + t_mall_order_product.fields.orderProductNo + "='" + escapeSql(orderProductNo) + "'";
        Record recs = this.getSqlExecutor_Read().executeRecord(sql,null);
        return recs;
    }

    /**
     * 获取美食送订单；
     */
    @Override
    public RecordSet getMeishisongOrder(int rows) {
        // Picks orders with status 3 or 4 whose delivery date is no later than three days from
        // now, earliest first, limited to rows.
        String sql = new StringBuilder().append("select * from ").append(t_mall_order.tableName).append(" where STATUS in(").append(3).append(",").append(4).append(")  and DELIVER_DATE<='").append(DateUtils.getAddDateByDay(new Date(), 3, "yyyy-MM-dd HH:mm:ss")).append("' order by DELIVER_DATE ASC limit 0,").append(rows).toString();
        RecordSet recs = this.getSqlExecutor_Read().executeRecordSet(sql,null);
        return recs;
    }


    @Override
    public boolean ExecuteUpate(List<String> sql) {

        ServiceResult n= this.getSqlExecutorExtend().updateWithTrans(sql);
        return n.success();
    }



    @Override
    public boolean ExecuteUpate(String sql) {
        ServiceResult n= this.getSqlExecutorExtend().updateWithTrans(sql);
        return n.success();
    }



    @Override
    public RecordSet ExecuteQuery(String sql) {

        RecordSet recs =  this.getSqlExecutor().executeRecordSet(sql, null);
        return recs;
    }


    @Override
    public Record ExecuteQuerySingle(String sql) {

        Record recs =  this.getSqlExecutor().executeRecord(sql, null);
        return recs;
    }
    /**
     * 根据订单号查询订单的导出配送单
     *
     * @param orderNo 订单号
     */
    @Override
    public RecordSet getOrderExportByOrderNo(String orderNo) {
        String sql = "select * from " + t_mall_order_export.tableName + " where " + t_mall_order_export.fields.orderNo + "='" + escapeSql(orderNo) + "' AND DELETE_TIME IS NULL";
        RecordSet recs = this.getSqlExecutor_Read().executeRecordSet(sql,null);
        return recs;
    }

    @Override
    public String ExportOrderExcel(String SOLD_CHANNEL,String WL_INFO,String SOLD_CODE,String PRO_NAME,String START_TIME,String END_TIME,String START_ImportTIME,String END_ImportTIME) {
        String sql0 = "select t2.CONSIGNEE_NAME,t2.CONSIGNEE_PHONE, CONCAT(t2.CONSIGNEE_PROVINCENAME,' ',t2.CONSIGNEE_CITYNAME,' ',t2.CONSIGNEE_AREANAME,' ',t2.CONSIGNEE_ADDR) as CONSIGNEE_ADDR,\n" +
                "t2.DELIVER_DATE,t3.PRODUCT_NAME,t3.QUANTITY,t1.REMARK,t2.DELIVER_NAME\n" +
                "from t_mall_order_main t1 left join t_mall_order t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO left JOIN t_mall_order_product t3\n" +
                "on t2.ORDER_NO=t3.ORDER_NO where t1.STATUS>=0";

        // An empty string or "0" means no filter for these fields, and "999" means all channels;
        // null arguments are not accepted because length() is called directly.
        if (PRO_NAME.length()>0 && !PRO_NAME.equals("0")) sql0 += " AND t3.PRODUCT_NAME LIKE '%"+ escapeSql(PRO_NAME)+"%' ";
        if (WL_INFO.length()>0 && !WL_INFO.equals("0")) {
            String wlInfo = escapeSql(WL_INFO);
            sql0 += " AND (t3.CONSIGNEE_NAME LIKE '%"+wlInfo+"%' OR t3.CONSIGNEE_PHONE LIKE '%"+wlInfo+"%' OR t3.CONSIGNEE_ADDR LIKE '%"+wlInfo+"%' OR t3.DELIVER_NAME LIKE '%"+wlInfo+"%' OR t3.WAYBILL_NO LIKE '%"+wlInfo+"%') ";
        }
        if (SOLD_CODE.length()>0 && !SOLD_CODE.equals("0")) sql0 += " AND (t1.ORDER_MAIN_NO  LIKE '%"+ escapeSql(SOLD_CODE) +"%' OR t1.CHANNEL_ORDER_NO LIKE '%"+ escapeSql(SOLD_CODE) +"%' )";
        if (SOLD_CHANNEL.length()>0 && !SOLD_CHANNEL.equals("999")) sql0 += " AND t1.CHANNEL_ID ='"+ escapeSql(SOLD_CHANNEL) +"'";
        if (START_TIME.length()>0) sql0 += " AND t1.CREATE_TIME >= '"+escapeSql(START_TIME)+"' ";
        if (END_TIME.length()>0) sql0 += " AND t1.CREATE_TIME <= '"+escapeSql(END_TIME)+"' ";
        if (START_ImportTIME.length()>0) sql0 += " AND t1.IMPORT_TIME >= '"+escapeSql(START_ImportTIME)+"' ";
        if (END_ImportTIME.length()>0) sql0 += " AND t1.IMPORT_TIME <= '"+escapeSql(END_ImportTIME)+"' ";


        RecordSet recs =  this.getSqlExecutor_Read().executeRecordSet(sql0, null);

        List titleData = Arrays.asList("收货人","联系电话","收货地址","配送日期","商品名称","数量","备注1","配送公司");
        String sheetName="样例订单导出";

        byte[] buff= InnovExcel.getNewInstance().createExcelBuffer(sheetName, titleData, recs);

        Configuration conf=GlobalConfig.get();

        // The storage class is created from the name in configuration; an empty setting gives no
        // default class.
        StaticFileStorage sfs=(StaticFileStorage)ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage",""));

        String file="export_order.xls";

        OutputStream out=null;
        try {
            // Every export writes to the same file name, so each call replaces the previous
            // export.
            out=new BufferedOutputStream(sfs.create(file), 16384);

            IOUtils.copy(new ByteArrayInputStream(buff), out);

            out.flush();
        } catch (IOException e) {
            throw new ServerException(9101,e);
        }finally {
            IOUtils.closeQuietly(out);
        }

        // The returned link is the configured pattern with the file name substituted, by default
        // /exportFileStorage/export_order.xls.
        String url0= String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);

        return url0;

    }


    public void test(){
        System.out.println(DateUtils.now());


        this.getSqlExecutorExtend_Read().queryList(t_mall_order.class , "select * from t_mall_order  ");

        System.out.println(DateUtils.now());

        this.getSqlExecutor_Read().executeRecordSet("select * from t_mall_order",null);

        System.out.println(DateUtils.now());
    }

    /**
     * 在购物车(可批量)创建一个订单
     * 使用在购物车的商品生成订单
     * cartids 为null则使用所有购物车里的商品
     */
    @Override
    public ServiceResult goCreateOrderFromCart(com.mirifen.basedevss.base.context.Context cxt, Map<Integer, Integer> cartIds, int count, int channelId) {
        ServiceResult result = new ServiceResult();
        List<GroupProductEntity> rs = new ArrayList<GroupProductEntity>();
        try {

            if(cartIds == null){
                rs = GlobalLogics.getMallProductLogic().getBuyProductsFromCart(cxt.getUser_id(), channelId);
            }else{
                // A non-null but empty selection is rejected, while a null selection means every
                // item in the cart.
                if (cartIds.size() <= 0)   {
                    result.addErrorMessage("没有选择产品");
                    return result;
                }


                for (int key : cartIds.keySet()) {
                    // Only the first entity returned for each cart id is kept; an empty result
                    // there throws and is reported as an error message.
                    rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromCart(cxt.getUser_id(), key, cartIds.get(key), channelId).get(0));
                }
            }
        } catch (Exception e) {
            result.addErrorMessage(e.getMessage());
            return result;
        }

        if (rs.size() <= 0) {
            result.addErrorMessage("请重新选择购买产品");
            return result;
        }

        CacheItemType cacheItemTyp = new CacheItemType();
        cacheItemTyp.setTypeId(0);
        cacheItemTyp.setChannelId(channelId);

        return goCreateOrderBase(cxt,rs,count,cacheItemTyp);
    }

    /**
     * 使用给定的产品生成订单
     */
    @Override
    public ServiceResult goCreateOrderDirect(com.mirifen.basedevss.base.context.Context cxt, Map<String,Integer> products){
        return goCreateOrderDirect(cxt,null,products);
    }

    /**
     * 使用给定的产品生成订单
     * @param cacheItemType 使用具体类型
     */
    @Override
    public ServiceResult goCreateOrderDirect(com.mirifen.basedevss.base.context.Context cxt, CacheItemType cacheItemType, Map<String,Integer> products) {
        ServiceResult result = new ServiceResult();

        String userId = cxt.getUser_id();
        if(userId.isEmpty()){
            result.addErrorMessage("用户信息错误");
            return result;
        }

        if(products.size() == 0 ){
            result.addErrorMessage("没有选择产品");
            return result;
        }

        List<GroupProductEntity> rs = new ArrayList<GroupProductEntity>();
        if(cacheItemType == null){
            // Without a type the order is created as type 0.
            cacheItemType = new CacheItemType();
            cacheItemType.setTypeId(0);
        }

        try {
            for(String key : products.keySet()){
                rs.add(GlobalLogics.getMallProductLogic().getBuyProducts(userId,key,products.get(key),cacheItemType)) ;
            }
        } catch (Exception e){
            result.addErrorMessage(e.getMessage());
            return result;
        }

        if (rs.size() <= 0) {
            result.addErrorMessage("没有选择产品");
            return result;
        }

        // Direct orders always get a single delivery.
        return goCreateOrderBase(cxt,rs,1,cacheItemType);
    }

    /**
     * 从缓存的购买数据生成订单
     */
    @Override
    public ServiceResult goCreateOrderDirectFromCache(Context cxt, CacheItemType cacheItemType, int count) {
        ServiceResult result = new ServiceResult();
        String userId = cxt.getUser_id();
        if (userId.isEmpty()) {
            result.addErrorMessage("用户信息错误");
            return result;
        }

        List<GroupProductEntity> rs =  this.getBuyCacheProductGroupEntity(userId,cacheItemType);

        if (rs.size() <= 0) {
            result.addErrorMessage("没有选择套装或产品");
            return result;
        }
        // The deliver count of the first cached group decides how many deliveries the order gets;
        // values below 1 are raised to 1 so the order always has at least one delivery.
        count = rs.get(0).getDeliverCount();

        return this.goCreateOrderBase(cxt, rs, count < 1 ? 1 : count,cacheItemType);

    }

    @Override
    public List<GroupProductEntity> getBuyCacheProductGroupEntity(String userId, CacheItemType cacheItemType) {

        // The cache key is the buy-cache template with the customer id substituted, suffixed with
        // "_" and the type id, e.g. type 2 for user u1 gives the template with u1 then "_2".
        // Store-pay entries are looked up by the cache id carried in cacheItemType instead,
        // matching the random key written by setBuyProductOrGroup.
        String key = CacheItemConstants.buycachekey.replace("$customerid",userId) + "_" + cacheItemType.getTypeId();
        if(cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.storePay){
            key = cacheItemType.getCacheId();
        }

        List<GroupProductEntity> groupProductEntities = (List<GroupProductEntity>) SpyMemcachedUtil.getInstance().get(key);
        if (groupProductEntities == null || groupProductEntities.size() == 0) {
            return new ArrayList<>();
        } else {
            //从组产品查询组数据
            List<GroupProductEntity> rs = new ArrayList<GroupProductEntity>();
            int count = 1;
            // Type 2 is the long-period purchase: every group in the list gets the same deliver
            // count from the promotion logic, while other types keep a count of 1.
            if (cacheItemType.getTypeId() == 2) {
                count = GlobalLogics.getMallPromotionLogic().getLongPeriodDeliverCount(cacheItemType.getType(), cacheItemType.getInviteId());
            }
            int i = 0;
            try {
                for (GroupProductEntity g : groupProductEntities) {
                    if (cacheItemType.getTypeId() == 2) {
                        g.setDeliverCount(count);
                    }

                    // cacheItemType is mutated on every pass, so later groups see the warehouse,
                    // store and promotion ids left by earlier ones; the last group's values remain
                    // on the object after the loop and are passed to processFullCut.
                    cacheItemType.setKwId(g.getKwId());
                    cacheItemType.setStoreId(g.getStoreId());
                    if(!g.getPromotionId().isEmpty()){
                        cacheItemType.setPromotionId(g.getPromotionId().isEmpty()?"":g.getPromotionId());
                    }

                    //为空时不覆盖已有的值
                    if(!g.getPromotionProductId().isEmpty()){
                        cacheItemType.setPromotionProductId(g.getPromotionProductId().isEmpty()?"":g.getPromotionProductId());
                    }

                    // Group types other than 2 and 4 leave gg as an empty entity, which is still
                    // filled with gift, promotion and delivery fields and added to the result.
                    GroupProductEntity gg = new GroupProductEntity();
                    if (g.getGroupType() == 2) {
                        gg = GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(userId, g.getGroupId(), g.getQuantity(), cacheItemType);
                    }
                    if (g.getGroupType() == 4) {
                        gg = GlobalLogics.getMallProductLogic().getBuyProducts(userId, g.getProductId(), g.getQuantity(), cacheItemType);
                    }
                    gg.setPromotionProductId(g.getPromotionProductId().isEmpty()? cacheItemType.getPromotionProductId() : g.getPromotionProductId());
                    gg.setPromotionId(g.getPromotionId().isEmpty()? cacheItemType.getPromotionId(): g.getPromotionId());

                    gg.setGiftDetailId(g.getGiftDetailId());
                    gg.setGiftId(g.getGiftId());
                    gg.setDeliverCount(count);
                    gg.setKwId(g.getKwId());
                    gg.setStoreId(g.getStoreId());
                    rs.add(gg);
                }
                // If anything in the loop or in full-cut processing throws, the exception is
                // swallowed and the groups built so far are returned without full-cut processing.
                rs = GlobalLogics.getMallPromotionLogic().processFullCut(userId, rs, cacheItemType);
            } catch (Exception e) {
                // 出错时返回已处理的部分
            }
            return rs;
        }

    }

    /**
     * 缓存buy
     */
    @Override
    public ServiceResult setBuyProductOrGroup(Context cxt, String product, CacheItemType cacheItemType) {
        ServiceResult result = new ServiceResult();


        // Default key is per customer and type. Type 9 keys on the bind code instead of the user,
        // and store-pay keys on a fresh random id so each call gets its own entry; the chosen key
        // is returned as dynamic data so the caller can read it back.
        String key = CacheItemConstants.buycachekey.replace("$customerid", cxt.getUser_id()) + "_" + cacheItemType.getTypeId();

        if(cacheItemType.getTypeId() == 9){
            key = CacheItemConstants.buycachekey.replace("$customerid", cacheItemType.getBindCode()) + "_" + cacheItemType.getTypeId();
        }

        if(cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.storePay){
            key = CacheItemConstants.buycachekey.replace("$customerid", RandomUtils.generateStrId()) + "_" + cacheItemType.getTypeId();
        }

        if (product.isEmpty()) {
            result.addErrorMessage("没有可购买的商品");
            return result;
        }

        try {
            List<LinkedHashMap> p = new ArrayList<>();
            if (!product.isEmpty()) {
                // Curly closing quotes are turned into ASCII double quotes before parsing so
                // hand-typed JSON still parses. Any parse or field-conversion failure, including a
                // missing productId, quantity or groupType, ends in the generic JSON error below.
                product = product.replace("”", "\"");
                p.addAll(JsonUtils.fromJson(product, ArrayList.class));
            }
            if (p.size() == 0) {
                result.addErrorMessage("没有设置购买商品");
                return result;
            }

            List<GroupProductEntity> gpList = new ArrayList<>();
            int quantity = 0;
            float amount = 0;
            for (LinkedHashMap e : p) {
                GroupProductEntity gp = new GroupProductEntity();
                gp.setBindCode(cacheItemType.getBindCode());

                gp.setKwId(cacheItemType.getKwId());
                gp.setStoreId(cacheItemType.getStoreId());

                gp.setProductId(e.get("productId").toString());
                gp.setQuantity(Integer.valueOf(e.get("quantity").toString()));
                gp.setGroupType(Integer.valueOf(e.get("groupType").toString()));
                gp.setGiftDetailId(e.get("giftDetailId")==null?"":e.get("giftDetailId").toString());
                gp.setGiftId(e.get("giftId")==null?"":e.get("giftId").toString());
                //支持获取第一个绑定id的组id
                if (gp.getGroupType() == 2 && gp.getGroupId().isEmpty()) {
                    gp.setGroupId(gp.getProductId());
                    gp.setProductId("");
                }

                //价格基础
                t_sys_product product1 = GlobalLogics.getMallProductLogic().getProduct(e.get("productId").toString());
                if (product1 != null) {
                    // Amount is the sum of unit price times quantity, e.g. price 12.5 and quantity
                    // 4 adds 50. When the id is not a single product, only type 2 adds the group
                    // sale price, and that price is added once regardless of quantity.
                    amount += Float.parseFloat(product1.getProPrice()) * Integer.valueOf(e.get("quantity").toString()).intValue();
                }else if (cacheItemType.getTypeId() == 2){

                    //打包产品也要计算优惠金额
                    Record record = GlobalLogics.getSysProduct().getSingleGroupBase(e.get("productId").toString());
                    amount += record.getDecimal("SALE_PRICE").floatValue();
                }

                gp.setPromotionId(e.get("promotionid")==null?"":e.get("promotionid").toString());
                gp.setPromotionProductId(e.get("promotionProductId")==null?"":e.get("promotionProductId").toString());
                gpList.add(gp);
                quantity += gp.getQuantity();
            }

            if (cacheItemType.getTypeId() == 7) {
                Record fullCut = GlobalLogics.getMallPromotionLogic().getEnableFullCut(cxt.getUser_id(), cacheItemType.getBindCode());
                // Full-cut type 1 sets a minimum item count; any other type sets a minimum amount,
                // compared against the summed amount as a float.
                if (fullCut.getInt("TYPE") == 1) {

                    if (fullCut.getInt("FULL_NUMBER") > quantity) {
                        result.addErrorMessage("必须购买" + fullCut.getInt("FULL_NUMBER") + "个商品");
                        return result;
                    }
                } else if (fullCut.getInt("FULL_NUMBER") > amount) {
                    result.addErrorMessage("必须购买" + fullCut.getInt("FULL_NUMBER") + "元");
                    return result;
                }

            }

            //校验长期购买的起购数量或金额
            if (cacheItemType.getTypeId() == 2) {
                // The minimum start count or amount for long-period buying applies only when there
                // is no invite id. A diffStatus of 0 means the minimum is not met; diffRule 1
                // checks boxes, where saleCounts 1 demands a multiple of beginCount, otherwise an
                // amount.
                if (StringUtil.isEmpty(cacheItemType.getInviteId())) {
                    Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(amount, quantity,
                            ChannelConstants.wechat, CacheItemConstants.buyCacheKeyType.longPeriodBuy);
                    if (diff.getInt("diffStatus") == 0) {

                        if (diff.getInt("diffRule") == 1) {
                            if (diff.getInt("saleCounts") == 1) {
                                result.addErrorMessage("请购买" + diff.getInt("beginCount") + "盒或" + diff.getInt("beginCount") + "的倍数。");
                                return result;
                            } else {
                                result.addErrorMessage("请购买" + diff.getInt("beginCount") + "盒以上。");
                                return result;

                            }
                        } else {
                            result.addErrorMessage("请购买" + diff.getInt("beginAmount") + "元及以上。");
                            return result;
                        }
                    }
                }
            }


            // The entry lives for 3600 seconds; result carries the key even when the put fails,
            // alongside the error message.
            boolean b = SpyMemcachedUtil.getInstance().safePut(key, 3600, gpList);

            result.setDynamicData(key);

            if (b) {
                return result;
            } else {
                result.addErrorMessage("设置礼物异常");
                return result;
            }
        } catch (Exception e) {
            result.addErrorMessage("json转换失败");
            return result;
        }


    }




    /**
     * Key is the per-customer buy cache key suffixed with the cache type, so each type is cleared
     * separately.
     */
    private void removeBuyCacheProductGroupEntity(String userId, int cacheItemType) {
        String key = CacheItemConstants.buycachekey.replace("$customerid", userId) + "_" + cacheItemType;
        SpyMemcachedUtil.getInstance().remove(key);
    }
    @Override
    public ServiceResult goCreateOrderDirectFromGroup(Context cxt, Map<String, Integer> groups, int count, String promotionId, int channelId)
    {
        ServiceResult result = new ServiceResult();
        String userId = cxt.getUser_id();
        if (userId.isEmpty()) {
            result.addErrorMessage("用户信息错误");
            return result;
        }
        // A null map throws here before any check; only an empty map gets the message.
        if (groups.size() == 0) {
            result.addErrorMessage("没有选择套装");
            return result;
        }
        List<GroupProductEntity> rs = new ArrayList<>();
        CacheItemType cacheItemType = new CacheItemType();
        // Type 0 marks an order taken straight from a group; goCreateOrderBase reads it for the
        // channel and shopping-cart checks.
        cacheItemType.setTypeId(0);
        cacheItemType.setChannelId(channelId);
        cacheItemType.setPromotionId(promotionId);
        try {
            for (String key : groups.keySet()) {
                //处理promotion对应的groupId
                if(!promotionId.isEmpty()) {
                    Record r1 =GlobalLogics.getMallPromotionLogic().getPromotionProduct(promotionId,key);
                    cacheItemType.setPromotionProductId(r1.getString("PROMOTION_PRODUCT_ID"));
                }
                cacheItemType.setGroupId(key);
                rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(userId, key, groups.get(key),cacheItemType));
            }
        } catch (Exception e) {
            result.addErrorMessage(e.getMessage());
            return result;
        }
        if (rs.size() <= 0) {
            result.addErrorMessage("没有选择产品");
            return result;
        }
        return goCreateOrderBase(cxt, rs, count, cacheItemType);

    }

    @Override
    public ServiceResult goCreateOrderDirectFromPromotion(Context cxt, Map<String, Integer> promotions, int count, CacheItemType cacheItemType)
    {
        ServiceResult result = new ServiceResult();
        String userId = cxt.getUser_id();
        if (userId.isEmpty()) {
            result.addErrorMessage("用户信息错误");
            return result;
        }
        if (promotions.size() == 0) {
            result.addErrorMessage("没有选择促销商品");
            return result;
        }
        List<GroupProductEntity> rs = new ArrayList<>();
        for (String key: promotions.keySet()) {
            // Keys with no promotion product are skipped silently; if all are skipped the
            // empty-list check below reports no products.
            t_mall_promotion_product promotionProduct =  GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(key);
            if(promotionProduct!=null) {
                cacheItemType.setPromotionId(promotionProduct.getPromotionId());
                cacheItemType.setPromotionProductId(key);
                try {
                    rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromPromotion(userId, key, promotions.get(key),cacheItemType));
                } catch (Exception e) {
                    result.addErrorMessage(e.getMessage());
                    return result;
                }
            }
        }

        if (rs.size() <= 0) {
            result.addErrorMessage("没有选择产品");
            return result;
        }
        return goCreateOrderBase(cxt, rs, count, cacheItemType);

    }

    //点击决算金额，选择红包
    @Override
    public ServiceResult selectEnableCashTicket(Context cxt, Map<Integer, Integer> cartIds, int count, Map<String, Integer> group, int isCache) {
        ServiceResult result = new ServiceResult();

        List<GroupProductEntity> rs = new ArrayList<>();
        try {
            // Any non-zero isCache reads the buy cache and ignores cartIds and group; count picks
            // the long-period deliver type.
            if (isCache != 0) {
                CacheItemType cacheItemType = new CacheItemType();
                cacheItemType.setTypeId(isCache);
                //根据数量,判断长期购买的类型
                cacheItemType.setType(GlobalLogics.getMallPromotionLogic().getLongPeriodBuyDeliverType(count));
                rs = getBuyCacheProductGroupEntity(cxt.getUser_id(), cacheItemType);
            } else if (group.size() > 0) {
                CacheItemType cacheItemType = new CacheItemType();
                // Groups chosen here are tagged as type 3.
                cacheItemType.setTypeId(3);
                for (String key: group.keySet()) {
                    rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(cxt.getUser_id(), key, group.get(key), cacheItemType));
                }
            } else {
                // A null cartIds means the whole cart is used, while an empty map is an error.
                if (cartIds == null) {
                    rs = GlobalLogics.getMallProductLogic().getBuyProductsFromCart(cxt.getUser_id(), 1);
                } else {
                    if (cartIds.size() <= 0) {
                        result.addErrorMessage("没有选择产品");
                        return result;
                    }
                    for (int key : cartIds.keySet()) {
                        // Only the first record returned for each cart id is kept.
                        rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromCart(cxt.getUser_id(), key, cartIds.get(key), 1).get(0));
                    }
                }
            }
        } catch (Exception e) {
            result.addErrorMessage(e.getMessage());
            return result;
        }
        if (rs.size() <= 0) {
            result.addErrorMessage("没有选择产品");
            return result;
        }
        RecordSet cashList = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketList(cxt.getUser_id(), new Date(), rs, count);
        result.setDynamicData(cashList);
        return result;
    }


    private ServiceResult goCreateOrderBase(Context cxt, List<GroupProductEntity> products, int count, CacheItemType cacheItemType)
    {
        Date date = GlobalLogics.getMallDeliverLogic().getDefaultBeginDate();
        ServiceResult result = new ServiceResult();
        int orderProType = GlobalLogics.getMallDeliverLogic().getOrderProType(products);
        float price = 0;//实际总价
        float orig_price = 0; //总价
        int quantity = 0;
        boolean isHasGift = false;
        int enableUseCoupon = 1;//没有promotionId,使用代码券
        float fullCutAmount = 0; //满减金额
        int channelId = ChannelConstants.wechat;
        if (cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.miniProgram) {
            channelId = ChannelConstants.miniProgram;
        }
        if (cacheItemType.getChannelId() != 0) {
            channelId = cacheItemType.getChannelId();
        }
        Record dic = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(16).getFirstRecord();
        for (GroupProductEntity e: products) {
            // Only a non-empty id other than "0" looks up the promotion table; "0" is treated like
            // no promotion. Later products overwrite enableUseCoupon, so the last product in the
            // list decides it, and a promotion row can switch coupons back on after an all-gift
            // group switched them off.
            if(!e.getPromotionId().isEmpty() && !e.getPromotionId().equals("0")) {
                // Backslashes are doubled before quotes so a trailing backslash in the id cannot
                // swallow the closing quote of the SQL literal; order of the two replaces matters,
                // since doubling quotes first would leave a backslash able to escape one of them.
                String promotionId = e.getPromotionId().replace("\\", "\\\\").replace("'", "''");
                String sql = "select USE_COUPON from t_mall_promotion where promotion_id='" + promotionId + "'";
                Object o = getSqlExecutor_Read().executeScalar(sql);
                if (o != null) {
                    //有promotionId，使用代码券状态,由表中决定
                    enableUseCoupon = Integer.parseInt(o.toString());
                }
            } else if (e.getGroupType()==2) {
                //该套装全部为赠品，不可用代金券
                enableUseCoupon = 0;
            }
            if (e.getProState() != 1) {
                result.addErrorMessage("商品" + e.getProductName() + "已下架");
                return result;
            }
            if (e.getGroupType() == 2) {
                RecordSet groupProducts = GlobalLogics.getMallProductLogic().getProductsByGroupId(e.getGroupId(), e.getQuantity());
                // For an all-gift group the box count is the group quantity times the summed
                // QUANTITY of its member products, e.g. 2 groups of a set holding 3 and 1 items
                // count as 8.
                quantity += (int)(e.getQuantity() * groupProducts.sumInt("QUANTITY"));
            } else {
                quantity += e.getQuantity();
            }
            // Totals multiply by count as well as per-line quantity, e.g. factPrice 9.9, quantity
            // 2, count 3 adds 59.4; the quantity total above does not include count.
            price += e.getFactPrice() * e.getQuantity() * count;
            orig_price += e.getPrice() * e.getQuantity() * count;
            fullCutAmount += e.getFullCutAmount();
            if (e.getProductTypeId() == 3) {
                isHasGift = true;
            }

            // DICTIONARY_NAME is matched by substring, so a product id that is part of a longer
            // listed id also matches. DICTIONARY_KEY defaults to 1, and any quantity is a multiple
            // of 1.
            if (dic.getString("DICTIONARY_NAME", "").contains(e.getProductId())) {
                //配置产品，且数量不是配置数量的倍数
                if (e.getQuantity() % dic.getInt("DICTIONARY_KEY", 1) != 0) {
                    result.addErrorMessage("商品" + e.getProductName()  + "必须购买"+dic.getInt("DICTIONARY_KEY", 1)+"个及其倍数");
                    return result;
                }
            }
        }

        //该类型按满减规则决定能否使用代金券
        if(cacheItemType.getTypeId()==7){
            if(GlobalLogics.getMallPromotionLogic().fullCutEnableCoupon(cxt.getUser_id(),cacheItemType.getBindCode())){
                enableUseCoupon = 1;
            }else{
                enableUseCoupon = 0;
            }
        }
        String downProduct = "";
        if ((cacheItemType.getTypeId() == 0) && (cacheItemType.getChannelId() == 1 || cacheItemType.getChannelId() == 3 || cacheItemType.getChannelId() == 4)) {
            downProduct = GlobalLogics.getMallShoppingCartLogic().getShoppingCartDownProduct(cxt.getUser_id());
        }

        //判断是否满足起购条件
        if (products.get(0).getGroupType() == 4) {
            String tempDown = "";
            if (!downProduct.isEmpty()) {
                tempDown = downProduct + "已下架，";
            }
            // The threshold is checked against the original price, not the discounted one, and
            // against box quantity without count.
            Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(orig_price, quantity, channelId, cacheItemType.getTypeId());
            if (diff.getInt("diffStatus") == 0) {
                if (diff.getInt("diffRule") == 1) {
                    if (diff.getInt("saleCounts") == 1) {
                        result.addErrorMessage(tempDown + "请购买" + diff.getInt("beginCount") + "盒或" + diff.getInt("beginCount") + "的倍数。");
                    } else {
                        result.addErrorMessage(tempDown + "请购买" + diff.getInt("beginCount") + "盒以上。");
                    }
                } else {
                    result.addErrorMessage(tempDown + "请购买" + diff.getInt("beginAmount") + "元及以上。");
                }
                return result;
            }
        }

        Record rtn = new Record();
        String userId = cxt.getUser_id();

        Record lastAddress = null;
        // The cache type is set on the context before the address lookups, which receive the
        // context.
        cxt.setIsCache(String.valueOf(cacheItemType.getTypeId()));
        if (cxt.getAddressId() != null && !"".equals(cxt.getAddressId())) {
            lastAddress = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, cxt.getAddressId(), String.valueOf(channelId),String.valueOf(cacheItemType.getTypeId()), orderProType);
        }

        // Falls back to the last used address when no address id was given or the given one came
        // back empty; both calls must return a Record, since lastAddress is dereferenced below
        // without a null check.
        if ((lastAddress == null) || (lastAddress.isEmpty())) {
            lastAddress = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(cxt, String.valueOf(channelId),cacheItemType,orderProType);
        }
        // An empty address is returned to the caller as null, but lastAddress itself stays an
        // empty Record for the deliver lookup below.
        rtn.put("address", lastAddress.size() == 0 ? null : lastAddress);

        if (cacheItemType.getTypeId()==CacheItemConstants.buyCacheKeyType.flashBuy) {
            // Flash-buy splitting runs before delivery so that getDeliver receives productlist1
            // rather than the full product list.
            Record splitProducts = GlobalLogics.getMallProductLogic().splitFlashProduct(cxt.getUser_id(), products, lastAddress.getString("CITY_NAME"));
            //平台是闪购时且同时有全国和不是全国的商品
            if(splitProducts.getInt("status") == 1) {
                rtn.put("productlist", splitProducts.get("productlist1"));
                rtn.put("productlist2", splitProducts.get("productlist2"));
            }

            // A status other than 1, 0 or -1 leaves productlist unset, so getDeliver below
            // receives null.
            if(splitProducts.getInt("status") == 0) {
                rtn.put("productlist", splitProducts.get("productlist1"));
            }

            if(splitProducts.getInt("status") == -1) {
                result.addErrorMessage("闪购拆单异常");
                return result;
            }
        } else {
            rtn.put("productlist", products);
        }

        // Store-pay orders skip delivery and always report inventory 1 with an empty
        // DeliverEntity.
        if ( cacheItemType.getTypeId() != CacheItemConstants.buyCacheKeyType.storePay) {
            DeliverEntity deliver = GlobalLogics.getMallDeliverLogic().getDeliver(
                    (int) lastAddress.getInt("PROVINCE_ID"),
                    (int) lastAddress.getInt("CITY_ID"),
                    (int) lastAddress.getInt("AREA_ID"),
                    date, (List<GroupProductEntity>) rtn.get("productlist"),
                    cacheItemType.getChannelId() != 128,
                    lastAddress.getString("ADDRESS"),
                    cacheItemType.getChannelId(),
                    InventoryConfig.yunyingId,
                    cacheItemType.getTypeId() == 2 ? 1:0);

            if (deliver == null) {
                rtn.put("inventory", 0);
            } else {
                // Deliver id 0 with an error code other than "100" or "101" and an enabled address
                // leaves inventory unset.
                if (deliver.getDeliverId() == 0) {
                    if (lastAddress.size() == 0) {
                        rtn.put("inventory", -2);
                    } else {
                        // Error "100" or a disabled address gives -1; "101" is checked after and
                        // overwrites it with 0.
                        if (deliver.getErrMessage().equals("100") || (lastAddress.getInt("ENABLE") == 0)) {
                            rtn.put("inventory", -1);
                        }
                        if (deliver.getErrMessage().equals("101")) {
                            rtn.put("inventory", 0);
                        }
                    }
                } else {
                    if (lastAddress.getInt("ENABLE") == 0) {
                        rtn.put("inventory", -1);
                    } else {
                        rtn.put("inventory", 1);
                    }
                }
                // Group-buy texts are prefixed only when deliver is non-null; this branch is
                // inside the null check.
                if (cacheItemType.getTypeId() == 14){  //团购
                    deliver.setDelayDate("成团后"+deliver.getDelayDate());
                    deliver.setKcString("成团后"+deliver.getKcString());
                }
            }
            rtn.put("deliver", deliver);
        } else {
            rtn.put("deliver", new DeliverEntity());
            rtn.put("inventory", 1);
        }
        RecordSet cashList = new RecordSet();
        float couponAmount = 0;
        if (enableUseCoupon == 1) {
            //类型11只取指定券号的代金券
            if(cacheItemType.getTypeId()==11){
                if(!cacheItemType.getCashNo().isEmpty()){
                    cashList = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketForPay(userId,new Date(),cacheItemType.getCashNo());
                }
            } else {
                cashList = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketList(userId, new Date(), products, count);
            }
            // The first ticket in the list is taken as the default, so the coupon amount is that
            // ticket's TICKET_AMOUNT or 0 when the list is empty, including type 11 with no cash
            // number.
            couponAmount = cashList.getFirstRecord().size() == 0 ? 0 : cashList.getFirstRecord().getFloat0("TICKET_AMOUNT", 0);
        }

        rtn.put("defaultcashticket", cashList.getFirstRecord().size() == 0 ? null : cashList.getFirstRecord());
        rtn.put("cashticketlist", cashList);
        rtn.put("totalAmount", price);
        // With PRICE_MODE 1 a long-period buy shows the configured regular price as the total
        // instead of the summed fact price, and no member discount is reported.
        if(cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.longPeriodBuy) {
            Record r = GlobalLogics.getMallPromotionLogic().getLongPeriodBuyConfig(cacheItemType.getType());
            if(r.size()>0&&r.getInt("PRICE_MODE",0)==1) {
                rtn.put("totalAmount", r.getFloat0("REGULAR_PRICE"));
            }
            rtn.put("vipDiffAmount", 0);
        }else{
            rtn.put("vipDiffAmount", orig_price - price);
        }
        rtn.put("giftBalance", GlobalLogics.getMallCommonLogic().getGiftBalance(cxt.getTicket()));
        // The free-gift lookup receives rtn as filled so far, so it must stay after productlist,
        // deliver and totalAmount are set.
        rtn.put("freegift", GlobalLogics.getMallPromotionLogic().getCurrentFreeGift(rtn, userId));
        rtn.put("enableUseCoupon", enableUseCoupon);
        //判断是否有满减，返回满减信息
        if (fullCutAmount > 0) {
            Record fullCut = GlobalLogics.getMallPromotionLogic().getEnableFullCut(userId,cacheItemType.getBindCode());
                rtn.put("fullCutName", fullCut.getString("FULL_CUT_NAME"));
                rtn.put("cutRuleName", fullCut.getString("CUT_RULE_NAME"));
        } else {
            rtn.put("fullCutName", "");
            rtn.put("cutRuleName", "");
        }
        rtn.put("orderProType", orderProType);
        rtn.put("fullCutAmount", fullCutAmount);
        // The coupon shown is capped at the fact price total, e.g. a 50 coupon on a 30 order shows
        // 30; the cap uses price even when totalAmount was replaced by a regular price.
        rtn.put("couponAmount", couponAmount > price? price:couponAmount);
        rtn.put("orderPlan", GlobalLogics.getMallOrderPlanLogic().checkOrderPlan(cxt.getUser_id()));
        rtn.put("tipMessage", GlobalLogics.getMallCommonLogic().getEnableDictionayByTypeId(20));

        if (!downProduct.isEmpty()) {
            rtn.put("downProductMessage", downProduct + "已下架");
        } else {
            rtn.put("downProductMessage", "");
        }
        //生成下单用的productsCacheId
        String key = "mirifen_productCacheId_" + userId;
        //有效期20分钟
        SpyMemcachedUtil.getInstance().put(key, products, 1200);

        result.setDynamicData(rtn);
        return result;
    }




    @Override
    public ServiceResult createOrder(HttpServletRequest req, Context cxt, Record order) {

        ServiceResult result = new ServiceResult();
        OrderCreateEntity orderCreateEntity = new OrderCreateEntity();

        List<OrderDeliverEntity> orderDeliverEntities = new ArrayList<OrderDeliverEntity>();
        List<GroupProductEntity> groupProductEntities = new ArrayList<GroupProductEntity>();

        // The "deliver" value is "beginDate|days|count". For example "2024-05-01|7|4" gives four
        // deliveries seven days apart. Any other number of parts is rejected.
        String[] d = order.getString("deliver").split("\\|");
        if (d.length != 3) {
            result.addErrorMessage("配送数据异常");
            return result;
        }

        String beginDate = d[0];
        if (!DateUtils.checkDate(beginDate, "yyyy-MM-dd")) {
            result.addErrorMessage("配送数据异常-配送日期");
            return result;
        }
        if (!NumberUtils.isNumber(d[1])) {
            result.addErrorMessage("配送数据异常-配送周期");
            return result;
        }
        if (!NumberUtils.isNumber(d[2])) {
            result.addErrorMessage("配送数据异常-配送次数");
            return result;
        }
        // isNumber also accepts decimals and exponents, so a value like "1.5" passes the check but
        // makes Integer.valueOf throw NumberFormatException.
        int days = Integer.valueOf(d[1]);
        int count = Integer.valueOf(d[2]);

        // A gift redemption order (activeOrder 1) must be a single delivery with period 1 and
        // count 1.
        int activeOrder = (int) order.getInt("activeOrder", 0L);
        //礼品兑换验证
        if (activeOrder == 1 && (days != 1 || count != 1)) {
            result.addErrorMessage("礼品退换只能配送一次");
            return result;
        }

        // The begin date must fall between today and 30 days from now, both ends inclusive.
        if (DateUtils.dateToTimestamp(beginDate) > DateUtils.dateToTimestamp(DateUtils.getAddDateByDay(new Date(), 30, "yyyy-MM-dd"))) {
            result.addErrorMessage("配送数据异常-配送起始日期不能超过30天");
            return result;
        }
        if (DateUtils.dateToTimestamp(beginDate) < DateUtils.dateToTimestamp(DateUtils.date())) {
            result.addErrorMessage("配送数据异常-配送起始日期不能选择今天以前的日期");
            return result;
        }
        if (days > 30) {
            result.addErrorMessage("配送数据异常-配送间隔不能超过30天");
            return result;
        }
        // A period of 0 passes this check, and then every delivery lands on beginDate. A count of
        // 0 or less is not rejected here, so the delivery loop below adds no deliveries.
        if (days < 0) {
            result.addErrorMessage("配送数据异常-配送间隔不能小于今天");
            return result;
        }
        if (count > 100) {
            result.addErrorMessage("配送数据异常-配送次数不能超过100次");
            return result;
        }

        CacheItemType cacheItemType = new CacheItemType();

        //缓存购物车（非普通、非快速购买）
        if (order.getInt("isCache", 0L) != CacheItemConstants.buyCacheKeyType.normal &&
                order.getInt("isCache", 0L) != CacheItemConstants.buyCacheKeyType.flashBuy) {

            // In this cache branch, cacheItemType keeps the cache type, bind code and cache id.
            // The coupon check further down reads these values.
            cacheItemType.setTypeId((int) order.getInt("isCache", 0));
            //根据配送次数设置类型
            cacheItemType.setType(GlobalLogics.getMallPromotionLogic().getLongPeriodBuyDeliverType(count));
            cacheItemType.setBindCode(order.getString("bindcode", ""));
            cacheItemType.setCacheId(order.getString("cacheId", ""));
            //获取cache中的购物车商品
            groupProductEntities = getBuyCacheProductGroupEntity(cxt.getUser_id(), cacheItemType);
            if (cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.storePay &&
                    !NumberUtils.isNumber(cacheItemType.getStoreId())) {
                result.addErrorMessage("buyType数据类型不正确");
                return result;
            }
            // This overwrites any client-sent buyType with the store id from the cache, and the
            // store id is read again later as the order's buyType.
            order.put("buyType", cacheItemType.getStoreId());

        } else if (order.has("group")) {
            RecordSet rs = (RecordSet) order.get("group");
            // Type 3 marks items bought as product groups.
            cacheItemType.setTypeId(3);
            try {

                for (Record r : rs) {
                    groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(cxt.getUser_id(), r.getString("groupId"), (int) r.getInt("quantity", 1), cacheItemType));
                }
            } catch (Exception e) {
                result.addErrorMessage(e.getMessage());
                return result;
            }

        } else if (order.has("products")) {
            RecordSet rs = (RecordSet) order.get("products");
            // This branch takes a fresh CacheItemType, so its type id is only set when orderSource
            // is 11.
            cacheItemType = new CacheItemType();
            //订单来源为11时以来源作为类型
            if (order.getInt("orderSource", 0L) == 11) {
                cacheItemType.setTypeId((int) order.getInt("orderSource", 0));
            }
            try {

                for (Record r : rs) {
                    groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProducts(cxt.getUser_id(), r.getString("productId"), (int) r.getInt("quantity", 1), cacheItemType));
                }
            } catch (Exception e) {
                result.addErrorMessage(e.getMessage());
                return result;
            }


        } else {
            try {

                if (order.has("promotion")) {
                    RecordSet rs = (RecordSet) order.get("promotion");
                    for (Record r : rs) {
                        // A new CacheItemType is made for each promotion line. After the loop,
                        // only the last one remains for the coupon check below.
                        cacheItemType = new CacheItemType();
                        t_mall_promotion_product promotionProduct = GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(r.getString("promotionProductId"));
                        cacheItemType.setPromotionProductId(promotionProduct.getPromotionProductId());
                        cacheItemType.setPromotionId(promotionProduct.getPromotionId());

                        groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProductsFromPromotion(cxt.getUser_id(),
                                r.getString("promotionProductId"), (int) r.getInt("quantity", 1), cacheItemType));
                    }
                } else {
                    //获取购物车记录
                    groupProductEntities = GlobalLogics.getMallProductLogic().getBuyProductsFromCart
                            (cxt.getUser_id(), Integer.valueOf(order.getString("channelId")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.addErrorMessage(e.getMessage());
                return result;
            }
        }
        // Every branch must produce at least one product. groupProductEntities.get(0) further down
        // depends on this.
        if (groupProductEntities == null || groupProductEntities.size() == 0) {
            result.addErrorMessage("请重新选择购买商品");
            return result;
        }
        // When "spec" is not supplied, it is derived from the item count. For example, 3 items
        // give 4, 8 or 16 give 8, and 5 or 12 give 6.
        int spec = 6;
        if (order.has("spec")) {
            spec = (int) order.getInt("spec");
        } else {
            int totalProductCount = 0;
            //获取商品数量
            for (GroupProductEntity gp : groupProductEntities) {
                // groupType为2时按套餐内商品数量累计
                if (gp.getGroupType() == 2) {
                    RecordSet rs = GlobalLogics.getMallProductLogic().getProductsByGroupId(gp.getGroupId(), 1);
                    if (rs.size() > 0) totalProductCount += rs.sumInt("QUANTITY");
                } else if (gp.getProductTypeId() != 4) {
                    totalProductCount += gp.getQuantity();
                }
            }
            if (totalProductCount <= 4) {
                spec = 4;
            } else if (totalProductCount == 8 || totalProductCount == 16) {
                spec = 8;
            } else {
                spec = 6;
            }
        }
        //礼品下单商品都是礼品，默认给1
        boolean isGiftOrder = true;
        // When every item is product type 3, the order counts as a gift order and spec becomes 1,
        // even if spec was sent by the client.
        for (GroupProductEntity gp : groupProductEntities) {
            if (gp.getProductTypeId() != 3) {
                isGiftOrder = false;
                break;
            }
        }
        if (isGiftOrder) {
            spec = 1;
        }

        //按配送次数生成每次配送
        for (int i = 0; i < count; i++) {
            OrderDeliverEntity orderDeliverEntity = new OrderDeliverEntity();
            // Delivery i falls on beginDate plus i*days. With days 7, the dates are offset by 0,
            // 7, 14 and so on.
            String deliverDate = DateUtils.getAddDateByDay(beginDate, i * days, "yyy-MM-dd");
            orderDeliverEntity.setDeliverDate(deliverDate);
            // Every delivery gets the same fixed time window.
            orderDeliverEntity.setDeliverTime("9:00－19:00");

            // Free gifts are only attached to the first delivery (i == 0). For later deliveries,
            // setFreeGift returns the shared product list unchanged.
            List<GroupProductEntity> freeGiftList =
                    setFreeGift(cxt.getUser_id(), groupProductEntities, order.getRecordSet("freegift"), i, count, deliverDate, order.getString("addrId"), orderDeliverEntity.getDcId());

            //赠品库存不足的情况
            String products = "";

            RecordSet free = new RecordSet();
            for (GroupProductEntity gp : freeGiftList) {
                if (!gp.getFreeGiftDetailId().isEmpty()) {
                    free.add(Record.of("freeGiftDetailId", gp.getFreeGiftDetailId()));
                }
            }
            // On the first delivery, if any requested free gift did not come back from
            // setFreeGift, the whole order is refused as out of gift stock.
            if (order.getRecordSet("freegift") != null && i == 0 && free.size() < order.getRecordSet("freegift").size()) {
                for (Record r : order.getRecordSet("freegift")) {
                    if (free.find0("freeGiftDetailId", r.getString("freeGiftDetailId")).size() == 0) {
                        result.addErrorMessage("赠品库存不足，请重新购买。");
                        return result;
                    }
                }
            }

            orderDeliverEntity.setGroupProductEntities(freeGiftList);
            orderDeliverEntity.setPsCount(i + 1);
            orderDeliverEntity.setSpec(spec);

            orderDeliverEntities.add(orderDeliverEntity);
        }

        orderCreateEntity.setAddrId(order.getString("addrId"));
        //优惠券
        if (cacheItemType.getTypeId() == 7) {
            if (GlobalLogics.getMallPromotionLogic().fullCutEnableCoupon(cxt.getUser_id(), cacheItemType.getBindCode())) {
                orderCreateEntity.setTicketNo(order.getString("cashno"));
            } else {
                orderCreateEntity.setTicketNo("");
            }
        } else {
            orderCreateEntity.setTicketNo(order.getString("cashno"));
        }

        orderCreateEntity.setChannelId(order.getString("channelId"));
        orderCreateEntity.setBuyType((int) order.getInt("buyType", 0));
        orderCreateEntity.setOrderType((int) order.getInt("orderType", 1));
        orderCreateEntity.setPaytype((int) order.getInt("payType", 2));
        orderCreateEntity.setRemark("");
        orderCreateEntity.setPeriod(days);
        orderCreateEntity.setCount(count);
        orderCreateEntity.setBindCode(order.getString("bindcode", ""));
        orderCreateEntity.setIsUseGiftBalance((int) order.getInt("isgiftBalance", 0));
        orderCreateEntity.setOrderClass((int) order.getInt("orderClass", 1));
        orderCreateEntity.setActiveOrder((int) order.getInt("activeOrder", 0));
        orderCreateEntity.setIsCacheItemType((int) order.getInt("isCache", 0));
        //设置活动编号
        Record active = GlobalLogics.getMallActiveLogic().getActiveByBindCodeOrActiveBindCode(order.getString("bindcode", ""));
        orderCreateEntity.setActiveNo(active.getString("ACTIVE_NO", ""));

        if (order.has("limitCount")) {
            orderCreateEntity.setLimitCount((int) order.getInt("limitCount"));
        } else {
            orderCreateEntity.setLimitCount(0);
        }

        orderCreateEntity.setOrderDeliverEntities(orderDeliverEntities);

        orderCreateEntity.setFormId(order.getString("formId", ""));
        // The warehouse of the first product sets the order's dcId.
        orderCreateEntity.setDcId(groupProductEntities.get(0).getKwId());

        // There is no default here, unlike the neighbouring fields, so isOpenOrderPlan is read
        // without a fallback value.
        orderCreateEntity.setIsOpenOrderPlan((int) order.getInt("isOpenOrderPlan"));
        orderCreateEntity.setBuyFlag((int) order.getInt("buyFlag", 0));
        orderCreateEntity.setCacheId(order.getString("cacheId", ""));

        orderCreateEntity.setCookieBindCode(order.getString("cookieBindCode", ""));
        orderCreateEntity.setOrderSource((int) order.getInt("orderSource", 0));
        orderCreateEntity.setUserTerminal((int) order.getInt("userTerminal", 1));

        // 密码支付
        orderCreateEntity.setPaypassword(order.getString("paypassword"));
        //设置购物车平台id
        orderCreateEntity.setPlatFormId(order.getInteger("platFormId", 0));
        orderCreateEntity.setInviteId(order.getString("inviteId", ""));
        //设置订单品类
        int orderProType = GlobalLogics.getMallDeliverLogic().getOrderProType(groupProductEntities);
        orderCreateEntity.setOrderProType(orderProType);

        // This call resolves to the overload that takes an OrderCreateEntity, not to this method.
        ServiceResult sResult = createOrder(req, cxt, orderCreateEntity);
        return sResult;
    }



    /**
     * Returns the delivery's product list with the requested free gifts appended. It only adds
     * gifts when curDeliverCount is 0, and for later deliveries it returns the input list itself.
     */
    public List<GroupProductEntity> setFreeGift(String userId, List<GroupProductEntity> groupProductEntities, RecordSet freeGift, int curDeliverCount, int deliverCount, String deliverDate, String addrId, String dcNo) {
        //验证赠品
        Record condition = new Record();
        if (curDeliverCount > 0) {
            return groupProductEntities;
        }
        //设置配送日期
        DeliverEntity deliverEntity = new DeliverEntity();
        deliverEntity.setDelviverDate(deliverDate);
        deliverEntity.setPickDate("");
        deliverEntity.setDcId("");

        condition.put("deliver", deliverEntity);
        condition.put("productlist", groupProductEntities);

        //设置上下文
        Context ctx = new Context();
        ctx.setUser_id(userId);

        // The gift check needs the consignee's city, so this looks up the address under a context
        // that carries only the user id.
        Record cons = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(ctx, addrId);
        condition.put("cityId", cons.getString("CITY_ID"));

        List<GroupProductEntity> rtnGroupProduct = new ArrayList<>();
        try {

            if (freeGift != null && freeGift.size() > 0) {

                for (Record free : freeGift) {

                    t_mall_free_gift_detail giftDetail =
                            GlobalLogics.getMallPromotionLogic().getFreeGiftDetail(free.getString("freeGiftDetailId"));

                    // A gift whose detail or product cannot be found is skipped without an error.
                    // The caller's stock check then reports it as missing.
                    if (giftDetail == null) continue;
                    t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(giftDetail.getProductId());

                    if (product == null) continue;

                    if (GlobalLogics.getMallPromotionLogic().checkFreeGift(condition, userId,
                            free.getString("freeGiftDetailId"), (int) free.getInt("quantity"))) {

                        GroupProductEntity g = new GroupProductEntity();
                        g.setFreeGiftDetailId(free.getString("freeGiftDetailId"));
                        g.setDeliverCount(deliverCount);
                        g.setProductTypeId(product.getProTypeId());

                        // curDeliverCount is always 0 at this point because of the early return
                        // above, so the quantity sent with the request is what gets used.
                        int quantity = (int) free.getInt("quantity", 1);
                        if (curDeliverCount > 0) {
                            quantity = 1;
                        }
                        g.setQuantity(quantity);
                        // Gifts get fact price 0 and group type 4, while the list price is still
                        // taken from the product.
                        g.setFactPrice(0);
                        g.setGroupType(4);
                        g.setPrice(Float.parseFloat(product.getProPrice()));
                        g.setProductId(product.getProId());
                        g.setProductName(product.getProName());
                        g.setProState(product.getProState());
                        g.setTicketAmount(0);
                        g.setTicketFlag(0);
                        g.setUnit(product.getProDw());

                        rtnGroupProduct.add(g);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ordered products are inserted first, so the gifts follow them in the returned list.
        rtnGroupProduct.addAll(0, groupProductEntities);

        return rtnGroupProduct;
    }



    /**
     * 生成一个订单
     */
    @Override
    public ServiceResult createOrder(HttpServletRequest req, Context cxt, OrderCreateEntity orderCreateEntity) {
        //下单流程：获取订单号——下单前检测——锁定库存——使用优惠券——使用用户余额——使用赠品——生单——清理用户购物车中所选商品——更新地址信息
        Integer channelId= Integer.valueOf(orderCreateEntity.getChannelId());
        Integer orderType = ChannelUtil.getOfflineTypeId(channelId.intValue());

        String versionDetailId=GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req,
                orderCreateEntity.getBindCode());
        log.debug("开始下单，获取订单号......");

        String orderMainNo= GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_main.tableName);
        String createTime = DateUtils.now();
        orderCreateEntity.setCreateTime(createTime);
        orderCreateEntity.setVersionDetailId(versionDetailId);
        if(orderMainNo.isEmpty())
        {
            orderMainNo = String.valueOf(RandomUtils.generateId());
        }
        if(StringUtil.isNotEmpty(orderCreateEntity.getInviteId())){
            log.info("拼团订单："+orderMainNo+",团长id="+orderCreateEntity.getInviteId());
            String key=orderMainNo+":JOINORDER";
            SpyMemcachedUtil.getInstance().put(key,orderCreateEntity.getInviteId(),1200);
        }
        String userId=cxt.getUser_id();
        log.debug("开始下单前检测("+orderMainNo+")......");
        ServiceResult result = MallOrderCheck.getOrderCheck().orderCreateCheck(cxt, orderCreateEntity);
        //下单前检测
        log.debug("下单前检测结果,("+orderMainNo+"):" + result.success()+","+result.getFirstErrorMessage());
        boolean islockInventory=false,islockCashTicket=false,islockGiftBalance=false,isCreateOrderSuccess=false,islockGiftSuccess=false;
        if (result.success()) {
            try {
                if(orderCreateEntity.getOrderClass() == 4 ) //拼团
                {
                    //更新限购量
                    islockInventory=true;
                    for ( GroupProductEntity op : orderCreateEntity.getOrderDeliverEntities().get(0).getGroupProductEntities())
                    {
                        GlobalLogics.getMallPromotionLogic().updatePromotionLimitCount(op.getGroupType() == 2 ? op.getGroupId() : op.getProductId(),op.getQuantity(), DateUtils.now());
                    }
                }
                else //非拼团，锁库存
                {
                    result=GlobalLogics.getMallCommonLogic().lockProductInventory(orderMainNo,
                            orderCreateEntity.getDcId(), orderCreateEntity,orderType,channelId);
                    islockInventory = result.success();
                }
                if(!islockInventory)//锁库存失败
                {
                    if(!result.success()&&result.getFirstErrorMessage().isEmpty())
                        result.addErrorMessage("哎呀，仓库有个口味卖完了，要不重新选个时间吧~");
                    return result;
                }
                //使用优惠券
                if (orderCreateEntity.getTicketId() != 0&&orderCreateEntity.getTicketAmount()>0) {
                    islockCashTicket = GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(userId, orderCreateEntity.getTicketId(),
                            orderMainNo, 2, orderCreateEntity.getTicketAmount());
                    if(!islockCashTicket)//使用优惠券失败
                    {
                        result.addErrorMessage("使用优惠券失败");
                        return result;
                    }
                }
                //使用用户余额
                if(orderCreateEntity.getIsUseGiftBalance()==1) {
                    result = GlobalLogics.getMallCommonLogic().useGiftBalance(cxt.getTicket(),orderMainNo, orderCreateEntity.getGiftBalanceAmount());
                    islockGiftBalance = result.success();
                    if(!islockGiftBalance)
                    {
                        return result;
                    }
                }
                //使用赠品
                if(orderCreateEntity.getActiveOrder() == 1)
                {
                    List<GroupProductEntity> gpList = orderCreateEntity.getOrderDeliverEntities().get(0).getGroupProductEntities();
                    for (GroupProductEntity gp:gpList) {
                        if(gp.getProductTypeId() != 4)
                        {
                            result = GlobalLogics.getMallActiveLogic().UpdateGiftForUsedByDetail(userId, gp.getGiftDetailId(),orderMainNo);
                        }
                        if(!result.success())
                        {
                            result.addErrorMessage("礼物兑换失败");
                            return result;
                        }
                        else
                            islockGiftSuccess = true;
                    }
                }
                //生单
                List<String> sql =new ArrayList<>();
                log.debug("开始处理订单相关表("+orderMainNo+")......");
                sql.add(buildOrderMain(userId,orderMainNo, createTime, orderCreateEntity));//订单主表
                sql.addAll(buildOrder(cxt, orderMainNo, createTime, orderCreateEntity));//order表，order_product
                sql.addAll(buildOrderPay(cxt, orderMainNo, createTime, orderCreateEntity));//支付表
                result = getSqlExecutorExtend().updateWithTrans(sql);
                isCreateOrderSuccess = result.success();
                log.debug("写入订单相关表数据("+orderMainNo+")结果："+result.success() + "," + result.getFirstErrorDescription());
                if (isCreateOrderSuccess) //下单成功
                {
                    //清理已购买商品
                    removeBuyCacheProductGroupEntity(userId,orderCreateEntity.getIsCacheItemType());
                    //更新地址最后使用时间
                    GlobalLogics.getMallConsigneeLogic().updateAddressLastTime(userId,orderCreateEntity.getAddrId());
                    String orderNo="";
                    int SPEC=6;
                    //更新购物车
                    for(OrderDeliverEntity od : orderCreateEntity.getOrderDeliverEntities())
                    {
                        SPEC=od.getSpec();
                        orderNo+=od.getOrderNo()+",";
                        for(GroupProductEntity gp:od.getGroupProductEntities())
                        {
                            if(gp.getShoppingId() != 0)
                            {
                                log.debug("清除购物车已购买的("+orderMainNo+")......");
                                GlobalLogics.getMallShoppingCartLogic().removeShoppingCart(cxt,gp.getShoppingId());
                            }
                            SpyMemcachedUtil.getInstance().remove("freegift_cartshopping_"+userId);

                        }

                    }
                    if (!orderNo.isEmpty())
                        orderNo = orderNo.substring(0,orderNo.length() - 1);
                    orderCreateSuccessAfter(orderMainNo,orderNo,SPEC);
                }

                log.debug("下单过程完成("+orderMainNo+")......");
                result.setDynamicData(orderMainNo);
            }
            catch (Exception ex) {
                log.error("触发异常("+orderMainNo+")，异常信息：" + ex.getMessage());
                ex.printStackTrace();
            }
            finally {
                addMiniProgramFormId(cxt.getUser_id(), orderCreateEntity.getFormId(), 1);
                if(!isCreateOrderSuccess)
                {
                    log.error("下单失败，相关处理("+orderMainNo+")......");
                    if(islockInventory) {
                        log.error("下单失败,开始返回库存(" + orderMainNo + ")......");
                        boolean unrtn = GlobalLogics.getMallCommonLogic().unlockProductInventory(orderMainNo, orderType);
                        log.error("下单失败,返回库存(" + orderMainNo + ")结果：" + unrtn );
                    }
                    if(islockCashTicket) {
                        log.error("下单失败,开始返回优惠券(" + orderMainNo + ")......");
                        boolean unrtn = GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(userId, orderCreateEntity.getTicketId(),
                                orderMainNo, 1, 0.0F);
                        log.error("下单失败,返回优惠券(" + orderMainNo + ")结果：" + unrtn );
                    }
                    if(islockGiftBalance)
                    {
                        log.error("下单失败,开始返回余额(" + orderMainNo + ")......");
                        ServiceResult unrtn = GlobalLogics.getMallCommonLogic().cancelGiftBalance(cxt.getTicket(), orderMainNo, orderCreateEntity.getGiftBalanceAmount());
                        log.error("下单失败,返回余额(" + orderMainNo + ")结果：" + unrtn.success() + unrtn.getFirstErrorMessage());
                    }
                    if(islockGiftSuccess)
                    {
                        List<GroupProductEntity> gpList = orderCreateEntity.getOrderDeliverEntities().get(0).getGroupProductEntities();
                        for (GroupProductEntity gp:gpList) {
                            GlobalLogics.getMallActiveLogic().UpdateGiftForCancel(userId, gp.getGiftId(),gp.getGiftDetailId(),orderMainNo);
                        }
                    }
                }
            }
        }
        String ticketNo = orderCreateEntity.getTicketNo();
        Map<String, Object> cot = new HashMap<>();
        cot.put("userId", userId);
        cot.put("orderMainNo", orderMainNo);
        cot.put("ticketNo", ticketNo);
        MessageQueue.getInstance().send(SensorsEventConstant.submitOrder, cot);
        return result;
    }


    @Override
    public void orderCreateSuccessAfter(String orderMainNo, String orderNo, int SPEC) {
        log.info("-------生成包装记录 begin---------------------"+ orderNo);
        try {

            //1.礼品代付修改状态
            GlobalLogics.getMallActiveLogic().thirdPartyPayAfter(orderMainNo);

            //2.生成包装记录
            String[] orderNos = orderNo.split(",");
            log.info("orderNos=" + orderNo.toString());
            for(int i=0;i<orderNos.length;i++) {
                log.info("生成包装记录前 orderNO="+orderNos[i]);
            }
            //1.创建线程池，数量为1
            ExecutorService pool = Executors.newFixedThreadPool(1);
            //为线程池分配任务,独立线程要处理的问题，依然是再new Runnable中实现
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                            for(int i=0;i<orderNos.length;i++){
                                log.info("生成包装记录线程池：orderNo="+orderNos[i]+"spec="+SPEC);
                                GlobalLogics.getMallHooksLogic().packageOrderProduct(null, orderNos[i], SPEC);
                                log.info("生成包装记录线程池：orderNo="+orderNos[i]+"spec="+SPEC+"完成");
                        }
                    } catch (Exception e) {
                        log.info("生成包装记录线程池报错-------------------------");
                        log.debug(e.getMessage());
                    }
                }
            });
            pool.shutdown();
            log.info("-------生成包装记录 end---------------------");
        }catch (Exception e)
        {
            log.debug("--------------------生成包装记录失败 fail----------------------");
            log.debug(e.getMessage());
        }
    }

    public String buildOrderMain(String userId,String orderMainNo, String createTime, OrderCreateEntity oc)
    {
        String channelId = oc.getChannelId();
        String sql = "insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO, CUSTOMER_ID, CREATE_TIME," +
                "INVOICE_FLAG, INVOICE_TITLE, INVOICE_TYPE, INVOICE_CONTENT, STATUS," +
                "ORDER_TYPE,BUY_TYPE,REMARK,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT, FREIGHT, REMARK2, BUY_FLAG," +
                "DELIVER_PERIOD,DELIVER_COUNT,ORDER_CLASS,QUANTITY,BIND_CODE,VERSION_DETAIL_ID,ACTIVE_NO,ORDER_SOURCE"
                +",CACHE_ID,COOKIE_BIND_CODE,USER_TERMINAL,PLATFORM_ID"+
                ") values('"
                + orderMainNo + "','"
                + sqlText(channelId)  + "','"
                + "','"
                + sqlText(userId) + "','"
                + createTime + "',"
                + 2 + ","
                + "''" + ","   //发票抬头
                + 0 + "," //发票类型
                + "''" + "," //发票内容
                + 1 + ","
                + oc.getOrderType() + ","
                + oc.getBuyType() + ","
                + "'" + StringEscapeUtils.escapeSql(oc.getRemark()) + "',"
                + (oc.getOrderAmount() + oc.getFreight()) + "," //总金额(+运费)
                + oc.getOrderAmount() + "," //订单金额
                + oc.getPayAmount() + ","//支付金额
                + oc.getFreight() + "," //运费
                + "'',"
                + oc.getBuyFlag() + ","
                + oc.getPeriod() + ","
                + oc.getCount() + ","
                + oc.getOrderClass() + ","
                + oc.getQuantity() + ",'"
                + sqlText(oc.getBindCode()) + "','"
                + sqlText(oc.getVersionDetailId()) + "','"
                + sqlText(oc.getActiveNo()) + "',"
                +oc.getOrderSource()+",'"
                +sqlText(oc.getCacheId())+ "','"
                +sqlText(oc.getCookieBindCode())+ "',"
                +oc.getUserTerminal()+","
                +oc.getPlatFormId()+
                ")";
        return sql;
    }

    private List<String> buildOrder(Context cxt, String orderMainNo, String createTime, OrderCreateEntity oc)
    {
        List<String> sql = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for(OrderDeliverEntity od : oc.getOrderDeliverEntities())
        {
            sb.setLength(0);
            sb.append("insert into " + t_mall_order.tableName
                    + " (ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_NAME,CONSIGNEE_TEL,CONSIGNEE_PHONE," +
                    "CONSIGNEE_ADDR,CONSIGNEE_HOUSENUM,CONSIGNEE_POSTCODE,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,CONSIGNEE_AREAID,ADDRESS_TYPE," +
                    "DELIVER_DATE,DELIVER_TIME,DELIVER_REQUEST,DELIVER_ID,DELIVER_NAME,"
                    + "STATUS,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,"
                    + "FREIGHT,PICK_UP_NO,PICKUP_TIME,CONSIGNEE_AC,"
                    + "PS_TIMES,QUANTITY,DC_ID,SPEC) values(");
            sb.append("'" + sqlText(od.getOrderNo()) + "',");
            sb.append("'" + orderMainNo + "',");

            Record addr =new Record();
            //订单类型4、5不取收货地址
            if(oc.getOrderClass()!=4 && oc.getOrderClass() != 5) {
                addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, oc.getAddrId());
            }else {
                addr = Record.of("AREA_ID",0,"ADDRESS_TYPE",0);
            }
            sb.append("'" + sqlText(addr.getString("CONSIGNEE_NAME")) + "',");
            sb.append("'" + sqlText(addr.getString("CONSIGNEE_TEL")) + "',");
            sb.append("'" + sqlText(addr.getString("CONSIGNEE_PHONE")) + "',");
            sb.append("'" + sqlText(addr.getString("ADDRESS")) + "',");
            sb.append("'" + sqlText(addr.getString("HOUSENUM")) + "',");
            sb.append("'" + sqlText(addr.getString("POSTCODE")) + "',");
            sb.append("'" + sqlText(addr.getString("PROVINCE_NAME")) + "',");
            sb.append("'" + sqlText(addr.getString("CITY_NAME")) + "',");
            sb.append("'" + sqlText(addr.getString("AREA_NAME")) + "',");
            sb.append("'" + (addr.getString("AREA_ID").isEmpty() ? "0" : sqlText(addr.getString("AREA_ID"))) + "',");
            sb.append("'" + (addr.getString("ADDRESS_TYPE").isEmpty() ? "0" : sqlText(addr.getString("ADDRESS_TYPE"))) + "',");
            sb.append("'" + sqlText(od.getDeliverDate()) + "',");
            sb.append("'" + sqlText(od.getDeliverTime()) + "',");
            sb.append("'" + StringEscapeUtils.escapeSql(oc.getRemark()) + "',");
            sb.append(od.getDeliverId() + ",");
            if(od.getDeliverId() != 0)
                sb.append("'" + sqlText(od.getDeliverName()) + "',");
            else
                sb.append("'',");
            sb.append("1,");
            sb.append((od.getOrderAmount() + od.getFreight()) + ",");
            sb.append((od.getOrderAmount()) + ",");
            sb.append((od.getPayAmount()) + ",");
            sb.append(od.getFreight() +",");
            sb.append("'" + od.getOrderNo().hashCode() + "',");
            sb.append("'" + sqlText(od.getPickDate()) + "',");
            //根据城市
            t_sys_city city = null;
            if(!addr.getString("CITY_NAME").isEmpty())
                city = getSqlExecutorExtend_Read().query(t_sys_city.class, "select * from t_sys_city where city_name='"+sqlText(addr.getString("CITY_NAME"))+"'", 432000);
            sb.append("'" + (city != null ? city.getAc(): "" )+ "',");
            sb.append(od.getPsCount() + ",");
            sb.append(od.getQuantity() + ",");
            if(StringUtils.isNotEmpty(od.getDcId()))
                sb.append("'" + sqlText(od.getDcId()) + "',");
            else
                sb.append("'" + sqlText(oc.getDcId()) + "',");
            sb.append(od.getSpec());
            sb.append(")");
            sql.add(sb.toString());
            sql.addAll(buildOrderProduct(cxt, orderMainNo, od.getOrderNo(),createTime,od));
        }
        return sql;
    }

    private static String sqlText(Object value)
    {
        return StringEscapeUtils.escapeSql(String.valueOf(value));
    }




    /**
     * 构建订单商品插入语句
     */
    private List<String> buildOrderProduct(Context cxt, String orderMainNo, String orderNo, String createTime, OrderDeliverEntity od) {
        List<String> sql = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (GroupProductEntity gp : od.getGroupProductEntities()) {
            String orderProductNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_product.tableName);
            if (orderProductNo.isEmpty()) {
                orderProductNo = String.valueOf(RandomUtils.generateId());
            }
            //子订单产品
            sb.setLength(0);
            sb.append("insert into " + t_mall_order_product.tableName
                    + " (ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,"
                    + "UNIT_PRICE,QUANTITY,TOTAL_PRICE,TICKET_FLAG,TICKET_AMOUNT,ORIGINAL_PRICE,PROMOTION_PRODUCT_ID,FULL_CUT_AMOUNT) values(");
            sb.append("'" + orderProductNo + "',");
            sb.append("'" + orderMainNo + "',");
            sb.append("'" + orderNo + "',");
            sb.append(gp.getGroupType() + ",");
            sb.append("'" + gp.getGroupId() + "',");
            sb.append("'" + gp.getProductId() + "',");
            sb.append("'" + gp.getProductName() + "',");
            sb.append(gp.getFactPrice() + ",");//优惠价格
            sb.append(gp.getQuantity() + ",");
            sb.append(gp.getQuantity() * gp.getFactPrice() + ",");//实际支付价格
            sb.append(gp.getTicketFlag() + ",");
            sb.append(gp.getTicketAmount() + ",");
            sb.append(gp.getPrice() + ",'");//原始价格
            sb.append(gp.getPromotionProductId() + "',");
            sb.append(gp.getFullCutAmount());//满减金额
            sb.append(")");
            sql.add(sb.toString());
            //子订单产品套餐数据
            for (String pid : gp.getProductId().split(",")) {
                sb.setLength(0);
                t_sys_product p = GlobalLogics.getMallProductLogic().getProduct(pid);
                sb.append("insert into " + t_mall_order_group_product.tableName + " (ORDER_GROUP_ID,ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,"
                        + "GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY) values(");
                sb.append("'" + RandomUtils.generateId() + "',");
                sb.append("'" + orderProductNo + "',");
                sb.append("'" + orderMainNo + "',");
                sb.append("'" + orderNo + "',");
                sb.append(gp.getGroupType() + ",");
                sb.append("'" + gp.getGroupId() + "',");
                sb.append("'" + pid + "',");
                sb.append("'" + (p != null ? p.getProName() : "") + "',");
                sb.append((p != null ? p.getProPrice() : 0) + ",");
                int quantity = gp.getQuantity();
                if (gp.getGroupType() == 2) {
                    quantity = Integer.parseInt(getSqlExecutor_Read().executeScalar("select sum(PRO_COUNT) as quantity from t_sys_group_product  where GROUP_ID='" + gp.getGroupId() + "' and PRO_ID='" + pid + "' ", 1000).toString());
                    quantity *= gp.getQuantity();
                }
                sb.append(quantity);//默认和商品数量一致
                sb.append(")");
                sql.add(sb.toString());
            }
        }
        return sql;
    }

    /**
     * 构建订单支付插入语句
     */
    private List<String> buildOrderPay(Context cxt, String orderMainNo, String createTime, OrderCreateEntity oc) {
        List<String> sql = new ArrayList<>();
        if (oc.getTicketId() != 0 && oc.getTicketAmount() > 0) {
            String payId = String.valueOf(RandomUtils.generateId());
            sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,TRADE_NO,PRE_PAY_ID,PAY_SUBTYPE_ID) "
                    + "values('" + payId + "','" + orderMainNo + "'," + OrderConstants.OrderPayType.cashTicketType + ",'"
                    + OrderConstants.OrderPayType.getPayTypeName(OrderConstants.OrderPayType.cashTicketType) + "',"
                    + oc.getTicketId() + ",'" + oc.getTicketNo() + "'," + oc.getTicketAmount() + ",'" + createTime + "',1,'" + createTime + "','" + payId + "','" + oc.getFormId() + "',15)");
        }
        if (oc.getIsUseGiftBalance() == 1 && oc.getGiftBalanceAmount() > 0) {
            String payId = String.valueOf(RandomUtils.generateId());
            sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,TRADE_NO,PRE_PAY_ID,PAY_SUBTYPE_ID) "
                    + "values('" + payId + "','" + orderMainNo + "'," + OrderConstants.OrderPayType.giftBalance + ",'"
                    + OrderConstants.OrderPayType.getPayTypeName(OrderConstants.OrderPayType.giftBalance) + "',"
                    + 0 + ",'" + "',"
                    + oc.getGiftBalanceAmount() + ",'" + createTime + "',1,'" + createTime + "','" + payId + "','" + oc.getFormId() + "',18)");
        }
        if (oc.getActiveOrder() == 1) {
            String payId = String.valueOf(RandomUtils.generateId());
            sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,TRADE_NO,PRE_PAY_ID,PAY_SUBTYPE_ID) "
                    + "values('" + payId + "','" + orderMainNo + "'," + OrderConstants.OrderPayType.giftPay + ",'"
                    + OrderConstants.OrderPayType.getPayTypeName(OrderConstants.OrderPayType.giftPay) + "',"
                    + 0 + ",'" + "',"
                    + oc.getGiftAmount() + ",'" + createTime + "',1,'" + createTime + "','" + payId + "','" + oc.getFormId() + "',21)");
        }
        if (oc.getPayAmount() > 0) {
            int subTypeId = 0;
            if (oc.getPaytype() == OrderConstants.OrderPayType.wechatType) {
                subTypeId = 12;
            }
            if (oc.getPaytype() == OrderConstants.OrderPayType.aliType) {
                subTypeId = 16;
            }
            String payId = String.valueOf(RandomUtils.generateId());
            sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,PAYAMOUNT,CREATE_TIME,ISSUCCESS,TRADE_NO,PRE_PAY_ID,PAY_SUBTYPE_ID) "
                    + "values('" + payId + "','" + orderMainNo + "'," + oc.getPaytype() + ",'"
                    + OrderConstants.OrderPayType.getPayTypeName(oc.getPaytype()) + "',"
                    + 0 + "," + oc.getPayAmount() + ",'" + createTime + "',0,'" + payId + "','" + oc.getFormId() + "'," + subTypeId + ")");
        }
        return sql;
    }

    /**
     * 保存订单日志
     */
    @Override
    public boolean saveOrderlog(String operator, boolean success, String summary, String content) {
        Map<String, String> map = new HashMap<>();
        map.put(t_mall_order_log.fields.content, content);
        map.put(t_mall_order_log.fields.createTime, DateUtils.now());
        map.put(t_mall_order_log.fields.operator, operator);
        map.put(t_mall_order_log.fields.summary, summary);
        map.put(t_mall_order_log.fields.issuccess, success ? "1" : "0");
        return insertIdentity(t_mall_order_log.class, map).success();
    }

    /**
     * 检测订单是否支付完成
     */
    @Override
    public ServiceResult checkOrderPayComplate(String mainOrderno, HttpServletRequest req) {
        ServiceResult result = new ServiceResult();
        t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, mainOrderno);
        if (orderMain != null && orderMain.getOrderClass() == OrderConstants.OrderClass.mallOrder) {
            String pickDate = getSqlExecutor().executeScalar("select min(PICKUP_TIME) PICKUP_TIME from t_mall_order where ORDER_MAIN_NO='" + escapeSql(mainOrderno) + "'").toString();
            if (DateUtils.getLongDateFromDateString(pickDate) < DateUtils.getLongDateFromDateString(DateUtils.date() + " 00:00:00")) {
                result.addErrorMessage("订单不能付款,已过提货日");
                return result;
            }
        }
        List<t_mall_order_pay> orderPay = getSqlExecutorExtend().queryList(t_mall_order_pay.class, "select * from t_mall_order_pay where ORDER_MAIN_NO='" + escapeSql(mainOrderno) + "'");
        if (orderMain != null) {
            if (orderMain.getStatus() == 3) {
                this.paySuccessAfter(orderMain.getOrderMainNo(), req);
                result.addErrorMessage("订单不能付款");
                return result;
            }
            if (orderMain.getStatus() != 1) {
                result.addErrorMessage("订单不能付款");
                return result;
            }
            log.info("订单：" + orderMain.getOrderMainNo() + "支付金额:" + orderMain.getPayAmount());
            if (orderMain.getPayAmount().floatValue() <= 0f) {
                float payAmount = 0f;
                for (t_mall_order_pay pay : orderPay) {
                    if (pay.getIssuccess() == 1) {
                        payAmount += pay.getPayamount().floatValue();
                    }
                }
                payAmount = Math.round(payAmount * 100) / 100f;
                log.info("订单：" + orderMain.getOrderMainNo() + ",金额是否相等：" + (payAmount == orderMain.getTotalAmount().floatValue()) + "pay汇总金额:" + payAmount + ",总金额：" + orderMain.getTotalAmount());
                if (payAmount == orderMain.getTotalAmount().floatValue() && orderMain.getTotalAmount().floatValue() > 0) {
                    List<String> sql = new ArrayList<>();
                    int isCache = orderMain.getOrderSource()==null? 0 :orderMain.getOrderSource();
                    
                    boolean groupgflag = false;
                    if (StringUtil.isNotEmpty(orderMain.getActiveNo())) {
                        if (exists("SELECT 1 from t_mall_active_groupon_config c where c.ACTIVE_NO='" + orderMain.getActiveNo() + "' ") || isCache==14) {
                            groupgflag = true;
                            sql.add("update t_mall_order_main set PAY_TIME='"+DateUtils.now()+"',STATUS=" + 2 + " where ORDER_MAIN_NO='" + mainOrderno + "'");
                            sql.add("update t_mall_order set STATUS=" + 2 + " where ORDER_MAIN_NO='" + mainOrderno + "'");
                        }
                        
                    }
                    if (!groupgflag) {
                        sql.add("update t_mall_order_main set PAY_TIME='"+DateUtils.now()+"',STATUS=" + 3 + " where ORDER_MAIN_NO='" + mainOrderno + "'");
                        sql.add("update t_mall_order set STATUS=" + 3 + " where ORDER_MAIN_NO='" + mainOrderno + "'");
                    }
                    result = getSqlExecutorExtend().updateWithTrans(sql);
                    log.info("订单：" + orderMain.getOrderMainNo() + "更新订单状态:" + result.success() + ",message:" + result.getFirstErrorMessage());
                    if (!result.success()) {
                        return result;
                    }
                    this.paySuccessAfter(mainOrderno, req);
                    result.setDynamicData("success");
                }
                result.addErrorMessage("支付金额为零");
                return result;
            } else {
                String payId = "";
                float payAmount = 0f;
                for (t_mall_order_pay pay : orderPay) {
                    if (pay.getPaytypeId() == 2 || pay.getPaytypeId() == 6) {
                        payAmount = pay.getPayamount().floatValue();
                        payId = pay.getPayId();
                        break;
                    }
                }
                payAmount = Math.round(payAmount * 100) / 100f;

                if (payAmount != orderMain.getPayAmount().floatValue()) {
                    result.addErrorMessage("支付金额错误");
                    return result;
                }
                if (payId.isEmpty()) {
                    result.addErrorMessage("支付方式错误");
                    return result;
                }
                result.setDynamicData(payId);
                return result;
            }
        }
        result.addErrorMessage("订单不存在");
        return result;
    }

    /**
     * 返回导出订单列表
     */
    @Override
    public Record getUnExportExpressList(Context ctx, String wlInfo, String orderNo, String productName, String startTime, String endTime, int page, int count, String areaId) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_order_main t1 left join t_mall_order t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO WHERE t2.STATUS in(3,4) ";
        StringBuilder filter = new StringBuilder();
        if (productName.length() > 0 && !productName.equals("0")) {
            filter.append(" AND (t2.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_product WHERE PRODUCT_NAME LIKE '%" + escapeSql(productName) + "%')) ");
        }
        if (wlInfo.length() > 0 && !wlInfo.equals("0")) {
            String wl = escapeSql(wlInfo);
            filter.append(" AND (t2.CONSIGNEE_NAME LIKE '%" + wl + "%' OR t2.CONSIGNEE_PHONE LIKE '%" + wl + "%' OR t2.CONSIGNEE_ADDR LIKE '%" + wl + "%' OR t2.DELIVER_NAME LIKE '%" + wl + "%' OR t2.WAYBILL_NO LIKE '%" + wl + "%')");
        }
        if (!areaId.equals("-1") && !areaId.equals("0") && !areaId.equals("")) {
            filter.append(" AND t2.CONSIGNEE_AREAID='" + escapeSql(areaId) + "'");
        }
        if (orderNo.length() > 0 && !orderNo.equals("0")) {
            String no = escapeSql(orderNo);
            filter.append(" AND (t2.ORDER_NO  LIKE '%" + no + "%' OR t2.ORDER_MAIN_NO LIKE '%" + no + "%' )");
        }

        if (startTime.length() > 0) {
            filter.append(" AND t2.DELIVER_DATE >= '" + escapeSql(startTime) + "' ");
        }
        if (endTime.length() > 0) {
            filter.append(" AND t2.DELIVER_DATE <= '" + escapeSql(endTime) + "' ");
        }

        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1") + filter, null).getInt("COUNT1");

        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = (rowNum / count) + 1;
            }
        }

        String soldListColumn = "t1.ORDER_MAIN_NO,t2.ORDER_NO,t1.CREATE_TIME,t2.DELIVER_NAME,t2.WAYBILL_NO,t2.CONSIGNEE_NAME,t2.DELIVER_DATE,t2.TOTAL_AMOUNT,t2.STATUS,t2.CONSIGNEE_PROVINCENAME,t2.CONSIGNEE_CITYNAME,t2.CONSIGNEE_AREANAME";
        String sql = MessageFormat.format(sql0, soldListColumn) + filter;

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY t2.DELIVER_DATE LIMIT " + p + "," + count + " ";

        RecordSet recs = se.executeRecordSet(sql, null);
        if (recs.size() > 0) {
            for (Record rec : recs) {
                rec.set("DELIVER_DATE", rec.getString("DELIVER_DATE"));
                rec = this.formatSoldDetailForList(rec);
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    
    @Override
    public Record getWayBillNo(Context ctx, String wlInfo, String orderNo, String productName, String startTime, String endTime, String areaId) {

        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select t2.ORDER_NO from t_mall_order_main t1 left join t_mall_order t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO WHERE t2.STATUS in(3,4) ";
        if (productName.length() > 0 && !productName.equals("0")) {
            sql0 += " AND (t2.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_product WHERE PRODUCT_NAME LIKE '%" + escapeSql(productName) + "%')) ";
        }
        if (wlInfo.length() > 0 && !wlInfo.equals("0")) {
            String wl = escapeSql(wlInfo);
            sql0 += " AND (t2.CONSIGNEE_NAME LIKE '%" + wl + "%' OR t2.CONSIGNEE_PHONE LIKE '%" + wl + "%' OR t2.CONSIGNEE_ADDR LIKE '%" + wl + "%' OR t2.DELIVER_NAME LIKE '%" + wl + "%' OR t2.WAYBILL_NO LIKE '%" + wl + "%')";
        }
        if (!areaId.equals("-1")) {
            sql0 += " AND t2.CONSIGNEE_AREAID='" + escapeSql(areaId) + "'";
        }
        if (orderNo.length() > 0 && !orderNo.equals("0")) {
            String no = escapeSql(orderNo);
            sql0 += " AND (t2.ORDER_NO  LIKE '%" + no + "%' OR t2.ORDER_MAIN_NO LIKE '%" + no + "%' )";
        }
        if (startTime.length() > 0) {
            sql0 += " AND t2.DELIVER_DATE >= '" + escapeSql(startTime) + "' ";
        }
        if (endTime.length() > 0) {
            sql0 += " AND t2.DELIVER_DATE <= '" + escapeSql(endTime) + "' ";
        }
        RecordSet rs = se.executeRecordSet(sql0, null);

        for (Record record : rs) {
        }
        return Record.of("status", 1);
    }

    //格式化列表订单数据
    private Record formatSoldDetailForList(Record rec) {
        if (rec.isEmpty()) {
            return rec;
        }

        String sql = "SELECT PRODUCT_ID,PRODUCT_NAME,QUANTITY FROM t_mall_order_product WHERE ORDER_NO='" + escapeSql(rec.getString("ORDER_NO")) + "' ";
        SQLExecutor se = getSqlExecutor_Read();
        RecordSet recs_pro = se.executeRecordSet(sql, null);

        rec.put("SOLD_PRODUCTS", recs_pro);
        rec.put("STATUS_NAME", OrderConstants.OrderStatus.getName((int) rec.getInt("STATUS")));

        return rec;
    }

    @Override
    public int getCustomerOrderCount(String customerId) {
        String sql = "select count(1) count from t_mall_order_main where CUSTOMER_ID='" + escapeSql(customerId) + "' and status>=3 and status<20 and order_class in(1,4) ";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }




	
	@Override
	public Record getOrderCount(String customerId) {
		String customerIdLiteral = escapeSqlString(customerId);
		String sql = "select status,count(1) count from t_mall_order_main where CUSTOMER_ID='" + customerIdLiteral+"'"  +" group by status ORDER BY CREATE_TIME DESC limit 0,120";
		String sqlStatus4="select distinct ORDER_MAIN_NO,STATUS from t_mall_order where ORDER_MAIN_NO in (SELECT A.ORDER_MAIN_NO from (SELECT ORDER_MAIN_NO from t_mall_order_main where CUSTOMER_ID='"+customerIdLiteral+"' AND DELIVER_COUNT > 0 AND ORDER_CLASS = 1 AND STATUS IN (13, 15, 16) ORDER BY CREATE_TIME DESC LIMIT 0,120) as A) AND `STATUS` = 16 AND ORDER_NO not in (SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate WHERE user_id = '"+customerIdLiteral+"')";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
		int status0 = (int) rs.sumInt("count");
		int status1 = 0;
		int status2 = 0;
		int status3 = 0;
		int status4 = 0;
		int status5 = 0;
		for(Record r:rs){
			if(Arrays.binarySearch(OrderStatusClass.getStatusClass(1),(int)r.getInt("status")) > -1){
				status1 += r.getInt("count");
			}if(Arrays.binarySearch(OrderStatusClass.getStatusClass(2),(int)r.getInt("status")) > -1){
				status2 += r.getInt("count");
			}if(Arrays.binarySearch(OrderStatusClass.getStatusClass(3),(int)r.getInt("status")) > -1){
				status3 += r.getInt("count");
			}if(Arrays.binarySearch(OrderStatusClass.getStatusClass(4),(int)r.getInt("status")) > -1){
				status4 += r.getInt("count");
			}if(Arrays.binarySearch(OrderStatusClass.getStatusClass(5),(int)r.getInt("status")) > -1){
				status5 += r.getInt("count");
			}
		}
		if(status4>0){
			status4=0;
			RecordSet rs4 = getSqlExecutor_Read().executeRecordSet(sqlStatus4, null);
			status4=rs4.size();
		}
		return Record.of("status0",status0,"status1",status1,"status2",status2,"status3",status3,"status4",status4,"status5",status5);
	}

	@Override
	public RecordSet getCustomerOrderList(String customerId, int statusClass, int pageCount, int pageSize) {
		int p = 0;
		if (pageCount == 0 || pageCount == 1) {
			p = 0;
		} else {
			p = (pageCount - 1) * pageSize;
		}
		String status = "";
		if (statusClass != 0) {
			StringBuffer sb = new StringBuffer();
			int[] arr = OrderStatusClass.getStatusClass(statusClass);
			for (int i = 0; i < arr.length; i++) {
				sb.append(arr[i]);
				sb.append(",");
			}
			String newStr = sb.toString();
			newStr = newStr.substring(0, newStr.length() - 1);
			if (!newStr.isEmpty())
				status = " and t1.STATUS in(" + newStr + ") ";
		}
		String sql = "select t1.CHANNEL_ID,t1.ORDER_MAIN_NO,t1.`STATUS`,t1.CREATE_TIME,t1.FREIGHT,t1.TOTAL_AMOUNT,t1.DELIVER_COUNT deliverCount,t1.DELIVER_PERIOD as deliverPeriod,t1.PAY_AMOUNT,'' as CHANNEL_CUSTOMER_ID,t1.ORDER_CLASS,t1.ORDER_SOURCE "
				+ "  from t_mall_order_main t1  where t1.ISSHOW=1 and STATUS>=0 and t1.CUSTOMER_ID='"
				+ escapeSqlString(customerId)
				+ "' "
				+ status + " order by t1.CREATE_TIME DESC";
		if(statusClass!=4)
			sql = sql + " limit " + p + "," + pageSize;
		RecordSet orderMains = getSqlExecutor_Read().executeRecordSet(sql, null);
		final RecordSet rmRecordSet = new RecordSet();
		ExecutorService pool = Executors.newFixedThreadPool(10);
		for (final Record orderMain : orderMains) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					String strSql = "SELECT  count(1) from t_mall_active_order_record r where r.ORDER_MAIN_NO='" + orderMain.getString("ORDER_MAIN_NO", "") + "' and r.`STATUS`=2 ";
					if (exists(strSql))
						orderMain.put("canShare", 2);
					else
						orderMain.put("canShare", 1);
					t_mall_channel channel = queryEntity(t_mall_channel.class, (int) orderMain.getInt("CHANNEL_ID"), true,
							3600);
					if (channel != null)
						orderMain.put("channelName", channel.getChannelName());
					else
						orderMain.put("channelName", "");
					orderMain.put("statusName", OrderStatusClass.getStatusClassNameByStatus((int) orderMain.getInt("STATUS")));
					int mainStatusClass = OrderStatusClass.getStatusClassByStatus((int) orderMain.getInt("STATUS"));
					orderMain.put("statusClass", mainStatusClass);
					if (orderMain.getInt("STATUS") == 1) {
						int cancelTimes = (int) GlobalConfig.get().getInt("mirifen.cancelOrderTime", 30) - 1;
						long i = DateUtils.getDateDiffSecond(
								DateUtils.now(),
								DateUtils.getAddDateBySecond(orderMain.getString("CREATE_TIME"), cancelTimes * 60,
										"yyyy-MM-dd HH:mm:ss"));
						if (i < 0)
							i = 0;
						orderMain.put("cancelTimes", i);
						if (i == 0) {
							mainStatusClass = OrderStatusClass.getStatusClassByStatus(0);
							orderMain.put("statusClass", mainStatusClass);
						}
					}
					RecordSet curOrders = null;
					if (orderMain.getInt("deliverCount") > 1) {// 拆单：加载当前要配送的子订单
						 curOrders = getSubOrder(orderMain.getString("ORDER_MAIN_NO"));
						orderMain.put("curOrder", curOrders);
						Record curOrder=curOrders.find("isOn",1);
						if(curOrder!=null){
							boolean isEdit = iseditOrder(curOrder, customerId);
							orderMain.put("isEdit", isEdit == true ? 1 : 0);// 是否可修改
							orderMain.put("curorderno",curOrder.getString("ORDER_NO"));// 当前配送的订单编号
							orderMain.put("DELIVER_DATE",curOrder.getString("DELIVER_DATE"));//拆单子订单配送时间
							orderMain.put("PICKUP_TIME", curOrder.getString("PICKUP_TIME"));
							orderMain.put("deliverDateShow", 
									DateUtils.formatDate(curOrder.getString("DELIVER_DATE"),"MM月dd日"));
						}
					} else {// 未拆单
						curOrders = getSubOrder(orderMain.getString("ORDER_MAIN_NO"));
						orderMain.put("curOrder", curOrders);
						orderMain.put("DELIVER_DATE", curOrders.getFirstRecord().getString("DELIVER_DATE"));
						orderMain.put("PICKUP_TIME", curOrders.getFirstRecord().getString("PICKUP_TIME"));
						boolean isEdit = iseditOrder(curOrders.getFirstRecord(), customerId);
						orderMain.put("isEdit", isEdit == true ? 1 : 0);// 是否可修改
						
						orderMain.put("curorderno", curOrders.getFirstRecord().getString("ORDER_NO"));// 当前配送的订单编号
						orderMain
						.put("deliverDateShow", DateUtils.formatDate(orderMain.getString("DELIVER_DATE"),"MM月dd日"));
					}
				
					if (curOrders != null) {
						String orderNos = "";
						for (Record currentOrder : curOrders) {
							orderNos += "'" + currentOrder.getString("ORDER_NO") + "',";
						}
						orderNos = orderNos.substring(0, orderNos.length() - 1);
					String sqlProduct = "select t2.PRO_TYPE_ID,t2.PRO_DW,t1.GROUP_ID,t1.GROUP_TYPE,t1.PRODUCT_ID,t1.PRODUCT_NAME,t1.ORIGINAL_PRICE UNIT_PRICE, t1.QUANTITY QUANTITY,t1.TOTAL_PRICE as TOTAL_PRICE  "
								+ "from t_mall_order_product t1 left join t_sys_product t2 on t1.PRODUCT_ID=t2.PRO_ID where t1.ORDER_NO in (" + orderNos + ")";
						RecordSet products = getSqlExecutor_Read().executeRecordSet(sqlProduct, 300);
						String sqlpic = "";
						String picStr = "";
						RecordSet prod =new RecordSet();
						for (Record r : products) {
							String proId=r.getString("PRODUCT_ID");
							if(r.getInt("GROUP_TYPE") ==2 || (StringUtil.isEmpty(proId) && r.getInt("GROUP_TYPE") ==1))
							{proId = r.getString("GROUP_ID");}
							prod.add(Record.of("productId",proId,"groupType",r.getInt("GROUP_TYPE")));
							sqlpic="select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_type=5 and  pic_id in(select max(pic_id) pic_id from t_sys_product_pic where pic_type=5 group by PRO_ID,PIC_TYPE) and PRO_ID='"+proId+"'";
							RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, 3600);
							r.put("PIC_ADDR5", "");
					        for (Record pic : rs){
					        	picStr=pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
					        	if (!picStr.isEmpty())
					        		picStr = ImageMerge.getProductImageServerPath(picStr);
					        	r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
					        }
						}
						orderMain.put("orderProType", GlobalLogics.getMallDeliverLogic().getOrderProType(prod));
						orderMain.put("OPEN_CITY_STATUS", GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(curOrders.getFirstRecord().getString("CONSIGNEE_AREAID")).getInt("OPEN_CITY_STATUS"));
						if(orderMain.getInt("orderProType")==2)
						{
							Record printTime=getSqlExecutor_Read().executeRecord("SELECT print_time from t_mall_order_package_printrecord where order_no='"+orderMain.getString("curorderno")+"' and DEAL=1 limit 1", 300);
							if(printTime.size()>0)
								orderMain.put("deliverDateShow","已于"+DateUtils.formatDate(printTime.getString("print_time"),"MM月dd日HH:00")+"出库");
							else
								orderMain.put("deliverDateShow", GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
						}
						if (orderMain.getInt("orderProType") == 1 && orderMain.getInt("OPEN_CITY_STATUS")==1) {
							if (DateUtils.getDateDiff(orderMain.getString("CREATE_TIME"), orderMain.getString("DELIVER_DATE")) > 2) {
								if (orderMain.getInt("ORDER_SOURCE") == buyCacheKeyType.groupBuy)
									orderMain.put("deliverDateShow",  "成团后"+GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
								else
									orderMain.put("deliverDateShow",GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
							} else {
								if (orderMain.getInt("ORDER_SOURCE") == buyCacheKeyType.groupBuy)// 若是团购专享则显示成团后
									orderMain.put("deliverDateShow",  "成团后"+GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
								else
									orderMain.put("deliverDateShow", GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
							}
						}
						orderMain.put("product", products);// 子订单商品信息
						for (Record currentOrder : curOrders) {   // 设置子订单状态分类及评价状态
							currentOrder.put("statusClass", OrderStatusClass.getStatusClassByStatus((int) currentOrder.getInt("STATUS")));
							currentOrder.put("statusClassName", OrderStatusClass.getStatusClassName((int) currentOrder.getInt("statusClass")));
							if (currentOrder.getInt("STATUS") == 16) {   //  判断当前订单是否已评价
								String sql_getEvaluate = "SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate WHERE ORDER_NO = '" + currentOrder.getString("ORDER_NO") + "'";
								RecordSet eval_records = getSqlExecutor_Read().executeRecordSet(sql_getEvaluate);
								if (orderMain.getInt("ORDER_CLASS")==4) {
									currentOrder.put("statusClass", 7);
									currentOrder.put("statusClassName", OrderStatusClass.getStatusClassName(7));
								} else {
									if (eval_records == null || eval_records.size() == 0) {
										currentOrder.put("isEvaluate", "0");   //  未评价
									} else {
										currentOrder.put("isEvaluate", "1");   //  已评价
										currentOrder.put("statusClass", 7);
										currentOrder.put("statusClassName", OrderStatusClass.getStatusClassName(7));
									}
								}
							} else 	currentOrder.put("isEvaluate", "1");
						}
					}
						if("2016082518292967924".equals(orderMain.getString("ORDER_MAIN_NO",""))){
							log.info("hello");
						}
					if (statusClass == 4) {   //  待评价的处理
						Boolean showEvaluate = false;
						for (int i = 0; i < curOrders.size(); i++) {
							showEvaluate = showEvaluate ||("0".equals(curOrders.get(i).getString("isEvaluate")) && curOrders.get(i).getInt("STATUS") == 16);
						}
						if (!showEvaluate  || (orderMain.getInt("ORDER_CLASS")!=1|| orderMain.getInt("deliverCount")==0))
							rmRecordSet.add(orderMain);
					}
				
				}
			});
		}	
		pool.shutdown();
		boolean loop = true;
		try {
			do {
				loop = !pool.awaitTermination(2l, TimeUnit.SECONDS);
			} while (loop);
		} catch (Exception e) {
			e.printStackTrace();
		}
		orderMains.remove(rmRecordSet);
		return orderMains;
	}

	
	private boolean iseditOrder(Record order,String customerId)
	{
		
		Object o = getSqlExecutor_Read().executeScalar("select 1 from t_mall_order t1  inner join t_mall_order_main t2 on t1.order_main_no=t2.order_main_no  where t1.order_no='"+escapeSqlString(order.getString("ORDER_NO"))+"' and t2.customer_id='"+escapeSqlString(customerId)+"'" , 60*60*8);
		if (o == null) return false;
		//当前时间晚于提货日期15:50:00，不让修改
		if(DateUtils.dateToTimestamp(DateUtils.getAddDateByDay(order.getString("PICKUP_TIME"),0,"yyyy-MM-dd")+" 15:50:00")<DateUtils.dateToTimestamp(DateUtils.now()))
			return false;
		Record dic = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(16).getFirstRecord();
		RecordSet products = getOrderProductList(order.getString("ORDER_NO"));
		String [] dicName=dic.getString("DICTIONARY_NAME").split(",");
		if(dicName!=null)
			for(String d:dicName)
			{
				if(products.find0("PRODUCT_ID", d).size()>0)
					return false;
			}
		for(Record r:products)
		{
			if(!r.getString("PROMOTION_PRODUCT_ID").isEmpty())
			{
				t_mall_promotion_product promotionProduct = GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(r.getString("PROMOTION_PRODUCT_ID"));
				if (promotionProduct != null) {//活动开启了配送配置且有配置明细的，不能修改
					Record deliverConfigClass = GlobalLogics.getMallPromotionLogic().getConfigClass(promotionProduct.getPromotionId());
					if (deliverConfigClass.size() > 0 && deliverConfigClass.getInt("STATUS") == 1) {
						Record rd=GlobalLogics.getMallPromotionLogic().getDeliverConfigDetails(promotionProduct.getPromotionId());
						if(rd.getRecordSet("DATAS").size()>0)
							return false;
					}
				}
			}
		}
		
        //1.配送日期晚于今天
        //2.订单状态为3
        //3.订单商品中没有 group_type=2 或 GROUP_ID 不为空的
		if(DateUtils.dateToTimestamp(order.getString("DELIVER_DATE"))>DateUtils.dateToTimestamp(DateUtils.date())&& order.getInt("STATUS")==3)
		{
			Object o1 = getSqlExecutor_Read().executeScalar("select ORDER_NO from t_mall_order_product where order_no='"+order.getString("ORDER_NO")+"' and (group_type=2 or GROUP_ID <> '')" , 60*60*8);
			if (o1 != null) return false;else return true;
		}
		return false;
	}
	
	
	private static String escapeSqlString(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private Record getCurOrderChinese(RecordSet order) {
		for (Record r : order) {

			r.put("DELIVER_DATE", DateUtils.formatDateChina(r.getString("DELIVER_DATE"), "MM月dd日"));

		}
		return order.getFirstRecord();
	}

	/** 获取主订单下的子订单，并标记当前要配送的一单 */
	private RecordSet getSubOrder(String orderMainNo) {
		String sql = "select ORDER_NO,DELIVER_DATE,`STATUS`,PS_TIMES,0 as isOn,PICKUP_TIME,CONSIGNEE_AREAID,evaluate_status from t_mall_order where ORDER_MAIN_NO='" + orderMainNo + "' order by PS_TIMES";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, 60);
		int i=1;
		for (Record r : rs) {
			r.put("DELIVER_DATE", DateUtils.formatDate(r.getString("DELIVER_DATE"), "yyyy-MM-dd"));
			r.put("PICKUP_TIME", DateUtils.formatDate(r.getString("PICKUP_TIME"), "yyyy-MM-dd"));
			if (DateUtils.dateToTimestamp(r.getString("DELIVER_DATE")) >= DateUtils.dateToTimestamp(DateUtils.date())) {
				r.put("isOn", 1);
				r.put("statusName", OrderStatusClass.getStatusClassNameByStatus((int) r.getInt("STATUS")));
				r.put("times",GlobalLogics.getMallDeliverLogic().getShowDeliverDate(r.getString("DELIVER_DATE"),DateUtils.date(),1));
				break;
			}else{
				r.put("isOn", 2);
				if(i==rs.size() && rs.find("isOn",1)==null) // 配送日期都已过去时，最后一单作为当前单
				{
					 r.put("isOn", 1);
				}
				i++;
			}
		}
		return rs;
	}

	/** 获取主订单下的子订单，并标记当前要配送的一单 */
	private RecordSet getCurOrder(String orderMainNo) {
		String sql = "select ORDER_NO,DELIVER_DATE,`STATUS`,PS_TIMES,0 as isOn from t_mall_order where ORDER_MAIN_NO='" + orderMainNo + "' order by PS_TIMES";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
		for (Record r : rs) {

			if (DateUtils.dateToTimestamp(r.getString("DELIVER_DATE")) >= DateUtils.dateToTimestamp(DateUtils.date())) {
				r.put("isOn", 1);
				r.put("statusName", OrderStatusClass.getStatusClassNameByStatus((int) r.getInt("STATUS")));
				r.put("times",GlobalLogics.getMallDeliverLogic().getShowDeliverDate(r.getString("DELIVER_DATE"),DateUtils.date(),1));
				break;
			} else {
				r.put("isOn", 2);
			}
		}
		return rs;
	}




    @Override
    public Record cancelCustomerOrder(String customerId, String orderMainNo, int source, int orderType) {
        // Customer id is matched too, so one customer cannot cancel another's order by its number.
        String sql = "select status from t_mall_order_main where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and CUSTOMER_ID='" + sqlText(customerId) + "'";
        boolean b = false;
        // With no matching row the scalar falls back to -10, whose status class is expected to
        // differ from 1, so unknown orders end up here as a plain failure.
        int status = (int) getSqlExecutor_Read().executeIntScalar(sql, -10);
        // Only orders in status class 1 may be cancelled; every other state returns failure before
        // any payment channel or stock is touched.
        if (OrderConstants.OrderStatusClass.getStatusClassByStatus(status) != 1) {
            return Record.of("status", b ? 1 : 0, "message", b ? "成功取消订单" : "订单取消失败");
        }
        boolean cashSuccess = true;
        boolean invSuccess = false;
        boolean giftSuccess = true;
        int cashId = 0;
        Float cashAmount = 0F;
        try {
            boolean aliResult = AlipayWapPay.getInstance().alipayCloseOrder(orderMainNo, customerId);
            if (!aliResult) {
            }
            // The WeChat order is closed before stock, ticket or balance are released; if it
            // cannot be closed the order stays as it is.
            ServiceResult r = GlobalLogics.getWechatPayLogic().closeOrder(orderMainNo);
            if (!r.success()) {
                if ("订单已支付".equals(r.getFirstErrorMessage()))
                {
                    // A close refused because the order is already paid triggers a payment query,
                    // so the paid state can be recorded instead of the order being cancelled.
                    GlobalLogics.getWechatPayLogic().searchOrderPay(orderMainNo);
                    return Record.of("status", 0, "message", "订单已支付,关闭微信订单失败");
                }

                return Record.of("status", 0, "message", "关闭微信订单失败");
            }
            // Stock is unlocked even when later steps fail, and its result is not checked before
            // cancelling.
            invSuccess = GlobalLogics.getMallCommonLogic().unlockProductInventory(orderMainNo,orderType);
            sql = "select CASHTICKET_ID,PAYAMOUNT from t_mall_order_pay where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and PAYTYPE_ID=3";
            Record r1 = getSqlExecutor_Read().executeRecord(sql);
            // Pay type 3 carries the cash ticket; a missing row gives id 0, meaning no ticket to
            // release.
            cashId = (int) r1.getInt("CASHTICKET_ID", 0);
            cashAmount = r1.getFloat0("PAYAMOUNT", 0f);
            if (cashId != 0) {
                // Status 1 with amount 0 frees the ticket; the catch block below reverses this
                // with status 2 and the original amount.
                cashSuccess = GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(customerId,
                        cashId, orderMainNo, 1, 0f);
                if (!cashSuccess) {
                    return Record.of("status", 0, "message", "释放优惠券失败");
                }
            }

            // Only successful balance payments (pay type 8) are summed; with none the sum is null
            // and this block is skipped.
            sql = "select sum(PAYAMOUNT) PAYAMOUNT from t_mall_order_pay where ISSUCCESS=1 and ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and PAYTYPE_ID=8";
            Object o = getSqlExecutor_Read().executeScalar(sql);
            if (o != null) {
                float amount = Float.valueOf(o.toString());

                Object s = getSqlExecutor_Read().executeScalar("select sign from t_mall_customer where customer_id='" + sqlText(customerId) + "'");
                if (s != null) {
                    giftSuccess = GlobalLogics.getMallCommonLogic().cancelGiftBalance(s.toString(), orderMainNo, amount).success();
                    if (giftSuccess) {
                        // Marking the balance payments as failed right after the refund keeps a
                        // repeated cancel from refunding the same balance twice.
                        getSqlExecutor().executeUpdate("update t_mall_order_pay set ISSUCCESS=0 where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and PAYTYPE_ID=8");

                    }
                    ;
                }
                if (!giftSuccess) {
                    return Record.of("status", 0, "message", "释放余额失败");
                }
            }

            if (cashSuccess && giftSuccess) {
                List<String> updateSql = new ArrayList<>();
                updateSql.add("update t_mall_order_main set CANCEL_TIME='" + DateUtils.now() + "', status=" + 0 + " where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'");
                updateSql.add("update t_mall_order set CANCEL_TIME='" + DateUtils.now() + "', status=" + 0 + " where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'");
                updateSql.add("update t_mall_order_pay set ISSUCCESS=0 where  ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'");
                // The three updates run in one transaction so main order, sub-orders and payments
                // never disagree on status.
                b = getSqlExecutorExtend().updateWithTrans(updateSql).success();
                if (!b) {
                    throw new Exception("取消订单失败");
                }
            }
        } catch (Exception e) {
            // give the released cash ticket back to the order
            if (cashSuccess && cashId != 0) {
                GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(customerId,
                        cashId, orderMainNo, 2, cashAmount);
            }

        }
        return Record.of("status", b ? 1 : 0, "message", b ? "成功取消订单" : "订单取消失败");
    }

    @Override
    public Record getCustomerOrderDetail(String customerId, String orderMainNo, String orderNo) {
        RecordSet pay = getSqlExecutor_Read().executeRecordSet("select * from t_mall_order_pay where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'");
        float cashTicket = 0f;
        float giftBalance = 0f;
        // Pay type 3 is the cash ticket and 8 the gift balance; without such a payment the amount
        // stays 0.
        RecordSet c = pay.findFloat("PAYTYPE_ID", 3f);
        if (c != null) {
            cashTicket = c.getFirstRecord().getFloat0("PAYAMOUNT", 0f);
        }
        RecordSet cc = pay.findFloat("PAYTYPE_ID", 8f);
        if (cc != null) {
            giftBalance = cc.getFirstRecord().getFloat0("PAYAMOUNT", 0f);
        }

        // Both ratio columns are the sub-order's share of the main order amount; they are
        // multiplied by the ticket and balance totals below.
        String sql = "select t1.ORDER_MAIN_NO,t1.CREATE_TIME,t1.DELIVER_PERIOD,t1.DELIVER_COUNT,t2.ORDER_NO,t2.QUANTITY,t2.TOTAL_AMOUNT" +
                ",t2.FREIGHT,t2.STATUS,(t2.ORDER_AMOUNT/t1.ORDER_AMOUNT) cashTicketAmount," +
                "t2.ORDER_AMOUNT,(t2.ORDER_AMOUNT/t1.ORDER_AMOUNT) giftBalanceAmount," +
                "t2.PAY_AMOUNT,t2.CONSIGNEE_NAME,t2.CONSIGNEE_PHONE," +
                "t2.CONSIGNEE_PROVINCENAME,t2.CONSIGNEE_CITYNAME,t2.CONSIGNEE_AREANAME" +
                ",t2.CONSIGNEE_ADDR,t2.CONSIGNEE_HOUSENUM,t2.ADDRESS_TYPE,t2.CONSIGNEE_AREAID,t2.PS_TIMES,t2.DELIVER_DATE,t1.ORDER_CLASS," +
                "t2.PICKUP_TIME,t2.DELIVER_NAME,t2.ARRIVED_TIME,t1.BUY_FLAG,t1.ORDER_SOURCE, t2.WAYBILL_NO,t2.CONSIGNEE_AREAID from t_mall_order_main t1" +
                " inner join t_mall_order t2 " +
                " on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO" +
                " where t1.ISSHOW=1 and t1.ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and t1.CUSTOMER_ID='" + sqlText(customerId) + "'";
        sql += " order by t2.PS_TIMES";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
        if (rs.size() == 0) {
            return null;
        }

        RecordSet orderList = new RecordSet();
        Record r = getCurOrder(rs, orderNo);
        // For example a sub-order of 50 in a main order of 200 with a 20 ticket shows 0.25 * 20 =
        // 5.00.
        r.put("cashTicketAmount", com.mirifen.basedevss.base.util.NumberUtils.format(r.getFloat("cashTicketAmount") * cashTicket, 2));
        r.put("giftBalanceAmount", com.mirifen.basedevss.base.util.NumberUtils.format(r.getFloat("giftBalanceAmount") * giftBalance, 2));
        r.put("DELIVER_DATE", DateUtils.formatDate(r.getString("DELIVER_DATE"), "yyyy-MM-dd"));
        for (Record o: rs)
        {
            Record rr = new Record();
            rr.put("ORDER_NO", o.getString("ORDER_NO"));
            rr.put("PS_TIMES", o.getString("PS_TIMES"));
            rr.put("STATUS", o.getString("STATUS"));
            rr.put("statusClass", OrderConstants.OrderStatusClass.getStatusClassByStatus((int)rr.getInt("STATUS")));
            rr.put("statusClassName", OrderConstants.OrderStatusClass.getStatusClassName((int)rr.getInt("statusClass")));
            rr.put("isEvaluate", "1");
            rr.put("ARRIVED_TIME", o.getString("ARRIVED_TIME"));

            orderList.add(rr);
        }
        String sqlProduct = "select t1.GROUP_ID,t1.GROUP_TYPE,t1.PRODUCT_ID,t1.PRODUCT_NAME,t1.ORIGINAL_PRICE UNIT_PRICE,t1.UNIT_PRICE FACT_PRICE," +
                "t1.QUANTITY QUANTITY,t1.TOTAL_PRICE as TOTAL_PRICE  from t_mall_order_product t1 " +
                "where t1.ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'";
        // Products are listed for the requested sub-order, or for the one getCurOrder picked when
        // no number is given.
        if (!orderNo.isEmpty()) {
            sqlProduct += " and t1.ORDER_NO='" + sqlText(orderNo) + "'";
        } else {
            sqlProduct += " and t1.ORDER_NO='" + sqlText(r.getString("ORDER_NO")) + "'";
        }
        Record r1 = getCurOrder(rs, "");
        boolean isEdit = false;
        // This is a reference check: editing is only offered when the shown sub-order is the one
        // picked by default, not one chosen by number.
        if (r1 != r) {
            isEdit = false;
        }else {
            isEdit = iseditOrder(r,customerId);
        }
        r.put("statusClass", OrderConstants.OrderStatusClass.getStatusClassByStatus((int)r.getInt("STATUS")));
        r.put("statusClassName", OrderConstants.OrderStatusClass.getStatusClassName((int)r.getInt("statusClass")));
        r.put("isedit", isEdit ? 1 : 0);
        RecordSet productlist = getSqlExecutor_Read().executeRecordSet(sqlProduct);

        String sqlpic = "";
        String picStr = "";
        RecordSet prod = new RecordSet();
        for (Record rr : productlist) {
            // Group type 4 is a product sold alone, so its pictures and unit come from the
            // product; other types use the group id.
            String proId = rr.getInt("GROUP_TYPE") == 4 ? rr.getString("PRODUCT_ID") : rr.getString("GROUP_ID");
            prod.add(Record.of("productId",proId,"groupType",rr.getInt("GROUP_TYPE")));
            if (rr.getInt("GROUP_TYPE")==4L) //独卖
            {
                t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(proId);
                if (product!=null) {
                    rr.put("PRO_TYPE_ID",product.getProTypeId());
                    rr.put("PRO_DW",product.getProDw());
                } else {
                    rr.put("PRO_TYPE_ID",0);
                    rr.put("PRO_DW","套");
                }
            } else {

                t_sys_product_group group = GlobalLogics.getMallProductLogic().getProductGroup(proId);
                if (group != null) {
                    rr.put("PRO_TYPE_ID", 0);
                    rr.put("PRO_DW",group.getGroupUnit());
                }
            }
            sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE " +
                    "from t_sys_product_pic where pic_type=5 and " +
                    " pic_id in(select max(pic_id) pic_id from t_sys_product_pic where pic_type=5 group by PRO_ID,PIC_TYPE) " +
                    "and PRO_ID='" + sqlText(proId) + "'";
            RecordSet rrs = getSqlExecutor().executeRecordSet(sqlpic, 300);
            rr.put("PIC_ADDR5", "");

            for (Record pic : rrs) {
                picStr = pic.getString("PIC_ADDR")+"_O."+pic.getString("EXP_NAME");
                if (!picStr.isEmpty()) {
                    picStr = ImageMerge.getProductImageServerPath(picStr);
                }
                rr.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
            }
        }
        r.put("orderProType",GlobalLogics.getMallDeliverLogic().getOrderProType(prod));
        Record printTime = getSqlExecutor_Read().executeRecord("SELECT print_time from t_mall_order_package_printrecord where order_no='" +
                sqlText(r.getString("ORDER_NO")) + "' and DEAL=1 limit 1",300);

        // For product type 2 the delivery text is the print time if the package was printed,
        // otherwise a computed delay date.
        if (r.getInt("orderProType") == 2) {
            if (printTime.size()>0){
                r.put("DELIVER_DATE_SHOW", "已于" + DateUtils.formatDate(printTime.getString("print_time"), "MM月dd日HH:00") + "出库");
            }else{
                r.put("DELIVER_DATE_SHOW",GlobalLogics.getMallDeliverLogic().getDelayDateName(r.getString("CREATE_TIME"), r.getString("PICKUP_TIME"),1));
                // Group-buy orders prefix the date text, since shipping waits for the group to
                // form.
                if (r.getInt("ORDER_SOURCE") == CacheItemConstants.buyCacheKeyType.groupBuy)
                    r.put("DELIVER_DATE_SHOW", "成团后" + r.getString("DELIVER_DATE_SHOW"));
            }
        }
        if (productlist!=null && productlist.size()==1 && productlist.get(0).getInt("GROUP_TYPE")== 2L) {
            RecordSet rrs = GlobalLogics.getSysProduct().getAllGroupProduct(productlist.get(0).getString("GROUP_ID"));
            r.put("group_products", rrs);
        }
        r.put("product", productlist);
        r.put("orderList",orderList.size()>0?orderList:null);

        // Status 1 orders get a countdown in seconds until automatic cancellation.
        if (r.getInt("STATUS") == 1)
        {
            // seconds left before the unpaid order is cancelled
            int cancelTimes =(int) GlobalConfig.get().getInt("mirifen.cancelOrderTime", 30) - 1;

            long i = DateUtils.getDateDiffSecond(DateUtils.now(),
                    DateUtils.getAddDateBySecond(r.getString("CREATE_TIME"), cancelTimes * 60, "yyyy-MM-dd HH:mm:ss"));
            // A deadline in the past is clamped to 0 rather than shown negative.
            if (i < 0)
            {
                i = 0;
            }
            r.put("cancelTimes", i);
            if (i == 0)
            {
                // Once the countdown reaches 0 the order is shown in the class of status 0, as
                // cancelled.
                r.put("statusClass", OrderConstants.OrderStatusClass.getStatusClassByStatus(0));
            }

        }
        RecordSet delivers = new RecordSet();

        // Waybill tracking is only loaded for classes 3 to 5 on orders of class 1.
        if ((r.getInt("statusClass") == 3 || r.getInt("statusClass") == 4 ||r.getInt("statusClass") == 5)
                && r.getInt("ORDER_CLASS")==1L)
        {
            delivers = GlobalLogics.getMallDeliverLogic().getWayBillInfo(r.getString("ORDER_NO"));
            if (!printTime.getString("print_time").isEmpty()&&!r.getString("WAYBILL_NO").isEmpty())
            {
                delivers.add(Record.of("CREATE_TIME", printTime.getString("print_time"), "CONTENT", "物流单号："+r.getString("WAYBILL_NO"),"PUSH_TIME",printTime.getString("print_time")));

            }
        }
        // Without tracking entries a single entry from the creation time and status keeps the list
        // non-empty.
        if (delivers.size() == 0) {
            delivers.add(Record.of("CREATE_TIME", r.getString("CREATE_TIME"), "CONTENT",
                    OrderConstants.OrderStatusClass.getStatusClassNameByStatus((int)r.getInt("STATUS"))));
        }
        r.put("delivers", delivers);

        r.put("OPEN_CITY_STATUS", GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(r.getString("CONSIGNEE_AREAID")).getInt("OPEN_CITY_STATUS"));
        // Open-city orders rebuild the delivery text, replacing whatever was set above.
        if (r.getInt("OPEN_CITY_STATUS") == 1) {
            r.put("DELIVER_DATE_SHOW", "");
            if (printTime.size()>0){
                r.put("DELIVER_DATE_SHOW", "已于" + DateUtils.formatDate(printTime.getString("print_time"), "MM月dd日HH:00") + "出库");
            }else{
                r.put("DELIVER_DATE_SHOW",GlobalLogics.getMallDeliverLogic().getDelayDateName(r.getString("CREATE_TIME"), r.getString("PICKUP_TIME"),1));
                if (r.getInt("ORDER_SOURCE") == CacheItemConstants.buyCacheKeyType.groupBuy)
                    r.put("DELIVER_DATE_SHOW", "成团后" + r.getString("DELIVER_DATE_SHOW"));
            }
        }
        for (Record order : orderList) {
            order.put("statusClass",OrderConstants.OrderStatusClass.getStatusClassByStatus((int)order.getInt("STATUS")));
            order.put("statusClassName", OrderConstants.OrderStatusClass.getStatusClassName((int)order.getInt("statusClass")));
            // Status 16 sub-orders ask the evaluation service; a code of 10000 with flag "0" means
            // evaluation is still allowed, anything else shows class 7.
            if (order.getInt("STATUS") == 16) {
                // ask the evaluation service whether the order can still be evaluated
                String isApplyUrl = GlobalConfig.get().getString("mirifen.gift.url", "") + "/user/evaluate/isapply?orderNo=" + order.getString("ORDER_NO");
                String json = HttpRequest.httpsPost(isApplyUrl, "");
                Record isApplyResult = JsonUtils.fromJson(json, Record.class);

                if (isApplyResult.getInt("code") == 10000 && "0".equals(((LinkedHashMap)isApplyResult.get("data")).get("flag"))) {
                    order.put("isEvaluate", "0");
                } else {
                    order.put("isEvaluate", "1");
                    order.put("statusClass", 7);
                    order.put("statusClassName", OrderConstants.OrderStatusClass.getStatusClassName(7));
                }
            }
        }
        // several sub-orders: show the main order's totals
        if (orderList.size()>1&&r.getInt("DELIVER_COUNT") == 1)
        {
            r.put("isSplitOrder","1");
            Record orderMain = getOrderMain(orderMainNo);
            r.put("ORDER_AMOUNT",orderMain.getFloat("ORDER_AMOUNT"));
            r.put("PAY_AMOUNT",orderMain.getFloat("PAY_AMOUNT"));
            r.put("QUANTITY",orderMain.getInt("QUANTITY"));
            r.put("giftBalanceAmount",giftBalance);
            r.put("cashTicketAmount",cashTicket);
        } else if (orderList.size()>1&&r.getInt("DELIVER_COUNT") > 1) {
            r.put("isSplitOrder","0");
            Record orderMain = getOrderMain(orderMainNo);
            r.put("ORDER_AMOUNT",orderMain.getFloat("ORDER_AMOUNT"));
            r.put("PAY_AMOUNT",orderMain.getFloat("PAY_AMOUNT"));
        } else {
            r.put("isSplitOrder","0");
        }
        return r;
    }

    // Escapes a value for use inside a single-quoted SQL string literal.
    private static String sqlText(String value) {
        // Backslashes are doubled before quotes so the added escapes are not escaped again; a null
        // value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    // Returns the requested sub-order, or, without an order number, the first one delivered today or later.
    private Record getCurOrder(RecordSet order, String orderNo) {
        // DELIVER_DATE_SHOW is set on every row checked, so rows before the match are changed as
        // well.
        if (orderNo.isEmpty()) {
            for (Record r : order) {
                r.put("DELIVER_DATE_SHOW", DateUtils.formatDate(r.getString("DELIVER_DATE"), "MM月dd日"));
                // Dates are compared by day, so a sub-order delivered today still counts as
                // current.
                if (DateUtils.dateToTimestamp(r.getString("DELIVER_DATE")) >= DateUtils.dateToTimestamp(DateUtils.date())) {
                    return r;
                }
            }

            // When all deliveries are past, the first row in PS_TIMES order is returned.
            return order.getFirstRecord();
        } else {
            Record r = order.find0("ORDER_NO", orderNo).get(0);
            r.put("DELIVER_DATE_SHOW", DateUtils.formatDate(r.getString("DELIVER_DATE"), "MM月dd日"));
            return r;
        }

    }



    @Override
    public Record confirmGoods(String customerId,String orderMainNo, String orderNo, int source) {

        // The main order must belong to this customer. Otherwise nothing is read or written.
        Record r=getSqlExecutor().executeRecord("select customer_id from t_mall_order_main where customer_id='"+escapeSql(customerId)+"' and order_main_no='"+escapeSql(orderMainNo)+"'",null);
        if (r.size()<=0)
            return Record.of("status",0,"message", "该订单不能确认收货");

        List<String> sqlUpdate = new ArrayList<>();
        String sql="select order_no,status from t_mall_order where order_main_no='"+escapeSql(orderMainNo)+"'";
        boolean isAllComplete=true;
        // The sub orders are read through the read executor, while the ownership check above uses
        // the main executor.
        RecordSet orderList =getSqlExecutor_Read().executeRecordSet(sql,null);
        if (orderList.size()==0)
            return Record.of("status",0,"message", "订单异常");
        for(Record order:orderList) {
            int statusSubClass= OrderConstants.OrderStatusClass.getStatusClassByStatus((int) order.getInt("status"));
            // An empty orderNo confirms every sub order in status class 3. A non-empty one
            // confirms only the matching sub order, but every sub order still counts toward
            // isAllComplete.
            if (!orderNo.isEmpty()){
                if (orderNo.equals(order.getString("order_no"))) {
                    if (statusSubClass == 3) sqlUpdate.add("update t_mall_order set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where order_no='" + escapeSql(order.getString("order_no")) + "'");
                }
            }else if (statusSubClass==3) sqlUpdate.add("update t_mall_order set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where order_no='" + escapeSql(order.getString("order_no")) + "'");

            // Any sub order still in class 0, 1 or 2 keeps the main order open. Sub orders being
            // confirmed in this same call are class 3, so they do not block it.
            if(statusSubClass==0 || statusSubClass==1 || statusSubClass==2){
                isAllComplete=false;
            }
        }
        if(isAllComplete){
            sqlUpdate.add("update t_mall_order_main set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where order_main_no='" + escapeSql(orderMainNo) + "'");
        }
        // When nothing qualified, no transaction runs and the "wrong status" message is returned.
        if (sqlUpdate.size()>0) {
            boolean b = getSqlExecutorExtend().updateWithTrans(sqlUpdate).success();
            if (b) {
                Map<String, Object> cot = new HashMap<>();
                cot.put("userId", customerId);
                cot.put("orderMainNo", orderMainNo);
                MessageQueue.getInstance().send(SensorsEventConstant.confirmGoods, cot);

                // Only the first sub order returned is passed on, and only for source 1.
                if (orderList.size()>0 && orderList.get(0).getString("order_no")!=null && source==1) {
                    sendOrderGoodsReceiptManualMessage(orderList.get(0).getString("order_no"),"");
                }
                return Record.of("status", 1, "message", "确认收货成功");
            } else return Record.of("status", 0, "message", "确认收货失败");

        }
        return Record.of("status", 0, "message", "该状态不能确认收货");
    }

    @Override
    public ServiceResult notifyOrderPaySuccess(SortedMap<String, String> resultMap, String payId, HttpServletRequest req,boolean isUpdateCancelOrder) {

        ServiceResult result=new ServiceResult();
        // "0" is the answer for every path that does not reach the idempotent early return,
        // including a non-SUCCESS result_code and all errors.
        result.setDynamicData("0");
        try {
            String result_code = resultMap.get("result_code");
            String is_subscribe = resultMap.get("is_subscribe");
            String out_trade_no = resultMap.get("out_trade_no");
            String transaction_id = resultMap.get("transaction_id");
            String sign = resultMap.get("sign");
            String time_end = resultMap.get("time_end");
            String bank_type = resultMap.get("bank_type");
            String orderMainNo = resultMap.get("attach");
            // total_fee is in the smallest currency unit, so it is compared below against
            // PAYAMOUNT scaled by 100. A missing or non-numeric value throws and ends in the catch
            // block.
            long total_fee = Long.valueOf(resultMap.get("total_fee"));
            String payTime = DateUtils.formatDateAndTime(DateUtils.getDateFromString(time_end, "yyyyMMddHHmmss"));

            if (!result_code.equalsIgnoreCase("SUCCESS")) {
                return result;
            } else {

                String sql = "select ISSUCCESS,PAYAMOUNT from t_mall_order_pay where PAY_ID='" + escapeSql(payId) + "' and ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "' and PAYTYPE_ID=" + OrderConstants.OrderPayType.wechatType;
                String sqlorder="select status,ORDER_SOURCE from t_mall_order_main where ORDER_MAIN_NO='"+escapeSql(orderMainNo)+"'";
                Record pay = getSqlExecutor().executeRecord(sql, null);
                if (pay.size() == 0) {
                    result.addErrorMessage("支付信息不存在");
                    return result;
                }
                int success = Integer.valueOf(pay.getString("ISSUCCESS"));
                // Converts the stored amount to cents so it can be compared exactly with
                // total_fee; for example PAYAMOUNT 12.34 becomes 1234. Digits beyond two decimals
                // are dropped by longValue.
                long amount = (new BigDecimal(pay.getString("PAYAMOUNT"))).multiply(new BigDecimal("100")).longValue();

                if (amount != total_fee) {
                    result.addErrorMessage("金额不正确");
                    return result;
                }
                Record orderRecord = getSqlExecutor().executeRecord(sqlorder);
                String cacheId = orderRecord.getString("ORDER_SOURCE","");
                int status=Integer.valueOf(orderRecord.getString("status"));

                // A repeated notification for a pay row already marked successful, on an order at
                // status 3 or later, is answered with "1" and writes nothing. That keeps the
                // status updates and paySuccessAfter from running twice.
                if (success == 1 && status >= 3) {
                    result.setDynamicData("1");
                    return result;
                }
                // && binds tighter than ||, so this reads as ((isUpdateCancelOrder && status == 0)
                // || status == 1 || status == 2) && success != 1. Status 0 is accepted only when
                // the caller allows reviving a cancelled order.
                if (!((isUpdateCancelOrder && status == 0 || status == 1 || status == 2) && success != 1)) {
                    result.addErrorMessage("订单状态错误");
                    return result;
                }

                List<String> update = new ArrayList<>();
                update.add("update t_mall_order_pay set ISSUCCESS=1,SUCCESS_TIME='" + escapeSql(payTime) + "',THIRD_TRADE_NO='" + escapeSql(transaction_id) + "' where PAY_ID='" + escapeSql(payId) + "' and ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "' and PAYTYPE_ID=" + OrderConstants.OrderPayType.wechatType);
                t_mall_order_main orderMain=queryEntity(t_mall_order_main.class,orderMainNo);
                boolean groupflag=false;
                //拼团订单支付后先置为状态2
                if(StringUtil.isNotEmpty(orderMain.getActiveNo()) && (exists("SELECT 1 from t_mall_active_groupon_config c where c.ACTIVE_NO='"+escapeSql(orderMain.getActiveNo())+"' ")||"14".equals(cacheId))){
                    groupflag=true;
                    update.add("update t_mall_order_main set status=2,PAY_TIME='" + escapeSql(payTime) + "' where ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "'");
                    update.add("update t_mall_order set status=2 where ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "'");
                }
                if(!groupflag){
                    update.add("update t_mall_order_main set status=3,PAY_TIME='" + escapeSql(payTime) + "' where ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "'");
                    update.add("update t_mall_order set status=3 where ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "'");
                }
                // The pay row, the main order and every sub order change in one transaction.
                // paySuccessAfter runs only after that transaction commits.
                result = getSqlExecutorExtend().updateWithTrans(update);
                if (result.success()) {
                    paySuccessAfter(orderMainNo,req);
                }
                return result;
            }
        }catch (Exception e){
            result.addErrorMessage("支付结果请求异常", "支付结果请求异常", e.toString());
            e.printStackTrace();
        }
        return  result;
    }

    @Override
    public t_mall_order_main getMainOrder(String mainOrderNo) {
        t_mall_order_main orderMain=queryEntity(t_mall_order_main.class,mainOrderNo);
        return orderMain;
    }

    @Override
    public ServiceResult applyRefundUpdateOrder(String customerId, t_mall_order_main orderMain1,String orderNo, int source,int REFUND_ORDER_TYPE) {
        ServiceResult result=new ServiceResult();

        if (orderMain1 == null)   {

            result.addErrorMessage("订单不存在");
            return result;
        }
        if (source!=1
                && source!=2 ){

            result.addErrorMessage("创建来源不正确");
            return result;
        }

        // An empty orderNo means the whole main order is being refunded, so no single sub order is
        // checked. A non-empty one must be in status 2 through 19.
        if (orderNo.length()>0){

            t_mall_order order=queryEntity(t_mall_order.class,orderNo);

            if (order.getStatus()<2 || order.getStatus()>=20){
                result.addErrorMessage("该子订单的状态不正确，未付款，或者已经处于退款状态");
                return result;
            }
        }

        List<String> sql = new ArrayList<>();
        // Order and sub-order statuses are only moved to 20 for REFUND_ORDER_TYPE 1. For other
        // types the list stays empty and the transaction is given no statements.
        if (REFUND_ORDER_TYPE==1) {

            RecordSet other_order = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(orderMain1.getOrderMainNo());

            // The main order follows the refund when the whole order is refunded or when it has at
            // most one sub order. A partial refund of a multi-sub-order main leaves the main
            // status unchanged.
            if ((other_order.size() <=  1 && orderNo.length()>0) || orderNo.length()<=0) {//只有一个子订单或退整单时，同步修改主订单状态
                sql.add("update t_mall_order_main set status=20 where ORDER_MAIN_NO='" + escapeSql(orderMain1.getOrderMainNo()) + "'");
            }

            if(orderNo.length()<=0) {
                sql.add("update t_mall_order set status=20 where ORDER_MAIN_NO='" + escapeSql(orderMain1.getOrderMainNo()) + "' ");
            }else{

                sql.add("update t_mall_order set status=20 where ORDER_MAIN_NO='" + escapeSql(orderMain1.getOrderMainNo()) + "' AND ORDER_NO='" + escapeSql(orderNo) + "' ");
            }
        }

        result=getSqlExecutorExtend().updateWithTrans(sql);

        return result;
    }

    @Override
    public ServiceResult applyRefundInsertRecord(String customerId, t_mall_order_main orderMain1,String orderNo, int source,String reason,String operaterId,float TK_JE,String TK_STR,int REFUND_ORDER_TYPE,int oStatus) {
        ServiceResult result=new ServiceResult();

        // Accepted original statuses are 2, 3 and 5 through 16. 0, 1, 4 and anything above 16 are
        // rejected before any insert.
        if (oStatus <2 || oStatus==4 || oStatus>16) {
            result.addErrorMessage("写入退款记录失败");
            return result;
        }
        List<String> sql = new ArrayList<>();
          // Statuses not listed below, such as 8 or 14, keep the default class 4.
          int refundClass=4;
            if (oStatus==3 || oStatus==11 || oStatus==2){
                refundClass=1;
            }
        if (oStatus==5 || oStatus==6 || oStatus==7){
            refundClass=2;
        }
        if (oStatus==9 || oStatus==10 || oStatus==12){
            refundClass=3;
        }
        if (oStatus==13 || oStatus==15 || oStatus==16){
            refundClass=4;
        }
            // The same refundId links the refund row, its detail row and every pay-detail row. It
            // is also returned to the caller in the result message.
            long refundId=  RandomUtils.generateId();
            sql.add("insert into t_mall_refund(REFUND_ID,\n" +
                    "ORDER_MAIN_NO,\n" +
                    "ORDER_NO,\n" +
                    "CUSTOMER_ID,\n" +
                    "CREATE_SOURCE,\n" +
                    "CREATE_TIME,\n" +
                    "STATUS,\n" +
                    "REASON,\n" +
                    "RETURN_AMOUNT,\n" +
                    "FACT_RETURN_AMOUNT,\n" +
                    "OPERATER_ID,\n" +
                    "OPERATER_TIME,\n" +
                    "REFUND_CLASS,\n" +
                    "ORDER_STATUS,\n" +
                    "TOTAL_AMOUNT,HANDING_COST,DEBIT,REFUND_ORDER_TYPE)" +
                    "values('" + refundId + "','" + escapeSql(orderMain1.getOrderMainNo()) + "','" + escapeSql(orderNo) + "','" + escapeSql(customerId) + "'," + source + ",'" + DateUtils.now() + "'," +
                    "1,'" +  escapeSql(reason)+ "'," + TK_JE + ",0,'"+escapeSql(operaterId)+"','" + DateUtils.now() + "'," +
                    refundClass +"," +oStatus+","+ orderMain1.getTotalAmount()+ ",0,0,"+REFUND_ORDER_TYPE+")");





            sql.add("insert into t_mall_refund_detail(REFUND_DETAIL_ID,\n" +
                    "REFUND_ID,\n" +
                    "ORDER_MAIN_NO,\n" +
                    "ORDER_NO,\n" +
                    "CUSTOMER_ID,\n" +
                    "CREATE_TIME,\n" +
                    "OPERATER_ID,\n" +
                    "STATUS,REASON) " +
                    "values('" + RandomUtils.generateId() + "','" + refundId + "','" + escapeSql(orderMain1.getOrderMainNo()) + "','" +escapeSql(orderNo) + "','" + escapeSql(customerId) + "','" +DateUtils.now() + "','"+escapeSql(operaterId)+"',1,'" + escapeSql(reason) + "')");


            // TK_STR lists refund amounts per pay type as "payType|amount" pairs joined by "@".
            // For example, "1|10.00@2|5.00" yields two rows. Pieces without exactly two parts are
            // skipped, and a non-numeric pay type throws from parseInt.
            if (TK_STR.length()>0) {
                List<String> ls = StringUtils2.splitList(TK_STR, "@", true);
                for (String l : ls) {
                    List<String> p = StringUtils2.splitList(l, "|", true);

                    if (p.size() != 2)
                        continue;
                    sql.add("insert into t_mall_refund_pay_detail(REFUND_PAY_ID,REFUND_ID,\n" +
                            "ORDER_MAIN_NO,\n" +
                            "ORDER_NO,\n" +
                            "PAYTYPE_ID,\n" +
                            "PAYTYPE_NAME,\n" +
                            "RETURN_AMOUNT) " +
                            "values('" + String.valueOf(RandomUtils.generateId()) + "','" + refundId + "','" + escapeSql(orderMain1.getOrderMainNo()) + "','" +escapeSql(orderNo) + "','" +  escapeSql(p.get(0)) +"','" +escapeSql(OrderConstants.OrderPayType.getPayTypeName(Integer.parseInt(p.get(0)))) +"','"+escapeSql(p.get(1))+"')");
                }
            }

        result=getSqlExecutorExtend().updateWithTrans(sql);
        // The refund id is appended to the message list whether or not the transaction succeeded.
        result.addErrorMessage("退款申请成功_"+refundId);
        return result;
    }

    //订单取消退款

    @Override
    public ServiceResult returnRefund(String refundId, String operaterId, String reason, Record refund) {
        ServiceResult result=new ServiceResult();

        // The refund record must carry ORDER_MAIN_NO, ORDER_NO and REFUND_ORDER_TYPE. An empty
        // ORDER_NO means a whole-order refund.
        String ORDER_MAIN_NO=refund.getString("ORDER_MAIN_NO");
        String ORDER_NO=refund.getString("ORDER_NO");
        int REFUND_ORDER_TYPE=(int)refund.getInt("REFUND_ORDER_TYPE");


        t_mall_order_main orderMain=queryEntity(t_mall_order_main.class,ORDER_MAIN_NO);
        List<String> sql = new ArrayList<>();

        if (REFUND_ORDER_TYPE==1) {

            RecordSet other_order = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);

            // The statuses are restored to ORDER_STATUS, which is the status saved in the refund
            // row when it was created. The same single-sub-order rule as at apply time decides
            // whether the main order is touched.
            if ((other_order.size() <=  1 && ORDER_NO.length() > 0) || ORDER_NO.length()<=0) {//只有一个子订单或退整单时，同步恢复主订单状态
                sql.add("update t_mall_order_main set status=" + refund.getInt("ORDER_STATUS") + " where ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "'");
            }

            if (ORDER_NO.length()<=0) {
                sql.add("update t_mall_order set status=" + refund.getInt("ORDER_STATUS") + " where ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "' ");
            }else{
                sql.add("update t_mall_order set status=" + refund.getInt("ORDER_STATUS") + " where ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "' AND ORDER_NO='" + escapeSql(ORDER_NO) + "' ");
            }
        }

        // Status 4 marks the refund as withdrawn, and the detail row below records the same status
        // with the reason.
        sql.add("update t_mall_refund set status=4,OPERATER_ID='" + escapeSql(operaterId) + "'" +
                ",OPERATER_TIME='" + DateUtils.now() + "',REASON='" + escapeSql(reason)+"' where REFUND_ID='" + escapeSql(refundId)+"'");

        sql.add("insert into t_mall_refund_detail(REFUND_DETAIL_ID,\n" +
                "REFUND_ID,\n" +
                "ORDER_MAIN_NO,\n" +
                "ORDER_NO,\n" +
                "CUSTOMER_ID,\n" +
                "CREATE_TIME,\n" +
                "OPERATER_ID,\n" +
                "STATUS,REASON) " +
                "values('" + RandomUtils.generateId() + "','" + escapeSql(refundId) + "','" +  escapeSql(ORDER_MAIN_NO)+ "','"+escapeSql(ORDER_NO)+"','" + escapeSql(orderMain.getCustomerId()) + "','" + DateUtils.now() + "','"+escapeSql(operaterId)+"',4,'" + escapeSql(reason) + "')");

        result=getSqlExecutorExtend().updateWithTrans(sql);

        return result;
    }

    @Override
    public ServiceResult complateRefund(String refundId, String operaterId,int refundType,float factReturnAmount,float handingCost,float debit,String remark,int REFUND_ORDER_TYPE) {
        ServiceResult result=new ServiceResult();

        t_mall_refund refund=queryEntity(t_mall_refund.class,refundId);
        if (refund==null) {
            result.addErrorMessage("退款单不存在");
            return result;
        }
        String ORDER_NO=refund.getOrderNo();
        // Only a refund still in status 1 (applied) can be completed. This stops a refund from
        // being completed twice or after it was withdrawn.
        if (refund.getStatus().intValue()!= 1 ) {
            result.addErrorMessage("该状态不能变为退款完成");
            return result;
        }
        t_mall_order_main orderMain=queryEntity(t_mall_order_main.class,refund.getOrderMainNo());
        if (ORDER_NO.length()>0) {
            t_mall_order order = queryEntity(t_mall_order.class, refund.getOrderNo());

            // For type 1, the sub order must still be in status 20 from the refund application.
            // Status 0 gets its own message because that order was cancelled.
            if (REFUND_ORDER_TYPE==1 && order.getStatus().intValue()!=20) {

                if (order.getStatus().intValue()==0) {
                    result.addErrorMessage("该状态已经取消了，无法做退款的操作");
                    return result;
                }else {
                    result.addErrorMessage("该状态不能变为退款完成");
                    return result;
                }
            }
            if ((refundType != 1 && refundType != 2 && refundType != 3)) {

                result.addErrorMessage("退款类型不正确");
                return result;
            }
        }

        // Zero is allowed. handingCost and debit are not range-checked.
        if (factReturnAmount<0f) {
            result.addErrorMessage("实际退款金额不能小于零");
            return result;
        }

        List<String> sql = new ArrayList<>();

        if (REFUND_ORDER_TYPE==1) {

            RecordSet other_order = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(refund.getOrderMainNo());

            // Moves the refunded orders to status 27. The main order is included only for a
            // whole-order refund or a main order with at most one sub order, matching the apply
            // step.
            if ((other_order.size() <=  1 && ORDER_NO.length() > 0) || ORDER_NO.length()<=0) {//只有一个子订单或退整单时，同步修改主订单状态
                sql.add("update t_mall_order_main set status=27 where ORDER_MAIN_NO='" + escapeSql(refund.getOrderMainNo()) + "'");
            }

            if (ORDER_NO.length() <= 0) {
                sql.add("update t_mall_order set status=27 where ORDER_MAIN_NO='" + escapeSql(refund.getOrderMainNo()) + "' ");
            } else {

                sql.add("update t_mall_order set status=27 where ORDER_MAIN_NO='" + escapeSql(refund.getOrderMainNo()) + "' AND ORDER_NO='" + escapeSql(ORDER_NO) + "' ");
            }
        }


        // Status 3 marks the refund as completed and stores the actual amount, fee and deduction
        // given by the caller.
        sql.add("update t_mall_refund set status=3,OPERATER_ID='" + escapeSql(operaterId) + "'" +
                ",OPERATER_TIME='" + DateUtils.now() + "',REMARK='" + escapeSql(remark)+"',REFUND_TYPE="+refundType+",FACT_RETURN_AMOUNT="+factReturnAmount+",HANDING_COST="+handingCost+",DEBIT="+debit+" where REFUND_ID='" + escapeSql(refundId)+"'");

        sql.add("insert into t_mall_refund_detail(REFUND_DETAIL_ID,\n" +
                "REFUND_ID,\n" +
                "ORDER_MAIN_NO,\n" +
                "ORDER_NO,\n" +
                "CUSTOMER_ID,\n" +
                "CREATE_TIME,\n" +
                "OPERATER_ID,\n" +
                "STATUS,REASON) " +
                "values('" + RandomUtils.generateId() + "','" + escapeSql(refundId) + "','" + escapeSql(refund.getOrderMainNo()) + "','"+escapeSql(refund.getOrderNo())+"','" + escapeSql(orderMain.getCustomerId()) + "','" + DateUtils.now() + "','"+escapeSql(operaterId)+"',3,'" + escapeSql(remark) + "')");

        result=getSqlExecutorExtend().updateWithTrans(sql);

        return result;
    }

    /**
     * 更改订单状态
     *
     * @param orderNo 主订单或子订单号
     * @param orderNoType  0:主订单、1:子订单
     * @param status      新的订单状态
     * @return 是否更新成功
     */
    @Override
    public boolean updateOrderStatus(String orderNo, int orderNoType,int status) {

        t_mall_order_main orderMain=null;
        List<t_mall_order> orders=null;
        // Type 0 updates the main order and all its sub orders. Type 1 looks up the sub order
        // first and then its main order. An unknown number on either path returns false.
        if (orderNoType==0) {
            orderMain = queryEntity(t_mall_order_main.class, orderNo);
            //子订单状态也同步
            orders=getSqlExecutorExtend_Read().queryList(t_mall_order.class,"select * from t_mall_order where ORDER_MAIN_NO='"+escapeSql(orderNo)+"'");
        }else {
            orders=getSqlExecutorExtend_Read().queryList(t_mall_order.class,"select * from t_mall_order where order_no='"+escapeSql(orderNo)+"'");
            if (orders!=null && orders.size()>0)
                orderMain=queryEntity(t_mall_order_main.class,orders.get(0).getOrderMainNo());
        }

        if (orders == null || orderMain==null) {
            return false;
        }

        int orderStatus = orderMain.getStatus();
        int mainOrderStatus = status;
        int subOrderStatus = status;
        if (orderNoType == 1) {
            //主定单与子订单状态归类
            mainOrderStatus = ( getMainOrderStatusBySubOrderStatus(subOrderStatus,orderMain));
        }

        // The move must be allowed from the main order's current status and from every sub order's
        // current status. One refusal returns false before any statement runs, so nothing is
        // written partially.
        if (!canChangeOrderStatus(status, orderStatus)) {
            return false;
        }

        String times = "";
        // COMPLETE_TIME is stamped only when moving to 16, on the main order and on every sub
        // order updated.
        if (status ==  16)//完成时间
        {
            times = ",COMPLETE_TIME='"+DateUtils.now()+"' ";
        }

        List<String> sql = new ArrayList<>();
        // The main order and every sub order in the list get the same status value passed in.
        sql.add("update t_mall_order_main set status=" + status +times+ " where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
        for (t_mall_order o:orders){

            if (!canChangeOrderStatus(status, o.getStatus())) {
                return false;
            }
            sql.add("update t_mall_order set status=" + status +times+" where order_no='" + escapeSql(o.getOrderNo()) + "'");
        }

        boolean b=getSqlExecutorExtend().updateWithTrans(sql).success();
        if (b && status ==  16){
            Map<String, Object> cot = new HashMap<>();
            cot.put("userId",orderMain.getCustomerId());
            cot.put("orderMainNo",orderMain.getOrderMainNo());
        }

        return b;
    }





    /**
     * 转义SQL字符串字面量中的特殊字符
     */
    private static String sqlValue(String value) {
        // Backslashes are doubled before quotes so the backslashes added here are not doubled
        // again. Example: a'b\ becomes a''b\\. Null is returned unchanged.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
    
    @Override
    public boolean updateOrderStatusForBackDoor(String orderNo, int orderNoType, int status) {
        t_mall_order_main orderMain = null;
        List<t_mall_order> orders=null;
        if(orderNoType==0){
            orderMain= queryEntity(t_mall_order_main.class,orderNo);
            orders= this.getSqlExecutorExtend_Read().queryList(t_mall_order.class,
                    "select * from t_mall_order where ORDER_MAIN_NO='" + sqlValue(orderNo) + "'");
        }else{
            // 根据子订单找到对应的主订单信息
            orders=this.getSqlExecutorExtend_Read().queryList(t_mall_order.class,
                    "select * from t_mall_order where order_no='" + sqlValue(orderNo) + "'");
            // A sub-order number with no matching rows leaves orderMain null, so the method
            // returns false below.
            if(orders!=null&&orders.size()>0)
                orderMain=queryEntity(t_mall_order_main.class,orders.get(0).getOrderMainNo());
        }

        if(orders==null||orderMain==null)return false;

        int oldStatus = orderMain.getStatus();

        int mainOrderStatus=status;
        int subOrderStatus=status;
        if(orderNoType==1){
            // This value is never used: every update statement below writes the requested status.
            mainOrderStatus=getMainOrderStatusBySubOrderStatus(subOrderStatus,orderMain);
        }

        String times="";

        // 确认收货更新完成时间
        if(status==16){
            // Only status 16 stamps COMPLETE_TIME, and it stamps the main order and all its
            // sub-orders with the same time.
            times=",COMPLETE_TIME='"+ DateUtils.now()+"' ";
        }

        List<String> sql=new ArrayList<>();

        // 查询同一主订单下状态在3到10之间的其它子订单
        RecordSet recs=getSqlExecutorExtend_Read().executeRecordSet("SELECT ORDER_NO FROM t_mall_order " +
                "WHERE STATUS>=3 AND STATUS<=10 AND ORDER_MAIN_NO='"
                +sqlValue(orderMain.getOrderMainNo())+"' AND ORDER_NO != '"+sqlValue(orderNo)+"' ",null);
        // 若有这样的其它子订单，则不更新主订单状态
        if(recs.size()<=0)
            sql.add("update t_mall_order_main set status=" + status + times + " where ORDER_MAIN_NO='" +
                    sqlValue(orderMain.getOrderMainNo()) + "'");
        for(t_mall_order o:orders)
            sql.add("update t_mall_order set status=" + status + times + " where order_no='" + sqlValue(o.getOrderNo()) + "'");

        // The main and sub-order updates run in one transaction, so either all of them apply or
        // none do.
        boolean b= this.getSqlExecutorExtend().updateWithTrans(sql).success();

        L.debug(null,"update order status ,sql="+sql.toString());

        if(b) {
            //订单状态=确认收货
            if (status == 16) {
                Map<String, Object> cot = new HashMap<String, Object>();
                cot.put("userId", orderMain.getCustomerId());
                cot.put("orderMainNo", orderMain.getOrderMainNo());

                // The confirm-goods event is sent only after the transaction succeeds.
                MessageQueue.getInstance().send(SensorsEventConstant.confirmGoods, cot);
            }
        }
        return b;
    }

    /**
     * 是否允许订单状态变化
     */
    private boolean canChangeOrderStatus(int status,int orderStatus) {
        // Each block lists the current statuses that may move to the target status. A target
        // status with no block here, such as 8, 11 or 14, is always allowed.
        if (status == -1)
            if (orderStatus != 0 && orderStatus != 1 && orderStatus != 2 && orderStatus != 4)
                return false;

        if (status == 0)
            if (orderStatus != 1 && orderStatus != 2 && orderStatus != 4)
                return false;

        if (status == 1)
            if (orderStatus != 0 && orderStatus != 2 && orderStatus != 4)
                return false;

        if (status == 2)
            if (orderStatus != 1)
                return false;

        if (status == 3)
            if (orderStatus != 1 && orderStatus != 2)
                return false;

        if (status == 4)
            if (orderStatus != 1)
                return false;

        if (status == 5)
            if (orderStatus != 3 && orderStatus != 11)
                return false;

        if (status == 6)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5)
                return false;

        if (status == 7)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5 && orderStatus != 6)
                return false;

        if (status == 9)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5 && orderStatus != 6
                    && orderStatus != 7)
                return false;

        if (status == 10)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5 && orderStatus != 6
                    && orderStatus != 7 && orderStatus != 9)
                return false;

        // A target of 10 must pass both this check and the one above.
        if (status == 10)
            if (orderStatus != 1 && orderStatus != 4)
                return false;

        if (status == 12)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5 && orderStatus != 6
                    && orderStatus != 7 && orderStatus != 9 && orderStatus != 10)
                return false;

        if (status == 13)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5 && orderStatus != 6
                    && orderStatus != 7 && orderStatus != 9 && orderStatus != 10 && orderStatus != 27)
                return false;

        if (status == 15)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5 && orderStatus != 6
                    && orderStatus != 7 && orderStatus != 9 && orderStatus != 10 && orderStatus != 12)
                return false;

        if (status == 16)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5 && orderStatus != 6
                    && orderStatus != 7 && orderStatus != 9 && orderStatus != 10 && orderStatus != 12
                    && orderStatus != 15)
                return false;

        if (status == 18)
            if (orderStatus != -1)
                return false;

        if (status == 20 || status == 21)
            if (orderStatus != 3 && orderStatus != 11 && orderStatus != 5 && orderStatus != 6
                    && orderStatus != 7 && orderStatus != 9 && orderStatus != 10 && orderStatus != 12
                    && orderStatus != 15)
                return false;

        if (status == 22)
            if (orderStatus != 20)
                return false;

        if (status == 23)
            if (orderStatus != 21)
                return false;

        if (status == 25)
            if (orderStatus != 22)
                return false;

        if (status == 26)
            if (orderStatus != 23)
                return false;

        if (status == 27)
            if (orderStatus != 22 && orderStatus != 23 && orderStatus != 25 && orderStatus != 26)
                return false;

        return true;
    }

    /**
     * Returns subOrderStatus in every case; the query result only decides which of two identical
     * returns is taken.
     */
    private int getMainOrderStatusBySubOrderStatus(int subOrderStatus,t_mall_order_main orderMain){
        // 查出所有子订单
        List<t_mall_order>orders=this.getSqlExecutorExtend_Read().queryList(t_mall_order.class,"select * from t_mall_order where ORDER_MAIN_NO='"+sqlValue(orderMain.getOrderMainNo())+"'");

        // 如果只有一个订单
        if(orders.size()==1)return subOrderStatus;

        return subOrderStatus;
    }

    private ServiceResult paySuccessAfter(String orderMainNo, HttpServletRequest req){
        ServiceResult result=new ServiceResult();
        // 如果订单有属于拼团订单，更新拼团信息
        t_mall_order_main orderMain=queryEntity(t_mall_order_main.class, orderMainNo);
        // The group-buy update runs on the calling thread before any of the asynchronous work
        // starts.
        if(orderMain.getStatus()==2)
            GlobalLogics.getRedPackets().saveGroupon(orderMain);

        try {
            // Each call creates its own single-thread pool. shutdown below lets the queued task
            // finish but does not wait for it, so this method returns before the messages are
            // sent.
            ExecutorService pool = Executors.newFixedThreadPool(1);

            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        //下单成功，如果是老人定时订单，给老人下单发消息
                        String isOpenOrderPlan = (String) SpyMemcachedUtil.getInstance().get("orderPlan_"+ orderMainNo);
                        // The memcached flag is removed only after a message is sent, so a
                        // customer with no openId keeps the flag.
                        if (isOpenOrderPlan != null && isOpenOrderPlan.equals("1")) {
                            String context = GlobalLogics.getMallCommonLogic().getDictionay(12, "13").getString("DICTIONARY_NAME");
                            String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(orderMain.getCustomerId(), 1);
                            if (!openId.isEmpty()) {
                                MessageQueue.getInstance().sendWechatTextMessage(openId, context, 30*60);
                                SpyMemcachedUtil.getInstance().remove("orderPlan_" + orderMainNo);
                            }
                        }

                        //下单成功，如果是定时订单，发送定时周期消息
                        if(orderMain!=null && orderMain.getOrderSource()==CacheItemConstants.buyCacheKeyType.openPlan){
                            Record orderPlan=GlobalLogics.getMallOrderPlanLogic().getOrderPlan(orderMain.getCustomerId());
                            // PERIOD defaults to 7 when the plan record has no value, and it fills
                            // the {0} placeholder of dictionary text 12/21.
                            int period = (int)orderPlan.getInt("PERIOD", 7);

                            String context =GlobalLogics.getMallCommonLogic().getDictionay(12, "21").getString("DICTIONARY_NAME");
                            context = MessageFormat.format(context, period);
                            String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(orderMain.getCustomerId(), 1);
                            if (!openId.isEmpty()) {
                                MessageQueue.getInstance().sendWechatTextMessage(openId, context, 30*60);
                            }
                        }

                        // 发微信消息
                        // 订单类型2和17不发文字消息
                        if(orderMain.getOrderClass() != 2 && orderMain.getOrderClass() != 17){
                            // Order classes 2 and 17 skip the text message, but every order still
                            // gets the mini-program message.
                            sendOrderPaySuccessTextMessage(orderMainNo);
                        }
                        sendOrderPaySuccessMiniMessage(orderMainNo);

                        // 礼品卡赠送礼品信息
                        if (orderMain.getOrderClass()==4){
                            GlobalLogics.getMallActiveLogic().sendPaySuccessGiftMessage(orderMain.getCustomerId(),orderMainNo);
                        }

                        // 门店支付的订单支付成功后直接更新订单状态
                        if (orderMain.getOrderSource()==CacheItemConstants.buyCacheKeyType.storePay)
                            updateOrderStatus(orderMainNo,0, 16);

                        if(orderMain != null) {
                            GlobalLogics.getMallActiveLogic().activePaySuccessRecord(orderMain, req);

                            //更新礼品卡赠送状态并发送领取消息
                            if(orderMain.getOrderClass()==4 ){
                                GlobalLogics.getMallActiveLogic().UpdateGiftForPaySuccess(orderMainNo);
                            }

                            // 更新顾客下单状态
                            GlobalLogics.getMallCustomerLogic().updateCustomerToOldUser(orderMain.getCustomerId(),
                                    DateUtils.formatDateAndTime(orderMain.getCreateTime()));
                        }

                        // 满赠判断 计算下单品数量
                        Record dic = GlobalLogics.getMallCommonLogic().getDictionay(23, "4");
                        // The threshold defaults to 6 items when dictionary entry 23/4 has no
                        // value.
                        int beginFreeGiftQuantity = dic.getInteger("DICTIONARY_NAME", 6);

                        // Counts item quantities across the whole main order, leaving out products
                        // of type 4. Example: 4 + 3 items gives 7, which meets a threshold of 6.
                        long orderQuantity = getSqlExecutor_Read().executeIntScalar("select " +
                                "sum(t1.quantity) from t_mall_order_group_product t1 inner join t_sys_product t2 " +
                                " on t1.PRODUCT_ID=t2.PRO_ID " +
                                " where order_main_no='" + sqlValue(orderMainNo) +  "' and t2.PRO_TYPE_ID!=4", 0);

                        // 下单总品数达到门槛送礼券
                        if (orderQuantity >= beginFreeGiftQuantity) {
                            String now = DateUtils.now();
                            String beginTime = "";//活动开始时间
                            String endTime = "";//活动结束时间
                            String bindCode = "";//礼券编码

                            // 活动开始时间
                            dic = GlobalLogics.getMallCommonLogic().getDictionay(23, "1");
                            beginTime = dic.getString("DICTIONARY_NAME", "");
                            // 活动结束时间
                            dic = GlobalLogics.getMallCommonLogic().getDictionay(23, "2");
                            endTime = dic.getString("DICTIONARY_NAME", "");

                            // 活动礼券编码
                            dic = GlobalLogics.getMallCommonLogic().getDictionay(23, "3");
                            bindCode = dic.getString("DICTIONARY_NAME", "");

                            // A voucher is sent only when the code, start time and end time are
                            // all set.
                            if (!bindCode.isEmpty()) {
                                if(!beginTime.isEmpty() && !endTime.isEmpty()){
                                    // 下单时间处在活动时间之内
                                    long leftTime = DateUtils.getDateDiffSecond(beginTime,now);
                                    long rightTime = DateUtils.getDateDiffSecond(now,endTime);
                                    // Both ends of the window are inclusive: an order placed
                                    // exactly at beginTime or endTime still gets the voucher.
                                    if (leftTime >= 0 && rightTime >= 0) {
                                        GlobalLogics.getMallCashTicketLogic().sendCashticket(orderMain.getCustomerId(), bindCode);
                                    }
                                }
                            }
                        }

                        // 完成会员定期下单任务
                        GlobalLogics.getMallVipLogic().finishTaskRegularOrder(orderMain.getCustomerId(), orderMainNo);

                        // 为每个子订单创建前置仓订单
                        RecordSet orders = GlobalLogics.getMallOrderLogic().getOrderList(orderMainNo);
                        for(Record order : orders)
                        {
                            // One pre-positioned warehouse order is created for each sub-order of
                            // this main order.
                            GlobalLogics.getPrepositionLogic().createPrepositionOrder(order.getString("ORDER_NO"));
                        }
                    } catch (Exception e) {
                        // Any failure stops the rest of the task and is only printed. Steps that
                        // already ran are not undone.
                        e.printStackTrace();
                    }
                }
            });

            // 关闭线程池
            pool.shutdown();
        }catch (Exception e){
            e.printStackTrace();
            log.debug(e.getMessage());
        }

        //增加支付成功后,神策埋点信息
        Map<String,Object> messageBody=new HashMap<>();
        // The tracking events below are sent on the calling thread whatever happens in the
        // asynchronous task.
        messageBody.put("userId",orderMain.getCustomerId());
        messageBody.put("orderMainNo",orderMainNo);
        messageBody.put("channelId",orderMain.getChannelId());
        MessageQueue.getInstance().send(SensorsEventConstant.payOrder, messageBody);


        //增加支付成功后,神策埋点信息，发送订单明细埋点
        Map<String,Object> detailmessageBody=new HashMap<>();
        detailmessageBody.put("userId",orderMain.getCustomerId());
        detailmessageBody.put("orderMainNo",orderMainNo);
        MessageQueue.getInstance().send(SensorsEventConstant.orderDetail, detailmessageBody);

        //若有绑定码且缓存中有版本记录,执行新关注弹出埋点
        if(StringUtil.isNotEmpty(orderMain.getBindCode())) {
            // The key has the form customerId:bindCode:version. The event is sent only when that
            // cache entry exists.
            String versionKey=orderMain.getCustomerId()+":"+orderMain.getBindCode()+":"+"version";
            Record record=(Record)SpyMemcachedUtil.getInstance().get(versionKey) ;
            if(record!=null) {
                Map<String, Object> messageBody2 = new HashMap<>();
                messageBody2.put("userId", orderMain.getCustomerId());
                messageBody2.put("dataFrom", "新关注弹出购买完成");
                // bindCode is sent as an empty string on purpose, not the order's own bind code.
                messageBody2.put("bindCode", "");
                messageBody2.put("activeNo", orderMain.getActiveNo());
                messageBody2.put("versionName", record==null?"":(record.size()>0?record.getString("VERSION",""):""));
                messageBody2.put("createTime",DateUtils.now());
                MessageQueue.getInstance().send(SensorsEventConstant.active_data,messageBody2);
            }
        }
        return result;
    }

    /**
     * 支付成功后发微信文本消息
     */
    private void sendOrderPaySuccessTextMessage(String orderMainNo){
        t_mall_order_main orderMain=queryEntity(t_mall_order_main.class, orderMainNo);
        int orderClass = orderMain.getOrderClass();
        // 活动、许愿单的订单不发微信文本消息
        if(orderClass == OrderConstants.OrderClass.activeOrder || orderClass == OrderConstants.OrderClass.wishOrder){
            return;
        }
        // The customer record is read through a cache with a 3600-second lifetime.
        String openId = GlobalLogics.getMallCustomerLogic().getCustomer(orderMain.getCustomerId(),3600)
                .getChannelCustomerId();

        String textMessage;
        // 众筹订单文本消息
        if (orderClass == OrderConstants.OrderClass.crowdOrder){
            textMessage = "已经收到您的投票，活动结束后，请注意众筹结果提醒。";
            JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),
                    openId, textMessage);
            return ;
        }
        // 普通消息
        textMessage = "恭喜下单成功！悦享很高兴可以给您三三三倍的宠爱~ "
                +"<a href='https://"+ GlobalConfig.get().getString("server.web.host")+"/page/order/order-detail.html?ordermainno="+orderMainNo+"'>点击查看订单详情</a>";

        // 支付方式如果是余额支付，订单支付成功后余额数变化，发以下文字消息
        RecordSet payRecord=getOrderPayByOrderMainNo(orderMainNo);  //根据主订单号获取本主订单的支付列表
        // Payment type 8 is checked here as the balance payment, which adds the balance link to
        // the message.
        if(payRecord.find("PAYTYPE_ID",8)!=null){
            textMessage +="\n\n您的账户余额有变动噢！ "
                +"<a href='https://"+ GlobalConfig.get().getString("server.web.host")+"/account/balance.html?lcjiance=Balance_OrderPayMsg'>点击查看余额</a>";
        }
        textMessage +="\n\n您的订单成功签收后，会累计入会员升级体系，帮你越买越省。 "
            +"<a href='https://"+ GlobalConfig.get().getString("server.web.host")+"/page/vip/vip-level.html?lcjiance=PaySuccMsg'>点击了解更多会员特权</a>";

        JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),
                openId, textMessage);

    }
        /**
         *  发送[支付成功]模板消息
         */
    private void sendOrderPaySuccessMessage(String orderMainNo) {
        try {
            TemplateOrderPaySuccessNoticeMessage orderPaySuccessNoticeMessage = new TemplateOrderPaySuccessNoticeMessage();
            // The template row is cached for 300 seconds. An empty row means nothing is sent.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderPaySuccessNoticeMessage.message_id, 300);
            if (message.size() > 0) {
                String templateId = message.getString("TEMPLATE_ID");
                String first = message.getString("FIRST");
                String url = message.getString("URL");

                if (url.contains("{orderMainNo}")){
                    // The placeholder is replaced by key and value together. Example:
                    // {orderMainNo} becomes ordermainno=M1.
                    url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
                }

                orderPaySuccessNoticeMessage.setTemplate_id(templateId);

                TemplateData remark = new TemplateData();
                remark.setColor(message.getString("TOP_COLOR"));
                remark.setValue(message.getString("REMARK"));
                orderPaySuccessNoticeMessage.setRemark(remark);

                TemplateData data=new TemplateData();
                data.setColor(message.getString("TOP_COLOR"));

                t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, orderMainNo);
                if (orderMain != null) {
                    data.setValue(message.getString("FIRST"));
                    orderPaySuccessNoticeMessage.setFirst(data);

                    TemplateData d = new TemplateData();
                    d.setColor("#000000");
                    d.setValue(orderMain.getTotalAmount().toString() );
                    orderPaySuccessNoticeMessage.setOrderMoneySum(d);

                    // This product list is used only when no delivery row is found. Otherwise it
                    // is replaced below by the consignee details.
                    String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')" +
                            "from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product  from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_main_no='"+sqlValue(orderMainNo)+"' group by t1.product_name,t1.quantity ) t").toString();
                    //根据主订单号，显示单一领取人信息。
                    Record deliver = getSqlExecutor_Read().executeRecord("select ORDER_NO,consignee_name,consignee_phone,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,consignee_addr,deliver_date,CONSIGNEE_HOUSENUM from t_mall_order where order_main_no='" + sqlValue(orderMainNo) + "'  limit 1", null);
                    if (deliver.size() > 0) {
                        String deliverDate = DateUtils.formatDate(deliver.getString("deliver_date"), "yyyy-MM-dd");
                        if(orderMain.getOrderClass() == 4){
                            deliverDate = "以领取人配送日期为准";
                        }
                        //该类订单配送日期显示为空
                        if(orderMain.getOrderClass() == 2){
                            deliverDate="";
                        }

                        RecordSet orderProduct = GlobalLogics.getMallOrderLogic().getOrderProductList(deliver.getString("ORDER_NO"));
                        // These checks run in order and the later one wins: product type 2
                        // overrides the class 4 and class 2 dates.
                        if(GlobalLogics.getMallDeliverLogic().getOrderProType(orderProduct) == 2){
                            deliverDate = "尽快送达";
                        }

                        productName = "点击详情查看";
                        productName += "\r\n收货人：" + deliver.getString("consignee_name");
                        productName += "\r\n联系电话：" + deliver.getString("consignee_phone");
                        productName += "\r\n收货地址：" + deliver.getString("CONSIGNEE_PROVINCENAME") + deliver.getString("CONSIGNEE_CITYNAME") + deliver.getString("CONSIGNEE_AREANAME")+ deliver.getString("consignee_addr")+deliver.getString("CONSIGNEE_HOUSENUM","");
                        productName += "\r\n配送日期：" + deliverDate;
                    }
                    TemplateData d1=new TemplateData();
                    d1.setColor("#000000");
                    d1.setValue(productName);
                    orderPaySuccessNoticeMessage.setOrderProductName(d1);

                    // 发送支付成功模板消息
                    t_mall_customer customer = queryEntity(t_mall_customer.class, orderMain.getCustomerId(), true, 600);
                    boolean updateResult = false;
                    boolean b = JwTemplateMessageAPI.sendTemplateMsg(orderPaySuccessNoticeMessage,customer.getChannelCustomerId(),
                            url,message.getString("TOP_COLOR"));
                    log.debug("用户："+customer.getChannelCustomerId()+"订单支付成功模板消息,发送："+b);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing field, is only printed, and no message is sent.
            e.printStackTrace();
        }
    }




	/**
	 * Sends a pay-success template message to the given customer using fixed sample order numbers,
	 * product text and amount. It returns true only when the send call reports success. Any
	 * exception is printed and gives false.
	 */
	@Override
	public Boolean sendOrderPaySuccessMessageTest(t_mall_customer customer) {
		String orderNo="2015010100000000000";
		String orderMainNo="20150101000000000";

		boolean b = false;
		try{
			TemplateOrderPaySuccessNoticeMessage orderPaySuccessNoticeMessage = new TemplateOrderPaySuccessNoticeMessage();
			// The template row is cached for 300 seconds. An empty record skips the send and
			// returns false.
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+ TemplateOrderPaySuccessNoticeMessage.message_id,300);
			if(message.size()>0) {
				String templateId =  message.getString("TEMPLATE_ID");
				String first = message.getString("FIRST");
				String url = message.getString("URL");

				// The placeholder becomes "ordermainno=<number>", so the stored URL must hold only
				// the path and separator around it.
				if(url.contains("{orderMainNo}"))
					url = url.replace("{orderMainNo}","ordermainno=" + orderMainNo);

				orderPaySuccessNoticeMessage.setTemplate_id(templateId);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("TOP_COLOR"));
				remark.setValue(message.getString("REMARK"));
				orderPaySuccessNoticeMessage.setRemark(remark);

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				data.setValue(message.getString("FIRST"));
				orderPaySuccessNoticeMessage.setFirst(data);

				TemplateData d =  new TemplateData();
				d.setColor("#000000");
				d.setValue("6");
				orderPaySuccessNoticeMessage.setOrderMoneySum(d);


				String productName = "乐纯酸奶测试味X6";
				productName += "\r\n"+"收货人：" + customer.getNickName();
				productName += "\r\n"+"联系电话：18888888888";
				productName += "\r\n"+"收货地址：示例市示例区示例路1号";
				productName += "\r\n"+"配送日期："+DateUtils.formatDate(new Date(),"yyyy-MM-dd");
				d =  new TemplateData();
				d.setColor("#000000");
				d.setValue(productName);
				orderPaySuccessNoticeMessage.setOrderProductName(d);

				boolean updateResult = false;
                b = JwTemplateMessageAPI.sendTemplateMsg(orderPaySuccessNoticeMessage,customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));

				log.debug("用户：" + customer.getChannelCustomerId() + "订单支付成功模板消息,发送：" + b);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
        return b;
	}

	@Override
	public Boolean sendOrderPaySuccessMiniMessage(String orderMainNo) {
        boolean b = false;
        // Amounts are formatted with exactly two decimals, e.g. 6 becomes "6.00" and 12.5 becomes
        // "12.50".
        DecimalFormat decimalformat = new DecimalFormat("0.00");
        try {
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=21",300);
            t_mall_order_main orderMain = queryEntity(t_mall_order_main.class,orderMainNo);
            if(orderMain==null){
            	return b;
            }
			// Only orders whose channel is the mini program get this message. Every other channel
			// returns false.
			if(orderMain.getChannelId()!= ChannelConstants.miniProgram){
				return b;
			}
			// The form id is fetched before any message is built. With none, the method returns
			// false without reading the customer's open id.
			String prePayId = useMiniProgramFormId(orderMain.getCustomerId(),2);
			if(prePayId.isEmpty()){
				return b;
			}else {
				// Each keyword goes into its own record in the data set, keyed by its keyword name
				// with a value and a color.
				if (message.size() > 0 && orderMain!=null) {
					String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(orderMain.getCustomerId(),2);
					MiniProgramsTemplateMessageSend messageSend = new MiniProgramsTemplateMessageSend();
					messageSend.setTouser(openId);
					messageSend.setTemplate_id(message.getString("TEMPLATE_ID"));
					messageSend.setPage(null);
					messageSend.setForm_id(prePayId);
					RecordSet data = new RecordSet();
					//订单号码
					Record keyword1 = new Record();
					Record data1 = new Record();
					keyword1.put("value",orderMainNo);
					keyword1.put("color","#173177");
					data1.put("keyword1",keyword1);
					data.add(data1);
					//订单金额
					Record keyword2 = new Record();
					Record data2 = new Record();
					keyword2.put("value", decimalformat.format(orderMain.getPayAmount()));
					keyword2.put("color", "#173177");
					data2.put("keyword2", keyword2);
					data.add(data2);
					//订单时间
					Record keyword3 = new Record();
					Record data3 = new Record();
					keyword3.put("value",DateUtils.formatDate(orderMain.getPayTime()));
					keyword3.put("color","#173177");
					data3.put("keyword3",keyword3);
					data.add(data3);
					// 转义后再拼入SQL
					String safeOrderMainNo = String.valueOf(orderMainNo).replace("\\", "\\\\").replace("'", "''");
					//商品名称
					Record keyword4 = new Record();
					Record data4 = new Record();
					// Items come back as one string, one "nameXquantity" per line joined by CR LF.
					// A GROUP_TYPE of 4 takes the short name from t_sys_product, any other type
					// takes the order line's own name, e.g. "YogurtX6". Rows with the same name
					// and quantity are grouped into one line.
					String productName =  getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')" +
							"from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
							" from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_main_no='"+safeOrderMainNo+"' group by t1.product_name,t1.quantity ) t").toString();
					keyword4.put("value",productName);
					keyword4.put("color","#173177");
					data4.put("keyword4",keyword4);
					data.add(data4);
					//收货人电话
					Record keyword5 = new Record();
					Record data5 = new Record();
					// Only the first order row under this main order is read, so every keyword
					// that uses it shows that row's consignee data.
					Record deliver = getSqlExecutor_Read().executeRecord("select consignee_name,consignee_phone,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,consignee_addr,deliver_date,CONSIGNEE_HOUSENUM from t_mall_order where order_main_no='" + safeOrderMainNo+"'  limit 0,1", null);
					keyword5.put("value",deliver.getString("consignee_phone"));
					keyword5.put("color","#173177");
					data5.put("keyword5",keyword5);
					data.add(data5);
					//收货人
					Record keyword6 = new Record();
					Record data6 = new Record();
					keyword6.put("value",deliver.getString("consignee_name"));
					keyword6.put("color","#173177");
					data6.put("keyword6",keyword6);
					data.add(data6);
					//收货地址
					Record keyword7 = new Record();
					Record data7 = new Record();
					// The house number defaults to an empty string, so it adds nothing when
					// missing. The other four parts use plain getString.
					keyword7.put("value",deliver.getString("CONSIGNEE_PROVINCENAME")+deliver.getString("CONSIGNEE_CITYNAME")+
							deliver.getString("CONSIGNEE_AREANAME")+deliver.getString("consignee_addr")+deliver.getString("CONSIGNEE_HOUSENUM",""));
					keyword7.put("color","#173177");
					data7.put("keyword7",keyword7);
					data.add(data7);

					// 订单总额
					Record keyword8 = new Record();
					Record data8 = new Record();
					keyword8.put("value",decimalformat.format(orderMain.getOrderAmount()));
					keyword8.put("color","#173177");
					data8.put("keyword8",keyword8);
					data.add(data8);

					// 备注
					Record keyword9 = new Record();
					Record data9 = new Record();
					keyword9.put("value",message.getString("REMARK"));
					keyword9.put("color","#173177");
					data9.put("keyword8",keyword9);
					data.add(data9);

					messageSend.setData(data);
					// keyword1, the order number, is the one emphasised in the message.
					messageSend.setEmphasis_keyword("keyword1.DATA");
					b = JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(messageSend);
					// A text message is tried only when the mini-program send returns false. The
					// method still returns that false.
					if(!b){
						sendOrderPaySuccessTextMessage(orderMainNo);
					}

					log.debug("用户：" + openId + "小程序-订单支付成功模板消息,发送：" + b);
				}
			}
        }catch (Exception e){
            e.printStackTrace();
        }

        return b;
	}

	/**
	 * Sends the goods-receipt template message for one order. Nothing is sent when the template
	 * row or the order is missing, and errors are printed and ignored.
	 */
	@Override
	public void sendOrderGoodsReceiptMessage(String order_No,String createTime){
		try {
			TemplateOrderGoodsReceiptNoticeMessage GoodsReceipt = new TemplateOrderGoodsReceiptNoticeMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderGoodsReceiptNoticeMessage.message_id,300);
			if (message.size() > 0) {
				String templateId = message.getString("TEMPLATE_ID");
				String first = message.getString("FIRST");
				String url = message.getString("URL");
				GoodsReceipt.setTemplate_id(templateId);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("TOP_COLOR"));
				remark.setValue(message.getString("REMARK"));
				GoodsReceipt.setRemark(remark);

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				t_mall_order order= queryEntity(t_mall_order.class,order_No);
				if (order!=null){
					data.setValue(message.getString("FIRST"));
					GoodsReceipt.setFirst(data);

					TemplateData d1 = new TemplateData();
					d1.setColor("#000000");
					d1.setValue(order_No);
					GoodsReceipt.setKeyword1(d1);//订单号码

					d1 = new TemplateData();
					d1.setColor("#000000");
					d1.setValue(order.getOrderAmount().toString());
					GoodsReceipt.setKeyword2(d1);//订单金额

					// An empty createTime means the order's complete time is shown instead. A null
					// createTime throws here and the whole send is dropped.
					if (createTime.equals("")){
						createTime=order.getCompleteTime().toString();
					}

					d1 = new TemplateData();
					d1.setColor("#000000");
					d1.setValue(createTime);
					GoodsReceipt.setKeyword3(d1);//订单完成时间

                    String orderMainNo = order.getOrderMainNo();
                    t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, orderMainNo);

					if(url.contains("{orderMainNo}"))
						url = url.replace("{orderMainNo}","ordermainno=" + orderMainNo);
					// The customer comes from the main order, not the order row. A missing main
					// order throws, which the catch below swallows.
					t_mall_customer customer = queryEntity(t_mall_customer.class,orderMain.getCustomerId(),true,600);
					boolean updateResult = false;
					// The check here and the save below use the same order number and the same
					// numbers 1 and 62. Recording only after a successful send lets a failed send
					// be retried, while a recorded one blocks a repeat.
					boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(order.getOrderNo(),1,62);
					if(can_send_notify) {
						boolean b = JwTemplateMessageAPI.sendTemplateMsg(GoodsReceipt, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
						log.debug("用户：" + customer.getChannelCustomerId() + "订单确认收货模板消息,发送：" + b);

						if(b){
							// The saved text is keyword1, keyword2 and keyword3 concatenated with
							// no separator.
							GlobalLogics.getNotification().saveNotification(order.getOrderNo(),customer.getChannelCustomerId(),"",1,62,
									GoodsReceipt.getKeyword1().getValue()+GoodsReceipt.getKeyword2().getValue()+GoodsReceipt.getKeyword3().getValue());
						}
					}

				}

			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public Boolean sendOrderGoodsReceiptMessageTest(t_mall_customer customer){
		String orderNo="2015010100000000000";
		String orderMainNo="20150101000000000";

		boolean b = false;
		try {
			TemplateOrderGoodsReceiptNoticeMessage GoodsReceipt = new TemplateOrderGoodsReceiptNoticeMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderGoodsReceiptNoticeMessage.message_id,300);
			if (message.size() > 0) {
				String templateId = message.getString("TEMPLATE_ID");
				String first = message.getString("FIRST");
				String url = message.getString("URL");

				if(url.contains("{orderMainNo}"))
					url = url.replace("{orderMainNo}","ordermainno=" + orderMainNo);

				GoodsReceipt.setTemplate_id(templateId);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("TOP_COLOR"));
				remark.setValue(message.getString("REMARK"));
				GoodsReceipt.setRemark(remark);

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				data.setValue(message.getString("FIRST"));
				GoodsReceipt.setFirst(data);

				TemplateData d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue("乐纯配送");
				GoodsReceipt.setKeyword1(d1);//订单号码

				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue("6");
				GoodsReceipt.setKeyword2(d1);//订单金额

				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(DateUtils.formatDate(new Date()));
				GoodsReceipt.setKeyword3(d1);//订单完成时间

				boolean updateResult = false;
                b = JwTemplateMessageAPI.sendTemplateMsg(GoodsReceipt, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));

				log.debug("用户：" + customer.getChannelCustomerId() + "订单确认收货模板消息,发送：" + b);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
        return b;
	}

	/**
	 * Sends the manual receipt notice for one order, at most once per order as tracked by the
	 * notification records.
	 */
	public void sendOrderGoodsReceiptManualMessage(String orderNo,String createTime){
		// orderMainNo starts empty, so the main order is always looked up through the order row
		// found by orderNo.
		String orderMainNo = "";

		try {
			TemplateOrderGoodsReceiptNoticeManualMessage templateMessage = new TemplateOrderGoodsReceiptNoticeManualMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderGoodsReceiptNoticeManualMessage.message_id,300);
			t_mall_order_main orderMain = null;
			t_mall_order order = null;

			if(!orderMainNo.isEmpty()) {
				orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
			}
			if (!orderNo.isEmpty()) {
				order = queryEntity(t_mall_order.class,orderNo,true);
				if (orderMain == null) {
					// With an unknown orderNo, order is null and this line throws before the null
					// check below runs. The outer catch then ends the method silently.
					orderMainNo = order.getOrderMainNo();
					orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
				}
			}

			if(order==null)
				return;

			if (message.size() > 0) {
				String templateId = message.getString("TEMPLATE_ID");
				String first = message.getString("FIRST");
				String url = message.getString("URL");

				if (url.contains("{orderMainNo}"))
					url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);

				// Both placeholders can appear in one URL. Each is replaced by a "name=value"
				// pair, so the stored URL supplies only the separators.
				if (url.contains("{orderNo}"))
					url = url.replace("{orderNo}", "orderNo=" + orderNo);

				templateMessage.setTemplate_id(templateId);

				TemplateData d1 = new TemplateData();
				d1.setColor(message.getString("TOP_COLOR"));
				// The "$orderdate" placeholder in the stored first line is replaced with the main
				// order's creation date in Chinese date format.
				d1.setValue(first.replace("$orderdate",DateUtils.formatDateCh(orderMain.getCreateTime())));
				templateMessage.setFirst(d1);

				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(orderMainNo);
				templateMessage.setKeyword1(d1);//订单编号


				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(order.getConsigneeName()+" "+order.getConsigneeAddr() + order.getConsigneeHousenum());
				templateMessage.setKeyword2(d1);//收货信息

				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue("已签收");
				templateMessage.setKeyword3(d1);//订单状态


				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("TOP_COLOR"));
				// The leading CR LF puts the remark on its own line below the keywords.
				remark.setValue("\r\n"+message.getString("REMARK"));//备注
				templateMessage.setRemark(remark);

				// 开始发送模版信息
				boolean updateResult = false;
				t_mall_customer customer = queryEntity(t_mall_customer.class,orderMain.getCustomerId());
				// The same 1 and 61 pair is used to check here and to save below, so a
				// successfully sent manual receipt notice is not sent again for this order.
				boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo,1,61);
				if(can_send_notify) { // 模板信息尚未发送才发送
					boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
					log.debug("订单：" + orderMainNo + "/"+orderNo + "订单收货通知模板(手动)消息,发送：" + b);
					if(b){
						GlobalLogics.getNotification().saveNotification(orderNo,customer.getChannelCustomerId(),"",1,61,
								templateMessage.getKeyword1().getValue()+templateMessage.getKeyword2().getValue()+templateMessage.getKeyword3().getValue());
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public Boolean sendOrderGoodsReceiptManualMessageTest(t_mall_customer customer){
		// Both numbers are fixed test values. Only orderNo is used to find the order, and the main
		// order number comes from that order.
		String orderMainNo = "";
		String orderNo = "2016082518292924853";

		boolean b = false;
		TemplateOrderGoodsReceiptNoticeManualMessage templateMessage = new TemplateOrderGoodsReceiptNoticeManualMessage();
		// This test method has no try block, so query errors and a null main order reach the
		// caller as exceptions.
		Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+ TemplateOrderGoodsReceiptNoticeManualMessage.message_id,300);
		t_mall_order_main orderMain = null;
		t_mall_order order = null;

		if(!orderMainNo.isEmpty()) {
			orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
		}
		if (!orderNo.isEmpty()) {
			order = queryEntity(t_mall_order.class,orderNo,true);
			if (orderMain == null) {
				orderMainNo = order.getOrderMainNo();
				orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
			}
		}

		if(order==null){
			// The order number in the log text is fixed and does not track the orderNo that was
			// searched.
			log.error("测试收货通知模板 (手动)消息："+"发送失败,没有找到该订单："+"2016070619270819640！");
			return false;
		}
		if (message.size() > 0) {
			String templateId = message.getString("TEMPLATE_ID");
			String first = message.getString("FIRST");
			String url = message.getString("URL");

			if (url.contains("{orderMainNo}"))
				url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);

            if (url.contains("{orderNo}"))
                url = url.replace("{orderNo}", "orderNo=" + orderNo);

            templateMessage.setTemplate_id(templateId);

            TemplateData d1 = new TemplateData();
            d1.setColor(message.getString("TOP_COLOR"));
            d1.setValue(first.replace("$orderdate",DateUtils.formatDateCh(orderMain.getCreateTime())));
            templateMessage.setFirst(d1);

			d1 = new TemplateData();
			d1.setColor("#000000");
			d1.setValue(orderMainNo);
			templateMessage.setKeyword1(d1);//订单编号


			d1 = new TemplateData();
			d1.setColor("#000000");
			d1.setValue(order.getConsigneeName()+" "+order.getConsigneeAddr() + order.getConsigneeHousenum());
			templateMessage.setKeyword2(d1);//收货信息

			d1 = new TemplateData();
			d1.setColor("#000000");
			d1.setValue("已签收");
			templateMessage.setKeyword3(d1);//订单状态


			TemplateData remark = new TemplateData();
			remark.setColor(message.getString("TOP_COLOR"));
			remark.setValue("\r\n"+message.getString("REMARK"));//备注
			templateMessage.setRemark(remark);

			// 开始发送模版信息
			log.error("准备调用发送模板方法");
            // The test send goes through sendTemplateMsgTest and does not check or save the
            // notification record.
            b = JwTemplateMessageAPI.sendTemplateMsgTest(templateMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
            log.debug("TEST订单：" + orderMainNo + "/"+orderNo + "收货通知模板消息,发送：" + b);
        }
        return b;
	}



    /**
     * 订单收货通知(自动) 模板消息
     * @param orderNo
     */
    public void sendOrderGoodsReceiptAutoMessage(String orderNo,String createTime){
        // Always starts empty, so the main order is always looked up through the order.
        String orderMainNo="";
        try {
            TemplateOrderGoodsReceiptNoticeManualMessage ormm = new TemplateOrderGoodsReceiptNoticeManualMessage();
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderGoodsReceiptNoticeManualMessage.message_id, 300);
            t_mall_order_main orderMain = null;
            t_mall_order order = null;
            // Only taken when a main order number is already known. Otherwise the main order comes
            // from the sub-order below.
            if(!orderMainNo.isEmpty()){
                orderMain=queryEntity(t_mall_order_main.class,orderMainNo, true);
            }
            if (!orderNo.isEmpty()) {
                order=queryEntity(t_mall_order.class, orderNo, true);
                if(orderMain==null){
                    orderMainNo=order.getOrderMainNo();
                    orderMain=queryEntity(t_mall_order_main.class,orderMainNo, true);
                }
            }
            // Nothing is sent when the order cannot be found.
            if(order==null) return;
            if (message.size() > 0) {
                String templateId = message.getString("TEMPLATE_ID");
                String first = message.getString("FIRST");
                String url = message.getString("URL");
                // Placeholders in the configured URL become query pairs, e.g. {orderNo} ->
                // orderNo=2016....
                if (url.contains("{orderMainNo}")) {
                    url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
                }
                if (url.contains("{orderNo}")){
                    url = url.replace("{orderNo}", "orderNo=" + orderNo);
                }
                ormm.setTemplate_id(templateId);
                TemplateData d = new TemplateData();
                {
                    d.setColor(message.getString("TOP_COLOR"));
                    // $orderdate in the FIRST text is replaced with the main order's creation date
                    // in Chinese format.
                    d.setValue(first.replace("$orderdate", DateUtils.formatDateCh(orderMain.getCreateTime())));
                    ormm.setFirst(d);
                }
                d = new TemplateData();
                {
                    d.setColor("#000000");
                    d.setValue(orderMainNo);
                    ormm.setKeyword1(d);
                }
                d = new TemplateData();
                {
                    d.setColor("#000000");
                    d.setValue(order.getConsigneeName()+" "+order.getConsigneeAddr()+order.getConsigneeHousenum());
                    ormm.setKeyword2(d);
                }
                d = new TemplateData();
                {
                    d.setColor("#000000");
                    d.setValue("系统自动收货");
                    ormm.setKeyword3(d);
                }

                TemplateData remark = new TemplateData();
                {
                    remark.setColor(message.getString("TOP_COLOR"));
                    // The leading line break separates the remark from the keyword lines in the
                    // rendered message.
                    remark.setValue("\r\n" + message.getString("REMARK"));
                    ormm.setRemark(remark);
                }

                boolean updateResult = false;
                t_mall_customer customer = queryEntity(t_mall_customer.class,orderMain.getCustomerId());
                //1、发送条件诸判断
                boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo, 1, 62);
                if (can_send_notify) {
                    boolean b = JwTemplateMessageAPI.sendTemplateMsg(ormm, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
                    log.debug("订单：" + orderMainNo + "/" + orderNo + "订单收货通知模板(自动)消息,发送：" + b);
                    if (b) {
                        // The saved content is the three keyword values joined, as sent.
                        GlobalLogics.getNotification().saveNotification(orderNo, customer.getChannelCustomerId(), "", 1, 62, ormm.getKeyword1().getValue() + ormm.getKeyword2().getValue()+ ormm.getKeyword3().getValue());
                    }
                }
            }
        } catch (Exception e) {
            // All failures, including missing template rows or customers, are logged here and
            // never reach the caller.
            e.printStackTrace();
        }

    }

    @Override
    public Boolean sendOrderGoodsReceiptAutoMessageTest(t_mall_customer customer) {
        String orderMainNo="";
        String orderNo="2016082518292924853";
        TemplateOrderGoodsReceiptNoticeAutoMessage ormm = new TemplateOrderGoodsReceiptNoticeAutoMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderGoodsReceiptNoticeAutoMessage.message_id, 300);
        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if(!orderMainNo.isEmpty()){
            orderMain=queryEntity(t_mall_order_main.class,orderMainNo, true);
        }
        if (!orderNo.isEmpty()) {
            order=queryEntity(t_mall_order.class, orderNo, true);
            if(orderMain==null){
                orderMainNo=order.getOrderMainNo();
                orderMain=queryEntity(t_mall_order_main.class,orderMainNo, true);
            }
        }
        // Returns false when the fixed order is not found, so the caller sees a failed send.
        if(order==null){
            log.error("订单收货通知模板(自动)消息：发送失败,没有找到该订单：2016070619270819640！");
            return false;
        };
        if (message.size() > 0) {
            String templateId = message.getString("TEMPLATE_ID");
            String first = message.getString("FIRST");
            String url = message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            if (url.contains("{orderNo}")){
                url = url.replace("{orderNo}", "orderNo=" + orderNo);
            }
            ormm.setTemplate_id(templateId);
            TemplateData d = new TemplateData();
            {
                d.setColor(message.getString("TOP_COLOR"));
                d.setValue(first.replace("$orderdate", DateUtils.formatDateCh(orderMain.getCreateTime())));
                ormm.setFirst(d);
            }
            d = new TemplateData();
            {
                d.setColor("#000000");
                d.setValue(orderMainNo);
                ormm.setKeyword1(d);
            }
            d = new TemplateData();
            {
                d.setColor("#000000");
                d.setValue(order.getConsigneeName()+" "+order.getConsigneeAddr()+order.getConsigneeHousenum());
                ormm.setKeyword2(d);
            }
            d = new TemplateData();
            {
                d.setColor("#000000");
                d.setValue("系统自动收货");
                ormm.setKeyword3(d);
            }

            TemplateData remark = new TemplateData();
            {
                remark.setColor(message.getString("TOP_COLOR"));
                remark.setValue("\r\n" + message.getString("REMARK"));
                ormm.setRemark(remark);
            }
            log.error("准备调用发送模板方法");
            boolean b = JwTemplateMessageAPI.sendTemplateMsgTest(ormm, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
            log.debug("TEST订单：" + orderMainNo + "/" + orderNo + "订单收货通知模板(自动)消息,发送：" + b);
            return b;
        }
        // False when no template row is configured for this message id.
        return false;
    }

    /**
     * 自动取消订单
     */
    @Override
    public void batchCancelOrder() {
        final Integer sys_user_yunfei_group=InventoryConfig.yunyingId;
        int sendMessageMinute=5;
        // Minutes an unpaid order may stay open before it is cancelled. Reminders go out
        // sendMessageMinute earlier.
        long cancelOrderTimeMinute= GlobalConfig.get().getInt("mirifen.cancelOrderTime", 30L);
        long cancelOrderCount= GlobalConfig.get().getInt("mirifen.cancelOrderCount", 10L);
        String sendMessageTime=DateUtils.getAddDateBySecond(DateUtils.now(), -sendMessageMinute*60, "yyyy-MM-dd HH:mm:ss");
        // The minute count is narrowed to int before multiplying by 60 and negating, giving the
        // offset in seconds.
        String cancelTime=DateUtils.getAddDateBySecond(DateUtils.now(), -(int)cancelOrderTimeMinute*60, "yyyy-MM-dd HH:mm:ss");
        // Picks unpaid orders (STATUS=1) older than the reminder threshold, at most
        // cancelOrderCount per run. Orders with three or more recorded cancel attempts are left
        // out, so a failing order is retried at most three times. IsExists is 0 when no
        // t_mall_order_record row exists yet.
        String sql="select t1.CREATE_TIME,t1.CUSTOMER_ID,t1.ORDER_MAIN_NO,case when t2.CANCEL_COUNT is null then 0 else 1 end as IsExists from t_mall_order_main t1 left join t_mall_order_record t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO where t1.STATUS=1 and (t2.CANCEL_COUNT<3 or t2.CANCEL_COUNT is null) and  t1.CREATE_TIME<'"+sendMessageTime+"' LIMIT 0,"+cancelOrderCount;
        RecordSet ordermain = getSqlExecutor_Read().executeRecordSet(sql,null);
        if (ordermain.size() > 0) {
            for(Record o:ordermain){
                // Orders created before cancelTime are cancelled; the rest are inside the reminder
                // window. For example, with the defaults and now=12:00, sendMessageTime is 11:55
                // and cancelTime is 11:30. An order from 11:20 is cancelled, one from 11:40 gets a
                // reminder, and one from 11:58 is not selected at all.
                if(DateUtils.getDateDiffSecond(o.getString("CREATE_TIME"),cancelTime)>=0){
                    Record r=cancelCustomerOrder(o.getString("CUSTOMER_ID"),o.getString("ORDER_MAIN_NO"),2,sys_user_yunfei_group);
                    // The attempt counter is kept whether or not the cancel succeeded. A missing
                    // row is inserted with 1, and an existing row is incremented.
                    if(o.getString("IsExists").equals("0")){
                        getSqlExecutor().executeUpdate("insert into t_mall_order_record(ORDER_MAIN_NO,CANCEL_COUNT) values('"+o.getString("ORDER_MAIN_NO")+"',1)");
                    }else{
                        getSqlExecutor().executeUpdate("update t_mall_order_record set CANCEL_COUNT=CANCEL_COUNT+1 where ORDER_MAIN_NO='"+o.getString("ORDER_MAIN_NO")+"'");
                    }
                    log.info("自动取消订单，订单:"+o.getString("ORDER_MAIN_NO")+",取消"+(r.getInt("status")==1?"成功":"失败")+" "+r.getString("message"));
                }else{
                    // The cache key marks the reminder as handled for 30 days (2592000 seconds),
                    // so each order gets at most one reminder per key lifetime.
                    if(SpyMemcachedUtil.getInstance().get("mirifen_sendmessage_cancelorder_"+o.getString("ORDER_MAIN_NO"))==null){
                        //客服推送
                        String openId=GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(o.getString("CUSTOMER_ID"),1);
                        t_mall_customer customer= GlobalLogics.getMallCustomerLogic().getCustomer(o.getString("CUSTOMER_ID"),3600);
                        // Without a customer or openId no reminder can be sent. The key is still
                        // set so the order is not checked again. The return leaves the whole
                        // method, so the remaining rows wait for the next run.
                        if(customer==null||openId.isEmpty()){
                            SpyMemcachedUtil.getInstance().put("mirifen_sendmessage_cancelorder_"+o.getString("ORDER_MAIN_NO"), o, 2592000);
                            return;
                        }
                        t_mall_weixin_keyword keyword= GlobalLogics.getMallWechatLogic().getKeywordByKey("ordertopaymessage");
                        if(keyword==null){
                            SpyMemcachedUtil.getInstance().put("mirifen_sendmessage_cancelorder_"+o.getString("ORDER_MAIN_NO"), o, 2592000);
                            return;
                        }

                        String content=keyword.getTitle();
                        // MessageFormat treats a single quote as an escape, so quotes in the
                        // keyword text are doubled to keep them literal. {0} is the nickname and
                        // {1} the minutes left before cancel: 30-5=25 with the defaults.
                        content= MessageFormat.format(content.replace("'","''"),customer.getNickName(),cancelOrderTimeMinute-sendMessageMinute);
                        log.info(content);
                        ServiceResult serviceResult= JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),openId,content);
                        if(serviceResult.success()){
                            // The key is only set after a successful send, so a failed send is
                            // retried on the next run while the order is still in the window.
                            SpyMemcachedUtil.getInstance().put("mirifen_sendmessage_cancelorder_"+o.getString("ORDER_MAIN_NO"), o, 2592000);
                        }
                    }
                }
            }
        }
    }

    /**
     * 自动收货
     */
    @Override
    public void batchConfirmGoods() {
        int day=14;
        long size=50;
        String confirmTime=DateUtils.getAddDateByDay(DateUtils.now(), -day, "yyyy-MM-dd HH:mm:ss");
        // Orders with STATUS 10 or 12 whose deliver date is at least 14 days old are confirmed, at
        // most 50 per run.
        String sql="select t2.CUSTOMER_ID,t1.ORDER_MAIN_NO,t1.ORDER_NO from t_mall_order t1 inner join t_mall_order_main t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO  where t1.DELIVER_DATE<='"+confirmTime+"' and t1.STATUS in(10,12) LIMIT 0,"+size;
        RecordSet ordermain = getSqlExecutor_Read().executeRecordSet(sql, null);
        if (ordermain.size() > 0) {
            for(Record o:ordermain){
                // The fourth argument marks this as a system confirmation, matching the 2 used for
                // system cancellation.
                Record r=confirmGoods(o.getString("CUSTOMER_ID"),o.getString("ORDER_MAIN_NO"),o.getString("ORDER_NO"),2);
                if(r.getString("status").equals("1")) {
                    getSqlExecutor().executeUpdate("insert into t_mall_order_record(ORDER_MAIN_NO,ORDER_NO,CONFIRM_COUNT) values('"+o.getString("ORDER_MAIN_NO")+"','"+o.getString("ORDER_NO")+"',"+1+")");
                }else{
                    getSqlExecutor().executeUpdate("update t_mall_order_record set CONFIRM_COUNT=CONFIRM_COUNT+1 where ORDER_NO='"+o.getString("ORDER_NO")+"'");
                }
                log.info("自动确认收货，订单:"+o.getString("ORDER_NO")+",确认"+(r.getInt("status")==1?"成功":"失败"));
            }
        }
    }

    /**
     * 订单状态更新
     * @param orderMainNo
     * @param orderNo
     */
    @Override
    public void sendOrderStatusUpdateMessage(String orderMainNo,String orderNo){
        TemplateOrderStatusMessage osm=new TemplateOrderStatusMessage();
        Record message= getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderStatusMessage.message_id,300);
        if(message.size()>0){
            String templateId=message.getString("TEMPLATE_ID");
            String first=message.getString("FIRST");
            String url=message.getString("URL");
            osm.setTemplate_id(templateId);
            TemplateData d=new TemplateData();
            d.setColor(message.getString("TOP_COLOR"));
            t_mall_order_main orderMain = null;
            t_mall_order order = null;
            // A given main order number takes precedence. The sub-order only supplies the main
            // order when none was found.
            if(!orderMainNo.isEmpty()){
                orderMain=queryEntity(t_mall_order_main.class,orderMainNo, true);
            }
            if (!orderNo.isEmpty()) {
                order=queryEntity(t_mall_order.class, orderNo, true);
                if(orderMain==null){
                    orderMainNo=order.getOrderMainNo();
                    orderMain=queryEntity(t_mall_order_main.class,orderMainNo, true);
                }
            }
            // Stops only when both lookups fail. The later steps read order directly.
            if(order==null&&orderMain==null) return;
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            d.setValue(message.getString("FIRST"));
            osm.setFirst(d);
            d=new TemplateData();
            {
                d.setColor("#000000");
                // The order number shown is the sub-order number when given, else the main order
                // number.
                d.setValue(orderNo.isEmpty()?orderMainNo:orderNo);
                osm.setOrderSn(d);
            }
            String statusName=OrderConstants.OrderStatus.getName(order!=null?order.getStatus():orderMain.getStatus());
            d=new TemplateData();
            {
                d.setColor("#000000");
                // The delivery date is shown as month and day, e.g. 08月25日.
                d.setValue("订单正常配送通知（配送时间"+DateUtils.formatDate(order.getDeliverDate(),"MM月dd日")+"）\r\n");
                osm.setOrderStatus(d);
            }
            TemplateData remark1 = new TemplateData();
            {
                remark1.setColor(message.getString("TOP_COLOR"));
                remark1.setValue(message.getString("REMARK"));
                osm.setRemark(remark1);
            }

            boolean updateResult = false;

            t_mall_customer customer = queryEntity(t_mall_customer.class,orderMain.getCustomerId());

            //1、发送条件诸判断
            boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(order.getOrderNo(), 1, 7);
            if (can_send_notify) {
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(osm, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
                log.debug("订单：" + orderMainNo + "/" + orderNo + "订单状态更新模板消息,发送：" + b);
                if (b) {
                    GlobalLogics.getNotification().saveNotification(order.getOrderNo(), orderMain.getCustomerId(), "", 1, 7, osm.getRemark().getValue() + osm.getTemplate_id());
                }
            }
        }
    }

    @Override
    public Boolean sendOrderStatusUpdateMessageTest(t_mall_customer customer) {
        String orderNo="2015010100000000000";
        String orderMainNo="20150101000000000";
        boolean b = false;
        TemplateOrderStatusMessage osm = new TemplateOrderStatusMessage();
        Record message= getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderStatusMessage.message_id,300);
        if(message.size()>0){
            String templateId=message.getString("TEMPLATE_ID");
            String first=message.getString("FIRST");
            String url=message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            osm.setTemplate_id(templateId);
            TemplateData d=new TemplateData();
            d.setColor(message.getString("TOP_COLOR"));
            d.setValue(message.getString("FIRST"));
            osm.setFirst(d);
            d=new TemplateData();
            {
                d.setColor("#000000");
                d.setValue("2015010100000000000");
                osm.setOrderSn(d);
            }
            String statusName="配货中";
            d=new TemplateData();
            {
                d.setColor("#000000");
                d.setValue("订单正常配送通知（配送时间"+DateUtils.formatDate(new Date(),"MM月dd日")+"）\r\n");
                osm.setOrderStatus(d);
            }
            TemplateData remark = new TemplateData();
            {
                remark.setColor(message.getString("TOP_COLOR"));
                remark.setValue(message.getString("REMARK"));
                osm.setRemark(remark);
            }
            boolean updateResult = false;
            b = JwTemplateMessageAPI.sendTemplateMsg(osm, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
            log.debug("订单：20150101000000000/2015010100000000000订单状态更新模板消息,发送：" + b);
        }
        // False when the template row is missing or the send fails.
        return b;
    }



	@Override
	public void sendOrderDeliveredUpdateMessage(String orderMainNo, String orderNo) {
		String curdate = DateFormatUtils.format(new Date(), "yyyy-MM-dd");
		// On two fixed calendar days, compared as yyyy-MM-dd strings in the server's default time
		// zone, this method returns before any lookup or send.
		if ("2017-01-24".equals(curdate) || "2017-01-25".equals(curdate)) return;
		TemplateOrderDeliveredNoticeMessage orderStatusMessage = new TemplateOrderDeliveredNoticeMessage();
		Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderDeliveredNoticeMessage.message_id,300);

		if(message.size()<=0){
			return;
		}
		String templateId = message.getString("TEMPLATE_ID");
		String first = message.getString("FIRST");
		String url = message.getString("URL");
		orderStatusMessage.setTemplate_id(templateId);

		TemplateData data;
		data = new TemplateData();
		data.setColor(message.getString("TOP_COLOR"));

		t_mall_order_main orderMain = null;
		t_mall_order order = null;
		// The main order is looked up first. If orderMainNo is empty or finds no row, it is taken
		// from the order itself further down, so a caller may pass only orderNo.
		if (!orderMainNo.isEmpty()) {
			orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
		}
		if (!orderNo.isEmpty()) {
			order = queryEntity(t_mall_order.class, orderNo, true);
			if (orderMain == null) {
				// orderMainNo is reassigned here so that the link and log lines below use the main
				// order number that was actually found.
				orderMainNo = order.getOrderMainNo();
				orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
			}
		}

		if (order == null)
			return;

		// The {orderMainNo} placeholder is replaced with a whole query pair. For main order 123
		// the link gets "ordermainno=123", not just the number.
		if (url.contains("{orderMainNo}")) {
			url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
		}
		// Only $orderno in the header text is replaced. Any other placeholder reaches the buyer
		// unchanged.
		data.setValue(first.replace("$orderno",order.getOrderNo()));
		orderStatusMessage.setFirst(data);
		TemplateData d1 = new TemplateData();
		d1.setColor("#000000");
		d1.setValue(order.getDeliverName());
		orderStatusMessage.setKeyword1(d1);//物流公司
		TemplateData d2 = new TemplateData();
		d2.setColor("#000000");
		d2.setValue(order.getWaybillNo());//运单号
		orderStatusMessage.setKeyword2(d2);
        // Builds one line per product, joined by CRLF. Items with GROUP_TYPE 4 use the short name
        // from t_sys_product, and other items use the order line's own name, e.g. "Plain X6". Rows
        // with the same product name and quantity collapse into one line. With the LEFT JOIN, a
        // GROUP_TYPE 4 item that has no t_sys_product row gives NULL, and GROUP_CONCAT leaves it
        // out.
        String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
                " from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlLiteral(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();
		TemplateData d3 = new TemplateData();
		d3.setColor("#000000");
		d3.setValue(productName);//商品
		orderStatusMessage.setKeyword3(d3);
		TemplateData d4 = new TemplateData();
		d4.setColor("#000000");
		d4.setValue(String.valueOf(order.getQuantity()));//商品数量
		orderStatusMessage.setKeyword4(d4);
		TemplateData remark;
		remark = new TemplateData();
		remark.setColor(message.getString("TOP_COLOR"));
		remark.setValue("\r\n"+ message.getString("REMARK"));
		orderStatusMessage.setRemark(remark);
		boolean updateResult=false;
		// The customer comes from the main order, not from the order, so orderMain must have been
		// found by this point.
		t_mall_customer customer = queryEntity(t_mall_customer.class, orderMain.getCustomerId());
        // The same key triple (orderNo, 1, 31) is used here and in saveNotification below. Both
        // must change together, or the check and the record stop matching.
        boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo, 1, 31);
        if(can_send_notify){
            boolean b = JwTemplateMessageAPI.sendTemplateMsg(orderStatusMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
            log.debug("订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送：" + b);
            if(b){
                // A record is saved only after a successful send. Its content is the four keyword
                // values joined with no separator.
                GlobalLogics.getNotification().saveNotification(orderNo,customer.getChannelCustomerId(),"", 1, 31,orderStatusMessage.getKeyword1().getValue()+orderStatusMessage.getKeyword2().getValue()+orderStatusMessage.getKeyword3().getValue()+orderStatusMessage.getKeyword4().getValue());
            }
        }
	}

    @Override
    public Boolean sendOrderDeliveredUpdateMessageTest(t_mall_customer customer) {
        String orderNo = "2015010100000000000";
        String orderMainNo = "20150101000000000";
        boolean b=false;
        TemplateOrderDeliveredNoticeMessage orderStatusMessage = new TemplateOrderDeliveredNoticeMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderDeliveredNoticeMessage.message_id,300);
        if(message.size()>0){
            String templateId = message.getString("TEMPLATE_ID");
            String first = message.getString("FIRST");
            String url = message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            orderStatusMessage.setTemplate_id(templateId);

            TemplateData data;
            data = new TemplateData();
            data.setColor(message.getString("TOP_COLOR"));
            String orderNo1 = "2015010100000000000";
            data.setValue(first.replace("$orderno",orderNo1));
            orderStatusMessage.setFirst(data);
            String delivername = "悦禾配送";
            TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(delivername);
            orderStatusMessage.setKeyword1(d1);//物流公司
            TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            String waybillNo ="000000000";
            d2.setValue(waybillNo);//运单号
            orderStatusMessage.setKeyword2(d2);

            String productName = "悦禾酸奶测试味X6";
            TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(productName);//商品
            orderStatusMessage.setKeyword3(d3);
            TemplateData d4 = new TemplateData();
            d4.setColor("#000000");
            d4.setValue("6");//商品数量
            orderStatusMessage.setKeyword4(d4);
            TemplateData remark;
            remark = new TemplateData();
            remark.setColor(message.getString("TOP_COLOR"));
            remark.setValue("\r\n" + message.getString("REMARK"));
            orderStatusMessage.setRemark(remark);
            b =JwTemplateMessageAPI.sendTemplateMsg(orderStatusMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
            log.debug("订单：20150101000000000/2015010100000000000订单发货通知模板消息,发送TEST："+b);
        }
        return b;
    }

    @Override
    public void sendOrderDeliveredOnceMessage(String orderMainNo, String orderNo) {
        TemplateOrderDeliveredOnceMessage templateMessage = new TemplateOrderDeliveredOnceMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderDeliveredOnceMessage.message_id,300);

        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if(!orderMainNo.isEmpty()){
            orderMain = queryEntity(t_mall_order_main.class,orderMainNo,true);
        }
        if(!orderNo.isEmpty()){
            order = queryEntity(t_mall_order.class,orderNo,true);
            if(orderMain == null){
                orderMainNo = order.getOrderMainNo();
                orderMain = queryEntity(t_mall_order_main.class, orderMainNo,true);
            }
        }

        if(order == null) return;
        // When the template row is missing, the template send is skipped but the mini-program
        // check below still runs.
        if(message.size()>0){
            String templateId = message.getString("TEMPLATE_ID");
            String  first = message.getString("FIRST");
            String  url= message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            templateMessage.setTemplate_id(templateId);
            TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue(first.replace("$orderno", order.getOrderNo()));
            templateMessage.setFirst(d0);

            String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
                    " from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlLiteral(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();
            TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(productName);//商品名称
            templateMessage.setKeyword1(d1);
            TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            d2.setValue(order.getDeliverName());//快递公司
            templateMessage.setKeyword2(d2);
            TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(order.getWaybillNo());//运单号
            templateMessage.setKeyword3(d3);
			TemplateData d4 = new TemplateData();
			d4.setColor("#000000");
			// String.valueOf turns a missing consignee field into the text "null". The address and
			// house number are joined with no space, so "Road 1" and "5B" become "Road 15B".
			d4.setValue(String.valueOf(order.getConsigneeName())+ " "+ String.valueOf(order.getConsigneeAddr())+String.valueOf(order.getConsigneeHousenum()));//收货人及地址
			templateMessage.setKeyword4(d4);

            d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue("\r\n"+ message.getString("REMARK"));
            templateMessage.setRemark(d0);
            boolean updateResult=false;
            // This method uses key 31, the same key as sendOrderDeliveredUpdateMessage, so a send
            // by either method affects what canSendNotify reports for the other.
            t_mall_customer customer = queryEntity(t_mall_customer.class, orderMain.getCustomerId());
            boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo, 1, 31);
            if(can_send_notify){
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
                log.debug("订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送：" + b);
                if(b){
                    GlobalLogics.getNotification().saveNotification(orderNo,customer.getChannelCustomerId(),"", 1, 31,
                            templateMessage.getKeyword1().getValue()+templateMessage.getKeyword2().getValue()+templateMessage.getKeyword3().getValue()+templateMessage.getKeyword4().getValue());
                }
            }
        }
		//如果是小程序则发发货小程序通知买家
		if (orderMain.getChannelId().intValue() == ChannelConstants.miniProgram) {
			// Mini-program orders also get the mini-program notice, whether or not the template
			// message above was sent.
			sendOrderDeliveredMiniMessage(orderNo);
		}
    }

    @Override
    public Boolean sendOrderDeliveredOnceMessageTest(t_mall_customer customer) {
        String orderMainNo = "";
        String orderNo = "2017112917581080473";
        TemplateOrderDeliveredOnceMessage templateMessage = new TemplateOrderDeliveredOnceMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderDeliveredOnceMessage.message_id,300);

        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if(!orderMainNo.isEmpty()){
            orderMain =queryEntity(t_mall_order_main.class,orderMainNo,true);
        }
        if(!orderNo.isEmpty()){
            order = queryEntity(t_mall_order.class,orderNo,true);
            if(orderMain == null){
                orderMainNo = order.getOrderMainNo();
                orderMain = queryEntity(t_mall_order_main.class, orderMainNo,true);
            }
        }

        if(order == null){
            // The logged order number is fixed text and does not match the orderNo being looked
            // up.
            log.error("测试发送(体验一次)订单消息：发送失败,没有找到该订单：2016070619270819640！");
        }else if(message.size()>0){
            String templateId = message.getString("TEMPLATE_ID");
            String  first = message.getString("FIRST");
            String  url= message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            templateMessage.setTemplate_id(templateId);
            TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue(first.replace("$orderno", order.getOrderNo()));
            templateMessage.setFirst(d0);

            String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
                    " from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlLiteral(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();
            TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(productName);//商品名称
            templateMessage.setKeyword1(d1);
            TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            d2.setValue(order.getDeliverName());//快递公司
            templateMessage.setKeyword2(d2);
            TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(order.getWaybillNo());//运单号
            templateMessage.setKeyword3(d3);
			TemplateData d4 = new TemplateData();
			d4.setColor("#000000");
			d4.setValue(String.valueOf(order.getConsigneeName())+ " "+ String.valueOf(order.getConsigneeAddr())+String.valueOf(order.getConsigneeHousenum()));//收货人及地址
			templateMessage.setKeyword4(d4);

            d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue("\r\n"+ message.getString("REMARK"));

            templateMessage.setRemark(d0);
            log.error("准备调用发送模板方法");
            boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
            log.debug("TEST订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送："+b);
            return b;
        }
        return false;
    }

    @Override
    public void sendOrderDeliveredMonthMessage(String orderMainNo, String orderNo) {
        TemplateOrderDeliveredMonthMessage templateMessage = new TemplateOrderDeliveredMonthMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderDeliveredMonthMessage.message_id,300);

        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if(!orderMainNo.isEmpty()){
            orderMain = queryEntity(t_mall_order_main.class,orderMainNo,true);
        }
        if(!orderNo.isEmpty()){
            order = queryEntity(t_mall_order.class,orderNo,true);
            if(orderMain == null){
                orderMainNo = order.getOrderMainNo();
                orderMain = queryEntity(t_mall_order_main.class, orderMainNo,true);
            }
        }

        if(order == null) return;
        if(message.size()>0){
            String templateId = message.getString("TEMPLATE_ID");
            String  first = message.getString("FIRST");
            String  url= message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            templateMessage.setTemplate_id(templateId);
            TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            first = first.replace("$orderno", order.getOrderNo());
            // $count becomes this delivery's index, then a newline is added before the progress
            // sentence.
            first = first.replace("$count",order.getPsTimes().toString())+"\n";
            // Remaining deliveries = total minus index. For total 10 and index 10, the text shows
            // 0 remaining and offers renewal. For index 9 it shows 1 remaining with a reminder.
            // For index 7 it shows 3 remaining. An index above the total falls into the last
            // branch and shows a negative count.
            if(orderMain.getDeliverCount().intValue()==order.getPsTimes().intValue()){
                first = first + "这是您的第"+order.getPsTimes()+"次配送，还剩0次配送啦，点击立即续订。";
            }else if(orderMain.getDeliverCount() - order.getPsTimes() ==1){
                first = first +  "这是您的第"+order.getPsTimes()+"次配送，还剩1次配送啦，要记得续订噢(≧∇≦)ﾉ";
            }else{
                first = first +  "这是您的第"+order.getPsTimes()+"次配送，还剩"+(orderMain.getDeliverCount() - order.getPsTimes())+"次配送啦。";
            }

            d0.setValue(first);
            templateMessage.setFirst(d0);

            String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
                    " from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlLiteral(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();
            TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(productName);//商品名称
            templateMessage.setKeyword1(d1);
            TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            d2.setValue(order.getDeliverName());//快递公司
            templateMessage.setKeyword2(d2);
            TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(order.getWaybillNo());//运单号
            templateMessage.setKeyword3(d3);
			TemplateData d4 = new TemplateData();
			d4.setColor("#000000");
			d4.setValue(String.valueOf(order.getConsigneeName())+ " "+ String.valueOf(order.getConsigneeAddr())+String.valueOf(order.getConsigneeHousenum()));//收货人及地址
			templateMessage.setKeyword4(d4);

            d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue("\r\n"+ message.getString("REMARK"));
            templateMessage.setRemark(d0);
            boolean updateResult=false;
            t_mall_customer customer = queryEntity(t_mall_customer.class, orderMain.getCustomerId());
            // Uses key 32, kept apart from the once/update key 31, so a multi-delivery order can
            // be notified separately from those messages.
            boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo, 1, 32);
            if(can_send_notify){
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
                log.debug("订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送：" + b);
                if(b){
                    GlobalLogics.getNotification().saveNotification(orderNo,customer.getChannelCustomerId(),"", 1, 32,
                            templateMessage.getKeyword1().getValue()+templateMessage.getKeyword2().getValue()+templateMessage.getKeyword3().getValue()+templateMessage.getKeyword4().getValue());
                }
            }
        }
    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside a quoted MySQL literal.
     * Backslashes are doubled first, so the backslashes added by this method are never doubled
     * again. For O'B\ the result is O''B\\. A null value returns null, which string concatenation
     * then writes as the text null.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }



    @Override
    public Boolean sendOrderDeliveredMonthMessageTest(t_mall_customer customer) {
        String orderMainNo = "";
        String orderNo = "2017112917581080473";
        com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredMonthMessage templateMessage = new TemplateOrderDeliveredMonthMessage();
        Record message = this.getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderDeliveredMonthMessage.message_id,
                300);
        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if (!orderMainNo.isEmpty())
            orderMain = this.queryEntity(t_mall_order_main.class, orderMainNo, true);
        // When only an order number is given, the order main is loaded through that order. This
        // assumes the order exists, because order is dereferenced before the null check below.
        if (!orderNo.isEmpty()) {
            order = this.queryEntity(t_mall_order.class, orderNo, true);
            if (orderMain == null) {
                orderMainNo = order.getOrderMainNo();
                orderMain = this.queryEntity(t_mall_order_main.class, orderMainNo, true);
            }
        }
        if (order == null) {
            log.error("测试发送(体验一次)订单消息：发送失败,没有找到该订单：2016082618440287196！");
            return false;
        }
        if (message.size() > 0) {
            String templateId = message.getString("TEMPLATE_ID");
            String first = message.getString("FIRST");
            String url = message.getString("URL");
            // The {orderMainNo} placeholder is replaced with a whole query parameter, not only the
            // order number.
            if (url.contains("{orderMainNo}"))
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            templateMessage.setTemplate_id(templateId);
            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));

            first = first.replace("$orderno", order.getOrderNo()).replace("$count", order.getPsTimes().toString()) + "\n";
            // Compares the current delivery index with the main order's total delivery count. For
            // example, with a total of 4 and a current index of 3, the remaining count is 1, which
            // selects the renewal reminder text.
            if (orderMain.getDeliverCount().intValue() == order.getPsTimes().intValue())
                first += "这是您的第" + order.getPsTimes() + "次配送，还剩0次配送啦，点击立即续订。";
            else if ((orderMain.getDeliverCount() - order.getPsTimes()) == 1)
                first += "这是您的第" + order.getPsTimes() + "次配送，还剩1次配送啦，要记得续订噢(≧∇≦)ﾉ";
            else
                first += "这是您的第" + order.getPsTimes() + "次配送，还剩" + (orderMain.getDeliverCount() - order.getPsTimes()) + "次配送啦。";

            d0.setValue(first);
            templateMessage.setFirst(d0);

            // Builds one line per distinct name and quantity pair, written as "name X qty". Orders
            // whose GROUP_TYPE is 4 use the short product name from t_sys_product.
            String productName = this.getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (" +
                    "select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product  from t_mall_order_product t1 " +
                    "LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID " +
                    "where t1.order_no='" + orderNo + "' group by t1.product_name,t1.quantity ) t").toString();

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(productName);
            templateMessage.setKeyword1(d1);

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            d2.setValue(order.getDeliverName());
            templateMessage.setKeyword2(d2);

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(order.getWaybillNo());
            templateMessage.setKeyword3(d3);

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d4 = new TemplateData();
            d4.setColor("#000000");
            d4.setValue(order.getConsigneeName() + " " + order.getConsigneeAddr() + order.getConsigneeHousenum());
            templateMessage.setKeyword4(d4);

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData remark = new TemplateData();
            remark.setColor(message.getString("TOP_COLOR"));
            remark.setValue("\r\n" + message.getString("REMARK"));
            templateMessage.setRemark(remark);
            log.error("准备调用发送模板方法");
            boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
            log.debug("TEST订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送：" + b);
            return b;
        }
        return false;
    }

    @Override
    public Record pay(Context ctx, String orderMainNo, HttpServletRequest req, int payType) {
        if (orderMainNo.isEmpty())
            return Record.of("status", 0);
        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", false, "check", "开始检测支付状态");
        ServiceResult result = GlobalLogics.getMallOrderLogic().checkOrderPayComplate(orderMainNo, req);
        // Status codes built here: 2 means the check failed, 6 means the check failed but reported
        // "success" as its data, 3 is the starting value, 5 and 4 mean the hand-off to a payment
        // provider succeeded or failed, and 7 is 6 for a customer with no orders in any of the
        // five counted states.
        int status = 3;
        if (!result.success())
            status = 2;
        // This is a reference comparison with ==, so it only holds when getDynamicData returns
        // that same string instance.
        if (!result.success() && result.getDynamicData() == "success") {
            status = 6;
        }
        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", result.success(), "check", result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());
        if (result.success()) {
            String payId = (String) result.getDynamicData();
            // A non-zero payType overrides the stored pay type, both in the database and on the
            // loaded entity. A payType of 0 takes the stored value, so the caller receives the pay
            // type that was actually used.
            if (payType != 0) {
                updateOrderPayPayType(payId, payType);
            }
            t_mall_order_pay orderPay = this.queryEntity(t_mall_order_pay.class, payId, true);
            if (orderPay != null && !ctx.getUser_id().isEmpty() && !payId.isEmpty()) {
                if (payType != 0)
                    orderPay.setPaytypeId(payType);
                else
                    payType = orderPay.getPaytypeId();
                // The alipay and wechat branches are exclusive only because the pay type holds a
                // single value. Any other pay type leaves result as the successful check, so
                // status becomes 5 without going to a provider.
                if (orderPay.getPaytypeId().intValue() == OrderConstants.OrderPayType.aliType) {
                    GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", false, "check", "转到支付宝支付");
                    result = GlobalLogics.getMallOrderLogic().alipaytoPay(req, null, ctx, orderPay);
                }
                if (orderPay.getPaytypeId().intValue() == OrderConstants.OrderPayType.wechatType) {
                    GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", false, "check", "转到微信支付");
                    result = GlobalLogics.getWechatPayLogic().toPay(ctx, orderPay);
                }
            } else
                result.addErrorMessage("支付信息错误");
            status = result.success() ? 5 : 4;
        }
        GlobalLogics.getMallOrderLogic().saveOrderlog("admin", result.success(), "", result.getFirstErrorMessage());
        if (status == 6) {
            Record r = GlobalLogics.getMallOrderLogic().getOrderCount(GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo).getString("CUSTOMER_ID", ""));
            if (r.getInt("status1") == 0 && r.getInt("status2") == 0 && r.getInt("status3") == 0 && r.getInt("status4") == 0
                    && r.getInt("status5") == 0)
                status = 7;
        }
        Record r = new Record();
        // On success, result.getDynamicData is expected to hold the provider's Record. Its "u"
        // entry is renamed to "url" before being returned.
        if (result.success())
            r = (Record) result.getDynamicData();
        r.put("payType", payType);
        r.put("status", status);
        r.put("url", r.getString("u"));
        r.put("message", result.getFirstErrorMessage());
        r.remove("u");

        return r;
    }

    @Override
    public Record editOrderAddress(Context cxt, HttpServletRequest req, String addressId, String orderNo,
                                   int orderType) {
        Record address = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, addressId);
        if (address.size() == 0)
            return Record.of("status", 0, "message", "地址不存在");
        t_mall_order order = this.queryEntity(t_mall_order.class, orderNo, true);

        /**
         *
         * 判断订单是否能修改
         */
        Record orderRd = new Record();
        orderRd.put("ORDER_NO", order.getOrderNo());
        orderRd.put("DELIVER_DATE", order.getDeliverDate());
        orderRd.put("STATUS", order.getStatus());
        orderRd.put("PICKUP_TIME", order.getPickupTime());
        boolean isEdit = this.iseditOrder(orderRd, cxt.getUser_id());
        if (!isEdit)
            return Record.of("status", 0, "message", "该订单不能修改");

        /**
         * 获取组合商品，用于判断库存
         */
        List<GroupProductEntity> groupProductEntities = this.getGroupProducts(orderNo);

        int o_areaId = order.getConsigneeAreaid();
        String o_name = order.getConsigneeName();
        String o_phone = order.getConsigneePhone();
        String o_address = order.getConsigneeAddr();

        // Orders may only be moved to an address in the same province.
        if (!order.getConsigneeProvincename().equals(address.getString("PROVINCE_NAME")))
            return Record.of("status", 0, "message", "暂不允许跨省修改");

        // When the area and street address are unchanged, only the contact and name fields are
        // rewritten and no stock check is made. Any other difference, even in the street text
        // alone, goes through delivery lookup and stock re-occupation.
        if (o_areaId == address.getInt("AREA_ID") && o_address.equals(address.getString("ADDRESS"))) {

            String sql = "update t_mall_order set CONSIGNEE_NAME='" + sqlText(address.getString("CONSIGNEE_NAME"))
                    + "',CONSIGNEE_PHONE='" + sqlText(address.getString("CONSIGNEE_PHONE")) + "',CONSIGNEE_ADDR='"
                    + sqlText(address.getString("ADDRESS")) + "',CONSIGNEE_PROVINCENAME='" + sqlText(address.getString("PROVINCE_NAME"))
                    + "',  CONSIGNEE_CITYNAME='" + sqlText(address.getString("CITY_NAME")) + "',CONSIGNEE_AREANAME='"
                    + sqlText(address.getString("AREA_NAME")) + "', CONSIGNEE_AREAID=" + address.getInt("AREA_ID")
                    + " where order_no='" + sqlText(orderNo) + "'";
            ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
            if (!result.success())
                return Record.of("status", 0, "message", "所修改地址失败");

        } else {

            /**
             * 判断所在区域的库存是否足够
             */
            DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliver((int) address.getInt("PROVINCE_ID"),
                    (int) address.getInt("CITY_ID"), (int) address.getInt("AREA_ID"), order.getDeliverDate(), groupProductEntities,
                    false, address.getString("ADDRESS"), 1, orderType);
            t_sys_city city = getSqlExecutorExtend_Read().query(t_sys_city.class,
                    "select * from t_sys_city where city_id='" + address.getInt("CITY_ID") + "'", 432000);

            if (deliverEntity == null || deliverEntity.getDeliverId() == 0) {
                return Record.of("status", 0, "message", "所修改地址的库存不足，无法修改");

            }

            // The change is refused when the new pick date plus 15 hours falls before now, or when
            // the delivery date the new route offers differs from the order's current date.
            // Changing the address is not allowed to move the delivery day.
            if (DateUtils.getLongDateFromDateString(
                    DateUtils.getAddDateBySecond(deliverEntity.getPickDate(), 15 * 3600, "yyyy-MM-dd")) < DateUtils
                    .getLongDateFromDateString(DateUtils.now())
                    || !deliverEntity.getDelviverDate()
                    .equals(DateUtils.formatDate(order.getDeliverDate(), "yyyy-MM-dd"))) {

                return Record.of("status", 0, "message", "修改的地址无法按照既定日期配送");
            }

            String sql = "update t_mall_order set CONSIGNEE_NAME='" + sqlText(address.getString("CONSIGNEE_NAME"))
                    + "',CONSIGNEE_PHONE='" + sqlText(address.getString("CONSIGNEE_PHONE")) + "',CONSIGNEE_ADDR='"
                    + sqlText(address.getString("ADDRESS")) + "',CONSIGNEE_PROVINCENAME='" + sqlText(address.getString("PROVINCE_NAME"))
                    + "',  CONSIGNEE_CITYNAME='" + sqlText(address.getString("CITY_NAME")) + "',CONSIGNEE_AREANAME='"
                    + sqlText(address.getString("AREA_NAME")) + "', CONSIGNEE_AREAID=" + address.getInt("AREA_ID")
                    + ",CONSIGNEE_AC='" + sqlText(String.valueOf(city.getAc())) + "',  DELIVER_DATE='" + sqlText(deliverEntity.getDelviverDate())
                    + "',DELIVER_ID=" + deliverEntity.getDeliverId() + ", DELIVER_NAME='"
                    + sqlText(deliverEntity.getDelivername()) + "',PICKUP_TIME='" + sqlText(deliverEntity.getPickDate())
                    + "',ADDRESS_TYPE=" + address.getInt("ADDRESS_TYPE") + " ,CONSIGNEE_HOUSENUM='"
                    + sqlText(address.getString("HOUSENUM", "")) + "'  where order_no='" + sqlText(orderNo) + "'";

            ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);

            if (!result.success())
                return Record.of("status", 0, "message", "修改地址失败");

            // 如果订单分仓或取货时间已经改变，则删除占用，重新占用库存

            if (!order.getDcId().equals(deliverEntity.getDcId())
                    || order.getPickupTime().getTime() != DateUtils
                    .getLongDateFromDateString(deliverEntity.getPickDate())) {
                // The package print is deleted before stock is freed and re-occupied, so a print
                // made for the old warehouse or pickup time is not reused.
                GlobalLogics.getSysSold().deletePackagePrint(orderNo);

                // 先释放库存
                GlobalLogics.getMallHooksLogic().freeOccupy(orderNo, orderType);

                // 重新占用库存
                RecordSet order_pro = this.getOrderProductList(orderNo);
                // Each product row re-occupies its own quantity against the new warehouse and pick
                // date, tagged with the order main number from the row and the channel derived
                // from the order number.
                for (Record pro : order_pro) {

                    GlobalLogics.getMallHooksLogic().saveOccupy(pro.getString("PRODUCT_ID"),
                            deliverEntity.getPickDate(), (int) pro.getInt("QUANTITY"), orderNo, deliverEntity.getDcId(),
                            pro.getString("ORDER_MAIN_NO"), orderType, OrderUtil.getChannelId_by_orderNo(orderNo));
                }

            }

        }

        // The history strings put the original delivery date on both sides, because an address
        // change never moves the delivery date.
        String old_address = o_name + "," + o_phone + "," + o_areaId + "," + o_address + "," + DateUtils.formatDate(order.getDeliverDate().getTime());
        String new_address = address.getString("CONSIGNEE_NAME") + "," + address.getString("CONSIGNEE_PHONE") + ","
                + address.getInt("AREA_ID") + "," + address.getString("ADDRESS") + "," + DateUtils.formatDate(order.getDeliverDate().getTime());

        GlobalLogics.getSysSold().saveOrderUpdateHistory(cxt, order.getOrderMainNo(), orderNo, req.getRemoteAddr(),
                Constants.orderUpdateType_update_addr, old_address, new_address, "商城");

        return Record.of("status", 1, "message", "", "address", address);
    }

    @Override
    public Record editOrderDeliverDate(Context cxt, HttpServletRequest req, String deliverDate, String orderNo,
                                       int orderType) {
        t_mall_order order = this.queryEntity(t_mall_order.class, orderNo, true);
        /**
         *
         * 判断订单是否能修改
         */
        Record orderRd = new Record();
        orderRd.put("ORDER_NO", order.getOrderNo());
        orderRd.put("DELIVER_DATE", order.getDeliverDate());
        orderRd.put("STATUS", order.getStatus());
        orderRd.put("PICKUP_TIME", order.getPickupTime());
        boolean isEdit = this.iseditOrder(orderRd, cxt.getUser_id());
        if (!isEdit)
            return Record.of("status", 0, "message", "该订单不能修改");

        /**
         * 获取组合商品，用于判断库存
         */
        List<GroupProductEntity> groupProductEntities = this.getGroupProducts(orderNo);

        // Compares the chosen date, parsed to epoch millis, with the stored delivery date. This
        // only matches when the stored date has no time-of-day part.
        if (DateUtils.getLongDateFromDateString(deliverDate) == order.getDeliverDate().getTime())
            return Record.of("status", 0, "message", "选择日期与原日期一致，无需修改");

        /**
         * 判断所在区域的库存是否足够
         */
        DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliver(0, 0, order.getConsigneeAreaid(),
                DateUtils.getDateFromString(deliverDate, "yyyy-MM-dd"), groupProductEntities, false,
                order.getConsigneeAddr(), 1, orderType);
        if (deliverEntity == null || deliverEntity.getDeliverId() == 0) {
            return Record.of("status", 0, "message", "所修改日期的库存不足，无法修改");

        }

        /**
         * 修改订单的配送日期、配送方和取货时间
         */

        String sql = "update t_mall_order set  DELIVER_DATE='" + sqlText(deliverEntity.getDelviverDate()) + "',DELIVER_ID="
                + deliverEntity.getDeliverId() + ", DELIVER_NAME='" + sqlText(deliverEntity.getDelivername())
                + "',PICKUP_TIME='" + sqlText(deliverEntity.getPickDate()) + "' where order_no='" + sqlText(orderNo) + "'";

        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);

        if (!result.success()) {
            return Record.of("status", 0, "message", "修改日期失败");
        } else {

            // 如果订单分仓或取货时间已经改变，则删除占用，重新占用库存
            if (!order.getDcId().equals(deliverEntity.getDcId())
                    || order.getPickupTime().getTime() != DateUtils
                    .getLongDateFromDateString(deliverEntity.getPickDate())) {
                GlobalLogics.getSysSold().deletePackagePrint(orderNo);

                // 先释放库存
                GlobalLogics.getProStorage().freeOccupy(orderNo, orderType);

                // 重新占用库存
                RecordSet order_pro = this.getOrderProductList(orderNo);
                for (Record pro : order_pro) {

                    GlobalLogics.getMallHooksLogic().saveOccupy(pro.getString("PRODUCT_ID"),
                            deliverEntity.getPickDate(), (int) pro.getInt("QUANTITY"), orderNo, deliverEntity.getDcId(),
                            pro.getString("ORDER_MAIN_NO"), orderType, OrderUtil.getChannelId_by_orderNo(orderNo));
                }

                GlobalLogics.getSysSold().saveOrderUpdateHistory(cxt, order.getOrderMainNo(), orderNo, req.getRemoteAddr(),
                        Constants.orderUpdateType_update_deliver_date, DateUtils.formatDate(order.getDeliverDate().getTime()),
                        deliverEntity.getDelviverDate(), "商城");
            }

        }

        return Record.of("status", 1, "message", "", "address", "", "ordermainno", order.getOrderMainNo());
    }





    @Override
    public RecordSet getOrderProduct(String orderNo, String customerId) {
        RecordSet productList = GlobalLogics.getMallProductLogic().getBaseShowProductList();
        String sql = "select t3.pro_type_id,t1.PRODUCT_ID,t1.PRODUCT_NAME,t1.UNIT_PRICE,t1.QUANTITY from t_mall_order_group_product t1  inner join t_mall_order_main t2 on  t1.order_main_no=t2.order_main_no   inner join t_sys_product t3 on t3.pro_id=t1.product_id  where t1.order_no='" + sqlValue(orderNo) + "' and t2.customer_id='" + sqlValue(customerId) + "'";
        RecordSet orderProducts = getSqlExecutor_Read().executeRecordSet(sql);
        for (Record r : productList) {
            Record p = orderProducts.find("PRODUCT_ID", r.getString("PRO_ID"));
            if (p != null && p.size() > 0) {
                r.put("QUANTITY", p.getInt("QUANTITY"));
            } else {
                r.put("QUANTITY", 0);
            }
            // editable when another shown product has the same price and the order holds a product at that price
            if (r.getInt("PRO_TYPE_ID") != 4L) {
                RecordSet rs = productList.find0("PRO_PRICE", r.getString("PRO_PRICE"));
                if (rs != null && rs.size() > 1) {
                    // Matches order lines by the float value of the list price, so a price of
                    // "12.50" matches UNIT_PRICE 12.5.
                    RecordSet rs1 = orderProducts.findFloat("UNIT_PRICE", Float.parseFloat(r.getString("PRO_PRICE")));
                    if (rs1 != null && rs1.size() > 0) {
                        r.put("isedit", 1);
                    } else {
                        r.put("isedit", 0);
                    }
                } else {
                    r.put("isedit", 0);
                }
            } else {
                r.put("isedit", 0);
            }
        }
        // Adds ordered products that the base list does not show. They are editable unless their
        // type is 4, and LIMIT_BUY_COUNT -1 marks them as having no limit from the list.
        for (Record r : orderProducts) {
            if (productList.find("PRO_ID", r.getString("PRODUCT_ID")) == null) {
                Record nr = new Record();
                nr.put("PRO_ID", r.getString("PRODUCT_ID"));
                nr.put("PRO_CODE", "");
                nr.put("PRO_NAME", r.getString("PRODUCT_NAME"));
                nr.put("PRO_PRICE", r.getString("UNIT_PRICE"));
                nr.put("LIMIT_BUY_COUNT", -1);
                nr.put("QUANTITY", r.getInt("QUANTITY"));
                if (r.getInt("pro_type_id") != 4L) {
                    nr.put("isedit", 1);
                } else {
                    nr.put("isedit", 0);
                }
                productList.add(nr);
            }
        }
        // drop non-editable products that are not in the order
        RecordSet rem = productList.find0("isedit", 0);
        productList.removeAll(rem.find0("QUANTITY", 0));
        return productList;
    }

    @Override
    public Record editOrderProduct(Context cxt, HttpServletRequest req, List<GroupProductEntity> groupProductEntities, String orderNo, int orderType) {
        t_mall_order order = queryEntity(t_mall_order.class, orderNo, true);
        t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, order.getOrderMainNo(), true);
        Record orderRd = new Record();
        orderRd.put("ORDER_NO", order.getOrderNo());
        orderRd.put("DELIVER_DATE", order.getDeliverDate());
        orderRd.put("STATUS", order.getStatus());
        orderRd.put("PICKUP_TIME", order.getPickupTime());
        int channelId = orderMain.getChannelId();
        // The edit is refused unless iseditOrder accepts this order's status, dates and pickup
        // time for the current user.
        boolean isEdit = iseditOrder(orderRd, cxt.getUser_id());
        if (!isEdit) {
            return Record.of("status", 0, "message", "该订单不能修改");
        }
        RecordSet orderProduct = getSqlExecutor_Read().executeRecordSet("select t1.*,cast(t2.pro_price as decimal(10,2))*t1.QUANTITY as PRO_PRICE from t_mall_order_product t1 left join t_sys_product t2 on t1.product_id=t2.pro_id" + " where t1.order_no='" + sqlValue(orderNo) + "'");
        if (orderProduct == null || orderProduct.size() == 0) {
            return Record.of("status", 0, "message", "修改商品失败，商品不存在");
        }
        // Collects only the increase per product compared with the current order, since only added
        // units need stock from the deliver lookup. A product that goes from 3 to 5 units gives 2,
        // and one that goes from 5 to 3 is left out. A product new to the order counts with its
        // full quantity.
        List<GroupProductEntity> groupProductEntitiesInv = new ArrayList();
        for (GroupProductEntity g : groupProductEntities) {
            Record r = orderProduct.find("PRODUCT_ID", g.getProductId());
            int q = g.getQuantity();
            if (r != null) {
                q = g.getQuantity() - (int) r.getInt("QUANTITY");
            }
            if (q > 0) {
                GroupProductEntity e = new GroupProductEntity();
                e.setProductId(g.getProductId());
                e.setProductName(g.getProductName());
                e.setQuantity(q);
                groupProductEntitiesInv.add(e);
            }
        }
        float ticketAmount = (float) orderProduct.sumFloat("TICKET_AMOUNT");
        int orderQuantity = (int) orderProduct.sumInt("QUANTITY");
        float orderAmount = (float) orderProduct.sumFloat("PRO_PRICE");
        int quantity = 0;
        float amount = 0.0f;
        RecordSet rtnProducts = new RecordSet();
        String sqlpic = "";
        for (GroupProductEntity g : groupProductEntities) {
            quantity += g.getQuantity();
            t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(g.getProductId());
            if (product.getProState().intValue() != 1) {
                return Record.of("status", 0, "message", "修改商品失败，商品" + product.getProName() + "已下架");
            }
            amount += Float.parseFloat(product.getProPrice()) * g.getQuantity();
            // Spreads the order's total ticket amount over the new lines by quantity share. With
            // 10 units and a ticket amount of 5.0, a line of 4 units gets 4/10*5.0 = 2.0.
            // orderQuantity is not zero here, because the product list was checked to be non-empty
            // above.
            g.setTicketAmount(((float) g.getQuantity() / (float) orderQuantity) * ticketAmount);
            g.setUnit(product.getProDw());
            g.setFactPrice(Float.parseFloat(product.getProPrice()));
            g.setProductName(product.getProName());
            g.setGroupType(4);
            g.setPrice(Float.parseFloat(product.getProPrice()));
            g.setTicketFlag(ticketAmount > 0.0f ? 1 : 0);
            Record prod = new Record();
            prod.put("PRODUCT_NAME", product.getProName());
            prod.put("QUANTITY", Integer.valueOf(g.getQuantity()));
            prod.put("TOTAL_PRICE", g.getPrice() * g.getQuantity());
            prod.put("ORDER_CLASS", 1);
            prod.put("UNIT_PRICE", Float.valueOf(g.getPrice()));
            String proId = g.getProductId();
            // Every entity was given group type 4 in this loop, so the branches for group type 2
            // and for product groups are not taken here, and the unit comes from the product.
            if (g.getGroupType() == 2) {
                proId = g.getGroupId();
            }
            if (g.getGroupType() == 4) {
                if (product != null) {
                    prod.put("PRO_DW", product.getProDw());
                }
            } else {
                t_sys_product_group group = GlobalLogics.getMallProductLogic().getProductGroup(proId);
                if (group != null) {
                    prod.put("PRO_DW", group.getGroupUnit());
                }
            }
            // Takes the newest picture of type 5 for each product, meaning the highest pic_id. The
            // result is cached for 300 through the executor.
            sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_type=5 and " +
                    " pic_id in(select max(pic_id) pic_id from t_sys_product_pic where pic_type=5 group by PRO_ID,PIC_TYPE) and PRO_ID='" + sqlValue(proId) + "'";
            RecordSet rrs = getSqlExecutor().executeRecordSet(sqlpic, 300);
            prod.put("PIC_ADDR5", "");
            for (Record pic : rrs) {
                // The built path always contains at least "_O.", so the emptiness check below is
                // always true.
                String picStr = pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
                if (!picStr.isEmpty()) {
                    picStr = ImageMerge.getProductImageServerPath(picStr);
                }
                prod.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
            }
            rtnProducts.add(prod);
        }
        // The total quantity must stay the same: products may be swapped but the number of units
        // may not change.
        if (quantity != orderQuantity) {
            return Record.of("status", 0, "message", "修改后的数量不等于原数量");
        }
        // The amount is compared as a float. It must match only when the main order has a deliver
        // count of 1. For other deliver counts only the quantity is checked.
        if (amount != orderAmount && orderMain.getDeliverCount().intValue() == 1) {
            return Record.of("status", 0, "message", "修改后的金额不等于原金额");
        }
        // Checks stock against the added units only. A missing deliver entity, or one whose
        // deliver id is 0, means the change can't be supplied.
        DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliverFromCache(0, 0, order.getConsigneeAreaid(), order.getDeliverDate(), groupProductEntitiesInv, false, order.getConsigneeAddr(), 1, orderType);
        if (deliverEntity == null || deliverEntity.getDeliverId() == 0) {
            return Record.of("status", 0, "message", "所修改商品的库存不足，无法修改");
        }
        // The old product rows are deleted and the new ones written in one transaction, so a
        // failure leaves the order's products as they were.
        List<String> sql = new ArrayList();
        sql.add("delete from t_mall_order_product where order_no='" + sqlValue(orderNo) + "'");
        sql.add("delete from t_mall_order_group_product where order_no='" + sqlValue(orderNo) + "'");
        OrderDeliverEntity od = new OrderDeliverEntity();
        od.setGroupProductEntities(groupProductEntities);
        sql.addAll(buildOrderProduct(cxt, order.getOrderMainNo(), orderNo, DateUtils.now(), od));
        ServiceResult s1 = getSqlExecutorExtend().updateWithTrans(sql);
        if (s1.success()) {
            // These steps run only after the commit. The print data and the stock occupation of
            // the old products are dropped, then stock is occupied again for the products now
            // stored, at the pick date and DC of the new deliver entity.
            GlobalLogics.getSysSold().deletePackagePrint(orderNo);
            GlobalLogics.getMallHooksLogic().freeOccupy(orderNo, orderType);
            RecordSet order_pro = getOrderProductList(orderNo);
            for (Record r : order_pro) {
                GlobalLogics.getMallHooksLogic().saveOccupy(r.getString("PRODUCT_ID"), deliverEntity.getPickDate(), (int) r.getInt("QUANTITY"), orderNo, deliverEntity.getDcId(), r.getString("ORDER_MAIN_NO"), orderType, channelId);
            }
            GlobalLogics.getSysSold().packageOrderProductRetry(cxt, orderNo, order.getSpec(), false);
            String oldProduct = Arrays.toString(orderProduct.getStringColumnValues("PRODUCT_ID").toArray());
            String newProduct = Arrays.toString(order_pro.getStringColumnValues("PRODUCT_ID").toArray());
            GlobalLogics.getSysSold().saveOrderUpdateHistory(cxt, order.getOrderMainNo(), orderNo, req.getRemoteAddr(), Constants.orderUpdateType_update_product, oldProduct, newProduct, "商城");
            return Record.of("status", 1, "message", "", "products", rtnProducts);
        }
        return Record.of("status", 0, "message", "修改商品失败");
    }

    @Override
    public List<GroupProductEntity> getGroupProducts(String orderNo) {
        List<GroupProductEntity> groupProductEntities = new ArrayList();
        String sql = "select GROUP_TYPE as groupType,product_id as productId,product_name as productName,unit_price as Price,\n"
                + "unit_price as factPrice,quantity from t_mall_order_group_product where order_no='" + sqlValue(orderNo) + "'";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        for (Record r : rs) {
            GroupProductEntity gp = new GroupProductEntity();
            gp.setGroupType((int) r.getInt("groupType"));
            gp.setProductId(r.getString("productId"));
            gp.setProductName(r.getString("productName"));
            gp.setPrice(r.getFloat0("Price"));
            gp.setFactPrice(r.getFloat0("factPrice"));
            gp.setQuantity((int) r.getInt("quantity"));
            groupProductEntities.add(gp);
        }
        return groupProductEntities;
    }

    @Override
    public Record batchEditOrderDeliver(HttpServletRequest req, Context cxt, String beginDate, String endDate, String deliverIds, int orderType) {
        String err = "";
        try {
            beginDate = DateUtils.formatDate(beginDate, "yyyy-MM-dd");
            endDate = DateUtils.formatDate(endDate, "yyyy-MM-dd");
            if (deliverIds.isEmpty()) {
                return Record.of("status", 0, "message", "请选择物流公司。");
            }
            String sql = "select t1.order_main_no,t1.order_no,t1.deliver_id,t1.deliver_name,t1.deliver_date,t1.CONSIGNEE_AREAID from t_mall_order t1  where t1.deliver_date>='" + sqlValue(beginDate) + "' and t1.deliver_date<='" + sqlValue(endDate) + "' and t1.status in(1,3) ";
            if (!deliverIds.isEmpty()) {
                StringBuilder ids = new StringBuilder();
                for (String id : deliverIds.split(",")) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append("'").append(sqlValue(id.trim())).append("'");
                }
                sql += " and t1.deliver_id in(" + ids + ")";
            }
            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
            if (rs.size() <= 0) {
                return Record.of("status", 0, "message", "没有可修改的数据。");
            }
            int i = 0;
            for (Record r : rs) {
                DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliver(0, 0, (int) r.getInt("CONSIGNEE_AREAID"), DateUtils.getDateFromString(r.getString("deliver_date"), "yyyy-MM-dd"), null, false, "", 1, orderType);
                // An order is updated only when the lookup finds a different, non-zero deliver id.
                // The history entry is saved even if the update fails.
                if (deliverEntity != null && deliverEntity.getDeliverId() != 0 && deliverEntity.getDeliverId() != r.getInt("deliver_id")) {
                    boolean b = getSqlExecutorExtend().updateWithTrans("update t_mall_order set deliver_id=" + deliverEntity.getDeliverId() + ",deliver_name='" + sqlValue(deliverEntity.getDelivername()) + "' where order_no='" + sqlValue(r.getString("order_no")) + "'").success();
                    if (b) {
                        i++;
                    }
                    GlobalLogics.getSysSold().saveOrderUpdateHistory(cxt, r.getString("order_main_no"), r.getString("order_no"), req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_name, r.getString("deliver_name"), deliverEntity.getDelivername(), "批量修改配送公司");
                }
            }
            if (i > 0) {
                return Record.of("status", 1, "message", "修改成功，共修改" + i + "条数据。");
            }
            return Record.of("status", 0, "message", "没有可修改的数据。");
        } catch (Exception e) {
            e.printStackTrace();
            err = e.getMessage();
            return Record.of("status", 0, "message", err);
        }
    }

    @Override
    public String[] getCurOrderAfterUndeliverOrder(String orderMainNo, Record order) {
        String sql = "select ORDER_NO from t_mall_order where status=3 and order_main_no='" + sqlValue(orderMainNo) + "' and deliver_date>='" + sqlValue(order.getString("DELIVER_DATE"))
                + "' and order_no!='" + sqlValue(order.getString("ORDER_NO")) + "'";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        if (rs.size() > 0) {
            String[] strs = new String[rs.size()];
            for (int i = 0; i < rs.size(); i++) {
                strs[i] = rs.get(i).getString("ORDER_NO");
            }
            return strs;
        }
        return new String[0];
    }

    @Override
    public t_mall_order getFirstOrder(String customerId) {
        // Takes the customer's earliest main order with order_class 1 by create time, then any one
        // of its orders. It returns null when the customer has no such main order.
        String sql = "select ORDER_MAIN_NO from t_mall_order_main where customer_id='" + sqlValue(customerId) + "' and order_class=1 order by create_time limit 1";
        Object o = getSqlExecutorExtend_Read().executeScalar(sql);
        if (o != null) {
            sql = "select * from t_mall_order where ORDER_MAIN_NO='" + sqlValue(o.toString()) + "' limit 1";
            return getSqlExecutorExtend_Read().query(t_mall_order.class, sql);
        }
        return null;
    }

    @Override
    public int getBindCodePayOrderCount(String bindCode) {
        // Counts main orders with this bind code that have status 3 or higher, and returns 0 when
        // the query gives no value.
        String sql1 = "SELECT count(1) from t_mall_order_main where BIND_CODE='" + sqlValue(bindCode) + "' and status>=3";
        Object o = getSqlExecutor_Read().executeScalar(sql1);
        if (o == null) {
            return 0;
        }
        return Integer.valueOf(o.toString());
    }

    @Override
    public Record getXianshiActiveOrderData(String startDate, String endDate) {
        String sqlWhere = "";
        // With no dates given, the range starts on the first day of the current month. A single
        // date bounds only one side.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(startDate) && org.apache.commons.lang3.StringUtils.isNotEmpty(endDate)) {
            sqlWhere += " and create_time between '" + sqlValue(startDate) + " 00:00:00' and '" + sqlValue(endDate) + " 23:59:59' ";
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(startDate)) {
            sqlWhere += " and create_time > '" + sqlValue(startDate) + " 00:00:00' ";
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(endDate)) {
            sqlWhere += " and create_time < '" + sqlValue(endDate) + " 23:59:59' ";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal_1 = Calendar.getInstance();//获取当前日期
            cal_1.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
            sqlWhere += " and create_time > '" + format.format(cal_1.getTime()) + " 00:00:00' ";
        }
        String activeNameSQL = "select create_date,active_name,count(ORDER_MAIN_NO) as num from t_mall_active a "
                + "left join (select ORDER_MAIN_NO,BIND_CODE,LEFT(create_time,10) as create_date from t_mall_order_main "
                + "where cancel_time is null " + sqlWhere + ") b " + "on a.BIND_CODE=b.BIND_CODE " + "where a.active_name like '限时特惠%' "
                + "group by b.create_date,a.active_name " + "order by b.create_date desc,a.active_name";
        System.out.println("[xianshi]   :    " + activeNameSQL);
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(activeNameSQL);
        if (rs == null && rs.size() == 0) {
            return null;
        }
        System.out.println("[xianshi]   :    " + rs.toString());
        Set<String> activeNames = new HashSet<>();
        // key:create_date    value:{key:active_name    value:num}
        Map<String, Map<String, Integer>> data = new LinkedHashMap<>();
        // Rows with an empty create_date come from activities that have no orders in range. Their
        // names are still collected, but they add no day entry. LinkedHashMap keeps the query's
        // newest-first date order.
        for (Record r : rs) {
            if (!activeNames.contains(r.getString("active_name"))) {
                activeNames.add(r.getString("active_name"));
            }
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(r.getString("create_date"))) {
                if (data.keySet().contains(r.getString("create_date"))) {
                    Map<String, Integer> dayData = data.get(r.getString("create_date"));
                    dayData.put(r.getString("active_name"), (int) r.getInt("num"));
                    data.put(r.getString("create_date"), dayData);
                } else {
                    Map<String, Integer> dayData = new HashMap<>();
                    dayData.put(r.getString("active_name"), (int) r.getInt("num"));
                    data.put(r.getString("create_date"), dayData);
                }
            }
        }
        System.out.println("[xianshi]2   :    " + activeNames.toString());
        return Record.of("activeNames", activeNames, "data", data);
    }

    @Override
    public RecordSet getMallStoreOrderlist(Context ctx, String orderNo, String beginDate, String status, String kwId) {
        // Only orders with deliver id 69 or 83 are listed. The first filter matches the text
        // against the order number, the consignee name or the consignee phone.
        String sql = "select * from t_mall_order where (DELIVER_ID = 69 or DELIVER_ID = 83)";
        if (!StringUtil.isEmpty(orderNo)) {
            sql += " and ( ORDER_NO='" + sqlValue(orderNo) + "' or CONSIGNEE_NAME ='" + sqlValue(orderNo) + "' or  CONSIGNEE_PHONE='" + sqlValue(orderNo) + "')";
        }
        if (!StringUtil.isEmpty(beginDate)) {
            sql += " and PICKUP_TIME='" + sqlValue(beginDate) + " 00:00:00'";
        }
        if (!StringUtil.isEmpty(status)) {
            sql += " and STATUS='" + sqlValue(status) + "'";
        }
        if (!StringUtil.isEmpty(kwId)) {
            sql += " and DC_ID='" + sqlValue(kwId) + "'";
        }
        RecordSet storeOrderList = Q.list(sql);
        return storeOrderList;
    }

    @Override
    public int getChannelOrderCount(String customerId, String orderMainNo, int channelId) {
        int rank = 1;
        String channels = "";
        if (channelId != 0) {
            channels = " and CHANNEL_ID=" + channelId;
        }
        String sql = "SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE STATUS>=3 AND order_class=1 " +
                "  AND customer_id='" + sqlValue(customerId) + "' " + channels;
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        if (orderMainNo.isEmpty()) {
            return rs.size();
        }
        for (int i = 0; i < rs.size(); i++) {
            if (orderMainNo.equals(rs.get(i).getString("ORDER_MAIN_NO"))) {
                rank += i;
                break;
            }
        }
        return rank;
    }



    @Override
    public ServiceResult creaetOfflineOrder(Context cxt, String bindCode, int isCache){

        ServiceResult result = new ServiceResult();
        // The cache key combines the bind code with the item type. The same bind code can
        // therefore hold separate carts per isCache value, and removal below clears only this one.
        String key = CacheItemConstants.buycachekey.replace("$customerid", bindCode) + "_" + isCache;
        List<GroupProductEntity> groupProductEntities = (List<GroupProductEntity>) SpyMemcachedUtil.getInstance().get(key);

        // An empty or expired cache entry means the scanned code no longer maps to a cart, so no
        // order numbers are drawn.
        if(groupProductEntities == null || groupProductEntities.size() == 0){
            result.addErrorMessage("二维码无效，请重新生成二维码");
            return result;
        }
        // Both counters are taken before any validation below. An early return after this point
        // still consumes these numbers.
        String orderMainNo=GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_main.tableName);
        String orderNo=GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order.tableName);
        String userId=cxt.getUser_id();
        String createTime = DateUtils.now();
        float factPrice = 0f;
        float orderAmount = 0f;
        int quantity = 0;

        List<String> sql=new ArrayList<>();

        OrderCreateEntity orderCreateEntity = new OrderCreateEntity();
        Record active = GlobalLogics.getMallActiveLogic().getActiveByBindCodeOrActiveBindCode(bindCode);
        orderCreateEntity.setActiveNo(active.getString("ACTIVE_NO", ""));
        orderCreateEntity.setBindCode(bindCode);
        orderCreateEntity.setIsCacheItemType(isCache);

        Record offlineProduct = getSqlExecutor_Read().executeRecord("select FACT_PRICE,IS_FIX_PRICE from t_mall_offline_product where ITEM_TYPE=" + isCache);     //是否固定价格
        int isFixPrice = (int)offlineProduct.getInt("IS_FIX_PRICE");
        factPrice = offlineProduct.getFloat0("FACT_PRICE");
        // A fixed-price item with no positive price cannot be sold. A non-fixed item may have a
        // zero FACT_PRICE, because its lines use each product's own price.
        if(factPrice <= 0  && isFixPrice == 1){
            result.addErrorMessage("商品暂时不可购买");
            return result;
        }

        orderCreateEntity.setVersionDetailId("");
        orderCreateEntity.setActiveOrder(1);
        orderCreateEntity.setAddrId("");
        orderCreateEntity.setBuyType(0);
        orderCreateEntity.setChannelId("1");
        orderCreateEntity.setCount(1);
        orderCreateEntity.setCreateTime(createTime);
        orderCreateEntity.setDcId("");
        orderCreateEntity.setFreight(0f);
        orderCreateEntity.setGiftAmount(0f);
        orderCreateEntity.setGiftBalanceAmount(0f);
        orderCreateEntity.setIsCacheItemType(isCache);
        orderCreateEntity.setBuyType(0);
        orderCreateEntity.setIsUseGiftBalance(0);
        orderCreateEntity.setLimitCount(0);
        orderCreateEntity.setOrderClass(5);
        orderCreateEntity.setOrderType(1);
        orderCreateEntity.setPeriod(1);
        orderCreateEntity.setPaytype(2);
        orderCreateEntity.setOrderSource(isCache);

        List<OrderDeliverEntity> orderDeliverEntities = new ArrayList<>();
        // Every cached line goes into one delivery entity, picked up on site today, so the order
        // always has exactly one delivery.
        OrderDeliverEntity orderDeliverEntity = new OrderDeliverEntity();
        for (GroupProductEntity gp : groupProductEntities) {
            t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(gp.getProductId());
            quantity += gp.getQuantity();
            gp.setPrice(Float.parseFloat(product.getProPrice()));
            // When the offline product is fixed-price, every cached line is charged the single
            // FACT_PRICE read above, whatever the product's own list price.
            if(isFixPrice == 1)
                gp.setFactPrice(factPrice);
            else
                gp.setFactPrice(Float.parseFloat(product.getProPrice()));
            // Each line adds its fact price times its quantity. For example, a fixed price of 5.0
            // with quantities 2 and 3 gives 25.0, which becomes both the pay amount and the order
            // amount.
            orderAmount += gp.getFactPrice() * gp.getQuantity();
            gp.setFullCutAmount(0f);
            gp.setTicketAmount(0f);
            gp.setTicketFlag(0);
            gp.setDeliverCount(1);
            gp.setProductName(product.getProName());
            // orderAmount has already been summed from the fact price set above, so the value
            // written here changes only what is stored on the line item, not the order or pay
            // totals.
            gp.setFactPrice(Float.parseFloat(product.getProPrice()));
        }

        orderDeliverEntity.setFreight(0f);
        orderDeliverEntity.setPayAmount(orderAmount);
        orderDeliverEntity.setSpec(6);
        orderDeliverEntity.setOrderNo(orderNo);
        orderDeliverEntity.setDeliverDate(DateUtils.date());
        orderDeliverEntity.setDeliverId(0);
        orderDeliverEntity.setDeliverName("");
        orderDeliverEntity.setDeliverTime("现场自提");
        orderDeliverEntity.setPickDate(DateUtils.date());
        orderDeliverEntity.setOrderAmount(orderAmount);
        orderDeliverEntity.setPsCount(1);
        orderDeliverEntity.setTicketAmount(0f);
        orderDeliverEntity.setGroupProductEntities(groupProductEntities);
        orderDeliverEntity.setQuantity(quantity);
        orderDeliverEntities.add(orderDeliverEntity);
        orderCreateEntity.setOrderDeliverEntities(orderDeliverEntities);
        orderCreateEntity.setQuantity(quantity);
        orderCreateEntity.setRemark("");
        orderCreateEntity.setTicketAmount(0f);
        orderCreateEntity.setTicketId(0);
        orderCreateEntity.setTicketNo("");
        orderCreateEntity.setPayAmount(orderAmount);
        orderCreateEntity.setOrderAmount(orderAmount);

        log.debug("开始处理订单相关表(" + orderMainNo + ")......" );
        //5、 处理订单主订单t_mall_order_main表
        sql.add(buildOrderMain(userId, orderMainNo, createTime, orderCreateEntity));

        //6、 t_mall_order/t_mall_order_group_product/t_mall_order_product
        sql.addAll(buildOrder(cxt, orderMainNo, createTime, orderCreateEntity));

        //7、 t_mall_order_pay 放在同一个事务里
        sql.addAll(buildOrderPay(cxt, orderMainNo, createTime, orderCreateEntity));

        //8、 同步order_main_no到t_mall_active_customer中
        sql.add("insert into t_mall_active_customer(ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,OPEN_ID,CREATE_TIME,STATUS,THIRD_OPEN_ID,SIGN,ORDER_MAIN_NO,NAME,CITY_NAME,ACTIVE_TYPE,SOURCE_CUSTOMER_ID,LEVEL,CITY_ID,IP_CITY_ID,VERSION_DETAIL_ID) values('" +
                escapeSqlString(active.getString("ACTIVE_NO", "")) + "',0,'" + escapeSqlString(bindCode) + "','" + escapeSqlString(userId) + "','','" + DateUtils.now() + "',1,'','','" + escapeSqlString(orderMainNo) + "','','',"+isCache+",'',1," + active.getInt("CITY_ID", 0L) + "," + active.getInt("CITY_ID", 0L) + ",'')");

        // The order main, order, pay and active-customer rows are written in one transaction, so
        // either all of them exist or none do.
        result = getSqlExecutorExtend().updateWithTrans(sql);
        if(result.success()){
            //9、 清除memcached里的数据
            SpyMemcachedUtil.getInstance().remove(key);
            result.setDynamicData(orderMainNo);
        }

        return result;
    }

    @Override
    public RecordSet getMallStoreSoldData(String kwId, String beginDate, String endDate) {
        TimeUtils tu = new TimeUtils();
        String sql_all = "SELECT p.QUANTITY,om.PAY_TIME FROM t_mall_order_group_product p, t_mall_order_main om, t_mall_order o   WHERE p.ORDER_MAIN_NO=om.ORDER_MAIN_NO AND o.ORDER_MAIN_NO=om.ORDER_MAIN_NO AND om.PAY_TIME>='" + escapeSqlString(beginDate) + " 00:00:00'  AND  om.PAY_TIME<='" + escapeSqlString(endDate) + " 23:59:59' AND o.STATUS=16  AND om.ORDER_CLASS=1  AND om.CHANNEL_ID=128 AND o.DC_ID='" + escapeSqlString(kwId) + "'";


        // A zero day difference selects the hourly breakdown for that single day. Any other
        // difference selects one total per calendar day.
        long  dateDiff = TimeUtils.getDaysDiff(endDate,beginDate);//获得日期差

        if (dateDiff==0){  //同一天
            return  queryMallStoreSoldDataDaily(sql_all,beginDate,endDate);      //统计一天的数据
        }else{
            return queryMallStoreSoldDataMutilDay(kwId, beginDate, endDate);      //统计多天的数据
        }

    }


    /**
     * 统计多天的
     * @param kwId
     * @param beginDate
     * @param endDate
     * @return
     */
    private RecordSet queryMallStoreSoldDataMutilDay(String kwId, String beginDate, String endDate) {
        TimeUtils tu;
        tu = new TimeUtils();
        long startTime = Constants.dateString2long(beginDate + " 00:00:00");
        long endTime = Constants.dateString2long(endDate + " 23:59:59");
        // Only when both dates fail to parse does the range default to four days back through
        // seven days ahead.
        if (0 == startTime && endTime == 0l) {
            //如果开始时间，结束时间都没有给的时候，默认取前4天到后7天的数据
            startTime = Constants.dateString2long(tu.getTomorrowDay(-4) + " 00:00:00");
            endTime = Constants.dateString2long(tu.getTomorrowDay(7) + " 23:59:59");
        }
        // Integer division floors to whole days. For example, 2024-01-01 00:00:00 to 2024-01-03
        // 23:59:59 gives 2, so the loop below emits three dates.
        long day = (endTime - startTime) / (24 * 60 * 60 * 1000);
        RecordSet recs_day = new RecordSet();//按天分类
        if (day < 0) {
            return new RecordSet();//开始时间大于结束时间
        } else if (day == 0) {
            Record rec_day = new Record();
            // A zero-length span emits only today's date, not the requested one.
            rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(DateUtils.nowMillis())));
            recs_day.add(rec_day);
        } else {
            for (int i = 0; i <= day; i++) {
                Record rec_day = new Record();
                // Dates are generated backwards from the end time, one day at a time, and are then
                // re-sorted ascending below.
                long nowDayMillis = (endTime - i * (24 * 60 * 60 * 1000L));
                String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
                rec_day.put("DATE", dayStr);
                recs_day.add(rec_day);
            }
        }
        recs_day.sort("DATE", true);//重新按升序排序
        SQLExecutor se = getSqlExecutor_Read();

        RecordSet temp_recs = new RecordSet();
        for (Record count_rec : recs_day) {

            Record temp = new Record(); //相应日期的销量
            temp.put("DATE", count_rec.getString("DATE"));//日期

            // One query runs per day in the range, so a long range issues that many reads.
            String sql_all = "SELECT p.QUANTITY,om.PAY_TIME FROM t_mall_order_group_product p, t_mall_order_main om, t_mall_order o   WHERE p.ORDER_MAIN_NO=om.ORDER_MAIN_NO AND o.ORDER_MAIN_NO=om.ORDER_MAIN_NO AND om.PAY_TIME>='" + count_rec.getString("DATE") + " 00:00:00'  AND  om.PAY_TIME<='" + count_rec.getString("DATE") + " 23:59:59' AND o.STATUS=16  AND om.ORDER_CLASS=1  AND om.CHANNEL_ID=128 AND o.DC_ID='" + escapeSqlString(kwId) + "'";

            RecordSet recs_all = se.executeRecordSet(sql_all, null);
            int all = 0;
            for (Record rec : recs_all) {
                all += rec.getInt("QUANTITY");
            }
            temp.put("PRO_XS", String.valueOf(all));
            temp_recs.add(temp);
        }
        return temp_recs;
    }


    /**
     * 统计一天的数据
     * @param sql
     * @return
     */
    private RecordSet queryMallStoreSoldDataDaily(String sql,String beginDate, String endDate){

        SQLExecutor se = getSqlExecutor_Read();
        RecordSet recs_all = se.executeRecordSet(sql);

        RecordSet recs_hour = new RecordSet(); //按小时的数据集
        // Hour labels run from 00 to 24 and are zero-padded to two characters so they match
        // substring(11,13) of a yyyy-MM-dd HH:mm:ss pay time.
        for (int i = 0; i <= 24; i++) {
            Record temp = new Record(); //没有数量的相应小时
            temp.put("DATE", Constants.strLen1To2(String.valueOf(i)));//小时
            recs_hour.add(temp);
        }



        long  startTime = Constants.dateString2long(beginDate+" 00:00:00");     //开始时间(开始时间的0:00)
        // Both bounds use midnight, so the same begin and end date give day 0.
        long  endTime = Constants.dateString2long(endDate+" 00:00:00");         //结束时间(结束时间的0:00)
        long  day = (endTime-startTime)/(24 * 60 * 60 * 1000);                  //得到相差的天数
        RecordSet recs_day  = new RecordSet();                                  //按天分类

        if (day<0) {
            return  new RecordSet();                                            //开始时间大于结束时间
        }else if(day==0){   //开始时间和结束时间为同一个时间
            Record rec_day = new Record();
            rec_day.put("DATE", beginDate);      //同一时间
            recs_day.add(rec_day);
        }else{
            for (int i = 0; i <= day; i++) {
                Record rec_day = new Record();
                long nowDayMillis =(endTime-i*(24 * 60 * 60 * 1000L));
                String   dayStr =  new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
                rec_day.put("DATE", dayStr);
                recs_day.add(rec_day);
            }
        }


        recs_day.sort("DATE",true);   //重新按升序排序


        RecordSet temp_recs = new RecordSet();
        // Output rows carry only PRO_XS, in hour order from 00 upward. The DATE label is not
        // copied into them.
        for (Record count_rec : recs_hour) {
            Record temp = new Record(); //没有数量的相应小时
            int all_time_sold = 0; //total
            for (Record r : recs_all) {
                String SUBSCRIBE_TIME = r.getString("PAY_TIME");
                // Hours 11 to 13 of the PAY_TIME string are the two-digit hour. This assumes the
                // column is returned in yyyy-MM-dd HH:mm:ss form.
                if (SUBSCRIBE_TIME.substring(11, 13).equals(count_rec.getString("DATE"))) {
                    all_time_sold += r.getInt("QUANTITY");
                }
            }
            temp.put("PRO_XS", String.valueOf(all_time_sold));
            temp_recs.add(temp);
        }
        return temp_recs;
    }
    @Override
    public RecordSet getMallStoreKwSold(String kwId) {
        RecordSet result = new RecordSet();
        SQLExecutor se = getSqlExecutor_Read();

        //得到软件推广位商品ID集合
        String productSql = "SELECT t3.PRO_ID,t3.PRO_NAME,t3.PRO_OTHER_NAME,t3.PRO_PRICE,t4.PIC_ADDR,t4.EXP_NAME,t2.SPEEDUP_TYPE  "
                + "FROM t_mall_speedup t1 "
                + "INNER JOIN t_mall_speedup_product t2 ON t1.SPEEDUP_ID = t2.SPEEDUP_ID "
                + "INNER JOIN t_sys_product t3 ON t2.PRO_ID = t3.PRO_ID "
                + "LEFT JOIN t_sys_product_pic t4 ON t3.PRO_ID = t4.PRO_ID "
                + "WHERE t1.IS_SHOW = 0 AND t2.PRO_TYPE = 1 AND t3.SHOW_STATE = 1 AND t3.PRO_STATE = 1 AND t4.PIC_ID IN (SELECT MAX(PIC_ID) PIC_ID FROM t_sys_product_pic WHERE PIC_TYPE = 5 GROUP BY PRO_ID) "
                + "ORDER BY t2.SPEEDUP_TYPE,t1.SEQ_NUM";

        RecordSet productRecordSet = se.executeRecordSet(productSql);
        for (Record product : productRecordSet) {
            Record record =  new Record();
            String pro_id = product.getString("PRO_ID");
            record.put("prod_id", product.getString("PRO_ID"));
            record.put("prod_name", product.getString("PRO_NAME"));
            record.put("prod_price", product.getString("PRO_PRICE"));
            record.put("prod_other_name", product.getString("PRO_OTHER_NAME"));
            RecordSet stockList = StockUtil.getStock(DateUtils.date(), kwId,
                    pro_id, 128);
            // The first stock row is read without a size check, so StockUtil must return at least
            // one row for each product and warehouse.
            int stockCount = (int) stockList.get(0).getInt("PRE_SET_PRO_COUNT");
            int soldCount =  (int) stockList.get(0).getInt("PRE_SOLD_PRO_COUNT");
            record.put("soldCount", soldCount);
            record.put("stockCount", stockCount);
            result.add(record);
        }

        return result ;
    }

    @Override
    public Record getMallStoreStatis(String kwId) {
        int totalSold = 0;
        Set<String> orderNoSet =new HashSet<String>();
        SQLExecutor sqlExecutor = getSqlExecutor_Read();

        String totalSoldSql = "select o.order_no,o.total_amount,p.UNIT_PRICE,p.QUANTITY from t_mall_order o,t_mall_order_group_product p where p.order_no = o.order_no and o.status=16 and o.deliver_id=69 ";
        List<Integer> priceCount=new ArrayList<Integer>();
        RecordSet soldSet = sqlExecutor.executeRecordSet(totalSoldSql);
        Record result =new Record();
        if (soldSet!=null && soldSet.size()>0){
            for (Record r : soldSet) {
                int QUANTITY = (int) r.getInt("QUANTITY");
                totalSold += QUANTITY;
                // One order has several product rows that repeat its total_amount. Keying on order
                // number plus amount makes each order's total count once.
                String orderNoAndAmount =r.getString("order_no")+":"+r.getString("total_amount");
                orderNoSet.add(orderNoAndAmount);

            }
            double totalAmount =0;
            for (String orderNoAndAmount : orderNoSet) {
                String[] orderNoAndAmounts = orderNoAndAmount.split(":");
                totalAmount =totalAmount+Double.parseDouble(orderNoAndAmounts[1]);
            }
            // The average is taken over distinct orders, not product rows. This is reached only
            // when soldSet is non-empty, so the size is at least 1.
            double averagePriceD = totalAmount / orderNoSet.size() ;
            String averagePrice =String.valueOf(averagePriceD);
            // Truncates rather than rounds to two decimals. For example, 12.3456 becomes 12.34,
            // and 12.0 stays 12.0.
            result.put("averagePrice",averagePrice.substring(0,Math.min(averagePrice.indexOf(".")+3, averagePrice.length())) );

        }

        String averageTimeSql ="SELECT avg(during) averageTime FROM t_mall_order_jsd_statis ";
        Record averageTimeRecord = sqlExecutor.executeRecord(averageTimeSql);
        // The average during value is divided by 60 and truncated to two decimals in the same way
        // as averagePrice.
        double averageTimeD = averageTimeRecord.getFloat("averageTime")/60.0;
        String averageTime =String.valueOf(averageTimeD);
        result.put("totalSold",totalSold);
        result.put("averageTime",averageTime.substring(0, Math.min(averageTime.indexOf(".")+3, averageTime.length())));
        return result;
    }



    /**
     * 发货提醒小程序模板消息
     * @param orderNo
     * @return
     */
    @Override
    public Boolean sendOrderDeliveredMiniMessage(String orderNo)
    {
        boolean sent = false;
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            // The template row is read with a 300 argument, and an empty record skips sending
            // entirely.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=23", 300);
            t_mall_order order = queryEntity(t_mall_order.class, orderNo);
            if(order == null){
                return sent;
            }

            t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, order.getOrderMainNo());      //获取主订单对象
            if(orderMain == null)
            {
                return sent;
            }
            //验证该订单是否为普通小程序订单，否，不做处理
            if (orderMain.getChannelId().intValue() != ChannelConstants.miniProgram){
                return  sent;
            }
            // A form id is consumed before the send. If the send later fails, that id is still
            // spent.
            String prePayId = useMiniProgramFormId(orderMain.getCustomerId(), 1);
            //判断该订单是否有用户的有效FormId,没有，不做处理
            if (prePayId.isEmpty()){
                return  sent;
            }
            if(message.size() > 0 && orderMain != null)
            {
                String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(orderMain.getCustomerId(), 2);

                MiniProgramsTemplateMessageSend messageSend = new MiniProgramsTemplateMessageSend();
                messageSend.setTouser(openId);
                messageSend.setTemplate_id(message.getString("TEMPLATE_ID"));
                messageSend.setPage(null);//点击模板卡片后的跳转页面，例如：pages/index/index
                messageSend.setForm_id(prePayId);

                RecordSet data = new RecordSet();
                Record d = null;
                Record value = null;

                //订单号
                d = new Record();
                value = new Record();
                value.put("value",order.getOrderMainNo());
                value.put("color","#173177");
                d.put("keyword1", value);
                data.add(d);

                //发货商品
                d = new Record();
                value = new Record();
                // Group type 4 lines use the product's short name. Lines are grouped by name and
                // quantity and joined with CRLF into a single keyword value.
                String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product  from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlString(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();

                value.put("value",productName);
                value.put("color","#173177");
                d.put("keyword2",value);
                data.add(d);

                //快递公司
                d = new Record();
                value = new Record();
                value.put("value",order.getDeliverName());
                value.put("color","#173177");
                d.put("keyword3",value);
                data.add(d);

                //快递单号
                d = new Record();
                value = new Record();
                value.put("value",order.getWaybillNo());
                value.put("color","#173177");
                d.put("keyword4",value);
                data.add(d);

                //送货地址
                d = new Record();
                value = new Record();
                value.put("value",order.getConsigneeName()+" "+order.getConsigneeAddr()+order.getConsigneeHousenum());
                value.put("color","#173177");
                d.put("keyword5",value);
                data.add(d);


                //备注
                d = new Record();
                value = new Record();
                value.put("value",message.getString("REMARK"));
                value.put("color","#173177");
                d.put("keyword6",value);
                data.add(d);

                //客服热线
                d = new Record();
                value = new Record();
                value.put("value","4000000000");
                value.put("color","#173177");
                d.put("keyword7",value);
                data.add(d);

                messageSend.setData(data);
                // keyword1, the order main number, is the field shown enlarged on the card.
                messageSend.setEmphasis_keyword("keyword1.DATA");
                sent = JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(messageSend);
                if (!sent){
                    // A failed template send falls back to the one-time message path for the same
                    // order.
                    sendOrderDeliveredOnceMessage("", orderNo);
                }
                log.debug("用户：" + openId + "小程序-发货通知模板消息,发送：" + sent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sent;
    }

    @Override
    public boolean addMiniProgramFormId(String customerId, String formId, int type) {
        // An empty input is treated as success with nothing stored.
        if(formId.isEmpty())
            return true;
        // Several form ids may arrive in one semicolon-separated string, and each becomes its own
        // row.
        String[] arr = formId.split(";");
        List<String> sql = new ArrayList<>();
        for(String formIdItem : arr){
            // Type 2 rows are stored with a count of 3 and all others with 1, presumably the
            // number of times each can be used.
            int num = type == 2 ? 3 : 1;
            sql.add("insert into t_mall_miniprogram_form(CUSTOMER_ID,FORM_ID,TYPE,CREATE_TIME,NUM) values('" + escapeSqlString(customerId) + "','" + escapeSqlString(formIdItem) + "'," + type + ",'" + DateUtils.now() + "'," + num + ")");
        }
        // All rows go in one transaction, so a failure stores none of the ids.
        return getSqlExecutorExtend().updateWithTrans(sql).success();
    }








    @Override
    public String useMiniProgramFormId(String customerId, int type) {
        String sql = "select MINI_FORM_ID,FORM_ID,NUM from t_mall_miniprogram_form where NUM>=1 and CUSTOMER_ID='" + customerId + "' and   create_time>'"+  DateUtils.getAddDateByDay(DateUtils.now(),-7,"yyyy-MM-dd HH:mm:ss")+"' ORDER BY MINI_FORM_ID desc limit 1 ";
        Record r = getSqlExecutor().executeRecord(sql);
        String formId = r.getString("FORM_ID", "");

        if (formId.isEmpty()) {
            log.info("没有可用的formId,customerId=" + customerId + ",type=" + type);
            return formId;
        }
        if (type == 1) {
            sql = "delete from t_mall_miniprogram_form where MINI_FORM_ID=" + r.getInt("MINI_FORM_ID");
            if (getSqlExecutor().executeUpdate(sql) > 0) {
               log.info("已经删除使用过的formId="+r.getInt("MINI_FORM_ID"));
            } else {
               log.info("删除使用过的formId出错 sql="+sql);
            }
            return formId;
        } else if (type == 2) {
            String sql2 = "UPDATE t_mall_miniprogram_form set NUM=NUM-1 where NUM>=1   and MINI_FORM_ID='" + r.getInt("MINI_FORM_ID") + "' ";
            getSqlExecutor().executeUpdate(sql2);
        }

        return formId;
    }

    @Override
    public String useMiniProgramFormId4CustomerId(String customerId, int type) {
        return useMiniProgramFormId(customerId, type);
    }


    @Override
    public Record deleteCanceledMainOrder(String orderMainNo, String customerId) {
        if (orderMainNo.isEmpty())
            return Record.of("status", 0, "message", "订单号不能为空");
        if (customerId.isEmpty())
            return Record.of("status", 0, "message", "订单所有者未知");
        t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
        if (orderMain == null)
            return Record.of("status", 0, "message", "订单不存在");
        if (!orderMain.getCustomerId().equals(customerId))
            return Record.of("status", 0, "message", "订单不存在");
        //状态为0或已评价的订单才能删除
        if(orderMain.getStatus() !=0 && !orderIsEvaluate(orderMainNo,1)){
            return Record.of("status", 0, "message", "该订单不能删除");
        }
        List<String> sql = new ArrayList<>();
        if (orderMain.getStatus() == 0) {
            sql.add("update t_mall_order_main set status=-1,isshow=0 where order_main_no='" + orderMainNo + "'");
            sql.add("update t_mall_order set status=-1 where order_main_no='" + orderMainNo + "'");
        } else {
            sql.add("update t_mall_order_main set isshow=0 where order_main_no='" + orderMainNo + "'");
        }
        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
        if (result.success())
            return Record.of("status", 1, "message", "删除成功");
        else
            return Record.of("status", 0, "message", "订单删除失败");

    }

    //若此订单为评论关联订单 则返回true 否则返回false
    private boolean orderIsEvaluate(String orderNo,int type){
        RecordSet orders = new RecordSet();
        if(type == 1)
            orders = getOrderList(orderNo);
        if(type == 2)
            orders.add(getOrderSingle(orderNo));
        if(orders.size() == 0) return false;
        for(Record o:orders){
            //订单状态小于16则返回false
            if(o.getInt("STATUS") < 16) return false;
            String sql_getEvaluate = "SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate WHERE ORDER_NO = '"+o.getString("ORDER_NO")+"'";
            RecordSet eval_records = getSqlExecutor_Read().executeRecordSet(sql_getEvaluate);
            if(eval_records.size() == 0) return false;
        }
        return true;
    }

    @Override
    public t_mall_order_pay getOrderPay(String orderMainNo, int payType) {
        String sql = "select * from t_mall_order_pay where ORDER_MAIN_NO=? and PAYTYPE_ID=?";
        Object[] obj ={orderMainNo,payType};
        return getSqlExecutorExtend_Read().queryWithPreparedSql(t_mall_order_pay.class, sql, obj);
    }

    @Override
    public ServiceResult createOrderNew(HttpServletRequest req,Context cxt, Record order, String kwId) {
        ServiceResult result = new ServiceResult();
        OrderCreateEntity orderCreateEntity = new OrderCreateEntity();
        List<OrderDeliverEntity> orderDeliverEntities = new ArrayList<>();
        List<GroupProductEntity> groupProductEntities = new ArrayList<>();


        String[] d = order.getString("deliver").split("\\|");
        if (d.length != 3) {

            result.addErrorMessage("配送数据异常");
            return result;

        }
        String beginDate = d[0];//0 配送开始日期
        if(!DateUtils.checkDate(beginDate,"yyyy-MM-dd")){
            result.addErrorMessage("配送数据异常-配送日期");
            return result;
        }
        if(!NumberUtils.isNumber(d[1])){
            result.addErrorMessage("配送数据异常-配送周期");
            return result;
        }
        if(!NumberUtils.isNumber(d[2])){
            result.addErrorMessage("配送数据异常-配送次数");
            return result;
        }
        int days = Integer.valueOf(d[1]);//1 周期
        int count = Integer.valueOf(d[2]);//2 次数
        int activeOrder = (int)order.getInt("activeOrder",  0);//是否领赠品：订单
        //若为领赠品且周期和次数不为 1 则返回
        if(activeOrder == 1 && (days != 1 || count != 1)) {
            result.addErrorMessage("礼品退换只能配送一次");
            return result;
        }


        if(DateUtils.dateToTimestamp(beginDate)> DateUtils.dateToTimestamp(DateUtils.getAddDateByDay(new Date(),30,"yyyy-MM-dd"))){
            result.addErrorMessage("配送数据异常-配送起始日期不能超过30天");
            return result;
        }
        if(DateUtils.dateToTimestamp(beginDate)< DateUtils.dateToTimestamp(DateUtils.date())){
            result.addErrorMessage("配送数据异常-配送起始日期不能选择今天以前的日期");
            return result;
        }
        if(days > 30){
            result.addErrorMessage("配送数据异常-配送间隔不能超过30天");
            return result;
        }
        if(days < 0){
            result.addErrorMessage("配送数据异常-配送间隔不能小于今天");
            return result;
        }
        if(count > 100){
            result.addErrorMessage("配送数据异常-配送次数不能超过100次");
            return result;
        }
        //拿到购物车数据
        if (order.getInt("isCache", 0) != 0) {
            CacheItemType cacheItemType = new CacheItemType();
            cacheItemType.setTypeId((int) order.getInt("isCache", 0));
            cacheItemType.setType(GlobalLogics.getMallPromotionLogic().getLongPeriodBuyDeliverType(count));
            cacheItemType.setBindCode(order.getString("bindcode", ""));
            groupProductEntities = getBuyCacheProductGroupEntity(cxt.getUser_id(), cacheItemType);
        } else if (order.has("group")) {

            RecordSet rs = (RecordSet) order.get("group");
            CacheItemType cacheItemType = new CacheItemType();
            cacheItemType.setTypeId(3);
            try {
                for (Record r : rs) {
                    groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(cxt.getUser_id(), r.getString("groupId"), (int) r.getInt("quantity", 1), cacheItemType));
                }
            } catch (Exception e) {
                result.addErrorMessage(e.getMessage());
                return result;
            }
        } else {
            try {
                //促销商品购买
                if (order.has("promotion")) {

                    RecordSet rs = (RecordSet) order.get("promotion");
                    for (Record r : rs) {
                        CacheItemType cacheItemType = new CacheItemType();
                        t_mall_promotion_product promotionProduct = GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(r.getString("promotionProductId"));
                        cacheItemType.setPromotionProductId(promotionProduct.getPromotionProductId());
                        cacheItemType.setPromotionId(promotionProduct.getPromotionId());

                        groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProductsFromPromotion(cxt.getUser_id(), r.getString("promotionProductId"), (int) r.getInt("quantity", 1), cacheItemType));
                    }

                } else
                    groupProductEntities = GlobalLogics.getMallProductLogic().getBuyProductsFromCart(cxt.getUser_id(), Integer.valueOf(order.getString("channelId")));

            } catch (Exception e) {
                e.printStackTrace();
                result.addErrorMessage(e.getMessage());
                return result;

            }

        }


        //在这里 groupProductEntities 主要是非赠品内容

        if (groupProductEntities == null || groupProductEntities.size() == 0) {
            result.addErrorMessage("请重新选择购买商品");
            return result;
        }
        int spec = 6;

        boolean isGiftOrder = true;
        for (GroupProductEntity gp : groupProductEntities) {
            if (gp.getProductTypeId() != 3) {
                isGiftOrder = false;
                break;
            }
        }
        if (isGiftOrder)
            spec = 1;
        //这里需要对每个orderDeliver 再次获取下单所需非赠品商品
        for (int i = 0; i < count; i++) {
            OrderDeliverEntity orderDeliverEntity = new OrderDeliverEntity();
            String deliverDate = DateUtils.getAddDateByDay(beginDate, i * days, "yyy-MM-dd");
            orderDeliverEntity.setDeliverDate(deliverDate);
            orderDeliverEntity.setDeliverTime("9:00－19:00");
            //获取配送赠品
            List<GroupProductEntity> freeGiftList = setFreeGift(cxt.getUser_id(), groupProductEntities, order.getRecordSet("freegift"), i, count, deliverDate, order.getString("addrId"), orderDeliverEntity.getDcId());
            RecordSet free = new RecordSet();
            for(GroupProductEntity gp:freeGiftList){
                if(!gp.getFreeGiftDetailId().isEmpty())
                    free.add(Record.of("freeGiftDetailId",gp.getFreeGiftDetailId()));
            }
            //判断赠品缺少的数目
            if (order.getRecordSet("freegift") != null)
                if (i == 0 && free.size() < order.getRecordSet("freegift").size()) {
                    for(Record r : order.getRecordSet("freegift")){
                        if ( free.find0("freeGiftDetailId",r.getString("freeGiftDetailId")).size() == 0) {
                            result.addErrorMessage("赠品库存不足，请重新购买。");
                            return result;
                        }
                    }
                }
            orderDeliverEntity.setGroupProductEntities(freeGiftList);

            orderDeliverEntity.setPsCount(i + 1);
            orderDeliverEntity.setSpec(spec);
            orderDeliverEntities.add(orderDeliverEntity);
        }
        orderCreateEntity.setAddrId(order.getString("addrId"));
        orderCreateEntity.setTicketNo(order.getString("cashno"));
        orderCreateEntity.setChannelId(order.getString("channelId"));
        orderCreateEntity.setBuyType((int) order.getInt("buyType", 0));
        orderCreateEntity.setOrderType((int) order.getInt("orderType", 1));
        orderCreateEntity.setPaytype((int) order.getInt("payType", 2));
        orderCreateEntity.setRemark("");
        orderCreateEntity.setPeriod(days);
        orderCreateEntity.setCount(count);
        orderCreateEntity.setBindCode(order.getString("bindcode", ""));
        orderCreateEntity.setIsUseGiftBalance((int) order.getInt("isgiftBalance", 0));/*是否使用赠品余额*/
        orderCreateEntity.setOrderClass((int)order.getInt("orderClass",1));//订单类别
        orderCreateEntity.setActiveOrder((int)order.getInt("activeOrder",  0));//是否领赠品：订单
        orderCreateEntity.setIsCacheItemType((int)order.getInt("isCache", 0));
        //get ActiveNo
        Record active = GlobalLogics.getMallActiveLogic().getActiveByBindCodeOrActiveBindCode(order.getString("bindcode", ""));
        orderCreateEntity.setActiveNo(active.getString("ACTIVE_NO",""));

        if (order.has("limitCount"))
            orderCreateEntity.setLimitCount((int) order.getInt("limitCount"));
        else
            orderCreateEntity.setLimitCount(0);

        orderCreateEntity.setOrderDeliverEntities(orderDeliverEntities);
        orderCreateEntity.setFormId(order.getString("formId", ""));




        return createOrderNew(req,cxt, orderCreateEntity, kwId);

    }



    public ServiceResult createOrderNew(HttpServletRequest req, Context cxt, OrderCreateEntity orderCreateEntity, String kwId) {

        Integer channelId = Integer.valueOf(orderCreateEntity.getChannelId());
        Integer orderType = ChannelUtil.getOfflineTypeId(channelId);

        String versionDetailId = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req, orderCreateEntity.getBindCode());

        log.debug("开始下单，获取订单号......");
        String orderMainNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_main.tableName); //订单编号
        String createTime = DateUtils.now();
        orderCreateEntity.setCreateTime(createTime);
        orderCreateEntity.setVersionDetailId(versionDetailId);

        // If fetching the counter returns empty, a random id becomes the order number so the order
        // can still be keyed.
        if(orderMainNo.isEmpty()){
            orderMainNo = String.valueOf(RandomUtils.generateId());       //取号失败时用随机编号
        }

        String userId = cxt.getUser_id();
        log.debug("开始下单前检测(" + orderMainNo +")......");
        ServiceResult result = null;

        log.debug("下单前检测结果,(" + orderMainNo +"):" + result.success() + "," + result.getFirstErrorMessage());

        // These flags record which resources were actually locked, so the finally block releases
        // only those.
        boolean islockInventory = false;        //是否锁库，用于失败时还原
        boolean islockCashTicket = false;       //是否锁现金券，用于失败时还原
        boolean islockGiftBalance = false;      //是否锁礼品卡，用于失败时还原
        boolean isCreateOrderSuccess = false;   //是否生成订单，用于失败时还原
        boolean islockGiftSuccess = false;      //是否兑换礼物，用于失败时还原

        if (result.success()) {
            try {
                // Order class 4 counts against promotion limits instead of locking warehouse
                // stock. The flag is set before the loop, so the finally block may still unlock
                // inventory for this order number when a limit update fails partway.
                if (orderCreateEntity.getOrderClass() == 4) {
                    islockInventory = true;
                    for (GroupProductEntity op : orderCreateEntity.getOrderDeliverEntities().get(0).getGroupProductEntities()) {
                        // The promotion limit is keyed by the group id for group type 2 and by the
                        // product id otherwise, using the quantity from the first delivery only.
                        GlobalLogics.getMallPromotionLogic().updatePromotionLimitCount(op.getGroupType() == 2 ? op.getGroupId() : op.getProductId(), op.getQuantity(), DateUtils.now());
                    }
                } else {
                    result = GlobalLogics.getMallCommonLogic().lockProductInventory(orderMainNo, orderCreateEntity.getDcId(), orderCreateEntity, orderType, channelId);
                    islockInventory = result.success();
                }

                // A failed lock with no message gets a default stock-out message so the caller
                // always has text to show.
                if (!islockInventory) {
                    if(!result.success() && result.getFirstErrorMessage().isEmpty()){
                        result.addErrorMessage("哎呀，仓库有个口味卖完了，要不重新选个时间吧~");
                    }
                    return result;
                }

                // 锁定优惠券
                if (orderCreateEntity.getTicketId() != 0 && orderCreateEntity.getTicketAmount() > 0) {
                    // Status 2 locks the cash ticket to this order; the rollback below restores it
                    // with status 1 and amount 0. The lock is attempted only when both a ticket id
                    // and a positive amount are present.
                    islockCashTicket = GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(userId, orderCreateEntity.getTicketId(), orderMainNo, 2, orderCreateEntity.getTicketAmount());
                    if (!islockCashTicket) {
                        result.addErrorMessage("使用优惠券失败");
                        return result;
                    }
                }

                //判断礼品卡是否锁定成功
                if (orderCreateEntity.getIsUseGiftBalance() == 1) {
                    result = GlobalLogics.getMallCommonLogic().useGiftBalance(cxt.getTicket(), orderMainNo, orderCreateEntity.getGiftBalanceAmount());
                    islockGiftBalance = result.success();
                    if (!islockGiftBalance) return result;
                }

                //锁定礼物兑换
                if (orderCreateEntity.getActiveOrder() == 1) {
                    List<GroupProductEntity> gpList = orderCreateEntity.getOrderDeliverEntities().get(0).getGroupProductEntities();
                    for (GroupProductEntity gp : gpList) {
                        // Products of type 4 skip the gift redemption call, so for them the
                        // success check below reuses the previous result.
                        if (gp.getProductTypeId() != 4) {//类型4的商品不在此处兑换礼物
                            result = GlobalLogics.getMallActiveLogic().UpdateGiftForUsedByDetail(userId, gp.getGiftDetailId(), orderMainNo);
                        }
                        if (!result.success()) {
                            result.addErrorMessage("礼物兑换失败");
                            return result;
                        }
                        // Set after the first redeemed product, so a later failure still triggers
                        // cancellation. The cancel loop covers every product in the first
                        // delivery, not just the ones already redeemed.
                        islockGiftSuccess = true;
                    }
                }

                // 生成订单和订单商品记录
                List<String> sql = new ArrayList<String>();
                //批量插入订单主表、订单子表、订单支付表
                log.debug("开始处理订单相关表(" + orderMainNo + ")......");
                sql.add(buildOrderMain(userId,orderMainNo,createTime,orderCreateEntity));
                sql.addAll(buildOrder(cxt,orderMainNo,createTime,orderCreateEntity));
                sql.addAll(buildOrderPay(cxt,orderMainNo,createTime,orderCreateEntity));

                // The main, order and payment inserts run in one transaction, so the order either
                // exists completely or not at all. Only this result decides whether the locks are
                // released.
                result = getSqlExecutorExtend().updateWithTrans(sql);

                isCreateOrderSuccess = result.success();

                log.debug("写入订单相关表数据(" + orderMainNo + ")结果：" + result.success() + "," + result.getFirstErrorDescription());

                if (isCreateOrderSuccess) {

                    //清除买缓存
                    removeBuyCacheProductGroupEntity(userId,orderCreateEntity.getIsCacheItemType());

                    //更新地址最后使用时间
                    GlobalLogics.getMallConsigneeLogic().updateAddressLastTime(userId, orderCreateEntity.getAddrId());

                    //清除购物车对应商品
                    String orderNo = "";
                    // Ends up holding the spec of the last delivery entity; 6 is used only when
                    // the list is empty.
                    int SPEC = 6;
                    for (OrderDeliverEntity od : orderCreateEntity.getOrderDeliverEntities()) {
                        SPEC = od.getSpec();
                        // Builds a comma-separated list of delivery order numbers. For orders A1
                        // and A2 it becomes "A1,A2," and the trailing comma is cut below.
                        orderNo = orderNo + od.getOrderNo() + ",";
                        for (GroupProductEntity gp : od.getGroupProductEntities()) {
                            if (gp.getShoppingId() != 0) {
                                log.debug("清除购物车已购买的(" + orderMainNo + ")......");
                                GlobalLogics.getMallShoppingCartLogic().removeShoppingCart(cxt, gp.getShoppingId());
                            }
                            // Cleared once per product. The key depends only on the user, so
                            // repeated removals are harmless.
                            SpyMemcachedUtil.getInstance().remove("freegift_cartshopping_" + userId);
                        }
                    }
                    if (!orderNo.isEmpty()) orderNo = orderNo.substring(0, orderNo.length() - 1);

                    //生成订单后续处理
                    orderCreateSuccessAfter(orderMainNo, orderNo, SPEC);
                }

                log.debug("下单过程完成(" + orderMainNo +")......");

                // The order number is attached even when the insert failed, so callers must check
                // success before using it.
                result.setDynamicData(orderMainNo);

            } catch (Exception ex) {
                // The exception is swallowed, and result keeps the value of the last step reached.
                // The finally block still releases locks.
                log.error("触发异常(" + orderMainNo + ")，异常信息："  + ex.getMessage());
                ex.printStackTrace();
            } finally {
                //更新小程序formId
                addMiniProgramFormId(cxt.getUser_id(),orderCreateEntity.getFormId(),1);

                // Cleanup runs whenever the order rows were not written, including early returns
                // and exceptions after some resources were locked. Each flag is set only after its
                // lock succeeded, so only locks actually taken are released.
                if (!isCreateOrderSuccess) {
                    log.error("下单失败，相关处理(" + orderMainNo +")......");
                    if (islockInventory) {
                        log.error("下单失败,开始返回库存(" + orderMainNo + ")......");
                        boolean unrtn = GlobalLogics.getMallCommonLogic().unlockProductInventory(orderMainNo, orderType); //主动归还库存
                        log.error("下单失败,返回库存(" + orderMainNo + ")结果：" + unrtn);
                    }
                    if (islockCashTicket) {
                        log.error("下单失败,开始返回优惠券(" + orderMainNo + ")......");
                        boolean unrtn = GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(userId, orderCreateEntity.getTicketId(), orderMainNo, 1, 0f); //主动归还优惠券
                        log.error("下单失败,返回优惠券(" + orderMainNo + ")结果：" + unrtn);

                    }

                    if (islockGiftBalance) {//返回礼品卡
                        log.error("下单失败,开始返回余额(" + orderMainNo + ")......");
                        ServiceResult unrtn = GlobalLogics.getMallCommonLogic().cancelGiftBalance(cxt.getTicket(), orderMainNo, orderCreateEntity.getGiftBalanceAmount());//主动归还礼品卡
                        log.error("下单失败,返回余额(" + orderMainNo + ")结果：" + unrtn.success() + unrtn.getFirstErrorMessage());
                    }

                    if (islockGiftSuccess){
                        List<GroupProductEntity> gpList = orderCreateEntity.getOrderDeliverEntities().get(0).getGroupProductEntities();
                        for (GroupProductEntity gp:gpList) {//取消礼品的兑换记录
                            GlobalLogics.getMallActiveLogic().UpdateGiftForCancel(userId,gp.getGiftId(), gp.getGiftDetailId(), orderMainNo);
                        }
                    }
                }

            }
        }

        String ticketNo = orderCreateEntity.getTicketNo();
        Map<String,Object> cot = new HashMap<>();
        cot.put("userId",userId);
        cot.put("orderMainNo",orderMainNo);
        cot.put("ticketNo",ticketNo);
        // The submit event is sent for every attempt that reaches this point, whether it succeeded
        // or failed.
        MessageQueue.getInstance().send(SensorsEventConstant.submitOrder,cot);
        return result;
    }

    @Override
    public Record queryMallStoreOrderlist(Context ctx,String orderNo,String kwId,String START_TIME,String END_TIME, int page, int count){
        // Delivery method 100 with status 0, 1 or 16 selects the store orders listed here.
        String sqlCount = "select COUNT(*) AS COUNT1 from t_mall_order o,t_mall_order_main om  where o.ORDER_MAIN_NO=om.ORDER_MAIN_NO and o.DELIVER_ID = 100 and (o.status=1 or o.status=0 or o.status=16) ";
        if(!StringUtil.isEmpty(orderNo)) {
            sqlCount += " and ( o.ORDER_NO='" + sqlValue(orderNo) + "' or o.CONSIGNEE_NAME ='" + sqlValue(orderNo) + "' or  o.CONSIGNEE_PHONE='" + sqlValue(orderNo) + "')";
        }
        if(!StringUtil.isEmpty(START_TIME)){
            sqlCount +=" and o.PICKUP_TIME >='"+sqlValue(START_TIME)+" 00:00:00'";
        }
        if(!StringUtil.isEmpty(END_TIME)) {
            // The end bound compares against midnight of END_TIME, so pickups later on that day
            // are excluded.
            sqlCount += " and o.PICKUP_TIME <='" + sqlValue(END_TIME) + " 00:00:00'";
        }
        if(!StringUtil.isEmpty(kwId)) {
            sqlCount += " and o.DC_ID='" + sqlValue(kwId) + "'";
        }

        int rowNum = (int) Q.map(sqlCount).getInt("COUNT1");

        int page_count = 0;
        if(rowNum > 0){
            // Rounds the page count up. For example, 25 rows at 10 per page gives 3 pages; 0 rows
            // gives 0 pages. A count of 0 would divide by zero.
            if(rowNum%count==0){
                page_count = rowNum / count;
            }else{
                page_count = rowNum / count + 1;
            }
        }

        // These filters must match the count query above, or PAGE_COUNT will not agree with the
        // rows returned.
        String sql ="select o.*,om.CREATE_TIME from t_mall_order o,t_mall_order_main om  where o.ORDER_MAIN_NO=om.ORDER_MAIN_NO and o.DELIVER_ID = 100 and (o.status=1 or o.status=0 or o.status=16) ";
        if(!StringUtil.isEmpty(orderNo)) {
            sql += " and ( o.ORDER_NO='" + sqlValue(orderNo) + "' or o.CONSIGNEE_NAME ='" + sqlValue(orderNo) + "' or  o.CONSIGNEE_PHONE='" + sqlValue(orderNo) + "')";
        }
        if(!StringUtil.isEmpty(START_TIME)){
            sql +=" and o.PICKUP_TIME >='"+sqlValue(START_TIME)+" 00:00:00'";
        }
        if(!StringUtil.isEmpty(END_TIME)) {
            sql += " and o.PICKUP_TIME <='" + sqlValue(END_TIME) + " 00:00:00'";
        }
        if(!StringUtil.isEmpty(kwId)) {
            sql += " and o.DC_ID='" + sqlValue(kwId) + "'";
        }
        int p = 0;
        // Pages 0 and 1 both map to offset 0. For example, page 3 with a count of 10 gives offset
        // 20.
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " order by om.CREATE_TIME desc LIMIT " + p + "," +count + " ";

        RecordSet storeOrderList = Q.list(sql);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE",1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE",count);
        out_rec.put("DATAS",storeOrderList);
        return out_rec;
    }


    @Override
    public Record cancelStoreOrder(String customerId, String orderMainNo, int source, int orderType){
        String sql = "select status from t_mall_order_main where ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"' and CUSTOMER_ID='"+sqlValue(customerId)+"'" ;
        boolean b = false;
        // Returns -10 when no order matches this customer and number, so an unknown order or
        // another customer's order is never cancelled.
        int status = (int) getSqlExecutor_Read().executeIntScalar(sql, -10L);
        // Only status 16 can be cancelled here. Stock is returned first, and the status is set to
        // 0 only after stock was returned.
        if(status == 16){
            boolean invSuccess = false;
            try {
                invSuccess = GlobalLogics.getMallCommonLogic().unlockProductInventory(orderMainNo, orderType);
                if(!invSuccess)
                    throw new Exception("归还库存失败");

                if(invSuccess)
                {
                    //更新库存成功更新订单状态
                    List<String> updateSql = new ArrayList<>();
                    updateSql.add("update t_mall_order_main set CANCEL_TIME='"+ DateUtils.now()+"', status="+0+" where ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'");
                    updateSql.add("update t_mall_order set CANCEL_TIME='"+DateUtils.now()+"', status="+0+" where ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'");

                    b = getSqlExecutorExtend().updateWithTrans(updateSql).success();
                    if(!b)
                        throw new Exception("取消订单失败");
                }
            }catch (Exception e){}
        }
        return Record.of("status", b?1:0, "message", b?"成功取消订单":"订单取消失败");
    }

    @Override
    public RecordSet batchActiveOrder() {
        RecordSet rs = new RecordSet();
        // Reprocesses paid orders of class 2 and status 3 paid after the fixed cutoff. Each
        // order's outcome is reported as a string.
        List<t_mall_order_main> list = getSqlExecutorExtend_Read().queryList(t_mall_order_main.class, "select * from t_mall_order_main where ORDER_CLASS=2 and status=3 and pay_time>'2017-06-22'");
        for (t_mall_order_main orderMain : list) {
            boolean b = GlobalLogics.getMallActiveLogic().activePaySuccessRecord(orderMain, null);
            rs.add(Record.of("ordermianno", orderMain.getOrderMainNo(), "status", String.valueOf(b)));
        }
        return rs;
    }

    @Override
    public RecordSet getOrderPayByOrderMainNo(String orderMainNo) {
        // Payment rows are returned ordered by payment type id.
        String sql = "select * from t_mall_order_pay where ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"' order by PAYTYPE_ID asc";
        return getSqlExecutor().executeRecordSet(sql);
    }

    @Override
    public Record setLongPeriodBuyToPayCache(Context ctx, String product, int typeId,String kwId ,String buyType,String bindCode, String inviteId) {
        CacheItemType cacheItemType = new CacheItemType();
        cacheItemType.setTypeId(typeId);
        cacheItemType.setBindCode(bindCode);
        cacheItemType.setKwId(kwId);
        cacheItemType.setStoreId(buyType);
        cacheItemType.setInviteId(inviteId);
        log.info("下单缓存内容：cachetype："+typeId+",内容："+product);
        ServiceResult result = GlobalLogics.getMallOrderLogic().setBuyProductOrGroup(ctx,product,cacheItemType);
        if(result.success()){
            String url = "";
            String web = "http://"+ GlobalConfig.get().getString("server.web.host","wechat.mall.example");
            //如果是线下付款码推广活动
            if(typeId == CacheItemConstants.buyCacheKeyType.offlineBuy){
                Record active = GlobalLogics.getMallActiveLogic().getActiveByBindCodeOrActiveBindCode(bindCode);
                Record qrCode = GlobalLogics.getMallActiveLogic().getActiveQrCode(bindCode);
                t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(ctx.getUser_id(), 300);
                // A missing customer is treated as not subscribed.
                int subscribe = customer==null?0:customer.getSubscribe();

                // A 20-character random suffix gives a key that cannot be guessed for the cached
                // payment page data. The page receives only the key through the mk parameter.
                String mk = "setlongperiodbuytopaycache_9_"+RandomUtils.generateMixString(20);
                Record r = new Record();
                r.put("subscribe", subscribe);
                r.put("bindCode", bindCode);
                r.put("isCache", typeId);
                r.put("activeNo", active.getString("ACTIVE_NO", ""));
                r.put("qrcodeUrl", ImageMerge.getImageResoure(qrCode.getString("QRCODE_IMAGE_URL")));
                SpyMemcachedUtil.getInstance().put(mk,r);

                url = web + "/active/activepayment.html?mk=" + mk;
            }
            // The dynamic data of a successful cache call is the cache id used in the store pickup
            // URL. Other type ids return an empty url.
            String cacheId = result.getDynamicData().toString();
            //如果是门店自提
            if(typeId == CacheItemConstants.buyCacheKeyType.storePay){
                // Store pickup always uses channel 128 in the payment URL.
                url = web + "/topay.html?type=1&isCache="+typeId+"&bindCode="+bindCode+"&cacheId="+cacheId+"&channelId=128";
            }

            return Record.of("status",1,"message","","url",url, "cacheId",cacheId);
        }
        return Record.of("status",0,"message",result.getFirstErrorMessage(),"url","","cacheId","");
    }

    @Override
    public Record setLongPeriodBuyToPayCache(Context ctx, String product, int typeId,String kwId ,String buyType,String bindCode) {

        // Same as the full overload with an empty invite id.
        return setLongPeriodBuyToPayCache(ctx, product, typeId, kwId, buyType, bindCode, "");
    }

    @Override
    public Record getOrderMainByCacheId(String cacheId) {
        // An empty cache id is answered without querying.
        if(cacheId.isEmpty())
            return Record.of("isExistsOrder",0);

        String sql = "select * from t_mall_order_main where CACHE_ID='"+sqlValue(cacheId)+"'";
        Record r = getSqlExecutor_Read().executeRecord(sql, 2);
        // An empty record means no order was created from this cache id. Otherwise the order
        // columns are returned along with the flag.
        if(r.size()==0)
            r.put("isExistsOrder",0);
        else
            r.put("isExistsOrder",1);

        return r;
    }




	@Override
	public RecordSet getCustomerOrderListV2(String customerId, int statusClass, int pageSize, int pageCount)
	{
		// pageCount is 1-based, and 0 is treated like 1. For example, pageCount 3 with pageSize 10
		// gives offset 20.
		int p = 0;
		if (pageCount==0 || pageCount==1) {
			p = 0;
		}
		else{
			p = (pageCount - 1)*pageSize;
		}

		String status = "";
		if(statusClass != 0){
			StringBuffer sb = new StringBuffer();
			int[] arr = OrderConstants.OrderStatusClass.getStatusClass(statusClass);
			for(int i=0;i<arr.length;i++){
				sb.append(arr[i]);
				sb.append(",");
			}

			String newStr = sb.toString();
			// Drops the trailing comma, so classes {1,2} become "1,2" for the IN list.
			newStr = newStr.substring(0, newStr.length()-1);
			if(!newStr.isEmpty()){
				status = " and t1.STATUS in(" + newStr+") ";
			}
		}

		String sql = "select t1.CHANNEL_ID,t1.ORDER_MAIN_NO,t1.`STATUS`,t1.CREATE_TIME,t1.FREIGHT,t1.TOTAL_AMOUNT,t1.DELIVER_COUNT deliverCount," +
			"t1.DELIVER_PERIOD as deliverPeriod,t1.PAY_AMOUNT,'' as CHANNEL_CUSTOMER_ID,t1.ORDER_CLASS,t1.ORDER_SOURCE   from t_mall_order_main t1 " +
			" where t1.ISSHOW=1 and STATUS>=0 and t1.CUSTOMER_ID='"+escapeSqlLiteral(customerId)+"' "+status+" order by t1.CREATE_TIME DESC limit "+p + "," + pageSize;
		final RecordSet orderMains = getSqlExecutor_Read().executeRecordSet(sql, null);
		final RecordSet rmRecordSet = new RecordSet();

		// Each task only writes into its own orderMain record. The one shared collection is
		// rmRecordSet, which is why additions to it are synchronized.
		ExecutorService pool =  Executors.newFixedThreadPool(10);
		for(final Record orderMain:orderMains)
		{

			// statusClass and customerId are read inside the task, which compiles because they are
			// effectively final.
			pool.execute(new Runnable() {
				@Override
				public void run() {

					String strSql="SELECT 1 from t_mall_active_order_record r where r.ORDER_MAIN_NO='"+orderMain.getString("ORDER_MAIN_NO","")+"' and r.`STATUS`=2 ";
					if(exists(strSql,60*60*8))
					{
						orderMain.put("canShare",2);
					}
					else
					{
						orderMain.put("canShare",1);
					}


					t_mall_channel channel =queryEntity(t_mall_channel.class,(int)orderMain.getInt("CHANNEL_ID"),true,60*60*8);
					if(channel!=null)
					{
						orderMain.put("channelName",channel.getChannelName());
					}
					else
					{
						orderMain.put("channelName","");
					}

					orderMain.put("statusName",OrderStatusClass.getStatusClassNameByStatus((int)orderMain.getInt("STATUS")));
					int statusClass1  = OrderStatusClass.getStatusClassByStatus((int)orderMain.getInt("STATUS"));
					orderMain.put("statusClass",statusClass1);

					// Status 1 orders get the remaining payment time in seconds. The deadline is
					// the configured minutes minus one after CREATE_TIME. With the default of 30
					// that is 29 minutes, i.e. 1740 s.
					if(orderMain.getInt("STATUS") == 1){

						/*
						 * 显示剩余支付时间
						 */
						int cancelTimes = (int)GlobalConfig.get().getInt("mirifen.cancelOrderTime",30)-1;
						long i= DateUtils.getDateDiffSecond(DateUtils.now(),DateUtils.getAddDateBySecond(orderMain.getString("CREATE_TIME"),cancelTimes*60,"yyyy-MM-dd HH:mm:ss"));
						//当前时间大于过期时间
						if(i<0)
						{
							// Past the deadline the countdown is clamped to 0 rather than going
							// negative.
							i=0l;
						}
						orderMain.put("cancelTimes",i);
						if(i==0l){
							// At zero the order is shown with the status class of status 0, even
							// though the stored STATUS is still 1.
							statusClass1  = OrderStatusClass.getStatusClassByStatus(0);
							orderMain.put("statusClass",statusClass1);
						}
						
					}else
					{
						orderMain.put("cancelTimes","");
					}



					RecordSet curOrders = getSubOrder(orderMain.getString("ORDER_MAIN_NO"));
					// When a sub order is flagged isOn=1, only that one is listed, together with
					// its edit flag and formatted delivery date.
					Record curOrder = curOrders.find("isOn",1);
					if(curOrder !=null)
					{
						boolean isEdit = iseditOrder(curOrder,customerId);
						curOrder.put("isEdit",isEdit? 1 : 0);
						curOrder.put("DELIVER_DATE",curOrder.getString("DELIVER_DATE"));
						curOrder.put("deliverDateShow",DateUtils.formatDate(curOrder.getString("DELIVER_DATE"),"MM月dd日"));
						orderMain.put("subOrder", RecordSet.of(curOrder));
					}


					// A single-delivery order lists all its sub orders, replacing the isOn
					// selection made above.
					if(orderMain.getInt("deliverCount") ==1)
					{
						orderMain.put("subOrder", curOrders);
					}

					// If no sub order was attached above, getRecordSet("subOrder") is iterated as
					// returned and the per-product fields are not set.
					for(Record sub :orderMain.getRecordSet("subOrder"))
					{
						String sqlProduct = "select t2.PRO_TYPE_ID,t2.PRO_DW,t1.GROUP_ID,t1.GROUP_TYPE,t1.PRODUCT_ID,t1.PRODUCT_NAME,t1.ORIGINAL_PRICE UNIT_PRICE, t1.QUANTITY QUANTITY," +
							"t1.TOTAL_PRICE as TOTAL_PRICE,t2.TRANSPORT_TYPE  from t_mall_order_product t1 " +
							"left join t_sys_product t2 on t1.PRODUCT_ID=t2.PRO_ID " +
							"where t1.ORDER_NO='"+sub.getString("ORDER_NO")+"'";

						RecordSet products = getSqlExecutor_Read().executeRecordSet(sqlProduct,100);
						int orderProType = 1 ;

						for(Record r:products)
						{
							String proId = r.getString("PRODUCT_ID");
							// For group type 2 the picture is looked up by GROUP_ID instead of
							// PRODUCT_ID.
							if(r.getInt("GROUP_TYPE") == 2){
								proId = r.getString("GROUP_ID");
							}

							GlobalLogics.getMallProductLogic().getProductPic(proId,r,5, true);
						}

						// 没有运输类型为1的商品
						if(products.find0("TRANSPORT_TYPE",1).size() == 0){
							orderProType = 2;
						}
						orderMain.put("orderProType",orderProType);

						orderMain.put("OPEN_CITY_STATUS", GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(curOrders.getFirstRecord().getString("CONSIGNEE_AREAID")).getInt("OPEN_CITY_STATUS"));

						//发货日期
						if(orderMain.getInt("orderProType") ==2)
						{
							Record printTime = getSqlExecutor_Read().executeRecord("SELECT print_time from t_mall_order_package_printrecord " +
									" where order_no='" + orderMain.getString("curorderno") + "' and DEAL=1 limit 1",300);
							if(printTime.size() >0)
							{
								orderMain.put("deliverDateShow","已于"+DateUtils.formatDate(printTime.getString("print_time"), "MM月dd日HH:00")+"出库");
							}
							else
							{
								orderMain.put("deliverDateShow",GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
							}

						}

						if( orderMain.getInt("orderProType") == 1 ){
							if( orderMain.getInt("OPEN_CITY_STATUS") == 1 ){
								long  ay =  DateUtils.getDateDiff(orderMain.getString("CREATE_TIME"),orderMain.getString("DELIVER_DATE"));
								if(ay >2)
								{
									orderMain.put("deliverDateShow",GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
								}
								else
								{
									orderMain.put("deliverDateShow",GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
								}
							}
						}
						sub.put("products",products);


						// statusClass must be set before the next line reads it back to get the
						// class name.
						sub.put("statusClass", OrderStatusClass.getStatusClassByStatus((int)sub.getInt("STATUS")));
						sub.put("statusClassName", OrderStatusClass.getStatusClassName((int)sub.getInt("statusClass")));
						// For completed sub orders (STATUS 16), ORDER_CLASS 4 or an
						// already-evaluated sub order is shown as class 7. Only unevaluated ones
						// keep isEvaluate 0.
						if(sub.getInt("STATUS") == 16){  //已完成

							if(orderMain.getInt("ORDER_CLASS") ==4){
								sub.put("statusClass", 7);
								sub.put("statusClassName", OrderStatusClass.getStatusClassName(7));
							}else if ( sub.getInt("evaluate_status") == 0 ){  //未评论
								sub.put("isEvaluate", 0);
							}else{
								sub.put("isEvaluate", "1");
								sub.put("statusClass", 7);
								sub.put("statusClassName", OrderStatusClass.getStatusClassName(7));
							}

						}else{
							sub.put("isEvaluate", "1");
						}
					}


					// For status class 4, an order is kept only if some sub order is completed and
					// still has isEvaluate "0". All others are collected for removal.
					if(statusClass ==4){
						Boolean showEvaluate = false;
						for(int i =0 ;i<curOrders.size();i++ ){
							showEvaluate = (showEvaluate)||( "0".equals( curOrders.get(i).getString("isEvaluate") )&&curOrders.get(i).getInt("STATUS")==16);
						}
						if( showEvaluate == false ){ //需要删除
							// 多个线程共用同一个集合
							synchronized (rmRecordSet) {
								rmRecordSet.add(orderMain);
							}
						}
					}
				}
			});

		}

		// No new tasks are accepted after shutdown. The loop waits in 2-second steps until every
		// task has finished, so removal and the return below see fully populated records.
		pool.shutdown();
		boolean loop = true;
		try {
			do {
				loop = !pool.awaitTermination(2, TimeUnit.SECONDS);
			} while (loop);
		} catch (Exception e) {
			e.printStackTrace();
		}

		orderMains.remove(rmRecordSet);

		return orderMains;
	}

	@Override
	public boolean existsOrderMainByOrderSource(String customerId, int orderSource)
	{
		// True as soon as any order row exists for this customer and source.
		String sql="select ORDER_MAIN_NO from t_mall_order_main where customer_id='"+escapeSqlLiteral(customerId)+"' and ORDER_SOURCE='"+orderSource+"'";
		Record r=getSqlExecutor_Read().executeRecord(sql,2);
		if(r.size()==0)
			return false;
		return true;
	}


	@Override
	public ServiceResult alipaytoPay(HttpServletRequest httpRequest, HttpServletResponse httpResponse,Context cxt,t_mall_order_pay orderPay) {

		ServiceResult result = new ServiceResult();
		String user_id=cxt.getUser_id();
		// 14 minutes, kept in step with timeoutExpress "14m". An order older than this relative to
		// CREATE_TIME is rejected with code "4".
		final  int expireTime = 14*60;
		String timeoutExpress= "14m";
		int userTerminal = cxt.getTerminal();
		// orderPay may be null, so the main order is only loaded when it exists.
		Record orderMain = orderPay == null ? null : GlobalLogics.getMallOrderLogic().getOrderMain(orderPay.getOrderMainNo());

		try {

			if(orderPay== null ||orderMain.size() ==0 )
			{
				result.addErrorMessage("支付失败，没有支付信息");
				// Dynamic data "4" is the failure code returned on every error path in this
				// method.
				result.setDynamicData("4");
				return result;
			}

			String tradeNo = orderPay.getTradeNo();

			String createTime = orderMain.getString("CREATE_TIME");
			Record alirequest = new Record();

			if(DateUtils.dateToTimestamp(DateUtils.getAddDateBySecond(createTime, expireTime, "yyyy-MM-dd HH:mm:ss")) <= DateUtils.dateToTimestamp(DateUtils.now()))
			{
				result.addErrorMessage("支付失败，超过有效期");
				result.setDynamicData("4");
			}
			else
			{
				t_mall_order_pay_record payRecord = queryEntity(t_mall_order_pay_record.class, tradeNo);

				// With no earlier pay record, the TRADE_NO already stored on orderPay is used as
				// out_trade_no.
				if(payRecord != null)
				{
					// A stored Alipay form is replayed only for the same terminal and the Alipay
					// pay type. Otherwise a fresh trade number is generated, so the new request
					// does not reuse an out_trade_no already sent with different content.
					if((int)orderMain.getInt("USER_TERMINAL")==userTerminal
							&&payRecord.getPaytypeId()==OrderConstants.OrderPayType.aliType)
					{
						if(!payRecord.getSendContent().isEmpty())
						{
							alirequest.put("alipay_CHARSET","utf-8");
							alirequest.put("alipay_form",payRecord.getSendContent());
							alirequest.put("alipay_url",payRecord.getSendUrl());
							result.setDynamicData(alirequest);
							return result;
						}

						tradeNo = RandomUtils.generateStrId();

					}
					else
					{

						tradeNo = RandomUtils.generateStrId();

					}
				}

				WapPayRequestEntity wapPayRequestEntity =new WapPayRequestEntity();
				wapPayRequestEntity.setOut_trade_no(tradeNo);
				// The main order number is passed back by Alipay in passback_params. The
				// notification handler uses it to locate the order.
				wapPayRequestEntity.setPassback_params(orderPay.getOrderMainNo());
				wapPayRequestEntity.setSubject("乐纯wepApp商城订单");
				wapPayRequestEntity.setTotal_amount(orderPay.getPayamount().floatValue());


				 result =AlipayWapPay.getInstance().pay(httpRequest, httpResponse, wapPayRequestEntity);




				if(!result.success())
				{

					result.addErrorMessage("支付失败，请求支付宝失败");
					result.setDynamicData("4");
					return result;
				}

				 alirequest = (Record) result.getDynamicData();

				// The pay record insert and the TRADE_NO update run in one transaction, so the
				// notification's lookup by TRADE_NO finds the row that holds the form.
				List<String> sql=new ArrayList<>();
				sql.add("insert into t_mall_order_pay_record(PAYRECORD_ID,ORDER_MAIN_NO,PAY_ID,CREATE_TIME,SEND_CONTENT,RETURN_CONTENT,SEND_URL,PAYTYPE_ID) " +
						" values('"+tradeNo+"','"+orderPay.getOrderMainNo()+"','"+orderPay.getPayId()+"','"+DateUtils.now()+"','"+escapeSqlLiteral(alirequest.getString("alipay_form"))+"','','"+escapeSqlLiteral(alirequest.getString("alipay_url"))+"',"+orderPay.getPaytypeId()+")");

				sql.add("update t_mall_order_pay set TRADE_NO='"+tradeNo+"' where PAY_ID='"+orderPay.getPayId()+"'");
				result=getSqlExecutorExtend().updateWithTrans(sql);
				// On success the caller receives the form and URL regardless of the transaction
				// result object that replaced it.
				result.setDynamicData(alirequest);


			}

		}
		catch (Exception e)
		{
			// Exceptions are only printed, and whatever result was built so far is returned.
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public ServiceResult aliPayNotifyOrderPaySuccess(Map<String, String> resultMap, String tradeNo, HttpServletRequest req,boolean isUpdateCancelOrder)
	{

		ServiceResult result = new ServiceResult();
		// "0" means not processed. Non-success trade statuses return it without an error message.
		result.setDynamicData("0");
		try {

			String app_id = resultMap.get("app_id");

			String outTradeNo = resultMap.get("out_trade_no");

			String thirthTradeNo = resultMap.get("trade_no");
			String buyer_id = resultMap.get("buyer_id");
			String buyer_logon_id = resultMap.get("buyer_logon_id");
			String seller_id = resultMap.get("seller_id");
			String seller_email = resultMap.get("seller_email");
			String trade_status = resultMap.get("trade_status");
			double total_amount = Double.valueOf(resultMap.get("total_amount"));
			float receipt_amount = Float.valueOf(resultMap.get("receipt_amount"));
			String gmt_payment = resultMap.get("gmt_payment");
			String passback_params =  resultMap.get("passback_params");

			// 支付成功
			if (!(trade_status.equalsIgnoreCase("TRADE_SUCCESS")
					|| trade_status.equalsIgnoreCase("TRADE_FINISHED"))) {
				return result;
			}

			String sql = "select ISSUCCESS,PAYAMOUNT from t_mall_order_pay where TRADE_NO='" + escapeSqlLiteral(tradeNo) + "' and ORDER_MAIN_NO='"+escapeSqlLiteral(passback_params)
					+ "' and PAYTYPE_ID=" + OrderConstants.OrderPayType.aliType;

			String sqlorder = "select ORDER_MAIN_NO,status from t_mall_order_main where ORDER_MAIN_NO='" + escapeSqlLiteral(passback_params)
					+ "'";

			Record pay = getSqlExecutor().executeRecord(sql, null);

			if (pay.size() == 0) {
				result.addErrorMessage("支付信息不存在");
				return result;
			}

			int success = Integer.valueOf(pay.getString("ISSUCCESS"));
			// The stored amount is read to 2 decimals and compared exactly with total_amount. For
			// example, 12.50 matches "12.5", but any rounding difference is rejected.
			double amount = pay.getFloat("PAYAMOUNT", 2);

			if (amount != total_amount) {
				result.addErrorMessage("金额不正确");
				return result;

			}
			Record o = getSqlExecutor().executeRecord(sqlorder);
			if (o.size() == 0) {
				result.addErrorMessage("主订单不存在");
				return result;

			}

			int status = (int) o.getInt("status");

			// 订单已经被支付
			if (success == 1 && status >= 3) {
				// 已经处理过了
				result.setDynamicData("1");
				return result;
			}
             //判断是否允许支付 并且未支付
			else if (((isUpdateCancelOrder&&status == 0) || status == 1) && success != 1) {

				List<String> update = new ArrayList<>();
				update.add("update t_mall_order_pay set ISSUCCESS=1,SUCCESS_TIME='" + escapeSqlLiteral(gmt_payment)
						+ "',THIRD_TRADE_NO='" + escapeSqlLiteral(thirthTradeNo) + "'" + " where TRADE_NO='" + escapeSqlLiteral(tradeNo) + "' and ORDER_MAIN_NO='"+escapeSqlLiteral(passback_params)
						+ "' and PAYTYPE_ID=" + OrderConstants.OrderPayType.aliType);
				// The pay row, the main order and its sub orders move to status 3 together in one
				// transaction.
				update.add("update t_mall_order_main"
					+ " set status=3,PAY_TIME='" + escapeSqlLiteral(gmt_payment) + "' where ORDER_MAIN_NO='" + escapeSqlLiteral(passback_params)+"'");
				update.add("update t_mall_order set status=3 where ORDER_MAIN_NO='" + escapeSqlLiteral(passback_params)+"'");
				result = getSqlExecutorExtend().updateWithTrans(update);
				if(result.success())
				{
					// Follow-up work runs only after the transaction has committed.
					paySuccessAfter(passback_params,req);
				}
				return result;

			} else {
				result.addErrorMessage("订单状态错误");
				return result;
			}

		}
		catch (Exception e)
		{
			result.addErrorMessage("支付结果请求异常");
			e.printStackTrace();
			return result;
		}

	}





	@Override
	public ServiceResult createOrder(HttpServletRequest req, QueryParams qp, Context ctx) {
		ServiceResult result = new ServiceResult();
		Record rd = new Record();
		int activeOrder = (int)qp.getInt("activeOrder",0);
		rd.put("addrId", qp.getString("addrId", ""));
		rd.put("deliver", qp.getString("deliver", ""));
		// Active orders ignore the cash coupon and the gift balance flag, so they never pay with
		// either.
		rd.put("cashno", activeOrder == 1 ? "" : qp.getString("cashno", ""));
		//需要根据前端userTerminal 转化channelId
		int channelId = (int)qp.getInt("channelId", 1);
		// userTerminal only overrides the channel when the caller left channelId at its default of
		// 1; any explicit channelId wins.
		if(channelId==1){
				if(qp.getInt("userTerminal", 1)==2)
					channelId=ChannelConstants.android;
				if(qp.getInt("userTerminal", 1)==3)
					channelId=ChannelConstants.web;
				if(qp.getInt("userTerminal", 1)==4)
					channelId=ChannelConstants.miniProgram;
				if(qp.getInt("userTerminal", 1)==5)
					channelId=ChannelConstants.wap;
				if(qp.getInt("userTerminal", 1)==6)
					channelId=ChannelConstants.ios;
		}
		rd.put("channelId", channelId);

		rd.put("buyType", 0);
		rd.put("orderType", 1);
		rd.put("payType", qp.getInt("payType", 2l));
		rd.put("isgiftBalance", activeOrder == 1 ? 0l : qp.getInt("isgift", 0l));
		rd.put("paypassword", qp.getString("paypassword", ""));
		rd.put("isCache", qp.getInt("isCache", 0l));
		rd.put("orderClass", 1);
		rd.put("activeOrder", activeOrder);
		rd.put("formId", qp.getString("formId", "")); // 小程序支付ID
		rd.put("cacheId", qp.getString("cacheId", ""));
		String isOpenOrderPlan = qp.getString("isOpenOrderPlan", "-1");
		rd.put("isOpenOrderPlan", isOpenOrderPlan);
		String bindcode = qp.getString("bindCode", "");
		rd.put("bindcode", bindcode);
		//添加客户端来源标示
		rd.put("userTerminal", qp.getInt("userTerminal", 1));
		rd.put("platFormId",qp.getInt("platFormId", 1));
		//邀请id
		log.info("团购订单邀请Id="+qp.getString("inviteId", ""));
		rd.put("inviteId",qp.getString("inviteId", ""));

		// Uses the raw channelId parameter, not the one remapped from userTerminal, so
		// userTerminal 4 alone does not select the mini program branch.
		if(qp.getInt("channelId", 1)==ChannelConstants.miniProgram) {
			if("14".equals(qp.getString("cacheId", ""))) {
				rd.put("orderSource", 14);
			}
			else {
				rd.put("orderSource", 8);
			}
		} else {
			rd.put("orderSource", qp.getInt("isCache", 0l));
		}
		// 从cookie中获取绑定码
		Cookie cookie = Cookies.getCookie(req, "mirifen_bindcode");
		if (cookie != null && cookie.getValue() != null)
			rd.put("cookieBindCode", cookie.getValue());

		// 秒杀活动单单品购
		if (qp.getInt("isCache", 0) == CacheItemConstants.buyCacheKeyType.normal
				|| qp.getInt("isCache", 0) == CacheItemConstants.buyCacheKeyType.flashBuy) {
			if (qp.containsKey("promotionProductId")) {
				String mainId = qp.getString("promotionProductId", "");
				if (!mainId.isEmpty()) {
					rd.put("promotion", RecordSet.of(
							Record.of("promotionProductId", qp.getString("promotionProductId", ""), "quantity",
									(int) qp.getInt("quantity", 1))));
				}
			}
		}
		// 团购单品购
		if (!rd.containsKey("promotion")) {
			if (qp.getInt("isCache", 0) == CacheItemConstants.buyCacheKeyType.normal) {
				if (qp.containsKey("groupId")) {
					String groupId = qp.getString("groupId", "");
					if (!groupId.isEmpty()) {
						rd.put("group", RecordSet.of(Record.of("groupId", qp.getString("groupId", ""), "quantity",
								(int) qp.getInt("quantity", 1))));
					}
				}
			}
		}
		// 赠品转换
		try {
			// freegift arrives URL-encoded JSON; an empty value or an empty array like [] is
			// skipped, and any decode or parse failure aborts order creation before the order is
			// logged.
			String freeGift = URLDecoder.decode(qp.getString("freegift", ""), "UTF-8");
			if (!freeGift.replace("[", "").replace("]", "").isEmpty())
				rd.put("freegift", JsonUtils.fromJson(freeGift, RecordSet.class));
		} catch (Exception e) {
			result.addErrorMessage("赠品转换失败");
			return result;
		}

		// Logs the request before creation and the outcome after, so a failed creation still
		// leaves both entries.
		GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", false, "Import", "json:" + rd.toString());
		result = GlobalLogics.getMallOrderLogic().createOrder(req, ctx, rd);
		GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", result.success(), "Import",
				result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());
		System.out.println("json:" + result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());
		return result;
	}

	/**
	 * 支付宝退款
	 * @param tradeBillNo	支付单号
	 * @param refundBillNo	退款单号
	 * @param orderAmount		待退款订单总金额
	 * @param refundAmount	此次退款金额
	 * @param userId				用户编号
	 */
	@Override
	public ServiceResult aliPayRefund(String tradeBillNo,String refundBillNo,float orderAmount,float refundAmount,String userId){
		ServiceResult result = new ServiceResult();
		//判断是否被退款
		Record pay = getSqlExecutor().executeRecord("select * from t_mall_refund_record where TRADE_BILL_NO='"+escapeSqlString(tradeBillNo)+"' and REFUND_BILL_NO='"+escapeSqlString(refundBillNo)+"'", null);
		// A lookup with no row returns an empty record; the check only blocks when a successful
		// refund already exists for this trade and refund number pair.
		if(pay.getInt("ISSUCCESS")==1){
			result.addErrorMessage("该退款单号已经退款，不能重复退款");
			return result;
		}
		//申请退款
		AlipayTradeRefundResponse response = AlipayWapPay.getInstance().alipayRefundOrder(tradeBillNo, refundBillNo, orderAmount, refundAmount, userId);
		//成功
		if(response.isSuccess()){
			// An earlier failed attempt for the same pair is deleted so only one record per pair
			// remains after success.
			if(pay.size()>0){
				//删除
				getSqlExecutor().executeUpdate("delete from t_mall_refund_record where REFUND_RECORD_ID='"+escapeSqlString(pay.getString("REFUND_RECORD_ID"))+"'");
			}
			//添加
			String json = Record.of("tradeBillNo",tradeBillNo,"refundBillNo",refundBillNo,"orderAmount",orderAmount,"refundAmount",refundAmount,"userId",userId).toString();
			String sql = "insert into t_mall_refund_record(REFUND_RECORD_ID,TRADE_BILL_NO,REFUND_BILL_NO" +
		",ORDER_AMOUNT,REFUND_AMOUNT,ISSUCCESS,CREATE_TIME,WECHAT_TRADE_ID" +
		",WECHAT_APPLY_AMOUNT,WECHAT_FACT_AMOUNT,SEND_DATA,RECEIVE_DATA" +
		") values('"+RandomUtils.generateStrId()+"',"
		+ "'"+escapeSqlString(tradeBillNo)+"','"+escapeSqlString(refundBillNo)+"',"+orderAmount+","+refundAmount+",1"
		+ ",'"+DateUtils.now()+"','"+escapeSqlString(response.getTradeNo())+"',"+response.getRefundFee()+","+response.getRefundFee()+",'"+escapeSqlString(json)+"','"+escapeSqlString(response.getBody())+"')";
			result = getSqlExecutorExtend().updateWithTrans(sql);
			result.setDynamicData(response.getTradeNo());
		}
		// When the gateway reports failure nothing is written and an empty result is returned.
		return result;
	}
	/**
	 * isFirstPay is not passed on; every call goes to the overload with 0.
	 */
	@Override
	public Record pay(Context ctx, String orderMainNo, boolean isFirstPay, HttpServletRequest req) {
		return pay(ctx, orderMainNo, req, 0);
	}
	// 更新支付记录的支付方式
	private boolean updateOrderPayPayType(String payId, int payType) {
		String sql = "update t_mall_order_pay set PAYTYPE_ID=" + payType + ",PAYTYPE_NAME='"
				+ escapeSqlString(OrderConstants.OrderPayType.getPayTypeName(payType)) + "' where PAY_ID='" + escapeSqlString(payId) + "'";
		return getSqlExecutorExtend().updateWithTrans(sql).success();
	}


	@Override
	public t_mall_order_pay getOrderPay(String tradeNo) {
		String sql = "select * from t_mall_order_pay where trade_no='"+escapeSqlString(tradeNo)+"'";
		return getSqlExecutorExtend_Read().query(t_mall_order_pay.class, sql);
	}

	@Override
	public ServiceResult autoEvaluate() {
		// Orders completed before midnight 30 days ago are auto-evaluated; for example, on a run
		// dated the 31st the cutoff is 00:00:00 on the 1st.
		Integer days = -30;
		String date = DateUtils.getAddDateByDay(new Date(),days, "yyyy-MM-dd") + " 00:00:00";
		String sql = "INSERT INTO `lechen-user-account`.user_evaluate(`user_id`, `order_main_no`, `order_no`, `province`, `city`, `area`, `flag`, `evaluate`, `good_tags`, `bad_tags`,`AUTO_EVALUATE`, `create_time`) " +
				"SELECT DISTINCT (SELECT CUSTOMER_ID FROM t_mall_order_main WHERE ORDER_MAIN_NO = t1.ORDER_MAIN_NO) AS user_id, ORDER_MAIN_NO AS order_main_no,ORDER_NO AS order_no,CONSIGNEE_PROVINCENAME AS province, " +
				"CONSIGNEE_CITYNAME AS city,CONSIGNEE_AREANAME AS area,5 AS flag,'' AS evaluate, '' AS good_tags,'' AS bad_tags,1 AS AUTO_EVALUATE,CONCAT(CURRENT_DATE(),' ',CURRENT_TIME()) AS create_time " +
				"FROM t_mall_order t1 WHERE ORDER_MAIN_NO in (SELECT A.ORDER_MAIN_NO FROM (SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE DELIVER_COUNT > 0 AND ORDER_CLASS = 1 AND " +
				"STATUS IN (13, 15, 16)) AS A) AND `STATUS` = 16 AND COMPLETE_TIME < '"+date+"' AND ORDER_NO NOT IN (SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate)";
		// Selects the same orders as the first statement, so it runs before it inside the
		// transaction list (after it, the NOT IN filter here would exclude those orders).
		String sql2 = "INSERT INTO `lechen-user-account`.`user_evaluate_product` (`ORDER_NO`, `PRODUCT_ID`, `PRODCUT_NAME`, `PRODCUT_FLAG`, `PRODUCT_COMMENT`, `AUTO_EVALUATE`,`CREATE_TIME`) " +
				"SELECT DISTINCT p1.ORDER_NO,p2.PRODUCT_ID,(SELECT PRO_NAME FROM t_sys_product WHERE PRO_ID = p2.PRODUCT_ID) AS PRODUCT_NAME,p1.PRODUCT_FLAG,p1.PRODUCT_COMMENT,1 AS AUTO_EVALUATE,p1.CREATE_TIME " +
				"FROM " +
				"(select distinct ORDER_NO,5 AS PRODUCT_FLAG,'' AS PRODUCT_COMMENT,CONCAT(CURRENT_DATE(),' ',CURRENT_TIME()) AS CREATE_TIME FROM t_mall_order t1 " +
				"WHERE ORDER_MAIN_NO in (SELECT A.ORDER_MAIN_NO from (SELECT ORDER_MAIN_NO from t_mall_order_main where DELIVER_COUNT > 0 AND ORDER_CLASS = 1 AND STATUS IN (13, 15, 16)) as A) "+
				" AND `STATUS` = 16 AND COMPLETE_TIME < '"+date+"' AND ORDER_NO not in (SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate) ) p1 " +
				"LEFT JOIN t_mall_order_group_product p2 ON p1.order_no = p2.order_no  ";
		List<String> sqls = new ArrayList<String>();
		sqls.add(sql2);
		sqls.add(sql);
		// Both inserts run in one transaction, so evaluations and product evaluations are written
		// together or not at all.
		ServiceResult sr = getSqlExecutorExtend().updateWithTrans(sqls);
		return sr;
	}

	@Override
	public void changeEvaluateStatus(String orderNo) {
		String sql = "UPDATE t_mall_order SET EVALUATE_STATUS = 1 WHERE ORDER_NO = '"+escapeSqlString(orderNo)+"'";
		getSqlExecutor().executeUpdate(sql);
	}

	@Override
	public ServiceResult orderPackage(String orderNo) {
		ServiceResult sr = new ServiceResult();
		int SPEC = 6;// 微信
		// Accepts a comma-separated list; processing stops at the first missing order or failed
		// packaging, leaving earlier orders already packaged.
		String[] orderNos = orderNo.split(",");
		for (int i = 0; i < orderNos.length; i++) {
			Record orderSingle = getOrderSingleFromWrite(orderNos[i]);
			Record orderMain;
			log.info("orderPackage  orderNo=" + orderNos[i] + "order_main_no=" + orderSingle.getString("ORDER_MAIN_NO"));

			orderMain = getOrderMainFromWriteDB(orderSingle.getString("ORDER_MAIN_NO"));
			if (orderMain == null || !orderMain.containsKey("ORDER_CLASS")) {
				sr.addErrorMessage("微信商城订单拆包，查询不到订单" + orderNos[i]);
				return sr;
			}

			// Only ORDER_CLASS 1 orders are packaged; other classes are passed over without error.
			if (orderMain.getInt("ORDER_CLASS", 0) == 1) { // 常规订单
				Boolean b = GlobalLogics.getMallHooksLogic().packageOrderProduct(null, orderNos[i], SPEC);
				
				if (!b) {
					sr.addErrorMessage("微信商城订单拆包，拆包失败" + orderNos[i]);
					return sr;
				}

			}
		}
		return sr;
	}

	@Override
	public int syncSpeedupOrders() {
		// Picks orders for delivery 83 with pickup today that are not yet in t_mall_preposition,
		// so each run only sends orders not synced before.
		String sql = "SELECT order_no,dc_id FROM t_mall_order where ORDER_MAIN_NO in ( SELECT ORDER_MAIN_NO FROM t_mall_order_main where CREATE_TIME > '2018-10-01 00:00:00' AND `STATUS` > 2 AND `STATUS` < 20 )"
				+ " AND DELIVER_ID = 83 and ORDER_NO not in (SELECT ORDERID from t_mall_preposition)"
				+ " AND DATE(PICKUP_TIME) = DATE(NOW()) AND ORDER_NO not in ('201811011526261056968705','2018112111032595376','2018112615484599481')";
		RecordSet rs = getSqlExecutor().executeRecordSet(sql);
		if(rs != null && rs.size() > 0) {
			for	(Record order : rs) {
				JSONObject jsonObject = GlobalLogics.getPrepositionLogic().mtCreateOrderByShop(order.getString("order_no", ""), order.getString("dc_id", ""));
				if(jsonObject.containsKey("code")) {
					log.info("同步结果：" + order.getString("order_no", "") + " : " + jsonObject.get("code"));
				}
			}
		}
		// rs is dereferenced here even though the loop guards against null.
		return rs.size();
	}
}
