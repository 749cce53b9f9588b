/*
 * Wraps storage-layer queries for stock, estimates and occupancy for the channel code, and chooses
 * how one day's mall stock is built. getStock with a channel id returns zeroed placeholder rows
 * for a fixed date window and otherwise runs MallStockAlg, which also feeds getStockMap.
 * subtractWaitOrder takes pending orders off a stock RecordSet in place. A 'stockGroup' map in the
 * global map of Current.getHttp() holds grouping flags: setStockGroup writes them, getStockGroup
 * reads them with DEFAULT_GROUP as the default, and MallStockAlg sets them before its queries.
 */
package com.mirifen.repertory.channel.core;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.algorithm.MallStockAlg;
import com.mirifen.repertory.channel.core.algorithm.StockItem;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockUtil {

    /**
     * Keys that stock rows can be grouped on; "PARTNER_NO" and "DATE" are the ones MallStockAlg
     * switches off through setStockGroup.
     */
    public static final List<String> stockGroupKeys = new ArrayList<>(Arrays.asList("DATE","TYPE","PARTNER_NO","PRO_ID","KW_ID"));
    /**
     * Returned by getStockGroup when no stockGroup map is stored, and passed as the fallback when
     * one is.
     */
    public static final boolean DEFAULT_GROUP = true;

    public static RecordSet getStock(String beginPickDate, String endPickDate, String kwIds, String proIds, String offlineTypeId, String partnerNos) {
        return GlobalLogics.getProStorage().getProKCForHooks_by_channel(beginPickDate, endPickDate, kwIds, proIds, offlineTypeId, partnerNos);
    }

    /**
     * Single-day, single-partner query: the offline type id is derived from partnerNo, and
     * pickDate is used as both ends of the range.
     */
    public static RecordSet getSimpleStock(String pickDate, String kwId, String proIds, String partnerNo) {
        String offlineTypeId = ChannelUtil.getOfflineTypeId(partnerNo) + "";
        RecordSet stock = getStock(pickDate, pickDate, kwId, proIds, offlineTypeId, partnerNo);
        return stock;
    }

    /**
     * Builds one day's stock for a warehouse and channel. A pickDate inside a fixed window,
     * inclusive at both ends, yields zeroed rows without any query; the two listed kwIds get an
     * earlier window end than all others. Any other date goes through MallStockAlg.
     */
    public static RecordSet getStock(String pickDate, String kwId, String proIds, int channelId) {
        boolean newYearKc = false;

        long t = Constants.dateString2long(pickDate+" 00:00:00");
        long t1=  Constants.dateString2long("2019-01-30 00:00:00");

        if(kwId.equals("3040500995282352673") || kwId.equals("3126399029040393368")){
            long t2 = Constants.dateString2long("2019-02-11 00:00:00");
            if(t>=t1 && t<=t2)
                newYearKc=true;
        }else{//其他的
            long t2 = Constants.dateString2long("2019-02-13 00:00:00");
            if(t>=t1  &&  t<=t2)
                newYearKc=true;
        }

        if(newYearKc){
            RecordSet stock=new RecordSet();

            // One placeholder row per product id, so callers still find every requested product,
            // with all counts zero and IS_SET_YS false.
            List<String> ls = StringUtils2.splitList(proIds, ",",true);
            for(String l:ls){
                Record e=new Record();
                e.put("DATE", pickDate);
                e.put("PRO_ID",l);
                e.put("TYPE", "");
                e.put("KW_ID", kwId);
                //从这儿开始添加字段，记得总的有值，分批次有值
                e.put("SJ_COUNT_YS",0);//实际上门预测（渠道商）分批次备货数
                e.put("DAILY_SET_MAX",0);//每日备货限制上限
                e.put("SJ_COUNT_YS",0);//实际上门预测（渠道商）备货数
                e.put("PRE_SET_PRO_COUNT",0);//实际预测备货数
                e.put("PRE_SOLD_PRO_COUNT",0);//实际预测可售数
                e.put("PRO_COUNT",0);//剩余库存（预测）数量(实际预测可售数)
                e.put("PARTNER_NO","");
                e.put("IS_SET_YS",false);//是否设置了预测备货数
                e.put("OUT_DAY_YS",0);//是否超过下单天数
                stock.add(e);
            }
            return stock;
        }else{
            // compute() is called explicitly here; getStockItemRecordSet would also trigger it
            // lazily.
            MallStockAlg alg = new MallStockAlg(pickDate, kwId, proIds, channelId);
            alg.compute();
            RecordSet stock = alg.getStockItemRecordSet();
            return stock;
        }
    }
    /**
     * Maps each product id to its computed StockItem; compute runs lazily inside getStockItemList.
     * If a product id appears in more than one item, the last one wins because HashMap.put
     * replaces the earlier entry.
     */
    public static Map<String, StockItem> getStockMap(String pickDate, String kwId, String proIds, int channelId) {
        MallStockAlg alg = new MallStockAlg(pickDate, kwId, proIds, channelId);
        Map<String, StockItem> stock = new HashMap<>();
        List<StockItem> stockItemList = alg.getStockItemList();
        for (StockItem e : stockItemList) {
            stock.put(e.getProId(), e);
        }
        return stock;
    }

    /**
     * Reorders the arguments for the full overload and passes an empty type.
     */
    public static RecordSet getEstimate(String beginPickDate, String endPickDate, String proIds, List partnerNo, String kwIds) {
        return getEstimate(beginPickDate, endPickDate, kwIds, proIds, "", partnerNo);
    }

    /**
     * The partner list is joined into one comma-separated string by SqlUtils.joinUnique before the
     * storage call.
     */
    public static RecordSet getEstimate(String beginDate, String endDate, String kwId, String proIds, String type, List partnerNo){
        return GlobalLogics.getProStorage().getEstimate(beginDate, endDate, kwId, proIds, type, SqlUtils.joinUnique(",", partnerNo));
    }

    public static RecordSet getOccupy(String beginDate, String endDate, String kwId, String proIds, String type, List partnerNo){
        return GlobalLogics.getProStorage().getOccupy(beginDate, endDate, kwId, proIds, type, SqlUtils.joinUnique(",",partnerNo));
    }

    /**
     * Single-day occupancy: pickDate is used as both ends of the range and type is empty.
     */
    public static RecordSet getOccupy(String pickDate, String proIds, List partnerNo, String kwIds) {
        return getOccupy(pickDate, pickDate, kwIds, proIds, "", partnerNo);
    }

    /**
     * Subtracts each pending order's quantities from PRO_COUNT and returns the same, mutated
     * RecordSet. SEQUENCE_DATA holds parallel JSON arrays pro_id, count and free that share one
     * index; for example, PRO_COUNT 10 with count 3 and free 1 becomes 6. No clamp is applied, so
     * the result can go below zero.
     */
    public static RecordSet subtractWaitOrder(RecordSet waitOrders, RecordSet stock){
        for(Record e: waitOrders){
            JsonParams order = new JsonParams(e.getString("SEQUENCE_DATA"));
            JSONArray count = order.getArray("count");
            JSONArray free = order.getArray("free");
            JSONArray pro_id = order.getArray("pro_id");
            for (int i = 0; i<pro_id.size(); i++){
                String proId = pro_id.getString(i);
                Record p = stock.findEq("PRO_ID", proId);
                // A product with no stock row gets a fresh record appended to stock, so the
                // subtraction still has a row to write to.
                if (p.isEmpty()){
                    p = new Record();
                    stock.add(p);
                }
                int kc =(int)p.getInt("PRO_COUNT");
                p.set("PRO_COUNT", kc - count.getInteger(i) - free.getInteger(i));
            }
        }
        return stock;
    }

    /**
     * Clears every grouping flag stored by setStockGroup.
     */
    public static void removeStockGroup(){
        Current.getHttp().getGlobal().remove("stockGroup");
    }

    /**
     * Stores a grouping flag under key in the 'stockGroup' map. A new Record is used as that map
     * when none is stored or the stored value is not a Map, and the map is then written back to
     * the global map.
     */
    public static void setStockGroup(String key, boolean isGroup){
        Map global = Current.getHttp().getGlobal();
        Object s = global.get("stockGroup");
        Map stack;
        if (Map.class.isInstance(s)){
            stack = (Map)s;
        }else {
            stack = new Record();
        }
        stack.put(key, isGroup);
        global.put("stockGroup", stack);
    }

    /**
     * Without a stored stockGroup map this returns DEFAULT_GROUP; with one, the stored value goes
     * through Tools.safe with DEFAULT_GROUP as the fallback.
     */
    public static boolean getStockGroup(String key){
        boolean def = DEFAULT_GROUP;
        Map global = Current.getHttp().getGlobal();
        if (Map.class.isInstance(global.get("stockGroup"))){
            Map<String, Object> stockGroup = (Map)global.get("stockGroup");
            return Tools.safe(stockGroup.get(key), def);
        }else {
            return def;
        }
    }

}
