/*
 * Stores and reads template message definitions in t_mall_template_message, and pushes WeChat
 * template or text messages built from them to lists of customers. The query methods build SQL
 * strings, escaping literals with escapeSql and column names with quoteColumn, or use the
 * inherited identity helpers for single-row work. The senders that build template messages load
 * one template row by message id. They then fill TemplateData fields from that row, from a
 * caller's parameter record or from fixed text, and call JwTemplateMessageAPI.sendTemplateMsg once
 * per customer. Most senders run on a new fixed thread pool that is shut down right after the
 * tasks are queued, so they return before the sends finish.
 */
package com.mirifen.repertory.malltemplatemessage;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_template_message;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredOnceMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateReservationsRemindMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateVipRemindMessage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;

import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

public class MallTemplateMessageImpl  extends SQLExecutorBase implements MallTemplateMessageLogic,Initializable {

    Configuration conf = GlobalConfig.get();

    /**
     * 转义字符串字面量中的反斜杠和单引号，null 原样返回
     */
    private static String escapeSql(String value) {
        // Backslashes are doubled and each single quote becomes two, so the text can sit between
        // single quotes in SQL; for example it's\x becomes it''s\\x.
        return StringUtils.replace(StringUtils.replace(value, "\\", "\\\\"), "'", "''");
    }

    /**
     * 以反引号包裹列名，并转义其中的反引号
     */
    private static String quoteColumn(String name) {
        // Example: a`b becomes `a``b`, so the whole name is read as one identifier.
        return "`" + StringUtils.replace(name, "`", "``") + "`";
    }

