package com.mirifen.repertory.mallcustomerqrcode;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_invite;
import com.mirifen.entity.t_mall_active_invite_detail;
import com.mirifen.entity.t_mall_active_pv;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.model.kfaccount.KfcustomSend;
import com.mirifen.weixinapi.core.req.model.kfaccount.MsgImage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwKfaccountAPI;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallCustomerQrcodeImpl extends SQLExecutorBase implements MallCustomerQrcodeLogic, Initializable {

    @Override
    public ServiceResult pushPosterMessage4NewActive(t_mall_customer_qrcode qrcode, String oppenId, t_mall_customer customer, int num, Integer platFormId,boolean isMerge,Integer x,Integer y) {

        ServiceResult serviceResult = new ServiceResult();
        //文本推送
        if (StringUtil.isNotEmpty(qrcode.getKeywordId())) {
            Record record = this.getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id=" + qrcode.getKeywordId(), 300);
            if (StringUtil.isNotEmpty(record.getString("CONTENT"))) {
                String temp="";
                if(StringUtil.isNotEmpty(record.getString("URL",""))){
                    temp =  record.getString("CONTENT", "")+"<a href='"+record.getString("URL","")+"'>"+record.getString("TITLE","")+"</a>";
                }else{
                    temp =  record.getString("CONTENT", "");
                }

                switch (getCount(temp, "{")) {
                    case 1:
                        temp = MessageFormat.format(temp, customer.getNickName());
                        break;
                    case 2:
                        temp = MessageFormat.format(temp, customer.getNickName(), 4 - num);
                        break;
                }
                String accessToken = WeixinEntity.getAccessToken4platFormId(platFormId);
                serviceResult=JwMultiCustomerAPI.sendText(accessToken, oppenId, record.getString("TITLE", "") );
                serviceResult=JwMultiCustomerAPI.sendText(accessToken, oppenId, temp );
                t_mall_active active = GlobalLogics.getMallActiveLogic().getSingleActive(qrcode.getActiveNo());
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
        String sql= "SELECT d.VERSION,d.VERSION_DETAIL_ID,d.VERSION_DETAIL_NAME from t_mall_release_version_detail  d where d.VERSION_DETAIL_ID='"+escapeSqlLiteral(versionDetailId)+"' ";
        return getSqlExecutorExtend_Read().executeRecord(sql,86400);
    }
    @Override
    public void updateQrcodeVersion(Integer id,String versionDetailId){
        String sql ="UPDATE t_mall_customer_qrcode set VERSION_DETAIL_ID='"+escapeSqlLiteral(versionDetailId)+"' where ID="+id+" and VERSION_DETAIL_ID='' ";
        getSqlExecutorExtend().executeUpdate(sql);
    }
    @Override
    public String pushBuyLinkMessage(String bindCode, String nickName,Record cookie) {
        String outContent="";
        String url="";
        Record bindcodeRecord = getRecordLineOrTest();
        Record record = this.getSqlExecutor_Read().executeRecord("SELECT wk.CONTENT,wk.URL,wk.TITLE from t_mall_weixin_keyword wk join t_mall_customer_qrcode cq on wk.id=cq.buy_keyword_id where cq.bind_code='" + escapeSqlLiteral(bindCode) + "'");

        if(record.size()>0) {
            if (StringUtil.isNotEmpty(record.getString("CONTENT"))) {
                url=record.getString("URL")+"?self_code="+bindCode+"&bindcode="+bindcodeRecord.getString("bindcode")+"&version="+cookie.getString("V","")+"&versiondetailid="+cookie.getString("versionDetailId","");
                outContent= record.getString("CONTENT");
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
        ServiceResult result = new ServiceResult();
        Record customerActive1 = getCustomerQrcodeByOrderNo(orderNo);
        String bindCode = "";
        String cusTemp = "";
        if (customerActive1 != null && customerActive1.size() > 0) {
            bindCode = customerActive1.getString("bind_code");
            cusTemp = customerActive1.getString("customer_id");
            String sql = "select * from t_mall_order_main where ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "'";
            t_mall_order_main orderMain = getSqlExecutorExtend().query(t_mall_order_main.class, sql);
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
            if (inviteDetail.getCustomerId().equals(inviteDetail.getAcceptCustomerId())) {
                result.addErrorMessage("邀请人和购买人是同一个人不计入邀请数");
                return result;
            }
            sql = "select * from t_mall_active_invite where BIND_CODE='" + inviteDetail.getBindCode() + "' and CUSTOMER_ID='" +
                    inviteDetail.getCustomerId() + "'  limit 1";
            t_mall_active_invite invite = getSqlExecutorExtend_Read().query(t_mall_active_invite.class, sql);
            Integer amount = 10;//默认10
            Integer type = 0;
            t_mall_active curentActive=GlobalLogics.getMallActiveLogic().getSingleActive(orderMain.getActiveNo());
            if(curentActive!=null&& Integer.valueOf(4).equals(curentActive.getActiveType())){
                t_mall_active active = GlobalLogics.getMallActiveLogic().getEnableActive("3196453282907526421",DateUtils.now());
                if(active!=null) {
                    sql = "  SELECT count(1) from t_mall_order_main om where om.CUSTOMER_ID='" + escapeSqlLiteral(customerId) + "' and om.`STATUS`>=3 and om.`STATUS`<20   and  om.ORDER_CLASS in (1,4) limit 1 ";
                    long object = getSqlExecutorExtend_Read().executeIntScalar(sql, 0L);
                    if (object < 2) {
                        log.info("图片传播用户首单：" + customerId + ",订单:" + orderNo);
                        inviteDetail.setIsnew(1);
                        int id = 0;
                        if (checkCustomerCity("北京", customerActive1.getString("customer_id", ""))) {
                            log.info("图片传播北京地区：" + customerActive1.getString("customer_id", "") + ",订单:" + orderNo + ",金额:" + amount);
                            id = 1534;
                            type = 1;
                        } else {
                            id = 1535;
                            type = 2;
                            log.info("图片传播非北京地区：" + customerActive1.getString("customer_id", "") + ",订单:" + orderNo + ",金额:" + amount);
                        }
                        amount = Integer.valueOf(GlobalLogics.getMallWechatLogic().getKeywordById(id).getTitle());
                    } else {
                        log.info("图片传播非用户首单：" + customerId + ",订单:" + orderNo + ",单数:" + object);
                    }
                }else {
                    log.info("图片传播增长活动已过期或不存在");
                }

            }else{
                Record activeQrcode = GlobalLogics.getMallActiveLogic().getActiveFirstQrCodeByActiveNo(orderMain.getActiveNo());
                amount = Integer.valueOf(activeQrcode.getString("GIVE_SHARE_COUNT","10"));
            }
            List<String> inviteSql = new ArrayList<String>();
            String inviteId;
            if (invite == null) {
                inviteId = String.valueOf(RandomUtils.generateId());
                inviteSql.add("insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) " +
                        "values('" + inviteId + "','" + orderMain.getActiveNo() + "',0,'" + inviteDetail.getBindCode() + "','" + inviteDetail.getCustomerId() + "'," + amount + ",0,0,'" + inviteDetail.getCreateTime() + "',0,4," + amount + ")");
            } else {
                inviteId = invite.getInviteId();
                inviteSql.add("update t_mall_active_invite set INVITE_COUNT= IFNULL(INVITE_COUNT,0) +" + amount + ",UNAVAILABLE_COUNT=IFNULL(UNAVAILABLE_COUNT,0)+" + amount + "  where INVITE_ID='" + inviteId + "'");
            }
            inviteSql.add("insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS,BALANCE,ORDER_MAIN_NO) values" +
                    "('" + inviteId + "','" + inviteDetail.getCreateTime() + "','" + inviteDetail.getBindCode() + "','" + inviteDetail.getCustomerId() + "','" + escapeSqlLiteral(inviteDetail.getAcceptCustomerId()) + "','" + inviteDetail.getIp() + "'," + inviteDetail.getStatus() + "," +
                    inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus() + "," + amount + ",'"+escapeSqlLiteral(orderNo)+"')");
            if (!inviteSql.isEmpty()) {
                result = getSqlExecutorExtend().updateWithTrans(inviteSql);
                if(result.success()) {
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
        String sql="SELECT 1 from t_mall_order_main om join t_mall_order o  on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO  where om.CUSTOMER_ID='"+
                escapeSqlLiteral(customerId)+"' and om.`STATUS`>=3 and om.`STATUS`<20 and o.CONSIGNEE_PROVINCENAME like '%"+escapeSqlLiteral(cityName)+"%' limit 1";
        return  exists(sql);
    }

    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


}
