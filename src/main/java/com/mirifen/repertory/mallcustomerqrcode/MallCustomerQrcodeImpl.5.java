package com.mirifen.repertory.mallcustomerqrcode;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.active.QrcdoeActiveCoupon;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_invite;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxuser.user.JwUserAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MallCustomerQrcodeImpl extends SQLExecutorBase implements MallCustomerQrcodeLogic, Initializable {

    Configuration conf = GlobalConfig.get();

    /**
     * 推送消息
     *
     * @param customerId
     * @param orderNo
     * @param cusTemp      二维码所属顾客id
     * @param orderMain
     * @param count        送分享次数
     * @param messageCount 领取次数
     * @return
     */
    public java.lang.Boolean pushMessage(String customerId, String orderNo, String cusTemp, String bindCode, t_mall_order_main orderMain, Integer count, Integer messageCount) {
        String nickName = "";
        String channelId = "";
        String sqlTemp = "SELECT c.CHANNEL_CUSTOMER_ID from t_mall_customer c where c.CUSTOMER_ID='" + sqlValue(cusTemp) + "'";
        Record message = getSqlExecutor_Read().executeRecord(sqlTemp);
        if (message.size() > 0) {
            channelId = message.getString("CHANNEL_CUSTOMER_ID", "");
        }
        sqlTemp = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_customer c where c.CUSTOMER_ID='" + sqlValue(customerId) + "'";
        message = getSqlExecutor_Read().executeRecord(sqlTemp, 5 * 60);
        if (message.size() > 0) {
            nickName = message.getString("NICK_NAME", "");
            if (StringUtil.isEmpty(nickName)) {
                try {
                    Wxuser wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), message.getString("CHANNEL_CUSTOMER_ID"));
                    if (wxuser != null)
                        nickName = wxuser.getNickname();
                } catch (WexinReqException e) {
                }
            }
        }
        QrcdoeActiveCoupon coupon = new QrcdoeActiveCoupon();
        String url = "";
        Record cookies = new Record();
        Record record = new Record();
        Integer freeCount = Integer.valueOf(conf.getString("scan.qrcode.active.poster.free.count"));
        String content = "";
        ServiceResult serviceResult = new ServiceResult();
        t_mall_active active = GlobalLogics.getMallActiveLogic().getEnableActive(orderMain.getActiveNo(),
                DateUtils.now());
        if (active != null) {
            if (Integer.valueOf(4).equals(active.getActiveType())) {
                coupon = getQrcdoeActiveCoupon(cusTemp);
                if (SpyMemcachedUtil.getInstance().get("PicActive:" + bindCode + ":version") != null) {
                    cookies = (Record) SpyMemcachedUtil.getInstance().get("PicActive:" + bindCode + ":version");
                    if (cookies == null || !StringUtil.isNotEmpty(cookies.getString("versionDetailId"))) {
                        //调用主动配置获取versionDetailId
                        Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(orderMain.getBindCode(), customerId);
                        log.info("订单推送渠道扫码:" + version.getString("VERSION", "") + "," + version.getString("VERSION_DETAIL_ID", ""));
                        cookies.put("V", version.getString("VERSION", ""));
                        cookies.put("versionDetailId", version.getString("VERSION_DETAIL_ID", ""));
                    }
                } else {
                    //调用主动配置获取versionDetailId
                    Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(orderMain.getBindCode(), customerId);
                    log.info("订单推送渠道扫码:" + version.getString("VERSION", "") + "," + version.getString("VERSION_DETAIL_ID", ""));
                    cookies.put("V", version.getString("VERSION", ""));
                    cookies.put("versionDetailId", version.getString("VERSION_DETAIL_ID", ""));
                }
                switch (messageCount) {
                    case 1://第一次领取
                        record = getSqlExecutorExtend_Read().executeRecord("SELECT k.* from t_mall_weixin_keyword k where  k.ID=1447", 600);
                        break;
                    case 2://第二次领取
                        record = getSqlExecutorExtend_Read().executeRecord("SELECT k.* from t_mall_weixin_keyword k where  k.ID=1449", 600);
                        break;
                    default:
                        record = getSqlExecutorExtend_Read().executeRecord("SELECT k.* from t_mall_weixin_keyword k where k.KEYWORD='图片传播方案购买推送消息' LIMIT 1", 600);
                        break;
                }
                url = record.getString("URL", "") + "?self_code=" + orderMain.getBindCode() + "&bindcode=" + bindCode + "&version=" + cookies.getString("V", "") + "&versiondetailid=" + cookies.getString("versionDetailId", "");
                content = MessageFormat.format(record.getString("CONTENT", ""), nickName, count);
                content += "<a href='" + url + "'>" + record.getString("TITLE", "") + "</a>";
                serviceResult = JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), channelId, content);
            } else {
                Record activeInfo = GlobalLogics.getMallActiveLogic().getActive(orderMain.getActiveNo());
                Record activeQrcode = GlobalLogics.getMallActiveLogic().getActiveFirstQrCodeByActiveNo(orderMain.getActiveNo());
                Record defaultKeyword = GlobalLogics.getMallWechatLogic().getKeyword(activeInfo.getInteger("KEYWORD_ID", 0));
                record.put("CONTENT", defaultKeyword.getString("TITLE", ""));
                freeCount = Integer.valueOf(activeQrcode.getString("SHARE_COUNT", "10"));
                count = Integer.valueOf(activeQrcode.getString("GIVE_SHARE_COUNT", "10"));
                coupon = getQrcdoeActiveCoupon(cusTemp, orderMain.getActiveNo());
                url = defaultKeyword.getString("URL", "") + "?self_code=" + orderMain.getBindCode() + "&bindcode=" + bindCode;
                content = record.getString("CONTENT", "");
                int num = (int) ((freeCount * count - (coupon.getAmount() + coupon.getLockAmount())) / count);
                content = MessageFormat.format(content, nickName, coupon.getLockAmount() + coupon.getAmount());
                content = "<a href='" + url + "'>" + content + "</a>";
                serviceResult = JwMultiCustomerAPI.sendText4platFormId(activeInfo.getInteger("PLATFORM_ID", 0), channelId, content);
            }
        }
        log.info("推送内容:" + content);
        try {
            if (serviceResult.success() && Integer.valueOf(4).equals(active.getActiveType())) {
                GlobalLogics.getCustomerQrcodeLogic().recordPv(customerId, "pic_active_order_push", cookies.getString("versionDetailId"));
            }
            pushMessage4Share(channelId, cusTemp, orderNo, cookies);
        } catch (Exception e) {
            e.printStackTrace();
            log.info("推送取出优惠券消息出错，" + e.getMessage());
        }
        return false;
    }


    /**
     * 推送分享海报消息，每个顾客每天一次
     *
     * @param oppenId
     * @param customerId
     */
    private void pushMessage4Share(String oppenId, String customerId, String orderNo, Record cookies) {
        String inviteKey = "InviteId:Pic:Spread:MessageIsSend:" + customerId + ":" + DateUtils.date();
        log.info("inviteKey:" + inviteKey);
        if (SpyMemcachedUtil.getInstance().get(inviteKey) == null) {
            SpyMemcachedUtil.getInstance().put(inviteKey, 1, 1 * 24 * 60 * 60);
            Record record = new Record();
            t_mall_customer_qrcode qrcode_invite = GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId);
            ServiceResult serviceResult = pushPosterMessage(qrcode_invite, oppenId, qrcode_invite.getCustomerId(), cookies);
            //发送消息成功后，记录pv
            if (serviceResult.success() && StringUtil.isNotEmpty(cookies.getString("versionDetailId", ""))) {
                recordPv(customerId, "pic_text_num_invite", cookies.getString("versionDetailId"));
            }
        }
    }


    /**
     * 兑奖后更新图片传播活动中的邀请记录
     *
     * @param customer_id
     * @param activeType
     * @param bindCodeOrc
     * @return
     */
    @Override
    public java.lang.Boolean updateSuccessInviteRecord(float balanceGive, String customer_id, Integer activeType, String bindCodeOrc) {
        List<String> inviteSql = new ArrayList<>();
        RecordSet sql = getSqlExecutorExtend_Read().executeRecordSet("SELECT ai.INVITE_ID,ai.BIND_CODE,ai.ACTIVE_NO from t_mall_active_invite ai where ai.ACTIVE_TYPE=" + activeType + " and ai.CUSTOMER_ID='" + sqlValue(customer_id) + "' ");
        inviteSql.add("update t_mall_active_invite set BALANCE_COUNT=0  where ACTIVE_TYPE=" + activeType + " and CUSTOMER_ID='" + sqlValue(customer_id) + "' ");
        for (Record recordData : sql) {
            inviteSql.add("update t_mall_active_invite_detail set FUNDS_STATUS=2 where BIND_CODE='" + sqlValue(recordData.getString("BIND_CODE", "")) + "' and FUNDS_STATUS=1 and CUSTOMER_ID='" + sqlValue(customer_id) + "'");
        }
        ServiceResult tempResult = new ServiceResult();
        if (!inviteSql.isEmpty()) {
            tempResult = getSqlExecutorExtend().updateWithTrans(inviteSql);
            if (!tempResult.success()) {
                log.error("兑奖失败," + tempResult.getFirstErrorMessage() + ",customerId=" + customer_id);
            } else {
                t_mall_active_qrcode qrcode = GlobalLogics.getMallActiveLogic().getAcitveQrCodeByBindCode(bindCodeOrc);
                Map<String, Object> messageBody2 = new HashMap<>();
                messageBody2.put("userId", customer_id);
                messageBody2.put("dataFrom", "图片传播兑奖");
                messageBody2.put("bindCode", bindCodeOrc);
                messageBody2.put("activeNo", qrcode.getActiveNo());
                messageBody2.put("versionName", "");
                messageBody2.put("createTime", DateUtils.now());

                MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
            }
        }
        return tempResult.success();
    }

    @Override
    public Record getRecordLineOrTest() {
        Record recordTask = new Record();

        String TICKET_BATCH_ID = "3091556538241819096";
        String temp = GlobalConfig.get().getString("server.web.host");
        recordTask.put("bindcode", "06d078f22473480088576d9220338c35");
        //测试
        if (temp.contains("test")) {
            TICKET_BATCH_ID = "3088142066323317192";
            recordTask.put("bindcode", "06d078f22473480088576d9220338c35");
        }

        return recordTask;
    }


    /**
     * 收货后更新图片传播邀请记录
     *
     * @param customer_id
     * @param orderNo
     */
    private ServiceResult updateCustomerActiveRecord2(String customer_id, String orderNo) {
        ServiceResult serviceResult = new ServiceResult();
        Record customerActive = getCustomerQrcodeByOrderNo(orderNo);
        String cusTemp = "";
        String bindCode = "";
        if (customerActive != null && customerActive.size() > 0) {
            cusTemp = customerActive.getString("customer_id");
            bindCode = customerActive.getString("bind_code");
            Configuration conf = GlobalConfig.get();
            String sql = "";
            if (customer_id.equals(cusTemp)) {
                serviceResult.addErrorMessage("邀请人和购买人是同一个人不计入邀请数");
                log.error("邀请人和购买人为同一个人不计入邀请数:inviteDetail.getCustomerId()=" + customer_id + ",inviteDetail.getAcceptCustomerId()=" + customer_id);
                return serviceResult;
            }

            t_mall_order_main orderMain = getSqlExecutorExtend_Read().query(t_mall_order_main.class, "select * from t_mall_order_main where ORDER_MAIN_NO='" + sqlValue(orderNo) + "'");
            Map<String, Object> messageBody2 = new HashMap<>();
            messageBody2.put("userId", customer_id);
            messageBody2.put("dataFrom", "图片传播收货");
            messageBody2.put("bindCode", bindCode);
            messageBody2.put("activeNo", orderMain.getActiveNo());
            messageBody2.put("versionName", "");
            messageBody2.put("createTime", DateUtils.now());

            MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);

            //更新邀请记录
            if (checkInviteDetailExist(customer_id, bindCode)) {
                //存在邀请记录于基金可使用
                sql = "select INVITE_ID from t_mall_active_invite where BIND_CODE='" + sqlValue(bindCode) + "' and CUSTOMER_ID='" + sqlValue(cusTemp) + "' order by INVITE_ID desc limit 1  ";
                t_mall_active_invite inviteModel = getSqlExecutorExtend().query(t_mall_active_invite.class, sql);
                List<String> inviteSql = new ArrayList<>();
                if (inviteModel != null) {
                    String inviteId = inviteModel.getInviteId();
                    Integer balanceGive = 10;
                    //邀请明细中有金额时按明细金额发放，否则默认10
                    Record detail = getSqlExecutorExtend_Read().executeRecord("SELECT d.BALANCE from t_mall_active_invite_detail d  where d.CREATE_TIME>='2018-04-20'  and d.ORDER_MAIN_NO='" + sqlValue(orderNo) + "'  and d.BIND_CODE='" + sqlValue(bindCode) + "'  and d.ACCEPT_CUSTOMER_ID='" + sqlValue(customer_id) + "' limit 1 ");
                    if (detail.getInteger("BALANCE", 0) > 0) {
                        balanceGive = detail.getInteger("BALANCE", 0);
                    }
                    inviteSql.add("update t_mall_active_invite set BALANCE_COUNT=BALANCE_COUNT+" + balanceGive + ",UNAVAILABLE_COUNT=UNAVAILABLE_COUNT-" + balanceGive + "  where INVITE_ID='" + sqlValue(inviteId) + "' AND UNAVAILABLE_COUNT>0");
                    inviteSql.add("update t_mall_active_invite_detail set FUNDS_STATUS=1 where BIND_CODE='" + sqlValue(bindCode) + "' and FUNDS_STATUS=0 and ACCEPT_CUSTOMER_ID='" + sqlValue(customer_id) + "'");
                    serviceResult = getSqlExecutorExtend().updateWithTrans(inviteSql);
                    if (!serviceResult.success()) {
                        for (String sqlStr : inviteSql) {
                            log.info("图片传播收货完成后更新邀请记录出错:" + sqlStr);
                        }
                    } else {
                        log.info("可取基金到帐了" + orderNo + ",customerId=" + customer_id);
                    }
                } else {
                    log.error("图片传播更新邀请记录出错，customerId=" + customer_id + ",orderNo=" + orderNo);
                }
            } else {//为取出基金的订单不更新邀请人
                serviceResult.addErrorMessage("不存在邀请记录或邀请基金已提取");
                log.info("不存在邀请记录或邀请基金已提取, sql=" + sql);
            }
        } else {
            serviceResult.addErrorMessage("不是图片传播活动的订单");
        }
        return serviceResult;
    }

    private Record getCustomerQrcodeByOrderNo(String orderNo) {
        //根据订单号获取顾客二维码信息
        String sql = "SELECT cq.customer_id,cq.bind_code from t_mall_customer_qrcode cq " +
                "JOIN  t_mall_order_main om on cq.bind_code=om.BIND_CODE " +
                "where om.ORDER_MAIN_NO='" + sqlValue(orderNo) + "'";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    private static String sqlValue(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 是否参与过活动
     */
    @Override
    public java.lang.Boolean checkCanBuy(String cusTemp) {
        String activeNo = getActiveNo();
        String sql = "SELECT count(1) from t_mall_customer_qrcode q  join t_mall_order_main om on q.bind_code=om.BIND_CODE where   q.active_no='" + sqlValue(activeNo) + "' and om.CUSTOMER_ID='" + sqlValue(cusTemp) + "' and om.STATUS>=3 and om.STATUS<=16 ";
        log.info("查询顾客有参与过活动:" + sql);
        Integer temp = Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString());
        log.info("顾客" + cusTemp + (temp > 0 ? "已经" : "还没有") + "参与过活动:");
        return temp > 0;
    }


    /**
     * 保存数据到媒体邀请海报
     *
     * @param qrcode
     * @return
     */
    private java.lang.Boolean saveMediaInfo(t_mall_customer_qrcode qrcode) {
        String title = conf.getString("scan.qrcode.active.poster.TITLE");
        String url = conf.getString("scan.qrcode.active.poster.URL");
        String name = conf.getString("scan.qrcode.active.poster.NAME");
        String DIGEST = conf.getString("scan.qrcode.active.poster.DIGEST", "");
        String type = "";
        String thumb_mediaid = "";
        String author = "";
        String content = "";
        String host = "https://" + GlobalConfig.get().getString("server.web.host") + "/" + url;
        String values = "'" + sqlValue(qrcode.getMediaId()) + "','" + sqlValue(title) + "','" + sqlValue(DIGEST) + "','" + sqlValue(content) + "','" + sqlValue(host) + "','" + DateUtils.now() + "','" + sqlValue(name) + "','" + sqlValue(type) + "','" + sqlValue(qrcode.getPoster()) + "'";
        String sql = "insert into t_mall_weixin_media(MEDIA_ID,TITLE,DIGEST,CONTENT,URL,UPDATE_TIME,NAME,TYPE,IMAGE_URL) values(" + values + ")";
        long effectRows = getSqlExecutor().executeUpdate(sql);
        return effectRows > 0;
    }

    @Override
    public ServiceResult takedProductProperty(String sql) {
        ServiceResult serviceResult = new ServiceResult();
        long effectRows = getSqlExecutor().executeUpdate(sql);
        if (effectRows <= 0) {
            serviceResult.addErrorMessage("执行失败");
        }
        return serviceResult;
    }

    private java.lang.Boolean checkInviteDetailExist(String customerId, String bindCode) {
        String sql = "SELECT count(1) from t_mall_active_invite_detail aid where aid.BIND_CODE='" + sqlValue(bindCode) + "' and aid.ACCEPT_CUSTOMER_ID='" + sqlValue(customerId) + "' and aid.FUNDS_STATUS=0   ";
        Object count = getSqlExecutor_Read().executeScalar(sql);
        return Integer.valueOf(count.toString()) > 0;
    }

    @Override
    public String getTest(String customerId) {
        return customerId;
    }

    private String getTempleteFileName() {
        List<String> arr = new ArrayList<>();
        arr.add("pic_temp1.jpg");
        arr.add("pic_temp2.jpg");
        arr.add("pic_temp3.jpg");
        Random r1 = new Random(); // 产生随机数
        return arr.get(r1.nextInt(1000) % 3);
    }

    private String getTempleteFileName4activeNo(String activeNo) {
        List<String> arr = new ArrayList<>();
        Random r1 = new Random(); // 产生随机数
        return activeNo + String.valueOf(r1.nextInt(1000) % 3) + ".jpg";
    }
}
