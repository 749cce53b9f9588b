/*
 * Runs each customer's recurring order plan: a single plan row holding period, next date, address
 * and status, plus its product rows, kept in line with the shopping-cart purchase rule by topping
 * up from a recommended-product list. The daily flow builds a draft order and a pending message
 * for each due plan (generateOrderPlanMessage), pushes pending messages as template messages
 * (sendOrderPlanMessage, batchSendOrderPlanMessage), and turns a reply into a real order and
 * payment (generateOrder, topay). Reads of plans, products and pictures are cached for 600 seconds
 * under keys collected in orderPlanCacheKeys. Every successful write in SaveOrderPlan and
 * generateOrderPlanMessage removes all collected keys from memcached. Log rows in
 * t_mall_order_plan_log, told apart by ORDER_PLAN_TYPE, feed the report methods at the end.
 */
package com.mirifen.repertory.mallorderplan;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.NumberUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.entity.t_mall_order_plan;
import com.mirifen.entity.t_mall_order_plan_log;
import com.mirifen.entity.t_mall_order_plan_message;
import com.mirifen.entity.t_sys_product;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderPlanTipMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The only mutable state is the cache-key list and the period constant, so one instance can serve
 * concurrent callers, including the five pool threads started by batchSendOrderPlanMessage.
 */
public class MallOrderPlanImpl extends SQLExecutorBase implements MallOrderPlanLogic, Initializable {
    /**
     * Keys of cached queries are added here as queries run and are never removed from the list, so
     * each invalidation removes every key seen so far, for all customers. A CopyOnWriteArrayList
     * lets the removal loops iterate while other threads append.
     */
    List<String> orderPlanCacheKeys = new CopyOnWriteArrayList<>();
    /**
     * Default plan period in days, also the default offset for NEXT_DATE; for example, a new plan
     * gets a NEXT_DATE fourteen days after today.
     */
    private int defaultCount = 14;


    public MallOrderPlanImpl() {
    }

    /**
     * Turns dictionary type 10 into a flat Record keyed "Plan" + DICTIONARY_KEY, so key "6"
     * becomes field "Plan6"; if a key repeats, the later row overwrites the earlier one.
     */
    @Override
    public Record getOrderPlanConfig() {
        Record rtn = new Record();
        RecordSet rs = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(10);
        for(Record r : rs) {
            rtn.put("Plan" + r.getString("DICTIONARY_KEY"), r.getString("DICTIONARY_NAME"));
        }
        return rtn;
    }

    @Override
    public Record getCustomerOrderPlan(String customerId,String addrId) {
        // Shape returned when the customer has no plan yet: not configured, closed, default
        // period, an empty address object and an empty product array.
        Record rtn = Record.of("isConfig",0,"status",0,"nextDate","","period",defaultCount,"selType",1,"address","{ }","product","[]");
        rtn.put("orderPlanConfig", getOrderPlanConfig());
        Record r = getOrderPlan(customerId);

        if(r.size() > 0) {
            rtn.put("ORDER_PLAN_ID",r.getString("ORDER_PLAN_ID"));
            rtn.put("isConfig",1);
            // Bitwise AND of the two status columns, so with 0/1 values the plan counts as open
            // only when both the system and the user status are 1.
            rtn.put("status", r.getInt("SYSTEM_STATUS",0) & r.getInt("USER_STATUS",0));
            rtn.put("nextDate", DateUtils.formatDate(r.getString("NEXT_DATE"), "yyyy-MM-dd"));
            rtn.put("period", (int)r.getInt("PERIOD"));
            rtn.put("selType", r.getInt("PRODUCT_SEL_TYPE"));

            // The customer's context is needed by the consignee lookups below, which resolve the
            // address in this order: explicit addrId, then the plan's ADDR_ID, then the customer's
            // most recent address.
            Context cxt = GlobalLogics.getMallCustomerLogic().getPassPort(customerId, 1);
            //get address
            Record addr;
            if(addrId.isEmpty())
            {
                addrId = r.getString("ADDR_ID");
                if(addrId.isEmpty())
                    addr = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(cxt);
                else
                    addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, addrId);
            }
            else
                addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, addrId);

