package com.mirifen.repertory.mallcustomerqrcode;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_mall_white_list;
import com.mirifen.weixinapi.qrcode.QRCode;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MallCustomerQrcodeImpl extends SQLExecutorBase implements
        MallCustomerQrcodeLogic, Initializable {

    Configuration conf = GlobalConfig.get();

    String uploadPath = imgStorage.directory;

    String imageUrl = conf.getString("service.qrcode.imgUrlPattern", "");

    /**
     * 生成临时二维码
     */
    private ServiceResult generateQrcode4Temp(t_mall_customer_qrcode qrcode) {
        ServiceResult result = new ServiceResult();
        String qrCodeUrl = "";
        String fileName = qrcode.getQrcodeImageUrl().substring(
                qrcode.getQrcodeImageUrl().lastIndexOf("/") + 1);
        long temp = 0;
        String sql = "";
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
        if (!generateQrcode(qrCodeUrl, uploadPath + fileName, "png", 100, 100)) {
            result.addErrorMessage("erp上二维码生成失败 ");
            return result;
        }
        qrcode.setQrcodeUrl(qrCodeUrl);
        qrcode.setQrcodeImageUrl(imageUrl.replace("%s", fileName));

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
        String key = "PIC:ACTIVE:QRCODE:OFFSET";
        //从缓存里面取
        String temp = "345,275";
        if (SpyMemcachedUtil.getInstance().get(key) == null) {
            String sql = "SELECT k.* from t_mall_weixin_keyword k where k.KEYWORD='图片传播活动二维码偏移设置'";
            Record record = getSqlExecutorExtend_Read().executeRecord(sql);
            temp = record.getString("TITLE", "345") + ","
                    + record.getString("CONTENT", "275");
            SpyMemcachedUtil.getInstance().put(key, temp);

            return temp;
        } else {
            temp = (String) SpyMemcachedUtil.getInstance().get(key);
            return temp;
        }
    }

    public String getQrcodeOffset(String activeNo) {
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

        String sql = "SELECT k.CONTENT,k.IMAGE_URL from t_mall_weixin_keyword k where k.ID in (" + quoteSqlList(keywordId) + ") and k.`STATUS`=1";
        RecordSet recs = getSqlExecutor().executeRecordSet(sql, 600);
        Record out_rec = new Record();
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    @Override
    public t_mall_customer_qrcode getCustomerQrcode(String customerId) {
        String activeNo = getActiveNo();
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ACTIVE_NO='" + escapeSql(activeNo) + "' and cq.customer_id='" + escapeSql(customerId) + "' LIMIT 1";
        t_mall_customer_qrcode qrcode = getQrcode(sql);
        if (qrcode == null) {
            return qrcode;
        }
        String key = customerId + ":Pic:Record";
        if (SpyMemcachedUtil.getInstance().get(key) == null && qrcode.getSceneStr().length() <= 31) {//如果缓存没有数据

            Record record = getSqlExecutorExtend_Read().executeRecord(sql);
            //如果当前时间已经超过了缓存有效时效，则更新二维码和有效期
            if (StringUtil.isNotEmpty(record.getString("UPDATE_TIME", ""))) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date recordTime;
                try {
                    recordTime = df.parse(DateUtils.now());
                    Date updateTime = df.parse(record.getString("UPDATE_TIME", ""));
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
            if (StringUtil.isEmpty(versionDetailId)) {
                //获取版本编号
                Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("06d078f22473480088576d9220338c35", customerId);
                if (version.size() >= 1) {
                    versionDetailId = version.getString("VERSION_DETAIL_ID", "");
                }
            }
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
        ServiceResult result = new ServiceResult();
        String ticket = "";
        String fileName = qrcode.getQrcodeImageUrl()
                .substring(qrcode.getQrcodeImageUrl().lastIndexOf("/") + 1);
        String qrcodeImageUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
        qrcode.setQrcodeImageUrl(qrcodeImageUrl);
        Record record = QRCode.getQrCodeUrl4temp(ticket, Long.valueOf(qrcode.getSceneStr()),
                qrcodeImageUrl, width, height);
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
        return result;
    }

    private ServiceResult updateQrcode(t_mall_customer_qrcode qrcode, String versionDetailId) {
        ServiceResult result = new ServiceResult();
        String ticket = "";
        String fileName = qrcode.getQrcodeImageUrl()
                .substring(qrcode.getQrcodeImageUrl().lastIndexOf("/") + 1);
        String qrcodeImageUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
        qrcode.setQrcodeImageUrl(qrcodeImageUrl);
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
        String key = t_mall_white_list.fields.customerId + ":Pic:Record";
        SpyMemcachedUtil.getInstance().put(key, 1, 2505600);
        return result;
    }


    @Override
    public t_mall_customer_qrcode getCustomerQrcode(String customerId,
                                                    String activeNo) {
        return getCustomerQrcode(customerId, activeNo, 100, 100);
    }

    @Override
    public t_mall_customer_qrcode getCustomerQrcode(String customerId,
                                                    String activeNo, int width, int height) {
        return getCustomerQrcode(customerId, activeNo, width, height, 0);
    }

    @Override
    public t_mall_customer_qrcode getCustomerQrcode(String customerId,
                                                    String activeNo, int width, int height, Integer platFormId) {
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ACTIVE_NO='" + escapeSql(activeNo) + "' and cq.customer_id='" + escapeSql(customerId) + "' LIMIT 1";
        t_mall_customer_qrcode qrcode = getQrcode(sql);
        log.info("查询二维码记录:" + sql);
        if (qrcode == null) {
            return qrcode;
        }
        String key = customerId + ":Pic:Record:" + qrcode.getActiveNo();
        if (SpyMemcachedUtil.getInstance().get(key) == null && qrcode.getSceneStr().length() <= 31) {
            //缓存中没有记录时重新生成二维码
            String ticket = "";
            Record record = new Record();
            if (Integer.valueOf(21).equals(platFormId)) {
                log.info("生成每日元气图片传播:" + platFormId);
                record = QRCode.getTempQrCodeUrl4PlatFormId(ticket, Long.valueOf(qrcode.getSceneStr()), qrcode.getQrcodeImageUrl(), width, height, platFormId);
            } else {
                record = QRCode.getQrCodeUrl4temp(ticket, Long.valueOf(qrcode.getSceneStr()), qrcode.getQrcodeImageUrl(), width, height);
            }
            ticket = record.getString("ticket", "");
            qrcode.setUrl(record.getString("url", ""));
            if (qrcode.getQrcodeImageUrl().isEmpty()) {
                log.error("生成参数二维码失败,二维码URL为空");
                return qrcode;
            }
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
            SpyMemcachedUtil.getInstance().put(key, 1, 2505600);
        }
        return qrcode;
    }

    private t_mall_customer_qrcode getCustomerQrcode4Temp(String customerId) {
        String activeNo = getActiveNo();
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.ACTIVE_NO='" + escapeSql(activeNo) + "' and cq.customer_id='" + escapeSql(customerId) + "' LIMIT 1";
        t_mall_customer_qrcode qrcode = getQrcode(sql);
        return qrcode;
    }

    @Override
    public t_mall_customer_qrcode getCustomerQrcodeByBindCode(
            String bindCode, String acitveNo) {
        String sql = "SELECT cq.* from t_mall_customer_qrcode cq where cq.bind_code='" + escapeSql(bindCode) + "' and cq.active_no='" + escapeSql(acitveNo) + "' LIMIT 1";
        log.info(" 开始获取顾客海报二维码 =" + sql);
        return getQrcode(sql);
    }

    @Override
    public Boolean checkOrderRecord(String bindCode, String customerId) {

        String sql = "SELECT count(1) from t_mall_order_main om where om.BIND_CODE='" + escapeSql(bindCode) + "' and om.CUSTOMER_ID='" + escapeSql(customerId) + "' and om.`STATUS`=3 ";

        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString()) > 0;
    }

    @Override
    public Record getInviteCustomer(Record record, int page, int count) {
        String openid = record.getString("openId", "");
        String activeNo = record.getString("activeNo", "");
        String startTime = record.getString("startTime", "");
        String endTime = record.getString("endTime", "");
        String nick = record.getString("nick", "");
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
        if (startTime.length() > 0) {
            where = where + " AND d.CREATE_TIME >= '" + escapeSql(startTime) + "' ";
        } else {
            where = where + " AND d.CREATE_TIME >= '" + DateUtils.date() + "' ";
        }
        if (endTime.length() > 0) {
            where = where + " AND d.CREATE_TIME <= '" + escapeSql(endTime) + "' ";
        }
        sql = sql.replace("$1", where);

        sql = sql.replace("'", "''");

        log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1")).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        String col = " a.ACTIVE_NAME,c.CUSTOMER_ID, c.CHANNEL_CUSTOMER_ID," +
                "c.NICK_NAME,c.HEAD_IMAGE_URL,c.SUBSCRIBE,c.SUBSCRIBE_TIME,\n d.FUNDS_STATUS,d.BALANCE,d.CREATE_TIME,d.`STATUS`,ai.ACTIVE_TYPE,cc.CUSTOMER_ID SOURCE,cc.NICK_NAME SOURCE_NICK,cc.HEAD_IMAGE_URL SOURCE_IMG,cc.CHANNEL_CUSTOMER_ID OPEN_ID  ";
        sql = MessageFormat.format(sql, col);
        sql = sql + " ORDER BY d.INVITE_DETAIL_ID desc LIMIT " + p + "," + count + " ";

        log.info("统计查询sql=" + sql);
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }

    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private static String quoteSqlList(String values) {
        StringBuilder sb = new StringBuilder();
        for (String item : String.valueOf(values).split(",")) {
            String v = item.trim();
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

}
