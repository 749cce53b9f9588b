/*
 * Computes per-day, per-bind-code counters from coupon, market order, page-view, share and
 * subscription tables, stores them through the mall active version logic, and reads back paged
 * summaries. buildActiveData has each private builder put one SQL string into a shared map under a
 * metric key. It then runs every entry on the read executor and passes the rows and the key to
 * buildActiveTotal4Version, while the purchase amount goes through buildLocalBuy and
 * buildActiveTotal4Decimal instead. buildData4Date repeats this for each day from a start date
 * through today on a background thread. getStatistics sums the stored totals per QR code with
 * optional filters, pages them and adds derived ratios.
 */
package com.mirifen.repertory.mallstackeactive;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.mallactivestatistics.MallActiveStatisticsLogic;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every query in this class runs through getSqlExecutor_Read inherited from SQLExecutorBase. The
 * only field that changes between calls is TICKET_BATCH_ID.
 */
public class MallStackeActiveStatisticsImpl extends SQLExecutorBase  implements MallActiveStatisticsLogic, Initializable {

    /**
     * MySQL date_format pattern that keeps the date and sets the time to midnight, so a row
     * stamped 14:35 on day D is grouped under D 00:00:00. Each query uses it in both the select
     * list and the group by, so the two uses must match.
     */
    private final String format = "%Y-%m-%d 00:00:00";
    private String bindCode = "";

    /**
     * Batch id matched by the four ticket queries. It is package-private and mutable, and
     * buildActiveData replaces it when the configured host contains test; once replaced it stays
     * replaced for this instance.
     */
    String TICKET_BATCH_ID = "3112232018994761786";

