/*
 * Builds daily statistics for one red-packet campaign from page-view, share, coupon and order
 * tables, and serves paged reports over the stored totals. For one day, bulidData(String) calls
 * many query builders, and each puts one SQL string into a shared map under a metric key.
 * bulidData(Map) then runs each query and passes the rows and the key to
 * GlobalLogics.getMallActiveVersion().buildActiveTotal4Version. After that, setCacheData does the
 * same for a second set of page-view queries and writes the day's order count directly with an
 * UPDATE. bulidData4Date replays the whole build day by day on a background thread. getStatistics
 * reads t_mall_active_total back, sums it per day and version, pages the rows and adds percentage
 * rates; exportStatistics is the unpaged form.
 */
package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_active_pv;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends SQLExecutorBase, which supplies the read and write executors, the insertIdentity insert
 * and the log used below. The only instance state is the constant day-truncation pattern in the
 * format field, so one instance can serve concurrent calls as far as this class is concerned.
 */
public class MallRedPachetsStatisticsImpl extends SQLExecutorBase implements MallRedPachetsStatisticsLogic, Initializable {
    @Override
    public void bulidData(String date) {

        // An empty argument means the date string that DateUtils.date() returns; only a
        // caller-supplied value is escaped. A null argument throws NullPointerException at the
        // isEmpty check.
        String t = DateUtils.date();
        if (!date.isEmpty()){
            t = escapeLiteral(date);
        }
        // Every builder called below adds an entry to this map. The keys are distinct, so no query
        // replaces another; a builder that reused a key would silently replace the earlier SQL,
        // because HashMap.put overwrites.
        Map<String, String> map = new HashMap<>();
        // The order of these builder calls does not change the result, since each one only adds a
        // string. The queries actually run later, in HashMap iteration order, which is
        // unspecified.
        this.getFirstUv(t, map);//第一次进入 UV
        this.getShareButtonNum(t, map);//首页分享按钮点击 UV
        this.getShareNum(t, map);//首页分享注册UV,用戶力度
        this.getNewUserUv(t, map);//点击立即购买(/active/transfer/concern.html) uv

        this.getRedPackagePv(t, map); //红包主页 uv
        this.getRedPackageButtonClick(t, map);//红包首页赶快去摇点击 uv

        this.getInviteNewUserButtonClick4OldUser(t, map);//中间页分享按钮点击 uv
        this.getInviteNewUserButtonClick4NewUser(t, map);//分享成功 uv

        this.getNewUserSubSUBSCRIBEUv(t, map);//关注按钮分享点击(/active/transfer/get.html) uv
        this.getInviteNewUserUv(t, map);//活动中间页 uv 用户力度
        this.getInviteNewUserUv2(t, map);//首页分享 uv 用户力度

        this.getNewUser4Invite(t, map);//中间页分享点击次数
        this.getNewUser4Red(t, map);//红包主页分享点击次数

        this.getNewUserSuccess(t, map);//邀请送礼金分享次数
        this.getTransformUv(t, map);//优惠券兑现页曝光次数 (UV)
        this.getInviteNewFriendButtonClick(t, map);//未达到注册量,点击今日邀请好友
        this.getTakedRedpackgeButtonClick(t, map);//达到分享注册量,点击确认领取按钮
        this.getUsedCouponCount(t, map);//优惠券使用总数

        this.getUsedCouponCount4FirstOrder(t, map);//订单金额大于等于6赠送单品,什么时候完成订单,记录为什么时候的数据

        this.getToShoppingButtonClick(t, map);//关注成功页,点击购买按钮

        this.getFriendCircleNum(t, map);//点击分享红包给朋友圈 UV
        this.getSendFriendNum(t, map); //分享次数

        this.getNewUserSuccess4Index(t, map);//首页分享  分享注册UV

        this.getSendOldUserUV(t, map);//堤升活动,分享UV
        this.getReceiveOldUserUV(t, map);//堤升活动,点击抢红包活动主页  UV  老用户
        this.getReceiveNewUserUV(t, map);//堤升活动,点击抢红包活动主页  UV  新用戶
        this.getFinishPageUV(t, map);   //堤升活动,点击抢红包活动主页  UV  过期
        this.getSendOldUserButtonUV(t, map);//堤升活动,分享点击 老用戶
        this.getReceiveOldUserButtonUV(t, map);//堤升活动,分享点击 老用戶
        this.getReceiveNewUserButtonUV(t, map);//堤升活动,分享点击 新用戶
        this.getFinishPageButtonUV(t, map);//堤升活动,点击抢红包 过期UV



        // Runs every query collected above. It must come after all builders, because the map is
        // only read here.
        this.bulidData(map);

        // setCacheData collects its own queries in a separate map and receives t, which has
        // already been escaped when it came from the caller.
        this.setCacheData(t);

    }

    /**
     * Runs each collected SQL string on the read executor and hands the whole result set plus its
     * metric key to buildActiveTotal4Version, which receives one call per map entry. The key names
     * match the t_mall_active_total columns that getStatistics later sums.
     */
    @Override
    public void bulidData(Map<String, String> map) {

        try {

            for (Map.Entry<String, String> entry : map.entrySet()) {
                log.info("红包统计:" + entry.getKey() + ":" + entry.getValue() + ";");
                // The key is passed second, so the consumer can tell which metric the rows carry.
                // Every row shape includes BIND_CODE, CREATE_TIME, VERSION_DETAIL_ID and COUNT.
                GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(this.getSqlExecutor_Read().executeRecordSet(entry.getValue()),entry.getKey());
            }
        } catch (Exception e) {
            // The try encloses the whole loop, so the first failing query stops the remaining
            // entries. Entries already handed over are not rolled back, and only the message is
            // logged, not the stack trace.
            log.error("红包统计"+e.getMessage());
        }

    }

