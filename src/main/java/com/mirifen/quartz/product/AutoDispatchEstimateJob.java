/*
 * Covers negative stock on the non-base rows of each auto-dispatch channel group by deducting the
 * same amount from that group's base row, but only when the autoDispatchEstimate switch is on.
 * method loads the active product ids and calls dispatch, which walks every group with
 * IS_AUTO_DISPATCHER = 1. For each KW_ID of a group, scanGroupInfo splits the rows into one base
 * row and the rest. scanStock reads one day of stock per date in the range, and dispatchStock
 * moves each shortfall from the base to the scanned row. The counts of rows moved are summed back
 * up into the result.
 */
package com.mirifen.quartz.product;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.ForecastLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableLog = false,enableDaemon = false)
public class AutoDispatchEstimateJob implements JobLog {

    @Override
    public String method() {

        // The context carries only a fixed user id and is passed down to every add_stock call.
        Context ctx = new Context();
        ctx.setUser_id("3000000000000000000");

        // When the switch is off, the job returns a fixed message and reads or changes nothing.
        boolean isEnable = Enable.isEnable(Enable.autoDispatchEstimate);
        if(!isEnable){
            return "功能未开启";
        }
        // This is the number of days scanned, today included: with 4 the pick dates run from today
        // through today+3.
        int dispatchDay = 4;

        RecordSet pros = getBaseProductList();
        // Only products with PRO_STATE=1 are scanned. Their ids are joined without duplicates into
        // one comma-separated filter for StockUtil.getStock.
        String prosIds = SqlUtils.joinUnique(",", pros.getStringColumnValues("PRO_ID"));

        long exeMin = System.currentTimeMillis();
        int changeQuantity = dispatch(ctx,dispatchDay,prosIds);

        // The result is in whole seconds, not minutes: 12500 ms becomes 12.
        exeMin=  (System.currentTimeMillis()- exeMin) / 1000;
        Record result = Record.of("changeQuantity",changeQuantity,
                "exeMin",exeMin);
        return result.toString();
    }

    /**
     * The result is the sum of the per-group counts over every group info row; with no such rows
     * it is 0.
     */
    private int dispatch(Context ctx,int dispatchDay,String prosIds){
        RecordSet groupInfos = getDispatchGroup();
        int changeQuantity = 0;
        for (Record groupInfo : groupInfos) {
            int quantity = scanGroupInfo(ctx,groupInfo,dispatchDay,prosIds);
            changeQuantity += quantity;
        }
        return changeQuantity;
    }

    /**
     * Rows are handled per distinct KW_ID, so a base row only serves rows that share both its
     * GROUP_ID and its KW_ID.
     */
    private int scanGroupInfo(Context ctx,Record groupInfo,int scanRange,String scanProIds){
        int changeQuantity = 0;
        int baseStatus = 1;    //基础组
        String groupId = groupInfo.getString("GROUP_ID");
        List<String> kwIds = getGroupKwsById(groupId);
        for (String kwId : kwIds) {
            RecordSet groups = getGroupById(groupId,kwId);
            //获取主组
            Record baseGroup = groups.findEq("IS_BASE",baseStatus);
            //获取待扫描组
            groups.remove("IS_BASE",baseStatus);
            // Without a base row there is nowhere to deduct from, so the other rows of this KW_ID
            // are left untouched.
            if (baseGroup.isEmpty()) {   //无主组
                continue;
            }
            for (Record group : groups) {
                int quantity = scanStock(ctx,scanRange,group,baseGroup,scanProIds);
                changeQuantity += quantity;
            }
        }
        return changeQuantity;
    }

    /**
     * One stock query runs per day, so each pick date is dispatched on its own. The partner number
     * is derived from the scanned row's CHANNEL_ID.
     */
    private int scanStock(Context ctx,int scanRange,Record group,Record baseGroup,String scanProIds){
        int changeQuantity = 0;
        String date = DateUtils.date();
        int channelId = (int) group.getInt("CHANNEL_ID");
        String partnerNo = ChannelUtil.getPartnerNo(channelId);
        String kwId = group.getString("KW_ID");
        for (int i = 0; i< scanRange; i++){
            // i starts at 0, so the first pick date is today.
            String pickDate = DateUtils.getAddDateByDay(date,i,"yyyy-MM-dd");
            // The start and end dates are both pickDate, which limits the query to a single day.
            RecordSet stocks = StockUtil.getStock(pickDate,pickDate,kwId,scanProIds,"",partnerNo);
            StockEntity stockEntity = new StockEntity(partnerNo,kwId,stocks);
            int quantity = dispatchStock(ctx,pickDate,stockEntity,baseGroup);
            changeQuantity += quantity;
        }
        return changeQuantity;
    }

