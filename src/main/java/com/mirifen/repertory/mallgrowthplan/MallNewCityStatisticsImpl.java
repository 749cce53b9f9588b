/*
 * Builds and reads daily totals for the one-cent new-city activity (activity type 12).
 * buildData4Date walks day by day from a start date up to the present. For each day,
 * buildActiveData has seven private builders fill one map with a SQL query per total column, runs
 * each query on the read executor, and passes the rows to the mall active version logic for
 * storing. getStatistics then pages through the stored totals, with one row per day summed over
 * all bind codes.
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

/**
 * <p>Description: 一分钱开新城市活动版本统计 </p>
 */

public class MallNewCityStatisticsImpl extends SQLExecutorBase implements  MallGrowthPlanStatisticsLogic , Initializable {
    /**
     * MySQL date_format pattern that cuts every timestamp to midnight of its day, so a record at
     * 14:35 and one at 09:10 on the same day fall into one group.
     */
    private final String format="%Y-%m-%d 00:00:00";


    /**
     * Submits the loop to a fresh single-thread pool and returns at once, without waiting. The
     * catch only sees errors raised while submitting; an exception inside run ends the loop on
     * that worker thread and is not logged here.
     */
    @Override
    public void buildData4Date(String date) {
        log.info("开始汇总新城市数据:"+date);
        try {
            ExecutorService pool=Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean b=true;
                    int i=0;
                    while (b){
                       // Day i after date, as yyyy-MM-dd. i=0 is the start date itself, so the
                       // start day is always rebuilt if it is not in the future.
                       String t1= DateUtils.getAddDateByDay(date,i,"yyyy-MM-dd");
                       if(DateUtils.dateToTimestamp(t1)>DateUtils.dateToTimestamp(DateUtils.date())){
                           b=false;
                           break;
                       }else{
                           buildActiveData(t1);
                           i++;
                       }
                    }
                }
            });
            // Stops new submissions but lets the queued loop finish; the worker thread then ends,
            // so each call does not leave a live pool behind.
            pool.shutdown();
        }catch (Exception e){
            log.debug(e.getMessage());
        }
    }

    /**
     * An empty t1 selects DateUtils.date(); a null t1 throws at isEmpty. All the queries cover
     * only the day window [t, t + 1 day).
     */
    @Override
    public void buildActiveData(String t1) {
        String t=DateUtils.date();
        if(!t1.isEmpty()){
           t=t1;
        }
        // Key is the total column the query feeds; the seven builders use seven different keys, so
        // the map ends with seven queries.
        Map<String,String> map=new HashMap<>();
        getPayButtonNum(t,map);
        getHelpButtonNum(t,map);
        getShareNum(t,map);
        getExchangeButtonNum(t,map);
        getWangButtonNum(t,map);
        getTakeCouponNum(t,map);
        getToShoppingButtonClick(t,map);
        try {

            // One try wraps the whole loop, so the first failing query skips the rest. HashMap
            // order is unspecified, so which columns were already written before a failure cannot
            // be predicted.
            for(Map.Entry<String, String> entry : map.entrySet()){
                log.info("一分钱活动统计:"+entry.getKey()+":"+entry.getValue()+";");
                GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()),entry.getKey());
            }
        }catch (Exception e){
            log.error("一分钱活动统计出错,"+e.getMessage());
        }
    }

    /**
     * Row count is the number of distinct CREATE_TIME days. Page count is its ceiling division: 25
     * rows with count 10 give 2 and remainder 5, so 3 pages. A count of 0 with rows present throws
     * ArithmeticException, and a null startTime or endTime throws at length().
     */
    @Override
    public Record getStatistics(int page, int count, String startTime,String endTime) {
        // {0} is filled by MessageFormat with the column list. $1 is replaced by plain string
        // replace after formatting, so the quoted literals in the where clause never pass through
        // MessageFormat's quote handling.
        String sql="SELECT {0} from t_mall_active_total t  JOIN t_mall_active_qrcode q  on q.BIND_CODE=t.BIND_CODE  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO  where a.ACTIVE_TYPE=12  $1  ";
        String where="";
        if(startTime.length()>0){
            where+=" AND t.CREATE_TIME >= '"+escapeLiteral(startTime)+"' ";
        }
        if(endTime.length()>0){
            where+=" AND t.CREATE_TIME <= '"+escapeLiteral(endTime)+"' ";
        }
        String countSql=MessageFormat.format(sql,"count(distinct t.CREATE_TIME) as COUNT1").replace("$1",where);
        log.info("sql="+countSql);
        // Counts the days, not the total records, so ROWS_COUNT matches the grouped rows returned
        // below.
        int rowNum=(int)getSqlExecutor_Read().executeRecord(countSql).getInt("COUNT1");
        int page_count=0;
        if(rowNum>0){
            if(rowNum%count==0)page_count=rowNum/count;
            else page_count=rowNum/count+1;
        }
        int p=0;
        // Page 0 and page 1 both mean offset 0; page 3 with count 10 gives offset 20.
        if(page==0||page==1)p=0;
        else p=(page-1)*count;
        String col=" t.CREATE_TIME,                 sum(t.CORPORATE_NUM) CORPORATE_NUM ," +
                "                sum(t.PAY_CLICK1) PAY_CLICK1," +
                "                sum(t.SUCCESS_SHARE_COUNT)  SUCCESS_SHARE_COUNT," +
                "                sum(t.COUPON_NUM1)  COUPON_NUM1," +
                "                sum(t.COUPON_NUM2) COUPON_NUM2," +
                "                sum(t.NEWS_CLICK) NEWS_CLICK," +
                "                sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT ";
        sql=MessageFormat.format(sql,col).replace("$1",where);

        // One summed row per day across all bind codes, newest day first, then LIMIT offset,count.
        sql+=" GROUP BY t.CREATE_TIME ORDER BY t.CREATE_TIME desc LIMIT "+p+","+count+" ";
        log.info("统计查询sql="+sql);
        RecordSet cash=getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec =new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // Reports page 1 when page 0 was requested, matching the offset used above.
        if(page==0||page==1)out_rec.put("CURRENT_PAGE", 1);
        else out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }
    /**
     * Doubles backslashes and single quotes so the value stays inside its quoted literal: a'b\c
     * becomes a''b\\c.
     */
    private static String escapeLiteral(String value){
        return value.replace("\\","\\\\").replace("'","''");
    }
    /**
     * Counts type-12 customer rows with a non-empty source customer and status 1 or 2, per bind
     * code per day.
     */
    private Map<String,String> getPayButtonNum(String t1,Map<String,String> map){
        String sql="SELECT c.BIND_CODE,date_format(c.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT "+
                " from t_mall_active_customer c where c.ACTIVE_TYPE=12   and c.SOURCE_CUSTOMER_ID<>''  and c.`STATUS` in (1,2) "+
                " and c.CREATE_TIME>='"+t1+"' and c.CREATE_TIME<date_add('"+t1+"',interval +1 day) "+
                " GROUP BY c.BIND_CODE,date_format(c.CREATE_TIME,'"+format+"') ";
        map.put("CORPORATE_NUM",sql);
        return map;
    }
    /**
     * Counts every share-table hit on the invite page per bind code and day, repeats by one
     * customer included.
     */
    private Map<String,String> getHelpButtonNum(String t1,Map<String,String> map){
        String sql="SELECT pv.BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT "+
                " from t_mall_active_share pv   where  pv.PAGE ='/active/open_city_one/one_invite.html' "+
                " and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day) "+
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') ";
        map.put("PAY_CLICK1",sql);
        return map;
    }
    /**
     * The inner query keeps one row per customer and version detail for each code and day, so the
     * outer count gives distinct customer/version pairs, not raw hits.
     */
    private Map<String,String> getShareNum(String t1,Map<String,String> map){
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (" +
                " SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_share pv     " +
                "where pv.PAGE='/active/open_city_one/one_invite.html'  and pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day)"+
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID" +
                ") t  group by BIND_CODE,CREATE_TIME ";//一分钱助力成功数
        map.put("SUCCESS_SHARE_COUNT",sql);
        return map;
    }
    /**
     * COUPON_NUM1 counts status 1 or 2; COUPON_NUM2 below uses the same query with status 2 only,
     * so for a given code and day it is never larger.
     */
    private Map<String,String> getExchangeButtonNum(String t1,Map<String,String> map){
        String sql="select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID, count(1) COUNT "+
                " from t_mall_active_customer pv  where  pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day) "+
                "   and pv.ACTIVE_TYPE =12  and pv.status in (1,2)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+
                format+"')";
        map.put("COUPON_NUM1",sql);
        return map;
    }
    private Map<String,String> getWangButtonNum(String t1,Map<String,String> map){
        String sql="select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID, count(1) COUNT "+
                " from t_mall_active_customer pv  where  pv.CREATE_TIME>='"+t1+"' and pv.CREATE_TIME<date_add('"+t1+"',interval +1 day) "+
                "   and pv.ACTIVE_TYPE =12  and pv.status = 2  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+
                format+"')";
        map.put("COUPON_NUM2",sql);
        return map;
    }
    /**
     * Every row carries one fixed bind code literal. Rows are picked by USED_TIME within the day
     * but grouped by the ticket's CREATE_TIME day, and the count is of distinct ticket ids.
     */
    private Map<String,String> getTakeCouponNum(String t1,Map<String,String> map){
        String sql=" SELECT '097180eaa8a04801a9fa8662d1c9cc9e' BIND_CODE,CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID,count(1) COUNT from ( " +
                " SELECT  '097180eaa8a04801a9fa8662d1c9cc9e' BIND_CODE, date_format(c.CREATE_TIME,'"+format+"') CREATE_TIME,c.TICKET_ID,1 LEVEL, '' VERSION_DETAIL_ID " +
                " from t_mall_active_qrcode q   JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO " +
                " JOIN t_mall_cashticket_customer c on q.BIND_CODE=c.BIND_CODE  where a.ACTIVE_TYPE=12  " +
                " and q.QRCODE_CLASS=2  and c.`STATUS`=2  and c.USED_TIME>='"+t1+"' " +
                "and c.USED_TIME<date_add('"+t1+"',interval +1 day)  GROUP by date_format(c.CREATE_TIME,'"+
                format+"'),c.TICKET_ID " +
                ") T  GROUP BY CREATE_TIME  ";//领取优惠券
        map.put("NEWS_CLICK",sql);
        return map;
    }
    /**
     * Unlike the other builders it returns no LEVEL or VERSION_DETAIL_ID columns. It counts
     * subscribed customers by subscribe day and groups by their real bind code, so one day can
     * yield several rows that all carry the fixed literal code.
     */
    private Map<String,String> getToShoppingButtonClick(String date,Map<String,String> map){
        String sql="SELECT '097180eaa8a04801a9fa8662d1c9cc9e' BIND_CODE,date_format(c.SUBSCRIBE_TIME,'"+format+"') CREATE_TIME,count(1) COUNT " +
                " from t_mall_customer c  " +
                "join  t_mall_active_qrcode q  on q.BIND_CODE=c.BIND_CODE JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO  " +
                "where a.ACTIVE_TYPE=12   and  c.SUBSCRIBE_TIME>='"+date+"' and c.SUBSCRIBE_TIME<date_add('"+date+"',interval +1 day)  " +
                "and c.SUBSCRIBE=1  GROUP BY c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'"+format+"')";
        map.put("SUBSCRIBE_COUNT",sql);
        return map;
    }


}
