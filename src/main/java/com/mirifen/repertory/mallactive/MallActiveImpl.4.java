package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.active.ActiveInfo;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_invite;
import com.mirifen.entity.t_mall_active_invite_detail;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_sys_city;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("Duplicates")
public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {
    String imageUrl = conf.getString("service.qrcode.imgUrlPattern", "");

    public ServiceResult saveActiveInvite(t_mall_active_invite_detail inviteDetail, ActiveInfo activeInfo, boolean inviteSelf) {

        ServiceResult r = new ServiceResult();

        // When self-invites are not allowed, an invite to oneself returns an empty result without
        // saving anything, so callers see it as success, not as an error.
        if(!inviteSelf) {// 允许自己邀请自己
            if (inviteDetail.getCustomerId().equals(inviteDetail.getAcceptCustomerId()))
                return r;
        }
        // The bind code must exist and its activity must be enabled at the current time before any
        // detail row is written.
        if(inviteDetail.getBindCode().isEmpty()){
            r.addErrorMessage("绑定码错误");
            return r;
        }else{
            t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(inviteDetail.getBindCode());
            if(qrcode==null){
                r.addErrorMessage("绑定码错误");
                return r;
            }else{
                t_mall_active active = getEnableActive(qrcode.getActiveNo(), DateUtils.now());
                if(active == null) {
                    r.addErrorMessage("活动已过期或不存在");
                    return r;
                }
            }
        }

        String sql = "select INVITE_ID from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(activeInfo.getInviteId()) + "' ";
        t_mall_active_invite invite = getSqlExecutorExtend().query(t_mall_active_invite.class, sql);

        List<String> inviteSql = new ArrayList<String>();
        String inviteId = activeInfo.getInviteId();

        int balance = 0;
        if(activeInfo.getTotalAmount().doubleValue() >0)
            balance = activeInfo.getTotalAmount().multiply(new BigDecimal(Double.toString(100))).intValue();// 转换给分为单位


        inviteSql.add("insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,BALANCE,VERSION_DETAIL_ID) " +
                "values('" +
                escapeSql(inviteId) +  "','" +
                escapeSql(inviteDetail.getCreateTime()) + "', '" +
                escapeSql(inviteDetail.getBindCode()) + "','" +
                escapeSql(inviteDetail.getCustomerId()) + "','" +
                escapeSql(inviteDetail.getAcceptCustomerId()) + "','" +
                escapeSql(inviteDetail.getIp()) + "'," +
                inviteDetail.getStatus() + "," +
                inviteDetail.getIsnew() + "," +
                balance + ",'"
                +escapeSql(inviteDetail.getVersionDetailId())+
                "')");
        if(!inviteSql.isEmpty()) {
            r = getSqlExecutorExtend().updateWithTrans(inviteSql);
        }

        return r;
    }
    /**
     * The default overload does not allow self-invites.
     */
    public ServiceResult saveActiveInvite(t_mall_active_invite_detail inviteDetail, ActiveInfo activeInfo) {
        return saveActiveInvite(inviteDetail,activeInfo,false);
    }

    private static String escapeSql(Object value) {
        // Doubles backslashes and single quotes so values stay inside their quoted SQL literals. A
        // null value becomes the text "null" through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public ServiceResult saveQuestion(String customerId, QueryParams qp) {
        ServiceResult r = new ServiceResult();
        if(customerId.isEmpty()){
            r.addErrorMessage("");
        }
        String q1 = qp.getString("q1","").trim();
        String q2 = qp.getString("q2","").trim();
        String p = qp.getString("p","").trim();

        // Both answers are required and each is limited to 2000 characters, checked after
        // trimming.
        if(q1.isEmpty() || q2.isEmpty()){
            r.addErrorMessage("请填写问卷内容");
            return r;
        }else if(q1.length()>2000){
            r.addErrorMessage("问题一字符超出2000。");
            return r;
        }else if(q2.length()>2000){
            r.addErrorMessage("问题二字符超出2000。");
            return r;
        }
        String sql = "insert into t_mall_question (CUCSTOMER_ID,Q1,Q2,CREATE_TIME) values('"+escapeSql(customerId)+"','"+escapeSql(q1)+"','"+escapeSql(q2)+"','"+ DateUtils.now() +"')";
        getSqlExecutorExtend().updateWithTrans(sql);
        // The cash ticket for parameter p is activated only after the answers are stored.
        GlobalLogics.getMallCashTicketLogic().fastActiveCashticket(customerId,p);
        return r;
    }

    @Override
    public RecordSet getEnableActiveForOption() {
        // END_TIME is compared as text with today's date, so an activity stays listed through its
        // end day.
        String sql = "select ACTIVE_NO,ACTIVE_NAME from t_mall_active where status=1 and '"+ DateUtils.date() +"'<=END_TIME";
        return getSqlExecutor().executeRecordSet(sql,1);
    }

    @Override
    public RecordSet getEnableActiveForOption(Integer activeType) {
        String sql = "select ACTIVE_NO,ACTIVE_NAME from t_mall_active where  status=1 "+" and ACTIVE_TYPE ="+activeType+" and '"+ DateUtils.date() +"'<=END_TIME";
        return getSqlExecutor().executeRecordSet(sql,300);
    }

    @Override
    public ServiceResult saveSanRecord(t_mall_active_qrcode qrcode, String customerId, int isNew, Record version) {
        ServiceResult r = new ServiceResult();
        int qrcodeId = 0;
        String bindCode="";
        if(qrcode!=null) {
            qrcodeId = qrcode.getActiveQrcodeId();
            bindCode = qrcode.getBindCode();
        }
        // A null qrcode is stored with id 0 and an empty bind code.
        String sql = "insert into t_mall_active_scan(ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,CREATE_TIME,ISNEW,VERSION_DETAIL_ID) values("+qrcodeId+",'"+escapeSql(bindCode)+"','" + escapeSql(customerId) + "','"+ DateUtils.now() +"'," + isNew + ",'"+escapeSql(version.getString("VERSION_DETAIL_ID",""))+"')";
        getSqlExecutor().executeUpdate(sql);
        return r;
    }

    @Override
    public t_mall_active_qrcode getAcitveQrCodeByBindCode(String bindCode) {
        String sql = "select * from t_mall_active_qrcode where bind_code='"+escapeSql(bindCode)+"'";
        return getSqlExecutorExtend_Read().query(t_mall_active_qrcode.class, sql, 300);
    }
    private t_mall_active getAcitveByBindCode(String bindCode) {
        String sql = "select * from t_mall_active where bind_code='"+escapeSql(bindCode)+"'";
        return getSqlExecutorExtend_Read().query(t_mall_active.class, sql, 300);
    }

    public boolean existsWhiteList(String customerId,int whiteType){
        String sql = "select 1 from t_mall_white_list where CUSTOMER_ID='"+escapeSql(customerId)+"' and WHITE_TYPE="+whiteType;
        Object o = getSqlExecutor_Read().executeScalar(sql,10);
        // Any returned row means the customer is on the list. No row gives null.
        return o!= null;
    }
    private int getShareCount(String customerId, String bindCode) {
        // White-list type 1 exempts the customer from share counting.
        if(existsWhiteList(customerId,1))
            return 0;
        // Only shares with RESULT 'success' for this customer and bind code count toward the
        // limit.
        String sql = "select count(1) from t_mall_active_share where RESULT='success' and  CUSTOMER_ID='"+escapeSql(customerId)+"' and BIND_CODE='"+escapeSql(bindCode)+"'";
        return (int)getSqlExecutor_Read().executeIntScalar(sql,0L);
    }


    @Override
    public ServiceResult shareBefore(String customerId, String bindCode, HttpServletRequest req, int types, String source) {
        ServiceResult r = new ServiceResult();
        if(bindCode.isEmpty()){
            r.addErrorMessage("绑定码不能为空");
            return r;
        }

        String versionDetailId = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req, bindCode);
        int level=1;

        t_sys_city localCity = LocalUtils.getCityByIp(req);
        // If several rows exist, the one with the highest status is taken.
        String sql = "select LEVEL from t_mall_active_customer where CUSTOMER_ID='"+escapeSql(customerId)+"' and BIND_CODE='"+escapeSql(bindCode)+"' order by status desc limit 0,1";
        Record customerActive1 = getSqlExecutor_Read().executeRecord(sql);


        t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(bindCode);
        if(qrcode == null){
            r.addErrorMessage("绑定码不存在");
            return r;
        }
        t_mall_active active = getActiveCache(qrcode.getActiveNo());

        // A customer already recorded for this bind code keeps the stored level, which defaults to
        // 1 if the column is empty.
        if (customerActive1.size() > 0) {
            level = (int) customerActive1.getInt("LEVEL", 1L);
        } else {
            // 新参与者：层级取邀请人层级加一
            if (!source.isEmpty()) {

                sql = "select LEVEL from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(source) + "' and BIND_CODE='" + escapeSql(bindCode) + "' order by status desc limit 0,1";
                customerActive1 = getSqlExecutor_Read().executeRecord(sql, 300);
                if (customerActive1.size() > 0) {
                    level = (int) customerActive1.getInt("LEVEL",0L)+1;
                } else {
                    level = 2;
                }
            }
            // The new participant row starts with status 0. Its city id and IP city id both come
            // from the request IP, or 0 when no city is found.
            int num = getActiveInviteNum(qrcode.getActiveNo());
            getSqlExecutorExtend().updateWithTrans("insert into t_mall_active_customer(ACTIVE_TYPE,BIND_CODE,CUSTOMER_ID,STATUS,LEVEL,CREATE_TIME,CITY_ID,IP_CITY_ID,SOURCE_CUSTOMER_ID,VERSION_DETAIL_ID,INVITE_NUM) " +
                    " values("+active.getActiveType()+",'" + escapeSql(bindCode) + "','" + escapeSql(customerId) + "',0," + level + ",'"+ DateUtils.now() +"',"+(localCity!=null?localCity.getCityId().intValue():0) +","+(localCity!=null?localCity.getCityId().intValue():0) +",'"+escapeSql(source)+"','"+escapeSql(versionDetailId)+"',"+num+")");
        }

        boolean isLocal = true;
        if(active!=null) {
            active.getCityId().intValue();
        }

        if(qrcode!=null){
            if(qrcode.getShareMedia().isEmpty()){
                r.addErrorMessage("没有可分享的链接");
            }else {
                String mediaId = qrcode.getShareMedia();
                Record media = GlobalLogics.getMallWechatLogic().getMediaByMediaId(mediaId, 300);
                if (media.size() > 0) {
                    String url = media.getString("URL");
                    url = getShareLink(customerId, level, url, bindCode, types);
                    media.put("URL", url);
                    String imageUrl = media.getString("IMAGE_URL");
                    // The stored image path is relative, so the configured web host is put in
                    // front of it.
                    imageUrl = "http://" + GlobalConfig.get().getString("server.web.host") + "" + imageUrl;
                    media.put("IMAGE_URL", imageUrl);

                    String v = getActiveVersion(customerId, bindCode);
                    media.put("version", v);

                    String digest = media.getString("DIGEST");
                    media.put("cityId", localCity == null ?0: localCity.getCityId().intValue() );

                    t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId, 500);
                    if(customer != null){
                        // "路人甲" is used when the customer is unknown or has an empty nickname.
                        digest += (customer.getNickName().isEmpty() ? "路人甲" : customer.getNickName()) + "喊你一起吃悦享。";
                    }else{
                        digest += "路人甲喊你一起吃悦享。";
                    }
                    media.put("DIGEST", digest);

                    r.setDynamicData(media);

                    // Type 2 QR codes cap successful shares per customer. The media data is
                    // already set, so the caller still gets it along with the error. Whitelisted
                    // customers count as 0 shares, so they are blocked only when the cap is 0 or
                    // less.
                    if(qrcode.getQrcodeType().intValue()==2){
                        int shareCount = qrcode.getShareCount();
                        if(getShareCount(customerId,bindCode)>=shareCount){
                            r.addErrorMessage("超出分享限制");
                        }
                    }

                } else {
                    r.addErrorMessage("没有可分享的链接");
                }
            }
        }else {
            r.addErrorMessage("绑定码不存在");
        }
        return r;
    }

    @Override
    public boolean activePaySuccessRecord(t_mall_order_main orderMain, HttpServletRequest req) {
        // The request is not used. The order entity alone decides the result.
        return activePaySuccessRecord(orderMain);
    }

    @Override
    public boolean activePaySuccessRecord(String orderMainNo) {
        // Loads the order by its main number and passes it on to the entity overload.
        t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, orderMainNo);
        return activePaySuccessRecord(orderMain);
    }
}
