package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_customer;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_weixin_media;
import com.mirifen.enums.OrderConstants;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {

    @Override
    public boolean activePaySuccessRecord(t_mall_order_main orderMain) {
        boolean b = false;

        // 同一订单的支付成功处理只执行一次
        String orderKey = orderMain.getOrderMainNo() + ":Active:PaySucess";
        Long tempNum = SpyMemcachedUtil.getInstance().incr(orderKey, 1, 1, 600);
        if (tempNum < 2) {
            if (orderMain.getOrderClass() == OrderConstants.OrderClass.activeOrder
                || orderMain.getOrderClass() == OrderConstants.OrderClass.cityCrowdOrder
                    || orderMain.getOrderClass() == OrderConstants.OrderClass.wishOrder
                    || orderMain.getOrderClass() == OrderConstants.OrderClass.makeFlag) {
                String versionDetailId = orderMain.getVersionDetailId();
                orderMain.getReleaseSystemId();
                orderMain.getSubBindCode();

                String bindCode = orderMain.getBindCode();
                String tempCode = orderMain.getBindCode();
                log.info("支付成功后调用,订单号:" + orderMain.getOrderMainNo() + "," + orderMain.getActiveNo() + ",绑定码:" + bindCode);

                // 发放抵用券
                ServiceResult result = GlobalLogics.getMallCashTicketLogic().sendCashticketAsynchronous(orderMain.getCustomerId(), bindCode, versionDetailId);

                orderMain.setBindCode(tempCode);
                t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(orderMain.getBindCode());
                String inviteId = "";
                Map<String, Object> messageBody2 = new HashMap<>();
                if (qrcode != null) {
                    List<String> sql = new ArrayList<>();
                    String ip = "";
                    int cityId = 0;
                    String cityName = "";
                    sql.add("insert into t_mall_active_pay_record(ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,PAY_AMOUNT,PAY_TIME,SEND_CASHTICKET_SUCCESS,IP,CITY_NAME,CITY_ID,VERSION_DETAIL_ID) " +
                            "values('" + escapeSql(qrcode.getActiveNo()) + "'," + qrcode.getActiveQrcodeId() + ",'" + escapeSql(orderMain.getBindCode()) + "','" + escapeSql(orderMain.getCustomerId()) + "'," +
                            orderMain.getPayAmount() + ",'" + escapeSql(orderMain.getPayTime()) + "'," + result.success() + ",'" + ip + "','" + cityName + "','" + cityId + "','" + escapeSql(versionDetailId) + "')");

                    sql.add("update t_mall_order_main set status=16,COMPLETE_TIME='" + DateUtils.now() + "' where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
                    sql.add("update t_mall_order set status=16,COMPLETE_TIME='" + DateUtils.now() + "' where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
                    Record inv = getSqlExecutor().executeRecord("select INVITE_DETAIL_ID,INVITE_ID,CUSTOMER_ID from  t_mall_active_invite_detail where ACCEPT_CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' and BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "' ORDER BY CREATE_TIME desc limit 1");
                    inviteId = inv.getString("INVITE_ID", "");
                    if (inv.size() == 0) {
                        inv = getSqlExecutor().executeRecord("select INVITE_DETAIL_ID,INVITE_ID,CUSTOMER_ID from  t_mall_active_invite_detail where ACCEPT_CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' ORDER BY CREATE_TIME desc limit 1");
                    }
                    if (inv.size() > 0) {
                        sql.add("update t_mall_active_invite_detail set status=1,ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "' where INVITE_DETAIL_ID=" + inv.getString("INVITE_DETAIL_ID"));
                        sql.add("update t_mall_active_invite set INVITE_COUNT=INVITE_COUNT+1,BALANCE_COUNT=BALANCE_COUNT+1  where INVITE_ID='" + escapeSql(inv.getString("INVITE_ID")) + "'");
                    }
                    String sourceCustomerId = inv.getString("CUSTOMER_ID", "");
                    int num = getActiveInviteNum(qrcode.getActiveNo());
                    if (sourceCustomerId.isEmpty()) {
                        sql.add("update t_mall_active_customer set status=1,GIVE_SHARE_COUNT=" + qrcode.getGiveShareCount() + ",INVITE_NUM=" + num + ",SOURCE_CUSTOMER_ID='" + escapeSql(sourceCustomerId) + "' where CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' and BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "' and status=0");
                    } else {
                        sql.add("update t_mall_active_customer set status=1,GIVE_SHARE_COUNT=" + qrcode.getGiveShareCount() + ",INVITE_NUM=" + num + ",SOURCE_CUSTOMER_ID='" + escapeSql(sourceCustomerId) + "' where CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' and BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "' and status=0");
                    }
                    b = getSqlExecutor().executeUpdate(sql) > 0;
                    if (b) {
                        Map<String, Object> cot = new HashMap<>();
                        cot.put("userId", orderMain.getCustomerId());
                        cot.put("orderMainNo", orderMain.getOrderMainNo());
                        MessageQueue.getInstance().send(SensorsEventConstant.confirmGoods, cot);

                        messageBody2.put("userId", orderMain.getCustomerId());
                        messageBody2.put("dataFrom", "活动支付订单");
                        messageBody2.put("bindCode", orderMain.getBindCode());
                        messageBody2.put("activeNo", orderMain.getActiveNo());
                        messageBody2.put("createTime", DateUtils.now());
                        messageBody2.put("versionName", OrderConstants.OrderClass.makeFlag);
                        MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                    }
                }


                Record active = getActive(qrcode.getActiveNo());

                t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(orderMain.getCustomerId(), 3600);
                t_mall_active_customer activeCustomer = getSqlExecutorExtend_Read().query(t_mall_active_customer.class, "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' and BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "' limit 1");
                if (orderMain.getOrderClass() == OrderConstants.OrderClass.makeFlag) {
                    String sql = "SELECT t.TICKET_NO from t_mall_cashticket_customer c JOIN t_mall_cashticket t on t.TICKET_ID=c.TICKET_ID  JOIN t_mall_cashticket_batch b on b.TICKET_BATCH_ID=t.TICKET_BATCH_ID   where c.BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "'  and c.CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "'  and c.CREATE_TIME>=date_add(now(),interval -2 day) and b.USER_VISIBLE=0 LIMIT 1";
                    Object ticketNo = getSqlExecutorExtend().executeScalar(sql);
                    Record r = new Record();
                    r.put("width", 130);
                    r.put("height", 130);
                    r.put("activeNo", orderMain.getActiveNo());
                    r.put("openId", customer.getChannelCustomerId());
                    r.put("customerId", orderMain.getCustomerId());
                    GlobalConfig.get().getString("server.web.host", "");
                    String picPushKey = orderMain.getCustomerId() + ":PicMessage";
                    String message = "";
                    if (ticketNo != null) {
                        message = " 欢迎你加入这个有趣的活动！\n\n课程二维码已经发送给你，扫描二维码可获网络课程的购买资格。\n\n" +
                                "Wake健身课的兑换码为【{0}】。需要下载Wake瑜伽App，进行瑜伽课程的兑换。\n\n" +
                                "另外还可以分享「咸鱼先翻半个身」的行动海报，让你的朋友一起来加入#轻努力行动#吧～";
                        message = MessageFormat.format(message, ticketNo.toString());
                    }
                    r.put("ticketNo", message);
                    r.put("bindcode", orderMain.getBindCode());
                    GlobalLogics.getCustomerQrcodeLogic().pushPic4Active(r);
                    SpyMemcachedUtil.getInstance().put(picPushKey, r, 60 * 60 * 48);
                    if (!activeCustomer.getCustomerId().equals(activeCustomer.getSourceCustomerId()) && !activeCustomer.getSourceCustomerId().isEmpty()) {
                        log.info("邀请人不为空，发送消息:");
                        t_mall_customer customerSource = GlobalLogics.getMallCustomerLogic().getCustomer(activeCustomer.getSourceCustomerId(), 3600);
                        t_mall_active_customer activeCustomerSource = getSqlExecutorExtend().query(t_mall_active_customer.class, "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(activeCustomer.getSourceCustomerId()) + "' and status=1 and active_type=" + active.getString("ACTIVE_TYPE", "17") + "  ORDER BY CREATE_TIME desc LIMIT 1 ", 60);
                        int ban = (int) activeCustomerSource.getInviteNum();
                        Record inv = getActiveInvite(orderMain.getBindCode(), customerSource.getCustomerId());
                        ban = (int) activeCustomerSource.getInviteNum() - (int) inv.getInt("count");
                        if (ban < 0) {
                            ban = 0;
                        }
                        String temp = GlobalLogics.getMallWechatLogic().getPushMessageContentByKeyWord((int) active.getInt("PAY_KEYWORD_ID"), customer.getNickName(), String.valueOf(ban));
                        JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), customerSource.getChannelCustomerId(), temp);
                        String key = orderMain.getCustomerId() + ":MakeFlag:Isjoin";
                        SpyMemcachedUtil.getInstance().put(key, 1, 60 * 60 * 24);
                    }
                }
                if (active.size() > 0 && active.getInt("PAY_KEYWORD_ID") != 0) {
                    Record keyword = GlobalLogics.getMallWechatLogic().getKeyword((int) active.getInt("PAY_KEYWORD_ID"));
                    if (keyword.size() > 0) {
                        t_mall_weixin_media media = getSqlExecutorExtend_Read().query(t_mall_weixin_media.class, "select * from t_mall_weixin_media where media_id='" + escapeSql(keyword.getString("MEDIA_ID")) + "'", 100);
                        if (media != null) {
                            long ban = 2;
                            String desc = media.getDigest().replace("$count", ban < 0 ? "0" : String.valueOf(ban));
                            String imgUrl = media.getImageUrl();
                            imgUrl = ImageMerge.getImageResoure(imgUrl);
                            String url = media.getUrl();
                            url = getShareLink(activeCustomer.getSourceCustomerId(), activeCustomer.getLevel(), url, orderMain.getBindCode(), 2, inviteId);
                            Wxuser wxuser = GlobalLogics.getMallWechatLogic().getSingleUserInfo(customer.getChannelCustomerId());
                            if (wxuser != null && wxuser.getSubscribe() == 1) {
                                JwMultiCustomerAPI.sendNews(WeixinEntity.getAccessToken(), customer.getChannelCustomerId(), media.getTitle(), desc, url, imgUrl);
                            }
                        }
                    }
                }
                // ACTIVE_TYPE 为 1 的活动，支付后给邀请人推送消息
                if (activeCustomer != null && "1".equals(active.getString("ACTIVE_TYPE", "0"))
                        && !activeCustomer.getCustomerId().equals(activeCustomer.getSourceCustomerId()) && !activeCustomer.getSourceCustomerId().isEmpty()) {
                    t_mall_customer customerSource = GlobalLogics.getMallCustomerLogic().getCustomer(activeCustomer.getSourceCustomerId(), 3600);
                    t_mall_active_customer activeCustomerSource = getSqlExecutorExtend().query(t_mall_active_customer.class, "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(activeCustomer.getSourceCustomerId()) + "' and status=1 and active_type=1  ORDER BY CREATE_TIME desc LIMIT 1 ", 60);
                    String web = "http://" + GlobalConfig.get().getString("server.web.host", "wechat.shop.example");
                    String url = web + "/active/act_fit/fit_start.html";
                    boolean flag = false;
                    int level = 1;
                    int ban = (int) activeCustomer.getInviteNum();
                    String context = "";
                    if (activeCustomerSource != null) {
                        Record inv = getActiveInvite(orderMain.getBindCode(), customerSource.getCustomerId());
                        ban = (int) activeCustomerSource.getInviteNum() - (int) inv.getInt("count");
                        if (ban < 0) {
                            ban = 0;
                        }
                        // 检查指定活动是否仍在进行
                        String activeNo = "3196470476157590653";
                        t_mall_active checkActive = getEnableActive(activeNo, DateUtils.now());
                        if (checkActive == null) {
                            log.info("活动号:" + activeNo + "活动结束");
                        } else {
                            if (StringUtil.isEmpty(activeCustomerSource.getName())) {
                                if (activeCustomer.getName().indexOf("北京") >= 0) {
                                    flag = true;
                                    ban = 4 - (int) inv.getInt("count");
                                    if (ban < 0) {
                                        ban = 0;
                                    }
                                }
                            } else {
                                if (activeCustomerSource.getCityName().indexOf("北京") >= 0) {
                                    flag = true;
                                    ban = 4 - (int) inv.getInt("count");
                                    if (ban < 0) {
                                        ban = 0;
                                    }
                                }
                            }
                            if (flag) {
                                log.info("邀请用户:" + activeCustomerSource.getCustomerId() + ",城市北京");
                            }

                            messageBody2 = new HashMap<>();
                            messageBody2.put("userId", orderMain.getCustomerId());
                            messageBody2.put("dataFrom", "被邀请购买");
                            messageBody2.put("bindCode", orderMain.getBindCode());
                            messageBody2.put("activeNo", orderMain.getActiveNo());
                            messageBody2.put("versionName", flag ? "北京" : "其他城市");
                            messageBody2.put("createTime", DateUtils.now());
                            MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                        }
                        level = (int) activeCustomerSource.getLevel();
                        url = getShareLink(customerSource.getCustomerId(), level, url, orderMain.getBindCode(), 2, inviteId);
                        if (activeCustomerSource.getStatus() == 1) {
                            context = "好友" + customer.getNickName() + "刚刚收到你的邀请，正式加入了好友邀请计划！\n" +
                                    "您离免费领取鲜享还差" + ban + "个好友，加油！\n" +
                                    "<a href='" + url + "'>点点点这里分享给好友赢更多鲜享大福利……</a>";
                        } else {
                            context = "";
                        }
                    } else {
                        Record inv = getActiveInvite(orderMain.getBindCode(), orderMain.getCustomerId());
                        ban = (int) activeCustomer.getInviteNum() - (int) inv.getInt("count");
                        if (ban < 0) {
                            ban = 0;
                        }
                        url = getShareLink(customerSource.getCustomerId(), level, url, orderMain.getBindCode(), 2, inviteId);
                        context = "已经有" + inv.getInt("count") + "个好友，通过您分享到朋友圈的鲜享福利链接，换购了鲜享大礼包。现在您只要点开下面蓝色的链接，支付5块钱，再邀请" + ban + "个好友，就能免费获得价值96元的鲜享六盒装。" +
                                "<a href='" + url + "'>点点点这里分享给好友赢更多鲜享大福利……</a>";
                    }

                    if (!context.isEmpty()) {
                        JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), customerSource.getChannelCustomerId(), context);
                    }
                }
            }
            if (orderMain.getBindCode() != null && "3118776621472380106".equals(orderMain.getBindCode())) {
                //进行更新邀请新用户成功
                String sql = "update t_mall_customer_invite_relation set status = 1 where NEW_CUSTOMER_ID = '" + escapeSql(orderMain.getCustomerId()) + "'";
                getSqlExecutor().executeUpdate(sql);
            }
            if (orderMain.getOrderClass() == OrderConstants.OrderClass.marketOfflineOrder) {
                List<String> sqlList = new ArrayList<>();
                sqlList.add("update t_mall_order_main set status=16,COMPLETE_TIME='" + DateUtils.now() + "' where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
                sqlList.add("update t_mall_order set status=16,COMPLETE_TIME='" + DateUtils.now() + "' where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
                b = getSqlExecutorExtend().updateWithTrans(sqlList).success();
            }
        }
        return b;
    }

    @Override
    public boolean insertActiveCustomer(String customerId, String openId, String thirdOpenId, String bindCode, String sign) {
        t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(bindCode);
        String sql = "select ID,STATUS from t_mall_active_customer where BIND_CODE='" + escapeSql(bindCode) + "' and OPEN_ID='" + escapeSql(openId) + "'";
        Record r = getSqlExecutor_Read().executeRecord(sql, 600);
        if (r.size() > 0) {
            return true;
        }
        sql = "insert into t_mall_active_customer(ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,OPEN_ID,CREATE_TIME,STATUS,THIRD_OPEN_ID,SIGN,INVITE_NUM) values('" + escapeSql(qrcode.getActiveNo()) + "'," + qrcode.getActiveQrcodeId() + ",'" + escapeSql(bindCode) + "','" + escapeSql(customerId) + "','" + escapeSql(openId) + "','" + DateUtils.now() + "',0,'" + escapeSql(thirdOpenId) + "','" + escapeSql(sign) + "'," + getActiveInviteNum(qrcode.getActiveNo()) + ")";
        return getSqlExecutor().executeUpdate(sql) > 0;
    }

    private static String escapeSql(Object value) {
        if (value == null) {
            return "null";
        }
        return value.toString().replace("\\", "\\\\").replace("'", "''");
    }
}
