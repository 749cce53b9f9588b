/*
 * Manages customer accounts: finding or creating customer rows from WeChat, mini-program, app and
 * mobile-code logins, keeping the per-platform openid table in step, and issuing the random SIGN
 * that serves as both login ticket and cookie value. Logins cache a Context in memcached under the
 * ticket's hashCode plus an access-source number; getPassPort reads that entry and rebuilds it
 * from the database on a miss, while clearContext, UnSubscribe, mergeCustomer and logOut overwrite
 * or evict it. Mobile flows chain together: sendMobileValidate caches a four-digit code that
 * bindMobile, webLogin, appLogin, validateMobile and updateMobile read back, and binding or
 * changing a number merges the other accounts that hold it.
 */
package com.mirifen.repertory.mallcustomer;

import com.alibaba.fastjson.JSON;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.util.AESUtil;
import com.mirifen.basedevss.base.util.AESUtil2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.PasswordUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.customer.WebLoginEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_openid;
import com.mirifen.entity.t_mall_error_history;
import com.mirifen.entity.t_mall_feedback;
import com.mirifen.entity.wechat.WechatAccessTokenEntity;
import com.mirifen.enums.CustomerConstants;
import com.mirifen.enums.DictionaryTypeConstants;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.weixinapi.core.AppEntity;
import com.mirifen.weixinapi.core.MiniProgramEntity;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.model.user.MiniProgramUserBaseInfo;
import com.mirifen.weixinapi.wxbase.wxtoken.JwTokenAPI;
import com.mirifen.weixinapi.wxreceivemsg.entity.Event;
import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;
import com.mirifen.weixinapi.wxuser.user.JwUserAPI;
import com.mirifen.weixinapi.wxuser.user.model.MiniProgramuser;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Inherits the getSqlExecutor, queryEntity, exists and insertIdentity helpers from
 * SQLExecutorBase. Several methods call back through GlobalLogics.getMallCustomerLogic() instead
 * of this, so the registered logic instance handles those nested calls, such as wechatLogin,
 * createUser, clearContext, updateCustomer and updateCustomerMobileFlag.
 */
public class MallCustomerImpl extends SQLExecutorBase implements MallCustomerLogic, Initializable {
    /**
     * Name of the cookie that carries the customer's SIGN. It is read once, when the class loads,
     * from the cookie.name setting with a built-in default, and login, getPassPort, log404,
     * webLogin and logOut all share it.
     */
    private static String loginCookieName = GlobalConfig.get().getString("cookie.name", "lechuncccookienew");

    /**
     * Stores one client-reported error in t_mall_error_history. The user is identified only by the
     * raw login-cookie value, or an empty string when the cookie is absent, so a row can be tied
     * to a ticket but not directly to a CUSTOMER_ID. user_agent defaults to an empty string, and
     * the other parameters are stored as QueryParams returns them.
     */
    @Override
    public void log404(HttpServletRequest request, QueryParams qp) {
        String refrerrer = qp.getString("referrer");
        String url = qp.getString("url");
        Cookie cookie = Cookies.getCookie(request, loginCookieName);
        String cookieValue = "";
        if (cookie != null) {
            cookieValue = cookie.getValue();
        }
        String errCode = qp.getString("errCode");
        String errMsg = qp.getString("errMsg");
        String source = qp.getString("source");
        t_mall_error_history h = new t_mall_error_history();

        h.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        h.setDeviceIp(request.getRemoteAddr());
        h.setErrcode(errCode);
        h.setErrmsg(errMsg);
        h.setSource(source);
        h.setUrl(url);
        h.setUserAgent(qp.getString("user_agent", ""));
        h.setUserSign(cookieValue);
        h.setRefrerrer(refrerrer);
        h.setData(qp.getString("data"));
        insertIdentity(t_mall_error_history.class, h);

    }

    /**
     * Chooses the cookie domain. For the fixed local and internal host names it returns the
     * cookie.domain setting. Otherwise it drops the first label, so a.b.c gives b.c. A name with
     * no dot makes indexOf return -1, so start is 0 and the whole name is kept. A name whose only
     * dot is its last character leaves an empty string and falls back to the setting, as does any
     * exception, for example a null server name.
     */
    @Override
    public String getDomain(HttpServletRequest request) {
        try {
            String server = request.getServerName();
            if (server.contains("203.0.113.10") || server.contains("10.47.212.48") || server.contains("localhost")) {
                return GlobalConfig.get().getString("cookie.domain", "mall.example");
            } else {
                int start = server.indexOf(".") + 1;
                String domain = server.substring(start);
                if (domain.isEmpty()) {
                    domain = GlobalConfig.get().getString("cookie.domain", "mall.example");
                }
                return domain;
            }
        } catch (Exception ex) {
            return GlobalConfig.get().getString("cookie.domain", "mall.example");
        }

    }

    /**
     * Finds a customer by CHANNEL_CUSTOMER_ID and inserts one when none exists. The new row's
     * FX_ID takes the incoming object's customerId, while CUSTOMER_ID and LOGIN_NAME get one
     * freshly generated id. Either branch puts the resulting CUSTOMER_ID in DynamicData. A failed
     * insert returns updateWithTrans's result with DynamicData unset.
     */
    @Override
    public ServiceResult addCustomer_fengxuan(t_mall_customer customer) {
        ServiceResult result = new ServiceResult();
        String sql = "select CUSTOMER_ID from t_mall_customer where CHANNEL_CUSTOMER_ID='" + customer.getChannelCustomerId() + "'";
        Record r = getSqlExecutor().executeRecord(sql, null);
        String customerId = "";
        // An empty Record here is taken to mean no matching customer, which selects the insert
        // branch.
        if (r.size() == 0) {
            String sign = getNewCustomerSign();
            customerId = String.valueOf(RandomUtils.generateId());
            String vemail = "v" + RandomUtils.generateStrId() + "@mall.example";
            // TRUE_NAME and NICK_NAME are read unconditionally to double their quotes, so the
            // incoming customer must have both set.
            sql = "insert into t_mall_customer (CUSTOMER_ID,LOGIN_NAME,FX_ID,TRUE_NAME,NICK_NAME,CHANNEL_ID,CHANNEL_CUSTOMER_ID,SIGN,VEMAIL) values('"
                    + customerId + "','" + customerId + "','" + customer.getCustomerId() + "','" + customer.getTrueName().replace("'", "''") + "','" + customer.getNickName().replace("'", "''") + "','" + customer.getChannelId() + "','"
                    + customer.getChannelCustomerId() + "','" + sign + "','" + vemail + "')";
            result = getSqlExecutorExtend().updateWithTrans(sql);
            if (result.success()) {
                result.setDynamicData(customerId);
            }
        } else {
            customerId = r.getString("CUSTOMER_ID");
            result.setDynamicData(customerId);
        }
        return result;

    }

    /**
     * Entry point for a WeChat login. It rejects an openid that fails checkOpenID, then delegates
     * the find-or-create step to createUser and returns that result. When a customer comes back,
     * clearContext rewrites its cached Context so the next getPassPort sees the current profile.
     * The cookie is written only when a response is supplied. buidOnlineCustomer reaches this
     * method with a null request and response, and the null check also keeps getDomain from
     * receiving a null request.
     */
    @Override
    public ServiceResult wechatLogin(HttpServletResponse res, HttpServletRequest req, String openId, Wxuser wxuser) {
        ServiceResult result = new ServiceResult();
        if (!checkOpenID(openId)) {
            result.addErrorMessage("openid 格式错误");
            return result;

        }
        result = createUser(openId, wxuser);
        t_mall_customer customer = (t_mall_customer) result.getDynamicData();
        if (customer != null) {
            this.clearContext(customer.getCustomerId());
            if (res != null) {
                String cookieValue = customer.getSign();
                // The cookie value is the SIGN itself and lasts 86400 seconds, one day, whereas
                // webLogin sets 2592000 seconds, thirty days.
                Cookies.addCookie(res, this.getDomain(req), loginCookieName, cookieValue, 86400);
            }
        }
        return result;
    }

