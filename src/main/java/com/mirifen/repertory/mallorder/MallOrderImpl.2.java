package com.mirifen.repertory.mallorder;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {
    /**
     * Key is the per-customer buy cache key suffixed with the cache type, so each type is cleared
     * separately.
     */
    private void removeBuyCacheProductGroupEntity(String userId, int cacheItemType) {
        String key = CacheItemConstants.buycachekey.replace("$customerid", userId) + "_" + cacheItemType;
        SpyMemcachedUtil.getInstance().remove(key);
    }
    @Override
    public ServiceResult goCreateOrderDirectFromGroup(Context cxt, Map<String, Integer> groups, int count, String promotionId, int channelId)
    {
        ServiceResult result = new ServiceResult();
        String userId = cxt.getUser_id();
        if (userId.isEmpty()) {
            result.addErrorMessage("用户信息错误");
            return result;
        }
        // A null map throws here before any check; only an empty map gets the message.
        if (groups.size() == 0) {
            result.addErrorMessage("没有选择套装");
            return result;
        }
        List<GroupProductEntity> rs = new ArrayList<>();
        CacheItemType cacheItemType = new CacheItemType();
        // Type 0 marks an order taken straight from a group; goCreateOrderBase reads it for the
        // channel and shopping-cart checks.
        cacheItemType.setTypeId(0);
        cacheItemType.setChannelId(channelId);
        cacheItemType.setPromotionId(promotionId);
        try {
            for (String key : groups.keySet()) {
                //处理promotion对应的groupId
                if(!promotionId.isEmpty()) {
                    Record r1 =GlobalLogics.getMallPromotionLogic().getPromotionProduct(promotionId,key);
                    cacheItemType.setPromotionProductId(r1.getString("PROMOTION_PRODUCT_ID"));
                }
                cacheItemType.setGroupId(key);
                rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(userId, key, groups.get(key),cacheItemType));
            }
        } catch (Exception e) {
            result.addErrorMessage(e.getMessage());
            return result;
        }
        if (rs.size() <= 0) {
            result.addErrorMessage("没有选择产品");
            return result;
        }
        return goCreateOrderBase(cxt, rs, count, cacheItemType);

    }

    @Override
    public ServiceResult goCreateOrderDirectFromPromotion(Context cxt, Map<String, Integer> promotions, int count, CacheItemType cacheItemType)
    {
        ServiceResult result = new ServiceResult();
        String userId = cxt.getUser_id();
        if (userId.isEmpty()) {
            result.addErrorMessage("用户信息错误");
            return result;
        }
        if (promotions.size() == 0) {
            result.addErrorMessage("没有选择促销商品");
            return result;
        }
        List<GroupProductEntity> rs = new ArrayList<>();
        for (String key: promotions.keySet()) {
            // Keys with no promotion product are skipped silently; if all are skipped the
            // empty-list check below reports no products.
            t_mall_promotion_product promotionProduct =  GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(key);
            if(promotionProduct!=null) {
                cacheItemType.setPromotionId(promotionProduct.getPromotionId());
                cacheItemType.setPromotionProductId(key);
                try {
                    rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromPromotion(userId, key, promotions.get(key),cacheItemType));
                } catch (Exception e) {
                    result.addErrorMessage(e.getMessage());
                    return result;
                }
            }
        }

        if (rs.size() <= 0) {
            result.addErrorMessage("没有选择产品");
            return result;
        }
        return goCreateOrderBase(cxt, rs, count, cacheItemType);

    }

    //点击决算金额，选择红包
    @Override
    public ServiceResult selectEnableCashTicket(Context cxt, Map<Integer, Integer> cartIds, int count, Map<String, Integer> group, int isCache) {
        ServiceResult result = new ServiceResult();

        List<GroupProductEntity> rs = new ArrayList<>();
        try {
            // Any non-zero isCache reads the buy cache and ignores cartIds and group; count picks
            // the long-period deliver type.
            if (isCache != 0) {
                CacheItemType cacheItemType = new CacheItemType();
                cacheItemType.setTypeId(isCache);
                //根据数量,判断长期购买的类型
                cacheItemType.setType(GlobalLogics.getMallPromotionLogic().getLongPeriodBuyDeliverType(count));
                rs = getBuyCacheProductGroupEntity(cxt.getUser_id(), cacheItemType);
            } else if (group.size() > 0) {
                CacheItemType cacheItemType = new CacheItemType();
                // Groups chosen here are tagged as type 3.
                cacheItemType.setTypeId(3);
                for (String key: group.keySet()) {
                    rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(cxt.getUser_id(), key, group.get(key), cacheItemType));
                }
            } else {
                // A null cartIds means the whole cart is used, while an empty map is an error.
                if (cartIds == null) {
                    rs = GlobalLogics.getMallProductLogic().getBuyProductsFromCart(cxt.getUser_id(), 1);
                } else {
                    if (cartIds.size() <= 0) {
                        result.addErrorMessage("没有选择产品");
                        return result;
                    }
                    for (int key : cartIds.keySet()) {
                        // Only the first record returned for each cart id is kept.
                        rs.add(GlobalLogics.getMallProductLogic().getBuyProductsFromCart(cxt.getUser_id(), key, cartIds.get(key), 1).get(0));
                    }
                }
            }
        } catch (Exception e) {
            result.addErrorMessage(e.getMessage());
            return result;
        }
        if (rs.size() <= 0) {
            result.addErrorMessage("没有选择产品");
            return result;
        }
        RecordSet cashList = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketList(cxt.getUser_id(), new Date(), rs, count);
        result.setDynamicData(cashList);
        return result;
    }


    private ServiceResult goCreateOrderBase(Context cxt, List<GroupProductEntity> products, int count, CacheItemType cacheItemType)
    {
        Date date = GlobalLogics.getMallDeliverLogic().getDefaultBeginDate();
        ServiceResult result = new ServiceResult();
        int orderProType = GlobalLogics.getMallDeliverLogic().getOrderProType(products);
        float price = 0;//实际总价
        float orig_price = 0; //总价
        int quantity = 0;
        boolean isHasGift = false;
        int enableUseCoupon = 1;//没有promotionId,使用代码券
        float fullCutAmount = 0; //满减金额
        int channelId = ChannelConstants.wechat;
        if (cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.miniProgram) {
            channelId = ChannelConstants.miniProgram;
        }
        if (cacheItemType.getChannelId() != 0) {
            channelId = cacheItemType.getChannelId();
        }
        Record dic = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(16).getFirstRecord();
        for (GroupProductEntity e: products) {
            // Only a non-empty id other than "0" looks up the promotion table; "0" is treated like
            // no promotion. Later products overwrite enableUseCoupon, so the last product in the
            // list decides it, and a promotion row can switch coupons back on after an all-gift
            // group switched them off.
            if(!e.getPromotionId().isEmpty() && !e.getPromotionId().equals("0")) {
                // Backslashes are doubled before quotes so a trailing backslash in the id cannot
                // swallow the closing quote of the SQL literal; order of the two replaces matters,
                // since doubling quotes first would leave a backslash able to escape one of them.
                String promotionId = e.getPromotionId().replace("\\", "\\\\").replace("'", "''");
                String sql = "select USE_COUPON from t_mall_promotion where promotion_id='" + promotionId + "'";
                Object o = getSqlExecutor_Read().executeScalar(sql);
                if (o != null) {
                    //有promotionId，使用代码券状态,由表中决定
                    enableUseCoupon = Integer.parseInt(o.toString());
                }
            } else if (e.getGroupType()==2) {
                //该套装全部为赠品，不可用代金券
                enableUseCoupon = 0;
            }
            if (e.getProState() != 1) {
                result.addErrorMessage("商品" + e.getProductName() + "已下架");
                return result;
            }
            if (e.getGroupType() == 2) {
                RecordSet groupProducts = GlobalLogics.getMallProductLogic().getProductsByGroupId(e.getGroupId(), e.getQuantity());
                // For an all-gift group the box count is the group quantity times the summed
                // QUANTITY of its member products, e.g. 2 groups of a set holding 3 and 1 items
                // count as 8.
                quantity += (int)(e.getQuantity() * groupProducts.sumInt("QUANTITY"));
            } else {
                quantity += e.getQuantity();
            }
            // Totals multiply by count as well as per-line quantity, e.g. factPrice 9.9, quantity
            // 2, count 3 adds 59.4; the quantity total above does not include count.
            price += e.getFactPrice() * e.getQuantity() * count;
            orig_price += e.getPrice() * e.getQuantity() * count;
            fullCutAmount += e.getFullCutAmount();
            if (e.getProductTypeId() == 3) {
                isHasGift = true;
            }

            // DICTIONARY_NAME is matched by substring, so a product id that is part of a longer
            // listed id also matches. DICTIONARY_KEY defaults to 1, and any quantity is a multiple
            // of 1.
            if (dic.getString("DICTIONARY_NAME", "").contains(e.getProductId())) {
                //配置产品，且数量不是配置数量的倍数
                if (e.getQuantity() % dic.getInt("DICTIONARY_KEY", 1) != 0) {
                    result.addErrorMessage("商品" + e.getProductName()  + "必须购买"+dic.getInt("DICTIONARY_KEY", 1)+"个及其倍数");
                    return result;
                }
            }
        }

        //该类型按满减规则决定能否使用代金券
        if(cacheItemType.getTypeId()==7){
            if(GlobalLogics.getMallPromotionLogic().fullCutEnableCoupon(cxt.getUser_id(),cacheItemType.getBindCode())){
                enableUseCoupon = 1;
            }else{
                enableUseCoupon = 0;
            }
        }
        String downProduct = "";
        if ((cacheItemType.getTypeId() == 0) && (cacheItemType.getChannelId() == 1 || cacheItemType.getChannelId() == 3 || cacheItemType.getChannelId() == 4)) {
            downProduct = GlobalLogics.getMallShoppingCartLogic().getShoppingCartDownProduct(cxt.getUser_id());
        }

        //判断是否满足起购条件
        if (products.get(0).getGroupType() == 4) {
            String tempDown = "";
            if (!downProduct.isEmpty()) {
                tempDown = downProduct + "已下架，";
            }
            // The threshold is checked against the original price, not the discounted one, and
            // against box quantity without count.
            Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(orig_price, quantity, channelId, cacheItemType.getTypeId());
            if (diff.getInt("diffStatus") == 0) {
                if (diff.getInt("diffRule") == 1) {
                    if (diff.getInt("saleCounts") == 1) {
                        result.addErrorMessage(tempDown + "请购买" + diff.getInt("beginCount") + "盒或" + diff.getInt("beginCount") + "的倍数。");
                    } else {
                        result.addErrorMessage(tempDown + "请购买" + diff.getInt("beginCount") + "盒以上。");
                    }
                } else {
                    result.addErrorMessage(tempDown + "请购买" + diff.getInt("beginAmount") + "元及以上。");
                }
                return result;
            }
        }

        Record rtn = new Record();
        String userId = cxt.getUser_id();

        Record lastAddress = null;
        // The cache type is set on the context before the address lookups, which receive the
        // context.
        cxt.setIsCache(String.valueOf(cacheItemType.getTypeId()));
        if (cxt.getAddressId() != null && !"".equals(cxt.getAddressId())) {
            lastAddress = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, cxt.getAddressId(), String.valueOf(channelId),String.valueOf(cacheItemType.getTypeId()), orderProType);
        }

        // Falls back to the last used address when no address id was given or the given one came
        // back empty; both calls must return a Record, since lastAddress is dereferenced below
        // without a null check.
        if ((lastAddress == null) || (lastAddress.isEmpty())) {
            lastAddress = GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(cxt, String.valueOf(channelId),cacheItemType,orderProType);
        }
        // An empty address is returned to the caller as null, but lastAddress itself stays an
        // empty Record for the deliver lookup below.
        rtn.put("address", lastAddress.size() == 0 ? null : lastAddress);

        if (cacheItemType.getTypeId()==CacheItemConstants.buyCacheKeyType.flashBuy) {
            // Flash-buy splitting runs before delivery so that getDeliver receives productlist1
            // rather than the full product list.
            Record splitProducts = GlobalLogics.getMallProductLogic().splitFlashProduct(cxt.getUser_id(), products, lastAddress.getString("CITY_NAME"));
            //平台是闪购时且同时有全国和不是全国的商品
            if(splitProducts.getInt("status") == 1) {
                rtn.put("productlist", splitProducts.get("productlist1"));
                rtn.put("productlist2", splitProducts.get("productlist2"));
            }

            // A status other than 1, 0 or -1 leaves productlist unset, so getDeliver below
            // receives null.
            if(splitProducts.getInt("status") == 0) {
                rtn.put("productlist", splitProducts.get("productlist1"));
            }

            if(splitProducts.getInt("status") == -1) {
                result.addErrorMessage("闪购拆单异常");
                return result;
            }
        } else {
            rtn.put("productlist", products);
        }

        // Store-pay orders skip delivery and always report inventory 1 with an empty
        // DeliverEntity.
        if ( cacheItemType.getTypeId() != CacheItemConstants.buyCacheKeyType.storePay) {
            DeliverEntity deliver = GlobalLogics.getMallDeliverLogic().getDeliver(
                    (int) lastAddress.getInt("PROVINCE_ID"),
                    (int) lastAddress.getInt("CITY_ID"),
                    (int) lastAddress.getInt("AREA_ID"),
                    date, (List<GroupProductEntity>) rtn.get("productlist"),
                    cacheItemType.getChannelId() != 128,
                    lastAddress.getString("ADDRESS"),
                    cacheItemType.getChannelId(),
                    InventoryConfig.yunyingId,
                    cacheItemType.getTypeId() == 2 ? 1:0);

            if (deliver == null) {
                rtn.put("inventory", 0);
            } else {
                // Deliver id 0 with an error code other than "100" or "101" and an enabled address
                // leaves inventory unset.
                if (deliver.getDeliverId() == 0) {
                    if (lastAddress.size() == 0) {
                        rtn.put("inventory", -2);
                    } else {
                        // Error "100" or a disabled address gives -1; "101" is checked after and
                        // overwrites it with 0.
                        if (deliver.getErrMessage().equals("100") || (lastAddress.getInt("ENABLE") == 0)) {
                            rtn.put("inventory", -1);
                        }
                        if (deliver.getErrMessage().equals("101")) {
                            rtn.put("inventory", 0);
                        }
                    }
                } else {
                    if (lastAddress.getInt("ENABLE") == 0) {
                        rtn.put("inventory", -1);
                    } else {
                        rtn.put("inventory", 1);
                    }
                }
                // Group-buy texts are prefixed only when deliver is non-null; this branch is
                // inside the null check.
                if (cacheItemType.getTypeId() == 14){  //团购
                    deliver.setDelayDate("成团后"+deliver.getDelayDate());
                    deliver.setKcString("成团后"+deliver.getKcString());
                }
            }
            rtn.put("deliver", deliver);
        } else {
            rtn.put("deliver", new DeliverEntity());
            rtn.put("inventory", 1);
        }
        RecordSet cashList = new RecordSet();
        float couponAmount = 0;
        if (enableUseCoupon == 1) {
            //类型11只取指定券号的代金券
            if(cacheItemType.getTypeId()==11){
                if(!cacheItemType.getCashNo().isEmpty()){
                    cashList = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketForPay(userId,new Date(),cacheItemType.getCashNo());
                }
            } else {
                cashList = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketList(userId, new Date(), products, count);
            }
            // The first ticket in the list is taken as the default, so the coupon amount is that
            // ticket's TICKET_AMOUNT or 0 when the list is empty, including type 11 with no cash
            // number.
            couponAmount = cashList.getFirstRecord().size() == 0 ? 0 : cashList.getFirstRecord().getFloat0("TICKET_AMOUNT", 0);
        }

        rtn.put("defaultcashticket", cashList.getFirstRecord().size() == 0 ? null : cashList.getFirstRecord());
        rtn.put("cashticketlist", cashList);
        rtn.put("totalAmount", price);
        // With PRICE_MODE 1 a long-period buy shows the configured regular price as the total
        // instead of the summed fact price, and no member discount is reported.
        if(cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.longPeriodBuy) {
            Record r = GlobalLogics.getMallPromotionLogic().getLongPeriodBuyConfig(cacheItemType.getType());
            if(r.size()>0&&r.getInt("PRICE_MODE",0)==1) {
                rtn.put("totalAmount", r.getFloat0("REGULAR_PRICE"));
            }
            rtn.put("vipDiffAmount", 0);
        }else{
            rtn.put("vipDiffAmount", orig_price - price);
        }
        rtn.put("giftBalance", GlobalLogics.getMallCommonLogic().getGiftBalance(cxt.getTicket()));
        // The free-gift lookup receives rtn as filled so far, so it must stay after productlist,
        // deliver and totalAmount are set.
        rtn.put("freegift", GlobalLogics.getMallPromotionLogic().getCurrentFreeGift(rtn, userId));
        rtn.put("enableUseCoupon", enableUseCoupon);
        //判断是否有满减，返回满减信息
        if (fullCutAmount > 0) {
            Record fullCut = GlobalLogics.getMallPromotionLogic().getEnableFullCut(userId,cacheItemType.getBindCode());
                rtn.put("fullCutName", fullCut.getString("FULL_CUT_NAME"));
                rtn.put("cutRuleName", fullCut.getString("CUT_RULE_NAME"));
        } else {
            rtn.put("fullCutName", "");
            rtn.put("cutRuleName", "");
        }
        rtn.put("orderProType", orderProType);
        rtn.put("fullCutAmount", fullCutAmount);
        // The coupon shown is capped at the fact price total, e.g. a 50 coupon on a 30 order shows
        // 30; the cap uses price even when totalAmount was replaced by a regular price.
        rtn.put("couponAmount", couponAmount > price? price:couponAmount);
        rtn.put("orderPlan", GlobalLogics.getMallOrderPlanLogic().checkOrderPlan(cxt.getUser_id()));
        rtn.put("tipMessage", GlobalLogics.getMallCommonLogic().getEnableDictionayByTypeId(20));

        if (!downProduct.isEmpty()) {
            rtn.put("downProductMessage", downProduct + "已下架");
        } else {
            rtn.put("downProductMessage", "");
        }
        //生成下单用的productsCacheId
        String key = "mirifen_productCacheId_" + userId;
        //有效期20分钟
        SpyMemcachedUtil.getInstance().put(key, products, 1200);

        result.setDynamicData(rtn);
        return result;
    }

}
