/*
 * Builds and runs MySQL reporting queries over activity page-view, order, QR code and coupon
 * tables, rolls the daily counts into activity totals, and reads those totals back in pages. The
 * get*Data and coupon methods only build SQL and store it in a caller's map under a result key.
 * PicPostAcitve and buildData4Active fill such a map, run each entry, and pass each RecordSet with
 * its key to GlobalLogics.getMallActiveVersion().buildActiveTotal4Version. getStatistics and
 * getActiveStatisticsConfigList each return a Record holding the row count, page count, current
 * page, page size and data. addActiveStatisticsConfig writes the configs that buildData4Active
 * later reads.
 */
package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

public class MallActiveCorporateImpl extends SQLExecutorBase implements MallActiveCorporateLogic,Initializable{
    /**
     * MySQL date_format pattern that keeps the year, month and day of a timestamp and replaces the
     * clock with 00:00:00, so all rows of one day fall into the same group. The get*Data and
     * coupon methods use this field, while PicPostAcitve uses its own format parameter of the same
     * name.
     */
    private final String format ="%Y-%m-%d 00:00:00";
    /**
     * 新版活动相关数据统计
     * @param startTime
     * @param endTime
     */
    @Override
    public void PicPostAcitve(String startTime, String endTime,Map<String,String> map,String format)
    {
        //1.图文推文后总浏览量（显示之前累计浏览量「单个活动详情里」）
        //btn_ids=pic_text_num
        String sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID   from t_mall_active_pv  pv  where pv.PAGE='pic_text_num'  " +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"'  " +
                "GROUP BY 'act_scan_code_active',  date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T     " +
                "GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID ";
        // Most PicPostAcitve queries share one pattern. The inner select keeps one row per day
        // bucket, customer and VERSION_DETAIL_ID for the given PAGE within [startTime, endTime).
        // The outer select counts those rows, giving distinct customers per day and version. For
        // example, customer A opening the page three times and customer B once in the same bucket
        // gives two inner rows and COUNT 2. BIND_CODE is the constant 'act_scan_code_active' and
        // LEVEL is 1.
        map.put("ORALLY_NUM1",sql);

        //2.图文推文后浏览量（显示之前累计浏览量「单个活动详情里」）
        //btn_ids=pic_send_friend
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID   from t_mall_active_pv  pv  where pv.PAGE='pic_send_friend'  " +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"'  " +
                "GROUP BY 'act_scan_code_active',  date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T     " +
                "GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID ";
        // Same distinct-customer count per day and version as the entry above, for the
        // pic_send_friend page.
        map.put("ORALLY_NUM2",sql);

        //3.图文推圈子后浏览量（显示之前累计浏览量「单个活动详情里」）
        //btn_ids=pic_share_circle
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,VERSION_DETAIL_ID   from t_mall_active_pv  pv  where pv.PAGE='pic_share_circle'  " +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"'  " +
                "GROUP BY 'act_scan_code_active',  date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,VERSION_DETAIL_ID) T     " +
                "GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID ";
        // Same distinct-customer count for the pic_share_circle page, stored under
        // OTHER_LEVEL_NUM.
        map.put("OTHER_LEVEL_NUM",sql);

        //4.底部导航扫码量
        //btn_ids=pic_scan_num
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,VERSION_DETAIL_ID   from t_mall_active_pv  pv  where pv.PAGE='pic_scan_num' and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"'  " +
                "GROUP BY 'act_scan_code_active',  date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,VERSION_DETAIL_ID) T     " +
                "GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID ";
        // Same distinct-customer count for the pic_scan_num page, stored under INVITE_COUNT.
        map.put("INVITE_COUNT",sql);

        //5.下单约定数
        sql = "SELECT 'act_scan_code_active' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME, 1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from t_mall_customer_qrcode pv  " +
                "where pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"' and pv.active_no='3091558013518851627' " +
                " GROUP BY 'act_scan_code_active',  date_format(pv.CREATE_TIME,'"+format+"'),VERSION_DETAIL_ID";
        // Unlike the page-view entries, this counts t_mall_customer_qrcode rows directly for the
        // fixed active_no literal. Every row created in the window counts once, with no customer
        // deduplication.
        map.put("PAY_COUNT",sql);
        //5.总下单约定数
        sql = "SELECT 'act_scan_code_active' BIND_CODE, date_format(om.CREATE_TIME,'"+format+"') CREATE_TIME, 1 LEVEL,q.VERSION_DETAIL_ID,count(1) COUNT from " +
                "  t_mall_order_main om  join t_mall_customer_qrcode q on q.bind_code=om.BIND_CODE " +
                " where  om.ACTIVE_NO='3091558013518851627'  and om.`STATUS`>=3  and om.`STATUS`<=16 and om.CREATE_TIME>='"+startTime+"' and om.CREATE_TIME<'"+endTime+"' " +
                "GROUP BY date_format(om.CREATE_TIME,'"+format+"'),q.VERSION_DETAIL_ID";
        // Counts orders of the fixed ACTIVE_NO whose STATUS lies in 3..16 inclusive. Each order is
        // credited to the VERSION_DETAIL_ID of the customer QR code that shares its bind code, and
        // an order matching several qrcode rows counts once per match.
        map.put("PAY_ALL_COUNT",sql);
        //6.首页UV
        sql = " SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from ( SELECT 'act_scan_code_active' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv where pv.PAGE='/active/act_scan_code/index.html'  and pv.BIND_CODE='06d078f22473480088576d9220338c35'" +
                "  and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"' " +
                " GROUP BY 'act_scan_code_active' ,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T " +
                "   GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID ";
        // Distinct customers per day and version on the index page, restricted to one fixed
        // BIND_CODE literal as well as the page.
        map.put("FIRST_PAGE_UV",sql);

        //7.新客渗透次数
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID   from t_mall_active_pv  pv  where pv.PAGE='pic_new_user'  " +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"'  " +
                "GROUP BY 'act_scan_code_active',  date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T     " +
                "GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID ";
        // Distinct customers per day and version for the pic_new_user event, stored under
        // SUBSCRIBE_COUNT.
        map.put("SUBSCRIBE_COUNT",sql);

        //8.分享至朋友圈uv
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv  where pv.PAGE='/active/act_scan_code/friend.html' " +
                " and pv.BIND_CODE='06d078f22473480088576d9220338c35' " +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"' " +
                " GROUP BY 'act_scan_code_active', date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T " +
                "  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID";
        // Distinct customers per day and version on friend.html, for the same fixed bind code.
        map.put("SHARE_UV1",sql);


        //9.指定限时红包扫码uv
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from(SELECT 'act_scan_code_active' BIND_CODE," +
                "date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv where pv.PAGE='activatedCoupon' " +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"' " +
                " GROUP BY 'act_scan_code_active', date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,VERSION_DETAIL_ID) T " +
                "  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID";
        // Distinct customers per day and version for activatedCoupon, with no bind code filter.
        map.put("PAY_CLICK1",sql);

        //10.优惠券总领取数
        sql ="  SELECT 'act_scan_code_active' BIND_CODE, date_format(c.CREATE_TIME,'"+format+"') CREATE_TIME,c.VERSION_DETAIL_ID,1 LEVEL,count(1) COUNT from t_mall_cashticket_customer c  " +
                "where  c.BIND_CODE='06d078f22473480088576d9220338c35'   and c.CREATE_TIME>='"+startTime+"' and c.CREATE_TIME<'"+endTime+"' " +
                " GROUP BY c.VERSION_DETAIL_ID,date_format(c.CREATE_TIME,'"+format+"')";
        // Counts t_mall_cashticket_customer rows for the fixed bind code, grouped by version and
        // day. There is no customer deduplication and no status filter, unlike getTakedCoupon.
        map.put("PAY_CLICK2",sql);

        //11.红包首页点击
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv where pv.PAGE='/active/act_scan_code/index_share.html' " +
                " and pv.BIND_CODE='06d078f22473480088576d9220338c35' " +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"'  GROUP BY 'act_scan_code_active', date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T where T.BIND_CODE<>''" +
                "  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID ";
        // Distinct customers per day and version on index_share.html for the fixed bind code.
        map.put("COUPON_NUM2",sql);


        //12.优惠券使用次数
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv where pv.PAGE='/active/act_scan_code/buy.html' " +
                " and pv.BIND_CODE='06d078f22473480088576d9220338c35' " +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"'  GROUP BY 'act_scan_code_active', date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T where T.BIND_CODE<>''" +
                "  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID ";
        // Distinct customers per day and version on buy.html for the fixed bind code, stored under
        // CASH_USED_COUNT.
        map.put("CASH_USED_COUNT",sql);


        //13.优惠券使用次数(from=first)
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from" +
                "(SELECT 'act_scan_code_active' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv  where pv.PAGE='scanbuybtn' and pv.BIND_CODE='06d078f22473480088576d9220338c35'" +
                "  and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"' " +
                " GROUP BY 'act_scan_code_active', date_format(pv.CREATE_TIME,'"+format+"') ,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID";
        // Distinct customers per day and version for the scanbuybtn event, stored under
        // CASH_USED_COUNT_FIRST.
        map.put("CASH_USED_COUNT_FIRST",sql);

        //14.优惠券领取按钮点击
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from" +
                "(SELECT 'act_scan_code_active' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv  where pv.PAGE ='/topay.html'  and pv.BIND_CODE='06d078f22473480088576d9220338c35'" +
                "  and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"' " +
                " GROUP BY 'act_scan_code_active', date_format(pv.CREATE_TIME,'"+format+"') ,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID";
        // Distinct customers per day and version on /topay.html for the fixed bind code, stored
        // under COUPON_NUM1.
        map.put("COUPON_NUM1",sql);

        //15.优惠券按钮点击
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from" +
                "(SELECT 'act_scan_code_active' BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv  where pv.PAGE ='pay_btn'  and pv.BIND_CODE='06d078f22473480088576d9220338c35'" +
                "  and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"' " +
                " GROUP BY 'act_scan_code_active', date_format(pv.CREATE_TIME,'"+format+"') ,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID";
        // Distinct customers per day and version for the pay_btn event, stored under COUPON1_NUM.
        map.put("COUPON1_NUM",sql);


        //16.活动订阅页UV
        sql =  " SELECT  'act_scan_code_active' BIND_CODE,  COUNT(DISTINCT t.CUSTOMER_ID) COUNT, DATE_FORMAT(t.CREATE_TIME,'"+format+"') CREATE_TIME, 1  LEVEL,  VERSION_DETAIL_ID" +
                "  FROM t_mall_active_pv t WHERE t.PAGE = 'pic_active_order_push'  AND t.CREATE_TIME >= '"+startTime+"'   AND t.CREATE_TIME <= '"+endTime+"'" +
                " GROUP BY VERSION_DETAIL_ID";
        // Counts distinct customers over the whole window, giving one row per VERSION_DETAIL_ID
        // rather than one per day. The end bound here uses <=, so a row stamped exactly at endTime
        // is included.
        map.put("NEW_SUBSCRIBE_PAGE_UV",sql);

        //17.推图文点击
        sql =  " SELECT  'act_scan_code_active' BIND_CODE,  COUNT(DISTINCT t.CUSTOMER_ID) COUNT, DATE_FORMAT(t.CREATE_TIME,'"+format+"') CREATE_TIME, 1  LEVEL,  VERSION_DETAIL_ID " +
                " FROM t_mall_active_pv t WHERE t.PAGE = 'pic_text_num_invite'  AND t.CREATE_TIME >= '"+startTime+"'   AND t.CREATE_TIME < '"+endTime+"'" +
                " GROUP BY VERSION_DETAIL_ID";
        // Same per-version distinct count for pic_text_num_invite, but with an exclusive end
        // bound.
        map.put("NEWS_CLICK",sql);

        //18.新客约定数
        sql = "SELECT 'act_scan_code_active' BIND_CODE, date_format(om.CREATE_TIME,'"+format+"') CREATE_TIME, 1 LEVEL,q.VERSION_DETAIL_ID,count(1) COUNT from " +
                "  t_mall_order_main om  join t_mall_customer_qrcode q on q.bind_code=om.BIND_CODE " +
                " where  om.ACTIVE_NO='3091558013518851627'  and om.`STATUS`>=3 " +
                " and om.`STATUS`<=16 and om.CREATE_TIME>='"+startTime+"' and om.CREATE_TIME<'"+endTime+"' " +
                "and not EXISTS (SELECT 1 from t_mall_order_main omm  where omm.CUSTOMER_ID=om.CUSTOMER_ID  and omm.CREATE_TIME<om.CREATE_TIME  and omm.CHANNEL_ID=1 and omm.ORDER_CLASS=1 ) " +
                " GROUP BY date_format(om.CREATE_TIME,'"+format+"'),q.VERSION_DETAIL_ID";
        // Same order count as PAY_ALL_COUNT, but it keeps an order only when its customer has no
        // earlier order with CHANNEL_ID 1 and ORDER_CLASS 1. That earlier order need not belong to
        // this activity.
        map.put("LIMIT_ACTIVE_NUM",sql);

        // Runs every entry in the map, including any the caller put there before this call. Each
        // key is also the statistic name passed to buildActiveTotal4Version, and many keys match
        // columns summed in getStatistics. Iteration order is whatever the caller's map gives.
        for (Map.Entry<String, String> m:map.entrySet()) {
            log.info("图片活动统计:"+m.getKey()+":"+m.getValue()+";");
            // Nothing in this method catches exceptions, so a failing query or build call stops
            // the remaining entries and the INVITE_UV update below.
            GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(this.getSqlExecutor_Read().executeRecordSet(m.getValue()),m.getKey());
        }
        /**
         * 小占拾扫码总量
         */
        sql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,count(1) COUNT from " +
                "(SELECT 'act_scan_code_active' BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME," +
                " 1 LEVEL,pv.CUSTOMER_ID from t_mall_active_pv pv  where  pv.PAGE='xiaozhanshi_btn'" +
                " and pv.CREATE_TIME>='"+startTime+"' and pv.CREATE_TIME<'"+endTime+"'  GROUP BY 'act_scan_code_active',  date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID) T     " +
                "GROUP BY BIND_CODE, CREATE_TIME ";
        // This query groups by day bucket. COUNT is read from the single Record that executeRecord
        // returns, through a different read executor than the loop above, and then narrowed to
        // int.
        long db_num=this.getSqlExecutorExtend_Read().executeRecord(sql).getInt("COUNT");
        int total= (int) db_num;
        // Writes the total into INVITE_UV of the 'act_scan_code_active' total row whose
        // CREATE_TIME equals startTime. If no row matches, nothing changes and no row is inserted.
        String sql_update=" UPDATE t_mall_active_total set INVITE_UV="+total+" where BIND_CODE='act_scan_code_active' and CREATE_TIME='"+startTime+"'  ";
        this.getSqlExecutorExtend().executeUpdate(sql_update);
    }

    @Override
    public void getUvData(String date,Map<String,String> map ,int activeType,String name,String page){
        // Builds, without running it, a daily distinct-customer count per BIND_CODE for one PAGE
        // across all activities of activeType, covering [date, date + 1 day). The page goes
        // through quoteLiteral, while date is spliced in quotes as given. The result columns are
        // BIND_CODE, CREATE_TIME and COUNT only.
        String sql = "select BIND_CODE,date_format(CREATE_TIME,'"+format+"') CREATE_TIME,count(1) COUNT from " +
                "(SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID" +
                " from t_mall_active_pv pv  JOIN t_mall_active_qrcode q  on q.BIND_CODE=pv.BIND_CODE  " +
                "JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO    where  a.ACTIVE_TYPE="+activeType+"  and pv.PAGE="+quoteLiteral(page)+"  " +
                "and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID) t " +
                " group by BIND_CODE,CREATE_TIME ";
        // A later call with the same name replaces this query in the map.
        map.put(name,sql );
      }

    @Override
    public void getPvData(String date,Map<String,String> map ,int activeType,String name,String page){
        // Counts raw page-view rows per bind code and day for the page and activity type over one
        // day, so repeated visits by one customer each count. VERSION_DETAIL_ID comes back as an
        // empty string.
        String sql = "SELECT pv.BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID," +
                "count(1) COUNT  from t_mall_active_pv pv  " +
                " JOIN t_mall_active_qrcode q  on q.BIND_CODE=pv.BIND_CODE  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO    where" +
                " a.ACTIVE_TYPE="+activeType+"  and pv.PAGE ='"+page+"'  and pv.CREATE_TIME>='"+date+"' " +
                "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') ";
        map.put(name,sql);
    }

    @Override
    public void getPayData(String date,Map<String,String> map ,int activeType,String name){
        // Counts orders with status exactly 16 per bind code and day for the activity type, over
        // [date, date + 1 day).
        String sql = "SELECT om.BIND_CODE, date_format(om.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID," +
                "count(1) COUNT  from t_mall_order_main om JOIN t_mall_active_qrcode q  on q.BIND_CODE=om.BIND_CODE " +
                " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO    where  a.ACTIVE_TYPE="+activeType+"  " +
                "and om.CREATE_TIME>='"+date+"' and om.CREATE_TIME<date_add('"+date+"',interval +1 day) and om.status=16 " +
                " GROUP BY om.BIND_CODE,date_format(om.CREATE_TIME,'"+format+"') ";
        map.put(name,sql);
    }

    @Override
    public void getTakedCoupon(String date,Map<String,String> map ,int activeType,String name){
        // Counts coupon rows with status 1 or 2 per bind code and day for the activity type.
        String sql = "select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID, " +
                "count(1) COUNT  from t_mall_cashticket_customer pv " +
                " JOIN t_mall_active_qrcode q  on q.BIND_CODE=pv.BIND_CODE  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO    where  a.ACTIVE_TYPE="+activeType+"  and " +
                " pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)    and pv.status in(1,2)" +
                "  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"')";
        map.put(name,sql);
    }

    @Override
    public void getUsedCoupon(String date,Map<String,String> map ,int activeType,String name){
        // Same joins and window as getTakedCoupon but with status 2 only. For the same inputs, its
        // count per bind code and day never exceeds the taken count.
        String sql = "select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL, '' VERSION_DETAIL_ID," +
                " count(1) COUNT  from t_mall_cashticket_customer pv  " +
                "JOIN t_mall_active_qrcode q  on q.BIND_CODE=pv.BIND_CODE " +
                " JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO    where  a.ACTIVE_TYPE="+activeType+"  and" +
                "  pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)    and pv.status =2" +
                "  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"')";
        map.put(name,sql);
    }


    @Override
    public Record getStatistics(int page,int count,String startTime,String endTime,int activeType){
        // {0} is a MessageFormat placeholder for the select list and $1 marks where the date
        // filter goes. The same template feeds both the count query and the page query.
        String sql = "SELECT {0} from t_mall_active_total t " +
                " JOIN t_mall_active_qrcode q  on q.BIND_CODE=t.BIND_CODE  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO " +
                " where a.ACTIVE_TYPE="+activeType+"  $1  ";
        String where = "";
        // startTime and endTime must be non-null, and an empty string drops that bound. Both
        // bounds are inclusive.
        if (startTime.length() > 0)
            where += " AND t.CREATE_TIME >= " + quoteLiteral(startTime) + " ";
        if (endTime.length() > 0)
            where += " AND t.CREATE_TIME <= " + quoteLiteral(endTime) + " ";
        sql = sql.replace("$1", where);
        // MessageFormat treats a single quote as an escape, so every quote here, including those
        // quoteLiteral added, is doubled. Formatting then turns each pair back into one quote: "
        // >= 'x'" becomes " >= ''x''" and formats back to " >= 'x'".
        sql = sql.replace("'", "''");
        log.info("sql="+ MessageFormat.format(sql, "count(1) as COUNT1"));
        // Counts result groups rather than raw rows. The template formatted with 1 is grouped by
        // QRCODE_NAME and CREATE_TIME and wrapped in an outer count, so rowNum equals the number
        // of rows the paged query can return.
        int rowNum = (int) this.getSqlExecutor_Read().executeRecord("SELECT count(1) as COUNT1 from (" + MessageFormat.format(sql, "1") + " GROUP BY q.QRCODE_NAME,t.CREATE_TIME) g").getInt("COUNT1");
        //业务记录总数||分页总数
        int page_count = 0;
        // Ceiling division: 25 rows with count 10 gives 25 % 10 = 5, so 25/10 + 1 = 3 pages, and
        // 20 rows gives exactly 2. count must be non-zero when rows exist, or the modulo throws
        // ArithmeticException.
        if(rowNum > 0){
            if(rowNum % count == 0){
                page_count = rowNum/count;
            }else{
                page_count = rowNum/count + 1;
            }
        }
        // Pages are 1-based, and page 0 is treated like page 1. For page 3 and count 10, the
        // offset is (3 - 1) * 10 = 20.
        int p = 0;
        if(page == 0 || page == 1){
            p = 0;
        }else{
            p = (page -1)*count;
        }
        // Each metric is summed per QR code name and day. Total rows from different bind codes
        // whose QR codes share a name are merged into one output row.
        String  col=" q.QRCODE_NAME,t.CREATE_TIME," +
                "                 sum(t.ALL_LEVEL_NUM) ALL_LEVEL_NUM," +
                "                sum(t.ORALLY_NUM1) ORALLY_NUM1," +
                "                sum(t.ORALLY_NUM2) ORALLY_NUM2," +
                "                sum(t.INVITE_COUNT) INVITE_COUNT," +
                "                sum(t.NO_COUPON_NUM) NO_COUPON_NUM," +
                "                 sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT," +
                "                  sum(t.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM," +
                "                sum(t.COUPON2_NUM) COUPON2_NUM," +
                "                sum(t.PAY_COUNT) PAY_COUNT," +
                "                sum(t.INVITE_UV) INVITE_UV," +
                "                sum(t.SHARE_UV1) SHARE_UV1," +
                "                sum(t.PRIZE_COUNT) PRIZE_COUNT," +
                "                sum(t.PAY_CLICK2) PAY_CLICK2," +
                "                sum(t.NEWS_CLICK) NEWS_CLICK," +
                "                sum(t.CORPORATE_NUM) CORPORATE_NUM," +
                "                sum(t.SHARE_UV2) SHARE_UV2," +
                "                sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT," +
                "                sum(t.PAY_CLICK1) PAY_CLICK1," +
                "                sum(t.COUPON_NUM1) COUPON_NUM1," +
                "                sum(t.COUPON_NUM2) COUPON_NUM2," +
                "                sum(t.COUPON1_NUM) COUPON1_NUM," +
                "                sum(t.ORDER_CUSTOMER_NUM) ORDER_CUSTOMER_NUM," +
                "                sum(t.RED_FIRST_PAGE_UV) RED_FIRST_PAGE_UV," +
                "                sum(t.RED_INVITE_COUNT) RED_INVITE_COUNT," +
                "                sum(t.RED_CORPORATE_NUM) RED_CORPORATE_NUM," +
                "                sum(t.RED_SHARE_UV2) RED_SHARE_UV2," +
                "                sum(t.RED_INVITE_UV) RED_INVITE_UV," +
                "                sum(t.RED_OTHER_LEVEL_NUM) RED_OTHER_LEVEL_NUM," +
                "                sum(t.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM," +
                "                sum(t.RED_SHARE_UV1) RED_SHARE_UV1," +
                "                sum(t.share_Invite_PAY_COUNT) share_Invite_PAY_COUNT," +
                "                sum(t.index_Invite_PAY_COUNT) index_Invite_PAY_COUNT," +
                "                sum(t.share_Invite_COUPON2_NUM) share_Invite_COUPON2_NUM," +
                "                sum(t.index_Invite_COUPON2_NUM) index_Invite_COUPON2_NUM," +
                "                sum(t.RED_PRIZE_COUNT) RED_PRIZE_COUNT," +
                "                sum(t.RED_ALL_LEVEL_NUM) RED_ALL_LEVEL_NUM," +
                "                sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV ";
        // Fills {0} with the column list and turns the doubled quotes back into single ones.
        // Argument text is not reparsed by MessageFormat, so col is kept exactly as written.
        sql = MessageFormat.format(sql,col);
        // Newest days come first. p and count are joined by string concatenation, so large offsets
        // get no locale digit grouping, which MessageFormat would add to numbers.
        sql = sql + " GROUP BY q.QRCODE_NAME,t.CREATE_TIME ORDER BY t.CREATE_TIME desc LIMIT "+p+","+count+" ";
        log.info("统计查询sql="+sql);
        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT",rowNum); //总记录数
        out_rec.put("PAGE_COUNT",page_count); //总页数
        // Reports 1 as the current page for page 0, matching the offset rule above.
        if(page == 0 || page == 1){
            out_rec.put("CURRENT_PAGE",1); //当前页
        }else{
            out_rec.put("CURRENT_PAGE",page); //当前页
        }
        out_rec.put("PAGE_SIZE",count); //每页条数
        out_rec.put("DATAS",cash);
        return out_rec;
    }

    /**
     * 添加活动统计配置
     * @param record
     * @return
     */
    @Override
    public boolean addActiveStatisticsConfig(Record record) {
        // Looks up the activity by bind code to take its ACTIVE_TYPE, which is stored with the
        // config. "0" is used when the looked-up record lacks it.
        Record result = GlobalLogics.getMallActiveLogic().getActiveByBindCodeOrActiveBindCode(record.getString("bindcode",""));
        String sql = "";
        // A missing ID or "0" means a new config and takes the INSERT branch; any other ID updates
        // that row.
        if("0".equals(record.getString("ID","0"))){
            sql = " INSERT INTO t_mall_statistics_config" +
                    "   (PAGE,KEY_NAME,REMARK,BIND_CODE,STATUS,ACTIVE_TYPE)   " +
                    " VALUES   " +
                    " ({0},{1},{2},{3},{4},{5}) ";
            // STATUS is always 1 on insert. Text fields pass through quoteLiteral, while
            // ACTIVE_TYPE, a string from the lookup, is inserted without quotes. Passing 1 as a
            // number formats as plain 1, and quoted argument text stays intact because
            // MessageFormat does not reparse arguments.
            sql =  MessageFormat.format(sql,quoteLiteral(record.getString("page","")),
                    quoteLiteral(record.getString("key","")),quoteLiteral(record.getString("remark","")),
                    quoteLiteral(record.getString("bindcode","")),1,result.getString("ACTIVE_TYPE","0"));
        }else{
            sql = "  UPDATE t_mall_statistics_config " +
                    "  SET " +
                    "   PAGE = {0}," +
                    "   KEY_NAME = {1}," +
                    "   BIND_CODE = {2}," +
                    "   STATUS = {3}," +
                    "   ACTIVE_TYPE = {4}" +
                    "   WHERE ID = {5} " ;
            // The update sets PAGE, KEY_NAME, BIND_CODE, STATUS back to 1 and ACTIVE_TYPE, but
            // leaves REMARK unchanged. The ID is compared as a quoted string literal.
            sql =  MessageFormat.format(sql,quoteLiteral(record.getString("page","")),
                    quoteLiteral(record.getString("key","")),quoteLiteral(record.getString("bindcode","")),
                    1,result.getString("ACTIVE_TYPE","0"),
                    quoteLiteral(record.getString("ID")));
        }
        // Returns true when the statement reports at least one affected row. An update whose ID
        // matches no row returns false.
        return this.getSqlExecutorExtend().executeUpdate(sql)>=1;
    }

    /**
     * Wraps a value in single quotes for splicing into SQL. Null becomes '', and backslashes are
     * doubled before single quotes are; for example, a\b'c becomes 'a\\b''c'.
     */
    private static String quoteLiteral(String value) {
        String text = value == null ? "" : value;
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * 获取活动统计列表
     * @param page
     * @param count
     * @param bindcode
     * @return
     */
    @Override
    public Record getActiveStatisticsConfigList(int page, int count, String bindcode) {
        // Uses the same template scheme as getStatistics, except that the filter is supplied as
        // MessageFormat argument {1} instead of being spliced in before the quote doubling.
        String sql = "SELECT {0} from t_mall_statistics_config t " +
                " JOIN t_mall_active_qrcode q  on q.BIND_CODE=t.BIND_CODE  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO " +
                " where 1=1 $1 ";
        String where = "";
        if (bindcode.length() > 0)
            where += " AND t.BIND_CODE = " + quoteLiteral(bindcode) + " ";
        // Because where is passed as an argument, the quotes quoteLiteral added are not doubled
        // and reach the SQL unchanged.
        sql = sql.replace("$1", "{1}");
        sql = sql.replace("'", "''");
        log.info("sql="+ MessageFormat.format(sql, "count(1) as COUNT1", where));
        // Counts plain joined rows with no grouping, matching the ungrouped list query below.
        // Configs whose bind code has no matching QR code or activity are dropped by the inner
        // joins from both the count and the list.
        int rowNum = (int) this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1", where)).getInt("COUNT1");
        //业务记录总数||分页总数
        int page_count = 0;
        if(rowNum > 0){
            if(rowNum % count == 0){
                page_count = rowNum/count;
            }else{
                page_count = rowNum/count + 1;
            }
        }
        int p = 0;
        if(page == 0 || page == 1){
            p = 0;
        }else{
            p = (page -1)*count;
        }
        // Lists every config column plus the QR code and activity names, newest ID first.
        String  col=" q.QRCODE_NAME,a.ACTIVE_NAME,t.*  ";
        sql = MessageFormat.format(sql,col,where);
        sql = sql +"  ORDER BY t.ID desc LIMIT "+p+","+count+" ";
        log.info("统计查询sql="+sql);
        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT",rowNum); //总记录数
        out_rec.put("PAGE_COUNT",page_count); //总页数
        if(page == 0 || page == 1){
            out_rec.put("CURRENT_PAGE",1); //当前页
        }else{
            out_rec.put("CURRENT_PAGE",page); //当前页
        }
        out_rec.put("PAGE_SIZE",count); //每页条数
        out_rec.put("DATAS",cash);
        return out_rec;
    }

    @Override
    public RecordSet getinformation_schema4Table(String tableName) {
        // Reads column metadata for the named table from information_schema using a bound
        // parameter. The filter is on table_name only, so same-named tables in other schemas also
        // add rows.
        String sql = "select c.COLUMN_NAME,c.COLUMN_KEY,c.COLUMN_COMMENT,c.COLUMN_TYPE from information_schema.COLUMNS c " +
                "where c.table_name = ? ";
      return   this.getSqlExecutorExtend_Read().query(sql, tableName);

    }

    @Override
    public void buildData4Active(String date) {
        // Reads all statistics configs, newest ID first, and turns each into one UV query through
        // getUvData, keyed by KEY_NAME. Configs sharing a KEY_NAME overwrite each other, so the
        // last one put, the lowest ID, wins. For example, IDs 7 and 3 both named X leave only
        // config 3's query.
        String sql = " SELECT * from t_mall_statistics_config c ORDER BY c.ID desc";
        RecordSet recordSet = this.getSqlExecutorExtend_Read().executeRecordSet(sql);
        // HashedMap iterates in hash order, not insertion order, so the queries run in no fixed
        // order.
        Map<String,String> map = new HashedMap();
       for (Record item:recordSet) {
            // A missing ACTIVE_TYPE, KEY_NAME or PAGE falls back to 0 or an empty string.
            this.getUvData(date,map,item.getInteger("ACTIVE_TYPE",0),item.getString("KEY_NAME",""),item.getString("PAGE",""));
        }
        // The try wraps the whole loop, so the first failing query or build call is logged and the
        // remaining keys for this date are skipped.
        try {
            for (Map.Entry<String, String> m:map.entrySet()) {
                log.info("配置活动统计:"+m.getKey()+":"+m.getValue()+";");
                // Each result set goes to buildActiveTotal4Version under its config's KEY_NAME.
                GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(this.getSqlExecutor_Read().executeRecordSet(m.getValue()),m.getKey());
            }
        }catch (Exception e){
            log.error("配置活动统计,"+e.getMessage());
        }

    }
}
