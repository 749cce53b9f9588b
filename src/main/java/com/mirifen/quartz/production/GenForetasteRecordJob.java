/*
 * Creates foretaste records for products made 15 days ago. method fixes a production date and
 * today's foretaste date. For each production KW, save finds that day's main plan through
 * ProductionRpcService, lists the plan's products and hands them all to
 * ProductionLogic.create_foretaste in one call.
 */
package com.mirifen.quartz.production;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.factoryProduction.ProductionLogic;
import com.beltabex.service.production.web.ProductionRpcService;

import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class GenForetasteRecordJob implements JobLog {


    @Override
    public String method() {

        int i = 0;
        int oldDay = -14;
        // With i = 0 and oldDay = -14, the offset is -14 - 1 - 0 = -15 days; foretasteDate uses
        // offset 0, which is today.
        String productionDate = DateUtils.getAddDateByDay(DateUtils.date(),oldDay-1-i,"yyyy-MM-dd"); // -15
        String foretasteDate = DateUtils.getAddDateByDay(DateUtils.date(),0-i,"yyyy-MM-dd");

        RecordSet kw_list =  GlobalLogics.getProStorage().getAllShengchanKw();

        for (Record r : kw_list) {
            String kwId = r.getString("KW_ID");
            save(productionDate,foretasteDate,kwId);
        }

        // save's return values are ignored, so "true" is returned whenever the loop finishes
        // without an exception.
        return "true";
    }

    //为指定生产日期的商品生成品尝记录
    private Object save(String productionDate,String foretasteDate,String kwId){
        ProductionLogic productionLogic = GlobalLogics.getProduction_factory();

        ProductionRpcService productionRpcService = Global.get().getInstance(ProductionRpcService.class);
        String planId = productionRpcService.getMainPlanId(productionDate, kwId);
        Record plan = GlobalLogics.getPlan().getSinglePlanMainBase(planId);
        // FACTID falls back to 1 when the plan row has none, and it is passed on to
        // create_foretaste.
        int FACTID = (int)plan.getInt("FACTID",1);

        //查询生产商品
        RecordSet productionPro = productionLogic.query_productionPro_by_planId(planId);
        List<String> proIds = productionPro.getStringColumnValues("PRO_ID");
        // create_foretaste takes two parallel arrays, so productionDate is repeated once per
        // product to keep index n of both arrays paired.
        JSONArray productionDates = new JSONArray();
        JSONArray proIds0 = new JSONArray();
        for (String proId : proIds) {
            productionDates.add(productionDate);
            proIds0.add(proId);
        }

        boolean success = productionLogic.create_foretaste(productionDates, proIds0, foretasteDate, Tools.getSystemUserName(),FACTID);

        return success + "";
    }

    @Override
    public String getName() {
        return "生成旧奶品尝记录";
    }

    @Override
    public String getManager() {
        return "张三";
    }

    @Override
    public String getHoursPoint() {
        return "3";
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

}