    /**
     * Concatenates two random UUIDs and strips their hyphens. Each UUID string has 36 characters
     * including 4 hyphens, so the result is 2 × 32 = 64 hex characters. createUser depends on this
     * length and regenerates any stored SIGN shorter than 60.
     */
    private String getNewCustomerSign() {
        String sign = UUID.randomUUID().toString() + UUID.randomUUID().toString();
        sign = sign.replace("-", "");
        return sign;
    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal; for
     * example, a'b\c becomes a''b\\c. Null stays null, and string concatenation then writes the
     * text null between the quotes.
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 按unionId或openId查找用户，存在则更新微信信息，不存在则新建用户
     *
     * @param openId
     * @param wxuser
     * @return 结果中的DynamicData为用户信息
     */
    @Override
    public ServiceResult createUser(String openId, Wxuser wxuser) {
        // With no unionId, only the openid is tried. With a unionId, the UNIONID match comes first
        // and the openid is the fallback, so rows that share a unionId resolve to the same
        // customer even when reached through another openid. Both the update and the insert branch
        // end in updateCustomerOpenId and a userInfo message, which read the Wxuser, so wxuser has
        // to be non-null here.
        ServiceResult result = new ServiceResult();

        //1、判断用户是否存在，OpenId存在，就返回用户编号
        t_mall_customer customer;
        String sql = "";
        if (StringUtils.isEmpty(wxuser.getUnionid())) {
            customer = getSqlExecutorExtend().query(t_mall_customer.class, "select * from t_mall_customer where CHANNEL_CUSTOMER_ID='" + openId + "'", 300);
        } else {
            customer = getSqlExecutorExtend().query(t_mall_customer.class, "select * from t_mall_customer where UNIONID='" + wxuser.getUnionid() + "'", 300);
            if (customer == null) {
                customer = getSqlExecutorExtend().query(t_mall_customer.class, "select * from t_mall_customer where CHANNEL_CUSTOMER_ID='" + openId + "'", 300);
            }
        }
        if (customer != null) {
            customer.setIsNew(0);
            // A SIGN that is null or shorter than 60 characters is replaced with a new
            // 64-character one before the customer is returned. A customer returned from this
            // branch therefore carries a sign of at least 60 characters.
            if (customer.getSign() == null || customer.getSign().length() < 60) {
                String sign = getNewCustomerSign();
                sql = "update t_mall_customer set SIGN='" + sign + "' where CUSTOMER_ID='" + customer.getCustomerId() + "'";
                // If the sign update fails, the method returns at once with an error and no
                // DynamicData, so callers that cast getDynamicData see a null customer.
                if (!getSqlExecutorExtend().updateWithTrans(sql).success()) {
                    result.addErrorMessage("修改用户信息失败");
                    return result;
                }
                customer.setSign(sign);
                customer.setIsNew(0);
            }
            //把授权信息更新进去
            if (wxuser != null) {
                String openIdStr = "";
                // Only source 1, marked as WeChat in the inline note, rewrites SUBSCRIBE,
                // SUBSCRIBE_TIME and CHANNEL_CUSTOMER_ID. Mini-program logins (source 2) and app
                // logins (source 3) leave those stored columns unchanged.
                if (wxuser.getSource() == 1) { //微信
                    // 公众号信息
                    if (wxuser.getSubscribe_time() != null) {
                        // subscribe_time is in seconds. Multiplying by 1000L gives the
                        // milliseconds passed to formatDateAndTime; for example, 1600000000
                        // becomes 1600000000000 before it is turned into a Timestamp literal.
                        openIdStr += ",SUBSCRIBE_TIME='" + Timestamp.valueOf(DateUtils.formatDateAndTime(Long.valueOf(wxuser.getSubscribe_time()) * 1000L)) + "'";
                    }
                    openIdStr += ",SUBSCRIBE=" + (wxuser.getSubscribe() == null ? 0 : wxuser.getSubscribe().intValue()) + ",CHANNEL_CUSTOMER_ID='" + wxuser.getOpenid() + "'";

                }
                List<String> sql0 = new ArrayList<String>();
                // set names utf8mb4 runs first in the same batch, so that four-byte characters in
                // the profile text, such as emoji, are accepted on that MySQL connection.
                sql0.add("set names utf8mb4;");
                // Quotes are stripped from nickname and city. The sex value is parsed as an
                // integer and defaults to 0 when blank, so non-numeric text throws
                // NumberFormatException before any SQL runs.
                sql0.add("update t_mall_customer set NICK_NAME='" + (wxuser.getNickname() == null ? "" : wxuser.getNickname().replace("'", ""))
                        + "',GENDER=" + Integer.parseInt((wxuser.getSex() != null && !wxuser.getSex().isEmpty()) ? wxuser.getSex() : "0")
                        + ",COUNTRY='" + (wxuser.getCountry() == null ? "" : wxuser.getCountry())
                        + "',PROVINCE='" + (wxuser.getProvince() == null ? "" : wxuser.getProvince())
                        + "',CITY='" + (wxuser.getCity() == null ? "" : wxuser.getCity().replace("'", ""))
                        + "',UPDATE_TIME='" + DateUtils.now()
                        + "',UNIONID='" + wxuser.getUnionid()
                        + "',HEAD_IMAGE_URL='" + (wxuser.getHeadimgurl() == null ? "" : wxuser.getHeadimgurl())
                        + "',UPDATE_TIME='" + DateUtils.now() + "'" + openIdStr + " where CUSTOMER_ID='" + customer.getCustomerId() + "'");

                result = getSqlExecutorExtend().updateWithTrans(sql0);
                if (!result.success()) {
                    // If the update fails, the same statement is retried with NICK_NAME forced to
                    // empty and without the utf8mb4 prefix, so the rest of the profile can still
                    // be stored.
                    sql0.clear();

                    sql0.add("update t_mall_customer set NICK_NAME='',GENDER="
                            + Integer.parseInt((wxuser.getSex() != null && !wxuser.getSex().isEmpty()) ? wxuser.getSex() : "0")
                            + ",COUNTRY='" + (wxuser.getCountry() == null ? "" : wxuser.getCountry())
                            + "',PROVINCE='" + (wxuser.getProvince() == null ? "" : wxuser.getProvince())
                            + "',CITY='" + (wxuser.getCity() == null ? "" : wxuser.getCity().replace("'", ""))
                            + "',UPDATE_TIME='" + DateUtils.now()
                            + "',UNIONID='" + wxuser.getUnionid()
                            + "',HEAD_IMAGE_URL='" + (wxuser.getHeadimgurl() == null ? "" : wxuser.getHeadimgurl())
                            + "',UPDATE_TIME='" + DateUtils.now() + "'" + openIdStr + " where CUSTOMER_ID='" + customer.getCustomerId() + "'");
                    result = getSqlExecutorExtend().updateWithTrans(sql0);
                }
            }

        } else {
            // When no customer matches, a new one is built with a generated CUSTOMER_ID and a
            // VEMAIL of v plus a generated string id. The profile is copied from the Wxuser, or,
            // without one, empty defaults are used with source 1.
            customer = new t_mall_customer();
            customer.setCustomerId(String.valueOf(RandomUtils.generateId()));
            customer.setVemail("v" + RandomUtils.generateStrId() + "@mall.example");
            if (wxuser != null) {
                customer.setNickName(wxuser.getNickname() == null ? "" : wxuser.getNickname());// 用户名字
                customer.setCity(wxuser.getCity() == null ? "" : wxuser.getCity());
                customer.setProvince(wxuser.getProvince() == null ? "" : wxuser.getProvince());
                customer.setCountry(wxuser.getCountry() == null ? "" : wxuser.getCountry());
                customer.setSubscribe(wxuser.getSubscribe() == null ? 0 : wxuser.getSubscribe().intValue());

                if (wxuser.getSubscribe_time() != null) {
                    Timestamp subTime = Timestamp.valueOf(DateUtils.formatDateAndTime(Long.valueOf(wxuser.getSubscribe_time()) * 1000L));
                    customer.setSubscribeTime(subTime);
                } else {
                    customer.setSubscribeTime(null);
                }
                customer.setHeadImageUrl(wxuser.getHeadimgurl() == null ? "" : wxuser.getHeadimgurl());// 用户头像
                customer.setGender(Integer.parseInt((wxuser.getSex() != null && !wxuser.getSex().isEmpty()) ? wxuser.getSex() : "0"));
                customer.setUpdateTime(Timestamp.valueOf(DateUtils.now()));
                customer.setUnionid(wxuser.getUnionid());
                customer.setSource(wxuser.getSource());
                customer.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            } else {
                customer.setNickName("");// 用户名字
                customer.setCity("");
                customer.setProvince("");
                customer.setCountry("");
                customer.setSubscribe(0);
                customer.setSubscribeTime(null);
                customer.setHeadImageUrl("");// 用户头像
                customer.setGender(0);
                customer.setUnionid("");
                customer.setUpdateTime(Timestamp.valueOf(DateUtils.now()));
                customer.setSource(1);
                customer.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            }

            String ScribeTime;
            // A missing subscribe time is written as an unquoted null so the column gets SQL NULL.
            // A present one is quoted as the Timestamp's text form.
            if (customer.getSubscribeTime() == null) {
                ScribeTime = "null";
            } else {
                ScribeTime = "'" + customer.getSubscribeTime() + "'";
            }
            // New rows get CHANNEL_ID 1, the login openid as CHANNEL_CUSTOMER_ID, and a fresh
            // 64-character SIGN that is also kept on the object for the caller.
            customer.setChannelId(1);
            customer.setChannelCustomerId(openId);
            String sign = getNewCustomerSign();
            customer.setSign(sign);
            List<String> sql0 = new ArrayList<String>();
            sql0.add("set names utf8mb4;");
            sql0.add("insert into t_mall_customer (LOGIN_NAME,CUSTOMER_ID,NICK_NAME,CHANNEL_ID,CHANNEL_CUSTOMER_ID,SIGN,CITY,PROVINCE,COUNTRY,SUBSCRIBE,SUBSCRIBE_TIME,HEAD_IMAGE_URL,GENDER,UPDATE_TIME,UNIONID,SOURCE,CREATE_TIME,VEMAIL) values('"
                    + customer.getCustomerId() + "','" + customer.getCustomerId() + "','" + escapeSqlValue(customer.getNickName()) + "','" + customer.getChannelId() + "','" + customer.getChannelCustomerId() + "','"
                    + sign + "','" + customer.getCity().replace("'", "") + "','" + escapeSqlValue(customer.getProvince()) + "','" + escapeSqlValue(customer.getCountry()) + "','" + customer.getSubscribe() + "'," + ScribeTime + ",'" + escapeSqlValue(customer.getHeadImageUrl())
                    + "'," + customer.getGender() + ",'" + customer.getUpdateTime() + "','" + customer.getUnionid() + "'," + customer.getSource() + ",'" + customer.getCreateTime() + "','" + customer.getVemail() + "')");
            result = getSqlExecutorExtend().updateWithTrans(sql0);
            // If the insert fails, a second insert is tried with an empty nickname and without the
            // utf8mb4 prefix. If that also fails, the method returns an error result with no
            // DynamicData.
            if (!result.success()) {
                sql0.clear();
                sql0.add("insert into t_mall_customer (LOGIN_NAME,CUSTOMER_ID,NICK_NAME,CHANNEL_ID,CHANNEL_CUSTOMER_ID,SIGN,CITY,PROVINCE,COUNTRY,SUBSCRIBE,SUBSCRIBE_TIME,HEAD_IMAGE_URL,GENDER,UPDATE_TIME,UNIONID,SOURCE,CREATE_TIME,VEMAIL) values('"
                        + customer.getCustomerId() + "','" + customer.getCustomerId() + "','','" + customer.getChannelId() + "','" + customer.getChannelCustomerId() + "','"
                        + sign + "','" + customer.getCity().replace("'", "") + "','" + customer.getProvince() + "','" + customer.getCountry() + "','" + customer.getSubscribe() + "'," + ScribeTime
                        + ",'" + customer.getHeadImageUrl() + "'," + customer.getGender() + ",'" + customer.getUpdateTime() + "','" + customer.getUnionid() + "'," + customer.getSource() + ",'"
                        + customer.getCreateTime() + "','" + customer.getVemail() + "')");
                result = getSqlExecutorExtend().updateWithTrans(sql0);
                if (!result.success()) {
                    result.addErrorMessage("生成用户信息失败");
                    return result;
                }
                customer.setIsNew(1);
            }
        }
        // Both branches reach this point. The per-platform openid row is refreshed, the customer
        // becomes the DynamicData, and a userInfo event with the customer id is sent to the
        // message queue. result is whichever statement ran last, so when the profile update and
        // its retry both fail, the customer is still returned alongside success false.
        updateCustomerOpenId(customer, wxuser);
        result.setDynamicData(customer);

        MessageQueue.getInstance().send(SensorsEventConstant.userInfo, customer.getCustomerId());
        return result;
    }

    /**
     * Inserts or updates the t_mall_customer_openid row keyed by customer id and openid; an insert
     * gets a generated CUSTOMER_OPEN_ID. SUBSCRIBE comes from the customer object and SOURCE from
     * the Wxuser, and PLATFORM_ID is derived from that source through CustomerConstants, so one
     * customer can hold a separate openid row per platform. SUBSCRIBE_TIME is written only when
     * the Wxuser has one, so an update otherwise keeps the stored value.
     */
    private void updateCustomerOpenId(t_mall_customer customer, Wxuser wxuser) {
        Timestamp subTime = null;
        if (wxuser.getSubscribe_time() != null) {
            subTime = Timestamp.valueOf(DateUtils.formatDateAndTime(Long.valueOf(wxuser.getSubscribe_time()) * 1000L));

        }
        Object o = getSqlExecutor().executeScalar("select customer_id from t_mall_customer_openid where customer_id='" + customer.getCustomerId() + "' and open_id='" + wxuser.getOpenid() + "'");
        if (o == null) {
            getSqlExecutorExtend().updateWithTrans("insert into t_mall_customer_openid(CUSTOMER_OPEN_ID,CUSTOMER_ID,OPEN_ID,UNION_ID,SOURCE,SUBSCRIBE,SUBSCRIBE_TIME,CREATE_TIME,PLATFORM_ID) values('" + RandomUtils.generateStrId() + "','" + customer.getCustomerId() + "','" + wxuser.getOpenid() + "','" + wxuser.getUnionid() + "'," + wxuser.getSource() + "," + customer.getSubscribe() + "," +
                    (subTime == null ? "NULL," : ("'" + subTime + "',")) + "'" + DateUtils.now() + "'," + CustomerConstants.getuserTerminalByCustomerSource(wxuser.getSource()) + ") ");
        } else {
            getSqlExecutorExtend().updateWithTrans("update t_mall_customer_openid set UNION_ID='" + customer.getUnionid()
                    + "',SUBSCRIBE=" + customer.getSubscribe() + (subTime == null ? " " : (",SUBSCRIBE_TIME='" + subTime + "' ")) + ",SOURCE=" + wxuser.getSource() + ",PLATFORM_ID=" + CustomerConstants.getuserTerminalByCustomerSource(wxuser.getSource())
                    + " where customer_id='" + customer.getCustomerId() + "' and open_id='" + wxuser.getOpenid() + "'");
        }
    }

    /**
     * Appends an audit row to t_mall_customer_log using a getCustomer read with cache seconds 0.
     * The customer must exist, because its fields are read without a null check. The statements
     * run under utf8mb4 and are logged after execution.
     */
    @Override
    public void insertCustomerLog(String customerId, CustomerConstants.LogType logtype, String message) {
        List<String> sql = new ArrayList<String>();
        t_mall_customer customer = getCustomer(customerId, 0);
        sql.add("set names utf8mb4;");
        // A subscribed customer's row stores its SUBSCRIBE_TIME. Any value other than 1 counts as
        // not subscribed and puts the current time into UN_SUBSCRIBE_TIME instead.
        if (customer.getSubscribe() == 1) {
            sql.add("insert into t_mall_customer_log(CUSTOMER_ID,SOURCE,SUBSCRIBE,SUBSCRIBE_TIME,CREATE_TIME,BIND_CODE,NICK_NAME,MOBILE,LOG_TYPE,MESSAGE) values('"
                    + customer.getCustomerId() + "'," + customer.getSource() + "," + customer.getSubscribe() + ",'" + customer.getSubscribeTime() + "','" + DateUtils.now() + "','"
                    + customer.getBindCode() + "','" + customer.getNickName() + "','" + customer.getMobile() + "','" + logtype.name() + "','" + message + "') ");
        } else {
            sql.add("insert into t_mall_customer_log(CUSTOMER_ID,SOURCE,SUBSCRIBE,UN_SUBSCRIBE_TIME,CREATE_TIME,BIND_CODE,NICK_NAME,MOBILE,LOG_TYPE,MESSAGE) values('"
                    + customer.getCustomerId() + "'," + customer.getSource() + "," + customer.getSubscribe() + ",'" + DateUtils.now() + "','" + DateUtils.now() + "','"
                    + customer.getBindCode() + "','" + customer.getNickName() + "','" + customer.getMobile() + "','" + logtype.name() + "','" + message + "') ");
        }
        getSqlExecutorExtend().updateWithTrans(sql);
        log.info(sql.toString());
    }

    /**
     * qp 说明<br>
     * CUSTOMER_ID 按昵称模糊匹配<br>
     * PHONE 手机号<br>
     * CREATE_TIME_BEGIN create_time后起始日期<br>
     * CREATE_TIME_END create_time前结束日期<br>
     * 分页<br>
     * PAGE 页码<br>
     * COUNT 每页截至记录数 默认20<br>
     */
    @Override
    public Record getFeedbackList(QueryParams qp) {
        // PAGE 0 and PAGE 1 both select the first page, and COUNT defaults to 20 when absent. The
        // result Record holds ROWS_COUNT, PAGE_COUNT, CURRENT_PAGE, PAGE_SIZE and DATAS, the same
        // shape that getcustomerlist and getMessagLog return.
        String customer_id = qp.getString("CUSTOMER_ID", "");
        String phone = qp.getString("PHONE", "");
        String create_time_begin = qp.getString("CREATE_TIME_BEGIN", "");
        String create_time_end = qp.getString("CREATE_TIME_END", "");

        int page = 0;
        if (!qp.getString("PAGE", "").equals("")) {
            page = (int) qp.getInt("PAGE", 0);
        }
        int count = 0;
        String c = qp.getString("COUNT", "");
        if (!c.equals("")) {
            count = (int) qp.getInt("COUNT", 20);
        } else {
            count = 20;
        }

        String sql0 = "SELECT t1.CUSTOMER_ID, t2.NICK_NAME, t1.PHONE,t1.CONTENT,t1.CREATE_TIME,t1.ORDER_MAIN_NO FROM " + t_mall_feedback.tableName + " t1 left join t_mall_customer t2 on t1.customer_id=t2.customer_id WHERE 1=1 ";

        if (customer_id.length() > 0) {
            sql0 += " and t2.nick_name like '%" + escapeSqlValue(customer_id) + "%'";
        }
        if (phone.length() > 0) {
            sql0 += " and t1.PHONE = '" + escapeSqlValue(phone) + "'";
        }
        // The begin date is an inclusive bound. Its text is escaped but not checked as a date.
        if (create_time_begin.length() > 0 && !create_time_begin.equals("")) {
            sql0 += " AND t1.CREATE_TIME>='" + escapeSqlValue(create_time_begin) + "'"; //yyyy-MM-dd
        }

        // The end date is turned into an exclusive bound on the next day: an end day D becomes
        // CREATE_TIME < D+1, so every time on day D is included. An end date that fails to parse
        // is printed and the filter is dropped.
        if (create_time_end.length() > 0 && !create_time_end.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            //时间朝 后+1
            try {
                String date = DateUtils.getAddDateByDay(sdf.parse(create_time_end), 1, "yyyy-MM-dd");
                sql0 += " AND t1.CREATE_TIME<'" + date + "'";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        sql0 = sql0.replace("'", "''");
        int rowNum = (int) getSqlExecutor().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        // PAGE_COUNT is the ceiling of rowNum / count. For example, 45 rows at 20 per page gives
        // 45 / 20 = 2 with remainder 5, so 3 pages, while 40 rows gives exactly 2. count must be
        // positive, because zero divides by zero here.
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        String sql = MessageFormat.format(sql0, "*");
        int p = 0;
        // The offset is (page − 1) × count, with page 0 treated like page 1; page 3 at 20 per page
        // skips 40 rows. Rows come back newest first.
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY t1.create_time  DESC LIMIT " + p + "," + count + " ";

        RecordSet recs = getSqlExecutor().executeRecordSet(sql, null);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // CURRENT_PAGE reports 1 for a requested page 0, matching the offset actually used.
        if (page != 0 && page != 1) {
            out_rec.put("CURRENT_PAGE", page);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;

    }

    /**
     * 检查 wxuser.getOpenid() 是否合法
     */
    private boolean checkOpenID(String openId) {
        // Accepts exactly 28 characters drawn from letters, digits, underscore and hyphen. A
        // longer or shorter value, or any other character, fails; a null openId throws from
        // Pattern.matcher.
        String s = "^[a-zA-Z0-9_\\-]{28}$";
        Pattern pattern = Pattern.compile(s);
        Matcher matcher = pattern.matcher(openId);
        return matcher.matches();

    }

    /**
     * 通过customerId查找openId
     *
     * @param customerId
     * @param source
     * @return openId
     */
    @Override
    public String getOpenIdByCustomerId(String customerId, int source) {
        // Looks up the openid for the given source through getCustomerOpenIdEntityByCustomerId,
        // which can fall back to the customer row's CHANNEL_CUSTOMER_ID.
        t_mall_customer_openid customerOpenid = getCustomerOpenIdEntityByCustomerId(customerId, source);
        if (customerOpenid != null) {
            return customerOpenid.getOpenId();
        }
        return "";
    }

    /**
     * Checks t_mall_customer_openid for this customer and source first. If there is no row, it
     * builds an unsaved entity from the customer row's CHANNEL_CUSTOMER_ID, subscribe fields and
     * UNIONID, labelled with the requested source, so callers get an openid even for a customer
     * with no row for that platform.
     */
    public t_mall_customer_openid getCustomerOpenIdEntityByCustomerId(String customerId, int source) {
        String sql = "select * from t_mall_customer_openid where customer_id='" + customerId + "' and source=" + source;
        t_mall_customer_openid o = getSqlExecutorExtend_Read().query(t_mall_customer_openid.class, sql, 300);
        if (o != null) {
            return o;
        }

        o = new t_mall_customer_openid();
        sql = "select channel_customer_id,subscribe,subscribe_time,UNIONID from t_mall_customer where customer_id='" + customerId + "'";
        Record r = getSqlExecutorExtend_Read().executeRecord(sql, 300);

        o.setCustomerId(customerId);
        o.setOpenId(r.getString("channel_customer_id", ""));
        o.setSource(source);
        o.setSubscribe((int) r.getInt("subscribe"));
        if (r.getString("subscribe_time") != "") {
            o.setSubscribeTime(Timestamp.valueOf(r.getString("subscribe_time")));
        }
        o.setUnionId(r.getString("UNIONID"));

        return o;
    }

    /**
     * @param customerId
     * @return 根据用户customerId获取cookieId
     */
    @Override
    public String getCookieIdByCustomerId(String customerId) {
        // Returns the customer's SIGN, the same value used as login ticket and cookie, or an empty
        // string for an unknown customer. The read passes 2592000, thirty days, as its cache
        // argument.
        String cookieId = "";
        String sql = "select SIGN from t_mall_customer where customer_id='" + customerId + "'";
        Object o = getSqlExecutor_Read().executeScalar(sql, 2592000);
        if (o != null) {
            cookieId = o.toString();
        }
        return cookieId;
    }

    /**
     * 更新用户的bindcode
     * t_mall_customer
     *
     * @param customerId
     * @param bindCode
     * @return
     */
    @Override
    public boolean updateCustomerBindCode(String customerId, String bindCode, Record version) {
        // Writes BIND_CODE and VERSION_DETAIL_ID only for a customer with no bind code yet; a
        // customer that already has one returns false without writing. The customer must exist,
        // because its bind code is read unconditionally. After a successful update, an
        // updatebindcode log entry is added.
        t_mall_customer customer = queryEntity(t_mall_customer.class, customerId, true);
        if (StringUtil.isNotEmpty(customer.getBindCode())) {
            return false;
        }
        String sql = "update t_mall_customer set BIND_CODE='" + bindCode + "',VERSION_DETAIL_ID='" + version.getString("VERSION_DETAIL_ID", "") + "' where customer_id='" + customerId + "'";
        boolean o = getSqlExecutorExtend().executeUpdate(sql) >= 1;
        if (o) {
            customer.setBindCode(bindCode);
            customer.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            insertCustomerLog(customer.getCustomerId(), CustomerConstants.LogType.updatebindcode, "更新bindcode:" + bindCode);
        }
        return o;
    }

    @Override
    public boolean updateCustomerBindCode(String customerId, String bindCode) {
        // Acts only when the new code and the stored code are both non-null and differ. The log
        // entry is written before the UPDATE runs. The UPDATE is limited to rows whose BIND_CODE
        // is null, and the method returns true only when it changed at least one row.
        t_mall_customer customer = queryEntity(t_mall_customer.class, customerId, true);
        boolean b = false;
        if (bindCode != null && customer.getBindCode() != null && !bindCode.equals(customer.getBindCode())) {
            customer.setBindCode(bindCode);
            customer.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            insertCustomerLog(customer.getCustomerId(), CustomerConstants.LogType.updatebindcode, "更新bindcode：" + bindCode);
            b = getSqlExecutorExtend().executeUpdate("update t_mall_customer set BIND_CODE='" + bindCode + "' where customer_id='" + customerId + "' and BIND_CODE is null ") >= 1;
        }
        return b;
    }

    /**
     * 取出客户context
     *
     * @param req
     * @return 客户基本信息
     */
    @Override
    public Context getPassPort(HttpServletRequest req, HttpServletResponse response) {
        // Same as the three-argument form with no query parameters: the ticket comes only from the
        // login cookie, and the terminal defaults to 1.
        return this.getPassPort(req, response, null);
    }

    @Override
    public Context getPassPort(HttpServletRequest req, HttpServletResponse response, QueryParams qp) {
        // Resolves the customer behind a request. The ticket comes from the userTicket parameter
        // when present, otherwise from the login cookie, and no ticket at all returns null. The
        // terminal (default 1) is mapped to an access source. A cache miss is rebuilt from the
        // database and cached. Exceptions are logged at debug level, and the method returns
        // whatever context it has, which may be null.
        Context context = null;
        try {
            String loginSign = "";
            int terminal = qp == null ? 1 : (int) qp.getInt("userTerminal", 1);
            int accessSource = CustomerConstants.getCustomerSourceByuserTerminal(terminal);
            if (qp != null) {
                loginSign = qp.getString("userTicket", "");
            }
            if (loginSign.isEmpty()) {
                Cookie cookie = Cookies.getCookie(req, loginCookieName);
                if (cookie != null) {
                    loginSign = cookie.getValue();
                }
            }
            if (loginSign == null || loginSign.isEmpty()) {
                return context;
            }
            // The key is the ticket's hashCode, an underscore and the access source, the form also
            // used by clearContext, webLogin, UnSubscribe and logOut. Because the source is part
            // of the key, one customer can hold a separate Context per platform.
            context = (Context) SpyMemcachedUtil.getInstance().get(String.valueOf(loginSign.hashCode()) + "_" + String.valueOf(accessSource));
            if (context == null) {
                //缓存丢失了，先根据cookie找到用户，再获取用户信息
                //判断cookie是否有效
                String cookieValue = loginSign;
                // The ticket is bound as a parameter of a prepared statement. The openid for this
                // access source comes from getCustomerOpenIdEntityByCustomerId, and it is only
                // looked up when a customer was found.
                t_mall_customer customer = getSqlExecutorExtend_Read().queryWithPreparedSql(t_mall_customer.class, "select * from t_mall_customer where SIGN=?", new Object[]{cookieValue}, 300);
                t_mall_customer_openid customerOpenid = customer == null ? null : getCustomerOpenIdEntityByCustomerId(customer.getCustomerId(), accessSource);
                if (customer != null) {
                    context = new Context();
                    context.setTicket(loginSign);
                    context.setOpenId(customerOpenid == null ? "" : customerOpenid.getOpenId());
                    context.setUser_id(customer.getCustomerId());
                    context.setUser_type(String.valueOf(customer.getCustomerFrom()));
                    context.setUserName(customer.getNickName());
                    context.setLevel(String.valueOf(customer.getLevel()));
                    context.setUser_Image(customer.getHeadImageUrl());
                    context.setSubscribe(customerOpenid == null ? 0 : customerOpenid.getSubscribe());
                    context.setAccessSource(accessSource);
                    context.setTerminal(terminal);
                    // The rebuilt Context is cached for 2592000 seconds, thirty days.
                    SpyMemcachedUtil.getInstance().put(String.valueOf(loginSign.hashCode()) + "_" + String.valueOf(accessSource), context, 2592000);
                } else {
                    // A ticket that matches no customer has its cookie deleted, so the browser
                    // stops sending it; the method then returns null.
                    Cookies.delCookie(req, response, getDomain(req), loginCookieName);
                }
            } else {
                // On a cache hit, only the access source and terminal are set, on the returned
                // object, and they are not written back to the cache. The rest of the Context
                // stays as cached until clearContext or an eviction replaces it.
                context.setAccessSource(accessSource);
                context.setTerminal(terminal);
            }

        } catch (Exception ex) {
            log.debug("passport:" + ex.getMessage());
        }

        return context;
    }

    @Override
    public Context getPassPort(String customerId, int source) {
        // Variant that starts from a customer id. It reads the customer with cache argument 600 to
        // get the SIGN, then follows the same cache-then-rebuild path as the request form. The
        // terminal is derived from the source instead of being passed in. The method returns an
        // empty Context, never null, when the customer or sign is missing or an exception occurs.
        Context context = null;
        try {
            String loginSign = "";
            int accessSource = source;
            t_mall_customer customer = queryEntity(t_mall_customer.class, customerId, true, 600);
            if (customer != null) {
                loginSign = customer.getSign();
            }

            if (loginSign == null || loginSign.isEmpty()) {
                return new Context();
            }
            context = (Context) SpyMemcachedUtil.getInstance().get(String.valueOf(loginSign.hashCode()) + "_" + String.valueOf(accessSource));
            if (context == null) {
                //缓存丢失了，先根据cookie找到用户，再获取用户信息
                //判断cookie是否有效
                t_mall_customer_openid customerOpenid = getCustomerOpenIdEntityByCustomerId(customer.getCustomerId(), accessSource);
                if (customer != null) {
                    context = new Context();
                    context.setTicket(loginSign);
                    context.setOpenId(customerOpenid.getOpenId());
                    context.setUser_id(customer.getCustomerId());
                    context.setUser_type(String.valueOf(customer.getCustomerFrom()));
                    context.setUserName(customer.getNickName());
                    context.setLevel(String.valueOf(customer.getLevel()));
                    context.setUser_Image(customer.getHeadImageUrl());
                    context.setSubscribe(customerOpenid.getSubscribe());
                    context.setAccessSource(accessSource);
                    context.setTerminal(CustomerConstants.getuserTerminalByCustomerSource(accessSource));
                    SpyMemcachedUtil.getInstance().put(String.valueOf(loginSign.hashCode()) + "_" + String.valueOf(accessSource), context, 2592000);
                }
            } else {
                context.setAccessSource(accessSource);
                context.setTerminal(CustomerConstants.getuserTerminalByCustomerSource(accessSource));
            }

        } catch (Exception ex) {
            log.debug("passport:" + ex.getMessage());
        }

        return context == null ? new Context() : context;
    }

    @Override
    public Record checkFeedback(String orderMainNo) {
        // Allows one feedback per order: status 0 with a message when a t_mall_feedback row
        // already has this ORDER_MAIN_NO, otherwise status 1.
        String sql = "select * from t_mall_feedback where ORDER_MAIN_NO='" + orderMainNo + "'";
        if (exists(sql)) {
            return Record.of("status", 0, "message", "您已评价过该订单");
        } else {
            return Record.of("status", 1, "message", "待评价");
        }
    }

    @Override
    public Record saveFeedback(String customerId, String content, String phone, String orderMainNo) {

        // Rejects empty content and content longer than 500 characters, counted by String.length
        // in UTF-16 units. It then inserts the feedback with phone, content and order number
        // escaped. The feedBack event is sent whether or not the insert succeeded, and status
        // reports the insert's outcome.
        if (content.isEmpty()) {
            return Record.of("status", 0, "message", "内容不能为空");
        }
        if (content.length() > 500) {
            return Record.of("status", 0, "message", "内容不能多于500字");
        }
        String sql = "insert into t_mall_feedback(CUSTOMER_ID,PHONE,CONTENT,CREATE_TIME,ORDER_MAIN_NO)values('" +
                customerId + "','" + escapeSqlValue(phone) + "','" + escapeSqlValue(content) + "','" + DateUtils.now() + "','" + escapeSqlValue(orderMainNo) + "')";
        boolean b = getSqlExecutorExtend().updateWithTrans(sql).success();
        MessageQueue.getInstance().send(SensorsEventConstant.feedBack, customerId);
        return Record.of("status", b ? 1 : 0, "message", b ? "保存成功" : "保存失败");
    }

    /**
     * 获取用户详情
     * t_mall_customer, t_mall_customer_openid
     * 用户地址、优惠券
     * 订单（100条）、客服记录
     *
     * @param customerId
     * @return customer, customerOpenId, consignee, cash, order, kefu
     */
    @Override
    public Record getCustotmer(String customerId) {
        // Gathers an admin view of one customer: the customer row, all its openid rows, and data
        // from other logic services queried through a temporary Context carrying only the user id.
        // The order list requests page 1 with 100 rows, and the customer-service records drop
        // their CHAR_LOG and URL columns.
        Record r = new Record();
        r.put("customer", queryEntity(t_mall_customer.class, customerId));
        r.put("customerOpenId", getSqlExecutor_Read().executeRecordSet("select * from t_mall_customer_openid where customer_id='" + customerId + "'"));
        Context c = new Context();
        c.setUser_id(customerId);
        r.put("consignee", GlobalLogics.getMallConsigneeLogic().getConsigneeAddressList(c));
        r.put("cash", GlobalLogics.getMallCashTicketLogic().getCashTicketByCustomerId(customerId, true, -1));
        r.put("order", GlobalLogics.getSysSold().getAllSoldPageListNewList(null, "999", "", "", "", "", "", "", "", "", 1, 100, customerId, 0, "", "", "", 0, ""));
        r.put("kefu", GlobalLogics.getYiChuangYunManage().getInfoLogic().query_user_query_by_customerId(customerId).removeColumns("CHAR_LOG", "URL"));
        return r;
    }

    /**
     * 保存客户基本信息
     */
    @Override
    public ServiceResult saveCustomer(t_mall_customer customer) {
        // Creates or updates a customer from an admin form. LOGIN_NAME must be unique among other
        // customers; when customerId is set, that customer's own row is left out of the check, so
        // customerId must be non-null. Whether a row with this id exists decides between insert
        // and update. Only the update path calls clearContext.
        ServiceResult result = new ServiceResult();
        String customerId = customer.getCustomerId();
        String s = "select 1 from t_mall_customer where LOGIN_NAME='" + customer.getLoginName() + "'";
        if (!customerId.isEmpty()) {
            s += " and CUSTOMER_ID!='" + customerId + "'";
        }
        if (exists(s)) {
            result.addErrorMessage("登录名已存在");
            return result;
        }
        if (!exists(t_mall_customer.class, customer.getCustomerId())) {
            String sign = getNewCustomerSign();
            String vemail = "v" + RandomUtils.generateStrId() + "@mall.example";
            // The insert gives the row a new SIGN and VEMAIL, and doubles quotes in TRUE_NAME and
            // NICK_NAME, so both must be set.
            String sql = "insert into t_mall_customer (LOGIN_NAME,CUSTOMER_ID,TRUE_NAME,NICK_NAME,CHANNEL_ID,CHANNEL_CUSTOMER_ID,SIGN,MOBILE,GENDER,EMAIL_ADDRESS,LEVEL,CREATE_TIME,VEMAIL) values('"
                    + customer.getLoginName() + "','" + customer.getCustomerId()
                    + "','" + customer.getTrueName().replace("'", "''") + "','" + customer.getNickName().replace("'", "''")
                    + "','" + customer.getChannelId() + "','" + customer.getChannelCustomerId()
                    + "','" + sign + "','" + customer.getMobile()
                    + "','" + customer.getGender() + "','" + customer.getEmailAddress()
                    + "','" + customer.getLevel() + "','" + DateUtils.now() + "','" + vemail + "')";
            result = getSqlExecutorExtend().updateWithTrans(sql);

        } else {
            String sql = "update t_mall_customer set LOGIN_NAME='" + customer.getLoginName() + "',TRUE_NAME='"
                    + customer.getTrueName() + "',NICK_NAME='" + customer.getNickName()
                    + "',MOBILE='" + customer.getMobile() + "',GENDER='" + customer.getGender()
                    + "',EMAIL_ADDRESS='" + customer.getEmailAddress() + "',LEVEL=" + customer.getLevel()
                    + " where CUSTOMER_ID='" + customer.getCustomerId() + "'";
            result = getSqlExecutorExtend().updateWithTrans(sql);
            this.clearContext(customerId);
        }
        return result;
    }

    /**
     * t_mall_customer
     * 更新用户基本信息
     *
     * @param customer
     * @return
     */
    @Override
    public long updateCustomer(t_mall_customer customer) {
        // Rewrites the editable profile columns, returns the number of rows changed, and then
        // rebuilds the cached Context through clearContext. bindMobile, updateMobile and
        // erpUpdateCustomerMobile change a mobile by setting it on the entity and calling this
        // method through GlobalLogics.
        ServiceResult result = new ServiceResult();
        String sql = "update t_mall_customer set LOGIN_NAME='" + customer.getLoginName() + "',TRUE_NAME='"
                + customer.getTrueName() + "',NICK_NAME='" + customer.getNickName()
                + "',MOBILE='" + customer.getMobile() + "',GENDER='" + customer.getGender()
                + "',EMAIL_ADDRESS='" + customer.getEmailAddress() + "',LEVEL=" + customer.getLevel()
                + " where CUSTOMER_ID='" + customer.getCustomerId() + "'";
        long r = getSqlExecutorExtend().executeUpdate(sql);
        this.clearContext(customer.getCustomerId());
        return r;
    }

    @Override
    public boolean clearContext(String customerId) {
        // Instead of removing the cached Context, this reloads the customer (cache argument 200)
        // and writes a new Context under hashCode(SIGN) + "_" + SOURCE. The Context's openid is
        // CHANNEL_CUSTOMER_ID, and access source and terminal are left unset for getPassPort to
        // fill on each hit. Returns false when the customer is missing or any exception occurs,
        // such as a null SIGN.
        try {
            t_mall_customer c = getCustomer(customerId, 200);
            if (c == null) {
                return false;
            }
            Context context = new Context();
            context.setTicket(c.getSign());
            context.setOpenId(c.getChannelCustomerId());
            context.setUser_id(c.getCustomerId());
            context.setUser_type(String.valueOf(c.getCustomerFrom()));
            context.setUserName(c.getNickName());
            context.setLevel(String.valueOf(c.getLevel()));
            context.setUser_Image(c.getHeadImageUrl());
            context.setSubscribe(c.getSubscribe());
            // String.valueOf wraps the whole concatenation, which yields the same text as
            // getPassPort's key: a hash of 12345 and source 1 give 12345_1.
            SpyMemcachedUtil.getInstance().put(String.valueOf(c.getSign().hashCode() + "_" + c.getSource()), context, 2592000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 系统后台用户登陆
     */
    @Override
    public boolean login(HttpServletResponse response, HttpServletRequest req, String loginName, String sign) {
        // Back-office login: the supplied sign must exactly equal the stored SIGN of the customer
        // with this LOGIN_NAME, fetched by prepared statement with cache argument 0. A match sets
        // that value as the login cookie for one day. A mismatch, an unknown name or a missing
        // SIGN returns false. Nothing is cached here, so the first getPassPort call rebuilds the
        // Context.
        String sql = "select * from t_mall_customer where LOGIN_NAME=?";
        t_mall_customer customer = getSqlExecutorExtend_Read().queryWithPreparedSql(t_mall_customer.class, sql, new Object[]{loginName}, 0);
        if (customer != null && customer.getSign() != null) {
            String p = customer.getSign();
            if (sign.equals(p)) {
                String v = sign;
                Cookies.addCookie(response, this.getDomain(req), this.loginCookieName, v, 86400);
                return true;
            }
        }

        return false;
    }


    /**
     * 根据openId获取或创建用户，返回用户编号
     */
    @Override
    public String subScribeCreateUser(HttpServletResponse response, HttpServletRequest req, String openId, String bindcode) {
        // Returns the customer id for an openid, creating the customer if needed. It fetches the
        // WeChat profile with the account access token and runs the full wechatLogin path. Only
        // when that yields no customer does it try a direct CHANNEL_CUSTOMER_ID lookup, then a
        // minimal insert with the given bindcode, a new SIGN and VEMAIL. An empty string means
        // failure, including a WexinReqException.
        try {
            Wxuser wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), openId);

            //先尝试取出用户
            ServiceResult result = GlobalLogics.getMallCustomerLogic().wechatLogin(response, req, wxuser.getOpenid(), wxuser);
            if (result.success()) {
                t_mall_customer c = (t_mall_customer) result.getDynamicData();
                if (c != null) {
                    return c.getCustomerId();
                }
            }
            String sql = "select customer_id from t_mall_customer where CHANNEL_CUSTOMER_ID='" + openId + "'";
            Object o = getSqlExecutor().executeScalar(sql);
            if (o != null) {
                return o.toString();
            }
            String customerId = String.valueOf(RandomUtils.generateId());
            String vemail = "v" + RandomUtils.generateStrId() + "@mall.example";
            String sign = getNewCustomerSign();
            sql = "insert into t_mall_customer(CUSTOMER_ID,NICK_NAME,LOGIN_NAME,CHANNEL_CUSTOMER_ID,CREATE_TIME,VEMAIL,SIGN,BIND_CODE) " +
                    "values('" + customerId + "','','" + customerId + "','" + openId + "','" + DateUtils.now() + "','" + vemail + "','" + sign + "','" + bindcode + "')";
            if (getSqlExecutor().executeUpdate(sql) <= 0) {
                //客户生成有误，前台也要提示信息有误
                return "";
            } else {
                return customerId;
            }
        } catch (WexinReqException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 非扫码关注创建用户
     *
     * @param response
     * @param req
     * @param openId
     * @return
     */
    private String subScribeCreateUser(HttpServletResponse response, HttpServletRequest req, String openId) {
        // Variant without a bind code. If an openid row for this openid is already marked
        // subscribed, it returns that customer id at once and skips the WeChat profile call;
        // otherwise it follows the public form's path. Its last-resort insert writes no SIGN,
        // VEMAIL or BIND_CODE.
        try {
            if (!openId.isEmpty()) {
                String sql = "select customer_id,SUBSCRIBE from t_mall_customer_openid where open_id='" + openId + "'";
                Record o = getSqlExecutor_Read().executeRecord(sql, 300);
                if (o.size() > 0 && o.getInt("SUBSCRIBE", 0) == 1) {
                    return o.getString("customer_id");
                }

            }
            Wxuser wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), openId);

            //先尝试取出用户
            ServiceResult result = GlobalLogics.getMallCustomerLogic().wechatLogin(response, req, wxuser.getOpenid(), wxuser);
            if (result.success()) {
                t_mall_customer c = (t_mall_customer) result.getDynamicData();
                if (c != null) {
                    return c.getCustomerId();
                }
            }
            String sql = "select customer_id from t_mall_customer where CHANNEL_CUSTOMER_ID='" + openId + "'";
            Object o = getSqlExecutor().executeScalar(sql);
            if (o != null) {
                return o.toString();
            }

            String customerId = String.valueOf(RandomUtils.generateId());
            sql = "insert into t_mall_customer(CUSTOMER_ID,NICK_NAME,LOGIN_NAME,CHANNEL_CUSTOMER_ID,CREATE_TIME) values('" + customerId + "','','" + customerId + "','" + openId + "','" + DateUtils.now() + "')";
            if (getSqlExecutor().executeUpdate(sql) <= 0) {
                //客户生成有误，前台也要提示信息有误
                return "";
            } else {
                return customerId;
            }
        } catch (WexinReqException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 根据openId获取或创建用户，返回用户编号及是否新用户
     */
    @Override
    public Record subScribeCreateUser2(HttpServletResponse response, HttpServletRequest req, String openId, String bindcode, String event) {
        // Like subScribeCreateUser, but also reports whether the customer is new. For events other
        // than subscribe and scan, an existing mapping in t_mall_customer_openid is returned with
        // isNew 0 without calling WeChat; subscribe and scan always refresh the profile. Callers
        // read the key spelled cutomerId. A WeChat error or a failed insert returns an empty
        // Record.
        Record record = new Record();
        try {
            if (!event.equals(Event.subscribe) && !event.equals(Event.scan)) {
                String customerId = getCustomerId_By_openId(openId);
                if (!customerId.isEmpty()) {
                    return Record.of("cutomerId", customerId, "isNew", 0);
                }
            }
            Wxuser wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), openId);

            //先尝试取出用户
            ServiceResult result = GlobalLogics.getMallCustomerLogic().wechatLogin(response, req, wxuser.getOpenid(), wxuser);
            if (result.success()) {
                t_mall_customer c = (t_mall_customer) result.getDynamicData();
                if (c != null) {

                    record.put("cutomerId", c.getCustomerId());
                    record.put("isNew", c.getIsNew());
                    return record;
                }
            }
            String sql = "select customer_id from t_mall_customer where CHANNEL_CUSTOMER_ID='" + openId + "'";
            Object o = getSqlExecutor().executeScalar(sql);
            if (o != null) {
                record.put("cutomerId", o.toString());
                record.put("isNew", 0);
                return record;
            }
            String customerId = String.valueOf(RandomUtils.generateId());
            String vemail = "v" + RandomUtils.generateStrId() + "@mall.example";
            String sign = getNewCustomerSign();
            sql = "insert into t_mall_customer(CUSTOMER_ID,NICK_NAME,LOGIN_NAME,CHANNEL_CUSTOMER_ID,CREATE_TIME,VEMAIL,SIGN,BIND_CODE) " +
                    "values('" + customerId + "','','" + customerId + "','" + openId + "','" + DateUtils.now() + "','" + vemail + "','" + sign + "','" + bindcode + "')";
            if (getSqlExecutor().executeUpdate(sql) > 0) {
                record.put("cutomerId", customerId);
                record.put("isNew", 1);
            }
        } catch (WexinReqException e) {
            e.printStackTrace();
        }
        return record;
    }

    @Override
    public void buidOnlineCustomer(InputMessage inputMessage) {
        // Marks a customer as waiting for human service. It reacts only to a menu click whose
        // event key equals the fixed key, ignoring case, or to a text message equal to the fixed
        // keyword. It then makes sure the sender has a customer, refreshes or inserts the sender's
        // t_mall_customer_online row, and sends a customerService event. Every exception is
        // printed and swallowed.
        String customerKey = "kf5_wx_menu_1000702";
        String kefu = "人工";
        try {
            if (inputMessage != null && ((inputMessage.getEventKey() != null
                    && inputMessage.getEventKey().equalsIgnoreCase(customerKey)) || (inputMessage.getContent() != null && inputMessage.getContent().equals(kefu)))) {
                String openId = inputMessage.getFromUserName();
                // The request and response are null, so no cookie is written on this server-side
                // path.
                String customerId = subScribeCreateUser(null, null, openId, "");
                //更新用户在线状态
                if (this.exists("select 1 from t_mall_customer_online where open_id='" + openId + "'")) {
                    // An existing row, keyed by openid, only gets a new create_time, which
                    // isOpenCustomerService then treats as the session start.
                    getSqlExecutor().executeUpdate("update t_mall_customer_online set create_time='" + DateUtils.now() + "' where open_id='" + openId + "'");
                } else {
                    getSqlExecutor().executeUpdate("insert into t_mall_customer_online(customer_id,open_id,create_time) values('" + customerId + "','" + openId + "','" + DateUtils.now() + "')");

                }
                MessageQueue.getInstance().send(SensorsEventConstant.customerService, customerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isOpenCustomerService(String openId) {
        // Decides from the t_mall_customer_online row, read with cache argument 5, whether the
        // openid's service session is open. Three checks must pass: the row's date must pass the
        // getDateDiff check against today; there must be no t_kefu_user_query row for this openid
        // after that start time; and the start time plus 28800 seconds, eight hours, must compare
        // below zero against now through getDateDiffSecond. A missing row or any exception leaves
        // the result false.
        boolean b = false;
        String sql = "select CREATE_TIME from t_mall_customer_online where OPEN_ID='" + openId + "'";
        try {
            Record c = getSqlExecutor_Read().executeRecord(sql, 5);
            if (c.size() > 0) {
                String startTime = c.getString("CREATE_TIME");
                if (DateUtils.getDateDiff(DateUtils.formatDate(startTime, "yyyy-MM-dd"), DateUtils.date()) <= 0) {
                    sql = "select 1 from t_kefu_user_query where OPEN_ID='" + openId + "' and CREATE_TIME>'" + startTime + "' limit 1";
                    if (!this.exists(sql)) {
                        startTime = DateUtils.getAddDateBySecond(startTime, 28800, "yyyy-MM-dd HH:mm:ss");
                        if (DateUtils.getDateDiffSecond(startTime, DateUtils.now()) < 0) {
                            b = true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * 获取在线用户列表
     */
    @Override
    public Record getcustomerlist(String openId, String nickName, int online, int days, int page, int count) {
        // Pages customers with STATUS 1 for the service console. With online 1, only customers
        // whose online row was created at or after today's date shifted by days through
        // getAddDateByDay are listed, newest first; any other value lists all customers,
        // unordered. Nick names match by prefix, so an empty nickName matches every non-null name.
        // A non-empty openId narrows the list to one CHANNEL_CUSTOMER_ID.
        String sql0 = "";
        if (online == 1) {
            sql0 = "SELECT {0} FROM t_mall_customer_online t1 left join t_mall_customer t2 on t1.customer_id=t2.customer_id"
                    + " where   t1.create_time>='" + DateUtils.getAddDateByDay(DateUtils.date(), days, "yyyy-MM-dd HH:mm:ss") + "' AND STATUS=1 ";

        } else {
            sql0 = "SELECT {0} FROM t_mall_customer t2 where 1=1 AND STATUS=1 ";

        }

        sql0 += " and t2.NICK_NAME like '" + nickName + "%'";
        if (StringUtils.isNotEmpty(openId)) {
            sql0 += " and t2.CHANNEL_CUSTOMER_ID = '" + openId + "' ";
        }
        // MessageFormat treats a single quote as the start of quoted text and '' as one literal
        // quote. Every quote in the pattern is therefore doubled before format, which emits the
        // original quotes with {0} replaced. Arguments are not parsed this way, which is why the
        // '' ONLINE_TIME column list comes through as an empty-string column.
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            // Same ceiling as getFeedbackList: 41 rows at 10 per page make 4 full pages plus one,
            // so 5. count must be positive.
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        int p = 0;
        // Page 0 or 1 starts at offset 0; page 4 at 10 per page starts at 30.
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        String sql = "";
        if (online == 1) {
            sql = MessageFormat.format(sql0, "t1.CREATE_TIME as ONLINE_TIME,t2.HEAD_IMAGE_URL,t2.NICK_NAME,t2.CUSTOMER_ID,t2.GENDER,t2.COUNTRY,t2.PROVINCE,t2.CITY,t2.AREA,t2.SUBSCRIBE,t2.SUBSCRIBE_TIME,t2.UPDATE_TIME");
            sql += " ORDER BY t1.CREATE_TIME DESC LIMIT " + p + "," + count + " ";
        } else {
            sql = MessageFormat.format(sql0, "'' ONLINE_TIME,t2.HEAD_IMAGE_URL,t2.NICK_NAME,t2.CUSTOMER_ID,t2.GENDER,t2.COUNTRY,t2.PROVINCE,t2.CITY,t2.AREA,t2.SUBSCRIBE,t2.SUBSCRIBE_TIME,t2.UPDATE_TIME");
            sql += " LIMIT " + p + "," + count + " ";
        }
        System.out.println("get customer : " + sql);
        RecordSet recs = getSqlExecutor_Read().executeRecordSet(sql, null);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page != 0 && page != 1) {
            out_rec.put("CURRENT_PAGE", page);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * 检测客户是否存在
     */
    @Override
    public boolean isExistsCustomer(String customerId) {
        // True when a t_mall_customer row has this CUSTOMER_ID. It uses getSqlExecutor, not the
        // _Read executor.
        String sql = "select customer_id from t_mall_customer where CUSTOMER_ID='" + customerId + "'";
        Object o = getSqlExecutor().executeScalar(sql);
        return o != null;
    }

    /**
     * 获取客户基本信息
     */
    @Override
    public t_mall_customer getCustomer(String customerId, int cachedSecond) {
        // A cachedSecond of 0 selects the queryEntity overload without a cache-seconds argument;
        // any other value is passed through as the cache time.
        if (cachedSecond == 0) {
            return queryEntity(t_mall_customer.class, customerId, true);
        } else {
            return queryEntity(t_mall_customer.class, customerId, true, cachedSecond);
        }
    }

    /**
     * 通过openId查找customerId
     *
     * @param openId
     * @return customerId
     */
    @Override
    public String getCustomerIdByOpenId(String openId) {
        // Reads CUSTOMER_ID through t_mall_customer.CHANNEL_CUSTOMER_ID, the openid stored on the
        // customer row. getCustomerId_By_openId instead searches t_mall_customer_openid, which can
        // hold one openid per platform. Both take the first row only.
        String sql = SqlEx.dql().select("CUSTOMER_ID").from("t_mall_customer").where("CHANNEL_CUSTOMER_ID ='" + openId + "'").limit(1L).toString();
        return getSqlExecutorExtend_Read().executeRecord(sql, 0).getString("CUSTOMER_ID");
    }

    @Override
    public String getCustomerId_By_openId(String openId) {
        // Uses cache argument 0.
        return this.getCustomerId_By_openId(openId, 0);
    }

    @Override
    public String getCustomerId_By_openId(String openId, int cacheSecond) {
        // Matches an openid row from any platform; cacheSecond goes to the read executor.
        String sql = SqlEx.dql().select("CUSTOMER_ID").from("t_mall_customer_openid").where("OPEN_ID ='" + openId + "'").limit(1L).toString();

        return getSqlExecutorExtend_Read().executeRecord(sql, cacheSecond).getString("CUSTOMER_ID");
    }

    @Override
    public String getCustomerOpenId_By_customerId(String customerId, Integer platFormId) {
        // PLATFORM_ID selects which platform's openid is returned. It is the same number
        // updateCustomerOpenId derives from the login source. Cache argument 3600.
        String sql = SqlEx.dql().select("OPEN_ID").from("t_mall_customer_openid").where("CUSTOMER_ID ='" + customerId + "'").and("PLATFORM_ID=" + platFormId).limit(1L).toString();

        return getSqlExecutorExtend_Read().executeRecord(sql, 3600).getString("OPEN_ID");
    }

    @Override
    public String getCustomerId_By_vemail(String vemail) {
        // Finds a customer by VEMAIL, first row only, with cache argument 3600.
        String sql = SqlEx.dql().select("CUSTOMER_ID").from("t_mall_customer").where("VEMAIL ='" + vemail + "'").limit(1L).toString();

        return getSqlExecutorExtend_Read().executeRecord(sql, 3600).getString("CUSTOMER_ID");
    }

    /**
     * 变更用户为老用户
     *
     * @param customerId
     * @param time
     * @return
     */
    @Override
    public boolean updateCustomerToOldUser(String customerId, String time) {
        // Sets is_new to 0 and stores the given text as FIRST_ORDER_TIME; returns true when at
        // least one row changed.
        return getSqlExecutor_Read().executeUpdate("update t_mall_customer set is_new=0,FIRST_ORDER_TIME='" + time + "' where customer_id='" + customerId + "'") > 0;
    }

    @Override
    public void UnSubscribe(String openId) {
        // Handles an unsubscribe for an openid. The customer row matched by CHANNEL_CUSTOMER_ID
        // and every openid row with that open_id get SUBSCRIBE 0 in one executeUpdate call. If an
        // openid row exists, an unsubscribe log entry is written, and the cached Context for that
        // customer's SIGN and the openid row's source is removed, so the next getPassPort rebuilds
        // it from the database.
        List<String> sql = new ArrayList<String>();
        sql.add("update t_mall_customer set SUBSCRIBE=0,UPDATE_TIME='" + DateUtils.now() + "' where channel_customer_id='" + openId + "'");
        sql.add("update t_mall_customer_openid set SUBSCRIBE=0,UN_SUBSCRIBE_TIME='" + DateUtils.now() + "' where open_id='" + openId + "'");
        getSqlExecutor().executeUpdate(sql);
        t_mall_customer_openid customerOpenid = getSqlExecutorExtend_Read().query(t_mall_customer_openid.class, "select * from t_mall_customer_openid where open_id='" + openId + "'");

        if (customerOpenid != null) {
            t_mall_customer customer = getCustomer(customerOpenid.getCustomerId(), 300);
            // Runs after the updates, so insertCustomerLog's reread sees SUBSCRIBE 0 and fills
            // UN_SUBSCRIBE_TIME.
            insertCustomerLog(customerOpenid.getCustomerId(), CustomerConstants.LogType.unsubscribe, "取关");
            if (customer != null) {
                SpyMemcachedUtil.getInstance().remove(String.valueOf(customer.getSign().hashCode()) + "_" + customerOpenid.getSource());
            }
        }
        log.info("取关：" + sql.toString());
    }

    /**
     * 记录手机验证码发送信息
     *
     * @param map
     */
    @Override
    public void saveCustomerMobile(Map<String, String> map) {
        // Records one verification-code send in t_mall_customer_mobile. REWARD is inserted without
        // quotes, so the map must hold numeric text for it. Missing SEND_STATUS and TYPE become
        // empty strings, while other missing keys are written as the text null. sendMobileValidate
        // stores the sent code under BIND_CODE, and updateCustomerMobileFlag later matches on it.
        String sql = "insert t_mall_customer_mobile(CUSTOMER_ID,MOBILE,REWARD,VERSION_DETAIL_ID,BIND_CODE,CREATE_TIME,SEND_STATUS,TYPE) values('" + map.get("CUSTOMER_ID") + "','" + map.get("MOBILE") + "',"
                + map.get("REWARD") + ",'" + map.get("VERSION_DETAIL_ID") + "','" + map.get("BIND_CODE") + "','" + DateUtils.now() + "','" + (map.get("SEND_STATUS") == null ? "" : map.get("SEND_STATUS")) + "','" + (map.get("TYPE") == null ? "" : map.get("TYPE")) + "')";
        getSqlExecutor().executeUpdate(sql);
    }

    @Override
    public void setCustomerGroup(HttpServletRequest request, HttpServletResponse response, String customerId) {
        // Collects the groups linked to the customer through REF_TYPE 2 version references and
        // writes them to a one-day cookie as FUNC followed by GROUP_ID, joined by a pipe: rows (A,
        // 10) and (B, 20) give A10|B20. The trailing separator is removed, and no cookie is set
        // when the customer has no groups.
        String sql = "select DISTINCT t1.GROUP_ID,t3.FUNC from t_mall_weixin_group_user_ref t1 \n" +
                "inner join t_mall_release_version_ref t2 on t1.GROUP_ID=t2.REF_VALUE_ID\n" +
                "inner join t_mall_release_version t3 on t3.version_id=t2.VERSION_ID\n" +
                "where t1.CUSTOMER_ID='" + customerId + "' and t2.REF_TYPE=2";
        RecordSet groupUsers = getSqlExecutor_Read().executeRecordSet(sql, 300);
        String groupno = "";
        for (Record r : groupUsers) {
            groupno += r.getString("FUNC") + r.getString("GROUP_ID", "") + "|";
        }
        if (groupno.length() > 0) {
            groupno = groupno.substring(0, groupno.length() - 1);
            Cookies.addCookie(response, getDomain(request), "mirifen_usergroup", groupno, 86400);
        }
    }

    /**
     * 标记手机验证记录已使用
     *
     * @param userId
     * @param mobile
     */
    @Override
    public void updateCustomerMobileFlag(String userId, String mobile, String bindcode, CustomerConstants.SendMobileValidateType sendMobileValidateType, String reward) {
        // Sets FLAG 1 and REWARD on the send records that match customer, mobile, code and type.
        // The bindcode argument is compared with BIND_CODE, which holds the sent verification code
        // or the user: marker written by erpUpdateCustomerMobile. When nothing matches, nothing is
        // updated and nothing is reported.
        String sql = "update t_mall_customer_mobile set FLAG = 1,REWARD='" + reward +
                "' where CUSTOMER_ID = '" + userId + "'  and MOBILE = '" + mobile + "' and BIND_CODE = '" + bindcode + "' and TYPE='" + sendMobileValidateType.name() + "'";
        System.out.println("&&&&&&&&" + sql);
        getSqlExecutor().executeUpdate(sql);
    }

    /**
     * 得到用户关系信息
     *
     * @param user_id
     * @return
     */
    public Record getCustomerRelation(String user_id) {
        // Returns the invite relation in which user_id is the invited customer; customerRelation
        // treats an empty RELATION_ID as no relation.
        String sql = "select RELATION_ID,ACTIVE,FROM_CUSTOMER_ID,NEW_CUSTOMER_ID,STATUS,REMARK from t_mall_customer_invite_relation where NEW_CUSTOMER_ID = '" + user_id + "'";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * 建立用户关系绑定
     *
     * @param fromCustomerId，user_id
     * @return
     */
    @Override
    public Record customerRelation(String fromCustomerId, String user_id) {
        //已存在关系则直接返回，否则建立与邀请人的关系
        Record r = getCustomerRelation(user_id);
        System.out.println("*#*#*#*#*#*#11111:" + r.toString());
        System.out.println("*#*#*#*#*#*#22222:" + (r != null && !"".equals(r.getString("RELATION_ID", ""))));
        // An existing relation returns status "0" together with that row. Otherwise an INVITE_VIP
        // relation from fromCustomerId is inserted and status "1" is returned. The statuses here
        // are strings.
        if (r != null && !"".equals(r.getString("RELATION_ID", ""))) {
            return Record.of("status", "0", "data", r);
        } else {
            System.out.println("*#*#*#*#*#*#33333:");
            String sql = "insert into t_mall_customer_invite_relation(ACTIVE,FROM_CUSTOMER_ID,NEW_CUSTOMER_ID) values ('INVITE_VIP','" + fromCustomerId + "','" + user_id + "')";
            System.out.println("*#*#*#*#*#*#44444:" + sql);
            getSqlExecutor().executeUpdate(sql);
            return Record.of("status", "1");
        }
    }

    /**
     * 获取当月获邀人数
     *
     * @param user_id
     * @return
     */
    @Override
    public Record getCustomerRelationCounts(String user_id) {
        // Counts INVITE_VIP relations with STATUS above 0 created in the current calendar month by
        // this inviter. Calendar.MONTH is zero-based, hence the + 1: a value of 0 becomes month 1.
        Calendar now = Calendar.getInstance();
        String sql = "select count(1) as invitecount from t_mall_customer_invite_relation where FROM_CUSTOMER_ID = '" + user_id + "' AND STATUS > 0 AND ACTIVE = 'INVITE_VIP' AND year(CREATE_TIME) = '" +
                now.get(Calendar.YEAR) + "' AND month(CREATE_TIME) = '" + (now.get(Calendar.MONTH) + 1) + "' ";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * 微信小程序的登录
     *
     * @param code           临时凭证
     * @param miniProgramMap 包含：encryptedData，iv
     * @return
     */
    @Override
    public Record miniProgramLogin(String code, Record miniProgramMap) {
        // Mini-program login. The temporary code is exchanged for a session key, and a non-empty
        // errCode ends the login with that error message. The encrypted profile is decrypted with
        // that key and the given iv, mapped to a Wxuser with source 2, and passed to createUser.
        // On success the cached Context is rewritten and the customer's SIGN is returned as
        // userTicket; otherwise status 0 comes back with empty fields.
        JwUserAPI jwUserAPI = new JwUserAPI();
        MiniProgramEntity entity = new MiniProgramEntity();
        entity.setCode(code);
        MiniProgramUserBaseInfo baseInfo = jwUserAPI.getMiniProgramUserBaseInfo(entity);
        if (!baseInfo.getErrCode().isEmpty()) {
            return Record.of("status", 0, "userTicket", "", "message", baseInfo.getErrMessage());
        }
        Wxuser wxuser = new Wxuser();
        String userInfo = this.decodeUserInfo(miniProgramMap.getString("encryptedData"), baseInfo.getSessionKey(), miniProgramMap.getString("iv"));
        MiniProgramuser miniProgramuser = JsonUtils.fromJson(userInfo, MiniProgramuser.class);

        wxuser.setOpenid(miniProgramuser.getOpenId());
        wxuser.setUnionid(miniProgramuser.getUnionId());
        wxuser.setNickname(miniProgramuser.getNickName());
        wxuser.setSex(miniProgramuser.getGender());
        wxuser.setCity(miniProgramuser.getCity());
        wxuser.setProvince(miniProgramuser.getProvince());
        wxuser.setCountry(miniProgramuser.getCountry());
        wxuser.setHeadimgurl(miniProgramuser.getAvatarUrl());
        wxuser.setLanguage("");
        wxuser.setSource(2);

        ServiceResult r = GlobalLogics.getMallCustomerLogic().createUser(wxuser.getOpenid(), wxuser);
        t_mall_customer customer = (t_mall_customer) r.getDynamicData();
        if (customer != null) {
            GlobalLogics.getMallCustomerLogic().clearContext(customer.getCustomerId());
            return Record.of("status", 1, "userTicket", customer.getSign(), "customerId", customer.getCustomerId());
        }
        return Record.of("status", 0, "userTicket", "", "message", "", "customerId", "");
    }

    @Override
    public String decodeUserInfo(String encryptedData, String sessionKey, String iv) {
        // Base64-decodes the ciphertext, session key and iv, decrypts with
        // AESUtil2.decryptOfDiyIV, and reads the bytes as UTF-8. Any exception is printed and an
        // empty string is returned, as it is when decryption yields no bytes, so callers must
        // treat an empty result as failure.
        String userInfo = "";

        // 解密
        try {
            byte[] resultByte = AESUtil2.decryptOfDiyIV(AESUtil.decodeBase64(encryptedData), AESUtil.decodeBase64(sessionKey), AESUtil.decodeBase64(iv));
            if (null != resultByte && resultByte.length > 0) {
                userInfo = new String(resultByte, "UTF-8");
            }
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 模板消息发送日志查看
     *
     * @param record
     * @param page
     * @param count
     * @return
     */
    @Override
    public Record getMessagLog(Record record, int page, int count) {
        // Pages the template-message send log, newest MESSAGE_ID first. The filters are an exact
        // OPEN_ID, CREATE_TIME from startTime inclusive (today's date when startTime is absent),
        // and CREATE_TIME up to endTime inclusive. count must be positive for the page arithmetic
        // below.
        String openid = record.getString("openId", "");
        String startTime = record.getString("startTime", "");
        String endTime = record.getString("endTime", "");

        String sql = "SELECT {0}    from t_mall_template_message_log l   where 1=1 $1  ";
        String where = "";

        if (openid.length() > 0) {
            where += " AND l.OPEN_ID= '" + openid + "' ";
        }
        if (startTime.length() > 0) {
            where += " AND l.CREATE_TIME >= '" + startTime + "' ";
        } else {
            where += " AND l.CREATE_TIME >= '" + DateUtils.date() + "' ";
        }
        if (endTime.length() > 0) {
            where += " AND l.CREATE_TIME <= '" + endTime + "' ";
        }

        // $1 is a plain text marker, not a MessageFormat argument. It is replaced with
        // String.replace before the quotes are doubled, so the literals in the where clause
        // survive formatting.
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

        String col = " l.OPEN_ID, l.CREATE_TIME,l.ERR_CODE,l.MESSAGE_NAME,l.MESSAGE_TEXT ";


        sql = MessageFormat.format(sql, col);
        sql += "  ORDER BY l.MESSAGE_ID desc LIMIT " + p + "," + count + " ";
        log.info("统计查询sql=" + sql);
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);


        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page != 0 && page != 1) {
            out_rec.put("CURRENT_PAGE", page);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }

    @Override
    public Record getCustomerInfoDetail(String user_id) {
        // Returns the profile-detail row for the customer; createCustomerInfoDetail treats a
        // non-empty CUSTOMER_ID in it as an existing row.
        String sql = "SELECT CUSTOMER_ID,CUSTOMER_GENDER,CUSTOMER_BIRTHDAY,CUSTOMER_PROVINCE,CUSTOMER_CITY,CUSTOMER_AREA,KID_AGE,INDUSTRY FROM t_mall_customer_info_detail WHERE CUSTOMER_ID = '" + user_id + "'";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /***
     * 创建客户的详情信息
     * @param updateMap
     * @return
     */
    @Override
    public ServiceResult createCustomerInfoDetail(Map<String, String> updateMap) {
        // Inserts or updates t_mall_customer_info_detail from a column-to-value map. Values are
        // appended as raw SQL, so each must already be a literal: a number such as 3 goes as is,
        // while text needs its own quotes. Only CUSTOMER_ID is quoted here. For example,
        // {CUSTOMER_ID: c1, KID_AGE: 3} inserts (KID_AGE,CUSTOMER_ID) values (3,'c1'). A statement
        // that changes no rows is reported as an error.
        ServiceResult serviceResult = new ServiceResult();
        Record r = getCustomerInfoDetail(updateMap.get("CUSTOMER_ID"));
        System.out.println("[createCustomerInfoDetail] : " + r.toString());
        if (r != null && StringUtils.isNotEmpty(r.getString("CUSTOMER_ID"))) {
            StringBuilder sql = new StringBuilder("UPDATE t_mall_customer_info_detail SET CUSTOMER_ID = '" + updateMap.get("CUSTOMER_ID") + "'");
            for (String key : updateMap.keySet()) {
                sql.append("," + key + " = " + updateMap.get(key));
            }
            sql.append(" WHERE CUSTOMER_ID = '" + updateMap.get("CUSTOMER_ID") + "'");
            System.out.println("[createCustomerInfoDetail] UPDATE : " + sql.toString());
            if (getSqlExecutor().executeUpdate(sql.toString()) == 0) {
                serviceResult.addErrorMessage("修改失败");
            }
        } else {
            StringBuilder sql = new StringBuilder("INSERT INTO t_mall_customer_info_detail(");
            StringBuilder sqlValues = new StringBuilder();
            // CUSTOMER_ID is skipped in the loop and appended last, quoted, so the column list and
            // the value list stay aligned.
            for (String key : updateMap.keySet()) {
                if (!"CUSTOMER_ID".equals(key)) {
                    sql.append(key + ",");
                    sqlValues.append(updateMap.get(key) + ",");
                }
            }
            sql.append("CUSTOMER_ID) values (");
            sql.append(sqlValues + "'" + updateMap.get("CUSTOMER_ID") + "')");
            System.out.println("[createCustomerInfoDetail] INSERT: " + sql.toString());
            if (getSqlExecutor().executeUpdate(sql.toString()) == 0) {
                serviceResult.addErrorMessage("修改失败");
            }
        }
        return serviceResult;
    }

    /**
     * Publishes an accountMergeMessage carrying customerId and mobile, and returns the queue's
     * result.
     */
    public ServiceResult mergeCustomerNotify(String customerId, String mobile) {
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("customerId", customerId);
        messageBody.put("mobile", mobile);

        return MessageQueue.getInstance().send(SensorsEventConstant.accountMergeMessage, messageBody);
    }

    /**
     * t_mall_customer
     * 合并客户ID（按手机号或openId）
     *
     * @param customerId
     * @param mobile
     * @param openId
     * @return
     */
    @Override
    public ServiceResult mergeCustomer(String customerId, String mobile, String openId) {
        // Folds duplicate accounts into customerId. Duplicates are other customers with the same
        // MOBILE or, when openId is given, the same CHANNEL_CUSTOMER_ID; openId takes precedence.
        // For each duplicate, the row is deleted and its addresses, cart, orders, cash tickets and
        // activity rows are re-pointed. The merged ids are stored comma-separated in FX_ID. No
        // duplicates leaves the result successful.
        ServiceResult result = new ServiceResult();
        log.info("开始合并账户：" + customerId + " " + mobile + " " + openId);
        String customers = "";
        Connection conn = null;
        try {
            // An empty customerId, or empty mobile and openId together, returns an error before
            // any query. A null argument throws and is handled by the outer catch as a merge
            // error.
            if (customerId.isEmpty()) {
                result.addErrorMessage("用户信息不存在");
                return result;
            }
            if (mobile.isEmpty() && openId.isEmpty()) {
                result.addErrorMessage("用户信息不存在1");
                return result;
            }
            String sql1 = "SELECT * from t_mall_customer where CUSTOMER_ID!=? and MOBILE=?";
            Object[] param = new Object[]{customerId, mobile};
            if (!openId.isEmpty()) {
                sql1 = "SELECT * from t_mall_customer where CUSTOMER_ID!=? and CHANNEL_CUSTOMER_ID=?";
                param = new Object[]{customerId, openId};
            }

            List<t_mall_customer> customerList = getSqlExecutorExtend_Read().queryListWithPreparedSql(t_mall_customer.class, sql1, param);
            if (customerList != null) {
                List<String> sql = new ArrayList<String>();
                if (customerList.size() > 0) {
                    // When there is anything to merge, the surviving customer's Context is
                    // rewritten before the merge starts.
                    clearContext(customerId);
                }
                insertCustomerLog(customerId, CustomerConstants.LogType.accountMerge, "开始合并账户,需合并账户数：" + customerList.size());
                for (t_mall_customer c : customerList) {
                    // Each duplicate's cached Context is removed, so a session on the old ticket
                    // goes back through getPassPort, where the deleted row no longer matches and
                    // the cookie is dropped. A duplicate without a SIGN throws here, while the SQL
                    // is only being collected, so nothing is written.
                    SpyMemcachedUtil.getInstance().remove(c.getSign().hashCode() + "_" + c.getSource());

                    sql.add("delete from t_mall_customer where customer_id='" + c.getCustomerId() + "'");
                    sql.add("update t_mall_customer_address set customer_id='" + customerId + "' where customer_id='" + c.getCustomerId() + "'");
                    sql.add("update t_mall_shoppingcart set customer_id='" + customerId + "' where customer_id='" + c.getCustomerId() + "'");
                    sql.add("update t_mall_order_main set customer_id='" + customerId + "' where customer_id='" + c.getCustomerId() + "'");
                    sql.add("update t_mall_cashticket_customer set customer_id='" + customerId + "' where customer_id='" + c.getCustomerId() + "'");
                    sql.add("update t_mall_active_invite set customer_id='" + customerId + "' where customer_id='" + c.getCustomerId() + "'");
                    sql.add("update t_mall_active_invite_detail set customer_id='" + customerId + "' where customer_id='" + c.getCustomerId() + "'");
                    sql.add("update t_mall_active_customer set customer_id='" + customerId + "' where customer_id='" + c.getCustomerId() + "'");


                    // For example, duplicates c2 and c3 build c2,c3, which becomes the surviving
                    // customer's FX_ID once the trailing comma is cut.
                    customers += c.getCustomerId() + ",";
                }
                if(!customers.isEmpty()){
                    try {
                        // Every statement runs on one connection from the dbcp factory, for a
                        // database picked by getRandomDb, at READ_UNCOMMITTED, so the rollback or
                        // commit below applies to all of them.
                        conn = ConnectionFactory.getConnectionFactory("dbcp").getConnection(getSqlExecutorExtend().getRandomDb());
                        conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
                        customers = customers.substring(0, customers.length() - 1);
                        sql.add("update t_mall_customer set fx_id='" + customers + "' where customer_id='" + customerId + "'");
                        result = getSqlExecutorExtend().updateWithTrans(sql, conn);
                        if (result.success()) {
                            // Balances are merged only after the SQL batch succeeds. A failed
                            // balance merge rolls this connection back and returns the error.
                            if(!GlobalLogics.getMallCommonLogic().mergeCustomerBalance(customerId, customers)){
                                result.addErrorMessage("合并余额失败");
                                conn.rollback();
                                log.info("合并账户失败：" + customerId + " " + mobile+" 合并余额失败");
                                return result;
                            }
                            conn.commit();
                            log.info("完成合并账户：" + customerId + " " + mobile);
                        } else {
                            conn.rollback();
                            log.info("合并账户失败：" + customerId + " " + mobile + " " + result.getFirstErrorMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.addErrorMessage("合并账户错误");
                        try {
                            conn.rollback();
                        }catch (SQLException e1){
                            e1.printStackTrace();
                        }
                    }finally {
                        // The connection is closed in every case where it was obtained.
                        if(conn != null){
                            try {
                                conn.close();
                            }catch (SQLException ee){
                                ee.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                log.info("不存在需要合并账户：" + customerId + " " + mobile);

            }
        } catch (Exception e) {
            result.addErrorMessage("合并账户错误");

            e.printStackTrace();
            log.info("合并账户异常：" + customerId + " " + mobile + "err:" + e.toString());
            insertCustomerLog(customerId, CustomerConstants.LogType.accountMerge, "合并失败：" + e.toString());

        } finally {
            // Completion is logged whenever the result is still successful, including the path
            // where nothing was merged and customers is empty.
            if (result.success()) {
                insertCustomerLog(customerId, CustomerConstants.LogType.accountMerge, "合并完成：被合并用户" + customers);
            }
        }
        return result;
    }


    @Override
    public Boolean isVipDayNow() {
        // Reads the vipDay JSON from memcached; a missing entry or isEffective 0 means there is no
        // VIP day. startTime and endTime are in seconds and are scaled to milliseconds for a
        // half-open comparison: with start 100 and end 200, now must lie in [100000, 200000) ms.
        Record r = JSON.parseObject((String) SpyMemcachedUtil.getInstance().get("vipDay"), Record.class);
        if (r == null || "0".equals(r.getString("isEffective", "0"))) {
            return false;
        }
        Long now = DateUtils.nowMillis();
        if (now < r.getInt("endTime") * 1000L && now >= r.getInt("startTime") * 1000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * APP的登录
     *
     * @param code      微信登录时的code
     * @param mobile    手机号码登录时的手机号
     * @param verCode   手机号码登录时的验证码
     * @param loginType 1为微信登录，其他为手机号码登录
     * @return
     */
    @Override
    public Record appLogin(String code, String mobile, String verCode, int loginType) {
        // App login. loginType 1 exchanges the WeChat code for an access token and openid, fetches
        // the profile, tags it with source 3, removes quotes from the city, and runs createUser.
        // Any other loginType logs in an existing customer by mobile and cached code. Both paths
        // return the SIGN as userTicket. Unlike webLogin, no cookie is written and no account is
        // created for an unknown mobile.
        String message = "登录失败";
        if (loginType == 1) {
            JwUserAPI jwUserAPI = new JwUserAPI();
            AppEntity appEntity = new AppEntity();
            WechatAccessTokenEntity accessTokenEntity = JwTokenAPI.getAccessToken(appEntity.getAppId(), appEntity.getAPPSCRET(), code, appEntity.getRefreshToken());
            if (accessTokenEntity != null) {
                Wxuser wxuser = jwUserAPI.getUserInfoByAccessToken(accessTokenEntity.getAccessToken(), accessTokenEntity.getOpenId());
                if (wxuser != null) {
                    wxuser.setLanguage("");
                    wxuser.setSource(3);
                    wxuser.setCity(StringUtil.isNotEmpty(wxuser.getCity())? wxuser.getCity().replace("'",""):"");
                    ServiceResult r = GlobalLogics.getMallCustomerLogic().createUser(wxuser.getOpenid(), wxuser);
                    t_mall_customer customer = (t_mall_customer) r.getDynamicData();
                    if (customer != null) {
                        GlobalLogics.getMallCustomerLogic().clearContext(customer.getCustomerId());
                        return Record.of("status", 1, "userTicket", customer.getSign(),
                                "customerId", customer.getCustomerId(),
                                "nickName",customer.getNickName(),
                                "isBindMobile",customer.getMobile().length()>0?1:0,
                                "vemail", customer.getVemail(),
                                "message", "");
                    }
                }
            }
        } else  {
            String sql = "select * from t_mall_customer where mobile=?";
            t_mall_customer customer = getSqlExecutorExtend_Read().queryWithPreparedSql(t_mall_customer.class, sql, new Object[]{mobile}, 0);
            // The code was cached by sendMobileValidate under the login type name, an underscore
            // and the mobile. A matching code is removed at once so it works only once, while a
            // wrong code stays cached.
            String loginKey = CustomerConstants.SendMobileValidateType.login + "_" + mobile;
            String loginCode = (String) SpyMemcachedUtil.getInstance().get(loginKey);
            if(customer != null && loginCode != null && !loginCode.isEmpty() && loginCode.equals(verCode)) {
                SpyMemcachedUtil.getInstance().remove(loginKey);
                return Record.of("status", 1, "userTicket", customer.getSign(),
                        "customerId", customer.getCustomerId(),
                        "nickName",customer.getNickName(),
                        "isBindMobile",customer.getMobile().length()>0?1:0,
                        "vemail", customer.getVemail(),
                        "message", "");
            }
            message = "用户不存在或验证码错误";
        }
        return Record.of("status", 0, "userTicket", "", "customerId", "",
                "nickName","", "isBindMobile", 0,"vemail", "", "message",message);
    }


    @Override
    public Record webLogin(WebLoginEntity entity, HttpServletRequest req, HttpServletResponse res) {
        // Web login by mobile and code. Only loginType 2 is handled; any other type returns status
        // 0 with the default message.
        String message = "登录失败";
        Record r = Record.of("status", 0, "message", message);
        if (entity.getLoginType() == 2) {
            String bindMobileKey = CustomerConstants.SendMobileValidateType.login + "_" + entity.getMobile();
            String code = (String) SpyMemcachedUtil.getInstance().get(bindMobileKey);
            // A missing cached code or an empty entered code fails before any comparison.
            if (code == null || code.isEmpty() || entity.getVerCode().isEmpty()) {
                message = "手机号未发送验证码";
                r.put("message", message);
                return r;
            }
            // A wrong code deletes the cached one, so each sent code allows a single attempt and a
            // new code must be requested.
            if (!code.equals(entity.getVerCode())) {
                SpyMemcachedUtil.getInstance().remove(bindMobileKey);
                message = "输入的验证码有误";
                r.put("message", message);
                return r;
            }
            String sql = "select * from t_mall_customer where mobile=?";
            Object[] params = new Object[]{entity.getMobile()};
            // Looks up the customer by mobile with cache argument 300. An unknown mobile creates a
            // customer on the spot with a generated id, login name, VEMAIL and SIGN, the mobile as
            // nickname, and a source derived from the terminal. A failed insert returns its error.
            t_mall_customer customer = getSqlExecutorExtend_Read().queryWithPreparedSql(t_mall_customer.class, sql, params, 300);
            String reward = "0";
            if (customer == null) {
                customer = new t_mall_customer();
                customer.setCustomerId(RandomUtils.generateStrId());
                customer.setVemail(RandomUtils.generateStrId() + "@mall.example");
                customer.setMobile(entity.getMobile());
                customer.setSource(CustomerConstants.getCustomerSourceByuserTerminal(entity.getTerminal()));
                customer.setBindCode(entity.getBindCode());
                customer.setVersionDetailId(entity.getDetailVersionId());
                customer.setNickName(entity.getMobile());
                customer.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                customer.setSign(getNewCustomerSign());
                customer.setLoginName(RandomUtils.generateStrId());
                ServiceResult result = insertIdentity(t_mall_customer.class, customer);
                if (!result.success()) {
                    return Record.of("status", 0, "message", result.getFirstErrorMessage());
                }
                //REWARD：先发奖再绑定手机
                String urlTest = GlobalConfig.get().getString("mirifen.gift.url", "") + "/user/bindReward?userId=" + customer.getCustomerId() + "&wealth=" + CustomerConstants.bindMobileReward;
                // Right after creation, a reward request is posted to the configured gift URL.
                // Only a response code of 10000 records the reward amount on the send record;
                // otherwise the reward stays 0.
                String json = HttpRequest.httpsPost(urlTest, "");
                Record ss = JsonUtils.fromJson(json, Record.class);
                if (ss.getInt("code") == 10000) {
                    reward = String.valueOf(CustomerConstants.bindMobileReward);
                }
            }

            // The entered code is passed as bindcode, matching the BIND_CODE that
            // sendMobileValidate stored for this send, so that send record is flagged as used.
            GlobalLogics.getMallCustomerLogic().updateCustomerMobileFlag(customer.getCustomerId(), entity.getMobile(), entity.getVerCode(), CustomerConstants.SendMobileValidateType.login, reward);
            //更新context
            Context context = new Context();
            // The Context is built and cached directly, with no openid and subscribe 0, under the
            // hashCode(SIGN) + "_" + SOURCE key that getPassPort reads, for thirty days; the
            // cookie also lasts thirty days.
            context.setTicket(customer.getSign());
            context.setOpenId("");
            context.setUser_id(customer.getCustomerId());
            context.setUser_type(String.valueOf(customer.getCustomerFrom()));
            context.setUserName(customer.getNickName());
            context.setLevel(String.valueOf(customer.getLevel()));
            context.setUser_Image(customer.getHeadImageUrl());
            context.setSubscribe(0);
            context.setAccessSource(customer.getSource());
            context.setTerminal(CustomerConstants.getuserTerminalByCustomerSource(customer.getSource()));
            SpyMemcachedUtil.getInstance().put(String.valueOf(customer.getSign().hashCode()) + "_" + customer.getSource(), context, 2592000);
            //登录成功，写cookie
            String cookieValue = customer.getSign();
            Cookies.addCookie(res, this.getDomain(req), this.loginCookieName, cookieValue, 2592000);
            insertCustomerLog(customer.getCustomerId(), CustomerConstants.LogType.mobilelogin, "手机登录：" + entity.getMobile());
            // The code is removed only after every earlier step has run.
            SpyMemcachedUtil.getInstance().remove(bindMobileKey);
            return Record.of("status", 1, "userTicket", customer.getSign(),
                    "customerId", customer.getCustomerId(),
                    "nickName", customer.getNickName(),
                    "isBindMobile", customer.getMobile().length() > 0 ? 1 : 0,
                    "vemail", customer.getVemail(),
                    "message", "");
        }
        return r;
    }

    @Override
    public Record sendMobileValidate(HttpServletRequest req, Context ctx, QueryParams qp, CustomerConstants.SendMobileValidateType validateType) {
        // Sends a four-digit SMS code for one validation type. For validateMobile the number comes
        // from the customer's bound mobile, and the mobile parameter is ignored; other types use
        // the parameter. Numbers must be 11 characters starting with 1, checked by length and
        // prefix only. Callers read the outcome from the state key.
        String mobile = qp.getString("mobile", ""); //手机号
        String customerId = ctx.getUser_id();
        if (validateType.name().equals(CustomerConstants.SendMobileValidateType.validateMobile.name())) {
            t_mall_customer customer = this.getCustomer(customerId, 0);
            if (customer == null || customer.getMobile().isEmpty()) {
                return Record.of("state", 0, "message", "没有绑定手机号，无法验证");
            }
            mobile = customer.getMobile();
        }
        if (StringUtils.isEmpty(mobile)) {
            return Record.of("state", 0, "message", "请填写手机号码");
        }
        if (mobile.length() != 11 || !mobile.startsWith("1")) {
            return Record.of("state", 0, "message", "手机号格式不正确");
        }
        // The cache key is the type name, an underscore and the mobile, for example bindMobile_
        // followed by the number. bindMobile, webLogin, appLogin, validateMobile and updateMobile
        // rebuild this exact key to read the code.
        String bindMobileKey = validateType + "_" + mobile;
        //判断这个手机号提交频率
        RecordSet rs = new RecordSet();
        // Each rate rule gives memcacheCounter a key, a time, a count and a stop time: 60 s with
        // count 1 per mobile, per session and per customer; 1800 s with count 5 per session and
        // per customer; 3600 s with count 5000 per IP. The first rule reporting status 0 stops the
        // send with its message. Customer rules apply only when the context has a user id.
        rs.add(Record.of("key", bindMobileKey + "count", "time", 60, "count", 1, "stopTime", 60, "message", "60秒后可获取新的验证码"));  // 固定的key
        rs.add(Record.of("key", validateType + "_" + req.getSession().getId() + "count", "time", 60, "count", 1, "stopTime", 60, "message", "60秒后可获取新的验证码")); // 同一个session的
        rs.add(Record.of("key", validateType + "_" + req.getSession().getId() + "count1", "time", 1800, "count", 5, "stopTime", 1800, "message", "获取过于频繁，请稍后再试")); // 同一个session的
        if (!customerId.isEmpty()) {
            rs.add(Record.of("key", validateType + "_" + customerId + "count", "time", 60, "count", 1, "stopTime", 60, "message", "60秒后可获取新的验证码"));                  // 同一个客户id的
            rs.add(Record.of("key", validateType + "_" + customerId + "count1", "time", 1800, "count", 5, "stopTime", 1800, "message", "获取过于频繁，请稍后再试"));                  // 同一个客户id的
        }
        String ip = HttpRequest.getRemoteHost(req);
        rs.add(Record.of("key", validateType + "_" + ip + "count", "time", 3600, "count", 5000, "stopTime", 3600, "message", "获取过于频繁，请稍后再试"));                 // 同一个ip的
        for (Record r : rs) {
            Record counter = GlobalLogics.getMallCommonLogic().memcacheCounter(r.getString("key"), r.getInteger("time", 60), r.getInteger("count", 1), r.getInteger("stopTime", 60));
            if (counter.getInt("status") == 0) {
                return Record.of("state", 0, "message", r.getString("message"));
            }
        }


        // The code lives 1800 seconds, thirty minutes, and a newer send for the same type and
        // mobile overwrites it. It is cached before the SMS result is known.
        String validateCode = StringUtil.numRandom(4);
        SpyMemcachedUtil.getInstance().put(bindMobileKey, validateCode, 60 * 30);    //存放入缓存
        //然后发送短信
        String templateId = GlobalConfig.get().getString("sms.yzx.templeteid18", "33397");
        // The SMS record key combines bindcode_, the mobile, the code and the current time. A
        // COMMIT_SUCCESS of 1 is reported to the caller as sent.
        Record result = GlobalLogics.getSmsLogic().sendSmsReallyNow(ctx, mobile, templateId, validateCode, "bindcode_" + mobile + "_" + validateCode + "_" + DateUtils.now(), "验证码：" + validateCode);
        Map<String, String> map = new HashMap<>();
        map.put("CUSTOMER_ID", customerId);
        map.put("MOBILE", mobile);
        // Only bindMobile sends record the bind reward amount; all other types record 0.
        if(validateType.equals(CustomerConstants.SendMobileValidateType.bindMobile)){
            map.put("REWARD", String.valueOf(CustomerConstants.bindMobileReward));
        }else{
            map.put("REWARD", "0");
        }
        map.put("BIND_CODE", validateCode);
        map.put("VERSION_DETAIL_ID", "");
        map.put("TYPE", validateType.name());
        map.put("SEND_STATUS", result.getString("COMMIT_SUCCESS"));
        GlobalLogics.getMallCustomerLogic().saveCustomerMobile(map);  //记录手机号
        if (result.getString("COMMIT_SUCCESS").equals("1")) {
            return Record.of("state", 1, "message", "发送成功");
        } else {
            return Record.of("state", 0, "message", "短信发送失败");
        }
    }


    /**
     * 绑定手机号码
     *
     * @param ctx
     * @param qp
     * @return
     */
    @Override
    public Record bindMobile(Context ctx, QueryParams qp) {
        // Binds a first mobile to a customer who has none. The order matters: the format and the
        // cached bindMobile code are checked, the safe-question answers are saved, and other
        // accounts with this mobile are merged. Only after a successful merge is the code
        // consumed, the mobile saved through updateCustomer, the send record flagged, the customer
        // cache evicted, and a 300-second validatemobile_pass flag set. Any earlier failure leaves
        // the code cached.
        String customerId = ctx.getUser_id();
        String mobile = qp.getString("mobile", "");
        String verCode = qp.getString("validateCode", "");  //验证码
        qp.getString("bindCode", "");
        int userTerminal = (int) qp.getInt("userTerminal", 0);

        t_mall_customer customer = queryEntity(t_mall_customer.class, customerId);
        boolean isBind = !(customer.getMobile() == null || customer.getMobile().isEmpty());
        if (isBind) {
            return Record.of("state", 0, "message", "已经绑定手机" + StringUtil.mobileHideChar(customer.getMobile(), 4, 4) + "，不能重复绑定", "reward", 0);
        }
        if (mobile.length() != 11 || !mobile.startsWith("1")) {
            return Record.of("state", 0, "message", "手机号格式错误", "reward", 0);
        }

        if (verCode.trim().isEmpty()) {
            return Record.of("state", 0, "message", "输入的验证码有误", "reward", 0);
        }
        String bindMobileKey = CustomerConstants.SendMobileValidateType.bindMobile + "_" + mobile;
        String code = (String) SpyMemcachedUtil.getInstance().get(bindMobileKey);
        if (code == null || code.isEmpty() || !code.equals(verCode)) {
            return Record.of("state", 0, "message", "输入的验证码有误", "reward", 0);
        }

        RecordSet rs = new RecordSet();
        try {
            // safeQuestion is URL-decoded, and curly closing quotes are replaced by ASCII double
            // quotes before JSON parsing. Text containing [ is read as a list of question records,
            // and anything else as a single record. A ServerException from parsing returns a
            // format error; a failed URL decode is printed and the raw text is used.
            String safeQuestion = qp.getString("safeQuestion");
            if (safeQuestion.isEmpty()) {
                return Record.of("state", 0, "message", "请回答安全问题", "reward", 0);
            }
            try {
                safeQuestion = java.net.URLDecoder.decode(safeQuestion, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            safeQuestion = safeQuestion.replace("”", "\"");
            if (safeQuestion.indexOf("[") > -1) {
                rs = JsonUtils.fromJson(safeQuestion, RecordSet.class);
            } else {
                rs.add(JsonUtils.fromJson(safeQuestion, Record.class));
            }
        } catch (ServerException ex) {
            return Record.of("state", 0, "message", "安全问题格式错误", "reward", 0);
        }

        ServiceResult result = saveCustomerSafeQuestion(customerId, rs);
        if (!result.success()) {
            return Record.of("state", 0, "message", result.getFirstErrorMessage(), "reward", 0);
        }

        //将绑定手机号码与其他账号进行merge
        result = mergeCustomer(customerId, mobile, "");
        if (!result.success()) {
            return Record.of("state", 0, "message", "绑定手机失败，无法合并已存在账户", "reward", 0);
        }
        SpyMemcachedUtil.getInstance().remove(bindMobileKey);

        SpyMemcachedUtil.getInstance().put(mobile + verCode, mobile + verCode, 300); //将验证码放缓存300
        customer.setMobile(mobile);
        GlobalLogics.getMallCustomerLogic().updateCustomer(customer);
        GlobalLogics.getMallCustomerLogic().updateCustomerMobileFlag(customerId, mobile, verCode, CustomerConstants.SendMobileValidateType.bindMobile, String.valueOf(CustomerConstants.bindMobileReward));
        //更新缓存
        SpyMemcachedUtil.getInstance().remove("query_" + t_mall_customer.queryByIdentity(customerId).hashCode());
        SpyMemcachedUtil.getInstance().put("validatemobile_pass_" + customerId, "true", 300);
        if(!isBind){
            // Only terminal 1 triggers the reward post and an asynchronous cash ticket. The reward
            // shown is bindMobileReward divided by 100 with integer division, so 500 gives 5. A
            // reward response other than code 10000 still reports the binding as successful, with
            // reward 0.
            if (userTerminal == 1) {
                //REWARD：先发奖再绑定手机
                String urlTest = GlobalConfig.get().getString("mirifen.gift.url", "") + "/user/bindReward?userId=" + customerId + "&wealth=" + CustomerConstants.bindMobileReward;
                String json = HttpRequest.httpsPost(urlTest, "");

                Record r = JsonUtils.fromJson(json, Record.class);
                GlobalLogics.getMallCashTicketLogic().sendCashticketAsynchronous(customerId, "3190149394982363061");
                if (r.getInt("code") != 10000) {
                    return Record.of("state", 1, "message", "手机号码" + mobile + "绑定已成功", "reward", 0);
                }
                return Record.of("state", 1, "message", "手机号码" + mobile + "绑定成功", "reward", Integer.valueOf(CustomerConstants.bindMobileReward) / 100);
            }
            return Record.of("state", 1, "message", "手机号码" + mobile + "绑定已成功", "reward", 0);
        }
        return Record.of("state", 1, "message", "手机号码" + mobile + "更改成功", "reward", 0);
    }

    @Override
    public boolean logOut(HttpServletRequest req, HttpServletResponse res, Context ctx) {
        // Evicts the cached Context for the ticket and access source held in ctx, evicts the
        // cached customer row, and deletes the cookie. The SIGN itself is unchanged, so if the
        // same ticket is presented again, getPassPort resolves it from the database.
        SpyMemcachedUtil.getInstance().remove(ctx.getTicket().hashCode() + "_" + ctx.getAccessSource());
        SpyMemcachedUtil.getInstance().remove("query_" + t_mall_customer.queryByIdentity(ctx.getUser_id()).hashCode());
        Cookies.delCookie(req, res, this.getDomain(req), this.loginCookieName);
        return true;
    }

    @Override
    public String getLoginCookieName() {
        return loginCookieName;
    }

    @Override
    public void mergeCustomers() {
        // Batch job for openids stored on more than one customer row. For each such openid, the
        // first row with a non-empty UNIONID survives, and mergeCustomer folds the others into it
        // by openId. Groups in which no row has a unionId are left alone. Results are printed to
        // standard output only.
        String sql = "select CHANNEL_CUSTOMER_ID from t_mall_customer where CHANNEL_CUSTOMER_ID!='' group by CHANNEL_CUSTOMER_ID having count(1)>1";
        RecordSet rs = this.getSqlExecutor_Read().executeRecordSet(sql);
        for (Record r : rs) {
            sql = "select CUSTOMER_ID,UNIONID,CHANNEL_CUSTOMER_ID from t_mall_customer where CHANNEL_CUSTOMER_ID='" + r.getString("CHANNEL_CUSTOMER_ID") + "'";
            RecordSet rs1 = this.getSqlExecutor_Read().executeRecordSet(sql);
            Record r1 = rs1.findIsNotEmpty("UNIONID");
            if (r1 != null) {
                //根据openId和union id找到customer
                String customerId = r1.getString("CUSTOMER_ID");
                String openId = r.getString("CHANNEL_CUSTOMER_ID");
                ServiceResult result = this.mergeCustomer(customerId, "", openId);
                System.out.print(result.success() + " " + result.getFirstErrorMessage());
            }
        }
    }

    @Override
    public Record setPassword(Context ctx, String password, int passType) {
        // Stores a PasswordUtils strong hash: passType 1 writes the password column, and any other
        // value writes pay_password. Success requires exactly one row changed. On success, the
        // failed-attempt counter for that type and the cached customer row are cleared, so setting
        // a password also lifts a lockout from validatePassword.
        String userId = ctx.getUser_id();
        Record rtn = Record.of("state", 0, "message", "设置密码失败");
        String hashPassword = "";
        try {
            hashPassword = PasswordUtils.generateStorngPasswordHash(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return rtn;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return rtn;
        }
        if (hashPassword.isEmpty()) {
            return rtn;
        }
        String passwordStr = "pay_password";
        if (passType == 1) {
            passwordStr = "password";
        }
        String sql = "update t_mall_customer set " + passwordStr + "='" + hashPassword + "' where customer_id='" + userId + "'";
        long c = getSqlExecutorExtend().executeUpdate(sql);
        if (c == 1) {
            rtn.put("state", 1);
            rtn.put("message", "设置成功");
            SpyMemcachedUtil.getInstance().remove(userId + "_validatepassword_count_" + passType);

            //更新缓存
            SpyMemcachedUtil.getInstance().remove("query_" + t_mall_customer.queryByIdentity(userId).hashCode());
        }
        return rtn;
    }

    @Override
    public Record validatePassword(Context ctx, String password, int passType) {
        // Checks a login password (passType 1) or payment password (any other type) against its
        // stored hash, locking out after five failures. A stored counter of 5 or more refuses at
        // once. A missing customer or an unset hash fails without counting an attempt.
        String userId = ctx.getUser_id();
        int totalCount = 5;
        String message = "登录密码";
        if (passType == 2) {
            message = "支付密码";
        }
        Record rtn = Record.of("status", 0, "message", message + "错误");
        if (password.isEmpty()) {
            rtn.put("message", "请输入" + message);
            return rtn;
        }
        Object countLimit = SpyMemcachedUtil.getInstance().get(userId + "_validatepassword_count_" + passType);
        if (countLimit != null && Long.parseLong(countLimit.toString()) >= totalCount) {
            rtn.put("message", message + "错误次数过多，请在24小时后重试");
            return rtn;
        }
        //防爆破，防接口
        t_mall_customer c = getCustomer(userId, 0);
        if (c == null) {
            rtn.put("message", "用户不存在");
            return rtn;
        }
        try {
            // Starts from pay_password and switches to password for type 1; the hash comparison
            // itself is done by PasswordUtils.validatePassword.
            String hashPassword = c.getPayPassword();
            if (passType == 1) {
                hashPassword = c.getPassword();
            }
            if (hashPassword.isEmpty()) {
                rtn.put("message", "尚未设置" + message);
                return rtn;
            }
            boolean b = PasswordUtils.validatePassword(password, hashPassword);
            if (b) {
                rtn.put("status", 1);
                rtn.put("message", "验证通过");
            } else {


                // A wrong password increments the counter, with time 3600 s, count 5 and stop time
                // 86400 s. While the counter's status is nonzero and it shows fewer than 5
                // failures, the reply says how many attempts remain: a count of 2 gives 5 − 2 = 3.
                // Otherwise the lockout message is returned.
                Record rule = Record.of("key", userId + "_validatepassword_count_" + passType, "time", 60 * 60, "count", totalCount, "stopTime", 60 * 60 * 24, "message", message + "错误次数过多，请在24小时后重试"); // 固定的key
                Record counter = GlobalLogics.getMallCommonLogic().memcacheCounter(rule.getString("key"), rule.getInteger("time", 60), rule.getInteger("count", totalCount), rule.getInteger("stopTime", 60));
                if (counter.getInt("status") != 0) {
                    if (counter.getInt("count") < totalCount) {
                        rtn.put("message", message + "错误，再错误" + (totalCount - counter.getInt("count")) + "次，账户将锁定24小时");
                        return rtn;
                    }
                }
                return Record.of("state", 0, "message", rule.getString("message"));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return rtn;
    }

    @Override
    public boolean updateCustomerVemail(String customerId, String vemail) {
        // The cache entry is evicted whether or not the update succeeded, and the update's success
        // is returned.
        String sql = "update t_mall_customer set vemail='" + vemail + "' where customer_id='" + customerId + "'";
        ServiceResult o = getSqlExecutorExtend().updateWithTrans(sql);
        //删除用户缓存，因为vemail修改要及时生效
        SpyMemcachedUtil.getInstance().remove("query_" + t_mall_customer.queryByIdentity(customerId).hashCode());
        return o.success();
    }

    @Override
    public boolean updateCustomerServiceId(String customerId, String serviceId) {
        // Stores the assigned CUSTOMER_SERVICE_ID. Unlike updateCustomerVemail, no cache entry is
        // removed.
        String sql = "update t_mall_customer set CUSTOMER_SERVICE_ID='" + serviceId + "' where customer_id='" + customerId + "'";
        ServiceResult o = getSqlExecutorExtend().updateWithTrans(sql);
        return o.success();
    }

    /**
     * 验证手机号
     *
     * @param ctx
     * @param qp
     * @return
     */
    @Override
    public Record validateMobile(Context ctx, QueryParams qp) {
        // First step of changing a mobile: proves control of the bound number either with the code
        // sent for validateMobile (validateType 1) or with a safe-question answer. Success sets
        // validatemobile_pass for 300 seconds, which updateMobile requires. A correct code is
        // consumed, while a wrong one stays cached.
        String customerId = ctx.getUser_id();
        t_mall_customer customer = getCustomer(customerId, 0);

        String mobile = customer.getMobile();
        String verCode = qp.getString("validateCode", "");  //验证码
        int validateType = (int) qp.getInt("validateType", 1);
        String answer = qp.getString("answer");
        boolean isBind = !(customer.getMobile() == null || customer.getMobile().isEmpty());

        if (!isBind) {
            return Record.of("state", 0, "message", "未绑定手机，无法验证");
        }
        // The format check runs on the stored mobile, so a bound number that is not 11 characters
        // starting with 1 cannot be validated this way.
        if (mobile.length() != 11 || !mobile.startsWith("1")) {
            return Record.of("state", 0, "message", "手机号格式错误", "reward", 0);
        }
        if (validateType == 1) { // 验证码验证
            if (verCode.trim().isEmpty()) {
                return Record.of("state", 0, "message", "输入的验证码有误", "reward", 0);
            }
            String bindMobileKey = CustomerConstants.SendMobileValidateType.validateMobile + "_" + mobile;
            String code = (String) SpyMemcachedUtil.getInstance().get(bindMobileKey);

            if (code == null || code.isEmpty()) {
                return Record.of("state", 0, "message", "验证码已过期，请重新发送", "reward", 0);
            }

            if (!code.equals(verCode)) {
                return Record.of("state", 0, "message", "输入的验证码有误，请重新发送", "reward", 0);
            }
            SpyMemcachedUtil.getInstance().remove(bindMobileKey);
        } else {
            int safeQuestionId  = (int)qp.getInt("safeQuestionId", 0);
            if(!validateCustomerSafeQuestion(customerId, safeQuestionId, answer)){
                return Record.of("state", 0, "message", "安全问题回答错误", "reward", 0);
            }
        }
        SpyMemcachedUtil.getInstance().put("validatemobile_pass_" + customerId, "true", 60 * 5);
        return Record.of("state", 1, "message", "手机验证成功");
    }

    /**
     * 修改手机号码
     *
     * @param ctx
     * @param qp
     * @return
     */
    @Override
    public Record updateMobile(Context ctx, QueryParams qp) {
        // Second step: replaces the bound mobile once validateMobile has set the pass flag. The
        // new number needs its own code, sent with the updateMobile type. After other accounts
        // holding the new number are merged, the code is consumed, the mobile saved through
        // updateCustomer, and the customer cache evicted. The pass flag is then removed, so one
        // validation allows one change.
        String customerId = ctx.getUser_id();
        String mobile = qp.getString("mobile", "");
        String verCode = qp.getString("validateCode", "");  //验证码
        qp.getString("bindCode", "");

        t_mall_customer customer = queryEntity(t_mall_customer.class, customerId);
        boolean isBind = !(customer.getMobile() == null || customer.getMobile().isEmpty());
        if (!isBind) {
            return Record.of("state", 0, "message", "没有绑定手机，不能修改");
        }
        // A number identical to the current one is rejected before the pass flag is checked.
        if (mobile.equals(customer.getMobile())) {
            return Record.of("state", 0,"message", "手机号一致，无需修改");
        }
        if (mobile.length() != 11 || !mobile.startsWith("1")) {
            return Record.of("state", 0, "message", "手机号格式错误");
        }
        qp.getString("oldValidateCode", "");

        //旧手机须已通过验证
        String v = (String) SpyMemcachedUtil.getInstance().get("validatemobile_pass_" + customerId);
        if (v == null || !"true".equals(v)) {
            return Record.of("state", 0, "message", "验证错误");
        }

        //验证新手机号码
        if (verCode.trim().isEmpty()) {
            return Record.of("state", 0, "message", "输入的验证码有误", "reward", 0);
        }
        String bindMobileKey = CustomerConstants.SendMobileValidateType.updateMobile + "_" + mobile;
        String code = (String) SpyMemcachedUtil.getInstance().get(bindMobileKey);

        if (code == null || code.isEmpty()) {
            return Record.of("state", 0, "message", "验证码已过期，请重新发送", "reward", 0);
        }

        if (!code.equals(verCode)) {
            return Record.of("state", 0, "message", "输入的验证码有误，请重新发送", "reward", 0);
        }

        //将绑定手机号码与其他账号进行merge
        ServiceResult result = mergeCustomer(customerId, mobile, "");
        if (!result.success()) {
            return Record.of("state", 0, "message", "绑定手机失败，无法合并已存在账户", "reward", 0);
        }
        SpyMemcachedUtil.getInstance().remove(bindMobileKey);
        customer.setMobile(mobile);
        GlobalLogics.getMallCustomerLogic().updateCustomer(customer);
        GlobalLogics.getMallCustomerLogic().updateCustomerMobileFlag(customerId, mobile, verCode, CustomerConstants.SendMobileValidateType.bindMobile, "0");

        //更新缓存
        SpyMemcachedUtil.getInstance().remove("query_" + t_mall_customer.queryByIdentity(customerId).hashCode());
        SpyMemcachedUtil.getInstance().remove("validatemobile_pass_" + customerId);
        return Record.of("state", 1, "message", "手机更改成功");
    }

    /**
     * 修改用户昵称、头像
     *
     * @param oppenId
     * @param nickName
     * @param headImgUrl
     * @param gender
     * @return
     */
    @Override
    public boolean updateCustomerInfo(String oppenId, String nickName, String headImgUrl, String gender) {
        // Updates nickname, head image and gender for rows whose CHANNEL_CUSTOMER_ID is this
        // openid. Gender is written unquoted, so it must be numeric text. Returns true when at
        // least one row changed; no cache is touched.
        String sql = "UPDATE t_mall_customer set NICK_NAME='" + nickName + "' ,HEAD_IMAGE_URL='" + headImgUrl + "',GENDER=" + gender + " where CHANNEL_CUSTOMER_ID='" + oppenId + "'";
        return getSqlExecutorExtend().executeUpdate(sql) >= 1;
    }

    /**
     * 更新用户手机号
     *
     * @param userId     管理员账号ID
     * @param customerId 会员ID
     * @param mobile     手机号
     */
    @Override
    public Record erpUpdateCustomerMobile(String userId, String customerId, String mobile) {
        // Admin change of a customer's mobile, with no code check and no merge. The cached row is
        // evicted right after the read, the mobile is saved through updateCustomer, and a send
        // record of type erpUpdateMobile is flagged using user: plus the admin id as its code.
        t_mall_customer customer = this.getCustomer(customerId, 0);
        SpyMemcachedUtil.getInstance().remove("query_" + t_mall_customer.queryByIdentity(customerId).hashCode());
        if (customer != null) {
            customer.setMobile(mobile);
            GlobalLogics.getMallCustomerLogic().updateCustomer(customer);
            GlobalLogics.getMallCustomerLogic().updateCustomerMobileFlag(customerId, mobile, "user:" + userId, CustomerConstants.SendMobileValidateType.erpUpdateMobile, "0");
            return Record.of("status", 1, "message", "");
        }
        return Record.of("status", 0, "message", "客户信息不存在");
    }

    /**
     * 保存用户的安全问题
     * @param customerId
     * @param rs 安全问题ID，答案
     * @return
     */
    @Override
    public ServiceResult saveCustomerSafeQuestion(String customerId, RecordSet rs) {
        // Replaces all of a customer's safe-question answers. Each record must name a questionId
        // found in the safeQuestion dictionary and carry a non-blank answer. Statements are only
        // collected while checking, so any failure returns before the delete runs and the old
        // answers stay. The delete and the inserts go to updateWithTrans as one list.
        ServiceResult result = new ServiceResult();
        List<String> sql = new ArrayList<>();
        if (customerId.isEmpty()) {
            result.addErrorMessage("用户不存在");
            return result;
        }
        if (rs.size() == 0) {
            result.addErrorMessage("没有回答问题");
            return result;
        }
        sql.add("delete from t_mall_customer_safe_question where customer_id='" + customerId + "'");
        for (Record r : rs) {
            if (GlobalLogics.getMallCommonLogic().getDictionay(DictionaryTypeConstants.safeQuestion, r.getString("questionId")).isEmpty()) {
                result.addErrorMessage("安全问题不存在");
                return result;
            }
            if (r.getString("answer").trim().isEmpty()) {
                result.addErrorMessage("回答答案为空");
                return result;
            }
            sql.add("insert into t_mall_customer_safe_question(CUSTOMER_SAFE_QUESTION_ID,CUSTOMER_ID,SAFE_QUESTION_ID,SAFE_QUESTION_NAME,ANSWER,CREATE_TIME) values('"
                    + RandomUtils.generateStrId() + "','" + customerId + "','" + r.getString("questionId") + "','" + r.getString("questionName")
                    + "','" + r.getString("answer") + "','" + DateUtils.now() + "')");
        }
        result = getSqlExecutorExtend().updateWithTrans(sql);
        return result;
    }

    @Override
    public RecordSet getCustomerSafeQuestion(String customerId) {
        // Returns question ids and names only; the answers stay in the table for
        // validateCustomerSafeQuestion.
        String sql = "select SAFE_QUESTION_ID,SAFE_QUESTION_NAME from t_mall_customer_safe_question where customer_id='" + customerId + "'";
        return this.getSqlExecutor_Read().executeRecordSet(sql);
    }

    /**
     * 验证用户的安全问题回答是否成功
     * @param customerId
     * @param safeQuestionId
     * @param answer
     * @return
     */
    public boolean validateCustomerSafeQuestion(String customerId, int safeQuestionId, String answer) {
        // True only when the stored answer for this customer and question id equals the given
        // answer exactly, including case and whitespace. No stored answer, or a null answer
        // argument, gives false.
        String sql = "select answer from t_mall_customer_safe_question where customer_id='" + customerId+"' and SAFE_QUESTION_ID='"+safeQuestionId+"'";
        Object o = this.getSqlExecutor_Read().executeScalar(sql);
        if(o != null && o.toString().equals(answer)){
            return true;
        }
        return false;
    }

    @Override
    public boolean hasBuyRecord(String customerId) {
        // Order filter shared with getCustomerOrderNum: STATUS from 2 up to but not including 20,
        // and ORDER_CLASS 1 or 4.
        return exists("SELECT count(1) from t_mall_order_main om where om.CUSTOMER_ID='"+customerId+"' and om.`STATUS`>=2 and om.`STATUS`<20  and (om.ORDER_CLASS=1 or om.ORDER_CLASS=4) ");
    }

    @Override
    public long getCustomerOrderNum(String customerId) {
        // Returns that count; 0 is the default passed to executeIntScalar.
        String sql = "SELECT count(1) from t_mall_order_main om where om.CUSTOMER_ID='"+customerId+"' and om.`STATUS`>=2 and om.`STATUS`<20  and (om.ORDER_CLASS=1 or om.ORDER_CLASS=4) ";
        return getSqlExecutorExtend_Read().executeIntScalar(sql,0L);
    }
}
