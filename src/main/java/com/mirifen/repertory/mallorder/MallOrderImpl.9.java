package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.OrderConstants;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderPaySuccessNoticeMessage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.servlet.http.HttpServletRequest;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable{
    private final static com.mirifen.basedevss.base.log.Logger L= Logger.getLogger(MallOrderImpl.class);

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

}
