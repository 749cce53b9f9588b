/*
 * Quartz job that computes month-to-date CAC report rows at three levels, in the order 1 (per
 * USER_ID), 2 (per WORK_STATE) and 3 (one nationwide row), and stores them through the CAC logic's
 * insertBatch. method() calls executeTask, retries it once if it returns "false", and mails the
 * final outcome. For each level, executeTask asks mergeRecordSet for one record per row and asks
 * getInsertSqlList to turn each record into an INSERT statement. A level runs only after the
 * previous level's insertBatch returned true. The three methods share no fields, so every value
 * passes through parameters and return values.
 */
package com.mirifen.quartz.dataReport.cac;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.service.mail.sendMail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * Cac数据统计
 **/
@Component
@JobDaemonConfig(enableDaemon=true,enableLog=true)
public class CacTask extends OrmSQLExecutorBase implements JobLog {

    @Override
    public String getName() {
        return "CAC数据统计";
    }

    @Override
    public String getManager() {
        return "张三";
    }

    @Override
    public String getHoursPoint() {
        return "1";
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // Only hands this job object to LogService.addJobLog. The report work is in method(),
        // which this line does not call.
        LogService.getService().addJobLog(this);
    }

    @Override
    public String method() {
        // nowDate is today's date and is used only in mail subjects and bodies. The report window
        // itself is computed separately inside executeTask.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate= dateFormat.format(new Date());
        // executeTask returns String.valueOf(boolean), so the only values are "true" and "false".
        // The retry reruns all three levels from the start. On an exception, executeTask also
        // sends its own failure mail, so one run can send more than one mail.
        String result = this.executeTask();
        if(result.equals("false")){// 任务执行失败
            String resultSec = this.executeTask();// 再次执行
            if(resultSec.equals("false")){
                sendMail.sendEmailGetReady(Arrays.asList( new String[]{ "cac-report@mail.example" }) , nowDate+"任务执行失败" ,  nowDate+"任务执行失败", "", "","") ;
            }else {
                sendMail.sendEmailGetReady(Arrays.asList( new String[]{ "cac-report@mail.example" }) , nowDate+"任务执行成功" ,  nowDate+"任务执行成功", "", "","") ;
            }
        }else{
            sendMail.sendEmailGetReady(Arrays.asList( new String[]{ "cac-report@mail.example" }) , nowDate+"任务执行成功" ,  nowDate+"任务执行成功", "", "","") ;
        }
        // Returns an empty string whatever the outcome; success or failure is reported only by the
        // mails above.
        return "";
    }

