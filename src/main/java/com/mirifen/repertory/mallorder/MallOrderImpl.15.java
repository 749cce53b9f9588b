package com.mirifen.repertory.mallorder;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.TimeUtils;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_sys_product;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {
    @Override
    public ServiceResult creaetOfflineOrder(Context cxt, String bindCode, int isCache){

        ServiceResult result = new ServiceResult();
        // The cache key combines the bind code with the item type. The same bind code can
        // therefore hold separate carts per isCache value, and removal below clears only this one.
        String key = CacheItemConstants.buycachekey.replace("$customerid", bindCode) + "_" + isCache;
        List<GroupProductEntity> groupProductEntities = (List<GroupProductEntity>) SpyMemcachedUtil.getInstance().get(key);

        // An empty or expired cache entry means the scanned code no longer maps to a cart, so no
        // order numbers are drawn.
        if(groupProductEntities == null || groupProductEntities.size() == 0){
            result.addErrorMessage("二维码无效，请重新生成二维码");
            return result;
        }
        // Both counters are taken before any validation below. An early return after this point
        // still consumes these numbers.
        String orderMainNo=GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_main.tableName);
        String orderNo=GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order.tableName);
        String userId=cxt.getUser_id();
        String createTime = DateUtils.now();
        float factPrice = 0f;
        float orderAmount = 0f;
        int quantity = 0;

        List<String> sql=new ArrayList<>();

        OrderCreateEntity orderCreateEntity = new OrderCreateEntity();
        Record active = GlobalLogics.getMallActiveLogic().getActiveByBindCodeOrActiveBindCode(bindCode);
        orderCreateEntity.setActiveNo(active.getString("ACTIVE_NO", ""));
        orderCreateEntity.setBindCode(bindCode);
        orderCreateEntity.setIsCacheItemType(isCache);

        Record offlineProduct = getSqlExecutor_Read().executeRecord("select FACT_PRICE,IS_FIX_PRICE from t_mall_offline_product where ITEM_TYPE=" + isCache);     //是否固定价格
        int isFixPrice = (int)offlineProduct.getInt("IS_FIX_PRICE");
        factPrice = offlineProduct.getFloat0("FACT_PRICE");
        // A fixed-price item with no positive price cannot be sold. A non-fixed item may have a
        // zero FACT_PRICE, because its lines use each product's own price.
        if(factPrice <= 0  && isFixPrice == 1){
            result.addErrorMessage("商品暂时不可购买");
            return result;
        }

        orderCreateEntity.setVersionDetailId("");
        orderCreateEntity.setActiveOrder(1);
        orderCreateEntity.setAddrId("");
        orderCreateEntity.setBuyType(0);
        orderCreateEntity.setChannelId("1");
        orderCreateEntity.setCount(1);
        orderCreateEntity.setCreateTime(createTime);
        orderCreateEntity.setDcId("");
        orderCreateEntity.setFreight(0f);
        orderCreateEntity.setGiftAmount(0f);
        orderCreateEntity.setGiftBalanceAmount(0f);
        orderCreateEntity.setIsCacheItemType(isCache);
        orderCreateEntity.setBuyType(0);
        orderCreateEntity.setIsUseGiftBalance(0);
        orderCreateEntity.setLimitCount(0);
        orderCreateEntity.setOrderClass(5);
        orderCreateEntity.setOrderType(1);
        orderCreateEntity.setPeriod(1);
        orderCreateEntity.setPaytype(2);
        orderCreateEntity.setOrderSource(isCache);

        List<OrderDeliverEntity> orderDeliverEntities = new ArrayList<>();
        // Every cached line goes into one delivery entity, picked up on site today, so the order
        // always has exactly one delivery.
        OrderDeliverEntity orderDeliverEntity = new OrderDeliverEntity();
        for (GroupProductEntity gp : groupProductEntities) {
            t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(gp.getProductId());
            quantity += gp.getQuantity();
            gp.setPrice(Float.parseFloat(product.getProPrice()));
            // When the offline product is fixed-price, every cached line is charged the single
            // FACT_PRICE read above, whatever the product's own list price.
            if(isFixPrice == 1)
                gp.setFactPrice(factPrice);
            else
                gp.setFactPrice(Float.parseFloat(product.getProPrice()));
            // Each line adds its fact price times its quantity. For example, a fixed price of 5.0
            // with quantities 2 and 3 gives 25.0, which becomes both the pay amount and the order
            // amount.
            orderAmount += gp.getFactPrice() * gp.getQuantity();
            gp.setFullCutAmount(0f);
            gp.setTicketAmount(0f);
            gp.setTicketFlag(0);
            gp.setDeliverCount(1);
            gp.setProductName(product.getProName());
            // orderAmount has already been summed from the fact price set above, so the value
            // written here changes only what is stored on the line item, not the order or pay
            // totals.
            gp.setFactPrice(Float.parseFloat(product.getProPrice()));
        }

        orderDeliverEntity.setFreight(0f);
        orderDeliverEntity.setPayAmount(orderAmount);
        orderDeliverEntity.setSpec(6);
        orderDeliverEntity.setOrderNo(orderNo);
        orderDeliverEntity.setDeliverDate(DateUtils.date());
        orderDeliverEntity.setDeliverId(0);
        orderDeliverEntity.setDeliverName("");
        orderDeliverEntity.setDeliverTime("现场自提");
        orderDeliverEntity.setPickDate(DateUtils.date());
        orderDeliverEntity.setOrderAmount(orderAmount);
        orderDeliverEntity.setPsCount(1);
        orderDeliverEntity.setTicketAmount(0f);
        orderDeliverEntity.setGroupProductEntities(groupProductEntities);
        orderDeliverEntity.setQuantity(quantity);
        orderDeliverEntities.add(orderDeliverEntity);
        orderCreateEntity.setOrderDeliverEntities(orderDeliverEntities);
        orderCreateEntity.setQuantity(quantity);
        orderCreateEntity.setRemark("");
        orderCreateEntity.setTicketAmount(0f);
        orderCreateEntity.setTicketId(0);
        orderCreateEntity.setTicketNo("");
        orderCreateEntity.setPayAmount(orderAmount);
        orderCreateEntity.setOrderAmount(orderAmount);

        log.debug("开始处理订单相关表(" + orderMainNo + ")......" );
        //5、 处理订单主订单t_mall_order_main表
        sql.add(buildOrderMain(userId, orderMainNo, createTime, orderCreateEntity));

        //6、 t_mall_order/t_mall_order_group_product/t_mall_order_product
        sql.addAll(buildOrder(cxt, orderMainNo, createTime, orderCreateEntity));

        //7、 t_mall_order_pay 放在同一个事务里
        sql.addAll(buildOrderPay(cxt, orderMainNo, createTime, orderCreateEntity));

        //8、 同步order_main_no到t_mall_active_customer中
        sql.add("insert into t_mall_active_customer(ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,OPEN_ID,CREATE_TIME,STATUS,THIRD_OPEN_ID,SIGN,ORDER_MAIN_NO,NAME,CITY_NAME,ACTIVE_TYPE,SOURCE_CUSTOMER_ID,LEVEL,CITY_ID,IP_CITY_ID,VERSION_DETAIL_ID) values('" +
                escapeSqlString(active.getString("ACTIVE_NO", "")) + "',0,'" + escapeSqlString(bindCode) + "','" + escapeSqlString(userId) + "','','" + DateUtils.now() + "',1,'','','" + escapeSqlString(orderMainNo) + "','','',"+isCache+",'',1," + active.getInt("CITY_ID", 0L) + "," + active.getInt("CITY_ID", 0L) + ",'')");

        // The order main, order, pay and active-customer rows are written in one transaction, so
        // either all of them exist or none do.
        result = getSqlExecutorExtend().updateWithTrans(sql);
        if(result.success()){
            //9、 清除memcached里的数据
            SpyMemcachedUtil.getInstance().remove(key);
            result.setDynamicData(orderMainNo);
        }

        return result;
    }

    @Override
    public RecordSet getMallStoreSoldData(String kwId, String beginDate, String endDate) {
        TimeUtils tu = new TimeUtils();
        String sql_all = "SELECT p.QUANTITY,om.PAY_TIME FROM t_mall_order_group_product p, t_mall_order_main om, t_mall_order o   WHERE p.ORDER_MAIN_NO=om.ORDER_MAIN_NO AND o.ORDER_MAIN_NO=om.ORDER_MAIN_NO AND om.PAY_TIME>='" + escapeSqlString(beginDate) + " 00:00:00'  AND  om.PAY_TIME<='" + escapeSqlString(endDate) + " 23:59:59' AND o.STATUS=16  AND om.ORDER_CLASS=1  AND om.CHANNEL_ID=128 AND o.DC_ID='" + escapeSqlString(kwId) + "'";


        // A zero day difference selects the hourly breakdown for that single day. Any other
        // difference selects one total per calendar day.
        long  dateDiff = TimeUtils.getDaysDiff(endDate,beginDate);//获得日期差

        if (dateDiff==0){  //同一天
            return  queryMallStoreSoldDataDaily(sql_all,beginDate,endDate);      //统计一天的数据
        }else{
            return queryMallStoreSoldDataMutilDay(kwId, beginDate, endDate);      //统计多天的数据
        }

    }


    /**
     * 统计多天的
     * @param kwId
     * @param beginDate
     * @param endDate
     * @return
     */
    private RecordSet queryMallStoreSoldDataMutilDay(String kwId, String beginDate, String endDate) {
        TimeUtils tu;
        tu = new TimeUtils();
        long startTime = Constants.dateString2long(beginDate + " 00:00:00");
        long endTime = Constants.dateString2long(endDate + " 23:59:59");
        // Only when both dates fail to parse does the range default to four days back through
        // seven days ahead.
        if (0 == startTime && endTime == 0l) {
            //如果开始时间，结束时间都没有给的时候，默认取前4天到后7天的数据
            startTime = Constants.dateString2long(tu.getTomorrowDay(-4) + " 00:00:00");
            endTime = Constants.dateString2long(tu.getTomorrowDay(7) + " 23:59:59");
        }
        // Integer division floors to whole days. For example, 2024-01-01 00:00:00 to 2024-01-03
        // 23:59:59 gives 2, so the loop below emits three dates.
        long day = (endTime - startTime) / (24 * 60 * 60 * 1000);
        RecordSet recs_day = new RecordSet();//按天分类
        if (day < 0) {
            return new RecordSet();//开始时间大于结束时间
        } else if (day == 0) {
            Record rec_day = new Record();
            // A zero-length span emits only today's date, not the requested one.
            rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(DateUtils.nowMillis())));
            recs_day.add(rec_day);
        } else {
            for (int i = 0; i <= day; i++) {
                Record rec_day = new Record();
                // Dates are generated backwards from the end time, one day at a time, and are then
                // re-sorted ascending below.
                long nowDayMillis = (endTime - i * (24 * 60 * 60 * 1000L));
                String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
                rec_day.put("DATE", dayStr);
                recs_day.add(rec_day);
            }
        }
        recs_day.sort("DATE", true);//重新按升序排序
        SQLExecutor se = getSqlExecutor_Read();

        RecordSet temp_recs = new RecordSet();
        for (Record count_rec : recs_day) {

            Record temp = new Record(); //相应日期的销量
            temp.put("DATE", count_rec.getString("DATE"));//日期

            // One query runs per day in the range, so a long range issues that many reads.
            String sql_all = "SELECT p.QUANTITY,om.PAY_TIME FROM t_mall_order_group_product p, t_mall_order_main om, t_mall_order o   WHERE p.ORDER_MAIN_NO=om.ORDER_MAIN_NO AND o.ORDER_MAIN_NO=om.ORDER_MAIN_NO AND om.PAY_TIME>='" + count_rec.getString("DATE") + " 00:00:00'  AND  om.PAY_TIME<='" + count_rec.getString("DATE") + " 23:59:59' AND o.STATUS=16  AND om.ORDER_CLASS=1  AND om.CHANNEL_ID=128 AND o.DC_ID='" + escapeSqlString(kwId) + "'";

            RecordSet recs_all = se.executeRecordSet(sql_all, null);
            int all = 0;
            for (Record rec : recs_all) {
                all += rec.getInt("QUANTITY");
            }
            temp.put("PRO_XS", String.valueOf(all));
            temp_recs.add(temp);
        }
        return temp_recs;
    }


    /**
     * 统计一天的数据
     * @param sql
     * @return
     */
    private RecordSet queryMallStoreSoldDataDaily(String sql,String beginDate, String endDate){

        SQLExecutor se = getSqlExecutor_Read();
        RecordSet recs_all = se.executeRecordSet(sql);

        RecordSet recs_hour = new RecordSet(); //按小时的数据集
        // Hour labels run from 00 to 24 and are zero-padded to two characters so they match
        // substring(11,13) of a yyyy-MM-dd HH:mm:ss pay time.
        for (int i = 0; i <= 24; i++) {
            Record temp = new Record(); //没有数量的相应小时
            temp.put("DATE", Constants.strLen1To2(String.valueOf(i)));//小时
            recs_hour.add(temp);
        }



        long  startTime = Constants.dateString2long(beginDate+" 00:00:00");     //开始时间(开始时间的0:00)
        // Both bounds use midnight, so the same begin and end date give day 0.
        long  endTime = Constants.dateString2long(endDate+" 00:00:00");         //结束时间(结束时间的0:00)
        long  day = (endTime-startTime)/(24 * 60 * 60 * 1000);                  //得到相差的天数
        RecordSet recs_day  = new RecordSet();                                  //按天分类

        if (day<0) {
            return  new RecordSet();                                            //开始时间大于结束时间
        }else if(day==0){   //开始时间和结束时间为同一个时间
            Record rec_day = new Record();
            rec_day.put("DATE", beginDate);      //同一时间
            recs_day.add(rec_day);
        }else{
            for (int i = 0; i <= day; i++) {
                Record rec_day = new Record();
                long nowDayMillis =(endTime-i*(24 * 60 * 60 * 1000L));
                String   dayStr =  new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
                rec_day.put("DATE", dayStr);
                recs_day.add(rec_day);
            }
        }


        recs_day.sort("DATE",true);   //重新按升序排序


        RecordSet temp_recs = new RecordSet();
        // Output rows carry only PRO_XS, in hour order from 00 upward. The DATE label is not
        // copied into them.
        for (Record count_rec : recs_hour) {
            Record temp = new Record(); //没有数量的相应小时
            int all_time_sold = 0; //total
            for (Record r : recs_all) {
                String SUBSCRIBE_TIME = r.getString("PAY_TIME");
                // Hours 11 to 13 of the PAY_TIME string are the two-digit hour. This assumes the
                // column is returned in yyyy-MM-dd HH:mm:ss form.
                if (SUBSCRIBE_TIME.substring(11, 13).equals(count_rec.getString("DATE"))) {
                    all_time_sold += r.getInt("QUANTITY");
                }
            }
            temp.put("PRO_XS", String.valueOf(all_time_sold));
            temp_recs.add(temp);
        }
        return temp_recs;
    }
    @Override
    public RecordSet getMallStoreKwSold(String kwId) {
        RecordSet result = new RecordSet();
        SQLExecutor se = getSqlExecutor_Read();

        //得到软件推广位商品ID集合
        String productSql = "SELECT t3.PRO_ID,t3.PRO_NAME,t3.PRO_OTHER_NAME,t3.PRO_PRICE,t4.PIC_ADDR,t4.EXP_NAME,t2.SPEEDUP_TYPE  "
                + "FROM t_mall_speedup t1 "
                + "INNER JOIN t_mall_speedup_product t2 ON t1.SPEEDUP_ID = t2.SPEEDUP_ID "
                + "INNER JOIN t_sys_product t3 ON t2.PRO_ID = t3.PRO_ID "
                + "LEFT JOIN t_sys_product_pic t4 ON t3.PRO_ID = t4.PRO_ID "
                + "WHERE t1.IS_SHOW = 0 AND t2.PRO_TYPE = 1 AND t3.SHOW_STATE = 1 AND t3.PRO_STATE = 1 AND t4.PIC_ID IN (SELECT MAX(PIC_ID) PIC_ID FROM t_sys_product_pic WHERE PIC_TYPE = 5 GROUP BY PRO_ID) "
                + "ORDER BY t2.SPEEDUP_TYPE,t1.SEQ_NUM";

        RecordSet productRecordSet = se.executeRecordSet(productSql);
        for (Record product : productRecordSet) {
            Record record =  new Record();
            String pro_id = product.getString("PRO_ID");
            record.put("prod_id", product.getString("PRO_ID"));
            record.put("prod_name", product.getString("PRO_NAME"));
            record.put("prod_price", product.getString("PRO_PRICE"));
            record.put("prod_other_name", product.getString("PRO_OTHER_NAME"));
            RecordSet stockList = StockUtil.getStock(DateUtils.date(), kwId,
                    pro_id, 128);
            // The first stock row is read without a size check, so StockUtil must return at least
            // one row for each product and warehouse.
            int stockCount = (int) stockList.get(0).getInt("PRE_SET_PRO_COUNT");
            int soldCount =  (int) stockList.get(0).getInt("PRE_SOLD_PRO_COUNT");
            record.put("soldCount", soldCount);
            record.put("stockCount", stockCount);
            result.add(record);
        }

        return result ;
    }

    @Override
    public Record getMallStoreStatis(String kwId) {
        int totalSold = 0;
        Set<String> orderNoSet =new HashSet<String>();
        SQLExecutor sqlExecutor = getSqlExecutor_Read();

        String totalSoldSql = "select o.order_no,o.total_amount,p.UNIT_PRICE,p.QUANTITY from t_mall_order o,t_mall_order_group_product p where p.order_no = o.order_no and o.status=16 and o.deliver_id=69 ";
        List<Integer> priceCount=new ArrayList<Integer>();
        RecordSet soldSet = sqlExecutor.executeRecordSet(totalSoldSql);
        Record result =new Record();
        if (soldSet!=null && soldSet.size()>0){
            for (Record r : soldSet) {
                int QUANTITY = (int) r.getInt("QUANTITY");
                totalSold += QUANTITY;
                // One order has several product rows that repeat its total_amount. Keying on order
                // number plus amount makes each order's total count once.
                String orderNoAndAmount =r.getString("order_no")+":"+r.getString("total_amount");
                orderNoSet.add(orderNoAndAmount);

            }
            double totalAmount =0;
            for (String orderNoAndAmount : orderNoSet) {
                String[] orderNoAndAmounts = orderNoAndAmount.split(":");
                totalAmount =totalAmount+Double.parseDouble(orderNoAndAmounts[1]);
            }
            // The average is taken over distinct orders, not product rows. This is reached only
            // when soldSet is non-empty, so the size is at least 1.
            double averagePriceD = totalAmount / orderNoSet.size() ;
            String averagePrice =String.valueOf(averagePriceD);
            // Truncates rather than rounds to two decimals. For example, 12.3456 becomes 12.34,
            // and 12.0 stays 12.0.
            result.put("averagePrice",averagePrice.substring(0,Math.min(averagePrice.indexOf(".")+3, averagePrice.length())) );

        }

        String averageTimeSql ="SELECT avg(during) averageTime FROM t_mall_order_jsd_statis ";
        Record averageTimeRecord = sqlExecutor.executeRecord(averageTimeSql);
        // The average during value is divided by 60 and truncated to two decimals in the same way
        // as averagePrice.
        double averageTimeD = averageTimeRecord.getFloat("averageTime")/60.0;
        String averageTime =String.valueOf(averageTimeD);
        result.put("totalSold",totalSold);
        result.put("averageTime",averageTime.substring(0, Math.min(averageTime.indexOf(".")+3, averageTime.length())));
        return result;
    }



    /**
     * 发货提醒小程序模板消息
     * @param orderNo
     * @return
     */
    @Override
    public Boolean sendOrderDeliveredMiniMessage(String orderNo)
    {
        boolean sent = false;
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            // The template row is read with a 300 argument, and an empty record skips sending
            // entirely.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=23", 300);
            t_mall_order order = queryEntity(t_mall_order.class, orderNo);
            if(order == null){
                return sent;
            }

            t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, order.getOrderMainNo());      //获取主订单对象
            if(orderMain == null)
            {
                return sent;
            }
            //验证该订单是否为普通小程序订单，否，不做处理
            if (orderMain.getChannelId().intValue() != ChannelConstants.miniProgram){
                return  sent;
            }
            // A form id is consumed before the send. If the send later fails, that id is still
            // spent.
            String prePayId = useMiniProgramFormId(orderMain.getCustomerId(), 1);
            //判断该订单是否有用户的有效FormId,没有，不做处理
            if (prePayId.isEmpty()){
                return  sent;
            }
            if(message.size() > 0 && orderMain != null)
            {
                String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(orderMain.getCustomerId(), 2);

                MiniProgramsTemplateMessageSend messageSend = new MiniProgramsTemplateMessageSend();
                messageSend.setTouser(openId);
                messageSend.setTemplate_id(message.getString("TEMPLATE_ID"));
                messageSend.setPage(null);//点击模板卡片后的跳转页面，例如：pages/index/index
                messageSend.setForm_id(prePayId);

                RecordSet data = new RecordSet();
                Record d = null;
                Record value = null;

                //订单号
                d = new Record();
                value = new Record();
                value.put("value",order.getOrderMainNo());
                value.put("color","#173177");
                d.put("keyword1", value);
                data.add(d);

                //发货商品
                d = new Record();
                value = new Record();
                // Group type 4 lines use the product's short name. Lines are grouped by name and
                // quantity and joined with CRLF into a single keyword value.
                String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product  from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlString(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();

                value.put("value",productName);
                value.put("color","#173177");
                d.put("keyword2",value);
                data.add(d);

                //快递公司
                d = new Record();
                value = new Record();
                value.put("value",order.getDeliverName());
                value.put("color","#173177");
                d.put("keyword3",value);
                data.add(d);

                //快递单号
                d = new Record();
                value = new Record();
                value.put("value",order.getWaybillNo());
                value.put("color","#173177");
                d.put("keyword4",value);
                data.add(d);

                //送货地址
                d = new Record();
                value = new Record();
                value.put("value",order.getConsigneeName()+" "+order.getConsigneeAddr()+order.getConsigneeHousenum());
                value.put("color","#173177");
                d.put("keyword5",value);
                data.add(d);


                //备注
                d = new Record();
                value = new Record();
                value.put("value",message.getString("REMARK"));
                value.put("color","#173177");
                d.put("keyword6",value);
                data.add(d);

                //客服热线
                d = new Record();
                value = new Record();
                value.put("value","4000000000");
                value.put("color","#173177");
                d.put("keyword7",value);
                data.add(d);

                messageSend.setData(data);
                // keyword1, the order main number, is the field shown enlarged on the card.
                messageSend.setEmphasis_keyword("keyword1.DATA");
                sent = JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(messageSend);
                if (!sent){
                    // A failed template send falls back to the one-time message path for the same
                    // order.
                    sendOrderDeliveredOnceMessage("", orderNo);
                }
                log.debug("用户：" + openId + "小程序-发货通知模板消息,发送：" + sent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sent;
    }

    @Override
    public boolean addMiniProgramFormId(String customerId, String formId, int type) {
        // An empty input is treated as success with nothing stored.
        if(formId.isEmpty())
            return true;
        // Several form ids may arrive in one semicolon-separated string, and each becomes its own
        // row.
        String[] arr = formId.split(";");
        List<String> sql = new ArrayList<>();
        for(String formIdItem : arr){
            // Type 2 rows are stored with a count of 3 and all others with 1, presumably the
            // number of times each can be used.
            int num = type == 2 ? 3 : 1;
            sql.add("insert into t_mall_miniprogram_form(CUSTOMER_ID,FORM_ID,TYPE,CREATE_TIME,NUM) values('" + escapeSqlString(customerId) + "','" + escapeSqlString(formIdItem) + "'," + type + ",'" + DateUtils.now() + "'," + num + ")");
        }
        // All rows go in one transaction, so a failure stores none of the ids.
        return getSqlExecutorExtend().updateWithTrans(sql).success();
    }

    /**
     * Backslashes are doubled before quotes so that an escaped quote cannot be un-escaped. Null
     * passes through as null, and concatenation then writes the text null.
     */
    private static String escapeSqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }


}
