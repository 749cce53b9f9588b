package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_weixin_keyword;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderGoodsReceiptNoticeAutoMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderGoodsReceiptNoticeManualMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderStatusMessage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Order notification service: sends WeChat template messages for order receipt and status changes,
 * and runs the batch jobs that cancel unpaid orders and confirm receipt automatically.
 */
public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable{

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
                if(o.getString("status").equals("1")) {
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
}