    /**
     * 执行任务
     * @return 执行结果 "true" 或 "false"
     */
    public String executeTask(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String nowDateStr = dateFormat.format(cal.getTime());
        // Moves the calendar back one day. The window ends yesterday, and when the job runs on the
        // 1st it falls entirely in the previous month.
        cal.add(Calendar.DATE,-1);//-1 昨天
        String endDateStr=dateFormat.format(cal.getTime());//昨天
        // This is yesterday's day of the month and the number of days in the window. For example,
        // a run on the 10th gives yesterday as the 9th and dateCount 9. Only getCostList receives
        // it.
        int dateCount = cal.get(Calendar.DATE);//当月第一天到昨天的总天数 (计算固定成本用)
        // DateUtils.getFirstDay derives the window start from endDateStr, not from today, so it
        // stays in the same month as endDateStr.
        String firstDayMonth=DateUtils.getFirstDay(endDateStr);//月第一天

        // result starts false. Once level 1 succeeds it stays true if a later level produces no
        // statements, so an empty level 2 or 3 still counts as success.
        boolean result=false;
        try {
            // 按BD查询结果集
            RecordSet recordSetBD =  this.mergeRecordSet( dateCount, firstDayMonth, endDateStr, 1 );
            List listSqlBD = this.getInsertSqlList(recordSetBD,firstDayMonth,endDateStr,1);//生成插入SQL以BD为单位
            // getInsertSqlList always returns a new list, so the null check never fires, and the
            // else branch below is reached only when the list is empty.
            if( listSqlBD!=null && listSqlBD.size()>0 ){
                // A false return from insertBatch skips the later levels and becomes the task's
                // result. The date and level number are passed along with the statements.
                result= GlobalLogics.getCacLogic().insertBatch(listSqlBD,endDateStr,1);//批量插入
                if(result){
                    // 按城市查询结果集
                    RecordSet recordSetCity = this.mergeRecordSet( dateCount, firstDayMonth, endDateStr, 2 );
                    List listSqlCity = this.getInsertSqlList(recordSetCity,firstDayMonth,endDateStr,2);//生成插入SQL以分中心为单位
                    if( listSqlCity!=null && listSqlCity.size()>0 ){
                        result= GlobalLogics.getCacLogic().insertBatch(listSqlCity,endDateStr,2);//批量插入
                        if(result){
                            // 按全国查询结果集
                            RecordSet recordSetAll = this.mergeRecordSet( dateCount, firstDayMonth, endDateStr, 3 );
                            List listSqlAll = this.getInsertSqlList(recordSetAll,firstDayMonth,endDateStr,3);//生成插入SQL以全国为单位
                            if( listSqlAll!=null && listSqlAll.size()>0 ){
                                result= GlobalLogics.getCacLogic().insertBatch(listSqlAll,endDateStr,3);//批量插入
                            }
                        }
                    }
                }
            }else if(listSqlBD.size()==0){
                // No level-1 rows means there is nothing to write. The run counts as success and
                // levels 2 and 3 are not queried at all.
                result=true;
            }
        }catch (Exception e){
            // An exception from any query, statement build or insert ends the task as "false". It
            // prints the stack trace and mails the exception message, and method() may then retry.
            result=false;
            e.printStackTrace();
            sendMail.sendEmailGetReady( Arrays.asList( new String[]{ "cac-report@mail.example" }) , nowDateStr+"任务执行失败" ,  e.getMessage(), "", "","") ;
        }
        return String.valueOf(result);
    }

