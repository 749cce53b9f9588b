/*
 * Writes API, page, error, SQL, event and scheduled-job records to log tables as SQL built with
 * SqlEx. API and page records are queued as SQL text in a shared queue. Adding an API record
 * submits a flush to a three-thread pool once more than 30 statements are waiting. The other kinds
 * are finished at once. Job logging brackets each run with a lock row and an unlock row that share
 * a random key, and isLockJob counts today's rows that are still locked. Most logging failures are
 * printed or swallowed rather than passed back to the caller.
 */
package com.mirifen.repertory.channel.utils;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.entity.t_users;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.Http;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;

public class LogService {

    private static LogService logService = new LogService();

    public static LogService getService()
    {
        return logService;
    }

    /**
     * Flush threshold: a flush runs only when the queue holds more than 30 statements, that is at
     * 31 or more.
     */
    private static final int doSize = 30;

    /**
     * Pending insert statements from addApiLog and addPathLog. commit and isDoSave also
     * synchronize on this queue.
     */
    private static final Collection<String> sql = new ConcurrentLinkedQueue<>();
    private static final OrmSQLExecutorBase exe = new OrmSQLExecutorBase();
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    /**
     * Maps jobId to the name of the running job; lock adds an entry under the current id, and
     * unlock removes it and then advances the id.
     */
    private static ConcurrentHashMap<Integer, String> jobRunning = new ConcurrentHashMap<>();
    private static int jobId = 1;
    public static final String lock = "lock";
    public static final String unlock = "unlock";

    private boolean isDoSave()
    {
        synchronized(sql)
        {
            return sql.size() > doSize;
        }
    }

