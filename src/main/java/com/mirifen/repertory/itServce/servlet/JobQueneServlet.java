/*
 * Exposes the it_service web methods on top of the injected JobQuene and ItService. Each handler
 * reads its fields from the JsonParams request and hands them to JobQuene, or to ItService for
 * creation. It then wraps the outcome in a Record or a BackResult. Each of the five update
 * handlers builds the change, calls commit() and returns success() as a boolean. OVER_ODD and
 * CLOCK are filtered through Tools before they reach JobQuene, and the paging input is turned from
 * a 1-based page number into a row offset.
 */
package com.mirifen.repertory.itServce.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.itServce.logic.JobQuene;
import com.mirifen.repertory.itServce.service.ItService;

import java.util.Arrays;

import javax.annotation.Resource;
import javax.servlet.ServletException;

import org.springframework.stereotype.Controller;

@Controller
public class JobQueneServlet extends PreparedFilterServlet {
    @Resource
    ItService itService;
    @Resource
    JobQuene job;

    @Override
    public void init() throws ServletException {
        // Of this class's endpoints, only the test-domain one is added to the parent's unchecked
        // API list, and it is added before super.init() runs.
        super.getUnCheckedApiList().addAll(Arrays.asList(
                "it_service/getTestDomain"
        ));
        super.init();
    }

    /**
     * <p>获取内测域名</p>
     */
    @WebMethod("it_service/getTestDomain")
    public Object getTestDomain(JsonParams q){
        int outDate = 2;
        RecordSet config = Q.table("t_sys_server_test_config");
        // The time is formatted with a seconds-only pattern and parsed back, which drops the
        // millisecond part. For example, a shifted time of 10:00:00.750 comes back as an epoch
        // value ending in 000.
        String end = DateUtils.getAddDateByDay(DateUtils.date(),outDate,"yyyy-MM-dd HH:mm:ss");
        long endTime = DateUtils.getDateFromString(end,"yyyy-MM-dd HH:mm:ss").getTime();
        // The config rows are returned as a map keyed by USER_ID, next to endtime in epoch
        // milliseconds.
        return Record.of("config",config.toRecordMap("USER_ID"),"endtime",endTime);
    }

    @WebMethod("it_service/createJobQuene")
    public Object createJobQuene(JsonParams q){
        String title = q.checkGetString("title");
        String content = q.checkGetString("content");
        String remark = q.checkGetString("remark");
        String userId_exe = q.checkGetString("userId_exe");
        String userId_poser = q.checkGetString("userId_poser");
        // ItService fills in the id, status, sort and clock, so the request carries only the text
        // fields and the two user ids.
        boolean b = itService.createJobQuene(title,content,remark,userId_exe,userId_poser);
        return BackResult.success(b);
    }

    /**
     * 所有执行人列表
     */
    @WebMethod("it_service/query_user_exeAll")
    public Object query_user_exeAll(JsonParams q){
        RecordSet rs = job.query_user_exeAll(120);
        // The same RecordSet is returned twice: once as the list and once as a map keyed by
        // USER_ID_EXECUTOR, so a client can look up an executor by id.
        return Record.of("list",rs,"map",rs.toRecordMap("USER_ID_EXECUTOR"));
    }

    /**
     * 所有申请人
     */
    @WebMethod("it_service/query_user_poserAll")
    public Object query_user_poserAll(JsonParams q){
        RecordSet rs = job.query_user_poserAll(120);
        // This mirrors the executor query, but the map is keyed by USER_ID_PROPOSER.
        return Record.of("list",rs,"map",rs.toRecordMap("USER_ID_PROPOSER"));
    }

    @WebMethod("it_service/query_job_limit")
    public Object query_job_limit(JsonParams q){
        String orderBy = q.checkGetString("orderBy");
        String status = q.checkGetString("status");
        String userId_poser = q.checkGetString("userId_poser");
        long begin = q.getLong("begin",1);
        long size = q.getLong("size",10);
        // begin arrives as a 1-based page number and becomes a row offset. Page 3 with size 10
        // gives (3 - 1) * 10 = 20, and the defaults of 1 and 10 give offset 0.
        begin = (begin - 1) * size;
        Record rs = job.query_job_limit(orderBy,userId_poser,status,begin,size);
        return BackResult.data(rs);
    }

    @WebMethod("it_service/update_status")
    public Object update_status(JsonParams q){
        String JOB_ID = q.checkGetString("JOB_ID");
        String status = q.checkGetString("STATUS");

        // The boolean from success() is read after commit() and is what the client receives
        // through BackResult.success.
        boolean b = job.update_status(JOB_ID,status).commit().success();
        return BackResult.success(b);
    }

    @WebMethod("it_service/update_overOdd")
    public Object update_overOdd(JsonParams q){
        String JOB_ID = q.checkGetString("JOB_ID");
        String OVER_ODD = q.checkGetString("OVER_ODD");
        // The raw OVER_ODD text is not passed on. It is replaced by peek() of what
        // Tools.catchNumberSequence extracts, with '.' listed as an extra character, and
        // Tools.safe supplies "0" as the fallback.
        OVER_ODD = Tools.safe(Tools.catchNumberSequence(OVER_ODD, Arrays.asList('.')).peek(),"0");

        boolean b = job.update_overOdd(JOB_ID,OVER_ODD).commit().success();
        return BackResult.success(b);
    }

    @WebMethod("it_service/update_remark")
    public Object update_remark(JsonParams q){
        String JOB_ID = q.checkGetString("JOB_ID");
        String REMARK = q.checkGetString("REMARK");

        // REMARK is passed through as typed, without the numeric filtering that OVER_ODD and CLOCK
        // get.
        boolean b = job.update_remark(JOB_ID,REMARK).commit().success();
        return BackResult.success(b);
    }

    @WebMethod("it_service/update_sort")
    public Object update_sort(JsonParams q){
        String JOB_ID = q.checkGetString("JOB_ID");
        String SORT = q.checkGetString("SORT");

        // SORT also reaches JobQuene as raw text, unlike CLOCK below, which is filtered first.
        boolean b = job.update_sort(JOB_ID,SORT).commit().success();
        return BackResult.success(b);
    }

    @WebMethod("it_service/update_clock")
    public Object update_clock(JsonParams q){
        String JOB_ID = q.checkGetString("JOB_ID");
        String CLOCK = q.checkGetString("CLOCK");

        // CLOCK is filtered the same way as OVER_ODD in update_overOdd, with "0" as the fallback.
        CLOCK = Tools.safe(Tools.catchNumberSequence(CLOCK, Arrays.asList('.')).peek(),"0");
        boolean b = job.update_clock(JOB_ID,CLOCK).commit().success();
        return BackResult.success(b);
    }

}
