package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_pv;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_sys_city;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic,Initializable {

    @Override
    public Record getActivePrize(HttpServletRequest req, String bindCode, String customerId, Integer activeType) {
        bindCode=reloadBindCode(customerId,bindCode);
        String sql= "select SUM(ai.INVITE_COUNT) INVITE_COUNT from t_mall_active_invite ai where ai.ACTIVE_TYPE="+activeType+" and ai.IS_PRIZE=0 and ai.CUSTOMER_ID='"+sqlString(customerId)+"'  ";
        Record activeCustomer=getCustomerActive4New(customerId,bindCode,activeType);
        int defaultCount=0;
        if(activeCustomer.size() > 0){
            defaultCount= (int) activeCustomer.getInt("GIVE_SHARE_COUNT");
            Record record = getSqlExecutor_Read().executeRecord(sql);
            if (record.size()>=1){
                defaultCount+=record.getInteger("INVITE_COUNT", 0);
            }
            sql="select BIND_CODE from t_mall_active_rule where ACTIVE_NO='"+activeCustomer.getString("ACTIVE_NO")+"' and "+defaultCount+" between INVITE_QUANTITY_MIN and INVITE_QUANTITY_MAX";
            Object o=getSqlExecutor_Read().executeScalar(sql);
            if(o != null)
            {
                String versionDetailId=GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req,bindCode);
                String cityName="";
                String bindcode=o.toString();
                // 获取正在进行的活动ID
                t_mall_active checkActive = getEnableActive("3196470476157590653", DateUtils.now());
                if (checkActive != null) {
                    Record r = GlobalLogics.getMallConsigneeLogic().getCustomerLocation(customerId);
                    if (r != null) {
                        int cityId = (int) r.getInt("cityId");
                        t_sys_city city = GlobalLogics.getMallCommonLogic().getEnableCityByCityId(cityId);
                                  if(city==null){
                                            log.info("没有用户的定位记录");
                                        }else {
                                          cityId=city==null?0:city.getCityId();
                                            cityName=city==null?"":city.getCityName();
                                        }
                    }
                    if(StringUtil.isEmpty(cityName)){
                        Object o1=getSqlExecutorExtend_Read().executeScalar("SELECT c.CITY_NAME from t_mall_active_customer c where c.CUSTOMER_ID='"+sqlString(customerId)+"' and c.ACTIVE_TYPE="+activeType+"  and c.`STATUS`=1 LIMIT 1 ");
                        cityName=o1==null?"":o1.toString();
                        if(cityName.indexOf("北京")>=0){
                            //执行北京加钱项目
                            if(defaultCount>=4&&defaultCount<9){
                                //北京加钱的项目
                                bindcode="2f25d633a73f4159b7c336ad4e827262";
                            }
                            if(defaultCount<4){
                                log.info("邀请未超过4个时按正常兑换"+customerId);
                            }else{
                                log.info("邀请超过9个时按正常兑换"+customerId);
                            }
                        }
                    }else if(cityName.indexOf("北京")>=0){
                        //执行北京加钱项目
                        if(defaultCount>=4&&defaultCount<9){
                            //北京加钱的项目
                            bindcode="2f25d633a73f4159b7c336ad4e827262";
                        }
                        if(defaultCount<4){
                            log.info("邀请未超过4个时按正常兑换"+customerId);
                        }else{
                            log.info("邀请超过9个时按正常兑换"+customerId);
                        }
                    }
                    Map<String, Object> messageBody2 = new HashMap<>();
                    messageBody2.put("userId", customerId);
                    messageBody2.put("dataFrom", "用户兑奖数");
                    messageBody2.put("bindCode", bindcode);
                    messageBody2.put("activeNo", "");
                    messageBody2.put("versionName", activeType);
                    messageBody2.put("createTime",  DateUtils.now());
                    MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                    log.info(" 五块钱分城变量消息:" + messageBody2.toString());
                }else{
                    log.info(" 五块钱分城变量已结束:" + 3196470476157590653L);
                }
                //兑换优惠券
                ServiceResult result= GlobalLogics.getMallCashTicketLogic().sendCashticket(versionDetailId, customerId,bindcode);

                if (result.success()){
                    // 事务处理
                    List<String> updateSql=new ArrayList<>();
                    updateSql.add("update t_mall_active_invite set IS_PRIZE=1,PRIZE_TIME='"+DateUtils.now()+"',USED_COUNT=USED_COUNT+"+defaultCount+",BALANCE_COUNT=INVITE_COUNT-USED_COUNT where ACTIVE_TYPE="+activeType+" and CUSTOMER_ID='"+sqlString(customerId)+"'");
                    updateSql.add("update t_mall_active_customer set status=2 where ACTIVE_TYPE="+activeType+" and CUSTOMER_ID='"+sqlString(customerId)+"'");
                    result=getSqlExecutorExtend().updateWithTrans(updateSql);
                }
                return Record.of("status",result.success()?1:0,"message",result.getFirstErrorMessage());
            }
            return Record.of("status",0,"message","不符合兑换条件");
        }
        return Record.of("status",0,"message","请参与活动后再兑奖");
    }

    @Override
    public ServiceResult insertActivePv(HttpServletRequest req,QueryParams qp,Context ctx) {
        ServiceResult result = new ServiceResult();
        Cookie cookie= Cookies.getCookie(req, "lechuncccookiereleasesys");
        String tempSysId="";
        if (cookie!=null){
            tempSysId=cookie.getValue();
        }
        final String systemId=tempSysId;
        String tempVersionDetailId = qp.getString("versiondetailid", "");
        String cacheVersionDetailId = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req, qp.getString("bindcode", ""));
        if (StringUtil.isNotEmpty(tempVersionDetailId) && StringUtil.isEmpty(cacheVersionDetailId)){
            cacheVersionDetailId = tempVersionDetailId;
        }
        if (StringUtil.isEmpty(cacheVersionDetailId)){
            if ("06d078f22473480088576d9220338c35".equals(qp.getString("bindcode", "")) || "3097588104761946525".equals(qp.getString("bindcode", ""))) {
                cacheVersionDetailId= GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(qp.getString("bindcode", ""), ctx.getUser_id()).getString("VERSION_DETAIL_ID");
            }
        }
        final String versionDetailId=cacheVersionDetailId;
        final String bindCode=qp.getString("bindcode");
        final String userId=ctx==null?"":ctx.getUser_id();
        final String page=qp.getString("page","");
        final String source=qp.getString("source","");
        final String referrer=qp.getString("referrer","");
        final int types = Integer.parseInt(qp.getString("types", "1"));
        final String curl= qp.getString("CURL","").isEmpty()?qp.getString("page",""):qp.getString("CURL","");
        final String ip =HttpRequest.getRemoteHost(req);
        final t_sys_city city= LocalUtils.getCityByIp(req);
        try {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    t_mall_active_pv activePv=new t_mall_active_pv();
                    activePv.setBindCode(bindCode);
                    activePv.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                    activePv.setCustomerId(userId);
                    activePv.setPage(page);
                    activePv.setSourcce(source);
                    activePv.setReferrer(referrer);
                    activePv.setVersionDetailId(versionDetailId);
                    activePv.setType(types);
                    RecordSet rs= GlobalLogics.getMallReleaseLogic().getSystemByFile(curl);
                    if(rs!=null&&rs.find("RELEASE_SYSTEM_ID",systemId)!=null){
                        activePv.setReleaseSystemId(systemId);
                    }else {
                        activePv.setReleaseSystemId("");
                    }
                    activePv.setUrl(curl);
                    int level=1;
                    if(!source.isEmpty()){
                        String sql="select LEVEL from t_mall_active_customer where CUSTOMER_ID='"+sqlString(source)+"' and BIND_CODE='"+sqlString(bindCode)+"'";
                        Record activeCustomer=getSqlExecutor_Read().executeRecord(sql, 100);
                        if(activeCustomer.size() > 0){
                            level=(int) activeCustomer.getInt("LEVEL")+1;
                        }else{
                            level=2;
                        }
                        //防异常情况
                        if(level<1){
                            level=1;
                        }
                    }
                    activePv.setLevel(level);
                    activePv.setIp(ip);
                    if(city!=null){
                        activePv.setCityId(city.getCityId());
                        activePv.setCityName(city.getCityName());
                    }
                    insertIdentity(t_mall_active_pv.class,activePv);
                }
            });
            pool.shutdown();
        }catch (Exception e){
            log.debug(e.getMessage());
        }

        return result;
    }

    @Override
    public Record getActiveAnalysis(Context ctx, String bindCode, int status, int isPrize, String name, String cityName, String nickName, String startTime, String endTime, String sourcecustomer, int page, int count,String openId) {
        SQLExecutor se = getSqlExecutorExtend_Read();
        Record out_rec = new Record();
        String sourceSql="";
        String openIdSql="";
        if(!openId.isEmpty()){
            openIdSql=" and c.CHANNEL_CUSTOMER_ID='"+sqlString(openId)+"' ";
        if(!sourcecustomer.isEmpty()){
            sourceSql=" inner join t_mall_active_invite_detail  t5 on t5.customer_id=t1.SOURCE_CUSTOMER_ID and t5.ACCEPT_CUSTOMER_ID=t1.CUSTOMER_ID ";
        }
            String sql0 = "select {0} from t_mall_active_customer t1 LEFT JOIN (select ai.CUSTOMER_ID,c.NICK_NAME,sum(INVITE_COUNT) INVITE_COUNT,IS_PRIZE,PRIZE_TIME,sum(USED_COUNT) USED_COUNT from t_mall_active_invite ai JOIN t_mall_customer c on c.CUSTOMER_ID=ai.CUSTOMER_ID where  ai.ACTIVE_TYPE=1 and INVITE_COUNT>0 "+openIdSql+" group by ai.CUSTOMER_ID) t3 on  t1.CUSTOMER_ID=t3.CUSTOMER_ID left join t_mall_customer t4 on t1.CUSTOMER_ID=t4.CUSTOMER_ID  left join t_mall_active_qrcode t6 on t1.BIND_CODE=t6.BIND_CODE "+sourceSql+"where t1.ACTIVE_TYPE=1  ";
            if (bindCode.length() > 0) {
                sql0 += " AND t1.BIND_CODE='" + sqlString(bindCode) + "' ";
            }
            if (isPrize != -1) {
                sql0 += " AND t3.IS_PRIZE=" + isPrize;
            }
            if(!openId.isEmpty()){
                sql0 += " AND t4.CHANNEL_CUSTOMER_ID='" + sqlString(openId) + "' ";
            }
            if (status != -1) {
                sql0 += " AND t1.STATUS=" + status;
            }
            if (name.length() > 0) {
                sql0 += " AND t1.NAME like '%" + sqlString(name) + "%' ";
            }
            if (cityName.length() > 0) {
                sql0 += " AND t1.CITY_NAME like '%" + sqlString(cityName) + "%' ";
            }
            if (nickName.length() > 0) {
                sql0 += " AND t4.NICK_NAME like '%" + sqlString(nickName) + "%' ";
            }
            if (startTime.length() > 0) {
                sql0 += " AND t1.CREATE_TIME >= '" + sqlString(startTime) + "' ";
            }
            if (endTime.length() > 0) {
                sql0 += " AND t1.CREATE_TIME <= '" + sqlString(endTime) + "' ";
            }
            if(!sourcecustomer.isEmpty()){
                sql0 += " AND t1.SOURCE_CUSTOMER_ID='" + sqlString(sourcecustomer) + "' ";
            }
            sql0 = sql0.replace("'", "''");
            int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
            int page_count = 0;
            if (rowNum > 0) {
                if (rowNum % count == 0) {
                    page_count = rowNum / count;
                } else {
                    page_count = (rowNum / count) + 1;
                }
            }
            String soldListColumn = "distinct t4.NICK_NAME,t1.name,t1.CITY_NAME,t1.`STATUS`,t4.SUBSCRIBE,t3.INVITE_COUNT,t3.USED_COUNT,t3.IS_PRIZE,t3.PRIZE_TIME,t1.CREATE_TIME,t1.CUSTOMER_ID,t1.SOURCE_CUSTOMER_ID,t1.ORDER_MAIN_NO,t6.QRCODE_NAME ";
            String sql = MessageFormat.format(sql0, soldListColumn);
            int p = 0;
            if (page == 0 || page == 1) {
                p = 0;
            } else {
                p = (page - 1) * count;
            }
            sql = sql + " LIMIT " + p + "," + count + " ";
            RecordSet recs = se.executeRecordSet(sql, null);
            for (Record r : recs) {
                if (!r.getString("SOURCE_CUSTOMER_ID").isEmpty()) {
                    t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(r.getString("SOURCE_CUSTOMER_ID"), 3600);
                    r.put("SOURCE_NICK_NAME", customer.getNickName());
                }else{
                    r.put("SOURCE_NICK_NAME", "");
                }
            }
            out_rec.put("ROWS_COUNT", rowNum);
            out_rec.put("PAGE_COUNT", page_count);
            if (page == 0 || page == 1) {
                out_rec.put("CURRENT_PAGE", 1);
            } else {
                out_rec.put("CURRENT_PAGE", page);
            }
            out_rec.put("PAGE_SIZE", count);
            out_rec.put("DATAS", recs);
            return out_rec;
        }
        return out_rec;

    }

    @Override
    public RecordSet getInviteCustomerList(String customerId){
        String sql="SELECT c.NICK_NAME,c.HEAD_IMAGE_URL from t_mall_active_invite ai JOIN t_mall_active_invite_detail d on d.INVITE_ID\n" +
                "=ai.INVITE_ID JOIN t_mall_customer c on c.CUSTOMER_ID=d.ACCEPT_CUSTOMER_ID \n" +
                "and EXISTS( SELECT 1 from t_mall_active_customer cc where c.CUSTOMER_ID=cc.CUSTOMER_ID\n" +
                " and cc.`STATUS` in (1,2) and ACTIVE_TYPE=1 and cc.SOURCE_CUSTOMER_ID=ai.CUSTOMER_ID )\n" +
                "where ai.CUSTOMER_ID='"+sqlString(customerId)+"' \n" +
                "and ai.ACTIVE_TYPE=1 and d.`STATUS`=1 ";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }
    @Override
    public RecordSet getAllActiveQrCode(){
        String sql="select t1.BIND_CODE,t1.QRCODE_NAME,t1.ACTIVE_QRCODE_ID from t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.ACTIVE_NO=t2.ACTIVE_NO  where t1.ACTIVE_TYPE=1";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    private static String sqlString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
}
