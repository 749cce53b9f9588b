package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateJoinGrouponSuccessMessage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 红包
 */

public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic, Initializable {


    /**
     * Sends the "group buy succeeded" template to the group's initiator and to every member who
     * joined through this invite. The work runs asynchronously, and the method returns before
     * anything is sent.
     */
    @Override
    public void joinGrouponNoticeSuccess(String inviteId, String orderNo,String bindCode) {
        try {
            // A new single-thread pool is created per call so the notice is sent off the caller's
            // thread. shutdown() below does not wait: the task still runs to the end and the
            // caller returns at once.
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    TemplateJoinGrouponSuccessMessage templateJoinGrouponSuccessMessage = new TemplateJoinGrouponSuccessMessage();
                    com.mirifen.basedevss.base.data.Record message = MallRedPachetsImpl.this.getSqlExecutor_Read()
                            .executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateJoinGrouponSuccessMessage.message_id, 300);
                    templateJoinGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));

                    // Only the product line with GROUP_TYPE=2 of this order supplies the product
                    // name. If none matches, keyword1 is empty.
                    Record record = MallRedPachetsImpl.this.getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,g.TOTAL_PRICE from t_mall_order_product g where g.ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "'  and g.GROUP_TYPE=2 ");
                    String productName = record.getString("PRODUCT_NAME", "");
                    TemplateData d1 = new TemplateData();
                    d1.setColor("#000000");
                    d1.setValue(productName);
                    templateJoinGrouponSuccessMessage.setKeyword1(d1);

                    String grouponer = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_active_groupon g JOIN  t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
                    Record grouponerRecord = MallRedPachetsImpl.this.getSqlExecutor_Read().executeRecord(grouponer);
                    // Despite the variable name, this is the initiator's nickname. It becomes
                    // keyword2, and an empty string is used when no row matches.
                    String price = grouponerRecord.getString("NICK_NAME", "");
                    TemplateData d2 = new TemplateData();
                    d2.setColor("#000000");
                    d2.setValue(price);
                    templateJoinGrouponSuccessMessage.setKeyword2(d2);

                    // Keyword3 shows the current join count for this invite and bind code, as a
                    // decimal string.
                    String num = String.valueOf(getJoinNumByInviteId(inviteId,bindCode));
                    TemplateData d3 = new TemplateData();
                    d3.setColor("#000000");
                    d3.setValue(num);
                    templateJoinGrouponSuccessMessage.setKeyword3(d3);


                    String startTime = "SELECT g.CREATE_TIME,g.END_TIME from t_mall_active_groupon g where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "' limit 1 ";
                    Record startTimeRecord = MallRedPachetsImpl.this.getSqlExecutorExtend_Read().executeRecord(startTime);
                    // CREATE_TIME and END_TIME are expected as "yyyy-MM-dd HH:mm:ss". substring(5,
                    // 16) keeps "MM-dd HH:mm", which fills placeholders {0} and {1} of the stored
                    // REMARK text.
                    String remarkText = MessageFormat.format(message.getString("REMARK"), startTimeRecord.getString("CREATE_TIME").substring(5, 16), startTimeRecord.getString("END_TIME","").substring(5, 16));
                    TemplateData remark = new TemplateData();
                    remark.setColor(message.getString("TOP_COLOR"));
                    remark.setValue(remarkText);
                    templateJoinGrouponSuccessMessage.setRemark(remark);

                    //t_mall_active_groupon_detail
                    String sql = "SELECT c.CUSTOMER_ID,o.DELIVER_DATE,o.STATUS from t_mall_active_groupon g JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID join t_mall_order o on g.ORDER_MAIN_NO=o.ORDER_MAIN_NO where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "' UNION ALL SELECT c.CUSTOMER_ID,o.DELIVER_DATE,o.STATUS from t_mall_active_groupon_detail g JOIN t_mall_customer c on c.CUSTOMER_ID=g.ACCEPT_CUSTOMER_ID  join t_mall_order o on g.ORDER_MAIN_NO=o.ORDER_MAIN_NO where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
                    RecordSet recordSet = MallRedPachetsImpl.this.getSqlExecutorExtend_Read().executeRecordSet(sql);
                    // The key is built per invite, and each qualifying customer id is appended to
                    // it before the cache lookup.
                    String key = "gronponSuccess:notice:" + inviteId+":";
                    for (Record item : recordSet) {
                        // Only orders with status 3 to 19 receive the notice. Other statuses are
                        // skipped without any message.
                        if (item.getInteger("STATUS",0) >= 3 &&  item.getInteger("STATUS",0) < 20){
                            key = key + item.getString("CUSTOMER_ID", "");
                            log.info("推送拼团成功消息:" + key);
                            // DELIVER_DATE is cut to its first 11 characters, the date part plus
                            // the following separator, and fills {0} of the stored FIRST text.
                            String firest = MessageFormat.format(message.getString("FIRST"), item.getString("DELIVER_DATE").substring(0,11));
                            TemplateData d0 = new TemplateData();
                            d0.setColor(message.getString("TOP_COLOR"));
                            d0.setValue(firest);
                            // The shared template object is reused across recipients. Only the
                            // first line and the openid change per member, so later members
                            // overwrite the earlier value.
                            templateJoinGrouponSuccessMessage.setFirst(d0);

                            String oppenId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(item.getString("CUSTOMER_ID", ""),1);
                            // The memcached entry marks this key as notified for 300 s. Checking
                            // it avoids repeated sends when the notice is triggered again within
                            // that window.
                            if (SpyMemcachedUtil.getInstance().get(key) == null) {
                                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateJoinGrouponSuccessMessage, oppenId, "",message.getString("TOP_COLOR"));
                                if (b){
                                    // The marker and the page-view record are written only after a
                                    // successful template send.
                                    SpyMemcachedUtil.getInstance().put(key, 1, 300);
                                    recordPvByCustomerId(item.getString("CUSTOMER_ID", ""),"join_succ_notice","",bindCode);
                                }else{
                                    // If the template send fails, a plain customer-service text
                                    // with the delivery date goes to the same openid. No cache
                                    // marker is set, so a later call tries the template again.
                                    JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), oppenId, MessageFormat.format("你参与的示例团购活动拼团成功！我们将于{0}为您配送", item.getString("DELIVER_DATE").substring(0,11)));
                                }
                                log.info("拼团模板消息发送:" + b + ",参数:" + item.toString());
                            }
                        }
                    }
                }
            });
            pool.shutdown();
        } catch (Exception e) {
            log.debug(e.getMessage());
        }

    }

    /**
     * Mini-program variant of the notice. It uses template message 35 and a form id per recipient.
     * If a send fails, it falls back to the official-account notice.
     */
    @Override
    public void joinGrouponNoticeSuccess4Mini(String inviteId, String orderNo,String bindCode) {
        try {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    MiniProgramsTemplateMessageSend templateJoinGrouponSuccessMessage = new MiniProgramsTemplateMessageSend();
                    com.mirifen.basedevss.base.data.Record message = MallRedPachetsImpl.this.getSqlExecutor_Read()
                            .executeRecord("select * from t_mall_template_message where MESSAGE_ID=35 ", 300);
                    templateJoinGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                    // The mini-program payload is a list of single-entry records, one per keyword,
                    // not one record holding every keyword.
                    com.mirifen.basedevss.base.data.RecordSet data = new RecordSet();
                    Record record = MallRedPachetsImpl.this.getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,g.TOTAL_PRICE from t_mall_order_product g where g.ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "'  and g.GROUP_TYPE=2 ");
                    String productName = record.getString("PRODUCT_NAME", "");
                    Record data1 = new Record();
                    TemplateData d1 = new TemplateData();
                    d1.setColor("#000000");
                    d1.setValue(productName);
                    data1.put("keyword1",d1);
                    data.add(data1);

                    String grouponer = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_active_groupon g JOIN  t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
                    Record grouponerRecord = MallRedPachetsImpl.this.getSqlExecutor_Read().executeRecord(grouponer);
                    String price = grouponerRecord.getString("NICK_NAME", "");
                    TemplateData d2 = new TemplateData();
                    d2.setColor("#000000");
                    d2.setValue(price);
                    Record  data2 = new Record();
                    data2.put("keyword2",d2);
                    data.add(data2);

                    String num = String.valueOf(getJoinNumByInviteId(inviteId,bindCode));
                    TemplateData d3 = new TemplateData();
                    d3.setColor("#000000");
                    d3.setValue(num);
                    Record  data3 = new Record();
                    data3.put("keyword3",d3);
                    data.add(data3);

                    TemplateData d4 = new TemplateData();
                    d4.setColor("#000000");
                    d4.setValue("已成团" );
                    Record data4 = new Record();
                    data4.put("keyword4",d4);
                    data.add(data4);
                    // Highlights keyword4, which always holds the fixed "已成团" text.
                    templateJoinGrouponSuccessMessage.setEmphasis_keyword("keyword4.DATA");
                    templateJoinGrouponSuccessMessage.setData(data);

                    //t_mall_active_groupon_detail
                    String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.CUSTOMER_ID,o.DELIVER_DATE,o.STATUS " +
                            " from t_mall_active_groupon g JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID join t_mall_order o on g.ORDER_MAIN_NO=o.ORDER_MAIN_NO where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "' UNION ALL " +
                            "SELECT c.CHANNEL_CUSTOMER_ID,c.CUSTOMER_ID,o.DELIVER_DATE,o.STATUS from t_mall_active_groupon_detail g JOIN t_mall_customer c on c.CUSTOMER_ID=g.ACCEPT_CUSTOMER_ID  join t_mall_order o on g.ORDER_MAIN_NO=o.ORDER_MAIN_NO where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
                    RecordSet recordSet = MallRedPachetsImpl.this.getSqlExecutorExtend_Read().executeRecordSet(sql);
                    String key = "gronponSuccess:notice:" + inviteId+":";
                    for (Record item : recordSet) {

                        key = key + item.getString("CUSTOMER_ID", "");
                        log.info("推送拼团成功消息:" + key);
                        String firest = MessageFormat.format(message.getString("FIRST"), item.getString("DELIVER_DATE").substring(0,11));
                        // The cache is checked first. Only order statuses 2 to 19 are notified
                        // here, while the official-account path uses 3 to 19.
                        if (SpyMemcachedUtil.getInstance().get(key) == null && item.getInteger("STATUS",0) > 1 && item.getInteger("STATUS",0) < 20  ) {
                            String miniOppenIdKey = item.getString("CUSTOMER_ID", "") + ":OPPENID";

                            // Channel 2 selects the mini-program openid. The official-account
                            // paths pass 1.
                            String oppenId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(item.getString("CUSTOMER_ID", ""),2); //小程序openid
                            templateJoinGrouponSuccessMessage.setTouser(oppenId);

                            // Consumes one stored mini-program form id for this customer. The
                            // template send needs a form id for the recipient.
                            String fromId = GlobalLogics.getMallOrderLogic().useMiniProgramFormId4CustomerId(item.getString("CUSTOMER_ID", ""),1);
                            templateJoinGrouponSuccessMessage.setForm_id(fromId);
                            boolean b = JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(templateJoinGrouponSuccessMessage);
                            if (b){
                                // The sent-marker lives for 5 minutes (300 s). It is only set on
                                // success, so a failed send can be retried on a later call.
                                SpyMemcachedUtil.getInstance().put(key, 1, 60 * 5);
                            }else{//发送失败走公众号
                                // Fallback to the official-account notice. That method runs on its
                                // own thread, queries the whole group again and applies its own
                                // status range and cache check.
                                joinGrouponNoticeSuccess(inviteId,orderNo,bindCode);
                            }
                            log.info("拼团模板消息发送:" + b + ",参数:" + item.toString());
                        }
                    }
                }
            });
            pool.shutdown();
        } catch (Exception e) {
            log.debug(e.getMessage());
        }

    }

    /**
     * Synchronous variant for one order: it notifies only that order's customer, on the caller's
     * thread, and exceptions propagate. Its cache key ends in CHANNEL_CUSTOMER_ID, while the async
     * paths use CUSTOMER_ID, so their keys differ.
     */
    private void joinGrouponNoticeSuccess4Order(String inviteId, String orderNo,String bindCode) {
        TemplateJoinGrouponSuccessMessage templateJoinGrouponSuccessMessage = new TemplateJoinGrouponSuccessMessage();

        com.mirifen.basedevss.base.data.Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateJoinGrouponSuccessMessage.message_id, 300);
        templateJoinGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));

        Record record = getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,g.TOTAL_PRICE from t_mall_order_product g where g.ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "'  and g.GROUP_TYPE=2 ");
        String productName = record.getString("PRODUCT_NAME", "");
        TemplateData d1 = new TemplateData();
        d1.setColor("#000000");
        d1.setValue(productName);
        templateJoinGrouponSuccessMessage.setKeyword1(d1);

        String grouponer = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_active_groupon g JOIN  t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
        Record grouponerRecord = getSqlExecutor_Read().executeRecord(grouponer);
        String price = grouponerRecord.getString("NICK_NAME", "");
        TemplateData d2 = new TemplateData();
        d2.setColor("#000000");
        d2.setValue(price);
        templateJoinGrouponSuccessMessage.setKeyword2(d2);

        String num = String.valueOf(getJoinNumByInviteId(inviteId,bindCode));
        TemplateData d3 = new TemplateData();
        d3.setColor("#000000");
        d3.setValue(num);
        templateJoinGrouponSuccessMessage.setKeyword3(d3);


        String startTime = "SELECT g.CREATE_TIME,g.END_TIME from t_mall_active_groupon g where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "' limit 1 ";
        Record startTimeRecord = getSqlExecutorExtend_Read().executeRecord(startTime);
        String remarkText = MessageFormat.format(message.getString("REMARK"), startTimeRecord.getString("CREATE_TIME").substring(5, 16), startTimeRecord.getString("END_TIME","").substring(5, 16));
        TemplateData remark = new TemplateData();
        remark.setColor(message.getString("TOP_COLOR"));
        remark.setValue(remarkText);
        templateJoinGrouponSuccessMessage.setRemark(remark);

        // LIMIT 1 keeps a single recipient even when the main order has several sub-orders.
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.CUSTOMER_ID,o.DELIVER_DATE  from t_mall_order o  JOIN t_mall_order_main om on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO JOIN t_mall_customer c on c.CUSTOMER_ID=om.CUSTOMER_ID WHERE om.ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "' LIMIT 1";

            Record item = getSqlExecutorExtend_Read().executeRecord(sql);
            String key = "gronponSuccess:notice:" + inviteId+":";
            key = key + item.getString("CHANNEL_CUSTOMER_ID", "");
            log.info("推送拼团成功消息:" + key);

            String firest = MessageFormat.format(message.getString("FIRST"), item.getString("DELIVER_DATE").substring(0,11));
            TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue(firest);
            templateJoinGrouponSuccessMessage.setFirst(d0);

            String oppenId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(item.getString("CUSTOMER_ID", ""),1);
            if (SpyMemcachedUtil.getInstance().get(key) == null ) {
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateJoinGrouponSuccessMessage, oppenId, "",message.getString("TOP_COLOR"));
                if (b){
                    SpyMemcachedUtil.getInstance().put(key, 1, 300);
                    recordPvByCustomerId(item.getString("CUSTOMER_ID", ""),"join_succ_notice","",bindCode);
                }else{
                    JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), oppenId, MessageFormat.format("你参与的示例团购活动拼团成功！我们将于{0}为您配送", item.getString("DELIVER_DATE").substring(0,11)));
                }
                log.info("拼团模板消息发送:" + b + ",参数:" + item.toString());
            }
    }

    /**
     * Lists customers who used a cash ticket between date and now. The bind codes come from the
     * active's QR codes plus two fixed codes that are always included.
     */
    @Override
    public RecordSet getOrderRecord(String date,String bindcode, String num) {
        String sql = "SELECT  c.NICK_NAME,c.HEAD_IMAGE_URL,t.TICKET_AMOUNT from  (SELECT q.BIND_CODE from t_mall_active a join t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO " +
                "                  where a.BIND_CODE='"+escapeSqlLiteral(bindcode)+"' " +
                "                  union all " +
                "                   SELECT 'e37dc043046c4b82806ae55b80ea73ce' BIND_CODE " +
                "                     union all " +
                "                   SELECT a.BIND_CODE from t_mall_active a where a.BIND_CODE='3097588104761946525') T " +
                "                  JOIN t_mall_cashticket_customer cc on cc.BIND_CODE=T.BIND_CODE " +
                "                  JOIN t_mall_customer c on c.CUSTOMER_ID=cc.CUSTOMER_ID " +
                "                 JOIN t_mall_cashticket t on t.TICKET_ID=cc.TICKET_ID " +
                "                 where cc.`STATUS`=2  " +
                "                   and cc.USED_TIME>='" + escapeSqlLiteral(date) + "' " +
                "                 and cc.USED_TIME<now()  limit  " + Integer.parseInt(num.trim()) ;
        return getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled before quotes are doubled, so the quotes added here are not
        // escaped again; for example O'Brien becomes O''Brien. A null value becomes the text
        // "null", not SQL NULL.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
}
