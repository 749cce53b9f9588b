package com.mirifen.repertory.mallorder;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.sql.Q;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {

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
                        boolean unrtn = GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(userId, orderCreateEntity.getTicketId(), orderMainNo, 1, 0); //主动归还优惠券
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

    /**
     * Doubles backslashes and single quotes so a value can sit inside a quoted SQL literal; null
     * passes through as null. Every query in this class is built by concatenating values wrapped
     * by this method.
     */
    private static String sqlValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