    /**
     * Returns one page of template rows plus paging totals under ROWS_COUNT, PAGE_COUNT,
     * CURRENT_PAGE, PAGE_SIZE and DATAS; the context argument is not read.
     */
    public Record queryAll(Context context, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        // {0} is a MessageFormat placeholder, filled first with a count expression and then with
        // the column list, so both queries share the same FROM and WHERE.
        String sql0 = "select {0} from t_mall_template_message t1  WHERE 1=1 ";
        sql0 = sql0.replace("'", "''");
        // 获取总条数
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        // Pages are rounded up and stay 0 when there are no rows; e.g. 25 rows at count 10 gives
        // 25 % 10 = 5, so 25 / 10 + 1 = 3 pages. count must be nonzero once any row exists.
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        // allFields is a comma-separated column list; prefixing the start and every comma turns
        // A,B into t1.A,t1.B, matching the t1 alias in the FROM clause.
        String soldListColumn = "t1." + com.mirifen.entity.t_mall_template_message.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0; // 起始
        // Pages 0 and 1 both map to offset 0; page 3 with count 10 gives offset (3 - 1) * 10 = 20,
        // i.e. LIMIT 20,10.
        if (page == 0 || page ==1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        // Ordering by MESSAGE_ID gives each page a fixed row order, so consecutive pages neither
        // overlap nor skip rows while the table is unchanged.
        sql += " ORDER BY t1.MESSAGE_ID LIMIT " + p + "," + count + " ";

        RecordSet recs = se.executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // CURRENT_PAGE reports page 0 as 1, matching the zero offset chosen above.
        if (page == 0 || page ==1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }

    public Record queryByTemplateId(String templateId) {
        // The template id is escaped into the literal, and LIMIT 1 returns a single row even when
        // several rows share a template id.
        String sql = "SELECT MESSAGE_ID,MESSAGE_NAME,TEMPLATE_ID,TOP_COLOR,FIRST,URL,REMARK,DAYS,BOTTOM_COLOR,SOURCE FROM t_mall_template_message WHERE TEMPLATE_ID = '" + escapeSql(templateId) + "' LIMIT 1";
        return this.getSqlExecutor_Read().executeRecord(sql);
    }

    public Record query(Integer messageId) {
        return queryIdentity(t_mall_template_message.class,messageId);
    }

    public ServiceResult save(t_mall_template_message mallTemplateMessage) {
        ServiceResult result = null;
        // A null message id marks a new row to insert; any set id updates the existing row with
        // that key.
        if (mallTemplateMessage.getMessageId() == null){
            result = insertIdentity(t_mall_template_message.class,mallTemplateMessage);
        } else {
            result = updateIdentity(t_mall_template_message.class,mallTemplateMessage);
        }
        return  result;
    }

    public Boolean delete(Integer messageId) {
        // Only the success flag of the inherited delete result reaches the caller.
        ServiceResult result = this.deleteIdentity(t_mall_template_message.class,messageId);
        return result.success();
    }

    public RecordSet queryAllCashTicket(Context context) {
        SQLExecutor se = this.getSqlExecutor_Read();
        // Only rows with this one fixed TEMPLATE_ID are returned; the context argument is not
        // read.
        String sql0 = "select {0} from t_mall_template_message t1  WHERE 1=1 and TEMPLATE_ID = 'WU27DWA1dje6F_r4991i4KBAOy9wlw10xU32GGfb6Xc'";
        // MessageFormat treats a single quote as an escape marker, so each quote is doubled here;
        // after format each '' comes back as one ', and the SQL keeps its quoted literal.
        sql0 = sql0.replace("'", "''");
        String soldListColumn = "t1." + com.mirifen.entity.t_mall_template_message.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    /**
     * Writes one log row whose columns are the record's keys, with every value inserted as a
     * quoted string; returns true when at least one row is affected.
     */
    public Boolean saveTemplateMessageLog(Record record) {
        String key = "";
        String value ="";
        // Column names and values grow in the same loop in keySet order, so each value stays
        // aligned with its column; "" is the default used when reading a value.
        for (String s : record.keySet()) {
            if ("SOURCE".equals(s) || "MESSAGE_ID".equals(s)) {
                key += quoteColumn(s)+",";
                value += "'"+escapeSql(record.getString(s,""))+"',";
            } else  {
                key += quoteColumn(s)+",";
                value += "'"+escapeSql(record.getString(s,""))+"',";
            }
        }
        // Drops the trailing comma. The record must hold at least one key, or these substring
        // bounds are invalid. Example: SOURCE=a and MESSAGE_ID=5 yield (`SOURCE`,`MESSAGE_ID`)
        // VALUES ('a','5').
        key = key.substring(0 , key.length() -1);
        value = value.substring(0, value.length() - 1);

        // The insert goes through the write executor, unlike the queries, which use the read
        // executor.
        SQLExecutor se = this.getSqlExecutor();
        String sql = "INSERT INTO t_mall_template_message_log (" + key +") VALUES (" + value + ")";
        Long res = se.executeUpdate(sql);
        if (res > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Sends the reservation reminder on the caller's thread, one customer after another; texts,
     * colors and the link come from paramRecord, and only TEMPLATE_ID comes from the stored row.
     */
    public void sendVipReservationsRemindMessageByEditSingleThread(RecordSet vipCustomers, Record paramRecord){
        // The template row is read once before the loop; if it has no columns, no customer is
        // messaged.
        Record message = this.getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateReservationsRemindMessage.message_id,300);
        // One message object is reused, and each iteration overwrites every field it sets before
        // sending, so no customer's values carry over to the next.
        TemplateReservationsRemindMessage reservationsRemindMessage=new TemplateReservationsRemindMessage();
        for (Record r : vipCustomers) {
            if(message.size()>0) {
                String templateId=message.getString("TEMPLATE_ID");
                reservationsRemindMessage.setTemplate_id(templateId);
                String url= paramRecord.getString("DIRECT_URL");
                String firstText = paramRecord.getString("FIRST_TEXT", "");
                // {nickName} in FIRST_TEXT is replaced by the customer's NICK_NAME, or by the
                // built-in default name when none is read; e.g. "Hi {nickName}" with NICK_NAME Amy
                // becomes "Hi Amy".
                if (firstText.contains("{nickName}")){
                    firstText = firstText.replace("{nickName}", r.getString("NICK_NAME","乐纯用户"));
                }
                TemplateData first=new TemplateData();
                first.setColor(paramRecord.getString("FIRST_COLOR",""));
                first.setValue(firstText);
                reservationsRemindMessage.setFirst(first);
                TemplateData remark=new TemplateData();
                remark.setColor(paramRecord.getString("REMARK_COLOR",""));
                remark.setValue(paramRecord.getString("REMARK_TEXT",""));
                reservationsRemindMessage.setRemark(remark);
                TemplateData d1=new TemplateData();
                d1.setColor(paramRecord.getString("D1_COLOR",""));
                d1.setValue(r.getString("NICK_NAME","乐纯用户"));
                reservationsRemindMessage.setKeyword1(d1);
                TemplateData d2=new TemplateData();
                d2.setColor(paramRecord.getString("D2_COLOR",""));
                d2.setValue(paramRecord.getString("D2_TEXT",""));
                reservationsRemindMessage.setKeyword2(d2);
                // FIRST_COLOR is also passed as the colour argument of the send call.
                Boolean b = JwTemplateMessageAPI.sendTemplateMsg(reservationsRemindMessage, r.getString("CHANNEL_CUSTOMER_ID"),url,paramRecord.getString("FIRST_COLOR",""));
                log.debug("用户："+ r.getString("CHANNEL_CUSTOMER_ID")+"订单支付成功模板消息,发送："+b);
            }
        }
    }

    /**
     * 会员提醒模板消息批量异步发送
     * @param vipCustomers
     */
    public void sendVipReservationsRemindMessageByEdit(RecordSet vipCustomers, Record paramRecord){
        // Loaded once by TemplateVipRemindMessage's id and only read by all tasks.
        Record message = this.getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateVipRemindMessage.message_id,300);
        // Six worker threads send concurrently, with each customer queued as one task.
        ExecutorService pool = Executors.newFixedThreadPool(6);
        for (final Record r : vipCustomers) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // Each task builds its own message object, so concurrent tasks do not
                    // overwrite each other's fields.
                    TemplateVipRemindMessage vipChangeMessage=new TemplateVipRemindMessage();
                    if (message.size() > 0) {
                        String templateId=message.getString("TEMPLATE_ID");
                        vipChangeMessage.setTemplate_id(templateId);
                        String url= paramRecord.getString("DIRECT_URL");
                        String firstText = paramRecord.getString("FIRST_TEXT", "");
                        if (firstText.contains("{nickName}")){
                            firstText = firstText.replace("{nickName}", r.getString("NICK_NAME","乐纯用户"));
                        }
                        TemplateData first=new TemplateData();
                        first.setColor(paramRecord.getString("FIRST_COLOR",""));
                        first.setValue(firstText);
                        vipChangeMessage.setFirst(first);
                        TemplateData remark=new TemplateData();
                        remark.setColor(paramRecord.getString("REMARK_COLOR",""));
                        remark.setValue(paramRecord.getString("REMARK_TEXT",""));
                        vipChangeMessage.setRemark(remark);
                        TemplateData d1=new TemplateData();
                        d1.setColor(paramRecord.getString("D1_COLOR",""));
                        // Keywords 1 to 3 take their text from paramRecord, while keyword 4
                        // carries the customer's nickname.
                        d1.setValue(paramRecord.getString("D1_TEXT",""));
                        vipChangeMessage.setKeyword1(d1);
                        TemplateData d2=new TemplateData();
                        d2.setColor(paramRecord.getString("D2_COLOR",""));
                        d2.setValue(paramRecord.getString("D2_TEXT",""));
                        vipChangeMessage.setKeyword2(d2);
                        TemplateData d3=new TemplateData();
                        d3.setColor(paramRecord.getString("D3_COLOR",""));
                        d3.setValue(paramRecord.getString("D3_TEXT",""));
                        vipChangeMessage.setKeyword3(d3);
                        TemplateData d4=new TemplateData();
                        d4.setColor(paramRecord.getString("D4_COLOR",""));
                        d4.setValue(r.getString("NICK_NAME","乐纯用户"));
                        vipChangeMessage.setKeyword4(d4);
                        Boolean b = JwTemplateMessageAPI.sendTemplateMsg(vipChangeMessage, r.getString("CHANNEL_CUSTOMER_ID"),url,paramRecord.getString("FIRST_COLOR",""));
                        log.debug("用户："+ r.getString("CHANNEL_CUSTOMER_ID")+"会员定时提醒模板消息,发送："+b);
                    }
                }
            });
        }
        // shutdown lets the queued sends finish but does not wait for them, so the method returns
        // while messages are still going out; every call creates a new pool.
        pool.shutdown();
    }

    /**
     * 文本消息异步发送
     * @param vipCustomers
     */
    public void sendVipReservationsRemindTextMessageByEdit(RecordSet vipCustomers,String text){
        ExecutorService pool = Executors.newFixedThreadPool(6);
        for (final Record r : vipCustomers) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // An access token is fetched inside each task, just before its send.
                    JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), r.getString("CHANNEL_CUSTOMER_ID"), text);
                }
            });
        }
        pool.shutdown();
    }

    /**
     * Reads every message text, color and link from the stored template row rather than from
     * caller parameters, and sends on 30 threads.
     */
    public void sendVipReservationsRemindMessage(RecordSet rs){
        Record message = this.getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateReservationsRemindMessage.message_id,300);
        ExecutorService pool = Executors.newFixedThreadPool(30);
        for (final Record r : rs) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // Copies the row into a customer entity; only the nickname and channel id are
                    // used below.
                    t_mall_customer customer = new t_mall_customer();
                    customer.setCustomerId(r.getString("CUSTOMER_ID"));
                    customer.setProvince(r.getString("PROVINCE"));
                    customer.setCity(r.getString("CITY"));
                    customer.setNickName(r.getString("NICK_NAME"));
                    customer.setChannelCustomerId(r.getString("CHANNEL_CUSTOMER_ID"));
                    TemplateReservationsRemindMessage reservationsRemindMessage=new TemplateReservationsRemindMessage();
                    if(message.size()>0) {
                        String templateId=message.getString("TEMPLATE_ID");
                        reservationsRemindMessage.setTemplate_id(templateId);
                        String url=message.getString("URL");
                        String firstText = message.getString("FIRST");
                        if (firstText.contains("{nickName}")){
                            // An empty or missing nickname falls back to the default name, both in
                            // the greeting and in keyword 1.
                            firstText = firstText.replace("{nickName}", StringUtils.isEmpty(customer.getNickName()) ? "乐纯用户" : customer.getNickName());
                        }
                        TemplateData first=new TemplateData();
                        first.setColor(message.getString("TOP_COLOR"));
                        first.setValue(firstText);
                        reservationsRemindMessage.setFirst(first);
                        TemplateData remark=new TemplateData();
                        // TOP_COLOR is used for both the greeting and the remark; the keywords use
                        // #000.
                        remark.setColor(message.getString("TOP_COLOR"));
                        remark.setValue(message.getString("REMARK"));
                        reservationsRemindMessage.setRemark(remark);
                        TemplateData d1=new TemplateData();
                        d1.setColor("#000");
                        d1.setValue(StringUtils.isEmpty(customer.getNickName()) ? "乐纯用户" : customer.getNickName());
                        reservationsRemindMessage.setKeyword1(d1);
                        TemplateData d2=new TemplateData();
                        d2.setColor("#000");
                        // The appointment time is read from the memcached key
                        // ReservationRemindTemplateMessage when each task runs, so that key must
                        // be set before this method is called.
                        d2.setValue("预约时间："+ SpyMemcachedUtil.getInstance().get("ReservationRemindTemplateMessage"));
                        reservationsRemindMessage.setKeyword2(d2);
                        Boolean b = JwTemplateMessageAPI.sendTemplateMsg(reservationsRemindMessage, customer.getChannelCustomerId(),url,message.getString("TOP_COLOR"));
                        log.debug("用户："+ customer.getChannelCustomerId()+"订单支付成功模板消息,发送："+b);
                    }
                }
            });
        }
        pool.shutdown();
    }

    public void sendProReserveTemplateMessage(){
        // The product name is a fixed literal column. The customers are those whose orders appear
        // in t_mall_active_christmas_temp, and DISTINCT gives one row per customer.
        String sql = "SELECT DISTINCT CUSTOMER_ID,CHANNEL_CUSTOMER_ID,NICK_NAME,'红丝绒三三三倍酸奶' AS PRO_NAME FROM t_mall_customer WHERE CUSTOMER_ID IN ( SELECT CUSTOMER_ID from t_mall_order_main where ORDER_MAIN_NO in ( SELECT ORDER_MAIN_NO from t_mall_active_christmas_temp ))";
        RecordSet rs = this.getSqlExecutor_Read().executeRecordSet(sql);
        ExecutorService pool = Executors.newFixedThreadPool(10);
        // All rows go into a single task, so the sends run one after another on one pool thread
        // while the caller returns at once.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for (Record r : rs) {
                    GlobalLogics.getMallProductLogic().sendProReserveMessage(r);
                }
            }
        });
        pool.shutdown();
    }


    public void sendProReserveTemplateMessageFromDB(){
        // Only rows with IS_SEND = 0 are picked up, and DISTINCT collapses repeats of the same
        // customer and product into one send.
        String sql = "SELECT DISTINCT CUSTOMER_ID,CHANNEL_CUSTOMER_ID,NICK_NAME, PRO_NAME FROM t_mall_template_message_reserve WHERE IS_SEND = 0";
        RecordSet rs = this.getSqlExecutor_Read().executeRecordSet(sql);
        ExecutorService pool = Executors.newFixedThreadPool(10);
        // As above, one task walks every row in sequence, sending and then marking each one.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for (Record r : rs) {
                    GlobalLogics.getMallProductLogic().sendProReserveMessage(r);
                    // Marks only the rows read above for this customer and product, once the send has returned.
                    getSqlExecutor().update("UPDATE t_mall_template_message_reserve SET IS_SEND = 1 WHERE IS_SEND = 0 AND CUSTOMER_ID = ? AND PRO_NAME = ?", r.getString("CUSTOMER_ID", ""), r.getString("PRO_NAME", ""));
                }
            }
        });
        pool.shutdown();
    }

    /**
     * Sends one fixed delayed-delivery notice to every distinct channel id in
     * t_mall_templatemessage_temp, on the caller's thread.
     */
    public void sendTempMsg9(){
        String sql = "SELECT DISTINCT CHANNEL_CUSTOMER_ID FROM t_mall_templatemessage_temp";
        RecordSet customers = this.getSqlExecutor_Read().executeRecordSet(sql);
        // Built once and reused for every customer, since each recipient gets identical fields.
        TemplateOrderDeliveredOnceMessage templateMessage=new TemplateOrderDeliveredOnceMessage();
        Record message = this.getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderDeliveredOnceMessage.message_id,300);
        // Nothing is sent when the template row for TemplateOrderDeliveredOnceMessage has no
        // columns.
        if(message.size()>0) {
            String templateId=message.getString("TEMPLATE_ID");
            String url="https://wechat.shop.example/page/order/order-list.html?status=0&lcjiance=BaixiangguoLateTempMsg";
            templateMessage.setTemplate_id(templateId);
            TemplateData d0=new TemplateData();
            d0.setColor("#194E77");
            d0.setValue("小伙伴们非常抱歉，由于新品黄桃百香果口味非常火爆，导致供应不足。您的订单需要延迟发货。");
            templateMessage.setFirst(d0);
            TemplateData remark=new TemplateData();
            remark.setColor("#194E77");
            remark.setValue("进入公众号，输入“人工”联系人工客服为您服务～");
            templateMessage.setRemark(remark);
            TemplateData d1=new TemplateData();
            d1.setColor("#000000");
            d1.setValue("新品黄桃百香果订单");
            templateMessage.setKeyword1(d1);
            TemplateData d2=new TemplateData();
            d2.setColor("#000000");
            d2.setValue("延迟配送");
            templateMessage.setKeyword2(d2);
            TemplateData d3=new TemplateData();
            d3.setColor("#000000");
            d3.setValue("建议以配送之后为准");
            templateMessage.setKeyword3(d3);
            TemplateData d4=new TemplateData();
            d4.setColor("#000000");
            d4.setValue("以下单信息为准");
            templateMessage.setKeyword4(d4);
            for (Record customer : customers) {
                // The send result is not checked, so a failed send moves straight on to the next
                // customer.
                JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getString("CHANNEL_CUSTOMER_ID"),url,"#194E77");
            }
        }
    }

}
