package com.mirifen.repertory.mallcustomerqrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.model.kfaccount.KfcustomSend;
import com.mirifen.weixinapi.core.req.model.kfaccount.MsgImage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.qrcode.QRCode;
import com.mirifen.weixinapi.third.JwThirdAPI;
import com.mirifen.weixinapi.wxbase.wxmedia.JwMediaAPI;
import com.mirifen.weixinapi.wxsendmsg.JwKfaccountAPI;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallCustomerQrcodeImpl extends SQLExecutorBase implements MallCustomerQrcodeLogic, Initializable {

    Configuration conf = GlobalConfig.get();

    @Override
    public void pushMessageAfterOrder(Record cookie) {
        String customerId = cookie.getString("customerId", "");
        String orderNo = cookie.getString("orderNo", "");
        // One key per customer per calendar day, so the image message goes out at most once a day;
        // the 24-hour expiry below only clears old keys.
        String key = "Pic:Spread:MessageIsSend:" + customerId + ":" + DateUtils.date();
        log.info("key:" + key);
        try {
            if (SpyMemcachedUtil.getInstance().get(key) == null) {
                // The key is stored before the eligibility check, so an order that fails the check
                // still uses up that customer's push for the day.
                SpyMemcachedUtil.getInstance().put(key, 1, 24 * 3600);
                // The openId is looked up only for orders that pass checkCanPush, and nothing is
                // sent when it is empty.
                if (checkCanPush(cookie)) {
                    String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId, 1);
                    if (StringUtil.isNotEmpty(openId)) {
                        GlobalLogics.getMallWechatLogic().pushPicMessage(openId, customerId);

                    }
                } else {
                    log.info("订单：" + orderNo + ",不符合推送要求，消息不推送");
                }
            } else {
                log.info("记录图片传播活动消息已经推送了,key=" + key);
            }

        } catch (Exception e) {
            log.error("顾客下单后推送客服消息出错了," + e.getMessage() + ",order=" + orderNo);
        }
    }

    /**
     * 二维码记录没有versionDetailId 的时候取cookie 中的versionDetailId 更新二维码记录
     *
     * @param qrcode
     * @param cookie
     */
    @Override
    public void setQrcodeVersion(t_mall_customer_qrcode qrcode, Record cookie) {
        // The ID comes from the entity, not the cookie, so only the cookie value is escaped before
        // the UPDATE.
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ID=" + qrcode.getId() + " LIMIT 1";
        String versionDetailId = getSqlExecutorExtend_Read().executeRecord(sql).getString("VERSION_DETAIL_ID", "");
        // An existing VERSION_DETAIL_ID is never overwritten; the cookie value is only used to
        // fill an empty one.
        if (StringUtil.isEmpty(versionDetailId)) {
            versionDetailId = cookie.getString("versionDetailId");
            //转义cookie 中的值，防止SQL注入
            String safeVersionDetailId = String.valueOf(versionDetailId).replace("\\", "\\\\").replace("'", "''");
            sql = "UPDATE t_mall_customer_qrcode set VERSION_DETAIL_ID='" + safeVersionDetailId + "' where ID=" + qrcode.getId();
            getSqlExecutorExtend().executeUpdate(sql);
        }
    }

    @Override
    public void reGenerateionQrcode(t_mall_customer_qrcode qrcode) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date updateTime = df.parse("2017-09-17 18:33:55");
            // Only codes created before the fixed moment parsed above are redrawn, at 100x100 with
            // a margin of 10 and an empty file postfix.
            if (updateTime.after(qrcode.getCreateTime())) {
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.MARGIN, 10);

                //生成二维码
                QRCode.encode4Path(qrcode.getQrcodeUrl(), qrcode.getQrcodeImageUrl(), "", BarcodeFormat.QR_CODE, 100, 100, hints);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过客服消息推送带二维码的图片给顾客
     *
     * @param record
     */
    @Override
    public ServiceResult pushPic4Active(Record record) {
        ServiceResult serviceResult = new ServiceResult();
        // Each call makes its own one-thread pool. shutdown() lets the task finish and then ends
        // the thread, so the method returns its empty ServiceResult before anything is sent.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String accessToken = WeixinEntity.getAccessToken();
                //从缓存中读取素材id 不为空 直接使用 缓存时间二天
                String mediaId = (String) SpyMemcachedUtil.getInstance().get(record.getString("activeNo", "") + ":media");
                String domain=GlobalConfig.get().getString("server.web.host", "");

                if (StringUtil.isEmpty(mediaId)) {
                    //没取到 重新生成
                    String tempFile = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com") + "/" + AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + record.getString("activeNo", "") + "M.jpg";
                    log.info("上传文件路径:" + tempFile);
                    try {
                        mediaId = JwMediaAPI.uploadMedia(accessToken, "image", tempFile).getMedia_id();
                        //缓存两天
                        SpyMemcachedUtil.getInstance().put(record.getString("activeNo", "") + ":media", mediaId, 24 * 3600 * 2);
                    } catch (WexinReqException e) {
                        log.error("微信上传文件出错 重新上传海报素材出错:" + e.getMessage() + ",");
                    } catch (Exception e) {
                        log.error("上传文件出错 重新上传海报素材出错:" + e.getMessage() + ",");
                    }
                }
                if (StringUtil.isNotEmpty(mediaId)) {

                    KfcustomSend kfcustomSendImage = new KfcustomSend();
                    MsgImage image = new MsgImage();
                    kfcustomSendImage.setImage(image);
                    kfcustomSendImage.setMsgtype("image");
                    kfcustomSendImage.setAccess_token(accessToken);
                    kfcustomSendImage.setTouser(record.getString("openId", ""));
                    try {
                        image.setMedia_id(mediaId);
                        JwKfaccountAPI.sendKfMessage(kfcustomSendImage);
                    } catch (WexinReqException e) {

                        log.info("推送素材出错，" + e.getMessage());
                    }
                }
                //补充发放抽奖码
                if (StringUtil.isNotEmpty(record.getString("ticketNo", "")))
                    JwMultiCustomerAPI.sendText(accessToken, record.getString("openId", ""), record.getString("ticketNo", ""));
                String url = "http://wechat.mall.example/active/new_wuyuan/fit_start.html?bindcode={0}&source={1}";
                //测试域名
                if (domain.contains("test") || domain.contains("check") || domain.contains("localhost")) {
                    url = "http://wechattest3.mall.example/active/new_wuyuan/fit_start.html?bindcode={0}&source={1}";
                } else {
                    url = "http://wechat.mall.example/active/new_wuyuan/fit_start.html?bindcode={0}&source={1}";
                }
                // {0} is the bindcode and {1} the customerId. Both default to an empty string when
                // absent.
                url = MessageFormat.format(url, record.getString("bindcode", ""), record.getString("customerId", ""));
                //获取短链
                Map<String, String> map = new HashMap<>();
                map.put("action", "long2short");
                map.put("long_url", url);
                // The QR code encodes the short link returned here, not the long URL.
                String shorUrl = JwThirdAPI.getShorterUrl(map, accessToken);
                //二维码图片类型 后缀
                String filePostfix = ".png";
                //二维码
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.MARGIN, 2);
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                log.info("生成二维码URL;" + shorUrl);
                // $date in the storage path becomes today's yyyyMMdd. The file name is the
                // customerId plus "b.png", so a second push on the same day writes to the same
                // path.
                String qrcodeUrl = AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + record.getString("customerId", "") + "b.png";
                log.info("二维码路径:" + qrcodeUrl);
                //生成二维码
                QRCode.encode4Path(shorUrl, qrcodeUrl, filePostfix, BarcodeFormat.QR_CODE, record.getInteger("width", 100), record.getInteger("height", 100), hints);
                int fileNumber = 1;

                // fileNumber is 1, so this runs once and the poster file name ends in activeNo +
                // "0.jpg".
                for (int i = 0; i < fileNumber; i++) {
                    //上传要推送的消息图片
                    mediaId = uploadMedisBase4common(accessToken, qrcodeUrl, record.getString("activeNo", ""), AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + record.getString("activeNo", "") + i + ".jpg");
                    log.info("素材id:" + mediaId);
                    //推送二维码图片给顾客

                    if (StringUtil.isNotEmpty(mediaId)) {

                        KfcustomSend kfcustomSendImage = new KfcustomSend();
                        MsgImage image = new MsgImage();
                        kfcustomSendImage.setImage(image);
                        kfcustomSendImage.setMsgtype("image");
                        kfcustomSendImage.setAccess_token(accessToken);
                        kfcustomSendImage.setTouser(record.getString("openId", ""));
                        try {
                            image.setMedia_id(mediaId);
                            JwKfaccountAPI.sendKfMessage(kfcustomSendImage);
                        } catch (WexinReqException e) {

                            log.info("推送海报消息出错，" + e.getMessage());
                        }
                    } else {
                        log.error("上传素材出错，素材id为空" + record.toString());
                    }
                }

            }
        });
        pool.shutdown();

        return serviceResult;
    }

    @Override
    public void pushMessage4Active4NewUser(String customerId, String openId, String bindcode) {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                //活动类型
                t_mall_active active = GlobalLogics.getMallActiveLogic().getActive4Bindcode(bindcode);
                // Only actives whose type equals 17 go on, and only for a customer with a
                // t_mall_active_customer row of that type with STATUS >= 1.
                if (active != null && Integer.valueOf(17).equals(active.getActiveType())) {
                    if (exists("SELECT 1 from t_mall_active_customer c where c.CUSTOMER_ID='" + escapeSql(customerId) + "'  and c.`STATUS`>=1 and c.ACTIVE_TYPE=" + active.getActiveType())) {
                        String picPushKey = customerId + ":" + "PicMessage";
                        // The push data is whatever was cached under "<customerId>:PicMessage". A
                        // missing or empty record sends nothing.
                        Record record = (Record) SpyMemcachedUtil.getInstance().get(picPushKey);
                        if (record != null && record.size() > 0) {
                            //推送二维码图片给顾客
                            pushPic4Active(record);
                            if (StringUtil.isNotEmpty(record.getString("TICKET_NO", ""))) {

                            }
                        }

                    }

                }


            }
        });
        pool.shutdown();
    }

    private Record getCustomerIdByOrderNo(String orderNo) {

        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,q.customer_id,q.VERSION_DETAIL_ID from t_mall_order_main om " +
                " JOIN t_mall_customer_qrcode q on q.BIND_CODE=om.BIND_CODE " +
                " JOIN t_mall_customer c on c.CUSTOMER_ID=q.customer_id where q.active_no='" + getActiveNo() + "' ";
        sql += " and om.ORDER_MAIN_NO='" + escapeSql(orderNo) + "' LIMIT 1 ";
        String result = "";


        Record info = getSqlExecutorExtend_Read().executeRecord(sql);

        return info;
    }

    @Override
    public void TestGenerateQrcode() {
        String sql = "SELECT q.* from t_mall_customer_qrcode q where q.create_time>='2017-04-02'";
        RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
        if (recordSet.size() > 0) {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    for (Record c : recordSet) {
                        // Only scene strings shorter than 32 characters are regenerated.
                        if (c.getString("scene_str", "").length() < 32) {
                            //重新生成二维码 和 页面配置
                            getCustomerQrcode(c.getString("customer_id", ""));
                        }
                    }

                }
            });
            pool.shutdown();

        }


    }

    @Override
    public void TestGenerateQrcode4Temp() {
        // LENGTH(scene_str) <= 31 matches the < 32 test in the loop, and only rows with an empty
        // ticket are picked.
        String sql = "SELECT q.* from t_mall_customer_qrcode q where q.create_time>='2017-04-02' and q.ticket='' and LENGTH(q.scene_str)<=31 ";
        RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
        if (recordSet.size() > 0) {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {

                    for (Record c : recordSet) {
                        try {
                            if (c.getString("scene_str", "").length() < 32) {
                                //重新生成二维码 和 页面配置
                                t_mall_customer_qrcode qrcode = getCustomerQrcode4Temp(c.getString("customer_id", ""));
                                if (qrcode != null) {
                                    generateQrcode4Temp(qrcode);
                                }
                            }
                        } catch (Exception ex) {
                            log.error("customer_id=" + c.getString("customer_id", "") + " 重新生成二维码出错");
                        }
                    }
                }
            });
            pool.shutdown();

        }

    }

    @Override
    public ServiceResult reGengerateQrcode(String logoPath, int width, int height) {
        ServiceResult serviceResult = new ServiceResult();
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        //标记需要重新生成图片的二维码
        getSqlExecutorExtend().executeUpdate("update t_mall_customer_qrcode set give_share_count=5 where qrcode_url like 'http%' and active_no='" + getActiveNo() + "' ");


        //生成二维码
        ExecutorService pool = Executors.newFixedThreadPool(1);
        // Ten tasks go into a one-thread pool, so they run one after another. Once the first has
        // emptied the marked set, the rest see zero rows and stop at once.
        for (int i = 0; i < 10; i++) {
            log.info("线程开始执行" + i);
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    boolean b = true;
                    while (b) {
                        // Marked rows are taken in batches of 50 in random order until none are
                        // left. A row whose update fails keeps its mark and is picked again.
                        RecordSet records = getSqlExecutorExtend_Read().executeRecordSet("SELECT * from t_mall_customer_qrcode q  where  q.qrcode_url like 'http%'   and q.give_share_count=5 ORDER BY RAND() limit 50 ");
                        if (records.size() == 0) {
                            b = false;
                            break;
                        }
                        for (Record record : records) {
                            String imageUrl = record.getString("qrcode_image_url", "");
                            log.info("图片地址：" + imageUrl + ",二维URL:" + record.getString("qrcode_url", ""));

                            // filePostfix has no dot here, and fileName is everything after the
                            // last '/'. With no '.' in the URL, lastIndexOf gives -1 and the
                            // postfix is the whole URL.
                            String filePostfix = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
                            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

                            String qrcodeImgUrl = "";
                            //有logo 时生成带logo 的二维码
                            if (StringUtil.isNotEmpty(logoPath)) {

                                QRCode.encode4logo(record.getString("qrcode_url", ""), fileName, filePostfix, BarcodeFormat.QR_CODE, width, height, hints, logoPath);

                                qrcodeImgUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
                            } else {
                                // Without a logo, the image is redrawn in place at its stored URL,
                                // with a ".png" postfix that includes the dot, margin 2 and level
                                // M. This is unlike the logo path, which uses margin 0 and level
                                // H.
                                qrcodeImgUrl = record.getString("qrcode_image_url", "");
                                filePostfix = ".png";
                                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                                hints.put(EncodeHintType.MARGIN, 2);
                                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                                log.info("生成二维码URL;" + record.getString("qrcode_url", ""));
                                QRCode.encode4Path(record.getString("qrcode_url", ""), qrcodeImgUrl, filePostfix, BarcodeFormat.QR_CODE, width, height, hints);

                            }
                            // The give_share_count=5 condition makes the reset count only once per
                            // row. A row that was already reset yields 0 updated rows and is
                            // logged as failed.
                            boolean temp = getSqlExecutorExtend().executeUpdate("update t_mall_customer_qrcode set give_share_count=0,QRCODE_IMAGE_URL='" + qrcodeImgUrl + "'  where give_share_count=5 and ID=" + record.getString("ID")) >= 1;

                            if (temp) {
                                log.info("已经为ID=" + record.getString("ID") + " 图片重新生成");
                            } else {
                                log.info("ID=" + record.getString("ID") + " 图片重新失败");
                            }
                        }

                    }

                }
            };
            pool.execute(run);
        }
        pool.shutdown();


        return serviceResult;
    }


    private boolean checkCanPush(Record cookie) {
        //判断是否可以推送的规则
        //1.扫自己的二维码下单的不推送 2.只推送指定订单类型和渠道的订单

        String customerId = cookie.getString("customerId", "");
        String orderNo = cookie.getString("orderNo", "");

        // A match on both BIND_CODE and CUSTOMER_ID means the customer ordered through their own
        // code, which blocks the push.
        String sql = "SELECT count(*) from t_mall_customer_qrcode q " +
                " join t_mall_order_main om on q.BIND_CODE=om.BIND_CODE and q.CUSTOMER_ID=om.CUSTOMER_ID" +
                " where om.ORDER_MAIN_NO='" + escapeSql(orderNo) + "' and om.CUSTOMER_ID='" + escapeSql(customerId) + "' ";
        try {
            // A count that does not parse as a number ends in NumberFormatException and returns
            // false, so a push is never sent when this check cannot be read.
            int orderNum = Integer.valueOf(getSqlExecutorExtend_Read().executeScalar(sql).toString());

            if (orderNum >= 1) {
                //有扫自己的二维码下单的 不可以推送
                return false;
            }
            // The order must also have ORDER_CLASS 1 or ORDER_SOURCE 19, and CHANNEL_ID 1 or 128.
            sql = "SELECT count(1) from t_mall_order_main om  where om.ORDER_MAIN_NO='" + escapeSql(orderNo) + "' and (om.ORDER_CLASS=1 or om.ORDER_SOURCE=19) and (om.CHANNEL_ID=1 OR om.CHANNEL_ID=128) limit 1 ";
            if (!exists(sql)) {
                return false;
            }

        } catch (NumberFormatException e) {
            log.error("查询是否能推送消息时出错，订单号:" + orderNo + ",错误消息:" + e.getMessage());
            return false;
        }

        return true;

    }

    /**
     * 从用户表中读取opendId
     *
     * @param customerId
     * @return
     */
    private String getOppenId(String customerId) {
        String temp = "";

        try {
            // When one customer id has several rows, the most recently updated row wins.
            String sql = " SELECT c.CHANNEL_CUSTOMER_ID from t_mall_customer c where c.CUSTOMER_ID='" + escapeSql(customerId) + "' ORDER BY c.UPDATE_TIME desc LIMIT 1 ";
            Object object = getSqlExecutor_Read().executeScalar(sql);
            // A null scalar or any exception gives an empty string, never null.
            temp = object == null ? "" : object.toString();
        } catch (Exception e) {
        }

        return temp;
    }

    /**
     * 转义SQL字符串字面量中的特殊字符
     *
     * @param value
     * @return
     */
    private static String escapeSql(String value) {
        // Backslashes are doubled first, then single quotes are doubled. Doing it in the other
        // order would leave a backslash in front of a doubled quote. A null value becomes the text
        // "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
}
