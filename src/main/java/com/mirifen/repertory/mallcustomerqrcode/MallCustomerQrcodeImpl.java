/*
 * Manages per-customer parameter QR codes for a poster-sharing promotion and the WeChat messages
 * built around them. Codes are created in t_mall_customer_qrcode from the URL and ticket returned
 * by the QRCode helper. ImageMerge composes them onto poster templates, and the posters are
 * uploaded as WeChat media and pushed to customers through customer-service text and image
 * messages. Memcached keys mark a code as fresh; while a key is absent, the getCustomerQrcode
 * variants ask for a new code URL and rewrite the row. Orders placed through a sharer's bind code
 * pass through updateSuccessInviteRecord. Order type 1 books pending invite funds and notifies the
 * sharer, type 2 moves those funds to the usable balance, and the float overload closes them out
 * after redemption.
 */
package com.mirifen.repertory.mallcustomerqrcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.sfs.local.LocalSFS;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.weixinapi.qrcode.QRCode;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.HttpRequest;
import java.text.MessageFormat;
import org.json.JSONObject;
import com.mirifen.common.ImageMerge;
import com.mirifen.entity.active.QrcdoeActiveCoupon;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_weixin_keyword;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.model.kfaccount.KfcustomSend;
import com.mirifen.weixinapi.core.req.model.kfaccount.MsgImage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwKfaccountAPI;
import java.util.ArrayList;
import java.util.List;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.entity.t_mall_active_invite;
import com.mirifen.entity.t_mall_active_invite_detail;
import com.mirifen.entity.t_mall_active_pv;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.weixinapi.wxuser.user.JwUserAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;
import java.util.Random;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.weixinapi.wxbase.wxmedia.JwMediaAPI;
import java.io.IOException;
import com.google.zxing.BarcodeFormat;
import com.mirifen.weixinapi.third.JwThirdAPI;

/**
 * Apart from the four configuration-derived fields, an instance holds no per-call state. Freshness
 * markers, daily push limits, offsets and media ids live in memcached. Everything else is read
 * from and written to the database through the executors inherited from SQLExecutorBase, which is
 * why the methods can be called from the one-thread worker pools created below.
 */
public class MallCustomerQrcodeImpl extends SQLExecutorBase implements MallCustomerQrcodeLogic, Initializable {
    Configuration conf = GlobalConfig.get();
    /**
     * The class name in service.qrcode.imgStorage is instantiated reflectively, and the cast
     * requires it to be a LocalSFS. Building this object therefore depends on that configuration
     * value naming such a class.
     */
    LocalSFS imgStorage = (LocalSFS) ClassUtils2.newInstance(conf.getString("service.qrcode.imgStorage", ""));

    /**
     * Local storage directory. generateQrcode4Temp joins file names onto it for the rendering
     * service, and the upload log lines print paths under it.
     */
    String uploadPath = imgStorage.directory;

    /**
     * URL pattern in which generateQrcode4Temp replaces %s with the image file name; for example,
     * the pattern x/%s with file abc.png yields x/abc.png.
     */
    String imageUrl = conf.getString("service.qrcode.imgUrlPattern", "");

    /****
     * 生成二维码并写入数据库，宽高取自字典配置
     * @param qrcode:二维码生成图片需要的数据对象 t_mall_customer_qrcode
     * @param versionDetailId：传播推广位唯一标识
     */
    @Override
    public ServiceResult generateQrcode(t_mall_customer_qrcode qrcode, String versionDetailId) {

        // The dictionary value must hold width and height separated by a comma, for example
        // "300,300" gives 300 by 300. The default "100,100" is used when the entry has no name. A
        // value without a comma or with non-numeric parts throws while parsing below.
        String widthAndHeight = GlobalLogics.getMallCommonLogic().getDictionayByName("图片传播活动", "2").getString("DICTIONARY_NAME", "100,100");
        return generateQrcode(qrcode, versionDetailId, Integer.parseInt(widthAndHeight.split(",")[0]), Integer.parseInt(widthAndHeight.split(",")[1]));
    }

    /*生成二维码图片，上传到OSS，写入数据到数据库*/
    @Override
    public ServiceResult generateQrcode(t_mall_customer_qrcode qrcode, String versionDetailId, int width, int height) {
        ServiceResult result = new ServiceResult();
        // The scene id is the absolute hash of the customer id joined with the current time
        // string, so two calls for the same customer in different seconds normally get different
        // ids. Zero is rejected further down.
        long temp = Math.abs((qrcode.getCustomerId() + DateUtils.now()).hashCode());
        String qrCodeUrl = "";
        qrcode.setQrcodeName("二维码传播活动");
        // When the caller left the activity number empty, the default activity found by name
        // through getActiveNo is used.
        if (StringUtil.isEmpty(qrcode.getActiveNo())) {
            qrcode.setActiveNo(getActiveNo());
        }
        //配置关键字
        qrcode.setKeywordId(conf.getString("scan.qrcode.active.keyword_id"));
        qrcode.setBuyKeywordId(conf.getString("scan.qrcode.active.buy_keyword_id"));
        //二维码场景ID
        qrcode.setSceneStr(String.valueOf(temp));
        qrcode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        // Here the bind code is the same digit string as the scene id, so the scan value and the
        // bind code stored on the row match.
        qrcode.setBindCode(qrcode.getSceneStr());
        qrcode.setQrcodeType(1);
        qrcode.setShareCount(0);
        qrcode.setPayType(2);
        qrcode.setQrcodeClass(1);
        // Poster and image file names are two independent random 32-character hex names (a UUID
        // with its dashes removed). The poster name is replaced later when uploadMedisBase
        // composes a real poster.
        qrcode.setPoster(UUID.randomUUID().toString().replace("-", "") + ".png");
        String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";
        // This check runs after the fields above are set, so on this failure the caller's object
        // is already partly filled in.
        if (temp == 0) {
            result.addErrorMessage("生成二维码生成失败 ");
            return result;
        }
        String ticket = "";

        //按当天日期生成图片路径
        String qrcodeImageUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
        // $date in the storage path becomes today's yyyyMMdd, so images are grouped by creation
        // day. The same substitution is used for every image and poster path in this class.
        qrcode.setQrcodeImageUrl(qrcodeImageUrl);

        // Quiet zone of 2 modules and error-correction level M for the rendered image.
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.MARGIN, 2);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // The helper receives an empty ticket and returns a Record whose url and ticket entries
        // are read below. An empty url counts as failure, and then nothing is written to the
        // database.
        Record record = QRCode.getQrCodeUrl4temp(ticket, temp, qrcodeImageUrl, width, height, hints);

        qrCodeUrl = record.getString("url", "");

        if (qrCodeUrl.isEmpty()) {
            result.addErrorMessage("生成参数二维码失败");
            return result;
        }
        qrcode.setQrcodeUrl(qrCodeUrl);

        String sql = "";
        // Each value is escaped and single-quoted. A null field reaches the SQL as the four
        // letters null inside quotes, because both escape overloads end in string concatenation.
        String values = "'" + escapeSql(qrcode.getActiveNo()) + "','" + escapeSql(qrcode.getKeywordId()) + "','" + escapeSql(qrcode.getSceneStr()) + "'"
                + ",'" + escapeSql(qrcode.getQrcodeUrl()) + "','" + escapeSql(qrcode.getQrcodeImageUrl()) + "','" + escapeSql(qrcode.getQrcodeName()) + "',now()"
                + ",'" + escapeSql(qrcode.getBindCode()) + "','" + escapeSql(record.getString("ticket", "")) + "','" + DateUtils.getAddDateByDay(DateUtils.now(), 29, "yyyy-MM-dd HH:mm:ss") + "'"
                + ",'" + escapeSql(qrcode.getCustomerId()) + "'"
                + ",'',2,'" + escapeSql(qrcode.getPoster()) + "'"
                + ",'" + escapeSql(qrcode.getBuyKeywordId()) + "','" + escapeSql(versionDetailId) + "'"
                + ",'" + escapeSql(qrcode.getMediaId()) + "'";
        // Columns and values must stay aligned position by position across all seventeen entries.
        // create_time comes from now(), and UPDATE_TIME is the 29-day point after which
        // getCustomerQrcode(String) refreshes the code.
        sql = "INSERT INTO t_mall_customer_qrcode("
                + "active_no,keyword_id,scene_str,qrcode_url,qrcode_image_url,qrcode_name,create_time,bind_code,ticket,UPDATE_TIME"
                + ",customer_id,nick_name,qrcode_type,poster,buy_keyword_id,VERSION_DETAIL_ID,media_id"
                + ") values(" + values + ")";

