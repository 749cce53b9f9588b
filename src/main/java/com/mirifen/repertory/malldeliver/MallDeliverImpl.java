/*
 * Works out how and when an order can be delivered to an address. For each delivery method it
 * picks the warehouse it ships from, lists candidate delivery and pick-up dates with their stock
 * state, and prices the freight. The rest of the file is admin reads and writes for delivery and
 * freight rows, plus helpers that classify a cart and build date labels. getDeliver is the hub,
 * and getDeliverFromCache and getProCountByAddress call into it. getDeliver classifies the cart
 * with getOrderProType and checks the area. It then probes the city's preposition warehouses
 * through PrepositionServlet.mtCheckOrder and loads the delivery-area rows whose ordering window
 * holds the current time. Each surviving row walks its candidate dates through getDelayDate,
 * getPickDateNew and a stock check before it becomes a DeliverEntity.
 */
package com.mirifen.repertory.malldeliver;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.Constants;
import com.mirifen.common.FieldMap;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderFreightEntity;
import com.mirifen.entity.t_mall_customer_address;
import com.mirifen.entity.t_mall_deliver;
import com.mirifen.entity.t_mall_deliver_freight;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_undeliverecord;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.preposition.servlet.PrepositionServlet;
import com.mirifen.repertory.preposition.utils.SignHelper;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 配送方法
 */
public class MallDeliverImpl extends SQLExecutorBase implements MallDeliverLogic, Initializable {

    /**
     * Loads the t_mall_deliver row with DELIVER_ID 80 and maps it to the entity type.
     */
    @Override
    public t_mall_deliver getTobDeliver(String areaId) {
        return SqlEx.dql(3600L).select("*").from("t_mall_deliver").where("DELIVER_ID = '80'").toEntity(t_mall_deliver.class);

    }

    /**
     * 根据配送日期计算提货日期
     * @param deliverDate
     * @param deliverAreaId
     * @return 提货日期
     */
    @Override
    public String getPickDateNew(String deliverDate,int deliverAreaId,int TRANSPORT_TYPE) {
        // Uses the current time as the creation time, so the ordering window that applies is the
        // one the clock is in right now.
        return getPickDateNew(deliverDate, deliverAreaId, DateUtils.now(), TRANSPORT_TYPE);
    }

    @Override
    public Record getPickDateNew(String deliverDate, int areaId, int channelId, int TRANSPORT_TYPE) {
        // Picks, in SORT order, the first delivery-area row for this area and transport type whose
        // warehouse is linked to the channel and whose type-1 window holds the current time of
        // day.
        String sql0="select ka.*,kdta.*,t2.DELIVER_NAME from t_sys_kw_area ka inner join t_sys_kw_deliver_area_time kdta on kdta.DELIVER_AREA_ID=ka.ID" +
                " inner join t_mall_deliver t2 on t2.deliver_id=ka.deliver_id where "
                + " ka.TRANSPORT_TYPE=" + TRANSPORT_TYPE +
                " AND kdta.TRANSPORT_TYPE=" + TRANSPORT_TYPE +
                " AND ka.kw_id in (select kw_id from t_mall_channel_kw where channel_id="+channelId+" and kw_id in" +
                " (select kw_id from t_sys_kw_area where area_id='"+areaId+"' AND TRANSPORT_TYPE=" + TRANSPORT_TYPE + ")) and ka.area_id='"+areaId+"' " +
                " and kdta.type=1 " +
                " and time(NOW()) BETWEEN kdta.BEGIN_TIME and kdta.END_TIME order by ka.SORT";
        Record deliverRd=getSqlExecutor_Read().executeRecordSet(sql0,300).getFirstRecord();
        // A missing DELIVER_AREA_ID reads as 0, which makes the pick date simply the day before
        // deliverDate.
        int deliverAreaId=(int)deliverRd.getInt("DELIVER_AREA_ID",0);
        // The pick date is computed from the chosen row's delivery area, and the row's KW_ID is
        // returned next to it as DC_ID.
        String pickDate=getPickDateNew(deliverDate,deliverAreaId,DateUtils.now(),TRANSPORT_TYPE);
        String dcId=deliverRd.getString("KW_ID");
        return Record.of("DC_ID",dcId,"PICK_TIME",pickDate);
    }

    public String getPickDateNew(String deliverDate,int deliverAreaId,String crerateTime,int TRANSPORT_TYPE) {
        // With no delivery area there are no time windows to consult, so pick-up falls back to the
        // day before delivery.
        if(deliverAreaId==0){
            return DateUtils.getAddDateByDay(deliverDate,-1,"yyyy-MM-dd");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // Only the time of day of the creation timestamp matters below. Time.valueOf needs
        // HH:mm:ss, and the BEGIN_TIME and END_TIME columns must use that layout as well.
        String time = formatter.format(DateUtils.getDateFromString(crerateTime,"yyyy-MM-dd HH:mm:ss"));
        String sql = "select DAYS,BEGIN_TIME,END_TIME,TYPE from t_sys_kw_deliver_area_time where TRANSPORT_TYPE=" + TRANSPORT_TYPE +
                " AND DELIVER_AREA_ID="+deliverAreaId;
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql,600);
        // Type-1 rows are ordering windows: DAYS is how many days after the order the earliest
        // delivery falls. If no window holds the time, one day is assumed.
        int days=1;
        for(Record r:rs){
            if(r.getInt("TYPE") == 1 && Time.valueOf(time).getTime() >= Time.valueOf(r.getString("BEGIN_TIME")).getTime()
                    && Time.valueOf(time).getTime() <= Time.valueOf(r.getString("END_TIME")).getTime()){
                days=(int)r.getInt("DAYS");
                break;
            }
        }

        // When the customer chose a date later than the earliest one, the order time no longer
        // matters. Midnight is used instead, so the type-2 lookup takes the window that starts the
        // day. Example: ordered at 15:00 with DAYS 1 for a delivery two days out, the time becomes
        // 00:00:00.
        if(!DateUtils.getAddDateByDay(crerateTime,days,"yyyy-MM-dd").equals(deliverDate)){
            time="00:00:00";
        }
        // Type-2 rows give the pick-up offset relative to delivery. If none matches, pick-up is
        // one day before delivery. Example: a matching row with DAYS -1 and delivery on day D
        // gives pick-up on day D-1.
        days=-1;
        //通过时间判断是否可提货
        for(Record r:rs){
            if(r.getInt("TYPE") == 2 && Time.valueOf(time).getTime() >= Time.valueOf(r.getString("BEGIN_TIME")).getTime()
                    && Time.valueOf(time).getTime() <= Time.valueOf(r.getString("END_TIME")).getTime()){
                days=(int)r.getInt("DAYS");
                break;
            }
        }
        return DateUtils.getAddDateByDay(deliverDate,days,"yyyy-MM-dd");
    }


    /**
     * 获取默认的日期显示
     */
    @Override
    public Date getDefaultBeginDate() {
        String beginDate = "";
        if (beginDate.isEmpty()) return new Date();
        return DateUtils.getDateFromString(beginDate,"yyyy-MM-dd");
    }

    /**
     * Caches getDeliver results per area, date, cart, date-list mode, address, order type and
     * channel. The cart enters the key as the hash code of its JSON form, and a null cart leaves
     * that part out.
     */
    @Override
    public DeliverEntity getDeliverFromCache(int provinceId,int cityId,int areaId, Date date, List<GroupProductEntity> gpEntityList,boolean isDates,String address,int orderType,int channelId) {
        String cacheKey = "";
        if(gpEntityList==null){
            cacheKey = "mirifen_getdeliver_"+areaId+DateUtils.formatDate(date)+isDates+address+orderType+channelId;
        }else{
            cacheKey = "mirifen_getdeliver_"+areaId+DateUtils.formatDate(date)+JsonUtils.toJson(gpEntityList,false).hashCode()+isDates+address+orderType+channelId;
        }
        DeliverEntity d = (DeliverEntity) SpyMemcachedUtil.getInstance().get(cacheKey);
        // A cached entity with deliverId 0 counts as a miss, and only results with a real delivery
        // method are stored (expiry 60). Failures are therefore recomputed on every call.
        // getDeliver takes channel before order type, which is the reverse of this method's own
        // parameter order.
        if(d==null || d.getDeliverId()==0){
            d = getDeliver(provinceId,cityId,areaId,date,gpEntityList,isDates,address,channelId,orderType);
            if(d!=null && d.getDeliverId()!=0){
                // The cart is attached before caching so that a cached hit carries the same
                // product list.
                d.setGpList(gpEntityList);
                SpyMemcachedUtil.getInstance().put(cacheKey,d,60);
            }
        }
        return d;
    }

    @Override
    public DeliverEntity getDeliver(int provinceId,int cityid,int areaId,Date date,List<GroupProductEntity> gpEntityList,boolean isDates,String address,int channel_id,int orderType) {
        // longPeriod 0 is the ordinary path: it probes preposition warehouses and does not fill in
        // missing weekdays afterwards.
        int longPeriod=0;
        return getDeliver(provinceId,cityid,areaId,date,gpEntityList,isDates,address,channel_id,orderType,longPeriod );
    }

