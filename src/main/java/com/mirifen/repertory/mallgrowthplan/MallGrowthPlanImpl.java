/*
 * Runs a paid invite campaign kept in MySQL tables and memcached. A customer with a paid
 * campaign-fee order opens an invite (joinActive). Friends then help it through helped, checkHelp
 * and createInviteDetail or updateInviteDetail4New. Each help pops the next precomputed amount
 * from the invite's cached list and adds it to a cached running total. When that total reaches the
 * configured maximum, pushMessage issues a coupon at once; otherwise the sendCoupon(date) batch
 * pays invites whose window has ended, and the recharge batches later credit the fee to the
 * balance for coupons left unused, moving IS_PRIZE from 0 to 1 to 2. Campaign settings come from
 * the comma-separated TITLE and CONTENT of the keyword row read by getActiveAmountInfo, and the
 * rest of the class serves a city crowdfunding activity, a share-count prize and scan evaluations.
 */
package com.mirifen.repertory.mallgrowthplan;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_active_invite_detail;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Reads go through getSqlExecutor_Read or getSqlExecutorExtend_Read and writes through
 * getSqlExecutor or getSqlExecutorExtend, all inherited from SQLExecutorBase. The two synchronized
 * helpers share this instance's monitor, so helps handled by the same object pop the cached amount
 * list one at a time.
 */
public class MallGrowthPlanImpl extends SQLExecutorBase implements MallGrowthPlanLogic, Initializable {
    /**
     * Lists the friends who helped this customer's campaign invites, newest first; the
     * FUNDS_STATUS >= 1 filter leaves out rows that createInviteDetail4New pre-registered with 0.
     */
    @Override
    public RecordSet getHelpFriend(String customerId) {
        String sql = "SELECT aid.FUNDS_STATUS,c.NICK_NAME,c.HEAD_IMAGE_URL from t_mall_active_invite_detail aid " +
                " JOIN t_mall_active a on aid.BIND_CODE=a.BIND_CODE " +
                "  join t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID " +
                " where a.ACTIVE_NAME='奶票增长计划' and aid.CUSTOMER_ID='" + escapeSql(customerId) + "' and aid.FUNDS_STATUS>=1 order " +
                " by aid.CREATE_TIME desc ";
        log.info("已经帮忙的好友列表:" + sql);
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    /**
     * END_TIME is computed in SQL as the earliest invite's CREATE_TIME plus getActiveDays() days,
     * so with a configured 3 days an invite created on day D ends on day D+3 at the same time of
     * day.
     */
    @Override
    public Record getActiveTime(String customerId) {
        String sql = "SELECT ai.CREATE_TIME CREATE_TIME,  date_add(ai.CREATE_TIME,interval +" + getActiveDays() + " day)" +
                " END_TIME ,ai.INVITE_ID  from t_mall_active_invite ai" +
                " join t_mall_active a on a.ACTIVE_NO=ai.ACTIVE_NO " +
                " where ai.CUSTOMER_ID='" + escapeSql(customerId) + "' and  a.ACTIVE_NAME='奶票增长计划' " +
                " ORDER BY ai.CREATE_TIME LIMIT 1";
        log.info("活动时间sql=" + sql);
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * Counts help rows with a positive FUNDS_STATUS, so a pre-registered new-user row
     * (FUNDS_STATUS 0) does not count; checkHelp treats a result of 1 or more as "already helped"
     * (status 2).
     */
    @Override
    public Integer checkJoin(String inviteId, String customerId) {
        String sql = "SELECT count(*) from t_mall_active_invite_detail aid where aid.INVITE_ID='" + escapeSql(inviteId) + "' " +
                " and aid.FUNDS_STATUS>=1 and aid.ACCEPT_CUSTOMER_ID='" + escapeSql(customerId) + "' ";
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString());
    }

    /**
     * Checks run in this order: campaign open, fee order paid, no earlier invite. The first
     * failure returns with an error message and nothing is written.
     */
    @Override
    public ServiceResult joinActive(String customerId, String oppenId) {
        ServiceResult serviceResult = new ServiceResult();

        if (!checkActive()) {
            serviceResult.addErrorMessage("奶票增长计划活动已过期");
            log.info("奶票增长计划活动已过期");
            return serviceResult;
        }

        // checkPay returns true when no matching paid order is found, so true here means the
        // customer is rejected.
        if (checkPay(customerId)) {
            serviceResult.addErrorMessage("未支付5块钱参与活动");
            log.info("未支付5块钱参与活动,customerId=" + customerId);
            return serviceResult;
        }

        // For a customer who already joined, the existing invite id is returned as dynamic data
        // alongside the error, so the caller can still reach that invite.
        String result = checkJoin(customerId);
        if (StringUtil.isNotEmpty(result)) {
            serviceResult.setDynamicData(result);
            serviceResult.addErrorMessage("活动已参与");
            log.info("活动已参与,customerId=" + customerId);
            return serviceResult;
        }
        // The new invite starts with zero counts and IS_PRIZE 0, which is the state the
        // sendCoupon(date) batch selects once the invite's day window has passed.
        String inviteId = String.valueOf(RandomUtils.generateId());
        String sql = "insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID," +
                "BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME" +
                ",IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) values('" + inviteId + "','" + getActiveInfoCache().getString("ACTIVE_NO", "")
                + "',0,'" + getActiveInfoCache().getString("BIND_CODE", "") + "','" + escapeSql(customerId) + "',0,0,0,'"
                + DateUtils.now() + "',0,0," + 0 + ")";
        // setJoinAmout must run after a successful insert and before any friend helps, because
        // createInviteDetail and updateInviteDetail4New take their amounts from the list it caches
        // under this invite id.
        if (getSqlExecutor().executeUpdate(sql) >= 1) {
            log.info("邀请记录创建成功,inviteId=" + inviteId);
            serviceResult.setDynamicData(inviteId);
            setJoinAmout(inviteId);
            pushMessage4Buy(oppenId, inviteId);
        } else {
            log.error("邀请记录创建失败sql=" + sql);
            serviceResult.addErrorMessage("参与失败");
        }
        return serviceResult;
    }

    /**
     * A paid order here means STATUS 16, TOTAL_AMOUNT equal to the campaign PAYAMOUNT and the bind
     * code from getQrBindCode. The method returns true when the count is zero.
     */
    private Boolean checkPay(String customerId) {
        String sql = "SELECT count(*) from t_mall_order_main om where om.`STATUS`=16 and om.TOTAL_AMOUNT="
                + getActiveAmount().doubleValue() + " and om.BIND_CODE='" + getQrBindCode() +
                "' and om.CUSTOMER_ID='" + escapeSql(customerId) + "'";
        log.info("检查是否支付5块钱" + sql);
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString()) == 0 ? true : false;
    }

