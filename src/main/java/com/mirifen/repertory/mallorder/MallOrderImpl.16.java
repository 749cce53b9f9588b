package com.mirifen.repertory.mallorder;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.entity.t_mall_promotion_product;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.math.NumberUtils;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic ,Initializable {



    @Override
    public String useMiniProgramFormId(String customerId, int type) {
        String sql = "select MINI_FORM_ID,FORM_ID,NUM from t_mall_miniprogram_form where NUM>=1 and CUSTOMER_ID='" + customerId + "' and   create_time>'"+  DateUtils.getAddDateByDay(DateUtils.now(),-7,"yyyy-MM-dd HH:mm:ss")+"' ORDER BY MINI_FORM_ID desc limit 1 ";
        Record r = getSqlExecutor().executeRecord(sql);
        String formId = r.getString("FORM_ID", "");

        if (formId.isEmpty()) {
            log.info("没有可用的formId,customerId=" + customerId + ",type=" + type);
            return formId;
        }
        if (type == 1) {
            sql = "delete from t_mall_miniprogram_form where MINI_FORM_ID=" + r.getInt("MINI_FORM_ID");
            if (getSqlExecutor().executeUpdate(sql) > 0) {
               log.info("已经删除使用过的formId="+r.getInt("MINI_FORM_ID"));
            } else {
               log.info("删除使用过的formId出错 sql="+sql);
            }
            return formId;
        } else if (type == 2) {
            String sql2 = "UPDATE t_mall_miniprogram_form set NUM=NUM-1 where NUM>=1   and MINI_FORM_ID='" + r.getInt("MINI_FORM_ID") + "' ";
            getSqlExecutor().executeUpdate(sql2);
        }

        return formId;
    }

    @Override
    public String useMiniProgramFormId4CustomerId(String customerId, int type) {
        return useMiniProgramFormId(customerId, type);
    }


    @Override
    public Record deleteCanceledMainOrder(String orderMainNo, String customerId) {
        if (orderMainNo.isEmpty())
            return Record.of("status", 0, "message", "订单号不能为空");
        if (customerId.isEmpty())
            return Record.of("status", 0, "message", "订单所有者未知");
        t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
        if (orderMain == null)
            return Record.of("status", 0, "message", "订单不存在");
        if (!orderMain.getCustomerId().equals(customerId))
            return Record.of("status", 0, "message", "订单不存在");
        //状态为0或已评价的订单才能删除
        if(orderMain.getStatus() !=0 && !orderIsEvaluate(orderMainNo,1)){
            return Record.of("status", 0, "message", "该订单不能删除");
        }
        List<String> sql = new ArrayList<>();
        if (orderMain.getStatus() == 0) {
            sql.add("update t_mall_order_main set status=-1,isshow=0 where order_main_no='" + orderMainNo + "'");
            sql.add("update t_mall_order set status=-1 where order_main_no='" + orderMainNo + "'");
        } else {
            sql.add("update t_mall_order_main set isshow=0 where order_main_no='" + orderMainNo + "'");
        }
        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
        if (result.success())
            return Record.of("status", 1, "message", "删除成功");
        else
            return Record.of("status", 0, "message", "订单删除失败");

    }

    //若此订单为评论关联订单 则返回true 否则返回false
    private boolean orderIsEvaluate(String orderNo,int type){
        RecordSet orders = new RecordSet();
        if(type == 1)
            orders = getOrderList(orderNo);
        if(type == 2)
            orders.add(getOrderSingle(orderNo));
        if(orders.size() == 0) return false;
        for(Record o:orders){
            //订单状态小于16则返回false
            if(o.getInt("STATUS") < 16) return false;
            String sql_getEvaluate = "SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate WHERE ORDER_NO = '"+o.getString("ORDER_NO")+"'";
            RecordSet eval_records = getSqlExecutor_Read().executeRecordSet(sql_getEvaluate);
            if(eval_records.size() == 0) return false;
        }
        return true;
    }

    @Override
    public t_mall_order_pay getOrderPay(String orderMainNo, int payType) {
        String sql = "select * from t_mall_order_pay where ORDER_MAIN_NO=? and PAYTYPE_ID=?";
        Object[] obj ={orderMainNo,payType};
        return getSqlExecutorExtend_Read().queryWithPreparedSql(t_mall_order_pay.class, sql, obj);
    }

    @Override
    public ServiceResult createOrderNew(HttpServletRequest req,Context cxt, Record order, String kwId) {
        ServiceResult result = new ServiceResult();
        OrderCreateEntity orderCreateEntity = new OrderCreateEntity();
        List<OrderDeliverEntity> orderDeliverEntities = new ArrayList<>();
        List<GroupProductEntity> groupProductEntities = new ArrayList<>();


        String[] d = order.getString("deliver").split("\\|");
        if (d.length != 3) {

            result.addErrorMessage("配送数据异常");
            return result;

        }
        String beginDate = d[0];//0 配送开始日期
        if(!DateUtils.checkDate(beginDate,"yyyy-MM-dd")){
            result.addErrorMessage("配送数据异常-配送日期");
            return result;
        }
        if(!NumberUtils.isNumber(d[1])){
            result.addErrorMessage("配送数据异常-配送周期");
            return result;
        }
        if(!NumberUtils.isNumber(d[2])){
            result.addErrorMessage("配送数据异常-配送次数");
            return result;
        }
        int days = Integer.valueOf(d[1]);//1 周期
        int count = Integer.valueOf(d[2]);//2 次数
        int activeOrder = (int)order.getInt("activeOrder",  0);//是否领赠品：订单
        //若为领赠品且周期和次数不为 1 则返回
        if(activeOrder == 1 && (days != 1 || count != 1)) {
            result.addErrorMessage("礼品退换只能配送一次");
            return result;
        }


        if(DateUtils.dateToTimestamp(beginDate)> DateUtils.dateToTimestamp(DateUtils.getAddDateByDay(new Date(),30,"yyyy-MM-dd"))){
            result.addErrorMessage("配送数据异常-配送起始日期不能超过30天");
            return result;
        }
        if(DateUtils.dateToTimestamp(beginDate)< DateUtils.dateToTimestamp(DateUtils.date())){
            result.addErrorMessage("配送数据异常-配送起始日期不能选择今天以前的日期");
            return result;
        }
        if(days > 30){
            result.addErrorMessage("配送数据异常-配送间隔不能超过30天");
            return result;
        }
        if(days < 0){
            result.addErrorMessage("配送数据异常-配送间隔不能小于今天");
            return result;
        }
        if(count > 100){
            result.addErrorMessage("配送数据异常-配送次数不能超过100次");
            return result;
        }
        //拿到购物车数据
        if (order.getInt("isCache", 0) != 0) {
            CacheItemType cacheItemType = new CacheItemType();
            cacheItemType.setTypeId((int) order.getInt("isCache", 0));
            cacheItemType.setType(GlobalLogics.getMallPromotionLogic().getLongPeriodBuyDeliverType(count));
            cacheItemType.setBindCode(order.getString("bindcode", ""));
            groupProductEntities = getBuyCacheProductGroupEntity(cxt.getUser_id(), cacheItemType);
        } else if (order.has("group")) {

            RecordSet rs = (RecordSet) order.get("group");
            CacheItemType cacheItemType = new CacheItemType();
            cacheItemType.setTypeId(3);
            try {
                for (Record r : rs) {
                    groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(cxt.getUser_id(), r.getString("groupId"), (int) r.getInt("quantity", 1), cacheItemType));
                }
            } catch (Exception e) {
                result.addErrorMessage(e.getMessage());
                return result;
            }
        } else {
            try {
                //促销商品购买
                if (order.has("promotion")) {

                    RecordSet rs = (RecordSet) order.get("promotion");
                    for (Record r : rs) {
                        CacheItemType cacheItemType = new CacheItemType();
                        t_mall_promotion_product promotionProduct = GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(r.getString("promotionProductId"));
                        cacheItemType.setPromotionProductId(promotionProduct.getPromotionProductId());
                        cacheItemType.setPromotionId(promotionProduct.getPromotionId());

                        groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProductsFromPromotion(cxt.getUser_id(), r.getString("promotionProductId"), (int) r.getInt("quantity", 1), cacheItemType));
                    }

                } else
                    groupProductEntities = GlobalLogics.getMallProductLogic().getBuyProductsFromCart(cxt.getUser_id(), Integer.valueOf(order.getString("channelId")));

            } catch (Exception e) {
                e.printStackTrace();
                result.addErrorMessage(e.getMessage());
                return result;

            }

        }


        //在这里 groupProductEntities 主要是非赠品内容

        if (groupProductEntities == null || groupProductEntities.size() == 0) {
            result.addErrorMessage("请重新选择购买商品");
            return result;
        }
        int spec = 6;

        boolean isGiftOrder = true;
        for (GroupProductEntity gp : groupProductEntities) {
            if (gp.getProductTypeId() != 3) {
                isGiftOrder = false;
                break;
            }
        }
        if (isGiftOrder)
            spec = 1;
        //这里需要对每个orderDeliver 再次获取下单所需非赠品商品
        for (int i = 0; i < count; i++) {
            OrderDeliverEntity orderDeliverEntity = new OrderDeliverEntity();
            String deliverDate = DateUtils.getAddDateByDay(beginDate, i * days, "yyy-MM-dd");
            orderDeliverEntity.setDeliverDate(deliverDate);
            orderDeliverEntity.setDeliverTime("9:00－19:00");
            //获取配送赠品
            List<GroupProductEntity> freeGiftList = setFreeGift(cxt.getUser_id(), groupProductEntities, order.getRecordSet("freegift"), i, count, deliverDate, order.getString("addrId"), orderDeliverEntity.getDcId());
            RecordSet free = new RecordSet();
            for(GroupProductEntity gp:freeGiftList){
                if(!gp.getFreeGiftDetailId().isEmpty())
                    free.add(Record.of("freeGiftDetailId",gp.getFreeGiftDetailId()));
            }
            //判断赠品缺少的数目
            if (order.getRecordSet("freegift") != null)
                if (i == 0 && free.size() < order.getRecordSet("freegift").size()) {
                    for(Record r : order.getRecordSet("freegift")){
                        if ( free.find0("freeGiftDetailId",r.getString("freeGiftDetailId")).size() == 0) {
                            result.addErrorMessage("赠品库存不足，请重新购买。");
                            return result;
                        }
                    }
                }
            orderDeliverEntity.setGroupProductEntities(freeGiftList);

            orderDeliverEntity.setPsCount(i + 1);
            orderDeliverEntity.setSpec(spec);
            orderDeliverEntities.add(orderDeliverEntity);
        }
        orderCreateEntity.setAddrId(order.getString("addrId"));
        orderCreateEntity.setTicketNo(order.getString("cashno"));
        orderCreateEntity.setChannelId(order.getString("channelId"));
        orderCreateEntity.setBuyType((int) order.getInt("buyType", 0));
        orderCreateEntity.setOrderType((int) order.getInt("orderType", 1));
        orderCreateEntity.setPaytype((int) order.getInt("payType", 2));
        orderCreateEntity.setRemark("");
        orderCreateEntity.setPeriod(days);
        orderCreateEntity.setCount(count);
        orderCreateEntity.setBindCode(order.getString("bindcode", ""));
        orderCreateEntity.setIsUseGiftBalance((int) order.getInt("isgiftBalance", 0));/*是否使用赠品余额*/
        orderCreateEntity.setOrderClass((int)order.getInt("orderClass",1));//订单类别
        orderCreateEntity.setActiveOrder((int)order.getInt("activeOrder",  0));//是否领赠品：订单
        orderCreateEntity.setIsCacheItemType((int)order.getInt("isCache", 0));
        //get ActiveNo
        Record active = GlobalLogics.getMallActiveLogic().getActiveByBindCodeOrActiveBindCode(order.getString("bindcode", ""));
        orderCreateEntity.setActiveNo(active.getString("ACTIVE_NO",""));

        if (order.has("limitCount"))
            orderCreateEntity.setLimitCount((int) order.getInt("limitCount"));
        else
            orderCreateEntity.setLimitCount(0);

        orderCreateEntity.setOrderDeliverEntities(orderDeliverEntities);
        orderCreateEntity.setFormId(order.getString("formId", ""));




        return createOrderNew(req,cxt, orderCreateEntity, kwId);

    }
}
