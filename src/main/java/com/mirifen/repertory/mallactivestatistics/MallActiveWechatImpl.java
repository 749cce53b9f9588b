/*
 * Runs a mall marketing activity looked up by its bind code, storing it all in SQL tables through
 * the base class's read and write executors. startActive checks the activity's time window, any
 * required payment and any earlier joining, in that order, before it inserts an invite row for the
 * caller. createInviteDetail then records a friend accepting that invite. The other public methods
 * read share settings or activity data, or send a cash ticket through another logic object. Every
 * query is built by joining strings, with each outside value passed through escapeSql.
 */
package com.mirifen.repertory.mallactivestatistics;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.t_mall_active_invite_detail;

import java.sql.Timestamp;

public class MallActiveWechatImpl extends SQLExecutorBase implements MallActiveWechatLogic, Initializable {


    /**
     * Overwritten by startActive and createInviteDetail on each call and used only in their log
     * and message text, so calls sharing one instance share this value.
     */
    private String bindCode;

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside a single-quoted SQL
     * literal, e.g. O'Neil becomes O''Neil; null stays null.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the newest t_mall_active row for the "bindcode" parameter, or an empty Record if the
     * query throws. Each call runs the query again; startActive and its checks call it several
     * times per request.
     */
    @Override
    public Record getActiveInfo(QueryParams qp) {
        Record record = new Record();
        try {
            String sql = "select a.* from t_mall_active a " +
                    "  where a.BIND_CODE='" + escapeSql(qp.getString("bindcode", "")) + "' ORDER BY a.create_time desc LIMIT 1 ";
            return this.getSqlExecutor_Read().executeRecord(sql, 600);
        } catch (Exception ex) {
            log.error("取地推活动缓存出错");
        }
        return record;

    }
    /*
    获取分享参数
     */
    @Override
    public BaseReponse<Record> getShareParam(QueryParams qp) {
        Record result = new Record();
        BaseReponse<Record> baseReponse = new BaseReponse<Record>();
        String sql = "SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE,wm.URL  from t_mall_active_qrcode q join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID   join t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO  where a.BIND_CODE='" + escapeSql(qp.getString("bindCode", "")) + "' order by q.ACTIVE_QRCODE_ID desc LIMIT 1 ";
        try {
            Record record = this.getSqlExecutor_Read().executeRecord(sql, 600);
            if (record.size() > 0) {
                baseReponse.setstatus(1);
                result.put("AUTHOR", record.getString("AUTHOR"));
                result.put("TITLE", record.getString("TITLE"));
                result.put("DIGEST", record.getString("DIGEST"));
                result.put("URL", record.getString("URL"));
                result.put("IMAGE_URL", "http://" + GlobalConfig.get().getString("server.web.host") + "" + record.getString("IMAGE_URL"));
                baseReponse.setData(result);
            } else {
                log.error("活动分享参数没有设置,sql=" + sql);
            }
        } catch (Exception ex) {
            baseReponse.setstatus(-1);
            log.error("获取活动分享信息出错" + sql);
        }
        return baseReponse;
    }

    /**
     * Status codes: 2 outside the time window, 3 payment required but not found, 4 already joined
     * with the earlier invite ID as data, 1 invite created with its new ID, -1 insert or query
     * failure. The checks must run in this order so an expired activity is never inserted.
     */
    @Override
    public BaseReponse<String> startActive(Context ctx, QueryParams qp) {
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        this.bindCode = qp.getString("bindcode", "");
        try {
            // Errors thrown by checkActive, checkPay or checkJoin are caught below and give status
            // -1.
            if (!this.checkActive(qp)) {
                baseReponse.setmsg("已过期");
                baseReponse.setstatus(2);
                log.info(bindCode + "已过期");
                return baseReponse;
            }
            if (this.checkPay(ctx, qp)) {
                baseReponse.setmsg("未支付");
                baseReponse.setstatus(3);
                log.info(bindCode + "未支付" + this.getActiveInfo(qp).getDecimal("PAYAMOUNT") + "块钱参与活动,customerId=" + ctx.getUser_id());
                return baseReponse;
            }

            // A non-empty result means the caller already has an invite for this activity;
            // returning it keeps one invite per customer and activity.
            String temp = this.checkJoin(ctx.getUser_id(), qp);
            if (StringUtil.isNotEmpty(temp)) {
                baseReponse.setmsg("");
                log.info(bindCode + "活动已参与,customerId=" + ctx.getUser_id());
                baseReponse.setstatus(4);
                baseReponse.setData(temp);
                return baseReponse;
            }
            // The qrcode ID and all counters, the prize flag and the activity type start at 0;
            // ACTIVE_NO and BIND_CODE come from the stored activity row, not from the request.
            String inviteId = String.valueOf(RandomUtils.generateId());
            String sql = "insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) values('" + inviteId + "','" +
                    escapeSql(this.getActiveInfo(qp).getString("ACTIVE_NO", "")) + "'," +
                    +0 + ",'" +
                    escapeSql(this.getActiveInfo(qp).getString("BIND_CODE", "")) + "','" +
                    escapeSql(ctx.getUser_id()) + "'," +
                    0 + "," + 0 + "," + 0 + ",'" +
                    DateUtils.now() + "'," + 0 + "," + 0 + "," + 0 + ")";
            long res = this.getSqlExecutor().executeUpdate(sql);
            if (res >= 1) {
                baseReponse.setmsg("");
                log.info(bindCode + "开启活动记录创建成功,inviteId=" + inviteId + ",customerId=" + ctx.getUser_id());
                baseReponse.setData(inviteId);
                baseReponse.setstatus(1);
            } else {
                baseReponse.setmsg(bindCode + "开启活动记录创建失败");
                log.info(bindCode + "开启活动记录创建失败,inviteId=" + inviteId + ",customerId=" + ctx.getUser_id());
                baseReponse.setData(inviteId);
                baseReponse.setstatus(-1);
            }
        } catch (Exception ex) {
            baseReponse.setmsg(bindCode + "开启活动记录创建失败");
            log.error(bindCode + "开启活动记录创建失败,错误原因=" + ex.getMessage() + ",customerId=" + ctx.getUser_id());
            baseReponse.setData("活动开启失败");
            baseReponse.setstatus(-1);
        }

        return baseReponse;
    }

