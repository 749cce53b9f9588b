package com.mirifen.repertory.mallcustomerqrcode;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.active.QrcdoeActiveCoupon;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_mall_weixin_keyword;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.model.kfaccount.KfcustomSend;
import com.mirifen.weixinapi.core.req.model.kfaccount.MsgImage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwKfaccountAPI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallCustomerQrcodeImpl extends SQLExecutorBase implements MallCustomerQrcodeLogic,Initializable {

    
    /**
     * Doubles backslashes and single quotes so the value stays inside a single-quoted SQL literal;
     * null passes through and is concatenated as the text "null".
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Maps the first row of the query onto a qrcode entity, or returns null when the query finds
     * no row. Timestamp.valueOf and Integer.valueOf throw if create_time or ID is missing or
     * malformed, so the query must select both.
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
            qrcode.setCreateTime(Timestamp.valueOf(message.getString("create_time")));
            qrcode.setId(Integer.valueOf(message.getString("ID")));
            log.info(" qrcode="+qrcode.toString());
        }
        return qrcode;
    }

    @Override
    public QrcdoeActiveCoupon getQrcdoeActiveCoupon(String customerId){
        QrcdoeActiveCoupon qrcdoeActiveCoupon = new QrcdoeActiveCoupon();
        List<String> unusedList = new ArrayList<>();
        List<String> usedList = new ArrayList<>();
        // Only detail rows with FUNDS_STATUS 0 or 1 are read; 0 fills the unfinished avatar list
        // and 1 the finished list, and any other status is excluded by the query.
        String sql = "SELECT c.HEAD_IMAGE_URL,aid.FUNDS_STATUS from t_mall_active_invite ai JOIN   t_mall_active_invite_detail aid on ai.INVITE_ID=aid.INVITE_ID " +
                "  join t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID " +
                " where ai.ACTIVE_TYPE=4 " +
                " and ai.CUSTOMER_ID='"+escapeSql(customerId)+"'"+
                " and (aid.FUNDS_STATUS=0 or aid.FUNDS_STATUS=1)";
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

        // SUM with no matching rows still returns one row of nulls, so the "0" defaults keep
        // Float.valueOf from failing. For example, balances 5 and 3 on two invites give an amount
        // of 8.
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
            qrcdoeActiveCoupon.setAmount(Float.valueOf(message.getString("BALANCE_COUNT","0")));
            qrcdoeActiveCoupon.setLockAmount(Float.valueOf(message.getString("UNAVAILABLE_COUNT","0")));
            qrcdoeActiveCoupon.setTakedAmount(Float.valueOf(message.getString("USED_COUNT","0")));
        }
        qrcdoeActiveCoupon.setBindCode("");
        return qrcdoeActiveCoupon;
    }

    @Override
    public QrcdoeActiveCoupon getQrcdoeActiveCoupon(String customerId, String activeNo) {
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

        sql = "SELECT " +
                "  ai.UNAVAILABLE_COUNT, ai.BALANCE_COUNT,ai.USED_COUNT " +
                "FROM  t_mall_active_invite ai "+
                "JOIN t_mall_customer c ON ai.CUSTOMER_ID = c.CUSTOMER_ID " +
                "WHERE  ai.ACTIVE_NO = '"+escapeSql(activeNo)+ "' " +
                "AND ai.CUSTOMER_ID = '" +escapeSql(customerId)+ "' "
                +"limit 1";

        log.info("奶票基金 总额sql:" + sql);

        // Unlike the aggregated query, this one returns no row when nothing matches, so the
        // amounts keep the entity's defaults. A row with a null count column would make
        // Float.valueOf fail.
        Record message = this.getSqlExecutor_Read().executeRecord(sql);
        if(message.size() > 0){
            qrcdoeActiveCoupon.setAmount(Float.valueOf(message.getString("BALANCE_COUNT")));
            qrcdoeActiveCoupon.setLockAmount(Float.valueOf(message.getString("UNAVAILABLE_COUNT")));
            qrcdoeActiveCoupon.setTakedAmount(Float.valueOf(message.getString("USED_COUNT")));
        }
        qrcdoeActiveCoupon.setBindCode(getActiveQrcode(activeNo));
        return qrcdoeActiveCoupon;
    }

    /**
     * Returns the bind code of the first qrcode row for the active, as whatever getString yields
     * when there is no row.
     */
    private String getActiveQrcode(String activeNo){
        String sql =" SELECT aq.BIND_CODE from t_mall_active_qrcode aq where aq.ACTIVE_NO='"+escapeSql(activeNo)+"' limit 1";

        log.info("活动记录,sql= " + sql);

        return getSqlExecutor_Read().executeRecord(sql).getString("BIND_CODE");
    }

    @Override
    public ServiceResult pushPosterMessage(t_mall_customer_qrcode qrcode, String oppenId, String customerId , Record version) {
        return pushPosterMessage( qrcode,  oppenId,  customerId ,  version,0);
    }

    @Override
    public ServiceResult pushPosterMessage(t_mall_customer_qrcode qrcode, String oppenId, String customerId , Record version, Integer platFormId) {
        ServiceResult serviceResult = new ServiceResult();
        String accessToken = "";
        if(platFormId == null){
            accessToken = WeixinEntity.getAccessToken();
        }else {
            accessToken = WeixinEntity.getAccessToken4platFormId(platFormId);
        }

        t_mall_active curentActive  = GlobalLogics.getMallActiveLogic().getEnableActive(qrcode.getActiveNo(), DateUtils.now());
        if(curentActive != null){
            if (StringUtil.isNotEmpty(qrcode.getKeywordId())) {
                //获取推送消息关键字
                Record record = new Record();
                // Active type 15 always uses the qrcode's own keyword and skips the platform and
                // city checks.
                if (Integer.valueOf(15).equals(curentActive.getActiveType())){
                    record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id="+qrcode.getKeywordId(),300);
                }else {
                    // A null platFormId reaches this comparison when the active type is not 15,
                    // and unboxing it throws NullPointerException.
                    if (platFormId == 21){
                        record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id="+qrcode.getKeywordId(),300);
                    }else {
                        // While this fixed active is enabled, the keyword depends on the
                        // customer's city (1461 for 北京, 1458 otherwise) instead of the qrcode's
                        // keyword.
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
                // Nothing is sent unless the keyword has CONTENT; otherwise an error is added to
                // the result and the poster is still pushed below.
                if (StringUtil.isNotEmpty(record.getString("CONTENT",""))) {
                    String temp= "";
                    // With a URL the title becomes a link carrying both the active's bind code and
                    // this qrcode's own code, plus the version fields; a page view is recorded
                    // only when a version detail id exists.
                    if(StringUtil.isNotEmpty(record.getString("URL",""))) {//文字图文消息
                        if (StringUtil.isNotEmpty(version.getString("versionDetailId"))){
                            recordPv(customerId,"pic_text_num",version.getString("versionDetailId"));
                        }
                        temp = record.getString("CONTENT","")+"<a href='"+record.getString("URL","")+"?bindcode="+qrcodeRecord.getString("BIND_CODE","")+"&self_code="+qrcode.getBindCode()+"&version="+version.getString("V","")+"&versiondetailid="+version.getString("versionDetailId","")+"'>"+record.getString("TITLE","")+"</a>";
                    }else { //普通文字消息
                        temp = record.getString("CONTENT","")+record.getString("TITLE","");
                    }
                    log.info("推送入口提取基金消息"+temp);

                    //推送入口提取基金消息
                    serviceResult = JwMultiCustomerAPI.sendText(accessToken,oppenId,temp);

                    // The analytics event is queued only after the text send succeeds.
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
                // The media is uploaded first so that qrcode.getMediaId() holds the id the image
                // message needs. Send failures are only logged, and the returned result keeps the
                // text-send outcome.
                this.uploadMedis(qrcode,accessToken,platFormId,false,80,140);
                image.setMedia_id(qrcode.getMediaId());
                JwKfaccountAPI.sendKfMessage(kfcustomSendImage);
            } catch (WexinReqException e) {
                log.info("推送海报消息出错，"+e.getMessage());
            }
        }else {
            serviceResult = JwMultiCustomerAPI.sendText(accessToken,oppenId,"活动已结束");
        }
        return serviceResult;
    }

    @Override
    public ServiceResult pushPosterMessage4NewActive(t_mall_customer_qrcode qrcode, String oppenId, t_mall_customer customer, int num) {
        // Defaults the platform to 1.
        return pushPosterMessage4NewActive(qrcode,oppenId,customer,num,1);
    }

    @Override
    public void pushMessageByKeyword(Integer keywordId,String oppenId){
        this.pushMessageByKeyword("",keywordId,oppenId);
    }

    /**
     * An empty token falls back to the default account token. The keyword type selects text, news
     * or image; any other type sends nothing.
     */
    private void pushMessageByKeyword(String accessToken,Integer keywordId,String oppenId){
        if (StringUtil.isEmpty(accessToken)){
            accessToken = WeixinEntity.getAccessToken();
        }
        t_mall_weixin_keyword keyword = this.getSqlExecutorExtend_Read().query(t_mall_weixin_keyword.class, "SELECT * from t_mall_weixin_keyword k where k.ID="+keywordId);


        ServiceResult serviceResult = new ServiceResult();
        if(keyword != null){
            if("text".equals(keyword.getType())){
                String temp = GlobalLogics.getMallWechatLogic().getPushMessageContentByKeyWord(keyword.getId());
                serviceResult = JwMultiCustomerAPI.sendText(accessToken,oppenId,temp);
            }
            if ("news".equals(keyword.getType())) {
                RecordSet news = new RecordSet();
                RecordSet news1 =  GlobalLogics.getMallWechatLogic().getMediaByMediaId(keyword.getMediaId());
                if(news1.size() == 0){
                    log.info("素材为空");
                }
                for (Record n : news1) {
                    news.add(Record.of("title", n.getString("TITLE"), "description", n.getString("DIGEST"), "url", n.getString("URL"),
                            "picurl",ImageMerge.getImageResoure(n.getString("IMAGE_URL"))));
                }
                // News always uses the default token, not the accessToken passed in.
                serviceResult = JwMultiCustomerAPI.sendNews(WeixinEntity.getAccessToken(), oppenId, news);
            }
            if ("image".equals(keyword.getType())) {
                //推送关键字图片
                KfcustomSend kfcustomSendImage = new KfcustomSend();
                MsgImage image = new MsgImage();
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
        // Delegates with the extra flag false and both numeric arguments 0.
        return pushPosterMessage4NewActive(qrcode,oppenId,customer,num,platFormId,false,0,0);
    }

}
