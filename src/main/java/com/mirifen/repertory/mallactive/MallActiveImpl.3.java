package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.active.ActiveInfo;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_invite;
import com.mirifen.entity.t_mall_active_invite_detail;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_active_share;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_product;
import com.mirifen.entity.t_sys_city;
import com.mirifen.entity.t_sys_product;
import com.mirifen.entity.t_sys_province;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.mallcrowd.MallCrowdfundingEntity;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {


    @Override
    public ServiceResult createActiveOrder(ActiveInfo activeInfo, HttpServletRequest req) {
        ServiceResult result = new ServiceResult();
        int order_class = OrderConstants.OrderClass.activeOrder;

        MallCrowdfundingEntity crowd = null;
        t_sys_product product_fk = null;
        if (activeInfo.getCrowdId() != null && !activeInfo.getCrowdId().equals("")) {
            order_class = OrderConstants.OrderClass.crowdOrder;

            crowd = GlobalLogics.getMallCrowdFundingLogic().getCrowdFunding(Integer.parseInt(activeInfo.getCrowdId()));

            Record qrcode = getActiveQrCodeByActiveNo(crowd.getActiveNo()).getFirstRecord();
            if (qrcode.size() <= 0) {
                result.addErrorMessage("无效的众筹配置");
                return result;
            }

            activeInfo.setBindCode(qrcode.getString("BIND_CODE"));
            activeInfo.setActiveNo(crowd.getActiveNo());

            product_fk = GlobalLogics.getMallProductLogic().getProduct(crowd.getProId());
            product_fk.setProName(product_fk.getProName() + ":新品众筹");

            product_fk.setProPrice(crowd.getCrowdPrice().doubleValue() + "");
            activeInfo.setProduct(product_fk);
            activeInfo.setName("");
            activeInfo.setCityName("");
        }

        result = checkActiveOrder(activeInfo);
        if (!result.success()) {
            return result;
        }

        //判断是否是新版本http请求访问
        String versionDetailId = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req, activeInfo.getBindCode());
        t_sys_province province = null;
        if (activeInfo.getCity() != null) {
            province = GlobalLogics.getMallCommonLogic().getProvince(activeInfo.getCity().getProvinceId());
        } else {
            t_sys_city city = new t_sys_city();
            city.setCityName("");
            city.setAc("");
            activeInfo.setCity(city);

            province = new t_sys_province();
            province.setProvinceName("");
        }
        if (crowd != null) {
            activeInfo.getActive().setPayamount(crowd.getCrowdPrice());
            if (product_fk != null) {
                activeInfo.setProduct(product_fk);
            }
        }

        if (activeInfo.getActive() != null && activeInfo.getActive().getActiveType() == 13) {
            order_class = OrderConstants.OrderClass.wishOrder;
        }

        if (activeInfo.getActive() != null && activeInfo.getActive().getActiveType() == 17) {
            order_class = OrderConstants.OrderClass.makeFlag;
        }

        String orderMainNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_main.tableName);
        List<String> sql = new ArrayList<>();
        sql.add("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO, CUSTOMER_ID, CREATE_TIME," +
                "INVOICE_FLAG, INVOICE_TITLE, INVOICE_TYPE, INVOICE_CONTENT, STATUS," +
                "ORDER_TYPE,BUY_TYPE,REMARK,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT, " +
                "FREIGHT, REMARK2, BUY_FLAG,ORDER_CLASS,ACTIVE_NO,QUANTITY,BIND_CODE,VERSION_DETAIL_ID) values('" +
                orderMainNo + "','1','',"+
                "'" + sqlText(activeInfo.getUserId()) + "','" + DateUtils.now() + "',"+
                "2,'',0,'',1," +
                "1,0,'',"+activeInfo.getProduct().getProPrice()+","+activeInfo.getProduct().getProPrice()+","+activeInfo.getProduct().getProPrice()+"" +
                ",0,'',0,"+order_class+",'"+sqlText(activeInfo.getActiveNo())+"',1,'"+sqlText(activeInfo.getBindCode())+"','"+sqlText(versionDetailId)+"')");

        StringBuilder sb = new StringBuilder();
        String orderNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order.tableName);
        sb.append("insert into " + t_mall_order.tableName + " (ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_NAME,CONSIGNEE_TEL,CONSIGNEE_PHONE,CONSIGNEE_ADDR,CONSIGNEE_POSTCODE,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,CONSIGNEE_AREAID,DELIVER_DATE,DELIVER_TIME,DELIVER_REQUEST,DELIVER_ID,DELIVER_NAME,STATUS,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,FREIGHT" +
                ",PICK_UP_NO,PICKUP_TIME,CONSIGNEE_AC,QUANTITY) values(");
        sb.append("'" + orderNo + "',");
        sb.append("'" + orderMainNo + "',");
        sb.append("'" + sqlText(activeInfo.getName()) + "',");
        sb.append("'',");
        sb.append("'',");
        sb.append("'',");
        sb.append("'',");
        sb.append("'" + sqlText(province.getProvinceName()) + "',");
        sb.append("'" + sqlText(activeInfo.getCity().getCityName()) + "',");
        sb.append("'',");
        sb.append("'0',");
        sb.append("'" + DateUtils.formatDate(new Date()) + "',");
        sb.append("'',");
        sb.append("'',");
        sb.append("0,");
        sb.append("'',");
        sb.append("1,");
        sb.append(activeInfo.getProduct().getProPrice() + ",");
        sb.append(activeInfo.getProduct().getProPrice() + ",");
        sb.append(activeInfo.getProduct().getProPrice() + ",");
        sb.append("0,");
        sb.append("'" + orderNo.hashCode() + "',");
        sb.append("'1900-01-01 00:00:00',");


        sb.append("'" + sqlText(activeInfo.getCity().getAc()) + "',");
        sb.append("1");
        sb.append(")");
        sql.add(sb.toString());
        String orderProductNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_product.tableName);
        sb.setLength(0);
        sb.append("insert into " + t_mall_order_product.tableName + " (ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE," +
                "QUANTITY,TOTAL_PRICE,TICKET_FLAG,TICKET_AMOUNT,ORIGINAL_PRICE) values(");
        sb.append("'" + orderProductNo + "',");
        sb.append("'" + orderMainNo + "',");
        sb.append("'" + orderNo + "',");
        sb.append("4,");
        sb.append("'0',");
        sb.append("'" + sqlText(activeInfo.getProduct().getProId()) + "',");
        sb.append("'" + sqlText(activeInfo.getProduct().getProName()) + "',");
        sb.append(activeInfo.getActive().getPayamount()+",");
        sb.append("1,");
        sb.append(activeInfo.getActive().getPayamount()+",");
        sb.append("0,");
        sb.append("0,");
        sb.append(activeInfo.getActive().getPayamount());
        sb.append(")");
        sql.add(sb.toString());

        String payId = String.valueOf(RandomUtils.generateId());
        int subPayId = 12;
        sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,PAYAMOUNT,CREATE_TIME,ISSUCCESS" +
                ",TRADE_NO,PAY_SUBTYPE_ID,CASH_TYPE) values('" + payId + "','" + orderMainNo + "'," + OrderConstants.OrderPayType.wechatType + ",'"
                + OrderConstants.OrderPayType.getPayTypeName(OrderConstants.OrderPayType.wechatType) + "',0," + activeInfo.getProduct().getProPrice() + ",'" +
                DateUtils.now() + "',0" + "," +
                "'" + payId + "'," + subPayId + ",1)");

        //新增客户活动明细
        Record activeCustomer = getSqlExecutor_Read().executeRecord("select * from t_mall_active_customer where BIND_CODE='" + sqlText(activeInfo.getBindCode()) + "' and CUSTOMER_ID='" + sqlText(activeInfo.getUserId()) + "'");

        //IP转换城市
        t_sys_city city = LocalUtils.getCityByIp(req);

        if (activeCustomer.size() == 0) {
            int level = 1;
            if(!activeInfo.getSourceUserId().isEmpty()){
                String sqlnew = "select * from t_mall_active_customer where CUSTOMER_ID='" + sqlText(activeInfo.getSourceUserId()) + "' and BIND_CODE='" + sqlText(activeInfo.getBindCode()) + "'";
                Record r = getSqlExecutor_Read().executeRecord(sqlnew, 300);
                if (r.size() > 0) {
                    level = (int) r.getInt("LEVEL") + 1;
                }else{
                    level = 2;
                }
            }
            int cityId = 0;
            if(city != null){
                cityId = city.getCityId();
            }

            Map<String,Object> messageBody2 = new HashMap<String,Object>();
            messageBody2.put("userId", activeInfo.getUserId());
            messageBody2.put("dataFrom",activeInfo.getCityName());
            messageBody2.put("bindCode",activeInfo.getBindCode());
            messageBody2.put("activeNo",activeInfo.getActiveNo());
            messageBody2.put("versionName",order_class);
            messageBody2.put("createTime",DateUtils.now());

            MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
            log.info(" 五块钱分城变量消息:"+messageBody2.toString());
            sql.add("insert into t_mall_active_customer(ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,OPEN_ID,CREATE_TIME,STATUS," +
                    "THIRD_OPEN_ID,SIGN,ORDER_MAIN_NO,NAME,CITY_NAME,ACTIVE_TYPE,SOURCE_CUSTOMER_ID,LEVEL,CITY_ID,IP_CITY_ID," +
                    "VERSION_DETAIL_ID,INVITE_NUM) " +
                    "values('" + sqlText(activeInfo.getActiveNo()) + "'," + activeInfo.getActiveQrcodeId() + ",'" + sqlText(activeInfo.getBindCode()) + "','" + sqlText(activeInfo.getUserId()) + "','','" + DateUtils.now() + "',0," +
                    "'','','"+orderMainNo+"',"+"'"+sqlText(activeInfo.getCityName())+"','"+sqlText(activeInfo.getCityName())+"',"+activeInfo.getActive().getActiveType()+",'"+(activeInfo.getSourceUserId().equals(activeInfo.getUserId()) ? "" : sqlText(activeInfo.getSourceUserId()))+"',"+level+",'"+(activeInfo.getCityId().isEmpty() ? "0" : sqlText(activeInfo.getCityId()))+"',"+cityId+","+
                    "'"+sqlText(versionDetailId) +"',"+getActiveInviteNum(activeInfo.getActiveNo())+")");
        } else {
            if (activeCustomer.getInt("STATUS") == 0) {
                sql.add("update t_mall_active_customer set ACTIVE_NO='" + sqlText(activeInfo.getActiveNo()) + "', QRCODE_ID=" +
                        activeInfo.getActiveQrcodeId() + ", CREATE_TIME='"+ DateUtils.now() + "', ORDER_MAIN_NO='" + orderMainNo + "', NAME='',"+
                        "CITY_NAME='"+sqlText(activeInfo.getCityName())+"',"+
                        "ACTIVE_TYPE="+activeInfo.getActive().getActiveType()+",CITY_ID='"+(activeInfo.getCityId().isEmpty() ? "0" : sqlText(activeInfo.getCityId()))+"',"+
                        "INVITE_NUM="+ getActiveInviteNum(activeInfo.getActiveNo())+
                        " where ID=" + activeCustomer.getInt("ID"));
            }
        }

        result = getSqlExecutorExtend().updateWithTrans(sql);

        //添加邀请记录
        if (result.success()) {
            t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
            inviteDetail.setInviteId(activeInfo.getInviteId() == null ? "" : activeInfo.getInviteId());
            inviteDetail.setBindCode(activeInfo.getBindCode());
            inviteDetail.setAcceptCustomerId(activeInfo.getUserId());
            inviteDetail.setStatus(0);
            inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            inviteDetail.setCustomerId(activeInfo.getSourceUserId());
            inviteDetail.setIp(HttpRequest.getRemoteHost(req));
            inviteDetail.setIsnew(1);
            inviteDetail.setVersionDetailId(versionDetailId);
            if (StringUtil.isNotEmpty(activeInfo.getInviteId())){
                result = saveActiveInvite(inviteDetail, activeInfo, true);
            }else{
                result = saveActiveInvite(inviteDetail);
            }
        }

        result.setDynamicData(orderMainNo);
        //送出订单

        Map<String, Object> cot = new HashMap<String, Object>();
        cot.put("userId", activeInfo.getUserId());
        cot.put("orderMainNo", orderMainNo);
        cot.put("ticketNo", "  ");

        MessageQueue.getInstance().send(SensorsEventConstant.submitOrder, cot);
        return result;
    }


    @Override
    public int getActiveInviteNum(String activeNo) {
        int num = 0;
        t_mall_active active = getSqlExecutorExtend_Read().query(t_mall_active.class, "SELECT * from t_mall_active a where a.ACTIVE_NO='" + sqlText(activeNo) + "' LIMIT 1");
        if (active.getInviteNum() != null && active.getInviteNum() != 0) {
            num = active.getInviteNum();
        } else {
            num = 9;
        }
        return num;
    }

    public int getCurentActiveInviteNum(String activeNo) {
        int num = 9;
        t_mall_active active = getSqlExecutorExtend_Read().query(t_mall_active.class, "");
        if (active.getInviteNum() != null && active.getInviteNum() != 0) {
            num = active.getInviteNum();
        } else {
            num = 9;
        }
        return num;
    }

    @Override
    public ServiceResult saveActiveShare(t_mall_active_share share) {
        ServiceResult result = new ServiceResult();
        int isSubscribe = 0;
        t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(share.getBindCode());
        if (qrcode != null) {
            share.setActiveQrcodeId(qrcode.getActiveQrcodeId());
        }
        result = insertIdentity(t_mall_active_share.class, share);
        //查询当前的这个人是否是关注状态
        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(share.getCustomerId(), 100);
        if (customer != null) {
            Wxuser wxuser = GlobalLogics.getMallWechatLogic().getSingleUserInfo(customer.getChannelCustomerId());
            if (wxuser != null) {
                isSubscribe = wxuser.getSubscribe();
            }
        }
        if (qrcode != null) {
            SpyMemcachedUtil.getInstance().put("acitve_subscribe_" + share.getCustomerId(), qrcode);
        }
        result.setDynamicData(isSubscribe);
        return result;
    }

    @Override
    public ServiceResult saveActiveShare2(t_mall_active_share share) {
        ServiceResult result = new ServiceResult();
        int isSubscribe = 0;
        t_mall_active qrcode = getAcitveByBindCode(share.getBindCode());
        share.setActiveQrcodeId(0);
        result = insertIdentity(t_mall_active_share.class, share);
        //查询当前的这个人是否是关注状态
        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(share.getCustomerId(), 100);
        if (customer != null) {
            Wxuser wxuser = GlobalLogics.getMallWechatLogic().getSingleUserInfo(customer.getChannelCustomerId());
            if (wxuser != null) {
                isSubscribe = wxuser.getSubscribe();
            }
        }
        SpyMemcachedUtil.getInstance().put("acitve_subscribe_" + share.getCustomerId(), qrcode);
        result.setDynamicData(isSubscribe);
        return result;
    }

    @Override
    public ServiceResult saveActiveInvite(t_mall_active_invite_detail inviteDetail) {
        ServiceResult result = new ServiceResult();

        if (inviteDetail.getCustomerId().equals(inviteDetail.getAcceptCustomerId())) {
            return result;
        }

        if (inviteDetail.getBindCode().isEmpty()) {
            result.addErrorMessage("绑定码错误");
            return result;
        }
        t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(inviteDetail.getBindCode());
        if (qrcode == null) {
            result.addErrorMessage("绑定码错误");
            return result;
        }
        t_mall_active active = getEnableActive(qrcode.getActiveNo(), DateUtils.now());
        if (active == null) {
            result.addErrorMessage("活动已过期或不存在");
            return result;
        }
        String sql = "select INVITE_ID from t_mall_active_invite where BIND_CODE='" + sqlText(inviteDetail.getBindCode()) + "' and CUSTOMER_ID='" + sqlText(inviteDetail.getCustomerId()) + "'";
        t_mall_active_invite invite = getSqlExecutorExtend().query(t_mall_active_invite.class, sql);
        List<String> inviteSql = new ArrayList<>();
        String inviteId;
        if (invite == null) {
            inviteId = String.valueOf(RandomUtils.generateId());
            inviteSql.add("insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE," +
                    "CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,VERSION_DETAIL_ID) values('" +
                    inviteId + "','" + sqlText(active.getActiveNo()) + "'," + qrcode.getActiveQrcodeId() + ",'" + sqlText(inviteDetail.getBindCode()) + "',"
                    + "'" + sqlText(inviteDetail.getCustomerId()) + "',0,0,0,'" + inviteDetail.getCreateTime() + "',0," +
                    active.getActiveType() + ",'" + sqlText(inviteDetail.getVersionDetailId()) + "')");
        } else {
            inviteId = invite.getInviteId();
        }

        inviteSql.add("insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,VERSION_DETAIL_ID) values('" + sqlText(inviteId) + "','" + inviteDetail.getCreateTime() + "','" + sqlText(inviteDetail.getBindCode()) + "'," +
                "'" + sqlText(inviteDetail.getCustomerId()) + "','" + sqlText(inviteDetail.getAcceptCustomerId()) + "','" + sqlText(inviteDetail.getIp()) + "'," + inviteDetail.getStatus() + "," +inviteDetail.getIsnew()+ ",'"+sqlText(inviteDetail.getVersionDetailId())+"')");
        if (!inviteSql.isEmpty()) {
            result = getSqlExecutorExtend().updateWithTrans(inviteSql);
        }

        return result;
    }

    private static String sqlText(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