    /**
     * Returns the delivery choice for an address and cart. With isDates false it returns the first
     * delivery row that yields a usable date. With isDates true it keeps the first usable row but
     * lets every later row add to the shared dates map. If nothing usable is found, it returns the
     * last row's entity carrying an error type, or a bare entity with error message "100". Error
     * types set below: 1 means no stocked date, 3 means the date is too early or no batches
     * remain, and 4 means the row has no warehouse.
     */
    @Override
    public DeliverEntity getDeliver(int provinceId,int cityId,int areaId,Date date, List<GroupProductEntity> gpEntityList,boolean isDates,String address,int channel_id,int orderType,int longPeriod) {
        // Type 2 means every item resolved to a transport type other than 1, and anything else
        // stays at 1. The flash-buy and platform checks below are only needed for type 2, because
        // only the type-2 filter reads them.
        int orderProType =  getOrderProType(gpEntityList);
        int openCityStatus=0;
        boolean flashBuy=false;
        if(orderProType==2){
            flashBuy=ifAllFlashBuy(gpEntityList);
        }
        boolean all1002 = false;
        if(orderProType==2){
            all1002 = ifAllAl1002(gpEntityList);
        }
        DeliverEntity returnDeliver = null;
        // An empty cart becomes null so that the promotion and freight steps treat it the same as
        // no cart. getOrderProType has already returned 1 for it.
        if(gpEntityList != null && 0 == gpEntityList.size())
            gpEntityList = null;
        // The channel is mapped once here, so every later comparison against channels 1 and 9 and
        // every channel query uses the mapped value.
        channel_id = ChannelUtil.getChannelRef(channel_id);
        Record area1 = GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(String.valueOf(areaId));
        // Province and city are taken from the area record only when the caller passes 0 for
        // either one.
        if(provinceId==0||cityId==0){
            provinceId=(int)area1.getInt("provinceId",0);
            cityId=(int)area1.getInt("cityId",0);
        }
        openCityStatus=(int)area1.getInt("OPEN_CITY_STATUS",0);
        String areaName = area1.getString("areaName");
        String cityName = area1.getString("cityName");
        String provinceName = area1.getString("provinceName");
        // An unknown area ends the call with message "100" and no delivery id. The reads above use
        // defaults, so they do not fail on an empty record.
        if(area1.size()==0) {
            returnDeliver = new DeliverEntity();
            returnDeliver.setErrMessage("100");
            returnDeliver.setOpenCityStatus(openCityStatus);
            return returnDeliver;
        }
        // A second gate checks whether the area is enabled for this order type. It is applied
        // after the names have been read from the first record.
        area1 = GlobalLogics.getMallCommonLogic().getEnableArea(areaId,0,orderProType);
        if(area1.size()==0) {
            returnDeliver = new DeliverEntity();
            returnDeliver.setErrMessage("100");
            returnDeliver.setOpenCityStatus(openCityStatus);
            return returnDeliver;
        }
        //获取城市对应所有前置仓
        String kwSql="select * from t_sys_kw where delete_time is null and isPreposition=1 and level=1 and province='"+provinceName+"' and city='"+cityName+"'";
        // Preposition warehouses are matched by province and city name, so these names must equal
        // the ones stored in t_sys_kw.
        RecordSet kws=getSqlExecutor_Read().executeRecordSet(kwSql,300);
        boolean canQzc=false;
        //拼接用户全部地址
        String fullAddress=provinceName+cityName+areaName+address;
        log.info("用户地址："+fullAddress);
        String canPSKW="";
        Configuration conf = GlobalConfig.get();
        // isTest defaults to 1. Unless it is configured to another value, every probe sends the
        // same fixed test shop id, and the first warehouse in the list takes the result.
        long isTest = conf.getInt("isTest",1L);
        // The probe runs only on the ordinary path and stops at the first warehouse whose check
        // returns "0". canPSKW stays empty when no warehouse passes or the list is empty, and
        // canQzc then holds the last probe's answer.
        findKw: if(longPeriod==0){
        for(Record kw:kws){
                PrepositionServlet p=new PrepositionServlet();
                QueryParams qp=new QueryParams();
                if(isTest==1) {
                    qp.put("shopid", "test_0001");
                }else{
                    qp.put("shopid",kw.getString("KW_ID"));
                }
                qp.put("full_address",fullAddress);
                canQzc=p.mtCheckOrder(qp).equals("0");
                if(canQzc){
                    canPSKW=kw.getString("KW_ID");
                    //地址可由该前置仓配送时，跳出循环
                    break findKw;
                }
            }
        }

        // isCanPick turns true only inside the deliverId 83 branch and is never reset. It changes
        // the date logic of every row processed after that row in SORT order, but not of the rows
        // before it.
        boolean isCanPick=false;
        //获取所有的配送方式
            String sql0uppS = "select ka.*,kdta.*,t2.DELIVER_NAME,t2.ORDER_INTERFACE_FLAG from t_sys_kw_area ka inner join t_sys_kw_deliver_area_time kdta on kdta.DELIVER_AREA_ID=ka.ID" +
                    " inner join t_mall_deliver t2 on t2.deliver_id=ka.deliver_id where "
                    + " kdta.TRANSPORT_TYPE='" + orderProType + "' AND ka.TRANSPORT_TYPE='" + orderProType +
                    "' AND ka.kw_id in (select kw_id from t_mall_channel_kw where (channel_id=" + channel_id + ") and kw_id in" +
                    " (select kw_id from t_sys_kw_area where TRANSPORT_TYPE='" + orderProType + "' AND area_id='" + areaId + "')) and ka.area_id='" + areaId + "' " +
                    " and t2.STATUS=1 and kdta.type=1 " +
                    " and time(NOW()) BETWEEN kdta.BEGIN_TIME and kdta.END_TIME order by ka.SORT";
            // Rows come back only for an enabled delivery method, for this order type, for
            // warehouses linked to the channel, and when a type-1 window holds the current time.
            // They are sorted by SORT, which sets the priority order used below.
            RecordSet deliverRs0 = getSqlExecutor_Read().executeRecordSet(sql0uppS, 300);
            if(channel_id == 9){
                deliverRs0  = getTmallDelivers(channel_id,deliverRs0);
            }

            // Keys have the form "yyyy-MM-dd|label", and TreeMap's string ordering puts them in
            // date order. The map is shared by every row, so entries added by earlier rows count
            // toward each later row's cap and shape its delay scan.
            Map<String, String> dates = new TreeMap<String, String>();
            DeliverEntity tmpDeliver = null;
            Record meiTuanDeliver = null;

        for (Record deliverRd : deliverRs0) {

                System.out.println("meituankw77777777---->"+isCanPick);

            if(deliverRd.size() > 0) {

                DeliverEntity deliver = new DeliverEntity();
                int deliverId = (int) deliverRd.getInt("DELIVER_ID", 0L);
                // For type-2 carts: if any item belongs to platform group 1002, only deliverId 43
                // is kept. Otherwise, if every item is flash-buy, only 43 is kept. Otherwise 70
                // and 71 are dropped and the rest stay.
                if(orderProType==2 &&(all1002 ?deliverId!=43:(flashBuy?deliverId!=43:deliverId==70||deliverId==71))){
                    continue;
                }
                // Channel 9 in city 110100 never gets deliverIds 22, 24, 25 or 27.
                if(channel_id == 9 && cityId == 110100 &&(deliverId==22||deliverId==24||deliverId==25||deliverId==27)){
                    continue;
                }
                // DeliverId 66 in cities 440300 and 440100 is offered only on channel 1, and only
                // when the full address lies inside the configured range for 66 under city code
                // 440300.
                if((cityId == 440300||cityId==440100)&&deliverId==66){
                    if(channel_id!=1){
                        continue;
                    }else{
                        String full_addr = provinceName+cityName+areaName+address;
                        if(!GlobalLogics.getAddressRoundLogic().getAddrDeliverIdInArount("66", "440300", full_addr)){
                            continue;
                        }
                    }
                }
                // DeliverId 69 in 110100 is dropped when the channel is not 1 and the date is not
                // today. Otherwise it stays only if the speed-up service reports the address as
                // both inside the range and open.
                if(cityId == 110100 && deliverId==69){
                    if(channel_id!=1&&!DateUtils.formatDate(date).equals(DateUtils.date())){
                        continue;
                    }else{
                        String full_addr = provinceName+cityName+areaName+address;
                        Record r=GlobalLogics.getMallSpeedupLogic().isOpen(String.valueOf(cityId),full_addr);
                        if(r.getString("isin").equals("1")&&r.getString("isopen").equals("1")){
                        }else{
                            continue;
                        }
                    }
                }
                // DeliverId 83 is never returned as its own entity. When a warehouse was probed
                // successfully on channel 1, the date is today or dates are being listed, and the
                // row's warehouse is the probed one, the row is saved as meiTuanDeliver and
                // isCanPick is set. Later rows then use it for today's slot.
                if(cityId==110100&&deliverId==83){
                        if (canPSKW.equals("")||channel_id!=1||!canQzc) {
                            continue;
                        }
                    if (!isDates && !DateUtils.formatDate(date).equals(DateUtils.date())) {
                        continue;
                    }
                        System.out.println("meituankw1111111---->"+JsonUtils.toJson(deliverRd,true));
                        System.out.println("meituankw2222222---->"+canPSKW);
                        System.out.println("meituankw3333333---->"+isCanPick);
                        if(!deliverRd.getString("KW_ID").equals(canPSKW)){
                            System.out.println("meituankw555555555---->"+isCanPick);
                            continue;}
                        System.out.println("meituankw66666666---->"+isCanPick);
                        isCanPick = true;
                        meiTuanDeliver = new Record();
                        meiTuanDeliver = deliverRd;
                        System.out.println("meituankw---->"+deliverRd.getString("KW_ID"));
                        continue;
                }
                // Channel 9 drops deliverId 27 in every city.
                if(channel_id == 9 && deliverId==27){
                    continue;
                }
                // deliverId 61 is shown only on channel 9 and only for addresses containing that
                // marker text. Those addresses get no other method. address must not be null here.
                if(address.contains("天猫商超北京")){
                    if(channel_id==9&&deliverId==61){
                    }else{
                        continue;
                    }
                }else if(deliverId==61){
                    continue;
                }
                if (deliverId==24){
                    //统计当前时段的出库订单数，该配送方式始终跳过
                    int nowHour = Integer.parseInt(Constants.dateLongToStringHour(DateUtils.nowMillis()));
                    if (nowHour < 10) {
                        int c = GlobalLogics.getJingDongLogic().getOutOrderByOrderNo(DateUtils.now().substring(0, 10) + " 00:00:00", DateUtils.now().substring(0, 10) + " 09:59:59");
                        if (c >= GlobalConfig.get().getInt("jd.sw.order.count", 448L)) {
                        }
                    } else {
                        int c = GlobalLogics.getJingDongLogic().getOutOrderByOrderNo(DateUtils.now().substring(0, 10) + " 10:00:00", DateUtils.now().substring(0, 10) + " 23:59:59");
                        if (c >= GlobalConfig.get().getInt("jd.xw.order.count", 998L)) {
                        }
                    }
                    continue;
                }
                // KW_ID is the warehouse the row ships from. END_TIME is cut to hours and minutes,
                // e.g. "21:30:00" becomes "21:30", so it needs at least one colon.
                String dcId = deliverRd.getString("KW_ID");
                int deliverAreaId = (int) deliverRd.getInt("DELIVER_AREA_ID", 0L);
                int Days = (int) deliverRd.getInt("DAYS", 0L);
                String endTime = deliverRd.getString("END_TIME").split(":")[0] + ":" + deliverRd.getString("END_TIME").split(":")[1];
                // A row without a warehouse becomes a fallback candidate with error type 4 and is
                // skipped.
                if (dcId.isEmpty()) {
                    deliver.setErrType(4);
                    deliver.setErrMessage("100");
                    tmpDeliver = deliver;
                    continue;
                }
                String deliverName = deliverRd.getString("DELIVER_NAME");
                RecordSet defineDelivers = new RecordSet();
                // The default is a single date. When listing dates, deliverId 20 on the ordinary
                // path offers 2 and every method other than 1 and 20 offers 7. Once a preposition
                // row was seen, those methods offer 8 starting today (Days 0). In single-date mode
                // the same rows also start from today when today was requested.
                int dateCount = 1;
                if(isDates && deliverId == 20&&longPeriod==0){
                    dateCount = 2;
                }
                if(isDates && deliverId!=1 && deliverId!=20){
                    dateCount = 7;
                }
               if(isDates && deliverId!=1 && deliverId!=20&&isCanPick){
                   dateCount=8;
                   Days=0;
                }
                if(!isDates && deliverId!=1 && deliverId!=20&&isCanPick&&DateUtils.formatDate(date).equals(DateUtils.date())){
                   Days=0;
                }
                // Only the first cart item with a promotion id other than empty or "0" is looked
                // up. Its settings apply only when dates are being listed.
                String promotionId  = "";
                if(gpEntityList!=null) {
                    Record promotion = new Record();
                    for(GroupProductEntity g : gpEntityList){
                        if(!g.getPromotionId().isEmpty() && !g.getPromotionId().equals("0")){
                            promotion = GlobalLogics.getMallPromotionLogic().getPromotion(g.getPromotionId());
                            promotionId = g.getPromotionId();
                            break;
                        }
                    }
                    if(!promotionId.isEmpty()&&isDates&&promotion.size()>0){
                        // FLAG 2 is the long-cycle group. With DELIVER_TYPE 1 and valid bounds,
                        // dates run from the begin date through the end date inclusive: a begin
                        // date three days before the end gives 4 dates. This reassigns the
                        // method's date parameter, so later rows start from it too.
                        if(promotion.getInt("FLAG")==2){ //长周期组团
                            if(promotion.getInt("DELIVER_TYPE")==1&& DateUtils.checkDate(promotion.getString("DELIVER_BEGIN_DATE"), "yyyy-MM-dd HH:mm:ss")
                                    && DateUtils.checkDate(promotion.getString("DELIVER_END_DATE"), "yyyy-MM-dd HH:mm:ss")){//订单 指定日期配送
                                date = DateUtils.getDateFromString(promotion.getString("DELIVER_BEGIN_DATE"),"yyyy-MM-dd HH:mm:ss");
                                dateCount= (int)DateUtils.getDateDiff(promotion.getString("DELIVER_BEGIN_DATE"), promotion.getString("DELIVER_END_DATE"))+1;
                                Days = 0;
                            }else if(promotion.getInt("DELIVER_TYPE")==2){ //订单 延时配送
                                // DELIVER_TYPE 2 pushes the first offered date back by
                                // DELIVER_DELAY_DAYS on top of the window's own DAYS.
                                Days += (int)promotion.getInt("DELIVER_DELAY_DAYS",0);
                            }
                        }else{ //短周期组团 获取配送批次
                            //通过发货配置查询
                            long deliverDay = 1;
                            // Other promotions use configured batch dates for this promotion and
                            // city. Active classes and times only, distinct dates, with the
                            // promotion id escaped into the query.
                            defineDelivers = getSqlExecutor_Read().executeRecordSet("select distinct t2.DELIVER_DATE from t_mall_deliver_config_class t1 " +
                                    " inner join t_mall_deliver_config_detail t2 on t1.DELIVER_CONFIG_CLASS_ID=t2.DELIVER_CONFIG_CLASS_ID " +
                                    " inner join t_mall_deliver_config_times t3 on t2.DELIVER_TIMES=t3.DELIVER_CONFIG_TIMES_ID " +
                                    " inner join t_mall_deliver_config_times_city t4 on t4.DELIVER_CONFIG_TIMES_ID=t3.DELIVER_CONFIG_TIMES_ID " +
                                    " where t3.status=1 and t1.BUY_TYPE=1 and t1.STATUS=1 and t1.BUY_ID='"+escapeSqlString(promotionId)+"' and t4.CITY_ID="+cityId,30);
                            if(defineDelivers.size()>0) {
                                defineDelivers = defineDelivers.sort("DELIVER_DATE",true);
                                RecordSet remoteDefineRs = new RecordSet();
                                    for(Record r1:defineDelivers){
                                        // Batches earlier than today plus the lead days are
                                        // collected here and removed in the next step. Example:
                                        // with Days 1, a batch dated today is dropped and one
                                        // dated tomorrow is kept.
                                        if(DateUtils.getLongDateFromDateString(r1.getString("DELIVER_DATE")) < DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(DateUtils.date(), Days, "yyyy-MM-dd"))){
                                            remoteDefineRs.add(r1);
                                        }
                                    }
                                    defineDelivers.remove(remoteDefineRs);
                                // The surviving batches become the date list itself, so the offset
                                // resets to 0 and the loop runs once per batch. With no batches
                                // left, the row becomes an error-type-3 fallback.
                                Days = 0;
                                dateCount=defineDelivers.size();
                                if(defineDelivers.size()==0){
                                    deliver.setErrType(3);
                                    deliver.setErrMessage("100");
                                    tmpDeliver = deliver;
                                    continue;
                                }
                            }
                        }
                    }
                }
                boolean setDefault=false;
                // A channel without a PRO_INVENTORY setting is treated as requiring stock checks.
                Record chanel = GlobalLogics.getSysSold().getChannel(channel_id);
                int PRO_INVENTORY = (int)chanel.getInt("PRO_INVENTORY",1); //是否需要校验库存，0时不校验，1时校验
                RecordSet rsPeriod = new RecordSet();
                boolean isExistsInventory = false;
                String firstDeliverDate="";
                System.out.println("meituankw4444444---->"+isCanPick);
                // markDays caps the shared dates map. Once it holds 7 entries, or 8 when a
                // preposition row exists, further dates other than today are not added.
                int markDays=isCanPick?8:7;
                System.out.println("markDays--->" + markDays);
                System.out.println("dateCount----->" + dateCount);
                // Candidate i is date plus Days plus i. Example: Days 1 and dateCount 7 gives the
                // seven days starting tomorrow.
                for (int i = 0; i < dateCount; i++) {
                    String deliverDate = DateUtils.getAddDateByDay(date, Days + i, "yyyy-MM-dd");
                    if (dates.size()>=markDays && !DateUtils.formatDate(deliverDate, "yyyy-MM-dd").equals(DateUtils.date())) {
                        break;
                    }
                    //获取可配送日期
                    if(isDates){
                        // With batch dates, index i selects the batch instead of the computed day.
                        // dateCount equals the batch count, so get(i) stays in range.
                        if(defineDelivers.size()>0){
                            Record r = defineDelivers.get(i);
                            if(r.size()>0){
                                deliverDate = DateUtils.formatDate(r.getString("DELIVER_DATE",deliverDate),"yyyy-MM-dd");
                            }
                        }
                        // If a date falls in a configured delay window, it is moved past the
                        // window. Without a batch list, the loop also runs one extra time, so the
                        // number of usable dates stays the same.
                        Record tempDeliverDate = getDelayDate(deliverDate);
                        if(tempDeliverDate.getInt("exists")==1 && defineDelivers.size()==0){
                            dateCount++;
                        }
                        deliverDate = tempDeliverDate.getString("deliverDate");
                    }
                    // 判断配送时间是否超过可订购时间
                    if (!isDates) {
                        // In single-date mode the requested date itself is checked. If it is
                        // earlier than today plus the lead days, the row gets error type 3 and no
                        // date. Example: Days 1 with today requested fails.
                        deliverDate = DateUtils.formatDate(date, "yyyy-MM-dd");
                        if(date.getTime()<DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(DateUtils.date(), Days+i, "yyyy-MM-dd"))){
                                deliver.setErrType(3);
                                deliver.setErrMessage("100");
                                tmpDeliver = deliver;
                                continue;
                        }
                    }

                    // The first date the loop reaches is passed to every stock check of this row
                    // as the start of the range.
                    if(firstDeliverDate.isEmpty()){
                        firstDeliverDate=deliverDate;
                    }

                    //计算提货时间，前置仓可配送且配送日期是今天时，提货日期也是今天
                    String pickDate= isCanPick&&deliverDate.equals( DateUtils.date())?deliverDate:getPickDateNew(deliverDate,deliverAreaId,orderProType);
                    //判断仓库库存
                    boolean productInventory = true;
                    // For today's slot behind a preposition row, stock is checked in that
                    // preposition warehouse, and otherwise in the row's own warehouse. When the
                    // channel skips checks, every date counts as stocked.
                    int meiTuanProductInventory = 0;
                    if(PRO_INVENTORY==1){
                        if(isCanPick&&deliverDate.equals( DateUtils.date())) {
                            productInventory = GlobalLogics.getMallCommonLogic().existsProductInventory(meiTuanDeliver.getString("KW_ID"), gpEntityList, firstDeliverDate, deliverDate, DateUtils.getDateFromString(pickDate, "yyyy-MM-dd"), orderType, channel_id);
                        }else {
                            productInventory = GlobalLogics.getMallCommonLogic().existsProductInventory(dcId, gpEntityList, firstDeliverDate, deliverDate, DateUtils.getDateFromString(pickDate, "yyyy-MM-dd"), orderType, channel_id);
                        }
                    }
                    Record rdPeriod = new Record();

                    // The first stocked date of a row fills the entity's method, dates, labels and
                    // default flag. If that date is today and a preposition row exists, the entity
                    // takes that row's method id, name and warehouse instead of its own.
                    if (productInventory) {
                        isExistsInventory = true;
                        if (setDefault == false) {
                            setDefault = true;
                            log.info("是否是美团配送："+(meiTuanDeliver != null && deliverDate.equals(DateUtils.date()))+"美团isNull?"+(meiTuanDeliver==null)+"deliverDate="+deliverDate);
                            if(meiTuanDeliver != null && deliverDate.equals(DateUtils.date())){
                                deliver.setDeliverId((int)meiTuanDeliver.getInt("DELIVER_ID",0L));
                                deliver.setDelivername(meiTuanDeliver.getString("DELIVER_NAME"));
                            }else{
                                deliver.setDeliverId(deliverId);
                                deliver.setDelivername(deliverName);
                            }
                            log.info("deliver.deliverId="+ deliver.getDeliverId()+"deliver.delivername"+deliver.getDelivername());
                            deliver.setDelviverDate(deliverDate);
                            deliver.setPickDate(pickDate);
                            String showDate = getShowDeliverDate(deliverDate,DateUtils.date(),1);
                            deliver.setShowDate(showDate);
                            deliver.setAddressDay(getDateName(deliverDate));
                            deliver.setAddressEndTime(endTime);
                            deliver.setIsDefault(1);
                            //是否是美团配送
                            deliver.setPrepositionId(meiTuanDeliver != null &&!meiTuanDeliver.isEmpty()? meiTuanDeliver.getString("KW_ID"): "");
                            log.info("prepositionId:"+deliver.getPrepositionId());
                        }
                        // A date enters the map under a stocked or a sold-out label. Each insert
                        // is guarded so that whichever row records a date first decides its state,
                        // and a later row cannot flip it.
                        String date1 = deliverDate + "|" + getShowDeliverDate(deliverDate,DateUtils.date(),1);
                        String noinventorydate = deliverDate + "|" + getShowDeliverDate(deliverDate,DateUtils.date(),0);
                        if(!dates.containsKey(noinventorydate)){
                            dates.put(date1, "1");
                        }
                        rdPeriod.put("inventory", 1);
                        rdPeriod.put("date", deliverDate);
                        // The sort value is the weekday index, or 0 for a preposition-served
                        // today. Only one period is kept per sort value, so a second date falling
                        // on the same weekday is not added.
                        if(isCanPick&& deliverDate.equals(DateUtils.date())){
                            rdPeriod.put("sort", 0);
                        }else{
                            rdPeriod.put("sort", DateUtils.getWeekIndexOfDate(DateUtils.getDateFromString(deliverDate, "yyyy-MM-dd")));
                        }
                        rdPeriod.put("week", DateUtils.getShortWeekOfDate(DateUtils.getDateFromString(deliverDate, "yyyy-MM-dd")));
                        if(rsPeriod.find("sort",rdPeriod.getInt("sort"))==null){
                            rsPeriod.add(rdPeriod);
                        }
                    }
                    else{
                        String showdate= getShowDeliverDate(deliverDate,DateUtils.date(),0);
                        String date1= deliverDate+ "|"+showdate;
                        String haveinventorydate = deliverDate + "|" + getShowDeliverDate(deliverDate,DateUtils.date(),1);
                        if(!dates.containsKey(date1)&&!dates.containsKey(haveinventorydate)) {
                            dates.put(date1, "0");
                        }
                    }
                }

                //长周期时补齐缺少的星期，跳过配置中的延期日期
                if (longPeriod == 1) {
                    // For long-cycle orders, every weekday index up to markDays with no period is
                    // filled from the latest listed date using DateUtils.getMinDate. This repeats
                    // until getDelayDate reports the result is outside any delay window.
                    String maxDate = rsPeriod.findMax("date").getString("date");
                    for(int i=1;i<=markDays;i++){
                        if(rsPeriod.find("sort",i)==null&&maxDate != null && !maxDate.isEmpty()){
                            Record rdPeriod = new Record();
                            String date1 = maxDate;
                            while(true){
                                date1 = DateUtils.getMinDate(date1, i);
                                Record tempDeliverDate = getDelayDate(date1);
                                if(tempDeliverDate.getInt("exists")==0){
                                    break;
                                }
                            }
                            rdPeriod.put("inventory", 1);
                            rdPeriod.put("date", date1);
                            rdPeriod.put("sort", i);
                            rdPeriod.put("week", DateUtils.getShortWeekOfDate(DateUtils.getDateFromString(date1, "yyyy-MM-dd")));
                            rsPeriod.add(rdPeriod);
                        }
                    }
                }
                // Periods are sorted by weekday index, so a preposition-served today (sort 0)
                // comes first.
                deliver.setRsPeriod(rsPeriod.sort("sort",true));
                deliver.setShowToday(getShowDeliverDate(DateUtils.date(),DateUtils.date(),1));
                deliver.setDates(dates);
                deliver.setDcId(dcId);
                deliver.setDays(Days);
                deliver.setOpenCityStatus(openCityStatus);
                log.info("deliver.dcid:" + deliver.getDcId());
                // Freight is priced on the fact-price total and the unit count, per city and
                // method. A cart containing the named group, or no cart at all, pays 0.
                float price =0f;
                int quantity=0;
                if (null!=gpEntityList){
                    Boolean specialGroup = false;
                    for(GroupProductEntity e:gpEntityList){
                        price+=e.getFactPrice()*e.getQuantity();
                        if(e.getGroupType()==2){//如果是组团，每单为6瓶
                            quantity+=e.getQuantity()*6;//组团数
                            if ("3181122729572479773".equals(e.getGroupId())) {
                                specialGroup = true;
                            }
                        }else{
                            quantity+=e.getQuantity();
                        }
                    }
                    OrderFreightEntity orderFreightEntity = new OrderFreightEntity();
                    orderFreightEntity.setQuantity(quantity);
                    orderFreightEntity.setAmount(price);
                    orderFreightEntity.setCityId(cityId);
                    orderFreightEntity.setDeliverId(deliverId);
                    deliver.setFreight(getDeliverFreight(orderFreightEntity));
                    //指定组团免运费
                    if (specialGroup) {
                        deliver.setFreight(0.0f);
                    }
                }else{
                    deliver.setFreight(0.0f);
                }
                // Walks the map in date order. If the first entry is stocked, delay is 0 and
                // delayDate keeps the whole "date|label" key. Otherwise i counts the sold-out
                // entries in front of the first stocked one. Example: sold-out, sold-out, stocked
                // gives delay 2 and the third date.
                int i = 0;
                String kcStr = "";
                String delayDate = "";
                for (String k : dates.keySet()) {
                    if (dates.get(k).equals("1") && i == 0) {
                        delayDate = k;
                        break;
                    }
                    if (dates.get(k).equals("1") && i > 0) {
                        kcStr = getDelayDateName(k.split("\\|")[0],openCityStatus);
                        delayDate = k.split("\\|")[0];
                        break;
                    }
                    i++;
                }

                // When no entry is stocked, i equals the map size and the expected date is today
                // plus size plus one. Example: three sold-out dates gives today plus 4.
                if (delayDate.isEmpty() && i != 0) {//产品不在急速达，又没有库存的情况
                    delayDate = DateUtils.getAddDateByDay(DateUtils.date(), i + 1, "yyyy-MM-dd");
                }
                // Ordinary carts in cities whose open status is not 1 get a label from the first
                // stocked date. Type-2 carts and cities with status 1 get labels built from the
                // pick date and wrapped with "预计" and "发货" when these are missing.
                deliver.setDelay(i);
                //非急速达的商品
                if (orderProType != 2&&openCityStatus!=1) {
                    deliver.setDelayDate(getDelayDateName(delayDate,openCityStatus));
                    deliver.setKcString(kcStr);
                } else {
                    String delayName = getDelayDateName(deliver.getPickDate(),openCityStatus);
                    if (delayName != null && !delayName.contains("预计")) {
                        delayName = "预计" + delayName;
                    }
                    if (delayName != null && !delayName.contains("发货")) {
                        delayName = delayName + "发货";
                    }
                    String pickName = deliver.getPickDate();
                    if (pickName != null && !pickName.contains("预计")) {
                        pickName = "预计" + pickName;
                    }
                    if (pickName != null && !pickName.contains("发货")) {
                        pickName = pickName + "发货";
                    }
                    deliver.setDelayDate(delayName);
                    deliver.setKcString(pickName);
                }
                // "101" marks a row where no candidate date had stock, even when the method fields
                // were set by another path.
                if(!isExistsInventory) deliver.setErrMessage("101");
                // Single-date mode returns the first row that got a method id. Date-list mode
                // keeps that first one but continues, and since it holds the shared dates map,
                // later rows still add their dates to it. Rows without an id are marked error type
                // 1.
                if (deliver.getDeliverId() != 0) {
                    if (isDates == false) {
                        return deliver;
                    }else if (isDates == true) {
                        if (returnDeliver == null)
                            returnDeliver = deliver;
                    }
                    }else{
                        deliver.setErrType(1);
                    }
                    tmpDeliver = deliver;
            }
        }

        // With no usable row, the last processed row's entity, which carries its error type, is
        // returned instead of a bare one.
        if(tmpDeliver != null && returnDeliver == null){ // 无货的托底
            returnDeliver = tmpDeliver;
        }
        if(returnDeliver == null){
                returnDeliver = new DeliverEntity();
                returnDeliver.setErrMessage("100");
        }
        // Set on every result that reaches this point. The two early area exits return without it.
        returnDeliver.setOrderProType(orderProType);
        return returnDeliver;
    }

    /**
     * 获取商品--配送后期时间显示
     */
    private void proccessGPList(DeliverEntity deliver,List<GroupProductEntity> gpEntityList) {
        // Copies the delay label and delay count onto each cart item and marks it stocked, but
        // only when delay is positive and a label exists. One warehouse id is excluded, and errors
        // are logged rather than thrown.
        try {
            if (gpEntityList == null || deliver==null || "3040500995282352673".equals(deliver.getDcId()))
                return;
            String deliverDate = deliver.getDelayDate();
            if (deliver.getDelay() > 0 && !deliverDate.isEmpty()) {
                for (GroupProductEntity g : gpEntityList) {
                    g.setDelayDate(deliverDate);
                    g.setKcString(deliverDate);
                    g.setDelay(deliver.getDelay());
                    g.setInventory(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
        }

    }


    private int getDelayDays(){
        return 0;
    }

    /**
     * Null becomes empty. Backslashes are doubled and single quotes doubled, e.g. O'Brien becomes
     * O''Brien, so the value can sit inside a quoted SQL literal.
     */
    private static String escapeSqlString(String value){
        return value == null ? "" : value.replace("\\","\\\\").replace("'","''");
    }

    /**
     * Finds a configured window whose DELIVER_TIME1..DELIVER_TIME2 range holds the date, using
     * string comparison in SQL. A hit moves the date past the window end by its offset from the
     * window start, and the start is clamped to today when it has passed. Example: a window
     * running from day S to S+4 with delivery on S+2 gives S+7, so S maps to S+5 and order is
     * kept.
     */
    private Record getDelayDate(String deliverDate){
        Record r = Record.of("deliverDate",deliverDate,"exists",0);
        String sqlDate = escapeSqlString(deliverDate);
        String sql = "select DELIVER_TIME1,DELAY_DAYS,DELIVER_TIME2 from t_mall_deliver_config where '"+sqlDate+"'>=DELIVER_TIME1 and '"+sqlDate+"'<=DELIVER_TIME2 limit 1";
        Record o =  getSqlExecutor_Read().executeRecord(sql,20);
        if(o.size()>0){
            String beginDate = DateUtils.formatDate(o.getString("DELIVER_TIME1"),"yyyy-MM-dd");
            if(DateUtils.getDateDiff(beginDate,DateUtils.date())>0){
                beginDate=DateUtils.date();
            }
            long d = DateUtils.getDateDiff(beginDate,deliverDate)+1;
            String date = DateUtils.getAddDateByDay(DateUtils.formatDate(o.getString("DELIVER_TIME2"),"yyyy-MM-dd"), (int)d,"yyyy-MM-dd");
            r.put("deliverDate",date);
            r.put("exists",1);
        }
        return r;
    }

    /**
     * Steps the shown delivery date one day forward or back and clamps it to today..today+6. Here
     * "today" is the request's start date, replaced by tomorrow when it is invalid or in the past.
     * The result has the form "date|label|1".
     */
    @Override
    public String getNextDate(String userid,String deliverDate,String today,boolean isAdd){

        if(!DateUtils.checkDate(today,"yyyy-MM-dd")) {
            today = DateUtils.getAddDateByDay(new Date(),1,"yyyy-MM-dd"); //如果请求的日期不对
        }else if(DateUtils.dateToTimestamp(today) < DateUtils.dateToTimestamp(DateUtils.date())){
            today = DateUtils.getAddDateByDay(new Date(),1,"yyyy-MM-dd"); //如果请求的日期小于今日
        }
        if(isAdd){
            deliverDate = DateUtils.getAddDateByDay(DateUtils.getDateFromString(deliverDate,"yyyy-MM-dd"),1,"yyyy-MM-dd");
        }else{
            deliverDate = DateUtils.getAddDateByDay(DateUtils.getDateFromString(deliverDate,"yyyy-MM-dd"),-1,"yyyy-MM-dd");
        }

        if(DateUtils.dateToTimestamp(deliverDate) < DateUtils.dateToTimestamp(today)){ //如果当前日期小于开始日期，那么取开始日期
            deliverDate = today;
        }
        if(DateUtils.dateToTimestamp(deliverDate) > DateUtils.dateToTimestamp(DateUtils.getAddDateByDay(today,6,"yyyy-MM-dd"))){
            deliverDate = DateUtils.getAddDateByDay(today,6,"yyyy-MM-dd"); //如果超过开始日期后第6天，取开始日期后第6天
        }
        String date = getShowDeliverDate(deliverDate,DateUtils.date(),1);
        return deliverDate + "|" + date +"|1";
    }
    /**
     * Labels are relative to today: 0, 1 and 2 days ahead get their own words, and other offsets,
     * including past dates, get "M月d日". An empty date means the fallback label.
     */
    public String getDateName(String date){
        if(date.isEmpty())
            return "7日后";
        int l = (int)DateUtils.getDateDiff(DateUtils.date(),date);
        if(l==0)
            return "今日";
        else if(l==1)
            return "明日";
        else if(l==2)
            return "后日";
        return DateUtils.formatDate(date,"M月d日");
    }
    //获取最终延时日期
    @Override
    public String getDelayDateName(String date,int openCityStatus){
        // Measures the delay from today.
        return getDelayDateName(DateUtils.date(),date,openCityStatus);
    }

    /**
     * In cities with open status 1 the label is an expected ship date no earlier than begin plus
     * two days. Example: delivery one day after begin shows begin+2. Otherwise the date is shown
     * with today, tomorrow, day-after or a short weekday in brackets.
     */
    @Override
    public String getDelayDateName(String beginDate,String deliverDate,int openCityStatus) {
        if(openCityStatus==1){//开城状态为1时，返回预计发货日期，最早为开始日期两天后
            if(DateUtils.getDateDiff(beginDate,deliverDate)>2){
                return "预计"+DateUtils.formatDate(deliverDate,"M月d日")+"发货";
            }else {
                return "预计"+DateUtils.getAddDateByDay(beginDate, 2, "M月d日")+"发货";
            }
        }
        if(StringUtil.isEmpty(deliverDate)){
            return "七日后";
        }
        String dates = DateUtils.formatDate(deliverDate, "M月d日");
        int l = (int) DateUtils.getDateDiff(beginDate, deliverDate);
        if (l == 0)
            return dates + "(今日)";
        else if (l == 1)
            return dates + "(明日)";
        else if(l==2)
            return dates + "(后日)";
        return dates + "(" + DateUtils.getShortWeekOfDate(DateUtils.getDateFromString(deliverDate, "yyyy-MM-dd")) + ")";
    }

    /**
     * Only when the channel has active logistics entries for these flags are rows restricted to
     * methods whose ORDER_INTERFACE_FLAG is in the list. If that leaves nothing, the unfiltered
     * rows are returned.
     */
    public RecordSet getTmallDelivers(int channel_id,RecordSet deliverRs0){
        String useFlag = "SF,JYXP";
        RecordSet rec_wl = getSqlExecutor_Read().executeRecordSet("SELECT * FROM t_sys_channel_wl WHERE CHANNEL_ID="+channel_id+" AND DELIVER_FLAG IN ("+ Constants.formatString(useFlag) +") AND STATUS=1 ",100);
        if(rec_wl.size()>0){
            RecordSet t = new RecordSet();
            for(Record r:deliverRs0){
                String s = r.getString("ORDER_INTERFACE_FLAG");
                if(StringUtils2.splitList(useFlag,",",true).contains(s)) {
                    t.add(r);
                }
            }
            if(t.size()>0){
                deliverRs0 = t;
            }
        }
        return deliverRs0;
    }

    /**
     * The label is relative to the date argument: the same day, one day later, two days later, or
     * the short weekday otherwise. A sold-out flag (0) replaces the word, and "(M月d日)" is always
     * appended. The first check is a plain string compare, so both dates must be in yyyy-MM-dd.
     */
    @Override
    public String getShowDeliverDate(String deliverDate,String date,int isHasInventory){
        String s = "";
        if(deliverDate.equals(date)){
            s = "今天";
        }
        if(DateUtils.getAddDateByDay(DateUtils.getDateFromString(deliverDate,"yyyy-MM-dd"),0,"yyyy-MM-dd").equals(DateUtils.getAddDateByDay(DateUtils.getDateFromString(date,"yyyy-MM-dd"),1,"yyyy-MM-dd"))){
            s = "明天";
        }
        if(DateUtils.getAddDateByDay(DateUtils.getDateFromString(deliverDate,"yyyy-MM-dd"),0,"yyyy-MM-dd").equals(DateUtils.getAddDateByDay(DateUtils.getDateFromString(date,"yyyy-MM-dd"),2,"yyyy-MM-dd"))){
            s = "后天";
        }
        if(s.isEmpty()){
            s= DateUtils.getShortWeekOfDate(DateUtils.getDateFromString(deliverDate,"yyyy-MM-dd"));
        }
        if(isHasInventory==0){
            s="售罄";
        }
        return s+"("+DateUtils.getAddDateByDay(DateUtils.getDateFromString(deliverDate,"yyyy-MM-dd"),0,"M月d日")+")";
    }

    /**
     * Active dictionary entries of type 9 choose the rule. Key 1 matches when the city id appears
     * as a substring of CITYS and the amount lies in [BEGIN_AMOUNT, END_AMOUNT). Key 2 matches on
     * the amount band alone. The first positive fee wins, and negative fees count as 0. Example:
     * amount 50 in band 0–99 with fee 10 returns 10.
     */
    @Override
    public float getDeliverFreight(OrderFreightEntity orderFreightEntity){
         float rtn=0;
        RecordSet rs = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(9);
        if(rs.size()>0){
            for(Record r :rs){
                if(r.getInt("STATUS")==1){
                    int dicKey = (int) r.getInt("DICTIONARY_KEY");
                    String sql = "select * from t_mall_deliver_freight where DICTIONARY_KEY=" + dicKey;
                    RecordSet freights = getSqlExecutorExtend_Read().executeRecordSet(sql, 100);
                    if(freights.size()>0){
                        for(Record freight : freights){
                            if(dicKey==1 && freight.getString("CITYS").indexOf(String.valueOf(orderFreightEntity.getCityId()))>=0 && orderFreightEntity.getAmount()>=freight.getFloat0("BEGIN_AMOUNT") && orderFreightEntity.getAmount()<freight.getFloat0("END_AMOUNT")){
                                rtn = freight.getFloat0("FREIGHT")<0? 0: freight.getFloat0("FREIGHT");
                                if(rtn>0) return rtn;
                            }
                            if(dicKey==2 && orderFreightEntity.getAmount()>=freight.getFloat0("BEGIN_AMOUNT") && orderFreightEntity.getAmount()<freight.getFloat0("END_AMOUNT")){
                                rtn = freight.getFloat0("FREIGHT")<0? 0: freight.getFloat0("FREIGHT");
                                if(rtn>0) return rtn;
                            }
                        }
                    }
                }
            }
        }
        return rtn;
    }

    @Override
    public String getDeliverName(int deliverId) {
        // Looks the row up by primary key and returns its name.
        t_mall_deliver d = queryEntity(t_mall_deliver.class, deliverId);
        return d.getDeliverName();
    }

    @Override
    public Record getDeliver(int deliverId) {
        return queryIdentity(t_mall_deliver.class,deliverId);
    }

    @Override
    public RecordSet getEnableDeliverList(){
        // Lists delivery methods with STATUS 1.
        String sql="select * from "+t_mall_deliver.tableName+" where STATUS=1";
       return getSqlExecutor_Read().executeRecordSet(sql,600);
    }

    @Override
    public t_mall_deliver getEnableDeliver(int deliverId){
        // Returns the method only if it is enabled.
        String sql="select * from "+t_mall_deliver.tableName+" where STATUS=1 and DELIVER_ID="+deliverId;
        return getSqlExecutorExtend_Read().query(t_mall_deliver.class,sql,600);
    }

    @Override
    public RecordSet getAllDeliverList(String name,int STATUS) {
        // A name filter uses LIKE with backslashes and quotes escaped. STATUS 9 means any status.
        String sql="select * from "+t_mall_deliver.tableName+" where 1=1";
        if (!name.isEmpty()) {
            sql += " and DELIVER_NAME like '%"+name.replace("\\","\\\\").replace("'","''")+"%'";
        }
        if (STATUS!= 9) {
            sql += " and STATUS="+STATUS+" ";
        }
        return getSqlExecutor_Read().executeRecordSet(sql,600);
    }

    @Override
    public boolean updateDeliverStatus(int deliverId,int status){
        // Writes only the STATUS column for the given id.
        Map<String,String> map = FieldMap.getMap("STATUS",String.valueOf(status));
        return updateIdentity(t_mall_deliver.class,deliverId,map).success();
    }

    @Override
    public boolean saveDeliver(QueryParams qp) {
        // A non-empty DELIVER_ID updates that row. Otherwise a new row is inserted with the
        // current creation time and status 1. FREIGHT is stored as an integer, defaulting to 0.
        boolean b = false;
        int id = 0;
        if(!qp.getString("DELIVER_ID", "").isEmpty())
        {
            id = (int)qp.getInt("DELIVER_ID", 0L);
        }
        int freight = 0;
        if(!qp.getString("FREIGHT", "").isEmpty())
        {
            freight = (int)qp.getInt("FREIGHT", 0L);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put(t_mall_deliver.fields.deliverName, qp.getString("DELIVER_NAME", ""));
        map.put(t_mall_deliver.fields.thsj, qp.getString("THSJ", ""));
        map.put(t_mall_deliver.fields.contacts, qp.getString("CONTACTS", ""));
        map.put(t_mall_deliver.fields.phone, qp.getString("PHONE", ""));
        map.put(t_mall_deliver.fields.freight,String.valueOf(freight));
        map.put(t_mall_deliver.fields.remark, qp.getString("REMARK", ""));
        map.put(t_mall_deliver.fields.printArea,qp.getString("PRINT_AREA",""));
        map.put(t_mall_deliver.fields.deliverDays,qp.getString("DELIVER_DAYS", ""));
        if (id != 0) {
            map.put(t_mall_deliver.fields.deliverId, Integer.toString(id));
            b = updateIdentity(t_mall_deliver.class, id, map).success();
        } else {
            map.put(t_mall_deliver.fields.createTime, DateUtils.now());
            map.put(t_mall_deliver.fields.status,"1");
            b = insertIdentity(t_mall_deliver.class,map).success();
        }
        return b;
    }

    @Override
    public RecordSet getDeliverAreaByIdAndAreaIdNew(int deliverId,int areaId,int TRANSPORT_TYPE){
        SQLExecutor se = getSqlExecutor();
        // Returns every delivery-area row for the method, area and transport type.
        String sql = "select * from t_sys_kw_area where TRANSPORT_TYPE='" + TRANSPORT_TYPE + "' AND DELIVER_ID="+deliverId+" and AREA_ID="+areaId;
        return se.executeRecordSet(sql);

    }


    @Override
    public RecordSet getDeliverFreight(int dictionaryKey) {
        // For key 1, each row gets CITYNAME listing the names of its CITYS ids in order. CITYS
        // must be a comma list of integers, because every entry is parsed.
        String sql = "select * from t_mall_deliver_freight where DICTIONARY_KEY=" + dictionaryKey;
        RecordSet rs = getSqlExecutor().executeRecordSet(sql);
        if(dictionaryKey == 1){
            String cityName = "";
            for(Record r : rs){
                cityName = "";
                String[] arrCities = r.getString("CITYS").split(",");
                if(arrCities.length>0){
                    for(String c : arrCities){
                        cityName = cityName + GlobalLogics.getMallCommonLogic().getCityNameByCityId(Integer.parseInt(c)) + ",";
                    }
                }
                if(!cityName.isEmpty()){
                    cityName = cityName.substring(0,cityName.length()-1);
                    r.put("CITYNAME",cityName);
                }else{
                    r.put("CITYNAME","");
                }
            }
        }
        return rs;
    }

    @Override
    public boolean deleteDeliverFreight(int id) {
        // Deletes the freight row by id and reports whether it succeeded.
        return deleteIdentity(t_mall_deliver_freight.class,id).success();
    }

    @Override
    public boolean updateDeliverFreight(QueryParams qp) {
        int id = 0;
        // A blank ID inserts a new freight band and any other value updates that band. Amounts are
        // read as floats and quantities default to 0.
        if (!qp.getString("ID","").isEmpty()) {
            id = (int)qp.getInt("ID",0L);
        }
        int dictionaryKey = (int)qp.getInt("DICTIONARY_KEY",0L);
        float begin = qp.checkGetFloat("BEGIN_AMOUNT");
        float end = qp.checkGetFloat("END_AMOUNT");
        float freight = qp.checkGetFloat("FREIGHT");
        Map<String, String> map = new HashMap<String, String>();
        map.put("DICTIONARY_KEY", String.valueOf(dictionaryKey));
        map.put("BEGIN_AMOUNT", String.valueOf(begin));
        map.put("END_AMOUNT", String.valueOf(end));
        map.put("FREIGHT",String.valueOf(freight));
        map.put("CITYS",qp.getString("CITYS",""));
        map.put("BEGIN_QUANTITY",String.valueOf(qp.getInt("BEGIN_QUANTITY",0L)));
        map.put("END_QUANTITY",String.valueOf(qp.getInt("END_QUANTITY",0L)));

        if(id == 0) {
            return insertIdentity(t_mall_deliver_freight.class,map).success();
        }else{
            return updateIdentity(t_mall_deliver_freight.class,id,map).success();
        }
    }

    @Override
    public boolean saveUnDeliveRecord(String customerId,String addressId){
        try{
            // Copies the customer's saved address into a record of an address that could not be
            // served. It returns false when the address is not found or any step throws.
            t_mall_customer_address address = queryEntity(t_mall_customer_address.class,addressId);
            if(address==null){
                return false;
            }
            t_mall_undeliverecord undeliverecord = new t_mall_undeliverecord();
            undeliverecord.setAddress(address.getAddress());
            undeliverecord.setArea(address.getAreaName());
            undeliverecord.setCity(address.getCityName());
            undeliverecord.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            undeliverecord.setCustomerId(customerId);
            undeliverecord.setProvince(address.getProvinceName());
            return insertIdentity(t_mall_undeliverecord.class,undeliverecord).success();

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RecordSet getWayBillInfo(String orderNo) {
        // Gives an empty set when the order does not exist. Otherwise it returns that order's push
        // records newest first, with PUSH_TIME also exposed as CREATE_TIME.
        t_mall_order order = queryEntity(t_mall_order.class,orderNo);
        if(order==null){
            return new RecordSet();
        }
        String sql = "select PUSH_TIME CREATE_TIME,CONTENT,PUSH_TIME from t_mall_orderdeliver_record where ORDER_NO='"+escapeSqlString(orderNo)+"' order by PUSH_TIME desc,ORDERDELIVER_RECORD_ID DESC";
        return getSqlExecutor_Read().executeRecordSet(sql,60);

    }

    @Override
    public RecordSet getDeliverAreaTimeNew(int deliverId, int areaId, int TRANSPORT_TYPE) {
        // Two steps: find the method's delivery-area row for the area and transport type, then
        // return all time windows for that row's ID, or an empty set when there is none.
        String sql = "select * from t_sys_kw_area where TRANSPORT_TYPE='" + TRANSPORT_TYPE + "' AND DELIVER_ID="+deliverId+" and AREA_ID="+areaId;
        Record deliverArea = getSqlExecutor().executeRecord(sql, null);
        if(deliverArea.size()>0) {
            int deliverAreaId = (int) deliverArea.getInt("ID");
            sql = "select * from t_sys_kw_deliver_area_time where TRANSPORT_TYPE='" + TRANSPORT_TYPE + "' AND DELIVER_AREA_ID=" + deliverAreaId;
            return getSqlExecutor().executeRecordSet(sql, null);
        }else{
            return new RecordSet();
        }
    }

    /**
     * 地址可购买的商品及库存
     */
    @Override
    public RecordSet getProCountByAddress(int provinceId,int  cityId,int areaId,String address) {
        // Wraps every product as a single type-4 item, then resolves the warehouse serving the
        // address and the channel mapped to it. It runs getDeliver in single-date mode for today
        // and copies each product's stock count from the chosen warehouse into PRO_COUNT. It
        // returns null when no warehouse id comes back.
        List<GroupProductEntity> gpList = new ArrayList<>();
        //获取全部的商品
        RecordSet productList = GlobalLogics.getSysSold().getAllMdProduct();
        for(Record product: productList){
            GroupProductEntity groupProductEntity = new GroupProductEntity();
            groupProductEntity.setProductId(product.getString("PRO_ID"));
            groupProductEntity.setGroupType(4);
            groupProductEntity.setDeliverCount(1);
            gpList.add(groupProductEntity);
        }
        //获取及时达的仓库
        String kwId = getKwId(areaId,address);
        int channelId = getChannelIdByKwId(kwId);
        //获取配送
        DeliverEntity deliverEntity = getDeliver(provinceId,cityId,areaId, new Date(), gpList,false,address,channelId,0);
        if(deliverEntity!=null){
            String dcId = deliverEntity.getDcId();
            if(!StringUtil.isEmpty(dcId)){
                for(Record product: productList) {
                    String productId = product.getString("PRO_ID");
                    int offlineTypeId = ChannelUtil.getOfflineTypeId(channelId);
                    RecordSet productRecord = GlobalLogics.getMallHooksLogic().getProductStockQuantity(DateUtils.date(),dcId, productId, offlineTypeId,channelId);
                    if("3085807183941153932".equals(productId)){
                        System.out.println("^^^^^^^^^^^^: GlobalLogics.getMallHooksLogic().getProductStockQuantity("+DateUtils.date()+","+deliverEntity.getDcId()+","+productId+","+offlineTypeId+","+ 128+")");
                        System.out.println(productRecord.toString());
                    }
                    if(productRecord!=null&&productRecord.size()>0){
                        product.put("PRO_COUNT",productRecord.get(0).getString("PRO_COUNT"));
                    }
                }
            return productList;
            }
        }

        return null;
    }

    //根据区域id,获取及时达仓库id
    private String getKwId(int areaId,String address){
        // Returns the first type-3 dispatch warehouse whose range, checked under method 69 and
        // city code 110100, contains the full address, or null when none does.
        Record area1 = GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(String.valueOf(areaId));
        String areaName = area1.getString("areaName");
        String cityName = area1.getString("cityName");
        String provinceName = area1.getString("provinceName");
        String full_addr = provinceName+cityName+areaName+address;
        String sql="SELECT * FROM t_sys_kw_dispatch WHERE TYPE=3 ";
        RecordSet kwList = getSqlExecutor().executeRecordSet(sql);
        String kwId = null;
        for(Record kw:kwList){
            String tempKwId=kw.getString("KW_ID");
            if(GlobalLogics.getAddressRoundLogic().checkKwAndAddressInArount("69", "110100", tempKwId, full_addr)){
                kwId=tempKwId;
                break;
            }
        }
        return kwId;
    }

    //根据仓库id从配置中反向获取channelid
    @Override
    public int getChannelIdByKwId(String kwId) {
        // An empty warehouse id maps to channel 0, as does a missing config. Otherwise the
        // configured value for that warehouse id is parsed as an integer.
        if(StringUtil.isEmpty(kwId)){
            return 0;
        }
        JsonParams config = Enable.getConfig(Enable.kwMdMapConfig);
        int channelid=0;
        if(config!=null) {
            channelid = Integer.parseInt(config.getString(kwId));
        }
        return channelid;
    }

    @Override
    public RecordSet getDeliverFreightCity(String id) {
        // Splits the band's CITYS into one record per city id, and gives an empty set when the
        // band is not found.
        t_mall_deliver_freight freight = queryEntity(t_mall_deliver_freight.class,Integer.parseInt(id));
        RecordSet rs = new RecordSet();
        if(freight!=null){
            String[] cs = freight.getCitys().split(",");
            for(String c : cs){
                rs.add(Record.of("CITY_ID",c));
            }
        }
        return rs;
    }
    //获取配送类型 1为普通配送，2为急速达
    @Override
    public int getOrderProType(List<GroupProductEntity> gpEntityList){
        // Starts at type 2 and drops to 1 at the first item that needs ordinary delivery. That is
        // a single product (type 4) that is missing or has transport type null or 1, or a group
        // (type 2) with any member of transport type 1. Type-1 items check both their product and
        // their group. Example: two express products plus one ordinary product gives 1.
        int orderProType=1;
        if(gpEntityList==null||0 == gpEntityList.size())
            return orderProType;
        else{
            orderProType=2;
            for(GroupProductEntity g:gpEntityList){
                int GROUP_TYPE=g.getGroupType();
                if(GROUP_TYPE==4){
                    t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(g.getProductId());
                    if(product==null||product.getTransportType()==null||product.getTransportType()==1){
                        orderProType=1;
                        break;
                    }
                }else if(GROUP_TYPE==2){
                    RecordSet group_product = GlobalLogics.getSysProduct().getAllGroupProduct(g.getGroupId());
                    orderProType=2;
                    for(Record single_product:group_product){
                        if(single_product.getInt("TRANSPORT_TYPE")==1){
                            orderProType=1;
                            break;
                        }
                    }
                    if(orderProType==1){
                        break;
                    }
                }else if(GROUP_TYPE==1){
                    orderProType=2;

                    if(StringUtil.isNotEmpty(g.getProductId())) {
                        t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(g.getProductId());
                        if(product==null||product.getTransportType()==null||product.getTransportType()==1){
                            orderProType=1;
                            break;
                        }
                    }

                    if(StringUtil.isNotEmpty(g.getGroupId())) {
                        RecordSet group_product = GlobalLogics.getSysProduct().getAllGroupProduct(g.getGroupId());
                        for (Record single_product : group_product) {
                            if (single_product.getInt("TRANSPORT_TYPE") == 1) {
                                orderProType = 1;
                                break;
                            }
                        }
                        if (orderProType == 1) {
                            break;
                        }
                    }
                }
            }
            return orderProType;
        }
    }
    //是否全部是快配商品
    public boolean ifAllFlashBuy(List<GroupProductEntity> gpEntityList){
        // True only when every item is flash-buy: type-4 products need PRO_TYPE_ID 5, and every
        // other item needs all group members with PRO_TYPE_ID 5. A missing product or an empty
        // cart gives false.
        boolean orderProType=false;
        if(gpEntityList==null||0 == gpEntityList.size())
            return orderProType;
        else{
            orderProType=true;
            for(GroupProductEntity g:gpEntityList){
                int GROUP_TYPE=g.getGroupType();
                if(GROUP_TYPE==4){
                    t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(g.getProductId());
                    if(product==null||product.getTransportType()==null){
                        orderProType=false;
                        break;
                    }
                    if(product.getProTypeId()!=5){
                        orderProType=false;
                        break;
                    }
                }else{
                    RecordSet group_product = GlobalLogics.getSysProduct().getAllGroupProduct(g.getGroupId());
                    orderProType=true;
                    for(Record single_product:group_product){
                        if (single_product.getInt("PRO_TYPE_ID")!=5){
                            orderProType = false;
                            break;
                        }
                    }
                    if(!orderProType){
                        break;
                    }
                }
            }
            return orderProType;
        }
    }
    //是否有1002平台的商品
    public boolean ifAllAl1002(List<GroupProductEntity> gpEntityList){
        // Returns true as soon as any single product, or any member of an item's group, has
        // PLATFORM_GROUP_ID "1002", and false otherwise or for an empty cart.
        boolean orderProType=false;
        if(gpEntityList==null||0 == gpEntityList.size())
            return orderProType;
        else{
            for(GroupProductEntity g:gpEntityList){
                int GROUP_TYPE=g.getGroupType();
                if(GROUP_TYPE==4){
                    Record p = GlobalLogics.getSysProduct().getProductByid(g.getProductId());
                    if(p.getString("PLATFORM_GROUP_ID").equals("1002")){
                        return true;
                    }
                }else{
                    RecordSet group_product = GlobalLogics.getSysProduct().getAllGroupProduct(g.getGroupId());
                    for(Record single_product:group_product){
                        if (single_product.getString("PLATFORM_GROUP_ID").equals("1002")){
                            return true;
                        }
                    }
                }
            }
            return orderProType;
        }
    }
    /**
     * Same rule as the list version, for records. groupType defaults to 4, and PRODUCT_ID is
     * copied into productId on the caller's record. Non-4 items use productId as the group id.
     */
    @Override
    public int getOrderProType(RecordSet products){
        int orderProType=1;
        if(products==null || products.size() == 0)
            return orderProType;
        else{
            orderProType=2;
            for(Record g:products){
                int GROUP_TYPE=(int) g.getInt("groupType" , 4);
                if(GROUP_TYPE==4){
                    if(g.has("PRODUCT_ID")&&!g.getString("PRODUCT_ID").isEmpty()){
                        g.put("productId" , g.getString("PRODUCT_ID"));
                    }
                    t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(g.getString("productId"));
                    if(product==null||product.getTransportType()==null||product.getTransportType()==1){
                        orderProType=1;
                        break;
                    }
                }else{
                    RecordSet group_product = GlobalLogics.getSysProduct().getAllGroupProduct(g.getString("productId"));
                    orderProType=2;
                    for(Record single_product:group_product){
                        if(single_product.getInt("TRANSPORT_TYPE")==1){
                            orderProType=1;
                            break;
                        }
                    }
                    if(orderProType==1){
                        break;
                    }
                }
            }
            return orderProType;
        }

    }
    @Override
    public int getOrderProType(String productId,int groupType){
        // A single product is express only when its transport type is set and not 1. A group is
        // express only when no member has transport type 1.
        int orderProType=1;
        if(productId==null || productId.isEmpty())
            return orderProType;
        else{
            if(groupType==4){
                t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(productId);
                if(product==null||product.getTransportType()==null||product.getTransportType()==1){
                    orderProType=1;
                }else{
                    orderProType=2;
                }
            }else{
                RecordSet group_product = GlobalLogics.getSysProduct().getAllGroupProduct(productId);
                orderProType=2;
                for(Record single_product:group_product){
                    if(single_product.getInt("TRANSPORT_TYPE")==1){
                        orderProType=1;
                        break;
                    }
                }
            }
            return orderProType;
        }
    }


    //通过地址获取及时达仓库id
    @Override
    public String getJishudaKw(String address, String areaId) {
        // Repeats getDeliver's warehouse probe for one address and returns the first warehouse
        // that accepts it, or an empty string. The same isTest rule applies to the shop id sent.
        Record area1 = GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(String.valueOf(areaId));
        String cityName = area1.getString("cityName");
        String provinceName = area1.getString("provinceName");
        String areaName = area1.getString("areaName");
        //获取城市对应所有前置仓
        String kwSql="select * from t_sys_kw where delete_time is null and isPreposition=1 and level=1 and province='"+provinceName+"' and city='"+cityName+"'  ";
        RecordSet kws=getSqlExecutor_Read().executeRecordSet(kwSql,300);
        boolean canQzc=false;
        log.info("用户地址："+address);
        String canPSKW="";
        Configuration conf = GlobalConfig.get();
        long isTest = conf.getInt("isTest",1L);
        for(Record kw:kws){
            PrepositionServlet p=new PrepositionServlet();
            QueryParams qp=new QueryParams();
            if(isTest==1) {
                qp.put("shopid", "test_0001");
            }else{
                qp.put("shopid",kw.getString("KW_ID"));
            }
            qp.put("full_address",provinceName+cityName+areaName+address);
            canQzc=p.mtCheckOrder(qp).equals("0");
            if(canQzc){
                canPSKW=kw.getString("KW_ID");
                return canPSKW;
             }
        }
        return "";

    }

    //通过kwid获取可售时间段内的库存
    @Override
    public RecordSet getJishudaProList(String KW_ID) {
        // Stock is fetched for today only inside the selling window: 09:30–20:30 for self-run
        // warehouses and 09:00–22:00 otherwise. Times compare at minute precision with both ends
        // excluded, so at exactly 09:00 the result is an empty set.
        RecordSet stock = new RecordSet();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
        boolean isSelfKw = SignHelper.isSelfSupportKw(KW_ID); // 判断是否自营仓
        Date now = null;
        Date beginTime = null;
        Date endTime =null;
        try {
            now = df.parse(df.format(new Date()));
            beginTime = isSelfKw?df.parse("09:30") : df.parse("09:00"); // 开始时间
            endTime = isSelfKw ? df.parse("20:30") : df.parse("22:00"); // 结束时间
        } catch (Exception e){
            e.printStackTrace();
        }
        boolean flag = belongCalendar(now, beginTime, endTime);
        if(flag) {
            String date = DateUtils.date();
            String PRO_IDS = GlobalLogics.getSysProduct().getAllProducts().joinColumnValues("PRO_ID",",");
            stock = StockUtil.getStock(date,date,KW_ID,PRO_IDS,"1","3106233933353527225");
        }
        return stock;
    }

    /**
     * 判断时间是否在时间段内
     *
     * @param nowTime
     * @param beginTime
     * @param endTime
     * @return
     */
    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        // Both bounds are exclusive: a time equal to begin or end returns false.
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }
}