    /*
      好友加入，创建队友关系
       */
    @Override
    public BaseReponse<String> createInviteDetail(Context ctx, QueryParams qp) {
        String inviteId = qp.getString("inviteId", "");
        String customerId = ctx.getUser_id();
        this.bindCode = qp.getString("bindCode", "");
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        log.info("createInviteDetail bindCode:" + bindCode);
        String temp = this.checkIsExist(inviteId, customerId);
        if (StringUtil.isEmpty(temp)) {
            if (createInviteDetail(inviteId, 0, customerId, qp)) {
                baseReponse.setstatus(1);
                String sql = "SELECT aid.INVITE_DETAIL_ID from t_mall_active_invite_detail aid where  aid.INVITE_ID='" + escapeSql(inviteId) + "' and FUNDS_STATUS=0 and aid.ACCEPT_CUSTOMER_ID ='" + escapeSql(customerId) + "' ORDER BY aid.INVITE_DETAIL_ID desc LIMIT 1";
                Object object = this.getSqlExecutor_Read().executeScalar(sql);
                if (object != null) {
                    baseReponse.setData(object.toString());
                    baseReponse.setstatus(1);
                    return baseReponse;
                }
            }
        }
        baseReponse.setstatus(2);
        baseReponse.setData(temp);
        return baseReponse;
    }

    /*
      创建队友关系，这里记录被邀请人
       */
    Boolean createInviteDetail(String inviteId, Integer isnew, String customerId, QueryParams qp) {
        t_mall_active_invite_detail InviteDetail = new t_mall_active_invite_detail();
        // The entity is used only to carry values into the SQL text; its bind code is set here,
        // but the insert reads "bindCode" from qp instead.
        InviteDetail.setBindCode(qp.getString("bindcode", ""));
        InviteDetail.setAcceptCustomerId(customerId);
        InviteDetail.setStatus(0);
        // CREATE_TIME is written as the Timestamp's string form.
        InviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        InviteDetail.setIp("");
        InviteDetail.setIsnew(0);
        InviteDetail.setFundsStatus(isnew);
        String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS) values('" + escapeSql(inviteId)
                + "','" + InviteDetail.getCreateTime() + "','" + escapeSql(qp.getString("bindCode", "")) + "',(SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(inviteId) + "'),'" +
                escapeSql(InviteDetail.getAcceptCustomerId()) + "','" +
                escapeSql(InviteDetail.getIp()) + "'," +
                InviteDetail.getStatus() + "," +
                InviteDetail.getIsnew() + "," +
                InviteDetail.getFundsStatus() + ")";
        try {
            long result = this.getSqlExecutor().executeUpdate(sql);
            return result > 0;
        } catch (Exception ex) {
            log.info("创建邀请关系时出错," + "sql=" + sql + ex.getMessage());
            return false;
        }
    }

    /*
   判断关系是否存在
    */
    String checkIsExist(String inviteId, String customerId) {
        String sql = "SELECT aid.INVITE_DETAIL_ID from t_mall_active_invite_detail aid where aid.INVITE_ID='" + escapeSql(inviteId) + "' and aid.ACCEPT_CUSTOMER_ID='" + escapeSql(customerId) + "'  ORDER BY aid.CREATE_TIME desc  LIMIT 1";
        Object object;
        try {
            // Reads through the write executor rather than the read one used elsewhere.
            object = this.getSqlExecutor().executeScalar(sql);
            return object == null ? "" : object.toString();
        } catch (NumberFormatException ex) {
            log.error("判断邀请记录存在不存在时出错:sql=" + sql + ",err=" + ex.getMessage());
            return "";
        }
    }