        // executeUpdate returns the affected row count, so one or more means the row was stored.
        // The key written next is the one getCustomerQrcode(String) tests before deciding to
        // refresh.
        if (getSqlExecutor().executeUpdate(sql) >= 1) {
            String key = qrcode.getCustomerId() + ":Pic:Record";
            // 2505600 seconds is 29 days (29 × 86400), matching the UPDATE_TIME window written
            // above. The key is built from this qrcode's customer id plus a fixed suffix.
            SpyMemcachedUtil.getInstance().put(key, 1, 2505600);
            return result;
        } else {
            result.addErrorMessage("生成二维码生成失败 ");
            return result;
        }
    }

    @Override
    public String getLogo() {

        String sql = "SELECT d.DICTIONARY_NAME from t_mall_dictionary d  JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID  where t.TYPE_NAME='图片传播logo' LIMIT 1 ";
        Record record = getSqlExecutorExtend_Read().executeRecord(sql, 600);
        if (record.size() >= 1) {
            return record.getString("DICTIONARY_NAME", "");
        } else {
            return "";
        }
    }

    @Override
    public t_mall_customer_qrcode generateQrcode4NewPicActive(t_mall_customer_qrcode qrcode, Record activeInfo, int width, int height) {
        // Same as the five-argument form with platform id 0.
        return generateQrcode4NewPicActive(qrcode, activeInfo, width, height, 0);
    }

    @Override
    public void getQrcodeAndPushMessage(String customerId, Integer platFormId) {
        // Supplies a fixed bind-code literal as the default activity code.
        getQrcodeAndPushMessage(customerId, "06d078f22473480088576d9220338c35", platFormId);
    }

    @Override
    public void getQrcodeAndPushMessage(String customerId, String bindcode, Integer platFormId) {

        // Returns at once; the lookup and the push happen on a worker thread.
        getQrcodeAndPushMessage4Base(customerId, bindcode, platFormId);
    }

    /*异步获取或生成二维码并推送海报消息*/
    private void getQrcodeAndPushMessage4Base(String customerId, String bindcode, Integer platFormId) {

        // Each call creates a one-thread pool, submits a single task and calls shutdown. The
        // caller returns immediately, and the thread ends after the task. Any exception inside the
        // task is only logged with the customer id.
        ExecutorService pool = Executors.newFixedThreadPool(1);//创建线程池
        pool.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    // The cookie record starts empty and collects the version keys V and
                    // versionDetailId that pushPosterMessage puts into its link.
                    Record cookie = new Record();
                    // The activity QR record for the bind code supplies the activity number. If
                    // there is none, the dereference below throws and the outer catch logs it.
                    t_mall_active_qrcode activeQrcode = GlobalLogics.getMallActiveLogic().getAcitveQrCodeByBindCode(bindcode);

                    t_mall_customer_qrcode qrcode = GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId, activeQrcode.getActiveNo());
                    if (qrcode == null) {//无二维码记录，新建
                        qrcode = new t_mall_customer_qrcode();
                        qrcode.setCustomerId(customerId);
                        qrcode.setNickName("");
                        qrcode.setActiveNo(activeQrcode.getActiveNo());

                        // Because the cookie was created empty just above, the version is in
                        // practice taken from the release logic, keyed by bind code and customer.
                        String versionDetailId = cookie.getString("versionDetailId");
                        if (StringUtil.isEmpty(versionDetailId)) {
                            Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(bindcode, customerId);
                            if (version.size() >= 1) {
                                versionDetailId = version.getString("VERSION_DETAIL_ID", "");
                                cookie.put("versionDetailId", versionDetailId);
                                cookie.put("V", version.getString("VERSION"));
                            }
                        }
                        // Creates the row with dictionary-sized image dimensions and ignores the
                        // returned result. The object gets no database id, but the push below only
                        // uses fields set on it in memory.
                        generateQrcode(qrcode, versionDetailId);
                    } else {//已有二维码记录，读取其版本
                        // getQrcode does not map VERSION_DETAIL_ID, so the row is read again by ID
                        // to recover it, along with the version name for the cookie.
                        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ID=" + qrcode.getId() + " LIMIT 1";
                        String versionDetailId = getSqlExecutorExtend_Read().executeRecord(sql).getString("VERSION_DETAIL_ID", "");
                        if (StringUtil.isNotEmpty(versionDetailId)) {
                            Record histoeryVersion = GlobalLogics.getCustomerQrcodeLogic().getVersionInfo(versionDetailId);
                            cookie.put("V", histoeryVersion.getString("VERSION", ""));
                            cookie.put("versionDetailId", versionDetailId);
                        }
                    }

                    t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(qrcode.getCustomerId(), 100);
                    //推送海报消息

                    ServiceResult serviceResult = pushPosterMessage(qrcode, customer.getChannelCustomerId(), customer.getCustomerId(), cookie, platFormId != null ? platFormId : 0);
                    // The sharing event is queued only after the poster push reports success.
                    if (serviceResult.success()) {
                        Map<String, Object> messageBody2 = new HashMap<>();
                        messageBody2.put("userId", customerId);
                        messageBody2.put("dataFrom", "图片传播回复关键字");
                        messageBody2.put("bindCode", bindcode);
                        messageBody2.put("activeNo", activeQrcode.getActiveNo());
                        messageBody2.put("versionName", "");
                        messageBody2.put("createTime", DateUtils.now());
                        MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                    }
                } catch (Exception e) {
                    log.error(" customer_id=" + customerId + "  出错" + e.getMessage());
                }
            }
        });
        pool.shutdown();
    }

    @Override
    public t_mall_customer_qrcode generateQrcode4NewPicActive(t_mall_customer_qrcode qrcode, Record activeInfo, int width, int height, Integer platFormId) {

        try {
            //1.查询记录是否在：t_mall_customer_qrcode
            t_mall_customer_qrcode qrcodeResult = getCustomerQrcode(qrcode.getCustomerId(), activeInfo.getString("ACTIVE_NO", ""), width, height, platFormId);

            if (qrcodeResult != null) {
                // regenerateQrcode rewrites URL and UPDATE_TIME only when UPDATE_TIME has passed,
                // and its result is not checked before returning the row.
                regenerateQrcode(qrcodeResult, width, height);
                return qrcodeResult;
            }

            //查不到则生成新记录
            ServiceResult result = new ServiceResult();
            String qrCodeUrl = "";
            // The activity number is part of the hashed input, so the same customer gets different
            // scene ids for different activities.
            long temp = Math.abs((qrcode.getCustomerId() + DateUtils.now() + qrcode.getActiveNo()).hashCode());
            qrcode.setQrcodeName(qrcode.getActiveNo() + "二维码传播活动");
            //二维码场景ID
            qrcode.setSceneStr(String.valueOf(temp));
            qrcode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            // Unlike the dictionary-sized overload, the bind code is an independent random
            // 32-character hex string rather than the scene digits.
            qrcode.setBindCode(UUID.randomUUID().toString().replace("-", ""));
            qrcode.setQrcodeType(1);
            qrcode.setShareCount(0);
            qrcode.setPayType(2);
            qrcode.setQrcodeClass(1);
            qrcode.setPoster(UUID.randomUUID().toString().replace("-", "") + ".png");

            String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";
            String ticket = "";
            qrcode.setQrcodeImageUrl(AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName);

            // The platform-aware helper is used so that the code is issued for the given platform
            // id.
            Record record = QRCode.getTempQrCodeUrl4PlatFormId(ticket, temp, qrcode.getQrcodeImageUrl(), width, height, platFormId);

            qrCodeUrl = record.getString("url", "");
            if (qrCodeUrl.isEmpty()) {
                // The caller only sees null; the message added to the local result is not
                // returned.
                result.addErrorMessage("生成参数二维码失败");
                return null;
            }
            qrcode.setQrcodeUrl(qrCodeUrl);
            String sql = "";
            // Eighteen values match the eighteen columns. PLATFORM_ID is concatenated without
            // quotes, so a null platform id produces the bare word null, which is SQL NULL.
            // VERSION_DETAIL_ID starts empty and UPDATE_TIME is set 29 days ahead.
            String values = "'" + escapeSql(qrcode.getActiveNo()) + "','" + escapeSql(qrcode.getKeywordId()) + "','" + escapeSql(qrcode.getSceneStr()) + "'"
                    + ",'" + escapeSql(qrcode.getQrcodeUrl()) + "','" + escapeSql(qrcode.getQrcodeImageUrl()) + "','" + escapeSql(qrcode.getQrcodeName()) + "'"
                    + ",'" + escapeSql(qrcode.getBindCode()) + "','" + escapeSql(record.getString("ticket", "")) + "',now()"
                    + ",'" + escapeSql(qrcode.getCustomerId()) + "'"
                    + ",'',2,'" + escapeSql(qrcode.getPoster()) + "'"
                    + ",'" + escapeSql(qrcode.getBuyKeywordId()) + "'," + platFormId + ",'','" + DateUtils.getAddDateByDay(DateUtils.now(), 29, "yyyy-MM-dd HH:mm:ss") + "'"
                    + ",'" + escapeSql(qrcode.getMediaId()) + "'";
            sql = "INSERT INTO t_mall_customer_qrcode("
                    + "active_no,keyword_id,scene_str,qrcode_url,qrcode_image_url,qrcode_name,bind_code,ticket,create_time"
                    + ",customer_id,nick_name,qrcode_type,poster,buy_keyword_id,PLATFORM_ID,VERSION_DETAIL_ID,UPDATE_TIME,media_id"
                    + ") values(" + values + ")";

            if (getSqlExecutor().executeUpdate(sql) >= 1) {
                // This per-activity key, customer id plus activity number, is the one the
                // five-argument getCustomerQrcode tests.
                String key = qrcode.getCustomerId() + ":Pic:Record:" + qrcode.getActiveNo();
                SpyMemcachedUtil.getInstance().put(key, 1, 2505600);
                return qrcode;
            } else {
                // The failure is only recorded in the local result, and control falls through to
                // return null.
                result.addErrorMessage("写入二维码记录失败,getCustomerId=" + qrcode.getCustomerId() + ",active_no=" + qrcode.getActiveNo() + ",sql=" + sql);
            }

        } catch (Exception e) {
            // Any exception, including parse errors from the dictionary or the helpers, ends in a
            // logged message and a null result.
            e.printStackTrace();
            log.error("生成二维码失败," + e.getMessage());
        }
        return null;
    }

    //UPDATE_TIME 早于当前时间时按新活动更新二维码
    private ServiceResult regenerateQrcode(t_mall_customer_qrcode tempQrcode, Integer width, Integer height) {

        // The row is read again because getQrcode does not map UPDATE_TIME.
        String sql = "SELECT q.* from t_mall_customer_qrcode q where q.ID=" + tempQrcode.getId();
        ServiceResult serviceResult = new ServiceResult();
        Record record = getSqlExecutorExtend_Read().executeRecord(sql);
        if (StringUtil.isNotEmpty(record.getString("UPDATE_TIME", ""))) {
            // Both DateUtils.now() and the stored UPDATE_TIME are parsed with this pattern. A
            // value in another form raises ParseException, which is printed, and the row is left
            // untouched.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date recordTime = df.parse(DateUtils.now());
                Date updateTime = df.parse(record.getString("UPDATE_TIME", ""));
                if (updateTime.before(recordTime)) {
                    record.getString("VERSION_DETAIL_ID", "");
                    // An empty version id is passed, so the rewrite clears VERSION_DETAIL_ID on
                    // the row while moving UPDATE_TIME 29 days ahead.
                    updateQrcodeByNewActive(tempQrcode, "", width, height);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return serviceResult;
    }


    @Override
    public ServiceResult generateQrcode(t_mall_customer_qrcode qrcode) {

        // Two-phase creation: insert a row with empty scene and bind code, read back its ID,
        // derive the scene from that ID, request the code and update the row.
        ServiceResult result = new ServiceResult();
        String qrCodeUrl = "";
        qrcode.setQrcodeName(qrcode.getActiveNo() + "二维码传播活动");
        qrcode.setSceneStr("");
        qrcode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        qrcode.setBindCode("");
        qrcode.setQrcodeType(1);
        qrcode.setShareCount(0);
        qrcode.setPayType(2);
        qrcode.setQrcodeClass(1);
        qrcode.setPoster(UUID.randomUUID().toString().replace("-", "") + ".png");

        String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";
        // Stays 0 until the row ID is known, because the scene id is derived from it.
        long temp = 0;
        String sql = "";
        // Fourteen values for fourteen columns. scene_str and VERSION_DETAIL_ID are empty strings,
        // and qrcode_url and qrcode_image_url are whatever the caller set before the call.
        String values = "'" + escapeSql(qrcode.getActiveNo()) + "','" + escapeSql(qrcode.getKeywordId()) + "','" + escapeSql(qrcode.getSceneStr()) + "'"
                + ",'" + escapeSql(qrcode.getQrcodeUrl()) + "','" + escapeSql(qrcode.getQrcodeImageUrl()) + "','" + escapeSql(qrcode.getQrcodeName()) + "',now()"
                + ",'" + escapeSql(qrcode.getCustomerId()) + "'"
                + ",'',2,'" + escapeSql(qrcode.getPoster()) + "'"
                + ",'" + escapeSql(qrcode.getBuyKeywordId()) + "','','" + escapeSql(qrcode.getMediaId()) + "'";
        sql = "INSERT INTO t_mall_customer_qrcode("
                + "active_no,keyword_id,scene_str,qrcode_url,qrcode_image_url,qrcode_name,create_time"
                + ",customer_id,nick_name,qrcode_type,poster,buy_keyword_id,VERSION_DETAIL_ID,media_id"
                + ") values(" + values + ")";

        if (getSqlExecutor().executeUpdate(sql) >= 1) {
            sql = "SELECT q.ID from t_mall_customer_qrcode q where q.customer_id='" + escapeSql(qrcode.getCustomerId()) + "' and q.active_no='" + escapeSql(qrcode.getActiveNo()) + "' LIMIT 1 ";
            log.info("保存场景Id:" + sql);
            qrcode.setId(Integer.valueOf(getSqlExecutorExtend_Read().executeScalar(sql).toString()));
            // The scene is the row ID offset by 100000000, so ID 42 gives scene and bind code
            // 100000042.
            temp = qrcode.getId() + 100000000;//场景Id
            String ticket = "";
            // The helper gets only the bare file name at a fixed 100 by 100 size. The dated
            // storage path is assigned to the object afterwards.
            Record record = QRCode.getQrCodeUrl4temp(ticket, temp, fileName, 100, 100);

            qrCodeUrl = record.getString("url", "");

            if (qrCodeUrl.isEmpty()) {
                result.addErrorMessage("生成参数二维码失败");
                return result;
            }
            qrcode.setQrcodeUrl(qrCodeUrl);
            qrcode.setQrcodeImageUrl(AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName);
            try {
                // scene_str and bind_code receive the same digits, matching the convention of the
                // dictionary-sized overload.
                sql = " UPDATE t_mall_customer_qrcode "
                        + "  SET  "
                        + "  scene_str = '" + String.valueOf(temp) + "',  "
                        + "  qrcode_url = '" + escapeSql(qrcode.getQrcodeUrl()) + "',  "
                        + "  qrcode_image_url = '" + escapeSql(qrcode.getQrcodeImageUrl()) + "', "
                        + " bind_code = '" + String.valueOf(temp) + "', "
                        + " ticket = '" + escapeSql(record.getString("ticket", "")) + "' "
                        + " WHERE ID =" + qrcode.getId();
                // The update goes through getSqlExecutorExtend rather than the executor used for
                // the insert. When no row is affected, the result carries the full SQL text.
                boolean flag = getSqlExecutorExtend().executeUpdate(sql) >= 1;
                if (!flag) {
                    result.addErrorMessage("更新二维码出错,sql=" + sql);
                    return result;
                }
                qrcode.setBindCode(String.valueOf(temp));
                qrcode.setSceneStr(String.valueOf(temp));

                // Marks the code as fresh under the per-activity key, so the five-argument
                // getCustomerQrcode skips its refresh while the key lives.
                String key = qrcode.getCustomerId() + ":Pic:Record:" + qrcode.getActiveNo();
                SpyMemcachedUtil.getInstance().put(key, 1, 2505600);

                return result;
            } catch (Exception e) {
                log.error("生成二维码失败：" + e.getMessage());
                result.addErrorMessage("生成二维码失败 " + AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName);
                return result;
            }
        } else {
            result.addErrorMessage("写入二维码记录失败,getCustomerId=" + qrcode.getCustomerId() + ",active_no=" + qrcode.getActiveNo());
            return result;
        }
    }

    /**
     * Doubles backslashes and single quotes for embedding in a quoted literal, so O'Brien\x
     * becomes O''Brien\\x. A null argument becomes the text null through String.valueOf.
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }







    /**
     * 生成临时二维码
     */
    private ServiceResult generateQrcode4Temp(t_mall_customer_qrcode qrcode) {
        // Re-requests the code for an existing row, has the configured HTTP service render the
        // image locally, and then points the row at the local image URL.
        ServiceResult result = new ServiceResult();
        String qrCodeUrl = "";
        // The file name is everything after the last slash of the stored image URL, so a/b/abc.png
        // gives abc.png. A URL without a slash is used whole.
        String fileName = qrcode.getQrcodeImageUrl().substring(
                qrcode.getQrcodeImageUrl().lastIndexOf("/") + 1);
        long temp = 0;
        String sql = "";
        // Integer.valueOf means the scene must be a decimal int. A longer or non-numeric value
        // throws NumberFormatException, which TestGenerateQrcode4Temp catches per row.
        temp = Integer.valueOf(qrcode.getSceneStr());
        if (temp == 0) {
            result.addErrorMessage("生成二维码生成失败 ");
            return result;
        }
        String ticket = "";
        Record record = QRCode.getQrCodeUrl4temp(ticket, temp,
                uploadPath + "/" + fileName, 100, 100);
        qrCodeUrl = record.getString("url", "");
        if (qrCodeUrl.isEmpty()) {
            result.addErrorMessage("生成参数二维码失败");
            return result;
        }
        // The rendering service writes to uploadPath joined directly with the file name. Any
        // result other than status 1, or any exception, fails this step before the database is
        // touched.
        if (!generateQrcode(qrCodeUrl, uploadPath + fileName, "png", 100, 100)) {
            result.addErrorMessage("erp上二维码生成失败 ");
            return result;
        }
        qrcode.setQrcodeUrl(qrCodeUrl);
        // The stored image URL switches from the storage path to the public pattern filled with
        // the file name.
        qrcode.setQrcodeImageUrl(imageUrl.replace("%s", fileName));

        // bind_code is set to the scene digits, and the values here are concatenated without the
        // escape helpers.
        sql = " UPDATE t_mall_customer_qrcode\n" + "\t\t SET \n"
                + "\t\t\t qrcode_url = '" + qrcode.getQrcodeUrl() + "',\n"
                + "\t\t\t qrcode_image_url = '"
                + qrcode.getQrcodeImageUrl() + "',\n" + "\t\t\t bind_code = '"
                + String.valueOf(temp) + "',\n" + "\t\t\t ticket = '"
                + record.getString("ticket", "") + "' \n"
                + "\t\t WHERE ID =" + qrcode.getId();
        boolean flag = getSqlExecutorExtend().executeUpdate(sql) >= 1;
        if (flag == false) {
            result.addErrorMessage("更新二维码出错,sql=" + sql);
            return result;
        }

        return result;
    }

    /**
     * 获取二维码座标 （图片传播）
     */
    @Override
    public String getQrcodeOffset() {
        // Global offset key. The initial literal is overwritten on both branches, so the result
        // always comes from the database row or from the cache.
        String key = "PIC:ACTIVE:QRCODE:OFFSET";
        //从缓存里面取
        String temp = "345,275";
        if (SpyMemcachedUtil.getInstance().get(key) == null) {
            String sql = "SELECT k.* from t_mall_weixin_keyword k where k.KEYWORD='图片传播活动二维码偏移设置'";
            Record record = getSqlExecutorExtend_Read().executeRecord(sql);
            // TITLE supplies x and CONTENT supplies y. Defaults fill in when the keyword row is
            // missing, so the cached text always has the form x,y, for example 345,275.
            temp = record.getString("TITLE", "345") + ","
                    + record.getString("CONTENT", "275");
            // Stored with the two-argument put, without the expiry passed to the other keys in
            // this class.
            SpyMemcachedUtil.getInstance().put(key, temp);

            return temp;
        } else {
            temp = (String) SpyMemcachedUtil.getInstance().get(key);
            return temp;
        }
    }

    public String getQrcodeOffset(String activeNo) {
        // Per-activity offset, cached under the activity number. The keyword row is matched on URL
        // equal to the activity number, with defaults 118 and 653.
        String key = activeNo + ":PIC:ACTIVE:QRCODE:OFFSET";
        //从缓存里面取
        String temp = "118,653";
        if (SpyMemcachedUtil.getInstance().get(key) == null) {
            String sql = "SELECT k.* from t_mall_weixin_keyword k where k.URL='" + escapeSql(activeNo) + "'";
            Record record = getSqlExecutorExtend_Read().executeRecord(sql);
            temp = record.getString("TITLE", "118") + ","
                    + record.getString("CONTENT", "653");
            SpyMemcachedUtil.getInstance().put(key, temp);

            return temp;
        } else {
            temp = (String) SpyMemcachedUtil.getInstance().get(key);
            return temp;
        }
    }

    /**
     * 调用配置的接口生成二维码
     */
    private Boolean generateQrcode(String qrCodeUrl, String path, String fileType, int width, int lenth) {
        // Posts qrCodeUrl, path, fileType, width and lenth as JSON to the URL configured under
        // scan.qrcode.active.generateQrcode.url.
        String data = null;
        String url = conf.getString("scan.qrcode.active.generateQrcode.url");
        JSONObject obj = new JSONObject();
        obj.put("qrCodeUrl", qrCodeUrl);
        obj.put("path", path);
        obj.put("fileType", fileType);
        obj.put("width", width);
        obj.put("lenth", lenth);
        String postData = obj.toString();
        log.info(postData);

        try {
            String temp = HttpRequest.post(url, postData);
            if (StringUtil.isNotEmpty(temp)) {
                JSONObject result = new JSONObject(temp);
                // Only a JSON status of 1 counts as success. A missing status key throws, the
                // catch logs it, and the method returns false like any other failure.
                if (result.getInt("status") == 1) {
                    log.info("二维码生成:成功=" + temp);
                    return true;
                }
            }
            log.info("二维码生成结果:result=" + temp);
        } catch (Exception e) {
            log.error("二维码生成出错:result=" + e.getMessage());
        }
        return false;
    }


    @Override
    public Record getQrcodeMessage(String keywordId) {

        // keywordId is a comma-separated id list, and quoteSqlList quotes each item. Only keywords
        // with STATUS 1 are returned, wrapped under DATAS.
        String sql = "SELECT k.CONTENT,k.IMAGE_URL from t_mall_weixin_keyword k where k.ID in (" + quoteSqlList(keywordId) + ") and k.`STATUS`=1";
        RecordSet recs = getSqlExecutor().executeRecordSet(sql, 600);
        Record out_rec = new Record();
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    @Override
    public t_mall_customer_qrcode getCustomerQrcode(String customerId) {
        // Uses the default activity found by name, so this overload always works on that single
        // activity's row.
        String activeNo = getActiveNo();
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ACTIVE_NO='" + escapeSql(activeNo) + "' and cq.customer_id='" + escapeSql(customerId) + "' LIMIT 1";
        t_mall_customer_qrcode qrcode = getQrcode(sql);
        if (qrcode == null) {
            return qrcode;
        }
        String key = customerId + ":Pic:Record";
        // The refresh runs only when the customer-wide freshness key is missing and the stored
        // scene is at most 31 characters, so 32-character scene strings are never refreshed here.
        if (SpyMemcachedUtil.getInstance().get(key) == null && qrcode.getSceneStr().length() <= 31) {//如果缓存没有数据

            // The same row is read again as a raw record because getQrcode maps neither
            // UPDATE_TIME nor VERSION_DETAIL_ID.
            Record record = getSqlExecutorExtend_Read().executeRecord(sql);
            //如果当前时间已经超过了缓存有效时效，则更新二维码和有效期
            if (StringUtil.isNotEmpty(record.getString("UPDATE_TIME", ""))) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date recordTime;
                try {
                    recordTime = df.parse(DateUtils.now());
                    Date updateTime = df.parse(record.getString("UPDATE_TIME", ""));
                    // A code whose UPDATE_TIME is still ahead of now is returned unchanged; the
                    // key just stays unset until the next update.
                    if (!updateTime.before(recordTime)) {
                        return qrcode;
                    } else {
                        String versionDetailId = record.getString("VERSION_DETAIL_ID", "");
                        updateQrcode(qrcode, versionDetailId);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            //获取渠道活动版本编号，记录中没有时按cookie版本获取
            String versionDetailId = record.getString("VERSION_DETAIL_ID", "");
            // Reached when UPDATE_TIME is empty, unparsable or already past. In the past case
            // updateQrcode has just run and runs once more below with the version resolved here. A
            // missing version falls back to the release logic keyed by the fixed bind-code
            // literal.
            if (StringUtil.isEmpty(versionDetailId)) {
                //获取版本编号
                Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("06d078f22473480088576d9220338c35", customerId);
                if (version.size() >= 1) {
                    versionDetailId = version.getString("VERSION_DETAIL_ID", "");
                }
            }
            // updateQrcode writes the customer-wide key on success, which stops later calls from
            // refreshing until the key expires.
            updateQrcode(qrcode, versionDetailId);
        }
        return qrcode;
    }

    /**
     * 根据新的活动生成二维码
     *
     * @param qrcode          二维码对象
     * @param versionDetailId 活动渠道版本号
     */
    private ServiceResult updateQrcodeByNewActive(t_mall_customer_qrcode qrcode, String versionDetailId, Integer width, Integer height) {
        // Requests a new code URL for the existing scene and rewrites URL, image path, ticket,
        // UPDATE_TIME and VERSION_DETAIL_ID. Width and height come from the caller, and no
        // freshness key is written.
        ServiceResult result = new ServiceResult();
        String ticket = "";
        String fileName = qrcode.getQrcodeImageUrl()
                .substring(qrcode.getQrcodeImageUrl().lastIndexOf("/") + 1);
        // The file name is kept but moved under today's directory, so x/old/abc.png becomes the
        // dated storage path plus abc.png.
        String qrcodeImageUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
        qrcode.setQrcodeImageUrl(qrcodeImageUrl);
        // Long.valueOf requires a numeric scene string; anything else throws to the caller.
        Record record = QRCode.getQrCodeUrl4temp(ticket, Long.valueOf(qrcode.getSceneStr()),
                qrcodeImageUrl, width, height);
        String qrCodeUrl = record.getString("url", "");
        if (qrCodeUrl.isEmpty()) {
            result.addErrorMessage("生成参数二维码失败");
            log.error("更新二维码出错:" + qrcode.toString());
            return result;
        }
        qrcode.setQrcodeUrl(qrCodeUrl);
        // Besides the URL fields, this rewrite moves UPDATE_TIME 29 days ahead and overwrites
        // VERSION_DETAIL_ID with the given value, even when that value is empty.
        String sql = " UPDATE t_mall_customer_qrcode " + " SET "
                + " qrcode_url = '" + qrcode.getQrcodeUrl() + "', "
                + " qrcode_image_url = '" + qrcode.getQrcodeImageUrl() + "', "
                + " ticket = '" + record.getString("ticket", "") + "', "
                + " UPDATE_TIME = '" + DateUtils.getAddDateByDay(DateUtils.now(), 29, "yyyy-MM-dd HH:mm:ss") + "', "
                + " VERSION_DETAIL_ID = '" + versionDetailId + "' "
                + " WHERE ID =" + qrcode.getId();
        boolean flag = getSqlExecutorExtend().executeUpdate(sql) >= 1;
        if (flag == false) {
            result.addErrorMessage("更新二维码出错,sql=" + sql);
            return result;
        }
        return result;
    }

    private ServiceResult updateQrcode(t_mall_customer_qrcode qrcode, String versionDetailId) {
        // Same rewrite as updateQrcodeByNewActive, but the size comes from the dictionary entry
        // and the customer-wide freshness key is set afterwards.
        ServiceResult result = new ServiceResult();
        String ticket = "";
        String fileName = qrcode.getQrcodeImageUrl()
                .substring(qrcode.getQrcodeImageUrl().lastIndexOf("/") + 1);
        String qrcodeImageUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
        qrcode.setQrcodeImageUrl(qrcodeImageUrl);
        // Same "width,height" dictionary value and default as the dictionary-sized generateQrcode.
        String widthAndHeight = GlobalLogics.getMallCommonLogic()
                .getDictionayByName("图片传播活动", "2")
                .getString("DICTIONARY_NAME", "100,100");
        Record record = QRCode.getQrCodeUrl4temp(ticket, Long.valueOf(qrcode.getSceneStr()),
                qrcodeImageUrl, Integer.parseInt(widthAndHeight.split(",")[0]), Integer.parseInt(widthAndHeight.split(",")[1]));
        String qrCodeUrl = record.getString("url", "");
        if (qrCodeUrl.isEmpty()) {
            result.addErrorMessage("生成参数二维码失败");
            log.error("更新二维码出错:" + qrcode.toString());
            return result;
        }
        qrcode.setQrcodeUrl(qrCodeUrl);
        String sql = " UPDATE t_mall_customer_qrcode " + " SET "
                + " qrcode_url = '" + qrcode.getQrcodeUrl() + "', "
                + " qrcode_image_url = '" + qrcode.getQrcodeImageUrl() + "', "
                + " ticket = '" + record.getString("ticket", "") + "', "
                + " UPDATE_TIME = '" + DateUtils.getAddDateByDay(DateUtils.now(), 29, "yyyy-MM-dd HH:mm:ss") + "', "
                + " VERSION_DETAIL_ID = '" + versionDetailId + "' "
                + " WHERE ID =" + qrcode.getId();
        boolean flag = getSqlExecutorExtend().executeUpdate(sql) >= 1;
        if (flag == false) {
            result.addErrorMessage("更新二维码出错,sql=" + sql);
            return result;
        }
        // The customer-wide key tested by getCustomerQrcode(String). Setting it limits that method
        // to one refresh per key lifetime.
        String key = qrcode.getCustomerId() + ":Pic:Record";
        SpyMemcachedUtil.getInstance().put(key, 1, 2505600);
        return result;
    }


    @Override
    public t_mall_customer_qrcode getCustomerQrcode(String customerId,
                                                    String activeNo) {
        // Defaults to a 100 by 100 image and platform 0.
        return getCustomerQrcode(customerId, activeNo, 100, 100);
    }

    @Override
    public t_mall_customer_qrcode getCustomerQrcode(String customerId,
                                                    String activeNo, int width, int height) {
        // Platform id 0 selects the generic helper in the five-argument form.
        return getCustomerQrcode(customerId, activeNo, width, height, 0);
    }

    @Override
    public t_mall_customer_qrcode getCustomerQrcode(String customerId,
                                                    String activeNo, int width, int height, Integer platFormId) {
        // At most one row per customer and activity is read. A missing row returns null without
        // any refresh.
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ACTIVE_NO='" + escapeSql(activeNo) + "' and cq.customer_id='" + escapeSql(customerId) + "' LIMIT 1";
        t_mall_customer_qrcode qrcode = getQrcode(sql);
        log.info("查询二维码记录:" + sql);
        if (qrcode == null) {
            return qrcode;
        }
        String key = customerId + ":Pic:Record:" + qrcode.getActiveNo();
        // The refresh runs when the per-activity key is missing and the scene has at most 31
        // characters. Unlike the UPDATE_TIME-based refresh, it leaves UPDATE_TIME and
        // VERSION_DETAIL_ID as they are.
        if (SpyMemcachedUtil.getInstance().get(key) == null && qrcode.getSceneStr().length() <= 31) {
            //缓存中没有记录时重新生成二维码
            String ticket = "";
            Record record = new Record();
            // Platform 21 uses the platform-aware helper; every other value, null included, uses
            // the generic one. Calling equals on the boxed constant makes a null platform id safe
            // here.
            if (Integer.valueOf(21).equals(platFormId)) {
                log.info("生成每日元气图片传播:" + platFormId);
                record = QRCode.getTempQrCodeUrl4PlatFormId(ticket, Long.valueOf(qrcode.getSceneStr()), qrcode.getQrcodeImageUrl(), width, height, platFormId);
            } else {
                record = QRCode.getQrCodeUrl4temp(ticket, Long.valueOf(qrcode.getSceneStr()), qrcode.getQrcodeImageUrl(), width, height);
            }
            ticket = record.getString("ticket", "");
            String newQrcodeUrl = record.getString("url", "");
            if (newQrcodeUrl.isEmpty()) {
                log.error("生成参数二维码失败,二维码URL为空");
                return qrcode;
            }
            // The new URL is set on the object before the update runs. If the update affects no
            // row, the caller still receives the new URL while the row keeps the old one.
            qrcode.setQrcodeUrl(newQrcodeUrl);
            sql = " UPDATE t_mall_customer_qrcode  "
                    + " SET  "
                    + " qrcode_url = '" + qrcode.getQrcodeUrl() + "',  "
                    + " qrcode_image_url = '" + qrcode.getQrcodeImageUrl() + "', "
                    + " ticket = '" + ticket + "' "
                    + " WHERE ID =" + qrcode.getId();
            boolean flag = getSqlExecutorExtend().executeUpdate(sql) >= 1;
            if (flag == false) {
                log.info("更新二维码出错,sql=" + sql);
                return qrcode;
            }
            // The key is set only after a successful update, so a failed refresh is retried on the
            // next call.
            SpyMemcachedUtil.getInstance().put(key, 1, 2505600);
        }
        return qrcode;
    }

    private t_mall_customer_qrcode getCustomerQrcode4Temp(String customerId) {
        // Plain lookup on the default activity with no freshness check, used by the batch
        // re-render.
        String activeNo = getActiveNo();
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ACTIVE_NO='" + escapeSql(activeNo) + "' and cq.customer_id='" + escapeSql(customerId) + "' LIMIT 1";
        t_mall_customer_qrcode qrcode = getQrcode(sql);
        return qrcode;
    }

    @Override
    public t_mall_customer_qrcode getCustomerQrcodeByBindCode(
            String bindCode, String acitveNo) {
        // Looks up the sharer's code by bind code within one activity; returns null when nothing
        // matches.
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.bind_code='" + escapeSql(bindCode) + "' and cq.active_no='" + escapeSql(acitveNo) + "' LIMIT 1";
        log.info(" 开始获取顾客海报二维码 =" + sql);
        return getQrcode(sql);
    }

    @Override
    public Boolean checkOrderRecord(String bindCode, String customerId) {

        // Counts only orders in status 3 with this bind code and customer.
        String sql = "SELECT count(1) from t_mall_order_main om where om.BIND_CODE='" + escapeSql(bindCode) + "' and om.CUSTOMER_ID='" + escapeSql(customerId) + "' and om.`STATUS`=3 ";

        // The scalar is converted through its string form; any count above zero yields true.
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString()) > 0;
    }

    @Override
    public Record getInviteCustomer(Record record, int page, int count) {
        // Filters are read from the record with empty defaults, and each one narrows the query
        // only when non-empty.
        String openid = record.getString("openId", "");
        String activeNo = record.getString("activeNo", "");
        String startTime = record.getString("startTime", "");
        String endTime = record.getString("endTime", "");
        String nick = record.getString("nick", "");
        // {0} is the MessageFormat slot for the column list and $1 is a plain marker for the WHERE
        // fragment. The template is formatted twice: once for the count, once for the rows.
        String sql = "SELECT {0} " +
                " from t_mall_active_invite ai " +
                "  JOIN t_mall_active_invite_detail d on d.INVITE_ID=ai.INVITE_ID" +
                "  JOIN t_mall_customer c on c.CUSTOMER_ID=d.ACCEPT_CUSTOMER_ID" +
                "  JOIN t_mall_customer cc on cc.CUSTOMER_ID=ai.CUSTOMER_ID" +
                "  JOIN t_mall_active a on a.ACTIVE_NO=ai.ACTIVE_NO" +
                "  where 1=1 $1  ";
        String where = "";
        if (nick.length() > 0) {
            where = where + " AND c.NICK_NAME like '%" + escapeSql(nick) + "%' ";
        }
        if (activeNo.length() > 0) {
            where = where + " AND ai.ACTIVE_NO= '" + escapeSql(activeNo) + "' ";
        }
        if (openid.length() > 0) {
            where = where + " AND cc.CHANNEL_CUSTOMER_ID= '" + escapeSql(openid) + "' ";
        }
        // Without a start time, the lower bound defaults to DateUtils.date(), so a call with no
        // filters lists only invite details created from that date on.
        if (startTime.length() > 0) {
            where = where + " AND d.CREATE_TIME >= '" + escapeSql(startTime) + "' ";
        } else {
            where = where + " AND d.CREATE_TIME >= '" + DateUtils.date() + "' ";
        }
        if (endTime.length() > 0) {
            where = where + " AND d.CREATE_TIME <= '" + escapeSql(endTime) + "' ";
        }
        sql = sql.replace("$1", where);

        // Quotes are doubled so that MessageFormat keeps them. A value already escaped to O''Brien
        // becomes O''''Brien here and is reduced back to O''Brien by the format call.
        sql = sql.replace("'", "''");

        log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));
        // The same template with count(1) as COUNT1 gives the total row count used for paging.
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1")).getInt("COUNT1");
        int page_count = 0;
        // Ceiling division: 25 rows with count 10 gives 3 pages, and 20 rows gives 2. A count of 0
        // with matching rows throws ArithmeticException.
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        int p = 0;
        // Pages 0 and 1 both start at offset 0; page 3 with count 10 starts at offset 20.
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        String col = " a.ACTIVE_NAME,c.CUSTOMER_ID, c.CHANNEL_CUSTOMER_ID," +
                "c.NICK_NAME,c.HEAD_IMAGE_URL,c.SUBSCRIBE,c.SUBSCRIBE_TIME,\n d.FUNDS_STATUS,d.BALANCE,d.CREATE_TIME,d.`STATUS`,ai.ACTIVE_TYPE,cc.CUSTOMER_ID SOURCE,cc.NICK_NAME SOURCE_NICK,cc.HEAD_IMAGE_URL SOURCE_IMG,cc.CHANNEL_CUSTOMER_ID OPEN_ID  ";
        // The second format fills {0} with the real columns, and the newest invite details come
        // first through the ORDER BY on the detail id.
        sql = MessageFormat.format(sql, col);
        sql = sql + " ORDER BY d.INVITE_DETAIL_ID desc LIMIT " + p + "," + count + " ";

        log.info("统计查询sql=" + sql);
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // CURRENT_PAGE reports 1 for a page argument of 0, matching the offset rule above.
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }

    /**
     * Chosen over the Object overload for String arguments. It returns null for null, and
     * concatenating that null still writes the text null.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Turns a comma-separated list into quoted, escaped SQL items, for example 12, '15' becomes
     * '12','15'. An empty string becomes '' and null becomes 'null'.
     */
    private static String quoteSqlList(String values) {
        StringBuilder sb = new StringBuilder();
        for (String item : String.valueOf(values).split(",")) {
            String v = item.trim();
            // Surrounding single quotes are removed before escaping so that values already quoted
            // by the caller are not quoted twice.
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(escapeSql(v)).append("'");
        }
        return sb.toString();
    }




    

    /**
     * Maps the first row of the query onto a new object, or returns null when there is no row.
     * VERSION_DETAIL_ID, UPDATE_TIME, ticket and PLATFORM_ID are not mapped, which is why several
     * callers read the row again.
     */
    private t_mall_customer_qrcode getQrcode(String sql) {
        Record message = this.getSqlExecutor_Read().executeRecord(sql);
        t_mall_customer_qrcode qrcode = null;
        if(message.size() > 0){
            qrcode = new t_mall_customer_qrcode();
            qrcode.setKeywordId(message.getString("keyword_id"));
            qrcode.setActiveNo(message.getString("active_no"));
            qrcode.setSceneStr(message.getString("scene_str"));
            qrcode.setQrcodeUrl(message.getString("qrcode_url"));
            qrcode.setQrcodeImageUrl(message.getString("qrcode_image_url"));
            qrcode.setQrcodeName(message.getString("qrcode_name"));
            qrcode.setBindCode(message.getString("bind_code"));
            qrcode.setCustomerId(message.getString("customer_id"));

            qrcode.setNickName(message.getString("nick_name"));
            qrcode.setShareMedia(message.getString("share_media"));
            qrcode.setUrl(message.getString("url"));
            qrcode.setPoster(message.getString("poster"));
            qrcode.setBuyKeywordId(message.getString("buy_keyword_id"));
            qrcode.setMediaId(message.getString("media_id"));
            // Timestamp.valueOf needs the JDBC form yyyy-mm-dd hh:mm:ss, optionally with
            // fractions; a null or other format throws.
            qrcode.setCreateTime(Timestamp.valueOf(message.getString("create_time")));
            qrcode.setId(Integer.valueOf(message.getString("ID")));
            log.info(" qrcode="+qrcode.toString());
        }
        return qrcode;
    }

    @Override
    public QrcdoeActiveCoupon getQrcdoeActiveCoupon(String customerId){
        // Gathers invitee avatars and fund totals across every invite of activity type 4 for this
        // customer.
        QrcdoeActiveCoupon qrcdoeActiveCoupon = new QrcdoeActiveCoupon();
        List<String> unusedList = new ArrayList<>();
        List<String> usedList = new ArrayList<>();
        String sql = "SELECT c.HEAD_IMAGE_URL,aid.FUNDS_STATUS from t_mall_active_invite ai JOIN   t_mall_active_invite_detail aid on ai.INVITE_ID=aid.INVITE_ID " +
                "  join t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID " +
                " where ai.ACTIVE_TYPE=4 " +
                " and ai.CUSTOMER_ID='"+escapeSql(customerId)+"'"+
                " and (aid.FUNDS_STATUS=0 or aid.FUNDS_STATUS=1)";
        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);

        // FUNDS_STATUS 0 avatars go to the unfinished list and status 1 avatars to the finished
        // list; the SQL already excludes every other status.
        if (cash.size()>0){
            for (Record c : cash) {
                if (c.getInt("FUNDS_STATUS") == 0){
                    unusedList.add(c.getString("HEAD_IMAGE_URL"));
                }
                if(c.getInt("FUNDS_STATUS") == 1){
                    usedList.add(c.getString("HEAD_IMAGE_URL"));
                }
            }
        }

        qrcdoeActiveCoupon.setUnfinishedUserUrl(unusedList);
        qrcdoeActiveCoupon.setFinishedUserUrl(usedList);

        // Sums across all of the customer's type-4 invite rows. The LIMIT 1 has no effect on an
        // aggregate that returns a single row.
        sql = "SELECT "+
                " sum(ai.UNAVAILABLE_COUNT) UNAVAILABLE_COUNT, sum(ai.BALANCE_COUNT) BALANCE_COUNT,sum(ai.USED_COUNT) USED_COUNT " +
                " FROM  t_mall_active_invite ai "+
                " JOIN t_mall_customer c ON ai.CUSTOMER_ID = c.CUSTOMER_ID "+
                " WHERE  ai.ACTIVE_TYPE=4 "+
                " AND ai.CUSTOMER_ID = '"+ escapeSql(customerId) +"' "
                +"limit 1";
        log.info("奶票基金 总额sql:" + sql);

        Record message = this.getSqlExecutor_Read().executeRecord(sql);
        if(message.size() > 0){
            // Defaults of "0" keep Float.valueOf from failing when a column is missing.
            qrcdoeActiveCoupon.setAmount(Float.valueOf(message.getString("BALANCE_COUNT","0")));
            qrcdoeActiveCoupon.setLockAmount(Float.valueOf(message.getString("UNAVAILABLE_COUNT","0")));
            qrcdoeActiveCoupon.setTakedAmount(Float.valueOf(message.getString("USED_COUNT","0")));
        }
        // No single activity applies, so the bind code is left empty.
        qrcdoeActiveCoupon.setBindCode("");
        return qrcdoeActiveCoupon;
    }

    @Override
    public QrcdoeActiveCoupon getQrcdoeActiveCoupon(String customerId, String activeNo) {
        // Same avatar split as the customer-wide overload, restricted to one activity.
        QrcdoeActiveCoupon qrcdoeActiveCoupon = new QrcdoeActiveCoupon();

        List<String> unusedList = new ArrayList<>();
        List<String> usedList = new ArrayList<>();

        String sql = "SELECT c.HEAD_IMAGE_URL,aid.FUNDS_STATUS from t_mall_active_invite ai JOIN   t_mall_active_invite_detail aid on ai.INVITE_ID=aid.INVITE_ID " +
                "  join t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID " +
                " where ai.ACTIVE_NO='"+escapeSql(activeNo)+"' "+
                " and ai.CUSTOMER_ID='"+escapeSql(customerId)+"'"+
                " and (aid.FUNDS_STATUS=0 or aid.FUNDS_STATUS=1)";

        log.info("奶票基金 用户图像sql:" + sql);

        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);

        if (cash.size()>0){
            for (Record c : cash) {
                if (c.getInt("FUNDS_STATUS") == 0){
                    unusedList.add(c.getString("HEAD_IMAGE_URL"));
                }
                if(c.getInt("FUNDS_STATUS") == 1){
                    usedList.add(c.getString("HEAD_IMAGE_URL"));
                }
            }
        }

        qrcdoeActiveCoupon.setUnfinishedUserUrl(unusedList);
        qrcdoeActiveCoupon.setFinishedUserUrl(usedList);

        // Reads the single invite row for this activity and customer, not a sum, and passes no
        // defaults to Float.valueOf.
        sql = "SELECT " +
                "  ai.UNAVAILABLE_COUNT, ai.BALANCE_COUNT,ai.USED_COUNT " +
                "FROM  t_mall_active_invite ai "+
                "JOIN t_mall_customer c ON ai.CUSTOMER_ID = c.CUSTOMER_ID " +
                "WHERE  ai.ACTIVE_NO = '"+escapeSql(activeNo)+ "' " +
                "AND ai.CUSTOMER_ID = '" +escapeSql(customerId)+ "' "
                +"limit 1";

        log.info("奶票基金 总额sql:" + sql);

        Record message = this.getSqlExecutor_Read().executeRecord(sql);
        if(message.size() > 0){
            qrcdoeActiveCoupon.setAmount(Float.valueOf(message.getString("BALANCE_COUNT")));
            qrcdoeActiveCoupon.setLockAmount(Float.valueOf(message.getString("UNAVAILABLE_COUNT")));
            qrcdoeActiveCoupon.setTakedAmount(Float.valueOf(message.getString("USED_COUNT")));
        }
        // The activity's first bind code goes into the coupon so that pages can link back to the
        // activity.
        qrcdoeActiveCoupon.setBindCode(getActiveQrcode(activeNo));
        return qrcdoeActiveCoupon;
    }

    private String getActiveQrcode(String activeNo){
        // Returns BIND_CODE of the first QR record of the activity.
        String sql =" SELECT aq.BIND_CODE from t_mall_active_qrcode aq where aq.ACTIVE_NO='"+escapeSql(activeNo)+"' limit 1";

        log.info("活动记录,sql= " + sql);

        return getSqlExecutor_Read().executeRecord(sql).getString("BIND_CODE");
    }

    @Override
    public ServiceResult pushPosterMessage(t_mall_customer_qrcode qrcode, String oppenId, String customerId , Record version) {
        // Delegates with platform id 0.
        return pushPosterMessage( qrcode,  oppenId,  customerId ,  version,0);
    }

    @Override
    public ServiceResult pushPosterMessage(t_mall_customer_qrcode qrcode, String oppenId, String customerId , Record version, Integer platFormId) {
        // Sends the configured text for an enabled activity, then composes and pushes the
        // customer's poster image. When the activity is not enabled, only a plain "activity ended"
        // text is sent.
        ServiceResult serviceResult = new ServiceResult();
        String accessToken = "";
        // A null platform id uses the default access token; any other value, 0 included, asks for
        // that platform's token.
        if(platFormId == null){
            accessToken = WeixinEntity.getAccessToken();
        }else {
            accessToken = WeixinEntity.getAccessToken4platFormId(platFormId);
        }

        // The activity counts as enabled at the current time; a null result skips both the text
        // and the image.
        t_mall_active curentActive  = GlobalLogics.getMallActiveLogic().getEnableActive(qrcode.getActiveNo(), DateUtils.now());
        if(curentActive != null){
            if (StringUtil.isNotEmpty(qrcode.getKeywordId())) {
                //获取推送消息关键字
                Record record = new Record();
                // Type 15 activities and platform 21 always use the code's own keyword. Other
                // cases depend on whether the fixed activity number below is enabled.
                if (Integer.valueOf(15).equals(curentActive.getActiveType())){
                    record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id="+qrcode.getKeywordId(),300);
                }else {
                    if (platFormId == 21){
                        record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id="+qrcode.getKeywordId(),300);
                    }else {
                        // While that fixed activity is enabled, customers with a qualifying order
                        // to a province matching the city name get one fixed keyword row, and
                        // everyone else gets another.
                        t_mall_active active = GlobalLogics.getMallActiveLogic().getEnableActive("3196453282907526421", DateUtils.now());
                        if(active != null){
                            if(checkCustomerCity("北京",customerId)){
                                log.info("图片传播北京地区："+customerId);
                                record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id=1461 ",300);
                            }else {
                                log.info("图片传播非北京地区："+customerId);
                                record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id=1458 ",300);
                            }
                        }else {
                            record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id="+qrcode.getKeywordId(),300);
                        }
                    }
                }
                //获取推送二维码返回的二维码，获取bindcode
                Record qrcodeRecord = GlobalLogics.getMallActiveLogic().getActiveQrCodeByActiveNo(qrcode.getActiveNo()).getFirstRecord();
                // An empty CONTENT means nothing is sent and an error is recorded, but the poster
                // image is still pushed afterwards.
                if (StringUtil.isNotEmpty(record.getString("CONTENT",""))) {
                    String temp= "";
                    // Keywords with a URL become an anchor. The link carries the activity's bind
                    // code, the customer's own bind code as self_code, and the version fields from
                    // the record passed in.
                    if(StringUtil.isNotEmpty(record.getString("URL",""))) {//文字图文消息
                        if (StringUtil.isNotEmpty(version.getString("versionDetailId"))){
                            // A page view is recorded only when the version record carries a
                            // versionDetailId.
                            recordPv(customerId,"pic_text_num",version.getString("versionDetailId"));
                        }
                        temp = record.getString("CONTENT","")+"<a href='"+record.getString("URL","")+"?bindcode="+qrcodeRecord.getString("BIND_CODE","")+"&self_code="+qrcode.getBindCode()+"&version="+version.getString("V","")+"&versiondetailid="+version.getString("versionDetailId","")+"'>"+record.getString("TITLE","")+"</a>";
                    }else { //普通文字消息
                        // Without a URL, the title is appended to the content as plain text.
                        temp = record.getString("CONTENT","")+record.getString("TITLE","");
                    }
                    log.info("推送入口提取基金消息"+temp);

                    //推送入口提取基金消息
                    serviceResult = JwMultiCustomerAPI.sendText(accessToken,oppenId,temp);

                    // The analytics event is queued only after the text send reports success.
                    if(serviceResult.success()){
                        Map<String, Object> messageBody2 = new HashMap<>();
                        messageBody2.put("userId", customerId);
                        messageBody2.put("dataFrom", "图片传播消息弹出");
                        messageBody2.put("bindCode", qrcodeRecord.getString("BIND_CODE",""));
                        messageBody2.put("activeNo", qrcode.getActiveNo());
                        messageBody2.put("versionName", "");
                        messageBody2.put("createTime", DateUtils.now());
                        MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                    }
                    log.info("推的消息文本内容为:CONTENT=" + temp);
                } else {
                    log.error("推送消息关键字没有配置或配置出错,请检查.");
                    serviceResult.addErrorMessage("点击菜单后推送消息关键字没有配置或配置出错,请检查.");
                }
            }

            //推送海报图片
            KfcustomSend kfcustomSendImage = new KfcustomSend();
            MsgImage image = new MsgImage();
            //设置图片消息内容信息
            kfcustomSendImage.setImage(image);
            kfcustomSendImage.setMsgtype("image");
            kfcustomSendImage.setAccess_token(accessToken);
            kfcustomSendImage.setTouser(oppenId);
            try {
                // uploadMedis composes a fresh poster and updates the media id on the object and
                // in the database. isMerge is false, so 80 and 140 are not used for a nickname. If
                // the upload fails, the media id already on the object is sent.
                this.uploadMedis(qrcode,accessToken,platFormId,false,80,140);
                image.setMedia_id(qrcode.getMediaId());
                JwKfaccountAPI.sendKfMessage(kfcustomSendImage);
            } catch (WexinReqException e) {
                log.info("推送海报消息出错，"+e.getMessage());
            }
        }else {
            // Outcome of the "activity ended" text; no poster is sent in this case.
            serviceResult = JwMultiCustomerAPI.sendText(accessToken,oppenId,"活动已结束");
        }
        // The result reflects the text sends only; failures of the image push are logged and never
        // reach it.
        return serviceResult;
    }

    @Override
    public ServiceResult pushPosterMessage4NewActive(t_mall_customer_qrcode qrcode, String oppenId, t_mall_customer customer, int num) {
        // Defaults to platform 1.
        return pushPosterMessage4NewActive(qrcode,oppenId,customer,num,1);
    }

    @Override
    public void pushMessageByKeyword(Integer keywordId,String oppenId){
        // An empty token makes the private overload fetch the default access token.
        this.pushMessageByKeyword("",keywordId,oppenId);
    }

    private void pushMessageByKeyword(String accessToken,Integer keywordId,String oppenId){
        // Only an empty token is replaced; a token passed in is used as given for the text and
        // image types.
        if (StringUtil.isEmpty(accessToken)){
            accessToken = WeixinEntity.getAccessToken();
        }
        // query maps the keyword row onto the entity; a missing row leaves keyword null and
        // nothing is sent.
        t_mall_weixin_keyword keyword = this.getSqlExecutorExtend_Read().query(t_mall_weixin_keyword.class, "SELECT * from t_mall_weixin_keyword k where k.ID="+keywordId);


        ServiceResult serviceResult = new ServiceResult();
        if(keyword != null){
            // The keyword type selects the message kind: text, news (articles) or image; any other
            // type sends nothing.
            if("text".equals(keyword.getType())){
                String temp = GlobalLogics.getMallWechatLogic().getPushMessageContentByKeyWord(keyword.getId());
                serviceResult = JwMultiCustomerAPI.sendText(accessToken,oppenId,temp);
            }
            if ("news".equals(keyword.getType())) {
                RecordSet news = new RecordSet();
                // News articles come from the keyword's media id, and each article's image URL is
                // resolved through ImageMerge.getImageResoure.
                RecordSet news1 =  GlobalLogics.getMallWechatLogic().getMediaByMediaId(keyword.getMediaId());
                if(news1.size() == 0){
                    log.info("素材为空");
                }
                for (Record n : news1) {
                    news.add(Record.of("title", n.getString("TITLE"), "description", n.getString("DIGEST"), "url", n.getString("URL"),
                            "picurl",ImageMerge.getImageResoure(n.getString("IMAGE_URL"))));
                }
                serviceResult = JwMultiCustomerAPI.sendNews(WeixinEntity.getAccessToken(), oppenId, news);
            }
            if ("image".equals(keyword.getType())) {
                //推送关键字图片
                KfcustomSend kfcustomSendImage = new KfcustomSend();
                MsgImage image = new MsgImage();
                // Image keywords are sent by their stored media id without composing anything.
                image.setMedia_id(keyword.getMediaId());
                //设置图片消息内容信息
                kfcustomSendImage.setImage(image);
                kfcustomSendImage.setMsgtype("image");
                kfcustomSendImage.setAccess_token(accessToken);
                kfcustomSendImage.setTouser(oppenId);
                try {
                    JwKfaccountAPI.sendKfMessage(kfcustomSendImage);
                } catch (WexinReqException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public ServiceResult pushPosterMessage4NewActive(t_mall_customer_qrcode qrcode, String oppenId, t_mall_customer customer, int num,Integer platFormId) {
        // No nickname merge and zero offsets by default.
        return pushPosterMessage4NewActive(qrcode,oppenId,customer,num,platFormId,false,0,0);
    }




    @Override
    public ServiceResult pushPosterMessage4NewActive(t_mall_customer_qrcode qrcode, String oppenId, t_mall_customer customer, int num, Integer platFormId,boolean isMerge,Integer x,Integer y) {

        // Sends the keyword title and the formatted keyword text, the activity's pay keyword when
        // it has one, and then a poster built by uploadMedis4NewPic.
        ServiceResult serviceResult = new ServiceResult();
        //文本推送
        if (StringUtil.isNotEmpty(qrcode.getKeywordId())) {
            Record record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id=" + qrcode.getKeywordId(), 300);
            if (StringUtil.isNotEmpty(record.getString("CONTENT"))) {
                String temp="";
                // A URL turns the content into content followed by an anchor whose text is the
                // title.
                if(StringUtil.isNotEmpty(record.getString("URL",""))){
                    temp =  record.getString("CONTENT", "")+"<a href='"+record.getString("URL","")+"'>"+record.getString("TITLE","")+"</a>";
                }else{
                    temp =  record.getString("CONTENT", "");
                }

                // The number of opening braces decides the MessageFormat arguments: one fills {0}
                // with the nickname, and two also fill {1} with 4 - num, so num 1 gives 3. Any
                // other count leaves the text unformatted.
                switch (getCount(temp, "{")) {
                    case 1:
                        temp = MessageFormat.format(temp, customer.getNickName());
                        break;
                    case 2:
                        temp = MessageFormat.format(temp, customer.getNickName(), 4 - num);
                        break;
                }
                // The platform's token is used for the texts, while the image push below uses the
                // default token.
                String accessToken = WeixinEntity.getAccessToken4platFormId(platFormId);
                // Title and formatted content go out as two separate messages, and the result
                // keeps only the second send's outcome.
                serviceResult=JwMultiCustomerAPI.sendText(accessToken, oppenId, record.getString("TITLE", "") );
                serviceResult=JwMultiCustomerAPI.sendText(accessToken, oppenId, temp );
                t_mall_active active = GlobalLogics.getMallActiveLogic().getSingleActive(qrcode.getActiveNo());
                // The pay keyword is pushed right after the text with the same token.
                if (active.getPayKeywordId() != null) {
                    pushMessageByKeyword(accessToken, active.getPayKeywordId(), oppenId);
                }
                log.info("推的消息文本内容为:CONTENT=" + temp);
            } else {
                log.error("推送消息关键字没有配置或配置出错,请检查.");
                serviceResult.addErrorMessage("点击菜单后推送消息关键字没有配置或配置出错,请检查.");
            }
        }
        //图片推送
        KfcustomSend kfcustomSendImage = new KfcustomSend();
        MsgImage image = new MsgImage();

        kfcustomSendImage.setImage(image);
        kfcustomSendImage.setMsgtype("image");
        kfcustomSendImage.setAccess_token(WeixinEntity.getAccessToken());
        kfcustomSendImage.setTouser(oppenId);
        try {
            // The poster template is activity number plus .jpg, and the code is placed at the
            // activity's offset.
            uploadMedis4NewPic(qrcode);
            image.setMedia_id(qrcode.getMediaId());
            JwKfaccountAPI.sendKfMessage(kfcustomSendImage);
        } catch (WexinReqException e) {
            log.info("推送海报消息出错，" + e.getMessage());
        }
        return serviceResult;

    }
    @Override
    public int getCount(String source, String sub) {
        // Counts every start position whose window equals sub, overlaps included: "{0}{1}" with
        // "{" gives 2 and "aaa" with "aa" gives 2. A sub longer than the source gives 0, and an
        // empty sub gives source length plus 1.
        int count = 0;
        int length = source.length() - sub.length();
        for (int i = 0; i <= length; i++) {
            String sourceBak = source.substring(i, i + sub.length());
            int index = sourceBak.indexOf(sub);
            if (index != -1)
                count++;
        }
        return count;
    }
    @Override
    public void recordPv(String customerId,String page,String versionDetailId){
        // Stores a page view tagged with the default activity's bind code through the statistics
        // logic.
        t_mall_active_pv activePv = new t_mall_active_pv();
        activePv.setBindCode(this.getActiveBindCode());
        activePv.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        activePv.setVersionDetailId(versionDetailId);
        activePv.setCustomerId(customerId);
        activePv.setPage(page);
        GlobalLogics.getMallRedPachetsStatistics().saveNewUser(activePv);
    }
    @Override
    public Record getVersionInfo(String versionDetailId){
        // Returns VERSION, VERSION_DETAIL_ID and VERSION_DETAIL_NAME of one release version
        // detail.
        String sql= "SELECT d.VERSION,d.VERSION_DETAIL_ID,d.VERSION_DETAIL_NAME from t_mall_release_version_detail  d where d.VERSION_DETAIL_ID='"+escapeSqlLiteral(versionDetailId)+"' ";
        return getSqlExecutorExtend_Read().executeRecord(sql,86400);
    }
    @Override
    public void updateQrcodeVersion(Integer id,String versionDetailId){
        // Only rows whose version is exactly the empty string match; a NULL version is not equal
        // to '' in SQL, so such rows are left alone.
        String sql ="UPDATE t_mall_customer_qrcode set VERSION_DETAIL_ID='"+escapeSqlLiteral(versionDetailId)+"' where ID="+id+" and VERSION_DETAIL_ID='' ";
        getSqlExecutorExtend().executeUpdate(sql);
    }
    @Override
    public String pushBuyLinkMessage(String bindCode, String nickName,Record cookie) {
        // Builds the buy-link text for the code with this bind code. It returns an empty string
        // when no keyword is joined or its content is empty.
        String outContent="";
        String url="";
        // Its bindcode entry becomes the bindcode parameter of the link.
        Record bindcodeRecord = getRecordLineOrTest();
        Record record = this.getSqlExecutor_Read().executeRecord("SELECT wk.CONTENT,wk.URL,wk.TITLE from t_mall_weixin_keyword wk join t_mall_customer_qrcode cq on wk.id=cq.buy_keyword_id where cq.bind_code='" + escapeSqlLiteral(bindCode) + "'");

        if(record.size()>0) {
            if (StringUtil.isNotEmpty(record.getString("CONTENT"))) {
                // The link carries the scanned bind code as self_code, the fixed bindcode from
                // getRecordLineOrTest, and the version fields from the cookie.
                url=record.getString("URL")+"?self_code="+bindCode+"&bindcode="+bindcodeRecord.getString("bindcode")+"&version="+cookie.getString("V","")+"&versiondetailid="+cookie.getString("versionDetailId","");
                outContent= record.getString("CONTENT");
                // The content template takes {0} as the nickname and {1} as SALE_PRICE of the
                // newest product group with the fixed name.
                outContent=MessageFormat.format(outContent, nickName, getProductGroupByName().getString("SALE_PRICE"));
                outContent += "<a href='"+url+"'>" + record.getString("TITLE","") + "</a>";
                log.info("content="+outContent+",url="+url);
            }else {
                log.info("扫码推送购买连接内容查询 sql=SELECT wk.* from t_mall_weixin_keyword wk join t_mall_customer_qrcode cq on wk.id=cq.buy_keyword_id where cq.bind_code='" + bindCode + "'");
                log.error("扫码后推送购买连接消息关键字没有配置或配置出错,请检查.");
            }
        }else{
            log.info("推送扫码推送购买连接消息 sql=SELECT wk.* from t_mall_weixin_keyword wk join t_mall_customer_qrcode cq on wk.id=cq.buy_keyword_id where cq.bind_code='" + bindCode + "'");
            log.error("扫码后推送购买连接消息关键字没有配置或配置出错 推送文本出错,请检查.");

        }

        return outContent;
    }
    @Override
    public Record getShareParam(){
        // Returns the sharing article fields of the default activity's share media, or an empty
        // record when none is joined.
        Record result= new Record();
        String activeNo = this.getActiveNo();
        String sql="SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.URL,wm.TITLE   " +
                " from t_mall_active_qrcode q  join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID where q.ACTIVE_NO='"+activeNo+"' LIMIT 1";
        Record message = this.getSqlExecutor_Read().executeRecord(sql,300);
        if(message.size()>0){
            result.put("AUTHOR",message.getString("AUTHOR"));
            result.put("CONTENT",message.getString("CONTENT"));
            result.put("DIGEST",message.getString("DIGEST"));
            result.put("URL",message.getString("URL"));
            result.put("TITLE",message.getString("TITLE"));
            result.put("IMAGE_URL",ImageMerge.getImageResoure(message.getString("IMAGE_URL")));

        }else{
            log.info("获取分享参数:"+sql);
        }
        return result;

    }
    /**
     * 更新邀请人记录
     *
     * @param orderNo    购买订单
     * @param customerId 购买者
     * @param orderType  1 或 2，决定更新方式
     */
    @Override
    public ServiceResult updateSuccessInviteRecord(String orderNo, String customerId, Integer orderType) {
        // Routes by order type: 1 books a new invite, 2 releases funds on receipt. A null
        // orderType throws on unboxing inside the try, so it is only logged and the result comes
        // back without an error message.
        ServiceResult result = new ServiceResult();
        try {
            switch (orderType) {
                case 1:
                    result = updateCustomerActiveRecord(customerId, orderNo);
                    break;
                case 2:
                    result = updateCustomerActiveRecord2(customerId, orderNo);
                    break;
                default:
                    log.error("orderType=" + orderType + "，值有误，请检查.");
                    result.addErrorMessage("orderType=" + orderType + "，值有误，请检查.");
                    break;
            }
        } catch (Exception e) {
            log.error("更新邀请基金出错" + e.getMessage());
        }
        return result;
    }

    /**
     * 按订单更新图片传播活动的邀请记录和邀请数
     */
    private ServiceResult updateCustomerActiveRecord(String customerId, String orderNo) {
        // The sharer's code is found through the order's bind code. Orders without such a code are
        // rejected as not belonging to this promotion.
        ServiceResult result = new ServiceResult();
        Record customerActive1 = getCustomerQrcodeByOrderNo(orderNo);
        String bindCode = "";
        String cusTemp = "";
        if (customerActive1 != null && customerActive1.size() > 0) {
            bindCode = customerActive1.getString("bind_code");
            cusTemp = customerActive1.getString("customer_id");
            String sql = "select * from t_mall_order_main where ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "'";
            t_mall_order_main orderMain = getSqlExecutorExtend().query(t_mall_order_main.class, sql);
            // The purchase event is queued before the self-invite check, so a sharer buying
            // through their own code still emits it.
            Map<String, Object> messageBody2 = new HashMap<String, Object>();
            messageBody2.put("userId", customerId);
            messageBody2.put("dataFrom", "图片传播购买");
            messageBody2.put("bindCode",orderMain.getBindCode());
            messageBody2.put("activeNo",orderMain.getActiveNo());
            messageBody2.put("versionName","");
            messageBody2.put("createTime", DateUtils.now());
            MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
            t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
            inviteDetail.setBindCode(bindCode);
            inviteDetail.setAcceptCustomerId(customerId);
            inviteDetail.setStatus(0);
            inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            inviteDetail.setCustomerId(cusTemp);
            inviteDetail.setIp("");
            inviteDetail.setIsnew(0);//首单标记
            inviteDetail.setFundsStatus(0);
            // A sharer buying through their own code stops here, before any invite row is written.
            if (inviteDetail.getCustomerId().equals(inviteDetail.getAcceptCustomerId())) {
                result.addErrorMessage("邀请人和购买人是同一个人不计入邀请数");
                return result;
            }
            // The invite row is keyed by bind code and sharer; a missing row is inserted below.
            sql = "select * from t_mall_active_invite where BIND_CODE='" + inviteDetail.getBindCode() + "' and CUSTOMER_ID='" +
                    inviteDetail.getCustomerId() + "'  limit 1";
            t_mall_active_invite invite = getSqlExecutorExtend_Read().query(t_mall_active_invite.class, sql);
            // Amount starts at 10 and type at 0. type later tells pushMessage which keyword to
            // use.
            Integer amount = 10;//默认10
            Integer type = 0;
            t_mall_active curentActive=GlobalLogics.getMallActiveLogic().getSingleActive(orderMain.getActiveNo());
            // For type-4 activities, the amount depends on whether the fixed growth activity is
            // enabled and on the buyer's order history.
            if(curentActive!=null&& Integer.valueOf(4).equals(curentActive.getActiveType())){
                t_mall_active active = GlobalLogics.getMallActiveLogic().getEnableActive("3196453282907526421",DateUtils.now());
                if(active!=null) {
                    // count(1) still counts every matching order despite LIMIT 1. A count below 2,
                    // meaning this order alone or none, marks a first order.
                    sql = "  SELECT count(1) from t_mall_order_main om where om.CUSTOMER_ID='" + escapeSqlLiteral(customerId) + "' and om.`STATUS`>=3 and om.`STATUS`<20   and  om.ORDER_CLASS in (1,4) limit 1 ";
                    long object = getSqlExecutorExtend_Read().executeIntScalar(sql, 0L);
                    if (object < 2) {
                        log.info("图片传播用户首单：" + customerId + ",订单:" + orderNo);
                        inviteDetail.setIsnew(1);
                        int id = 0;
                        // The sharer's delivery province decides which fixed keyword row supplies
                        // the amount, and type becomes 1 or 2 accordingly.
                        if (checkCustomerCity("北京", customerActive1.getString("customer_id", ""))) {
                            log.info("图片传播北京地区：" + customerActive1.getString("customer_id", "") + ",订单:" + orderNo + ",金额:" + amount);
                            id = 1534;
                            type = 1;
                        } else {
                            id = 1535;
                            type = 2;
                            log.info("图片传播非北京地区：" + customerActive1.getString("customer_id", "") + ",订单:" + orderNo + ",金额:" + amount);
                        }
                        // The keyword title is parsed as the integer amount; a non-numeric title
                        // throws and is caught by updateSuccessInviteRecord.
                        amount = Integer.valueOf(GlobalLogics.getMallWechatLogic().getKeywordById(id).getTitle());
                    } else {
                        log.info("图片传播非用户首单：" + customerId + ",订单:" + orderNo + ",单数:" + object);
                    }
                }else {
                    log.info("图片传播增长活动已过期或不存在");
                }

            }else{
                // Other activity types take the amount from GIVE_SHARE_COUNT of the activity's
                // first QR record, defaulting to 10.
                Record activeQrcode = GlobalLogics.getMallActiveLogic().getActiveFirstQrCodeByActiveNo(orderMain.getActiveNo());
                amount = Integer.valueOf(activeQrcode.getString("GIVE_SHARE_COUNT","10"));
            }
            List<String> inviteSql = new ArrayList<String>();
            String inviteId;
            // A new invite starts with INVITE_COUNT and UNAVAILABLE_COUNT both equal to the amount
            // and a zero balance. An existing one adds the amount to both, so 10 pending plus 10
            // gives 20.
            if (invite == null) {
                inviteId = String.valueOf(RandomUtils.generateId());
                inviteSql.add("insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) " +
                        "values('" + inviteId + "','" + orderMain.getActiveNo() + "',0,'" + inviteDetail.getBindCode() + "','" + inviteDetail.getCustomerId() + "'," + amount + ",0,0,'" + inviteDetail.getCreateTime() + "',0,4," + amount + ")");
            } else {
                inviteId = invite.getInviteId();
                inviteSql.add("update t_mall_active_invite set INVITE_COUNT= IFNULL(INVITE_COUNT,0) +" + amount + ",UNAVAILABLE_COUNT=IFNULL(UNAVAILABLE_COUNT,0)+" + amount + "  where INVITE_ID='" + inviteId + "'");
            }
            // Each order adds one detail row with FUNDS_STATUS 0 and BALANCE set to the amount.
            // updateCustomerActiveRecord2 later reads that balance back and moves the status to 1.
            inviteSql.add("insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS,BALANCE,ORDER_MAIN_NO) values" +
                    "('" + inviteId + "','" + inviteDetail.getCreateTime() + "','" + inviteDetail.getBindCode() + "','" + inviteDetail.getCustomerId() + "','" + escapeSqlLiteral(inviteDetail.getAcceptCustomerId()) + "','" + inviteDetail.getIp() + "'," + inviteDetail.getStatus() + "," +
                    inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus() + "," + amount + ",'"+escapeSqlLiteral(orderNo)+"')");
            if (!inviteSql.isEmpty()) {
                // Both statements run in one transaction. The sharer is notified only after it
                // commits, and on failure every statement is logged.
                result = getSqlExecutorExtend().updateWithTrans(inviteSql);
                if(result.success()) {
                    // type is passed as the message count, so it stays 0 unless this was a first
                    // order and pushMessage falls back to its default keyword.
                    pushMessage(customerId, orderNo, cusTemp, bindCode, orderMain, amount, type);
                }else{
                    for(String sqlstr:inviteSql){
                        log.error("更新邀请记录sql="+sqlstr);
                    }
                }
            }
        } else {
            result.addErrorMessage("不是图片传播活动的订单,orderNo:" + orderNo);
        }
        return result;
    }

    /**
     * 用户是否有收货省份名包含 cityName 的有效订单
     */
    @Override
    public  boolean checkCustomerCity(String cityName,String customerId){
        // True when the customer has an order in status 3 up to 19 whose delivery province
        // contains the given name.
        String sql="SELECT 1 from t_mall_order_main om join t_mall_order o  on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO  where om.CUSTOMER_ID='"+
                escapeSqlLiteral(customerId)+"' and om.`STATUS`>=3 and om.`STATUS`<20 and o.CONSIGNEE_PROVINCENAME like '%"+escapeSqlLiteral(cityName)+"%' limit 1";
        return  exists(sql);
    }

    /**
     * Escapes quotes with a backslash instead of doubling them, so it's\ becomes it\'s\\. This
     * relies on the database treating backslash as an escape inside string literals.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }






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
        // Notifies the sharer (cusTemp) about a purchase through their code, then tries the daily
        // poster push. Every path returns false.
        String nickName = "";
        String channelId = "";
        String sqlTemp = "SELECT c.CHANNEL_CUSTOMER_ID from t_mall_customer c where c.CUSTOMER_ID='" + sqlValue(cusTemp) + "'";
        Record message = getSqlExecutor_Read().executeRecord(sqlTemp);
        if (message.size() > 0) {
            channelId = message.getString("CHANNEL_CUSTOMER_ID", "");
        }
        sqlTemp = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_customer c where c.CUSTOMER_ID='" + sqlValue(customerId) + "'";
        // The buyer's nickname falls back to the WeChat user API when the stored one is empty;
        // errors from that call are ignored.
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
        // A missing or non-numeric configuration value throws before any message is built.
        Integer freeCount = Integer.valueOf(conf.getString("scan.qrcode.active.poster.free.count"));
        String content = "";
        ServiceResult serviceResult = new ServiceResult();
        t_mall_active active = GlobalLogics.getMallActiveLogic().getEnableActive(orderMain.getActiveNo(),
                DateUtils.now());
        if (active != null) {
            if (Integer.valueOf(4).equals(active.getActiveType())) {
                coupon = getQrcdoeActiveCoupon(cusTemp);
                // The version cookie cached for this bind code is preferred; otherwise the release
                // logic supplies V and versionDetailId.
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
                // 1 and 2 pick fixed keyword rows; every other value, including the 0 sent for
                // non-first orders, picks the keyword found by name.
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
                // Both bind code parameters carry the same value, because the caller found
                // bindCode by joining the code's bind_code to the order's BIND_CODE.
                url = record.getString("URL", "") + "?self_code=" + orderMain.getBindCode() + "&bindcode=" + bindCode + "&version=" + cookies.getString("V", "") + "&versiondetailid=" + cookies.getString("versionDetailId", "");
                // The template takes {0} as the buyer's nickname and {1} as the amount passed in.
                content = MessageFormat.format(record.getString("CONTENT", ""), nickName, count);
                content += "<a href='" + url + "'>" + record.getString("TITLE", "") + "</a>";
                // The message goes to the sharer's channel id found at the start, not to the
                // buyer.
                serviceResult = JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), channelId, content);
            } else {
                // Other activity types use the activity's keyword title as the template and the
                // counts from its first QR record, and send through the activity's platform.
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
                // {1} is the sharer's pending plus available total for this activity, for example
                // 20 locked and 10 available gives 30.
                content = MessageFormat.format(content, nickName, coupon.getLockAmount() + coupon.getAmount());
                content = "<a href='" + url + "'>" + content + "</a>";
                serviceResult = JwMultiCustomerAPI.sendText4platFormId(activeInfo.getInteger("PLATFORM_ID", 0), channelId, content);
            }
        }
        log.info("推送内容:" + content);
        try {
            // A page view is recorded only for type-4 activities after a successful send. Any
            // exception here or in the share push is only logged.
            if (serviceResult.success() && Integer.valueOf(4).equals(active.getActiveType())) {
                GlobalLogics.getCustomerQrcodeLogic().recordPv(customerId, "pic_active_order_push", cookies.getString("versionDetailId"));
            }
            pushMessage4Share(channelId, cusTemp, orderNo, cookies);
        } catch (Exception e) {
            e.printStackTrace();
            log.info("推送取出优惠券消息出错，" + e.getMessage());
        }
        // The result of the sends is not reported; the method always returns false.
        return false;
    }


    /**
     * 推送分享海报消息，每个顾客每天一次
     *
     * @param oppenId
     * @param customerId
     */
    private void pushMessage4Share(String oppenId, String customerId, String orderNo, Record cookies) {
        // One key per customer per day from DateUtils.date(), so the poster push happens at most
        // once a day.
        String inviteKey = "InviteId:Pic:Spread:MessageIsSend:" + customerId + ":" + DateUtils.date();
        log.info("inviteKey:" + inviteKey);
        if (SpyMemcachedUtil.getInstance().get(inviteKey) == null) {
            // The key is set before the push, so a failed push still blocks further attempts that
            // day.
            SpyMemcachedUtil.getInstance().put(inviteKey, 1, 1 * 24 * 60 * 60);
            Record record = new Record();
            // The sharer's code in the default activity supplies the poster to push.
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
        // Redemption: zeroes the customer's balance across all invites of the type and moves their
        // released details from FUNDS_STATUS 1 to 2, in one transaction.
        List<String> inviteSql = new ArrayList<>();
        RecordSet sql = getSqlExecutorExtend_Read().executeRecordSet("SELECT ai.INVITE_ID,ai.BIND_CODE,ai.ACTIVE_NO from t_mall_active_invite ai where ai.ACTIVE_TYPE=" + activeType + " and ai.CUSTOMER_ID='" + sqlValue(customer_id) + "' ");
        // The balance reset precedes the per-bind-code detail updates inside the same transaction.
        inviteSql.add("update t_mall_active_invite set BALANCE_COUNT=0  where ACTIVE_TYPE=" + activeType + " and CUSTOMER_ID='" + sqlValue(customer_id) + "' ");
        for (Record recordData : sql) {
            // Details are matched on CUSTOMER_ID, the sharer, here, while the receipt step matches
            // on ACCEPT_CUSTOMER_ID.
            inviteSql.add("update t_mall_active_invite_detail set FUNDS_STATUS=2 where BIND_CODE='" + sqlValue(recordData.getString("BIND_CODE", "")) + "' and FUNDS_STATUS=1 and CUSTOMER_ID='" + sqlValue(customer_id) + "'");
        }
        ServiceResult tempResult = new ServiceResult();
        if (!inviteSql.isEmpty()) {
            // On success the event is tagged with the activity of the QR record for bindCodeOrc.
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
        // Returns the transaction's success flag; no database rows are changed when it fails.
        return tempResult.success();
    }

    @Override
    public Record getRecordLineOrTest() {
        // The returned record holds only bindcode, set to the same literal whether or not the
        // configured host contains test.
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
        // Receipt step: moves the amount recorded on the buyer's detail row from the sharer's
        // pending count to their usable balance.
        ServiceResult serviceResult = new ServiceResult();
        Record customerActive = getCustomerQrcodeByOrderNo(orderNo);
        String cusTemp = "";
        String bindCode = "";
        if (customerActive != null && customerActive.size() > 0) {
            cusTemp = customerActive.getString("customer_id");
            bindCode = customerActive.getString("bind_code");
            Configuration conf = GlobalConfig.get();
            String sql = "";
            // Self purchases are rejected before the event is queued, unlike the order step.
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
                // Runs only when the buyer has a detail with FUNDS_STATUS 0 for this bind code.
                // The newest invite row of the sharer for that bind code, by INVITE_ID descending,
                // is updated.
                t_mall_active_invite inviteModel = getSqlExecutorExtend().query(t_mall_active_invite.class, sql);
                List<String> inviteSql = new ArrayList<>();
                if (inviteModel != null) {
                    String inviteId = inviteModel.getInviteId();
                    // Falls back to 10 when the detail row gives no positive BALANCE.
                    Integer balanceGive = 10;
                    //邀请明细中有金额时按明细金额发放，否则默认10
                    Record detail = getSqlExecutorExtend_Read().executeRecord("SELECT d.BALANCE from t_mall_active_invite_detail d  where d.CREATE_TIME>='2018-04-20'  and d.ORDER_MAIN_NO='" + sqlValue(orderNo) + "'  and d.BIND_CODE='" + sqlValue(bindCode) + "'  and d.ACCEPT_CUSTOMER_ID='" + sqlValue(customer_id) + "' limit 1 ");
                    if (detail.getInteger("BALANCE", 0) > 0) {
                        balanceGive = detail.getInteger("BALANCE", 0);
                    }
                    // For example, pending 20 and balance 0 with 10 given become pending 10 and
                    // balance 10. The update applies only while UNAVAILABLE_COUNT is positive.
                    inviteSql.add("update t_mall_active_invite set BALANCE_COUNT=BALANCE_COUNT+" + balanceGive + ",UNAVAILABLE_COUNT=UNAVAILABLE_COUNT-" + balanceGive + "  where INVITE_ID='" + sqlValue(inviteId) + "' AND UNAVAILABLE_COUNT>0");
                    // Marks the buyer's pending details as released (0 to 1) in the same
                    // transaction, so checkInviteDetailExist no longer matches them.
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

    /**
     * Returns customer_id and bind_code of the code whose bind code the order carries, or an empty
     * record for orders not placed through a customer code.
     */
    private Record getCustomerQrcodeByOrderNo(String orderNo) {
        //根据订单号获取顾客二维码信息
        String sql = "SELECT cq.customer_id,cq.bind_code from t_mall_customer_qrcode cq " +
                "JOIN  t_mall_order_main om on cq.bind_code=om.BIND_CODE " +
                "where om.ORDER_MAIN_NO='" + sqlValue(orderNo) + "'";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * Same quote doubling as escapeSql; null stays null.
     */
    private static String sqlValue(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 是否参与过活动
     */
    @Override
    public java.lang.Boolean checkCanBuy(String cusTemp) {
        String activeNo = getActiveNo();
        // True when the customer has an order in status 3 to 16 inclusive through any code of the
        // default activity.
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
        // Inserts a media row for the poster using the configured title, URL path, name and
        // digest. CONTENT and TYPE are empty.
        String title = conf.getString("scan.qrcode.active.poster.TITLE");
        String url = conf.getString("scan.qrcode.active.poster.URL");
        String name = conf.getString("scan.qrcode.active.poster.NAME");
        String DIGEST = conf.getString("scan.qrcode.active.poster.DIGEST", "");
        String type = "";
        String thumb_mediaid = "";
        String author = "";
        String content = "";
        // The article URL is https plus the configured web host plus the configured path.
        String host = "https://" + GlobalConfig.get().getString("server.web.host") + "/" + url;
        String values = "'" + sqlValue(qrcode.getMediaId()) + "','" + sqlValue(title) + "','" + sqlValue(DIGEST) + "','" + sqlValue(content) + "','" + sqlValue(host) + "','" + DateUtils.now() + "','" + sqlValue(name) + "','" + sqlValue(type) + "','" + sqlValue(qrcode.getPoster()) + "'";
        String sql = "insert into t_mall_weixin_media(MEDIA_ID,TITLE,DIGEST,CONTENT,URL,UPDATE_TIME,NAME,TYPE,IMAGE_URL) values(" + values + ")";
        // True when at least one row was inserted.
        long effectRows = getSqlExecutor().executeUpdate(sql);
        return effectRows > 0;
    }

    @Override
    public ServiceResult takedProductProperty(String sql) {
        // Runs the given statement as is and reports an error when it affects no rows.
        ServiceResult serviceResult = new ServiceResult();
        long effectRows = getSqlExecutor().executeUpdate(sql);
        if (effectRows <= 0) {
            serviceResult.addErrorMessage("执行失败");
        }
        return serviceResult;
    }

    private java.lang.Boolean checkInviteDetailExist(String customerId, String bindCode) {
        // Counts the buyer's details for the bind code that are still in FUNDS_STATUS 0.
        String sql = "SELECT count(1) from t_mall_active_invite_detail aid where aid.BIND_CODE='" + sqlValue(bindCode) + "' and aid.ACCEPT_CUSTOMER_ID='" + sqlValue(customerId) + "' and aid.FUNDS_STATUS=0   ";
        Object count = getSqlExecutor_Read().executeScalar(sql);
        return Integer.valueOf(count.toString()) > 0;
    }

    @Override
    public String getTest(String customerId) {
        // Returns its argument unchanged.
        return customerId;
    }

    private String getTempleteFileName() {
        List<String> arr = new ArrayList<>();
        arr.add("pic_temp1.jpg");
        arr.add("pic_temp2.jpg");
        arr.add("pic_temp3.jpg");
        Random r1 = new Random(); // 产生随机数
        // nextInt(1000) % 3 gives 0 for 334 of the 1000 values and 1 or 2 for 333 each, so the
        // three templates are picked almost evenly.
        return arr.get(r1.nextInt(1000) % 3);
    }

    private String getTempleteFileName4activeNo(String activeNo) {
        List<String> arr = new ArrayList<>();
        Random r1 = new Random(); // 产生随机数
        // Yields the activity number followed by 0, 1 or 2 and .jpg; activity X gives X0.jpg,
        // X1.jpg or X2.jpg.
        return activeNo + String.valueOf(r1.nextInt(1000) % 3) + ".jpg";
    }





    /**
     * Same quote doubling as escapeSql; null stays null.
     */
    private static String sqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public Wxuser getCutomer(String bindCode) {

        Wxuser wxuser = null;
        // Loads the WeChat profile of the customer who owns the code with this bind code.
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID from t_mall_customer_qrcode q join t_mall_customer c on q.customer_id=c.CUSTOMER_ID where q.bind_code='" +  sqlString(bindCode) + "'  LIMIT 1";
        try {
            // Only WexinReqException is handled; any other failure, such as no matching row,
            // propagates to the caller.
            String appId = getSqlExecutor_Read().executeScalar(sql).toString();

            log.info(sql + ",appId=" + appId);
            wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(),appId );

        }catch (WexinReqException e){
            log.error("调用微信获取用户信息接口出错");
        }

        return  wxuser;
    }

    @Override
    public String getCutomerNick(String bindCode) {
        // Returns the stored nickname, or an empty string on any error or missing row; no WeChat
        // call is made.
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_customer_qrcode q join t_mall_customer c on q.customer_id=c.CUSTOMER_ID where q.bind_code='" +  sqlString(bindCode) + "'  LIMIT 1";
        try {
            Record record = getSqlExecutor_Read().executeRecord(sql,5*60);
           return  record.getString("NICK_NAME","");
        }catch (Exception e){
            log.error("调用微信获取用户信息接口出错");
            return  "";        }


    }

    @Override
    public String getCutomerNickByOppenId(String  customerId) {
        // Matches on CUSTOMER_ID, so callers pass a customer id. The result is the stored nickname
        // or an empty string.
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from  t_mall_customer c   where c.CUSTOMER_ID='" +  sqlString(customerId) + "'  LIMIT 1";
        try {
            Record record = getSqlExecutor_Read().executeRecord(sql,5*60);
            return  record.getString("NICK_NAME","");

        }catch (Exception e){
            log.error("调用微信获取用户信息接口出错");
            return  "";
        }
    }

    @Override
    public ServiceResult saveScanRecord(Record record) {
        // ACTIVE_QRCODE_ID is always written as 0, and the other fields come from the record with
        // empty defaults and isNew defaulting to 0.
        int qrcodeId = 0;
        String bindCode = "";
        String sql = "insert into t_mall_active_scan(ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,CREATE_TIME,ISNEW,VERSION_DETAIL_ID) values("
                + qrcodeId + ",'" + sqlString(record.getString("bindcode",""))+"','" + sqlString(record.getString("customer_id","")) + "'" +
                ",'" + DateUtils.now() +"','"+sqlString(record.getString("isNew","0"))+"','" + sqlString(record.getString("VERSION_DETAIL_ID","")) +"'" +
                ")";
        getSqlExecutor().executeUpdate(sql);
        // Always returns null, so callers must not read a result from it.
        return  null;
    }

    @Override
    public String getActiveNo() {
        // The default activity is the first activity with the fixed name. Many methods here rely
        // on it through getActiveNo.
        String sql = "SELECT a.ACTIVE_NO from t_mall_active a where a.ACTIVE_NAME='图片传播活动' LIMIT 1";

        return getSqlExecutor_Read().executeRecord(sql,3600).getString("ACTIVE_NO");
    }

    @Override
    public void sendCoupon4NewCustomer(String customerId) {
        // Issues a cash ticket of 10 through the cash ticket logic under the default activity's
        // bind code and logs the outcome.
        Integer amount = 10;
        String activeNo = getActiveNo();

        String bindCode = getActiveBindCode();
        Record record = new Record();
        ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId,bindCode,amount);
        if (serviceResult.success()){
            log.info("新用户优惠券发放成功.customerId="+customerId+"，优惠金额:"+amount);
        }else{
            log.info("新用户优惠券发放失败.customerId="+customerId+"，错误消息:"+serviceResult.getFirstErrorDescription());
        }
    }

    @Override
    public Record getStatistics(Integer activeType, String nickName, String customerId, String oppenId,int page,int count) {

        // activeType is concatenated as a number, while the optional filters are escaped strings.
        String sql =  "SELECT {0} " +
                "from t_mall_customer_qrcode  q JOIN t_mall_customer c on q.customer_id=c.CUSTOMER_ID  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO " +
                " join t_mall_active_invite ai on ai.BIND_CODE=q.bind_code and ai.ACTIVE_NO=a.ACTIVE_NO " +
                " where a.ACTIVE_TYPE=" + activeType;

        if (StringUtil.isNotEmpty(nickName)){
            sql+= " and c.NICK_NAME like '%"+sqlString(nickName)+"%'";
        }
        if (StringUtil.isNotEmpty(customerId)){
            sql+= " and c.CUSTOMER_ID = '"+sqlString(customerId)+"'";
        }
        if (StringUtil.isNotEmpty(oppenId)){
            sql+= " and c.CHANNEL_CUSTOMER_ID = '"+sqlString(oppenId)+"'";
        }
        // quotes are doubled so that MessageFormat keeps them as literal quotes
        sql = sql.replace("'", "''");
        log.info("sql="+MessageFormat.format(sql,"count(1) as COUNT1"));
        // The count query uses the same template with count(1) as COUNT1; its row count drives the
        // same ceiling-division paging as getInviteCustomer.
        int rowNum = (int)getSqlExecutor_Read().executeRecord(MessageFormat.format(sql,"count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = (rowNum / count);
            } else {
                page_count = (rowNum / count + 1);
            }
        }

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }

        // Rows list bind code, customer, nickname and the invite's balance, pending and used
        // counts, newest code first.
        String col = " q.bind_code,q.CUSTOMER_ID , c.NICK_NAME" +
                " ,ai.BALANCE_COUNT ,ai.UNAVAILABLE_COUNT ,ai.USED_COUNT ";
        sql =  MessageFormat.format(sql,col);

        sql += " ORDER BY q.ID desc LIMIT " + p + "," + count+" ";
        log.info("统计查询sql="+sql);
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

        Record out_rec = new Record();

        out_rec.put("ROWS_COUNT",rowNum);
        out_rec.put("PAGE_COUNT",page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE",1);
        }else  {
            out_rec.put("CURRENT_PAGE",page);
        };
        out_rec.put("PAGE_SIZE",count);
        out_rec.put("DATAS",cash);
        return  out_rec;
    }
    @Override
    public Record getSaleStatistics(int page, int count,QueryParams qp){

        // An end date gets 23:59:59 appended, so the inclusive bound covers the whole day; the
        // start date is used as given.
        String startTime = qp.getString("startTime","");
        String endTime =qp.getString("endTime","");
        try {
            if (!startTime.equals("")) {
            }
            if (!endTime.equals("")) {
                endTime = endTime + " 23:59:59";
            }
        }catch (Exception e){

        }

        String sql = " SELECT {0}  from t_mall_active_total t " +
                "left JOIN t_mall_release_version_detail t4 on t4.VERSION_DETAIL_ID=t.VERSION_DETAIL_ID  " +
                "where t.BIND_CODE='act_scan_code_active' $1 ";
        String where = "";

        if (startTime.length()>0) where += " AND t.CREATE_TIME >= '"+sqlString(startTime)+"' ";
        if (endTime.length()>0) where += " AND t.CREATE_TIME <= '"+sqlString(endTime)+"' ";

        sql = sql.replace("$1",where) ;
        // quotes are doubled so that MessageFormat keeps them as literal quotes
        sql = sql.replace("'", "''");
        log.info("sql="+MessageFormat.format(sql,"count(1) as COUNT1"));
        // Rows are grouped by CREATE_TIME and version name, so the total counts groups. Each group
        // is counted through a subquery whose select list is filled with 1.
        int rowNum = (int)getSqlExecutor_Read().executeRecord("SELECT count(1) as COUNT1 from (" + MessageFormat.format(sql,"1") + " GROUP BY t.CREATE_TIME,t4.VERSION_DETAIL_NAME) g", null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = (rowNum / count);
            } else {
                page_count = (rowNum / count + 1);
            }
        }

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }

        String col =  "  t.CREATE_TIME,   t4.VERSION_DETAIL_NAME, " +
                "sum(t.ORALLY_NUM1) ORALLY_NUM1," +
                "sum(t.ORALLY_NUM2) ORALLY_NUM2," +
                "sum(t.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM," +
                "sum(t.INVITE_UV) INVITE_UV," +
                "sum(t.INVITE_COUNT) INVITE_COUNT," +
                "sum(t.COUPON_NUM2) COUPON_NUM2," +
                "sum(t.PAY_COUNT) PAY_COUNT," +
                "sum(t.PAY_ALL_COUNT) PAY_ALL_COUNT," +
                "sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV," +
                "sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT," +
                "sum(t.SHARE_UV1) SHARE_UV1," +
                "sum(t.PAY_CLICK1) PAY_CLICK1," +
                "sum(t.PAY_CLICK2) PAY_CLICK2," +
                "sum(t.COUPON_NUM1) COUPON_NUM1 ," +
                "sum(t.COUPON1_NUM) COUPON1_NUM ," +
                "sum(t.CASH_USED_COUNT_FIRST) CASH_USED_COUNT_FIRST ," +
                "sum(t.CASH_USED_COUNT) CASH_USED_COUNT," +
                "sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT," +
                "sum(t.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM," +
                "sum(t.NEWS_CLICK) NEWS_CLICK," +
                "SUM(t.NEW_SUBSCRIBE_PAGE_UV) NEW_SUBSCRIBE_PAGE_UV_COUNT ";
        sql =  MessageFormat.format(sql,col);

        // Sums each metric per creation time and version name, newest first, with the same paging
        // as the other reports.
        sql += " GROUP BY t.CREATE_TIME, CREATE_TIME,t4.VERSION_DETAIL_NAME  ORDER BY t.CREATE_TIME desc LIMIT " + p + "," + count+" ";
        log.info("统计查询sql="+sql);
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

        Record out_rec = new Record();

        out_rec.put("ROWS_COUNT",rowNum);
        out_rec.put("PAGE_COUNT",page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE",1);
        }else  {
            out_rec.put("CURRENT_PAGE",page);
        };
        out_rec.put("PAGE_SIZE",count);
        out_rec.put("DATAS",cash);
        return  out_rec;
    }

    @Override
    public Record getStatisticsDetail( int page, int count,String bindCode, String customerId) {
        // Lists orders placed through the bind code by customers other than the given one,
        // excluding order status 0, newest first; page and count are not applied.
        String sql = "SELECT o.CONSIGNEE_NAME,o.CONSIGNEE_PHONE,o.ORDER_MAIN_NO,o.STATUS,o.ARRIVED_TIME,o.DELIVED_TIME,o.COMPLETE_TIME," +
                "om.CUSTOMER_ID,om.CREATE_TIME,c.NICK_NAME from " +
                "t_mall_order_main om " +
                "join t_mall_order o  on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO " +
                "join t_mall_customer_qrcode aq  on aq.bind_code=om.BIND_CODE" +
                " join t_mall_customer c  on c.CUSTOMER_ID=aq.CUSTOMER_ID " +
                " where  om.BIND_CODE='"+sqlString(bindCode)+"' and o.`STATUS`<>0 and om.CUSTOMER_ID<>'"+sqlString(customerId)+"' ORDER BY om.CREATE_TIME desc";

        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

        Record out_rec = new Record();

        out_rec.put("DATAS",cash);
        return  out_rec;
    }
    @Override
    public Record getStatisticsCouponDetail(String bindCode, String customerId) {
        // Lists cash tickets the customer holds from batches linked to the bind code, newest batch
        // first.
        String sql =  "SELECT c.TICKET_NAME,c.`STATUS`,c.TICKET_AMOUNT,c.USED_TIME,c.END_TIME,cb.TICKET_BATCH_NAME " +
                "from t_mall_cashticket_batch cb " +
                "join t_mall_cashticket c on cb.TICKET_BATCH_ID=c.TICKET_BATCH_ID " +
                "join t_mall_cashticket_customer cc on cc.TICKET_ID=c.TICKET_ID " +
                "join t_mall_active_cashticket tac on tac.TICKET_BATCH_ID=cb.TICKET_BATCH_ID " +
                " where tac.BIND_CODE='"+sqlString(bindCode)+"' and cc.CUSTOMER_ID='"+sqlString(customerId)+"' ORDER BY cb.CREATE_TIME desc ";



        Record out_rec = new Record();

        out_rec.put("DATAS",getSqlExecutor_Read().executeRecordSet(sql));

        return  out_rec;
    }

    @Override
    public Record getProductGroup(String groupId) {
        // Returns the newest product group row with this id, or an empty record.
        String sql = "SELECT pq.GROUP_ID,GROUP_NAME,CREATE_TIME,DELETE_TIME,SALE_PRICE,PRICE," +
                "GROUP_UNIT,SUMMARY,CONTENT,STATUS,SORT,BALANCE_COUNT,LIMIT_BUY_COUNT," +
                "DETAIL_TEMPLATE_FILE,LIST_TEMPLATE_FILE,LIMIT_COUNT,GROUP_OTHER_NAME " +
                "from t_sys_product_group pq where pq.GROUP_ID='"+sqlString(groupId)+"' ORDER BY pq.CREATE_TIME desc LIMIT 1";
        return (getSqlExecutor_Read().executeRecord(sql));
    }

    @Override
    public Boolean uploadMedis( t_mall_customer_qrcode qrcode,boolean isMerge,Integer xx,Integer yy ){
        // Uses the default access token and platform 0.
        return uploadMedis( qrcode,WeixinEntity.getAccessToken(),0,isMerge,xx,yy);
    }

    private Boolean uploadMedis( t_mall_customer_qrcode qrcode,String acessToken,Integer platFormId,boolean isMerge,Integer xx,Integer yy ){
        // The template is chosen at random among three per activity, as produced by
        // getTempleteFileName4activeNo.
        String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + getTempleteFileName4activeNo(qrcode.getActiveNo());


        return uploadMedisBase(qrcode,acessToken,platFormId,postpath,isMerge,xx,yy);
    }
    private Boolean uploadMedisBase( t_mall_customer_qrcode qrcode,String acessToken,Integer platFormId,String postpath,boolean isMerge,Integer xx,Integer yy ) {
        // Composes the poster, uploads it as WeChat image media, and stores the media id and dated
        // poster path. True only when a media id comes back.
        String postUrl = UUID.randomUUID().toString().replace("-", "") + ".png";
        qrcode.setPoster(postUrl);
        // Strips the storage prefix and one leading character, then any remaining slash. For
        // example /imgStorage/qrcode/d/abc.png becomes //d/abc.png, then /d/abc.png, then
        // d/abc.png.
        String fileName = qrcode.getQrcodeImageUrl().replace( "imgStorage/qrcode", "").substring(1);
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        // The offset text must have the form x,y, which getQrcodeOffset always produces.
        String offset = getQrcodeOffset(qrcode.getActiveNo());
        int x = Integer.valueOf(offset.split(",")[0]);
        int y = Integer.valueOf(offset.split(",")[1]);
        String mediaId = "";
        try {
            // Older codes are re-rendered to their image path first, so the poster uses a current
            // image.
            reGenerateionQrcode(qrcode);
            log.info("uploadMedis 文件url" +qrcode.getBindCode()+"^^^^^" + postpath + "^^^^^" + AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName + "^^^^^" +
                    (uploadPath + "/" + postUrl).replace("//", "/") + "^^^^^" + postUrl);

            log.info("是否合成昵称:"+isMerge);
            // The nickname is drawn at xx, yy only when merging is requested and the customer has
            // a nickname; otherwise the plain composition is used.
            if (isMerge) {

                String nickName = GlobalLogics.getMallCustomerLogic().getCustomer(qrcode.getCustomerId(), 0).getNickName();
                if (StringUtil.isNotEmpty(nickName)){

                    ImageMerge.composePic4Nick(postpath,
                            (AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName),
                            postUrl, x, y,StringUtil.isNotEmpty(nickName) ? nickName:"",xx,yy);
                }else{
                    ImageMerge.composePic(postpath,
                            (AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName),
                            postUrl, x, y);
                }
                log.info("是否合成昵称:"+isMerge+",nick="+nickName);
            } else {
                ImageMerge.composePic(postpath,
                        (AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName),
                        postUrl, x, y);
            }

            // The uploaded URL is the configured endpoint plus today's poster directory plus the
            // random poster name set above.
            String posterUrl = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com")
                    + "/" + AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + qrcode.getPoster();
            log.info("uploadMedis 文件url2" +qrcode.getBindCode() +"^^^^^"+ posterUrl);
            // Any IO, WeChat or other exception returns false with the poster field already
            // replaced on the object.
            mediaId = JwMediaAPI.uploadMedia(acessToken, "image", posterUrl).getMedia_id();

        }catch (IOException e){

            log.info("uploadMedis 合成海报出错:"+e.getMessage()+","+qrcode.getBindCode());
            return  false;
        } catch (WexinReqException e) {
            log.info("uploadMedis 重新上传海报素材出错:"+e.getMessage()+","+qrcode.getBindCode());
            return  false;
        } catch (Exception e){
            log.info("uploadMedis 更新海报素材出错:"+e.getMessage()+","+qrcode.getBindCode());
            return  false;
        }


            // The stored poster path gets the dated directory prefix. All rows of this customer
            // and activity receive the new media id.
            if (StringUtil.isNotEmpty(mediaId)) {
                log.info("素材:" + mediaId);
                qrcode.setMediaId(mediaId);
                qrcode.setPoster(AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + postUrl);
                String sql = "UPDATE t_mall_customer_qrcode set media_id='" + sqlString(mediaId) + "',poster='" + sqlString(qrcode.getPoster()) + "'  where active_no='" + sqlString(qrcode.getActiveNo()) +
                        "' and customer_id='" + sqlString(qrcode.getCustomerId()) + "'";
                getSqlExecutor().executeUpdate(sql);
                log.info("已更新海报模板" + mediaId);
                return true;
            } else {
                return false;
            }

    }





	private String uploadMedisBase4common(String acessToken,String qrcodePath,String activeNo,String backUrl) {
		// Composes a code image onto a background given by path and uploads the result. Returns
		// the media id, or an empty string on any failure.
		String postUrl = UUID.randomUUID().toString().replace("-", "") + ".png";

		log.info("背景文件路径:" + backUrl);
		String offset=this.getQrcodeOffset(activeNo);
		int x = Integer.valueOf(offset.split(",")[0]);
		int y = Integer.valueOf(offset.split(",")[1]);
		String mediaId = "";
		try {
			// composePic4Url returns the poster path, which is prefixed with the configured
			// endpoint before uploading.
			String posterUrl=ImageMerge.composePic4Url(backUrl, qrcodePath, postUrl,x,y);
			posterUrl=conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com") + "/"+posterUrl;
			log.info("uploadMedis 文件url2^^^^^"+posterUrl);
			if (StringUtil.isNotEmpty(posterUrl)) {
				log.info("合成后文件路径:" + posterUrl);
				mediaId = JwMediaAPI.uploadMedia(acessToken, "image", posterUrl).getMedia_id();
				log.info("素材id=" + mediaId);
			} else {
				log.error("合成图片为空:" + posterUrl);
			}
		} catch (IOException e) {
			log.error("uploadMedis 合成海报出错:" + e.getMessage() + ",");
			return "";
		} catch (WexinReqException e) {
			log.error("uploadMedis 重新上传海报素材出错:" + e.getMessage() + ",");
			return "";
		} catch (Exception e) {
			log.error("uploadMedis 更新海报素材出错:" + e.getMessage() + ",");
			return "";
		}
		if (StringUtil.isNotEmpty(mediaId)) {
			return mediaId;
		}
		return "";
	}
	public Boolean uploadMedis4NewPic(t_mall_customer_qrcode qrcode) {
		// Composes a poster on the activity's single template (activity number plus .jpg), uploads
		// it and stores the media id for this customer and activity.
		String postUrl = UUID.randomUUID().toString().replace("-", "") + ".png";
		qrcode.setPoster(postUrl);
		String fileName = qrcode.getQrcodeImageUrl().replace("imgStorage/qrcode", "").substring(1);
		if(fileName.startsWith("/")){
			fileName = fileName.substring(1);
		}
		String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + qrcode.getActiveNo() + ".jpg";
		String mediaId = "";
		try {
			log.info("uploadMedis 文件url"+qrcode.getBindCode()+"^^^^^"+postpath+"^^^^^"+AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName+"^^^^^"+(uploadPath + "/" + postUrl).replace("//","/")
					+"^^^^^"+postUrl);
			// For this fixed activity number the offset is read the same way; the variables named
			// width and height carry its x and y into composePic.
			if("3197751380252147954".equals(qrcode.getActiveNo())){
				int width = 412,height=804;
				String position=this.getQrcodeOffset(qrcode.getActiveNo());
				if(StringUtil.isEmpty(position)){
					 SpyMemcachedUtil.getInstance().put(qrcode.getActiveNo()+":pic:position:offset", "47,643");
				}else{
					  width = Integer.valueOf(position.split(",")[0]);
					  height = Integer.valueOf(position.split(",")[1]);
				}
				ImageMerge.composePic(postpath, AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName,postUrl, width, height);
			}else{
				String offset=this.getQrcodeOffset(qrcode.getActiveNo());
				int x = Integer.valueOf(offset.split(",")[0]);
				int y = Integer.valueOf(offset.split(",")[1]);
				ImageMerge.composePic(postpath, AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName,postUrl, x, y);
			}

			// Built from the configured endpoint, today's poster directory and the random poster
			// name, as in uploadMedisBase.
			String posterUrl = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com") + "/"
					+ AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(),"yyyyMMdd"))
					+ qrcode.getPoster();
			log.info("uploadMedis 文件url2"+qrcode.getBindCode()+"^^^^^"+posterUrl);
			mediaId = JwMediaAPI.uploadMedia(WeixinEntity.getAccessToken(), "image", posterUrl).getMedia_id();
			// The media id is set here and again below, and only a non-empty id leads to the
			// database update.
			qrcode.setMediaId(mediaId);
		} catch (IOException e) {
			log.info("uploadMedis 合成海报出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		} catch (WexinReqException e) {
			log.info("uploadMedis 重新上传海报素材出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		} catch (Exception e) {
			log.info("uploadMedis 更新海报素材出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		}
		if (StringUtil.isNotEmpty(mediaId)) {
			qrcode.setMediaId(mediaId);
			qrcode.setPoster(AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(),"yyyyMMdd")) + postUrl);

			//更新二维码表素材id
			String sql = "UPDATE t_mall_customer_qrcode set media_id='" + escapeSqlLiteral(mediaId) + "',poster='"+escapeSqlLiteral(qrcode.getPoster())+"'  where active_no='" + escapeSqlLiteral(qrcode.getActiveNo()) + "' and customer_id='" + escapeSqlLiteral(qrcode.getCustomerId()) + "'";
			log.info("更新素材sql=" + sql);
			getSqlExecutor().executeUpdate(sql);
			return true;
		}
		return false;
	}
	public Boolean uploadMedis4NewPic(t_mall_customer_qrcode qrcode,boolean isMerge,String nickName,int xx,int yy) {
		// Same as the single-argument form, but can draw the given nickname at xx, yy on the
		// poster.
		String postUrl = UUID.randomUUID().toString().replace("-", "") + ".png";
		qrcode.setPoster(postUrl);
		String fileName = qrcode.getQrcodeImageUrl().replace("imgStorage/qrcode", "").substring(1);
		if(fileName.startsWith("/")){
			fileName = fileName.substring(1);
		}
		String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + qrcode.getActiveNo() + ".jpg";

		String mediaId = "";
		try {
			log.info("uploadMedis 文件url"+qrcode.getBindCode()+"^^^^^"+postpath+"^^^^^"+AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName+"^^^^^"+(uploadPath + "/" + postUrl).replace("//","/")
					+"^^^^^"+postUrl);

				String offset=this.getQrcodeOffset(qrcode.getActiveNo());
				int x = Integer.valueOf(offset.split(",")[0]);
				int y = Integer.valueOf(offset.split(",")[1]);
				// With isMerge set, the nickname passed in is drawn; otherwise the plain
				// composition is used.
				if(isMerge){
					ImageMerge.composePic4Nick(postpath, AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName,postUrl, x, y,nickName,xx,yy);
				}
				else{
					ImageMerge.composePic(postpath, AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName,postUrl, x, y);
				}

			String posterUrl = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com") + "/"
					+ AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(),"yyyyMMdd"))
					+ qrcode.getPoster();
			log.info("uploadMedis 文件url2"+qrcode.getBindCode()+"^^^^^"+posterUrl);
			mediaId = JwMediaAPI.uploadMedia(WeixinEntity.getAccessToken(), "image", posterUrl).getMedia_id();
			qrcode.setMediaId(mediaId);
		} catch (IOException e) {
			log.info("uploadMedis 合成海报出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		} catch (WexinReqException e) {
			log.info("uploadMedis 重新上传海报素材出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		} catch (Exception e) {
			log.info("uploadMedis 更新海报素材出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		}
		if (StringUtil.isNotEmpty(mediaId)) {
			qrcode.setMediaId(mediaId);
			qrcode.setPoster(AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(),"yyyyMMdd")) + postUrl);

			//更新二维码表素材id
			String sql = "UPDATE t_mall_customer_qrcode set media_id='" + escapeSqlLiteral(mediaId) + "',poster='"+escapeSqlLiteral(qrcode.getPoster())+"'  where active_no='" + escapeSqlLiteral(qrcode.getActiveNo()) + "' and customer_id='" + escapeSqlLiteral(qrcode.getCustomerId()) + "'";
			log.info("更新素材sql=" + sql);
			getSqlExecutor().executeUpdate(sql);
			return true;
		}
		return false;
	}
	@Override
	public Record uploadMedis(String date) {
		// Rebuilds posters for every code created before the given time, newest first, and reports
		// the objects that succeeded in flist and those that failed in ulist.
		String sql = " SELECT q.* from t_mall_customer_qrcode q where q.create_time<'" + escapeSqlLiteral(date) + "'  ORDER BY q.create_time desc  ";
		List<t_mall_customer_qrcode> fList=new ArrayList<t_mall_customer_qrcode>();
		List<t_mall_customer_qrcode> uList=new ArrayList<t_mall_customer_qrcode>();
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
		Record record=new Record();
		if (cash.size() > 0) {
			t_mall_customer_qrcode qrcode=null;
			for (Record message : cash) {
				qrcode=new t_mall_customer_qrcode();
				qrcode.setKeywordId(message.getString("keyword_id"));
				qrcode.setActiveNo(message.getString("active_no"));
				qrcode.setSceneStr(message.getString("scene_str"));
				qrcode.setQrcodeUrl(message.getString("qrcode_url"));
				qrcode.setQrcodeImageUrl(message.getString("qrcode_image_url"));
				qrcode.setQrcodeName(message.getString("qrcode_name"));
				qrcode.setBindCode(message.getString("bind_code"));
				qrcode.setCustomerId(message.getString("customer_id"));
				qrcode.setNickName(message.getString("nick_name"));
				qrcode.setShareMedia(message.getString("share_media"));
				qrcode.setUrl(message.getString("url"));
				qrcode.setPoster(message.getString("poster"));
				qrcode.setBuyKeywordId(message.getString("buy_keyword_id"));
				qrcode.setMediaId(message.getString("media_id"));
				qrcode.setCreateTime(Timestamp.valueOf(message.getString("create_time")));
				// The objects carry no ID, but uploadMedisBase updates rows by activity number and
				// customer, so none is needed.
				if(!uploadMedis(qrcode,false,0,0)){
					uList.add(qrcode);
					log.info(qrcode.toString()+" 海报模板更新失败");
				}else{
					log.info(qrcode.toString()+" 已更新海报模板");
					fList.add(qrcode);
				}
			}
		}
		record.put("flist",fList);
		record.put("ulist",uList);
		return record;
	}

	public int getDateSpace(Timestamp date1) {
		log.info(""+date1.toString());
		// Whole days since the timestamp, truncated toward zero: 36 hours ago gives 1. A time 1.5
		// days ahead gives -1.
		long between_days = (System.currentTimeMillis() - date1.getTime())/(1000*3600*24);
		return  Integer.parseInt(String.valueOf(between_days));
	}


	private Boolean updateMediaInfo(String postUrl, String mediaId) {
		// Paths without the /imgStorage prefix get it, so /a.png becomes /imgStorage/a.png before
		// matching IMAGE_URL.
		if (!postUrl.contains("/imgStorage")) {
			postUrl = "/imgStorage" + postUrl;
		}
		String sql = "UPDATE t_mall_weixin_media set MEDIA_ID='" + escapeSqlLiteral(mediaId) + "',UPDATE_TIME=now() where IMAGE_URL='" + escapeSqlLiteral(postUrl) + "'";
		log.info("更新素材sql=" + sql);
		return getSqlExecutor().executeUpdate(sql) > 0;
	}


	private Record getProductGroupByName(){
		// Newest product group with the fixed name; pushBuyLinkMessage takes its SALE_PRICE.
		String sql="SELECT  pq.GROUP_ID,SALE_PRICE,PRICE,GROUP_UNIT,GROUP_NAME  from t_sys_product_group pq where pq.GROUP_NAME='全家福套装' ORDER BY pq.CREATE_TIME desc LIMIT 1";
		return getSqlExecutor_Read().executeRecord(sql,300);
	}
	private String getActiveBindCode(){
		String sql="select a.BIND_CODE from t_mall_active a where a.ACTIVE_NAME='图片传播活动' LIMIT 1";
		// The extra executor argument is 864000, ten days counted in seconds. The default
		// activity's BIND_CODE is returned as a string.
		return getSqlExecutor_Read().executeScalar(sql,60*60*24*10).toString();
	}

	@Override
	public ServiceResult taked(String url) {
		// For each row of the query, posts the empty JSON object {} to the takedProduct endpoint
		// under mall.api.url, with the order number and customer id and type 2.
		ServiceResult serviceResult = new ServiceResult();
		JSONObject obj = new JSONObject();

		String postData = obj.toString();
		String sql="";
		RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
		if(recordSet.size()>0){
			for (Record message : recordSet) {
				try {
					// {0} and {1} are filled with ORDER_MAIN_NO and CUSTOMER_ID by MessageFormat
					// on the next step.
					url= GlobalConfig.get().getString("mall.api.url", "http://api.shop.example") + "/mallcustomerqrcode/takedProduct?orderMainNo={0}&customerId={1}&type=2";

					// Each failure is printed and added to the result, and the loop continues with
					// the next row.
					url = MessageFormat.format(url,message.getString("ORDER_MAIN_NO"),message.getString("CUSTOMER_ID"));
					String temp = HttpRequest.post(url, postData);
					System.out.println("url: " + url + ",收货:" + temp);
				}catch (Exception e){
					System.out.println("url: " + url + ",收货出错:" + e.getMessage());
					serviceResult.addErrorMessage("url: " + url + ",收货出错:" + e.getMessage());
				}
			}
		}
		log.info(postData);
		return serviceResult;
	}

	@Override
	public RecordSet getVipActiveBindCode() {
		// Returns the newest QR bind code of the activity with the fixed name, with the amount of
		// its linked cash ticket batch.
		String sql="SELECT aq.BIND_CODE,cb.AMOUNT from t_mall_active a join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO\t\n" +
				"         INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE\n" +
				"  INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID\n" +
				" where a.ACTIVE_NAME='周三会员活动' ORDER BY aq.CREATE_TIME DESC limit 1";
		return getSqlExecutor_Read().executeRecordSet(sql,300);
	}

	@Override
	public RecordSet getVipActiveBindCode2() {
		// Runs the same query as getVipActiveBindCode.
		String sql="SELECT aq.BIND_CODE,cb.AMOUNT from t_mall_active a join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO\t\n" +
				"         INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE\n" +
				"  INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID\n" +
				" where a.ACTIVE_NAME='周三会员活动' ORDER BY aq.CREATE_TIME DESC limit 1";
		return getSqlExecutor_Read().executeRecordSet(sql,300);
	}
	@Override
	public Boolean updateData() {
		// Finds invitees who appear in two or more invite details linked to customer codes.
		String sql="SELECT aid.ACCEPT_CUSTOMER_ID  from t_mall_active_invite_detail aid join t_mall_customer_qrcode q on aid.BIND_CODE=q.bind_code   GROUP BY aid.ACCEPT_CUSTOMER_ID HAVING count(aid.ACCEPT_CUSTOMER_ID)>=2";
		RecordSet recordSet=getSqlExecutor_Read().executeRecordSet(sql);
		log.info("重复记录1："+recordSet.size());
		for(Record record:recordSet){
			 sql="SELECT min(aid.INVITE_DETAIL_ID)  from t_mall_active_invite_detail aid join t_mall_customer_qrcode q on aid.BIND_CODE=q.bind_code  where aid.ACCEPT_CUSTOMER_ID='"+record.getString("ACCEPT_CUSTOMER_ID")+"'";
			// The scalar read here is the smallest INVITE_DETAIL_ID of that invitee, held in a
			// variable named ACCEPT_CUSTOMER_ID; every other detail of the invitee is selected
			// next.
			String ACCEPT_CUSTOMER_ID=getSqlExecutor_Read().executeScalar(sql).toString();
			 sql="SELECT aidd.ACCEPT_CUSTOMER_ID,aidd.CUSTOMER_ID,aidd.BIND_CODE,aidd.INVITE_DETAIL_ID,aidd.INVITE_ID from   t_mall_active_invite_detail aidd  where aidd.ACCEPT_CUSTOMER_ID='"+record.getString("ACCEPT_CUSTOMER_ID")+"' and  aidd.INVITE_DETAIL_ID <>"+ACCEPT_CUSTOMER_ID;

			 RecordSet records=getSqlExecutor_Read().executeRecordSet(sql);

			 for(Record record1:records){
				 String update1="DELETE from t_mall_active_invite_detail where INVITE_DETAIL_ID="+record1.getString("INVITE_DETAIL_ID");
				 // Each extra detail would reduce its invite by one count and 10 pending units,
				 // guarded by a positive pending count.
				 String update2="UPDATE t_mall_active_invite  set INVITE_COUNT=INVITE_COUNT-1,UNAVAILABLE_COUNT=UNAVAILABLE_COUNT-10  where  INVITE_ID='"+record1.getString("INVITE_ID")+"' and UNAVAILABLE_COUNT>0";
				 List<String> updateSql=new ArrayList<>();
				 updateSql.add(update1);
				 updateSql.add(update2);
				 int k=0;
				 // the cleanup statements are only printed, not executed
				 for(String str:updateSql){
					 System.out.println(str+";");
				 }
			 }

		}
		// Always returns null.
		return null;
	}





    @Override
    public void pushMessageAfterOrder(Record cookie) {
        // Pushes the poster-sharing message to a customer after an order, at most once per
        // customer per day.
        String customerId = cookie.getString("customerId", "");
        String orderNo = cookie.getString("orderNo", "");
        String key = "Pic:Spread:MessageIsSend:" + customerId + ":" + DateUtils.date();
        log.info("key:" + key);
        try {
            if (SpyMemcachedUtil.getInstance().get(key) == null) {
                // The key is set before checkCanPush, so an order that fails the rules still uses
                // up the day's attempt. This key differs from the one in pushMessage4Share.
                SpyMemcachedUtil.getInstance().put(key, 1, 24 * 3600);
                if (checkCanPush(cookie)) {
                    // The push needs the customer's open id from the customer logic; an empty id
                    // skips it silently.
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
        // Fills VERSION_DETAIL_ID from the cookie only when the stored value is empty, so a
        // version once set is never replaced here.
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ID=" + qrcode.getId() + " LIMIT 1";
        String versionDetailId = getSqlExecutorExtend_Read().executeRecord(sql).getString("VERSION_DETAIL_ID", "");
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
        // Re-renders the image only for codes created before a fixed cut-off time, at 100 by 100
        // with a quiet zone of 10 modules and no file suffix.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date updateTime = df.parse("2017-09-17 18:33:55");
            // getCreateTime must be set; getQrcode and the batch loader both set it from
            // create_time.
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
        // Sends the activity's background image, an optional ticket text, and a personal poster to
        // the open id in the record. The work runs on a one-thread worker, so the returned result
        // is always empty.
        ServiceResult serviceResult = new ServiceResult();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String accessToken = WeixinEntity.getAccessToken();
                //从缓存中读取素材id 不为空 直接使用 缓存时间二天
                String mediaId = (String) SpyMemcachedUtil.getInstance().get(record.getString("activeNo", "") + ":media");
                // The media id is cached per activity for 172800 seconds (two days). On a miss the
                // activity's M.jpg template is uploaded again.
                String domain=GlobalConfig.get().getString("server.web.host", "");

                if (StringUtil.isEmpty(mediaId)) {
                    //没取到 重新生成
                    String tempFile = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com") + "/" + AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + record.getString("activeNo", "") + "M.jpg";
                    log.info("上传文件路径:" + tempFile);
                    try {
                        // A failed upload leaves mediaId empty, so the background image send below
                        // is skipped.
                        mediaId = JwMediaAPI.uploadMedia(accessToken, "image", tempFile).getMedia_id();
                        //缓存两天
                        SpyMemcachedUtil.getInstance().put(record.getString("activeNo", "") + ":media", mediaId, 24 * 3600 * 2);
                    } catch (WexinReqException e) {
                        log.error("微信上传文件出错 重新上传海报素材出错:" + e.getMessage() + ",");
                    } catch (Exception e) {
                        log.error("上传文件出错 重新上传海报素材出错:" + e.getMessage() + ",");
                    }
                }
                // The background image is sent only when a media id is known.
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
                // The link target depends on whether the configured host contains test, check or
                // localhost. It is filled with the record's bindcode and customerId.
                String url = "http://wechat.mall.example/active/new_wuyuan/fit_start.html?bindcode={0}&source={1}";
                //测试域名
                if (domain.contains("test") || domain.contains("check") || domain.contains("localhost")) {
                    url = "http://wechattest3.mall.example/active/new_wuyuan/fit_start.html?bindcode={0}&source={1}";
                } else {
                    url = "http://wechat.mall.example/active/new_wuyuan/fit_start.html?bindcode={0}&source={1}";
                }
                // bindcode goes into {0} and customerId into {1} of the link.
                url = MessageFormat.format(url, record.getString("bindcode", ""), record.getString("customerId", ""));
                //获取短链
                Map<String, String> map = new HashMap<>();
                map.put("action", "long2short");
                map.put("long_url", url);
                // The long link is shortened through the WeChat long2short action, and the short
                // link is what the code encodes.
                String shorUrl = JwThirdAPI.getShorterUrl(map, accessToken);
                //二维码图片类型 后缀
                String filePostfix = ".png";
                //二维码
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.MARGIN, 2);
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                log.info("生成二维码URL;" + shorUrl);
                // The code image is written to today's poster directory, named after the customer
                // id with the suffix b.png.
                String qrcodeUrl = AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + record.getString("customerId", "") + "b.png";
                log.info("二维码路径:" + qrcodeUrl);
                //生成二维码
                QRCode.encode4Path(shorUrl, qrcodeUrl, filePostfix, BarcodeFormat.QR_CODE, record.getInteger("width", 100), record.getInteger("height", 100), hints);
                // With one file the loop uses only background index 0, i.e. activity number
                // followed by 0.jpg.
                int fileNumber = 1;

                for (int i = 0; i < fileNumber; i++) {
                    //上传要推送的消息图片
                    mediaId = uploadMedisBase4common(accessToken, qrcodeUrl, record.getString("activeNo", ""), AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + record.getString("activeNo", "") + i + ".jpg");
                    // An empty id means composing or uploading failed, and that case is logged
                    // with the whole record.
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

        // Returned before the worker runs, so it never reflects the push outcome.
        return serviceResult;
    }

    @Override
    public void pushMessage4Active4NewUser(String customerId, String openId, String bindcode) {
        // Runs on its own worker: only type-17 activities and customers recorded with STATUS of at
        // least 1 for that type continue.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                //活动类型
                t_mall_active active = GlobalLogics.getMallActiveLogic().getActive4Bindcode(bindcode);
                if (active != null && Integer.valueOf(17).equals(active.getActiveType())) {
                    // exists comes from the base class and is true when the query returns a row.
                    if (exists("SELECT 1 from t_mall_active_customer c where c.CUSTOMER_ID='" + escapeSql(customerId) + "'  and c.`STATUS`>=1 and c.ACTIVE_TYPE=" + active.getActiveType())) {
                        String picPushKey = customerId + ":" + "PicMessage";
                        // The message record must already be cached under customer id plus
                        // :PicMessage; a missing or empty record means nothing is sent.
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

        // Returns open id, owner customer id and version of the default-activity code that the
        // order was placed through.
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
        // Re-runs getCustomerQrcode for every code created after a fixed date, on one worker
        // thread.
        String sql = "SELECT q.* from t_mall_customer_qrcode q where q.create_time>='2017-04-02'";
        RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
        if (recordSet.size() > 0) {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    for (Record c : recordSet) {
                        // Only scene strings shorter than 32 characters are passed on, the same
                        // limit the refresh itself checks.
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
        // Selects codes without a ticket and with short scene strings, and re-renders each through
        // generateQrcode4Temp.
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
                                    // Errors are caught per row, so one bad scene string does not
                                    // stop the batch.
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
        // A quiet zone of 0 modules and error-correction level H are used for the logo variant.
        // The marker value 5 in give_share_count selects the rows to process.
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        //标记需要重新生成图片的二维码
        getSqlExecutorExtend().executeUpdate("update t_mall_customer_qrcode set give_share_count=5 where qrcode_url like 'http%' and active_no='" + getActiveNo() + "' ");


        //生成二维码
        ExecutorService pool = Executors.newFixedThreadPool(1);
        // Ten runnables share a one-thread pool, so they run one after another. The first loops
        // until no marked rows remain, and the later ones normally find none and stop.
        for (int i = 0; i < 10; i++) {
            log.info("线程开始执行" + i);
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    boolean b = true;
                    while (b) {
                        // The query takes any 50 marked rows at random, not only those of the
                        // default activity; the loop ends when none are left.
                        RecordSet records = getSqlExecutorExtend_Read().executeRecordSet("SELECT * from t_mall_customer_qrcode q  where  q.qrcode_url like 'http%'   and q.give_share_count=5 ORDER BY RAND() limit 50 ");
                        if (records.size() == 0) {
                            b = false;
                            break;
                        }
                        for (Record record : records) {
                            String imageUrl = record.getString("qrcode_image_url", "");
                            log.info("图片地址：" + imageUrl + ",二维URL:" + record.getString("qrcode_url", ""));

                            // For x/abc.png the suffix is png and the file name abc.png.
                            String filePostfix = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
                            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

                            String qrcodeImgUrl = "";
                            //有logo 时生成带logo 的二维码
                            if (StringUtil.isNotEmpty(logoPath)) {

                                // With a logo the image is regenerated and its stored path moves
                                // to today's directory; without one it is rewritten at its
                                // existing path.
                                QRCode.encode4logo(record.getString("qrcode_url", ""), fileName, filePostfix, BarcodeFormat.QR_CODE, width, height, hints, logoPath);

                                qrcodeImgUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
                            } else {
                                qrcodeImgUrl = record.getString("qrcode_image_url", "");
                                filePostfix = ".png";
                                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                                hints.put(EncodeHintType.MARGIN, 2);
                                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                                log.info("生成二维码URL;" + record.getString("qrcode_url", ""));
                                QRCode.encode4Path(record.getString("qrcode_url", ""), qrcodeImgUrl, filePostfix, BarcodeFormat.QR_CODE, width, height, hints);

                            }
                            // The reset to 0 is guarded by the marker, so each row is unmarked
                            // once; a row with no change is logged as a failure.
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

        // Counts orders with this number and customer whose bind code belongs to a code owned by
        // the same customer, i.e. purchases through one's own code.
        String sql = "SELECT count(*) from t_mall_customer_qrcode q " +
                " join t_mall_order_main om on q.BIND_CODE=om.BIND_CODE and q.CUSTOMER_ID=om.CUSTOMER_ID" +
                " where om.ORDER_MAIN_NO='" + escapeSql(orderNo) + "' and om.CUSTOMER_ID='" + escapeSql(customerId) + "' ";
        try {
            int orderNum = Integer.valueOf(getSqlExecutorExtend_Read().executeScalar(sql).toString());

            if (orderNum >= 1) {
                //有扫自己的二维码下单的 不可以推送
                return false;
            }
            // The order must be class 1 or source 19 and come through channel 1 or 128.
            sql = "SELECT count(1) from t_mall_order_main om  where om.ORDER_MAIN_NO='" + escapeSql(orderNo) + "' and (om.ORDER_CLASS=1 or om.ORDER_SOURCE=19) and (om.CHANNEL_ID=1 OR om.CHANNEL_ID=128) limit 1 ";
            if (!exists(sql)) {
                return false;
            }

        } catch (NumberFormatException e) {
            // Only a NumberFormatException from the count is caught and treated as not allowed;
            // other exceptions reach the caller.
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
            // Takes the most recently updated customer row and returns an empty string when
            // nothing is found or the query fails.
            String sql = " SELECT c.CHANNEL_CUSTOMER_ID from t_mall_customer c where c.CUSTOMER_ID='" + escapeSql(customerId) + "' ORDER BY c.UPDATE_TIME desc LIMIT 1 ";
            Object object = getSqlExecutor_Read().executeScalar(sql);
            temp = object == null ? "" : object.toString();
        } catch (Exception e) {
        }

        return temp;
    }

}