    /**
     * The size is checked twice: once to avoid submitting a task, and again inside the task,
     * because another flush may already have drained the queue.
     */
    private void doLog()
    {
        if(!isDoSave())
            return;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                if(!isDoSave())
                    return;
                commit();
            }
        });
    }

    public long currentSize() {
        return sql.size();
    }

    /**
     * Holding the queue lock during execute and clear keeps another thread's commit from running
     * the same statements twice; only the statements that were executed are removed, so ones
     * added during execute stay queued.
     */
    public long commit()
    {
        synchronized(sql)
        {
            Collection<String> batch = new ArrayList<>(sql);
            long b = exe.sqlExe_update(batch);
            for (String s : batch)
                sql.remove(s);
            return b;
        }
    }



    /**
     * API调用详细信息
     */

    public void addApiLog() {
        try {
            Http http = Current.getHttp();
            JsonParams params = http.getQuery();
            t_users user = Current.getUser();
            Object result = http.getResult();
            HttpServletRequest req = http.getReq();
            Throwable t = http.getErr();
            String th = "";
            String p = "";
            // limitLength caps the error text at 2000 characters, the parameters at 20000 and the
            // result at 350.
            if (t != null) {
                th = toJson(Tools.buildErrorMsg(t), 2000);
            }
            if (!params.isEmpty()) {
                p = toJson(params, 20000);
            }
            if(req.getRequestURI()==null)
                return;
            // The URI without its leading slash splits into domain and link, so /order/list gives
            // order and list. A URI with a single segment makes apiMain[1] throw, and the catch
            // absorbs that throw.
            String api = req.getRequestURI().replaceFirst("/", "");
            String[] apiMain = api.split("/");

            sql.add(SqlEx.insert("t_sys_log_api")
                    .column("PARAMS", "RESULT", "USER_ID", "USER_NAME", "THROWABLE", "API_DOMAIN", "API_LINK", "CREATE_TIME")
                    .value(p, toJson(result, 350), user.getUserId(), user.getDisplayName(), th, apiMain[0], apiMain[1], DateUtils.now())
                    .toString());
            // Only this method triggers a flush. Statements from addPathLog wait until an API log
            // pushes the queue past 30, or until commit is called.
            doLog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 页面访问日志
     */
    public void addPathLog(String path)
    {
        // The statement is only queued: no flush is attempted and no exception is caught here.
        sql.add(SqlEx.insert("t_sys_log_page")
                .column("PATH", "USER_NAME", "CREATE_TIME")
                .value(path, Current.getUser().getDisplayName(), DateUtils.now())
                .toString());
    }


    public void addErrLog(Throwable t,String message,Object params){
        try {
            // The message is cut to 1950 characters. A null message throws inside the try, so the
            // record is dropped and only a stack trace is printed.
            if(message.length()>1950)
                message = message.substring(0,1950);
            // Unlike the API log, this statement is not queued; it is finished with toResult.
            SqlEx.insert("t_sys_log_error")
                    .column("THROWABLE","OPERATOR_PERSON","CREATE_TIME","MESSAGE","PARAMS")
                    .value(JsonUtils.toJson(Tools.buildErrorMsg(t),false), Current.getUser().getDisplayName(), DateUtils.now(), message,JsonUtils.toJson(params,false))
                    .toResult();

        } catch (Throwable e) {

            e.printStackTrace();
        }
    }
    public void addErrLog(Throwable t){
        addErrLog(t,"","");
    }

    /**
     * Returns an empty string when the current Http has no request, so SQL logs written outside a
     * request still carry an API value.
     */
    private String getUri(){
        HttpServletRequest req = Current.getHttp().getReq();
        if(req == null){
            return "";
        }
        return req.getRequestURI().replaceFirst("/","");
    }

    public void addSqlLog(String errSql,String message,String type,Throwable t) {
        String th = "";
        if (t != null) {
            // The error text for this table is capped at 2500 characters.
            th = toJson(Tools.buildErrorMsg(t), 2500);
        }
        try {
            String sql = SqlEx.insert("t_sys_log_sql")
                    .column("OPERATOR_PERSON","`SQL`","CREATE_TIME","THROWABLE","MESSAGE","TYPE","API")
                    .value(Current.getUser().getDisplayName(),errSql, DateUtils.now(), th,message,type,getUri())
                    .toString();
            exe.getSqlExecutorExtend().executeUpdate(sql);
        }catch (Exception e){
            // If the full insert fails, the failure is logged as an error and a reduced row
            // without the SQL, message and API columns is tried. If that also fails, the error is
            // only printed.
            try {
                e.printStackTrace();
                addErrLog(e,"addSqlLog 异常",th);
                Logger.getLogger(getClass()).error(null,e,Tools.buildErrorMsg(t).toString());
                String sql = SqlEx.insert("t_sys_log_sql")
                        .column("OPERATOR_PERSON", "CREATE_TIME", "THROWABLE", "TYPE")
                        .value(Current.getUser().getDisplayName(), DateUtils.now(), th, type)
                        .toString();
                exe.getSqlExecutorExtend().executeUpdate(sql);
            }catch (Throwable ex){
                ex.printStackTrace();
            }
        }

    }

    public Map<Integer, String> getJobRunning() {
        return jobRunning;
    }

    /**
     * Counts today's rows for this job name that are still marked lock, from date up to the next
     * day. True means a run started today has not been unlocked.
     */
    public boolean isLockJob(JobLog job){
        String date = DateUtils.date();
        long count = SqlEx.dql()
                .select("count(1) c")
                .from("t_sys_log_serverjob")
                .where("LOCK_STATUS = 'lock'")
                .and("JOB_NAME = '" + job.getName() + "'")
                .and("CREATE_TIME >= '" + date + "'")
                .and("CREATE_TIME < '" + DateUtils.getAddDateByDay(date, 1, "yyyy-MM-dd") + "'")
                .toRecord()
                .getInt("c");
        return count > 0;
    }

    /**
     * Frees the jobRunning entry and writes a closing row marked unlock. It then sets every row
     * with the same key to unlock, so the opening row no longer counts in isLockJob.
     */
    private void unlock(String name, String manager, String throwable, String status, String message, String key){
        jobRunning.remove(jobId);
        jobId++;
        SqlEx.insert("t_sys_log_serverjob")
                .column("JOB_NAME", "THROWABLE", "MANAGER", "STATUS", "MESSAGE", "CREATE_TIME", "`KEY`", "LOCK_STATUS","SERVER")
                .value(name, throwable, manager, status, limitLength(message,1900), DateUtils.now(), key, unlock,Tools.getIp())
                .toResult();
        SqlEx.update("t_sys_log_serverjob")
                .column("LOCK_STATUS")
                .value(unlock)
                .where("`KEY` = '" + key+"'")
                .toResult();
    }

    /**
     * Records the job as running and writes the opening row marked lock. Its message is capped at
     * 190 characters, against 1900 for the closing row.
     */
    private boolean lock(String name, String manager, String throwable, String status, String message, String key){
        jobRunning.put(jobId, name);
        return SqlEx.insert("t_sys_log_serverjob")
                .column("JOB_NAME", "THROWABLE", "MANAGER", "STATUS", "MESSAGE", "CREATE_TIME", "`KEY`", "LOCK_STATUS","SERVER")
                .value(name, throwable, manager, status, limitLength(message,190), DateUtils.now(), key, lock,Tools.getIp())
                .toResult();
    }

    /**
     * The message is capped at 50 characters and the event at 200; any failure is dropped
     * silently.
     */
    public void addEventLog(String event,String message,Object eventResult){
        try {
            SqlEx.insert("t_sys_log_event")
                    .column("USER_NAME","EVENT_MESSAGE","EVENT","EVENT_RESULT","CREATE_TIME")
                    .value(Current.getUser().getDisplayName(),
                            limitLength(message,50),
                            limitLength(event,200),
                            toJson(eventResult),
                            DateUtils.now()
                    ).toResult();
        } catch (Throwable e) {
        }
    }

    public void addJobLog(JobLog job){
        // Status starts as the start label. The key is shared by the lock row and the unlock row
        // so the unlock update can find the opening row.
        String name = job.getName(), manager= job.getManager(), throwable = "", message = "", status = "开始", key = RandomUtils.generateStrId();
        boolean isEnableLog = true;
        try {

            JobDaemonConfig config = Tools.findAnnotation(job.getClass(), JobDaemonConfig.class);
            // Logging is on unless the class carries JobDaemonConfig with enableLog false; in that
            // case the job still runs but no rows are written.
            isEnableLog = config == null || config.enableLog();
            if(isEnableLog)
                lock(name, manager, throwable, status, message, key);
            // The string returned by the job becomes the logged message. On a throw, the status
            // becomes the error label and the trace is capped at 1800 characters. The finally
            // block writes the unlock row in every case.
            message = job.method();
            status = "结束";
        }catch (Throwable e) {
            status = "异常";
            throwable = toJson(Tools.buildErrorMsg(e), 1800);
        }finally {
            if(isEnableLog)
                unlock(name, manager, throwable, status, message, key);
        }
    }

    /**
     * A serialization error comes back as text ending in " error" instead of being thrown, so a
     * log row is still written.
     */
    private String toJson(Object obj,int size){
        try {
            String json = toJson(obj);
            return limitLength(json, size);
        }catch (Exception e){
            return e.toString() + " error";
        }
    }
    private String toJson(Object obj){
        try {
            // Null is stored as the text "null", so limitLength never receives null from here.
            if(obj == null){
                return "null";
            }
            return JsonUtils.toJson(obj,false);
        }catch (Exception e){
            return e.toString() + " error";
        }
    }
    /**
     * A string longer than size is cut to size - 3 characters, so 2005 characters at size 2000
     * become 1997. Shorter strings pass through unchanged, and null input throws.
     */
    private String limitLength(String str, int size){
        if(str.length() > size){
            str = str.substring(0,size - 3);
        }
        return str;
    }
}
