package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_sys_city;
import com.mirifen.repertory.channel.core.ChannelUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable{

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

}