    /**
     * Builds and stores one day of counters. An empty date means today from DateUtils.date(), and
     * a null date throws on isEmpty. The date string is spliced into every query as the start of a
     * half-open window from t up to t plus one day. It returns status 1 even when a query fails,
     * because failures are only logged.
     */
    @Override
    public Record buildActiveData(String date) {
        String t = DateUtils.date();
        if(!date.isEmpty()){
            t = date;
        }

        // The batch id check must come before the builders below, since they copy TICKET_BATCH_ID
        // into their SQL at the moment they are called.
        String temp = GlobalConfig.get().getString("server.web.host");
        if(temp.contains("test")){
            TICKET_BATCH_ID = "3118586509761617714";//优惠券批次
        }


        // Each builder puts one query under its own metric key, and no two keys are equal, so no
        // entry overwrites another. The map holds only SQL text until the loop below runs it.
        Map<String, String>  map = new HashMap<String, String>();
        buildActiveData4CouponNum1(t, map);
        buildActiveData4CouponNum2(t, map);
        buildActiveData4PRIZE_COUNT(t, map);
        buildActiveData4NoCouponNum(t, map);
        buildActiveData4CORPORATE_NUM(t, map);
        buildActiveData4AllLevelNum(t, map);
        buildActiveData4CASH_USED_COUNT(t, map);
        buildActiveData4NotFirstLevel(t, map);//COUPON1_NUM
        buildActiveData4COUPON2_NUM(t, map);
        // buildLocalBuy uses its own map and runs and stores its amount query at once, so purchase
        // amounts are written before any of the counts in this map.
        buildLocalBuy(t);
        getSql4SuccessShare(t,map);//SUCCESS_SHARE_COUNT
        getSql4SHARE_UV1(t,map);//SHARE_UV1
        buildActiveData4SUBSCRIBE(t,map);//关注量=SUBSCRIBE_COUNT

        // One try wraps the whole loop, so the first failing query or store skips every entry not
        // yet visited. HashMap iteration order is unspecified, so which metrics get skipped can
        // vary.
        try{
            for(Map.Entry<String, String> entry : map.entrySet()){
                log.info("市场部新地推统计:"+entry.getKey() + ":" + entry.getValue() + ";");
                // Each query returns BIND_CODE, a day-truncated CREATE_TIME and COUNT, and the map
                // key tells buildActiveTotal4Version which counter those rows fill.
                GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()), entry.getKey());
            }
        }catch(Exception e){
            log.error("市场部新地推统计出错," + e.getMessage());

        }

        return Record.of("status", 1);
    }

    /**
     * Runs the amount query on its own because its COUNT column is a sum of TOTAL_AMOUNT rather
     * than a row count. It is stored through buildActiveTotal4Decimal under the key TOTAL_AMOUNT,
     * and errors are logged and swallowed.
     */
    private void buildLocalBuy(String t) {
        Map<String, String>  map = new HashMap<String, String>();
        buildActiveData4FIRST_PAGE_UV(t, map);
        try{
            for(Map.Entry<String, String> entry : map.entrySet()){
                GlobalLogics.getMallActiveVersion().buildActiveTotal4Decimal(getSqlExecutor_Read().executeRecordSet(entry.getValue()), entry.getKey());
            }
        }catch (Exception e){
            log.error("市场部新地推统计出错," + e.getMessage());
        }
    }

    /**
     * Recomputes each day from date through today on a new single-thread pool and returns status 1
     * at once, before any day is processed. Offset i adds i days to date in yyyy-MM-dd format. The
     * loop stops at the first day whose timestamp is later than today's, so today is included: a
     * date three days back runs four times and a future date runs none. shutdown lets the
     * submitted task finish but accepts no new work.
     */
    @Override
    public Record buildData4Date(String date) {
        log.info("开始汇总市场地推数据:"+ date);
        try{
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean b = true;
                    int i = 0;
                    while (b) {
                        String t1 = DateUtils.getAddDateByDay(date, i, "yyyy-MM-dd");
                        if (DateUtils.dateToTimestamp(t1) > DateUtils.dateToTimestamp(DateUtils.date())) {
                            b = false;
                            break;
                        }
                        // Days run one after another in ascending order. buildActiveData logs its
                        // own query errors, so a failed metric on one day does not stop the next
                        // day.
                        buildActiveData(t1);
                        i++;
                    }
                }
            });
            pool.shutdown();
        }catch (Exception e){
            // Only exceptions from creating the pool or submitting to it reach this block.
            // Exceptions thrown inside run happen on the worker thread and are not caught here.
            log.debug(e.getMessage());
        }
        return Record.of("status", 1);
    }

    /**
     * SHARE_UV1
     * @param t
     * @param map
     * @return
     */
    public Map<String, String> getSql4SHARE_UV1(String t,Map<String, String>  map){

        // The inner query collapses repeat views into one row per bind code, day and customer on
        // the share_success1 page, and the outer count then gives distinct customers per bind code
        // and day. A customer viewing five times counts as 1.
        String querySql = new StringBuilder().
                append("select BIND_CODE,").
                append("date_format(CREATE_TIME,'").append(format).append("') CREATE_TIME,count(1) COUNT  from (").
                append("select pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME,pv.CUSTOMER_ID ").
                append("                 from t_mall_active_pv pv ").
                append(" where pv.CREATE_TIME>='").append(t).append("' and pv.CREATE_TIME<date_add('").append(t).append("',interval +1 day) ").
                append(" and pv.BIND_CODE!=''   ").
                append(" and pv.PAGE='/active/act_market_scan/share_success1.html' ").
                append("                 group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID) t ").
                append(" group by BIND_CODE,date_format(CREATE_TIME,'").append(format).append("')").
                toString();

        map.put("SHARE_UV1", querySql);
        return map;
    }

    /**
     * COUPON_NUM1 一代实体优惠券使用人数
     * @param date
     * @param map
     */
    private   Map<String, String> buildActiveData4CouponNum1(String date, Map<String, String> map){
        // Counts tickets of the batch created within the day with status 1 or 2 and a non-empty
        // bind code, grouped by creation day. Unlike the ticket queries below, it does not require
        // the ticket to have been used.
        String sql = new StringBuilder().
                append("select t1.BIND_CODE,date_format(t1.CREATE_TIME,'").append(format).append("') CREATE_TIME, count(1) COUNT   from t_mall_cashticket_customer t1 ").
                append(" where t1.CREATE_TIME>='").append(date).append("' and t1.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ").
                append("                and t1.TICKET_BATCH_ID='").append(TICKET_BATCH_ID).append("' ").
                append(" and t1.BIND_CODE <>'' and t1.status in(1,2) ").
                append("  group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'").append(format).append("')").
                toString();
        map.put("COUPON_NUM1", sql);
        return map;
    }

    /**
     * COUPON_NUM2 二代优惠券使用人数
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4CouponNum2(String date, Map<String, String> map){
        // Counts status-2 tickets created and used within the same day whose customer has no other
        // order (status 3 to 16, total above 5, different order number) created before the use
        // time. Rows are grouped by use day but labelled CREATE_TIME, so the storing code sees the
        // same column name as in the other queries.
        String sql = new StringBuilder().
                append("SELECT t1.BIND_CODE,date_format(t1.USED_TIME,'").append(format).append("') CREATE_TIME,count(1) COUNT from t_mall_cashticket_customer t1 ").
                append(" where t1.TICKET_BATCH_ID='").append(TICKET_BATCH_ID).append("' and t1.`STATUS`=2 ").
                append("  and t1.CREATE_TIME>='").append(date).append("' ").
                append(" and t1.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and t1.USED_TIME>='").append(date).append("' ").
                append(" and t1.USED_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and not EXISTS (SELECT 1 from t_mall_order_main om where om.CUSTOMER_ID=t1.CUSTOMER_ID ").
                append("  and  om.CREATE_TIME<t1.USED_TIME ").
                append(" and om.status>=3 and om.status<=16 and om.TOTAL_AMOUNT>5 and t1.ORDER_MAIN_NO<> om.ORDER_MAIN_NO) ").
                append("  GROUP BY t1.BIND_CODE,date_format(t1.USED_TIME,'").append(format).append("') ").
                toString();
        map.put("COUPON_NUM2", sql);
        return map;
    }

    /**
     * PRIZE_COUNT 获奖人数
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4PRIZE_COUNT(String date, Map<String, String> map){
        // Same ticket filter and day window as COUPON_NUM2 but with EXISTS instead of NOT EXISTS,
        // so tickets issued and used on the same day are split between the two metrics by whether
        // an earlier qualifying order exists.
        String sql = new StringBuilder().
                append("SELECT t1.BIND_CODE,date_format(t1.USED_TIME,'").append(format).append("') CREATE_TIME,count(1) COUNT from t_mall_cashticket_customer t1 ").
                append(" where t1.TICKET_BATCH_ID='").append(TICKET_BATCH_ID).append("' and t1.`STATUS`=2 ").
                append("  and t1.CREATE_TIME>='").append(date).append("' ").
                append(" and t1.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and t1.USED_TIME>='").append(date).append("' ").
                append(" and t1.USED_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and EXISTS (SELECT 1 from t_mall_order_main om where om.CUSTOMER_ID=t1.CUSTOMER_ID ").
                append(" and om.CREATE_TIME<t1.USED_TIME  and om.status>=3 and om.status<=16 and om.TOTAL_AMOUNT>5 ").
                append(" and t1.ORDER_MAIN_NO<> om.ORDER_MAIN_NO ) ").
                append("  GROUP BY t1.BIND_CODE,date_format(t1.USED_TIME,'").append(format).append("') ").
                toString();
        map.put("PRIZE_COUNT", sql);
        return map;
    }


    /**
     * NO_COUPON_NUM 无优惠券一级
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4NoCouponNum(String date, Map<String, String> map){
        // Counts type-1 market orders at level 1 or 2 flagged as first orders, per non-empty bind
        // code and creation day.
        String sql = new StringBuilder()
                .append("select mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') CREATE_TIME, count(1) COUNT  from t_mall_market_order mo ")
                .append(" where mo.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" and mo.CREATE_TIME>='").append(date).append("' ")
                .append(" and mo.BIND_CODE <>''  ")
                .append(" and mo.IS_FIRST_ORDER=1  ")
                .append("   and mo.`LEVEL` in (1,2)  ")
                .append("   and mo.ORDER_TYPE=1  ")
                .append("   group by mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') ")
                .toString();
        map.put("NO_COUPON_NUM", sql);
        return map;
    }

    /**
     * CORPORATE_NUM 无优惠券二级
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4CORPORATE_NUM(String date, Map<String, String> map){
        // Same as NO_COUPON_NUM except IS_FIRST_ORDER=0, so the two split type-1 level 1 and 2
        // orders by the first-order flag.
        String sql = new StringBuilder().
                append("select mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') CREATE_TIME, count(1) COUNT ").
                append("  from t_mall_market_order mo  ").
                append(" where mo.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and mo.CREATE_TIME>='").append(date).append("' ").
                append(" and mo.BIND_CODE <>'' ").
                append(" and mo.IS_FIRST_ORDER=0  ").
                append("   and mo.`LEVEL` in (1,2)  ").
                append("   and mo.ORDER_TYPE=1  ").
                append("   group by mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') ").
                toString();
        map.put("CORPORATE_NUM", sql);
        return map;
    }

    /**
     * OTHER_LEVEL_NUM 其他一级
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4AllLevelNum(String date, Map<String, String> map){
        // Counts first type-1 orders at level 3 or above. The group by also includes LEVEL, so a
        // bind code with orders at levels 3 and 4 on one day yields two rows under the same key,
        // unlike the other queries.
        String sql = new StringBuilder().
                append("select mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') CREATE_TIME, count(1) COUNT ").
                append(" from t_mall_market_order mo ").
                append(" where mo.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and mo.CREATE_TIME>='").append(date).append("' ").
                append(" and mo.BIND_CODE <>'' ").
                append(" and mo.IS_FIRST_ORDER=1  ").
                append("   and mo.`LEVEL`>=3  ").
                append("   and mo.ORDER_TYPE=1  ").
                append("   group by mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("'),mo.LEVEL").
                toString();
        map.put("OTHER_LEVEL_NUM", sql);
        return map;
    }

    /**
     * CASH_USED_COUNT 抵用券使用
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4CASH_USED_COUNT(String date, Map<String, String> map){
        // Counts non-first type-1 orders at level 3 or above. It groups without LEVEL, so all such
        // levels add into one row per bind code and day.
        String sql = new StringBuilder().
                append("select mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') CREATE_TIME, count(1) COUNT ").
                append(" from t_mall_market_order mo ").
                append(" where mo.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and mo.CREATE_TIME>='").append(date).append("' ").
                append(" and mo.BIND_CODE <>'' ").
                append(" and mo.IS_FIRST_ORDER=0  ").
                append("   and mo.`LEVEL`>=3  ").
                append("   and mo.ORDER_TYPE=1  ").
                append("   group by mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("')").
                toString();
        map.put("CASH_USED_COUNT", sql);
        return map;
    }

    /**
     *  SUCCESS_SHARE_COUNT
     * @param date
     * @param map
     * @return
     */
    public Map<String, String> getSql4SuccessShare(String date, Map<String, String>  map){
        // Counts distinct customers per bind code and day who have a share record with RESULT
        // success on the share_success page. It uses the same two-level grouping as SHARE_UV1.
        String querySql = new StringBuilder().
                append("select BIND_CODE,date_format(CREATE_TIME,'").append(format).append("') CREATE_TIME,count(1) COUNT from(").
                append("select t1.BIND_CODE,date_format(t1.CREATE_TIME,'").append(format).append("') CREATE_TIME,t1.CUSTOMER_ID from t_mall_active_share t1 ").
                append("  where t1.CREATE_TIME>='").append(date).append("' and t1.CREATE_TIME<date_add('").append(date).append("',interval +1 day)").
                append(" and t1.BIND_CODE!=''").
                append(" and t1.RESULT='success'").
                append(" and t1.PAGE='/share_success.html'").
                append(" group by t1.BIND_CODE,date_format(CREATE_TIME,'").append(format).append("'),t1.CUSTOMER_ID ").
                append(") t group by BIND_CODE,date_format(CREATE_TIME,'").append(format).append("') ").
                toString();
        map.put("SUCCESS_SHARE_COUNT", querySql);
        return map;
    }

    /**
     * COUPON1_NUM
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4NotFirstLevel(String date, Map<String, String> map){
        // Counts tickets issued before the day but used during it by customers with no earlier
        // qualifying order. Together with COUPON_NUM2 it covers uses without a prior order, split
        // by whether issue and use fall on the same day.
        String sql = new StringBuilder().
                append("SELECT t1.BIND_CODE,date_format(t1.USED_TIME,'").append(format).append("') CREATE_TIME,count(1) COUNT from t_mall_cashticket_customer t1 ").
                append(" where t1.TICKET_BATCH_ID='").append(TICKET_BATCH_ID).append("' and t1.`STATUS`=2 ").
                append("  and t1.CREATE_TIME<'").append(date).append("' ").
                append("  and t1.USED_TIME>='").append(date).append("' ").
                append(" and t1.USED_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and not EXISTS (SELECT 1 from t_mall_order_main om where om.CUSTOMER_ID=t1.CUSTOMER_ID  ").
                append(" and om.CREATE_TIME<t1.USED_TIME ").
                append(" and om.status>=3 and om.status<=16 and om.TOTAL_AMOUNT>5  and t1.ORDER_MAIN_NO<> om.ORDER_MAIN_NO ) ").
                append("  GROUP BY t1.BIND_CODE,date_format(t1.USED_TIME,'").append(format).append("') ").
                toString();
        map.put("COUPON1_NUM", sql);
        return map;
    }

    /**
     * COUPON2_NUM 二代券
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4COUPON2_NUM(String date, Map<String, String> map){
        // Counterpart of COUPON1_NUM with EXISTS. It counts tickets issued before the day and used
        // during it by customers who already had a qualifying order before the use time.
        String sql = new StringBuilder().
                append("SELECT t1.BIND_CODE,date_format(t1.USED_TIME,'").append(format).append("') CREATE_TIME,count(1) COUNT from t_mall_cashticket_customer t1 ").
                append(" where t1.TICKET_BATCH_ID='").append(TICKET_BATCH_ID).append("' and t1.`STATUS`=2 ").
                append("  and t1.CREATE_TIME<'").append(date).append("' ").
                append("  and t1.USED_TIME>='").append(date).append("' ").
                append(" and t1.USED_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and  EXISTS (SELECT 1 from t_mall_order_main om where om.CUSTOMER_ID=t1.CUSTOMER_ID  ").
                append(" and om.CREATE_TIME<t1.USED_TIME ").
                append(" and om.status>=3 and om.status<=16 and om.TOTAL_AMOUNT>5  and t1.ORDER_MAIN_NO<> om.ORDER_MAIN_NO) ").
                append("  GROUP BY t1.BIND_CODE,date_format(t1.USED_TIME,'").append(format).append("') ").
                toString();
        map.put("COUPON2_NUM", sql);
        return map;
    }


    /**
     * LIMIT_ACTIVE_NUM 限时活动
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4LIMIT_ACTIVE_NUM(String date, Map<String, String> map){
        // Counts first orders of type 4 per bind code and day. Unlike the type-1 queries it has no
        // LEVEL filter and does not exclude empty bind codes.
        String sql = new StringBuilder().
                append("select mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') CREATE_TIME, count(1) COUNT ").
                append(" from t_mall_market_order mo ").
                append(" where mo.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and mo.CREATE_TIME>='").append(date).append("' ").
                append(" and mo.IS_FIRST_ORDER=1  ").
                append("   and mo.ORDER_TYPE=4  ").
                append("   group by mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') ").
                toString();
        map.put("LIMIT_ACTIVE_NUM", sql);
        return map;
    }

    /**
     * ALL_LEVEL_NUM
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4ALL_LEVEL_NUM(String date, Map<String, String> map){
        // Counts non-first orders of type 4, likewise without level or bind-code filters.
        String sql = new StringBuilder().
                append("select mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') CREATE_TIME, count(1) COUNT ").
                append(" from t_mall_market_order mo ").
                append(" where mo.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ").
                append(" and mo.CREATE_TIME>='").append(date).append("' ").
                append(" and mo.IS_FIRST_ORDER=0  ").
                append("   and mo.ORDER_TYPE=4  ").
                append("   group by mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') ").
                toString();
        map.put("ALL_LEVEL_NUM", sql);
        return map;
    }

    /**
     * 新地推购买金额
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4FIRST_PAGE_UV(String date, Map<String, String> map){
        // Sums TOTAL_AMOUNT of type-3 orders into the COUNT column per bind code and day. There is
        // no bind-code filter, so orders with an empty code form their own group.
        String sql = new StringBuilder()
                .append("select mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("') CREATE_TIME, sum(mo.TOTAL_AMOUNT) COUNT ")
                .append(" from t_mall_market_order mo ")
                .append(" where mo.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" and mo.CREATE_TIME>='").append(date).append("' ")
                .append(" and mo.ORDER_TYPE=3  ")
                .append("   group by mo.BIND_CODE,date_format(mo.CREATE_TIME,'").append(format).append("')")
                .toString();
        map.put("TOTAL_AMOUNT", sql);
        return map;
    }

    /**
     * SUBSCRIBE_COUNT
     * @param date
     * @param map
     * @return
     */
    private Map<String, String> buildActiveData4SUBSCRIBE(String date, Map<String, String> map){
        // Counts customers whose subscribe time falls in the day, who are still marked subscribed,
        // and whose bind code belongs to a QR code of an activity with TJ_TYPE 4 or 5. Customers
        // with any openid record unsubscribed within 30 days of now() are excluded. That window
        // moves with the run time, not with the day being computed, so rerunning an old day can
        // give a different count.
        String sql = new StringBuilder().
                append("SELECT c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'").append(format).append("') CREATE_TIME,count(1) COUNT \n").
                append("from t_mall_customer c \n").
                append("JOIN t_mall_active_qrcode q on q.BIND_CODE=c.BIND_CODE \n").
                append("JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO\n").
                append("WHERE  c.SUBSCRIBE_TIME>='").append(date)
                .append("' and c.SUBSCRIBE_TIME<date_add('").append(date).append("',interval +1 day) ")
                .append(" and c.SUBSCRIBE=1 and a.TJ_TYPE in (4,5) ")
                .append("and NOT EXISTS(\n").
                append("SELECT 1 from t_mall_customer_openid o where o.CUSTOMER_ID=c.CUSTOMER_ID\n").
                append("and o.UN_SUBSCRIBE_TIME>date_add(now(),interval -30 day) ORDER BY o.CREATE_TIME desc \n").
                append(") ").
                append(" GROUP BY c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'").append(format).append("')").toString();

        map.put("SUBSCRIBE_COUNT", sql);
        return map;
    }

    /**
     * Escapes a value for use inside a single-quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // Doubles each backslash and then each single quote, so it's becomes it''s and a\b becomes
        // a\\b. Every filter value in getStatistics passes through here before it is placed
        // between quotes. A null value throws.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns one page of per-QR-code totals plus paging info. Filters come from the qp keys
     * activeno, startTime, endTime and qrcodeNAME, each defaulting to empty. count must be above
     * zero whenever any row matches, since rowNum is divided by it.
     */
    @Override
    public Record getStatistics(QueryParams qp, int page, int count) {
        String activeNo = qp.getString("activeno", "");
        String startTime = qp.getString("startTime", "");
        String endTime = qp.getString("endTime", "");
        String qrcodeNAME =  qp.getString("qrcodeNAME", "");

        try{
            // startTime defaults to today. endTime, given or defaulted to today, gets 23:59:59
            // appended so that the inclusive upper bound covers the whole last day.
            if(startTime.equals("")){
                startTime =  DateUtils.date();
            }
            if(!endTime.equals("")){
                endTime = endTime + " 23:59:59";
            }else {
                endTime = DateUtils.date() + " 23:59:59";
            }

        }catch(Exception e){
        }

        // Each column sums a stored counter across the days in range. yxl is SUCCESS_SHARE_COUNT
        // over SCAN_COUNT and dkl is SHARE_UV1 over SUCCESS_SHARE_COUNT; MySQL yields NULL for a
        // zero divisor. Five counters are halved here: PRIZE_COUNT, CORPORATE_NUM, COUPON2_NUM,
        // CASH_USED_COUNT and ALL_LEVEL_NUM.
        String col = " t3.ACTIVE_NAME,  t2.QRCODE_NAME, t1.BIND_CODE, " +
                "                sum(t1.SCAN_COUNT) SCAN_COUNT," +
                "               sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT," +
                "               (sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT)) yxl," +
                "               (sum(t1.SHARE_UV1)/sum(t1.SUCCESS_SHARE_COUNT)) dkl," +
                "               sum(t1.SHARE_UV1) SHARE_UV1," +
                "               sum(t1.COUPON_NUM1) COUPON_NUM1," +
                "               sum(t1.COUPON_NUM2) COUPON_NUM2," +
                "               sum(t1.PRIZE_COUNT)/2 PRIZE_COUNT," +
                "               sum(t1.NO_COUPON_NUM) NO_COUPON_NUM," +
                "               sum(t1.CORPORATE_NUM)/2 CORPORATE_NUM," +
                "               sum(t1.ORALLY_NUM1) ORALLY_NUM1," +
                "               sum(t1.ORALLY_NUM2) ORALLY_NUM2," +
                "               sum(t1.COUPON1_NUM) COUPON1_NUM," +
                "               sum(t1.COUPON2_NUM)/2 COUPON2_NUM," +
                "               sum(t1.OTHER_LEVEL_NUM)  OTHER_LEVEL_NUM," +
                "               sum(t1.CASH_USED_COUNT)/2 CASH_USED_COUNT," +
                "                sum(t1.LIMIT_ACTIVE_NUM)  LIMIT_ACTIVE_NUM," +
                "               sum(t1.ALL_LEVEL_NUM)/2  ALL_LEVEL_NUM," +
                "               sum(t1.SUBSCRIBE_COUNT)  SUBSCRIBE_COUNT," +
                "               sum(t1.TOTAL_AMOUNT)  TOTAL_AMOUNT ";


        // {0} is the outer select list and $1 is the extra WHERE text. The inner query keeps
        // ACTIVE_TYPE 6, TJ_TYPE 4 and LEVEL 1 and yields one row per activity name, QR code name
        // and bind code, so the count query counts those groups rather than raw total rows.
        String sql = "select {0} from ( " +
                "SELECT " + col +
                " from t_mall_active_total t1 " +
                " join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE " +
                " INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO " +
                " where t3.ACTIVE_TYPE=6 and t3.TJ_TYPE=4 and t1.LEVEL=1 $1 " +
                "GROUP BY t3.ACTIVE_NAME,t2.QRCODE_NAME,t1.BIND_CODE) TT ";

        // Each condition starts with AND, so it attaches after the fixed filters. Once the
        // defaults above have applied, both time bounds are present.
        String where = "";
        if (activeNo.length() > 0){
            where += " AND t2.ACTIVE_NO='" + escapeSql(activeNo) + "' ";
        }

        if (startTime.length() > 0){
            where += " AND t1.CREATE_TIME >= '" + escapeSql(startTime) + "' ";
        }

        if (endTime.length() > 0){
            where += " AND t1.CREATE_TIME <= '" + escapeSql(endTime) + "' ";
        }

        // A substring match. escapeSql leaves % and _ untouched, so those characters in the input
        // still act as LIKE wildcards.
        if (qrcodeNAME.length() > 0){
            where += " AND t2.QRCODE_NAME like '%" + escapeSql(qrcodeNAME) + "%'";
        }

        // the column placeholder is filled before the conditions are inserted
        String countSql = sql.replace("{0}", "count(1) as COUNT1").replace("$1", where);
        sql = sql.replace("{0}", " TT.* ").replace("$1", where);
        log.info("sql=" + countSql);
        // The count query runs outside any try, so a failure here reaches the caller, while a
        // failure of the page query below is only logged.
        int rowNum = (int)getSqlExecutor_Read().executeRecord(countSql).getInt("COUNT1");

        // Ceiling of rowNum over count: 25 rows with count 10 give 2 full pages plus 1, so 3. 20
        // rows give 2, and 0 rows keep 0.
        int page_count = 0;
        if (rowNum > 0){
            if (rowNum%count == 0){
                page_count = rowNum/count;
            }else
                page_count = rowNum/count + 1;
        }

        // Pages start at 1 and page 0 is treated as page 1. Page 3 with count 10 gives offset 20.
        int p = 0;
        if(page == 0 || page == 1){
            p = 0;
        }else{
            p = (page - 1) * count;
        }

        sql += "  ORDER BY QRCODE_NAME desc LIMIT " + p + "," + count + " ";
        log.info("统计查询新地推活动sql=" + sql);
        // cash stays null when the page query throws, and DATAS is then null in the result.
        RecordSet cash = null;
        try{
            cash = getSqlExecutor_Read().executeRecordSet(sql);
        }catch (Exception e){
            log.error("查询出错,错误消息:" + e.getMessage() + ",查询sql=" + sql);
        }
        if(cash != null && cash.size() >= 1){
            for (Record record:cash){
                double scgmxs = 0;
                double qcgmxs = 0;
                double fxnrzhl = 0;
                double scgm = 0;
                double qcgm = 0;

                // scgm adds eight counters, including values already halved in the SQL and
                // ORALLY_NUM1 and ORALLY_NUM2, which no query in this class writes. qcgm adds four
                // more counters on top of scgm.
                scgm = record.getFloat("COUPON_NUM2", 0) + record.getFloat("PRIZE_COUNT", 0) + record.getFloat("NO_COUPON_NUM", 0)
                        + record.getFloat("CORPORATE_NUM", 0) + record.getFloat("ORALLY_NUM1", 0) + record.getFloat("ORALLY_NUM2", 0)
                        + record.getFloat("LIMIT_ACTIVE_NUM", 0) + record.getFloat("ALL_LEVEL_NUM", 0);

                qcgm = scgm + record.getFloat("OTHER_LEVEL_NUM", 0) + record.getFloat("CASH_USED_COUNT", 0)
                        + record.getFloat("COUPON1_NUM", 0) + record.getFloat("COUPON2_NUM", 0);

                // The ratios are computed only when SUCCESS_SHARE_COUNT is non-zero, so a QR code
                // with no shares keeps all three at 0. For example, scgm 6 with
                // SUCCESS_SHARE_COUNT 4 gives scgmxs 1.5.
                if(record.getFloat("SUCCESS_SHARE_COUNT") != 0){
                    scgmxs = scgm / record.getFloat("SUCCESS_SHARE_COUNT", 1);
                    qcgmxs = qcgm / record.getFloat("SUCCESS_SHARE_COUNT", 1);
                    if(record.getFloat("SHARE_UV1") != 0){
                        // Four order counters divided by SHARE_UV1. Because this sits inside the
                        // share check, it stays 0 when SUCCESS_SHARE_COUNT is 0, even if SHARE_UV1
                        // is not.
                        fxnrzhl = (record.getFloat("NO_COUPON_NUM") + record.getFloat("CORPORATE_NUM")
                              + record.getFloat("OTHER_LEVEL_NUM") + record.getFloat("CASH_USED_COUNT")) / record.getFloat("SHARE_UV1", 1);
                    }
                }
                // Rounds to two decimals: 0.6667 becomes 66.67, rounds to 67, then becomes 0.67.
                scgmxs = (double) Math.round(scgmxs * 100) / 100;
                qcgmxs = (double) Math.round(qcgmxs * 100) / 100;
                fxnrzhl = (double) Math.round(fxnrzhl * 100) / 100;

                record.put("scgms", scgm );
                record.put("qcgms", qcgm);

                record.put("scgmxs", scgmxs);
                record.put("qcgmxs", qcgmxs);
                record.put("fxnrzhl", fxnrzhl);
                // endTime ends in a space and 23:59:59 here, so dropping its last eight characters
                // leaves the date followed by that space. Each row gets the label start~end.
                record.put("CREATE_TIME", startTime + "~" + endTime.substring(0,  endTime.length() - 8));
            }
        }

        // CURRENT_PAGE follows the offset rule above, so a requested page 0 is reported as 1.
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count); //总页数
        if(page == 0 || page == 1){
            out_rec.put("CURRENT_PAGE", 1);
        }else{
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }


}
