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
import com.mirifen.entity.t_mall_white_list;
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

public class MallCustomerQrcodeImpl extends SQLExecutorBase implements MallCustomerQrcodeLogic, Initializable {
    Configuration conf = GlobalConfig.get();
    LocalSFS imgStorage = (LocalSFS) ClassUtils2.newInstance(conf.getString("service.qrcode.imgStorage", ""));

    String uploadPath = imgStorage.directory;

    String imageUrl = conf.getString("service.qrcode.imgUrlPattern", "");

    /****
     * 生成二维码并写入数据库，宽高取自字典配置
     * @param qrcode:二维码生成图片需要的数据对象 t_mall_customer_qrcode
     * @param versionDetailId：传播推广位唯一标识
     */
    @Override
    public ServiceResult generateQrcode(t_mall_customer_qrcode qrcode, String versionDetailId) {

        // The dictionary value must read "width,height", for example "100,100", which is also the
        // default. A value without a comma makes index 1 fail, and a non-numeric part throws
        // NumberFormatException.
        String widthAndHeight = GlobalLogics.getMallCommonLogic().getDictionayByName("图片传播活动", "2").getString("DICTIONARY_NAME", "100,100");
        return generateQrcode(qrcode, versionDetailId, Integer.parseInt(widthAndHeight.split(",")[0]), Integer.parseInt(widthAndHeight.split(",")[1]));
    }

    /*生成二维码图片，上传到OSS，写入数据到数据库*/
    @Override
    public ServiceResult generateQrcode(t_mall_customer_qrcode qrcode, String versionDetailId, int width, int height) {
        ServiceResult result = new ServiceResult();
        // The scene id is derived from a hash of customer id plus the current time. The same
        // customer in the same time value gets the same id.
        long temp = Math.abs((qrcode.getCustomerId() + DateUtils.now()).hashCode());
        String qrCodeUrl = "";
        qrcode.setQrcodeName("二维码传播活动");
        if (StringUtil.isEmpty(qrcode.getActiveNo())) {
            qrcode.setActiveNo(getActiveNo());
        }
        //配置关键字
        qrcode.setKeywordId(conf.getString("scan.qrcode.active.keyword_id"));
        qrcode.setBuyKeywordId(conf.getString("scan.qrcode.active.buy_keyword_id"));
        //二维码场景ID
        qrcode.setSceneStr(String.valueOf(temp));
        qrcode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        // For this kind of code the bind code is the scene string, so the two must stay equal.
        qrcode.setBindCode(qrcode.getSceneStr());
        qrcode.setQrcodeType(1);
        qrcode.setShareCount(0);
        qrcode.setPayType(2);
        qrcode.setQrcodeClass(1);
        qrcode.setPoster(UUID.randomUUID().toString().replace("-", "") + ".png");
        String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";
        // This check runs after the fields above are set, so the passed object is already changed
        // when the call fails on a zero scene id.
        if (temp == 0) {
            result.addErrorMessage("生成二维码生成失败 ");
            return result;
        }
        String ticket = "";

        //按当天日期生成图片路径
        String qrcodeImageUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
        qrcode.setQrcodeImageUrl(qrcodeImageUrl);

        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.MARGIN, 2);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        Record record = QRCode.getQrCodeUrl4temp(ticket, temp, qrcodeImageUrl, width, height, hints);

        qrCodeUrl = record.getString("url", "");

        if (qrCodeUrl.isEmpty()) {
            result.addErrorMessage("生成参数二维码失败");
            return result;
        }
        qrcode.setQrcodeUrl(qrCodeUrl);

        String sql = "";
        // The values must stay in the exact order of the column list below. UPDATE_TIME is set to
        // now plus 29 days, and later regeneration checks it. A null field goes through
        // String.valueOf and is stored as the text "null".
        String values = "'" + escapeSql(qrcode.getActiveNo()) + "','" + escapeSql(qrcode.getKeywordId()) + "','" + escapeSql(qrcode.getSceneStr()) + "'"
                + ",'" + escapeSql(qrcode.getQrcodeUrl()) + "','" + escapeSql(qrcode.getQrcodeImageUrl()) + "','" + escapeSql(qrcode.getQrcodeName()) + "',now()"
                + ",'" + escapeSql(qrcode.getBindCode()) + "','" + escapeSql(record.getString("ticket", "")) + "','" + DateUtils.getAddDateByDay(DateUtils.now(), 29, "yyyy-MM-dd HH:mm:ss") + "'"
                + ",'" + escapeSql(qrcode.getCustomerId()) + "'"
                + ",'',2,'" + escapeSql(qrcode.getPoster()) + "'"
                + ",'" + escapeSql(qrcode.getBuyKeywordId()) + "','" + escapeSql(versionDetailId) + "'"
                + ",'" + escapeSql(qrcode.getMediaId()) + "'";
        sql = "INSERT INTO t_mall_customer_qrcode("
                + "active_no,keyword_id,scene_str,qrcode_url,qrcode_image_url,qrcode_name,create_time,bind_code,ticket,UPDATE_TIME"
                + ",customer_id,nick_name,qrcode_type,poster,buy_keyword_id,VERSION_DETAIL_ID,media_id"
                + ") values(" + values + ")";

