/*
 * Job with the daemon turned off that, like the others, runs through LogService. method() gathers
 * the IDs of deliverers whose ROUTE_INTERFACE_FLAG is JD, SF, BDWM, JKSZ or TMALL into one comma
 * list, then loads today's orders for those deliverers. It updates each order's status on the
 * calling thread and hands the same record set to a background task that sends delivery messages.
 * method() always returns an empty string.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * 更新已配送订单状态并发送配送通知
 */
@Component
@JobDaemonConfig(enableDaemon = false)
public class AutoSendSms implements JobLog {

    @Override
    public String method() {

        Context ctx = new Context();
        ctx.setUser_id("3000000000000000000");
        String JD_DELIVER_IDS = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG", "JD").joinColumnValues("DELIVER_ID", ",");
        String SF_DELIVER_IDS = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG", "SF").joinColumnValues("DELIVER_ID", ",");
        String BDWM_DELIVER_IDS = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG", "BDWM").joinColumnValues("DELIVER_ID", ",");
        String JKSZ_DELIVER_IDS = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG", "JKSZ").joinColumnValues("DELIVER_ID", ",");
        String TMALL_DELIVER_IDS = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG", "TMALL").joinColumnValues("DELIVER_ID", ",");

        // The JD list starts the join, and each later list is appended only when it is non-empty.
        // For example, JD "1,2", SF "3" and all others empty give "1,2,3" with no stray commas.
        String DELIVER_IDS = JD_DELIVER_IDS;
        if (SF_DELIVER_IDS.length() > 0) {
            DELIVER_IDS += "," + SF_DELIVER_IDS;
        }
        if (BDWM_DELIVER_IDS.length() > 0) {
            DELIVER_IDS += "," + BDWM_DELIVER_IDS;
        }
        if (JKSZ_DELIVER_IDS.length() > 0) {
            DELIVER_IDS += "," + JKSZ_DELIVER_IDS;
        }
        if (TMALL_DELIVER_IDS.length() > 0) {
            DELIVER_IDS += "," + TMALL_DELIVER_IDS;
        }
        // With at most one character there is no usable ID list, for example when no deliverer
        // matched any flag. The method then returns before loading or updating anything.
        if (DELIVER_IDS.length() <= 1) return "";
        RecordSet recs = GlobalLogics.getSysSold().getAllOrderTodayPS(DELIVER_IDS);
        // All status updates finish before messaging starts, so the message task sees orders that
        // have already been updated.
        for (Record record : recs) {
            GlobalLogics.getSysSold().updateOrderStatusAuto(record.getString("ORDER_MAIN_NO"), record.getString("ORDER_NO"));
        }
        // A new cached pool is created on each run. The message loop runs on it, so method()
        // returns, and the job log is written, before the messages go out.
        ExecutorService pool = Executors.newCachedThreadPool();
        pool.execute(sendStatusMsg(ctx, recs));

        return "";
    }

    /**
     * Returns a task that walks recs and sends at most one delivered message per order.
     */
    private Runnable sendStatusMsg(Context ctx, RecordSet recs) {
        return new Thread() {
            @Override
            public void run() {
                String MSISDN, WAYBILL_NO, FLAG_STR;
                for (Record record : recs) {
                    MSISDN = record.getString("CONSIGNEE_PHONE");
                    String DELIVER_NAME = record.getString("DELIVER_NAME");
                    WAYBILL_NO = record.getString("WAYBILL_NO");
                    FLAG_STR = MSISDN + "_" + record.getString("ORDER_NO");
                    /*
                     * 如果没有配送的就暂时不提醒
					 */
                    if (WAYBILL_NO.length() > 0 && record.getInt("SEND_TEMPLETE") == 1) {
                        Record orderMain = GlobalLogics.getMallOrderLogic().queryIdentity(t_mall_order_main.class, record.getString("ORDER_MAIN_NO"));
                        // The main order is looked up by ORDER_MAIN_NO. A buyFlag of 1 sends the
                        // monthly delivered message, and any other value sends the one-time
                        // message, both keyed by ORDER_NO.
                        if (orderMain.getInt("buyFlag") == 1) {
                            GlobalLogics.getMallOrderLogic().sendOrderDeliveredMonthMessage("", record.getString("ORDER_NO"));
                        } else {
                            GlobalLogics.getMallOrderLogic().sendOrderDeliveredOnceMessage("", record.getString("ORDER_NO"));
                        }
                    }
                }

            }
        };
    }

    @Override
    public String getName() {
        return "每天早上8点，把已经配送的短信发出去了";
    }

    @Override
    public String getManager() {
        return "刘洋";
    }

    @Override
    public String getHoursPoint() {
        // Hour point "8" matches the morning send described in getName.
        return "8";
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

}
