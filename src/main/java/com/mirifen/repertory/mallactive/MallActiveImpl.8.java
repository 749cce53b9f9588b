package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.SQLExecutorBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Builds one day of activity statistics for the campaign. Each metric is written through
 * buildActiveCityTotal, usually twice: first as per-city rows, then as per-QR-code-class and level
 * rows with CITY_ID set to -1.
 */
public class MallActiveImpl extends SQLExecutorBase
        implements MallActiveLogic, Initializable
{
    /**
     * The time argument selects the day to rebuild. A null time throws NullPointerException at the
     * isEmpty check before any query runs. An empty string means today, as given by
     * DateUtils.date().
     */
    @Override
    public void buildActiveData(String time)
    {
        // This default relies on DateUtils.date() returning a "yyyy-MM-dd" string, because the
        // same value is used directly as the lower bound in every query.
        String date = DateUtils.date();
        // When time is not empty it is normalised through formatDay, so a value like "2019-3-5"
        // becomes "2019-03-05" before it is pasted into SQL.
        if(!time.isEmpty())
            date = formatDay(time);

        // This is the exclusive upper bound, one day after date. For example, date "2019-03-05"
        // gives day "2019-03-06". Every query filters with >= date and < day, a half-open window
        // covering exactly one calendar day. Month and year ends roll over inside getAddDateByDay.
        String day = DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd");

        // The MySQL date_format pattern keeps only the date part and fixes the clock at midnight.
        // Every grouped CREATE_TIME therefore collapses to one bucket per day, for example
        // "2019-03-05 00:00:00". Changing it to keep the hour would split each day into hourly
        // rows.
        String fm = "%Y-%m-%d 00:00:00";
        // Per-BIND_CODE scan totals. This string is replaced at line 28 before any query runs, so
        // only the per-city query below is executed.
        String s = "SELECT LEVEL, BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT from(" +
                "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME ,1 LEVEL from t_mall_active_scan  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!=''  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),CUSTOMER_ID " +
                "union all  select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME ,IFNULL(LEVEL,1) LEVEL " +
                "                from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"'  and BIND_CODE!='' and LEVEL=1 and PAGE='/active/act_fit/fit_5yuan.html' " +
                "                 group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t group by  BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // SCAN_COUNT per city. Each inner branch is grouped by CUSTOMER_ID, so one customer counts
        // once per branch and day. The union all keeps a customer who both scanned and viewed the
        // page as two rows, so the outer count(1) is a sum of the two per-branch unique counts,
        // not a fully deduplicated count. QRCODE_CLASS and LEVEL are fixed at 1 for every city
        // row.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_scan t1  inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID " +
                "union all select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                "                 from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t2.ACTIVE_TYPE=1 " +
                " and t1.BIND_CODE!='' and t1.LEVEL=1 and t1.PAGE='/active/act_fit/fit_5yuan.html' " +
                "                 group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t group by  CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        // The metric name passed in is the target column. The city rows and the class/level rows
        // for the same metric share this name and differ by CITY_ID.
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SCAN_COUNT");

        // SCAN_COUNT per QR code class. CITY_ID is the literal '-1', which marks these rows apart
        // from the per-city rows written just before. Only campaigns with ACTIVE_TYPE=1 are
        // included in the scan branch.
        s = "select 1 LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT,QRCODE_CLASS from (" +
                "select date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME," +
                "t2.QRCODE_CLASS from t_mall_active_scan t1  inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  " +
                "inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t3.ACTIVE_TYPE=1 " +
                " group by date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID,t2.QRCODE_CLASS " +
                " union all " +
                " select date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME," +
                "t2.QRCODE_CLASS " +
                " from t_mall_active_pv t1 left join t_mall_active_qrcode t2 on t1.bind_code=t2.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t2.ACTIVE_TYPE=1 " +
                "  and t1.BIND_CODE!='' and t1.LEVEL=1 and t1.PAGE='/active/act_fit/fit_5yuan.html' " +
                "                 group by t2.QRCODE_CLASS,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID ) t group by QRCODE_CLASS,date_format(CREATE_TIME,'"+fm+"') ";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SCAN_COUNT");

        // Per-BIND_CODE successful shares. This string is overwritten at line 57 without being
        // executed.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT from( " +
                "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL from t_mall_active_share t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!=''  " +
                " and t1.RESULT='success' and t1.PAGE='/share_success.html' group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,t1.CUSTOMER_ID ) t group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";

        log.info("成功分享数据已更新");

        // SUCCESS_SHARE_COUNT per city counts distinct customers with a successful share on
        // /share_success.html, because the inner query is grouped by CUSTOMER_ID.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_share t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' " +
                "and t1.RESULT='success' and t1.PAGE='/share_success.html' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SUCCESS_SHARE_COUNT");
        // There is no CUSTOMER_ID grouping here, so the class/level breakdown counts share events,
        // not distinct customers. The totals can therefore exceed the per-city figure for the same
        // day. The join to t_mall_active_customer must match both customer_id and bind_code. A
        // share by a customer with no row for that code is dropped.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_share t1 " +
                "inner join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code" +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and  t1.BIND_CODE!='' " +
                "and t1.RESULT='success' and t1.PAGE='/share_success.html' " +
                " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SUCCESS_SHARE_COUNT");

        // Per-BIND_CODE SHARE_UV1 query. It is overwritten at line 78 before execution.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from (" +
                "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME ,LEVEL " +
                "                from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"'" +
                " and BIND_CODE!=''   and TYPE=1 and LEVEL in(1,2) and PAGE='/active/act_fit/fit.html' " +
                "                 group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";

        log.info("分享链接UV SHARE_UV1 数据已更新");

        // SHARE_UV1 covers visits of TYPE=1 to fit.html at levels 1 and 2. The count is of
        // distinct customers per city and day.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.TYPE=1 and t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SHARE_UV1");
        // This is the class/level variant of SHARE_UV1. LEVEL comes from the page-view row itself,
        // not from t_mall_active_customer.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!=''  and t1.TYPE=1 and  t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t  group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SHARE_UV1");


        // Per-BIND_CODE paid counts. This string is overwritten at line 96 without being run.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT from t_mall_active_customer " +
                " where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' " +
                " and LEVEL in(1,2) and status>=1 " +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // PAY_COUNT counts t_mall_active_customer rows with status>=1 and LEVEL 1 or 2, created
        // within the day. Each row counts once, with no distinct-customer step.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,"
                + "count(1) COUNT  "
                + "from t_mall_active_customer t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and  t1.LEVEL in(1,2) and t1.status>=1 "
                + "group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_COUNT");
        // This is the class/level variant of PAY_COUNT, using the same status and level filters as
        // the per-city query.
        s = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_customer t1 " +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and  t1.LEVEL in(1,2) and t1.status>=1 " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_COUNT");

        /**
         * 分享链接UV SHARE_UV2
         */

        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from (" +
                "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL " +
                " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' " +
                "and BIND_CODE!=''  and TYPE=2 and LEVEL in(1,2) and PAGE='/active/act_fit/fit.html' " +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";

        // SHARE_UV2 mirrors SHARE_UV1 with TYPE=2. The two metrics are kept apart only by this
        // TYPE value.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.TYPE=2 and t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SHARE_UV2");
        // This is the class/level variant of SHARE_UV2, grouped by CUSTOMER_ID first so that it
        // counts distinct visitors.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.TYPE=2 and t1.LEVEL in(1,2) " +
                "and t1.PAGE='/active/act_fit/fit.html'  and t1.BIND_CODE!=''" +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t" +
                "  group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SHARE_UV2");
        /**
         * 分享页 PAY_CLICK1
         */
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT "
                + " from  t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' "
                + "and PAGE='/active/act_fit/formpay'"
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // PAY_CLICK1 counts raw page-view rows for /active/act_fit/formpay. It has no CUSTOMER_ID
        // grouping, so repeated clicks by one customer all count.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT "
                + " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' "
                + "and t1.PAGE='/active/act_fit/formpay'"
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_CLICK1");
        // The class/level PAY_CLICK1 query also counts raw views, matching the per-city definition
        // above.
        s = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,COUNT(1) COUNT "
                + " from t_mall_active_pv t1   inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/formpay'" +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_CLICK1");

        /**
         * 会员页  PAY_CLICK2
         */
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT "
                + " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' "
                + "and PAGE='/active/act_fit/fitpay'"
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // PAY_CLICK2 is the same raw view count as PAY_CLICK1, but for /active/act_fit/fitpay.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,COUNT(1) COUNT "
                + " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' "
                + "and t1.PAGE='/active/act_fit/fitpay'"
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_CLICK2");
        // This is the class/level variant of PAY_CLICK2.
        s = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as  CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,COUNT(1) COUNT "
                + " from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fitpay'" +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_CLICK2");

        // Per-BIND_CODE NEWS_CLICK query. It is overwritten at line 174 before running.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from ("
                + "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL "
                + " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' "
                + "and BIND_CODE!='' and PAGE='/active/act_fit/fit_start.html' and REFERRER='mp.weixin.qq.com'" +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t "
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // NEWS_CLICK counts distinct customers who opened fit_start.html with REFERRER exactly
        // 'mp.weixin.qq.com'. Any other referrer value, including a full URL, is not matched.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                "                from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fit_start.html' and t1.REFERRER='mp.weixin.qq.com' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"NEWS_CLICK");
        // The inner COUNT(1) column is not read by the outer query. Only the number of distinct
        // customer groups becomes COUNT.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,COUNT(1) COUNT " +
                " from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fit_start.html' and t1.REFERRER='mp.weixin.qq.com'" +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"NEWS_CLICK");



        // Per-BIND_CODE first-page UV, including a second branch for a single fixed bind code and
        // page. The string is overwritten at line 202 and never executed.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from (" +
                "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL " +
                " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' " +
                " and BIND_CODE!='' and PAGE='/active/act_fit/fit.html'" +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t"
                + "  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL"
                + " UNION ALL  "
                + "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from ("
                + "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL "
                + " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' "
                + " and BIND_CODE='4000e037b5b84efb984539d3f7c14ee6' and PAGE='/active/MomHand/index.html'" +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t"
                + "  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // FIRST_PAGE_UV counts distinct customers per city who viewed fit.html, regardless of TYPE
        // or LEVEL.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"FIRST_PAGE_UV");
        // This is the class/level variant of FIRST_PAGE_UV.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!=''  and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"FIRST_PAGE_UV");

        // Per-BIND_CODE variant, overwritten at line 221 before running.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT from t_mall_active_customer " +
                " where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' " +
                " and status>=1 " +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // PAY_ALL_COUNT is PAY_COUNT without the LEVEL restriction. Every level with status>=1 is
        // included.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,"
                + "count(1) COUNT  "
                + "from t_mall_active_customer t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and  t1.status>=1 "
                + "group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_ALL_COUNT");
        // This is the class/level variant of PAY_ALL_COUNT.
        s = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_customer t1 " +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and  t1.status>=1 " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_ALL_COUNT");


        // Per-BIND_CODE cash-ticket usage. It is overwritten at line 239 without running.
        s = "select t1.BIND_CODE,date_format(used_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL,count(1) COUNT  from t_mall_cashticket_customer t1 "
                + " join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code  where used_TIME>='"+date+"' and used_TIME<'"+day+"' "
                + "and t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t1.status=2 "
                + " group by t1.BIND_CODE,date_format(used_TIME,'"+fm+"'),t2.LEVEL";
        // The per-city CASH_USED_COUNT is summed from t_mall_active_total rather than from raw
        // ticket rows, and this query has no date filter. Every stored day is regrouped by city
        // and CREATE_TIME on each run. It also only takes campaigns with ACTIVE_TYPE=1 and a
        // non-zero CITY_ID.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,t1.CREATE_TIME,sum(CASH_USED_COUNT) COUNT from t_mall_active_total t1 \n" +
                "inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE inner join \n" +
                "t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 and t3.CITY_ID!=0\n" +
                "group by t3.CITY_ID,t1.CREATE_TIME";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"CASH_USED_COUNT");
        // A ticket counts only if it was both issued and used (status=2) within the same day
        // window. The left join keeps tickets whose customer has no campaign row, and those appear
        // under a null LEVEL.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.used_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_cashticket_customer t1 " +
                "  left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code" +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.used_TIME>='"+date+"' and t1.used_TIME<'"+day+"' and t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!='' and t1.status=2 " +
                " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.used_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"CASH_USED_COUNT");

        // First-use per-BIND_CODE variant, overwritten at line 257 before running.
        s = "select t1.BIND_CODE,date_format(t1.used_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL,count(1) COUNT  from "
                + " t_mall_active_customer t2 inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID where t1.used_TIME>='"+date+"' and t1.used_TIME<'"+day+"' "
                + "and t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + " and t1.BIND_CODE!='' and t1.status=2 and t2.`STATUS`>0 and t2.level in(1,2) "
                + " group by t1.BIND_CODE,date_format(t1.used_TIME,'"+fm+"'),t2.LEVEL";
        // As at line 239, this sums the stored CASH_USED_COUNT_FIRST across all days from
        // t_mall_active_total, with no date window.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,t1.CREATE_TIME,sum(CASH_USED_COUNT_FIRST) COUNT from t_mall_active_total t1 \n" +
                "inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE inner join \n" +
                "t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 and t3.CITY_ID!=0\n" +
                "group by t3.CITY_ID,t1.CREATE_TIME";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"CASH_USED_COUNT_FIRST");
        // The t2.LEVEL in(1,2) condition in the WHERE clause discards rows where the left join
        // found no customer. In practice this behaves as an inner join for this metric.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.used_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_cashticket_customer t1 " +
                "  left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code" +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.used_TIME>='"+date+"' and t1.used_TIME<'"+day+"' and t1.CREATE_TIME>='"+date+"'" +
                " and t2.LEVEL in(1,2) and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!='' and t1.status=2 " +
                " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.used_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"CASH_USED_COUNT_FIRST");

        // Per-BIND_CODE invite-page shares. This string is overwritten at line 276 without
        // running.
        s = "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL,count(1) COUNT  from t_mall_active_share t1 "
                + " join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code "
                + "where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t1.RESULT='success' "
                + "and t1.PAGE='/active/act_fit/fit_invite.html' "
                + " group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"'),t2.LEVEL";
        // INVITE__PAGE_SHARE_COUNT counts successful share events from fit_invite.html, not
        // distinct customers. The metric name with its double underscore is passed through as
        // written.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_share t1 " +
                " inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.RESULT='success' and t1.PAGE='/active/act_fit/fit_invite.html' "
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE__PAGE_SHARE_COUNT");
        // Successful shares whose customer has no t_mall_active_customer row are kept by the left
        // join, grouped under a null LEVEL.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_share t1 " +
                "  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code" +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.RESULT='success' and t1.PAGE='/active/act_fit/fit_invite.html' "
                + " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE__PAGE_SHARE_COUNT");


        // Per-BIND_CODE inviter UV, overwritten at line 296 before running.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from ("
                + "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL "
                + " from t_mall_active_invite t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + " and t1.BIND_CODE!='' and t1.INVITE_COUNT>=1 " +
                " group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID,t2.LEVEL) t "
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // INVITE_UV counts distinct customers who have at least one invite (INVITE_COUNT>=1)
        // recorded within the day.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                "                from t_mall_active_invite t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.INVITE_COUNT>=1 " +
                "                group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t" +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_UV");
        // This is the class/level variant of INVITE_UV. A customer must also exist in
        // t_mall_active_customer for the same bind code to be counted.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_invite t1 inner join t_mall_active_customer t2 on t1.bind_code=t2.bind_code and t1.customer_id=t2.customer_id " +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code "
                +" where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!=''  and t1.INVITE_COUNT>=1 " +
                " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_UV");



        // Per-BIND_CODE invite totals, overwritten at line 318 without running.
        s = "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL,sum(INVITE_COUNT) COUNT "
                + " from t_mall_active_invite t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code "
                + " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!=''"
                + " group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"'),t2.LEVEL";
        // INVITE_COUNT sums the INVITE_COUNT column rather than counting rows. For example, two
        // inviters with 3 and 2 invites give 5.
        s = "select 1 QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,sum(INVITE_COUNT) COUNT "
                + " from t_mall_active_invite t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' "
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_COUNT");
        // CITY_ID here is the number -1 rather than the string '-1' used elsewhere. Both are meant
        // to mark class/level rows.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,-1 CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,sum(INVITE_COUNT) COUNT "
                + " from t_mall_active_invite t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " inner join t_mall_active_customer t2 on t1.bind_code=t2.bind_code and t1.customer_id=t2.customer_id " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' "
                + " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_COUNT");


        // Per-BIND_CODE invite page UV, overwritten at line 336 before running.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from (select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL"
                + " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' "
                + "and PAGE='/active/act_fit/fit_invite.html' "
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),CUSTOMER_ID,LEVEL) t "
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // INVITE_PAGE_UV counts distinct customers per city who viewed fit_invite.html.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                "                from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fit_invite.html' " +
                "                group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t" +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_PAGE_UV");
        // This is the class/level variant of INVITE_PAGE_UV, with LEVEL taken from the page-view
        // row.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!=''  and t1.PAGE='/active/act_fit/fit_invite.html' " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_PAGE_UV");



        /**
         * 优惠券
         */
        s = "select t4.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t3.LEVEL,count(1) COUNT  from t_mall_cashticket_customer t1 "
                + "inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE "
                + " inner join t_mall_active_customer t3 on t3.customer_id=t1.customer_id  "
                + " inner join t_mall_active_qrcode t4 on t4.ACTIVE_NO=t2.ACTIVE_NO and t3.bind_code=t4.bind_code "
                + " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + " and t1.BIND_CODE!='' "
                + " group by t4.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"'),t3.LEVEL";
        // PRIZE_COUNT counts every cash ticket issued within the day, mapped to a city through the
        // rule's ACTIVE_NO. A ticket whose BIND_CODE has several rule rows is counted once for
        // each matching rule.
        s = "select 1 QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT "
                + "   from t_mall_cashticket_customer t1 inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE " +
                " inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  "
                + " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + " and t1.BIND_CODE!='' "
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PRIZE_COUNT");
        // For the class/level split, the customer must hold the QR code that belongs to the same
        // campaign as the rule. Tickets without such a customer are not counted here, even though
        // they are counted per city.
        s = "select t4.QRCODE_CLASS,t3.LEVEL,-1 CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_cashticket_customer t1 " +
                " inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE  " +
                " inner join t_mall_active_qrcode t4 on t4.ACTIVE_NO=t2.ACTIVE_NO" +
                " inner join t_mall_active_customer t3 on t3.customer_id=t1.customer_id and t3.bind_code=t4.bind_code  "
                + " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + "and t1.BIND_CODE!='' "
                + " group by t4.QRCODE_CLASS,t3.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PRIZE_COUNT");

    }

    /**
     * Normalises any date string that parses as "yyyy-MM-dd" into zero-padded form. A new
     * formatter is created on each call because SimpleDateFormat keeps mutable state.
     */
    private static String formatDay(String time)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The formatter is lenient by default, so out-of-range parts roll over. For example,
            // "2019-13-01" becomes "2020-01-01". Text after a valid date is ignored, so
            // "2019-03-05 10:00" gives "2019-03-05".
            return format.format(format.parse(time));
        } catch (ParseException e) {
            // Unparseable input fails the whole build with IllegalArgumentException before any
            // query runs, keeping the parse error as the cause.
            throw new IllegalArgumentException("invalid date: " + time, e);
        }
    }

}