        if (getSqlExecutor().executeUpdate(sql) >= 1) {
            String key = t_mall_white_list.fields.customerId + ":Pic:Record";
            // 2505600 seconds is 29 days (29 × 86400), matching the UPDATE_TIME window written
            // above. The key is built from the field-name constant plus a fixed suffix, not from a
            // value of this qrcode.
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
        return generateQrcode4NewPicActive(qrcode, activeInfo, width, height, 0);
    }

    @Override
    public void getQrcodeAndPushMessage(String customerId, Integer platFormId) {
        // A fixed bind code selects the default activity when the caller gives none.
        getQrcodeAndPushMessage(customerId, "06d078f22473480088576d9220338c35", platFormId);
    }

    @Override
    public void getQrcodeAndPushMessage(String customerId, String bindcode, Integer platFormId) {

        getQrcodeAndPushMessage4Base(customerId, bindcode, platFormId);
    }

    /*异步获取或生成二维码并推送海报消息*/
    private void getQrcodeAndPushMessage4Base(String customerId, String bindcode, Integer platFormId) {

        // A one-thread pool is created per call, and the method returns before the work runs.
        // shutdown() after execute lets the queued task finish and then releases the thread.
        ExecutorService pool = Executors.newFixedThreadPool(1);//创建线程池
        pool.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    // The cookie record is new here, so the version id is looked up from the
                    // release logic unless it is already set.
                    Record cookie = new Record();
                    // A missing activity or customer makes the code below throw. The catch only
                    // logs it, and the caller is never told.
                    t_mall_active_qrcode activeQrcode = GlobalLogics.getMallActiveLogic().getAcitveQrCodeByBindCode(bindcode);

                    t_mall_customer_qrcode qrcode = GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId, activeQrcode.getActiveNo());
                    if (qrcode == null) {//无二维码记录，新建
                        qrcode = new t_mall_customer_qrcode();
                        qrcode.setCustomerId(customerId);
                        qrcode.setNickName("");
                        qrcode.setActiveNo(activeQrcode.getActiveNo());

                        String versionDetailId = cookie.getString("versionDetailId");
                        if (StringUtil.isEmpty(versionDetailId)) {
                            Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(bindcode, customerId);
                            if (version.size() >= 1) {
                                versionDetailId = version.getString("VERSION_DETAIL_ID", "");
                                cookie.put("versionDetailId", versionDetailId);
                                cookie.put("V", version.getString("VERSION"));
                            }
                        }
                        generateQrcode(qrcode, versionDetailId);
                    } else {//已有二维码记录，读取其版本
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

                    ServiceResult serviceResult = pushPosterMessage(qrcode, customer.getChannelCustomerId(), customer.getCustomerId(), cookie);
                    // The analytics event is sent only after the poster push reports success.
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

            // An existing row for this customer and activity is reused. regenerateQrcode refreshes
            // it only when its UPDATE_TIME has passed.
            if (qrcodeResult != null) {
                regenerateQrcode(qrcodeResult, width, height);
                return qrcodeResult;
            }

            //查不到则生成新记录
            ServiceResult result = new ServiceResult();
            String qrCodeUrl = "";
            // Adding the activity number to the hash input gives the same customer different scene
            // ids for different activities.
            long temp = Math.abs((qrcode.getCustomerId() + DateUtils.now() + qrcode.getActiveNo()).hashCode());
            qrcode.setQrcodeName(qrcode.getActiveNo() + "二维码传播活动");
            //二维码场景ID
            qrcode.setSceneStr(String.valueOf(temp));
            qrcode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            // Unlike the other overload, the bind code here is a random 32-character hex string,
            // independent of the scene id.
            qrcode.setBindCode(UUID.randomUUID().toString().replace("-", ""));
            qrcode.setQrcodeType(1);
            qrcode.setShareCount(0);
            qrcode.setPayType(2);
            qrcode.setQrcodeClass(1);
            qrcode.setPoster(UUID.randomUUID().toString().replace("-", "") + ".png");

            String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";
            String ticket = "";
            qrcode.setQrcodeImageUrl(AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName);

            Record record = QRCode.getTempQrCodeUrl4PlatFormId(ticket, temp, qrcode.getQrcodeImageUrl(), width, height, platFormId);

            qrCodeUrl = record.getString("url", "");
            if (qrCodeUrl.isEmpty()) {
                result.addErrorMessage("生成参数二维码失败");
                // The ServiceResult is not returned from this method, so callers only see null on
                // any failure.
                return null;
            }
            qrcode.setQrcodeUrl(qrCodeUrl);
            String sql = "";
            // The order must match the column list at the INSERT. PLATFORM_ID is written unquoted,
            // so a null platform id becomes the SQL keyword null.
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
                // This key includes the activity number, so each activity has its own 29-day
                // marker.
                String key = t_mall_white_list.fields.customerId + ":Pic:Record:" + qrcode.getActiveNo();
                SpyMemcachedUtil.getInstance().put(key, 1, 2505600);
                return qrcode;
            } else {
                result.addErrorMessage("写入二维码记录失败,getCustomerId=" + qrcode.getCustomerId() + ",active_no=" + qrcode.getActiveNo() + ",sql=" + sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
            log.error("生成二维码失败," + e.getMessage());
        }
        return null;
    }

