/*
 * Builds daily visitor statistics for a store binding code from page-view records, and serves them
 * back as paged daily totals. bulidData(String) has nine builder methods each put one SQL text
 * into a shared map under a metric key. bulidData(Map) then runs each query on the read executor
 * and hands the rows, with the key, to the active-version logic from GlobalLogics. bulidData4Date
 * repeats the daily build on a background thread for each day up to today. getStatistics reads
 * t_mall_active_total, sums every metric per day and returns one page of days with paging counts.
 */
package com.mirifen.repertory.website;

import com.mirifen.basedevss.base.conf.GlobalConfig;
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
 * Query builders here only assemble SQL text into the caller's map; nothing reaches the database
 * until bulidData(Map) or getStatistics runs a query.
 */
public class MallStoreStatisticsImpl extends SQLExecutorBase implements MallStoreStatisticsLogic,Initializable{
    /**
     * MySQL date_format pattern that keeps the day and zeroes the clock, so a row created at 14:35
     * maps to that day's 00:00:00 and grouping by it gives one bucket per calendar day.
     */
    private  final String format="%Y-%m-%d 00:00:00";
	/**
	 * Binding code that every builder except getInfoPageUv filters on, and the only non-date
	 * filter in getStatistics. It is read when each SQL string is built, so a change affects only
	 * queries built afterwards.
	 */
	private  String bindcode="nearstorebindcode";


	/**
	 * Builds and runs the nine daily metric queries for one day. An empty date means today, from
	 * DateUtils.date(); a null date throws NullPointerException at isEmpty before any query is
	 * built.
	 */
	@Override
	public void bulidData(String date) {
        // When the configured web host contains "test" or "check", bindcode is assigned before any
        // query is built.
        String temp=GlobalConfig.get().getString("server.web.host");
        if(temp.contains("test")||temp.contains("check")) {
			bindcode="nearstorebindcode";
        }
        // Default day when none is given; it is used as DateUtils.date() returns it, without
        // escaping.
        String t= DateUtils.date();
        if(!date.isEmpty()){
            // The caller's date is escaped because it is spliced into every query inside single
            // quotes.
            t=escapeSqlLiteral(date);
        }
        // One entry per metric key; the nine builders write distinct keys, so all nine queries
        // reach the run step.
        Map<String,String> map=new HashMap<String, String>();
        // The order of these calls only sets insertion order; the HashMap iteration in
        // bulidData(Map) does not follow it.
        getFirstUv(t,map);
        getJoinGrouponButtonNum(t,map);
        getMallButtonClick(t,map);
        getStartButtonNum(t,map);
        getInfoPageUv(t,map);
        getInfoButtonClick(t,map);
        getOrderConfirUv(t,map);
        getInviteButtonClick(t,map);
        getNewUserSuccess4Index(t,map);
        // Runs the collected queries; an exception while running them is caught and logged there,
        // so it is not thrown to this method's caller.
        bulidData(map);
    }

