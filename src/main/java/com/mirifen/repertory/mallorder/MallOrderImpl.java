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


}
