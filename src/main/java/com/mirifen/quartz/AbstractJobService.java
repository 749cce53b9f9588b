/*
 * Wraps each Quartz run in execution logging. execute first records a start entry through the
 * listing logic. It then runs the subclass's doExecute and records the end together with the text
 * that doExecute returned. The ID of the start entry links the two records, and it is an empty
 * string when recording the start does not succeed.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public abstract class AbstractJobService implements Job{

    @Override
    public final void execute(JobExecutionContext context) throws JobExecutionException {
        String have_execute_id = beforeExecute(context);
        String log_content = doExecute(context);
        afterExecute(context, have_execute_id, log_content);
    }

    /**
     * 定时器执行前的操作，记录定时器执行日志
     *
     * @return 返回记录日志的ID
     */

    protected String beforeExecute(JobExecutionContext context) {

        ServiceResult result = GlobalLogics.getMallListingLogic().jobExecuteBefore(context);// 记录 定时器执行表
        if (result.success())
            return result.getDynamicData().toString();// 执行 表ID
        else
            return "";
    }

    protected void afterExecute(JobExecutionContext context, String have_execute_id, String log_content) {
        GlobalLogics.getMallListingLogic().jobExecuteAfter(context, have_execute_id, log_content);// 记录 定时器执行结果
    }


    /**
     * The string returned here is stored with the end record as the run's log content.
     */
    protected abstract String doExecute(JobExecutionContext context) throws JobExecutionException;


}