    /**
     * The count is of stock rows handled, not units. For a row with PRO_COUNT -3, add_stock(-3)
     * runs on the base KW and partner, then add_stock(3) on the scanned KW and partner, and 1 is
     * added to the count.
     */
    private int dispatchStock(Context ctx,String pickDate,StockEntity stockEntity,Record baseGroup){
        ForecastLogic forecastLogic = GlobalLogics.getChannelManage().getForecast();

        String baseKwId = baseGroup.getString("KW_ID");
        String basePartnerNo = ChannelUtil.getPartnerNo( baseGroup.getInt("CHANNEL_ID"));

        RecordSet stocks = stockEntity.getStock();
        String partnerNo = stockEntity.getPartnerNo();
        String kwId = stockEntity.getKwId();

        int changeQuantity =0;
        for (Record stock : stocks) {
            String proId = stock.getString("PRO_ID");
            long quantity = stock.getInt("PRO_COUNT");
            // Zero or positive stock needs no cover and is skipped.
            if(quantity >= 0){
                continue;
            }

            String POOL_ID = "";
            // POOL_ID stays empty unless config pool.kc.open is 1 (default 0). When it is looked
            // up, the scanned row's kwId is combined with the base partner number.
            if (GlobalConfig.get().getInt("pool.kc.open", 0) ==1 ) { //开启水池管理使用
                POOL_ID = GlobalLogics.getChannelManage().getPartner().queryPoolIdByKwAndPartnerNo(kwId, basePartnerNo);//水池ID
            }

            // The base deduction runs first; if it returns false, the scanned row gets nothing and
            // is not counted.
            boolean s1 = forecastLogic.add_stock(ctx,quantity,proId,baseKwId,basePartnerNo,pickDate,POOL_ID);
            if(s1){
                long addQuantity = Math.abs(quantity);
                boolean s2 = forecastLogic.add_stock(ctx,addQuantity,proId,kwId,partnerNo,pickDate,POOL_ID);
                if(!s2){  //主组已扣减成功，但当前组补入失败，记录到异常信息里
                    LogService.getService().addEventLog("加库存失败","",Record.of("addQuantity",addQuantity,"changeQuantity",changeQuantity));
                }
                // A row is counted as soon as the base deduction succeeds, even when the follow-up
                // add failed and was only logged.
                changeQuantity++;
            }
        }

        return changeQuantity;
    }

    /**
     * The result holds every channel group row for this group and KW_ID, the base row included.
     */
    private RecordSet getGroupById(String groupId,String kwId){
        return SqlEx.dql().select("*").from("t_mall_channel_group")
                .where("GROUP_ID = '" + groupId +"'")
                .and("KW_ID = '"+ kwId + "'")
                .toRecordSet();
    }
    private List<String> getGroupKwsById(String groupId){
        return SqlEx.dql().select("DISTINCT KW_ID").from("t_mall_channel_group")
                .where("GROUP_ID = '" +groupId+"'")
                .toRecordSet()
                .getStringColumnValues("KW_ID");
    }

    private RecordSet getDispatchGroup(){
        int dispatcherEnableStatus = 1;
        return SqlEx.dql().select("*").from("t_mall_channel_group_info")
                .where("IS_AUTO_DISPATCHER = " + dispatcherEnableStatus +"")
                .toRecordSet();
    }

    private RecordSet getBaseProductList(){
        String sql = "select PRO_ID,PRO_CODE,PRO_NAME,PRO_PRICE,LIMIT_BUY_COUNT from t_sys_product where PRO_STATE=1";
        return Q.list(sql);
    }


    @Override
    public String getName() {
        return "均匀分配库存组的库存量";
    }

    @Override
    public String getManager() {
        return "张三";
    }

    @Override
    public String getHoursPoint() {
        return "*/5";
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

    /**
     * Pairs one day's stock rows with the partner number and KW_ID they were queried for, so
     * dispatchStock knows where to add the covered amount.
     */
    class StockEntity{
        private  String partnerNo;
        private  String  kwId;
        private RecordSet stock;

        public StockEntity(String partnerNo, String kwId, RecordSet stock) {
            this.kwId = kwId;
            this.partnerNo = partnerNo;
            this.stock = stock;
        }

        public String getKwId() {
            return kwId;
        }

        public void setKwId(String kwId) {
            this.kwId = kwId;
        }

        public String getPartnerNo() {
            return partnerNo;
        }

        public void setPartnerNo(String partnerNo) {
            this.partnerNo = partnerNo;
        }

        public RecordSet getStock() {
            return stock;
        }

        public void setStock(RecordSet stock) {
            this.stock = stock;
        }
    }
}