    /**
     * 生成插入SQL List
     * @param cacType 按BD或分中心 或全国查询
     */
    public List getInsertSqlList(RecordSet recordSet,String firstDayMonth,String endDateStr, int cacType){
        // Builds one 32-column INSERT per record. Values are appended strictly by position, so
        // adding or moving a column means editing the column list and the append sequence
        // together.
        List listSql = new ArrayList();
        for(Record record : recordSet){
            // sql
            StringBuffer stringBuffer = new StringBuffer("INSERT into t_report_cac( USER_ID,CAC_TYPE,CAC_BEGIN_DATE ,CAC_END_DATE,CAC_CITY,CAC_BD ,SESSIONS,SCAN_NUM ,SHARE_NUM,FANS_NUM,FIRST_ORDER_NUM,ALL_ORDER_NUM" +
                    ",ALL_FIRST_RATIO,COMPLETE_ORDER_RATE,MTD_CAC,SJ_COUNT,GG_COUNT,SM_COUNT,TAIL_COUNT,SOLD_COUNT,SOLD_PRICE," +
                    "PAY_COUNT,TRAFFIC,DELIVER,MATERIEL,BIG_PACKAGE_QUANTITY,DEPOSIT_BIG_PACKAGE_QUANTITY,SALARY_MONEY,ORDER_TARGET_QUANTITY,TOTAL_COST,TOTAL_ORDER,EXECUTE_TIME) " +
                    "VALUES(");
            // 按BD统计
            if(cacType==1){
                // Text from records is passed through escapeSql before being wrapped in quotes. A
                // null value is concatenated as the four letters null inside the quotes.
                stringBuffer.append("'"+escapeSql(record.getString("USER_ID"))+"'");//使用人
                stringBuffer.append(",");
                stringBuffer.append(1);//BD
            }else if(cacType==2){ // 按分城市查询
                // Levels 2 and 3 store an empty USER_ID. Any cacType other than 1 or 2 is written
                // as 3.
                stringBuffer.append("''");
                stringBuffer.append(",");
                stringBuffer.append(2);//分中心
            }else { // 全国查询
                stringBuffer.append("''");
                stringBuffer.append(",");
                stringBuffer.append(3);//全国
            }
            stringBuffer.append(",");
            // Both window dates come from the date formatter and DateUtils, not from record data.
            stringBuffer.append("'"+firstDayMonth+"'");//统计开始时间
            stringBuffer.append(",");
            stringBuffer.append("'"+endDateStr+"'");//统计截止时间
            stringBuffer.append(",");
            // 按BD统计
            if(cacType==1){
                stringBuffer.append("'"+escapeSql(record.getString("WORK_STATE"))+"'");//分中心
                stringBuffer.append(",");
                stringBuffer.append("'"+escapeSql(record.getString("DISPLAY_NAME"))+"'");// BD名称
            }else if(cacType==2){ // 按分城市查询
                stringBuffer.append("'"+escapeSql(record.getString("WORK_STATE"))+"'");//分中心
                stringBuffer.append(",");
                stringBuffer.append("''");
            }else { // 全国查询
                // National rows store the literal 全国 as the city and an empty BD, since the
                // level-3 record has no WORK_STATE or DISPLAY_NAME.
                stringBuffer.append("'全国'");//全国
                stringBuffer.append(",");
                stringBuffer.append("''");
            }
            stringBuffer.append(",");
            stringBuffer.append(record.getInt("SESSIONS"));//通宝次数
            stringBuffer.append(",");
            stringBuffer.append(record.getInt("SCAN_COUNT_OLD") + record.getInt("SCAN_COUNT_NEW"));//扫码关注次数
            stringBuffer.append(",");
            stringBuffer.append(record.getInt("SHARE_COUNT_OLD") + record.getInt("SHARE_COUNT_NEW"));//分享人次
            stringBuffer.append(",");
            // FANS_NUM is always written as 0.
            stringBuffer.append(0);//粉丝数
            stringBuffer.append(",");
            // Order counts are summed as floats and appended in Java float form, for example 3.0
            // rather than 3.
            stringBuffer.append(record.getFloat("FIRST_OLD_COUNT") + record.getFloat("FIRST_NEW_COUNT"));//首单数
            stringBuffer.append(",");
            stringBuffer.append(record.getFloat("FIRST_OLD_COUNT") + record.getFloat("FIRST_NEW_COUNT")
                                + record.getFloat("OTHER_OLD_COUNT") + record.getFloat("OTHER_NEW_COUNT"));//总订单数
            // ALL_FIRST_RATIO = 总订单/首单
            double allOrder = (record.getFloat("FIRST_OLD_COUNT") + record.getFloat("FIRST_NEW_COUNT") + record.getFloat("OTHER_OLD_COUNT") + record.getFloat("OTHER_NEW_COUNT"));
            double firstOrder = (record.getFloat("FIRST_OLD_COUNT") + record.getFloat("FIRST_NEW_COUNT"));
            // For example, 4 first orders and 10 orders in total give 2.5. When there are no first
            // orders, 0 is written instead of dividing by zero.
            double all_first = firstOrder>0?allOrder/firstOrder:0;
            stringBuffer.append(",");
            stringBuffer.append(all_first);//超趋比
            // COMPLETE_ORDER_RATE = 总订单/目标订单
            double targetOrder = record.getFloat("ORDER_TARGET_QUANTITY");
            // For example, 10 orders against a target of 40 give 0.25. A target of 0 or less
            // writes 0.
            double COMPLETE_ORDER_RATE = ( targetOrder>0?allOrder/targetOrder:0);
            stringBuffer.append(",");
            stringBuffer.append(COMPLETE_ORDER_RATE);//订单完成率
            // MTD_CAC = 市场总花费 / 所有订单总数
            double lebenCostTotal = ( record.getInt("SMCOUNT") + record.getInt("GGCOUNT") + record.getInt("SOLDCOUNT") - record.getFloat("DEPOSIT_MILK_QUANTITY") )
                    * record.getFloat("MILK") + record.getFloat("DEPOSIT_MILK_QUANTITY") * record.getFloat("DEPOSIT_MILK") +
                    ( record.getFloat("BIG_PACKAGE_QUANTITY") - record.getFloat("DEPOSIT_BIG_PACKAGE_QUANTITY") ) * record.getFloat("BIG_PACKAGE") +
                    record.getFloat("DEPOSIT_BIG_PACKAGE_QUANTITY") * record.getFloat("DEPOSIT_BIG_PACKAGE");
            // The product cost above prices non-deposit units (SMCOUNT + GGCOUNT + SOLDCOUNT −
            // DEPOSIT_MILK_QUANTITY) at MILK and deposit units at DEPOSIT_MILK. Big packages are
            // split into non-deposit and deposit quantities priced the same way. Logistics cost is
            // SJ_COUNT × DELIVER; for example, 20 × 1.5 gives 30.0.
            double logisticsCost = record.getInt("SJ_COUNT")*record.getFloat("DELIVER");
            // The income applies only when WX_COUNT + LX_COUNT + PAYCOUNT is above 0, and then
            // equals PAYCOUNT × 5. For example, WX 3, LX 0 and PAYCOUNT 4 give 20, while WX 3 with
            // PAYCOUNT 0 gives 0.
            double fiveIncome = ( record.getInt("WX_COUNT") + record.getInt("LX_COUNT") +  record.getInt("PAYCOUNT") ) > 0 ? record.getInt("PAYCOUNT") * 5:0;
            // Adds salary, traffic and materials to the product and logistics costs, then
            // subtracts the income and SOLDPRICE. The total is negative when the deductions are
            // larger, and mtdCac is then negative too.
            double costTotal = lebenCostTotal + logisticsCost + record.getFloat("SALARY_MONEY") + record.getFloat("TRAFFIC") + record.getFloat("MATERIEL") - fiveIncome - record.getFloat("SOLDPRICE");
            // Same sum as allOrder, recomputed in a different order.
            double orderCount = record.getFloat("FIRST_OLD_COUNT") + record.getFloat("OTHER_OLD_COUNT") + record.getFloat("FIRST_NEW_COUNT") + record.getFloat("OTHER_NEW_COUNT");
            // For example, a total cost of 500 over 40 orders gives 12.5. Zero orders writes 0.
            double mtdCac = orderCount>0?costTotal/orderCount:0;
            stringBuffer.append(",");
            stringBuffer.append(mtdCac);//每日达成订单所花费平均值
            stringBuffer.append(",");
            stringBuffer.append(record.getInt("SJ_COUNT"));//尚进份数
            stringBuffer.append(",");
            stringBuffer.append(record.getInt("GGCOUNT"));//广告位卖份数
            stringBuffer.append(",");
            // The SM_COUNT column receives SMCOUNT minus the deposit quantity, and the next value,
            // the deposit quantity itself, lands in TAIL_COUNT by position.
            stringBuffer.append(record.getInt("SMCOUNT") - record.getInt("DEPOSIT_MILK_QUANTITY"));// 实鲜卖份数
            stringBuffer.append(",");
            stringBuffer.append(record.getInt("DEPOSIT_MILK_QUANTITY"));// 存奶鲜品份数
            stringBuffer.append(",");
            stringBuffer.append(record.getInt("SOLDCOUNT"));// 已售末节
            stringBuffer.append(",");
            stringBuffer.append(record.getFloat("SOLDPRICE"));// 已售末节金额
            stringBuffer.append(",");
            stringBuffer.append(record.getInt("PAYCOUNT"));// 末节支付
            stringBuffer.append(",");
            stringBuffer.append(record.getFloat("TRAFFIC"));// 交通费用
            stringBuffer.append(",");
            // The DELIVER column gets the computed logistics cost, not the DELIVER rate read from
            // the record.
            stringBuffer.append(logisticsCost);// 物流费用 (尚进份数X配送标准底价)
            stringBuffer.append(",");
            stringBuffer.append(record.getFloat("MATERIEL"));// 物料费用
            stringBuffer.append(",");
            stringBuffer.append(record.getFloat("BIG_PACKAGE_QUANTITY"));//大包装总量
            stringBuffer.append(",");
            stringBuffer.append(record.getFloat("DEPOSIT_BIG_PACKAGE_QUANTITY"));//存奶大包总量
            stringBuffer.append(",");
            stringBuffer.append(record.getFloat("SALARY_MONEY"));// 人力成本
            stringBuffer.append(",");
            stringBuffer.append(record.getFloat("ORDER_TARGET_QUANTITY"));//30天内目标订单数
            stringBuffer.append(",");
            stringBuffer.append(costTotal);// 市场总花费
            stringBuffer.append(",");
            stringBuffer.append(orderCount);// 总订单
            // The timestamp is taken anew for each record, so rows in one batch can carry
            // different EXECUTE_TIME values.
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(currentTime);
            stringBuffer.append(",");
            stringBuffer.append("'"+dateString+"'");//执行时间
            stringBuffer.append(")");
            // Statements are only collected here; executeTask passes the list to insertBatch.
            listSql.add(stringBuffer.toString());
        }
        return listSql;
    }

