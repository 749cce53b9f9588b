/*
 * Runs one warehouse-split (fencang) auto-order job for a single row of t_sys_kw_dispatch,
 * identified by dispatchId. method, getName and getHoursPoint each query that row again, so later
 * edits to STATUS, MEMBER_NAME or JOB_EXE_HOUR are seen without rebuilding the object. method
 * returns a disabled message unless STATUS equals the enable value. Otherwise it orders with
 * today's date and the row's KW_ID. Two instances are equal when their dispatchIds match.
 */
package com.mirifen.quartz.order;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoOrderFencang1 implements JobLog {
    /**
     * This key is the only state the job keeps; every other value is read from the database on
     * demand.
     */
    private String dispatchId;

    public AutoOrderFencang1(String dispatchId) {
        this.dispatchId = dispatchId;
    }

    @Override
    public String method() {
        Record dispatch = getDispatch();
        if (dispatch.getInt("STATUS") != InventoryConfig.kw_fenCangConfig_enableStatus) {
            return "功能停用";
        }
        String kwId = dispatch.getString("KW_ID");
        String date = DateUtils.date();
        Record result = GlobalService.getOrder().autoOrder_fencang(date, kwId);
        return JsonUtils.toJson(result, false);
    }

    /**
     * Looks up the single dispatch row whose ID matches dispatchId. It is called again on every
     * hook invocation.
     */
    private Record getDispatch() {
        return SqlEx.dql(30)//
                .select("*")//
                .from("t_sys_kw_dispatch")//
                .where("ID = '" + dispatchId + "'")//
                .toRecord();
    }

    @Override
    public String getName() {
        // The job's display name is built from the current MEMBER_NAME plus the fixed suffix.
        return getDispatch().getString("MEMBER_NAME") + "下单[1.0]";
    }

    @Override
    public String getManager() {
        return " 李明";
    }

    @Override
    public String getHoursPoint() {
        // The column value is narrowed to int before it is returned as the hour text.
        return (int)getDispatch().getInt("JOB_EXE_HOUR") + "";
    }

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

    @Override
    public String toString() {
        // Because it delegates to getName, each toString call also queries the dispatch row.
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof AutoOrderFencang1) {
            AutoOrderFencang1 an = (AutoOrderFencang1)obj;
            return this.dispatchId.equals(an.dispatchId);
        }
        return false;
    }
}