	/**
	 * Runs each map value as SQL and passes the result with its key to buildActiveTotal4Version.
	 * The try surrounds the whole loop, so the first failing entry logs one error and skips every
	 * entry not yet visited. Because HashMap order is unspecified, which metrics were already
	 * stored before a failure cannot be told from the builder order.
	 */
	@Override
	public void bulidData(Map<String, String> map) {
		try {
			for(Map.Entry<String,String>entry:map.entrySet()){
				// Logs the key and the full SQL before running it, so the log shows which query
				// was attempted last when an error follows.
				log.info("附近门店数据统计:"+entry.getKey()+":"+entry.getValue()+";");
				// The rows come first and the metric key second; rows carry BIND_CODE,
				// CREATE_TIME, COUNT and, for most builders, VERSION_DETAIL_ID and LEVEL.
				GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()),entry.getKey());
			}
		}catch (Exception e){
			// Only the message is logged, not the stack trace or the key; the key is in the info
			// line logged just before the failing query.
			log.error("附近门店数据统计出错,"+e.getMessage());
		}
	}

	/**
	 * Rebuilds each day from the day after a fixed base up to and including today on a separate
	 * thread, and returns right after submitting the task. The loop exits only when the computed
	 * day string equals DateUtils.date(), so both must yield the same text for the same day.
	 */
	@Override
    public void bulidData4Date(){
        try {
            // A single-thread pool runs the days of this backfill one after another, so two of its
            // days never build at once.
            ExecutorService pool= Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean b=true;
                    // Base day of the backfill; because i is incremented before first use, the
                    // first day rebuilt is the one after it.
                    String date="2016-11-25";
                    int i=0;

                    // The equality check after each build is the only exit; b and the break both
                    // end the loop there.
                    while (b){
                        i++;
                        // Adds i days to the base, e.g. i=3 gives the base plus three days, in
                        // yyyy-MM-dd form.
                        String t1= DateUtils.getAddDateByDay(date,i,"yyyy-MM-dd");
                        bulidData(t1);
                        // Checked after the build, so today's data is rebuilt before the loop
                        // ends.
                        if(t1.equals(DateUtils.date())){
                            b=false;
                            break;
                        }
                    }
                }
            });
            // shutdown lets the submitted task run to completion but takes no new tasks, so the
            // pool's thread ends after the last day is built.
            pool.shutdown();
        }catch (Exception e){
            // Exceptions thrown inside run() happen on the pool thread and never reach this catch;
            // only pool creation or submission failures land here, at debug level.
            log.debug(e.getMessage());
        }
    }


    /**
     * 首页uv
     * @param date
     */
    public Map<String,String> getFirstUv(String date,Map<String,String>map){

            // The inner query keeps one row per customer, day and version for views of the nearby
            // index page in the half-open window from date to date plus one day; the outer count
            // over those rows gives distinct customers per day and version. For example, one
            // customer viewing five times and another twice on one version gives two inner rows
            // and COUNT 2. LEVEL is always the constant 1.
            String sql ="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID, count(1) COUNT from (SELECT  BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv   where  pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='/active/nearby/index.html'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID";
            // The key matches the FIRST_PAGE_UV column that getStatistics sums per day.
            map.put("FIRST_PAGE_UV",sql);
        // Returns the same map it was given, so builders can be chained; bulidData(String) ignores
        // the return value.
        return map;
    }
    //参加拼团按钮点击次数

    public Map<String,String> getJoinGrouponButtonNum(String date,Map<String,String>map){

        // Same distinct-customer pattern as getFirstUv over selectBtn events; the inner LEVEL
        // column is not read by the outer query.
        String sql ="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,1 LEVEL,VERSION_DETAIL_ID   from t_mall_active_pv pv  where pv.BIND_CODE='"+bindcode+"'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)    and pv.PAGE='selectBtn'  group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("PAY_CLICK1",sql);
        return map;
    }



    //商城按钮点击次数

    public Map<String,String> getMallButtonClick(String date,Map<String,String>map){

        // Distinct customers per day and version with an addressBtn event, stored under
        // NEWS_CLICK.
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (" +
                "   SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID, VERSION_DETAIL_ID   from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='addressBtn'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T   group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("NEWS_CLICK",sql);
        return map;
    }

    //点击广告按钮
    public Map<String,String> getStartButtonNum(String date,Map<String,String>map){

        // Distinct customers per day and version with a clickIcon event, stored under
        // CORPORATE_NUM.
        String sql ="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME ,pv.CUSTOMER_ID ,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'   and pv.PAGE='clickIcon'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') ,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("CORPORATE_NUM",sql);
        return map;
    }



    //进入找人页面uv

    public Map<String,String> getInfoPageUv(String date,Map<String,String>map){
        // This query has no BIND_CODE condition, so customers of every binding code who viewed the
        // find page that day are counted, each binding code getting its own rows through the outer
        // group by.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (  SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv   where pv.PAGE='/active/nearby/find_aity.html' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID";

        map.put("SHARE_UV1",sql);
        return map;
    }
    //找人页面按钮点击
    public Map<String,String> getInfoButtonClick(String date,Map<String,String>map){
        // Distinct customers per day and version with a recommendBtn event, stored under
        // PAY_CLICK2.
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID, VERSION_DETAIL_ID  from t_mall_active_pv pv   where  pv.BIND_CODE='"+bindcode+"' and pv.PAGE='recommendBtn'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
        map.put("PAY_CLICK2",sql);
        return map;
    }


    /**
     * Distinct customers per day and version who viewed the change-city page, stored under
     * PRIZE_COUNT.
     */
    public Map<String,String> getOrderConfirUv(String date,Map<String,String>map){
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID,VERSION_DETAIL_ID   from t_mall_active_pv pv   where  pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='/active/nearby/change_caity.html'   and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
        map.put("PRIZE_COUNT",sql);
        return map;
    }



    //点击邀请好友按钮
    private Map<String,String>  getInviteButtonClick(String date,Map<String,String>map){
        // Private yet called from bulidData(String); distinct customers with a findCity event,
        // stored under NO_COUPON_NUM.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID, VERSION_DETAIL_ID   from t_mall_active_pv pv   where  pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='findCity' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
        map.put("NO_COUPON_NUM",sql);
        return map;
    }
    //点击首页面点击邀请好友按钮
    public Map<String,String> getNewUserSuccess4Index(String date,Map<String,String>map){
        // Distinct customers with a changeCityGoIndex event, stored under ORDER_CUSTOMER_NUM; the
        // last of the nine builders bulidData(String) calls.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv    where  pv.BIND_CODE='"+bindcode+"' and pv.PAGE='changeCityGoIndex' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("ORDER_CUSTOMER_NUM",sql);
        return map;
    }

    //uv邀请新用户
    public Map<String,String> getInviteNewUserUv2(String date,Map<String,String>map){
        // Distinct customers per day and version who viewed the group success page, stored under
        // OTHER_LEVEL_NUM.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv    where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='/active/group_pay/group_succ.html' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("OTHER_LEVEL_NUM",sql);
        return map;
    }

    /**
     * 用户邀请新用户页面  再次购买的人数
     * @param date
     */
    public Map<String,String> getUsedCouponCount(String date,Map<String,String>map){
        // Distinct customers per day and version with a group_succ_btn event, stored under
        // ORALLY_NUM1.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv    where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='group_succ_btn' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("ORALLY_NUM1",sql);
        return  map;
    }

    /**
     * 用户邀请新用户页面  再次购买的人数 first
     * @param date
     */
    private Map<String,String> getUsedCouponCount4FirstOrder(String date,Map<String,String>map){
        // Reads t_mall_active_share instead of t_mall_active_pv, counting distinct customers per
        // day and version on the final success page, under ORALLY_NUM2.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  from t_mall_active_share pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='/active/group_pay/final_succ.html'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ) T  group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID";
        map.put("ORALLY_NUM2",sql);
        return  map;
    }

    //点击发送给好友按钮好友数
    private Map<String,String> getFriendCircleNum(String date,Map<String,String>map){
        // Distinct customers per day and version with an overtime.html event, stored under
        // COUPON2_NUM.
        String sql=" select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID, VERSION_DETAIL_ID from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='overtime.html'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
        map.put("COUPON2_NUM",sql);
        return map;
    }

    //点击领取幸运红包按钮次数
    private Map<String,String> getTakedRedpackgeButtonClick(String date,Map<String,String>map){
        // Distinct customers per day and version with an overtime_btn event, stored under
        // LIMIT_ACTIVE_NUM.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID, VERSION_DETAIL_ID   from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='overtime_btn'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("LIMIT_ACTIVE_NUM",sql);
        return map;
    }

    /**
     * 用户邀请新用户页面  UV
     * @param date
     */
    public Map<String,String> getInviteNewUserUv(String date,Map<String,String>map){
        // Distinct customers per day and version who viewed the fallow.html page, stored under
        // INVITE_UV.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv    where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='/active/group_pay/fallow.html' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("INVITE_UV",sql);
        return  map;
    }

    /**
     * 点击购物按钮统计
     * @param date
     */
    private Map<String,String> getToShoppingButtonClick(String date,Map<String,String>map){
       // Counts t_mall_customer rows whose SUBSCRIBE flag is 1 and whose SUBSCRIBE_TIME falls on
       // the day. With no version or LEVEL column, each day yields one row per binding code, and
       // each customer row counts once.
       String sql="SELECT c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'"+format+"') CREATE_TIME,count(1) COUNT \n" +
               "from t_mall_customer c WHERE  c.SUBSCRIBE_TIME>='"+date+"' and c.SUBSCRIBE_TIME<date_add('"+date+"',interval +1 day)" +
               "  and c.SUBSCRIBE=1  and c.BIND_CODE='"+bindcode+"'  GROUP BY c.BIND_CODE,date_format(c.SUBSCRIBE_TIME," +
               "'"+format+"')";
        map.put("SUBSCRIBE_COUNT",sql);
        return map;
    }
    /**
     * 点击赠送好友按钮前往活动中间页
     * @param date
     */
    private Map<String,String> getTransformUv(String date,Map<String,String>map){
        // Distinct customers per day and version who viewed the middle.html page, stored under
        // INVITE_COUNT.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv    where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='/active/group_pay/middle.html' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("INVITE_COUNT",sql);
        return map;
    }

    /**
     * 从首页点击首页领取按钮到奖池落地页PV
     * @param date
     */
    private Map<String,String> getNewUserPv(String date,Map<String,String>map){
        // Reads t_mall_active_share with no PAGE condition, so share rows of any page count; the
        // inner per-customer COUNT is not read, and the outer query counts distinct customers per
        // version.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID,count(1) COUNT  from t_mall_active_share pv   where pv.BIND_CODE='"+bindcode+"'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("RED_SHARE_UV1",sql);
        return map;
    }

    /**
     * 从首页点击首页领取按钮到订阅页PV
     * @param date
     */
    public Map<String,String> getNewUserSubSUBSCRIBEPv(String date,Map<String,String>map){
        // Distinct customers per day and version for this notice page value, stored under
        // RED_SHARE_UV2.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv    where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='notice_succ_4 ' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ) T group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("RED_SHARE_UV2",sql);
        return map;
    }

    /**
     * 幸运池落地页点击邀请新用户加入活动按钮PV
     * @param date
     */
    public Map<String,String> getInviteNewUserPv(String date,Map<String,String>map){
        // No inner grouping by customer, so every join_share_notice row counts: one customer with
        // three events adds 3 to COUNT. The rows have no LEVEL column.
        String sql=" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID,count(1) COUNT  from t_mall_active_pv pv    where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='join_share_notice' and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID";

        map.put("RED_INVITE_UV",sql);
        return map;
    }
    /**
     * 幸运池落地页点击邀请新用户加入活动按钮PV
     * @param date
     */
    private Map<String,String> getTransformPv(String date,Map<String,String>map){
        // Distinct customers per day and version for notice_succ_2 events, stored under
        // RED_INVITE_COUNT.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv    where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='notice_succ_2'  and pv.CREATE_TIME>='"+date+"'  and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID )T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("RED_INVITE_COUNT",sql);
        return map;
    }
    /**
     * 鳴謝頁領取好友紅包表
     * @param date
     */
    private Map<String,String> getFriendCircleNum4Invite1_share(String date,Map<String,String>map){
        // Raw event count, not distinct customers, for join_succ_notice per day and version, under
        // share_Invite_COUPON2_NUM.
        String sql="SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME, VERSION_DETAIL_ID ,count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='join_succ_notice'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";
        map.put("share_Invite_COUPON2_NUM",sql);
        return map;
    }


    /**
     * 首页领取好友紅包表
     * @param date
     */
    private Map<String,String> getFriendCircleNum4Invite_index(String date,Map<String,String>map){
        // Raw event count for join_fail_notice per day and version, under
        // index_Invite_COUPON2_NUM.
        String sql=" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME, VERSION_DETAIL_ID,count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='join_fail_notice'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";
        map.put("index_Invite_COUPON2_NUM",sql);
        return map;
    }

    /**
     * Distinct customers per day and version with an index_3 event, stored under PAY_COUNT.
     */
    private Map<String,String> getSendFriendNum(String date,Map<String,String>map){
        String sql=" select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,VERSION_DETAIL_ID  from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='index_3'   and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID )T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("PAY_COUNT",sql);
        return map;
    }

    //分享页邀请好友个数
    private Map<String,String> getSendFriendNum4_share(String date,Map<String,String>map){
        // Counts every join_over_notice row per day and version rather than distinct customers,
        // under share_Invite_PAY_COUNT.
        String sql=" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,VERSION_DETAIL_ID,count(1) COUNT  from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='join_over_notice'   and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";
        map.put("share_Invite_PAY_COUNT",sql);
        return map;
    }
    //首页到分享页
    private Map<String,String> getSendFriendNum4_index(String date,Map<String,String>map){
        // Distinct customers per day and version with an index_1 event, stored under
        // index_Invite_PAY_COUNT.
        String sql="select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,VERSION_DETAIL_ID  from t_mall_active_pv pv   where pv.BIND_CODE='"+bindcode+"'  and pv.PAGE='index_1'   and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  )T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("index_Invite_PAY_COUNT",sql);
        return map;
    }

	/**
	 * Returns one page of daily totals for the binding code, newest day first. An empty startTime
	 * or endTime leaves that bound off; both bounds are inclusive, and a null one throws
	 * NullPointerException. count must be positive whenever any day matches, since it divides the
	 * day count; pages 0 and 1 both mean the first page.
	 */
	@Override
    public Record getStatistics(int page, int count,String startTime, String endTime) {
		// {0} is filled by MessageFormat with the select list, and $1 by a plain string replace
		// with the date conditions.
		String sql="SELECT {0} from t_mall_active_total t  where t.BIND_CODE='"+bindcode+"' $1  ";
		// Built apart and inserted after MessageFormat.format runs, so its quotes, including those
		// added by escaping, reach the SQL unchanged.
		String where="";
         if(startTime.length()>0){
             where+=" AND t.CREATE_TIME >= '"+escapeSqlLiteral(startTime)+"' ";
         }
         if(endTime.length()>0) {
             where+=" AND t.CREATE_TIME <= '"+escapeSqlLiteral(endTime)+"' ";
         }
        // quotes are doubled so MessageFormat keeps them literal
        sql=sql.replace("'","''");
		// Selecting the constant 1 and grouping by CREATE_TIME gives one row per stored day, so
		// COUNT1 is the number of days in range, not table rows; 40 rows over 12 days give 12.
		String countSql="SELECT count(1) as COUNT1 from ("+MessageFormat.format(sql,"1").replace("$1",where)+" GROUP BY t.CREATE_TIME) g";
		log.info("sql="+countSql);
		// A count over the derived table returns one row even when nothing matches, giving 0.
		int rowNum = (int)getSqlExecutor_Read().executeRecord(countSql).getInt("COUNT1");
		int page_count = 0;
		// Ceiling division: 23 days with count 10 gives 2 full pages plus 1, so 3; 20 days gives
		// exactly 2. With no days page_count stays 0 and nothing is divided.
		if(rowNum > 0){
			if(rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		// Row offset for LIMIT: page 3 with count 10 gives 20, so days 21 to 30 are read.
		int p = 0;
		if(page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;

		// Each metric is summed over all rows stored for a day, so one output row per day combines
		// the counts of every version and level.
		String col=" t.CREATE_TIME,"+
				"                sum(t.ALL_LEVEL_NUM) ALL_LEVEL_NUM,                "+
				"sum(t.ORALLY_NUM1) ORALLY_NUM1,                "+
				"sum(t.ORALLY_NUM2) ORALLY_NUM2,                "+
				"sum(t.INVITE_COUNT) INVITE_COUNT,                "+
					"sum(t.NO_COUPON_NUM) NO_COUPON_NUM,                 "+
                "sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT,                  "+
				"sum(t.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM,                "+
				"sum(t.COUPON2_NUM) COUPON2_NUM,                "+
				"sum(t.PAY_COUNT) PAY_COUNT,                "+
				"sum(t.INVITE_UV) INVITE_UV,                "+
				"sum(t.SHARE_UV1) SHARE_UV1,                "+
				"sum(t.PRIZE_COUNT) PRIZE_COUNT,                "+
				"sum(t.PAY_CLICK2) PAY_CLICK2,                "+
				"sum(t.NEWS_CLICK) NEWS_CLICK,                "+
				"sum(t.CORPORATE_NUM) CORPORATE_NUM,                "+
				"sum(t.SHARE_UV2) SHARE_UV2,                "+
				"sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,                "+
				"sum(t.PAY_CLICK1) PAY_CLICK1,                "+
				"sum(t.COUPON_NUM1) COUPON_NUM1,                "+
				"sum(t.COUPON_NUM2) COUPON_NUM2,                "+
				"sum(t.COUPON1_NUM) COUPON1_NUM,                "+
				"sum(t.ORDER_CUSTOMER_NUM) ORDER_CUSTOMER_NUM,                "+
				"sum(t.RED_FIRST_PAGE_UV) RED_FIRST_PAGE_UV,                "+
				"sum(t.RED_INVITE_COUNT) RED_INVITE_COUNT,                "+
				"sum(t.RED_CORPORATE_NUM) RED_CORPORATE_NUM,                "+
				"sum(t.RED_SHARE_UV2) RED_SHARE_UV2,                "+
				"sum(t.RED_INVITE_UV) RED_INVITE_UV,                "+
				"sum(t.RED_OTHER_LEVEL_NUM) RED_OTHER_LEVEL_NUM,                "+
				"sum(t.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM,                "+
				"sum(t.RED_SHARE_UV1) RED_SHARE_UV1,                "+
				"sum(t.share_Invite_PAY_COUNT) share_Invite_PAY_COUNT,                "+
				"sum(t.index_Invite_PAY_COUNT) index_Invite_PAY_COUNT,                "+
				"sum(t.share_Invite_COUPON2_NUM) share_Invite_COUPON2_NUM,                "+
				"sum(t.index_Invite_COUPON2_NUM) index_Invite_COUPON2_NUM,                "+
				"sum(t.RED_PRIZE_COUNT) RED_PRIZE_COUNT,                "+
				"sum(t.RED_ALL_LEVEL_NUM) RED_ALL_LEVEL_NUM,                "+
				"sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV ";
		// Formatting turns the doubled quotes back into single ones before the where text is
		// inserted.
		sql = MessageFormat.format(sql,col).replace("$1",where);
		// The offset and page size are ints, so they are appended to the SQL directly.
		sql += " GROUP BY t.CREATE_TIME ORDER BY t.CREATE_TIME desc LIMIT "+p+","+count+" ";
		log.info("统计查询sql="+sql);
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
		Record out_rec = new Record();
		// ROWS_COUNT is the number of days, the same unit the pages are cut in.
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		// A request for page 0 reports page 1, matching the zero offset used above.
		if(page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);
		else
			out_rec.put("CURRENT_PAGE", page);
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", cash);
		return out_rec;
	}

	/**
	 * Doubles each backslash and each single quote so the value stays inside one quoted SQL
	 * literal; a'b becomes a''b and a\ becomes a\\. A null value throws NullPointerException.
	 */
	private static String escapeSqlLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
