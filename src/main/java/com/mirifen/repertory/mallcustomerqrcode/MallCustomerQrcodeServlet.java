/*
 * Exposes HTTP endpoints for customer promotional QR codes, share posters, invite coupons and
 * invite statistics, each returning a Record built from request parameters. Most methods first
 * resolve a mall or plain context from the request, then hand the work to logic objects reached
 * through GlobalLogics. A fixed bind-code literal splits many endpoints in two: one path reads a
 * release-version cookie and uses the default QR logic, and the other path looks up an activity
 * record by bind code and works from its ACTIVE_NO. Poster and QR endpoints store the version
 * cookie in memcached under "PicActive:<bindCode>:version", and later steps read that key, so
 * these calls come before anything that needs the poster version.
 */
package com.mirifen.repertory.mallcustomerqrcode;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringFilter;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.active.QrcdoeActiveCoupon;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_qrcode;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallCustomerQrcodeServlet extends WebMethodServlet{

    /**
     * Filled when the servlet instance is built, and read for the poster amount and free-count
     * settings on the fixed bind-code path.
     */
    Configuration conf = GlobalConfig.get();

    @Override
    public void init()
            throws ServletException {
        // Loads the global configuration before the base servlet starts, so routes that read it
        // find it ready.
        GlobalConfig.get();
        super.init();
    }

    /**
     * Route getActiveMessage: returns the share amount, free count and poster URL for the QR code
     * that the bind code and self code identify. status is 1 with bindCode and url when a code is
     * found, and 0 otherwise.
     */
    @WebMethod("mallcustomerqrcode/getActiveMessage")
    public Record getActiveQrcode(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        Record r = new Record();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        String bindCode = qp.getString("bindcode", "");
        // A missing or empty bindcode stops here with status 0, before any lookup.
        if (StringUtil.isEmpty(bindCode)) {
            r.put("status", 0);
            r.put("message", "参数错误");
            return r;
        }
        String selfCode = qp.getString("self_code", "");
        // self_code is required as well, because the QR code is looked up by it and not by
        // bindcode.
        if (StringUtil.isEmpty(selfCode)) {
            r.put("status", 0);
            r.put("message", "参数错误");
            return r;
        }
        ctx.getUser_id();
        t_mall_customer_qrcode qrcode = null;
        Record cookie = new Record();
        // The fixed literal selects the default activity: the active number comes from the QR
        // logic and the amounts come from configuration. Any other value is looked up as an
        // activity's bind code.
        if("06d078f22473480088576d9220338c35".equals(bindCode)){
            Record bindcodeRecord = GlobalLogics.getCustomerQrcodeLogic().getRecordLineOrTest();
            // The version cookie is read for whichever bind code getRecordLineOrTest reports, not
            // for the one the request sent.
            cookie = GlobalLogics.getMallReleaseLogic().getCookieVersion2(req, bindcodeRecord.getString("bindcode", ""));
            qrcode = GlobalLogics.getCustomerQrcodeLogic()
                    .getCustomerQrcodeByBindCode(selfCode, GlobalLogics.getCustomerQrcodeLogic().getActiveNo());
            // Only this branch sends nickName back to the client.
            String name = GlobalLogics.getCustomerQrcodeLogic().getCutomerNick(bindCode);
            r.put("nickName", name);
            r.put("amout", conf.getString("scan.qrcode.active.poster.amout"));
            r.put("freeCount", conf.getString("scan.qrcode.active.poster.free.count"));
        }else{
            // For a non-default activity, cookie stays the empty Record made above, so the cache
            // entry written below holds no version data.
            Record activeInfo = GlobalLogics.getMallActiveLogic().getActiveByBindcode(bindCode);
            qrcode = GlobalLogics.getCustomerQrcodeLogic()
                    .getCustomerQrcodeByBindCode(selfCode, activeInfo.getString("ACTIVE_NO", ""));
            GlobalLogics.getCustomerQrcodeLogic().getCutomerNick(bindCode);
            Record activeQrcode = GlobalLogics.getMallActiveLogic().getActiveQrCode(bindCode);
            // When the activity's QR record lacks GIVE_SHARE_COUNT or SHARE_COUNT, both amout and
            // freeCount fall back to "10".
            r.put("amout", activeQrcode.getString("GIVE_SHARE_COUNT", "10"));//赠送金额
            r.put("freeCount", activeQrcode.getString("SHARE_COUNT", "10"));//领取次数
        }
        if (qrcode != null) {
            // 2592000 equals 30 days counted in seconds. The key uses the bind code of the QR code
            // that was found, not the request's bindcode.
            SpyMemcachedUtil.getInstance().put("PicActive:" +qrcode.getBindCode() + ":version", cookie, 2592000);

            r.put("status", 1);
            r.put("message", "成功");
            r.put("bindCode", qrcode.getBindCode());
            // The appended query asks the object storage image service to serve the poster as JPEG
            // at quality 60.
            r.put("url", ImageMerge.getImageResoure(qrcode.getPoster())+"?x-oss-process=image/format,jpg/quality,q_60");
        } else {
            r.put("status", 0);
            // On failure the caller's own bindcode is echoed back so the client can tell which
            // code failed.
            r.put("bindCode", bindCode);
            r.put("message", "二维码过期或程序出错");
        }
        return r;
    }


    /**
     * Route getQrcodeMessage: the keywordId parameter, empty when absent, goes unchanged to the
     * logic, and that logic's Record is the whole response.
     */
    @WebMethod("mallcustomerqrcode/getQrcodeMessage")
    public Record getActiveMessage(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        PortalContext.getMallContext(req, response, qp, true, false);
        String keyworkId = qp.getString("keywordId", "");
        return  GlobalLogics.getCustomerQrcodeLogic().getQrcodeMessage(keyworkId);
    }


    /**
     *判断当前用户城市
     */
    @WebMethod("mallcustomerqrcode/getActiveFunds")
    public Record getActiveFunds(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // The funds shown belong to the logged-in user from the mall context, never to a customer
        // id sent as a parameter.
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        String customerId = ctx.getUser_id();
        QrcdoeActiveCoupon qrcdoeActiveCoupon = new QrcdoeActiveCoupon();
        // A missing bindcode defaults to the fixed literal, so a request without bindcode takes
        // the default-activity path.
        if("06d078f22473480088576d9220338c35".equals(qp.getString("bindcode", "06d078f22473480088576d9220338c35"))){
            qrcdoeActiveCoupon = GlobalLogics.getCustomerQrcodeLogic().getQrcdoeActiveCoupon(customerId);
        }else{
            // The activity record gives the ACTIVE_NO that the coupon lookup is scoped to, and an
            // unknown bind code gives "".
            Record activeInfo = GlobalLogics.getMallActiveLogic().getActiveByBindcode(qp.getString("bindcode", "") );
            qrcdoeActiveCoupon = GlobalLogics.getCustomerQrcodeLogic().getQrcdoeActiveCoupon(customerId,activeInfo.getString("ACTIVE_NO", ""));
        }
        Record r = new Record();
        if(qrcdoeActiveCoupon!=null){
            r.put("fundsInfo",qrcdoeActiveCoupon);
            // cityStatus is 1 when the logic accepts the cityName parameter for this customer, and
            // 0 otherwise.
            r.put("cityStatus",GlobalLogics.getCustomerQrcodeLogic().checkCustomerCity(qp.getString("cityName"), customerId) ? 1 : 0);
            r.put("status", 1);
            r.put("message", "成功");
            return r;
        }else{
            // A null coupon gives status 0 with an empty message, so the client sees no reason.
            r.put("status", 0);
            r.put("message", "");
            return r;
        }
    }

    /**
     *判断用户是否可以购买
     */
    @WebMethod("mallcustomerqrcode/checkCanBuy")
    public Record checkCanBuy(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        // The logic's answer is negated, so enable is true exactly when checkCanBuy returns false.
        Boolean result = GlobalLogics.getCustomerQrcodeLogic().checkCanBuy(ctx.getUser_id());
        Record r = new Record();
        r.put("enable",!result);
        return r;

    }



    /**
     *带提现按
     */
    @WebMethod("mallcustomerqrcode/activatedCoupon")
    public Record activatedCoupon(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route activatedCoupon: pays the user's accumulated invite coupon into their account,
        // then records the payout on the invite records. status 1 requires both steps to succeed,
        // and err carries the reason when either fails.
        Record r = new Record();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        String customerId = ctx.getUser_id();
        //优惠券信息
        if("06d078f22473480088576d9220338c35".equals(qp.getString("bindcode", "06d078f22473480088576d9220338c35"))){
            // The versionDetailId read from this cookie decides which cash-ticket version is
            // issued, and it is null when the cookie lacks it.
            Record cookie = GlobalLogics.getMallReleaseLogic().getCookieVersion2(req,qp.getString("bindcode", "06d078f22473480088576d9220338c35") );
            String versionDetailId = cookie.getString("versionDetailId");

            QrcdoeActiveCoupon qrcdoeActiveCoupon = GlobalLogics.getCustomerQrcodeLogic().getQrcdoeActiveCoupon(customerId);
            //发放优惠券到用户账户
            ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic().sendCashticket(versionDetailId,customerId,qp.getString("bindcode", "06d078f22473480088576d9220338c35"),qrcdoeActiveCoupon.getAmount());
            if(serviceResult.success()){
                GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId);
                //更新优惠券发放状态，返回操作结果信息
                Boolean result = GlobalLogics.getCustomerQrcodeLogic().updateSuccessInviteRecord(qrcdoeActiveCoupon.getAmount(),customerId, 4,qp.getString("bindcode", "06d078f22473480088576d9220338c35"));
                if(!result){
                    r.put("err","扣除邀请表中的优惠券失败请检查.");
                    r.put("status", 0);
                }else{
                    r.put("status", 1);
                    r.put("message", "提起成功");
                }
            }else{
                r.put("err",serviceResult.getFirstError());
                r.put("status", 0);
            }
        }else{
            // A non-default activity sends no version id ("") and uses the coupon's own bind code
            // rather than the request's.
            Record activeInfo = GlobalLogics.getMallActiveLogic().getActiveByBindcode(qp.getString("bindcode", ""));
            QrcdoeActiveCoupon qrcdoeActiveCoupon = GlobalLogics.getCustomerQrcodeLogic().getQrcdoeActiveCoupon(customerId,activeInfo.getString("ACTIVE_NO", ""));
            //发放优惠券到用户账户
            ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic().sendCashticket("",customerId,qrcdoeActiveCoupon.getBindCode(),qrcdoeActiveCoupon.getAmount());
            if(serviceResult.success()){
                //更新优惠券发放状态，返回操作结果信息
                GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId,activeInfo.getString("ACTIVE_NO", ""));
                // ACTIVE_TYPE, default 0, picks which invite records are updated for this
                // activity.
                Boolean result = GlobalLogics.getCustomerQrcodeLogic().updateSuccessInviteRecord(qrcdoeActiveCoupon.getAmount(),customerId, activeInfo.getInteger("ACTIVE_TYPE", 0),qp.getString("bindcode", ""));
                if(!result){
                    r.put("err","发放优惠券失败.");
                    r.put("status", 0);
                }else{
                    r.put("status", 1);
                    r.put("message", "提起成功");
                }
            }else{
                r.put("err",serviceResult.getFirstError());
                r.put("status", 0);
            }
        }
        return r;

    }

    /**
     * Route getShareParam: returns the share parameters from the QR logic, plus the version and
     * versionDetailId the user should see.
     */
    @WebMethod("mallcustomerqrcode/getShareParam")
    public Record getShareParam(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        Record record = new Record();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String bindCode = qp.getString("bindcode", "");
        if (StringUtil.isEmpty(bindCode)) {
            record.put("status", 0);
            record.put("message", "bindcode为空");
            return record;
        }

        // This replaces the Record made above, so status and the version fields are added on top
        // of whatever getShareParam returns.
        record = GlobalLogics.getCustomerQrcodeLogic().getShareParam();

        // 获取上线Cookie
        Record bindcodeRecord = GlobalLogics.getCustomerQrcodeLogic().getRecordLineOrTest();
        // V and versionDetailId come from the release cookie of the bind code reported by
        // getRecordLineOrTest.
        Record cookie = GlobalLogics.getMallReleaseLogic().getCookieVersion2(req, bindcodeRecord.getString("bindcode", ""));
        String v = cookie.getString("V");
        String versionDetailId = cookie.getString("versionDetailId");
        // With no version id in the cookie, the stored version for the fixed bind code and this
        // user is used instead, and missing columns give "".
        if (StringUtil.isEmpty(versionDetailId)) {
            // 获取线下Cookie
            Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("06d078f22473480088576d9220338c35", ctx.getUser_id());
            v = version.getString("VERSION","");
            versionDetailId = version.getString("VERSION_DETAIL_ID","");

        }
        record.put("versionDetailId", versionDetailId);
        record.put("version", v);

        record.put("status", 1);
        record.put("message", "");

        return record;
    }

    /**
     *获取用户的推广二维码
     */
    @WebMethod("mallcustomerqrcode/getQrcode")
    public Record getQrcode(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route getQrcode: returns the user's promotional QR code, and creates it on first
        // request. For the default activity it also caches the version cookie and may regenerate
        // the image. For other activities it builds a QR code per activity and pushes a poster
        // message in the background.
        Record record = new Record();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String customerId = ctx.getUser_id();
        try {
            //查询用户二维码，如果为空程序生成
            t_mall_customer_qrcode qrcode = null;
            // The same bindcode default applies as in the other endpoints, so no bindcode means
            // the default activity.
            if("06d078f22473480088576d9220338c35".equals(qp.getString("bindcode", "06d078f22473480088576d9220338c35"))){
                Record bindcodeRecord = GlobalLogics.getCustomerQrcodeLogic().getRecordLineOrTest();

                // Unlike the other endpoints, the fallback when the record has no bindcode is the
                // fixed literal itself, not "".
                Record cookie = GlobalLogics.getMallReleaseLogic().getCookieVersion2(req, bindcodeRecord.getString("bindcode", "06d078f22473480088576d9220338c35"));
                // A stored code is reused, and only a null result leads to generation below.
                qrcode = GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId);
                if (qrcode == null) {
                    qrcode = new t_mall_customer_qrcode();
                    qrcode.setCustomerId(customerId);
                    qrcode.setNickName("");

                    //获取用户版本号（线上上用户使用的是哪个图）
                    String versionDetailId = cookie.getString("versionDetailId");

                    // A cookie without a version id is filled from the stored version, so the
                    // generated poster and the cached cookie agree. A record with no fields leaves
                    // versionDetailId empty.
                    if (StringUtil.isEmpty(versionDetailId)) {
                        Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("06d078f22473480088576d9220338c35",customerId);
                        if (version.size() >= 1) {
                            versionDetailId = version.getString("VERSION_DETAIL_ID", "");
                            cookie.put("versionDetailId", versionDetailId);
                            cookie.put("V", version.getString("VERSION"));
                        }
                    }
                    // A failed generation returns at once with the logic's first error description
                    // as the message.
                    ServiceResult result = GlobalLogics.getCustomerQrcodeLogic().generateQrcode(qrcode, versionDetailId);
                    if (!result.success()) {
                        record.put("status", 0);
                        record.put("message", result.getFirstErrorDescription());
                        return record;
                    }
                }

                if (qrcode != null) {
                    record.put("status", 1);
                    record.put("message", "成功");
                    record.put("bindCode", qrcode.getBindCode());
                    record.put("amout", conf.getString("scan.qrcode.active.poster.amout"));
                    record.put("freeCount", conf.getString("scan.qrcode.active.poster.free.count"));
                    // Same 30-day cache entry as in getActiveMessage. It holds the cookie, which
                    // may have been filled above, so later reads see the same version.
                    SpyMemcachedUtil.getInstance().put("PicActive:" +qrcode.getBindCode() + ":version", cookie, 2592000);
                    record.put("url", "");
                } else {
                    record.put("status", 0);
                    record.put("message", "二维码过期或程序出错");
                }

                //检测是否需要重新生成二维码
                GlobalLogics.getCustomerQrcodeLogic().reGenerateionQrcode(qrcode);
                // The version is attached after the regeneration check, using the cookie as
                // possibly filled above.
                GlobalLogics.getCustomerQrcodeLogic().setQrcodeVersion(qrcode,cookie);
                // qrcodeUrl is the bare QR image, separate from url, which this path leaves empty.
                record.put("qrcodeUrl", ImageMerge.getImageResoure(qrcode.getQrcodeImageUrl()));
            }else{
                // Non-default activities build a temporary QR record scoped to the activity's
                // ACTIVE_NO, and the logic generates or returns the real one.
                Record activeInfo = GlobalLogics.getMallActiveLogic().getActiveByBindcode(qp.getString("bindcode", ""));
                t_mall_customer_qrcode tempQrcode = new t_mall_customer_qrcode();
                tempQrcode.setCustomerId(customerId);
                tempQrcode.setActiveNo(activeInfo.getString("ACTIVE_NO", ""));
                //设置关键字id
                Record defaultKeyword = GlobalLogics.getMallWechatLogic().getKeyword(activeInfo.getInteger("KEYWORD_ID", 0));
                // The keyword CONTENT holds two numbers joined by a colon: "12:34" gives keyword
                // 12 and buy keyword 34. Content without a colon leaves both null, and non-numeric
                // parts or a missing second part throw, which the outer catch reports under err.
                Integer keyWordId = defaultKeyword.getString("CONTENT", "").contains(":") ? Integer.valueOf(defaultKeyword.getString("CONTENT", "").split(":")[0]) : null;
                Integer buyWordId = defaultKeyword.getString("CONTENT", "").contains(":") ? Integer.valueOf(defaultKeyword.getString("CONTENT", "").split(":")[1]) : null;
                if (keyWordId != null) {
                    tempQrcode.setKeywordId(String.valueOf(keyWordId));
                }
                if (buyWordId != null) {
                    tempQrcode.setBuyKeywordId(String.valueOf(buyWordId));
                }
                // width and height default to 150 and are narrowed to int. PLATFORM_ID defaults to
                // 0.
                qrcode = GlobalLogics.getCustomerQrcodeLogic().generateQrcode4NewPicActive(tempQrcode, activeInfo, (int)qp.getInt("width",150), (int)qp.getInt("height",150), activeInfo.getInteger("PLATFORM_ID", 0));
                record.put("qrcodeUrl", ImageMerge.getImageResoure(qrcode.getQrcodeImageUrl()));
                record.put("status", 1);
                record.put("message", "成功");
                record.put("bindCode", qrcode.getBindCode());
                // Amounts come from the activity's QR record looked up by the request's bindcode,
                // with "10" as the fallback for both.
                Record activeQrcode = GlobalLogics.getMallActiveLogic().getActiveQrCode(qp.getString("bindcode"));
                record.put("amout", activeQrcode.getString("GIVE_SHARE_COUNT", "10"));//赠送金额
                record.put("freeCount", activeQrcode.getString("SHARE_COUNT", "10"));//领取次数

                // qrcode is reassigned in this method, so the background task needs this final
                // copy. customerId is never reassigned and can be captured directly.
                final t_mall_customer_qrcode myqrcode = qrcode;
                // Platform 21 skips the poster push.
                if(!Integer.valueOf(21).equals(activeInfo.getInteger("PLATFORM_ID", 0))){
                    // The push runs on a one-thread pool so the response does not wait for the
                    // customer lookups and the message send. Errors inside the task are only
                    // printed.
                    ExecutorService pool = Executors.newFixedThreadPool(1);
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId,1);
                                t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId,0);
                                GlobalLogics.getCustomerQrcodeLogic().pushPosterMessage4NewActive(myqrcode, openId, customer,3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // shutdown lets the submitted task finish and then lets the pool's thread end.
                    // No further tasks are accepted.
                    pool.shutdown();
                }
            }
        } catch (Exception e) {
            // Any exception in either branch ends here, and the Record goes back with whatever
            // fields were set before the failure, plus err.
            e.printStackTrace();
            record.put("err", e.getMessage());
        }
        return record;
    }

    /**
     *获取用户的推广二维码
     */
    @WebMethod("mallcustomerqrcode/getQrcodePosterUrl")
    public Record getQrcodePosterUrl(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route getQrcodePosterUrl: makes sure the user has a QR code, pushes the poster to them
        // as a message, and returns the poster URL. Unlike getQrcode, the default path settles the
        // version before it looks up the stored code.
        Record record = new Record();
        Context ctx = PortalContext.getMallContext(req, response, qp, true, true);
        String customerId = ctx.getUser_id();
        try {
            //查询用户二维码，如果为空程序生成
            t_mall_customer_qrcode qrcode = null;
            // A missing bindcode again selects the default activity.
            if("06d078f22473480088576d9220338c35".equals(qp.getString("bindcode", "06d078f22473480088576d9220338c35"))){
                Record bindcodeRecord = GlobalLogics.getCustomerQrcodeLogic().getRecordLineOrTest();
                Record cookie = GlobalLogics.getMallReleaseLogic().getCookieVersion2(req, bindcodeRecord.getString("bindcode", ""));
                //获取用户版本号（线上上用户使用的是哪个图）
                String versionDetailId = cookie.getString("versionDetailId");

                // The stored version fills the cookie only when the lookup returns at least one
                // field, and the filled cookie is then passed to pushPosterMessage.
                if (StringUtil.isEmpty(versionDetailId)) {
                    Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("06d078f22473480088576d9220338c35", customerId);
                    if (version.size() >= 1) {
                        versionDetailId = version.getString("VERSION_DETAIL_ID","");
                        cookie.put("versionDetailId", versionDetailId);
                        cookie.put("V", version.getString("VERSION"));

                    }
                }
                // Generation happens only when no stored code exists, and a failure returns status
                // 0 with an empty message.
                qrcode = GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId);
                if(qrcode==null){
                    qrcode = new t_mall_customer_qrcode();
                    qrcode.setCustomerId(customerId);
                    qrcode.setNickName("");
                    ServiceResult result = GlobalLogics.getCustomerQrcodeLogic().generateQrcode(qrcode,versionDetailId);
                    if(!result.success()){
                        record.put("status", 0);
                        record.put("message", "");
                        return record;
                    }
                }

                //推送模板消息
                if (qrcode != null) {
                    record.put("status", 1);

                    // The message goes to the openId from the request context, with the cookie
                    // carrying the version chosen above.
                    GlobalLogics.getCustomerQrcodeLogic().pushPosterMessage(qrcode,ctx.getOpenId(),customerId,cookie);
                    record.put("url", ImageMerge.getImageResoure(qrcode.getPoster()));
                } else {
                    record.put("status", 0);
                    record.put("message", "");
                }
            }else{
                // Builds the temporary record and parses the keyword the same way as getQrcode, so
                // the same CONTENT format and failure cases apply.
                Record activeInfo = GlobalLogics.getMallActiveLogic().getActiveByBindcode(qp.getString("bindcode", ""));
                t_mall_customer_qrcode tempQrcode = new t_mall_customer_qrcode();
                tempQrcode.setCustomerId(customerId);
                tempQrcode.setActiveNo(activeInfo.getString("ACTIVE_NO", ""));
                //设置关键字id
                Record defaultKeyword = GlobalLogics.getMallWechatLogic().getKeyword(activeInfo.getInteger("KEYWORD_ID", 0));
                Integer keyWordId = defaultKeyword.getString("CONTENT", "").contains(":") ? Integer.valueOf(defaultKeyword.getString("CONTENT", "").split(":")[0]) : null;
                Integer buyWordId = defaultKeyword.getString("CONTENT", "").contains(":") ? Integer.valueOf(defaultKeyword.getString("CONTENT", "").split(":")[1]) : null;
                if (keyWordId != null) {
                    tempQrcode.setKeywordId(String.valueOf(keyWordId));
                }
                if (buyWordId != null) {
                    tempQrcode.setBuyKeywordId(String.valueOf(buyWordId));
                }
                //生成用户的二维码

                qrcode = GlobalLogics.getCustomerQrcodeLogic().generateQrcode4NewPicActive(tempQrcode, activeInfo, (int)qp.getInt("width",150), (int)qp.getInt("height",150), activeInfo.getInteger("PLATFORM_ID", 0));
                // Only url is set on this path, with no status field. The push below gets an empty
                // Record as its cookie, plus the activity's platform id.
                record.put("url", ImageMerge.getImageResoure(qrcode.getPoster()));
                GlobalLogics.getCustomerQrcodeLogic().pushPosterMessage(qrcode, ctx.getOpenId() , customerId,new Record(),activeInfo.getInteger("PLATFORM_ID", 0));

            }
        } catch (Exception e) {
            // Failures are printed and marked with an empty err value.
            e.printStackTrace();
            record.put("err", "");
        }
        return record;
    }
    /**
     * 线下商品领取
     */
    @WebMethod("mallcustomerqrcode/takedProduct")
    public Record takedProduct(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route takedProduct: marks an offline product as received for an order and customer, both
        // given as parameters rather than taken from the context.
        PortalContext.getContext(req, qp, true, false);
        String orderMainNo = qp.getString("orderMainNo", "");
        String customerId = qp.getString("customerId", "");
        String type = qp.getString("type", "0");

        Record record = new Record();
        // Both ids must pass the SQL filter, or the call returns status 0 before the logic runs.
        if(!StringFilter.validSql(customerId)||!StringFilter.validSql(orderMainNo)){
            record.put("status", 0);
            record.put("message", "传入参数有误");
            return record;
        }

        // type defaults to "0" and must be a decimal integer, or Integer.valueOf throws.
        ServiceResult serviceResult = GlobalLogics.getCustomerQrcodeLogic().updateSuccessInviteRecord(orderMainNo,customerId,Integer.valueOf(type));

        if(serviceResult.success()){
            record.put("status", 1);
            record.put("message", "收货成功");
        }else{
            record.put("status", 0);
            record.put("message", serviceResult.getFirstErrorMessage());
        }
        return record;
    }


    /**
     * Route takedProductProperty: runs the received-product job with testparam, but only after the
     * caller passes a key and value check.
     */
    @WebMethod("mallcustomerqrcode/takedProductProperty")
    public Record takedProductProperty(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        String user = qp.getString("mallkey", "");
        String password = qp.getString("mallvalue", "");
        String testparam = qp.getString("testparam", "");
        Record record = new Record();
        // Both credentials are screened by the SQL filter before they are compared.
        if(!StringFilter.validSql(user)||!StringFilter.validSql(password)){
            record.put("status", 0);
            record.put("message", "传入参数有误");
            return record;
        }

        // Both mallkey and mallvalue must equal these exact literals, or the response is status 0
        // and the job does not run.
        if(!user.equals("YOUR_MALL_KEY")||!password.equals("YOUR_MALL_VALUE")){
            record.put("status", 0);
            record.put("message", "验证失败");
            return record;
        }

        ServiceResult serviceResult = GlobalLogics.getCustomerQrcodeLogic().takedProductProperty(testparam);

        if(serviceResult.success()){
            record.put("status", 1);
            record.put("message", "执行成功");
        }else{
            record.put("status", 0);
            record.put("message", serviceResult.getFirstErrorMessage());
        }
        return record;
    }

    /**
     * 统计信息
     */
    @WebMethod("mallcustomerqrcode/statistics")
    public Record statistics(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route statistics: returns paged invite statistics, filtered by nickname, customer id and
        // openId.
        PortalContext.getContext(req, qp, true, false);
        // NICK_NAME is the only parameter here read through checkGetString. The others have
        // defaults.
        String nickName = qp.checkGetString("NICK_NAME");
        String customer_id = qp.getString("customer_id", "");
        String oppenId = qp.getString("oppenId", "");
        // Pages default to page 1 with 20 rows, and getInt's result is narrowed to int.
        int page = (int)qp.getInt("PAGE", 1);
        int count = (int)qp.getInt("COUNT", 20);
        // activeType defaults to 4, the same type that activatedCoupon writes for the default
        // activity.
        int activeType = (int)qp.getInt("activeType", 4);
        return  GlobalLogics.getCustomerQrcodeLogic().getStatistics(activeType, nickName, customer_id, oppenId, page, count);

    }


    /**
     * 销售信息总汇
     */
    @WebMethod("mallcustomerqrcode/saleStatistics")
    public Record saleStatistics(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route saleStatistics: paging comes from PAGE and COUNT, and the full query parameters
        // also go to the logic for its own filters.
        PortalContext.getContext(req, qp, true, false);
        Record record = new Record();

        int page = (int)qp.getInt("PAGE", 1);
        int count = (int)qp.getInt("COUNT", 20);

        record = GlobalLogics.getCustomerQrcodeLogic().getSaleStatistics(page, count,qp);

        return record;
    }


    /**
     * 统计信息明细
     */
    @WebMethod("mallcustomerqrcode/statisticsDetail")
    public Record statisticsDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route statisticsDetail: paged detail rows for one bind code and customer, where either
        // may be an empty string.
        PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        String bindCode = qp.getString("bindCode", "");
        String customerId = qp.getString("customerId", "");
        int page = (int)qp.getInt("PAGE", 1);
        int count = (int)qp.getInt("COUNT", 20);
        record = GlobalLogics.getCustomerQrcodeLogic().getStatisticsDetail(page, count, bindCode, customerId);
        return record;
    }


    /**
     * 统计信息优惠券明细
     */
    @WebMethod("mallcustomerqrcode/statisticsCouponDetail")
    public Record statisticsCouponDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route statisticsCouponDetail: coupon details for a bind code and customer, with no
        // paging.
        PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        String bindCode = qp.getString("bindCode", "");
        String customerId = qp.getString("customerId", "");

        record = GlobalLogics.getCustomerQrcodeLogic().getStatisticsCouponDetail( bindCode, customerId);
        return record;
    }

    /**
     * 获取组信息
     */
    @WebMethod("mallcustomerqrcode/getProductGroup")
    public Record getProductGroup(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route getProductGroup: returns price fields for one product group, with no context
        // resolved first.
        Record record = new Record();
        String groupId = qp.getString("groupId", "");
        // A group id that fails the SQL filter gives status 0 before any lookup.
        if(!StringFilter.validSql(groupId)){
            record.put("status", 0);
            record.put("message", "参数错误");
            return record;
        }

        Record temp =  GlobalLogics.getCustomerQrcodeLogic().getProductGroup(groupId);
        // A null result, or one without GROUP_ID, counts as not found and gives status 0.
        if(temp!=null&&temp.getString("GROUP_ID")!=null){
            record.put("status", 1);
            record.put("SALE_PRICE", temp.getString("SALE_PRICE"));
            record.put("PRICE", temp.getString("PRICE"));
            record.put("GROUP_UNIT", temp.getString("GROUP_UNIT"));
        }else{
            record.put("status", 0);
            record.put("message", "应用程序出错");
        }

        return record;
    }



    /**
     * 更新海报图 传date
     */
    @WebMethod("mallcustomerqrcode/updatePoster")
    public Record updatePoster(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route updatePoster: the date parameter is screened and passed on, and the logic's Record
        // becomes the response.
        Record record = new Record();
        String date = qp.getString("date", "");
        if(!StringFilter.validSql(date)){
            record.put("status", 0);
            record.put("message", "参数错误");
            return record;
        }
        record = GlobalLogics.getCustomerQrcodeLogic().uploadMedis(date);
        return record;
    }

    /**
     * Route taked: runs the logic's taked with an empty argument and always reports status 1,
     * whatever the logic did.
     */
    @WebMethod("mallcustomerqrcode/taked")
    public Record taked(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        Record record = new Record();
        PortalContext.getContext(req, qp, true, false);
        GlobalLogics.getCustomerQrcodeLogic().taked("");

        record.put("status", 1);
        record.put("message", "执行成功");
        return record;
    }

    /**
     * Route updatePostedData: status is always 1, and only the message shows whether updateData
     * returned true.
     */
    @WebMethod("mallcustomerqrcode/updatePostedData")
    public Record updatePostedData(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        Record record = new Record();
        record.put("status", 1);
        record.put("message", GlobalLogics.getCustomerQrcodeLogic().updateData()?"执行成功":"执行失败");
        return record;
    }

    /**
     * Route getVipActiveBindCode: returns the logic's list under "list" after the mall context is
     * resolved. getVipActiveBindCode2 below does the same with the second list.
     */
    @WebMethod("mallcustomerqrcode/getVipActiveBindCode")
    public Record getVipActiveBindCode(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        Record record = new Record();
        PortalContext.getMallContext(req,response,qp, true, true);
        record.put("list",GlobalLogics.getCustomerQrcodeLogic().getVipActiveBindCode());
        return record;
    }

    @WebMethod("mallcustomerqrcode/getVipActiveBindCode2")
    public Record getVipActiveBindCode2(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        Record record = new Record();
        PortalContext.getMallContext(req,response,qp, true, true);
        record.put("list",GlobalLogics.getCustomerQrcodeLogic().getVipActiveBindCode2());
        return record;
    }

    /**
     * Route TestPushOrderMessage: runs the QR-code push and the after-order push with fixed
     * identifiers.
     */
    @WebMethod("mallcustomerqrcode/TestPushOrderMessage")
    public Record TestPushOrderMessage(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        // customerId and orderNo come from the parameters, with fixed defaults, and only feed
        // pushMessageAfterOrder.
        record.put("customerId", qp.getString("customerId", "3150301514178074258"));
        record.put("orderNo", qp.getString("orderNo", "2017091219563038466"));

        // The QR push below always uses this fixed id, whatever customerId parameter was sent.
        String customerId = "3173661514792485026";

        GlobalLogics.getCustomerQrcodeLogic().getQrcodeAndPushMessage(customerId, 0);

        GlobalLogics.getCustomerQrcodeLogic().pushMessageAfterOrder(record);

        return record;
    }

    @WebMethod("mallcustomerqrcode/TestGenerateQrcode")
    public Record TestGenerateQrcode(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {

        t_mall_customer_qrcode qrcode = new t_mall_customer_qrcode();
        qrcode.setCustomerId("3150301514178074258");
        qrcode.setNickName("");

        // Route TestGenerateQrcode: sends a cash ticket with fixed values, then generates a code
        // for a fixed customer. It always returns an empty Record.
        GlobalLogics.getMallCashTicketLogic().sendCashticket("","10003205754709592012821","d2a9c5a4516e1ff17a6e48ae3a9adf5e");

        GlobalLogics.getCustomerQrcodeLogic().generateQrcode(qrcode);

        return new Record();
    }

    @WebMethod("mallcustomerqrcode/TestGenerateQrcode4Temp")
    public Record TestGenerateQrcode4Temp(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {

        String logoPath = qp.getString("logoPath", "");
        int width = (int)qp.getInt("width", 100);
        int height = (int)qp.getInt("height", 100);
        t_mall_customer_qrcode tempQrcode = new t_mall_customer_qrcode();
        tempQrcode.setCustomerId("3173661514792485026");
        tempQrcode.setActiveNo("3191391738659249181");
        tempQrcode.setKeywordId(String.valueOf(1351));
        tempQrcode.setBuyKeywordId(String.valueOf(1352));
        Record activeInfo = new Record();
        activeInfo.put("ACTIVE_NO", "3191391738659249181");
        t_mall_customer_qrcode qrcode = null;
        try {
            // Generates an activity QR code from fixed ids and the keyword pair 1351 and 1352,
            // with a 150 by 150 size. A failure is printed, and the regeneration below runs
            // anyway.
            qrcode = GlobalLogics.getCustomerQrcodeLogic().generateQrcode4NewPicActive(tempQrcode, activeInfo, 150, 150);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Regeneration uses the logoPath, width and height parameters, where the sizes default to
        // 100.
        GlobalLogics.getCustomerQrcodeLogic().reGengerateQrcode(logoPath, width, height);

        return new Record();
    }

    @WebMethod("mallcustomerqrcode/buildData")
    public Record buildData(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        // Route buildData: calls getQrcodeOffset first, then builds the corporate activity data
        // for the given date, which is "" when absent. It returns an empty Record.
        GlobalLogics.getCustomerQrcodeLogic().getQrcodeOffset();
        String date = qp.getString("date", "");
        GlobalLogics.getMallActiveLogic().buildActiveData4Corporate(date);
        return new Record();
    }


    /**
     * 根据条件获取邀请用户信息
     */
    @WebMethod("mallcustomerqrcode/getInviteCustomer")
    public Record getInviteCustomer(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route getInviteCustomer: collects the filter values into one Record and returns the
        // logic's paged result.
        String startTime = qp.getString("startTime","");
        String endTime = qp.getString("endTime", "");
        Record record = new Record();
        try{
            // A start day gets " 00:00:00" appended and an end day gets " 23:59:59", so the range
            // covers both whole days. An empty value is left out of the filter.
            if (!startTime.equals("")) {
                startTime = startTime + " 00:00:00";
                record.put("startTime",startTime);
            }
            if (!endTime.equals("")) {
                endTime = endTime + " 23:59:59";
                record.put("endTime",endTime);
            }
        }catch (Exception e){

        }


        // Paging defaults to page 1 with 20 rows.
        int page = (int) qp.getInt("PAGE", 1);
        int count = (int) qp.getInt("COUNT", 20);


        // openId, activeNo and nick are always put in the filter, as "" when absent.
        record.put("openId",qp.getString("openId",""));
        record.put("activeNo",qp.getString("activeNo",""));
        record.put("nick",qp.getString("nick",""));
        //根据条件获取邀请用户信息
        return GlobalLogics.getCustomerQrcodeLogic().getInviteCustomer(record,page,count);

    }

    /**
     * 发消息
     *
     */
    @WebMethod("mallcustomerqrcode/pushMessageAfterOrder")
    public void pushMessageAfterOrder(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
            throws UnsupportedEncodingException {
        // Route pushMessageAfterOrder: forwards customerId and orderNo to the after-order push and
        // returns nothing to the caller.
        Record record = new Record();

        PortalContext.getContext(req, qp, true, false);
        record.put("customerId",qp.getString("customerId",""));
        record.put("orderNo", qp.getString("orderNo", ""));

        GlobalLogics.getCustomerQrcodeLogic().pushMessageAfterOrder(record);
    }


}
