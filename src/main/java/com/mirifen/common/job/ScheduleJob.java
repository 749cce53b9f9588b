/*
 * Manages Quartz cron jobs described by ScheduleJobEntity objects through one static
 * StdSchedulerFactory, deriving each job key, trigger key and group from the entity's job name
 * plus fixed suffixes. Each per-job method first checks the entity's server address against the
 * local one, so only the named host, or every host for "*", touches the scheduler. init fetches
 * jobs and adds them, removing a changed job's old registration first. addJob starts the scheduler
 * itself, and the modify, remove, pause, resume and trigger methods act on keys that addJob
 * registered. Most failures are only printed, but modifyJobTime, startJobs, shutdownJobs and
 * getAllJobs rethrow them as RuntimeException.
 */
package com.mirifen.common.job;

import com.mirifen.common.GlobalLogics;
import com.mirifen.common.LocalUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

public class ScheduleJob {

    /**
     * Shared by every method, so each getScheduler call reaches the scheduler this factory creates
     * and keeps, where addJob registered its jobs.
     */
    private static SchedulerFactory schedulerFactory = new StdSchedulerFactory();

    /**
     * Appended to the job name to build keys: for job name "sync" the job group is "syncgroup",
     * the trigger "synctrigger" and the trigger group "synctriggergroup". Every method must derive
     * keys the same way or its lookups miss.
     */
    private static String groupSuffix = "group";
    private static String triggerSuffix = "trigger";
    private static String triggerGroupSuffix = "triggergroup";

