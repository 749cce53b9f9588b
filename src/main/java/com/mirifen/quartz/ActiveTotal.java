/*
 * Quartz job that rebuilds the active-version BD totals and general totals, passing an empty date
 * argument, unless a guard says to skip. It skips when the current time lies strictly inside a
 * tweet window, whose bounds are read from the TITLE and CONTENT fields of a record from the
 * active-version logic. It also skips when the local hour is from 1 to 6.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ActiveTotal implements Job {
    private final static Logger L = Logger.getLogger(ActiveTotal.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        Record record = GlobalLogics.getMallActiveVersion().getTweetTime();
        try {//推文时间内不统计pv uv
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and then re-parsing drops the milliseconds, so the window check compares
            // whole seconds.
            Date now = df.parse(df.format(new Date()));
            // If TITLE or CONTENT does not match yyyy-MM-dd HH:mm:ss, parse throws and the catch
            // below ends the guard section. The hour check is then skipped as well and the builds
            // still run.
            if (record.size() >= 1) {
                Date start = df.parse(record.getString("TITLE", DateUtils.date()));
                Date end = df.parse(record.getString("CONTENT", DateUtils.date()));
                if (now.after(start) && now.before(end)) {//在推文时间内
                    L.debug(null, "现在是推文时间,暂时不能统计," + df.format(end) + " 后会自动开启统计任务,现在时间:" + now.toString());
                    return;
                }
            }
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // Both ends are inclusive. For example, 06:59 returns early and 07:00 goes on to the
            // builds.
            if (hour >= 1 && hour <= 6) {
                L.debug(null, "凌晨1点6点 不跑10分钟一次的任务，把时间空出来跑前一天的数据，防止这个时间段交叉跑同一个任务造成锁表");
                return;
            }
        } catch (Exception e) {

        }
        // The two builds sit in separate try blocks, so the second runs even when the first fails.
        try {
            GlobalLogics.getMallActiveVersion().bulidData4BD("");
            L.debug(null, "ActiveVersionTotal run," + DateUtils.now());
        } catch (Exception e) {
        }
        try {
            GlobalLogics.getMallActiveVersion().bulidData("");
            L.debug(null, "ActiveVersionTotal run," + DateUtils.now());
        } catch (Exception e) {
        }
    }
}