            // A plan with no stored address gets the resolved one written back with orderPlanType
            // 3, a save that SaveOrderPlan does not log.
            if(r.getString("ADDR_ID").isEmpty()) {
                if(addr.size() >0)
                    SaveOrderPlan(customerId, Record.of("orderPlanType", 3,"ADDR_ID", addr.getString("ADDR_ID")));
                rtn.put("address", addr);
            } else {
                //检测地址是否存在
                if(addrId.isEmpty()) {
                    // With no address passed in, the stored ADDR_ID is checked to still exist; if
                    // it is gone, the latest address replaces it and is saved, so the plan never
                    // keeps pointing at a deleted address.
                    addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(customerId, r.getString("ADDR_ID"));
                    if(addr.size() == 0) {
                        addr = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(cxt);
                        if(addr.size() >0)
                            SaveOrderPlan(customerId, Record.of("orderPlanType", 3,"ADDR_ID", addr.getString("ADDR_ID")));
                    }
                }
                else
                {
                    // An explicitly passed address always becomes the plan's stored address, so
                    // viewing with an address also switches the plan to it.
                    if(addr.size() >0)
                        SaveOrderPlan(customerId, Record.of("orderPlanType", 3,"ADDR_ID", addr.getString("ADDR_ID")));
                }
                rtn.put("address", addr);
            }
        }
        else
        {
            //自动生成默认规划
            Context cxt = GlobalLogics.getMallCustomerLogic().getPassPort(customerId, 1);
            // No plan yet: one is created right away with default period and next date, using the
            // latest address; if that is empty, SaveOrderPlan looks it up again itself.
            Record addr = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(cxt);
            SaveOrderPlan(customerId, Record.of("orderPlanType", 3,"ADDR_ID",addr.getString("ADDR_ID")));
            rtn.put("address", addr);
        }

        // r was read before any save in this call, so for a brand-new plan the ID is "" and the
        // list shows every regular product with quantity 0.
        RecordSet recordSet = getOrderPlanProducts(r.getString("ORDER_PLAN_ID",""));
        rtn.put("product", recordSet);

        String products = "";
        for(Record p : recordSet) {
            if (p.getInt("quantity") > 0 ) {
                // Summary text lists only products with a positive quantity, for example
                // "A×2；B×1；"; rows with quantity 0 from the left join are skipped.
                products += p.getString("productNameSx") + "×" + (int)p.getInt("quantity") + "；";
            }
        }
        // The product type of the order is worked out from the full product list, including rows
        // with quantity 0.
        rtn.put("orderProType",GlobalLogics.getMallDeliverLogic().getOrderProType(recordSet));
        rtn.put("productNames",products);
        return rtn;
    }

    @Override
    public Record getCustomerOrderPlan(String customerId) {
        // Same as the two-argument form with no address passed in, so the stored or latest address
        // is used.
        return getCustomerOrderPlan(customerId,"");
    }

    //编辑的时候
    private RecordSet getOrderPlanProducts(String orderPlanId) {
        // Lists every product offered on the regular channel (CHANNEL_TYPE bit 2 set, shown, on
        // sale, not deleted), left-joined to this plan's quantities. Products not in the plan
        // appear with quantity 0 and total 0; products in the plan but off the channel do not
        // appear.
        String sql = "select t1.PRO_STATE,t1.SHOW_STATE,t1.DELETE_TIME,t1.PRO_ID as productId,t1.PRO_NAME as productName,t1.PRO_NAME_SX as productNameSx,IFNULL(t2.QUANTITY,0) quantity,t1.PRO_PRICE unitPrice,(IFNULL(t2.QUANTITY,0))*(convert(t1.pro_price,decimal(10,2))) totalProprice,t1.PRO_DW unit from t_sys_product t1 "
                + " inner join t_mall_regular_product t3 on t3.PRODUCT_ID=t1.pro_id "
                + " left join t_mall_order_plan_product t2 on  t2.product_id=t1.pro_id and t2.ORDER_PLAN_ID=?"
                + " where (t3.CHANNEL_TYPE&2=2) and t1.SHOW_STATE=1 and t1.PRO_STATE=1 and t1.DELETE_TIME is NULL";
        Object[] params = {orderPlanId};
        // The key combines the SQL hash with the hash of the parameters, so each plan ID gets its
        // own entry; it is recorded before the 600-second cached query so a later save can remove
        // it.
        String key = "queryWithPreparedSql_" + sql.hashCode() + Arrays.hashCode(params);
        if (orderPlanCacheKeys.indexOf(key) < 0)
            orderPlanCacheKeys.add(key);
        RecordSet products = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params,  600);

        //用推荐产品补齐未达到购买规则的规划
        t_mall_order_plan orderPlan = queryEntity(t_mall_order_plan.class,orderPlanId);
        if(orderPlan != null)
            products = orderPlanFromRecommendProduct(orderPlan.getCustomerId(), products,false);

        for(Record r : products) {
            r.put("PIC_ADDR5","");
            // Picks the newest picture of type 5 for the product: the inner query keeps the
            // largest pic_id per product and type. Each product's query is cached 600 seconds with
            // its key recorded.
            String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='" + r.getString("productId") +  "' and PIC_TYPE=5" ;
            key = "executeRecord_"+ sqlpic .hashCode() ;
            if(orderPlanCacheKeys.indexOf(key)<0)
                orderPlanCacheKeys.add(key);
            Record pic = getSqlExecutor().executeRecord(sqlpic, 600);
            // File name is PIC_ADDR + "_O." + EXP_NAME, for example "abc" and "jpg" give
            // "abc_O.jpg", before being mapped to the image server path.
            String picStr = pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
            if(!picStr.isEmpty())
                picStr = ImageMerge.getProductImageServerPath(picStr);
            // When a picture row is found, the field is PIC_ADDR5 and overwrites the "" preset
            // above; with no row, PIC_TYPE is empty and the value lands under plain "PIC_ADDR".
            r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
        }
        return products;
    }

    //编辑订单时
    private RecordSet getEditOrderProducts(RecordSet inProducts){
        // Same channel product list as the plan view but without the plan join: every quantity
        // starts at 0 and is filled from the caller's edited products.
        String sql = "select t1.PRO_STATE,t1.SHOW_STATE,t1.DELETE_TIME,t1.PRO_ID as productId,t1.PRO_NAME as productName,t1.PRO_NAME_SX as productNameSx,0 quantity,t1.PRO_PRICE unitPrice,t1.PRO_DW unit from t_sys_product t1 "
                + " inner join t_mall_regular_product t3 on t3.PRODUCT_ID=t1.pro_id "
                + " where (t3.CHANNEL_TYPE&2=2) and t1.SHOW_STATE=1 and t1.PRO_STATE=1 and t1.DELETE_TIME is NULL";
        String key = "queryWithPreparedSql_" + sql.hashCode() ;
        if (orderPlanCacheKeys.indexOf(key) < 0)
            orderPlanCacheKeys.add(key);
        // The query has no placeholders, so an empty parameter array is passed and the cache key
        // is just the SQL hash.
        Object[] o = new Object[0];
        RecordSet products = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,o,  600);

        //从inProducts 写入数量到products
        for (Record p : products){
            // Copies the first matching edited quantity and recomputes the line total as quantity
            // × unit price, for example 3 × 12.5 = 37.5. Edited products that are not in the
            // channel list are dropped.
            RecordSet ps = inProducts.find0("productId",p.getString("productId"));
            if(ps.size() > 0) {
                p.put("quantity", ps.getFirstRecord().getInt("quantity"));
                p.put("totalProprice",p.getInt("quantity")*p.getFloat("unitPrice"));
            }
        }


        for(Record r : products) {
            r.put("PIC_ADDR5","");
            String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='" + r.getString("productId") +  "' and PIC_TYPE=5" ;
            key = "executeRecord_"+ sqlpic .hashCode() ;
            if(orderPlanCacheKeys.indexOf(key)<0)
                orderPlanCacheKeys.add(key);
            Record pic = getSqlExecutor().executeRecord(sqlpic, 600);
            String picStr = pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
            if(!picStr.isEmpty())
                picStr = ImageMerge.getProductImageServerPath(picStr);
            r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
        }
        return products;
    }

    @Override
    public Record getOrderPlan(String customerId){
        // Reads the single plan row for a customer, cached 600 seconds. Callers treat a Record
        // with no fields as "no plan".
        String sql = "select " + t_mall_order_plan.allFields + " from t_mall_order_plan where customer_id=?";
        Object[] params = {customerId};
        String key = "queryWithPreparedSql_" + sql.hashCode() + Arrays.hashCode(params);
        if(orderPlanCacheKeys.indexOf(key)<0)
            orderPlanCacheKeys.add(key);
        return getSqlExecutorExtend_Read().queryWithPreparedSql(Record.class,sql,params, 600);
    }

    //Record orderPlanRecord(addr,products)
    @Override
    public Record SaveOrderPlan(String customerId, Record orderPlanRecord){
        // Inserts or updates the customer's plan from orderPlanRecord, replaces its product rows
        // after checking the purchase rule, then on success clears pending messages and all cached
        // keys. A log row is written only for orderPlanType 1 or 2. Returns status 1/0 with the
        // first error message.
        boolean isExists = false;
        String orderPlanId = "";
        int totalQuantity=0;
        float totalAmount = 0;
        // Control code from the caller: 1 and 2 are logged; 3 (address saves) and 4
        // (recommendation top-ups) are silent saves used inside this class.
        int orderPlanType = (int)orderPlanRecord.getInt("orderPlanType",0);
        Record orderPlan = getOrderPlan(customerId);
        if(orderPlan != null && orderPlan.size()>0){
            isExists = true;
            // An existing row keeps its fields and only gets a new UPDATE_TIME; a new row gets an
            // ID, the default period and a NEXT_DATE fourteen days after today.
            orderPlan.put("UPDATE_TIME",DateUtils.now());
        } else {
            orderPlan = new Record();
            orderPlan.put("ORDER_PLAN_ID",RandomUtils.generateStrId());
            orderPlan.put("CUSTOMER_ID",customerId);
            orderPlan.put("CREATE_TIME",DateUtils.now());
            orderPlan.put("ADDR_ID","");
            orderPlan.put("PERIOD",defaultCount);
            orderPlan.put("NEXT_DATE",DateUtils.getAddDateByDay(DateUtils.now(),defaultCount,"yyyy-MM-dd"));
        }

        //默认地址生成
        if(orderPlan.getString("ADDR_ID").isEmpty()) {
            //设置default address
            Context cxt = GlobalLogics.getMallCustomerLogic().getPassPort(customerId, 1);
            // Falls back to the most recent consignee address whenever the merged plan has none;
            // this may still be "" if the customer has no address.
            orderPlan.put("ADDR_ID",GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(cxt).getString("ADDR_ID"));
        }

        // Every other column of the input overrides the row as a string, so callers can change any
        // plan column by name; the three control keys are kept out because they are not table
        // columns.
        for(String s: orderPlanRecord.getColumns()){
            if(!s.equals("products") && !s.equals("orderPlanType") && !s.equals("logPlanType"))
                orderPlan.put(s,orderPlanRecord.getString(s));
        }

        // A positive PERIOD in the input restarts the cycle from today, for example PERIOD 7 sets
        // NEXT_DATE seven days out; an absent or zero period leaves NEXT_DATE as it was.
        int period =(int) orderPlanRecord.getInt("PERIOD",0);
        if(period > 0)
            orderPlan.put("NEXT_DATE",DateUtils.getAddDateByDay(DateUtils.now(),period,"yyyy-MM-dd"));

        orderPlanId = orderPlan.getString("ORDER_PLAN_ID");
        ServiceResult result = new ServiceResult();

        if(isExists) {
            // The plan row is written before the products are validated, so a product or rule
            // failure below returns status 0 with the plan columns already saved.
            result = updateIdentity(t_mall_order_plan.class, orderPlan.getString("ORDER_PLAN_ID"),(Map)orderPlan);
        } else {
            result = insertIdentity(t_mall_order_plan.class, (Map) orderPlan);
        }

        //保存明细
        RecordSet products = orderPlanRecord.getRecordSet("products");
        // With no products in the input, the existing product rows stay untouched and only the
        // plan row changes.
        if(products !=null && products.size()>0) {
            List<String> sqlProducts = new ArrayList();
            for(Record product: products) {
                String productId = product.getString("productId");
                // Rows with an empty productId are skipped; a product that getProduct cannot
                // return aborts the whole product save with a message.
                if(!productId.isEmpty()) {
                    //检查productId是否已经下架
                    t_sys_product productEntity = GlobalLogics.getMallProductLogic().getProduct(productId);
                    if(productEntity != null) {
                        totalQuantity += product.getInt("quantity");
                        // The total uses the catalog price times the quantity, for example price
                        // "12.50" and quantity 2 add 25.0. Both totals feed the cart rule check.
                        totalAmount += Float.parseFloat(productEntity.getProPrice()) * (product.getInt("quantity"));
                        sqlProducts.add("insert into t_mall_order_plan_product(ORDER_PLAN_ID,PRODUCT_ID,PRODUCT_TYPE,QUANTITY) " +
                                "values('" + orderPlanId + "','" + productId + "',4," + product.getInt("quantity") + ")");
                    } else return Record.of("status", 0, "message", "选择的商品包含未上架商品");
                }
            }

            //检查产品规则
            Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(totalAmount,totalQuantity,ChannelConstants.wechat,0);
            // diffStatus 0 means the rule is not met. A diffRule of 1 is a box-count rule
            // (multiples of beginCount when saleCounts is 1, otherwise at least beginCount); any
            // other value is a minimum amount of beginAmount.
            if(diff.getInt("diffStatus")==0){
                if(diff.getInt("diffRule") ==1) {
                    if(diff.getInt("saleCounts") ==1)
                        return Record.of("status", 0, "message", "请购买" + diff.getInt("beginCount") + "盒或" + diff.getInt("beginCount") + "的倍数。");
                    else
                        return Record.of("status", 0, "message", "请购买" + diff.getInt("beginCount") + "盒以上。");
                }
                else
                    return Record.of("status", 0, "message", "请购买" + diff.getInt("beginAmount") + "元及以上。");
            }

            // The delete goes first in the same transaction, so old product rows vanish only if
            // the new inserts succeed with them.
            if(!sqlProducts.isEmpty())
                sqlProducts.add(0,"delete from t_mall_order_plan_product where ORDER_PLAN_ID='"+ orderPlanId +"'" );

            // Reached only when every product row had an empty productId.
            if(sqlProducts.isEmpty())
                return Record.of("status",0,"message", "没有设置商品");

            // From here on result reflects the product transaction, not the plan row write above.
            result =  getSqlExecutorExtend().updateWithTrans(sqlProducts);
        }

        //删除message消息
        if(result.success())
        {
            // Messages with status 0 (not yet sent) or 1 (sent, no order yet) are dropped so the
            // next generation uses the changed plan; status 2 rows, which already led to an order,
            // are kept.
            getSqlExecutorExtend().updateWithTrans("delete from t_mall_order_plan_message where customer_id='" + customerId + "' and status<=1");

            //如果保存成功，删除缓存
            for(String c : orderPlanCacheKeys) {
                // Removes every key ever collected, not only this customer's, because the keys
                // carry no customer marker.
                SpyMemcachedUtil.getInstance().remove(c);
            }

            //如果保存日志,需要写入日志
            if(orderPlanType == 1 || orderPlanType == 2) {
                // Period, user status and purchase flag are taken from the merged row, so the log
                // reflects the values just saved. isBuy is 1 once FIRST_ORDER_MAIN_NO has been set
                // by a paid order.
                t_mall_order_plan_log log = new t_mall_order_plan_log();
                log.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                log.setCustomerId(customerId);
                log.setOrderMainNo("");
                log.setOrderPlanId(orderPlanId);
                log.setOrderPlanMessageId(0);
                log.setOrderPlanType((int)orderPlanRecord.getInt("logPlanType"));
                log.setPeriod((int)orderPlan.getInt("PERIOD"));
                log.setStatus((int)orderPlan.getInt("USER_STATUS"));
                log.setPushDate(Timestamp.valueOf(DateUtils.formatDate(DateUtils.date(),"yyyy-MM-dd HH:mm:ss")));
                log.setIsBuy((orderPlan.getString("FIRST_ORDER_MAIN_NO").isEmpty()? 0:1));
                // Goes through the global logic accessor rather than this instance, so the insert
                // runs through whatever implementation GlobalLogics returns.
                GlobalLogics.getMallOrderPlanLogic().saveOrderPlanLog(log);
            }
        }
        // Status reflects whichever write ran last: the plan row, or the product transaction when
        // products were given.
        return Record.of("status",result.success()?1:0,"message",result.getFirstErrorMessage());
    }


    //根据订单开启或关闭定期定量，必要时按订单产品生成规划
    @Override
    public Record SaveOrderPlanByOrder(String customerId,String orderMainNo,String isOpenOrderPlan,int logPlanType) {
        Record orderPlan = getOrderPlan(customerId);
        if(isOpenOrderPlan.equals("-1"))
            return Record.of("status",0,"message", "已经开启，无需重复开启");
        if(isOpenOrderPlan.equals("-2"))
            return Record.of("status",0,"message", "已经关闭，无需重复关闭");

        if (logPlanType == 2) {
            if(isOpenOrderPlan.equals("0") || isOpenOrderPlan.equals("1")) {
                // Only this branch sets orderPlanType, so only open/close requests with
                // logPlanType 2 produce a log row in SaveOrderPlan.
                orderPlan.put("USER_STATUS", Integer.parseInt(isOpenOrderPlan));
                orderPlan.put("orderPlanType", 1);
            }

            // Restarts the cycle from today using the stored PERIOD, or 14 when the plan has none.
            orderPlan.put("NEXT_DATE", DateUtils.getAddDateByDay(DateUtils.date(), orderPlan.getInteger("PERIOD", defaultCount), "yyyy-MM-dd"));
        }

        //记录log类型
        orderPlan.put("logPlanType",logPlanType);
        // The context's user id is set explicitly because the address lookup below reads it.
        Context ctx = GlobalLogics.getMallCustomerLogic().getPassPort(customerId, 1);
        ctx.setUser_id(customerId);
        // Opening a plan always refreshes the address to the latest one; otherwise the address is
        // only filled when the plan is new or has none.
        if (isOpenOrderPlan.equals("1") || orderPlan.isEmpty() || orderPlan.getString("ADDR_ID").isEmpty())
        {
            Record address = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(ctx);
            orderPlan.put("ADDR_ID",address.getString("ADDR_ID"));
        }

        //新生成定期定量，依照最近的订单的产品
        if(logPlanType == 4 || getOrderPlanProductList(orderPlan.getString("ORDER_PLAN_ID")).size() ==0)
        {
            if(orderPlan.size() ==0)
                orderPlan.put("PERIOD",defaultCount);
            // A rebuilt plan restarts its cycle from today, just as the logPlanType 2 path does.
            orderPlan.put("NEXT_DATE",DateUtils.getAddDateByDay(DateUtils.date(),orderPlan.getInteger("PERIOD",defaultCount),"yyyy-MM-dd"));
            // Takes the first order listed under the main order number and reads its products by
            // that order's ORDER_NO; an empty order leaves an empty product list.
            Record order = GlobalLogics.getMallOrderLogic().getOrderList(orderMainNo).getFirstRecord();
            RecordSet products = new RecordSet();

            if(order.size()>0) {
                RecordSet productList = GlobalLogics.getMallOrderLogic().getOrderProductList(order.getString("ORDER_NO"));

                //只记录分组类型为4且产品类型为1的产品
                int quantity = 0;
                for (Record p : productList) {
                    // Only lines with group type 4 whose product has type 1 are copied, each with
                    // its own quantity; if the same product appears in two lines, it becomes two
                    // product rows.
                    if (p.getInt("GROUP_TYPE") == 4) {
                        t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(p.getString("PRODUCT_ID"));
                        if (product != null && product.getProTypeId() ==1){
                            quantity = (int)p.getInt("QUANTITY");
                            products.add(Record.of("productId", p.getString("PRODUCT_ID"), "quantity", quantity));
                        }
                    }
                }
            }
            // An empty list is still put, and SaveOrderPlan then leaves the stored product rows
            // unchanged.
            orderPlan.put("products",products);
        }

        // The whole plan row goes back in, so every column round-trips as a string through
        // SaveOrderPlan's copy loop along with logPlanType.
        return SaveOrderPlan(customerId, orderPlan);
    }

    //1,生成下一个周期
    @Override
    public Record generateOrderPlanMessage(String customerId) {
        //1,从定期定量表中获取Period和nextDate
        String sql;
        // Without a customer, plans whose NEXT_DATE falls today are selected (from today 00:00 up
        // to tomorrow); with a customer, that customer's open plan is selected whatever its date.
        String customerStr = " and NEXT_DATE>='" + DateUtils.date() + "' and NEXT_DATE<'" + DateUtils.getAddDateByDay(DateUtils.date(),1,"yyyy-MM-dd") +"'";
        if(!customerId.isEmpty()) customerStr = " and CUSTOMER_ID='" + customerId + "'";

        // Both status flags must be 1, and at most 1000 plans are handled per call.
        sql = "select * from t_mall_order_plan where SYSTEM_STATUS=1 and USER_STATUS=1 " + customerStr + " limit 1000";
        RecordSet rs = getSqlExecutorExtend_Read().executeRecordSet(sql);

        Record templateMessage = new Record();
        String title="";
        String remark="";
        // Template 24 is the default; 25 is used below for customers who already have an order
        // placed from a plan.
        int templateId = 24;
        String deliverDateName ="";
        // Bind code from dictionary type 10, key "6", used to pick or issue the voucher applied to
        // each draft order.
        String bindcode = GlobalLogics.getMallCommonLogic().getDictionay(10,"6").getString("DICTIONARY_NAME");
        // Counts the plans selected, not the messages created; skipped or failed plans are still
        // counted.
        int count = rs.size();

        if(rs.size() > 0) {
            for (Record r : rs) {
                // Each plan runs in its own try block, so one failure is printed and the loop
                // moves on to the next plan.
                try {
                    //获取下一个送货日期,组织消息内容
                    Context ctx = GlobalLogics.getMallCustomerLogic().getPassPort(r.getString("CUSTOMER_ID"), 1);
                    String addrId = r.getString("ADDR_ID", "");
                    ctx.setUser_id(r.getString("CUSTOMER_ID"));
                    // Marks the context for the cache behaviour "11" used by goCreateOrderDirect,
                    // and sets the plan's address so the draft order is built for it.
                    ctx.setIsCache("11");
                    if (ctx.getUserName() == null)
                        ctx.setUserName("");
                    if (!"".equals(addrId)) ctx.setAddressId(addrId);

                    //只处理有openId的用户
                    if(ctx.getOpenId() !=null && !ctx.getOpenId().isEmpty())
                    {
                        //已有定期定量来源的订单时使用另一个模板
                        if(GlobalLogics.getMallOrderLogic().existsOrderMainByOrderSource(r.getString("CUSTOMER_ID"), CacheItemConstants.buyCacheKeyType.openPlan)){
                            // templateId carries over between iterations, so it is set explicitly
                            // on both branches.
                            templateId = 25;
                        } else {
                            templateId = 24;
                        }

                        //template
                        templateMessage = GlobalLogics.getMallTemplateMessageLogic().query(templateId);
                        // Template FIRST and REMARK texts carry placeholders ($nickName,
                        // $deliverTime) that are filled in below.
                        title = templateMessage.getString("FIRST");
                        remark = templateMessage.getString("REMARK");

                        //products
                        sql = "select t2.PRO_NAME,t2.PRO_NAME_SX,t1.PRODUCT_ID productId,sum(t1.quantity) quantity,sum(t1.quantity*convert(t2.pro_price,decimal(10,2))) totalProprice,t2.PRO_STATE,t2.SHOW_STATE,t2.DELETE_TIME "
                                + " from t_mall_order_plan_product t1 inner join t_sys_product t2 on t1.product_id=t2.pro_id "
                                + " inner join t_mall_regular_product t3 on t3.PRODUCT_ID=t1.PRODUCT_ID "
                                + " where (t3.CHANNEL_TYPE&2=2) and t1.ORDER_PLAN_ID='" + r.getString("ORDER_PLAN_ID") + "' group by t2.PRO_NAME,t2.PRO_NAME_SX,t1.PRODUCT_ID,t2.PRO_STATE,t2.SHOW_STATE,t2.DELETE_TIME";
                        // Sums quantities per product so duplicate product rows merge; state
                        // filtering and rule top-up happen next in orderPlanFromRecommendProduct,
                        // which with true also saves any added products.
                        RecordSet orderPlanProduct = getSqlExecutorExtend_Read().executeRecordSet(sql);

                        Map<String, Integer> product = new HashMap();
                        String products = "";

                        //用推荐产品补齐未达到购买规则的规划
                        orderPlanProduct = orderPlanFromRecommendProduct(r.getString("CUSTOMER_ID") ,orderPlanProduct , true);


                        //获取数量
                        int productCount = (int) orderPlanProduct.sumInt("quantity");

                        // Builds the productId → quantity map for the draft order and the
                        // "name×qty；" text stored in the message; rows with quantity 0 are left
                        // out of both.
                        for(Record p : orderPlanProduct) {
                            if(p.getInt("quantity") > 0)
                            {
                                product.put(p.getString("productId"), (int) p.getInt("quantity"));
                                products += p.getString("PRO_NAME_SX") + "×" + (int) p.getInt("quantity") + "；";
                            }
                        }

                        //代金券支付
                        CacheItemType cacheItemType = new CacheItemType();
                        // Type 11 with the bind code and a voucher number asks goCreateOrderDirect
                        // for a draft order. Its result carries the address, delivery, inventory,
                        // totalAmount and couponAmount fields read below.
                        cacheItemType.setTypeId(11);
                        cacheItemType.setBindCode(bindcode);
                        cacheItemType.setCashNo(getOrderPlanEnablecashTicket(r.getString("CUSTOMER_ID"), bindcode));
                        ServiceResult result = GlobalLogics.getMallOrderLogic().goCreateOrderDirect(ctx, cacheItemType, product);

                        if (result.success()) {
                            Record orderRecord = (Record) result.getDynamicData();
                            DeliverEntity deliverEntity = (DeliverEntity) orderRecord.get("deliver");

                            //send message
                            String openId = ctx.getOpenId();

                            //first
                            title = title.replace("$nickName", ctx.getUserName().isEmpty() ? "小伙伴" : ctx.getUserName());//昵称

                            //deliverDate
                            String deliverDate = "";
                            // An empty nickname becomes "小伙伴"; the address record comes back from
                            // the draft order, which may have chosen a different address.
                            Record addressRec = orderRecord.getRecord("address");
                            String address = "";
                            String name = "无";
                            String pushTime ="";
                            String addressId="";
                            // The batch run stamps the plan's NEXT_DATE as push date; a
                            // single-customer run stamps today.
                            if(customerId.isEmpty())
                                pushTime =r.getString("NEXT_DATE");
                            else
                                pushTime =DateUtils.date();


                            //keyword4
                            String expireTime = DateUtils.formatDate(pushTime, "yyyy-MM-dd") + " 17:00";
                            // Default deadline is 17:00 on the push day; when getDateDiff of that
                            // deadline against now is zero or less, it moves to 23:59 today.
                            if(DateUtils.getDateDiff(expireTime,DateUtils.now()) <=0)
                                expireTime = DateUtils.date() + " 23:59";


                            // Address, name and delivery fields stay at their defaults ("无", "")
                            // when the draft order has no address.
                            if (addressRec != null && addressRec.size() > 0) {
                                addressId = addressRec.getString("ADDR_ID");
                                name = addressRec.getString("CONSIGNEE_NAME");
                                // The space after the phone matters: sendOrderPlanMessage splits
                                // ADDRESS on spaces and takes the first token as the phone.
                                address = addressRec.getString("CONSIGNEE_PHONE") + " 送至 " + addressRec.getString("PROVINCE_NAME") + addressRec.getString("CITY_NAME") + addressRec.getString("AREA_NAME") + addressRec.getString("ADDRESS");

                                deliverDateName = "";
                                if (deliverEntity != null){

                                    // deliverId 0 means no concrete delivery slot, so a dictionary
                                    // type 12 text is chosen by the inventory value (-2, -1 or 0).
                                    // Otherwise the real date is used and the deadline becomes the
                                    // pick date plus the address end time, or 17:00.
                                    if(deliverEntity.getDeliverId() ==0) {
                                        deliverDateName = GlobalLogics.getMallCommonLogic().getDictionay(12, "15").getString("DICTIONARY_NAME");
                                        if(orderRecord.getInt("inventory") == -2) deliverDateName = GlobalLogics.getMallCommonLogic().getDictionay(12, "16").getString("DICTIONARY_NAME");
                                        if(orderRecord.getInt("inventory") == -1) deliverDateName = GlobalLogics.getMallCommonLogic().getDictionay(12, "15").getString("DICTIONARY_NAME");
                                        if(orderRecord.getInt("inventory") == 0) deliverDateName =GlobalLogics.getMallCommonLogic().getDictionay(12,"17").getString("DICTIONARY_NAME");
                                    } else {
                                        deliverDate = DateUtils.formatDate(deliverEntity.getDelviverDate(), "yyyy-MM-dd");
                                        if(deliverEntity.getOrderProType() ==2)
                                            deliverDateName = GlobalLogics.getMallCommonLogic().getDictionay(12,"20").getString("DICTIONARY_NAME");
                                        expireTime = DateUtils.formatDate(deliverEntity.getPickDate(), "yyyy-MM-dd") + " " + (deliverEntity.getAddressEndTime().isEmpty() ? "17:00" : deliverEntity.getAddressEndTime());
                                    }
                                }
                            } else {
                                // Placeholder text shown instead of an address; it has no space,
                                // so the phone keyword ends up empty when sent.
                                address = "点击添加地址";
                            }

                            //remark
                            String cutAmount = "";
                            // Seconds are appended so the full date-time string parses before it
                            // is reformatted as month, day, hours and minutes.
                            remark = remark.replace("$deliverTime", DateUtils.formatDate(expireTime+":00", "M月d日HH:mm"));
                            if(orderRecord.getFloat("couponAmount") > 0)
                                cutAmount = "（已立减"+ orderRecord.getFloat("couponAmount") + "元）";
                            // Rounds to cents after subtracting the coupon, for example 30 − 4.336
                            // = 25.664, ×100 = 2566.4, rounded to 2566, giving 25.66; a negative
                            // result is clamped to 0.
                            float amount = Math.round((orderRecord.getFloat("totalAmount") - orderRecord.getFloat("couponAmount")) * 100.0) / 100F;
                            if(amount < 0 ) amount =0;
                            String orderAmount = "¥" + amount + cutAmount;

                            //create Record
                            List<String> sqlInsert = new ArrayList<>();

                            //NEXT_DATE已被其它处理修改时跳过
                            t_mall_order_plan orderPlanEntity = queryEntity(t_mall_order_plan.class,r.getString("ORDER_PLAN_ID"));
                            // Rereads the plan and skips it if NEXT_DATE no longer matches the
                            // selected value, so a plan already advanced by another run gets no
                            // second message.
                            if(orderPlanEntity.getNextDate().getTime() != DateUtils.getLongDateFromDateString(r.getString("NEXT_DATE"))) continue;

                            // Name, address and title are escaped with sqlText because they come
                            // from user-entered data; the message row stores everything
                            // sendOrderPlanMessage needs, with no further lookups.
                            sqlInsert.add("insert into t_mall_order_plan_message(ORDER_PLAN_ID,CUSTOMER_ID,OPEN_ID,CREATE_TIME,PUSH_DATE,EXPIRE_TIME,TITLE,PRODUCT_NAME,QUANTITY,DELIVER_DATE,NAME,ADDRESS,ORDER_AMOUNT,REMARK,DELIVER_DATE_NAME,MESSAGE_ID) " +
                                    "values('" + r.getString("ORDER_PLAN_ID") + "','" + r.getString("CUSTOMER_ID") + "','" + openId + "','" + DateUtils.now() + "','" + pushTime + "','" + expireTime + "','" + sqlText(title) + "','" + products + "'," + productCount + ",'" + deliverDate + "','" + sqlText(name) + "','" + sqlText(address) + "','" + orderAmount + "','" + remark + "','" + deliverDateName+ "',"+ templateId + ")");
                            // Advances NEXT_DATE by PERIOD days inside the database, for example a
                            // 14-day period moves it two weeks forward. This happens in the same
                            // transaction as the message insert, so a failed insert leaves the
                            // plan due.
                            sqlInsert.add("update t_mall_order_plan set NEXT_DATE=date_add(NEXT_DATE,INTERVAL PERIOD day),PUSH_TIME='" + pushTime + "'  where ORDER_PLAN_ID='" + r.getString("ORDER_PLAN_ID") + "'");
                            // The draft order may have switched to another usable address, and
                            // that one is stored on the plan.
                            if(!addressId.isEmpty())
                                sqlInsert.add("update t_mall_order_plan set ADDR_ID='" + addressId + "'  where ORDER_PLAN_ID='" + r.getString("ORDER_PLAN_ID") + "'");//如果addr不能用，会自动选择，所以要重置

                            result = getSqlExecutorExtend().updateWithTrans(sqlInsert);
                            if (result.success()) {
                                // Cache keys are cleared only after the message and the plan
                                // update commit.
                                for(String c : orderPlanCacheKeys) {
                                    SpyMemcachedUtil.getInstance().remove(c);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
        // Always status 1; the count is the number of plans selected.
        return Record.of("status",1,"count",count);
    }

    @Override
    public Record sendOrderPlanMessage(String customerId) {
        // An empty customer returns an empty Record without any query.
        if(customerId.isEmpty()) return new Record();

        // Picks the newest unsent message pushed today that has not expired yet; with none, an
        // empty Record goes to the overload, which returns early.
        String sql = "select * from t_mall_order_plan_message where STATUS=0 and PUSH_DATE>='" + DateUtils.date() + "' and PUSH_DATE<'" + DateUtils.getAddDateByDay(DateUtils.date(),1,"yyyy-MM-dd") + "' and EXPIRE_TIME>'" + DateUtils.now() + "' and CUSTOMER_ID='" + customerId + "' order by ORDER_PLAN_MESSAGE_ID desc limit 1";
        Record messageR = getSqlExecutor_Read().executeRecord(sql);
        return sendOrderPlanMessage(messageR);
    }

    //2,已经生成推送（type==0）
    public Record sendOrderPlanMessage(Record orderMessage) {
        // Rechecks STATUS=0 in the database just before sending, so a message already marked sent
        // by another path or thread is not sent again.
        if(!this.exists("select 1 from t_mall_order_plan_message  where STATUS=0 and ORDER_PLAN_MESSAGE_ID="+orderMessage.getInt("ORDER_PLAN_MESSAGE_ID") )) return new Record();
        TemplateOrderPlanTipMessage orderPlanTipMessage = new TemplateOrderPlanTipMessage();
        // Template row to use; messages without MESSAGE_ID fall back to 24.
        int messageId = (int)orderMessage.getInt("MESSAGE_ID",24);
        RecordSet messageRs = new RecordSet();
        boolean b = false;

            // Template ID, colours and link come from the template-message table, cached 300
            // seconds.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where  MESSAGE_ID=" + messageId, 300);
            if (message.size() > 0) {
                String templateId = message.getString("TEMPLATE_ID");
                String topColor = message.getString("TOP_COLOR");
                String contextColor = "#000000";
                String bottomColor = message.getString("BOTTOM_COLOR");

                orderPlanTipMessage.setTemplate_id(templateId);

                TemplateData first = new TemplateData();
                first.setColor(topColor);
                first.setValue(orderMessage.getString("TITLE"));
                orderPlanTipMessage.setFirst(first);

                TemplateData data1 = new TemplateData();
                data1.setColor(contextColor);
                data1.setValue(orderMessage.getString("PRODUCT_NAME"));
                orderPlanTipMessage.setKeyword1(data1);

                TemplateData data2 = new TemplateData();
                // Delivery keyword: the stored delivery name if present, else the date with a
                // 【配送日期】 suffix, else "无".
                String deliverDate = "";
                if(orderMessage.getString("DELIVER_DATE_NAME").isEmpty())
                    deliverDate = orderMessage.getString("DELIVER_DATE").isEmpty()?"无":orderMessage.getString("DELIVER_DATE") + "【配送日期】";
                else
                    deliverDate = orderMessage.getString("DELIVER_DATE_NAME");

                data2.setColor(contextColor);
                data2.setValue(deliverDate);
                orderPlanTipMessage.setKeyword2(data2);

                TemplateData data3 = new TemplateData();
                data3.setColor(contextColor);
                data3.setValue(orderMessage.getString("NAME"));
                orderPlanTipMessage.setKeyword3(data3);

                TemplateData data4 = new TemplateData();
                data4.setColor(contextColor);
                String address = orderMessage.getString("ADDRESS");
                String tel="";
                // Phone is the first space-separated token when there are at least two tokens, for
                // example "P 送至 Addr" gives "P"; a value with no space gives "".
                if(address != null) {
                    String[] arr = address.split(" ");
                    if(arr.length > 1 ) {
                        tel=arr[0];
                    }
                }
                data4.setValue(tel);
                orderPlanTipMessage.setKeyword4(data4);

                TemplateData data5 = new TemplateData();
                data5.setColor(contextColor);
                data5.setValue(orderMessage.getString("ORDER_AMOUNT"));
                orderPlanTipMessage.setKeyword5(data5);

                TemplateData remark = new TemplateData();
                remark.setColor(bottomColor);
                remark.setValue(orderMessage.getString("REMARK"));
                orderPlanTipMessage.setRemark(remark);

                //发送消息
                b = JwTemplateMessageAPI.sendTemplateMsg(orderPlanTipMessage, orderMessage.getString("OPEN_ID"), message.getString("URL"), message.getString("TOP_COLOR"));
                // The message is marked sent (status 1) whatever the send result; the result
                // itself goes only into the log status below.
                getSqlExecutorExtend().updateWithTrans("update t_mall_order_plan_message set STATUS=1,SEND_TIME='" + DateUtils.now() + "' where ORDER_PLAN_MESSAGE_ID=" + orderMessage.getInt("ORDER_PLAN_MESSAGE_ID")).success();

                Record orderPlan = getOrderPlan(orderMessage.getString("CUSTOMER_ID"));
                t_mall_order_plan_log log = new t_mall_order_plan_log();
                log.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                log.setCustomerId(orderMessage.getString("CUSTOMER_ID"));
                log.setOrderMainNo("");
                log.setOrderPlanId(orderMessage.getString("ORDER_PLAN_ID"));
                log.setOrderPlanMessageId((int)orderMessage.getInt("ORDER_PLAN_MESSAGE_ID"));
                // Log type 5 is a push attempt, with status 1 for success and 0 for failure; the
                // order reports count these rows.
                log.setOrderPlanType(5);
                log.setPeriod(0);
                log.setStatus((b? 1:0));
                log.setPushDate(Timestamp.valueOf(DateUtils.formatDate(DateUtils.date(),"yyyy-MM-dd HH:mm:ss")));
                log.setIsBuy((orderPlan.getString("FIRST_ORDER_MAIN_NO").isEmpty()? 0:1));
                GlobalLogics.getMallOrderPlanLogic().saveOrderPlanLog(log);
            }
        return Record.of("status",b ,"count",messageRs.size());
    }


    //旧版模板消息
    public Record sendOrderPlanMessageOld(Record orderMessage) {
        // Same send-and-log flow as sendOrderPlanMessage but with the older keyword layout: name,
        // address, products, quantity in boxes and delivery, with the amount moved into the
        // remark.
        if(!this.exists("select 1 from t_mall_order_plan_message  where STATUS=0 and ORDER_PLAN_MESSAGE_ID="+orderMessage.getInt("ORDER_PLAN_MESSAGE_ID") )) return new Record();
        TemplateOrderPlanTipMessage orderPlanTipMessage = new TemplateOrderPlanTipMessage();
        int messageId = (int)orderMessage.getInt("MESSAGE_ID",24);
        RecordSet messageRs = new RecordSet();
        boolean b = false;

        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where  MESSAGE_ID=" + messageId, 300);
        if (message.size() > 0) {
            String templateId = message.getString("TEMPLATE_ID");
            String topColor = message.getString("TOP_COLOR");
            String contextColor = "#000000";
            String bottomColor = message.getString("BOTTOM_COLOR");

            orderPlanTipMessage.setTemplate_id(templateId);

            TemplateData first = new TemplateData();
            first.setColor(topColor);
            first.setValue(orderMessage.getString("TITLE"));
            orderPlanTipMessage.setFirst(first);

            TemplateData data1 = new TemplateData();
            data1.setColor(contextColor);
            data1.setValue(orderMessage.getString("NAME"));
            orderPlanTipMessage.setKeyword1(data1);

            TemplateData data2 = new TemplateData();
            data2.setColor(contextColor);
            data2.setValue(orderMessage.getString("ADDRESS"));
            orderPlanTipMessage.setKeyword2(data2);

            TemplateData data3 = new TemplateData();
            data3.setColor(contextColor);
            data3.setValue(orderMessage.getString("PRODUCT_NAME"));
            orderPlanTipMessage.setKeyword3(data3);

            TemplateData data4 = new TemplateData();
            data4.setColor(contextColor);
            data4.setValue(orderMessage.getInt("QUANTITY") + "盒");
            orderPlanTipMessage.setKeyword4(data4);

            TemplateData data5 = new TemplateData();
            data5.setColor(contextColor);
            String deliverDate = "";
            if(orderMessage.getString("DELIVER_DATE_NAME").isEmpty())
                deliverDate = orderMessage.getString("DELIVER_DATE").isEmpty()?"无":orderMessage.getString("DELIVER_DATE") + "【配送日期】";
            else
                deliverDate = orderMessage.getString("DELIVER_DATE_NAME");

            data5.setValue(deliverDate);
            orderPlanTipMessage.setKeyword5(data5);

            TemplateData remark = new TemplateData();
            remark.setColor(bottomColor);
            remark.setValue("订单金额：" + orderMessage.getString("ORDER_AMOUNT") +"\r\n"+ orderMessage.getString("REMARK"));
            orderPlanTipMessage.setRemark(remark);

            //发送消息
            b = JwTemplateMessageAPI.sendTemplateMsg(orderPlanTipMessage, orderMessage.getString("OPEN_ID"), message.getString("URL"), message.getString("TOP_COLOR"));
            getSqlExecutorExtend().updateWithTrans("update t_mall_order_plan_message set STATUS=1,SEND_TIME='" + DateUtils.now() + "' where ORDER_PLAN_MESSAGE_ID=" + orderMessage.getInt("ORDER_PLAN_MESSAGE_ID")).success();

            Record orderPlan = getOrderPlan(orderMessage.getString("CUSTOMER_ID"));
            t_mall_order_plan_log log = new t_mall_order_plan_log();
            log.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            log.setCustomerId(orderMessage.getString("CUSTOMER_ID"));
            log.setOrderMainNo("");
            log.setOrderPlanId(orderMessage.getString("ORDER_PLAN_ID"));
            log.setOrderPlanMessageId((int)orderMessage.getInt("ORDER_PLAN_MESSAGE_ID"));
            log.setOrderPlanType(5);
            log.setPeriod(0);
            log.setStatus((b? 1:0));
            log.setPushDate(Timestamp.valueOf(DateUtils.formatDate(DateUtils.date(),"yyyy-MM-dd HH:mm:ss")));
            log.setIsBuy((orderPlan.getString("FIRST_ORDER_MAIN_NO").isEmpty()? 0:1));
            GlobalLogics.getMallOrderPlanLogic().saveOrderPlanLog(log);
        }
        return Record.of("status",b ,"count",messageRs.size());
    }

    @Override
    public void batchSendOrderPlanMessage() {
        // Selects today's unsent, unexpired messages whose plan is still switched on by the user,
        // so messages of plans closed after generation are not sent.
        String sql = "select t1.* from t_mall_order_plan_message t1 inner join t_mall_order_plan t2 on  t1.ORDER_PLAN_ID=t2.ORDER_PLAN_ID where t2.USER_STATUS=1 and t1.STATUS=0 and t1.PUSH_DATE>='" + DateUtils.date() + "' and t1.PUSH_DATE<'" + DateUtils.getAddDateByDay(DateUtils.date(),1,"yyyy-MM-dd") + "' and t1.EXPIRE_TIME>'" + DateUtils.now() +"'";
        RecordSet messageRs = getSqlExecutor_Read().executeRecordSet(sql);

        if(messageRs.size() == 0) return;

        //批量发送
        try {
            // Five threads send in parallel; shutdown only stops new tasks, so this method returns
            // while queued sends still run. Each send rechecks its status before sending.
            ExecutorService pool = Executors.newFixedThreadPool(5); //thread pool
            //orderMessage子线程
            for(final Record messageR : messageRs){
                Runnable run = new Runnable(){
                    public void run() {
                        sendOrderPlanMessage(messageR);
                    }
                };
                pool.execute(run);
            }
            pool.shutdown();
        }
        catch(Exception e)
        {
            // log is the logger from the base class; only the exception message is kept.
            log.debug(e.getMessage());
        }
    }

    @Override
    public String sendTextMessage(String openId,String input) {
        String context="";
        // Rate-limit key per openId hash and reply text; a counter status of 0 means the limit was
        // hit and a canned reply is returned with no logging.
        String key = "orderPlan_sendTextMessage_1" + openId.hashCode()+"_"+input;
        Record count = GlobalLogics.getMallCommonLogic().memcacheCounter(key,60,30,60);
        if(count.getInt("status")==0)
        {
            return "阿偶！歇歇吧，小奶童累倒啦~~~";
        }

        String customerId = GlobalLogics.getMallCustomerLogic().getCustomerId_By_openId(openId);
        Record orderPlan = getOrderPlan(customerId);

        //write log
        t_mall_order_plan_log log = new t_mall_order_plan_log();
        log.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        log.setCustomerId(customerId);
        log.setOrderMainNo("");
        log.setOrderPlanId("");
        log.setOrderPlanMessageId(0);
        // The input must be an integer string; parseInt throws on anything else before the reply
        // is built.
        int s = Integer.parseInt(input);
        // Reply 88 is logged like 4, so the log type is 5 + input: "1" gives 6 and "88" gives 9.
        // The order reports read type 9 with input 4 or 88.
        if(s==88) s=4;
        log.setOrderPlanType(5+s);
        log.setPeriod(0);
        log.setStatus(1);
        log.setInput(input);
        log.setPushDate(Timestamp.valueOf(DateUtils.formatDate(DateUtils.date(),"yyyy-MM-dd HH:mm:ss")));
        log.setIsBuy((orderPlan.getString("FIRST_ORDER_MAIN_NO").isEmpty()? 0:1));
        GlobalLogics.getMallOrderPlanLogic().saveOrderPlanLog(log);

        // Only "88" produces a reply: dictionary type 11, key "0" when the plan is switched off by
        // the user, otherwise the key equal to the input. Every other input returns "".
        if (input.trim().equals("88")) {
            //咨询处理
            if(orderPlan.getInt("USER_STATUS",0)==0)
                context= GlobalLogics.getMallCommonLogic().getDictionay(11,"0").getString("DICTIONARY_NAME");
            else
                context= GlobalLogics.getMallCommonLogic().getDictionay(11,input).getString("DICTIONARY_NAME");
            return context;
        }

        return context;
    }


    /**
     * Newest message of the plan pushed today with the given status; status 1 is used by
     * generateOrder to find the message that was sent.
     */
    private Record getCurrOrderPlanMessage(String orderPlanId, int status) {
        String sql = "select * from t_mall_order_plan_message where PUSH_DATE>='" + DateUtils.date() + "' and PUSH_DATE<'" + DateUtils.getAddDateByDay(DateUtils.date(),1,"yyyy-MM-dd") +"'  and STATUS=" + status +" and ORDER_PLAN_ID='" + orderPlanId + "'  order by ORDER_PLAN_MESSAGE_ID desc  limit 1";
        return getSqlExecutorExtend_Read().executeRecord(sql);
    }

    /**
     * Turns a reply to a plan message into an order. Each refusal returns status 0 with a
     * dictionary type 12 text found by DICTIONARY_KEY. A placed order returns status 1, 5
     * (awaiting payment) or 6 (paid from balance), along with the order number.
     */
    private Record generateOrder(String openId,String input) {
        String customerId = GlobalLogics.getMallCustomerLogic().getCustomerId_By_openId(openId);
        String message = "";
        RecordSet messages = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(12);

        if(customerId.isEmpty())
        {
            // Unknown openId gets dictionary key 1.
            message = messages.find0("DICTIONARY_KEY",1).getFirstRecord().getString("DICTIONARY_NAME");
            return Record.of("status",0,"message",message);
        }

        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId,300);
        Record orderPlan = GlobalLogics.getMallOrderPlanLogic().getCustomerOrderPlan(customerId);
        // A plan that is missing or switched off gets key 2; getCustomerOrderPlan also creates a
        // default plan for a customer who has none.
        if(orderPlan.getInt("isConfig")==0 || orderPlan.getInt("status")==0) {
            message = messages.find0("DICTIONARY_KEY",2).getFirstRecord().getString("DICTIONARY_NAME");
            return Record.of("status",0,"message",message);
        }

        Record orderPlanMessage = getCurrOrderPlanMessage(orderPlan.getString("ORDER_PLAN_ID"),1);
        // The sent message cannot be ordered from when it is missing, past its deadline, without a
        // delivery date, or when the plan has no address; these cases go to the regeneration
        // branch.
        if(orderPlanMessage.size() == 0 || DateUtils.getDateDiffSecond(DateUtils.now(), orderPlanMessage.getString("EXPIRE_TIME")) <= 0 || orderPlanMessage.getString("DELIVER_DATE").isEmpty() || orderPlan.getRecord("address").size() ==0)
        {
            //最近一次定期定量订单仍未付款时提示
            Record orderPlanLog = getSqlExecutor_Read().executeRecord("select ORDER_MAIN_NO from t_mall_order_plan_log where ORDER_PLAN_TYPE=1 and CUSTOMER_ID='" + customerId + "' order by CREATE_TIME desc limit 1");
            // If the newest plan order (log type 1) still has order status 1, the customer is
            // pointed at that order through key 14 instead of a new message.
            if (!orderPlanLog.getString("ORDER_MAIN_NO").isEmpty()) {
                Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderPlanLog.getString("ORDER_MAIN_NO"));
                if (orderMain.getInt("STATUS") == 1) {
                    message = messages.find0("DICTIONARY_KEY", 14).getFirstRecord().getString("DICTIONARY_NAME");
                    // Single quotes are doubled because MessageFormat treats ' as a quoting
                    // character; otherwise an apostrophe in the dictionary text would swallow the
                    // {0} placeholder.
                    message = MessageFormat.format(message.replace("'", "''"), orderPlanLog.getString("ORDER_MAIN_NO"));
                    return Record.of("status", 0, "message", message);
                }
            }
            // A message exists but the plan has no address: key 16.
            if(orderPlanMessage.size()>0 && orderPlan.getRecord("address").size() ==0) {
                message = messages.find0("DICTIONARY_KEY", 16).getFirstRecord().getString("DICTIONARY_NAME");
                return Record.of("status", 0, "message", message);
            }

            //删除当前生成的message
            deleteIdentity(t_mall_order_plan_message.class,(int)orderPlanMessage.getInt("ORDER_PLAN_MESSAGE_ID"));
            // Deletes the stale message, then builds and sends a fresh one for this customer at
            // once; the empty message tells the caller nothing else needs showing.
            generateOrderPlanMessage(customerId);
            sendOrderPlanMessage(customerId);
            return Record.of("status", 0, "message", "");
        }

        Record address = orderPlan.getRecord("address");

        //检查产品有效性
        String sql = "select t2.PRO_NAME,t2.PRO_NAME_SX,t1.PRODUCT_ID productId,sum(t1.quantity) quantity,sum(t1.quantity)*sum(convert(pro_price,decimal(10,2))) totalProprice,t2.SHOW_STATE,t2.PRO_STATE,t3.PRODUCT_ID longPeriodProductId "
                + " from t_mall_order_plan_product t1 inner join t_sys_product t2 on t1.product_id=t2.pro_id " +
                " left join t_mall_regular_product t3 on t3.PRODUCT_ID=t1.PRODUCT_ID and (t3.CHANNEL_TYPE&2=2) "
                + " where  t1.ORDER_PLAN_ID='" + orderPlan.getString("ORDER_PLAN_ID") + "' group by t2.PRO_NAME,t2.PRO_NAME_SX,t1.PRODUCT_ID";
        // The left join leaves longPeriodProductId empty for plan products that are no longer
        // offered on the regular channel, which the check below relies on.
        RecordSet products = getSqlExecutorExtend_Read().executeRecordSet(sql);

        if(address !=null && address.size() != 0) {
            //地址所在城市不可用
            if(address.getInt("ENABLE") ==0 ) {
                message = messages.find0("DICTIONARY_KEY", 4).getFirstRecord().getString("DICTIONARY_NAME");
                message = MessageFormat.format(message.replace("'", "''"), address.getString("CITY_NAME"));
                return Record.of("status", 0, "message", message);
            }

            //不属于定期定量的商品
            RecordSet noPeriod = products.find0("longPeriodProductId","");
            String downProducts="";
            // Names are joined with commas and the trailing one is cut, for example "A,B," becomes
            // "A,B"; such products block the order with key 19.
            if(noPeriod.size() > 0) {
                for (Record r : noPeriod) {
                    downProducts += r.getString("PRO_NAME_SX") + ",";
                }
                message = messages.find0("DICTIONARY_KEY", 19).getFirstRecord().getString("DICTIONARY_NAME");
                message = MessageFormat.format(message.replace("'", "''"), downProducts.substring(0, downProducts.length() - 1));
                return Record.of("status", 0, "message", message);
            }

            //检查产品规则
            Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat((float)products.sumFloat("totalProprice"),(int)products.sumInt("quantity"),ChannelConstants.wechat,0);
            // Both the box-count and the amount rule use key 5, formatted with beginCount or
            // beginAmount.
            if(diff.getInt("diffStatus")==0){
                if(diff.getInt("diffRule") ==1) {
                    message = messages.find0("DICTIONARY_KEY", 5).getFirstRecord().getString("DICTIONARY_NAME");
                    message = MessageFormat.format(message.replace("'", "''"), diff.getInt("beginCount"));
                    return Record.of("status", 0, "message", message);
                }
                else {
                    message = messages.find0("DICTIONARY_KEY", 5).getFirstRecord().getString("DICTIONARY_NAME");
                    message = MessageFormat.format(message.replace("'", "''"), diff.getInt("beginAmount"));
                    return Record.of("status", 0, "message", message);
                }
            }

            //已下架的商品
            downProducts="";
            // Products that are not both shown and on sale are listed for key 10.
            for(Record r: products) {
                if(!(r.getInt("SHOW_STATE")==1 && r.getInt("PRO_STATE")==1))
                    downProducts +=r.getString("PRO_NAME_SX")+",";
            }
            if(downProducts.isEmpty() == false){
                message = messages.find0("DICTIONARY_KEY", 10).getFirstRecord().getString("DICTIONARY_NAME");
                message=MessageFormat.format(message.replace("'", "''"), downProducts.substring(0, downProducts.length() - 1));
                return Record.of("status",0,"message",message);
            }

            //校验送货日是否正确
            String deliverDate = orderPlanMessage.getString("DELIVER_DATE");
            // A message without a delivery date ends quietly with an empty message.
            if (deliverDate.isEmpty() || address.size() == 0) {
                return Record.of("status",0,"message","");
            }

            //代金券支付
            String bindcode = GlobalLogics.getMallCommonLogic().getDictionay(10,"6").getString("DICTIONARY_NAME");

            // Order request: delivery is encoded as "date|1|1", and the voucher comes from the
            // same bind-code choice used for the draft order.
            Record tryrd = new Record();
            tryrd.put("addrId", address.getString("ADDR_ID", ""));
            tryrd.put("deliver", deliverDate + "|1|1");

            String cashNo = getOrderPlanEnablecashTicket(customerId,bindcode);

            tryrd.put("cashno", cashNo);
            tryrd.put("channelId", ChannelConstants.wechat);
            tryrd.put("buyType", 0); //0-正常
            tryrd.put("orderType", 1);//order type
            tryrd.put("payType", 2);//pay type
            //判断微信余额，如果大于0，是否使用

            float giftUseAmount =0;
            // Reply "2" never uses the gift balance; any other reply uses it when the balance is
            // above 0.
            if(input.equals("2"))
                tryrd.put("isgiftBalance", 0);
            else
                {
                    giftUseAmount = GlobalLogics.getMallCommonLogic().getGiftBalance(customer.getSign());
                    tryrd.put("isgiftBalance", (giftUseAmount > 0 ? 1 : 0));
                }

            tryrd.put("isCache", 0);
            tryrd.put("orderClass", 1);
            tryrd.put("activeOrder", 0);
            tryrd.put("formId", "");
            tryrd.put("bindcode",bindcode);

            tryrd.put("products",products);
            tryrd.put("buyFlag", 1);
            tryrd.put("orderSource", CacheItemConstants.buyCacheKeyType.openPlan);

            // The request and, below, its outcome are written to the order log, so a failed
            // creation can be traced to its exact input.
            GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城" , false , "Import" , "json:" + tryrd.toString());
            Context ctx = GlobalLogics.getMallCustomerLogic().getPassPort(customerId, 1);
            ctx.setUser_id(customerId);
            // On success the dynamic data holds the new main order number.
            ServiceResult result = GlobalLogics.getMallOrderLogic().createOrder(null, ctx, tryrd);

            GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城" , result.success() , "Import" , result.getFirstErrorMessage()+","+result.getFirstErrorDescription());
            System.out.println("json:" + result.getFirstErrorMessage()+","+result.getFirstErrorDescription());

            int status = result.success()?1:0;

            String orderMainNo = "" ;

            message = result.getFirstErrorMessage();
            if (result.success()) {
                orderMainNo = (String) result.getDynamicData();

                //订单创建成功，微信用户更新信息
                orderSuccessUpdateOrderPlanMessage(customerId, orderPlanMessage, orderMainNo, input);

                //检查是否已付款
                Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
                result = GlobalLogics.getMallOrderLogic().checkOrderPayComplate(orderMainNo, null);
                // An order paid in full by balance comes back with "success" and an error message;
                // one still to be paid comes back successful with its pay id.
                if (result.success() || !"success".equals(result.getDynamicData())) {
                    // Status 5 means ordered but not yet paid. The text is key 18 for reply "2",
                    // key 7 when no balance was used, or key 8 when the balance did not cover the
                    // order. Each is formatted only while the pay record of type 2 is unpaid;
                    // otherwise the text is empty.
                    status = 5; //已下单未付款
                    if (input.equals("2")) {
                        message = messages.find0("DICTIONARY_KEY", 18).getFirstRecord().getString("DICTIONARY_NAME");
                        t_mall_order_pay orderPay = GlobalLogics.getMallOrderLogic().getOrderPay(orderMainNo, 2);
                        if (orderPay != null && orderPay.getIssuccess() == 0)
                            message = MessageFormat.format(message.replace("'", "''"), orderPay.getPayamount(),orderMainNo);
                        else
                            message="";
                    } else {
                        if (giftUseAmount == 0) {
                            //微信公众号支付
                            message = messages.find0("DICTIONARY_KEY", 7).getFirstRecord().getString("DICTIONARY_NAME");
                            t_mall_order_pay orderPay = GlobalLogics.getMallOrderLogic().getOrderPay(orderMainNo, 2);
                            if (orderPay != null && orderPay.getIssuccess() == 0)
                                message = MessageFormat.format(message.replace("'", "''"), orderPay.getPayamount(), orderMainNo);
                            else
                                message="";
                        } else {
                            //余额不足
                            message = messages.find0("DICTIONARY_KEY", 8).getFirstRecord().getString("DICTIONARY_NAME");
                            t_mall_order_pay orderPay = GlobalLogics.getMallOrderLogic().getOrderPay(orderMainNo, 2);
                            if (orderPay != null && orderPay.getIssuccess() == 0)
                                message = MessageFormat.format(message.replace("'", "''"), giftUseAmount, orderPay.getPayamount(), orderMainNo);
                            else
                                message="";
                        }
                    }
                } else {
                    //微信余额支付成功,判断微信余额剩余
                        float balanceGiftUseAmount = GlobalLogics.getMallCommonLogic().getGiftBalance(customer.getSign());

                        // Paid from balance: a successful pay record of type 8 gives status 6,
                        // with key 6 when the remaining balance is below the order total, else key
                        // 9.
                        t_mall_order_pay orderPay = GlobalLogics.getMallOrderLogic().getOrderPay(orderMainNo, 8);
                        if (orderPay != null &&  orderPay.getIssuccess()==1) {
                        status = 6; 
                        float totalOrderAmount = orderMain.getFloat0("TOTAL_AMOUNT");
                        if(balanceGiftUseAmount < totalOrderAmount)
                            message = messages.find0("DICTIONARY_KEY", 6).getFirstRecord().getString("DICTIONARY_NAME");
                        else
                            message = messages.find0("DICTIONARY_KEY", 9).getFirstRecord().getString("DICTIONARY_NAME");
                        message = MessageFormat.format(message.replace("'", "''"), orderPay.getPayamount(), balanceGiftUseAmount, orderMainNo);
                    }
                }

                } else {
                // An error code such as "X.12" maps its second dot-separated part to dictionary
                // key 12; that part must be numeric or parseInt throws. The chosen text is
                // formatted with the error description.
                message = result.getFirstErrorMessage();
                if(!result.getErrCode().isEmpty()) {
                    String errCode = result.getErrCode();
                    String[] a = errCode.split("\\.");
                    if(a.length>1){
                        message = messages.find0("DICTIONARY_KEY", Integer.parseInt(a[1])).getFirstRecord().getString("DICTIONARY_NAME");
                    }
                }
                message = MessageFormat.format(message.replace("'", "''"), result.getFirstErrorDescription());
            }
            return Record.of("status",status,"message",message,"orderno",orderMainNo);
        } else {
            // A plan with no address gets key 3.
            message = messages.find0("DICTIONARY_KEY", 3).getFirstRecord().getString("DICTIONARY_NAME");
            return Record.of("status",0,"message",message);
        }
    }

    /**
     * Same as the five-argument form with an empty source.
     */
    @Override
    public ServiceResult orderSuccessUpdateOrderPlanMessage(String customerId, Record orderPlanMessage, String orderMainNo, String input) {
        //订单创建成功，微信用户更新信息
        return  orderSuccessUpdateOrderPlanMessage(customerId, orderPlanMessage, orderMainNo, input,"");
    }

    /**
     * Marks the message as ordered (status 2) and inserts a type-1 log with the order number,
     * reply and source, both in one transaction. IS_BUY reflects whether the plan already had a
     * first paid order.
     */
    @Override
    public ServiceResult orderSuccessUpdateOrderPlanMessage(String customerId, Record orderPlanMessage, String orderMainNo, String input,String source) {
        List<String> sql = new ArrayList<>();

        // With no message, the caller's record is filled in place with ID 0, the plan's ID and
        // today's date, so the log still names the plan.
        if(orderPlanMessage.isEmpty())
        {
            orderPlanMessage.put("ORDER_PLAN_MESSAGE_ID",0);
            Record orderPlan = getOrderPlan(customerId);
            orderPlanMessage.put("ORDER_PLAN_ID",orderPlan.getString("ORDER_PLAN_ID"));
            orderPlanMessage.put("PUSH_DATE",DateUtils.date());
        }

        Record orderPlan = getOrderPlan(customerId);

        sql.add("update t_mall_order_plan_message set STATUS=2"
                + "  where ORDER_PLAN_MESSAGE_ID=" + orderPlanMessage.getInt("ORDER_PLAN_MESSAGE_ID"));
        sql.add("insert into t_mall_order_plan_log (ORDER_PLAN_MESSAGE_ID,ORDER_PLAN_ID,CREATE_TIME,PUSH_DATE,CUSTOMER_ID,STATUS,ORDER_MAIN_NO,INPUT,ORDER_PLAN_TYPE,IS_BUY,SOURCE)" +
                "values(" + orderPlanMessage.getInt("ORDER_PLAN_MESSAGE_ID") + ",'" + orderPlanMessage.getString("ORDER_PLAN_ID") + "','" + DateUtils.now() + "','" + orderPlanMessage.getString("PUSH_DATE") + "','" + customerId + "',1,'" + orderMainNo + "','" + input + "',1," + (orderPlan.getString("FIRST_ORDER_MAIN_NO").isEmpty()? 0:1) + ",'"+ source +"')");

        return getSqlExecutorExtend().updateWithTrans(sql);
    }

    @Override
    public Record getCustomerOrderPlanForEditOrder(String customerId, String addrId,RecordSet products){
        // Builds a draft order preview for the edit page from the plan, or from the caller's
        // edited products, without saving anything.
        Record rtn = new Record();

        //使用微信用户信息生成购买配送cart
        GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId, 1);
        Context ctx = GlobalLogics.getMallCustomerLogic().getPassPort(customerId, 1);
        Record orderPlan = getCustomerOrderPlan(customerId);

        //获取定期定量绑定的代金券编码
        String bindcode = GlobalLogics.getMallCommonLogic().getDictionay(10,"6").getString("DICTIONARY_NAME");

        //订单编辑时需传递产品信息
        RecordSet orderPlanProduct = orderPlan.getRecordSet("product");
        // When the caller supplies products, the list is rebuilt from the channel catalog with
        // their quantities, replacing the plan's stored products.
        if(products.size() >0) {
            orderPlanProduct = getEditOrderProducts(products);
        }

        ctx.setUser_id(customerId);
        ctx.setIsCache("11");
        // Address order: the one passed in, then the plan's, then the customer's latest.
        if(addrId.isEmpty())
           addrId=orderPlan.getString("ADDR_ID","");

        if(addrId.isEmpty()) {
            Record addr = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(ctx);
            if(!addr.isEmpty())
                addrId = addr.getString("ADDR_ID");
        }
        if (!"".equals(addrId)) ctx.setAddressId(addrId);

        Map<String,Integer> product = new HashMap();

        //用推荐产品补齐数量
        orderPlanProduct = orderPlanFromRecommendProduct(customerId ,orderPlanProduct , false);

        String productNames = "";
        for(Record p : orderPlanProduct) {
            if (p.getInt("quantity") > 0)
            {
                product.put(p.getString("productId"), (int) p.getInt("quantity"));
                productNames += p.getString("productNameSx") + "×" + (int)p.getInt("quantity") + "；";
            }
        }

        CacheItemType cacheItemType = new CacheItemType();
        cacheItemType.setTypeId(11);
        cacheItemType.setBindCode(bindcode);
        cacheItemType.setCashNo(getOrderPlanEnablecashTicket(customerId,bindcode));
        // Same voucher choice and cache item type 11 as the daily generation, so the preview
        // matches the order the plan would produce.
        ServiceResult result =GlobalLogics.getMallOrderLogic().goCreateOrderDirect(ctx,cacheItemType,product);

        if(result.success()) {
            // The draft order record is returned with the product list and summary added; a
            // failure returns status 0 with the first error.
            rtn = (Record) result.getDynamicData();
            rtn.put("products",orderPlanProduct);
            rtn.put("productNames",productNames);
        } else {
            rtn = Record.of("status", 0, "message", result.getFirstErrorMessage());
        }


        return rtn;
    }

    @Override
    public Record topay(String customerId, HttpServletRequest req, HttpServletResponse response) {
        // Places the plan order for the customer as if they had replied "1" (gift balance
        // allowed), then starts payment when the order is still unpaid.
        Record rtn = new Record();

        //使用微信用户信息生成购买配送cart
        String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId, 1);

        //下单成功但未付款时status=5
        Record r = generateOrder(openId,"1");
        int status = (int) r.getInt("status");
        String message = r.getString("message");
        String orderMainNo = r.getString("orderno");

        // Only status 5 (ordered, unpaid) goes on to payment; any other outcome from generateOrder
        // is returned unchanged.
        if(status == 5) {
            Context ctx = GlobalLogics.getMallCustomerLogic().getPassPort(customerId, 1);
            ctx.setUser_id(customerId);
            Record s = GlobalLogics.getMallOrderLogic().pay(ctx, orderMainNo, true, req);

            // Pay type 6 with status 5 returns an HTML form, which is written straight into the
            // HTTP response with the charset given in the result.
            if(s.getInt("payType")== 6 && s.getInt("status")==5) {
                try {
                    response.setContentType("text/html;charset=" + s.getString("alipay_CHARSET"));
                    response.getWriter().write(s.getString("alipay_form"));// 直接将完整的表单html输出到页面
                    response.getWriter().flush();
                    response.getWriter().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            status = (int) s.getInt("status");
            String payJsUrl = s.getString("url");
            message = s.getString("message","");
            if(s.size()==0)
                rtn = Record.of("status",status,"url",payJsUrl,"orderno",orderMainNo,"message",message);

            // The caller receives the pay result itself, with the order number added.
            s.put("orderno",orderMainNo);
            rtn = s;

        } else  {
            rtn=r;
        }
        return rtn;
    }

    @Override
    public Record checkOrderPlan(String customerId) {
        // Summarises the plan for display: open flag, delay flag, period and a first flag that is
        // always 0.
        Record r = getOrderPlan(customerId);
        Record rtn = Record.of("status",0,"isDelay",0,"period",defaultCount);
        if(r.size() == 0) {
            rtn.put("status",0);
            rtn.put("isDelay",0);
            rtn.put("period",defaultCount);
            rtn.put("first",0);
        } else {
            rtn.put("status",r.getInt("SYSTEM_STATUS",0) & r.getInt("USER_STATUS",0));
            int period = (int) r.getInt("PERIOD");
            String nextDate = DateUtils.formatDate(r.getString("NEXT_DATE"), "yyyy-MM-dd");

            // For an open plan, isDelay is 1 when getDateDiff(today + period, nextDate) is
            // negative; with a 14-day period, the next date is compared with the date fourteen
            // days from today.
            if(rtn.getInt("status")==1) {
                String today = DateUtils.date();
                today = DateUtils.getAddDateByDay(today, period ,"yyyy-MM-dd");
                rtn.put("isDelay",(DateUtils.getDateDiff(today, nextDate) < 0 ? 1:0));
            } else
                rtn.put("isDelay",0);

            rtn.put("period",period);
            rtn.put("first",0);
        }

        return rtn;
    }

    @Override
    public String getOrderPlanEnablecashTicket(String customerId,String bindCode) {
        // Picks a voucher for plan orders: a usable voucher with the main bind code, else one with
        // the next code from dictionary type 10, key "9". An empty bind code returns "".
        String cashNo = "";
        String nextBindCode = GlobalLogics.getMallCommonLogic().getDictionay(10,"9").getString("DICTIONARY_NAME");
        if(!bindCode.isEmpty()) {
           RecordSet cashTickets = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketForPay(customerId, DateUtils.getDateFromString(DateUtils.date(), "yyyy-MM-dd"), "");
           RecordSet cashTickets1 = cashTickets.find0("BIND_CODE", bindCode);
           if (cashTickets1.size() == 0 && !nextBindCode.isEmpty()) {
               cashTickets1 = cashTickets.find0("BIND_CODE", nextBindCode);
           }
           // Only the first matching voucher is used, in the order the cash-ticket logic returns
           // them.
           if (cashTickets1.size() > 0) {
               cashNo = cashTickets1.getFirstRecord().getString("TICKET_NO");
           }

            // With no usable voucher, a customer who never had the main code is issued one; a
            // customer who had it is issued the next code. The first issued ticket number is
            // returned, or "" if issuing failed.
            if (cashNo.isEmpty()) {
               RecordSet cash = GlobalLogics.getMallCashTicketLogic().getCustomerCashTicketByBindCode(customerId, bindCode);
               ServiceResult result;
                if (cash.size() == 0) {
                    result = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindCode, false);
                } else {
                    //发送下个月券
                    result = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, nextBindCode, false);
                }

                if (result.success()) {
                    RecordSet cashRs = (RecordSet) result.getDynamicData();
                    if (cashRs.size() > 0)
                        cashNo = cashRs.getFirstRecord().getString("TICKET_NO");
                }
           }
        }
        return cashNo;
    }

    /**
     * Drops products that are not on sale, not shown or deleted, then tops up from the recommended
     * list until the cart rule is met. With isSaveOrderPlan, the result is stored through
     * SaveOrderPlan type 4, which also clears pending messages and caches.
     */
    private RecordSet orderPlanFromRecommendProduct(String customerId, RecordSet orderPlanProduct, boolean isSaveOrderPlan) {
        //只取正常和有效产品
        orderPlanProduct = orderPlanProduct.find0("PRO_STATE",1).find0("SHOW_STATE",1).find0("DELETE_TIME","");
        float productAmount = (float)orderPlanProduct.sumFloat("totalProprice");
        int productCount = (int)orderPlanProduct.sumInt("quantity");
        int diffCount=0;
        float diffAmount=0;

        //获取规则
        RecordSet recommend = new RecordSet();

        //检查产品规则
        Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(productAmount,productCount,ChannelConstants.wechat,0);
        if (diff.getInt("diffStatus")==0) {
            recommend = GlobalLogics.getMallRecommendLogic().getRecommendProductOrderPlan();

            // Top-up happens for a box-count rule only when saleCounts is 1; other count rules
            // return the filtered list unchanged.
            if(diff.getInt("diffRule") ==1) {
                if(diff.getInt("saleCounts") ==1) {
                    //可以补几盒
                    diffCount = (int) diff.getInt("diffCount");
                    // Adds one box per recommended product until diffCount runs out; for example,
                    // diffCount 2 with recommendations A, B, C raises A and B. A product not yet
                    // in the plan is added with the recommendation's own quantity.
                    if (diffCount > 0)
                    {
                        for (Record re : recommend) {
                            if (diffCount <= 0) break;
                            Record p = orderPlanProduct.find("productId", re.getString("productId"));
                            if (p != null) {
                                p.put("quantity", p.getInt("quantity") + 1);
                            }
                            else
                                orderPlanProduct.add(re);
                            diffCount--;
                        }

                        if(isSaveOrderPlan)
                            SaveOrderPlan(customerId, Record.of("orderPlanType", 4, "products", orderPlanProduct));
                    }
                }
            }
            else {
                //可以补几元
                diffAmount = diff.getFloat0("diffAmount");
                // Amount rule: each recommended product is added or raised by one, and its line
                // total is taken off diffAmount. For example, 20 with totals 12 and 10 leaves 8,
                // then −2, and stops.
                if (diffAmount > 0)
                {
                    for (Record re : recommend) {
                        if (diffAmount <= 0) break;
                        Record p = orderPlanProduct.find("productId", re.getString("productId"));
                        if (p != null)
                        {
                            p.put("quantity", p.getInt("quantity") + 1);
                            p.put("totalProprice",p.getFloat0("totalProprice")+re.getInt("quantity")*re.getFloat0("unitPrice"));
                        }

                        else
                            orderPlanProduct.add(re);

                        diffAmount -= re.getFloat0("totalProprice");
                    }

                    if(isSaveOrderPlan)
                        SaveOrderPlan(customerId, Record.of("orderPlanType", 4, "products", orderPlanProduct));
                }
            }
        }

        //如果原数量为0;默认1个
        if(productCount ==0)
        {
            recommend = GlobalLogics.getMallRecommendLogic().getRecommendProductOrderPlan();
            for (Record re : recommend) {
                Record p = orderPlanProduct.find("productId", re.getString("productId"));
                if (p != null)
                    p.put("quantity",1);
                else
                    orderPlanProduct.add(re);
            }
            if(isSaveOrderPlan)
                SaveOrderPlan(customerId, Record.of("orderPlanType", 4, "products", orderPlanProduct));
        }

        return orderPlanProduct;
    }


    private String sqlText(String s) {
        // Doubles backslashes and single quotes for use inside a quoted SQL literal, for example
        // O'Neil\ becomes O''Neil\\.
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    private RecordSet getOrderPlanProductList(String orderPlanId) {
        // An empty plan ID returns an empty set without a query, which SaveOrderPlanByOrder reads
        // as "no products".
        if(orderPlanId.isEmpty()) return new RecordSet();
        String sql = "select * from t_mall_order_plan_product where ORDER_PLAN_ID='" + orderPlanId + "'";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public Record getLastOrderPlanMessage(String customerId) {
        // Newest message of any status for the customer.
        String sql = "select * from t_mall_order_plan_message where customer_id='" + customerId + "' order by ORDER_PLAN_MESSAGE_ID desc limit 1";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public boolean saveOrderPlanLog(t_mall_order_plan_log log) {
        // Returns true only when the insert succeeded.
        return insertIdentity(t_mall_order_plan_log.class,log).success();
    }

    @Override
    public Record getOrderPlanOpenReport(String sdate,String edate,int logPlanType) {
        // Counts plans by user status; rate is closed ÷ (open + closed), for example 30 open and
        // 10 closed give 0.25 as a percentage with two decimals.
        String sql = "select user_status,count(1) count from t_mall_order_plan group by user_status";
        Record rtn = new Record();
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        rtn.put("totalOpenCount",rs.find0("user_status",1).getFirstRecord().getInt("count",0));
        rtn.put("totalCloseCount",rs.find0("user_status",0).getFirstRecord().getInt("count",0));
        rtn.put("rate", NumberUtils.getPercent(rtn.getFloat("totalCloseCount") / (rtn.getFloat("totalOpenCount")+rtn.getFloat("totalCloseCount")),0,2));

        // Inner grouping by customer makes the outer count the number of distinct customers per
        // day and status, not the number of log rows.
        sql = "select order_plan_type,push_date date,status,count(1) quantity  "
                + " FROM( select order_plan_type,push_date,status,CUSTOMER_ID,count(1) quantity from t_mall_order_plan_log where push_date>=? and push_date<=? and order_plan_type ="+ logPlanType
                + " group by order_plan_type,push_date,status,CUSTOMER_ID) t"
                + " group by order_plan_type,push_date,status";
        Object[] params = {sdate,edate};
        RecordSet reports = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        //修改统计时间的格式
        for(Record r : reports) {
            // Dates are shortened to yy/MM/dd after the query, so the grouping itself uses the
            // full push date.
            r.put("date", DateUtils.formatDate(r.getString("date"),"yy/MM/dd"));
        }

        // Split into status 1 and status 0 series, with the grouping columns removed.
        rtn.put("plantype_1", reports.find0("status",1).removeColumns("order_plan_type","status"));
        rtn.put("plantype_0", reports.find0("status",0).removeColumns("order_plan_type","status"));

        return rtn;
    }

    @Override
    public RecordSet getOrderPlanTimeReport(String sdate,String edate) {
        // Counts open and change events (types 2, 3, 4, 10) per period. Each rate is its share of
        // all counted rows, for example 30 of 120 gives 0.25.
        String sql = "select '' periodName,PERIOD,count(1) quantity from t_mall_order_plan_log where order_plan_type in(2,3,4,10) "
                + "   and PUSH_DATE>=? and PUSH_DATE<=? group by PERIOD";
        Object[] params = {sdate,edate};
        RecordSet rs = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);
        // MessageFormat fills {0} with the period, for example 14 gives "间隔14天提醒".
        String periodName ="间隔{0}天提醒";
        float sum = rs.sumInt("quantity");
        for(Record r : rs) {
            r.put("periodName",MessageFormat.format(periodName,r.getInt("PERIOD")));
            r.put("rate",NumberUtils.getPercent(r.getFloat0("quantity")/sum,2));
        }
        rs.removeColumns("PERIOD");

        return rs;
    }

    @Override
    public RecordSet getOrderPlanOrderReport(String sdate,String edate) {
        // Daily push counts from type-5 logs, where STATUS 1 marks a successful send.
        String sql = "select PUSH_DATE DateName,sum(`STATUS`) successPushCount,COUNT(1) pushCount,0.0 PushSuccessRate "
                + " from t_mall_order_plan_log where order_plan_type=5 and PUSH_DATE>=? and PUSH_DATE<=? group by PUSH_DATE";
        Object[] params = {sdate,edate};
        RecordSet rs1 = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        sql = "select PUSH_DATE DateName,"
                + " sum(orderCount1) orderCount1,0.0 orderCountRate1,"
                + " sum(orderCount2) orderCount2,0.0 orderCountRate2,"
                + " sum(orderCount3) orderCount3,0.0 orderCountRate3 "
                + " from ( select t1.PUSH_DATE,t1.input,case t1.input when '1' then 1 else 0 end orderCount1, case t1.input when '2' then 1 else 0 end orderCount2, case t1.input when '3' then 1 else 0 end orderCount3 "
                + " from t_mall_order_plan_log t1 inner JOIN t_mall_order_main t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO  "
                + " where t1.order_plan_type=1 and t1.input in('1','2','3') and PUSH_DATE>=? and PUSH_DATE<=? and t2.`STATUS`>=3 and t2.`STATUS`<20 ) t"
                + " group by PUSH_DATE";
        // Daily orders placed from replies "1", "2" and "3" (type-1 logs) whose order status is at
        // least 3 and below 20.
        RecordSet rs2 = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        sql = "select t1.PUSH_DATE DateName,count(1) Count4,0.0 CountRate4 from t_mall_order_plan_log t1 where t1.order_plan_type=9 and t1.input in('4','88') and PUSH_DATE>=? and PUSH_DATE<=? group by PUSH_DATE";
        // Daily consultation replies ("4" or "88"), which sendTextMessage logs as type 9.
        RecordSet rs3 = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        // Full joins on the date keep days that appear in only some of the three sets.
        RecordSet rs = rs1.fullJoin("DateName",rs2).fullJoin("DateName",rs3);
        Record totalRecord = new Record();
        for(Record r : rs) {
            r.put("DateName",DateUtils.formatDate(r.getString("DateName"),"yyyy-MM-dd"));
            r.put("PushSuccessRate",NumberUtils.getPercent(r.getFloat("successPushCount")/r.getFloat("pushCount"),2));
            // Order and reply rates are taken over successful pushes, not over all pushes.
            r.put("orderCountRate1",NumberUtils.getPercent(r.getFloat("orderCount1")/r.getFloat("successPushCount"),2));
            r.put("orderCountRate2",NumberUtils.getPercent(r.getFloat("orderCount2")/r.getFloat("successPushCount"),2));
            r.put("orderCountRate3",NumberUtils.getPercent(r.getFloat("orderCount3")/r.getFloat("successPushCount"),2));
            r.put("CountRate4",NumberUtils.getPercent(r.getFloat("Count4")/r.getFloat("successPushCount"),2));
        }
        totalRecord.put("DateName","合计");
        totalRecord.put("successPushCount",rs.sumInt("successPushCount"));
        totalRecord.put("pushCount",rs.sumInt("pushCount"));
        totalRecord.put("PushSuccessRate",NumberUtils.getPercent(rs.sumFloat("successPushCount")/rs.sumFloat("pushCount"),2));

        totalRecord.put("orderCount1",rs.sumInt("orderCount1"));
        totalRecord.put("orderCountRate1",NumberUtils.getPercent(rs.sumFloat("orderCount1")/rs.sumFloat("successPushCount"),2));
        totalRecord.put("orderCount2",rs.sumInt("orderCount2"));
        totalRecord.put("orderCountRate2",NumberUtils.getPercent(rs.sumFloat("orderCount2")/rs.sumFloat("successPushCount"),2));
        totalRecord.put("orderCount3",rs.sumInt("orderCount3"));
        totalRecord.put("orderCountRate3",NumberUtils.getPercent(rs.sumFloat("orderCount3")/rs.sumFloat("successPushCount"),2));
        totalRecord.put("Count4",rs.sumInt("Count4"));
        totalRecord.put("CountRate4",NumberUtils.getPercent(rs.sumFloat("Count4")/rs.sumFloat("successPushCount"),2));

        // Days are sorted ascending before the total row is appended, so the total always ends up
        // last.
        rs.sort("DateName",true);
        rs.add(totalRecord);
        return rs;
    }

    @Override
    public RecordSet getOrderPlanOrderReport1(String sdate,String edate) {
        // The end date is moved one day forward because the query uses an exclusive upper bound,
        // so orders on the last day are counted.
        edate = DateUtils.getAddDateByDay(edate,1,"yyyy-MM-dd");
        String sql = "select count(1) count from t_mall_order_plan where user_status=1";
        long totalCount = getSqlExecutorExtend_Read().executeIntScalar(sql,0);

        // Counts how many customers placed 1, 2 and more plan orders (ORDER_SOURCE 11, status 3 to
        // below 20) in the range.
        sql = "select frequency,count(1) count from "
                +" \n(select CUSTOMER_ID,count(1) frequency from t_mall_order_main where ORDER_SOURCE=11 and  status>=3 and status<20 "
                +" and create_time>=? and create_time<? group by CUSTOMER_ID) t"
                +"\ngroup by frequency";
        Object[] params = {sdate,edate};
        RecordSet rs = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);
        if(rs != null) {
            // The frequency-0 row is open plans minus customers with orders; for example, 100
            // open, 30 with one order and 10 with two give 60. Every rate is taken over the open
            // plans.
            rs.add(0, Record.of("frequency", 0, "count", (totalCount - rs.sumInt("count"))));
            for (Record r : rs) {
                r.put("rate", NumberUtils.getPercent(r.getFloat("count") / totalCount,2));
            }
        }

        return rs;
    }

    @Override
    public long getOrderPlanOpenCount(String customerId) {
        // Counts a customer's open and change events (log types 2, 3, 4).
        String sql = "SELECT count(1) from t_mall_order_plan_log where ORDER_PLAN_TYPE in(2,3,4) and customer_id='" + customerId + "'";
        long c =  getSqlExecutor_Read().executeIntScalar(sql,0);
        return c;
    }

    @Override
    public ServiceResult orderPaySuccessUpdateOrderPlan(t_mall_order_main orderMain) {
        // Sets the first order only while FIRST_ORDER_MAIN_NO is empty, so later payments leave it
        // alone; that column drives the IS_BUY flag in logs.
        String sql = "update t_mall_order_plan set FIRST_ORDER_MAIN_NO='" + orderMain.getOrderMainNo() + "',FIRST_TIME='" + orderMain.getCreateTime() + "'  where CUSTOMER_ID='" + orderMain.getCustomerId() + "' and FIRST_ORDER_MAIN_NO=''";
        return getSqlExecutorExtend().updateWithTrans(sql);
    }

    @Override
    public RecordSet getOrderPlanOrderReportV2(String sdate, String edate) {
        //当日总成功数,当日总生成数
        String sql = "select t1.PUSH_DATE DateName,sum(t1.STATUS) successPushCount,COUNT(1) pushCount,0.0 PushSuccessRate, "
                + " sum(case when t1.IS_BUY=0 and t1.STATUS=1 then 1 else 0 end) successPushCountNoOrder,0.0 PushSuccessRateNoOrder,"
                + " sum(case when t1.IS_BUY=1 and t1.STATUS=1 then 1 else 0 end ) successPushCountOrder,0.0 PushSuccessRateOrder "
                + " from t_mall_order_plan_log t1  where t1.order_plan_type=5 and t1.PUSH_DATE>=? and t1.PUSH_DATE<=? group by t1.PUSH_DATE";
        Object[] params = {sdate,edate};
        RecordSet rs1 = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        //订单数,按支付金额分类
        sql = "select t1.PUSH_DATE DateName,"
                + " count(1) orderCount1,0.0 orderCountRate1,"
                + " sum(case when t3.payamount in(15,10) then 1 else 0 end) orderCount2,0.0 orderCountRate2,"
                + " sum(case when t3.payamount in(12,8) then 1 else 0 end) orderCount3,0.0 orderCountRate3 "
                + " from t_mall_order_plan_log t1 inner JOIN t_mall_order_main t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO "
                + " left join t_mall_order_pay t3 on t2.order_main_no=t3.order_main_no and t3.paytype_id=3"
                + " where t1.order_plan_type=1  and t1.PUSH_DATE>=? and t1.PUSH_DATE<=? and t2.`STATUS`>=3 and t2.`STATUS`<20 group by t1.PUSH_DATE";
        RecordSet rs2 = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        sql = "select t1.PUSH_DATE DateName,count(1) Count4,0.0 CountRate4 from t_mall_order_plan_log t1 where t1.order_plan_type=9 and t1.input in('4','88') and PUSH_DATE>=? and PUSH_DATE<=? group by PUSH_DATE";
        RecordSet rs3 = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        // Distinct customers per day with a type-3 log of status 0 (myCloseCount) and, below, a
        // type-2 log of status 0 (OrderCloseCount).
        sql = "select DateName,count(1) myCloseCount from "
                + "(select t1.PUSH_DATE DateName, t1.CUSTOMER_ID from t_mall_order_plan_log t1 where t1.order_plan_type=3 and t1.status=0 and PUSH_DATE>=? and PUSH_DATE<=? group by PUSH_DATE,CUSTOMER_ID) t"
                + " group by DateName";
        RecordSet rs4 = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        sql = "select DateName,count(1) OrderCloseCount from "
                + "(select t1.PUSH_DATE DateName, t1.CUSTOMER_ID from t_mall_order_plan_log t1 where t1.order_plan_type=2 and t1.status=0 and PUSH_DATE>=? and PUSH_DATE<=? group by PUSH_DATE,CUSTOMER_ID) t"
                + " group by DateName";
        RecordSet rs5 = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql,params);

        // Five-way full join on the date, so a day with only close events still gets a row.
        RecordSet rs = rs1.fullJoin("DateName",rs2).fullJoin("DateName",rs3).fullJoin("DateName",rs4).fullJoin("DateName",rs5);
        Record totalRecord = new Record();
        for(Record r : rs) {
            r.put("DateName",DateUtils.formatDate(r.getString("DateName"),"yyyy-MM-dd"));
            r.put("PushSuccessRate",NumberUtils.getPercent(r.getFloat("successPushCount")/r.getFloat("pushCount"),2));
            r.put("PushSuccessRateNoOrder",NumberUtils.getPercent(r.getFloat("successPushCountNoOrder")/r.getFloat("pushCount"),2));
            r.put("PushSuccessRateOrder",NumberUtils.getPercent(r.getFloat("successPushCountOrder")/r.getFloat("pushCount"),2));
            r.put("orderCountRate1",NumberUtils.getPercent(r.getFloat("orderCount1")/r.getFloat("successPushCount"),2));
            r.put("orderCountRate2",NumberUtils.getPercent(r.getFloat("orderCount2")/r.getFloat("successPushCount"),2));
            r.put("orderCountRate3",NumberUtils.getPercent(r.getFloat("orderCount3")/r.getFloat("successPushCount"),2));
            r.put("CountRate4",NumberUtils.getPercent(r.getFloat("Count4")/r.getFloat("successPushCount"),2));
            // orderCount1 is replaced by the sum of the two payment groups only after its rate was
            // computed from the SQL count, so the rate and the displayed count use different
            // bases, and the total row sums the replaced values.
            r.put("orderCount1",r.getInt("orderCount2")+r.getInt("orderCount3"));
        }
        totalRecord.put("DateName","合计");
        totalRecord.put("successPushCount",rs.sumInt("successPushCount"));
        totalRecord.put("pushCount",rs.sumInt("pushCount"));
        totalRecord.put("PushSuccessRate",NumberUtils.getPercent(rs.sumFloat("successPushCount")/rs.sumFloat("pushCount"),2));
        totalRecord.put("successPushCountNoOrder",rs.sumInt("successPushCountNoOrder"));
        totalRecord.put("PushSuccessRateNoOrder",NumberUtils.getPercent(rs.sumFloat("successPushCountNoOrder")/rs.sumFloat("pushCount"),2));
        totalRecord.put("successPushCountOrder",rs.sumInt("successPushCountOrder"));
        totalRecord.put("PushSuccessRateOrder",NumberUtils.getPercent(rs.sumFloat("successPushCountOrder")/rs.sumFloat("pushCount"),2));

        totalRecord.put("orderCount1",rs.sumInt("orderCount1"));
        totalRecord.put("orderCountRate1",NumberUtils.getPercent(rs.sumFloat("orderCount1")/rs.sumFloat("successPushCount"),2));
        totalRecord.put("orderCount2",rs.sumInt("orderCount2"));
        totalRecord.put("orderCountRate2",NumberUtils.getPercent(rs.sumFloat("orderCount2")/rs.sumFloat("successPushCount"),2));
        totalRecord.put("orderCount3",rs.sumInt("orderCount3"));
        totalRecord.put("orderCountRate3",NumberUtils.getPercent(rs.sumFloat("orderCount3")/rs.sumFloat("successPushCount"),2));
        totalRecord.put("Count4",rs.sumInt("Count4"));
        totalRecord.put("CountRate4",NumberUtils.getPercent(rs.sumFloat("Count4")/rs.sumFloat("successPushCount"),2));

        totalRecord.put("myCloseCount",rs.sumInt("myCloseCount"));
        totalRecord.put("OrderCloseCount",rs.sumInt("OrderCloseCount"));

        // Sorted ascending by date, with the total row appended last.
        rs.sort("DateName",true);
        rs.add(totalRecord);
        return rs;
    }
}