    public static void addJob(ScheduleJobEntity scheduleJobEntity) {
        String jobGroupName = scheduleJobEntity.getJobName() + groupSuffix;
        String triggerName = scheduleJobEntity.getJobName() + triggerSuffix;
        String triggerGroupName = scheduleJobEntity.getJobName() + triggerGroupSuffix;
        String jobName = scheduleJobEntity.getJobName();
        Class<? extends Job> cls = scheduleJobEntity.getJobClass();
        String cron = scheduleJobEntity.getCron();

        String serverIp = scheduleJobEntity.getServerIp();
        // Continues only when serverIp equals this machine's address or is "*"; another host's
        // address returns without scheduling anything.
        if (!LocalUtils.getLocalIp().equals(serverIp) && !serverIp.equals("*")) return;
        if (serverIp.isEmpty()) return;

        try {
            Scheduler sched = schedulerFactory.getScheduler();
            // The isShutdown guard is needed because Quartz refuses to start a scheduler that has
            // been shut down.
            if (!sched.isShutdown()) sched.start();

            JobDetail jobDetail = JobBuilder.newJob(cls).withIdentity(jobName, jobGroupName).build();

            TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger();
            triggerBuilder.withIdentity(triggerName, triggerGroupName);
            triggerBuilder.startNow();
            // cronSchedule throws on an invalid expression; the catch below only prints it, so the
            // job is not added and the caller is not told.
            triggerBuilder.withSchedule(CronScheduleBuilder.cronSchedule(cron));
            CronTrigger trigger = (CronTrigger) triggerBuilder.build();

            // Quartz throws here if a job with the same name and group already exists, which is
            // why init removes a changed job before adding it again.
            sched.scheduleJob(jobDetail, trigger);
            if (!sched.isShutdown()) sched.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void modifyJobTime(ScheduleJobEntity scheduleJobEntity) {
        String jobGroupName = scheduleJobEntity.getJobName() + groupSuffix;
        String triggerName = scheduleJobEntity.getJobName() + triggerSuffix;
        String triggerGroupName = scheduleJobEntity.getJobName() + triggerGroupSuffix;

        String serverIp = scheduleJobEntity.getServerIp();
        if (!LocalUtils.getLocalIp().equals(serverIp) && !serverIp.equals("*")) return;
        if (serverIp.isEmpty()) return;

        try {
            Scheduler sched = schedulerFactory.getScheduler();
            TriggerKey triggerKey = TriggerKey.triggerKey(triggerName, triggerGroupName);
            CronTrigger trigger = (CronTrigger) sched.getTrigger(triggerKey);
            // No trigger under this key means the job was never added on this host or was removed,
            // so there is nothing to reschedule.
            if (trigger == null) return;

            String oldTime = trigger.getCronExpression();
            // Rebuilds only when the cron text differs, ignoring case; an equal expression leaves
            // the running trigger and its next fire time untouched.
            if (!oldTime.equalsIgnoreCase(scheduleJobEntity.getCron())) {
                TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger();
                triggerBuilder.withIdentity(triggerName, triggerGroupName);
                triggerBuilder.startNow();
                triggerBuilder.withSchedule(CronScheduleBuilder.cronSchedule(scheduleJobEntity.getCron()));
                trigger = (CronTrigger) triggerBuilder.build();

                // Replaces the trigger stored under the same key while keeping the JobDetail; the
                // new trigger starts now.
                sched.rescheduleJob(triggerKey, trigger);
            }
        } catch (Exception e) {
            // Unlike addJob, failures here, including an invalid new cron, reach the caller.
            throw new RuntimeException(e);
        }
    }

    public static void removeJob(ScheduleJobEntity scheduleJobEntity) {
        String jobGroupName = scheduleJobEntity.getJobName() + groupSuffix;
        String triggerName = scheduleJobEntity.getJobName() + triggerSuffix;
        String triggerGroupName = scheduleJobEntity.getJobName() + triggerGroupSuffix;

        String serverIp = scheduleJobEntity.getServerIp();
        if (!LocalUtils.getLocalIp().equals(serverIp) && !serverIp.equals("*")) return;
        if (serverIp.isEmpty()) return;

        try {
            Scheduler sched = schedulerFactory.getScheduler();

            TriggerKey triggerKey = TriggerKey.triggerKey(triggerName, triggerGroupName);
            // Pausing, then unscheduling the trigger, then deleting the job clears both keys, so a
            // later addJob with the same name can register again.
            sched.pauseTrigger(triggerKey);
            sched.unscheduleJob(triggerKey);
            sched.deleteJob(JobKey.jobKey(scheduleJobEntity.getJobName(), jobGroupName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseJob(ScheduleJobEntity scheduleJobEntity) {

        String jobGroupName = scheduleJobEntity.getJobName() + groupSuffix;
        String triggerName = scheduleJobEntity.getJobName() + triggerSuffix;
        String triggerGroupName = scheduleJobEntity.getJobName() + triggerGroupSuffix;
        Scheduler scheduler = null;

        String serverIp = scheduleJobEntity.getServerIp();
        if (!LocalUtils.getLocalIp().equals(serverIp) && !serverIp.equals("*")) return;
        if (serverIp.isEmpty()) return;

        try {
            scheduler = schedulerFactory.getScheduler();

            JobKey jobKey = JobKey.jobKey(scheduleJobEntity.getJobName(), jobGroupName);
            // Pausing by job key pauses every trigger attached to that job until resumeJob is
            // called.
            scheduler.pauseJob(jobKey);

        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }


    public static void resumeJob(ScheduleJobEntity scheduleJobEntity) {


        String jobGroupName = scheduleJobEntity.getJobName() + groupSuffix;
        String triggerName = scheduleJobEntity.getJobName() + triggerSuffix;
        String triggerGroupName = scheduleJobEntity.getJobName() + triggerGroupSuffix;
        Scheduler scheduler = null;

        String serverIp = scheduleJobEntity.getServerIp();
        if (!LocalUtils.getLocalIp().equals(serverIp) && !serverIp.equals("*")) return;
        if (serverIp.isEmpty()) return;

        try {
            scheduler = schedulerFactory.getScheduler();

            JobKey jobKey = JobKey.jobKey(scheduleJobEntity.getJobName(), jobGroupName);
            // Resumes the triggers that pauseJob paused for this job key.
            scheduler.resumeJob(jobKey);

        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }

    public static void triggerJob(ScheduleJobEntity scheduleJobEntity) {


        String jobGroupName = scheduleJobEntity.getJobName() + groupSuffix;
        String triggerName = scheduleJobEntity.getJobName() + triggerSuffix;
        String triggerGroupName = scheduleJobEntity.getJobName() + triggerGroupSuffix;
        Scheduler scheduler = null;

        String serverIp = scheduleJobEntity.getServerIp();
        if (!LocalUtils.getLocalIp().equals(serverIp) && !serverIp.equals("*")) return;
        if (serverIp.isEmpty()) return;

        try {
            scheduler = schedulerFactory.getScheduler();

            JobKey jobKey = JobKey.jobKey(scheduleJobEntity.getJobName(), jobGroupName);
            // Fires the job once right away, apart from its cron schedule.
            scheduler.triggerJob(jobKey);

        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }


    public static void startJobs() {
        try {
            Scheduler sched = schedulerFactory.getScheduler();
            // Skips start once the scheduler is shut down, since Quartz cannot restart it.
            if (!sched.isShutdown()) sched.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void shutdownJobs() {
        try {
            Scheduler sched = schedulerFactory.getScheduler();
            // After this, the isShutdown guards in addJob and startJobs skip starting the
            // scheduler.
            if (!sched.isShutdown()) sched.shutdown();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects the bare job names, without their groups, of every job in every group on the
     * scheduler.
     */
    public List<String> getAllJobs() {

        List<String> lst = new ArrayList<>();
        try {
            Scheduler scheduler = schedulerFactory.getScheduler();
            for (String groupName : scheduler.getJobGroupNames()) {
                for (JobKey jobKey : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
                    String jobName = jobKey.getName();
                    String jobGroup = jobKey.getGroup();
                    List<Trigger> triggers = (List<Trigger>) scheduler.getTriggersOfJob(jobKey);
                    // A job stored without any trigger makes get(0) throw, which fails the whole
                    // listing as a RuntimeException.
                    Date nextFireTime = triggers.get(0).getNextFireTime();

                    lst.add(jobName);
                }
            }
            return lst;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 启动服务初始化任务调度
     *
     * @param jobId 任务id，变更时传入
     */
    public static void init(int jobId) {
        // getEnabledJobs receives jobId unchanged; a non-zero id marks a change and triggers the
        // removal below before any add.
        List<ScheduleJobEntity> scheduleJobEntityList = GlobalLogics.getMallListingLogic().getEnabledJobs(jobId);
        // For a change, the old job and trigger are removed first, whatever the job's status and
        // server now, so a job turned off or moved to another host stops here and addJob does not
        // hit an existing key.
        if (jobId != 0) {
            //修改任务时，new一个jobDetail，所以查询出可执行任务时需要重新调度
            ScheduleJobEntity oldJob = new ScheduleJobEntity();
            oldJob.setJobName(GlobalLogics.getMallListingLogic().getJob(jobId).getString("JOB_IDENTITY_ID"));
            // "*" passes removeJob's host filter on every host, so the old registration is cleared
            // wherever it was running.
            oldJob.setServerIp("*");
            removeJob(oldJob);
        }
        if (scheduleJobEntityList != null) {
            for (ScheduleJobEntity scheduleJobEntity :
                    scheduleJobEntityList) {
                // addJob applies its own host filter, so entries meant for other servers are
                // skipped here.
                addJob(scheduleJobEntity);
            }
        }
    }
}