    /**
     * Rebuilds the statistics for every day after a fixed start date, up to the current date, on
     * one background thread. The caller returns as soon as the task is submitted.
     */
    @Override
    public void bulidData4Date() {


        try {

            // A new single-thread pool is made on each call. The shutdown below still lets the
            // submitted task run to the end, but the pool accepts no more tasks.
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {

                    boolean b = true;
                    String d = "2016-11-25";
                    // i is incremented before its first use, so the first rebuilt day is d plus
                    // one day. For example, i = 1 gives the day after d, and i = 2 the day after
                    // that.
                    int i = 0;
                    // rebuild every day after the start date up to today
                    while (b){
                        i++;
                        String t1 = DateUtils.getAddDateByDay(d, i, "yyyy-MM-dd");
                        bulidData(t1);
                        // The loop ends only when the generated string equals DateUtils.date()
                        // exactly, so today is rebuilt last. Setting b and breaking both leave the
                        // loop.
                        if (t1.equals(DateUtils.date())){
                            b = false;
                            break;
                        }

                    }

                }
            });
            pool.shutdown();
        }catch (Exception e){

            // This catch only covers pool creation and task submission. Exceptions thrown inside
            // run() happen on the pool thread and never reach this block.
            log.debug(e.getMessage());
        }
    }

    /**
     * The MySQL date_format pattern keeps the date and sets the time to midnight, so every row of
     * one day shares a single CREATE_TIME value. For example, 14:32:07 on a day becomes that day's
     * 00:00:00; grouping on this value yields one row per day.
     */
    private final String format = "%Y-%m-%d 00:00:00";

    /**
     * Doubles backslashes and single quotes so the value can sit inside a single-quoted SQL
     * literal. For example, a'b\c becomes a''b\\c.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Collects the page-view (raw row count) variants of several metrics under RED_… and
     * share_/index_ keys, then feeds them to the same consumer as bulidData(Map). getOrderNum does
     * not add to the map; it writes its count at once.
     */
    private void setCacheData(String date) {
        Map<String, String> map = new HashMap<>();
        this.getFirstPv(date, map);
        this.getInviteNewUserPv(date,map);
        this.getInviteNewUserPv2(date,map);
        this.getNewUserPv(date,map);
        this.getNewUserSubSUBSCRIBEPv(date,map);
        // Runs its own SELECT and UPDATE immediately, so the order count is written before any
        // query in this map runs.
        this.getOrderNum(date,map);

        this.getFriendCircleNum4Invite1_share(date,map);
        this.getFriendCircleNum4Invite_index(date,map);
        this.getSendFriendNum4_index(date,map);
        this.getSendFriendNum4_share(date,map);
        this.getInviteNewUserButtonClick4NewUser2(date,map);

        this.getRedPackagePv2(date,map);
        this.getTransformPv(date,map);

        try {

            for (Map.Entry<String, String> entry : map.entrySet()) {
                log.info("红包新加:" + entry.getKey() + ":" + entry.getValue() + ";");
                // The result set is used only to drive the loop count. Each iteration below runs
                // the same SQL again and passes that new result set on.
                RecordSet records = this.getSqlExecutor_Read().executeRecordSet(entry.getValue());
                for (Record record : records) {
                    // Because this call sits inside the per-record loop, buildActiveTotal4Version
                    // is called once per returned row, each time with the full result set. A query
                    // that returns no rows causes no call at all.
                    GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(this.getSqlExecutor_Read().executeRecordSet(entry.getValue()),entry.getKey());
                }

            }
        } catch (Exception e) {
            // As in bulidData(Map), one failure ends the loop over the remaining entries, and only
            // the message is logged.
            log.error("红包缓存设置"+e.getMessage());
        }

    }

    /**
     * Counts the day's orders with STATUS from 3 to 19 and CHANNEL_ID 1. It stores that count in
     * RED_ALL_LEVEL_NUM of the t_mall_active_total row that has the fixed BIND_CODE and
     * CREATE_TIME equal to the date string, and returns the map unchanged. If no row matches, the
     * UPDATE changes nothing and nothing is reported.
     */
    @Override
    public Map<String, String> getOrderNum(String date, Map<String, String> map) {
        //将总购买人数写入 RED_ALL_LEVEL_NUM
        date = escapeLiteral(date);
        String totalSql = " SELECT count(1) COUNT from t_mall_order_main om where om.CREATE_TIME>='"+date+"' " +
                " and om.CREATE_TIME<date_add('"+ date + "' ,interval +1 day) " +
                "                   and om.`STATUS`>=3 and om.`STATUS`<20 and om.CHANNEL_ID=1 ";
        // The COUNT column is narrowed to int before it is concatenated into the UPDATE.
        int total = (int) this.getSqlExecutorExtend_Read().executeRecord(totalSql).getInt("COUNT");
        String sql = " UPDATE t_mall_active_total set RED_ALL_LEVEL_NUM="+total+" where BIND_CODE='3097588104761946525' and CREATE_TIME='"+date+"'  " ;
        this.getSqlExecutorExtend().executeUpdate(sql);
        return map;
    }

    /**
     * Unique-visitor pattern shared by most …Uv builders. The inner query groups page-view rows of
     * the first share page by day, customer and version, giving one row per distinct customer. The
     * outer query counts those rows per day and version. For example, one customer with three
     * views on the same day and version gives one inner row and adds 1 to COUNT. LEVEL is the
     * constant 1, and only the two listed VERSION_DETAIL_ID values are counted.
     */
    @Override
    public Map<String, String> getFirstUv(String date, Map<String, String> map) {

        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, ").append(" VERSION_DETAIL_ID,").append(" count(1) COUNT from (")
                .append("SELECT '").append("3097588104761946525").append("' BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID")
                .append(" from t_mall_active_pv pv  ")
                .append(" where  pv.PAGE='/active/transfer/1_share.html'  and pv.BIND_CODE='").append("3097588104761946525").append( "'  ")
                .append("       and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('")
                .append(date).append("',interval +1 day)  and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("')  GROUP BY date_format(pv.CREATE_TIME,'").append(this.format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID")
                .toString();
        map.put("FIRST_PAGE_UV", sql);
        return map;
    }

    /**
     * Page-view counterpart of getFirstUv: counts every matching row per day and version, so three
     * views by one customer add 3. CUSTOMER_ID is selected but not grouped on, so it does not
     * split the counts.
     */
    private void getFirstPv(String date, Map<String, String> map) {
        String sql = new StringBuilder()
                .append("SELECT '").append("3097588104761946525").append("' BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID,count(1) COUNT")
                .append(" from t_mall_active_pv pv  ")
                .append(" where  pv.PAGE='/active/transfer/1_share.html'  and pv.BIND_CODE='").append("3097588104761946525").append( "'  ")
                .append("    and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('")
                .append(date).append("',interval +1 day)  and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("')  GROUP BY date_format(pv.CREATE_TIME,'").append(this.format).append("'),pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("RED_FIRST_PAGE_UV", sql);
    }

    /**
     * Counts every row of PAGE 'Invitation_index' per day and version, with no VERSION_DETAIL_ID
     * filter. It stores the result under PAY_CLICK1, which getStatistics divides by CORPORATE_NUM
     * for downButtonClickRate.
     */
    @Override
    public Map<String, String> getShareButtonNum(String date, Map<String, String> map) {

        String sql = new StringBuilder()
                .append("select pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,")
                .append("count(1) COUNT   from t_mall_active_pv pv ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append( "' ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append("   and pv.PAGE='Invitation_index'  group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("'),pv.VERSION_DETAIL_ID")
                .toString();
        map.put("PAY_CLICK1", sql);
        return map;
    }

    /**
     * Counts distinct customers per day and version separately for PAGE 'friend_circle_num' and
     * 'send_friend_num', joins both lists with UNION ALL, then sums COUNT per VERSION_DETAIL_ID. A
     * customer who did both actions that day therefore adds 2. For example, 4 and 3 distinct
     * customers give 7. The outer query groups only by VERSION_DETAIL_ID, so BIND_CODE,
     * CREATE_TIME and LEVEL come from the inner rows of that version.
     */
    @Override
    public Map<String, String> getShareNum(String date, Map<String, String> map) {
        String sql = new StringBuilder()
                .append("SELECT T1.BIND_CODE,T1.CREATE_TIME,T1.`LEVEL`,T1.VERSION_DETAIL_ID,SUM(T1.COUNT)AS COUNT FROM(")
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID")
                .append(" from t_mall_active_pv pv   ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='friend_circle_num'").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("')  ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ")


                .append("UNION ALL ")
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID")
                .append(" from t_mall_active_pv pv   ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='send_friend_num'").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("')  ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID)"
                +"AS T1 GROUP BY T1.VERSION_DETAIL_ID")
                .toString();
        map.put("SUCCESS_SHARE_COUNT", sql);
        return map;
    }

    /**
     * Unique visitors of the concern page per day and version, with no VERSION_DETAIL_ID filter,
     * stored under SHARE_UV1.
     */
    @Override
    public Map<String, String> getNewUserUv(String date, Map<String, String> map) {
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (  ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/concern.html'").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)  ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID")
                .toString();
        map.put("SHARE_UV1", sql);
        return map;
    }

    /**
     * Page-view count of the concern page per day and version, stored under RED_SHARE_UV1.
     */
    private Map<String, String> getNewUserPv(String date, Map<String, String> map) {
        String sql = new StringBuilder()
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.VERSION_DETAIL_ID,count(1) COUNT ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/concern.html'").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)  ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("'),pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("RED_SHARE_UV1", sql);
        return map;
    }

    /**
     * Inserts the page-view entity on a new single-thread pool and returns without waiting.
     * shutdown() still lets the queued insert run, and the method returns false whether or not the
     * insert later succeeds.
     */
    @Override
    public Boolean saveNewUser(t_mall_active_pv activePv) {

        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    // Any exception from the insert is caught and discarded, so a failed insert
                    // leaves no log entry.
                    insertIdentity(t_mall_active_pv.class, activePv);
                }catch (Exception e ){

                }
            }
        });

        pool.shutdown();

        return false;
    }

    /**
     * Unique visitors of PAGE 'RedPackageNewUser' for the two listed versions, stored under
     * COUPON_NUM1. COUPON_NUM1 is the numerator of newUserConcernRate in getStatistics.
     */
    @Override
    public Map<String, String> getNewUser4Red(String date, Map<String, String> map) {
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='RedPackageNewUser' and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)  ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(" ,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID")
                .toString();
        map.put("COUPON_NUM1", sql);
        return map;
    }

    /**
     * Counts every row of PAGE 'InviteNewUser' per day and version, with no version filter, stored
     * under COUPON_NUM2. It feeds inviteSuccessRate as the numerator over SHARE_UV1.
     */
    @Override
    public Map<String, String> getNewUser4Invite(String date, Map<String, String> map) {

        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.VERSION_DETAIL_ID ")
                .append(",count(1) COUNT ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='InviteNewUser'").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)  ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(" ,pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("COUPON_NUM2", sql);
        return map;
    }

    /**
     * Counts distinct customers, not raw rows, on the index page for the two versions, stored
     * under CORPORATE_NUM. That value is the divisor of goShopRate and downButtonClickRate; when
     * it is zero, both rates become 0.
     */
    @Override
    public Map<String, String> getRedPackagePv(String date, Map<String, String> map) {
        //红包主页 UV
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME ,pv.CUSTOMER_ID ,pv.VERSION_DETAIL_ID ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/index.html' ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)  and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(" ,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("CORPORATE_NUM", sql);
        return map;
    }

    /**
     * Raw page-view count of the index page for the two versions per day, stored under
     * RED_CORPORATE_NUM. It is called only from setCacheData.
     */
    public Map<String,String> getRedPackagePv2(String date,Map<String,String> map){
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.VERSION_DETAIL_ID,count(1) COUNT   ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/index.html' ").append("and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("')")
                .append(",pv.VERSION_DETAIL_ID").toString();
        map.put("RED_CORPORATE_NUM",sql);
        return map;
    }

    //点击红包首页发送卡片 ，进入每日红包摇一摇
    @Override
    public Map<String, String> getRedPackageButtonClick(String date, Map<String, String> map) {
        // Counts every row of PAGE 'share_rob' for the two versions per day, stored under
        // NEWS_CLICK. NEWS_CLICK over FIRST_PAGE_UV gives shareRedButtonClickRate.
        String sql = new StringBuilder()
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='share_rob' ").append(" and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("NEWS_CLICK", sql);
        return map;
    }

    /**
     * Counts every row of PAGE 'Invitation_btn' for the two versions, stored under PAY_CLICK2.
     * That column is summed in the report but used in no rate.
     */
    @Override
    public Map<String, String> getInviteNewUserButtonClick4OldUser(String date, Map<String, String> map) {
        //中间页分享点击uv
        String sql = new StringBuilder()
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='Invitation_btn' ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("PAY_CLICK2", sql);
        return map;
    }

    /**
     * Counts every row of PAGE 'Invitation_suc_1_share' for the two versions, stored under
     * PRIZE_COUNT. PRIZE_COUNT over INVITE_UV gives INVITEButtonClickRate_share.
     */
    @Override
    public Map<String, String> getInviteNewUserButtonClick4NewUser(String date, Map<String, String> map) {
        String sql = new StringBuilder()
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='Invitation_suc_1_share'  ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)  and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("PRIZE_COUNT", sql);
        return map;
    }

    /**
     * Counts every row of PAGE 'Invitation_suc_index' with no version filter, stored under
     * RED_PRIZE_COUNT. That column is the numerator of INVITEButtonClickRate_index. It is called
     * only from setCacheData.
     */
    private Map<String,String> getInviteNewUserButtonClick4NewUser2(String date,Map<String,String> map){
        String sql = new StringBuilder()
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='Invitation_suc_index'  ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("RED_PRIZE_COUNT",sql);
        return map;
    }

    @Override
    public Map<String, String> getNewUserSubSUBSCRIBEUv(String date, Map<String, String> map) {
        // Unique visitors of the get page for the two versions, stored under SHARE_UV2. SHARE_UV2
        // is the divisor of newUserConcernRate and the numerator of shareRedNewUserUvRate.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/get.html' and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID")
                .append(") t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("SHARE_UV2", sql);
        return map;
    }

    /**
     * Raw row count of the get page per day and version, stored under RED_SHARE_UV2. CUSTOMER_ID
     * is selected but not grouped on, so each group still spans all customers.
     */
    public Map<String,String> getNewUserSubSUBSCRIBEPv(String date,Map<String,String> map){
        String sql = new StringBuilder()
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID,count(1) COUNT ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='"   ).append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/get.html' and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID")
                .toString();
        map.put("RED_SHARE_UV2",sql);
        return map;
    }

    @Override
    public Map<String, String> getNewUserSuccess(String date, Map<String, String> map) {
        //邀请成功分享 uv  送券
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_share pv     ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'   and pv.NETWORK='1_share_num'  and pv.PAGE='/active/transfer/invitation.html' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("COUPON1_NUM", sql);
        return map;
    }

    /**
     * Same distinct-customer count as getNewUserSuccess but for NETWORK 'index_num', stored under
     * ORDER_CUSTOMER_NUM. getStatistics uses that column as the numerator of three rates.
     */
    public Map<String, String> getNewUserSuccess4Index(String date, Map<String, String> map) {
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_share pv     ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'   and pv.NETWORK='index_num'  and pv.PAGE='/active/transfer/invitation.html' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("ORDER_CUSTOMER_NUM",sql);
        return map;
    }

    @Override
    public Map<String, String> getInviteNewUserUv(String date, Map<String, String> map) {
        //活动中间页 uv 用户力度
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/invitation_1_share.html' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("INVITE_UV", sql);
        return map;
    }

    public Map<String, String> getInviteNewUserPv(String date, Map<String, String> map) {
        //活动中间页 pv
        String sql = new StringBuilder()
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID,count(1) COUNT ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/invitation_1_share.html ' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("RED_INVITE_UV",sql);
        return map;
    }

    /**
     * Unique visitors of the invitation_index page, with no version filter, stored under
     * OTHER_LEVEL_NUM. It is a divisor for the _index rates in getStatistics.
     */
    public Map<String,String> getInviteNewUserUv2(String date,Map<String,String> map){
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/invitation_index.html' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("OTHER_LEVEL_NUM",sql);
        return map;
    }

    public Map<String,String> getInviteNewUserPv2(String date,Map<String ,String> map){
        //首页分享页 pv
        String sql = new StringBuilder()
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID,count(1) COUNT ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/invitation_index.html ' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("RED_OTHER_LEVEL_NUM",sql);
        return map;

    }

    @Override
    public Map<String, String> getUsedCouponCount(String date, Map<String, String> map) {
        //总优惠券使用
        String sql="SELECT '3097588104761946525' BIND_CODE, 1 LEVEL,cc.VERSION_DETAIL_ID,date_format(cc.USED_TIME,'%Y-%m-%d')" +
                " CREATE_TIME,count(1) COUNT from  "+
                " (SELECT q.BIND_CODE from t_mall_active a join t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO  " +
                " where a.BIND_CODE='3097588104761946525' " +
                " union all " +
                "  SELECT 'e37dc043046c4b82806ae55b80ea73ce' BIND_CODE   "+
                " union all   "+
                " SELECT a.BIND_CODE from t_mall_active a where a.BIND_CODE='3097588104761946525') T " +
                " JOIN t_mall_cashticket_customer cc on cc.BIND_CODE=T.BIND_CODE  " +
                " where cc.`STATUS`=2   "+
                " and cc.USED_TIME>='"+date+"' and cc.USED_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY cc.VERSION_DETAIL_ID,date_format(cc.USED_TIME,'%Y-%m-%d') "+ " ";
        map.put("ORALLY_NUM1",sql);
        return  map;
    }

    private Map<String, String> getUsedCouponCount4FirstOrder(String date, Map<String, String> map) {
        // Counts coupons of the campaign's bind codes with STATUS 2 used that day, excluding any
        // coupon whose customer has another order (a different ORDER_MAIN_NO) with STATUS from 3
        // to 19, TOTAL_AMOUNT of at least 6, created before the coupon's USED_TIME. The result is
        // grouped by day and version under ORALLY_NUM2. For example, a customer with one earlier
        // qualifying order keeps that coupon out of the count.
        String sql = new StringBuilder()
                .append("SELECT '").append("3097588104761946525").append("' BIND_CODE,c.VERSION_DETAIL_ID,date_format(c.USED_TIME,'").append(this.format).append("') CREATE_TIME,count(1) COUNT ")
                .append(" from t_mall_cashticket_customer c  ")
                .append(" join  ")
                .append("(SELECT q.BIND_CODE from t_mall_active a join t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO ")
                .append("\n where a.BIND_CODE='").append("3097588104761946525").append("'")
                .append(" union all  SELECT a.BIND_CODE from t_mall_active a ")
                .append("where a.BIND_CODE='").append("3097588104761946525").append("')")
                .append(" T   on c.BIND_CODE=T.BIND_CODE ")
                .append(" where c.`STATUS`=2  ")
                .append("and c.USED_TIME>='").append(date).append("' and c.USED_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" and not EXISTS ")
                .append(" (SELECT 1 from t_mall_order_main om where c.ORDER_MAIN_NO<>om.ORDER_MAIN_NO ")
                .append("and om.`STATUS`>=3 and om.`STATUS`<20 and om.TOTAL_AMOUNT>=6 and c.CUSTOMER_ID=om.CUSTOMER_ID ")
                .append("and om.CREATE_TIME<c.USED_TIME) group by date_format(c.USED_TIME,'").append(this.format)
                .append("'),VERSION_DETAIL_ID ")
                .toString();
        map.put("ORALLY_NUM2",sql);
        return map;

    }

    private Map<String, String> getTransformUv(String date, Map<String, String> map) {
        //优惠券兑现页 曝光次数
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/red.html' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("INVITE_COUNT", sql);
        return map;
    }

    private Map<String, String> getTransformPv(String date, Map<String, String> map) {
        //优惠券兑现页 曝光次数
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.VERSION_DETAIL_ID,count(1) COUNT ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/red.html' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("RED_INVITE_COUNT", sql);
        return map;
    }

    private Map<String, String> getInviteNewFriendButtonClick(String date, Map<String, String> map) {
        //点击今日邀请好友按钮
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='btn_invitation_new' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)  ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("NO_COUPON_NUM", sql);
        return map;
    }

    private Map<String, String> getFriendCircleNum(String date, Map<String, String> map) {
        //点击分享朋友圈按钮 红包主页
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME, VERSION_DETAIL_ID")
                .append(",count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='")
                .append("3097588104761946525").append("'  and pv.PAGE='friend_circle_num'  ")
                .append("and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('")
                .append(date).append("',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'")
                        .append(this.format).append("'),pv.VERSION_DETAIL_ID ").toString();
        map.put("COUPON2_NUM", sql);
        return map;
    }

    private Map<String,String> getFriendCircleNum4Invite1_share(String date,Map<String,String> map){
        // Row count of the friend_circle_num_1_share variant, stored under
        // share_Invite_COUPON2_NUM. It is one of the four addends of the inviteLinkRate divisor.
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME, VERSION_DETAIL_ID")
                .append(",count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='")
                .append("3097588104761946525").append("'  and pv.PAGE='friend_circle_num_1_share'  ")
                .append("and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('")
                .append(date).append("',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'")
                .append(this.format).append("'),pv.VERSION_DETAIL_ID ").toString();
        map.put("share_Invite_COUPON2_NUM",sql);
        return map;
    }

    private Map<String,String> getFriendCircleNum4Invite_index(String date,Map<String,String> map){
        // Row count of the friend_circle_num_index variant, stored under index_Invite_COUPON2_NUM.
        // It is also an addend of the inviteLinkRate divisor.
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME, VERSION_DETAIL_ID")
                .append(",count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='")
                .append("3097588104761946525").append("'  and pv.PAGE='friend_circle_num_index'  ")
                .append("and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('")
                .append(date).append("',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'")
                .append(this.format).append("'),pv.VERSION_DETAIL_ID ").toString();
        map.put("index_Invite_COUPON2_NUM",sql);
        return map;
    }

    private Map<String, String> getSendFriendNum(String date, Map<String, String> map) {
        //分享好友/群 按钮 次数 红包主页
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,VERSION_DETAIL_ID")
                .append(",count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='")
                .append("3097588104761946525").append("'  and pv.PAGE='send_friend_num'   ")
                .append("and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('")
                .append(date).append("',interval +1 day)  and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ").toString();
        map.put("PAY_COUNT", sql);
        return map;
    }

    private Map<String,String> getSendFriendNum4_share(String date,Map<String,String> map){
        // Row count of PAGE 'share_rob_1_share' with no version filter, stored under
        // share_Invite_PAY_COUNT. It is part of the inviteLinkRate divisor.
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,VERSION_DETAIL_ID")
                .append(",count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='")
                .append("3097588104761946525").append("'  and pv.PAGE='share_rob_1_share'   ")
                .append("and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('")
                .append(date).append("',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'")
                .append(this.format).append("'),pv.VERSION_DETAIL_ID ").toString();
        map.put("share_Invite_PAY_COUNT",sql);
        return map;
    }

    private Map<String,String> getSendFriendNum4_index(String date,Map<String,String> map){
        // Row count of PAGE 'share_rob_index' with no version filter, stored under
        // index_Invite_PAY_COUNT. It is part of the inviteLinkRate divisor.
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,VERSION_DETAIL_ID")
                .append(",count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='")
                .append("3097588104761946525").append("'  and pv.PAGE='share_rob_index'   ")
                .append("and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('")
                .append(date).append("',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'")
                .append(this.format).append("'),pv.VERSION_DETAIL_ID ").toString();
        map.put("index_Invite_PAY_COUNT",sql);
        return map;
    }

    private Map<String, String> getTakedRedpackgeButtonClick(String date, Map<String, String> map) {
        //达到分享注册量,点击确认领取按钮
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID")
                .append(",count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='")
                .append("3097588104761946525").append("'  and pv.PAGE='btn_red_box' ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ").toString();
        map.put("LIMIT_ACTIVE_NUM", sql);
        return map;
    }

    private Map<String, String> getToShoppingButtonClick(String date, Map<String, String> map) {
        //关注页点击购物按钮
        String sql = new StringBuilder()
                .append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT ")
                .append(" from t_mall_active_pv pv  ")
                .append(" where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='btn_go_buy' ")
                .append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.VERSION_DETAIL_ID ")
                .toString();
        map.put("SUBSCRIBE_COUNT", sql);
        return map;
    }

    private Map<String ,String> getSendOldUserUV(String date,Map<String ,String > map){
        // Distinct-customer count for PAGE 'envelopes_red' and the two versions. This and the
        // seven builders that follow share one pattern and differ only in PAGE value and key.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='envelopes_red' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("SEND_OLD_USER_UV",sql);
        return map;
    }

    private Map<String,String > getReceiveOldUserUV(String date,Map<String,String> map){
        // Distinct customers per day and version for PAGE 'grab_red_packets', stored under
        // RECEIVE_OLD_USER_UV.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='grab_red_packets' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("RECEIVE_OLD_USER_UV",sql);
        return map;
    }

    private Map<String,String > getReceiveNewUserUV(String date,Map<String,String> map){
        // Distinct customers per day and version for PAGE 'new_grab_red_packets', stored under
        // RECEIVE_NEW_USER_UV.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='new_grab_red_packets' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("RECEIVE_NEW_USER_UV",sql);
        return map;
    }

    private Map<String,String> getFinishPageUV(String date,Map<String,String> map){
        // Distinct customers per day and version on the overdue page, stored under FINISH_PAGE_UV.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='/active/transfer/overdue.html' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("FINISH_PAGE_UV",sql);
        return map;

    }

    private Map<String ,String > getSendOldUserButtonUV(String date,Map<String ,String > map){
        // Distinct customers per day and version for PAGE 'envelopes_red_btn', stored under
        // SEND_OLD_USER_BUTTON_UV.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='envelopes_red_btn' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("SEND_OLD_USER_BUTTON_UV",sql);
        return map;

    }

    private Map<String ,String> getReceiveOldUserButtonUV(String date,Map<String ,String> map){
        // Distinct customers per day and version for PAGE 'grab_red_packets_btn', stored under
        // RECEIVE_OLD_USER_BUTTON_UV.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='grab_red_packets_btn' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("RECEIVE_OLD_USER_BUTTON_UV",sql);
        return map;
    }

    private Map<String ,String> getReceiveNewUserButtonUV(String date,Map<String ,String> map){
        // Distinct customers per day and version for PAGE 'new_grab_red_packets_btn', stored under
        // RECEIVE_NEW_USER_BUTTON_UV.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='new_grab_red_packets_btn' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("RECEIVE_NEW_USER_BUTTON_UV",sql);
        return map;

    }

    private Map<String,String> getFinishPageButtonUV(String date,Map<String,String> map){
        // Distinct customers per day and version for PAGE 'overdue_btn', stored under
        // FINISH_PAGE_BUTTON_UV.
        String sql = new StringBuilder()
                .append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( ")
                .append("SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
                .append("from t_mall_active_pv pv    ")
                .append("where pv.BIND_CODE='").append("3097588104761946525").append("'  and pv.PAGE='overdue_btn' ").append(" and pv.CREATE_TIME>='").append(date).append("' and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) and pv.VERSION_DETAIL_ID in ('").append("3141233670592780432").append("','").append("3141233631922264960").append("') ")
                .append("GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(this.format).append("') ")
                .append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
                .toString();
        map.put("FINISH_PAGE_BUTTON_UV",sql);
        return map;

    }

    /**
     * Builds a paged report over t_mall_active_total joined to version names. It counts the
     * day-and-version groups for paging, fetches one page of summed columns newest first, and adds
     * a percentage rate for each pair of metrics. nickName and customerId take no part in the
     * query.
     */
    @Override
    public Record getStatistics(String nickName, String customerId, int page, int count, String startTime, String endTime) {
        // {0} is later replaced by a column list through MessageFormat, and the $1 marker by the
        // optional date filters; grouping and LIMIT are appended afterwards.
        String sql = "SELECT {0} from t_mall_active_total t  left JOIN t_mall_release_version_detail t4 on t4.VERSION_DETAIL_ID=t.VERSION_DETAIL_ID    where t.BIND_CODE='3097588104761946525' $1  ";

        String $1 = "";

        // An empty string leaves that side open, and both bounds are inclusive. A null argument
        // throws NullPointerException at length().
        if (startTime.length() > 0)
            $1 += " AND t.CREATE_TIME >= '" + startTime.replace("\\", "\\\\").replace("'", "''") + "' ";
        if (endTime.length() > 0)
            $1 += " AND t.CREATE_TIME <= '" + endTime.replace("\\", "\\\\").replace("'", "''") + "' ";
        sql = sql.replace("$1", $1);
        // quotes are doubled so that MessageFormat keeps them as literals
        sql = sql.replace("'", "''");
        // After the quotes have been doubled, MessageFormat turns each '' back into one quote. For
        // example, BIND_CODE='x' becomes BIND_CODE=''x'' before formatting and BIND_CODE='x' after
        // it.
        log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));
        // Counts groups, not table rows: the inner query yields one row per CREATE_TIME, version
        // name and version id, and those are exactly the rows the page query returns.
        int rowNum = (int) getSqlExecutor_Read().executeRecord("SELECT count(1) as COUNT1 from (" + MessageFormat.format(sql, "1") + " GROUP BY t.CREATE_TIME,t4.VERSION_DETAIL_NAME,t4.VERSION_DETAIL_ID) g").getInt("COUNT1");


        // page_count is the ceiling of rowNum / count and stays 0 when there are no rows. For
        // example, 25 rows with count 10 gives 25 / 10 + 1 = 3. If there are rows, count must not
        // be 0, or the modulo throws ArithmeticException.
        int page_count = 0;
        if (rowNum > 0)
        {
            if (rowNum % count == 0)
            {
                page_count = rowNum / count;
            }
            else
            {
                page_count = rowNum / count + 1;
            }
        }


        // The LIMIT offset in rows. Pages 0 and 1 both start at 0, and page 3 with count 10 starts
        // at (3 - 1) * 10 = 20.
        int p = 0;
        if (page == 0 || page == 1)
        {
            p = 0;
        }
        else
        {
            p = (page - 1) * count;
        }

        // Each SUM adds up the stored metric over all table rows that share one day and version.
        // The aliases are the key names used by the builders and by the rate code below.
        String col = " t.CREATE_TIME, " +
                " t4.VERSION_DETAIL_NAME, " +
                " t4.VERSION_DETAIL_ID, " +
                " sum(t.ALL_LEVEL_NUM) ALL_LEVEL_NUM," +
                " sum(t.ORALLY_NUM1) ORALLY_NUM1," +
                " sum(t.ORALLY_NUM2) ORALLY_NUM2," +
                " sum(t.INVITE_COUNT) INVITE_COUNT," +
                " sum(t.NO_COUPON_NUM) NO_COUPON_NUM, " +
                " sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT,  " +
                " sum(t.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM," +
                " sum(t.COUPON2_NUM) COUPON2_NUM," +
                " sum(t.PAY_COUNT) PAY_COUNT," +
                " sum(t.INVITE_UV) INVITE_UV," +
                " sum(t.SHARE_UV1) SHARE_UV1," +
                " sum(t.PRIZE_COUNT) PRIZE_COUNT," +
                " sum(t.PAY_CLICK2) PAY_CLICK2," +
                " sum(t.NEWS_CLICK) NEWS_CLICK," +
                " sum(t.CORPORATE_NUM) CORPORATE_NUM," +
                " sum(t.SHARE_UV2) SHARE_UV2," +
                " sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT," +
                " sum(t.PAY_CLICK1) PAY_CLICK1," +
                " sum(t.COUPON_NUM1) COUPON_NUM1," +
                " sum(t.COUPON_NUM2) COUPON_NUM2," +
                " sum(t.COUPON1_NUM) COUPON1_NUM," +
                " sum(t.ORDER_CUSTOMER_NUM) ORDER_CUSTOMER_NUM," +
                " sum(t.RED_FIRST_PAGE_UV) RED_FIRST_PAGE_UV," +
                " sum(t.RED_INVITE_COUNT) RED_INVITE_COUNT," +
                " sum(t.RED_CORPORATE_NUM) RED_CORPORATE_NUM," +
                " sum(t.RED_SHARE_UV2) RED_SHARE_UV2," +
                " sum(t.RED_INVITE_UV) RED_INVITE_UV," +
                " sum(t.RED_OTHER_LEVEL_NUM) RED_OTHER_LEVEL_NUM," +
                " sum(t.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM," +
                " sum(t.RED_SHARE_UV1) RED_SHARE_UV1," +
                " sum(t.share_Invite_PAY_COUNT) share_Invite_PAY_COUNT," +
                " sum(t.index_Invite_PAY_COUNT) index_Invite_PAY_COUNT," +
                " sum(t.share_Invite_COUPON2_NUM) share_Invite_COUPON2_NUM," +
                " sum(t.index_Invite_COUPON2_NUM) index_Invite_COUPON2_NUM," +
                " sum(t.RED_PRIZE_COUNT) RED_PRIZE_COUNT," +
                " sum(t.RED_ALL_LEVEL_NUM) RED_ALL_LEVEL_NUM," +
                " sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV " ;


        // col contains no quotes or braces, so MessageFormat inserts it as written.
        sql = MessageFormat.format(sql, col);

        // Uses the same grouping as the row count, so ROWS_COUNT matches the number of rows that
        // paging walks through.
        sql += " GROUP BY t.CREATE_TIME,t4.VERSION_DETAIL_NAME,t4.VERSION_DETAIL_ID " +
                " ORDER BY t.CREATE_TIME desc LIMIT " + p + "," + count + " ";


        log.info("统计查询sql=" + sql);


        // Each returned row gets the rates below added to the same record. Every rate uses the
        // form numerator * 100 / divisor and is set to 0 when the divisor is zero.
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        for (Record record : cash
                ) {
            // Integer division truncates before Math.round sees the value, and a rate can exceed
            // 100. For example, FIRST_PAGE_UV 7 over RED_ALL_LEVEL_NUM 3 gives 700 / 3 = 233.
            if (record.getInt("RED_ALL_LEVEL_NUM")==0) {
                record.put("firstUvRate",0);
            } else {
                record.put("firstUvRate",Math.round(record.getInt("FIRST_PAGE_UV") * 100/record.getInt("RED_ALL_LEVEL_NUM")));
            }
            if (record.getInt("FIRST_PAGE_UV")==0) {
                record.put("shareRedButtonClickRate",0);
            } else {
                record.put("shareRedButtonClickRate", Math.round(record.getInt("NEWS_CLICK") * 100/record.getInt("FIRST_PAGE_UV")));
            }
            if (record.getInt("FIRST_PAGE_UV")==0) {
                record.put("introduice", 0);
            } else {
                record.put("introduice", Math.round(record.getInt("NO_COUPON_NUM") * 100/record.getInt("FIRST_PAGE_UV")));
            }
            if (record.getInt("FIRST_PAGE_UV")==0) {
                record.put("successRate", 0);
            } else {
                record.put("successRate", Math.round(record.getInt("SUCCESS_SHARE_COUNT") * 100/record.getInt("FIRST_PAGE_UV")));
            }
            if (record.getInt("INVITE_COUNT")==0) {
                record.put("midlePageButtonRate", 0);
            } else {
                record.put("midlePageButtonRate", Math.round(record.getInt("LIMIT_ACTIVE_NUM") * 100/record.getInt("INVITE_COUNT")));
            }
            if (record.getInt("SUCCESS_SHARE_COUNT")==0) {
                record.put("shareRedLinkRate", 0);
            } else {
                record.put("shareRedLinkRate", Math.round(record.getInt("INVITE_COUNT")*100 / record.getInt("SUCCESS_SHARE_COUNT")));
            }

            if (record.getInt("CORPORATE_NUM") == 0) {
                record.put("goShopRate",0);
            } else {
                record.put("goShopRate", Math.round(record.getInt("SUBSCRIBE_COUNT")*100 / record.getInt("CORPORATE_NUM")));
            }
            if (record.getInt("CORPORATE_NUM") == 0) {
                record.put("downButtonClickRate", 0);
            } else {
                record.put("downButtonClickRate", Math.round(record.getInt("PAY_CLICK1")*100 / record.getInt("CORPORATE_NUM")));
            }
            // The zero check reads both columns with a default of 0, but the division reads them
            // without that default.
            if ((record.getInt("COUPON2_NUM",0) + record.getInt("PAY_COUNT",0)) == 0) {

                record.put("shareRedNewUserUvRate", 0);
            } else {
                record.put("shareRedNewUserUvRate", Math.round((record.getInt("SHARE_UV2")*100 /(record.getInt("COUPON2_NUM") + record.getInt("PAY_COUNT")))));
            }

            // Share-page new users (COUPON_NUM1) as a percentage of get-page unique visitors
            // (SHARE_UV2). For example, 5 over 20 gives 25.
            if (record.getInt("SHARE_UV2")==0) {
                record.put("newUserConcernRate",0);
            } else {
                record.put("newUserConcernRate", Math.round((record.getInt("COUPON_NUM1")*100/ record.getInt("SHARE_UV2"))));
            }
            if (record.getInt("SHARE_UV2")==0) {
                record.put("newUserConcernRate",0);
            } else {
                record.put("newUserConcernRate", Math.round((record.getInt("COUPON_NUM1")*100/ record.getInt("SHARE_UV2"))));
            }
            if (record.getInt("INVITE_UV")==0) {
                record.put("INVITEButtonClickRate_share",0);
            } else {
                record.put("INVITEButtonClickRate_share", Math.round(record.getInt("PRIZE_COUNT")*100 / record.getInt("INVITE_UV")));
            }
            if (record.getInt("OTHER_LEVEL_NUM")==0) {
                record.put("INVITEButtonClickRate_index",0);
            } else {
                record.put("INVITEButtonClickRate_index", Math.round(record.getInt("RED_PRIZE_COUNT")*100/ record.getInt("OTHER_LEVEL_NUM")));
            }
            if (record.getInt("NO_COUPON_NUM")==0) {
                record.put("InviteUv1Rate",0);
            } else {
                record.put("InviteUv1Rate", Math.round((record.getInt("INVITE_UV")*100 / record.getInt("NO_COUPON_NUM"))));
            }

            if (record.getInt("INVITE_UV")==0) {
                record.put("successShareRate",0);
            } else {
                record.put("successShareRate", Math.round(record.getInt("COUPON1_NUM")*100 / record.getInt("INVITE_UV")));
            }
            long temp_share;
            // The four share counts are added with a default of 0 and kept in a long, so the
            // division that follows is done in long arithmetic. For example, SHARE_UV1 9 over a
            // sum of 4 gives 900 / 4 = 225.
            if ( (temp_share = ( record.getInt("share_Invite_PAY_COUNT",0) + record.getInt("index_Invite_PAY_COUNT",0) +
                    record.getInt("share_Invite_COUPON2_NUM",0)+ record.getInt("index_Invite_COUPON2_NUM",0)))==0) {
                record.put("inviteLinkRate",0);
            } else {
                record.put("inviteLinkRate", Math.round((record.getInt("SHARE_UV1")*100 /(temp_share))));
            }

            if (record.getInt("SHARE_UV1")==0) {
                record.put("inviteSuccessRate", 0);
            } else {
                record.put("inviteSuccessRate", Math.round(record.getInt("COUPON_NUM2")*100 / record.getInt("SHARE_UV1")));
            }

            if (record.getInt("FIRST_PAGE_UV")==0) {
                record.put("allRate",0);
            } else {
                record.put("allRate", Math.round(record.getInt("ORALLY_NUM1") *100/ record.getInt("FIRST_PAGE_UV")));
            }

            // The numerator reads OTHER_LEVEL_NUM with a default of 0, while the divisor
            // PAY_CLICK1 is guaranteed nonzero by this check.
            if (record.getInt("PAY_CLICK1")==0) {
                record.put("InviteUv2Rate",0);
            } else {
                record.put("InviteUv2Rate", Math.round(record.getInt("OTHER_LEVEL_NUM",0)*100 / record.getInt("PAY_CLICK1")));
            }
            if (record.getInt("OTHER_LEVEL_NUM")==0) {
                record.put("successShareRate_index",0);
            } else {
                record.put("successShareRate_index", Math.round(record.getInt("ORDER_CUSTOMER_NUM")*100 / record.getInt("OTHER_LEVEL_NUM")));
            }

            if (record.getInt("INVITE_UV")==0) {
                record.put("inviteUserButtonRate_share",0);
            } else {
                record.put("inviteUserButtonRate_share", Math.round(record.getInt("ORDER_CUSTOMER_NUM")*100 / record.getInt("INVITE_UV")));
            }
            if (record.getInt("OTHER_LEVEL_NUM")==0) {
                record.put("inviteUserButtonRate_index",0);
            } else {
                record.put("inviteUserButtonRate_index", Math.round(record.getInt("ORDER_CUSTOMER_NUM")*100 / record.getInt("OTHER_LEVEL_NUM")));
            }

            if (record.getInt("INVITE_UV")==0) {
                record.put("inviteUserSuccessShare_index",0);
            } else {
                record.put("inviteUserSuccessShare_index", Math.round(record.getInt("COUPON1_NUM")*100 / record.getInt("INVITE_UV")));
            }


        }
        // Wraps the page of rows with paging facts. CURRENT_PAGE reports 1 for both 0 and 1,
        // matching the zero offset chosen above.
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1)
            out_rec.put("CURRENT_PAGE", 1);
        else
            out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);

        return out_rec;
    }

    /**
     * Returns every group on one page: with page 0 and a count of Integer.MAX_VALUE, the offset is
     * 0 and PAGE_COUNT is 1 whenever there are rows. For example, 25 rows give 25 % MAX_VALUE !=
     * 0, so 25 / MAX_VALUE + 1 = 1.
     */
    @Override
    public Record exportStatistics(String startTime, String endTime) {
        return getStatistics("", "", 0, Integer.MAX_VALUE, startTime, endTime);
    }
}
