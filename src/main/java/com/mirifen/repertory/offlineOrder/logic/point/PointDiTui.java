/*
 * Splits one day's pick demand for a city and warehouse across production dates and products,
 * using centre inventory keyed by production date and then product id. pointSimple walks dates
 * from ageMax days before the pick date up to the day before it, taking stock from eligible
 * products until needCount is met, with no entry below lowestPoint. _point then aims for lowestPro
 * distinct products by moving part of the largest entry to products not yet picked. Failing that,
 * state is reloaded with lowestPoint capped at 25 and both stages run again. Inventory records and
 * counters change in place throughout.
 */
package com.mirifen.repertory.offlineOrder.logic.point;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.RecordCount;
import com.mirifen.repertory.channel.entity.Product;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:递推点货逻辑（找出所有点货数据与库存）。
 */
public class PointDiTui {
    Product product;//产出结果（产品对象）
    RecordSet pool; //产出结果池
    Map<String,Map<String,Record>> inventory; //全体产品这些天内的库存
    String kwId; // 仓库id
    String cityName; //归属城市名
    public long needCount = 0l; //需求
    public long currentCount = 0l; //当前点的数量
    public String date; //提货日期
    public String criticalDate; // 临界生产日期(这一个阈值内的库存要全部点出来)
    Map<String,RecordSet> currentPool = new LinkedHashMap();
    Set<String> currentPro; //当前的点过的产品
    Map<Integer,Set<String>> currentProWrap = new LinkedHashMap(); //当前的点过的产品缓存
    List<String> dtPros;
    long ageMax = 0l;
    long lowestPro = 3; //单批次生产的 最低产品数量
    int lowestPoint; //单日（生产日期）最低起点
    int lowestPointFinal = 25; //单日（生产日期）最低起点上限 如果超过将设置为该值
    boolean isOddLowestPoint; //是否忽略最低起点上限限制
    double pointNextDayOdd = 0.9; //使用第二天（未来日期）的点货比率
    double pointCurrentDayOdd = 0.5; //使用当天有货的库存余量 - 点占比
    int site; //点货位置  0当前 1下一天 2忽略

    /**
     * 递推点货逻辑构造方法
     * @param date 提货日期（点货日期）
     * @param cityName 归属城市名
     * @param kwId 仓库id
     * @param needCount 需求数量
     */
    public PointDiTui(String date, String cityName, int needCount,String kwId){
        // Starts with isOddLowestPoint true, so the first pass leaves lowestPoint uncapped.
        init(date,cityName,needCount,true,kwId);
    }

    /**
     * 递推点货逻辑构造方法（需求数量自动从订单查询）
     * @param date 提货日期
     * @param cityName 归属城市
     * @param kwId 仓库id
     */
    public PointDiTui(String date, String cityName,String kwId){
        // Demand is SUM_PICK_COUNT from the row whose PROVINCE_ID equals cityName in the pick
        // totals for that single day, cast to int.
        this(date,cityName,(int)GlobalLogics.getExtensionLogic().getPick_by_date_group_city(date,date).findEq("PROVINCE_ID",cityName).getInt("SUM_PICK_COUNT"),kwId);
    }

    /**
     * 重新加载构造了的初始成员变量
     * @param isOddLowestPoint
     */
    private void reload(boolean isOddLowestPoint){
        // Clears the picked count and product sets and re-queries inventory through init, so the
        // second pass starts from unconsumed stock rather than from what the first pass left.
        currentCount = 0;
        currentPro = null;
        currentProWrap.clear();
        init(date,cityName,needCount,isOddLowestPoint,kwId);
    }