    //UPDATE_TIME 早于当前时间时按新活动更新二维码
    private ServiceResult regenerateQrcode(t_mall_customer_qrcode tempQrcode, Integer width, Integer height) {

        String sql = "SELECT q.* from t_mall_customer_qrcode q where q.ID=" + tempQrcode.getId();
        ServiceResult serviceResult = new ServiceResult();
        Record record = getSqlExecutorExtend_Read().executeRecord(sql);
        // An empty UPDATE_TIME skips regeneration entirely.
        if (StringUtil.isNotEmpty(record.getString("UPDATE_TIME", ""))) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The current time is parsed with the same pattern so both dates compare at second
                // precision. A parse failure is only printed, and the record is left unchanged.
                Date recordTime = df.parse(DateUtils.now());
                Date updateTime = df.parse(record.getString("UPDATE_TIME", ""));
                // UPDATE_TIME was set 29 days after creation, so this fires once that window has
                // elapsed.
                if (updateTime.before(recordTime)) {
                    record.getString("VERSION_DETAIL_ID", "");
                    updateQrcodeByNewActive(tempQrcode, "", width, height);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return serviceResult;
    }


    /**
     * The row is inserted first because the scene id depends on the database ID. It is then
     * updated with the ticket and URL.
     */
    @Override
    public ServiceResult generateQrcode(t_mall_customer_qrcode qrcode) {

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
        long temp = 0;
        String sql = "";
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
            // This lookup assumes one row per customer and activity pair. LIMIT 1 returns
            // whichever row the database finds first.
            sql = "SELECT q.ID from t_mall_customer_qrcode q where q.customer_id='" + escapeSql(qrcode.getCustomerId()) + "' and q.active_no='" + escapeSql(qrcode.getActiveNo()) + "' LIMIT 1 ";
            log.info("保存场景Id:" + sql);
            qrcode.setId(Integer.valueOf(getSqlExecutorExtend_Read().executeScalar(sql).toString()));
            // An offset of 100000000 is added to the row ID to make the scene id. For example, ID
            // 42 gives scene id 100000042.
            temp = qrcode.getId() + 100000000;//场景Id
            String ticket = "";
            // This path always requests a 100×100 image and passes only the file name, not the
            // dated path.
            Record record = QRCode.getQrCodeUrl4temp(ticket, temp, fileName, 100, 100);

            qrCodeUrl = record.getString("url", "");

            // On this failure the inserted row stays with empty scene, bind code and URL.
            if (qrCodeUrl.isEmpty()) {
                result.addErrorMessage("生成参数二维码失败");
                return result;
            }
            qrcode.setQrcodeUrl(qrCodeUrl);
            qrcode.setQrcodeImageUrl(AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName);
            try {
                sql = " UPDATE t_mall_customer_qrcode "
                        + "  SET  "
                        + "  scene_str = '" + String.valueOf(temp) + "',  "
                        + "  qrcode_url = '" + escapeSql(qrcode.getQrcodeUrl()) + "',  "
                        + "  qrcode_image_url = '" + escapeSql(qrcode.getQrcodeImageUrl()) + "', "
                        + " bind_code = '" + String.valueOf(temp) + "', "
                        + " ticket = '" + escapeSql(record.getString("ticket", "")) + "' "
                        + " WHERE ID =" + qrcode.getId();
                // The update goes through getSqlExecutorExtend while the insert used
                // getSqlExecutor, and both must reach the same table.
                boolean flag = getSqlExecutorExtend().executeUpdate(sql) >= 1;
                if (!flag) {
                    result.addErrorMessage("更新二维码出错,sql=" + sql);
                    return result;
                }
                // The object is updated only after the row update succeeds, so on failure it still
                // holds the empty values.
                qrcode.setBindCode(String.valueOf(temp));
                qrcode.setSceneStr(String.valueOf(temp));

                String key = t_mall_white_list.fields.customerId + ":Pic:Record:" + qrcode.getActiveNo();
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

    private static String escapeSql(Object value) {
        // Backslashes are doubled before quotes so the added escapes are not doubled again. For
        // example, O'Neil becomes O''Neil and a\b becomes a\\b. Null becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
