/*
 * Computes sellable stock per product for one pick date, warehouse and channel, taking in daily
 * purchase limits, delisting and channel strategy quotas. The constructor loads Config, and its
 * isOutDay decides in compute whether the base rows come from the forecast stock query
 * (getDefaultMaxStock) or the normal stock query (getMallCurrentStock). format then turns each row
 * into a StockItem through doBaseLogic and doExtLogic, and formatBackStock stores both an item
 * list and a RecordSet view. Results are computed once and cached, and the getters trigger compute
 * on first use; the partner group is cached too and shared by all queries.
 */
package com.mirifen.repertory.channel.core.algorithm;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.ForecastLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.entity.StrategyItemBean;
import com.mirifen.repertory.channel.entity.bo.StrategyBO;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class MallStockAlg {

    private String pickDate;
    private String kwId;
    private String proIds;
    private Integer channelId;

    private Config config;
    private List<String> partnerGroup;
    private List<StockItem> stockItemList;
    private RecordSet stockItemRecordSet;

    /**
     * Set only after formatBackStock has filled both result fields, so a second compute call
     * returns at once.
     */
    private boolean isCompute = false;

    public MallStockAlg(String pickDate, String kwId, String proIds, Integer channelId) {
        this.pickDate = pickDate;
        this.kwId = kwId;
        this.proIds = proIds;
        this.channelId = channelId;
        reloadConfig();
    }

    public void compute(){
        if (isCompute) return;
        RecordSet stock;
        // Dates past the configured day count use forecast rows; nearer dates use current stock
        // rows; format reads either kind.
        if (config.isOutDay){
            stock = getDefaultMaxStock();
        }else {
            stock = getMallCurrentStock();
        }
        formatBackStock(stock);
        isCompute = true;
    }

    /**
     * Builds one row per requested product from the partner group's forecast stock (getKcYs). With
     * no forecast row, every count is zero and IS_SET_YS is false. When SJ_COUNT is at or below
     * zero, the estimate is zero, IS_SET_YS is true and OUT_DAY_YS is 1. When SJ_COUNT is
     * positive, the estimate is SJ_COUNT and PRO_COUNT is SJ_COUNT minus occupancy; for example,
     * 100 forecast with 30 occupied gives 70.
     */
    private RecordSet getDefaultMaxStock(){

        String[] proIdsArr = proIds.split(",");

        RecordSet stock = new RecordSet(proIdsArr.length);

        List<String> partnerGroup = getPartnerGroup();
        // Records PARTNER_NO grouping as off in the shared stockGroup map before the queries below
        // run.
        StockUtil.setStockGroup("PARTNER_NO", false);

        RecordSet getKcYs_all = GlobalLogics.getProStorage().getKcYs(pickDate, proIds, kwId, SqlUtils.joinUnique(",", partnerGroup));

        for(String  proId:proIdsArr){
            Record getKcYs =   getKcYs_all.findEq("PRO_ID",proId);
            Record e = new Record();
            e.put("DATE", pickDate);
            e.put("PRO_ID", proId);
            e.put("TYPE", "");
            e.put("KW_ID", kwId);

            if(getKcYs.isEmpty()){//这几个字段为空的设置：后期若新加字段则需要同步变更
                e.put("SJ_COUNT_YS",0);//实际上门预测（渠道商）分批次备货数
                e.put("PRE_SET_PRO_COUNT",0);//实际预测备货数
                e.put("PRE_SOLD_PRO_COUNT",0);//实际预测可售数
                e.put("PRO_COUNT",0);//剩余库存（预测）数量(实际预测可售数)
                e.put("PARTNER_NO","");
                e.put("IS_SET_YS",false);//是否设置了预测备货数
                e.put("OUT_DAY_YS",0);
            }else{
                if(getKcYs.getInt("SJ_COUNT")<=0){//没有库存的
                    e.put("SJ_COUNT_YS",getKcYs.getInt("SJ_COUNT"));//实际上门预测（渠道商）分批次备货数
                    e.put("PRE_SET_PRO_COUNT",0);//实际预测备货数
                    e.put("PRE_SOLD_PRO_COUNT",0);//实际预测可售数
                    e.put("PRO_COUNT",0);//剩余库存（预测）数量(实际预测可售数)
                    e.put("PARTNER_NO","");
                    e.put("IS_SET_YS",true);//是否设置了预测备货数
                    e.put("OUT_DAY_YS",1);
                }else{//有库存分批次的商品
                    //查询预占用数
                    ForecastLogic forecastLogic =   GlobalLogics.getChannelManage().getForecast();
                    // Occupancy is queried one product at a time, and only for products with a
                    // positive forecast.
                    RecordSet occupy=forecastLogic.getOccupy(pickDate, pickDate, kwId, proId, "", SqlUtils.joinUnique(",", partnerGroup));

                    e.put("SJ_COUNT_YS",getKcYs.getInt("SJ_COUNT"));//实际上门预测（渠道商）分批次备货数
                    e.put("PRE_SET_PRO_COUNT",getKcYs.getInt("SJ_COUNT"));//实际预测备货数
                    int occQuantity=(int)occupy.findEq("PRO_ID",proId).getInt("PRO_COUNT");//获取预占用数
                    e.put("PRE_SOLD_PRO_COUNT",occQuantity);
                    e.put("PRO_COUNT",getKcYs.getInt("SJ_COUNT")-occQuantity);//剩余库存（预测）数量(实际预测可售数)
                    e.put("PARTNER_NO","");
                    e.put("IS_SET_YS",true);//是否设置了预测备货数
                    e.put("OUT_DAY_YS",0);
                }
            }

            stock.add(e);
        }

        return stock;
    }

    private void reloadConfig(){
        config = new Config(Enable.getConfig(Enable.stockLogic), pickDate);
    }

    /**
     * Built once: the partner numbers of all channels grouped with channelId for this warehouse,
     * plus the channel's own partner number. Later calls return the cached list. The list returned
     * by getPartnerNo is appended to directly.
     */
    private List<String> getPartnerGroup(){
        if (partnerGroup!=null) return partnerGroup;

        List<Long> channelIds= ChannelUtil.getChannelGroupsByAnyChannel(channelId,kwId);
        List<String> group_partnerNos=ChannelUtil.getPartnerNo(channelIds);
	    String the_partnerNo = ChannelUtil.getPartnerNo(channelId);

        group_partnerNos.add(the_partnerNo);

        partnerGroup =group_partnerNos;
        return partnerGroup;
    }

    /**
     * Normal path: stock for the single pickDate across the whole partner group, with PARTNER_NO
     * grouping switched off first.
     */
    private RecordSet getMallCurrentStock(){
        List<String> partnerGroup = getPartnerGroup();
        StockUtil.setStockGroup("PARTNER_NO", false);
        RecordSet stock = StockUtil.getStock(pickDate, pickDate, kwId, proIds, "", SqlUtils.joinUnique(",", partnerGroup));
        return stock;
    }

    /**
     * Derives the limit, estimate and inventory for one product. A product counts as delisted when
     * DOWN_DATE is set and the seconds difference between pickDate and DOWN_DATE is negative, and
     * it gets estimate 0. The estimate is replaced by the daily limit when it is zero on an
     * out-of-range day with no forecast set, or when isEnableMaxSold is on, the day is out of
     * range and outDayYs is at most 0. Example: limit 5000, occupy 20, estimate 0 gives inventory
     * 4980.
     */
    private StockItem doBaseLogic(String proId, boolean isSetYs, long occupy, long estimate, long outDayYs){
        Record product = GlobalLogics.getSysProduct().getProductByid(proId);

        String downDate = product.getString("DOWN_DATE");
        boolean isDownPro = (!downDate.isEmpty()
                && DateUtils.getDateDiffSecond(DateUtils.formatDate(pickDate, "yyyy-MM-dd HH:mm:ss"), downDate)<0l
        );

        // An empty product record falls back to config.defaultLimit.
        int limit = product.isEmpty()? config.defaultLimit: (int)product.getInt("LIMIT_BUY_COUNT_DAILY");//product表,limit，单日全渠道限购数
        long defInventory = estimate - occupy;//库存缺省值
        if(isDownPro) estimate = 0;//是否下架商品，下架商品，不可售卖，库存为0
        if (!isDownPro && estimate == 0 && config.isOutDay && !isSetYs) {
            //当 estimate = 0 并且 超出配置天数,并且不是 IS_SET_YS=true 的将库存库存置为每日上限
            estimate = limit;
        } else if (config.isEnableMaxSold && !isDownPro && config.isOutDay && outDayYs<=0) {//自动开启最大可售
            estimate = limit;
        }
        long inventory = estimate - occupy;//可售预测-总占用量
        // occupy is passed as both occupy and totalOccupy; doExtLogic may later replace
        // totalOccupy and inventory.
        return new StockItem(product, occupy, occupy, inventory, estimate, limit);
    }

    public List<StockItem> getStockItemList(){
        if (stockItemList==null) compute();
        return stockItemList;
    }

    public RecordSet getStockItemRecordSet(){
        if (stockItemRecordSet==null) compute();
        return stockItemRecordSet;
    }

    /**
     * Turns each raw row into a StockItem through format, keeping the item list and the RecordSet
     * in the same order; SJ_COUNT_YS and PRE_SET_PRO_COUNT both carry the estimate. The fields are
     * assigned only at the end, after every row has been converted.
     */
    private void formatBackStock(RecordSet stockList){

        RecordSet stockItemRecordSet = new RecordSet();
        List<StockItem> stockItemList = new ArrayList<>();

        for(Record e : stockList){
            StockItem stockItem = format(e);
            stockItemList.add(stockItem);
            Record stockItemMap = Record.of("PRO_ID", stockItem.getProId(),
                    "DAILY_SET_MAX", stockItem.getLimit(),//limit
                    "SJ_COUNT_YS", stockItem.getEstimate(),//estimate预测
                    "PRE_SET_PRO_COUNT", stockItem.getEstimate(),//estimate预测
                    "PRE_SOLD_PRO_COUNT", stockItem.getOccupy(), //occupy(占用)
                    "PRO_COUNT", stockItem.getInventory()//inventory（实际可售）
            );
            stockItemRecordSet.add(stockItemMap);
        }
        this.stockItemList = stockItemList;
        this.stockItemRecordSet = stockItemRecordSet;
    }

    private boolean isHasStrategyItem(StrategyItemBean strategyItem){
        if(strategyItem!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Feeds raw row columns into doBaseLogic: PRE_SOLD_PRO_COUNT as occupy and PRE_SET_PRO_COUNT
     * as estimate.
     */
    private StockItem format(Record stock){
        String proId = stock.getString("PRO_ID");
        String kwId = stock.getString("KW_ID");
        long oldOccupy = stock.getInt("PRE_SOLD_PRO_COUNT");//预占用数
        long oldEstimate = stock.getInt("PRE_SET_PRO_COUNT");//预测可售数
        boolean isSetYs = stock.getBoolean("IS_SET_YS");
        long outDayYs = stock.getInt("OUT_DAY_YS");

        StockItem stockItem = doBaseLogic(proId, isSetYs, oldOccupy, oldEstimate, outDayYs);

        stockItem = doExtLogic(stockItem, proId, kwId);

        return stockItem;
    }

    /**
     * Applies the channel's strategy quota, and only the first strategy item counts. When an item
     * is present, inventory becomes the item's quantity minus the occupancy summed over its
     * pick-date range, replacing the daily value; for example, quantity 50 with 12 occupied gives
     * 38. Estimate and occupy keep their earlier values.
     */
    private StockItem doExtLogic(StockItem stockItem, String proId, String kwId) {

        StrategyBO strategy= ChannelUtil.getStrategyByChannelId(300,channelId,proId,pickDate,kwId);

        StrategyItemBean item=null;
        if(strategy!=null && strategy.getStrategyItemList().size()>0){
            item = strategy.getStrategyItemList().get(0);
        }

        if(isHasStrategyItem(item)){//存在限购
            String minPickDate = item.getMinPickDate();//最小下单日期
            String maxPickDate = item.getMaxPickDate();//最大下单日期
            int maxQuantity = item.getQuantity();//限购数量

            long occupyQuantity= getTotalOccupy(minPickDate,maxPickDate,proId,kwId);//限购区间内的总占用量

            stockItem.setTotalOccupy(occupyQuantity);
            stockItem.setInventory(maxQuantity-occupyQuantity);
        }

        return stockItem;
    }

    /**
     * Sums PRO_COUNT over the date range after switching DATE grouping off; the long sum is
     * narrowed to int.
     */
    private int getTotalOccupy(String minPickDate,String maxPickDate,String proId,String kwId) {
        List<String> partnerGroup=getPartnerGroup();
        StockUtil.setStockGroup("DATE", false);
        RecordSet occupyList=StockUtil.getOccupy(minPickDate,maxPickDate,kwId, proId,"", partnerGroup);
        return (int)occupyList.sumInt("PRO_COUNT");
    }

    /**
     * Stock-logic settings read from Enable, with these fallbacks: outDay 5, defaultLimit 5000,
     * waringQuantity 10, isEnableMaxSold false.
     */
    class Config{
        JsonParams config;
        Integer outDay;
        Integer defaultLimit;
        Integer waringQuantity;
        Boolean isEnableMaxSold;
        Boolean isOutDay;

        Config(JsonParams config, String pickDate){
            this.config = config;
            this.outDay = config.getInt("outDay", 5);
            this.defaultLimit = config.getInt("defaultLimit", 5000);
            this.waringQuantity = config.getInt("waringQuantity", 10);
            this.isEnableMaxSold = config.getBoolean("isEnableMaxSold", false);
            // isOutDay holds when the day difference that DateUtils.getDateDiff gives between
            // today and pickDate reaches outDay; with outDay 5, a difference of 5 counts as out
            // and 4 does not.
            int day = (int)DateUtils.getDateDiff(DateUtils.date(), pickDate);
            this.isOutDay = (day >= outDay);
        }
    }



}