    /**
     * 初始化成员变量
     * @param pickDate 提货日期
     * @param cityName 归属城市
     * @param needCount  需求数量
     * @param isOddLowestPoint 是否忽略最低起点上限限制
     * @param kwId 仓库ID
     */
    private void init(String pickDate,String cityName,long needCount,boolean isOddLowestPoint,String kwId){
        Integer offlineType = InventoryConfig.diTuiId;
        this.isOddLowestPoint = isOddLowestPoint;
        this.kwId = kwId;
        this.needCount = needCount;
        this.date = pickDate;
        this.cityName = cityName;
        String cityId = GlobalLogics.getChannelManage().getCommon().getCityId_by_name(cityName);
        boolean isLocal = GlobalLogics.getProduction_factory().isLocalKw(cityId); //是否本地仓库
        // The age-limit column depends on whether the city's warehouse is local.
        this.ageMax = GlobalLogics.getOffline().query_offlineType_by_id(offlineType).getInt(isLocal?"AGE_MAX_LOCAL":"AGE_MAX"); //库龄阀值
        RecordSet inv = GlobalLogics.getProduction_factory().query_factoryProInventory(offlineType,isLocal,date,kwId); //中心库存
        //Map<生产日期,Map<产品id,库存信息>>
        inventory = inv.toRecordMapping("PRODUCTION_DATE","PRO_ID"); //将查询出来的生产库存以生产日期分组
        // Integer division by lowestPro: needCount 100 gives 33, cut to 25 when the cap applies;
        // needCount 30 gives 10 either way.
        lowestPoint = (int)(needCount / lowestPro);
        if(!isOddLowestPoint){
            lowestPoint = lowestPoint > lowestPointFinal?lowestPointFinal:lowestPoint;
        }
        dtPros = GlobalLogics.getExtensionLogic().getDtProduct(cityName).getStringColumnValues("PRO_ID");
        // criticalDate, date minus ageMax, is the oldest production date that pointSimple visits.
        criticalDate = DateUtils.getAddDateByDay(this.date, (int)(0 - ageMax),"yyyy-MM-dd");
    }

