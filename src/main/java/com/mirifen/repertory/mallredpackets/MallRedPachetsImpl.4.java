package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_active_pv;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic, Initializable
{
    @Override
    public ServiceResult sendCounpon4Invited(String oppenId, String bindCode, Integer flag) {
        ServiceResult serviceResult=new ServiceResult();
        // Only these two bind codes reach the invite logic; any other code returns at once with an
        // error message and nothing is cached or queried.
        if("07791d9535d248c785a76dc3ef0594eb".equals(bindCode)||"a5826d5523e442d991b68e3de524861f".equals(bindCode)){
        }else{
            log.info("bindcode="+bindCode+"不是红包活动");
            serviceResult.addErrorMessage("不是红包活动");
            return  serviceResult;
        }
        Record record = new Record();
        // Picks the newest unpaid (FUNDS_STATUS=0) new-user detail row for this openId under the
        // named red-packet activity; an empty INVITE_ID is excluded so the inviter can always be
        // looked up.
        String sql = "SELECT c.CUSTOMER_ID 'newUserCUSTOMER_ID',c.NICK_NAME,ai.ACTIVE_TYPE,aid.* " +
                " from t_mall_active_invite_detail  aid join t_mall_active a on a.BIND_CODE=aid.BIND_CODE " +
                " join t_mall_active_invite ai on ai.INVITE_ID=aid.INVITE_ID " +
                " join t_mall_customer c on aid.ACCEPT_CUSTOMER_ID=c.CHANNEL_CUSTOMER_ID " +
                " where aid.ACCEPT_CUSTOMER_ID='" + escapeSql(oppenId) + "' " +
                " and aid.ISNEW=1 and aid.FUNDS_STATUS=0 " +
                " and a.ACTIVE_NAME='邀请好友抢红包活动' " +
                " and aid.INVITE_ID<>'' " +
                " ORDER BY aid.CREATE_TIME desc LIMIT 1 ";
        try {
        	 //查询有没有领取过
            String key = oppenId +":"+bindCode+ ":"+"redpackageactive";
            // Any non-null cached value counts as already taken part; the stored value itself is
            // never read.
            if (SpyMemcachedUtil.getInstance().get(key)!=null){
                  log.info("bindCode="+bindCode+",oppenId="+oppenId+",优惠券已领取");
                  serviceResult.addErrorMessage("优惠券已参与,不能重复参与");
                  return serviceResult;
            }
            // The marker is written before the lookup and lives 3*60 = 180 seconds, so a repeated
            // call for the same openId and bindCode within three minutes is refused even if this
            // call finds no record or fails.
            SpyMemcachedUtil.getInstance().put(key, 1, 3*60);


            record = getSqlExecutor_Read().executeRecord(sql);
            //如果没找到未处理记录说明用户是老用户或这是用户已经参与过了
            if (record.size() > 0) {
                Record versionRecord =  getCustomerVersionId(oppenId,record.getString("newUserCUSTOMER_ID",""));
                String versionDetailId = versionRecord.getString("versiondetailid","");
                String version =versionRecord.getString("version","");
                log.info("红包活动新用户版本："+versionDetailId);
                //如果找到了的话，说明是扫描二维码后用户事件推送过来的，用户没有参与活动，那么需要发优惠券
                if (record.getInt("ACTIVE_TYPE", 0L) == 2) {
                    // 发送信息给邀请人
                    String nickName = record.getString("NICK_NAME", "");
                    // 优惠券信息
                    RecordSet recordSet = getSqlExecutor_Read().executeRecordSet("SELECT cb.AMOUNT,aq.BIND_CODE from t_mall_active a " +
                            " join t_mall_active_qrcode aq on a.ACTIVE_NO=aq.ACTIVE_NO join t_mall_active_cashticket ct on aq.BIND_CODE=ct.BIND_CODE \n" +
                            "            join t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=ct.TICKET_BATCH_ID\n " +
                            "where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY cb.AMOUNT desc LIMIT 2",60*10);
                    // recordSet is ordered by AMOUNT descending, so index 0 is the larger ticket
                    // batch (credited to the new user's detail row) and index 1 the smaller (sent
                    // as a coupon to the inviter); fewer than two rows throws, which the catch
                    // below only logs.
                    int amount = recordSet.get(0).getDecimal("AMOUNT").intValue();
                    bindCode = recordSet.get(0).getString("BIND_CODE");
                    //修改新用户
                    sql = "update t_mall_active_invite_detail set STATUS=1,FUNDS_STATUS= " + amount + " where INVITE_DETAIL_ID=" + record.getString("INVITE_DETAIL_ID");
                    if (getSqlExecutor().executeUpdate(sql) > 0) {
                        log.info("修改新用户信息成功,sql=" + sql);
                    } else {
                        log.info("修改新用户信息失败,sql=" + sql);
                    }
                    // 根据奖励，给用户发优惠卷
                    int amountInvite = recordSet.get(1).getDecimal("AMOUNT").intValue();
                    bindCode = recordSet.get(1).getString("BIND_CODE");
                    // serviceResult is replaced here, so the method returns the outcome of the
                    // coupon send rather than the earlier empty result.
                    serviceResult = sendCoupon(versionDetailId,record.getString("CUSTOMER_ID"), bindCode, amountInvite);
                    if (serviceResult.success()) {
                        log.info("邀请用户送券成功,customerId=" + record.getString("CUSTOMER_ID") + ",bindCode=" + bindCode + ",amount=" + amountInvite);
                        this.pushMessage4Version(nickName, record.getString("CUSTOMER_ID"), record.getString("INVITE_ID"),version,versionDetailId);
                    } else {
                        log.info("邀请用户送券失败，customerId=" + record.getString("CUSTOMER_ID") + ",bindCode=" + bindCode + ",amount=" + amountInvite);
                    }
                }
                //记录新关注用户
                if (record.getInt("ACTIVE_TYPE", 0L) == 1) {
                    log.info("记录抢红包新关注用户,customerId=" + record.getString("CUSTOMER_ID") + ",bindCode=" + bindCode);
                }
            } else {
                //如果没找到未处理记录说明用户是老用户或这是用户已经参与过了
                log.info("openid=" + oppenId + "是未关注的老用户,不发新用户红包,sql=" + sql);
            }
        } catch (Exception e) {
            // Every failure, including the database, cache and index errors above, is swallowed
            // and only logged; the caller still gets serviceResult, which may report success.
            log.error("新用户送券出错"+e.getMessage());
        }

        return serviceResult;
    }
	/**
	 * Returns a record whose "versiondetailid" and "version" keys are always present, defaulting
	 * to empty strings when neither the cache nor the release lookup supplies them.
	 */
	private Record getCustomerVersionId(String oppenId,String customerId) {
        Record record=new Record();
        record.put("versiondetailid","");
        record.put("version","");
        String versiondetailid="";
        try{
             // The cached value is expected as "versionName:versionDetailId"; a value with no
             // colon is ignored and the release lookup below is used instead.
             String versions = (String)SpyMemcachedUtil.getInstance().get(oppenId+":"+"3097588104761946525"+":"+"version");
              String versionName = "";
             if (StringUtil.isNotEmpty(versions) && versions.indexOf(":")!=-1){
                 versiondetailid = versions.split(":")[1];
                 versionName = versions.split(":")[0];
                 record.put("versiondetailid",versiondetailid);
                 record.put("version",versionName);
             }
        }catch (Exception e){
            log.error("读取红包活动新用户版本出错,"+e.getMessage());
        }

        //如果缓存中没有这个版本号，
        if (StringUtil.isEmpty(versiondetailid)){
            Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("3097588104761946525", customerId);
            if (version.size() >= 1) {
                versiondetailid = version.getString("VERSION_DETAIL_ID", "");
                record.put("versiondetailid",versiondetailid);
                record.put("version",version.getString("VERSION",""));
            }
        }
        return record;
    }


    @Override
    public void recordPvByCustomerId(String customerId,String page,String versionDetailId,String bindCode) {
        // A new single-thread pool per call runs the save off the request thread; shutdown right
        // after lets the queued task finish while the pool's thread is released afterwards.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                 t_mall_active_pv active_pv=new t_mall_active_pv();
                 active_pv.setBindCode(bindCode);
                 active_pv.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                 active_pv.setVersionDetailId(versionDetailId);
                 active_pv.setCustomerId(customerId);
                 active_pv.setPage(page);
                 GlobalLogics.getMallRedPachetsStatistics().saveNewUser(active_pv);
            }
        });

        pool.shutdown();
    }
    @Override
    public Boolean pushMessage(String cusTemp,String inviteId) {
        Record record = getKeyword4VipInfo();

        // nickName stays empty here, so the {0} placeholder in the template is filled with an
        // empty string.
        String nickName = "";
        String temp = "";
        if (record != null && record.size() > 0) {

            String content = record.getString("TITLE");
            log.info("给邀请人推送消息内容1:" + content);
            Record record1 = getSqlExecutor_Read().executeRecord("SELECT c.NICK_NAME,c.CHANNEL_CUSTOMER_ID from t_mall_customer c where c.CUSTOMER_ID='" + escapeSql(cusTemp) + "'  ORDER BY c.update_time desc LIMIT  1");

            // TITLE is expected as "template~linkPrefix": the part before '~' is the MessageFormat
            // text, the part after is the link base to which the invite id is appended; a TITLE
            // without '~' throws ArrayIndexOutOfBounds.
            String temp2=content.split("~")[1] + inviteId;
            content = MessageFormat.format(content.split("~")[0], nickName)+ "<a href='" + temp2 + "'>点点点这里分享给好友赢更多乐纯大福利....</a>";

            log.info("给邀请人推送消息内容2:" + content);

            // If no customer row matched, the recipient id comes from an empty record.
            JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), record1.getString("CHANNEL_CUSTOMER_ID"), content);

            return true;
        } else {
            return false;
        }
    }
    public Boolean pushMessage4Version(String nickName,String cusTemp,String inviteId,String version,String versiondetailid) {
        Record record = getKeyword4VipInfo();

        if (record != null && record.size() > 0) {
            String content = record.getString("TITLE");
            log.info("给邀请人推送消息内容1:" + content);
            Record record1 = getSqlExecutor_Read().executeRecord("SELECT c.NICK_NAME,c.CHANNEL_CUSTOMER_ID from t_mall_customer c where c.CUSTOMER_ID='" + escapeSql(cusTemp) + "'  ORDER BY c.update_time desc LIMIT  1");

            // Same link format as pushMessage, plus bindcode, version and versiondetailid query
            // parameters so the share page can keep the inviter's version.
            String temp2=content.split("~")[1] + inviteId+"&bindcode="+"3097588104761946525"+"&version="+version+"&versiondetailid="+versiondetailid;
            content = MessageFormat.format(content.split("~")[0], nickName)+ "<a href='" + temp2 + "'>点点点这里分享给好友赢更多乐纯大福利....</a>";

            log.info("给邀请人推送消息内容2:" + content);

            JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), record1.getString("CHANNEL_CUSTOMER_ID"), content);

            return true;
        } else {
            return false;
        }
    }

    private Record getInviteInfo(String inviteId) {
        String sql = "SELECT ai.ACTIVE_TYPE from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(inviteId) + "' LIMIT 1 ";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null"; backslashes are doubled before quotes
        // are doubled, so an input like a\' becomes a\\'' and cannot close the literal.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public Boolean flagNewUser(String customerId, String bindCode, Integer flag) {
        // Marks only the newest new-user detail for this customer and bind code; STATUS 99 is set
        // without checking its current status.
        Record record = getInviteInfo(customerId,bindCode);
        if (record.size() > 0) {
            String sql = "UPDATE t_mall_active_invite_detail set `STATUS`=99 where INVITE_DETAIL_ID="+record.getString("INVITE_DETAIL_ID");
            log.info("标识邀请用户sql:"+sql);
            return getSqlExecutor().executeUpdate(sql)>0;
        } else {
            return false;
        }
    }

    @Override
    public Boolean hasBuyRecord(String customerId) {
        // Counts orders whose STATUS lies in the closed range 3 to 16.
        String sql = "SELECT count(1)  from t_mall_order_main om where om.CUSTOMER_ID='"+escapeSql(customerId)+"' and om.`STATUS`>=3 and om.`STATUS`<=16";
        log.info("是否有购物记录:"+sql);
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString())>0;
    }

    private Record getInviteInfo(String customerId,String bindCode) {
        String sql = "SELECT * from t_mall_active_invite_detail  aid where aid.ACCEPT_CUSTOMER_ID='"+escapeSql(customerId)+"' and aid.BIND_CODE='"+escapeSql(bindCode)+"' and aid.ISNEW=1 ORDER BY aid.CREATE_TIME desc LIMIT 1 ";
        log.info("查找新用户邀请记录，sql=" + sql);
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public String getInviteCutomerId(String inviteDetailId) {
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID from t_mall_active_invite_detail aid join t_mall_customer c on c.CUSTOMER_ID=aid.CUSTOMER_ID "+
                "          where aid.INVITE_DETAIL_ID='"+escapeSql(inviteDetailId)+"' LIMIT 1";
        Record record = getSqlExecutor_Read().executeRecord(sql);
        if (record.size()>0) {
            return record.getString("CHANNEL_CUSTOMER_ID");
        } else {
            log.info("用户信息不存在 " + sql);
            return "";
        }
    }

    @Override
    public Record getCustomer(String inviteId) {
        String sql = "SELECT c.HEAD_IMAGE_URL,c.NICK_NAME from t_mall_customer c join t_mall_active_invite ai on ai.CUSTOMER_ID=c.CUSTOMER_ID where ai.INVITE_ID='"+escapeSql(inviteId)+"' LIMIT 1";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public Record getActiveInfo() {
        String sql = "SELECT a.BIND_CODE,a.ACTIVE_NO,a.BEGIN_TIME,a.END_TIME,aq.QRCODE_IMAGE_URL,aq.QRCODE_NAME from t_mall_active a join t_mall_active_qrcode aq on a.ACTIVE_NO=aq.ACTIVE_NO where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY aq.QRCODE_NAME desc   LIMIT 1";
        return getSqlExecutor_Read().executeRecord(sql,60*10);
    }

    @Override
    public Record setOrderRedActive(String orderNo) {
        Record record = new Record();
        String sql = "UPDATE t_mall_active_order_record set `STATUS`=2 where ORDER_MAIN_NO='"+escapeSql(orderNo)+"'  ";
        // Status 2 means at least one order record was updated; 1 means no row matched this order
        // number.
        if (getSqlExecutorExtend().executeUpdate(sql)>=1) {
            record.put("status", 2);
        } else {
            record.put("status", 1);
        }
        return record;
    }

    @Override
    public Record checkOrderRedActive(String orderNo) {
        Record record = new Record();
        String sql = " SELECT aor.ORDER_MAIN_NO n1,om.ORDER_MAIN_NO n2 from  t_mall_active_order_record aor RIGHT JOIN t_mall_order_main om on aor.ORDER_MAIN_NO=om.ORDER_MAIN_NO where om.ORDER_MAIN_NO ='"+escapeSql(orderNo)+"'  limit 1  ";
        try{
            record =  getSqlExecutor_Read().executeRecord(sql);
            // "orderNo" comes back empty only when the order exists but has no activity record;
            // when both are present, when the order is missing, or when the query fails, the given
            // orderNo is returned.
            if (StringUtil.isEmpty(record.getString("n1",""))  && StringUtil.isNotEmpty(record.getString("n2",""))){
                record.put("orderNo","");
            } else {
                record.put("orderNo",orderNo);
            }
        }catch (Exception e){
            record.put("orderNo",orderNo);
        }
        return record;
    }

    @Override
    public Record checkOrderRedActive2(String orderNo) {
        Record record = new Record();
        String orders = "";
        // Builds a quoted IN list, e.g. "A,B" gives ",'A','B'" and then "'A','B'" once the leading
        // comma is cut.
        for(String item : orderNo.split(",")){
            orders += ",'"+escapeSql(item)+"'";
        }
        // An empty orderNo still yields one item, so the list is "''" and the query stays valid.
        orders = orders.substring(1);
        String sql = " SELECT aor.ORDER_MAIN_NO  from  t_mall_active_order_record aor  "+
                       "where aor.ORDER_MAIN_NO in ("+orders+") and aor.`STATUS`=2 ";
        RecordSet records = new RecordSet();
        try{
            records =  getSqlExecutor_Read().executeRecordSet(sql);
        }catch (Exception e){
            log.error("查询已经分享过的订单号出错,sql="+sql+",错误消息="+e.getMessage());
        }
        record.put("data",records);
        return record;
    }

    @Override
    public String getActiveBindCode() {
        String sql = "SELECT a.BIND_CODE from t_mall_active a where a.ACTIVE_NAME='邀请好友抢红包活动' limit 1";
        // Cached for 60*60*24 = 86400 seconds; with no matching activity the scalar is null and
        // toString throws.
        return getSqlExecutor_Read().executeScalar(sql,60*60*24).toString();
    }

    @Override
    public Record getActiveBindCode(String orderNo){
        String sql = "SELECT om.TOTAL_AMOUNT,om.BIND_CODE from t_mall_order_main om where om.ORDER_MAIN_NO='"+escapeSql(orderNo)+"' limit 1 ";
        log.info("查询订单金额:"+sql);
        Record record = getSqlExecutor_Read().executeRecord(sql);
        Record temp = new Record();
        String bindCode = GlobalLogics.getMallGrowthPlanLogic().getQrBindCode();
        // Amounts are compared as doubles; only an exact match on both amount and growth-plan bind
        // code returns "growthBindCode", otherwise "bindCode" holds the red-packet activity code.
        if (record.getDecimal("TOTAL_AMOUNT").doubleValue()== GlobalLogics.getMallGrowthPlanLogic().getActiveAmount().doubleValue()
                &&record.getString("BIND_CODE","").equals(bindCode)){
            temp.put("growthBindCode", bindCode);
            log.info("退票变大活动订单f:"+orderNo);
        }else {

            //金额或活动码不匹配时取红包活动的活动码
            sql = "SELECT a.BIND_CODE from t_mall_active a where a.ACTIVE_NAME='邀请好友抢红包活动' limit 1";
            temp.put("bindCode",getSqlExecutor_Read().executeScalar(sql).toString());
        }
        return temp;
    }

    @Override
    public Integer getNewUserAmount(String inviteId) {
        try{
            RecordSet records = getRedPacket(inviteId);
            return records.get(0).getDecimal("AMOUNT").intValue();
        }catch (Exception e){
            // Any failure, including no red-packet rows, falls back to a new-user amount of 15.
            return 15;
        }
    }

    @Override
    public Record startGroupon(Record record) {
        Record result = new Record();
        // 发起拼团所需人数
        int activeNum = getJoinNum(record.getString("bindcode",""));
        result.put("status",0);
        // Idempotent per order number: a second call for the same order returns the existing
        // groupon with the remaining seconds instead of inserting again.
        String sql = "SELECT * from t_mall_active_groupon g where g.ORDER_MAIN_NO='"+escapeSql(record.getString("orderNo",""))+"' limit 1 " ;
        Record startRecord = getSqlExecutorExtend().executeRecord(sql);
        // 如果订单号已经发起过拼团则返回
        if (startRecord.size() >= 1) {
            result.put("inviteId", startRecord.getString("INVITE_ID",""));
            result.put("startTime", DateUtils.nowMillis());
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),this.getCurentGrouponTime(startRecord.getString("INVITE_ID","")));
            result.put("seconds", seconds);
            result.put("only",activeNum);
            Record tempGrouponIno = this.getStartGrouponInfo(record);
            result.put("proName",tempGrouponIno.getString("proName"));
            result.put("deliverTime",tempGrouponIno.getString("deliverTime"));
            result.put("status",1);
            return result;
        }else {
            // END_TIME is set by the database clock while "seconds" is computed from the
            // application clock, so the two can differ slightly.
            String inviteId = RandomUtils.generateId() + "";
            sql = " INSERT INTO t_mall_active_groupon  " +
                    " (INVITE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,CREATE_TIME,END_TIME,IS_PRIZE,VERSION_DETAIL_ID,ORDER_MAIN_NO,ORDER_TYPE,SOURCE_TYPE,JOIN_NUM)  " +
                    " VALUES  " +
                    " ('" + inviteId + "','" + escapeSql(record.getString("bindcode",""))+ "','" + escapeSql(record.getString("customerId","")) +
                    "',1,now(),DATE_ADD(now(),INTERVAL " + this.getGrouponTime(record.getString("bindcode",""))+" HOUR),0,'"+escapeSql(record.getString("versionDetailId"))+"','"+escapeSql(record.getString("orderNo"))+"'," +
                            "1,'"+escapeSql(record.getString("sourceType","1"))+"',"+activeNum+")  ";
            if (this.getSqlExecutorExtend().executeUpdate(sql) >= 1) {
                String startGrouponKey = inviteId + ":startGrouponKey";
                // Maps the new inviteId to its order number for 25*60*60 = 90000 seconds, one hour
                // longer than a day.
                SpyMemcachedUtil.getInstance().put(startGrouponKey, record.getString("orderNo",""), 25*60*60);
                record.put("inviteId", inviteId);
                // The starter counts as the first participant, so activeNum - 1 places are still
                // open.
                record.put("joinNum",activeNum - 1);
                result.put("inviteId", inviteId);
                result.put("startTime", DateUtils.nowMillis());
                long seconds = DateUtils.getDateDiffSecond(DateUtils.now(), DateUtils.getAddDateByHour(DateUtils.now(), this.getGrouponTime(record.getString("bindcode","")), "yyyy-MM-dd HH:mm:ss"));
                result.put("seconds", seconds);
                result.put("only",activeNum);
                Record tempGrouponIno = this.getStartGrouponInfo(record);
                result.put("proName",tempGrouponIno.getString("proName"));
                result.put("deliverTime",tempGrouponIno.getString("deliverTime"));
                result.put("status",1);
                //删除当天发起拼团缓存
                String startListKey = "groupon:list:key:" + DateUtils.date();
                SpyMemcachedUtil.getInstance().remove(startListKey);

                // Source type "1", which is also the default, gets the normal notice with the
                // remaining count; any other source uses the mini-program notice.
                if("1".equals(record.getString("sourceType","1"))){
                    record.put("remaining",activeNum - 1);
                    this.startGrouponNotice(record);
                }else{
                    this.startGrouponNotice4Mini(record);
                }
                this.recordUserType(record);
                //删除该订单的拼团缓存
                String key = "GROUPON:"+record.getString("orderNo", "");
                if (SpyMemcachedUtil.getInstance().get(key)!=null){
                    SpyMemcachedUtil.getInstance().remove(key);
                }
            }
        }
        return result;
    }
}
