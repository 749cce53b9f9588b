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
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_free_gift_detail;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.entity.t_sys_product;
import com.mirifen.enums.CacheItemConstants;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Turns a request record into an OrderCreateEntity, checks the delivery plan and hands it to the
 * entity-based createOrder overload.
 */
public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {

    @Override
    public ServiceResult createOrder(HttpServletRequest req, Context cxt, Record order) {

        ServiceResult result = new ServiceResult();
        OrderCreateEntity orderCreateEntity = new OrderCreateEntity();

        List<OrderDeliverEntity> orderDeliverEntities = new ArrayList<OrderDeliverEntity>();
        List<GroupProductEntity> groupProductEntities = new ArrayList<GroupProductEntity>();

        // The "deliver" value is "beginDate|days|count". For example "2024-05-01|7|4" gives four
        // deliveries seven days apart. Any other number of parts is rejected.
        String[] d = order.getString("deliver").split("\\|");
        if (d.length != 3) {
            result.addErrorMessage("配送数据异常");
            return result;
        }

        String beginDate = d[0];
        if (!DateUtils.checkDate(beginDate, "yyyy-MM-dd")) {
            result.addErrorMessage("配送数据异常-配送日期");
            return result;
        }
        if (!NumberUtils.isNumber(d[1])) {
            result.addErrorMessage("配送数据异常-配送周期");
            return result;
        }
        if (!NumberUtils.isNumber(d[2])) {
            result.addErrorMessage("配送数据异常-配送次数");
            return result;
        }
        // isNumber also accepts decimals and exponents, so a value like "1.5" passes the check but
        // makes Integer.valueOf throw NumberFormatException.
        int days = Integer.valueOf(d[1]);
        int count = Integer.valueOf(d[2]);

        // A gift redemption order (activeOrder 1) must be a single delivery with period 1 and
        // count 1.
        int activeOrder = (int) order.getInt("activeOrder", 0L);
        //礼品兑换验证
        if (activeOrder == 1 && (days != 1 || count != 1)) {
            result.addErrorMessage("礼品退换只能配送一次");
            return result;
        }

        // The begin date must fall between today and 30 days from now, both ends inclusive.
        if (DateUtils.dateToTimestamp(beginDate) > DateUtils.dateToTimestamp(DateUtils.getAddDateByDay(new Date(), 30, "yyyy-MM-dd"))) {
            result.addErrorMessage("配送数据异常-配送起始日期不能超过30天");
            return result;
        }
        if (DateUtils.dateToTimestamp(beginDate) < DateUtils.dateToTimestamp(DateUtils.date())) {
            result.addErrorMessage("配送数据异常-配送起始日期不能选择今天以前的日期");
            return result;
        }
        if (days > 30) {
            result.addErrorMessage("配送数据异常-配送间隔不能超过30天");
            return result;
        }
        // A period of 0 passes this check, and then every delivery lands on beginDate. A count of
        // 0 or less is not rejected here, so the delivery loop below adds no deliveries.
        if (days < 0) {
            result.addErrorMessage("配送数据异常-配送间隔不能小于今天");
            return result;
        }
        if (count > 100) {
            result.addErrorMessage("配送数据异常-配送次数不能超过100次");
            return result;
        }

        CacheItemType cacheItemType = new CacheItemType();

        //缓存购物车（非普通、非快速购买）
        if (order.getInt("isCache", 0L) != CacheItemConstants.buyCacheKeyType.normal &&
                order.getInt("isCache", 0L) != CacheItemConstants.buyCacheKeyType.flashBuy) {

            // In this cache branch, cacheItemType keeps the cache type, bind code and cache id.
            // The coupon check further down reads these values.
            cacheItemType.setTypeId((int) order.getInt("isCache", 0));
            //根据配送次数设置类型
            cacheItemType.setType(GlobalLogics.getMallPromotionLogic().getLongPeriodBuyDeliverType(count));
            cacheItemType.setBindCode(order.getString("bindcode", ""));
            cacheItemType.setCacheId(order.getString("cacheId", ""));
            //获取cache中的购物车商品
            groupProductEntities = getBuyCacheProductGroupEntity(cxt.getUser_id(), cacheItemType);
            if (cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.storePay &&
                    !NumberUtils.isNumber(cacheItemType.getStoreId())) {
                result.addErrorMessage("buyType数据类型不正确");
                return result;
            }
            // This overwrites any client-sent buyType with the store id from the cache, and the
            // store id is read again later as the order's buyType.
            order.put("buyType", cacheItemType.getStoreId());

        } else if (order.has("group")) {
            RecordSet rs = (RecordSet) order.get("group");
            // Type 3 marks items bought as product groups.
            cacheItemType.setTypeId(3);
            try {

                for (Record r : rs) {
                    groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(cxt.getUser_id(), r.getString("groupId"), (int) r.getInt("quantity", 1), cacheItemType));
                }
            } catch (Exception e) {
                result.addErrorMessage(e.getMessage());
                return result;
            }

        } else if (order.has("products")) {
            RecordSet rs = (RecordSet) order.get("products");
            // This branch takes a fresh CacheItemType, so its type id is only set when orderSource
            // is 11.
            cacheItemType = new CacheItemType();
            //订单来源为11时以来源作为类型
            if (order.getInt("orderSource", 0L) == 11) {
                cacheItemType.setTypeId((int) order.getInt("orderSource", 0));
            }
            try {

                for (Record r : rs) {
                    groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProducts(cxt.getUser_id(), r.getString("productId"), (int) r.getInt("quantity", 1), cacheItemType));
                }
            } catch (Exception e) {
                result.addErrorMessage(e.getMessage());
                return result;
            }


        } else {
            try {

                if (order.has("promotion")) {
                    RecordSet rs = (RecordSet) order.get("promotion");
                    for (Record r : rs) {
                        // A new CacheItemType is made for each promotion line. After the loop,
                        // only the last one remains for the coupon check below.
                        cacheItemType = new CacheItemType();
                        t_mall_promotion_product promotionProduct = GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(r.getString("promotionProductId"));
                        cacheItemType.setPromotionProductId(promotionProduct.getPromotionProductId());
                        cacheItemType.setPromotionId(promotionProduct.getPromotionId());

                        groupProductEntities.add(GlobalLogics.getMallProductLogic().getBuyProductsFromPromotion(cxt.getUser_id(),
                                r.getString("promotionProductId"), (int) r.getInt("quantity", 1), cacheItemType));
                    }
                } else {
                    //获取购物车记录
                    groupProductEntities = GlobalLogics.getMallProductLogic().getBuyProductsFromCart
                            (cxt.getUser_id(), Integer.valueOf(order.getString("channelId")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.addErrorMessage(e.getMessage());
                return result;
            }
        }
        // Every branch must produce at least one product. groupProductEntities.get(0) further down
        // depends on this.
        if (groupProductEntities == null || groupProductEntities.size() == 0) {
            result.addErrorMessage("请重新选择购买商品");
            return result;
        }
        // When "spec" is not supplied, it is derived from the item count. For example, 3 items
        // give 4, 8 or 16 give 8, and 5 or 12 give 6.
        int spec = 6;
        if (order.has("spec")) {
            spec = (int) order.getInt("spec");
        } else {
            int totalProductCount = 0;
            //获取商品数量
            for (GroupProductEntity gp : groupProductEntities) {
                // groupType为2时按套餐内商品数量累计
                if (gp.getGroupType() == 2) {
                    RecordSet rs = GlobalLogics.getMallProductLogic().getProductsByGroupId(gp.getGroupId(), 1);
                    if (rs.size() > 0) totalProductCount += rs.sumInt("QUANTITY");
                } else if (gp.getProductTypeId() != 4) {
                    totalProductCount += gp.getQuantity();
                }
            }
            if (totalProductCount <= 4) {
                spec = 4;
            } else if (totalProductCount == 8 || totalProductCount == 16) {
                spec = 8;
            } else {
                spec = 6;
            }
        }
        //礼品下单商品都是礼品，默认给1
        boolean isGiftOrder = true;
        // When every item is product type 3, the order counts as a gift order and spec becomes 1,
        // even if spec was sent by the client.
        for (GroupProductEntity gp : groupProductEntities) {
            if (gp.getProductTypeId() != 3) {
                isGiftOrder = false;
                break;
            }
        }
        if (isGiftOrder) {
            spec = 1;
        }

        //按配送次数生成每次配送
        for (int i = 0; i < count; i++) {
            OrderDeliverEntity orderDeliverEntity = new OrderDeliverEntity();
            // Delivery i falls on beginDate plus i*days. With days 7, the dates are offset by 0,
            // 7, 14 and so on.
            String deliverDate = DateUtils.getAddDateByDay(beginDate, i * days, "yyy-MM-dd");
            orderDeliverEntity.setDeliverDate(deliverDate);
            // Every delivery gets the same fixed time window.
            orderDeliverEntity.setDeliverTime("9:00－19:00");

            // Free gifts are only attached to the first delivery (i == 0). For later deliveries,
            // setFreeGift returns the shared product list unchanged.
            List<GroupProductEntity> freeGiftList =
                    setFreeGift(cxt.getUser_id(), groupProductEntities, order.getRecordSet("freegift"), i, count, deliverDate, order.getString("addrId"), orderDeliverEntity.getDcId());

            //赠品库存不足的情况
            String products = "";

            RecordSet free = new RecordSet();
            for (GroupProductEntity gp : freeGiftList) {
                if (!gp.getFreeGiftDetailId().isEmpty()) {
                    free.add(Record.of("freeGiftDetailId", gp.getFreeGiftDetailId()));
                }
            }
            // On the first delivery, if any requested free gift did not come back from
            // setFreeGift, the whole order is refused as out of gift stock.
            if (order.getRecordSet("freegift") != null && i == 0 && free.size() < order.getRecordSet("freegift").size()) {
                for (Record r : order.getRecordSet("freegift")) {
                    if (free.find0("freeGiftDetailId", r.getString("freeGiftDetailId")).size() == 0) {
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
        //优惠券
        if (cacheItemType.getTypeId() == 7) {
            if (GlobalLogics.getMallPromotionLogic().fullCutEnableCoupon(cxt.getUser_id(), cacheItemType.getBindCode())) {
                orderCreateEntity.setTicketNo(order.getString("cashno"));
            } else {
                orderCreateEntity.setTicketNo("");
            }
        } else {
            orderCreateEntity.setTicketNo(order.getString("cashno"));
        }

        orderCreateEntity.setChannelId(order.getString("channelId"));
        orderCreateEntity.setBuyType((int) order.getInt("buyType", 0));
        orderCreateEntity.setOrderType((int) order.getInt("orderType", 1));
        orderCreateEntity.setPaytype((int) order.getInt("payType", 2));
        orderCreateEntity.setRemark("");
        orderCreateEntity.setPeriod(days);
        orderCreateEntity.setCount(count);
        orderCreateEntity.setBindCode(order.getString("bindcode", ""));
        orderCreateEntity.setIsUseGiftBalance((int) order.getInt("isgiftBalance", 0));
        orderCreateEntity.setOrderClass((int) order.getInt("orderClass", 1));
        orderCreateEntity.setActiveOrder((int) order.getInt("activeOrder", 0));
        orderCreateEntity.setIsCacheItemType((int) order.getInt("isCache", 0));
        //设置活动编号
        Record active = GlobalLogics.getMallActiveLogic().getActiveByBindCodeOrActiveBindCode(order.getString("bindcode", ""));
        orderCreateEntity.setActiveNo(active.getString("ACTIVE_NO", ""));

        if (order.has("limitCount")) {
            orderCreateEntity.setLimitCount((int) order.getInt("limitCount"));
        } else {
            orderCreateEntity.setLimitCount(0);
        }

        orderCreateEntity.setOrderDeliverEntities(orderDeliverEntities);

        orderCreateEntity.setFormId(order.getString("formId", ""));
        // The warehouse of the first product sets the order's dcId.
        orderCreateEntity.setDcId(groupProductEntities.get(0).getKwId());

        // There is no default here, unlike the neighbouring fields, so isOpenOrderPlan is read
        // without a fallback value.
        orderCreateEntity.setIsOpenOrderPlan((int) order.getInt("isOpenOrderPlan"));
        orderCreateEntity.setBuyFlag((int) order.getInt("buyFlag", 0));
        orderCreateEntity.setCacheId(order.getString("cacheId", ""));

        orderCreateEntity.setCookieBindCode(order.getString("cookieBindCode", ""));
        orderCreateEntity.setOrderSource((int) order.getInt("orderSource", 0));
        orderCreateEntity.setUserTerminal((int) order.getInt("userTerminal", 1));

        // 密码支付
        orderCreateEntity.setPaypassword(order.getString("paypassword"));
        //设置购物车平台id
        orderCreateEntity.setPlatFormId(order.getInteger("platFormId", 0));
        orderCreateEntity.setInviteId(order.getString("inviteId", ""));
        //设置订单品类
        int orderProType = GlobalLogics.getMallDeliverLogic().getOrderProType(groupProductEntities);
        orderCreateEntity.setOrderProType(orderProType);

        // This call resolves to the overload that takes an OrderCreateEntity, not to this method.
        ServiceResult sResult = createOrder(req, cxt, orderCreateEntity);
        return sResult;
    }



    /**
     * Returns the delivery's product list with the requested free gifts appended. It only adds
     * gifts when curDeliverCount is 0, and for later deliveries it returns the input list itself.
     */
    public List<GroupProductEntity> setFreeGift(String userId, List<GroupProductEntity> groupProductEntities, RecordSet freeGift, int curDeliverCount, int deliverCount, String deliverDate, String addrId, String dcNo) {
        //验证赠品
        Record condition = new Record();
        if (curDeliverCount > 0) {
            return groupProductEntities;
        }
        //设置配送日期
        DeliverEntity deliverEntity = new DeliverEntity();
        deliverEntity.setDelviverDate(deliverDate);
        deliverEntity.setPickDate("");
        deliverEntity.setDcId("");

        condition.put("deliver", deliverEntity);
        condition.put("productlist", groupProductEntities);

        //设置上下文
        Context ctx = new Context();
        ctx.setUser_id(userId);

        // The gift check needs the consignee's city, so this looks up the address under a context
        // that carries only the user id.
        Record cons = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(ctx, addrId);
        condition.put("cityId", cons.getString("CITY_ID"));

        List<GroupProductEntity> rtnGroupProduct = new ArrayList<>();
        try {

            if (freeGift != null && freeGift.size() > 0) {

                for (Record free : freeGift) {

                    t_mall_free_gift_detail giftDetail =
                            GlobalLogics.getMallPromotionLogic().getFreeGiftDetail(free.getString("freeGiftDetailId"));

                    // A gift whose detail or product cannot be found is skipped without an error.
                    // The caller's stock check then reports it as missing.
                    if (giftDetail == null) continue;
                    t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(giftDetail.getProductId());

                    if (product == null) continue;

                    if (GlobalLogics.getMallPromotionLogic().checkFreeGift(condition, userId,
                            free.getString("freeGiftDetailId"), (int) free.getInt("quantity"))) {

                        GroupProductEntity g = new GroupProductEntity();
                        g.setFreeGiftDetailId(free.getString("freeGiftDetailId"));
                        g.setDeliverCount(deliverCount);
                        g.setProductTypeId(product.getProTypeId());

                        // curDeliverCount is always 0 at this point because of the early return
                        // above, so the quantity sent with the request is what gets used.
                        int quantity = (int) free.getInt("quantity", 1);
                        if (curDeliverCount > 0) {
                            quantity = 1;
                        }
                        g.setQuantity(quantity);
                        // Gifts get fact price 0 and group type 4, while the list price is still
                        // taken from the product.
                        g.setFactPrice(0);
                        g.setGroupType(4);
                        g.setPrice(Float.parseFloat(product.getProPrice()));
                        g.setProductId(product.getProId());
                        g.setProductName(product.getProName());
                        g.setProState(product.getProState());
                        g.setTicketAmount(0);
                        g.setTicketFlag(0);
                        g.setUnit(product.getProDw());

                        rtnGroupProduct.add(g);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ordered products are inserted first, so the gifts follow them in the returned list.
        rtnGroupProduct.addAll(0, groupProductEntities);

        return rtnGroupProduct;
    }
}