    /**
     * 简易点货模式
     * @return pool 点货结果集
     */
    public RecordSet pointSimple(){
        try{
            RecordSet pool = new RecordSet();
            int i = (int) Math.abs(ageMax);
            long criticalInv = sumInventory(criticalDate);//临界生产日期的库存总数量
            // When the oldest date alone holds more than the demand, each day is taken at the
            // ratio of remaining demand to that day's total: 30 left against 120 in stock gives
            // 0.25. Otherwise odd is 1 and each product is offered in full.
            boolean isFirstOver = criticalInv>needCount;//临界生产日期的库存是否大于需求量
            while (i!=0){
                String productionDate = DateUtils.getAddDateByDay(date,0-i--,"yyyy-MM-dd");//从提货日期往前依次推算生产日期
                Map<String,Record> inv = inventory.get(productionDate);
                if(inv==null||inv.isEmpty()){
                    continue;
                }
                double odd = isFirstOver?getOdd(inv):1;//临界库存超过需求量时按需求量占当日库存的比例点货
                RecordSet havingInv = findHavingInv(inv);//当日有库存且可点的产品
                for (int index=0;index < havingInv.size();index++){
                    // The last product is paired with itself; eatInventory detects this through
                    // nextInv != proInv and does not hold back stock for it.
                    int nextIndex = index+1>=havingInv.size()?index:index+1;
                    Record proInv = havingInv.get(index);
                    Record nextProInv = havingInv.get(nextIndex);
                    eatInventory(pool,proInv,nextProInv,odd);
                    if(eatOver()){
                        return pool;
                    }
                }
            }
            return pool;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any exception is printed and null is returned in place of a pool.
        return null;
    }

    private RecordSet findHavingInv(Map<String,Record> inv) {
        RecordSet rs = new RecordSet();

        for (Map.Entry<String,Record> e:inv.entrySet()){
            // Only products with positive stock that are in the city's dtPros list are eligible.
            if(e.getValue().getInt("INVENTORY")>0 && dtPros.contains(e.getKey())){
                rs.add(e.getValue());
            }
        }
        return rs;
    }

    /**
     * 简易点货，0级点货拿到产品池
     * @return RecordSet
     */
    private RecordSet createPointSimplePool(){
        pool = pointSimple();
        return pool;
    }


    /**
     * 递推点货逻辑第0级（简易点货逻辑点货结束，仅以同日优先作为点货标准。 各方面参数：最低起点（25）、1级逻辑汇点比率、2级逻辑汇点比率等等。 都没有计算在内）
     * @return
     */
    private RecordSet createPointPool0(){
        RecordSet pool = createPointSimplePool(); //简易点货
        // site 1 makes _point read stock one day later than the date it iterates, and keep
        // pointNextDayOdd (0.9) of the entry it shrinks.
        site = 1;
        this.pool = _point(pool);
        return pool;
    }


    /**
     * 递推点货逻辑1级。（递推逻辑：第0级（同日优先、最低起点“25”、）-> 第1级(递推逻辑) -> 第2级(忽略最低起点25) ）
     * @return pool 点货结果集
     */
    private RecordSet createPointPool(){
        RecordSet pool = createPointPool0();
        // A second pass happens only when there are fewer than lowestPro distinct products.
        // reload(false) caps lowestPoint at 25, which only makes a difference once needCount is at
        // least 78.
        if(!isMaxPro()){
            reload(false);
            pool = createPointPool0();
        }
        return pool;
    }

    /**
     * 递推点货逻辑提供给外部调用的方法
     * @return Map<产品id,点货结果集>
     *
     */
    public Map<String,RecordSet> point(){
        RecordSet pool = createPointPool();//递推逻辑点货处理后顺序：直接按生产日期分组
        // Results are grouped by production date; format then flattens them and regroups them by
        // PRO_ID, with dates ascending.
        currentPool.putAll(pool.toRecordSetMap("PRODUCTION_DATE"));
        Tools.formatProName(pool);
        return format(currentPool);//返回的结果集：按产品分组，同产品按生产日期升序
    }

    /**
     * 取得产品结果
     * @return 使用递推逻辑点货后 得到的所有产品对象数据
     */
    public Product getProduct(){
        // Cached after the first call. Runs the pick if it has not run yet, then sums INVENTORY
        // per product: entries of 10 and 15 for one product give quantity 25.
        if(product!=null){
            return product;
        }
        if(pool==null){
            createPointPool();
        }
        product = new Product(InventoryConfig.diTuiId.toString());
        RecordCount<Long> r = new RecordCount();
        for (Record e:pool){
            r.putGroupAutoSumLong(e.getString("PRO_ID"),e.getInt("INVENTORY"));
        }
        for (Map.Entry<String,Object> e : r.entrySet()){
            product.setQuantity(e.getKey(),((Long)e.getValue()).intValue());
        }
        return product;
    }

    /**
     * 递推点货逻辑第0级处理后，根据第0级得到的点货结果添加升序排序
     * @return r Map<产品id,当前点货记录集合>
     */
    private Map<String,RecordSet> format(Map<String,RecordSet> pool) {
        RecordSet rs = new RecordSet();
        for (Map.Entry<String,RecordSet> e:pool.entrySet()){
            for (Record a:e.getValue()) {
                rs.add(a);
            }
        }
        Map<String,RecordSet> r = rs.toRecordSetMap("PRO_ID");
        for (Map.Entry<String,RecordSet> e:r.entrySet()){
            e.getValue().sort("PRODUCTION_DATE",true);
        }
        return r;
    }

    /**
     * 根据生产日期查询中心仓库可点的产品数量总和
     * @param date 生产日期
     * @return
     */
    private long sumInventory(String date){
        Map<String,Record> inv = inventory.get(date);
        long sum = 0;
        if(inv==null){
            return 0;
        }
        for (Map.Entry<String,Record> e:inv.entrySet()){
            sum += e.getValue().getInt("INVENTORY");
        }
        return sum;
    }


    /**
     * 点货拆分
     * @param pool 点货结果池
     * @param proInv 中心当前日期下负责点货产品的库存信息
     * @param nextInv 下一个待点货产品的库存信息
     * @param eatOdd 点货比例
     * @return 点货数量
     */
    private long eatInventory(RecordSet pool,Record proInv, Record nextInv, double eatOdd){
        // Returns the amount taken, lowers proInv by it and appends an entry to pool; nothing
        // changes when the result is 0. Stock at or below lowestPoint is never taken. When the
        // demand left after this take would be at most lowestPoint, the amount is adjusted. With
        // lowestPoint 10, needCount 100, currentCount 60 and 38 in stock, eat is 38 and next is 2.
        // If the next product holds more than 10, eat drops to 28, leaving 12 for it.
        if(proInv==null||proInv.isEmpty()||eatOdd==0){
            return 0;
        }
        long invCount = proInv.getInt("INVENTORY");
        if(invCount<=lowestPoint){return 0;}
        long needEat = needCount - currentCount;
        if(needEat==0){
            return 0;
        }
        long eat;
        if(needEat<invCount){
            eat = (long)Math.ceil(invCount * eatOdd);
            if(eat > needEat){eat = needEat;}
            // A partial take below lowestPoint is raised to lowestPoint: 40 in stock at ratio 0.2
            // with 20 needed gives 8, which is raised to 10 when lowestPoint is 10.
            if(eat<lowestPoint && invCount>=lowestPoint){
                eat = lowestPoint;
            }
        }else{
            eat = invCount;
        }
        long next = needCount - (currentCount+eat);
        if(next<=lowestPoint){
            if(nextInv!=null&&nextInv.getInt("INVENTORY")>lowestPoint&&eat - lowestPoint>lowestPoint&&nextInv!=proInv){
                eat -= lowestPoint;
            }else if(invCount - next - eat >=0 ){
                eat += next;
            }else if(eat - (lowestPoint - next)>lowestPoint){
                eat -= (lowestPoint - next);
            }
        }
        if(eat < lowestPoint){return 0;}
        proInv.set("INVENTORY",invCount-eat);
        //将在这一天的结果集添加
       pool.add(new Record().set("INVENTORY",eat).set("PRODUCTION_DATE",proInv.getString("PRODUCTION_DATE")).set("PRO_ID",proInv.getString("PRO_ID")));
        currentCount += eat;
        return eat;
    }

    /**
     * 是否超出点货最大量
     * @return true 超出  false 未超出
     */
    private boolean eatOver(){
        return needCount<=currentCount;
    }

    /**
     * 当前点的产品数量 是否超过 起点最低的产品数量
     * @return true 超过  false 未超过
     */
    private boolean isMaxPro(){
        // Relies on currentPro, which _point builds; lowestPro is 3.
        return currentPro.size() >= lowestPro;
    }

    /**
     * 计算剩余需求量占当日库存总量的比率
     * @param inv
     * @return
     */
    private double getOdd(Map<String,Record> inv){
        double sum = 0;
        int pro = 0;
        for (Map.Entry<String,Record> e:inv.entrySet()){
            double quantity = e.getValue().getFloat("INVENTORY");
            sum += quantity;
            if(quantity > 0){pro++;}
        }
        double needEat = needCount - currentCount;
        return needEat/sum;
    }

    /**
     * 递推点货逻辑（第1级简易点货方法）
     * @param pool 0级简易点货结果池
     * @return
     */
    private RecordSet _point(RecordSet pool){
        // Distinct product ids already in the pool from the simple pass.
        currentPro = new HashSet(pool.toRecordMap("PRO_ID").keySet()); //实转换后删除重复
        if(isMaxPro()){
            return pool; //如果产品数量大于等于3 直接返回结果，未大于则继续递推逻辑
        }
        String eatInventoryDate,productionDate;
        int i = (int)Math.abs(ageMax) - 1;
        while (i != 0 && !isMaxPro()){
            productionDate = DateUtils.getAddDateByDay(date, 0 - i, "yyyy-MM-dd");
            // Stock is read site days after productionDate, but never later than the day before
            // the pick date. With ageMax 5 and site 1, i=4 reads date-3 and i=1 reads date-1.
            eatInventoryDate = DateUtils.getAddDateByDay(date, 0-(i - site <= 0 ? 1 : i - site), "yyyy-MM-dd");//最近只取到提货日期前一天
            Map<String,Record> inv = inventory.get(eatInventoryDate);//该生产日期的中心库存
            i--;
            if(inv==null){continue;}
            String unProId = getNextProId(i,inv,pool);
            while (!isMaxPro()&&!unProId.isEmpty()){
                Record proInv = inv.get(unProId);
                // getNextProId has already marked the skipped id, so the loop moves on to the next
                // candidate.
                if(proInv==null||proInv.isEmpty()||proInv.getInt("INVENTORY")<=0){
                    unProId = getNextProId(i,inv,pool);
                    continue;
                }
                long eat = useNextDay(pool,proInv);
                if(eat!=0){
                    currentProAdd(unProId);
                }
                unProId = getNextProId(i,inv,pool);
            }
        }
        return pool;
    }

    /**
     * 当前已经处理的产品id集合 eg:产品id存在于多个生产日期
     * @param proId
     */
    private void currentProAdd(String proId){
        // The id is also added to every cached snapshot, so no later date offers it again.
        for (Map.Entry<Integer,Set<String>> s:currentProWrap.entrySet()){
            s.getValue().add(proId);
        }
        currentPro.add(proId);
    }


    /**
     * site 0 keeps half of the shrunk entry and site 1 keeps 90 percent; any other value keeps all
     * of it, so nothing is moved.
     */
    private double getPointOdd(){
        if(site == 0){
            return pointCurrentDayOdd;
        }else if(site == 1){
            return pointNextDayOdd;
        }else{
            return 1;
        }
    }

    /**
     * 拆分给直接使用与未来提前点货
     * @param pool 0级简易点货结果池
     * @param proInv 根据递推逻辑（比 0级点货晚一天） 筛选准备给前一天有货没点的产品使用
     * @return
     */
    private long useNextDay(RecordSet pool, Record proInv){
        // Moves part of the largest pool entry to proInv. The entry keeps getPointOdd of its
        // amount, the rest goes back to its source inventory, demand is reopened by that much, and
        // proInv is then eaten at ratio 1. With 100 at ratio 0.9, 10 moves, or 6 if proInv holds
        // only 6. If nothing can be eaten, the entry, the stock and currentCount are restored.
        if(pool.isEmpty()){return 0;}
        long maxInventory = proInv.getInt("INVENTORY");
        pool.sort("INVENTORY",false);//库存降序
        Record oldPoint = pool.getFirstRecord();
        long oldP = oldPoint.getInt("INVENTORY");
        long oldP_new = (long)(oldP * getPointOdd());//比率点
        long add = oldP - oldP_new;
        if(add>maxInventory){
            add = maxInventory;
            oldP_new = oldP - add ;
        }
        currentCount -= add;
        oldPoint.set("INVENTORY",oldP_new);
        Record inv = inventory.get(oldPoint.getString("PRODUCTION_DATE")).get(oldPoint.getString("PRO_ID"));
        inv.set("INVENTORY",inv.getInt("INVENTORY") + add);
        proInv.set("mark",proInv.getInt("mark") + 1);//标注一下
        long eat = eatInventory(pool,proInv,null,1);
        if(eat==0){
            currentCount += add;
            oldPoint.set("INVENTORY",oldP);
            inv.set("INVENTORY",inv.getInt("INVENTORY") - add);
        }
        return eat;
    }

    /**
     * 递推逻辑 获取下一级要被筛选点货的产品id
     * @param index
     * @param inv 对应生产日期的中心仓库库存
     * @param pool
     * @return
     */
    private String getNextProId(int index, Map<String,Record> inv, RecordSet pool) {
        // Each index keeps its own copy of currentPro, taken on first use. The first id in inv
        // that is in dtPros and not yet in that copy is added to it and returned; an empty string
        // means none remain.
        Set<String> c = currentProWrap.get(index);//已经在点货池的产品列表
        if(c==null){
            c = new HashSet(currentPro);//用于比较的已处理产品列表
            //clone
            currentProWrap.put(index,c);
        }
        for (Map.Entry<String,Record> e:inv.entrySet()){
            String proId = e.getKey();
            if(c.contains(proId) || !dtPros.contains(proId)){
                continue;
            }
            c.add(proId);//哈希表不存在重复对象
            return proId;
        }
        return "";
    }

}
