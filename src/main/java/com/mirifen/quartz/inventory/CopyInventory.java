/*
 * Snapshots inventory records into t_sys_product_inventory_record for each KW_ID returned by
 * InventoryConfig.getKwIdALl, stamping every row with yesterday as COPY_DATE. Rows already stored
 * for that copy date are deleted first, so a rerun on the same day replaces the snapshot instead
 * of duplicating it. For each KW_ID, save reads filtered records from 21 days ago up to yesterday,
 * reshapes them and inserts them. method returns the per-KW_ID success flags as list text, such as
 * "[true, false]".
 */
package com.mirifen.quartz.inventory;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class CopyInventory  implements JobLog{

    @Override
    public String method() {//复制盘点结果到副本里面

        String now = DateUtils.now();

        // For example, if today is the 22nd, the window runs from the 1st to the 21st.
        String beginDate =  DateUtils.getAddDateByDay(now,- 21, "yyyy-MM-dd");
        String endDate =  DateUtils.getAddDateByDay(now,- 1, "yyyy-MM-dd");

        String copyDate = endDate;

        // The delete covers all KW_IDs at once and runs before the loop; an insert failing later
        // does not restore the deleted rows.
        SqlEx.delete("t_sys_product_inventory_record").where("COPY_DATE = '"+copyDate+"'").toResult();

        List result = new ArrayList();
        List<String> kwIds = Arrays.asList(InventoryConfig.getKwIdALl());

        for(String kwId:kwIds) {
            boolean b = save(beginDate,endDate,kwId,copyDate,now);
            result.add(b);
        }

        return result+"";
    }

    private boolean save(String beginDate,String endDate,String kwId,String copyDate,String createTime) {
        // The value from inventoryRecord_filter_occupy is cast to RecordSet; any other type fails
        // here with a ClassCastException.
        RecordSet inventory = (RecordSet) GlobalLogics.getProInventoryManage().getInventoryHelp().inventoryRecord_filter_occupy(beginDate,endDate,kwId).getValue();

        //去掉副本表不需要的字段，并补充拷贝信息
        for(int i=0;i<inventory.size();i++){
            Record e = inventory.get(i);
            e.remove("INVENTORY_ID");
            e.remove("OCCUPY_BATCH");
            e.remove("ERP_SORT");

            e.set("COPY_DATE",copyDate);
            e.set("CREATE_TIME",createTime);
            // KW_ID is overwritten with the KW_ID that was requested, so every row is tagged with
            // the location it was copied for.
            e.set("KW_ID",kwId);
        }

        // All rows for this KW_ID go in through one insert call, and its flag becomes this
        // location's entry in the result.
        boolean b = SqlEx.getExe().insert("t_sys_product_inventory_record",inventory);
        return b;
    }

    @Override
    public String getName() {
        return "拷贝盘点结果";
    }

    @Override
    public String getManager() {
        return "李强";
    }

    @Override
    public String getHoursPoint() {
        return InventoryConfig.getInventoryConfig(InventoryConfig.getBeijingShengchanKw()).getInt("END_HOUR")+"";
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

}
