package com.mirifen.repertory.mallactive;

import com.google.zxing.BarcodeFormat;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_regular;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOpenUpSuccNoticeMessage;
import com.mirifen.weixinapi.qrcode.QRCode;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {

    //第三方平台访问数据
    @Override
    public RecordSet getThirdpartyOrder(String cid,String queryDate){
        String sql="SELECT t1.ORDER_MAIN_NO,t1.CREATE_TIME,t1.STATUS,t1.ORDER_AMOUNT,IFNULL(t3.PAYAMOUNT,0) AS FA,t2.PARAM_4 \n" +
                "FROM t_mall_order_main t1 LEFT JOIN t_mall_active_qrbindcode_thirdparty_param t2 ON t1.COOKIE_BIND_CODE = t2.BIND_CODE \n" +
                "LEFT JOIN (SELECT ORDER_MAIN_NO,PAYAMOUNT FROM t_mall_order_pay WHERE PAYTYPE_ID = 3 AND CREATE_TIME BETWEEN '"+sqlLiteral(queryDate)+" 00:00:00' AND '"+sqlLiteral(queryDate)+" 23:59:59') t3 ON t1.ORDER_MAIN_NO = t3.ORDER_MAIN_NO \n" +
                "WHERE t2.PARAM_3 = '"+sqlLiteral(cid)+"' \n" +
                "AND t1.CREATE_TIME BETWEEN '"+sqlLiteral(queryDate)+" 00:00:00' AND '"+sqlLiteral(queryDate)+" 23:59:59'";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }


    @Override
    public RecordSet getActiveBindCodeByActiveNo(String activeNo) {
        // UNION merges the QR-code bind codes with the activity's own bind code and drops
        // duplicates.
        String sql = "select BIND_CODE from t_mall_active_qrcode where ACTIVE_NO='" + sqlLiteral(activeNo) + "' union  select BIND_CODE from t_mall_active where ACTIVE_NO='" + sqlLiteral(activeNo) + "'";
        return getSqlExecutor_Read().executeRecordSet(sql, 600);
    }

    @Override
    public RecordSet getQrcodeBindCodeByActiveNo(String activeNo) {
        String sql = "select BIND_CODE,ACTIVE_TYPE from t_mall_active_qrcode where ACTIVE_NO='" + sqlLiteral(activeNo) + "' ORDER BY ACTIVE_QRCODE_ID ";
        return getSqlExecutor_Read().executeRecordSet(sql, 600);
    }

    @Override
    public String getActiveNoByBindNo(String bindCode) {
        // 活动二维码、活动本身以及用户自己的二维码一并查询
        String sql = "select ACTIVE_NO from t_mall_active_qrcode where BIND_CODE='" + sqlLiteral(bindCode) + "' union " +
                " select ACTIVE_NO from t_mall_active where BIND_CODE='" + sqlLiteral(bindCode) + "'" +
                " union " +
                " select ACTIVE_NO from t_mall_customer_qrcode q where BIND_CODE='" + sqlLiteral(bindCode) + "' and q.active_no='" + sqlLiteral(GlobalLogics.getCustomerQrcodeLogic().getActiveNo()) + "'";
        // UNION removes duplicate ACTIVE_NO values across the three sources. Customer QR codes
        // count only when they belong to the customer-QR activity. If nothing matches, the value
        // comes from an empty record.
        return getSqlExecutor_Read().executeRecord(sql, 300).getString("ACTIVE_NO");
    }

    @Override
    public ServiceResult delRegular(String regularId) {
        return deleteIdentity(t_mall_regular.class, regularId);
    }

    @Override
    /**
     * 获取当前正在进行的活动
     * */
    public RecordSet getEnableActive(String userId, int terminal,String indexNavId,int itemType) {
        // Anonymous callers keep level 0. A user record without LEVEL also falls back to 0.
        int userVipLevel=0;
        if (StringUtil.isNotEmpty(userId))
        {
            Record userInfo = GlobalLogics.getMallCommonLogic().getUserInfo(userId);
            userVipLevel=(int) userInfo.getInt("LEVEL",0L);

        }
        String sql = "select t1.ACTIVE_NO activeNo,t1.ACTIVE_NAME activeName,t1.BEGIN_TIME beginTime,t1.END_TIME endTime," +
                    "t3.BUILD_PAGE_ID moduleId,t3.DETAIL_BUILD_PAGE_ID moduleDetailId, " +
                    "p.ACTIVE_URL url,p.ISVIP isVip,p.VIP_RIGHT_TYPE,t3.ITEM_TYPE itemType,t3.ITEM_SN itemSn  " +
                    "from t_mall_active t1  " +
                    "inner join t_mall_index_item t3 on t3.PRO_ID=t1.ACTIVE_NO " +
                    "left join t_mall_active_page p on t1.active_no=p.active_no  " +
                    "where t1.status>=0 and DATE(NOW()) BETWEEN BEGIN_TIME and END_TIME and t3.NAV_ID='"+sqlLiteral(indexNavId)+"' and t3.ITEM_TYPE="+itemType+" order by t3.ITEM_SN";
        // Registers this query's cache key under the group key
        // "mirifen_mallactiveimpl_getenableactive" so that clearActiveCache can find and drop it.
        // The key uses the SQL hash code, so each distinct nav/item-type combination gets its own
        // entry.
        SpyMemcachedUtil.getInstance().push("mirifen_mallactiveimpl_getenableactive", "executeRecordSet_" + sql.hashCode(), 600);
        RecordSet actives = getSqlExecutorExtend_Read().executeRecordSet(sql, 300);
        for (Record active : actives) {
            GlobalLogics.getMallProductLogic().getProductPic(active.getString("activeNo"), active, 0, true);
            // The SQL compares END_TIME by date only, so an activity stays live for its whole last
            // day. Adding one day points the countdown at the end of that day rather than its
            // start.
            String endTime = DateUtils.getAddDateByDay(active.getString("endTime"), 1, "yyyy-MM-dd HH:mm:ss");
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(), endTime);
            active.put("beginTime", DateUtils.formatDate(active.getString("beginTime"), "yyyy-MM-dd HH:mm:ss"));
            active.put("endTime", endTime);
            active.put("seconds", seconds);
            // Splits the remaining seconds into a countdown. For example, 3725 seconds gives hour
            // 1, minute 2 and second 5. The hour field is not capped at 24, so several days left
            // show as, say, 50 hours.
            active.put("hour", seconds / 3600);
            active.put("minute", (seconds % 3600) / 60);
            active.put("second", (seconds % 3600) % 60);
            active.put("detailUrl", "/template/pagebuild/" + GlobalLogics.getMallListingLogic().getItemDetailUrl(terminal, indexNavId, itemType, active.getString("activeNo")));
            active.put("url", active.getString("url") == null ? "" : active.getString("url"));
            active.put("isVip", active.getString("isVip") == null ? 0 : active.getInt("isVip"));
            active.put("isvipday", GlobalLogics.getMallCustomerLogic().isVipDayNow() ? "isvipday" : "notvipday");
            // 对vip权益检测
            int isShow=1;
            Record vipRight = GlobalLogics.getMallVipLogic().checkVipRightByType(userId, active.getString("VIP_RIGHT_TYPE","0"));
            // A VIP-only activity stays in the list but is marked isShow=0 unless the user holds
            // the matching VIP right at a non-zero level. Anonymous users get no right, so they
            // are always hidden from VIP activities.
            if (active.getInt("isVip") == 1 && (vipRight==null  || vipRight.getInt("LEVEL",0)==0)) {

                isShow=0;
            }
            active.put("isShow",isShow);
        }
        return actives;
    }


    @Override
    public Record getAppCashActive(int channelId) {
        String bindCode = GlobalLogics.getMallCommonLogic().getEnableDictionayName(19, "1");

        // This default is returned when no bind code is configured in dictionary 19 or no activity
        // row matches.
        Record rtn = Record.of("status", 0, "message", "活动已结束");

        if (!bindCode.isEmpty()) {
            String sql = "select `STATUS` status,BEGIN_TIME beginTime,END_TIME endTime" +
                    "    FROM t_mall_active where BIND_CODE='" + sqlLiteral(bindCode) + "'";
            Record act = getSqlExecutor_Read().executeRecord(sql, 100);
            if (act.size() > 0) {
                act.put("beginTime", DateUtils.formatDate(act.getString("beginTime"), "yyyy-MM-dd"));
                act.put("endTime", DateUtils.formatDate(act.getString("endTime"), "yyyy-MM-dd"));
                // The stored status is overridden to 0 when today falls before the begin date or
                // after the end date. Dates are compared at day granularity after formatting to
                // yyyy-MM-dd.
                if (DateUtils.getDateDiff(act.getString("beginTime"), DateUtils.date()) < 0 || DateUtils.getDateDiff(DateUtils.date(), act.getString("endTime")) < 0) {
                    act.put("status", 0);
                }


                // The activity record itself becomes the response, and the cash-ticket list is
                // attached to it. Only batches with status 1 are listed.
                rtn = act;//活动状态
                sql = "select t2.TICKET_BATCH_NAME batchName,t2.AMOUNT amount,t2.USED_RULE remark,t1.COUNT count " +
                        " from t_mall_active_cashticket t1 inner join t_mall_cashticket_batch t2 " +
                        " on t1.TICKET_BATCH_ID=t2.TICKET_BATCH_ID where t2.status=1 and t1.BIND_CODE='" + sqlLiteral(bindCode) + "'";
                rtn.put("cashs", getSqlExecutor_Read().executeRecordSet(sql, 100));

            }


        }
        return rtn;
    }

    @Override
    public String reGenerateQrCode(String bindcode) {
        String sql = "SELECT q.QRCODE_URL,q.ACTIVE_QRCODE_ID from t_mall_active_qrcode q where q.BIND_CODE='" + sqlLiteral(bindcode) + "' LIMIT 1";
        String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";
        String filePostfix = fileName.substring(fileName.lastIndexOf(".") + 1);
        Record record = getSqlExecutorExtend_Read().executeRecord(sql);
        // The image is rebuilt from the stored QRCODE_URL at 500x500 under a random file name.
        // This means each call produces a new file.
        QRCode.encode4Old(record.getString("QRCODE_URL", ""), fileName, filePostfix, BarcodeFormat.QR_CODE, 500, 500, null);
        String poster = AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName;
        // When no row was found, the ID falls back to 0. In that case the update matches nothing
        // and the method returns an empty string.
        sql = "UPDATE t_mall_active_qrcode set QRCODE_IMAGE_URL='" + poster + "' where ACTIVE_QRCODE_ID=" + record.getString("ACTIVE_QRCODE_ID", "0");
        boolean temp = getSqlExecutorExtend().executeUpdate(sql) >= 1;
        if (temp) return poster;
        return "";
    }

    @Override
    public ServiceResult reGenerateQrCodeByDate(String start) {
        // Only QR codes that have a non-empty URL are regenerated. The result carries no per-row
        // outcome; each path is only logged.
        String sql = "SELECT q.BIND_CODE from t_mall_active_qrcode q  where q.CREATE_TIME>='" + sqlLiteral(start) + "'   and q.QRCODE_URL<>''";
        ServiceResult serviceResult = new ServiceResult();
        RecordSet recordSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
        for (Record record : recordSet) {
            String path=reGenerateQrCode(record.getString("BIND_CODE", ""));
            log.info("生成二维码路径:"+path+",BIND_CODE="+ record.getString("BIND_CODE", ""));
        }
        return serviceResult;
    }

    @Override
    public ServiceResult updateActiveJob(t_mall_active active, int type) {
        String activeId = active.getActiveNo();
        String activeName = active.getActiveName();
        String beginTime = DateUtils.formatDate(active.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
        // The job end time is one second after END_TIME, so the closing job fires just after the
        // activity ends.
        String endTime = DateUtils.getAddDateBySecond(active.getEndTime(), 1, "yyyy-MM-dd HH:mm:ss");

        ServiceResult result = new ServiceResult();
        //修改首页缓存
        GlobalLogics.getMallListingLogic().buildFirstPageV2();
        // One queue message is scheduled at the begin time and one at the end time. Both carry
        // only the activity number.
        sendMessageQueue(activeId, beginTime);
        sendMessageQueue(activeId, endTime);
        return GlobalLogics.getMallListingLogic().buildJob(activeName, activeId, active.getStatus(), beginTime, endTime, type);
    }

    @Override
    public void clearActiveCache() {
        try {
            List<String> keys = new ArrayList<>();
            keys.add("mirifen_mallactiveimpl_getenableactive");
            for (String key : keys) {
                // pull returns the cache keys registered under the group key by getEnableActive.
                // Each of those keys is removed individually.
                List<String> key1 = SpyMemcachedUtil.getInstance().pull(key);
                if (key1 != null) {
                    for (String k : key1) {
                        SpyMemcachedUtil.getInstance().remove(k);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public t_mall_active getSingleActive(String activeNo){
        return queryEntity(t_mall_active.class ,activeNo);
    }


    /**
     * 向指定城市中尚未收到的用户发送配送开通模板消息
     */
    @Override
    public void sendOpenUpSuccTemplateMessage()
    {
        try {
            String citys="'哈尔滨','呼和浩特','承德','阳泉','张家口','长春','晋中','唐山','秦皇岛','石家庄','衡水','邢台','丹东'";

            // Customers who already have a successful log entry for message 29 are skipped, so
            // running this again only reaches those not yet sent.
            String sql ="SELECT * FROM t_mall_customer WHERE CITY IN ("+citys+") AND CHANNEL_CUSTOMER_ID NOT IN (SELECT OPEN_id FROM t_mall_template_message_log where message_id = 29 AND ERR_CODE = 0)";
            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);

            // If the template row is missing, the loop runs but sends nothing.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOpenUpSuccNoticeMessage.message_id, 300);

            for(Record r : rs){
                t_mall_customer customer = new t_mall_customer();
                customer.setCustomerId(r.getString("CUSTOMER_ID"));
                customer.setProvince(r.getString("PROVINCE"));
                customer.setCity(r.getString("CITY"));
                customer.setNickName(r.getString("NICK_NAME"));
                customer.setChannelCustomerId(r.getString("CHANNEL_CUSTOMER_ID"));
                TemplateOpenUpSuccNoticeMessage openUpSuccNoticeMessage=new TemplateOpenUpSuccNoticeMessage();
                if (message.size() > 0) {
                    String templateId = message.getString("TEMPLATE_ID");
                    openUpSuccNoticeMessage.setTemplate_id(templateId);
                    String url = message.getString("URL");
                    String firstText = message.getString("FIRST");
                    // The {nickName}, {province} and {city} placeholders in the template's FIRST
                    // text are filled from the customer's data.
                    if (firstText.contains("{nickName}")) {
                        firstText = firstText.replace("{nickName}", customer.getNickName());
                    }
                    if (firstText.contains("{province}")) {
                        firstText = firstText.replace("{province}", customer.getProvince());
                    }

                    if (firstText.contains("{city}")) {
                        firstText = firstText.replace("{city}", customer.getCity());
                    }
                    TemplateData first = new TemplateData();
                    first.setColor(message.getString("TOP_COLOR"));
                    first.setValue(firstText);
                    openUpSuccNoticeMessage.setFirst(first);

                    TemplateData remark = new TemplateData();
                    remark.setColor(message.getString("TOP_COLOR"));
                    remark.setValue(message.getString("REMARK"));
                    openUpSuccNoticeMessage.setRemark(remark);

                    TemplateData d1 = new TemplateData();
                    d1.setColor("#000");
                    d1.setValue("示例微信商城");
                    openUpSuccNoticeMessage.setKeyword1(d1);
                    TemplateData d2 = new TemplateData();
                    d2.setColor("#000");
                    d2.setValue("您所在的城市已于10月31日开启生鲜配送服务");
                    openUpSuccNoticeMessage.setKeyword2(d2);
                    // Each send result is only logged. A failure does not stop the loop, but an
                    // exception ends the whole run.
                    Boolean b = JwTemplateMessageAPI.sendTemplateMsg(openUpSuccNoticeMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));

                    log.debug("用户：" + customer.getChannelCustomerId() + "订单支付成功模板消息,发送：" + b);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向单个用户发送配送开通模板消息
     */
    @Override
    public Boolean sendOpenUpSuccTemplateMessageTest(t_mall_customer customer)
    {
        boolean b = false;
        try {

            // This builds the same message as the batch sender, but for one given customer. It
            // returns false when the template row is missing or the send throws.
            TemplateOpenUpSuccNoticeMessage openUpSuccNoticeMessage=new TemplateOpenUpSuccNoticeMessage();
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOpenUpSuccNoticeMessage.message_id, 300);
            if (message.size() > 0) {
                String templateId = message.getString("TEMPLATE_ID");
                openUpSuccNoticeMessage.setTemplate_id(templateId);
                String url = message.getString("URL");
                String firstText = message.getString("FIRST");
                if (firstText.contains("{nickName}")) {
                    firstText = firstText.replace("{nickName}", customer.getNickName());
                }
                if (firstText.contains("{province}")) {
                    firstText = firstText.replace("{province}", customer.getProvince());
                }

                if (firstText.contains("{city}")) {
                    firstText = firstText.replace("{city}", customer.getCity());
                }
                TemplateData first = new TemplateData();
                first.setColor(message.getString("TOP_COLOR"));
                first.setValue(firstText);
                openUpSuccNoticeMessage.setFirst(first);

                TemplateData remark = new TemplateData();
                remark.setColor(message.getString("TOP_COLOR"));
                remark.setValue(message.getString("REMARK"));
                openUpSuccNoticeMessage.setRemark(remark);

                TemplateData d1 = new TemplateData();
                d1.setColor("#000");
                d1.setValue("示例微信商城");
                openUpSuccNoticeMessage.setKeyword1(d1);
                TemplateData d2 = new TemplateData();
                d2.setColor("#000");
                d2.setValue("您所在的城市已于10月31日开启生鲜配送服务");
                openUpSuccNoticeMessage.setKeyword2(d2);
                b = JwTemplateMessageAPI.sendTemplateMsg(openUpSuccNoticeMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));

                log.debug("用户：" + customer.getChannelCustomerId() + "订单支付成功模板消息,发送：" + b);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Backslashes are doubled before quotes are doubled, so the backslashes added here are not
     * escaped a second time. For example, O'Brien\ becomes O''Brien\\. A null input returns null,
     * which string concatenation turns into the text "null" inside the quotes.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private void sendMessageQueue(String activeNo, String time) {
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("promotionId", activeNo);
        MessageQueue.getInstance().send(SensorsEventConstant.promotionJobMessage, messageBody, time);
    }

    @Override
    public RecordSet getActiveCashList(String bind_code){
        StringBuffer sql=new StringBuffer();
        sql.append(" SELECT a.TICKET_BATCH_NAME,a.REMARK,a.AMOUNT FROM t_mall_active_cashticket t,t_mall_cashticket_batch a ");
        sql.append(" WHERE t.TICKET_BATCH_ID=a.TICKET_BATCH_ID AND a.STATUS=1 AND t.BIND_CODE='").append(sqlLiteral(bind_code)).append("'");
        return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    @Override
    public void sendReservationRemindTemplateMessage() {
        try {
            String citys="'长沙市','青岛市','郑州市','哈尔滨市','石家庄市','长春市','南昌市','呼和浩特市','烟台市','潍坊市','秦皇岛市','洛阳市','宜昌市','张家口市','绵阳市','荆州市','济宁市','威海市','晋中市','德阳市','新乡市','邢台市','岳阳市','东营市','株洲市','衡阳市','开封市','南阳市','乐山市','承德市','商丘市','南充市','湘潭市','常德市','眉山市','许昌市','信阳市','安阳市','衡水市','日照市','宜宾市','荆门市','丹东市','周口市','平顶山市','宜春市','濮阳市','泸州市','驻马店市','焦作市','娄底市','益阳市','内江市','随州市','自贡市','遂宁市','漯河市','雅安市','资阳市','三门峡市','广安市','鹤壁市','阳泉市','新余市','济源市','襄阳市'";
            String sql="SELECT DISTINCT CHANNEL_CUSTOMER_ID,NICK_NAME from t_mall_customer where CUSTOMER_ID in (" +
                    " SELECT customer_id from t_mall_order_main where CREATE_TIME BETWEEN '2017-12-01 00:00:00' AND '2017-12-08 00:00:00' AND ORDER_CLASS = 1 AND ORDER_MAIN_NO in" +
                    " ( SELECT ORDER_MAIN_NO from t_mall_order WHERE CONSIGNEE_CITYNAME in("+citys+"))) AND CHANNEL_CUSTOMER_ID IS NOT NULL AND CHANNEL_CUSTOMER_ID <> '' AND CHANNEL_CUSTOMER_ID NOT IN (SELECT OPEN_id FROM t_mall_template_message_log where message_id = 18 AND ERR_CODE = 0 AND CREATE_TIME BETWEEN '2017-12-06 00:00:00' AND '2017-12-09 00:00:00'); ";
            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
            // Sending is delegated. Any failure here is printed and swallowed.
            GlobalLogics.getMallTemplateMessageLogic().sendVipReservationsRemindMessage(rs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
