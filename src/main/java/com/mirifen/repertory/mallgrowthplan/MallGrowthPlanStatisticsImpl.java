/*
 * Builds and reports daily counters for a growth campaign. buildActiveData writes one MySQL query
 * per metric for a single day over page-view, share, invite, order and cash-ticket tables. It runs
 * each query on the read executor and passes every result, with its metric key, to
 * buildActiveTotal4Version. buildData4Date repeats this for each day from a start date up to the
 * current date on a background thread. getStatistics reads the summed daily rows of
 * t_mall_active_total for the bind code, computes ratios and three derived products, and pages the
 * result by day. The query builders share the bindCode field, which buildActiveData must set
 * before calling them.
 */
package com.mirifen.repertory.mallgrowthplan;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallGrowthPlanStatisticsImpl extends SQLExecutorBase implements MallGrowthPlanStatisticsLogic, Initializable {

    /**
     * MySQL date_format pattern that keeps the date and fixes the time at midnight, so every
     * query's CREATE_TIME stands for a whole day; an event at 13:45 on day D becomes D 00:00:00.
     */
    private final String  format="%Y-%m-%d 00:00:00";
    /**
     * Written at the start of each buildActiveData call and read by every query builder as it
     * concatenates SQL; because it is instance state, overlapping buildActiveData runs on the same
     * instance see whichever value was written last.
     */
    private String  bindCode="";
    /**
     * Returns right after submitting the work; the loop runs on a pool thread, handling day t,
     * then t plus one day, and so on, until a day's timestamp exceeds that of DateUtils.date().
     */
    @Override
    public void buildData4Date(final String t) {
        log.info("开始汇总奶票变大数据:"+t);
        try {
            // A new pool is created on each call, so separate calls run their loops in parallel
            // threads that share bindCode.
            ExecutorService pool = Executors.newFixedThreadPool( 1 );
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean b=true;
                    int i=0;

                    while (b) {
                        // Offset i counts days from t; the result is formatted back to yyyy-MM-dd,
                        // the form compared below and passed to buildActiveData.
                        String t1 = DateUtils.getAddDateByDay(t, i, "yyyy-MM-dd");
                        // This comparison is the loop's only exit, so a t later than the current
                        // date builds nothing.
                        if(DateUtils.dateToTimestamp(t1)>DateUtils.dateToTimestamp(DateUtils.date())){
                            b=false;
                            break;
                        }

                        // An exception thrown here ends this thread's loop, because the catch
                        // below only covers the code that submits the task, not this run method.
                        buildActiveData(t1);
                        ++i;
                    }

                }
            });
            // shutdown lets the submitted task finish but accepts no new ones, so the pool's
            // thread ends after the last day is built.
            pool.shutdown();
        }catch (Exception e){
            log.debug(e.getMessage());
        }
    }


    /**
     * Builds the SQL for each metric of one day, then runs it; each query is stored under the key
     * later passed to buildActiveTotal4Version, so a repeated key would keep only the last query.
     */
    @Override
    public void buildActiveData(String t11) {

         // Must come before the builders, which copy bindCode into their SQL text as a literal.
         bindCode= GlobalLogics.getMallGrowthPlanLogic().getQrBindCode();

        // An empty t11 falls back to DateUtils.date(); a non-empty one is escaped once here, so
        // the builders concatenate t1 without escaping it again. t11 must not be null, because
        // isEmpty is called on it.
        String t1= DateUtils.date();
        if(!t11.isEmpty()){
            t1=escapeSql(t11);
        }

        Map<String,String> map = new HashMap<String, String>();
        //支付成功数（笔）
        getPaySuccessNum(t1, map);
        //首页uv
        getFirstUv(t1, map);
        //点击支付数
        getPayButtonNum(t1, map);
        //支付成功uv
        getSuccessPayUv(t1, map);
        //邀请好友点击数
        getHelpButtonNum(t1, map);
        //分享成功次数
        getShareNum(t1, map);
        //换取奶票点击次数
        getExchangeButtonNum(t1, map);

        // Stored under COUPON_NUM2, which getStatistics shows as a sum and also divides by
        // INVITE_UV to get BZCGFXZHL.
        getWangButtonNum(t1, map);   //希望有这样值得信赖的朋友


        //领券次数
        getTakeCouponNum(t1, map);
        //使用券次数
        getUsedCouponNum(t1, map);

        //助力好友页面分享成功
        geHelptSuccessShare(t1, map);
        //助力好友页面
        getHelpUv(t1, map);
        //兑换页面uv
        getExchangeUv(t1, map);
        // The try wraps the whole loop, so the first failing query or save skips every entry not
        // yet processed; HashMap iteration order decides which entries those are.
        try{
            for (Map.Entry<String, String> entry : map.entrySet()) {
                log.info("奶票变大统计:"+entry.getKey()+":"+entry.getValue()+";");
                // Queries with GROUP BY return no row for a day without matching events, so the
                // result set passed on can be empty.
                GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()),entry.getKey());
            }
        }catch (Exception e){
            log.error("奶票变大统计出错,"+e.getMessage());
        }

    }


    /**
     * Pages the stored daily totals for the bind code from getQrBindCode, newest day first,
     * limited to CREATE_TIME between startTime and endTime, with each bound applied only when
     * non-empty. Neither time may be null, and count must be positive once any day exists, because
     * rowNum is divided by it.
     */
    @Override
    public Record getStatistics(int page, int count, String startTime, String endTime) {

        // {0} is later filled by MessageFormat with the select list, and $1 is replaced directly
        // with the time filter; the value from getQrBindCode goes in without escaping.
        String sql="SELECT {0} from t_mall_active_total t  where t.BIND_CODE='" + GlobalLogics.getMallGrowthPlanLogic().getQrBindCode() + "' $1  ";
        String where = "";
        if (startTime.length() > 0)
            where = where + " AND t.CREATE_TIME >= '" + escapeSql(startTime) + "' ";
        if (endTime.length() > 0) {
            where = where + " AND t.CREATE_TIME <= '" + escapeSql(endTime) + "' ";
        }
        // $1 is replaced before quotes are doubled, so the filter's quotes are doubled too: a
        // startTime of O'x is escaped to O''x, doubled to O''''x, and MessageFormat turns it back
        // into O''x in the final SQL.
        sql=sql.replace("$1",where);
        // 单引号加倍，供 MessageFormat 还原
        sql=sql.replace("'","''");
        // The logged query counts rows with count(1), while the executed count below uses
        // count(DISTINCT t.CREATE_TIME), so the two numbers can differ.
        log.info("sql="+MessageFormat.format(sql,"count(1) as COUNT1"));

        // The count query counts distinct days, as the page query below groups by day.
        // ROWS_COUNT and PAGE_COUNT are therefore in days.
        int rowNum = (int)getSqlExecutor_Read().executeRecord(MessageFormat.format(sql,"count(DISTINCT t.CREATE_TIME) as COUNT1")).getInt("COUNT1");
        // Ceiling division: rowNum 25 with count 10 leaves 25 % 10 = 5, giving 25 / 10 + 1 = 3
        // pages; rowNum 20 gives exactly 2 pages, and no days gives 0.
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        // Row offset for LIMIT: page 0 and page 1 both start at 0, and page 3 with count 10 starts
        // at 20.
        int p = 0;
        if (page != 0 && page != 1) {
            p = (page - 1) * count;
        } else {
            p = 0;
        }

        // Each rate is a ratio of day sums computed by MySQL, which yields NULL when the divisor's
        // sum is 0; BZKQHDZHL is always the constant 0.
        String col= " t.CREATE_TIME, " +
                "                sum(t.NEWS_CLICK)/sum(t.ALL_LEVEL_NUM) GMZHL," +
                "                sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV," +
                "                sum(t.CORPORATE_NUM)/sum(t.FIRST_PAGE_UV) SYZHL," +
                "                sum(t.ALL_LEVEL_NUM)/sum(t.CORPORATE_NUM) CGZFZHL," +
                "                sum(t.ALL_LEVEL_NUM) ALL_LEVEL_NUM," +
                "                sum(t.SHARE_UV2) SHARE_UV2," +
                "                sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT," +
                "                sum(t.SHARE_UV2)/sum(t.SUCCESS_SHARE_COUNT) CGFXZHL," +
                "                sum(t.INVITE_UV)/sum(t.SUCCESS_SHARE_COUNT) DKL," +
                "                sum(t.INVITE_UV) INVITE_UV," +
                "                sum(t.PAY_CLICK1)/sum(t.INVITE_UV) BZBMZHL," +
                "                0 BZKQHDZHL," +
                "                sum(t.COUPON_NUM2)/sum(t.INVITE_UV) BZCGFXZHL," +
                "                sum(t.INVITE_COUNT) INVITE_COUNT," +
                "                sum(t.COUPON_NUM1)/sum(t.INVITE_COUNT) DHZHL," +
                "                sum(t.COUPON_NUM2) COUPON_NUM2," +
                "                sum(t.NEWS_CLICK) NEWS_CLICK," +
                "                sum(t.PAY_CLICK2) PAY_CLICK2 ";
        // The select list has no single quotes or braces, so MessageFormat inserts it verbatim
        // while turning each doubled quote of the template back into one.
        sql= MessageFormat.format(sql,col);

        // Grouping by CREATE_TIME yields one row per stored day, which is why the distinct-day
        // count above matches the number of rows this query can page through.
        sql = sql+" GROUP BY t.CREATE_TIME ORDER BY t.CREATE_TIME desc LIMIT " + p + "," + count + " ";
        log.info("统计查询sql="+sql);
        //执行sql
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

        // The three derived values are added to each page row in place, so DATAS carries them next
        // to the SQL columns.
        if (cash.size() > 0) {
            for (Record record : cash) {
                // DDZCYZHL multiplies the home-page, payment and help-click rates, for example 0.5
                // × 0.2 × 0.4 = 0.04.
                float dDZCYZHL = (record.getFloat0("SYZHL",0)) * (record.getFloat0("CGZFZHL",0)) * (record.getFloat0("BZBMZHL",0));
                record.put("DDZCYZHL", dDZCYZHL);
                float cbzhl = 0;
                // HDCBZHL stays 0 unless INVITE_UV reads non-zero; otherwise it is CGFXZHL ×
                // (BZBMZHL + BZCGFXZHL), for example 0.8 × (0.4 + 0.1) = 0.4.
                if (record.getFloat0("INVITE_UV",1) != 0) {
                    cbzhl = (record.getFloat0("CGFXZHL",0)) * (0 + record.getFloat0("BZBMZHL",0) + record.getFloat0("BZCGFXZHL",1));
                }
                record.put("HDCBZHL", cbzhl);
                // BDXGXS chains both products with GMZHL: 0.04 × 0.4 × 0.5 = 0.008.
                float bdxgxs = dDZCYZHL * cbzhl * (record.getFloat0("GMZHL",1));
                record.put("BDXGXS", bdxgxs);
            }
        }

        // ROWS_COUNT and PAGE_COUNT count days, PAGE_SIZE echoes count, and CURRENT_PAGE reports 1
        // when page 0 is requested, which matches the offset used above.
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

    // 转义拼入SQL的字符串值
    private static String escapeSql(String value) {
        // Doubles backslashes and then single quotes, so the value stays inside its quoted SQL
        // literal: a\'b becomes a\\''b. A null value throws here.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // 支付成功数（笔）
    private Map<String,String> getPaySuccessNum(String t1,Map<String,String> map){
        // Counts orders of bindCode created on day t1 whose STATUS equals 16. This query has no
        // GROUP BY, so it returns one row even on a day without orders, with COUNT 0, and its
        // CREATE_TIME comes from t1 rather than from the orders.
        String sql="SELECT '"+bindCode+"' BIND_CODE,date_format('"+t1+"','"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID, " +
                " count(om.ORDER_MAIN_NO) COUNT from t_mall_order_main om where om.CREATE_TIME>='"+t1+"' " +
                "and om.CREATE_TIME<date_add('"+t1+"',interval +1 day) and om.`STATUS`=16 and om.BIND_CODE='"+bindCode+"'";
        map.put("ALL_LEVEL_NUM",sql);  // 支付成功数（笔）
        return map;
    }

    //首页uv
    private Map<String,String> getFirstUv(String t1,Map<String,String> map){
        // The inner query keeps one row per customer per day on the home page, and the outer count
        // turns that into distinct customers, so three visits by one customer count once. These
        // page-view rows are not filtered by bind code.
        String sql=" SELECT '"+bindCode+"' BIND_CODE,CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT from ( " +
                "SELECT  date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID from t_mall_active_pv pv " +
                "where pv.PAGE='/active/act_milk_growth/index.html' and pv.CREATE_TIME>='"+t1+"' " +
                "and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)  " +
                "GROUP BY date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID) t "+
                " GROUP BY  CREATE_TIME ";
        map.put("FIRST_PAGE_UV",sql);   // 首页uv
        return map;
    }

    //点击支付数
    private Map<String,String> getPayButtonNum(String t1,Map<String,String> map){
        // Counts every btnPayClick row of the day, so repeated clicks by one customer all count;
        // grouping by the constant bindCode and the day gives at most one row.
        String sql =  "SELECT '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT " +
                " from t_mall_active_pv pv   where                     pv.PAGE='btnPayClick' and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)" +
                "                 GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"') ";
        map.put("CORPORATE_NUM",sql);   // 点击支付次数
        return map;
    }

    //支付成功 uv
    private Map<String,String> getSuccessPayUv(String t1,Map<String,String> map){
        // Uses the same distinct-customer pattern as getFirstUv, for the payment-success page, and
        // stores the query as SHARE_UV2.
        String sql =  "select   BIND_CODE,CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT " +
                "from ( SELECT '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID from t_mall_active_pv pv        where  pv.PAGE='/active/act_milk_growth/pay_success.html' and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)" +
                "                 GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID) t " +
                "GROUP BY CREATE_TIME";
        map.put("SHARE_UV2",sql);   // 支付成功UV
        return map;
    }

    //邀请好友点击次数
    private Map<String,String> getHelpButtonNum(String t1,Map<String,String> map){
        // Counts btnHelpClick rows the same way as getPayButtonNum and stores the query as
        // PAY_CLICK1, which getStatistics divides by INVITE_UV to get BZBMZHL.
        String sql="SELECT '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID, count(1) COUNT " +
                "                from t_mall_active_pv pv where   pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)   " +
                " and pv.PAGE='btnHelpClick'                                  GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"')";
        map.put("PAY_CLICK1",sql);    //  邀请好友点击次数
        return map;
    }

    //分享成功数
    private Map<String,String> getShareNum(String t1,Map<String,String> map){
        // Counts share rows rather than customers for the payment-success page, filtered by
        // bindCode; the share table is matched on a full URL, while the page-view queries match a
        // path.
        String sql="SELECT '"+bindCode+"' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(*) COUNT " +
                " from t_mall_active_share pv   where pv.BIND_CODE='"+bindCode+"' and pv.PAGE " +
                "='http://wechat.milk-shop.example/active/act_milk_growth/pay_success.html'  and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)" +
                "  GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"') ";
        map.put("SUCCESS_SHARE_COUNT",sql);    // 成功分享次数
        return map;
    }

    //换取奶票点击次数
    private Map<String,String> getExchangeButtonNum(String t1,Map<String,String> map){
        // Counts btnExchangeClick rows of the day and stores the query as COUPON_NUM1, the
        // numerator of DHZHL in getStatistics.
        String sql="select '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID, count(1) COUNT " +
                "                from t_mall_active_pv pv where pv.PAGE='btnExchangeClick'  and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)    and pv.PAGE='btnExchangeClick'            GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"')";
        map.put("COUPON_NUM1",sql);   //  换取奶票点击次数
        return map;
    }

    // 希望有这样值得信赖的朋友
    private Map<String,String> getWangButtonNum(String t1,Map<String,String> map){
        // Counts btnWantClick rows of the day, one row at most per day.
        String sql="select '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT " +
                " from t_mall_active_pv pv   where pv.PAGE='btnWantClick' and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)  " +
                "               GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"')  ";
        map.put("COUPON_NUM2",sql);   //  希望有这样值得信赖的朋友点击次数
        return map;
    }


    //领券次数
    private Map<String,String> getTakeCouponNum(String t1,Map<String,String> map){
        // Counts invite rows with IS_PRIZE=1 for the day. The filter takes BIND_CODE from
        // getActiveInfoCache, with "" passed as the getString fallback, while the output column
        // uses bindCode, so the two codes can differ.
        String sql="select '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT from t_mall_active_invite pv " +
                "  where pv.IS_PRIZE=1 and pv.BIND_CODE='"+GlobalLogics.getMallGrowthPlanLogic().getActiveInfoCache().getString("BIND_CODE", "") +
                "' and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day) " +
                "                GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"')";
        map.put("NEWS_CLICK",sql);   // 领取奶票
        return map;
    }

    //使用券次数
    private Map<String,String> getUsedCouponNum(String t1,Map<String,String> map){
        // The cached active-info record supplies both BIND_CODE and ACTIVE_NO for the query below.
        Record  record = GlobalLogics.getMallGrowthPlanLogic().getActiveInfoCache();
        // Counts cash tickets with STATUS 2 and a USED_TIME whose batch has the active's bind code
        // and whose customer has a prized invite in ACTIVE_NO. The day window applies to the
        // ticket's CREATE_TIME, not to USED_TIME, and a customer with several matching invite rows
        // adds one per row.
        String sql="select '"+bindCode+"' BIND_CODE,date_format(cc.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT from  " +
                " t_mall_cashticket_customer cc" +
                "                    join  t_mall_active_cashticket ac on ac.TICKET_BATCH_ID=cc.TICKET_BATCH_ID " +
                "                    join t_mall_active_invite ai on ai.CUSTOMER_ID=cc.CUSTOMER_ID" +
                "                    where  ac.BIND_CODE='"+record.getString("BIND_CODE","")+"'" +
                "                    and ai.ACTIVE_NO='"+record.getString("ACTIVE_NO","")+"'" +
                " and cc.STATUS=2  and ai.IS_PRIZE=1 and cc.USED_TIME is not null  and cc.CREATE_TIME>='"+t1+"' and cc.CREATE_TIME<date_add('"+t1+"',interval +1 day) " +
                "                GROUP BY '"+bindCode+"',date_format(cc.CREATE_TIME,'"+format+"')";
        log.info("顽固程序");
        map.put("PAY_CLICK2",sql);   //  使用券次数
        return map;
    }

    // 新用户接收邀请
    private Map<String,String> getInviteNewUserButtonClick4NewUser(String t1,Map<String,String> map){
        String sql="select '"+bindCode+"' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(*) COUNT " +
                " from t_mall_active_share pv   where pv.BIND_CODE='"+bindCode+"' and pv.PAGE='' " +
                " and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day) " +
                " GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"') ";
        map.put("PRIZE_COUNT",sql);
        return map;
    }

    //助力好友页面分享成功
    private Map<String,String> geHelptSuccessShare(String t1,Map<String,String> map){
        // Counts distinct customers who shared the help page on the day, from the share table
        // filtered by bindCode; the query is stored as COUPON1_NUM, which getStatistics does not
        // select.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT from ( " +
                "select '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID from t_mall_active_share pv " +
                "    where pv.BIND_CODE='"+bindCode+"' and pv.PAGE='http://wechat.milk-shop.example/active/act_milk_growth/help.html' " +
                "and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)               " +
                " GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID) t GROUP BY  CREATE_TIME";
        map.put("COUPON1_NUM",sql);   //  助力好友页面分享成功
        return map;
    }

    //助力好友页面
    private Map<String,String> getHelpUv(String t1,Map<String,String> map){
        // Counts distinct customers viewing the help page and stores the query as INVITE_UV;
        // getStatistics divides three sums by it and computes HDCBZHL only when it is non-zero.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT from ( " +
                "select '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID from t_mall_active_pv pv " +
                "    where                  pv.PAGE='/active/act_milk_growth/help.html' " +
                "and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)               " +
                " GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID) t GROUP BY CREATE_TIME";
        map.put("INVITE_UV",sql);   // 助力页面uv

        return  map;
    }

    // 兑换页面 uv
    private Map<String,String> getExchangeUv(String t1,Map<String,String> map){
        // Counts distinct customers viewing the exchange page and stores the query as
        // INVITE_COUNT, the divisor of DHZHL in getStatistics.
        String sql="select  BIND_CODE,CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT from ( " +
                "select '"+bindCode+"' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID from t_mall_active_pv pv " +
                "    where                 pv.PAGE='/active/act_milk_growth/exchange.html' " +
                "and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)               " +
                " GROUP BY '"+bindCode+"',date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID) t GROUP BY CREATE_TIME";
        map.put("INVITE_COUNT",sql);   // 兑换页面uv
        return map;
    }



}
