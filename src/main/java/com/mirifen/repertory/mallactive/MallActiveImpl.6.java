package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.active.ActiveOrder;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_sys_city;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {

    @Override
    public ServiceResult activeVisitor(Context cxt, String bindCode, String micOpenId, String sign) {
        ServiceResult result = new ServiceResult();
        // The lookup matches the bind code and the open id from the context together; the
        // visitor's own open id is not the third-party id, which is stored only on update.
        String sql = "select ID,STATUS from t_mall_active_customer where BIND_CODE='" + escapeSql(bindCode) + "' and OPEN_ID='" + escapeSql(cxt.getOpenId()) + "'";
        Record r = getSqlExecutor_Read().executeRecord(sql, null);
        String id = "";
        int status = 0;
        if (r.size() > 0) {
            id = r.getString("ID");
            status = (int) r.getInt("STATUS");
            // Statuses 1 and 2 mean the visitor has already joined or already claimed, so the call
            // returns early with that status and writes nothing.
            if (status == 1 || status == 2) {
                result.setDynamicData(status);
                return result;
            }
            List<String> sql1 = new ArrayList<>();
            // The ID read by the query above is concatenated unquoted, so it must stay numeric.
            // The update runs only when the existing status is neither 1 nor 2, and it sets the
            // status to 1.
            sql1.add("update t_mall_active_customer set STATUS=1,THIRD_OPEN_ID='" + escapeSql(micOpenId) + "',UPDATE_TIME='" + DateUtils.now() + "',SIGN='" + escapeSql(sign) + "' where ID=" + id);
            result = getSqlExecutorExtend().updateWithTrans(sql1);
            // The dynamic data holds the status from before the update, not the new value 1, so
            // callers can tell a first activation (usually 0) from an earlier one.
            result.setDynamicData(status);
            return result;
        } else {
            result.addErrorMessage("没有参与过");
            return result;
        }
    }

    @Override
    public RecordSet getCustomerActive(String customerId) {
        String sql = "select t1.* from t_mall_active_customer t1 inner join  t_mall_active t2 on t1.active_no=t2.active_no" +
                " where t1.CUSTOMER_ID='" + escapeSql(customerId) + "' and t1.status>=1 and t1.ACTIVE_TYPE=0 and t2.status=1 ";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, 300);
        for (Record r : rs) {
            // Any status other than 2 is reported as "1", since the query keeps only rows with
            // status of at least 1.
            String success = r.getInt("STATUS") == 2 ? "2" : "1";
            r.put("success", success);
        }
        return rs;
    }

    @Override
    public Record getCustomerActive(String customerId, String bindCode, Integer activeType) {
        String sql = "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(customerId) + "' " +
                " and ACTIVE_TYPE=" + activeType + " " +
                " and status>=1   limit 1 ";       //已领取加满人数后可以重复更换地址
        return getSqlExecutor_Read().executeRecord(sql);
    }

    public Record getCustomerActive4New(String customerId, String bindCode, Integer activeType) {
        String sql = "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(customerId) + "' " +
                " and ACTIVE_TYPE=" + activeType + " " +
                " and status=1   limit 1 ";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public Record getCustomerMicrosoftActive(String customerId, String bindCode) {
        // Status greater than 1 means only rows that have moved past the joined state are
        // returned.
        String sql = "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(customerId) + "' and BIND_CODE='" + escapeSql(bindCode) + "' and status>1";
        return getSqlExecutor_Read().executeRecord(sql);
    }


    @Override
    public Record activeBuyOrder(Context ctx, ActiveOrder activeOrder, HttpServletRequest req, HttpServletResponse response) {

        Record rd = new Record();
        rd.put("addrId", activeOrder.getAddrId());
        rd.put("deliver", activeOrder.getDeliver());
        rd.put("cashno", activeOrder.getCashno());
        rd.put("bindcode", activeOrder.getBindCode());
        rd.put("channelId", "1");
        rd.put("buyType", 0);
        rd.put("orderType", 1);
        rd.put("payType", 2);
        rd.put("limitCount", 4);
        rd.put("spec", 4);

        Record activeCustomer = getSqlExecutor_Read().executeRecord("select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(activeOrder.getCustomerId()) + "' and BIND_CODE='" + escapeSql(activeOrder.getBindCode()) + "'");
        if (activeCustomer.size() == 0) {
            return Record.of("status", 0, "url", "", "orderno", "", "message", "活动记录不存在");
        }
        // Status is compared as a string, so it must read back as exactly "0" or "2" for these
        // checks to fire.
        if (activeCustomer.getString("STATUS").equals("0")) {
            return Record.of("status", 0, "url", "", "orderno", "", "message", "没有参与活动");
        }
        if (activeCustomer.getString("STATUS").equals("2")) {
            return Record.of("status", 0, "url", "", "orderno", "", "message", "已经领取，不能重复领取");
        }

        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城-活动", false, "Import", "json:" + rd.toString());

        Record addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(ctx, activeOrder.getAddrId());  //判断地址

        // An address that is not found (size 0) passes this check; only a found address outside
        // province 110000 is rejected.
        if (addr.size() > 0 && addr.getInt("PROVINCE_ID") != 110000) {
            return Record.of("status", 0, "url", "", "orderno", "", "message", "本活动只针对北京地区");
        }

        // The order record above is built with fixed values: channel 1, buy type 0, order type 1,
        // pay type 2, limit 4 and spec 4.
        ServiceResult result = GlobalLogics.getMallOrderLogic().createOrder(req, ctx, rd);

        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城-活动", result.success(), "Import", result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());

        int status = result.success() ? 1 : 0;
        String message = result.getFirstErrorMessage();
        String payJsUrl = "";
        String mainOrderNo = "";
        if (result.success()) {
            mainOrderNo = (String) result.getDynamicData();
            Record s = GlobalLogics.getMallOrderLogic().pay(ctx, mainOrderNo, true, req);
            // Pay type 6 with status 5 writes an Alipay form straight into the response. The
            // method still returns a record, so the caller must not write to the response again.
            if (s.getInt("payType") == 6 && s.getInt("status") == 5) {
                try {
                    response.setContentType("text/html;charset=" + s.getString("alipay_CHARSET"));
                    response.getWriter().write(s.getString("alipay_form"));
                    response.getWriter().flush();
                    response.getWriter().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // From here the status comes from the pay result, not the create-order result. Only
            // status 6 marks the claim as done.
            status = (int) s.getInt("status");
            payJsUrl = s.getString("url");
            if (status == 6) {
                //更新客户活动
                String deliverDate = activeOrder.getDeliver().split("\\|")[0];
                if (!deliverDate.isEmpty()) {
                    List<String> udpatSql = new ArrayList<>();
                    udpatSql.add("update t_mall_active_customer set status=2 where CUSTOMER_ID='" + escapeSql(activeOrder.getCustomerId()) + "' and BIND_CODE='" + escapeSql(activeOrder.getBindCode()) + "'");
                    udpatSql.add("update t_mall_active_deliver set QUANTITY=QUANTITY+1 where DELIVER_TIME='" + escapeSql(deliverDate) + "'");
                    // These two updates run in one call without the transaction wrapper used in
                    // activeVisitor.
                    getSqlExecutor().executeUpdate(udpatSql);
                }
            }
        }
        return Record.of("status", status, "url", payJsUrl, "orderno", mainOrderNo, "message", message);
    }


    @Override
    public Record isJoinActive(String bindCode, String customerId, HttpServletRequest req, String source) {
        return isJoinActiveByType(bindCode, customerId, req, source, 1);
    }

    @Override
    public Record isJoinActive(String bindCode, String customerId, HttpServletRequest req, String source, int activeType) {
        return isJoinActiveByType(bindCode, customerId, req, source, activeType);
    }

    /**
     * @param bindCode     活动编号
     * @param customerId   用户编号
     * @param req          http
     * @param source       来源
     * @param activeType   活动类型
     * @return :     -1 未参与过  3陌生人领取（白名单） 4 活动结束  其余为参与记录的最大状态
     */
    private Record isJoinActiveByType(String bindCode, String customerId, HttpServletRequest req, String source, int activeType) {
        // The highest status over all of this customer's rows of this type is taken, regardless of
        // the bind code.
        String sql = "select max(status) status from t_mall_active_customer where ACTIVE_TYPE=" + activeType + " and CUSTOMER_ID='" + escapeSql(customerId) + "'";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        String v = getActiveVersion(customerId, bindCode);



        Record r = GlobalLogics.getMallConsigneeLogic().getCustomerLocation(customerId);  //5块钱定位逻辑
        int cityId = 0;
        String cityName="";
        if (r != null) {
            cityId = (int) r.getInt("cityId");
            t_sys_city city = GlobalLogics.getMallCommonLogic().getEnableCityByCityId(cityId);
            if(city==null){
                log.info("没有用户的定位记录");
            }else {
                // The city is never null in this branch, so the null checks here always take the
                // non-null side.
                cityId = city == null ? 0 : city.getCityId();
                cityName = city == null ? "" : city.getCityName();
                log.info("用户定位的城市是:" + cityName);
            }
        }

        if(StringUtil.isEmpty(cityName)) {
            // When location gives no city, the city chosen at a status-1 type-1 purchase is used
            // as a fallback.
            Object o1=getSqlExecutorExtend_Read().executeScalar("SELECT c.CITY_NAME from t_mall_active_customer c where c.CUSTOMER_ID='" + escapeSql(customerId) + "' and c.ACTIVE_TYPE=1  and c.`STATUS`=1 LIMIT 1 ");
            cityName=o1==null?"":o1.toString();
            log.info("用户购买五块钱选择的城市:" + cityName);
        }


        t_mall_active active=new t_mall_active();
        if(StringUtil.isNotEmpty(bindCode)){
            active=this.getActive4Bindcode(bindCode);
            // An empty bind code skips the expiry check. The active stays a new empty object, so
            // expired may be null.
            t_mall_active tempActive = getEnableActive(active.getActiveNo(), DateUtils.now());
            if(tempActive==null){
                return Record.of("status", 4, "version", v, "city",cityId,"cityName",cityName,"expired",active.getEndTime());
            }
        }


        //陌生人领取 判断是否有白名单
        if (existsWhiteList(customerId, 1)) {
            return Record.of("status", 3, "version", v, "city",cityId,"cityName",cityName,"expired",active.getEndTime());
        }

        //是否领取
        if (o != null)
            if ("1".equals(o.toString())) {
                // Both branches return the same record; the max status is passed on as a string.
                return Record.of("status", o.toString(), "version", v,"city",cityId,"cityName",cityName,"expired",active.getEndTime());
            } else {
                return Record.of("status", o.toString(), "version", v,"city",cityId,"cityName",cityName,"expired",active.getEndTime());
            }
        else {
            return Record.of("status", "-1", "version", v, "city",cityId,"cityName",cityName,"expired",active.getEndTime());
        }


    }

    private String reloadBindCode(String customerId, String bindCode) {
        String sql = "select BIND_CODE from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(customerId) + "' and ACTIVE_TYPE=1  and ACTIVE_NO is not null and status>=1 limit 0,1";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        // When no matching row is found, the bind code that was passed in is returned unchanged.
        return o == null ? bindCode : o.toString();
    }

    @Override
    public Record getActiveInvite(String bindCode, String customerId, HttpServletRequest req) {
        return getActiveInvite(bindCode, customerId);
    }

    public Record getActiveInvite(String bindCode, String customerId) {

        int issubscribe = 0;
        // The default number of invitations needed is 9. It drops to 4 for a Beijing city while
        // the fixed activity below is enabled, and a stored INVITE_NUM later overrides it.
        int needNum = 9;
        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId, 100);
        if (customer != null) {
            Wxuser wxuser = GlobalLogics.getMallWechatLogic().getSingleUserInfo(customer.getChannelCustomerId());
            if (wxuser != null) {
                issubscribe = wxuser.getSubscribe();
            }
        }
        if (issubscribe == 0) {
            //未关注公众号，获取二维码
            t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(bindCode);
            // The cached QR code is keyed per customer, so the subscribe page can fetch it for
            // this customer.
            SpyMemcachedUtil.getInstance().put("acitve_subscribe_" + customerId, qrcode);
        }

        String cityName="";
        t_mall_active checkActive = getEnableActive("3196470476157590653", DateUtils.now());
        if (checkActive != null) {

            Record r = GlobalLogics.getMallConsigneeLogic().getCustomerLocation(customerId);
            int cityId = 0;
            if (r != null) {
                cityId = (int) r.getInt("cityId");
                t_sys_city city = GlobalLogics.getMallCommonLogic().getEnableCityByCityId(cityId);
                if(city==null){
                    log.info("没有用户的定位记录");
                }else {
                    cityId = city == null ? 0 : city.getCityId();
                    cityName = city == null ? "" : city.getCityName();
                    log.info("用户定位的城市是:" + cityName);
                    if (cityName.indexOf("北京") >= 0) {
                        needNum = 4;
                    }
                }
            }

            if(StringUtil.isEmpty(cityName)) {
                Object o=getSqlExecutorExtend_Read().executeScalar("SELECT c.CITY_NAME from t_mall_active_customer c where c.CUSTOMER_ID='" + escapeSql(customerId) + "' and c.ACTIVE_TYPE=1  and c.`STATUS`=1 LIMIT 1 ");
                cityName=o==null?"":o.toString();
                log.info("用户购买五块钱选择的城市:" + cityName);
                if (cityName.indexOf("北京") >= 0) {
                    needNum = 4;
                }
            }

        }else{
            log.info("增长变量活动结束了:"+cityName);
        }


        // getActive4Bindcode must return a non-null value, because its type and end time are read
        // without a check.
        t_mall_active active = getActive4Bindcode(bindCode);
        Record activeCustomer = getCustomerActive(customerId, bindCode, active.getActiveType());
        if (activeCustomer.size() == 0) {
            return Record.of("count", 0, "baseCount", needNum, "endTime", "", "issubscribe", issubscribe,"cityName",cityName);
        } else {
            // A customer row without INVITE_NUM falls back to 9, replacing any city-based value
            // set above.
            needNum = activeCustomer.getInteger("INVITE_NUM",9);
        }
        String endTime = DateUtils.formatDate(active.getEndTime(), "yyyy.MM.dd");
        int defaultCount = 0;
        if (activeCustomer.size() > 0) {
            defaultCount = (int) activeCustomer.getInt("GIVE_SHARE_COUNT");
        }
        String sql = "select SUM(INVITE_COUNT) INVITE_COUNT from t_mall_active_invite where ACTIVE_TYPE=" + active.getActiveType() + " and IS_PRIZE=0 and CUSTOMER_ID='" + escapeSql(customerId) + "'";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            // The total is the share count given on the row plus the sum of unprized invites; for
            // example 2 given plus 3 invited gives 5.
            defaultCount += Integer.parseInt(o.toString());
        }
        //活动版本二以无添加规则
        if (active.getActiveType() == 1) {
            return Record.of("count", defaultCount, "baseCount", needNum, "endTime", endTime, "issubscribe", issubscribe,"cityName",cityName);
        }
        // This looks for the rule tier whose min..max range holds the current count and returns
        // that tier's max as the target. Failing that, the lowest tier's min is used, and failing
        // that, needNum.
        sql = "select INVITE_QUANTITY_MAX from t_mall_active_rule where ACTIVE_NO='" + escapeSql(activeCustomer.getString("ACTIVE_NO")) + "' and " + defaultCount + " between INVITE_QUANTITY_MIN and INVITE_QUANTITY_MAX";
        o = getSqlExecutor_Read().executeScalar(sql);
        Integer baseCount = 0;
        if (o != null) {
            return Record.of("count", defaultCount, "baseCount", Integer.parseInt(o.toString()), "endTime", endTime, "issubscribe", issubscribe,"cityName",cityName);
        }
        sql = "select INVITE_QUANTITY_MIN from t_mall_active_rule where ACTIVE_NO='" + escapeSql(activeCustomer.getString("ACTIVE_NO")) + "' order by INVITE_QUANTITY_MIN limit 0,1";
        o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            return Record.of("count", defaultCount, "baseCount", Integer.parseInt(o.toString()), "endTime", endTime, "issubscribe", issubscribe,"cityName",cityName);
        }
        return Record.of("count", defaultCount, "baseCount", needNum, "endTime", endTime, "issubscribe", issubscribe,"cityName",cityName);
    }

    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes so an input ending in a backslash cannot escape
        // the closing quote; a quote becomes two quotes, so O'Neil is written as O''Neil. Null
        // stays null and is concatenated into SQL as the text null inside quotes.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
