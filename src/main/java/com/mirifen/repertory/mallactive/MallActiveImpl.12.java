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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {

    @Override
    public Record commitAnswer(String customerId, String bindCode, String questionId, String answerId) {
        List<String> sql = new ArrayList<>();
        String qid = escapeSql(questionId);
        String cid = escapeSql(customerId);
        String aid = escapeSql(answerId);

        Record r = getSqlExecutor_Read().executeRecord("select ID,SEQUENCE,QUESTION from t_mall_questionnew where ID='" + qid + "'", 600);
        if (r.size() == 0) {
            return Record.of("status", 0, "message", "问题不存在");
        }
        Record answer = getSqlExecutor_Read().executeRecord("select ANSWER_ID,QUESTION_ID,ORDERS,ANSWER,DESCRIPTION from  t_mall_answer where RIGHT_ANSWER=1 and QUESTION_ID='" + qid + "'", 600);
        if (answer.size() == 0) {
            return Record.of("status", 0, "message", "答案不存在");
        }
        // The stored correct answer is compared with the raw answerId, not the escaped one; a
        // wrong answer returns status 0 with the explanation text and writes nothing.
        if (!answer.getString("ANSWER_ID", "").equals(answerId)) {
            return Record.of("status", 0, "message", answer.getString("DESCRIPTION"));
        }

        // Answering the same question correctly again returns status 1 without a second insert and
        // without updating the cache.
        if (exists("select 1 from t_mall_customer_answer where CUSTOMER_ID='" + cid + "' and QUESTION_ID='" + qid + "' and ANSWER_ID='" + aid + "'")) {
            return Record.of("status", 1, "message", answer.getString("DESCRIPTION"));
        }
        sql.add("insert into t_mall_customer_answer(CUSTOMER_ID,QUESTION_ID,SEQUENCE,ANSWER_ID,CREATE_TIME,IS_SEND_CASHTICKET)values('" + cid + "','" +
                qid + "'," + r.getInt("SEQUENCE") + ",'" + aid + "','" + DateUtils.now() + "',0)");

        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
        if (result.success()) {
            // The cache keeps the SEQUENCE of the last question answered correctly, and only after
            // the insert has committed.
            SpyMemcachedUtil.getInstance().put("mirifen_12question_" + customerId, String.valueOf(r.getInt("SEQUENCE")));
        }

        // Status 2 is returned only when the question with SEQUENCE 12 or higher is newly stored;
        // a repeat answer stops at the check above and returns 1.
        if (r.getInt("SEQUENCE") >= 12 && result.success()) {
            return Record.of("status", 2, "message", answer.getString("DESCRIPTION"));
        }
        return Record.of("status", 1, "message", answer.getString("DESCRIPTION"));
    }

    @Override
    public Record send12QestionCashTicket(String customerId, String bindCode) {
        int isSendCashTicket = 0;
        String cid = escapeSql(customerId);
        String sql = "select max(ca.SEQUENCE) from t_mall_customer_answer  ca " +
                "JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID  where q.CLASS=1 and customer_id='" + cid + "'";

        // The largest answered SEQUENCE in CLASS 1 stands in for the number of questions answered,
        // so it only matches a real count when sequences run 1..N without gaps.
        long count = getSqlExecutor_Read().executeIntScalar(sql, 0L);
        // Falls back to 500 when the count comes back empty, so a failed lookup does not unlock
        // the ticket.
        long num = getSqlExecutorExtend_Read().executeIntScalar("SELECT count(1) from t_mall_questionnew q "
                + " where q.`STATUS`=1 and q.CLASS=1", 500L);

        if (count >= num) {
            // The ticket is sent before the flag is stored; IS_SEND_CASHTICKET is written but
            // never read here, so nothing in this method stops a second send.
            ServiceResult result = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindCode);
            if (result.success()) {
                getSqlExecutorExtend().updateWithTrans("update t_mall_customer_answer set IS_SEND_CASHTICKET=1  where customer_id='" + cid + "'");
                return Record.of("status", 1, "message", "");
            } else
                return Record.of("status", 0, "message", result.getFirstErrorMessage());
        } else {
            return Record.of("status", 0, "message", "请答问12个问题后领取");
        }

    }

    @Override
    public Record getActiveAnalysisLayer(Context ctx, String activeNo, String startTime, String endTime, int page, int count) {
        
        String sql0 = "select {0} from(\n" +
                "select t1.CREATE_TIME,t1.QRCODE_CLASS,CASE when `LEVEL` in(1,2) then 1 else 2 end LEVEL,CASE when `LEVEL` in(1,2) then (sum(t1.FIRST_PAGE_UV)/sum(t1.SUCCESS_SHARE_COUNT)) else (sum(t1.FIRST_PAGE_UV)/(t1.INVITE__PAGE_SHARE_COUNT)) end dkl, sum(t1.FIRST_PAGE_UV) FIRST_PAGE_UV,(sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.PAY_CLICK1)/sum(t1.PAY_CLICK2)*100 bdyzhl,sum(t1.PAY_ALL_COUNT)/sum(t1.PAY_CLICK1)*100 zfzhl,(sum(t1.PAY_ALL_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,sum(t1.PAY_ALL_COUNT) gms,(sum(INVITE__PAGE_SHARE_COUNT))/(sum(PAY_ALL_COUNT))*100 yqyzhl,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_ALL_COUNT))*100 shiyzhl ,sum(t1.CASH_USED_COUNT) sys,sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs ,sum(t1.PRIZE_COUNT) PRIZE_COUNT  from t_mall_active_citytotal t1  where t1.CITY_ID=-1 $1\n" +
                " GROUP BY t1.CREATE_TIME,t1.QRCODE_CLASS,CASE when `LEVEL` in(1,2) then 1 else 2 end ) t2 ";

        String where = "";
        String sqlSuccess="select t1.CREATE_TIME,t1.QRCODE_CLASS,LEVEL,sum(t1.INVITE__PAGE_SHARE_COUNT) INVITE__PAGE_SHARE_COUNT from t_mall_active_citytotal t1  where t1.CITY_ID=-1 $1\n" +
                " GROUP BY t1.CREATE_TIME,t1.QRCODE_CLASS,LEVEL ";
        startTime = escapeSql(startTime);
        endTime = escapeSql(endTime);
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + startTime + "' ";
        }
        if (endTime.length() > 0) {
            where += " AND t1.CREATE_TIME <= '" + endTime + "' ";
        }

        sql0 = sql0.replace("$1", where);
        sqlSuccess = sqlSuccess.replace("$1", where)+" ORDER BY CREATE_TIME desc,QRCODE_CLASS,LEVEL";

         /*
        * 分页查询
        */
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");

        int page_count = 0;
        if (rowNum > 0) {
            // Rounds up, e.g. 25 rows with count 10 gives 3 pages; count must not be zero or the
            // modulo throws.
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }

        String soldListColumn = "t2.* ";
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        // Pages 0 and 1 both map to offset 0; any other page n skips (n-1)*count rows, e.g. page 3
        // with count 10 starts at row 20.
        if (page == 0 || page == 1)
            p = 0;
        else
            p = (page - 1) * count;
        sql += " ORDER BY CREATE_TIME desc,QRCODE_CLASS,LEVEL LIMIT " + p + "," + count + " ";
        RecordSet recs = getSqlExecutor_Read().executeRecordSet(sql, null);
        RecordSet recsSuccess= getSqlExecutor_Read().executeRecordSet(sqlSuccess, null);
        for (Record r : recs) {
            if(r.getInt("LEVEL")==2){
                // Rows with LEVEL 2 cover every raw LEVEL above 2 grouped together, so dkl is
                // worked out again from the per-LEVEL share counts in sqlSuccess instead of the
                // single value the outer query picked.
                RecordSet rr=recsSuccess.find0("CREATE_TIME",r.getString("CREATE_TIME")).find0("QRCODE_CLASS",r.getInt("QRCODE_CLASS"));
                if(rr!=null&&rr.size()>0){
                    // Drops the last matching row before summing, so the divisor is the share
                    // count of every LEVEL row except the last one found for that date and
                    // QRCODE_CLASS.
                    rr.remove(rr.size()-1);
                    r.put("dkl",r.getFloat0("FIRST_PAGE_UV")/rr.sumFloat("INVITE__PAGE_SHARE_COUNT"));
                }
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1)
            out_rec.put("CURRENT_PAGE", 1);
        else
            out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }

    @Override
    public Record getActiveAnalysisLayer1(Context ctx, String activeNo, String startTime, String endTime, int page, int count) {

        String sql0 = "select {0} from(\n" +
                "select t1.CREATE_TIME,t1.QRCODE_CLASS,CASE when `LEVEL` in(1,2) then 1 else LEVEL-1 end LEVEL,sum(t1.FIRST_PAGE_UV) FIRST_PAGE_UV,(sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.PAY_CLICK1)/sum(t1.PAY_CLICK2)*100 bdyzhl,sum(t1.PAY_ALL_COUNT)/sum(t1.PAY_CLICK1)*100 zfzhl,(sum(t1.PAY_ALL_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,sum(t1.PAY_ALL_COUNT) gms,(sum(INVITE__PAGE_SHARE_COUNT))/(sum(PAY_ALL_COUNT))*100 yqyzhl,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_ALL_COUNT))*100 shiyzhl ,sum(t1.CASH_USED_COUNT) sys,sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs  from t_mall_active_citytotal t1  where t1.CITY_ID=-1 $1\n" +
                " GROUP BY t1.CREATE_TIME,t1.QRCODE_CLASS ,CASE when `LEVEL` in(1,2) then 1 else LEVEL-1 end) t2 ";

        String where = "";
        startTime = escapeSql(startTime);
        endTime = escapeSql(endTime);
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + startTime + "' ";
        }
        if (endTime.length() > 0) {
            where += " AND t1.CREATE_TIME <= '" + endTime + "' ";
        }

        sql0 = sql0.replace("$1", where);

         /*
        * 分页查询
        */
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");

        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }

        String soldListColumn = "t2.* ";
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        if (page == 0 || page == 1)
            p = 0;
        else
            p = (page - 1) * count;
        sql += " ORDER BY CREATE_TIME desc,QRCODE_CLASS,LEVEL LIMIT " + p + "," + count + " ";
        RecordSet recs = getSqlExecutor_Read().executeRecordSet(sql, null);


        for (Record r : recs) {
            float nextuv = 0;
            // Looks in the current page only for the row one LEVEL higher on the same date and
            // class; when that row sits on another page, nextuv stays 0 and cjsh comes out as 1.
            for (Record rr : recs) {
                if (rr.getString("CREATE_TIME").equals(r.getString("CREATE_TIME")) &&
                        rr.getInt("QRCODE_CLASS") == r.getInt("QRCODE_CLASS") &&
                        rr.getInt("LEVEL") - 1 == r.getInt("LEVEL")
                ) {
                    nextuv = rr.getFloat0("FIRST_PAGE_UV");
                    break;
                }
            }
            // cjsh is the share of first-page UV that does not reach the next LEVEL, e.g. 200 UV
            // here and 50 at the next level gives (200-50)/200 = 0.75; a UV of zero gives null, so
            // nothing is divided by zero.
            if (r.getFloat0("FIRST_PAGE_UV") > 0)
                r.put("cjsh", (r.getFloat0("FIRST_PAGE_UV") - nextuv) / r.getFloat0("FIRST_PAGE_UV"));
            else
                r.put("cjsh", null);
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1)
            out_rec.put("CURRENT_PAGE", 1);
        else
            out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }

    @Override
    public Record getActiveCustomer(String type, Integer group_id, String start,
                                    String end, Boolean isFirstBuy, String couponName4own, String couponName4NotOwn, int page, int count, int groupType, String cities) {
        String str = "";
        Record out_rec = new Record();
        long rows = 0;
        long insertRows = 0;
        couponName4own = escapeSql(couponName4own);
        couponName4NotOwn = escapeSql(couponName4NotOwn);
        start = escapeSql(start);
        end = escapeSql(end);
        if (groupType == 0) {
            if (type.equals("1"))//优惠券受众群
            {
                str = "INSERT into t_mall_weixin_group_user_ref1(GROUP_ID,OPEN_ID,CREATE_TIME,`STATUS`) select " + group_id + ",t3.channel_customer_id,now(),0 from  t_mall_cashticket_customer t1 left join t_mall_order_main t2 on t1.customer_id=t2.customer_id " +
                        " inner join t_mall_customer t3 on t1.customer_id=t3.customer_id ";

                if (StringUtil.isNotEmpty(couponName4own)) {
                    str += "  INNER JOIN ( select customer_id from t_mall_cashticket_customer t4  where t4.TICKET_BATCH_ID='" + couponName4own + "'  and t4.CREATE_TIME>='" + start + "' and t4.CREATE_TIME<='" + end + "') t4 on t4.customer_id=t1.customer_Id ";
                }
                if (StringUtil.isNotEmpty(couponName4NotOwn)) {
                    str += " left join ( select customer_id from t_mall_cashticket_customer t5  where   t5.TICKET_BATCH_ID='" + couponName4NotOwn + "'and t5.CREATE_TIME>='" + start + "' and t5.CREATE_TIME<='" + end + "') t5 on t5.customer_id=t1.customer_Id ";
                }
                str += " where 1=1 ";
                if (StringUtil.isNotEmpty(start)) {
                    str += " and t1.CREATE_TIME>='" + start + "' ";
                }
                if (StringUtil.isNotEmpty(end)) {
                    str += "  and t1.CREATE_TIME<='" + end + "' ";
                }
                if (isFirstBuy) {
                    str += " and t2.customer_id is null ";
                } else {
                    str += " and t2.customer_id is not null ";
                }
                // Holds only when the not-own join was added; the null check then keeps customers
                // who have no ticket from that batch.
                if (str.contains("t5")) {
                    str += " and t5.customer_id is null ";
                }
            } else if (type.equals("2"))//受众群
            {
                str = "INSERT into t_mall_weixin_group_user_ref1(GROUP_ID,OPEN_ID,CREATE_TIME,`STATUS`) select " + group_id + ",t1.channel_customer_id,now(),0 from  t_mall_customer t1  left join t_mall_order_main t2 on t1.customer_id=t2.customer_id    ";
                if (StringUtil.isNotEmpty(couponName4own)) {
                    str += "  INNER JOIN ( select DISTINCT customer_id from t_mall_cashticket_customer t4  where t4.TICKET_BATCH_ID='" + couponName4own + "'  ) t4 on t4.customer_id=t1.customer_Id ";
                }
                if (StringUtil.isNotEmpty(couponName4NotOwn)) {
                    str += " left join ( select DISTINCT customer_id from t_mall_cashticket_customer t5  where   t5.TICKET_BATCH_ID='" + couponName4NotOwn + "') t5 on t5.customer_id=t1.customer_Id ";
                }
                str += " where 1=1 ";
                if (StringUtil.isNotEmpty(start)) {
                    str += " and t1.SUBSCRIBE_TIME>='" + start + "' ";
                }
                if (StringUtil.isNotEmpty(end)) {
                    str += "  and t1.SUBSCRIBE_TIME<='" + end + "' ";
                }
                if (str.contains("t5")) {
                    str += " and t5.customer_id is null ";
                }
                if (isFirstBuy) {
                    str += " and t2.customer_id is null ";
                } else {
                    str += " and t2.customer_id is not null ";
                }
            } else
            {
                str = "";
                out_rec.put("message", "请选择查询类型 ");
                return out_rec;
            }
            log.info("分组sql=" + str);
            // Rows from the join go first into the ref1 staging table, where the joins can repeat
            // an OPEN_ID; only DISTINCT OPEN_IDs are copied on to the real group table.
            rows += getSqlExecutor().executeUpdate(str);
            //加入分组表
            String sql = "INSERT into t_mall_weixin_group_user_ref(GROUP_ID,OPEN_ID,CREATE_TIME,`STATUS`) SELECT " + group_id + ",T.OPEN_ID,now(),0  from  (SELECT   DISTINCT f.OPEN_ID  from t_mall_weixin_group_user_ref1 f where f.GROUP_ID=" + group_id + " ) T";
            insertRows += getSqlExecutor().executeUpdate(sql);
            //删除处理临时表
            String sql2 = "DELETE from t_mall_weixin_group_user_ref1  where GROUP_ID=" + group_id;
            // Clears the staging rows for this group so a later run does not copy them again.
            getSqlExecutor().executeUpdate(sql2);
        }
        else if(groupType==1&&!cities.isEmpty())//城市圈
        {
            // Turns "1,2" into "1','2" so the ids fit inside the quoted IN list.
            cities=escapeSql(cities).replace(",","','");
            RecordSet citiesRs=getSqlExecutor_Read().executeRecordSet("select city_name from t_sys_city where city_id in('"+cities+"')");
            String cityNames="";
            for(Record r:citiesRs)
            {
                // City names are escaped again because they are placed straight into the next SQL
                // statement.
                cityNames+=escapeSql(r.getString("city_name"))+"','";
            }
            if(cityNames.length()>0)
            {
                // Removes the trailing "','" (3 characters) left after the last name; with no
                // cities found the list stays empty and the IN clause matches nothing.
                cityNames=cityNames.substring(0,cityNames.length()-3);
            }
            List<String> sqlList=new ArrayList<>();
            sqlList.add("update t_mall_weixin_group set status=1,group_count=0  where GROUP_ID="+group_id);
            sqlList.add("delete from t_mall_weixin_group_user_ref where GROUP_ID="+group_id);
            // Resets the group and clears its members before the new insert; this runs as a
            // separate call, so the group stays empty if the insert fails.
            getSqlExecutor().executeUpdate(sqlList);
            sqlList.clear();
            // Profile cities are matched with the character 市 stripped, while address city names
            // are matched as stored.
            sqlList.add("insert into t_mall_weixin_group_user_ref(group_id,open_id,create_time)  select "+group_id+",t1.channel_CUSTOMER_ID,'"+ DateUtils.now()+"'  from t_mall_customer t1 where t1.SUBSCRIBE=1 and t1.city in('"+cityNames.replace("市","")+"')" +
                    "union select DISTINCT "+group_id+",t1.channel_CUSTOMER_ID,'"+DateUtils.now()+"' from t_mall_customer t1 inner join t_mall_customer_address t2 on t1.customer_id=t2.customer_id\n" +
                    "where t2.city_name in('"+cityNames+"');");
            // rows holds whatever count executeUpdate gives back for the list, and insertRows
            // reports the same value.
            rows=getSqlExecutor().executeUpdate(sqlList);
            insertRows=rows;
        }
        // A zero count is reported as no matching customers, even when the statements ran.
        if (rows > 0) {
            out_rec.put("message", "已为：" + insertRows + "位顾客分组");
        } else {
            out_rec.put("message", "分组失败，当前查询条件没有顾客记录");
        }
        return out_rec;
    }

    @Override
    public void sendActiveTicketCash() {
        // Takes at most 1000 unsent records paid since the start of today per run, so older unsent
        // records are never tried again.
        String sql= "select ID,BIND_CODE,CUSTOMER_ID,VERSION_DETAIL_ID from t_mall_active_pay_record where SEND_CASHTICKET_SUCCESS=0 and PAY_TIME>='"+ DateUtils.date()+"' limit 1000";
        RecordSet rs= getSqlExecutor_Read().executeRecordSet(sql);
        for(Record r:rs)
        {
            ServiceResult result=GlobalLogics.getMallCashTicketLogic().sendCashticket(r.getString("VERSION_DETAIL_ID"), r.getString("CUSTOMER_ID"), r.getString("BIND_CODE"));
            if(result.success())
            {
                // The flag is set only after a ticket goes out, so failed sends are tried again on
                // the next run within the same day.
                getSqlExecutor().executeUpdate("update t_mall_active_pay_record set SEND_CASHTICKET_SUCCESS=1  where ID="+r.getInt("ID"));
            }
        }
    }

    @Override
    public String getActiveBindCode(String qrcodeBindCode){
        Record r=getActiveQrCode(qrcodeBindCode);
        // Returns an empty string when either the QR code or its active cannot be found.
        if(r.size()>0){
            Record active=getActive(r.getString("ACTIVE_NO"));
            if(active.size()>0)
            {
                return active.getString("BIND_CODE");
            }
        }
        return "";
    }

    /**
     * Doubles backslashes before quotes so a trailing backslash cannot escape the closing quote;
     * null passes through unchanged.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }



}