    /**
     * 单引号转义
     */
    private static String escapeSql(String value){
        // Doubles backslashes, then single quotes; for example, it's becomes it''s and a\b becomes
        // a\\b. Null is returned unchanged.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 查询结果集,全部合在RecordSet中
     * @param dateCount 当月第一天到昨天的总天数
     * @param cacType 按BD或分中心 或全国查询
     */
    public RecordSet mergeRecordSet(int dateCount,String firstDayMonth,String endDateStr, int cacType) throws Exception{
        // All eight queries run for every level, including level 3, and any exception propagates
        // to executeTask.
        RecordSet recordSet = new RecordSet();
        RecordSet rsUserDt = GlobalLogics.getCacLogic().getUserDtList(firstDayMonth, endDateStr, cacType);
        RecordSet rsSJCount = GlobalLogics.getCacLogic().getSJCountList(firstDayMonth, endDateStr, cacType);
        // getCostList is the only query that receives dateCount.
        RecordSet rsCost = GlobalLogics.getCacLogic().getCostList(dateCount, firstDayMonth, endDateStr, cacType);
        RecordSet rsPayCount = GlobalLogics.getCacLogic().getPayCountList(firstDayMonth, endDateStr, cacType);
        RecordSet rsFiveWx = GlobalLogics.getCacLogic().getFiveWxCountList(firstDayMonth, endDateStr, cacType);
        RecordSet rsFiveLx = GlobalLogics.getCacLogic().getFiveLxCountList(firstDayMonth, endDateStr, cacType);
        RecordSet rsOrderOld = GlobalLogics.getCacLogic().getOrderOldList(firstDayMonth, endDateStr, cacType);
        RecordSet rsOrderNew = GlobalLogics.getCacLogic().getOrderNewList(firstDayMonth, endDateStr, cacType);
        // 按BD统计
        if(cacType==1){
            // The joins are chained onto rsUserDt on USER_ID in a fixed order. Key column names
            // here must match what getInsertSqlList reads for level 1.
            recordSet = rsUserDt.leftJoin("USER_ID", rsSJCount).leftJoin("USER_ID", rsCost)
                    .leftJoin("USER_ID", rsPayCount).leftJoin("USER_ID", rsFiveWx)
                    .leftJoin("USER_ID", rsFiveLx).leftJoin("USER_ID", rsOrderOld)
                    .leftJoin("USER_ID", rsOrderNew);
        }else if(cacType==2){ // 按分城市查询
            // Same join chain as level 1, but keyed on WORK_STATE.
            recordSet = rsUserDt.leftJoin("WORK_STATE", rsSJCount).leftJoin("WORK_STATE", rsCost)
                    .leftJoin("WORK_STATE", rsPayCount).leftJoin("WORK_STATE", rsFiveWx)
                    .leftJoin("WORK_STATE", rsFiveLx).leftJoin("WORK_STATE", rsOrderOld)
                    .leftJoin("WORK_STATE", rsOrderNew);
        }else { // 全国查询
           // Level 3 builds a single record by copying named columns, as strings, from the first
           // record of each query result. These keys must match the names getInsertSqlList reads;
           // USER_ID, WORK_STATE and DISPLAY_NAME are not copied because level 3 never reads them.
           Record record = new Record();
            record.put("SESSIONS", rsUserDt.getFirstRecord().getString("SESSIONS"));//通宝活动参与人数
            record.put("SMCOUNT", rsUserDt.getFirstRecord().getString("SMCOUNT"));// 实鲜个数
            record.put("GGCOUNT", rsUserDt.getFirstRecord().getString("GGCOUNT"));//广告位个数
            record.put("SOLDCOUNT", rsUserDt.getFirstRecord().getString("SOLDCOUNT"));//已售末节个数
            record.put("SOLDPRICE", rsUserDt.getFirstRecord().getString("SOLDPRICE"));//已售末节金额
            record.put("SJ_COUNT", rsSJCount.getFirstRecord().getString("SJ_COUNT"));//尚进份数
            record.put("TRAFFIC", rsCost.getFirstRecord().getString("TRAFFIC"));//交通费用
            record.put("MATERIEL", rsCost.getFirstRecord().getString("MATERIEL"));// 物料费用
            record.put("DELIVER", rsCost.getFirstRecord().getString("DELIVER"));// 配送标准底价
            record.put("MILK", rsCost.getFirstRecord().getString("MILK"));// 鲜奶标准售价
            record.put("BIG_PACKAGE", rsCost.getFirstRecord().getString("BIG_PACKAGE"));//大包装标准售价
            record.put("BIG_PACKAGE_QUANTITY", rsCost.getFirstRecord().getString("BIG_PACKAGE_QUANTITY"));//大包装总量
            record.put("DEPOSIT_MILK", rsCost.getFirstRecord().getString("DEPOSIT_MILK"));//存奶均价
            record.put("DEPOSIT_MILK_QUANTITY", rsCost.getFirstRecord().getString("DEPOSIT_MILK_QUANTITY"));//存奶鲜品（包括广告位份数）
            record.put("DEPOSIT_BIG_PACKAGE", rsCost.getFirstRecord().getString("DEPOSIT_BIG_PACKAGE"));//存奶大包均价
            record.put("DEPOSIT_BIG_PACKAGE_QUANTITY", rsCost.getFirstRecord().getString("DEPOSIT_BIG_PACKAGE_QUANTITY"));//存奶大包总量
            record.put("SALARY_MONEY", rsCost.getFirstRecord().getString("SALARY_MONEY"));// 人力成本
            record.put("ORDER_TARGET_QUANTITY", rsCost.getFirstRecord().getString("ORDER_TARGET_QUANTITY"));//30天内目标订单数
            record.put("PAYCOUNT", rsPayCount.getFirstRecord().getString("PAYCOUNT"));// 已售末节已支付个数
            record.put("WX_COUNT", rsFiveWx.getFirstRecord().getString("WX_COUNT"));// 五件以上用户数(微信)
            record.put("LX_COUNT", rsFiveLx.getFirstRecord().getString("LX_COUNT"));// 五件以上用户数(联系小花有奖)
            record.put("FIRST_OLD_COUNT", rsOrderOld.getFirstRecord().getString("FIRST_OLD_COUNT"));//己有用户首单数
            record.put("OTHER_OLD_COUNT", rsOrderOld.getFirstRecord().getString("OTHER_OLD_COUNT"));//己有用户二单及以上数
            record.put("SHARE_COUNT_OLD", rsOrderOld.getFirstRecord().getString("SHARE_COUNT_OLD"));//己有用户分享人次
            record.put("SCAN_COUNT_OLD", rsOrderOld.getFirstRecord().getString("SCAN_COUNT_OLD"));//己有用户扫码关注数
            record.put("FIRST_NEW_COUNT", rsOrderNew.getFirstRecord().getString("FIRST_NEW_COUNT"));//新客户首单数
            record.put("OTHER_NEW_COUNT", rsOrderNew.getFirstRecord().getString("OTHER_NEW_COUNT"));//新客户二单及以上订单数
            record.put("SHARE_COUNT_NEW", rsOrderNew.getFirstRecord().getString("SHARE_COUNT_NEW"));//新客户分享人次
            record.put("SCAN_COUNT_NEW", rsOrderNew.getFirstRecord().getString("SCAN_COUNT_NEW"));//新客户扫码关注数
            // The level-3 set holds exactly one record, so it always yields one INSERT statement.
            recordSet.add(record);
        }
        return recordSet;
    }
}
