/*
 * Computes daily statistics for wish-list activities (ACTIVE_TYPE 13) and serves paged reports of
 * the stored totals. buildActiveData fills a map from metric key to SQL text, runs each query, and
 * hands the rows and the key to the version logic obtained from GlobalLogics. All queries except
 * the subscribe one count distinct customers per bind code per day. buildData4Date repeats
 * buildActiveData for each day from a start date up to today on a background thread. getStatistics
 * sums the stored columns of t_mall_active_total per day and activity name, and returns one page
 * with row and page counts.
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

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the per-day metric queries for bind codes whose activity has ACTIVE_TYPE 13, and reads
 * the summed totals back as pages.
 */
public class MallWishActiveStatisticsImpl extends SQLExecutorBase implements MallActiveStatisticsLogic, Initializable  {

    /**
     * MySQL date_format pattern that cuts a timestamp to the start of its day; the queries group
     * by it so each row stands for one day.
     */
    private final String format = "%Y-%m-%d 00:00:00";

    private String bindCode = "";
    /**
     * buildActiveData reassigns this when the configured web host contains "test". The new value
     * stays on this instance for every later call.
     */
    String TICKET_BATCH_ID = "3112232018994761786";

    @Override
    public Record buildActiveData(String date) {
        // A day string is used as the start of a one-day window [date, date + 1 day) in every
        // query built below.
        String t = DateUtils.date();
        // An empty argument keeps the DateUtils.date() default. A null argument throws here,
        // because isEmpty is called on it.
        if(!date.isEmpty()){
            t = date;
        }

        // Reads the server.web.host setting on every call, so a config change is picked up on the
        // next run.
        String temp = GlobalConfig.get().getString("server.web.host");
        if(temp.contains("test")){
            TICKET_BATCH_ID = "3118586509761617714";
        }

        // Maps each metric key to its query text. A builder that puts a key already present
        // replaces the earlier query. Because this is a HashMap, the order in which the queries
        // run is not fixed.
        Map<String, String> map = new HashMap<>();
        // 请领优惠券（那张图的具体数字)
        buildActiveData4CouponNum1(t,map);
        // 再领一张
        buildActiveData4CouponNum2(t,map);
        // 单个订单中安利部分奖
        buildActiveData4PRIZE_COUNT(t,map);
        // 自己的心愿单——未获得改善券的数量------
        buildActiveData4NoCouponNum(t,map);
        // 个人安利成功的数量-----------------------------------------------
        buildActiveData4CORPORATE_NUM(t,map);
        // 1级好友数量、所有好友数量-----------------------------------------------------------------
        buildActiveData4AllLevelNum(t,map);
        // 11级好友数量、2级好友数量
        buildActiveData4NotFirstLevel(t,map);
        // 分享的次数
        buildActiveData4COUPON2_NUM(t,map);
        // 总好友数
        buildActiveData4ALL_LEVEL_NUM(t,map);
        // 限行好友进入
        buildActiveData4LIMIT_ACTIVE_NUM(t,map);
        // 分享有效扫码次数---------------------------------------------------------------------
        getSql4SuccessShare(t,map);
        // 分享访客数------------------------------------------------------------------------------------
        getSql4SHARE_UV1(t,map);
        // 新增关注数-----------------------------------------------------------------
        buildActiveData4SUBSCRIBE(t,map);
        // The try wraps the whole loop. If one query or store fails, the remaining metrics for
        // that day are skipped and only logged, and the method still returns status 1.
        try{
            for(Map.Entry<String,String> entry: map.entrySet()){
                log.info("心愿单统计:" + entry.getKey() + ":" + entry.getValue() +";");
                // Each query runs on the read executor. Its rows (BIND_CODE, CREATE_TIME, COUNT)
                // are passed together with the metric key, which names the total being stored.
                GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()), entry.getKey());
            }
        }catch (Exception e){
            log.error("心愿单统计出错," + e.getMessage());
        }

        return Record.of("status",1);
    }

    /**
     * 统计自发现日期当天以后的数据
     * @param date
     */
    @Override
    public Record buildData4Date(String date) {
        // Logs the start date only. The work below runs after this method has already returned.
        log.info("开始汇总市场地推数据:" + date);
        try{
            // A one-thread pool runs the whole day loop as a single task. The caller gets status 1
            // at once, and exceptions thrown inside the task are not caught by the catch below.
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean b =true;
                    int i= 0;
                    while(b){
                        // The day number i is added to the start date, formatted as yyyy-MM-dd.
                        // With i = 0, 1, 2… the task walks forward one day per pass.
                        String t1 = DateUtils.getAddDateByDay(date,i,"yyyy-MM-dd");
                        // The loop stops at the first day whose timestamp is later than
                        // DateUtils.date(), so that day itself is processed. For example, a start
                        // two days back is processed for i = 0, 1 and 2, and the loop ends at i =
                        // 3.
                        if(DateUtils.dateToTimestamp(t1) > DateUtils.dateToTimestamp(DateUtils.date())){
                            b = false;
                            break;
                        }else{
                            buildActiveData(t1);
                        }
                        i++;
                    }
                }
            });
            // shutdown does not cancel the queued task. It lets the task finish and the thread end
            // afterwards, so no pool is left running.
            pool.shutdown();
        }catch (Exception e){
            log.debug(e.getMessage());
        }
        return Record.of("status",1);
    }

    /**
     * 分享访客数
     * @param date
     */
    public Map<String,String> getSql4SHARE_UV1(String date,Map<String,String> map){
        // The date is escaped before it is pasted into the quoted literals of the query.
        date = escapeSql(date);
        // The inner query groups page views by bind code, day and customer, so repeat views
        // collapse into one row. The outer query then counts those rows per bind code and day. For
        // example, if customer A views this page three times and customer B once under one code
        // that day, the inner query gives 2 rows and COUNT is 2.
        String sql =
        "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                " from t_mall_active_pv pv " +
                " JOIN t_mall_active_qrcode q " +
                " on q.BIND_CODE=pv.BIND_CODE " +
                " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                " where  a.ACTIVE_TYPE=13  and pv.PAGE='/active/wish_list/index.html' " +
                " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                " group by BIND_CODE,CREATE_TIME ";

        // Stored under SHARE_UV1, which buildActiveData passes on as the metric name.
        map.put("SHARE_UV1",sql);

        return map;
    }

    /**
     * 1、请领优惠券
     * @param date
     */
    private Map<String,String> buildActiveData4CouponNum1(String date,Map<String,String> map){
        // Same shape as the share-visitor query, but counting distinct customers who logged the
        // click_wish event.
        date = escapeSql(date);
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='click_wish' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";

        // Stored under COUPON_NUM1.
        map.put("COUPON_NUM1",sql);
        return map;
    }

    /**
     * 2、 再领一张
     * @param date
     */
    private Map<String,String> buildActiveData4CouponNum2(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged change_wish_num.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='change_wish_num' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";
        // Stored under COUPON_NUM2.
        map.put("COUPON_NUM2",sql);
        return map;
    }

    /**
     * 3、单个订单中安利部分奖
     * @param date
     */
    private Map<String,String> buildActiveData4PRIZE_COUNT(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged change_wish.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='change_wish' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";
        // Stored under PRIZE_COUNT.
        map.put("PRIZE_COUNT",sql);
        return map;
    }

    /**
     * 4、自己的心愿单未获得改善券的数量
     * @param date
     */
    private Map<String,String> buildActiveData4NoCouponNum(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged creat_wish, spelled exactly
        // as the page value is stored.
        String sql =
        "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                " from t_mall_active_pv pv " +
                " JOIN t_mall_active_qrcode q " +
                " on q.BIND_CODE=pv.BIND_CODE " +
                " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                " where  a.ACTIVE_TYPE=13  and pv.PAGE='creat_wish' " +
                " and pv.CREATE_TIME>='" + date + "' and pv.CREATE_TIME<date_add('" + date + "',interval +1 day)" +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                " group by BIND_CODE,CREATE_TIME ";
        // Stored under NO_COUPON_NUM.
        map.put("NO_COUPON_NUM",sql);
        return map;
    }

    /**
     * 个人安利成功的数量
     * @param date
     */
    private Map<String,String> buildActiveData4CORPORATE_NUM(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who viewed the result_help page.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='/active/wish_list/result_help.html' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";
        // Stored under CORPORATE_NUM.
        map.put("CORPORATE_NUM",sql);
        return map;
    }

    /**
     * 1级好友数、总好友数相同
     * @param date
     */
    private Map<String,String> buildActiveData4AllLevelNum(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged help_it.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='help_it' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";
        // Stored under OTHER_LEVEL_NUM, so the stored total of that name comes from help_it
        // events.
        map.put("OTHER_LEVEL_NUM",sql);
        return map;
    }

    /**
     * 限行好友
     * @param date
     */
    private Map<String,String> buildActiveData4CASH_USED_COUNT(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged vistor_list.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='vistor_list' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";
        // Any other query already in the map under OTHER_LEVEL_NUM is replaced by this one.
        map.put("OTHER_LEVEL_NUM",sql);
        return map;
    }

    /**
     * 所有好友数
     * @param date
     */
    private Map<String,String> buildActiveData4ALL_LEVEL_NUM(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged want_wish.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='want_wish' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";
        // Stored under ALL_LEVEL_NUM.
        map.put("ALL_LEVEL_NUM",sql);
        return map;
    }

    /**
     * 非1级好友数
     * @param date
     */
    private Map<String,String> buildActiveData4NotFirstLevel(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged topay_wish.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='topay_wish' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";
        // Stored under COUPON1_NUM.
        map.put("COUPON1_NUM",sql);
        return map;
    }

    /**
     * 安利按钮点击
     * @param date
     */
    private Map<String,String> buildActiveData4COUPON2_NUM(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged want_share.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='want_share' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";
        // Stored under COUPON2_NUM.
        map.put("COUPON2_NUM",sql);
        return map;
    }

    //分享有效扫码次数
    public Map<String,String> getSql4SuccessShare(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Reads the share table instead of page views. It keeps only rows with RESULT='success' on
        // the wish-list index page, then counts distinct customers per bind code per day the same
        // way as the page-view queries.
        String querySql = "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from(select t1.BIND_CODE,date_format(t1.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,t1.CUSTOMER_ID from t_mall_active_share t1  " +
                " JOIN t_mall_active_qrcode q " +
                " on q.BIND_CODE=t1.BIND_CODE " +
                " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                " where  a.ACTIVE_TYPE=13   and  t1.CREATE_TIME>='" +date+ "'" +
                " and t1.CREATE_TIME<date_add('" +date+ "',interval +1 day) and t1.RESULT='success' and t1.PAGE='/active/wish_list/index.html' " +
                " group by t1.BIND_CODE,date_format(CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID ) t group by BIND_CODE,date_format(CREATE_TIME,'" + format + "') ";
        // Stored under SUCCESS_SHARE_COUNT.
        map.put("SUCCESS_SHARE_COUNT",querySql);
        return map;
    }

    /**
     * 限行好友进入
     * @param date
     */
    private Map<String,String> buildActiveData4LIMIT_ACTIVE_NUM(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts distinct customers per bind code per day who logged pay_suc_want_wish.
        String sql =
                "select BIND_CODE,date_format(CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT from" +
                        " (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,pv.CUSTOMER_ID" +
                        " from t_mall_active_pv pv " +
                        " JOIN t_mall_active_qrcode q " +
                        " on q.BIND_CODE=pv.BIND_CODE " +
                        " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO   " +
                        " where  a.ACTIVE_TYPE=13  and pv.PAGE='pay_suc_want_wish' " +
                        " and pv.CREATE_TIME>='" + date +"' and pv.CREATE_TIME<date_add('" + date +"',interval +1 day)" +
                        " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'" + format + "'),pv.CUSTOMER_ID) t " +
                        " group by BIND_CODE,CREATE_TIME ";

        // Stored under LIMIT_ACTIVE_NUM.
        map.put("LIMIT_ACTIVE_NUM",sql);
        return map;
    }

    //新增关注
    private Map<String,String> buildActiveData4SUBSCRIBE(String date,Map<String,String> map){
        // Escapes the date the same way before building the query.
        date = escapeSql(date);
        // Counts customer rows, not distinct customers, whose SUBSCRIBE_TIME falls in the day and
        // whose SUBSCRIBE is 1. The joins keep only bind codes linked to an activity of any type.
        // The day is aliased CREATE_TIME so the rows have the same columns as the other metrics.
        String sql = "SELECT c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'%Y-%m-%d 00:00:00') CREATE_TIME,count(1) COUNT  from t_mall_customer c " +
                " JOIN t_mall_active_qrcode q on q.BIND_CODE=c.BIND_CODE " +
                " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO WHERE  c.SUBSCRIBE_TIME>='" + date +"'" +
                " and c.SUBSCRIBE_TIME<date_add('" + date +"',interval +1 day)  and c.SUBSCRIBE=1  GROUP BY c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'" + format + "')";
        // Stored under SUBSCRIBE_COUNT.
        map.put("SUBSCRIBE_COUNT",sql);
        return map;
    }

    // escapes a value placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles backslashes and single quotes so the value stays inside its quoted literal. For
        // example, it's becomes it''s and a\b becomes a\\b. A null value throws.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 查询安利数据
     * @param qp
     * @param page
     * @param count
     * @return
     */
    @Override
    public Record getStatistics(QueryParams qp, int page, int count) {
        // All four filters default to an empty string, which adds no condition to the query.
        String activeno = qp.getString("activeno", "");		// 活动id
        String startTime = qp.getString("startTime", "");
        String endTime = qp.getString("endTime", "");
        String qrcodeNAME = qp.getString("qrcodeNAME", "");

        try {
            if (!startTime.equals("")) {
            }

            if (!endTime.equals("")) {
                // Appending the end-of-day time makes the <= filter below include every row of the
                // end day.
                endTime = endTime + " 23:59:59";
            }
        } catch (Exception e) {
        }

        // Each metric column is summed over the rows of a group. The select lists total columns
        // that no builder in buildActiveData fills, alongside those it does.
        String col = "t1.CREATE_TIME, t3.ACTIVE_NAME, " +
                "                sum(t1.SCAN_COUNT) SCAN_COUNT," +               //扫码量
                "                sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT," +    //分享有效扫码次数
                "                sum(t1.SHARE_UV1) SHARE_UV1," +                //分享访客数1
                "                sum(t1.COUPON_NUM1) COUPON_NUM1," +            //请领优惠券
                "                sum(t1.COUPON_NUM2) COUPON_NUM2," +            //再领一张
                "                sum(t1.PRIZE_COUNT) PRIZE_COUNT," +             //单个订单中安利部分
                "                sum(t1.NO_COUPON_NUM) NO_COUPON_NUM," +        //自己的心愿单——独享包|分享员工自购|分享员工公司|实习
                "                sum(t1.CORPORATE_NUM) CORPORATE_NUM," +        //个人安利成功的数量——集团
                "                sum(t1.ORALLY_NUM1) ORALLY_NUM1," +            //1级好友数量
                "                sum(t1.ORALLY_NUM2) ORALLY_NUM2," +            //11级好友数量
                "                sum(t1.COUPON1_NUM) COUPON1_NUM," +            //分享按钮点击
                "                sum(t1.COUPON2_NUM) COUPON2_NUM," +
                "                sum(t1.OTHER_LEVEL_NUM)  OTHER_LEVEL_NUM," +
                "                sum(t1.CASH_USED_COUNT) CASH_USED_COUNT, " +
                "                sum(t1.LIMIT_ACTIVE_NUM)  LIMIT_ACTIVE_NUM," +
                "                sum(t1.ALL_LEVEL_NUM)  ALL_LEVEL_NUM," +
                "                sum(t1.SUBSCRIBE_COUNT)  SUBSCRIBE_COUNT," +
                "                sum(t1.TOTAL_AMOUNT)  TOTAL_AMOUNT ";

        // {0} is filled by MessageFormat with either the count expression or TT.*. $1 is replaced
        // by the optional filters. ACTIVE_TYPE defaults to 13 and is compared as a quoted string.
        String sql = "select {0} from ( SELECT " + col
                + " from t_mall_active_total t1  join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE " +
                " INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO "+
                " where t3.ACTIVE_TYPE='" + escapeSql(qp.getString("ACTIVE_TYPE", "13")) + "'  $1  GROUP BY t1.CREATE_TIME,t3.ACTIVE_NAME  ) TT ";

        // Each non-empty filter appends its own AND clause. An empty result leaves the base query
        // as it is.
        String where = "";

        // activeno filters by exact activity number.
        if (activeno.length() > 0) {
            where += " AND t2.ACTIVE_NO='" + escapeSql(activeno) + "' ";
        }

        // startTime is compared as given, with no time appended.
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + escapeSql(startTime) + "' ";
        }

        if (endTime.length() > 0) {
            where += " AND t1.CREATE_TIME <= '" + escapeSql(endTime) + "' ";
        }

        // The name is matched as a substring. The escaped value sits between % wildcards.
        if (qrcodeNAME.length() > 0) {
            where += " AND t2.QRCODE_NAME like '%" + escapeSql(qrcodeNAME) + "%'";
        }

        // Puts the filters into the subquery before the GROUP BY, so they restrict rows before
        // summing.
        sql = sql.replace("$1", where);

        // MessageFormat treats a single quote as a quoting character and turns a doubled quote
        // back into one. Doubling every quote here means both format calls below yield the
        // intended SQL literals, including the quotes that escapeSql already doubled.
        sql = sql.replace("'", "''");

        log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));

        // The count query counts rows of the grouped subquery, so rowNum is the number of
        // (CREATE_TIME, ACTIVE_NAME) groups, not the number of source rows. Failures here are not
        // caught.
        Record countRs = getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"));

        int rowNum = (int) countRs.getInt("COUNT1");

        int page_count = 0;

        // Page count is the ceiling of rowNum / count. For example, 45 groups with count 20 gives
        // 45 % 20 = 5, so 2 + 1 = 3 pages. count must be above zero whenever rows exist, since it
        // is a divisor.
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;

            } else {
                page_count = rowNum / count + 1;

            }
        }

        // The row offset for LIMIT. Pages are 1-based, and page 0 is treated as page 1.
        int p = 0;

        if (page == 0 || page == 1) {
            p = 0;
        } else {
            // For example, page 3 with count 20 gives offset 40, which skips the first two pages.
            p = (page - 1) * count;
        }

        // The second format call, on the same quote-doubled text, selects every column of the
        // grouped subquery.
        sql = MessageFormat.format(sql, " TT.* ");

        // Newest day first. MySQL LIMIT offset,count returns at most count groups after skipping
        // p.
        sql += "  ORDER BY TT.CREATE_TIME desc LIMIT " + p + "," + count + " ";

        log.info("统计查询活动sql=" + sql);

        // If the page query fails, the error and SQL are logged and DATAS is returned as null,
        // while the row and page counts are still filled.
        RecordSet cash = null;
        try {
            cash = getSqlExecutor_Read().executeRecordSet(sql);
        } catch (Exception e) {
            log.error("查询出错,错误消息:" + e.getMessage() +",查询sql=" + sql);
        }

        Record out_rec = new Record();

        out_rec.put("ROWS_COUNT", rowNum);

        out_rec.put("PAGE_COUNT", page_count);

        // Reports page 1 for both 0 and 1, matching the offset rule above.
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }

        out_rec.put("PAGE_SIZE", count);

        // DATAS holds this page's grouped rows under the column names chosen in col.
        out_rec.put("DATAS", cash);

        return out_rec;
    }
}