    /**
     * Sends a cash ticket of the given amount under the campaign QR bind code. If that succeeds,
     * the invite is marked IS_PRIZE=1, which keeps the sendCoupon(date) batch from selecting it
     * again. A failed flag update is only logged, and the ticket result is returned either way.
     * Exceptions become an error result instead of propagating.
     */
    private ServiceResult sendCoupon(String customerId, String inviteId, float amount) {
        ServiceResult serviceResult = new ServiceResult();
        try {
            String bindCode = getQrBindCode();
            serviceResult = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindCode, amount);
            if (serviceResult.success()) {
                if (getSqlExecutorExtend().executeUpdate("UPDATE t_mall_active_invite set IS_PRIZE=1 where INVITE_ID='" +
                        escapeSql(inviteId) + "'") >= 1) {
                    log.info("顾客:" + customerId + "，兑奖完成，兑奖金额:" + amount);
                } else {
                    log.error("顾客:" + customerId + ",设置已兑奖标识失败," + serviceResult.getFirstErrorMessage() + ",sql=UPDATE t_mall_active_invite set IS_PRIZE=1 where INVITE_ID='" +
                            inviteId + "'");
                }
                log.info("优惠券发放成功,customerId=" + customerId + ",bindCode=" + bindCode + ",amount=" + amount);
            } else {
                log.error("优惠券发放失败,customerId=" + customerId + ",bindCode=" + bindCode + ",amount=" + amount +
                        ",err:" + serviceResult.getFirstErrorDescription());
            }
            return serviceResult;
        } catch (Exception e) {
            serviceResult.addErrorMessage("顾客:" + customerId + ",inviteId=" + inviteId + ",金额=" + amount + "优惠券兑奖出错" + e.getMessage());
            return serviceResult;
        }
    }

    /**
     * Returns a Record whose "status" is 1 or 0 when checkHelp allows the help (write succeeded or
     * failed). Otherwise it holds the checkHelp code, from 2 to 6.
     */
    @Override
    public Record helped(String customerId, String inviteId, String oppenId) {
        Record record = new Record();
        int status = checkHelp(customerId, inviteId);
        if (status == 1) {
            String sql = "SELECT count(*) from t_mall_active_invite_detail aid where aid.ACCEPT_CUSTOMER_ID='" + escapeSql(customerId) + "' and aid.INVITE_ID='" + escapeSql(inviteId) + "'";
            // A row for this helper and invite that exists at this point must have FUNDS_STATUS 0,
            // because checkHelp already rejected positive ones. Such a row was pre-registered by
            // createInviteDetail4New, so it is updated instead of inserting a duplicate.
            if (Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString()) >= 1) {
                //做存在处理
                record.put("status", updateInviteDetail4New(inviteId, customerId, oppenId) == true ? 1 : 0);
            } else {
                //不存在，新用户创建信息
                record.put("status", createInviteDetail(inviteId, customerId, oppenId) == true ? 1 : 0);
            }

        } else {
            record.put("status", status);
        }
        return record;
    }

    /**
     * Finds the newest pre-registered (ISNEW=1) invite this customer was brought in by, under the
     * campaign bind code. An empty string means none.
     */
    @Override
    public String getInviteId4NewUser(String customerId) {
        String sql = "SELECT aid.INVITE_ID from t_mall_active_invite_detail aid where aid.ACCEPT_CUSTOMER_ID='" + escapeSql(customerId) + "' " +
                "and aid.BIND_CODE='" + getActiveInfoCache().getString("BIND_CODE", "") + "'  and aid.ISNEW=1 order by aid.CREATE_TIME desc LIMIT 1";
        log.info("新用户inviteId,sql=" + sql);
        Object o = getSqlExecutor_Read().executeScalar(sql);
        return o != null ? o.toString() : "";
    }

    /**
     * Same lookup as getInviteId4NewUser but keyed by the customer's channel id
     * (CHANNEL_CUSTOMER_ID) through a join to t_mall_customer.
     */
    @Override
    public String getInviteId4OppenId(String oppenId) {
        String sql = "SELECT aid.INVITE_ID from t_mall_active_invite_detail aid join t_mall_customer c on aid.ACCEPT_CUSTOMER_ID=c.CUSTOMER_ID " +
                "where c.CHANNEL_CUSTOMER_ID='" + escapeSql(oppenId) + "' " +
                "and aid.BIND_CODE='" + getActiveInfoCache().getString("BIND_CODE", "") + "'  and aid.ISNEW=1 order by aid.CREATE_TIME desc LIMIT 1";
        log.info("新用户inviteId,sql=" + sql);
        Object o = getSqlExecutor_Read().executeScalar(sql);
        return o != null ? o.toString() : "";
    }

    /**
     * When checkHelp returns 1, this variant always inserts a new row and stores the Boolean from
     * createInviteDetail as "status" instead of the 1/0 integer used by the three-argument helped.
     */
    @Override
    public Record helped(String customerId, String inviteId, String oppenId, Boolean isNew) {
        Record record = new Record();
        int status = checkHelp(customerId, inviteId);
        if (status == 1) {
            //新用户创建信息
            record.put("status", createInviteDetail(inviteId, customerId, oppenId));
        } else {
            record.put("status", status);
        }
        return record;
    }

    /**
     * Lazily creates the invite's running help total at 0.0 with an expiry of getActiveDays() days
     * in seconds; 3 days gives 3*24*60*60 = 259200. The total excludes the inviter's own fee,
     * which callers add from getActiveAmount().
     */
    @Override
    public Double getCurrentAmount(String inviteId) {
        if (SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:" + inviteId + ":Join:Amount") == null) {
            SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:" + inviteId + ":Join:Amount", Double.valueOf(0.00), (getActiveDays() * 24 * 60 * 60));
        }
        log.info("已帮忙金额(不包含邀请人支付的费用):" + SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:" + inviteId + ":Join:Amount") + ",key=" + inviteId + ":Amount");
        return (Double) SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:" + inviteId + ":Join:Amount");


    }

    /**
     * Returns true while the invite is still inside its window (CREATE_TIME plus the active days
     * is not yet past), so checkHelp maps false to status 4.
     */
    @Override
    public Boolean checkExpired(String inviteId) {
        String sql = "SELECT count(*) from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(inviteId) + "' " +
                "and date_add(ai.CREATE_TIME,interval +" + getActiveDays() + " day)>=now() ";
        log.info("检查帮忙是否过期,sql=" + sql);
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString()) >= 1 ? true : false;
    }

    /**
     * Credits the campaign fee to the balance of customers whose campaign coupon (IS_PRIZE=1)
     * expired unused between the start of the day before the given date and the date itself. Each
     * credited invite then moves to IS_PRIZE=2.
     */
    @Override
    public void recharge(String date) {
        BigDecimal activeAmount = getActiveAmount();
        // Two fixed ticket batch ids are used, chosen by whether the configured web host contains
        // "test".
        String TICKET_BATCH_ID = "3108764974341073965";
        String temp = GlobalConfig.get().getString("server.web.host");
        if (temp.contains("test")) {
            TICKET_BATCH_ID = "3106989001752479859";
        }
        // The EXISTS clause repeats the checkPay conditions, so only customers with a paid fee
        // order are credited. A ticket qualifies when its STATUS is 1, USED_TIME is null and
        // END_TIME falls in the window.
        String sql = "SELECT cc.END_TIME,cc.CUSTOMER_ID,cc.TICKET_CUSTOMER_ID,ai.INVITE_ID  from t_mall_cashticket_customer cc " +
                " join t_mall_active_invite ai on ai.CUSTOMER_ID=cc.CUSTOMER_ID " +
                " where   ai.ACTIVE_NO='" + getActiveInfoCache().getString("ACTIVE_NO", "") + "' " +
                " and cc.TICKET_BATCH_ID='" + ( TICKET_BATCH_ID )  + "' " +
                " and cc.STATUS=1  and EXISTS( SELECT 1 from t_mall_order_main om " +
                "    where cc.CUSTOMER_ID=om.CUSTOMER_ID and om.TOTAL_AMOUNT=" + getActiveAmount().doubleValue() + " and om.BIND_CODE='" + getQrBindCode() + "' and om.`STATUS`=16 ) " +
                " and ai.IS_PRIZE=1 and cc.USED_TIME is null and cc.END_TIME<'" + escapeSql(date) + "' and cc.END_TIME>='" + DateUtils.getAddDateByDay(date, -1, "yyyy-MM-dd") + "' ";
        sql = sql + " ORDER BY cc.CREATE_TIME ";
        log.info("开始设置支付余额sql:" + sql);
        try {
            RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
            if (recordSet.size() > 0) {
                for (Record record : recordSet) {
                    List<String> list = new ArrayList<String>();
                    // The amount credited is the campaign fee (PAYAMOUNT), not the coupon value.
                    ServiceResult serviceResult = recharge(record.getString("CUSTOMER_ID", ""), activeAmount, "add", "");
                    if (serviceResult.success()) {
                        // Both updates run in one transaction after a successful credit. Setting
                        // IS_PRIZE=2 and ticket STATUS=9 takes the pair out of the selection, so a
                        // later run does not credit it twice. A failed credit leaves both
                        // untouched and the record is picked up again next run.
                        list.add("UPDATE t_mall_active_invite set IS_PRIZE=2 where INVITE_ID='" + record.getString("INVITE_ID", "") + "'");
                        list.add("UPDATE t_mall_cashticket_customer set STATUS=9  where TICKET_CUSTOMER_ID=" + record.getString("TICKET_CUSTOMER_ID", "0"));
                        getSqlExecutorExtend().executeWithTrans(list);
                        log.info("修改顾客充值状态成功:" + record.getString("CUSTOMER_ID", ""));
                    } else {
                        log.error("顾客:" + record.getString("CUSTOMER_ID") + ",充余额失败," + serviceResult.getFirstErrorMessage());
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Same credit flow as recharge(date), but the window ends at the current time, tickets are
     * also joined to t_mall_active_cashticket, and exceptions are logged only at debug level.
     */
    @Override
    public void recharge() {
        String TICKET_BATCH_ID = "3108764974341073965";
        String temp = GlobalConfig.get().getString("server.web.host");
        if (temp.contains("test")) {
            TICKET_BATCH_ID = "3106989001752479859";
        }
        String sql = "SELECT cc.END_TIME,cc.CUSTOMER_ID,cc.TICKET_CUSTOMER_ID,ai.INVITE_ID  from t_mall_cashticket_customer cc " +
                " join  t_mall_active_cashticket ac on ac.TICKET_BATCH_ID=cc.TICKET_BATCH_ID " +
                " join t_mall_active_invite ai on ai.CUSTOMER_ID=cc.CUSTOMER_ID " +
                " where   ai.ACTIVE_NO='" + getActiveInfoCache().getString("ACTIVE_NO", "") + "'" +
                " and cc.STATUS=1  " +
                " and cc.TICKET_BATCH_ID='" + (TICKET_BATCH_ID) + "' " +
                " and EXISTS( SELECT 1 from t_mall_order_main om    " +
                " where cc.CUSTOMER_ID=om.CUSTOMER_ID and om.TOTAL_AMOUNT=" + getActiveAmount().doubleValue() + " " +
                "and om.BIND_CODE='" + getQrBindCode() + "' and om.`STATUS`=16 ) " +
                " and ai.IS_PRIZE=1 and cc.USED_TIME is null and cc.END_TIME<now() and cc.END_TIME>='" + DateUtils.getAddDateByDay(DateUtils.now(), -1, "yyyy-MM-dd") + "' ";
        sql = sql + " ORDER BY cc.CREATE_TIME ";
        log.info("开始设置支付余额sql:" + sql);
        BigDecimal activeAmount = getActiveAmount();
        try {
            RecordSet records = getSqlExecutor_Read().executeRecordSet(sql);
            if (records.size() > 0) {
                List<String> list = new ArrayList<String>();

                for (Record record : records) {
                    list = new ArrayList<String>();
                    ServiceResult serviceResult = recharge(record.getString("CUSTOMER_ID", ""), activeAmount, "add", "");
                    if (serviceResult.success()) {
                        list.add("UPDATE t_mall_active_invite set IS_PRIZE=2 where INVITE_ID='" + record.getString("INVITE_ID", "") + "'");
                        list.add("UPDATE t_mall_cashticket_customer set STATUS=9  where TICKET_CUSTOMER_ID=" + record.getString("TICKET_CUSTOMER_ID", "0"));
                        getSqlExecutorExtend().executeWithTrans(list);
                        log.info("修改顾客充值状态成功:" + record.getString("CUSTOMER_ID", ""));
                    } else {
                        log.error("顾客:" + record.getString("CUSTOMER_ID") + ",充余额失败," + serviceResult.getFirstErrorMessage());
                    }
                }
            }
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
    }

    /**
     * Finds customers with a fee order of 5 under a fixed bind code who have no invite under
     * another fixed bind code, and runs joinActive for each. Because joinActive re-checks payment
     * and existing joins, customers who fail those checks are only logged.
     */
    @Override
    public void setJoinActive() {
        String sql = "SELECT om.CUSTOMER_ID,c.CHANNEL_CUSTOMER_ID from t_mall_order_main om JOIN t_mall_customer c on c.CUSTOMER_ID=om.CUSTOMER_ID" +
                "   where om.TOTAL_AMOUNT=5 and om.BIND_CODE='df3436aed4b44589b06607aab79b7c2b' " +
                "    and not EXISTS (SELECT 1 from t_mall_active_invite ai where ai.BIND_CODE='3108602232132262935' and ai.CUSTOMER_ID=om.CUSTOMER_ID) ";
        log.info("开始对付款未参加活动的顾客设置参加活动:" + sql);
        try {
            RecordSet records = getSqlExecutor_Read().executeRecordSet(sql);
            if (records.size() > 0) {
                // Only one task is submitted, so the loop runs sequentially on a single pool
                // thread. shutdown does not wait, so this method returns before the joins finish.
                ExecutorService pool = Executors.newFixedThreadPool(5);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Record record : records) {
                            ServiceResult serviceResult = joinActive(record.getString("CUSTOMER_ID", ""), record.getString("CHANNEL_CUSTOMER_ID", ""));
                            if (serviceResult.success()) {
                                log.info("顾客:customerId=" + record.getString("CUSTOMER_ID", "") + ",参加活动完成");
                            } else {

                                log.error("顾客:customerId=" + record.getString("CUSTOMER_ID") + ",参加活动失败," + serviceResult.getFirstErrorMessage());
                            }
                        }

                    }
                });
                pool.shutdown();
            }
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
    }

    /**
     * Changes a customer's balance through an HTTP POST to the configured gift host's
     * /user/changeWealth. The result carries an error unless the remote reports success.
     */
    @Override
    public ServiceResult recharge(String customerId, BigDecimal amount, String changeType, String url) {
        ServiceResult serviceResult = new ServiceResult();
        // The url argument is ignored and rebuilt from the "mirifen.gift.url" setting, with a
        // fallback host when the setting is absent.
        url = GlobalConfig.get().getString("mirifen.gift.url", "http://user.mall.example") + "/user/changeWealth";
        try {
            url = url + "?userId=" + customerId;
            // The amount is sent in hundredths: 5.00 becomes 500. intValue drops any fraction, so
            // 5.005 (500.5) is sent as 500.
            Double d = amount.doubleValue() * 100;
            url = url + "&wealth=" + d.intValue();
            url = url + "&logMsg=奶票增长计划活动";
            if (changeType.equals("add")) {
                // sendMsg is added only for "add"; addOrMinus carries changeType itself.
                url = url + "&sendMsg=奶票增长计划活动";

            }
            url = url + "&addOrMinus=" + changeType;
            log.info("调用充值:参数url=" + url);
            String temp = HttpRequest.post(url, "");
            log.info("调用充值:result=" + temp);
            JSONObject result = new JSONObject(temp);
            log.info("调用充值:customer=" + customerId + ",冲值金额:" + amount);
            // Success requires both the outer code "10000" and data.code 0. A missing key or
            // non-JSON reply throws and is turned into an error result by the catch.
            if (!result.getString("code").equals("10000") || result.getJSONObject("data").getInt("code") != 0) {
                serviceResult.addErrorMessage("充值失败:CUSTOMER_ID=" + customerId + ",原因:" + result.getJSONObject("data").getString("msg"));
            } else {
                log.info("调用充值:result=" + "customer=" + customerId + ",冲值金额:" + amount + "冲值完成");
            }
            return serviceResult;
        } catch (Exception e) {
            log.info("调用充值异常:result=" + e.getMessage());
            serviceResult.addErrorMessage("调用充值异常:CUSTOMER_ID=" + customerId + ",原因:" + e.getMessage());
        }
        return serviceResult;
    }

    /**
     * Clears the day's totals first and rebuilds only if clearing reported success. The three
     * builders then run one after another on a background thread, and this method returns before
     * they finish.
     */
    @Override
    public void buildActiveData(String date) {
        try {
            if (clearData(date).success()) {
                ExecutorService pool = Executors.newFixedThreadPool(1);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        GlobalLogics.getMallActiveVersion().bulidData4BD(date);
                        GlobalLogics.getMallActiveVersion().bulidData(date);
                        GlobalLogics.getMallActiveLogic().buildActiveData(date);
                    }
                });
                pool.shutdown();
            } else {
                log.error("Date:" + date + ",数据清除失败");
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * 清除数据
     */
    private ServiceResult clearData(String date) {
        // Deletes the given day's rows from t_mall_active_total for bind codes of QR codes with
        // ACTIVE_TYPE 1 whose name ends in 企业, and the day's QRCODE_CLASS=1 rows from
        // t_mall_active_citytotal. Both deletes run in one transaction.
        ServiceResult serviceResult = new ServiceResult();
        List<String> list = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        String sql = "SELECT aq.BIND_CODE from t_mall_active_qrcode aq where aq.ACTIVE_TYPE=1 and aq.QRCODE_NAME like '%企业'";
        RecordSet records = getSqlExecutor_Read().executeRecordSet(sql);
        // Builds a quoted IN list; codes a and b become 'a','b', after the trailing comma is
        // trimmed below.
        for (Record record : records) {
            sb.append("'" + record.getString("BIND_CODE", "") + "',");
        }
        String temp = sb.toString();
        if (temp.endsWith(",")) {
            temp = temp.substring(0, temp.length() - 1);
        }
        list.add("DELETE from t_mall_active_total where BIND_CODE in (" + temp + ") and CREATE_time>='" + escapeSql(date) + "' and CREATE_time<date_add('" + escapeSql(date) + "',interval +1 day)");
        list.add("DELETE from t_mall_active_citytotal where QRCODE_CLASS=1 and CREATE_time>='" + escapeSql(date) + "' and CREATE_time<date_add('" + escapeSql(date) + "',interval +1 day)");
        for (String str : list) {
            log.info("清除数据:sql=" + str);
        }
        Record record = getSqlExecutorExtend().executeWithTrans(list);
        // An empty Record from executeWithTrans is taken as failure, which stops buildActiveData
        // from rebuilding.
        if (record.size() <= 0) {
            serviceResult.addErrorMessage("删除数据出错");
        }
        return serviceResult;
    }

    /**
     * Sums the amounts still left in the invite's cached list, so it shrinks as friends help. The
     * key must have been filled by setJoinAmout, because a missing list makes the loop throw
     * NullPointerException.
     */
    @Override
    public Long getTotalAmount(String inviteId) {
        Long temp = 0L;
        List<Long> list = (List<Long>) SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:Amout:" + inviteId);
        for (Long item : list) {
            temp += item;
        }
        return temp;
    }

    /**
     * TITLE is comma-separated and index 1 holds the day count; a TITLE of "x,3,2" gives 3 days.
     * getActiveOrderNum reads index 2 of the same field.
     */
    @Override
    public Integer getActiveDays() {
        return Integer.valueOf(getActiveAmountInfo().getString("TITLE").split(",")[1]);
    }

    @Override
    public BigDecimal getActiveAmount() {
        return getActiveAmountInfo().getDecimal("PAYAMOUNT");
    }

    private Integer getActiveOrderNum() {
        return Integer.valueOf(getActiveAmountInfo().getString("TITLE").split(",")[2]);
    }

    /**
     * Pays the coupons of invites still at IS_PRIZE 0 whose window has just closed. The coupon
     * value is the sum of the friends' help amounts plus the campaign fee.
     */
    @Override
    public void sendCoupon(String date) {
        // The CREATE_TIME window runs from now minus (days+1) to now minus days. With 3 days,
        // invites created between 4 and 3 days ago are picked, so a daily run reaches each invite
        // once. Invites with no help rows get FUNDS 0 through the CASE.
        String sql = "SELECT ai.INVITE_ID,ai.CUSTOMER_ID,case when  sum(aid.FUNDS_STATUS)  is null then 0 else sum(aid.FUNDS_STATUS) end FUNDS from t_mall_active_invite ai " +
                " left join t_mall_active_invite_detail aid on ai.INVITE_ID=aid.INVITE_ID " +
                " where ai.IS_PRIZE=0 and ai.CREATE_TIME>=date_add('" + DateUtils.now() + "',interval -" + (getActiveDays() + 1) + " day)" +
                " and ai.CREATE_TIME<=date_add('" + DateUtils.now() + "',interval -" + getActiveDays() + " day) " +
                " and ai.ACTIVE_NO='" + getAcitveNo() + "' " +
                " GROUP BY ai.INVITE_ID,ai.CUSTOMER_ID ORDER BY ai.CREATE_TIME desc ";
        log.info("发放优惠券sql=" + sql);
        final float activeAmount = getActiveAmount().floatValue();
        log.info("参与活动金额:" + activeAmount);
        // The maximum total help, CONTENT index 0, caps FUNDS below; totals above it are only
        // logged and get no coupon.
        final Integer activeTotalAmount = getActiveTotalAmount();

        try {
            final RecordSet records = getSqlExecutor_Read().executeRecordSet(sql);
            if (records.size() > 0) {
                // The coupons are sent on a single background thread, and this method returns
                // before they are all sent.
                ExecutorService pool = Executors.newFixedThreadPool(1);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Record record : records) {
                            if (record.getInt("FUNDS", 0L) <= activeTotalAmount) {
                                // Example: FUNDS 12 and a fee of 5 give a coupon of 17. An invite
                                // nobody helped still gets a coupon worth the fee.
                                float amount = record.getInt("FUNDS", 0L) + activeAmount;
                                sendCoupon(record.getString("CUSTOMER_ID", ""), record.getString("INVITE_ID", ""), amount);
                            } else {
                                log.error("顾客:" + record.getString("CUSTOMER_ID") + ",优惠券金额有误,金额:" + record.getInt("FUNDS", 0L));
                            }
                        }
                    }
                });
                pool.shutdown();
            }
        } catch (Exception e) {
            log.debug(e.getMessage());
        }

    }

    /**
     * Returns status 1 with the latest invite id when the customer has joined, otherwise status 0
     * and no inviteId key.
     */
    @Override
    public Record checkJump(String customerId) {
        String inviteId = checkJoin(customerId);
        Record record = new Record();
        if (StringUtil.isNotEmpty(inviteId)) {
            record.put("status", 1);
            record.put("inviteId", inviteId);
        } else {
            record.put("status", 0);
        }
        return record;

    }

    /**
     * Counts the customer's channel-1 orders with STATUS from 3 to 16 inclusive, the same range
     * hasBuyRecord uses.
     */
    private Integer getOrderNo(String customerId) {
        String sql = "SELECT count(*) from t_mall_order_main om \n" +
                " where om.`STATUS`>=3 and om.`STATUS`<=16 and om.CUSTOMER_ID='" + escapeSql(customerId) + "' and om.CHANNEL_ID=1";
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString());
    }

    /**
     * The campaign's ACTIVE_NO is queried once and then served from memcached under a fixed key;
     * sendCoupon(date) filters invites by it.
     */
    private String getAcitveNo() {
        String sql = "SELECT a.ACTIVE_NO from t_mall_active a where a.ACTIVE_NAME='奶票增长计划'";
        if (SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:AcitveNo") == null) {
            SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:AcitveNo", getSqlExecutor_Read().executeScalar(sql));
        }
        return (String) SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:AcitveNo");
    }

    /**
     * 判断帮忙状态
     * 1：可以帮忙,2:已经帮过,3:已达到最大金额,4:链接过期,5:是自己,6:有过交易的老用户
     */
    @Override
    public Integer checkHelp(String customerId, String inviteId) {
        //判断是否参加过
        Integer status = checkJoin(inviteId, customerId);
        // Codes are checked in a fixed order and the first match wins: 2 already helped, 6 has
        // orders, 3 total reached, 4 expired, 5 own invite, 1 allowed. A helper who both helped
        // and has orders therefore gets 2.
        if (status >= 1) {
            return 2;
        }

        //检查是否产生了交易
        if (hasBuyRecord(customerId)) {
            return 6;
        }

        // CONTENT index 0 is the maximum total help. With 20 configured, a running total of 20
        // blocks further helps with status 3.
        int i = Integer.valueOf(getActiveAmountInfo().getString("CONTENT").split(",")[0]);
        if (getCurrentAmount(inviteId).intValue() >= i) {
            return 3;
        }

        if (!checkExpired(inviteId)) {
            return 4;
        }

        //检查是否帮自己
        if (checkHelpedSelf(customerId, inviteId)) {
            return 5;
        }
        return 1;
    }

    /**
     * True when the helper is the customer who owns the invite.
     */
    private Boolean checkHelpedSelf(String customerId, String inviteId) {
        String sql = "SELECT count(*) from t_mall_active_invite ai where ai.CUSTOMER_ID='" + escapeSql(customerId) + "' and ai.INVITE_ID='" + escapeSql(inviteId) + "'";
        int i = Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString());
        if (i >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any channel-1 order with STATUS from 3 to 16 counts as a purchase, which makes checkHelp
     * return 6.
     */
    @Override
    public Boolean hasBuyRecord(String customerId) {
        String sql = "SELECT count(1)  from t_mall_order_main om where om.CUSTOMER_ID='" + escapeSql(customerId) + "' and om.CHANNEL_ID=1 and om.`STATUS`>=3 and om.`STATUS`<=16";
        log.info("是否有购物记录:" + sql);
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString()) >= 1 ? true : false;
    }

    /**
     * 获取邀请codeID
     */
    @Override
    public String checkJoin(String customerId) {
        // Returns the customer's newest campaign invite id, or an empty string when there is none.
        // joinActive and checkJump treat a non-empty value as "already joined".
        String sql = "SELECT ai.INVITE_ID  from t_mall_active_invite ai " +
                " join  t_mall_active a on a.ACTIVE_NO=ai.ACTIVE_NO " +
                "   where ai.CUSTOMER_ID='" + escapeSql(customerId) + "' and a.ACTIVE_NAME='奶票增长计划' " +
                " ORDER BY  ai.CREATE_TIME desc LIMIT 1  ";
        log.info("检查是否参与活动,sql=" + sql);
        Object o = getSqlExecutor_Read().executeScalar(sql);
        return o == null ? "" : o.toString();
    }

    /**
     * Runs the same query as checkJoin(customerId) but calls toString directly on the scalar
     * result.
     */
    private String getInviteId(String customerId) {
        String sql = "SELECT ai.INVITE_ID from t_mall_active_invite ai " +
                " join  t_mall_active a on a.ACTIVE_NO=ai.ACTIVE_NO " +
                "   where ai.CUSTOMER_ID='" + escapeSql(customerId) + "' and a.ACTIVE_NAME='奶票增长计划' " +
                " ORDER BY  ai.CREATE_TIME desc LIMIT 1 ";
        log.info("检查是否参与活动,sql=" + sql);
        return getSqlExecutor_Read().executeScalar(sql).toString();
    }

    /**
     * Returns the nickname, avatar and id of the customer who owns the invite, limited to this
     * campaign's invites.
     */
    @Override
    public Record getActiveIviteCustomer(String inviteId) {
        String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,c.CUSTOMER_ID from t_mall_active_invite ai join " +
                " t_mall_active a on a.ACTIVE_NO=ai.ACTIVE_NO  " +
                " join t_mall_customer c on c.CUSTOMER_ID=ai.CUSTOMER_ID " +
                " where ai.INVITE_ID='" + escapeSql(inviteId) + "' and a.ACTIVE_NAME='奶票增长计划' limit 1 ";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * Builds share-card fields from the campaign QR code's media row. The image path is prefixed
     * with https and the configured web host, and "?" is appended.
     */
    @Override
    public Record getShareParam(String inviteId) {
        Record result = new Record();
        String sql = "SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE,wm.URL from t_mall_active_qrcode q " +
                " join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID  " +
                " join t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO where   a.ACTIVE_NAME='奶票增长计划' LIMIT 1";
        Record record = getSqlExecutor_Read().executeRecord(sql, 300);
        if (record.size() > 0) {
            result.put("AUTHOR", record.getString("AUTHOR"));
            result.put("TITLE", record.getString("TITLE"));
            String temp = record.getString("DIGEST");
            result.put("URL", record.getString("URL"));
            result.put("IMAGE_URL", "https://" + GlobalConfig.get().getString("server.web.host") + "" + record.getString("IMAGE_URL") + "?");
            sql = "SELECT c.NICK_NAME from t_mall_customer c JOIN t_mall_active_invite ai on ai.CUSTOMER_ID=c.CUSTOMER_ID where ai.INVITE_ID='" + escapeSql(inviteId) + "'";
            Object o4 = getSqlExecutor_Read().executeScalar(sql);
            // The stored DIGEST is used as a MessageFormat pattern whose {0} becomes the inviter's
            // nickname, or an empty string when there is none.
            result.put("DIGEST", MessageFormat.format(temp, o4 != null ? o4.toString() : ""));
        } else {
            log.error("查询分享参数出错,sql=" + sql);
        }
        return result;
    }

    /**
     * The campaign counts as open when a row with this name has BEGIN_TIME <= now <= END_TIME and
     * STATUS 1; both bounds are inclusive.
     */
    private Boolean checkActive() {
        String sql = "select count(1) from t_mall_active where ACTIVE_NAME='奶票增长计划' and BEGIN_TIME<='" + DateUtils.now() + "' " +
                "and END_TIME>='" + DateUtils.now() + "' and STATUS=1";
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql, 600).toString()) > 0 ? true : false;
    }

    /**
     * Same open-window test as checkActive() but selects the activity by its bind code;
     * getActiveStatus relies on it.
     */
    @Override
    public Boolean checkActive(String activeBindCode) {
        String sql = "select count(1) from t_mall_active where BIND_CODE='" + escapeSql(activeBindCode) + "' and BEGIN_TIME<='" + DateUtils.now() + "' " +
                "and END_TIME>='" + DateUtils.now() + "' and STATUS=1";
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql, 600).toString()) > 0 ? true : false;
    }

    /**
     * Returns ACTIVE_NO, BIND_CODE and PAYAMOUNT of the newest campaign row with this name, kept
     * in memcached. A cache failure is logged and yields an empty Record, so callers fall back to
     * their getString defaults.
     */
    @Override
    public Record getActiveInfoCache() {
        Record record = new Record();
        try {
            if (SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:ActiveInfo") == null) {
                String sql = "select a.ACTIVE_NO,a.BIND_CODE,a.PAYAMOUNT from t_mall_active a " +
                        " where a.ACTIVE_NAME='奶票增长计划' ORDER BY a.create_time desc LIMIT 1";
                record = getSqlExecutor_Read().executeRecord(sql);
                SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan", record);
            } else {
                record = (Record) SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan");
            }
        } catch (Exception e) {
            log.error("取缓存出错");
        }
        return record;

    }

    /**
     * Returns the bind code of the campaign's QR code, cached in memcached. A missing row is
     * cached as an empty string too, so later calls return "" without querying again.
     */
    @Override
    public String getQrBindCode() {
        String record = "";
        try {
            if (SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:Bind_Code") == null) {
                String sql = "select aq.BIND_CODE from t_mall_active a join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO where a.ACTIVE_NAME='奶票增长计划' ORDER BY a.create_time desc LIMIT 1";
                Object object = getSqlExecutor_Read().executeScalar(sql);
                record = object == null ? "" : object.toString();
                SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:Bind_Code", record);
            } else {
                record = (String) SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:Bind_Code");
            }
        } catch (Exception e) {
            log.error("取增长计划活动绑定码出错");
        }
        return record;
    }

    /**
     * 设置邀请人获取到的金额，每个邀请人只需设置一次，使用缓存存储
     */
    private List<Long> setJoinAmout(String inviteId) {
        // The amount list is generated once per invite; while the key exists it is returned
        // unchanged. joinActive creates it, and the help methods consume it.
        if (SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:Amout:" + inviteId) == null) {
            // CONTENT is comma-separated; index 0 is the same total that checkHelp and
            // sendCoupon(date) cap on. The generator receives indexes 0, 3, 1 and 2 in that
            // argument order.
            String[] templist = getActiveAmountInfo().getString("CONTENT").split(",");
            long max = 5;
            long min = 1;
            long[] result = HongBaoAlgorithm.generate(Integer.valueOf(templist[0]), Integer.valueOf(templist[3]), Integer.valueOf(templist[1]), Integer.valueOf(templist[2]));
            List<Long> list = new ArrayList<Long>();
            for (long item : result) {
                list.add(item);
            }
            // Cached for 72*60*60 = 259200 seconds; the help methods rewrite the key with the same
            // expiry after each pop.
            SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:Amout:" + inviteId, list, 72 * 60 * 60);//缓存3天
        }
        return (List<Long>) SpyMemcachedUtil.getInstance().get("Coupon:Growth:Plan:Amout:" + inviteId);
    }

    /**
     * Reads the campaign's keyword row (TITLE, CONTENT, URL) together with PAYAMOUNT. Nothing is
     * cached, so getActiveDays, getActiveAmount and the CONTENT readers each run this query.
     */
    private Record getActiveAmountInfo() {
        String sql = "SELECT k.TITLE,k.CONTENT,k.URL,a.PAYAMOUNT from t_mall_weixin_keyword k " +
                "join t_mall_active a on k.ID=a.KEYWORD_ID" +
                " where a.ACTIVE_NAME='奶票增长计划' limit 1";
        return getSqlExecutor_Read().executeRecord(sql);

    }

    /**
     * Maximum total of friend help, taken from CONTENT index 0.
     */
    private Integer getActiveTotalAmount() {
        return Integer.valueOf(getActiveAmountInfo().getString("CONTENT").split(",")[0]);
    }

    /**
     * Records one friend's help: pops the invite's next amount, adds it to the running total,
     * inserts a detail row with that amount as FUNDS_STATUS, and notifies both sides. It is
     * synchronized so two helps on this object cannot pop the same list head.
     */
    private synchronized Boolean createInviteDetail(String inviteId, String acceptCustomerId, String oppenId) {
        t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
        Boolean temp = false;

        List<Long> list = setJoinAmout(inviteId);
        // list.get(0) runs before the try, so an exhausted list throws out of this method with
        // nothing written. The shortened list is written back before the insert so another help
        // sees it.
        Long amount = list.get(0);
        list.remove(0);
        SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:Amout:" + inviteId, list, 72 * 60 * 60);

        Double joinAmount = getCurrentAmount(inviteId);
        // The running total is updated before the insert and rewritten without an expiry argument;
        // both cache changes are reversed below if the insert fails.
        joinAmount = joinAmount + amount;
        SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:" + inviteId + ":Join:Amount", joinAmount);

        inviteDetail.setBindCode(getActiveInfoCache().getString("BIND_CODE", ""));
        inviteDetail.setStatus(0);
        inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        inviteDetail.setIp("");
        inviteDetail.setCustomerId(getInviteCustomerInfo(inviteId).getString("CUSTOMER_ID", ""));
        inviteDetail.setAcceptCustomerId(acceptCustomerId);
        inviteDetail.setIsnew(0);
        inviteDetail.setFundsStatus(amount.intValue());
        // CUSTOMER_ID is filled by a subquery on the invite instead of the value set on
        // inviteDetail; ISNEW 0 and FUNDS_STATUS = amount mark a completed help.
        String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE," +
                "CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP" +
                ",STATUS,ISNEW,FUNDS_STATUS) values('" +
                escapeSql(inviteId) + "','" + inviteDetail.getCreateTime() + "'" +
                ",'" + inviteDetail.getBindCode() + "',(SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(inviteId) + "')" +
                ",'" + escapeSql(inviteDetail.getAcceptCustomerId()) + "','" + inviteDetail.getIp() + "'," + inviteDetail.getStatus()
                + "," + inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus() + ")";
        try {
            temp = getSqlExecutor().executeUpdate(sql) >= 1;
            if (!temp) {
                // On failure the amount goes back to the end of the list, not the front, so the
                // order of later amounts changes; the total drops back by the same amount.
                list.add(amount);
                SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:Amout:" + inviteId, list, 72 * 60 * 60);
                SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:" + inviteId + ":Join:Amount", joinAmount - amount);
            } else {
                // The helper is messaged first, then the inviter. The inviter message reads the
                // updated running total and can issue the coupon when it reaches the maximum.
                pushMessage(oppenId, amount.intValue(), inviteId);//给帮忙人推送消息
                pushMessage(inviteId, acceptCustomerId, amount.intValue());//给邀请人推送消息
            }
        } catch (Exception e) {
            log.error("帮忙失败,错误消息:" + e.getMessage());
            list.add(amount);
            SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:Amout:" + inviteId, list, 72 * 60 * 60);
            SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:" + inviteId + ":Join:Amount", joinAmount - amount);
        }
        return temp;
    }

    /**
     * Pre-registers a new customer under an invite with ISNEW 1 and FUNDS_STATUS 0, without
     * touching the cache. The row is written only when this customer has no row for the invite
     * yet, so repeated calls do not duplicate it. A later help then goes through
     * updateInviteDetail4New.
     */
    @Override
    public Boolean createInviteDetail4New(String inviteId, String acceptCustomerId, String oppenId) {
        Boolean temp = false;
        String sql = "SELECT count(*) from t_mall_active_invite_detail aid where aid.ACCEPT_CUSTOMER_ID='" + escapeSql(acceptCustomerId) + "' and aid.INVITE_ID='" + escapeSql(inviteId) + "'";
        if (Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString()) == 0) {
            t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
            inviteDetail.setBindCode(getActiveInfoCache().getString("BIND_CODE", ""));
            inviteDetail.setStatus(0);
            inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            inviteDetail.setIp("");
            inviteDetail.setCustomerId(getInviteCustomerInfo(inviteId).getString("CUSTOMER_ID", ""));
            inviteDetail.setAcceptCustomerId(acceptCustomerId);
            inviteDetail.setIsnew(1);
            inviteDetail.setFundsStatus(0);
            sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE," +
                    "CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP" +
                    ",STATUS,ISNEW,FUNDS_STATUS) values('" +
                    escapeSql(inviteId) + "','" + inviteDetail.getCreateTime() + "'" +
                    ",'" + inviteDetail.getBindCode() + "',(SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(inviteId) + "')" +
                    ",'" + escapeSql(acceptCustomerId) + "','" + inviteDetail.getIp() + "'," + inviteDetail.getStatus()
                    + "," + inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus() + ")";
            try {
                log.info("新用户邀请记录:" + sql);
                // Exceptions from the insert are swallowed, leaving the result false.
                temp = getSqlExecutor().executeUpdate(sql) >= 1;
                if (temp) {
                    log.info("新用户写入帮忙记录成功,acceptCustomerId=" + acceptCustomerId + ",INVITE_ID=" + inviteId);
                } else {
                    log.error("新用户写入帮忙记录失败,acceptCustomerId=" + acceptCustomerId + ",INVITE_ID=" + inviteId);
                }
            } catch (Exception e) {
            }
        } else {
            log.info("用户邀请记录已经存在:acceptCustomerId=" + acceptCustomerId + ",inviteId=" + inviteId);
        }
        return temp;
    }

    /**
     * Turns a pre-registered row into a real help: pops the next amount and adds it to the total
     * the same way as createInviteDetail, then sets FUNDS_STATUS and clears ISNEW with an UPDATE
     * instead of an insert. It is synchronized on the same monitor as createInviteDetail.
     */
    private synchronized Boolean updateInviteDetail4New(String inviteId, String acceptCustomerId, String oppenId) {
        Boolean temp = false;
        List<Long> list = setJoinAmout(inviteId);
        Long amount = list.get(0);
        list.remove(0);
        SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:Amout:" + inviteId, list, 72 * 60 * 60);

        Double joinAmount = getCurrentAmount(inviteId);
        joinAmount = joinAmount + amount;
        SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:" + inviteId + ":Join:Amount", joinAmount);
        String sql = "UPDATE t_mall_active_invite_detail set FUNDS_STATUS=" + amount.intValue() + ",ISNEW=0  where INVITE_ID='" + escapeSql(inviteId) + "' and ACCEPT_CUSTOMER_ID='" + escapeSql(acceptCustomerId) + "'";
        try {
            log.info("修改新用户邀请记录，sql=" + sql);
            temp = getSqlExecutor().executeUpdate(sql) >= 1;
            // Zero rows updated counts as failure, and the popped amount and the total are
            // restored as in createInviteDetail.
            if (!temp) {
                list.add(amount);
                SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:Amout:" + inviteId, list, 72 * 60 * 60);
                SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:" + inviteId + ":Join:Amount", joinAmount - amount);
            } else {
                pushMessage(oppenId, amount.intValue(), inviteId);//给帮忙人推送消息
                pushMessage(inviteId, acceptCustomerId, amount.intValue());//给邀请人推送消息
            }
        } catch (Exception e) {
            log.error("帮忙失败,错误消息:" + e.getMessage());
            list.add(amount);
            SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:Amout:" + inviteId, list, 72 * 60 * 60);
            SpyMemcachedUtil.getInstance().put("Coupon:Growth:Plan:" + inviteId + ":Join:Amount", joinAmount - amount);
        }
        return temp;
    }

    /**
     * 给邀请人发消息
     */
    public ServiceResult pushMessage(String inviteId, String customerId, Integer amount) {
        // Sends the inviter a progress message about the help just recorded; the text depends on
        // where the running total stands relative to the maximum.
        ServiceResult serviceResult = new ServiceResult();
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.CUSTOMER_ID from t_mall_active_invite ai " +
                "join t_mall_customer c on c.CUSTOMER_ID=ai.CUSTOMER_ID " +
                " where ai.INVITE_ID='" + escapeSql(inviteId) + "' LIMIT 1";
        try {
            Record record = getSqlExecutor_Read().executeRecord(sql);
            t_mall_customer customer = this.queryEntity(t_mall_customer.class, customerId);
            String content = "你的好友已为您成功赢取{0}元，奶票已长大到{1}元。\n{2}";
            String unFinish = "";
            String prefixed = "";
            prefixed = GlobalConfig.get().getString("server.web.host");
            unFinish = "<a href='https://" + prefixed + "/active/act_milk_growth/pay_success.html?inviteId=" + inviteId + "'>点点点这里继续邀请好友帮忙>></a>";
            String finish = "你的红包已经长大到{0}元，下单立即减扣。";
            // The running total already includes this help, because the callers update the cache
            // before calling here.
            Double currentAmount = this.getCurrentAmount(inviteId);
            String temp = "";
            float total = getActiveAmount().floatValue() + currentAmount.floatValue();
            log.info("帮忙金额增长到了:" + currentAmount.intValue());
            // Example with fee 5 and maximum 20: a total of 20 sends the "finished" text and a
            // coupon worth 25 through sendCoupon. A total of 12 after a help of 3 sends "won 3,
            // grown to 17". A total above 20 returns an error and sends nothing.
            if (currentAmount.intValue() == getActiveTotalAmount().intValue()) {
                finish = MessageFormat.format(finish, total);
                finish += "<a href='https://" + prefixed + "/active/act_milk_growth/exchange.html?inviteId=" + inviteId + "'>赶快点点点这里进入商城购买吧!>></a>";
                content = finish;
                //给红包
                sendCoupon(record.getString("CUSTOMER_ID", ""), inviteId, total);
            } else if (currentAmount.intValue() >= getActiveTotalAmount().intValue()) {
                serviceResult.addErrorMessage("优惠券金额有误大于活动最大金额，金额：" + currentAmount.intValue());
                return serviceResult;
            } else {
                temp = unFinish;
                content = MessageFormat.format(content, amount, total, temp);
            }

            log.info("推送消息4: " + content);
            // No message is sent when the invite's customer row is not found; serviceResult then
            // stays the empty one, or the error from the branch above.
            if (record.size() > 0) {
                serviceResult = JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), record.getString("CHANNEL_CUSTOMER_ID", ""), content);
            }
        } catch (Exception e) {
            serviceResult.addErrorMessage("给邀请人推送消息出错" + e.getMessage() + ",sql=" + sql);
        }
        return serviceResult;
    }

    /**
     * 获取邀请人相关信息
     */
    private Record getInviteCustomerInfo(String inviteId) {
        // Returns the channel id, id and nickname of the invite's owner; createInviteDetail and
        // the helper message use it.
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.CUSTOMER_ID,c.NICK_NAME from t_mall_active_invite ai " +
                "join t_mall_customer c on c.CUSTOMER_ID=ai.CUSTOMER_ID where ai.INVITE_ID='" + escapeSql(inviteId) + "' LIMIT 1";
        return getSqlExecutor_Read().executeRecord(sql, 600);
    }

    /**
     * 给帮忙人发消息
     */
    private void pushMessage(String oppenId, Integer amount, String inviteId) {
        // Tells the helper how much they earned for the inviter, naming the inviter's nickname.
        // The fixed trailing text is then swapped for the same text wrapped in a link to the
        // campaign page. Failures are only logged.
        try {
            String content = MessageFormat.format("您成功为{0}赚到{1}元奶票啦！\n戳戳戳这里，参与活动，赢取会变大的超值奶票", getInviteCustomerInfo(inviteId).getString("NICK_NAME", ""), amount);
            content = content.replace("戳戳戳这里，参与活动，赢取会变大的超值奶票", "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_milk_growth/index.html'>戳戳戳这里，参与活动，赢取会变大的超值奶票>></a>");
            log.info("推送消息3: " + content);
            ServiceResult serviceResult = JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), oppenId, content);
            if (!serviceResult.success()) {
                log.error("给帮忙人发送消息失败,oppenId" + oppenId + ",inviteId=" + inviteId + ",amount=" + amount);
            }
        } catch (Exception e) {
            log.error("给帮忙好友推送消息时出错,oppenId:" + oppenId + ",amount:" + amount + ",错误消息:" + e.getMessage());
        }
    }

    /**
     * Tells a customer that the fee (getActiveAmount) went into their balance, with a link to the
     * balance page; the message goes to the channel id loaded from t_mall_customer.
     */
    private void pushMessage(String customerId) {
        try {
            String content = MessageFormat.format("阿偶！好友帮助长大的奶票未在7天内使用，奶票已缩减到本金{0}元放入您的优选账户。\n" +
                    "点点点这里查看我的余额>>", getActiveAmount().doubleValue());
            t_mall_customer customer = this.queryEntity(t_mall_customer.class, customerId);
            content = content.replace("点点点这里查看我的余额>>", "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/account/balance.html" + "'>点点点这里查看我的余额>></a>");
            log.info("推送消息1: " + content);
            ServiceResult serviceResult = JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), customer.getChannelCustomerId(), content);
            if (!serviceResult.success()) {
                log.error("给帮忙人发送消息失败,oppenId" + customer.getChannelCustomerId() + ",内容=" + content);
            }
        } catch (Exception e) {
            log.error("奶票减到5元提示消息,customerId" + customerId);
        }
    }


    /**
     * Sent after joinActive creates an invite; the trailing text is turned into a link to the
     * invite's pay_success page carrying its inviteId.
     */
    private void pushMessage4Buy(String oppenId, String inviteId) {
        try {
            String content = "恭喜你！已成功开启活动，奶票变大的最终金额会在活动结束后24h之内以优惠券的形式自动到账，使用期限为兑换后七日内。过期将缩减到本金5元放入您的优选余额账户中（点击「立即购买」-「我的余额」查询）点点点这里进入活动>>";
            content = content.replace("点点点这里进入活动>>", "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_milk_growth/pay_success.html?inviteId=" + inviteId + "'>点点点这里进入活动>></a>");
            log.info("推送消息2: " + content);
            ServiceResult serviceResult = JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), oppenId, content);
            if (!serviceResult.success()) {
                log.error("给帮忙人发送消息失败,oppenId" + oppenId + ",内容=" + content);
            }
        } catch (Exception e) {
            log.error("购买完后推送消息失败,oppenId" + oppenId);
        }
    }

    /**
     * The TITLE and CONTENT of the keyword row named 首单日期 serve as the start (inclusive) and end
     * (exclusive) of the CREATE_TIME window. The order also needs STATUS >= 3 and TOTAL_AMOUNT >=
     * 6, and its customer must hold no ticket from the fixed batch.
     */
    @Override
    public boolean checkFirstOrder4Today(String orderNo) {

        String sql = "SELECT k.TITLE,k.CONTENT from t_mall_weixin_keyword k where k.KEYWORD='首单日期'";
        Record record = getSqlExecutorExtend_Read().executeRecord(sql, 300);
        sql = "SELECT count(1) from t_mall_order_main om  where om.ORDER_MAIN_NO='" + escapeSql(orderNo) + "' and om.CREATE_TIME>='" + record.getString("TITLE", "") + "' " +
                "  and om.CREATE_TIME<'" + record.getString("CONTENT", "") + "' and om.`STATUS`>=3 and  om.TOTAL_AMOUNT>=6 " +
                " and  not EXISTS (SELECT 1 from t_mall_cashticket_customer c where c.TICKET_BATCH_ID='3134374329680110151' and c.CUSTOMER_ID=om.CUSTOMER_ID) ";
        log.info("查询首单且没领取过优惠券的sql=" + sql);
        int temp = Integer.valueOf(getSqlExecutorExtend_Read().executeScalar(sql).toString());
        if (temp >= 1) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null whatever the input.
     */
    @Override
    public Record getCitiesList(Record record){
        String sql = "";



        return  null;
    }



    /**
     * Returns 2 when the activity selected by bindcode is not open. Otherwise it uses the highest
     * STATUS among the customer's ACTIVE_TYPE 1 rows: 4 when opened and paid, 3 when opened but
     * unpaid, 1 when no positive status exists.
     */
    @Override
    public int getActiveStatus(Record record){
        if (!checkActive(record.getString("bindcode", ""))) {
            //活动不在有效期内
            return 2;
        }
        // Per-customer flag kept for 60*60*24*5 = 432000 seconds: 1 after return 3, 2 after return
        // 1. It is cleared before being rewritten, and it is left removed on return 4.
        String key = "city_crowdfund_flag:"+record.getString("customerId", "");
        String sql = "select max(status) status from t_mall_active_customer where ACTIVE_TYPE=1 and CUSTOMER_ID='" + escapeSql(record.getString("customerId", "")) + "'";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            if(SpyMemcachedUtil.getInstance().get(key)!=null){
                SpyMemcachedUtil.getInstance().remove(key);

            }
            if(Integer.valueOf(o.toString())>=1){
                //已开启活动，再次判断是否购买过了
                sql = "select TOTAL_AMOUNT from t_mall_order_main where CUSTOMER_ID='" +escapeSql(record.getString("customerId", "")) + "'  and ACTIVE_NO='3158454055854626161'   and `STATUS`=16 ";
                RecordSet  activeRecordSet =getSqlExecutorExtend_Read().executeRecordSet(sql);
                if(activeRecordSet.size()>=1){
                    //已开过活动，并且已购买
                    return 4;
                }
                //已开过活动，状态为未购买
                SpyMemcachedUtil.getInstance().put(key,1,60*60*24*5);
                return 3;
            }
            SpyMemcachedUtil.getInstance().put(key,2,60*60*24*5);
            //已设置开活动状态,活动未开启
            return 1;
        }
        SpyMemcachedUtil.getInstance().put(key,2,60*60*24*5);
        return  1;
    }

    /**
     * Lists the cities whose name equals a QR code name of the activity with this bind code, with
     * province and QR bind code.
     */
    @Override
    public RecordSet getCrowdfundingCity(Record record){
        String sql = "SELECT c.CITY_NAME,c.CITY_ID,c.FIRST_PINYIN,p.PROVINCE_ID,p.PROVINCE_NAME,q.BIND_CODE  from t_sys_city c "+
                " JOIN t_sys_province p on c.PROVINCE_ID=p.PROVINCE_ID "+
                " JOIN t_mall_active_qrcode q on c.CITY_NAME=q.QRCODE_NAME "+
                " JOIN t_mall_active  a on a.ACTIVE_NO=q.ACTIVE_NO    "+
                "  where a.BIND_CODE='"+escapeSql(record.getString("bindcode", ""))+"' ";
        return getSqlExecutorExtend_Read().executeRecordSet(sql, 10*3600);

    }


    /**
     * Counts, per city QR code of the activity, the customers with STATUS >= 1 under the fixed
     * ACTIVE_NO. The left join keeps cities with none, whose count is 0.
     */
    @Override
    public RecordSet getCrowdfundList(Record record){
        RecordSet recordSet = new RecordSet();
        String sql = "SELECT BIND_CODE,CITY_ID,QRCODE_NAME CITY_NAME," +
                "SUM(case when (T.`STATUS`>=1 and T.ACTIVE_NO='3158454055854626161') " +
                "then 1 else 0 end ) Num " +
                " from  (SELECT q.BIND_CODE,c.CITY_ID,q.QRCODE_NAME,cc.ORDER_MAIN_NO,cc.ACTIVE_NO,cc.`STATUS` "+
                                                  "from t_sys_city c "+
                                                    " JOIN t_sys_province p on c.PROVINCE_ID=p.PROVINCE_ID "+
                                                    " left JOIN t_mall_active_customer cc on cc.CITY_ID=c.CITY_ID "+
                                                    " JOIN t_mall_active_qrcode q on  c.CITY_NAME=q.QRCODE_NAME "+
                                                   " JOIN t_mall_active  a on a.ACTIVE_NO=q.ACTIVE_NO   "+
                                                     " where a.BIND_CODE='"+escapeSql(record.getString("bindcode", ""))+"')  T "+
                " GROUP BY  BIND_CODE,CITY_ID,QRCODE_NAME ";
        recordSet = getSqlExecutorExtend_Read().executeRecordSet(sql, 300);
        for (Record item:recordSet){
            // onlyDay is the number of seconds from now to the activity END_TIME divided by 86400;
            // 172800 seconds left gives 2. getActiveRecord is queried again for every row.
            item.put("onlyDay",DateUtils.getDateDiffSecond( DateUtils.now(),getActiveRecord(record.getString("bindcode", "")).getString("END_TIME", ""))/(60*60*24));
            // The 市 suffix is removed from city names, so 某某市 is shown as 某某.
            item.put("CITY_NAME",item.getString("CITY_NAME","").replace("市",""));
        }
        return recordSet;
    }

    @Override
    public Record getActiveRecord(String bindcode){
        // Returns the whole activity row for a bind code, or an empty Record when none matches.
        String sql = "SELECT a.* from t_mall_active a where a.BIND_CODE='"+escapeSql(bindcode)+"'";
        return getSqlExecutorExtend_Read().executeRecord(sql);
    }

    @Override
    public Record getValueByName(String name,String key){
        // Looks up a dictionary value by type name and key. sendcashticket and applyRefund read
        // the amount and threshold of 城市众筹 from it.
        String sql = "SELECT d.DICTIONARY_NAME from t_mall_dictionary d "+
                        " JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID "+
                        " where t.TYPE_NAME='"+escapeSql(name)+"' and d.DICTIONARY_KEY='"+escapeSql(key)+"' "+
                        " LIMIT 1 ";
        return getSqlExecutorExtend_Read().executeRecord(sql, 10*60);

    }

    @Override
    public  int sendcashticket(String customerId,String bindcode,String versionDetailId) {
        //判断客户是否已支付
        String sql = "SELECT 1 from t_mall_order_main om  " +
                " where om.ACTIVE_NO='3158454055854626161' and om.CUSTOMER_ID='" + escapeSql(customerId) + "' " +
                " and om.TOTAL_AMOUNT="+getValueByName("城市众筹","1").getString("DICTIONARY_NAME","1")+" and om.`STATUS`=16 ";
        boolean exists = exists(sql);
        if  (exists){
            return 1;
        }else {
            log.error("用户未支付 " + customerId + ",bindcode=" + bindcode + ",versionDetailId=" + versionDetailId);
            return 2;

        }
    }

    /**
     * Returns paid (STATUS 16) orders of class 2 under the record's bindcode, joined to
     * t_mall_order, so an order with several sub-orders appears once per sub-order.
     */
    private RecordSet getActiveOrderList(Record record){
        String sql="SELECT om.ORDER_MAIN_NO,o.ORDER_NO,om.TOTAL_AMOUNT from t_mall_order_main om  "+
                "   JOIN t_mall_order o on o.ORDER_MAIN_NO=om.ORDER_MAIN_NO "+
                "   where om.BIND_CODE='"+escapeSql(record.getString("bindcode", ""))+"'  and om.`STATUS`=16 "+
                " and om.ORDER_CLASS=2 ";
        return getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    /**
     * Once the job time passes the crowdfunding END_TIME, refunds the paid orders of every city
     * whose count is below the threshold. It then sets the activity's STATUS to 0.
     */
    @Override
    public void applyRefund(String date){
        String sql = "SELECT a.END_TIME from t_mall_active a where a.BIND_CODE='3158454055854590592' and a.STATUS=1 "+
                        " limit 1 ";
        Date endCrowdfundfundDate =null;
        DateFormat df   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            // date must match yyyy-MM-dd HH:mm:ss. A parse failure is printed and ends the method
            // without changes.
            Date jobDate = df.parse(date);

            Record result = getSqlExecutorExtend_Read().executeRecord(sql);
            // The query only matches STATUS 1, so after the UPDATE below sets STATUS 0, later runs
            // find no END_TIME and refund nothing more.
            if(StringUtil.isNotEmpty(result.getString("END_TIME"))){
                endCrowdfundfundDate = df.parse(result.getString("END_TIME"));
                if(jobDate.after(endCrowdfundfundDate)){
                    //开始退款
                    if(exists(sql)){

                        Record record =new Record();
                        record.put("bindcode","3158454055854590592");
                        // City threshold from dictionary 城市众筹/2, falling back to 2500.
                        int num = GlobalLogics.getMallGrowthPlanLogic().getValueByName("城市众筹", "2").getInteger("DICTIONARY_NAME",2500);
                        RecordSet recordSet = getCrowdfundList(record);
                        for (Record item:recordSet){
                            // Only cities below the threshold are refunded; with 2500, a city at
                            // 2499 is refunded and one at 2500 is not.
                            if(item.getInt("Num")<num){
                                RecordSet refundRecordSet = getActiveOrderList(item);
                                for (Record itemRefund:refundRecordSet){
                                    itemRefund.put("SEL_REASON","城市众筹退款");
                                   ServiceResult serviceResult = GlobalLogics.getRedPackets().applyRefund(itemRefund);
                                   if(serviceResult.success()){
                                       log.info("申请订单退款完成" + itemRefund.toString());
                                   }else {
                                       log.error("申请订单退款失败" + itemRefund.toString());
                                   }
                                }
                            }



                        }




                    }
                    // STATUS is set to 0 whenever the job time is past END_TIME, whether or not
                    // refunds ran or succeeded.
                    sql =" UPDATE t_mall_active set STATUS=0 where BIND_CODE='3158454055854590592'";
                    getSqlExecutorExtend().executeUpdate(sql);

                }

            }
        }catch (ParseException e) {
            e.printStackTrace();
        }



    }


    /**
     * True when the customer has an ACTIVE_TYPE 1 row with STATUS >= 1.
     */
    @Override
    public boolean checkIsJoinFiveActive(String customerId) {
        String sql ="SELECT 1 from t_mall_active_customer c where c.CUSTOMER_ID='"+escapeSql(customerId)+"'   and c.ACTIVE_TYPE=1 and c.`STATUS`>=1";
        return exists(sql);

    }

    /**
     * Lists the nickname and avatar of everyone recorded as invited by this customer under the
     * given bind code, in no stated order.
     */
    @Override
    public RecordSet getInviteRecordList(Record record) {
        String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL from t_mall_active_invite_detail aid "+
                     " JOIN t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID "+
                     " where aid.BIND_CODE='" + escapeSql(record.getString("bindcode", "")) + "' "+
                     " and aid.CUSTOMER_ID='" + escapeSql(record.getString("customerId", ""))+"' ";
        return getSqlExecutorExtend_Read().executeRecordSet(sql);

    }

    /**
     * Returns INVITE_COUNT of the customer's invite under the bind code, or 0 when there is no
     * row.
     */
    @Override
    public Integer getInviteNum(Record record) {
        String sql = "SELECT ai.INVITE_COUNT from t_mall_active_invite ai where ai.BIND_CODE='"+escapeSql(record.getString("bindcode", ""))+"' and ai.CUSTOMER_ID='"+escapeSql(record.getString("customerId", ""))+"' ";
        Object o = getSqlExecutorExtend_Read().executeScalar(sql);
        return Integer.valueOf(o == null ? "0" : o.toString());

    }

    /**
     * Returns the highest STATUS of the customer's ACTIVE_TYPE 12 rows for the bind code as a
     * string, or "0" when none is found.
     */
    @Override
    public Record isjoinactive(Record record){
        String sql = "select max(status) status from t_mall_active_customer where ACTIVE_TYPE=12 and CUSTOMER_ID='" + escapeSql(record.getString("customerId", "")) + "' and BIND_CODE='" + escapeSql(record.getString("bindcode", "")) + "' ";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            return Record.of("status", o.toString());
        }
        return Record.of("status", "0");
    }

    /**
     * Pays a share-count prize: needs an ACTIVE_TYPE 12 row with STATUS 1 and returns status 0
     * with a message otherwise. On a successful ticket it marks the invites prized and the
     * customer row STATUS 2 in one transaction.
     */
    @Override
    public Record getActivePrize(Record paraRecord) {

        if(!exists("SELECT 1 from t_mall_active_customer c where c.ACTIVE_TYPE=12 and c.CUSTOMER_ID='"+escapeSql(paraRecord.getString("customerId", ""))+"' and c.BIND_CODE='"+escapeSql(paraRecord.getString("bindcode", ""))+"'   and c.`STATUS`=1"))
            return Record.of("status",0,"message","请参与活动后再兑奖");
        int defaultCount =0;
        String bindcode ="";
        Record activeCustomer = getSqlExecutorExtend_Read().executeRecord("SELECT q.GIVE_SHARE_COUNT from t_mall_active_qrcode q where q.BIND_CODE='"+escapeSql(paraRecord.getString("bindcode", ""))+"' ",300);
        // The count starts from the QR code's GIVE_SHARE_COUNT, or 0 when the QR row is missing.
        if(activeCustomer.size()>0)
            defaultCount = (int) activeCustomer.getInt("GIVE_SHARE_COUNT");
        String sql="select SUM(ai.INVITE_COUNT) INVITE_COUNT from t_mall_active_invite ai where ai.IS_PRIZE=0 and ai.CUSTOMER_ID='"+escapeSql(paraRecord.getString("customerId", ""))+"'   and BIND_CODE='"+escapeSql(paraRecord.getString("bindcode", ""))+"' ";
        Record record =getSqlExecutor_Read().executeRecord(sql);
        if(record.size()>=1){
            // Each unprized invite counts twice. With GIVE_SHARE_COUNT 3 and 4 invites the count
            // is 3 + 8 = 11; with 5 and 6 invites it is 17.
            defaultCount += (record.getInteger("INVITE_COUNT", 0)*2);
        }
        // The ticket's QR code is chosen by the count capped at 15, so 17 selects "15". USED_COUNT
        // below still grows by the uncapped count.
        bindcode=GlobalLogics.getMallStackeActive().getQrcode(paraRecord.getString("bindcode", ""),defaultCount> 15? "15":defaultCount+"");
        ServiceResult result=GlobalLogics.getMallCashTicketLogic().sendCashticket(paraRecord.getString("customerId", ""),bindcode);
        if(result.success()){
            List<String> updateSql=new ArrayList<>();
            // In MySQL a single-table UPDATE applies its assignments left to right, so
            // BALANCE_COUNT is computed from the already-increased USED_COUNT.
            updateSql.add("update t_mall_active_invite set IS_PRIZE=1,PRIZE_TIME='"+DateUtils.now()+"',USED_COUNT=USED_COUNT+"+defaultCount+",BALANCE_COUNT=INVITE_COUNT-USED_COUNT where ACTIVE_TYPE=12  and CUSTOMER_ID='"+escapeSql(paraRecord.getString("customerId", ""))+"'  and BIND_CODE='"+escapeSql(paraRecord.getString("bindcode", ""))+"' ");
            updateSql.add("update t_mall_active_customer set status=2  where ACTIVE_TYPE=12 and CUSTOMER_ID='"+escapeSql(paraRecord.getString("customerId", ""))+"' and BIND_CODE='"+escapeSql(paraRecord.getString("bindcode", ""))+"'  ");
             result=getSqlExecutorExtend().updateWithTrans(updateSql);
        }
        return Record.of("status",result.success()?1:0,"message",result.getFirstErrorMessage());

    }

    /**
     * Same as isjoinactive but for ACTIVE_TYPE 1 rows of the customer, with no bind code filter.
     */
    @Override
    public Record isJoinActive(String customerId) {
        String sql = "select max(status) status from t_mall_active_customer where ACTIVE_TYPE=1 and CUSTOMER_ID='" + escapeSql(customerId) + "'";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            return Record.of("status", o.toString());
        }
        return Record.of("status", "0");
    }

    /**
     * Returns the customer's first scan evaluation row, or an empty Record when there is none.
     */
    @Override
    public Record getEvaluate(String customerId) {
        Record  record = new Record();
        record = getSqlExecutorExtend_Read().executeRecord("SELECT * from t_mall_scan_evaluate e where e.CUSTOMER_ID='"+escapeSql(customerId)+"' LIMIT 1 ");
        return record;
    }

    /**
     * Inserts one evaluation row with bind code, customer, current time and text, and returns
     * whether a row was written.
     */
    @Override
    public boolean saveEvaluate(Record record) {
        String sql=" INSERT INTO t_mall_scan_evaluate "+
                "  (BIND_CODE,CUSTOMER_ID,CREATE_TIME,EVALUATE)  "+
                " VALUES  "+
                "  ({0},{1},{2},{3}) ";

        // The quoted values are MessageFormat arguments, not part of the pattern, so quotes
        // already doubled by escapeSql are inserted literally.
        sql= MessageFormat.format(sql
                ,"'"+escapeSql(record.getString("bindcode", ""))+"'"
                ,"'"+escapeSql(record.getString("customerId", ""))+"'"
                ,"'"+ DateUtils.now()+"'"
                ,"'"+ escapeSql(record.getString("evaluate",""))+"'");
        return getSqlExecutorExtend().executeUpdate(sql)>=1;


    }

    /**
     * Backslashes are doubled first, then single quotes, so a quote's doubling is not altered by
     * the backslash step; it's becomes it''s. A null input comes back null and prints as null when
     * concatenated.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }


}