    /**
     * Status 1 means the query ran, even when the Record is empty; 2 means it threw. BIND_CODE
     * here is the qrcode row's code, while A_CODE is the activity's.
     */
    @Override
    public BaseReponse<Record> getAcitveBindCodeInfo(Context ctx, QueryParams qp) {
        String sql = "select aq.BIND_CODE,a.ACTIVE_NO,a.BIND_CODE A_CODE from t_mall_active a join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO where a.BIND_CODE='" + escapeSql(qp.getString("bindcode", "")) + "' ORDER BY a.create_time desc LIMIT 1 ";
        BaseReponse<Record> baseReponse = new BaseReponse<Record>();
        try {
            Record record = this.getSqlExecutor_Read().executeRecord(sql, 600);
            baseReponse.setData(record);
            baseReponse.setstatus(1);
        } catch (Exception ex) {
            log.error("获取活动信息出错，sql=" + sql + ",错误消息:" + ex.getMessage());
            baseReponse.setstatus(2);
        }
        return baseReponse;
    }

    /**
     * Sends a cash ticket using the qrcode row's bind code from getAcitveBindCodeInfo, giving
     * status 1 on success and 2 on failure or error. If that lookup did not give status 1, an
     * unset response is returned and nothing is sent.
     */
    @Override
    public BaseReponse<String> sendCoupon(Context ctx, QueryParams qp) {
        String customerId = ctx.getUser_id();
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        BaseReponse<Record> recordReponse = this.getAcitveBindCodeInfo(ctx, qp);
        if (recordReponse.getstatus() == 1) {
            // An empty lookup Record makes this "", and that empty code is still passed to
            // sendCashticket.
            String bindCode = recordReponse.getData().getString("BIND_CODE", "");
            try {
                ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindCode);
                if (!serviceResult.success()) {
                    log.info("答题活动 发放优惠券失败: customerId=" + customerId + ",bindCode=" + bindCode);
                    log.error("customerId=" + ctx.getUser_id() + "," + serviceResult.getFirstErrorMessage());
                    baseReponse.setstatus(2);
                    return baseReponse;
                } else {
                    log.info("答题活动 发放优惠券成功: customerId=" + customerId + ",bindCode=" + bindCode);
                    baseReponse.setmsg("ok");
                    baseReponse.setstatus(1);
                    baseReponse.setData("");
                    return baseReponse;
                }
            } catch (Exception ex) {
                log.info("答题活动 发放优惠券失败: customerId=" + customerId + ",bindCode=" + bindCode);
                log.error("答题活动发放优惠券失败 customerId=,bindCode=" + bindCode + "," + ctx.getUser_id() + ",应用程序出错,错误消息:" + ex.getMessage());
                baseReponse.setstatus(2);
                return baseReponse;
            }
        }
        return baseReponse;
    }

    /*
 验证活动（时间）
  */
    private Boolean checkActive(QueryParams qp) {
        String sql = "select count(1) from t_mall_active where BIND_CODE='" + escapeSql(qp.getString("bindcode", "")) + "' and BEGIN_TIME<='" + DateUtils.now() + "' and END_TIME>='" + DateUtils.now() + "' and STATUS=1";
        return Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql, 600).toString()) > 0;
    }

    /*
    验置是否支付，未支付看（金额）
     */
    private Boolean checkPay(Context ctx, QueryParams qp) {
        if (this.getActiveInfo(qp).getDecimal("PAYAMOUNT").doubleValue() > 0) {//未支付情况下，验证金额
            String sql = "SELECT count(*) from t_mall_order_main om where om.`STATUS`=16 and om.TOTAL_AMOUNT=" + this.getActiveInfo(qp).getDecimal("PAYAMOUNT").doubleValue() + " and om.BIND_CODE='" + escapeSql(qp.getString("bindcode", "")) + "' and om.CUSTOMER_ID='" + escapeSql(ctx.getUser_id()) + "'";
            log.info("检查是否支付" + this.getActiveInfo(qp).getDecimal("PAYAMOUNT").doubleValue() + "块钱" + sql);
            return Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString()) == 0;
        }
        return false;
    }

    /*
    验证用户是否参与过活动
     */
    private String checkJoin(String customerId, QueryParams qp) {
        String sql = "SELECT ai.INVITE_ID  from t_mall_active_invite ai  where ai.CUSTOMER_ID='" + escapeSql(customerId) + "' and ai.ACTIVE_NO='" + escapeSql(this.getActiveInfo(qp).getString("ACTIVE_NO")) + "' ORDER BY  ai.CREATE_TIME desc LIMIT 1  ";
        log.info("检查是否参与活动,sql=" + sql);
        Object o = this.getSqlExecutor_Read().executeScalar(sql);
        return o == null ? "" : o.toString();
    }
}
